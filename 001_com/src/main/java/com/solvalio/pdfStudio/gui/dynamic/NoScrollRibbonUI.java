/*
 * Turns off the ribbon's scrolling and task-toggle chrome. Contextual group bounds are zero-sized,
 * and scroll buttons for task toggles and bands are never shown. Mouse-wheel events are swallowed,
 * and the task toggle button height is 0.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonUI;

import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * A RibbonUI that disables contextual task group bounds, keeping scroll buttons
 * and band scrolls forbidden.
 */
public class NoScrollRibbonUI extends BasicRibbonUI {

	public static ComponentUI createUI(JComponent c) {
        return new NoScrollRibbonUI();
	}

	@Override
	public Rectangle getContextualTaskGroupBounds(RibbonContextualTaskGroup taskGroup) {
		// A zero-sized rectangle gives contextual task groups no area on screen.
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public boolean isShowingScrollsForTaskToggleButtons() {
		return false;
	}

	@Override
	public boolean isShowingScrollsForBands() {
		return false;
	}

	@Override
	public void handleMouseWheelEvent(MouseWheelEvent e) {}

	@Override
	public int getTaskToggleButtonHeight() {
		return 0;
	}
}
