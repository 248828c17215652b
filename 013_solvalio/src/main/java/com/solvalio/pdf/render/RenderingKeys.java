/*
 * Defines custom rendering-hint keys whose isCompatibleValue accepts any object, and three marker
 * objects that differ only by identity.
 */
package com.solvalio.pdf.render;

import java.awt.RenderingHints;

public class RenderingKeys {

	/**
	 * The two keys are separate instances, and RenderingHints.Key compares keys by identity.
	 */
	public static final RenderingHints.Key PASSTHROUGH_KEY = new RenderingHints.Key(0) {
		@Override
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};

	public static final Object OPAQUE_MARKER = new Object();

	public static final RenderingHints.Key PASSTHROUGH_KEY_ALT = new RenderingHints.Key(1) {
		@Override
		public boolean isCompatibleValue(Object val) {
			return true;
		}
	};

	public static final Object SECONDARY_MARKER = new Object();

	public static final Object TERTIARY_MARKER = new Object();
}
