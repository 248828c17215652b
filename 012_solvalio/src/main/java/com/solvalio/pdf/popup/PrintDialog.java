package com.solvalio.pdf.popup;

import com.solvalio.pdf.ui.ButtonBar;

import com.solvalio.pdf.ui.BaseDialog;

import com.solvalio.viewer.sidebar.panels.TitledPanel;
import com.solvalio.ui.icons.NextIcon;
import com.solvalio.ui.icons.FirstPageAction;
import com.solvalio.ui.icons.PreviousIcon;
import com.solvalio.ui.icons.LastPageAction;
import com.solvalio.pdf.common.MessageDialogs;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.common.BindingOption;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.common.DpiScale;
import com.solvalio.pdf.common.PageOrder;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Print dialog built from lazily created Swing components. Each getter builds its component on the
 * first call and returns the same instance after that, so a component sits in only one container.
 * The panel getters wire groups and default selections once, when first built.
 */
public class PrintDialog extends BaseDialog {
	private JPanel mainPanel;
	
	private JComboBox printerCombo;
	private JButton printButton;
	private JButton cancelButton;
	private JCheckBox autoRotateBox;
	private JCheckBox shrinkBox;
	private JCheckBox expandMarginsBox;
	private JCheckBox centerInPageBox;
	private JCheckBox scaleImagesBox;
	private JCheckBox reversePagesBox;
	private JSpinner copiesSpinner;
	private JCheckBox collateBox;
	private JPanel rangePanel;
	private JPanel advancedPanel;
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
	private JLabel pageLabel;
	private JLabel previewLabel;
	private JPanel previewFrame;
	private JPanel printerPanel;
	private JLabel paperLabel;
	private JLabel documentLabel;
	private JRadioButton pageAllButton;
	private JRadioButton pageCurrentButton;
	private JRadioButton pageRangeButton;
	private JRadioButton currentViewButton;
	private JRadioButton selectedPagesButton;
	private ButtonGroup rangeGroup;
	private JComboBox subsetCombo;
	private JFormattedTextField pageRangeField;
	private PageRangeHelpLabel pageRangeHelp;
	private JCheckBox printToFileBox;
	private JPanel navigationPanel;
	private JButton nextIconButton;
	private JButton previousIconButton;
	private JLabel pageInfoLabel;
	private JComboBox pagesPerSheetCombo;
	private JComboBox pageOrderCombo;
	private SubsetSelector bookletSubset;
	private JPanel commentsPanel;
	private JComboBox commentsCombo;
	private JTabbedPane tabbedPane;
	private OptionPanel standardPanel;
	private SheetLayoutPanel multiplePanel;
	private SheetLayoutPanel bookletPanel;
	private JComboBox bindingCombo;
	private JSpinner scaleSpinner;
	private JCheckBox printAsImageBox;
	private JComboBox dpiCombo;

	/**
	 * PrintDialog constructor 
	 * @param owner the parent of this dialog
	 */
	public PrintDialog(Frame owner) {
		// initialize() runs after super(owner) so the content pane is set on a dialog that already
		// has its owner.
		super(owner);
		initialize();
	}//end of PrintDialog constructor 

	/**
	 * PrintDialog constructor 
	 * @param owner the parent of this dialog
	 */
	public PrintDialog(Dialog owner) {
		super(owner);
		initialize();
	}//end of PrintDialog constructor 

	/**
	 * PrintDialog constructor without parent
	 */
	public PrintDialog() {
		// No owner is passed here, so the dialog uses the base class's no-argument constructor.
		initialize();
	}//end of PrintDialog constructor 

	/**
	 * Create the dialog 
	 */
	private void initialize() {
		setContentPane(getMainPanel());
	}//end of initialize method 

	/**
	 * Get the dialog's main panel
	 * @return the dialog's main panel
	 */
	private javax.swing.JPanel getMainPanel() {
		// The layout is "flowy", so each add() goes below the previous one. "split 2" puts the
		// printer panel and the tab pane in one cell, and "wrap" then starts the next column. That
		// column holds the comments panel and preview (split together) and the button bar.
		if (mainPanel == null) {
			mainPanel = new JPanel(new MigLayout("flowy, fill"));
			mainPanel.add(getPrinterPanel(), "aligny top, split 2, growx");
			JTabbedPane tabPanel = new JTabbedPane();
			tabPanel.add(getRangePanel(), Localizer.bundle.getString("General"));
			tabPanel.add(getPaperPanel(), Localizer.bundle.getString("Paper"));
			tabPanel.add(getAdvancedPanel(), Localizer.bundle.getString("Advanced"));
			mainPanel.add(tabPanel, "wrap, grow");
			
			mainPanel.add(getCommentsPanel(), "split 2, growx");
			mainPanel.add(getPreviewPanel(), "aligny top, grow");
			mainPanel.add(buildButtonBar(), "align right, aligny bottom");
		}
		return mainPanel;
	}//end of getMainPanel method 

	/**
	 * Get the printer panel
	 * @return the printer panel
	 */
	private JPanel getPrinterPanel() {
		if (printerPanel == null) {
			printerPanel = new JPanel(new MigLayout("fillx"));
			printerPanel.add(new JLabel(Localizer.bundle.getString("Printer") + ":"), "align right");
			printerPanel.add(getPrinterCombo(), "span 3, grow, wrap");
			printerPanel.add(new JLabel(Localizer.bundle.getString("Copies") + ":"), "align right");
			printerPanel.add(getCopiesSpinner(), "split 2");
			printerPanel.add(getCollateBox());
			printerPanel.add(getPrintToFileBox());
		}
		return printerPanel;
	}//end of getPrinterPanel method 

	/**
	 * Get the panel selection for printing comments
	 * @return the panel selection for printing comments
	 */
	private JPanel getCommentsPanel() {
		if (commentsPanel == null) {
			commentsPanel = new JPanel(new MigLayout());
			commentsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("CommentsAndForms")));
			commentsPanel.add(new JLabel(Localizer.bundle.getString("Print") + ":"));
			commentsPanel.add(getCommentsCombo());
		}
		return commentsPanel;
	}//end of getCommentsPanel method 

	/**
	 * Get the dialog's preview panel
	 * @return the dialog's preview panel
	 */
	private JPanel getPreviewPanel() {
		if (previewPanel == null) {
			// "hidemode 3" makes invisible components take no space, so hidden parts of the
			// preview collapse instead of leaving gaps.
			previewPanel = new JPanel(new MigLayout("fill, insets 0, hidemode 3"));
			previewPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Preview")));
			// The preview area size follows the display scale. For example, a scale of 1.5 gives
			// 600 by 510 instead of 400 by 340.
			previewPanel.add(getPreviewFrame(), "w " + (int)(400 * DpiScale.getScale()) + ", h " + (int)(340 * DpiScale.getScale()) + ", grow, wrap");
			// "sg 1" puts the page-info navigation row and the button row below it in one size
			// group, so both get the same width and stay centred together.
			previewPanel.add(getNavigationPanel(), "sg 1, alignx center, wrap");
			JPanel navPanel = new JPanel(new MigLayout("insets 0"));
			navPanel.add(getFirstPageButton());
			navPanel.add(getPreviousPageButton());
			navPanel.add(getPageNumberField());
			navPanel.add(getPageLabel());
			navPanel.add(getNextPageButton());
			navPanel.add(getLastPageButton());
			previewPanel.add(navPanel, "sg 1, alignx center, wrap");
			JPanel infoPanel = new JPanel(new MigLayout("insets 0"));			
			infoPanel.add(new JLabel(Localizer.bundle.getString("Document") + ":"));
			infoPanel.add(getDocumentLabel(), "wrap");
			infoPanel.add(new JLabel(Localizer.bundle.getString("Paper") + ":"));
			infoPanel.add(getPaperLabel());
			previewPanel.add(infoPanel);			
		}
		return previewPanel;
	}//end of getPreviewPanel method 

	/**
	 * Get the dialog's preview frame panel
	 * @return the dialog's preview frame panel 
	 */
	public JPanel getPreviewFrame() {
		if (previewFrame == null) {
			// "align 50%" centres the preview label in the grey frame whatever size the label has.
			previewFrame = new JPanel(new MigLayout("align 50%, insets 0"));
			previewFrame.setBorder(BorderFactory.createLineBorder(Color.black, 2));
			previewFrame.setBackground(Color.lightGray);
			previewFrame.add(getPreviewLabel());
		}
		return previewFrame;
	}//end of getPreviewFrame method 

	/**
	 * Get the preview label which is the up front image 
	 * @return preview label used for the up front image
	 */
	public javax.swing.JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			previewLabel.setOpaque(false);
			previewLabel.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
			previewLabel.setHorizontalAlignment(JLabel.CENTER);
			previewLabel.setVerticalAlignment(JLabel.CENTER);
			// The label starts hidden, so an empty preview shows only the grey frame until
			// something makes it visible.
			previewLabel.setVisible(false);
		}
		return previewLabel;
	}//end of getPreviewLabel method 

	/**
	 * Get a button that represents the 'next page' 
	 * @return a button that represents the 'next page'
	 */
	public javax.swing.JButton getNextPageButton() {
		if (nextPageButton == null) {
			// The icon size goes through CursorIcons.scaleByDpi so these buttons track the
			// display scale, like the other page navigation buttons.
			nextPageButton = new JButton(new NextIcon(CursorIcons.scaleByDpi(24)));
			nextPageButton.setMaximumSize(TitledPanel.BUTTON_MAX_SIZE);
			nextPageButton.setToolTipText(Localizer.bundle.getString("NextPage"));
		}
		return nextPageButton;
	}//end of getNextPageButton method 

	/**
	 * Get a button that represents the 'previous page' 
	 * @return a button that represents the 'previous page'
	 */
	public javax.swing.JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton(new PreviousIcon(CursorIcons.scaleByDpi(24)));
			previousPageButton.setMaximumSize(TitledPanel.BUTTON_MAX_SIZE);
			previousPageButton.setToolTipText(Localizer.bundle.getString("PreviousPage"));
		}
		return previousPageButton;
	}//end of getPreviousPageButton method 

	/**
	 * Get a button that represents the 'first' page 
	 * @return a button that represents the 'first'
	 */
	public javax.swing.JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton(new FirstPageAction(CursorIcons.scaleByDpi(24)));
			firstPageButton.setMaximumSize(TitledPanel.BUTTON_MAX_SIZE);
			firstPageButton.setToolTipText(Localizer.bundle.getString("FirstPage"));
		}
		return firstPageButton;
	}//end of getFirstPageButton method 

	/**
	 * Get a button that represents the 'last' page 
	 * @return a button that represents the 'last'
	 */
	public javax.swing.JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton(new LastPageAction(CursorIcons.scaleByDpi(24)));
			lastPageButton.setMaximumSize(TitledPanel.BUTTON_MAX_SIZE);
			lastPageButton.setToolTipText(Localizer.bundle.getString("LastPage"));
		}
		return lastPageButton;
	}//end of getLastPageButton method 

	/**
	 * Get the formatted text field for the page number
	 * @return the formatted text field for the page number
	 */
	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			// Six digits are typed in only to measure a preferred width that fits that many
			// characters. That width is then fixed as the minimum, preferred and maximum size, so
			// the field does not resize as page numbers change. The text is cleared again
			// afterwards.
			pageNumberField = new JFormattedTextField();
			pageNumberField.setText("123456");
			Dimension prefSize = pageNumberField.getPreferredSize();
			pageNumberField.setPreferredSize(prefSize);
			pageNumberField.setMinimumSize(prefSize);
			pageNumberField.setMaximumSize(prefSize);
			pageNumberField.setText("");
			// The measured width is also stored under the "MinWidth" client property. The field
			// width does not depend on the current text.
			pageNumberField.putClientProperty("MinWidth", (int)prefSize.getWidth());
			pageNumberField.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return pageNumberField;
	}//end of getPageNumberField method 

	/**
	 * Get the page label's label
	 * @return the page label's label
	 */
	public JLabel getPageLabel() {
		if (pageLabel == null) {
			pageLabel = new JLabel();
		}
		return pageLabel;
	}//end of getPageLabel method 

	/**
	 * Get the dialog's range panel
	 * @return the dialog's range panel
	 */
	private javax.swing.JPanel getRangePanel() {
		if (rangePanel == null) {
			// Builds the General tab: the page range choices, the subset and reverse options, and
			// the Standard, Multiple and Booklet layout tabs below them.
			rangePanel = new JPanel(new MigLayout("fill, insets 0"));			
			JPanel selRangePanel = new JPanel(new MigLayout("fillx, insets 0"));
			selRangePanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("PageRange")));
			selRangePanel.add(getPageAllButton(), "wrap");
			selRangePanel.add(getPageCurrentButton(), "wrap");
			selRangePanel.add(getCurrentViewButton(), "wrap");
			selRangePanel.add(getSelectedPagesButton(), "wrap");
			selRangePanel.add(getPageRangeButton());
			selRangePanel.add(getPageRangeField(), "grow");
			selRangePanel.add(getPageRangeHelp(), "wrap");
			selRangePanel.add(new JLabel(Localizer.bundle.getString("Subset") + ":"));
			selRangePanel.add(getSubsetCombo(), "grow x, wrap");
			selRangePanel.add(getReversePagesBox(), "wrap");
			
			// The five range buttons share one group, so only one can be selected at a time. All
			// pages is the default.
			getRangeGroup().add(getPageAllButton());
			getRangeGroup().add(getPageCurrentButton());
			getRangeGroup().add(getCurrentViewButton());
			getRangeGroup().add(getSelectedPagesButton());
			getRangeGroup().add(getPageRangeButton());
			
			getPageAllButton().setSelected(true);
			
			// The layout tabs are added only here. getTabbedPane() returns an empty pane until
			// this panel has been built. The null check keeps the tabs from being added twice.
			getTabbedPane().add(getStandardPanel(), Localizer.bundle.getString("Standard"));
			getTabbedPane().add(getMultiplePanel(), Localizer.bundle.getString("Multiple"));
			getTabbedPane().add(getBookletPanel(), Localizer.bundle.getString("Booklet"));
				
			rangePanel.add(selRangePanel, "grow, wrap");
			rangePanel.add(getTabbedPane(), "grow");			
		}
		return rangePanel;
	}//end of getRangePanel method

	public OptionPanel getStandardPanel() {
		if (standardPanel == null) {
			// Insets are 10 at top and bottom and 0 at the sides. The Sides label and combo share
			// one row through "split 2".
			standardPanel = new OptionPanel(new MigLayout("insets 10 0 10 0, fillx"));
			// The Sides combo belongs to this OptionPanel, so each layout tab has its own Sides
			// selection.
			standardPanel.add(new JLabel(Localizer.bundle.getString("Sides") + ":"), "split 2");
			standardPanel.add(standardPanel.getSidesCombo(), "wrap");
			
			JPanel options = new JPanel(new MigLayout());
			options.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("PrintOptions")));
			options.add(getCenterInPageBox(), "wrap");
			options.add(getShrinkBox(), "wrap");
			options.add(getExpandMarginsBox(), "wrap");
			options.add(new JLabel(Localizer.bundle.getString("Scale") + ":"), "split 2");
			options.add(getScaleSpinner(), "wrap");
			
			standardPanel.add(options, "grow");
		}
		return standardPanel;
	}

	public SheetLayoutPanel getMultiplePanel() {
		if (multiplePanel == null) {
			// Used for the Multiple tab: several pages on one sheet. The sheets spinner, Sides
			// combo, auto-rotate box and border box all come from this SheetLayoutPanel. They are
			// not shared with the booklet panel.
			multiplePanel = new SheetLayoutPanel(new MigLayout());
			multiplePanel.add(new JLabel(Localizer.bundle.getString("PagesPerSheet") + ":"));
			// "sg 1" gives the pages-per-sheet combo, page order combo and spinner the same size.
			multiplePanel.add(getPagesPerSheetCombo(), "sg 1, wrap");
			multiplePanel.add(new JLabel(Localizer.bundle.getString("PageOrder") + ":"));
			multiplePanel.add(getPageOrderCombo(), "sg 1, wrap");
			multiplePanel.add(new JLabel(Localizer.bundle.getString("PageMargins") + ":"));
			multiplePanel.add(multiplePanel.getSheetsSpinner(), "sg 1, wrap");
			multiplePanel.add(new JLabel(Localizer.bundle.getString("Sides") + ":"));
			multiplePanel.add(multiplePanel.getSidesCombo(), "span 2, wrap");
			multiplePanel.add(multiplePanel.getAutoRotateInSheetBox(), "span 2, wrap");
			multiplePanel.add(multiplePanel.getPrintBorderBox(), "wrap");
		}
		
		return multiplePanel;
	}

	public SheetLayoutPanel getBookletPanel() {
		if (bookletPanel == null) {
			// Used for the Booklet tab. It is a separate SheetLayoutPanel, so its spinner, rotate
			// box and border box are independent of the Multiple tab's. The Sides combo is
			// inherited but never added here.
			bookletPanel = new SheetLayoutPanel(new MigLayout());
			bookletPanel.add(new JLabel(Localizer.bundle.getString("BookletSubset") + ":"));
			bookletPanel.add(getBookletSubset(), "wrap");
			bookletPanel.add(new JLabel(Localizer.bundle.getString("PageMargins") + ":"));
			bookletPanel.add(bookletPanel.getSheetsSpinner(), "sg 1, wrap");		
			bookletPanel.add(new JLabel(Localizer.bundle.getString("Binding") + ":"));
			bookletPanel.add(getBindingCombo(), "sg 1, wrap");
			bookletPanel.add(bookletPanel.getAutoRotateInSheetBox(), "span 2, wrap");
			bookletPanel.add(bookletPanel.getPrintBorderBox(), "wrap");
		}
		
		return bookletPanel;
	}

	/**
	 * @return the tabbedPane
	 */
	public javax.swing.JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
		}
		
		return tabbedPane;
	}

	private JPanel getPaperPanel() {
		if (paperPanel == null) {
			paperPanel = new JPanel(new MigLayout("fillx", "", ""));
			
			// The first column right-aligns the labels so the colons line up. Rows are 10 pixels
			// apart.
			JPanel psPanel = new JPanel(new MigLayout("", "[right][]", "[]10[]"));
			psPanel.add(new JLabel(Localizer.bundle.getString("PaperSize") + ":"));
			psPanel.add(getPaperSizeCombo(), "sg 1, wrap");
			psPanel.add(new JLabel(Localizer.bundle.getString("PaperTray") + ":"));
			psPanel.add(getPaperTrayCombo(), "sg 1, wrap");
			
			JPanel orientPanel = new JPanel(new MigLayout());
			orientPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Orientation")));
			orientPanel.add(getAutoRotateBox(), "wrap");
			orientPanel.add(getPortraitButton(), "wrap");
			orientPanel.add(getLandscapeButton(), "wrap"); 
			orientPanel.add(getReverseLandscapeButton(), "wrap");
			
			// The three orientation buttons are exclusive through one group. Portrait is selected
			// by default.
			getOrientationGroup().add(getPortraitButton());
			getOrientationGroup().add(getLandscapeButton());
			getOrientationGroup().add(getReverseLandscapeButton());
			// The selection goes through the group's model, which has the same effect as selecting
			// the portrait button directly.
			getOrientationGroup().setSelected(getPortraitButton().getModel(), true);
			
			paperPanel.add(psPanel, "wrap");
			paperPanel.add(orientPanel, "grow, wrap");
		}
		return paperPanel;
	}

	private JPanel getAdvancedPanel() {
		if (advancedPanel == null) {
			advancedPanel = new JPanel(new MigLayout("fillx", "", ""));
			
			// Chromaticity defaults to colour and quality to normal. Each set of radio buttons is
			// exclusive through its own group.
			JPanel colorPanel = new JPanel(new MigLayout());
			colorPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Chromaticity")));
			colorPanel.add(getMonochromeButton());
			colorPanel.add(getColorButton());
			getColorGroup().add(getMonochromeButton());
			getColorGroup().add(getColorButton());
			getColorGroup().setSelected(getColorButton().getModel(), true);
			
			JPanel qualityPanel = new JPanel(new MigLayout());
			qualityPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Quality")));
			qualityPanel.add(getDraftButton());
			qualityPanel.add(getNormalButton());
			qualityPanel.add(getHighButton());
			getQualityGroup().add(getDraftButton());
			getQualityGroup().add(getNormalButton());
			getQualityGroup().add(getHighButton());
			getQualityGroup().setSelected(getNormalButton().getModel(), true);
			
			JPanel imagePanel = new JPanel(new MigLayout("fillx"));
			imagePanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Performance")));
			// A "split" with no count puts the rest of the row in this cell: the checkbox, the DPI
			// label and the DPI combo. There is a 20-point gap after the checkbox.
			imagePanel.add(getPrintAsImageBox(), "gapright 20pt, split");
			imagePanel.add(new JLabel("DPI:"));
			imagePanel.add(getDpiCombo(), "wrap");
			imagePanel.add(getScaleImagesBox(), "wrap");
			
			advancedPanel.add(colorPanel, "grow, wrap");
			advancedPanel.add(qualityPanel, "grow, wrap");
			advancedPanel.add(imagePanel, "grow, wrap");
		}
		return advancedPanel;
	}
	
	public javax.swing.JCheckBox getPrintAsImageBox() {
		if (printAsImageBox == null) {
			printAsImageBox = new JCheckBox(Localizer.bundle.getString("PrintAsImage"));
		}
		
		return printAsImageBox;
	}

	public javax.swing.JComboBox getDpiCombo() {
		if (dpiCombo == null) {
			// Created empty. The DPI values are not filled in here.
			dpiCombo = new JComboBox();
		}
		
		return dpiCombo;
	}

	/**
	 * Get the printer dropdown combo 
	 * @return the printer dropdown combo
	 */
	public JComboBox getPrinterCombo() {
		if (printerCombo == null) {
			// Created empty. The printer list is not filled in here.
			printerCombo = new JComboBox();
		}
		return printerCombo;
	}//end of getPrinterCombo method 

	/**
	 * Build the dialog's button bar
	 * @return the dialog's button bar
	 */
	private ButtonBar buildButtonBar() {
		ButtonBar bar = ButtonBar.create();
		// Print and Cancel are tagged as the OK and cancel buttons, marking their roles for the
		// bar.
		bar.addButton(getPrintButton(), "tag ok");
		bar.addButton(getCancelButton(), "tag cancel");
		return bar;
	}//end of buildButtonBar method 

	/**
	 * Get the button that initiates the print operation
	 * @return the button that initiates the print operation
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton(Localizer.bundle.getString("Print"));
		}
		return printButton;
	}//end of getPrintButton method 

	/**
	 * Get the button that cancels the print operation
	 * @return the button that cancels the print operation
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel"));
		}
		return cancelButton;
	}//end of getCancelButton method 

	/**
	 * Get the auto-rotate check box
	 * @return the auto-rotate check box
	 */
	public JCheckBox getAutoRotateBox() {
		if (autoRotateBox == null) {
			autoRotateBox = new JCheckBox(Localizer.bundle.getString("AutoRotate"));
		}
		
		return autoRotateBox;
	}

	/**
	 * Get the shrink check box 
	 * @return the shrink check box
	 */
	public JCheckBox getShrinkBox() {
		if (shrinkBox == null) {
			shrinkBox = new JCheckBox(Localizer.bundle.getString("Shrink"));
		}
		
		return shrinkBox;
	}//end of getShrinkBox method 

	/**
	 * Get the expand check box 
	 * @return the expand check box
	 */
	public JCheckBox getExpandMarginsBox() {
		if (expandMarginsBox == null) {
			expandMarginsBox = new JCheckBox(Localizer.bundle.getString("ExpandMargins"));
		}
		
		return expandMarginsBox;
	}//end of getExpandMarginsBox method 

	/**
	 * Get the center in page check box 
	 * @return the center in page check box
	 */
	public JCheckBox getCenterInPageBox() {
		if (centerInPageBox == null) {
			centerInPageBox = new JCheckBox(Localizer.bundle.getString("CenterInPage"));
		}
		
		return centerInPageBox;
	}//end of getCenterInPageBox method 

	public JCheckBox getScaleImagesBox() {
		if (scaleImagesBox == null) {
			scaleImagesBox = new JCheckBox(Localizer.bundle.getString("ScaleImagesToOutput"));
		}
		
		return scaleImagesBox;
	}

	/**
	 * Get the reverse pages check box
	 * @return the reverse pages check box
	 */
	public JCheckBox getReversePagesBox() {
		if (reversePagesBox == null) {
			reversePagesBox = new JCheckBox(Localizer.bundle.getString("ReversePages"));
		}
		
		return reversePagesBox;
	}//end of getReversePagesBox method 

	/**
	 * Get the print copies spinner 
	 * @return the print copies spinner
	 */
	public JSpinner getCopiesSpinner() {
		if (copiesSpinner == null) {
			// Copies start at 1, with 1 as the minimum and Integer.MAX_VALUE as the maximum, so
			// zero or negative copies cannot be picked. The editor text field is set to 4 columns
			// wide.
			copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			// The cast works because a JSpinner with a SpinnerNumberModel gets a
			// JSpinner.NumberEditor, which is a DefaultEditor.
			JTextField text = ((JSpinner.DefaultEditor)copiesSpinner.getEditor()).getTextField();
			text.setColumns(4);
		}
		
		return copiesSpinner;
	}//end of getCopiesSpinner method 

	/**
	 * Get the collate copies check box
	 * @return the collate copies check box
	 */
	public JCheckBox getCollateBox() {
		if (collateBox == null) {
			collateBox = new JCheckBox(Localizer.bundle.getString("Collate"));
			// Collate starts disabled and unselected. Nothing in this class enables it.
			collateBox.setEnabled(false);
			collateBox.setSelected(false);
		}
		
		return collateBox;
	}//end of getCollateBox method 

	//Used for orientation selection
	/**
	 * Get the orientation button group that selects page orientation
	 * @return the orientation button group that selects page orientation
	 */
	public ButtonGroup getOrientationGroup() {
		if (orientationGroup == null) {
			orientationGroup = new ButtonGroup();
		}
		return orientationGroup;
	}//end of getOrientationGroup method 

	/**
	 * Get the portrait button for page selection
	 * @return the portrait button for page selection
	 */
	public JRadioButton getPortraitButton() {
		if (portraitButton == null) {
			portraitButton = new JRadioButton(Localizer.bundle.getString("Portrait"));
			// setName gives the button a fixed identifier that does not change with the locale,
			// unlike the localized text. The other radio buttons follow the same pattern.
			portraitButton.setName("Portrait");
		}
		return portraitButton;
	}//end of getPortraitButton method 

	/**
	 * Get the landscape button for page selection
	 * @return the landscape button for page selection
	 */
	public JRadioButton getLandscapeButton() {
		if (landscapeButton == null) {
			landscapeButton = new JRadioButton(Localizer.bundle.getString("Landscape"));
			landscapeButton.setName("Landscape");
		}
		return landscapeButton;
	}//end of getLandscapeButton method 

	/**
	 * Get the reverse landscape button for page selection 
	 * @return the reverse landscape button for page selection
	 */
	public JRadioButton getReverseLandscapeButton() {
		if (reverseLandscapeButton == null) {
			reverseLandscapeButton = new JRadioButton(Localizer.bundle.getString("ReverseLandscape"));
			reverseLandscapeButton.setName("ReverseLandscape");
		}
		return reverseLandscapeButton;
	}//end of getReverseLandscapeButton method 

	/**
	 * Get the button used to select monochrome printing 
	 * @return the button used to select monochrome printing
	 */
	public JRadioButton getMonochromeButton() {
		if (monochromeButton == null) {
			monochromeButton = new JRadioButton(Localizer.bundle.getString("Monochrome"));
			monochromeButton.setName("Monochrome");
		}
		return monochromeButton;
	}//end of getMonochromeButton method 

	/**
	 * Get the button used to select color printing
	 * @return the button used to select color printing
	 */
	public JRadioButton getColorButton() {
		if (colorButton == null) {
			colorButton = new JRadioButton(Localizer.bundle.getString("Color"));
			colorButton.setName("Color");
		}
		return colorButton;
	}//end of getColorButton method 

	/**
	 * Get the button group used to select color/monochrome printing
	 * @return the button group used to select color/monochrome printing
	 */
	public ButtonGroup getColorGroup() {
		if (colorGroup == null) {
			colorGroup = new ButtonGroup();
		}
		return colorGroup;
	}//end of getColorGroup method 

	/**
	 * Get the radio button for draft quality selection
	 * @return the radio button for draft quality selection
	 */
	public JRadioButton getDraftButton() {
		if (draftButton == null) {
			String s = Localizer.bundle.getString("DRAFT");
			// The localized word keeps its first character and the rest is lowercased. For
			// example, "DRAFT" becomes "Draft". An empty localized string makes charAt(0) throw
			// StringIndexOutOfBoundsException.
			draftButton = new JRadioButton(s.charAt(0) + s.substring(1, s.length()).toLowerCase()); //Set first letter in caps
			draftButton.setName("Draft");
		}
		return draftButton;
	}//end of getDraftButton method 

	/**
	 * Get the radio button for normal quality selection 
	 * @return the radio button for normal quality selection
	 */
	public JRadioButton getNormalButton() {
		if (normalButton == null) {
			normalButton = new JRadioButton(Localizer.bundle.getString("Normal"));
			normalButton.setName("Normal");
		}
		return normalButton;
	}//end of getNormalButton method 

	/**
	 * Get the radio button for high quality selection 
	 * @return the radio button for high quality selection 
	 */
	public JRadioButton getHighButton() {
		if (highButton == null) {
			highButton = new JRadioButton(Localizer.bundle.getString("High"));
			highButton.setName("High");
		}
		return highButton;
	}//end of getHighButton method 

	/**
	 * Get the button group used to select the print quality
	 * @return the button group used to select the print quality
	 */
	public ButtonGroup getQualityGroup() {
		if (qualityGroup == null) {
			qualityGroup = new ButtonGroup();
		}
		return qualityGroup;
	}//end of getQualityGroup method 

	/**
	 * Combo box used to select paper size
	 * @return combo box used to select paper size
	 */
	public JComboBox getPaperSizeCombo() {
		if (paperSizeCombo == null) {
			paperSizeCombo = new JComboBox();
			// Keeps the combo's natural minimum height but sets its minimum width to 200 scaled by
			// the display. For example, a scale of 2 gives 400.
			paperSizeCombo.setMinimumSize(new Dimension((int)(200*DpiScale.getScale()), paperSizeCombo.getMinimumSize().height));
		}
		return paperSizeCombo;
	}//end of getPaperSizeCombo method 

	/**
	 * Combo box used to select paper source/tray
	 * @return combo box used to select paper source/tray
	 */
	public javax.swing.JComboBox getPaperTrayCombo() {
		if (paperTrayCombo == null) {
			paperTrayCombo = new javax.swing.JComboBox();
		}
		return paperTrayCombo;
	}//end of getPaperTrayCombo method 

	/**
	 * Get the label which displays paper size information
	 * @return the label which displays paper size information
	 */
	public JLabel getPaperLabel() {
		if (paperLabel == null) {
			paperLabel = new JLabel();
		}
		return paperLabel;
	}//end of getPaperLabel method 

	/**
	 * Get the label which displays document information
	 * @return the label which displays document information
	 */
	public JLabel getDocumentLabel() {
		if (documentLabel == null) {
			documentLabel = new JLabel();
		}
		return documentLabel;
	}//end of getDocumentLabel method 

	/**
	 * Get the button selected when printing all pages of the current document
	 * @return the button selected when printing all pages of the current document
	 */
	public JRadioButton getPageAllButton() {
		if (pageAllButton == null) {
			pageAllButton = new JRadioButton(Localizer.bundle.getString("PageAll"));
			pageAllButton.setName("AllPages");
		}
		return pageAllButton;
	}//end of getPageAllButton method 

	/**
	 * Get the button to select when printing only the current page in the current document
	 * @return the button to select when printing only the current page in the current document
	 */
	public JRadioButton getPageCurrentButton() {
		if (pageCurrentButton == null) {
			pageCurrentButton = new JRadioButton(Localizer.bundle.getString("PageCurrent"));
			pageCurrentButton.setName("CurrentPage");
		}
		return pageCurrentButton;
	}//end of getPageCurrentButton method 

	/**
	 * Get the button to be selected when a specific page range is entered for printing
	 * @return the button to be selected when a specific page range is entered for printing
	 */
	public JRadioButton getPageRangeButton() {
		if (pageRangeButton == null) {
			pageRangeButton = new JRadioButton(Localizer.bundle.getString("Pages") + ":");
			pageRangeButton.setName("PageRange");
		}
		return pageRangeButton;
	}//end of getPageRangeButton method 

	/**
	 * Get the button to select when printing the current viewable portion of the current document
	 * @return the button to select when printing the current viewable portion of the current document
	 */
	public JRadioButton getCurrentViewButton() {
		if (currentViewButton == null) {
			currentViewButton = new JRadioButton(Localizer.bundle.getString("CurrentView"));
			currentViewButton.setName("CurrentView");
		}
		return currentViewButton;
	}//end of getCurrentViewButton method 

	public JRadioButton getSelectedPagesButton() {
		if (selectedPagesButton == null) {
			selectedPagesButton = new JRadioButton(Localizer.bundle.getString("SelectedPages"));
			selectedPagesButton.setName("SelectedPages");
		}
		return selectedPagesButton;
	}

	/**
	 * Get the subset combo box used to print ranges and odd/even pages
	 * @return the subset combo box used to print ranges and odd/even pages
	 */
	public javax.swing.JComboBox getSubsetCombo() {
		if (subsetCombo == null) {
			// The subset list is fixed to all, odd and even, in that order. All is selected first.
			subsetCombo = new javax.swing.JComboBox(
					new String[] { PrintConstants.SUBSET_ALL, PrintConstants.SUBSET_ODD, PrintConstants.SUBSET_EVEN });
		}
		return subsetCombo;
	}//end of getSubsetCombo method 

	/**
	 * Get the editable text field which has the current page ranges 
	 * @return the editable text field which has the current page ranges
	 */
	public javax.swing.JFormattedTextField getPageRangeField() {
		if (pageRangeField == null) {
			// invalidEdit is overridden so that text the formatter rejects brings up an error
			// message instead of only the default beep.
			pageRangeField = new JFormattedTextField() {
				@Override
				protected void invalidEdit() {
					MessageDialogs.showError(PrintDialog.this, Localizer.bundle.getString("PrintPageRangeError"));
				}
			};
			// One column gives a tiny preferred width. The "grow" constraint in the range panel
			// lets the layout decide the real width.
			pageRangeField.setColumns(1);
			// With COMMIT, leaving the field commits the text if it is valid. Invalid text stays
			// in the field and the value does not change.
			pageRangeField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		}
		return pageRangeField;
	}//end of getPageRangeField method 

	private PageRangeHelpLabel getPageRangeHelp() {
		if (pageRangeHelp == null) {
			pageRangeHelp = new PageRangeHelpLabel(Localizer.bundle.getString("PrintPageRangeHelp"));
		}
		return pageRangeHelp;
	}//end of getPageRangeHelp method

	/**
	 * Get the print to file check box
	 * @return the print to file check box
	 */
	public JCheckBox getPrintToFileBox() {
		if (printToFileBox == null) {
			printToFileBox = new JCheckBox(Localizer.bundle.getString("PrintToFile"));
		}
		
		return printToFileBox;
	}//end of getPrintToFileBox method 

	public JPanel getNavigationPanel() {
		if (navigationPanel == null) {
			navigationPanel = new JPanel(new MigLayout("insets 0, fillx"));
			navigationPanel.add(getPreviousIconButton(), "alignx left");
			navigationPanel.add(getPageInfoLabel(), "alignx center, grow x");
			navigationPanel.add(getNextIconButton(), "alignx right");
		}
		return navigationPanel;
	}

	public JButton getNextIconButton() {
		if (nextIconButton == null) {
			// Unlike the page navigation buttons, these icons are a plain 24 with no display
			// scaling. The maximum size is fixed at 24 by 30.
			nextIconButton = new JButton(new NextIcon(24));
			nextIconButton.setMaximumSize(new Dimension(24, 30));
		}
		return nextIconButton;
	}

	public JButton getPreviousIconButton() {
		if (previousIconButton == null) {
			previousIconButton = new JButton(new PreviousIcon(24));
			previousIconButton.setMaximumSize(new Dimension(24, 30));
		}
		return previousIconButton;
	}

	public JLabel getPageInfoLabel() {
		if (pageInfoLabel == null) {
			pageInfoLabel = new JLabel();
		}
		return pageInfoLabel;
	}

	public JComboBox getPagesPerSheetCombo() {
		if (pagesPerSheetCombo == null) {
			pagesPerSheetCombo = new JComboBox();
			// These are the only pages-per-sheet choices.
			pagesPerSheetCombo.addItem(new Integer(2));
			pagesPerSheetCombo.addItem(new Integer(4));
			pagesPerSheetCombo.addItem(new Integer(6));
			pagesPerSheetCombo.addItem(new Integer(9));
			pagesPerSheetCombo.addItem(new Integer(12));
			pagesPerSheetCombo.addItem(new Integer(16));
			// Selecting a new Integer(4) finds the existing item because Integer compares by
			// value.
			pagesPerSheetCombo.setSelectedItem(new Integer(4));
		}
		return pagesPerSheetCombo;
	}

	public JComboBox getPageOrderCombo() {
		if (pageOrderCombo == null) {
			pageOrderCombo = new JComboBox();
			pageOrderCombo.addItem(PageOrder.HORIZONTAL);
			pageOrderCombo.addItem(PageOrder.VERTICAL);
		}
		return pageOrderCombo;
	}

	public SubsetSelector getBookletSubset() {
		if (bookletSubset == null) {
			bookletSubset = new SubsetSelector();
		}
		
		return bookletSubset;
	}

	/**
	 * Get the print comments combo 
	 * @return the print comments combo
	 */
	public JComboBox getCommentsCombo() {
		if (commentsCombo == null) {
			commentsCombo = new JComboBox();
			commentsCombo.addItem(PrintConstants.COMMENTS_DOCUMENT_AND_MARKUPS);
			commentsCombo.addItem(PrintConstants.COMMENTS_DOCUMENT_ONLY);
			commentsCombo.addItem(PrintConstants.COMMENTS_FORM_FIELDS_ONLY);
		}
		return commentsCombo;
	}//end of getCommentsCombo method 

	public JComboBox getBindingCombo() {
		if (bindingCombo == null) {
			bindingCombo = new JComboBox();
			// LEFT is added first, so it is the initial binding.
			bindingCombo.addItem(BindingOption.LEFT);
			bindingCombo.addItem(BindingOption.RIGHT);
		}
		
		return bindingCombo;
	}

	public JSpinner getScaleSpinner() {
		if (scaleSpinner == null) {
			scaleSpinner = new JSpinner();
			// The scale starts at 100. The allowed range is 0 to 9999 in steps of 1, so 0 can be
			// picked.
			scaleSpinner.setModel(new SpinnerNumberModel(100, 0, 9999, 1));
			// The cast works because the spinner now uses a SpinnerNumberModel and its editor is a
			// DefaultEditor. The 3 columns give the preferred width, and values above 999 still
			// fit in the model.
			JTextField rangeText = ((JSpinner.DefaultEditor)scaleSpinner.getEditor()).getTextField();
			rangeText.setColumns(3);
		}
		return scaleSpinner;
	}

	/**
	 * Get the button group used to select the printing range
	 * @return the button group used to select the printing range
	 */
	public ButtonGroup getRangeGroup() {
		if (rangeGroup == null) {
			rangeGroup = new ButtonGroup();
		}
		return rangeGroup;
	}//end of getRangeGroup method

	/**
	 * Holds one Sides combo for a layout tab. The constructor is private, so only PrintDialog and
	 * its nested classes create these panels.
	 */
	public static class OptionPanel extends JPanel {
		private JComboBox sidesCombo;

		private OptionPanel(LayoutManager layout) {
			super(layout);
		}
		
		/**
		 * @return the sidesCombo
		 */
		public javax.swing.JComboBox getSidesCombo() {
			if (sidesCombo == null) {
				sidesCombo = new javax.swing.JComboBox();
			}
			
			return sidesCombo;
		}
	}
	
	/**
	 * Adds the border, rotate-in-sheet and sheets controls used by the Multiple and Booklet tabs.
	 * Each instance owns its own copies.
	 */
	public static class SheetLayoutPanel extends OptionPanel {
		private JCheckBox printBorderBox;
		private JCheckBox autoRotateInSheetBox;
		private JSpinner sheetsSpinner;

		/**
		 * The private OptionPanel constructor is reachable here because both classes are nested in
		 * PrintDialog.
		 */
		private SheetLayoutPanel(LayoutManager layout) {
			super(layout);
		}

		public JCheckBox getPrintBorderBox() {
			if (printBorderBox == null) {
				printBorderBox = new JCheckBox(Localizer.bundle.getString("PrintBorder"));
			}
			
			return printBorderBox;
		}

		public JCheckBox getAutoRotateInSheetBox() {
			if (autoRotateInSheetBox == null) {
				autoRotateInSheetBox = new JCheckBox(Localizer.bundle.getString("AutoRotateInSheet"));
			}
			
			return autoRotateInSheetBox;
		}

		public JSpinner getSheetsSpinner() {
			if (sheetsSpinner == null) {
				// Starts at 0, with 0 as the minimum and Integer.MAX_VALUE as the maximum, in
				// steps of 1. Negative values cannot be picked.
				sheetsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
				JTextField text = ((JSpinner.DefaultEditor)sheetsSpinner.getEditor()).getTextField();
				text.setColumns(3);
			}
			
			return sheetsSpinner;
		}
	}
}//end of class PrintDialog
