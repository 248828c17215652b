/*
 * Stand-in for the Morena TWAIN SDK, which no registry serves: its TWAIN exception type.
 */
package SK.gnome.twain;

public class TwainException extends Exception {
	private static final long serialVersionUID = 1L;

	public TwainException(String message) {
		super(message);
	}
}
