/*
 * Builds a modal, fixed-size Swing dialog that collects settings for exporting document pages to a
 * file format, such as destination folder, file name pattern, page range, resolution and
 * format-specific options. The constructor stores the format string and builds the content pane
 * once, from a destination panel that lays out every option control and a bar with OK and Cancel.
 * Each control comes from a lazy getter that caches it in a field, so the layout code, button
 * grouping and refreshFormat all work on the same instances. refreshFormat then shows or hides
 * groups of controls to match the format and can be called again later to switch formats without
 * rebuilding. Callers read the user's choices through the public getters.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.QualitySlider;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ExportFormatDialog extends BaseDialog {
	/**
	 * Compared case-insensitively against the format string; "SVG" and "HTML" are tested as
	 * literals in refreshFormat instead.
	 */
	private static final String FORMAT_JPEG = "jpeg"; //$NON-NLS-1$
	private static final String FORMAT_TIFF = "tiff"; //$NON-NLS-1$
	private static final long DEFAULT_FLAG = 0x1L;

	private JPanel contentPanel = null;
	private PageRangePanel destinationPanel;
	private HintTextField destinationField = null;
	private JButton browseButton = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private HintTextField fileNameField = null;
	private PopupLabel dpiHelpLabel = null;
	private PopupLabel filePatternHelp = null;
	private JLabel jpgQualityLabel = null;
	private PopupLabel jpgQualityHelp = null;
	private JLabel dpiLabel = null;
	private JSpinner dpiSpinner = null;
	/**
	 * Format name from the constructor or the latest refreshFormat call; it appears in the title
	 * and decides which controls are visible.
	 */
	private String format;
	private JLabel compressionLabel = null;
	private JComboBox tiffCompressionCombo = null;
	private PopupLabel tiffCompressionHelp = null;
	private QualitySlider jpgQualitySlider = null;
	private JPanel tiffPanel = null;
	private JCheckBox singleTiffCheck = null;
	private JCheckBox grayscaleCheck = null;
	private JCheckBox rememberFolderCheck = null;
	private JCheckBox compressImagesCheck = null;
	private JCheckBox pageBorderCheck = null;
	private JLabel convertToLabel = null;
	private JRadioButton htmlFixedSvgRadio = null;
	private JRadioButton fixedLayoutRadio = null;
	private JRadioButton reflowRadio = null;
	private JRadioButton singleSvgRadio = null;
	private JRadioButton separateSvgRadio = null;
	private JLabel exportImageLabel = null;
	private JComboBox<String> imageFormatCombo = null;

	/**
	 * Create the dialog.
	 */
	public ExportFormatDialog(Window owner, String format) {
		super(owner);
		// Must be assigned before buildDialog, because buildDialog passes this field to
		// refreshFormat.
		this.format = format;
		buildDialog();
	}

	private void buildDialog() {
		setModal(true);
		setResizable(false);

		// The whole control tree is created here through the cached getters, so the later
		// visibility calls act on components already in the layout.
		setContentPane(createContentPanel());
		// Pressing Enter anywhere in the dialog activates OK.
		getRootPane().setDefaultButton(getOkButton());

		// Runs last so the initial visibility is applied after every control has been placed.
		refreshFormat(format);
	}

	/**
	 * SVG (exact match) or any format starting with HTML shows the convert-to label, page border,
	 * compress images and quality controls, and hides DPI. Only SVG shows the single/separate SVG
	 * radios, and only an HTML prefix shows the three HTML radios. "jpeg" shows quality plus DPI,
	 * "tiff" shows DPI plus the compression row and single-TIFF panel, and any other format, e.g.
	 * "png", shows only DPI. For example "html5" starts with HTML, so it gets the HTML radios and
	 * the quality slider but no DPI spinner.
	 */
	protected void refreshFormat(String format) {
		this.format = format;
		// The format is shown as passed, not upper-cased: "tiff" yields the localized prefix, a
		// space, then "tiff".
		setTitle(LabelBundle.PropertyStrings.getString("ExportPagesas") + ' ' + this.format); //$NON-NLS-1$

		// The same SVG-or-HTML test is repeated on several lines; changing which formats get a
		// control means editing each matching condition together.
		getCompressImagesCheck().setVisible(ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$
		getPageBorderCheck().setVisible(ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$//$NON-NLS-2$

		getConvertToLabel().setVisible(ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$  //$NON-NLS-2$
		getSingleSvgRadio().setVisible(ColorUtil.equalsIgnoreCase(format, "SVG")); //$NON-NLS-1$ 
		getSeparateSvgRadio().setVisible(ColorUtil.equalsIgnoreCase(format, "SVG")); //$NON-NLS-1$ 

		getDpiLabel().setVisible(!ColorUtil.equalsIgnoreCase(format, "SVG") && !ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$
		getDpiSpinner().setVisible(!ColorUtil.equalsIgnoreCase(format, "SVG") && !ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$
		getDpiHelpLabel().setVisible(!ColorUtil.equalsIgnoreCase(format, "SVG") && !ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$

		getHtmlFixedSvgRadio().setVisible(ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ 
		getFixedLayoutRadio().setVisible(ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ 
		getReflowRadio().setVisible(ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ 

		getJpgQualityLabel().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_JPEG) || ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getJpgQualitySlider().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_JPEG) || ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getJpgQualityHelp().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_JPEG) || ColorUtil.equalsIgnoreCase(format, "SVG") || ColorUtil.startsWithIgnoreCase(format, "HTML")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		getCompressionLabel().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_TIFF));
		getTiffCompressionCombo().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_TIFF));
		getGrayscaleCheck().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_TIFF));
		getTiffCompressionHelp().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_TIFF));

		getTiffPanel().setVisible(ColorUtil.equalsIgnoreCase(format, FORMAT_TIFF));

		// The destination panel uses hidemode 3, so hidden controls take no space; revalidating
		// makes the layout close the gaps they leave.
		revalidate();
	}

	private JPanel createContentPanel() {
		if (contentPanel == null) {
			// The "[]push[]" row constraint, together with filly, pushes the button bar to the
			// bottom of the dialog.
			contentPanel = new JPanel(new MigLayout("filly", "", "[]push[]")); //$NON-NLS-1$


			contentPanel.add(getDestinationPanel(), "wrap"); //$NON-NLS-1$

			contentPanel.add(createButtonPanel(), "growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	public JLabel getExportImageLabel() {
		if (exportImageLabel == null) {
			exportImageLabel = new JLabel("Export image as:");
			// refreshFormat never touches this label or the image format combo, so both stay
			// hidden until a caller makes them visible.
			exportImageLabel.setVisible(false);
		}
		return exportImageLabel;
	}

	public JComboBox<String> getImageFormatCombo() {
		if (imageFormatCombo == null) {
			imageFormatCombo = new JComboBox<String>();
			// Adding to an empty DefaultComboBoxModel selects the first element, so "GIF" is
			// selected by default.
			DefaultComboBoxModel model = new DefaultComboBoxModel<String>();
			model.addElement("GIF");
			model.addElement("JPEG");
			model.addElement("PNG");
			model.addElement("TIFF");
			imageFormatCombo.setModel(model);
			imageFormatCombo.setVisible(false);

		}
		return imageFormatCombo;
	}

	public PageRangePanel getDestinationPanel() {
		if (destinationPanel == null) {
			// Anonymous subclass that replaces the base panel layout with one grid holding every
			// export option alongside the inherited page range controls; the xpos argument is
			// ignored.
			destinationPanel = new PageRangePanel(null) {

				@Override
				public JPanel getPanel(String xpos) {
					// The inherited panel field caches the built grid, so repeated getPanel calls
					// return the same panel instead of adding the controls twice.
					if (panel == null) {
						// Three columns: right-aligned labels, fields, and a third column for
						// buttons and help icons. hidemode 3 lets refreshFormat collapse whole
						// rows.
						panel = new JPanel(new MigLayout("hidemode 3, fillx", "[right]10[]10[]"));

						panel.add(getExportImageLabel());
						panel.add(getImageFormatCombo(), "w pref + 50, wrap 20");

						panel.add(new JLabel(LabelBundle.PropertyStrings.getString("DestinationFolder") + ':')); //$NON-NLS-1$
						// "sg txt" puts this field and the file name field in one size group so
						// they share a width. The minimum width scales with the display, e.g. a
						// factor of 1.5 gives 375 pixels, with the cast dropping any fraction.
						panel.add(getDestinationField(), "sg txt, growx, wmin " + (int) (250 * Platform.getScaleFactor())); //$NON-NLS-1$
						panel.add(getBrowseButton(), "wrap 0px"); //$NON-NLS-1$
						// skip 1 leaves the label column empty so the checkbox lines up under the
						// destination field.
						panel.add(getRememberFolderCheck(), "skip 1, wrap 10px"); //$NON-NLS-1$

						panel.add(new JLabel(LabelBundle.PropertyStrings.getString("FileNamePattern") + ':')); //$NON-NLS-1$
						panel.add(getFileNameField(), "sg txt, growx"); //$NON-NLS-1$
						panel.add(getFilePatternHelp(), "wrap"); //$NON-NLS-1$
						
						panel.add(getConvertToLabel());
						panel.add(getHtmlFixedSvgRadio(), "wrap"); //$NON-NLS-1$
						panel.add(getFixedLayoutRadio(), "skip 1, wrap"); //$NON-NLS-1$
						panel.add(getReflowRadio(), "skip 1, wrap"); //$NON-NLS-1$

						// The group makes the three HTML radios mutually exclusive; none is
						// selected here, so the caller must choose a default.
						ButtonGroup bgHTML = new ButtonGroup();
						bgHTML.add(getHtmlFixedSvgRadio());
						bgHTML.add(getFixedLayoutRadio());
						bgHTML.add(getReflowRadio());

						// These SVG rows follow the HTML rows under the same convert-to label, and
						// only one of the two sets is visible for a given format.
						panel.add(getSingleSvgRadio(), "wrap"); //$NON-NLS-1$
						panel.add(getSeparateSvgRadio(), "skip 1, wrap"); //$NON-NLS-1$

						ButtonGroup bgSVG = new ButtonGroup();
						bgSVG.add(getSingleSvgRadio());
						bgSVG.add(getSeparateSvgRadio());

						// The page range label, combo, field and help text come from the
						// PageRangePanel base class.
						panel.add(getSubsetLabel());
						panel.add(getRangeCombo(), "wrap"); //$NON-NLS-1$

						panel.add(getPagesLabel());
						panel.add(getRangeField(), "growx"); //$NON-NLS-1$
						panel.add(getHelpText(), "wrap"); //$NON-NLS-1$

						panel.add(getDpiLabel());
						panel.add(getDpiSpinner(), "w pref+20"); //$NON-NLS-1$
						panel.add(getDpiHelpLabel(), "wrap"); //$NON-NLS-1$

						panel.add(getPageBorderCheck(), "skip 1, gaptop 10px, wrap"); //$NON-NLS-1$
						panel.add(getCompressImagesCheck(), "skip 1, wrap"); //$NON-NLS-1$

						panel.add(getJpgQualityLabel(), "gaptop rel, aligny top"); //$NON-NLS-1$
						panel.add(getJpgQualitySlider(), "growx"); //$NON-NLS-1$
						panel.add(getJpgQualityHelp(), "aligny top"); //$NON-NLS-1$

						panel.add(getCompressionLabel());
						// split 2 puts the compression combo and the grayscale checkbox in one
						// cell, and the help icon then ends the row.
						panel.add(getTiffCompressionCombo(), "sg combo, split 2"); //$NON-NLS-1$
						panel.add(getGrayscaleCheck());
						panel.add(getTiffCompressionHelp(), "wrap"); //$NON-NLS-1$

						// skip 1 places the single-TIFF checkbox panel in the field column, below
						// the compression row.
						panel.add(getTiffPanel(), "skip 1"); //$NON-NLS-1$
					}
					return panel;
				}
			};
		}

		return destinationPanel;
	}

	public QualitySlider getJpgQualitySlider() {
		if (jpgQualitySlider == null) {
			jpgQualitySlider = new QualitySlider();
		}
		return jpgQualitySlider;
	}

	private JPanel getTiffPanel() {
		if (tiffPanel == null) {
			// Zero gaps and insets keep the checkbox aligned with the controls above it in the
			// outer grid.
			tiffPanel = new JPanel(new MigLayout("fillx, gap 0, insets 0")); //$NON-NLS-1$

			// The wrapping panel lets refreshFormat show or hide the single-TIFF option through
			// one component.
			tiffPanel.add(getSingleTiffCheck());
		}
		return tiffPanel;
	}

	public JCheckBox getCompressImagesCheck() {
		if (compressImagesCheck == null) {
			compressImagesCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("CompressImages")); //$NON-NLS-1$
		}
		return compressImagesCheck;
	}

	public JLabel getJpgQualityLabel() {
		if (jpgQualityLabel == null) {
			jpgQualityLabel = new JLabel(Messages.getString("JPGQuality") + ':'); //$NON-NLS-1$
		}
		return jpgQualityLabel;
	}

	public JLabel getConvertToLabel() {
		if (convertToLabel == null) {
			convertToLabel = new JLabel(LabelBundle.PropertyStrings.getString("ConvertTo") + ':'); //$NON-NLS-1$
		}
		return convertToLabel;
	}

	public JRadioButton getHtmlFixedSvgRadio() {
		if (htmlFixedSvgRadio == null) {
			htmlFixedSvgRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("HTMLWithFixedSVG")); //$NON-NLS-1$
		}
		return htmlFixedSvgRadio;
	}

	public JRadioButton getFixedLayoutRadio() {
		if (fixedLayoutRadio == null) {
			fixedLayoutRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("FixedLayoutHTML")); //$NON-NLS-1$
		}
		return fixedLayoutRadio;
	}

	public JRadioButton getReflowRadio() {
		if (reflowRadio == null) {
			reflowRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("FullReflowHTML")); //$NON-NLS-1$
		}
		return reflowRadio;
	}

	public JRadioButton getSingleSvgRadio() {
		if (singleSvgRadio == null) {
			singleSvgRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("SingleSVGPerDocument")); //$NON-NLS-1$
		}
		return singleSvgRadio;
	}

	public JRadioButton getSeparateSvgRadio() {
		if (separateSvgRadio == null) {
			separateSvgRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("SeparateSVGPerPage")); //$NON-NLS-1$
		}
		return separateSvgRadio;
	}

	public JCheckBox getPageBorderCheck() {
		if (pageBorderCheck == null) {
			pageBorderCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("PageBorder")); //$NON-NLS-1$
		}
		return pageBorderCheck;
	}

	private JLabel getCompressionLabel() {
		if (compressionLabel == null) {
			compressionLabel = new JLabel(Messages.getString("Compression") + ':'); //$NON-NLS-1$
		}
		return compressionLabel;
	}

	public HintTextField getDestinationField() {
		if (destinationField == null) {
			destinationField = new HintTextField();
		}
		return destinationField;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("..."); //$NON-NLS-1$
			// Not focusable, so clicking it leaves keyboard focus in the text fields.
			browseButton.setFocusable(false);
		}
		return browseButton;
	}

	/**
	 * Creates the panel with the buttons (OK, Cancel).
	 *
	 * @return The buttons panel.
	 */
	private ButtonBar createButtonPanel() {
		// Built anew on each call; createContentPanel calls it only once because it guards on
		// contentPanel.
		ButtonBar buttonPanel = ButtonBar.create();

		// The tag strings mark the role of each button in the bar.
		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonPanel;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	public HintTextField getFileNameField() {
		if (fileNameField == null) {
			fileNameField = new HintTextField();
			fileNameField.setHorizontalAlignment(JTextField.LEFT);
		}
		return fileNameField;
	}

	private PopupLabel getDpiHelpLabel() {
		if (dpiHelpLabel == null) {
			// Joins the shared DPI help text and the resolution help with two spaces into one
			// popup.
			dpiHelpLabel = new PopupLabel(Messages.getString("DPIHelpCommon") + "  " + LabelBundle.PropertyStrings.getString("DPIResolutionHelp")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dpiHelpLabel;
	}

	protected PopupLabel getFilePatternHelp() {
		if (filePatternHelp == null) {
			filePatternHelp = new PopupLabel(LabelBundle.PropertyStrings.getString("FilePatternHelp")); //$NON-NLS-1$
		}
		return filePatternHelp;
	}

	private PopupLabel getJpgQualityHelp() {
		if (jpgQualityHelp == null) {
			jpgQualityHelp = new PopupLabel(Messages.getString("JPGQualityHelp")); //$NON-NLS-1$
		}
		return jpgQualityHelp;
	}

	private PopupLabel getTiffCompressionHelp() {
		if (tiffCompressionHelp == null) {
			tiffCompressionHelp = new PopupLabel(LabelBundle.PropertyStrings.getString("TIFFCompressionHelp")); //$NON-NLS-1$
		}
		return tiffCompressionHelp;
	}

	public JLabel getDpiLabel() {
		if (dpiLabel == null) {
			dpiLabel = new JLabel(Messages.getString("DPIresolution") + ':'); //$NON-NLS-1$
		}
		return dpiLabel;
	}

	public JSpinner getDpiSpinner() {
		if (dpiSpinner == null) {
			// The default model of a new JSpinner is an unbounded integer starting at 0, so
			// callers must set the model or value before showing the dialog.
			dpiSpinner = new JSpinner();
		}
		return dpiSpinner;
	}

	@SuppressWarnings("unchecked")
	public JComboBox getTiffCompressionCombo() {
		if (tiffCompressionCombo == null) {
			tiffCompressionCombo = new JComboBox();

			// These are the combo's actual items, so getSelectedItem returns one of these strings
			// or the TIFFOptions constant; the first, "CCITT RLE", is selected by default.
			Vector compValues = new Vector();
			compValues.add("CCITT RLE"); //$NON-NLS-1$
			compValues.add("CCITT T.4"); //$NON-NLS-1$
			compValues.add("CCITT T.6"); //$NON-NLS-1$
			compValues.add("PackBits"); //$NON-NLS-1$
			compValues.add("LZW"); //$NON-NLS-1$
			compValues.add("ZLib"); //$NON-NLS-1$
			compValues.add("Deflate"); //$NON-NLS-1$
			compValues.add(TIFFOptions.TIFF_NO_COMPRESSION);

			// Display labels are added in the same order as compValues, so index i of one pairs
			// with index i of the other; adding or reordering an option means changing both
			// vectors together.
			Vector labels = new Vector();
			labels.add("CCITT RLE (" + LabelBundle.PropertyStrings.getString("BW") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			labels.add(ImageExportDialog2.GROUP3_FAX_LABEL);
			labels.add(ImageExportDialog2.GROUP4_FAX_LABEL);
			labels.add(ImageExportDialog2.PACK_BITS_LABEL);
			labels.add("LZW (" + Localizer.AnnotationStrings.getString("Color") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			labels.add("ZLib (" + Localizer.AnnotationStrings.getString("Color") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			labels.add("Deflate (" + Localizer.AnnotationStrings.getString("Color") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			labels.add(ImageExportDialog2.NO_COMPRESSION_LABEL);

			tiffCompressionCombo.setModel(new DefaultComboBoxModel(compValues));
			// The renderer gets both vectors, so the list shows the labels while the model keeps
			// the raw compression values.
			tiffCompressionCombo.setRenderer(new ListLabelRenderer(compValues, labels));
		}
		return tiffCompressionCombo;
	}

	public JCheckBox getSingleTiffCheck() {
		if (singleTiffCheck == null) {
			singleTiffCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("SingleTiff")); //$NON-NLS-1$
		}
		return singleTiffCheck;
	}

	public JCheckBox getGrayscaleCheck() {
		if (grayscaleCheck == null) {
			grayscaleCheck = new JCheckBox(Localizer.AnnotationStrings.getString("GrayscaleImages")); //$NON-NLS-1$
		}
		return grayscaleCheck;
	}

	public JCheckBox getRememberFolderCheck() {
		if (rememberFolderCheck == null) {
			rememberFolderCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("RememberFolder")); //$NON-NLS-1$
		}
		return rememberFolderCheck;
	}
}
