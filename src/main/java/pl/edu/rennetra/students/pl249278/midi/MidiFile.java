/*
 * Builds a standard MIDI file. Tracks are collected with addTrack, and writeTo emits the header
 * chunk followed by each track's chunk in the order they were added. The header records the format
 * type, track count and ticks per beat. The type is checked against the track count only at write
 * time, so a mismatch surfaces from writeTo, not from the constructor.
 */
package pl.edu.rennetra.students.pl249278.midi;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.edu.rennetra.students.pl249278.io.RandomAccessDataOutput;

public class MidiFile {
	private static final byte[] HEADER_CHUNK_ID = { 77, 84, 104, 100 };

	public enum Type {
		SINGLE_TRACK(0), MULTIPLE_SYNCHRONOUS_TRACKS(1), MULTIPLE_ASYNCHRONOUS_TRACKS(2);
		final int label;

		Type(int label) {
			this.label = label;
		}
	};

	private List<MidiTrack> tracks = new ArrayList<MidiTrack>();

	private short deltaTimeTicksPerBeat;

	private Type type;

	public MidiFile(Type type, short deltaTimeTicksPerBeat) throws MidiFormatException {
		this.type = type;
		if (deltaTimeTicksPerBeat < 1 || deltaTimeTicksPerBeat > 32767)
			throw new MidiFormatException("Invalid ticksPerBeat value " + deltaTimeTicksPerBeat);
		this.deltaTimeTicksPerBeat = deltaTimeTicksPerBeat;
	}

	public void addTrack(MidiTrack track) {
		tracks.add(track);
	}

	public void writeTo(RandomAccessDataOutput output) throws IOException, MidiFormatException {
		writeHeaderChunk(output);

		for (MidiTrack track : tracks)
			track.writeTo(output);
	}

	private void writeHeaderChunk(DataOutput output) throws IOException, MidiFormatException {
		output.write(HEADER_CHUNK_ID);
		// Header payload length: three 2-byte fields (format, track count, ticks per beat).
		output.writeInt(6);

		int tracksCount = tracks.size();

		// Type 0 needs exactly one track and type 1 more than one; for example, type 1 with a
		// single track, or any type with zero tracks, reaches the last exception.
		if (type == Type.SINGLE_TRACK && tracksCount == 1
				|| type == Type.MULTIPLE_SYNCHRONOUS_TRACKS && tracksCount > 1) {
			output.writeShort(type.label);
			output.writeShort(tracksCount);
			output.writeShort(deltaTimeTicksPerBeat);
		} else if (type == Type.MULTIPLE_ASYNCHRONOUS_TRACKS)
			throw new MidiFormatException("Unsupported type");
		else
			throw new MidiFormatException(String.format("Invalid type %s for %s tracks total",
					type.name(), tracksCount));
	}

}
