package com.solvalio.org.pushingpixels.flamingo.api.common;

import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * A command button that takes plain text tooltips.
 */
public class JCommandButton extends org.pushingpixels.flamingo.api.common.JCommandButton {

	private RichTooltip actionRichTooltip;

	public JCommandButton(String title) {
		super(title);
	}

	public JCommandButton(String title, ResizableIcon icon) {
		super(title, icon);
	}

	@Override
	public void setToolTipText(String text) {
		setToolTipText(text, false);
	}

	/**
	 * @param describesCommand
	 *            true when the text describes the command, so that it is shown below the button's
	 *            text; false when the text is the tooltip's title
	 */
	public void setToolTipText(String text, boolean describesCommand) {
		CommandTooltips.setToolTipText(this, text, describesCommand);
	}

	@Override
	public void setActionRichTooltip(RichTooltip richTooltip) {
		actionRichTooltip = richTooltip;
		super.setActionRichTooltip(richTooltip);
	}

	/**
	 * The rich tooltip of the button's action area, or null.
	 */
	public RichTooltip getRichTooltip() {
		return actionRichTooltip;
	}
}
