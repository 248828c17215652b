package com.solvalio.pdf.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The base of the application's dialogs. Escape runs the dialog's default action, which closes the
 * dialog as the title bar's close button does; a dialog can supply another action, or none.
 */
public class BaseDialog extends JDialog {

	/** Result codes of a dialog: the user confirmed, or cancelled. */
	public static final int OK = JOptionPane.OK_OPTION;
	public static final int CANCEL = JOptionPane.CANCEL_OPTION;
	public static final int OK_OPTION = OK;
	public static final int OK_RESULT = OK;
	public static final int RESULT_OK = OK;
	public static final int CANCEL_RESULT = CANCEL;
	public static final int RESULT_CANCEL = CANCEL;

	private static final String DEFAULT_ACTION_KEY = "BaseDialog.defaultAction";

	public BaseDialog() {
		super();
	}

	public BaseDialog(Frame owner) {
		super(owner);
	}

	public BaseDialog(Dialog owner) {
		super(owner);
	}

	public BaseDialog(Window owner) {
		super(owner);
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane root = super.createRootPane();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), DEFAULT_ACTION_KEY);
		root.getActionMap().put(DEFAULT_ACTION_KEY, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Action action = getDefaultAction();
				if (action != null) {
					action.actionPerformed(e);
				}
			}
		});
		return root;
	}

	/** The action for the Escape key: closing the dialog. Null leaves Escape without effect. */
	protected Action getDefaultAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(BaseDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		};
	}
}
