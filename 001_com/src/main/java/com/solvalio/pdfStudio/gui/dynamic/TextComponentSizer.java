/*
 * Computes a wrapped text component's preferred size from the width available in its nearest
 * laid-out ancestor.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.text.JTextComponent;
import javax.swing.text.View;

class TextComponentSizer {
	private TextComponentSizer() {
	}

	/**
	 * Lays out the root view at the wrap width minus the component's insets with unbounded height,
	 * then adds the vertical insets. For example, a wrap width of 280 with insets of 4 on each
	 * side gives a layout width of 272. A span of 55.2 rounds up to 56, giving 280 by 64. If no
	 * width is known, cached is returned unchanged.
	 */
	static Dimension computePreferredSize(JTextComponent textComponent, Dimension cached) {
		int wrapWidth = wrapWidth(textComponent);
		if (wrapWidth <= 0)
			return cached;

		View root = textComponent.getUI().getRootView(textComponent);
		Insets insets = textComponent.getInsets();
		root.setSize(wrapWidth - insets.left - insets.right, Float.MAX_VALUE);
		int contentHeight = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
		return new Dimension(wrapWidth, contentHeight + insets.top + insets.bottom);
	}

	private static int wrapWidth(JTextComponent textComponent) {
		// The first ancestor with a positive width is used, minus its insets. If none has one, the
		// component's own width is used.
		for (Container ancestor = textComponent.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			int width = ancestor.getWidth();
			if (width > 0) {
				Insets insets = ancestor.getInsets();
				return width - insets.left - insets.right;
			}
		}
		return textComponent.getWidth();
	}
}
