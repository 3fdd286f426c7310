/*
 * Writes MidiFile instances to a temporary file and checks them in three ways. A format 0 file is
 * compared byte for byte against a hand-built file, and a format 1 file is read back through Java
 * Sound. Invalid types, divisions and track counts are expected to raise MidiFormatException.
 */
package pl.edu.rennetra.students.pl249278.midi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.edu.rennetra.students.pl249278.midi.MidiTrack.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.edu.rennetra.students.pl249278.io.FileOutput;

class MidiFileTest {
	@TempDir
	Path dir;

	/**
	 * Every call writes to the same out.mid in this test's temporary directory, overwriting any
	 * earlier output.
	 */
	private File write(MidiFile midi) throws Exception {
		File file = dir.resolve("out.mid").toFile();
		try (FileOutput output = new FileOutput(file)) {
			midi.writeTo(output);
		}
		return file;
	}

	@Test
	void writesSingleTrackFileByteForByte() throws Exception {
		MidiTrack track = new MidiTrack();
		track.setTempo(500000);
		track.appendChannelEvent(0, CHANNELEVENT_TYPE_PROGRAM_CHANGE, (byte) 1, (byte) 5);
		track.appendChannelEvent(0, CHANNELEVENT_TYPE_CONTROLLER, (byte) 1, (byte) 7, (byte) 100);
		track.appendChannelEvent(0, CHANNELEVENT_TYPE_NOTE_ON, (byte) 1, (byte) 60, (byte) 100);
		track.appendChannelEvent(200, CHANNELEVENT_TYPE_NOTE_OFF, (byte) 1, (byte) 60, (byte) 0);
		MidiFile midi = new MidiFile(MidiFile.Type.SINGLE_TRACK, (short) 96);
		midi.addTrack(track);

		// Header: MThd, length 6, format 0, one track, division 0x60 = 96. The track holds 27
		// (0x1b) bytes: tempo 500000 = 0x07a120, then a program change, a controller and a note-on
		// on channel 1. Delta 200 is encoded as 0x81 0x48 (1*128 + 72) before the note-off, and
		// the writer adds the end-of-track event itself.
		String expected = "4d546864 00000006 0000 0001 0060" + "4d54726b 0000001b"
				+ "00ff5103 07a120" + "00c105" + "00b10764" + "00913c64" + "8148813c00" + "00ff2f00";
		assertArrayEquals(HexFormat.of().parseHex(expected.replace(" ", "")),
				Files.readAllBytes(write(midi).toPath()));
	}

	@Test
	void writesSynchronousTracksThatJavaSoundReads() throws Exception {
		MidiTrack tempo = new MidiTrack();
		// 120 BPM gives 60,000,000 / 120 = 500000 microseconds per quarter note, the 0x07a120
		// checked below.
		tempo.setTempoInBPM(120);
		MidiTrack melody = new MidiTrack();
		melody.appendChannelEvent(0, CHANNELEVENT_TYPE_PROGRAM_CHANGE, (byte) 0, (byte) 40);
		melody.appendChannelEvent(10, CHANNELEVENT_TYPE_NOTE_ON, (byte) 0, (byte) 64, (byte) 90);
		melody.appendChannelEvent(480, CHANNELEVENT_TYPE_NOTE_OFF, (byte) 0, (byte) 64, (byte) 0);
		MidiFile midi = new MidiFile(MidiFile.Type.MULTIPLE_SYNCHRONOUS_TRACKS, (short) 480);
		midi.addTrack(tempo);
		midi.addTrack(melody);

		File file = write(midi);
		assertEquals(1, MidiSystem.getMidiFileFormat(file).getType());
		Sequence sequence = MidiSystem.getSequence(file);
		assertEquals(480, sequence.getResolution());
		Track[] tracks = sequence.getTracks();
		assertEquals(2, tracks.length);
		// Two events: the tempo change plus the end-of-track event.
		assertEquals(2, tracks[0].size());
		assertArrayEquals(new byte[] { (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20 },
				tracks[0].get(0).getMessage().getMessage());
		// Three appended events plus end-of-track.
		assertEquals(4, tracks[1].size());
		assertEvent(tracks[1].get(0), 0, ShortMessage.PROGRAM_CHANGE, 40);
		assertEvent(tracks[1].get(1), 10, ShortMessage.NOTE_ON, 64);
		// Ticks are absolute here: deltas 10 and 480 add up to 490.
		assertEvent(tracks[1].get(2), 490, ShortMessage.NOTE_OFF, 64);
	}

	/**
	 * Checks the absolute tick, command and first data byte of a short message; the cast fails for
	 * meta events.
	 */
	private static void assertEvent(MidiEvent event, long tick, int command, int data1) {
		ShortMessage message = (ShortMessage) event.getMessage();
		assertEquals(tick, event.getTick());
		assertEquals(command, message.getCommand());
		assertEquals(data1, message.getData1());
	}

	@Test
	void refusesInvalidFormats() throws Exception {
		// A division of 0 already fails in the constructor, while the cases below only fail when
		// written.
		assertThrows(MidiFormatException.class,
				() -> new MidiFile(MidiFile.Type.SINGLE_TRACK, (short) 0));

		// The asynchronous type is refused even with two tracks.
		MidiFile asynchronous = new MidiFile(MidiFile.Type.MULTIPLE_ASYNCHRONOUS_TRACKS, (short) 96);
		asynchronous.addTrack(new MidiTrack());
		asynchronous.addTrack(new MidiTrack());
		assertThrows(MidiFormatException.class, () -> write(asynchronous));

		// The single-track type is refused once it holds a second track.
		MidiFile single = new MidiFile(MidiFile.Type.SINGLE_TRACK, (short) 96);
		single.addTrack(new MidiTrack());
		single.addTrack(new MidiTrack());
		assertThrows(MidiFormatException.class, () -> write(single));

		// The synchronous type with only one track is refused too.
		MidiFile synchronous = new MidiFile(MidiFile.Type.MULTIPLE_SYNCHRONOUS_TRACKS, (short) 96);
		synchronous.addTrack(new MidiTrack());
		assertThrows(MidiFormatException.class, () -> write(synchronous));
	}
}
