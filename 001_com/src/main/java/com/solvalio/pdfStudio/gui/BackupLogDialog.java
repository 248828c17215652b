/*
 * Builds and shows a modal, read-only text window with the application's logs: first the backup
 * log (if AppLog has one) under a warning heading, then every entry AppLog holds, each followed by
 * a dashed rule. showLog creates a new inner LogDialog on every call, hooks its OK button to this
 * listener, fills and shows it. actionPerformed closes the dialog by disposing the one stored in
 * the dialog field, so it relies on showLog having run first.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class BackupLogDialog extends CopyrightPanelBase implements ActionListener{

	/**
	 * Action command given to the OK button in showLog and matched again in actionPerformed.
	 */
	private static final String okCommand = "OK"; //$NON-NLS-1$
	/**
	 * The dialog from the latest showLog call; each call replaces it with a new instance.
	 */
	private LogDialog dialog;
	private Window owner;
	
	public BackupLogDialog(Window inOwner){
		owner = inOwner;
	}
	
	@Override
	public void actionPerformed(ActionEvent inE) {
		if (inE.getActionCommand() == okCommand){
			dialog.dispose();
		}
		
	}
	
	public void showLog(){
		// Counts each time the log is opened, before anything is built.
		UsageStats.backupLogViewCount++;
		dialog = new LogDialog(owner);
		dialog.getOkButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.pack();
		
		StringBuilder sb = new StringBuilder();
		// The backup section and its warning header are added only when a backup log exists;
		// otherwise the text starts directly with the regular entries.
		if (AppLog.getBackupLog() != null){
			sb.append(LabelBundle.lookup.getString("StartupUserDirectorySaveWarning") +"\n"); //$NON-NLS-1$
			sb.append("BackupLog:\n"); //$NON-NLS-1$
			
			sb.append(AppLog.getBackupLog());
			sb.append("\n---------------------------------------------------------------------------------------\n\n"); //$NON-NLS-1$
		}
		
		// Entries are appended in index order from 0 to getLogCount() - 1; with no entries and no
		// backup log the text area is left empty.
		for (int i = 0; i < AppLog.getLogCount(); i++){
			sb.append(AppLog.getLog(i));
			sb.append("\n---------------------------------------------------------------------------------------\n\n"); //$NON-NLS-1$
		}
		
		dialog.getTextArea().setText(sb.toString());
		// Moves the caret to the start so the scroll pane opens at the top of the text rather than
		// at its end.
		dialog.getTextArea().setCaretPosition(0);
		dialog.setLocationRelativeTo(owner);
		// The dialog is modal (see initDialog), so this call blocks until OK disposes it.
		dialog.setVisible(true);
	}

	
	
	/**
	 * Each component getter creates its component on first use and returns the same instance
	 * afterwards, so the OK button wired in showLog is the one placed in the layout.
	 */
	private class LogDialog extends BaseDialog{

		private JPanel buttonPanel = null;
		private JScrollPane scrollPane = null;
		private JTextArea textArea = null;
		private JButton okButton = null;
		
		public LogDialog(Window owner) {
			super(owner);
			initDialog();
		}
		
		public JButton getOkButton() {
			if (okButton == null){
				okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
			}
			return okButton;
		}
		
		public JTextArea getTextArea() {
			if (textArea == null){
				textArea = new JTextArea();
				textArea.setEditable(false);
			}
			return textArea;
		}
		
		private JPanel buildButtonPanel(){
			if (buttonPanel == null){
				buttonPanel = new JPanel(new MigLayout("fill"));
				// The scroll pane gets a theme-scaled 500 by 500 size and grows with the window;
				// "wrap" puts the OK button on the next row.
				buttonPanel.add(getScrollPane(), "w " + ThemeSettings.scale(500) + ", h " + ThemeSettings.scale(500) + ", grow, wrap 10"); //$NON-NLS-1$ 
				buttonPanel.add(getOkButton(), "span, center, w button"); //$NON-NLS-1$
			}
			return buttonPanel;
		}
		
		private JScrollPane getScrollPane(){
			if (scrollPane == null){
				scrollPane = new JScrollPane(getTextArea());
			}
			return scrollPane;
		}
		
		private void initDialog() {
			setModal(true);
			setTitle(AppLog.getLogTitle());
			
			// Makes Enter trigger OK, which closes the dialog through actionPerformed.
			getRootPane().setDefaultButton(getOkButton());
			setContentPane(buildButtonPanel());
			pack();
		}
	}
}
