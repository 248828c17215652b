/*
 * Collects image-export choices in an ExportFormatDialog and writes them back into ExportSettings
 * and AppSettings: destination folder, file-name pattern, page range, DPI, JPEG quality, and the
 * TIFF, SVG and HTML options. showDialogWithOptions must run first. It creates the options dialog,
 * fills it from the settings and registers this object as the listener for the buttons and
 * toggles. It then either shows the dialog or, when isKeepAspect is false, validates at once.
 * actionPerformed routes the commands; OK leads to validateAndSave, which checks the inputs, asks
 * before overwriting, copies the values into the fields read by the getters and sets RESULT_OK,
 * while Cancel sets RESULT_CANCEL.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.prefs.SvgExportOptions;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Set;

import net.miginfocom.swing.MigLayout;

public class ImageExportDialog2 extends CopyrightPanelBase implements ActionListener {
	protected PdfDocumentReader document;
	/**
	 * A new one is created on each showDialogWithOptions call; every other method assumes it
	 * already exists.
	 */
	private ExportFormatDialog optionsDialog;
	/**
	 * Built over the options dialog's destination panel in showDialogWithOptions; it holds the
	 * preset or typed page range.
	 */
	private PageRangeEditor pageSelector = null;

	private static final String OK_COMMAND = "OK";
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String BROWSE_COMMAND = "Browse";
	private static final String COMPRESS_IMAGES_COMMAND = "CompressImgs";
	private static final String IMAGE_FORMAT_COMMAND = "ImageFormat";
	private static final String TOGGLE_COMMAND = "Toggle";

	final static String GROUP3_FAX_LABEL = "Group 3 Fax (" + LabelBundle.PropertyStrings.getString("BW") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	final static String GROUP4_FAX_LABEL = "Group 4 Fax (" + com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("BW") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	final static String PACK_BITS_LABEL = "Pack Bits (" + Localizer.AnnotationStrings.getString("Color") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	final static String NO_COMPRESSION_LABEL = LabelBundle.PropertyStrings.getString("NoCompression"); //$NON-NLS-1$

	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	/**
	 * Starts at 0, which is neither RESULT_OK nor RESULT_CANCEL, until validateAndSave succeeds or
	 * Cancel is pressed.
	 */
	private int result;
	/**
	 * These values are captured by validateAndSave and returned by the getters; the initial
	 * numbers only apply until a successful save.
	 */
	private File outputFile;
	private String filePattern;
	private int resolution = 150;
	private int quality = 8;
	private String compression = "CCITT T.6"; //$NON-NLS-1$
	private boolean preserveColor = false;
	private boolean preserveSize = false;

	private AppSettings settings;
	private Set<Integer> selectedPages;
	private String format;
	private String filenameBase;

	private ExportSettings exportSettings;
	/**
	 * The range text saved with the settings. It is read from the range field only when
	 * isIncludeAnnotations is true; otherwise it keeps its earlier value, which is null at first.
	 */
	private String textValue;

	public ImageExportDialog2(PdfDocumentReader document) {
		this.document = document;
	}

	/**
	 * Shows the dialog.
	 * 
	 * @param parent the component that will own the dialog
	 * @param filenameBase the base for the default file pattern
	 */
	public void showDialog(Window parent, String filenameBase, AppSettings appSettings, ExportSettings exportSettings, boolean lastPageWasSelectedInViewer, int[] viewerPageSelection) {
		showDialogWithOptions(parent, filenameBase, appSettings, exportSettings, lastPageWasSelectedInViewer, viewerPageSelection, true); // Show dialog, with labels and comboboxes for image format
	}

	/**
	 * Shows the dialog.
	 * 
	 * @param parent the component that will own the dialog
	 * @param filenameBase the base for the default file pattern
	 * @param showImageFormat whether or not to show the export image labels and fields
	 */
	public void showDialogWithOptions(Window parent, String filenameBase, AppSettings appSettings, ExportSettings exportSettings, boolean lastPageWasSelectedInViewer, int[] viewerPageSelection,
			boolean showImageFormat) {
		this.settings = appSettings;
		// A null exportSettings falls back to the image-export settings inside the app settings'
		// stamp settings; appSettings itself is needed in any case, since getDefaultFolder reads
		// it.
		this.exportSettings = exportSettings == null ? this.settings.getStampSettings().getImageExportSettings() : exportSettings;
		optionsDialog = new ExportFormatDialog(parent, this.exportSettings.getImageFormat());

		// format has to be set here, before getDefaultFolder and the extension and folder helpers
		// read it.
		format = this.exportSettings.getImageFormat();
		this.filenameBase = filenameBase;

		// Both branches preload the compress-images and page-border checks. The JPEG quality
		// controls follow the compress check, and in the HTML branch updateEnabledStates also ties
		// them to the HTML-to-SVG radio.
		if (ColorUtil.equalsIgnoreCase(format, "SVG")) { //$NON-NLS-1$
			optionsDialog.getCompressImagesCheck().setSelected(this.exportSettings.isSvgCompressImgs());
			optionsDialog.getPageBorderCheck().setSelected(this.exportSettings.isSvgPageBorder());
			optionsDialog.getSingleSvgRadio().setSelected(ColorUtil.isEqual(this.exportSettings.getSvgConvertTo(), SvgExportOptions.SINGLE_FILE));
			optionsDialog.getSeparateSvgRadio().setSelected(ColorUtil.isEqual(this.exportSettings.getSvgConvertTo(), SvgExportOptions.SEPARATE_FILES));
			optionsDialog.getJpgQualityLabel().setEnabled(optionsDialog.getCompressImagesCheck().isSelected());
			optionsDialog.getJpgQualitySlider().setEnabled(optionsDialog.getCompressImagesCheck().isSelected());
		} else if (ColorUtil.equalsIgnoreCase(format, "HTML")) {//$NON-NLS-1$
			optionsDialog.getCompressImagesCheck().setSelected(this.exportSettings.isSvgCompressImgs());
			optionsDialog.getPageBorderCheck().setSelected(this.exportSettings.isSvgPageBorder());
			optionsDialog.getHtmlFixedSvgRadio().setSelected(ColorUtil.isEqual(this.exportSettings.getHtmlConvertOption(), "HTMLToSVG")); //$NON-NLS-1$
			optionsDialog.getFixedLayoutRadio().setSelected(ColorUtil.isEqual(this.exportSettings.getHtmlConvertOption(), "HTMLFixedLayout")); //$NON-NLS-1$
			optionsDialog.getReflowRadio().setSelected(ColorUtil.isEqual(this.exportSettings.getHtmlConvertOption(), "HTMLFullReflow")); //$NON-NLS-1$
			optionsDialog.getFilePatternHelp().setHelpText(LabelBundle.PropertyStrings.getString("HTMLFilePatternHelp")); //$NON-NLS-1$

			updateEnabledStates();
		}

		// getDefaultFolder also ticks or clears the remember-folder check as a side effect.
		optionsDialog.getDestinationField().setText(getDefaultFolder());
		
		if (Platform.isMacAppStore()) {
			optionsDialog.getDestinationField().setText(""); //$NON-NLS-1$
			optionsDialog.getDestinationField().setEnabled(false);
		}

		// Grayscale is offered only for the listed TIFF compressions. The listener is added before
		// the combo is preset below, so the preset can refresh the check's enabled state.
		optionsDialog.getTiffCompressionCombo().addActionListener((ActionEvent e) -> {
			optionsDialog.getGrayscaleCheck().setEnabled(
					optionsDialog.getTiffCompressionCombo().getSelectedItem() == "PackBits" //$NON-NLS-1$
							|| optionsDialog.getTiffCompressionCombo().getSelectedItem() == "LZW" //$NON-NLS-1$
							|| optionsDialog.getTiffCompressionCombo().getSelectedItem() == "ZLib" //$NON-NLS-1$
							|| optionsDialog.getTiffCompressionCombo().getSelectedItem() == "Deflate" //$NON-NLS-1$
							|| optionsDialog.getTiffCompressionCombo().getSelectedItem() == TIFFOptions.TIFF_NO_COMPRESSION);
		});

		optionsDialog.getDpiSpinner().setValue(this.exportSettings.getDpiRes());
		optionsDialog.getJpgQualitySlider().getSlider().setValue(this.exportSettings.getJpgQuality());
		optionsDialog.getTiffCompressionCombo().setSelectedItem(this.exportSettings.getTiffCompression());
		optionsDialog.getSingleTiffCheck().setSelected(this.exportSettings.isTiffSingle());
		optionsDialog.getGrayscaleCheck().setSelected(this.exportSettings.isTiffGrayscale());

		// An empty or missing base becomes the literal "filename".
		if (ColorUtil.isEmpty(this.filenameBase)) {
			this.filenameBase = "filename";//$NON-NLS-1$
		}

		// With isPreserveLinks, a non-HTML base gets "_page" appended, so "report" becomes
		// "report_page". Otherwise the base is replaced by the stored file pattern.
		if (this.exportSettings.isPreserveLinks()) {
			this.filenameBase += (ColorUtil.equalsIgnoreCase(format, "HTML") ? "" : "_page"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			this.filenameBase = this.exportSettings.getFilePattern();
		}

		optionsDialog.getFileNameField().setText(this.filenameBase);

		optionsDialog.getOkButton().setActionCommand(OK_COMMAND);
		optionsDialog.getOkButton().addActionListener(this);

		optionsDialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		optionsDialog.getCancelButton().addActionListener(this);

		optionsDialog.getBrowseButton().setActionCommand(BROWSE_COMMAND);
		optionsDialog.getBrowseButton().addActionListener(this);

		optionsDialog.getCompressImagesCheck().setActionCommand(COMPRESS_IMAGES_COMMAND);
		optionsDialog.getCompressImagesCheck().addActionListener(this);

		optionsDialog.getHtmlFixedSvgRadio().addActionListener(this);
		optionsDialog.getHtmlFixedSvgRadio().setActionCommand(TOGGLE_COMMAND);

		optionsDialog.getFixedLayoutRadio().addActionListener(this);
		optionsDialog.getFixedLayoutRadio().setActionCommand(TOGGLE_COMMAND);

		optionsDialog.getReflowRadio().addActionListener(this);
		optionsDialog.getReflowRadio().setActionCommand(TOGGLE_COMMAND);

		// Must follow the options dialog's creation, since it attaches to that dialog's
		// destination panel.
		pageSelector = new PageRangeEditor(optionsDialog.getDestinationPanel(), document);

		// There are three presets. With isIncludeAnnotations the bounds are 1 to -1. When the
		// viewer selection holds one page and lastPageWasSelectedInViewer is false, the whole
		// document is used, from 1 to getPageCount(). Otherwise the viewer's pages are formatted
		// as ranges, with the type forced to "PageRange" when the flag is true.
		// viewerPageSelection is only read outside include-annotations mode.
		if (this.exportSettings.isIncludeAnnotations()) {
			pageSelector.setRangeFromBounds(1, -1, this.exportSettings.getPageRangeType());
		} else if ((viewerPageSelection.length == 1) && (!lastPageWasSelectedInViewer)) {
			pageSelector.setRangeFromBounds(1, document.getPageCount(), this.exportSettings.getPageRangeType());
		} else {
			pageSelector.setRange(PageRangeEditor.formatPageRanges(viewerPageSelection), lastPageWasSelectedInViewer ? "PageRange" : this.exportSettings.getPageRangeType()); //$NON-NLS-1$
		}

		// In this mode the browse button ends its row and the remember-folder check is hidden;
		// validateAndSave likewise skips saving the folder then.
		if (this.exportSettings.isIncludeAnnotations()) {
			((MigLayout) optionsDialog.getBrowseButton().getParent().getLayout()).setComponentConstraints(optionsDialog.getBrowseButton(), "wrap"); //$NON-NLS-1$
			optionsDialog.getRememberFolderCheck().setVisible(false);
		}

		if (showImageFormat) {
			optionsDialog.getImageFormatCombo().setSelectedItem(format);
			optionsDialog.getImageFormatCombo().setVisible(true);
			optionsDialog.getExportImageLabel().setVisible(true);
			optionsDialog.getImageFormatCombo().setActionCommand(IMAGE_FORMAT_COMMAND);
			optionsDialog.getImageFormatCombo().addActionListener(this);

			// lay out with the TIFF options first, then switch to the selected format
			optionsDialog.refreshFormat("TIFF"); //$NON-NLS-1$

			// pack() runs while the TIFF options are displayed, so the window is sized for that
			// layout before the chosen format is applied.
			optionsDialog.pack();
			optionsDialog.setLocationRelativeTo(parent);
			optionsDialog.refreshFormat(format);
		} else {
			optionsDialog.pack();
			optionsDialog.setLocationRelativeTo(parent);
		}

		// When isKeepAspect is false the dialog is never made visible: the preset values are
		// validated and saved at once, with any warning parented to the hidden dialog.
		if (this.exportSettings.isKeepAspect()) {
			optionsDialog.setVisible(true);
		} else {
			validateAndSave();
		}
	}

	/**
	 * The border, compress-images and JPEG-quality controls are enabled only while the HTML-to-SVG
	 * radio is selected, and the quality controls also need compress-images checked.
	 */
	private void updateEnabledStates() {
		boolean bSVG = optionsDialog.getHtmlFixedSvgRadio().isSelected();
		optionsDialog.getPageBorderCheck().setEnabled(bSVG);
		optionsDialog.getCompressImagesCheck().setEnabled(bSVG);
		optionsDialog.getJpgQualityLabel().setEnabled(bSVG && optionsDialog.getCompressImagesCheck().isSelected());
		optionsDialog.getJpgQualitySlider().setEnabled(bSVG && optionsDialog.getCompressImagesCheck().isSelected());
	}

	/**
	 * The folder is chosen in this order. First the explicit output folder from exportSettings.
	 * Then the per-format folder from AppSettings for jpeg, png, tiff, gif or html5 / svg; other
	 * formats get none. Then the folder of the open PDF, if its source is a DocumentSource2. Last,
	 * the folder of the most recent file. The remember-folder check is ticked only when one of the
	 * first two steps gave a non-empty folder.
	 */
	private String getDefaultFolder() {
		String folder = null;

		if (ColorUtil.isEmpty(exportSettings.getOutputFolder())) {
			if (ColorUtil.equalsIgnoreCase(format, "jpeg")) { //$NON-NLS-1$
				folder = settings.getJpegExportFolder();
			} else if (ColorUtil.equalsIgnoreCase(format, "png")) { //$NON-NLS-1$
				folder = settings.getPngExportFolder();
			} else if (ColorUtil.equalsIgnoreCase(format, "tiff")) { //$NON-NLS-1$
				folder = settings.getBatchFolderExportFu();
			} else if (ColorUtil.equalsIgnoreCase(format, "gif")) { //$NON-NLS-1$
				folder = settings.getGifExportFolder();
			} else if (ColorUtil.equalsIgnoreCase(format, "html5 / svg")) { //$NON-NLS-1$
				folder = settings.getSvgExportFolder();
			}
		} else {
			folder = exportSettings.getOutputFolder();
		}
		
		boolean rememberDefaultFolder = !ColorUtil.isEmpty(folder);
		
		optionsDialog.getRememberFolderCheck().setSelected(rememberDefaultFolder);
		
		if (!rememberDefaultFolder) {
			//Default to the folder of the original PDF if possible
			if (document != null && document.getDataSource() instanceof DocumentSource2) {
				String fullSourcePath = document.getFile().getAbsolutePath();
				// Cuts the path at the last separator, so /data/docs/report.pdf gives /data/docs.
				folder = fullSourcePath.substring(0, fullSourcePath.lastIndexOf(File.separator));
			} else {

				File aFile = settings.getRecentFiles().getLastFile();
				// With no recent file either, null is returned and the destination field is set
				// from it.
				if (aFile != null) {
					String fullSourcePath = aFile.getAbsolutePath();
					folder = fullSourcePath.substring(0, fullSourcePath.lastIndexOf(File.separator));
				}
			}
		}
		
		return folder;
	}

	/**
	 * Reads the newly chosen combo item into format so that later extension and folder lookups use
	 * it.
	 */
	private void onFormatChanged() {
		format = ColorUtil.asString(optionsDialog.getImageFormatCombo().getSelectedItem());
		optionsDialog.refreshFormat(format);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reference comparison works here because each control was given these same constant
		// objects through setActionCommand.
		if (e.getActionCommand() == OK_COMMAND) {
			validateAndSave();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			result = RESULT_CANCEL;
			optionsDialog.dispose();
		} else if (e.getActionCommand() == BROWSE_COMMAND) {
			File f = DirectoryPicker.chooseDirectory(optionsDialog.getDestinationField().getText(), optionsDialog);

			// When the picker returns null, the field keeps its text.
			if (f != null) {
				optionsDialog.getDestinationField().setText(f.getAbsolutePath());
			}
		} else if (e.getActionCommand() == COMPRESS_IMAGES_COMMAND) {
			optionsDialog.getJpgQualityLabel().setEnabled(optionsDialog.getCompressImagesCheck().isSelected());
			optionsDialog.getJpgQualitySlider().setEnabled(optionsDialog.getCompressImagesCheck().isSelected());
		} else if (e.getActionCommand() == IMAGE_FORMAT_COMMAND) {
			onFormatChanged();
		} else if (e.getActionCommand() == TOGGLE_COMMAND) {
			updateEnabledStates();
		}
	}

	/**
	 * Nothing is stored unless every check passes. The destination must exist and the pattern must
	 * be non-empty; outside include-annotations mode, the range must also commit and no overwrite
	 * prompt may be refused. Each failure returns with the dialog still open.
	 */
	private void validateAndSave() {
		// These locals shadow the fields of the same names, and the fields are assigned only after
		// all checks pass.
		File outputFile = new File(optionsDialog.getDestinationField().getText());
		String filePattern = optionsDialog.getFileNameField().getText();
		Set<Integer> selectedPages = null;

		if (!outputFile.exists()) {
			MessageDialog.showWarning(optionsDialog, LabelBundle.PropertyStrings.getString("Invaliddestinationfolder")); //$NON-NLS-1$
			return;
		}

		if (ColorUtil.isEmpty(filePattern)) {
			MessageDialog.showWarning(optionsDialog, LabelBundle.PropertyStrings.getString("Invalidfilenamepattern")); //$NON-NLS-1$
			return;
		}

		if (!exportSettings.isIncludeAnnotations()) {
			// The range typed is the one exported.
			if (!pageSelector.commitRange(optionsDialog)) {
				return;
			}
			// The page set comes from the range just committed, so it is exactly what was typed.
			selectedPages = pageSelector.selectedPages(document);
			String ext = getFileExtension();

			//Check if the files exists and ask to overwrite
			if ((ext == ".tif" && optionsDialog.getSingleTiffCheck().isSelected()) || ext == ".html" || (ext == ".svg" && optionsDialog.getSingleSvgRadio().isSelected())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				File file = new File(outputFile.getAbsoluteFile(), filePattern + ext);

				if (file.exists()) {
					int ret = MessageDialog.showConfirm(optionsDialog, MessageFormat.format(Localizer.AnnotationStrings.getString("ConfirmOverwrite"), file.getAbsolutePath()), MessageDialog.YES_NO); //$NON-NLS-1$
					
					// An answer of 1 from the YES_NO confirm cancels the save; any other answer
					// continues.
					if (ret == 1) {
						return;
					}
				}
			} else {
				DecimalFormat df = ColorUtil.createPageNumberFormat(document.getPageCount());

				// Each name is the pattern, the page number formatted for the document's page
				// count, and the extension. Only the first existing file prompts, because any
				// answer but 1 breaks out of the loop and the remaining pages go unchecked.
				for (Integer pageIndex : selectedPages) {
					File file = new File(outputFile.getAbsoluteFile(), filePattern + df.format(pageIndex) + ext);
					
					if (file.exists()) {
						int ret = MessageDialog.showConfirm(optionsDialog, MessageFormat.format(Localizer.AnnotationStrings.getString("ConfirmOverwrite"), file.getAbsolutePath()), MessageDialog.YES_NO); //$NON-NLS-1$ 
						
						if (ret == 1) {
							return;
						} else {
							break;
						}
					}
				}
			}

			this.selectedPages = selectedPages;
		} else {
			// In this mode the raw range text is kept instead of a page set, and selectedPages
			// keeps its previous value.
			textValue = pageSelector.controls.getRangeField().getText();
		}

		this.outputFile = outputFile.getAbsoluteFile();
		this.filePattern = filePattern;
		this.resolution = ColorUtil.toInt(optionsDialog.getDpiSpinner().getValue());
		this.quality = optionsDialog.getJpgQualitySlider().getSlider().getValue();
		this.compression = ColorUtil.asString(optionsDialog.getTiffCompressionCombo().getSelectedItem());
		// preserveColor takes the single-TIFF check and preserveSize the grayscale check, and they
		// are written back through setTiffSingle and setTiffGrayscale below.
		this.preserveColor = optionsDialog.getSingleTiffCheck().isSelected();
		this.preserveSize = optionsDialog.getGrayscaleCheck().isSelected();
		this.result = ImageExportDialog2.RESULT_OK;

		exportSettings.setImageFormat(format);
		exportSettings.setOutputFolder(this.outputFile.getAbsolutePath());
		exportSettings.setPageRangeText(textValue);
		exportSettings.setFilePattern(this.filePattern);

		exportSettings.setTiffCompression(compression);
		exportSettings.setTiffSingle(preserveColor);
		exportSettings.setTiffGrayscale(preserveSize);
		exportSettings.setJpgQuality(quality);
		exportSettings.setDpiRes(resolution);
		exportSettings.setPageRangeType(optionsDialog.getDestinationPanel().getRangeCombo().getSelectedItem().toString());

		if (!exportSettings.isIncludeAnnotations()) {
			// An unticked remember-folder box saves an empty string for the current format's
			// folder.
			saveOutputPath(optionsDialog.getRememberFolderCheck().isSelected() ? outputFile.getAbsolutePath() : ""); //$NON-NLS-1$
		}

		exportSettings.setSvgCompressImgs(optionsDialog.getCompressImagesCheck().isSelected());
		exportSettings.setSvgPageBorder(optionsDialog.getPageBorderCheck().isSelected());
		exportSettings.setSvgConvertTo(optionsDialog.getSingleSvgRadio().isSelected());

		// HTML-to-SVG overrides the SVG convert-to value set just above with null; the other two
		// HTML options leave that value as it is.
		if (optionsDialog.getHtmlFixedSvgRadio().isSelected()) {
			exportSettings.setHtmlConvertOption("HTMLToSVG"); //$NON-NLS-1$
			exportSettings.setSvgConvertTo(null);
		} else if (optionsDialog.getFixedLayoutRadio().isSelected()) {
			exportSettings.setHtmlConvertOption("HTMLFixedLayout"); //$NON-NLS-1$
		} else if (optionsDialog.getReflowRadio().isSelected()) {
			exportSettings.setHtmlConvertOption("HTMLFullReflow"); //$NON-NLS-1$
		}

		optionsDialog.dispose();
	}

	/**
	 * Any format not listed here maps to ".gif".
	 */
	private String getFileExtension() {
		if (ColorUtil.equalsIgnoreCase(format, "html5 / svg")) { //$NON-NLS-1$
			return ".svg"; //$NON-NLS-1$
		} else if (ColorUtil.equalsIgnoreCase(format, "jpeg")) { //$NON-NLS-1$
			return ".jpg"; //$NON-NLS-1$
		} else if (ColorUtil.equalsIgnoreCase(format, "png")) { //$NON-NLS-1$
			return ".png"; //$NON-NLS-1$
		} else if (ColorUtil.equalsIgnoreCase(format, "tiff")) { //$NON-NLS-1$
			return ".tif"; //$NON-NLS-1$
		} else if (ColorUtil.equalsIgnoreCase(format, "HTML")) { //$NON-NLS-1$
			return ".html"; //$NON-NLS-1$
		}

		return ".gif"; //$NON-NLS-1$
	}

	/**
	 * Matches format without regard to case; any format other than these five, HTML included,
	 * stores nothing.
	 */
	private void saveOutputPath(String saveLocation) {
		if (ColorUtil.equalsIgnoreCase(format, "jpeg")) { //$NON-NLS-1$
			settings.setJpegExportFolder(saveLocation);
		} else if (ColorUtil.equalsIgnoreCase(format, "png")) { //$NON-NLS-1$
			settings.setPngExportFolder(saveLocation);
		} else if (ColorUtil.equalsIgnoreCase(format, "tiff")) { //$NON-NLS-1$
			settings.setTiffExportFolder(saveLocation);
		} else if (ColorUtil.equalsIgnoreCase(format, "gif")) { //$NON-NLS-1$
			settings.setGifExportFolder(saveLocation);
		} else if (ColorUtil.equalsIgnoreCase(format, "html5 / svg")) { //$NON-NLS-1$
			settings.setSvgExportFolder(saveLocation);
		}
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getCompression() {
		return compression;
	}

	public boolean isPreserveColor() {
		return preserveColor;
	}

	public boolean isPreserveSize() {
		return preserveSize;
	}

	/**
	 * Null until a save succeeds with isIncludeAnnotations false.
	 */
	public Set<Integer> getSelectedPages() {
		return selectedPages;
	}

}
