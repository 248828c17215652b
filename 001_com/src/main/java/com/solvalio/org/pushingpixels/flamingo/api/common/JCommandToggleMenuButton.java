package com.solvalio.org.pushingpixels.flamingo.api.common;

import javax.swing.UIManager;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.model.ActionToggleButtonModel;
import org.pushingpixels.flamingo.internal.ui.common.BasicCommandToggleMenuButtonUI;

/**
 * A menu entry that stays checked: each click switches its selected state. It is a menu button,
 * so it goes wherever menu buttons go, and takes plain text tooltips.
 */
public class JCommandToggleMenuButton extends org.pushingpixels.flamingo.api.common.JCommandMenuButton {

	public JCommandToggleMenuButton(String title) {
		this(title, null);
	}

	public JCommandToggleMenuButton(String title, ResizableIcon icon) {
		super(title, icon);
		setActionModel(new ActionToggleButtonModel(false));
	}

	@Override
	public String getUIClassID() {
		return org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton.uiClassID;
	}

	@Override
	public void updateUI() {
		if (UIManager.get(getUIClassID()) != null) {
			super.updateUI();
		} else {
			setUI(new BasicCommandToggleMenuButtonUI());
		}
	}

	@Override
	public void setToolTipText(String text) {
		CommandTooltips.setToolTipText(this, text);
	}
}
