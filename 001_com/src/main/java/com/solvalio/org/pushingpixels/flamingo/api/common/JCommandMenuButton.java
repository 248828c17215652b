/*
 * Menu button whose plain text tooltips become the title of its rich tooltip through
 * CommandTooltips, which also keeps the text as a client property.
 */
package com.solvalio.org.pushingpixels.flamingo.api.common;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * A menu button that takes plain text tooltips.
 */
public class JCommandMenuButton extends org.pushingpixels.flamingo.api.common.JCommandMenuButton {

	public JCommandMenuButton(String title) {
		this(title, null);
	}

	public JCommandMenuButton(String title, ResizableIcon icon) {
		super(title, icon);
	}

	@Override
	public void setToolTipText(String text) {
		// The text is always the tooltip's title, never shown below the button's own text; a null
		// or empty text removes the tooltip.
		CommandTooltips.setToolTipText(this, text);
	}
}
