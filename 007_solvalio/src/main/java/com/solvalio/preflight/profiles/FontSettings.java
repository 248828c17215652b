package com.solvalio.preflight.profiles;

/**
 * Font settings of a profile: the fonts embedded in place of fonts the system does not have.
 */
public class FontSettings {

	/**
	 * A font file that stands in for a font of a document.
	 */
	public static class FontEntry {
		private final String path;

		public FontEntry(String path) {
			this.path = path;
		}

		/**
		 * @return the path of the font file (TrueType, OpenType or Type 1) embedded for the font
		 */
		public String getPath() {
			return path;
		}
	}
}
