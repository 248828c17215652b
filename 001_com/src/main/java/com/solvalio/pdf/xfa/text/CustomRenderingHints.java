package com.solvalio.pdf.xfa.text;

import java.awt.RenderingHints;

/**
 * Rendering hints of the program's own, set on the graphics annotations are drawn with: the
 * primary hint marks drawing for a view that only shows the annotations (they are drawn as they
 * print, without their editing handles), the secondary hint asks for that drawing at the best
 * quality.
 */
public class CustomRenderingHints {

	private static class Key extends RenderingHints.Key {
		private final String name;

		Key(int privateKey, String name) {
			super(privateKey);
			this.name = name;
		}

		@Override
		public boolean isCompatibleValue(Object value) {
			return value instanceof Boolean;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final RenderingHints.Key PRIMARY_KEY = new Key(9001, "Annotations shown only"); //$NON-NLS-1$
	public static final Object PRIMARY_VALUE = Boolean.TRUE;

	public static final RenderingHints.Key SECONDARY_KEY = new Key(9002, "Annotations at best quality"); //$NON-NLS-1$
	public static final Object SECONDARY_VALUE = Boolean.TRUE;

	private CustomRenderingHints() {
	}
}
