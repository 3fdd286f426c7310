/*
 * Builds a tune in memory, a tempo track at 100 BPM and a melody of five notes on channel 0, and
 * writes it as a multi-track MIDI file to the first argument's path. JetFile then reads that path,
 * and its output goes to the second argument's path. Each file's size is printed last.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import pl.edu.rennetra.students.pl249278.io.RandomAccessDataOutput;
import pl.edu.rennetra.students.pl249278.jet.JetFile;
import pl.edu.rennetra.students.pl249278.midi.MidiFile;
import pl.edu.rennetra.students.pl249278.midi.MidiTrack;

/** Writes a short tune as a MIDI file, then packs that file as a JET file. */
public class WriteJet {
	/** The caller's RandomAccessDataOutput: an emptied file. */
	static class FileOutput extends RandomAccessFile implements RandomAccessDataOutput {
		FileOutput(String path) throws IOException {
			super(path, "rw");
			// Truncating matters when the path already holds a longer file, since otherwise its
			// old tail would remain past the new bytes.
			setLength(0);
		}

		public long getPosition() throws IOException {
			return getFilePointer();
		}
	}

	public static void main(String[] args) throws Exception {
		MidiTrack tempo = new MidiTrack();
		tempo.setTempoInBPM(100);
		MidiTrack melody = new MidiTrack();
		melody.appendChannelEvent(0, MidiTrack.CHANNELEVENT_TYPE_PROGRAM_CHANGE, (byte) 0, (byte) 73);
		// Each note starts right after the previous note-off and lasts 240 ticks, one quarter note
		// at the division of 240 set below.
		for (byte note : new byte[] { 60, 62, 64, 65, 67 }) {
			melody.appendChannelEvent(0, MidiTrack.CHANNELEVENT_TYPE_NOTE_ON, (byte) 0, note, (byte) 100);
			melody.appendChannelEvent(240, MidiTrack.CHANNELEVENT_TYPE_NOTE_OFF, (byte) 0, note, (byte) 0);
		}
		MidiFile midi = new MidiFile(MidiFile.Type.MULTIPLE_SYNCHRONOUS_TRACKS, (short) 240);
		midi.addTrack(tempo);
		midi.addTrack(melody);
		try (FileOutput output = new FileOutput(args[0])) {
			midi.writeTo(output);
		}
		try (FileOutput output = new FileOutput(args[1])) {
			new JetFile(args[0]).writeTo(output);
		}
		for (String path : args)
			System.out.println(path + ": " + new File(path).length() + " bytes");
	}
}
