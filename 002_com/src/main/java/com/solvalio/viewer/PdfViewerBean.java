package com.solvalio.viewer;

import com.solvalio.viewer.panels.impl.AnnotationPane;
import com.solvalio.viewer.panels.impl.AttachmentHandler;
import com.solvalio.viewer.panels.impl.ActionHandler;
import com.solvalio.viewer.panels.impl.AttachmentsPane;
import com.solvalio.viewer.panels.impl.BookmarksPane;
import com.solvalio.viewer.panels.impl.DefaultToolBox;
import com.solvalio.viewer.panels.impl.LayersPane;
import com.solvalio.viewer.panels.impl.PagesPane;
import com.solvalio.viewer.panels.impl.SignaturesPane;
import com.solvalio.viewer.panels.AnnotationPanel;
import com.solvalio.viewer.panels.AttachmentsPanel;
import com.solvalio.viewer.panels.BookmarksPanel;
import com.solvalio.viewer.panels.LayersPanel;
import com.solvalio.viewer.panels.PagesPanel;
import com.solvalio.viewer.panels.SignaturesPanel;
import com.solvalio.viewer.panels.ToolBox;
import com.solvalio.viewer.layout.OneColumnLayout;
import com.solvalio.viewer.layout.PageLayout;
import com.solvalio.viewer.layout.SinglePageGridLayout;
import com.solvalio.viewer.layout.SinglePageLayout;
import com.solvalio.viewer.layout.TwoColumnGridLayout;
import com.solvalio.viewer.layout.TwoColumnLayout;
import com.solvalio.viewer.layout.TwoPageGridLayout;
import com.solvalio.viewer.layout.TwoPageLayout;
import com.solvalio.viewer.actions.ActionHost;
import com.solvalio.viewer.actions.GotoAction;
import com.solvalio.viewer.actions.GotoRemoteAction;
import com.solvalio.viewer.actions.HideFieldAction;
import com.solvalio.viewer.actions.LaunchAction;
import com.solvalio.viewer.actions.LayerVisibilityAction;
import com.solvalio.viewer.actions.NamedAction;
import com.solvalio.viewer.actions.PageNavigationAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.viewer.actions.ResetFormAction;
import com.solvalio.viewer.tools.SelectionModel;
import com.solvalio.viewer.tools.ToolModel;
import com.solvalio.viewer.doc.AttachmentOpener;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.AnnotationOptions;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PdfStreamSource;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.ShapeProvider;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annot.AnnotationReference;
import com.solvalio.pdf.annot.FieldWidget;
import com.solvalio.pdf.annot.SelectableComponent;
import com.solvalio.pdf.annot.model.Annotation;
import com.solvalio.pdf.annot.model.SignatureWidget;
import com.solvalio.pdf.annot.model.WidgetAnnotation;
import com.solvalio.pdf.annot.view.AnnotationComponent;
import com.solvalio.pdf.document.PageInfo;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.form.signature.SignatureField;
import com.solvalio.pdf.io.PdfDocumentSource;
import com.solvalio.pdf.ui.ContentPanel;
import com.solvalio.pdf.ui.DefaultEventSink;
import com.solvalio.pdf.ui.GlassPane;
import com.solvalio.pdf.ui.LoupeTool;
import com.solvalio.pdf.ui.MagnifyRectTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.SearchDialog;
import com.solvalio.pdf.ui.SelectTextTool;
import com.solvalio.pdf.ui.SideBar;
import com.solvalio.pdf.ui.SnapshotTool;
import com.solvalio.pdf.ui.ViewerRootPane;
import com.solvalio.pdf.ui.ViewerSplitPane;
import com.solvalio.pdf.util.AnnotationFilter;
import com.solvalio.pdf.util.CursorFactory;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.util.FileChooserUtils;
import com.solvalio.pdf.util.PageColumnLayout;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PermissionChecker;
import com.solvalio.pdf.util.PlatformUtils;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.util.ReopenState;
import com.solvalio.pdf.util.SplitState;
import com.solvalio.pdf.util.Messages;
import com.solvalio.support.ErrorReporter;
import com.solvalio.logging.Logger;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

public class PdfViewerBean extends JPanel implements KeyListener, ActionListener, StringArrayProvider,
		PdfEventListener, ActionHost, DocumentOpener {

	private static final String VERSION_STRING = "jPDFViewer v6.10.04"; //$NON-NLS-1$
	private static final String DEMO_VERSION_STRING = "jPDFViewer v6.10.04 - Demo Version"; //$NON-NLS-1$

	protected AnnotationManager annotationManager;

	private PdfDocument document;
	private DocumentOpener openHandler;

	protected JScrollPane scrollPane;

	private boolean scrollSyncEnabled = true;

	private ViewerSplitPane outerSplitPane;
	private ViewerSplitPane leftSplitPane;

	private LayersPane layersPane;

	private BookmarksPane bookmarksPane;

	protected SideBar sideBar;
	protected JPanel leftCardPanel;
	private static final String PAGES_CARD = "Pages";
	private static final String BOOKMARKS_CARD = "Bookmarks";
	private static final String ATTACHMENTS_CARD = "Attachments";
	private static final String SIGNATURES_CARD = "Signatures";
	private static final String LAYERS_CARD = "Layers";

	private TopToolBar topToolBar = null;
	private SelectionToolBar selectionToolBar = null;

	protected JPopupMenu popupMenu;
	private PrintSettings printSettings = new PrintSettings(true, true, false, false);

	/**
	 * The pane containing the thumbnails
	 */
	protected PagesPane thumbnailPane;

	/**
	 * The pane containing the annotations
	 */
	protected AnnotationPane annotationPane;

	/**
	 * The pane containing the attachments
	 */
	protected AttachmentsPane attachmentsPane;

	/**
	 * The pane containing the tools for the annotation toolbox
	 */
	protected ToolBox toolBox;

	/**
	 * The pane containing the digital signature tree view
	 */
	protected SignaturesPane signaturesPane;

	protected JRootPane contentRootPane;

	protected ButtonGroup buttonGroup;

	private int rotation = 0;
	private Point dragPoint;
	private static final Cursor handCursor = CursorFactory.create("/images/hand.gif", new Point( //$NON-NLS-1$
			5, 0));
	private static final Cursor grabCursor = CursorFactory.create("/images/hand_grab.gif", new Point( //$NON-NLS-1$
			5, 0));

	private StringArrayProvider owner;

	private static final int PAGE_GAP = 5;
	private static final int PAGE_MARGIN = 5;

	private static final String CMD_PRINT = "print"; //$NON-NLS-1$
	private static final String CMD_OPEN = "open"; //$NON-NLS-1$
	private static final String CMD_MAG_LESS = "magless"; //$NON-NLS-1$
	private static final String CMD_MAG_MORE = "magmore"; //$NON-NLS-1$
	private static final String CMD_MAG_RECT = "magrect"; //$NON-NLS-1$
	private static final String CMD_SET_PAGE = "setpage"; //$NON-NLS-1$
	private static final String CMD_PAGE_MORE = "pagemore"; //$NON-NLS-1$
	private static final String CMD_PAGE_LESS = "pageless"; //$NON-NLS-1$
	private static final String CMD_PAGE_LAST = "pagelast"; //$NON-NLS-1$
	private static final String CMD_PAGE_FIRST = "pagefirst"; //$NON-NLS-1$
	private static final String CMD_ROTATE_CCW = "rotateccw"; //$NON-NLS-1$
	private static final String CMD_ROTATE_CW = "rotatecw"; //$NON-NLS-1$
	private static final String CMD_SEARCH_TEXT = "searchtext"; //$NON-NLS-1$
	private static final String CMD_SNAPSHOT = "snapshot"; //$NON-NLS-1$
	private static final String CMD_LOUPE = "loupe"; //$NON-NLS-1$

	protected static final String START_SELECT_COMMAND = "StartSelect"; //$NON-NLS-1$
	protected static final String STOP_SELECT_COMMAND = "StopSelect"; //$NON-NLS-1$

	private static final String CMD_LAYER_CHANGED = "layerchanged"; //$NON-NLS-1$

	private List history = new ArrayList();
	private int historyIndex = -1;

	private boolean ready = false;

	private static final String LAYER_PROPERTY = "Layer"; //$NON-NLS-1$

	private double zoom;

	private boolean showAnnotations = false;

	public static final int SIDEBAR_DEFAULT = 0;
	public static final int SIDEBAR_HIDDEN = 1;
	private int sidebarMode = SIDEBAR_DEFAULT;

	private SearchDialog searchDialog;

	protected SelectTextTool selectTool;
	protected MagnifyRectTool magnifyRectTool;
	protected LoupeTool loupeTool;

	/**
	 * Property indicating whether or not to show annotations
	 */
	protected boolean annotationsShown = true;

	/**
	 * Property indicating whether or not users can access annotations and make changes to them
	 */
	protected boolean annotationsEnabled = true;

	private EventSink eventSink;

	/**
	 * Bundle holding default settings for document viewing. These values apply when the document does not define
	 * the corresponding setting, or when the bundle is set to override it.
	 */
	private DefaultSettings defaultSettings = new DefaultSettings();

	public static final int FIT_ACTUAL = 0;
	public static final int FIT_PAGE = 1;
	public static final int FIT_WIDTH = 2;

	private int fitMode = 2;

	private static final String CMD_ACTUAL_SIZE = "actualsize"; //$NON-NLS-1$
	private static final String CMD_FIT_PAGE = "fitpage"; //$NON-NLS-1$
	private static final String CMD_FIT_WIDTH = "fitwidth"; //$NON-NLS-1$

	private static final DecimalFormat zoomFormat = new DecimalFormat("##.#"); //$NON-NLS-1$

	public static final int LAYOUT_ONE_COLUMN = 0;
	public static final int LAYOUT_SINGLE_PAGE = 1;
	public static final int LAYOUT_TWO_PAGE_LEFT = 2;
	public static final int LAYOUT_TWO_COLUMN_LEFT = 3;

	private boolean wheelLocked = false;

	private Timer scrollTimer = new Timer(150, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			wheelLocked = false;
		}

	});

	private PageLayout pageLayout = new OneColumnLayout();

	private ZoomListener zoomListener = new ZoomListener();

	private AdjustmentListener scrollListener = new AdjustmentListener() {
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			onScrollAdjusted(e);
		}

	};

	private MouseMotionAdapter dragListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			onMouseEvent(e);
		}

	};

	private PropertyChangeListener dividerListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			onDividerChanged(evt);
		}

	};

	private MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			onMouseEvent(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			onMouseEvent(e);
		}

	};

	private MouseWheelListener wheelListener = new MouseWheelListener() {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			onMouseWheel(e);
		}

	};

	private ComponentListener resizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			onResized(e);
		}

	};

	/**
	 * Default Constructor
	 */
	public PdfViewerBean() {
		owner = this; // if owner isnt explicity set, default to this object
		openHandler = this;
		setLayout(new BorderLayout());
		setBorder(new LineBorder(Color.gray, 1));
		setPreferredSize(new Dimension(800, 600));

		contentRootPane = new ViewerRootPane();

		contentRootPane.getContentPane().setLayout(new PageColumnLayout(0, PAGE_GAP, PAGE_MARGIN));
		contentRootPane.getContentPane().setCursor(handCursor);
		contentRootPane.getContentPane().addMouseListener(mouseListener);
		contentRootPane.getContentPane().addMouseMotionListener(dragListener);
		contentRootPane.getContentPane().addKeyListener(this);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		getTopToolBar().add(getSelectionToolBar());

		topPanel.add(getTopToolBar(), BorderLayout.NORTH);

		buttonGroup = new ButtonGroup();
		buttonGroup.add(getTopToolBar().getMagnifyRectButton());
		buttonGroup.add(getSelectionToolBar().getPanButton());
		buttonGroup.add(getSelectionToolBar().getSelectTextButton());
		buttonGroup.add(getSelectionToolBar().getSnapshotButton());
		buttonGroup.add(getTopToolBar().getLoupeButton());

		add(topPanel, BorderLayout.NORTH);

		// Glass Pane initialization

		GlassPane cgp = new GlassPane();
		contentRootPane.setGlassPane(cgp);

		sideBar = new SideBar(this);
		sideBar.setVisible(false);
		add(sideBar, BorderLayout.WEST);
		leftCardPanel = new JPanel();
		leftCardPanel.setLayout(new CardLayout());
		bookmarksPane = createBookmarksPane();

		leftCardPanel.add(bookmarksPane, BOOKMARKS_CARD);

		layersPane = new LayersPane();
		leftCardPanel.add(layersPane, LAYERS_CARD);
		thumbnailPane = (PagesPane) createPagesPane();

		leftCardPanel.add(thumbnailPane, PAGES_CARD);

		attachmentsPane = new AttachmentsPane(new AttachmentHandlerImpl(), false);

		leftCardPanel.add(attachmentsPane, ATTACHMENTS_CARD);

		leftCardPanel.add((SignaturesPane) getSignaturesPane(), SIGNATURES_CARD);

		scrollPane = new JScrollPane(contentRootPane);

		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		((ContentPanel) contentRootPane.getContentPane()).setViewport(scrollPane.getViewport());

		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.setMinimumSize(new Dimension(25, 25));
		scrollPane.addComponentListener(resizeListener);

		contentRootPane.addMouseWheelListener(wheelListener);

		leftSplitPane = new ViewerSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		leftSplitPane.setLeftComponent(leftCardPanel);
		leftSplitPane.setRightComponent(scrollPane);
		leftSplitPane.setResizeWeight(0);
		leftSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);

		createAnnotationPane();

		outerSplitPane = new ViewerSplitPane(JSplitPane.VERTICAL_SPLIT);
		outerSplitPane.setLeftComponent(leftSplitPane);
		outerSplitPane.setRightComponent(annotationPane);
		outerSplitPane.setResizeWeight(.75);

		leftSplitPane.setLeftVisible(false);
		outerSplitPane.setRightVisible(false);

		add(outerSplitPane, BorderLayout.CENTER);

		eventSink = new DefaultEventSink();

		// Wire up "HideAnnotPane" and "HideLeftPanes" actions
		wireHideActions();

		scrollTimer.setRepeats(false);
	}

	/**
	 * Wire up actions for the "Hide" buttons of the left and annotation side panes
	 */
	private void wireHideActions() {
		thumbnailPane.getHeader().getHideButton().setActionCommand("HideLeftPanes");
		thumbnailPane.getHeader().getHideButton().addActionListener(this);

		bookmarksPane.getHeader().getHideButton().setActionCommand("HideLeftPanes");
		bookmarksPane.getHeader().getHideButton().addActionListener(this);

		attachmentsPane.getHeader().getHideButton().setActionCommand("HideLeftPanes");
		attachmentsPane.getHeader().getHideButton().addActionListener(this);

		layersPane.getHeader().getHideButton().setActionCommand("HideLeftPanes");
		layersPane.getHeader().getHideButton().addActionListener(this);

		signaturesPane.getHeader().getHideButton().setActionCommand("HideLeftPanes");
		signaturesPane.getHeader().getHideButton().addActionListener(this);

		annotationPane.getHeader().getHideButton().setActionCommand("HideAnnotPane");
		annotationPane.getHeader().getHideButton().addActionListener(this);

	}

	/**
	 * Set the document displayed by this viewer, applying the settings associated with the document.
	 * 
	 * @param document
	 *            The document to display, or null to close the current one
	 */
	public void setDocument(PdfDocument document) {
		setDocument(document, true);
	}

	/**
	 * Set the document displayed by this viewer on the event dispatch thread.
	 * 
	 * @param document
	 *            The document to display, or null to close the current one
	 * @param updateSettings
	 *            whether to apply the settings associated with the document
	 */
	protected void setDocument(final PdfDocument document, final boolean updateSettings) {
		if (SwingUtilities.isEventDispatchThread()) {
			applyDocument(document, updateSettings);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						applyDocument(document, updateSettings);
					}
				});
			} catch (Throwable e) {
				Logger.log(e);
			}
		}
	}

	private void applyDocument(PdfDocument document, boolean updateSettings) {
		if (this.document != null) {
			// Unregister from old document to avoid memory leak.
			this.document.removeListener(this);
		}

		ReopenState re = (ReopenState) getClientProperty("ReOpenPropertiesKey");
		if (re != null) {
			applyLayout(re.getPageLayout());
			putClientProperty("ReOpenPropertiesKey", null);
		} else if (document != null && updateSettings) {
			applyLayout(document.getPageLayout());
		}

		history = new ArrayList();
		historyIndex = -1;

		ready = false;
		this.document = document;
		rotation = 0;

		Container cont = contentRootPane.getContentPane();
		cont.removeAll();

		if (searchDialog != null) {
			searchDialog.setDocument(document);
		}

		updatePageLabel();
		sideBar.getAnnotationsButton().setSelected(false);
		sideBar.clearSelection();

		if (this.document != null) {
			refreshLayers();
			thumbnailPane.setDocument(this.document);
			refreshAnnotationPane(null);
			refreshAttachments();
			refreshBookmarks();
			refreshMarks();

			applyPageMode(re);
			for (int i = 0; i < this.document.getPageCount(); i++) {
				PageComponent pc = createPageComponent(this.document.getPage(i));
				pc.addMouseListener(mouseListener);
				pc.addMouseMotionListener(dragListener);
				cont.add(pc);
				if (pageLayout.getMode() == 1 || pageLayout.getMode() == 2) {
					pc.setVisible(false);
				}
			}

			setShowAnnotations(showAnnotations);

			validate();

			SplitState re_reopen = (SplitState) getClientProperty("ToolChestSplitKey");
			if (re_reopen != null) {
				re_reopen.getSplitPane().restore(re_reopen.getState());
				re_reopen.getSplitPane().setExpanded(true);
				putClientProperty("ToolChestSplitKey", null);

			}

			if (re != null) {
				handleAction(re.getLocation(), false);
			} else {
				if (updateSettings) {
					applyInitialZoom();
					validate();
				}

				if (updateSettings) {
					goToPage(this.document.getInitialPage() + 1);
				} else {
					goToPage(1);
				}
			}

			ready = true;
			addToHistory((GotoAction) null);

			// Request focus on content pane in order to receive key events
			cont.requestFocus();

			this.document.addListener(this);
			getAnnotationManager().setDocument(this.document);
			updateLinkPermissions();
		} else {
			getTopToolBar().getPageField().setText(""); //$NON-NLS-1$
			showLeftPanes(false, false);
			thumbnailPane.clear();
			annotationPane.clear();
			attachmentsPane.clear();
			signaturesPane.clear();
			bookmarksPane.clear();
		}
	}

	public boolean isSearchSelected() {
		return sideBar.getAttachmentsButton().isSelected();
	}

	public boolean isThumbnailsSelected() {
		return sideBar.getPagesButton().isSelected();
	}

	public boolean isBookmarksSelected() {
		return sideBar.getBookmarksButton().isSelected();
	}

	public boolean isAttachmentsSelected() {
		return sideBar.getAttachmentsButton().isSelected();
	}

	public boolean isLayersSelected() {
		return sideBar.getLayersButton().isSelected();
	}

	/**
	 * Determine if the signatures tab is active.
	 * 
	 * @return flag indicating if the signatures tab is active.
	 */
	public boolean isSignaturesSelected() {
		return sideBar.getSignaturesButton().isSelected();
	}

	public void showBookmarks() {
		showLeftPanes(true, true);
		sideBar.setButtonEnabled(sideBar.getBookmarksButton(), true);
		sideBar.selectButton(sideBar.getBookmarksButton());
		((CardLayout) leftCardPanel.getLayout()).show(leftCardPanel, BOOKMARKS_CARD);

	}

	public void showThumbnails() {
		showLeftPanes(true, true);
		sideBar.setButtonEnabled(sideBar.getPagesButton(), true);
		sideBar.selectButton(sideBar.getPagesButton());
		((CardLayout) leftCardPanel.getLayout()).show(leftCardPanel, PAGES_CARD);

	}

	/**
	 * Show or hide the Annotation pane
	 */
	public void setAnnotationPaneVisible(boolean visible) {
		if (visible && !annotationsEnabled) {
			// Can't show annotations pane when annotations are not enabled
			return;
		}

		outerSplitPane.setRightVisible(visible);
		sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), true);
		sideBar.getAnnotationsButton().setSelected(visible);
	}

	/**
	 * Set annotationsEnabled flag. If {@code annotationsEnabled} is false, the annotations side bar will be hidden.
	 * 
	 * @param annotationsEnabled
	 *            New value for annotationsEnabled flag
	 */
	public void setAnnotationsEnabled(boolean annotationsEnabled) {

		if (this.annotationsEnabled != annotationsEnabled) {
			this.annotationsEnabled = annotationsEnabled;
			AnnotationOptions.setEnabled(annotationsEnabled);

			boolean enabled = annotationsEnabled & !annotationPane.isEmpty();

			sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), enabled);
			sideBar.getAnnotationsButton().setSelected(enabled);
			outerSplitPane.setRightVisible(enabled);

		}
	}

	/**
	 * Set annotationsShown flag and apply it to all pages.
	 * 
	 * @param annotationsShown
	 *            New value for annotationsShown flag.
	 */
	public void setAnnotationsShown(boolean annotationsShown) {
		if (this.annotationsShown != annotationsShown) {
			this.annotationsShown = annotationsShown;
			AnnotationOptions.setEnabled(annotationsShown);

			// Loop on all pages to apply the flag and refresh the thumbnails
			for (int page = 1; page <= getPageCount(); page++) {
				PageView pageComponent = (PageView) getPageComponent(page);
				pageComponent.setAnnotationsShown(annotationsShown);
				thumbnailPane.updateThumbnail(document.getPage(page - 1), page - 1);
			}
		}
	}

	/**
	 * Check whether annotations are shown
	 */
	public boolean isAnnotationsShown() {

		return (annotationsShown);
	}

	public void showAttachments() {
		showLeftPanes(true, true);
		sideBar.setButtonEnabled(sideBar.getAttachmentsButton(), true);
		sideBar.selectButton(sideBar.getAttachmentsButton());
		((CardLayout) leftCardPanel.getLayout()).show(leftCardPanel, ATTACHMENTS_CARD);
	}

	public void showSignatures() {
		showLeftPanes(true, true);
		sideBar.setButtonEnabled(sideBar.getSignaturesButton(), true);
		sideBar.selectButton(sideBar.getSignaturesButton());
		((CardLayout) leftCardPanel.getLayout()).show(leftCardPanel, SIGNATURES_CARD);
	}

	public void showLayers() {
		showLeftPanes(true, true);
		sideBar.setButtonEnabled(sideBar.getLayersButton(), true);
		sideBar.selectButton(sideBar.getLayersButton());
		((CardLayout) leftCardPanel.getLayout()).show(leftCardPanel, LAYERS_CARD);
	}

	private void updatePageLabel() {
		String pageLabel = "";
		if (document != null) {
			pageLabel = Messages.get("of") + " " +
					document.getPageCount();
		}

		topToolBar.getPageCountLabel().setText(pageLabel);

		// Ensure that the toolbar is recalculated (size-wise)
		topToolBar.revalidate();
		topToolBar.repaint();
	}

	/**
	 * Update the layers list
	 */
	private void refreshLayers() {
		layersPane.getLayerList().removeAll();

		for (int l = 0; l < document.getLayerCount(); l++) {
			Layer layer = document.getLayer(l);

			// add the layer selector
			JCheckBox layerSelector = new JCheckBox(layer.getName());

			layerSelector.setOpaque(false);
			layerSelector.setSelected(layer.isVisible());
			layerSelector.putClientProperty(LAYER_PROPERTY, layer);
			layerSelector.addActionListener(this);
			layerSelector.setActionCommand(CMD_LAYER_CHANGED);
			layersPane.getLayerList().add(layerSelector);

			layersPane.getLayerList().revalidate();
			layersPane.getLayerList().repaint();
		}

		sideBar.setButtonEnabled(sideBar.getLayersButton(), document.getLayerCount() > 0);
	}

	/**
	 * Update the annotation list generator
	 */
	private void refreshAnnotationPane(AnnotationFilter handler) {
		annotationPane.setDocument(document, handler);
		if (annotationsShown & !annotationPane.isEmpty()) {
			sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), true);
			if (outerSplitPane.isRightVisible()) {
				sideBar.getAnnotationsButton().setSelected(true);
			}
		} else {
			sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), false);
			sideBar.getAnnotationsButton().setSelected(false);
			outerSplitPane.setRightVisible(false);
		}
	}

	private void refreshAttachments() {
		attachmentsPane.setDocument(document);
		sideBar.setButtonEnabled(sideBar.getAttachmentsButton(), !attachmentsPane.isEmpty());
	}

	private void refreshMarks() {
		signaturesPane.setDocument(document);
		sideBar.setButtonEnabled(sideBar.getSignaturesButton(), !signaturesPane.isEmpty());
	}

	/**
	 * Update the list of bookmarks
	 */
	private void refreshBookmarks() {
		Vector bookmarks = new Vector();
		if (getDocument().getAcroForm() != null) {
			bookmarks = getDocument().getAcroForm().getFields();
		}
		bookmarksPane.setDocument(document, bookmarks);
		sideBar.setButtonEnabled(sideBar.getBookmarksButton(), !bookmarksPane.isEmpty());
	}

	protected void updateAttachmentsView() {
		if (attachmentsPane.isEmpty()) {
			sideBar.getAttachmentsButton().setVisible(false);
		} else {
			// switch to the attachments view
			sideBar.clearSelection();
			showAttachments();
		}
	}

	private void applyPageMode(ReopenState state) {
		if (sidebarMode == SIDEBAR_HIDDEN) {
			showLeftPanes(false, false);
		} else {
			String mode = document.getPageMode();

			// If our settings dictate, use our mode instead of the documents
			if (ColorUtil.isEmpty((Object) mode)
					|| defaultSettings.isOverridingDocument()) {
				mode = defaultSettings.getPageMode();
				if (ColorUtil.isEmpty((Object) mode)) {
					mode = "UseThumbs";
				}
			}

			if (state != null) {
				mode = state.getPageMode();
			}

			if (ColorUtil.equalsIgnoreCase(mode, "UseNone")) {
				showLeftPanes(true, false);
			} else if (ColorUtil.equalsIgnoreCase(mode, "UseOutlines")) {
				if (bookmarksPane.getParent() != null) {
					showBookmarks();
				} else {
					showThumbnails();
				}
			} else if (ColorUtil.equalsIgnoreCase(mode, "UseThumbs")) {
				showThumbnails();
			} else if (ColorUtil.equalsIgnoreCase(mode, "UseAttachments")) {
				showAttachments();
			} else if (ColorUtil.equalsIgnoreCase(mode, "FullScreen")) {
				showLeftPanes(true, false);
			} else {
				showThumbnails();
			}
		}

	}

	// // ACTION HOST IMPLEMENTATION ///////////////////////////////
	@Override
	public void performAction(Action action) {
		handleAction(action, true);
	}

	/**
	 * Utility method to handle a single action
	 */
	private void handleAction(Action action, boolean resetHistory) {
		if (action instanceof GotoAction) {
			GotoAction ga = (GotoAction) action;

			int page = ga.getPage();
			int top = ga.getTop();
			int left = ga.getLeft();
			int type = ga.getFitType();
			double zoom = ga.getZoom() * 100.0;

			if (resetHistory) {
				addToHistory((GotoAction) null);
			}

			if (page != -1) {
				if (getPageLayoutMode() == LAYOUT_TWO_PAGE_LEFT || getPageLayoutMode() == LAYOUT_SINGLE_PAGE) {
					goToPageAt(page, 0, 0);
				} else {
					if (type == 4) { // XYZ
						fitMode = FIT_ACTUAL;
						zoomTo(zoom);
					} else if (type == 1 || type == 3) { // FIT
						fitMode = FIT_PAGE;
						if (document.getPageCount() > 0) {
							zoomTo(pageLayout.getFitZoom(this, 0));
						}
					} else if (type == 2) { // FITH
						fitMode = FIT_WIDTH;
						if (document.getPageCount() > 0) {
							zoomTo(pageLayout.getFitZoom(this, 0));
						}
					}

					if (top < 0) {
						top = 0;
					}

					goToPageAtOffset(page, left, top, resetHistory);
				}
			}
		} else if (action instanceof GotoRemoteAction) {

			try {
				GotoRemoteAction gra =
						(GotoRemoteAction) action;
				String path = PathUtils.resolve(
						gra.getFile(), PathUtils.getDirectory(document
								.getFilePath()));
				// check for a custom handler
				if (BookmarksPane.getRemoteGotoHandler() != null) {
					BookmarksPane.getRemoteGotoHandler().open(this, path,
							gra.getPage());
				} else {
					openFile(path, true);
					if (gra.getPage() != -1) { // we don't do anything with the destination
						goToPage(gra.getPage());
					}
				}
			} catch (Exception ex) {
				showErrorMessageWithCause(null, ex);
			}

		} else if (action instanceof NamedAction) {
			String named = ((NamedAction) action).getName();
			if (!ColorUtil.isEmpty((Object) named)) {
				try {
					PlatformUtils.openUrl(named, this);
				} catch (Exception ex) {
					if (Logger.isDebug()) {
						ex.printStackTrace();
					}
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
			}
		} else if (action instanceof LaunchAction) {
			try {
				String path = PathUtils.resolve(((LaunchAction) action).getFile(),
						PathUtils.getDirectory(document.getFilePath()));

				int choice = JOptionPane.showConfirmDialog(this,
						"The document is trying to open the following file:\n" + path + "\n\nDo you want to open it?", //$NON-NLS-1$ //$NON-NLS-2$
						"Open File", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
				if (choice == JOptionPane.YES_OPTION) {
					PlatformUtils.openFile(new File(path), this);
				}
			} catch (PDFException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			} catch (Exception ex) {
				showErrorMessageWithCause(Messages.get("Errorlaunching"), ex);
			}
		} else if (action instanceof HideFieldAction) {
			HideFieldAction fa = (HideFieldAction) action;

			FormField field = fa.getField();
			if (field == null) {
				field = getDocument().getAcroForm().getField(fa.getFieldName());
			}
			if (field != null) {
				try {
					field.setHidden(fa.isHide());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, Messages.get("Errorhidingfield")); //$NON-NLS-1$
					if (Logger.isDebug()) {
						ex.printStackTrace();
					}
				}
			} else {
				if (Logger.isDebug()) {
					System.out.println("Null Field in PDFViewerBean.handleActions: Hide / Show Action"); //$NON-NLS-1$
				}
			}
		} else if (action instanceof ResetFormAction) {

			AcroForm acroForm = getDocument().getAcroForm();
			if (acroForm != null) {
				try {
					acroForm.reset();
				} catch (PDFException e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
					if (Logger.isDebug()) {
						e.printStackTrace();
					}
				}
			}

		} else if (action instanceof LayerVisibilityAction) {
			Vector groups = ((LayerVisibilityAction) action).getGroups();

			for (int g = 0; g < groups.size(); g++) {
				LayerVisibilityAction.LayerGroup grp = (LayerVisibilityAction.LayerGroup) groups.get(g);

				Vector v = grp.getLayers();

				for (int l = 0; l < v.size(); l++) {
					Layer layer = (Layer) v.get(l);
					if (grp.getState() == LayerVisibilityAction.HIDE) {
						layer.setVisible(false);
					} else if (grp.getState() == LayerVisibilityAction.TOGGLE) {
						layer.setVisible(!layer.isVisible());
					} else {
						layer.setVisible(true);
					}
				}

				contentRootPane.repaint();

			}

		} else if (action instanceof PageNavigationAction) {
			String site = ((PageNavigationAction) action).getName();
			if ("FirstPage".equalsIgnoreCase(site)) {
				goToPage(1);
			} else if ("NextPage".equalsIgnoreCase(site)) {
				goToPage(ColorUtil.toInt((Object) getTopToolBar().getPageField().getText()) + 1);
			} else if ("PrevPage".equalsIgnoreCase(site)) {
				goToPage(ColorUtil.toInt((Object) getTopToolBar().getPageField().getText()) - 1);
			} else if ("LastPage".equalsIgnoreCase(site)) {
				goToPage(contentRootPane.getContentPane().getComponentCount());
			} else if ("Print".equalsIgnoreCase(site)) {
				try {
					print(printSettings);
				} catch (Exception ex) {
					showErrorMessageWithCause("Error printing document", ex); //$NON-NLS-1$
				}
			} else if ("Open".equalsIgnoreCase(site) && getTopToolBar().getOpenButton().isVisible()) {
				try {
					openDocumentFromDialog();
				} catch (PDFException ex) {
					showErrorMessageWithCause("Error opening document", ex); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Get the form of the current document. Returns null if no document is open.
	 */
	public AcroForm getDocumentSecurity() {
		if (document != null) {
			return document.getAcroForm();
		}

		return null;
	}

	/**
	 * Get the current document. Returns null if no document is open.
	 * 
	 * @return the current document, or null if no document is open.
	 */
	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * Open the document specified by the URL.
	 * 
	 * @param path
	 *            The URL to open
	 * @throws PDFException
	 */
	public void openUrl(URL path) throws PDFException {
		try {

			setDocument(new PdfDocument(path, owner));

		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.get("ErrorloadingPDF") + " " + t.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Open the document provided by the given source.
	 * 
	 * @param source
	 *            The source to open
	 * @throws PDFException
	 */
	public void openDocumentSource(PdfDocumentSource source) throws PDFException {
		try {

			setDocument(new PdfDocument(source, owner));

		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.get("ErrorloadingPDF") + " " + t.getMessage()); //$NON-NLS-1$
		}
	}

	public void closeDocument() {
		setDocument((PdfDocument) null);
	}

	/**
	 * Open the document read from the stream.
	 * 
	 * @param stream
	 *            The stream to read
	 * @throws PDFException
	 */
	public void openStream(InputStream stream) throws PDFException {
		try {

			setDocument(new PdfDocument(stream, owner));

		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.get("ErrorloadingPDF") + " " + t.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Open the document specified by the path. This will use any settings associated with the document for its operation.
	 * 
	 * @param path
	 *            The fully-qualified path to open
	 * @throws PDFException
	 */
	public void openPath(String path) throws PDFException {
		openFile(path, true);
	}

	protected void openFile(String path, boolean updateSettings) throws PDFException {

		try {
			setDocument(new PdfDocument(path, owner), updateSettings);

		} catch (PDFException ex) {
			throw ex;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.get("ErrorloadingPDF") + " " + t.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Applies the zoom for the percentage, dealing with all the side effect stuff that is related to the zoom, like
	 * scrolling.
	 * 
	 * @param percent
	 */
	public void zoomToPercent(int percent) {
		applyZoomLevel(percent);
	}

	/**
	 * Applies the zoom for the percentage, dealing with all the side effect stuff that is related to the zoom, like
	 * scrolling.
	 * 
	 * @param percent
	 */
	public void zoomTo(double percent) {
		applyZoomLevel(percent);
	}

	/**
	 * Applies the zoom for the percentage, dealing with all the side effect stuff that is related to the zoom, like
	 * scrolling.
	 * 
	 * @param percent
	 *            percentage to zoom to. Specifying 0 or lower selects the smallest zoom step
	 */
	private void applyZoomLevel(double percent) {
		double oldZoom = getZoom();
		double newZoom = setZoomValue(percent);

		int vPos = scrollPane.getVerticalScrollBar().getValue() +
				scrollPane.getViewport().getHeight() / 2;
		int hPos = scrollPane.getHorizontalScrollBar().getValue() +
				scrollPane.getViewport().getWidth() / 2;

		int oldMaxHor = scrollPane.getHorizontalScrollBar().getMaximum();
		int oldMaxVert = scrollPane.getVerticalScrollBar().getMaximum();

		for (int i = 0; i < contentRootPane.getContentPane().getComponentCount(); i++) {
			PageComponent pc = (PageComponent) contentRootPane
					.getContentPane()
					.getComponent(i);
			pc.setScale(newZoom / 100);
		}

		removeSyncScrollListener();

		// Make sure that new size of content pane is computed immediately, so as scrolling
		// may operate correctly. Note that scrollbar maximums are not modified until this method is called
		scrollPane.validate();

		vPos = (int) (vPos * ((double) scrollPane.getVerticalScrollBar().getMaximum() / oldMaxVert));
		hPos = (int) (hPos * ((double) scrollPane.getHorizontalScrollBar().getMaximum() / oldMaxHor));

		scrollPane.getVerticalScrollBar().setValue(vPos - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(hPos - scrollPane.getViewport().getWidth() / 2);

		updateCurrentPageFromScroll();

		if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
			firePropertyChange("viewerScale", oldZoom, newZoom);
		}
	}

	/**
	 * Remove the Viewer Scroll Link so zoom operation won't disturb the scrollbars
	 */
	private void removeSyncScrollListener() {
		AdjustmentListener linkScrollListener = null;
		if (getClientProperty("SyncScroll") != null &&
				getClientProperty("SyncScroll") instanceof AdjustmentListener) {
			linkScrollListener = (AdjustmentListener) getClientProperty("SyncScroll");
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(linkScrollListener);
			scrollPane.getHorizontalScrollBar().removeAdjustmentListener(linkScrollListener);
		}
	}

	/**
	 * Get the current zoom value, truncated into an int
	 * 
	 * @return the current zoom value, truncated into an int
	 */
	public int getIntZoom() {
		return (int) zoom;
	}

	/**
	 * Return the current zoom as a percentage (100 = 100%)
	 * 
	 * @return The current zoom
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * Get the top toolbar
	 * 
	 * @return the current top toolbar
	 */
	public TopToolBar getTopToolBar() {
		if (topToolBar == null) {
			topToolBar = createTopToolBar();
			topToolBar.getZoomCombo().addItem("6400"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("3200"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("1600"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("800"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("400"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("200"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("150"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("125"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("100"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("75"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("50"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("25"); //$NON-NLS-1$
			topToolBar.getZoomCombo().addItem("10"); //$NON-NLS-1$
			topToolBar.getZoomCombo().setSelectedItem("100"); //$NON-NLS-1$

			topToolBar.getZoomCombo().addItemListener(zoomListener);
			topToolBar.getPageCountLabel().setSize(0, 0);
			topToolBar.getPageField().setActionCommand(CMD_SET_PAGE);
			topToolBar.getPageField().addActionListener(this);
			topToolBar.getOpenButton().setActionCommand(CMD_OPEN);
			topToolBar.getOpenButton().addActionListener(this);
			topToolBar.getPrintButton().setActionCommand(CMD_PRINT);
			topToolBar.getPrintButton().addActionListener(this);
			topToolBar.getZoomOutButton().setActionCommand(CMD_MAG_LESS);
			topToolBar.getZoomOutButton().addActionListener(this);
			topToolBar.getZoomInButton().setActionCommand(CMD_MAG_MORE);
			topToolBar.getZoomInButton().addActionListener(this);
			topToolBar.getMagnifyRectButton().setActionCommand(CMD_MAG_RECT);
			topToolBar.getMagnifyRectButton().addActionListener(this);
			topToolBar.getLoupeButton().setActionCommand(CMD_LOUPE);
			topToolBar.getLoupeButton().addActionListener(this);
			topToolBar.getPreviousPageButton().setActionCommand(CMD_PAGE_LESS);
			topToolBar.getPreviousPageButton().addActionListener(this);
			topToolBar.getNextPageButton().setActionCommand(CMD_PAGE_MORE);
			topToolBar.getNextPageButton().addActionListener(this);
			topToolBar.getLastPageButton().setActionCommand(CMD_PAGE_LAST);
			topToolBar.getLastPageButton().addActionListener(this);
			topToolBar.getFirstPageButton().setActionCommand(CMD_PAGE_FIRST);
			topToolBar.getFirstPageButton().addActionListener(this);
			topToolBar.getRotateCcwButton().setActionCommand(CMD_ROTATE_CCW);
			topToolBar.getRotateCcwButton().addActionListener(this);
			topToolBar.getRotateCwButton().setActionCommand(CMD_ROTATE_CW);
			topToolBar.getRotateCwButton().addActionListener(this);

			topToolBar.getActualSizeButton().setActionCommand(CMD_ACTUAL_SIZE);
			topToolBar.getActualSizeButton().addActionListener(this);
			topToolBar.getFitPageButton().setActionCommand(CMD_FIT_PAGE);
			topToolBar.getFitPageButton().addActionListener(this);
			topToolBar.getFitWidthButton().setActionCommand(CMD_FIT_WIDTH);
			topToolBar.getFitWidthButton().addActionListener(this);
			topToolBar.getSearchButton().setActionCommand(CMD_SEARCH_TEXT);
			topToolBar.getSearchButton().addActionListener(this);

		}
		return topToolBar;
	}

	public SelectionToolBar getSelectionToolBar() {
		if (selectionToolBar == null) {
			selectionToolBar = new SelectionToolBar();
			selectionToolBar.getPanButton().setActionCommand(STOP_SELECT_COMMAND);
			selectionToolBar.getPanButton().addActionListener(this);
			selectionToolBar.getSelectTextButton().setActionCommand(START_SELECT_COMMAND);
			selectionToolBar.getSelectTextButton().addActionListener(this);
			selectionToolBar.getSnapshotButton().setActionCommand(CMD_SNAPSHOT);
			selectionToolBar.getSnapshotButton().addActionListener(this);

		}
		return selectionToolBar;
	}

	/**
	 * Handle the event that the user changed a zoom value via the drop-down
	 * 
	 * @param e
	 *            The ItemEvent corresponding to zoom selection
	 */
	protected void onZoomChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			try {
				double zoom = zoomFormat.parse(ColorUtil.asString((Object) e.getItem())).doubleValue();

				setFitMode(FIT_ACTUAL);

				if (zoom < 10.0) {
					zoom = 10.0;
				}

				if (zoom > 6400.0) {
					zoom = 6400.0;
				}

				zoomTo(zoom);

			} catch (ParseException pe) {
				topToolBar.getZoomCombo().setSelectedItem("100"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handle an event to perform an action
	 * 
	 * @param e
	 *            The corresponding ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == CMD_OPEN) {
			try {
				openDocumentFromDialog();
			} catch (PDFException ex) {
				if (Logger.isDebug()) {
					ex.printStackTrace();
				}
				showErrorMessageWithCause("Error opening document", ex); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == CMD_PRINT) {
			try {
				print(printSettings);
			} catch (Throwable t) {
				if (Logger.isDebug()) {
					t.printStackTrace();
				}
				showErrorMessageWithCause("Error printing document", t); //$NON-NLS-1$
			}
		} else if (e.getActionCommand() == CMD_SEARCH_TEXT) {
			showSearchDialog();
		} else if (e.getActionCommand() == CMD_MAG_LESS) {
			selectZoomStep(-1);
		} else if (e.getActionCommand() == CMD_MAG_MORE) {
			selectZoomStep(1);
		} else if (e.getActionCommand() == CMD_MAG_RECT) {
			startMagnifyRect();
		} else if (e.getActionCommand() == CMD_PAGE_LESS) {
			goToPage(ColorUtil.toInt((Object) getTopToolBar().getPageField().getText()) - pageLayout.getPageStep());
		} else if (e.getActionCommand() == CMD_PAGE_MORE) {
			goToPage(ColorUtil.toInt((Object) getTopToolBar().getPageField().getText()) + pageLayout.getPageStep());
		} else if (e.getActionCommand() == CMD_SET_PAGE) {
			ready = false;
			goToPage(ColorUtil.toInt((Object) getTopToolBar().getPageField().getText()));
			ready = true;
			addToHistory((GotoAction) null);
		} else if (e.getActionCommand() == CMD_PAGE_LAST) {
			goToPage(contentRootPane.getContentPane().getComponentCount());
		} else if (e.getActionCommand() == CMD_PAGE_FIRST) {
			goToPage(1);
		} else if (e.getActionCommand() == CMD_ROTATE_CCW) {
			applyRotation(rotation - 90);
		} else if (e.getActionCommand() == CMD_ROTATE_CW) {
			applyRotation(rotation + 90);
		} else if (e.getActionCommand() == CMD_ACTUAL_SIZE) {
			setFitMode(FIT_ACTUAL);
			zoomToPercent(100);
		} else if (e.getActionCommand() == CMD_FIT_PAGE) {
			setFitMode(FIT_PAGE);
		} else if (e.getActionCommand() == CMD_FIT_WIDTH) {
			setFitMode(FIT_WIDTH);
		} else if (e.getActionCommand() == START_SELECT_COMMAND) {
			getToolBox().getSelectionModel().getSelectTextItem().setSelected(true);
			startSelect();
		} else if (e.getActionCommand() == STOP_SELECT_COMMAND) {
			getToolBox().getSelectionModel().getPanItem().setSelected(true);
			stopSelect();
		} else if (e.getActionCommand() == "HideLeftPanes") {
			leftSplitPane.setLeftVisible(false);
			sideBar.clearSelection();
		} else if (e.getActionCommand() == "HideAnnotPane") {
			outerSplitPane.setRightVisible(false);
			sideBar.getAnnotationsButton().setSelected(false);
		} else if (e.getActionCommand() == CMD_LAYER_CHANGED) {
			onLayerToggled(e);
		} else if (e.getActionCommand() == CMD_SNAPSHOT) {
			takeSnapshot();
		} else if (e.getActionCommand() == CMD_LOUPE) {
			startLoupe();
		}
	}

	/**
	 * Sets the event sink passed to the snapshot tool.
	 * 
	 * @param es
	 *            the event sink
	 */
	public void setEventSink(EventSink es) {
		eventSink = es;
	}

	/**
	 * Utility method to snap an image or selection of the current document
	 */
	private void takeSnapshot() {

		if (getDocument() == null) {
			showErrorMessage(Messages.get("NoDocumentOpen"));
			return;
		}

		if (!PermissionChecker.checkCopyAllowed(getDocument(), this)) {
			syncSelectionTool();
		} else {
			new SnapshotTool(
					eventSink).start(
					this, (GlassPane) getRootPane().getGlassPane());
		}
	}

	protected void syncSelectionTool() {
		SelectionModel selectionModel = getToolBox().getSelectionModel();

		if (selectionModel.getPanItem().isSelected()) {
			getSelectionToolBar().getPanButton().doClick();
		} else if (selectionModel.getSelectTextItem().isSelected()) {
			getSelectionToolBar().getSelectTextButton().doClick();
		} else if (selectionModel.getMagnifyItem().isSelected()) {
			getTopToolBar().getMagnifyRectButton().doClick();
		}
	}

	private void applyRotation(int rotation) {
		int page = ColorUtil.toInt((Object) getTopToolBar().getPageField().getText());

		this.rotation = rotation;
		// Ensure rotation between 0 and 360
		while (this.rotation < 0) {
			this.rotation += 360;
		}

		this.rotation %= 360;

		for (int i = 0; i < contentRootPane.getContentPane().getComponentCount(); i++) {
			PageComponent pc = (PageComponent) contentRootPane
					.getContentPane()
					.getComponent(i);
			if (pc instanceof PageView) { // only page views are rotated
				pc.setRotation(Math.toRadians(this.rotation + ((PageView) pc).getPageRotation()));
			}

		}

		if (fitMode == FIT_WIDTH || fitMode == FIT_PAGE) {
			setFitMode(fitMode);
		} else if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
			firePropertyChange("viewerScale", 0.0, getZoom());
		}
		scrollPane.getViewport().doLayout();
		contentRootPane.validate();

		goToPage(page);
	}

	/**
	 * Returns the rotation value that is applied to each page
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Rotates the document to some rotation value, in degrees.
	 * 
	 * @param theRotation
	 *            in degrees
	 */
	public void rotateTo(int theRotation) {
		applyRotation(theRotation);
	}

	/**
	 * Rotate the document 90 degrees clockwise
	 */
	public void rotateClockwise() {
		applyRotation(rotation + 90);
	}

	/**
	 * Rotate the document 90 degrees counterclockwise
	 */
	public void rotateCounterClockwise() {
		applyRotation(rotation - 90);
	}

	/**
	 * Clamp a page to be within the range of valid pages
	 * 
	 * @param page
	 *            The page to check
	 */
	protected int clampPage(int page) {
		int rc = page;
		if (rc <= 0) {
			rc = 1;
		}

		if (rc > contentRootPane.getContentPane().getComponentCount()) {
			rc = contentRootPane.getContentPane().getComponentCount();
		}

		return rc;
	}

	/**
	 * Select the next zoom step. The drop-down box stores the steps in descending order.
	 * 
	 * @param inc
	 *            +1 to go forward
	 */
	private void selectZoomStep(int inc) {
		double curZoom = getZoom();
		if (inc < 0) {
			for (int i = 0; i < getTopToolBar().getZoomCombo().getItemCount(); i++) {
				if (ColorUtil.toInt(getTopToolBar().getZoomCombo().getItemAt(i)) < curZoom) {
					getTopToolBar().getZoomCombo().setSelectedIndex(i);
					return;
				}
			}
		} else {
			for (int i = getTopToolBar().getZoomCombo().getItemCount() - 1; i >= 0; i--) {
				if (ColorUtil.toInt(getTopToolBar().getZoomCombo().getItemAt(i)) > curZoom) {
					getTopToolBar().getZoomCombo().setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Use the document opener to prompt the user to select a document and open it.
	 * 
	 * @throws PDFException
	 */
	public void openDocumentFromDialog() throws PDFException {
		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null) {
			root.getGlassPane().setVisible(true);
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			openHandler.open(this);
		} finally {
			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	@Override
	public void open(PdfViewerBean in) throws PDFException {
		try {
			FileFilter[] filter = new FileFilter[] { new ExtensionFileFilter("pdf", "PDF Files") }; //$NON-NLS-1$
			File selectedFile = FileChooserUtils.chooseOpenFile(this, null,
					true, FileChooserUtils.OPEN_DIALOG, filter, filter[0], "pdf");
			if (selectedFile != null) {
				openPath(selectedFile.getAbsolutePath());
			}
		} catch (AccessControlException ace) {
			throw new PDFException("Security violation.");
		}
	}

	/**
	 * This method executes when the split pane boundary changes. To limit the use of the left pane, we check when the left
	 * boundary goes below a certain number of pixels, and if it does, we set the location to the original value and simulate
	 * closing
	 * 
	 */
	protected void onDividerChanged(PropertyChangeEvent evt) {
		if (evt.getOldValue() instanceof Integer && evt.getNewValue() instanceof Integer) {
			int newVal = (Integer) evt.getNewValue();
			if (newVal >= 0 && newVal < 60) {
				leftSplitPane.setDividerLocation(((Integer) evt.getOldValue()));
				setLeftPaneVisible(false);
			}
		}
	}

	/**
	 * Drag the view with the first mouse button, or show the popup menu
	 * 
	 * @param e
	 *            The mouse event to process
	 */
	protected void onMouseEvent(MouseEvent e) {

		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 && !(PlatformUtils.isMac() && e.isControlDown())) {
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (dragPoint != null) {
					int currentV = scrollPane.getVerticalScrollBar().getValue();
					int vertValue = Math.min(Math.max(0, currentV + (int) (dragPoint.getY() - e.getY())),
							scrollPane.getVerticalScrollBar().getMaximum());
					scrollPane.getVerticalScrollBar().setValue(vertValue);
					int currentH = scrollPane.getHorizontalScrollBar().getValue();
					int horizValue = Math.min(Math.max(0, currentH + (int) (dragPoint.getX() - e.getX())),
							scrollPane.getHorizontalScrollBar().getMaximum());
					scrollPane.getHorizontalScrollBar().setValue(horizValue);

					dragPoint = e.getPoint();
					dragPoint.translate(horizValue - currentH, vertValue - currentV);
				}
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				dragPoint = e.getPoint();
				contentRootPane.getContentPane().requestFocus();
				contentRootPane.getContentPane().setCursor(grabCursor);
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				dragPoint = null;
				contentRootPane.getContentPane().setCursor(handCursor);
			}
		} else if (e.isPopupTrigger() && document != null) { // Right click menu
			getSelectionModel().getPopupMenu().show(
					(Component) e.getSource(), e.getX(), e.getY());
		}
	}

	protected void onMouseWheel(MouseWheelEvent e) {

		if (!(!PlatformUtils.isMac() && e.isControlDown()) &&
				!(PlatformUtils.isMac() && e.isAltDown())) {

			int curScrollPos = getScrollPane().getVerticalScrollBar().getValue();

			// first, manually activate the scroll event on the scrollpane, since
			// 'e' is consumed and won't get to be processed by the scrollpane
			MouseWheelListener[] mwl = getScrollPane().getMouseWheelListeners();
			for (int l = 0; l < mwl.length; l++) {
				mwl[l].mouseWheelMoved(e);
			}

			// In the paging layouts, the wheel turns the page when the scrollbar reaches an end
			if (pageLayout instanceof SinglePageLayout || pageLayout instanceof TwoPageLayout) {
				int newPos = getScrollPane().getVerticalScrollBar().getValue();
				boolean verticalScrollbarVisible = getScrollPane().getVerticalScrollBar().isVisible();

				int scrollableHeight = getScrollPane().getVerticalScrollBar().getMaximum() -
						getScrollPane().getVerticalScrollBar().getVisibleAmount();

				if (!verticalScrollbarVisible && !wheelLocked) {
					wheelLocked = true;
					if (e.getWheelRotation() > 0) {
						scrollToNextPage();
					} else {
						scrollToPreviousPage();
					}
					scrollTimer.start();
				} else if ((curScrollPos != 0 && newPos == 0) || (curScrollPos != scrollableHeight && newPos == scrollableHeight)) {
					wheelLocked = true;
					scrollTimer.start();
				} else if (!wheelLocked && (curScrollPos == 0 && newPos == 0 || curScrollPos == scrollableHeight && newPos == scrollableHeight)) {
					if (curScrollPos == 0 && newPos == 0) {
						scrollToPreviousPage();
					} else { // scrollbar doesn't move at the end
						scrollToNextPage();
					}
				}
			}
		} else {
			// with the modifier pressed, instead of scrolling, we zoom the page
			selectZoomStep(-e.getWheelRotation());
			e.consume(); // prevent this event from flowing to the scrollpane as well
		}
	}

	private void scrollToNextPage() {
		// next layout of possible pages
		int nextPagePossibility = getCurrentPage() + pageLayout.getPageStep();
		if (nextPagePossibility <= getPageCount()) {
			((ContentPanel) contentRootPane.getContentPane()).layoutContent();
			goToPageAt(nextPagePossibility, 0,
					-PAGE_MARGIN);
		}
	}

	private void scrollToPreviousPage() {
		((ContentPanel) contentRootPane.getContentPane()).layoutContent();

		// previous layout of possible pages, based on the current page
		int prevLayoutPageIndex = getCurrentPage() - pageLayout.getPageStep();
		if (prevLayoutPageIndex > 0) {
			goToPageAt(prevLayoutPageIndex, 0, getPageComponent(prevLayoutPageIndex).getHeight() + PAGE_MARGIN);
		}
	}

	/**
	 * Update the text box with the closest matching page when the user scrolls
	 */
	protected void onScrollAdjusted(AdjustmentEvent evt) {
		if (scrollSyncEnabled) {
			if (evt.getSource() == scrollPane.getVerticalScrollBar()) {
				updateCurrentPageFromScroll();
			} else if (evt.getSource() == scrollPane.getHorizontalScrollBar()) {
				updateCurrentPageFromHorizontalScroll();
			}
		}
	}

	protected void updateCurrentPageFromScroll() {
		int componentCount = contentRootPane.getContentPane().getComponentCount();
		if (!contentRootPane.getContentPane().isValid() || componentCount == 0) {
			return;
		}

		Rectangle view = scrollPane.getViewport().getViewRect();
		int vec = view.y + view.height / 2;

		// find the page with this offset
		int page = pageLayout.getPageAtOffset(this, vec);
		if (page <= 0) {
			return;
		} else { // the page was valid, set it!
			getTopToolBar().getPageField().setText(Integer.toString(page));
			thumbnailPane.setCurrentPage(page - 1);

			// When the view is close to the top of the page, record a history entry at the top of the page
			int scrollOffset = (getScrollPane().getVerticalScrollBar().getValue()
					- ((PageComponent) getRootPane().getContentPane().getComponent(page - 1)).getY() + PAGE_MARGIN);
			if (scrollOffset > 0 && scrollOffset <= 40) {
				GotoAction ga = getCurrentPageRegion();
				ga.setTop(0);
				addToHistory(ga);
			}

			updateCurrentPageFromHorizontalScroll();
		}
	}

	protected void updateCurrentPageFromHorizontalScroll() {
		if (pageLayout instanceof TwoColumnLayout || pageLayout instanceof TwoPageLayout) {
			int componentCount = contentRootPane.getContentPane().getComponentCount();
			if (!contentRootPane.getContentPane().isValid() || componentCount == 0) {
				return;
			}

			int mb = scrollPane.getHorizontalScrollBar().getMaximum();
			int lbv = scrollPane.getHorizontalScrollBar().getValue();
			double lbvv = scrollPane.getHorizontalScrollBar().getSize().getWidth();

			int currPage = clampPage(getCurrentPage());
			if ((lbvv / 2 + lbv) > (mb / 2)) {
				if (getCurrentPage() % 2 == 1) {
					currPage++;
				}
			} else if ((lbvv / 2 + lbv) < (mb / 2)) {
				if (getCurrentPage() % 2 == 0) {
					currPage--;
				}
			}

			scrollPane.getHorizontalScrollBar().getValue();

			if (currPage > 0 && currPage != getCurrentPage()) {
				getTopToolBar().getPageField().setText(Integer.toString(currPage));
				thumbnailPane.setCurrentPage(currPage - 1);
			}
		}
	}

	public int getCurrentPage() {
		return ColorUtil.toInt((Object) getTopToolBar().getPageField().getText());
	}

	/**
	 * Retrieve the page at the specified index
	 * 
	 * @param index
	 *            The page number at which to retrieve a component
	 * @return The requested component, or null if not found
	 */
	public JComponent getPageComponent(int index) {
		if (index >= 1 && index <= contentRootPane.getContentPane().getComponentCount()) {
			return (JComponent) contentRootPane.getContentPane().getComponent(index - 1);
		} else {
			return null;
		}
	}

	/**
	 * Get the total number of pages in the current document
	 * 
	 * @return The number of pages in the current document
	 */
	public int getPageCount() {
		if (document != null) {
			return document.getPageCount();
		} else {
			return 0;
		}
	}

	/**
	 * Get the password from the user when required by, for example, a Document Opener
	 * 
	 * @return The input values, or null if the action was canceled
	 */
	@Override
	public String[] getValues() {
		return PasswordDialog.prompt(null, (Frame) SwingUtilities.windowForComponent(this));
	}

	/**
	 * Print the document using the specified settings.
	 * 
	 * @param pc
	 *            the print settings
	 * @throws PDFPermissionException
	 *             if the document does not allow printing
	 * @throws java.awt.print.PrinterException
	 *             if no document is open or an error occurs during printing
	 */
	public void print(PrintSettings pc) throws PDFPermissionException, PrinterException {
		if (document == null) {
			throw new PrinterException(Messages.get("NoDocumentOpen"));
		} else {
			document.print(pc);
		}
	}

	/**
	 * Set the default print settings to use when printing from the print button or a "Print" action.
	 * 
	 * @param pc
	 *            PrintSettings instance to use
	 */
	public void setPrintSettings(PrintSettings pc) {
		printSettings = new PrintSettings(pc);
	}

	/**
	 * Go to the specified page number
	 * 
	 * @param pageNumber
	 *            The number of the page to which to navigate
	 */
	public void goToPage(int pageNumber) {
		int oldPage = clampPage(getCurrentPage());

		int page = clampPage(pageNumber);

		// ensure there are components in the container. if there arent,
		// then 'page' will wind up being '0', and we run the risk of
		// accessing an item at pos -1.
		if (contentRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		addToHistory((GotoAction) null);
		getTopToolBar().getPageField().setText(Integer.toString(page));
		thumbnailPane.setCurrentPage(page - 1);

		scrollSyncEnabled = false;

		pageLayout.showPage(this, page - 1);
		if (pageLayout.needsRefit(this, page, oldPage)) {
			setFitMode(fitMode);
		}

		scrollSyncEnabled = true;

		addToHistory((GotoAction) null);
	}

	/**
	 * Go to the specified location on the specified page
	 * 
	 * @param pageNumber
	 * @param x
	 * @param y
	 */
	private void goToPageAtOffset(int pageNumber, int x, int y, boolean updateHistory) {
		int page = clampPage(pageNumber);

		// ensure there are components in the container. if there arent,
		// then 'page' will wind up being '0', and we run the risk of
		// accessing an item at pos -1.
		if (contentRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		getTopToolBar().getPageField().setText(Integer.toString(page));
		thumbnailPane.setCurrentPage(page - 1);

		scrollSyncEnabled = false;
		pageLayout.scrollToPage(this, page - 1, x, y);
		scrollSyncEnabled = true;

		if (updateHistory) {
			addToHistory((GotoAction) null);
		}
	}

	/**
	 * Get the version string for the viewer
	 * 
	 * @return The version string for the viewer
	 */
	public static String getVersionString() {
		if (ErrorReporter.isDemo()) {
			return DEMO_VERSION_STRING;
		}
		return VERSION_STRING;
	}

	/**
	 * Set the provider passed to the documents opened by this viewer
	 */
	public void setSourceProvider(StringArrayProvider owner) {
		this.owner = owner;
	}

	/**
	 * Set the opener used to prompt for and open documents
	 */
	public void setOpenHandler(DocumentOpener opener) {
		this.openHandler = opener;
	}

	/**
	 * Get the provider passed to the documents opened by this viewer
	 */
	public StringArrayProvider getSourceProvider() {
		return owner;
	}

	/**
	 * Validates the viewer's serial number.
	 * 
	 * @param serialNumber
	 *            the serial number to apply
	 * @return a boolean indicating if the serial number was OK
	 */
	public static boolean validateLicense(String serialNumber) {
		return ErrorReporter.validateKey(serialNumber, (byte) 17);
	}

	/**
	 * Validates the viewer's serial number.
	 * 
	 * @param serialNumber
	 *            the serial number to apply
	 * @param owner
	 *            the applet
	 * @return a boolean indicating if the serial number was OK
	 */
	public static boolean validateLicense(String serialNumber, Applet owner) {
		return ErrorReporter.validateKey(serialNumber, (byte) 17, owner);
	}

	/**
	 * Chooses to show or hide the left pane
	 * 
	 * @param restoreDivider
	 *            whether or not to restore the old divider location
	 */
	public void showLeftPanes(boolean visible, boolean restoreDivider) {
		if (visible) {
			sideBar.setVisible(true);
			leftSplitPane.setLeftVisible(restoreDivider);

			if (restoreDivider && leftSplitPane.getDividerLocation() <= 0) {
				int loc = thumbnailPane.preferredWidth;
				if (loc == 0) {
					loc = thumbnailPane.thumbnailWidth + 50;
				}
				leftSplitPane.setDividerLocation(loc);
			}
		} else if (!visible) {
			sideBar.setVisible(false);
			leftSplitPane.setLeftVisible(false);
			outerSplitPane.setRightVisible(false);
		}
		revalidate();
		repaint();
	}

	public boolean isLeftPaneVisible() {
		return leftSplitPane.isLeftVisible();
	}

	public void setLeftPaneVisible(boolean visible) {
		leftSplitPane.setLeftVisible(visible);
		if (!visible) {
			sideBar.clearSelection();
		}
	}

	public void setLeftDividerLocation(int loc) {
		leftSplitPane.setDividerLocation(loc);
	}

	public void setOuterDividerLocation(int loc) {
		outerSplitPane.setDividerLocation(loc);
	}

	private void onLayerToggled(ActionEvent e) {
		if (e.getSource() instanceof JCheckBox) {
			JCheckBox layerSelector = (JCheckBox) e.getSource();
			Layer layer = (Layer) layerSelector.getClientProperty(LAYER_PROPERTY);
			if (layer != null) {
				layer.setVisible(layerSelector.isSelected());
				contentRootPane.repaint();
			}
		}
	}

	/**
	 * Perform the set of actions given in the vector
	 * 
	 * @param actions
	 *            The list of actions to execute
	 */
	protected void handleActions(Vector actions) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				performAction((Action) actions.get(i));
			}
		}
	}

	/**
	 * Select the specified annotation, scrolling it into view and navigating to the proper page if necessary.
	 */
	public void selectAnnotation(AnnotationReference annotation) {
		if (!(annotation.getComponent() instanceof AnnotationComponent)) {
			return;
		}

		final AnnotationComponent widget = (AnnotationComponent) annotation.getComponent();

		getAnnotationManager().select(widget);

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JComponent parent = (JComponent) widget.getParent();
				if (parent != null) {
					int desiredPage = -1;
					if (parent instanceof PageView) {
						desiredPage = ((PageView) parent).getPage().getPageIndex();
					}

					if (desiredPage > -1) {
						if (getCurrentPage() - 1 != desiredPage) {
							goToPage(desiredPage + 1);
						}
					} else if (!parent.getVisibleRect().intersects(getBounds())) {
						parent.scrollRectToVisible(new Rectangle(0, 0, parent.getWidth(), parent.getHeight()));
					}
					parent.scrollRectToVisible(widget.getBounds());
				}

			}
		});

	}

	/**
	 * Scroll the specified annotation into view, navigating to the proper page if necessary.
	 */
	public void scrollAnnotationIntoView(final AnnotationReference annotation) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				AnnotationComponent widget = (AnnotationComponent) annotation.getComponent();

				JComponent parent = (JComponent) widget.getParent();
				if (parent != null) {
					int desiredPage = -1;
					if (parent instanceof PageView) {
						desiredPage = ((PageView) parent).getPage().getPageIndex();
					}

					if (desiredPage > -1) {
						if (getCurrentPage() - 1 != desiredPage) {
							goToPage(desiredPage + 1);
						}
					} else if (!parent.getVisibleRect().intersects(getBounds())) {
						parent.scrollRectToVisible(new Rectangle(0, 0, parent.getWidth(), parent.getHeight()));
					}
					parent.scrollRectToVisible(widget.getBounds());
				}
			}
		});
	}

	/**
	 * Add an annotation to the selection.
	 */
	public void addAnnotationToSelection(AnnotationReference annotation) {
		if (!(annotation.getComponent() instanceof AnnotationComponent)) {
			return;
		}

		final AnnotationComponent widget = (AnnotationComponent) annotation.getComponent();
		if (getAnnotationManager().isSelected((SelectableComponent) widget)) {
			return;
		}

		boolean empty = getAnnotationManager().getSelection().size() == 0;

		getAnnotationManager().addToSelection(widget);

		// Don't move selection if it wasn't empty previously
		if (empty) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JComponent parent = (JComponent) widget.getParent();
					if (parent != null) {
						int desiredPage = -1;
						if (parent instanceof PageView) {
							desiredPage = ((PageView) parent).getPage().getPageIndex();
						}

						if (desiredPage > -1) {
							if (getCurrentPage() - 1 != desiredPage) {
								goToPage(desiredPage + 1);
							}
						} else if (!parent.getVisibleRect().intersects(getBounds())) {
							parent.scrollRectToVisible(new Rectangle(0, 0, parent.getWidth(), parent.getHeight()));
						}
						parent.scrollRectToVisible(widget.getBounds());
					}
				}
			});
		}
	}

	/**
	 * Remove an annotation from the selection.
	 */
	public void removeAnnotationFromSelection(AnnotationReference annotation) {
		if (!(annotation.getComponent() instanceof AnnotationComponent)) {
			return;
		}

		final AnnotationComponent widget = (AnnotationComponent) annotation.getComponent();
		if (getAnnotationManager().isSelected((SelectableComponent) widget)) {
			getAnnotationManager().removeFromSelection(widget);
		}
	}

	/**
	 * Go to the specified location on the specified page
	 * 
	 * @param pageNumber
	 * @param x
	 * @param y
	 */
	public void goToPageAt(int pageNumber, int x, int y) {
		int page = clampPage(pageNumber);

		// ensure there are components in the container. if there arent,
		// then 'page' will wind up being '0', and we run the risk of
		// accessing an item at pos -1.
		if (contentRootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		getTopToolBar().getPageField().setText(Integer.toString(page));
		thumbnailPane.setCurrentPage(page - 1);

		scrollSyncEnabled = false;
		pageLayout.showPageAt(this, page - 1, x, y);
		scrollSyncEnabled = true;

	}

	/**
	 * Process events from the underlying document on the event dispatch thread.
	 */
	@Override
	public void onEvent(final PdfEvent evt) {
		if (SwingUtilities.isEventDispatchThread()) {
			processDocumentEvent(evt);
		} else {
			final PdfEvent captured = evt;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						processDocumentEvent(captured);
					}
				});
			} catch (Throwable e) {
				if (Logger.isDebug()) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Utility method to process an event in the GUI thread.
	 */
	private void processDocumentEvent(PdfEvent evt) {
		if (evt.getType() == 2) {
			refreshLayers();
		} else if (evt.getType() == 1) {
			contentRootPane.getContentPane().getComponent(evt.getPageIndex()).repaint();
			thumbnailPane.updateThumbnail(document.getPage(evt.getPageIndex()), evt.getPageIndex());
		} else if (evt.getType() == 13) {
			if (evt.getPageIndex() >= 0 && evt.getPageIndex() < contentRootPane.getContentPane().getComponentCount()) {
				PageView pc = (PageView) contentRootPane
						.getContentPane()
						.getComponent(evt.getPageIndex());

				pc.setViewRotation(rotation);
				pc.repaint();
				thumbnailPane.updateThumbnailSize(evt.getPageIndex());
			}

			if (fitMode == FIT_WIDTH || fitMode == FIT_PAGE) {
				setFitMode(fitMode);
			}

			contentRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			contentRootPane.revalidate();
		} else if (evt.getType() == 16) {
			refreshBookmarks();
			sideBar.clearSelection();
			showBookmarks();
		} else if (evt.getType() == 11) {
			refreshBookmarks();
			sideBar.setButtonEnabled(sideBar.getBookmarksButton(), !bookmarksPane.isEmpty());
		} else if (evt.getType() == 3) {
			updatePageLabel();
			PageComponent pc = null;

			pc = createPageComponent(document.getPage(evt.getPageIndex()));
			pc.setScale(getZoom() / 100);

			pc.addMouseListener(mouseListener);
			pc.addMouseMotionListener(dragListener);

			contentRootPane.getContentPane().add(pc, evt.getPageIndex());

			if (pageLayout.getMode() == 1 || pageLayout.getMode() == 2) {
				pc.setVisible(false);
			}

			thumbnailPane.insertThumbnail(document.getPage(evt.getPageIndex()), evt.getPageIndex());

			refreshAnnotationPane(null);
			contentRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			contentRootPane.revalidate();
		} else if (evt.getType() == 4) {
			contentRootPane.getContentPane().remove(evt.getPageIndex());
			thumbnailPane.removeThumbnail(evt.getPageIndex());
			updatePageLabel();
			if (!ColorUtil.isEmpty((Object) topToolBar.getPageField().getText()) && Integer.parseInt(topToolBar.getPageField().getText()) == evt.getPageIndex() + 1) {
				goToPage(evt.getPageIndex() + 1);
			}

			refreshAnnotationPane(null);
			contentRootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			contentRootPane.revalidate();
		} else if (evt.getType() == 5) {
			ProgressDialog progressDialog = ProgressDialog.create(SwingUtilities.windowForComponent(this));
			progressDialog.setCancelable(false, null);
			progressDialog.setLocationRelativeTo(this);
			progressDialog.setVisible(true);
			progressDialog.setProgress(0, "Adding annotations...");
			Hashtable pages = (Hashtable) evt.getData();

			if (pages != null) {
				int annotationProcessed = 0;
				Enumeration keys = pages.keys();
				PageView pc;
				Object key;
				Vector annots;
				int pageNo;
				while (keys.hasMoreElements()) {
					annotationProcessed++;
					progressDialog.setProgress(annotationProcessed * 100 / pages.size());
					key = keys.nextElement();
					annots = (Vector) pages.get(key);
					pageNo = ((Integer) key).intValue();

					if (pageNo < getPageCount()) {
						pc = (PageView) getPageComponent(pageNo + 1);
						pc.addAnnotations(annots, this, annotationsShown);
					}

					thumbnailPane.updateThumbnail(getDocument().getPage(pageNo), pageNo);
				}
				refreshAnnotationPane(progressDialog);
				progressDialog.setProgress(100);
			}
			progressDialog.dispose();
		} else if (evt.getType() == 8) {
			if (evt.getPageIndex() < getPageCount()) {
				PageView pc = (PageView) getPageComponent(evt.getPageIndex() + 1);
				Vector annots = new Vector();
				annots.add(evt.getData());
				pc.addAnnotations(annots, this, annotationsShown);

				thumbnailPane.updateThumbnail(getDocument().getPage(
						evt.getPageIndex()), evt.getPageIndex());

				Annotation annot = (Annotation) evt.getData();
				if (annot instanceof SignatureWidget) {
					((SignatureWidget) annot).setHighlighted(showAnnotations);
					signaturesPane.addSignature(
							(SignatureField) ((SignatureWidget) annot)
									.getSignatureField());
					sideBar.setButtonEnabled(sideBar.getSignaturesButton(), !signaturesPane.isEmpty());
				} else if (annotationPane.addAnnotation(annot, evt.getPageIndex()) && annotationsShown) {
					sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), true);
				}
			}
		} else if (evt.getType() == 6) {
			if (evt.getPageIndex() >= 0 && evt.getPageIndex() < getPageCount()) {
				PageView pc = (PageView) getPageComponent(evt.getPageIndex() + 1);
				pc.refreshAnnotations();
				pc.repaint();

				thumbnailPane.updateThumbnail(document.getPage(evt.getPageIndex()), evt.getPageIndex());
			}
		} else if (evt.getType() == 9) {
			if (evt.getPageIndex() >= 0 && evt.getPageIndex() < getPageCount()) {
				PageView pc = (PageView) getPageComponent(evt.getPageIndex() + 1);
				pc.removeDeletedAnnotations();
				pc.repaint();

				thumbnailPane.updateThumbnail(getDocument().getPage(
						evt.getPageIndex()), evt.getPageIndex());
				annotationPane.refreshPage(evt.getPageIndex());
				sideBar.getAnnotationsButton().setVisible(!annotationPane.isEmpty());
			}
		} else if (evt.getType() == 10) {
			contentRootPane.getContentPane().getComponent(evt.getPageIndex()).repaint();
			thumbnailPane.updateThumbnail(document.getPage(evt.getPageIndex()), evt.getPageIndex());

			annotationPane.updateAnnotation((Annotation) evt.getData(), evt.getPageIndex());
			sideBar.setButtonEnabled(sideBar.getAnnotationsButton(), !annotationPane.isEmpty());

			if ((evt.getData() instanceof WidgetAnnotation) && (evt.getData() instanceof SignatureWidget)) {
				signaturesPane.updateSignature(
						(SignatureField) ((SignatureWidget) evt.getData())
								.getSignatureField());
			}
		}

	}

	/**
	 * Return the scroll pane in use by this class. This is the scroll pane that contains our content.
	 * 
	 * @return the scroll pane for our content.
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public JRootPane getRootPane() {
		return contentRootPane;
	}

	/**
	 * @return the way the side bar is configured
	 */
	public int getSidebarMode() {
		return sidebarMode;
	}

	/**
	 * Set the mode in which the side bar is configured. Setting this to SIDEBAR_HIDDEN will hide the side bar, while setting it
	 * to SIDEBAR_DEFAULT will show the sidebar according to the mode set by the document.
	 * 
	 * @param sidebarMode
	 */
	public void setSidebarMode(int sidebarMode) {
		if (sidebarMode != this.sidebarMode) {
			this.sidebarMode = sidebarMode;
			applyPageMode(null);
		}
	}

	protected JPanel createPagesPane() {
		return new PagesPane(this);
	}

	protected PageView createPageComponent(PageInfo pInfo) {
		return new PageView(pInfo, this, annotationsShown);
	}

	/**
	 * Create a new bookmarkspane
	 */
	protected BookmarksPane createBookmarksPane() {
		return new BookmarksPane(new ActionDispatcher());
	}

	/**
	 * Create a new top toolbar
	 */
	protected TopToolBar createTopToolBar() {
		return new TopToolBar();
	}

	/**
	 * Show an error and the cause of the error to the user in a message format
	 */
	public void showErrorMessageWithCause(String message, Throwable cause) {
		if (cause instanceof PDFPermissionException) {
			JOptionPane.showMessageDialog(this, ColorUtil.nonNull(cause.getMessage()) +
					Messages.get("PermissionWarningPassword"), Messages.get("PermissionError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		} else if (cause instanceof OutOfMemoryError) {
			JOptionPane.showMessageDialog(this, ColorUtil.nonNull(message) + "\n" + "Out of Memory", //$NON-NLS-1$ //$NON-NLS-2$
					Messages.get("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		} else {
			JOptionPane.showMessageDialog(this, ColorUtil.nonNull(message) + "\n" + ColorUtil.nonNull(cause.getMessage()), Messages.get("Error"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Show a message to the user
	 */
	public void showErrorMessage(String message) {

		if (ColorUtil.isEmpty((Object) message)) {
			JOptionPane.showMessageDialog(this, Messages.get("SystemError"));
		} else {
			JOptionPane.showMessageDialog(this, message);
		}

	}

	/**
	 * Get the page index at the specified on-screen location
	 * 
	 * @param x
	 *            The x-coordinate to check
	 * @param y
	 *            the y-coordinate to check
	 * @return The page number, starting with 0 for the first page, or -1 if no page was found
	 */
	public int pageAtPoint(int x, int y) {
		for (int i = 0; i < getRootPane().getContentPane().getComponentCount(); i++) {
			PageComponent pc = (PageComponent) getRootPane().getContentPane().getComponent(i);
			if (pc.isVisible() && pc.getBounds().contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Get the mode that this viewer is currently using to format pages. Can be FIT_ACTUAL, FIT_PAGE or FIT_WIDTH.
	 * 
	 * @return the current fit mode
	 */
	public int getFitMode() {
		return fitMode;
	}

	/**
	 * Set the mode in which pages are formatted. Can be FIT_ACTUAL, FIT_PAGE and FIT_WIDTH
	 */
	public void setFitMode(final int fitMode) {
		if (SwingUtilities.isEventDispatchThread()) {
			applyFitMode(fitMode);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						applyFitMode(fitMode);
					}
				});
			} catch (Throwable e) {
				Logger.log(e);
			}
		}
	}

	private void applyFitMode(int fitMode) {
		this.fitMode = fitMode;

		if (document == null) {
			return;
		}

		if (this.fitMode == FIT_PAGE || this.fitMode == FIT_WIDTH) {
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			int page = clampPage(getCurrentPage()) - 1;
			if (page >= 0) {
				// Force viewport to reevaluate its bounds
				if (!isValid()) {
					scrollPane.getViewport().validate();
				}

				double nZoom = pageLayout.getFitZoom(this, page);
				double pos = scrollPane.getVerticalScrollBar().getValue() * 1.0 / scrollPane.getVerticalScrollBar().getMaximum();

				boolean topOfPage = false;

				JComponent pageComp = getPageComponent(page + 1);

				if (scrollPane.getVerticalScrollBar().getValue() == pageComp.getY() - PAGE_MARGIN) {
					topOfPage = true;
				}

				applyZoomLevel(nZoom);

				if (this.fitMode == FIT_WIDTH && !topOfPage) {
					scrollPane.getVerticalScrollBar().setValue((int) (pos * scrollPane.getVerticalScrollBar().getMaximum()));
				} else {
					scrollPane.getVerticalScrollBar().setValue(pageComp.getY() - PAGE_MARGIN);
				}
			}
		} else {
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}

	}

	/**
	 * Apply zoom parameters to force a rectangle to the visible area
	 * 
	 * @param rect
	 *            The rectangle to fit to the view
	 */
	public void zoomToRect(Rectangle2D rect) {
		removeSyncScrollListener();

		Insets insets = scrollPane.getBorder().getBorderInsets(scrollPane);

		int vheight = scrollPane.getViewport().getHeight() - insets.bottom - insets.top;
		vheight -= PAGE_MARGIN * 2;

		int vwidth = scrollPane.getViewport().getWidth() - insets.left - insets.right;
		vwidth -= PAGE_MARGIN * 2;

		double zrectWidth;
		double zrectHeight;
		double zoomFactor;
		double insideZoom;

		double oldZoom = getZoom();
		insideZoom = oldZoom;
		zrectWidth = rect.getWidth() * 100 / insideZoom;
		zrectHeight = rect.getHeight() * 100 / insideZoom;

		zoomFactor = Math.min(vwidth / zrectWidth, vheight / zrectHeight);
		insideZoom = Math.min(6400.0, (int) (zoomFactor * 100));

		insideZoom = setZoomValue(insideZoom);

		setFitMode(FIT_ACTUAL);

		PageComponent startPage = (PageComponent) contentRootPane.getContentPane().getComponent(0);
		int topestPageY = Integer.MAX_VALUE;

		for (int i = 0; i < contentRootPane.getContentPane().getComponentCount(); i++) {
			PageComponent pc = (PageComponent) contentRootPane
					.getContentPane()
					.getComponent(i);
			topestPageY = Math.min(topestPageY, pc.getX());
			if (pc.isVisible() &&
					pc.getY() < rect.getY() && pc.getBounds().getMaxY() > rect.getY() &&
					pc.getX() < rect.getX() &&
					pc.getBounds().getMaxX() > rect.getX()) {
				startPage = pc;
			}

			pc.setScale(insideZoom / 100);

		}

		double verticalOffset = (rect.getCenterY() - startPage.getY());
		double horizontalOffset = (rect.getCenterX() - startPage.getX());

		// Make sure that new size of content pane is computed immediately, so as scrolling
		// may operate correctly. Note that scrollbar maximums are not modified until this method is called
		scrollPane.validate();
		int newY = (int) (startPage.getY() +
				verticalOffset * insideZoom / oldZoom);
		int newX = (int) (startPage.getX() + horizontalOffset * insideZoom / oldZoom);

		scrollPane.getVerticalScrollBar().setValue(newY - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(newX - scrollPane.getViewport().getWidth() / 2);

		contentRootPane.repaint();
		updateCurrentPageFromScroll();

		if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
			firePropertyChange("viewerScale", oldZoom, getZoom());
		}
	}

	/**
	 * Updates the zoom level when in FitW or FitP modes, to force the content fit, when the viewer area is changed to some
	 * other size.
	 */
	protected void onResized(ComponentEvent evt) {

		if (fitMode == FIT_PAGE || fitMode == FIT_WIDTH) {
			setFitMode(fitMode);
		}
	}

	/**
	 * Find a valid ShapeProvider. This will loop all pages until it finds a ShapeProvider. If no ShapeProvider is found
	 * this will return null
	 * 
	 * @return a valid ShapeProvider
	 */
	public ShapeProvider findShapeProvider() {
		// Use the shape provider of the first page that has one.
		for (int i = 0; i < getPageCount(); i++) {
			ShapeProvider shapeProvider = ((PageView) getPageComponent(i + 1)).getShapeProvider();

			if (shapeProvider != null) {
				return shapeProvider;
			}
		}

		return null;
	}

	/**
	 * Utility method to start the magnification rectangle tool
	 */
	public void startMagnifyRect() {
		if (document != null) {
			getMagnifyRectTool().start(
					this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectionToolBar().getPanButton().setSelected(true);
		}
	}

	public void startLoupe() {
		if (document != null) {
			getLoupeTool().start(
					this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectionToolBar().getPanButton().setSelected(true);
		}
	}

	/**
	 * Utility method to start the text selection tool
	 */
	public void startSelect() {
		if (document != null) {
			updateLinkPermissions();
			getSelectTool().start(this,
					(GlassPane) getRootPane().getGlassPane());
		} else {
			getSelectionToolBar().getPanButton().setSelected(true);
		}
	}

	/**
	 * Update the permissions on the text selection button based on the document's allowed operations
	 */
	private void updateLinkPermissions() {
		Permissions ps = document.getPermissions();

		boolean bAllowed = ps == null || ps.isCopyAllowed() || ps.isAccessibilityAllowed();
		getToolBox().getToolModel().getTextSelectionButton().setEnabled(bAllowed);
	}

	/**
	 * Show the search dialog
	 */
	public void showSearchDialog() {
		if (searchDialog == null) {
			searchDialog = new SearchDialog(
					SwingUtilities.getWindowAncestor(contentRootPane), this);
		}
		searchDialog.open(document);
	}

	/**
	 * Begin a search with the given text String
	 * 
	 * @param text
	 *            text to search for
	 */
	public void searchFor(String text) {

		// display the dialog
		showSearchDialog();

		// start the search
		searchDialog.search(text);

	}

	public void closeSearch() {
		if (searchDialog != null) {
			searchDialog.close();
		}
	}

	/**
	 * Utility method to end any text selection in progress
	 */
	public void stopSelect() {
		GlassPane gp = (GlassPane) getRootPane().getGlassPane();
		if (gp.getActiveTool() != null) {
			gp.getActiveTool().stop();
		}
	}

	/**
	 * Set the colors used by the page views
	 * 
	 * @param bg
	 *            background color
	 */
	public static void setPageColors(Color bg, Color fg) {
		PageView.backgroundColor = bg;
		PageView.foregroundColor = fg;
	}

	/**
	 * Return the tool used to select text
	 */
	protected SelectTextTool getSelectTool() {
		if (selectTool == null) {
			selectTool = new SelectTextTool(this);
		}
		return selectTool;
	}

	/**
	 * Return the MagnifyRectTool
	 */
	protected MagnifyRectTool getMagnifyRectTool() {
		if (magnifyRectTool == null) {
			magnifyRectTool = new MagnifyRectTool();
		}
		return magnifyRectTool;
	}

	/**
	 * Obtain a reference to the loupe tool used in the viewer
	 * 
	 * @return a reference to the loupe tool used in the viewer
	 */
	protected LoupeTool getLoupeTool() {
		if (loupeTool == null) {
			loupeTool = new LoupeTool();

			if (getClientProperty("SyncViewer") != null && getClientProperty("SyncLoupeTool") == null) {
				PdfViewerBean sv = (PdfViewerBean) getClientProperty("SyncViewer");
				sv.putClientProperty("SyncLoupeTool", loupeTool);
				putClientProperty("SyncLoupeTool", sv.getLoupeTool());
			}

		}
		return loupeTool;

	}

	/**
	 * Utility method to select a zoom value
	 * 
	 * @param value
	 *            the zoom to select; 0 or lower selects the smallest zoom step
	 * @return the zoom value applied
	 */
	private double setZoomValue(double value) {

		// disable the zoom listener
		zoomListener.setActive(false);

		if (value > 0) {
			getTopToolBar().getZoomCombo().setSelectedItem(zoomFormat.format(value));
		} else {
			int maximum = getTopToolBar().getZoomCombo().getItemCount() - 1;
			getTopToolBar().getZoomCombo().setSelectedIndex(maximum);

			value = ColorUtil.toInt(getTopToolBar().getZoomCombo().getSelectedItem());
		}
		zoom = value;
		// re-enable the zoom listener
		zoomListener.setActive(true);

		// return actual zoom set.
		return value;
	}

	/**
	 * Invoked when this component is about to be garbage collected by the JVM.
	 */
	@Override
	protected void finalize() throws Throwable {
		thumbnailPane.release();
	}

	/**
	 * Obtain the pages pane used by this viewer.
	 * 
	 * @return the pages pane used by this viewer.
	 */
	public PagesPanel getPagesPane() {
		return thumbnailPane;
	}

	/**
	 * Obtain the bookmarks pane used by this viewer.
	 * 
	 * @return the bookmarks pane used by this viewer.
	 */
	public BookmarksPanel getBookmarksPane() {
		return bookmarksPane;
	}

	/**
	 * Obtain the attachments pane used by this viewer.
	 * 
	 * @return the attachments panel used by this viewer.
	 */
	public AttachmentsPanel getAttachmentsPane() {
		return attachmentsPane;
	}

	/**
	 * Obtain the layers pane used by this viewer.
	 * 
	 * @return the layers panel used by this viewer.
	 */
	public LayersPanel getLayersPane() {
		return layersPane;
	}

	/**
	 * Obtain the Signatures pane used by this viewer.
	 * 
	 * @return the signatures panel used by this viewer.
	 */
	public SignaturesPanel getSignaturesPane() {
		if (signaturesPane == null) {
			createSignaturesPane();
		}
		return signaturesPane;
	}

	/**
	 * Create an instance of the signatures pane.
	 */
	protected void createSignaturesPane() {
		signaturesPane = new SignaturesPane(this);
	}

	/**
	 * Obtain the tool box used by this viewer.
	 * 
	 * @return the tool box used by this viewer.
	 */
	public ToolBox getToolBox() {
		if (toolBox == null) {
			createToolBox();
		}
		return toolBox;
	}

	/**
	 * Create a toolbox for this viewer.
	 */
	protected void createToolBox() {
		toolBox = new DefaultToolBox(this);
	}

	/**
	 * Obtain the pane containing the annotations.
	 * 
	 * @return the pane containing the annotations.
	 */
	public AnnotationPanel getToolPanel() {
		if (annotationPane == null) {
			createAnnotationPane();
		}
		return annotationPane;
	}

	/**
	 * Create an instance of the annotation pane.
	 */
	protected void createAnnotationPane() {
		annotationPane = new AnnotationPane(this);
	}

	/**
	 * Set the page layout. Available layouts are LAYOUT_ONE_COLUMN, LAYOUT_SINGLE_PAGE, LAYOUT_TWO_PAGE_LEFT and
	 * LAYOUT_TWO_COLUMN_LEFT. Setting the layout to the current layout will have no effect.
	 * 
	 * @param pageLayout
	 *            one of LAYOUT_ONE_COLUMN, LAYOUT_SINGLE_PAGE, LAYOUT_TWO_PAGE_LEFT and LAYOUT_TWO_COLUMN_LEFT.
	 */

	public void setPageLayout(int pageLayout) {
		if (pageLayout == this.pageLayout.getMode()) {
			return;
		}

		int page = clampPage(getCurrentPage());
		int newTop = scrollPane.getVerticalScrollBar().getValue();

		Container pc = contentRootPane.getContentPane();

		if (pageLayout == LAYOUT_ONE_COLUMN) {
			this.pageLayout = new OneColumnLayout();
			pc.setLayout(new PageColumnLayout(0, PAGE_GAP, PAGE_MARGIN));

			for (int a = 0; a < pc.getComponentCount(); a++) {
				pc.getComponent(a).setVisible(true);
			}

			// Go to the current page
			if (page > 0 && page <= pc.getComponentCount()) {

				PageView pg = (PageView) getPageComponent(page);
				if (pg != null) {
					scrollPane.getVerticalScrollBar().setValue(pg.getY() - PAGE_MARGIN + newTop);
				}

			}

		} else if (pageLayout == LAYOUT_SINGLE_PAGE) {
			this.pageLayout = new SinglePageLayout();

			SinglePageGridLayout sl = new SinglePageGridLayout(PAGE_GAP, PAGE_MARGIN);

			pc.setLayout(sl);

			if (page > 0 && page <= pc.getComponentCount()) {
				sl.showPage(pc, page - 1, true);
			}

			if (page > 0 && page <= pc.getComponentCount()) {

				scrollSyncEnabled = false;
				// Go to the current page

				int iOffsetY = getPageComponent(page).getY() - PAGE_MARGIN;
				if (iOffsetY < newTop) {
					scrollPane.getVerticalScrollBar().setValue(newTop - iOffsetY);
				} else {
					scrollPane.getVerticalScrollBar().setValue(0);
				}
				scrollSyncEnabled = true;
			}

		} else if (pageLayout == LAYOUT_TWO_PAGE_LEFT) {
			this.pageLayout = new TwoPageLayout();

			TwoPageGridLayout tl = new TwoPageGridLayout(PAGE_GAP, PAGE_MARGIN);
			pc.setLayout(tl);
			if (page > 0 && page <= pc.getComponentCount()) {
				tl.showPage(pc, page - 1, true);
			}

		} else if (pageLayout == LAYOUT_TWO_COLUMN_LEFT) {
			this.pageLayout = new TwoColumnLayout();

			TwoColumnGridLayout tl = new TwoColumnGridLayout(PAGE_GAP, PAGE_MARGIN);
			pc.setLayout(tl);

			for (int a = 0; a < pc.getComponentCount(); a++) {
				pc.getComponent(a).setVisible(true);
			}

			// Go to the current page
			if (page > 0 && page <= pc.getComponentCount()) {

				PageView pg = (PageView) getPageComponent(page);
				if (pg != null) {
					scrollPane.getVerticalScrollBar().setValue(pg.getY() - PAGE_MARGIN + newTop);
				}

			}

		}

		setFitMode(fitMode);

		pc.doLayout();
		getScrollPane().getViewport().revalidate();

	}

	/**
	 * Get the layout mode that this viewer is currently using to display the pages. Can be LAYOUT_ONE_COLUMN,
	 * LAYOUT_SINGLE_PAGE, LAYOUT_TWO_PAGE_LEFT or LAYOUT_TWO_COLUMN_LEFT.
	 * 
	 * @return the current layout mode
	 */
	public int getPageLayoutMode() {
		return pageLayout.getMode();
	}

	/**
	 * Obtain the selection model
	 * 
	 * @return the selection model
	 */
	public SelectionModel getSelectionModel() {
		return getToolBox().getSelectionModel();
	}

	/**
	 * Obtain the tool model
	 * 
	 * @return the tool model
	 */
	public ToolModel getToolModel() {
		return getToolBox().getToolModel();
	}

	/**
	 * Get the button group that this viewer uses
	 */
	public ButtonGroup getButtonGroup() {
		return buttonGroup;
	}

	/**
	 * Applies only the page layout to this viewer.
	 * 
	 * @param layoutMode
	 */
	private void applyLayout(String layoutMode) {
		// mask applied properties with default ones
		if (ColorUtil.isEmpty((Object) layoutMode)
				|| defaultSettings.isOverridingDocument()) {
			layoutMode = defaultSettings.getPageLayout();
			if (ColorUtil.isEmpty((Object) layoutMode)) {
				layoutMode = "OneColumn";
			}
		}

		if (layoutMode.equals("OneColumn")) {
			setPageLayout(LAYOUT_ONE_COLUMN);
		} else if (layoutMode.equals("SinglePage")) {
			setPageLayout(LAYOUT_SINGLE_PAGE);
		} else if (layoutMode.equals("TwoColumnLeft")) {
			setPageLayout(LAYOUT_TWO_COLUMN_LEFT);
		} else if (layoutMode.equals("TwoPageLeft")) {
			setPageLayout(LAYOUT_TWO_PAGE_LEFT);
		}
	}

	/**
	 * Applies the initial zoom level to the pages
	 */
	private void applyInitialZoom() {
		double nZoom = 100;
		String zm = document.getZoomMode();

		double newValue = -1;

		// mask applied properties with default ones
		if (ColorUtil.isEmpty((Object) zm) || defaultSettings.isOverridingZoom()) {
			zm = defaultSettings.getZoom();
			if (ColorUtil.isEmpty((Object) zm)) {
				zm = "FitH";
			}
		}

		try {
			newValue = Double.valueOf(zm).doubleValue();
			fitMode = FIT_ACTUAL;
			nZoom = newValue;
			nZoom = setZoomValue(nZoom);
			setFitMode(fitMode);
		} catch (Exception e) {

			// Check if it is a supported keyword
			if (zm.equals("FitActual")) { //$NON-NLS-1$
				fitMode = FIT_ACTUAL;
				nZoom = setZoomValue(100.0);
			} else if (zm.equals("FitH")) { //$NON-NLS-1$
				fitMode = FIT_WIDTH;
				if (document.getPageCount() > 0) {
					nZoom = setZoomValue(pageLayout.getFitZoom(this, 0));
				}
			} else if (zm.equals("Fit")) { //$NON-NLS-1$
				fitMode = FIT_PAGE;
				if (document.getPageCount() > 0) {
					nZoom = setZoomValue(pageLayout.getFitZoom(this, 0));
				}
			} else {
				fitMode = FIT_ACTUAL;
				nZoom = setZoomValue(getZoom());
			}
		}

		for (int nPage = 0; nPage < document.getPageCount(); nPage++) {
			PageComponent pcomp = (PageComponent) contentRootPane.getContentPane()
					.getComponent(nPage);
			pcomp.setScale(nZoom / 100);
		}
	}

	/**
	 * Go to the previous location in the history
	 */
	public void goBack() {
		if (historyIndex > -1) {
			if (historyIndex == 0) {
				return;
			} else {
				// if the last item is selected, we must set the current location in the
				// case the user wants to 'forward' back to it.
				if (historyIndex + 1 == getHistory().size()) {
					addToHistory((GotoAction) null);
				}

				historyIndex--;
				handleAction(
						(GotoAction) getHistory().get(
								historyIndex), false);

			}
		}
	}

	/**
	 * Go to the next location in the history
	 */
	public void goForward() {
		if (historyIndex < history.size() - 1) {
			historyIndex++;
			handleAction((GotoAction) getHistory().get(
					historyIndex), false);
		}
	}

	/**
	 * Turn the page with Page Up / Page Down in the paging layouts, and handle Home / End
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if ((e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) && (pageLayout.getMode() == LAYOUT_TWO_PAGE_LEFT || pageLayout.getMode() == LAYOUT_SINGLE_PAGE)) {
			// check to see if the scroller is currently at the very top or very bottom
			int curPage = clampPage(getCurrentPage());
			if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				if (getScrollPane().getVerticalScrollBar().getValue() == 0 &&
						curPage - pageLayout.getPageStep() > 0) {
					e.consume();

					goToPage(curPage - pageLayout.getPageStep());

					((ContentPanel) contentRootPane.getContentPane()).layoutContent();
					scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());

				}
			} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
				int scrollersValue = getScrollPane().getVerticalScrollBar().getValue(); // y location of 'thumb'
				int scrollersMaximumValue = getScrollPane().getVerticalScrollBar().getMaximum();
				if (scrollersValue + getScrollPane().getVerticalScrollBar().getHeight() >= scrollersMaximumValue &&
						curPage + pageLayout.getPageStep() <= getPageCount()) {
					e.consume();

					goToPage(curPage + pageLayout.getPageStep());

					((ContentPanel) contentRootPane.getContentPane()).layoutContent();
					scrollPane.getVerticalScrollBar().setValue(0);
				}
			}
		} else {
			if (e.getKeyCode() == KeyEvent.VK_HOME) {
				topToolBar.getFirstPageButton().doClick();
			} else if (e.getKeyCode() == KeyEvent.VK_END) {

				// consume the key so other END key listeners don't handle it
				e.consume();

				topToolBar.getLastPageButton().doClick();
			}
		}
	}

	/**
	 * Return our history of locations in the document.
	 */
	private List getHistory() {
		if (history == null) {
			history = new ArrayList();
		}
		return history;
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Get a new GotoAction object representing the current location, in the current layout etc.
	 */
	public GotoAction getCurrentPageRegion() {
		int cp = clampPage(getCurrentPage());
		int scrollVal = getScrollPane().getVerticalScrollBar().getValue();

		PageComponent page = null;

		try {
			page = (PageComponent) getRootPane().getContentPane().getComponent(
					cp - 1);
		} catch (ArrayIndexOutOfBoundsException e1) {
			// Thrown when the document has no pages; no action can be created then.
			return null;
		}

		if (cp <= 0 || cp > getPageCount() || page == null) {
			return null;
		}

		int fitMode = getFitMode();
		int layoutMode = getPageLayoutMode();
		double ga_zoom = getZoom() / 100;

		int EST_TOP_MARGIN = PAGE_MARGIN;
		int EST_LEFT_MARGIN = PAGE_MARGIN;

		// establish the offset of the page
		double offy = (scrollVal - page.getY() + EST_TOP_MARGIN) / page.getScale();
		double offx = 0;

		// determine wether or not we're at the first 'visible' page.
		boolean firstVisible = false;

		if (layoutMode == LAYOUT_TWO_PAGE_LEFT || layoutMode == LAYOUT_TWO_COLUMN_LEFT) {
			// the first visible page is either 1 or 2
			if (cp == 1 || cp == 2) {
				firstVisible = true;
			}
		} else {
			// first visible page is simply 1
			if (cp == 1) {
				firstVisible = true;
			}
		}

		// make sure the page referenced by 'cp' is the top-most of the visible pages.
		// if its not, base the location on the page above.
		if (offy < 0 && !firstVisible) {
			// adjust the page number
			if (layoutMode == LAYOUT_TWO_PAGE_LEFT || layoutMode == LAYOUT_TWO_COLUMN_LEFT) { // in two page-mode, adjust by two
				cp -= 2;
			} else { // adjust by one
				cp--;
			}

			// the offset is now measured from the top of the page above
			offy = document.getPage(cp - 1).getBounds().getHeight()
					+ offy;

			// get the new page's reference
			page = (PageComponent) getRootPane().getContentPane().getComponent(cp - 1);
		}

		// calculate the horizontal offset at about the center of the screen
		if ((getScrollPane().getHorizontalScrollBar().getValue() +
				getScrollPane().getHorizontalScrollBar().getSize().getWidth() / 2) > page
				.getWidth()) {
			offx = ((double) getScrollPane().getHorizontalScrollBar().getValue() - page.getWidth() + EST_LEFT_MARGIN) / page.getScale();
		} else {
			offx = getScrollPane().getHorizontalScrollBar().getValue() / page.getScale();
		}

		int offsetY = (int) offy;
		int offsetX = (int) offx;

		GotoAction ga = new GotoAction(cp);

		if (fitMode == FIT_PAGE) { // FIT
			ga.setFitType(1);
			ga.setTop(offsetY);
		} else if (fitMode == FIT_WIDTH) { // FITH
			ga.setFitType(2);
			ga.setTop(offsetY);
		} else if (fitMode == FIT_ACTUAL) { // XYZ
			ga.setFitType(4);
			ga.setLeft(offsetX);
			ga.setTop(offsetY);
			ga.setZoom(ga_zoom);
		}

		return ga;
	}

	/**
	 * Add a location to the history of the viewer
	 * 
	 * @param ga
	 *            an object representing a destination in the viewer, or null for the current location
	 */
	private void addToHistory(GotoAction ga) {
		if (!ready) {
			return;
		}

		if (getCurrentPage() > 0) { // ensure that the conditions are valid, otherwise you may create
			// an action to a "current location" that is an impossible position.

			// if the 'new' action is null, get the current location.
			if (ga == null) {
				ga = getCurrentPageRegion();
				if (ga == null) {
					return;
				}
			}

			// compare the current location with the new one. If its too close (less than 70)
			// don't add it to the list, since the history is updated twice when going to a page.
			if (historyIndex >= 0) {
				int newY = ga.getTop();
				int newPage = ga.getPage();
				int lastY = ((GotoAction) history.get(
						historyIndex)).getTop();
				int lastPage = ((GotoAction) history.get(
						historyIndex)).getPage();

				int diff = Math.abs(lastY - newY);

				if (newPage == lastPage && diff < 70) {
					return;
				}
			}

			// remove items in the forward if theyre there, because we're adding a new item,
			// and it wont be the next item in any case.
			if (historyIndex + 1 < getHistory().size()) {
				history = history.subList(0, historyIndex + 1);
			}

			// finally, add the new item to the end of the list
			getHistory().add(ga);
			historyIndex++;

			// cap size at fifty
			if (history.size() > 50) {
				history.remove(0);
				historyIndex--;
			}
		}
	}

	public void setShowAnnotations(boolean showAnnotations) {
		this.showAnnotations = showAnnotations;

		if (document != null) {
			AcroForm acroForm = document.getAcroForm();
			if (acroForm != null) {
				Vector formFields = acroForm.getFields();
				if (formFields != null) {
					for (int i = 0; i < formFields.size(); i++) {
						FormField formField = (FormField) formFields.get(i);
						if (formField.getWidgets() != null) {
							Vector possibleWidgets = formField.getWidgets();
							for (int j = 0; j < possibleWidgets.size(); j++) {
								FieldWidget possibleWidget = (FieldWidget) possibleWidgets.get(j);
								possibleWidget.setHighlighted(showAnnotations);
							}

						}
					}
				}
			}
		}
	}

	public boolean isShowAnnotations() {
		return showAnnotations;
	}

	/**
	 * Get the AnnotationManager used by this viewer.
	 * 
	 * @return the AnnotationManager used by this viewer.
	 */
	public AnnotationManager getAnnotationManager() {
		if (annotationManager == null) {
			annotationManager = new AnnotationManager(this);
		}
		return annotationManager;
	}

	public DefaultSettings getDefaultSettings() {
		return defaultSettings;
	}

	/**
	 * Utility class to handle actions sent from the bookmarks pane
	 */
	private class ActionDispatcher implements ActionHandler {
		@Override
		public void handleActions(Vector actions) {
			PdfViewerBean.this.handleActions(actions);
		}

	}

	/**
	 * Listener called when the zoom combo box is changed
	 */
	private class ZoomListener implements ItemListener {
		private boolean active = true;

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (active) {
				onZoomChanged(e);
			}
		}

		public void setActive(boolean active) {
			this.active = active;
		}

	}

	/**
	 * Implement a simple attachment handler
	 */
	private class AttachmentHandlerImpl implements AttachmentHandler {

		@Override
		public void open(PdfStreamSource attachment) {
			AttachmentOpener.open(attachment, PdfViewerBean.this);
		}

		@Override
		public boolean save(PdfStreamSource attachment) {
			File saveViewerFile = FileChooserUtils.chooseSaveFile(PdfViewerBean.this, attachment.getName(), true, FileChooserUtils.SAVE_DIALOG, null, null);

			if (saveViewerFile != null) {
				try {
					attachment.saveTo(saveViewerFile);
					return true;
				} catch (Throwable t) {
					showErrorMessageWithCause("Error saving file", t);
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public boolean openEmbedded(PdfStreamSource embeddedSource) {
			return false;
		}

		@Override
		public boolean add(File attachment) {
			return false;
		}

		@Override
		public boolean canAdd() {
			return false;
		}

	}

}
