/*
 * Stand-in for the Morena TWAIN SDK, which no registry serves: its exception type.
 */
package SK.gnome.morena;

public class MorenaException extends Exception {
	private static final long serialVersionUID = 1L;

	public MorenaException(String message) {
		super(message);
	}
}
