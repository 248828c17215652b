/*
 * Stand-in for the Morena TWAIN SDK, which no registry serves. No TWAIN session is ever opened on
 * this system, so closing has nothing to release.
 */
package SK.gnome.morena;

public class Morena {

	public static void close() {
	}
}
