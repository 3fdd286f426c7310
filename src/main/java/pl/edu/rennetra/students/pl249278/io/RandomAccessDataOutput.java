/*
 * A DataOutput that can report and move its write position, so a length slot can be filled in
 * later.
 */
package pl.edu.rennetra.students.pl249278.io;

import java.io.DataOutput;
import java.io.IOException;

public interface RandomAccessDataOutput extends DataOutput {

	long getPosition() throws IOException;

	void seek(long position) throws IOException;
}
