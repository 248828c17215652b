/*
 * Builds a modal document properties dialog over one PdfDocumentReader. Each tab is added to a
 * JTabbedPane, and its index is stored as a client property under a tab-name constant, so showTab
 * and display can select a tab by name. The description fields and the initial-view combos are
 * filled from the document when the dialog is constructed. OK runs apply: it writes the
 * description back through prepareDocument, then sets page mode, page layout and the initial view,
 * and closes the dialog only if none of these throws. The static helpers shorten text to fit a
 * label's width.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;

/**
 * The document properties dialog: the description with the PDF version, the security, the initial
 * view, the document's JavaScript and its fonts, each on a tab. OK writes the description and the
 * initial view to the document.
 */
public class ActionDialog extends DocumentPropertiesPane {
	public static final String DESCRIPTION_TAB = "Description"; //$NON-NLS-1$
	/**
	 * The same string as DESCRIPTION_TAB, so asking for DETAILS_TAB selects the description tab.
	 */
	public static final String DETAILS_TAB = DESCRIPTION_TAB;
	public static final String SECURITY_TAB = "Security"; //$NON-NLS-1$
	public static final String INITIAL_VIEW_TAB = "InitialView"; //$NON-NLS-1$
	public static final String FONTS_TAB = "Fonts"; //$NON-NLS-1$
	public static final String JAVASCRIPT_TAB = "JavaScript"; //$NON-NLS-1$

	/**
	 * truncateToFit appends this text, and its width counts against the label's width.
	 */
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$

	private final PdfDocumentReader document;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTextField titleField = new JTextField(30);
	private final JTextField authorField = new JTextField(30);
	private final JTextField subjectField = new JTextField(30);
	private final JTextField keywordsField = new JTextField(30);
	/**
	 * Not final, because init creates it. createSecurityTab passes it to InitialViewController, so
	 * it must exist before that tab is built.
	 */
	private ViewSettingsPanel viewSettingsPanel;
	private final DocumentTabController docActions;
	private final JLabel versionLabel = new JLabel();
	private PropertiesPanel metadataPanel;
	private final PropertiesPanel customPropertiesPanel = new PropertiesPanel(new FlowLayout());
	private final JButton addPropertyButton = new JButton();
	private final JButton editPropertyButton = new JButton();
	private final JButton deletePropertyButton = new JButton();

	/**
	 * The fields are assigned before init runs, because init reads both the document and the tab
	 * controller.
	 */
	public ActionDialog(DocumentTabController docActions, PdfDocumentReader document) {
		super(docActions.getAppSettings());
		this.docActions = docActions;
		this.document = document;
		init();
	}

	private void init() {
		setModal(true);
		setTitle(LabelBundle.lookup.getString("DocumentProperties")); //$NON-NLS-1$

		tabs.addTab(Localizer.bundle.getString("Description"), createDescriptionTab()); //$NON-NLS-1$
		// Right after addTab, getTabCount() - 1 is the index of the tab just added. The tabs end
		// up as Description 0, Security 1, InitialView 2, JavaScript 3, Fonts 4.
		tabs.putClientProperty(DESCRIPTION_TAB, Integer.valueOf(tabs.getTabCount() - 1));
		// Created before the security tab because createSecurityTab uses it; moving this line
		// after that call would give InitialViewController null. The panel is still added to the
		// tabs after Security.
		viewSettingsPanel = createInitialViewTab();
		tabs.addTab(LabelBundle.lookup.getString("Security"), createSecurityTab()); //$NON-NLS-1$
		tabs.putClientProperty(SECURITY_TAB, Integer.valueOf(tabs.getTabCount() - 1));
		tabs.addTab(LabelBundle.lookup.getString("InitialView"), viewSettingsPanel); //$NON-NLS-1$
		tabs.putClientProperty(INITIAL_VIEW_TAB, Integer.valueOf(tabs.getTabCount() - 1));
		tabs.addTab("JavaScript", createJavaScriptTab()); //$NON-NLS-1$
		tabs.putClientProperty(JAVASCRIPT_TAB, Integer.valueOf(tabs.getTabCount() - 1));
		tabs.addTab(Localizer.AnnotationStrings.getString("Fonts"), new DocumentFontsPanel(this, docActions.getDocument(), document)); //$NON-NLS-1$
		tabs.putClientProperty(FONTS_TAB, Integer.valueOf(tabs.getTabCount() - 1));

		JButton okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		// When apply fails, it has already shown an error and returns false, so the dialog stays
		// open and the user can correct the input.
		okButton.addActionListener(e -> {
			if (apply()) {
				dispose();
			}
		});
		JButton cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout());
		content.add(tabs, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Makes Enter press OK.
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	private JComponent createDescriptionTab() {
		DocumentInfo info = document.getDocumentInfo();
		titleField.setText(info.getTitle());
		authorField.setText(info.getAuthor());
		subjectField.setText(info.getSubject());
		keywordsField.setText(info.getKeywords());

		// Zero rows lets the grid add a row for each label and value pair, in two columns with
		// 6-pixel gaps.
		PropertiesPanel panel = new PropertiesPanel(new GridLayout(0, 2, 6, 6));
		metadataPanel = panel;
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(new JLabel(LabelBundle.lookup.getString("Title"))); //$NON-NLS-1$
		panel.add(titleField);
		panel.add(new JLabel(Localizer.bundle.getString("Author"))); //$NON-NLS-1$
		panel.add(authorField);
		panel.add(new JLabel(Localizer.bundle.getString("Subject"))); //$NON-NLS-1$
		panel.add(subjectField);
		panel.add(new JLabel(LabelBundle.lookup.getString("Keywords"))); //$NON-NLS-1$
		panel.add(keywordsField);
		panel.add(new JLabel(LabelBundle.lookup.getString("Application"))); //$NON-NLS-1$
		panel.add(new JLabel(info.getCreator()));
		panel.add(new JLabel(LabelBundle.lookup.getString("Version"))); //$NON-NLS-1$
		versionLabel.setText(document.getPdfVersion());
		JButton setVersionButton = new JButton(LabelBundle.lookup.getString("SetPDFVersion") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		// Opens a separate dialog on the same document; the version text shown here is kept in
		// versionLabel, which getVersionLabel exposes.
		setVersionButton.addActionListener(e -> new SetPdfVersionDialog(this, document).setVisible(true));
		JPanel version = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		version.add(versionLabel);
		version.add(Box.createHorizontalStrut(8));
		version.add(setVersionButton);
		panel.add(version);
		panel.add(new JLabel(Localizer.bundle.getString("Pages"))); //$NON-NLS-1$
		panel.add(new JLabel(Integer.toString(document.getPageCount())));
		// A document with no file has no location or size rows. When there is a file, its size is
		// shown as a raw byte count followed by " B".
		if (document.getFile() != null) {
			panel.add(new JLabel(Localizer.bundle.getString("Location"))); //$NON-NLS-1$
			panel.add(new JLabel(document.getFile().getAbsolutePath()));
			panel.add(new JLabel(LabelBundle.lookup.getString("FileSize"))); //$NON-NLS-1$
			panel.add(new JLabel(document.getFile().length() + " B")); //$NON-NLS-1$
		}
		return panel;
	}

	/**
	 * The page mode, page layout and magnification the document opens with; the open page is the
	 * first.
	 */
	private ViewSettingsPanel createInitialViewTab() {
		// Each combo gets its items from PageNumbers and selects the label for the document's
		// current value. The open page field always starts at 1, with "of" and the page count
		// shown next to it.
		ViewSettingsPanel panel = new ViewSettingsPanel(0);
		panel.getPageModeCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.pageModeItems()));
		panel.getPageModeCombo().setSelectedItem(PageNumbers.toModeLabel(document.getPageMode()));
		panel.getPageLayoutCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.pageLayoutItems()));
		panel.getPageLayoutCombo().setSelectedItem(PageNumbers.toLayoutLabel(document.getPageLayout()));
		panel.getMagnificationCombo().setModel(new DefaultComboBoxModel<String>(PageNumbers.magnificationItems()));
		panel.getMagnificationCombo().setSelectedItem(PageNumbers.toMagnificationLabel(document.getInitialZoom()));
		panel.getOpenPageField().setValue(Integer.valueOf(1));
		panel.getHintLabel().setText(Localizer.bundle.getString("of") + " " + document.getPageCount()); //$NON-NLS-1$ //$NON-NLS-2$
		return panel;
	}

	private JComponent createSecurityTab() {
		SecurityPanel panel = new SecurityPanel();
		// The callback given to the controller marks the document modified and refreshes the save
		// buttons. The controller is not kept in a field.
		new SecurityController(this, panel, document, () -> {
			com.solvalio.document.RegistrationResult.markModified(document, true);
			docActions.updateSaveButtons();
		}, docActions.getDocumentOptions(), new InitialViewController(viewSettingsPanel, document),
				new DocumentInfoController(this, document));
		return panel;
	}

	public JTextField getTitleField() {
		return titleField;
	}

	public JTextField getAuthorField() {
		return authorField;
	}

	public JTextField getSubjectField() {
		return subjectField;
	}

	public JTextField getKeywordsField() {
		return keywordsField;
	}

	public JLabel getVersionLabel() {
		return versionLabel;
	}

	public PropertiesPanel getMetadataPanel() {
		return metadataPanel;
	}

	public PropertiesPanel getCustomPropertiesPanel() {
		return customPropertiesPanel;
	}

	public JButton getAddPropertyButton() {
		return addPropertyButton;
	}

	public JButton getEditPropertyButton() {
		return editPropertyButton;
	}

	public JButton getDeletePropertyButton() {
		return deletePropertyButton;
	}

	private JComponent createJavaScriptTab() {
		Map<String, ?> scripts = document.getNamedScripts();
		// A null script map gives an empty list; only the script names, the keys, are shown.
		JList<String> list = new JList<String>(scripts == null ? new String[0] : scripts.keySet().toArray(new String[0]));
		return new JScrollPane(list);
	}

	/**
	 * Writes the description and the initial view to the document.
	 * 
	 * @return false if the document refused them
	 */
	private boolean apply() {
		// The description is written first, then page mode, page layout and initial view. If a
		// later step throws, the earlier writes are not undone.
		try {
			prepareDocument(document);
			document.setPageMode(PageNumbers.fromModeLabel(viewSettingsPanel.getPageModeCombo().getSelectedItem()));
			document.setPageLayout(PageNumbers.fromLayoutLabel(viewSettingsPanel.getPageLayoutCombo().getSelectedItem()));
			// The open page text is parsed with 1 given as the default, then checked against the
			// page count by PageNumbers.resolvePage.
			int page = ColorUtil.toInt(viewSettingsPanel.getOpenPageField().getText(), 1);
			document.setInitialView(PageNumbers.resolvePage(document.getPageCount(), page),
					PageNumbers.fromMagnificationLabel(viewSettingsPanel.getMagnificationCombo().getSelectedItem()));
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(this, LabelBundle.lookup.getString("DocumentProperties"), e.getMessage(), e); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Writes the description the dialog holds into a document's information.
	 */
	public void prepareDocument(PdfDocumentReader doc) throws PDFException {
		// Public and takes any document, not only this dialog's own. All four field texts are
		// written as they are, so an empty field stores an empty string.
		DocumentInfo info = doc.getDocumentInfo();
		info.setTitle(titleField.getText());
		info.setAuthor(authorField.getText());
		info.setSubject(subjectField.getText());
		info.setKeywords(keywordsField.getText());
	}

	/**
	 * Brings the tab of this name to the front; an unknown name leaves the selection.
	 */
	public void showTab(String tab) {
		// A name that was never registered gives null, which fails the instanceof check, so the
		// selection stays as it is.
		Object index = tabs.getClientProperty(tab);
		if (index instanceof Integer) {
			tabs.setSelectedIndex((Integer) index);
		}
	}

	/**
	 * Shows the dialog, modal, at the tab of this name.
	 */
	public void display(String tab) {
		showTab(tab);
		// Centred on the owner; because the dialog is modal, setVisible does not return until the
		// dialog is disposed.
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * @return the text, cut at the end with "..." where it is wider than the label
	 */
	public static String truncateToFit(String text, JLabel label) {
		// Returns null text unchanged. A label that has not been laid out yet (width 0) cannot be
		// measured, so its text is also returned unchanged.
		if (text == null || label.getWidth() <= 0) {
			return text;
		}
		FontMetrics fm = label.getFontMetrics(label.getFont());
		// Only the space inside the label's insets counts.
		int width = label.getWidth() - label.getInsets().left - label.getInsets().right;
		if (fm.stringWidth(text) <= width) {
			return text;
		}
		int end = text.length();
		// Drops one character at a time from the end until the text plus "..." fits. For example,
		// if only "Docu..." fits, "Document title" becomes "Docu...". If not even "..." fits, end
		// reaches 0 and the result is "..." alone.
		while (end > 0 && fm.stringWidth(text.substring(0, end) + ELLIPSIS) > width) {
			end--;
		}
		return text.substring(0, end) + ELLIPSIS;
	}

	public static String fitText(String text, JLabel label) {
		// Text that ColorUtil.isEmpty accepts is returned as it is, without measuring.
		return ColorUtil.isEmpty(text) ? text : truncateToFit(text, label);
	}
}
