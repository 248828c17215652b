package com.solvalio.org.pushingpixels.flamingo.internal.ui.ribbon;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import org.pushingpixels.flamingo.api.common.JCommandButtonStrip;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;

/**
 * A ribbon gallery whose selection group can be reached, and whose expand button can be kept
 * enabled while the gallery has no buttons, so that its popup can still be opened. Gallery buttons
 * are drawn with a picture and a caption; a button given only one of them gets an empty other
 * part.
 */
public class JRibbonGallery extends org.pushingpixels.flamingo.internal.ui.ribbon.JRibbonGallery {

	private boolean enableExpandButton;

	/**
	 * The group that keeps one gallery button selected.
	 */
	public CommandToggleButtonGroup getToggleGroup() {
		return buttonSelectionGroup;
	}

	/**
	 * @param enableExpandButton
	 *            true to keep the expand button enabled even while the gallery has no buttons
	 */
	public void setEnableExpandButton(boolean enableExpandButton) {
		this.enableExpandButton = enableExpandButton;
		revalidate();
	}

	/**
	 * Sets the gallery's button groups. A group given without a button list is an empty group.
	 */
	@Override
	public void setGroupMapping(List<StringValuePair<List<JCommandToggleButton>>> buttonGroups) {
		List<StringValuePair<List<JCommandToggleButton>>> groups = new ArrayList<StringValuePair<List<JCommandToggleButton>>>();
		for (StringValuePair<List<JCommandToggleButton>> group : buttonGroups) {
			if (group.getValue() == null) {
				groups.add(new StringValuePair<List<JCommandToggleButton>>(group.getKey(), Collections.<JCommandToggleButton> emptyList()));
			} else {
				for (JCommandToggleButton button : group.getValue()) {
					completeButton(button);
				}
				groups.add(group);
			}
		}
		super.setGroupMapping(groups);
	}

	@Override
	public void addRibbonGalleryButtons(String buttonGroupName, JCommandToggleButton... buttons) {
		for (JCommandToggleButton button : buttons) {
			completeButton(button);
		}
		super.addRibbonGalleryButtons(buttonGroupName, buttons);
	}

	private static void completeButton(JCommandToggleButton button) {
		if (button.getText() == null) {
			button.setText(""); //$NON-NLS-1$
		}
		if (button.getIcon() == null) {
			button.setIcon(new EmptyResizableIcon(32));
		}
	}

	@Override
	public void doLayout() {
		super.doLayout();
		if (enableExpandButton) {
			// The gallery's scroll and expand buttons sit in a strip, the expand button last.
			for (Component child : getComponents()) {
				if (child instanceof JCommandButtonStrip && ((JCommandButtonStrip) child).getButtonCount() > 0) {
					JCommandButtonStrip strip = (JCommandButtonStrip) child;
					strip.getButton(strip.getButtonCount() - 1).setEnabled(true);
				}
			}
		}
	}
}
