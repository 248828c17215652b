package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Moves the keyboard focus to a component for a while, so that it can be given back afterwards.
 */
public class FocusTracker {

	/**
	 * Gives the focus to the component and returns the component that had it before, or null if
	 * none had it. Called again with the returned component, it gives the focus back.
	 */
	public static Component replace(Component component) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (component != null && component != focusOwner) {
			component.requestFocusInWindow();
		}
		return focusOwner;
	}
}
