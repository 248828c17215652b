/*
 * Switches a tree cell renderer's font between a shared large size and its normal size, which
 * applyFontScale records once from the first font that is not already large.
 */
package com.solvalio.signature.ui;

import com.solvalio.pdf.dialogs.Platform;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeCellRenderer;

public abstract class ScaledTreeCellRenderer extends DefaultTreeCellRenderer {

	public static final float largeFontSize = Platform.scaleFontSize((new JLabel().getFont().getSize()), 24);
	
	private float normalFontSize = 11;
	private boolean normalSizeCaptured = false;
	
	public void applyFontScale(boolean applyScale) {		
		if (getFont() != null) {
			// Capture is skipped while the font is already large, so the large size is never
			// stored as the normal one.
			if (normalSizeCaptured == false && getFont().getSize2D() != largeFontSize) {
				this.normalFontSize = getFont().getSize2D();
				this.normalSizeCaptured = true;
			}
			this.setFont(scaledFont(applyScale));			
		}
	}
	
	public Font scaledFont(boolean applyScale) {
		return getFont().deriveFont(applyScale ? largeFontSize : normalFontSize);
	}		
}
