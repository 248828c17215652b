package com.solvalio.org.pushingpixels.flamingo.api.common.popup;

import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;

import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * Makes the popup panel of a command button, for callbacks written against the project's
 * {@link JCommandButton}. The panel is asked for with the button that shows it; a button of
 * another kind is passed on as null.
 */
public interface PopupPanelCallback extends org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback {

	JPopupPanel getPopupPanel(JCommandButton commandButton);

	@Override
	default JPopupPanel getPopupPanel(org.pushingpixels.flamingo.api.common.JCommandButton commandButton) {
		return getPopupPanel(commandButton instanceof JCommandButton ? (JCommandButton) commandButton : null);
	}
}
