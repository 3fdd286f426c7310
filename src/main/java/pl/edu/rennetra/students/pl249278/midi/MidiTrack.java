/*
 * Buffers one MIDI track's events in memory and writes them as a track chunk. Channel events are
 * encoded into an in-memory stream as they are appended. writeTo emits the chunk ID and a zero
 * length placeholder, an optional tempo meta event, the buffered events and an end-of-track meta
 * event. It then seeks back and writes the real length. The trackSizeSlot and trackStart fields
 * carry positions from startTrack to endTrack.
 */
package pl.edu.rennetra.students.pl249278.midi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import pl.edu.rennetra.students.pl249278.io.RandomAccessDataOutput;

public class MidiTrack {
	private static final byte METAEVENT_TYPE_END_OF_TRACK = 0x2f;

	private static final byte METAEVENT_TYPE_TEMPO = 0x51;

	private static final int METAEVENT_PREFIX = 0xff;

	private static final byte[] TRACK_CHUNK_ID = { 77, 84, 114, 107 };

	/** Number of microseconds in minute. */
	private static final int MICROSECONDS_PER_MINUTE = 60000000;

	public static final byte CHANNELEVENT_TYPE_NOTE_OFF = 8;

	public static final byte CHANNELEVENT_TYPE_NOTE_ON = 9;

	public static final byte CHANNELEVENT_TYPE_CONTROLLER = 11;

	public static final byte CHANNELEVENT_TYPE_PROGRAM_CHANGE = 12;

	private Integer tempo = null;

	private ByteArrayOutputStream eventsRaw = new ByteArrayOutputStream();
	private DataOutput events = new DataOutputStream(eventsRaw);

	private long trackSizeSlot, trackStart;

	public void setTempo(int microsecsPerQuaterNote) {
		this.tempo = microsecsPerQuaterNote;
	}

	public void setTempoInBPM(int beatsPerMinute) {
		// For example, 120 BPM gives 60000000 / 120 = 500000 microseconds per quarter note;
		// integer division truncates.
		setTempo(MICROSECONDS_PER_MINUTE / beatsPerMinute);
	}

	public void appendChannelEvent(int deltaTime, byte eventType, byte channelNo, byte param1,
			byte param2) throws MidiFormatException {
		try {
			writeVariableLengthNumber(events, deltaTime);
			// Status byte: event type in the high nibble and channel in the low one; NOTE_ON (9)
			// on channel 3 gives 0x93.
			events.writeByte((eventType << 4) & 0xf0 | (channelNo & 0x0f));
			events.writeByte(param1);
			events.writeByte(param2);
		} catch (IOException e) {
			throw new MidiFormatException(e);
		}
	}

	public void appendChannelEvent(int deltaTime, byte eventType, byte channelNo, byte param1)
			throws MidiFormatException {
		try {
			writeVariableLengthNumber(events, deltaTime);
			events.writeByte((eventType << 4) & 0xf0 | (channelNo & 0x0f));
			events.writeByte(param1);
		} catch (IOException e) {
			throw new MidiFormatException(e);
		}
	}

	void writeTo(RandomAccessDataOutput output) throws IOException {
		startTrack(output);
		if (tempo != null)
			writeTrackTempo(output, tempo);
		output.write(eventsRaw.toByteArray());
		endTrack(output);
	}

	private void startTrack(RandomAccessDataOutput output) throws IOException {
		output.write(TRACK_CHUNK_ID);
		trackSizeSlot = output.getPosition();
		output.writeInt(0);
		trackStart = output.getPosition();
	}

	private void endTrack(RandomAccessDataOutput output) throws IOException {
		writeMetaEventPrefix(output, METAEVENT_TYPE_END_OF_TRACK);
		writeVariableLengthNumber(output, 0);

		long trackEnd = output.getPosition();
		output.seek(trackSizeSlot);
		// The length counts the bytes after the 4-byte size field, including the end-of-track
		// event.
		output.writeInt((int) (trackEnd - trackStart));
		// Returning to the end makes the next track's chunk follow this one instead of overwriting
		// it.
		output.seek(trackEnd);
	}

	private static void writeMetaEventPrefix(DataOutput output, byte eventType) throws IOException {
		// The leading zero is a delta time of 0, so the meta event sits at the current tick.
		output.writeByte(0);
		output.writeByte(METAEVENT_PREFIX);
		output.writeByte(eventType);
	}

	private static void writeTrackTempo(DataOutput output, int tempo) throws IOException {
		writeMetaEventPrefix(output, METAEVENT_TYPE_TEMPO);
		// 3 is the byte length of the tempo value that follows.
		output.writeByte(3);
		write3b(output, tempo);
	}

	/**
	 * Variable-length number as described in MIDI specification and accepted
	 * mostly everywhere in MIDI files.
	 *
	 * Treated as unsigned.
	 *
	 * @param output
	 * @param number
	 * @throws IOException
	 */
	private static void writeVariableLengthNumber(DataOutput output, int number)
			throws IOException {
		int sevenIndex = 0;
		// Finds the highest nonzero 7-bit group, capped at index 4. For 200, 200 >> 7 = 1 raises
		// sevenIndex to 1, then 200 >> 14 = 0 stops the loop.
		while (sevenIndex < 4 && (number >> (7 * (sevenIndex + 1))) != 0)
			sevenIndex += 1;

		// Higher groups are written first, each with continuation bit 0x80 set; 200 becomes 0x81
		// then 0x48.
		for (int i = sevenIndex; i > 0; i--)
			output.writeByte((number >> (7 * i)) & 0x7f | 0x80);
		output.writeByte(number & 0x7f);
	}

	private static void write3b(DataOutput output, int value) throws IOException {
		// writeByte keeps the low 8 bits of value >> 16 and writeShort the low 16 bits of value,
		// giving three big-endian bytes; 500000 = 0x07A120 is written as 07 A1 20.
		output.writeByte(value >> 16);
		output.writeShort(value);
	}
}
