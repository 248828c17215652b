package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.dock.CommandIds;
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
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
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
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.TextDiffOptions;
import com.pdftron.sdf.SDFDoc;
import com.solvalio.compare.CompareToolbar;
import com.solvalio.preflight.conversion.PdfA1bConversion;
import com.solvalio.core.imageio.PngWriter;
import com.solvalio.core.imageio.TiffWriter;
import com.solvalio.document.DocumentPreparer;
import com.solvalio.document.DocumentUtils;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageEditor;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.document.SignatureUtil;
import com.solvalio.document.cleanup.DocumentCleaner;
import com.solvalio.document.graphics.ImageImporter;
import com.solvalio.document.language.OcrLanguages;
import com.solvalio.eb.graphics.GifWriter;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.editor.DocumentLock;
import com.solvalio.editor.color.profiles.ColorProfiles;
import com.solvalio.export.rtf.RtfExport;
import com.solvalio.history.commands.CompositeCommand;
import com.solvalio.logging.Logger;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.model.helper.DocumentHelper;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.commands.AnnotationDeleteCommand;
import com.solvalio.notes.comments.panel.CommentListPanel;
import com.solvalio.notes.edits.RotatePagesEdit;
import com.solvalio.notes.ocr.OcrTask;
import com.solvalio.notes.prefs.AuthorSettings;
import com.solvalio.notes.prefs.UserPreferences;
import com.solvalio.notes.signature.SignatureDrawTool;
import com.solvalio.notes.view.DropDownButton;
import com.solvalio.ocr.OCRException;
import com.solvalio.ocr.OcrBridge;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.docx.DocxExporter;
import com.solvalio.pdfOptimizer.OptSettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.base.PdfUsageStats;
import com.solvalio.pdf.common.DocumentChecks;
import com.solvalio.pdf.common.PermissionUtils;
import com.solvalio.pdf.common.StringUtils;
import com.solvalio.pdf.layout.PageContent;
import com.solvalio.pdf.content.rtf.RtfDocument;
import com.solvalio.pdf.content.rtf.RtfWriter;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.DocumentValidator;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.StateCodes;
import com.solvalio.pdf.dialogs.ViewState;
import com.solvalio.pdf.fields.Selectable;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.fields.widgets.FormWidgetComponent;
import com.solvalio.pdf.fields.widgets.WidgetComponent;
import com.solvalio.pdf.images.PageImage;
import com.solvalio.pdf.jpeg.JpegWriter;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.panel.DialogResult;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.panel.SelectionTool;
import com.solvalio.pdf.security.SecurityInit;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.ui.Actionable;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.style.MarkupStyle;
import com.solvalio.pdf.xfa.text.CommentSummaryExporter;
import com.solvalio.pdfStudio.action.settings.ActionManagerDialog;
import com.solvalio.pdfStudio.action.settings.ActionTreeController;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdfStudio.compare.LayerComparison;
import com.solvalio.pdfStudio.conversion.ConversionTask;
import com.solvalio.pdfStudio.edit.PageRangeItem;
import com.solvalio.pdfStudio.edit.ReplaceItem;
import com.solvalio.pdfStudio.forms.FormFieldHelper;
import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.forms.menu.TextFieldHelper;
import com.solvalio.pdfStudio.forms.signature.SignatureToolDefaults;
import com.solvalio.pdfStudio.gui.dynamic.DynamicMenuSpec;
import com.solvalio.pdfStudio.gui.dynamic.MenuToggleItem;
import com.solvalio.pdfStudio.gui.dynamic.PopupMenuBuilder;
import com.solvalio.pdfStudio.gui.dynamic.ToolbarBuilder;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.PencilPlusIcon;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.imposition.ImpositionDialog;
import com.solvalio.pdfStudio.imposition.ImpositionProfile;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.items.CommandItem;
import com.solvalio.pdfStudio.items.GroupItem;
import com.solvalio.pdfStudio.items.HeaderFooterItem;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.modify.DocumentChanger;
import com.solvalio.pdfStudio.ocr.OcrSettings;
import com.solvalio.pdfStudio.optimize.AuditWorker;
import com.solvalio.pdfStudio.optimize.OptimizeDialog;
import com.solvalio.pdfStudio.options.ConversionOptions;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.ribbon.RecentFilesListener;
import com.solvalio.pdfStudio.scan.DriverProfile;
import com.solvalio.pdfStudio.scan.ScanController;
import com.solvalio.pdfStudio.scan.ScanController2;
import com.solvalio.pdfStudio.scan.ScanProfile;
import com.solvalio.pdfStudio.scan.ScanProfileList;
import com.solvalio.pdfStudio.scan.ScanProfileStore;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.speech.TagPanel;
import com.solvalio.pdfStudio.stamps.StampRemovalPage;
import com.solvalio.pdfStudio.stamps.StampRemover;
import com.solvalio.pdfStudio.tasks.DocumentTask;
import com.solvalio.pdfStudio.tutorial.WelcomeTour;
import com.solvalio.pdfStudio.undo.StampEdit;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.CloudPdfConverter;
import com.solvalio.pdfStudio.util.DemoWatermarker;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.EmailHelper;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PageSelection;
import com.solvalio.pdfStudio.util.PdfFileSource;
import com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.SoundPlayer;
import com.solvalio.pdfStudio.util.UtilityException;
import com.solvalio.profiles.DefaultOptimizeSettings;
import com.solvalio.redaction.RedactionApplier;
import com.solvalio.registration.RegistrationCheck;
import com.solvalio.registration.events.ViewerObserver;
import com.solvalio.o.f.OutputPreviewSettings;
import com.solvalio.scanning.events.ScanListener;
import com.solvalio.security.handlers.PasswordSecurity;
import com.solvalio.text.tools.TextSelectTool;
import com.solvalio.undo.compound.CommentList;
import com.solvalio.viewer.AnnotationDocumentView;
import com.solvalio.viewer.comments.ImportedComment;
import com.solvalio.viewer.comments.ImportedCommentEx;
import com.solvalio.viewer.sidepanel.base.DockablePanel;
import com.solvalio.viewer.listeners.ViewerListener;
import com.solvalio.viewutil.ViewerRefresher;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tab controller that wires the menu items, ribbon buttons and popup menus to command strings.
 * Almost every item gets this class as its listener, so the string set on an item decides which
 * action runs.
 *
 * Sets up a document tab's tools, listeners and layer controls, and mirrors the tab's view toggles
 * into the shared menu items.
 *
 * Dispatches menu, ribbon and toolbar commands by their action command string. Commands not
 * handled here are passed to the superclass.
 *
 * Document-level commands for the active tab, such as stamps, optimization, form detection,
 * auto-tagging, form import, OCR and text export. Long-running work runs off the event thread
 * behind a progress dialog.
 */
// Document actions such as sanitize, append, scan, merge, split and optimize.
public class DocumentActions extends PageTabs implements PageNavigator, ViewerListener, ViewerObserver, ScanListener {
	/**
	 * Each create() call builds a new profile instance, so callers never share a PreflightProfile.
	 */
	private static interface ActionSource {
		PreflightProfile create();
	}

	/**
	 * These constants are action command values. Dispatch below mostly compares with ==, so pass
	 * these constants or literals, not strings assembled at runtime.
	 */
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
	
	/**
	 * Maps an action command to the factory used to open preflight for that conformance. The map
	 * is static, so all instances share it.
	 */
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

	/**
	 * Command strings are compared exactly, so case matters: "showactionsequence" is all lower
	 * case.
	 */
	public static final String showActionSequenceAction = "showactionsequence";
	
	private FormDesignerDock documentSession;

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
		quickTools.getCard("ReduceFileSize").setOnClick(() -> {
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
					OptimizeWorker ow = new OptimizeWorker(new FileSource(file), destFile, os, docController.getAppSettings(), password);
					ow.setCompletionTask(() -> {
						docController.getSettingsStore().openDocumentPath(docController.getDocument(), destFile.getAbsolutePath());
					});
					ow.execute();
				}
			});
			// Counted on every click of the card. Early returns inside the callback do not affect
			// it.
			UsageStats.homeReduceFileSize++;
		});

		quickTools.getCard("ConvertToDocx").setOnClick(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openWordFile(file, password);
			});
			UsageStats.homeConvertToDocx++;
		});

		quickTools.getCard("ConvertToExcel").setOnClick(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openExcelFile(file, password);
			});
			UsageStats.homeConvertToExcel++;
		});

		quickTools.getCard("ConvertToPPT").setOnClick(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openPowerPointFile(file, password);
			});
			UsageStats.homeConvertToPpt++;
		});

		// The OCR card only opens the chosen PDF in docController; OCR itself is not started here.
		quickTools.getCard(perform_OCR).setOnClick(() -> {
			homePageController.openDocumentWithTool(this, (file, docController, password) -> {
				docController.openPdfFile(file, password);
			});
			UsageStats.homeOcr++;
		});

		// Unlike the other cards, this one does not go through openDocumentWithTool, so no PDF is
		// opened first.
		quickTools.getCard("ConvertToPDF").setOnClick(() -> {
			convertFileToPdf();
			UsageStats.homeConvertToPdf++;
		});

	}

	@Override
	protected void registerActionCommands() {
		super.registerActionCommands();

		// Only with action sequences enabled do the tab popup items get a command, their listeners
		// and the popup listener from this method.
		if (getDocumentOptions().isActionSequenceEnabled()) {
			getAppSettings().getPopupBatchMergeItem().setActionCommand("BatchMergeOpen");
			getAppSettings().getPopupBatchMergeItem().addActionListener(this);
			// Each popup item has two listeners: the command goes to this class, and the usage
			// counter goes up once per activation.
			getAppSettings().getPopupBatchMergeItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupCompareOverlayItem().setActionCommand("CompareLayers");
			getAppSettings().getPopupCompareOverlayItem().addActionListener(this);
			getAppSettings().getPopupCompareOverlayItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupCompareSideBySideItem().setActionCommand("CompareSideBySide");
			getAppSettings().getPopupCompareSideBySideItem().addActionListener(this);
			getAppSettings().getPopupCompareSideBySideItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupPrintItem().setActionCommand("Print");
			getAppSettings().getPopupPrintItem().addActionListener(this);
			getAppSettings().getPopupPrintItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPopupPrintAllItem().setActionCommand("PrintAll");
			getAppSettings().getPopupPrintAllItem().addActionListener(this);
			getAppSettings().getPopupPrintAllItem().addActionListener(a -> UsageStats.actionCount++);

			getAppSettings().getPrintSelectedItem().setActionCommand("PrintSelected");
			getAppSettings().getPrintSelectedItem().addActionListener(this);
			getAppSettings().getPrintSelectedItem().addActionListener(a -> UsageStats.actionCount++);

			// The instance is not stored. The two models are the popup copy and the menu copy of
			// the Compare Side By Side command.
			new ButtonModelSync(new Vector<>(Arrays.asList(
					getAppSettings().getPopupCompareSideBySideItem().getModel(), 
					getAppSettings().getCompareSideBySideItem().getModel())));
			// Enabled states are worked out again each time the tab popup opens, because the tab
			// selection can change between openings.
			getAppSettings().getTabPopupMenu().addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// A locked document among the selected tabs disables the items below.
					boolean isLocked = selectedTabs.isEmpty() ? ((DocumentFrame)getAppSettings().getTabPane().getSelectedComponent()).isLocked() : false;
					// selectedTabs holds tab indices, and each one must still be in range for
					// getComponentAt. The loop stops at the first locked tab.
					Iterator<Integer> iter = selectedTabs.iterator();
					while (iter.hasNext()) {
						if (((DocumentFrame)getAppSettings().getTabPane().getComponentAt(iter.next())).isLocked()){
							isLocked = true;
							break;
						}
					}

					// Check if two documents are selected for compare.
					getAppSettings().getPopupCompareSideBySideItem().setEnabled((selectedTabs.size() == 2) && !isLocked);
					getAppSettings().getPopupCompareOverlayItem().setEnabled(!isLocked);
					getAppSettings().getPopupBatchMergeItem().setEnabled(!isLocked);
					// This item's enabled state is set here, but it gets no command or listener in
					// this method.
					getAppSettings().getOpenInNewWindowItem().setEnabled(!isLocked);

					// If we have one document selected, Print selected item given no context. Hide it.
					getAppSettings().getPrintSelectedItem().setVisible(selectedTabs.size() > 1);
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}

		// The buttons below are rewired only when there is no toolbar controller.
		if (toolbarController == null) {
			// The document view must be an AnnotationDocumentView, or the cast fails.
			AbstractButton[] buttons = { getDocument().getToolbar().getSaveToolButton(), getDocument().getToolbar().getPrintToolButton(), getDocument().getDocumentView().getCloseButton(), getDocument().getToolbarPanel().getSaveAllButton(), ((AnnotationDocumentView)getDocument().getDocumentView()).getAnnotationButton()};
			// Replace the document's own listener with one that forwards to the document.
			for (AbstractButton b : buttons) { 
				// Removing only has an effect if the document itself was registered on the button.
				b.removeActionListener(getDocument());
				// The forwarder calls getDocument() each time an event arrives, so it acts on
				// whatever document is current then, not the one present at registration.
				b.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
							getDocument().actionPerformed(e);
					}
				});
			}
		}

		// New document
		getAppSettings().getNewDocumentItem().setActionCommand("CreateNew");
		getAppSettings().getNewDocumentItem().addActionListener(this);
		getAppSettings().getFromFileItem().setActionCommand("CreateFromFile");
		getAppSettings().getFromFileItem().addActionListener(this);
		// This menu item sends the same command as the popup batch merge item, so both run the
		// same action.
		getAppSettings().getFromMergeItem().setActionCommand("BatchMergeOpen");
		getAppSettings().getFromMergeItem().addActionListener(this);
		getAppSettings().getReduceFileSizeItem().setActionCommand("ReduceFileSize"); //$NON-NLS-1$
		getAppSettings().getReduceFileSizeItem().addActionListener(this);

		// Save as / export
		getAppSettings().getPdfA1bItem().setActionCommand("SaveAsPDFA1B");
		getAppSettings().getPdfA1bItem().addActionListener(this);
		getAppSettings().getPdfA2bItem().setActionCommand("SaveAsPDFA2B");
		getAppSettings().getPdfA2bItem().addActionListener(this);
		getAppSettings().getPdfA3bItem().setActionCommand("SaveAsPDFA3B");
		getAppSettings().getPdfA3bItem().addActionListener(this);
		getAppSettings().getPdfA2uItem().setActionCommand("SaveAsPDFA2U");
		getAppSettings().getPdfA2uItem().addActionListener(this);
		getAppSettings().getPdfA3uItem().setActionCommand("SaveAsPDFA3U");
		getAppSettings().getPdfA3uItem().addActionListener(this);
		// The conversion items share their commands with the save-as items above, so both groups
		// run the same handlers.
		getAppSettings().getPdfa1bConversionItem().setActionCommand("SaveAsPDFA1B");
		getAppSettings().getPdfa1bConversionItem().addActionListener(this);
		getAppSettings().getPdfa2bConversionItem().setActionCommand("SaveAsPDFA2B");
		getAppSettings().getPdfa2bConversionItem().addActionListener(this);
		getAppSettings().getPdfa3bConversionItem().setActionCommand("SaveAsPDFA3B");
		getAppSettings().getPdfa3bConversionItem().addActionListener(this);
		getAppSettings().getPdfa2uConversionItem().setActionCommand("SaveAsPDFA2U");
		getAppSettings().getPdfa2uConversionItem().addActionListener(this);
		getAppSettings().getPdfa3uConversionItem().setActionCommand("SaveAsPDFA3U");
		getAppSettings().getPdfa3uConversionItem().addActionListener(this);

		getAppSettings().getFastWebViewItem().setActionCommand("SaveAsLinearized");
		getAppSettings().getFastWebViewItem().addActionListener(this);
		getAppSettings().getHtmlSvgItem().setActionCommand("SaveAsSVG");
		getAppSettings().getHtmlSvgItem().addActionListener(this);
		getAppSettings().getWordItem().setActionCommand("SaveAsWord");
		getAppSettings().getWordItem().addActionListener(this);
		getAppSettings().getOptimizerMenu().setActionCommand("OptimizePDF");
		getAppSettings().getOptimizerMenu().addActionListener(this);
		getAppSettings().getAuditItem().setActionCommand("Audit");
		getAppSettings().getAuditItem().addActionListener(this);

		getAppSettings().getExtractTextItem().setActionCommand("ExtractText");
		getAppSettings().getExtractTextItem().addActionListener(this);
		getAppSettings().getPerformOcrItem().setActionCommand("PerformOCR");
		getAppSettings().getPerformOcrItem().addActionListener(this);
		getAppSettings().getSanitizeItem().setActionCommand("Sanitize");
		getAppSettings().getSanitizeItem().addActionListener(this);

		getAppSettings().getExportPjpegItem().setActionCommand("ExportImagesJPEG");
		getAppSettings().getExportPjpegItem().addActionListener(this);
		getAppSettings().getExportPpngItem().setActionCommand("ExportImagesPNG");
		getAppSettings().getExportPpngItem().addActionListener(this);
		getAppSettings().getExportPgifItem().setActionCommand("ExportImagesGIF");
		getAppSettings().getExportPgifItem().addActionListener(this);
		getAppSettings().getExportPtiffItem().setActionCommand("ExportImagesTIFF");
		getAppSettings().getExportPtiffItem().addActionListener(this);
		getAppSettings().getRasterizePdfItem().setActionCommand("RasterizePDF");
		getAppSettings().getRasterizePdfItem().addActionListener(this);
		getAppSettings().getExportAllImagesItem().setActionCommand("ExportAllImages");
		getAppSettings().getExportAllImagesItem().addActionListener(this);

		// Import
		getAppSettings().getImportImagesPItem().setActionCommand("ImportImages"); //$NON-NLS-1$
		getAppSettings().getImportImagesPItem().addActionListener(this);
		// Several items send "Image" (this one, the image annotation item, the media button and
		// the image media item), so they all run one action.
		getAppSettings().getImportImageAsStampItem().setActionCommand("Image"); //$NON-NLS-1$
		getAppSettings().getImportImageAsStampItem().addActionListener(this);

		// Form data
		getAppSettings().getFdfImportItem().setActionCommand("ImportFormFDF");
		getAppSettings().getFdfImportItem().addActionListener(this);
		getAppSettings().getXfdfImportItem().setActionCommand("ImportFormXFDF");
		getAppSettings().getXfdfImportItem().addActionListener(this);
		getAppSettings().getXdpImportItem().setActionCommand("ImportFormXDP");
		getAppSettings().getXdpImportItem().addActionListener(this);

		getAppSettings().getXdpExportItem().setActionCommand("ExportFormXDP");
		getAppSettings().getXdpExportItem().addActionListener(this);
		getAppSettings().getFdfExportItem().setActionCommand("ExportFormFDF");
		getAppSettings().getFdfExportItem().addActionListener(this);
		getAppSettings().getXfdfExportItem().setActionCommand("ExportFormXFDF");
		getAppSettings().getXfdfExportItem().addActionListener(this);
		getAppSettings().getXmlExportItem().setActionCommand("ExportFormXML");
		getAppSettings().getXmlExportItem().addActionListener(this);
		getAppSettings().getCsvExportItem().setActionCommand("ExportFormCSV");
		getAppSettings().getCsvExportItem().addActionListener(this);
		getAppSettings().getTextExportItem().setActionCommand("ExportFormText");
		getAppSettings().getTextExportItem().addActionListener(this);

		// Comments import/export
		getAppSettings().getCommentsFdfImportItem().setActionCommand("ImportAnnotsFDF");
		getAppSettings().getCommentsFdfImportItem().addActionListener(this);
		getAppSettings().getCommentsXfdfExportItem().setActionCommand("ImportAnnotsXFDF");
		getAppSettings().getCommentsXfdfExportItem().addActionListener(this);
		getAppSettings().getPdfCommentsItem().setActionCommand("ImportAnnotsPDF");
		getAppSettings().getPdfCommentsItem().addActionListener(this);

		getAppSettings().getCommentsFdfExportItem().setActionCommand("ExportAnnotsFDF");
		getAppSettings().getCommentsFdfExportItem().addActionListener(this);
		getAppSettings().getCommentsXfdfItem().setActionCommand("ExportAnnotsXFDF");
		getAppSettings().getCommentsXfdfItem().addActionListener(this);
		getAppSettings().getCommentsTextItem().setActionCommand("ExportAnnotsText");
		getAppSettings().getCommentsTextItem().addActionListener(this);
		getAppSettings().getCommentsXmlItem().setActionCommand("ExportAnnotsXML");
		getAppSettings().getCommentsXmlItem().addActionListener(this);
		getAppSettings().getCommentsCsvItem().setActionCommand("ExportAnnotsCSV");
		getAppSettings().getCommentsCsvItem().addActionListener(this);
		getAppSettings().getCommentsPdfExportItem().setActionCommand("ExportAnnotsPDF");
		getAppSettings().getCommentsPdfExportItem().addActionListener(this);
		getAppSettings().getHighlightedTextItem().setActionCommand("ExportHighlightedText");
		getAppSettings().getHighlightedTextItem().addActionListener(this);

		getAppSettings().getFlattenAllFieldsItem().setActionCommand("FlattenFields"); //$NON-NLS-1$
		getAppSettings().getFlattenAllFieldsItem().addActionListener(this);
		getAppSettings().getCalculationOrderItem().setActionCommand("SetCalcOrder"); //$NON-NLS-1$
		getAppSettings().getCalculationOrderItem().addActionListener(this);
		getAppSettings().getStartFormEditItem().setActionCommand("EditFields"); //$NON-NLS-1$
		getAppSettings().getStartFormEditItem().addActionListener(this);
		getAppSettings().getStopFormEditItem().setActionCommand("CloseFormEditing"); //$NON-NLS-1$
		getAppSettings().getStopFormEditItem().addActionListener(this);
		getAppSettings().getShowTabOrderItem().setActionCommand("ShowTabNumbers"); //$NON-NLS-1$
		getAppSettings().getShowTabOrderItem().addActionListener(this);

		// Attachments, links and media
		getAppSettings().getAttachFileItem().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileItem().addActionListener(this);
		getAppSettings().getAttachFileAnnotationItem().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationItem().addActionListener(this);

		getAppSettings().getLinkItem().setActionCommand("Link");
		getAppSettings().getLinkItem().addActionListener(this);
		getAppSettings().getAutoCreateLinksItem().setActionCommand("AutoCreateLink");
		getAppSettings().getAutoCreateLinksItem().addActionListener(this);
		getAppSettings().getRemoveAllLinksItem().setActionCommand("RemoveAllLinks");
		getAppSettings().getRemoveAllLinksItem().addActionListener(this);
		getAppSettings().getSoundItem().setActionCommand("Sound");
		getAppSettings().getSoundItem().addActionListener(this);
		getAppSettings().getImageAnnotationItem().setActionCommand("Image");
		getAppSettings().getImageAnnotationItem().addActionListener(this);

		// Help
		getAppSettings().getUserGuideItem().setActionCommand("ShowHelp");
		getAppSettings().getUserGuideItem().addActionListener(this);
		getAppSettings().getOnlineKnowledgebaseItem().setActionCommand("ShowKB");
		getAppSettings().getOnlineKnowledgebaseItem().addActionListener(this);
		getAppSettings().getEmailSupportItem().setActionCommand("Support");
		getAppSettings().getEmailSupportItem().addActionListener(this);
		getAppSettings().getLicenseInformationItem().setActionCommand("License");
		getAppSettings().getLicenseInformationItem().addActionListener(this);

		// Validation/preflight
		getAppSettings().getOutputPreviewItem().setActionCommand("OutputPreview");
		getAppSettings().getOutputPreviewItem().addActionListener(this);
		// The validation commands are the profile labels themselves, so editing a label changes
		// the command the handler receives.
		getAppSettings().getPdfUaValidationItem().setActionCommand("PDF/UA");
		getAppSettings().getPdfUaValidationItem().addActionListener(this);
		getAppSettings().getPdfaXyzValidationItem().setActionCommand("PDF/A-1a");
		getAppSettings().getPdfaXyzValidationItem().addActionListener(this);
		getAppSettings().getPdfa1bValidationItem().setActionCommand("PDF/A-1b");
		getAppSettings().getPdfa1bValidationItem().addActionListener(this);
		getAppSettings().getPdfa2bValidationItem().setActionCommand("PDF/A-2b");
		getAppSettings().getPdfa2bValidationItem().addActionListener(this);
		getAppSettings().getPdfa2uValidationItem().setActionCommand("PDF/A-2u");
		getAppSettings().getPdfa2uValidationItem().addActionListener(this);
		getAppSettings().getPdfa3bValidationItem().setActionCommand("PDF/A-3b");
		getAppSettings().getPdfa3bValidationItem().addActionListener(this);
		getAppSettings().getPdfa3uValidationItem().setActionCommand("PDF/A-3u");
		getAppSettings().getPdfa3uValidationItem().addActionListener(this);
		getAppSettings().getPdfa3bZugferdValidationItem().setActionCommand("PDF/A-3b ZUGFeRD");
		getAppSettings().getPdfa3bZugferdValidationItem().addActionListener(this);
		getAppSettings().getPdfX1a2001ValidationItem().setActionCommand("PDF/X-1a:2001");
		getAppSettings().getPdfX1a2001ValidationItem().addActionListener(this);
		getAppSettings().getPdfX1a2003ValidationItem().setActionCommand("PDF/X-1a:2003");
		getAppSettings().getPdfX1a2003ValidationItem().addActionListener(this);
		getAppSettings().getPdfX3_2002ValidationItem().setActionCommand("PDF/X-3:2002");
		getAppSettings().getPdfX3_2002ValidationItem().addActionListener(this);
		getAppSettings().getPdfX3_2003ValidationItem().setActionCommand("PDF/X-3:2003");
		getAppSettings().getPdfX3_2003ValidationItem().addActionListener(this);
		getAppSettings().getPdfX4ValidationItem().setActionCommand("PDF/X-4");
		getAppSettings().getPdfX4ValidationItem().addActionListener(this);
		getAppSettings().getPdfX4pValidationItem().setActionCommand("PDF/X-4p");
		getAppSettings().getPdfX4pValidationItem().addActionListener(this);
		getAppSettings().getPdfX5gValidationItem().setActionCommand("PDF/X-5g");
		getAppSettings().getPdfX5gValidationItem().addActionListener(this);
		getAppSettings().getPdfX5gpValidationItem().setActionCommand("PDF/X-5gp");
		getAppSettings().getPdfX5gpValidationItem().addActionListener(this);

		// Pages
		getAppSettings().getAddBlankPageItem().setActionCommand("AddBlankPage"); //$NON-NLS-1$
		getAppSettings().getAddBlankPageItem().addActionListener(this);
		getAppSettings().getInsertPagesItem().setActionCommand("InsertPages"); //$NON-NLS-1$
		getAppSettings().getInsertPagesItem().addActionListener(this);
		getAppSettings().getAutoCreateBookmarkItem().setActionCommand("AutoCreateBookmark"); //$NON-NLS-1$
		getAppSettings().getAutoCreateBookmarkItem().addActionListener(this);
		getAppSettings().getAppendDocumentItem().setActionCommand("AppendSingleDocument"); //$NON-NLS-1$
		getAppSettings().getAppendDocumentItem().addActionListener(this);
		getAppSettings().getExtractPagesItem().setActionCommand("ExtractPages"); //$NON-NLS-1$
		getAppSettings().getExtractPagesItem().addActionListener(this);
		getAppSettings().getReplacePagesItem().setActionCommand("ReplacePages"); //$NON-NLS-1$
		getAppSettings().getReplacePagesItem().addActionListener(this);
		getAppSettings().getDeletePagesItem().setActionCommand("DeletePages"); //$NON-NLS-1$
		getAppSettings().getDeletePagesItem().addActionListener(this);
		getAppSettings().getRotatePageItem().setActionCommand("RotatePages"); //$NON-NLS-1$
		getAppSettings().getRotatePageItem().addActionListener(this);
		getAppSettings().getReversePagesItem().setActionCommand("ReversePages"); //$NON-NLS-1$
		getAppSettings().getReversePagesItem().addActionListener(this);
		getAppSettings().getResetFieldsBatchItem().setActionCommand("CropPages");
		getAppSettings().getResetFieldsBatchItem().addActionListener(this);
		// The shared constant keeps this command in step with any other code that compares against
		// resizePageAction.
		getAppSettings().getRearrangeResizePagesItem().setActionCommand(resizePageAction);
		getAppSettings().getRearrangeResizePagesItem().addActionListener(this);
		getAppSettings().getImpositionMenu().setActionCommand("Imposition");
		getAppSettings().getImpositionMenu().addActionListener(this);
		getAppSettings().getTemplatesItem().setActionCommand("Templates");
		getAppSettings().getTemplatesItem().addActionListener(this);
		getAppSettings().getLabelPagesItem().setActionCommand( "LabelPages");
		getAppSettings().getLabelPagesItem().addActionListener(this);
		getAppSettings().getDragAndCropItem().setActionCommand("CropPage");
		getAppSettings().getDragAndCropItem().addActionListener(this);

		// Comments
		getAppSettings().getFlattenPageCommentsItem().setActionCommand("FlattenAnnots");
		getAppSettings().getFlattenPageCommentsItem().addActionListener(this);
		getAppSettings().getUnflattenCommentsItem().setActionCommand("UnflattenAnnots");
		getAppSettings().getUnflattenCommentsItem().addActionListener(this);

		// Object editing and side panes
		getAppSettings().getEditInteractiveObjectsItem().setActionCommand("editobjects"); //$NON-NLS-1$
		getAppSettings().getEditInteractiveObjectsItem().addActionListener(this);
		getAppSettings().getMyCommentsItem().setActionCommand("showtoolchest"); //$NON-NLS-1$
		getAppSettings().getMyCommentsItem().addActionListener(this);
		getAppSettings().getTaggedPdfItem().setActionCommand("showtags"); //$NON-NLS-1$
		getAppSettings().getTaggedPdfItem().addActionListener(this);
		getAppSettings().getContentItem().setActionCommand("showContentTree"); //$NON-NLS-1$
		getAppSettings().getContentItem().addActionListener(this);

		// Add content
		getAppSettings().getAddTextAnnotationItem().setActionCommand("ContentAddFreeText");
		getAppSettings().getAddTextAnnotationItem().addActionListener(this);
		getAppSettings().getAddImageAnnotationItem().setActionCommand("ContentAddImage");
		getAppSettings().getAddImageAnnotationItem().addActionListener(this);
		getAppSettings().getContentCircleItem().setActionCommand("ContentAddCircle");
		getAppSettings().getContentCircleItem().addActionListener(this);
		getAppSettings().getContentSquareItem().setActionCommand("ContentAddSquare");
		getAppSettings().getContentSquareItem().addActionListener(this);
		// The shared constant keeps this command in step with any other code that compares against
		// CONTENT_ADD_POLYLINE.
		getAppSettings().getContentPolylineItem().setActionCommand(CONTENT_ADD_POLYLINE);
		getAppSettings().getContentPolylineItem().addActionListener(this);
		getAppSettings().getContentPolygonItem().setActionCommand("ContentAddPolygon");
		getAppSettings().getContentPolygonItem().addActionListener(this);
		getAppSettings().getContentCloudItem().setActionCommand("ContentAddCloud");
		getAppSettings().getContentCloudItem().addActionListener(this);
		getAppSettings().getContentLineItem().setActionCommand("ContentAddLine");
		getAppSettings().getContentLineItem().addActionListener(this);
		getAppSettings().getContentArrowItem().setActionCommand("ContentAddArrow");
		getAppSettings().getContentArrowItem().addActionListener(this);
		getAppSettings().getContentPencilItem().setActionCommand("ContentAddPencil");
		getAppSettings().getContentPencilItem().addActionListener(this);

		getAppSettings().getEditContentTextItem().setActionCommand("ContentEdit1");
		getAppSettings().getEditContentTextItem().addActionListener(this);
		// The command suffix of each edit content item is the same bit value passed to
		// hasActionFlag: 1, 2, 4, 8 and 16.
		getAppSettings().getEditContentTextItem().setSelected(hasActionFlag(1));

		// The icon size depends on whether full screen is on. It is scaled for the screen DPI each
		// time an icon is built.
		int ribbonIconSize = getSettingsStore().getRecentFiles().getIconSize(getSettingsStore().isFullScreen());
		// Each selected item below sets the button icon in turn. If several flags are set, the
		// last one checked wins, and flag 16 takes precedence over the others.
		if (getAppSettings().getEditContentTextItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), ItemTypeIcon.TEXT));
		}

		getAppSettings().getEditContentImagesItem().setActionCommand("ContentEdit2");
		getAppSettings().getEditContentImagesItem().addActionListener(this);
		getAppSettings().getEditContentImagesItem().setSelected(hasActionFlag(2));
		if (getAppSettings().getEditContentImagesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), ItemTypeIcon.IMAGE));
		}

		getAppSettings().getEditContentPathItem().setActionCommand("ContentEdit4");
		getAppSettings().getEditContentPathItem().addActionListener(this);
		getAppSettings().getEditContentPathItem().setSelected(hasActionFlag(4));
		if (getAppSettings().getEditContentPathItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), ItemTypeIcon.PATH));
		}

		getAppSettings().getEditContentShadesItem().setActionCommand("ContentEdit8");
		getAppSettings().getEditContentShadesItem().addActionListener(this);
		getAppSettings().getEditContentShadesItem().setSelected(hasActionFlag(8));
		if (getAppSettings().getEditContentShadesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), ItemTypeIcon.SHADE));
		}

		getAppSettings().getEditContentTextAndImagesItem().setActionCommand("ContentEdit16");
		getAppSettings().getEditContentTextAndImagesItem().addActionListener(this);
		getAppSettings().getEditContentTextAndImagesItem().setSelected(hasActionFlag(16));
		if (getAppSettings().getEditContentTextAndImagesItem().isSelected()) {
			getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(ribbonIconSize), ItemTypeIcon.TEXT_AND_IMG));
		}

		// Edit content button
		getAppSettings().getEditContentButton().setActionCommand("ContentEdit" + getDocumentOptions().getEditContentMode());
		getAppSettings().getEditContentButton().addActionListener(this);

		// Edit content tool items, selected from the bits of the current mode
		getAppSettings().getTextToolItem().setActionCommand("ContentEdit1");
		getAppSettings().getTextToolItem().addActionListener(this);
		// A mode of 5 (binary 101) selects the text item (bit 1) and the path item (bit 4), but
		// not the images item (bit 2). These tool items follow the edit content mode, while the
		// menu items above follow hasActionFlag, so the two sets read separate sources.
		getAppSettings().getTextToolItem().setSelected((1 & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getImagesToolItem().setActionCommand("ContentEdit2");
		getAppSettings().getImagesToolItem().addActionListener(this);
		getAppSettings().getImagesToolItem().setSelected((2  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditPathToolItem().setActionCommand("ContentEdit4");
		getAppSettings().getEditPathToolItem().addActionListener(this);
		getAppSettings().getEditPathToolItem().setSelected((4  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditShadesToolItem().setActionCommand("ContentEdit8");
		getAppSettings().getEditShadesToolItem().addActionListener(this);
		getAppSettings().getEditShadesToolItem().setSelected((8  & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		getAppSettings().getEditTextAndImagesToolItem().setActionCommand("ContentEdit16");
		getAppSettings().getEditTextAndImagesToolItem().addActionListener(this);
		getAppSettings().getEditTextAndImagesToolItem().setSelected((0x10 & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);

		//
		// Redactions /////////
		//
		getAppSettings().getMarkForRedactionItem().setActionCommand("Redaction");
		getAppSettings().getMarkForRedactionItem().addActionListener(this);
		getAppSettings().getApplyAllRedactionsItem().setActionCommand("ApplyAllRedactions");
		getAppSettings().getApplyAllRedactionsItem().addActionListener(this);

		//
		// Batch menu
		//
		getAppSettings().getApplyHeaderBatchItem().setActionCommand("BatchHeader");
		getAppSettings().getApplyHeaderBatchItem().addActionListener(this);
		getAppSettings().getApplyWatermarkBatchItem().setActionCommand("BatchWatermark");
		getAppSettings().getApplyWatermarkBatchItem().addActionListener(this);
		getAppSettings().getPreflightBatchItem().setActionCommand("BatchPreflight"); //$NON-NLS-1$
		getAppSettings().getPreflightBatchItem().addActionListener(this);
		getAppSettings().getPrintBatchItem().setActionCommand("PrintBatch"); //$NON-NLS-1$
		getAppSettings().getPrintBatchItem().addActionListener(this);
		getAppSettings().getExtractImagesBatchItem().setActionCommand("ImageBatch"); //$NON-NLS-1$
		getAppSettings().getExtractImagesBatchItem().addActionListener(this);
		getAppSettings().getRasterizeBatchItem().setActionCommand("RasterizeBatch"); //$NON-NLS-1$
		getAppSettings().getRasterizeBatchItem().addActionListener(this);
		getAppSettings().getSetSecurityBatchItem().setActionCommand("SecureBatch"); //$NON-NLS-1$
		getAppSettings().getSetSecurityBatchItem().addActionListener(this);
		getAppSettings().getExtractTextBatchItem().setActionCommand("ExtractBatch"); //$NON-NLS-1$
		getAppSettings().getExtractTextBatchItem().addActionListener(this);
		getAppSettings().getBatchMergeItem().setActionCommand("BatchMerge"); //$NON-NLS-1$
		getAppSettings().getBatchMergeItem().addActionListener(this);
		getAppSettings().getBatchConvertItem().setActionCommand("BatchConvert"); //$NON-NLS-1$
		getAppSettings().getBatchConvertItem().addActionListener(this);
		getAppSettings().getCropPagesBatchItem().setActionCommand("BatchCrop");
		getAppSettings().getCropPagesBatchItem().addActionListener(this);
		getAppSettings().getResizePagesItem().setActionCommand("BatchResize");
		getAppSettings().getResizePagesItem().addActionListener(this);
		getAppSettings().getBatchSplitItem().setActionCommand("BatchSplit");
		getAppSettings().getBatchSplitItem().addActionListener(this);
		getAppSettings().getInitialViewBatchItem().setActionCommand( "BatchInitialView");
		getAppSettings().getInitialViewBatchItem().addActionListener(this);
		getAppSettings().getOcrBatchItem().setActionCommand( "BatchOCR");
		getAppSettings().getOcrBatchItem().addActionListener(this);
		getAppSettings().getPdfaBatchItem().setActionCommand( "BatchPDFA");
		getAppSettings().getPdfaBatchItem().addActionListener(this);
		getAppSettings().getSvgBatchItem().setActionCommand( "BatchSVG");
		getAppSettings().getSvgBatchItem().addActionListener(this);
		getAppSettings().getBatchExportFormItem().setActionCommand( "BatchExportForm");
		getAppSettings().getBatchExportFormItem().addActionListener(this);
		getAppSettings().getOptimizeItem().setActionCommand( "BatchOptimize");
		getAppSettings().getOptimizeItem().addActionListener(this);
		getAppSettings().getSignBatchItem().setActionCommand( "BatchSign");
		getAppSettings().getSignBatchItem().addActionListener(this);
		getAppSettings().getDeletePagesBatchItem().setActionCommand( "BatchDeletePages");
		getAppSettings().getDeletePagesBatchItem().addActionListener(this);
		getAppSettings().getRotatePageBatchItem().setActionCommand( "BatchRotatePages");
		getAppSettings().getRotatePageBatchItem().addActionListener(this);
		getAppSettings().getDeleteCommentsBatchItem().setActionCommand("BatchDeleteComments");
		getAppSettings().getDeleteCommentsBatchItem().addActionListener(this);
		getAppSettings().getFlattenAllCommentsItem().setActionCommand( "BatchFlattenComments");
		getAppSettings().getFlattenAllCommentsItem().addActionListener(this);
		getAppSettings().getExportCommentsBatchItem().setActionCommand("BatchExportComments");
		getAppSettings().getExportCommentsBatchItem().addActionListener(this);
		getAppSettings().getFlattenAllFieldsBatchItem().setActionCommand("BatchFlattenFields");
		getAppSettings().getFlattenAllFieldsBatchItem().addActionListener(this);
		getAppSettings().getBatchResetFieldsItem().setActionCommand("BatchResetFields");
		getAppSettings().getBatchResetFieldsItem().addActionListener(this);

		//
		// Security menu
		//
		getAppSettings().getDocumentSecurityPropertiesItem().setActionCommand("Security"); //$NON-NLS-1$
		getAppSettings().getDocumentSecurityPropertiesItem().addActionListener(this);
		getAppSettings().getTrustedCertificatesItem().setActionCommand("TrustedCerts"); //$NON-NLS-1$
		getAppSettings().getTrustedCertificatesItem().addActionListener(this);
		getAppSettings().getDigitalIdsItem().setActionCommand("DigitalIDs"); //$NON-NLS-1$
		getAppSettings().getDigitalIdsItem().addActionListener(this);
		getAppSettings().getTimestampServersItem().setActionCommand("TimestampServers"); //$NON-NLS-1$
		getAppSettings().getTimestampServersItem().addActionListener(this);

		getAppSettings().getSignDocumentItem().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getSignDocumentItem().addActionListener(this);
		getAppSettings().getVisibleSignatureItem().setActionCommand("CertifyDocumentVisible");
		getAppSettings().getVisibleSignatureItem().addActionListener(this);
		getAppSettings().getInvisibleSignatureItem().setActionCommand("CertifyDocumentInvisible");
		getAppSettings().getInvisibleSignatureItem().addActionListener(this);

		// Add signature field item; the signature tool defaults are turned off while it runs
		getAppSettings().getAddSignatureFieldItem().setActionCommand(CommandIds.SIGN_DOCUMENT);		
		// This item does not use this class as its listener, so the SIGN_DOCUMENT command from it
		// never reaches this class's actionPerformed. It goes to the form field helper instead.
		getAppSettings().getAddSignatureFieldItem().addActionListener(new ActionListener() {		
			@Override		
			public void actionPerformed(ActionEvent e) {		
				// The signature tool defaults are off only for the length of the helper call. The
				// earlier state is put back afterwards, whether it was on or off.
				boolean flag = SignatureToolDefaults.isEnabled();		
				SignatureToolDefaults.setEnabled(false);		
				getFormFieldHelper().actionPerformed(e);		
				SignatureToolDefaults.setEnabled(flag);		
			}		
		});		

		getAppSettings().getMediaButton().setActionCommand("Image");
		getAppSettings().getMediaButton().addActionListener(this);
		getAppSettings().getAttachFileMediaItem().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileMediaItem().addActionListener(this);
		getAppSettings().getAttachFileAnnotationMediaItem().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationMediaItem().addActionListener(this);
		getAppSettings().getImageMediaItem().setActionCommand("Image");
		getAppSettings().getImageMediaItem().addActionListener(this);
		getAppSettings().getLinkMediaItem().setActionCommand("Link");
		getAppSettings().getLinkMediaItem().addActionListener(this);
		getAppSettings().getSoundMediaItem().setActionCommand("Sound");
		getAppSettings().getSoundMediaItem().addActionListener(this);

		// The sign button, the digital IDs button item and the sign document item all send
		// "SignDocument".
		getAppSettings().getSignDocumentButton().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getSignDocumentButton().addActionListener(this);

		getAppSettings().getDigitalIdsButtonItem().setActionCommand("SignDocument"); //$NON-NLS-1$
		getAppSettings().getDigitalIdsButtonItem().addActionListener(this);

		getAppSettings().getScanPdfButton().setActionCommand("ScanDefault"); //$NON-NLS-1$
		getAppSettings().getScanPdfButton().addActionListener(this);

		getAppSettings().getCropPagesButton().setActionCommand("CropPage");
		getAppSettings().getCropPagesButton().addActionListener(this);

		getAppSettings().getEmailPdfButton().setActionCommand("Email"); //$NON-NLS-1$
		getAppSettings().getEmailPdfButton().addActionListener(this);
		getAppSettings().getAttachFileButton().setActionCommand("AttachFile"); //$NON-NLS-1$
		getAppSettings().getAttachFileButton().addActionListener(this);
		getAppSettings().getAttachFileAnnotationButton().setActionCommand("AttachFileAnnot"); //$NON-NLS-1$
		getAppSettings().getAttachFileAnnotationButton().addActionListener(this);

		getAppSettings().getEmailItem().setActionCommand("Email"); //$NON-NLS-1$
		getAppSettings().getEmailItem().addActionListener(this);

		getAppSettings().getTagArtifactItem().setActionCommand("TagArtifact");
		getAppSettings().getTagArtifactItem().addActionListener(this);

		getAppSettings().getSignXodoSignItem().setActionCommand("XodoSignSign");
		getAppSettings().getSignXodoSignItem().addActionListener(this);

		getAppSettings().getEmailXodoSignItem().setActionCommand("XodoSignEmail");
		getAppSettings().getEmailXodoSignItem().addActionListener(this);

		getAppSettings().getLogOutItem().setActionCommand("XodoSignLogout");
		getAppSettings().getLogOutItem().addActionListener(this);

		// The one flag drives both the menu layout's sign feature and the log out item, so the two
		// stay in step. The log out item is updated even when there is no menu layout.
		boolean sign = !SignHelper.isAvailable();
		if(getMenuLayout() != null) {
			getMenuLayout().setSignFeatureVisible(sign);
		}
		getAppSettings().getLogOutItem().setVisible(sign);

		// Shared by the ten add-content items below. A right click on one of them opens the tool
		// popup instead of running the command.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release, because platforms differ
				// on which of the two events carries it.
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopupMenu(e);
			}

			private void showPopupMenu(MouseEvent e) {
				// The listener must only be added to JMenuItem sources, or this cast fails.
				JMenuItem mnu = (JMenuItem) e.getSource();
				String command = mnu.getActionCommand();

				// The tool's command is appended. For example, the circle item gives
				// "ToolPropertiesContentAddCircle" and "ToolStickyContentAddCircle".
				ribbonFrame.getActiveDocument().getAnnotationToolbar().getToolPropertiesButton().setActionCommand("ToolProperties"+command);
				ribbonFrame.getActiveDocument().getAnnotationToolbar().getStickyButton().setVisible(true);
				ribbonFrame.getActiveDocument().getAnnotationToolbar().getStickyButton().setActionCommand("ToolSticky"+command);
				// The sticky item's check mark shows whether the tool is currently enabled for
				// this command.
				ribbonFrame.getActiveDocument().getAnnotationToolbar().getStickyButton().setSelected(ViewerController.isToolEnabled(command));

				// This is a substring match, so any command containing "ContentAddImage" gets the
				// properties-only popup.
				if (command.contains("ContentAddImage")) {
					JPopupMenu popupMenu = new JPopupMenu();
					// A Swing component has only one parent, so adding the properties item here
					// takes it out of the toolbar popup menu.
					popupMenu.add(ribbonFrame.getActiveDocument().getAnnotationToolbar().getToolPropertiesButton());

					// The event position is relative to the menu item, and adding the item's own
					// position converts it to parent coordinates. For example, an item at x=40
					// clicked at x=10 opens the popup at x=50.
					popupMenu.show(mnu.getParent(), mnu.getX() + e.getX(), mnu.getY() + e.getY());
				} else {
					// Every tool except the image tool uses the shared toolbar popup, which
					// includes the sticky item made visible above.
					ribbonFrame.getActiveDocument().getAnnotationToolbar().getToolMenu().show(mnu.getParent(), mnu.getX() + e.getX(), mnu.getY() + e.getY());
				}				
			}
		};

		getAppSettings().getAddTextAnnotationItem().addMouseListener(ma);
		getAppSettings().getAddImageAnnotationItem().addMouseListener(ma);
		getAppSettings().getContentCircleItem().addMouseListener(ma);
		getAppSettings().getContentSquareItem().addMouseListener(ma);
		getAppSettings().getContentPolylineItem().addMouseListener(ma);
		getAppSettings().getContentPolygonItem().addMouseListener(ma);
		getAppSettings().getContentCloudItem().addMouseListener(ma);
		getAppSettings().getContentLineItem().addMouseListener(ma);
		getAppSettings().getContentArrowItem().addMouseListener(ma);
		getAppSettings().getContentPencilItem().addMouseListener(ma);

		// Setting the command after adding the listener works, because the command is read only
		// when the event fires.
		getAppSettings().getCompareSideBySideItem().addActionListener(this);
		getAppSettings().getCompareSideBySideItem().setActionCommand("CompareSideBySide");
		getAppSettings().getSplitViewItem().addActionListener(this);
		getAppSettings().getSplitViewItem().setActionCommand("CompareSplitView");
		getAppSettings().getCompareOverlayItem().addActionListener(this);
		getAppSettings().getCompareOverlayItem().setActionCommand("CompareLayers");	
	}

	// Tests the given flags against the numeric edit content mode setting.
	private boolean hasActionFlag(int flags) {
		// A blank mode counts as no flags set, so the parse below never sees it.
		if (ColorUtil.isBlank(getDocumentOptions().getEditContentMode())) {
			return false;
		}
		// Any bit shared between flags and the parsed mode makes this true; e.g. flags 4 and mode
		// "6" give 4 & 6 = 4. A non-numeric mode makes Integer.valueOf throw
		// NumberFormatException.
		return ((flags & Integer.valueOf(getDocumentOptions().getEditContentMode()).intValue()) > 0);
	}

	@Override
	public void initDocumentTab(NotesViewer documentFrame) {
		super.initDocumentTab(documentFrame);

		((DocumentFrame) documentFrame).createRightPane(this);
		((DocumentFrame) documentFrame).getRightPane().setDocument(documentFrame.getDocument());

		// Tool items are appended in this order after whatever the base setup added.
		documentFrame.getToolItems().add(getAppSettings().getCropPagesButton());
		documentFrame.getToolItems().add(getAppSettings().getAttachFileAnnotationButton());
		documentFrame.getToolItems().add(getAppSettings().getAddTextAnnotationItem());
		documentFrame.getToolItems().add(getAppSettings().getAddImageAnnotationItem());
			
		// With a toolbar controller, the shapes go in as one menu; otherwise each shape item is
		// added on its own.
		if (toolbarController != null) {
			documentFrame.getToolItems().add(getAppSettings().getShapesMenu());
		} else {
			documentFrame.getToolItems().add(getAppSettings().getContentArrowItem());
			documentFrame.getToolItems().add(getAppSettings().getContentCircleItem());
			documentFrame.getToolItems().add(getAppSettings().getContentCloudItem());
			documentFrame.getToolItems().add(getAppSettings().getContentLineItem());
			documentFrame.getToolItems().add(getAppSettings().getContentPencilItem());
			documentFrame.getToolItems().add(getAppSettings().getContentPolygonItem());
			documentFrame.getToolItems().add(getAppSettings().getContentPolylineItem());
			documentFrame.getToolItems().add(getAppSettings().getContentSquareItem());
		}
		
		documentFrame.setDisplayMode(getDocumentOptions().getDisplayMode());
		ComponentUtils.setShowTabOrder(documentFrame, getDocumentOptions().isShowTabOrder());

		((StudioViewer) documentFrame).addNavigationListener(this);
		((StudioViewer) documentFrame).addViewerListener(this);

		ComponentUtils.setBooleanProperty(documentFrame, Boolean.TRUE);

		documentFrame.getFieldController().setFormFieldHelper(getFormFieldHelper());

		// The field controller always gets the helper above; the frame installs it only when there
		// is no menu layout.
		if (getMenuLayout() == null) {
			documentFrame.installFormFieldHelper(getFormFieldHelper());
		}

		// layers panel features are only available in professional mode.
		((DocumentFrame) documentFrame).getLayersPane().getAddLayerButton().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getImportButton().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getPropertiesMenuItem().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getTopSeparator().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getBottomSeparator().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getFlattenLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getFlattenLayersItem().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getDeleteLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getMergeLayersMenuItem().setVisible(getDocumentOptions().isProfessional());
		((DocumentFrame) documentFrame).getLayersPane().getMergeMenuItem().setVisible(getDocumentOptions().isProfessional());
		
		((DocumentFrame) documentFrame).updateBuyNowButton();
	}
	@Override
	protected void syncViewToggles(NotesViewer documentFrame) {
		super.syncViewToggles(documentFrame);

		// These casts require the frame to be a ViewToggleFrame; any other type throws
		// ClassCastException.
		getAppSettings().getTaggedPdfItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getViewToolbar().getTaggedPdfToggle().isSelected());
		getAppSettings().getContentItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getViewToolbar().getContentToggle().isSelected());
		// The My Comments toggle can be absent, and then its menu item keeps its current
		// selection.
		if (((com.solvalio.notes.ViewToggleFrame) documentFrame).getCommentsToolbar().getMyCommentsToggle() != null) {
			getAppSettings().getMyCommentsItem().setSelected(((com.solvalio.notes.ViewToggleFrame) documentFrame).getCommentsToolbar().getMyCommentsToggle().isSelected());
		}
	}
	public static final String batchFlattenFieldsAction = "BatchFlattenFields"; //$NON-NLS-1$

	/**
	 * Labels are looked up once, when the enum is initialized. A later change to the bundle is not
	 * reflected.
	 */
	enum ConvertTarget {
		WORD(LabelBundle.lookup.getString("ConvertToDocX")),
		EXCEL(LabelBundle.lookup.getString("ConvertToExcel")),
		POWERPOINT(LabelBundle.lookup.getString("ConvertToPowerPoint"));

		private String label;

		private ConvertTarget(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Process the actions of the menu items.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// On macOS with Java 11, a checkbox menu item fired with the Command key held is only
		// logged and otherwise ignored. Every other source and modifier combination goes on to
		// dispatch.
		if (Platform.isMac() && Platform.getJavaVersion() == 11) {
			if ((e.getModifiers() & ActionEvent.META_MASK) == ActionEvent.META_MASK) {
				if (e.getSource() instanceof JCheckBoxMenuItem) {
					AppLog.log("Mac Java 11 Bug Workaround: " + e.getActionCommand()); //$NON-NLS-1$
					return;
				}
			}			
		}
		
		// The tool is recorded before dispatch, so it is remembered as last used even when the
		// superclass handles it or a branch returns early.
		if (MenuBuilder.editModeItems.contains(e.getActionCommand())) {
			getDocumentOptions().setLastUsedTool(e.getActionCommand());
		}

		// Most branches compare the command with ==, which only matches the same String instance.
		// Literals and the constants of this class are interned, but a command built at runtime
		// would skip those branches and reach the superclass. Branches using startsWith, contains
		// or a map lookup depend on order: a command is taken by the first test it passes.
		if (e.getActionCommand() == "CreateNewAction") { //$NON-NLS-1$
			ActionSequence as = new ActionSequence();
			as.setRibbon(getSettingsStore());
			(new ActionTreeController(
					getAppSettings(), getSettingsStore(), as)).show();
		} else if (e.getActionCommand() == "ManageActions") { //$NON-NLS-1$
			(new ActionManagerDialog(getAppSettings(), getSettingsStore())).showDialog();
		} else if (e.getActionCommand().startsWith("ShowActionWizard")) { //$NON-NLS-1$
			ActionSequence as = (ActionSequence) ((JComponent) e.getSource()).getClientProperty(
					"ShowActionWizard"); //$NON-NLS-1$
			// Nothing happens unless the source carries an ActionSequence under ShowActionWizard.
			// The sequence is stored and its index recorded as the last one used. The editor then
			// opens on the object returned by fromSettings, and setRecursive and setRibbon apply
			// to that object.
			if (as != null) {
				getSettingsStore().addActionSequence(as, false, true);
				getDocumentOptions().setLastActionIndex(getDocumentOptions().getActionSequences().indexOf(as));
				ActionSequence wizard = ActionSequence.fromSettings(as.toSettings());
				wizard.setRecursive(true);
				wizard.setRibbon(getSettingsStore());
				openContentEditor(wizard);
			}
		} else if (e.getActionCommand() == "BatchHeader") { //$NON-NLS-1$
			buildHeaderMenu();
		} else if (e.getActionCommand() == "BatchWatermark") { //$NON-NLS-1$
			buildWatermarkMenu();
		} else if (e.getActionCommand() == "BatchPreflight") { //$NON-NLS-1$
			openPageDialog();
		} else if (e.getActionCommand() == "PrintBatch") { //$NON-NLS-1$
			openLayoutDialog();
		} else if (e.getActionCommand() == "ImageBatch") { //$NON-NLS-1$
			openBookmarkDialog();
		} else if (e.getActionCommand().equals("RasterizeBatch")) { //$NON-NLS-1$
			new BatchRasterizeTask().start(this);
		} else if (e.getActionCommand() == secureBatchCommand) {
			openLinkDialog();
		} else if (e.getActionCommand() == "ExtractBatch") { //$NON-NLS-1$
			openSecurityDialog();
		} else if (e.getActionCommand() == "ManageStamps") { //$NON-NLS-1$
			// the stamp chosen in the stamp manager is placed on the page with the mouse
			StampManagerDialog manager = new StampManagerDialog(this);
			com.solvalio.pdfStudio.util.StampAppearance stamp = manager.chooseStamp(null);
			getMenuLayout().buildStampMenu();
			if (stamp != null) {
				placeStamp(stamp, manager.createContext());
			}
		} else if (e.getActionCommand() == "CustomStamp") { //$NON-NLS-1$
			// the stamp picked in the Stamps menu is placed on the page with the mouse, as the stamp manager's OK does
			Object stamp = ((JComponent) e.getSource()).getClientProperty("RubberStampList"); //$NON-NLS-1$
			if (stamp instanceof com.solvalio.pdfStudio.util.StampAppearance) {
				placeStamp((com.solvalio.pdfStudio.util.StampAppearance) stamp, new StampManagerDialog(this).createContext());
			}
		} else if (e.getActionCommand() == "CreateTextStamp" || e.getActionCommand() == "CreateImageStamp" //$NON-NLS-1$ //$NON-NLS-2$
				|| e.getActionCommand() == "CreatePDFStamp" || e.getActionCommand() == "CreateCustomStamp") { //$NON-NLS-1$ //$NON-NLS-2$
			// the stamp made with the stamp manager's create form goes into the stamp list and is placed with the mouse
			StampManagerDialog manager = new StampManagerDialog(this);
			com.solvalio.pdfStudio.util.StampAppearance stamp = manager.createStamp(e.getActionCommand());
			if (stamp != null) {
				getMenuLayout().buildStampMenu();
				placeStamp(stamp, manager.createContext());
			}
		} else if (e.getActionCommand() == "CreateSignatureStamp" || e.getActionCommand() == "ManageSignatureStamps") { //$NON-NLS-1$ //$NON-NLS-2$
			editSignatures(e.getActionCommand() == "CreateSignatureStamp"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "CreateNew") { //$NON-NLS-1$
			createNewDocument();
		} else if (e.getActionCommand() == "Save") { //$NON-NLS-1$
			// When the save item is disabled, Save falls back to the save-as path with no filter.
			if (ribbonFrame.getSaveItem().isEnabled()) {
				// Pending edits are committed first so they are part of what is saved.
				getDocument().stopEditing();
				if (toolbarController != null && getDocument().getPDFDocument() != null) {
					toolbarController.updateDocumentState();
				}

				final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
				if (doc != null && doc.getDataSource() instanceof XodoFile) {
					// A UtilityException from the cloud save is dropped without a message. Any
					// other exception is logged and reported.
					try {
						toolbarController.initFromDocument(doc);
					} catch (UtilityException e1) {
						// Eat
					} catch (Exception e1) {
						Logger.log(e1);
						reportError(e1.getMessage(), e1);
					}
				} else {
					// The local save is queued on the event thread, so it runs after this handler
					// and the state update above have finished.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							getDocument().save();
						}
					});
				}
			} else {
				exportDocument(null);
			}
		} else if (e.getActionCommand() == "SaveAs") { //$NON-NLS-1$
			// A filter is chosen only on macOS. It is the "filter" client property of a
			// JCommandMenuButton, or the PDF filter for any other source. On other platforms null
			// is passed.
			FileFilter filter = null;
			if (Platform.isMac()) {
				if (e.getSource() instanceof JCommandMenuButton) {
					filter = (FileFilter) ((JCommandMenuButton) e.getSource()).getClientProperty("filter"); //$NON-NLS-1$
				} else {
					filter = DocumentImporter.pdfFilter;
				}
			}
			exportDocument(filter);
		} else if (e.getActionCommand() == "ReduceFileSize") { //$NON-NLS-1$
			applyReduceProfile(null);
		} else if (e.getActionCommand() == "SaveAsLinearized") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAs(null);
		} else if (e.getActionCommand() == "SaveAsPDFA1A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatA();
		} else if (e.getActionCommand() == "SaveAsPDFA1B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA1b();
		} else if (e.getActionCommand() == "SaveAsPDFA2A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatB();
		} else if (e.getActionCommand() == "SaveAsPDFA2B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA2b();
		} else if (e.getActionCommand() == "SaveAsPDFA3A") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfFormatC();
		} else if (e.getActionCommand() == "SaveAsPDFA3B") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA3b();
		} else if (e.getActionCommand() == "SaveAsPDFA2U") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA2u();
		} else if (e.getActionCommand() == "SaveAsPDFA3U") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfA3u();
		} else if (e.getActionCommand() == "SaveAsPDFX1a2003") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfXOne();
		} else if (e.getActionCommand() == "SaveAsPDFX3_2003") { //$NON-NLS-1$
			((DocumentFrame) getDocument()).saveAsPdfXTwo();
		} else if (e.getActionCommand() == "SaveAsSVG") { //$NON-NLS-1$
			convertToFormat(this, "SVG"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "SaveAsHTML") { //$NON-NLS-1$
			convertToFormat(this, "HTML"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "SaveAsWord") { //$NON-NLS-1$
			try {
				convertToDocX();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToDocx") { //$NON-NLS-1$
			try {
				convertToDocX();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToExcel") { //$NON-NLS-1$
			try {
				convertToXlsx(); 
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ConvertToPPT") { //$NON-NLS-1$
			try {
				convertToPptx();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "Revert") { //$NON-NLS-1$
			final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			// Revert with no document does nothing and is not counted.
			if (doc != null) {
				UsageStats.revertCount++;
				if (doc.getDataSource() instanceof XodoFile) {
					// The current view state is captured into the document's client properties
					// before the cloud reload starts.
					getDocument().putClientProperty(ViewState.VIEW_STATE_KEY,
							ViewState.capture(getDocument()));
					toolbarController.handleEvent((XodoFile) doc.getDataSource());
				} else if (doc.getDataSource() instanceof PdfFileSource) {
					File file = ((PdfFileSource) doc.getDataSource()).getFile();
					// A file that no longer exists is skipped without a message. A PDFException on
					// reopening is only logged.
					if (file != null && file.exists()) {
						try {
							openDroppedFile(file, getDocument());
						} catch (PDFException ignored) {
							Logger.log(ignored);
						}
					}
				} else {
					// Sources that are neither cloud nor file are reloaded through revertDocument.
					getDocument().revertDocument();
				}
			}
		} else if (e.getActionCommand() == "ExtractText") { //$NON-NLS-1$
			try {
				exportText();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ExtractRichText") { //$NON-NLS-1$
			try {
				exportRichText();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "PerformOCR") { //$NON-NLS-1$
			try {
				runOcr();
			} catch (PDFPermissionException ppe1) {
				reportError(null, ppe1);
			}
		} else if (e.getActionCommand() == "EditableOCR") { //$NON-NLS-1$

		} else if (e.getActionCommand() == "Sanitize") { //$NON-NLS-1$
			// Sanitizing runs on a new thread, off the event thread, as do applying all redactions
			// and the custom header, watermark and split profiles.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sanitize(DocumentActions.this);
				}
			}).start();
		} else if (e.getActionCommand() == "ImportImages") { //$NON-NLS-1$
			importImages();
		} else if (e.getActionCommand() == "ExportImagesJPEG") { //$NON-NLS-1$
			exportJpeg();
		} else if (e.getActionCommand() == "ExportImagesTIFF") { //$NON-NLS-1$
			exportTiff();
		} else if (e.getActionCommand() == "ExportImagesPNG") { //$NON-NLS-1$
			exportPng();
		} else if (e.getActionCommand() == "ExportImagesGIF") { //$NON-NLS-1$
			exportGif();
		} else if (e.getActionCommand() == "RasterizePDF") { //$NON-NLS-1$
			try {
				showSecurityDialog();
			} catch (PDFPermissionException ppe) {
				reportError(null, ppe);
			}
		} else if (e.getActionCommand() == "ExportAllImages") { //$NON-NLS-1$
			exportAllImages();
		} else if (e.getActionCommand() == "ImportFormFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ImportFormXFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ImportFormXDP") { //$NON-NLS-1$
			importFormData(e.getActionCommand());
		} else if (e.getActionCommand() == "ExportFormFDF" ||  //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXFDF" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXDP" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormXML" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormCSV" || //$NON-NLS-1$
				e.getActionCommand() == "ExportFormText") { //$NON-NLS-1$
			exportForm(this, e.getActionCommand());
		} else if (e.getActionCommand() == "ExportAnnotsFDF") { //$NON-NLS-1$
			((CommentListPanel) getDocument().getCommentsPanel())
					.exportFdf();
		} else if (e.getActionCommand() == "ExportAnnotsXFDF") { //$NON-NLS-1$
			((CommentListPanel) getDocument().getCommentsPanel())
					.exportXfdf();
		} else if (e.getActionCommand() == "ExportAnnotsText") { //$NON-NLS-1$
			CommentSummaryExporter.exportText(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsXML") { //$NON-NLS-1$
			CommentSummaryExporter.exportXml(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsCSV") { //$NON-NLS-1$
			CommentSummaryExporter.exportCsv(getDocument());
		} else if (e.getActionCommand() == "ExportAnnotsPDF") { //$NON-NLS-1$
			//Let's convert the current markup annotations to page view.
			if (getDocument().getPDFDocument() != null) {
				try {
					// For example, base name Report gives a suggested file Report Comments.pdf.
					// Cancelling the chooser returns without exporting.
					String fileName = ColorUtil.getBaseName(getDocument().getPDFDocument().getDataSource().getName()); 
					fileName += " Comments"; //$NON-NLS-1$
					File file = FileDialogUtils.chooseFileToOpen(getDocument(), fileName + ".pdf", true, FileDialogUtils.pdfFileFilter, new String[] {"pdf"}, "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
					if (file == null) {
						return;
					}
					
					((CommentExportPanel) getDocument().getCommentsPanel()).renderPendingDocument();
					
					// The comments panel must be a CommentExportPanel. Its pending content is
					// rendered, then painted onto a blank document at 792 by 612 points, which is
					// 11 by 8.5 inches at 72 points per inch.
					PdfDocumentReader exportDoc = EditionUtil.createBlankDocument();
					CommentExportPanel.paintComponentToPage(getDocument().getCommentsPanel().getContentComponent(), exportDoc, 792.0, 612.0);
					// The count is raised before saving, so a failed save is still counted.
					PdfUsageStats.commentsPdfExportCount++;
					exportDoc.saveToFile(file.getAbsolutePath());					
				} catch (Exception ex) {
					Logger.log(ex);
					MessageDialog.showErrorWithException(getDocument(), AnnotationStrings.bundle.getString("ExportComments"), ex.getMessage(), ex); //$NON-NLS-1$
				}
			} else {
				MessageDialog.showWarning(getDocument(), AnnotationStrings.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == "ExportHighlightedText") { //$NON-NLS-1$
			CommentSummaryExporter.exportHighlightedText(getDocument());
		} else if (e.getActionCommand() == "ShowHints") { //$NON-NLS-1$
			new WelcomeTour(this).showWelcomeTour();
			UsageStats.hintsShownCount++;
		} else if (e.getActionCommand() == "ImportAnnotsFDF" || e.getActionCommand() == "ImportAnnotsXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				e.getActionCommand() == "ImportAnnotsPDF") { //$NON-NLS-1$
			importAnnots(e.getActionCommand());
		} else if (e.getActionCommand() == "FlattenFields") { //$NON-NLS-1$
			flattenFormFields(this);
		} else if (e.getActionCommand() == "SetCalcOrder") { //$NON-NLS-1$
			runExport();
		} else if (e.getActionCommand() == "EditFields") { //$NON-NLS-1$
			if (toolbarController != null) {
				if (getDocument().getPDFDocument() != null) {
					// With a ribbon, the forms task is selected, revealing its contextual group if
					// it has one. Nothing happens when no document is open. Without a ribbon, form
					// editing is entered directly.
					RibbonTask t = ribbonFrame.getRibbon().getSelectedTask();
					if (t != ribbonFrame.getRibbonManager().getFormsTask()) {
						if (ribbonFrame.getRibbonManager().getFormsTask().getContextualGroup() != null) {
							ribbonFrame
									.getRibbon()
									.setVisible(
											ribbonFrame.getRibbonManager().getFormsGroup(),
											true);
						}
						ribbonFrame.getRibbon().setSelectedTask(ribbonFrame.getRibbonManager().getFormsTask());
					}
				}
			} else {
				enterFormEditing();
			}
		} else if (e.getActionCommand() == "CloseFormEditing") { //$NON-NLS-1$
			if (toolbarController != null) {
				RibbonTask t = ribbonFrame.getRibbon().getSelectedTask();
				if (t == ribbonFrame.getRibbonManager().getFormsTask() ||
						t == ribbonFrame.getRibbonManager().getFormsTask()) {
					// Leaving from the forms task or the form fields band's task moves the ribbon
					// to the task at index 1. Form editing is exited in every case.
					ribbonFrame.getRibbon().setSelectedTask(ribbonFrame.getRibbon().getTask(1));
				}
			}
			exitFormEditing();
		} else if (e.getActionCommand() == "ShowTabNumbers") { //$NON-NLS-1$
			if (e.getSource() instanceof org.pushingpixels.flamingo.api.common.AbstractCommandButton) getAppSettings().getShowTabOrderItem().setSelected(((org.pushingpixels.flamingo.api.common.AbstractCommandButton) e.getSource()).getActionModel().isSelected()); // the ribbon's toggle, where no contextual group keeps it with the menu item
			updateBoxVisibility();
		} else if (e.getActionCommand() == "FlattenAnnots") { //$NON-NLS-1$
			flattenComments(this, FlattenCommentsDialog.FlattenMode.FLATTEN, null);
		} else if (e.getActionCommand() == "UnflattenAnnots") { //$NON-NLS-1$
			flattenComments(this, FlattenCommentsDialog.FlattenMode.UNFLATTEN, null);
		} else if (e.getActionCommand() == "License") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				new RegistrationDialog(getSettingsStore(), getAppSettings()).openDialog();
			} else {
				getSettingsStore().showLicenseDialog(ribbonFrame);
			}
		} else if (e.getActionCommand() == "RemoveDemoWatermark") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				MessageDialog.showWarningPanel(getAppSettings(), LabelBundle.lookup.getString("DemoBuy")); //$NON-NLS-1$
			} else {
				getSettingsStore().removeDemoWatermark(getAppSettings(), true, false);
			}
		} else if (e.getActionCommand() == "RemoveDemoWatermarkBatch") { //$NON-NLS-1$
			if (EditionUtil.usesRegistration()) {
				MessageDialog.showWarningPanel(getAppSettings(), LabelBundle.lookup.getString("DemoBuy")); //$NON-NLS-1$
			} else {
				(new BatchWatermarkRemover()).run(this, getAppSettings());
			}
		} else if (e.getActionCommand() == "AddBlankPage") { //$NON-NLS-1$
			try {
				saveDocumentAs();
			} catch (PDFException ex) {
				reportError(LabelBundle.lookup.getString("NewDocument"), ex); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == "InsertPages") { //$NON-NLS-1$
			insertPages();
		} else if (e.getActionCommand() == "AppendSingleDocument") { //$NON-NLS-1$
			appendDocument();
		} else if (e.getActionCommand() == "BatchMerge") { //$NON-NLS-1$
			mergeDocuments(true, ((Component) e.getSource()).getName());
		} else if (e.getActionCommand() == "BatchMergeOpen") { //$NON-NLS-1$
			Vector<PdfDocumentReader> opendocs2 = new Vector<PdfDocumentReader>();
			// Documents are gathered from the selected tab indexes. The selection is cleared
			// before the merge dialog opens.
			for (Integer i : selectedTabs) {
				opendocs2.add((PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane()
						.getComponentAt(i.intValue())).getPDFDocument());
			}
			clearTabSelection(null);
			createMergeDialog(false, ((Component) e.getSource()).getName(),
					opendocs2);
		} else if (e.getActionCommand() == "FromSVG") { //$NON-NLS-1$
			// The preselected filter is picked by index into the array from getOpenFilters, as in
			// the cmdOpen branches below. Reordering that array changes which filter is
			// preselected.
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[5]);
		} else if (e.getActionCommand() == "FromDWG") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.autocadFilters, DocumentImporter.autocadFilters[0]);
		} else if (e.getActionCommand() == "BatchMergeAppend") { //$NON-NLS-1$
			batchMerge();
		} else if (e.getActionCommand() == "BatchConvert") { //$NON-NLS-1$
			batchCreate();
		} else if (e.getActionCommand() == "BatchCrop") { //$NON-NLS-1$
			batchIdentify();
		} else if (e.getActionCommand() == "BatchResize") { //$NON-NLS-1$
			batchAdd();
		} else if (e.getActionCommand() == "BatchSplit") { //$NON-NLS-1$
			splitDocument();
		} else if (e.getActionCommand() == "BatchInitialView") { //$NON-NLS-1$
			openSignatureDialog();
		} else if (e.getActionCommand() == "BatchOCR") { //$NON-NLS-1$
			openRjDialog();
		} else if (e.getActionCommand() == "BatchPDFA") { //$NON-NLS-1$
			openCropDialog();
		} else if (e.getActionCommand() == "BatchPDFX") { //$NON-NLS-1$
			openMarkupDialog();
		} else if (e.getActionCommand() == "BatchSVG") { //$NON-NLS-1$
			openStampDialog();
		} else if (e.getActionCommand() == "BatchHTML") { //$NON-NLS-1$
			openRedactDialog();
		} else if (e.getActionCommand() == "BatchExportForm") { //$NON-NLS-1$
			openCompressDialog();
		} else if (e.getActionCommand().equals("BatchOptimize")) { //$NON-NLS-1$
			optimizeDocument();
		} else if (e.getActionCommand().equals("BatchSign")) { //$NON-NLS-1$
			openFormsDialog();
		} else if (e.getActionCommand().equals("BatchDeletePages")) { //$NON-NLS-1$
			new BatchDeletePagesTask().start(this);
		} else if (e.getActionCommand().equals("BatchRotatePages")) { //$NON-NLS-1$
			new BatchRotatePagesTask().start(this);
		} else if (e.getActionCommand().equals("BatchDeleteComments")) { //$NON-NLS-1$
			new BatchDeleteCommentsTask().start(this);
		} else if (e.getActionCommand().equals("BatchFlattenComments")) { //$NON-NLS-1$
			new StartupSessionHandler().start(this);
		} else if (e.getActionCommand().equals("BatchExportComments")) { //$NON-NLS-1$
			new AnnotationExporter().start(this);
		} else if (e.getActionCommand().equals(batchFlattenFieldsAction)) {
			new BatchFlattenFieldsTask().start(this);
		} else if (e.getActionCommand().equals("BatchResetFields")) { //$NON-NLS-1$
			new FormFlattenTask().start(this);
		} else if (e.getActionCommand() == "SplitDocument") { //$NON-NLS-1$
			showSplitDialog();
		} else if (e.getActionCommand() == "AutoCreateBookmark" || e.getActionCommand() == "CreateBookmark") { //$NON-NLS-1$ //$NON-NLS-2$
			editBookmarks(e.getActionCommand() == "CreateBookmark"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ExtractPages") { //$NON-NLS-1$
			extractPages();
		} else if (e.getActionCommand() == "DeletePages") { //$NON-NLS-1$
			deletePages();
		} else if (e.getActionCommand() == ROTATE_PAGES) {
			rotatePages(this, getDocument(), null, true);
		} else if (e.getActionCommand() == "ReversePages") { //$NON-NLS-1$
			reversePages();
		} else if (e.getActionCommand() == "CropPages") { //$NON-NLS-1$
			isChangeBlocked(this, getDocument());
		} else if (e.getActionCommand() == resizePageAction) {
			resizePages(getAppSettings(), getDocument());
			updateSaveButtons();
		} else if (e.getActionCommand() == "Imposition") { //$NON-NLS-1$
			createImposition(null);
		} else if (e.getActionCommand().startsWith("ImpositionProfile")) { //$NON-NLS-1$
			// The rest after the prefix is the profile name, e.g. ImpositionProfileBooklet looks
			// up Booklet. The exact command Imposition is matched earlier and opens with no
			// profile.
			createImposition(ImpositionProfiles.get(e.getActionCommand().substring("ImpositionProfile".length()))); //$NON-NLS-1$
		} else if (e.getActionCommand() == "LabelPages") { //$NON-NLS-1$
			showPageLabels();
		} else if (e.getActionCommand() == "ReplacePages") { //$NON-NLS-1$
			replacePages();
		} else if (e.getActionCommand() == "MSPurview") { //$NON-NLS-1$
			openInspector();
		} else if (e.getActionCommand() == "Security") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.SECURITY_TAB);
		} else if (e.getActionCommand() == "DocPropsInitView") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.INITIAL_VIEW_TAB);
		} else if (e.getActionCommand() == "DocPropsFonts") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.FONTS_TAB);
		} else if (e.getActionCommand() == "DocPropsJavaScript") { //$NON-NLS-1$
			showDocumentProperties("JavaScript"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "Properties") { //$NON-NLS-1$
			showDocumentProperties(ActionDialog.DESCRIPTION_TAB);
		} else if (e.getActionCommand() == "ScanTwain") { //$NON-NLS-1$
			// Each scan source is recorded before scanning so ScanDefault and ScanNew reuse it.
			// ScanDaemon and ScanDirect store names that differ from their commands.
			getSettingsStore().settings().setLastScanSource("ScanTwain"); //$NON-NLS-1$
			scanFromDevice("ScanTwain", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == scanWiaIcaAction) {
			getSettingsStore().settings().setLastScanSource("ScanWIAICA"); //$NON-NLS-1$
			scanFromDevice("ScanWIAICA", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanDaemon") { //$NON-NLS-1$
			getSettingsStore().settings().setLastScanSource("ScanSaneDaemon"); //$NON-NLS-1$
			scanFromDevice("ScanSaneDaemon", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanDirect") { //$NON-NLS-1$
			getSettingsStore().settings().setLastScanSource("ScanSaneJNI"); //$NON-NLS-1$
			scanFromDevice("ScanSaneJNI", null); //$NON-NLS-1$
		} else if (e.getActionCommand() == "ScanProfile") { //$NON-NLS-1$
			// ScanProfile does nothing unless the source is a JComponent carrying a ProfileItem
			// under ScanProfile.
			if (e.getSource() instanceof JComponent) {
				Object prop = ((JComponent) e.getSource())
						.getClientProperty("ScanProfile"); //$NON-NLS-1$
				if (prop instanceof ProfileItem) {
					scanFromDevice(null, (ProfileItem) prop);
				}
			}
		} else if (e.getActionCommand() == "ScanDefault") { //$NON-NLS-1$
			scanFromDevice(getSettingsStore().settings().getLastScanSource(), null);
		} else if (e.getActionCommand() == "ScanNew") { //$NON-NLS-1$
			performScan(getSettingsStore().settings().getLastScanSource(), null, "New Document"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "CropPage") { //$NON-NLS-1$
			changeDocument();
		} else if (e.getActionCommand().equals("AttachFileAnnot")) { //$NON-NLS-1$
			getAppSettings().getAttachFileAnnotationButton().setSelected(true);
			DropDownButton annotTB = (DropDownButton) getDocument().getAnnotationToolbar().getAttachFileButton();
			// The second popup entry is clicked only if there are at least two entries and it is a
			// JMenuItem.
			if (annotTB.getPopupMenu().getComponentCount() > 1 &&
					annotTB.getPopupMenu().getComponent(1) instanceof JMenuItem) {
				((JMenuItem) annotTB.getPopupMenu().getComponent(1)).doClick();
			}
			// The media split button is updated to show the tool just used; the next media
			// commands do the same.
			updateSplitButton(getAppSettings().getMediaButton(), getAppSettings().getAttachFileAnnotationButton());
		} else if (e.getActionCommand().equals("AttachFile")) { //$NON-NLS-1$
			getDocument().actionPerformed(e);
			updateSplitButton(getAppSettings().getMediaButton(), getAppSettings().getAttachFileButton());
		} else if (e.getActionCommand().equals("Sound")) { //$NON-NLS-1$
			getDocument().getAnnotationToolbar().getSoundButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getSoundButton());
		} else if (e.getActionCommand().equals("Image")) { //$NON-NLS-1$
			if (getDocument().getPDFDocument() == null) {
				showNoDocument();
				return;
			}
			getDocument().getAnnotationToolbar().getImageButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getImageButton());
		} else if (e.getActionCommand().equals("Link")) { //$NON-NLS-1$
			getDocument().getAnnotationToolbar().getLinkButton().doClick();
			updateSplitButton(getAppSettings().getMediaButton(), getDocument().getAnnotationToolbar().getLinkButton());
		} else if (e.getActionCommand() == "AutoCreateLink") { //$NON-NLS-1$
			(new AutoLinkCreator(this)).run();
		} else if (e.getActionCommand() == "RemoveAllLinks") { //$NON-NLS-1$
			removeAllLinks();
		} else if (e.getActionCommand().startsWith("CustomHeader")) { //$NON-NLS-1$
			// Modification permission is checked first. If it is refused, nothing else runs.
			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			String s = e.getActionCommand().substring(
					"CustomHeader".length()); //$NON-NLS-1$
			// The suffix names the profile, e.g. CustomHeaderDraft looks up Draft, and an unknown
			// name does nothing. The profile must be a DocumentOutput, whose title names the
			// progress dialog.
			final EditableItem hd = getDocumentOptions().getHeaderProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {
						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialog
										.create(
												ribbonFrame,
												((DocumentOutput) hd).getTitle(),
												true));
					}
				}.start();
			}
		} else if (e.getActionCommand().startsWith("CustomWatermark")) { //$NON-NLS-1$

			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			String s = e.getActionCommand().substring(
					"CustomWatermark".length()); //$NON-NLS-1$
			// This follows the same rules as custom headers, using watermark profiles.
			final EditableItem hd = getDocumentOptions().getWatermarkProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {
						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialog
										.create(
												ribbonFrame,
												((DocumentOutput) hd).getTitle(),
												true));
					}
				}.start();
			}
		} else if (ColorUtil.isEqual(e.getActionCommand(), CommandIds.see_also)) {
			TextFieldFormat format = (new TextFieldHelper(getDocumentOptions()
					.getPresetsByName(CommandIds.CUSTOM_FORMAT)))
					.showDialog(getAppSettings());
			// This runs whether or not a format was chosen. The format command is re-enabled and
			// the page context menus of every open tab are enabled again.
			if (toolbarController != null) {
				toolbarController.getDisabledCommands().remove(
						CommandIds.see_also);
			}

			for (NotesViewer nv : getAppSettings().getTabbedDocuments()) {
				((DocumentFrame) nv).getPageActions().getPopupMenu().setMenuEnabled(true);
			}

			// A chosen format is handed over through the FormatJS client property of the source,
			// then the format command is dispatched again to the form field helper.
			if (format != null) {
				((JComponent) e.getSource()).putClientProperty("FormatJS", format); //$NON-NLS-1$
				getFormFieldHelper().actionPerformed(new ActionEvent(e.getSource(), 0, CommandIds.see_also));
			}

			return;
		} else if (e.getActionCommand().startsWith("CustomFormat")) { //$NON-NLS-1$
			// replace removes every occurrence of CustomFormat, e.g. CustomFormatZip gives Zip.
			// The looked-up format is attached even when it is null.
			TextFieldFormat format = getDocumentOptions()
					.findTextField(e.getActionCommand().replace("CustomFormat", "")); //$NON-NLS-1$ //$NON-NLS-2$
			((JComponent) e.getSource()).putClientProperty("FormatJS", format); //$NON-NLS-1$
			getFormFieldHelper().actionPerformed(new ActionEvent(e.getSource(), 0, CommandIds.see_also));
		} else if (e.getActionCommand().startsWith("CustomSplit")) { //$NON-NLS-1$

			PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			if (doc != null) {
				// Splitting is refused for documents with unsaved changes and for a single page.
				// With no document open, the profile is still looked up and applied.
				if (doc.isModified()
						|| (doc.getDataSource() instanceof EmptySource)) {
					MessageDialog.showWarning(getAppSettings(), LabelBundle.lookup.getString("SaveBeforeSplitting")); //$NON-NLS-1$
					return;
				} else if (doc.getPageCount() == 1) {
					MessageDialog
					.showWarning(getAppSettings(), LabelBundle.lookup.getString("NoSplitSinglePageDoc"));//$NON-NLS-1$
					return;
				}
			}

			String s = e.getActionCommand().substring(
					"CustomSplit".length()); //$NON-NLS-1$
			// For example, CustomSplitByBookmark looks up ByBookmark. This branch does not check
			// modification permission.
			final EditableItem hd = getDocumentOptions().getSplitProfile(s);
			if (hd != null) {
				new Thread() {
					@Override
					public void run() {

						applyStamp(
								DocumentActions.this,
								hd,
								ProgressDialog
										.create(
												ribbonFrame,
												LabelBundle.lookup.getString("SplitDocument"), //$NON-NLS-1$
												true));
					}
				}.start();
			}
		} else if (e.getActionCommand().startsWith("CustomOptimize")) { //$NON-NLS-1$
			if (!DocumentChecks
					.checkCanModify(getDocument().getPDFDocument(), ribbonFrame))
				return;

			OptimizeSettings os = OptimizerProfiles.get(e
					.getActionCommand().substring("CustomOptimize".length())); //$NON-NLS-1$

			// Only a profile that is found gets counted, applied and then recorded as last used.
			if (os != null) {
				UsageStats.customOptimizeCount++;
				optimize(os);
				OptimizerProfiles.setLastUsed(os.getName());
			}
		} else if (e.getActionCommand().startsWith("editobjects")) { //$NON-NLS-1$
			if (toolbarController != null) {
				// The full command, suffix included, is remembered before the generic edit objects
				// tool is selected.
				toolbarController.setLastEditObjectsCommand(e.getActionCommand());
			}

			getDocument().getEditToolbar().getEditObjectsButton()
					.doClick();
			selectEditTool("editobjects"); //$NON-NLS-1$
		} else if (e.getActionCommand() == "showtoolchest") { //$NON-NLS-1$
			showToolChest();
		} else if (e.getActionCommand() == "showtags") { //$NON-NLS-1$
			showSidePanel(((DocumentFrame) getDocument()).getTagsPane());
		} else if (e.getActionCommand() == "showContentTree") { //$NON-NLS-1$
			showSidePanel(((DocumentFrame) getDocument()).getContentTreePane());
		} else if (e.getActionCommand() == "OutputPreview") { //$NON-NLS-1$
			if (hasOpenDocument()) {
				((DocumentFrame) getDocument()).showOutputPreview(
						ColorProfiles.defaultProfile(),
								getDocumentOptions().getOutputPreview());
			}
		} else if (e.getActionCommand() == "ConvertColors") { //$NON-NLS-1$
			if (hasOpenDocument()) {
				new ColorConvertController(
						(DocumentFrame) getDocument())
						.show(
								ColorProfiles.defaultProfile(),
										getDocumentOptions().getOutputPreview());
			}
		} else if (ColorUtil.isEqual(e.getActionCommand(), "Preflight...")) { //$NON-NLS-1$

			if (hasOpenDocument()) {
				(new PreflightController(this)).showDialog(null, null);
			}
		} else if (conformanceFactories.containsKey(e.getActionCommand())) {
			// Any command registered in conformanceFactories opens preflight with a new object
			// from its factory. This test comes after "Preflight...", which opens with none.
			if (hasOpenDocument()) {
				(new PreflightController(this)).showDialog(
						conformanceFactories.get(e.getActionCommand()).create(),
						null);
			}
		} else if (e.getActionCommand() == "HeaderCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> showHeaderDialog());
		} else if (e.getActionCommand() == "WatermarkCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> showWatermarkDialog());
		} else if (e.getActionCommand().equals("OptimizeCreate")) { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> configureOptimizer());
		} else if (e.getActionCommand().equals("DetectFormFields")) { //$NON-NLS-1$
			int i = 0;
			if (Platform.isMac() && getSettingsStore().settings().isShowDetectForms()) {
				CheckBoxOption cmp = new CheckBoxOption(LabelBundle.lookup.getString("DetectFormsWarning")); //$NON-NLS-1$
				i = MessageDialog.showConfirmComponent(ribbonFrame, cmp, MessageDialog.YES_NO);
				getSettingsStore().settings().setShowDetectForms(cmp.isChecked());
			}
			
			// i stays 0 when no warning is shown, so detection runs. On macOS with the warning
			// enabled, detection runs only when the dialog returns 0. The checkbox state is stored
			// as the new warning setting whatever the answer.
			if (i == 0) {
				SwingUtilities.invokeLater(() -> detectFormFields());
			}
		} else if (e.getActionCommand() == "AutoTag") { //$NON-NLS-1$
			SwingUtilities.invokeLater(() -> autoTag());
		} else if (e.getActionCommand() == "TrustedCerts") { //$NON-NLS-1$
			getSettingsStore().showTrustedCertificates(ribbonFrame);
		} else if (e.getActionCommand() == "DigitalIDs") { //$NON-NLS-1$
			getSettingsStore().showDigitalIds(ribbonFrame);
		} else if (e.getActionCommand() == "TimestampServers") { //$NON-NLS-1$
			getSettingsStore().showTimestampServers(ribbonFrame);
		} else if (e.getActionCommand() == "Timestamp") { //$NON-NLS-1$

			// The document's cursor is saved and both panes show the wait cursor. The finally
			// block restores the default cursor on the frame and the saved cursor on the document,
			// even when signing throws.
			Cursor cursor1 = getDocument().getRootPane().getContentPane()
					.getCursor();
			ribbonFrame.getRootPane().getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try {
				// The timestamp server comes from the "Timestamp" client property, so the source
				// must be a JComponent. Signing runs on the calling thread.
				signWithTimestamp((TimestampServer) ((JComponent) e.getSource())
						.getClientProperty("Timestamp")); //$NON-NLS-1$
			} catch (Exception exception) {
				exception.printStackTrace();

				reportError(LabelBundle.lookup.getString("Timestamp"), exception); //$NON-NLS-1$
			} finally {
				ribbonFrame.getRootPane().getContentPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				getDocument().getRootPane().getContentPane().setCursor(cursor1);
			}
		} else if (e.getActionCommand() == "SignDocument") { //$NON-NLS-1$
			// Without a ribbon toolbar and with a non-default signature appearance, the custom
			// stamp is cleared before signing.
			if (application.getPreferences().getSignatureStamp() != null && !application.getPreferences().getSignatureStamp().isDefault() && toolbarController == null) {
				getSettingsStore().setCustomStamp(null);
			}
			signDocument(false, false);
		} else if (e.getActionCommand() == "CertifyDocumentVisible") { //$NON-NLS-1$
			signDocument(true, true);
		} else if (e.getActionCommand() == "CertifyDocumentInvisible") { //$NON-NLS-1$
			signDocument(true, false);
		} else if (e.getActionCommand().contains("ContentAdd")) { //$NON-NLS-1$

			// Any command containing ContentAdd that no earlier branch took lands here, including
			// ones prefixed with ToolProperties or ToolSticky. For ToolProperties, the rest after
			// the prefix is passed on, e.g. ToolPropertiesContentAddLine gives ContentAddLine.
			if (e.getActionCommand().startsWith("ToolProperties")) { //$NON-NLS-1$
				editDefaultToolProperties(e.getActionCommand().substring(
						"ToolProperties".length())); //$NON-NLS-1$
			} else {
				
				String cmd = e.getActionCommand();
				// Free text and image keep their own buttons, so only other tools become the
				// remembered content-add command and select the shapes menu. The command is stored
				// before any ToolSticky prefix is stripped, so it keeps that prefix.
				if (!cmd.contains("ContentAddFreeText") && !cmd.contains("ContentAddImage") && toolbarController != null) { //$NON-NLS-1$ //$NON-NLS-2$
					toolbarController.onCommandUpdated(cmd);
					getAppSettings().getShapesMenu().setSelected(true);
				}

				// For example, ToolStickyContentAddLine becomes ContentAddLine. The sticky setting
				// follows the current selection state of the sticky note button.
				if (e.getActionCommand().startsWith("ToolSticky")) { //$NON-NLS-1$
					cmd = cmd.replace("ToolSticky", ""); //$NON-NLS-1$ //$NON-NLS-2$
					setStickyTool(e.getActionCommand().substring("ToolSticky".length()), //$NON-NLS-1$
							getDocument().getAnnotationToolbar().getStickyNoteButton().isSelected());
				}
				
				// The document receives the tool name without ContentAdd, e.g. ContentAddPolyline
				// becomes Polyline. The source and event id are kept from the original event.
				getDocument().actionPerformed(
						new ActionEvent(e.getSource(), e.getID(), cmd.replace(
								"ContentAdd", "")));	 //$NON-NLS-1$ //$NON-NLS-2$

				PageView pv = ((PageView) getDocument().getRootPane()
						.getGlassPane());
				// An Actionable tool runs at once rather than waiting for input on the page.
				if (pv.getActiveTool() instanceof Actionable) {
					((Actionable) pv.getActiveTool())
							.perform();
				}

				// This keeps the ribbon in step with the chosen tool. The full ribbon selects the
				// content band button; the compact ribbon selects the first JCommandButton
				// registered under the command. A button already selected is left untouched.
				if (cmd.contains("ContentAddFreeText")) { //$NON-NLS-1$
					if (toolbarController != null
							) {
						if (!getSettingsStore().isCompactRibbon()
								&& !getAppSettings().getRibbonManager()
										.getMediaTab().getAddTextButton().getActionModel().isSelected()) {
							// Select the free text button in the content band.
							getAppSettings().getRibbonManager()
									.getMediaTab().getAddTextButton()
									.getActionModel().setSelected(true);
						} else if (getSettingsStore().isCompactRibbon()
								&& ribbonFrame
										.getRibbonManager().getComponentLists().get("ContentAddFreeText") != null) { //$NON-NLS-1$
							Iterator<?> iter = ((Vector<?>) ribbonFrame
									.getRibbonManager()
									.getComponentLists().get("ContentAddFreeText")).iterator(); //$NON-NLS-1$
							while (iter.hasNext()) {
								Object item = iter.next();
								if ((item instanceof JCommandButton)) {
									if (!((JCommandButton) item).getActionModel().isSelected())
										((JCommandButton) item).getActionModel().setSelected(true);
									break;
								}
							}
						}
					}
				}

				if (cmd.contains("ContentAddImage")) { //$NON-NLS-1$
					if (toolbarController != null
							) {
						if (!getSettingsStore().isCompactRibbon()
								&& !getAppSettings().getRibbonManager()
										.getMediaTab().getAddImageButton().getActionModel().isSelected()) {
							// Select the image button in the content band.
							getAppSettings().getRibbonManager()
									.getMediaTab().getAddImageButton()
									.getActionModel().setSelected(true);
						} else if (getSettingsStore().isCompactRibbon()
								&& ribbonFrame
										.getRibbonManager().getComponentLists().get("ContentAddImage") != null) { //$NON-NLS-1$
							Iterator<?> iter = ((Vector<?>) ribbonFrame
									.getRibbonManager()
									.getComponentLists().get("ContentAddImage")).iterator(); //$NON-NLS-1$
							while (iter.hasNext()) {
								Object item = iter.next();
								if ((item instanceof JCommandButton)) {
									if (!((JCommandButton) item).getActionModel().isSelected())
										((JCommandButton) item).getActionModel().setSelected(true);
									break;
								}
							}
						}
					}
				}

				// Reselect the content add button
				if (getSettingsStore().isCompactRibbon() && !cmd.contains("ContentAddFreeText") && //$NON-NLS-1$
						!cmd.contains("ContentAddImage") && toolbarController != null) { //$NON-NLS-1$
					if (ribbonFrame.getRibbonManager().getComponentLists().get("ContentAdd") != null) { //$NON-NLS-1$
						Iterator<?> iter = ((Vector<?>) ribbonFrame.getRibbonManager().getComponentLists().get("ContentAdd")).iterator(); //$NON-NLS-1$
						// Only the first JCommandButton in the registered list is considered;
						// other entries are skipped.
						while (iter.hasNext()) {
							Object item = iter.next();
							if ((item instanceof JCommandButton)) {
								JCommandButton button = (JCommandButton) item;
								if (!button.getActionModel().isSelected())
									button.getActionModel().setSelected(true);
								break;
							}
						}
					}
				}
			}
		} else if (e.getActionCommand() == "CreateFromFile") { //$NON-NLS-1$
			application.openWithFilters(getDocument(), DocumentImporter.getAllFilters());
		} else if (e.getActionCommand() == "CompareSideBySide") { //$NON-NLS-1$
			compareSideBySide();
		} else if (e.getActionCommand() == "CompareOverlay") { //$NON-NLS-1$
			compareOverlay();
		} else if (e.getActionCommand() == "CompareLayers") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Vector<PdfDocumentReader> opendocs = new Vector<PdfDocumentReader>();
					for (Integer i : selectedTabs) {
						// The current tab is left out, so it is compared against the other
						// selected tabs. The list is built when the queued task runs, not when the
						// command arrives.
						if (i.intValue() != getAppSettings().getTabPane().getSelectedIndex()) {
							opendocs.add((PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane().getComponentAt(i.intValue())).getPDFDocument());
						}
					}
					clearTabSelection(null);
					new LayerComparison(DocumentActions.this, opendocs).show();
				}
			});
		} else if (e.getActionCommand() == "CompareSemanticText") { //$NON-NLS-1$
			compareDocuments();
		} else if (e.getActionCommand()== "CompareSplitView") { //$NON-NLS-1$
			compareCurrentDocument();
		} else if (e.getActionCommand().startsWith("ContentEdit")) { //$NON-NLS-1$
			onContentEditToggled(e);
			int type = 0;
			if (ribbonFrame.getRibbonManager() != null) {
				JCommandPopupMenu p = (JCommandPopupMenu) ribbonFrame.getRibbonManager().getPopupMenusByName().get("ContentEdit"); //$NON-NLS-1$
				if (p != null) {
					for (Component c : p.getMenuComponents()) {
						if (c instanceof JCommandToggleMenuButton) {
							if (((JCommandToggleMenuButton) c).getActionModel().isSelected()) {
								// Each selected toggle adds the number after ContentEdit in its
								// command to the mask. For example, toggles ContentEdit1 and
								// ContentEdit4 give 5. A suffix that is not an integer throws
								// NumberFormatException.
								type |= Integer.valueOf(((JCommandToggleMenuButton) c).getActionModel().getActionCommand().replace("ContentEdit", "")).intValue(); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				} else {
					// Without the popup, the mode saved at the end of this branch is reused. It
					// must parse as an integer.
					type = Integer.valueOf(getDocumentOptions().getContentEditMode());
				}
				
				(getDocument().getAnnotationToolbar())
						.getContentEditButton().setActionCommand("ContentEdit" + type); //$NON-NLS-1$
				
				(getDocument().getAnnotationToolbar())
						.getContentEditButton().doClick();
				
				getSettingsStore().setRibbonScale(toPermissionIndex(type));
			} else {
				// With no tabbed view helper, ribbonFrame must be a StudioMenuBar. The items on
				// whichever menu fired are copied to their twins on the other menu, so both menus
				// agree before the mask is read.
				if (((JComponent) e.getSource()).getParent().equals(((StudioMenuBar) ribbonFrame).getEditContentButton().getPopupMenu())) {
					((StudioMenuBar) ribbonFrame).getEditContentTextItem().setSelected(((StudioMenuBar) ribbonFrame).getTextToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentImagesItem().setSelected(((StudioMenuBar) ribbonFrame).getImagesToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentPathItem().setSelected(((StudioMenuBar) ribbonFrame).getEditPathToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentShadesItem().setSelected(((StudioMenuBar) ribbonFrame).getEditShadesToolItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditContentTextAndImagesItem().setSelected(((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().isSelected());
				} else {
					((StudioMenuBar) ribbonFrame).getTextToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentTextItem().isSelected());
					((StudioMenuBar) ribbonFrame).getImagesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentImagesItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditPathToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentPathItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditShadesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentShadesItem().isSelected());
					((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().setSelected(((StudioMenuBar) ribbonFrame).getEditContentTextAndImagesItem().isSelected());
				}
				
				// Combine the selected tool items into a bit mask
				type |= ((StudioMenuBar) ribbonFrame).getTextToolItem().isSelected() ? 1 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getImagesToolItem().isSelected() ? 2 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditPathToolItem().isSelected() ? 4 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditShadesToolItem().isSelected() ? 8 : 0;
				type |= ((StudioMenuBar) ribbonFrame).getEditTextAndImagesToolItem().isSelected() ? 16 : 0;
				
				// The mask bits are 1 text, 2 images, 4 paths, 8 shades and 16 text and images.
				// For example, text plus paths gives 5, and the icon is built for that
				// combination.
				getAppSettings().getEditContentButton().setIcon(new ItemTypeIcon(16, toPermissionIndex(type)));
				
				// The button is selected through its group only when it is not already selected.
				if (!getAppSettings().getEditContentButton().isSelected()) {
					getDocument().getToolButtonGroup().setSelected(getAppSettings().getEditContentButton().getModel(), true);
				}
				
				getAppSettings().getEditContentButton().setActionCommand("ContentEdit" + type); //$NON-NLS-1$
				// The document acts on the combined command, e.g. ContentEdit5.
				getDocument().actionPerformed(new ActionEvent(e.getSource(), e.getID(), "ContentEdit" + type)); //$NON-NLS-1$
			}
			
			
			// The mask is stored as a decimal string, e.g. "5", and read back as the fallback
			// above.
			getDocumentOptions().setContentEditMode(String.valueOf(type));
		} else if (e.getActionCommand() == "Redaction") { //$NON-NLS-1$
			(getDocument().getAnnotationToolbar()).getRedactionButton().doClick();
		} else if (e.getActionCommand() == "ApplyAllRedactions") { //$NON-NLS-1$
			new Thread(new Runnable() {
				@Override
				public void run() {
					applyRedactions(true);
				}
			}).start();
		} else if (e.getActionCommand() == "WatermarkRemove") { //$NON-NLS-1$
			removeWatermarks();
		} else if (e.getActionCommand() == "HeaderRemove") { //$NON-NLS-1$
			removeHeaders();
		} else if (e.getActionCommand() == READ_CURRENT_PAGE) {
			applyRecognizedText();
		} else if (e.getActionCommand() == "Templates") { //$NON-NLS-1$
			promptAndSave();
		} else if (e.getActionCommand().startsWith("FixScan")) { //$NON-NLS-1$
			// The exact command FixScan runs with no profile. Otherwise FixScanCustom is removed
			// and the rest names the profile, e.g. FixScanCustomDeskew looks up Deskew.
			runFixScan(e.getActionCommand() == "FixScan" ? null //$NON-NLS-1$
					: FixScanProfiles.findProfile(e
							.getActionCommand().replace("FixScanCustom", "")));//$NON-NLS-1$ //$NON-NLS-2$
		} else if (e.getActionCommand() == "cmdOpenImage") { //$NON-NLS-1$
			// The images chosen make one document, a page each in the order chosen: the first
			// opens as an image file opens, the others are appended to it.
			File[] images = StudioApp.chooseFiles(getAppSettings(), null, false, FileDialogUtils.OPEN_IMAGE, DocumentImporter.getImageFilters(true), DocumentImporter.getImageFilters(true)[0]);
			DocumentTabController window = images == null ? null : getSettingsStore().openDocumentPath(getDocument(), images[0].getAbsolutePath());
			PdfDocumentReader made = window == null ? null : window.getAppSettings().getActiveViewer().getDocumentReader();
			try {
				for (int i = 1; made != null && i < images.length; i++) {
					made.append2(DocumentImporter.open(images[i], getSettingsStore()));
				}
			} catch (Exception x) {
				reportError(LabelBundle.lookup.getString("FromImage"), x); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == "cmdOpenOffice") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOfficeFilters(), DocumentImporter.getOfficeFilters()[1]);
		} else if (e.getActionCommand() == "cmdOpenWord") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[2]);
		} else if (e.getActionCommand() == "cmdOpenExcel") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[3]);
		} else if (e.getActionCommand() == "cmdOpenPowerPoint") { //$NON-NLS-1$
			getSettingsStore().showFileChooser(getDocument(), DocumentImporter.getOpenFilters(), DocumentImporter.getOpenFilters()[4]);
		} else if (e.getActionCommand().equals("Audit")) { //$NON-NLS-1$
			PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
			if (doc == null) {
				showNoDocument();
				return;
			}

			DataSource ds = doc.getDataSource();
			// Audit needs an open document with no unsaved changes whose source is not an
			// EmptySource.
			if (doc.isModified() || (ds instanceof EmptySource)) {
				MessageDialog
						.showWarning(ribbonFrame, LabelBundle.lookup.getString("SaveBeforeOptimizing")); //$NON-NLS-1$
				return;
			}

			new AuditWorker(ribbonFrame, doc).execute();
		} else if (e.getActionCommand() == "TagArtifact") { //$NON-NLS-1$
			try {
				com.solvalio.editor.TagEditor.forDocument((DocumentFrame)getDocument()).tagSelection("Artifact"); //$NON-NLS-1$
				((DocumentFrame) getDocument()).getTagsPane().onSelectionChanged();
			} catch (PDFException ex) {
				reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == "AnonymizeAnnots") { //$NON-NLS-1$
			anonymizeComments();
		} else if (e.getActionCommand() == "DeleteAnnots") { //$NON-NLS-1$
			// the Delete menu's Delete Comments: every comment of the document, to be saved
			if (deleteAnnotations(this)) {
				getDocument().setModified(true);
				updateSaveButtons();
			}
		} else if (e.getActionCommand().startsWith("CreateTOC")) { //$NON-NLS-1$
			// For example, CreateTOCHeadings passes Headings, and the bare command CreateTOC
			// passes null.
			buildTableOfContents(e.getActionCommand().length() > "CreateTOC".length() ? e.getActionCommand().substring("CreateTOC".length()) : null); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (e.getActionCommand().startsWith("XodoSign")) { //$NON-NLS-1$
			// Logout is matched with ==. Any other command with this prefix needs an open document
			// with no unsaved changes and a saved source, and is passed whole to SignHelper.run.
			if (e.getActionCommand() == "XodoSignLogout") { //$NON-NLS-1$
				SignHelper.logout();
				getSettingsStore().saveCurrentDocument();
			} else {
				if (getDocument().getPDFDocument() == null) {
					showNoDocument();
					return;
				}

				if (((PdfDocumentReader) getDocument().getPDFDocument()).isModified() || getDocument().getPDFDocument().getPDFSource() instanceof EmptySource) {
					MessageDialog
							.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBefore")); //$NON-NLS-1$
					return;
				}

				SignHelper sh = new SignHelper(this);
				sh.run(e.getActionCommand());
			}
		} else {
			// Commands not matched above are handled by the superclass.
			super.actionPerformed(e);
		}
	}

	public void applyRedactions(boolean bAllPages) {
		com.solvalio.pdf.dialogs.ProgressDialog pb = null;
		// A progress dialog is shown only for all pages. Otherwise null is passed to apply.
		if (bAllPages) {
			pb = com.solvalio.pdf.dialogs.ProgressDialog.create(ribbonFrame, Messages.bundle.getString("ApplyAllRedactions"), true); //$NON-NLS-1$
		}

		try {
			RedactionApplier.apply((StudioViewer) getDocument(), pb);
		} catch (PDFException e) {
			// Errors are logged under the source path, or under "ApplyRedactions" when the
			// document has no source.
			AppLog.report(e, getDocument().getDocumentReader().getPDFSource() != null ? getDocument().getDocumentReader().getPDFSource().getPath()
					: "ApplyRedactions");
			reportError(Messages.bundle.getString("ApplyAllRedactions"), e); //$NON-NLS-1$
		} finally {
			if (pb != null) {
				pb.dispose();
			}
		}
	}

	/**
	 * Compares the current document side by side with a second one, taken from another
	 * open tab or chosen from disk.
	 */
	private void compareDocuments() {
		// Untick the menu item so its state matches the fact that no comparison started.
		if (!canCompare()) {
			getAppSettings().getCompareSideBySideItem().setSelected(false);
			return;
		}

		DocumentFrame docFrame = (DocumentFrame) getDocument();

		// A second invocation while a comparison is running cancels it instead of starting
		// another.
		if (docFrame.isCompareInProgress()) {
			docFrame.cancelCompare();
			return;
		}

		PdfDocumentReader oPdfDoc = null;

		// A compare source saved by an earlier comparison is reused before looking at tabs or
		// asking for a file.
		if (docFrame.getComparedDocument() != null) {
			oPdfDoc = docFrame.getComparedDocument();
		}

		if (oPdfDoc == null) {
			// Takes the first selected tab that is not the current one and stops there. If no
			// other tab is selected, oPdfDoc stays null and the user is asked for a file.
			for (Integer tabIndex : selectedTabs) {
				if (tabIndex.intValue() == getAppSettings().getTabPane().getSelectedIndex()) {
					continue;
				}

				oPdfDoc = (PdfDocumentReader) ((NotesViewer) getAppSettings().getTabPane().getComponentAt(tabIndex.intValue()))
						.getDocumentReader();
				int previousSelectedIndex = getAppSettings().getTabPane().getSelectedIndex();
				getAppSettings().getTabPane().setSelectedIndex(tabIndex);
				// The other tab is selected and closed here. Its reader is kept in pendingDocument
				// and used as the right-hand side of the comparison.
				closeTab(false, false, null);

				pendingDocument = oPdfDoc;
				getAppSettings().getTabPane()
						.setSelectedIndex(previousSelectedIndex - (tabIndex.intValue() < previousSelectedIndex ? 1 : 0));

				break;
			}
			clearTabSelection(null);
			if (oPdfDoc == null) {
				FileFilter[] filters = DocumentImporter.getAllFilters();
				File choosenFile = FileDialogUtils.chooseFile(ribbonFrame, null, false,
						FileDialogUtils.OPEN_MODE, filters, filters[0], null);

				// Reached when the chooser is cancelled or the file is rejected. The menu item is
				// unticked to match.
				if (!isValidCompareFile(choosenFile)) {
					getAppSettings().getCompareSideBySideItem().setSelected(false);
					return;
				}

				// The extension is lowercased so "PDF" also matches. A null extension fails the
				// equals check and goes to the importer.
				String extension = FileNameUtils.getExtension(choosenFile);
				if (extension != null) {
					extension = extension.toLowerCase();
				}

				try {
					if ("pdf".equals(extension)) { //$NON-NLS-1$
						oPdfDoc = StudioApp.openDocument(new FileSource(choosenFile), getDocument());
						// Only files opened as PDF are remembered as the compare source.
						saveCompareSource(choosenFile, oPdfDoc);
					} else {
						oPdfDoc = DocumentImporter.open(choosenFile, application);
					}
				} catch (Exception e) {
					Logger.logError(e);
					reportError(LabelBundle.lookup.getString("CompareSideBySide"), e); //$NON-NLS-1$
					return;
				}

				// The importer can return null, and then no comparison starts.
				if (oPdfDoc == null) {
					return;
				}
			}
		}

		try {
			UsageStats.compareCount++;
			PdfDocumentReader docLeft = (PdfDocumentReader) getDocument().getDocumentReader();

			String originalDoc = docLeft.getDataSource().getPath();
			String originalDoc2 = oPdfDoc.getDataSource().getPath();

			// Both temp files are removed only when the JVM exits, not when the comparison ends.
			File renderedSourceFile = File.createTempFile(ColorUtil.toTempPrefix(originalDoc), ".pdf"); //$NON-NLS-1$
			File renderedTargetFile = File.createTempFile(ColorUtil.toTempPrefix(originalDoc2), ".pdf"); //$NON-NLS-1$

			renderedSourceFile.deleteOnExit();
			renderedTargetFile.deleteOnExit();

			// PDFDoc opens both inputs by path, so the readers are pointed at the temp files
			// first.
			docLeft.setPath(renderedSourceFile.getAbsolutePath());
			oPdfDoc.setPath(renderedTargetFile.getAbsolutePath());

			PDFDoc docFileLeft = null;
			PDFDoc docFileRight = null;
			PDFDoc outputDoc = null;
			try {
				docFileLeft = new PDFDoc(renderedSourceFile.getAbsolutePath());
				docFileRight = new PDFDoc(renderedTargetFile.getAbsolutePath());

				TextDiffOptions pdfnetOptions = new TextDiffOptions();

				outputDoc = new PDFDoc();
				outputDoc.getViewPrefs().setLayoutMode(3);

				// The text diff of the two temp files is written into a new document, then saved
				// incrementally over the left temp file. That file is then reopened at 196 as the
				// comparison result, so the save must come before the read.
				outputDoc.appendTextDiff(docFileLeft, docFileRight, pdfnetOptions);
				outputDoc.save(renderedSourceFile.getAbsolutePath(), SDFDoc.SaveMode.INCREMENTAL, null);
			} finally {
				if (docFileLeft != null) {
					docFileLeft.close();
				}
				if (docFileRight != null) {
					docFileRight.close();
				}
				if (outputDoc != null) {
					outputDoc.close();
				}
			}

			FileInputStream fis = new FileInputStream(renderedSourceFile);
			PdfDocumentReader readerDoc;
			try {
				readerDoc = new PdfDocumentReader(
						new StreamSource(fis, "compare-document.pdf"), null); //$NON-NLS-1$
				DocumentHelper.forDocument(readerDoc).setFlag(true);
			} finally {
				fis.close();
			}

			getSettingsStore().replaceDocument(getDocument(), readerDoc);
		} catch (IOException | PDFNetException | PDFException e) {
			Logger.logError(e);
			reportError(LabelBundle.lookup.getString("CompareSideBySide"), e); //$NON-NLS-1$
		}
	}

	/** 
	 * Update state in the app's ribbon button model in reponse to the change
	 * in one of the ContentEdit toggle buttons
	 * @param e	Main ActionEvent
	 */
	private void onContentEditToggled(ActionEvent e) {
		// The ribbon's button models are used when a ribbon exists; otherwise the menu bar items
		// are used. The rule is the same in both cases: at least one of the five options stays
		// selected, and "ContentEdit16" excludes the four individual items.
		if (ribbonFrame.getRibbon() != null) {
			String actionCommand = e.getActionCommand();
			if (!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get(actionCommand)).isSelected()) {
				// keep at least one option selected: re-select the one just unselected
				if (!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit16")).isSelected() && //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit2")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit4")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit8")).isSelected() &&  //$NON-NLS-1$
						!((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit1")).isSelected()){ //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get(actionCommand)).setSelected(true);
				}
			} else {
				// text and images was selected, so unselect the individual items
				if (actionCommand == "ContentEdit16") { //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit2")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit4")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit8")).setSelected(false); //$NON-NLS-1$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit1")).setSelected(false); //$NON-NLS-1$
					// an individual item was selected from the tray, so unselect text and images
				} else if (actionCommand == "ContentEdit2" || actionCommand == "ContentEdit4" ||  //$NON-NLS-1$ //$NON-NLS-2$
						actionCommand == "ContentEdit8" || actionCommand == "ContentEdit1"){ //$NON-NLS-1$ //$NON-NLS-2$
					((ButtonModel) ribbonFrame.getRibbonManager().getButtonModels().get("ContentEdit16")).setSelected(false); //$NON-NLS-1$
				}
			}
		} else if (((Component)e.getSource()).getParent() == ((StudioMenuBar)ribbonFrame).getEditContentMenu().
				getPopupMenu()) {
			// check if the item was unselected, we don't want this
			if (!((JCheckBoxMenuItem) e.getSource()).isSelected()) {
				// verify that there's at least one item selected in "Edit Content" sub-tray
				if (!((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentTextItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentImagesItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentPathItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditContentShadesItem().isSelected() ) {
					// re-select the item so that one stays selected
					((JMenuItem) e.getSource()).setSelected(true);
				}
			// a new item was selected
			} else {
				// text and images was selected, so unselect the individual items
				if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem()) {
					((StudioMenuBar)ribbonFrame).getEditContentTextItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentImagesItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentPathItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditContentShadesItem().setSelected(false);
				// an individual item was selected from the tray, so unselect text and images
				} else if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentTextItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentImagesItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentPathItem() ||
					 e.getSource() == ((StudioMenuBar)ribbonFrame).getEditContentShadesItem() ) {
					((StudioMenuBar)ribbonFrame).getEditContentTextAndImagesItem().setSelected(false);
				}
			}
		} else if (((Component)e.getSource()).getParent() == ((StudioMenuBar)ribbonFrame).getEditContentButton().
				getPopupMenu()) { // items of the edit content button's popup

			// Same rule for the edit content button's popup: deselecting the last checked item
			// re-checks it.
			if (!((JCheckBoxMenuItem)e.getSource()).isSelected()) {
				if (!((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getTextToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getImagesToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditPathToolItem().isSelected()&&
						!((StudioMenuBar)ribbonFrame).getEditShadesToolItem().isSelected() ) {
					((JCheckBoxMenuItem)e.getSource()).setSelected(true);
				}
			} else {
				// Choosing text and images clears the four individual tools. Choosing any
				// individual tool clears text and images.
				if (e.getSource() == ((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem()) {
					((StudioMenuBar)ribbonFrame).getTextToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getImagesToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditPathToolItem().setSelected(false);
					((StudioMenuBar)ribbonFrame).getEditShadesToolItem().setSelected(false);
				} else if (e.getSource() == ((StudioMenuBar)ribbonFrame).getTextToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getImagesToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getEditPathToolItem() ||
					 	e.getSource() == ((StudioMenuBar)ribbonFrame).getEditShadesToolItem() ) {
					((StudioMenuBar)ribbonFrame).getEditTextAndImagesToolItem().setSelected(false);
				}
			}
		}
	}

	/**
	 * Maps a single permission flag bit to its index; other values map to 0.
	 * @param acrobatStyle permission flag
	 * @return index for the flag
	 */
	public static int toPermissionIndex(int acrobatStyle) {
		// Each single flag bit maps to its own index: 4→1, 8→2, 16→3, 1→4, 2→5. Any other value,
		// including a combination such as 3, returns 0.
		int result = 0;
		switch (acrobatStyle) {
		case 1:
			result = 4;
			break;
		case 2:
			result = 5;
			break;
		case 4:
			result = 1;
			break;
		case 8:
			result = 2;
			break;
		case 16:
			result = 3;
			break;
		}
		return result;
	}

	/**
	 * Asks for a .docx target file and exports the current document to Word.
	 * 
	 * @throws PDFPermissionException
	 */
	private void convertToDocX() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		// Without a reader, handleNoDocument runs and no file dialog is shown.
		if (pdf == null) {
			showNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		// "out_text" is the default name used when the document has no source file.
		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getBaseName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseFile(ribbonFrame, destFileName + ".docx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "docx" }, "docx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.WORD);
	}

	private void convertToXlsx() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		if (pdf == null) {
			showNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getBaseName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseFile(ribbonFrame, destFileName + ".xlsx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "xlsx" }, "xlsx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.EXCEL);
	}

	private void convertToPptx() throws PDFPermissionException {
		PdfDocumentReader pdf = (PdfDocumentReader) getDocument().getDocumentReader();

		if (pdf == null) {
			showNoDocument();
			return;
		}
		DocumentValidator.validate(pdf);

		String destFileName = "out_text"; //$NON-NLS-1$
		if (pdf.getSourceFile() != null) {
			destFileName = FileDialogUtils.getBaseName(pdf.getSourceFile(), true);
		}

		String selectedFile = FileDialogUtils.chooseFile(ribbonFrame, destFileName + ".pptx", true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { "pptx" }, "pptx"); //$NON-NLS-1$ //$NON-NLS-2$
		startConversionTo(selectedFile, pdf, ConvertTarget.POWERPOINT);
	}

	public void insertPage() {
		if (getDocumentOptions().isUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		NotesViewer oldDoc = getDocument();
		getSettingsStore().showFileChooser(getDocument(),
				FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0]);
		// OCR runs only if the chooser left a different document in place and that document has a
		// reader.
		if (getDocument() != oldDoc && getDocument().getDocumentReader() != null) {
			try {
				runOcr();
			} catch (PDFPermissionException e) {
				reportError(null, e);
			}
		}
	}

	/**
	 * Opens the given PDF file and runs OCR on it.
	 * 
	 * @param file
	 * @param password
	 */
	public void openPdfFile(File file, IPassword password) {
		// On Unix only a warning is shown and the file is not opened.
		if (getDocumentOptions().isUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		try {
			ocrDocument(ViewerController.openDocument(new FileSource(file), password));
		} catch (PDFException e1) {
			Logger.logError(e1);
			reportError(e1.getMessage(), e1);
		}
	}

	/**
	 * Asks for the OCR options and runs OCR on the chosen pages of the document.
	 * 
	 * @throws PDFPermissionException
	 */
	private void ocrDocument(PdfDocumentReader doc) throws PDFPermissionException {
		// The document is prepared before it is validated.
		DocumentValidator.prepare(doc);
		DocumentValidator.validate(doc);
		OcrSettings options = new OcrSettings();
		options.setLanguage(getDocumentOptions().getOcrLanguage());
		options.setPageRange(getDocumentOptions().getOcrPageRange());
		options.setDpi(getDocumentOptions().getOcrDpi());
		options.getOptions().setAutoRotate(getDocumentOptions().isRotateAfterOcr());
		
		OcrDialog job = new OcrDialog(ribbonFrame, getDocumentOptions(), true, options, doc, 1);
		// Any nonzero status ends here, before the OCR engine is touched.
		if (job.getResult() != 0) {
			return;
		}
		// The OCR bridge is initialised lazily on first use. Throwable is caught so that errors as
		// well as exceptions are reported and end the action.
		if (!OcrBridge.isAvailable()) {
			try { 
				OcrBridge.initialize(null, OcrBridge.getDefaultLocation());
			} catch (Throwable ex) {
				ex.printStackTrace(); 
				reportError("Unable to initialize OCRBridge", ex); //$NON-NLS-1$
				return;
			}
		}
		String secondLanguage = OcrLanguages.combine(options.getLanguage(), getSettingsStore().settings().getOcrSecondLanguage());
		Set<Integer> pages = job.getSelectedPages();
		// The page set is copied into a list in the set's iteration order.
		OcrTask task = new OcrTask(doc, ribbonFrame, Arrays.asList(pages.toArray(new Integer[pages.size()])),
				secondLanguage, options.getOptions()) {
			/**
			 * Shows the result of the OCR task in a document tab.
			 */
			@Override
			public void run() {
				// OCR runs on the task's thread. The result is shown on the event thread.
				super.run();
				SwingUtilities.invokeLater(() -> {
					
					NotesViewer frame = DocumentActions.this.getDocument();
					StudioApp top = DocumentActions.this.getSettingsStore();
					DocumentTabController app = null;
					try {
						app = top.findDocumentWindow(null);
					} catch (PDFException e) {
						e.printStackTrace();
					}
					// When no existing tab is found, the document limit is checked first and the
					// action stops if it is reached. Otherwise a helper window is reused if
					// active, or a new window is created.
					if (app == null) {
						if (top.checkDocumentLimit(frame)) {
							return;
						}
						app = top.findWindowFor(frame);
						if (app != null && app.getAppSettings().isHelperActive()) {
							top.closeDocument(app.getAppSettings().getViewer(), app);
						} else {
							app = top.createWindow(null, top.shouldUseDocumentWay(top.findWindowFor(frame)));
						}
					}
					app.getDocument().setDocument(doc);
				});
			}
		};
		task.configure(options.getOptions());
		task.start();
	}

	/**
	 * Converts a non-PDF file chosen by the user into a PDF and opens it.
	 */
	public void convertFileToPdf() {
		
		JRootPane pane = null;
		Window owner = null;

		NotesViewer checkDoc = getDocument();
		if (checkDoc != null) {
			owner = SwingUtilities.windowForComponent(checkDoc);
			// show a wait cursor over the window while the file is chosen
			pane = SwingUtilities.getRootPane(checkDoc);
			if (pane != null) {
				// The glass pane is made visible so the wait cursor shows over the whole window.
				pane.getGlassPane().setVisible(true);
				pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
		final File selected = null;

		FileFilter[] filters = DocumentImporter.getOpenFilters();
		try {
			final File choosenFile = FileDialogUtils.chooseFile(getAppSettings(), null, false, FileDialogUtils.OPEN_MODE,
					filters, filters[0], null);

			if (choosenFile != null) {
				if (choosenFile.exists()) {
						final com.solvalio.pdf.dialogs.ProgressDialog pb = com.solvalio.pdf.dialogs.ProgressDialog
								.create(ribbonFrame, LabelBundle.lookup.getString("HomeView.QuickTools.ConvertToPDFTitle"));
								pb.setIndeterminate(true);
								// The dialog is created hidden and shown later on the event
								// thread, so this call does not block while the import starts.
								pb.getDialog().setVisible(false);
								SwingUtilities.invokeLater(() -> {
									pb.setVisible(true);
								});
								// The import runs off the event thread. Opening the result in a
								// tab is posted back to it.
								new Thread() {
									@Override
									public void run() {
										try {
											final PdfDocumentReader docReader = DocumentImporter.open(choosenFile, getSettingsStore());
											SwingUtilities.invokeLater(() -> {
												NotesViewer frame = getDocument();
												StudioApp top = getSettingsStore();
												DocumentTabController app = null;
												try {
													app = top.findDocumentWindow(null);
												} catch (PDFException e) {
													e.printStackTrace();
												}
												if (app == null) {
													if (top.checkDocumentLimit(frame)) {
														return;
													}
													app = top.findWindowFor(frame);
													if (app != null && app.getAppSettings().isHelperActive()) {
														top.closeDocument(app.getAppSettings().getViewer(), app);
													} else {
														app = top.createWindow(null, top.shouldUseDocumentWay(top.findWindowFor(frame)));
													}
												}
												// A null reader from the importer leaves the tabs
												// unchanged.
												if (docReader != null) {
													app.getDocument().setDocument(docReader);
												}
											});
										} catch (PDFException | IOException | OfficeException ex) {
											ex.printStackTrace();
											SwingUtilities.invokeLater(() -> reportError(LabelBundle.lookup.getString("HomeView.QuickTools.ConvertToPDFTitle"), ex));
										} finally { 
											// The progress dialog is disposed on the event thread
											// in every outcome, including failures.
											SwingUtilities.invokeLater(() -> {pb.dispose();});
										}
									}
				
								}.start();
				} else {
					// A chosen file that no longer exists gets a warning and nothing is converted.
					MessageDialog.showWarningWithDetails(owner, LabelBundle.lookup.getString("FileNotAvailable"), null); //$NON-NLS-1$
				}
			}
		} finally {
			if (pane != null) {
				pane.getGlassPane().setVisible(false);
				pane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public void openWordFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.WORD);
	}

	public void openExcelFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.EXCEL);
	}

	public void openPowerPointFile(File file, IPassword password) {
		openConvertedFile(file, password, ConvertTarget.POWERPOINT);
	}

	private void openConvertedFile(File file, IPassword password, ConvertTarget target) {
		String destFileName = FileDialogUtils.getBaseName(file, true);

		// Any target other than EXCEL or POWERPOINT saves as docx.
		String ext = target == ConvertTarget.EXCEL ? "xlsx" : target == ConvertTarget.POWERPOINT ? "pptx" : "docx"; //$NON-NLS-1$

		String selectedFile = FileDialogUtils.chooseFile(ribbonFrame, destFileName + "." + ext, true, //$NON-NLS-1$
				FileDialogUtils.SAVE_MODE, new String[] { ext }, ext);
		// Cancelling the save dialog returns before the PDF is opened.
		if (selectedFile == null) {
			return;
		}

		try {
			// open=true is passed only from this path; the conversions started from the current
			// document pass false.
			startConversion(selectedFile, ViewerController.openDocument(new FileSource(file), password), target, true);
		} catch (PDFException e) {
			Logger.logError(e);
			reportError(target.getLabel(), e);
		}
	}

	private void startConversionTo(String selectedFile, PdfDocumentReader pdf, ConvertTarget target) {
		startConversion(selectedFile, pdf, target, false);

	}

	private void startConversion(String selectedFile, PdfDocumentReader pdf, ConvertTarget target, boolean open) {
		new ConvertExportThread(this, selectedFile, target, open, pdf).start();
	}

	/**
	 * Reopens the written file, adds the demo stamps and saves it back to the same path.
	 * 
	 * @param selectedFile
	 * @param source
	 * @throws FileNotFoundException
	 * @throws PDFException
	 */
	final void saveWithEncryption(File selectedFile, final PdfDocumentReader source)
			throws FileNotFoundException, PDFException {
		FileInputStream stream = new FileInputStream(selectedFile);

		IPassword passwordProvider = null;
		// Encrypted sources are reopened with the source's own password. Unencrypted ones get a
		// null provider.
		if (source.hasSecurityHandler()) {
			passwordProvider = new IPassword() {
				@Override
				public String[] getPasswords() {
					return new String[] { DocumentHelper.forDocument(source).getEncryption().getPassword() };
				}
			};
		}

		PdfDocumentReader pdfStudioDocument = new PdfDocumentReader(stream, passwordProvider);

		// Demo stamps are added before the input stream is closed, and the path is set only after
		// closing.
		new DemoWatermarker(pdfStudioDocument).addDemoStamps();
		try {
			stream.close();
			pdfStudioDocument.setPath(selectedFile.getAbsolutePath());
		} catch (IOException e) {
			// A close failure is rethrown as a PDFException so callers handle a single exception
			// type.
			throw new PDFException("error closing temp file", e); //$NON-NLS-1$
		}
	}

	private void exportToDocx(final String selectedFile, final PdfDocumentReader pdf) throws PDFPermissionException {
		new Thread() {

			@Override
			public void run() {
				// A null target file means the thread ends without doing anything.
				if (selectedFile != null) {
					final com.solvalio.pdf.dialogs.ProgressDialog pb = com.solvalio.pdf.dialogs.ProgressDialog
							.create(ribbonFrame, LabelBundle.lookup.getString("ConvertToDocX")); //$NON-NLS-1$
					pb.setIndeterminate(true);
					pb.setVisible(true);
					pb.getDialog().setVisible(false);

					BufferedWriter writer = null;

					try {

						DocxExporter exporter = new DocxExporter(pdf);
						OutputStream outputStream = new FileOutputStream(selectedFile);
						exporter.export(outputStream);
					} catch (final Throwable t) {
						Logger.logError(t);
						// The export error is reported on the event thread, because this code runs
						// on the worker thread.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								reportError("SOLVALIO to DOCX", t); //$NON-NLS-1$
							}
						});
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
							}
						}
						pb.dispose();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean closeTab(boolean bForce, boolean bCreateNewIfOpenNeeded,
			Boolean bDoesPromptForName) {
		// A locked active tool prevents closing the tab.
		if (getToolManager().isActive() && getToolManager().isLocked()) {
			return false;
		}

		if (isContentEditorOpen()) {
			if (ComponentUtils.isEditMode(getDocument())) {
				// The content editor can veto the close, for example while an edit cannot yet be
				// finished.
				boolean bCanClose = getContentEditor().refreshState();
				if (!bCanClose) {
					return false;
				}
			}

		}
		pendingDocument = null;

		// The view state and source are captured before closing, while the panel still holds its
		// document, so the recent-file entry can record the last viewed location.
		ViewState docInfo = ViewState.capture(getDocument());
		DocumentSource source = null;
		if (getDocument().getDocument() != null) {
			source = getDocument().getDocument().getPDFSource();
		}

		if (toolbarController != null && getDocument().hasChanges()) {
			toolbarController.commitPendingEdits();
		}

		exitFormEditing();

		// close read aloud in case it is currently active
		ReadAloud.deactivateIfActive(this, getDocument());

		// The prompting path needs the panel to be a StudioViewer; otherwise the panel
		// closes directly, honoring bForce.
		boolean closeTabSuccessful = bCreateNewIfOpenNeeded
				? ((StudioViewer) getDocument()).closeAll(bForce, bDoesPromptForName)
				: getDocument().close(bForce);

		if (closeTabSuccessful) {
			if (isDocumentInfoOpen()) {
				ribbonFrame.getDocumentInfoButton().doClick();
			}

			// the closed file goes to the top of the recent documents
			if (source instanceof FileSource) {
				application.getPreferences().getUserSession().addRecentFile(((FileSource) source).getFile());
			}
			RecentFileAction recentFileItem = application.findRecentEntry(source);
			if (recentFileItem != null) {
				recentFileItem.setLocation(docInfo.getLocation());
			}

			// With several tabs only this tab goes; with one tab the session window is closed in
			// the listed cases; otherwise the last tab is replaced by a new empty tab.
			if (ribbonFrame.getDocumentCount() > 1) {
				ribbonFrame.closeSelectedDocument();
				// the document now selected shows in place of the File view
				selectViewerTask(false);
			} else if ((application.getActivePageIndex() > 1) || (Platform.isMac() && application.hasUnsavedChanges())) {
				application.closeSessionWindow(this, application.getActivePageIndex() == 1);
			} else {
				tabsClosed = true;

				NotesViewer closedTab = getDocument();
				getDocument().getFrameControls().getNewTabButton().doClick();
				ribbonFrame.closeDocument(closedTab);

				// Garbage collection runs on a separate thread so the close does not wait for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						System.gc();
					}
				}).start();
			}
			// the Properties task of the closed document's selected comments goes with it; the
			// document shown now has its own
			if (ribbonFrame.getRibbonManager() != null) {
				ribbonFrame.getRibbon().setVisible(ribbonFrame.getRibbonManager().getPropertiesGroup(), false);
				((DocumentFrame) getDocument()).updateMenuState();
			}
		}

		return closeTabSuccessful;
	}

	private void compareSideBySide() {
		if (!canCompare()) {
			getAppSettings().getCompareSideBySideItem().setSelected(false);
			return;
		}

		// Calling this while already side by side turns the mode off.
		if (((DocumentFrame) getDocument()).isSideBySide()) {
			((DocumentFrame) getDocument()).exitSideBySide();
			return;
		}

		PdfDocumentReader pdfDoc = null;

		// Switching from overlay reuses the document already being compared instead of asking for
		// a file.
		if (((DocumentFrame) getDocument()).isOverlay()) {
			pdfDoc = ((DocumentFrame) getDocument()).getComparedDocument();
		}

		if (pdfDoc == null) {
			// Uses the first selected tab other than the current one: its document becomes the
			// compared document and its own tab is closed.
			for (Integer idxTab : selectedTabs) {

				if (idxTab.intValue() == getAppSettings().getTabPane().getSelectedIndex()) {
					continue;
				}

				pdfDoc = (PdfDocumentReader) ((DocumentFrame) getAppSettings().getTabPane().getComponentAt(idxTab.intValue())).getDocument();

				int activeTabIdx = getAppSettings().getTabPane().getSelectedIndex();
				getAppSettings().getTabPane().setSelectedIndex(idxTab);
				closeTab(false, false, null);
				// Assigned only after the tab has been closed.
				pendingDocument = pdfDoc;
				// Closing a tab that lies before the active one shifts the active index down by
				// one; with the active tab at 3 and tab 1 closed, index 2 is selected.
				getAppSettings().getTabPane().setSelectedIndex(activeTabIdx - (idxTab.intValue() < activeTabIdx ? 1 : 0));

				break;
			}

			// Clears the selection so a later compare does not reuse these tabs.
			clearTabSelection(null);

			if (pdfDoc == null) {
				FileFilter[] filters = DocumentImporter.getAllFilters();
				File file = FileDialogUtils.chooseFile(ribbonFrame, null, false,
						FileDialogUtils.SIDE_BY_SIDE, filters,
						filters[0], null);

				// A cancelled dialog or the file already open here unchecks the menu item and
				// stops.
				if (!isValidCompareFile(file)) {
					getAppSettings().getCompareSideBySideItem().setSelected(false);
					return;
				}

				String ext = FileNameUtils.getExtension(file);
				if (ext != null) {
					// Lowercased so that an upper-case PDF extension takes the PDF path; other
					// extensions go through the importer.
					ext = ext.toLowerCase();
				}

				try {

					if ("pdf".equals(ext)) {
						pdfDoc = EditionUtil.openDocument(new FileSource(file), getDocument());
						saveCompareSource(file, pdfDoc);
					} else {
						pdfDoc = DocumentImporter.open(file, application);
					}
				} catch (Exception e) {
					Logger.log(e);
					reportError(LabelBundle.lookup.getString("CompareSideBySide"), e);
					return;
				}
			}
		}
		MarkupStyle markupStyle = getSettingsStore().settings().getMarkupStyle();
		((DocumentFrame) getDocument()).startComparison(pdfDoc, 1, markupStyle);
		CompareToolbar.update((DocumentFrame) getDocument(), getDocumentOptions().isProfessional());
	}

	private void compareOverlay() {
		if (!canCompare()) {
			return;
		}

		// Calling this while already in overlay mode turns it off.
		if (((DocumentFrame) getDocument()).isOverlay()) {
			((DocumentFrame) getDocument()).exitOverlay();
			return;
		}

		PdfDocumentReader pdfDoc = null;

		// Switching from side by side reuses the document already being compared.
		if (((DocumentFrame) getDocument()).isSideBySide()) {
			pdfDoc = ((DocumentFrame) getDocument()).getComparedDocument();
		}

		if (pdfDoc == null) {
			FileFilter[] filters = DocumentImporter.getAllFilters();
			File file = FileDialogUtils.chooseFile(ribbonFrame, null, true, FileDialogUtils.OVERLAY,
					filters, filters[0], null);

			if (!isValidCompareFile(file)) {
				return;
			}

			String ext = FileNameUtils.getExtension(file);

			try {

				if (ColorUtil.isEqual(ext, "pdf")) {
					pdfDoc = EditionUtil.openDocument(new FileSource(file), getDocument());
					saveCompareSource(file, pdfDoc);
				} else {
					pdfDoc = DocumentImporter.open(file, application);
				}
			} catch (Exception e) {
				reportError(LabelBundle.lookup.getString("CompareOverlay"), e);
				return;
			}

			// The importer can return null, and then no comparison starts.
			if (pdfDoc == null) {
				return;
			}
		}

		MarkupStyle markupStyle = getSettingsStore().settings().getMarkupStyle();
		((DocumentFrame) getDocument()).startComparison(pdfDoc, 0, markupStyle);
	}

	private void compareCurrentDocument() {
		if (!canCompare()) {
			clearCompareSelection();
			return;
		}

		if (((DocumentFrame) getDocument()).isSplitView()) {
			((DocumentFrame) getDocument()).exitSplitView();
			return;
		}

		UsageStats.splitViewCount++;
		MarkupStyle markupStyle = getSettingsStore().settings().getMarkupStyle();
		((DocumentFrame) getDocument()).startComparison(null, 2, markupStyle);
	}

	public void clearCompareSelection() {
		getAppSettings().getSplitViewItem().setSelected(false);
	}

	/**
	 * Opens the compared PDF as its own source unless it has no name or its name equals the
	 * application title.
	 */
	private void saveCompareSource(File file, PdfDocumentReader pdfDoc) {
		String sTitle = pdfDoc.getDataSource().getName();

		if (sTitle != null && !application.getTitle2().equals(sTitle)) {
			application.openSource(pdfDoc, sTitle, file, ribbonFrame);
		}
	}

	/**
	 * A null file (cancelled dialog) returns false silently; no active document, or the same file
	 * as the active one, shows a warning.
	 */
	private boolean isValidCompareFile(File file) {
		if (file == null) {
			return false;
		}

		PdfDocumentReader activeDoc = (PdfDocumentReader) getDocument().getDocument();
		if (activeDoc != null && !file.equals(activeDoc.getFile())) {
			return true;
		}

		MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("SelectValidCompareFile"));
		return false;
	}

	@Override
	protected void editDefaultToolProperties(String command) {
		// Each tool's dialog title is the formatted AddAnnotation text for that annotation label,
		// followed by " - " and DefaultToolProperties; unknown commands go to the superclass.
		if (command.equals("ContentAddFreeText")) {
			new com.solvalio.notes.tools.FreeTextDefaultsDialog().editFreeTextDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Text")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), true);
		} else if (command.equals("ContentAddImage")) {
			new com.solvalio.notes.tools.ImageDefaultsDialog().editImageDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Image")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), false, true);
		} else if (command.equals("ContentAddCircle")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Circle")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Circle", false, null, true);
		} else if (command.equals("ContentAddSquare")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Square")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Square", false, null, true);
		} else if (command.equals("ContentAddPolygon")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Polygon")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Polygon", false, null, true);
		} else if (command.equals(CONTENT_ADD_POLYLINE)) {
			new com.solvalio.notes.tools.PolylineDefaultsDialog().editPolylineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Polyline")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), null, true);
		} else if (command.equals("ContentAddCloud")) {
			new com.solvalio.notes.tools.ShapeDefaultsDialog().editShapeDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Cloud")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "Cloud", false, null, true);
		} else if (command.equals("ContentAddLine")) {
			new com.solvalio.notes.tools.LineDefaultsDialog().editLineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Line")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), null, true);
		} else if (command.equals("ContentAddArrow")) {
			new com.solvalio.notes.tools.LineDefaultsDialog().editLineDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Arrow")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), "LineArrow", true);
		} else if (command.equals("ContentAddPencil")) {
			new com.solvalio.notes.tools.PencilDefaultsDialog().editPencilDefaults(ribbonFrame, MessageFormat
					.format(Messages.bundle.getString("AddAnnotation"), AnnotationStrings.bundle.getString("Pencil")) + " - "
					+ Messages.bundle.getString("DefaultToolProperties"), true);
		} else {
			super.editDefaultToolProperties(command);
		}
	}

	@Override
	protected void setStickyTool(String command, boolean b) {
		if (command.equals("ContentAddFreeText")) {
			com.solvalio.notes.tools.FreeTextTool.setSticky(b);
		} else if (command.equals("ContentAddCircle")) {
			com.solvalio.notes.tools.CircleTool.setSticky(b);
		} else if (command.equals("ContentAddSquare")) {
			com.solvalio.notes.tools.SquareTool.setSticky(b);
		} else if (command.equals("ContentAddPolygon")) {
			com.solvalio.notes.tools.PolygonTool.setSticky(b);
		} else if (command.equals(CONTENT_ADD_POLYLINE)) {
			com.solvalio.notes.tools.PolylineTool.setSticky(b);
		} else if (command.equals("ContentAddCloud")) {
			com.solvalio.notes.tools.CloudTool.setSticky(b);
		} else if (command.equals("ContentAddLine")) {
			com.solvalio.notes.tools.LineTool.setSticky(b);
		} else if (command.equals("ContentAddArrow")) {
			com.solvalio.notes.tools.ArrowTool.setSticky(b);
		} else if (command.equals("ContentAddPencil")) {
			com.solvalio.notes.tools.PencilTool.setSticky(b);
		} else {
			super.setStickyTool(command, b);
		}
	}

	private void signDocument(boolean bCertify, boolean bPlaceSignature) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getDocument();

		if (pdfDoc == null) {
			showNoDocument();
			clearSignSelection();
			return;
		}

		// When PDF/A is to be retained and the document is PDF/A, signing stops with a warning
		// before the document is locked.
		((DocumentFrame) getDocument()).readConformance();
		if (((DocumentFrame) getDocument()).getConformance() != null && getDocumentOptions().isPdfaRetain() && pdfDoc.isPdfA()) {
			MessageDialog.showWarning(getDocument(),
					LabelBundle.lookup.getString("SaveBeforeSigningPDFA"));
			return;
		}
		
		// The finally block restores the view state and unlocks on every exit after this point,
		// including the early returns inside the try.
		DocumentLock.forDocument(pdfDoc).lock((DocumentFrame) getDocument());

		try {

			// Security classes are preloaded in the background so the signing dialogs do not wait
			// for them.
			new Thread() {
				public void run() {
					SecurityInit.preload();
				}
			}.start();

			// find all existing signature fields, if any
			SignatureField lastUnsignedField = null;
			int numUnsignedFields = 0;
			int numSignedFields = 0;

			AcroForm acroForm = pdfDoc.getAcroForm();

			if (acroForm != null && acroForm.getSignatureFields() != null) {
				for (int i = 0; i < acroForm.getSignatureFields().size(); i++) {
					SignatureField sigField = (SignatureField) acroForm.getSignatureFields().get(i);

					if (!sigField.isSigned()) {
						numUnsignedFields++;
						lastUnsignedField = sigField;
					} else {
						numSignedFields++;
					}
				}
			}

			// certification must come first
			if (bCertify && numSignedFields > 0) {
				MessageDialog.showWarning(ribbonFrame,
						AnnotationStrings.bundle.getString("CertifyingMustBeFirst"));
				return;
			}

			// certifying without placing a signature: use an invisible field on the current page
			if (bCertify && !bPlaceSignature) {
				String sFieldName = "Signature1";
				if (acroForm != null) {
					sFieldName = ((AcroForm) acroForm).uniqueFieldName(sFieldName);
				}

				try {
					// Page numbers are 1-based, so page 1 maps to index 0; the zero-size rectangle
					// makes the certifying field invisible.
					applySignature(pdfDoc.addSignatureField(getDocument().getCurrentPage() - 1,
							sFieldName, new Rectangle2D.Double(0, 0, 0, 0)),
							bCertify, bPlaceSignature);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				clearSignSelection();
			} else if (numUnsignedFields == 0) {
				// A result of 0 means the user agreed to draw a new signature area.
				if (MessageDialog.showConfirm(ribbonFrame,
						LabelBundle.lookup.getString("ClickAndDragToSign"),
						MessageDialog.OK_CANCEL) == 0) {
					SignatureDrawTool dsTool = new SignatureDrawTool(bCertify);
					dsTool.setSignHandler(application.getBookmarkTree());
					dsTool.activate(getDocument(),
							(PageView) getDocument().getRootPane()
									.getGlassPane());
				} else {
					clearSignSelection();
				}
			} else if (numUnsignedFields == 1) {
				// Only the first widget of the single unsigned field is used.
				WidgetAnnotation w = (WidgetAnnotation) lastUnsignedField.getWidgets()
						.get(0);
				if (w.getBounds().getWidth() > 0 || w.getBounds().getHeight() > 0) {
					// if the bounds are 0, that means it isn't on screen
					int pg = w.getPageRef().getPageIndex() + 1;
					java.awt.geom.Point2D p = getDocument().getPagePanel(pg).getTransform().transform(new java.awt.geom.Point2D.Double(w.getBounds().getCenterX(), w.getBounds().getCenterY()), null);
					getDocument().scrollToPosition(pg, (int) p.getX(), (int) p.getY(), true);
				}
				applySignature(lastUnsignedField, bCertify, bPlaceSignature);

				clearSignSelection();
			} else if (numUnsignedFields > 1) {
				MessageDialog
						.showMessage(ribbonFrame, LabelBundle.lookup.getString("MultipleSignatureFields"));
				clearSignSelection();
			}

		} finally {
			application.restoreViewState(ribbonFrame);
			DocumentLock.forDocument(pdfDoc).unlock((DocumentFrame) getDocument());
		}
	}

	/**
	 * Adds an invisible signature field on the first page, attaches timestamp signing information
	 * and lets Save As apply it.
	 */
	private void signWithTimestamp(TimestampServer timestampServer) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getDocument();
		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		SignatureField oSigField = null;

		try {
			String sFieldName = "Signature1";
			if (pdfDoc.getAcroForm() != null) {
				// unique name
				sFieldName = ((AcroForm) pdfDoc.getAcroForm()).uniqueFieldName(sFieldName);
			}

			oSigField = (SignatureField) pdfDoc.addSignatureField(0, sFieldName,
					new Rectangle2D.Double(0, 0, 0, 0));
			pdfDoc.setSigner(oSigField, new SigningInformation(
					timestampServer));

			// A cancelled Save As discards the new field and removes it again from the document.
			if (!getDocument().saveAs()) {
				oSigField.discard();
				CertificateUtils.removeSignatureField(getDocument(), oSigField);
			} else {
				// The view state is stored before reloading so the saved file reopens at the same
				// place.
				getDocument().putClientProperty(ViewState.PROPERTY_KEY, ViewState.capture(getDocument()));
				((DocumentFrame) getDocument()).reloadDocument(getDocument().getDocument().getPDFSource());
				UsageStats.timestampSignCount++;
			}

			// remove signing information, now that it has been applied.
			((PdfDocumentReader) getDocument().getDocument()).setSigner(null, null);

		} catch (PDFException e) {
			reportError(e.getMessage(), e);
			AppLog.report(e, pdfDoc != null && pdfDoc.getDataSource() != null ? pdfDoc
					.getDataSource().getName() : "SignController");
			CertificateUtils.removeSignatureField(getDocument(), oSigField);
		}
	}

	/**
	 * Signs through the bookmark tree when it exists, passing the inverse of bPlaceSignature;
	 * otherwise the panel signs the field directly and errors are shown in a dialog.
	 */
	private void applySignature(SignatureField oField,
			boolean bCertifying, boolean bPlaceSignature) {
		if (application.getBookmarkTree() != null) {
			application.getBookmarkTree().sign(ribbonFrame,
					getDocument(), oField,
					bCertifying, !bPlaceSignature);
		} else {
			try {
				getDocument().signField(oField);
			} catch (PDFException e) {
				MessageDialog.showErrorWithException(ribbonFrame,
						Messages.bundle.getString("SignDocument"), e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns false only when the document must be saved first or the user cancels the
	 * confirmation. It returns true in every other case, including when there is no document, a
	 * permission check fails, the save dialog is cancelled or the copy fails.
	 */
	public static boolean sanitize(DocumentActions settingsStore){
		PdfDocumentReader reader = (PdfDocumentReader) settingsStore.getDocument().getReader();
		if (reader == null) {
			settingsStore.showNoDocument();
			return true;
		}

		DataSource source = reader.getDataSource();
		// Modifying are only permitted for saved, unprotected documents
		if (reader.hasSecurityHandler() || source instanceof StreamSource) {
			MessageDialog.showWarning(settingsStore.getDocument(), LabelBundle.lookup.getString("SaveBeforeSanitize")); //$NON-NLS-1$
			return false;
		}

		try {
			PermissionChecks.checkModify(reader);
			PermissionChecks.checkExtract(reader);
			PermissionChecks.checkAssemble(reader);
			PermissionChecks.checkAnnotate(reader);
		} catch (PDFPermissionException e2) {
			settingsStore.reportError(null, e2);
			return true;
		}

		if (settingsStore.getDocumentOptions().isShowSanitizeWarning()) {
			CheckBoxOption option = new CheckBoxOption(settingsStore.sanitizeSummary());
			int result = MessageDialog.showConfirmComponentDialog(settingsStore.getDocument(), option, MessageDialog.OK_CANCEL, 0, LabelBundle.lookup.getString("Sanitize"), MessageDialog.MESSAGE_TYPE); //$NON-NLS-1$
			// The "show again" choice is stored even when the user cancels.
			settingsStore.getDocumentOptions().setShowSanitizeWarning(option.isChecked());
			if (result != 0) return false;
		}

		// The suggested file name is the source path with "_sanitized" added.
		File file = FileDialogUtils.chooseFile(settingsStore.ribbonFrame, PathUtils.addSuffix(source.getPath(), "_sanitized"), true,
				FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf"); //$NON-NLS-1$
		if (file != null) {
			try {
				UsageStats.sanitizeCount++;
				PdfDocumentReader sanitized = settingsStore.buildSanitizedCopy(source);
				sanitized.setPath(file.getAbsolutePath());
				settingsStore.getDocument().openFile(file.getAbsolutePath());
			} catch (Throwable t) {
				settingsStore.reportError(LabelBundle.lookup.getString("Sanitize"), t); //$NON-NLS-1$
				Logger.log(t);
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a new document from page images of the source and strips document info, XMP metadata
	 * and unused objects. The source itself is not modified.
	 */
	private PdfDocumentReader buildSanitizedCopy(DocumentSource source) throws Exception {
		ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, LabelBundle.lookup.getString("Sanitize")); //$NON-NLS-1$
		progressDialog.getDialog().setVisible(false);
		// Show the progress
		progressDialog.setVisible(true);

		FileOutputStream out = null;
		FileInputStream in = null;
		File tmpDir = null;
		
		PdfDocumentReader doc = StudioApp.openDocument(source, null);
		OcrUtils.prepare(doc);
		
		// Create a blank document
		PdfDocumentReader newDoc = StudioApp.createEmptyDocument();
		
		try {
			// Create our temp directory
			tmpDir = Platform.getTempDirectory();
			
			int pageCount = doc.getPageCount();
			// The loop also stops when the progress dialog is no longer running, and the partly
			// built document is still returned. With zero pages the loop never runs, so the
			// percentage never divides by zero.
			for (int i = 0; i < pageCount && progressDialog.isRunning(); ++i) {
				// Update the progress dialog
				progressDialog.setProgress((i+1) * 100 / pageCount, AnnotationStrings.getString("Page") + " " + (i+1) + "  (" + (i+1) + " " + AnnotationStrings.getString("of") + " " + pageCount + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				
				// Create our temp file
				File tmpFile = File.createTempFile("tmp_" + ColorUtil.getBaseName(doc.getDataSource().getPath()), null, tmpDir);
				
				PdfPage page = doc.getPage(i);
				// Render each page as an image at 150 dpi
				out = new FileOutputStream(tmpFile);
				// Each page is rendered to an image at 150 dpi and imported at the same 150 dpi,
				// so the new page keeps the original page size but holds only a picture of it;
				// text, annotations, fields and other objects are not carried over.
				page.writePng(out, 150);

				out.flush();
				out.close();
				
				in = new FileInputStream(tmpFile);
				ImageImporter.importImage(newDoc, in, 150, 4);
				in.close();
			}
			
			DocumentUtils.prepareForSave(newDoc);
					
			// Clear the file's date
			newDoc.getDocumentInfo().setCreationDate(null);
			
			// Remove the metadata from the catalog if it is a content stream
			PdfObject metadata = DocumentUtils.getCatalog(newDoc).get("Metadata");
			// The catalog's Metadata object is read before the XMP metadata is cleared, so the old
			// stream can still be released from its owner afterwards; swapping these two steps
			// would lose that reference.
			newDoc.getDocumentInfo().setXMPMetadata(null);
			if (metadata instanceof PdfContentStream) ((PdfContentStream) metadata).getOwner().release((PdfContentStream) metadata);

			// Compact the new document
			DocumentUtils.compact(newDoc, false);

		} finally {
			// Close the progress dialog
			progressDialog.dispose();
			
			// Close the streams
			try {
				// These closes handle a failure mid-page, which would leave the last stream open.
				// Closing a stream that the loop already closed does nothing.
				if (out != null) out.close();
			} catch (IOException e) {
				Logger.log(e);
			}
			
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				Logger.log(e);
			}
			
			// Clean up the temp files
			if (tmpDir != null) {
				// Every file listed in tmpDir is deleted, not only the page images, and then the
				// directory itself. listFiles returns null if tmpDir is not a directory or cannot
				// be read, and failed deletes are ignored.
				File[] tmpFiles = tmpDir.listFiles();
				if (tmpFiles != null) {
					for (File file : tmpFiles) file.delete();
				}
				
				tmpDir.delete();
			}
		}
		
		return newDoc;
	}
	
	/**
	 * The order of the bullets here is the order the items appear in the confirmation dialog.
	 */
	private String sanitizeSummary() {
		String bullet = "\u2022   "; //$NON-NLS-1$
		StringBuilder text = new StringBuilder();
		text.append(LabelBundle.lookup.getString("SanitizeRemoval")); //$NON-NLS-1$
		text.append(":\n\n"); //$NON-NLS-1$
		
		// Metadata
		text.append(bullet);
		text.append(AnnotationStrings.getString("Metadata")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Document info
		text.append(bullet);
		text.append(AnnotationStrings.getString("DocumentInfo")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Attachments
		text.append(bullet);
		text.append(AnnotationStrings.getString("Attachments")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// JavaScript actions
		text.append(bullet);
		text.append(AnnotationStrings.getString("JavaScriptActions")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Links
		text.append(bullet);
		text.append(AnnotationStrings.getString("Links")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		// Forms
		text.append(bullet);
		text.append(AnnotationStrings.getString("FormFields")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		// Comments
		text.append(bullet);
		text.append(AnnotationStrings.getString("Comments")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("UnusedResources")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("UnreferencedData")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("HiddenLayers")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("HiddenData")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("OverlappingObjects")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.getString("EmbeddedSearchIndexes")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		return text.toString();
	}

	protected void openInspector() {
		if(getDocument().getReader() == null) {
			showNoDocument();
		} else {
			if (toolbarController != null) {
				if(getDocument().getReader() != null)
			toolbarController.deactivate();
			}
			
			PurviewLabelController plc = new PurviewLabelController(getAppSettings(), (PdfDocumentReader) getDocument().getReader());
			plc.showLabels();
		}
	}

	@Override
	protected void showDocumentProperties(String bookmarkPropertyAction) {
		if(getDocument().getReader() == null) {
			showNoDocument();
		} else {
			if(toolbarController != null) {
				if(getDocument().getReader() != null)	
				toolbarController.deactivate();							
			}
			
			ActionDialog actionDialog = new ActionDialog(this, (PdfDocumentReader) getDocument().getReader());
			actionDialog.display(bookmarkPropertyAction);
		}
	}

	private void appendDocument() {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		if (reader == null) {
			showNoDocument();
			return;
		}

		String path;
		// With one open document the user browses for any importable file. With more than one, the
		// chooser can also pick one of the other open tabs.
		if (getSettingsStore().getOpenDocuments().size() == 1) {
			// Only one document is open. Allow the user to browse for a file.
			FileFilter[] appImportFilters = DocumentImporter.getAllFilters();
			path = FileDialogUtils.chooseFilePath(ribbonFrame, null, false, FileDialogUtils.OPEN_MODE, appImportFilters, appImportFilters[0], "pdf"); //$NON-NLS-1$
		} else {
			// More than one document open. Allow the user to select a file from the open tabs (or browse).
			path = new FileNameChooser(this).choose();
		}

		final NotesViewer document = getDocument();
		// path is assigned exactly once in the branches above, which keeps it effectively final.
		// The thread below captures it, so assigning it again would stop this from compiling.
		if (path != null) {
			final PdfDocumentReader target = reader;
			new Thread() {
				@Override
				public void run() {
					PdfDocumentReader source = null;

					// Disable JavaScript while loading and appending pages.
					IJavaScriptEnabler jsEnabler = JavaScriptSettings.getJSEnabler();
					// The JavaScript enabler is global, so JavaScript is off for every document
					// while the file loads. It is restored in the finally block before pages are
					// appended, which means the append itself runs with the previous enabler.
					JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(false));
					
						try {
							boolean isPdf = ColorUtil.equalsIgnoreCase(ColorUtil.getExtension(path), "pdf"); //$NON-NLS-1$
							if (isPdf) {
								// Open our source document
								source = StudioApp.openDocumentFromPath(path, document);
							} else {
								source = DocumentImporter.open(new File(path), application);
							}
						} catch (final Throwable t) {
							Logger.log(t);
							// This code runs on a worker thread, so the error dialog is posted to
							// the event dispatch thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									reportError(LabelBundle.lookup.getString("AppendDocument"), t); //$NON-NLS-1$
								}
							});
							return;
						} finally {
							JavaScriptSettings.setJSEnabler(jsEnabler);
						}						

					final ProgressDialog progress = ProgressDialog.create(ribbonFrame, LabelBundle.lookup.getString("AppendDocument")); //$NON-NLS-1$
					progress.getDialog().setVisible(false);
					progress.setProgress(0, source.getDataSource().getPath());
					progress.setVisible(true);
									
					final int oldPages = target.getPageCount();
					final int newPages = source.getPageCount();
					
					IDocumentListener listener = new IDocumentListener() {
						public void documentChanged(DocumentEvent event) {
							// Only events of type 3 move the progress bar; all other document
							// events are ignored.
							if(event.getEventType() != 3)
								return;

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// This is the 1-based position among the appended pages. For
									// example, with 10 existing pages and 4 being added, page
									// index 11 gives 2, which is 50%.
									int progressPercent = event.getPageIndex() - oldPages + 1;
									progress.setProgress(progressPercent * 100 / newPages,
												AnnotationStrings.getString("Page") + " " + progressPercent + " " + AnnotationStrings.getString("of") + " " + newPages); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
							});
						}
					};

					try {
						target.addDocumentListener(listener);
						DocumentUtils.appendPages(target, source, getDocumentOptions().isRenameFields());
					} catch (final Throwable e) {
						Logger.log(e);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								reportError(LabelBundle.lookup.getString("AppendDocument"), e); //$NON-NLS-1$
							}
						});
					} finally {
						// The listener is removed even when appending fails, so later changes to
						// the target do not update a disposed dialog.
						target.removeDocumentListener(listener);
						progress.dispose();
					}
				}
			}.start();
		}
	}

	/**
	 * Bookmarks pages: the page shown, or the pages picked in the dialog.
	 */
	private void editBookmarks(boolean currentPage) {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		if (reader == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecks.confirmPermission(getDocument().getReader(), ribbonFrame, Messages.get("Nopermissiontomodifybookmarks"))) return; //$NON-NLS-1$

		CreateBookmarkAction cba = new CreateBookmarkAction();
		if (currentPage) {
			cba.createBookmark(getAppSettings());
		} else {
			cba.showDialog(getAppSettings());
		}
	}

	private void saveDocumentAs() throws PDFException {
		PdfDocumentReader docToSave = (PdfDocumentReader) getDocument().getReader();
 
		new ReplacePagesDialog2(getDocument()).show(this, docToSave,Integer.toString(getDocument().getCurrentPageIndex()), getDocumentOptions());
	}

	private void createNewDocument() {
		if(getDocumentOptions().isNewDocSizeDialog()){
			ReplacePagesDialog2 replacePages = new ReplacePagesDialog2(getDocument(), LabelBundle.lookup.getString("NewDocument")); //$NON-NLS-1$
			boolean ok = replacePages.show(this, null , Integer.toString(getDocument().getCurrentPageIndex()),getDocumentOptions());
			PdfDocumentReader newDoc = replacePages.getResult();
			if (ok && newDoc != null) {
				UsageStats.newDocumentCount++;
				getSettingsStore().newDocument(getDocument(), newDoc);
			}
		} else {
			// Open a new empty document
			UsageStats.newDocumentCount++;
			getSettingsStore().newDocument(getDocument(), null);
		}
	}


	private void removeAllLinks() {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		// Unlike the other actions, a missing document returns here without showing the
		// no-document message.
		if (reader == null) return;

		try {
			// Locate all Link annotations
			Vector[] toDelete = new Vector[reader.getPageCount()];
			int linkCount = 0;
			for (int pn = 0; pn < reader.getPageCount(); ++pn) {
				Vector annotations = reader.getPage(pn).getAnnotations();
				Vector pageLinks = null;

				if (annotations != null) {
					for (int i = 0; i < annotations.size(); ++i) {
						if (annotations.get(i) instanceof LinkAnnotation) {
							if (pageLinks == null) pageLinks = new Vector<>();
							pageLinks.add((LinkAnnotation) annotations.get(i));
							++linkCount;
						}
					}
				}

				toDelete[pn] = pageLinks;
			}

			if (linkCount == 0) {
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.getString("NoLinksFound")); //$NON-NLS-1$
				return;
			}

			String question = LabelBundle.lookup.getString("Confirmdelete") + " " + linkCount + " " + AnnotationStrings.getString("Links"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (MessageDialog.showConfirm(ribbonFrame, question, MessageDialog.YES_NO) == 0) {
				++UsageStats.linkRemovalCount;
				Vector undoCommands = new Vector<>();
				for (int pn = 0; pn < toDelete.length; ++pn) {
					Vector links = toDelete[pn];
					if (links == null) continue;

					// Each page with links gets one delete command. They are pushed as a single
					// composite so that one undo restores every removed link.
					AnnotationDeleteCommand command = new AnnotationDeleteCommand(links, getDocument(), pn);
					// The singular or plural label depends on the number of links on this page,
					// not on the overall total.
					if (links.size() == 1) {
						command.setDescription(MessageFormat.format(Messages.get("DeleteAnnotation"), AnnotationStrings.getString("Link")));//$NON-NLS-1$//$NON-NLS-2$
					} else {
						command.setDescription(MessageFormat.format(Messages.get("DeleteAnnotation"), AnnotationStrings.getString("Links"))); //$NON-NLS-1$//$NON-NLS-2$
					}
					undoCommands.add(command);
				}

				if (undoCommands.size() > 0) {
					CompositeCommand command = new CompositeCommand(undoCommands);
					getDocument().getUndoManager().addEdit(command);
				}
			}
		} catch (PDFException e) {
			reportError(LabelBundle.lookup.getString("RemoveAllLinks"), e); //$NON-NLS-1$
		}
	}

	private void scanFromDevice(String cmd, ProfileItem item) {
		performScan(cmd, item, null);
	}

	private void performScan(String cmd, ProfileItem item, String filePath) {
		if (getDocumentOptions().isNativeUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		List devices = ScannerSupport.listDevices();
		// If the saved scanner is not among the detected devices, the first device is used and
		// saved as the new option. If no devices are detected, the scan stops with a warning.
		if(!devices.contains(cmd)){
			if (devices.size() > 0){
				cmd = (String) devices.get(0);
				getSettingsStore().settings().setScanOption(cmd);
			}else {
				MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("NoScannersFound")); //$NON-NLS-1$
				return;
			}
		}

		// Branch order matters: a ScanProfile or a WIA/ICA driver takes precedence over a
		// DriverProfile, and TWAIN/SANE is used only when neither applies. Any other command does
		// nothing.
		if(item instanceof ScanProfile || ColorUtil.isEqual(cmd, "ScanWIAICA")) { //$NON-NLS-1$
			try {
				final ScanController scan = new ScanController(getSettingsStore(), getAppSettings());
				scan.setProfile((ScanProfile) item);
				scan.setOutputFile(filePath);
				scan.startScan();
			} catch (final Throwable t) {
				Logger.log(t);
				reportError(LabelBundle.lookup.getString("FromScan"), t); //$NON-NLS-1$
			}
		} else if(item instanceof DriverProfile){
			try {
				((DriverProfile) item).runScan(getSettingsStore(), getAppSettings());
			} catch (Throwable t) {
				Logger.log(t);
				reportError(t.getMessage(), t);
			}
		} else if(ColorUtil.isEqual(cmd, "ScanTwain") || ColorUtil.isEqual(cmd, "ScanSaneDaemon") || ColorUtil.isEqual(cmd, "ScanSaneJNI")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// TWAIN and SANE scans run off the event dispatch thread so the UI stays responsive
			// while the device works.
			new Thread(new Runnable() {
				public void run() {
					scanWithTwain();
				}
			}).start();;
		}
	}
	
	private void scanWithTwain() {
		final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getReader();
		
		try {
			final ScanController2 sc = new ScanController2(getSettingsStore(), getAppSettings());
			final PdfDocumentReader scanDoc = sc.scan();
			
			if(scanDoc != null) {
				// If the scan returns the current reader, the pages went into the open document.
				// Any other reader is opened as a new document.
				if(doc != scanDoc) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getSettingsStore().newDocument(getDocument(), scanDoc);
						}								
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getDocument().setScanResult(sc.getPagesPerDocument());
						}
					});
				}
			}
		} catch (UnsatisfiedLinkError e) {
			AppLog.logError(e, (doc == null || doc.getDataSource() == null) ? null : doc.getDataSource().getPath());
			MessageDialog.showErrorWithException(ribbonFrame, LabelBundle.lookup.getString("FromScan"), "MissingTWAINlibrary", e);
		} catch (final Throwable t) {
			AppLog.logError(t, (doc == null || doc.getDataSource() == null) ? null : doc.getDataSource().getPath());
			reportError(LabelBundle.lookup.getString("FromScan"), t); //$NON-NLS-1$
		}
	}

	public void changeDocument(){
		if (getDocument().getReader() == null) {
			showNoDocument();
			// The tool state is restored on every early exit, so the previously active tool is not
			// left half-switched.
			restoreToolState();
			return;
		}

		if (!PermissionChecks.confirmPermission(getDocument().getReader(), ribbonFrame, PermissionChecks.formatMessage(AnnotationStrings.getString("ChangeDocument")))){ //$NON-NLS-1$
			restoreToolState();
			return;
		}
		
		// Any stamp edit in progress is finished before the document changer takes over the page
		// view.
		finishStampEdit();

		DocumentChanger changer = new DocumentChanger(getSettingsStore());
		changer.run(getDocument(), (PageView)getDocument().getRootPane().getGlassPane());
	}

	
	private void mergeDocuments(boolean addSource, String action){
		createMergeDialog(addSource, action, null);
	}

	private void createMergeDialog(boolean addSource, String action, Vector<PdfDocumentReader> documents) {
		// The plain merge label is shown with the Create PDF prefix, and any batch action name is
		// replaced with the batch merge title.
		if (action.equals(LabelBundle.lookup.getString("FromMerge"))) //$NON-NLS-1$
			action = LabelBundle.lookup.getString("CreatePDF") + " - " + LabelBundle.lookup.getString("FromMerge"); //$NON-NLS-1$ //$NON-NLS-2$
		if (ColorUtil.isBatchName(action))
			action = LabelBundle.lookup.getString("BatchMerge"); //$NON-NLS-1$

		MergeDialog mergeDialog = new MergeDialog(addSource,action, documents);
		mergeDialog.showDialog(this);
	}

	private void batchMerge() {
		if(getDocument().getReader() == null) {
			showNoDocument();
			return;
		} 

		MergeDialog mergeDialog = new MergeDialog(false, LabelBundle.lookup.getString("BatchMerge"), null); //$NON-NLS-1$
		mergeDialog.setMode("ResultAppend"); //$NON-NLS-1$
		mergeDialog.showDialog(this);
	}


	private void batchCreate() {
		FlattenDialog2 flattenDialog = new FlattenDialog2();
		flattenDialog.showDialog(this);
	}

	private void batchIdentify() {
		IdentifyDialog identifyDialog = new IdentifyDialog();
		identifyDialog.showDialog(this);
	}

	private void batchAdd() {
		AddDialog addDialog = new AddDialog();
		addDialog.showDialog(this);
	}

	private void splitDocument() {
		SplitOutputDialog sOutput = new SplitOutputDialog();
		sOutput.showDialog(this);
		// The split menu entries are rebuilt from the current split presets after the dialog.
		getSettingsStore().addMenuItems(getAppSettings().getRearrangePagesMenu(), lastToolIndex, LabelBundle.lookup.getString("SplitDocument"), "SplitDocument", null, LabelBundle.lookup.getString("SplitDocument"), null, null, "CustomSplit", getDocumentOptions().getSplitPresets()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}


	private void optimizeDocument() {
		OptimizeDialog oDialog = new OptimizeDialog();
		oDialog.showDialog(this);
		// Profiles are reloaded after the dialog so the menu built below lists the current set,
		// including any changed in the dialog.
		OptimizerProfiles.load();
		getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), currentModeIndex, AnnotationStrings.getString("Optimize") + "...", "OptimizeCreate", (KeyStroke) MenuShortcuts.getAllShortcuts().get("OptimizeCreate"), LabelBundle.lookup.getString("Optimizer"), null, null, "CustomOptimize", OptimizerProfiles.getProfiles());         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$//$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$   //$NON-NLS-10$
	}

	private void openFormsDialog() {
	    new FormsCommand().execute(this);
	}

	private void buildHeaderMenu() {
		new HeaderFooterCommand().execute(this);
	    getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), headerActionId, Messages.bundle.getString("Add"), "HeaderCreate", null,
								  LabelBundle.lookup.getString("HeaderFooter"), Messages.bundle.getString("Remove"), "HeaderRemove", "CustomHeader", getDocumentOptions().getHeaderFooters());

	}
	private void buildWatermarkMenu() {
		new WatermarkCommand().execute(this);
		getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), pendingActionIndex, Messages.bundle.getString("Add"), "WatermarkCreate", null,
								   LabelBundle.lookup.getString("Watermark"), Messages.bundle.getString("Remove"), "WatermarkRemove", "CustomWatermark", getDocumentOptions().getWatermarks());
	}
	
	private void openPageDialog() {
		new PageCommand().execute(this);
	}
	
	private void openLayoutDialog() {
		new LayoutCommand().execute(this);
	}
	
	private void openBookmarkDialog() {
		new BookmarkCommand().execute(this);
	}
	
	private void openLinkDialog() {
		new LinkCommand().execute(this);
	}

	private void openSecurityDialog() {
		new SecurityCommand().execute(this);
	}
	
	private void openSignatureDialog() {
		new SignatureCommand().execute(this);
	}

	private void openNativeDialog() {
		// On platforms flagged as unsupported, only the warning is shown and the command is not
		// run.
		if (getDocumentOptions().isNativeUnsupported()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.getString("NativeUnixWarning"));
			return;
		}
		new NativeCommand().execute(this);
	}
	
	private void openCropDialog() {
		new CropCommand().execute(this);
	}
	
	private void openMarkupDialog() {
		new MarkupCommand().execute(this);
	}
	
	/**
	 * The fast sign band's Create New (draws a signature and saves it with the signatures) and
	 * Manage (the signature manager; the signature chosen with OK is placed on the page with the
	 * mouse).
	 */
	void editSignatures(boolean create) {
		if (create) {
			com.solvalio.pdfStudio.ui2.TreeItemNode root = (com.solvalio.pdfStudio.ui2.TreeItemNode) getAppearanceStore().getTreeModel().getRoot();
			com.solvalio.pdfStudio.ui2.TreeItemNode node = new SignatureItem(this, root, null, root.getChildCount(), getMainWindow()).showDialog();
			if (node != null) {
				getAppearanceStore().setDefaultAppearance((com.solvalio.pdfStudio.util.SignatureStamp) node.getUserObject());
				try {
					getDocumentOptions().saveSignAndInitials();
				} catch (Exception ex) {
					reportError(ex.getMessage(), ex);
				}
			}
		} else {
			SignatureManagerDialog manager = new SignatureManagerDialog(this);
			com.solvalio.pdfStudio.util.StampAppearance signature = manager.chooseStamp(getAppearanceStore().getDefaultAppearance());
			if (signature != null) {
				placeStamp(signature, manager.createContext());
			}
		}
		if (toolbarController == null || Platform.isRestricted()) {
			getSettingsStore().populateSignMenu(this, getAppSettings().getFastSignMenu(), getDocumentOptions().getSignatures(), true);
		}
	}

	/**
	 * Starts placing a stamp of the stamp manager: the stamp as it renders with the values of the
	 * context, placed on the page with the mouse like the other comments.
	 */
	void placeStamp(com.solvalio.pdfStudio.util.StampAppearance stamp, Hashtable<String, Object> context) {
		try {
			getDocument().placeAnnotation(stamp.render(context, true), false, false);
		} catch (Exception ex) {
			reportError(ex.getMessage(), ex);
		}
	}

	private void openStampDialog() {
		new StampCommand().execute(this);
	}
	
	private void openRedactDialog() {
		new RedactCommand().execute(this);
	}
	
	private void openCompressDialog() {
		new CompressCommand().execute(this);
	}
	
	@Override
	protected void emailDocument() {
		final PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		// Pending toolbar edits are committed first so the attachment written below contains them.
		if (toolbarController != null && getDocument().getPdfDocument() != null) {
			toolbarController.commitPendingEdits();
		}
		try {
			File fileToEmail = EmailHelper.createAttachment(pdfDoc, pdfDoc.getDataSource().getName(), getSettingsStore().settings());
			((DocumentFrame) getDocument()).getEmailSender().sendFile(null, fileToEmail, ".pdf"); //$NON-NLS-1$
		} catch (Throwable t) {
			reportError(LabelBundle.lookup.getString("Email"), t); //$NON-NLS-1$
			// The log entry is tagged with the source file name, or with the command name when the
			// document has no source.
			AppLog.report(t, pdfDoc.getDataSource() != null ? pdfDoc.getDataSource().getName() : "cmdEmail"); //$NON-NLS-1$
		}
	}

	/**
	 * On Unix-like systems with the built-in print dialog enabled, finding no pageable print
	 * service makes the user choose between cancelling and printing through the other dialog for
	 * this one job.
	 */
	protected void printDocument() {
		PrintSettings settings = getDocumentOptions().toPrintSettings();

		boolean mustRestoreEPSMode = false;
		if (settings.isSolvalioPrintDialog() && Platform.isUnix()) {
			PrintService[] ps = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
			if (ps.length == 0) {
				if (MessageDialog.showConfirm(ribbonFrame, LabelBundle.lookup.getString("NoPrintServiceWarning"), MessageDialog.YES_NO) != JOptionPane.YES_OPTION) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}

				// This switch is temporary. It is turned back on before the settings are stored,
				// so the saved preference keeps the user's original choice.
				settings.setSolvalioPrintDialog(false);
				mustRestoreEPSMode = true;
			}
		}

		try {
			if (toolbarController != null && getDocument().getPdfDocument() != null) {
				toolbarController.commitPendingEdits();
			}
			
			// Printing always includes comments. This forces comment rendering on if the render
			// hints currently leave it off.
			if (!PDFRenderHints.isRenderComments()) {
				PDFRenderHints.setRenderComments(true);
			}
			
			getDocument().print(settings);
			
			// This must run before setPrintSettings below. Otherwise the temporary switch would be
			// persisted.
			if (mustRestoreEPSMode) {
				settings.setSolvalioPrintDialog(true);
			}
			
			getDocumentOptions().applyPrintSettings(settings);

		} catch (Throwable t) {
			Logger.log(t);
			reportError(com.solvalio.pdf.dialogs.Localizer.bundle.getString("Printing"), t); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns false when there is no document, when the user declines, or when flattening fails.
	 * Returns true only after the fields are flattened.
	 */
	public static boolean flattenFormFields(DocumentActions da) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) da.getDocument().getPdfDocument();
		if (pdfDoc == null) {
			da.showNoDocument();
			return false;
		}

		if (MessageDialog.showConfirm(da.getAppSettings(), LabelBundle.lookup.getString("FlattenFieldWarning") + "?\n" + LabelBundle.lookup.getString("SaveAdvice"), MessageDialog.CONTINUE_CANCEL) != JOptionPane.YES_OPTION){ //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		try {
			// Editing stops and the undo history is dropped before flattening. Edits recorded
			// against fields that flattening removes cannot be replayed afterwards.
			da.getDocument().stopEditing();
			da.getDocument().getUndoManager().discardAllEdits();
			pdfDoc.flattenFields(da.getDocumentOptions().isPaintPushButtons(), da.getDocumentOptions().isPaintOnlyImageButtons(),
					da.getDocumentOptions().isPaintNonprintFields());
		} catch (Throwable t) {
			da.reportError(LabelBundle.lookup.getString("FlattenAllFields"), t); //$NON-NLS-1$
			AppLog.report(t, pdfDoc.getDataSource() != null ? pdfDoc.getDataSource().getName() : "cmdFlattenFields"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private void runExport() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		CalculationOrderDialog ed = new CalculationOrderDialog();
		ed.open(ribbonFrame, pdfDoc);
	}
	/**
	 * Returns true only when form editing mode is actually entered.
	 */
	public boolean enterFormEditing() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		// With no document and no toolbar controller, a new document is created and used. When a
		// toolbar controller is present, this returns false without a warning.
		if (pdfDoc == null) { 
			if (toolbarController == null) {
				getSettingsStore().newDocument(getDocument(), null);
				pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
				if (pdfDoc == null) {
					showNoDocument();
					return false;
				}
			} else {
				return false;
			}
		}
		
		try {
			// Permission is checked before the XFA conversion so a refused document is never
			// converted.
			PermissionChecks.checkFormEditing(pdfDoc);
		} catch (PDFPermissionException e) {
			reportError(null, e);
			return false;
		}

		// A false result from the conversion leaves form editing mode off.
		if (!((DocumentFrame) getDocument()).convertXfaToAcroForm(true))
			return false;
		
		// The dock is created once and reused on later entries. isFormEditing reports false until
		// then.
		if (documentSession == null) {
			documentSession = new FormDesignerDock(this);
		}
		// While form editing is on, the shortcut is rebound to close editing. exitFormEditing
		// rebinds it to EditFields. Both happen only when not embedded.
		if (toolbarController != null && !Platform.isEmbedded()) {
			bindKeyAction("CloseFormEditing", (KeyStroke) MenuShortcuts.getAllShortcuts().get("CloseFormEditing"), this );
		}
		
		
		com.solvalio.pdf.dialogs.ComponentUtils.setFormEditMode(getDocument(), Boolean.TRUE);
		documentSession.attach();
		
		return true;
	}

	/**
	 * Positions in the window's menus where StudioApp inserts the submenus of stored profiles
	 * (-1 until StudioApp has looked them up).
	 */
	protected static int fileMenuIndex = -1;
	protected static int editMenuIndex = -1;
	protected static int formMenuIndex = -1;
	protected static int helpMenuIndex = -1;
	protected static int viewMenuIndex = -1;
	protected static int pageMenuIndex = -1;
	protected static int impositionMenuIndex = -1;

	/**
	 * Switches the professional features of the window's ribbon tabs on or off, as the
	 * licence's edition says.
	 */
	public void setProFeatures(boolean pro) {
		if (ribbonFrame.getRibbonManager() != null) {
			ribbonFrame.getRibbonManager().setTabsMinimized(pro);
		}
	}

	/**
	 * Shows or hides the window's trial bar; StudioApp shows it while the copy is restricted.
	 */
	public void setToolbarVisible(boolean visible) {
		ribbonFrame.getDemoBar().setVisible(visible);
	}

	private FormFieldHelper formFieldHelper;
	public FormFieldHelper getFormFieldHelper() {
		if (formFieldHelper == null) {
			formFieldHelper = new FormFieldHelper(this);
		}
		return formFieldHelper;
	}
	
	
	public void exitFormEditing() {
		// This does nothing unless a dock exists and the document is flagged as being in form edit
		// mode. That makes repeated calls harmless.
		if (documentSession != null && com.solvalio.pdf.dialogs.ComponentUtils.isFormEditMode(getDocument())) {
			if (toolbarController != null && !Platform.isEmbedded()) {
				bindKeyAction("EditFields", (KeyStroke) MenuShortcuts.getAllShortcuts().get("EditFields"), this );
			}

			com.solvalio.pdf.dialogs.ComponentUtils.setFormEditMode(getDocument(), Boolean.FALSE);
			documentSession.detach();
	
			ViewerActions.fitViewer(getDocument());
		}
	}
	
	/**
	 * The viewer whose dock toolbar holds the form designer's toggle: the active document.
	 */
	public NotesViewer getToolbarHost() {
		return getDocument();
	}

	/**
	 * The left button pane of the active document's frame; null when the frame has none.
	 */
	public com.solvalio.pdf.ui.LeftButtonPane getLeftButtonPane() {
		return getDocument() instanceof com.solvalio.notes.EditableFrame ? ((com.solvalio.notes.EditableFrame) getDocument()).getLeftButtonPane() : null;
	}

	public StudioMenuBar getStudioMenuBar() {
		return getAppSettings();
	}

	/**
	 * The options bar of the active document's frame, whose tool groups the form designer hides;
	 * null when the frame has none.
	 */
	public com.solvalio.pdf.ui.FormToolOptions getAnnotationLayer() {
		return getDocument() instanceof com.solvalio.notes.EditableFrame ? ((com.solvalio.notes.EditableFrame) getDocument()).getOptionsBar() : null;
	}

	/**
	 * Lets the active viewer's tools act, or stops them, as while forms are designed.
	 */
	public void setViewerFlagForTools(boolean enabled) {
		if (getDocument() != null) {
			ViewerActions.setViewerFlag(getDocument(), enabled);
		}
	}

	/**
	 * Shows the tool of the command as the selected one in the ribbon's tool groups.
	 */
	private void selectEditTool(String command) {
		if (getMenuLayout() != null) {
			getMenuLayout().onCommandUpdatedFeature(command);
		}
	}

	public void refreshFormEditing() {
		if (documentSession != null) {
			documentSession.refresh();
		}
	}
	
	public boolean isFormEditing() {
		if (documentSession != null) {
			return documentSession.getView() != null;
		}else {
			return false;
		}
	}
	/**
	 * The wait cursor covers the dialog's construction. The result is read as soon as the
	 * constructor returns, and the previous document cursor is restored.
	 */
	private void showWatermarkDialog() {
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		WatermarkDialog2 wmd = new WatermarkDialog2((StudioMenuBar) ribbonFrame, getSettingsStore(), (PdfDocumentReader) getDocument().getPdfDocument(), null, getDocumentOptions().getWatermarks(), null);
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);

		if (wmd.getResult() == 1) {
			// If modify permission is refused, this returns before the presets are stored. Preset
			// edits made in the dialog are then not kept.
			if (!PermissionChecks.canModify(getDocument().getPdfDocument(), ribbonFrame))
				return;
			
			final DocumentOutput output = wmd.getOutput();
			if (output != null) {
				// The task runs on its own thread so its progress dialog can update while it
				// works.
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, (DocumentTask) output, ProgressDialog.create(ribbonFrame, output.getTitle(), true));
					}
				}.start();
			}
		}

		// Presets are stored and the menu is rebuilt whenever the dialog returns any result other
		// than 1, and also after a permitted apply.
		applyWatermarks(this, wmd.getPresets());
	}
	/**
	 * Stores the presets, then rebuilds the watermark entries of the document menu at
	 * pendingActionIndex, using the same arguments as buildWatermarkMenu.
	 */
	public static void applyWatermarks(DocumentActions docActions, Vector<ProfileItem> wds){
		docActions.getDocumentOptions().setWatermarks(wds);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getDocumentMenu(), pendingActionIndex, Messages.bundle.getString("Add"), "WatermarkCreate", null,
				LabelBundle.lookup.getString("Watermark"), Messages.bundle.getString("Remove"), "WatermarkRemove", "CustomWatermark", wds);
	}
	
	private void removeWatermarks() {
		if (!PermissionChecks.canModify(getDocument().getPdfDocument(), ribbonFrame))
			return;

		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try {
			PdfDocumentReader thdoc = (PdfDocumentReader) getDocument().getPdfDocument();
			Vector<StampRemovalPage> pages = new Vector<StampRemovalPage>();
			// Every page, indexed from 0, is wrapped so that only stamps tagged "Watermark" are
			// removed.
			for (int i = 0; i < thdoc.getPageCount(); i++) {
				pages.add(new StampRemovalPage(
						(OcrDocument) thdoc.getPage(i), "Watermark"));
			}

			StampRemover remover = new StampRemover(pages);
			remover.process();
			boolean documentChanged = remover.isChanged();
			
			// The cursor is restored before any message dialog opens. The catch block restores it
			// on the failure path as well.
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			// An undo entry is registered only when something was actually removed.
			if (documentChanged) {
				MessageDialog.showMessage(ribbonFrame, com.solvalio.pdf.dialogs.Localizer.bundle.getString("Done"));
				remover.setPresentationName(MessageFormat.format(LabelBundle.lookup.getString("RemoveUndoableStamps"), LabelBundle.lookup.getString("Watermark")));
				getDocument().getUndoManager().registerEdit(remover);
			}
			else
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.getString("NoWatermarks"));
		} catch (Exception ex) {
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			reportError(Messages.bundle.getString("Remove") + " - " + LabelBundle.lookup.getString("Watermark"), ex);
		}
	}
	public static final String RESIZE_PAGE = "ResizePage";
	/**
	 * Profile fallback order: the last used profile, then the profile named DEFAULT_NAME, then
	 * freshly built default settings.
	 */
	private void configureOptimizer(){
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		final OptimizeDialog optimizeDlg = new OptimizeDialog(this, null);
		// With no open document, the option to optimize the current document is disabled.
		if (getDocument().getPdfDocument() == null) {
			optimizeDlg.setCurrentDocumentEnabled(false);
		}
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);
		OptimizeSettings opSettings =  OptimizerProfiles.getProfile(OptimizerProfiles.getLastUsedName());
		if (opSettings == null){
			opSettings =  OptimizerProfiles.getProfile(OptimizerProfiles.DEFAULT_NAME);
		}

		if (opSettings != null){
			optimizeDlg.setSettings(opSettings);
		} else {
			optimizeDlg.setDefaultSettings(new DefaultOptimizeSettings());
		}
		
		addOptimizeButton(getSettingsStore(), getAppSettings()); //refresh the menu
	}
	
	/**
	 * Profiles are reloaded first so the menu lists what is currently stored, including profiles
	 * saved from the dialog.
	 */
	public static void addOptimizeButton(StudioApp docPool, StudioMenuBar menuBar){
		OptimizerProfiles.reload();

		docPool.addMenuItems(menuBar.getDocumentMenu(), DocumentActions.currentModeIndex, Localizer.bundle.getString("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$  //$NON-NLS-2$
				(KeyStroke) MenuShortcuts.getAllShortcuts().get("OptimizeCreate"), LabelBundle.lookup.getString("Optimizer"), null, null, "CustomOptimize", OptimizerProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void showSplitDialog() {
		SplitDialog sd  = new SplitDialog(ribbonFrame, getSettingsStore(), (PdfDocumentReader) getDocument()
				.getPdfDocument(), null, getDocumentOptions().getSplitPresets(), null);

		if (sd.getDialogResult() == 1) {
			final SplitOptionsPanel output = sd.getSplitOutput();
			if (output != null) {
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, output, ProgressDialog.create(ribbonFrame,
								LabelBundle.lookup.getString("SplitDocument"), true));
					}
				}.start();
			}
		}

		// Split presets are stored and the menu is rebuilt however the dialog was closed.
		applySplit(this, sd.getPresets());
	}

	public static void applySplit(DocumentActions docActions, Vector<ProfileItem> sms){
		docActions.getDocumentOptions().setSplitPresets(sms);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getRearrangePagesMenu(), DocumentActions.lastToolIndex, //$NON-NLS-1$
				LabelBundle.lookup.getString("CustomSplit") + "...", //$NON-NLS-1$ //$NON-NLS-2$
				"SplitDocument", null, LabelBundle.lookup.getString("SplitDocument"), null, null, "CustomSplit", sms); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	
	private void showHeaderDialog() {
		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		HeaderFooterEditor headerDialog = new HeaderFooterEditor((StudioMenuBar) ribbonFrame, getSettingsStore(),
				(PdfDocumentReader) getDocument().getPdfDocument(), null, getDocumentOptions().getHeaderFooters(), null);
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(oldCursor);

		// The header flow matches the watermark flow. A refused modify permission also skips
		// storing the presets.
		if (headerDialog.getResult() == 1) {
			if (!PermissionChecks.canModify(getDocument().getPdfDocument(), ribbonFrame))
				return;

			final DocumentOutput output = headerDialog.getOutput();
			if (output != null) {
				new Thread() {
					@Override
					public void run() {
						DocumentActions.applyStamp(DocumentActions.this, (DocumentTask) output, ProgressDialog.create(ribbonFrame,
								output.getTitle(), true));
					}
				}.start();
			}
		}

		applyHeaders(this, headerDialog.getPresets());
	}

	public static void applyHeaders(DocumentActions docActions, Vector<ProfileItem> sms){
		docActions.getDocumentOptions().setHeaderFooters(sms);
		docActions.getSettingsStore().addMenuItems(docActions.getAppSettings().getDocumentMenu(), DocumentActions.headerActionId,
				Messages.bundle.getString("Add"), "HeaderCreate", null, LabelBundle.lookup.getString("HeaderFooter"),
							   Messages.bundle.getString("Remove"), "HeaderRemove", "CustomHeader", sms); //$NON-NLS-1$  //$NON-NLS-2$
	}


	private void removeHeaders() {
		if (!PermissionChecks.canModify(getDocument().getPdfDocument(), ribbonFrame))
			return;

		Cursor oldCursor = getDocument().getRootPane().getContentPane().getCursor();
		ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			PdfDocumentReader thdoc = (PdfDocumentReader) getDocument().getPdfDocument();
			Vector<StampRemovalPage> pages = new Vector<StampRemovalPage>();
			// Pages are tagged "Header", and that tag covers footers too, as the undo name below
			// shows.
			for (int i = 0; i < thdoc.getPageCount(); i++) {
				pages.add(new StampRemovalPage(
						(OcrDocument) thdoc.getPage(i), "Header")); //$NON-NLS-1$
			}

			StampRemover remover = new StampRemover(pages);
			remover.process();
			boolean documentChanged = remover.isChanged();
			
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			if (documentChanged) {
				MessageDialog.showMessage(ribbonFrame, com.solvalio.pdf.dialogs.Localizer.bundle.getString("Done"));
				remover.setPresentationName(MessageFormat.format(LabelBundle.lookup.getString("RemoveUndoableStamps"), LabelBundle.lookup.getString("Header") + "/" + LabelBundle.lookup.getString("Footer"))); //$NON-NLS-1$  //$NON-NLS-2$
				getDocument().getUndoManager().registerEdit(remover);
			}
			else
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.getString("NoHeaders")); //$NON-NLS-1$
		} catch (Exception ex) {
			ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocument().getRootPane().getContentPane().setCursor(oldCursor);
			
			reportError(Messages.bundle.getString("Remove") + " - " + LabelBundle.lookup.getString("HeaderFooter"), ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The tab order setting is applied to every open viewer but repaints only each viewer's
	 * current page. The choice is then persisted.
	 */
	private void updateBoxVisibility() {
		Vector<NotesViewer> views = getAppSettings().getOpenDocuments();
		for (NotesViewer viewer: views) {
			com.solvalio.pdf.dialogs.ComponentUtils.setShowTabOrder(viewer, getAppSettings().getShowTabOrderItem().isSelected());
			viewer.getPageView(viewer.getCurrentPage()).repaint();
		}
		
		getSettingsStore().settings().setShowTabOrder(getAppSettings().getShowTabOrderItem().isSelected());
	}

	/**
	 * Returns false only when the user cancels the dialog. Having no document, refused permission
	 * and errors all return true.
	 */
	public static boolean flattenComments(DocumentActions da, FlattenCommentsDialog.FlattenMode mode, FlattenSettings flattenSettings) {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) da.getDocument().getPdfDocument();
		if (pdfDoc == null) {
			da.showNoDocument();
			return true;
		}

		if (!PermissionChecks.canFlattenComments(da.getDocument().getPdfDocument(), da.ribbonFrame))
			return true;

		RegistrationCheck.verify((StudioViewer) da.getDocument());
		try {
			PermissionChecks.checkFlattenComments(pdfDoc);
			// Page views are numbered from 1. Every page's in-progress annotation edit is finished
			// before the dialog reads the comments.
			for (int i = 0; i < da.getDocument().getPageViewCount(); i++) {
				((PageView) da.getDocument().getPageView(i + 1)).finishEditing();
			}
			

			
			FlattenCommentsDialog flattenCommentDialog = new FlattenCommentsDialog(da.ribbonFrame, da.getDocument(), mode, flattenSettings);
			// Without preset settings, the dialog's page range starts at the current page.
			if(flattenSettings == null){
				flattenCommentDialog.selectPageRange(da.getDocument().getCurrentPage());
			}

			int retCode = flattenCommentDialog.showDialog();
			if (retCode == BaseDialog.CANCEL) {
				return false;
			}
		} catch (Throwable t) {
			da.reportError(LabelBundle.lookup.getString("FlattenAllComments"), t);//$NON-NLS-1$
			AppLog.report(t, pdfDoc.getDataSource() != null ? pdfDoc.getDataSource().getName() : "cmdFlattenAnnots"); //$NON-NLS-1$
		}
		return true;
	}

	private void flattenCurrentPageComments() {
		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecks.canFlattenComments(getDocument().getPdfDocument(), ribbonFrame))
			return;

		int currPageNo = getDocument().getCurrentPage();
		// Page numbers here start at 1. A value below 1 means there is no page to flatten.
		if (currPageNo < 1) {
			// no pages yet
			return;
		}

		
		RegistrationCheck.verify((StudioViewer) this.getDocument());

		if (getDocumentOptions().isShowFlattenAnnotsWarning()) {
			CheckBoxOption chk = new CheckBoxOption(Messages.bundle.getString("FlattenCommentsPageWarning") + " (" +  //$NON-NLS-1$  //$NON-NLS-2$
					Localizer.bundle.getString("Page") + " " + currPageNo + ") " + "?");
			int ok = MessageDialog.showConfirmComponent(ribbonFrame, chk, MessageDialog.YES_NO);
			// The "don't warn again" checkbox is stored whichever button the user presses.
			getDocumentOptions().setShowFlattenAnnotsWarning(chk.isChecked());
			if (ok != JOptionPane.YES_OPTION) {
				return;
			}
		}

		try {
			// The page list starts at 0, so current page 3 reads index 2.
			OcrDocument pg = (OcrDocument) pdfDoc.getPage(currPageNo - 1);
			for (int i = 0; i < this.getDocument().getPageViewCount(); i++) {
				((PageView) this.getDocument().getPageView(i + 1)).finishEditing();
			}

			// The form handler is given the page's own index, not currPageNo.
			if (pg != null) {
				getDocument().getFormHandler().flattenPage(pg.getPageIndex());
			}
		} catch (Throwable t) {
			reportError(LabelBundle.lookup.getString("FlattenAllComments"), t);//$NON-NLS-1$
			AppLog.report(t, pdfDoc.getDataSource() != null ? pdfDoc.getDataSource().getName() : "cmdFlattenPageAnnots"); //$NON-NLS-1$
		}
	}

	/**
	 * Helper method, apply the given item to the current document
	 */
	public static void applyStamp(final DocumentActions docActionsController, EditableItem item, ProgressDialog progressDialog) {
		final PdfDocumentReader reader = (PdfDocumentReader) docActionsController.getDocument().getPdfDocument();
		if (reader == null) {
			docActionsController.showNoDocument();
			return;
		}
		
		/*
		 * Not all actions pass in a progress dialog, and document outputs
		 * show their own, so it is only made visible here when one was passed
		 * in and the item is not a document output.
		 */
		if (progressDialog != null && !(item instanceof DocumentOutput))
			progressDialog.setVisible(true);
		
		//Show the wait cursor while the item is applied
		Cursor dImage = docActionsController.getDocument().getRootPane().getContentPane().getCursor();
		// The wait cursor is set on both the ribbon frame and the document pane. Only the document
		// pane's previous cursor is saved; the ribbon frame is reset to the default cursor.
		docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		docActionsController.getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


		try {
			// Runs before anything is applied. A failure here skips the item and goes to the error
			// report.
			RegistrationCheck.verify((StudioViewer) docActionsController.getDocument());

			// Hashtable rejects null values, so a null file path or author makes put throw. That
			// exception is handled by the catch below.
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("Calendar", new GregorianCalendar());
			params.put("Filename", ColorUtil.getBaseName(reader.getDataSource().getName()));
			params.put("Filepath", reader.getDataSource().getPath());
			params.put("Author", UserPreferences.getAuthor());
			params.put("RenameFields", docActionsController.getDocumentOptions().isRenameFields());
			
			//store usage stats
			if (item instanceof DocumentOutput) {
				if (item instanceof HeaderFooterItem)
					UsageStats.headerFooterCount++;
				else
					UsageStats.stampCount++;
					
			
				// Document outputs are applied through an undoable edit registered with the
				// document's undo support, not through item.apply, so they can be undone.
				StampEdit stampAction = new StampEdit((DocumentOutput) item, reader, params, progressDialog);
				stampAction
						.setPresentationName(MessageFormat.format(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AddUndoableStamp"), ((DocumentOutput)item).getDisplayName()));
				docActionsController.getDocument().getUndoManager().addEdit(stampAction);
			} else {
				
				// These counters only record usage. A group with exactly one entry is counted
				// apart from larger groups.
				if (item instanceof GroupItem) {
					if(((GroupItem)item).getEntries().size() == 1)
						UsageStats.singleEntryCount++;
					else
						UsageStats.multipleEntryCount++;
				} else if (item instanceof SplitOptionsPanel) {
					UsageStats.splitCount++;
				} else if (item instanceof CommandItem) {
					if(((CommandItem)item).getCommand() == "InsertFile")
						UsageStats.insertFileCount++;
					else 
						UsageStats.otherCommandCount++;
				}
				
				final String message = item.apply(reader, params, progressDialog, (DocumentFrame) docActionsController.getDocument());
				
				// The cursors are restored before the message is queued, because the message only
				// appears after this method returns. The finally block restores them again.
				if (!(item instanceof DocumentOutput) && !ColorUtil.isEmpty(message)) {
					//Restore the cursors 
					docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					docActionsController.getDocument().getRootPane().getContentPane().setCursor(dImage);
					
					// Deferred to the event thread so the message shows after the progress dialog
					// is disposed in the finally block.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							MessageDialog.showMessage(docActionsController.ribbonFrame, message);					
						}});
				}

			}
		} catch (Exception e) {
			docActionsController.reportError(progressDialog.getOperationName(), e);
			AppLog.logError(e, reader.getDataSource() != null ? reader.getDataSource().getName() : "stampDocument");
		} finally {
			//Restore the cursors 
			docActionsController.ribbonFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			docActionsController.getDocument().getRootPane().getContentPane().setCursor(dImage);
			
			//Close progress dialog when done
			if (progressDialog != null)
				progressDialog.dispose();
			
		}
	}
	
	

	/**
	 * Optimize the current document, asking for the destination file.
	 */
	public void optimize(OptimizeSettings optimizationSettings) {
		optimizeToFile(optimizationSettings, null);
	}

	/**
	 * Optimize the current document into the given file, asking for one when it is null.
	 */
	private void optimizeToFile(final OptimizeSettings optimizationSettings, File destinationFile) {
		try {
			// The license is checked first, so nothing else is read or shown without it.
			if (!((DocumentFrame) getDocument()).checkFeatureLicense()) {
				return;
			}

			
			OptSettings options = optimizationSettings.getOptions();

			final PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();

			DataSource pdfSource = reader.getDataSource();

			// The optimizer worker is given the document source, not the reader. Unsaved edits
			// would therefore be missing from the output, and a stream source is refused as well.
			if (reader.isModified() || pdfSource instanceof StreamSource) {
				MessageDialog.showWarning(getDocument(),
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("SaveBeforeOptimizing"));
				return;
			}
			
			PermissionChecks.checkOptimize(reader);

			// A signed document is only optimized when the options allow signatures to be removed.
			// The exception thrown here is reported by the catch below.
			if (SignatureUtil.hasSignatures(reader) && (!options.isClearSignatures())) {
				throw new PDFException(Localizer.AnnotationStrings.getString("OptimizerSignatureException"));
			}
			
			// A null destination means the user is asked, with "_opt" appended to the source name.
			// Cancelling the chooser leaves it null and returns at the next check.
			if (destinationFile == null) {
				
				destinationFile = FileDialogUtils.chooseFile(getAppSettings(),
						PathUtils.addSuffix(pdfSource.getName(), "_opt"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfFilters(),
						FileNameUtils.getPdfFilters()[0], "pdf");
			}

			if (destinationFile == null)
				return;

			// The worker runs asynchronously, so this method returns before the output file is
			// written.
			new OptimizeWorker(pdfSource, destinationFile, optimizationSettings, getAppSettings()).execute();

		} catch (PDFException e) {
			getDocument().showError(Localizer.AnnotationStrings.getString("Optimize"), e);
			e.printStackTrace();

		}
	}

	public void detectFormFields() {
		final ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields"));
		progressDialog.setIndeterminate(true);

		Thread t = new Thread(() -> {
			try {
				PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
				if (reader == null) {
					MessageDialog.showWarning(getDocument(), Localizer.AnnotationStrings.getString("NoDocumentOpen"));
					return;
				}
				
				UsageStats.detectFieldsCount++;
				
				// The current in-memory document, including unsaved edits, is written to a
				// temporary file for the converter. The file is removed when the JVM exits.
				File tempFile = File.createTempFile("DetectFormFields", "pdf");
				tempFile.deleteOnExit();
				try (FileOutputStream tempOut = new FileOutputStream(tempFile)) {
					reader.save(tempOut);
				}

				PdfDocumentReader formReader = null;
				if (Platform.isCloudConversionRequired()) {
					CloudPdfConverter converter = new CloudPdfConverter(CloudPdfConverter.ConversionType.FORM_DETECT);
					formReader = converter.convertToPdf(tempFile, 
							ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields")));
				} else {
					formReader = FileConverter.detectFormFields(tempFile);
				}
				
				// Nothing is saved or asked for when the converter finds no form fields.
				if (formReader.getAcroForm() == null) {
					MessageDialog.showMessage(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("NoFormFieldsDetected"));
					return;
				}
							
				DataSource pdfSource = reader.getDataSource();
				
				if (!((DocumentFrame) getDocument()).checkFeatureLicense()) 
					return;
				
				PermissionChecks.checkModify(reader);

				final File outputFile = FileDialogUtils.chooseFile(getAppSettings(),
						PathUtils.addSuffix(pdfSource.getName(), "_forms"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfFilters(),
						FileNameUtils.getPdfFilters()[0], "pdf");
				
				if (outputFile == null)
					return;
				
				try (FileOutputStream out = new FileOutputStream(outputFile)) {
					formReader.save(out);
				}
				
				// Reopening happens on the event thread. The modified flag is cleared first so the
				// replaced document is not treated as having unsaved changes.
				SwingUtilities.invokeLater(() -> {
					try {
						ribbonFrame.getActiveDocument().setModified(false);
						ribbonFrame.getActiveDocument().openFile(outputFile.getAbsolutePath());
					} catch (PDFException | IOException e) {
						Logger.logException(e);
					}
				});

			} catch (PDFException | IOException e) {
				Logger.logException(e);
				getDocument().showError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DetectFields"), e);
    		} finally {
				progressDialog.dispose();
			}
		});

		// The thread is started before the dialog is shown, since showing it may block until the
		// worker's finally block disposes it.
		t.start();
		progressDialog.setVisible(true);
	}
	
	public void autoTag () {
		final ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AutoTag"));
		progressDialog.setIndeterminate(true);

		Thread t = new Thread(() -> {
			try {
				PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
				if (reader == null) {
					MessageDialog.showWarning(getDocument(), Localizer.AnnotationStrings.getString("NoDocumentOpen"));
					return;
				}

				DataSource pdfSource = reader.getDataSource();
				
				if (!((DocumentFrame) getDocument()).checkFeatureLicense()) 
					return;
				
				PermissionChecks.checkModify(reader);

				// Unlike field detection, the output file is chosen before any work is done, so
				// cancelling costs nothing.
				final File outputFile = FileDialogUtils.chooseFile(getAppSettings(),
						PathUtils.addSuffix(pdfSource.getName(), "_autotag"), true,
						FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfFilters(),
						FileNameUtils.getPdfFilters()[0], "pdf");
				
				if (outputFile == null)
					return;
				
				File tempFile = File.createTempFile("AutoTag", ".pdf");
				tempFile.deleteOnExit();
				try (FileOutputStream tempOut = new FileOutputStream(tempFile)) {
					reader.save(tempOut);
				}
				
				UsageStats.autoTagCount++;
				try (FileOutputStream out = new FileOutputStream(outputFile)) {
					FileConverter.autoTagPdfUa(tempFile).save(out);
				}
				
				SwingUtilities.invokeLater(() -> {
					try {
						ribbonFrame.getActiveDocument().setModified(false);
						ribbonFrame.getActiveDocument().openFile(outputFile.getAbsolutePath());
					} catch (PDFException | IOException e) {
						Logger.logException(e);
					}
				});

			} catch (PDFException | IOException e) {
				Logger.logException(e);
				getDocument().showError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("AutoTag"), e);
    		} finally {
				progressDialog.dispose();
			}
		});

		t.start();
		progressDialog.setVisible(true);
	}

	@Override
	public void reportError(String context, Throwable e) {
		// All errors reported through this controller are shown relative to the ribbon frame.
		application.showOpenError(ribbonFrame, context, e);
	}


	private void importFormData(String command) {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		if (reader == null) {
			showNoDocument();
			return;
		}
		if (reader.getAcroForm() == null){
			MessageDialog.showWarning(ribbonFrame,
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Thereisnoforminpdf"));
			return;
		}
		String filename = null;
		// Only the three import commands choose a file. Any other command leaves filename null and
		// does nothing.
		if (command == "ImportFormFDF")
			filename = FileDialogUtils.chooseFile(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "fdf" }, "fdf");
		else if (command == "ImportFormXFDF")
			filename = FileDialogUtils.chooseFile(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "xfdf" }, "xfdf");
		else if (command == "ImportFormXDP")
			filename = FileDialogUtils.chooseFile(ribbonFrame, null, false,
					FileDialogUtils.OPEN_MODE, new String[] { "xdp" }, "xdp");

		if (filename != null) {
			try {
				// Counted before the import runs, so failed imports are counted too.
				UsageStats.importFormCount++;
				if (command == "ImportFormFDF")
					reader.getAcroForm().loadFdf(filename);
				else if (command == "ImportFormXFDF")
					reader.getAcroForm().loadXmlFile(filename);
				else if (command == "ImportFormXDP")
					reader.getAcroForm().loadXdpFile(filename);

			} catch (PDFException e1) {
				AppLog.logError(e1,
						reader.getDataSource() != null ? reader.getDataSource().getName() : "cmdImportForm");
				
				// PDF errors go through the general error report, while read failures get a
				// separate file-reading message.
				reportError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ImportForm"), e1);

			} catch (IOException e1) {
				AppLog.logError(e1,
						reader.getDataSource() != null ? reader.getDataSource().getName() : "cmdImportForm");
				MessageDialog.showErrorWithException(ribbonFrame,
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ImportForm"),
						com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Errorreadingfile"), e1);
			}
		}

	}
	
	private void runOcr() throws PDFPermissionException {
		// Returns before touching the document when native code is unsupported.
		if (getDocumentOptions().isNativeUnsupported()) {
			MessageDialog.showWarning(ribbonFrame,
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("NativeUnixWarning"));
			return;
		}
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();

		if (reader == null) {
			showNoDocument();
			return;
		}

		// Both checks throw to the caller before the dialog is shown.
		PermissionChecks.checkModify(reader);
		PermissionChecks.checkExtract(reader);

		OcrSettings settings = new OcrSettings();

		settings.setLanguage(getDocumentOptions().getOcrLanguage());
		settings.setPageRange(getDocumentOptions().getOcrPageRange());
		settings.setDpi(getDocumentOptions().getOcrDpi());
		settings.getOptions().setAutoRotate(getDocumentOptions().isRotateAfterOcr());

		OcrDialog ocrDialog = new OcrDialog(ribbonFrame, getDocumentOptions(), true,
				settings, reader, getDocument().getCurrentPage());

		// Anything but OK cancels the whole OCR run.
		if (ocrDialog.getResult() != JOptionPane.OK_OPTION)
			return;

		// Make sure OCR is installed.
		if (!OcrBridge.isInitialized()) {
			try {
				// Initialization happens once per process. A failure is reported and the run is
				// abandoned.
				OcrBridge.initialize(null, OcrBridge.getDefaultLocation());
			} catch (Throwable t) {
				t.printStackTrace();
				reportError("Unable to initialize OCRBridge", t);
				return;
			}
		}

		// The dialog's language is merged with the second language from the settings store.
		String language = OcrLanguages
				.combine(settings.getLanguage(), getSettingsStore().settings().getOcrSecondLanguage());

		Set<Integer> selectedPages = ocrDialog.getSelectedPages();
		
		// Page numbers are passed in the set's iteration order.
		OcrTask task = new OcrTask(reader, ribbonFrame,
				Arrays.asList(selectedPages.toArray(new Integer[selectedPages.size()])), 
				language, 
				settings.getDpi());

		task.setOptions(settings.getOptions());
		task.start();
	}
	
	public void exportText() throws PDFPermissionException {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		
		if (reader == null) {
			showNoDocument();
			return;
		}
		PermissionChecks.checkExtract(reader);

        // Used when the reader has no backing file.
        String name = "out_text"; 
        
    	if (reader.getFile() != null)
    		name = FileDialogUtils.getBaseName(reader.getFile(), true);
        
		// A cancelled chooser passes null, and the export thread then does nothing.
		this.writeTextFile(FileDialogUtils.chooseFile(ribbonFrame, name + ".txt",
				true, FileDialogUtils.SAVE_MODE, new String[] { "txt" }, "txt"),
				reader);
	}
	
	private void writeTextFile(final String filename,
			final PdfDocumentReader reader) throws PDFPermissionException {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (filename != null) {
					
					UsageStats.extractTextCount++;
					
					final ProgressDialog progress = ProgressDialog
							.create(ribbonFrame,
									com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"),
									true);
					progress.setVisible(true);
					BufferedWriter writer = null;
					try {
						FileOutputStream outputFile = new FileOutputStream(
								filename);
						// UTF-16LE byte order mark
						outputFile.write((byte) 255);
						outputFile.write((byte) 254);

						// Java's UTF-16LE encoder writes no byte order mark of its own, so the two
						// bytes written just above are the only mark in the file. They must go to
						// the raw stream before this writer wraps it.
						writer = new BufferedWriter(new OutputStreamWriter(
								outputFile, "UTF-16LE"));
						for (int i = 0; i < reader.getPageCount()
								&& progress.isRunning(); i++) {
							// Integer percentage of pages done. For 3 pages this gives 33, 66,
							// then 100, so the last page always reports 100.
							progress.setProgress(
									(i + 1) * 100 / reader.getPageCount(),
									Localizer.AnnotationStrings
											.getString("Page")
											+ " "
											+ (i + 1)
											+ " "
											+ Localizer.AnnotationStrings.getString("of")
											+ " "
											+ reader.getPageCount());
							String s = reader.extractText(i);
							// An empty page writes nothing, not even a line break. Otherwise blank
							// pages would leave blank lines. Line breaks separate pages and are
							// never added after the last page.
							if (s.length() > 0) {
								writer.write(s);
								if (i != reader.getPageCount() - 1) {
									writer.newLine();
								}
							}
						}
					} catch (Throwable e) {
						Logger.logException(e);
						SwingUtilities
								.invokeLater(new Runnable() {
									@Override
									public void run() {
										reportError(
												com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"),
												e);
									}
								});
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException ex) {
								// A failed close is ignored.
							}
						}
						progress.dispose();
					}
				}
			}
		};
		thread.start();
	}
	
	private void exportRichText() throws PDFPermissionException {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getPdfDocument();
		
		if (reader == null) {
			showNoDocument();
			return;
		}
		
		PermissionChecks.checkExtract(reader);
		
        String name = "out_text"; 
        
    	if (reader.getFile() != null)
    		name = FileDialogUtils.getBaseName(reader.getFile(), true);
        
		this.writeRichTextFile(FileDialogUtils.chooseFile(ribbonFrame, name + ".rtf",
				true, FileDialogUtils.SAVE_MODE, new String[] { "rtf" }, "rtf"),
				reader);
	}
	
	private void writeRichTextFile(final String filename, final PdfDocumentReader reader) throws PDFPermissionException {
		Thread thread = new Thread(){
			
			@Override
			public void run(){
				if (filename != null){

					UsageStats.extractRichTextCount++;

					final ProgressDialog progress = ProgressDialog.create(ribbonFrame, com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractRichText"),
							true);
					progress.setVisible(true);

					// Compose the RTF file

					// open RTF file
					RtfDocument rtf = new RtfDocument(RtfExport.createContext(reader));
					RtfWriter.PageProcessor proc = new RtfWriter.PageProcessor(rtf);
					
					boolean bShown = false;

					try {
						BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(filename)));
						try {
							for(int i = 0; i < reader.getPageCount() && progress.isRunning(); i++) {
								progress.setProgress((i + 1) * 100 / reader.getPageCount(), Localizer.AnnotationStrings.getString("Page") + " " + (i + 1) + " " + Localizer.AnnotationStrings.getString("of") + " " + reader.getPageCount());

								try {
									PageContent page = reader.getPage(i).getPageContent();

									// RTF sizes are in twips, 20 per point
									int paperW = (int)(reader.getPage(i).getCropWidth() * 20);
									int paperH = (int)(reader.getPage(i).getCropHeight() * 20);

									rtf.text.append("\n\\paperw" + paperW + " \\paperh" + paperH);

									if (page.getTextBounds() != null) {
										// The left margin is measured from the page's left edge.
										// The right and top margins are the gaps between the text
										// bounds and the right and upper page edges, and the
										// bottom margin is always 0. For example, a 612 x 792
										// point page with text spanning x 72..540 and max y 720
										// gives paperw 12240, margl 1440, margr 1440 and margt
										// 1440.
										int margl = (int)(page.getTextBounds().getMinX() * 20);
										int margr = paperW - (int)(page.getTextBounds().getMaxX() * 20);
										int margt = paperH - (int)(page.getTextBounds().getMaxY() * 20);
										int margb = 0;

										rtf.text.append("\n\\margl" + margl + " \\margr" + margr + " \\margt" + margt + " \\margb" + margb);
									}

									if (page.getElements().size() > 0)
										page.render(proc, null, null);
									
									// Section breaks go only between pages, so the last page never
									// ends with one.
									if(i != reader.getPageCount() - 1)
										rtf.text.append("\\sect");

									// Set only when a page gets through without throwing. An error
									// on one page is swallowed so the remaining pages still
									// export. If no page succeeds, the finally block deletes the
									// file instead of opening it.
									bShown = true;
								} catch (Throwable ce){
									if (Logger.isDebugEnabled()){
										ce.printStackTrace();
									}
								}
							}

							// The whole RTF is built in memory and written once after the loop. A
							// cancel stops the loop but still writes the pages already processed.
							writer.write(rtf.toString());
						} finally {
							if(writer != null)
								writer.close();
						}
					} catch (Throwable e) {
						Logger.logException(e);
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run(){
								reportError(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ExtractText"), e);
							}
						});
					}
					finally {
						// This decision depends only on page processing, not on whether the final
						// write succeeded. Failures to open or delete the file are ignored.
						try {
							if (bShown)
								Desktop.getDesktop().open(new File(filename));
							else
								new File(filename).delete();
						} catch (IOException ie) {
						} catch (SecurityException se2) {
						}
						progress.dispose();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Handles the form-export commands. Returns false only when no file was chosen, including for
	 * a command none of the branches matches. Returns true once the command is handled, even if it
	 * ends with a warning or an error dialog.
	 */
	public static boolean exportForm(DocumentActions actions, String command) {
		PdfDocumentReader doc = (PdfDocumentReader) actions.getDocument().getOpenDocument();
		if (doc == null) {
			actions.showNoDocument();
			return true;
		}

		// A document without an AcroForm has nothing to export, so the user gets a warning instead
		// of a file dialog.
		if (doc.getAcroForm() == null) {
			MessageDialog.showWarning(actions.getAppSettings(), LabelBundle.lookup.getString("Thereisnoforminpdf")); //$NON-NLS-1$
			return true;
		}

		// Default save name, e.g. "report.pdf" gives "report_form" and then "report_form.fdf".
		// Documents with no file name use "out_form".
		String defaultFileName = "out_form"; //$NON-NLS-1$
		if (doc.getFile() != null) {
			defaultFileName = FileDialogUtils.getBaseName(doc.getFile(), true) + "_form"; //$NON-NLS-1$
		}

		String strPath = null;
		if (ColorUtil.isEqual(command, "ExportFormFDF")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".fdf", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "fdf" }, "fdf"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.isEqual(command, "ExportFormXFDF")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xfdf", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xfdf" }, "xfdf"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.isEqual(command, "ExportFormXDP")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xdp", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xdp" }, "xdp"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.isEqual(command, "ExportFormXML")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xml", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xml" }, "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.isEqual(command, "ExportFormCSV")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".csv", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "csv" }, "csv"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.isEqual(command, "ExportFormText")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".txt", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (strPath == null) {
			return false;
		}

		// Only the document pane's cursor is saved. In the finally block the app pane goes back to
		// the default cursor and the document pane to this saved one.
		Cursor oldCursor = actions.getDocument().getRootPane().getContentPane().getCursor();
		actions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		actions.getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			UsageStats.formExportCount++;

			if (command == "ExportFormFDF") { //$NON-NLS-1$
				doc.getAcroForm().saveFdf(strPath, true);
			} else if (command == "ExportFormXFDF") { //$NON-NLS-1$
				doc.getAcroForm().saveXfdf(strPath, true);
			} else if (command == "ExportFormXDP") { //$NON-NLS-1$
				// An XDP export needs an XFA form. The exception is caught below and shown to the
				// user like any other export failure.
				if (!doc.getAcroForm().isXfaPresent()) {
					throw new PDFException("No XFA form present."); //$NON-NLS-1$
				}
				doc.getAcroForm().saveXdp(strPath, true);
			} else if (command == "ExportFormXML") { //$NON-NLS-1$
				doc.getAcroForm().saveXml(strPath, false, true);
			} else if (command == "ExportFormCSV") { //$NON-NLS-1$
				doc.getAcroForm().saveCsv(strPath, true);
			} else if (command == "ExportFormText") { //$NON-NLS-1$
				doc.getAcroForm().saveTabDelimited(strPath, true);
			}
		} catch (Exception ex) {
			AppLog.logError(ex, doc.getDataSource() != null ? doc.getDataSource().getName() : "cmdExportForm"); //$NON-NLS-1$
			actions.reportError(LabelBundle.lookup.getString("ExportForm"), ex); //$NON-NLS-1$
		} finally {
			actions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			actions.getDocument().getRootPane().getContentPane().setCursor(oldCursor);
		}

		return true;
	}

	/**
	 * Imports annotations from an FDF, XFDF or PDF file chosen by the user, and records them as a
	 * single undoable edit.
	 */
	private void importAnnots(String command) {
		NotesViewer viewer = getDocument();
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getOpenDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		String path = null;

		if (command == "ImportAnnotsFDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "fdf" }, //$NON-NLS-1$
					"fdf"); //$NON-NLS-1$
		} else if (command == "ImportAnnotsXFDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "xfdf" }, //$NON-NLS-1$
					"xfdf"); //$NON-NLS-1$
		} else if (command == "ImportAnnotsPDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "pdf" }, //$NON-NLS-1$
					"pdf"); //$NON-NLS-1$
		}

		if (path != null) {
			try {
				// Counted before the import runs, so failed imports are counted too.
				StateCodes.cmntsImpCount++;

				Vector annots = null;
				if (command == "ImportAnnotsFDF") { //$NON-NLS-1$
					annots = (Vector) doc.importFDF(path);
				} else if (command == "ImportAnnotsXFDF") { //$NON-NLS-1$
					annots = (Vector) doc.importXFDF(path);
				} else if (command == "ImportAnnotsPDF") { //$NON-NLS-1$
					annots = (Vector) doc.importFromDocument(EditionUtil.openDocument(path, getDocument().getPasswordProvider()));
				}

				if (annots != null && annots.size() > 0) {
					Vector listInfo = new Vector();

					// Entries come in triples: annotation, page index, flag
					for (int i = 0; i < annots.size(); i += 3) {
						// Each annotation is wrapped in its own single-element Vector, which the
						// comment constructors take.
						Vector annotInfo = new Vector();
						annotInfo.add(annots.get(i));
						// A list whose size is not a multiple of three makes one of these reads
						// throw. The Throwable handler below reports that as an import failure.
						int pageIndex = ColorUtil.toInt(annots.get(i + 1));
						if (annots.get(i + 2) == Boolean.valueOf(true)) {
							listInfo.add(new ImportedComment(annotInfo, viewer, pageIndex));
						} else {
							listInfo.add(new ImportedCommentEx(annotInfo, viewer, pageIndex, false, false));
						}
						viewer.repaintPage(pageIndex);
					}

					// All imported comments go into one CommentList, so one undo removes the whole
					// import.
					CommentList comments = new CommentList(listInfo);
					comments.setTitle(Localizer.AnnotationStrings.getString("ImportComments")); //$NON-NLS-1$
					viewer.getUndoManager().registerEdit(comments);
					// the imported comments are saved with the document
					viewer.setModified(true);
					updateSaveButtons();
				}
			} catch (Throwable ex) {
				AppLog.logError(ex, doc.getDataSource() != null ? doc.getDataSource().getName() : "cmdImportAnnots"); //$NON-NLS-1$
				reportError(Localizer.AnnotationStrings.getString("ImportComments"), ex); //$NON-NLS-1$
			}
		}
	}

	private void newFromTemplate() {
		ImportImagesController newDoc = new ImportImagesController();
		newDoc.show((PdfDocumentReader) getDocument().getOpenDocument(), getAppSettings(), getSettingsStore());
		// The new document is handed to the settings store only when this viewer has no document
		// open.
		if (getDocument().getOpenDocument() == null && newDoc.getDocument() != null) {
			getSettingsStore().newDocument(getDocument(), newDoc.getDocument());
		}
	}

	private void exportJpeg() {
		if (getDocument().getOpenDocument() == null) {
			showNoDocument();
			return;
		}

		// A false result ends the export silently. The check itself gives any feedback to the
		// user.
		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "JPEG"); //$NON-NLS-1$
	}

	private void exportTiff() {
		if (getDocument().getOpenDocument() == null) {
			showNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "TIFF"); //$NON-NLS-1$
	}

	private void exportPng() {
		if (getDocument().getOpenDocument() == null) {
			showNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "PNG"); //$NON-NLS-1$
	}

	private void exportGif() {
		if (getDocument().getOpenDocument() == null) {
			showNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "GIF"); //$NON-NLS-1$
	}

	/**
	 * A failed permission check is not caught here. The PDFPermissionException goes to the caller,
	 * and the dialog is not shown.
	 */
	private void showSecurityDialog() throws PDFPermissionException {
		if (getDocument().getOpenDocument() == null) {
			showNoDocument();
			return;
		}

		DocumentChecks.checkPermission(getDocument().getOpenDocument());
		RasterizeDialogs.show(this, null);
	}

	private void exportAllImages() {
		final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getOpenDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(doc, ribbonFrame)) {
			return;
		}

		String baseName = FileDialogUtils.getBaseName(doc.getFile(), true);
		// A native dialog gets the name without an extension. Otherwise ".png" is added. The
		// extension is fixed from the selected filter below.
		File file = FileDialogUtils.chooseFile(ribbonFrame, baseName + "_image" + (Platform.isNativeDialog() ? "" : ".png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				true, FileDialogUtils.MODE_SAVE, FileNameUtils.getImageFilters(false),
				FileNameUtils.getImageFilters(false)[1], null);

		// check if we need to change the extension of the file manually
		if (Platform.isNativeDialog() && file != null) {
			FileFilter selectedFileFilter = FileDialogUtils.getSelectedFilter();
			// The native dialog can return a name that does not match the chosen filter. The
			// extension is then replaced, e.g. "doc_image.txt" with a PNG filter becomes
			// "doc_image.png".
			if (selectedFileFilter instanceof ExtensionFileFilter && !selectedFileFilter.accept(file)) {
				if (((ExtensionFileFilter) selectedFileFilter).getExtension() != null) {
					String strFile = ColorUtil.removeExtension(file.getAbsolutePath());
					file = new File(
							strFile + '.' + ((ExtensionFileFilter) selectedFileFilter).getExtension());
				}
			}
		}
		final String path = file != null ? file.getAbsolutePath() : null;

		if (path != null) {
			// The export runs on its own thread, so the progress dialog can update and be
			// cancelled while images are written.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UsageStats.exportAllCount++;

					ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, LabelBundle.lookup.getString("ExportAllImages"), //$NON-NLS-1$
							true);
					progressDialog.setVisible(true);
					try {
						String strFilename = ColorUtil.removeExtension(path);
						String strExt = ColorUtil.getExtension(path);

						// Screen DPI is used as the resolution of every output image.
						float flScreenRes = Toolkit.getDefaultToolkit().getScreenResolution();

						List pageImages = doc.getImageCollector().getImages();

						// The loop stops early once the progress dialog stops running.
						for (int index = 0; index < pageImages.size() && progressDialog.isRunning(); index++) {
							BufferedImage bufImg = ((PageImage) pageImages.get(index)).getImage();

							// Each image gets its own numbered file, e.g. "/tmp/doc_image.png"
							// gives "/tmp/doc_image1.png", "/tmp/doc_image2.png" and so on.
							FileOutputStream outputStream = new FileOutputStream(
									strFilename + (index + 1) + "." + strExt); //$NON-NLS-1$
							try {
								if (ColorUtil.equalsIgnoreCase("png", strExt)) { //$NON-NLS-1$
									PngWriter.write(outputStream, bufImg, flScreenRes, flScreenRes);
								} else if (ColorUtil.equalsIgnoreCase("tiff", strExt) //$NON-NLS-1$
										|| ColorUtil.equalsIgnoreCase("tif", strExt)) { //$NON-NLS-1$
									TiffWriter.write(outputStream, bufImg, new TIFFOptions((int) flScreenRes, "PackBits")); //$NON-NLS-1$
								} else if (ColorUtil.equalsIgnoreCase("gif", strExt)) { //$NON-NLS-1$
									GifWriter.writeGif(outputStream, bufImg, flScreenRes, flScreenRes);
								} else {
									JpegWriter.writeJpegWithDensity(outputStream, bufImg, (int) flScreenRes, (int) flScreenRes, 1f);
									outputStream.flush();
								}
							} finally {
								// Closing and the progress update run even when a write fails. The
								// failure then ends the loop through the outer catch.
								outputStream.close();
								// Percent done is (index + 1) / count * 100, truncated. The third
								// of 8 images gives 37.
								progressDialog.setProgress((int) ((double) (index + 1) / pageImages.size() * 100),
										(index + 1) + " " + Localizer.AnnotationStrings.getString("of") + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
												pageImages.size());
							}
						}
					} catch (Throwable t) {
						Logger.error(t);
						reportError(t.getMessage(), t);
					} finally {
						progressDialog.dispose();
					}
				}
			}).start();
		}
	}

	@Override
	protected void openStartupFiles(WindowEvent win, final String[] args) {

		registerShortcuts();
		application.getDocumentIndex(getDocument());

		long start = System.currentTimeMillis();
		// The recent-files list notifies the menu, the panel and, in the modern theme, the Open
		// button.
		getDocumentOptions().getRecentFiles().addListener(ribbonFrame.getRecentFilesMenu());
		ribbonFrame.setRecentFilesVisible(application.getPreferences().getUserSession().showRecentFiles());

		getDocumentOptions().getRecentFiles().addListener(ribbonFrame.getRecentFilesPanel());

		if (getMenuLayout() != null && ThemeSettings.isModernTheme()) {
			getDocumentOptions().getRecentFiles().addListener((RecentFilesListener) getMenuLayout().getTitleBarButtons().get("Open")); //$NON-NLS-1$
		}

		AppLog.logDuration(start, "Load recent files"); //$NON-NLS-1$

		application.registerFrame(ribbonFrame);

		if (args != null && args.length >= 1) {
			// Startup files are opened on the event thread after this method returns, so the rest
			// of the frame setup below happens first.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// When the first argument is /A, only the last argument is opened
					int startIndex = ColorUtil.isEqual(args[0], "/A") ? args.length - 1 : 0; //$NON-NLS-1$
					for (int index = startIndex; index < args.length; index++) {
						String strPath = args[index];
						// A path that does not exist and starts with exactly one backslash gets a
						// second one, e.g. "\server\share\a.pdf" becomes "\\server\share\a.pdf".
						if (!new File(strPath).exists() && strPath.length() >= 2 && strPath.charAt(0) == '\\'
								&& strPath.charAt(1) != '\\') {
							strPath = "\\" + strPath; //$NON-NLS-1$
						}
						// Web launcher arguments lose their prefix. If decoding fails, the
						// stripped path is used as it stands.
						if (strPath.startsWith(getWebLauncherPrefix())) {
							try {
								strPath = strPath.substring(getWebLauncherPrefix().length());
								if (!strPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$
									// Non-URL paths arrive URL-encoded
									strPath = URLDecoder.decode(strPath, "UTF-8"); //$NON-NLS-1$
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}

						final String localPath = strPath;
						try {
							DocumentSource docSource = null;
							// PDF files and http(s) addresses are opened as document sources.
							// Every other path goes to loadDocument.
							if (localPath.toLowerCase().endsWith(".pdf") || localPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$ //$NON-NLS-2$
								if (localPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$
									try {
										docSource = new UrlSource(new URL(localPath));
									} catch (Throwable t) {
										t.printStackTrace();
										// A malformed URL falls back to treating the text as a
										// local file path.
										docSource = new FileSource(localPath);
									}
								} else {
									docSource = new FileSource(localPath);
								}
								String[] newArgs = args;
								// In finger mode, a document found in the recent list is opened
								// with "/A" and its recorded location in place of the original
								// arguments.
								if (application.getPreferences().isFingerMode() && !ColorUtil.isEqual(args[0], "/A")) { //$NON-NLS-1$
									RecentFileAction recentFile = application.findRecentEntry(docSource);
									if (recentFile != null) {
										newArgs = new String[] { "/A", recentFile.getLocation() }; //$NON-NLS-1$
									}
								}
								application.openDocument(getDocument(), docSource, newArgs);
							} else {
								getSettingsStore().loadDocument(getDocument(), localPath, args);
							}
						} catch (Throwable t) {
							Logger.error(t);
							reportError(Localizer.AnnotationStrings.getString("OpeningDocument"), t); //$NON-NLS-1$
						}
					}
				}
			});
		}

		start = System.currentTimeMillis();
		refreshScanMenus();

		if (getAppSettings().hasCustomMenuBar()) {
			clearScanMenu(getAppSettings().getTimestampMenu(), this);
		}
		AppLog.logDuration(start, "Load scan profiles"); //$NON-NLS-1$

		// Stamp, sign and profile menus are built here only when there is no toolbar controller or
		// the platform is limited.
		if (toolbarController == null || Platform.isRestricted()) {
			start = System.currentTimeMillis();
			getSettingsStore().populateStampMenu(this, getAppSettings().getRubberStampsMenuHolder(),
					getDocumentOptions().getStamps(), getSettingsStore().settings().isStampToolsEnabled() && !Platform.isRestricted());
			getSettingsStore().populateStampMenu(this, getAppSettings().getRubberStampToolbar(), getDocumentOptions().getStamps(),
					getSettingsStore().settings().isStampToolsEnabled());
			getSettingsStore().populateSignMenu(this, getAppSettings().getFastSignMenu(), getDocumentOptions().getSignatures(),
					true);
			getAppSettings().getSignDocumentButton()
					.setActionCommand(getDocumentOptions().getFastSignStamp() == null ? "SignDocument" : "CustomStamp"); //$NON-NLS-1$ //$NON-NLS-2$
			AppLog.logDuration(start, "Load stamp/fast sign menus"); //$NON-NLS-1$
			start = System.currentTimeMillis();
			addCustomMenus();
			AppLog.logDuration(start, "Load profile menus"); //$NON-NLS-1$
		}

		getDocument().getRootPane().getContentPane().requestFocusInWindow();
	}

	/**
	 * Adds the preset submenus (header/footer, watermark, fix scan, TOC, split and, in the
	 * professional edition, optimizer and imposition) at their menu positions.
	 */
	public void addCustomMenus() {
		// Figure out the positions of the profile submenus
		if (headerActionId == -1) {
			headerActionId = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getHeaderFooterMenu());
		}

		if (pendingActionIndex == -1) {
			pendingActionIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getWatermarkMenu());
		}

		if (activeViewIndex == -1) {
			activeViewIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getFixScanMenu());
		}

		if (defaultPageIndex == -1) {
			defaultPageIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getTableOfContentsMenu());
		}

		if (lastToolIndex == -1) {
			lastToolIndex = Arrays.asList(getAppSettings().getRearrangePagesMenu().getMenuComponents())
					.indexOf(getAppSettings().getSplitDocumentMenu());
		}

		if (currentModeIndex == -1) {
			currentModeIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getOptimizerMenu());
		}

		if (focusedSlotIndex == -1) {
			focusedSlotIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getImpositionMenu());
		}

		// Add custom menus for header/footer, watermarks and the other profiles
		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), headerActionId,
				Messages.get("Add"), "HeaderCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				LabelBundle.lookup.getString("HeaderFooter"), Messages.get("Remove"), "HeaderRemove", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CustomHeader", getDocumentOptions().getHeaderFooters()); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), pendingActionIndex,
				Messages.get("Add"), "WatermarkCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				LabelBundle.lookup.getString("Watermark"), Messages.get("Remove"), "WatermarkRemove", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CustomWatermark", getDocumentOptions().getWatermarks()); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), activeViewIndex,
				LabelBundle.lookup.getString("FixScan") + "...", "FixScanCustom", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.getString("FixScan"), null, null, "FixScan", getDocumentOptions().getPresetsByName("FixScan")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), defaultPageIndex,
				LabelBundle.lookup.getString("BuildTableofContents") + "...", "CreateTOC", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.getString("TableofContents"), null, null, "CreateTOC", //$NON-NLS-1$ //$NON-NLS-2$
				getDocumentOptions().getPresetsByName("CreateTOC")); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getRearrangePagesMenu(), lastToolIndex,
				LabelBundle.lookup.getString("CustomSplit") + "...", "SplitDocument", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.getString("SplitDocument"), null, null, "CustomSplit", //$NON-NLS-1$ //$NON-NLS-2$
				getDocumentOptions().getSplitPresets());

		if (getDocumentOptions().isProfessional()) {
			getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), currentModeIndex,
					Localizer.AnnotationStrings.getString("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					(KeyStroke) MenuShortcuts.getAllShortcuts().get("OptimizeCreate"), //$NON-NLS-1$
					LabelBundle.lookup.getString("Optimizer"), null, null, "CustomOptimize", //$NON-NLS-1$ //$NON-NLS-2$
					OptimizerProfiles.getProfiles());

			getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), focusedSlotIndex,
					LabelBundle.lookup.getString("NewImposition") + "...", "Imposition", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					(KeyStroke) MenuShortcuts.getAllShortcuts().get("Imposition"), //$NON-NLS-1$
					LabelBundle.lookup.getString("Imposition"), null, null, "ImpositionProfile", //$NON-NLS-1$ //$NON-NLS-2$
					ImpositionProfiles.getProfiles());

			((JMenu) getAppSettings().getDocumentMenu().getItem(currentModeIndex)).insert(getAppSettings().getAuditItem(), 1);
		}
	}

	/**
	 * Puts the frame's menus, actions, tools, toolbars and save buttons back to match the state
	 * after the document is closed.
	 */
	@Override
	public void documentClosed(NotesViewer viewer) {
		transitioning = false;
		getSettingsStore().resetFrame(getAppSettings());
		if (ribbonFrame.hasCustomMenuBar() && !Platform.isRestricted()) {
			ribbonFrame.getJMenuBar().setVisible(true);
			// Drops the close-window shortcut (menu key + W) that applies while a document is
			// open.
			ribbonFrame.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_W,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		getSettingsStore().resetMenus();

		getSettingsStore().updateActions(this);

		getSettingsStore().updateTools(this);
		getSettingsStore().updateToolbars(this);

		updateSaveButtons();
		
		if (toolbarController != null) {
			toolbarController.update();
			// The quick search is reset or removed only when the frame's active document has
			// nothing open.
			if (ribbonFrame.getActiveDocument().getOpenDocument() == null) {
				if (ThemeSettings.isModernTheme()) {
					toolbarController.getQuickSearch().reset();
				} else {
					ribbonFrame.removeQuickSearch();
				}
			}
		}
		
	}

	public static final String SHOW_ACTION_SEQUENCE = "showactionsequence"; //$NON-NLS-1$

	@Override
	public void documentLoaded(NotesViewer docTab, String id, File docFile) {
		
		super.documentLoaded(docTab, id, docFile);
		
		ComponentUtils.setEditingMode(getDocument(), Boolean.FALSE);
		
		// When the form designer dock was in use, design mode is dropped and the dock detached
		// before checking whether the new document can be edited as a form.
		if (getDocument().getPDFDocument() != null && documentSession != null
				&& documentSession.getView() != null) {
	
			ComponentUtils.setFormDesignMode(documentSession.getView(), Boolean.FALSE);
			documentSession.detach();
			
			boolean bError = false;

			try {
				PermissionUtils.checkModifyPermission(getDocument().getPDFDocument());
			} catch (PDFPermissionException e) {
				bError = true;
				reportError(null, e);
			}
			
			// Conversion is only tried when the modify permission check passed. A false result
			// counts as a failure, the same as a denied permission.
			if (!bError && !((DocumentFrame)getDocument()).convertXfaToAcroForm(true)) {
				bError = true;
			}

			// On failure the ribbon goes back to the viewer task and the EditFields key is bound
			// again, unless a custom menu bar is in use.
			if (bError) {
				if (toolbarController != null) {
					selectViewerTask(true);
		
					// Rebind the shortcut key for editing forms
					if (!ribbonFrame.hasCustomMenuBar()) {
						bindKeyAction("EditFields", (KeyStroke) MenuShortcuts.getAllShortcuts().get("EditFields"), this); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				ViewerRefresher.refresh(getDocument());
			} else {
				// Design mode and the dock are restored only when both checks passed.
				ComponentUtils.setFormDesignMode(getDocument(), Boolean.TRUE);
				documentSession.attach();
			}
		}
		
		// Fires a task change when the document task is already selected, so the toolbar matches
		// the newly loaded document without the user switching tasks.
		if (toolbarController != null && ribbonFrame.getRibbon().getSelectedTask() == ribbonFrame.getRibbonManager().getMediaTab().createTask()) {
			toolbarController.onTaskChanged(new PropertyChangeEvent(this, null, null, ribbonFrame.getRibbonManager().getMediaTab().createTask()));
		}
	}
	
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Keeps the tab-order check item in step with the stored option.
		getAppSettings().getShowTabOrderItem().setSelected(getDocumentOptions().isShowTabOrder());
	}

	/**
	 * The window the document was opened in, the owner of the dialogs its operations show.
	 */
	public final MainFrame parentFrame = ribbonFrame;

	/**
	 * Retrieves the menu bar.
	 */
	@Override
	public StudioMenuBar getAppSettings() {
		return (StudioMenuBar) ribbonFrame;
	}

	/**
	 * Inserts pages at the desired location. First, the user is prompted for which
	 * document to insert pages from. Then, it's prompted at what page number to
	 * insert the pages.
	 */
	private void insertPages() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return;
		}

		final PageRangeItem source = new InsertFileController(this).showDialog();
		if (source != null) {
			// The dialog runs on the calling thread. Applying the pages runs on a new thread with
			// its own progress dialog.
			new Thread() {
				@Override
				public void run() {
					applyStamp(DocumentActions.this,source, ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("InsertPagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
		}
	}

	/**
	 * Extracts pages to a new document. First, the user is prompted for which pages
	 * to extract and how to save the new document. Then, the user is asked to save
	 * the new doc.
	 */
	private void extractPages() {
		final PdfDocumentReader document = (PdfDocumentReader) getDocument().getPDFDocument();
		if (document == null) {
			showNoDocument();
			return;
		}

		ExtractPagesDialog extractDialog = new ExtractPagesDialog(this);
		final PageRangeItem sourceItem = extractDialog.showDialog();
		final EditableItem selectedItem = extractDialog.getDeleteTask();
		final String outName = extractDialog.getOutputName();

		// The dialog above runs on the calling thread. The copy and apply steps run here, and
		// every Swing call is passed back through invokeLater.
		new Thread() {
			@Override
			public void run() {
				// When the dialog returns no extract item, the thread ends at once without showing
				// progress.
				if (sourceItem != null) {
					final ProgressDialog progress = ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("ExtractPagesToPDF")); //$NON-NLS-1$
					try {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								progress.setVisible(true);
							}
						});

						// The current document is written to a compressed temp file and read back,
						// so the extraction works on a separate copy and the open document is left
						// as it is. The file is only removed when the JVM exits.
						File file = File.createTempFile("tmp", "ext"); //$NON-NLS-1$ //$NON-NLS-2$
						file.deleteOnExit();

						DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(file));
						document.save(out);
						out.close();

						InflaterInputStream in = new InflaterInputStream(new FileInputStream(file));

						PdfDocumentReader extracted = StudioApp.openDocument(
								new StreamSource(in, Localizer.bundle.getString("Untitled")), getDocument()); //$NON-NLS-1$

						Hashtable hashtable = new Hashtable();
						hashtable.put("Calendar", new GregorianCalendar());
						hashtable.put("Filename", getDocument().getPDFDocument().getPDFSource().getName());
						hashtable.put("Filepath", getDocument().getPDFDocument().getPDFSource().getPath());
						hashtable.put("Author", AuthorSettings.getAuthorName());

						final String message = sourceItem.apply(extracted, hashtable, progress, (DocumentFrame) getDocument());

						// Nothing is opened when the extraction produced no pages. The finally
						// block still disposes the progress dialog.
						if (extracted.getPageCount() == 0) {
							return;
						}

						if (progress.isRunning()) {
							UsageStats.extractCount++;
							DocumentPreparer.prepare(extracted);
							DocumentCleaner.clean(extracted);
							DocumentPreparer.finish(extracted);

							// The finished copy goes through a second temp file so the new tab
							// reads it from a stream under the chosen output name.
							file = File.createTempFile("tmp", "ext"); //$NON-NLS-1$ //$NON-NLS-2$
							file.deleteOnExit();

							out = new DeflaterOutputStream(new FileOutputStream(file));
							extracted.save(out);
							out.close();

							in = new InflaterInputStream(new FileInputStream(file));
							final StreamSource sourceDoc = new StreamSource(in, outName);

							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									if (!StringUtils.isEmpty(message)) {
										MessageDialog.showMessage(ribbonFrame, message);
									}

									try {
										DocumentPreparer.markChanged(
												(PdfDocumentReader) getSettingsStore().openInTab(getDocument(),
														sourceDoc).getDocument().getPDFDocument(),
												true);
									} catch (PDFException e) {
										e.printStackTrace();
										reportError(LabelBundle.lookup.getString("ExtractPagesToPDF"), e); //$NON-NLS-1$
									}
								}
							});

							// The source document is changed only after the extracted copy has
							// been written out, so these changes never reach the new document.
							if (selectedItem != null) {
								selectedItem.apply(document, hashtable, progress, (DocumentFrame) getDocument());
								DocumentCleaner.clean(document);
							}
						}
					} catch (final Throwable ex) {
						Logger.logError(ex);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								reportError(LabelBundle.lookup.getString("ExtractPagesToPDF"), ex); //$NON-NLS-1$
							}
						});
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progress.dispose();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Deletes pages from the currently selected document after prompting the user
	 * for which pages to delete.
	 */
	private void deletePages() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		// With no document this does nothing and shows no message. The dialog opens with the pages
		// selected in the thumbnail list already filled in.
		if (doc != null) {
			PageRangeDeleteDialog rangeDialog = new PageRangeDeleteDialog();
			String pagesText = PageRangeEditor
					.formatPageRanges(getDocument().getThumbnailList()
							.getSelectedIndices());
			DeletePagesSettings settings = new DeletePagesSettings();
			settings.setPageRange(pagesText);
			rangeDialog.showDialog(ribbonFrame, doc, settings);
		}
	}

	/**
	 * Rotates the pages that the user picks in the page range dialog.
	 * 
	 * @param actions
	 *            controller used to report errors.
	 * @param viewer
	 *            viewer holding the document.
	 * @param pageSelection
	 *            initial page selection shown in the dialog.
	 * @return false if there is no document or the dialog was cancelled.
	 */
	public static boolean rotatePages(DocumentActions actions, NotesViewer viewer, PageSelection pageSelection,
			boolean relativeToCurrentZoom) {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getPDFDocument();

		RegistrationCheck.verify((StudioViewer)viewer);

		if (doc == null) {
			actions.showNoDocument();
			return false;
		}

		pageSelection = PageRangeDialog.showPageRangeDialog(actions.getAppSettings(), doc, pageSelection,
				relativeToCurrentZoom);

		if (pageSelection == null) {
			return false;
		}

		OcrDocument pages[] = new OcrDocument[pageSelection.getPages().size()];
		int oldRotations[] = new int[pages.length];
		int newRotations[] = new int[pages.length];

		int i = 0;
		for (Integer pageNumber : pageSelection.getPages()) {
			OcrDocument page = doc.getPage(pageNumber - 1);
			pages[i] = page;
			oldRotations[i] = page.getRotation();
			// Page numbers in the selection are 1-based, hence the minus one above. The sum wraps
			// at 360, so 270 + 180 gives 90.
			newRotations[i] = (page.getRotation() + pageSelection.getDegrees()) % 360;
			i++;
		}

		try {
			RotatePagesEdit op = new RotatePagesEdit(viewer, pages, oldRotations, newRotations);
			viewer.getUndoManager().addEdit(op);
		} catch (PDFException e) {
			actions.reportError(Messages.bundle.getString("RotatePage"), e);
		}

		// True is returned once the dialog is confirmed, even when the edit cannot be built and an
		// error has been reported.
		return true;
	}

	/**
	 * Reverses the page order of the currently selected document.
	 */
	private void reversePages() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		UsageStats.reverseCount++;

		// Remember the current page so the same page stays shown at its new position.
		int cp = getDocument().getPageNumber() - 1;

		try {
			// Each pass moves the last page to slot i, so every earlier page shifts down one. With
			// pages A B C D this gives D A B C, then D C A B, then D C B A. The final pass is left
			// out because it would move the last page onto itself.
			for (int i = 0; i < doc.getPageCount() - 1; i++) {
				doc.movePage(doc.getPageCount() - 1, i);
			}
			// cp is the zero-based old index, so the same page now sits at page number count - cp.
			// With 4 pages and page 2 shown (cp 1), page 3 is shown afterwards.
			getDocument().setPageNumber(doc.getPageCount() - cp);
		} catch (PDFException e) {
			reportError(Localizer.bundle.getString("ReversePages"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true when there is no document, when the user declines the change confirmation, or
	 * when the crop dialog is cancelled. The no-document message is shown here.
	 */
	public static boolean isChangeBlocked(DocumentActions actions, NotesViewer viewer) {
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getPDFDocument();

		// Make sure there is a document.
		if (doc == null) {
			actions.showNoDocument();
			return true;
		}

		if (!PermissionUtils.confirmChange(doc, actions.getAppSettings(),
				PermissionUtils.formatChangeMessage(Localizer.bundle.getString("ChangeDocument")))) { //$NON-NLS-1$
			return true;
		}

		if (CropPagesDialog.showDialog(viewer, actions.getAppSettings(), actions.getSettingsStore(), null,
				null) == DialogResult.CANCEL) {
			return true;
		}
		return false;
	}

	/**
	 * Resize Pages on the viewer's document (every page onto the chosen size); false when the user
	 * cancelled or there is no document.
	 */
	public static boolean resizePages(StudioMenuBar menuBar, NotesViewer viewer) {
		return new DocumentLockChecker(menuBar, viewer).showDialog() == DialogResult.OK;
	}

	public static boolean isDocumentBlocked(StudioMenuBar menuBar, NotesViewer vwr) {
		PdfDocumentReader doc = (PdfDocumentReader) menuBar.getViewer().getPDFDocument();

		// With no document nothing is blocked here, unlike isChangeBlocked, which treats a missing
		// document as blocked.
		if (doc != null) {

			if (!PermissionUtils.confirmEdit(doc, menuBar)) {
				return true;
			}

			if (DialogResult.CANCEL == new DocumentLockCheck(menuBar, menuBar.getViewer()).check()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a PDF imposition from the current document.
	 * 
	 * @param ip
	 *            imposition profile used to generate the new file. If this is null,
	 *            the imposition dialog is shown.
	 */
	private void createImposition(ImpositionProfile ip) {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc != null) {
			PdfDocumentReader outputDoc = null;

			// With a profile the imposition runs at once, and a failure only reports the error. No
			// new document is opened then.
			if (ip != null) {
				try {
					outputDoc = ip.getImposer().impose(doc);
				} catch (PDFException e) {
					reportError(e.getMessage(), e);
				}
			} else {
				ImpositionDialog impositionDialog = new ImpositionDialog(ribbonFrame, getDocument());
				impositionDialog.setDefaults(application.getPreferences().getImpositionSettings());
				outputDoc = impositionDialog.showDialog();
				// Profiles are reloaded and the profile menu rebuilt at focusedSlotIndex, so the
				// menu lists the profiles as stored after the dialog closes.
				ImpositionProfiles.reload();
				getSettingsStore().insertProfileMenu(getAppSettings().getDocumentMenu(), focusedSlotIndex, LabelBundle.lookup.getString("NewImposition") + "...", //$NON-NLS-1$ //$NON-NLS-2$
						"Imposition", (KeyStroke) MenuShortcuts.getAllShortcuts().get("Imposition"), //$NON-NLS-1$ //$NON-NLS-2$
						LabelBundle.lookup.getString("Imposition"), null, null, "ImpositionProfile", //$NON-NLS-1$ //$NON-NLS-2$
						ImpositionProfiles.getProfileNames());
			}

			if (outputDoc != null) {
				getSettingsStore().newDocument(getDocument(), outputDoc);
			}
		}
	}

	/**
	 * Displays the PageLabelsDialog.
	 */
	private void showPageLabels() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc != null) {
			if (!PermissionUtils.confirmEdit(doc, ribbonFrame)) {
				return;
			}
			new PageLabelController(getAppSettings(), getDocument()).show();
			// the labels applied change the document: Save follows it
			updateSaveButtons();
		}
	}

	/**
	 * Replaces the pages from the currently selected document by the pages from a
	 * selected document.
	 */
	private void replacePages() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return;
		}

		ReplacePagesDialog3 replaceDialog = new ReplacePagesDialog3(this);

		final ReplaceItem source = replaceDialog.getReplaceItem();
		if (source != null) {
			int cp = getDocument().getPageNumber();

			new Thread() {
				@Override
				public void run() {
					applyStamp(DocumentActions.this,source, ProgressDialog.create(ribbonFrame,LabelBundle.lookup.getString("ReplacePagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();

			// This check runs as soon as the thread has been started and does not wait for the
			// replacement to finish. cp is the 1-based page shown before the work began.
			if (replaceDialog.shouldRestorePage(cp)) {
				getDocument().setPageNumber(cp);
			}
		}
	}

	@Override
	public AppSettings getDocumentOptions() {
		return getSettingsStore().settings();
	}

	/**
	 * Given a file, open it and display all its pages.
	 */
	@Override
	protected DocumentTabController openDroppedFile(File file, NotesViewer vwr) throws PDFException {
		String extension = FileNameUtils.getExtension(file);
		if (extension != null) {
			// Lower-cased so that "PDF" and "pdf" both open in a tab. Files with no extension take
			// the openFile path.
			extension = extension.toLowerCase();
		}

		if ("pdf".equals(extension)) { //$NON-NLS-1$
			return getSettingsStore().openInTab(vwr, new FileSource(file));
		} else {
			return getSettingsStore().openFile(vwr, file, ribbonFrame);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ToolSizeProperty")) { //$NON-NLS-1$
			// The new value is cast to Integer. Other properties go to the parent.
			getDocumentOptions().setToolSize((Integer) evt.getNewValue());
		} else {
			super.propertyChange(evt);
		}
	}

	/**
	 * Check if a document is loaded. If not, display an error message
	 * @return true if a document is loaded, false if not.
	 */
	private boolean hasOpenDocument() {
		if ((PdfDocumentReader) getDocument().getPDFDocument() == null) {
			showNoDocument();
			return false;
		}
		return true;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == ribbonFrame.getBuyNowMenu()) {
			application
					.openUrl(
							ribbonFrame,
							"&utm_medium=mainframe&utm_campaign=jmilink"); //$NON-NLS-1$
		}
	}

	@Override
	public StudioApp getSettingsStore() {
		return (StudioApp) application;
	}

	private void toggleRightPane() {
		boolean show = !((DocumentFrame) getDocument()).getRightPane().isPaneVisible();
		// The right pane cannot be hidden while the content editor is open. Showing it is always
		// allowed.
		if (isContentEditorOpen() && !show) {
			return;
		}

		((DocumentFrame) getDocument()).getRightPane().setPaneVisible(show);
		syncViewToggles(getDocument());
	}

	@Override
	protected void registerShortcuts() {
		super.registerShortcuts();

		AbstractAction action = new AbstractAction("SelectAll") { //$NON-NLS-1$

			@Override
			public void actionPerformed(ActionEvent e) {
				AnnotationTool at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
				// In form design mode only visible widgets on the current page are selected. Under
				// restricted field selection, only form widgets among them are selected.
				if (ComponentUtils.isFormDesignMode(getDocument())) {
					PagePanel p = (PagePanel) getDocument().getPagePanel(
							getDocument().getPageNumber());

					Vector<Component> toSelect = new Vector<Component>();
					for (int i = 0; i < p.getComponentCount(); i++) {
						Component c = p.getComponent(i);
						if (c instanceof WidgetComponent && c.isVisible()) {
							if (!ComponentUtils.isRestrictedFieldSelection(getDocument()) || c instanceof FormWidgetComponent) {
								toSelect.add(c);
							}
						}
					}

					if (toSelect.size() > 0) {
						getDocument().getSelectionManager().select(
								toSelect.toArray(new Selectable[0]));
					}

				} else {
					if (at instanceof TextSelectTool) {
						((TextSelectTool) at).selectAll();
					} else {
						// The select button is clicked to switch to the selection tool. The active
						// tool is then read again because the click replaced it.
						getDocument().getStandardToolbar().getSelectTool().doClick();
						at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
						if (at instanceof SelectionTool) {
							((SelectionTool) at).selectAll();
						}
					}
				}
			}
		};

		ribbonFrame.getRootPane().getActionMap().put("SelectAll", action); //$NON-NLS-1$

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// Bound for the whole focused window, so the shortcut works wherever focus is in the
		// frame. The menu shortcut mask maps to the platform's usual modifier key.
		ribbonFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStroke, "SelectAll"); //$NON-NLS-1$

		// add deselect all shortcut
		action = new AbstractAction("DeselctAll") { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				AnnotationTool at = ((PageView) getDocument().getRootPane().getGlassPane()).getActiveTool();
				if (ComponentUtils.isFormDesignMode(getDocument())) {
					getDocument().getSelectionManager().clear();
				} else if (at instanceof TextSelectTool) {
					((TextSelectTool) at).deselectAll();
				} else if (at instanceof SelectionTool) {
					((SelectionTool) at).deselectAll();
				}
			}
		};

		// The name "DeselctAll" has to match the key put in the input map below.
		ribbonFrame.getRootPane().getActionMap().put("DeselctAll", action); //$NON-NLS-1$

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK);
		ribbonFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStroke, "DeselctAll"); //$NON-NLS-1$

		// Document shortcuts are bound only without a custom menu bar. Form shortcuts then follow
		// the OCR setting.
		if (!ribbonFrame.hasCustomMenuBar()) {
			for (String action1 : MenuShortcuts.documentShortcuts.keySet()) {
				bindKeyAction(action1, MenuShortcuts.documentShortcuts.get(action1), this);
			}

			syncShortcuts(getDocumentOptions().isOcrEnabled());
		}
	}

	protected void syncShortcuts(boolean showReLabel) {
		if (toolbarController != null) {
			toolbarController.setOcrEnabled(showReLabel);
		}

		// Shortcuts are bound only when enabled, otherwise they are cleared
		for (String action : MenuShortcuts.formShortcuts.keySet()) {
			bindKeyAction(showReLabel ? action : null,
					MenuShortcuts.formShortcuts.get(action), this);
		}
	}

	@Override
	public void onPageHasNoText() {
		showOcrPrompt(Localizer.bundle.getString("PageHasNoText"), false); //$NON-NLS-1$
	}

	@Override
	public void onSomePagesHaveNoText() {
		// Only this case checks the OCR setting first. With OCR off nothing is shown, while the
		// other two cases still show an info message.
		if (getSettingsStore().settings().isOcrEnabled()
				) {

			showOcrPrompt(Localizer.bundle.getString("SomePagesNoText"), false); //$NON-NLS-1$
		}
	}

	@Override
	public void onDocumentHasNoText() {
		showOcrPrompt(Localizer.bundle.getString("DocumentHasNoText"), true); //$NON-NLS-1$
	}

	private void showOcrPrompt(final String message, final boolean save) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (getSettingsStore().settings().isOcrEnabled()) {
					int ret = MessageDialog
							.showConfirm(
									ribbonFrame,
									message
											+ "\n" + LabelBundle.lookup.getString("PromptForOCR"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

					if (ret == JOptionPane.YES_OPTION) {
						// When the whole document has no text, pending changes are committed
						// before OCR starts.
						if (save) {
							getDocument().stopEditing();
						}

						try {
							runOcr();
						} catch (PDFPermissionException e) {
							reportError(null, e);
						}
					}
				} else {
					MessageDialog.showMessage(ribbonFrame, message);
				}
			}
		});
	}

	public void setMenuItemsEnabled(boolean enabled) {
		// These indexes are positions in the menus and must follow the menu layout. lastToolIndex
		// points into the rearrange pages menu, the rest into the document menu.
		getAppSettings().getRearrangePagesMenu().getMenuComponent(lastToolIndex).setEnabled(enabled);
		getAppSettings().getDocumentMenu().getMenuComponent(headerActionId).setEnabled(enabled);
		getAppSettings().getDocumentMenu().getMenuComponent(pendingActionIndex).setEnabled(enabled);
		getAppSettings().getDocumentMenu().getMenuComponent(currentModeIndex).setEnabled(enabled);
		getAppSettings().getDocumentMenu().getMenuComponent(activeViewIndex).setEnabled(enabled);
		getAppSettings().getDocumentMenu().getMenuComponent(defaultPageIndex).setEnabled(enabled);
	}

	
	/**
	 * Opens an export dialog and converts to the selected type
	 * 
	 * @param aCaller the actions whose current document is converted
	 * @param aExportFormat the format preselected in the export dialog
	 */
	private void convertToFormat(DocumentActions aCaller, final String aExportFormat) {
		try {			
			final PdfDocumentReader currentDoc = (PdfDocumentReader) aCaller.getDocument().getActiveDocument();
			if (currentDoc != null) {
				DataSource src = currentDoc.getDataSource();
				// Conversion needs the saved state of the file, so a modified or never-saved
				// document is refused with a warning.
				if (currentDoc.isModified() || src instanceof EmptySource) {
					MessageDialog.showWarning(aCaller.getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
					return;
				}

				final ImageExportDialog2 exportDialog = new ImageExportDialog2(currentDoc);
				int[] pageIndexes = aCaller.getDocument().getThumbnailList().getSelectedIndices();
				final ExportSettings exportSettings = aCaller.getDocumentOptions().getStampSettings(); 
				exportSettings.setImageFormat(aExportFormat);
				
				exportDialog.showDialogWithOptions(aCaller.getAppSettings(), 
						FileDialogUtils.getBaseName(currentDoc.getFile(), false), 
						aCaller.getDocumentOptions(), exportSettings, 
						false, pageIndexes, 
						false);
				
				// Stop unless the dialog was approved.
				if (exportDialog.getResult() != 1) {
					return;
				}

				if (((DocumentFrame) aCaller.getDocument()).checkFeatureLicense()) {
					// SVG output, or an HTML option set to SVG, goes through ConversionTask. Every
					// other format is converted to HTML on a worker thread behind an indeterminate
					// progress dialog.
					if (!ColorUtil.isEqual("SVG", aExportFormat) && !ColorUtil.isEqual(exportSettings.getHtmlConvertOption(), "HTMLToSVG")) {
						final ProgressDialog progressDialog = ProgressDialog.create(aCaller.getAppSettings(), LabelBundle.lookup.getString("ConvertTo") + " - HTML", true);
						progressDialog.setIndeterminate(true);

						final Thread worker = new Thread(() -> {
							try {
								// All page removal works on a temporary copy, so the open document
								// keeps its pages. The copy is deleted when the JVM exits.
								File tmp = File.createTempFile("tmp", ".pdf");
								tmp.deleteOnExit();
								OutputStream os = new FileOutputStream(tmp);
								currentDoc.save(os);
								os.close();

								// With security enabled, the temporary copy is saved again with
								// encryption before any pages are removed.
								if (StudioApp.isSecurityEnabled()) {
									saveWithEncryption(tmp, currentDoc);
								}

								PageEditor.commitChanges(currentDoc, false);

								boolean isPagesToRemove = false;
								
								TreeSet<Integer> allPages = new TreeSet<>();
								Set pagesToUse = exportDialog.getSelectedPages();
								// The HTML conversion further down runs only inside
								// isPagesToRemove, so it happens only when the dialog returns at
								// least one selected page.
								if (pagesToUse.size() > 0) {
									isPagesToRemove = true;
									for (int x = 1; x <= currentDoc.getPageCount(); x++) {
										if (!pagesToUse.contains(x)) {
											allPages.add(x);
										}
									}
								}

								if (isPagesToRemove) {
									// When every page is selected nothing is deleted, and the
									// temporary copy is converted as written.
									if (allPages.size() > 0) {
										// The copy is reopened, trimmed and then saved back over
										// the same temporary path that the converter reads.
										PdfDocumentReader tmpDoc = new PdfDocumentReader(new FileSource(tmp), aCaller.getDocument());
										int index = 0;
										int pagesRemoved = allPages.size();
										try {
											boolean isDocChanged = false;
											for (int pageE : allPages) {
												// allPages is ascending and each deletion shifts
												// later pages down by one, so the 1-based page
												// number is made 0-based and reduced by the count
												// already deleted. Example: 5 pages with {2,4}
												// selected gives {1,3,5}, deleted at indexes 0, 1
												// and 2.
												isDocChanged |= PageEditor.deletePage(tmpDoc, pageE - 1 - index, true, true, true);
												index++;
												if (index >= pagesRemoved)
													break;
											}

											// Resources are recounted only when at least one
											// deletion reported a change.
											if (isDocChanged)
												PageResources.countDocumentResources(tmpDoc);

											tmpDoc.saveToFile(tmp.getAbsolutePath());
										} catch (PDFException e) {
											MessageDialog.showErrorWithException(ribbonFrame, "Convert to HTML", e.getMessage(), e);
											return;
										}
									}

									boolean isReflow = ColorUtil.isEqual(exportSettings.getHtmlConvertOption(), "HTMLFullReflow");
									boolean isDocEncrypted = currentDoc.hasSecurityHandler();
									if (isReflow) {
										Convert.HTMLOutputOptions htmlOptions = new Convert.HTMLOutputOptions();
										htmlOptions.setContentReflowSetting(2);
										htmlOptions.setEmbedImages(true);
										if (isDocEncrypted) {
											htmlOptions.setPDFPassword(PasswordSecurity.forDocument(currentDoc).getCredentials().getOpenPassword());
										}
										UsageStats.htmlReflowCount++;
										// Reflow output gets ".html" appended to the pattern,
										// while the other HTML paths pass the pattern without an
										// extension.
										Convert.toHtml(tmp.getAbsolutePath(), exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern() + ".html", htmlOptions);
									} else {
										Convert.HTMLOutputOptions htmlOptions = new Convert.HTMLOutputOptions();
										UsageStats.htmlConvertCount++;
										if (isDocEncrypted) {
											String pwd = PasswordSecurity.forDocument(currentDoc).getCredentials().getOpenPassword();
											htmlOptions.setPDFPassword(pwd);
											// For an encrypted file the document is opened and
											// unlocked with the open password before conversion.
											// The password is also set on the options.
											PDFDoc tmpDocx = new PDFDoc(tmp.getAbsolutePath());
											try {
												tmpDocx.initStdSecurityHandler(pwd);
												Convert.toHtml(tmpDocx, exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern(), htmlOptions);
											} finally {
												tmpDocx.close();
											}
										} else {
											Convert.toHtml(tmp.getAbsolutePath(), exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern(), htmlOptions);
										}
									}
								}
								return;
							} catch (Exception e) {
								// The outer catch never sees the worker's failures: shown here
								// with their reason, as the other conversions show theirs.
								Logger.log(e);
								SwingUtilities.invokeLater(() -> aCaller.reportError(LabelBundle.lookup.getString("ConvertTo") + " - HTML", e));
							} finally {
								// The dispose is posted to the event thread in finally, so the
								// progress dialog closes on every exit path, including the early
								// return after a failed page deletion.
								SwingUtilities.invokeLater(() -> progressDialog.dispose());
							}
						});

						progressDialog.addWindowListener(new WindowAdapter() {
							@Override
							public void windowOpened(WindowEvent e) {
								// Only allow a worker task to start once the dialog is visible.
								worker.start();
							}
						});
						progressDialog.setVisible(true);
					} else {
						ConversionOptions h = new ConversionOptions(exportSettings.getSvgConvertTo(), new Vector<>(Arrays.asList(exportDialog.getSelectedPages().toArray())), exportDialog.getOutputFile(), exportDialog.getFilePattern());
						h.setPageBorder(exportSettings.isSvgPageBorder());
						h.setJPEGCompression(exportSettings.isSvgCompressImgs());
						// The stored quality is scaled down by ten, so a setting of 8 becomes 0.8.
						h.setJPEGQuality(exportSettings.getJpgQuality() / 10f);
						new ConversionTask(src, h, aCaller.getAppSettings()).execute();
					}
				}
			}
		} catch (Exception x) {
			aCaller.getDocument().showError("SVG", x);
			Logger.log(x);
		}
	}

	@Override
	public void onRotateRight() {
	}

	
	@Override
	public void onScanCancelled() {
	}

	@Override
	public void onScanStarted() {
		setScanInProgress(true);
	}

	@Override
	public void onClose() {
		setScanInProgress(false);
		if (pendingDocument != null) {
			// The index is read before the new tab is added, so the new tab can be moved right
			// after the original one and the selection restored afterwards.
			int selIndex = getAppSettings().getTabPane().getSelectedIndex();
			try {
				getSettingsStore().addDocumentTab(getDocument(), pendingDocument);
				// move the tab to position after current
				getAppSettings().getTabPane().moveSelectedTabTo(selIndex + 1);
			} catch (PDFException e1) {
				AppLog.logLoadError(e1, pendingDocument.getDataSource().getName());
			}
			// Cleared even when loading fails, so a later close does not add the same document
			// again.
			pendingDocument = null;
			// reset to current selection
			getAppSettings().getTabPane().setSelectedIndex(selIndex);
		}
	}

	/**
	 * While a scan runs, the items that open, close or start new scans are disabled. They are
	 * enabled again when the scan closes.
	 */
	private void setScanInProgress(boolean isScanProgress) {
		getAppSettings().getNewFromScanItem().setEnabled(!isScanProgress);
		getAppSettings().getAppendScanItem().setEnabled(!isScanProgress);
		getAppSettings().getScanPdfButton().setEnabled(!isScanProgress);
		getAppSettings().getOpenItem().setEnabled(!isScanProgress);
		getAppSettings().getCloseItem().setEnabled(!isScanProgress);
		getAppSettings().getStartFormEditItem().setEnabled(!isScanProgress);
		getAppSettings().getCompareSideBySideItem().setEnabled(!isScanProgress);
	}

	/**
	 * Starts or stops reading the text of the current page aloud
	 */
	private void applyRecognizedText() {
		PdfDocumentReader document = (PdfDocumentReader)getDocument().getActiveDocument();
		if (document == null){
			return;
		}
		SoundPlayer soundPlayer = (SoundPlayer) ComponentUtils.getSoundPlayer(getDocument());
		if (soundPlayer != null){
			if (soundPlayer.isPlaying()){
				soundPlayer.stopPlayback();
			} else {
				try {
					// Page numbers here are 1-based, while getPage takes a 0-based index.
					soundPlayer.speak(document.getPage(getDocument().getCurrentPageNumber() - 1).getText(), ribbonFrame.getSpeechOptions(), ribbonFrame);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Scanning starts only with an open document that may be modified.
	 */
	private void promptAndSave() {
		if ( getDocument().getActiveDocument() == null ) {
			showNoDocument();
			return;
		}
		
		// Only continue when the current document may be modified
		if ( !PermissionChecks.canModify(getDocument().getActiveDocument(), ribbonFrame) ) {
			return;
		}
		ScanManager.getInstance(ribbonFrame).startScan(this);
		
	}
	
	
	@Override
	public void onScanError() {
	}

	@Override
	public void onOutputPreviewChanged(OutputPreviewSettings settings) {
		getSettingsStore().settings().setOutputPreview(settings);
	}

	/**
	 * Refresh all the scan menus
	 */
	public void refreshScanMenus() {
		// The toolbar controller refreshes its own menus. The frame menus are rebuilt here only on
		// Mac or when no toolbar controller exists.
		if (toolbarController != null) {
			toolbarController.refreshScanButton();
		}

		if (Platform.isMac() || toolbarController == null) {
			populateScanMenu(getAppSettings().getFromScanMenu(), getSettingsStore().settings().getScanOption(), this);
			populateScanMenu(getAppSettings().getScanPdfButton(), getSettingsStore().settings().getScanOption(), this);
		}

	}

	/**
	 * Rebuilds the scan menu from the scanners available now, marking the entry that matches
	 * selectedOption. The listener is first removed from the old items so it is not left
	 * registered on discarded components.
	 */
	protected static void populateScanMenu(JMenu menu, String selectedOption, ActionListener listener) {
		Component[] menuItems = menu.getMenuComponents();

		for (int x = 0; x < menuItems.length; x++) {
			if (menuItems[x] instanceof JMenuItem) {
				((JMenuItem) menuItems[x]).removeActionListener(listener);
			}
		}

		menu.removeAll();

		List options = new Vector();

		ButtonGroup scanOptions = new ButtonGroup();

		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (ICA)");
			scanItem.setActionCommand(DocumentActions.scanWiaIcaAction);
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, DocumentActions.scanWiaIcaAction));
			scanOptions.add(scanItem);
			options.add(scanItem);	
		}
		
		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (WIA)");
			scanItem.setActionCommand(DocumentActions.scanWiaIcaAction);
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, DocumentActions.scanWiaIcaAction));
			scanOptions.add(scanItem);
			options.add(scanItem);			
		}

		
		if (ScannerSupport.isSaneAvailable()) {
			JMenuItem scanDirect = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Direct)");
			scanDirect.setActionCommand("ScanDirect");
			scanDirect.addActionListener(listener);
			// The stored option is matched against "ScanSaneJNI" and "ScanSaneDaemon", not against
			// this item's action command.
			scanDirect.setSelected(ColorUtil.isEqual(selectedOption, "ScanSaneJNI"));
			scanOptions.add(scanDirect);
			options.add(scanDirect);

			JMenuItem scanDaemon = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Daemon)");
			scanDaemon.setActionCommand("ScanDaemon");
			scanDaemon.addActionListener(listener);
			scanDaemon.setSelected(ColorUtil.isEqual(selectedOption, "ScanSaneDaemon"));
			scanOptions.add(scanDaemon);
			options.add(scanDaemon);
		}

		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Twain)");
			scanItem.setActionCommand("ScanTwain");
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, "ScanTwain"));
			scanOptions.add(scanItem);
			options.add(scanItem);
		}
		List cloudplugins = null;	

		// Stored profiles are read only when WIA or ICA is available. A failure is logged, and the
		// menu is still built from the items collected so far.
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			try {
				cloudplugins = ScanProfileStore.getProfiles();
				boolean addeSeparator = false;
				for (Iterator iterator = cloudplugins.iterator(); iterator.hasNext();) {
					ProfileItem profile = (ProfileItem) iterator.next();
					if (profile.isShowOnMenu()) {
						// At most one separator per profile group, and only when a shown profile
						// follows earlier items.
						if (!addeSeparator && options.size() > 0) {
							options.add(new JPopupMenu.Separator());
							addeSeparator = true;
						}
						JMenuItem item = new JMenuItem(profile.toString());
						item.addActionListener(listener);
						item.setActionCommand("ScanProfile");
						// The listener reads the chosen profile back from this client property.
						item.putClientProperty("ScanProfile", profile);
						options.add(item);
					}
				}
			} catch (Exception e1) {
				Logger.log(e1);
			}
		}
		

		// This loop keeps its own separator flag, so the menu can hold two separators.
		if (ScannerSupport.isSaneAvailable()) {
			boolean addeSeparator = false;
	        List profiles = ScanProfileList.getProfiles();

	        ProfileItem p = null;
	        Iterator i = profiles.iterator();
	        while (i.hasNext()) {
	            p = (ProfileItem) i.next();
	            if (p.isShowOnMenu()) {
					if (!addeSeparator && options.size() > 0) {
						options.add(new JPopupMenu.Separator());
						addeSeparator = true;
					}
	                JMenuItem item = new JMenuItem(p.toString());
	                item.addActionListener(listener); 
	                item.setActionCommand("ScanProfile");
	                item.putClientProperty("ScanProfile", p);
		            options.add(item);
	            }
	        }

		}
				
		for (Iterator iterator = options.iterator(); iterator.hasNext();) {
			Component type = (Component) iterator.next();
			menu.add(type);
		}

	}
	
	/**
	 * Empties the menu the same way as populateScanMenu, then fills it with timestamp server
	 * entries.
	 */
	protected static void clearScanMenu(JMenu menu, ActionListener listener) {
		Component[] menuItems = menu.getMenuComponents();
		for (int i = 0; i < menuItems.length; i++) {
			if (menuItems[i] instanceof JMenuItem) {
				((JMenuItem) menuItems[i]).removeActionListener(listener);
			}
		}
		menu.removeAll();
		PopupMenuBuilder.addTimestampServers(menu.getPopupMenu(), listener);
	}

	
	private void exportDocument(FileFilter aExportFilter) {
		PdfDocumentReader currentDoc = (PdfDocumentReader) getDocument().getActiveDocument();

		if (currentDoc == null) {
			showNoDocument();
			return;
		}
		
		// Pending edits are committed first so the exported file includes them.
		getDocument().stopEditing();
		if ( toolbarController != null && getDocument().getActiveDocument() != null ) {
			toolbarController.finishEditing();
		}

		boolean allowMulti = true;
		
		
		FileFilter filters[] = null;
		if ( getSettingsStore().settings().isProfessional() ) {
			filters = DocumentImporter.getExportFilters();
		} else {
			filters = DocumentImporter.getCommonFilters();
		}
		
		String fName = currentDoc.getDataSource().getName();
		String ext = "pdf";
		// On Mac the suggested name takes the extension of the requested filter instead of the
		// source name.
		if (Platform.isMac() && aExportFilter instanceof ExtensionFileFilter) {
			ext = ((ExtensionFileFilter) aExportFilter).getExtension();
			fName = FileDialogUtils.getDocumentName(currentDoc) + "." + ext;
			
		}
		
		// The first filter of the list is preselected, and a null result means the user cancelled.
		File outputFile = FileDialogUtils.chooseFile(getDocument(), fName, allowMulti, FileDialogUtils.EXPORT_MODE, filters, filters[0], ext);

		if (outputFile == null) {
			return;
		}
		// allow export to proceed without a filter.
		if (aExportFilter == null) {
			aExportFilter = FileDialogUtils.getSelectedFilter();
 		}
		
		String suggestedFileName = FileDialogUtils.getBaseName(outputFile, false);

		JRootPane rootPane = SwingUtilities.getRootPane(getDocument());

		// The wait cursor set here is reset in finally, including on the early returns inside the
		// try.
		if(rootPane != null) {
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		
		try {
			if (aExportFilter == DocumentImporter.pdfFilter) {
				((DocumentFrame) getDocument()).saveTo(outputFile);
			} else if (aExportFilter == DocumentImporter.gifFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".gif", getAppSettings(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.jpegFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".jpg", getAppSettings(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.pngFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".png", getAppSettings(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.tiffFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".tif", getAppSettings(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.textFilter) {
				writeTextFile(outputFile.getAbsolutePath(), currentDoc);
			} else if (aExportFilter == DocumentImporter.rtfFilter) {
				writeRichTextFile(outputFile.getAbsolutePath(), currentDoc);
			} else if (aExportFilter == DocumentImporter.wordFilter) {
				startConversionTo(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.WORD);
			} else if (aExportFilter == DocumentImporter.powerPointFilter) {
				startConversionTo(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.POWERPOINT);
			} else if (aExportFilter == DocumentImporter.excelFilter) {
				startConversionTo(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.EXCEL);
			} else if (aExportFilter == DocumentImporter.htmlFilter) {
				if (currentDoc.isModified() || currentDoc.getDataSource() instanceof EmptySource) {
					MessageDialog.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
					return;
				}
				
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					new ConversionTask(currentDoc.getDataSource(), new ConversionOptions((Boolean) null, (Vector<Integer>)null, outputFile.getParentFile(), FileDialogUtils.getBaseName(outputFile, false)), ribbonFrame).execute();
				}
				return;
			} else if (aExportFilter == DocumentImporter.pdfaFilter) {
				((DocumentFrame) getDocument()).convertAndSave(new PdfA1bConversion(), outputFile);
			} else if (aExportFilter == DocumentImporter.fastWebViewFilter) {
				((DocumentFrame)getDocument()).saveAs(outputFile);
			} else if (aExportFilter == DocumentImporter.optimizedPdfFilter) {
				applyReduceProfile(outputFile);	
			} else if (aExportFilter == DocumentImporter.svgFilter) {
				if (currentDoc.isModified() || currentDoc.getDataSource() instanceof EmptySource) {
					MessageDialog.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
				} else if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					// A missing SVG setting defaults to TRUE.
					Boolean frontEnd = getDocumentOptions().getStampSettings().getSvgConvertTo() == null ? Boolean.TRUE :  getDocumentOptions().getStampSettings().getSvgConvertTo();
					new ConversionTask(currentDoc.getDataSource(), new ConversionOptions(frontEnd, (Vector<Integer>)null, outputFile.getParentFile(), FileDialogUtils.getBaseName(outputFile, false)), ribbonFrame).execute();
				}
				
			}
		} catch (Throwable e) {
			Logger.log(e);
			reportError(e.getMessage(), e);
		} finally {
			
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

	}

	/**
	 * Always uses the first profile loaded from reduce.xml. An empty list throws inside the try
	 * and is only logged.
	 */
	private void applyReduceProfile(File aOutputFile) {

		Vector profiles;
		try {
			profiles = OptimizerProfiles.loadProfiles(AppPreferences.getDataFile("reduce.xml"));
			// Permission is checked after the profiles load, so an unreadable profile file is
			// logged even for a read-only document.
			if ( !PermissionChecks.canModify(getDocument().getActiveDocument(), ribbonFrame) ) {
				return;
			}

			
			OptimizeSettings chosenSettings = (OptimizeSettings) profiles.get(0);
			if (chosenSettings != null) {
				UsageStats.reduceSizeCount++;
				optimizeToFile(chosenSettings, aOutputFile);
				// Recorded as last used only after optimizeToFile returns normally.
				OptimizerProfiles.setLastUsed(chosenSettings.getName());
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		
	}


	/**
	 * A given operation runs directly on the current document. Null opens the Fix Scan dialog and
	 * records it as a recent action and menu entry.
	 */
	private void runFixScan(FixScanOperation aOpertation) {
		PdfDocumentReader currentDoc = (PdfDocumentReader) getDocument().getActiveDocument();
		if (currentDoc == null) {
			showNoDocument();
			return;
		}
		
        try {
            if ( aOpertation != null ) {
                aOpertation.process(currentDoc, getAppSettings());
            } else {
                FixScanDialog fixScanDialog = new FixScanDialog(getAppSettings(), getSettingsStore(), currentDoc, FixScanProfiles.getLastProfile());
                fixScanDialog.showDialog();
                if ( getMenuLayout() != null ) {
                    getMenuLayout().addRecent("FixScan");
                }

                getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), DocumentActions.activeViewIndex, LabelBundle.lookup.getString("FixScan") + "...", "FixScanCustom", null, LabelBundle.lookup.getString("FixScan"), null, null,"FixScan",getDocumentOptions().getPresetsByName("FixScan"));
            }
        } catch (PDFException | OCRException | IOException e1) {
            Logger.log(e1);
            reportError(e1.getMessage(), e1);
        }
	
	}
	
	/**
	 * The right pane's key bindings are removed before the inherited ones are cleared.
	 */
	@Override
	public void clearKeyBindings() {
		((DocumentFrame)getDocument()).getRightPane().removeKeyBindings();
		super.clearKeyBindings();
	}
	
	@Override
	public void onFrameReady() {
		// A document left pending is dropped once the frame is ready, without being added as a
		// tab.
		pendingDocument = null;
	}

	@Override
	protected String getWebLauncherPrefix() {
		return "xodopdfstudio.weblauncher:";
	}

	/**
	 * A non-null title builds the contents directly from the parsed options. Null opens the
	 * settings menu for the user instead.
	 */
	private void buildTableOfContents(String title) {
		// Both checks warn and return, so building needs an open document with a root bookmark.
		if (getDocument().getPDFDocument() == null) {
			MessageDialog.showWarning(getDocument(),
					AnnotationStrings.getString("NoDocumentOpen"));
			return;
		}
		if (getDocument().getPDFDocument().getRootBookmark() == null) {
			MessageDialog.showWarning(getDocument(), AnnotationStrings.getString("NoBookmarks")); // NOT18N
			return;
		}
		if (title != null) {
			TableOfContents.create(TocOptions.parse(title), getDocument());
		} else {
			TableOfContents.prepare(getDocument());
			if (getMenuLayout() != null) {
				getMenuLayout().select("CreateTOC"); //NOT18N
			}
			getSettingsStore().addMenuItems(getAppSettings().getLabelTitles(),
					defaultPageIndex,
					PropertyStrings.getString("BuildTableofContents") + "...", //NOT18N
					"CreateTOC", //NOT18N
					null, PropertyStrings.getString("TableofContents"), null, null, "CreateTOC", //NOT18N
					getDocumentOptions().getPresetsByName("CreateTOC"));
		}
	}

	/**
	 * @return the content editor.
	 */
	public SequenceController getContentEditor() {
		return contentEditor;
	}

	/**
	 * Open the content editor, that works like an action sequence.
	 *
	 * @param action the action sequence to run
	 */
	public void openContentEditor(ActionSequence action) {
		// The controller is created on first use and then reused for this tab.
		if (contentEditor == null)
			contentEditor = new SequenceController(this);

		// The toolbar's active tool is turned off before the editor takes over the document.
		if (toolbarController != null)
			toolbarController.deactivate();

		// Binds only when nothing is open yet or refreshState returns true. Otherwise the current
		// binding is left as it is. getDocument must be a DocumentFrame for these casts.
		if (!contentEditor.hasOpenDocument() || contentEditor.refreshState()) {
			// The document is queued as an input before bind, so the sequence has it once it
			// starts.
			action.getFilesToProcess().resolveCurrentOpenFile((DocumentFrame) getDocument());
			contentEditor.bind((DocumentFrame) getDocument(), action);
			contentEditor.showStartButton();
		}
	}

	/**
	 * @return True if the content editor is open.
	 */
	boolean isContentEditorOpen() {
		// False both when the editor was never created and when it has no open document.
		if (contentEditor == null || !contentEditor.hasOpenDocument())
			return false;
		else
			return true;
	}

	@Override
	protected void toggleComments() {
		// bShow is the state after the toggle, so only a hide request is blocked below.
		boolean bShow = !getDocument().isCommentsVisible();

		// While the content editor is open, comments are not toggled to a closed state.
		if (isContentEditorOpen() && !bShow)
			return;

		super.toggleComments();
	}

	/**
	 * @return the content edit items, created on first use.
	 */
	public List<SignatureStampBand> getContentEditItems() {
		// Created on first access, so callers never receive null.
		if (contentEditItems == null)
			contentEditItems = new Vector<SignatureStampBand>();
		return contentEditItems;
	}

	// -------------------------------------------------------------------
	// QUICK TOOLS MENU
	// -------------------------------------------------------------------

	@Override
	public DynamicMenuSpec buildQuickToolMenu() {

		// tab title -> the tab's items
		LinkedHashMap<String, LinkedHashMap<String, Boolean>> tabTitles = new LinkedHashMap<>();
		tabTitles.put(Messages.get("Comment"), MenuBuilder.commentTabItems);
		tabTitles.put(PropertyStrings.getString("Draw"), MenuBuilder.drawToolItems);
		tabTitles.put(AnnotationStrings.getString("Pages"), MenuBuilder.pagesTabItems);
		tabTitles.put(AnnotationStrings.getString("Document"), MenuBuilder.documentTabItems);
		tabTitles.put(PropertyStrings.getString("Convert"), MenuBuilder.convertTabItems);
		tabTitles.put(PropertyStrings.getString("Secure"), MenuBuilder.secureTabItems);
		tabTitles.put(PropertyStrings.getString("Forms"), MenuBuilder.formsTabItems);
		tabTitles.put(Messages.get("View"), MenuBuilder.viewTabItems);

		// action id -> icon
		Map iconsById = new HashMap<>();
		iconsById.put("SaveAsWord", new SvgFileIcon("/images/ic-convert_to_docx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ConvertToExcel", new SvgFileIcon("/images/ic-convert_to_xlsx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ConvertToPPT", new SvgFileIcon("/images/ic-convert_to_pptx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("SaveAsPDFA", new SvgFileIcon("/images/ic-convert_to_pdfa.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("SaveAsPDFX", new SvgFileIcon("/images/ic-convert_to_pdfx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ExportImages", new SvgFileIcon("/images/ic-convert_to_image.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.2f));
		iconsById.put("SaveAsHTML", new SvgFileIcon("/images/ic-convert_to_html.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ExtractText", new SvgFileIcon("/images/ic-convert_to_text.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("CreateBookmark", new SvgFileIcon("/images/ic-bookmarks.svg", //NOT18N
				ToolbarBuilder.iconSize, true));
		iconsById.put("FastSign", new PencilPlusIcon(ToolbarBuilder.iconSize)); //NOT18N

		// group id -> submenu child ids (in order)
		Map<String, String[]> submenuGroups = new HashMap<>();
		submenuGroups.put("SaveAsPDFA", new String[] { "SaveAsPDFA1A", "SaveAsPDFA1B", "SaveAsPDFA2A", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3A", "SaveAsPDFA3B", "SaveAsPDFA3U" }); //NOT18N
		submenuGroups.put("SaveAsPDFX", new String[] { "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" }); //NOT18N
		submenuGroups.put("ExportImages", new String[] { "ExportImagesJPEG", "ExportImagesPNG", "ExportImagesTIFF", "ExportImagesGIF", "QASeparator", "ExportAllImages", "RasterizePDF" }); //NOT18N
		submenuGroups.put("ExtractText", new String[] { "ExtractText", "ExtractRichText" }); //NOT18N
		submenuGroups.put("CertifyDocument", new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" }); //NOT18N
		submenuGroups.put("ManageSecurityResources", new String[] { "DigitalIDs", "TimestampServers", "TrustedCerts" }); //NOT18N
		submenuGroups.put("Redaction", new String[] { "Redaction", "ApplyAllRedactions" }); //NOT18N
		submenuGroups.put("InsertPages", new String[] { "AddBlankPage", "AppendSingleDocument", "BatchMergeAppend", "InsertPages", "ImportImages", "ScanDefault" }); //NOT18N
		submenuGroups.put("CropPage", new String[] { "CropPage", "CropPages" }); //NOT18N
		submenuGroups.put("ExportForm", new String[] { "ExportFormFDF", "ExportFormXFDF", "ExportFormXDP", "ExportFormXML", "ExportFormCSV", "ExportFormText" }); //NOT18N
		submenuGroups.put("ImportForm", new String[] { "ImportFormFDF", "ImportFormXFDF", "ImportFormXDP" }); //NOT18N

		// option id -> menu item label
		Map<String, String> tooltipOverrides = new HashMap<>();
		tooltipOverrides.put("ExtractText", PropertyStrings.getString("PDFToText")); //NOT18N
		tooltipOverrides.put("ExtractRichText", PropertyStrings.getString("PDFToRichText")); //NOT18N
		tooltipOverrides.put("ExportImagesJPEG", PropertyStrings.getString("PDFToJPEG")); //NOT18N
		tooltipOverrides.put("ExportImagesPNG", PropertyStrings.getString("PDFToPNG")); //NOT18N
		tooltipOverrides.put("ExportImagesTIFF", PropertyStrings.getString("PDFToTIFF")); //NOT18N
		tooltipOverrides.put("ExportImagesGIF", PropertyStrings.getString("PDFToGIF")); //NOT18N
		tooltipOverrides.put("CropPage", PropertyStrings.getString("DragAndCrop")); //NOT18N

		// action id -> title
		Map<String, String> titleOverrides = new HashMap<>();
		titleOverrides.put("Highlight", PropertyStrings.getString("ToolCaption.Highlight")); //NOT18N
		titleOverrides.put("Stamp", PropertyStrings.getString("ToolCaption.Stamp")); //NOT18N
		titleOverrides.put("ConvertToExcel", "Excel"); //NOT18N
		titleOverrides.put("ConvertToPPT", "PowerPoint"); //NOT18N
		titleOverrides.put("rotateccw", PropertyStrings.getString("ToolCaption.RotateLeft")); //NOT18N
		titleOverrides.put("rotatecw", PropertyStrings.getString("ToolCaption.RotateRight")); //NOT18N
		titleOverrides.put("ReadOutLoud", PropertyStrings.getString("ToolCaption.ReadOutLoud")); //NOT18N

		// tab title -> description text
		Map<String, String> pageUrls = new HashMap<>();
		pageUrls.put(PropertyStrings.getString("Convert"), PropertyStrings.getString("ConvertThisPDF")); //NOT18N

		// action id -> popup submenu builder
		Map<String, Consumer<JPopupMenu>> customActions = new HashMap<>();
		PopupMenuBuilder popupBuilder = new PopupMenuBuilder(this);
		customActions.put("Timestamp", popup -> popupBuilder.addTimestampSection(popup)); //NOT18N
		customActions.put("XodoSign", popup -> popupBuilder.addXodoSignItems(popup)); //NOT18N
		customActions.put("ContentEdit", this::addContentEditMenuItems); //NOT18N
		customActions.put("SplitDocument", popup -> popupBuilder.addSplitItems(popup)); //NOT18N
		customActions.put("CreateBookmark", popup -> popupBuilder.addBookmarkItems(popup)); //NOT18N
		customActions.put("Link", popup -> popupBuilder.addLinkItems(popup)); //NOT18N
		customActions.put("CreateTOC", popup -> popupBuilder.addTocItems(popup)); //NOT18N
		customActions.put("HeaderCreate", popup -> popupBuilder.addHeaderItems(popup)); //NOT18N
		customActions.put("WatermarkCreate", popup -> popupBuilder.addWatermarkItems(popup)); //NOT18N
		customActions.put(CommandIds.see_also, popup -> popupBuilder.addCustomFormatItems(popup));

		// action id -> callback
		Map<String, Runnable> stateRestorers = new HashMap<>();
		stateRestorers.put("ContentEdit", this::applyDefaultContentEdit); //NOT18N

		return DynamicMenuSpec.newBuilder(tabTitles)
				.withLargeIcons(iconsById)
				.withOptions(submenuGroups)
				.withShortcuts(tooltipOverrides)
				.withDescriptions(titleOverrides)
				.withUrls(pageUrls)
				.withPopupBuilders(customActions)
				.withActions(stateRestorers)
				.build();
	}

	/**
	 * Each check state mirrors one bit of the stored mode. 16 comes first, behind a separator,
	 * because it cannot be combined with the others.
	 */
	private void addContentEditMenuItems(JPopupMenu popup) {
		int settings = ColorUtil.toInt(getDocumentOptions().getEditContentMode(), 0);

		MenuToggleItem mi = new MenuToggleItem(MenuBuilder.actionLabels.get("ContentEdit16"), (settings & 16) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(16));
		popup.add(mi);

		popup.addSeparator();

		mi = new MenuToggleItem(MenuBuilder.actionLabels.get("ContentEdit1"), (settings & 1) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(1));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionLabels.get("ContentEdit2"), (settings & 2) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(2));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionLabels.get("ContentEdit4"), (settings & 4) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(4));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionLabels.get("ContentEdit8"), (settings & 8) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(8));
		popup.add(mi);
	}

	/**
	 * Flag 16 excludes the other flags, while 1, 2, 4 and 8 can be combined. Choosing 16 sets the
	 * mode to 16 alone. Choosing another flag drops 16 and toggles that flag. An empty result
	 * falls back to the clicked flag, so the last checked flag cannot be unchecked. For example,
	 * settings 16 and flag 2 give 2, settings 6 and flag 2 give 4, and settings 2 and flag 2 stay
	 * 2.
	 */
	private void toggleContentEditFlag(int flag) {
		// The stored mode is a string, read with 0 as the default.
		int settings = ColorUtil.toInt(getDocumentOptions().getEditContentMode(), 0);
		boolean is_checked = (settings & flag) != 0;

		int mask = 0;
		if (flag == 16) {
			mask = 16;
		} else {
			mask = settings & ~16;
			if (is_checked) {
				mask &= ~flag;
			} else {
				mask |= flag;
			}
		}
		if (mask == 0) {
			mask = flag;
		}
		// The mode is saved before the button is clicked, so the handler and later menus see the
		// new value.
		getDocumentOptions().setEditContentMode(String.valueOf(mask));

		// Apply the content edit mode to the current document
		clickContentEditButton(mask);
	}

	/**
	 * The action command carries the whole mode mask, not just one flag. For example, mask 6 gives
	 * "ContentEdit6". It is set before doClick so the fired action reads the new mode.
	 */
	private void clickContentEditButton(int flag) {
		JToggleButton ce_button = getDocument().getAnnotationToolbar().getContentEditButton();
		ce_button.setActionCommand("ContentEdit" + flag); //NOT18N
		ce_button.doClick();
	}

	/**
	 * Runs from the menu's runner map for "ContentEdit". A stored 0 becomes 16 and is saved, so
	 * the button never receives mode 0.
	 */
	private void applyDefaultContentEdit() {
		// Apply the saved content edit mode, falling back to 16 when none is set
		int content_edit_mode = ColorUtil.toInt(getDocumentOptions().getEditContentMode(), 0);
		if (content_edit_mode == 0) {
			content_edit_mode = 16;
			getDocumentOptions().setEditContentMode(String.valueOf(content_edit_mode));
		}

		clickContentEditButton(content_edit_mode);
	}

	//---------------------------------------------------------
	// FEEDBACK
	//---------------------------------------------------------

	@Override
	public String getFeedbackUrl() {
		// The survey variant chooses which of two survey addresses is returned.
		boolean half_yoy = getDocumentOptions().isSurveyVariant();

		if (half_yoy) {
			return "https://a.sprig.com/SPRIG_SURVEY_ID_A?user_id=id";
		} else {
			return "https://a.sprig.com/SPRIG_SURVEY_ID_B?user_id=id";
		}
	}

	@Override
	protected void openRevertFeedback() {
		// A failure to open the browser is logged and not passed on to the caller.
		try {
			Platform.openBrowser("https://a.sprig.com/SPRIG_SURVEY_ID_C");
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * A comparison needs an open document; without one the user is told so.
	 */
	private boolean canCompare() {
		if (getDocument().getPDFDocument() == null) {
			showNoDocument();
			return false;
		}
		return true;
	}

	/**
	 * Puts the page view back to the plain pointer when a command that took over the tool stops
	 * early.
	 */
	private void restoreToolState() {
		getDocument().deselectTools();
	}

	/**
	 * Ends the signing tool: no tool button stays selected after a signing command.
	 */
	private void clearSignSelection() {
		getDocument().deselectTools();
	}

	/**
	 * Ends the annotation edit in progress, so its changes are in the document.
	 */
	private void finishStampEdit() {
		getDocument().stopEditing();
	}

	/**
	 * Adds pages made from image files to the open document, through the Import Images dialog.
	 */
	private void importImages() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPDFDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}
		new ImportImagesController().show(doc, getAppSettings(), getSettingsStore());
	}

	/**
	 * Opens the tool chest, the document's right-hand pane.
	 */
	private void showToolChest() {
		MyCommentsPanel toolChest = ((DocumentFrame) getDocument()).getRightPane();
		if (toolChest != null) {
			toolChest.expand(true);
		}
	}

	/**
	 * Opens a side panel of the document and brings it to the front.
	 */
	private void showSidePanel(DockablePanel panel) {
		if (panel != null) {
			panel.expand(true);
		}
	}

	/**
	 * The batch OCR dialog, like the other batch commands.
	 */
	private void openRjDialog() {
		new OcrBatch().start(this);
	}

	/**
	 * The split button shows and runs the tool last used from its menu.
	 */
	private void updateSplitButton(AbstractButton splitButton, AbstractButton usedButton) {
		splitButton.setIcon(usedButton.getIcon());
		splitButton.setToolTipText(usedButton.getToolTipText());
		splitButton.setActionCommand(usedButton.getActionCommand());
	}
}
