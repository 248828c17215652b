package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JToggleButton;

/**
 * A place on a viewer where its tool dialogs can be docked: a dialog is stood for by a toggle
 * button there, and the dock is shown or hidden with the dialog.
 */
public interface DialogDock {

	/** The button that stands for a docked dialog. */
	@SuppressWarnings("serial")
	public static class Action extends JToggleButton {
	}

	public Action createToggleButton(Component host, Window dialog);

	public void show();

	public void hide();
}
