package com.solvalio.pdf.dialogs;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ThemeSettings;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog showing the progress of a long operation: the task, a bar from 0 to 100, a status line
 * and a Cancel button. Cancel, Escape or closing the window marks the operation cancelled and runs
 * the cancel action, if one is set; the operation polls {@link #isRunning()} and stops. The
 * progress methods may be called from any thread.
 */
public class ProgressDialog extends BaseDialog implements com.solvalio.pdf.common.ProgressTracker {

	private final JLabel taskLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel statusLabel = new JLabel(" ");
	private JButton cancelButton;
	private Action cancelAction;
	private volatile boolean cancelled;

	public ProgressDialog(Window owner, String title, boolean modal) {
		super(owner);
		setTitle(title);
		setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (getCancelButton().isEnabled()) {
					cancel(new ActionEvent(ProgressDialog.this, ActionEvent.ACTION_PERFORMED, "cancel"));
				}
			}
		});

		progressBar.setStringPainted(true);
		JPanel panel = new JPanel(new MigLayout("fillx, wrap 1, ins " + ThemeSettings.scale(12), "[" + ThemeSettings.scale(320) + ":pref:max, grow, fill]"));
		panel.add(taskLabel);
		panel.add(progressBar);
		panel.add(statusLabel);
		ButtonBar buttons = ButtonBar.create();
		buttons.addButton(getCancelButton(), "tag cancel");
		panel.add(buttons, "growx");
		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	public static ProgressDialog create(Window owner) {
		return new ProgressDialog(owner, null, false);
	}

	public static ProgressDialog create(Window owner, String title) {
		return new ProgressDialog(owner, title, false);
	}

	public static ProgressDialog create(Window owner, String title, boolean modal) {
		return new ProgressDialog(owner, title, modal);
	}

	/**
	 * Creates the dialog and shows it.
	 */
	public static ProgressDialog show(Window owner, String title) {
		ProgressDialog dialog = create(owner, title);
		dialog.setVisible(true);
		return dialog;
	}

	/** Off the event thread a modal dialog is shown and closed through it, so the worker that shows it goes on. */
	@Override
	public void setVisible(boolean visible) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setVisible(visible);
		} else {
			SwingUtilities.invokeLater(() -> super.setVisible(visible));
		}
	}

	@Override
	public void dispose() {
		onEventThread(super::dispose);
	}

	private void cancel(ActionEvent e) {
		cancelled = true;
		if (cancelAction != null) {
			cancelAction.actionPerformed(e);
		}
	}

	@Override
	protected Action getDefaultAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getCancelButton().isEnabled()) {
					cancel(e);
				}
			}
		};
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			cancelButton.addActionListener(this::cancel);
		}
		return cancelButton;
	}

	/** The action run, besides marking the operation cancelled, when the user cancels. */
	public void setCancelAction(Action action) {
		cancelAction = action;
	}

	/** Runs an action when Escape is pressed. */
	public void addEscapeAction(Action action) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeAction");
		getRootPane().getActionMap().put("escapeAction", action);
	}

	/** Whether the user can cancel: the Cancel button is enabled. */
	public void setCancelable(boolean cancelable) {
		onEventThread(() -> getCancelButton().setEnabled(cancelable));
	}

	public void setCancelable(boolean cancelable, Action action) {
		setCancelAction(action);
		setCancelable(cancelable);
	}

	// ------------------------------------------------------------------ state

	/** True until the user cancels. */
	public boolean isRunning() {
		return !cancelled;
	}

	public boolean isActive() {
		return isRunning();
	}

	/** The dialog is not shown yet. */
	public boolean needsDisplay() {
		return !isVisible();
	}

	/** Back to the start for another run: not cancelled, no progress, hidden. */
	public void reset() {
		cancelled = false;
		onEventThread(() -> {
			progressBar.setIndeterminate(false);
			progressBar.setValue(0);
			statusLabel.setText(" ");
			setVisible(false);
		});
	}

	/** The operation is over: the dialog closes. */
	public void finish() {
		onEventThread(this::dispose);
	}

	public String getOperationName() {
		return getTitle();
	}

	public JDialog getDialog() {
		return this;
	}

	public Window getFrame() {
		return this;
	}

	public Window getWindow() {
		return this;
	}

	// ------------------------------------------------------------------ progress

	public void setIndeterminate(boolean indeterminate) {
		onEventThread(() -> {
			progressBar.setIndeterminate(indeterminate);
			progressBar.setStringPainted(!indeterminate);
		});
	}

	/** The progress from 0 to 100. */
	public void setProgress(int percent) {
		onEventThread(() -> progressBar.setValue(percent));
	}

	/** The progress and the status line; a null status keeps the current one. */
	public void setProgress(int percent, String status) {
		onEventThread(() -> {
			progressBar.setValue(percent);
			if (status != null) {
				statusLabel.setText(status);
			}
		});
	}

	public void setStatus(String status) {
		onEventThread(() -> statusLabel.setText(status == null || status.isEmpty() ? " " : status));
	}

	public void setNote(String note) {
		setStatus(note);
	}

	/** The step under way, shown above the bar. */
	public void setTask(String task) {
		onEventThread(() -> taskLabel.setText(task == null || task.isEmpty() ? " " : task));
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
