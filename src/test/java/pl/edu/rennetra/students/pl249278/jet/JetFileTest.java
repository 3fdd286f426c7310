/*
 * Writes a one-track MIDI file and packs it with JetFile. It then parses the JET bytes as a
 * little-endian sequence of four-byte labels, each followed by a four-byte value, and checks the
 * fixed values, the embedded MIDI bytes and the trailing pad.
 */
package pl.edu.rennetra.students.pl249278.jet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.edu.rennetra.students.pl249278.io.FileOutput;
import pl.edu.rennetra.students.pl249278.midi.MidiFile;
import pl.edu.rennetra.students.pl249278.midi.MidiTrack;

class JetFileTest {
    @TempDir
    Path dir;

    @Test
    void packsMidiFilesOfOddAndEvenSize() throws Exception {
        checkPacked(0); // 26 bytes of MIDI: no pad byte
        checkPacked(1); // 29 bytes of MIDI: one pad byte
    }

    private void checkPacked(int programChanges) throws Exception {
        MidiTrack track = new MidiTrack();
        for (int i = 0; i < programChanges; i++)
            track.appendChannelEvent(0, MidiTrack.CHANNELEVENT_TYPE_PROGRAM_CHANGE, (byte) 0, (byte) 1);
        MidiFile midi = new MidiFile(MidiFile.Type.SINGLE_TRACK, (short) 96);
        midi.addTrack(track);
        File midiFile = dir.resolve(programChanges + ".mid").toFile();
        try (FileOutput output = new FileOutput(midiFile)) {
            midi.writeTo(output);
        }
        File jetFile = dir.resolve(programChanges + ".jet").toFile();
        // Each file name here is used once per temporary directory, so this output starts empty
        // without truncation.
        try (RandomAccessFile output = new RandomAccessFile(jetFile, "rw")) {
            new JetFile(midiFile.getPath()).writeTo(output);
        }

        byte[] smf = Files.readAllBytes(midiFile.toPath());
        byte[] jet = Files.readAllBytes(jetFile.toPath());
        // Rounds up to an even size: 29 becomes 30 & ~1 = 30, while 26 becomes 27 & ~1 = 26.
        int padded = (smf.length + 1) & ~1;
        ByteBuffer in = ByteBuffer.wrap(jet).order(ByteOrder.LITTLE_ENDIAN);
        // The first value is the total length of the JET file.
        assertChunk(in, "JET ", jet.length);
        assertChunk(in, "JINF", 24);
        assertChunk(in, "JVER", 0x01000000);
        assertChunk(in, "SMF#", 1);
        assertChunk(in, "DLS#", 0);
        assertChunk(in, "JSMF", padded);
        // The MIDI bytes follow the JSMF header unchanged, while the JSMF value counts the padded
        // length.
        assertArrayEquals(smf, Arrays.copyOfRange(jet, in.position(), in.position() + smf.length));
        // Only odd sizes get a pad byte, and it must be zero.
        if (padded != smf.length)
            assertEquals(0, jet[jet.length - 1]);
        assertEquals(in.position() + padded, jet.length);
    }

    /**
     * Reads four label bytes and a four-byte int, so each call advances the buffer by eight bytes
     * and calls must follow the file's chunk order.
     */
    private static void assertChunk(ByteBuffer in, String id, int value) {
        byte[] label = new byte[4];
        in.get(label);
        assertEquals(id, new String(label));
        assertEquals(value, in.getInt());
    }
}
