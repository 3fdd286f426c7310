/*
 * Wraps one standard MIDI file in a JET container: a "JET " header, a JINF info chunk, then a JSMF
 * chunk holding the MIDI file's bytes. The header's size field is first written as zero. After all
 * chunks are written, it is overwritten with the final file pointer, which is why writeTo seeks
 * back to offset 0. All 4-byte integers pass through one shared little-endian buffer.
 */
package pl.edu.rennetra.students.pl249278.jet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class JetFile {
    private RandomAccessFile file;

    private String smf;

    public JetFile(String midiFile) {
        // The buffer field is initialized before the constructor body runs, so its byte order can
        // be set here; every writeIntLE then emits the low byte first.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.smf = midiFile;
    }

    public void writeTo(RandomAccessFile file) throws IOException {
        this.file = file;

        writeHeader(0); // tmp size
        writeInfo();
        writeSegment();

        long pos = file.getFilePointer();

        file.seek(0);
        // pos is the total bytes written, counting the 8-byte header itself.
        writeHeader((int) pos);
    }


    private void writeHeader(int fileSize) throws IOException {
        file.write( "JET ".getBytes());

        writeIntLE( fileSize);
    }


    private void writeSegment() throws IOException
    {
        FileInputStream midiInput = new FileInputStream(smf);
        FileChannel midiInputChannel = midiInput.getChannel();

        byte[] label = "JSMF".getBytes();
        long size = midiInputChannel.size();

        file.write(label);

        // Chunk sizes are padded to even: a 101-byte MIDI file gets size 102 and one zero byte
        // after the copied data.
        if((size % 2) == 1)
            size++;

        writeIntLE((int)size);

        midiInputChannel.transferTo(0, size, file.getChannel());

        // Compares against the real length, so the pad byte is written only when size was bumped.
        if(size != midiInputChannel.size())
            file.writeByte(0);

        midiInput.close();
    }

    private void writeInfo() throws IOException
    {
        file.write("JINF".getBytes());
        // 24 is the payload length of the three tag/value pairs that follow, 3 × (4 + 4) bytes.
        writeIntLE(24);

        file.write("JVER".getBytes());
        writeIntLE(0x01000000);

        file.write("SMF#".getBytes());
        writeIntLE(1);

        file.write("DLS#".getBytes());
        writeIntLE(0);
    }



    ByteBuffer buffer = ByteBuffer.allocate(4);

    private void writeIntLE( int n) throws IOException
    {
        buffer.clear();
        buffer.putInt( n);

        file.write( buffer.array());
    }
}
