/*
 * Runs a PDF viewer that adds comment tools, document saving and clipboard pasting to the base
 * Viewer. The constructor builds three toolbars into one north panel, and getAnnotationToolbar
 * gives each tool button the action command that actionPerformed later matches. actionPerformed
 * hands each command to handleActiveTool, which may end or cancel a running tool, and then turns
 * the command into a new annotation, which placeNewAnnotation styles and
 * beginAnnotationInteraction gives to a placement tool on the glass pane. Opening goes through
 * openSource and applyDocument, which rebuild the form handler, clear the undo manager and notify
 * the NotesDocumentListeners. Closing goes through setModifiedSaved and confirmDiscardChanges.
 * documentChanged keeps the comments, attachments and signatures panes in step with the document's
 * events, while pasteOffset and lastVisibleRect stagger repeated pastes.
 */
package com.solvalio.notes;

import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.notes.defaults.AreaDefaults;
import com.solvalio.notes.defaults.AreaHighlightDefaults;
import com.solvalio.notes.defaults.ArrowDefaults;
import com.solvalio.notes.defaults.CalloutDefaults;
import com.solvalio.notes.defaults.CaretDefaults;
import com.solvalio.notes.defaults.CircleDefaults;
import com.solvalio.notes.defaults.CloudDefaults;
import com.solvalio.notes.defaults.DistanceDefaults;
import com.solvalio.notes.defaults.FileAttachmentDefaults;
import com.solvalio.notes.defaults.FreeTextDefaults;
import com.solvalio.notes.defaults.LineDefaults;
import com.solvalio.notes.defaults.LinkDefaults;
import com.solvalio.notes.defaults.NoteDefaults;
import com.solvalio.notes.defaults.PencilDefaults;
import com.solvalio.notes.defaults.PerimeterDefaults;
import com.solvalio.notes.defaults.PolygonDefaults;
import com.solvalio.notes.defaults.PolylineDefaults;
import com.solvalio.notes.defaults.SoundDefaults;
import com.solvalio.notes.defaults.SquareDefaults;
import com.solvalio.notes.defaults.StampDefaults;
import com.solvalio.notes.defaults.TextMarkupDefaults;
import com.solvalio.notes.defaults.TypewriterDefaults;
import com.solvalio.notes.util.DefaultFormHandler;
import com.solvalio.notes.util.DragHandler;
import com.solvalio.notes.util.FileConverter;
import com.solvalio.notes.util.ImageCounter;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.util.NotesContextMenu;
import com.solvalio.notes.util.NotesUndoManager;
import com.solvalio.notes.util.PanelController;
import com.solvalio.notes.util.SaveHelper;
import com.solvalio.viewer.context.menu.AnnotationContextMenu;
import com.solvalio.notes.components.CalloutComponent;
import com.solvalio.notes.components.CalloutPropertiesDialog;
import com.solvalio.notes.components.CaretComponent;
import com.solvalio.notes.components.CaretPropertiesDialog;
import com.solvalio.notes.components.CircleComponent;
import com.solvalio.notes.components.CloudComponent;
import com.solvalio.notes.components.FileAttachmentComponent;
import com.solvalio.notes.components.FreeTextComponent;
import com.solvalio.notes.components.FreeTextPropertiesDialog;
import com.solvalio.notes.components.InkComponent;
import com.solvalio.notes.components.InkPropertiesDialog;
import com.solvalio.notes.components.KeyBindings;
import com.solvalio.notes.components.LineComponent;
import com.solvalio.notes.components.LinePropertiesDialog;
import com.solvalio.notes.components.LinkComponent;
import com.solvalio.notes.components.MarkerDefaults;
import com.solvalio.notes.components.NoteComponent;
import com.solvalio.notes.components.NotePropertiesDialog;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.pdfNotes.editing.NotesAnnotationManager;
import com.solvalio.pdfEditor.handlers.RedactionHandler;
import com.solvalio.notes.components.PolyComponent;
import com.solvalio.notes.components.PolygonComponent;
import com.solvalio.notes.components.PolylineComponent;
import com.solvalio.notes.components.PolylinePropertiesDialog;
import com.solvalio.notes.components.PropertiesPanel;
import com.solvalio.notes.components.ShapePropertiesDialog;
import com.solvalio.notes.components.SidebarController;
import com.solvalio.notes.components.SignatureComponent;
import com.solvalio.notes.components.SoundComponent;
import com.solvalio.notes.components.SquareComponent;
import com.solvalio.notes.components.StampComponent;
import com.solvalio.notes.components.StampPropertiesDialog;
import com.solvalio.notes.components.TextMarkupPropertiesDialog;
import com.solvalio.notes.components.ThreeDComponent;
import com.solvalio.notes.components.TypewriterComponent;
import com.solvalio.notes.components.TypewriterPropertiesDialog;
import com.solvalio.notes.tools.CalloutTool;
import com.solvalio.notes.tools.DimensionTool;
import com.solvalio.notes.tools.InkTool;
import com.solvalio.notes.tools.LineTool;
import com.solvalio.notes.tools.LinkTool;
import com.solvalio.notes.tools.MarqueeTool;
import com.solvalio.annotation.tool.MeasureDialog;
import com.solvalio.notes.tools.PlacementTool;
import com.solvalio.notes.tools.PolyPlacementTool;
import com.solvalio.notes.tools.PolygonTool;
import com.solvalio.notes.tools.ScreenTool;
import com.solvalio.notes.tools.SignatureTool;
import com.solvalio.notes.tools.TextMarkupTool;
import com.solvalio.notes.tools.TypewriterTool;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.notes.undo.UndoListener;
import com.solvalio.notes.undo.UndoManager;
import com.solvalio.notes.edits.AddAnnotationsEdit;
import com.solvalio.notes.edits.AttachmentEdit;
import com.solvalio.notes.edits.DeleteAnnotationsEdit;
import com.solvalio.notes.view.DropDownButton;
import com.solvalio.notes.view.NotesPagePanel;
import com.solvalio.notes.panels.CommentsPanel;
import com.solvalio.notes.panels.DocumentView;
import com.solvalio.notes.panels.SignaturesPanel;
import com.solvalio.notes.panels.ToolPanels;
import com.solvalio.notes.panels.impl.NotesCommentsPanel;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.notes.panels.impl.NotesSignaturesPanel;
import com.solvalio.notes.panels.impl.NotesToolPanels;
import com.solvalio.notes.ocr.OcrOptionsDialog;
import com.solvalio.notes.ocr.OcrThread;
import com.solvalio.notes.signing.SigningDialog;
import com.solvalio.icons.PanelsIcon;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWindowHandler;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.DialogState;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.pdf.dialogs.GeometryUtils;
import com.solvalio.pdf.dialogs.ImageLoader;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.RevertSupport;
import com.solvalio.pdf.dialogs.SpellChecker;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotations.InkPath;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.impl.AppearanceAnnotation;
import com.solvalio.pdf.annotation.XfdfUtil;
import com.solvalio.pdf.annotations.impl.Callout;
import com.solvalio.pdf.annotation.CloudPolygonAnnotation;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.pdf.annotations.impl.Screen;
import com.solvalio.pdf.annotation.SignatureWidget;
import com.solvalio.pdf.annotation.Annotation3D;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.view.SelectionController;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.version.VersionCheck;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.ContentPanel;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PopupMenuHandler;
import com.solvalio.pdf.ui.ScreenResolution;
import com.solvalio.pdf.ui.TextTool;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.ZoomTool;
import com.solvalio.pdf.ui.SnapshotTool;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.pdf.ui.comments.CommentTree;
import com.solvalio.pdf.ui.rulers.ColumnRuler;
import com.solvalio.pdf.ui.rulers.RowRuler;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.fonts.standard.PdfFont;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.forms.fields.ValueField;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.jpeg.ImageUtil;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.document.DocumentModifier;
import com.solvalio.document.DocumentSupport;
import com.solvalio.document.FormDocument;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlException;
import com.solvalio.viewer.IconSizes;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.ViewerLicense;
import com.solvalio.viewer.ViewerToolbar;
import com.solvalio.viewer.document.AttachmentOpener;
import com.solvalio.viewer.document.LicenseApplier;
import com.solvalio.viewer.document.PageLookup;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.viewer.panels.AttachmentPanel;
import com.solvalio.viewer.panels.impl.AnnotationAttachmentItem;
import com.solvalio.viewer.panels.impl.AttachmentActions;
import com.solvalio.viewer.panels.impl.AttachmentItem;
import com.solvalio.viewer.panels.impl.AttachmentPanelImpl;
import com.solvalio.viewer.panels.impl.SignaturesPanelImpl;
import com.solvalio.viewer.sidebar.panels.EmbeddedFileActions;
import com.solvalio.viewer.sidebar.panels.FileNode;
import com.solvalio.viewer.undo.UndoAction;
import com.solvalio.license.Logger;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.license.LicenseLoader;
import com.solvalio.mpip.Label;
import com.solvalio.mpip.PurviewLabelService;
import com.solvalio.ocr.OCRBridge;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * The viewer is its own DocumentHandler (the constructor stores this in documentHandler), so its
 * saveDocument does every save until setDocumentHandler installs another handler; its password
 * provider also supplies getPasswords.
 */
public class NotesViewer extends Viewer implements DocumentHandler, IPassword, NotesPanel, com.solvalio.viewer.sidebar.panels.ViewerHost {
	
	/**
	 * Only fullTitle and demoTitle read this name; getTitle picks one of them by the license
	 * state.
	 */
	private static final String productName = "jPDFNotes";
	
	private static final String fullTitle = productName + " " + VersionCheck.version;
	/**
	 * The demo title is the full title followed by the localized DemoVersion text, and getTitle
	 * returns it whenever licenseState differs from Logger.licensedState.
	 */
	private static final String demoTitle = fullTitle + " - " + Messages.bundle.getString("DemoVersion");
	
	/**
	 * Shared by every viewer in the process: -1 until a license call succeeds, and LicenseApplier
	 * receives it for each document the viewer makes or opens.
	 */
	private static int licenseState = -1;
	
	/**
	 * Made once by ensureDimensionController and published as the "DimensionController" client
	 * property, where the distance, perimeter, area and calibration tools find it.
	 */
	private MeasureDialog dimensionController = null;
	
	/**
	 * Passed to SaveHelper.beforeSave on each save; performSigning sets it to false for the length
	 * of its own save and then back to true.
	 */
	protected boolean formsEnabled = true;
	/**
	 * Passed to SaveHelper.beforeSave with every save; only setCompressOnSave changes it.
	 */
	protected boolean compressOnSave = true;
	/**
	 * Counts the pastes made in the same view. Each one moves the next pasted item by another 30
	 * points. Scrolling, a new document, a changed visible rectangle or reaching the edge of the
	 * view sets it back to 0, and a paste at a given point sets it to -1 so that the increment
	 * after that paste leaves 0.
	 */
	private int pasteOffset = 0;
	/**
	 * The visible rectangle of the page at the last paste. A different rectangle at the next paste
	 * means the view moved, so the staggering starts again at the centre.
	 */
	private Rectangle2D lastVisibleRect = null;
	/**
	 * Set by placeAnnotationOnPage; documentChanged compares it with the annotation of an event of
	 * type 17 and resets pasteOffset on a match.
	 */
	private Annotation lastPlacedAnnotation = null;
	/**
	 * A Vector, and each fire method goes through all of it in the order listeners were added.
	 */
	private Vector<NotesDocumentListener> documentListeners;
	protected AnnotationToolbar annotationToolbar = null;
	/**
	 * save, saveAs, setModifiedSaved and performSigning all write through this handler, so a
	 * replacement given to setDocumentHandler takes over every save the viewer starts.
	 */
	private DocumentHandler documentHandler;
	/**
	 * The filters of the open dialog; showOpenDialog uses the PDF-only alternateFilters instead
	 * while alternateFilterMode is true.
	 */
	private FileFilter openFilters[];
	private FileFilter alternateFilters[];
	private boolean alternateFilterMode;
	/**
	 * Rebuilt by applyDocument for each document and set to null when the viewer shows none.
	 */
	private DefaultFormHandler formHandler;
	/**
	 * Set by createDropPanel; addNotify and removeNotify register it with the shared DragSource
	 * and remove it again.
	 */
	protected DragHandler dragListener;
	/**
	 * Set in the constructor after the toolbars exist; setShowComments treats null as "constructor
	 * not finished" and then leaves the comments pane's button alone.
	 */
	private PanelController printController;
	private SidebarController sidebarController;
	private com.solvalio.pdf.dialogs.ActionDelegate actionDelegate;
	/**
	 * The Signatures pane of the side panel, laid out again when a signature is added to it.
	 */
	private final SignatureTab signatureTab = new SignatureTab();
	/**
	 * Made on the first getNavigatorPanel call unless setNavigatorPanel supplied one first.
	 */
	private RegistrationResult navigatorPanel;
	/**
	 * Made by pagesMousePressed on the first press in object-select mode and kept for later
	 * presses; Escape cancels its drag in keyPressed.
	 */
	private MarqueeTool marqueeTool;
	/**
	 * Created in the constructor after the toolbars; applyDocument clears it, so it must exist
	 * before any document is applied.
	 */
	private NotesUndoManager undoManager;
	protected AttachmentActions attachmentHandler = null;
	/**
	 * A setting whose setter repaints every page panel; the viewer itself only stores and returns
	 * it.
	 */
	private GridSettings annotationList;
	/**
	 * While non-null the rulers show; refreshHeaders reads it each time the document or the
	 * settings change.
	 */
	private RulerSettings viewSettings;
	protected PropertiesPanel propertiesPanel;
	private StandardToolbar standardToolbar;
	/**
	 * Not held by the annotation toolbar: getAnnotationToolbar creates it, gives it the "Marker"
	 * command and adds it to the tool button group.
	 */
	protected JToggleButton markerButton;

	/**
	 * The order of steps matters: the toolbars are built first, because getAnnotationToolbar
	 * creates markerButton and updateToolbarIcons resizes the annotation toolbar's buttons, and
	 * the undo listener reads the main toolbar's Undo and Redo buttons.
	 */
	public NotesViewer() {
		marqueeTool = null;
		viewSettings = null;
		annotationList = null;
		undoManager = null;
		openFilters = FileConverter.getOpenFilters();
		alternateFilters = FileNameUtils.getPdfFilters();
		alternateFilterMode = false;
		documentListeners = new Vector<NotesDocumentListener>();
		markerButton = null;
		
		// The main toolbar goes on top, the select toolbar in the middle and the annotation
		// toolbar at the bottom of one panel in the north of the toolbar pane.
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(getToolbar(), BorderLayout.NORTH);
		northPanel.add(getAnnotationToolbar(), BorderLayout.SOUTH);
		northPanel.add(getSelectToolbar(), BorderLayout.CENTER);
		toolbarPane.getContentPane().add(northPanel, BorderLayout.NORTH);

		updateToolbarIcons();

		// The comments pane is created here if it was not yet, and setShowComments reads this
		// field to know that the pane's button can be clicked.
		printController = new PanelController((NotesCommentsPanel) getCommentsPanel(), this);
		// The attachments pane lists the files added and removed through the document's events.
		getAttachmentPanel();
		// The viewer saves through itself until setDocumentHandler gives another handler.
		documentHandler = this;

		// Made before anything can call applyDocument, which clears it; the listener below keeps
		// the Undo and Redo buttons in step with its stacks.
		undoManager = new NotesUndoManager(this);
		undoManager.addListener(new UndoListener() {
			
			@Override
			public void undoStateChanged() {
				UndoManager manager = getUndoManager();
				UndoEdit undo = manager.peekUndo();
				getToolbar().getUndoButton().setEnabled(undo != null);
				// The tooltip is the localized word followed by the edit's name when there is one:
				// an edit named "Paste" gives "Undo Paste", an edit without a name gives just
				// "Undo".
				getToolbar().getUndoButton().setToolTipText(Messages.bundle.getString("Undo") + (undo != null && !ColorUtil.isEmpty(undo.getName()) ? " " + undo.getName() : ""));
				UndoEdit redo = manager.peekRedo();
				getToolbar().getRedoButton().setEnabled(redo != null);
				getToolbar().getRedoButton().setToolTipText(Messages.bundle.getString("Redo") + (redo != null && !ColorUtil.isEmpty(redo.getName()) ? " " + redo.getName() : ""));
			}
		});

		// The rulers are always installed; refreshHeaders shows or hides them according to
		// viewSettings.
		scrollPane.setColumnHeaderView(new ColumnRuler(this));
		scrollPane.setRowHeaderView(new RowRuler(this));

		// The properties panel is made and installed once; pageChanged later fills it with the
		// first selected comment.
		initPropertiesPanel();

		// Keyboard bindings and the comment context menu are set up last, once the toolbars,
		// selection and undo manager they drive exist.
		KeyBindings.install(this);
		ComponentUtils.setPopupHandler(this, new AnnotationContextMenu(this));
	}

	/**
	 * Gets the title of the viewer.
	 * @return the viewer title, as a String
	 */
	public static String getTitle() {
		// Any state other than Logger.licensedState, the initial -1 included, gives the demo
		// title.
		if (licenseState != Logger.licensedState)
			return demoTitle;

		return fullTitle;
	}

	/**
	 * Set the license key for the jPDFNotes viewer.
	 * @param licensekey the license key
	 * @return true if the key was valid, false otherwise
	 */
	public static boolean setLicenseKey(String licensekey) {
		// A valid key sets the licensed state here and in ViewerLicense; an invalid key returns
		// false without touching the state, unlike checkLicense and activateLicenseForApplet,
		// which reset it to -1.
		if (Logger.checkKey(licensekey, (byte) 23)) {
			setLicenseState(Logger.licensedState);
			return true;
		}

		return false;
	}

	/**
	 * Keeps the viewer's own copy of the state and ViewerLicense's copy equal; the documents made
	 * afterwards get this state through LicenseApplier.
	 */
	public static void setLicenseState(int state) {
		licenseState = state;
		ViewerLicense.setState(state);
	}

	/**
	 * Hands the stream to LicenseLoader; this method does not change licenseState itself.
	 */
	public static void loadLicense(InputStream f0) throws LicenseException {
		LicenseLoader.load(f0);
	}

	public static void loadLicenseFile(String s0) throws LicenseException, IOException {
		LicenseLoader.loadFile(s0);
	}
	
	/**
	 * Set the license key for the jPDFNotes viewer in an applet.
	 * @param table licence key-pairs for a specific domain
	 * @param applet the applet instance
	 * @return true if the key was valid, false otherwise
	 */
	public static boolean activateLicenseForApplet(String table, Applet applet) {
		// Unlike setLicenseKey, a failed check also resets the state to -1, so a later failed call
		// removes an earlier success.
		boolean result = Logger.checkAppletKey(table, (byte) 23, applet);
		licenseState = (result)? Logger.licensedState : -1;
		ViewerLicense.setState(licenseState);
		return result;
	}

	/**
	 * Check the license of jPDFNotes viewer.
	 * @param licensekey the license key
	 * @return true if the key was valid, false otherwise
	 */
	public static boolean checkLicense(String licensekey) {
		// Same as activateLicenseForApplet without the applet: success sets the licensed state,
		// failure resets it to -1.
		boolean result = Logger.checkLicense(licensekey, (byte) 23);
		licenseState = (result)? Logger.licensedState : -1;
		ViewerLicense.setState(licenseState);
		return result;
	}

	@Override
    protected ViewerToolbar createMainToolbar() {
		NotesToolbar toolbar = new NotesToolbar();
		
		toolbar.getSaveButton().setActionCommand("Save");
		toolbar.getSaveButton().addActionListener(this);

		toolbar.getUndoButton().setActionCommand("Undo");
		toolbar.getUndoButton().addActionListener(this);
		toolbar.getRedoButton().setActionCommand("Redo");
		toolbar.getRedoButton().addActionListener(this);

		return toolbar;
    }
    
    public NotesToolbar getToolbar() {
    	return (NotesToolbar) getMainToolbar();
    }

	/**
	 * The toolbar that holds the page field, the page count and the zoom box: the main toolbar.
	 */
	public NotesToolbar getToolbarControls() {
		return getToolbar();
	}

	/**
	 * The zoom field and the zoom in and out buttons are on the main toolbar.
	 */
	public NotesToolbar getZoomToolbar() {
		return getToolbar();
	}

	/**
	 * The toolbar further tool buttons are added to: the main toolbar.
	 */
	public NotesToolbar getToolbarHost() {
		return getToolbar();
	}

	/**
	 * The standard tools (text select, hand, find, copy), made on first use.
	 */
	public StandardToolbar getStandardToolbar() {
		// Made on the first call and kept for later calls.
		if (standardToolbar == null) {
			standardToolbar = new StandardToolbar(this);
		}
		return standardToolbar;
	}

	/**
	 * The toolbar of the object editing (object select) button.
	 */
	public SelectToolbar getEditToolbar() {
		return getSelectToolbar();
	}

	/**
	 * The rendering hints the pages are drawn with, which the page views are made with.
	 */
	protected java.awt.RenderingHints getViewContext() {
		return getRenderOptions();
	}

	/**
	 * The listener a page view hands its mouse presses to.
	 */
	protected final java.awt.event.MouseListener pageOptions = pageViewListener;

	/**
	 * Lays the pages out with the layout, such as another viewer's, to show them the same way.
	 */
	public void setPageLayout(com.solvalio.pdf.ui.PageLayout layout) {
		// A null layout is ignored, and the layout is stored even before the pages panel exists.
		if (layout == null) {
			return;
		}
		pageLayout = layout;
		// With a pages panel already built, the new layout is applied and the panel laid out and
		// drawn again at once.
		if (pagesPanel != null) {
			pagesPanel.setLayout(layout);
			pagesPanel.revalidate();
			pagesPanel.repaint();
		}
	}

	/**
	 * The style of the zoom slider (0 the viewer's own, 1 compact) and of scrolling (0 the
	 * viewer's own, 1 scrolled with another viewer); a viewer shown beside another uses 1.
	 */
	private int scaleSliderStyle;
	private int scrollStyle;

	public void setScaleSliderStyle(int style) {
		this.scaleSliderStyle = style;
	}

	public int getScaleSliderStyle() {
		return scaleSliderStyle;
	}

	public void setScrollStyle(int style) {
		this.scrollStyle = style;
	}

	public int getScrollStyle() {
		return scrollStyle;
	}

	private com.solvalio.bean.menus.PopupMenus popupMenus;

	/**
	 * The page and annotation context menus, whose items run the viewer's commands.
	 */
	public com.solvalio.bean.menus.PopupMenus getPopupMenus() {
		// Made on the first call and kept for later calls.
		if (popupMenus == null) {
			popupMenus = new com.solvalio.bean.menus.PopupMenus(this);
		}
		return popupMenus;
	}

	/**
	 * Shows the pages in a display mode: MODE_CONTINUOUS or MODE_SINGLE_PAGE.
	 */
	public void setDisplayMode(int mode) {
		setPageViewMode(mode);
	}

	/**
	 * Goes back and forth through the pages shown (previous view, next view).
	 */
	public class PageNavigator {
		/**
		 * Forgets the pages shown so far: there is no previous or next view until another page is
		 * shown.
		 */
		public void reset() {
			// An empty list of pages with index -1 leaves nothing to go back or forward to.
			restoreState(new com.solvalio.viewer.history.HistoryState(new java.util.Vector<Integer>(), -1));
		}

		public void previousView() {
			NotesViewer.this.previousView();
		}

		public void nextView() {
			NotesViewer.this.nextView();
		}
	}

	/**
	 * The navigator holds no state of its own, so a new one each call works the same as a kept
	 * one.
	 */
	public PageNavigator getPageNavigator() {
		return new PageNavigator();
	}

	/**
	 * The controls of the window around the viewer.
	 */
	public class FrameControls {
		private JButton newTabButton;

		/**
		 * A click opens a new empty tab in the window that shows the viewer.
		 */
		public JButton getNewTabButton() {
			// The button is made once; the listener looks for the enclosing main frame only when
			// clicked, and does nothing when the viewer sits in another kind of window.
			if (newTabButton == null) {
				newTabButton = new JButton("+"); //$NON-NLS-1$
				newTabButton.addActionListener(e -> {
					com.solvalio.pdfStudioViewer.controller.MainFrame frame = (com.solvalio.pdfStudioViewer.controller.MainFrame) SwingUtilities
							.getAncestorOfClass(com.solvalio.pdfStudioViewer.controller.MainFrame.class, NotesViewer.this);
					if (frame != null) {
						frame.addNewTab();
					}
				});
			}
			return newTabButton;
		}
	}

	private FrameControls frameControls;

	public FrameControls getFrameControls() {
		if (frameControls == null) {
			frameControls = new FrameControls();
		}
		return frameControls;
	}

	/**
	 * The toggles of the viewer's tool dock: the fields toggle shows the form designer's dock.
	 */
	public static class DockToolbar {
		/**
		 * Only the toggle is kept here; the viewer attaches no listener to it.
		 */
		private final JToggleButton fieldsToggle = new JToggleButton("Fields"); //$NON-NLS-1$

		public JToggleButton getFieldsToggle() {
			return fieldsToggle;
		}
	}

	private final DockToolbar dockToolbar = new DockToolbar();

	public DockToolbar getDockToolbar() {
		return dockToolbar;
	}

	/**
	 * The text controls, whose font box gives the width other font boxes of the docks take.
	 */
	public ThumbnailPanel getDockPreferredSize() {
		return getThumbnails();
	}

	/**
	 * Opens the file at the path in place of the document, as after the file was changed on disk.
	 */
	public void reloadDocument(String path) throws PDFException {
		openSource(new FileSource(path), true);
	}

	/**
	 * A tool of the viewer's tool dock: whether the dock shows it and whether it is the active one.
	 */
	private static class DockedToolState implements com.solvalio.viewer.tools.ZoomTool, com.solvalio.viewer.tools.TextSelectTool,
			com.solvalio.viewer.tools.RectTool, com.solvalio.notes.tools.SnapshotTool, com.solvalio.viewer.tools.EraserTool,
			com.solvalio.viewer.tools.MarqueeTool, com.solvalio.viewer.tools.edit.SelectTool, com.solvalio.viewer.tools.TypeTool {
		/**
		 * Each dock tool starts visible and not selected; the flags are plain state that the dock
		 * reads and sets.
		 */
		private boolean visible = true;
		private boolean selected;

		@Override
		public boolean isVisibleFlag() {
			return visible;
		}

		@Override
		public void setVisibleFlag(boolean visible) {
			this.visible = visible;
		}

		@Override
		public boolean isSelectedFlag() {
			return selected;
		}

		@Override
		public void setSelectedFlag(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * One state object per dock tool, so setting one tool's flags leaves the others unchanged; the
	 * getters below return these same objects on every call.
	 */
	private final DockedToolState dockZoomTool = new DockedToolState();
	private final DockedToolState dockTextSelectTool = new DockedToolState();
	private final DockedToolState dockRectTool = new DockedToolState();
	private final DockedToolState dockSnapshotTool = new DockedToolState();
	private final DockedToolState dockEraserTool = new DockedToolState();
	private final DockedToolState dockMarqueeTool = new DockedToolState();
	private final DockedToolState dockSelectTool = new DockedToolState();
	private final DockedToolState dockTypeTool = new DockedToolState();
	/**
	 * Built on the first getLineTool call and then kept.
	 */
	private LineTool dockLineTool;
	/**
	 * The viewer only stores this flag; callers read it back with isToolsLocked.
	 */
	private boolean toolsLocked;

	public com.solvalio.viewer.tools.ZoomTool getZoomTool() {
		return dockZoomTool;
	}

	public com.solvalio.viewer.tools.TextSelectTool getTextSelectTool() {
		return dockTextSelectTool;
	}

	public com.solvalio.viewer.tools.RectTool getRectTool() {
		return dockRectTool;
	}

	public com.solvalio.notes.tools.SnapshotTool getSnapshotTool() {
		return dockSnapshotTool;
	}

	public com.solvalio.viewer.tools.EraserTool getEraserTool() {
		return dockEraserTool;
	}

	public com.solvalio.viewer.tools.MarqueeTool getMarqueeTool() {
		return dockMarqueeTool;
	}

	public com.solvalio.viewer.tools.edit.SelectTool getSelectTool() {
		return dockSelectTool;
	}

	public com.solvalio.viewer.tools.TypeTool getTypeTool() {
		return dockTypeTool;
	}

	/**
	 * The line tool of the tool dock, made on first use; it places a line of the default style.
	 */
	public LineTool getLineTool() {
		// The line is built against the content source of the document open at the first call, or
		// none if no document was open, and the tool is kept afterwards.
		if (dockLineTool == null) {
			LineAnnotation line = new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, null,
					getDocument() != null ? (ResourceContext) getDocument().getContentSource() : null);
			dockLineTool = new LineTool(new LineComponent(line, new Point2D.Double(0.0, 0.0), this), true, true);
		}
		return dockLineTool;
	}

	/**
	 * While the tools are locked, the tool picked stays the active one after each use.
	 */
	public void setToolsLocked(boolean toolsLocked) {
		this.toolsLocked = toolsLocked;
	}

	public boolean isToolsLocked() {
		return toolsLocked;
	}

	/**
	 * The viewer's form field tools: the helper they add fields with.
	 */
	public static class FieldController {
		private com.solvalio.pdfStudio.forms.FormFieldHelper formFieldHelper;

		public void setFormFieldHelper(com.solvalio.pdfStudio.forms.FormFieldHelper formFieldHelper) {
			this.formFieldHelper = formFieldHelper;
		}

		public com.solvalio.pdfStudio.forms.FormFieldHelper getFormFieldHelper() {
			return formFieldHelper;
		}
	}

	private final FieldController fieldController = new FieldController();

	public FieldController getFieldController() {
		return fieldController;
	}

	/**
	 * The helper hears the mouse on the pages, so a form tool can add its field where the user
	 * clicks.
	 */
	public void installFormFieldHelper(com.solvalio.pdfStudio.forms.FormFieldHelper helper) {
		// The helper is stored even when no pages panel exists yet; only an existing pages panel
		// starts sending it mouse events here.
		fieldController.setFormFieldHelper(helper);
		if (pagesPanel != null) {
			pagesPanel.addMouseListener(helper);
		}
	}

	/**
	 * The number of pages of each document a scan is split into (0: one document).
	 */
	private int scanResult;

	/**
	 * The viewer only stores the count; 0 means the scan stays one document.
	 */
	public void setScanResult(int pagesPerDocument) {
		this.scanResult = pagesPerDocument;
	}

	public int getScanResult() {
		return scanResult;
	}

	/**
	 * The pages selected in the pages pane.
	 */
	public class PageSelection {
		/**
		 * The page list and its selection come from the thumbnail list, so indexes are 0-based
		 * like the thumbnails.
		 */
		public javax.swing.JList<Integer> getPageList() {
			return getThumbnailList();
		}

		public int[] getSelectedPages() {
			return getThumbnailList().getSelectedIndices();
		}
	}

	public PageSelection getPageSelection() {
		return new PageSelection();
	}

	/**
	 * Reload the document.
	 */
	public void reloadDocument() {
		// Applies the same document object again, which rebuilds the form handler, clears undo
		// history and fires documentOpened as for a new document.
		setDocument(getDocument());
	}
	
	/**
	 * Apply an annotation to a page
	 * @param annotation annotation to apply
	 * @param pageIndex page index where the annotation will be applied 
	 * @throws PDFException 
	 */
	public void applyAnnotation(Annotation annotation, int pageIndex) throws PDFException {
		// Expects an open PdfDocumentReader; a page index with no page gives null, and then
		// nothing is applied.
		OcrDocument doc = ((PdfDocumentReader)getDocument()).getPage(pageIndex);
		if(doc != null){
			doc.applyAnnotation(annotation);
		}
	}

	/**
	 * Show the default properties dialog for the given tool
	 * @param annotationType
	 */
	private void showToolProperties(String annotationType) {
		// result stays -1 unless one of the dialogs below sets it, so an unknown type changes
		// nothing.
		int result = -1;
		// Each branch picks the dialog for the tool type and passes the title, the subtype the
		// dialog edits (for example "LineArrow" for the arrow, "PolygonDimension" for the area
		// tool) and, for squares, whether it is the area highlighter.
		if (annotationType.equals("Circle")) {
			result = new ShapePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Circle") + " - " + Messages.bundle.getString("DefaultToolProperties"), "Circle", false, null);
		} else if (annotationType.equals("Square") || annotationType.equals("AreaHighlight")) {
			result = new ShapePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), (annotationType.equals("AreaHighlight") ? Localizer.AnnotationStrings.getString("AreaHighlighter") : Localizer.AnnotationStrings.getString("Square")) + " - " + Messages.bundle.getString("DefaultToolProperties"), "Square", annotationType.equals("AreaHighlight"), null);
		} else if (annotationType.equals("Polygon")) {
			result = new ShapePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Polygon") + " - " + Messages.bundle.getString("DefaultToolProperties"), "Polygon", false, null);
		} else if (annotationType.equals("Cloud")) {
			result = new ShapePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Cloud") + " - " + Messages.bundle.getString("DefaultToolProperties"), "Cloud", false, null);
		} else if (annotationType.equals("Area")) {
			result = new ShapePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Area") + " - " + Messages.bundle.getString("DefaultToolProperties"), "Polygon", false, "PolygonDimension");
		} else if (annotationType.equals("Polyline")) {
			result = new PolylinePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Polyline") + " - " + Messages.bundle.getString("DefaultToolProperties"), null);
		} else if (annotationType.equals("Perimeter")) {
		  	result = new PolylinePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Perimeter")  + " - " + Messages.bundle.getString("DefaultToolProperties"), "PolyLineDimension");
	    } else if (annotationType.equals("Pencil") || annotationType.equals("Marker")) {
	    	result = new InkPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), (annotationType.equals("Marker") ? Messages.bundle.getString("Marker") : Localizer.AnnotationStrings.getString("Pencil")) + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("Line")) {
	    	result = new LinePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Line")  + " - " + Messages.bundle.getString("DefaultToolProperties"), null);
	    } else if (annotationType.equals("Arrow")) {
	    	result = new LinePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Arrow")  + " - " + Messages.bundle.getString("DefaultToolProperties"), "LineArrow");
	    } else if (annotationType.equals("Distance")) {
	    	result = new LinePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Distance")  + " - " + Messages.bundle.getString("DefaultToolProperties"), "LineDimension");
	    } else if (annotationType.equals("Stamp")) {
	    	result = new StampPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("RubberStamp")  + " - " + Messages.bundle.getString("DefaultToolProperties"), false);
	    } else if (annotationType.equals("TypeWriter")) {
	    	result = new TypewriterPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Typewriter")  + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("FreeText")) {
	    	result = new FreeTextPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("TextBox")  + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("Callout")) {
	    	result = new CalloutPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("Callout")  + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("Note")) {
	    	result = new NotePropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("StickyNote")  + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("Caret")) {
	    	result = new CaretPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Localizer.AnnotationStrings.getString("InsertText")  + " - " + Messages.bundle.getString("DefaultToolProperties"));
	    } else if (annotationType.equals("Highlight") || annotationType.equals("StrikeOut") || annotationType.equals("Underline") || annotationType.equals("Squiggly") || annotationType.equals("StrikeOutTextEdit")) {
	    	// The text markup dialog's return value is not stored, so for these five types result
	    	// stays -1 and the active tool's annotation is not restyled here.
	    	new TextMarkupPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Messages.bundle.getString("TextMarkup") + " - " + Messages.bundle.getString("DefaultToolProperties"), annotationType);
	    }

		// Only a result of 0 restyles the annotation the active tool is placing, so new tool
		// defaults show on an annotation already being placed.
		if (result == 0) {
			NotesAnnotationComponent annotation = null;
			// The glass pane of the root pane is the PageView that hosts the active tool.
			AnnotationTool tool = ((PageView) getRootPane().getGlassPane()).getActiveTool();
			if (tool != null) {
				// Only placement, polygon placement and typewriter tools hold an annotation
				// component to restyle; other tools give null and are left alone.
				if (tool instanceof PlacementTool) {
					annotation = (NotesAnnotationComponent) ((PlacementTool)tool).getAnnotationComponent();
				} else if (tool instanceof PolyPlacementTool) {
					annotation = (NotesAnnotationComponent) ((PolyPlacementTool)tool).getAnnotationComponent();
				} else if (tool instanceof TypewriterTool) {
					annotation = (NotesAnnotationComponent) ((TypewriterTool)tool).getAnnotationComponent();
				}
				
				if (annotation != null && ((AnnotationComponent)annotation).getAnnotation() != null) {
					// The colour before restyling is kept so the ink tool can be told only when
					// the colour object changed.
					Color oldStroke = ((AnnotationComponent)annotation).getAnnotation().getColor();
					applyDefaultStyle(((AnnotationComponent)annotation).getAnnotation(), null);
					// The comparison is by reference: restyling that assigns a new Color object
					// calls updateColor even if the values match.
					if (tool instanceof InkTool && oldStroke != ((AnnotationComponent)annotation).getAnnotation().getColor()) {
						((InkTool)tool).updateColor();
					}
				}
			}
		}
	}

	/**
	 * Shows the properties of the one selected comment; when they are changed the page shows the
	 * comment as it now is and the document is changed, by an edit that undo takes back.
	 */
	protected void showAnnotationProperties() {
		// The dialog opens only for exactly one selected annotation component; no selection,
		// several, or another kind of selected item do nothing.
		Vector selected = getSelection().getSelection();
		if (selected.size() != 1 || !(selected.get(0) instanceof AnnotationComponent)) {
			return;
		}
		final Annotation annotation = ((AnnotationComponent) selected.get(0)).getAnnotation();
		// A snapshot of the look before the dialog; undo applies it back.
		final com.solvalio.notes.components.AnnotationPropertiesDialog.Look before = new com.solvalio.notes.components.AnnotationPropertiesDialog.Look(annotation);
		// The dialog returns true only when the properties were changed, and only then is the
		// document marked modified and an edit recorded.
		if (new com.solvalio.notes.components.AnnotationPropertiesDialog().showDialog(SwingUtilities.windowForComponent(this), Messages.bundle.getString("Properties"), annotation)) {
			setModified(true);
			// An annotation not yet on a page has no page reference, so there is no page to
			// repaint.
			if (annotation.getPageRef() != null) {
				repaintPage(annotation.getPageRef().getPageIndex());
			}
			// A second snapshot taken after the change, which redo applies.
			final com.solvalio.notes.components.AnnotationPropertiesDialog.Look after = new com.solvalio.notes.components.AnnotationPropertiesDialog.Look(annotation);
			// the change is an edit of the document: undo gives the comment its old look back, and Save is enabled
			getUndoManager().registerEdit(new UndoEdit() {
				@Override
				public String getName() {
					return null;
				}

				@Override
				public void undo() {
					// Undo and redo only apply a snapshot and repaint; they do not change the
					// modified flag.
					before.apply(annotation);
					if (annotation.getPageRef() != null) {
						repaintPage(annotation.getPageRef().getPageIndex());
					}
				}

				@Override
				public void redo() {
					after.apply(annotation);
					if (annotation.getPageRef() != null) {
						repaintPage(annotation.getPageRef().getPageIndex());
					}
				}
			});
		}
	}

	/**
	 * Respond to sticky option change when a tool is inactive
	 * @param annotationType
	 * @param sticky
	 */
	protected void setToolSticky(String annotationType, boolean sticky) {
		// Each branch stores the new sticky default for its tool and then clicks the tool's
		// button, so the tool starts again with the new setting.
		if (annotationType.equals("Circle")) {
			CircleDefaults.setSticky(sticky);
			getAnnotationToolbar().getCircleButton().doClick();
		} else if (annotationType.equals("Square")) {
			SquareDefaults.setSticky(sticky);
			getAnnotationToolbar().getSquareButton().doClick();
		} else if (annotationType.equals("AreaHighlight")) {
			AreaHighlightDefaults.setSticky(sticky);
			getAnnotationToolbar().getAreaHighlightButton().doClick();
		} else if (annotationType.equals("Polygon")) {
			PolygonDefaults.setSticky(sticky);
			getAnnotationToolbar().getPolygonButton().doClick();
		} else if (annotationType.equals("Cloud")) {
			CloudDefaults.setSticky(sticky);
			getAnnotationToolbar().getCloudButton().doClick();
		} else if (annotationType.equals("Area")) {
			AreaDefaults.setSticky(sticky);
			getAnnotationToolbar().getAreaButton().doClick();
		} else if (annotationType.equals("Polyline")) {
			PolylineDefaults.setSticky(sticky);
			getAnnotationToolbar().getPolylineButton().doClick();
		} else if (annotationType.equals("Perimeter")) {
		  	PerimeterDefaults.setSticky(sticky);
		  	getAnnotationToolbar().getPerimeterButton().doClick();
	    } else if (annotationType.equals("Pencil")) {
	    	PencilDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getPencilButton().doClick();
	    } else if (annotationType.equals("Marker")) {
	    	MarkerDefaults.setSticky(sticky);
	    	// The marker has no button in the annotation toolbar, so the field holding it is
	    	// clicked.
	    	markerButton.doClick();
	    } else if (annotationType.equals("Line")) {
	    	LineDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getLineButton().doClick();
	    } else if (annotationType.equals("Arrow")) {
	    	ArrowDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getArrowButton().doClick();
	    } else if (annotationType.equals("Distance")) {
	    	DistanceDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getDistanceButton().doClick();
	    } else if (annotationType.equals("Stamp")) {
	    	StampDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getStampButton().doClick();
	    } else if (annotationType.equals("TypeWriter")) {
	    	TypewriterDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getTypewriterButton().doClick();
	    } else if (annotationType.equals("FreeText")) {
	    	FreeTextDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getFreeTextButton().doClick();
	    } else if (annotationType.equals("Callout")) {
	    	CalloutDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getCalloutButton().doClick();
	    } else if (annotationType.equals("Note")) {
	    	NoteDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getNoteButton().doClick();
	    } else if (annotationType.equals("Highlight")) {
	    	TextMarkupDefaults.setHighlightSticky(sticky);
	    	getAnnotationToolbar().getHighlightButton().doClick();
	    } else if (annotationType.equals("Underline")) {
	    	TextMarkupDefaults.setUnderlineSticky(sticky);
	    	getAnnotationToolbar().getUnderlineButton().doClick();
	    } else if (annotationType.equals("StrikeOut")) {
	    	TextMarkupDefaults.setStrikeOutSticky(sticky);
	    	getAnnotationToolbar().getStrikeOutButton().doClick();
	    } else if (annotationType.equals("Squiggly")) {
	    	TextMarkupDefaults.setSquigglySticky(sticky);
	    	getAnnotationToolbar().getSquigglyButton().doClick();
	    } else if (annotationType.equals("StrikeOutTextEdit")) {
	    	TextMarkupDefaults.setReplaceTextSticky(sticky);
	    	getAnnotationToolbar().getReplaceTextButton().doClick();
	    } else if (annotationType.equals("Caret")) {
	    	CaretDefaults.setSticky(sticky);
	    	getAnnotationToolbar().getCaretButton().doClick();
	    }
	}

	/**
	 * Overridable so a subclass can supply its own annotation toolbar; getAnnotationToolbar calls
	 * it once.
	 */
	protected AnnotationToolbar createAnnotationToolbar() {
		return new AnnotationToolbar();
	}
	
	public AnnotationToolbar getAnnotationToolbar() {
		// Built and wired once. Every command set here is a string actionPerformed looks for, and
		// buttons added to the tool button group deselect each other.
		if (annotationToolbar == null) {
			annotationToolbar = createAnnotationToolbar();
			// The tool properties and sticky buttons send commands starting with "ToolProperties"
			// and "ToolSticky" that actionPerformed strips to get the tool type.
			annotationToolbar.getToolPropertiesButton().addActionListener(this);
			annotationToolbar.getStickyButton().addActionListener(this);

			// Some platforms need this listener on the tool menu; Platform decides.
			if (Platform.usesPopupListener()) {
				annotationToolbar.getToolMenu().addPopupMenuListener(new PopupMenuHandler());
			}

			// Pattern for each tool button: action command, the viewer as listener, membership in
			// the tool button group.
			annotationToolbar.getCircleButton().setActionCommand("Circle");
			annotationToolbar.getCircleButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getCircleButton());

			annotationToolbar.getArrowButton().setActionCommand("Arrow");
			annotationToolbar.getArrowButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getArrowButton());

			annotationToolbar.getLineButton().setActionCommand("Line");
			annotationToolbar.getLineButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getLineButton());

			annotationToolbar.getSquareButton().setActionCommand("Square");
			annotationToolbar.getSquareButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getSquareButton());

			annotationToolbar.getPencilButton().setActionCommand("Pencil");
			annotationToolbar.getPencilButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getPencilButton());

			// The marker button is made here and not taken from the toolbar, and it must exist
			// before setToolSticky or actionPerformed use it.
			markerButton = new IconToggleButton();
			markerButton.setActionCommand("Marker");
			markerButton.addActionListener(this);
			getToolButtonGroup().add(markerButton);

			annotationToolbar.getPolygonButton().setActionCommand("Polygon");
			annotationToolbar.getPolygonButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getPolygonButton());

			annotationToolbar.getCloudButton().setActionCommand("Cloud");
			annotationToolbar.getCloudButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getCloudButton());
			
			annotationToolbar.getPolylineButton().setActionCommand("Polyline");
			annotationToolbar.getPolylineButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getPolylineButton());

			annotationToolbar.getFreeTextButton().setActionCommand("FreeText");
			annotationToolbar.getFreeTextButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getCalloutButton());

			annotationToolbar.getCalloutButton().setActionCommand("Callout");
			annotationToolbar.getCalloutButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getFreeTextButton());

			annotationToolbar.getNoteButton().setActionCommand("Note");
			annotationToolbar.getNoteButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getNoteButton());

			annotationToolbar.getSoundButton().setActionCommand("Sound");
			annotationToolbar.getSoundButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getSoundButton());

			// The image button is left out of the tool button group: inserting an image is a
			// one-time action and does not stay selected.
			annotationToolbar.getImageButton().setActionCommand("Image");
			annotationToolbar.getImageButton().addActionListener(this);

			annotationToolbar.getTypewriterButton().setActionCommand("TypeWriter");
			annotationToolbar.getTypewriterButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getTypewriterButton());

			annotationToolbar.getLinkButton().setActionCommand("Link");
			annotationToolbar.getLinkButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getLinkButton());

			// The attach-file button is a drop-down; its command is swapped by actionPerformed to
			// the last item used.
			annotationToolbar.getAttachFileButton().setActionCommand("AttachFile");
			annotationToolbar.getAttachFileButton().addActionListener(this);

			// The drop-down offers the two attachment kinds: a file attached to the document or a
			// file-attachment annotation on a page.
			JPopupMenu menu = new JPopupMenu();

			JMenuItem attachFile = new JMenuItem(Localizer.AnnotationStrings.getString("AttachFile"));
			attachFile.setActionCommand("AttachFile");
			attachFile.addActionListener(this);

			JMenuItem addAnnot = new JMenuItem(Messages.bundle.getString("AttachFileAnnotation"));
			addAnnot.setActionCommand("AttachFileAnnot");
			addAnnot.addActionListener(this);

			menu.add(attachFile);
			menu.add(addAnnot);

			((DropDownButton)annotationToolbar.getAttachFileButton()).setMenu(menu);
			
			// The stamp button only opens the stamp menu; each menu item's command is "Stamp"
			// followed by the stamp's name.
			annotationToolbar.getStampButton().setActionCommand("Stamp");
			annotationToolbar.getStampButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getStampButton());

			// actionPerformed drops the first five characters, so "StampAsIs" gives the stamp name
			// "AsIs".
			annotationToolbar.getAsIsItem().setActionCommand("StampAsIs");
			annotationToolbar.getAsIsItem().addActionListener(this);

			annotationToolbar.getApprovedItem().setActionCommand("StampApproved");
			annotationToolbar.getApprovedItem().addActionListener(this);

			annotationToolbar.getConfidentialItem().setActionCommand("StampConfidential");
			annotationToolbar.getConfidentialItem().addActionListener(this);

			annotationToolbar.getDepartmentalItem().setActionCommand("StampDepartmental");
			annotationToolbar.getDepartmentalItem().addActionListener(this);

			annotationToolbar.getDraftItem().setActionCommand("StampDraft");
			annotationToolbar.getDraftItem().addActionListener(this);

			annotationToolbar.getExperimentalItem().setActionCommand("StampExperimental");
			annotationToolbar.getExperimentalItem().addActionListener(this);

			annotationToolbar.getExpiredItem().setActionCommand("StampExpired");
			annotationToolbar.getExpiredItem().addActionListener(this);

			annotationToolbar.getFinalItem().setActionCommand("StampFinal");
			annotationToolbar.getFinalItem().addActionListener(this);

			annotationToolbar.getForCommentItem().setActionCommand("StampForComment");
			annotationToolbar.getForCommentItem().addActionListener(this);

			annotationToolbar.getForPublicReleaseItem().setActionCommand("StampForPublicRelease");
			annotationToolbar.getForPublicReleaseItem().addActionListener(this);

			annotationToolbar.getNotApprovedItem().setActionCommand("StampNotApproved");
			annotationToolbar.getNotApprovedItem().addActionListener(this);

			annotationToolbar.getNotForPublicReleaseItem().setActionCommand("StampNotForPublicRelease");
			annotationToolbar.getNotForPublicReleaseItem().addActionListener(this);

			annotationToolbar.getSoldItem().setActionCommand("StampSold");
			annotationToolbar.getSoldItem().addActionListener(this);

			annotationToolbar.getTopSecretItem().setActionCommand("StampTopSecret");
			annotationToolbar.getTopSecretItem().addActionListener(this);

			annotationToolbar.getInformationOnlyItem().setActionCommand("StampInformationOnly");
			annotationToolbar.getInformationOnlyItem().addActionListener(this);

			annotationToolbar.getPreliminaryResultsItem().setActionCommand("StampPreliminaryResults");
			annotationToolbar.getPreliminaryResultsItem().addActionListener(this);

			annotationToolbar.getVoidItem().setActionCommand("StampVoid");
			annotationToolbar.getVoidItem().addActionListener(this);

			annotationToolbar.getCompletedItem().setActionCommand("StampCompleted");
			annotationToolbar.getCompletedItem().addActionListener(this);

			annotationToolbar.getHighlightButton().setActionCommand("Highlight");
			annotationToolbar.getHighlightButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getHighlightButton());

			annotationToolbar.getUnderlineButton().setActionCommand("Underline");
			annotationToolbar.getUnderlineButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getUnderlineButton());

			annotationToolbar.getStrikeOutButton().setActionCommand("StrikeOut");
			annotationToolbar.getStrikeOutButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getStrikeOutButton());

			annotationToolbar.getSquigglyButton().setActionCommand("Squiggly");
			annotationToolbar.getSquigglyButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getSquigglyButton());

			annotationToolbar.getReplaceTextButton().setActionCommand("StrikeOutTextEdit");
			annotationToolbar.getReplaceTextButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getReplaceTextButton());

			annotationToolbar.getCaretButton().setActionCommand("Caret");
			annotationToolbar.getCaretButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getCaretButton());

			annotationToolbar.getAreaHighlightButton().setActionCommand("AreaHighlight");
			annotationToolbar.getAreaHighlightButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getAreaHighlightButton());

			annotationToolbar.getDistanceButton().setActionCommand("Distance");
			annotationToolbar.getDistanceButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getDistanceButton());

			annotationToolbar.getTapeMeasureButton().setActionCommand("TapeMeasure");
			annotationToolbar.getTapeMeasureButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getTapeMeasureButton());

			annotationToolbar.getPerimeterButton().setActionCommand("Perimeter");
			annotationToolbar.getPerimeterButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getPerimeterButton());

			annotationToolbar.getAreaButton().setActionCommand("Area");
			annotationToolbar.getAreaButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getAreaButton());

			// The signature button starts the signature tool by way of signDocument.
			annotationToolbar.getSignatureButton().setActionCommand("Signature");
			annotationToolbar.getSignatureButton().addActionListener(this);
			getToolButtonGroup().add(annotationToolbar.getSignatureButton());

		}

		return annotationToolbar;
	}

	@Override
	protected PageComponent createPageView(IPDFPage page) {
		// Each page is drawn by a NotesPagePanel that shares the viewer's rendering options and
		// page listener.
		return new NotesPagePanel(page, this, getRenderOptions(), pageViewListener);
	}

	@Override
	protected JPanel createDropPanel() {
		// The drop panel and the drag handler are made together so dragListener exists before
		// addNotify registers it.
		NotesDocumentPanel dropPanel = new NotesDocumentPanel(this, panelParent, panelOptions);
		dragListener = new DragHandler(this, dropPanel);
		dropPanel.setDropHandler(dragListener);
		return dropPanel;
	}

	@Override
	public DocumentView getDocumentView() {
		return (DocumentView) documentView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	
		// A running tool may consume the command: handleActiveTool returns true when it will click
		// the button again after cancelling the tool, and the first event must then be dropped.
		if (handleActiveTool(e.getActionCommand(), e.getSource())) {
			return; 
		}
		
		// Most commands need an open document; they are only tested when one exists and otherwise
		// fall through to the base viewer.
		boolean docOpened = getDocument() != null;
		
		// Editing stops now so pending changes are in the document, and the save itself runs on a
		// later pass of the event queue.
		if (e.getActionCommand() == "Save" && docOpened) {
			stopEditing();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					save();
				}
			});
		} else if (e.getActionCommand() == "Undo" && docOpened) {
			((ContentPanel)getRootPane().getContentPane()).grabFocus();
			// Focus moves to the content pane and editing stops before the undo, so the undone
			// edit is the last finished one.
			stopEditing();
			getUndoManager().undo();
			// the keys go back to the viewer, or to the comment selected, as before the undo
			((NotesSelection)getSelection()).focusSelection();
		} else if (e.getActionCommand() == "Redo" && docOpened) {
			((ContentPanel)getRootPane().getContentPane()).grabFocus();
			// Redo follows the same order as undo: focus, stop editing, redo, give focus back to
			// the selection.
			stopEditing();
			getUndoManager().redo();
			((NotesSelection)getSelection()).focusSelection();
		} else if (e.getActionCommand().startsWith(Color.class.getName()) && docOpened) {
			// Commands that start with the Color class name carry a color and a tool name. In
			// "java.awt.Color[123]Line", the text "123" goes to ColorUtil.toInt and "Line" is
			// the tool.
			Color color = new Color(ColorUtil.toInt(e.getActionCommand().substring(e.getActionCommand().indexOf('[') + 1, e.getActionCommand().indexOf(']'))));
			// Everything after the closing bracket is the tool name, so
			// "java.awt.Color[123]Circle" gives "Circle".
			String actionName = e.getActionCommand().substring(e.getActionCommand().indexOf(']') + 1);
			if (ColorUtil.isEqual(actionName, "Circle")) {
				// The command does not come from the tool button, so the button is selected here
				// to show the active tool.
				getAnnotationToolbar().getCircleButton().setSelected(true);
				// Passing a colour makes placeNewAnnotation apply it over the tool defaults and
				// tells the tool to apply its default style.
				placeNewAnnotation(new CircleAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, CircleDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Line")) {
				// Multi-click tools such as lines and polygons need the list of commands that do
				// not cancel them, built once by initNoCancelActions.
				initNoCancelActions();
				getAnnotationToolbar().getLineButton().setSelected(true);
				placeNewAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, null, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, LineDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Arrow")) {
				initNoCancelActions();
				getAnnotationToolbar().getArrowButton().setSelected(true);
				placeNewAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, "LineArrow", (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, ArrowDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Distance")) {
				initNoCancelActions();
				// Measuring tools need the dimension controller published before the annotation is
				// placed.
				ensureDimensionController();
				getAnnotationToolbar().getDistanceButton().setSelected(true);
				placeNewAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, "LineDimension", (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, DistanceDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Square") || ColorUtil.isEqual(actionName, "AreaHighlight")) {
				(ColorUtil.isEqual(actionName, "Square") ? getAnnotationToolbar().getSquareButton() : getAnnotationToolbar().getAreaHighlightButton()).setSelected(true);
				// One square annotation type serves both tools; the last constructor argument
				// marks the area highlighter, which also takes its own sticky default.
				placeNewAnnotation(new SquareAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource(), ColorUtil.isEqual(actionName, "AreaHighlight")), true, (ColorUtil.isEqual(actionName, "AreaHighlight") ? AreaHighlightDefaults.isSticky() : SquareDefaults.isSticky()), color);
			} else if (ColorUtil.isEqual(actionName, "Pencil") || ColorUtil.isEqual(actionName, "Marker")) {
				(ColorUtil.isEqual(actionName, "Pencil") ? getAnnotationToolbar().getPencilButton() : markerButton).setSelected(true);
				// Pencil and marker are both ink annotations; the flag marks the marker and
				// selects the marker's defaults.
				placeNewAnnotation(new InkAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource(), ColorUtil.isEqual(actionName, "Marker")), true, (ColorUtil.isEqual(actionName, "Pencil") ? PencilDefaults.isSticky() : MarkerDefaults.isSticky()), color);
			} else if (ColorUtil.isEqual(actionName, "Polygon")) {
				initNoCancelActions();
				getAnnotationToolbar().getPolygonButton().setSelected(true);
				placeNewAnnotation(new PolygonAnnotation(0, null, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, PolygonDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Cloud")) {
				initNoCancelActions();
				getAnnotationToolbar().getCloudButton().setSelected(true);
				placeNewAnnotation(new CloudPolygonAnnotation(0, null, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, CloudDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Area")) {
				initNoCancelActions();
				ensureDimensionController();
				getAnnotationToolbar().getAreaButton().setSelected(true);
				placeNewAnnotation(new PolygonAnnotation(0, "PolygonDimension", (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, AreaDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Polyline")) {
				initNoCancelActions();
				getAnnotationToolbar().getPolylineButton().setSelected(true);
				placeNewAnnotation(new PolyLineAnnotation(0, null, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, PolylineDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Perimeter")) {
				initNoCancelActions();
				ensureDimensionController();
				getAnnotationToolbar().getPerimeterButton().setSelected(true);
				placeNewAnnotation(new PolyLineAnnotation(0, "PolyLineDimension", (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, PerimeterDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "FreeText")) {
				getAnnotationToolbar().getFreeTextButton().setSelected(true);
				placeNewAnnotation(new FreeTextAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, FreeTextDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Callout")) {
				getAnnotationToolbar().getCalloutButton().setSelected(true);
				placeNewAnnotation(new Callout(null, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, CalloutDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "TypeWriter")) {
				FreeTextAnnotation tw = new FreeTextAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource());
				// The typewriter is a free-text annotation with the "FreeTextTypewriter" intent;
				// beginAnnotationInteraction checks isTypewriter to give it the typewriter
				// component.
				tw.setIntent("FreeTextTypewriter");
				tw.setDefaultAppearance(tw.getDefaultAppearance());
				getAnnotationToolbar().getTypewriterButton().setSelected(true);
				placeNewAnnotation(tw, true, TypewriterDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Note")) {
		    	getAnnotationToolbar().getNoteButton().setSelected(true);
		    	placeNewAnnotation(new TextAnnotation(0, false, "Note", (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, NoteDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Caret")) {
				getAnnotationToolbar().getCaretButton().setSelected(true);
				// The caret is built with a fixed size argument of 10 and placed like the other
				// tools.
				placeNewAnnotation(new CaretAnnotation(0.0, null, 10, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, CaretDefaults.isSticky(), color);
			} else if (ColorUtil.isEqual(actionName, "Highlight") || ColorUtil.isEqual(actionName, "Underline") || ColorUtil.isEqual(actionName, "StrikeOut") || ColorUtil.isEqual(actionName, "Squiggly") || ColorUtil.isEqual(actionName, "StrikeOutTextEdit") || ColorUtil.isEqual(actionName, "Caret")) {
				// Text markup works on the page text, so it needs the right to modify annotations;
				// without it every tool is deselected.
				if (!PermissionChecks.checkModifyAnnotations(getDocument(), this)) {
					deselectTools();
					return;
				}
								
				// Markup annotations are made by the text tool: its markup type decides which one
				// a text selection turns into.
				getToolPanels().getMarkupTools().activate();
				((TextMarkupTool)getTextTool()).setMarkupType(actionName);
				
		  		(ColorUtil.isEqual(actionName, "Highlight") ? getAnnotationToolbar().getHighlightButton() : 
					(ColorUtil.isEqual(actionName, "Underline") ? getAnnotationToolbar().getUnderlineButton() :
					(ColorUtil.isEqual(actionName, "StrikeOut") ? getAnnotationToolbar().getStrikeOutButton() :
					(ColorUtil.isEqual(actionName, "Squiggly") ? getAnnotationToolbar().getSquigglyButton() :
					(getAnnotationToolbar().getReplaceTextButton())))))
						.setSelected(true);
		  		
		  		// The text tool takes over the pages until another tool is chosen.
		  		activateTextTool();
			}		    
		} else if (e.getActionCommand() == "Redaction" && docOpened) {
			// The redaction annotation is placed with redaction defaults;
			// beginAnnotationInteraction hands it to beginRedaction.
			placeAnnotation(new com.solvalio.pdf.annotation.RedactAnnotation(0, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()), true, com.solvalio.notes.defaults.RedactionToolDefaults.isSticky());
		} else if (e.getActionCommand() == "3D") {
			// This command is tested without docOpened, so the document check is made inside.
			if (getDocument() != null) {
				placeNewAnnotation(new Annotation3D(0.0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, false, null);
			}
			
		} else if (ColorUtil.isEqual(e.getActionCommand(), "Circle") && docOpened) {
			placeAnnotation(new CircleAnnotation(0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, CircleDefaults.isSticky());

		} else if (e.getActionCommand() == "Stamp" && docOpened) {
			// The plain "Stamp" command is tested before the "Stamp" prefix below; otherwise it
			// would reach that branch with an empty stamp name.
			closePopups();
			getAnnotationToolbar().getStampMenu().show(getAnnotationToolbar().getStampButton(), 0, getAnnotationToolbar().getStampButton().getHeight());

		} else if (e.getActionCommand().startsWith("Stamp") && docOpened) {

			// A stamp chosen from the menu selects the stamp button, since the menu item is not in
			// the tool button group.
			getAnnotationToolbar().getStampButton().setSelected(true);

			// "Stamp" has five characters, so the rest is the stamp's name.
			String stampAnnotation = e.getActionCommand().substring(5);
			placeAnnotation(new StampAnnotation(stampAnnotation, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, StampDefaults.isSticky());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Line") && docOpened) {
			// These branches are the toolbar path: no colour is passed, so only the tool defaults
			// style the annotation.
			initNoCancelActions();
			placeAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, LineDefaults.isSticky());			

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Arrow") && docOpened) {
			initNoCancelActions();
			placeAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, "LineArrow", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, ArrowDefaults.isSticky());

		} else if (e.getActionCommand() == "Distance" && docOpened) {
			initNoCancelActions();
			ensureDimensionController();
			placeAnnotation(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, "LineDimension", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, DistanceDefaults.isSticky());

		} else if (e.getActionCommand() == "TapeMeasure" && docOpened) {
			initNoCancelActions();
			ensureDimensionController();
			
			// The tape measure is a dimension line with the tape flag set before placing, so
			// applyDefaultStyle gives it the fixed tape style and not the distance defaults.
			LineAnnotation la = new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, "LineDimension", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource());
			la.setTapeMeasure(true);
			
			// The tape measure stays active after each measurement whatever the sticky settings
			// say.
			placeAnnotation(la, true, true);

		} else if ((ColorUtil.isEqual(e.getActionCommand(), "Square") || e.getActionCommand() == "AreaHighlight") && docOpened) {
			// A square annotation made for "AreaHighlight" gets the area highlighter flag and
			// sticky setting.
			placeAnnotation(new SquareAnnotation(0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource(), e.getActionCommand() == "AreaHighlight"), true, (e.getActionCommand() == "AreaHighlight") ? AreaHighlightDefaults.isSticky() : SquareDefaults.isSticky());

		} else if ((ColorUtil.isEqual(e.getActionCommand(), "Pencil") || ColorUtil.isEqual(e.getActionCommand(), "Marker")) && docOpened) {
			placeAnnotation(new InkAnnotation(0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource(), ColorUtil.isEqual(e.getActionCommand(), "Marker")), true, (ColorUtil.isEqual(e.getActionCommand(), "Pencil") ? PencilDefaults.isSticky() : MarkerDefaults.isSticky()));

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Polygon") && docOpened) {
			initNoCancelActions();
			placeAnnotation(new PolygonAnnotation(0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, PolygonDefaults.isSticky());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Cloud") && docOpened) {
			initNoCancelActions();
			placeAnnotation(new CloudPolygonAnnotation(0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, CloudDefaults.isSticky());

		} else if (e.getActionCommand() == "Area" && docOpened) {
			initNoCancelActions();
			ensureDimensionController();
			placeAnnotation(new PolygonAnnotation(0, "PolygonDimension", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, AreaDefaults.isSticky());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Polyline") && docOpened) {
			initNoCancelActions();
			placeAnnotation(new PolyLineAnnotation(0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, PolylineDefaults.isSticky());

		} else if (e.getActionCommand() == "Perimeter" && docOpened) {
			initNoCancelActions();
			ensureDimensionController();
			placeAnnotation(new PolyLineAnnotation(0, "PolyLineDimension", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, PerimeterDefaults.isSticky());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Calibrate") && docOpened) {
			// a line drawn over a known length gives the measuring tools their scale
			ensureDimensionController();
			LineComponent line = new LineComponent(new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), new Point2D.Double(0.0, 0.0), this);
			// The component is drawn at the zoom, e.g. 150 percent gives a scale of 1.5.
			line.setScale(getZoom() / 100.0);
			// The calibration tool runs on the glass pane like the other tools.
			new com.solvalio.annotation.tool.CalibrationTool(null, line, true).start(this, (PageView) getRootPane().getGlassPane());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "FreeText") && docOpened) {
			placeAnnotation(new FreeTextAnnotation(0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, FreeTextDefaults.isSticky());

		} else if (e.getActionCommand() == "Callout" && docOpened) {
			placeAnnotation(new Callout(null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, CalloutDefaults.isSticky());			

		} else if (ColorUtil.isEqual(e.getActionCommand(), "TypeWriter") && docOpened) {
			FreeTextAnnotation tw = new FreeTextAnnotation(0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource());
			tw.setIntent("FreeTextTypewriter");
			tw.setDefaultAppearance(tw.getDefaultAppearance());
			placeAnnotation(tw, true, TypewriterDefaults.isSticky());

		} else if (e.getActionCommand() == "Note" && docOpened) {
			placeAnnotation(new TextAnnotation(0, false, "Note", (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, NoteDefaults.isSticky());

		} else if (e.getActionCommand() == "Caret" && docOpened) {
			placeAnnotation(new CaretAnnotation(0.0, null, 10, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, CaretDefaults.isSticky());

		} else if (e.getActionCommand() == "Sound" && docOpened) {			
			// A sound annotation is never sticky: the tool ends after one placement.
			placeAnnotation(new SoundAnnotation(0.0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, false);

		} else if (e.getActionCommand() == "Link" && docOpened) {
			initNoCancelActions();
			// The link tool is always kept active after a placement.
			placeAnnotation(new LinkAnnotation(0.0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, true);
			
		} else if (e.getActionCommand() == "AttachFileAnnot" && docOpened) {			
			placeAnnotation(new FileAttachmentAnnotation(0.0, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource()), true, false);
			
			// The drop-down button keeps the last attachment kind chosen, so a plain click on it
			// repeats that choice.
			annotationToolbar.getAttachFileButton().setActionCommand("AttachFileAnnot");

		} else if (e.getActionCommand() == "AttachFile" && docOpened) {			
			// Attaching a file to the document needs its own permission; refusal leaves the
			// button's command unchanged.
			if (!PermissionChecks.canChangeDocumentReporting(getDocument(), this)) {
				return;
			}

			// The handler asks for files and records an undo edit for each attachment added.
			getAttachments().addAttachments();

			annotationToolbar.getAttachFileButton().setActionCommand("AttachFile");
			
		} else if (e.getActionCommand() == "StartSelect" && docOpened) {	
			// The select tools button is selected so the tool panel shows the text select tool as
			// active.
			getToolPanels().getSelectTools().getSelectButton().setSelected(true);
			// the toolbar's Select Text button shows the tool chosen from the menu or Ctrl+T
			getStandardToolbar().getSelectTool().setSelected(true);
			
			((TextMarkupTool)getTextTool()).setMarkupType(null);

			// With no markup type, the text tool only selects text.
			activateTextTool();			

		} else if (docOpened && (e.getActionCommand() == "Highlight" || e.getActionCommand() == "Underline" || e.getActionCommand() == "StrikeOut" || e.getActionCommand() == "Squiggly" || e.getActionCommand() == "StrikeOutTextEdit" || e.getActionCommand() == "Caret"))  {
			
			// Same as the colour branch: no markup without permission to modify annotations.
			if (!PermissionChecks.checkModifyAnnotations(getDocument(), this)) {
				deselectTools();
				return;
			}

			getToolPanels().getMarkupTools().activate();
			
			((TextMarkupTool)getTextTool()).setMarkupType(e.getActionCommand());
			activateTextTool();

		} else if (e.getActionCommand() == "Signature" && docOpened) {

			// Signing checks form-filling permission and then starts the signature tool.
			signDocument();
			
		} else if (e.getActionCommand().startsWith("ToolProperties") && docOpened) {

			// The part after "ToolProperties" is the tool type, e.g. "ToolPropertiesArrow" gives
			// "Arrow".
			showToolProperties(e.getActionCommand().substring("ToolProperties".length()));

		} else if ("AnnotationProperties".equals(e.getActionCommand()) && docOpened) {

			// The comment menu's Properties: the properties of the one selected comment.
			showAnnotationProperties();

		} else if (e.getActionCommand().startsWith("ToolSticky") && docOpened) {

			// The sticky button's new state is the value given to the tool named after
			// "ToolSticky".
			setToolSticky(e.getActionCommand().substring("ToolSticky".length()), getAnnotationToolbar().getStickyButton().isSelected());

		} else if (ColorUtil.isEqual(e.getActionCommand(), "Image") && docOpened) {
			// insertImage asks for an image file and places it as a stamp.
			insertImage();
		} else if (e.getActionCommand() == "ObjectSelect") {
			// Choosing object select cancels the running tool; the button is selected again
			// because cancelling a tool can change the tool button group's selection.
			if (((PageView)viewerRoot.getGlassPane()).getActiveTool() != null) {				
				((PageView)viewerRoot.getGlassPane()).getActiveTool().cancel();
				getSelectToolbar().getObjectSelectButton().setSelected(true);
			}
		} else if (e.getActionCommand() == "OCR" && docOpened) {
			// runOcr makes its own checks and reports missing parts in a message.
			runOcr();
		} else if ((e.getActionCommand() == "Copy" || e.getActionCommand() == "Cut") && docOpened) {
			// the selected comments go to the clipboard as the notes bean's selection puts them
			// there, and a cut takes them off their pages through the comment menu's Delete
			NotesAnnotationManager comments = new NotesAnnotationManager(this);
			// The manager is given the viewer's current selection before it copies or cuts.
			comments.selectAll(getSelection().getSelection().toArray());
			if (e.getActionCommand() == "Cut") {
				comments.cutSelected();
			} else {
				comments.copySelected();
			}
		} else  {
			// Commands this viewer does not handle, and handled ones made while no document is
			// open, go to the base viewer.
			super.actionPerformed(e);					
		}				
	}

	/**
	 * Undo and redo never cancel the active tool
	 */
	@Override
	protected void initNoCancelActions() {
		// The list is built once and stored as the "ToolNoCancel" client property; later calls
		// find it and do nothing.
		if (getClientProperty("ToolNoCancel") == null) {
			super.initNoCancelActions();
			Vector noCancel = (Vector)getClientProperty("ToolNoCancel");
            // handleActiveTool lets commands in this list through without ending the running tool,
            // so undo and redo work while drawing.
            noCancel.add("Undo");
            noCancel.add("Redo");
        }        
    }

	protected boolean handleActiveTool(String strAction, Object source) {
		// Only the tool active on the glass pane is checked; with no tool the command always goes
		// on.
		AnnotationTool tool = ((PageView)viewerRoot.getGlassPane()).getActiveTool();			
		if (tool != null) {
			// The zoom tool is cancelled by any command except "loupe" and the no-cancel commands,
			// but only after the no-cancel list exists.
			if (tool instanceof ZoomTool && strAction != "loupe") {
				if (getClientProperty("ToolNoCancel") instanceof Vector && !((Vector)getClientProperty("ToolNoCancel")).contains(strAction)) {
					// A button's action is repeated after the cancel, on a later pass of the event
					// queue, and true makes actionPerformed drop this first event.
					if (source instanceof AbstractButton) {
						tool.cancel();
						final AbstractButton b = (AbstractButton)source;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
							    b.doClick();
							}
						});
						return true;
					} else {
						// A command from a menu item or key cannot be clicked again, so the zoom
						// tool is cancelled and the command goes on at once.
						tool.cancel();
					}
				}
		    } else if (tool instanceof InkTool) {
		    	((InkTool)tool).finishStroke();
			} else if (tool instanceof LinkTool) {
				// A no-cancel command such as Undo reaches the viewer with the link tool still
				// running.
				if (getClientProperty("ToolNoCancel") != null && getClientProperty("ToolNoCancel") instanceof Vector && ((Vector)getClientProperty("ToolNoCancel")).contains(strAction)) {
					return false;
				}
				tool.cancel();
				// Clicking the link button while the link tool runs only stops the tool.
				if (strAction == "Link")
					return true;
				
				// Other buttons are clicked again once the link tool is gone, and their current
				// event is dropped.
				if (source != null && source instanceof AbstractButton) {
					final AbstractButton b = (AbstractButton)source;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							b.doClick();
						}
					});
					return true;
				}
			} else if (tool instanceof PolyPlacementTool) {
				// No-cancel commands leave an unfinished polygon or polyline running.
				if (getClientProperty("ToolNoCancel") != null && getClientProperty("ToolNoCancel") instanceof Vector && ((Vector)getClientProperty("ToolNoCancel")).contains(strAction)) {
					return false;
				}

				((PolyPlacementTool)tool).finish(strAction != "Distance" && strAction != "Perimeter" && strAction != "Area" && strAction != "TapeMeasure");
				// After a measuring command the finished tool's event goes on at once; any other
				// button is clicked again later and its current event dropped.
				if (strAction != "Distance" && strAction != "Perimeter" && strAction != "Area" && strAction != "TapeMeasure" && source instanceof AbstractButton) { 
					final AbstractButton b = (AbstractButton)source;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							b.doClick();
						}
					});
					return true;
				}				
			}
		}
		
		// false lets actionPerformed handle the command itself.
		return false;
	}	
	
	/**
	 * The holder of the page context menu, made on first use by createContextMenuHolder.
	 */
	public PagePopupHandler getContextMenuHolder() {
		// Made on the first call through the overridable factory below.
		if (contextMenuHolder == null) {
			contextMenuHolder = createContextMenuHolder();
		}
		return contextMenuHolder;
	}

	protected PagePopupHandler createContextMenuHolder() {
		return new PagePopupHandler(this);
	}

	private PagePopupHandler contextMenuHolder;

	/**
	 * The loupe and the magnifier, made on first use.
	 */
	public ZoomTools getZoomTools() {
		if (zoomTools == null) {
			zoomTools = new ZoomTools(this);
		}
		return zoomTools;
	}

	private ZoomTools zoomTools;

	/**
	 * The drop-down tool buttons and toolbars the window adds for this document.
	 */
	public java.util.List<JComponent> getDropDownButtons() {
		// The list is the viewer's own; callers add to it directly.
		return dropDownButtons;
	}

	private final java.util.List<JComponent> dropDownButtons = new java.util.ArrayList<JComponent>();

	@Override
	protected void createSelectToolbar() {
		// The select toolbar is replaced with this viewer's subtype, which has the object select
		// and snapshot buttons.
		selectToolbar = new SelectToolbar();
	}

	@Override
	public SelectToolbar getSelectToolbar() {
		// selectToolbar is assigned before initSelectToolbar runs, so the getSelectToolbar call
		// inside it returns the new toolbar instead of building another.
		if (selectToolbar == null) {
			createSelectToolbar();
			initSelectToolbar();
		}
		return (SelectToolbar)selectToolbar;
	}
	
	@Override
	protected void initSelectToolbar() {
		// The base setup runs first; the object select and snapshot buttons are then wired here.
		super.initSelectToolbar();
		SelectToolbar toolbar = getSelectToolbar();
		toolbar.getObjectSelectButton().addActionListener(this);
		toolbar.getObjectSelectButton().setActionCommand("ObjectSelect");
		// The change listener also fires when another button of the group takes the selection,
		// which turns object select mode off again.
		toolbar.getObjectSelectButton().addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				syncObjectSelect(getSelectToolbar().getObjectSelectButton().isSelected());
			}
		});
		
		getToolButtonGroup().add(toolbar.getObjectSelectButton());
		// Each click starts a new snapshot tool on the page view.
		toolbar.getSnapshotButton().addActionListener(e -> new SnapshotTool().activate(this, getPageView()));
		getToolButtonGroup().add(toolbar.getSnapshotButton());
	}

	private void syncObjectSelect(boolean selected) {
		// Nothing happens unless the button's state differs from the viewer's mode, so repeated
		// change events are harmless.
		if (ComponentUtils.isObjectSelect(this) != selected) {
			// A locked object select mode stays on even when the button is deselected.
			ComponentUtils.setObjectSelect(this, selected || ComponentUtils.isObjectSelectLocked(this));
			
			// The selection controller keeps object selection while multi-select is on, even with
			// the button off.
			if (getSelection() instanceof SelectionController) {
				((SelectionController)getSelection()).setObjectSelect(selected || ComponentUtils.isMultiSelect(this));
			} 
			// Turning the mode on moves focus to the selection or the content pane so keys reach
			// the selected objects; turning it off clears the selection.
			if (selected || ComponentUtils.isObjectSelectLocked(this)) {
				if (getSelection() instanceof NotesSelection) {
					((NotesSelection)getSelection()).focusSelection();
				}
				
				getRootPane().getContentPane().requestFocusInWindow();
			} else {
				getSelection().clear();
 			}
		}
	}

	@Override
	protected TextTool getTextTool() {
		// Made once as a TextMarkupTool; actionPerformed casts the text tool to that type to set
		// the markup kind.
		if (textTool == null) {
			textTool = new TextMarkupTool(this);
		}
		
		return textTool;
	}

	/**
	 * null while no document is open; applyDocument sets it.
	 */
	public FormHandler getFormHandler() {
		return formHandler;
	}

	/**
	 * Place an annotation on the page and have the user put it where they want
	 * 
	 * @param annotation
	 *            The annotation to place on the page
	 * @param addToView
	 * 			  true to apply the default tool style
	 * @param sizeAdjust
	 *            true to keep the tool active after placing
	 */
	public void placeAnnotation(Annotation annotation, boolean addToView, boolean sizeAdjust) {
		placeNewAnnotation(annotation, addToView, sizeAdjust, null);
	}

	private void placeNewAnnotation(Annotation annotation, boolean addToView, boolean sizeAdjust, Color foreground) {
		// Without permission to modify annotations the tools are deselected and nothing is placed.
		if (!PermissionChecks.checkModifyAnnotations(getDocument(), this)) {
			deselectTools();
			return;
		}
		
		// A second link command while the link tool runs cancels it instead of starting another.
		if (annotation instanceof Link && ((PageView) getRootPane().getGlassPane()).getActiveTool() instanceof LinkTool) {
			((PageView) getRootPane().getGlassPane()).getActiveTool().cancel();
			return;
		}
		
		// Defaults are applied only when asked for; the colour replaces the default colour after
		// the defaults are set.
		if (addToView) {
			applyDefaultStyle(annotation, foreground);
		}
		
		// Every new annotation gets the default author as its title.
		annotation.setTitle(AnnotationDefaults.getAuthor());
		
		// The tool is started at the page origin; a colour given here also asks the tool to apply
		// the default style again.
		beginAnnotationInteraction(annotation, sizeAdjust, new Point2D.Double(0.0, 0.0), foreground != null);
	}
	
	/**
	 * Place an annotation on the page at the specified point.
	 * 
	 * @param annotation
	 *            The annotation to place on the page
	 * @param addToView
	 * 			  true to keep the tool active after placing
	 * @param pageLoc
	 * 			  location of the point to place the annotation
	 */
	protected void placeAnnotationAt(Annotation annotation, boolean addToView, Point2D pageLoc) {
		// Unlike placeAnnotation, this path makes no permission check, sets no title and applies
		// no defaults.
		beginAnnotationInteraction(annotation, addToView, pageLoc, false);
	}
	
	protected void beginAnnotationInteraction(Annotation annotation, boolean addToView, Point2D pageLoc, boolean setDefaultStyle) {
		// The instanceof tests run in order, and the first match picks the component and tool.
		// Each component is scaled by the zoom, 200 percent giving 2.0, and a type no branch
		// matches gets no tool.
		if (annotation instanceof CircleAnnotation) {
			CircleComponent component = new CircleComponent((CircleAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof Annotation3D) {
			ThreeDComponent component = new ThreeDComponent((Annotation3D) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof LineAnnotation) {
			LineComponent component = new LineComponent((LineAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new LineTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof SquareAnnotation) {
			SquareComponent component = new SquareComponent((SquareAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof InkAnnotation) {
			InkComponent component = new InkComponent((InkAnnotation) annotation, pageLoc, this, false);
			component.setScale(getZoom() / 100.0);
			new InkTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof Screen) {
			// A screen annotation gets a fresh screen tool that does not use the annotation passed
			// in.
			new ScreenTool().activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof PolygonAnnotation && !(annotation instanceof CloudPolygonAnnotation) && !(annotation instanceof PolyLineAnnotation)) {
			// Cloud polygons and polylines are excluded from this branch so they reach their own
			// components below.
			PolyComponent component = new PolygonComponent((PolygonAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PolygonTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof CloudPolygonAnnotation) {
			CloudComponent component = new CloudComponent((CloudPolygonAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PolygonTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof PolyLineAnnotation) {
			PolyComponent component = new PolylineComponent((PolyLineAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PolygonTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof FreeTextAnnotation) {
			// A callout is tested first inside the free-text branch, then the typewriter intent;
			// both remaining kinds use the typewriter tool.
			if (annotation instanceof Callout) {
				CalloutComponent component = new CalloutComponent((Callout)annotation, pageLoc, this);
				component.setScale(getZoom() / 100.0);
				new CalloutTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
			} else if (((FreeTextAnnotation)annotation).isTypewriter()) {
				TypewriterComponent component = new TypewriterComponent((FreeTextAnnotation) annotation, pageLoc, this);
				component.setScale(getZoom() / 100.0);
				new TypewriterTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
			} else {
				FreeTextComponent component = new FreeTextComponent((FreeTextAnnotation) annotation, pageLoc, this);
				component.setScale(getZoom() / 100.0);
				new TypewriterTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
			}
		} else if (annotation instanceof TextAnnotation) {
			// Notes, carets, sounds, stamps, file attachments and signatures use the two-argument
			// placement tool, which is not told to apply a default style.
			NoteComponent component = new NoteComponent((TextAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof CaretAnnotation) {
			CaretComponent component = new CaretComponent((CaretAnnotation) annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof SoundAnnotation) {
			SoundComponent component = new SoundComponent((SoundAnnotation)annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof Link) {
			LinkComponent component = new LinkComponent((Link)annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new LinkTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof StampAnnotation) {
			StampComponent component = new StampComponent((StampAnnotation)annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof FileAttachmentAnnotation) {
			FileAttachmentComponent component = new FileAttachmentComponent((FileAttachmentAnnotation)annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		} else if (annotation instanceof com.solvalio.pdf.annotation.RedactAnnotation) {
			// Redaction goes through an overridable method so a subclass can change how redactions
			// are placed.
			beginRedaction(annotation, addToView, pageLoc, setDefaultStyle);
		} else if (annotation instanceof SignatureWidget) {
			// A signature widget is placed like a stamp, with its own component.
			SignatureComponent component = new SignatureComponent((SignatureWidget)annotation, pageLoc, this);
			component.setScale(getZoom() / 100.0);
			new PlacementTool(component, addToView).activate(this, (PageView) getRootPane().getGlassPane());
		}
	}
	
	/**
	 * The redaction tool: a drag on a page marks its rectangle for redaction (a Redact
	 * annotation), applied later by the ApplyAllRedactions command.
	 */
	protected void beginRedaction(Annotation annotation, boolean addToView, Point2D pageLoc, boolean setDefaultStyle) {
		// The redaction uses the generic annotation component and the common placement tool.
		NotesAnnotationComponent component = new NotesAnnotationComponent(annotation, pageLoc, this);
		component.setScale(getZoom() / 100.0);
		new PlacementTool(component, addToView, setDefaultStyle).activate(this, (PageView) getRootPane().getGlassPane());
	}

	private void applyDefaultStyle(Annotation annotation, Color foreground) {
		// Each branch applies the tool's stored defaults first and then, when a colour is given,
		// puts that colour in the place the tool's colour goes.
		if (annotation instanceof CircleAnnotation) {
			CircleDefaults.applyDefaults((CircleAnnotation) annotation);
			// A null colour keeps the colour the defaults just set.
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof SquareAnnotation) {
			if (annotation instanceof SquareAnnotation && ((SquareAnnotation) annotation).isAreaHighlight()) {
				// The area highlighter takes the colour as its fill, not as its outline.
				AreaHighlightDefaults.applyDefaults((SquareAnnotation) annotation);
				((SquareAnnotation) annotation).setInteriorColor(foreground != null ? foreground : ((SquareAnnotation) annotation).getInteriorColor());
			} else {
				SquareDefaults.applyDefaults((SquareAnnotation) annotation);
				annotation.setColor(foreground != null ? foreground : annotation.getColor());
			}
		} else if (annotation instanceof PolygonAnnotation && !(annotation instanceof PolyLineAnnotation)) {
			// Clouds are tested first, then dimension polygons (the area tool); the rest are plain
			// polygons.
			if (annotation instanceof CloudPolygonAnnotation) {
				CloudDefaults.applyDefaults((PolygonAnnotation) annotation);
			} else if (((PolygonAnnotation) annotation).isDimension()) {
				AreaDefaults.applyDefaults((PolygonAnnotation) annotation);
			} else {
				PolygonDefaults.applyDefaults((PolygonAnnotation) annotation);
			}
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof PolyLineAnnotation) {
			if (((PolyLineAnnotation) annotation).isDimension()) {
				PerimeterDefaults.applyDefaults((PolyLineAnnotation) annotation);
			} else {
				PolylineDefaults.applyDefaults((PolyLineAnnotation) annotation);
			}
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof InkAnnotation) {
			// The marker flag set at creation decides which defaults an ink annotation gets.
			if (((InkAnnotation) annotation).isMarker()) {
				MarkerDefaults.applyDefaults((InkAnnotation) annotation);
			} else {
				PencilDefaults.applyDefaults((InkAnnotation) annotation);
			}
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof LineAnnotation) {
			// Arrows are tested before dimension lines, and tape measures inside dimension lines,
			// so each line kind gets its own style.
			if (((LineAnnotation) annotation).isArrow()) {
				ArrowDefaults.applyDefaults((LineAnnotation) annotation);
			} else if (((LineAnnotation) annotation).isDimension()) {
				if (annotation instanceof LineAnnotation && ((LineAnnotation) annotation).isTapeMeasure()) {
					LineAnnotation line = (LineAnnotation) annotation;
					// The tape measure's style is fixed: a 1-point red line in 3-point dashes at
					// half opacity, no line endings, and its caption shown.
					line.setBorderWidth(1.0F);
					line.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { 3.0F, 3.0F }, 0.0F));
					line.setOpacity(0.5);
					line.setColor(Color.red);
					line.setInteriorColor(Color.red);
					line.setStartLineEnding("None");
					line.setEndLineEnding("None");
					line.setShowCaption(true);
					
				} else {
					DistanceDefaults.applyDefaults((LineAnnotation) annotation);
				}
			} else {
				LineDefaults.applyDefaults((LineAnnotation) annotation);
			}
			// A given colour goes to both the line and its interior, which fills closed line
			// endings.
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
			((LineAnnotation) annotation).setInteriorColor(foreground != null ? foreground : ((LineAnnotation) annotation).getInteriorColor());
		} else if (annotation instanceof StampAnnotation) {
			// Stamps, sounds, file attachments and links take their defaults only; a colour is not
			// applied to them.
			StampDefaults.applyDefaults((StampAnnotation) annotation);
		} else if (annotation instanceof SoundAnnotation) {
			SoundDefaults.applyDefaults((SoundAnnotation) annotation);
		} else if (annotation instanceof FreeTextAnnotation) {
			// A typewriter keeps its default text colours apart from the colour given; callouts
			// and text boxes also take the colour for their border line.
			if (annotation instanceof FreeTextAnnotation && ((FreeTextAnnotation) annotation).isTypewriter()) {
				TypewriterDefaults.applyDefaults((FreeTextAnnotation) annotation);
			} else if (annotation instanceof Callout) {
				CalloutDefaults.applyDefaults((Callout) annotation);
				((FreeTextAnnotation) annotation).setLineColor(foreground != null ? foreground : ((FreeTextAnnotation) annotation).getLineColor());
			} else {
				FreeTextDefaults.applyDefaults((FreeTextAnnotation) annotation);
				((FreeTextAnnotation) annotation).setLineColor(foreground != null ? foreground : ((FreeTextAnnotation) annotation).getLineColor());
			}			
			
			// With a colour given, every free-text kind, the typewriter included, writes in that
			// colour.
			if (foreground != null) {
				((FreeTextAnnotation)annotation).setTextColor(foreground);
			}
		} else if (annotation instanceof TextAnnotation) {
			NoteDefaults.applyDefaults((TextAnnotation) annotation);
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof FileAttachmentAnnotation) {
			FileAttachmentDefaults.applyDefaults((FileAttachmentAnnotation) annotation);
		} else if (annotation instanceof LinkAnnotation) {
			LinkDefaults.applyDefaults((LinkAnnotation) annotation);
		} else if (annotation instanceof CaretAnnotation) {
			CaretDefaults.applyDefaults((CaretAnnotation) annotation);
			annotation.setColor(foreground != null ? foreground : annotation.getColor());
		} else if (annotation instanceof com.solvalio.pdf.annotation.RedactAnnotation) {
			// Redactions take the redaction handler's style.
			RedactionHandler.applyRedactionStyle((com.solvalio.pdf.annotation.RedactAnnotation) annotation);
		}
	}

	/**
	 * Reverts to the saved version of the file.
	 */
	public void revertDocument() {
		// A viewer without a document does nothing.
		if (getDocument() != null) {
			// Storing the revert state makes confirmDiscardChanges offer "Revert" instead of
			// asking to save.
			putClientProperty(RevertSupport.propertyKey, RevertSupport.getState(this));
			// The source decides the way back: an empty source was never saved, any other source
			// is read again.
			DocumentSource ps = getDocument().getPDFSource();

			try {
				// A document never saved reverts to a new empty one, so the user is asked first.
				if (ps instanceof EmptySource) {
					if (confirmDiscardChanges()) {
						PdfDocumentReader doc = createEmptyDocument();
						
						// The new document gets one blank page the size of the first page, when
						// the old one had a page.
						if (getDocument().getIPage(0) != null) {
							doc.addBlankPage(getDocument().getIPage(0).getDisplayWidth(), getDocument().getIPage(0).getDisplayHeight());
						}

						// The producer of the old document is kept.
						doc.getDocumentInfo().setProducer(getDocument().getDocumentInfo().getProducer());
						
						setDocument(doc);
					}
				} else {
					// The file is closed and a new file source is made on the same file, so the
					// saved contents are read again.
					if (ps instanceof FileSource) {
						File f = ((FileSource)ps).getFile();
						((FileSource)ps).close();
						
						ps = new FileSource(f);
					} else if (ps instanceof FileSource) {
						ps = new FileSource(((FileSource)ps).getPath());
					}
					
					// loadDocument ends in openSource, which asks about the changes again before
					// replacing the document.
					loadDocument(ps);
				}
			} catch (PDFException e) {
				// A load failure is shown under the Revert title.
				showError(Messages.bundle.getString("Revert"), e);
			}
		}
	}

	public boolean setModifiedSaved(boolean saveAsked) {

		// Stays true when nothing needs saving or the user declines to save, so the document is
		// still closed.
		boolean bSaved = true;
		
		// Finishing edits only when asking makes sure the modified flag reflects them before the
		// question.
		if (saveAsked) {
			stopEditing();
		}

		// The document's will-close scripts run before the user is asked anything.
		runCloseActions();

		// The question is asked only when asking is wanted and the open document has changes.
		if (saveAsked && getDocument() != null && ((PdfDocumentReader) getDocument()).isModified()) {
			String fileName = getDocument().getPDFSource().getName();

			// The file to save to; saveDocument falls back to Save As when it is null.
			File saveTo = FileUtils.getSourceFile(getDocument().getPDFSource());

			Container parentContainer = this;
			Window parentWindow = SwingUtilities.windowForComponent(this);
			// The dialog is placed over the frame, and a minimized frame is restored first so the
			// question can be seen.
			if (parentWindow != null && parentWindow instanceof Frame) {
				
				parentContainer = parentWindow;

				// Only the minimized bit is cleared, so a maximized frame stays maximized.
				if ((((Frame) parentWindow).getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
					((Frame) parentWindow).setExtendedState(((Frame) parentWindow).getExtendedState() & ~Frame.ICONIFIED);
				}
			} 
			
			// 0 saves, 1 closes without saving, 2 cancels the close.
			int result = confirmSave(parentContainer, fileName);

			if (result == 2) {
				return false;				
			} else if (result == 0) {
				// A failed save leaves bSaved false, and the document stays open.
				stopEditing();
				bSaved = documentHandler.saveDocument(this, fileName, saveTo);
			}
		}

		// A viewer whose closing is disabled keeps its document, even after a successful save.
		if (bSaved && !ComponentUtils.isCloseDisabled(this)) {
			// The file source is closed before the document is dropped.
			if (getDocument() != null && getDocument().getPDFSource() instanceof FileSource) {
				((FileSource) getDocument().getPDFSource()).close();
			}
			// setDocument(null) also clears the undo history and the form handler.
			setDocument(null);
			fireDocumentClosed();
		}

		// false tells the caller the close was cancelled or the save failed.
		return bSaved;
	}

	protected int confirmSave(Component parentContainer, String fileName) {
		// Overridable; the result codes 0, 1 and 2 are the ones setModifiedSaved tests.
		return MessageDialog.showConfirm(parentContainer, Localizer.AnnotationStrings.getString("Save") + " " + fileName + "?", MessageDialog.YES_NO_CANCEL);
	}

	private void runCloseActions() {
		// Only documents with additional actions can have close actions.
		if (getDocument() != null && ((PdfDocumentReader) getDocument()).getAdditionalActions() != null) {
			Vector closeActions = ((PdfDocumentReader) getDocument()).getAdditionalActions().getWillCloseActions();
			
			if (closeActions != null && closeActions.size() > 0) {
				QJavaScriptHandler javaHandler = ((PdfDocumentReader) getDocument()).getJavaScriptHandler();
				
				for (int i = 0; i < closeActions.size(); i++) {
					// Only JavaScript actions run, and only while the script handler exists and is
					// not inactive; other action types are skipped.
					if (closeActions.get(i) instanceof JavaScriptAction && javaHandler != null && javaHandler.getState() != QJavaScriptHandler.State.INACTIVE) {
						try {
							javaHandler.runAction((JavaScriptAction) closeActions.get(i));
						} catch (PDFException e1) {
							// A failing script is reported only in debug mode, and the remaining
							// actions still run.
							if (Logger.isDebug()) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setDocument(IPDFDocument doc) {
		applyDocument(doc, true);
	}

	@Override
	protected void applyDocument(IPDFDocument doc, boolean changeView) {
		// The form handler belongs to one document, so it is rebuilt or cleared first.
		if (doc == null) {
			formHandler = null;
		} else {
			formHandler = new DefaultFormHandler(this, (PdfDocumentReader) doc);
		}

		// Pasting starts again at the centre in the new document.
		pasteOffset = 0;
		// An unfinished polygon or polyline is reset so its points do not carry over to the new
		// document.
		AnnotationTool tool = ((PageView)getRootPane().getGlassPane()).getActiveTool();
		if (tool != null && tool instanceof PolyPlacementTool) {
			((PolyPlacementTool)tool).reset();
		}
		
		// Undo history is cleared before the base viewer applies the document, so no edit can
		// reach a document it was not made on.
		undoManager.clear();
		
		super.applyDocument(doc, changeView);
		
		// Rulers are shown or hidden again for the new document.
		refreshHeaders();

		// Page assembly in the document panel follows the new document's permissions, and is off
		// with no document.
		if (documentView instanceof NotesDocumentPanel) {
			((NotesDocumentPanel)documentView).setAssemblyEnabled(doc != null ? doc.getPDFPermissions().isAssembleDocumentAllowed(true) : false);
		}
		
		// Listeners hear of the document after it is fully applied; with null nothing is fired.
		fireDocumentOpened();
	}

	@Override
	public void setShowComments(boolean showCmts) {
		// Nothing happens when the value does not change.
		if (showComments != showCmts) {
			showComments = showCmts;
			// The render hint is global, so every viewer drawing afterwards follows it.
			PDFRenderHints.setRenderComments(showCmts);

			// The comments pane's button is clicked when its selected state equals the new value,
			// which flips it; this is skipped while the constructor has not finished.
			if (printController != null && getCommentsPanel().getShowCommentsButton().isSelected() == showCmts) {
				getCommentsPanel().getShowCommentsButton().doClick();
			}

			// Page panels count from 1, pages from 0, so each panel pgi shows page pgi - 1.
			for (int pgi = 1; pgi <= getPageCount(); pgi++) {
				((PagePanel) getPagePanel(pgi)).setShowComments(showCmts);
				documentView.updatePage(getDocument().getIPage(pgi - 1), pgi - 1);
				repaintPage(pgi - 1);
			}
		}
	}

	@Override
	public boolean saveDocument(NotesViewer viewer, String strMsg, File file) {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument();

		// Nothing to save without a document.
		if (doc == null) {
			return false;
		}

		// A null file means there is no file yet, so the user picks one; saveAs then comes back
		// here with that file.
		if (file == null) {
			return saveAs();
		} else if (!canSaveTo(file)) {
			// A subclass can refuse a file; the save then fails quietly.
			return false;
		}

		try {
			// SaveHelper can stop the save; it is given the forms and compression settings.
			if (!SaveHelper.beforeSave(viewer, file, doc, formsEnabled, compressOnSave)) {
				return false;
			}

			// A symbolic link is resolved so the file it points to is written and the link stays.
			File resolved = FileUtils.resolveSymlink(file);
			
			if (resolved != null) {
				file = resolved;
			}

			// The path is absolute, so the save does not depend on the working directory.
			doc.saveToFile(file.getAbsolutePath());

			// SaveHelper finishes the save after the file is written.
			SaveHelper.afterSave(viewer, file, doc);

			return true;
		} catch (Throwable ex) {
			// Any failure, errors included, is printed, shown under the Save title and reported as
			// false.
			ex.printStackTrace();
			showError(Localizer.AnnotationStrings.getString("Save"), ex);
			return false;
		}
	}

	/**
	 * Overridable to refuse some files; here every file is accepted.
	 */
	protected boolean canSaveTo(File file) {
		return true;
	}

	/**
	 * Save document to the specified path.
	 * @param path the path where the document will be saved.
	 * @throws PDFException if there is an error saving the document.
	 * @throws IOException if there is an i/o exception during the document save.
	 */
	 public void saveToPath(String path) throws PDFException, IOException {
		 // Expects an open document; the path is written directly, without the save helpers,
		 // listeners or modified flag.
		 PdfDocumentReader doc = (PdfDocumentReader) getDocument();
		 doc.saveToFile(path);
    }

	 /**
	  * Writes the document to the stream; like saveToPath it expects an open document and changes
	  * no viewer state.
	  */
	 public void writeDocument(OutputStream out) throws IOException, PDFException {
		 PdfDocumentReader doc = (PdfDocumentReader) getDocument();

		 doc.save(out);
	 }

	public boolean saveAs() {
		// Nothing to save without a document.
		if (getDocument() == null) {
			return false;
		}

		String fileName = getDocument().getPDFSource().getName();

		// Build the suggested file name from the save-as settings if they are available 
		if (ComponentUtils.getSaveAsSettings(this) != null) {
			// The suggested name is prefix + base name + suffix + extension: prefix "copy_" and
			// suffix "_v2" turn "report.pdf" into "copy_report_v2.pdf".
			DialogState settings = ComponentUtils.getSaveAsSettings(this);

			String path = ColorUtil.getExtension(fileName);
			String name = ColorUtil.getBaseName(fileName);

			fileName = ColorUtil.nonNull(settings.getPrefix());
			fileName += name;
			fileName += ColorUtil.nonNull(settings.getSuffix());

			// A name without an extension gets none back.
			if (!ColorUtil.isEmpty(path))
				fileName += "." + path;

			if (!ColorUtil.isEmpty(settings.getDirectory()))
				FileDialogUtils.setLastDirectory(new File (settings.getDirectory()));
		}

		// The PDF filters are offered, the first one selected, and "pdf" is the default extension.
		File fl = FileDialogUtils.chooseFile(this, fileName, true,
				FileDialogUtils.saveMode, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf");

		// The glass pane is shown with a wait cursor during the save, which blocks clicks on the
		// viewer.
		if (fl != null) {
			JRootPane root = SwingUtilities.getRootPane(this);
			if (root != null) {
				root.getGlassPane().setVisible(true);
				root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			// The name argument is null, and the file comes from the dialog.
			boolean b = documentHandler.saveDocument(this, null, fl);
			if (b) {
				// After Save As the undo history starts again, signatures are checked again,
				// listeners are told and the modified flag is cleared.
				undoManager.clear();
				reloadViews();
				fireDocumentSaved();
				((PdfDocumentReader) getDocument()).setModified(false);
			}
			
			// The glass pane is hidden again whether or not the save worked.
			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			return b;
		}
		return false;
	}

	/**
	 * Returns false with no document or when the save fails.
	 */
	public boolean save() {
		boolean bSaved = false;

		if (getDocument() != null) {
			JRootPane root = SwingUtilities.getRootPane(this);
			if (root != null) {
				root.getGlassPane().setVisible(true);
				root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			DocumentSource ps = getDocument().getPDFSource();

			// A document with no source file makes saveDocument fall back to Save As.
			bSaved = documentHandler.saveDocument(this, ps.getName(), ((PdfDocumentReader) getDocument()).getSourceFile());

			// Unlike saveAs, Save keeps the undo history.
			if (bSaved) {
				((PdfDocumentReader) getDocument()).setModified(false);
				reloadViews();
				fireDocumentSaved();
			}

			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return bSaved;
	}

	/**
	 * true means the caller may replace the document: nothing is open, closing is disabled,
	 * nothing changed, or the user chose to go on.
	 */
	private boolean confirmDiscardChanges() {
		IPDFDocument doc = getDocument();

		if (doc == null) {
			return true;
		}

		// A viewer whose closing is disabled never asks.
		if (ComponentUtils.isCloseDisabled(this)) {
			return true;
		}

		// Only a changed document needs the question.
		if (((PdfDocumentReader) getDocument()).isModified()) {
			// After revertDocument has stored its state, the question is whether to revert, and
			// Cancel stops the load.
			if (getClientProperty(RevertSupport.propertyKey) != null) {
				String[] options = new String[2];
				options[0] = Messages.bundle.getString("Revert");
				options[1] = Localizer.AnnotationStrings.getString("Cancel");

				if (MessageDialog.showCustomOptions(this, Messages.bundle.getString("RevertToSavedVersion") + "?", options) != 0) {
					return false;
				}
			} else {
				// Otherwise the usual question: Yes saves, No goes on without saving, Cancel
				// stops.
				int result = MessageDialog.showConfirm(this, Localizer.AnnotationStrings.getString("Save") + " " + doc.getPDFSource().getName() + "?", MessageDialog.YES_NO_CANCEL);

				// After Yes the load goes on only if the save worked.
				if (result == 0) {
					return save();
				} else if (result == 2) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void loadDocument(DocumentSource ps) throws PDFException {
		// Every source goes through openSource, which shows the document with all pages.
		openSource(ps, true);
	}

	@Override
	public void loadStream(InputStream is) throws PDFException {
		loadDocument(new StreamSource(is));
	}

	/**
	 * Ask the user for the PDF file that goes with imported form data
	 * @return the chosen path, or null if the user cancelled
	 */
	private String promptForFileName() {
		// The user must choose Browse (option 0) before the file chooser opens; any other answer
		// gives null.
		if (MessageDialog.showCustomOptions(this, Messages.bundle.getString("MissingInformationforPDFFileName"), 
				new String[] {Messages.bundle.getString("Browse"),
				Localizer.AnnotationStrings.getString("Cancel")}) != 0) {
			return null;
		}
		return FileDialogUtils.chooseFilePath(this, null,
				false, FileDialogUtils.openMode, 
				FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf");
	}

	/**
	 * The form data file names the PDF it belongs to; that PDF is opened first and the data
	 * imported into it.
	 */
	public void importFDF(String fileName) throws PDFException {
		FileSource fdfSource = null;
		try {
			fdfSource = new FileSource(fileName);
			// The trailer of the form data file is parsed like a PDF's; no trailer means the file
			// is not readable.
			PdfDictionary doc = new CrossRefTable(fdfSource, null).getTrailer();

			if (doc == null) {
				throw new PDFException("Unable to parse document");
			}

			// The FDF dictionary hangs under the Root entry; without it the file is not form data.
			PdfDictionary fdf = (PdfDictionary) ((PdfDictionary) doc.get("Root")).get("FDF");

			if (fdf == null) {
				throw new PDFException(Messages.bundle.getString("InvalidFDFFile"));
			}

			// The F entry names the PDF; without a string there, the user is asked for it.
			PdfObject fo = fdf.get("F");
			if (fo != null && fo instanceof PdfString) {
				// The name is tried as a URL first, then as a path next to the data file: with the
				// data at /forms/a.fdf and F "b.pdf", the URL fails and /forms/b.pdf is loaded.
				File fl = new File(new File(fileName).getParent(), ((PdfString) fo).getText());
				try {
					loadUrl(new URL(((PdfString) fo).getText()));
				} catch (Exception fe) {
					try {
						loadFile(fl.getAbsolutePath());
					} catch (Exception fd) {

						// When neither works, the user picks the file; cancelling ends the import
						// with nothing imported.
						String file = promptForFileName();
						if (ColorUtil.isEmpty(file)) {
							return;
						}

						loadFile(file);
					}
				}
			} else {
				String file = promptForFileName();
				if (ColorUtil.isEmpty(file)) {
					return;
				}

				loadFile(file);
			}

			// A form data handler, when set, imports first; the document then imports the same
			// file.
			if (getFormDataHandler() != null) {
				getFormDataHandler().importFdf(fileName);
			}

			((PdfDocumentReader) getDocument()).importFdfFile(fileName);

		} catch (FileNotFoundException fe) {
			// A missing file and a read error become PDFExceptions that name the file.
			throw new PDFException(Messages.bundle.getString("Filenotfound") + " " + fileName);
		} catch (IOException e) {
			throw new PDFException(Messages.bundle.getString("ErrorreadingFDFfile") + " " + fileName);
		} finally {
			// The form data file is closed in every case, the early returns included.
			if (fdfSource != null) {
				fdfSource.close();
			}
		}
	}

	/**
	 * Same order as importFDF: find the PDF, open it, then import the data into both the form data
	 * handler and the document.
	 */
	public void importXFDF(String fileName) throws PDFException {
		try {
			XmlElement xml = new XmlElement();

			try {
				// An XML parse error becomes a PDFException with the same message.
				xml.parse(new File(fileName));

			} catch (XmlException e) {
				throw new PDFException(e.getMessage());
			}

			// The f element's href names the PDF.
			XmlElement se = xml.getChild("f");

			String fileSpec = se != null ? se.getAttribute("href") : null;

			// Without an href the user picks the PDF, and cancelling ends the import.
			if (fileSpec == null)  {
				String file = promptForFileName();
				if (file == null) {
					return;
				}
				
				loadFile(file);
			} else {	
				// As with form data files, the href is tried as a URL, then as a path next to the
				// XFDF file, then the user is asked.
				File fl = new File(new File(fileName).getParent(), fileSpec);
				try {
					loadUrl(new URL(fileSpec));
				} catch (Exception fe) {
					try {
						loadFile(fl.getAbsolutePath());
					} catch (Exception fd) {
						String file = promptForFileName();
						if (file == null) {
							return;
						}

						loadFile(file);
					}
				}
			}

			if (getFormDataHandler() != null) {
				getFormDataHandler().importXfdf(xml);
			}

			((PdfDocumentReader) getDocument()).importXfdfFile(fileName);

		} catch (FileNotFoundException fe) {
			throw new PDFException(Messages.bundle.getString("Filenotfound") + " " + fileName);
		} catch (IOException ioe) {
			// The error message joins the file name to the text without a space.
			throw new PDFException(Messages.bundle.getString("ErrorreadingXFDFfile") + fileName);
		}
	}

	@Override
	public void loadFile(String strPath) throws PDFException {
		// A file opened this way shows all pages.
		loadFilePath(strPath, true);
	}

	@Override
	protected void loadFilePath(String strPath, boolean showAllPages) throws PDFException {
		// Files go through openSource like every other source.
		openSource(new FileSource(strPath), showAllPages);
	}

	/**
	 * Opens a decrypted source with its label; unlike openSource, a failure here leaves the
	 * current document in place.
	 */
	protected void loadProtectedDocument(DocumentSource ds, boolean changeView, Label purLabel) throws PDFException {

		try {
			// The user can stop the load here to keep unsaved changes.
			if (!confirmDiscardChanges()) {
				return;
			}

			// Only a file source has a name to check, and the check is the same as in openSource.
			if (ds instanceof FileSource) {
				String fileName = ((FileSource) ds).getName();

				// only PDF files or paths without an extension are opened here
				if (!ColorUtil.isEmpty(ColorUtil.getExtension(fileName)) && !ColorUtil.isEqual(ColorUtil.getExtension(fileName).toLowerCase(), "pdf")) {
					showUnsupportedFileType(new MessageFormat(Messages.bundle.getString("UnsupportedFileType")).format(new Object[] { fileName }));
					return;
				}
			}

			// The viewer's password provider opens encrypted documents.
			PdfDocumentReader doc = new PdfDocumentReader(ds, getPasswordProvider());

			// The license state is applied before the document loads.
			LicenseApplier.apply(doc, licenseState);	
			// The label read at decryption is passed to the load.
			doc.load(purLabel, null);
			// Only a document that loaded without error replaces the current one.
			applyDocument(doc, changeView);

			if (ds instanceof FileSource) {
				FileDialogUtils.rememberPath(((FileSource)ds).getPath());
			}
		} catch (PDFException e) {
			// PDFExceptions pass through unchanged; any other failure is printed and wrapped with
			// the localized load error.
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(Localizer.AnnotationStrings.getString("ErrorloadingPDF") + " " + e.getMessage());
		}
	}

	/**
	 * Open the given document source. If opening fails, then clear the current document.
	 * @param ds document to load
	 * @param changeView
	 * @throws PDFException 
	 */
	protected void openSource(final DocumentSource ds, boolean changeView) throws PDFException {
		// Opens the source in place of the current document; a failure leaves the viewer with no
		// document.
		try {
			// The user can stop the load here to keep unsaved changes.
			if (!confirmDiscardChanges()) {
				return;
			}

			// A file named "scan.tif" is refused with a message, "doc" without an extension and
			// "A.PDF" are opened, and other kinds of source are not checked.
			if (ds instanceof FileSource) {
				String fileName = ((FileSource) ds).getName();

				// only PDF files or paths without an extension are opened here
				if (!ColorUtil.isEmpty(ColorUtil.getExtension(fileName)) && !ColorUtil.isEqual(ColorUtil.getExtension(fileName).toLowerCase(), "pdf")) {
					showUnsupportedFileType(new MessageFormat(Messages.bundle.getString("UnsupportedFileType")).format(new Object[] { fileName }));
					return;
				}
			}

			// The viewer's password provider answers password requests for encrypted documents.
			PdfDocumentReader doc = new PdfDocumentReader(ds, getPasswordProvider());

			// A protected document must first be decrypted, and the decrypted content is then
			// loaded.
			if (doc.isPurviewProtected()) {
				// document is MPIP protected. Need to decrypt it first
				try {					
					final Window parentWindow = SwingUtilities.windowForComponent(this);
					// The source's bytes are read as a stream for the decryption service.
					final InputStream mpipStream = new com.solvalio.pdf.xref.DataSourceInputStream(ds.getByteSource());
					final PurviewLabelService purview = PurviewLabelService.getInstance();
					
					// The modal dialog shows an endless progress bar while the decryption runs in
					// the background.
					final ProgressDialog dialog = ProgressDialog.create(parentWindow, "Decrypting Purview Protected Document");
					dialog.setModal(true);
					dialog.setIndeterminate(true);					
					// Cancel, by action or by a press or release on the button, only closes the
					// dialog.
					dialog.setCancelAction(new AbstractAction() {
						
						@Override
						public void actionPerformed(ActionEvent ae) {
							dialog.dispose();
						}
					});					
					dialog.getCancelButton().addMouseListener(new MouseAdapter() {
						
						@Override
						public void mouseReleased(MouseEvent e) {
							dialog.dispose();
						}
						
						@Override
						public void mousePressed(MouseEvent e) {
							dialog.dispose();
						}
					});					
					// The decryption runs off the event thread; done() hides the dialog when it
					// ends, whatever the result.
					SwingWorker<PurviewLabelService.DecryptResult, Void> worker = new SwingWorker<PurviewLabelService.DecryptResult, Void>() {

						@Override
						protected PurviewLabelService.DecryptResult doInBackground() throws Exception {
							return purview.decryptFile(mpipStream, ds.getName());
						}
						
						@Override
						protected void done() {
							dialog.setVisible(false);							
						}
					};
					
					// The worker starts before the modal dialog opens; setVisible returns when
					// done() hides the dialog or Cancel disposes it.
					worker.execute();
					dialog.setVisible(true);
					
					// get() waits for the decryption to end and rethrows its failure, even after
					// the dialog was cancelled.
					PurviewLabelService.DecryptResult decrypt = worker.get();																		
					
					// The decrypted bytes open under the original name with the label found, and
					// the document then gets the text the decryption returned.
					loadProtectedDocument(new StreamSource(decrypt.content, ds.getName()), true, decrypt.label);
					((PdfDocumentReader) getDocument()).setPurviewText(decrypt.text);
				} catch (Exception e) {
					// Any failure is wrapped, and the outer catch clears the document.
					throw new PDFException("Failed to load pdf as MPIP protected file", e);
				} catch (Throwable e) {
					throw new PDFException("huh?", e);
				}
				
			} else {				
				// Unprotected documents get the license state and are shown at once.
				LicenseApplier.apply(doc, licenseState);
				applyDocument(doc, changeView);
		
				// A file opened from disk is remembered for later file dialogs.
				if (ds instanceof FileSource) {
					FileDialogUtils.rememberPath(((FileSource)ds).getPath());
				}
			}			
		} catch (PDFException e) {
			// On a failure the viewer is left with no document before the error is passed on.
			applyDocument(null, changeView);
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			// Other failures are printed, the document cleared and a localized load error thrown.
			applyDocument(null, changeView);
			throw new PDFException(Localizer.AnnotationStrings.getString("ErrorloadingPDF") + " " + e.getMessage());
		}
	}

	@Override
	public void loadUrl(URL url) throws PDFException {
		loadDocument(new UrlSource(url));
	}

	@Override
	public void print(PrintSettings printSettings) throws PDFPermissionException,
	PrinterException {
		// Editing stops first so changes in progress are printed.
		stopEditing();
		super.print(printSettings);
	}

	/**
	 * Set the handler for document save operations
	 * @param documentHandler handler of document save operations
	 */
	public void setDocumentHandler(DocumentHandler documentHandler) {
		// The handler replaces the viewer in every save the viewer starts.
		this.documentHandler = documentHandler;
	}

	/**
	 * Add a document listener to the viewer
	 */
	public void addDocumentListener(NotesDocumentListener listener) {
		// A listener added twice is called twice.
		documentListeners.add(listener);
	}
	
	/**
	 * Remove a document listener
	 * @return true if the listener was removed
	 */
	public boolean removeDocumentListener(NotesDocumentListener listener) {
		return documentListeners.remove(listener);
	}
	
	/**
	 * With no document there is nothing to report.
	 */
	protected void fireDocumentOpened() {
		IPDFDocument doc = getDocument();
		if (doc != null) {
			for (NotesDocumentListener listener : documentListeners) {
				listener.documentOpened(this, doc.getPDFSource().getName(), FileUtils.getSourceFile(doc.getPDFSource()));
			}
		}
	}

	/**
	 * Called only after a successful save, when a document is open.
	 */
	protected void fireDocumentSaved() {
		IPDFDocument doc = getDocument();

		// The path, not the name, is passed here.
		for (NotesDocumentListener listener : documentListeners) {
			listener.documentSaved(this, doc.getPDFSource().getPath(), FileUtils.getSourceFile(doc.getPDFSource()));
		}
	}
	
	/**
	 * Called after the document is gone, so listeners get only the viewer.
	 */
	private void fireDocumentClosed() {
		for (NotesDocumentListener listener : documentListeners) {
			listener.documentClosed(this);
		}
	}
	
	/**
	 * Called by insertAnnotation with the page and its index.
	 */
	private void fireAnnotationAdded(Annotation annotation, IPDFPage page, int pageIndex) {
		for (NotesDocumentListener listener : documentListeners) {
			listener.annotationAdded(this, annotation, page, pageIndex);
		}		
	}
	
	private void fireAnnotationRemoved(Annotation annotation, int pageIndex) {
		for (NotesDocumentListener listener : documentListeners) {
			listener.annotationRemoved(this, annotation, pageIndex);
		}		
	}
	
	private void fireAnnotationChanged(Annotation annotation, int pageIndex) {
		for (NotesDocumentListener listener : documentListeners) {
			listener.annotationChanged(this, annotation, pageIndex);
		}		
	}

	/**
	 * Does nothing with no document.
	 */
	public void setModified(boolean modified) {
		if (getDocument() != null) {
			((PdfDocumentReader) getDocument()).setModified(modified);
		}
	}
	
	/**
	 * @return the window this document is shown in, or null while it is in none
	 */
	public java.awt.Window getOwner() {
		return javax.swing.SwingUtilities.getWindowAncestor(this);
	}

	/**
	 * @return the pages pane (the page thumbnails) of the side panel
	 */
	public com.solvalio.viewer.panes.base.PagesPaneBase getPagesPanel() {
		return getThumbnailsPane();
	}

	/**
	 * Marks the open document as changed.
	 */
	public void markModified() {
		// Same as setModified(true).
		setModified(true);
	}

	/**
	 * false with no document, otherwise the document's own flag.
	 */
	public boolean hasChanges() {
		if (getDocument() == null) {
			return false;
		}
		return ((PdfDocumentReader)getDocument()).isModified();
	}

	/**
	 * Routes each document event by its type to the panes and listeners, then always lets the base
	 * viewer handle it too.
	 */
	@Override
	public void documentChanged(DocumentEvent de) {

		// Events of type 14 and 15 carry an embedded file, which is added to or removed from the
		// attachment panel.
		if (de.getEventType() == 14) {
			// The attachments pane lists the embedded file carried by the event.
			IEmbeddedFile ef = (IEmbeddedFile) de.getObject();
			attachmentPanel.addFile(ef);
		} else if (de.getEventType() == 15) {
			IEmbeddedFile ef = (IEmbeddedFile) de.getObject();
			attachmentPanel.removeFile(ef);
		} else if (de.getEventType() == 10) {
			// For type 10 the event carries the annotation, whose page component is removed and
			// its area repainted.
			Annotation annot = (Annotation) de.getObject();

			// An annotation that was never shown has no component, and only the pane and listeners
			// are updated.
			Component c = annot.getComponent();

			if (c != null) {
				Container parent = c.getParent();

				if (parent != null) {
					// The area the component covered is repainted so no trace stays on the page.
					parent.remove(c);
					parent.repaint(c.getX(), c.getY(), c.getWidth(), c.getHeight());

					// Some platforms need the page panel itself to redraw the region.
					if (Platform.needsRepaintFix() && parent instanceof PagePanel) {
						((PagePanel)parent).repaintRegion(c.getBounds());
					}
				}
			}

			// the comments pane lists the page's comments without it
			getCommentsPanel().reloadPage(de.getPageIndex(), null);
			// Listeners hear of the removal after the panes are updated.
			fireAnnotationRemoved(annot, de.getPageIndex());
		} else if (de.getEventType() == 8 && de.getObject() instanceof Annotation) {
			// A comment added to a page is listed in the comments pane.
			((CommentTree)getCommentsPanel().getAnnotationTree()).addAnnotation((Annotation) de.getObject(), de.getPageIndex());
		} else if (de.getEventType() == 4 || de.getEventType() == 3) {
			// For types 3 and 4 the undo history is cleared.
			undoManager.clear();
		} else if (de.getEventType() == 12 || de.getEventType() == 17 
				|| de.getEventType() == 19 || de.getEventType() == 21) {

			// Types 12, 17, 19 and 21 all carry a changed annotation.
			Annotation annot = (Annotation) de.getObject();

			// The modified date is stamped on every annotation except widgets and events of type
			// 19.
			if (!(annot instanceof WidgetAnnotation) && de.getEventType() != 19) {
				Calendar calendar = Calendar.getInstance();
				// Milliseconds are cut: 10:15:30.678 is stored as 10:15:30.000.
				calendar.set(Calendar.MILLISECOND, 0);
				annot.setModifiedDate(calendar.getTime());
			}

			// Signatures go to the signatures pane, which is laid out again; other annotations go
			// to the comments pane.
			if (annot instanceof SignatureWidget) {
				signaturesPanel.addSignature((SignatureField)((SignatureWidget)annot).getField());
				// The signatures pane is laid out again to show the new entry.
				signatureTab.update();
			} else if (de.getEventType() != 17) {
				((CommentTree)getCommentsPanel().getAnnotationTree()).addAnnotation(annot, de.getPageIndex());			
				
				// Type 21 reloads the page's list in the comments pane; the other types update the
				// one entry.
				if (de.getEventType() == 21) {
					commentsPanel.reloadPage(de.getPageIndex(), null);
				} else {
					commentsPanel.updateAnnotation(annot);
				}
				
				commentsPanel.repaint();
			}

			// The page is drawn again for every one of these event types.
			documentView.updatePage(getDocument().getIPage(de.getPageIndex()), de.getPageIndex());
			repaintPage(de.getPageIndex());

			// A type 17 event on the annotation pasted last starts the paste offset again.
			if (de.getEventType() == 17 && annot == lastPlacedAnnotation) {
				pasteOffset = 0;
			}
			
			// Listeners hear of the change after the panes and page are updated.
			fireAnnotationChanged((Annotation) de.getObject(), de.getPageIndex());
		}

		// The base viewer sees every event, whichever branch ran above.
		super.documentChanged(de);

		// For type 9 the object is a list of removed annotations, and listeners hear of each after
		// the base viewer has handled the event.
		if (de.getEventType() == 9) {
			List removedAnnotations = (List) de.getObject();
			
			for (int i = 0; i < removedAnnotations.size(); i++) {
				fireAnnotationRemoved((Annotation) removedAnnotations.get(i), de.getPageIndex());
			}
		}
	}

	@Override
	public void stopEditing() {
		// Stopping editing also resets transient form fields.
		finishEditing(true);
	}

	public void finishEditing(boolean resetForms) {
		// The base viewer ends its editing first.
		super.stopEditing();

		// A stroke still being drawn with the pencil or marker is finished, so it is not lost.
		if (getRootPane().getGlassPane().isVisible() && getRootPane().getGlassPane() instanceof PageView) {
			PageView pv = (PageView)getRootPane().getGlassPane();
			
			if (pv.getActiveTool() != null && pv.getActiveTool() instanceof InkTool) {
				((InkTool)pv.getActiveTool()).finishStroke();
			}
		}

		// Only callers passing true reset transient fields, and only when a document is open.
		if (resetForms) {
			PdfDocumentReader doc = (PdfDocumentReader) getDocument();
			
			if (doc != null) {
				resetFormFields(doc.getAcroForm());
			}
		}
	}

	/**
	 * Clears each transient value field to an empty string; a field that refuses is skipped and
	 * the rest are still cleared.
	 */
	private void resetFormFields(AcroForm ak) {
		if (ak != null) {
			Vector fields = ak.getFields();

			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) instanceof ValueField && ((ValueField) fields.get(i)).isTransient()) {
					try {
						((ValueField) fields.get(i)).setValue("");
					} catch (PDFException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Adds the annotation with its appearance fitted to how the page is displayed.
	 */
	public void addAnnotationToPage(Annotation annotation, int index) throws PDFException {
		insertAnnotation(annotation, index, true);
	}

	/**
	 * Add an annotation to an existing page
	 * 
	 * @param annotation
	 * @param index
	 * @param adjustToDisplay
	 * @throws PDFException 
	 */
	public void insertAnnotation(Annotation annotation, int index, boolean adjustToDisplay) throws PDFException {
		
		// Without permission to modify annotations nothing is added and no message appears here.
		if (!PermissionChecks.checkModifyAnnotations(getDocument(), this)) {
			return;
		}
		
		// Widgets also need form-filling permission.
		if (annotation instanceof WidgetAnnotation && !PermissionChecks.canFillFormFields(getDocument())) {
			return;
		}
		
		// An index outside the pages is ignored.
		if (index < 0 || index >= getPageCount()) {
			return;
		}

		OcrDocument pdfPage = ((PdfDocumentReader) getDocument()).getPage(index);
		
		// Adjusting fits the appearance to the page's rotation, so the annotation looks upright.
		if (adjustToDisplay) {
			if(annotation instanceof FreeTextAnnotation){
			  ((FreeTextAnnotation) annotation).setTextRotation(pdfPage.getRotation() + getViewRotation());
			  ((AppearanceAnnotation)annotation).setAppearanceBox(new Rectangle2D.Double(0.0, 0.0, annotation.getBounds().getWidth(), annotation.getBounds().getHeight()));
			}			
			else if(annotation instanceof AppearanceAnnotation){
				// On a page turned a quarter turn the box's sides swap: a 200 by 50 annotation
				// gets a 50 by 200 box.
				if (pdfPage.getRotation() % 180 != 0) {	
			      ((AppearanceAnnotation)annotation).setAppearanceBox(new Rectangle2D.Double(0.0, 0.0, annotation.getBounds().getHeight(), annotation.getBounds().getWidth()));
				} else {
			      ((AppearanceAnnotation)annotation).setAppearanceBox(new Rectangle2D.Double(0.0, 0.0, annotation.getBounds().getWidth(), annotation.getBounds().getHeight()));
				}
				// A page turned by any amount other than a whole turn also rotates the annotation
				// and refreshes its appearance.
				if (pdfPage.getRotation() % 360 != 0) {
				    ((Annotation)annotation).setRotation(pdfPage.getRotation());	
				    ((Annotation)annotation).updateAppearance();
				}
			}
		}

		// Appearance annotations are marked new and their appearance rebuilt before being added.
		if (annotation instanceof AppearanceAnnotation) {
			((Annotation)annotation).setNew(true);
			((Annotation)annotation).rebuildAppearance();			
		}
		
		// Adding to the page does not record an undo edit; callers record one.
		pdfPage.addAnnotation(annotation);

		// A shown annotation other than a text box is selected once its component exists.
		if (!(annotation instanceof FreeTextAnnotation) && !annotation.isHidden() && !annotation.isNoView()) {
			AnnotationComponent c = (AnnotationComponent)annotation.getComponent();

			if (c != null)
				getSelection().select(c);
		}

		// Listeners hear of the annotation with its page.
		fireAnnotationAdded((Annotation)annotation, pdfPage, index);
	}

	/**
	 * Get the field at the given location (in page space)
	 * @param fieldName name of the field
	 * @param loc location in page space
	 * @param pageIndex page on which to search for the field
	 * @return field with the given name under the specified location, or null if no such field can be found
	 * @throws PDFException 
	 */
	public FormField getFieldAt(String fieldName, Rectangle2D loc, int pageIndex) throws PDFException {
		// A page index out of range gives null.
		if (pageIndex < 0 || pageIndex >= getPageCount()) {
			return null;
		}
		return ((PdfDocumentReader) getDocument()).getPage(pageIndex).findField(fieldName, loc);
	}

	/**
	 * Start the signature tool so the user can place a signature on the document.
	 */
	public void signDocument() {
		try {
			// Signing needs form-filling permission; a refusal deselects the tools and shows the
			// reason.
			PermissionChecks.ensureCanFillFormFields(getDocument());
		} catch (PDFPermissionException e) {
			deselectTools();
			showError(e.getMessage(), e);
			return;
		}
		
		// The signature tool lets the user place the signature field.
		new SignatureTool(null).activate(this, (PageView)getRootPane().getGlassPane());
	}

	/**
	 * Sign the given form field.
	 * @param field field to sign
	 * @throws PDFException 
	 */
	public void signField(FormField field) throws PDFException {
		signFieldWithDialog(field, false);
	}

	/**
	 * Sign the given form field, prompting the user for the signature details.
	 * @param field signature field
	 * @param showDialog should the dialog be shown
	 * @throws PDFException
	 */
	public void signFieldWithDialog(FormField field, boolean showDialog) throws PDFException {
		// Only unsigned signature fields can be signed.
		if (!(field instanceof SignatureField)) {
			throw new PDFException(Messages.bundle.getString("Invalidsignaturefield"));
		}

		if (((SignatureField) field).isSigned()) {
			throw new PDFException(Messages.bundle.getString("Fieldhasalreadybeensigned"));
		}		

		SigningDialog sm = new SigningDialog();
	
		// The dialog checks what signing needs before anything is asked.
		if (!sm.checkPrerequisites(SwingUtilities.windowForComponent(this))) {
			return;
		}

		// The dialog is given the current file as the default place to save.
		SigningInformation signingInfo = sm.getSigningInformation(SwingUtilities.windowForComponent(this), FileUtils.getSourceFile(getDocument().getPDFSource()), showDialog);
		// -1 cancels; 2 saves to another file; other choices save over the current file.
		int dialogResult = sm.getSaveChoice();

		// Either a cancel or missing signing information stops the signing before the document is
		// touched.
		if (signingInfo == null || dialogResult == -1) {
			return;
		}

		File save = FileUtils.getSourceFile(getDocument().getPDFSource());

		if (dialogResult == 2) {
			save = sm.getSaveFile();
		}

		// Signing is followed by a save, done in performSigning.
		performSigning(field, signingInfo, save);
	}

	/**
	 * Sign the given field with given signing information and save to the given file.
	 * @param field
	 * @param signingInfo
	 * @param toFile
	 * @throws PDFException
	 */
	public void performSigning(FormField field, SigningInformation signingInfo, File toFile) throws PDFException {
		PdfDocumentReader doc = (PdfDocumentReader)getDocument();
		// The signer is set on the field before the save writes the signature.
		doc.setSigner((com.solvalio.pdf.form.FormField) field, signingInfo);

		// Forms are turned off for the signing save and turned on again afterwards.
		formsEnabled = false;
		boolean saved = documentHandler.saveDocument(this, doc.getDataSource().getName(), toFile);
		formsEnabled = true;
	
		// A failed save leaves the document open as it was.
		if (saved) {
			fireDocumentSaved();
			//reload the document to avoid more changes.
			putClientProperty(RevertSupport.propertyKey, RevertSupport.getState(this));
			// The revert state makes the reload skip the save question, and the signed document is
			// read again from its source.
			loadDocument(getDocument().getPDFSource());
		}		
	}

	public void setCompressOnSave(boolean compressOnSave) {
		this.compressOnSave = compressOnSave;
	}
	
	/**
	 * Runs the document actions a subclass's window handles itself before the viewer does; null
	 * for none.
	 */
	protected com.solvalio.pdf.dialogs.ActionDelegate createActionDelegate() {
		// null means no delegate, and executeAction runs every action itself.
		return null;
	}

	private com.solvalio.pdf.dialogs.ActionDelegate getActionDelegate() {
		// Made on the first call through the overridable factory.
		if (actionDelegate == null) {
			actionDelegate = createActionDelegate();
		}
		return actionDelegate;
	}

	@Override
	public void executeAction(Action openAction) {
		// A delegate that handles the action stops the viewer from running it.
		if (getActionDelegate() != null && getActionDelegate().executeAction(openAction)) {
			return;
		}
		if (openAction instanceof NamedAction) {
			String value = ((NamedAction)openAction).getName();
			
			// Named Save and SaveAs actions use the viewer's own save paths, with any case.
			if ("Save".equalsIgnoreCase(value)) {
				save();
				return;
			} else if ("SaveAs".equalsIgnoreCase(value)) {
				saveAs();
				return;
			}
		} else if (openAction instanceof ResetFormAction && getDocument().getAcroForm() != null) {
			// Before a form reset the undo history is cleared; the reset then runs in the base
			// viewer.
			undoManager.clear();
		}
		super.executeAction(openAction);
	}

	/**
	 * Show file chooser to open a file with the given formats
	 * @param viewer viewer to open the file
	 * @throws PDFException
	 */
	@Override
	public void showOpenDialog(Viewer viewer) throws PDFException {
		// The normal filters offer all formats that open; alternate mode offers only PDF filters.
		FileFilter[] currentFilters = openFilters;
		
		if (alternateFilterMode) {
			currentFilters = alternateFilters; 
		}

		try {
			// The first filter is preselected.
			File file = FileDialogUtils.chooseFile(this, null, false, FileDialogUtils.openMode, 
					currentFilters, currentFilters[0], null );

			if (file != null) {
				openFile(file.getAbsolutePath());
			}
		} catch (AccessControlException uae) {
			// A security refusal and an I/O error become PDFExceptions.
			throw new PDFException("Security violation.");
		} catch (IOException e) {
			throw new PDFException("Error reading file: " + e.getMessage());
		}
	}
	
	/**
	 * Open file with the given format from an input stream.
	 * @param in input stream
	 * @param format expected format
	 * @throws PDFException
	 * @throws IOException
	 */
	public void openStream(InputStream in, String format) throws PDFException, IOException {
		// "pdf" in any case loads the stream as a document.
		if ("pdf".equalsIgnoreCase(format)) {
			loadStream(in);
		}  else if (ExtensionFileFilter.formats.contains(format)) {
			// An image format makes a new document holding the image.
			PdfDocumentReader doc = createEmptyDocument();
			doc.importImage(in, format);

			// The current document is closed first, with the save question; cancelling drops the
			// new document.
			if (setModifiedSaved(true)) {
				setDocument(doc);
				setModified(true);
			}
		} else {
			// Any other format is an error.
			throw new PDFException("Invalid format name: " + format);
		}
	}

	/**
	 * Open the specified file based on its extension
	 * @param file path to the file to open
	 * @throws PDFException
	 * @throws IOException 
	 */
	public void openFile(String file) throws PDFException, IOException {
		// A null path does nothing.
		if (file != null) {

			File inFile = new File(file);
			String ext = FileNameUtils.getExtension(inFile);
			
			// The extension decides: PDF opens, form data and XFDF import into their PDF, anything
			// else is converted.
			if (ColorUtil.equalsIgnoreCase(ext, "pdf")) {
				loadFile(file);
			} else if (ColorUtil.equalsIgnoreCase(ext, "fdf"))  {
				importFDF(file);
			} else if (ColorUtil.equalsIgnoreCase(ext, "xfdf")) {
				importXFDF(file);
			} else {
				// Other files go to the converter; null means it could not convert them.
				PdfDocumentReader doc = FileConverter.convert(inFile, null, this);

				// The converted document replaces the current one only after that one closes, and
				// is marked modified so closing asks to save it.
				if (doc != null && setModifiedSaved(true)) {
					setDocument(doc);
					setModified(true);
				} else {
					// A file that could not be converted, or a cancelled close, falls to loadFile,
					// whose extension check reports a non-PDF file as unsupported.
					loadFile(file);
				}
			}
		}
	}
	
	/**
	 * Import a text file by converting it to PDF
	 * @param file path to the file
	 * @throws PDFException
	 * @throws IOException
	 */
	public void importTextFile(String file, PageSettings settings) throws PDFException, IOException {
		if (file != null) {
			// The text goes into a new empty document.
			PdfDocumentReader doc = createEmptyDocument();

			// The new document is named after the text file: "notes.txt" gives "notes.pdf".
			DocumentSupport.setSource(doc, new EmptySource(FileDialogUtils.getBaseName(new File(file), false) + ".pdf"));
			doc.importText(new FileInputStream(file), settings);
			
			// It replaces the current document only after that one closes, and is marked modified
			// so it gets saved.
			if (setModifiedSaved(true)) {
				setDocument(doc);
				setModified(true);
			}
		}
	}
	
	public boolean isAlternateFilterMode() {
		return alternateFilterMode;
	}

	public void setAlternateFilterMode(boolean alternateFilterMode) {
		this.alternateFilterMode = alternateFilterMode;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The modifiers must equal the menu shortcut mask exactly (Ctrl, or Command on a Mac), so
		// Ctrl+Shift+V does not paste.
		if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_V) {			
			// A paste with no point starts at the centre of the view.
			pasteFromClipboard();
		} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && (e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_X)
				&& !getSelection().getSelection().isEmpty()) {
			// with comments selected the menu shortcut copies or cuts them as the comment menu does
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getKeyCode() == KeyEvent.VK_C ? "Copy" : "Cut")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Escape cancels a marquee drag in single-select object mode.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && ComponentUtils.isObjectSelect(this)
					&& !ComponentUtils.isMultiSelect(this) && marqueeTool != null) {
				marqueeTool.cancel();					
			}
			// Every key not handled above, Escape included, also goes to the base viewer.
			super.keyPressed(e);
		}
	}
			
	@Override
	protected void pagesMousePressed(MouseEvent me) {
		// In object-select mode a press starts or continues the marquee on the page view.
		if (ComponentUtils.isObjectSelect(this)) {
			// The marquee tool is made on the first press and kept for later ones.
			if (marqueeTool == null) {
				marqueeTool = new MarqueeTool(this, ((PageView)viewerRoot.getGlassPane()));		
			}			
			marqueeTool.begin(me);
		} else {			
			// a press on a link follows it, a right press opens its menu
			if (com.solvalio.notes.tools.LinkFollower.follow(this, me)) return;
			// Only presses the link follower does not take reach the base viewer.
			super.pagesMousePressed(me);
		}
	}
	
	public boolean clipboardHasContent() {
		boolean bContent = false;

		// Annotations, images, file lists and text all count as content.
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		
		if (t != null) {
			if (t.isDataFlavorSupported(Annotation.AnnotationTransfer.FLAVOR)) {
				bContent = true;
			} else if (t.isDataFlavorSupported(DataFlavor.imageFlavor)
					|| t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				bContent = true;
			} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				bContent = true;
			}
		}

		return bContent;
	}
	
	public void pasteFromClipboard() {
		paste(null);
	}
	
	public void paste(Point loc) {
		// Pages count from 1 in getCurrentPage, so the current page's index is one less.
		pasteIntoPage(loc, getCurrentPage() - 1);	
	}
	
	public void pasteIntoPage(Point loc, int pageIndex) {		
		try {
			// With no document nothing is pasted.
			if (getDocument() == null) {
				return;
			}
			
			// The clipboard is read once and its first matching flavour chosen.
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			
			// The page rotation is used to turn pasted text and images the right way.
			int pageRotation = getDocument().getIPage(pageIndex).getPageRotation();
			
			if (t != null) {
				// Text is tested first, so content that also offers an annotation or image flavour
				// is pasted as text.
				if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					pasteText(t, pageRotation, loc, pageIndex);
				} else if (t.isDataFlavorSupported(Annotation.AnnotationTransfer.FLAVOR)) {
					pasteAnnotations(t, loc, pageIndex);				
				} else if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
					pasteImage(t, pageRotation, loc, pageIndex);
				} else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					pasteFiles(t);
				}
			}
		} catch (IOException e) {
			// On Windows, this message means a clipboard image too large to convert, which gets
			// its own text.
			if (Platform.isWindows() && ColorUtil.isEqual(e.getMessage(), "Owner failed to convert data")) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), Messages.bundle.getString("ClipboardImageTooLarge"), e);
			} else {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
			}
		} catch (UnsupportedFlavorException e) {
			MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
		}
	}

	
	/**
	 * Each file becomes a document attachment; a file that fails is logged and the others are
	 * still added.
	 */
	private void pasteFiles(Transferable t) throws UnsupportedFlavorException,
			IOException {
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			List<File> files = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
			
			if (files != null && files.size() > 0) {				
				for (File file : files) {
					try {
						((PdfDocumentReader)getDocument()).addAttachment(file);
					} catch (PDFException e) {
						Logger.log(e);
					}
				}
				
				// The attachments pane is refreshed once after all files.
				getAttachmentPanel().refresh(true);
			}
		}		
	}
	
	/**
	 * Each file becomes a file-attachment annotation placed at the given point.
	 */
	void pasteFilesAt(Transferable t, Point pos, int pageIndex) {
		try {
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				List<File> files = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
				
				if (files != null && files.size() > 0) {				
					for (File file : files) {
						try {
							// The annotation factory builds the attachment annotation from the
							// file and its name; failures are logged one by one.
							placeAnnotationOnPage((Annotation)((PdfDocumentReader)getDocument()).getAnnotationFactory().createFileAttachment(file, file.getName()), pos, pageIndex);
						} catch (PDFException e) {
							Logger.log(e);
						}
					}
					
					getAttachmentPanel().refresh(true);
				}
			}
		} catch (IOException e) {
			if (Platform.isWindows() && ColorUtil.isEqual(e.getMessage(), "Owner failed to convert data")) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), Messages.bundle.getString("ClipboardImageTooLarge"), e);
			} else {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
			}
		} catch (UnsupportedFlavorException e) {
			MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
		}		
	}

	private void pasteImage(Transferable t, int pageRotation, Point loc, int pageIndex)
			throws UnsupportedFlavorException, IOException {
		// The image is made into a stamp with the image defaults.
		Object strImage = t.getTransferData(DataFlavor.imageFlavor);
		
		try {
			Image img = (Image)strImage;

			StampAnnotation aps = new AppearanceStream(img, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource(), StampDefaults.getImageOptions());
			// Pixels are taken at the screen dpi. A 192-pixel-wide image at 96 dpi gets a width
			// of 144 points.
			double sf = 72.0 / ScreenResolution.dpi;
			aps.setBounds(0.0, 0.0, img.getWidth(null) * sf , img.getHeight(null) * sf);

			// The stamp is prepared for the document before its appearance is read.
			DocumentModifier.prepareStamp((PdfDocumentReader) getDocument(), aps);
			
			// When an appearance dictionary exists, it is parsed back into the stamp's appearance.
			if (aps.getDictionary().get("AP") != null) {
				aps.setAppearance(XfdfUtil.parseAppearanceForm((PdfDictionary) aps.getDictionary().get("AP"), (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource(), null));
			}
			// The image is turned to the page's and the view's rotation together.
			aps.setRotation(getViewRotation() + pageRotation);
			
			// This viewer does not scale pastes to the display; a subclass that does shrinks the
			// image by the zoom, so at 200 percent the size halves.
			if (shouldScaleToDisplay()) {
				double width = aps.getBounds().getWidth();
				double height = aps.getBounds().getHeight();
				double scalingFactor = 100.0 / getZoom();
				aps.setBounds(aps.getBounds().getX(), aps.getBounds().getY(), width * scalingFactor, height * scalingFactor);
			}
			
			// The stamp is placed like any other paste.
			placeAnnotationOnPage(aps, loc, pageIndex);

		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
		}
	}

	private void pasteAnnotations(Transferable t, Point loc, int pageIndex)
			throws UnsupportedFlavorException, IOException {
		// The transfer holds two arrays: [0] the annotations, [1] each one's offset from the point
		// copied.
		Object[] annots = (Object[])t.getTransferData(Annotation.AnnotationTransfer.FLAVOR);		
		Annotation[] annot = (Annotation[])annots[0];		
		
		// One annotation is copied and placed alone; several keep their layout; an empty array
		// pastes nothing.
		if (annot.length == 1) {
			// The copy is pasted, so the clipboard keeps its annotation.
			Annotation a = annot[0].copy();
			
			if (a != null) {
				placeAnnotationOnPage(a, loc, pageIndex);
			}
		} else if (annot.length > 1) {		
			placeAnnotationGroup(annot, (Point2D.Double[])annots[1], loc, pageIndex);	
		}
	}

	private void pasteText(Transferable t, int pageRotation, Point loc, int pageIndex)
			throws UnsupportedFlavorException, IOException {
		// The text becomes a text box with the default text box style.
		Object strText = t.getTransferData(DataFlavor.stringFlavor);

		Annotation annotation = new FreeTextAnnotation((String)strText, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource());
		// Defaults come first, then the page rotation.
		FreeTextDefaults.applyDefaults((FreeTextAnnotation) annotation);
		((FreeTextAnnotation) annotation).setRotation(pageRotation);
		
		// The default font sizes the box; without it the text is not pasted.
		PdfFont font = ((ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource()).getFontManager().getFontFactory().getFont(null, FreeTextDefaults.getFontName(), false, false);
		
		//extend width and/or height to accommodate full text
		if (font != null) {
			// The string form of the clipboard text is measured line by line.
			String strHTML = strText.toString();

			FontMetrics fm = font.getFontMetrics(FreeTextDefaults.getFontSize(), new AffineTransform(), null);
			
			//max line width to fit in the page
			double maxLineWidth = 
				((pageRotation % 180) != 0 
						? getDocument().getIPage(pageIndex).getDisplayHeight() 
						: getDocument().getIPage(pageIndex).getDisplayWidth()) * 0.9;
			
			// w is the widest line so far, capped at maxLineWidth.
			double w = 0.0;
			double h = 0.0;						
			
			// Any line ending, Windows or Unix, ends a line.
			String[] splitText = strHTML.split("\r\n|\r|\n");
			// Lines start at the count of lines in the text.
			int lines = splitText.length;
			
			//find the longest line, counting wrapped lines for lines wider than the page
			for (int i = 0; i < splitText.length; i++) {
				// The maximum width is 90 percent of the page side the text runs along: 550.8
				// points on a 612-point page.
				double cw = fm.getStringBounds(splitText[i], null).getWidth();
				
				if (cw > maxLineWidth) {
					// A line wider than that adds its width over the maximum: with one line of
					// 1200 points, 1 + 2.18 truncates to 3 lines.
					lines = (int) (lines + cw / maxLineWidth);
				}								
				
				//cap the width to the max page width
				w = Math.max(Math.min(cw, maxLineWidth), w);
			}

			// Padding and border go on both sides, plus a point: padding 2 and border 1 add 7
			// points.
			double width = w + 2.0 * (((FreeTextAnnotation) annotation).getPadding() + annotation.getBorderWidth()) + 1.0;
				
			// The height is the font's line height times the line count, plus the same margins.
			h = fm.getHeight() * lines + 2.0 * (((FreeTextAnnotation) annotation).getPadding() + annotation.getBorderWidth()) + 1.0;
			
			Rectangle2D.Double currentRect;
			
			// On a page turned a quarter turn the width and height swap.
			if (((FreeTextAnnotation) annotation).getRotation() % 180 != 0) {
				//flip for rotated pages
				currentRect = new Rectangle2D.Double(annotation.getBounds().getX(), annotation.getBounds().getY(), h, width);
			} else {
				currentRect = new Rectangle2D.Double(annotation.getBounds().getX(), annotation.getBounds().getY(), width, h);
			}
									
			annotation.setBounds(currentRect);
			// The box is placed, then editing starts with all text selected, so typing replaces
			// it.
			placeAnnotationOnPage(annotation, loc, pageIndex);

			((FreeTextComponent)annotation.getComponent()).startEditing();
			((FreeTextComponent)annotation.getComponent()).selectAllText();
		}					
	}
	
	@Override
	protected void scrollChanged(AdjustmentEvent ae) {
		// The base viewer handles the scroll first; the next paste then starts at the centre.
		super.scrollChanged(ae);

		pasteOffset = 0;
		lastVisibleRect = null;
	}
	
	protected void placePastedAnnotation(Annotation annotation, Point loc) {
		// Pastes into the current page.
		placeAnnotationOnPage(annotation, loc, getCurrentPage() - 1);
	}
	
	
	protected void placeAnnotationOnPage(Annotation annotation, Point loc, int pageIndex) {
		try {
			// The rotation decides which way pastes are staggered.
			int pageRotation = getDocument().getIPage(pageIndex).getPageRotation();
			
			// The pasted item carries the default author.
			annotation.setTitle(AnnotationDefaults.getAuthor());
			
			double width = annotation.getBounds().getWidth();
			double height = annotation.getBounds().getHeight();
			
			// The crop box size is the space the item must fit in.
			OcrDocument page = ((PdfDocumentReader)getDocument()).getPage(pageIndex);
			double pageWidth = page.getCropWidth();
			double pageHeight = page.getCropHeight();
							
			// Only stamps larger than the page are shrunk, so images fit.
			if ((width > pageWidth || height > pageHeight) && annotation instanceof StampAnnotation) {
				// The stamp keeps its aspect ratio: 1224 by 792 on a 612 by 792 page takes scale
				// 0.5, to 612 by 396.
				double scaleFactor = Math.min(pageWidth / width, pageHeight / height); 				
				double scaledW = width * scaleFactor;
				double scaledH = height * scaleFactor;
				
				//add a small margin to the image
				width = scaledW - (scaledW / 10.0);
				// A tenth is taken off each side for a margin: 612 by 396 becomes 550.8 by 356.4.
				height = scaledH - (scaledH / 10.0);
				
				annotation.setBounds(annotation.getBounds().getX(), annotation.getBounds().getY(), width, height);																		
			}

			//see if current view has changed since the last paste
			Rectangle visibleRect = getPagePanel(pageIndex + 1).getVisibleRect();		

			// A new visible rectangle means the view moved, and pastes start again at the centre.
			if (lastVisibleRect == null || !lastVisibleRect.equals(visibleRect)) {
				lastVisibleRect = visibleRect;				
				pasteOffset = 0;				
			}
			
			// The visible area of the page panel is turned into page space.
			Rectangle2D pageRect = convertToPageSpace(((PdfDocumentReader)getDocument()).getPage(pageIndex), getPagePanel(pageIndex + 1), visibleRect);
			
			// With no point the item goes at the centre of the visible area, shifted by the paste
			// count.
			if (loc == null) {
				Rectangle2D rotatedRect = adjustForRotation(pageRect, pageRotation);
				
				double centerX = rotatedRect.getWidth() / 2.0 + rotatedRect.getX();
				double centerY = rotatedRect.getHeight() / 2.0 + rotatedRect.getY();
	
				double maxX = rotatedRect.getWidth() + rotatedRect.getX();
				double maxY = rotatedRect.getHeight() + rotatedRect.getY();
				
				// The item's top-left corner is half its size from the centre.
				double x = centerX - width / 2.0;
				double y = centerY - height / 2.0;
	
				// Each paste moves 30 points further along the page's directions.
				double offsetDX = 30.0;
				double offsetDY = 30.0;
				
				// The directions follow the total rotation: 0 gives +30,+30; 90 gives +30,-30; 180
				// gives -30,-30; 270 gives -30,+30.
				if ((getViewRotation() + pageRotation) % 360 == 90) {
					offsetDY = -30.0;
				} else if ((getViewRotation() + pageRotation) % 360 == 180) {
					offsetDY = -30.0;
					offsetDX = -30.0;
				} else if ((getViewRotation() + pageRotation) % 360 == 270) {
					offsetDX = -30.0;
				}
				
				//restart from the beginning
				if (x + pasteOffset * Math.abs(offsetDX) + annotation.getBounds().getWidth() >= maxX) {
					// When the shifted item would reach the edge, pastes start again at the
					// centre.
					pasteOffset = 0;
				}
				
				if (y + pasteOffset * Math.abs(offsetDY) + annotation.getBounds().getHeight() >= maxY) {
					pasteOffset = 0;
				}											
	
				// With the third paste (offset 2) at rotation 0, the item lands 60 points right
				// and 60 points up from the centred position.
				moveAnnotation(annotation, x + pasteOffset * offsetDX, y + pasteOffset * offsetDY);
			} else {
				// A paste at a point sets the count to -1; the increment at the end leaves 0, so a
				// later centre paste is not shifted.
				pasteOffset = -1;
				// The screen point is made relative to the glass pane and then turned into page
				// space.
				SwingUtilities.convertPointFromScreen(loc, getRootPane().getGlassPane());
				Point2D newLoc = GeometryUtils.toPageSpace(((PdfDocumentReader)getDocument()).getPage(pageIndex), getPagePanel(pageIndex + 1), loc);

				double newX = newLoc.getX();
				double newY = newLoc.getY(); 
				
				// For a rotated view the point's coordinates are swapped and mirrored against the
				// crop box so the item's corner lands at the point.
				if ((getViewRotation() + pageRotation) % 360 == 90) {
					newX = newLoc.getY();
					newY = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropHeight() - newLoc.getX() - annotation.getBounds().getHeight();
				} else if ((getViewRotation() + pageRotation) % 360 == 180) {
					newX = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropWidth() - newLoc.getX() - annotation.getBounds().getWidth();
					newY = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropHeight() - newLoc.getY() - annotation.getBounds().getHeight();
				} else if ((getViewRotation() + pageRotation) % 360 == 270) {
					newX = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropWidth() - newLoc.getY() - annotation.getBounds().getWidth();
					newY = newLoc.getX();
				}

				// The crop box origin is added, since page-space coordinates start at the crop
				// box.
				moveAnnotation(annotation, newX + ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropX(),
						newY + ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropY());
			}
			
			// The Rect entry is set from the new bounds before the appearance is rebuilt.
			annotation.getDictionary().set("Rect", GeometryUtils.toPdfRect(annotation.getBounds(), annotation.getPageBox()));
			annotation.rebuildAppearance();

			// The edit carries a one-item list.
			Vector annots = new Vector<>();
			annots.add(annotation);
						
			// The annotation reaches the page through the edit: no insert call is made here,
			// unlike placeAnnotationGroup, which inserts first and then calls registerEdit.
			AddAnnotationsEdit undoAction = new AddAnnotationsEdit(annots, this, pageIndex, false, false);
			undoAction.setName(Localizer.AnnotationStrings.getString("Paste"));
			undoManager.addEdit(undoAction);

			// The annotation's page is set from its P entry once the edit has run.
			annotation.setPage(PageLookup.findPage((PdfDictionary) annotation.getDictionary().get("P")));
			
			// Pasted text boxes are selected, so editing can start.
			if (annotation instanceof FreeTextAnnotation) {
				getSelection().select((AnnotationComponent) annotation.getComponent());
			}
			
			lastPlacedAnnotation = annotation;
			// The next paste moves one step further.
			pasteOffset++;
		} catch (PDFException e) {			
			MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
		}				
	}
	
	/**
	 * Pastes several annotations keeping their layout, with replies and shared form fields remade
	 * between the copies.
	 */
	private void placeAnnotationGroup(Annotation[] annot, Point2D.Double[] itemOffsets, Point loc, int pageIndex) {
		try {

			// The rotation decides which way pastes are staggered.
			int pageRotation = getDocument().getIPage(pageIndex).getPageRotation();
			
			//see if current view has changed since the last paste
			Rectangle visibleRect = getPagePanel(pageIndex + 1).getVisibleRect();		

			// A new visible rectangle means the view moved, and pastes start again at the centre.
			if (lastVisibleRect == null || !lastVisibleRect.equals(visibleRect)) {
				lastVisibleRect = visibleRect;				
				pasteOffset = 0;				
			}

			// The centre of the visible area, in page space, anchors the group.
			Rectangle2D pageRect = adjustForRotation(convertToPageSpace(((PdfDocumentReader)getDocument()).getPage(pageIndex), getPagePanel(pageIndex + 1), visibleRect), pageRotation);
			
			// With no point the group is laid out around this centre.
			double x = pageRect.getWidth() / 2.0 + pageRect.getX();
			double y = pageRect.getHeight() / 2.0 + pageRect.getY();
			
			// A point given moves the anchor there, with the same rotation handling as a single
			// paste, using the first annotation's size.
			if (loc != null) {
				SwingUtilities.convertPointFromScreen(loc, getRootPane().getGlassPane());				
				Point2D newLoc = GeometryUtils.toPageSpace(((PdfDocumentReader)getDocument()).getPage(pageIndex), getPagePanel(pageIndex + 1), loc);
				
				double newX = newLoc.getX();
				double newY = newLoc.getY(); 
				
				if ((getViewRotation() + pageRotation) % 360 == 90) {
					newX = newLoc.getY();
					newY = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropHeight() - newLoc.getX() - annot[0].getBounds().getHeight();
				} else if ((getViewRotation() + pageRotation) % 360 == 180) {
					newX = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropWidth() - newLoc.getX() - annot[0].getBounds().getWidth();
					newY = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropHeight() - newLoc.getY() - annot[0].getBounds().getHeight();
				} else if ((getViewRotation() + pageRotation) % 360 == 270) {
					newX = ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropWidth() - newLoc.getY() - annot[0].getBounds().getWidth();
					newY = newLoc.getX();
				}
				
				x = newX + ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropX();
				y = newY + ((PdfDocumentReader)getDocument()).getPage(pageIndex).getCropY();
			}
						
			// The edge checks below use the visible area's far sides.
			double maxX = pageRect.getWidth() + pageRect.getX();
			double maxY = pageRect.getHeight() + pageRect.getY();
			
			// The directions follow the total rotation, as for single pastes.
			double offsetDX = 30.0;
			double offsetDY = 30.0;
			
			if ((getViewRotation() + pageRotation) % 360 == 90) {
				offsetDY = -30.0;
			} else if ((getViewRotation() + pageRotation) % 360 == 180) {
				offsetDY = -30.0;
				offsetDX = -30.0;
			} else if ((getViewRotation() + pageRotation) % 360 == 270) {
				offsetDX = -30.0;
			}
						
			// pl keeps the components to select, and annotMap maps each original annotation to its
			// copy.
			AnnotationComponent[] pl = new AnnotationComponent[annot.length];			
			HashMap<Annotation, Annotation> annotMap = new HashMap<Annotation, Annotation>();
							
			// The first annotation's offset, less half its size, is the origin the others are laid
			// out from.
			double originDX = itemOffsets[0].getX() - annot[0].getBounds().getWidth() / 2.0;
			double originDY = itemOffsets[0].getY() - annot[0].getBounds().getHeight() / 2.0;
			
			// Each annotation is copied, resized if needed, moved and mapped to its copy.
			for (int i = 0; i < annot.length; i++) {
				// The clipboard keeps the originals.
				Annotation newAnnot = annot[i].copy();														
				
				if (newAnnot != null) {
					// Every copy carries the default author.
					newAnnot.setTitle(AnnotationDefaults.getAuthor());
					
					double annotWidth = newAnnot.getBounds().getWidth();
					double annotHeight = newAnnot.getBounds().getHeight();
					
					// Each copy's corner is its offset less half its size.
					double elementDX = itemOffsets[i].getX() - annotWidth / 2.0;
					double elementDY = itemOffsets[i].getY() - annotHeight / 2.0;
					
					OcrDocument page = ((PdfDocumentReader)getDocument()).getPage(pageIndex);
					double pageWidth = page.getCropWidth();
					double pageHeight = page.getCropHeight();
					
					// Oversized stamps are shrunk to 90 percent of the scale that would just fit.
					if ((annotWidth > pageWidth || annotHeight > pageHeight) && newAnnot instanceof StampAnnotation) {
						double scaleFactor = Math.min(pageWidth / annotWidth, pageHeight / annotHeight);  
						newAnnot.setBounds(newAnnot.getBounds().getX(), newAnnot.getBounds().getY(), annotWidth * (scaleFactor * 0.9), annotHeight * (scaleFactor * 0.9));						
					}
					
					// These checks reset the paste count when an item would reach the edge.
					if (x + pasteOffset * Math.abs(offsetDX) + newAnnot.getBounds().getWidth() >= maxX) {
						pasteOffset = 0;
					}
					
					if (y + pasteOffset * Math.abs(offsetDY) + newAnnot.getBounds().getHeight() >= maxY) {
						pasteOffset = 0;
					}
							
					// With no point each copy goes to the centre plus its offset; with a point the
					// first copy goes to the point and the rest stay where they were relative to
					// it.
					moveAnnotation(newAnnot, x + (loc == null ? elementDX : i == 0 ? 0.0 : elementDX - originDX),
							y + (loc == null ? elementDY : i == 0 ? 0.0 : elementDY - originDY));						
					
					// The Rect entry follows the new bounds before the appearance is rebuilt.
					newAnnot.getDictionary().set("Rect", GeometryUtils.toPdfRect(newAnnot.getBounds(), newAnnot.getPageBox()));						
					newAnnot.rebuildAppearance();
					// The original is the key, so replies can find their copied parent.
					annotMap.put(annot[i], newAnnot);
				}
			}
			
			//copy in-reply-to relationships
			for (int i = 0; i < annot.length; i++) {
				// Replies point at the copies of their parents, not at the originals.
				Annotation newAnnot = annotMap.get(annot[i]);
				
				if (annot[i].getInReplyTo() != null) {
					Annotation irt = annotMap.get(annot[i].getInReplyTo());
					newAnnot.setInReplyTo(irt, false);
					// The IRT entry is removed from the dictionary; the reply link is kept through
					// setInReplyTo and addReply.
					newAnnot.getDictionary().remove("IRT");	
					// A reply whose parent was not copied gets no parent.
					if (irt != null) {
						irt.addReply(newAnnot);
					}
				}
			}
			
			// fieldMap holds, per field name, the field of the first copied widget with that name.
			Vector newAnnots = new Vector<>(); 
			HashMap<Object, FormField2> fieldMap = new HashMap<Object, FormField2>();
			
			for (int i = 0; i < annot.length; i++) {
				Annotation newAnnot = annotMap.get(annot[i]);
				
				//check if there are matching fields. Only the first one will hold a field reference
				if (newAnnot instanceof WidgetAnnotation) {	
					
					// A widget whose name is already in the map shares the first copy's field and
					// is added to it, so the copies stay one field with several widgets.
					if (fieldMap.containsKey(((WidgetAnnotation)annot[i]).getField().getName())) {
						((WidgetAnnotation)newAnnot).setField(fieldMap.get(((WidgetAnnotation)annot[i]).getField().getName()));
						
						((FormField2)((WidgetAnnotation)newAnnot).getField()).addWidget((WidgetAnnotation)newAnnot);
					} else {
						fieldMap.put(((WidgetAnnotation)annot[i]).getField().getName(), ((FormField2)((WidgetAnnotation)newAnnot).getField()));
					}
				}
				
				// The copies are inserted without display adjustment, since their layout is
				// already set.
				insertAnnotation(newAnnot, pageIndex, false);
				
				// The component exists only after insertion.
				pl[i] = (AnnotationComponent)newAnnot.getComponent();
				newAnnots.add(newAnnot);
				
				// A field with one widget and actions is registered with its form so its actions
				// run.
				if (newAnnot instanceof WidgetAnnotation && ((WidgetAnnotation)newAnnot).getField().getWidgets().size() == 1) {
					AdditionalActions actions = ((WidgetAnnotation)newAnnot).getField().getActions();
					
					if (actions != null && actions.size() != 0) {
						((FormField2)((WidgetAnnotation)newAnnot).getField()).getForm().registerField(null, null, (FormField2)((WidgetAnnotation)newAnnot).getField());
					}
				}								
			}
									
			// The edit is registered after the copies were inserted, so it records them without
			// adding them again.
			UndoAction undoAction = new AddAnnotationsEdit(newAnnots, this, pageIndex, false);
			undoAction.setName(Localizer.AnnotationStrings.getString("Paste"));
			undoManager.registerEdit(undoAction);
			
			//fix parents after undo action is added to keep a snapshot of the page annotations
			//in their original state
			for (int i = 0; i < annot.length; i++) {
				// Parents and pages are set after the edit exists.
				Annotation newAnnot = annotMap.get(annot[i]);
				
				if (annot[i].getInReplyTo() != null) {
					newAnnot.setInReplyTo(annotMap.get(annot[i].getInReplyTo()), false);
				}
				
				newAnnot.setPage(PageLookup.findPage((PdfDictionary) newAnnot.getDictionary().get("P")));
			}
			
			// All the pasted components are selected together.
			getSelection().selectAll(pl);
		} catch (PDFException e) {			
			MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("Paste"), e.getMessage(), e);
		}
	}

	/**
	 * This viewer pastes at the item's own size; a subclass can return true to scale to the zoom.
	 */
	boolean shouldScaleToDisplay() {
		return false;
	}
	
	/**
	 * Moves the annotation's corner to x, y and shifts its points by the same amount.
	 */
	protected void moveAnnotation(Annotation annotation, double x, double y) {		
		double dx = x - annotation.getBounds().getX(); 
		double dy = y - annotation.getBounds().getY();
		
		// The bounds move first; width and height are kept.
		annotation.setBounds(x, y, annotation.getBounds().getWidth(), annotation.getBounds().getHeight());
		
		// Vertices, line ends and ink points all shift by dx and dy: moving from x 100 to 130
		// shifts every point 30 points right.
		if (annotation instanceof PolygonAnnotation) {
			for (int i = 0; i < ((PolygonAnnotation)annotation).getVertices().getCount(); i++) {
				Point2D point = ((PolygonAnnotation)annotation).getVertices().getPoint(i);
				point.setLocation(point.getX() + dx, point.getY() + dy);
			}
			
			((PolygonAnnotation)annotation).updateBounds();
		} else if (annotation instanceof LineAnnotation) {
			((LineAnnotation)annotation).setEndPoints(((LineAnnotation)annotation).getX1() + dx, ((LineAnnotation)annotation).getX2() + dx, ((LineAnnotation)annotation).getY1() + dy, ((LineAnnotation)annotation).getY2() + dy);
		} else if (annotation instanceof InkAnnotation) {
			// Every point of every ink path shifts, and the bounds are then computed again.
			for (int i = 0; i < ((InkAnnotation)annotation).getPaths().getCount(); i++) {
				InkPath cp = ((InkAnnotation)annotation).getPaths().getPath(i);
				
				for (int j = 0; j < cp.getCount(); j++) {
					Point2D point = cp.getPoint(j);
					point.setLocation(point.getX() + dx, point.getY() + dy);
				}
			}
			
			((InkAnnotation)annotation).updateBounds();
		}
	}

	/**
	 * Shifts the page-space rectangle by the display origin of the current page.
	 */
	private Rectangle2D adjustForRotation(Rectangle2D pageRect, int pageRotation) {
		// The display origin and sizes come from the page shown, not from a page index.
		double dx = ((PdfDocumentReader)getDocument()).getPage(getCurrentPage() - 1).getDisplayX();
		double dy = ((PdfDocumentReader)getDocument()).getPage(getCurrentPage() - 1).getDisplayY();
		// The difference between the media box height and the display height.
		double heightDiff = ((PdfDocumentReader)getDocument()).getPage(getCurrentPage() - 1).getMediaBox().getHeight() - ((PdfDocumentReader)getDocument()).getPage(getCurrentPage() - 1).getDisplayHeight();

		// For 0, 90 and 270 degrees the rectangle moves by the display origin.
		if (pageRotation % 360 == 0) {
			pageRect.setRect(pageRect.getX() + dx, pageRect.getY() + dy, pageRect.getWidth(), pageRect.getHeight());
		} else if (pageRotation % 360 == 90) {
			pageRect.setRect(pageRect.getX() + dx, pageRect.getY() + dy, pageRect.getWidth(), pageRect.getHeight());
		} else if (pageRotation % 360 == 180) {
			// At 180 degrees y moves down by that difference: a media box 842 high displayed at
			// 792 moves y by 50.
			pageRect.setRect(pageRect.getX() + dx, pageRect.getY() - heightDiff, pageRect.getWidth(), pageRect.getHeight());
		} else if (pageRotation % 360 == 270) {
			pageRect.setRect(pageRect.getX() + dx, pageRect.getY() + dy, pageRect.getWidth(), pageRect.getHeight());
		}
				
		return pageRect;
	}

	/**
	 * Turns a panel rectangle into page space with the inverse of the panel's transform.
	 */
	protected Rectangle2D convertToPageSpace(IPDFPage pdfPage, JComponent pv, Rectangle2D rect) {
		Rectangle2D.Double newRect = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		
		// The page panel's transform maps page space to the screen.
		AffineTransform transform = ((PagePanel)pv).getTransform();
		
		// The transformed shape's bounds give a rectangle again.
		try {
			return transform.createInverse().createTransformedShape(newRect).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			// A transform that cannot be inverted leaves the rectangle unchanged.
			return rect;
		}
	}
	
	/**
	 * The controller is made once and kept.
	 */
	private void ensureDimensionController() {
		if (dimensionController == null) {
			dimensionController = new MeasureDialog(this);
		}
		// Each call makes it follow the unit in the preferences again.
		dimensionController.followPreferencesUnit();
	
		// Tools find the controller through this client property.
		putClientProperty("DimensionController", dimensionController);
	}

	/**
	 * Starts the dimension tool with an empty line; does nothing without a document.
	 */
	public void startDimensionTool() {
		if (getDocument() != null) {
			ensureDimensionController();
			LineAnnotation line = new LineAnnotation(null, 0.0, 0.0, 0.0, 0.0, null, (ResourceContext)((PdfDocumentReader)getDocument()).getContentSource());
			LineComponent lt = new LineComponent(line, new Point2D.Double(0.0, 0.0), this);
			// The line is drawn at the zoom, 100 percent giving 1.0.
			lt.setScale(getZoom() / 100.0);
			
			new DimensionTool(null, lt, true).activate(this, (PageView) getRootPane().getGlassPane());			
		}
	}

	@Override
	public AnnotationSelection getSelection() {
		// Made on the first call as a NotesSelection, which other code casts the selection to.
		if (selection == null) {
			selection = new NotesSelection(this);
		}
		
		return (AnnotationSelection)selection;
	}

	/**
	 * The annotations selected on the pages: the selection.
	 */
	public AnnotationSelection getSelectionManager() {
		return getSelection();
	}
	
	protected void insertImage() {		
		// Dialogs go over the window, or over the viewer when it has none.
		Container parentWindow = SwingUtilities.windowForComponent(this);
		
		if (parentWindow == null) {
			parentWindow = this;
		}
		
		// Images are placed as annotations, so the right to modify annotations is needed.
		if (!PermissionChecks.checkModifyAnnotations(getDocument(), parentWindow)) {
			return;
		}		
		// The image filters are offered, the first one selected.
		String strFile = FileDialogUtils.chooseFilePath(parentWindow, null,
				true, FileDialogUtils.openMode,
				FileNameUtils.getImageFilters(true), FileNameUtils.getImageFilters(true)[0], null );

		if (strFile != null) {
			try {
				AppearanceStream aps;
				
				// JPEG files are embedded as they are, without decoding.
				if (strFile.toLowerCase().endsWith(".jpg")
						|| strFile.toLowerCase().endsWith(".jpeg")
								|| strFile.toLowerCase().endsWith(".jpe")) {
					// The stream is closed in every case.
					FileInputStream fis = new FileInputStream(strFile);
					try {
						aps = AppearanceStream.fromJpeg(fis, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource());
					} finally {
						fis.close();
					}
				} else {
					BufferedImage img = null;
					// A configured image loader, when set, decodes the file and gives its
					// resolution.
					ImageLoader imageHelper = ComponentUtils.getImageLoader(this); 
					
					// A configured image loader takes the place of ImageUtil for both decoding
					// and resolution.
					if (imageHelper != null) {
						img = imageHelper.loadImage(new File(strFile));
					} else {
						img = ImageUtil.readImage(new File(strFile));
					}
										
					// A file that cannot be decoded ends with an error message.
					if (img == null) {
						throw new PDFException("Unable to load image: " + strFile);
					}
					
					// The image becomes an appearance stream with the image defaults.
					aps = new AppearanceStream(img, (ResourceContext) ((PdfDocumentReader) getDocument()).getContentSource(), StampDefaults.getImageOptions());

					Dimension dim = null;
					
					// The resolution comes from the same source as the image.
					if (imageHelper != null) {
						dim = imageHelper.getResolution(strFile);
					} else {
						dim = ImageUtil.getImageDimension(strFile);
					}
					
					if (dim != null) {
						// The scale is the screen's resolution over the image's (dots per inch):
						// at 96 dpi, a 300 dpi image gets 96 / 300 = 0.32.
						aps.setScale(ScreenResolution.dpi / dim.getWidth());
					}

				}
				// Every inserted image is counted.
				ImageCounter.count++;
				// No defaults are applied, and the tool ends after one placement.
				placeAnnotation(aps, false, false);
			} catch (IOException e) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), e.getMessage(), e);
			} catch (ImageFormatException e) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), e.getMessage(), e);
			} catch (PDFException e) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), e.getMessage(), e);
			} 
		}
	}
	
	/**
	 * The passwords of the viewer's password provider (none without one): the viewer opens the
	 * documents it reads with them.
	 */
	public String[] getPasswords() {
		// null when the viewer has no password provider.
		IPassword provider = getPasswordProvider();
		return provider != null ? provider.getPasswords() : null;
	}

	@Override
	public ToolPanels getToolPanels() {
		// Made on the first call as NotesToolPanels.
		if (toolPanels == null) {
			createToolPanels();
		}
		
		return (ToolPanels)toolPanels;
	}
	
	@Override
	protected void createToolPanels() {
		toolPanels = new NotesToolPanels(this);
	}
	
	@Override
	public CommentsPanel getCommentsPanel() {
		if (commentsPanel == null) {
			createCommentsPanel();
		}
		
		return (CommentsPanel)commentsPanel;
	}
	
	@Override
	protected void createCommentsPanel() {
		// Made on the first call as NotesCommentsPanel.
		commentsPanel = new NotesCommentsPanel(this, commentsParent, panelOptions, commentsOptions);
	}
	
	@Override
	public SignaturesPanel getSignaturesPanel() {
		if (signaturesPanel == null) {
			createSignaturesPanel();			
		}
		
		return (SignaturesPanel)signaturesPanel;
	}
	
	@Override
	protected void createSignaturesPanel() {
		signaturesPanel = new NotesSignaturesPanel(this, panelParent, panelOptions);
	}

	/**
	 * The signatures pane is made with the first document shown, so that the side panel has it
	 * (the Signatures panel item selects it) and it lists what the checks of the signatures found.
	 */
	@Override
	protected void updateSidePanes() {
		super.updateSidePanes();
		getSignaturesPanel();
	}
	
	/**
	 * Adds an OCR button to the main toolbar and returns it.
	 */
	public JButton createOcrButton() {
		
		// The icon follows the large or small icon size, scaled by the screen's dpi.
		JButton ocrButton = new ToolbarButton();
		ocrButton.setIcon(new PanelsIcon(CursorIcons.scaleByDpi(useLargeIcons() ? IconSizes.getLargeSize() : IconSizes.getSmallSize())));
		ocrButton.setName("OCR");
		ocrButton.setToolTipText("OCR");
		ocrButton.addActionListener(this);
		ocrButton.setActionCommand("OCR");
		
		// The button goes at the end of the main toolbar.
		getMainToolbar().add(ocrButton);
		
		return ocrButton;
	}
	
	private void runOcr() {	
		// Checks come in order: a document, an initialized bridge, a loaded bridge; each failure
		// is reported.
		PdfDocumentReader doc = (PdfDocumentReader)getDocument();
		
		if (doc == null) {
			MessageDialog.showMessage(this, Localizer.AnnotationStrings.getString("NoDocumentOpen"));
			return;
		}
		
		if (!OCRBridge.isInitialized()) {
			MessageDialog.showMessage(this, "OCRBridge is not initialized");
			return;
		}
		
		if (!OCRBridge.isLoaded()) {
			MessageDialog.showMessage(this, "OCRBridge is not loaded: " + OCRBridge.getLoadError());
			return;
		}
		
		// Only option 0 starts the OCR.
		OcrOptionsDialog options = new OcrOptionsDialog(this);
		if (options.showDialog() != 0) {
			return;
		}
		
		// OCR runs in its own thread with the options and the language "eng".
		new OcrThread(doc, SwingUtilities.windowForComponent(this), options.getOptions(), "eng").start();
	}

	public Sidebar getSidebar() {
		return getSidebarController().getSidebar();
	}
	
	/**
	 * Overridable; getSidebarController calls it once.
	 */
	protected SidebarController createSidebarController() {
		return new SidebarController(this);
	}
	
	SidebarController getSidebarController() {
		// Made on the first call unless setSidebarController gave one.
		if (sidebarController == null) {
			sidebarController = createSidebarController(); 
		}
		return sidebarController;
	}

	void setSidebarController(SidebarController sidebarController) {
		this.sidebarController = sidebarController;
	}
	
	void setNavigatorPanel(RegistrationResult navigatorPanel) {
		this.navigatorPanel = navigatorPanel;
	}
	
	public ThumbnailPanel getThumbnails() {
		return getSidebarController().getThumbnails();
	}

	/**
	 * The selection of the annotations on the pages, which also routes the annotation
	 * components' mouse events: the selection.
	 */
	public AnnotationSelection getAnnotationManager() {
		return getSelection();
	}

	private com.solvalio.notes.items.ViewerToolbarItems toolbarItems;
	/**
	 * 0 is the normal view, 1 full screen.
	 */
	private int navigationMode = 0;

	/**
	 * The view items of this viewer (page layout, fit, hide comments and fields, page navigation,
	 * reflow, bookmarks and thumbnails), made on first use.
	 */
	public com.solvalio.notes.items.ViewerToolbarItems getToolbarItems() {
		// Made on the first call and kept.
		if (toolbarItems == null) {
			toolbarItems = new com.solvalio.notes.items.ViewerToolbarItems(this);
		}
		return toolbarItems;
	}

	/**
	 * The panel of the view items, whose items the ribbon registers.
	 */
	public javax.swing.JPanel getMenuPanel() {
		return getToolbarItems();
	}

	public com.solvalio.notes.items.PageSettingItem getPageSettingItem() {
		return getToolbarItems().getPageSettingItem();
	}

	public com.solvalio.viewer.toolbar.FitItem getFitItem() {
		return getToolbarItems().getFitItem();
	}

	public com.solvalio.viewer.toolbar.FitWidthItem getFitWidthItem() {
		return getToolbarItems().getFitWidthItem();
	}

	public com.solvalio.viewer.toolbar.HideAnnotationsItem getHideAnnotationsItem() {
		return getToolbarItems().getHideAnnotationsItem();
	}

	public com.solvalio.notes.items.HideFormsItem getHideFormsItem() {
		return getToolbarItems().getHideFormsItem();
	}

	public com.solvalio.viewer.toolbar.LeftPageItem getLeftPageItem() {
		return getToolbarItems().getLeftPageItem();
	}

	public com.solvalio.viewer.toolbar.RightPageItem getRightPageItem() {
		return getToolbarItems().getRightPageItem();
	}

	public com.solvalio.viewer.toolbar.nav.LastPageItem getLastPageItem() {
		return getToolbarItems().getLastPageItem();
	}

	public com.solvalio.viewer.toolbar.ReflowItem getReflowItem() {
		return getToolbarItems().getReflowItem();
	}

	public com.solvalio.notes.items.ShowOutlinesItem getShowOutlinesItem() {
		return getToolbarItems().getShowOutlinesItem();
	}

	/**
	 * The navigation mode: 0 the normal view, 1 full screen or presentation, where the side panel
	 * is hidden. Going back to 0 leaves the side panel as it is; the caller shows it again.
	 */
	public int getNavigationMode() {
		return navigationMode;
	}

	public void setNavigationMode(int mode) {
		navigationMode = mode;
		if (mode == 1 && getSidePanel() != null) {
			getSidePanel().setPanelVisible(false);
		}
	}

	public com.solvalio.viewer.toolbar.ViewerPreferences getViewPreferences() {
		return getViewPrefs();
	}

	/**
	 * The page navigation bar at the foot of the view, hidden in full screen.
	 */
	public javax.swing.JComponent getNavigationPanel() {
		// The navigation bar comes from the subtype the viewer is, or from the status bar.
		if (this instanceof com.solvalio.document.StudioDocument) {
			return ((com.solvalio.document.StudioDocument) this).getPageNavigationBar();
		}
		if (this instanceof com.solvalio.viewer.StatusBarViewer) {
			return ((com.solvalio.viewer.StatusBarViewer) this).getNavigationBar();
		}
		return getStatusBar();
	}

	/**
	 * The bookmarks pane, visible while it shows on the screen; null without one.
	 */
	public com.solvalio.pdf.view.OutlinePane getOutlinePanel() {
		// The bookmarks pane, or null when none exists.
		final javax.swing.JComponent pane = getBookmarksPane();
		// The method reference asks isShowing each time the pane is queried, so the answer follows
		// the pane's visibility.
		return pane == null ? null : pane::isShowing;
	}

	/**
	 * The side panel with the thumbnails item; null without a side panel.
	 */
	public com.solvalio.pdf.view.SidePane getSidePane() {
		// A new wrapper is made on each call; null when the viewer has no side panel.
		final com.solvalio.pdf.ui.SidePanel side = getSidePanel();
		if (side == null) {
			return null;
		}
		// The wrapper shows or hides the side panel and gives the view items' thumbnails item.
		return new com.solvalio.pdf.view.SidePane() {
			@Override
			public void setVisible(boolean visible) {
				side.setPanelVisible(visible);
			}

			@Override
			public com.solvalio.viewer.toolbar.nav.ThumbnailsItem getThumbnailsItem() {
				return getToolbarItems().getThumbnailsItem();
			}
		};
	}

	public RegistrationResult getNavigatorPanel() {
		// Made on the first call unless setNavigatorPanel gave one.
		if (navigatorPanel == null) {
			navigatorPanel = new RegistrationResult(this);
		}
		return navigatorPanel;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	protected AttachmentActions getAttachments() {
		// Made on the first call and kept.
		if (attachmentHandler == null) {
			attachmentHandler = new AttachmentHandler();
		}
		return attachmentHandler;
	}

	@Override
	public AttachmentPanel getAttachmentPanel() {
		// The attachments pane is made once with its own handler.
		if (attachmentPanel == null) {
			// The pane's handler is another instance of the same inner class; it has no state, so
			// it works like the kept one.
			attachmentPanel = new AttachmentPanelImpl(new AttachmentHandler(), true, this, panelParent, panelOptions);
		}

		return attachmentPanel;
	}

	/**
	 * Set the view settings to be used by viewer.
	 * @param viewSettings
	 */
	public void setViewSettings(RulerSettings viewSettings) {
		// The rulers show or hide at once.
		this.viewSettings = viewSettings;
		refreshHeaders();
	}

	private void refreshHeaders() {
		// the rulers show while the viewer has ruler settings, as the Show Rulers item says
		scrollPane.getColumnHeader().setVisible(viewSettings != null);
		scrollPane.getRowHeader().setVisible(viewSettings != null);
		scrollPane.getColumnHeader().revalidate();
		scrollPane.getRowHeader().revalidate();
		scrollPane.validate();
		// The view mode is applied again, so the pages lay out for the rulers.
		applyViewMode(getViewMode());
	}

	/**
	 * Get the view settings used by the viewer
	 * @return the view settings
	 */
	public RulerSettings getViewSettings() {
		return viewSettings;
	}

	/**
	 * The pages repaint at once.
	 */
	public void setAnnotationList(GridSettings annotationList) {
		this.annotationList = annotationList;
		repaintPages();
	}

	public GridSettings getAnnotationList() {
		return annotationList;
	}
	
	/**
	 * Every page panel that exists is repainted; a viewer with no document repaints nothing.
	 */
	private void repaintPages() {
		if (getDocument() != null) {
			int pageCount = getPageCount();
			for (int i = 0; i < pageCount; i++) {
				// Page panels count from 1.
				PagePanel pv = (PagePanel)getPagePanel(i+1);
				if (pv != null) {
					pv.repaint();
				}
			}		
		}
	}

	public void setContainerVisible(Container cont, boolean visible) {
		cont.setVisible(visible);
	}

	/**
	 * Overridable; the constructor calls it once.
	 */
	protected void initPropertiesPanel() {
		propertiesPanel = PropertiesPanel.create(this);

		// The panel is configured and then installed.
		propertiesPanel.configure(true, true);
		propertiesPanel.install();
	}
	
	@Override
	public void pageChanged(int iPage) {
		// The base viewer handles the page change first.
		super.pageChanged(iPage);
		
		// The properties panel shows the first selected comment.
		if (propertiesPanel != null && getSelection().getSelected().size() > 0) {
			propertiesPanel.showProperties((AnnotationComponent) getSelection().getSelected().get(0));
		}
	}
	
	/**
	 * Configure embedded JOrtho spell checker and enable/disable spellcheck. Make sure jortho.jar is added to project classpath.
	 * @param enable enable / disable spell checker
	 * @param subMenu show the spell checker options as a sub menu
	 * @throws ClassNotFoundException
	 */
	public static void configureSpellChecker(boolean enable, final boolean subMenu) throws ClassNotFoundException {
		// With enable false the spell checker is removed and nothing is looked up.
		if (enable) {
			// Both classes are looked up by name; a missing class throws ClassNotFoundException
			// before anything is changed.
			final Class checker = Class.forName("com.inet.jortho.SpellChecker");
			final Class checkerOptions = Class.forName("com.inet.jortho.SpellCheckerOptions");
			
			try {
				// The submenu option is set on the options object; a failure is printed and the
				// rest goes on.
				Object options = checker.getMethod("getOptions", (Class[]) null).invoke(null, (Object[]) null);			
				checkerOptions.getMethod("setIsSubMenu", boolean.class).invoke(options, subMenu);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			// Each method calls the checker through reflection; failures are printed and do not
			// stop the caller.
			Platform.setSpellChecker(new SpellChecker() {

				@Override
				public void register(JTextComponent textComponent, boolean hasPopup, boolean hasShortKey, boolean hasAutoSpell) {
					try {
						// The submenu setting given at configuration is passed on every
						// registration.
						checker.getMethod("register", JTextComponent.class, boolean.class, boolean.class, boolean.class, boolean.class).invoke(null, textComponent, hasPopup, subMenu, hasShortKey, hasAutoSpell);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void unregister(JTextComponent textComponent) {
					try {
						checker.getMethod("unregister", JTextComponent.class).invoke(null, textComponent);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public boolean isRegistered(JTextComponent textComponent) {
					try {
						// A failed call returns false.
						return ColorUtil.toBoolean(checker.getMethod("isOnSpellCheck", JTextComponent.class).invoke(null, textComponent), false);
					} catch (Throwable e) {
						e.printStackTrace();
						return false;
					}
				}

				@Override
				public void setIgnoreAllCaps(boolean ignoreUppercase) {
					try {
						// Each option setter gets the options object again before changing it.
						Object options = checker.getMethod("getOptions", (Class[]) null).invoke(null, (Object[]) null);			
						checkerOptions.getMethod("setIgnoreAllCapsWords", boolean.class).invoke(options, ignoreUppercase);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void setIgnoreNumbers(boolean ignoreNumbers) {
					try {
						Object options = checker.getMethod("getOptions", (Class[]) null).invoke(null, (Object[]) null);			
						checkerOptions.getMethod("setIgnoreWordsWithNumbers", boolean.class).invoke(options, ignoreNumbers);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void setColor(Color spellCheckerColor) {
					try {
						Object options = checker.getMethod("getOptions", (Class[]) null).invoke(null, (Object[]) null);			
						checkerOptions.getMethod("setSpellCheckerColor", Color.class).invoke(options, spellCheckerColor);
					} catch (Throwable e) {
						e.printStackTrace();
					}			
				}
			});
		} else {
			// Without a spell checker no text component is checked.
			Platform.setSpellChecker(null);
		}
	}
	
	@Override
	public void addNotify() {
		// The base viewer is added first.
		super.addNotify();
		// The drag handler hears drags on the shared drag source while the viewer is on screen.
		DragSource.getDefaultDragSource().addDragSourceListener(dragListener);
		DragSource.getDefaultDragSource().addDragSourceMotionListener(dragListener);
	}
	
	@Override
	public void removeNotify() {
		// The listeners are removed so a viewer taken off the screen no longer hears drags.
		super.removeNotify();
		DragSource.getDefaultDragSource().removeDragSourceListener(dragListener);
		DragSource.getDefaultDragSource().removeDragSourceMotionListener(dragListener);
	}
	
	@Override
	protected void updateToolbarIcons() {
		super.updateToolbarIcons();		
		// The icon size follows the large or small setting, scaled by the screen's dpi.
		int newSize = CursorIcons.scaleByDpi(ComponentUtils.isLargeIcons(this) ? IconSizes.getLargeSize() : IconSizes.getSmallSize());

		// Every button of the annotation toolbar is resized.
		for (Component cmp : getAnnotationToolbar().getComponents()) {
			if (cmp instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) cmp;

				// Only scalable icons are replaced by a resized copy.
				if (b.getIcon() != null && b.getIcon() instanceof BaseIcon) {
					b.setIcon(((BaseIcon) b.getIcon()).withSize(newSize));
					b.revalidate();
				}
				
				// Every button is resized, whatever its icon.
				CursorIcons.resizeButton(b, newSize);
			}
		}
	}
	
	@Override
	protected IWindowHandler createWindowHandler() {
		// The window handler opens documents through loadDocument and closes them through
		// setModifiedSaved.
		return new IWindowHandler() {
			
			@Override
			public void openDoc(DocumentSource source) throws PDFException {
				loadDocument(source);
			}
			
			@Override
			public void closeDoc(boolean ask) {
				// The flag says whether to ask about saving.
				setModifiedSaved(ask);
			}
		};
	}
	
	@Override
	protected JPopupMenu createContextMenu() {
		// The page context menu is the comment viewer's menu.
		return new NotesContextMenu(this);
	}
	
	/**
	 * Signatures are checked again and the signatures pane refreshed, as after a save.
	 */
	protected void reloadViews() {
		try {
			((PdfDocumentReader)getDocument()).verifySignatures();
		} catch (PDFException e) {
			Logger.log(e);
		}
		((SignaturesPanelImpl)getSignaturesPanel()).refresh();	
	}
	
	/**
	 * The license state is applied to every document made or opened by these helpers.
	 */
	PdfDocumentReader createEmptyDocument() throws PDFException {
		PdfDocumentReader doc = new PdfDocumentReader();
		LicenseApplier.apply(doc, licenseState);
		return doc;
	}
	
	PdfDocumentReader openDocumentWithPassword(String filePath, IPassword password) throws PDFException {
		PdfDocumentReader doc = new PdfDocumentReader(filePath, password);		
		LicenseApplier.apply(doc, licenseState);
		return doc;
	}
	
	PdfDocumentReader openDocumentFromStream(InputStream stream, IPassword password) throws PDFException {
		PdfDocumentReader doc = new PdfDocumentReader(stream, password);
		LicenseApplier.apply(doc, licenseState);
		return doc;
	}
	
	PdfDocumentReader openDocumentFromSource(DocumentSource source, IPassword password) throws PDFException {
		PdfDocumentReader doc = new PdfDocumentReader(source, password);
		LicenseApplier.apply(doc, licenseState);
		return doc;
	}
	
	FormDocument newEmptyFormDocument() throws PDFException {
		FormDocument doc = new FormDocument();
		LicenseApplier.apply(doc, licenseState);
		return doc;
	}
	
	protected String getViewerTitle() {
		return getTitle();
	}

	public static class Launcher extends KeyRequestTool {
		public static void launch(String[] args) {
			// The key request tool is given fixed product details and the same byte code the
			// license checks use.
			new Launcher().runCommand(args, "jPDFNotes v2023R1.00", (byte) 23, "jPDFNotes.keyreq", "jPDFNotes.jar");
		}
	}

	/**
	 * Lays out the signatures pane again when it is a Swing component.
	 */
	private class SignatureTab {
		void update() {
			if (signaturesPanel instanceof JComponent) {
				((JComponent) signaturesPanel).revalidate();
				((JComponent) signaturesPanel).repaint();
			}
		}
	}

	/**
	 * Carries out attachment actions for the attachments pane and the toolbar.
	 */
	protected class AttachmentHandler implements AttachmentActions {

		@Override
		public boolean addAttachments() {
			// The user can pick several files.
			File files[] = FileDialogUtils.chooseFiles(NotesViewer.this, null, true, FileDialogUtils.multiOpenMode, null);
			if (files != null) {
				boolean added = false;
				for (int i = 0; i < files.length; i++) {
					// |= tries every file, even after one has been added.
					added |= addAttachment(files[i]);
				}
				// true when at least one file was added.
				return added;
			}

			return false;
		}

		@Override
		public boolean addAttachment(File f) {

			if (f != null) {
				try {
					// The document reports whether the file was added.
					boolean added = ((PdfDocumentReader)getDocument()).addAttachment(f);
					if (added) {
						setModified(true);

						// The edit refers to the last embedded file, which is taken to be the one
						// just added.
						undoManager.registerEdit(new AttachmentEdit(NotesViewer.this, (IEmbeddedFile) getDocument().getEmbeddedFiles().get(getDocument().getEmbeddedFiles().size() - 1), false));
					}
					return added;
				} catch (Throwable e) {
					// A failure is printed in debug mode and always shown.
					if (Logger.isDebug()) {
						e.printStackTrace();
					}
					showError(Localizer.AnnotationStrings.getString("AddAttachment"), e);
					return false;
				}
			}

			return false;
		}

		@Override
		public void openAttachment(IEmbeddedFile attachedFile) {
			AttachmentOpener.open(attachedFile, NotesViewer.this);
		}

		@Override
		public void convertToPdf(IEmbeddedFile attachedFile) {
			try {
				// The name is cleaned up for use as a file name.
				String fileName = Platform.sanitizeFileName(attachedFile.getFileName());
				// The name is split at its last dot: "data.xlsx" gives "data" and ".xlsx"; a name
				// without a dot throws, which the catch shows as a conversion error.
				String description = fileName.substring(0, fileName.lastIndexOf("."));
				String extension =  fileName.substring(fileName.lastIndexOf("."));
							
				// A temporary file keeps the extension, so the converter knows the format.
				File tmpFile = File.createTempFile("tmp_" + description, extension, null);
				// The temporary file is removed when the program ends.
				tmpFile.deleteOnExit();
				
				attachedFile.saveFile(tmpFile);
									
				// The converted document is made before the user is asked to close the current
				// one.
				PdfDocumentReader document = FileConverter.convert(tmpFile, null, NotesViewer.this);
				//remove the tmp file name from the new document
				DocumentSupport.setSource(document, new EmptySource(description + ".pdf"));
							
				// Cancelling keeps the current document, and the converted one is dropped.
				if (!confirmDiscardChanges()) {
					return;
				}
				
				// The converted document gets the license state before it is shown.
				LicenseApplier.apply(document, licenseState);
				applyDocument(document, true);
				
			} catch (Exception e) {
				Logger.log(e);
				showError(Localizer.AnnotationStrings.getString("ConvertToPDF"), e);
			}		
		}

		@Override
		public boolean canConvertToPdf(IEmbeddedFile file) {
			
			// Only extensions the converter knows count, and PDF files are excluded.
			String extension = ColorUtil.getExtension(file.getFileName().toLowerCase());
			
			if (extension != null && FileConverter.canConvert(extension) && !file.getFileName().toLowerCase().endsWith(".pdf")) {
				return true;
			}
			
			return false;
		}

		@Override
		public boolean deleteAttachment(AttachmentItem item) {
			
			if (item != null) {
				try {					
					// Annotation attachments are deleted as annotations, which needs the right to
					// modify annotations.
					if (item instanceof AnnotationAttachmentItem) {
						if (!PermissionChecks.checkModifyAnnotations(getDocument(), NotesViewer.this)) {
							return false;
						}
						
						AnnotationAttachmentItem atg = (AnnotationAttachmentItem)item;
						Vector annots = new Vector<>();
						annots.add(atg.getAnnotation());						
												
						// The edit deletes the annotation and lets undo put it back.
						undoManager.addEdit(new DeleteAnnotationsEdit(annots, NotesViewer.this, atg.getPageIndex()));
						
						return true;
					} else {
						// Document attachments are deleted through an attachment edit, so undo
						// puts them back too.
						undoManager.addEdit(new AttachmentEdit(NotesViewer.this, item.getFile(), true));
						return true;
					}
				} catch (Throwable e) {
					showError(Localizer.AnnotationStrings.getString("DeleteAttachment"), e);
					return false;
				}
			}

			return false;
		}

		@Override
		public boolean saveAttachments(List<IEmbeddedFile> files) {
			// One file is saved under a name the user picks; several are saved into a chosen
			// folder.
			if (files.size() == 1) {
				// The file's name, cleaned up, is suggested.
				File file = FileDialogUtils.chooseFileToOpen(NotesViewer.this, Platform.sanitizeFileName(files.get(0).getFileName()), true, FileDialogUtils.saveMode, null, null);
				if (file != null) {
					try {
						files.get(0).saveFile(file);
						return true;
					} catch (Throwable t) {
						showError(Localizer.AnnotationStrings.getString("SaveAttachment"), t);
						return false;
					}
				}
			} else if (files.size() > 1) {
				// For several files only a folder is picked.
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				
				fc.setCurrentDirectory(FileDialogUtils.getLastDirectory());
				
				fc.setDialogTitle(Localizer.AnnotationStrings.getString("Save"));
				fc.setApproveButtonText(Localizer.AnnotationStrings.getString("Save"));
				fc.setApproveButtonToolTipText(Localizer.AnnotationStrings.getString("Save"));
			
				// Closing the chooser without approving saves nothing.
				if (fc.showOpenDialog(NotesViewer.this) != JFileChooser.APPROVE_OPTION) {
					return false;
				}
				
				File dirToSave = fc.getSelectedFile();
				
				if (dirToSave != null) {
					try {
						for (IEmbeddedFile embeddedFile : files) {
							// Each file is saved under the name FileUtils.nextAvailableFile picks
							// for the cleaned name in the folder.
							embeddedFile.saveFile(FileUtils.nextAvailableFile(new File(dirToSave, Platform.sanitizeFileName(embeddedFile.getFileName()))));
						}
						
						return true;
					} catch (Throwable t) {
						showError(Localizer.AnnotationStrings.getString("SaveAttachment"), t);
						return false;
					}
				}
			}
			
			// An empty list, a dismissed chooser or a null folder give false.
			return false;			
		}

		@Override
		public boolean isSaveable(IEmbeddedFile file) {
			// Every attachment can be saved.
			return true;
		}

		@Override
		public boolean attachEntry(FileNode node) {
			// Attaching entries is not supported here, so it always returns false.
			return false;
		}

		@Override
		public boolean hasAttachments() {
			// Expects an open document.
			return !getDocument().getEmbeddedFiles().isEmpty();
		}
	}

	/**
	 * The attachment actions, which a portfolio's file list calls by these names.
	 */
	@Override
	public EmbeddedFileActions getEmbeddedFileActions() {
		// The portfolio's file list uses the same handler as the toolbar.
		return getAttachments();
	}
}
