/*
 * Paints a toggle button's background as a rounded rectangle whose look depends on the combined
 * state of all the button models passed in: filled with a border when selected, filled without a
 * border on rollover, and painted by the base class otherwise.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import org.pushingpixels.flamingo.internal.ui.common.BasicCommandToggleButtonUI;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Applies a rounded-border background style to a toggle button.
 */

public class RoundedToggleButtonUI extends BasicCommandToggleButtonUI {
	/**
	 * Both colors are read once, when the class loads, and are shared by every instance. Black is
	 * used when the theme has no value for a key.
	 */
	static final Color selectedBorderColor = ThemeSettings.getColor("Apryse.selected.border", Color.black);
	static final Color selectedBackgroundColor = ThemeSettings.getColor("Apryse.selected.background", Color.black);
	
	/**
	 * Swing's UI factory hook. Each call returns a new delegate and ignores the component passed
	 * in.
	 */
	public static ComponentUI createUI(JComponent b) {
		return new RoundedToggleButtonUI();
	}		

	@Override
	protected void paintButtonBackground(Graphics g, Rectangle contentBounds, ButtonModel... models) {
		// Works on a copy so that the antialiasing hint and the stroke do not leak to the caller.
		// The copy is disposed in the finally block. The fallback branch paints with the original
		// g, so the hint does not apply there.
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
			// in case we have synchronized models, 
			// we have a selected state only if all models are selected
			boolean isSelected = true;
			boolean isRollover = false;
	
			// Null models are skipped. With no non-null models, isSelected stays true and the
			// button paints as selected. Example: models [selected, unselected] give isSelected
			// false, so rollover or the base paint decides.
			for (ButtonModel model : models) {
				if (model != null) {
					isSelected &= model.isSelected();
					isRollover |= model.isRollover();
				}
			}
			
			// The rectangle is inset by one pixel and shrunk by three. Example: bounds (0,0,40,30)
			// give a rect at (1,1) of size 37x27 with corner arcs of 5.
			int curvature = 5;
			int x = contentBounds.x+1;
			int y = contentBounds.y+1;
			int width = contentBounds.width-3;
			int height = contentBounds.height-3;
			
			if (isSelected) {
				g2.setColor(selectedBackgroundColor);
				g2.fillRoundRect(x, y, width, height, curvature, curvature);
				g2.setColor(selectedBorderColor);
				g2.setStroke(new BasicStroke(0.75f));
				g2.drawRoundRect(contentBounds.x+1, contentBounds.y+1, contentBounds.width-3, contentBounds.height-3, curvature, curvature);
			} else if (isRollover) {
				// Rollover uses the same fill as the selected state but draws no border line.
				g2.setColor(selectedBackgroundColor);
				g2.fillRoundRect(x, y, width, height, curvature, curvature);
			} else {
				super.paintButtonBackground(g, contentBounds, models);
			}
		} finally {
			g2.dispose();
		}
	}
}
