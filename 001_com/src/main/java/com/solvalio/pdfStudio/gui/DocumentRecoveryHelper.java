package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.FileUtils;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Helper class to show the Document Recovery dialog to users.
 * {@link #showDialog()} blocks until the dialog is closed.
 */
public class DocumentRecoveryHelper {

	private RecoveryDialog recoveryDialog;
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_RECOVER = 1;
	/**
	 * Stays CANCEL unless Recover is pressed, so closing the window any other way reports cancel.
	 */
	private int result = RESULT_CANCEL;
	/**
	 * SimpleDateFormat is not thread-safe. This shared instance is used only by the cell renderer.
	 * Uses a 12-hour clock with an AM/PM marker.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("M/d/y h:mm:ss a"); //$NON-NLS-1$

	/**
	 * Creates a new Document Recovery Dialog and sets it up for use.
	 * 
	 * @param frame
	 *            the frame to use as the parent component
	 */
	public DocumentRecoveryHelper(Frame frame) {
		setup(frame);
	}

	private void setup(Frame frame) {
		recoveryDialog = new RecoveryDialog(frame);

		recoveryDialog.getCancelButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				result = RESULT_CANCEL;
				recoveryDialog.dispose();

			}
		});

		recoveryDialog.getRecoverButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				result = RESULT_RECOVER;
				recoveryDialog.dispose();
			}
		});

		recoveryDialog.getSelectAllButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				recoveryDialog.getFileList().selectAll();
			}
		});

		recoveryDialog.getSelectNoneButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				recoveryDialog.getFileList().selectNone();
			}
		});

		// Recover is enabled only while at least one file is checked; -1 means none.
		recoveryDialog.getFileList().getCheckBoxListSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						recoveryDialog.getRecoverButton()
								.setEnabled(recoveryDialog.getFileList().getCheckBoxListSelectedIndex() != -1);
					}
				});

		recoveryDialog.getRootPane().setDefaultButton(recoveryDialog.getRecoverButton());
		// Starts disabled because the listener above updates it only when the checked set changes.
		recoveryDialog.getRecoverButton().setEnabled(false);

		recoveryDialog.getFileList().setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel rend = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				try {
					// The cast relies on the model holding File objects, as setFiles fills it.
					File f = (File) value;
					if (f.exists()) {
						Date date = new Date(FileUtils.getLastModified(f));
						rend.setText(f.getName() + " (" + DATE_FORMAT.format(date) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						rend.setText(f.getName());
					}
				} catch (IOException e) {
					Logger.error(e);
				}
				
				return rend;
			}
		});

		recoveryDialog.setModal(true);
		recoveryDialog.setResizable(false);
		recoveryDialog.setTitle(LabelBundle.lookup.getString("DocumentRecovery")); //$NON-NLS-1$
		recoveryDialog.pack();
		recoveryDialog.setLocationRelativeTo(frame);
	}

	/**
	 * Shows the Document Recovery dialog and blocks until it is closed.
	 * 
	 * @return {@link #RESULT_RECOVER} if the user chose to recover,
	 *         {@link #RESULT_CANCEL} otherwise.
	 */
	public int showDialog() {
		// The dialog is modal, so this returns after a button listener has set result and disposed
		// it.
		recoveryDialog.setVisible(true);
		return result;
	}

	/**
	 * Sets the files to display in the recovery dialog.
	 * 
	 * @param files
	 *            a list of File objects to display in the recovery dialog.
	 */
	public void setFiles(List<File> files) {
		// Replaces any earlier list, and so any earlier checks. Must be called before showDialog,
		// since that blocks.
		DefaultListModel model = new DefaultListModel<>();
		for (File file : files) {
			model.addElement(file);
		}
		recoveryDialog.getFileList().setModel(model);
	}

	/**
	 * Returns the list of selected temporary files that will be used to recover
	 * the document.
	 */
	public List<File> getSelectedFiles() throws IOException, PDFException {
		// The values are the File objects from setFiles, typed as Object.
		List<File> files = new java.util.ArrayList<File>();
		for (Object value : recoveryDialog.getFileList().getCheckBoxListSelectedValues()) {
			files.add((File) value);
		}
		return files;
	}

}
