package pl.edu.rennetra.students.pl249278.midi;

public class MidiFormatException extends Exception {
	private static final long serialVersionUID = 2684684306893343049L;

	public MidiFormatException(String arg0) {
		super(arg0);
	}

	public MidiFormatException(Throwable arg0) {
		super(arg0);
	}

}
