/*
 * Builds a settings page of Swing controls grouped into titled sections: language, units, default
 * page size, documents, signatures, image pasting, cloud storage and miscellaneous options. The
 * constructor calls each section getter once. Each section getter calls the getters for its own
 * controls, so every component is made on first request and the same instance is returned
 * afterwards. Outside code using the public getters therefore works on the very components shown.
 * No settings are read or written here. The only state the panel tracks itself is a changed flag,
 * which the cloud storage check boxes and their labels set and isChanged reports.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.BoxIcon;
import com.solvalio.mb.icons.CloudIcon2;
import com.solvalio.mb.icons.DropboxIcon;
import com.solvalio.mb.icons.GemIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class GeneralPreferencesPanel extends JPanel {
	private JPanel languagePanel;
	private JComboBox languageCombo;
	private JPanel defaultPagePanel;
	private JComboBox pageSizeCombo;
	private JLabel orientationLabel;
	private JComboBox orientationCombo;
	private JLabel widthLabel;
	private JLabel heightLabel;
	private JLabel unitLabel;
	private JFormattedTextField widthField;
	private JFormattedTextField heightField;

	private JPanel unitsPanel;
	private JComboBox unitsCombo;
	private JPanel documentsPanel;
	private JCheckBox enableTabsBox;
	private JCheckBox tabTipsBox;
	private JCheckBox documentLinksBox;
	private JCheckBox restoreSessionBox;
	private JPanel pasteImagesPanel;
	private JCheckBox adjustToZoomBox;
	private JCheckBox warnDeleteBox;
	private JCheckBox cadWarningBox;
	private JCheckBox detectFormsBox;
	private JCheckBox deleteCommentsBox;
	private JCheckBox flattenWarningBox;
	private JPanel otherPanel;
	private JCheckBox googleDriveBox;
	private JCheckBox dropboxBox;
	private JCheckBox oneDriveBox;
	private JCheckBox xodoDriveBox;
	private JPanel otherBorderPanel;
	private JCheckBox useSystemDialogBox;
	private PopupLabel useSystemDialogHelp;
	private JCheckBox useTempOnSaveBox;
	private PopupLabel useTempOnSaveHelp;
	private JCheckBox lockOpenFilesBox;
	private PopupLabel emptyHelp;
	private JCheckBox allowExesBox;
	private PopupLabel allowExesHelp;
	private JCheckBox welcomeScreenBox;
	private JCheckBox securityWarningBox;
	private JCheckBox signWarningBox;
	private JCheckBox redactionsWarningBox;
	private JCheckBox warnSanitizeBox;
	private JCheckBox promptBatchBox;
	private JCheckBox titleBarBox;
	private JCheckBox newDocSizeBox;
	private JCheckBox linksFromUrlsBox;
	private JCheckBox pastePagesBox;
	private JPanel signaturesPanel;
	private JCheckBox signatureValidityBox;
	
	/**
	 * Starts false and becomes true only through the listeners added in createServiceLabel: an
	 * action on a cloud storage check box or a mouse release on its label. Nothing in this class
	 * resets it.
	 */
	private boolean changed = false;

	public GeneralPreferencesPanel() {
		// Insets are 10 on top and the default on the other sides. With hidemode 2, invisible
		// children shrink to zero size and their gaps are dropped, so a hidden section leaves no
		// hole in the grid.
		setLayout(new MigLayout("ins 10 n n n, fillx, hidemode 2"));
		
		// Language and units share the first row, since the wrap comes only after units.
		// Signatures and paste images share a later row the same way, and every other section
		// spans a full row.
		add(getLanguagePanel(), "left, growx");
		add(getUnitsPanel(), "left, grow, wrap");
		
		add(getDefaultPagePanel(), "left, growx, span, wrap");
		add(getDocumentsPanel(), "left, growx, span, wrap");
		
		add(getSignaturesPanel(), "left, growx");
		add(getPasteImagesPanel(), "left, growx, wrap");
		
		// The cloud storage row is placed only when the build is not a viewer build.
		if (!Platform.isViewerBuild()) {
			add(getCloudPanel(), "left, growx, span, wrap");
		}
		
		add(getOtherPanel(), "left, growx, span");
	} 
	
	/**
	 * Shows the language combo, then an indented note on its own row. The span lets the note
	 * stretch across both columns of the section. The combo is created empty here.
	 */
	private JPanel getLanguagePanel() {
		if (languagePanel == null) {
			languagePanel = createSectionPanel(Messages.getString("Language"));
			languagePanel.putClientProperty("Keywords", LabelBundle.lookup.getString("LanguagePanelKeywords"));
			
			languagePanel.add(new JLabel(Messages.getString("Language") + ":"));
			languagePanel.add(getLanguageCombo(), "wrap");
			languagePanel.add(new JLabel(LabelBundle.lookup.getString("SettingNextSession")), "gapleft 25, span");
		}
		return languagePanel;
	}
	
	public JComboBox getLanguageCombo() {
		if (languageCombo == null) {
			languageCombo = new JComboBox();
		}
		return languageCombo;
	}

	
	/**
	 * Lays out a single row: the size combo, orientation, width and height fields with their
	 * labels, and a unit label. The last five start hidden, and the section panel uses hidemode 3,
	 * so they take no room until made visible. Each combo is 20 pixels over its preferred width,
	 * and each field is 15 over.
	 */
	public JPanel getDefaultPagePanel() {
		if (defaultPagePanel == null) {
			defaultPagePanel = createSectionPanel(LabelBundle.lookup.getString("DefaultPage"));
			defaultPagePanel.putClientProperty("Keywords", LabelBundle.lookup.getString("DefaultPagePanelKeywords"));
			
			defaultPagePanel.add(new JLabel(Localizer.AnnotationStrings.getString("Size") + ":"));
			defaultPagePanel.add(getPageSizeCombo(), "w pref+20");
			defaultPagePanel.add(getOrientationLabel(), "gapx 25px");
			defaultPagePanel.add(getOrientationCombo(), "w pref+20");
			defaultPagePanel.add(getWidthLabel(), "gapx 15px");
			defaultPagePanel.add(getWidthField(), "w pref+15");
			defaultPagePanel.add(getHeightLabel(), "gapx 10px");
			defaultPagePanel.add(getHeightField(), "w pref+15");
			defaultPagePanel.add(getUnitLabel(), "gapx 5px");
			
		}
		
		return defaultPagePanel;
	}
	
	public JComboBox getPageSizeCombo() {
		if (pageSizeCombo == null){
			pageSizeCombo = new JComboBox();
		}
		return pageSizeCombo;
	}
	
	public JLabel getOrientationLabel() {
		if (orientationLabel == null) {
			orientationLabel = new JLabel(Localizer.AnnotationStrings.getString("Orientation") + ":");
		}
		return orientationLabel;
	}
	
	public JComboBox getOrientationCombo() {
		if (orientationCombo == null) {
			orientationCombo = new JComboBox();
		}
		return orientationCombo;
	}
	
	public JLabel getWidthLabel() {
		if (widthLabel == null) {
			widthLabel = new JLabel(LabelBundle.lookup.getString("Width") + ":");
			widthLabel.setVisible(false);
		}
		return widthLabel;
	}
	
	public JLabel getHeightLabel() {
		if (heightLabel == null) {
			heightLabel = new JLabel(LabelBundle.lookup.getString("Height") + ":");
			heightLabel.setVisible(false);
		}
		return heightLabel;
	}
	
	/**
	 * Uses the default locale's number format, so in a locale with a point decimal separator,
	 * typed text such as 8.5 commits as a Number. Five columns set the preferred width before the
	 * pref+15 in the layout is added.
	 */
	public JFormattedTextField getWidthField() {
		if (widthField == null) {
			widthField = new JFormattedTextField(NumberFormat.getNumberInstance());
			widthField.setHorizontalAlignment(SwingConstants.RIGHT);
			widthField.setColumns(5);
			widthField.setVisible(false);
		}
		return widthField;
	}
	
	/**
	 * Built the same way as the width field and hidden with it, so the pair appears together once
	 * both are made visible.
	 */
	public JFormattedTextField getHeightField() {
		if (heightField == null) {
			heightField = new JFormattedTextField(NumberFormat.getNumberInstance());
			heightField.setHorizontalAlignment(SwingConstants.RIGHT);
			heightField.setColumns(5);
			heightField.setVisible(false);
		}
		return heightField;
	}
	
	/**
	 * Created without text and hidden, like the other custom size controls.
	 */
	public JLabel getUnitLabel() {
		if (unitLabel == null) {
			unitLabel = new JLabel();
			unitLabel.setVisible(false);
		}
		return unitLabel;
	}

	/**
	 * A titled section with a label and the units combo; the combo is created empty.
	 */
	public JPanel getUnitsPanel() {
		if (unitsPanel == null) {
			unitsPanel = createSectionPanel(Messages.getString("Units"));
			unitsPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("UnitsPanelKeywords"));
			
			unitsPanel.add(new JLabel(Messages.getString("Units") + ":"));
			unitsPanel.add(getUnitsCombo(), "wrap");
		}
		return unitsPanel;
	}
	
	public JComboBox getUnitsCombo() {
		if (unitsCombo == null) {
			unitsCombo = new JComboBox();
		}
		return unitsCombo;
	}
	
 
	/**
	 * Unlike the createSectionPanel sections, this one uses fill with zero gaps and insets. The
	 * first row holds the tabs, links and session boxes, spaced by a theme-scaled gap of 15. The
	 * second row indents the tab tips box by 20, placing it under the tabs box.
	 */
	public JPanel getDocumentsPanel() {
		if (documentsPanel == null) {
			documentsPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));
			documentsPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("DocumentsPanelKeywords"));
			
			documentsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Documents")));
			documentsPanel.add(getEnableTabsBox());
			documentsPanel.add(getDocumentLinksBox(), "gap " + ThemeSettings.scale(15));
			documentsPanel.add(getRestoreSessionBox(), "gap " + ThemeSettings.scale(15) + ", wrap");
			documentsPanel.add(getTabTipsBox(), "gapleft 20");
		}
		return documentsPanel;
	}
	
	public JCheckBox getEnableTabsBox() {
		if (enableTabsBox == null) {
			enableTabsBox = new JCheckBox(LabelBundle.lookup.getString("EnableTabs")); 
		}
		return enableTabsBox;
	}
	
	public JCheckBox getTabTipsBox() {
		if (tabTipsBox == null) {
			tabTipsBox = new JCheckBox(LabelBundle.lookup.getString("TabTips"));
		}
		return tabTipsBox;
	}

	public JCheckBox getDocumentLinksBox() {
		if (documentLinksBox == null) {
			documentLinksBox = new JCheckBox(LabelBundle.lookup.getString("DocumentLinks"));
		}
		return documentLinksBox;
	}
	
	public JCheckBox getRestoreSessionBox() {
		if (restoreSessionBox == null) {
			restoreSessionBox = new JCheckBox(LabelBundle.lookup.getString("RestoreSession"));
		}
		return restoreSessionBox;
	}
	
	/**
	 * Same section frame as language and units, holding a single check box.
	 */
	public JPanel getPasteImagesPanel() {
		if (pasteImagesPanel == null) {
			pasteImagesPanel = this.createSectionPanel(LabelBundle.lookup.getString("PasteImages"));
			pasteImagesPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("PasteImagesPanelKeywords"));
			
			pasteImagesPanel.add(getAdjustToZoomBox());
		}
		return pasteImagesPanel;
	}

	public JCheckBox getAdjustToZoomBox() {
		if (adjustToZoomBox == null) {
			adjustToZoomBox = new JCheckBox(LabelBundle.lookup.getString("AdjustToZoom"));
		}
		return adjustToZoomBox;
	}

	/**
	 * The panel is cached in otherBorderPanel. With flowy, controls stack downward and each wrap
	 * starts a new column rather than a new row. Column one holds the nine boxes from system
	 * dialog to links from URLs. Column two holds the four help labels, and column three holds the
	 * remaining boxes. Cells in the same row line up across columns, so each help label sits
	 * beside one of the first four boxes.
	 */
	public JPanel getOtherPanel() {
		if (otherBorderPanel == null) {
			otherBorderPanel = new JPanel(new MigLayout("hidemode 3, flowy"));

			otherBorderPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("OtherPanelKeywords" ));
			otherBorderPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("OtherBorderLabel")));

			otherBorderPanel.add(getUseSystemDialogBox());
			otherBorderPanel.add(getUseTempOnSaveBox());
			otherBorderPanel.add(getLockOpenFilesBox());
			otherBorderPanel.add(getAllowExesBox());
			otherBorderPanel.add(getTitleBarBox());
			otherBorderPanel.add(getWarnDeleteBox());
			otherBorderPanel.add(getSecurityWarningBox());
			otherBorderPanel.add(getWarnSanitizeBox());
			otherBorderPanel.add(getLinksFromUrlsBox(), "wrap");
			
			otherBorderPanel.add(getSystemDialogHelp());
			otherBorderPanel.add(getTempOnSaveHelp());
			// Takes the third row of the help column, beside the lock open files box, so that
			// allowExesHelp lands in the fourth row beside allowExesBox.
			otherBorderPanel.add(getEmptyHelp());
			otherBorderPanel.add(getAllowExesHelp(), "wrap");
			
			otherBorderPanel.add(getFlattenWarningBox());
			otherBorderPanel.add(getDeleteCommentsBox());
			otherBorderPanel.add(getSignWarningBox());
			otherBorderPanel.add(getRedactionsWarningBox());
			otherBorderPanel.add(getPromptBatchBox());
			otherBorderPanel.add(getNewDocSizeBox());
			otherBorderPanel.add(getPastePagesBox());
			
			// The CAD and form detection warning boxes are placed only in desktop editions that
			// are not viewer builds. Their getters still create them on request, but they are not
			// added to this panel elsewhere. hidemode 3 means any box hidden later drops out of
			// its column entirely.
			if (Platform.isDesktopEdition() && !Platform.isViewerBuild()) {
				otherBorderPanel.add(getCadWarningBox());
				otherBorderPanel.add(getDetectFormsBox());
			}
		}
		return otherBorderPanel;
	}
	
	public JCheckBox getWarnSanitizeBox() {
		if (warnSanitizeBox == null) {
			warnSanitizeBox = new JCheckBox(LabelBundle.lookup.getString("WarnBeforeSanitize"));
		}
		return warnSanitizeBox;
	}

	public JCheckBox getPromptBatchBox() {
		if (promptBatchBox == null) {
			promptBatchBox = new JCheckBox(LabelBundle.lookup.getString("PromptBatchAddFolder"));
		}
		return promptBatchBox;
	}

	public JCheckBox getUseSystemDialogBox() {
		if (useSystemDialogBox == null) {
			useSystemDialogBox = new JCheckBox(LabelBundle.lookup.getString("UseSystemFileDialog"));
		}
		return useSystemDialogBox;
	}

	public PopupLabel getSystemDialogHelp() {
		if (useSystemDialogHelp == null) {
			useSystemDialogHelp = new PopupLabel(LabelBundle.lookup.getString("HelpUseSystemFileDialog"));
		}
		return useSystemDialogHelp;
	}

	public JCheckBox getUseTempOnSaveBox() {
		if (useTempOnSaveBox == null) {
			useTempOnSaveBox = new JCheckBox(LabelBundle.lookup.getString("UseTempOnSave"));
		}
		return useTempOnSaveBox;
	}

	public PopupLabel getTempOnSaveHelp() {
		if (useTempOnSaveHelp == null) {
			useTempOnSaveHelp = new PopupLabel(LabelBundle.lookup.getString("HelpUseTempOnSave"));
		}
		return useTempOnSaveHelp;
	}
	
	public JCheckBox getLockOpenFilesBox() {
		if (lockOpenFilesBox == null) {
			lockOpenFilesBox = new JCheckBox(LabelBundle.lookup.getString("LockOpenFiles"));
		}
		return lockOpenFilesBox;
	}

	public PopupLabel getEmptyHelp() {
		if (emptyHelp == null) {
			emptyHelp = new PopupLabel("");
		}
		return emptyHelp;
	}
	
	public JCheckBox getAllowExesBox() {
		if (allowExesBox == null) {
			allowExesBox = new JCheckBox(LabelBundle.lookup.getString("AllowEXEs"));
		}
		return allowExesBox;
	}

	public PopupLabel getAllowExesHelp() {
		if (allowExesHelp == null) {
			allowExesHelp = new PopupLabel(LabelBundle.lookup.getString("HelpAllowEXEs"));
		}
		return allowExesHelp;
	}
	
	public JCheckBox getSignWarningBox() {
		if (signWarningBox == null) {
			signWarningBox = new JCheckBox(LabelBundle.lookup.getString("ShowSignWarning"));
		}
		return signWarningBox;
	}
	
	public JCheckBox getRedactionsWarningBox() {
		if (redactionsWarningBox == null) {
			redactionsWarningBox = new JCheckBox(LabelBundle.lookup.getString("ShowUnappliedRedactionsMessage"));
		}
		return redactionsWarningBox;
	}
	
	public JCheckBox getWarnDeleteBox() {
		if (warnDeleteBox == null) {
			warnDeleteBox = new JCheckBox(LabelBundle.lookup.getString("WarnBeforeDelete"));
		}
		return warnDeleteBox;
	}
	
	public JCheckBox getCadWarningBox() {
		if (cadWarningBox == null) {
			cadWarningBox = new JCheckBox(LabelBundle.lookup.getString("ShowCADToPDFWarning"));
		}
		return cadWarningBox;
	}
	
	public JCheckBox getDetectFormsBox() {
		if (detectFormsBox == null) {
			detectFormsBox = new JCheckBox(LabelBundle.lookup.getString("ShowDetectFormsWarning"));
		}
		return detectFormsBox;
	}
	
	public JCheckBox getDeleteCommentsBox() {
		if (deleteCommentsBox == null) {
			deleteCommentsBox = new JCheckBox(LabelBundle.lookup.getString("ShowDeleteCommentsWarning"));
		}
		return deleteCommentsBox;
	}
	
	public JCheckBox getFlattenWarningBox() {
		if (flattenWarningBox == null) {
			flattenWarningBox = new JCheckBox(LabelBundle.lookup.getString("ShowFlattenCommentsWarning"));
		}
		return flattenWarningBox;
	}
	
	public JCheckBox getWelcomeScreenBox() {
		if (welcomeScreenBox == null) {
			welcomeScreenBox = new JCheckBox(LabelBundle.lookup.getString("ShowWelcomeScreen"));
		}
		return welcomeScreenBox;
	}
	
	public JCheckBox getSecurityWarningBox() {
		if (securityWarningBox == null) {
			securityWarningBox = new JCheckBox(LabelBundle.lookup.getString("ShowSecuritySaveWarning"));
		}
		return securityWarningBox;
	}
	
	public JCheckBox getTitleBarBox() {
		if (titleBarBox == null) {
			titleBarBox = new JCheckBox(LabelBundle.lookup.getString("ModOnTitleBar"));
		}
		return titleBarBox;
	}
	
	public JCheckBox getNewDocSizeBox() {
		if (newDocSizeBox == null) {
			newDocSizeBox = new JCheckBox(LabelBundle.lookup.getString("ShowNewDocSizeDialog"));
		}
		return newDocSizeBox;
	}
	
	public JCheckBox getLinksFromUrlsBox() {
		if (linksFromUrlsBox == null) {
			linksFromUrlsBox = new JCheckBox(LabelBundle.lookup.getString("CreateLinksFromURLs"));
		}
		return linksFromUrlsBox;
	}
	
	public JCheckBox getPastePagesBox() {
		if (pastePagesBox == null) {
			pastePagesBox = new JCheckBox(LabelBundle.lookup.getString("PastePagesAfter"));
		}
		return pastePagesBox;
	}
	
	/**
	 * Built like the documents section: fill with zero gaps and insets, holding one box.
	 */
	public JPanel getSignaturesPanel() {
		if (signaturesPanel == null) {
			signaturesPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));
			signaturesPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("SignaturesPanelKeywords"));
			
			signaturesPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Signatures")));
			
			signaturesPanel.add(getSignatureValidityBox());
		}
		
		return signaturesPanel;
	}
	
	public JCheckBox getSignatureValidityBox() {
		if (signatureValidityBox == null) {
			signatureValidityBox = new JCheckBox(LabelBundle.lookup.getString("ShowSignatureValidity"));
		}
		return signatureValidityBox;
	}
	
	/**
	 * The panel is cached in otherPanel. Each service gets two cells: a check box with no text,
	 * then a label that carries the service name and a 16 pixel icon scaled for DPI.
	 * createServiceLabel wires the label to act as the box's caption. gapright 30 separates one
	 * pair from the next. With no wrap, all four pairs sit on one row.
	 */
	public JPanel getCloudPanel() {
		if (otherPanel == null) {
			otherPanel = new JPanel(new MigLayout("gap 0, ins 0"));
			otherPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("CloudStoragePanelKeywords"));

			otherPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("CloudStorage")));
			
			otherPanel.add(getXodoDriveBox());
			otherPanel.add(createServiceLabel("Xodo Drive", new BoxIcon(CursorIcons.scaleByDpi(16)), getXodoDriveBox()), "gapright 30");
			
			otherPanel.add(getGoogleDriveBox());
			otherPanel.add(createServiceLabel("Google Drive", new GemIcon(CursorIcons.scaleByDpi(16)), getGoogleDriveBox()), "gapright 30");
			
			otherPanel.add(getDropboxBox());
			otherPanel.add(createServiceLabel("Dropbox", new DropboxIcon(CursorIcons.scaleByDpi(16)), getDropboxBox()), "gapright 30");
	
			otherPanel.add(getOneDriveBox());
			otherPanel.add(createServiceLabel("OneDrive", new CloudIcon2(CursorIcons.scaleByDpi(16)), getOneDriveBox()), "gapright 30");
		}
		return otherPanel;
	}
	

	
	/**
	 * Lets a label stand in for the check box's own text. Enter and exit events are forwarded to
	 * the box as synthetic events, so its hover feedback follows the pointer over the label. A
	 * press moves focus to the box, and a release toggles it. Each box passes through here once,
	 * when getCloudPanel first builds its section.
	 */
	private JLabel createServiceLabel(String text, Icon icon, final JCheckBox box) {
		JLabel label = new JLabel(text, icon, JLabel.LEFT);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent event) {
				// now dispatch a mouseEntered event to the JCheckBox
				MouseEvent event1 = new MouseEvent(box, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 10, 10, 0, false);
				box.dispatchEvent(event1);
			}
		
			@Override
			public void mouseExited(MouseEvent event) {
				// now dispatch a mouseExited event to the JCheckBox
				MouseEvent event1 = new MouseEvent(box, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 10, 10, 0, false);
				box.dispatchEvent(event1);
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// Skips the focus request when the box already owns focus.
				if (FocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != box) {
					box.requestFocusInWindow();
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent event) {
				// clicking the label toggles its check box
				box.setSelected(!box.isSelected());
				// setSelected fires no ActionEvent, so the action listener added below never sees
				// toggles made through the label. Setting the flag here is what records them.
				changed = true;
			}
		});
		// Five pixels of left padding separate the label from its box.
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		// Covers clicks on the box itself, which fire an ActionEvent.
		box.addActionListener(event -> changed = true);

		return label;
	}
	
	
	/**
	 * The cloud storage boxes get no text, because the label built by createServiceLabel supplies
	 * it.
	 */
	public JCheckBox getXodoDriveBox() {
		if (xodoDriveBox == null) {
			xodoDriveBox = new JCheckBox();
		}
		return xodoDriveBox;
	}
	
	public JCheckBox getGoogleDriveBox() {
		if (googleDriveBox == null) {
			googleDriveBox = new JCheckBox();
		}
		return googleDriveBox;
	}

	public JCheckBox getDropboxBox() {
		if (dropboxBox == null) {
			dropboxBox = new JCheckBox();
		}
		return dropboxBox;
	}
	
	public JCheckBox getOneDriveBox() {
		if (oneDriveBox == null) {
			oneDriveBox = new JCheckBox();
		}
		return oneDriveBox;
	}
	
	/**
	 * This frame is shared by the language, default page, units and paste images sections. It has
	 * a titled border, zero top and bottom insets with default sides, and a default horizontal but
	 * zero vertical gap. Hidden children leave no space because of hidemode 3.
	 */
	private JPanel createSectionPanel(String title) {
		JPanel p = new JPanel(new MigLayout("ins 0 n 0 n, gap n 0, hidemode 3"));
		p.setBorder(BorderFactory.createTitledBorder(title));
		
		return p;
	}
	
	/**
	 * Reflects only cloud storage edits; changes to any other control in this panel leave it
	 * false.
	 */
	public boolean isChanged() {
		return changed;
	}
}
