/*
 * Builds and shows the viewer's About dialog and handles the clicks on its buttons. Each call to
 * showAbout or showSupportTab runs createDialog, which makes a new AboutDialog, inserts a Support
 * tab at index 1, fills the labels from LabelBundle, Platform and the ViewerController, and
 * registers this object on every button. actionPerformed tells the buttons apart by action
 * command: three buttons share OK and dispose the dialog, while the others open a support email, a
 * web page or the backup log.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.AboutDialog;
import com.solvalio.pdfStudio.gui.BackupLogDialog;
import com.solvalio.pdfStudio.gui.CopyrightPanelBase;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.SupportEmailPresenter;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class AboutController extends CopyrightPanelBase implements ActionListener {

	/**
	 * Shared by the OK, support OK and Close buttons, so any of the three disposes the dialog.
	 */
	private static final String OK_COMMAND = "OK";
	
	private static final String SEND_EMAIL_COMMAND = "SendEmail";
	
	private static final String WEBSITE_COMMAND = "Website";

	private static final String WEBSITE2_COMMAND = "Website2";
	
	private static final String VIEW_LOG_COMMAND = "ViewLog";
	
	/**
	 * The actual dialog
	 */
	private AboutDialog aboutPanel;
	
	/**
	 * The viewer that shows this dialog.
	 */
	private ViewerController app;
	
	/**
	 * The parent frame.
	 */
	private JFrame parentFrame;
	
	/**
	 * Construct a new about dialog.
	 */
	public AboutController(ViewerController app, JFrame parentFrame) {
		this.app = app;
		this.parentFrame = parentFrame;
	}
	
	/**
	 * Rebuilds the whole dialog on each call, so aboutPanel always refers to the newest one; both
	 * show methods run this first and then use aboutPanel.
	 */
	private void createDialog() {
		aboutPanel = new AboutDialog(parentFrame, null);

		// The reader has no licence to show: its License tab goes, if the dialog gave it one (an
		// unregistered copy that can register gets none).
		aboutPanel.getTabbedPane().remove(aboutPanel.createLicensePanel());
		// Inserting at index 1 puts Support right after the first tab, which showSupportTab relies
		// on when it selects index 1.
		aboutPanel.getTabbedPane().insertTab("Support", null, aboutPanel.getSupportPanel(), null, 1); //$NON-NLS-1$
		
		aboutPanel.setTitle(LabelBundle.lookup.getString("AboutPDFStudioViewer"));
		// The heading is the application title with one fixed prefix word and its trailing space
		// removed.
		aboutPanel.getTitleLabel().setText(app.getTitle().replace("Vendor ", ""));
		aboutPanel.getWebsiteButton().setText("https://vendor.example/pdf-studio/free-pdf-reader");
		
		
		// In a store build the website button keeps its listener but is relabelled as an upgrade
		// link, and actionPerformed sends it to the store page instead.
		if (MainWindowApi.isWindowsStoreVersion()){
			aboutPanel.getUpgradeLink().setVisible(false);
			aboutPanel.getWebsiteButton().setText(LabelBundle.lookup.getString("UpgradeToProLabel"));
		}
		
		// The version line is the localized Version word, a space, then whatever app.getUiState
		// returns.
		aboutPanel.getVersionLabel().setText(LabelBundle.lookup.getString("Version") + " " + app.getUiState());
		aboutPanel.getOsLabel().setText("<html><b>" + LabelBundle.lookup.getString("OperatingSystem") + ":</b>" + " " + Platform.getOsName() + "</html>");
		aboutPanel.getMemoryLabel().setText("<html><b>" + LabelBundle.lookup.getString("MemoryUsage") + ":</b>" + " " + Platform.getMemoryUsage() + "</html>");
		
		// Both read the store flag again, so they are hidden in exactly the builds where the
		// upgrade link is hidden.
		aboutPanel.getEmailLabel().setVisible(!MainWindowApi.isWindowsStoreVersion());
		aboutPanel.getWebsite2Button().setVisible(!MainWindowApi.isWindowsStoreVersion());
		
		aboutPanel.getOkButton().setActionCommand(OK_COMMAND);
		aboutPanel.getOkButton().addActionListener(this);
		
		aboutPanel.getEmailButton().setActionCommand(SEND_EMAIL_COMMAND);
		aboutPanel.getEmailButton().addActionListener(this);
		
		aboutPanel.getWebsiteButton().setActionCommand(WEBSITE_COMMAND);
		aboutPanel.getWebsiteButton().addActionListener(this);

		aboutPanel.getWebsite2Button().setActionCommand(WEBSITE2_COMMAND);
		aboutPanel.getWebsite2Button().addActionListener(this);
		
		aboutPanel.getViewLogButton().setActionCommand(VIEW_LOG_COMMAND);
		aboutPanel.getViewLogButton().addActionListener(this);
		
		aboutPanel.getSupportOkButton().setActionCommand(OK_COMMAND);
		aboutPanel.getSupportOkButton().addActionListener(this);
		
		aboutPanel.getCloseButton().setActionCommand(OK_COMMAND);
		aboutPanel.getCloseButton().addActionListener(this);
				
		aboutPanel.pack();
		
		loadCopyrights(aboutPanel, true);
		
		aboutPanel.setLocationRelativeTo(parentFrame);
		addTabChangeListener(aboutPanel);

		// The session button stays usable only when the viewer can find a session for this
		// dialog's window.
		if (app.findSessionForWindow(aboutPanel) == null){
			aboutPanel.getSessionButton().setEnabled(false);
		}
	}
	
	/**
	 * Displays the about dialog.
	 */
	public void showAbout() {
		createDialog();
		// Focus is moved to OK when the window-opened event fires, so keyboard input starts on
		// that button.
		aboutPanel.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				aboutPanel.getOkButton().grabFocus();
			}
		});
		aboutPanel.setVisible(true);
	}
	
	/**
	 * Displays the about dialog with the support tab selected.
	 */
	public void showSupportTab() {
		createDialog();
		// Index 1 is the support tab, inserted after the About tab in createDialog.
		aboutPanel.getTabbedPane().setSelectedIndex(1);
		aboutPanel.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				aboutPanel.getSupportOkButton().grabFocus();
			}
		});
		aboutPanel.setVisible(true);
	}

	/**
	 * Commands are compared by reference; each was set in createDialog from the constants above,
	 * so a matching command is the same String object.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
		
			aboutPanel.dispose();
		} else if (e.getActionCommand() == SEND_EMAIL_COMMAND) {
			// The About dialog is hidden while the email presenter is shown and made visible again
			// afterwards.
			aboutPanel.setVisible(false);
			new SupportEmailPresenter("support" + "@" + "vendor.example", parentFrame, app.getPreferences(), null).show();
			aboutPanel.setVisible(true);
		} else if (e.getActionCommand() == WEBSITE_COMMAND) {
			// A store build opens the store page, any other build the reader's product page with
			// tracking parameters; if the browser cannot be opened, an error dialog shows the page
			// address and the exception.
			try {
				if (MainWindowApi.isWindowsStoreVersion()){
					Platform.openBrowser("ms-windows-store://pdp/?ProductId=YOUR_PRODUCT_ID");
				} else {
					Platform.openBrowser("https://vendor.example/pdf-studio/free-pdf-reader/?utm_source=pdfstudioreader&utm_medium=about&utm_campaign=studioreaderlink");
				}
			} catch (Exception ex){
				MessageDialog.showErrorWithException(aboutPanel, "https://vendor.example/pdf-studio/free-pdf-reader", ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == WEBSITE2_COMMAND) {
			
			try{
				Platform.openBrowser("https://vendor.example/pdf-studio?utm_source=pdfstudioreader&utm_medium=about&utm_campaign=studioreaderlink");
			} catch (Exception ex){
				MessageDialog.showErrorWithException(aboutPanel, "https://vendor.example/pdf-studio", ex.getMessage(), ex);
			}
			
		} else if (e.getActionCommand() == VIEW_LOG_COMMAND) {
			new BackupLogDialog(aboutPanel).showLog();
		}
	}
}
