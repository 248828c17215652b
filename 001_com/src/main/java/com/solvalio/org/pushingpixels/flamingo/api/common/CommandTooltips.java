package com.solvalio.org.pushingpixels.flamingo.api.common;

import javax.swing.JComponent;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;

/**
 * Plain text tooltips for command buttons. Command buttons show rich tooltips only, so a tooltip
 * text becomes the button's rich tooltip. The text is also kept as the button's "ToolTipText"
 * client property, where getToolTipText() finds it.
 */
public final class CommandTooltips {

	private CommandTooltips() {
	}

	/**
	 * Sets the tooltip of any command button, such as the toggle buttons of a ribbon gallery; the
	 * text is the tooltip's title.
	 */
	public static void setToolTipText(AbstractCommandButton button, String text) {
		setToolTipText(button, text, false);
	}

	/**
	 * Sets the tooltip of a command button. A text that describes the command is shown below the
	 * button's own text as the tooltip's title; otherwise the text is the title. A null or empty
	 * text removes the tooltip.
	 */
	static void setToolTipText(AbstractCommandButton button, String text, boolean describesCommand) {
		button.putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, text);

		RichTooltip tooltip = null;
		if (text != null && text.length() > 0) {
			String title = button.getText();
			if (describesCommand && title != null && title.length() > 0) {
				tooltip = new RichTooltip(title, text);
			} else {
				tooltip = new RichTooltip();
				tooltip.setTitle(text);
			}
		}
		button.setActionRichTooltip(tooltip);
	}
}
