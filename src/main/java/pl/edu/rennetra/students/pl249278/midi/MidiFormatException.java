/*
 * Checked exception for invalid MIDI settings, also wrapping I/O errors raised while buffering
 * events.
 */
package pl.edu.rennetra.students.pl249278.midi;

public class MidiFormatException extends Exception {
	private static final long serialVersionUID = 2684684306893343049L;

	public MidiFormatException(String message) {
		super(message);
	}

	public MidiFormatException(Throwable cause) {
		super(cause);
	}

}
