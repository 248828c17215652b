/*
 * Builds the Swing layout of a print settings dialog: printer and copies, a tabbed settings area
 * (page range with standard, multiple and booklet sub-tabs, then paper and orientation, then
 * colour and quality), a comments-and-forms selector, a page preview with navigation, and Print
 * and Cancel buttons. Each constructor calls initDialog, which installs the panel tree that
 * buildMainPanel assembles. Every part comes from a getter or builder that creates its component
 * on first call and caches it in a field, so later calls return the same instance. The dialog adds
 * no action listeners and keeps no print state; public getters expose the controls for other code
 * to fill, read and drive. Defaults are set while building: all pages, portrait, colour, normal
 * quality, four pages per sheet and one copy.
 */
package com.solvalio.pdf.print;

import com.solvalio.pdf.ui.ButtonBar;

import com.solvalio.pdf.ui.BaseDialog;

import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.PageLayout;
import com.solvalio.pdf.misc.PageSubset;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PrintDialog extends BaseDialog {
	/**
	 * Root panel, cached by buildMainPanel; its null check is the only guard against building the
	 * whole tree twice.
	 */
	private JPanel contentPanel;
	private JComboBox printerCombo;
	private JButton printButton;
	private JButton cancelButton;
	private JCheckBox autoRotateBox;
	private JCheckBox shrinkBox;
	private JCheckBox expandMarginsBox;
	private JCheckBox centerInPageBox;
	private JCheckBox reversePagesBox;
	private JSpinner copiesSpinner;
	private JCheckBox collateBox;
	private JPanel pageRangePanel;
	private JPanel qualityPanel;
	private JRadioButton portraitButton;
	private JRadioButton landscapeButton;
	private JRadioButton reverseLandscapeButton;
	private ButtonGroup orientationGroup;
	private JRadioButton monochromeButton;
	private JRadioButton colorButton;
	private ButtonGroup colorGroup;
	private JRadioButton draftButton;
	private JRadioButton normalButton;
	private JRadioButton highButton;
	private ButtonGroup qualityGroup;
	private JComboBox paperSizeCombo;
	private JComboBox paperTrayCombo;
	private JPanel paperPanel;
	private JPanel previewPanel;
	private JButton previousPageButton;
	private JButton firstPageButton;
	private JButton lastPageButton;
	private JButton nextPageButton;
	private JFormattedTextField pageNumberField;
	private JLabel pageCountLabel;
	private JLabel previewLabel;
	private JPanel printerPanel;
	private JLabel paperLabel;
	private JLabel documentLabel;
	private JRadioButton pageAllButton;
	private JRadioButton pageCurrentButton;
	private JRadioButton pagesButton;
	private JRadioButton currentViewButton;
	private JComboBox subsetCombo;
	private JFormattedTextField pageRangeField;
	/**
	 * Help widget shown beside the page range field; only the private getter creates it.
	 */
	private HelpLabelPanel pageRangeHelp;
	private JCheckBox printToFileBox;
	private JPanel navPanel;
	private JButton navNextButton;
	private JButton navPrevButton;
	private JLabel navPageLabel;
	private JComboBox pagesPerSheetCombo;
	private JComboBox pageOrderCombo;
	/**
	 * Selector shown on the booklet tab; it is created in its own getter and has no other setup in
	 * this class.
	 */
	private SubsetSelectorPanel subsetSelector;
	private JPanel printPanel;
	private JComboBox printTypeCombo;
	/**
	 * Inner tabbed pane on the General tab that holds the standard, multiple and booklet layouts.
	 * It is separate from the outer settings tabs, which buildMainPanel keeps only in a local
	 * variable.
	 */
	private JTabbedPane tabs;
	/**
	 * The standard sub-tab, built as a SidesPanel so its sides combo belongs to the panel itself.
	 */
	private SidesPanel simplexPanel;
	/**
	 * The multiple and booklet sub-tabs are separate SheetOptionsPanel instances, so each has its
	 * own margins spinner, sides combo and check boxes.
	 */
	private SheetOptionsPanel multiplePanel;
	private SheetOptionsPanel bookletPanel;
	private JComboBox bindingCombo;

	public PrintDialog(Frame parent) {
		// The BaseDialog super constructor runs first, so the owner is set before initDialog
		// replaces the content pane.
		super(parent);
		initDialog();
	}

	public PrintDialog(Dialog parent) {
		super(parent);
		initDialog();
	}

	/**
	 * Creates the dialog without an owner, using BaseDialog's no-argument constructor.
	 */
	public PrintDialog() {
		initDialog();
	}

	private void initDialog() {
		// Replaces the default content pane with the cached tree; calling this again installs the
		// same contentPanel instance.
		setContentPane(buildMainPanel());
	}

	private JPanel buildMainPanel() {
		if (contentPanel == null) {
			// With "flowy", cells advance downward and "wrap" starts a new column. The printer
			// panel and the settings tabs therefore share the left column, while the print
			// section, the preview and the button bar stack on the right.
			contentPanel = new JPanel(new MigLayout("flowy, fill"));

			contentPanel.add(buildPrinterPanel(), "aligny top, split 2, growx");

			// The outer tabs are not stored in a field; only contentPanel's null check keeps them
			// from being rebuilt. Tab order is General, Paper, Advanced, so their indices are 0, 1
			// and 2.
			JTabbedPane paneSettings = new JTabbedPane();
			paneSettings.add(buildPageRangePanel(), Strings.get("General"));
			paneSettings.add(buildPaperPanel(), Strings.get("Paper"));
			paneSettings.add(buildColorQualityPanel(), Strings.get("Advanced"));
			contentPanel.add(paneSettings, "wrap, grow");

			contentPanel.add(buildPrintSection(), "split 2, grow");
			contentPanel.add(buildPreviewPanel(), "aligny top, grow");
			// Built fresh on each pass, but reached only once because it sits inside the
			// contentPanel null check.
			contentPanel.add(buildButtonBar(), "align right, aligny bottom");
		}
		return contentPanel;
	}

	private JPanel buildPrinterPanel() {
		if (printerPanel == null) {
			// The first row pairs a right-aligned label with a printer combo that spans three
			// columns. The second row puts the copies spinner and the collate box in one split
			// cell, followed by the print-to-file box.
			printerPanel = new JPanel(new MigLayout("fillx"));
			printerPanel.add(new JLabel(Strings.get("Printer") + ":"), "align right");
			printerPanel.add(getPrinterCombo(), "span 3, grow, wrap");
			printerPanel.add(new JLabel(Strings.get("Copies") + ":"), "align right");
			printerPanel.add(getCopiesSpinner(), "split 2");
			printerPanel.add(getCollateBox());
			printerPanel.add(getPrintToFileBox());
		}
		return printerPanel;
	}

	private JPanel buildPrintSection() {
		if (printPanel == null) {
			printPanel = new JPanel(new MigLayout());
			// The titled border groups the single print-type combo under the comments-and-forms
			// heading.
			printPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("CommentsAndForms")));
			printPanel.add(new JLabel(Strings.get("Print") + ":"));
			printPanel.add(getPrintTypeCombo());
		}
		return printPanel;
	}

	private JPanel buildPreviewPanel() {
		if (previewPanel == null) {
			// hidemode 3 lets invisible components in this panel take no space, and filly lets the
			// panel fill its cell vertically.
			previewPanel = new JPanel(new MigLayout("filly, insets 0, hidemode 3"));
			previewPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("Preview")));

			// label to hold the preview image
			JPanel imgPanel = new JPanel(new MigLayout("align 50%, insets 0"));
			// The thick black border and light grey background mark the preview area even while
			// the preview label is hidden.
			imgPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
			imgPanel.setBackground(Color.lightGray);
			imgPanel.add(getPreviewLabel());
			// Fixed 340 by 340 cell, so a large or missing preview image does not change the
			// dialog's size.
			previewPanel.add(imgPanel, "w 340, h 340, wrap");

			// prev/next buttons
			previewPanel.add(buildNavPanel(), "sg 1, alignx center, wrap");

			// page number edit
			JPanel pagePanel = new JPanel(new MigLayout("insets 0"));
			pagePanel.add(getFirstPageButton());
			pagePanel.add(getPreviousPageButton());
			pagePanel.add(getPageNumberField());
			pagePanel.add(getPageCountLabel());
			pagePanel.add(getNextPageButton());
			pagePanel.add(getLastPageButton());
			previewPanel.add(pagePanel, "sg 1, alignx center, wrap");

			// Two label rows; the value labels start empty and are filled elsewhere through
			// getDocumentLabel and getPaperLabel.
			JPanel settingsPanel = new JPanel(new MigLayout("insets 0"));
			settingsPanel.add(new JLabel(Strings.get("Document") + ":"));
			settingsPanel.add(getDocumentLabel(), "wrap");
			settingsPanel.add(new JLabel(Strings.get("Paper") + ":"));
			settingsPanel.add(getPaperLabel());
			// "push" makes this cell take the spare vertical space, so the preview rows stay at
			// the top.
			previewPanel.add(settingsPanel, "push");
		}

		return previewPanel;
	}

	/**
	 * This method initializes previewLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getPreviewLabel() {
		// The label is created hidden and non-opaque, so only the grey imgPanel shows until a
		// caller sets an image and makes it visible.
		if (previewLabel == null) {
			previewLabel = new JLabel();
			previewLabel.setOpaque(false);
			previewLabel.setBorder(BorderFactory.createLineBorder(Color.black));
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setVerticalAlignment(SwingConstants.CENTER);
			previewLabel.setVisible(false);
		}
		return previewLabel;
	}

	/**
	 * This method initializes nextPageButton
	 * 
	 * @return JButton
	 */
	public JButton getNextPageButton() {
		// The maximum size caps the button at 24 by 30 pixels to match the 24x24 icon. The other
		// three page buttons follow the same pattern.
		if (nextPageButton == null) {
			nextPageButton = new JButton(IconLoader.getIcon("next.png", "24x24"));
			nextPageButton.setMaximumSize(new Dimension(24, 30));
			nextPageButton.setToolTipText(Strings.get("NextPage"));
		}
		return nextPageButton;
	}

	/**
	 * This method initializes previousPageButton
	 * 
	 * @return JButton
	 */
	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton(IconLoader.getIcon("previous.png", "24x24"));
			previousPageButton.setMaximumSize(new Dimension(24, 30));
			previousPageButton.setToolTipText(Strings.get("PreviousPage"));
		}
		return previousPageButton;
	}

	/**
	 * This method initializes firstPageButton
	 * 
	 * @return JButton
	 */
	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton(IconLoader.getIcon("first.png", "24x24"));
			firstPageButton.setMaximumSize(new Dimension(24, 30));
			firstPageButton.setToolTipText(Strings.get("FirstPage"));
		}
		return firstPageButton;
	}

	/**
	 * This method initializes lastPageButton
	 * 
	 * @return JButton
	 */
	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton(IconLoader.getIcon("last.png", "24x24"));
			lastPageButton.setMaximumSize(new Dimension(24, 30));
			lastPageButton.setToolTipText(Strings.get("LastPage"));
		}
		return lastPageButton;
	}

	/**
	 * This method initializes pageNumberField
	 * 
	 * @return JFormattedTextField
	 */
	public JFormattedTextField getPageNumberField() {
		// No formatter is installed here; three columns size the field for page numbers up to
		// three digits.
		if (pageNumberField == null) {
			pageNumberField = new JFormattedTextField();
			pageNumberField.setColumns(3);
		}
		return pageNumberField;
	}

	/**
	 * This method initializes pageCountLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getPageCountLabel() {
		if (pageCountLabel == null) {
			// Starts empty; the total page count is set by other code.
			pageCountLabel = new JLabel();
		}
		return pageCountLabel;
	}

	private JPanel buildPageRangePanel() {
		if (pageRangePanel == null) {
			// Stacks the page range box above the inner sub-tabs, each grown to fill the width.
			pageRangePanel = new JPanel(new MigLayout("fill, insets 0"));
			JPanel rangePanel = new JPanel(new MigLayout("fillx, insets 0"));
			rangePanel.setBorder(BorderFactory.createTitledBorder(Strings.get("PageRange")));
			rangePanel.add(getPageAllButton(), "wrap");
			rangePanel.add(getPageCurrentButton(), "wrap");
			rangePanel.add(getCurrentViewButton(), "wrap");
			// The "Pages:" radio button, its range field and its help widget share one row before
			// the wrap.
			rangePanel.add(getPagesButton());
			rangePanel.add(getPageRangeField(), "grow");
			rangePanel.add(getPageRangeHelp(), "wrap");
			rangePanel.add(new JLabel(Strings.get("Subset") + ":"));
			rangePanel.add(getSubsetCombo(), "grow x, wrap");
			rangePanel.add(getReversePagesBox(), "wrap");

			// The group exists only in this method, but the buttons keep their link to it, so
			// selecting one clears the others. It is built once, inside the null check.
			ButtonGroup rangeButtons = new ButtonGroup();
			rangeButtons.add(getPageAllButton());
			rangeButtons.add(getPageCurrentButton());
			rangeButtons.add(getCurrentViewButton());
			rangeButtons.add(getPagesButton());
			// All pages is the default range, selected after grouping so the group records it as
			// its selection.
			getPageAllButton().setSelected(true);

			// This is the only place the inner tabbed pane is filled; a caller that reaches
			// getTabbedPane before this builder runs gets an empty pane. Sub-tab indices are 0
			// standard, 1 multiple and 2 booklet.
			getTabbedPane().add(getSimplexPanel(), Strings.get("Standard"));
			getTabbedPane().add(getMultiplePanel(), Strings.get("Multiple"));
			getTabbedPane().add(getBookletPanel(), Strings.get("Booklet"));

			pageRangePanel.add(rangePanel, "grow, wrap");
			pageRangePanel.add(getTabbedPane(), "grow");
		}
		return pageRangePanel;
	}

	public SidesPanel getSimplexPanel() {
		if (simplexPanel == null) {
			// Insets are top, left, bottom, right, giving 10 pixels above and below and none at
			// the sides.
			simplexPanel = new SidesPanel(new MigLayout("insets 10 0 10 0, fillx"));

			simplexPanel.add(new JLabel("Sides:"), "split 2");
			// "w 150!" fixes the combo width at 150 pixels. The combo is created empty here.
			simplexPanel.add(simplexPanel.getSidesCombo(), "w 150!, wrap");

			// Groups the centre, shrink and expand-margins check boxes under a titled border;
			// these boxes are dialog fields, not part of the SidesPanel.
			JPanel advPanel = new JPanel(new MigLayout());
			advPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("PrintOptions")));
			advPanel.add(getCenterInPageBox(), "wrap");
			advPanel.add(getShrinkBox(), "wrap");
			advPanel.add(getExpandMarginsBox());

			simplexPanel.add(advPanel, "grow");
		}
		return simplexPanel;
	}

	public SheetOptionsPanel getMultiplePanel() {
		if (multiplePanel == null) {
			// The pages-per-sheet and page-order combos are dialog fields, while the margins,
			// sides, auto-rotate and border controls come from this panel instance.
			multiplePanel = new SheetOptionsPanel(new MigLayout());
			multiplePanel.add(new JLabel(Strings.get("PagesPerSheet") + ":"));
			multiplePanel.add(getPagesPerSheetCombo(), "wrap");

			multiplePanel.add(new JLabel(Strings.get("PageOrder") + ":"));
			multiplePanel.add(getPageOrderCombo(), "wrap");

			multiplePanel.add(new JLabel(Strings.get("PageMargins") + ":"));
			multiplePanel.add(multiplePanel.getMarginsSpinner(), "wrap");

			multiplePanel.add(new JLabel(Strings.get("Sides") + ":"));
			// "span 2" together with the fixed width keeps the sides combo the same 150 pixels as
			// on the standard tab.
			multiplePanel.add(multiplePanel.getSidesCombo(), "span 2, w 150!, wrap");

			multiplePanel.add(multiplePanel.getAutoRotateSheetBox(), "span 2, wrap");

			multiplePanel.add(multiplePanel.getPrintBorderBox(), "wrap");
		}
		return multiplePanel;
	}

	public SheetOptionsPanel getBookletPanel() {
		if (bookletPanel == null) {
			// The booklet panel adds its own margins, auto-rotate and border controls, plus the
			// dialog's subset selector and binding combo. It places no sides combo.
			bookletPanel = new SheetOptionsPanel(new MigLayout());

			bookletPanel.add(new JLabel(Strings.get("BookletSubset") + ":"));
			bookletPanel.add(getSubsetSelector(), "wrap");

			bookletPanel.add(new JLabel(Strings.get("PageMargins") + ":"));
			bookletPanel.add(bookletPanel.getMarginsSpinner(), "wrap");

			bookletPanel.add(new JLabel(Strings.get("Binding") + ":"));
			bookletPanel.add(getBindingCombo(), "wrap");

			bookletPanel.add(bookletPanel.getAutoRotateSheetBox(), "span 2, wrap");

			bookletPanel.add(bookletPanel.getPrintBorderBox(), "wrap");
		}

		return bookletPanel;
	}

	public JTabbedPane getTabbedPane() {
		// Created empty; buildPageRangePanel adds the three sub-tabs.
		if (tabs == null) {
			tabs = new JTabbedPane();
		}
		return tabs;
	}

	private JPanel buildPaperPanel() {
		if (paperPanel == null) {
			// Labels sit in a right-aligned first column, and the row gap of 10 spaces the size
			// and tray rows apart.
			paperPanel = new JPanel(new MigLayout("fillx", "", ""));

			JPanel paperSettings = new JPanel(new MigLayout("", "[right][]", "[]10[]"));
			paperSettings.add(new JLabel(Strings.get("Paper") + " " + Strings.get("Size") + ":"));
			// "w 180!" fixes both paper combos at 180 pixels so they line up; both start empty.
			paperSettings.add(getPaperSizeCombo(), "w 180!, wrap");
			paperSettings.add(new JLabel(Strings.get("Paper") + " " + Strings.get("Tray") + ":"));
			paperSettings.add(getPaperTrayCombo(), "w 180!, wrap");

			JPanel orientationPanel = new JPanel(new MigLayout());
			orientationPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("Orientation")));
			// The auto-rotate box shares the orientation border but is not in the orientation
			// group, so it can be set along with any orientation.
			orientationPanel.add(getAutoRotateBox(), "wrap");
			orientationPanel.add(getPortraitButton(), "wrap");
			orientationPanel.add(getLandscapeButton(), "wrap");
			orientationPanel.add(getReverseLandscapeButton(), "wrap");
			getOrientationGroup().add(getPortraitButton());
			getOrientationGroup().add(getLandscapeButton());
			getOrientationGroup().add(getReverseLandscapeButton());
			// Portrait starts selected. Selecting through the group's model keeps the group's
			// record of the selection consistent.
			getOrientationGroup().setSelected(getPortraitButton().getModel(), true);

			paperPanel.add(paperSettings, "wrap");
			paperPanel.add(orientationPanel, "grow, wrap");
		}
		return paperPanel;
	}

	private JPanel buildColorQualityPanel() {
		if (qualityPanel == null) {
			// Outer panel, stored in the field qualityPanel.
			qualityPanel = new JPanel(new MigLayout("fillx", "", ""));

			JPanel chromaticityPanel = new JPanel(new MigLayout());
			chromaticityPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("Chromaticity")));
			chromaticityPanel.add(getMonochromeButton());
			chromaticityPanel.add(getColorButton());
			getColorGroup().add(getMonochromeButton());
			getColorGroup().add(getColorButton());
			// Colour is the default chromaticity.
			getColorGroup().setSelected(getColorButton().getModel(), true);

			// This local variable shadows the field of the same name. From here on, plain
			// qualityPanel means the inner "Quality" box and this.qualityPanel means the outer
			// field.
			JPanel qualityPanel = new JPanel(new MigLayout());
			qualityPanel.setBorder(BorderFactory.createTitledBorder(Strings.get("Quality")));
			qualityPanel.add(getDraftButton());
			qualityPanel.add(getNormalButton());
			qualityPanel.add(getHighButton());
			getQualityGroup().add(getDraftButton());
			getQualityGroup().add(getNormalButton());
			getQualityGroup().add(getHighButton());
			// Normal is the default quality.
			getQualityGroup().setSelected(getNormalButton().getModel(), true);

			// Adds both boxes to the outer field panel, not to the local inner one.
			this.qualityPanel.add(chromaticityPanel, "grow, wrap");
			this.qualityPanel.add(qualityPanel, "grow, wrap");
		}
		// The local variable is out of scope here, so this returns the field, the outer panel.
		return qualityPanel;
	}

	/**
	 * This method initializes printerCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPrinterCombo() {
		if (printerCombo == null) {
			// Created with no items; the dialog itself lists no printers.
			printerCombo = new JComboBox();
		}
		return printerCombo;
	}

	private ButtonBar buildButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();

		// The tags tell the bar which button plays the OK role and which plays the cancel role
		// when it arranges them.
		buttonBar.add(getPrintButton(), "tag ok");
		buttonBar.add(getCancelButton(), "tag cancel");
		return buttonBar;
	}

	/**
	 * This method initializes printButton
	 * 
	 * @return JButton
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton(Strings.get("Print"));
		}
		return printButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Strings.get("Cancel"));
		}
		return cancelButton;
	}

	/**
	 * This method initializes autoRotateBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getAutoRotateBox() {
		if (autoRotateBox == null) {
			autoRotateBox = new JCheckBox(Strings.get("AutoRotate"));
		}
		return autoRotateBox;
	}

	/**
	 * This method initializes shrinkBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getShrinkBox() {
		if (shrinkBox == null) {
			shrinkBox = new JCheckBox(Strings.get("Shrink"));
		}
		return shrinkBox;
	}

	/**
	 * This method initializes expandMarginsBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getExpandMarginsBox() {
		if (expandMarginsBox == null) {
			expandMarginsBox = new JCheckBox(Strings.get("ExpandMargins"));
		}
		return expandMarginsBox;
	}

	/**
	 * This method initializes centerInPageBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getCenterInPageBox() {
		if (centerInPageBox == null) {
			centerInPageBox = new JCheckBox(Strings.get("CenterInPage"));
		}
		return centerInPageBox;
	}

	/**
	 * This method initializes reversePagesBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getReversePagesBox() {
		if (reversePagesBox == null) {
			reversePagesBox = new JCheckBox(Strings.get("ReversePages"));
		}
		return reversePagesBox;
	}

	/**
	 * This method initializes copiesSpinner
	 * 
	 * @return JSpinner
	 */
	public JSpinner getCopiesSpinner() {
		if (copiesSpinner == null) {
			// The no-argument JSpinner uses a SpinnerNumberModel with no minimum or maximum; the
			// value is set to 1 so a job starts with one copy.
			copiesSpinner = new JSpinner();
			copiesSpinner.setValue(new Integer(1));
			// The default spinner's editor is a NumberEditor, a DefaultEditor subclass, so the
			// cast holds; four columns leave room for values up to four digits.
			JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) copiesSpinner.getEditor();
			editor.getTextField().setColumns(4);
		}
		return copiesSpinner;
	}

	/**
	 * This method initializes collateBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getCollateBox() {
		if (collateBox == null) {
			collateBox = new JCheckBox(Strings.get("Collate"));
			// Starts disabled; nothing in this class enables it.
			collateBox.setEnabled(false);
		}
		return collateBox;
	}

	public ButtonGroup getOrientationGroup() {
		// Exposed so callers can read which orientation is selected; buildPaperPanel fills it with
		// the three orientation buttons.
		if (orientationGroup == null) {
			orientationGroup = new ButtonGroup();
		}
		return orientationGroup;
	}

	/**
	 * This method initializes portraitButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPortraitButton() {
		if (portraitButton == null) {
			portraitButton = new JRadioButton(Strings.get("Portrait"));
			// The component name stays the same in every language, unlike the localized label, so
			// it can identify the choice. The other radio buttons follow the same pattern.
			portraitButton.setName("Portrait");
		}
		return portraitButton;
	}

	/**
	 * This method initializes landscapeButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getLandscapeButton() {
		if (landscapeButton == null) {
			landscapeButton = new JRadioButton(Strings.get("Landscape"));
			landscapeButton.setName("Landscape");
		}
		return landscapeButton;
	}

	/**
	 * This method initializes reverseLandscapeButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getReverseLandscapeButton() {
		if (reverseLandscapeButton == null) {
			// The label joins two localized words with a space.
			reverseLandscapeButton = new JRadioButton(Strings.get("Reverse") + " " + Strings.get("Landscape"));
			reverseLandscapeButton.setName("ReverseLandscape");
		}
		return reverseLandscapeButton;
	}

	public JRadioButton getMonochromeButton() {
		if (monochromeButton == null) {
			monochromeButton = new JRadioButton(Strings.get("Monochrome"));
			monochromeButton.setName("Monochrome");
		}
		return monochromeButton;
	}

	public JRadioButton getColorButton() {
		if (colorButton == null) {
			colorButton = new JRadioButton(Strings.get("Color"));
			colorButton.setName("Color");
		}
		return colorButton;
	}

	/**
	 * Holds the monochrome and colour buttons once buildColorQualityPanel has run.
	 */
	public ButtonGroup getColorGroup() {
		if (colorGroup == null) {
			colorGroup = new ButtonGroup();
		}
		return colorGroup;
	}

	public JRadioButton getDraftButton() {
		if (draftButton == null) {
			String draft = Strings.get("DRAFT");
			// Shown in sentence case: the first character is kept and the rest is lowercased with
			// the default locale. For example, "ABC" becomes "Abc". Because the right operand is a
			// String, char plus String concatenates rather than adding numbers. charAt(0) needs
			// the localized text to be at least one character long.
			draftButton = new JRadioButton(draft.charAt(0) + draft.substring(1, draft.length()).toLowerCase());
			draftButton.setName("Draft");
		}
		return draftButton;
	}

	public JRadioButton getNormalButton() {
		if (normalButton == null) {
			normalButton = new JRadioButton(Strings.get("Normal"));
			normalButton.setName("Normal");
		}
		return normalButton;
	}

	public JRadioButton getHighButton() {
		if (highButton == null) {
			highButton = new JRadioButton(Strings.get("High"));
			highButton.setName("High");
		}
		return highButton;
	}

	/**
	 * Holds the draft, normal and high buttons once buildColorQualityPanel has run.
	 */
	public ButtonGroup getQualityGroup() {
		if (qualityGroup == null) {
			qualityGroup = new ButtonGroup();
		}
		return qualityGroup;
	}

	/**
	 * This method initializes paperSizeCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPaperSizeCombo() {
		if (paperSizeCombo == null) {
			paperSizeCombo = new JComboBox();
		}
		return paperSizeCombo;
	}

	/**
	 * This method initializes paperTrayCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPaperTrayCombo() {
		if (paperTrayCombo == null) {
			paperTrayCombo = new JComboBox();
		}
		return paperTrayCombo;
	}

	/**
	 * This method initializes paperLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getPaperLabel() {
		if (paperLabel == null) {
			paperLabel = new JLabel();
		}
		return paperLabel;
	}

	/**
	 * This method initializes documentLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getDocumentLabel() {
		if (documentLabel == null) {
			documentLabel = new JLabel();
		}
		return documentLabel;
	}

	/**
	 * This method initializes pageAllButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPageAllButton() {
		if (pageAllButton == null) {
			pageAllButton = new JRadioButton(Strings.get("PageAll"));
		}
		return pageAllButton;
	}

	/**
	 * This method initializes pageCurrentButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPageCurrentButton() {
		if (pageCurrentButton == null) {
			pageCurrentButton = new JRadioButton(Strings.get("PageCurrent"));
		}
		return pageCurrentButton;
	}

	/**
	 * This method initializes pagesButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPagesButton() {
		if (pagesButton == null) {
			pagesButton = new JRadioButton(Strings.get("Pages") + ":");
		}
		return pagesButton;
	}

	/**
	 * This method initializes currentViewButton
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getCurrentViewButton() {
		if (currentViewButton == null) {
			currentViewButton = new JRadioButton(Strings.get("CurrentView"));
		}
		return currentViewButton;
	}

	/**
	 * This method initializes subsetCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getSubsetCombo() {
		if (subsetCombo == null) {
			// A JComboBox built from an array selects its first entry, so ALL_PAGES_IN_RANGE is
			// the default subset. The items are the controller's constants, so code comparing the
			// selection should use those constants.
			subsetCombo = new JComboBox(new String[] { PrintDialogController.ALL_PAGES_IN_RANGE,
					PrintDialogController.PAGE_EVEN, PrintDialogController.PAGE_ODD });
		}
		return subsetCombo;
	}

	/**
	 * This method initializes pageRangeField
	 * 
	 * @return JFormattedTextField
	 */
	public JFormattedTextField getPageRangeField() {
		if (pageRangeField == null) {
			pageRangeField = new JFormattedTextField() {
				@Override
				protected void invalidEdit() {
					// JFormattedTextField calls invalidEdit when an edit is rejected. Here the
					// rejection shows the page range error in a message dialog owned by this
					// dialog, instead of the default error beep.
					MessageDialog.showErrorMessage(PrintDialog.this, Strings.get("PrintPageRangeError"));
				}
			};
			// On focus loss, COMMIT stores the value if the text parses; if it does not, the value
			// is left unchanged and the typed text stays in the field.
			pageRangeField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		}
		return pageRangeField;
	}

	/**
	 * This method initializes pageRangeHelp
	 * 
	 * @return HelpLabelPanel
	 */
	private HelpLabelPanel getPageRangeHelp() {
		if (pageRangeHelp == null) {
			pageRangeHelp = new HelpLabelPanel(Strings.get("PrintPageRangeHelp"));
		}
		return pageRangeHelp;
	}

	/**
	 * This method initializes printToFileBox
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getPrintToFileBox() {
		if (printToFileBox == null) {
			printToFileBox = new JCheckBox(Strings.get("PrintToFile"));
		}
		return printToFileBox;
	}

	/**
	 * This method initializes navPanel
	 * 
	 * @return JPanel
	 */
	public JPanel buildNavPanel() {
		if (navPanel == null) {
			// fillx with a growing centre label pushes the previous and next buttons to the
			// panel's edges. This builder is public, unlike the other builders.
			navPanel = new JPanel(new MigLayout("insets 0, fillx"));
			navPanel.add(getNavPrevButton(), "alignx left");
			navPanel.add(getNavPageLabel(), "alignx center, grow x");
			navPanel.add(getNavNextButton(), "alignx right");
		}
		return navPanel;
	}

	/**
	 * This method initializes navNextButton
	 * 
	 * @return JButton
	 */
	public JButton getNavNextButton() {
		if (navNextButton == null) {
			// These navigation buttons reuse the page button icons and size cap but have no
			// tooltip.
			navNextButton = new JButton(IconLoader.getIcon("next.png", "24x24"));
			navNextButton.setMaximumSize(new Dimension(24, 30));
		}
		return navNextButton;
	}

	/**
	 * This method initializes navPrevButton
	 * 
	 * @return JButton
	 */
	public JButton getNavPrevButton() {
		if (navPrevButton == null) {
			navPrevButton = new JButton(IconLoader.getIcon("previous.png", "24x24"));
			navPrevButton.setMaximumSize(new Dimension(24, 30));
		}
		return navPrevButton;
	}

	/**
	 * This method initializes navPageLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getNavPageLabel() {
		if (navPageLabel == null) {
			// Starts empty; the page text between the navigation buttons is set by other code.
			navPageLabel = new JLabel();
		}
		return navPageLabel;
	}

	/**
	 * This method initializes pagesPerSheetCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPagesPerSheetCombo() {
		if (pagesPerSheetCombo == null) {
			pagesPerSheetCombo = new JComboBox();
			// The Integer items are 2, 4, 6, 9, 12 and 16.
			pagesPerSheetCombo.addItem(new Integer(2));
			pagesPerSheetCombo.addItem(new Integer(4));
			pagesPerSheetCombo.addItem(new Integer(6));
			pagesPerSheetCombo.addItem(new Integer(9));
			pagesPerSheetCombo.addItem(new Integer(12));
			pagesPerSheetCombo.addItem(new Integer(16));
			// JComboBox matches items with equals, so a new Integer 4 selects the existing entry,
			// making four pages per sheet the default.
			pagesPerSheetCombo.setSelectedItem(new Integer(4));
		}
		return pagesPerSheetCombo;
	}

	/**
	 * This method initializes pageOrderCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPageOrderCombo() {
		if (pageOrderCombo == null) {
			pageOrderCombo = new JComboBox();
			// Horizontal is added first, so it is the initial selection.
			pageOrderCombo.addItem(PageLayout.HORIZONTAL);
			pageOrderCombo.addItem(PageLayout.VERTICAL);
		}
		return pageOrderCombo;
	}

	/**
	 * This method returns the value of subsetSelector.
	 * 
	 * @return The value of subsetSelector.
	 */
	public SubsetSelectorPanel getSubsetSelector() {
		if (subsetSelector == null) {
			// Built with its no-argument constructor; no further setup is done here.
			subsetSelector = new SubsetSelectorPanel();
		}
		return subsetSelector;
	}

	/**
	 * This method initializes printTypeCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getPrintTypeCombo() {
		if (printTypeCombo == null) {
			printTypeCombo = new JComboBox();
			// The first item, document and comments, is the initial selection.
			printTypeCombo.addItem(PrintDialogController.DOCUMENT_AND_COMMENTS);
			printTypeCombo.addItem(PrintDialogController.DOCUMENT_ONLY);
			printTypeCombo.addItem(PrintDialogController.FORM_FIELDS_ONLY);
		}
		return printTypeCombo;
	}

	/**
	 * This method returns the selection control for the binding property
	 * 
	 * @return The combo with the LEFT_BINDING or RIGHT_BINDING options
	 */
	public JComboBox getBindingCombo() {
		if (bindingCombo == null) {
			bindingCombo = new JComboBox();
			// Left binding is added first, so it is the initial selection.
			bindingCombo.addItem(PageSubset.LEFT_BINDING);
			bindingCombo.addItem(PageSubset.RIGHT_BINDING);
		}
		return bindingCombo;
	}

	/**
	 * A panel that creates its sides combo on first request and caches it. Its private constructor
	 * lets only this enclosing class create one, as the standard sub-tab and as the base of
	 * SheetOptionsPanel.
	 */
	public static class SidesPanel extends JPanel {
		private JComboBox sidesCombo;

		private SidesPanel(LayoutManager lm) {
			super(lm);
		}

		/**
		 * This method initializes sidesCombo
		 * 
		 * @return JComboBox
		 */
		public JComboBox getSidesCombo() {
			if (sidesCombo == null) {
				sidesCombo = new JComboBox();
			}
			return sidesCombo;
		}
	}

	/**
	 * Adds print-border, auto-rotate-in-sheet and margins controls to the inherited sides combo.
	 * Each control is created lazily per instance, so the multiple and booklet tabs never share
	 * them.
	 */
	public static class SheetOptionsPanel extends SidesPanel {
		private JCheckBox printBorderBox;
		private JCheckBox autoRotateSheetBox;
		private JSpinner marginsSpinner;

		private SheetOptionsPanel(LayoutManager lm) {
			super(lm);
		}

		public JCheckBox getPrintBorderBox() {
			if (printBorderBox == null) {
				printBorderBox = new JCheckBox(Strings.get("PrintBorder"));
			}
			return printBorderBox;
		}

		public JCheckBox getAutoRotateSheetBox() {
			if (autoRotateSheetBox == null) {
				autoRotateSheetBox = new JCheckBox(Strings.get("AutoRotateInSheet"));
			}
			return autoRotateSheetBox;
		}

		/**
		 * This method initializes marginsSpinner
		 * 
		 * @return JSpinner
		 */
		public JSpinner getMarginsSpinner() {
			if (marginsSpinner == null) {
				// Starts at 0 with a minimum of 0, a maximum of Integer.MAX_VALUE and a step of 1,
				// so stepping cannot set a negative margin.
				marginsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
				// A spinner backed by a SpinnerNumberModel gets a NumberEditor, which is a
				// DefaultEditor, so the cast holds; three columns size the field for short margin
				// values.
				JSpinner.DefaultEditor editor1 = (JSpinner.DefaultEditor) marginsSpinner.getEditor();
				editor1.getTextField().setColumns(3);
			}
			return marginsSpinner;
		}
	}
}
