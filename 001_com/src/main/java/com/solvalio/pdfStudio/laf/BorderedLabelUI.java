/*
 * Paints ribbon task labels through FlatLaf's label UI. When the label is enabled and either
 * active or hovered, it also underlines the label's text in the label's accent color. layoutCL
 * keeps a reference to the text rectangle that the label layout fills in. paint reads that
 * rectangle after the superclass has painted, so the underline lines up with where the text was
 * drawn.
 */
package com.solvalio.pdfStudio.laf;

import com.formdev.flatlaf.ui.FlatLabelUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.solvalio.pdfStudio.gui.ribbon.StartPanel;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

/**
 * UI for ribbon task labels that paints a bottom border.
 *
 */
public class BorderedLabelUI extends FlatLabelUI {
	/**
	 * Rectangle passed to the latest layoutCL call; the superclass layout writes the text position
	 * and size into it.
	 */
	private Rectangle textBounds;

	/**
	* Creates the UI.
	* 
	* @param c the component.
	* @return the UI.
	*/
	public static ComponentUI createUI(JComponent c) {
		// Returns one shared instance when FlatLaf allows it, otherwise a new instance for this
		// component.
		return FlatUIUtils.canUseSharedUI(c)
			? FlatUIUtils.createSharedUI(BorderedLabelUI.class, () -> new BorderedLabelUI(true))
			: new BorderedLabelUI(false);
	}

	/**
	* Protected constructor.
	*/
	protected BorderedLabelUI(boolean shared) {
		super(shared);
	}

	@Override
	protected String layoutCL(JLabel label, FontMetrics fm, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
		this.textBounds = textR;
		return super.layoutCL(label, fm, text, icon, viewR, iconR, textR);
	}


	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);

		// A zero width or height means there is no text, so nothing is underlined.
		if (textBounds.width == 0 || textBounds.height == 0) {
			return;
		}

		// Only TaskLabel components work here; any other component type throws ClassCastException.
		StartPanel.TaskLabel label = (StartPanel.TaskLabel) c;

		if (label.isEnabledState() && (label.isActive() || label.isHovered())) {
			g.setColor(label.getAccentColor());
			// The line runs from the text's left edge to its right edge, on the row just below the
			// text.
			g.drawLine(textBounds.x, textBounds.y + textBounds.height, textBounds.x + textBounds.width, textBounds.y + textBounds.height);
		}
	}
}
