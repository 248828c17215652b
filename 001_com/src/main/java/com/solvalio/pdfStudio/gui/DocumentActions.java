package com.solvalio.pdfStudio.gui;

import com.solvalio.home.tools.HomeToolSource;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.forms.CommandIds;
import com.solvalio.pdfStudio.dock.FormDesignerDock;
import com.solvalio.pdfStudio.gui.ribbon.SignatureStampBand;
import com.solvalio.pdfStudio.gui.dynamic.HomePageController;
import com.solvalio.pdfStudio.gui.dynamic.QuickToolCardPanel;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizeWorker;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.action.settings.SequenceController;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.util.localization.Messages;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.preflight.profiles.PDFA1A;
import com.solvalio.preflight.profiles.PDFA1B;
import com.solvalio.preflight.profiles.PDFA2B;
import com.solvalio.preflight.profiles.PDFA2U;
import com.solvalio.preflight.profiles.PDFA3B;
import com.solvalio.preflight.profiles.PDFA3BZugferd;
import com.solvalio.preflight.profiles.PDFA3U;
import com.solvalio.preflight.profiles.PDFUA;
import com.solvalio.preflight.profiles.PDFX1A2001;
import com.solvalio.preflight.profiles.PDFX1A2003;
import com.solvalio.preflight.profiles.PDFX32002;
import com.solvalio.preflight.profiles.PDFX32003;
import com.solvalio.preflight.profiles.PDFX4;
import com.solvalio.preflight.profiles.PDFX4P;
import com.solvalio.preflight.profiles.PDFX5G;
import com.solvalio.preflight.profiles.PDFX5GP;
import com.solvalio.preflight.profiles.PreflightProfile;
import com.solvalio.reader.PdfDocumentReader;
import com.solvalio.viewer.toolbar.ViewerActions;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class DocumentActions extends DocumentTabController implements PageNavigator, HomeToolSource {
	/**
	 * Each create() call builds a new profile instance, so callers never share a PreflightProfile.
	 */
	private static interface ActionSource {
		PreflightProfile create();
	}

	public static final String BATCH_HEADER = "BatchHeader";

	public static final String BATCH_WATERMARK = "BatchWatermark";

	public static final String BATCH_PREFLIGHT = "BatchPreflight";

	public static final String PRINT_BATCH = "PrintBatch";

	public static final String IMAGE_BATCH = "ImageBatch";

	public static final String RASTERIZE_BATCH = "RasterizeBatch";

	public final static String secureBatchCommand = "SecureBatch";

	public static final String EXTRACT_BATCH = "ExtractBatch";

	public static final String BATCH_MERGE = "BatchMerge";

	public static final String BATCH_CONVERT = "BatchConvert";

	public static final String BATCH_CROP = "BatchCrop";

	public static final String BATCH_RESIZE = "BatchResize";

	public static final String BATCH_SPLIT = "BatchSplit";

	public static final String BATCH_INITIAL_VIEW = "BatchInitialView";

	public static final String BATCH_OCR = "BatchOCR";

	public static final String BATCH_OPTIMIZE = "BatchOptimize";
	
	public static final String BATCH_SIGN = "BatchSign";

	public static final String BATCH_PDFA = "BatchPDFA";

	public static final String batchPdfxAction = "BatchPDFX";

	public static final String BATCH_SVG = "BatchSVG";

	public static final String BATCH_HTML = "BatchHTML";

	public static final String BATCH_EXPORT_FORM = "BatchExportForm";

	public static final String BATCH_DELETE_PAGES = "BatchDeletePages";

	public static final String BATCH_ROTATE_PAGES = "BatchRotatePages";

	public static final String BATCH_DELETE_COMMENTS = "BatchDeleteComments";

	public static final String BATCH_FLATTEN_COMMENTS = "BatchFlattenComments";

	public static final String BATCH_EXPORT_COMMENTS = "BatchExportComments";

	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields";

	public static final String BATCH_RESET_FIELDS = "BatchResetFields";

	public static final String IMPORT_FORM = "ImportForm";

	public static final String IMPORT_FORM_FDF = "ImportFormFDF";

	public static final String IMPORT_FORM_XFDF = "ImportFormXFDF";

	public static final String IMPORT_FORM_XDP = "ImportFormXDP";

	public static final String EXTRACT_TEXT = "ExtractText";

	public static final String EXTRACT_RICH_TEXT = "ExtractRichText";
	
	public static final String perform_OCR = "PerformOCR";

	public static final String EDITABLE_OCR = "EditableOCR";

	public static final String EXPORT_FORM = "ExportForm";

	public static final String EXPORT_FORM_CSV = "ExportFormCSV";

	public static final String EXPORT_FORM_TEXT = "ExportFormText";

	public static final String EXPORT_FORM_XDP = "ExportFormXDP";

	public static final String EXPORT_FORM_XML = "ExportFormXML";

	public static final String EXPORT_FORM_FDF = "ExportFormFDF";

	public static final String EXPORT_FORM_XFDF = "ExportFormXFDF";

	public static final String EXPORT_ANNOTS = "ExportAnnots";

	public static final String EXPORT_ANNOTS_FDF = "ExportAnnotsFDF";

	public static final String EXPORT_ANNOTS_XFDF = "ExportAnnotsXFDF";

	public static final String EXPORT_ANNOTS_TEXT = "ExportAnnotsText";

	public static final String EXPORT_ANNOTS_XML = "ExportAnnotsXML";

	public static final String EXPORT_ANNOTS_CSV = "ExportAnnotsCSV";

	public static final String EXPORT_ANNOTS_PDF = "ExportAnnotsPDF";

	public static final String EXPORT_HIGHLIGHTED_TEXT = "ExportHighlightedText";

	public static final String IMPORT_ANNOTS = "ImportAnnots";

	public static final String IMPORT_ANNOTS_FDF = "ImportAnnotsFDF";

	public static final String IMPORT_ANNOTS_XFDF = "ImportAnnotsXFDF";

	public static final String IMPORT_ANNOTS_PDF = "ImportAnnotsPDF";

	public static final String detectFormFieldsAction = "DetectFormFields";

	public static final String SET_CALC_ORDER = "SetCalcOrder";

	public static final String SHOW_TAB_NUMBERS = "ShowTabNumbers";

	public static final String FLATTEN_FIELDS = "FlattenFields";

	public static final String EDIT_FIELDS = "EditFields";

	public static final String CLOSE_FORM_EDITING = "CloseFormEditing";

	public static final String FLATTEN_ANNOTS_MENU = "FlattenAnnotsMenu";

	public static final String FLATTEN_ANNOTS = "FlattenAnnots";

	public static final String UNFLATTEN_ANNOTS = "UnflattenAnnots";

	public static final String IMPORT_IMAGES = "ImportImages";

	public static final String EXPORT_IMAGES = "ExportImages";

	public static final String EXPORT_IMAGES_JPEG = "ExportImagesJPEG";

	public static final String EXPORT_IMAGES_TIFF = "ExportImagesTIFF";

	public static final String EXPORT_IMAGES_PNG = "ExportImagesPNG";

	public static final String EXPORT_IMAGES_GIF = "ExportImagesGIF";

	public static final String RASTERIZE_PDF = "RasterizePDF";

	public static final String EXPORT_ALL_IMAGES = "ExportAllImages";

	public static final String ADD_BLANK_PAGE = "AddBlankPage";

	public static final String APPEND_SINGLE_DOCUMENT = "AppendSingleDocument";

	public static final String INSERT_PAGES = "InsertPages";

	public static final String EXTRACT_PAGES = "ExtractPages";

	public static final String REPLACE_PAGES = "ReplacePages";

	public static final String DELETE_PAGES = "DeletePages";

	public static final String ROTATE_PAGES = "RotatePages";

	public static final String REVERSE_PAGES = "ReversePages";

	public static final String CROP_PAGES = "CropPages";

	public static final String resizePageAction = "ResizePage";

	public static final String LABEL_PAGES = "LabelPages";

	public static final String SECURITY = "Security";
	
	public static final String MS_PURVIEW = "MSPurview";

	public static final String DOC_PROPS_INIT_VIEW = "DocPropsInitView";

	public static final String DOC_PROPS_FONTS = "DocPropsFonts";

	public static final String DOC_PROPS_JAVASCRIPT = "DocPropsJavaScript";

	public static final String TRUSTED_CERTS = "TrustedCerts";

	public static final String DIGITAL_IDS = "DigitalIDs";

	public static final String TIMESTAMP_SERVERS = "TimestampServers";

	public static final String MANAGE_SECURITY_RESOURCES = "ManageSecurityResources";

	public static final String CERTIFY_DOCUMENT = "CertifyDocument";

	public static final String CERTIFY_DOCUMENT_VISIBLE = "CertifyDocumentVisible";

	public static final String CERTIFY_DOCUMENT_INVISIBLE = "CertifyDocumentInvisible";

	public static final String AUTO_CREATE_BOOKMARK = "AutoCreateBookmark";
	
	public static final String EDIT_OBJECTS = "editobjects";

	public static final String SCAN_TWAIN = "ScanTwain";
	public static final String SCAN_DIRECT = "ScanDirect";
	public static final String SCAN_DAEMON = "ScanDaemon";
	
	public static final String SCAN_PROFILE = "ScanProfile";

	public static final String scanWiaIcaAction = "ScanWIAICA";
	public static final String FIX_SCAN = "FixScan";
	public static final String FIX_SCAN_CUSTOM = "FixScanCustom";
	public static final String CROP_PAGE = "CropPage";

	public static final String CONTENT_ADD_FREE_TEXT = "ContentAddFreeText";

	public static final String CONTENT_ADD_IMAGE = "ContentAddImage";

	public static final String CONTENT_ADD = "ContentAdd";

	public static final String CONTENT_ADD_CIRCLE = "ContentAddCircle";

	public static final String CONTENT_ADD_LINE = "ContentAddLine";

	public static final String CONTENT_ADD_ARROW = "ContentAddArrow";

	public static final String CONTENT_ADD_SQUARE = "ContentAddSquare";

	public static final String CONTENT_ADD_PENCIL = "ContentAddPencil";

	public static final String CONTENT_ADD_POLYGON = "ContentAddPolygon";

	public static final String CONTENT_ADD_CLOUD = "ContentAddCloud";

	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";

	public static final String CONTENT_EDIT = "ContentEdit";

	public static final String CONTENT_EDIT_1 = "ContentEdit1";

	public static final String CONTENT_EDIT_2 = "ContentEdit2";

	public static final String CONTENT_EDIT_4 = "ContentEdit4";

	public static final String CONTENT_EDIT_8 = "ContentEdit8";

	public static final String CONTENT_EDIT_16 = "ContentEdit16";

	public static final String TEMPLATES = "Templates";

	public static final String APPLY_ALL_REDACTIONS = "ApplyAllRedactions";

	public static final String SANITIZE = "Sanitize";

	public static final String CONVERT_COLORS = "ConvertColors";

	public static final String AUTO_CREATE_LINK = "AutoCreateLink";

	public static final String REMOVE_ALL_LINKS = "RemoveAllLinks";

	public static final String OUTPUT_PREVIEW = "OutputPreview";

	public static final String PREFLIGHT = "Preflight";
	
	public static final String PREFLIGHT_MENU = "Preflight...";
	
	public static final String PDF_UA_MENU_ITEM = "PDF/UAMenuItem";
	
	public static final String PDF_UA = "PDF/UA";
	
	public static final String PDF_A = "PDF/A";
	
	public static final String PDF_A_1A = "PDF/A-1a";

	public static final String PDF_A_1B = "PDF/A-1b";

	public static final String PDF_A_2B = "PDF/A-2b";

	public static final String PDF_A_2U = "PDF/A-2u";

	public static final String PDF_A_3B = "PDF/A-3b";

	public static final String PDF_A_3U = "PDF/A-3u";

	public static final String PDF_A_3B_ZUGFERD = "PDF/A-3b ZUGFeRD";

	public static final String PDF_X = "PDF/X";
	
	public static final String PDF_X_1A_2001 = "PDF/X-1a:2001";

	public static final String PDF_X_1A_2003 = "PDF/X-1a:2003";

	public static final String PDF_X_3_2002 = "PDF/X-3:2002";

	public static final String PDF_X_3_2003 = "PDF/X-3:2003";

	public static final String PDF_X_4 = "PDF/X-4";

	public static final String PDF_X_4P = "PDF/X-4p";

	public static final String PDF_X_5G = "PDF/X-5g";

	public static final String PDF_X_5GP = "PDF/X-5gp";
	
	// preflight profile factories keyed by standard name
	private static Map<String, ActionSource> conformanceFactories;
	
	static {
		// Keys are the standard-name constants. The menu ids PDF_A, PDF_X, PREFLIGHT_MENU and
		// PDF_UA_MENU_ITEM are not keys, so looking them up returns null. The map is filled only
		// here, in the static initializer.
		conformanceFactories = new HashMap<String, ActionSource>();
		conformanceFactories.put(PDF_A_1A, () -> new PDFA1A());
		conformanceFactories.put(PDF_A_1B, () -> new PDFA1B());
		conformanceFactories.put(PDF_A_2B, () -> new PDFA2B());
		conformanceFactories.put(PDF_A_2U, () -> new PDFA2U());
		conformanceFactories.put(PDF_A_3B, () -> new PDFA3B());
		conformanceFactories.put(PDF_A_3U, () -> new PDFA3U());
		conformanceFactories.put(PDF_A_3B_ZUGFERD, () -> new PDFA3BZugferd());
		conformanceFactories.put(PDF_UA, () -> new PDFUA());
		conformanceFactories.put(PDF_X_1A_2001, () -> new PDFX1A2001());
		conformanceFactories.put(PDF_X_1A_2003, () -> new PDFX1A2003());
		conformanceFactories.put(PDF_X_3_2002, () -> new PDFX32002());
		conformanceFactories.put(PDF_X_3_2003, () -> new PDFX32003());
		conformanceFactories.put(PDF_X_4, () -> new PDFX4());
		conformanceFactories.put(PDF_X_4P, () -> new PDFX4P());
		conformanceFactories.put(PDF_X_5G, () -> new PDFX5G());
		conformanceFactories.put(PDF_X_5GP, () -> new PDFX5GP());
	}

	private static final String READ_CURRENT_PAGE = "ReadCurrentPage";

	private static final String TAG_ARTIFACT = "TagArtifact";
	
	/**
	 * These indices are static, so all instances share them. Each starts at -1.
	 */
	protected static int headerActionId = -1;
	protected static int pendingActionIndex = -1;
	protected static int lastToolIndex = -1;
	protected static int currentModeIndex = -1;
	protected static int focusedSlotIndex = -1;
	protected static int activeViewIndex = -1;
	protected static int defaultPageIndex = -1;
	
	public static final String SHOW_TOOL_CHEST = "showtoolchest";

	public static final String showActionSequenceAction = "showactionsequence";
	
	private FormDesignerDock documentSession;

	private CommandIds formFieldHelper;

	private PdfDocumentReader pendingDocument = null;
	
	/**
	 * Same string as SCAN_PROFILE, so both constants name the same key.
	 */
	public static final String SCAN_PROFILE_KEY = "ScanProfile";
	
	private List<SignatureStampBand> contentEditItems;
	
	private SequenceController contentEditor = null;

	/**
	 * All setup happens in the superclass constructor.
	 */
	public DocumentActions(StudioApp studio) {
		super(studio);
		
	}

	@Override
	protected void onTabSelectionChanged() {
		// The superclass update runs before the ribbon and form session are adjusted for the newly
		// selected tab.
		super.onTabSelectionChanged();
		
		// add the menu bar's tag artifact item to the document's ribbon
		((DocumentFrame)getDocument()).getRibbon().getEditingBand().getMenuItems().add(((StudioMenuBar)ribbonFrame).getTagArtifactItem());
		
		// Nothing happens unless a PDF is loaded and the session has a view.
		if (getDocument().getPDFDocument() != null) {
			if (documentSession != null && documentSession.getView() != null) {
				// The view is deactivated and the session detached before the checks run. On the
				// fallback path they stay that way; only the success branch reactivates the
				// document and reattaches the session.
				ComponentUtils.setActive(documentSession.getView(), Boolean.FALSE);

				documentSession.detach();
				boolean isXFA = false;
				try {
					PermissionChecks.checkAccess(getDocument().getPDFDocument());
				} catch (PDFPermissionException e1) {
					reportError(null, e1);
					// A permission failure is reported and then handled the same way as a form
					// that cannot be converted.
					isXFA = true;
				}
				
				// Conversion is tried only when the access check passed. A document that fails the
				// check is never converted.
				if (!isXFA) {
					isXFA = !((DocumentFrame)getDocument()).convertXfaToAcroForm(true);
				}
				
				// isXFA is true when either the access check threw or the XFA-to-AcroForm
				// conversion returned false. In both cases the document stays in the viewer task
				// and the form session is not reattached.
				if (isXFA) {
					// document cannot be edited: fall back to the viewer task
					if (toolbarController != null) {
						selectViewerTask(true);
						// The EDIT_FIELDS shortcut is bound here only when the frame has no custom
						// menu bar. The value from MenuShortcuts is cast to KeyStroke, so any
						// other type stored under that key would throw ClassCastException.
						if (!ribbonFrame.hasCustomMenuBar()) {
							this.bindKeyAction(EDIT_FIELDS, (KeyStroke) MenuShortcuts.getAllShortcuts().get(EDIT_FIELDS), this);
						}
					}

					ViewerActions.fitViewer(getDocument());
				} else {
					ComponentUtils.setActive(getDocument(), Boolean.TRUE);
					
					documentSession.attach();
				}
			}
		}
	}

	@Override
	protected MainFrame createFrame() {
		// onTabSelectionChanged casts ribbonFrame to StudioMenuBar, so the frame created here must
		// stay a StudioMenuBar.
		return new StudioMenuBar(this, application);
	}

	@Override
	public void addHomeQuickTools(QuickToolCardPanel quickTools, HomePageController homePageController) {
		// Card ids are repeated as string literals in the getCard calls below. An id must match
		// exactly there, and each card must be added before its action is set.
		quickTools.addCard(perform_OCR, "/images/ic-scan.svg", Messages.get("HomeView.QuickTools.OCRTitle"),
				Messages.get("HomeView.QuickTools.OCRDescription"));
		quickTools.addCard("ConvertToDocx", "/images/ic-convert_to_docx.svg",
				Messages.get("HomeView.QuickTools.PDFToWordTitle"),
				Messages.get("HomeView.QuickTools.PDFToWordDescription"));
		quickTools.addCard("ReduceFileSize", "/images/ic-flatten.svg", Messages.get("ReduceFileSize"),
				Messages.get("HomeView.QuickTools.ReduceFileSizeDescription"));
		quickTools.addCard("ConvertToExcel", "/images/ic-convert_to_xlsx.svg", Messages.get("PDFToExcel"),
				Messages.get("HomeView.QuickTools.PDFToExcelDescription"));
		quickTools.addCard("ConvertToPDF", "/images/ic-convert_from_image.svg",
				Messages.get("HomeView.QuickTools.ConvertToPDFTitle"),
				Messages.get("HomeView.QuickTools.ConvertToPDFDescription"));
		quickTools.addCard("ConvertToPPT", "/images/ic-convert_to_pptx.svg",
				Messages.get("HomeView.QuickTools.PDFToPowerPointTitle"),
				Messages.get("HomeView.QuickTools.PDFToPowerPointDescription"));

		// Only the first profile in reduce.xml is used. A missing file result, an empty list or a
		// null first entry ends the action with no message.
		quickTools.getCard("ReduceFileSize").setAction(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				Vector<?> res = OptimizerProfiles.load(AppPreferences.getDataFile("reduce.xml"));
				if (res != null && !res.isEmpty()) {
					OptimizeSettings os = (OptimizeSettings) res.get(0);
					if (os == null)
						return;

					// In restricted mode the watermark dialog comes before the file chooser. Any
					// result other than SAVED cancels the whole action.
					if (ViewerController.isRestricted()) {
						WatermarkSaveDialog dd = new WatermarkSaveDialog(docController.getSettingsStore(), docController.getAppSettings());
						if (dd.showDialog() != WatermarkSaveDialog.SAVED)
							return;
					}

					FileFilter[] filters = FileNameUtils.getPdfFilters();

					// filters[0] is the default filter, so getPdfFilters must return at least one
					// filter or this throws. The suggested name is the source file name passed
					// through PathUtils.addSuffix with "_opt".
					File destFile = FileDialogUtils.chooseFile(docController.getAppSettings(),
							PathUtils.addSuffix(file.getName(), "_opt"), true,
							FileDialogUtils.SAVE_MODE, filters, filters[0], "pdf");

					if (destFile == null)
						return;

					// Counted once a destination is chosen and before the worker starts, so runs
					// that later fail are still counted.
					UsageStats.optimizeRuns++;
					
					// The worker reads the original file with the password the user supplied. The
					// result is opened from destFile only when the worker's completion task runs.
					OptimizeWorker ow = new OptimizeWorker(new DocumentSource2(file), destFile, os, docController.getAppSettings(), password);
					ow.setCompletionTask(() -> {
						docController.getSettingsStore().openPath(docController.getDocument(), destFile.getAbsolutePath());
					});
					ow.execute();
				}
			});
			// Counted on every click of the card. Early returns inside the callback do not affect
			// it.
			UsageStats.homeReduceFileSize++;
		});

		quickTools.getCard("ConvertToDocx").setAction(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openWordFile(file, password);
			});
			UsageStats.homeConvertToDocx++;
		});

		quickTools.getCard("ConvertToExcel").setAction(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openExcelFile(file, password);
			});
			UsageStats.homeConvertToExcel++;
		});

		quickTools.getCard("ConvertToPPT").setAction(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openPowerPointFile(file, password);
			});
			UsageStats.homeConvertToPpt++;
		});

		// The OCR card only opens the chosen PDF in docController; OCR itself is not started here.
		quickTools.getCard(perform_OCR).setAction(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openPdfFile(file, password);
			});
			UsageStats.homeOcr++;
		});

		// Unlike the other cards, this one does not go through openDocumentWithTool, so no PDF is
		// opened first.
		quickTools.getCard("ConvertToPDF").setAction(() -> {
			convertFileToPdf();
			UsageStats.homeConvertToPdf++;
		});

	}
}
