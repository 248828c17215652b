package com.solvalio.pdf.annotation;

/**
 * The dash styles a line can be drawn with, each a name and a dash pattern in units of the line
 * width (null for a solid line).
 */
public class LineStyles {

	public static final Style SOLID = new Style("Solid", null);
	public static final Style DASHED = new Style("Dashed", new float[] { 3, 3 });
	public static final Style DOTTED = new Style("Dotted", new float[] { 1, 2 });
	public static final Style DASH_DOT = new Style("DashDot", new float[] { 3, 2, 1, 2 });
	public static final Style DASH_DOT_DOT = new Style("DashDotDot", new float[] { 3, 2, 1, 2, 1, 2 });
	public static final Style LONG_DASH = new Style("LongDash", new float[] { 6, 3 });
	public static final Style SHORT_DASH = new Style("ShortDash", new float[] { 2, 2 });

	public static class Style {
		private final String name;
		private final float[] dashes;

		public Style(String name, float[] dashes) {
			this.name = name;
			this.dashes = dashes;
		}

		/**
		 * The dash pattern in units of the line width, null for a solid line.
		 */
		public float[] getDashes() {
			return dashes;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
