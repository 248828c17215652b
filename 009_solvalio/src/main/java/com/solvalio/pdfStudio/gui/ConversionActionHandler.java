/*
 * Routes action commands from the studio's menus, toolbar buttons, ribbon and popups to document
 * operations, and runs the form editor session for this task tab. wireActions gives each component
 * a command string and registers this handler, and actionPerformed then picks a branch by that
 * string and calls a private worker. Most workers check for an open document and the needed
 * permission, show a dialog, and run long work on a new thread with a ProgressDialog, sending
 * results back through SwingUtilities.invokeLater. Static menu-position indexes are shared by
 * every instance: addCustomMenus fills them from the live menus, and the submenu rebuilders and
 * setScanMenusEnabled read them. The formEditor field is created on first use and is started,
 * stopped or reset from onTaskShow, onDocumentOpened, beginFormEditing, endFormEditing and
 * closeDocument.
 */
package com.solvalio.pdfStudio.gui;
import com.solvalio.editor.EditorListener;
import com.solvalio.editor.EditorPanel;
import com.solvalio.editor.events.EditorEventListener;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.content.ContentListener;
import com.solvalio.pdf.undo.UndoListener;
import com.solvalio.pdf.util.ComponentUtil;
import com.solvalio.pdf.util.PermissionUtil;
import com.solvalio.pdfStudio.forms.FormEditor;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;
import com.solvalio.ui.progress.ProgressListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import javax.swing.KeyStroke;
import com.solvalio.annotation.AnnotationToolHost;
import com.solvalio.annotation.AnnotationToolPanel;
import com.solvalio.annotation.listeners.AnnotationListener;
import com.solvalio.components.ExtendedToolPanel;
import com.solvalio.components.events.ComponentEventListener;
import com.solvalio.pdf.changes.DocumentChangeListener;
import com.solvalio.pdf.events.DocumentEventListener;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.forms.state.FormEditState;
import com.solvalio.pdfStudio.gui.ribbon.ToolRibbonTab;
import com.solvalio.jb.icons.IconBase;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import com.solvalio.contentedit.ContentEditPane;
import com.solvalio.contentedit.ContentEditTools;
import com.solvalio.contentedit.PaneOperations;
import com.solvalio.contentedit.color.ColorProfileListener;
import com.solvalio.contentedit.color.outputs.OutputIntents;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.comments.export.CommentExport;
import com.solvalio.pdf.common.FileNameUtil;
import com.solvalio.pdf.common.PaneProperties;
import com.solvalio.pdf.common.PermissionCheck;
import com.solvalio.pdf.common.ViewState;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.dialogs.CheckBoxMessage;
import com.solvalio.pdf.dialogs.DialogHost;
import com.solvalio.pdf.events.PdfEventListener;
import com.solvalio.pdf.source.MemorySource;
import com.solvalio.pdf.source.PdfSource;
import com.solvalio.pdfStudio.actions.StampAction;
import com.solvalio.pdfStudio.compare.LayerComparison;
import com.solvalio.pdfStudio.gui.ribbon.RibbonCommands;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.optimize.AuditTask;
import com.solvalio.pdfStudio.optimize.OptimizeProfile;
import com.solvalio.pdfStudio.optimize.OptimizeProfiles;
import com.solvalio.pdfStudio.profiles.StampProfile;
import com.solvalio.pdfStudio.profiles.TaskProfile;
import com.solvalio.pdfStudio.sources.TemporaryPdfSource;
import com.solvalio.pdfStudio.tags.TagsPanel;
import com.solvalio.pdfStudio.util.CancelledException;
import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.util.FileFilters;
import com.solvalio.pdfStudio.util.StampDefinition;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;
import com.solvalio.preflight.profiles.PdfA1aProfile;
import com.solvalio.preflight.profiles.PdfA1bProfile;
import com.solvalio.preflight.profiles.PdfA2bProfile;
import com.solvalio.preflight.profiles.PdfA2uProfile;
import com.solvalio.preflight.profiles.PdfA3bProfile;
import com.solvalio.preflight.profiles.PdfUaProfile;
import com.solvalio.preflight.profiles.PdfX1a2001Profile;
import com.solvalio.preflight.profiles.PdfX1a2003Profile;
import com.solvalio.preflight.profiles.PdfX32002Profile;
import com.solvalio.preflight.profiles.PdfX32003Profile;
import com.solvalio.preflight.profiles.ZugferdProfile;
import com.solvalio.viewer.EditingPdfPane;
import com.solvalio.viewer.MenuSyncPane;
import com.solvalio.viewer.PaneListener;
import com.solvalio.viewer.PdfPane;
import com.solvalio.viewer.io.annots.AnnotationFileExporter;
import com.solvalio.viewer.listeners.ViewListener;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.viewer.tools.AttachmentToolMenu;
import java.io.File;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import com.solvalio.doc.DocumentHelper;
import com.solvalio.doc.DocumentPreparer;
import com.solvalio.doc.EditableDocument;
import com.solvalio.doc.EditablePage;
import com.solvalio.doc.images.ImageImporter;
import com.solvalio.editing.listeners.EditListener;
import com.solvalio.editing.signatures.SignatureFieldTool;
import com.solvalio.editing.stamps.StampPropertiesDialog;
import com.solvalio.editing.tools.StampToolSettings;
import com.solvalio.pdf.annotation.BaseAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.markup.MarkupAnnotation;
import com.solvalio.pdf.annotation.markup.WidgetAnnotation;
import com.solvalio.pdf.common.FileTypes;
import com.solvalio.pdf.compare.CompareListener;
import com.solvalio.pdf.compare.CompareSettings;
import com.solvalio.pdf.forms.AcroFormImpl;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.impl.EditableAcroForm;
import com.solvalio.pdf.gui.GlassLayer;
import com.solvalio.pdf.gui.MessageCheckPanel;
import com.solvalio.pdf.input.FileDocumentSource;
import com.solvalio.pdf.input.MemoryDocumentSource;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.security.ProviderLoader;
import com.solvalio.pdfStudio.util.ImportUtil;
import com.solvalio.pdfStudio.util.LayoutRecord;
import com.solvalio.pdfStudio.util.Messages;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import com.solvalio.core.edits.EditGroup;
import com.solvalio.core.model.bookmarks.BookmarkEntry;
import com.solvalio.document.DocumentMerger;
import com.solvalio.editor.commands.DeleteAnnotationsCommand;
import com.solvalio.editor.events.EditorEventHandler;
import com.solvalio.editor.settings.AuthorSettings;
import com.solvalio.editor.settings.PlacementOptions;
import com.solvalio.editor.ui.UndoHandler;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.common.resources.PdfStrings;
import com.solvalio.pdf.events.ActionHandler;
import com.solvalio.pdf.model.annotations.StampAnnotation;
import com.solvalio.pdf.panes.OverlayPane;
import com.solvalio.pdfStudio.components.PasswordPanel;
import com.solvalio.pdfStudio.components.StampTreeNode;
import com.solvalio.pdfStudio.dialogs.ChangeDocumentDialog;
import com.solvalio.pdfStudio.optimizer.OptimizerPresets;
import com.solvalio.pdfStudio.scan.ScanAction;
import com.solvalio.pdfStudio.scan.ScanEngine;
import com.solvalio.pdfStudio.scan.WiaScanAction;
import com.solvalio.pdfStudio.scan.WiaScanner;
import com.solvalio.pdfStudio.util.ScannerUtil;
import com.solvalio.pdfStudio.util.SignatureTemplate;
import com.solvalio.pdfStudio.util.StampTemplate;
import com.solvalio.pdfStudio.util.TempFileUtil;
import com.solvalio.pdfStudio.util.resources.StudioStrings;
import com.solvalio.tools.events.ToolListener;
import com.solvalio.tools.panels.text.TextTool;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import com.solvalio.document.PdfPage;
import com.solvalio.markup.MarkupEditing;
import com.solvalio.markup.MarkupHost;
import com.solvalio.markup.events.MarkupListener;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.ui.ConfirmPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewListener;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.PrintFlags;
import com.solvalio.pdf.util.ViewerFlags;
import com.solvalio.pdfStudio.fields.FormFieldInfo;
import com.solvalio.pdfStudio.forms.FormEditorView;
import com.solvalio.pdfStudio.operations.DocumentOperation;
import com.solvalio.pdfStudio.operations.PageStamp;
import com.solvalio.pdfStudio.operations.SplitOperation;
import com.solvalio.pdfStudio.optimizer.OptimizerDialog;
import com.solvalio.pdfStudio.optimizer.OptimizerSetting;
import com.solvalio.pdfStudio.optimizer.OptimizerSettings;
import com.solvalio.pdfStudio.tasks.DelegatingTask;
import com.solvalio.pdfStudio.tasks.OptionalContentTask;
import com.solvalio.pdfStudio.tasks.TaskGroup;
import com.solvalio.viewer.DocumentViewer;
import com.solvalio.viewer.EditableViewer;
import com.solvalio.viewer.ViewerListener;
import com.solvalio.viewer.edit.EditHistory;
import com.solvalio.viewer.listeners.ViewerActionListener;
import com.solvalio.viewer.user.UserInfo;
import java.awt.Cursor;
import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import com.solvalio.common.events.CommonEventListener;
import com.solvalio.core.codec.GifWriter;
import com.solvalio.core.codec.LanguageCodes;
import com.solvalio.core.codec.PngWriter;
import com.solvalio.core.codec.TiffWriter;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.codec.JpegWriter;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.resources.ImageResource;
import com.solvalio.pdf.source.InputSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.updates.UpdateListener;
import com.solvalio.pdfStudio.ocr.OcrDialog;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizeWorker;
import com.solvalio.pdfStudio.util.PageRangeSelector;
import com.solvalio.undo.edits.CompoundEdit;
import com.solvalio.viewer.ActionChecker;
import com.solvalio.viewer.DocumentPane;
import com.solvalio.viewer.edits.AddAnnotationEdit;
import com.solvalio.viewer.edits.ImportedAnnotationEdit;
import com.solvalio.viewer.listeners.ViewerCallback;
import com.solvalio.viewer.ocr.OcrTask;
import com.solvalio.viewer.undo.DocumentUndoManager;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import com.solvalio.document.DocumentPage;
import com.solvalio.document.DocumentStatus;
import com.solvalio.document.cleanup.DocumentCleaner;
import com.solvalio.edit.EditSupport;
import com.solvalio.edit.EditablePane;
import com.solvalio.pdf.notify.DocumentObserver;
import com.solvalio.pdf.source.DocumentInput;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.StreamPDFSource;
import com.solvalio.pdf.util.DialogUtil;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdfStudio.imposition.ImpositionDialog;
import com.solvalio.pdfStudio.imposition.ImpositionProfile;
import com.solvalio.pdfStudio.operations.InsertOperation;
import com.solvalio.pdfStudio.operations.PageOperation;
import com.solvalio.pdfStudio.optimizer.OptimizerProfiles;
import com.solvalio.pdfStudio.settings.StudioSettings;
import com.solvalio.pdfStudio.util.PageRange;
import com.solvalio.pdfStudio.util.ScanProfile;
import com.solvalio.view.DocumentWindow;
import com.solvalio.view.commands.RotatePagesEdit;
import com.solvalio.view.editing.EditStrings;
import com.solvalio.view.listeners.ViewerDocumentListener;
import com.solvalio.widgets.panels.side.SidePanel;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.swing.JMenu;
import com.solvalio.content.edit.ContentEditMode;
import com.solvalio.document.StudioDocument;
import com.solvalio.editor.EditorPane;
import com.solvalio.export.writers.DocumentWriter;
import com.solvalio.ocr.OCRException;
import com.solvalio.pdf.annotations.SelectableComponent;
import com.solvalio.pdf.annotations.components.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FieldComponent;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.common.FileDialogs;
import com.solvalio.pdf.common.FileNames;
import com.solvalio.pdf.common.MessageDialogs;
import com.solvalio.pdf.common.ModeUtil;
import com.solvalio.pdf.common.RuntimeEnvironment;
import com.solvalio.pdf.panel.FieldSelectionMode;
import com.solvalio.pdf.panel.ModeGlassPane;
import com.solvalio.pdf.panel.PageContainer;
import com.solvalio.pdf.panel.PanelListener;
import com.solvalio.pdf.panel.PanelMode;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.TransientSource;
import com.solvalio.pdf.text.TextListener;
import com.solvalio.pdfStudio.conversion.SvgConversionTask;
import com.solvalio.pdfStudio.optimize.OptimizeJob;
import com.solvalio.pdfStudio.optimize.OptimizeJobs;
import com.solvalio.pdfStudio.scan.NativeScanProfiles;
import com.solvalio.pdfStudio.scan.SaneScanProfiles;
import com.solvalio.pdfStudio.settings.SettingsFiles;
import com.solvalio.pdfStudio.settings.SvgConversionParams;
import com.solvalio.pdfStudio.util.ReadAloud;
import com.solvalio.pdfStudio.util.SaveFilters;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudio.util.StudioMessages;
import com.solvalio.task.events.TaskAlert;
import com.solvalio.task.events.TaskListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRootPane;

/**
 * Page tab for the conversion and editing task; it also serves as the listener for the interfaces
 * it implements. The string constants are command names, and the code below uses them as keys into
 * actionModels and the key-stroke table.
 *
 * Registers the main frame's menu items and toolbar buttons under action commands and sends most
 * of their events to this handler. Once an event arrives, only its command string tells the
 * sources apart. Components that share a command therefore produce the same event: the Image
 * import item, the Image tool item and both Image buttons all send "Image".
 *
 * Central dispatcher for action commands from menus, toolbars and the ribbon. The branches are
 * tested in order and the first match wins, and any command that matches none is passed on to
 * PageTabs.
 *
 * Carries out document actions such as stamps, signatures, appending, links, scanning, merging and
 * the batch tools. Most actions need an open document and show a message when there is none.
 */
public class ConversionActionHandler extends PageTabs implements EditorListener, DropTargetListener, PropertyChangeListener, MouseListener,
						AnnotationToolHost, AnnotationListener, DocumentEventListener, DocumentChangeListener,
						ComponentEventListener, PaneListener, ViewListener, DialogHost, PdfEventListener,
						ColorProfileListener, EditListener, CompareListener, EditorEventHandler, ActionHandler,
						ToolListener, ViewerListener, ViewerActionListener, PageViewListener, MarkupListener,
						ViewerCallback, UpdateListener, CommonEventListener, ViewerDocumentListener,
						DocumentObserver, StudioHandler, PanelListener, TextListener, TaskListener, StudioContext,
						TaskHost, EditorEventListener, ContentListener, UndoListener, ProgressListener, AppContext {
	/**
	 * Starts true and changes only through setHandlerEnabled and onDocumentOpened.
	 * openStartupFiles recomputes the side panel divider only while it is true. onDocumentOpened
	 * recomputes the divider when it is false or the frame needs layout, then sets it back to
	 * true. So turning it off moves the divider update from startup to the first document that
	 * opens.
	 */
	private boolean enabled = true;

	/**
	 * actionPerformed tests most of these commands with == and a few, such as RasterizeBatch and
	 * BatchOptimize, with equals. The == tests match the menu items because wireActions sets each
	 * command from a string literal, and Java interns every literal and constant string into one
	 * shared instance. A command string built at runtime, for example by concatenation, would only
	 * reach the equals and startsWith branches.
	 */
	public static final String batchHeader = "BatchHeader"; //$NON-NLS-1$
	public static final String batchWatermark = "BatchWatermark"; //$NON-NLS-1$
	public static final String batchPreflight = "BatchPreflight"; //$NON-NLS-1$
	public static final String printBatch = "PrintBatch"; //$NON-NLS-1$
	public static final String imageBatch = "ImageBatch"; //$NON-NLS-1$
	public static final String rasterizeBatch = "RasterizeBatch"; //$NON-NLS-1$
	public static final String secureBatch = "SecureBatch"; //$NON-NLS-1$
	public static final String extractBatch = "ExtractBatch"; //$NON-NLS-1$
	/**
	 * BatchMerge opens the merge tool with append forced. The related BatchMergeOpen and
	 * BatchMergeAppend commands have no constants here; actionPerformed matches them by their
	 * literals. BatchMergeOpen calls the same merge method without forced append, and
	 * BatchMergeAppend first requires an open document.
	 */
	public static final String batchMerge = "BatchMerge";
	public static final String batchConvert = "BatchConvert"; //$NON-NLS-1$
	public static final String batchCrop = "BatchCrop"; //$NON-NLS-1$
	public static final String batchResize = "BatchResize"; //$NON-NLS-1$
	public static final String batchSplit = "BatchSplit"; //$NON-NLS-1$
	public static final String batchInitialView = "BatchInitialView"; //$NON-NLS-1$
	/**
	 * The command texts BatchOCR, BatchPDFA and BatchSVG keep their capital letters even though
	 * the constant names do not. A menu item must carry the exact text, because every comparison
	 * in actionPerformed is case sensitive.
	 */
	public static final String batchOcr = "BatchOCR"; //$NON-NLS-1$
	public static final String batchOptimize = "BatchOptimize"; //$NON-NLS-1$
	public static final String batchPdfa = "BatchPDFA"; //$NON-NLS-1$
	public static final String batchSvg = "BatchSVG"; //$NON-NLS-1$
	public static final String batchExportForm = "BatchExportForm"; //$NON-NLS-1$
	public static final String batchDeletePages = "BatchDeletePages"; //$NON-NLS-1$
	public static final String batchRotatePages = "BatchRotatePages"; //$NON-NLS-1$
	public static final String batchDeleteComments = "BatchDeleteComments"; //$NON-NLS-1$
	public static final String batchFlattenComments = "BatchFlattenComments"; //$NON-NLS-1$
	public static final String batchExportComments = "BatchExportComments"; //$NON-NLS-1$
	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String batchResetFields = "BatchResetFields"; //$NON-NLS-1$

	/**
	 * ImportForm itself has no branch in actionPerformed, so it reaches PageTabs. The three format
	 * commands below share one branch that passes the command to importFormData. That method uses
	 * the command to choose both the file extension offered in the dialog and the AcroForm import
	 * call.
	 */
	public static final String importForm = "ImportForm"; //$NON-NLS-1$
	public static final String importFormFdf = "ImportFormFDF"; //$NON-NLS-1$
	public static final String importFormXfdf = "ImportFormXFDF"; //$NON-NLS-1$
	public static final String importFormXdp = "ImportFormXDP"; //$NON-NLS-1$
	
	/**
	 * Both commands call workers that can throw PDFPermissionException. actionPerformed catches
	 * the exception and shows it through showError, so a refused permission ends as a dialog
	 * rather than an exception escaping the event handler.
	 */
	public static final String extractText = "ExtractText"; //$NON-NLS-1$
	public static final String performOcr = "PerformOCR"; //$NON-NLS-1$
	/**
	 * The six ExportForm format commands share one branch. exportFormData derives the proposed
	 * file name and the export call from the exact command. For example, ExportFormCSV on a
	 * document file named report proposes report_form.csv, and a document with no file proposes
	 * out_form.csv.
	 */
	public static final String exportForm = "ExportForm"; //$NON-NLS-1$
	public static final String exportFormCsv = "ExportFormCSV"; //$NON-NLS-1$
	public static final String exportFormText = "ExportFormText"; //$NON-NLS-1$
	public static final String exportFormXdp = "ExportFormXDP"; //$NON-NLS-1$
	public static final String exportFormXml = "ExportFormXML"; //$NON-NLS-1$
	public static final String exportFormFdf = "ExportFormFDF"; //$NON-NLS-1$
	public static final String exportFormXfdf = "ExportFormXFDF"; //$NON-NLS-1$
	/**
	 * Comment export is split by format. FDF and XFDF go through the pane's annotation manager
	 * cast to AnnotationFileExporter. Text, XML and CSV go through the static CommentExport
	 * helpers. PDF goes through CommentPageWriter into a newly created document, which is saved
	 * under the chosen file.
	 */
	public static final String exportAnnots = "ExportAnnots"; //$NON-NLS-1$
	public static final String exportAnnotsFdf = "ExportAnnotsFDF"; //$NON-NLS-1$
	public static final String exportAnnotsXfdf = "ExportAnnotsXFDF"; //$NON-NLS-1$
	public static final String exportAnnotsText = "ExportAnnotsText"; //$NON-NLS-1$
	public static final String exportAnnotsXml = "ExportAnnotsXML"; //$NON-NLS-1$
	public static final String exportAnnotsCsv = "ExportAnnotsCSV"; //$NON-NLS-1$
	public static final String exportAnnotsPdf = "ExportAnnotsPDF"; //$NON-NLS-1$
	public static final String exportHighlightedText = "ExportHighlightedText"; //$NON-NLS-1$
	/**
	 * The three import formats share one branch. importAnnotations uses the exact command to
	 * choose the extension offered by the file dialog and the document call that reads the
	 * comments.
	 */
	public static final String importAnnots = "ImportAnnots"; //$NON-NLS-1$
	public static final String importAnnotsFdf = "ImportAnnotsFDF"; //$NON-NLS-1$
	public static final String importAnnotsXfdf = "ImportAnnotsXFDF"; //$NON-NLS-1$
	public static final String importAnnotsPdf = "ImportAnnotsPDF"; //$NON-NLS-1$
	public static final String setCalcOrder = "SetCalcOrder"; //$NON-NLS-1$
	public static final String showTabNumbers = "ShowTabNumbers"; //$NON-NLS-1$

	/**
	 * FlattenFields needs a YES answer, then stops editing and clears the edit history before
	 * flattening the whole form. FlattenAnnots flattens comments on every page, and
	 * FlattenPageAnnots flattens only the page shown. Both comment variants sit behind an optional
	 * warning whose check box controls whether it appears again.
	 */
	public static final String flattenFields = "FlattenFields"; //$NON-NLS-1$
	public static final String editFields = "EditFields"; //$NON-NLS-1$
	public static final String closeFormEditing = "CloseFormEditing"; //$NON-NLS-1$
	public static final String FLATTEN_ANNOTS_MENU = "FlattenAnnotsMenu"; //$NON-NLS-1$
	public static final String flattenAnnots = "FlattenAnnots"; //$NON-NLS-1$
	public static final String flattenPageAnnots = "FlattenPageAnnots"; //$NON-NLS-1$

	/**
	 * Each of the four ExportImages format commands calls its own method. The four methods differ
	 * only in the format name they hand to ImageExporter after the document check and the export
	 * permission check.
	 */
	public static final String importImages = "ImportImages"; //$NON-NLS-1$
	public static final String exportImages = "ExportImages"; //$NON-NLS-1$
	public static final String exportImagesJpeg = "ExportImagesJPEG"; //$NON-NLS-1$
	public static final String exportImagesTiff = "ExportImagesTIFF"; //$NON-NLS-1$
	public static final String exportImagesPng = "ExportImagesPNG"; //$NON-NLS-1$
	public static final String exportImagesGif = "ExportImagesGIF"; //$NON-NLS-1$
	public static final String rasterizePdf = "RasterizePDF"; //$NON-NLS-1$
	/**
	 * ExportAllImages writes each image resource of the document to its own numbered file. The
	 * ExportImages commands instead go through ImageExporter.
	 */
	public static final String exportAllImages = "ExportAllImages";
	
	/**
	 * Page commands. actionPerformed reports a PDFException from AddBlankPage or InsertPages
	 * through showError; the other page workers catch and show their own errors.
	 */
	public static final String addBlankPage = "AddBlankPage"; //$NON-NLS-1$
	public static final String appendSingleDocument = "AppendSingleDocument"; //$NON-NLS-1$
	public static final String insertPages = "InsertPages"; //$NON-NLS-1$
	public static final String extractPages = "ExtractPages"; //$NON-NLS-1$
	public static final String replacePages = "ReplacePages"; //$NON-NLS-1$
	public static final String deletePages = "DeletePages"; //$NON-NLS-1$
	public static final String rotatePages = "RotatePages"; //$NON-NLS-1$
	public static final String reversePages = "ReversePages"; //$NON-NLS-1$
	/**
	 * actionPerformed compares against this constant itself rather than a literal. The CropPages
	 * menu item sets the literal, which is the same interned instance, so the == test holds.
	 */
	public static final String CROP_PAGES_COMMAND = "CropPages"; //$NON-NLS-1$
	public static final String resizePage = "ResizePage"; //$NON-NLS-1$
	public static final String labelPages = "LabelPages"; //$NON-NLS-1$

	/**
	 * Security calls showSecurity. TrustedCerts, DigitalIDs and TimestampServers open the matching
	 * dialogs of the document view, with the frame as owner.
	 */
	public static final String security = "Security"; //$NON-NLS-1$
	public static final String trustedCerts = "TrustedCerts"; //$NON-NLS-1$
	public static final String digitalIds = "DigitalIDs"; //$NON-NLS-1$
	public static final String timestampServers = "TimestampServers"; //$NON-NLS-1$
	/**
	 * CertifyDocument itself has no branch. The Visible and Invisible variants call signDocument
	 * with the certify flag set and the visible flag true or false. SignDocument calls it with
	 * both flags false.
	 */
	public static final String certifyDocument = "CertifyDocument"; //$NON-NLS-1$
	public static final String certifyDocumentVisible = "CertifyDocumentVisible"; //$NON-NLS-1$
	public static final String certifyDocumentInvisible = "CertifyDocumentInvisible"; //$NON-NLS-1$

	public static final String createBookmark = "CreateBookmark"; //$NON-NLS-1$
	public static final String autoCreateBookmark = "AutoCreateBookmark"; //$NON-NLS-1$

	/**
	 * This command is lower case and is matched with startsWith. Any command that begins with
	 * editobjects therefore clicks the edit objects button on the active pane's edit toolbar.
	 */
	public static final String editObjects = "editobjects"; //$NON-NLS-1$

	/**
	 * ScanTwain and ScanWIAICA are stored unchanged as the scan method. ScanDirect is stored as
	 * ScanSaneJNI and ScanDaemon as ScanSaneDaemon. ScanDefault later repeats whichever method
	 * name was stored last.
	 */
	public static final String scanTwain = "ScanTwain"; //$NON-NLS-1$
	public static final String scanDirect = "ScanDirect"; //$NON-NLS-1$
	public static final String scanDaemon = "ScanDaemon"; //$NON-NLS-1$
	public static final String scanProfile = "ScanProfile"; //$NON-NLS-1$
	/**
	 * The ICA entry and the WIA entry built by populateScanMenu both send this command, and
	 * startScan uses WiaScanner for either.
	 */
	public static final String scanWiaica = "ScanWIAICA";	 //$NON-NLS-1$
	/**
	 * FixScan alone runs the interactive setup. Any other command that starts with FixScan has the
	 * text FixScanCustom removed, and the rest is looked up in FixScanProfiles. For example,
	 * FixScanCustomDeskew would ask for a profile named Deskew.
	 */
	public static final String fixScan = "FixScan";	 //$NON-NLS-1$
	public static final String fixScanCustom = "FixScanCustom";	 //$NON-NLS-1$
	
	/**
	 * CropPage (singular) and CropPages are different commands, handled by cropPage and cropPages;
	 * only the exact text tells them apart.
	 */
	public static final String cropPage = "CropPage"; //$NON-NLS-1$
	public static final String content = "Content"; //$NON-NLS-1$
	/**
	 * ContentEdit followed by a suffix selects a content edit tool, and the prefix branch stores
	 * the suffix as the last tool; for example ContentEdit4 stores 4. ContentEdit18 has its own
	 * branch. That branch is tested before the prefix branch, which would otherwise also catch it.
	 */
	public static final String contentEdit = "ContentEdit"; //$NON-NLS-1$
	public static final String contentEdit16 = "ContentEdit16"; //$NON-NLS-1$
	public static final String contentEdit1 = "ContentEdit1"; //$NON-NLS-1$
	public static final String contentEdit2 = "ContentEdit2"; //$NON-NLS-1$
	public static final String contentEdit4 = "ContentEdit4"; //$NON-NLS-1$
	public static final String contentEdit8 = "ContentEdit8"; //$NON-NLS-1$
	public static final String contentEdit18 = "ContentEdit18"; //$NON-NLS-1$
	public static final String templates = "Templates"; //$NON-NLS-1$
	/**
	 * ApplyAllRedactions runs on a new thread. Its ProgressDialog is disposed in a finally block
	 * whether or not PaneOperations throws.
	 */
	public static final String applyAllRedactions = "ApplyAllRedactions"; //$NON-NLS-1$
	/**
	 * The branch tests against this constant and starts sanitize on a new thread, so the event
	 * thread stays free while it runs.
	 */
	public static final String SANITIZE_COMMAND = "Sanitize"; //$NON-NLS-1$
	
	/**
	 * This constant is private, unlike most commands here. The CalibrateScale item and its branch
	 * both use the literal, which is the same interned string.
	 */
	private static final String calibrateScale = "CalibrateScale"; //$NON-NLS-1$

	/**
	 * AutoCreateLink opens AutoLinkCreator with this handler. RemoveAllLinks collects every link
	 * annotation, asks for confirmation showing the count, and records the deletions as one
	 * undoable group.
	 */
	public static final String autoCreateLink = "AutoCreateLink"; //$NON-NLS-1$
	public static final String removeAllLinks = "RemoveAllLinks"; //$NON-NLS-1$

	/**
	 * RubberStamp alone reapplies the last stamp or, when no stamp is stored, opens the stamp
	 * button's menu. RubberStamp followed by a name is forwarded to the pane as Stamp plus that
	 * name.
	 */
	private static final String rubberStamp = "RubberStamp"; //$NON-NLS-1$
	public static final String stamp = "Stamp"; //$NON-NLS-1$

	/**
	 * These are used as prefixes: the rest of the command names the tool. Examples are
	 * ToolPropertiesRubberStamp and ToolStickyRubberStamp, which the RubberStamp button popup sets
	 * on the shared menu items before it shows them.
	 */
	public static final String toolProperties = "ToolProperties"; //$NON-NLS-1$
	public static final String toolSticky = "ToolSticky"; //$NON-NLS-1$
	public static final String outputPreview = "OutputPreview"; //$NON-NLS-1$
	/**
	 * initActions also binds Preflight as a root pane action that opens PreflightDialog. Its
	 * shortcut is mapped only while advanced features are on.
	 */
	public static final String preflight = "Preflight"; //$NON-NLS-1$
	
	/**
	 * Once checkDocumentOpen passes, each preflight command runs a new PreflightRunner with a new
	 * instance of the matching profile class and a null second argument. The command text is
	 * exactly the label set on the menu item in wireActions.
	 */
	public static final String pdfUa = "PDF/UA";
	public static final String pdfA1a = "PDF/A-1a"; //$NON-NLS-1$
	public static final String pdfA1b = "PDF/A-1b"; //$NON-NLS-1$
	public static final String pdfA2b = "PDF/A-2b"; //$NON-NLS-1$
	public static final String pdfA2u = "PDF/A-2u"; //$NON-NLS-1$
	public static final String pdfA3b = "PDF/A-3b"; //$NON-NLS-1$
	public static final String pdfA3bZugferd = "PDF/A-3b ZUGFeRD"; //$NON-NLS-1$
	public static final String pdfX1a2001 = "PDF/X-1a:2001"; //$NON-NLS-1$
	public static final String pdfX1a2003 = "PDF/X-1a:2003"; //$NON-NLS-1$
	public static final String pdfX32002 = "PDF/X-3:2002"; //$NON-NLS-1$
	public static final String pdfX32003 = "PDF/X-3:2003"; //$NON-NLS-1$
   
	/**
	 * ReadCurrentPage calls readCurrentPage. TagArtifact tags the current selection as Artifact
	 * through the pane's tagger and refreshes the tags panel.
	 */
	private static final String readCurrentPage = "ReadCurrentPage"; //$NON-NLS-1$
	private static final String tagArtifact = "TagArtifact"; //$NON-NLS-1$
	
	// -1 until set
	protected static int toolbarInsertIndex = -1;
	/**
	 * These indexes are static like the one above, so every handler instance shares one value for
	 * each.
	 */
	protected static int popupInsertIndex = -1;
	protected static int popupSeparatorIndex = -1;
	protected static int popupFirstItemIndex = -1;
	protected static int popupLastItemIndex = -1;

	/**
	 * This lower-case command is shared by the tool chest menu item and by the toggle button model
	 * that registerActionModels stores under the same key.
	 */
	public static final String showToolChest = "showtoolchest";
	/**
	 * Created on first use by beginFormEditing or getFormEditor and never set back to null here.
	 * onTaskShow, onDocumentOpened, endFormEditing, resetFormEditor, isFormEditing, getFormFields
	 * and the popup branches of the mouse handlers check for null before using it.
	 */
	private FormEditor formEditor;
	/**
	 * Key of the client property under which populateScanMenu stores a ScanProfile on each profile
	 * item. The ScanProfile branch of actionPerformed reads the property back using the same
	 * literal.
	 */
	public final static String scanProfileKey = "ScanProfile";
	
	/**
	 * Passes the application to PageTabs and adds nothing else. The frame, menus, listeners and
	 * key bindings are set up in the overridden hooks, such as createTaskView,
	 * registerActionModels, wireActions and initActions.
	 */
	public ConversionActionHandler(StudioApplication studioApp) {
		super(studioApp);
	}
	
	/**
	 * Runs each time the task is shown. After the base class runs and the view listener is
	 * registered, any existing form editing session is stopped. It is then restarted or abandoned,
	 * depending on whether the document may still be modified and the pane accepts field editing.
	 */
	@Override
	protected void onTaskShow() {
		super.onTaskShow();
		((EditorPanel) getEditor()).getViewPanel().getController().getListeners().add(((ExtendedPdfFrame) frame).getViewListener());
		
		// The editor is stopped and its component marked inactive first, so both outcomes below
		// begin from a stopped editor. The restart path calls start again, and the cancel path
		// only switches tabs and tools.
		if (getEditor().getDocument() != null && formEditor != null && formEditor.getComponent() != null) {
			
			ComponentUtil.setActive(formEditor.getComponent(), Boolean.FALSE);
			formEditor.stop();
			
			// Form editing is cancelled when the document may not be modified
			boolean cancelFormEditing = false;
			try {
				// Throws PDFPermissionException when the document forbids changes. The error is
				// shown and form editing is cancelled instead of restarted.
				PermissionUtil.checkModifyPermission(getEditor().getDocument());
			} catch (PDFPermissionException pe) {
				showError(null, pe);
				cancelFormEditing = true;
			}
			
			if (!cancelFormEditing) {
				// Checked only when the permission check passed. A false result from
				// startFieldEditing also cancels.
				cancelFormEditing = !((EditorPanel) getEditor()).startFieldEditing(true);
			}
			
			// Cancelling moves the ribbon back to its default tab and, when there is no menu bar,
			// binds the EditFields key stroke to this handler again. The form toolbar's edit
			// button is clicked in every cancel, even without a ribbon.
			if (cancelFormEditing) {
				if (ribbonTask != null) {
					frame.getRibbon().setSelectedTask(frame.getRibbonModel().getDefaultTab().getRibbonTask());
					if (frame.getJMenuBar() == null) {
						bindAction(editFields, (KeyStroke) KeyBindings.getKeyStrokes().get(editFields), this);
					}
				}
				getEditor().getFormToolbar().getEditButton().doClick();
			} else {
				// Restart path: the editor component is made active again before the editor is
				// started.
				ComponentUtil.setActive(getEditor(), Boolean.TRUE);
				formEditor.start();
			}
		}
	}
	
	/**
	 * getMainFrame casts the frame to ExtendedPdfFrame, so the frame created here must stay of
	 * that type.
	 */
	@Override
	protected ViewerFrame createTaskView() {
		return new ExtendedPdfFrame(application, application.getDesktop(), application.getPreferences());
	}

	/**
	 * Adds the button models of the content edit buttons and of the tags and tool chest toggles to
	 * actionModels, keyed by command. Every component that uses one of these models then shares
	 * its selected state. UpdateSpellChk is added only when a ribbon model exists, because its
	 * model comes from the ribbon's tools tab.
	 */
	@Override
	protected void registerActionModels() {
		super.registerActionModels();
		
		actionModels.put(contentEdit, getMainFrame().getContentEditButton().getModel());
		actionModels.put(contentEdit1, getMainFrame().getContentEdit1Button().getModel());
		actionModels.put(contentEdit2, getMainFrame().getContentEdit2Button().getModel());
		actionModels.put(contentEdit4, getMainFrame().getContentEdit4Button().getModel());
		actionModels.put(contentEdit8, getMainFrame().getContentEdit8Button().getModel());
		
		actionModels.put("showtags", getMainFrame().getShowTagsButton().getModel());
		
		actionModels.put(showToolChest, getMainFrame().getShowToolChestButton().getModel());
		
		if (frame.getRibbonModel() != null) {
			actionModels.put("UpdateSpellChk", frame.getRibbonModel().getToolsTab().getSpellCheckCommand().getActionModel());
		}
	}
	@Override
	protected void wireActions() {
		super.wireActions();
		
		// Runs before any of the frame's items below are fetched and wired.
		getMainFrame().initComponents();
		
		// When an external action handler is installed, these eight toolbar buttons keep their
		// existing listeners unchanged.
		if (externalActionHandler == null) {
			AbstractButton[] buttons = { getToolbarController().getAnnotationToolPanel().getPrimaryToolButton(), getToolbarController().getAnnotationToolPanel().getSecondaryToolButton(), getToolbarController().getAnnotationToolPanel().getToolMenuButton(), getToolbarController().getAnnotationToolPanel().getToolOptionsButton(),
					getToolbarController().getAnnotationToolPanel().getToolSettingsButton(), getToolbarController().getAnnotationToolPanel().getToolPaletteButton(), getToolbarController().getPageToolPanel().getPageToolButton(), ((ExtendedToolPanel) getToolbarController().getAnnotationToolPanel()).getExtraToolButton() };
	
			// route these buttons through a wrapper instead of the controller itself
			for (AbstractButton button : buttons) {
				// The controller is first removed as a direct listener and is then reached through
				// the anonymous wrapper, so each click reaches the controller once. Without the
				// removal the controller would also be called directly and would handle each event
				// twice.
				button.removeActionListener(getToolbarController());
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						getToolbarController().actionPerformed(ae);
					}
				});
			}
		}
		
		// create
		getMainFrame().getCreateNewItem().setActionCommand("CreateNew");
		// Each component gets a command string and this handler as listener. The command text must
		// equal the literal tested in actionPerformed, otherwise the event falls through to
		// PageTabs.
		getMainFrame().getCreateNewItem().addActionListener(this);
		getMainFrame().getCreateFromFileItem().setActionCommand("CreateFromFile");
		getMainFrame().getCreateFromFileItem().addActionListener(this);
		getMainFrame().getBatchMergeOpenItem().setActionCommand("BatchMergeOpen");
		getMainFrame().getBatchMergeOpenItem().addActionListener(this);

		getMainFrame().getReduceFileSizeItem().setActionCommand("ReduceFileSize");
		getMainFrame().getReduceFileSizeItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA1bItem().setActionCommand("SaveAsPDFA1B");
		getMainFrame().getSaveAsPdfA1bItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA2bItem().setActionCommand("SaveAsPDFA2B");
		getMainFrame().getSaveAsPdfA2bItem().addActionListener(this);
		getMainFrame().getSaveAsPdfA3bItem().setActionCommand("SaveAsPDFA3B");
		getMainFrame().getSaveAsPdfA3bItem().addActionListener(this);
		// The toolbar buttons reuse the menu items' commands, so a button and its menu item run
		// the same branch.
		getMainFrame().getSaveAsPdfA1bButton().setActionCommand("SaveAsPDFA1B");
		getMainFrame().getSaveAsPdfA1bButton().addActionListener(this);
		getMainFrame().getSaveAsPdfA2bButton().setActionCommand("SaveAsPDFA2B");
		getMainFrame().getSaveAsPdfA2bButton().addActionListener(this);
		getMainFrame().getSaveAsPdfA3bButton().setActionCommand("SaveAsPDFA3B");
		getMainFrame().getSaveAsPdfA3bButton().addActionListener(this);
		getMainFrame().getSaveAsLinearizedItem().setActionCommand("SaveAsLinearized");
		getMainFrame().getSaveAsLinearizedItem().addActionListener(this);
		getMainFrame().getSaveAsSvgItem().setActionCommand("SaveAsSVG");
		getMainFrame().getSaveAsSvgItem().addActionListener(this);
		getMainFrame().getSaveAsWordItem().setActionCommand("SaveAsWord");
		getMainFrame().getSaveAsWordItem().addActionListener(this);
		getMainFrame().getOptimizePdfItem().setActionCommand("OptimizePDF");
		getMainFrame().getOptimizePdfItem().addActionListener(this);
		getMainFrame().getAuditItem().setActionCommand("Audit");
		getMainFrame().getAuditItem().addActionListener(this);
		getMainFrame().getExtractTextItem().setActionCommand("ExtractText");
		getMainFrame().getExtractTextItem().addActionListener(this);
		getMainFrame().getPerformOcrItem().setActionCommand("PerformOCR");
		getMainFrame().getPerformOcrItem().addActionListener(this);
		// The Sanitize text equals SANITIZE_COMMAND, the constant that the sanitize branch tests.
		getMainFrame().getSanitizeItem().setActionCommand("Sanitize");
		getMainFrame().getSanitizeItem().addActionListener(this);
		getMainFrame().getExportImagesJpegItem().setActionCommand("ExportImagesJPEG");
		getMainFrame().getExportImagesJpegItem().addActionListener(this);
		getMainFrame().getExportImagesPngItem().setActionCommand("ExportImagesPNG");
		getMainFrame().getExportImagesPngItem().addActionListener(this);
		getMainFrame().getExportImagesGifItem().setActionCommand("ExportImagesGIF");
		getMainFrame().getExportImagesGifItem().addActionListener(this);
		getMainFrame().getExportImagesTiffItem().setActionCommand("ExportImagesTIFF");
		getMainFrame().getExportImagesTiffItem().addActionListener(this);
		getMainFrame().getRasterizePdfItem().setActionCommand("RasterizePDF");
		getMainFrame().getRasterizePdfItem().addActionListener(this);
		getMainFrame().getExportAllImagesItem().setActionCommand("ExportAllImages");
		getMainFrame().getExportAllImagesItem().addActionListener(this);

		// import
		getMainFrame().getImportImagesItem().setActionCommand("ImportImages");
		getMainFrame().getImportImagesItem().addActionListener(this);
		// The Image item, the Image tool item and both Image buttons share one command. That
		// branch requires an open document before it clicks the pane's image tool.
		getMainFrame().getImageItem().setActionCommand("Image");
		getMainFrame().getImageItem().addActionListener(this);
		getMainFrame().getImportFormFdfItem().setActionCommand("ImportFormFDF");
		getMainFrame().getImportFormFdfItem().addActionListener(this);
		getMainFrame().getImportFormXfdfItem().setActionCommand("ImportFormXFDF");
		getMainFrame().getImportFormXfdfItem().addActionListener(this);
		getMainFrame().getImportFormXdpItem().setActionCommand("ImportFormXDP");
		getMainFrame().getImportFormXdpItem().addActionListener(this);

		// export
		getMainFrame().getExportFormXdpItem().setActionCommand("ExportFormXDP");
		getMainFrame().getExportFormXdpItem().addActionListener(this);
		getMainFrame().getExportFormFdfItem().setActionCommand("ExportFormFDF");
		getMainFrame().getExportFormFdfItem().addActionListener(this);
		getMainFrame().getExportFormXfdfItem().setActionCommand("ExportFormXFDF");
		getMainFrame().getExportFormXfdfItem().addActionListener(this);
		getMainFrame().getExportFormXmlItem().setActionCommand("ExportFormXML");
		getMainFrame().getExportFormXmlItem().addActionListener(this);
		getMainFrame().getExportFormCsvItem().setActionCommand("ExportFormCSV");
		getMainFrame().getExportFormCsvItem().addActionListener(this);
		getMainFrame().getExportFormTextItem().setActionCommand("ExportFormText");
		getMainFrame().getExportFormTextItem().addActionListener(this);

		// comments
		getMainFrame().getImportAnnotsFdfItem().setActionCommand("ImportAnnotsFDF");
		getMainFrame().getImportAnnotsFdfItem().addActionListener(this);
		getMainFrame().getImportAnnotsXfdfItem().setActionCommand("ImportAnnotsXFDF");
		getMainFrame().getImportAnnotsXfdfItem().addActionListener(this);
		getMainFrame().getImportAnnotsPdfItem().setActionCommand("ImportAnnotsPDF");
		getMainFrame().getImportAnnotsPdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsFdfItem().setActionCommand("ExportAnnotsFDF");
		getMainFrame().getExportAnnotsFdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsXfdfItem().setActionCommand("ExportAnnotsXFDF");
		getMainFrame().getExportAnnotsXfdfItem().addActionListener(this);
		getMainFrame().getExportAnnotsTextItem().setActionCommand("ExportAnnotsText");
		getMainFrame().getExportAnnotsTextItem().addActionListener(this);
		getMainFrame().getExportAnnotsXmlItem().setActionCommand("ExportAnnotsXML");
		getMainFrame().getExportAnnotsXmlItem().addActionListener(this);
		getMainFrame().getExportAnnotsCsvItem().setActionCommand("ExportAnnotsCSV");
		getMainFrame().getExportAnnotsCsvItem().addActionListener(this);
		getMainFrame().getExportAnnotsPdfItem().setActionCommand("ExportAnnotsPDF");
		getMainFrame().getExportAnnotsPdfItem().addActionListener(this);
		getMainFrame().getExportHighlightedTextItem().setActionCommand("ExportHighlightedText");
		getMainFrame().getExportHighlightedTextItem().addActionListener(this);

		// form fields
		getMainFrame().getFlattenFieldsItem().setActionCommand("FlattenFields");
		getMainFrame().getFlattenFieldsItem().addActionListener(this);
		getMainFrame().getSetCalcOrderItem().setActionCommand("SetCalcOrder");
		getMainFrame().getSetCalcOrderItem().addActionListener(this);
		getMainFrame().getEditFieldsItem().setActionCommand("EditFields");
		getMainFrame().getEditFieldsItem().addActionListener(this);
		getMainFrame().getCloseFormEditingItem().setActionCommand("CloseFormEditing");
		getMainFrame().getCloseFormEditingItem().addActionListener(this);
		getMainFrame().getShowTabNumbersItem().setActionCommand("ShowTabNumbers");
		getMainFrame().getShowTabNumbersItem().addActionListener(this);

		// The attach, measure, link and sound items select annotation tools. Each matching branch
		// clicks the pane's tool and then updates the related menu button.
		getMainFrame().getAttachFileItem().setActionCommand("AttachFile");
		getMainFrame().getAttachFileItem().addActionListener(this);
		getMainFrame().getAttachFileAnnotItem().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotItem().addActionListener(this);
		getMainFrame().getDistanceItem().setActionCommand("Distance");
		getMainFrame().getDistanceItem().addActionListener(this);
		getMainFrame().getPerimeterItem().setActionCommand("Perimeter");
		getMainFrame().getPerimeterItem().addActionListener(this);
		getMainFrame().getAreaItem().setActionCommand("Area");
		getMainFrame().getAreaItem().addActionListener(this);
		getMainFrame().getCalibrateScaleItem().setActionCommand("CalibrateScale");
		getMainFrame().getCalibrateScaleItem().addActionListener(this);
		getMainFrame().getLinkItem().setActionCommand("Link");
		getMainFrame().getLinkItem().addActionListener(this);
		getMainFrame().getAutoCreateLinkItem().setActionCommand("AutoCreateLink");
		getMainFrame().getAutoCreateLinkItem().addActionListener(this);
		getMainFrame().getRemoveAllLinksItem().setActionCommand("RemoveAllLinks");
		getMainFrame().getRemoveAllLinksItem().addActionListener(this);
		getMainFrame().getSoundItem().setActionCommand("Sound");
		getMainFrame().getSoundItem().addActionListener(this);
		getMainFrame().getImageToolItem().setActionCommand("Image");
		getMainFrame().getImageToolItem().addActionListener(this);

		// help
		getMainFrame().getShowHelpItem().setActionCommand("ShowHelp");
		getMainFrame().getShowHelpItem().addActionListener(this);
		getMainFrame().getShowKbItem().setActionCommand("ShowKB");
		getMainFrame().getShowKbItem().addActionListener(this);
		getMainFrame().getSupportItem().setActionCommand("Support");
		getMainFrame().getSupportItem().addActionListener(this);
		getMainFrame().getLicenseItem().setActionCommand("License");
		getMainFrame().getLicenseItem().addActionListener(this);

		getMainFrame().getOutputPreviewItem().setActionCommand("OutputPreview");
		getMainFrame().getOutputPreviewItem().addActionListener(this);

		// Each preflight item's command is its profile label, equal to the constant of the same
		// value. The branches compare the PDF/X labels with == and the others with equals.
		getMainFrame().getPdfUaItem().setActionCommand("PDF/UA");
		getMainFrame().getPdfUaItem().addActionListener(this);
		getMainFrame().getPdfA1aItem().setActionCommand("PDF/A-1a");
		getMainFrame().getPdfA1aItem().addActionListener(this);
		getMainFrame().getPdfA1bItem().setActionCommand("PDF/A-1b");
		getMainFrame().getPdfA1bItem().addActionListener(this);
		getMainFrame().getPdfA2bItem().setActionCommand("PDF/A-2b");
		getMainFrame().getPdfA2bItem().addActionListener(this);
		getMainFrame().getPdfA2uItem().setActionCommand("PDF/A-2u");
		getMainFrame().getPdfA2uItem().addActionListener(this);
		getMainFrame().getPdfA3bItem().setActionCommand("PDF/A-3b");
		getMainFrame().getPdfA3bItem().addActionListener(this);
		getMainFrame().getPdfA3bZugferdItem().setActionCommand("PDF/A-3b ZUGFeRD");
		getMainFrame().getPdfA3bZugferdItem().addActionListener(this);
		getMainFrame().getPdfX1a2001Item().setActionCommand("PDF/X-1a:2001");
		getMainFrame().getPdfX1a2001Item().addActionListener(this);
		getMainFrame().getPdfX1a2003Item().setActionCommand("PDF/X-1a:2003");
		getMainFrame().getPdfX1a2003Item().addActionListener(this);
		getMainFrame().getPdfX3_2002Item().setActionCommand("PDF/X-3:2002");
		getMainFrame().getPdfX3_2002Item().addActionListener(this);
		getMainFrame().getPdfX3_2003Item().setActionCommand("PDF/X-3:2003");
		getMainFrame().getPdfX3_2003Item().addActionListener(this);

		// pages
		getMainFrame().getAddBlankPageItem().setActionCommand("AddBlankPage");
		// DeletePages, RotatePages and ReversePages run on the event thread. ExtractPages,
		// InsertPages-from-PDF and ReplacePages start their own threads for the heavy part.
		getMainFrame().getAddBlankPageItem().addActionListener(this);
		getMainFrame().getInsertPagesItem().setActionCommand("InsertPages");
		getMainFrame().getInsertPagesItem().addActionListener(this);
		getMainFrame().getCreateBookmarkItem().setActionCommand("CreateBookmark");
		getMainFrame().getCreateBookmarkItem().addActionListener(this);
		getMainFrame().getAutoCreateBookmarkItem().setActionCommand("AutoCreateBookmark");
		getMainFrame().getAutoCreateBookmarkItem().addActionListener(this);
		getMainFrame().getAppendSingleDocumentItem().setActionCommand("AppendSingleDocument");
		getMainFrame().getAppendSingleDocumentItem().addActionListener(this);
		getMainFrame().getExtractPagesItem().setActionCommand("ExtractPages");
		getMainFrame().getExtractPagesItem().addActionListener(this);
		getMainFrame().getReplacePagesItem().setActionCommand("ReplacePages");
		getMainFrame().getReplacePagesItem().addActionListener(this);
		getMainFrame().getDeletePagesItem().setActionCommand("DeletePages");
		getMainFrame().getDeletePagesItem().addActionListener(this);
		getMainFrame().getRotatePagesItem().setActionCommand("RotatePages");
		getMainFrame().getRotatePagesItem().addActionListener(this);
		getMainFrame().getReversePagesItem().setActionCommand("ReversePages");
		getMainFrame().getReversePagesItem().addActionListener(this);
		getMainFrame().getCropPagesItem().setActionCommand("CropPages");
		getMainFrame().getCropPagesItem().addActionListener(this);
		getMainFrame().getResizePageItem().setActionCommand("ResizePage");
		getMainFrame().getResizePageItem().addActionListener(this);
		getMainFrame().getImpositionItem().setActionCommand("Imposition");
		getMainFrame().getImpositionItem().addActionListener(this);
		getMainFrame().getTemplatesItem().setActionCommand("Templates");
		getMainFrame().getTemplatesItem().addActionListener(this);
		getMainFrame().getLabelPagesItem().setActionCommand("LabelPages");
		getMainFrame().getLabelPagesItem().addActionListener(this);
		getMainFrame().getCropPageItem().setActionCommand("CropPage");
		getMainFrame().getCropPageItem().addActionListener(this);

		getMainFrame().getFlattenAnnotsItem().setActionCommand("FlattenAnnots");
		getMainFrame().getFlattenAnnotsItem().addActionListener(this);
		getMainFrame().getFlattenPageAnnotsItem().setActionCommand("FlattenPageAnnots");
		getMainFrame().getFlattenPageAnnotsItem().addActionListener(this);

		// edit
		getMainFrame().getEditObjectsItem().setActionCommand("editobjects");
		// editobjects is matched with startsWith; showtoolchest and showtags are matched exactly.
		getMainFrame().getEditObjectsItem().addActionListener(this);
		getMainFrame().getShowToolChestItem().setActionCommand("showtoolchest");
		getMainFrame().getShowToolChestItem().addActionListener(this);
		getMainFrame().getShowTagsItem().setActionCommand("showtags");
		getMainFrame().getShowTagsItem().addActionListener(this);
		getMainFrame().getContentEdit18Item().setActionCommand("ContentEdit18");
		getMainFrame().getContentEdit18Item().addActionListener(this);
		// each mode is selected when it matches the stored content edit mode
		getMainFrame().getContentEditItem().setActionCommand("ContentEdit");
		getMainFrame().getContentEditItem().addActionListener(this);
		// For example, a stored mode of 4 yields ContentEdit4. Only the ContentEdit4 item and menu
		// item then end up selected, and the split button takes that item's icon.
		getMainFrame().getContentEditItem().setSelected(ColorUtil.isEqual("ContentEdit", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit1Item().setActionCommand("ContentEdit1");
		getMainFrame().getContentEdit1Item().addActionListener(this);
		getMainFrame().getContentEdit1Item().setSelected(ColorUtil.isEqual("ContentEdit1", "ContentEdit" + getViewerSettings().getContentEditMode()));
		// the split button shows the icon of the selected mode
		if (getMainFrame().getContentEdit1Item().isSelected()) {
			// The icon is tinted with the current theme's tint. The cast requires the item's icon
			// to be an IconBase.
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit1Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit2Item().setActionCommand("ContentEdit2");
		getMainFrame().getContentEdit2Item().addActionListener(this);
		getMainFrame().getContentEdit2Item().setSelected(ColorUtil.isEqual("ContentEdit2", "ContentEdit" + getViewerSettings().getContentEditMode()));
		if (getMainFrame().getContentEdit2Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit2Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit4Item().setActionCommand("ContentEdit4");
		getMainFrame().getContentEdit4Item().addActionListener(this);
		getMainFrame().getContentEdit4Item().setSelected(ColorUtil.isEqual("ContentEdit4", "ContentEdit" + getViewerSettings().getContentEditMode()));
		if (getMainFrame().getContentEdit4Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit4Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		getMainFrame().getContentEdit8Item().setActionCommand("ContentEdit8");
		getMainFrame().getContentEdit8Item().addActionListener(this);
		getMainFrame().getContentEdit8Item().setSelected(ColorUtil.isEqual("ContentEdit8", "ContentEdit" + getViewerSettings().getContentEditMode()));
		if (getMainFrame().getContentEdit8Item().isSelected()) {
			getMainFrame().getContentEditSplitButton().setIcon(((IconBase) getMainFrame().getContentEdit8Item().getIcon()).tinted(getDocumentView().getIconTheme().getTint(getDocumentView().getThemeName())));
		}
		// No selected state is set for ContentEdit18, and its branch in actionPerformed does not
		// store a last tool.
		getMainFrame().getContentEdit18MenuItem().setActionCommand("ContentEdit18");
		getMainFrame().getContentEdit18MenuItem().addActionListener(this);
		// This command is built at runtime from the stored mode, so it is a new String instance.
		// In actionPerformed it reaches the startsWith ContentEdit branch, where the == test
		// against the ContentEdit literal does not match a runtime-built string.
		getMainFrame().getContentEditSplitButton().setActionCommand("ContentEdit" + getViewerSettings().getContentEditMode());
		getMainFrame().getContentEditSplitButton().addActionListener(this);
		getMainFrame().getContentEditMenuItem().setActionCommand("ContentEdit");
		getMainFrame().getContentEditMenuItem().addActionListener(this);
		getMainFrame().getContentEditMenuItem().setSelected(ColorUtil.isEqual("ContentEdit", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit1MenuItem().setActionCommand("ContentEdit1");
		getMainFrame().getContentEdit1MenuItem().addActionListener(this);
		getMainFrame().getContentEdit1MenuItem().setSelected(ColorUtil.isEqual("ContentEdit1", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit2MenuItem().setActionCommand("ContentEdit2");
		getMainFrame().getContentEdit2MenuItem().addActionListener(this);
		getMainFrame().getContentEdit2MenuItem().setSelected(ColorUtil.isEqual("ContentEdit2", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit4MenuItem().setActionCommand("ContentEdit4");
		getMainFrame().getContentEdit4MenuItem().addActionListener(this);
		getMainFrame().getContentEdit4MenuItem().setSelected(ColorUtil.isEqual("ContentEdit4", "ContentEdit" + getViewerSettings().getContentEditMode()));
		getMainFrame().getContentEdit8MenuItem().setActionCommand("ContentEdit8");
		getMainFrame().getContentEdit8MenuItem().addActionListener(this);
		getMainFrame().getContentEdit8MenuItem().setSelected(ColorUtil.isEqual("ContentEdit8", "ContentEdit" + getViewerSettings().getContentEditMode()));

		// redaction
		getMainFrame().getRedactionItem().setActionCommand("Redaction");
		// Redaction clicks the pane's redaction tool. ApplyAllRedactions applies all redaction
		// marks on a background thread.
		getMainFrame().getRedactionItem().addActionListener(this);
		getMainFrame().getApplyAllRedactionsItem().setActionCommand("ApplyAllRedactions");
		getMainFrame().getApplyAllRedactionsItem().addActionListener(this);

		// batches
		getMainFrame().getBatchHeaderItem().setActionCommand("BatchHeader");
		// Most batch branches only launch a tool. The header, watermark, split and optimize
		// branches also rebuild their profile submenus afterwards.
		getMainFrame().getBatchHeaderItem().addActionListener(this);
		getMainFrame().getBatchWatermarkItem().setActionCommand("BatchWatermark");
		getMainFrame().getBatchWatermarkItem().addActionListener(this);
		getMainFrame().getBatchPreflightItem().setActionCommand("BatchPreflight");
		getMainFrame().getBatchPreflightItem().addActionListener(this);
		getMainFrame().getPrintBatchItem().setActionCommand("PrintBatch");
		getMainFrame().getPrintBatchItem().addActionListener(this);
		getMainFrame().getImageBatchItem().setActionCommand("ImageBatch");
		getMainFrame().getImageBatchItem().addActionListener(this);
		getMainFrame().getRasterizeBatchItem().setActionCommand("RasterizeBatch");
		getMainFrame().getRasterizeBatchItem().addActionListener(this);
		getMainFrame().getSecureBatchItem().setActionCommand("SecureBatch");
		getMainFrame().getSecureBatchItem().addActionListener(this);
		getMainFrame().getExtractBatchItem().setActionCommand("ExtractBatch");
		getMainFrame().getExtractBatchItem().addActionListener(this);
		getMainFrame().getBatchMergeItem().setActionCommand("BatchMerge");
		getMainFrame().getBatchMergeItem().addActionListener(this);
		getMainFrame().getBatchConvertItem().setActionCommand("BatchConvert");
		getMainFrame().getBatchConvertItem().addActionListener(this);
		getMainFrame().getBatchCropItem().setActionCommand("BatchCrop");
		getMainFrame().getBatchCropItem().addActionListener(this);
		getMainFrame().getBatchResizeItem().setActionCommand("BatchResize");
		getMainFrame().getBatchResizeItem().addActionListener(this);
		getMainFrame().getBatchSplitItem().setActionCommand("BatchSplit");
		getMainFrame().getBatchSplitItem().addActionListener(this);
		getMainFrame().getBatchInitialViewItem().setActionCommand("BatchInitialView");
		getMainFrame().getBatchInitialViewItem().addActionListener(this);
		getMainFrame().getBatchOcrItem().setActionCommand("BatchOCR");
		getMainFrame().getBatchOcrItem().addActionListener(this);
		getMainFrame().getBatchPdfaItem().setActionCommand("BatchPDFA");
		getMainFrame().getBatchPdfaItem().addActionListener(this);
		getMainFrame().getBatchSvgItem().setActionCommand("BatchSVG");
		getMainFrame().getBatchSvgItem().addActionListener(this);
		getMainFrame().getBatchExportFormItem().setActionCommand("BatchExportForm");
		getMainFrame().getBatchExportFormItem().addActionListener(this);
		getMainFrame().getBatchOptimizeItem().setActionCommand("BatchOptimize");
		getMainFrame().getBatchOptimizeItem().addActionListener(this);
		getMainFrame().getBatchDeletePagesItem().setActionCommand("BatchDeletePages");
		getMainFrame().getBatchDeletePagesItem().addActionListener(this);
		getMainFrame().getBatchRotatePagesItem().setActionCommand("BatchRotatePages");
		getMainFrame().getBatchRotatePagesItem().addActionListener(this);
		getMainFrame().getBatchDeleteCommentsItem().setActionCommand("BatchDeleteComments");
		getMainFrame().getBatchDeleteCommentsItem().addActionListener(this);
		getMainFrame().getBatchFlattenCommentsItem().setActionCommand("BatchFlattenComments");
		getMainFrame().getBatchFlattenCommentsItem().addActionListener(this);
		getMainFrame().getBatchExportCommentsItem().setActionCommand("BatchExportComments");
		getMainFrame().getBatchExportCommentsItem().addActionListener(this);
		getMainFrame().getBatchFlattenFieldsItem().setActionCommand("BatchFlattenFields");
		getMainFrame().getBatchFlattenFieldsItem().addActionListener(this);
		getMainFrame().getBatchResetFieldsItem().setActionCommand("BatchResetFields");
		getMainFrame().getBatchResetFieldsItem().addActionListener(this);

		// security
		getMainFrame().getSecurityItem().setActionCommand("Security");
		getMainFrame().getSecurityItem().addActionListener(this);

		// digital Ids
		getMainFrame().getTrustedCertsItem().setActionCommand("TrustedCerts");
		getMainFrame().getTrustedCertsItem().addActionListener(this);
		getMainFrame().getDigitalIdsItem().setActionCommand("DigitalIDs");
		getMainFrame().getDigitalIdsItem().addActionListener(this);

		getMainFrame().getTimestampServersItem().setActionCommand("TimestampServers");
		getMainFrame().getTimestampServersItem().addActionListener(this);

		// sign
		getMainFrame().getSignDocumentItem().setActionCommand("SignDocument");
		// SignDocument and the two certify items all end in signDocument, with the flag pairs
		// false/false, true/true and true/false.
		getMainFrame().getSignDocumentItem().addActionListener(this);
		getMainFrame().getCertifyDocumentVisibleItem().setActionCommand("CertifyDocumentVisible");
		getMainFrame().getCertifyDocumentVisibleItem().addActionListener(this);
		getMainFrame().getCertifyDocumentInvisibleItem().setActionCommand("CertifyDocumentInvisible");
		getMainFrame().getCertifyDocumentInvisibleItem().addActionListener(this);

		// the form editor runs with the edit state switched off, then the previous state is restored
		getMainFrame().getFormEditItem().setActionCommand(FormEditor.FORM_EDIT_COMMAND);
		// The form edit item is the only component wired here that bypasses actionPerformed. Its
		// events go straight to the form editor view, which getFormEditor creates on first use.
		getMainFrame().getFormEditItem().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean editable = FormEditState.isEnabled();
				FormEditState.setEnabled(false);
				getFormEditor().actionPerformed(e);
				FormEditState.setEnabled(editable);
			}
		});
		
		AnnotationToolPanel io = getToolbarController().getAnnotationToolPanel();
		getMainFrame().getDistanceButton().setActionCommand("Distance");
		getMainFrame().getDistanceButton().addActionListener(this);
		// The annotation tool panel also receives mouse events from the distance button.
		getMainFrame().getDistanceButton().addMouseListener(io);
		getMainFrame().getImageButton().setActionCommand("Image");
		getMainFrame().getImageButton().addActionListener(this);
		getMainFrame().getAttachFileButton().setActionCommand("AttachFile");
		getMainFrame().getAttachFileButton().addActionListener(this);
		getMainFrame().getAttachFileAnnotButton().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotButton().addActionListener(this);
		getMainFrame().getAreaButton().setActionCommand("Area");
		getMainFrame().getAreaButton().addActionListener(this);
		getMainFrame().getDistanceToolbarButton().setActionCommand("Distance");
		getMainFrame().getDistanceToolbarButton().addActionListener(this);
		getMainFrame().getImageToolbarButton().setActionCommand("Image");
		getMainFrame().getImageToolbarButton().addActionListener(this);
		getMainFrame().getLinkButton().setActionCommand("Link");
		getMainFrame().getLinkButton().addActionListener(this);
		getMainFrame().getPerimeterButton().setActionCommand("Perimeter");
		getMainFrame().getPerimeterButton().addActionListener(this);
		getMainFrame().getSoundButton().setActionCommand("Sound");
		getMainFrame().getSoundButton().addActionListener(this);

		getMainFrame().getSignDocumentButton().setActionCommand("SignDocument");
		getMainFrame().getSignDocumentButton().addActionListener(this);

		getMainFrame().getSignDocumentToolbarButton().setActionCommand("SignDocument");
		getMainFrame().getSignDocumentToolbarButton().addActionListener(this);

		// ScanDefault repeats the scan method that the last explicit scan command stored.
		getMainFrame().getScanDefaultButton().setActionCommand("ScanDefault");
		getMainFrame().getScanDefaultButton().addActionListener(this);
		getMainFrame().getCropPageButton().setActionCommand("CropPage");
		getMainFrame().getCropPageButton().addActionListener(this);

		getMainFrame().getEmailButton().setActionCommand("Email");
		getMainFrame().getEmailButton().addActionListener(this);
		getMainFrame().getAttachFileToolbarButton().setActionCommand("AttachFile");
		getMainFrame().getAttachFileToolbarButton().addActionListener(this);
		getMainFrame().getAttachFileAnnotToolbarButton().setActionCommand("AttachFileAnnot");
		getMainFrame().getAttachFileAnnotToolbarButton().addActionListener(this);

		getMainFrame().getRubberStampButton().setActionCommand("RubberStamp");
		// The RubberStamp button sends its command on click. The mouse listener below adds a popup
		// on the platform's popup trigger.
		getMainFrame().getRubberStampButton().addActionListener(this);

		getMainFrame().getEmailToolbarButton().setActionCommand("Email");
		getMainFrame().getEmailToolbarButton().addActionListener(this);

		getMainFrame().getTagArtifactButton().setActionCommand("TagArtifact");
		getMainFrame().getTagArtifactButton().addActionListener(this);

		// the popup trigger on the RubberStamp button shows its properties and sticky menu items
		getMainFrame().getRubberStampButton().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked, because platforms differ in which of the two
				// reports isPopupTrigger.
				if (e.isPopupTrigger())
					showRubberStampPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showRubberStampPopup(e);
			}

			private void showRubberStampPopup(MouseEvent e) {
				// The properties and sticky items belong to the annotation tool panel and are
				// shared with other tools. Their commands are rewritten with the RubberStamp
				// suffix before each show, so the ToolProperties and ToolSticky prefix branches
				// receive RubberStamp as the tool name.
				mainPanel.getToolbars().getAnnotationToolPanel().getToolPropertiesItem().setActionCommand("ToolPropertiesRubberStamp");
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setVisible(true);
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setActionCommand("ToolStickyRubberStamp");
				mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem().setSelected(ToolRibbonTab.isStickyEnabled("RubberStamp"));
				// A new popup is built on each trigger. Adding the shared items moves them out of
				// any previous container, since a Swing component has only one parent at a time.
				JPopupMenu rubberStampMenuPopup = new JPopupMenu();
				rubberStampMenuPopup.add(mainPanel.getToolbars().getAnnotationToolPanel().getToolPropertiesItem());
				rubberStampMenuPopup.add(mainPanel.getToolbars().getAnnotationToolPanel().getStickyToolItem());
				// The click point is converted to the parent's coordinates by adding the button's
				// position. For example, a button at x 40 clicked at x 5 opens the popup at x 45.
				rubberStampMenuPopup.show(((Component) e.getSource()).getParent(), ((Component) e.getSource()).getX() + e.getX(), ((Component) e.getSource()).getY()
						+ e.getY());
			}
		});
		
		//comparison
		getMainFrame().getCompareSideBySideButton().addActionListener(this);
		// The listener is added before the command is set. That order does not matter, because the
		// command is read only when an event arrives.
		getMainFrame().getCompareSideBySideButton().setActionCommand("CompareSideBySide");
		getMainFrame().getCompareSplitViewButton().addActionListener(this);
		getMainFrame().getCompareSplitViewButton().setActionCommand("CompareSplitView");
		getMainFrame().getCompareLayersButton().addActionListener(this);
		getMainFrame().getCompareLayersButton().setActionCommand("CompareLayers");
	}

	/**
	 * Initializes the document pane and updates tools.
	 */
	@Override
	public void installDocumentUi(PdfPane doc) {
		// Makes this handler the new pane's studio, edit and color handler, and a listener of its
		// tool properties and sticky buttons. It then applies page layout, render mode, tool size
		// and measurement item visibility from the viewer settings.
		super.installDocumentUi(doc);
		((EditingPdfPane) doc).setStudioHandler(this);
		((EditingPdfPane) doc).getContentEditOptions().applySettings(doc.getAnnotationManager().getContentEditSettings());
		doc.getAnnotationTools().getToolPropertiesButton().addActionListener(this);
		doc.getAnnotationTools().getStickyButton().addActionListener(this);

		// The frame's default tool button and attach annotation button join the pane's tool group,
		// alongside the pane's own tool buttons.
		doc.getToolGroup().add(getMainFrame().getDefaultToolButton());
		doc.getToolGroup().add(getMainFrame().getAttachFileAnnotButton());

		doc.setPageLayout(getViewerSettings().getPageLayout());
		PaneProperties.setRenderMode(doc, getViewerSettings().getRenderMode());

		((ContentEditPane) doc).setEditHandler(this);
		((ContentEditPane) doc).setColorHandler(this);

		// Editing is switched on for every pane installed through this handler.
		PaneProperties.setEditingEnabled(doc, Boolean.valueOf(true));
		
		// When a form editor exists, its panel is added to the pane's side panels. It becomes the
		// active panel only when no other panel is current, so a panel the user already chose
		// stays in front.
		if (formEditor != null) {			
			doc.getSidePanels().addPanel(formEditor.getPanel());
			
			if (getCurrentPanel() == null) {
				doc.setActivePanel(formEditor.getPanel());
			}
		}
		
		((EditingPdfPane) doc).getMenuManager().getPanelsMenu().getPopupMenu().addSeparator();
		((EditingPdfPane) doc).getMenuManager().getPanelsMenu().getPopupMenu().add(((ExtendedPdfFrame) frame).getPanelMenuItem());
		
		((EditingPdfPane) doc).getContentEditOptions().resetTools();
		((EditingPdfPane) doc).getContentEditOptions().setToolSize(getViewerSettings().getToolSize());

		((EditingPdfPane) doc).getContentEditOptions().addPropertyChangeListener("ToolSizeProperty", this); //$NON-NLS-1$
		
		// Make sure we set the visibility of measurement menu items to match the viewer option.
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureDistanceItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasurePerimeterItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureAreaItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getCalibrateItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureSeparator().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getDistanceSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getPerimeterSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getAreaSettingsItem().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureMenu().setVisible(getViewerSettings().isShowMeasurementTools());
		((AnnotationContextMenu) doc.getContextMenu()).getMeasureToolsItem().setVisible(getViewerSettings().isShowMeasurementTools());
	}

	/**
	 * Copies the pane's view toggle state onto the frame's view toggle, and the tools toggle state
	 * when the pane has that item. Without a tools item the frame toggle keeps its state.
	 */
	@Override
	protected void syncSelectionState(PdfPane doc) {
		super.syncSelectionState(doc);

		getMainFrame().getViewToggle().setSelected(((MenuSyncPane) doc).getViewMenu().getViewToggleItem().isSelected());
		if (((MenuSyncPane) doc).getToolsMenu().getToolsToggleItem() != null) {			
			getMainFrame().getToolsToggle().setSelected(((MenuSyncPane) doc).getToolsMenu().getToolsToggleItem().isSelected());
		}
	}

	/**
	 * Dispatches by command string. Branches are tested from top to bottom and the first match
	 * wins. A prefix branch must therefore come after any exact branch it would also match, as the
	 * RubberStamp and ContentEdit18 branches do.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Before dispatch, a user command shows a modal notice while the notice is enabled. The
		// notice's check box starts selected, and its final state becomes the setting, so clearing
		// it stops later notices. The command still runs after the notice closes.
		if(getViewerSettings().isProNoticeEnabled() && RibbonCommands.isUserCommand(ae.getActionCommand())) {
			CheckBoxMessage dlg = new CheckBoxMessage(MessageLookup.get("ProFeature") +  //$NON-NLS-1$
					"\n\n<a href=\"" + ProUpgradePrompt.compareUrl + "\">" + MessageLookup.get("WhatsTheDifference") + "</a>\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			dlg.getCheckBox().setSelected(true);
			
			MessageDialog.showOptionDialog(getActivePane(), dlg, new String[] {LabelResources.getString("Continue")}, 0, null, 1); //$NON-NLS-1$

			getViewerSettings().setProNoticeEnabled(dlg.isCheckBoxSelected());
		}

		if(ae.getActionCommand() == "BatchHeader") { //$NON-NLS-1$
			batchAddHeader();
		} else if(ae.getActionCommand() == "BatchWatermark") { //$NON-NLS-1$
			batchAddWatermark();
		} else if(ae.getActionCommand() == "BatchPreflight") { //$NON-NLS-1$
			batchPreflight();
		} else if(ae.getActionCommand() == "PrintBatch") { //$NON-NLS-1$
			batchPrint();
		} else if(ae.getActionCommand() == "ImageBatch") { //$NON-NLS-1$
			batchConvertToImages();
		}else if(ae.getActionCommand().equals("RasterizeBatch")){ //$NON-NLS-1$
			new RasterizeBatch().start(this);
		} else if(ae.getActionCommand() == "SecureBatch") { //$NON-NLS-1$
			batchSecure();
		} else if(ae.getActionCommand() == "ExtractBatch") { //$NON-NLS-1$
			batchExtract();
		} else if(ae.getActionCommand() == "CreateNew") { //$NON-NLS-1$
			getDocumentView().createNewDocument(getActivePane(), null);
		} else if(ae.getActionCommand() == "Save") { //$NON-NLS-1$

			// An enabled save action means an in-place save; otherwise Save As runs. Pending pane
			// edits, and ribbon edits when a ribbon exists, are committed first so they are part
			// of what gets written.
			if(frame.getSaveAction().isEnabled()) {
				getActivePane().commitPendingEdits();
				if (ribbonController != null && getActivePane().getDocument() != null) {
					ribbonController.commitEdits();
				}
				DocumentSource docs = (DocumentSource) getActivePane().getDocument();
				// A TemporaryPdfSource is saved through the ribbon controller. CancelledException
				// is ignored without a message; any other failure is logged and shown.
				if(docs != null && docs.getPDFSource() instanceof TemporaryPdfSource) {
					try {
						ribbonController.saveDocument(docs);
					} catch (CancelledException e) {
						// cancelled, nothing to report
					} catch (Exception e) {
						Logger.log(e);
						showError(e.getMessage(), e);
					}
				} else {
					// Other sources are saved by the pane on a later turn of the event queue,
					// after the current event has finished.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							getActivePane().save();
						}
					});
				}
			} else {
				saveAs();
			}
		} else if(ae.getActionCommand() == "SaveAs") { //$NON-NLS-1$
			saveAs();
		} else if (ae.getActionCommand() == "ReduceFileSize") { //$NON-NLS-1$
			reduceFileSize();
		} else if(ae.getActionCommand() == "SaveAsLinearized") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsLinearized(null);
		} else if(ae.getActionCommand() == "SaveAsPDFA1B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA1b();
		} else if(ae.getActionCommand() == "SaveAsPDFA2B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA2b();
		} else if(ae.getActionCommand() == "SaveAsPDFA3B") { //$NON-NLS-1$
			((EditingPdfPane) getActivePane()).saveAsPdfA3b();
		} else if(ae.getActionCommand() == "SaveAsSVG") { //$NON-NLS-1$
			saveAsSvg();
		} else if(ae.getActionCommand() == "SaveAsWord") { //$NON-NLS-1$
			saveAsWord();
		} else if(ae.getActionCommand() == "Revert") { //$NON-NLS-1$
			DocumentSource docs = (DocumentSource) getActivePane().getDocument();
			if(docs != null && docs.getPDFSource() instanceof TemporaryPdfSource) {
				// For a temporary source, the current view state is captured and stored on the
				// pane under ViewState.PROPERTY_KEY before the ribbon controller reverts. Other
				// sources revert through the pane.
				getActivePane().putClientProperty(ViewState.PROPERTY_KEY, ViewState.capture(getActivePane()));
				ribbonController.revertDocument((TemporaryPdfSource) docs.getPDFSource());
			} else {
				getActivePane().revert();
			}
		} else if(ae.getActionCommand() == "ExtractText") { //$NON-NLS-1$
			try {
				extractText();
			} catch (PDFPermissionException e) {
				showError(null, e);
			}
		} else if(ae.getActionCommand() == "PerformOCR") { //$NON-NLS-1$
			try {
				performOcr();
			} catch (PDFPermissionException e) {
				showError(null, e);
			}
		} else if (ae.getActionCommand() == SANITIZE_COMMAND){
			// Runs off the event dispatch thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					sanitize();
				}
			}).start();
		} else if(ae.getActionCommand() == "ImportImages") { //$NON-NLS-1$
			importImages();
		} else if(ae.getActionCommand() == "ExportImagesJPEG") { //$NON-NLS-1$
			exportImagesJpeg();
		} else if(ae.getActionCommand() == "ExportImagesTIFF") { //$NON-NLS-1$
			exportImagesTiff();
		} else if(ae.getActionCommand() == "ExportImagesPNG") { //$NON-NLS-1$
			exportImagesPng();
		} else if(ae.getActionCommand() == "ExportImagesGIF") { //$NON-NLS-1$
			exportImagesGif();
		} else if(ae.getActionCommand() == "RasterizePDF") { //$NON-NLS-1$
			rasterize();
		} else if(ae.getActionCommand() == "ExportAllImages") { //$NON-NLS-1$
			exportAllImages();
		} else if(ae.getActionCommand() == "ImportFormFDF" || //$NON-NLS-1$
				ae.getActionCommand() == "ImportFormXFDF" || ae.getActionCommand() == "ImportFormXDP") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The command string is passed on unchanged, and importFormData compares it with ==
			// against the same literals.
			importFormData(ae.getActionCommand());
		} else if(ae.getActionCommand() == "ExportFormFDF" || ae.getActionCommand() == "ExportFormXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ExportFormXDP" || ae.getActionCommand() == "ExportFormXML" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ExportFormCSV" || ae.getActionCommand() == "ExportFormText") { //$NON-NLS-1$ //$NON-NLS-2$
			exportFormData(ae.getActionCommand());
		} else if(ae.getActionCommand() == "ExportAnnotsFDF") { //$NON-NLS-1$
			((AnnotationFileExporter) getActivePane().getAnnotationManager()).exportFdf();
		} else if(ae.getActionCommand() == "ExportAnnotsXFDF") { //$NON-NLS-1$
			((AnnotationFileExporter) getActivePane().getAnnotationManager()).exportXfdf();
		} else if(ae.getActionCommand() == "ExportAnnotsText") { //$NON-NLS-1$
			CommentExport.exportText(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsXML") { //$NON-NLS-1$
			CommentExport.exportXml(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsCSV") { //$NON-NLS-1$
			CommentExport.exportCsv(getActivePane());
		} else if(ae.getActionCommand() == "ExportAnnotsPDF") { //$NON-NLS-1$
			// Proposes the document's base name plus " Comments" as the file name. It builds a new
			// document, writes comment pages for all of the pane's annotations into it and saves
			// it under the chosen path. Any failure is logged and shown under the ExportComments
			// title; with no document, NoDocumentOpen is shown.
			if (getActivePane().getDocument() != null) {
				try {
					String fileName = FileNameUtil.getBaseName(getActivePane().getDocument()) + " Comments";
					File pdfFile = FileNameUtil.chooseSaveFile(getActivePane(), fileName + ".pdf", true, FileNameUtil.SAVE_MODE, new String[] {"pdf"}, "pdf");
					if (pdfFile != null) {
						DocumentSource docSrc = StudioApplication.createDocument();
						CommentPageWriter.writeCommentPages(getActivePane().getAnnotationManager().getAnnotations(), docSrc, 792, 612);
						docSrc.saveTo(pdfFile.getAbsolutePath());
					}
				} catch (Exception e) {
					Logger.log(e);
					MessageDialog.showErrorWithException(getActivePane(), LabelResources.getString("ExportComments"), e.getMessage(), e); //$NON-NLS-1$
				}
			} else {
				MessageDialog.showMessage(getActivePane(), LabelResources.getString("NoDocumentOpen")); //$NON-NLS-1$
			}
		} else if(ae.getActionCommand() == "ExportHighlightedText") { //$NON-NLS-1$
			CommentExport.exportHighlightedText(getActivePane());
		} else if(ae.getActionCommand() == "ImportAnnotsFDF" || ae.getActionCommand() == "ImportAnnotsXFDF" || //$NON-NLS-1$ //$NON-NLS-2$
				ae.getActionCommand() == "ImportAnnotsPDF") { //$NON-NLS-1$
			importAnnotations(ae.getActionCommand());
		} else if(ae.getActionCommand() == "FlattenFields") { //$NON-NLS-1$
			flattenFields();
		} else if(ae.getActionCommand() == "SetCalcOrder") { //$NON-NLS-1$
			setCalculationOrder();
		} else if (ae.getActionCommand() == "EditFields") { //$NON-NLS-1$
			// With a ribbon, EditFields only switches to the Forms task, and only when a document
			// is open and that task is not already selected. Without a ribbon it calls editFields.
			if (ribbonController != null) {
				if (getActivePane().getDocument() != null) {
					if (frame.getRibbon().getSelectedTask() != frame.getRibbonTasks().getFormsTask().getTask()) {
						frame.getRibbon().setSelectedTask(frame.getRibbonTasks().getFormsTask().getTask());
					}
				}
			} else {
				editFields();
			}
		} else if(ae.getActionCommand() == "CloseFormEditing") { //$NON-NLS-1$
			// The ribbon leaves the Forms or FormOptions task for Home only when one of those is
			// selected. closeFormEditing runs in every case.
			if (ribbonController != null) {
				if ((frame.getRibbon().getSelectedTask() == frame.getRibbonTasks().getFormsTask().getTask())
						|| (frame.getRibbon().getSelectedTask() == frame.getRibbonTasks().getFormOptionsTask().getTask())) {
					frame.getRibbon().setSelectedTask(frame.getRibbonTasks().getHomeTask().getTask());
				}
			}
			closeFormEditing();
		} else if (ae.getActionCommand() == "ShowTabNumbers") { //$NON-NLS-1$
			showTabNumbers();
		} else if (ae.getActionCommand() == "FlattenAnnots") { //$NON-NLS-1$
			flattenAnnotations();
		} else if (ae.getActionCommand() == "FlattenPageAnnots") { //$NON-NLS-1$
			flattenPageAnnotations();
		} else if (ae.getActionCommand() == "License") { //$NON-NLS-1$
			// Demo builds show the license dialog; other builds show the license through the
			// document view with the frame as owner.
			if(StudioApplication.isDemo()) {
				(new LicenseDialog(getDocumentView(), getMainFrame())).display();
			} else {
				getDocumentView().showLicense(frame);
			}
		} else if (ae.getActionCommand() == "RemoveDemoWatermark") { //$NON-NLS-1$
			if(StudioApplication.isDemo()) {
				MessageDialog.showMessage(getMainFrame(), MessageLookup.get("DemoBuy")); //$NON-NLS-1$
			} else {
				getDocumentView().removeDemoWatermark(getMainFrame(), true, false);
			}
		} else if (ae.getActionCommand() == "RemoveDemoWatermarkBatch") { //$NON-NLS-1$
			if(StudioApplication.isDemo()) {
				MessageDialog.showMessage(getMainFrame(), MessageLookup.get("DemoBuy")); //$NON-NLS-1$
			} else {
				new DemoWatermarkRemover().removeFromFiles(this, getMainFrame());
			}
		} else if(ae.getActionCommand() == "AddBlankPage") { //$NON-NLS-1$

			try {
				addBlankPage();
			} catch (PDFException e) {
				showError(MessageLookup.get("NewDocument"), e); //$NON-NLS-1$
			}

		} else if(ae.getActionCommand() == "InsertPages") { //$NON-NLS-1$
			try {
				insertPages();
			} catch (PDFException e) {
				showError(e.getMessage(), e);
			}

		} else if(ae.getActionCommand() == "AppendSingleDocument") { //$NON-NLS-1$
			appendDocument();
		} else if(ae.getActionCommand() == "BatchMerge") { //$NON-NLS-1$
			// The source component's name becomes the merge tool's title, so the source must be a
			// Component. batchMerge replaces a FromMerge name and an empty name with other labels.
			batchMerge(true, ((Component) ae.getSource()).getName());
		} else if(ae.getActionCommand() == "BatchMergeOpen") { //$NON-NLS-1$
			batchMerge(false, ((Component) ae.getSource()).getName());
		} else if(ae.getActionCommand() == "BatchMergeAppend") { //$NON-NLS-1$
			batchMergeAppend();
		} else if(ae.getActionCommand() == "BatchConvert") { //$NON-NLS-1$
			batchConvert();
		} else if(ae.getActionCommand() == "BatchCrop") { //$NON-NLS-1$
			batchCrop();
		} else if(ae.getActionCommand() == "BatchResize") { //$NON-NLS-1$
			batchResize();
		} else if(ae.getActionCommand() == "BatchSplit") { //$NON-NLS-1$
			batchSplit();
		} else if(ae.getActionCommand() == "BatchInitialView") {//$NON-NLS-1$
			batchInitialView();
		} else if(ae.getActionCommand() == "BatchOCR") {//$NON-NLS-1$
			batchOcr();
		} else if(ae.getActionCommand() == "BatchPDFA") {//$NON-NLS-1$
			batchPdfA();
		} else if(ae.getActionCommand() == "BatchSVG") {//$NON-NLS-1$
			batchSvg();
		} else if(ae.getActionCommand() == "BatchExportForm") {//$NON-NLS-1$
			batchExportForm();
		}	else if(ae.getActionCommand().equals("BatchOptimize")) {//$NON-NLS-1$
			batchOptimize();
		}else if(ae.getActionCommand().equals("BatchDeletePages")) {//$NON-NLS-1$
			new DeletePagesBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchRotatePages")) {//$NON-NLS-1$
			new RotatePagesBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchDeleteComments")) {//$NON-NLS-1$
			new DeleteCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchFlattenComments")) {//$NON-NLS-1$
			new FlattenCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchExportComments")) {//$NON-NLS-1$
			new ExportCommentsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchFlattenFields")) {//$NON-NLS-1$
			new FlattenFieldsBatch().start(this);
		}else if(ae.getActionCommand().equals("BatchResetFields")) {//$NON-NLS-1$
			new ResetFieldsBatch().start(this);
		}else if(ae.getActionCommand() == "SplitDocument") {//$NON-NLS-1$
			splitDocument();
		}else if(ae.getActionCommand() == "AutoCreateBookmark") {//$NON-NLS-1$
			autoCreateBookmarks();
		}else if(ae.getActionCommand() == "CreateBookmark") {//$NON-NLS-1$
			createBookmark();
		} else if(ae.getActionCommand() == "ExtractPages") {//$NON-NLS-1$
			extractPages();
		} else if(ae.getActionCommand() == "DeletePages") {//$NON-NLS-1$
			deletePages();
		} else if(ae.getActionCommand() == "RotatePages") {//$NON-NLS-1$
			rotatePages();
		} else if(ae.getActionCommand() == "ReversePages") {//$NON-NLS-1$
			reversePages();
		} else if(ae.getActionCommand() == CROP_PAGES_COMMAND) {
			cropPages();
		} else if(ae.getActionCommand() == "ResizePage") {//$NON-NLS-1$
			resizePages();
		} else if(ae.getActionCommand() == "Imposition") {//$NON-NLS-1$
			// A null profile opens the imposition dialog. The prefix branch below removes
			// ImpositionProfile and looks up the rest, so ImpositionProfileBooklet would look up
			// Booklet.
			impose(null);
		} else if(ae.getActionCommand().startsWith("ImpositionProfile")) {//$NON-NLS-1$
			impose(ImpositionProfiles.forName(ae.getActionCommand().substring("ImpositionProfile".length())));//$NON-NLS-1$
		} else if(ae.getActionCommand() == "LabelPages") {//$NON-NLS-1$
			labelPages();
		} else if(ae.getActionCommand() == "ReplacePages") {//$NON-NLS-1$
			replacePages();
		} else if(ae.getActionCommand() == "Security") {//$NON-NLS-1$
			showSecurity();
		} else if(ae.getActionCommand() == "ScanTwain") { //$NON-NLS-1$
			// Each explicit scan command stores its method name before scanning; ScanDefault later
			// repeats that name.
			getDocumentView().getStudioSettings().setScanMethod("ScanTwain"); //$NON-NLS-1$
			scan("ScanTwain", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanWIAICA") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanWIAICA"); //$NON-NLS-1$
			scan("ScanWIAICA", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanDaemon") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanSaneDaemon"); //$NON-NLS-1$
			scan("ScanSaneDaemon", null); //$NON-NLS-1$
		} else if(ae.getActionCommand() == "ScanDirect") { //$NON-NLS-1$
			getDocumentView().getStudioSettings().setScanMethod("ScanSaneJNI"); //$NON-NLS-1$
			scan("ScanSaneJNI", null); //$NON-NLS-1$
		} else if (ae.getActionCommand() == "ScanProfile") { //$NON-NLS-1$
			// Only a JComponent source carrying a ScanProfile client property starts a scan. Any
			// other source is ignored without a message.
			if (ae.getSource() instanceof JComponent) {
				Object clientProperty = ((JComponent) ae.getSource()).getClientProperty("ScanProfile"); //$NON-NLS-1$
				if (clientProperty instanceof ScanProfile) {
					scan(null, (ScanProfile) clientProperty);
				}
			}
		} else if(ae.getActionCommand() == "ScanDefault") { //$NON-NLS-1$
			scan(getDocumentView().getStudioSettings().getScanMethod(), null);
		} else if (ae.getActionCommand() == "CropPage") { //$NON-NLS-1$
			cropPage();
		} else if(ae.getActionCommand().equals("AttachFileAnnot")) { //$NON-NLS-1$
			// Selects the attach annotation button, then clicks the second component of the
			// attachment menu popup when the popup has at least two components and that one is a
			// JMenuItem. With fewer components, no item is clicked.
			getMainFrame().getAttachFileAnnotButton().setSelected(true);
			AttachmentToolMenu mm = (AttachmentToolMenu) getActivePane().getAnnotationTools().getAttachmentMenu();
			if (mm.getPopup().getComponentCount() > 1 && mm.getPopup().getComponent(1) instanceof JMenuItem) {
				((JMenuItem) mm.getPopup().getComponent(1)).doClick();
			}
			// updateMenuButton receives the attach menu button and the button just used.
			updateMenuButton(getMainFrame().getAttachMenuButton(), getMainFrame().getAttachFileAnnotButton());
		} else if(ae.getActionCommand().equals("AttachFile")) { //$NON-NLS-1$
			getActivePane().actionPerformed(ae);
			updateMenuButton(getMainFrame().getAttachMenuButton(), getMainFrame().getAttachFileButton());
		} else if(ae.getActionCommand().equals("Distance")) { //$NON-NLS-1$
			// Distance, Perimeter, Sound, Image and Link are compared with equals; Area and
			// CalibrateScale with ==. Each tool branch clicks the pane's tool and then updates the
			// measure or attach menu button with it.
			getActivePane().getAnnotationTools().getDistanceTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getDistanceTool());
		} else if(ae.getActionCommand().equals("Perimeter")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getPerimeterTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getPerimeterTool());
		} else if(ae.getActionCommand() == "Area") { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getAreaTool().doClick();
			updateMenuButton(getMainFrame().getMeasureMenuButton(), getActivePane().getAnnotationTools().getAreaTool());
		}else if(ae.getActionCommand() == "CalibrateScale") { //$NON-NLS-1$
			getActivePane().calibrateScale();
		}else if(ae.getActionCommand().equals("Sound")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getSoundTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getSoundTool());
		}else if(ae.getActionCommand().equals("Image")) { //$NON-NLS-1$
			// Among the tool branches, only Image checks for an open document first; the others
			// click their tool without that check.
			if (getActivePane().getDocument() == null) {
				showNoDocumentMessage();
				return;
			}
			getActivePane().getAnnotationTools().getImageTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getImageTool());
		} else if(ae.getActionCommand().equals("Link")) { //$NON-NLS-1$
			getActivePane().getAnnotationTools().getLinkTool().doClick();
			updateMenuButton(getMainFrame().getAttachMenuButton(), getActivePane().getAnnotationTools().getLinkTool());
		} else if(ae.getActionCommand() == "AutoCreateLink") { //$NON-NLS-1$
			new AutoLinkCreator(this).open();
		} else if(ae.getActionCommand() == "RemoveAllLinks") { //$NON-NLS-1$
			removeAllLinks();
		} else if (ae.getActionCommand() == "RubberStamp") { //$NON-NLS-1$
			// With no last stamp stored, the stamp button's menu opens so a stamp can be chosen.
			if (getViewerSettings().getLastStamp() == null) {
				getMainFrame().getStampButton().doClickOnMenu();
			} else {
				selectStamp(getViewerSettings().getLastStamp());
			}
		} else if (ae.getActionCommand().startsWith("RubberStamp")) { //$NON-NLS-1$
			// For example, RubberStampApproved forwards StampApproved to the pane with the same
			// source and event id. It then becomes the stamp button's command, so the next click
			// repeats it through this branch.
			String stampName = ae.getActionCommand().substring("RubberStamp".length()); //$NON-NLS-1$

			getActivePane().actionPerformed(new ActionEvent(ae.getSource(),
					ae.getID(), "Stamp" + stampName)); //$NON-NLS-1$
			

			getMainFrame().getStampButton().setActionCommand(ae.getActionCommand());
		} else if (ae.getActionCommand() == "CreateTextStamp") { //$NON-NLS-1$
			createStamp(new TextStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateImageStamp") { //$NON-NLS-1$
			createStamp(new ImageStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateCustomStamp") { //$NON-NLS-1$
			createStamp(new CustomStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreatePDFStamp") { //$NON-NLS-1$
			createStamp(new PdfStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "CreateSignatureStamp") { //$NON-NLS-1$
			createStamp(new SignatureStampDialog(this, null, null, -1, null));
		} else if (ae.getActionCommand() == "ManageStamps") { //$NON-NLS-1$
			manageStamps();
		} else if (ae.getActionCommand() == "ManageSignatureStamps") { //$NON-NLS-1$
			manageSignatureStamps();
		} else if (ae.getActionCommand().startsWith("CustomStamp")) { //$NON-NLS-1$
			// The stamp comes from the source's RubberStampList client property when that is set.
			// Otherwise a source that is not a menu item uses the default stamp, and a menu item
			// uses the stamp of its StampAction. The source must be a JComponent for the first
			// cast.
			StampDefinition clientProperty = (StampDefinition) ((JComponent) ae.getSource()).getClientProperty("RubberStampList"); //$NON-NLS-1$
			selectStamp(clientProperty != null ? clientProperty : 
				!(ae.getSource() instanceof JMenuItem) ? getViewerSettings().getDefaultStamp() : ((StampAction) ((JMenuItem) ae.getSource()).getAction()).getStamp());
		} else if (ae.getActionCommand().startsWith("CustomHeader")) { //$NON-NLS-1$
			
			// Header, watermark and optimize profiles need modify permission. checkCanModify
			// returns false on refusal, and the command stops.
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String headerName = ae.getActionCommand().substring("CustomHeader".length()); //$NON-NLS-1$
			
			// The text after CustomHeader names the profile; an unknown name yields null and
			// nothing runs. The profile is applied on a new thread with a ProgressDialog titled
			// from the profile, which must be a StampProfile for the cast.
			final TaskProfile headerStamp = getViewerSettings().getHeaderProfile(headerName);
			if(headerStamp != null) {
				new Thread() {
					
					public void run() {
						applyProfile(headerStamp, ProgressDialog.create(frame, ((StampProfile) headerStamp).getTitle(), true));
					}
				}.start();
			}
		} else if (ae.getActionCommand().startsWith("CustomWatermark")) { //$NON-NLS-1$
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String watermarkName = ae.getActionCommand().substring("CustomWatermark".length()); //$NON-NLS-1$
			
			// Same flow as headers, with the watermark profile looked up by the text after
			// CustomWatermark.
			final TaskProfile watermarkStamp = getViewerSettings().getWatermarkProfile(watermarkName);
			if(watermarkStamp != null){
				new Thread() {
					public void run() {
						applyProfile(watermarkStamp, ProgressDialog.create(frame, ((StampProfile) watermarkStamp).getTitle(), true));
					}
				}.start();		
			}
		} else if (ae.getActionCommand().startsWith("CustomSplit")) { //$NON-NLS-1$
			
			DocumentSource docsrc = (DocumentSource) getActivePane().getDocument();
			if(docsrc != null) {
				// Splitting needs an unmodified document backed by a file and having more than one
				// page. When no document is open these checks are skipped and the profile still
				// runs.
				if(docsrc.isModified() || docsrc.getPDFSource() instanceof MemorySource) {
					MessageDialog.showMessage(getMainFrame(), MessageLookup.get("SaveBeforeSplitting")); //$NON-NLS-1$
					return;
				}
				
				if(docsrc.getPageCount() == 1) {
					MessageDialog.showMessage(getMainFrame(), MessageLookup.get("NoSplitSinglePageDoc")); //$NON-NLS-1$
					return;
				}
			}	
			
			String splitStampName = ae.getActionCommand().substring("CustomSplit".length()); //$NON-NLS-1$
						
			final TaskProfile splitStamp = getViewerSettings().getSplitProfile(splitStampName);
			if(splitStamp != null){
				new Thread() {
					public void run() {
						applyProfile(splitStamp, ProgressDialog.create(frame, MessageLookup.get("SplitDocument"), true)); //$NON-NLS-1$
					}
				}.start();
			}
		} else if (ae.getActionCommand().startsWith("CustomOptimize")) { //$NON-NLS-1$
			
			if(!PermissionCheck.checkCanModify(getActivePane().getDocument(), frame)) {
				return;
			}
			
			String optimizeName = ae.getActionCommand().substring("CustomOptimize".length()); //$NON-NLS-1$
						
			// An unknown name does nothing. A profile that is found is run and then recorded as
			// the last one used.
			OptimizeProfile profile =  OptimizeProfiles.find(optimizeName);
			if(profile != null){
				optimize(profile);
				OptimizeProfiles.setLastUsed(profile.getName());
			}
		} else if (ae.getActionCommand()
				.startsWith("editobjects")) { //$NON-NLS-1$
			getActivePane().getEditToolbar().getEditObjectsButton().doClick();
		} else if (ae.getActionCommand() == "showtoolchest") { //$NON-NLS-1$
			showToolChest();
		} else if (ae.getActionCommand() == "showtags") { //$NON-NLS-1$
			showPanel(getActivePane().getTagsPanel());
		} else if (ae.getActionCommand() == "OutputPreview") { //$NON-NLS-1$
			// The output preview uses the default output intent and the stored preview mode.
			if (checkDocumentOpen()) {
				((EditingPdfPane) getActivePane()).showOutputPreview(OutputIntents.getDefault(), getViewerSettings().getOutputPreviewMode());
			}
		} else if (ae.getActionCommand().equals("PDF/UA")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfUaProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-1a")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA1aProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-1b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA1bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-2b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA2bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-2u")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA2uProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-3b")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfA3bProfile(), null);
			}
		} else if (ae.getActionCommand().equals("PDF/A-3b ZUGFeRD")) { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new ZugferdProfile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-1a:2001") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX1a2001Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-1a:2003") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX1a2003Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-3:2002") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX32002Profile(), null);
			}
		} else if (ae.getActionCommand() == "PDF/X-3:2003") { //$NON-NLS-1$
			if (checkDocumentOpen()) {
				(new PreflightRunner(this)).verify(new PdfX32003Profile(), null);
			}
		} else if (ae.getActionCommand() == "HeaderCreate") { //$NON-NLS-1$
			// HeaderCreate, WatermarkCreate and OptimizeCreate open their editors on a later turn
			// of the event queue, after this event finishes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createHeader();
				}
			});
		} else if (ae.getActionCommand() == "WatermarkCreate") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createWatermark();
				}
			});
		} else if (ae.getActionCommand().equals("OptimizeCreate")) { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createOptimizeProfile();
				}
			});
		} else if (ae.getActionCommand() == "TrustedCerts") { //$NON-NLS-1$
			getDocumentView().showTrustedCertificates(frame);
		} else if (ae.getActionCommand() == "DigitalIDs") { //$NON-NLS-1$
			getDocumentView().showDigitalIds(frame);
		} else if (ae.getActionCommand() == "TimestampServers") { //$NON-NLS-1$
			getDocumentView().showTimestampServers(frame);
		} else if (ae.getActionCommand() == "SignDocument") { //$NON-NLS-1$
			// Without a ribbon controller, a default stamp that is not a signature clears the
			// signature stamp before signing.
			if (getViewerSettings().getDefaultStamp() != null && !getViewerSettings().getDefaultStamp().isSignature() && ribbonController == null) {
				getDocumentView().setSignatureStamp(null);
			}

			signDocument(false, false);
		} else if (ae.getActionCommand() == "CertifyDocumentVisible") { //$NON-NLS-1$
			signDocument(true, true);			
		} else if (ae.getActionCommand() == "CertifyDocumentInvisible") { //$NON-NLS-1$
			signDocument(true, false);
		} else if (ae.getActionCommand().startsWith("ToolProperties")) { //$NON-NLS-1$
			// The suffix names the tool; for example ToolPropertiesRubberStamp passes RubberStamp.
			showToolProperties(ae.getActionCommand().substring("ToolProperties".length())); //$NON-NLS-1$
		} else if (ae.getActionCommand().startsWith("ToolSticky")) { //$NON-NLS-1$
			// The sticky state is read from the pane's sticky button, not from the menu item that
			// sent the event.
			setToolSticky(ae.getActionCommand().substring("ToolSticky".length()), getActivePane().getAnnotationTools().getStickyButton().isSelected()); //$NON-NLS-1$
		} else if (ae.getActionCommand() == "CreateFromFile") { //$NON-NLS-1$
			studio.createFromFile(getActivePane(), FileFilters.getConvertibleFilters());
		} else if (ae.getActionCommand() == "CompareSideBySide") { //$NON-NLS-1$
			compareSideBySide();
		} else if (ae.getActionCommand() == "CompareOverlay") { //$NON-NLS-1$
			compareOverlay();
		} else if (ae.getActionCommand() == "CompareLayers") { //$NON-NLS-1$
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new LayerComparison(ConversionActionHandler.this).start();
				}
			});
		} else if (ae.getActionCommand() == "CompareSplitView") { //$NON-NLS-1$
			compareSplitView();
		} else if (ae.getActionCommand() == "ContentEdit18") { //$NON-NLS-1$
			// Selection sync is switched off while the content edit tool is selected in code, then
			// switched on again; the pane then handles the command. With no ribbon controller only
			// the pane call runs.
			if (ribbonController != null) {
				ribbonController.getSelectionSync().setEnabled(false);
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().setSelected(true);
				ribbonController.getSelectionSync().setEnabled(true);
			}
			getActivePane().actionPerformed(ae);
		} else if (ae.getActionCommand().startsWith("ContentEdit")) { //$NON-NLS-1$
			// Stores the command with each occurrence of ContentEdit removed; for example
			// ContentEdit8 stores 8. wireActions later rebuilds the split button's command and the
			// items' selected states from this value.
			getViewerSettings().setLastContentEditTool(ae.getActionCommand().replace("ContentEdit", "")); //$NON-NLS-1$ //$NON-NLS-2$

			if(ae.getActionCommand() == "ContentEdit" && !getMainFrame().getContentEditButton().isSelected()) { //$NON-NLS-1$
				getMainFrame().getContentEditButton().setSelected(true);
			}
			
			IconBase toolIcon;
			
			// The icon comes from the content edit button when this handler sent the event, from
			// the source when it is an AbstractButton, and otherwise from a flamingo
			// AbstractCommandButton. Any other source type fails the last cast.
			if(ae.getSource() == this) {
				toolIcon = (IconBase) getMainFrame().getContentEditButton().getIcon();
			} else if(ae.getSource() instanceof AbstractButton) {
				toolIcon =  (IconBase) ((AbstractButton) ae.getSource()).getIcon();
			} else {
				toolIcon = (IconBase) ((AbstractCommandButton) ae.getSource()).getIcon();
			}
			
			// Ribbon path: the ribbon controller shows the tool, a toggle menu button source is
			// selected if it was not, and the pane's content edit tool takes the command and is
			// clicked.
			if (frame.getRibbonTasks() != null) {
				ribbonController.selectContentEditTool(ae.getActionCommand(), toolIcon);

				if (ae.getSource() instanceof JCommandToggleMenuButton && !((JCommandButton) ae.getSource()).getActionModel().isSelected()) {
					((JCommandButton) ae.getSource()).getActionModel().setSelected(true);
				}
				
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().setActionCommand(ae.getActionCommand());
				((ContentEditTools) getActivePane().getAnnotationTools()).getContentEditTool().doClick();
			} else {
				// Classic path: the frame's content edit tool button takes the icon scaled to the
				// current icon size, is selected in the pane's tool group when needed, and keeps
				// the command. The pane then handles the event.
				getMainFrame().getContentEditToolButton().setIcon(toolIcon.scaledTo(getDocumentView().getIconSizes().sizeFor(getDocumentView().getIconSize())));
				
				if (!getMainFrame().getContentEditToolButton().isSelected()) {
					getActivePane().getToolGroup().setSelected(getMainFrame().getContentEditToolButton().getModel(), true);
				}
				
				getMainFrame().getContentEditToolButton().setActionCommand(ae.getActionCommand());
				getActivePane().actionPerformed(ae);
			}
		} else if (ae.getActionCommand() == "Redaction") { //$NON-NLS-1$
			((ContentEditTools) getActivePane().getAnnotationTools()).getRedactionTool().doClick();
		} else if (ae.getActionCommand() == "ApplyAllRedactions") { //$NON-NLS-1$
			new Thread(new Runnable() {
				public void run() {
					// The ProgressDialog is created inside the new thread. A PDFException is
					// logged under the source name, or ApplyRedactions when there is no source,
					// and then shown.
					ProgressDialog progress = ProgressDialog.create(frame, UiStrings.getString("ApplyAllRedactions"), true);	//$NON-NLS-1$
					try {
						PaneOperations.applyAllRedactions((ContentEditPane) getActivePane(), progress);
					} catch (PDFException e) {
						Logger.logError(e, getActivePane().getDocument().getPDFSource() != null ? getActivePane().getDocument().getPDFSource().getName() : "ApplyRedactions"); //$NON-NLS-1$
						showError(UiStrings.getString("ApplyAllRedactions"), e); //$NON-NLS-1$
					} finally {
						progress.dispose();
					}
				}
			}).start();
		} else if (ae.getActionCommand() == "WatermarkRemove") { //$NON-NLS-1$
			removeWatermark();
		} else if (ae.getActionCommand() == "HeaderRemove") { //$NON-NLS-1$
			removeHeader();
		} else if (ae.getActionCommand() == "ReadCurrentPage") { //$NON-NLS-1$
			readCurrentPage();
		} else if (ae.getActionCommand() == "Templates") { //$NON-NLS-1$
			showTemplates();
		} else if (ae.getActionCommand().startsWith("FixScan")) { //$NON-NLS-1$
			// The exact test uses ==, and the prefix test startsWith. Any matching command other
			// than the literal FixScan goes to the profile lookup, after FixScanCustom is removed
			// from it.
			fixScan(ae.getActionCommand()  == "FixScan" ? null : FixScanProfiles.get(ae.getActionCommand().replace("FixScanCustom", "") )); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if(ae.getActionCommand() == "cmdOpenImage") { //$NON-NLS-1$
			// The three open commands differ in the filter list and in the default filter: the
			// first image filter, or the third or fourth office filter.
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getImageFilters(true), FileFilters.getImageFilters(true)[0]);
		} else if(ae.getActionCommand() == "cmdOpenWord") { //$NON-NLS-1$
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getOfficeFilters(), FileFilters.getOfficeFilters()[2]);
		} else if(ae.getActionCommand() == "cmdOpenExcel") { //$NON-NLS-1$
			getDocumentView().openConvertedFile(getActivePane(), FileFilters.getOfficeFilters(), FileFilters.getOfficeFilters()[3]);
		} else if (ae.getActionCommand().equals("Audit")) { //$NON-NLS-1$
			DocumentSource ds = (DocumentSource) getActivePane().getDocument();
			if (ds == null) {
				showNoDocumentMessage();
				return;
			} else {
				PdfSource pdfSource = ds.getPDFSource();
				// Audit requires a saved, unmodified document. A modified document or a
				// MemorySource shows the SaveBeforeOptimizing message and does not start
				// AuditTask.
				if (ds.isModified() || pdfSource instanceof MemorySource) {
					MessageDialog.showMessage(frame, MessageLookup.get("SaveBeforeOptimizing")); //$NON-NLS-1$
					return;
				}
				
				(new AuditTask(frame, ds)).execute();
			}
		} else if (ae.getActionCommand().equals("UpdateSpellChk")) { //$NON-NLS-1$
			getDocumentView().updateSpellChecker(true);
		} else if (ae.getActionCommand() == "TagArtifact") { //$NON-NLS-1$
			try {
				// Tags the current selection as Artifact and refreshes the tags panel. A
				// PDFException is shown with its message.
				PaneOperations.getTagger((EditingPdfPane) getActivePane()).tagAs("Artifact"); //$NON-NLS-1$
				((TagsPanel) getActivePane().getTagsPanel()).refresh();
			} catch (PDFException e) {
				showError(e.getMessage(), e);
			}
		} else if (ae.getActionCommand() == "AnonymizeAnnots") { //$NON-NLS-1$
			anonymizeAnnotations();
		} else {
			// Any command that matched no branch goes to PageTabs.
			super.actionPerformed(ae);
		}
	}

	/**
	 * Collects every comment annotation in the document and lets the dialog choose replacements.
	 * The chosen settings are stored, applied to each collected annotation, and a message reports
	 * how many annotations changed.
	 */
	private void anonymizeAnnotations() {
		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		// A false result from the annotation permission check stops the command before anything is
		// collected.
		if (!PermissionUtil.canModifyAnnotations(getDocumentPane().getDocument(), parent)) {
			return;
		}

		Vector<BaseAnnotation> commentAnnots = new Vector<BaseAnnotation>();
		// filterComments runs after each page's annotations are added, rebuilding the vector every
		// time; the result equals one filter pass at the end. A page whose annotations cannot be
		// read is logged and skipped.
		for (int i = 0; i < doc.getPageCount(); i++) {
			EditablePage page = doc.getEditPage(i);
			try {
				commentAnnots.addAll(page.getAnnotations());
				commentAnnots = filterComments(commentAnnots);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}

		AnonymizeCommentsDialog commAnonymizeDlg = new AnonymizeCommentsDialog(
				getViewerSettings(), commentAnnots);
		commAnonymizeDlg.showDialog(parent);
		// Only OK applies anything. The chosen settings are saved before the annotations are
		// changed.
		if (commAnonymizeDlg.getResult() == JOptionPane.OK_OPTION) {
			int commCounter = 0;

			AnonymizeSettings commSuppressSettings = commAnonymizeDlg
					.getSettings();

			getViewerSettings().setAnonymizeSettings(commSuppressSettings);

			for (BaseAnnotation annot : commentAnnots) {
				// commCounter counts annotations that received at least one change. For example,
				// 12 comments where a creator filter matches 5 report 5 when a replacement option
				// is on.
				if (applyCommentSettings(annot, commSuppressSettings)) {
					commCounter++;
				} else {
					System.out.println();
				}
			}

			// The count is placed in front of the CommentsAnonymized text, with a space between
			// them.
			MessageDialog.showMessage(parent, commCounter + " "
					+ Messages.MessageLookup.get("CommentsAnonymized"));
		}
	}

	/**
	 * Returns a new vector with every annotation that is neither a link nor a popup, in the same
	 * order. The input vector is not changed.
	 */
	private Vector<BaseAnnotation> filterComments(Vector<BaseAnnotation> annots) {
		Vector<BaseAnnotation> commentAnnots = new Vector<BaseAnnotation>();

		for (BaseAnnotation annot : annots) {
			if (!(annot instanceof LinkAnnotation)
					&& !(annot instanceof PopupAnnotation)) {
				commentAnnots.add(annot);
			}
		}

		return commentAnnots;
	}

	/**
	 * Returns true when any change was made. A creator filter rejects an annotation whose creator
	 * does not match before anything is changed; the comparison ignores case.
	 */
	private boolean applyCommentSettings(BaseAnnotation annot, AnonymizeSettings commSuppressSettings) {
		boolean toret = false;
		if (commSuppressSettings.isFilterByCreator()) {
			if (!commSuppressSettings.getCreatorFilter().equalsIgnoreCase(annot.getCreator())) {
				return false;
			}
		}
		
		// Each enabled replacement sets its field and marks the result true. The author
		// replacement also sets the popup author, which requires a MarkupAnnotation.
		if (commSuppressSettings.isReplaceCreator()) {
			annot.setCreator(commSuppressSettings.getCreatorReplacement());
			toret = true;
		}
		if (commSuppressSettings.isReplaceAuthor()) {
			annot.setAuthor(commSuppressSettings.getAuthorReplacement());
			((MarkupAnnotation) annot).setPopupAuthor(
							commSuppressSettings.getAuthorReplacement());
			toret = true;
		}
		if (commSuppressSettings.isReplaceSubject()) {
			annot.setSubject(commSuppressSettings.getSubjectReplacement());
			toret = true;
		}
		// Reply removal needs a MarkupAnnotation and reads only one reply key. With no reply map,
		// or no list under that key, the result so far is returned.
		if (commSuppressSettings.isRemoveReplies()) {
			Map reps = ((MarkupAnnotation) annot).getReplyMap();
			if (reps == null || reps.get("Review") == null) {
				return toret;
			}
			
			// make a copy, because the removereply function will change the list that we are iterating over
			Vector<MarkupAnnotation> replies = new Vector<MarkupAnnotation>((Collection<MarkupAnnotation>) reps.get("Review"));
			if (replies != null) {
				// Each reply is detached from its parent and removed from its page. A failure
				// while removing from the page is logged, and that reply does not count as a
				// change.
				for (int rep = 0; rep < replies.size(); rep++) {
					MarkupAnnotation reply = (MarkupAnnotation) replies.get(rep);
					((MarkupAnnotation) annot).removeReply("Review", reply);
					
					//remove annotation from page. It is stored in smart reference.
					try {
						((EditablePage) reply.getPage()).removeAnnotation(reply);
						toret = true;
					} catch (PDFException e) {
						Logger.log(e);
					}
				}
			}
		}
		return toret;
	}

	/**
	 * Closes the pane's document, then the tab or window. The view state and the PDF source are
	 * read before closing because both are used afterwards: the source finds the layout record,
	 * and the view state supplies its page layout.
	 */
	@Override
	public void closeDocument(boolean showWelcome) {

		ViewState fd = ViewState.capture(getDocumentPane());

		final DocumentSource source = getDocumentPane().getDocument() != null ? getDocumentPane()
				.getDocument().getPDFSource() : null;

		if (previewHandler != null && getDocumentPane().hasPreview())
			previewHandler.stop();

		// Form editing ends before the pane closes. endFormEditing does nothing when no form
		// session is running.
		endFormEditing();

		// A false result from close stops here and leaves tabs and windows as they are.
		if (!getDocumentPane().close(showWelcome)) {
			return;
		}

		// An active signature tool is ended by clicking the select tool.
		if (isSignatureToolActive()) {
			parent.getSelectToolButton().doClick();
		}
		LayoutRecord tj = actionSupport.findLayoutRecord(source);
		if (tj != null)
			tj.setPageLayout(fd.getPageLayout()); // update page layout of previous view

		// With more than one tab, only the active tab closes. With the last tab, a single window
		// outside the Mac platform sets closing, goes to the welcome view and runs System.gc on a
		// new thread; otherwise the window itself closes.
		if (parent.getTabCount() > 1) {
			parent.closeActiveTab();
		} else {
			if (actionSupport.getWindowCount() <= 1 && !Platform.isMac()) {
				closing = true;
				getDocumentPane().getToolbar().getWelcomeButton().doClick();
				// release memory once the last document is closed
				new Thread(new Runnable() {
					public void run() {
						System.gc();
					}
				}).start();

			} else {
				actionSupport.closeWindow(this);
			}
		}
	}

	/**
	 * Toggles side by side comparison. When no document is open or the chosen file is rejected,
	 * the side by side button is deselected so its state matches the view.
	 */
	private void compareSideBySide() {
		if (!hasDocument()) {
			getMainFrame().getSideBySideButton().setSelected(false);
			return;
		}

		// whether we are in compare mode displaying two documents side-by side
		boolean comparing = ((EditorPane) getDocumentPane()).isSideBySideMode();

		if (comparing) {
			((EditorPane) getDocumentPane()).exitSideBySide();
		} else {
			EditableDocument compareDoc = null;

			// if already a document is displaying in overlay mode the compare
			// to is this document
			if (((EditorPane) getDocumentPane()).isOverlayMode()) {
				compareDoc = ((EditorPane) getDocumentPane()).getCompareDocument();
			}
			if (compareDoc == null) {

				FileFilter[] advFileFilters = ImportUtil.getCompareFileFilters();

				// Get the file
				File compareFile = FileNameUtil.chooseFile(parent, null, false,
						FileNameUtil.SIDE_BY_SIDE_DIALOG, advFileFilters, advFileFilters[0], null);
				if (!isValidCompareFile(compareFile)) {
					getMainFrame().getSideBySideButton().setSelected(false);
					return;
				}

				// The extension is lower-cased before the pdf test, so a file named SCAN.PDF opens
				// directly. Other types are converted through ImportUtil first.
				String ext = FileTypes.getExtension(compareFile);
				if (ext != null) {
					ext = ext.toLowerCase();
				}

				try {
					if ("pdf".equals(ext)) {
						compareDoc = DocumentView.openDocument(
								new FileDocumentSource(compareFile),
								getDocumentPane());
		
						// if comparison file is a PDF, remember last folder visited
						rememberCompareSource(compareFile, compareDoc);
					} else {
						compareDoc = ImportUtil.convertToPdf(compareFile, actionSupport);
					}
				} catch (Exception ex) {
					// Any open or conversion failure is logged and shown, and no comparison
					// starts.
					Logger.log(ex);
					showError(Messages.MessageLookup.get("CompareSideBySide"), ex);
					return;
				}
			}

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 1: side by side
			((EditorPane) getDocumentPane()).startCompare(compareDoc,
					1, cs);
		}
	}

	/**
	 * Toggles overlay comparison. It mirrors compareSideBySide and reuses the side by side
	 * document when one is shown. A rejected pick leaves no button to deselect, and a null
	 * converted document stops before startCompare.
	 */
	private void compareOverlay() {
		if (!hasDocument()) {
			return;
		}
		// Check if we are in compare overlay mode
		if (((EditorPane) getDocumentPane()).isOverlayMode())
		{
			((EditorPane) getDocumentPane()).exitOverlay();
		} else {

			// not in compare mode, switch to compare mode, and ask for
			// compare document
			EditableDocument compareDoc = null;

			// if already a document is displaying side-by-side, the compare to
			// this document
			if (((EditorPane) getDocumentPane()).isSideBySideMode()) {
				compareDoc = ((EditorPane) getDocumentPane()).getCompareDocument();
			}
			if (compareDoc == null) {

				FileFilter[] advFileFilters = ImportUtil.getCompareFileFilters();

				// Get the compare file
				File compareFile = FileNameUtil.chooseFile(parent, null, true,
						FileNameUtil.OVERLAY_DIALOG, advFileFilters, advFileFilters[0], null);
				if (!isValidCompareFile(compareFile))
					return;

				String ext = FileTypes.getExtension(compareFile);

				try {
					// Here the pdf test ignores case through ColorUtil instead of lower-casing
					// first; failures are shown but not logged.
					if (ColorUtil.equalsIgnoreCase(ext, "pdf")) {
						compareDoc = DocumentView.openDocument(
								new FileDocumentSource(compareFile),
								getDocumentPane());

						// if comparison file is a PDF, remember last folder visited
						rememberCompareSource(compareFile, compareDoc);
					} else {
						compareDoc = ImportUtil.convertToPdf(compareFile, actionSupport);
					}
				} catch (Exception ex) {
					showError(Messages.MessageLookup.get("CompareOverlay"),
							ex);
					return;
				}

				if (compareDoc == null)
					return;
			}

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 0: overlay
			((EditorPane) getDocumentPane()).startCompare(compareDoc,
					0, cs);
		}
	}

	private void compareDocuments() {
		// Toggles plain compare mode. Mode 2 starts without a compare document; with no document
		// open, the compare button is deselected.
		if (!hasDocument()) {
			this.clearCompareSelection();
			return;
		}

		if (((EditorPane) getDocumentPane()).isCompareMode()) {
			((EditorPane) getDocumentPane()).exitCompare();
		} else {
			// not in compare mode, switch to compare mode

			CompareSettings cs = getDocumentView().getStudioSettings().getCompareSettings();

			// mode 2: compare, without a document chosen yet
			((EditorPane) getDocumentPane()).startCompare(null,
					2, cs);
		}
	}
	
	public void clearCompareSelection() {
		getMainFrame().getCompareButton().setSelected(false);
	}
	

	/**
	 * Records the compare file only when the opened document has a path and that path differs from
	 * the active file. A document converted from the active file itself is therefore not recorded.
	 */
	private void rememberCompareSource(File compareFile, EditableDocument compareDoc) {
		// remember compare-to document, but only if not same file as origin doc, i.e. we compare an openoffice -> pdf converted doc to the source doc
		String compareDocFile = compareDoc.getPDFSource().getPath();
		
		if (compareDocFile != null && !actionSupport.getActiveFilePath().equals(compareDocFile)) {
			// record last compare-to file, on latest tab 
			actionSupport.recordCompareFile(compareDoc, compareDocFile, compareFile, parent);
		}
	}

	/**
	 * Returns false for null, which a cancelled chooser yields, without a message. A file equal to
	 * the open document's file, or no open document at all, shows a warning and returns false.
	 */
	private boolean isValidCompareFile(File compareFile) {
		if (compareFile == null) {
			return false;
		}

		// make sure that compared file if not the same as the current document
		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc != null && !compareFile.equals(doc.getFile())) {
			return true;
		} else {
			// Show dialog indicating that user should select a different file
			MessageDialog.showWarning(parent, Messages.MessageLookup
					.get("SelectValidCompareFile"));
			return false;
		}
	}

	/**
	 * Only the RubberStamp identifier has a properties dialog; other identifiers do nothing.
	 */
	private void showRubberStampProperties(String ident) {
		if (ident.equals("RubberStamp")) {
			StampPropertiesDialog p = new StampPropertiesDialog();
			p.showDialog(parent, LabelResources.getString("RubberStamp") + " - " + UiStrings.getString("ToolProperties"), true);
		}
	}
	
	/**
	 * For RubberStamp, stores the sticky flag and reapplies the selected stamp when one is set.
	 * Other identifiers do nothing.
	 */
	private void applyRubberStampSetting(String ident, boolean select) {
		if (ident.equals("RubberStamp")) {
			StampToolSettings.setSelected(select);
			// check to see if rubber stamp is set to newly-selected stamp:
			if (getViewerSettings().getSelectedStamp() != null) {
				applyStamp(getViewerSettings().getSelectedStamp());
			}
		} 
	}

	private void signDocument(final boolean mode, boolean sign) {
		// The first flag asks for certification, and the second, used only with it, for a visible
		// field. The document's edit lock is taken for the whole method and released in finally,
		// which also refreshes the actions, so the early returns below release it too.
		final EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			selectActiveViewMode();
			return;
		}
		
		DocumentHelper.getEditLock(doc).lock((EditorPane) getDocumentPane());
		
		try {
			// Signature providers are preloaded on a background thread while the fields are
			// counted; the thread is not waited for.
			Thread backThread = new Thread() {
				public void run() {
					ProviderLoader.preload();
				}
			};
			backThread.start();
	
			int unsignedFields = 0;
			int signedFields = 0;
			SignatureField field = null;
	
			AcroFormImpl acroForm = doc.getAcroForm();
			// Counts signed and unsigned signature fields, and field ends as the last unsigned
			// one. For example, field A signed and fields B and C unsigned give 1 signed, 2
			// unsigned, and field C.
			if (acroForm != null && acroForm.getSignatureFields() != null) {
				for (int index = 0; index < acroForm.getSignatureFields().size(); index++) {
					SignatureField candidate = (SignatureField) acroForm.getSignatureFields().get(index);
					if (!candidate.isSigned()) {
						unsignedFields++;
						field = candidate;
					} else
						signedFields++;
				}
			}
	
			// Certification is refused when any field is already signed.
			if (mode && signedFields > 0) {
				MessageDialog.showWarning(parent,
						LabelResources.getString("CertifyingMustBeFirst"));
				return;
			} else if (mode && !sign) {
				// Invisible certification adds a field on the current page with a zero-size
				// rectangle and signs it. The field is named Signature1, or a unique variant when
				// the form already has a field by that name.
				String sigFieldName = "Signature1";
				if (acroForm != null)
					sigFieldName = ((EditableAcroForm) acroForm).getUniqueFieldName(sigFieldName);
	
				try {
					EditablePage iPage = (EditablePage) doc.getIPage(getDocumentPane()
							.getPageNumber() - 1);
					SignatureField sigField = iPage.addSignatureField(
							sigFieldName, new Rectangle2D.Double(0., 0., 0., 0.));
					signField(sigField, mode);
				} catch (PDFException e) {
					e.printStackTrace();
					MessageDialog.showErrorWithException(parent,
							UiStrings.getString("SignDocument"), e.getMessage(), e);
				}
				selectActiveViewMode();
			} else if (unsignedFields == 0) {
				// create a signature form field on the page interactively.
				if (MessageDialog.showConfirm(parent,
						Messages.MessageLookup.get("ClickAndDragToSign"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					SignatureFieldTool newSigTool = new SignatureFieldTool(mode);
					newSigTool.setSignatureHandler(actionSupport.getSignatureHandler());
					newSigTool
							.start(getDocumentPane(),
									(GlassLayer) getDocumentPane()
											.getRootPane().getGlassPane());
				} else {
					selectActiveViewMode();
				}
			} else if (unsignedFields == 1) {
				// sign the only unsigned field
				WidgetAnnotation fw = (WidgetAnnotation) field.getWidgets().get(0);
				if (fw.getRectangle().getWidth() > 0 || fw.getRectangle().getHeight() > 0)
					getDocumentPane().scrollToWidget(fw);
				signField(field, mode);
				selectActiveViewMode();
	
			} else if (unsignedFields > 1) {
				// Several unsigned fields are not chosen between; a message is shown instead.
				MessageDialog.showMessage(parent, Messages.MessageLookup.get("MultipleSignatureFields"));
				selectActiveViewMode();
			}
		} finally {
			actionSupport.updateActions(parent);
			DocumentHelper.getEditLock(doc).unlock((EditorPane) getDocumentPane());
		}
	}

	private void signField(SignatureField field, boolean mode) {
		// Signs through the installed signature handler when there is one. Otherwise the signature
		// is applied through the pane, and any PDFException is shown.
		if (actionSupport.getSignatureHandler() != null) {
			actionSupport.getSignatureHandler().sign(parent, getDocumentPane(), field, mode, false);
		} else {
			try {
				getDocumentPane().applySignature(field);
			} catch (PDFException e) {
				MessageDialog.showErrorWithException(parent,
						UiStrings.getString("SignDocument"), e.getMessage(), e);
			}
		}
	}

	private void sanitizeDocument() {

		// Produces a sanitized copy in a new file and opens it; the document in the pane is not
		// changed.
		EditableDocument doc = (EditableDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		DocumentSource source = doc.getPDFSource();

		// The copy is built from the saved file, so unsaved changes or an in-memory source stop
		// the command with a warning.
		if (doc.isModified() || (source instanceof MemoryDocumentSource)) {
			MessageDialog.showWarning(getDocumentPane(), Messages.MessageLookup.get("SaveBeforeSanitize"));
			return;
		}

		// check the permissions needed to sanitize
		try {
			// All four permissions are needed. The first refusal is shown and stops the command.
			PermissionUtil.checkCanModify(doc);
			PermissionUtil.checkCanAnnotate(doc);
			PermissionUtil.checkCanFillForms(doc);
			PermissionUtil.checkCanAssemble(doc);
		} catch (PDFPermissionException e) {
			showError(null, e);
			return;
		}


		// The confirmation appears only while the setting is on, and the dialog's check box
		// decides whether it appears next time.
		if (getViewerSettings().isConfirmSanitize()) {
			MessageCheckPanel sanitizeDlg = new MessageCheckPanel(getSanitizeRemovalText());

			int confirm = MessageDialog.showConfirmComponentDialog(getDocumentPane(), sanitizeDlg, 2,
					0, Messages.MessageLookup.get("Sanitize"), 3);

			getViewerSettings().setConfirmSanitize(sanitizeDlg.isChecked());
			
			if (confirm != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// Proposes the source path with _sanitized inserted before the extension; for example
		// report.pdf becomes report_sanitized.pdf.
		File sanFile = FileNameUtil.chooseFile(parent, insertBeforeExtension(
				source.getPath(), "_sanitized"), true, FileNameUtil.SANITIZE_DIALOG,
				FileTypes.getPdfFilters(), FileTypes.getPdfFilters()[0], "pdf");
		
		if (sanFile != null) {
			try {
				// Any failure while building, saving or opening the copy is shown and logged.
				// Nothing is written when building fails.
				EditableDocument sanCopy = buildSanitizedCopy(source);
				sanCopy.saveAs(sanFile.getAbsolutePath());
				getDocumentPane().openFile(sanFile.getAbsolutePath());
			} catch (Throwable t) {
				showError(Messages.MessageLookup.get("Sanitize"), t);
				Logger.log(t);

			}
		}
	}

	/**
	 * Opens the source again, prepares it, and fills a new document with one image page per source
	 * page, passing through a temporary folder. Afterwards it removes the creation date, the XMP
	 * metadata and the embedded search index from the new document.
	 */
	private EditableDocument buildSanitizedCopy(DocumentSource source) throws Exception {
		File tmpFolder = null;
		FileOutputStream fos = null;
		FileInputStream fis1 = null;

		ProgressDialog progressDlg = ProgressDialog.create(parent, Messages.MessageLookup.get("Sanitize"));
		progressDlg.getCancelButton().setVisible(false);
		// The cancel button is hidden, so the loop below runs for as long as the dialog stays
		// active.
		progressDlg.setVisible(true);

		EditableDocument srcDoc = DocumentView.openDocument(source, null);
		DocumentPreparer.prepare(srcDoc);

		EditableDocument newDoc = DocumentView.createDocument();
		try {
			tmpFolder = Platform.createTempFolder();
			
			int pageCount = srcDoc.getPageCount();
			for (int i = 0; i < pageCount && progressDlg.isActive(); i++) {
				
				// Progress is (i+1)*100/pageCount with integer division; page 3 of 8 shows 37.
				progressDlg.setProgress((i+1)*100/pageCount,  LabelResources.getString("Page") + " " + (i + 1) + "  (" + (i + 1) + " " + LabelResources.getString("of") + " " + pageCount + ")");
				
				// render each page to an image at 150 dpi and add it as a new page
				File tmpFile = File.createTempFile("tmp_"
						+ ColorUtil.getBaseName(srcDoc.getPDFSource().getPath()), null, tmpFolder);
				EditablePage page = srcDoc.getEditPage(i);
				// Each page goes through a temporary file: it is written as an image, closed, then
				// read back and appended as an image page.
				fos = new FileOutputStream(tmpFile);
				page.writeImage(fos, 150);
				fos.flush();
				fos.close();

				fis1 = new FileInputStream(tmpFile);
				ImageImporter.appendImagePage(newDoc, fis1, 150, 4);
				fis1.close();
			}

			// After DocumentHelper.clean, the catalog's Metadata entry is removed. When that entry
			// was a stream, the stream is also removed from its cross-reference table.
			DocumentHelper.clean(newDoc);
			
			// remove creation date
			newDoc.getDocumentInfo().setCreationDate(null);
			
			// remove xmp
			// first remove raw metadata object
			PdfObject metadataObj = DocumentHelper.getCatalog(newDoc).removeEntry("Metadata");
		
			// remove xmp from document info dict
			newDoc.getDocumentInfo().setXMPMetadata(null);
			
			// discard the metadata stream
			if (metadataObj instanceof PdfStream) {
				((PdfStream) metadataObj).getXRef().removeObject((PdfStream) metadataObj);
			}
			
			// also Discard embedded search index
			DocumentHelper.setEmbeddedIndex(newDoc, false);
			
		} finally {
			// The dialog is disposed and both streams are closed again, even after an exception.
			// The temporary files and then the folder are deleted last.
			progressDlg.dispose();
			
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Logger.log(e);
			}

			try {
				if (fis1 != null) {
					fis1.close();
				}
			} catch (IOException e) {
				Logger.log(e);
			}

			if (tmpFolder != null) {
				File[] files = tmpFolder.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				tmpFolder.delete();
			}
		}
		return newDoc;
	}

	/**
	 * Builds the confirmation text: a heading with a colon and a blank line, then one line per
	 * kind of removed data. Each line is a bullet character, three spaces and a label.
	 */
	private String getSanitizeRemovalText() {
		String b = "\u2022   ";
		StringBuilder sb = new StringBuilder(Messages.MessageLookup.get("SanitizeRemoval") + ":\n\n");
		sb.append(b + LabelResources.getString("Metadata") + "\n");
		sb.append(b + LabelResources.getString("DocumentInfo") + "\n");
		sb.append(b + LabelResources.getString("Attachments") + "\n");
		sb.append(b + LabelResources.getString("JavaScriptActions") + "\n");
		sb.append(b + LabelResources.getString("Links") + "\n");
		sb.append(b + LabelResources.getString("FormFields") + "\n");
		sb.append(b + LabelResources.getString("Comments") + "\n");
		sb.append(b + Messages.MessageLookup.get("UnusedResources") + "\n");
		sb.append(b + Messages.MessageLookup.get("UnreferencedData") + "\n");
		sb.append(b + Messages.MessageLookup.get("HiddenLayers") + "\n");
		sb.append(b + Messages.MessageLookup.get("HiddenData") + "\n");
		sb.append(b + Messages.MessageLookup.get("OverlappingObjects") + "\n");
		sb.append(b + Messages.MessageLookup.get("EmbeddedSearchIndexes") + "\n");
		return sb.toString();
	}

	@Override
	protected void runPreflight() {
		// Shows the no document message, or stops the preview service and starts a PreflightTask
		// for the open document.
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
		} else {
			// Stop preview service
			if (previewHandler != null && getDocumentPane().getDocument() != null) {
				previewHandler.stop();
			}
	
			PreflightTask np = new PreflightTask(this,
					(EditableDocument) getDocumentPane().getDocument());
			np.start();
		}
	}

	/*
	 * Menu positions handed to addMenuOption, -1 until assigned
	 */
	protected static int editMenuIndex = -1;
	/**
	 * addCustomMenus fills editMenuIndex, viewIndex and dockIndex from the document menu and
	 * splitMenuIndex from the pages menu. splitIndex is read by batchSplit and splitDocument and
	 * is not assigned in this class.
	 */
	protected static int viewIndex = -1;
	protected static int splitIndex = -1;
	protected static int dockIndex = -1;

	/**
	 * This method applies the passed stamp to the document
	 */
	private void applyStamp(StampTemplate stamp) {
		// Requires an open document. A signature template may need its password and the signature
		// permission. The stamp or signature placement is either cancelled or recorded, then an
		// annotation is built from the template with variables for the current page, and placed.
		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			return;
		}

		// An active text selection is cleared first.
		if (getPdfViewer().getToolbar().getSelectTextButton().isSelected())
			getPdfViewer().getTextSelection().clearSelection();

		if (stamp instanceof SignatureTemplate) {
			// verify password before applying signature
			if (!ColorUtil.isEmpty(((SignatureTemplate) stamp).getPassword())) {
				PasswordPanel passPanel = new PasswordPanel(PdfStrings.get("Password")); //$NON-NLS-1$
				passPanel.setStoredPassword(((SignatureTemplate) stamp).getPassword());
				// Loops until the entered password matches the stored one. A wrong entry shows
				// InvalidPassword and asks again; a cancelled prompt cancels the busy signature
				// and restores the view mode.
				while (true) {
					String password = MessageDialog.promptSecretInput(
							parentWindow,
							PdfStrings.get("Pleaseenterpassword") + ":", true); //$NON-NLS-1$ //$NON-NLS-2$
					if (password == null) {
						if (busyIndicator != null)
							busyIndicator.cancelSignature();
						selectActiveViewMode();
						return;
					}
					if (ColorUtil.isEqual(password, passPanel.getStoredPassword())) {
						break;
					}
					MessageDialog.showMessage(parentWindow, PdfStrings.get("InvalidPassword")); //$NON-NLS-1$
				}
			}

			// An active placement is cancelled instead of replaced. Otherwise the template becomes
			// the document view's signature stamp.
			if (getViewerSettings().getSignaturePlacement() != null
					&& getViewerSettings().getSignaturePlacement().isActive()) {
				if (busyIndicator != null) {
					busyIndicator.cancelSignature();
				}
			} else {
				getDocumentView().setSignatureStamp(stamp);
			}

			if (!PermissionUtil.canAddSignature(getPdfViewer().getDocument(), getPdfViewer())) {
				selectActiveViewMode();
				return;
			}
		} else {
			if (getViewerSettings().getStampPlacement() != null && getViewerSettings().getStampPlacement().isActive()) {
				if (busyIndicator != null) {
					busyIndicator.cancelStamp();
				}
			} else {
				getDocumentView().setStamp(stamp);
			}
		}

		if (stamp != null) {
			DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
			// Variables available to the template: date, file name and path, page label, bookmark
			// title, page number, page count, author and CurrentPageCount.
			Hashtable<String, Object> vars = new Hashtable<String, Object>();
			vars.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			vars.put("Filename", doc.getPDFSource().getName()); //$NON-NLS-1$
			vars.put("Filepath", doc.getPDFSource().getPath()); //$NON-NLS-1$
			// Page numbers in the viewer start at 1 and page lookups start at 0, so page 5 asks
			// for label index 4.
			vars.put("$pagelabel", doc.getPageLabel(getPdfViewer().getPageNumber() - 1)); //$NON-NLS-1$
			// The page is looked up only when the document has a root bookmark; otherwise null
			// goes to ColorUtil.nonNull.
			vars.put("$bookmark", ColorUtil.nonNull((doc.getRootBookmark() != null ? ((BookmarkEntry) doc.getRootBookmark()).getTitleForPage(doc.getIPage(getPdfViewer().getPageNumber() - 1)) : null))); //$NON-NLS-1$
			vars.put("PageNumber", Integer.toString(getPdfViewer().getPageNumber())); //$NON-NLS-1$
			vars.put("PageCount", Integer.toString(getPdfViewer().getTotalPages())); //$NON-NLS-1$
			vars.put("Author", AuthorSettings.getAuthor()); //$NON-NLS-1$
			// CurrentPageCount is the number of pages before the current one; on page 5 it is "4".
			vars.put("CurrentPageCount", Integer.toString(getPdfViewer().getPageNumber() - 1)); //$NON-NLS-1$

			// Only templates whose text contains $counter ask for a start number, which defaults
			// to 1. A cancelled prompt stops, and text that is not a number becomes 1.
			if (stamp.getText() != null && stamp.getText().indexOf("$counter") != -1) { //$NON-NLS-1$
				String input = MessageDialog.promptInputWithDefault(parentWindow, StudioStrings.get("EnterNumber"), "1"); //$NON-NLS-1$//$NON-NLS-2$
				if (input == null) {
					selectActiveViewMode();
					return;
				}
				vars.put("$counter", ColorUtil.toInt(input, 1)); //$NON-NLS-1$
			}

			try {
				StampAnnotation stampAnn = stamp.createAnnotation(vars, true);
				if (stampAnn != null) {
					// The creator is copied from the template only when stamp authorship is
					// enabled. Interactive placement applies only to non-signature templates, and
					// only when PlacementOptions allows it.
					if (getViewerSettings().isStampAuthorEnabled()) { // set authorship
						stampAnn.setCreator(stamp.getCreator());
					}

					getPdfViewer().placeAnnotation(stampAnn, false,
						PlacementOptions.isInteractivePlacement() && !(stamp instanceof SignatureTemplate));
				}
			} catch (Exception e) {
				Logger.log(e);
				showError(PdfStrings.get("RubberStamp"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Appends another document
	 */
	private void appendDocument() {

		// Asks for a file, then opens or converts it and appends it to the open document on a new
		// thread. A progress dialog follows document change events during the append.
		final DocumentSource doc1 = (DocumentSource) getPdfViewer().getDocument();

		if (doc1 == null) {
			showNoDocument();
			return;
		}

		final FileFilter[] filters = ImportUtil.getOpenFilters();

		final String filePath = FileNameUtil.showOpenDialog(parentWindow, null, false, FileNameUtil.OPEN_MODE, filters, filters[0], "pdf"); //$NON-NLS-1$
		final EditorPanel pdfViewer = getPdfViewer();

		if (filePath != null) {

			new Thread() {
				@Override
				public void run() {
					// JavaScript is replaced by a disabled enabler while the second document
					// opens. The previous enabler is restored in finally, even when opening fails.
					IJavaScriptEnabler oldHandle = JavaScriptSettings.getJSEnabler();
					JavaScriptEnabler newJSErrHandler = new JavaScriptEnabler(false);
					JavaScriptSettings.setJSEnabler(newJSErrHandler);

					DocumentSource doc2;
					try {
						if (ColorUtil.equalsIgnoreCase(FileUtil.getExtension(filePath), "pdf")) { //$NON-NLS-1$
							doc2 = StudioApplication.openDocument(filePath, pdfViewer);
						} else {
							doc2 = ImportUtil.convertToPdf(new File(filePath), fileOptions);
						}

					} catch (final Throwable e) {
						Logger.log(e);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showError(StudioStrings.get("AppendDocument"), e); //$NON-NLS-1$
							}
						});
						return;
					} finally {
						JavaScriptSettings.setJSEnabler(oldHandle);
					}

					final ProgressDialog monitor = ProgressDialog.create(
							parentWindow, StudioStrings.get("AppendDocument")); //$NON-NLS-1$
					// The cancel button is hidden, so the append runs to its end or to an error.
					monitor.getCancelButton().setVisible(false);
					monitor.setProgress(0,
						doc2.getPDFSource().getName());
					monitor.setVisible(true);

					// startPage is the first document's page count before appending, and endPage
					// is the appended page count. Together they turn an event's page index into a
					// position within the appended pages.
					final int startPage = doc1.getPageCount();
					final int endPage = doc2.getPageCount();

					/*
					 * Document listener that reports progress on the EDT
					 */
					IDocumentListener dl = new IDocumentListener() {
						@Override
						public void documentChanged(final DocumentEvent docEvt) {
							if (docEvt.getEventType() == 3) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										// For example, appending 4 pages to a 10-page document, an
										// event for page index 12 gives 12 - 10 + 1 = 3, and
										// 3*100/4 = 75 percent.
										int pageCount = docEvt.getPageIndex() - startPage + 1;
										monitor.setProgress(pageCount * 100 / endPage,
												PdfStrings.get("Page") + " " + pageCount + " " + PdfStrings.get("of") + " " + endPage); //$NON-NLS-1$ //$NON-NLS-2$
									}
								});
							}
						}
					};

					try {
						// The listener is added before appending and removed in finally, where the
						// monitor is also disposed, whether the merge succeeds or fails.
						doc1.addDocumentListener(dl);

						DocumentMerger.append(doc1, doc2, getViewerSettings().getAppendOptions());
					} catch (final Throwable e) {
						Logger.log(e);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showError(StudioStrings.get("AppendDocument"), e); //$NON-NLS-1$
							}
						});
						return;
					} finally {
						doc1.removeDocumentListener(dl);
						monitor.dispose();
					}
				}
			}.start();
		}
	}

	/**
	 * Launches the bookmark editor window.
	 */
	private void editBookmarks() {
		// Opens the bookmark editor once a document is open and modification is permitted.
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();

		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow, UiStrings
						.getString("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			return;
		}

		BookmarkEditor w = new BookmarkEditor();

		w.open(getMainFrame());
	}

	/**
	 * Hands the current text selection, or null, to the viewer's text tool
	 */
	private void editLinkText() {
		// After the document and modify permission checks, passes the current selection's text to
		// the viewer's text tool, or null when nothing is selected.
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();

		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow, UiStrings
						.getString("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			return;
		}

		TextTool linkTextTool = (TextTool) getPdfViewer()
				.getTextTool();
		if (getPdfViewer().getSelectionComponent() != null) {
			linkTextTool.applyText(getPdfViewer().getSelectionComponent().getText());
		} else {
			linkTextTool.applyText(null);
		}
	}

	private void insertPages() throws PDFException {
		// The dialog opens even when no document is open. In that case a blank document with one
		// page of the dialog's size is created and opened as a new document.
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		InsertPagesDialog pageDialog = new InsertPagesDialog(getPdfViewer());
		pageDialog.display(this, doc, Integer.toString(getPdfViewer().getPageNumber()), getViewerSettings());

		// create a new document when none is open
		if (doc == null) {
			doc = StudioApplication.createBlankDocument();

			doc.appendPage(pageDialog.getPageSize().getWidth(), pageDialog.getPageSize().getHeight());
			getDocumentView().createNewDocument(getPdfViewer(), doc);
		}
	}

	/**
	 * Removes all of the links from the document after a confirmation
	 */
	private void removeAllLinks() {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		// Returns without a message when no document is open.
		if (doc == null) {
			return;
		}

		try {
			// linkList runs parallel to the pages: entry p holds that page's links, or stays null
			// when the page has none. Links only on pages 0 and 2 leave entry 1 null.
			Vector[] linkList = new Vector[doc.getPageCount()];

			// get all of the links for each page
			int linkCount = 0;
			for (int p = 0; p < doc.getPageCount(); p++) {
				Vector annotList = doc.getEditablePage(p).getAnnotations();
				Vector pageLinks = null;
				if (annotList != null) {
					for (int a = 0; a < annotList.size(); a++) {
						if (annotList.get(a) instanceof LinkAnnotation) {
							if (pageLinks == null) {
								pageLinks = new Vector();
							}
							pageLinks.add((LinkAnnotation) annotList.get(a));
							linkCount++;
						}
					}
				}

				// add links to parallel vector
				linkList[p] = pageLinks;
			}

			// With no links at all, NoLinksFound is shown and nothing is asked.
			if (linkCount == 0) {
				// there are no links
				MessageDialog.showMessage(parentWindow, StudioStrings.get("NoLinksFound")); //$NON-NLS-1$
				return;
			}

			// ask for confirmation
			String message = StudioStrings.get("Confirmdelete") + " " + linkCount + " " + PdfStrings.get("Links"); //$NON-NLS-1$ //$NON-NLS-2$

			int confirm = MessageDialog.showConfirm(parentWindow, message, JOptionPane.YES_NO_OPTION);
			// Only YES removes anything.
			if (confirm == JOptionPane.YES_OPTION) {
				// remove links
				Vector undoList = new Vector();
				for (int p = 0; p < linkList.length; p++) {
					Vector pageLinks = linkList[p];
					if (pageLinks != null) {
						// One DeleteAnnotationsCommand is made per page with links, described with
						// the singular Link label for one link and the plural label otherwise. All
						// of them form one EditGroup, so the undo history holds a single entry for
						// the whole removal.
						DeleteAnnotationsCommand deleteCommand = new DeleteAnnotationsCommand(
								pageLinks, getPdfViewer(), p);
						if (pageLinks.size() == 1) {
							deleteCommand.setDescription(MessageFormat.format(
									UiStrings.getString("DeleteAnnotation"), PdfStrings.get("Link"))); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							deleteCommand.setDescription(MessageFormat.format(
									UiStrings.getString("DeleteAnnotation"), PdfStrings.get("Links"))); //$NON-NLS-1$ //$NON-NLS-2$
						}
						undoList.add(deleteCommand);
					}
				}

				if (undoList.size() > 0) {
					EditGroup group = new EditGroup(undoList);
					((UndoHandler) getPdfViewer().getUndoSupport())
							.addEdit(group);
				}
			}
		} catch (PDFException e) {
			showError(StudioStrings.get("RemoveAllLinks"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Applies the stamp or signature that is selected in the tree
	 */
	private void onTreeSelection(StampTree utn) {

		// With a selection, refreshes the signature or stamp menus according to the template type,
		// then applies the template when a document is open. With no selection it does nothing.
		StampTreeNode node = utn.getSelectedNode();
		if (node == null) {
			return;
		}

		StampTemplate obj = (StampTemplate) node.getUserObject();
		if (obj instanceof SignatureTemplate) {
			getDocumentView().refreshSignatureMenus();
		} else {
			getDocumentView().refreshStampMenus();
		}
		if (getPdfViewer().getDocument() != null) {
			applyStamp(obj);
		}

	}

	/**
	 * Opens the palette to apply a stamp
	 */
	private void insertFromPalette() {
		StampPalette pd = new StampPalette(this);
		// The stamp menus are refreshed after the palette closes, whether or not a stamp was
		// chosen. A chosen stamp is applied only when a document is open.
		StampTemplate stamp = pd.chooseStamp();

		getDocumentView().refreshStampMenus();

		if (stamp != null) {
			if (getPdfViewer().getDocument() != null) {
				applyStamp(stamp);
			}
		}
	}

	private void insertFromLibrary() {
		// Same flow as insertFromPalette for signatures, refreshing the signature menus instead.
		SignaturePalette pd = new SignaturePalette(this);
		StampTemplate stamp = pd.chooseSignature();

		getDocumentView().refreshSignatureMenus();

		if (stamp != null) {
			if (getPdfViewer().getDocument() != null) {
				applyStamp(stamp);
			}
		}
	}

	private void startScan(String command, ScanCommand wiaActon) {
		// Refuses on platforms without native support. A command that is not among the available
		// sources is replaced by the first source, which is stored as the scan source; with no
		// sources at all a warning is shown.
		if (getViewerSettings().isNativeUnavailable()) {
			MessageDialog.showWarning(parentWindow, StudioStrings.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		List<String> sources = ScannerUtil.getScanSources();

		if (!sources.contains(command)) {
			if (sources.size() <= 0) {
				MessageDialog.showWarning(parentWindow, StudioStrings.get("NoScannersFound")); //$NON-NLS-1$
				return;
			}

			command = (String) sources.get(0);
			getDocumentView().getPreferences()
					.setScanSource(command);
		}

		// A WiaScanAction or the ScanWIAICA command uses WiaScanner; another ScanAction performs
		// itself; TWAIN and both SANE methods run performScan on a new thread. The cast accepts a
		// null action.
		if (wiaActon instanceof WiaScanAction
				|| ColorUtil.isEqual(command, "ScanWIAICA")) { //$NON-NLS-1$
			try {
				WiaScanner scanner = new WiaScanner(getDocumentView(), getMainFrame());
				scanner.setAction((WiaScanAction) wiaActon);
				scanner.start();
			} catch (Throwable e) {
				Logger.log(e);
				showError(StudioStrings.get("FromScan"), e); //$NON-NLS-1$
			}
		} else if (wiaActon instanceof ScanAction) {
			try {
				((ScanAction) wiaActon).perform(getDocumentView(), getMainFrame());
			} catch (Throwable e) {
				Logger.log(e);
				showError(e.getMessage(), e);
			}
		} else if (ColorUtil.isEqual(command, "ScanTwain")) { //$NON-NLS-1$
			new Thread(new Runnable() {
				@Override
				public void run() {
					performScan();
				}
			}).start();
		} else if (ColorUtil.isEqual(command, "ScanSaneDaemon") || ColorUtil.isEqual(command, "ScanSaneJNI")) { //$NON-NLS-1$ //$NON-NLS-2$
			new Thread(new Runnable() {
				@Override
				public void run() {
					performScan();
				}
			}).start();
		}
	}

	/**
	 * performs the actual scan
	 */
	private void performScan() {

		// Scans through ScanEngine on the calling thread. A null result means nothing was scanned,
		// and the method returns.
		final DocumentSource currentDoc = (DocumentSource) getPdfViewer().getDocument();

		try {
			final ScanEngine engine = new ScanEngine(getDocumentView(), getMainFrame());
			final DocumentSource scanned = engine.scan();

			if (scanned == null) {
				return;
			}

			// When the engine returns an object other than the current document, it opens as a new
			// document. When it returns the current one, the scanned pages are added to the pane.
			// Both steps run on the event thread.
			if (currentDoc != scanned) {
				// create new document
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getDocumentView().createNewDocument(getPdfViewer(), scanned);
					}
				});
			} else {
				// append pages
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getPdfViewer().addScannedPages(engine.getScannedPages());
					}
				});
			}

		} catch (UnsatisfiedLinkError e) {
			// A native library link error gets its own message; other failures show the FromScan
			// error. Both are logged with the document name when there is one.
			Logger.logError(
					e,
					(currentDoc != null && currentDoc.getPDFSource() != null ? currentDoc
							.getPDFSource().getName() : null));
			MessageDialog.showErrorWithException(parentWindow, StudioStrings
					.get("FromScan"), StudioStrings.get("MissingTWAINlibrary"), e); //$NON-NLS-1$//$NON-NLS-2$
		} catch (Throwable e) {
			Logger.logError(
					e,
					(currentDoc != null && currentDoc.getPDFSource() != null ? currentDoc
							.getPDFSource().getName() : null));
			showError(StudioStrings.get("FromScan"), e); //$NON-NLS-1$
		}
	}


	public void changeDocument2() {

		// Opens ChangeDocumentDialog over the pane's glass pane once a document is open and may be
		// changed. A failed check restores the view mode.
		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			selectActiveViewMode();
			return;
		}
		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow,
				PermissionUtil.getDeniedMessage(PdfStrings.get("ChangeDocument")))) { //$NON-NLS-1$
			selectActiveViewMode();
			return;
		}

		ChangeDocumentDialog cd = new ChangeDocumentDialog(getDocumentView());

		cd.showOver(getPdfViewer(), (OverlayPane) getPdfViewer().getRootPane().getGlassPane());

	}

	private void batchMerge(boolean forceAppend, String source) {
		// Maps the source name to the dialog title: the FromMerge label becomes CreatePDF -
		// FromMerge, and an empty name becomes BatchMerge.
		if (source.equals(StudioStrings.get("FromMerge"))) { //$NON-NLS-1$
			source = StudioStrings.get("CreatePDF") + " - " + StudioStrings.get("FromMerge"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (ColorUtil.isEmpty(source)) {
			source = StudioStrings.get("BatchMerge"); //$NON-NLS-1$
		}

		MergeTool merger = new MergeTool(forceAppend, source);
		merger.launch(this);
	}

	/**
	 * Performs a merge/append
	 */
	private void batchMergeAppend() {
		// Requires an open document. The merge tool starts with its result option set to append to
		// that document.
		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			return;
		}
		MergeTool merger = new MergeTool(false, StudioStrings.get("BatchMerge")); //$NON-NLS-1$
		merger.setResultOption("ResultAppend"); //$NON-NLS-1$
		merger.launch(this);
	}

	/**
	 * Each runBatch helper creates its tool and launches it with this handler as host.
	 */
	private void runBatchJob() {
		BatchJob engine = new BatchJob();
		engine.launch(this);
	}

	private void runBatchRoutine() {
		BatchRoutine engine = new BatchRoutine();
		engine.launch(this);
	}

	private void runBatchOperation() {
		BatchOperation engine = new BatchOperation();
		engine.launch(this);
	}

	private void batchSplit() {
		// After launch, the split submenu at splitIndex is rebuilt from the custom split items, so
		// profiles saved by the tool appear in the menu.
		SplitTool engine = new SplitTool();
		engine.launch(this);

		getDocumentView().addMenuOption(getMainFrame().getPagesMenu(),
				splitIndex, StudioStrings.get("SplitDocument"), "SplitDocument", null, StudioStrings.get("SplitDocument"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null, null, "CustomSplit", getViewerSettings().getCustomSplitItems()); //$NON-NLS-1$
	}

	private void batchOptimize() {
		// Reloads the optimizer presets after the tool and rebuilds the optimize submenu at
		// dockIndex with the default OptimizeCreate key stroke.
		OptimizeTool engine = new OptimizeTool();
		engine.launch(this);

		OptimizerPresets.load();
		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				dockIndex, PdfStrings.get("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getDefaults().get("OptimizeCreate"), StudioStrings.get("Optimizer"), null, null, "CustomOptimize", OptimizerPresets.getCustomItems()); //$NON-NLS-1$ //$NON-NLS-2$

	}

	private void batchAddHeader() {
		// Rebuilds the header and footer submenu at editMenuIndex after the tool, with Add, Remove
		// and one entry per custom header.
		HeaderFooterTool engine = new HeaderFooterTool();
		engine.launch(this);

		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				editMenuIndex, UiStrings.getString("Add"), //$NON-NLS-1$
				"HeaderCreate", null, StudioStrings.get("HeaderFooter"), UiStrings.getString("Remove"), "HeaderRemove", "CustomHeader", getViewerSettings().getCustomHeaderItems()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void batchAddWatermark() {
		// Rebuilds the watermark submenu at viewIndex after the tool, in the same shape as the
		// header submenu.
		WatermarkTool engine = new WatermarkTool();
		engine.launch(this);

		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				viewIndex,
				UiStrings.getString("Add"), //$NON-NLS-1$
				"WatermarkCreate", null, StudioStrings.get("Watermark"), //$NON-NLS-1$ //$NON-NLS-2$
				UiStrings.getString("Remove"), "WatermarkRemove", //$NON-NLS-1$ //$NON-NLS-2$
				"CustomWatermark", //$NON-NLS-1$
				getViewerSettings().getCustomWatermarkItems());
	}


	private void runBatchProcess() {
		BatchProcess engine = new BatchProcess();
		engine.launch(this);
	}

	private void runBatchCommand() {
		BatchCommand engine = new BatchCommand();
		engine.launch(this);
	}

	private void runBatchAction() {
		BatchAction engine = new BatchAction();
		engine.launch(this);
	}

	private void runBatchStep() {
		BatchStep engine = new BatchStep();
		engine.launch(this);
	}

	private void runBatchPass() {
		BatchPass engine = new BatchPass();
		engine.launch(this);
	}

	private void runBatchRun() {
		BatchRun engine = new BatchRun();
		engine.launch(this);
	}


	private void runNativeBatchTool() {
		// Makes the same native support check as startScan before launching.
		if (getViewerSettings().isNativeUnavailable()) {
			MessageDialog.showWarning(parentWindow, StudioStrings.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		NativeBatchTool engine = new NativeBatchTool();
		engine.launch(this);
	}

	private void runBatchWork() {
		BatchWork engine = new BatchWork();
		engine.launch(this);
	}

	private void runBatchProcedure() {
		BatchProcedure engine = new BatchProcedure();
		engine.launch(this);
	}

	private void runBatchTask() {
		BatchTask engine = new BatchTask();
		engine.launch(this);
	}

	@Override
	protected void emailDocument() {
		// Mails a temporary copy of the open document. A busy indicator is prepared first. Any
		// failure is shown and logged under the source name, or cmdEmail when there is none.
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		if (busyIndicator != null && getPdfViewer().getDocument() != null)
			busyIndicator.prepareForEmail();

		try {
			// get temporary file
			File f = TempFileUtil.createTempCopy(doc, doc
					.getPDFSource().getName(),
					getDocumentView().getPreferences());

			getPdfViewer().getEmailer().sendFile(null, f,
					".pdf"); //$NON-NLS-1$
		} catch (Throwable e) {
			showError(StudioStrings.get("Email"), e); //$NON-NLS-1$
			Logger.logError(
					e,
					(doc.getPDFSource() != null ? doc.getPDFSource()
							.getName() : "cmdEmail")); //$NON-NLS-1$
		}
	}

	/**
	 * Menu positions of the custom option entries
	 */
	protected static int editIndex = -1;
	/**
	 * Read by addHeader and optimizeDocument for their submenus; addCustomMenus does not fill
	 * these two.
	 */
	protected static int optimizeIndex = -1;

	/**
	 * Print the document in the main view
	 */
	protected void printDocument() {
		// Prints with the stored print settings and writes them back afterwards. The dialog flag
		// that was switched off for this print is switched on again only after a successful print;
		// on failure the error is logged and shown.
		PrintSettings ps = application.getSettings().getPrintSettings();
		boolean restore = false;
		// The Solvalio print dialog is switched off for this one print only when it is on, the
		// platform is macOS and no pageable print service is found. The user can also cancel here.
		if (ps.isSolvalioPrintDialog() && Platform.isMac() && PrintServiceLookup
				.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null).length == 0) {
			int ret = MessageDialog.showConfirm(frame,
					Messages.MessageLookup.get("NoPrintServiceWarning"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}

			restore = true;
			ps.setSolvalioPrintDialog(false);
		}

		try {
			// Open form widgets are closed before printing.
			if (widgetPanel != null && getMainFrame().getDocument() != null)
				widgetPanel.closeWidgets();

			// Hide comments in the printout when comment rendering is off
			if (!PDFRenderHints.isRenderComments())
				PrintFlags.setHideComments(true);

			getMainFrame().print(ps);

			if (restore) {
				ps.setSolvalioPrintDialog(true);
			}

			application.getSettings().setPrintSettings(ps);
		} catch (Throwable e1) {
			Logger.log(e1);
			showError(LabelResources.getString("Printing"), e1); //$NON-NLS-1$
		}
	}

	private void flattenFields() {
		// Flattens every field after a YES answer. Editing stops and the edit history is cleared
		// before flattening, so earlier edits can no longer be undone. The button, hidden and
		// signature options come from the viewer settings.
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (MessageDialog.showConfirm(frame,
				Messages.MessageLookup.get("FlattenFieldWarning") + "?\n" //$NON-NLS-1$//$NON-NLS-2$
						+ Messages.MessageLookup.get("SaveAdvice"), //$NON-NLS-1$
				3) != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			getMainFrame().stopEditing();
			getMainFrame().getEditHistory().clear();
			source.flattenFields(getViewerSettings().getFlattenButtons(), getViewerSettings().getFlattenHidden(),
					getViewerSettings().getFlattenSignatures());
		} catch (Throwable e1) {
			showError(Messages.MessageLookup.get("FlattenAllFields"), e1); //$NON-NLS-1$
			Logger.logError(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "cmdFlattenFields"); //$NON-NLS-1$
		}
	}

	private void showDocumentOptions() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		DocumentOptionsDialog dialog = new DocumentOptionsDialog();
		dialog.show(frame, source);
	}

	/**
	 * Show the form field editor
	 */
	public FormEditorView beginFormEditing() {

		// With no document, returns null when a widget panel exists. Otherwise it creates a new
		// document and continues with it, showing the no document message only if no document
		// resulted.
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			if (widgetPanel != null)
				return null;

			getDocumentView().createNewDocument(getMainFrame(), null);
			source = (DocumentSource) getMainFrame().getDocument();
			if (source == null) {
				showNoDocument();
				return null;
			}
		}

		try {
			// The field editing permission and an editable pane are both required; either failure
			// returns null.
			PermissionChecker.checkEditFields(source);
		} catch (PDFPermissionException e1) {
			showError(null, e1);
			return null;
		}

		if (!((EditableViewer) getMainFrame()).ensureEditable(true))
			return null;

		if (formEditor == null)
			formEditor = new FormEditor(this);

		// Without a menu bar, the CloseFormEditing key stroke is bound while editing;
		// endFormEditing binds EditFields back.
		if (widgetPanel != null && frame.getJMenuBar() == null) {
			bindKey("CloseFormEditing", //$NON-NLS-1$
					(KeyStroke) KeyBindings.getKeyStrokes()
							.get("CloseFormEditing"), //$NON-NLS-1$
					this);
		}

		// The form editing flag is set on the frame before the editor begins, and endFormEditing
		// clears it before the editor ends.
		ViewerFlags.setFormEditing(getMainFrame(), Boolean.TRUE);

		formEditor.begin();

		return formEditor.getView();
	}

	public FormEditorView getFormEditor() {
		// Creates the editor on first use, so callers always receive a view.
		if (formEditor == null)
			formEditor = new FormEditor(this);

		return formEditor.getView();
	}

	/**
	 * Return to the normal PDF edit mode
	 */
	public void endFormEditing() {

		// Does nothing unless an editor exists and the frame is flagged as form editing, so a
		// second call returns at once.
		if (formEditor == null
				|| !ViewerFlags.isFormEditing(getMainFrame()))
			return;

		// Restore the key binding for editing fields
		if (widgetPanel != null && frame.getJMenuBar() == null) {
			bindKey("EditFields", //$NON-NLS-1$
					(KeyStroke) KeyBindings.getKeyStrokes()
							.get("EditFields"), //$NON-NLS-1$
					this);
		}

		ViewerFlags.setFormEditing(getMainFrame(), Boolean.FALSE);

		formEditor.end();

		// Clicking the default tool button takes the pane out of the field tools.
		getMainFrame().getToolbar().getDefaultToolButton().doClick();
	}

	public void resetFormEditor() {
		if (formEditor != null)
			formEditor.reset();

	}

	/**
	 * @return true if in the form field editor
	 */
	boolean isFormEditing() {
		// Package-private; false until the editor exists.
		if (formEditor != null)
			return formEditor.isActive();

		return false;
	}

	public Vector<FormFieldInfo> getFormFields() {
		// Returns null, not an empty vector, until the editor exists.
		if (formEditor != null)
			return formEditor.getFields();

		return null;
	}

	private void addWatermark() {
		// The wait cursor is set on both the frame and the main frame content panes while the
		// dialog is built. Afterwards the frame gets the default cursor and the main frame its
		// saved cursor.
		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final WatermarkDialog wdlg = new WatermarkDialog(this, null,
				getViewerSettings().getWatermarkSettings(), null);
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		// Result 1 applies the stamp on a new thread after a modify check. The settings and the
		// watermark submenu are updated whatever the result.
		if (wdlg.getResult() == 1) {
			if (!PermissionChecker.canModify(getMainFrame().getDocument(), frame))
				return;

			final PageStamp stamp = wdlg.getStamp();
			if (stamp != null) {
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressDialog
										.create(frame,
												stamp.getName(),
												true));
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setWatermarkSettings(
				wdlg.getSettings());

		getDocumentView().addMenuOption(
				getMainWindow().getDocumentMenu(),
				viewIndex,
				UiStrings.getString("Add"), //$NON-NLS-1$
				"WatermarkCreate", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("Watermark"), UiStrings.getString("Remove"), "WatermarkRemove", "CustomWatermark", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
				wdlg.getSettings());

	}

	private void removeWatermark() {
		// Runs one DelegatingTask per page for Watermark content as a TaskGroup. hasChanges
		// decides between showing Done and adding the group to the edit history as one undoable
		// step, or showing NoWatermarks.
		if (!(PermissionChecker.canModify(getMainFrame().getDocument(), frame)))
			return;

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			DocumentSource source = (DocumentSource) getMainFrame().getDocument();

			Vector tasks = new Vector();
			for (int i = 0; i < source.getPageCount(); i++) {
				tasks.add(new DelegatingTask(
						(PdfPage) source
								.getIPage(i),
						"Watermark")); //$NON-NLS-1$
			}

			TaskGroup remWatTask = new TaskGroup(tasks);
			remWatTask.execute();
			boolean watermarkRemoved = remWatTask.hasChanges();

			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);

			if (watermarkRemoved) {
				MessageDialog.showMessage(frame, LabelResources.getString("Done")); //$NON-NLS-1$
				remWatTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("RemoveUndoableStamps"), //$NON-NLS-1$
						Messages.MessageLookup.get("Watermark"))); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).add(remWatTask);

			} else
				MessageDialog.showMessage(frame,
						Messages.MessageLookup.get("NoWatermarks")); //$NON-NLS-1$
		} catch (Exception e1) {
			// The cursors are also restored on failure, before the error is shown.
			frame.getRootPane().getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			showError(UiStrings.getString("Remove") + " - " //$NON-NLS-1$//$NON-NLS-2$
					+ Messages.MessageLookup.get("Watermark"), e1); //$NON-NLS-1$
		}
	}

	private void optimizeDocument() {
		// Opens the optimizer dialog, with document options disabled when no document is open. It
		// loads the last used setting, then the default setting, and falls back to new
		// OptimizeOptions.
		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		OptimizerDialog optimizerDlg = new OptimizerDialog(this, null);
		
		if (getMainFrame().getDocument() == null) {
			optimizerDlg.setDocumentEnabled(false);
		}
		frame.getRootPane().getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		// Use the last used optimizer setting, falling back to the default one
		OptimizerSetting setting = OptimizerSettings
				.find(OptimizerSettings.getLastUsedName());
		if (setting == null)
			setting = OptimizerSettings
					.find(OptimizerSettings.DEFAULT_NAME);

		if (setting != null)
			optimizerDlg.applySetting(setting);
		else
			optimizerDlg.applyOptions(new OptimizeOptions());

		// The settings are saved and the optimize submenu is rebuilt at optimizeIndex after the
		// dialog.
		OptimizerSettings.save();

		getDocumentView()
				.addMenuOption(
						getMainWindow().getDocumentMenu(),
						optimizeIndex,
						LabelResources.getString("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						(KeyStroke) KeyBindings.getKeyStrokes().get("OptimizeCreate"), //$NON-NLS-1$
						Messages.MessageLookup.get("Optimizer"), null, null, "CustomOptimize", //$NON-NLS-1$ //$NON-NLS-2$
						OptimizerSettings.getAll());

	}

	private void splitDocument() {
		// Applies the split operation on a new thread when the dialog returns 1, then stores the
		// dialog settings and rebuilds the split submenu at splitIndex.
		SplitDialog splitDialog = new SplitDialog(this, null,
				getViewerSettings().getSplitSettings(), null);

		if (splitDialog.getResult() == 1) {

			final SplitOperation stamp = splitDialog.getOperation();
			if (stamp != null) {
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressDialog
										.create(
												frame,
												Messages.MessageLookup.get("SplitDocument"), true)); //$NON-NLS-1$
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setSplitSettings(
				splitDialog.getSettings());

		// Add the custom stamps to the menu options in the main window
		getDocumentView().addMenuOption(
				getMainWindow().getPagesMenu(),
				splitIndex, Messages.MessageLookup.get("CustomSplit") + "...", //$NON-NLS-1$//$NON-NLS-2$
				"SplitDocument", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("SplitDocument"), null, null, "CustomSplit", splitDialog.getSettings()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void addHeader() {

		// Same flow as addWatermark for headers and footers, with the submenu placed at editIndex.
		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final HeaderFooterEditor wdlg = new HeaderFooterEditor(this,
				null, getViewerSettings().getHeaderSettings(), null);

		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		getMainFrame().getRootPane().getContentPane().setCursor(cur);

		if (wdlg.getResult() == 1) {
			if (!PermissionChecker.canModify(getMainFrame().getDocument(), frame))
				return;

			final PageStamp stamp = wdlg.getStamp();
			if (stamp != null) {
				Thread thread = new Thread() {
					public void run() {
						// Apply the stamp
						applyStamp(
								stamp,
								ProgressDialog
										.create(frame,
												stamp.getName(),
												true));
					}
				};
				thread.start();
			}
		}

		// Store the dialog settings for the next time the dialog is needed
		getViewerSettings().setHeaderSettings(
				wdlg.getSettings());

		/* Add the header/footer options to the document menu */
		getDocumentView().addMenuOption(
				getMainWindow().getDocumentMenu(),
				editIndex,
				UiStrings.getString("Add"), //$NON-NLS-1$
				"HeaderCreate", //$NON-NLS-1$
				null,
				Messages.MessageLookup.get("HeaderFooter"), UiStrings.getString("Remove"), //$NON-NLS-1$ //$NON-NLS-2$
				"HeaderRemove", //$NON-NLS-1$
				"CustomHeader", //$NON-NLS-1$
				wdlg.getSettings());
	}

	private void removeHeader() {
		// Same flow as removeWatermark, using Header tasks and a Header/Footer undo description.
		if (!(PermissionChecker.canModify(getMainFrame().getDocument(), frame)))
			return;

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();
		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			DocumentSource source = (DocumentSource) getMainFrame().getDocument();

			Vector tasks = new Vector();
			for (int i = 0; i < source.getPageCount(); i++) {
				tasks.add(new DelegatingTask(
						(PdfPage) source
								.getIPage(i),
						"Header")); //$NON-NLS-1$

			}

			TaskGroup remHeaderTask = new TaskGroup(tasks);
			remHeaderTask.execute();
			boolean headerRemoved = remHeaderTask.hasChanges();

			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);

			if (headerRemoved) {
				MessageDialog.showMessage(frame, LabelResources.getString("Done")); //$NON-NLS-1$
				remHeaderTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("RemoveUndoableStamps"), //$NON-NLS-1$
						Messages.MessageLookup.get("Header") + "/" //$NON-NLS-1$ //$NON-NLS-2$
								+ Messages.MessageLookup.get("Footer"))); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).add(remHeaderTask);
			} else
				MessageDialog.showMessage(frame,
						Messages.MessageLookup.get("NoHeaders")); //$NON-NLS-1$
		} catch (Exception e1) {
			frame.getRootPane().getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			showError(UiStrings.getString("Remove") + " - " //$NON-NLS-1$//$NON-NLS-2$
					+ Messages.MessageLookup.get("HeaderFooter"), e1); //$NON-NLS-1$
		}
	}

	private void syncSelectionState() {
		// Applies the view option item's state to every viewer, repaints each viewer's current
		// page view, and mirrors the state in the options panel.
		for (DocumentViewer viewer : getMainWindow().getViewers()) {
			ViewerFlags.setViewOption(viewer, getMainWindow().getViewOptionItem().isSelected());

			viewer.getPageView(viewer.getCurrentPage()).repaint();
		}

		getDocumentView().getOptionsPanel().setViewOption(getMainWindow().getViewOptionItem().isSelected());
	}

	private void flattenAnnotations() {
		// Flattens comments on every page after an annotate check and the optional warning. Markup
		// editing is finished and each page view's edits are committed first, so pending changes
		// are flattened too.
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecker.canAnnotate(getMainFrame().getDocument(), frame))
			return;

		// Setting that hides this warning
		if (getViewerSettings().isShowFlattenWarning()) {
			ConfirmPanel msg = new ConfirmPanel(
					Messages.MessageLookup.get("FlattenCommentsWarning") + "?"); //$NON-NLS-1$ //$NON-NLS-2$
			int ret = MessageDialog.showConfirmComponent(frame, msg,
					JOptionPane.YES_NO_OPTION);
			// The panel's check box state is saved as the setting that decides whether the warning
			// appears next time.
			getViewerSettings().setShowFlattenWarning(msg.isChecked());

			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
		}

		MarkupEditing.finishEditing((MarkupHost) getMainFrame());

		try {
			// Page views are numbered from 1, so i + 1 runs from 1 to the page count.
			for (int i = 0; i < getMainFrame().getPageCount(); i++) {
				((PageView) getMainFrame().getPageView(i + 1))
						.commitEdits();
			}
			getMainFrame().getCommentManager().flattenAll();
		} catch (Throwable e1) {
			showError(Messages.MessageLookup.get("FlattenAllComments"), e1); //$NON-NLS-1$
			Logger.logError(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "cmdFlattenAnnots"); //$NON-NLS-1$
		}
	}

	private void flattenPageAnnotations() {
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}

		if (!PermissionChecker.canAnnotate(getMainFrame().getDocument(), frame))
			return;

		int pageNum = getMainFrame().getCurrentPage();
		// Only a current page of 1 or more is flattened; the page lookup uses pageNum - 1.
		if (pageNum >= 1) {
			MarkupEditing.finishEditing((MarkupHost) getMainFrame());

			if (getViewerSettings().isShowFlattenWarning()) {
				ConfirmPanel msg = new ConfirmPanel(UiStrings.getString("FlattenCommentsPageWarning") + " (" //$NON-NLS-1$//$NON-NLS-2$
						+ LabelResources.getString("Page") + " " + pageNum + ") " + "?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				int ret = MessageDialog.showConfirmComponent(frame, msg,
						JOptionPane.YES_NO_OPTION);
				getViewerSettings().setShowFlattenWarning(msg.isChecked());

				if (ret != JOptionPane.YES_OPTION) {
					return;
				}
			}

			try {
				PdfPage page = (PdfPage) source.getIPage(pageNum - 1);

				for (int i = 0; i < getMainFrame().getPageCount(); i++) {
					((PageView) getMainFrame().getPageView(i + 1))
							.commitEdits();
				}

				if (page != null)
					getMainFrame().getCommentManager().flattenPage(page.getPageIndex());
			} catch (Throwable e1) {
				showError(Messages.MessageLookup.get("FlattenAllComments"), e1); //$NON-NLS-1$
				Logger.logError(e1,
						source.getPDFSource() != null ? source.getPDFSource()
								.getName() : "cmdFlattenPageAnnots"); //$NON-NLS-1$
			}
		}
	}

	private void applyStamp(final DocumentOperation stamp, ProgressDialog monitor) {
		// Runs a document operation with an optional monitor. A PageStamp becomes an
		// OptionalContentTask performed through the edit history, so it can be undone. Any other
		// operation is applied directly, and a non-empty result text is shown later on the event
		// thread.
		DocumentSource source = (DocumentSource) getMainFrame().getDocument();
		if (source == null) {
			showNoDocument();
			return;
		}
		
		// The monitor is shown here only for operations that are not a PageStamp.
		if (monitor != null && !(stamp instanceof PageStamp))
			monitor.setVisible(true);

		Cursor cur = getMainFrame().getRootPane().getContentPane().getCursor();

		frame.getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getMainFrame().getRootPane().getContentPane()
				.setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			MarkupEditing.finishEditing((MarkupHost) getMainFrame());

			// Variables for the operation: date, base file name, path, author and the field
			// renaming setting.
			Hashtable vars = new Hashtable();
			vars.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			vars.put("Filename", //$NON-NLS-1$
					ColorUtil.getBaseName(source.getPDFSource().getName()));
			vars.put("Filepath", source.getPDFSource().getPath()); //$NON-NLS-1$
			vars.put("Author", UserInfo.getAuthor()); //$NON-NLS-1$
			vars.put("RenameFields", getViewerSettings().getRenameFields()); //$NON-NLS-1$

			if (stamp instanceof PageStamp) {
				OptionalContentTask ocTask = new OptionalContentTask((PageStamp) stamp, source, vars, monitor);

				// Add the task to the manager
				ocTask.setDescription(MessageFormat.format(
						Messages.MessageLookup.get("AddUndoableStamp"), ((PageStamp) stamp).getName())); //$NON-NLS-1$
				((EditHistory) getMainFrame().getEditHistory()).perform(ocTask);
			} else {
				final String result = stamp.apply(source, vars, monitor, (EditableViewer) getMainFrame());

				if (!(stamp instanceof PageStamp) && !ColorUtil.isEmpty(result)) {
					frame.getRootPane()
							.getContentPane()
							.setCursor(
									Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getMainFrame().getRootPane().getContentPane()
							.setCursor(cur);

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							MessageDialog.showMessage(frame, result);
						}
					});
				}
			}
		} catch (Exception e1) {
			// The error path reads the monitor's title, so callers pass a monitor. The cursors are
			// reset and the monitor disposed in finally.
			showError(monitor.getTitle(), e1);
			Logger.logError(e1,
					source.getPDFSource() != null ? source.getPDFSource()
							.getName() : "stampDocument"); //$NON-NLS-1$
			return;
		} finally {
			frame.getRootPane()
					.getContentPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainFrame().getRootPane().getContentPane().setCursor(cur);
			if (monitor != null)
				monitor.dispose();
		}
	}

	public void optimizePdf(OptimizeSettings event) {
		try {
			// Checks that the pane can proceed, that the document is saved and allows optimizing,
			// and that signatures are permitted when present. It then asks for a target named with
			// _opt and runs OptimizeWorker; a PDFException from any check is shown.
			if (!((ActionChecker) getDocumentPane()).canProceed())
				return;
			OptimizeOptions permissions = event.getOptions();

			DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
			InputSource pdfSource = documentSource.getPDFSource();

			// Unsaved changes or a stream source stop the command, since the worker receives the
			// source rather than the open document.
			if (documentSource.hasUnsavedChanges() || pdfSource instanceof StreamSource) {
				com.solvalio.pdf.common.Dialogs.showMessage(getDocumentPane(),
						MessageLookup.get("SaveBeforeOptimizing"));
				return;
			}

			com.solvalio.pdf.common.PermissionChecker.checkOptimize(documentSource);

			// A signed document is refused unless the options allow signed documents; the
			// PDFException thrown here is shown by the catch below.
			if (com.solvalio.core.SignatureUtil.hasSignatures(documentSource) && !permissions.allowsSignedDocuments()) {
				throw new PDFException(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("OptimizerSignatureException"));
			}

			File selectedFile = com.solvalio.pdf.common.FileNameUtil.chooseFile(getMainFrame(),
					insertBeforeExtension(pdfSource.getName(), "_opt"), true,
					com.solvalio.pdf.common.FileNameUtil.SAVE,
					com.solvalio.pdf.common.FileFilters.pdfFilters(),
					com.solvalio.pdf.common.FileFilters.pdfFilters()[0], "pdf");

			if (selectedFile == null)
				return;

			new OptimizeWorker(pdfSource, selectedFile, event, getMainFrame()).execute();
		} catch (PDFException e) {
			getDocumentPane().displayError(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("Optimize"), e);
			e.printStackTrace();
		}
	}

	private String insertBeforeExtension(String orig, String insertion) {
		// Inserts text before the last dot, or at the end when there is no dot: report.pdf with
		// _opt gives report_opt.pdf, and readme gives readme_opt.
		int pos = orig.lastIndexOf(".");
		if (pos == -1)
			pos = orig.length();
		return new StringBuilder(orig.substring(0, pos)).append(insertion).append(orig.substring(pos, orig.length()))
				.toString();
	}

	/**
	 * Report an error
	 */
	@Override
	public void reportError(String title, Throwable e) {
		// Shows errors against parentFrame through StudioApplication.
		StudioApplication.showError(parentFrame, title, e);
	}

	public void setHandlerEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Import form data from FDF, XFDF, or XDP
	 */
	private void importFormData(String formatAction) {
		// Needs an open document with a form. The command picks the file extension and the
		// AcroForm import call; a command other than the three literals leaves filename null, and
		// nothing happens.
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		if (documentSource.getAcroForm() == null) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame,
					MessageLookup.get("Thereisnoforminpdf"));
			return;
		}

		String filename = null;
		if (formatAction == "ImportFormFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ImportFormXFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ImportFormXDP") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xdp" }, "xdp");
		}

		if (filename != null) {
			try {
				if (formatAction == "ImportFormFDF") {
					documentSource.getAcroForm().importFdf(filename);
				} else if (formatAction == "ImportFormXFDF") {
					documentSource.getAcroForm().importXfdf(filename);
				} else if (formatAction == "ImportFormXDP") {
					documentSource.getAcroForm().importXdp(filename);
				}
			} catch (PDFException e1) {
				// PDF errors go through reportError, and read errors show Errorreadingfile. Both
				// are logged under the source name, or cmdImportForm when there is none.
				Logger.logError(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportForm");
				reportError(MessageLookup.get("ImportForm"), e1);
			} catch (IOException e1) {
				Logger.logError(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportForm");
				com.solvalio.pdf.common.Dialogs.showError(parentFrame, MessageLookup.get("ImportForm"),
						MessageLookup.get("Errorreadingfile"), e1);
			}
		}
	}

	/**
	 * Run OCR on the document
	 * 
	 * @throws PDFPermissionException
	 */
	private void runOcr() throws PDFPermissionException {
		// Refuses on native Unix setups and needs modify and extract permission, whose refusal is
		// thrown to the caller. It then runs OcrTask with the dialog's page range, output type and
		// resolved language.
		if (getViewerSettings().isNativeUnix()) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame, MessageLookup.get("NativeUnixWarning"));
			return;
		}

		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check permissions
		com.solvalio.pdf.common.PermissionChecker.checkModify(documentSource);
		com.solvalio.pdf.common.PermissionChecker.checkExtract(documentSource);

		OcrDialog ocrSettings = new OcrDialog(this);

		if (ocrSettings.showDialog() != JOptionPane.OK_OPTION)
			return;

		// An initialization failure is reported, but the task below still starts.
		if (!OCRBridge.isInitialized()) {
			try {
				OCRBridge.initialize(null, OCRBridge.getDefaultPath());
			} catch (Exception e) {
				e.printStackTrace();
				reportError("Unable to initialize OCRBridge", e);
			}
		}

		PageRangeSelector pageSelector = ocrSettings.getPageRange();
		int outputType = ocrSettings.getOutputType();
		// The dialog's language is resolved against the default language in the settings.
		String languageCode = LanguageCodes.resolve(ocrSettings.getLanguage(),
				getDocumentView().getSettings().getDefaultLanguage());

		OcrTask ocrTask = new OcrTask(documentSource, parentFrame, pageSelector.getPages(documentSource),
				languageCode, documentSource.getPDFSource().getName(), outputType);
		ocrTask.setOption(ocrSettings.getOption());
		ocrTask.start();
	}

	/**
	 * Extract text from the document and save results to a txt file
	 * 
	 * @throws PDFPermissionException
	 */
	private void exportText() throws PDFPermissionException {
		// Proposes out_text.txt, or the file's base name plus .txt, and hands the chosen path to
		// extractTextToFile. A cancelled dialog passes null, which that thread ignores.
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		com.solvalio.pdf.common.PermissionChecker.checkExtract(documentSource);

		// Get the selected file
		String baseFilename = "out_text";
		if (documentSource.getFile() != null) {
			baseFilename = com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(), true);
		}

		String filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".txt", true,
				com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "txt" }, "txt");

		extractTextToFile(filepath, documentSource);
	}

	private void extractTextToFile(final String outputPath, final DocumentSource documentSource) throws PDFPermissionException {
		@SuppressWarnings("serial")
		Thread t = new Thread() {
			@Override
			public void run() {
				if (outputPath != null) {
					ProgressDialog progDlg = ProgressDialog.create(parentFrame,
							MessageLookup.get("ExtractText"), true);

					progDlg.setVisible(true);

					BufferedWriter bw = null;
					try {
						OutputStream output = new FileOutputStream(outputPath);
						// Byte order mark for UTF-16LE
						output.write(0xFF);
						output.write(0xFE);

						OutputStreamWriter osw = new OutputStreamWriter(output,
								"UTF-16LE");
						bw = new BufferedWriter(osw);
						// Extract the text and write out to file

						for (int pageIndex = 0; pageIndex < documentSource.getPageCount() && progDlg.isActive(); pageIndex++) {
							// Progress is (pageIndex+1)*100/pageCount; page index 1 of 4 shows 50.
							progDlg.setProgress(((pageIndex + 1) * 100) / documentSource.getPageCount(),
									new StringBuilder(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("Page")).append(" ")
											.append(pageIndex + 1).append(" ")
											.append(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("of")).append(" ")
											.append(documentSource.getPageCount()).toString());

							String pageText = documentSource.getText(pageIndex);

							// Empty pages write nothing, not even a line break, and no line break
							// follows the last page. Page texts A, empty and B give A, a break,
							// then B.
							if (pageText.length() > 0) {
								bw.write(pageText);

								if (pageIndex != documentSource.getPageCount() - 1) {
									bw.newLine();
								}
							}
						}
					} catch (final Throwable e) {
						Logger.log(e);

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								reportError(MessageLookup.get("ExtractText"), e);
							}
						});
					} finally {
						// Closing the BufferedWriter closes the writer chain down to the file
						// stream.
						if (bw != null) {
							try {
								bw.close();
							} catch (IOException e1) {
								// Shouldn't happen
							}
						}
						progDlg.dispose();
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Export form data
	 */
	private void exportFormData(String formatAction) {
		// Needs an open document with a form. The command picks the extension and the export call;
		// XDP also needs an XFA form, and its absence is reported as an error.
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		if (documentSource.getAcroForm() == null) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame, MessageLookup.get("Thereisnoforminpdf"));
			return;
		}

		String baseFilename = "out_form";
		if (documentSource.getFile() != null) {
			baseFilename = new StringBuilder(com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(),
					true)).append("_form").toString();
		}

		String filepath = null;
		if (formatAction == "ExportFormFDF") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".fdf", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ExportFormXFDF") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xfdf", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ExportFormXDP") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xdp", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xdp" }, "xdp");
		} else if (formatAction == "ExportFormXML") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xml", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xml" }, "xml");
		} else if (formatAction == "ExportFormCSV") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".csv", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "csv" }, "csv");
		} else if (formatAction == "ExportFormText") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".txt", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "txt" }, "txt");
		}

		if (filepath != null) {
			// The wait cursor covers the export and is restored afterwards, also after a reported
			// failure, because the catch does not rethrow.
			Cursor c = getDocumentPane().getRootPane().getContentPane().getCursor();

			parentFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			getDocumentPane().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try {
				if (formatAction == "ExportFormFDF") {
					documentSource.getAcroForm().exportFdf(filepath, true);
				} else if (formatAction == "ExportFormXFDF") {
					documentSource.getAcroForm().exportXfdf(filepath, true);
				} else if (formatAction == "ExportFormXDP") {
					if (!documentSource.getAcroForm().hasXfa()) {
						throw new PDFException("No XFA form present.");
					}

					documentSource.getAcroForm().exportXdp(filepath, true);
				} else if (formatAction == "ExportFormXML") {
					documentSource.getAcroForm().exportXml(filepath, false, true);
				} else if (formatAction == "ExportFormCSV") {
					documentSource.getAcroForm().exportCsv(filepath, true);
				} else if (formatAction == "ExportFormText") {
					documentSource.getAcroForm().exportText(filepath, true);
				}
			} catch (Exception e2) {

				Logger.logError(e2,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdExportForm");
				reportError(MessageLookup.get("ExportForm"), e2);
			}

			parentFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocumentPane().getRootPane().getContentPane().setCursor(c);
		}
	}

	/**
	 * Import annotations from FDF, XFDF, or PDF
	 */
	private void importAnnotations(String formatAction) {
		// Imports comments from the chosen file and records them as one compound undo entry named
		// ImportComments.
		DocumentPane documentView = getDocumentPane();
		DocumentSource documentSource = (DocumentSource) documentView.getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		String filename = null;
		if (formatAction == "ImportAnnotsFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ImportAnnotsXFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ImportAnnotsPDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "pdf" }, "pdf");
		}

		if (filename != null) {
			try {
				Vector<?> importedAnnots = null;
				if (formatAction == "ImportAnnotsFDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsFdf(filename);
				} else if (formatAction == "ImportAnnotsXFDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsXfdf(filename);
				} else if (formatAction == "ImportAnnotsPDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsFromDocument(DocumentView.loadDocument(filename,
							getDocumentPane().getLoadContext()));
				}

				if (importedAnnots != null && importedAnnots.size() > 0) {
					Vector<Object> annots = new Vector<Object>();
					// The import result is a flat vector of triples: annotation, page number and
					// flag, so six entries make two edits. A TRUE flag makes an
					// ImportedAnnotationEdit; anything else makes an AddAnnotationEdit.
					for (int x = 0; x < importedAnnots.size(); x += 3) {
						Vector<Object> addAnnot = new Vector<Object>();
						addAnnot.add(importedAnnots.get(x));
						int pageNum = ColorUtil.toInt(importedAnnots
								.get(x + 1));
						if (importedAnnots.get(x + 2) == Boolean.TRUE) {
							ImportedAnnotationEdit a = new ImportedAnnotationEdit(addAnnot, documentView,
									pageNum);
							annots.add(a);
						} else {
							AddAnnotationEdit a = new AddAnnotationEdit(addAnnot, documentView, pageNum,
									false, false);
							annots.add(a);
						}
					}

					CompoundEdit commentList = new CompoundEdit(annots);
					commentList.setName(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("ImportComments"));

					((DocumentUndoManager) documentView.getUndoManager()).addEdit(commentList);
				}
			} catch (Throwable e1) {
				Logger.logError(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportAnnots");
				reportError(com.solvalio.pdf.common.PdfLabels.LabelResources.getString("ImportComments"), e1);
			}
		}
	}

	/**
	 * Create a new document
	 */
	private void createNewDocument() {
		// The helper is shown with the current document. Its result is opened only when the pane
		// has no document.
		NewDocumentHelper helper = new NewDocumentHelper();
		helper.show((DocumentSource) getDocumentPane().getDocument(), getMainFrame(), getDocumentView());
		if (getDocumentPane().getDocument() == null && helper.getDocument() != null) {
			getDocumentView().openDocument(getDocumentPane(), helper.getDocument());
		}
	}

	private void exportImagesJpeg() {
		// The four image export methods differ only in the format name passed to ImageExporter.
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "JPEG", getDocumentView());
	}

	private void exportImagesTiff() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "TIFF", getDocumentView());
	}

	private void exportImagesPng() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "PNG", getDocumentView());
	}

	private void exportImagesGif() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "GIF", getDocumentView());
	}

	private void exportDocument() {
		// Shows DocumentExporter after the document check and the export permission check.
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		DocumentExporter exporter = new DocumentExporter();
		exporter.show(parentFrame, getDocumentView());
	}

	private void exportAllImages() {
		// Writes every image resource of the document to its own file. The chosen path gives the
		// base and the extension, so out_image.png yields out_image1.png, out_image2.png and so
		// on.
		final DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(documentSource, parentFrame))
			return;

		String baseFilename = com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(),
				true);
		final String path = com.solvalio.pdf.common.FileNameUtil.choosePathWithFilter(parentFrame, baseFilename
				+ "_image.png", true, com.solvalio.pdf.common.FileNameUtil.SAVE,
				com.solvalio.pdf.common.FileFilters.imageFilters(false), com.solvalio.pdf.common.FileFilters.imageFilters(false)[1], null);

		if (path != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ProgressDialog progDlg = ProgressDialog.create(parentFrame,
							MessageLookup.get("ExportAllImages"), true);
					progDlg.setVisible(true);

					try {
						String basename = ColorUtil.removeExtension(path);
						String ext = ColorUtil.getExtension(path);
						// The screen resolution is used as the image resolution for every writer.
						float res = Toolkit.getDefaultToolkit()
								.getScreenResolution();

						List<?> imgs = documentSource.getImageResources().toList();

						for (int imgIndex = 0; imgIndex < imgs.size() && progDlg.isActive(); imgIndex++) {
							BufferedImage bImg = ((ImageResource) imgs.get(imgIndex)).getImage();

							FileOutputStream output = new FileOutputStream(basename + (imgIndex + 1) + "."
									+ ext);
							try {
								// PNG, TIFF or TIF, and GIF choose their writers by extension,
								// ignoring case. Any other extension is written as JPEG at quality
								// 1.0.
								if (ColorUtil.equalsIgnoreCase("png", ext)) {
									PngWriter.write(output, bImg, res, res);
								} else if (ColorUtil.equalsIgnoreCase("tiff", ext) || ColorUtil.equalsIgnoreCase("tif", ext)) {
									TiffWriter.write(output, bImg, new TIFFOptions((int) res, "PackBits"));
								} else if (ColorUtil.equalsIgnoreCase("gif", ext)) {
									GifWriter.write(output, bImg, res, res);
								} else {
									JpegWriter
											.write(output, bImg, (int) res, (int) res, 1.0f);
									output.flush();
								}
							} finally {
								// Each file is closed and progress advanced in finally; image 2 of
								// 3 shows 66.
								output.close();
								progDlg.setProgress((int) (((double) imgIndex + 1) / imgs.size() * 100), (imgIndex + 1) + " "
										+ com.solvalio.pdf.common.PdfLabels.LabelResources.getString("of") + " " + imgs.size());
							}
						}

					} catch (Throwable e) {
						Logger.log(e);
						reportError(e.getMessage(), e);
					} finally {
						progDlg.dispose();
					}
				}
			});
			t.start();
		}
	}
	/**
	 * Filled by addCustomMenus. impose also uses impositionMenuIndex when it rebuilds its submenu.
	 */
	protected static int splitMenuIndex = -1;
	protected static int impositionMenuIndex = -1;
	
 	@Override
	protected void openStartupFiles(WindowEvent windowevent, final String[] args) {

		// Loads scan profiles, sets up the frame and the recent file menus, opens the start-up
		// arguments on the event thread, and builds the stamp, signature and profile menus. Each
		// phase logs how long it took.
		long startTime = System.currentTimeMillis();
		loadScanProfiles();
		Logger.logElapsed(startTime, "Load scan profiles"); //$NON-NLS-1$

		initializeFrame();

		long recent = System.currentTimeMillis();

		getViewerSettings().getRecentFiles().fillMenu(frame.getRecentFilesMenu());
		frame.setRecentFiles(application.getPreferences().getRecentFiles().getEntries());
		getViewerSettings().getRecentFiles().fillMenu(frame.getRecentFilesToolbarMenu());
		
		Logger.logElapsed(recent, "Load recent files"); //$NON-NLS-1$

		application.refreshFrame(frame);
		
		if (enabled) {
			updateRibbonWidth();
		}

		if (args != null && args.length >= 1) {
			// startupTaskStarted makes the start-up task run only once. With arguments it runs on
			// the event thread, and without them on a new thread.
			if (!startupTaskStarted) {
				startupTaskStarted = true;

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						runStartupTask(getViewerSettings());
					}
				});
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override	
				public void run() {
					// With a leading "/A" flag only the last argument is opened
					for (int i = ColorUtil.isEqual(args[0], "/A") ? args.length - 1 : 0; i < args.length; ++i) { //$NON-NLS-1$
						String filename = args[i];
						// A path that does not exist and starts with a single backslash gets a
						// second one, so a path beginning \server becomes \\server.
						if (!(new File(filename).exists())) {
							if (filename.length() >= 2 && filename.charAt(0) == '\\' && filename.charAt(1) != '\\') {
								filename = '\\' + filename;
							}						
						}
						
						try {
							String[] arg = args;

							if (filename.toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
								FilePDFSource source = new FilePDFSource(filename);
								// With scan profiles enabled and no /A flag, a matching scan
								// profile replaces the arguments with /A and the profile name.
								if (application.getPreferences().useScanProfiles() && !ColorUtil.isEqual(args[0], "/A")) { //$NON-NLS-1$
									ScanProfile scanProfile = application.findScanProfile(source);
									if (scanProfile != null) {
										arg = new String[] {"/A", scanProfile.getName()};  //$NON-NLS-1$
									}
								}
								application.openDocument(getViewerPane(), source, arg);
								
							} else { // Let the document view load the file with the preferred document handler.
								getDocumentView().openDocument(getViewerPane(), filename, args);
							}
							
						} catch (Throwable e) {
							Logger.log(e);
							showError(LabelResources.bundle.getString("OpeningDocument"), e); //$NON-NLS-1$
						}
					}
				}
			});

		} else {
			if (!startupTaskStarted) {
				startupTaskStarted = true;

				new Thread(new Runnable() {
					public void run() {
						runStartupTask(getViewerSettings());
					}
				}).start();
			}
		}

		long stamp = System.currentTimeMillis();

		// The menu bar stamp menu is enabled only outside the Mac platform; the button menu is
		// enabled whenever stamp menus are on.
		getDocumentView().buildStampMenu(this, getMainFrame().getStampMenu(),
				getViewerSettings().getStamps(),
				getDocumentView().getStudioSettings().isStampMenuEnabled() && !Platform.isMac());
		
		getDocumentView().buildStampMenu(this, getMainFrame().getStampButtonMenu(),
				getViewerSettings().getStamps(),
				getDocumentView().getStudioSettings().isStampMenuEnabled());

		getDocumentView().buildSignatureMenu(this, getMainFrame().getSignMenu(),
				getViewerSettings().getSignatureProfiles(), true);

		// The sign button signs directly unless a fast sign stamp is set; in that case it sends
		// CustomStamp.
		getMainFrame().getSignButton().setActionCommand(getViewerSettings().getFastSignStamp() == null ? "SignDocument" : "CustomStamp"); //$NON-NLS-1$ //$NON-NLS-2$
		Logger.logElapsed(stamp, "Load stamp/fast sign menus"); //$NON-NLS-1$
		
		long profiles = System.currentTimeMillis();
		
		addCustomMenus();
		
		Logger.logElapsed(profiles, "Load profile menus"); //$NON-NLS-1$
		
		getViewerPane().getRootPane().getContentPane().requestFocus();
	}
	
	/**
	 * Inserts the header/footer and watermark submenus, and, when profile menus are on, the split,
	 * optimize and imposition submenus, at positions found in the live menus.
	 */
	public void addCustomMenus() {
		// Menu positions are looked up once and shared by all instances
		if (editMenuIndex == -1) {
			// Each index is looked up only while it is -1, and it is static, so the first lookup
			// is shared by every instance. indexOf returns -1 when the item is absent, which
			// leaves the index open for a later lookup.
			editMenuIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getHeaderFooterItem());
		}
		if (viewIndex == -1) {
			viewIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getWatermarkItem());
		}
		if (splitMenuIndex == -1) {
			splitMenuIndex = Arrays.asList(getMainFrame().getPagesMenu().getMenuComponents()).indexOf(getMainFrame().getSplitItem());
		} 
		if (dockIndex == -1) {
			dockIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getOptimizeItem());
		}
		if (impositionMenuIndex == -1) {
			impositionMenuIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getImpositionItem());
		}

		getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), editMenuIndex,
				EditStrings.bundle.getString("Add"), "HeaderCreate", null, Messages.bundle.getString("HeaderFooter"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				EditStrings.bundle.getString("Remove"), "HeaderRemove", "CustomHeader", getViewerSettings().getHeaderFooterProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), viewIndex, EditStrings.bundle.getString("Add"), "WatermarkCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				Messages.bundle.getString("Watermark"), EditStrings.bundle.getString("Remove"), "WatermarkRemove", "CustomWatermark", getViewerSettings().getWatermarkProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		if (getViewerSettings().hasProfileMenus()) {
			getDocumentView().insertSubmenu(this, getMainFrame().getPagesMenu(), splitMenuIndex,
					Messages.bundle.getString("CustomSplit") + "...", "SplitDocument", null, Messages.bundle.getString("SplitDocument"), null, null, "CustomSplit", getViewerSettings().getSplitProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			// After insertion, the entry at dockIndex is cast to JMenu, and the optimize settings
			// item is placed at position 1 in it.
			getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), dockIndex,
					LabelResources.bundle.getString("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getKeyStrokes().get("OptimizeCreate"), Messages.bundle.getString("Optimizer"), null, null, "CustomOptimize",  OptimizerProfiles.getProfiles()); //$NON-NLS-1$

			getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), impositionMenuIndex,
					Messages.bundle.getString("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getKeyStrokes().get("Imposition"), Messages.bundle.getString("Imposition"), null, null, "ImpositionProfile", ImpositionProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$
			((JMenu) getMainFrame().getDocumentMenu().getItem(dockIndex)).insert(getMainFrame().getOptimizeSettingsItem(), 1);
		}
	}


	@Override
	public void onClose(DocumentWindow source) { 
		// Marks the handler inactive, saves the frame state, unregisters from the document view,
		// cleans up, and disposes the ribbon controller when there is one.
		active = false;

		getDocumentView().refreshFrame(getMainFrame());
		getDocumentView().saveState();
		getDocumentView().removeController(this);

		cleanUp();

		if (ribbonController != null) {
			ribbonController.dispose();
		}
	}

	@Override
	public void onDocumentOpened(DocumentWindow source, String filename, File extraWindowFile) {
		// After the base class, recomputes the divider when needed, then restarts or abandons the
		// form editor as onTaskShow does, using verifyEditable and confirmModification as the
		// checks. When the edit task is selected, the ribbon controller is told about it again.
		super.onDocumentOpened(source, filename, extraWindowFile);
		
		if (!enabled || getMainFrame().needsLayout()) {			
			updateRibbonWidth();
			
			enabled = true;
		}
		
		if (getViewerPane().getDocument() != null && formEditor != null && formEditor.getPane() != null) {
			
			FormEditState.setActive(formEditor.getPane(), Boolean.FALSE);
			formEditor.reset();
			
			boolean showTemplateView = false;
			
			try {
				PermissionUtil.verifyEditable(getViewerPane().getDocument());
			} catch (PDFPermissionException pe) {
				showError(null, pe);
				showTemplateView = true;
			}
			
			if (!showTemplateView) {
				if (!((DocumentViewer) getViewerPane()).confirmModification(true)) {
					showTemplateView = true;
				}
			}
			
			// Abandoning selects the form task and, without a menu bar, adds the EditFields item.
			// The default mode button is clicked in both cases.
			if (showTemplateView) {
				if (ribbonController != null) {
					frame.getRibbon().setSelectedTask(frame.getTaskRegistry().getFormTask().getRibbonTask());
					if (frame.getJMenuBar() == null) {
						addMenuItem("EditFields", (KeyStroke) KeyBindings.getKeyStrokes().get("EditFields"), this); //$NON-NLS-1$
					}
				}
				getViewerPane().getModeButtons().getDefaultModeButton().doClick();
			} else {
				FormEditState.setActive(getViewerPane(), Boolean.TRUE);
				formEditor.start();
			}
		}
		
		if (ribbonController != null) {
			if (frame.getRibbon().getSelectedTask() == frame.getTaskRegistry().getEditTask().getRibbonTask()) {
				ribbonController.taskSelected(new PropertyChangeEvent(this, null, null,
						frame.getTaskRegistry().getEditTask().getRibbonTask()));
			}
		}
	}


	private void updateRibbonWidth() {
		// With a stored side panel width and an expanded split pane, the divider is placed that
		// many pixels from the right edge: a frame 1200 wide with 300 stored gives 900. Otherwise
		// the active panel's own width is used.
		if (getDocumentView().getStudioSettings().getSidePanelWidth() > 0 && !getMainFrame().getSplitPane().isCollapsed()) {
			getMainFrame().getSplitPane().setDividerLocation(getMainFrame().getWidth() - getViewerSettings().getSidePanelWidth());
			getMainFrame().getSideBar().getActivePanel().setExpanded(getMainFrame().getSideBar().getState() != 1);
		} else {
			getMainFrame().getSplitPane().setDividerLocation(getMainFrame().getWidth() - ((SidePanel) getMainFrame().getSideBar().getActivePanel()).panelWidth);
		}
	}


	/**
	 * Updates the View menu from the viewer settings.
	 */
	@Override
	protected void updateViewMenu() {
		super.updateViewMenu();
		// Also sets the view option item's selection from the settings.
		getMainFrame().getViewOptionItem().setSelected(getViewerSettings().isViewOptionSelected());
	}
	
	@Override
	public ExtendedPdfFrame getMainFrame() {
		return (ExtendedPdfFrame) frame;
	}

	private void insertPagesFromPdf() {
		// Asks for a PDF, lets InsertPagesDialog build the operation, and applies it on a new
		// thread with a cancelable progress dialog. A cancelled dialog returns null, and nothing
		// runs.
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		FileFilter[] filters = FileFilters.getPdfFilters();
		String filePath = FileNameUtil.chooseFile(frame, null, false,
				FileNameUtil.OPEN_DIALOG, filters, filters[0], "pdf"); //$NON-NLS-1$
		if (filePath != null) {
			
			InsertPagesDialog insertDialog = new InsertPagesDialog(this, filePath);
			final InsertOperation source = insertDialog.showDialog();
			
			if (source == null) {
				return;
			}
			
			new Thread() {
				public void run() {
					applyStamp(source,
							ProgressDialog.createCancelable(frame,
									Messages.bundle.getString("InsertPagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
		}
	}

	private void extractPages() {
		// Extracts pages into a new document on a new thread. The dialog values are read on the
		// event thread, and a null operation ends the thread at once.
		final DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}
		
		ExtractPagesDialog extractDialog = new ExtractPagesDialog(this);
		final DocumentOperation operation = extractDialog.getExtractOperation();
		final PageOperation target = extractDialog.getFollowUpOperation();
		final String extractedName = extractDialog.getDocumentName();
		
		new Thread() {
			public void run() {
				if (operation == null) {
					return;
				}
				
				final ProgressDialog monitor = ProgressDialog.create(frame,
						Messages.bundle.getString("ExtractPagesToPDF")); //$NON-NLS-1$

				try {

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							monitor.setVisible(true);
						}
					});

					// Work on a copy of the document made through a compressed temporary file
					File temp = File.createTempFile("tmp", "ext");  //$NON-NLS-1$//$NON-NLS-2$
					// The document is copied by saving it deflated to a temporary file and loading
					// it back through an inflater, so the operation works on a separate copy.
					temp.deleteOnExit();
					DeflaterOutputStream os = new DeflaterOutputStream(
							new FileOutputStream(temp));
					try {
						doc.save(os);
					} finally {
						os.close();
					}

					InflaterInputStream is = new InflaterInputStream(
							new FileInputStream(temp));
					DocumentSource extractedDoc = StudioApplication.loadDocument(
							new StreamPDFSource(is, LabelResources.bundle.getString("Untitled")), getViewerPane()); //$NON-NLS-1$

					Hashtable hashtable = new Hashtable();
					hashtable.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					hashtable.put("Filename", getViewerPane().getDocument().getPDFSource().getName()); //$NON-NLS-1$
					hashtable.put("Filepath", getViewerPane().getDocument().getPDFSource().getPath()); //$NON-NLS-1$
					hashtable.put("Author", UserInfo.getUserName()); //$NON-NLS-1$
					final String filename = operation.execute(extractedDoc, hashtable, monitor, (DocumentViewer) getViewerPane());
					
					// A result with no pages ends quietly; the monitor is still disposed in
					// finally.
					if (extractedDoc.getPageCount() == 0) {
						return;
					}
					
					// Continues only while the monitor is running. The copy goes through
					// DocumentCleaner, is saved and reloaded again, and is opened as a new
					// document marked through DocumentStatus. The follow-up operation, when set,
					// runs on the source document.
					if (monitor.isRunning()) {
						DocumentCleaner.clean(extractedDoc);
						File formTemp = File.createTempFile("tmp", "ext");  //$NON-NLS-1$//$NON-NLS-2$
						formTemp.deleteOnExit();
						DeflaterOutputStream formOs = new DeflaterOutputStream(
								new FileOutputStream(formTemp));
						extractedDoc.save(formOs);
						formOs.close();

						InflaterInputStream formIs = new InflaterInputStream(
								new FileInputStream(formTemp));
						final StreamPDFSource source = new StreamPDFSource(formIs, extractedName);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (!ColorUtil.isEmpty(filename)) {
									DialogUtil.showMessage(frame, filename);
								}
								try {
									DocumentStatus.mark((DocumentSource) getDocumentView()
											.openPdfDocument(getViewerPane(), (DocumentInput) source).getViewerPane().getDocument(), true);
								} catch (PDFException ex) {
									ex.printStackTrace();
									showError(Messages.bundle.getString("ExtractPagesToPDF"), ex); //$NON-NLS-1$
								}
							}
						});
						
						if (target != null) {
							target.execute(doc, hashtable, monitor, (DocumentViewer) getViewerPane());
						}
					}
				} catch (final Throwable e) {
					Logger.log(e);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showError(Messages.bundle.getString("ExtractPagesToPDF"), e); //$NON-NLS-1$
						}
					});
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							monitor.dispose();
						}
					});
				}
			}
		}.start();
	}

	private void showDocumentInfo() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			final DocumentInfoDialog docInfo = new DocumentInfoDialog();
			docInfo.showInfo(this, doc);
		}
	}

	private void rotatePages() {
		// Editing is finished before the document check. The dialog returns a range with start,
		// end, step and rotation, and the rotation is added to each selected page's rotation
		// modulo 360.
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		EditSupport.finishEditing((EditablePane) getViewerPane());

		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		PageRange pages = RotatePagesDialog.showDialog(this, doc);
		if (pages != null) {
			int count = 0;
			// Counts the pages first to size the arrays; start 2, end 7 and step 2 give zero-based
			// indices 1, 3 and 5, so three pages.
			for (int i = pages.startPage - 1; i < pages.endPage; i += pages.step) {
				count++;
			}
			
			DocumentPage[] selectedPages = new DocumentPage[count];
			int[] fromRotation = new int[count];
			int[] toRotation = new int[count];

			int t = 0;
			for (int i = pages.startPage - 1; i < pages.endPage; i += pages.step) {
				DocumentPage p = doc.getPageAt(i);
				selectedPages[t] = p;
				fromRotation[t] = p.getPageRotation();
				// A page at 270 rotated by 180 ends at 90.
				toRotation[t] = (p.getPageRotation() + pages.rotation) % 360;
				t++;
			}

			try {
				// All rotations form one RotatePagesEdit in the undo manager.
				RotatePagesEdit edit = new RotatePagesEdit(getViewerPane(),
						selectedPages, fromRotation, toRotation);
				((EditHistory) getViewerPane().getUndoManager()).addEdit(edit);
			} catch (PDFException e) {
				showError(EditStrings.bundle.getString("RotatePage"), e); //$NON-NLS-1$
			}
		}
	}

	private void reversePages() {
		// Reverses the page order by moving the last page to each position from the front: ABCD
		// becomes DABC, then DCAB, then DCBA after n - 1 moves.
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		int pageIndex = getViewerPane().getCurrentPage() - 1;
		try {
			for (int i = 0; i < doc.getPageCount() - 1; i++) {
				doc.movePage(doc.getPageCount() - 1, i);
			}
			
			// Goes to the new position of the page that was shown: zero-based index p moves to
			// page number n - p, so page 1 of 4 becomes page 4.
			getViewerPane().gotoPage(doc.getPageCount() - pageIndex);
		} catch (PDFException e) {
			showError(LabelResources.bundle.getString("ReversePages"), e); //$NON-NLS-1$
		}
	}

	public void changeDocument() {
		// Opens the change document dialog after the document check and the change permission
		// check.
		DocumentSource selectedDoc = (DocumentSource) getViewerPane().getDocument();
		if (selectedDoc == null) {
			showNoDocumentMessage();
			return;
		}

		if (!PermissionUtil.verifyChange(getViewerPane().getDocument(), frame, PermissionUtil
				.describeAction(LabelResources.bundle.getString("ChangeDocument")))) { //$NON-NLS-1$
			return;
		}

		ChangeDocumentDialog.showDialog(getViewerPane(), frame,
				getDocumentView(), null, null, null);
	}
	
	
	private void showHeaderFooterDialog() {
		// Opens the header/footer dialog with the stored dialog settings after a modify check;
		// with no document it does nothing.
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			return;
		}

		// First check the document permissions
		if (!PermissionUtil.verifyModifiable(doc, frame))
			return;

		HeaderFooterDialog eui = new HeaderFooterDialog(frame, getViewerPane());
		eui.applySettings(application.getPreferences().getDialogSettings());
		eui.showDialog();
	}

	private void impose(ImpositionProfile profile) {
		// A profile is applied directly. Without one, the dialog runs and the profiles and submenu
		// are reloaded. A non-null result opens as a new document; a PDFException leaves the
		// result null.
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			DocumentSource result = null;
			if (profile != null) {
				try {
					result = profile.getImposer().apply(doc);
				} catch (PDFException e) {
					showError(e.getMessage(), e);
				}
			} else {
				ImpositionDialog imp = new ImpositionDialog(
						frame, getViewerPane());
				imp.applySettings(application.getPreferences().getDialogSettings());
				result = imp.showDialog();
				ImpositionProfiles.reload();
				getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(), impositionMenuIndex,
						Messages.bundle.getString("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getKeyStrokes().get("Imposition"), Messages.bundle.getString("Imposition"), null, null, "ImpositionProfile", ImpositionProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$

			}
			
			if (result != null) {
				getDocumentView().createNewDocument(getViewerPane(), result);
			}
		}
	}

	private void optimizeDocument2() {
		// Opens OptimizeDialog after a modify check.
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			if (!PermissionUtil.verifyModifiable(doc, frame)) {
				return;
			}
			
			OptimizeDialog optui = new OptimizeDialog(getMainFrame(), getViewerPane());
			optui.showDialog();
		}
	}

	private void replacePages() {
		// Asks for a PDF, checks that it can be read, lets ReplacePagesDialog build the operation,
		// and applies it on a new thread. A PDFException while loading is printed, and the dialog
		// still opens.
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		FileFilter[] filters = FileFilters.getPdfFilters();
		String filePath = FileNameUtil.chooseFile(frame, null, false,
				FileNameUtil.OPEN_DIALOG, filters, filters[0], "pdf"); //$NON-NLS-1$
		if (filePath != null) {
			
			if (ColorUtil.equalsIgnoreCase(FileUtil.getExtension(filePath), "pdf")) { //$NON-NLS-1$
				try {
					DocumentSource otherDoc = StudioApplication.loadDocumentFile(filePath, getViewerPane());
					
					if (!PermissionUtil.verifyReadable(otherDoc, frame)) {
						return;
					}
				} catch (PDFException ex) {
					ex.printStackTrace();
				}
			}
			
			ReplacePagesDialog replaceUI = new ReplacePagesDialog(this, filePath);
			final DocumentOperation source = replaceUI.getOperation();
			
			if (source == null) {
				return;
			}
			
			// The page check and gotoPage run right after the thread starts, not after it ends.
			final int savePageIndex = getViewerPane().getCurrentPage();
			
			new Thread() {
				public void run() {
					applyStamp(source,
							ProgressDialog.createCancelable(frame,
									Messages.bundle.getString("ReplacePagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
			
			if (replaceUI.keepsPage(savePageIndex)) {
				getViewerPane().gotoPage(savePageIndex);
			}
		}
	}
	
	private void splitDocument3() {
		// Shows SplitDialog for the open document.
		if (getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}
		new SplitDialog(this, (DocumentSource)getViewerPane().getDocument()).showDialog();
	}
	
	@Override
	public StudioSettings getViewerSettings() {
		// Every settings lookup here goes to the same StudioSettings object of the document view.
		return getDocumentView().getStudioSettings();
	}

	@Override
	protected PageTabs openDocumentFile(File f, DocumentWindow extraWindowFile) throws PDFException {
		
		// The extension test ignores case, so File.PDF opens as a PDF; other files go through the
		// document view's handler.
		String ext = FileUtil.getFileExtension(f);
		if (ext != null) {
			ext = ext.toLowerCase();
		}
		
		if ("pdf".equals(ext)) { //$NON-NLS-1$
			return getDocumentView().openPdfDocument(extraWindowFile, new FilePDFSource(f));
		} else { // Let the document view load the file with the preferred document handler.
			return getDocumentView().openFile(extraWindowFile, f.getAbsolutePath());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		// ToolSizeProperty comes from the content edit options wired in installDocumentUi, and its
		// new value must be an Integer. Other properties go to PageTabs.
		if (ev.getPropertyName().equals("ToolSizeProperty")) { //$NON-NLS-1$
			getViewerSettings().setToolSize((Integer)ev.getNewValue());
		} else {
			super.propertyChange(ev);
		}
	}
	
	private boolean hasDocument(){
		// Shows the no document message whenever it returns false.
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return false;
		}
		return true;
	}
	
	private void selectActiveViewMode() {
		// Clicks the button for the selected mode item, testing default, alternate, then
		// navigator. With none selected, nothing happens.
		if (getViewerPane().getModeMenu().getModeItems().getDefaultModeItem().isSelected()) {
			getViewerPane().getModeButtons().getDefaultModeButton().doClick();
		} else if (getViewerPane().getModeMenu().getModeItems().getAlternateModeItem().isSelected()) {
			getViewerPane().getModeButtons().getAlternateModeButton().doClick();
		} else if (getViewerPane().getModeMenu().getModeItems().getNavigatorModeItem().isSelected()) {
			getViewerPane().getNavigator().getModeButton().doClick();
		}
	}
	
	
	@Override
	public void mousePressed(MouseEvent e) {
		// The app button opens the application menu. Otherwise a popup trigger shows the frame
		// popup outside form editing and the form editor's popup inside it.
		if (e.getSource() == frame.getAppButton()) {
			application.showAppMenu(frame);
		} else if (e.isPopupTrigger() && !FormEditState.isActive(getViewerPane())) {
			frame.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		} else if (e.isPopupTrigger() && FormEditState.isActive(getViewerPane()) && formEditor != null) {
			formEditor.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}
	/**
	 * Read by setScanMenusEnabled; addCustomMenus does not fill it.
	 */
	protected static int scanMenuIndex = -1;

	@Override
	public void mouseReleased(MouseEvent e) {
		// Release also checks the popup trigger, because platforms report it on press or on
		// release. This handler tests the form field mode and shows the context menu.
		if (e.isPopupTrigger() && !ModeUtil.isFormFieldMode(getDocumentPane())) {
			frame.getContextMenu().show(e.getComponent(), e.getX(), e.getY());
		} else if (e.isPopupTrigger() && ModeUtil.isFormFieldMode(getDocumentPane()) && formEditor != null) {
			formEditor.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public StudioView getDocumentView() {
		// Casts the application to StudioView.
		return (StudioView) app;
	}

	/**
	 * Flips the edit controller's active state and resyncs the frame toggles.
	 */
	private void toggleEditController() {
		((EditorPane) getDocumentPane()).getEditController().setActive(
				!((EditorPane) getDocumentPane()).getEditController().isActive());
		syncSelectionState(getDocumentPane());
	}

	@Override
	protected void initActions() {
		super.initActions();

		AbstractAction selectAllAction = new AbstractAction("SelectAll") {
			public void actionPerformed(ActionEvent e) {
				// Select all: in selection mode it selects the visible annotation components on
				// the current page, only field components in form field mode. In content edit mode
				// it selects all content. Otherwise it clicks the form select button and selects
				// all fields if that mode follows.
				PanelMode glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();

				if (ModeUtil.isSelectionMode(getDocumentPane())) {
					// First let's find all the objects that might be selected
					PageContainer pageContainer = (PageContainer) getDocumentPane().getPageContainer(
							getDocumentPane().getCurrentPage());

					Vector<SelectableComponent> selectable = new Vector<SelectableComponent>();
					for (int i = 0; i < pageContainer.getComponentCount(); i++) {
						Component cmp = pageContainer.getComponent(i);
						if (cmp instanceof AnnotationComponent && cmp.isVisible()
								&& (!ModeUtil.isFormFieldMode(getDocumentPane()) || cmp instanceof FieldComponent)) {
							selectable.add((SelectableComponent) cmp);
						}
					}

					// Are there selectable objects on this page?
					if (selectable.size() > 0) {
						getDocumentPane().getSelectionModel().select(selectable.toArray(new SelectableComponent[0]));
					}
				} else {
					if (glassPane instanceof ContentEditMode) {
						((ContentEditMode) glassPane).selectAll();

					} else {
						// Activate the selection tool, then select all fields
						getDocumentPane().getFormToolbar().getSelectButton().doClick();
						glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();
						if (glassPane instanceof FieldSelectionMode) {
							((FieldSelectionMode) glassPane).selectAll();
						}
					}
				}
			}
		};
		frame.getRootPane().getActionMap().put("SelectAll", selectAllAction);

		KeyStroke appExitKey = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		// The menu shortcut plus A triggers select all anywhere in the focused window, and adding
		// Shift triggers deselect all. The action key DeselctAll must be spelled the same way in
		// both maps.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(appExitKey, "SelectAll");

		AbstractAction deselectAllAction = new AbstractAction("DeselctAll") {

			@Override
			public void actionPerformed(ActionEvent e) {
				PanelMode glassPane = ((ModeGlassPane) getDocumentPane().getRootPane().getGlassPane()).getMode();

				if (ModeUtil.isSelectionMode(getDocumentPane())) {
					getDocumentPane().getSelectionModel().clear();
				} else {
					if (glassPane instanceof ContentEditMode) {
						((ContentEditMode) glassPane).deselectAll();
					} else if (glassPane instanceof FieldSelectionMode) {
						((FieldSelectionMode) glassPane).deselectAll();
					}
				}
			}
		};
		frame.getRootPane().getActionMap().put("DeselctAll", deselectAllAction);

		appExitKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
				| InputEvent.SHIFT_DOWN_MASK);
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(appExitKey, "DeselctAll");

		AbstractAction preflightAction = new AbstractAction("Preflight") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasDocument()) {
					new PreflightDialog(ConversionActionHandler.this).showDialog();
				}
			}
		};
		frame.getRootPane().getActionMap().put("Preflight", preflightAction);

		// The advanced features setting decides whether the preflight shortcut is mapped.
		setPreflightShortcut(getViewerSettings().isAdvancedFeaturesEnabled());

		// Without a menu bar the commands are bound directly
		if (frame.getJMenuBar() == null) {

			// Add all the menu items using the mappings table
			for (String cmd : MenuCommands.SLAVE_COMMANDS.keySet()) {
				// Without a menu bar, each mapped command is bound to this handler, and the
				// advanced commands then follow the feature setting.
				bindMenuCommand(cmd, MenuCommands.SLAVE_COMMANDS.get(cmd), this);
			}
			updateMenuState(getViewerSettings().isAdvancedFeaturesEnabled());
		}
	}

	private void setPreflightShortcut(boolean isMenuManaged) {
		// Shift plus the menu shortcut plus X maps to Preflight, or to null, which removes the
		// binding from the input map.
		KeyStroke preflightKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK
				| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(preflightKey, isMenuManaged ? "Preflight" : null);
	}

	/**
	 * Allow the enabled state of menu items to be updated
	 * 
	 * @param enabled
	 */
	protected void updateMenuState(boolean enabled) {

		// update ribbon if not null
		if (ribbon != null)
			ribbon.setAdvancedFeaturesEnabled(enabled);

		// Enable/disable each menu item
		for (String cmd : MenuCommands.ADVANCED_COMMANDS.keySet()) {
			// When features are disabled, null is passed as the command; the preflight shortcut
			// follows the same flag.
			bindMenuCommand(enabled ? cmd : null, MenuCommands.ADVANCED_COMMANDS.get(cmd), this);
		}

		// Update the preflight shortcut
		setPreflightShortcut(enabled);
	}

	@Override
	public void onPageHasNoText() {
		// The three no-text callbacks share showNoTextPrompt. Only the whole-document case asks
		// for temporary OCR.
		showNoTextPrompt(Messages.get("PageHasNoText"), false);
	}

	@Override
	public void onSomePagesHaveNoText() {
		// Some pages without text cause a prompt only when OCR is available; otherwise nothing is
		// shown.
		if (getDocumentView().getScanManager().isOcrAvailable()) {
			showNoTextPrompt(Messages.get("SomePagesNoText"), false);
		}
	}

	@Override
	public void onDocumentHasNoText() {
		showNoTextPrompt(Messages.get("DocumentHasNoText"), true);
	}

	private void showNoTextPrompt(final String sMsg, final boolean bUseTempOCR) {
		// Runs on the event thread. With OCR available, a YES answer optionally switches the pane
		// to temporary OCR and then runs runOcr; without OCR, only the message is shown.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (getDocumentView().getScanManager().isOcrAvailable()) {
					// Ask the user if they want to perform OCR?
					int iRes = MessageDialogs.showConfirm(
							frame,
							sMsg + "\n" + StudioMessages.get("PromptForOCR"), JOptionPane.YES_NO_OPTION);

					if (iRes == JOptionPane.YES_OPTION) {
						if (bUseTempOCR) {
							getDocumentPane().useTemporaryOcr();
						}

						try {
							runOcr();
						} catch (PDFPermissionException pe) {
							reportError(null, pe);
						}
					}
				} else {
					MessageDialogs.showMessage(frame, sMsg);
				}
			}
		});

	}

	public void setScanMenusEnabled(boolean enabled) {
		// Uses four static indexes that must already be filled, since a -1 index makes
		// getMenuComponent throw.
		getMainFrame().getFileMenu().getMenuComponent(scanMenuIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(editMenuIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(viewIndex).setEnabled(enabled);
		getMainFrame().getDocumentMenu().getMenuComponent(dockIndex).setEnabled(enabled);
	}

	private void saveAsSvg() {
		// Converts the saved document to SVG through SvgConversionTask after the export dialog.
		// Unsaved or transient documents show SaveBeforeConverting, and failures are reported by
		// the pane as SVG.
		try {
			// Get a reference to the document
			StudioDocument doc = (StudioDocument) getDocumentPane().getDocument();
			if (doc == null) {
				return;
			}

			DocumentSource pdfDoc = doc.getPDFSource();

			// The document must be saved before it can be converted
			if (doc.isModified() || pdfDoc instanceof TransientSource) {
				MessageDialogs.showMessage(getDocumentPane(),
						StudioMessages.get("SaveBeforeConverting"));
				return;
			}

			SvgExportDialog pnlHToolTab = new SvgExportDialog(getDocumentPane());

			pnlHToolTab.showDialog(frame, FileDialogs.getBaseName(
					doc.getFile(), false), getViewerSettings(), StudioMessages.get("HTML5SVG"),
					null);

			int iButton = pnlHToolTab.getResult();
			// Only result 1 continues, and only when the pane can start an operation.
			if (iButton != 1) {
				return;
			}

			if ((((EditorPane) getDocumentPane()).canStartOperation())) {
				SvgConversionParams fSVGParams = new SvgConversionParams(getViewerSettings().getSvgOptions(),
						pnlHToolTab.getPageSelection(), pnlHToolTab.getOutputDirectory(),
						pnlHToolTab.getOutputName());

				fSVGParams.setPageBorder(getViewerSettings().getSvgPageBorder());
				fSVGParams.setJPEGCompression(getViewerSettings().getSvgJpegCompression());
				// The dialog's JPEG quality is divided by 10; 8 becomes 0.8.
				fSVGParams.setJPEGQuality(pnlHToolTab.getJpegQuality() / 10f);

				new SvgConversionTask(pdfDoc, fSVGParams, frame).execute();
			}
		} catch (Exception e) {
			getDocumentPane().reportException("SVG", e);
			e.printStackTrace();
		}
	}

	private void openInWord() {
		if (getDocumentPane().getDocument() == null) {
			return;
		}

		// Runs the configured external program with the document's source path, unless the path is
		// unset or is one of the marker values NotYetSearched and NoValidWord. In that case a
		// confirmation can open the preferences tab.
		if (getViewerSettings().getWordPath() != null
				&& !ColorUtil.isEqual(getViewerSettings().getWordPath(), "NotYetSearched")
				&& !ColorUtil.isEqual(getViewerSettings().getWordPath(), "NoValidWord")) {
			try {
				Runtime runtime = Runtime.getRuntime();
				// Word is launched from the configured Word path with the document source's path.
				runtime.exec(new String[] { getViewerSettings().getWordPath(),
						getDocumentPane().getDocument().getPDFSource().getPath() });
			} catch (IOException e1) {
				MessageDialogs.showError(
						frame,
						StudioMessages.get("WordLaunchError"),
						e1.getMessage(), e1);
			}
			return;

		} else {
			int msgType = MessageDialogs.showConfirm(
					getDocumentPane(),
					StudioMessages.get("WordBrowseExplanation")
							+ "\n"
							+ StudioMessages.get("WordBrowseOpenPrefs"), JOptionPane.OK_CANCEL_OPTION);
			// OK from the OK/Cancel dialog has the same value as YES_OPTION, so this test matches
			// OK.
			if (msgType == JOptionPane.YES_OPTION) {
				PreferencesDialog dlg = new PreferencesDialog(frame, getDocumentView());
				dlg.showTab(StudioMessages.get("ConversionWithOffice"));
			}
		}
	}

	@Override
	public void onTaskQueued() {
	}

	@Override
	public void onTaskUpdated() {
	}

	@Override
	public void onTaskStarted() {
		// A started task disables saving, printing, closing, editing and converting and checks the
		// task item; a finished task reverses that.
		setEditingEnabled(true);
	}

	@Override
	public void onTaskFinished() {
		setEditingEnabled(false);
	}

	private void setEditingEnabled(boolean isScanning) {
		// true disables the items and checks the task running item; false enables them and
		// unchecks it.
		getMainFrame().getSaveItem().setEnabled(!isScanning);
		getMainFrame().getSaveAsItem().setEnabled(!isScanning);
		getMainFrame().getPrintItem().setEnabled(!isScanning);
		getMainFrame().getCloseItem().setEnabled(!isScanning);
		getMainFrame().getEditItem().setEnabled(!isScanning);
		getMainFrame().getConvertItem().setEnabled(!isScanning);
		getMainFrame().getTaskRunningItem().setSelected(isScanning);

	}

	private void speakSelectedText() {
		// Toggles reading aloud: stops when speaking, otherwise speaks the current page's text. A
		// PDFException is only printed.
		StudioDocument pdf = (StudioDocument) getDocumentPane().getDocument();
		if (pdf == null) {
			return;
		}

		ReadAloud rv = (ReadAloud) ModeUtil.getReadAloud(getDocumentPane());
		if (rv != null) {
			if (rv.isSpeaking()) {
				rv.stop();
			} else {
				try {
					rv.speak(pdf.getPage(getDocumentPane().getCurrentPage() - 1).getText(), frame.getVoiceOptions(),
							frame);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	private void startOcrTask() {
		// Runs the OCR task runner after the document check and the modify check.
		if (getDocumentPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		if (!PermissionCheck.canModify(getDocumentPane().getDocument(), frame)) {
			return;
		}

		OcrTaskRunner.getInstance(frame).run(this);
	}

	@Override
	public void onTaskReset() {
	}

	@Override
	public void onTaskAlert(TaskAlert alert) {
		getDocumentView().getScanManager().showAlert(alert);

	}

	public void rebuildScanMenus() {
		// Rebuilds both scan menus, and refreshes the ribbon's scan menus when there is a ribbon.
		populateScanMenu(getMainFrame().getScanMenu());
		populateScanMenu(getMainFrame().getToolbarScanMenu());
		if (ribbon != null) {
			ribbon.refreshScanMenus();
		}
	}

	private void populateScanMenu(JMenu scanMenu) {

		// This handler is removed from the old items before the menu is cleared, so the dropped
		// items no longer call it.
		Component[] menuComponents = scanMenu.getMenuComponents();
		for (int i = 0; i < menuComponents.length; i++) {
			if (menuComponents[i] instanceof JMenuItem) {
				((JMenuItem) menuComponents[i]).removeActionListener(this);
			}
		}
		scanMenu.removeAll();

		List<Component> items = new Vector<Component>();
		// Each scan method item joins one ButtonGroup, so at most one is checked, and the item
		// matching the current scan mode starts checked. The ICA and WIA items both send
		// ScanWIAICA.
		ButtonGroup bgScan = new ButtonGroup();

		String currentScanMode = getDocumentView().getScanManager().getScanMode();

		// If ICA is available, add support for it
		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem jmiICA = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (ICA)");
			jmiICA.setActionCommand("ScanWIAICA");
			jmiICA.addActionListener(this);
			jmiICA.setSelected(ColorUtil.isEqual(currentScanMode, "ScanWIAICA"));
			bgScan.add(jmiICA);
			items.add(jmiICA);
		}

		// If WIA is available, add support for it
		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem jmiWIA = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (WIA)");
			jmiWIA.setActionCommand("ScanWIAICA");
			jmiWIA.addActionListener(this);
			jmiWIA.setSelected(ColorUtil.isEqual(currentScanMode, "ScanWIAICA"));
			bgScan.add(jmiWIA);
			items.add(jmiWIA);
		}

		// If SANE is available, add both the direct and the daemon entries
		if (ScannerSupport.isSaneAvailable()) {
			JMenuItem jmiSane = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Sane Direct)");
			jmiSane.setActionCommand("ScanDirect");
			jmiSane.addActionListener(this);
			jmiSane.setSelected(ColorUtil.isEqual(currentScanMode, "ScanSaneJNI"));
			bgScan.add(jmiSane);
			items.add(jmiSane);

			jmiSane = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Sane Daemon)");
			jmiSane.setActionCommand("ScanDaemon");
			jmiSane.addActionListener(this);
			jmiSane.setSelected(ColorUtil.isEqual(currentScanMode, "ScanSaneDaemon"));
			bgScan.add(jmiSane);
			items.add(jmiSane);
		}

		// If there is a version of TWAIN available, put it in the menu
		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem jmi = new JCheckBoxMenuItem(StudioMessages.get("ScanPDF") + " (Twain)");
			jmi.setActionCommand("ScanTwain");
			jmi.addActionListener(this);
			jmi.setSelected(ColorUtil.isEqual(currentScanMode, "ScanTwain"));
			bgScan.add(jmi);
			items.add(jmi);
		}

		// If we have WIA/ICA then add any pre-set scan configuration
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			// Add any scanner profiles that might be available
			try {
				Vector<ScanProfile> profiles = NativeScanProfiles.getProfiles();
				boolean bSeparatorAdded = false;
				for (ScanProfile profile : profiles) {
					if (profile.isShownInMenu()) {
						// If we are adding profiles ensure system scanners are
						// separated from profiles
						if (!bSeparatorAdded && items.size() > 0) {
							items.add(new JPopupMenu.Separator());
							bSeparatorAdded = true;
						}

						JMenuItem jmiProfile = new JMenuItem(profile.toString());
						jmiProfile.addActionListener(this);
						jmiProfile.setActionCommand("ScanProfile");
						jmiProfile.putClientProperty("ScanProfile", profile);
						items.add(jmiProfile);
					}
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		// If SANE is available then add any pre-set scan configuration
		if (ScannerSupport.isSaneAvailable()) {
			// Add any scanner profiles that might be available
			List<ScanProfile> profiles = SaneScanProfiles.getProfiles();
			boolean bSeparatorAdded = false;
			for (ScanProfile profile : profiles) {
				if (profile.isShownInMenu()) {
					// If we are adding profiles ensure system scanners are
					// separated from profiles
					if (!bSeparatorAdded && items.size() > 0) {
						items.add(new JPopupMenu.Separator());
						bSeparatorAdded = true;
					}

					JMenuItem jmiProfile = new JMenuItem(profile.toString());
					jmiProfile.addActionListener(this);
					jmiProfile.setActionCommand("ScanProfile");
					jmiProfile.putClientProperty("ScanProfile", profile);
					items.add(jmiProfile);
				}
			}
		}

		// Items are added to the menu only after the whole list is built.
		for (Component item : items) {
			scanMenu.add(item);
		}
	}

	private void saveConvertedFile() {
		// Saves the document in the format of the filter chosen in the save dialog. Pending edits
		// are committed and the ribbon prepared first; when running as a plugin, the pane saves
		// itself.
		StudioDocument document = (StudioDocument) getDocumentPane().getDocument();
		if (document == null) {
			showNoDocumentMessage();
			return;
		}

		// Commit any pending edits in the document pane
		getDocumentPane().commitEdits();

		if (ribbon != null && getDocumentPane().getDocument() != null)
			ribbon.prepareForSave();

		// When running as a plugin the pane handles saving itself
		if (RuntimeEnvironment.isPlugin()) {
			getDocumentPane().handlePluginSave();
			return;
		}

		// Get the default filters
		FileFilter[] fileFilters = null;
		if (getDocumentView().getScanManager().isOcrAvailable()) {
			fileFilters = SaveFilters.getFiltersWithOcr();
		} else {
			fileFilters = SaveFilters.getStandardFilters();
		}

		// Let the user choose their preferred save location
		File fPDFFile = FileDialogs.showSaveDialog(getDocumentPane(), document.getPDFSource().getFile(), true,
				FileDialogs.SAVE_MODE, fileFilters, fileFilters[0], "pdf");
		if (fPDFFile == null) {
			// Nothing to save just return
			return;
		}

		// Now we need to determine which filter was chosen
		// so we can decide what kind of file to save as
		FileFilter filter = FileDialogs.getSelectedFilter();
		// A name that does not match the chosen filter gets the filter's extension in place of its
		// own: scan.txt with the PNG filter becomes scan.png.
		if ((filter instanceof ExtensionFileFilter) && (!filter.accept(fPDFFile))) {
			// If the file name does not match the chosen filter,
			// append the filter's extension.

			ExtensionFileFilter extFilter = (ExtensionFileFilter) filter;

			// The extension might be null
			if (extFilter.getExtension() != null) {
				String sFileWithoutExt = ColorUtil.removeExtension(fPDFFile.getAbsolutePath());
				fPDFFile = new File(sFileWithoutExt + '.' + extFilter.getExtension());
			}
		}

		String documentName = FileNames.getDocumentName(fPDFFile);

		// The glass pane shows a wait cursor during the save and is hidden again in finally.
		JRootPane rootPane = SwingUtilities.getRootPane(getDocumentPane());
		if (rootPane != null) {
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// The filter is matched by identity against the SaveFilters constants; a filter equal
			// to none of them saves nothing.
			if (filter == SaveFilters.FORM_DATA_FILTER) {
				((EditorPane) getDocumentPane()).saveAsFormData(fPDFFile);
			} else if (filter == SaveFilters.GIF_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".gif",
							getMainFrame(), documentName);
				}

			} else if (filter == SaveFilters.JPEG_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".jpg",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.PNG_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".png",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.TIFF_FILTER) {
				if (((EditorPane) getDocumentPane()).canStartOperation()) {
					ImageExporter.export(document, fPDFFile, ".tif",
							getMainFrame(), documentName);
				}
			} else if (filter == SaveFilters.TEXT_FILTER) {
				extractTextToFile(fPDFFile.getAbsolutePath(), document);
			} else if (filter == SaveFilters.WORD_FILTER) {
				// Use word conversion
				openInWord();
			} else if (filter == SaveFilters.SVG_FILTER) {
				// The document must be saved before it can be converted
				if (document.isModified() || document.getPDFSource() instanceof TransientSource) {
					MessageDialogs.showMessage(getDocumentPane(),
							StudioMessages.get("SaveBeforeConverting"));
				} else if (((EditorPane) getDocumentPane()).canStartOperation()) {
					// Unlike saveAsSvg, this path passes null options and a null page selection,
					// and writes next to the chosen file using its base name.
					new SvgConversionTask(document.getPDFSource(),
							new SvgConversionParams(null, null, fPDFFile.getParentFile(),
									FileDialogs.getBaseName(fPDFFile, false)), frame)
							.execute();
				}
			} else if (filter == SaveFilters.WRITER_FILTER) {
				((EditorPane) getDocumentPane()).saveWithWriter(new DocumentWriter(),
						fPDFFile);
			} else if (filter == SaveFilters.FORMAT_FILTER) {
				((EditorPane) getDocumentPane()).saveInFormat(fPDFFile);
			}
		} catch (Throwable e1) {
			Logger.log(e1);
			reportError(e1.getMessage(), e1);
		} finally {
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	private void reduceFileSize() {
		try {
			// Loads the jobs from reduce.xml, checks modify permission, runs the first job through
			// optimizePdf, then records its use. An empty list throws on get(0) and is reported
			// like any other failure.
			Vector vJobs = OptimizeJobs.loadJobs(SettingsFiles
					.getFile("reduce.xml"));

			if (!PermissionCheck.canModify(getDocumentPane().getDocument(), frame)) {
				return;
			}

			// Run the first preset
			OptimizeJob jobToRun = ((OptimizeJob) vJobs.get(0));

			if (jobToRun != null) {
				optimizePdf(jobToRun);

				// Record the jobs usage
				OptimizeJobs.recordUsage(jobToRun.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportError(e.getMessage(), e);
		}

	}

	private void fixScan(ScanFixer fixScanPerformer) {

		// Applies a given ScanFixer to the open document; null prepares the pane and shows the
		// FixScan task. PDF, OCR and I/O failures are logged and reported.
		StudioDocument doc = (StudioDocument) getDocumentPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		try {
			if (fixScanPerformer != null) {
				fixScanPerformer.fix(doc, getMainFrame());
			} else {
				FixScanSetup.prepare(getDocumentPane());
				getTaskHost().showTask("FixScan");
			}
		} catch (PDFException | OCRException | IOException e) {
			Logger.log(e);
			reportError(e.getMessage(), e);
		}
	}

	@Override
	public void shutdown() {
		((EditorPane) getDocumentPane()).getEditController().dispose();
		// The edit controller is disposed before the base class shuts down.
		super.shutdown();
	}
}
