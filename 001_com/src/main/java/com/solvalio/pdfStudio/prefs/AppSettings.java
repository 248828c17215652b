/*
 * Keeps the application's user preferences in memory and moves them to and from settings.xml in
 * the per-user settings folder. initializeApp sets up the folder and default files, then runs
 * applySettings on the user file at the DEFAULTS level and again on an optional admin file at the
 * ADMIN level, so admin values overwrite user values key by key. applySettings reads each tag
 * constant with the field's current value as the fallback, so the tag constants are the keys that
 * tie loading and saving together. saveApp rebuilds a whole tree from the fields and some static
 * state held by other classes, writes it through a temp file, and then writes history, CJK,
 * auxiliary and action files. The licence state is static and shared by every instance, and a long
 * tail of alias methods exposes the same fields under the other names callers use.
 */
package com.solvalio.pdfStudio.prefs;

import com.solvalio.pdf.PrintSettings;

import com.formdev.flatlaf.FlatLaf;
import com.install4j.api.UiUtil;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.solvalio.settings.ActionSettings;
import com.solvalio.common.tools.ToolDefaults;
import com.solvalio.l.d.MeasuringToolOptions;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.l.f.TextCipher;
import com.solvalio.view.InitialViewDefaults;
import com.solvalio.o.f.OutputPreviewSettings;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintDefaults;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.PlatformSwitches;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.AlwaysOnJavaScriptEnabler;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.certificate.KeyStores;
import com.solvalio.pdfStudio.certificate.OsCertificates;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.fields.FieldSettings;
import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.gui.AnonymizeSettings;
import com.solvalio.pdfStudio.gui.FixScanProfiles;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.PageRangeEditor;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.TocProfiles;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.gui.conversion.RibbonEditor;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.color.icc.profiles.OutputProfile;
import com.solvalio.pdf.style.MarkupStyle;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.AutoSaveManager;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.MirroredColorStyle;
import com.solvalio.pdfStudio.util.PageDimension;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampFactory;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * Stores user settings and preferences.
 * To Add a new setting, 
 *   add the field. You may need a getter and example setter methods.
 *   add the constant value for the field tag name.
 *   add a load statement to applySettings.
 *   add a save statement to saveApp.
 */
public class AppSettings extends AppPreferences {
	public static final String APP_NAME = "SampleApp";
	/**
	 * Only the major part of PDFStudio.VERSION, as text: a major version of 12 gives "12".
	 * getLicenseVersion returns this string, so a licence check compares against the major version
	 * alone.
	 */
	public final static String VERSION_TEXT = Integer.toString(PDFStudio.VERSION.getMajor());
	
	/**
	 * Starts true. loadProfessionalFlag recomputes it from a bit mask, and setProfessional changes
	 * it only in an evaluation copy. isFlattenLayersEnabled, isActionSequenceEnabled,
	 * isBatchPromptAvailable, isProEnabled and isAdvancedEnabled all return this same flag.
	 */
	private boolean professional = true;
	private String registrationName = null;
	/**
	 * These preset lists are merged into by name in applySettings and written in full by saveApp
	 * as HeaderFooterList, WatermarkList, SplitList and TextFieldList. The getters hand out the
	 * live Vector, so edits callers make through it are what the next save writes.
	 */
	private Vector<ProfileItem> headerFooters = new Vector<>();
	private Vector<ProfileItem> watermarks = new Vector<>();
	private Vector<ProfileItem> splitPresets = new Vector<>();
	private Vector<ProfileItem> textFieldPresets = new Vector<>();
	/**
	 * Null until getActions first reads actions.xml. saveApp writes actions.xml only when this
	 * list is non-null, so a session that never touched the actions never rewrites the file.
	 * actionsVersion stays -1 until a loaded file or setActionsVersion supplies one.
	 */
	private ArrayList<ActionSequence> actions = null;
	private int actionsVersion = -1;
	
	private String userEmail;
	private Date startDate;

	/**
	 * Both are filled together by setProductCode from one combined code: productCode takes the
	 * part before the last separator, upper-cased, and productEdition the part after it.
	 */
	private String productCode = null;
	private String productEdition = null;
	
	public static final String PRODUCT_CODE_SEPARATOR = "&";
	
	/**
	 * Batch initial-view choices; they are stored together as one BatchInitialView child (see
	 * batchInitialViewXml and loadBatchInitialView), and their setters accept only a fixed set of
	 * values. The selected page counts from 1.
	 */
	private String batchPageMode = null;
	private String batchPageLayout = null;
	private String batchMagnification = null;
	private int batchSelectedPage = 1;
	
	/**
	 * Static, so the path is fixed once when the class loads. settings.xml, history.xml,
	 * actions.xml, the pscerts store, the sessions folder and the OCR language data are all placed
	 * under it.
	 */
	public static final File settingsDir = new File(AppDirectories.getSettingsPath());

	/**
	 * Makes the settings folder ready before the settings or licence files in it are used.
	 */
	public static void loadPreferences() {
		// mkdirs also creates missing parent folders and does nothing when the folder already
		// exists; its boolean result is not checked.
		settingsDir.mkdirs();
	}

	/**
	 * The program version a licence of this copy is for (its major version).
	 */
	public String getLicenseVersion() {
		return VERSION_TEXT;
	}
	/**
	 * The per-user JVM options file. initializeApp copies the shipped copy here only when this
	 * file is missing, so a user's own edits are never overwritten.
	 */
	public static final File userVmOptions = new File(settingsDir, "user.vmoptions");
	
	/**
	 * Kept after the admin settings file is loaded so reapplyAdminSettings can run the same tree
	 * through applySettings again. It stays null when no admin file exists, and then
	 * reapplyAdminSettings returns false.
	 */
	private ActionSettings adminSettings = null;	

	/**
	 * Whether the navigation bar shows the process CPU load, polled while the window shows; set
	 * with the system property showCpuLoad=true.
	 */
	public static boolean showCpuLoad = Boolean.getBoolean("showCpuLoad"); //$NON-NLS-1$

	/**
	 * The tag strings below are the keys in settings.xml. applySettings reads and saveApp writes
	 * with the same constant, so changing a tag's text makes every existing settings file lose
	 * that value on the next load.
	 */
	public static final String EMAIL_HINTS = "emailhints";
	public static final String TESS_FOLDER = "tess";
	/**
	 * Resolved against settingsDir for the user's copy and against the install lib folder for the
	 * shipped copy; initializeApp copies shipped files into the user's folder when it first
	 * creates it.
	 */
	private static final String TESS_DATA_FOLDER = "tess/tessdata_fast";
	/**
	 * The start date is stored under this tag as TextCipher output, not as plain milliseconds;
	 * applySettings decrypts it and saveApp encrypts it.
	 */
	private static final String DSTART = "DStart";
	private static final String USER_EMAIL = "UserEmail";
	private static final String EMAIL_FLATTEN_ANNOTS = "EmailFlattenAnnots";
	private static final String EMAIL_FLATTEN_FIELDS = "EmailFlattenFields";
	private static final String BATCH_PAGE_MODE = "BatchPageMode";
	private static final String BATCH_PAGE_LAYOUT = "BatchPageLayout";
	private static final String BATCH_MAGNIFICATION = "BatchMagnification";
	private static final String BATCH_SELECTED_PAGE = "BatchSelectedPage";
	private static final String BATCH_INITIAL_VIEW = "BatchInitialView";
	
	/**
	 * Last-used folders and names for the export and batch dialogs. The export folders are saved
	 * inside the ExportFolders child and the batch folders inside BatchFolders, while the
	 * batchLast values sit at the top level and are written only when non-null.
	 */
	private String batchLastSource;
	private String lastUrl;
	private String exportFolderJpeg;
	private String exportFolderPng;
	private String exportFolderTiff;
	private String exportFolderGif;
	private String batchFolderHeader;
	private String exportFolderSvg;
	private String batchFolderWatermark;
	private String batchFolderConvert;
	/**
	 * ocrLanguageLast and lastUrl are never read by applySettings nor written by saveApp, so they
	 * hold a value for the current session only.
	 */
	private String ocrLanguageLast;
	private String batchFolderPdfa;
	private String batchFolderPdfx;
	private String batchFolderCrop;
	private String batchFolderExtractImage;
	private String batchFolderExtractText;
	private String batchFolderMerge;
	private String batchFolderPreflight;
	private String batchFolderOcr;
	private String batchFolderInitialView;
	private String batchFolderSecurity;
	private String batchFolderSplit;
	private String batchFolderExportForm;
	private String batchFolderExportComments;
	private String batchFolderDeletePages;
	private String batchFolderRotatePages;
	private String batchFolderDeleteComments;
	private String batchFolderFlattenComments;
	private String batchFolderFlattenFields;
	private String batchFolderResetFields;
	private String batchFolderRasterize;
	private String batchLastHeader;
	private String batchLastWatermark;
	private String batchLastSplit;
	private boolean batchOverwriteSources = false;
	private boolean batchRenameFiles = false;
	private boolean batchPreserveStructure = false;
	private boolean batchUseDefaultDirectory = false;
	private boolean batchIncludeSubdirsDefault = false;
	/**
	 * A Boolean rather than a boolean so null can mean that no choice has been stored: saveApp
	 * omits the tag while it is null, and applySettings only assigns it when the tag is present in
	 * the file.
	 */
	private Boolean batchIncludeSubdirs = null;
	private boolean batchPdfaReport = false;
	private boolean batchPdfxReport = false;
	private String batchPdfaReportType;
	private String batchPdfxReportType;
	
	private static final String BATCH_LAST_SOURCE = "BatchLastSource";
	private static final String BATCH_LAST_HEADER = "BatchLastHeader";
	private static final String BATCH_LAST_WATERMARK = "BatchLastWatermark";
	private static final String BATCH_LAST_SPLIT = "BatchLastSplit";
	private static final String BATCH_LAST_OVERWRITE_SOURCES = "BatchLastOverwriteSoruces";
	private static final String BATCH_LAST_RENAME_FILES = "BatchLastRenameFiles";
	private static final String BATCH_LAST_PRESERVE_STRUCTURE = "BatchLastPreserveStructure";
	private static final String BATCH_LAST_USE_DEFAULT_DIRECTORY = "BatchLastUseDefaultDirectory";
	private static final String BATCH_DEFAULT_INCLUDE_SUBDIRS = "BatchDefaultIncludeSubdirs";
	private static final String BATCH_INCLUDE_SUBDIRS = "BatchIncludeSubdirs";
	private static final String BATCH_PDFA_CREATE_REPORT = "BatchPDFACreateReport";
	private static final String BATCH_PDFA_REPORT_TYPE = "BatchPDFAReportType";
	private static final String BATCH_PDFX_CREATE_REPORT = "BatchPDFXCreateReport";
	private static final String BATCH_PDFX_REPORT_TYPE = "BatchPDFXReportType";
	private static final String EXPORT_FOLDERS = "ExportFolders";
	private static final String EXPORT_FOLDER_JPEG = "ExportFolderJPEG";
	private static final String EXPORT_FOLDER_PNG = "ExportFolderPNG";
	private static final String EXPORT_FOLDER_TIFF = "ExportFolderTIFF";
	private static final String EXPORT_FOLDER_GIF = "ExportFolderGIF";
	private static final String EXPORT_FOLDER_SVG = "ExportFolderSVG";
	private static final String BATCH_FOLDERS = "BatchFolders";
	private static final String BATCH_FOLDER_HEADER = "BatchFolderHeader";
	private static final String BATCH_FOLDER_WATERMARK = "BatchFolderWatermark";
	private static final String BATCH_FOLDER_CONVERT = "BatchFolderConvert";
	private static final String BATCH_FOLDER_PDFA = "BatchFolderPDFA";
	private static final String BATCH_FOLDER_PDFX = "BatchFolderPDFX";
	private static final String BATCH_FOLDER_CROP = "BatchFolderCrop";
	private static final String BATCH_FOLDER_EXTRACT_IMAGE = "BatchFolderExtractImage";
	private static final String BATCH_FOLDER_EXTRACT_TEXT = "BatchFolderExtractText";
	private static final String BATCH_FOLDER_MERGE = "BatchFolderMerge";
	private static final String BATCH_FOLDER_PREFLIGHT = "BatchFolderPreflight";
	private static final String BATCH_FOLDER_OCR = "BatchFolderOCR";
	private static final String BATCH_FOLDER_INITIAL_VIEW = "BatchFolderInitialView";
	private static final String BATCH_FOLDER_SECURITY = "BatchFolderSecurity";
	private static final String BATCH_FOLDER_SPLIT = "BatchFolderSplit";
	private static final String BATCH_FOLDER_EXPORT_FORM = "BatchFolderExportForm";
	private static final String BATCH_FOLDER_EXPORT_COMMENTS = "BatchFolderExportComments";
	private static final String BATCH_FOLDER_DELETE_PAGES = "BatchFolderDeletePages";
	private static final String BATCH_FOLDER_ROTATE_PAGES = "BatchFolderRotatePages";
	private static final String BATCH_FOLDER_DELETE_COMMENTS = "BatchFolderDeleteComments";
	private static final String BATCH_FOLDER_FLATTEN_COMMENTS = "BatchFolderFlattenComments";
	private static final String BATCH_FOLDER_FLATTEN_FIELDS = "BatchFolderFlattenFields";
	private static final String BATCH_FOLDER_RESET_FIELDS = "BatchFolderResetFields";
	private static final String BATCH_FOLDER_RASTERIZE = "BatchFolderRasterize";
	/**
	 * The label shown until a preflight profile is picked; it is saved under LastUsedPreflight and
	 * read back with the current value as the fallback.
	 */
	private String lastPreflight = "Preflight...";
	private static final String LAST_USED_PREFLIGHT = "LastUsedPreflight";
	private String importImageLastSource;
	private boolean importImageDefaultDirectory = false;
	private static final String IMPORT_IMAGE_LAST_SOURCE = "ImportImageLastSource";
	private static final String IMPORT_IMAGE_USE_DEFAULT_DIRECTORY = "ImportImageUseDefaultDirectory";
	private static final String TOOL_SIZE = "ToolSize";
	/**
	 * A size in pixels at the current screen scale. Like the frame and thumbnail sizes, it is
	 * multiplied by userMultiplier when loaded and when saved so it follows a change of display
	 * scaling.
	 */
	private int toolSize = PreviewItem.DEFAULT_SIZE;
	private static final String HEADER_FOOTER_LIST = "HeaderFooterList";
	private static final String WATERMARK_LIST = "WatermarkList";
	private static final String SPLIT_LIST = "SplitList";
	private static final String TEXT_FIELD_LIST = "TextFieldList";
	private static final String DEFAULT_SCAN_SOURCE = "DefaultScanSource";
	private String defaultScanSource;
	private static final String SCAN_TARGET = "ScanTarget";
	private String scanTarget = "End of document";
	private static final String SCAN_PAGE_SIZE = "ScanPageSize";
	private String scanPageSize = "Size to Image";
	private static final String SCAN_COMPRESSION = "ScanCompression";
	private String scanCompression = "JPEG";
	private static final String SCAN_QUALITY = "ScanQuality";
	/**
	 * In applySettings this one value is read inside a try block that catches Throwable, so if
	 * reading it throws, 80 stays in place and loading carries on.
	 */
	private int scanQuality = 80;
	private static final String SCAN_MULTI_DOC_LOCATION = "ScanMultiDocLocation";
	private String scanMultiDocLocation = "";
	private static final String SCAN_OCR = "ScanOCR";
	private boolean scanOcr = false;
	private boolean distanceMode = false; // ArrangeDistanceMode
	private int lastActionIndex = -1; // LastActionIndex
	private static final String SCAN_FUNCTIONAL_UNIT = "ScanFunctionalUnit";
	private int scanFunctionalUnit = 0;
	private static final String SCAN_DUPLEX = "ScanDuplex";
	private boolean scanDuplex = false;
	private static final String SCAN_COLOR = "ScanColor";
	private int scanColor = 0;
	private static final String SCAN_SIZE = "ScanSize";
	/**
	 * No initial value: applySettings sets it to the stored ScanSize or, when that tag is absent,
	 * to the page size read just before it.
	 */
	private String scanSize;
	private static final String SCAN_DPI = "ScanDPI";
	private int scanDpi = 300;
	private static final String SCAN_BRIGHTNESS = "ScanBrightness";
	private int scanBrightness = 0;
	private static final String SCAN_CONTRAST = "ScanContrast";
	private int scanContrast = 0;
	private static final String SCAN_DESKEW = "ScanDeskew";
	private boolean scanDeskew = false;
	private static final String MINI_PRO_DEMO = "MiniProDemo";
	/**
	 * Null means the mini message is shown whatever the edition (see shouldShowMiniMessage).
	 * saveApp writes it only while a mini message is present, and applySettings leaves it null
	 * when the Messages child lacks the tag.
	 */
	private Boolean miniProDemo = null;
	private static final String PASTE_PAGES_AFTER = "PastePagesAfter";
	private boolean pastePagesAfter = true;
	private static final double POINTS_PER_INCH = 72.0;
	/**
	 * Points per millimetre, 72 points per inch divided by 25.4 millimetres per inch. For example
	 * 210 mm × 2.8346 gives 595.28, the A4 width computePageSize uses.
	 */
	private static final double POINTS_PER_MM = 2.834645669291339;
	private static final String PAGE_SIZE = "PageSize";
	private static final String USE_FIRST_PAGE_SIZE = "UseFirstPageSize";
	private static final String PAGE_WIDTH = "PageWidth";
	private static final String PAGE_HEIGHT = "PageHeight";
	/**
	 * Letter in points: 8.5 in × 72 = 612 by 11 in × 72 = 792. pageWidth and pageHeight are only
	 * used by computePageSize when pageSize is Custom.
	 */
	private String pageSize = "Letter";
	private boolean useFirstPageSize = false;
	private double pageWidth = 612.0;
	private double pageHeight = 792.0;
	public static final double MAX_PAGE_DIMENSION = 360000.0;
	private boolean newDocSizeDialog = true;
	private static final String NEW_DOC_SIZE_DIALOG = "NewDocSizeDialog";
	private static final String ADJUST_TO_ZOOM = "AdjustToZoom";
	private boolean adjustToZoom = true;
	/**
	 * These names are matched by computePageSize and are also the values stored under PageSize, so
	 * they act as persisted identifiers as well as labels.
	 */
	public static final String A3 = "A3";
	public static final String A4 = "A4";
	public static final String A5 = "A5";
	public static final String B5_JIS = "B5 (JIS)";
	public static final String B4_JIS = "B4 (JIS)";
	public static final String EXECUTIVE = "Executive";
	public static final String LEGAL = "Legal";
	public static final String LETTER = "Letter";
	public static final String TABLOID = "Tabloid";
	public static final String B5_ISO = "B5 (ISO)";
	public static final String B4_ISO = "B4 (ISO)";
	public static final String CUSTOM = "Custom";
	/**
	 * PORTRAIT or LANDSCAPE. setPageOrientation ignores other values, but applySettings stores
	 * whatever integer the file holds, and computePageSize treats any value other than PORTRAIT as
	 * landscape.
	 */
	private int pageOrientation = 0;
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	private static final String PAGE_ORIENTATION = "PageOrientation";
	private static final String SNAP_TO_CONTENT = "SnapToConent";
	private static final String SHOW_DIMENSION_DIALOG = "ShowDimensionDialog";
	private static final String SHIFT_PRESSED = "ShiftPressed";
	private static final String PAINT_PUSH_BUTTONS = "PaintPushButtons";
	private boolean paintPushButtons = true;
	private static final String PAINT_ONLY_IMAGE_BUTTONS = "PaintOnlyImageButtons";
	private boolean paintOnlyImageButtons = true;
	private static final String PAINT_NONPRINT_FIELDS = "PaintNonprintFields";
	private boolean paintNonprintFields = false;
	public static final String RENAME_FIELDS = "RenameFields";
	/**
	 * Static although it is set through instance methods and by applySettings, so every
	 * AppSettings instance shares the same value.
	 */
	private static boolean renameFields = true;
	protected static final String FIELD_GRID_SPACES = "FieldGridSpaces";
	protected boolean fieldGridSpaces = true;
	protected static final String SHOW_TAB_ORDER = "ShowTabOrder";
	protected boolean showTabOrder = false;
	protected static final String SHOW_SANITIZE_WARNING = "ShowSanitizeWarning";
	protected boolean showSanitizeWarning = true;
	private static final String SHOW_ALIGN_POINTS_WARNING = "ShowAlignPointsWarning";
	private boolean showAlignPointsWarning = true;
	private boolean emailFlattenAnnots = false;
	private boolean emailFlattenFields = false;
	private static final String WORD_WARNING = "WordWarning";
	private boolean wordWarning = true;
	private static final String OCR_LANGUAGE = "OCRLanguage";
	private static final String OCR_PAGE_RANGE = "OCRPageRange";
	private String ocrLanguage = "eng";
	/**
	 * Null until settings load; applySettings then gives it PageAll when the tag is missing and
	 * converts menu texts into their command names.
	 */
	private String ocrPageRange = null;
	/**
	 * The licence state (subscription end YYYY-MM-DD, upgrade licence, order info, trial
	 * evaluation) is static, is set only through the static accessors below, and is never
	 * written by saveApp.
	 */
	private static String sharedValue = null;
	private static boolean sharedFlag = false;
	private static String sharedText = "";
	private static boolean sharedMode = false;
	private static final String PDFA_SAVE = "PDFASave";
	private static final String PDFA_RETAIN = "PDFARetain";
	private static final String PDFA_OPTIONS = "PDFAOptions";
	private static final String PDFA_UNSUPPORTED_ANNOTS = "PDFAUnsupportedAnnots";
	private static final String PDFX_INVALID_ANNOTS = "PDFXInvalidAnnots";
	private static final String PDFA_TRANSPARENCY = "PDFATransparency";
	private static final String PDFA_EMBEDDED_FILES = "PDFAEmbeddedFiles";
	private static final String PDFX_EMBEDDED_FILES = "PDFXEmbeddedFiles";
	private static final String PDFA_SHOW_PRE_CONVERT = "PDFAShowPreConvert";
	private static final String PDFX_SHOW_PREV_CONVERT = "PDFXShowPrevConvert";
	private boolean pdfaSave = false;
	private boolean pdfaRetain = false;
	private int pdfaUnsupportedAnnots = 0;
	private int pdfxInvalidAnnots = 0;
	/**
	 * The integer option codes of the PDF/A and PDF/X conversions. When the PDFAOptions child
	 * exists, applySettings resets each of them to the literal defaults written here (2 for both
	 * transparency options, 1 for image compression, 0 for the others) whenever its key is
	 * missing, rather than keeping the current value.
	 */
	private int pdfaTransparency = 2;
	private int pdfaEmbeddedFiles = 0;
	private int pdfxEmbeddedFiles = 0;
	private boolean pdfaShowPreConvert = true;
	private boolean pdfxShowPrevConvert = true;
	private static final String PDFX_TRANSPARENCY = "PDFXTransparency";
	private static final String PDFX_IMAGE_COMPRESSION = "PDFXImageCompression";
	private static final String PDFX_OUTPUT_PROFILE = "PDFXOutputProfile";
	private int pdfxTransparency = 2;
	private int pdfxImageCompression = 1;
	private static final String DEFAULT_OUTPUT_PROFILE = "U.S. Web Coated (SWOP) v2";
	/**
	 * Filled by getDefaultOutputProfile while the object is built, so it is never null at start; a
	 * PDFXOutputProfile entry in the PDFAOptions child replaces it.
	 */
	private String pdfxOutputProfile = getDefaultOutputProfile();
	private static final String WRAP_BOOKMARKS = "WrapBookmarks";
	private boolean wrapBookmarks = true;
	private static final String SCAN_OPTION = "ScanOption";
	public static final String SCAN_WIA_ICA = "ScanWIAICA";
	public static final String SCAN_TWAIN = "ScanTwain";
	public static final String SCAN_SANE_JNI = "ScanSaneJNI";
	public static final String SCAN_SANE_DAEMON = "ScanSaneDaemon";
	private String scanOption;
	/**
	 * getRegistrationUrl appends the product code to this prefix.
	 */
	public static final String BUY_URL = "https://store.example/pdfstudio/buy/buyfromevaluation?lkey=";
	/**
	 * Its stroke colour and fill colour are stored as hex under OverlayColorOrig and
	 * OverlayColorCompare by saveCompareOverlay; getCompareOverlay hands out a MirroredColorStyle
	 * wrapping this object.
	 */
	private MarkupStyle compareOverlay = new MarkupStyle();
	private static final String COMPARE_OVERLAY = "CompareOverlay";
	private static final String OVERLAY_COLOR_ORIG = "OverlayColorOrig";
	private static final String OVERLAY_COLOR_COMPARE = "OverlayColorCompare";
	private static final String COMPARISON_LAYERS = "ComparisonLayers";
	private static final String COLORS = "Colors";
	private static final String SHOW_DELETE_PAGES_WARNING = "ShowDeletePagesWarning";
	private boolean showDeletePagesWarning = true;
	private static final String CAD_TO_PDF_WARNING = "CADToPDFWarning";
	private boolean showCadWarning = true;
	private static final String SHOW_FLATTEN_ANNOTS_WARNING = "ShowFlattenAnnotsWarning";
	private boolean showFlattenAnnotsWarning = true;
	private static final String SHOW_SIGN_WARNING = "ShowSignWarning";
	private boolean showSignWarning = true;
	private static final String SHOW_DETECT_FORMS = "ShowDetectForms";
	private boolean showDetectForms = true;
	private static final String SHOW_DETECT_ONLINE_FORMS = "ShowDetectOnlineForms";
	private boolean showDetectOnlineForms = true;
	private static final String OUTPUT_PREVIEW = "OutputPreview";
	private static final String COLOR_SPACE_NAME = "ColorSpaceName";
	private static final String SIMULATE_OVERPRINTING = "SimulateOverprinting";
	private static final String USE_BACKGROUND_COLOR = "UseBackgroundColor";
	private static final String BACKGROUND_COLOR = "BackgroundColor";
	/**
	 * Null until applySettings runs, which always creates a new instance. saveOutputPreview skips
	 * writing while it is null.
	 */
	private OutputPreviewSettings outputPreview = null;
	/**
	 * Set on every applySettings call by loadComparisonColors, either from the file or from ten
	 * built-in colours; null before the first load, which saveComparisonColors checks for.
	 */
	private ArrayList<Color> comparisonColors;
	private static final String OCR_DPI = "OCRDPI";
	private int ocrDpi = 300;
	private static final String OCR_SECOND_LANG = "OCRSecondLang";
	private String ocrSecondLanguage = null;
	private static final String REPLACE_CONTENTS_ONLY = "ReplaceContentsOnly";
	private boolean replaceContentsOnly = false;
	private static final String EDIT_CONTENT_MODE = "EditContentMode";
	/**
	 * Kept as text. saveApp skips the tag when the value is empty, so the next load falls back to
	 * whatever the field already holds.
	 */
	private String editContentMode = "19";
	private static final String UPDATE_SCHEDULE = "UpdateSchedule";
	/**
	 * Null means no schedule has been chosen: saveApp writes the tag only when it is non-null.
	 */
	private String updateSchedule = null;
	public static final String ACTIONS_FILE = "actions.xml";
	private static final String ACTIONS_ROOT = "Actions";
	private static final String DEFAULT_BKMK_ZOOM = "DefaultBkmkZoom";
	private int defaultBookmarkZoom = 0;
	private static final String ROTATE_AFTER_OCR = "RotateAfterOCR";
	private boolean rotateAfterOcr = true;
	private static final String UPGRADE_WARNING = "UpgrdWrn";
	private boolean upgradeWarning = false;
	private static final String SHOW_HINTS = "ShowHints";
	private Boolean showHints = null;
	private static final String SHOW_SURVEY_PROMPT = "ShowSurveyPrompt";
	private int surveyPrompt = 3;
	private static final String SHOW_SURVEY_DIALOG = "ShowSurveyDialog";
	private boolean showSurveyDialog = true;
	/**
	 * Replaced on every applySettings call by ExportSettings.fromDict, which is given the current
	 * object as its fallback.
	 */
	private ExportSettings exportSettings = new ExportSettings();
	/**
	 * File name of the saved installer arguments, placed in the user data directory rather than in
	 * settingsDir.
	 */
	private static final String INSTALLER_UPDATE_SETTINGS = "installerUpdateSettings";
	
	/**
	 * Returns the live list, not a copy; changes made through it are written by the next saveApp.
	 */
	public Vector<ProfileItem> getHeaderFooters() {
		return headerFooters;
	}

	/**
	 * Replaces the list that saveApp iterates without a null check, so a non-null Vector is
	 * expected here; findHeaderFooter on the other hand accepts a null list.
	 */
	public void setHeaderFooters(Vector<ProfileItem> headerFooters) {
		this.headerFooters = headerFooters;
	}

	public Vector<ProfileItem> getWatermarks() {
		return watermarks;
	}

	public void setWatermarks(Vector<ProfileItem> watermarks) {
		this.watermarks = watermarks;
	}

	public Vector<ProfileItem> getSplitPresets() {
		return splitPresets;
	}

	public void setSplitPresets(Vector<ProfileItem> splitPresets) {
		this.splitPresets = splitPresets;
	}

	/**
	 * @return the profile list associated with the tag value.
	 */
	public Vector<ProfileItem> getPresetsByName(String tag) {
		// Maps a command tag to a preset list: the split, header and footer, watermark and text
		// field lists held here, or the lists kept by the optimizer, imposition, fix scan and
		// table of contents profile classes. Any other tag gives null, so callers must handle a
		// null result.
		if (tag == "SplitDocument") {
			return splitPresets;
		} else if (tag == "HeaderCreate") {
			return headerFooters;
		} else if (tag == "WatermarkCreate") {
			return watermarks;
		} else if (tag == "OptimizeCreate") {
			return OptimizerProfiles.getProfiles();
		} else if (tag == "Imposition") {
			return ImpositionProfiles.getProfiles();
		} else if (tag == "FixScan") {
			return FixScanProfiles.getProfiles();
		} else if (tag == "CreateTOC") {
			return TocProfiles.getProfiles();
		} else if (tag == CommandIds.TEXT_FIELD_FORMATS) {
			return textFieldPresets;
		}
		
		return null;
	}

	/**
	 * Keeps the named default when the profile table from com.solvalio.ob.j.b.b.c() contains it.
	 * Otherwise it takes the name of the profile from f(), and returns the constant anyway when
	 * f() gives null, so the result is never null.
	 */
	private static String getDefaultOutputProfile() {
		// For example, when the profile table has no entry under the default name and
		// OutputProfile.getDefault() returns a profile, that profile's name is used instead.
		if (OutputProfile.getProfiles().containsKey(DEFAULT_OUTPUT_PROFILE)) {
			return DEFAULT_OUTPUT_PROFILE;
		}
		OutputProfile profile = OutputProfile.getDefault();
		if (profile != null) {
			return profile.name;
		}
		return DEFAULT_OUTPUT_PROFILE;
	}
	
	/**
	 * studioMode is an inherited flag set before anything else. initDates puts startDate at this
	 * time yesterday, so it is never null even before any settings are loaded. The result of
	 * getInstallDir is not kept here.
	 */
	public AppSettings() {
		studioMode = true;
		initDates();
		getInstallDir();
	}

	/**
	 * A linear scan where the first entry whose name matches through ColorUtil.isEqual wins.
	 * Entries are cast to EditableItem, so the list must hold only that type. A null list or no
	 * match gives null.
	 */
	public EditableItem findHeaderFooter(String name) {
		if (headerFooters != null) {
			for (int pos = 0; pos < headerFooters.size(); ++pos) {
				EditableItem item = (EditableItem) headerFooters.get(pos);
				if (ColorUtil.isEqual(item.getName(), name)) {
					return item;
				}
			}
			
			return null;
			
		} else {
			return null;
		}
	}
	
	/**
	 * The same first-match scan as findHeaderFooter, over the watermark presets, with the same
	 * EditableItem cast and null results.
	 */
	public EditableItem findWatermark(String name) {
		if (watermarks != null) {
			for (int pos = 0; pos < watermarks.size(); ++pos) {
				EditableItem item = (EditableItem) watermarks.get(pos);
				if (ColorUtil.isEqual(item.getName(), name)) {
					return item;
				}
			}
			
			return null;
			
		} else {
			return null;
		}
	}
	
	/**
	 * The same first-match scan over the split presets; null when the list is null or no name
	 * matches.
	 */
	public EditableItem findSplitPreset(String name) {
		if (splitPresets != null) {
			for (int pos = 0; pos < splitPresets.size(); ++pos) {
				EditableItem item = (EditableItem) splitPresets.get(pos);
				if (ColorUtil.isEqual(item.getName(), name)) {
					return item;
				}
			}
			
			return null;
			
		} else {
			return null;
		}
	}
	
	/**
	 * Unlike the other finders this has no null check: textFieldPresets is created with the object
	 * and is not replaced by any method here. Each entry is cast to TextFieldFormat.
	 */
	public TextFieldFormat findTextField(String name) {
		for (int pos = 0; pos < textFieldPresets.size(); ++pos) {
			TextFieldFormat item = (TextFieldFormat) textFieldPresets.get(pos);
			if (ColorUtil.isEqual(item.getName(), name)) {
				return item;
			}
		}
		
		return null;
	}

	/**
	 * Splits at the last separator. For example "ab12&pro" gives edition "pro" and code "AB12",
	 * and "a&b&c" gives edition "c" and code "A&B". A non-null code must contain the separator,
	 * since substring(0, -1) would throw. A null argument clears the code but leaves the previous
	 * edition in place.
	 */
	public void setProductCode(String productCode) {
		if (productCode != null) {
			productEdition = productCode.substring(productCode.lastIndexOf(PRODUCT_CODE_SEPARATOR) + 1);
			productCode = productCode.substring(0, productCode.lastIndexOf(PRODUCT_CODE_SEPARATOR)).toUpperCase();
		}

		this.productCode = productCode;
	}

	public String getProductCode() {
		return productCode;
	}
	
	public String getProductEdition() {
		return productEdition;
	}
	
	public boolean isProfessional() {
		return professional;
	}

	/** Flattening layers comes with the professional edition: the same flag as isProfessional. */
	public boolean isFlattenLayersEnabled() {
		return isProfessional();
	}
	
	public void loadProfessionalFlag() {
		// professional becomes true exactly when the bit of value 4 is set in the returned int: 5
		// (binary 101) gives true, 3 (binary 011) gives false. It overwrites whatever
		// setProfessional stored earlier.
		professional = (com.solvalio.s.d.s() & 4) == 4;
	}

	/**
	 * Marks that the settings went back to their defaults; each reset counts in the usage
	 * statistics (StngRst).
	 */
	public void setSettingsReset(boolean reset) {
		// Passing false has no effect; the flag itself is not stored anywhere.
		if (reset) {
			UsageStats.settingsResetCount++;
		}
	}
	
	public String getRegistrationName() {
		return registrationName;
	}

	public void setRegistrationName(String registrationName) {
		this.registrationName = registrationName;
	}

	public void setProfessional(boolean professional) {
		// Only takes effect while StudioApp.isEvaluation() is true; in any other copy the call is
		// ignored and the value from loadProfessionalFlag stands.
		if (StudioApp.isEvaluation()) {
			this.professional = professional;
			if (this.professional) {
				AppLog.info("Professional Version");
			}
		}
	}
	
	/**
	 * Loads settings in a fixed order: recent documents and CJK settings, default files when the
	 * user file is missing, the vmoptions copy, stamps, then the user settings with the admin
	 * settings layered on, the history, the trusted certificates on a background thread, the OCR
	 * language data and finally the JavaScript identity and ribbon profiles. Several later steps
	 * rely on earlier ones, such as history.xml replacing the recent files that applySettings put
	 * into userSession.
	 */
	@Override
	public void initializeApp(MainWindowApi pdfStudioUI) throws Throwable { 
		long loadSettingsStartMillis = System.currentTimeMillis();
		AppLog.info("Start load settings");
		
		// Created before any settings are read, because applySettings passes RecentFiles children
		// into it.
		userSession = new RecentDocList(pdfStudioUI);
		// The CJK settings live in their own file in settingsDir; saveApp writes them back through
		// cjkSettings.save.
		cjkSettings = new CjkSettings(settingsDir);
		cjkSettings.load();

		File settingsFile = new File(settingsDir, "settings.xml");
		
		// The folder is created here as well as in loadPreferences, so this method does not depend
		// on that call having run first.
		if (!settingsDir.exists()) {
			settingsDir.mkdirs();
		}
	
		// With no user file, the missing flag is set and the JavaScript enabler, autosave interval
		// and font replacements are set up front. settingsFile then switches to
		// getDataFile(settingsFileName), which applySettings reads if it exists; when it does not,
		// these up-front values are all that apply.
		if (!settingsFile.exists()) {
			settingsFileMissing = true;
			AppLog.info("User settings file not found: " + settingsFile.getAbsolutePath());
			// a first start has no JavaScriptSettings node either: the enabler of that case below
			JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
			// nor autosave's: its default delay, or the debug override in seconds, as applySettings sets them
			AutoSaveManager.getInstance().setAutosaveInterval(ColorUtil.toInt(AutoSaveManager.DEBUG_AUTOSAVE) > 0 ? ColorUtil.toInt(AutoSaveManager.DEBUG_AUTOSAVE) * 1000 : getAutoSaveDelay());
			// and the font replacements: the defaults from the substitution table
			loadFontSettings(null);
			settingsFile = getDataFile(settingsFileName);
			AppLog.info("Use defaults for initial load: " + settingsFile.getAbsolutePath());	
		}
		
		// Copied only when the user file is missing and a shipped copy exists; an existing user
		// file is never overwritten.
		if (!userVmOptions.exists()) {
			File defaultVmOptions = getDataFile(userVmOptions.getName());
			if (defaultVmOptions.exists()) {
				copyTextFile(defaultVmOptions, userVmOptions);
			}
		}
		
		// logVersionMedia is read from the installer's compiler variables only when
		// com.solvalio.s.d.u() returns false; any exception leaves the field as it was.
		if (!com.solvalio.s.d.u()) {
			try {
				logVersionMedia = Variables.getCompilerVariable("logVersionMedia");
			} catch (Exception e) {
			}
		}
		
		// the stamps, and the signatures and initials, saved in the settings folder, in place of
		// those loaded before (the settings can be initialized more than once)
		stampStore.clear();
		loadStampsAndSignatures(null);

		// Only this branch reads the user settings, the admin settings and the admin stamps. When
		// neither the user file nor the shipped default exists, the rest of initialization still
		// runs on the fields' initial values.
		if (settingsFile.exists()) {
			ActionSettings settings = new ActionSettings();
			settings.load(settingsFile);
			// Installer-supplied key=value pairs are put into the loaded tree before applySettings
			// runs, so they take the place of the file's values for those keys.
			loadInstallerUpdate(settings);
			
			long loadLocaleStartMillis = System.currentTimeMillis();
			languageCode = settings.getString("Language", languageCode);
			countryCode = settings.getString("Country", countryCode);
			Locale loc = new Locale(languageCode, countryCode);
			// A language and country pair the application does not offer falls back to the
			// language alone: for example fr with CA, if absent from getAvailableLocales, becomes
			// fr with no country.
			if (!getAvailableLocales().contains(loc)) {
				countryCode = "";
				loc = new Locale(languageCode, countryCode);
			}
			// Locale.setDefault changes the default for the whole JVM, so formatting and resource
			// lookups done afterwards use this locale.
			Locale.setDefault(loc);
			AppLog.timing(loadLocaleStartMillis, "Load locale settings");
			
			// ratio between the current screen scaling and the one the sizes were saved with
			userMultiplier = Platform.getScaleFactor() / settings.getDouble("UserMultiplier", settings.getDouble("ScalingMultiplier", Platform.getScaleFactor()));
			
			AppLog.info("Loading settings from " + settingsFile.getAbsolutePath());
			
			// User values are applied first at the DEFAULTS level. The admin file goes through the
			// same method, and since every read falls back to the current field, each key the
			// admin file holds overwrites the user's value while keys it lacks keep it.
			applySettings(pdfStudioUI, settings, AppDirectories.ImportLevel.DEFAULTS);
			
			// The admin tree is kept in adminSettings so reapplyAdminSettings can run it again
			// later without reading the file.
			File adminSettingsFile = getAdminDataFile(settingsFileName);
			if (adminSettingsFile.exists()) {
				adminSettings = new ActionSettings();
				adminSettings.load(adminSettingsFile);
				AppLog.info("Loading settings " + AppDirectories.ImportLevel.ADMIN + " from " + adminSettingsFile.getAbsolutePath());
				applySettings(pdfStudioUI, adminSettings, AppDirectories.ImportLevel.ADMIN);
			}
			
			// Admin stamps are loaded into the same stampStore as the user's stamps, with the
			// ADMIN scope.
			File stampsAdminSettingsFile = getAdminDataFile("stamps11.xml");
			if (stampsAdminSettingsFile.exists()) {
				AppLog.info("Loading stamps " + AppDirectories.ImportLevel.ADMIN + " from " + stampsAdminSettingsFile.getAbsolutePath());
				stampStore.load(stampsAdminSettingsFile, true, AppDirectories.Scope.ADMIN);
			}
		}

		// The list is cleared first, so the entries in history.xml take the place of any
		// RecentFiles entries that applySettings added.
		File sessionFile = new File(settingsDir, "history.xml");
		if (sessionFile.exists()) {
			userSession.clear();
			ActionSettings importSettings = new ActionSettings();
			importSettings.load(sessionFile);
			userSession.load(pdfStudioUI, importSettings);
		}

		// mkdir rather than mkdirs, because settingsDir already exists at this point and only the
		// last level is missing.
		File recoverySessionsDir = new File(settingsDir, "sessions");
		if (!recoverySessionsDir.exists()) {
			recoverySessionsDir.mkdir();
		}
		
		// The keystores load on a background thread so startup does not wait for them; code that
		// runs right after initializeApp cannot assume they are registered with SignatureSettings
		// yet. Each store's failure is printed and does not stop the other store from loading.
		new Thread() {
			@Override
			public void run() {
				File userCerts = new File(settingsDir, "pscerts");
				if (userCerts.exists()) {
					try {
						KeyStore keyStore = KeyStores.load(userCerts, userCertStorePassword);
						if (keyStore != null) {
							SignatureSettings.addKeyStore(keyStore);
						}
					} catch (Exception e) {
						System.out.println("Unable to load SampleApp trusted certificates");
					}
				}
				
				File defaultCerts = new File(ColorUtil.getResourcePath("/defxscerts"));
				if (defaultCerts.exists()) {
					try {
						KeyStore keyStore = KeyStores.load(defaultCerts, defaultCertStorePassword);
						if (keyStore != null) {
							SignatureSettings.addKeyStore(keyStore);
						}
					} catch (Exception e) {
						System.out.println("Unable to load default trusted certificates");
					}
				}
				
			}
		}.start();
		
		// getCanonicalPath can throw IOException, which initializeApp passes on to its caller; the
		// path is handed over before the folder is created.
		File tessDir = new File(settingsDir, TESS_DATA_FOLDER);
		com.solvalio.ocr.c.b(tessDir.getCanonicalPath());
		
		// The shipped language data is copied only on the run that creates the folder. If the
		// folder exists but is empty, nothing is copied.
		if (!tessDir.exists()){
			tessDir.mkdirs();
			File tessDataDefaultDir = new File(getInstallDir() + File.separator + "lib" + File.separator + TESS_DATA_FOLDER);
			if (tessDataDefaultDir.exists()){
				for (String child : tessDataDefaultDir.list()){
					FileDialogUtils.copyFile(new File(tessDataDefaultDir, child), new File(tessDir, child));
				}
			}
		}
		
		JavaScriptSettings.setIdentityProperties(new StudioIdentityProperties(this));
		
		RibbonEditor.copyDefaultProfiles();
		
		AppLog.timing(loadSettingsStartMillis, "Load user settings total");
	}

	/**
	 * Reads every known key from the tree into its field, mostly with the field's current value as
	 * the fallback, so a key missing from this tree keeps what an earlier call or the initializer
	 * set. It runs once with DEFAULTS for the user file and once with ADMIN for the admin file,
	 * and reapplyAdminSettings repeats the ADMIN pass. Some sections instead reset to literal
	 * defaults when their child is missing, and the OS certificates, last stamp and default-only
	 * settings are read only at the DEFAULTS level.
	 */
	private void applySettings(MainWindowApi pdfStudioUI, ActionSettings settings, AppDirectories.ImportLevel importLevel) throws Throwable {
		// Folders are appended without clearing the list first, so each pass that carries this
		// child adds its folders to the ones already present.
		ActionSettings favDirs = settings.getChild("FavoriteFoldersList");
		if (favDirs != null) {
			for (ActionSettings favDir : favDirs.getChildren()) {
				favoriteFolders.add(favDir.get("path"));
			}
		}
		
		// The list is cleared and refilled only when the child exists; a tree without DigitalIDs
		// leaves the current IDs in place. Each entry is a two-element array of path then name.
		ActionSettings digitalIdList = settings.getChild("DigitalIDs");
		if (digitalIdList != null) {
			digitalIds.clear();
			for (ActionSettings id : digitalIdList.getChildren()) {
				digitalIds.add(new String[] { id.get("path"), id.get("name") });
			}
		}

		ActionSettings fieldSettings = settings.getChild("FieldSettings");
		if (fieldSettings != null) {
			FieldSettings.load(fieldSettings);
		}
		
		smtpDisplayName = settings.getString("SMTPDisplayName", smtpDisplayName);
		userEmail = settings.getString(USER_EMAIL, userEmail);
		dialogX = settings.getInt("FrameX", dialogX);
		dialogY = settings.getInt("FrameY", dialogY);
		
		// Sizes are scaled by userMultiplier, while FrameX and FrameY are read unscaled. The cast
		// truncates: at a multiplier of 1.5 a stored 601 becomes 901.5 and then 901.
		dialogWidth = (int) (userMultiplier * settings.getInt("FrameWidth", dialogWidth));
		dialogHeight = (int) (userMultiplier * settings.getInt("FrameHeight", dialogHeight));
		frameMaximized = settings.getBoolean("FrameMaximized", "true", "false", frameMaximized);
		keepAliveEnabled = settings.getBoolean("KeepAlive", "true", "false", keepAliveEnabled);
		startupTotal = settings.getLong("TotalStartup", startupTotal);
		startupCount = settings.getInt("StartupCount", startupCount);
		firstLaunch = settings.getBoolean("FirstLaunch", "true", "false", firstLaunch);
		
		PDFRenderHints.setEnhanceThinLines(settings.getBoolean("EnhanceThinLines", "true", "false", PDFRenderHints.isEnhanceThinLines()));
		
		displayScale = settings.getString("DisplayScale", displayScale);
		unitName = settings.getString("DefaultUnits", unitName);
		ribbonToolbars = settings.getBoolean("RibbonToolbars", "true", "false", ribbonToolbars);
		toolButtonLabels = settings.getBoolean("ToolButtonLabels", "true", "false", toolButtonLabels);
		ribbonMinimized = settings.getBoolean("RibbonMinimized", "true", "false", ribbonMinimized);
		tabs = settings.getBoolean("Tabs", "true", "false", tabs);
		tabTips = settings.getBoolean("TabTips", "true", "false", tabTips);
		
		sameWindow = settings.getBoolean("SameWindow", "true", "false", sameWindow);
		syncEnabled = settings.getBoolean("SyncEnabled", "true", "false", syncEnabled);
		distanceMode = settings.getBoolean("ArrangeDistanceMode", "true", "false", distanceMode);
		lastActionIndex = settings.getInt("LastActionIndex", lastActionIndex);
		textSmoothing = settings.getInt("TextSmoothing", textSmoothing);
		imageSmoothing = settings.getInt("ImageSmoothing", imageSmoothing);
		lineSmoothing = settings.getInt("LineSmoothing", lineSmoothing);
		newToolbar = settings.getBoolean("NewToolbar", "true", "false", newToolbar);
		showZoomPresets = settings.getBoolean("ShowZoomPresets", "true", "false", showZoomPresets);
		restoreSession = settings.getBoolean("RestoreSession", "true", "false", restoreSession);

		binding = settings.getString("Binding", binding);
		overrideBinding = settings.getBoolean("OverrideBinding", "true", "false", overrideBinding);
		titleBar = settings.getBoolean("TitleBar", "true", "false", titleBar);
		overrideTitle = settings.getBoolean("OverrideTitle", "true", "false", overrideTitle);
		// These helpers receive the child node, which is null when the tree lacks it; the grid
		// settings are read the same way below.
		rulerSettings = rulerSettingsFromNode(settings.getChild("RulerSettings"));
		showRulers = settings.getBoolean("ShowRulers", "true", "false", showRulers);
		gridSettings = gridSettingsFromNode(settings.getChild("GridSettings"));
		showGrid = settings.getBoolean("ShowGrid", "true", "false", showGrid);

		PDFRenderHints.setRenderSignatureVerification(settings.getBoolean("ShowSignatureValidity", "true", "false", PDFRenderHints.renderSignatureVerify()));
		pastePagesAfter = settings.getBoolean(PASTE_PAGES_AFTER, "true", "false", pastePagesAfter);
		
		thumbnailWidth = (int) (userMultiplier * settings.getInt("ThumbnailWidth", thumbnailWidth));
		thumbnailHeight = (int) (userMultiplier * settings.getInt("ThumbnailHeight", thumbnailHeight));
		// thumbnailWidth is read just above because the fallback depends on it. For example, with
		// Platform.getScaleFactor() at 1.0 and a thumbnail width of 120, the fallback is max(140, 120 + 50) = 170.
		splitPosition = (int) (userMultiplier * settings.getInt("SplitPosition", Math.max((int)(140.0 * Platform.getScaleFactor()), thumbnailWidth + (int)(50.0 * Platform.getScaleFactor()))));
		rightSplitWhenComments = settings.getBoolean("RightSplitWhenComments", "true", "false", rightSplitWhenComments);
		toolSize = (int) (userMultiplier * settings.getInt(TOOL_SIZE, toolSize));
		
		// When the child exists, every SMTP field is replaced by its stored value or a literal
		// default, not by the current value, so an admin file with SMTPSettings resets all of
		// them. Without the child only Bcc and the port are reset. The password is stored
		// encrypted and decrypted with TextCipher here.
		ActionSettings smtpSettings = settings.getChild("SMTPSettings");
		if (smtpSettings != null) {
			smtpServer = smtpSettings.get("SMTPServer");
			smtpPort = smtpSettings.getInt("SMTPPort", -1);
			smtpStartTls = smtpSettings.getBoolean("SMTPStartTLS", "true", "false", false);
			smtpAuthRequired = smtpSettings.getBoolean("SMTPAuthRequired", "true", "false", false);
			smtpUserName = smtpSettings.get("SMTPUserName");
			smtpPassword = TextCipher.decrypt("PLACEHOLDER_SETTINGS_KEY", smtpSettings.get("SMTPPassword"));
			smtpRememberPassword = smtpSettings.getBoolean("SMTPRememberPassword", "true", "false", false);
			smtpDisplayName = smtpSettings.get("SMTPDisplayName");
			smtpUserEmail = smtpSettings.get("SMTPUserEmail");			
			bccEnabled = smtpSettings.getBoolean("Bcc", "true", "false", true);
		} else {
			bccEnabled = true;
			smtpPort = -1;
		}
		
		emailPref = settings.getString("EMailPref", emailPref);
		// "CustomMail" is replaced when PlatformSwitches.isUnix() is false, and "PDFStudioMail" becomes "OSMail"
		// when Platform.isOffline() is true.
		if (!PlatformSwitches.isUnix() && ColorUtil.isEqual(emailPref, "CustomMail")) {
			emailPref = PlatformSwitches.prefersBuiltInMail() ? "PDFStudioMail" : "OSMail";
		}
		
		emailPref = Platform.isOffline() && ColorUtil.isEqual(emailPref, "PDFStudioMail") ? "OSMail" : emailPref;
		
		emailCommand = settings.getString("EmailCommand", emailCommand);
		emailNoAttach = settings.getString("EmailNoAttach", emailNoAttach);
		emailFlattenAnnots = settings.getBoolean(EMAIL_FLATTEN_ANNOTS, "true", "false", emailFlattenAnnots);
		emailFlattenFields = settings.getBoolean(EMAIL_FLATTEN_FIELDS, "true", "false", emailFlattenFields);
		MeasuringToolOptions.setShowDimensionDialog(settings.getBoolean(SHOW_DIMENSION_DIALOG, "true", "false", MeasuringToolOptions.isShowDimensionDialog()));
		MeasuringToolOptions.setSnapToContent(settings.getBoolean(SNAP_TO_CONTENT, "true", "false", MeasuringToolOptions.isSnapToContent()));
		MeasuringToolOptions.setShiftPressed(settings.getBoolean(SHIFT_PRESSED, "true", "false", MeasuringToolOptions.isShiftPressed()));
		
		// The ToolDefaults child is parsed a second time into activeAttribs only to learn whether
		// it carries an Author attribute. If it does not, noDefaultAuthor makes saveApp write the
		// tool defaults without an author as well.
		long loadToolsStartMillis = System.currentTimeMillis();
		ActionSettings toolSettings = settings.getChild("ToolDefaults");
		
		if (toolSettings != null) {
			ActionSettings activeAttribs = new ActionSettings();
			activeAttribs.parse(toolSettings.toString());
			noDefaultAuthor = activeAttribs.get("Author") == null;
			ToolDefaults.fromXML(toolSettings.toString());
			
			// The annotation pane view is kept as a raw node and added back unchanged into the
			// tool defaults by saveApp.
			annotPaneView = toolSettings.getChild("AnnotPaneView");
		}
		
		AppLog.timing(loadToolsStartMillis,  "Load annotation settings");
		
		nativeFileDialogs = settings.getBoolean("NativeFileDialog", "true", "false", nativeFileDialogs);
		modOnTitlebar = settings.getBoolean("ModOnTitlebar", "true", "false", modOnTitlebar);
		fingerMode = settings.getBoolean("FingerModeEnabled", "true", "false", fingerMode);
		// Finger mode is passed to the window straight away instead of only being stored.
		pdfStudioUI.setFingerMode(fingerMode, true);
		enableMessaging = settings.getBoolean("EnableMessaging", "true", "false", enableMessaging);
		showDeletePagesWarning = settings.getBoolean(SHOW_DELETE_PAGES_WARNING, "true", "false", showDeletePagesWarning);
		showCadWarning = settings.getBoolean(CAD_TO_PDF_WARNING, "true", "false", showCadWarning);
		showDeleteAnnotsWarning = settings.getBoolean("ShowDeleteAnnotsWaring", "true", "false", showDeleteAnnotsWarning);
		showFlattenAnnotsWarning = settings.getBoolean(SHOW_FLATTEN_ANNOTS_WARNING, "true", "false", showFlattenAnnotsWarning);
		showCloseTabsWarning = settings.getBoolean("ShowCloseTabsWaring", "true", "false", showCloseTabsWarning);
		showSecuritySaveWarning = settings.getBoolean("ShowSecuritySaveWarning", "true", "false", showSecuritySaveWarning);
		showSignWarning = settings.getBoolean(SHOW_SIGN_WARNING, "true", "false", showSignWarning);
		showDetectForms = settings.getBoolean(SHOW_DETECT_FORMS, "true", "false", showDetectForms);
		showDetectOnlineForms = settings.getBoolean(SHOW_DETECT_ONLINE_FORMS, "true", "false", showDetectOnlineForms);
		showWelcomeScreen = settings.getBoolean("ShowWelcomeScreen", "true", "false", showWelcomeScreen);
		createLinksFromUrls = settings.getBoolean("CreateLinksFromURLs", "true", "false", createLinksFromUrls);
		
		// Without an InitialView child the initial view defaults are cleared to null and false, so
		// a tree lacking it, including an admin file, removes the user's choices.
		ActionSettings initialView = settings.getChild("InitialView");
		if (initialView != null) {
			InitialViewDefaults.fromXML(initialView.toString());
		}
		else {
			InitialViewDefaults.setPageLayout(null);
			InitialViewDefaults.setPageMode(null);
			InitialViewDefaults.setMagnification(null);
			InitialViewDefaults.setFitWindow(false);
			InitialViewDefaults.setCenterWindow(false);
			InitialViewDefaults.setFullScreen(false);		
		}
		
		ActionSettings batchInitialView = settings.getChild(BATCH_INITIAL_VIEW);
		if (batchInitialView != null) {
			loadBatchInitialView(batchInitialView.toString());
		}
		
		// If the stored value is missing, cannot be decrypted or is not a number, the catch sets
		// the date to this time yesterday, the same value initDates gives.
		try {
			startDate = new Date(Long.valueOf(TextCipher.decrypt("PLACEHOLDER_SETTINGS_KEY", settings.get(DSTART))).longValue());
		} catch (Throwable t) {
			GregorianCalendar startCal = new GregorianCalendar();
			startCal.setTime(new Date());
			startCal.add(GregorianCalendar.DAY_OF_MONTH, -1);
			startDate = startCal.getTime();
		}
		
		batchLastSource = settings.getString(BATCH_LAST_SOURCE, batchLastSource);
		batchLastHeader = settings.getString(BATCH_LAST_HEADER, batchLastHeader);
		batchLastWatermark = settings.getString(BATCH_LAST_WATERMARK, batchLastWatermark);
		batchLastSplit = settings.getString(BATCH_LAST_SPLIT, batchLastSplit);
		batchOverwriteSources = settings.getBoolean(BATCH_LAST_OVERWRITE_SOURCES, "true", "false", batchOverwriteSources);
		batchRenameFiles = settings.getBoolean(BATCH_LAST_RENAME_FILES, "true", "false", batchRenameFiles);
		batchPreserveStructure = settings.getBoolean(BATCH_LAST_PRESERVE_STRUCTURE, "true", "false", batchPreserveStructure);
		batchUseDefaultDirectory = settings.getBoolean(BATCH_LAST_USE_DEFAULT_DIRECTORY, "true", "false", batchUseDefaultDirectory);
		batchIncludeSubdirsDefault = settings.getBoolean(BATCH_DEFAULT_INCLUDE_SUBDIRS, "true", "false", batchIncludeSubdirsDefault);
		// The presence of the key, not its value, decides whether batchIncludeSubdirs leaves null;
		// once read, it stays non-null for the rest of the session.
		if (settings.get(BATCH_INCLUDE_SUBDIRS) != null) {
			batchIncludeSubdirs = settings.getBoolean(BATCH_INCLUDE_SUBDIRS, "true", "false", false);
		}
		batchPdfaReport = settings.getBoolean(BATCH_PDFA_CREATE_REPORT, "true", "false", batchPdfaReport);
		batchPdfaReportType = settings.getString(BATCH_PDFA_REPORT_TYPE, batchPdfaReportType);
		batchPdfxReport = settings.getBoolean(BATCH_PDFX_CREATE_REPORT, "true", "false", batchPdfxReport);
		batchPdfxReportType = settings.getString(BATCH_PDFX_REPORT_TYPE, batchPdfxReportType);
		
		// Each export folder keeps its current value when the child or its key is missing; saveApp
		// always writes the child.
		ActionSettings exportFolders = settings.getChild(EXPORT_FOLDERS);
		if (exportFolders != null) {
			exportFolderJpeg = exportFolders.getString(EXPORT_FOLDER_JPEG, exportFolderJpeg);
			exportFolderPng = exportFolders.getString(EXPORT_FOLDER_PNG, exportFolderPng);
			exportFolderTiff = exportFolders.getString(EXPORT_FOLDER_TIFF, exportFolderTiff);
			exportFolderGif = exportFolders.getString(EXPORT_FOLDER_GIF, exportFolderGif);
			exportFolderSvg = exportFolders.getString(EXPORT_FOLDER_SVG, exportFolderSvg);
		}
		
		ActionSettings batchFolders = settings.getChild(BATCH_FOLDERS);
		if (batchFolders != null) {
			batchFolderHeader = batchFolders.getString(BATCH_FOLDER_HEADER, batchFolderHeader);
			batchFolderWatermark = batchFolders.getString(BATCH_FOLDER_WATERMARK, batchFolderWatermark);
			batchFolderConvert = batchFolders.getString(BATCH_FOLDER_CONVERT, batchFolderConvert);
			batchFolderPdfa = batchFolders.getString(BATCH_FOLDER_PDFA, batchFolderPdfa);
			batchFolderPdfx = batchFolders.getString(BATCH_FOLDER_PDFX, batchFolderPdfx);
			batchFolderCrop = batchFolders.getString(BATCH_FOLDER_CROP, batchFolderCrop);
			batchFolderExtractImage = batchFolders.getString(BATCH_FOLDER_EXTRACT_IMAGE, batchFolderExtractImage);
			batchFolderExtractText = batchFolders.getString(BATCH_FOLDER_EXTRACT_TEXT, batchFolderExtractText);
			batchFolderMerge = batchFolders.getString(BATCH_FOLDER_MERGE, batchFolderMerge);
			batchFolderPreflight = batchFolders.getString(BATCH_FOLDER_PREFLIGHT, batchFolderPreflight);
			batchFolderOcr = batchFolders.getString(BATCH_FOLDER_OCR, batchFolderOcr);
			batchFolderInitialView = batchFolders.getString(BATCH_FOLDER_INITIAL_VIEW, batchFolderInitialView);
			batchFolderSecurity = batchFolders.getString(BATCH_FOLDER_SECURITY, batchFolderSecurity);
			batchFolderSplit = batchFolders.getString(BATCH_FOLDER_SPLIT, batchFolderSplit);
			batchFolderExportForm = batchFolders.getString(BATCH_FOLDER_EXPORT_FORM, batchFolderExportForm);
			batchFolderExportComments = batchFolders.getString(BATCH_FOLDER_EXPORT_COMMENTS, batchFolderExportComments);
			batchFolderDeletePages = batchFolders.getString(BATCH_FOLDER_DELETE_PAGES, batchFolderDeletePages);
			batchFolderRotatePages = batchFolders.getString(BATCH_FOLDER_ROTATE_PAGES, batchFolderRotatePages);
			batchFolderDeleteComments = batchFolders.getString(BATCH_FOLDER_DELETE_COMMENTS, batchFolderDeleteComments);
			batchFolderFlattenComments = batchFolders.getString(BATCH_FOLDER_FLATTEN_COMMENTS, batchFolderFlattenComments);
			batchFolderFlattenFields = batchFolders.getString(BATCH_FOLDER_FLATTEN_FIELDS, batchFolderFlattenFields);
			batchFolderResetFields = batchFolders.getString(BATCH_FOLDER_RESET_FIELDS, batchFolderResetFields);
			batchFolderRasterize = batchFolders.getString(BATCH_FOLDER_RASTERIZE, batchFolderRasterize);
		}
		
		lastPreflight = settings.getString(LAST_USED_PREFLIGHT, lastPreflight);
		importImageLastSource = settings.getString(IMPORT_IMAGE_LAST_SOURCE, importImageLastSource);
		importImageDefaultDirectory = settings.getBoolean(IMPORT_IMAGE_USE_DEFAULT_DIRECTORY, "true", "false", importImageDefaultDirectory);

		// ExportSettings.fromDict gets the current object as its fallback, so a tree without
		// export settings keeps the existing ones.
		exportSettings = ExportSettings.fromDict(settings, exportSettings);
		
		pageSize = settings.getString(PAGE_SIZE, pageSize);
		useFirstPageSize = settings.getBoolean(USE_FIRST_PAGE_SIZE, "true", "false", useFirstPageSize);
		// Stored without checking against PORTRAIT and LANDSCAPE, unlike setPageOrientation.
		pageOrientation = settings.getInt(PAGE_ORIENTATION, pageOrientation);
		pageWidth = settings.getDouble(PAGE_WIDTH, pageWidth);
		pageHeight = settings.getDouble(PAGE_HEIGHT, pageHeight);
		newDocSizeDialog = settings.getBoolean(NEW_DOC_SIZE_DIALOG, "true", "false", newDocSizeDialog);
		adjustToZoom = settings.getBoolean(ADJUST_TO_ZOOM, "true", "false", adjustToZoom);
		
		fieldsHighlight = settings.getBoolean("FieldsHighlight", "true", "false", fieldsHighlight);
		showTabOrder = settings.getBoolean(SHOW_TAB_ORDER, "true", "false", showTabOrder);
		fieldGridSpaces = settings.getBoolean(FIELD_GRID_SPACES, "true", "false", fieldGridSpaces);

		showSanitizeWarning = settings.getBoolean(SHOW_SANITIZE_WARNING, "true", "false", showSanitizeWarning);
		showAlignPointsWarning = settings.getBoolean(SHOW_ALIGN_POINTS_WARNING, "true", "false", showAlignPointsWarning);
		highlightBookmark = settings.getBoolean("HighlightBookmark", "true", "false", highlightBookmark);
		defaultBookmarkZoom = settings.getInt(DEFAULT_BKMK_ZOOM, defaultBookmarkZoom);
		wrapBookmarks = settings.getBoolean(WRAP_BOOKMARKS, "true", "false", wrapBookmarks);
		rotateAfterOcr = settings.getBoolean(ROTATE_AFTER_OCR, "true", "false", rotateAfterOcr);
		upgradeWarning = settings.getBoolean(UPGRADE_WARNING, "true", "false", upgradeWarning);
		// As with batchIncludeSubdirs, the field is only assigned when the key is present, so null
		// keeps meaning that no choice was stored.
		if (settings.get(SHOW_HINTS) != null) {
			showHints = settings.getBoolean(SHOW_HINTS, "true", "false", false);
		}
		
		surveyPrompt = settings.getInt(SHOW_SURVEY_PROMPT, surveyPrompt);
		showSurveyDialog = settings.getBoolean(SHOW_SURVEY_DIALOG, "true", "false", showSurveyDialog);
		
		jxBrowserEnabled = settings.getBoolean("JXBrowserEnabled", "true", "false", jxBrowserEnabled);
		googleDriveEnabled = settings.getBoolean("GoogleDriveEnabled", "true", "false", googleDriveEnabled);
		dropboxEnabled = settings.getBoolean("DropboxEnabled", "true", "false", dropboxEnabled);
		eSignServiceEnabled = settings.getBoolean("XodoSignEnabled", "true", "false", eSignServiceEnabled);
		oneDriveEnabled = settings.getBoolean("OneDriveEnabled", "true", "false", oneDriveEnabled);
		cloudDriveEnabled = settings.getBoolean("XodoDriveEnabled", "true", "false", cloudDriveEnabled);
		
		paintPushButtons = settings.getBoolean(PAINT_PUSH_BUTTONS, "true", "false", paintPushButtons);
		paintOnlyImageButtons = settings.getBoolean(PAINT_ONLY_IMAGE_BUTTONS, "true", "false", paintOnlyImageButtons);
		paintNonprintFields = settings.getBoolean(PAINT_NONPRINT_FIELDS, "true", "false", paintNonprintFields);
		// renameFields is static, so this assignment reaches every instance.
		renameFields = settings.getBoolean(RENAME_FIELDS, "true", "false", renameFields);
		
		defaultScanSource = settings.getString(DEFAULT_SCAN_SOURCE, defaultScanSource);
		scanTarget = settings.getString(SCAN_TARGET, scanTarget);
		scanPageSize = settings.getString(SCAN_PAGE_SIZE, scanPageSize);
		scanCompression = settings.getString(SCAN_COMPRESSION, scanCompression);
		scanMultiDocLocation = settings.getString(SCAN_MULTI_DOC_LOCATION, scanMultiDocLocation);

		scanOcr = settings.getBoolean(SCAN_OCR, "true", "false", scanOcr);

		scanFunctionalUnit = settings.getInt(SCAN_FUNCTIONAL_UNIT, scanFunctionalUnit);
		scanDuplex = settings.getBoolean(SCAN_DUPLEX, "true", "false", scanDuplex);
		scanColor = settings.getInt(SCAN_COLOR, scanColor);
		// The fallback is pageSize, read a few steps earlier, so the page size must be loaded
		// before this line for a missing ScanSize to follow it.
		scanSize = settings.getString(SCAN_SIZE, pageSize);
		scanDpi = settings.getInt(SCAN_DPI, scanDpi);
		scanBrightness = settings.getInt(SCAN_BRIGHTNESS, scanBrightness);
		scanContrast = settings.getInt(SCAN_CONTRAST, scanContrast);
		scanDeskew = settings.getBoolean(SCAN_DESKEW, "true", "false", scanDeskew);
		try {
			scanQuality = settings.getInt(SCAN_QUALITY, scanQuality);
		} catch (Throwable t) {
		}
		scanOption = settings.getString(SCAN_OPTION, scanOption);
		
		enableSpellCheck = settings.getBoolean("EnableSpellCheck", "true", "false", enableSpellCheck);
		ignoreAllCaps = settings.getBoolean("IgnoreAllCaps", "true", "false", ignoreAllCaps);
		ignoreNumbers = settings.getBoolean("IgnoreNumbers", "true", "false", ignoreNumbers);
		// parseColor falls back to the current colour; the field holds the packed ARGB int from
		// getRGB, and saveApp writes it back as hex.
		Color color = ColorUtil.parseColor(settings.get("SpellCheckColor"), getSpellCheckColor());
		if (color != null) {
			spellCheckColor = color.getRGB();
		}
		
		// The fallback is the UI language code rather than the current value, so any tree without
		// SpellCheckDictionaries, an admin file included, resets the dictionaries to that
		// language.
		spellCheckDictionaries = settings.getString("SpellCheckDictionaries", languageCode);

		ssShowDialog = settings.getBoolean("SSShowDialog", "true", "false", ssShowDialog);
		ssSaveImage = settings.getBoolean("SSSaveImage", "true", "false", ssSaveImage);
		ssPrint = settings.getBoolean("SSPrint", "true", "false", ssPrint);
		ssImageFormat = settings.getString("SSImageFormat", ssImageFormat);
		ssFolder = settings.getString("SSFolder", ssFolder);
		
		stopSelectTool = settings.getString("ToolsDefault", stopSelectTool);
		this.toolsKeepActive = settings.getBoolean("ToolsKeepActive", "true", "false", this.toolsKeepActive);
		handShouldZoom = settings.getBoolean("HandShouldZoom", "true", "false", handShouldZoom);
		
		long loadPrintStartMillis = System.currentTimeMillis();
		// A missing PrintSettings child is replaced by an empty tree, so every print flag below
		// falls back to its current value instead of failing on null.
		ActionSettings printSettings = settings.getChild("PrintSettings");
		if (printSettings == null) {
			printSettings = new ActionSettings();
		}

		autoRotate = printSettings.getBoolean("AutoRotate", "true", "false", autoRotate);
		shrinkToMargins = printSettings.getBoolean("ShrinkToMargins", "true", "false", shrinkToMargins);
		expandToMargins = printSettings.getBoolean("ExpandToMargins", "true", "false", expandToMargins);
		centerInPage = printSettings.getBoolean("CenterInPage", "true", "false", centerInPage);
		scaleImagesToOutput = printSettings.getBoolean("ScaleImagesToOutput", "true", "false", scaleImagesToOutput);
		printAnnotations = printSettings.getBoolean("PrintAnnotations", "true", "false", printAnnotations);
		printFormFields = printSettings.getBoolean("PrintFormFields", "true", "false", printFormFields);	
		printPageContents = printSettings.getBoolean("PrintPageContents", "true", "false", printPageContents);
		customPrintDialog = printSettings.getBoolean("PrintCustomDialog", "true", "false", customPrintDialog);
		printAsImage = printSettings.getBoolean("PrintAsImage", "true", "false", printAsImage);
		printImageDpi = printSettings.getString("PrintImageDPI", printImageDpi);
		
		ActionSettings printDefaults = settings.getChild("PrintDefaults");
		if (printDefaults != null) {
			PrintDefaults.setFromXML(printDefaults.toString());
		}
		
		AppLog.timing(loadPrintStartMillis, "Load print settings");
		
		invertColors = settings.getBoolean("InvertColorsMode", "true", "false", invertColors);
		// colorPrefs.load receives the Accessibility child, which may be null; applyColorPrefs
		// then applies the result.
		colorPrefs.load(settings.getChild("Accessibility"));
		applyColorPrefs();
		
		fullScreenBackground = ColorUtil.parseColor(settings.get("FullScreenBackground"), fullScreenBackground);
		
		loadComparisonColors(settings);
				
		long loadOutputPreviewStartMillis = System.currentTimeMillis();
		// A fresh object on every call, so without the OutputPreview child the preview settings
		// hold OutputPreviewSettings' own defaults, not earlier values.
		ActionSettings outputPreviewSettings = settings.getChild(OUTPUT_PREVIEW);
		outputPreview = new OutputPreviewSettings();
		if (outputPreviewSettings != null) {
			outputPreview.setColorSpaceName(outputPreviewSettings.getString(COLOR_SPACE_NAME, OutputPreviewSettings.DEFAULT_COLOR_SPACE_NAME));
			outputPreview.setBackgroundColor(ColorUtil.parseColor(outputPreviewSettings.get(BACKGROUND_COLOR), OutputPreviewSettings.DEFAULT_BACKGROUND_COLOR));
			outputPreview.setUseBackgroundColor(outputPreviewSettings.getBoolean(USE_BACKGROUND_COLOR, "true", "false", false));
			outputPreview.setSimulateOverprinting(outputPreviewSettings.getBoolean(SIMULATE_OVERPRINTING, "true", "false", false));
		}
		
		AppLog.timing(loadOutputPreviewStartMillis, "Load output preview settings");		
		
		long loadJavaStartMillis = System.currentTimeMillis();
		ActionSettings javaScriptSettings = settings.getChild("JavaScriptSettings");
		if (javaScriptSettings != null) {
			// The mapping from the stored value to an enabler must mirror saveApp: modeAuto gives
			// JavaScriptEnabler(true), modeOn gives AlwaysOnJavaScriptEnabler, and anything else disables JavaScript.
			int jsEnabled = javaScriptSettings.getInt("JSEnabled", modeOn);
			if (jsEnabled == modeAuto) {
				JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(true));
			} else if (jsEnabled == modeOn) {
				JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
			} else {
				JavaScriptSettings.setJSEnabler(null);
			}
			
			// These three keys fall back to literal defaults, not to the current state: errors are
			// shown, and the submit and mail warnings are on.
			JavaScriptSettings.setSilenceErrors(javaScriptSettings.getBoolean("JSSilenceErrors", "true", "false", false));
			JavaScriptSettings.setSubmitFormWarn(javaScriptSettings.getBoolean("JSSubmitFormWarn", "true", "false", true));
			JavaScriptSettings.setMailDocWarn(javaScriptSettings.getBoolean("JSMailDocWarn", "true", "false", true));
		}
		else {
			// With no JavaScriptSettings node the AlwaysOnJavaScriptEnabler is set and errors are not silenced;
			// the submit and mail warnings keep their current state.
			JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
			JavaScriptSettings.setSilenceErrors(false);
		}
		AppLog.timing(loadJavaStartMillis, "Load javascript settings");		
		
		// When the child exists, each missing key resets its field to a literal default, except
		// the output profile, which keeps its current value; without the child every PDF/A and
		// PDF/X field keeps its current value.
		ActionSettings pdfaSettings = settings.getChild(PDFA_OPTIONS);
		if (pdfaSettings != null) {
			pdfaSave = pdfaSettings.getBoolean(PDFA_SAVE, "true", "false", false);
			pdfaRetain = pdfaSettings.getBoolean(PDFA_RETAIN, "true", "false", false);
			pdfaUnsupportedAnnots = pdfaSettings.getInt(PDFA_UNSUPPORTED_ANNOTS, 0);
			pdfaTransparency = pdfaSettings.getInt(PDFA_TRANSPARENCY, 2);
			pdfaEmbeddedFiles = pdfaSettings.getInt(PDFA_EMBEDDED_FILES, 0);
			pdfaShowPreConvert = pdfaSettings.getBoolean(PDFA_SHOW_PRE_CONVERT, "true", "false", true);
			pdfxInvalidAnnots = pdfaSettings.getInt(PDFX_INVALID_ANNOTS, 0);
			pdfxTransparency = pdfaSettings.getInt(PDFX_TRANSPARENCY, 2);
			pdfxImageCompression = pdfaSettings.getInt(PDFX_IMAGE_COMPRESSION, 1);
			pdfxOutputProfile = pdfaSettings.getString(PDFX_OUTPUT_PROFILE, pdfxOutputProfile);
			pdfxEmbeddedFiles = pdfaSettings.getInt(PDFX_EMBEDDED_FILES, 0);
			pdfxShowPrevConvert = pdfaSettings.getBoolean(PDFX_SHOW_PREV_CONVERT, "true", "false", true);
		}
		
		// Runs only on the DEFAULTS pass, so the admin file never changes these settings. The work
		// happens on its own thread, which also writes osIdsEnabled and loads the OS identities,
		// so they may appear after initializeApp has returned.
		if (importLevel == AppDirectories.ImportLevel.DEFAULTS) {
			ActionSettings osCertSettings = settings.getChild("OSCertificates");
			new Thread() {
				@Override
				public void run() {
					if (osCertSettings != null) {
						osIdsEnabled = osCertSettings.getBoolean("OSIDs", "true", "false", true);
						SignatureSettings.setOSCertsEnabled(osCertSettings.getBoolean("OSCAs", "true", "false", true));
					}
					else {
						osIdsEnabled = true;
						SignatureSettings.setOSCertsEnabled(true);
					}
					
					// JavaCAs is read from the top-level tree, not from the OSCertificates child,
					// matching where saveApp writes it.
					SignatureSettings.setCaCertsEnabled(settings.getBoolean("JavaCAs", "true", "false", true));
					
					if (osIdsEnabled) {
						OsCertificates.loadOsIdentities();
					}
				}
			}.start();
		}
		
		// Unlike most keys it has no fallback to the current value, so every pass, the admin one
		// included, replaces it with what this tree gives.
		pkcs11Config = settings.get("PKCS11Config");
		activateSearchResult = settings.getBoolean("ActivateSearchResult", "true", "false", activateSearchResult);
		
		// When the screen scale has changed since saving (userMultiplier is not 1) and the stored
		// name is not one of LookAndFeels.NAMES, the look is cleared to null; otherwise the stored
		// name, or the current one when none is stored, is kept.
		lookFeel = userMultiplier != 1.0 && !LookAndFeels.NAMES.containsKey(settings.getString("LookFeel", lookFeel)) ? null : settings.getString("LookFeel", lookFeel);
		lookFeelResolved = lookFeel;
		// "Auto" is kept as the saved choice while lookFeelResolved becomes Dark or Light from the
		// desktop's current theme.
		if ("Auto".equals(lookFeel)) {
			lookFeelResolved = UiUtil.isDarkDesktop() ? "Dark" : "Light";
		} 

		appHighlight = settings.getString("AppHighlight", appHighlight);
		// The accent colour is handed to FlatLaf only when a flat look and feel is in use.
		if (appHighlight != null && isFlatLookAndFeel()) {
			FlatLaf.setGlobalExtraDefaults(Collections.singletonMap("@accentColor", appHighlight));
		}

		nimbusColor = settings.getString("NimbusColor", nimbusColor);
		iconColorset = settings.getString("IconColorset", iconColorset);
		
		PlatformSwitches.setExecutablesAllowed(settings.getBoolean("AllowEXE", "true", "false", PlatformSwitches.isExecutablesAllowed()));
		
		screenResolutionOption = settings.getString("ScreenResolutionOption", screenResolutionOption);
		
		// A stored "standard" is rewritten to "custom", and in that case ScreenResolution is not
		// read and the current DPI stays; any other option reads the DPI scaled by userMultiplier.
		if (ColorUtil.isEqual(screenResolutionOption, "standard")) {
			screenResolutionOption = "custom";
		} else {
			screenDpiSetting = (int) (userMultiplier * settings.getInt("ScreenResolution", screenDpiSetting));
		}
		
		// Without a LastSigSettings child, the last digital ID and signature appearance ids are
		// read from top-level keys and the other signing fields are left as they are; with the
		// child, all of them come from it.
		ActionSettings lastSigSettings = settings.getChild("LastSigSettings");
		if (lastSigSettings == null) {
			if (!ColorUtil.isEmpty(settings.get("LastDigitalID"))) {
				lastDigitalId = Long.parseLong(settings.get("LastDigitalID"));
			}
			
			if (!ColorUtil.isEmpty(settings.get("LastSignAP"))) {
				lastSignAppearance = Long.parseLong(settings.get("LastSignAP"));
			}
		} else {		
			if (!ColorUtil.isEmpty(lastSigSettings.get("LastDigitalID"))) {
				lastDigitalId = Long.parseLong(lastSigSettings.get("LastDigitalID"));
			}
			
			if (!ColorUtil.isEmpty(lastSigSettings.get("LastSignAP"))) {
				lastSignAppearance = Long.parseLong(lastSigSettings.get("LastSignAP"));
			}
			
			sigFormat = lastSigSettings.getString("Format", sigFormat);
			sigType = lastSigSettings.getBoolean("Type", "true", "false", sigType);
			sigLock = lastSigSettings.getBoolean("Lock", "true", "false", sigLock);
			sigPerms = lastSigSettings.getString("Perms", sigPerms);
			sigReason = lastSigSettings.getString("Reason", sigReason);
			sigLocation = lastSigSettings.getString("Location", sigLocation);
			sigContact = lastSigSettings.getString("Contact", sigContact);
		}
		
		ActionSettings messagesSettings = settings.getChild("Messages");
		if (messagesSettings != null) {
			if (!ColorUtil.isEmpty(messagesSettings.get("MessageFileCheck"))) {
				messageFileCheck = Long.parseLong(messagesSettings.get("MessageFileCheck"));
			}
			
			if (!ColorUtil.isEmpty(messagesSettings.get("MessageFileModified"))) {
				messageFileModified = Long.parseLong(messagesSettings.get("MessageFileModified"));
			}
			
			if (!ColorUtil.isEmpty(messagesSettings.get("LastMessageID"))) {
				lastMessageId = messagesSettings.getInt("LastMessageID", 0);
			}
			
			// Defaults to true when the tag is missing.
			lastMessageShown = messagesSettings.getBoolean("LastMessageShow", "true", "false", Boolean.TRUE);
			lastMiniMessageId = messagesSettings.getInt("LastMiniMessageID", 0);
			miniMessage = messagesSettings.get("MiniMessage");
			miniEndDate = messagesSettings.get("MiniEndDate");
			miniProDemo = messagesSettings.get(MINI_PRO_DEMO) == null ? null : Boolean.valueOf(messagesSettings.getBoolean(MINI_PRO_DEMO, "true", "false", Boolean.TRUE.booleanValue()));
			// Runs after the mini message and its end date are read, so an expired message is
			// dropped right after loading.
			clearExpiredMiniMessage();
			// next message file update defaults to 30 days from now
			messageFileUpdate = Long.parseLong(messagesSettings.getString("MessageFileUpdate", Long.toString(System.currentTimeMillis() + 2592000000L)));
			// A missing CAU value parses as 0.
			cauLastModified = Long.parseLong(messagesSettings.getString("CAU", "0"));
		} else {
			messageFileUpdate = System.currentTimeMillis() + 2592000000L;
		}
		
		ActionSettings paywallSettings = settings.getChild("PaywallConfig");
		if (paywallSettings != null) {
			paywallLastModified = Long.parseLong(paywallSettings.getString("LastModified", "0"));
		}
		
		additionalSettings.load(settings);
		
		lastCreatedSigType = settings.getString("LastCreatedSigType", lastCreatedSigType);
		lastCreatedSigFont = settings.getString("LastCreatedSigFont", lastCreatedSigFont);

		createTempOnSave = settings.getBoolean("CreateTempOnSave", "true", "false", createTempOnSave);
		lockFileEnabled = settings.getBoolean("LockFileEnabled", "true", "false", lockFileEnabled);
		showUnappliedRedactionMsg = settings.getBoolean("ShowUnappliedRedactionMsg", "true", "false", showUnappliedRedactionMsg);
		
		ocrLanguage = settings.getString(OCR_LANGUAGE, ocrLanguage);
		// Page range defaults to PageAll. A stored menu text found in PageRangeEditor.MENU_TEXTS
		// is replaced by the command at the same index in MENU_COMMANDS, and the current-page text
		// becomes PageCurrent, so the field always ends up holding a command name.
		ocrPageRange = settings.getString(OCR_PAGE_RANGE, ocrPageRange != null ? ocrPageRange : "PageAll");
		if (PageRangeEditor.MENU_TEXTS.indexOf(ocrPageRange) != -1) {
			ocrPageRange = PageRangeEditor.MENU_COMMANDS.get(PageRangeEditor.MENU_TEXTS.indexOf(ocrPageRange));
		} else if (ColorUtil.isEqual(ocrPageRange, PageRangeEditor.CURRENT_TEXT)) {
			ocrPageRange = "PageCurrent";
		}
		
		ocrDpi = settings.getInt(OCR_DPI, ocrDpi);
		ocrSecondLanguage = settings.getString(OCR_SECOND_LANG, ocrSecondLanguage);
		wordWarning = settings.getBoolean(WORD_WARNING, "true", "false", wordWarning);
		restoreLastView = settings.getBoolean("RestoreLastView", "true", "false", restoreLastView);
		maxDocumentCount = settings.getInt("MaxDocumentCount", maxDocumentCount);
		updateSchedule = settings.getString(UPDATE_SCHEDULE, updateSchedule);
		
		// ColorUtil.nonNull supplies the fallback so the current id, when there is one, survives a
		// tree without UsageID.
		this.usageId = settings.getString("UsageID", ColorUtil.nonNull(this.usageId));
		setSendUsageData(settings.getBoolean("SendUsageData", "true", "false", sendUsageData));
		
		// A new id is 16 characters, each drawn from the 26 letters and 10 digits by
		// Random.nextInt(36), appended to the current value. newUsageIdCreated records that this
		// happened.
		if (ColorUtil.isEmpty(this.usageId)) {
			newUsageIdCreated = true;
			String values = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			Random random = new Random();
			
			for (int i = 0; i < 16; i++) {
				usageId += values.charAt(random.nextInt(values.length()));
			}
			
			// a new usage id: count the options that are already turned on
			if (showRulers) {
				UsageStats.rlrsCount++;
			}
			
			if (showGrid) {
				UsageStats.grdCount++;
			}
			
			if (invertColors) {
				UsageStats.invrtClrsCount++;
			}
			
			if (PDFRenderHints.isEnhanceThinLines()) {
				UsageStats.enhncLnesCount++;
			}
			
			if (fingerMode) {
				UsageStats.tchCount++;
			}
			
			if (!showWelcomeScreen) {
				UsageStats.noWlcmCount++;
			}
			
			if (!keepAliveEnabled) {
				UsageStats.kpAlveOffCount++;
			}
			
			if (enableSpellCheck) {
				UsageStats.splChkCount++;
			}
			
			if (tabs) {
				UsageStats.tabDocCount++;
			}
			
			if (tabTips) {
				UsageStats.tbTpPrvCount++;
			}
			
			if (ribbonToolbars) {
				UsageStats.rbnsCount++;
			}
			
			if (ColorUtil.isEqual(iconColorset, "Color")) {
				UsageStats.lfClrIcnCount++;
			}
			
			if (showTabOrder) {
				UsageStats.fmTabOrderCount++;
			}
			
			if (!enableMessaging) {
				UsageStats.msgOffCount++;
			}
			
			// Counts only when a schedule exists and it is not MONTHLY.
			if (UpdateScheduleRegistry.getUpdateSchedule() != null && UpdateScheduleRegistry.getUpdateSchedule() != UpdateSchedule.MONTHLY) {
				UsageStats.updtScdChgCount++;
			}
			
			if (!toolButtonLabels) {
				UsageStats.tlLblsCount++;
			}
		}
		
		// Usage statistics are loaded only when the user allowed sending usage data.
		if (sendUsageData) {
			UsageStats.loadUsage();
		}
		
		// The fallback is false, not the current state, so any tree without NoConnections, an
		// admin file included, turns offline mode off; saveApp writes the key only while offline.
		PlatformSwitches.setOffline(settings.getBoolean("NoConnections", "true", "false", false));
		
		// Only the DEFAULTS pass restores the last stamp and the default-only settings; an admin
		// pass leaves them alone.
		if (importLevel == AppDirectories.ImportLevel.DEFAULTS) {
			long loadStampStartMillis = System.currentTimeMillis();
		
			ActionSettings lastStampNode = settings.getChild("LastStamp");
			if (lastStampNode != null) {
				for (int pos = 0; pos < lastStampNode.getChildCount(); ++pos) {
					// A child named SignatureStamp becomes signatureStamp; any other child is
					// taken as the last stamp appearance, so when several are present the last one
					// wins.
					if (ColorUtil.isEqual(lastStampNode.getChild(pos).getName(), "SignatureStamp")) {
						signatureStamp = (SignatureStamp) StampFactory.fromNode(lastStampNode.getChild(pos));
					} else {
						lastStampAppearance = (StampAppearance) StampFactory.fromNode(lastStampNode.getChild(pos));
					}
				}
				
			}
			AppLog.timing(loadStampStartMillis, "Load last stamp settings");
			
			loadDefaultOnlySettings(settings);
		}
		
		// The preset lists are merged rather than replaced: an incoming item whose name matches an
		// existing one takes its place at the same index, and a new name is appended. For example,
		// with a user Draft and an admin Draft and Final, the admin Draft replaces the user's and
		// Final is added at the end.
		Vector xmlElements = settings.getChildren();
		for (int pos = 0; pos < xmlElements.size(); ++pos) {
			ActionSettings subElement = (ActionSettings) xmlElements.get(pos);
			
			if (ColorUtil.isEqual(subElement.getName(), HEADER_FOOTER_LIST)) {
				for (int i = 0; i < subElement.getChildren().size(); ++i) {
					EditableItem newItem = EditableItem.fromNode((ActionSettings) subElement.getChildren().get(i));
					
					boolean found = false;
					
					// set keeps the list's size, and the loop breaks right after it, so the
					// iteration ends before the list is touched again.
					for (ProfileItem prev : headerFooters) {
						if (ColorUtil.isEqual(prev.getName(), newItem.getName())) {
							headerFooters.set(headerFooters.indexOf(prev), newItem);
							found = true;
							break;
						}
					}
					
					if (!found) {
						headerFooters.add(newItem);
					}
				}
			}
			
			if (ColorUtil.isEqual(subElement.getName(), WATERMARK_LIST)) {
				for (int i = 0; i < subElement.getChildren().size(); ++i) {
					EditableItem newItem = EditableItem.fromNode((ActionSettings) subElement.getChildren().get(i));
					
					boolean found = false;
					
					for (ProfileItem prev : watermarks) {
						if (ColorUtil.isEqual(prev.getName(), newItem.getName())) {
							watermarks.set(watermarks.indexOf(prev), newItem);
							found = true;
							break;
						}
					}
					
					if (!found) {
						watermarks.add(newItem);
					}
				}
			}
			
			if (ColorUtil.isEqual(subElement.getName(), SPLIT_LIST)) {
				for (int i = 0; i < subElement.getChildren().size(); ++i) {
					EditableItem newItem = EditableItem.fromNode((ActionSettings) subElement.getChildren().get(i));
					
					boolean found = false;
					
					for (ProfileItem prev : splitPresets) {
						if (ColorUtil.isEqual(prev.getName(), newItem.getName())) {
							splitPresets.set(splitPresets.indexOf(prev), newItem);
							found = true;
							break;
						}
					}
					
					if (!found) {
						splitPresets.add(newItem);
					}
				}
			}
			
			// The header, watermark and split checks are separate ifs, while the text field check
			// opens an if-else chain that also covers the rubber stamps and recent files.
			if (ColorUtil.isEqual(subElement.getName(), TEXT_FIELD_LIST)) {
				for (int i = 0; i < subElement.getChildren().size(); ++i) {
					ProfileItem newItem = new TextFieldFormat((ActionSettings) subElement.getChildren().get(i));
					
					boolean found = false;
					
					for (ProfileItem prev : textFieldPresets) {
						if (ColorUtil.isEqual(prev.getName(), newItem.getName())) {
							textFieldPresets.set(textFieldPresets.indexOf(prev), newItem);
							found = true;
							break;
						}
					}
					
					if (!found) {
						textFieldPresets.add(newItem);
					}
				}
			} else if (ColorUtil.isEqual(subElement.getName(), "RubberStampList")) {
				stampStore.loadStamps(subElement.getChildren());
			} else if (ColorUtil.isEqual(subElement.getName(), "RecentFiles")) {
				userSession.load(pdfStudioUI, subElement);
			}
		}
		
		// Built-in text field presets are added only when this tree has no TextFieldList child and
		// the list is still empty, so an admin file without the child does not add a second set
		// after the user file filled the list.
		if (settings.getChild(TEXT_FIELD_LIST) == null && textFieldPresets.isEmpty()) {
			TextFieldFormat presetNumber = new TextFieldFormat
					(LabelBundle.lookup.getString("Number") + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? " - 1.2345,67" : " - 1,2345.67"), true);
			// The presets use the standard Acrobat form functions with two decimals. The second
			// argument picks the separator style, 0 for comma thousands with a point decimal in
			// English and Japanese, and 2 for point thousands with a comma decimal in every other
			// language, matching the label above.
			presetNumber.setFormatScript("AFNumber_Format(2, " + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? 2 : 0) + ", 0, 0, \"\", true);");
			presetNumber.setKeystrokeScript("AFNumber_Keystroke(2, " + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? 2 : 0) + ", 0, 0, \"\", true);");
			textFieldPresets.add(presetNumber);
			
			TextFieldFormat presetPercentage = new TextFieldFormat
					(LabelBundle.lookup.getString("Percentage") + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? " - 1.2345,67%" : " - 1,2345.67%"), true);
			presetPercentage.setFormatScript("AFPercent_Format(2, " + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? 2 : 0) + ");");
			presetPercentage.setKeystrokeScript("AFPercent_Keystroke(2, " + (!ColorUtil.isEqual(languageCode, "en") && !ColorUtil.isEqual(languageCode, "ja") ? 2 : 0) + ");");
			textFieldPresets.add(presetPercentage);
			
			// English gets m/d/yyyy, Japanese yyyy/mm/dd, German dd.mm.yyyy and every other
			// language dd/mm/yyyy.
			String dateFormat = ColorUtil.isEqual(languageCode, "en") ? "m/d/yyyy" :
				ColorUtil.isEqual(languageCode, "ja") ? "yyyy/mm/dd" :
					ColorUtil.isEqual(languageCode, "de") ? "dd.mm.yyyy" :
						"dd/mm/yyyy";
			
			// In SimpleDateFormat a lower-case m means minutes, so the month letters are
			// upper-cased for the sample text only; the form scripts keep the lower-case pattern.
			String dateSample = new java.text.SimpleDateFormat(dateFormat.replace('m', 'M')).format(new Date());
			
			TextFieldFormat presetDate = new TextFieldFormat(Localizer.bundle.getString("Date") + " - " + 
					dateSample, true);
			presetDate.setFormatScript("AFDate_FormatEx(\"" + dateFormat + "\");");
			presetDate.setKeystrokeScript("AFDate_KeystrokeEx(\"" + dateFormat + "\");");
			textFieldPresets.add(presetDate);			
		}
		
		loadFontSettings(settings.getChild("ReplacementFonts"));
		
		embedFonts = settings.getBoolean("EmbedFonts", "true", "false", true);
		// valueOf throws IllegalArgumentException for a name that is not a constant; it is
		// swallowed, so an unknown stored policy falls back to the built-in fallback font. The
		// same pattern is repeated below for Excel and PowerPoint.
		String policy = settings.getString("UseFallbackFont", FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT.toString());
		FallbackFontPolicy fallbackFontPolicy = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
		
		try {
			if (policy != null) {
				fallbackFontPolicy = FallbackFontPolicy.valueOf(policy);
			}
		} catch (IllegalArgumentException e) {}
		
		setFallbackFontPolicy(fallbackFontPolicy);
		// A missing FallbackPath falls back to the system fallback font path, not to the current
		// value.
		fallbackFontPath = settings.getString("FallbackPath", systemFallbackFontPath);
		embedFontsExcel = settings.getBoolean("EmbedFontsExcel", "true", "false", true);
		policy = settings.getString("UseFallbackFontExcel", FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT.toString());
		fallbackFontPolicy = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
		
		try {
			if (policy != null) {
				fallbackFontPolicy = FallbackFontPolicy.valueOf(policy);
			}
		} catch (IllegalArgumentException e) {}
		
		setFallbackPolicyExcel(fallbackFontPolicy);
		// The Excel path, and the PowerPoint path below, default to the general fallback path read
		// just above, so that path must be loaded first.
		fallbackPathExcel = settings.getString("FallbackPathExcel", fallbackFontPath);
		excelMissingCharLimit = settings.getInt("MaxMissingCharsExcel", excelMissingCharLimit);
		
		embedFontsPowerPoint = settings.getBoolean("EmbedFontsPowerPoint", "true", "false", true);
		policy = settings.getString("UseFallbackFontPowerPoint", FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT.toString());
		fallbackFontPolicy = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
		
		try {
			if (policy != null) {
				fallbackFontPolicy = FallbackFontPolicy.valueOf(policy);
			}
		} catch (IllegalArgumentException e) {}
		
		setFallbackPolicyPowerPoint(fallbackFontPolicy);
		fallbackPathPowerPoint = settings.getString("FallbackPathPowerPoint", fallbackFontPath);
		powerPointMissingCharLimit = settings.getInt("MaxMissingCharsPowerPoint", powerPointMissingCharLimit);
		
		bookmarkHeadings = settings.getBoolean("BookmarkHeadings", "true", "false", bookmarkHeadings);
		// fontRetryCount is stored under the WordMaxDPI tag, and saveApp writes it back under the
		// same tag.
		fontRetryCount = settings.getInt("WordMaxDPI", fontRetryCount);
		excelPaging = settings.getBoolean("BookmarkSheets", "true", "false", excelPaging);
		excelMaxPages = settings.getInt("ExcelMaxPages", excelMaxPages);
		String paging = settings.getString("ExcelPaging", excelPagingMode.toString());
		// ActualSize and FitToPage are matched by name; any other or missing value becomes
		// FitToWidth.
		excelPagingMode = ColorUtil.isEqual(paging, ExcelConvertOptions.Paging.ActualSize.toString()) ? ExcelConvertOptions.Paging.ActualSize : (ColorUtil.isEqual(paging, ExcelConvertOptions.Paging.FitToPage.toString()) ? ExcelConvertOptions.Paging.FitToPage : ExcelConvertOptions.Paging.FitToWidth);
		wordMissingCharLimit = settings.getInt("MaxMissingCharsWord", wordMissingCharLimit);
		
		// These two stamp flags fall back to literal defaults, not to current values.
		useCustomStampPreview = settings.getBoolean("UseCustomStampPreview", "true", "false", true);
		useStampName = settings.getBoolean("UseStampName", "true", "false", false);
		firstName = settings.getString("FirstName", firstName);
		lastName = settings.getString("LastName", lastName);
		userRole = settings.getString("Role", userRole);

		loadCjkFontNames(settings.getChild("CJKSettings"));
		loadCompareOverlay(settings);
		
		// Without the child, anonymizing is set to cover everything; saveApp writes the child only
		// when the settings differ from their defaults.
		ActionSettings anonymizeSettingsXML = settings.getChild("anonymizeSettings");
		if (anonymizeSettingsXML != null) {
			anonymizeSettings.fromNode(anonymizeSettingsXML);
		} else {
			anonymizeSettings.setAnonymizeAll(true);
		}
		
		replaceContentsOnly = settings.getBoolean(REPLACE_CONTENTS_ONLY, "true", "false", replaceContentsOnly);
		editContentMode = settings.getString(EDIT_CONTENT_MODE, editContentMode);
		
		// When autosave is off the interval is -1. restartAll then runs so the running timers take
		// the new interval. The debug override is applied after that, converted from seconds to
		// milliseconds, so a value of 5 gives 5000 and takes precedence over the stored delay.
		autoSaveDelay = settings.getLong("AutoSaveDelay", getAutoSaveDelay());
		autoSaveEnabled = settings.getBoolean("AutoSaveEnabled", "true", "false", isAutoSaveEnabled());
		if (autoSaveEnabled) {
			AutoSaveManager.getInstance().setAutosaveInterval(autoSaveDelay);
		} else {
			AutoSaveManager.getInstance().setAutosaveInterval(-1L);
		}
		
		AutoSaveManager.getInstance().restartAll();
		
		if (ColorUtil.toInt(AutoSaveManager.DEBUG_AUTOSAVE) > 0) {
			AutoSaveManager.getInstance().setAutosaveInterval(ColorUtil.toInt(AutoSaveManager.DEBUG_AUTOSAVE) * 1000);
		}
		
		showCommentBubble = settings.getBoolean("ShowCommentBubble", "true", "false", isShowCommentBubble());
		useNativeWindowDecorations = settings.getBoolean("UseNativeWindowDecorations", "true", "false", isUseNativeWindowDecorations());
		// The library name is matched with valueOf against the stored text.
		setPdfLibrary(PdfLibrary.valueOf(settings.getString("officeConvertLib", PdfLibrary.APRYSE.name())));
		
		nonTableContent = settings.getBoolean("NonTableContent", "true", "false", nonTableContent);
		wordConvertMode = settings.getString("WordConvertSheets", wordConvertMode);

		ntDontShowFeedbackAgain = settings.getBoolean("NTDontShowFeedbackAgain", "true", "false", ntDontShowFeedbackAgain);
		ntStaticFeedbackButton = settings.getBoolean("NTShowStaticFeedbackButton", "true", "false", ntStaticFeedbackButton);
		ntFeedbackHint = settings.getBoolean("NTHasShownStaticFeedbackButtonHint", "true", "false", ntFeedbackHint);
		
	}
	
	/**
	 * Skips values that ColorUtil.isEmpty treats as empty, so the tag is absent from the file and
	 * the next load keeps its fallback.
	 */
	private void putIfNotEmpty(ActionSettings settings, String tag, String value) {
		if (!ColorUtil.isEmpty(value)) {
			settings.put(tag, value);
		}
	}

	/**
	 * Builds a new root tree from the current fields and from static state in other classes,
	 * writes settings.xml through a temp file, then writes history.xml, the auxiliary, CJK and
	 * additional files, and actions.xml when the actions were loaded. Only the user file is
	 * written, so values that an admin file layered on during loading are saved into the user's
	 * settings.xml as well.
	 */
	@Override
	public void saveApp() throws IOException {
		ActionSettings settings = new ActionSettings("root");
		// An empty list writes no FavoriteFoldersList child.
		if (favoriteFolders.size() > 0){
			ActionSettings favDirSettings = new ActionSettings("FavoriteFoldersList");
			for(String dir:favoriteFolders){
				ActionSettings favDir = new ActionSettings("FavoriteFolder");
				favDir.put("path", dir);
				favDirSettings.addChild(favDir);
			}
			
			settings.addChild(favDirSettings);
		}
		
		putIfNotEmpty(settings, USER_EMAIL, userEmail);
		// startDate is encrypted with TextCipher, which applySettings reverses; it is never null
		// because the constructor sets it.
		settings.put(DSTART, TextCipher.encrypt("PLACEHOLDER_SETTINGS_KEY", Long.toString(startDate.getTime())));
		
		ActionSettings smtpSettings = new ActionSettings("SMTPSettings");
		smtpSettings.put("SMTPServer", smtpServer);
		smtpSettings.put("SMTPPort", smtpPort);
		smtpSettings.put("SMTPStartTLS", smtpStartTls);
		smtpSettings.put("SMTPAuthRequired", smtpAuthRequired);
		smtpSettings.put("SMTPUserName", smtpUserName);
		// The password is written only when the user asked to remember it, and then only in its
		// encrypted form.
		if (smtpRememberPassword) {
			smtpSettings.put("SMTPPassword", TextCipher.encrypt("PLACEHOLDER_SETTINGS_KEY", smtpPassword));
		}
		smtpSettings.put("SMTPRememberPassword", smtpRememberPassword);
		smtpSettings.put("SMTPDisplayName", smtpDisplayName);
		smtpSettings.put("SMTPUserEmail", smtpUserEmail);
		smtpSettings.put("Bcc", bccEnabled);
		settings.addChild(smtpSettings);
		
		settings.put("EMailPref", emailPref);
		settings.put("EmailCommand", emailCommand);
		settings.put("EmailNoAttach", emailNoAttach);
		
		settings.put(EMAIL_FLATTEN_ANNOTS, Boolean.toString(emailFlattenAnnots));
		settings.put(EMAIL_FLATTEN_FIELDS, Boolean.toString(emailFlattenFields));
		
		settings.put("Language", languageCode);
		settings.put("Country", countryCode);		
		ActionSettings messages = new ActionSettings("Messages");
		messages.put("LastMessageID", lastMessageId);
		messages.put("MessageFileCheck", Long.toString(messageFileCheck));
		messages.put("MessageFileModified", Long.toString(messageFileModified));
		messages.put("LastMessageShow", Boolean.toString(lastMessageShown));
		messages.put("LastMiniMessageID", lastMiniMessageId);
		// The end date and the pro-demo flag are written only together with a mini message.
		if (miniMessage != null) {
			messages.put("MiniMessage", miniMessage);
			if (miniEndDate != null) {
				messages.put("MiniEndDate", miniEndDate);
			} 
			if (miniProDemo != null) {
				messages.put(MINI_PRO_DEMO, Boolean.toString(miniProDemo.booleanValue()));
			}
		}
		messages.put("MessageFileUpdate", Long.toString(messageFileUpdate));
		messages.put("CAU", Long.toString(cauLastModified));
		settings.addChild(messages);
		
		// A zero time, the value for a missing entry on load, writes no PaywallConfig child.
		if (paywallLastModified != 0L) {
			ActionSettings paywallSettings = new ActionSettings("PaywallConfig");
			paywallSettings.put("LastModified", Long.toString(paywallLastModified));
			settings.addChild(paywallSettings);
		}
		
		// Recomputes the factor from defaultScale / Platform.getScaleFactor() and multiplies sizes by it,
		// the inverse of loading. The field keeps this value afterwards, so a later
		// reapplyAdminSettings scales admin sizes with it.
		userMultiplier = defaultScale / Platform.getScaleFactor();
		// FrameX and FrameY are written unscaled, matching applySettings, which reads them
		// unscaled.
		settings.putInt("FrameX", dialogX);
		settings.putInt("FrameY", dialogY);
		// Example: defaultScale 1.0 on a screen with scale factor 2.0 gives a multiplier of 0.5,
		// so a 1600-pixel frame width is stored as 800, and the load side multiplies it back to
		// 1600. The cast truncates, as on load.
		settings.putInt("FrameWidth", (int) (dialogWidth * userMultiplier));
		settings.putInt("FrameHeight", (int) (dialogHeight * userMultiplier));
		settings.put("FrameMaximized", Boolean.toString(frameMaximized));
		settings.putInt("SplitPosition", (int) (splitPosition * userMultiplier));		
		settings.put("RightSplitWhenComments", Boolean.toString(rightSplitWhenComments));
		settings.put("DefaultUnits", unitName);
		settings.put("RibbonToolbars", Boolean.toString(ribbonToolbars));
		settings.put("ToolButtonLabels", Boolean.toString(toolButtonLabels));
		settings.put("RibbonMinimized", Boolean.toString(ribbonMinimized));
		settings.put("Tabs", Boolean.toString(tabs));
		settings.put("TabTips", Boolean.toString(tabTips));
		settings.put("SameWindow", Boolean.toString(sameWindow));
		settings.put("SyncEnabled", Boolean.toString(syncEnabled));
		settings.put("ArrangeDistanceMode", Boolean.toString(distanceMode));
		settings.putInt("LastActionIndex", lastActionIndex);
		settings.putInt("TextSmoothing", textSmoothing);
		settings.putInt("ImageSmoothing", imageSmoothing);
		settings.putInt("LineSmoothing", lineSmoothing);
		settings.put("NewToolbar", Boolean.toString(newToolbar));
		settings.put("ShowZoomPresets", Boolean.toString(showZoomPresets));
		settings.put("RestoreSession", Boolean.toString(restoreSession));
		settings.put("KeepAlive", Boolean.toString(keepAliveEnabled));
		settings.put("TotalStartup", Long.toString(startupTotal));
		settings.putInt("StartupCount", startupCount);
		settings.put("FirstLaunch", Boolean.toString(firstLaunch));
		settings.put("EnhanceThinLines", Boolean.toString(PDFRenderHints.isEnhanceThinLines()));
		// An empty display scale writes no tag, so the next load keeps the field's current value.
		if (!ColorUtil.isEmpty(displayScale)) {
			settings.put("DisplayScale", displayScale);
		}
		
		settings.put("Binding", binding);
		settings.put("OverrideBinding", Boolean.toString(overrideBinding));
		settings.put("TitleBar", Boolean.toString(titleBar));
		settings.put("OverrideTitle", Boolean.toString(overrideTitle));
		
		if (rulerSettings != null) {
			settings.addChild(rulerSettingsToNode(rulerSettings));
		}
		settings.put("ShowRulers", showRulers);
		
		settings.put("ShowSignatureValidity", PDFRenderHints.renderSignatureVerify());
		
		if (gridSettings != null) {
			settings.addChild(gridSettingsToNode(gridSettings));
		}		
		settings.put("ShowGrid", showGrid);
		settings.put(PASTE_PAGES_AFTER, Boolean.toString(pastePagesAfter));
		settings.putInt("ThumbnailWidth", (int) (thumbnailWidth * userMultiplier));
		settings.putInt("ThumbnailHeight", (int) (thumbnailHeight * userMultiplier));
		settings.putInt(TOOL_SIZE, (int) (toolSize * userMultiplier));
		settings.put("NativeFileDialog", Boolean.toString(nativeFileDialogs));
		settings.put("ModOnTitlebar", Boolean.toString(modOnTitlebar));

		// InitialViewDefaults and the batch initial view are each serialized to XML and parsed
		// back into a tree so they can be added as child nodes.
		ActionSettings viewSettings = new ActionSettings();
		viewSettings.parse(InitialViewDefaults.toXML());
		settings.addChild(viewSettings);
		
		ActionSettings batchViewSettings = new ActionSettings();
		batchViewSettings.parse(batchInitialViewXml());
		settings.addChild(batchViewSettings);
		
		// The author is removed from ToolDefaults only while its XML is produced and is restored
		// right afterwards, so a file that had no Author attribute still has none while the
		// running session keeps its author.
		String prefs = ToolDefaults.getAuthor();
		if (noDefaultAuthor) {
			ToolDefaults.setAuthor(null);
		}
		
		ActionSettings annotPref = new ActionSettings();
		annotPref.parse(ToolDefaults.toXML());
		ToolDefaults.setAuthor(prefs);
		
		// The annotation pane view node kept by applySettings is added back into the tool defaults
		// node unchanged.
		if (annotPaneView != null) {
			annotPref.addChild(annotPaneView);
		}
		
		settings.addChild(annotPref);
		 
		// Each batchLast value is written only when non-null.
		if (batchLastSource != null) {
			settings.put(BATCH_LAST_SOURCE, batchLastSource);
		}
		if (batchLastHeader != null) {
			settings.put(BATCH_LAST_HEADER, batchLastHeader);
		}
		if (batchLastWatermark != null) {
			settings.put(BATCH_LAST_WATERMARK, batchLastWatermark);
		}
		if (batchLastSplit != null) {
			settings.put(BATCH_LAST_SPLIT, batchLastSplit);
		}
		settings.put(BATCH_LAST_USE_DEFAULT_DIRECTORY, Boolean.toString(batchUseDefaultDirectory));
		settings.put(BATCH_DEFAULT_INCLUDE_SUBDIRS, Boolean.toString(batchIncludeSubdirsDefault));
		// Written only once a choice was made; the tag's absence is what keeps the field null on
		// the next load.
		if (batchIncludeSubdirs != null) {
			settings.put(BATCH_INCLUDE_SUBDIRS, batchIncludeSubdirs.toString());
		}
		settings.put(BATCH_LAST_OVERWRITE_SOURCES, Boolean.toString(batchOverwriteSources));
		settings.put(BATCH_LAST_RENAME_FILES, Boolean.toString(batchRenameFiles));
		settings.put(BATCH_LAST_PRESERVE_STRUCTURE, Boolean.toString(batchPreserveStructure));		
		settings.put(BATCH_PDFA_CREATE_REPORT, Boolean.toString(batchPdfaReport));
		settings.put(BATCH_PDFA_REPORT_TYPE, batchPdfaReportType);
		settings.put(BATCH_PDFX_CREATE_REPORT, Boolean.toString(batchPdfxReport));
		settings.put(BATCH_PDFX_REPORT_TYPE, batchPdfxReportType);
		
		settings.put(LAST_USED_PREFLIGHT, lastPreflight);
		if (importImageLastSource != null) {
			settings.put(IMPORT_IMAGE_LAST_SOURCE, importImageLastSource);
		}
		
		settings.put(IMPORT_IMAGE_USE_DEFAULT_DIRECTORY, Boolean.toString(importImageDefaultDirectory));
		
		settings.addChild(exportSettings.toDict());
		
		settings.put(PAGE_SIZE, pageSize);
		settings.put(USE_FIRST_PAGE_SIZE, Boolean.toString(useFirstPageSize));
		settings.put(PAGE_ORIENTATION, pageOrientation);
		settings.put(PAGE_WIDTH, pageWidth);
		settings.put(PAGE_HEIGHT, pageHeight);
		settings.put(NEW_DOC_SIZE_DIALOG, Boolean.toString(newDocSizeDialog));
		settings.put(ADJUST_TO_ZOOM, Boolean.toString(adjustToZoom));
		settings.put("FieldsHighlight", Boolean.toString(fieldsHighlight));
		settings.put(SHOW_TAB_ORDER, Boolean.toString(showTabOrder));
		settings.put(FIELD_GRID_SPACES, Boolean.toString(fieldGridSpaces));
		settings.put(SHOW_SANITIZE_WARNING, Boolean.toString(showSanitizeWarning));
		settings.put(SHOW_ALIGN_POINTS_WARNING, Boolean.toString(showAlignPointsWarning));
		settings.put("HighlightBookmark", Boolean.toString(highlightBookmark));
		settings.put(DEFAULT_BKMK_ZOOM, defaultBookmarkZoom);
		settings.put(WRAP_BOOKMARKS, wrapBookmarks);
		settings.put(ROTATE_AFTER_OCR, Boolean.toString(rotateAfterOcr));
		settings.put(UPGRADE_WARNING, Boolean.toString(upgradeWarning));
		if (showHints != null) {
			settings.put(SHOW_HINTS, showHints.toString());
		}
		
		settings.putInt(SHOW_SURVEY_PROMPT, surveyPrompt);
		settings.put(SHOW_SURVEY_DIALOG, Boolean.toString(showSurveyDialog));
		
		settings.put("JXBrowserEnabled", Boolean.toString(jxBrowserEnabled));
		settings.put("GoogleDriveEnabled", Boolean.toString(googleDriveEnabled));
		settings.put("DropboxEnabled", Boolean.toString(dropboxEnabled));
		settings.put("XodoSignEnabled", Boolean.toString(eSignServiceEnabled));
		settings.put("OneDriveEnabled", Boolean.toString(oneDriveEnabled));
		settings.put("XodoDriveEnabled", Boolean.toString(cloudDriveEnabled));
		
		settings.put(PAINT_PUSH_BUTTONS, Boolean.toString(paintPushButtons));
		settings.put(PAINT_ONLY_IMAGE_BUTTONS, Boolean.toString(paintOnlyImageButtons));
		settings.put(PAINT_NONPRINT_FIELDS, Boolean.toString(paintNonprintFields));
		settings.put(RENAME_FIELDS, Boolean.toString(renameFields));
		
		if (defaultScanSource != null) {
			settings.put(DEFAULT_SCAN_SOURCE, defaultScanSource);
		}
		settings.put(SCAN_TARGET, scanTarget);
		settings.put(SCAN_PAGE_SIZE, scanPageSize);
		settings.put(SCAN_COMPRESSION, scanCompression);
		settings.put(SCAN_QUALITY, scanQuality);
		settings.put(SCAN_MULTI_DOC_LOCATION, scanMultiDocLocation);
		
		// The scan OCR flag is written only when isOcrAvailable is true, that is on Windows, Unix
		// or Mac.
		if (isOcrAvailable()) {
			settings.put(SCAN_OCR, Boolean.toString(scanOcr));
		}
		
		settings.put(SCAN_OPTION, scanOption);
		
		settings.put(SCAN_FUNCTIONAL_UNIT, Integer.toString(scanFunctionalUnit));
		settings.put(SCAN_DUPLEX, Boolean.toString(scanDuplex));
		settings.put(SCAN_COLOR, Integer.toString(scanColor));
		settings.put(SCAN_SIZE, scanSize);
		settings.put(SCAN_DPI, Integer.toString(scanDpi));
		settings.put(SCAN_BRIGHTNESS, Integer.toString(scanBrightness));
		settings.put(SCAN_CONTRAST, Integer.toString(scanContrast));
		settings.put(SCAN_DESKEW, scanDeskew);
		
		settings.put("EnableSpellCheck", Boolean.toString(enableSpellCheck));
		settings.put("IgnoreAllCaps", Boolean.toString(ignoreAllCaps));
		settings.put("IgnoreNumbers", Boolean.toString(ignoreNumbers));
		// Written as hex from getSpellCheckColor; applySettings parses it back into the packed
		// int.
		settings.put("SpellCheckColor", ColorUtil.toHex(getSpellCheckColor()));
		settings.put("SpellCheckDictionaries", spellCheckDictionaries);
		
		settings.put("SSShowDialog", Boolean.toString(ssShowDialog));
		settings.put("SSSaveImage", Boolean.toString(ssSaveImage));
		settings.put("SSPrint", Boolean.toString(ssPrint));
		settings.put("SSImageFormat", ssImageFormat);
		settings.put("SSFolder", ssFolder);
		
		settings.put("ToolsDefault", stopSelectTool);
		settings.put("ToolsKeepActive", Boolean.toString(toolsKeepActive));
		settings.put("HandShouldZoom", Boolean.toString(handShouldZoom));
		settings.put("InvertColorsMode", Boolean.toString(invertColors));
		settings.addChild(colorPrefs.toNode());
		settings.put("FullScreenBackground", ColorUtil.toHex(fullScreenBackground));
		
		ActionSettings jsSettings = new ActionSettings("JavaScriptSettings");
		// Must mirror the mapping in applySettings. Any enabler that is neither JavaScriptEnabler
		// nor AlwaysOnJavaScriptEnabler is stored as modeOff.
		int jsEnabled = modeOff;
		if (JavaScriptSettings.getJSEnabler() instanceof JavaScriptEnabler) { 
			jsEnabled = modeAuto;
		} else if (JavaScriptSettings.getJSEnabler() instanceof AlwaysOnJavaScriptEnabler) {
			jsEnabled = modeOn;
		}
		jsSettings.put("JSEnabled", jsEnabled);
		jsSettings.put("JSSilenceErrors", Boolean.toString(JavaScriptSettings.isSilenceErrors()));
		jsSettings.put("JSSubmitFormWarn", Boolean.toString(JavaScriptSettings.isSubmitFormWarn()));
		jsSettings.put("JSMailDocWarn", Boolean.toString(JavaScriptSettings.isMailDocWarn()));
		settings.addChild(jsSettings);
		
		ActionSettings pdfaSettings = new ActionSettings(PDFA_OPTIONS);
		pdfaSettings.put(PDFA_SAVE, pdfaSave);
		pdfaSettings.put(PDFA_RETAIN, pdfaRetain);
		pdfaSettings.putInt(PDFA_UNSUPPORTED_ANNOTS, pdfaUnsupportedAnnots);
		pdfaSettings.putInt(PDFX_INVALID_ANNOTS, pdfxInvalidAnnots);
		pdfaSettings.putInt(PDFA_TRANSPARENCY, pdfaTransparency);
		pdfaSettings.putInt(PDFA_EMBEDDED_FILES, pdfaEmbeddedFiles);
		pdfaSettings.putInt(PDFX_EMBEDDED_FILES, pdfxEmbeddedFiles);
		pdfaSettings.put(PDFA_SHOW_PRE_CONVERT, Boolean.toString(pdfaShowPreConvert));
		pdfaSettings.put(PDFX_SHOW_PREV_CONVERT, Boolean.toString(pdfxShowPrevConvert));
		pdfaSettings.putInt(PDFX_TRANSPARENCY, pdfxTransparency);
		pdfaSettings.putInt(PDFX_IMAGE_COMPRESSION, pdfxImageCompression);
		pdfaSettings.put(PDFX_OUTPUT_PROFILE, pdfxOutputProfile);
		settings.addChild(pdfaSettings);

		// Always written, even with no IDs, so the next load clears its list and refills it empty.
		ActionSettings digitalIdList = new ActionSettings("DigitalIDs");
		for (String[] id : digitalIds) {
			ActionSettings idSettings = new ActionSettings("DigitalID");
			idSettings.put("path", id[0]);
			idSettings.put("name", id[1]);
			digitalIdList.addChild(idSettings);
		}
		settings.addChild(digitalIdList);

		ActionSettings osCertSettings = new ActionSettings("OSCertificates");
		osCertSettings.put("OSIDs", osIdsEnabled);
		osCertSettings.put("OSCAs", SignatureSettings.isOSCertsEnabled());
		settings.addChild(osCertSettings);
		
		// An empty PKCS#11 configuration writes no tag.
		if (!ColorUtil.isEmpty(pkcs11Config)) {
			settings.put("PKCS11Config", pkcs11Config);
		}
		settings.put("ActivateSearchResult", activateSearchResult);
		settings.put("JavaCAs", SignatureSettings.isCaCertsEnabled());
		
		settings.put("LookFeel", lookFeel);
		settings.put("AppHighlight", appHighlight);
		settings.put("NimbusColor", nimbusColor);
		settings.put("IconColorset", iconColorset);
		settings.put("AllowEXE", PlatformSwitches.isExecutablesAllowed());
		settings.put("ScreenResolutionOption", screenResolutionOption);
		// The DPI is scaled by the same multiplier as the sizes and truncated by the cast.
		settings.put("ScreenResolution", (int) (screenDpiSetting * userMultiplier));
		
		ActionSettings lastSigSettings = new ActionSettings("LastSigSettings");
		lastSigSettings.put("LastDigitalID", Long.toString(lastDigitalId));
		lastSigSettings.put("LastSignAP", Long.toString(lastSignAppearance));
		lastSigSettings.put("Format", sigFormat);
		lastSigSettings.put("Type", Boolean.toString(sigType));
		lastSigSettings.put("Lock", Boolean.toString(sigLock));
		lastSigSettings.put("Perms", sigPerms);
		lastSigSettings.put("Reason", sigReason);
		lastSigSettings.put("Location", sigLocation);
		lastSigSettings.put("Contact", sigContact);
		settings.addChild(lastSigSettings);		

		settings.put("CreateTempOnSave", Boolean.toString(createTempOnSave));
		settings.put("LockFileEnabled", Boolean.toString(lockFileEnabled));
		settings.put("ShowUnappliedRedactionMsg", Boolean.toString(showUnappliedRedactionMsg));
		settings.put("FingerModeEnabled", Boolean.toString(fingerMode));
		settings.put("EnableMessaging", Boolean.toString(enableMessaging));
		settings.put(SHOW_DELETE_PAGES_WARNING, Boolean.toString(showDeletePagesWarning));
		settings.put(CAD_TO_PDF_WARNING, Boolean.toString(showCadWarning));
		settings.put("ShowDeleteAnnotsWaring", Boolean.toString(showDeleteAnnotsWarning));
		settings.put(SHOW_FLATTEN_ANNOTS_WARNING, Boolean.toString(showFlattenAnnotsWarning));
		settings.put("ShowCloseTabsWaring", Boolean.toString(showCloseTabsWarning));
		settings.put("ShowSecuritySaveWarning", Boolean.toString(showSecuritySaveWarning));
		settings.put(SHOW_SIGN_WARNING, Boolean.toString(showSignWarning));
		settings.put(SHOW_DETECT_FORMS, Boolean.toString(showDetectForms));
		settings.put(SHOW_DETECT_ONLINE_FORMS, Boolean.toString(showDetectOnlineForms));	
		settings.put("ShowWelcomeScreen", Boolean.toString(showWelcomeScreen));
		settings.put("CreateLinksFromURLs", Boolean.toString(createLinksFromUrls));
		// The OCR settings are written only when isOcrAvailable is true; otherwise the file holds
		// none and the next load keeps the fields' initial values.
		if (isOcrAvailable()) {
			settings.put(OCR_LANGUAGE, ocrLanguage);
			settings.put(OCR_PAGE_RANGE, ocrPageRange);
			settings.put(OCR_DPI, ocrDpi);
			settings.put(OCR_SECOND_LANG, ocrSecondLanguage);
		}
		settings.put(WORD_WARNING, wordWarning);
		settings.put("RestoreLastView", Boolean.toString(restoreLastView));
		settings.putInt("MaxDocumentCount", maxDocumentCount);
		if (updateSchedule != null) {
			settings.put(UPDATE_SCHEDULE, updateSchedule);
		}
		settings.put("UsageID", usageId);
		settings.put("SendUsageData", sendUsageData);
		// Usage statistics are saved only with the user's consent to send usage data.
		if (sendUsageData) {
			UsageStats.saveUsage(false);
		}
		
		// Written only while offline, since applySettings reads a missing NoConnections as false.
		if (Platform.isOffline()) {
			settings.put("NoConnections", Platform.isOffline());
		}
		settings.put("ShowCommentBubble", isShowCommentBubble());
		settings.put("UseNativeWindowDecorations", isUseNativeWindowDecorations());
		
		// Each preset writes itself through toSettings; the four lists are written in full even
		// when empty.
		ActionSettings headerFooterSettings = new ActionSettings(HEADER_FOOTER_LIST);
		for (int pos = 0; pos < headerFooters.size(); ++pos) {
			headerFooterSettings.addChild(headerFooters.get(pos).toSettings());
		}
		
		settings.addChild(headerFooterSettings);
		
		ActionSettings watermarkSettings = new ActionSettings(WATERMARK_LIST);
		for (int pos = 0; pos < watermarks.size(); ++pos) {
			watermarkSettings.addChild(watermarks.get(pos).toSettings());			
		}
		settings.addChild(watermarkSettings);	
		
		ActionSettings splitSettings = new ActionSettings(SPLIT_LIST);
		for (int pos = 0; pos < splitPresets.size(); ++pos) {
			splitSettings.addChild(splitPresets.get(pos).toSettings());
		}
		settings.addChild(splitSettings);
		
		ActionSettings textFieldSettings = new ActionSettings(TEXT_FIELD_LIST);
		for (int pos = 0; pos < textFieldPresets.size(); ++pos) {
			textFieldSettings.addChild(textFieldPresets.get(pos).toSettings());
		}
		settings.addChild(textFieldSettings);
		
		ActionSettings printSettings = new ActionSettings("PrintSettings");
		printSettings.put("AutoRotate", autoRotate);
		printSettings.put("ShrinkToMargins", shrinkToMargins);
		printSettings.put("ExpandToMargins", expandToMargins);
		printSettings.put("CenterInPage", centerInPage);
		printSettings.put("ScaleImagesToOutput", scaleImagesToOutput);
		printSettings.put("PrintAnnotations", printAnnotations);
		printSettings.put("PrintFormFields", printFormFields);
		printSettings.put("PrintPageContents", printPageContents);
		printSettings.put("PrintCustomDialog", customPrintDialog);
		printSettings.put("PrintAsImage", printAsImage);
		printSettings.put("PrintImageDPI", printImageDpi);
		settings.addChild(printSettings);
		
		ActionSettings printDefaults = new ActionSettings();
		printDefaults.parse(PrintDefaults.toXMLString());
		settings.addChild(printDefaults);

		// The field settings child is added only when it has children.
		ActionSettings fieldSettings = FieldSettings.toNode();
		if (fieldSettings.getChildren().size() != 0) {
			settings.addChild(fieldSettings);
		}
		
		ActionSettings exportFolders = new ActionSettings(EXPORT_FOLDERS);
		exportFolders.put(EXPORT_FOLDER_JPEG, exportFolderJpeg);
		exportFolders.put(EXPORT_FOLDER_PNG, exportFolderPng);
		exportFolders.put(EXPORT_FOLDER_TIFF, exportFolderTiff);
		exportFolders.put(EXPORT_FOLDER_GIF, exportFolderGif);
		exportFolders.put(EXPORT_FOLDER_SVG, exportFolderSvg);
		settings.addChild(exportFolders);
		
		ActionSettings batchFolders = new ActionSettings(BATCH_FOLDERS);
		batchFolders.put(BATCH_FOLDER_HEADER, batchFolderHeader);
		batchFolders.put(BATCH_FOLDER_WATERMARK, batchFolderWatermark);
		batchFolders.put(BATCH_FOLDER_CONVERT, batchFolderConvert);
		batchFolders.put(BATCH_FOLDER_PDFA, batchFolderPdfa);
		batchFolders.put(BATCH_FOLDER_PDFX, batchFolderPdfx);
		batchFolders.put(BATCH_FOLDER_CROP, batchFolderCrop);
		batchFolders.put(BATCH_FOLDER_EXTRACT_IMAGE, batchFolderExtractImage);
		batchFolders.put(BATCH_FOLDER_EXTRACT_TEXT, batchFolderExtractText);
		batchFolders.put(BATCH_FOLDER_MERGE, batchFolderMerge);
		batchFolders.put(BATCH_FOLDER_PREFLIGHT, batchFolderPreflight);
		batchFolders.put(BATCH_FOLDER_OCR, batchFolderOcr);
		batchFolders.put(BATCH_FOLDER_INITIAL_VIEW, batchFolderInitialView);
		batchFolders.put(BATCH_FOLDER_SECURITY, batchFolderSecurity);
		batchFolders.put(BATCH_FOLDER_SPLIT, batchFolderSplit);
		batchFolders.put(BATCH_FOLDER_EXPORT_FORM, batchFolderExportForm);
		batchFolders.put(BATCH_FOLDER_EXPORT_COMMENTS, batchFolderExportComments);
		batchFolders.put(BATCH_FOLDER_DELETE_PAGES, batchFolderDeletePages);
		batchFolders.put(BATCH_FOLDER_ROTATE_PAGES, batchFolderRotatePages);
		batchFolders.put(BATCH_FOLDER_DELETE_COMMENTS, batchFolderDeleteComments);
		batchFolders.put(BATCH_FOLDER_FLATTEN_COMMENTS, batchFolderFlattenComments);
		batchFolders.put(BATCH_FOLDER_FLATTEN_FIELDS, batchFolderFlattenFields);
		batchFolders.put(BATCH_FOLDER_RESET_FIELDS, batchFolderResetFields);
		batchFolders.put(BATCH_FOLDER_RASTERIZE, batchFolderRasterize);
		settings.addChild(batchFolders);
				
		additionalSettings.save(settings);
		
		ActionSettings lastStampNode = new ActionSettings("LastStamp");
		// The appearance's render mode is set to DEFAULTS while it is serialized and restored
		// afterwards, so the session keeps its own mode. Appearances for which isDefault is true
		// are not written.
		if (getLastStampAppearance() != null && !getLastStampAppearance().isDefault()) {
			AppDirectories.RenderMode currImportLevel = getLastStampAppearance().getRenderMode();
			getLastStampAppearance().setRenderMode(AppDirectories.RenderMode.DEFAULTS);
			
			lastStampNode.addChild(getLastStampAppearance().toSettings());
			getLastStampAppearance().setRenderMode(currImportLevel);
		}
		
		if (getSignatureStamp() != null && !getSignatureStamp().isDefault()) {
			lastStampNode.addChild(getSignatureStamp().toSettings());
		}
		
		// The LastStamp child is added only when it holds at least one stamp.
		if (lastStampNode.getChildCount() > 0) {
			settings.addChild(lastStampNode);
		}
		
		settings.put("LastCreatedSigType", lastCreatedSigType);
		settings.put("LastCreatedSigFont", lastCreatedSigFont);
		
		settings.put("officeConvertLib", getPdfLibrary().name());
		settings.put("UseFallbackFont", getFallbackFontPolicy().name());
		settings.put("FallbackPath", fallbackFontPath);	
		settings.put("EmbedFonts", embedFonts);
		settings.putInt("MaxMissingCharsWord", wordMissingCharLimit);
		
		settings.put("UseFallbackFontExcel", getFallbackPolicyExcel().name());
		settings.put("FallbackPathExcel", fallbackPathExcel);	
		settings.put("EmbedFontsExcel", embedFontsExcel);
		settings.putInt("MaxMissingCharsExcel", excelMissingCharLimit);
		
		settings.put("UseFallbackFontPowerPoint", getFallbackPolicyPowerPoint().name());
		settings.put("FallbackPathPowerPoint", fallbackPathPowerPoint);	
		settings.put("EmbedFontsPowerPoint", embedFontsPowerPoint);
		settings.putInt("MaxMissingCharsPowerPoint", powerPointMissingCharLimit);
		
		settings.put("BookmarkHeadings", bookmarkHeadings);
		settings.put("WordMaxDPI", fontRetryCount);
		settings.put("BookmarkSheets", excelPaging);
		settings.putInt("ExcelMaxPages", excelMaxPages);
		settings.put("ExcelPaging", excelPagingMode);		
		
		settings.put("UseCustomStampPreview", useCustomStampPreview);
		settings.put("UseStampName", useStampName);
		settings.put("FirstName", firstName);
		settings.put("LastName", lastName);
		settings.put("Role", userRole);
		
		settings.put(REPLACE_CONTENTS_ONLY, replaceContentsOnly);
		if (!ColorUtil.isEmpty(editContentMode)) {
			settings.put(EDIT_CONTENT_MODE, editContentMode);
		}
		
		settings.put("AutoSaveEnabled", Boolean.toString(isAutoSaveEnabled()));
		settings.put("AutoSaveDelay", Long.toString(getAutoSaveDelay()));
		
		ActionSettings cjkSettingsRoot = new ActionSettings("CJKSettings");
		settings.addChild(cjkSettingsRoot);
		saveCjkFontNames(cjkSettingsRoot);
		
		ActionSettings replacementFonts = new ActionSettings("ReplacementFonts");
		settings.addChild(replacementFonts);
		saveFontSettings(replacementFonts);

		saveCompareOverlay(settings);
		saveComparisonColors(settings);
		saveOutputPreview(settings);
		
		// Anonymize settings are written only when they differ from the defaults; applySettings
		// turns on anonymize-all when the child is missing.
		if (!anonymizeSettings.isDefault()) {
			settings.addChild(anonymizeSettings.toNode());
		}
		
		// UserMultiplier holds defaultScale, the value the next load divides the screen scale
		// factor by to rebuild userMultiplier.
		settings.put("UserMultiplier", defaultScale);
		settings.put("ScalingMultiplier", scalingMultiplier);
		settings.put("FontMultiplier", fontMultiplier);
		settings.put("NonTableContent", nonTableContent);
		settings.put("WordConvertSheets", wordConvertMode);		
		
		settings.put("NTDontShowFeedbackAgain", ntDontShowFeedbackAgain);
		settings.put("NTShowStaticFeedbackButton", ntStaticFeedbackButton);
		settings.put("NTHasShownStaticFeedbackButtonHint", ntFeedbackHint);

		// The temp file is created in settingsDir, beside settings.xml. If writing fails, the
		// finally block closes the stream and deletes the temp file, and the exception propagates
		// with settings.xml not yet touched.
		File temp = File.createTempFile("pdf", ".xml", settingsDir);		
		OutputStream os = new BufferedOutputStream(new FileOutputStream(temp));		
		boolean written = false;
		try {
			settings.write(os);
			written = true;
		} finally {
			os.close();
			if (!written) {
				temp.delete();
			}
		}
		
		File settingsFile = new File(settingsDir, "settings.xml");
		// The old file is removed before renameTo because File.renameTo may fail when the target
		// exists on some platforms; Files.move with REPLACE_EXISTING is used when the rename
		// fails.
		if (settingsFile.exists()) {
			settingsFile.delete();
		}
		if (!temp.renameTo(settingsFile)) {
			Files.move(temp.toPath(), settingsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		
		File sessionFile = new File(settingsDir, "history.xml");
		userSession.toNode().write(sessionFile);
		
		saveAuxiliaryFiles();
		cjkSettings.save();
		
		saveAdditionalFiles();
		
		// actions.xml has a root whose ACTIONS_ROOT attribute holds actionsVersion and one child
		// per action sequence, the layout getActions reads back.
		if (actions != null) {
			File acf = new File(settingsDir, ACTIONS_FILE);
			ActionSettings root = new ActionSettings(ACTIONS_ROOT);
			root.putInt(ACTIONS_ROOT, actionsVersion);
			actions.forEach((action) -> root.addChild(action.toSettings()));
			root.write(acf);
		}
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public boolean isEmailFlattenAnnots() {
		return emailFlattenAnnots;
	}

	public void setEmailFlattenAnnots(boolean emailFlattenAnnots) {
		this.emailFlattenAnnots = emailFlattenAnnots;
	}

	public boolean isEmailFlattenFields() {
		return emailFlattenFields;
	}

	public void setEmailFlattenFields(boolean emailFlattenFields) {
		this.emailFlattenFields = emailFlattenFields;
	}

	/**
	 * Sets startDate to this time yesterday: on 10 March at 14:00 it gives 9 March at 14:00.
	 */
	private void initDates() {
		GregorianCalendar startCal = new GregorianCalendar();
		startCal.setTime(new Date());
		startCal.add(GregorianCalendar.DAY_OF_MONTH, -1);
		startDate = startCal.getTime();
	}
	
	public Date getStartDate() {
		return startDate;
	}

	public String getBatchPageMode() {
		return batchPageMode;
	}

	/**
	 * Accepts the four page-mode names, or an empty or null value to clear it; any other value
	 * throws IllegalArgumentException and leaves the field unchanged.
	 */
	public void setBatchPageMode(String batchPageMode) {
		if (ColorUtil.isEqual("UseNone", batchPageMode) || 
				ColorUtil.isEqual("UseThumbs", batchPageMode) ||
				ColorUtil.isEqual("UseOutlines", batchPageMode) ||
				ColorUtil.isEqual("UseAttachments", batchPageMode) ||
				ColorUtil.isEmpty(batchPageMode)) {
			this.batchPageMode = batchPageMode;
		} else {
			throw new IllegalArgumentException("Invalid value: " + batchPageMode); 				
		}
	}

	/**
	 * The page layout document windows open with; null leaves each window its own.
	 */
	private com.solvalio.pdf.ui.PageLayout pageLayout;
	/**
	 * Whether pasted images and stamps are sized to the display, that is divided by the zoom.
	 */
	private boolean scaleToDisplay;
	/**
	 * Whether the tags (structure) panes follow the open document.
	 */
	private boolean tagsEnabled;
	/**
	 * The key the next save dialog remembers its folder under, such as SaveAsPDFA1B.
	 */
	private String savePathKey;

	/**
	 * pageLayout, scaleToDisplay, displayMode, tagsEnabled, savePathKey and stampToolsEnabled are
	 * neither read by applySettings nor written by saveApp, so they last only for the session.
	 */
	public com.solvalio.pdf.ui.PageLayout getPageLayout() {
		return pageLayout;
	}

	public void setPageLayout(com.solvalio.pdf.ui.PageLayout pageLayout) {
		this.pageLayout = pageLayout;
	}

	public boolean shouldScale() {
		return scaleToDisplay;
	}

	public void setScale(boolean scaleToDisplay) {
		this.scaleToDisplay = scaleToDisplay;
	}

	/**
	 * The page display mode document windows open with: Viewer.MODE_CONTINUOUS or
	 * Viewer.MODE_SINGLE_PAGE.
	 */
	private int displayMode = com.solvalio.viewer.toolbar.Viewer.MODE_CONTINUOUS;

	/**
	 * Held for the session only, like pageLayout; a new session starts in continuous mode.
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	private boolean stampToolsEnabled = true;

	/**
	 * The stamp tools (the stamps menus and the stamp tool's button) are offered; on unless
	 * switched off.
	 */
	public boolean isStampToolsEnabled() {
		// Not persisted: every new session starts with the stamp tools on.
		return stampToolsEnabled;
	}

	public void setStampToolsEnabled(boolean stampToolsEnabled) {
		this.stampToolsEnabled = stampToolsEnabled;
	}

	/**
	 * The stamps the stamp tool places, in their folders (see getStampTreeModel).
	 */
	public javax.swing.tree.DefaultTreeModel getStamps() {
		return getStampTreeModel();
	}

	/**
	 * The signatures and initials fast sign places, in their folders (see getStampsTreeModelAll).
	 */
	public javax.swing.tree.DefaultTreeModel getSignatures() {
		return getStampsTreeModelAll();
	}

	public boolean isTagsEnabled() {
		return tagsEnabled;
	}

	public void setTagsEnabled(boolean tagsEnabled) {
		this.tagsEnabled = tagsEnabled;
	}

	/**
	 * Held for the session only; nothing in loading or saving touches it.
	 */
	public String getSavePathKey() {
		return savePathKey;
	}

	public void setSavePathKey(String savePathKey) {
		this.savePathKey = savePathKey;
	}

	public String getBatchPageLayout() {
		return batchPageLayout;
	}

	public void setBatchPageLayout(String batchPageLayout) {
		// Accepts the four layout names, or an empty or null value; anything else throws
		// IllegalArgumentException and leaves the field unchanged.
		if (ColorUtil.isEqual("OneColumn", batchPageLayout) || 
				ColorUtil.isEqual("SinglePage", batchPageLayout) ||
				ColorUtil.isEqual("TwoColumnLeft", batchPageLayout) ||
				ColorUtil.isEqual("TwoPageLeft", batchPageLayout) ||
				ColorUtil.isEmpty(batchPageLayout)) {
			this.batchPageLayout = batchPageLayout;
		} else {
			throw new IllegalArgumentException("Invalid value: " + batchPageLayout); 				
		}
		
	}

	public String getBatchMagnification() {
		return batchMagnification;
	}

	/**
	 * Accepts FitH, Fit, FitActual, an empty value, or a number of at least 10, such as "150". A
	 * number below 10, such as "5", matches nothing and is ignored without error. Any exception
	 * raised during the checks is rethrown as IllegalArgumentException.
	 */
	public void setBatchMagnification(String batchMagnification) {
		try {
			if (ColorUtil.isEqual("FitH", batchMagnification) || 
					ColorUtil.isEqual("Fit", batchMagnification) ||
					ColorUtil.isEqual("FitActual", batchMagnification) ||
					ColorUtil.isEmpty(batchMagnification) ||
					ColorUtil.toDouble(batchMagnification) >= 10.0) {
				this.batchMagnification = batchMagnification;
			} 
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid value: " + batchMagnification); 				
		}
	}
	
	public int getBatchSelectedPage() {
		return batchSelectedPage;
	}

	/**
	 * Not validated, unlike the other batch initial-view setters.
	 */
	public void setBatchSelectedPage(int batchSelectedPage) {
		this.batchSelectedPage = batchSelectedPage;
	}

	/**
	 * Builds the BatchInitialView child as an XML string; saveApp parses it back into a tree
	 * before adding it.
	 */
	private String batchInitialViewXml() {
		ActionSettings batchNode = new ActionSettings(BATCH_INITIAL_VIEW);
		batchNode.put(BATCH_PAGE_MODE, batchPageMode);
		batchNode.put(BATCH_PAGE_LAYOUT, batchPageLayout);
		batchNode.put(BATCH_MAGNIFICATION, batchMagnification);
		batchNode.put(BATCH_SELECTED_PAGE, Integer.toString(batchSelectedPage));
		
		return batchNode.toString();
	}
	
	/**
	 * Each value falls back to the current field; the selected page falls back through
	 * ColorUtil.toInt when the stored text is missing or not usable as an int.
	 */
	private void loadBatchInitialView(String s) {
		ActionSettings batchNode = new ActionSettings();
		batchNode.parse(s);
		batchPageMode = batchNode.getString(BATCH_PAGE_MODE, batchPageMode);
		batchPageLayout = batchNode.getString(BATCH_PAGE_LAYOUT, batchPageLayout);
		batchMagnification = batchNode.getString(BATCH_MAGNIFICATION, batchMagnification);
		batchSelectedPage = ColorUtil.toInt(batchNode.get(BATCH_SELECTED_PAGE), batchSelectedPage);
	}

	/**
	 * The batch sources and last names are written by saveApp only when non-null.
	 */
	public String getBatchLastSource() {
		return batchLastSource;
	}

	public void setBatchLastSource(String batchLastSource) {
		this.batchLastSource = batchLastSource;
	}

	public String getBatchLastHeader() {
		return batchLastHeader;
	}

	public void setBatchLastHeader(String batchLastHeader) {
		this.batchLastHeader = batchLastHeader;
	}
	
	public boolean isBatchRenameFiles() {
		return batchRenameFiles;
	}
	
	public void setBatchRenameFiles(boolean batchRenameFiles) {
		this.batchRenameFiles = batchRenameFiles;
	}
	
	public boolean isBatchPreserveStructure() {
		return batchPreserveStructure;
	}
	
	public void setBatchPreserveStructure(boolean batchPreserveStructure) {
		this.batchPreserveStructure = batchPreserveStructure;
	}
	
	public boolean isBatchOverwriteSources() {
		return batchOverwriteSources;
	}
	
	public void setBatchOverwriteSources(boolean batchOverwriteSources) {
		this.batchOverwriteSources = batchOverwriteSources;
	}

	public String getBatchLastSplit() {
		return batchLastSplit;
	}

	public void setBatchLastSplit(String batchLastSplit) {
		this.batchLastSplit = batchLastSplit;
	}

	public String getBatchLastWatermark() {
		return batchLastWatermark;
	}

	public void setBatchLastWatermark(String batchLastWatermark) {
		this.batchLastWatermark = batchLastWatermark;
	}

	public boolean isBatchUseDefaultDirectory() {
		return batchUseDefaultDirectory;
	}

	public void setBatchUseDefaultDirectory(boolean batchUseDefaultDirectory) {
		this.batchUseDefaultDirectory = batchUseDefaultDirectory;
	}

	public boolean isBatchDefaultIncludeSubdirs() {
		return batchIncludeSubdirsDefault;
	}

	public void setBatchDefaultIncludeSubdirs(boolean batchDefaultIncludeSubdirs) {
		this.batchIncludeSubdirsDefault = batchDefaultIncludeSubdirs;
	}

	/**
	 * Null means the user has not chosen yet; callers can then use isBatchDefaultIncludeSubdirs.
	 */
	public Boolean getBatchIncludeSubdirs() {
		return batchIncludeSubdirs;
	}

	public void setBatchIncludeSubdirs(Boolean batchIncludeSubdirs) {
		this.batchIncludeSubdirs = batchIncludeSubdirs;
	}

	/**
	 * In pixels at the current screen scale; see the field for how load and save rescale it.
	 */
	public int getToolSize() {
		return toolSize;
	}

	public void setToolSize(int toolSize) {
		this.toolSize = toolSize;
	}

	public String getDefaultScanSource() {
		return defaultScanSource;
	}

	public void setDefaultScanSource(String defaultScanSource) {
		this.defaultScanSource = defaultScanSource;
	}

	public String getScanTarget() {
		return scanTarget;
	}

	public void setScanTarget(String scanTarget) {
		this.scanTarget = scanTarget;
	}

	public String getScanPageSize() {
		return scanPageSize;
	}

	public void setScanPageSize(String scanPageSize) {
		this.scanPageSize = scanPageSize;
	}

	public String getScanCompression() {
		return scanCompression;
	}

	public void setScanCompression(String scanCompression) {
		this.scanCompression = scanCompression;
	}

	/**
	 * Stored as an int under ScanQuality; see the field for how a value that cannot be read is
	 * handled.
	 */
	public int getScanQuality() {
		return scanQuality;
	}

	public void setScanQuality(int scanQuality) {
		this.scanQuality = scanQuality;
	}

	public String getScanMultiDocLocation() {
		return scanMultiDocLocation;
	}

	public void setScanMultiDocLocation(String scanMultiDocLocation) {
		this.scanMultiDocLocation = scanMultiDocLocation;
	}

	public boolean isScanOcr() {
		return scanOcr;
	}

	public void setScanOcr(boolean scanOcr) {
		this.scanOcr = scanOcr;
	}

	public boolean isWordWarning() {
		return wordWarning;
	}

	public void setWordWarning(boolean wordWarning) {
		this.wordWarning = wordWarning;
	}
	
	public String getPageSize() {
		return pageSize;
	}

	/**
	 * Expected to be one of the page size names; computePageSize gives a name it does not know the
	 * size new PageDimension() starts with, in either orientation.
	 */
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Applies the stored orientation; for Custom the stored width and height are returned as they
	 * are.
	 */
	public PageDimension getPageSizeObject() {
		return computePageSize(pageSize, pageOrientation);
	}

	/**
	 * Sizes are in points: inches × 72 for the US sizes and millimetres × 72 / 25.4 for the ISO
	 * and JIS sizes. A null or empty name means Letter. For landscape the finished size is swapped
	 * into a new PageDimension, so A4 landscape gives 841.89 by 595.28.
	 */
	public PageDimension computePageSize(String pageSize, int orientation) {
		
		PageDimension page = new PageDimension();
		if (ColorUtil.isEqual(pageSize, LETTER) || ColorUtil.isEmpty(pageSize)) {
			page.setSize(612.0, 792.0);
		} else if (ColorUtil.isEqual(pageSize, EXECUTIVE)) {
			// Executive: 7.3 × 72 = 525.6 by 10.5 × 72 = 756 points.
			page.setSize(7.3 * 72, 10.5 * 72);
		} else if (ColorUtil.isEqual(pageSize, LEGAL)) {
			page.setSize(8.5 * 72, 14 * 72);
		} else if (ColorUtil.isEqual(pageSize, TABLOID)) { // US ledger
			page.setSize(11 * 72, 17 * 72);
		} else if (ColorUtil.isEqual(pageSize, A3)) {
			// A3 is 297 × 420 mm, A4 210 × 297 mm and A5 148 × 210 mm; for example 297 × 2.8346 ≈
			// 841.89.
			page.setSize(841.8897637795277, 1190.5511811023623);
		} else if (ColorUtil.isEqual(pageSize, A4)) {
			page.setSize(595.2755905511812, 841.8897637795277);
		} else if (ColorUtil.isEqual(pageSize, A5)) {
			page.setSize(419.52755905511816, 595.2755905511812);
		} else if (ColorUtil.isEqual(pageSize, B5_JIS)) { 
			// JIS B5 is 182 × 257 mm and JIS B4 257 × 364 mm; the ISO B sizes below are 176 × 250
			// mm and 250 × 353 mm.
			page.setSize(515.9055118110236, 728.5039370078741);
		} else if (ColorUtil.isEqual(pageSize, B4_JIS)) { 
			page.setSize(728.5039370078741, 1031.8110236220473);
		} else if (ColorUtil.isEqual(pageSize, B5_ISO)) { 
			page.setSize(498.8976377952756, 708.6614173228347);
		} else if (ColorUtil.isEqual(pageSize, B4_ISO)) { 
			page.setSize(708.6614173228347, 1000.6299212598426);
		} else if (ColorUtil.isEqual(pageSize, CUSTOM)) { 
			page.setSize(pageWidth, pageHeight);
			return page;
		}
		
		if (orientation == PORTRAIT) {
			return page;
		}
	
		// Any orientation other than PORTRAIT swaps width and height.
		return new PageDimension(page.height, page.width);
	}
	
	/**
	 * No range check is made here, for example against MAX_PAGE_DIMENSION.
	 */
	public void setCustomPageSize(double width, double height) {
		pageWidth = width;
		pageHeight = height;
	}
	
	/**
	 * The order matches getPageSizeNamesLocalized, so an index into one array names the same size
	 * in the other.
	 */
	public static String[] getPageSizeNames() {
		return new String[] {
				A3,
				A4,
				A5,
				B5_JIS,
				B4_JIS,
				EXECUTIVE,
				LEGAL,
				LETTER,
				TABLOID,
				B5_ISO,
				B4_ISO,
				CUSTOM
		};
	}
	
	/**
	 * Only the Custom entry is translated; the others are shown as the fixed names, which are also
	 * the stored values.
	 */
	public static String[] getPageSizeNamesLocalized() {
		return new String[] {
				A3,
				A4,
				A5,
				B5_JIS,
				B4_JIS,
				EXECUTIVE,
				LEGAL,
				LETTER,
				TABLOID,
				B5_ISO,
				B4_ISO,
				Localizer.bundle.getString(CUSTOM)
		};
	}

	public boolean isUseFirstPageSize() {
		return useFirstPageSize;
	}

	public void setUseFirstPageSize(boolean useFirstPageSize) {
		this.useFirstPageSize = useFirstPageSize;
	}

	public boolean isNewDocSizeDialog() {
		return newDocSizeDialog;
	}

	public void setNewDocSizeDialog(boolean newDocSizeDialog) {
		this.newDocSizeDialog = newDocSizeDialog;
	}

	public boolean isAdjustToZoom() {
		return adjustToZoom;
	}

	public void setAdjustToZoom(boolean adjustToZoom) {
		this.adjustToZoom = adjustToZoom;
	}

	/**
	 * The first flag of a form flattening (PdfDocumentReader.flattenFields): push buttons are drawn.
	 */
	public boolean getFlattenFieldsOption() {
		return isPaintPushButtons();
	}

	/**
	 * The second flag of a form flattening: of the push buttons, only those with an icon are drawn.
	 */
	public boolean getFlattenAppearanceOption() {
		return isPaintOnlyImageButtons();
	}

	/**
	 * The third flag of a form flattening: fields that do not print are drawn too.
	 */
	public boolean getFlattenReadOnlyOption() {
		return isPaintNonprintFields();
	}

	public void setPaintPushButtons(boolean paintPushButtons) {
		this.paintPushButtons = paintPushButtons;
	}
	
	public boolean isPaintPushButtons() {
		return paintPushButtons;
	}

	public void setPaintOnlyImageButtons(boolean paintOnlyImageButtons) {
		this.paintOnlyImageButtons = paintOnlyImageButtons;
	}

	public boolean isPaintOnlyImageButtons() {
		return paintOnlyImageButtons;
	}

	public void setPaintNonprintFields(boolean paintNonprintFields) {
		this.paintNonprintFields = paintNonprintFields;
	}

	public boolean isPaintNonprintFields() {
		return paintNonprintFields;
	}
	
	/**
	 * Writes the static field, so the change is seen by every instance.
	 */
	public void setRenameFields(boolean renameFields) {
		AppSettings.renameFields = renameFields;
	}

	public boolean isRenameFields() {
		return renameFields;
	}
	
	public boolean isShowTabOrder() {
		return showTabOrder;
	}

	/**
	 * The usage counter goes up only when the value actually changes, not on every call.
	 */
	public void setShowTabOrder(boolean showTabOrder) {
		if (showTabOrder != this.showTabOrder) {
			UsageStats.fmTabOrderCount++;
		}
		this.showTabOrder = showTabOrder;
	}
	
	public boolean isFieldGridSpaces() {
		return fieldGridSpaces;
	}
	
	public void setFieldGridSpaces(boolean fieldGridSpaces) {
		this.fieldGridSpaces = fieldGridSpaces;
	}	

	/**
	 * String concatenation turns a null product code into the text "null" at the end of the URL.
	 */
	public String getRegistrationUrl() {
		return BUY_URL + getProductCode();
	}

	public String getPreflightLast() {
		return lastPreflight;
	}

	public void setPreflightLast(String lastPreflight) {
		this.lastPreflight = lastPreflight;
	}
	
	public String getLastImportSource() {
		return importImageLastSource;
	}

	public void setLastImportSource(String importImageLastSource) {
		this.importImageLastSource = importImageLastSource;
	}
	
	public boolean isImportImageDefaultDirectory() {
		return importImageDefaultDirectory;
	}
	
	public void setImportImageDefaultDirectory(boolean importImageDefaultDirectory) {
		this.importImageDefaultDirectory = importImageDefaultDirectory;
	}	

	/**
	 * Values other than PORTRAIT and LANDSCAPE are ignored without error.
	 */
	public void setPageOrientation(int pageOrientation) {
		if (pageOrientation == PORTRAIT || pageOrientation == LANDSCAPE) {
			this.pageOrientation = pageOrientation;
		}
	}

	public int getPageOrientation() {
		return pageOrientation;
	}
	
	public String getOcrLanguage() {
		return ocrLanguage;
	}

	public void setOcrLanguage(String ocrLanguage) {
		this.ocrLanguage = ocrLanguage;
	}
	
	public String getOcrPageRange() {
		return ocrPageRange;
	}
	
	public void setOcrPageRange(String ocrPageRange) {
		this.ocrPageRange = ocrPageRange;
	}

	/**
	 * False only on a platform that is none of Windows, Unix and Mac.
	 */
	public boolean isOcrAvailable (){
		if (!PlatformSwitches.isWindows() && !PlatformSwitches.isUnix() && !PlatformSwitches.isMac()) {
			return false;
		}
		return true;
	}

	/**
	 * Static like the other licence accessors, so every instance and caller sees the same value.
	 * getExpirationDate and setStaticFieldValue read and write the same field.
	 */
	public static void setSubscriptionEnd(String sharedValue) {
		AppSettings.sharedValue = sharedValue;
	}
	
	public static String getSubscriptionEnd() {
		return sharedValue;
	}

	public static void setUpgradeLicense(boolean sharedFlag) {
		AppSettings.sharedFlag = sharedFlag;
	}

	public static boolean isUpgradeLicense() {
		return sharedFlag;
	}

	/**
	 * isSubscription and setSubscription share this flag.
	 */
	public static void setTrialEvaluation(boolean sharedMode) {
		AppSettings.sharedMode = sharedMode;
	}

	public static boolean isTrialEvaluation() {
		return sharedMode;
	}

	/**
	 * Whether the copy holds an evaluation (subscription) key; the same flag as isTrialEvaluation.
	 */
	public static boolean isSubscription() {
		return isTrialEvaluation();
	}

	/**
	 * Sets the same flag as setTrialEvaluation.
	 */
	public static void setSubscription(boolean subscription) {
		setTrialEvaluation(subscription);
	}

	/**
	 * The date the licence or its updates end; the same value as getSubscriptionEnd, null for a
	 * copy without a licence.
	 */
	public static String getExpirationDate() {
		return getSubscriptionEnd();
	}

	/**
	 * Sets the same static value as setSubscriptionEnd.
	 */
	public static void setExpirationDate(String date) {
		setSubscriptionEnd(date);
	}

	/**
	 * Sets the end of the subscription, in milliseconds, as the account service reports it.
	 */
	public static void setStaticFieldValue(String value) {
		setSubscriptionEnd(value);
	}

	/**
	 * Whether the expiration date is the end of the updates of an upgrade licence rather than the
	 * end of the licence.
	 */
	public static boolean isUpdatesEndDate() {
		return isUpgradeLicense();
	}

	/**
	 * Returns the upgrade-licence flag, the same as isUpdatesEndDate.
	 */
	public static boolean hasUpdatesEndDate() {
		return isUpgradeLicense();
	}

	/**
	 * Static and never written by saveApp, so it lasts only until the program exits.
	 */
	public static void setOrderInfo(String sharedText) {
		AppSettings.sharedText = sharedText;
	}

	public static String getOrderInfo() {
		return sharedText;
	}

	/**
	 * The PDF/A and PDF/X values below are saved inside the PDFAOptions child; see the fields for
	 * which defaults applySettings uses when a key is missing.
	 */
	public boolean isPdfaSave() {
		return pdfaSave;
	}

	public void setPdfaSave(boolean pdfSave) {
		this.pdfaSave = pdfSave;
	}

	public boolean isPdfaRetain() {
		return pdfaRetain;
	}

	public void setPdfaRetain(boolean pdfRetain) {
		this.pdfaRetain = pdfRetain;
	}

	public int getPdfaUnsupportedAnnots() {
		return pdfaUnsupportedAnnots;
	}
	
	public int getPdfxInvalidAnnots() {
		return pdfxInvalidAnnots;
	}

	public void setPdfaUnsupportedAnnots(int pdfaUnsupportedAnnots) {
		this.pdfaUnsupportedAnnots = pdfaUnsupportedAnnots;
	}
	
	public void setPdfxInvalidAnnots(int pdfxInvalidAnnots) {
		this.pdfxInvalidAnnots = pdfxInvalidAnnots;
	}

	public int getPdfaTransparency() {
		return pdfaTransparency;
	}

	public void setPdfaTransparency(int pdfaTransparency) {
		this.pdfaTransparency = pdfaTransparency;
	}

	public int getPdfaEmbeddedFiles() {
		return pdfaEmbeddedFiles;
	}
	
	public int getPdfxEmbeddedFiles() {
		return pdfxEmbeddedFiles;
	}

	public void setPdfaEmbeddedFiles(int pdfaEmbeddedFiles) {
		this.pdfaEmbeddedFiles = pdfaEmbeddedFiles;
	}
	
	public void setPdfxEmbeddedFiles(int pdfxEmbeddedFiles) {
		this.pdfxEmbeddedFiles = pdfxEmbeddedFiles;
	}

	public boolean isPdfaShowPreConvert() {
		return pdfaShowPreConvert;
	}

	public void setPdfaShowPreConvert(boolean pdfaShowPreConvert) {
		this.pdfaShowPreConvert = pdfaShowPreConvert;
	}
	
	public boolean isPdfxShowPrevConvert() {
		return pdfxShowPrevConvert;
	}

	public void setPdfxShowPrevConvert(boolean pdfxShowPrevConvert) {
		this.pdfxShowPrevConvert = pdfxShowPrevConvert;
	}

	public int getPdfxTransparency() {
		return pdfxTransparency;
	}

	public void setPdfxTransparency(int pdfxTransparency) {
		this.pdfxTransparency = pdfxTransparency;
	}

	public int getPdfxImageCompression() {
		return pdfxImageCompression;
	}

	/**
	 * Not checked against the available output profiles; the value is saved as given.
	 */
	public void setPdfxOutputProfile(String pdfxOutputProfile) {
		this.pdfxOutputProfile = pdfxOutputProfile;
	}

	public String getPdfxOutputProfile() {
		return pdfxOutputProfile;
	}

	public void setPdfxImageCompression(int pdfxImageCompression) {
		this.pdfxImageCompression = pdfxImageCompression;
	}
	
	/**
	 * The batch report flags and types are saved at the top level of settings.xml, not inside
	 * PDFAOptions.
	 */
	public boolean isBatchPdfaReport() {
		return batchPdfaReport;
	}
	
	public boolean isBatchPdfxReport() {
		return batchPdfxReport;
	}
	
	public void setBatchPdfaReport(boolean batchPdfaReport) {
		this.batchPdfaReport = batchPdfaReport;
	}
	
	public void setBatchPdfxReport(boolean batchPdfxReport) {
		this.batchPdfxReport = batchPdfxReport;		
	}

	public String getBatchPdfaReportType() {
		return batchPdfaReportType;
	}
	
	public String getBatchPdfxReportType() {
		return batchPdfxReportType;
	}

	public void setBatchPdfaReportType(String batchPdfaReportType) {
		this.batchPdfaReportType = batchPdfaReportType;		
	}
	
	public void setBatchPdfxReportType(String batchPdfxReportType) {
		this.batchPdfxReportType = batchPdfxReportType;
	}	

	/**
	 * Not checked against the SCAN_ constants; whatever string is set is saved under ScanOption.
	 */
	public String getScanOption() {
		return scanOption;
	}

	public void setScanOption(String scanOption) {
		this.scanOption = scanOption;
	}

	/**
	 * The export folders are saved together inside the ExportFolders child.
	 */
	public void setExportFolderJpeg(String exportFolderJpeg) {
		this.exportFolderJpeg = exportFolderJpeg;		
	}
	
	public String getExportFolderJpeg() {
		return exportFolderJpeg;
	}
	
	public void setExportFolderPng(String exportFolderPng) {
		this.exportFolderPng = exportFolderPng;		
	}
	
	public String getExportFolderPng() {
		return exportFolderPng;
	}
	
	public void setExportFolderTiff(String exportFolderTiff) {
		this.exportFolderTiff = exportFolderTiff;		
	}
	
	public String getExportFolderTiff() {
		return exportFolderTiff;
	}
	
	public void setExportFolderGif(String exportFolderGif) {
		this.exportFolderGif = exportFolderGif;		
	}
	
	public String getExportFolderGif() {
		return exportFolderGif;
	}

	public void setExportFolderSvg(String exportFolderSvg) {
		this.exportFolderSvg = exportFolderSvg;		
	}
	
	public String getExportFolderSvg() {
		return exportFolderSvg;
	}
	
	/**
	 * The batch folders are saved together inside the BatchFolders child.
	 */
	public void setBatchFolderHeader(String batchFolderHeader) {
		this.batchFolderHeader = batchFolderHeader;		
	}
	
	public String getBatchFolderHeader() {
		return batchFolderHeader;
	}
	
	public void setBatchFolderWatermark(String batchFolderWatermark) {
		this.batchFolderWatermark = batchFolderWatermark;		
	}
	
	public String getBatchFolderWatermark() {
		return batchFolderWatermark;
	}
	
	public void setBatchFolderConvert(String batchFolderConvert) {
		this.batchFolderConvert = batchFolderConvert;		
	}
	
	public String getBatchFolderConvert() {
		return batchFolderConvert;
	}
	
	/**
	 * Not persisted: see the field.
	 */
	public void setOcrLanguageLast(String ocrLanguageLast) {
		this.ocrLanguageLast = ocrLanguageLast;		
	}
	
	public String getOcrLanguageLast() {
		return ocrLanguageLast;
	}
	
	public void setBatchFolderPdfa(String batchFolderPdfa) {
		this.batchFolderPdfa = batchFolderPdfa;		
	}
	
	public void setBatchFolderPdfx(String batchFolderPdfx) {
		this.batchFolderPdfx = batchFolderPdfx;		
	}
	
	public String getBatchFolderPdfa() {
		return batchFolderPdfa;
	}
	
	public String getBatchFolderPdfx() {
		return batchFolderPdfx;
	}
	
	public void setBatchFolderCrop(String batchFolderCrop) {
		this.batchFolderCrop = batchFolderCrop;		
	}
	
	public String getBatchFolderCrop() {
		return batchFolderCrop;
	}
	
	public void setBatchFolderExtractImage(String batchFolderExtractImage) {
		this.batchFolderExtractImage = batchFolderExtractImage;		
	}
	
	public String getBatchFolderExtractImage() {
		return batchFolderExtractImage;
	}
	
	public void setBatchFolderExtractText(String batchFolderExtractText) {
		this.batchFolderExtractText = batchFolderExtractText;		
	}
	
	public String getBatchFolderExtractText() {
		return batchFolderExtractText;
	}
	
	public void setBatchFolderMerge(String batchFolderMerge) {
		this.batchFolderMerge = batchFolderMerge;		
	}
	
	public String getBatchFolderMerge() {
		return batchFolderMerge;
	}
	
	public void setBatchFolderPreflight(String batchFolderPreflight) {
		this.batchFolderPreflight = batchFolderPreflight;		
	}
	
	public String getBatchFolderPreflight() {
		return batchFolderPreflight;
	}
	
	public void setBatchFolderOcr(String batchFolderOcr) {
		this.batchFolderOcr = batchFolderOcr;		
	}
	
	public String getBatchFolderOcr() {
		return batchFolderOcr;
	}
	
	public void setBatchFolderInitialView(String batchFolderInitialView) {
		this.batchFolderInitialView = batchFolderInitialView;		
	}
	
	public String getBatchFolderInitialView() {
		return batchFolderInitialView;
	}
	
	public void setBatchFolderSecurity(String batchFolderSecurity) {
		this.batchFolderSecurity = batchFolderSecurity;		
	}
	
	public String getBatchFolderSecurity() {
		return batchFolderSecurity;
	}
	
	public void setBatchFolderSplit(String batchFolderSplit) {
		this.batchFolderSplit = batchFolderSplit;		
	}
	
	public String getBatchFolderSplit() {
		return batchFolderSplit;
	}
	
	public void setBatchFolderExportForm(String batchFolderExportForm) {
		this.batchFolderExportForm = batchFolderExportForm;		
	}
	
	public String getBatchFolderExportForm() {
		return batchFolderExportForm;
	}
	
	public void setBatchFolderExportComments(String batchFolderExportComments) {
		this.batchFolderExportComments = batchFolderExportComments;		
	}
	
	public String getBatchFolderExportComments() {
		return batchFolderExportComments;
	}
	
	public void setBatchFolderDeletePages(String batchFolderDeletePages) {
		this.batchFolderDeletePages = batchFolderDeletePages;		
	}
	
	public String getBatchFolderDeletePages() {
		return batchFolderDeletePages;
	}
	
	public void setBatchFolderRotatePages(String batchFolderRotatePages) {
		this.batchFolderRotatePages = batchFolderRotatePages;		
	}
	
	public String getBatchFolderRotatePages() {
		return batchFolderRotatePages;
	}
	
	public void setBatchFolderDeleteComments(String batchFolderDeleteComments) {
		this.batchFolderDeleteComments = batchFolderDeleteComments;		
	}
	
	public String getBatchFolderDeleteComments() {
		return batchFolderDeleteComments;
	}
	
	public void setBatchFolderFlattenComments(String batchFolderFlattenComments) {
		this.batchFolderFlattenComments = batchFolderFlattenComments;		
	}
	
	public String getBatchFolderFlattenComments() {
		return batchFolderFlattenComments;
	}
	
	public void setBatchFolderFlattenFields(String batchFolderFlattenFields) {
		this.batchFolderFlattenFields = batchFolderFlattenFields;		
	}
	
	public String getBatchFolderFlattenFields() {
		return batchFolderFlattenFields;
	}
	
	public void setBatchFolderResetFields(String batchFolderResetFields) {
		this.batchFolderResetFields = batchFolderResetFields;		
	}
	
	public String getBatchFolderResetFields() {
		return batchFolderResetFields;
	}

	public void setBatchFolderRasterize(String batchFolderRasterize) {
		this.batchFolderRasterize = batchFolderRasterize;
	}
	
	public String getBatchFolderRasterize() {
		return batchFolderRasterize;
	}
	
	/**
	 * The style a comparison marks its differences with: the compare overlay's.
	 */
	public MarkupStyle getMarkupStyle() {
		return getCompareOverlay();
	}

	/**
	 * Native features (scanning, OCR, native conversion) are not offered on a Unix other than Linux.
	 */
	public boolean isNativeUnsupported() {
		return com.solvalio.pdf.dialogs.Platform.isUnix() && !com.solvalio.pdf.dialogs.Platform.isLinux();
	}

	/** The command of the tool used last in this session, or null. */
	private String lastUsedTool;

	public void setLastUsedTool(String lastUsedTool) {
		this.lastUsedTool = lastUsedTool;
	}

	/** Action sequences (batch actions) come with the professional edition: the same flag as isProfessional. */
	public boolean isActionSequenceEnabled() {
		return isProfessional();
	}

	/**
	 * Which of the two feedback surveys this copy is shown: fixed for a copy by its usage id.
	 */
	public boolean isSurveyVariant() {
		// For example an id whose hashCode is even gives true and an odd one gives false; a null
		// id always gives false. Because String.hashCode depends only on the text, a copy keeps
		// its variant across sessions.
		return usageId != null && (usageId.hashCode() & 1) == 0;
	}

	/** The signature stamp the fast-sign tool places, as getFastSignList; null for none. */
	public com.solvalio.pdfStudio.util.SignatureStamp getFastSignStamp() {
		return getFastSignList();
	}

	/** The folder TIFF exports go to: the same setting as getExportFolderTiff. */
	public String getBatchFolderExportFu() {
		return getExportFolderTiff();
	}

	/** The same flag as isNativeUnsupported. */
	public boolean isNativeUnix() {
		return isNativeUnsupported();
	}

	/** The options an OCR run starts with: those of getOcrOptions. */
	public com.solvalio.pdfStudio.ocr.OcrSettings.Options getOcrDefaults() {
		return getOcrOptions();
	}

	/** The language packs joined to an OCR run's language: the second OCR language. */
	public String getLanguagePacks() {
		return getOcrSecondLanguage();
	}

	/** The same setting as isShowDeletePagesWarning. */
	public boolean showPageDeleteWarning() {
		return isShowDeletePagesWarning();
	}

	public void setShowPageDeleteWarning(boolean show) {
		setShowDeletePagesWarning(show);
	}

	/** The same setting as isShowFlattenAnnotsWarning. */
	public boolean showFlattenWarning() {
		return isShowFlattenAnnotsWarning();
	}

	public void setShowFlattenWarning(boolean show) {
		setShowFlattenAnnotsWarning(show);
	}

	/** The same flag as isProfessional. */
	public boolean isProEnabled() {
		return isProfessional();
	}

	/**
	 * Each call wraps the same underlying style in a new MirroredColorStyle; the stored colours
	 * stay in compareOverlay.
	 */
	public MarkupStyle getCompareOverlay() {
		return new MirroredColorStyle(compareOverlay);
	}
	
	public int getScanFunctionalUnit() {
		return scanFunctionalUnit;
	}

	public void setScanFunctionalUnit(int scanFunctionalUnit) {
		this.scanFunctionalUnit = scanFunctionalUnit;
	}
	
	public boolean isScanDuplex() {
		return scanDuplex;
	}

	public void setScanDuplex(boolean scanDuplex) {
		this.scanDuplex = scanDuplex;
	}

	public int getScanColor() {
		return scanColor;
	}

	public void setScanColor(int scanColor) {
		this.scanColor = scanColor;
	}

	public String getScanSize() {
		return scanSize;
	}

	public void setScanSize(String scanSize) {
		this.scanSize = scanSize;
	}

	public int getScanDpi() {
		return scanDpi;
	}

	public void setScanDpi(int scanDpi) {
		this.scanDpi = scanDpi;
	}

	public int getScanBrightness() {
		return scanBrightness;
	}

	public void setScanBrightness(int scanBrightness) {
		this.scanBrightness = scanBrightness;
	}

	public int getScanContrast() {
		return scanContrast;
	}

	public void setScanContrast(int scanContrast) {
		this.scanContrast = scanContrast;
	}

	public boolean isScanDeskew() {
		return scanDeskew;
	}

	public void setScanDeskew(boolean scanDeskew) {
		this.scanDeskew = scanDeskew;
	}
	
	public boolean isShowDeletePagesWarning() {
		return showDeletePagesWarning;
	}

	public void setShowDeletePagesWarning(boolean showDeletePagesWarning) {
		this.showDeletePagesWarning = showDeletePagesWarning;
	}

	public boolean isShowCadWarning() {
		return showCadWarning;
	}
	
	public void setShowCadWarning(boolean showCadWarning) {
		this.showCadWarning = showCadWarning;
	}
	
	/**
	 * compareOverlay itself is never replaced; a missing colour key keeps its current colour.
	 */
	private void loadCompareOverlay(ActionSettings settings) {
		ActionSettings overlaySettings = settings.getChild(COMPARE_OVERLAY);
		if (overlaySettings != null) {
			compareOverlay.setStrokeColor(ColorUtil.parseColor(overlaySettings.get(OVERLAY_COLOR_ORIG), compareOverlay.getStrokeColor()));
			compareOverlay.setFillColor(ColorUtil.parseColor(overlaySettings.get(OVERLAY_COLOR_COMPARE), compareOverlay.getFillColor()));
		}
	}
	
	/**
	 * Always written, with both colours as hex.
	 */
	private void saveCompareOverlay(ActionSettings settings) {
		ActionSettings overlaySettings = new ActionSettings(COMPARE_OVERLAY);
		overlaySettings.put(OVERLAY_COLOR_ORIG, ColorUtil.toHex(compareOverlay.getStrokeColor()));
		overlaySettings.put(OVERLAY_COLOR_COMPARE, ColorUtil.toHex(compareOverlay.getFillColor()));
		settings.addChild(overlaySettings);
	}
	
	/**
	 * Skipped while the output preview has not been created by applySettings.
	 */
	private void saveOutputPreview(ActionSettings settings) {
		if (outputPreview != null) {
			ActionSettings outputSettings = new ActionSettings(OUTPUT_PREVIEW);
			outputSettings.put(COLOR_SPACE_NAME, outputPreview.getColorSpaceName());
			outputSettings.put(SIMULATE_OVERPRINTING, outputPreview.isSimulateOverprinting());
			outputSettings.put(BACKGROUND_COLOR, ColorUtil.toHex(outputPreview.getBackgroundColor()));
			outputSettings.put(USE_BACKGROUND_COLOR, outputPreview.isUseBackgroundColor());
			settings.addChild(outputSettings);
		}
	}

	public boolean isShowFlattenAnnotsWarning() {
		return showFlattenAnnotsWarning;
	}
	
	public void setShowFlattenAnnotsWarning(boolean showFlattenAnnotsWarning) {
		this.showFlattenAnnotsWarning = showFlattenAnnotsWarning;
	}

	public boolean isShowSignWarning() {
		return showSignWarning;
	}
	
	public void setShowSignWarning(boolean showSignWarning) {
		this.showSignWarning = showSignWarning;
	}

	public boolean isShowDetectForms() {
		return showDetectForms;
	}
	
	public void setShowDetectForms(boolean showDetectForms) {
		this.showDetectForms = showDetectForms;
	}

	/**
	 * Whether starting the form designer on a document without fields offers to detect them: the
	 * same setting as isShowDetectForms.
	 */
	public boolean isDetectFields() {
		return isShowDetectForms();
	}

	public void setDetectFields(boolean detectFields) {
		setShowDetectForms(detectFields);
	}

	public boolean isShowDetectOnlineForms() {
		return showDetectOnlineForms;
	}
	
	public void setShowDetectOnlineForms(boolean showDetectOnlineForms) {
		this.showDetectOnlineForms = showDetectOnlineForms;
	}
	
	public OutputPreviewSettings getOutputPreview() {
		return outputPreview;
	}
	
	public void setOutputPreview(OutputPreviewSettings outputPreview) {
		this.outputPreview = outputPreview;
	}

	public void setOcrDpi(int ocrDpi) {
		this.ocrDpi = ocrDpi;
	}
	
	public int getOcrDpi() {
		return ocrDpi;
	}

	public void setOcrSecondLanguage(String ocrSecondLanguage) {
		this.ocrSecondLanguage = ocrSecondLanguage;
		
	}
	
	public String getOcrSecondLanguage() {
		return ocrSecondLanguage;
	}

	/**
	 * The OCR language joined to the one chosen for a run: the second OCR language.
	 */
	public String getOcrOption() {
		return getOcrSecondLanguage();
	}

	public boolean isRotateAfterOcr() {
		return this.rotateAfterOcr;
	}

	public void setRotateAfterOcr(boolean rotateAfterOcr) {
		this.rotateAfterOcr = rotateAfterOcr;
	}
	
	public boolean isUpgradeWarning() {
		return this.upgradeWarning;
	}

	public void setUpgradeWarning(boolean upgradeWarning) {
		this.upgradeWarning = upgradeWarning;		
	}
	
	public Boolean getShowHints() {
		return this.showHints;
	}

	public void setShowHints(boolean showHints) {
		this.showHints = showHints;		
	}
	
	public boolean isReplaceContentsOnly() {
		return this.replaceContentsOnly;
	}

	public void setReplaceContentsOnly(boolean replaceContentsOnly) {
		this.replaceContentsOnly = replaceContentsOnly;		
	}
	
	public String getEditContentMode() {
		return this.editContentMode;
	}

	public void setEditContentMode(String editContentMode) {
		this.editContentMode = editContentMode;		
	}
	
	public boolean isShowSanitizeWarning() {
		return this.showSanitizeWarning;
	}

	public void setShowSanitizeWarning(boolean showSanitizeWarning) {
		this.showSanitizeWarning = showSanitizeWarning;		
	}
	
	@Override
	public File getAppDataDir() {
		return settingsDir;
	}

	public String getUpdateSchedule() {
		return this.updateSchedule;		
	}

	public void setUpdateSchedule(String updateSchedule) {
		this.updateSchedule = updateSchedule;		
	}

	public boolean isShowAlignPointsWarning() {
		return this.showAlignPointsWarning;
	}

	public void setShowAlignPointsWarning(boolean showAlignPointsWarning) {
		this.showAlignPointsWarning = showAlignPointsWarning;		
	}
	
	public void setLastUrl(String lastUrl) {
		this.lastUrl = lastUrl;
	}
	
	public String getLastUrl() {
		return this.lastUrl;
	}
	
	/**
	 * The Colors value is a colon-separated list of colours. Entries that do not parse are
	 * dropped, so "#FF0000:junk:#0000FF" gives two colours. Without the child or its value, ten
	 * built-in colours are used, starting with red, green and blue.
	 */
	private void loadComparisonColors(ActionSettings settings) {
		ActionSettings comparisonLayers = settings.getChild(COMPARISON_LAYERS);
		
		String cList = null;
		if (comparisonLayers != null) {
			cList = comparisonLayers.get(COLORS);
		}
		
		if (cList != null) {
			comparisonColors = new ArrayList<>();
			// String.split drops trailing empty strings, so the colon that saveComparisonColors
			// puts after the last colour adds no empty entry.
			for (String s : cList.split(":")) {
				Color color = ColorUtil.parseColor(s, null);
				if (color != null) {
					comparisonColors.add(color);
				}
			}
		} else {
			comparisonColors = new ArrayList<>(
					Arrays.asList(new Color[] { 
							Color.red, 
							new Color(0, 196, 0), 
							Color.blue, 
							new Color(0, 220, 220), 
							new Color(220, 220, 0),
							new Color(164, 164, 164),
							new Color(156, 39, 176),
							new Color(230, 81, 0),
							new Color(3, 169, 244),
							Color.black }
					));
		}
	}
	
	/**
	 * Every colour is followed by a colon, so two colours give something like "#FF0000:#00C400:".
	 * Nothing is written while the list is null.
	 */
	private void saveComparisonColors(ActionSettings settings) {
		List<Color> colors = getComparisonColors();
		if (colors != null) {
			ActionSettings saveComparisonLayers = new ActionSettings(COMPARISON_LAYERS);
			settings.addChild(saveComparisonLayers);
			StringBuilder s = new StringBuilder();
			for (Color c : colors) {
				s.append(ColorUtil.toHex(c) + ":");
			}
			saveComparisonLayers.put(COLORS, s.toString());
		}
	}

	/**
	 * The live list, so changes made through it are saved.
	 */
	public ArrayList<Color> getComparisonColors() {
		return comparisonColors;
	}
	
	
	public void setPastePagesAfter(boolean pastePagesAfter) {
		this.pastePagesAfter = pastePagesAfter;
	}

	public boolean isPastePagesAfter() {
		return pastePagesAfter;
	}
	
	/**
	 * Loads once, on first use: the user's actions.xml when it exists, otherwise the shipped copy
	 * from AppPreferences.getDataFile. A read or format error is printed and leaves the list empty
	 * or with the sequences read so far; later calls return that same list without reading again.
	 */
	public ArrayList<ActionSequence> getActions() {
		if (actions == null) {
			actions = new ArrayList<>();
			
			File actionsFile = new File(settingsDir, ACTIONS_FILE);
			
			File actionsXML = actionsFile.exists() ? actionsFile : AppPreferences.getDataFile(ACTIONS_FILE);
			
			if (actionsXML.exists()) {
				try {
					ActionSettings settings = new ActionSettings();
					settings.load(actionsXML);
					
					settings.getChildren().forEach((action) -> actions.add(ActionSequence.fromSettings(action)));
					// The version comes from the root's ACTIONS_ROOT attribute and stays unchanged
					// when the attribute is missing.
					actionsVersion = settings.getInt(ACTIONS_ROOT, actionsVersion);
					
				} catch (com.solvalio.settings.SettingsFormatException | IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return actions;
	}
	
	public void setActionsVersion(int version) {
		this.actionsVersion = version;
	}
	
	public int getActionsVersion() {
		return actionsVersion;
	}

	public void setDefaultBookmarkZoom(int defaultBookmarkZoom) {
		this.defaultBookmarkZoom = defaultBookmarkZoom;
	}
	
	public int getDefaultBookmarkZoom() {
		return defaultBookmarkZoom;
	}
	
	public ExportSettings getExportSettings() {
		return exportSettings;
	}
	
	/**
	 * Runs the stored admin tree through applySettings again, so any user change to a key that the
	 * admin file holds is overwritten, while keys it lacks keep the user's values. The
	 * DEFAULTS-only parts are skipped.
	 */
	public boolean reapplyAdminSettings(StudioApp ui) throws Throwable {
		if (adminSettings != null) {
			applySettings(ui, adminSettings, AppDirectories.ImportLevel.ADMIN);
			return true;
		}
		
		return false;
	}

	/**
	 * After the preferences changed: the managed (admin) settings are applied again, so they stay
	 * in force; false when no admin file was loaded.
	 */
	public boolean reloadAdminSettings(StudioApp ui) throws Throwable {
		return reapplyAdminSettings(ui);
	}

	/**
	 * Whether a warning is shown before comments are deleted.
	 */
	public boolean isDeleteComments() {
		return isShowDeleteAnnotsWarning();
	}

	public void setDeleteComments(boolean show) {
		setShowDeleteAnnotsWarning(show);
	}

	/**
	 * The batch tasks, and so their add-folder prompt, come with the professional edition.
	 */
	public boolean isBatchPromptAvailable() {
		return isProfessional();
	}

	public String getUnit() {
		return getUnits();
	}

	/**
	 * The output folder of the batch signing, kept with the other security tasks' folder.
	 */
	public String getSettingKey() {
		return getBatchFolderSecurity();
	}

	public void setSettingKey(String folder) {
		setBatchFolderSecurity(folder);
	}

	/**
	 * The print settings made from the current print preferences.
	 */
	public PrintSettings getPrintSettings() {
		return toPrintSettings();
	}

	/**
	 * The folder last browsed for images to import; the image list starts there next time.
	 */
	public void setLastBrowseDir(String folder) {
		setLastImportSource(folder);
	}

	/**
	 * The output folder of the batch comment export.
	 */
	public String getCommentsExportPath() {
		return getBatchFolderExportComments();
	}

	public void setCommentsExportPath(String folder) {
		setBatchFolderExportComments(folder);
	}

	public boolean isWrapBookmarks() {
		return wrapBookmarks;
	}
	
	public void setWrapBookmarks(boolean wrapBookmarks) {
		this.wrapBookmarks = wrapBookmarks;
	}
	
	/**
	 * For example an evaluation copy with miniProDemo true hides the message, and a licensed copy
	 * with miniProDemo true shows it.
	 */
	public boolean shouldShowMiniMessage() {
		// If miniProDemo is not null, then use it as a flag
		// If miniProDemo is null, then always show the miniMessage
		if (miniProDemo != null && StudioApp.isEvaluation() == miniProDemo.booleanValue()) {
			return false;
		}
		return true;
	}
	
	public void setMiniProDemo(Boolean miniPro) {
		this.miniProDemo = miniPro;
	}
	
	/**
	 * Keeps the installer's update settings arguments so they are applied on the next settings load.
	 */
	public static void runInstallerUpdate(String[] args, int startArg) {
		// Writes the raw arguments from startArg onward, one per line in UTF-8, and not only the
		// parsed pairs, so loadInstallerUpdate can parse the file again from index 0. Nothing is
		// written when no valid pair is found, and any error while writing is ignored.
		UpdateArgsParser updateParser = new UpdateArgsParser().parse(args, startArg);
		if (updateParser.valid) {
			File saveFile = new File(AppDirectories.getUserDataDirectory(), INSTALLER_UPDATE_SETTINGS);
			try (FileOutputStream fos = new FileOutputStream(saveFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8))) {
								
				while (startArg < args.length) {
					bw.write(args[startArg]);
					bw.newLine();
					startArg += 1;
				}
				
			} catch (Throwable e) {
			}
		}
	}
		
	/**
	 * Parses the saved arguments and puts the pairs into the tree before applySettings reads it.
	 * The file is deleted after use unless -persist was true, in which case the pairs apply on
	 * every later start. Any error is ignored and the settings load without them.
	 */
	private void loadInstallerUpdate(ActionSettings settings) {
		File installerSettings = new File(AppDirectories.getUserDataDirectory(), INSTALLER_UPDATE_SETTINGS);
		if (installerSettings.exists()) {
			try {
				UpdateArgsParser updateParser = new UpdateArgsParser().parse(Files.readAllLines(installerSettings.toPath(), StandardCharsets.UTF_8).toArray(new String[0]), 0);
				if (updateParser.valid) {
					updateParser.apply(settings);
					if (!updateParser.persist) {
						installerSettings.delete();
					}
				}
			} catch (Throwable e) {
			}
		}
	}
	
	public static String getPurchaseUrl() {
		return "https://store.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio";
	}

	public boolean isShowUnappliedRedactionMsg() {
		return showUnappliedRedactionMsg;
	}

	public void setShowUnappliedRedactionMsg(boolean showUnappliedRedactionMsg) {
		this.showUnappliedRedactionMsg = showUnappliedRedactionMsg;
	}

	public int getSurveyPrompt() {
		return surveyPrompt;
	}

	public void setSurveyPrompt(int surveyPrompt) {
		this.surveyPrompt = surveyPrompt;
	}

	public boolean isShowSurveyDialog() {
		return showSurveyDialog;
	}

	public void setShowSurveyDialog(boolean showSurveyDialog) {
		this.showSurveyDialog = showSurveyDialog;
	}
	
	/**
	 * Reads "-updateSettings key=value;key=value" and "-persist" from command line arguments.
	 */
	static class UpdateArgsParser {
		/**
		 * persist defaults to false, so the saved arguments are removed after one load unless
		 * -persist true is given.
		 */
		private boolean persist = false;
		private String updateSettings;
		private ArrayList<String> keys = new ArrayList<>();
		private ArrayList<String> values = new ArrayList<>();
		private boolean valid = false;
		
		/**
		 * Reads the arguments in pairs from start: a flag at start, start + 2 and so on, each
		 * followed by its value. For example "-updateSettings a=1;b=2 -persist true" gives keys a
		 * and b with values 1 and 2 and persist true. A flag sitting at an odd offset is read as a
		 * value and missed, and a later flag of the same kind overrides an earlier one.
		 */
		UpdateArgsParser parse(String[] args, int start) {
						
			for (int i = start; i < args.length; i += 2) {
				String param = ColorUtil.cleanText(args[i]);
				if (param != null) {
					if (param.startsWith("-updateSettings") && i + 1 < args.length) {
						updateSettings = ColorUtil.cleanText(args[i + 1]);
					} 
					
					if (param.startsWith("-persist") && i + 1 < args.length) {
						persist = ColorUtil.toBoolean(args[i + 1], persist);
					}
				}
			}
			
			if (!ColorUtil.isEmpty(updateSettings)) {
				// Only pairs with exactly one "=" and text on both sides are kept: in
				// "a=1;b=;c=x=y" only a=1 survives.
				String[] pairs = updateSettings.split(";");
				for (String p : pairs) {
					if (!ColorUtil.isEmpty(p) && p.contains("=")) {
						String[] vals = p.split("=");
						if (vals.length == 2 && !ColorUtil.isEmpty(vals[0]) && !ColorUtil.isEmpty(vals[1])) {								
							keys.add(vals[0]);
							values.add(vals[1]);
						}
					}
				} 
				
				// valid becomes true only when at least one pair is kept; callers ignore the
				// parser otherwise.
				if (keys.size() > 0) {
					valid = true;
				}
			}
			
			return this;
		}
		
		/**
		 * Keys and values are cleaned with ColorUtil.cleanText and double quotes are removed from
		 * values, so "\"on\"" is stored as on. put replaces the value the loaded file had for that
		 * key.
		 */
		public void apply(ActionSettings settings) {
			for (int i = 0; i < keys.size(); i += 1) {
				settings.put(ColorUtil.cleanText(keys.get(i)), ColorUtil.cleanText(values.get(i)).replaceAll("\"", ""));
			}
		}
	}

	// Other names the windows read these settings under.
	public EditableItem getHeaderProfile(String name) {
		return findHeaderFooter(name);
	}

	public EditableItem getWatermarkProfile(String name) {
		return findWatermark(name);
	}

	public EditableItem getSplitProfile(String name) {
		return findSplitPreset(name);
	}

	public Vector<ProfileItem> getHeaderProfiles() {
		return getHeaderFooters();
	}

	public Vector<ProfileItem> getWatermarkProfiles() {
		return getWatermarks();
	}

	public Vector<ProfileItem> getSplitProfiles() {
		return getSplitPresets();
	}

	public Vector<ProfileItem> getProfiles(String tag) {
		return getPresetsByName(tag);
	}

	/**
	 * getLastScanSource, getScanSource, getScanSourceType, getPreferredScanSource and
	 * getScannerName all read defaultScanSource, so setting it under any name changes what all of
	 * them return.
	 */
	public String getLastScanSource() {
		return getDefaultScanSource();
	}

	public void setLastScanSource(String source) {
		setDefaultScanSource(source);
	}

	public String getScanSource() {
		return getDefaultScanSource();
	}

	public String getScanSourceType() {
		return getDefaultScanSource();
	}

	public String getPreferredScanSource() {
		return getDefaultScanSource();
	}

	public void setPreferredScanSource(String source) {
		setDefaultScanSource(source);
	}

	/**
	 * Reads the scan OCR flag, not a general OCR switch.
	 */
	public boolean isOcrEnabled() {
		return isScanOcr();
	}

	public void setOcrEnabled(boolean enabled) {
		setScanOcr(enabled);
	}

	/**
	 * Where scanned pages go, the location key of the scan options (see getScanTarget).
	 */
	public String getScanLocation() {
		return getScanTarget();
	}

	public void setScanLocation(String location) {
		setScanTarget(location);
	}

	/**
	 * The folder the files of a multiple-documents scan are written to (see
	 * getScanMultiDocLocation).
	 */
	public String getScanOutputFolder() {
		return getScanMultiDocLocation();
	}

	public void setScanOutputFolder(String folder) {
		setScanMultiDocLocation(folder);
	}

	/**
	 * The check box of the scan options, as last set in this session.
	 */
	private boolean scanOptionChecked;

	/**
	 * The check box state lasts for the session only: it is neither loaded nor saved.
	 */
	public boolean isScanOptionChecked() {
		return scanOptionChecked;
	}

	public void setScanOptionChecked(boolean checked) {
		scanOptionChecked = checked;
	}

	/**
	 * The name of the scanner last scanned with (see getDefaultScanSource).
	 */
	public String getScannerName() {
		return getDefaultScanSource();
	}

	/**
	 * The size of new pages, in points, for scans sized as the document when it has no page.
	 */
	public PageDimension getPageBounds() {
		return getPageSizeObject();
	}

	/**
	 * The folder of the OCR engine's language data in the settings folder.
	 */
	public String getOcrDataPath() {
		// The same folder initializeApp creates and fills with the shipped language data.
		return new File(settingsDir, TESS_DATA_FOLDER).getAbsolutePath();
	}

	/**
	 * The options of an OCR run (see getOcrSettings).
	 */
	public com.solvalio.pdfStudio.ocr.OcrSettings.Options getOcrOptions() {
		// Builds a new OcrSettings on every call through getOcrSettings.
		return getOcrSettings().getOptions();
	}

	/**
	 * The advanced scan options (OCR of scanned pages): on with a professional licence only.
	 */
	public boolean isAdvancedScanEnabled() {
		return isAdvancedEnabled();
	}

	/**
	 * The OCR language joined to the one chosen for a scan: the second OCR language.
	 */
	public String getDefaultOcrLanguage() {
		return getOcrSecondLanguage();
	}

	/**
	 * The OCR language and resolution of the settings, for an OCR run.
	 */
	public com.solvalio.pdfStudio.ocr.OcrSettings getOcrSettings() {
		// Only the language and the DPI are set; the second OCR language is not part of the
		// returned settings.
		com.solvalio.pdfStudio.ocr.OcrSettings ocrSettings = new com.solvalio.pdfStudio.ocr.OcrSettings();
		ocrSettings.setLanguage(getOcrLanguage());
		ocrSettings.setDpi(getOcrDpi());
		return ocrSettings;
	}

	/**
	 * Returns the same ExportSettings object as getExportSettings, so changes through either name
	 * are shared and saved.
	 */
	public ExportSettings getStampSettings() {
		return getExportSettings();
	}

	public ExportSettings getExportDefaults() {
		return getExportSettings();
	}

	public String getJpegExportFolder() {
		return getExportFolderJpeg();
	}

	public void setJpegExportFolder(String folder) {
		setExportFolderJpeg(folder);
	}

	public String getPngExportFolder() {
		return getExportFolderPng();
	}

	public void setPngExportFolder(String folder) {
		setExportFolderPng(folder);
	}

	/**
	 * The same field getBatchFolderExportFu and getExportFolderTiff read.
	 */
	public void setTiffExportFolder(String folder) {
		setExportFolderTiff(folder);
	}

	public String getGifExportFolder() {
		return getExportFolderGif();
	}

	public void setGifExportFolder(String folder) {
		setExportFolderGif(folder);
	}

	public String getSvgExportFolder() {
		return getExportFolderSvg();
	}

	public void setSvgExportFolder(String folder) {
		setExportFolderSvg(folder);
	}

	/**
	 * An alias for the edit content mode; saveApp skips it while empty.
	 */
	public String getContentEditMode() {
		return getEditContentMode();
	}

	public void setContentEditMode(String mode) {
		setEditContentMode(mode);
	}

	/**
	 * The same lazily loaded list as getActions and getSequences.
	 */
	public ArrayList<ActionSequence> getActionSequences() {
		return getActions();
	}

	/**
	 * What a new watermark or header and footer starts with: the unit its sizes are shown in (see
	 * getUnits).
	 */
	public String getDefaults() {
		return getUnits();
	}

	/**
	 * getUnit and getDefaults return this same value, the inherited unit name.
	 */
	public String getUnits() {
		return getUnitName();
	}

	public void setUnits(String units) {
		setUnitName(units);
	}

	/**
	 * Stored under ArrangeDistanceMode.
	 */
	public boolean isDistanceMode() {
		return distanceMode;
	}

	public void setDistanceMode(boolean distanceMode) {
		this.distanceMode = distanceMode;
	}

	/**
	 * The index in getActionSequences of the action sequence last run or edited; -1 for none.
	 */
	public int getLastActionIndex() {
		return lastActionIndex;
	}

	public void setLastActionIndex(int index) {
		lastActionIndex = index;
	}

	/**
	 * getDefaultActionIndex, getSelectedActionSequenceIndex and getSelectedIndex all return the
	 * stored last action index.
	 */
	public int getDefaultActionIndex() {
		return getLastActionIndex();
	}

	public int getSelectedActionSequenceIndex() {
		return getLastActionIndex();
	}

	/**
	 * The saved action sequences, as the action wizard edits them (see getActions).
	 */
	public ArrayList<ActionSequence> getSequences() {
		return getActions();
	}

	/**
	 * The index of the selected action sequence; -1 for none (see getLastActionIndex).
	 */
	public int getSelectedIndex() {
		return getLastActionIndex();
	}

	public void setSelectedIndex(int index) {
		setLastActionIndex(index);
	}

	/**
	 * The buy-from-evaluation page (getRegistrationUrl) is for a copy that holds an evaluation key;
	 * this copy holds no key, so buying goes through the purchase page.
	 */
	public static boolean useRegistrationUrl() {
		// Always false, so a caller that checks this always takes the purchase page instead of
		// getRegistrationUrl.
		return false;
	}

	/**
	 * The advanced (professional) features: on with a professional licence only.
	 */
	public boolean isAdvancedEnabled() {
		return isProfessional();
	}
}
