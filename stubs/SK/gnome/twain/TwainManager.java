/*
 * Stand-in for the Morena TWAIN SDK, which no registry serves. No TWAIN data sources are installed
 * on this system, so none are listed and there is no default.
 */
package SK.gnome.twain;

public class TwainManager {

	public static TwainSource[] listSources() throws TwainException {
		return new TwainSource[0];
	}

	public static TwainSource getDefaultSource() throws TwainException {
		return null;
	}
}
