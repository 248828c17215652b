/*
 * Turns a chosen file into a PDF document for the studio, and supplies the file-chooser filters,
 * glob patterns and labels for its open, import and export dialogs. loadDocument picks a
 * conversion route from the lower-cased file extension. Office files go either through the
 * Solvalio converters, configured by the create*Options builders from AppPreferences, or through
 * the default engine; DICOM, SVG, HEIF and CAD files go to FileConverter or a cloud converter;
 * raster images become pages of a fresh empty document; anything else goes to convertToDocument.
 * The filter getters fill shared static arrays in place, and getExtensionPatterns and
 * getFilterDescriptions map a filter array, by identity, to pattern and label arrays in matching
 * order. skippedPageCount is shared state that loadDocument raises and takeSkippedPageCount reads
 * and clears.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.codec.ImageFormatException;
import com.solvalio.converter.ExcelToPdfConverter;
import com.solvalio.converter.PowerPointToPdfConverter;
import com.solvalio.converter.WordToPdfConverter;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.layout.ContentResources;
import com.solvalio.layout.ImageSource;
import com.solvalio.notes.files.FileFilterBase;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.image.ImageFiles;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.imaging.ImagePlacer;
import com.solvalio.pdfStudio.imaging.PageImageSource;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings;
import com.solvalio.pdfStudio.prefs.ImagePrefs;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Names used below but not declared here, such as allFilesFilter, pdfFilters, imageTypeFilters,
 * allImageFilters, imageExtensions, imageFilterCount and getExtension, come from FileFilterBase or
 * its supertypes.
 */
public class DocumentImporter extends FileFilterBase {
	/**
	 * Sizes the combined arrays: allFilters gets 16 slots, allFiltersWithAll 15,
	 * allPatternsWithAll 17 and allPatternsWithAllFormats 16. Changing it, or adding a format
	 * filter, means the fill loops in the getters must still fit these sizes.
	 */
	private static int filterBaseCount = 13;
	/**
	 * Holds every extension loadDocument has a route for, plus "pdf". The entries are lower case
	 * only, so isSupportedExtension matches case-sensitively.
	 */
	private static String[] supportedExtensions = { "pdf", "doc", "dot", "docx", "dotx", "xlsx", "xltx", "pptx", "txt", "gif", "png", "svg", "tif",
			"tiff", "jpg", "jpeg", "jpe", "jp2", "j2c", "j2k", "jpx", "heif", "heic", "dwg",  "dcm"};
	/**
	 * The same list as supportedExtensions without "pdf". It backs the first filter of the open
	 * dialog and its joined pattern.
	 */
	private static String[] convertibleExtensions = { "doc", "dot", "docx", "dotx", "xlsx", "xltx", "pptx", "txt", "gif", "png", "svg", "tif", "tiff", "jpg",
			"jpeg", "jpe", "jp2", "j2c", "j2k", "jpx", "heif", "heic", "dwg",  "dcm"};
	/**
	 * These are one-element arrays so the getters can take the filter at index 0 and place it at
	 * the head of a larger list.
	 */
	private static FileFilter[] allSupportedFilter = new FileFilter[] { new ExtensionFileFilter(supportedExtensions, "All Supported Formats", false) };
	private static FileFilter[] convertibleFilter = new FileFilter[] { new ExtensionFileFilter(convertibleExtensions, "All Supported Formats", false) };
	/**
	 * The order Word, Excel, PowerPoint, SVG, Text, Autocad matches officePatterns and
	 * officeDescriptions index by index, and the pattern and description lookups rely on that
	 * alignment.
	 */
	private static FileFilter[] formatFilters = new FileFilter[] { new ExtensionFileFilter(new String[] { "doc", "docx", "dot", "dotx" }, "Word Files"),
			new ExtensionFileFilter(new String[] { "xlsx", "xltx" }, "Excel Files"), new ExtensionFileFilter(new String[] { "pptx" }, "PowerPoint Files"),
			new ExtensionFileFilter("svg", "SVG"), new ExtensionFileFilter("txt", "Text Files"), new ExtensionFileFilter("dwg",  "Autocad Files"), };
	/**
	 * Filled lazily by getFormatFilters: slot 0 holds the all-supported filter, and slots 1 to 6
	 * hold the six format filters.
	 */
	private static FileFilter[] formatFiltersWithAll = new FileFilter[formatFilters.length + 1];
	/**
	 * Heads both the format list and the office list. Its extension list is also joined into the
	 * "all supported" pattern in getExtensionPatterns.
	 */
	private static ExtensionFileFilter[] allSupportedFormatsFilter = new ExtensionFileFilter[] { new ExtensionFileFilter(new String[] { "doc", "docx", "dot",
			"dotx", "xlsx", "xltx", "pptx", "txt" }, "All Supported Formats", false) };
	/**
	 * Five slots, filled lazily by getOfficeFilters: all supported, all MS Office, then the Word,
	 * Excel and PowerPoint filters.
	 */
	private static FileFilter[] officeFilters = new FileFilter[5];
	private static ExtensionFileFilter[] officeOnlyFilter = new ExtensionFileFilter[] { new ExtensionFileFilter(new String[] { "doc", "docx", "dot", "dotx",
			"xlsx", "xltx", "pptx", }, "All MS Office Formats", false) };
	protected static FileFilter[] allFilters = new FileFilter[filterBaseCount + 3];
	protected static FileFilter[] allFiltersWithAll = new FileFilter[filterBaseCount + 2];
	private static String allSupportedDescription = "All Supported Formats";
	private static String allOfficeDescription = "All MS Office Formats";
	private static String allImageDescription = "All Image Files";
	/**
	 * Every pattern string here uses this form: globs separated by semicolons, listing the lower
	 * and upper case spellings.
	 */
	private static String pdfPattern = "*.pdf;*.PDF";
	private static String pdfDescription = "PDF Files (*.pdf)";
	/**
	 * Index-aligned with officeDescriptions and with formatFilters, six entries each.
	 */
	private static String[] officePatterns = { "*.doc;*.DOC;*.docx;*.DOCX;*.dot;*.DOT;*.dotx;*.DOTX", "*.xlsx;*.XLSX;*.xltx;*.XLTX", "*.pptx;*.PPTX",
			"*.svg;*.SVG", "*.txt;*.TXT", "*.dwg;*.DWG" };
	private static String[] officeDescriptions = { "Word Files (*.doc, *.docx, *.dot, *.dotx)", "Excel Files (*.xlsx, *.xltx)", "PowerPoint Files (*.pptx)",
			"SVG (.svg)", "Text Files (*.txt)", "Autocad Files (*.dwg)" };
	/**
	 * Seven entries, GIF through DCM, index-aligned with imageDescriptions.
	 */
	private static String[] imagePatterns = new String[] { "*.gif;*.GIF", "*.png;*.PNG", "*.tif;*.tiff;*.TIF;*.TIFF", "*.jpg;*.jpeg;*.jpe;*.JPG;*.JPEG;*.JPE",
			"*.jp2;*.j2c;*.j2k;*.jpx;*.JP2;*.J2C;*.J2K;*.JPX", "*.heif;*.heic;*.HEIF;*.HEIC", "*.dcm;*.DCM" };
	private static String[] imageDescriptions = { "GIF (*.gif)", "PNG (*.png)", "TIFF (*.tif, *.tiff)", "JPEG (*.jpg, *.jpeg, *.jpe)",
			"JPEG2000 (*.jp2, *.j2c, *.j2k, *.jpx)", "HEIF (*.heif, *.heic)", "DCM (*.dcm)" };
	/**
	 * Slot 0 receives the joined all-image pattern, and the image patterns follow from slot 1.
	 */
	private static String[] formatPatternsWithAll = new String[imageFilterCount + 1];
	private static String[] formatDescriptionsWithAll = new String[imageFilterCount + 1];
	private static String[] formatPatternsWithAllOffice = new String[formatFilters.length + 1];
	/**
	 * Sized from officeFilters, so it has five slots, matching the five office filters.
	 */
	private static String[] officePatternsWithAll = new String[officeFilters.length];
	private static String[] formatDescriptionsWithAllOffice = new String[formatFilters.length + 1];
	private static String[] officeDescriptionsWithAll = new String[officeFilters.length];
	/**
	 * 17 slots = 4 leading entries (all files, all supported, all images, PDF) + 6 office patterns
	 * + 7 image patterns.
	 */
	private static String[] allPatternsWithAll = new String[filterBaseCount + 4];
	private static String[] allDescriptionsWithAll = new String[filterBaseCount + 4];
	/**
	 * 16 slots = 3 leading entries (all files, all supported, all images) + 6 office patterns + 7
	 * image patterns.
	 */
	private static String[] allPatternsWithAllFormats = new String[filterBaseCount + 3];
	private static String[] allDescriptionsWithAllFormats = new String[filterBaseCount + 3];
	/**
	 * Counts Excel files whose conversion was truncated while warnings were off. It goes up by one
	 * per file, not per dropped page. Being static, it accumulates across all loads until
	 * takeSkippedPageCount clears it.
	 */
	private static int skippedPageCount = 0;

	/**
	 * Public filters that dialogs use directly. The PDF, Fast Web View, Optimized PDF and PDF/A
	 * filters all accept "pdf" and differ only in their label.
	 */
	public final static FileFilter pdfFilter = new ExtensionFileFilter("pdf", "PDF Files");
	public final static FileFilter gifFilter = new ExtensionFileFilter("gif", "GIF");
	public final static FileFilter jpegFilter = new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG");
	public final static FileFilter pngFilter = new ExtensionFileFilter("png", "PNG");
	public final static FileFilter textFilter = new ExtensionFileFilter("txt", "Text");
	public final static FileFilter tiffFilter = new ExtensionFileFilter(new String[] { "tif", "tiff" }, "TIFF");
	public final static FileFilter fastWebViewFilter = new ExtensionFileFilter("pdf", "Fast Web View");
	public final static FileFilter optimizedPdfFilter = new ExtensionFileFilter("pdf", "Optimized PDF");
	public final static FileFilter pdfaFilter = new ExtensionFileFilter("pdf", "PDF/A");
	public final static FileFilter wordFilter = new ExtensionFileFilter(new String[] { "docx" }, "Word Files");
	public final static FileFilter htmlFilter = new ExtensionFileFilter("html", "HTML");
	public final static FileFilter svgFilter = new ExtensionFileFilter("svg", "SVG");
	public final static FileFilter rtfFilter = new ExtensionFileFilter("rtf", "RTF");
	public final static FileFilter powerPointFilter = new ExtensionFileFilter("pptx", "PowerPoint");
	public final static FileFilter excelFilter = new ExtensionFileFilter("xlsx", "Excel");
	public final static FileFilter[] autocadFilters = new FileFilter[] { new ExtensionFileFilter("dwg", "Autocad Files") };
	/**
	 * Seven filters, index-aligned with commonPatterns and commonDescriptions. The lookups find
	 * this array with ==, so callers must pass the array returned by getCommonFilters.
	 */
	private static final FileFilter[] commonFilters = new FileFilter[] { pdfFilter, gifFilter, jpegFilter, pngFilter, rtfFilter, textFilter, tiffFilter, };
	private static final String[] commonPatterns = new String[] { "*.pdf;*.PDF", "*.gif", "*.jpg;*.jpeg;.jpe)", "*.png;*.PNG", "*.rtf;*.RTF", "*.txt;*.TXT", "*.tif;*.tiff" };
	private static final String[] commonDescriptions = new String[] { "PDF Files (*.pdf)", "GIF (*.gif)", "JPEG (*.jpg, *.jpeg, *.jpe)", "PNG (*.png)",
			"RTF (*.rtf)", "Text (*.txt)", "TIFF (*.tif, *.tiff)", };
	/**
	 * Fifteen filters whose order matches exportPatterns and exportDescriptions entry for entry,
	 * so inserting a filter means inserting at the same index in both string arrays.
	 */
	private static final FileFilter[] exportFilters = new FileFilter[] { pdfFilter, excelFilter, fastWebViewFilter, gifFilter, htmlFilter, jpegFilter,
			optimizedPdfFilter, pdfaFilter, pngFilter, powerPointFilter, rtfFilter, svgFilter, textFilter, tiffFilter, wordFilter, };
	private static final String[] exportPatterns = new String[] { "*.pdf;*.PDF", ".xlsx", "*.pdf", "*.gif", "*.html", "*.jpg;*.jpeg;.jpe)", "*.pdf", "*.pdf",
			"*.png;*.PNG", ".pptx", "*.rtf;*.RTF", "*.svg;*.SVG", "*.txt;*.TXT", "*.tif;*.tiff", ".docx" };
	private static final String[] exportDescriptions = new String[] { "PDF Files (*.pdf)", "Excel (*.xlsx)", "Fast Web View (*.pdf)", "GIF (*.gif)",
			"HTML (*.html)", "JPEG (*.jpg, *.jpeg, *.jpe)", "Optimized PDF (*.pdf)", "PDF/A (*.pdf)", "PNG (*.png)", "PowerPoint (*.pptx)", "RTF (*.rtf)",
			"SVG (*.svg)", "Text (*.txt)", "TIFF (*.tif, *.tiff)", "Word Files (*.docx)", };
	/**
	 * Nine filters. Slot 0 covers all of imageExtensions, and the array is aligned with
	 * imagePatternsAll and imageDescriptionsAll.
	 */
	private static FileFilter[] imageFilters = new FileFilter[] { new ExtensionFileFilter(imageExtensions, "All Image Files", false),
			new ExtensionFileFilter("gif", "GIF"), new ExtensionFileFilter("png", "PNG"), new ExtensionFileFilter(new String[] { "tif", "tiff" }, "TIFF"),
			new ExtensionFileFilter(new String[] { "jpg", "jpeg", "jpe" }, "JPEG"),
			new ExtensionFileFilter(new String[] { "jp2", "j2c", "j2k", "jpx" }, "JPEG2000"),
			new ExtensionFileFilter(new String[] { "heif", "heic" }, "HEIF"), svgFilter, new ExtensionFileFilter("dcm", "DCM") };
	protected static String[] imagePatternsAll = new String[] { "*.gif;*.png;*.tif;*.tiff;*.jpg;*.jpeg;*.jpe;*.jp2;*.j2c;*.j2k;*.jpx;*.heif;*.heic;*.svg;*.dcm;",
			"*.gif;*.GIF", "*.png;*.PNG", "*.tif;*.tiff;*.TIF;*.TIFF", "*.jpg;*.jpeg;*.jpe;*.JPG;*.JPEG;*.JPE", "*.jp2;*.j2c;*.j2k;*.jpx;*.JP2;*.J2C;*.J2K;*.JPX",
			"*.heif;*.heic;*.HEIF;*.HEIC", "*.svg;*.SVG", "*.dcm;*.DCM" };
	protected static String[] imageDescriptionsAll = new String[] { "All Image Files", "GIF (*.gif)", "PNG (*.png)", "TIFF (*.tif, *.tiff)",
			"JPEG (*.jpg, *.jpeg, *.jpe)", "JPEG2000 (*.jp2, *.j2c, *.j2k, *.jpx)", "HEIF (*.heif, *.heic)", "SVG (.svg)", "DCM (.dcm)",   };

	/**
	 * Builds Word conversion options from the Word-specific preferences. A fallback font path is
	 * set only when the file for the chosen policy exists on disk; otherwise no fallback path is
	 * set. Each font mapping from the shared replacement settings is applied as a substitute.
	 */
	private static WordConvertOptions createWordOptions(AppPreferences prefs) {
		WordConvertOptions options = new WordConvertOptions();
		options.setMaxUndefinedGlyphCountAllowed(-1);
		options.setMaxDPI(0);
		options.setEmbedFonts(prefs.isEmbedFonts());
		// Only these two policies supply a path; any other policy leaves the fallback unset.
		if (prefs.getFallbackFontPolicy() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT) {
			if (new File(prefs.getFallbackFontPath()).exists()) {
				options.setFallbackFontPath(prefs.getFallbackFontPath());
			}
		} else if (prefs.getFallbackFontPolicy() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT) {
			if (new File(prefs.getBundledFontPath()).exists()) {
				options.setFallbackFontPath(prefs.getBundledFontPath());
			}
		}
		options.setMaxUndefinedGlyphCountAllowed(prefs.getMaxMissingCharsWord());
		options.setCreateBookmarksForHeadings(prefs.isBookmarkHeadings());
		options.setMaxDPI(prefs.getFontRetryCount());
		FontReplacementSettings fontConfig = prefs.getFontSettings();
		// A null or disabled replacement config skips substitution entirely. The same mappings are
		// applied to Excel and PowerPoint options too.
		if (fontConfig != null && fontConfig.isEnabled()) {
			for (FontReplacementSettings.FontMapping font : fontConfig.getReplacements()) {
				options.setFontSubstitute(font.fontName, font.replacement, font.always);
			}
		}
		return options;
	}

	/**
	 * Passes showWarning as true, so a truncated Excel conversion shows a dialog instead of adding
	 * to skippedPageCount.
	 */
	public static PdfDocumentReader open(File file, MainWindowApi app) throws PDFException, IOException, OfficeException {
		return loadDocument(file, app, true);
	}

	/**
	 * Open the source file with the default conversion engine for this source
	 * type
	 */
	private static PdfDocumentReader convertWithDefaultEngine(File srcFile) throws IOException, PDFException {
		// Word, Excel and PowerPoint files all come here when the convert mode is not SOLVALIO.
		return FileConverter.convertOfficeToPdf(srcFile);
	}

	private static PdfDocumentReader convertDicom(File srcFile) throws IOException, PDFException {
		return FileConverter.convertDicomToPdf(srcFile);
	}

	private static PdfDocumentReader convertSvg(File srcFile) throws IOException, PDFException {
		return FileConverter.convertSvgToPdf(srcFile);
	}

	private static PdfDocumentReader convertHeif(File srcFile) throws IOException, PDFException {
		return FileConverter.convertHeifToPdf(srcFile);
	}

	/**
	 * When cloud conversion is required, retVal starts at 0, which equals JOptionPane.YES_OPTION.
	 * If the CAD warning is turned off, conversion goes ahead without asking; if it is on, the
	 * dialog answer decides, and the checkbox state is written back to the setting. Declining
	 * returns null, and loadDocument passes that null on without adding metadata or registering
	 * it.
	 */
	private static PdfDocumentReader convertCad(File srcFile, MainFrame mainFrame, AppSettings appSettings) throws IOException, PDFException {

		if (Platform.isCloudConversionRequired()){
			int retVal = 0;
			if (appSettings.isShowCadWarning()) {
				CheckBoxOption cbo = new CheckBoxOption(LabelBundle.PropertyStrings.getString("CADToPDFWarning"));
				retVal = MessageDialog.showConfirmComponent(mainFrame, cbo, MessageDialog.YES_NO);
				appSettings.setShowCadWarning(cbo.isSelected());
			}

			if (retVal == JOptionPane.YES_OPTION) {

				CloudPdfConverter converter = new CloudPdfConverter(CloudPdfConverter.ConversionType.CAD_TO_PDF);

				return converter.convertToPdf(srcFile, ProgressDialog.create(mainFrame, "CAD to PDF"));
			}

			return null;
		} else{
			return FileConverter.convertCadToPdf(srcFile);
		}

	}

	public static PdfDocumentReader loadDocument(File file, MainWindowApi windowApi, boolean showWarning) throws PDFException, IOException,
			OfficeException {
		PdfDocumentReader document = null;
		// Lower-casing makes "JPG" and "jpg" take the same route. A null extension stays null.
		String ext = getExtension(file);	
		if (ext != null) {
			ext = ext.toLowerCase();
		}
		
		// A single preference picks the engine for Word, Excel and PowerPoint alike.
		com.solvalio.pdfStudio.prefs.AppPreferences.PdfLibrary wordConvertMode = windowApi.getPreferences().getPdfLibrary();

		if (ColorUtil.isEqual(ext, "doc") || ColorUtil.isEqual(ext, "docx") || ColorUtil.isEqual(ext, "dot") || ColorUtil.isEqual(ext, "dotx")) {
			if (wordConvertMode == AppPreferences.PdfLibrary.SOLVALIO) {
				UsageStats.wordSolvalioCount++;
				// The stream is opened by absolute path and closed in the finally block, even if
				// the converter's constructor or getDocument throws.
				InputStream inStream = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				try {
					WordToPdfConverter converter = new WordToPdfConverter(inStream, createWordOptions(windowApi.getPreferences()));
					document = converter.getDocument();
				} finally {
					inStream.close();
				}
			} else {
				UsageStats.wordDefaultCount++;
				document = convertWithDefaultEngine(file);
			}
		} else if (ColorUtil.isEqual(ext, "xlsx") || ColorUtil.isEqual(ext, "xltx")) {
			if (wordConvertMode == AppPreferences.PdfLibrary.SOLVALIO) {
				UsageStats.excelSolvalioCount++;
				InputStream inStream = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				try {
					ExcelToPdfConverter converter = new ExcelToPdfConverter(inStream, createExcelOptions(windowApi
							.getPreferences()));
					document = converter.getDocument();
					// Truncation follows the maximum page count set in createExcelOptions. With
					// showWarning off, nothing is shown; the file is counted so a batch caller can
					// collect the total via takeSkippedPageCount.
					if (converter.isTruncated()){
						if (showWarning){
							MessageDialog.showWarning(windowApi.getPanelAt(windowApi.getActivePageIndex() - 1).getAppSettings(), 
								LabelBundle.PropertyStrings.getString("MaxPgCountReached"));
						} else {
							skippedPageCount++;
						}
					}
				} finally {
					inStream.close();
				}
			} else {
				UsageStats.excelDefaultCount++;
				document = convertWithDefaultEngine(file);
			}
		} else if (ColorUtil.isEqual(ext, "pptx")) {

			if (wordConvertMode == AppPreferences.PdfLibrary.SOLVALIO) {
				UsageStats.powerPointSolvalioCount++;
				InputStream inStream = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
				try {
					PowerPointToPdfConverter converter = new PowerPointToPdfConverter(inStream, createPowerPointOptions(windowApi.getPreferences()));
					document = converter.getDocument();
				} finally {
					inStream.close();
				}
			} else {
				UsageStats.powerPointDefaultCount++;

				document = convertWithDefaultEngine(file);
			}

		} else if (ColorUtil.isEqual(ext, "dcm")) {
			document = convertDicom(file);
		} else if (ColorUtil.isEqual(ext, "svg")) {
			UsageStats.svgToPdfCount++;
			document = convertSvg(file);
		} else if (ColorUtil.isEqual(ext, "heif") || ColorUtil.isEqual(ext, "heic")) {
			UsageStats.heifToPdfCount++;
			document = convertHeif(file);
		} else if (ColorUtil.isEqual(ext, "dwg")) {
			UsageStats.cadToPdfCount++;
			// The cast requires the preferences object to be an AppSettings; otherwise this line
			// throws ClassCastException.
			document = convertCad(file, windowApi.getPanelAt(windowApi.getActivePageIndex() - 1).getAppSettings(),
					(com.solvalio.pdfStudio.prefs.AppSettings) windowApi.getPreferences());
		} else if (ColorUtil.isEqual(ext, "jpeg") || ColorUtil.isEqual(ext, "jpg") || ColorUtil.isEqual(ext, "jpe") || ColorUtil.isEqual(ext, "jp2") || ColorUtil.isEqual(ext, "j2c")
				|| ColorUtil.isEqual(ext, "j2k") || ColorUtil.isEqual(ext, "jpx") || ColorUtil.isEqual(ext, "png") || ColorUtil.isEqual(ext, "gif") ) {
			// Each raster image becomes a single page of a new empty document.
			document = StudioApp.createEmptyDocument();
			document.getDocumentInfo().setCreator(windowApi.getVersionName());
			try {

				// The image's own width is passed to PageImageSource as the page width. The
				// placer's position is used when it returns one, and the image's DPI is truncated
				// to an int when the page is added.
				Dimension imageSize = (Dimension) ImageFiles.getImageSize(file.getAbsolutePath());
				BufferedImage image = ImageFiles.readImage(file);

				ImageSource imageSource = new PageImageSource(image, imageSize.width);
				ContentResources resources = ImagePrefs.getImagePlacer().place(imageSource);
				if (resources != null) {
					document.addImagePage(image, resources.getX(), resources.getY(), (int) imageSource.getDpi());
				} else {
					// Fall back to placing the image at position 0, 0
					document.addImagePage(image, 0, 0, (int) imageSource.getDpi());
				}
			} catch (ImageFormatException pe) {
				// Any ImageFormatException from any format in this branch is rethrown as a
				// PDFException with this message, keeping the cause.
				throw new PDFException("Error reading JPEG 2000 Image.", pe);
			}
		} else if (ColorUtil.isEqual(ext, "tiff") || ColorUtil.isEqual(ext, "tif")  ) {
			document = StudioApp.createEmptyDocument();
			document.getDocumentInfo().setCreator(windowApi.getVersionName());
			addTiffPages(document, file, ImagePrefs.getImagePlacer());
		}

		else {
			// Any extension not matched above, including "pdf" and "txt", falls through to
			// convertToDocument, which gets the page view's text options and a new empty document.
			document = convertToDocument(file, windowApi.getPreferences().getPageView().getTextOptions(), StudioApp.createEmptyDocument());
		}

		// A null document skips metadata and registration. These calls override any creator set
		// earlier in the image branches.
		if (document != null) {
			document.getDocumentInfo().setCreator(windowApi.getVersionName());
			document.getDocumentInfo().setProducer(windowApi.getVersionName());
			RegistrationResult.register(document, new PdfFileSource(file));
		}

		return document;
	}

	/**
	 * Adds each frame of a TIFF file as its own page, in file order, placed by placer. The width of
	 * the first frame is used as the page width for every frame. The reader and its stream are
	 * released even when a frame fails.
	 */
	public static void addTiffPages(PdfDocumentReader document, File file, ImagePlacer placer) throws IOException, PDFException {
		// The page width is read once, from the file's reported size, before any frame is decoded,
		// and that one width is used for every frame.
		int pageWidth = ((Dimension) ImageFiles.getImageSize(file.getAbsolutePath())).width;
		ImageInputStream stream = ImageIO.createImageInputStream(new File(file.getAbsolutePath()));
		ImageReader imageReader = null;
		try {
			// next() throws NoSuchElementException when no installed reader accepts the stream;
			// the finally block still closes the stream.
			imageReader = ImageIO.getImageReaders(stream).next();
			imageReader.setInput(stream);
			// Passing true lets the reader scan the whole file to count frames. For example, a
			// TIFF with 3 frames gives numImages 3, and the loop adds pages for frames 0, 1 and 2.
			int numImages = imageReader.getNumImages(true);

			for (int i = 0; i < numImages; i++ ){
				BufferedImage img = imageReader.read(i);

				ImageSource imageSource = new PageImageSource(img, pageWidth);
				ContentResources resources = placer.place(imageSource);
				if (resources != null) {
					document.addImagePage(img, resources.getX(), resources.getY(), (int) imageSource.getDpi());
				} else {
					// Fall back to placing the image at position 0, 0
					document.addImagePage(img, 0, 0, (int) imageSource.getDpi());
				}
			}
		} finally {
			if (imageReader != null) {
				imageReader.dispose();
			}
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	/**
	 * Reads and resets in one step, so each batch sees only its own count. For example, two
	 * truncated Excel loads with showWarning false return 2, and an immediate second call returns
	 * 0.
	 */
	public static int takeSkippedPageCount() {
		int count = skippedPageCount;
		skippedPageCount = 0;
		return count;
	}

	/**
	 * Uses the same fallback-font and substitution logic as the Word options, but with the Excel
	 * preferences. It also sets bookmark creation from isExcelPaging, the paging mode, and the
	 * maximum page count that decides whether the converter reports truncation.
	 */
	private static ExcelConvertOptions createExcelOptions(AppPreferences prefs) {
		ExcelConvertOptions options = new ExcelConvertOptions();
		options.setMaxUndefinedGlyphCountAllowed(-1);
		options.setEmbedFonts(prefs.isEmbedFontsExcel());
		if (prefs.getFallbackPolicyExcel() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT) {
			if (new File(prefs.getFallbackPathExcel()).exists()) {
				options.setFallbackFontPath(prefs.getFallbackPathExcel());
			}
		} else if (prefs.getFallbackPolicyExcel() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT) {
			if (new File(prefs.getBundledFontPath()).exists()) {
				options.setFallbackFontPath(prefs.getBundledFontPath());
			}
		}
		options.setCreateBookmarks(prefs.isExcelPaging());
		options.setMaxPageCount(prefs.getExcelMaxPages());
		options.setPaging(prefs.getExcelPagingMode());
		options.setMaxUndefinedGlyphCountAllowed(prefs.getMaxMissingCharsExcel());
		FontReplacementSettings fontConfig = prefs.getFontSettings();
		if (fontConfig != null && fontConfig.isEnabled()) {
			for (FontReplacementSettings.FontMapping font : fontConfig.getReplacements()) {
				options.setFontSubstitute(font.fontName, font.replacement, font.always);
			}
		}
		return options;
	}
	
	/**
	 * Uses the same fallback-font and substitution logic with the PowerPoint preferences, and has
	 * no paging or bookmark settings.
	 */
	private static PowerPointConvertOptions createPowerPointOptions(AppPreferences prefs) {
		PowerPointConvertOptions options = new PowerPointConvertOptions();
		options.setMaxUndefinedGlyphCountAllowed(-1);
		options.setEmbedFonts(prefs.isEmbedFontsPowerPoint());
		if (prefs.getFallbackPolicyPowerPoint() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USER_SPECIFIED_FALLBACKFONT) {
			if (new File(prefs.getFallbackPathPowerPoint()).exists()) {
				options.setFallbackFontPath(prefs.getFallbackPathPowerPoint());
			}
		} else if (prefs.getFallbackPolicyPowerPoint() == com.solvalio.pdfStudio.prefs.AppPreferences.FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT) {
			if (new File(prefs.getBundledFontPath()).exists()) {
				options.setFallbackFontPath(prefs.getBundledFontPath());
			}
		}
		options.setMaxUndefinedGlyphCountAllowed(prefs.getMaxMissingCharsPowerPoint());
		FontReplacementSettings fontConfig = prefs.getFontSettings();
		if (fontConfig != null && fontConfig.isEnabled()) {
			for (FontReplacementSettings.FontMapping font : fontConfig.getReplacements()) {
				options.setFontSubstitute(font.fontName, font.replacement, font.always);
			}
		}
		return options;
	}

	/**
	 * Returns the internal array itself, so a caller that edits it also changes
	 * isSupportedExtension and the joined patterns.
	 */
	public static String[] getSupportedExtensions() {
		return supportedExtensions;
	}

	/**
	 * Returns the internal array itself, which also feeds the open filter's joined pattern.
	 */
	public static String[] getConvertibleExtensions() {
		return convertibleExtensions;
	}

	/**
	 * Rebuilds the array on every call: 0 all supported, 1 all files, 2 PDF, 3 to 8 the six format
	 * filters, then the image type filters from 9. With 16 slots, at most 7 image type filters
	 * fit.
	 */
	public static FileFilter[] getAllFilters() {
		allFilters[0] = allSupportedFilter[0];
		allFilters[1] = allFilesFilter[0];
		allFilters[2] = pdfFilters[0];
		for (int i = 0; i < formatFilters.length; i++) {
			allFilters[i + 3] = formatFilters[i];
		}
		for (int i = 0; i < imageTypeFilters.length; i++) {
			allFilters[i + 3 + formatFilters.length] = imageTypeFilters[i];
		}
		return allFilters;
	}

	/**
	 * The same layout as getAllFilters but with no PDF slot, and the convertible filter leads:
	 * format filters go in slots 2 to 7 and image type filters from 8. With 15 slots, at most 7
	 * image type filters fit.
	 */
	public static FileFilter[] getOpenFilters() {
		allFiltersWithAll[0] = convertibleFilter[0];
		allFiltersWithAll[1] = allFilesFilter[0];
		for (int i = 0; i < formatFilters.length; i++) {
			allFiltersWithAll[i + 2] = formatFilters[i];
		}
		for (int i = 0; i < imageTypeFilters.length; i++) {
			allFiltersWithAll[i + 2 + formatFilters.length] = imageTypeFilters[i];
		}
		return allFiltersWithAll;
	}

	/**
	 * For arrays, equals is identity, just like ==, so callers must pass the exact array a getter
	 * returned. The result lines up index by index with getFilterDescriptions for the same input,
	 * and an unknown array gives null. The rebuilt results are shared static arrays that the next
	 * call overwrites.
	 */
	public static String[] getExtensionPatterns(FileFilter[] selectedFilters) {
		if (selectedFilters.equals(pdfFilters))
			return new String[] { pdfPattern };
		else if (selectedFilters.equals(imageTypeFilters)) {
			return imagePatterns;
		} else if (selectedFilters.equals(allImageFilters)) {
			// Joins each image extension into one glob list. For example, if imageExtensions held
			// gif and png, the pattern would be "*.gif;*.png;".
			String pattern = "";
			for (int i = 0; i < imageExtensions.length; i++) {
				pattern += ("*." + imageExtensions[i] + ";");
			}
			formatPatternsWithAll[0] = pattern;
			for (int i = 0; i < imagePatterns.length; i++) {
				formatPatternsWithAll[i + 1] = imagePatterns[i];
			}
			return formatPatternsWithAll;
		} else if (selectedFilters.equals(imageFilters))
			return imagePatternsAll;
		else if (selectedFilters.equals(formatFiltersWithAll)) {
			String pattern = "";
			for (int i = 0; i < allSupportedFormatsFilter[0].getExtensions().length; i++) {
				pattern += ("*." + allSupportedFormatsFilter[0].getExtensions()[i] + ";");
			}
			formatPatternsWithAllOffice[0] = pattern;
			for (int i = 0; i < officePatterns.length; i++) {
				formatPatternsWithAllOffice[i + 1] = officePatterns[i];
			}
			return formatPatternsWithAllOffice;
		} else if (selectedFilters.equals(officeFilters)) {
			String pattern = "";
			for (int i = 0; i < allSupportedFormatsFilter[0].getExtensions().length; i++) {
				pattern += ("*." + allSupportedFormatsFilter[0].getExtensions()[i] + ";");
			}
			officePatternsWithAll[0] = pattern;
			pattern = "";
			for (int i = 0; i < officeOnlyFilter[0].getExtensions().length; i++) {
				pattern += ("*." + officeOnlyFilter[0].getExtensions()[i] + ";");
			}
			officePatternsWithAll[1] = pattern;
			// The loop runs length minus 2, that is 3 times, so only the Word, Excel and
			// PowerPoint patterns are copied. This matches the three format filters that
			// getOfficeFilters places.
			for (int i = 0; i < officePatternsWithAll.length - 2; i++) {
				officePatternsWithAll[i + 2] = officePatterns[i];
			}
			return officePatternsWithAll;
		} else if (selectedFilters.equals(allFiltersWithAll)) {
			// Slot 0 matches any file. Each convertible extension is added in both cases, so "doc"
			// contributes "*.doc;*.DOC;".
			allPatternsWithAllFormats[0] = "*.*";
			String pattern = "";
			for (int i = 0; i < convertibleExtensions.length; i++) {
				pattern += ("*." + convertibleExtensions[i] + ";");
				pattern += ("*." + convertibleExtensions[i].toUpperCase() + ";");
			}
			allPatternsWithAllFormats[1] = pattern;
			pattern = "";
			for (int i = 0; i < imageExtensions.length; i++) {
				pattern += ("*." + imageExtensions[i] + ";");
				pattern += ("*." + imageExtensions[i].toUpperCase() + ";");
			}
			allPatternsWithAllFormats[2] = pattern;
			for (int i = 0; i < officePatterns.length; i++) {
				allPatternsWithAllFormats[i + 3] = officePatterns[i];
			}
			for (int i = 0; i < imagePatterns.length; i++) {
				allPatternsWithAllFormats[i + 3 + officePatterns.length] = imagePatterns[i];
			}

			return allPatternsWithAllFormats;
		} else if (selectedFilters.equals(allFilters)) {
			// The 17 slots go: 0 all files, 1 supported, 2 images, 3 PDF, 4 to 9 office, 10 to 16
			// image patterns.
			allPatternsWithAll[0] = "*.*";
			String pattern = "";
			for (int i = 0; i < supportedExtensions.length; i++) {
				pattern += ("*." + supportedExtensions[i] + ";");
				pattern += ("*." + supportedExtensions[i].toUpperCase() + ";");
			}
			allPatternsWithAll[1] = pattern;
			pattern = "";
			for (int i = 0; i < imageExtensions.length; i++) {
				pattern += ("*." + imageExtensions[i] + ";");
				pattern += ("*." + imageExtensions[i].toUpperCase() + ";");
			}
			allPatternsWithAll[2] = pattern;
			allPatternsWithAll[3] = pdfPattern;
			for (int i = 0; i < officePatterns.length; i++) {
				allPatternsWithAll[i + 4] = officePatterns[i];
			}
			for (int i = 0; i < imagePatterns.length; i++) {
				allPatternsWithAll[i + 4 + officePatterns.length] = imagePatterns[i];
			}

			return allPatternsWithAll;
		} else if (selectedFilters == commonFilters) {
			return commonPatterns;
		} else if (selectedFilters == exportFilters) {
			return exportPatterns;
		} else if (selectedFilters == autocadFilters) {
			return (new String[] { "*.dwg;*.DWG" });
		}

		return null;
	}

	/**
	 * Mirrors getExtensionPatterns branch for branch, so each label shares its index with its
	 * pattern, and an unknown array again gives null.
	 */
	public static String[] getFilterDescriptions(FileFilter[] selectedFilters) {
		if (selectedFilters.equals(pdfFilters))
			return new String[] { pdfDescription };
		else if (selectedFilters.equals(imageTypeFilters)) {
			return imageDescriptions;
		} else if (selectedFilters.equals(allImageFilters)) {
			formatDescriptionsWithAll[0] = allImageDescription;
			for (int i = 0; i < imageDescriptions.length; i++) {
				formatDescriptionsWithAll[i + 1] = imageDescriptions[i];
			}
			return formatDescriptionsWithAll;
		} else if (selectedFilters.equals(imageFilters))
			return imageDescriptionsAll;
		else if (selectedFilters.equals(formatFiltersWithAll)) {
			formatDescriptionsWithAllOffice[0] = allSupportedDescription;
			for (int i = 0; i < officeDescriptions.length; i++) {
				formatDescriptionsWithAllOffice[i + 1] = officeDescriptions[i];
			}
			return formatDescriptionsWithAllOffice;
		} else if (selectedFilters.equals(officeFilters)) {
			officeDescriptionsWithAll[0] = allSupportedDescription;
			officeDescriptionsWithAll[1] = allOfficeDescription;
			// Copies the first three office descriptions, the same three that getExtensionPatterns
			// copies as patterns.
			for (int i = 0; i < officeDescriptionsWithAll.length - 2; i++) {
				officeDescriptionsWithAll[i + 2] = officeDescriptions[i];
			}
			return officeDescriptionsWithAll;
		} else if (selectedFilters.equals(allFiltersWithAll)) {
			allDescriptionsWithAllFormats[0] = "All Files";
			allDescriptionsWithAllFormats[1] = allSupportedDescription;
			allDescriptionsWithAllFormats[2] = allImageDescription;
			for (int i = 0; i < officeDescriptions.length; i++) {
				allDescriptionsWithAllFormats[i + 3] = officeDescriptions[i];
			}
			for (int i = 0; i < imageDescriptions.length; i++) {
				allDescriptionsWithAllFormats[i + 3 + officeDescriptions.length] = imageDescriptions[i];
			}

			return allDescriptionsWithAllFormats;
		} else if (selectedFilters.equals(allFilters)) {
			allDescriptionsWithAll[0] = "All Files";
			allDescriptionsWithAll[1] = allSupportedDescription;
			allDescriptionsWithAll[2] = allImageDescription;
			allDescriptionsWithAll[3] = pdfDescription;
			for (int i = 0; i < officeDescriptions.length; i++) {
				allDescriptionsWithAll[i + 4] = officeDescriptions[i];
			}
			for (int i = 0; i < imageDescriptions.length; i++) {
				allDescriptionsWithAll[i + 4 + officeDescriptions.length] = imageDescriptions[i];
			}

			return allDescriptionsWithAll;
		} else if (selectedFilters == commonFilters) {
			return commonDescriptions;
		} else if (selectedFilters == exportFilters) {
			return exportDescriptions;
		} else if (selectedFilters == autocadFilters) {
			return (new String[] { "Autocad Files (*.dwg)" });
		}

		return null;
	}

	/**
	 * The match is exact and case-sensitive, so "PDF" returns false. A null argument throws
	 * NullPointerException.
	 */
	public static boolean isSupportedExtension(String ext) {
		for (int i = 0; i < supportedExtensions.length; i++) {
			if (ext.equals(supportedExtensions[i]))
				return true;
		}
		return false;
	}
	
	public static FileFilter[] getCommonFilters() {
		return commonFilters;
	}

	public static FileFilter[] getExportFilters() {
		return exportFilters;
	}

	/**
	 * A null slot 0 marks the first call, which fills the array; later calls return the same
	 * filled array.
	 */
	public static FileFilter[] getFormatFilters(boolean includeAllFilter) {
		if (includeAllFilter) {
			if (formatFiltersWithAll[0] == null) {
				formatFiltersWithAll[0] = allSupportedFormatsFilter[0];
				for (int i = 0; i < formatFilters.length; i++) {
					formatFiltersWithAll[i + 1] = formatFilters[i];
				}
			}
			return formatFiltersWithAll;
		} else
			return formatFilters;
	}

	/**
	 * Filled once, on the first call. The loop copies formatFilters 0 to 2, the Word, Excel and
	 * PowerPoint filters.
	 */
	public static FileFilter[] getOfficeFilters() {
		if (officeFilters[0] == null) {
			officeFilters[0] = allSupportedFormatsFilter[0];
			officeFilters[1] = officeOnlyFilter[0];
			for (int i = 0; i < officeFilters.length - 2; i++) {
				officeFilters[i + 2] = formatFilters[i];
			}
		}
		return officeFilters;
	}

	/**
	 * The argument is not used; every call returns the same nine-entry array.
	 */
	public static FileFilter[] getImageFilters(boolean b) {
		return imageFilters;
	}

}
