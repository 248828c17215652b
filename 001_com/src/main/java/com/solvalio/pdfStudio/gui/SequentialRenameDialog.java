/*
 * Modal dialog asking for a field-name pattern and a starting number for sequential renaming. It
 * only builds the widgets and exposes them through public getters; the caller attaches button
 * listeners and reads the pattern and start number. The start-number spinner accepts 0 to 999999,
 * and a key listener on its text editor consumes and beeps at keystrokes once the text already
 * holds six digits.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

public class SequentialRenameDialog extends BaseDialog {
	private JPanel contentPanel = null;
	private JPanel fieldsPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JSpinner startNumberSpinner = null;
	private JTextField patternField = null;

	public SequentialRenameDialog(Frame p) {
		super(p);

		initialize();
	}

	private SequentialRenameDialog(Dialog p) {
		super(p);

		initialize();
	}

	/**
	 * Chooses the constructor by owner type; other windows or null get a null Frame owner.
	 */
	public static SequentialRenameDialog create(Window w) {
		SequentialRenameDialog srd = null;

		if (w instanceof Frame)
			srd = new SequentialRenameDialog((Frame) w);
		else if (w instanceof Dialog)
			srd = new SequentialRenameDialog((Dialog) w);
		else
			srd = new SequentialRenameDialog((Frame) null);

		return srd;
	}

	/**
	 * Content is set before pack so the window fits it, and Enter triggers the OK button.
	 */
	private void initialize() {
		setModal(true);
		setResizable(false);
		setContentPane(getContentPanel());
		setTitle(LabelBundle.lookup.getString("SequentialRenaming")); //$NON-NLS-1$
		getRootPane().setDefaultButton(getOkButton());
		pack();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			contentPanel.add(getFieldsPanel(), "wrap"); //$NON-NLS-1$
			contentPanel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	/**
	 * Two label and input rows with right-aligned labels; the pattern field grows to fill the
	 * width.
	 */
	public JPanel getFieldsPanel() {
		if (fieldsPanel == null) {
			fieldsPanel = new JPanel(new MigLayout());
			fieldsPanel.add(new JLabel(LabelBundle.lookup.getString("FieldNamePattern") + ":"), "right");//$NON-NLS-2$ //$NON-NLS-1$
			fieldsPanel.add(getPatternField(), "growx, wrap");//$NON-NLS-1$
			fieldsPanel.add(new JLabel(LabelBundle.lookup.getString("StartNumber") + ":"), "right");//$NON-NLS-2$ //$NON-NLS-1$
			fieldsPanel.add(getStartNumberSpinner(), "wrap");//$NON-NLS-1$
		}
		return fieldsPanel;
	}

	public JSpinner getStartNumberSpinner() {
		if (startNumberSpinner == null) {
			startNumberSpinner = new JSpinner();

			// Do not allow numbers over 6 digits (excluding comma separator)
			startNumberSpinner.setModel(new SpinnerNumberModel(1, 0, 999999, 1));
			((JSpinner.DefaultEditor) startNumberSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {

				// The same length check runs on typed events and on pressed events of keys that
				// type a character. Each event over the limit is consumed and beeps.
				@Override
				public void keyTyped(KeyEvent ke) {
					String strText = ((JSpinner.DefaultEditor) startNumberSpinner.getEditor()).getTextField().getText();
					if (ke.getKeyCode() != KeyEvent.VK_DELETE && ke.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
						// Limit test on the text before the key lands. For example, "123456" has
						// no comma and length 6, so the key is blocked; "123,456" has a comma and
						// length 7, so it is blocked; "12,345" has a comma and length 6, so it
						// passes.
						if (!strText.contains(",") && strText.length() == 6 || strText.contains(",") && strText.length() > 6) { //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
							// Consuming the event keeps the character out of the text field.
							ke.consume();
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}

				@Override
				public void keyPressed(KeyEvent ke) {
					String strText = ((JSpinner.DefaultEditor) startNumberSpinner.getEditor()).getTextField().getText();
					// Keys with no character or with a control character, such as arrows, Tab or
					// Enter, pass through so navigation still works at the limit.
					if (ke.getKeyCode() != KeyEvent.VK_DELETE && ke.getKeyCode() != KeyEvent.VK_BACK_SPACE
							&& ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(ke.getKeyChar())) {
						if (!strText.contains(",") && strText.length() == 6 || strText.contains(",") && strText.length() > 6) { //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
							ke.consume();
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}

				@Override
				public void keyReleased(KeyEvent ke) {
				}

			});
		}
		return startNumberSpinner;
	}

	public JTextField getPatternField() {
		if (patternField == null) {
			// Starts empty; the caller reads or presets the pattern.
			patternField = new JTextField();
		}
		return patternField;
	}

	private ButtonBar getButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}

	/**
	 * No listener is attached here; the caller decides what OK does.
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

}
