/*
 * Ribbon menu button that registers the caller's mouse listener when it is built, so that listener
 * receives the button's mouse events.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;

import java.awt.event.MouseAdapter;

public class ClickableMenuButton extends JCommandMenuButton {

	public ClickableMenuButton(String text, ResizableIcon icon, MouseAdapter mouseListener) {
		super(text, icon);
		addMouseListener(mouseListener);
	}
	
}
