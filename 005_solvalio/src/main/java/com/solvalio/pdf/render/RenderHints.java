/*
 * Declares three custom AWT rendering-hint keys with private ids 0, 1 and 2, plus plain Object
 * values for them, so a hint set with these can be recognised only by identity with the constants.
 */
package com.solvalio.pdf.render;

import java.awt.RenderingHints;

public class RenderHints {
	// Rendering hint keys that accept any value
	public static final RenderingHints.Key hintKey0 = new RenderingHints.Key(0) { @Override public boolean isCompatibleValue(Object val) { return true; } };
	public static final Object hintKey0Value = new Object();
	
	public static final RenderingHints.Key hintKey1 = new RenderingHints.Key(1) { @Override public boolean isCompatibleValue(Object val) { return true; } };
	public static final Object hintKey1Value = new Object();
	public static final Object hintKey1AltValue = new Object();
	
	public static final RenderingHints.Key hintKey2 = new RenderingHints.Key(2) { @Override public boolean isCompatibleValue(Object val) { return true; } };
	public static final Object hintKey2Value = new Object();
	public static final Object hintKey2AltValue = new Object();
}
