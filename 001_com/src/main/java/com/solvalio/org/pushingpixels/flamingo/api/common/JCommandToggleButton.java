package com.solvalio.org.pushingpixels.flamingo.api.common;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.model.ActionToggleButtonModel;

/**
 * A command button that stays pressed: each click on its action area switches its selected
 * state. Like any command button it can have a popup, shown from its popup area.
 */
public class JCommandToggleButton extends JCommandButton {

	public JCommandToggleButton(String title) {
		this(title, null);
	}

	public JCommandToggleButton(String title, ResizableIcon icon) {
		super(title, icon);
		setActionModel(new ActionToggleButtonModel(false));
	}
}
