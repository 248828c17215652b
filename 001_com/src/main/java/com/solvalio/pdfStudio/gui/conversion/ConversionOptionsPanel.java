package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.widgets.number.NumberField;
import com.solvalio.widgets.number.NumberFieldType;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with the document conversion options.
 */
public class ConversionOptionsPanel extends JPanel {

	/**
	 * This panel contains the Office conversion engine selection
	 */
	private JPanel officeEnginePanel;

	/**
	 * This is the radio button to switch to the new conversion engine
	 */
	private JRadioButton newEngineButton;

	/**
	 * This is the radio button to switch to the old conversion engine
	 */
	private JRadioButton oldEngineButton;

	/**
	 * This is a popup link to explain the difference between the different conversion engines
	 */
	private PopupLabel engineHelpLink;

	private JPanel wordPanel;

	/**
	 * This is the radio button to embed fonts in pdf
	 */
	private JRadioButton wordEmbedFontsButton;
	/**
	 * This is the radio button not to embed fonts in pdf
	 */
	private JRadioButton wordNoEmbedFontsButton;
	/**
	 * This is the label displayed on whether or not fonts are embedded
	 */
	private JLabel wordEmbedFailLabel;
	/**
	 * This is the combo to show the fallback font that will be used
	 */
	private JComboBox<String> wordEmbedFailCombo;

	private JLabel wordFallbackFontLabel;
	private JTextField wordFallbackFontField;
	private JButton wordBrowseButton;

	private JCheckBox wordHeadingsBookmarksCheckBox;

	/**
	 * Combobox containing the PDF image DPI options
	 */
	private JComboBox<String> wordDpiCombo;

	/**
	 * Entry for a custom DPI value, hidden initially
	 */
	private NumberField dpiPreviewPanel;

	/**
	 * This spinner controls the maximum missing characters for embedded fonts in Word to PDF conversion
	 */
	private JSpinner wordMaxMissingCharsSpinner;

	/**
	 * The help link for maximum missing characters in Word to PDF conversion
	 */
	private PopupLabel wordMaxMissingCharsHelp;

	/**
	 * This panel contains the current Excel options
	 */
	private JPanel excelPanel = null;

	/**
	 * This is the combo with the different paging modes
	 */
	private JComboBox<ExcelConvertOptions.Paging> excelPagingCombo = null;

	/**
	 * This is a checkbox to have a bookmark for each of the Excel sheets
	 */
	private JCheckBox excelBookmarkPerSheetCheckBox = null;

	/**
	 * This is a spinner for the maximum page count of the Excel conversion
	 */
	private JSpinner excelMaxPgCountSpinner = null;

	/**
	 * This is the radio button to embed fonts in pdf
	 */
	private JRadioButton excelEmbedFontsButton;
	/**
	 * This is the radio button not to embed fonts in pdf
	 */
	private JRadioButton excelNoEmbedFontsButton;
	/**
	 * This is the label displayed on whether or not fonts are embedded
	 */
	private JLabel excelEmbedFailLabel;
	/**
	 * This is the combo to show the fallback font that will be used
	 */
	private JComboBox<String> excelEmbedFailCombo;

	private JLabel excelFallbackFontLabel;
	private JTextField excelFallbackFontField;
	private JButton excelBrowseButton;


	/**
	 * This spinner controls the maximum missing characters for embedded fonts
	 */
	private JSpinner excelMaxMissingCharsSpinner;

	/**
	 * The help link for maximum missing characters for Excel conversion
	 */
	private PopupLabel excelMaxMissingCharsHelp;

	/**
	 * This panel contains the current PowerPoint options
	 */
	private JPanel powerPointPanel;

	/**
	 * This is the radio button to embed fonts in pdf
	 */
	private JRadioButton pptEmbedFontsButton;
	/**
	 * This is the radio button not to embed fonts in pdf
	 */
	private JRadioButton pptNoEmbedFontsButton;
	/**
	 * This is the label displayed on whether or not fonts are embedded
	 */
	private JLabel pptEmbedFailLabel;
	/**
	 * This is the combo to show the fallback font that will be used
	 */
	private JComboBox<String> pptFallbackFontCombo;

	private JLabel pptFallbackFontLabel;
	private JTextField pptFallbackFontField;
	private JButton pptBrowseButton;

	private JLabel pptMaxMissingCharsLabel;
	/**
	 * This spinner controls the maximum missing characters for embedded fonts in PowerPoint to PDF conversion
	 */
	private JSpinner pptMaxMissingCharsSpinner;

	private PopupLabel pptMaxMissingCharsHelp;

	private JPanel pdfToExcelPanel;

	private JCheckBox nonTableContentCheckBox;

	private JRadioButton multiSheetExcelButton;

	private JRadioButton singleSheetExcelButton;

	private JRadioButton pageSingleSheetExcelButton;

	private JLabel excelMaxMissingCharsLabel = null;

	private JLabel wordMaxMissingCharsLabel = null;

	/**
	 * Builds the panel with all conversion sections
	 */
	public ConversionOptionsPanel() {
		// Top inset is 10 and the other three insets keep the layout default ("n"). With hidemode
		// 3, a hidden section panel gives up its cell entirely, so a section can be hidden without
		// leaving a blank row.
		setLayout(new MigLayout("fillx, ins 10 n n n, hidemode 3")); //$NON-NLS-1$
		
		// Each section is built by its lazy getter here, so every component exists once the
		// constructor returns. Later getter calls return these same instances.
		add(getOfficeEnginePanel(), "growx, wrap"); //$NON-NLS-1$
		add(getWordPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getExcelPanel(), "growx, wrap"); //$NON-NLS-1$
		
		// There is no wrap here, so the PDF-to-Excel panel that follows lands in the same row, in
		// a second column beside the PowerPoint panel.
		add(getPowerPointPanel(), "growx"); //$NON-NLS-1$
		
		add(getPdfToExcelPanel(), "growx"); //$NON-NLS-1$
	}

	/**
	 * The panel for Office conversion engine selection
	 */
	public JPanel getOfficeEnginePanel() {
		// The panel is built only on the first call. The buttons come from their own getters, so a
		// caller that fetched them earlier holds the same objects placed here.
		if (officeEnginePanel == null) {
			officeEnginePanel = new JPanel(new MigLayout());
			officeEnginePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("OfficeConversionEngine"))); //$NON-NLS-1$

			officeEnginePanel.add(getNewEngineButton());
			officeEnginePanel.add(getOldEngineButton());
			officeEnginePanel.add(getEngineHelpLink());

			// The group is only a local variable. Adding a button stores the group in the button's
			// model, which keeps the two choices mutually exclusive after this method returns.
			// Neither button starts selected.
			ButtonGroup grp = new ButtonGroup();
			grp.add(getNewEngineButton());
			grp.add(getOldEngineButton());
		}

		return officeEnginePanel;
	}

	public JRadioButton getNewEngineButton() {
		if (newEngineButton == null) {
			newEngineButton = new JRadioButton(LabelBundle.lookup.getString("NewOfficeConversionEngine")); //$NON-NLS-1$
		}
		return newEngineButton;
	}

	public JRadioButton getOldEngineButton() {
		if (oldEngineButton == null) {
			oldEngineButton = new JRadioButton(LabelBundle.lookup.getString("OldOfficeConversionEngine")); //$NON-NLS-1$
		}
		return oldEngineButton;
	}

	public PopupLabel getEngineHelpLink() {
		if (engineHelpLink == null) {
			engineHelpLink = new PopupLabel(LabelBundle.lookup.getString("ShowEngineHelp")); //$NON-NLS-1$
		}
		return engineHelpLink;
	}

	public JPanel getPowerPointPanel() {
		if (powerPointPanel == null) {
			powerPointPanel = new JPanel(new MigLayout("fillx"));
			powerPointPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("PowerPointToPDF"))); //$NON-NLS-1$
			powerPointPanel.add(getPptNoEmbedFontsButton(), "wrap");
			powerPointPanel.add(getPptEmbedFontsButton(), "wrap");
			// "split 5" puts this label and the next four components (combo, max-missing label,
			// spinner, help link) on one row, indented by 20. Adding or removing a component on
			// this row means changing that count.
			powerPointPanel.add(getPptEmbedFailLabel(), "gap 20, split 5, span");
			powerPointPanel.add(getPptFallbackFontCombo());
			powerPointPanel.add(getPptMaxMissingCharsLabel(), "gap 20");
			powerPointPanel.add(getPptMaxMissingCharsSpinner());
			powerPointPanel.add(getPptMaxMissingCharsHelp());
			// This is a second indented row. "split 3" holds the label, text field and browse
			// button, and "growx" gives the field the spare width.
			powerPointPanel.add(getPptFallbackFontLabel(), "gap 20, split 3, span");
			powerPointPanel.add(getPptFallbackFontField(), "growx");
			powerPointPanel.add(getPptBrowseButton());

			ButtonGroup pptButtonGroup = new ButtonGroup();
			pptButtonGroup.add(getPptEmbedFontsButton());
			pptButtonGroup.add(getPptNoEmbedFontsButton());
		}

		return powerPointPanel;
	}

	public JRadioButton getPptEmbedFontsButton() {
		if (pptEmbedFontsButton == null) {
			pptEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("EmbedFonts")); //$NON-NLS-1$
		}
		return pptEmbedFontsButton;
	}

	public JRadioButton getPptNoEmbedFontsButton() {
		if (pptNoEmbedFontsButton == null) {
			pptNoEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("NoEmbedFonts")); //$NON-NLS-1$
		}
		return pptNoEmbedFontsButton;
	}

	public JLabel getPptEmbedFailLabel() {
		if (pptEmbedFailLabel == null) {
			pptEmbedFailLabel = new JLabel(LabelBundle.lookup.getString("EmbedFail") + ":"); //$NON-NLS-1$
		}
		return pptEmbedFailLabel;
	}

	public JComboBox<String> getPptFallbackFontCombo() {
		if (pptFallbackFontCombo == null) {
			// The combo is created empty and nothing in this class adds items, so it shows no
			// choices until a caller fills it.
			pptFallbackFontCombo = new JComboBox<String>();
		}
		return pptFallbackFontCombo;
	}
	
	public JLabel getPptFallbackFontLabel() {
		if (pptFallbackFontLabel == null) {
			pptFallbackFontLabel = new JLabel(LabelBundle.lookup.getString("FallbackFont")); //$NON-NLS-1$
		}
		return pptFallbackFontLabel;
	}

	public JTextField getPptFallbackFontField() {
		if (pptFallbackFontField == null) {
			// 25 columns sets the field's preferred width; the "growx" it is added with lets it
			// widen beyond that.
			pptFallbackFontField = new JTextField(25);
		}
		return pptFallbackFontField;
	}
	
	public JButton getPptBrowseButton() {
		if (pptBrowseButton == null) {
			// No action listener is attached in this class, so the button does nothing until a
			// caller adds one.
			pptBrowseButton = new JButton(Messages.bundle.getString("Browse"));
		}
		return pptBrowseButton;
	}
	
	public JLabel getPptMaxMissingCharsLabel() {
		if (pptMaxMissingCharsLabel == null) {
			// This text comes from Localizer rather than LabelBundle, and the colon is appended
			// here.
			pptMaxMissingCharsLabel = new JLabel(Localizer.bundle.getString("MaxMissingChars") + ":");
		}
		return pptMaxMissingCharsLabel;
	}
	
	public JSpinner getPptMaxMissingCharsSpinner() {
		if (pptMaxMissingCharsSpinner == null) {
			// The spinner starts at 5 and steps by 1 within -1 to 99999. The Excel and Word
			// spinners use the same model values; keep all three alike.
			pptMaxMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(5, -1, 99999, 1));
		}
		return pptMaxMissingCharsSpinner;
	}
	
	public PopupLabel getPptMaxMissingCharsHelp() {
		if (pptMaxMissingCharsHelp == null) {
			pptMaxMissingCharsHelp = new PopupLabel(LabelBundle.lookup.getString("MaxMissingCharHelp"));
		}
		return pptMaxMissingCharsHelp;
	}
	
	public JPanel getExcelPanel() {
		if (excelPanel == null) {
			excelPanel = new JPanel(new MigLayout("fillx"));
			// Stores the looked-up text as this panel's "Keywords" client property; nothing in
			// this class reads it back.
			excelPanel.putClientProperty("Keywords", LabelBundle.lookup.getString("ExceltoPDFPanelKeywords")); //$NON-NLS-1$

			excelPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ExcelToPDF")));
			{
				excelPanel.add(getExcelBookmarkPerSheetCheckBox(), "spanx, wrap");

				// Each "split 2, span" row puts a label beside its control across the full width,
				// and the "wrap" on the control ends the row.
				excelPanel.add(new JLabel(LabelBundle.lookup.getString("Scaling") + ":"), "split 2, span");
				excelPanel.add(getExcelPagingCombo(), "wrap");
				excelPanel.add(new JLabel(LabelBundle.lookup.getString("MaxPgCount") + ":"), "split 2, span");
				excelPanel.add(getExcelMaxPgCountSpinner(), "wrap");

				excelPanel.add(this.getExcelNoEmbedFontsButton(), "wrap");
				excelPanel.add(this.getExcelEmbedFontsButton(), "wrap");
				
				// This is the same five-component indented row as in the PowerPoint panel: label,
				// combo, max-missing label, spinner and help link.
				excelPanel.add(this.getExcelEmbedFailLabel(), "gap 20, split 5, span");
				excelPanel.add(this.getExcelEmbedFailCombo());
				
				excelPanel.add(this.getExcelMaxMissingCharsLabel(), "gap 20");
				excelPanel.add(this.getExcelMaxMissingCharsSpinner());
				excelPanel.add(this.getExcelMaxMissingCharsHelp());
				
				excelPanel.add(getExcelFallbackFontLabel(), "gap 20, split 3, span");
				excelPanel.add(getExcelFallbackFontField(), "growx");
				excelPanel.add(getExcelBrowseButton());
			}

			// Makes the Excel embed and no-embed buttons mutually exclusive. This local group is
			// separate from the one created in getWordPanel.
			ButtonGroup wordButtonGroup = new ButtonGroup();
			wordButtonGroup.add(getExcelEmbedFontsButton());
			wordButtonGroup.add(getExcelNoEmbedFontsButton());
		}

		return excelPanel;
	}

	public JCheckBox getExcelBookmarkPerSheetCheckBox() {
		if (excelBookmarkPerSheetCheckBox == null) {
			excelBookmarkPerSheetCheckBox = new JCheckBox(LabelBundle.lookup.getString("BookmarkPerSheet")); //$NON-NLS-1$
		}
		return excelBookmarkPerSheetCheckBox;
	}

	public JComboBox<ExcelConvertOptions.Paging> getExcelPagingCombo() {
		if (excelPagingCombo == null) {
			// The combo is created empty; paging values must be added by a caller before any
			// choice shows.
			excelPagingCombo = new JComboBox<ExcelConvertOptions.Paging>();
		}
		return excelPagingCombo;
	}
	
	public JLabel getExcelMaxMissingCharsLabel() {
		if (excelMaxMissingCharsLabel == null) {
			excelMaxMissingCharsLabel = new JLabel(Localizer.bundle.getString("MaxMissingChars") + ":");
		}

		return excelMaxMissingCharsLabel;
	}
	
	public JSpinner getExcelMaxMissingCharsSpinner() {
		if (excelMaxMissingCharsSpinner == null) {
			excelMaxMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(5, -1, 99999, 1));
		}
		return excelMaxMissingCharsSpinner;
	}
	
	public PopupLabel getExcelMaxMissingCharsHelp() {
		if (excelMaxMissingCharsHelp == null) {
			excelMaxMissingCharsHelp = new PopupLabel(LabelBundle.lookup.getString("MaxMissingCharHelp"));
		}
		return excelMaxMissingCharsHelp;
	}
	
	public JLabel getWordMaxMissingCharsLabel() {
		if (wordMaxMissingCharsLabel == null) {
			wordMaxMissingCharsLabel = new JLabel(Localizer.bundle.getString("MaxMissingChars") + ":");
		}
		return wordMaxMissingCharsLabel;
	}
	
	public JSpinner getWordMaxMissingCharsSpinner() {
		if (wordMaxMissingCharsSpinner == null) {
			wordMaxMissingCharsSpinner = new JSpinner(new SpinnerNumberModel(5, -1, 99999, 1));
		}
		return wordMaxMissingCharsSpinner;
	}
	
	public PopupLabel getWordMaxMissingCharsHelp() {
		if (wordMaxMissingCharsHelp == null) {
			wordMaxMissingCharsHelp = new PopupLabel(LabelBundle.lookup.getString("MaxMissingCharHelp"));
		}
		return wordMaxMissingCharsHelp;
	}
	
	public JSpinner getExcelMaxPgCountSpinner() {
		if (excelMaxPgCountSpinner == null) {
			// The spinner starts at 2000 and stays within 1 to 5000, so zero or a negative page
			// count cannot be entered through it.
			excelMaxPgCountSpinner = new JSpinner(new SpinnerNumberModel(2000, 1, 5000, 1));
		}

		return excelMaxPgCountSpinner;
	}
	
	public JRadioButton getExcelEmbedFontsButton() {
		if (excelEmbedFontsButton == null) {
			excelEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("EmbedFonts")); //$NON-NLS-1$
		}
		return excelEmbedFontsButton;
	}
	
	public JRadioButton getExcelNoEmbedFontsButton() {
		if (excelNoEmbedFontsButton == null) {
			excelNoEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("NoEmbedFonts")); //$NON-NLS-1$
		}
		return excelNoEmbedFontsButton;
	}
	
	public JLabel getExcelEmbedFailLabel() {
		if (excelEmbedFailLabel == null) {
			excelEmbedFailLabel = new JLabel(LabelBundle.lookup.getString("EmbedFail") + ":"); //$NON-NLS-1$
		}
		return excelEmbedFailLabel;
	}
	
	public JComboBox<String> getExcelEmbedFailCombo() {
		if (excelEmbedFailCombo == null) {
			excelEmbedFailCombo = new JComboBox<String>();
		}
		return excelEmbedFailCombo;
	}
	
	public JLabel getExcelFallbackFontLabel() {
		if (excelFallbackFontLabel == null) {
			excelFallbackFontLabel = new JLabel(LabelBundle.lookup.getString("FallbackFont")); //$NON-NLS-1$
		}
		return excelFallbackFontLabel;
	}
	
	public JTextField getExcelFallbackFontField() {
		if (excelFallbackFontField == null) {
			excelFallbackFontField = new JTextField(25);
		}
		return excelFallbackFontField;
	}
	
	public JButton getExcelBrowseButton() {
		if (excelBrowseButton == null) {
			excelBrowseButton = new JButton(Messages.bundle.getString("Browse"));
		}
		return excelBrowseButton;
	}

	/**
	 * Create and return the word to PDF panel
	 * 
	 * @return A panel containing the Word to PDF UI elements
	 */
	public JPanel getWordPanel() {
		if (wordPanel == null) {
			// "wrap 1" gives a single column, so each add goes on its own row unless a split
			// gathers several components into one cell.
			wordPanel = new JPanel(new MigLayout("fillx, wrap 1"));
			wordPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("WordToPDF")));
			wordPanel.add(getWordNoEmbedFontsButton());
			wordPanel.add(getWordEmbedFontsButton());
			// With one column no "span" is needed. "split 5" groups this label with the combo,
			// max-missing label, spinner and help link.
			wordPanel.add(getWordEmbedFailLabel(), "gap 20, split 5");
			wordPanel.add(getWordEmbedFailCombo());
			
			wordPanel.add(getWordMaxMissingCharsLabel(), "gap 20");
			wordPanel.add(getWordMaxMissingCharsSpinner());
			wordPanel.add(getWordMaxMissingCharsHelp());
			
			wordPanel.add(getWordFallbackFontLabel(), "gap 20, split 3");
			wordPanel.add(getWordFallbackFontField(), "growx");
			wordPanel.add(getWordBrowseButton());
			
			ButtonGroup wordButtonGroup = new ButtonGroup();
			wordButtonGroup.add(getWordEmbedFontsButton());
			wordButtonGroup.add(getWordNoEmbedFontsButton());

			// It is added after the font rows, so the bookmarks checkbox appears below them.
			wordPanel.add(getWordHeadingsBookmarksCheckBox(), "spanx, wrap");

			// "split 4" keeps the DPI label, combo, custom DPI field and help link on one row.
			wordPanel.add(new JLabel(LabelBundle.lookup.getString("ImageDPIresolution") + ":"), "split 4");
			wordPanel.add(getWordDpiCombo());
			// This layout has no hidemode of its own, so "hidemode 2" is set on the field. While
			// the field is hidden it has zero size and no gaps, so the help link sits right after
			// the combo.
			wordPanel.add(getDpiPreviewPanel(), "hidemode 2");
			// This help link is not kept in a field and has no getter. Its text joins two messages
			// with two spaces.
			wordPanel.add(new PopupLabel(Messages.bundle.getString("DPIHelp") + "  " + Messages.bundle.getString("DPIHelpCommon")));
		}
		
		return wordPanel;
	}

	/**
	 * The radio button to embed fonts in word document
	 */
	public JRadioButton getWordEmbedFontsButton() {
		if (wordEmbedFontsButton == null) {
			wordEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("EmbedFonts")); //$NON-NLS-1$
		}

		return wordEmbedFontsButton;
	}

	/**
	 * The radio button not to embed fonts in word document
	 */
	public JRadioButton getWordNoEmbedFontsButton() {
		if (wordNoEmbedFontsButton == null) {
			wordNoEmbedFontsButton = new JRadioButton(LabelBundle.lookup.getString("NoEmbedFonts")); //$NON-NLS-1$
		}

		return wordNoEmbedFontsButton;
	}

	/**
	 * The label displayed when we are having trouble embedding fonts and moving to a fallback font
	 */
	public JLabel getWordEmbedFailLabel() {
		if (wordEmbedFailLabel == null) {
			wordEmbedFailLabel = new JLabel(LabelBundle.lookup.getString("EmbedFail") + ":"); //$NON-NLS-1$
		}

		return wordEmbedFailLabel;
	}

	/**
	 * The combobox containing the list of fallback fonts that will be used when fonts can't be embedded in word
	 */
	public JComboBox<String> getWordEmbedFailCombo() {
		if (wordEmbedFailCombo == null) {
			wordEmbedFailCombo = new JComboBox<String>();
		}

		return wordEmbedFailCombo;
	}

	/**
	 * The label for the fallback font field
	 */
	public JLabel getWordFallbackFontLabel() {
		if (wordFallbackFontLabel == null) {
			wordFallbackFontLabel = new JLabel(LabelBundle.lookup.getString("FallbackFont")); //$NON-NLS-1$
		}

		return wordFallbackFontLabel;
	}

	/**
	 * The text field holding the fallback font
	 */
	public JTextField getWordFallbackFontField() {
		if (wordFallbackFontField == null) {
			wordFallbackFontField = new JTextField(25);
		}

		return wordFallbackFontField;
	}
	
	public JButton getWordBrowseButton() {
		if (wordBrowseButton == null) {
			wordBrowseButton = new JButton(Messages.bundle.getString("Browse"));
		}
		return wordBrowseButton;
	}

	/**
	 * The checkbox for the create headings bookmarks. If checked, the generated PDF
	 * will contain bookmarks for each of the document headings detected
	 */
	public JCheckBox getWordHeadingsBookmarksCheckBox() {
		if (wordHeadingsBookmarksCheckBox == null) {
			wordHeadingsBookmarksCheckBox = new JCheckBox(LabelBundle.lookup.getString("CreateHeadingsBookmarks")); //$NON-NLS-1$
		}

		return wordHeadingsBookmarksCheckBox;

	}

	/**
	 * Combobox containing the PDF image DPI options
	 */
	public JComboBox<String> getWordDpiCombo() {
		if (wordDpiCombo == null) {
			// The combo is created empty; no DPI choices are set in this class.
			wordDpiCombo = new JComboBox<String>();
		}

		return wordDpiCombo;
	}

	/**
	 * Entry for a custom DPI value, hidden initially
	 */
	public NumberField getDpiPreviewPanel() {
		if (dpiPreviewPanel == null) {
			dpiPreviewPanel = new NumberField(300, 50, 1200, 4, NumberFieldType.DPI);

			// The field starts hidden; its row closes up around it until a caller makes it
			// visible.
			dpiPreviewPanel.setVisible(false);
		}
		return dpiPreviewPanel;
	}
	
	public JPanel getPdfToExcelPanel() {
		if (pdfToExcelPanel == null) {
			pdfToExcelPanel = new JPanel(new MigLayout());
			pdfToExcelPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("PDFToExcel")));
			
			pdfToExcelPanel.add(getNonTableContentCheckBox(), "wrap");
			pdfToExcelPanel.add(getMultiSheetExcelButton(), "wrap");
			pdfToExcelPanel.add(getPageSingleSheetExcelButton(), "wrap");
			pdfToExcelPanel.add(getSingleSheetExcelButton(), "wrap");
			
			// This is a three-way exclusive choice. None is selected at first, so reading the
			// buttons before a selection finds all three unselected.
			ButtonGroup grp = new ButtonGroup();
			grp.add(getMultiSheetExcelButton());
			grp.add(getPageSingleSheetExcelButton());
			grp.add(getSingleSheetExcelButton());
		}
		
		return pdfToExcelPanel;
	}
	
	public JCheckBox getNonTableContentCheckBox() {
		if (nonTableContentCheckBox == null) {
			nonTableContentCheckBox = new JCheckBox(LabelBundle.lookup.getString("NonTableContent"));
		}
		
		return nonTableContentCheckBox;
	}
	
	public JRadioButton getMultiSheetExcelButton() {
		if (multiSheetExcelButton == null) {
			multiSheetExcelButton = new JRadioButton(LabelBundle.lookup.getString("MultiSheetExcel"));
		}
		return multiSheetExcelButton;
	}
	
	public JRadioButton getSingleSheetExcelButton() {
		if (singleSheetExcelButton == null) {
			singleSheetExcelButton = new JRadioButton(LabelBundle.lookup.getString("SingleSheetExcel"));
		}
		
		return singleSheetExcelButton;
	}
	
	public JRadioButton getPageSingleSheetExcelButton() {
		if (pageSingleSheetExcelButton == null) {
			pageSingleSheetExcelButton = new JRadioButton(LabelBundle.lookup.getString("PageSingleSheetExcel"));
		}
		
		return pageSingleSheetExcelButton;
	}
}
