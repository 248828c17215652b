/*
 * A command button that registers the given MouseAdapter as its mouse listener on construction, so
 * callers receive its raw mouse events.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;

import java.awt.event.MouseAdapter;

public class MouseAwareCommandButton extends JCommandButton {

	public MouseAwareCommandButton(String text, SizableIcon icon, MouseAdapter adapter) {
		super(text, icon);

		addMouseListener(adapter);
	}
}
