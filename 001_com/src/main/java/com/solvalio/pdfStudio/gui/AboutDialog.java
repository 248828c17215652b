package com.solvalio.pdfStudio.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.icons.LogoIcon2;
import com.solvalio.pdfStudio.laf.PaddedTabbedPaneUI;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

public class AboutDialog extends BaseDialog {

	private JPanel contentPanel = null;

	private JTabbedPane tabbedPane = null;

	private JPanel aboutPanel = null;

	private JPanel licensePanel = null;

	/**
	 * The titled License box that sits inside licensePanel, kept apart from the panel that also
	 * holds the watermark and registration sections.
	 */
	private JPanel licenseBox = null;

	private JTextField registrationKeyField = null;

	private JLabel registrationKeyLabel = null;

	private JButton manageButton = null;

	private JLabel productNameLabel = null;

	private JLabel versionLabel = null;

	private JLabel osLabel = null;

	private JLabel memoryLabel = null;

	private JButton okButton = null;

	private JButton licenseOkButton = null;

	private JLabel visitLabel = null;

	private HoverButton websiteLink = null;

	private HoverButton supportLink = null;

	private HoverButton logFileLink = null;

	private HoverButton registrationLink = null;

	private JLabel editingLabel = null;

	private HoverButton productLink = null;

	private JSeparator separator = null;

	private RegistrationPanel registrationPanel = null;

	private JButton copyButton = null;

	private JButton unregisterButton = null;

	private JButton currentDocumentButton = null;

	private JLabel expirationLabel = null;

	private JButton batchButton;

	private JPanel watermarkPanel;

	private JPanel copyrightsPanel = null;

	private JScrollPane copyrightsScroll = null;

	private JTextPane copyrightsPane = null;

	private JButton copyrightOkButton = null;

	/**
	 * The product key is used only while the tabs are first built, to decide whether the License
	 * tab is shown.
	 */
	public AboutDialog(JFrame owner, String productKey) {
		super(owner);
		initialize(productKey);
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize(String productKey) {
		this.setTitle(LabelBundle.lookup.getString("AboutPDFStudio"));
		// Closing the window disposes the dialog rather than only hiding it.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// closed.
		this.setModal(true);
		this.setResizable(false);
		this.setContentPane(createContentPanel(productKey));
		// Enter triggers the About tab's OK button wherever focus is in the dialog, unless the
		// focused component consumes the key.
		this.getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * This method initializes contentPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel createContentPanel(String productKey) {
		if (contentPanel == null) {
			// Top inset 10 with the other three insets left at MigLayout's default, and fill so
			// the tabs take all the space.
			contentPanel = new JPanel(new MigLayout("ins 10 n n n, fill")); //$NON-NLS-1$
			contentPanel.add(getTabbedPane(productKey));
		}
		return contentPanel;
	}

	/**
	 * This method initializes tabbedPane
	 *
	 * @return javax.swing.JTabbedPane
	 */
	public JTabbedPane getTabbedPane() {
		return getTabbedPane(null);
	}

	/**
	 * This method initializes tabbedPane
	 *
	 * @return javax.swing.JTabbedPane
	 */
	public JTabbedPane getTabbedPane(String productKey) {
		// After the first call the productKey argument has no effect and the cached pane is
		// returned; if getTabbedPane() builds it first, the License-tab test sees a null key.
		if (tabbedPane == null) {
			// updateUI runs from the JTabbedPane constructor and again on every look-and-feel
			// change; overriding it reinstalls PaddedTabbedPaneUI each time the standard UI would
			// otherwise replace it.
			tabbedPane = new JTabbedPane() {
				@Override
				public void updateUI() {
					super.updateUI();
					setUI(new PaddedTabbedPaneUI());
				}
			};
			tabbedPane.setFont(tabbedPane.getFont().deriveFont(Font.BOLD));
			// Tabs that do not fit scroll in one row instead of wrapping into several rows.
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

			tabbedPane.addTab(LabelBundle.lookup.getString("About"), createAboutPanel());
			if ((StudioApp.canRegister() && ColorUtil.isEmpty(productKey))
					|| XodoAuth.isLoggedIn()) {
				createLicensePanel();
			} else {
				tabbedPane.addTab(LabelBundle.lookup.getString("License"), createLicensePanel());
			}

			tabbedPane.addTab(LabelBundle.lookup.getString("Copyrights"), createCopyrightsPanel());
			// The tab strip is not focusable, so keyboard focus does not stop on the tab headers.
			tabbedPane.setFocusable(false);
		}
		return tabbedPane;
	}

	/**
	 * This method initializes aboutPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel createAboutPanel() {
		if (aboutPanel == null) {
			// Two columns 50 pixels apart: the memory, OS and log panel on the left and the blurb
			// and contact links on the right; the logo, texts, separator and OK button span both.
			aboutPanel = new JPanel(new MigLayout("fill, ins 10 20 10 20", "[]50[]")); //$NON-NLS-1$

			JLabel logoLbl = new JLabel(new LogoIcon2(160));
			// Caps the logo label at 160 by 64 so the layout cannot stretch it.
			logoLbl.setMaximumSize(new Dimension(160, 64));
			aboutPanel.add(logoLbl, "center, span, wrap"); //$NON-NLS-1$
			aboutPanel.add(getProductNameLabel(), "center, span, wrap 10"); //$NON-NLS-1$
			aboutPanel.add(getVersionLabel(), "center, span, wrap 10"); //$NON-NLS-1$
			aboutPanel.add(new JLabel(LabelBundle.lookup.getString("CopyrightInfo")),
					"center, span, wrap"); //$NON-NLS-1$
			aboutPanel.add(new JLabel(LabelBundle.lookup.getString("AllRightsReserved")),
					"center, span, wrap"); //$NON-NLS-1$
			// Width 360 with growx, so the separator spans at least that much and widens with the
			// panel.
			aboutPanel.add(getSeparator(), "w 360, growx, span, wrap, gaptop 5, gapbottom 5"); //$NON-NLS-1$
			JPanel osPanel = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
			osPanel.add(getMemoryLabel(), "span, wrap 10"); //$NON-NLS-1$
			osPanel.add(getOsLabel(), "span, wrap 14"); //$NON-NLS-1$

			JLabel viewlbl = new JLabel(LabelBundle.lookup.getString("ViewLogFile") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			viewlbl.setFont(viewlbl.getFont().deriveFont(Font.BOLD));
			osPanel.add(viewlbl, "split 2"); //$NON-NLS-1$
			osPanel.add(getLogFileLink(), "wrap 10"); //$NON-NLS-1$
			// The Enter Registration Key link appears only when the dialog's parent is a
			// StudioMenuBar and registration is allowed.
			if (getParent() instanceof StudioMenuBar && StudioApp.canRegister()) {
				osPanel.add(getRegistrationLink(), "wrap"); //$NON-NLS-1$
			}

			JPanel linksPanel = new JPanel(new MigLayout("fill, ins 0")); //$NON-NLS-1$
			// The same parent test picks the product name that replaces "PDF Studio" in the
			// localized blurb.
			String techblurb = LabelBundle.lookup.getString("PDFTechnologyBlurb").replace("PDF Studio", (getParent() instanceof StudioMenuBar ? "PDF Studio" : "PDF Reader")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Line breaks go at the first space at or after one third and two thirds of the text,
			// or exactly at those points when no space follows. Example: "abc def ghi jkl" has
			// length 15, so the searches start at 5 and 10 and find spaces at 7 and 11.
			int spaceidx1 = techblurb.indexOf(" ", techblurb.length() / 3) == -1 ? techblurb.length() / 3 //$NON-NLS-1$
					: techblurb.indexOf(" ", techblurb.length() / 3); //$NON-NLS-1$

			int spaceidx2 = techblurb.indexOf(" ", 2 * techblurb.length() / 3) == -1 ? 2 * techblurb.length() / 3 //$NON-NLS-1$
					: techblurb.indexOf(" ", 2 * techblurb.length() / 3); //$NON-NLS-1$

			// The later break is inserted first so the earlier index still points at the same
			// character, and a space at the break is dropped. Example continued: "abc def
			// ghi<br/>jkl".
			techblurb = techblurb.substring(0, spaceidx2) + "<br/>" + techblurb.substring(techblurb.charAt(spaceidx2) == ' ' ? spaceidx2 + 1 : spaceidx2); //$NON-NLS-1$
			// If both searches found the same space only one break is added; otherwise the example
			// becomes "abc def<br/>ghi<br/>jkl".
			if (spaceidx1 < spaceidx2)
				techblurb = techblurb.substring(0, spaceidx1) + "<br/>" + techblurb.substring(techblurb.charAt(spaceidx1) == ' ' ? spaceidx1 + 1 : spaceidx1); //$NON-NLS-1$
			// Wrapping in html makes the JLabel render the br tags as line breaks.
			JLabel blurbLabel = new JLabel("<html>" + techblurb + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			linksPanel.add(blurbLabel, "growx, span, wrap 20"); //$NON-NLS-1$

			linksPanel.add(getVisitLabel(), "split 2"); //$NON-NLS-1$
			linksPanel.add(getWebsiteLink(), "wrap"); //$NON-NLS-1$
			JLabel emailusat = new JLabel(LabelBundle.lookup.getString("Emailusat") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			emailusat.setFont(emailusat.getFont().deriveFont(Font.BOLD));
			linksPanel.add(emailusat, "split 2"); //$NON-NLS-1$
			linksPanel.add(getSupportLink(), "wrap"); //$NON-NLS-1$
			linksPanel.add(getEditingLabel(), "split 2"); //$NON-NLS-1$
			linksPanel.add(getProductLink(), "wrap"); //$NON-NLS-1$

			aboutPanel.add(osPanel, "grow"); //$NON-NLS-1$
			aboutPanel.add(linksPanel, "wrap"); //$NON-NLS-1$

			// The OK button spans both columns and gets MigLayout's standard button width.
			aboutPanel.add(getOkButton(), "span, center, w button, gaptop 10"); //$NON-NLS-1$
		}
		return aboutPanel;
	}

	/**
	 * This method initializes visitLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getVisitLabel() {
		if (visitLabel == null) {
			visitLabel = new JLabel(LabelBundle.lookup.getString("Visitusat") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			visitLabel.setFont(visitLabel.getFont().deriveFont(Font.BOLD));
		}
		return visitLabel;
	}

	/**
	 * This method initializes productNameLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getProductNameLabel() {
		if (productNameLabel == null) {
			productNameLabel = new JLabel("PDF Studio", SwingConstants.CENTER); //$NON-NLS-1$
			// The size comes from Platform.scaleFontSize of the current label size and 20, truncated
			// to int.
			productNameLabel.setFont(new Font(productNameLabel.getFont().getFontName(), Font.BOLD, (int) Platform.scaleFontSize(productNameLabel.getFont().getSize(),
					20)));
		}
		return productNameLabel;
	}

	/**
	 * This method initializes osLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getOsLabel() {
		if (osLabel == null) {
			osLabel = new JLabel("Operating System"); //$NON-NLS-1$
		}
		return osLabel;
	}

	/**
	 * This method initializes memoryLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getMemoryLabel() {
		if (memoryLabel == null) {
			memoryLabel = new JLabel("Memory"); //$NON-NLS-1$
		}
		return memoryLabel;
	}

	/**
	 * This method initializes versionLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getVersionLabel() {
		if (versionLabel == null) {
			versionLabel = new JLabel("Version", SwingConstants.CENTER); //$NON-NLS-1$
		}
		return versionLabel;
	}

	/**
	 * This method initializes supportLink
	 *
	 * @return HoverButton
	 */
	public HoverButton getSupportLink() {
		if (supportLink == null) {
			supportLink = new HoverButton("support@acme.example"); //$NON-NLS-1$
			if (Platform.isMacAppStore()) {
				// On Mac App Store builds the button is detached from its own mouse events, so
				// whatever HoverButton does itself on hover or click is off for the support
				// address.
				supportLink.removeMouseListener(supportLink);
			}
		}
		return supportLink;
	}

	/**
	 * This method initializes websiteLink
	 *
	 * @return HoverButton
	 */
	public HoverButton getWebsiteLink() {
		if (websiteLink == null) {
			websiteLink = new HoverButton("https://acme.example/pdf-studio"); //$NON-NLS-1$
		}
		return websiteLink;
	}

	/**
	 * This method initializes productLink
	 *
	 * @return HoverButton
	 */
	public HoverButton getProductLink() {
		if (productLink == null) {
			productLink = new HoverButton("Acme PDF Studio"); //$NON-NLS-1$
			// Starts hidden, as does the editing label placed beside it; nothing in this class
			// makes either visible.
			productLink.setVisible(false);
		}
		return productLink;
	}

	/**
	 * This method initializes logFileLink
	 *
	 * @return HoverButton
	 */
	public HoverButton getLogFileLink() {
		if (logFileLink == null) {
			// The text is the log file path as returned when the link is first created; it is not
			// updated afterwards.
			logFileLink = new HoverButton(AppLog.getLogFilePath());
		}
		return logFileLink;
	}

	/**
	 * This method initializes registrationLink
	 *
	 * @return HoverButton
	 */
	public HoverButton getRegistrationLink() {
		if (registrationLink == null) {
			registrationLink = new HoverButton(LabelBundle.lookup.getString("EnterRegistrationKey")); //$NON-NLS-1$
		}
		return registrationLink;
	}

	/**
	 * This method initializes editingLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getEditingLabel() {
		if (editingLabel == null) {
			String text = LabelBundle.lookup.getString("NeedEditingBlurb"); //$NON-NLS-1$
			editingLabel = new JLabel("<html><b>" + text + "</b></html>"); //$NON-NLS-1$
			editingLabel.setVisible(false);
		}
		return editingLabel;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
			okButton.setFocusPainted(false);
		}
		return okButton;
	}

	/**
	 * This method initializes separator
	 *
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
		}
		return separator;
	}

	/**
	 * This method initializes licensePanel
	 *
	 * @return javax.swing.JPanel
	 */
	public JPanel createLicensePanel() {
		if (licensePanel == null) {
			licensePanel = new JPanel(
					new MigLayout("hidemode 2, fill, wrap 1", "", "[][][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			licensePanel.add(createLicenseSection(), "growx"); //$NON-NLS-1$
			licensePanel.add(createWatermarkPanel(), "growx"); //$NON-NLS-1$
			licensePanel.add(getRegistrationPanel(), "growx"); //$NON-NLS-1$

			licensePanel.add(getLicenseOkButton(), "span, center, w button"); //$NON-NLS-1$
		}
		return licensePanel;
	}

	public JPanel createLicenseSection() {
		if (licenseBox == null) {
			licenseBox = new JPanel(new MigLayout("fillx, hidemode 2")); //$NON-NLS-1$
			licenseBox.setBorder(BorderFactory
					.createTitledBorder(LabelBundle.lookup.getString("License"))); //$NON-NLS-1$
			licenseBox.add(getRegistrationKeyLabel());
			licenseBox.add(getRegistrationKeyField(), "growx, wrap"); //$NON-NLS-1$
			licenseBox.add(getExpirationLabel(), "span, wrap 15"); //$NON-NLS-1$
			// Copy, Unregister and, outside Mac App Store builds, Manage share one row; on Mac App
			// Store the split row holds only two buttons.
			licenseBox.add(getCopyButton(), "split 3, span"); //$NON-NLS-1$
			licenseBox.add(getUnregisterButton());
			if (!Platform.isMacAppStore()) {
				licenseBox.add(getManageButton());
			}
		}
		return licenseBox;
	}

	public JPanel createWatermarkPanel() {
		if (watermarkPanel == null) {
			watermarkPanel = new JPanel(new MigLayout("hidemode 2")); //$NON-NLS-1$
			watermarkPanel.setBorder(BorderFactory
					.createTitledBorder(LabelBundle.lookup.getString("RemoveDemoWatermark"))); //$NON-NLS-1$
			watermarkPanel.add(getCurrentDocumentButton());
			watermarkPanel.add(getBatchButton(), "gapleft 20"); //$NON-NLS-1$
		}
		return watermarkPanel;
	}

	public JLabel getExpirationLabel() {
		if (expirationLabel == null) {
			expirationLabel = new JLabel(LabelBundle.lookup.getString("ExpirationDate") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
			// Hidden at creation; with hidemode 2 in the license box its row collapses until it is
			// shown.
			expirationLabel.setVisible(false);
		}
		return expirationLabel;
	}

	public JButton getCurrentDocumentButton() {
		if (currentDocumentButton == null) {
			currentDocumentButton = new JButton(LabelBundle.lookup.getString("CurrentDocument")); //$NON-NLS-1$
		}
		return currentDocumentButton;
	}

	public JButton getBatchButton() {
		if (batchButton == null) {
			batchButton = new JButton(LabelBundle.lookup.getString("Batch")); //$NON-NLS-1$
		}
		return batchButton;
	}

	public JLabel getRegistrationKeyLabel() {
		if (registrationKeyLabel == null) {
			registrationKeyLabel = new JLabel(LabelBundle.lookup.getString("RegistrationKey") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return registrationKeyLabel;
	}

	/**
	 * This method initializes registrationKeyField
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getRegistrationKeyField() {
		if (registrationKeyField == null) {
			registrationKeyField = new JTextField();
			// Read-only, borderless and with a null background, which in Swing makes it take its
			// parent's background, so it looks like a label while its text can still be selected
			// and copied.
			registrationKeyField.setEditable(false);
			registrationKeyField.setBorder(null);
			registrationKeyField.setBackground(null);
			// 22 columns sets the field's preferred width.
			registrationKeyField.setColumns(22);
		}
		return registrationKeyField;
	}

	/**
	 * This method initializes registrationPanel
	 *
	 * @return RegistrationPanel
	 */
	public RegistrationPanel getRegistrationPanel() {
		if (registrationPanel == null) {
			registrationPanel = new RegistrationPanel(true);
		}
		return registrationPanel;
	}

	public JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton(AnnotationStrings.getString("Copy")); //$NON-NLS-1$
		}
		return copyButton;
	}

	public JButton getUnregisterButton() {
		if (unregisterButton == null) {
			unregisterButton = new JButton(LabelBundle.lookup.getString("Unregister")); //$NON-NLS-1$
		}
		return unregisterButton;
	}

	public JButton getManageButton() {
		if (manageButton == null) {
			manageButton = new JButton(LabelBundle.lookup.getString("Manage")); //$NON-NLS-1$
		}
		return manageButton;
	}

	/**
	 * This method initializes licenseOkButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getLicenseOkButton() {
		if (licenseOkButton == null) {
			licenseOkButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
			licenseOkButton.setFocusPainted(false);
		}
		return licenseOkButton;
	}

	/**
	 * This method initializes copyrightsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	public JPanel createCopyrightsPanel() {
		if (copyrightsPanel == null) {
			copyrightsPanel = new JPanel(new MigLayout(
					"ins 10 n 10 n, fill")); //$NON-NLS-1$
			copyrightsPanel.add(getCopyrightsScroll(), "grow, wrap 10"); //$NON-NLS-1$
			copyrightsPanel.add(getCopyrightOkButton(),
					"span, center, w button"); //$NON-NLS-1$
		}
		return copyrightsPanel;
	}

	/**
	 * This method initializes copyrightsScroll
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getCopyrightsScroll() {
		if (copyrightsScroll == null) {
			copyrightsScroll = new JScrollPane();
			// The text pane is the only view; the scroll pane adds scroll bars when the HTML does
			// not fit.
			copyrightsScroll.setViewportView(getTextPane());
		}
		return copyrightsScroll;
	}

	/**
	 * This method initializes copyrightsPane
	 *
	 * @return javax.swing.JTextPane
	 */
	public JTextPane getTextPane() {
		if (copyrightsPane == null) {
			copyrightsPane = new JTextPane();

			// A JEditorPane fires hyperlink events only when it is not editable, so the listener
			// below depends on this setting.
			copyrightsPane.setEditable(false);
			copyrightsPane.setFocusable(false);
			// The notices are set as HTML, whose anchors produce the hyperlink events handled
			// below.
			copyrightsPane.setContentType("text/html");  //$NON-NLS-1$
			copyrightsPane.addHyperlinkListener(new HyperlinkListener() {

				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only clicks act; entering or leaving a link does nothing.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						// A link whose description ColorUtil.isEqual matches to "Disclaimer" opens
						// a local modal dialog; every other activated link goes to
						// Platform.openUrl.
						if (ColorUtil.isEqual(e.getDescription(), "Disclaimer")) { //$NON-NLS-1$
							BaseDialog bd = new BaseDialog(AboutDialog.this) {

							};
							bd.setModal(true);
							bd.setTitle(LabelBundle.lookup.getString("Disclaimer")); //$NON-NLS-1$

							// A separate OK button from the dialog's field of the same name; it
							// only disposes the nested dialog.
							JButton okButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
							okButton.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent ae) {
									bd.dispose();
								}
							});

							JTextArea txt = new JTextArea(
									"i. On behalf of all Contributors to this library, all warranteis and conditions, " //$NON-NLS-1$
											+ "express and implied, including warranties or conditions of title and non-infringement, " //$NON-NLS-1$
											+ "and implied warranties or conditions of merchantability and fitness for a particular " //$NON-NLS-1$
											+ "purpose are hereby disclaimed.\n\nii. By using this Program, you agree that all " //$NON-NLS-1$
											+ "Contributors to this library shall not be liable for any damages, including direct, " //$NON-NLS-1$
											+ "indirect, special, incidental and consequential damages, such as lost profits."); //$NON-NLS-1$
							txt.setEditable(false);
							txt.setLineWrap(true);
							txt.setWrapStyleWord(true);
							// Caret at 0 keeps the scrolled view at the start of the text.
							txt.setCaretPosition(0);

							JPanel panel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
							// The text area's scroll pane is sized 400 by 250, scaled through
							// ThemeSettings.scale, and grows with the dialog.
							panel.add(new JScrollPane(txt), "w " + ThemeSettings.scale(400) + ", h " //$NON-NLS-1$ //$NON-NLS-2$
									+ ThemeSettings.scale(250) + ", grow, wrap 10"); //$NON-NLS-1$
							panel.add(okButton, "span, center, w button"); //$NON-NLS-1$

							bd.getRootPane().setDefaultButton(okButton);

							bd.setContentPane(panel);
							// pack sizes the dialog to its content before it is centered over the
							// About dialog; since it is modal, setVisible blocks here until the
							// disclaimer is closed.
							bd.pack();
							bd.setLocationRelativeTo(AboutDialog.this);
							bd.setVisible(true);
						} else {
							try {
								// Any exception while opening the link is shown in an error dialog
								// titled "Opening Link" instead of escaping the event handler.
								Platform.openUrl(e.getURL().toString() );
							} catch (Exception ex) {
								MessageDialog.showErrorWithException(AboutDialog.this,
										"Opening Link", ex.getMessage(), ex); //$NON-NLS-1$
							}
						}
					}
				}
			});
		}
		return copyrightsPane;
	}

	/**
	 * This method initializes copyrightOkButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getCopyrightOkButton() {
		if (copyrightOkButton == null) {
			copyrightOkButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
			copyrightOkButton.setFocusPainted(false);
		}
		return copyrightOkButton;
	}



	/**
	 * These alias getters return the very instances their targets build and cache, so both names
	 * reach one shared component.
	 */
	public JTextField getLicenseKeyField() {
		return getRegistrationKeyField();
	}

	/**
	 * The details shown beside the key: its expiration.
	 */
	public JLabel getLicenseDetails() {
		return getExpirationLabel();
	}

	public JButton getCopyKeyButton() {
		return getCopyButton();
	}

	public HoverButton getEmailLink() {
		return getSupportLink();
	}

	public HoverButton getViewLogLink() {
		return getLogFileLink();
	}

	public HoverButton getEnterKeyLink() {
		return getRegistrationLink();
	}

	public JButton getRegistrationOkButton() {
		return getLicenseOkButton();
	}

	public JButton getRemoveWatermarkButton() {
		return getCurrentDocumentButton();
	}

	public JButton getRemoveWatermarkBatchButton() {
		return getBatchButton();
	}

	public JButton getCloseButton() {
		return getOkButton();
	}

	/**
	 * Components of the support page, each built on first use by its getter; getSupportPanel does
	 * not add the session button.
	 */
	private JPanel supportPanel;
	private JLabel emailLabel;
	private JButton emailButton;
	private JButton websiteButton;
	private JButton website2Button;
	private JButton viewLogButton;
	private JButton sessionButton;
	private JButton supportOkButton;

	/**
	 * The reader's title: the product name at the top of the About page.
	 */
	public JLabel getTitleLabel() {
		return getProductNameLabel();
	}

	/**
	 * The link to the editor, for the editing features the reader lacks.
	 */
	public HoverButton getUpgradeLink() {
		return getProductLink();
	}

	/**
	 * The reader's support page: mail to support, the product websites and the log file. Its owner
	 * adds it to the tabs.
	 */
	public JPanel getSupportPanel() {
		if (supportPanel == null) {
			supportPanel = new JPanel(new MigLayout("fill, ins 10 20 10 20")); //$NON-NLS-1$
			supportPanel.add(getEmailLabel(), "split 2"); //$NON-NLS-1$
			supportPanel.add(getEmailButton(), "wrap"); //$NON-NLS-1$
			// A fresh label rather than getVisitLabel(): a Swing component has one parent, so
			// adding the shared label here would remove it from the About page.
			JLabel visitLabel = new JLabel(LabelBundle.lookup.getString("Visitusat") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			visitLabel.setFont(visitLabel.getFont().deriveFont(Font.BOLD));
			supportPanel.add(visitLabel, "split 3"); //$NON-NLS-1$
			supportPanel.add(getWebsiteButton());
			supportPanel.add(getWebsite2Button(), "wrap"); //$NON-NLS-1$
			supportPanel.add(getViewLogButton(), "wrap"); //$NON-NLS-1$
			supportPanel.add(getSupportOkButton(), "span, center, w button, gaptop 10"); //$NON-NLS-1$
		}
		return supportPanel;
	}

	public JLabel getEmailLabel() {
		if (emailLabel == null) {
			emailLabel = new JLabel(LabelBundle.lookup.getString("Emailusat") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			emailLabel.setFont(emailLabel.getFont().deriveFont(Font.BOLD));
		}
		return emailLabel;
	}

	public JButton getEmailButton() {
		if (emailButton == null) {
			// The text is copied from the support link, building it if needed, when the button is
			// first created; plain JButtons are used here and for the website buttons below
			// instead of the HoverButtons.
			emailButton = new JButton(getSupportLink().getText());
		}
		return emailButton;
	}

	public JButton getWebsiteButton() {
		if (websiteButton == null) {
			websiteButton = new JButton(getWebsiteLink().getText());
		}
		return websiteButton;
	}

	public JButton getWebsite2Button() {
		if (website2Button == null) {
			website2Button = new JButton(getProductLink().getText());
		}
		return website2Button;
	}

	public JButton getViewLogButton() {
		if (viewLogButton == null) {
			viewLogButton = new JButton(LabelBundle.lookup.getString("ViewLogFile")); //$NON-NLS-1$
		}
		return viewLogButton;
	}

	/**
	 * The sessions of the window the dialog belongs to; disabled when the window has none. The
	 * support page does not show it.
	 */
	public JButton getSessionButton() {
		if (sessionButton == null) {
			sessionButton = new JButton(LabelBundle.lookup.getString("Sessions")); //$NON-NLS-1$
		}
		return sessionButton;
	}

	public JButton getSupportOkButton() {
		if (supportOkButton == null) {
			supportOkButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
			supportOkButton.setFocusPainted(false);
		}
		return supportOkButton;
	}
}
