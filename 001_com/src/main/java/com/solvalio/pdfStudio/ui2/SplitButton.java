/*
 * A Jide split button that swaps the basic Jide UI for SplitButtonUI each time its UI is updated;
 * refresh reapplies the UI, then lays out and repaints.
 */
package com.solvalio.pdfStudio.ui2;

import com.jidesoft.plaf.basic.BasicJideSplitButtonUI;
import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SplitButton extends JideSplitButton {

	public SplitButton() {
		super();
	}

	public SplitButton(String text) {
		super(text);
	}

	public SplitButton(Icon icon) {
		super(icon);
	}

	public SplitButton(Action action) {
		super(action);
	}

	public SplitButton(String text, Icon icon) {
		super(text, icon);
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		super.fireActionPerformed(event);
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		// updateUI runs on every look-and-feel change, so this check reinstalls the custom UI
		// after each switch.
		if (getUI() instanceof BasicJideSplitButtonUI) {
			setUI(new SplitButtonUI());
		}
	}

	/**
	 * Takes the look-and-feel and the options again (after the preferences changed) and is laid
	 * out and painted anew.
	 */
	public void refresh() {
		updateUI();
		revalidate();
		repaint();
	}
}
