/*
 * Builds and drives the About and registration dialog: it fills the dialog's labels and buttons to
 * match the current license state, then routes every button and link click through one action
 * handler. Both showAbout and showRegistration rebuild the dialog from scratch via buildWindow, so
 * each call starts from fresh widgets. Clicks lead on to reactivation, registration,
 * unregistering, opening web pages, sending a request to a license server, or removing the demo
 * watermark. The license key captured at construction is logged when the window closes only in one
 * case: the app was not in demo mode at construction and is in demo mode at close.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.EditPopupMenu;
import com.solvalio.pdfStudio.LicenseManager;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.HttpClient;
import com.solvalio.pdfStudio.util.InstallerUtil;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RegisterUtil;
import com.solvalio.tracking.Logger;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LicenseDialogController extends CopyrightPanelBase implements ActionListener {

	/**
	 * Highest user count for which the license can still be managed from this dialog;
	 * canManageLicense compares the edition's number against it.
	 */
	public static final int maxUsers = 10;

	private AboutDialog dialog;

	private StudioApp licenseManager;
	private JFrame frame;

	/**
	 * The handler compares these commands with ==, so every button and link must be given these
	 * same constant objects for its click to match a branch.
	 */
	private static final String okCommand = "OK"; //$NON-NLS-1$
	private static final String sendEmailCommand = "SendEmail"; //$NON-NLS-1$
	private static final String websiteCommand = "Website"; //$NON-NLS-1$
	private static final String viewLogCommand = "ViewLog"; //$NON-NLS-1$
	private static final String enterKeyCommand = "EnterKey"; //$NON-NLS-1$
	private static final String purchaseUpgradeCommand = "PurchaseUpgrade"; //$NON-NLS-1$
	private static final String unregisterCommand = "Unregister"; //$NON-NLS-1$
	private static final String manageLicenseCommand = "ManageLicense"; //$NON-NLS-1$
	private static final String usersRequestCommand = "UsersRequest"; //$NON-NLS-1$

	private String licenseKey = null;
	private boolean keySaved;

	public LicenseDialogController(StudioApp licenseManager, JFrame frame) {
		super();

		this.licenseManager = licenseManager;
		licenseKey = licenseManager.getLicense().getProductCode();
		// Records whether the app was in demo mode at construction; the close hook logs the key
		// only if this was false and demo mode holds at close time.
		keySaved = StudioApp.isDemo();
		this.frame = frame;
	}

	/**
	 * Picks one of three layouts. Demo mode shows the key or "Demo" and hides the license details.
	 * A licensed copy not sold through an app store shows the key, wires the Manage button and
	 * adjusts the purchase panel. A store-licensed copy hides the key controls and removes the
	 * purchase panel.
	 */
	private void buildWindow() {
		dialog = new AboutDialog(frame, licenseManager.getLicense().getProductCode());

		// set program name
		dialog.getProductNameLabel().setText(licenseManager.getProductName().replace("Examplesoft ", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// Double-clicking the icon part of this label creates a desktop shortcut; see
		// labelClickListener.
		dialog.getProductNameLabel().addMouseListener(labelClickListener);

		// Set the version number
		String infoTabInfo = LabelBundle.lookup.getString("Version") + " " + licenseManager.getVersion(); //$NON-NLS-1$ //$NON-NLS-2$

		// Set the license key
		if (StudioApp.isDemo()) {

			// A product code in demo mode means a key exists but is not active, so the login
			// button is relabelled to offer reactivation.
			if (licenseManager.getLicense().getProductCode() != null) {
				dialog.getLicenseKeyField().setText(canManageLicense() ? licenseManager.getLicense().getProductCode() : LabelBundle.lookup.getString("ContactAdmin")); //$NON-NLS-1$
				dialog.getLicenseKeyField().setCaretPosition(0);
				dialog.getRegistrationPanel().getLoginButton().setText(LabelBundle.lookup.getString("ReactivateLicenseKey")); //$NON-NLS-1$
			} else {
				dialog.getLicenseKeyField().setText("Demo"); //$NON-NLS-1$
				dialog.getLicenseKeyField().setCaretPosition(0);
				dialog.getUnregisterButton().setVisible(false);
			}

			infoTabInfo += " (" + LabelBundle.lookup.getString("Evaluation") + ")"; //$NON-NLS-1$ //$NON-NLS-2$

			dialog.getRegistrationPanel().getPurchaseButton().setText(LabelBundle.lookup.getString("PurchaseNowLabel")); //$NON-NLS-1$
			dialog.getLicenseDetails().setVisible(false);
			dialog.getCopyKeyButton().setVisible(false);
			dialog.getManageButton().setVisible(false);
		} else if (!MainWindowApi.isWindowsStoreVersion() && !Platform.isMacAppStore()) {
			// Decides both the shown key text and whether Manage opens license management or sends
			// a request for the user list instead.
			boolean canManage = canManageLicense();
			dialog.getLicenseKeyField().setText(canManage ? licenseManager.getLicense().getProductCode() : LabelBundle.lookup.getString("ContactAdmin")); //$NON-NLS-1$

			dialog.getLicenseKeyField().setCaretPosition(0);

			dialog.getCopyKeyButton().setVisible(canManage);

			dialog.getManageButton().addActionListener(this);
			dialog.getManageButton().setActionCommand(canManage ? manageLicenseCommand : usersRequestCommand);
			dialog.getManageButton().setText(canManage ? LabelBundle.lookup.getString("Manage") : LabelBundle.lookup.getString("RequestUsers")); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.getManageButton().setToolTipText(canManage ? LabelBundle.lookup.getString("ManageLicenseTooltip") : LabelBundle.lookup.getString("RequestUsersTooltip")); //$NON-NLS-1$ //$NON-NLS-2$

			if (licenseManager.getLicense().isProfessional()) {
				if (AppSettings.isSubscription()) {
					dialog.getRegistrationPanel().getLoginButton().setVisible(false);
					dialog.getRegistrationPanel().getPurchaseButton().setText(LabelBundle.lookup.getString("PurchaseNowLabel")); //$NON-NLS-1$
				} else {
					// A perpetual professional license has nothing to buy, so the whole
					// registration panel is taken out of its parent.
					dialog.getRegistrationPanel().getParent().remove(dialog.getRegistrationPanel());
				}
			} else {
				dialog.getRegistrationPanel().setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("UpgradeToProLabel"))); //$NON-NLS-1$
				dialog.getRegistrationPanel().getPurchaseButton().setText(LabelBundle.lookup.getString("PurchaseNowLabel")); //$NON-NLS-1$
			}
		} else {
			dialog.getLicenseKeyField().setText(MainWindowApi.isWindowsStoreVersion() ? LabelBundle.lookup.getString("WindowsStore") : "Licensed through Mac App Store"); //$NON-NLS-1$ //$NON-NLS-2$
			dialog.getLicenseKeyField().setCaretPosition(0);
			dialog.getRegistrationPanel().getParent().remove(dialog.getRegistrationPanel());
			dialog.getUnregisterButton().setVisible(false);
			dialog.getCopyKeyButton().setVisible(false);
			dialog.getManageButton().setVisible(false);
		}

		// Set the product expiration
		if (!ColorUtil.isEmpty(AppSettings.getExpirationDate())) {
			dialog.getExpirationLabel().setVisible(true);
			dialog.getExpirationLabel().setText((AppSettings.isUpdatesEndDate() ? LabelBundle.lookup.getString("UpdatesEnd") : LabelBundle.lookup.getString("ExpirationDate")) + ": " + AppSettings.getExpirationDate()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// The menu copies the text shown at this point, which may be the contact-admin message
		// rather than the key when the license cannot be managed.
		CopyMenu copyMenu = new CopyMenu(dialog.getLicenseKeyField().getText());
		dialog.getLicenseKeyField().setComponentPopupMenu(copyMenu);

		// In the non-store licensed branch the copy button is visible only when the license can be
		// managed, so the raw key is copyable only then.
		if (dialog.getCopyKeyButton().isVisible()) {
			dialog.getCopyKeyButton().addActionListener(copyMenu);
			dialog.getCopyKeyButton().setActionCommand(EditPopupMenu.COPY_COMMAND);
		}

		// Set the version info
		dialog.getVersionLabel().setText(infoTabInfo);

		// Set OS and memory info
		dialog.getOsLabel().setText("<html><b>" + LabelBundle.lookup.getString("OperatingSystem") + ":</b>" + " " + Platform.getOsName() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		dialog.getMemoryLabel().setText("<html><b>" + LabelBundle.lookup.getString("MemoryUsage") + ":</b>" + " " + Platform.getMemoryUsage() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		// Listen to ok
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getOkButton().addActionListener(this);

		// Set up email and website and link log button
		dialog.getEmailLink().setLinkCommand(sendEmailCommand);
		dialog.getEmailLink().addLinkListener(this);

		dialog.getWebsiteLink().setLinkCommand(websiteCommand);
		dialog.getWebsiteLink().addLinkListener(this);

		dialog.getViewLogLink().setLinkCommand(viewLogCommand);
		dialog.getViewLogLink().addLinkListener(this);

		// Link for entering the product code
		dialog.getEnterKeyLink().setLinkCommand(enterKeyCommand);
		dialog.getEnterKeyLink().addLinkListener(this);

		dialog.getRegistrationOkButton().setActionCommand(okCommand);
		dialog.getRegistrationOkButton().addActionListener(this);

		// Set up the upgrade button
		dialog.getRegistrationPanel().getPurchaseButton().addActionListener(this);
		dialog.getRegistrationPanel().getPurchaseButton().setActionCommand(purchaseUpgradeCommand);

		// set up the enter key button
		dialog.getRegistrationPanel().getLoginButton().addActionListener(this);
		dialog.getRegistrationPanel().getLoginButton().setActionCommand(enterKeyCommand);

		// unregister
		dialog.getUnregisterButton().setActionCommand(unregisterCommand);
		dialog.getUnregisterButton().addActionListener(this);

		// remove the watermark
		dialog.getRemoveWatermarkButton().setActionCommand("RemoveDemoWatermark"); //$NON-NLS-1$
		dialog.getRemoveWatermarkButton().addActionListener(this);

		// remove the watermark in batch
		dialog.getRemoveWatermarkBatchButton().setActionCommand("RemoveDemoWatermarkBatch"); //$NON-NLS-1$
		dialog.getRemoveWatermarkBatchButton().addActionListener(this);

		dialog.getCloseButton().setActionCommand(okCommand);
		dialog.getCloseButton().addActionListener(this);

		dialog.pack();

		// Called after pack and before positioning, so the dialog is laid out before it is centred
		// on the frame.
		loadCopyrights(dialog, false);

		dialog.setLocationRelativeTo(frame);

		// Closing the window and disposing it both route to the same check.
		dialog.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				reportKeyIfDemo();
			}

			public void windowClosed(WindowEvent e) {
				reportKeyIfDemo();
			}

			private void reportKeyIfDemo() {
				// An empty key has nothing to report; unregister clears the key so that closing
				// after a successful unregister logs nothing.
				if (ColorUtil.isEmpty(licenseKey)) {
					return;
				}

				if (!keySaved && StudioApp.isDemo()) {
					Logger.logEvent(licenseKey, (byte) 32);
				}
			}
		});

		addTabChangeListener(dialog);

		// The batch removal action casts the active document actions, so the button is disabled
		// when there are none.
		if (licenseManager.getActiveDocumentActions(dialog) == null) {
			dialog.getRemoveWatermarkBatchButton().setEnabled(false);
		}
	}

	/**
	 * Returns false for editions starting with "O", and for editions whose remainder after the
	 * first character converts to more than maxUsers; an edition whose remainder converts to 25 is
	 * refused because 25 exceeds 10.
	 */
	private boolean canManageLicense() {
		if (licenseManager.getLicense().getProductEdition().startsWith("O") || ColorUtil.toInt(licenseManager.getLicense().getProductEdition().substring(1)) > maxUsers) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	public void showAbout() {
		buildWindow();

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				dialog.getOkButton().grabFocus();
			}
		});
		dialog.setVisible(true);
	}

	public void showRegistration() {
		buildWindow();

		// Index 1 is the registration tab, so this entry point opens the dialog with that tab
		// showing.
		dialog.getTabbedPane().setSelectedIndex(1);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				dialog.getRegistrationOkButton().grabFocus();
			}
		});
		dialog.setVisible(true);
	}

	/**
	 * Handle the button clicks
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Ok button
		if (e.getActionCommand() == okCommand) {
			dialog.dispose();
		} else if (e.getActionCommand() == sendEmailCommand) {
			// The About dialog is hidden while the email presenter is shown and made visible again
			// once display returns.
			dialog.setVisible(false);

			SupportEmailPresenter emailPresenter = new SupportEmailPresenter("support@examplesoft.example", frame, licenseManager.getLicense(), null); //$NON-NLS-1$
			emailPresenter.display();
			dialog.setVisible(true);
		} else if (e.getActionCommand() == websiteCommand) { // Website
			try {
				Platform.openUrl("https://examplesoft.example/pdf-studio"); //$NON-NLS-1$
			} catch (Exception ex) {
				MessageDialog.showErrorWithException(dialog, "https://examplesoft.example/pdf-studio", ex.getMessage(), ex); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == viewLogCommand) { // View log
			BackupLogDialog backupLogDialog = new BackupLogDialog(dialog);
			backupLogDialog.showLog();
		} else if (e.getActionCommand() == purchaseUpgradeCommand) { // Purchase/upgrade
			openUpgradePage();
		} else if (e.getActionCommand() == enterKeyCommand) { // Change/enter product code
			enterKey();
		} else if (e.getActionCommand() == unregisterCommand) {
			unregister();
		} else if (e.getActionCommand() == "RemoveDemoWatermark") { //$NON-NLS-1$
			licenseManager.removeDemoWatermark(dialog, true, false);
		} else if (e.getActionCommand() == "RemoveDemoWatermarkBatch") { //$NON-NLS-1$
			// Reached only when the button is enabled, which buildWindow allows only when active
			// document actions exist.
			new BatchWatermarkRemover().runBatch((DocumentActions) licenseManager.getActiveDocumentActions(dialog), dialog);
		} else if (e.getActionCommand() == manageLicenseCommand) {
			new ManageLicenseDialog(dialog, licenseManager);
		} else if (e.getActionCommand() == usersRequestCommand) {
			try {
				// Sends the product code and install id to the license server; success and failure
				// each get a message, and failures are also logged.
				HttpClient.post("https://keys.samplecorp.example/pdfstudio/buy/findmykey.php", "licensekey=" + licenseManager.getLicense().getProductCode() + "&id=" + licenseManager.getLicense().getInstallId()); //$NON-NLS-1$ //$NON-NLS-2$

				MessageDialog.showMessage(dialog, LabelBundle.lookup.getString("RequestUsersSuccess")); //$NON-NLS-1$
			} catch (Exception ex) {
				AppLog.error(ex, "Failure to contact server for license list email"); //$NON-NLS-1$
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("RequestUsers"), ex.getMessage(), ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Opens the upgrade web page using the default web browser.
	 */
	public void openUpgradePage() {
		// Subscriptions go to the license's own registration URL, while other licenses go to the
		// stored purchase URL with fixed tracking parameters appended.
		String url = AppSettings.isSubscription() ? licenseManager.getLicense().getRegistrationUrl() : (AppSettings.getPurchaseUrl() + "&utm_medium=about&utm_campaign=upgrade"); //$NON-NLS-1$
		try {
			Platform.openUrl(url);
		} catch (Exception ex) {
			MessageDialog.showErrorWithException(dialog, url, ex.getMessage(), ex);
		}
	}

	/**
	 * Opens a dialog for entering the license information.
	 */
	private void enterKey() {
		// Only a demo session that still has an edition "O" product code gets reactivated in place
		// by reapplying the code plus edition; any exception is swallowed and the normal
		// registration dialog opens instead.
		if (StudioApp.isDemo() && licenseManager.getLicense().getProductCode() != null && licenseManager.getLicense().getProductEdition().startsWith("O")) { //$NON-NLS-1$
			try {
				if (LicenseManager.canReactivate(licenseManager, false)) {
					licenseManager.applyLicense(licenseManager.getLicense().getProductCode() + "&" + licenseManager.getLicense().getProductEdition(), frame);//$NON-NLS-1$
					MessageDialog.showMessage(dialog, LabelBundle.lookup.getString("ReactivationSuccessful")); //$NON-NLS-1$
					dialog.dispose();
					return;
				}
			} catch (Exception e) {
			}
		}

		// The About dialog is hidden while registration runs; a result of 0 disposes it, any other
		// result shows it again.
		RegistrationDialog registration = new RegistrationDialog(licenseManager, frame);

		dialog.setVisible(false);
		if (registration.openDialog() != 0)
			dialog.setVisible(true);
		else
			dialog.dispose();
	}

	/**
	 * Handles removing the license key from the system.
	 */
	public void unregister() {
		// Everything below runs only after the user confirms with Yes.
		int result = MessageDialog.showConfirm(dialog, LabelBundle.lookup.getString("ConfirmUnregister"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
		if (result == JOptionPane.YES_OPTION) {
			try {
				dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Deactivate the license online where the edition supports it
				File registrationFile = LicenseManager.getLicenseFile();
				deactivateLicenseFile(registrationFile);

				// Delete the file
				if (!registrationFile.delete()) {
					AppLog.info("license file not deleted on unregister"); //$NON-NLS-1$
				} else {
					// remove a second license file as well if there is one
					File secondFile = LicenseManager.getLicenseFile();
					if (secondFile.exists()) {
						deactivateLicenseFile(secondFile);
						if (!secondFile.delete())
							AppLog.info("second license file not deleted on unregister"); //$NON-NLS-1$
					}
				}

				dialog.setCursor(Cursor.getDefaultCursor());

				Logger.logEvent("[2o]+FmW<@<P-gQY25W;H{2X", (byte) 32); //$NON-NLS-1$
				// Applying a null license and clearing the expiration and subscription settings
				// puts the app back into its unlicensed state.
				licenseManager.applyLicense(null, frame);
				AppSettings.setExpirationDate(null);
				AppSettings.setSubscription(false);
				// Clearing the key stops the close hook from logging it.
				licenseKey = null;

				// Show the success message and close the window
				MessageDialog.showMessage(dialog, AnnotationStrings.bundle.getString("Done")); //$NON-NLS-1$
				dialog.dispose();
			} catch (Exception ex) {
				AppLog.error(ex, "Unregistration"); //$NON-NLS-1$
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("Unregister"), ex.getMessage(), ex); //$NON-NLS-1$
				// The wait cursor is reset on the failure path as well, since the reset in the
				// success path is skipped when an exception is thrown.
				dialog.setCursor(Cursor.getDefaultCursor());
			}
		}

	}

	/**
	 * Only editions starting with "C" or "M" are deactivated online, with a status ending in
	 * "-FromDemo" when in demo mode. A connection failure is shown to the user but not rethrown,
	 * so unregister still goes on to delete the file.
	 */
	private void deactivateLicenseFile(File registrationFile) throws PDFException {
		if (licenseManager.getLicense().getProductEdition().startsWith("C") || licenseManager.getLicense().getProductEdition().startsWith("M")) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				String status = "Deactivated"; //$NON-NLS-1$
				if (StudioApp.isDemo()) {
					status += "-FromDemo"; //$NON-NLS-1$
				}
				String msg = RegisterUtil.unregister("Unregister", status, registrationFile); //$NON-NLS-1$
				if (msg != null) {
					AppLog.info(msg);
				}
			} catch (IOException ioe) {
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("UnregisterConnectionIssue"), ioe.getMessage(), ioe); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Acts only on a double click on platforms other than Mac and Linux, and only when the click
	 * falls on the label's icon.
	 */
	private MouseAdapter labelClickListener = new MouseAdapter() {
		/**
		 * On a double click on the icon of the product name label, adds a desktop shortcut.
		 */
		public void mouseClicked(MouseEvent event) {
			if (event.getClickCount() == 2 && !Platform.isMac() && !Platform.isLinux()) {
				JLabel label = dialog.getProductNameLabel();

				// get the text position
				FontMetrics fm = label.getFontMetrics(label.getFont());
				int vertical = label.getVerticalAlignment();
				int horizontal = label.getHorizontalAlignment();
				int verticalText = label.getVerticalTextPosition();
				int horizontalText = label.getHorizontalTextPosition();
				int textIconGap = label.getIconTextGap();

				// allocate an output and text rectangle
				Rectangle target = label.getBounds();
				// Moving the bounds to the origin puts the layout in the label's own coordinates,
				// the same space as the mouse event point.
				target.translate(-target.x, -target.y);

				Rectangle iconBounds = new Rectangle();
				Rectangle textBounds = new Rectangle();

				// get the layout information
				SwingUtilities.layoutCompoundLabel(label, fm, label.getText(), label.getIcon(), vertical, horizontal, verticalText, horizontalText, target, iconBounds, textBounds, textIconGap);

				// if click is on the icon, make a desktop link.
				if (iconBounds.contains(event.getPoint())) {
					InstallerUtil.addDesktopShortcut(frame, false);
				}
			}
		}
	};

	/**
	 * Popup menu that only offers Copy and puts the fixed text given at construction on the system
	 * clipboard, whatever the field shows later.
	 */
	private class CopyMenu extends EditPopupMenu implements ActionListener, ClipboardOwner {
		private String text = null;

		public CopyMenu(String text) {
			super(null);
			this.text = text;

			getCopyItem().addActionListener(this);
			getCutItem().setVisible(false);
			getPasteItem().setVisible(false);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getActionCommand() == EditPopupMenu.COPY_COMMAND && text != null) {
				StringSelection stringSelection = new StringSelection(text);

				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection, this);
			}
		}

		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}

	};
}
