package com.solvalio.gui.components;

/**
 * A toolbar control that shows one property of the selected objects (line width, text alignment)
 * under a label. Icons painted on such a control draw the value it shows.
 */
public interface ScaledComponent {

	/** The shown value as text, for example a line width. */
	String getScaleSetting();

	/** The shown alignment, a {@link javax.swing.SwingConstants} value. */
	int getAlignment();

	void setLabel(String label);
}
