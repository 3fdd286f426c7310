/*
 * Opens the file read-write and truncates it, so each writer starts from an empty file, and
 * reports the file pointer as the write position.
 */
package pl.edu.rennetra.students.pl249278.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** The tests' own RandomAccessDataOutput: a new, empty file. */
public class FileOutput extends RandomAccessFile implements RandomAccessDataOutput {

	public FileOutput(File file) throws IOException {
		super(file, "rw");
		setLength(0);
	}

	@Override
	public long getPosition() throws IOException {
		return getFilePointer();
	}
}
