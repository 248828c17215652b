package com.solvalio.pdfStudioViewer.gui;

import com.solvalio.pdf.util.ErrorDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.AboutWindow;
import com.solvalio.pdfStudio.gui.DialogBase;
import com.solvalio.pdfStudio.gui.EmailDialog;
import com.solvalio.pdfStudio.gui.LogViewer;
import com.solvalio.pdfStudio.gui.PlatformInfo;
import com.solvalio.pdfStudio.util.Messages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

public class AboutDialog extends DialogBase implements ActionListener {

	/**
	 * Replaced by a new window on every buildDialog call and null until the first show;
	 * actionPerformed always acts on the most recently built one.
	 */
	private AboutWindow aboutDialog;
	private AppInfo info;
	private JFrame parentFrame;
	/**
	 * actionPerformed compares the incoming command against these constant fields by reference, so
	 * components must be registered with these exact fields.
	 */
	private final static String OK_COMMAND = "OK";
	private final static String SEND_EMAIL_COMMAND = "SendEmail";
	private final static String WEBSITE_COMMAND = "Website";
	private final static String WEBSITE2_COMMAND = "Website2";
	private final static String VIEW_LOG_COMMAND = "ViewLog";

	public AboutDialog(AppInfo info, JFrame parentFrame) {
		this.info = info;
		this.parentFrame = parentFrame;
	}

	private void buildDialog() {
		aboutDialog = new AboutWindow(parentFrame);
		// The tab is found by its localized title, so this bundle key must yield the same text
		// AboutWindow used when it created the tab.
		aboutDialog.getTabbedPane().remove(aboutDialog.getTabbedPane().indexOfTab(Messages.bundle.getString("License")));

		aboutDialog.setTitle(Messages.bundle.getString("AboutPDFStudioViewer"));

		aboutDialog.getProductLabel().setText(info.getProductName());

		String ver = Messages.bundle.getString("Version") + " " + info.getVersion();
		
		aboutDialog.getWebsiteLink().setText("https://www.vendor.example/pdfstudioviewer");
		
		// In a store build the caption is hidden and the link shows the upgrade label, while the
		// link keeps WEBSITE_COMMAND; actionPerformed then opens the store page instead of the
		// website.
		if (PlatformInfo.isWindowsStore()) {
			aboutDialog.getWebsiteCaption().setVisible(false);
			aboutDialog.getWebsiteLink().setText(Messages.bundle.getString("UpgradeToProLabel"));
		}

		aboutDialog.getVersionLabel().setText(ver);

		aboutDialog.getOsLabel().setText(Messages.bundle.getString("OperatingSystem") + ":" + " " + Platform.getOsName());
		aboutDialog.getMemoryLabel().setText(Messages.bundle.getString("MemoryUsage") + ":" + " " + Platform.getMemoryUsage());

		// The second link, which opens the full product page, is shown only outside the store
		// build.
		aboutDialog.getProCaption().setVisible(!PlatformInfo.isWindowsStore());
		aboutDialog.getProLink().setVisible(!PlatformInfo.isWindowsStore());

		aboutDialog.getOkButton().setActionCommand(OK_COMMAND);
		aboutDialog.getOkButton().addActionListener(this);
		aboutDialog.getEmailLink().setCommand(SEND_EMAIL_COMMAND);
		aboutDialog.getEmailLink().addListener(this);
		aboutDialog.getWebsiteLink().setCommand(WEBSITE_COMMAND);
		aboutDialog.getWebsiteLink().addListener(this);
		aboutDialog.getProLink().setCommand(WEBSITE2_COMMAND);
		aboutDialog.getProLink().addListener(this);
		aboutDialog.getViewLogLink().setCommand(VIEW_LOG_COMMAND);
		aboutDialog.getViewLogLink().addListener(this);

		// The OK buttons on all three tabs share one command, so any of them disposes the window.
		aboutDialog.getCopyrightsOkButton().setActionCommand(OK_COMMAND);
		aboutDialog.getCopyrightsOkButton().addActionListener(this);
		aboutDialog.getDetailsOkButton().setActionCommand(OK_COMMAND);
		aboutDialog.getDetailsOkButton().addActionListener(this);

		aboutDialog.pack();

		InputStream is = getClass().getResourceAsStream("/resources/additionalcopyrights.html");
		if (is != null) {
			try {
				EditorKit kit = aboutDialog.getCopyrightsPane().getEditorKit();
				// The HTML is read into a new document from offset 0 and installed only after
				// reading finishes, so the pane never holds a half-read document.
				Document doc = kit.createDefaultDocument();
				kit.read(is, doc, 0);
				is.close();
				aboutDialog.getCopyrightsPane().setDocument(doc);

				Font f = UIManager.getFont("Label.font");

				// Style the copyrights text with the label font
				String bodyrule = "body { font-family: " + f.getFamily() + "; " + "font-size: " + f.getSize() + "pt;}";
				((HTMLDocument) aboutDialog.getCopyrightsPane().getDocument()).getStyleSheet().addRule(bodyrule);
				// The h3 size is scaled from the label font size using Platform.scaleSize with 14.
				String h3rule = "h3 { font-family: " + f.getFamily() + "; " + "font-size: "
						+ (int) Platform.scaleFontSize(f.getSize(), 14) + "pt;}";
				((HTMLDocument) aboutDialog.getCopyrightsPane().getDocument()).getStyleSheet().addRule(h3rule);
				String prule = "p { margin:0; padding:0;";
				((HTMLDocument) aboutDialog.getCopyrightsPane().getDocument()).getStyleSheet().addRule(prule);
			} catch (Exception e) {
				// Any failure while reading, closing or styling, including a non-HTML document
				// failing the HTMLDocument cast, ends up here and replaces the pane text with this
				// fixed message.
				aboutDialog.getCopyrightsPane().setText("Problem reading additional copyrights resource.");
			}
		}

		aboutDialog.setLocationRelativeTo(parentFrame);

		aboutDialog.getTabbedPane().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				if (aboutDialog.getTabbedPane().getSelectedComponent() == aboutDialog.getDetailsTab()) {
							aboutDialog.getRootPane().setDefaultButton(aboutDialog.getDetailsOkButton());
						} else if (aboutDialog.getTabbedPane().getSelectedComponent() == aboutDialog.getCopyrightsTab()) {
							aboutDialog.getRootPane().setDefaultButton(aboutDialog.getCopyrightsOkButton());
						} else {
							aboutDialog.getRootPane().setDefaultButton(aboutDialog.getOkButton());
						}
			}
		});

		// getLicenseInfo receives the window, and a null result disables the license button so it
		// cannot be pressed.
		if (info.getLicenseInfo(aboutDialog) == null) {
			aboutDialog.getLicenseButton().setEnabled(false);
		}
	}

	/**
	 * Each call builds a new window, then adds a listener that puts focus on the main OK button
	 * once the window opens.
	 */
	public void showAbout() {
		buildDialog();
		aboutDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				aboutDialog.getOkButton().grabFocus();
			}
		});
		aboutDialog.setVisible(true);
	}

	public void showCopyrights() {
		buildDialog();
		aboutDialog.getTabbedPane().setSelectedIndex(1);
		aboutDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				aboutDialog.getCopyrightsOkButton().grabFocus();
			}
		});
		aboutDialog.setVisible(true);
	}

	/**
	 * Dispatches on the command that buildDialog assigned to the button or link that fired.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
			aboutDialog.dispose();
		} else if (e.getActionCommand() == SEND_EMAIL_COMMAND) {
			// The About window is hidden while the email dialog is shown and made visible again
			// once showDialog returns.
			aboutDialog.setVisible(false);
			new EmailDialog("support@vendor.example", parentFrame, info.getSupportDetails(), null).showDialog();
			aboutDialog.setVisible(true);
		} else if (e.getActionCommand() == WEBSITE_COMMAND) {
			try {
				if (PlatformInfo.isWindowsStore()) {
					Platform.openUrl("ms-windows-store://pdp/?ProductId=YOUR_PRODUCT_ID");
				} else {
					Platform.openUrl("https://www.vendor.example/pdfstudioviewer/?utm_source=pdfstudioviewer&utm_medium=about&utm_campaign=studioviewerlink");
				}
			} catch (Exception ex) {
				// A failed open shows the product address along with the exception message, so the
				// user can visit the page by hand.
				ErrorDialog.showError(aboutDialog, "https://www.vendor.example/pdfstudioviewer/", ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == WEBSITE2_COMMAND) {
			try {
				Platform.openUrl("https://www.vendor.example/pdfstudio/?utm_source=pdfstudioviewer&utm_medium=about&utm_campaign=studioviewerlink");
			} catch (Exception ex) {
				ErrorDialog.showError(aboutDialog, "https://www.vendor.example/pdfstudio/", ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == VIEW_LOG_COMMAND) {
			// The log viewer gets the About window as its owner, which stays open behind it.
			new LogViewer(aboutDialog).open();
		}
	}
}
