package com.solvalio.viewer.toolbar;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.ContentPanel;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageLayout;
import com.solvalio.pdf.ui.PrintRenderer;
import com.solvalio.pdf.ui.StatusBar;
import com.solvalio.pdf.support.PermissionChecker;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.panes.FieldsPane;
import com.solvalio.viewer.panes.base.PagesPaneBase;
import com.solvalio.viewer.panes.standard.SearchPane;
import com.solvalio.viewer.panes.standard.TextSearcher;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.TextTool;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdf.form.submit.FormSubmitter;
import com.solvalio.viewer.state.ViewerState;
import com.solvalio.viewer.ViewerToolbar;
import com.solvalio.viewer.panels.AttachmentPanel;
import com.solvalio.notes.panels.CommentsPanel;
import com.solvalio.notes.panels.DocumentView;
import com.solvalio.notes.panels.SignaturesPanel;
import com.solvalio.notes.panels.ToolPanels;
import com.solvalio.pdf.IWindowHandler;
import com.solvalio.pdf.dialogs.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The page view core both windows embed: shows the pages of one PDF document one under the other
 * in a scroll pane, and moves through them, zooms, rotates the view and finds text. The viewer has
 * a root pane of its own; its glass pane is a page view that carries the active annotation tool
 * over all pages. Page numbers are 1-based, page indexes 0-based.
 */
public class Viewer extends JPanel implements ActionListener, KeyListener, IDocumentListener, PdfEventListener {

	/** Page view modes: all pages one under the other, or one page at a time; the facing modes show
	 * the pages two by two, the cover modes too with the first page alone on the right. */
	public static final int MODE_CONTINUOUS = 0;
	public static final int MODE_SINGLE_PAGE = 1;
	public static final int MODE_FACING = 2;
	public static final int MODE_FACING_CONTINUOUS = 3;
	public static final int MODE_COVER = 4;
	public static final int MODE_COVER_CONTINUOUS = 5;

	/** Zoom steps of zoomIn and zoomOut, in percent. */
	private static final double[] ZOOM_STEPS = { 10, 25, 50, 75, 100, 125, 150, 200, 300, 400, 800, 1600 };
	private static final double MIN_ZOOM = 5;
	private static final double MAX_ZOOM = 6400;
	private static final int PAGE_GAP = 8;

	/** The viewer mode new viewers and setMode set: ViewerActions.setViewerMode. */
	private static int viewerMode;

	protected JRootPane viewerRoot;
	protected JScrollPane scrollPane;
	protected ContentPanel pagesPanel;
	protected SidePanel panelParent;
	private IWindowHandler windowHandler;
	/** The panel above the side panes, where a pane can show its buttons. */
	protected JPanel panelOptions;
	/** The attachments pane; the base viewer has none. */
	protected AttachmentPanel attachmentPanel;
	protected JPanel dropPanel;
	/** The side panel of the comments pane; the base viewer shows it among its own side panes. */
	protected SidePanel commentsParent;
	/** The panel above the comments pane, where it can show its buttons. */
	protected JPanel commentsOptions;
	/** The view of the document's pages the drop panel gives, when it is one. */
	protected DocumentView documentView;
	/** The side panes of a subclass, made on first use by their getters; the base viewer has none. */
	protected CommentsPanel commentsPanel;
	protected SignaturesPanel signaturesPanel;
	protected ToolPanels toolPanels;
	/** The annotation selection a subclass makes on first use in getSelection. */
	protected Object selection;
	/** The listener every page component gets: a press on a page goes to pagesMousePressed. */
	protected MouseListener pageViewListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent me) {
			pagesMousePressed(me);
		}
	};
	/** The hand tool: with no tool active, a drag on the pages or between them scrolls them. */
	protected MouseAdapter dragScroller = new MouseAdapter() {
		private Point last;

		@Override
		public void mousePressed(MouseEvent me) {
			last = me.getLocationOnScreen();
		}

		@Override
		public void mouseDragged(MouseEvent me) {
			if (last == null || getActiveTool() != null || !SwingUtilities.isLeftMouseButton(me)) {
				return;
			}
			Point p = me.getLocationOnScreen();
			scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getValue() - (p.x - last.x));
			scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - (p.y - last.y));
			last = p;
		}
	};
	protected JSplitPane splitPane;
	/** The pane above the pages that holds the toolbars. */
	protected JRootPane toolbarPane;
	/** The toolbar of the object select button; made on first use by getSelectToolbar. */
	protected JToolBar selectToolbar;
	private ViewerToolbar mainToolbar;
	/** The text selection tool; made on first use by getTextTool. */
	protected TextTool textTool;
	/** The toggle buttons of the tools; made on first use by getToolButtonGroup. */
	protected ButtonGroup toolButtonGroup;
	/** Whether comments are shown on the pages. */
	protected boolean showComments = true;

	/** The layout of the pages in the pages panel. */
	protected PageLayout pageLayout = new PagesLayout();
	/** The find bar, made by createToolbar on the first Find; null when the viewer has none. */
	protected ToolbarProvider toolbar;
	protected StatusBar statusBar;
	/** The initial view (page mode) of documents that name none, or of all with the override. */
	protected ViewerPreferences viewPrefs = new ViewerPreferences();
	protected PagesPaneBase thumbnailsPane;
	protected BasePanel bookmarksPane;
	protected SearchPane searchPane;
	protected FieldsPane fieldsPane;

	private final DefaultListModel<Integer> thumbnailModel = new DefaultListModel<Integer>();
	private final JList<Integer> thumbnailList = new JList<Integer>(thumbnailModel);
	private final Map<Integer, ImageIcon> thumbnails = new HashMap<Integer, ImageIcon>();
	private final JTree bookmarkTree = new JTree(new DefaultTreeModel(null));

	private PdfDocumentReader document;
	private final Vector<PageComponent> pagePanels = new Vector<PageComponent>();
	private IPassword passwordProvider;

	/** Percent; 100 shows a page point as one pixel. */
	private double zoom = 100;
	private int viewRotation;
	private int currentPage;
	private int pageViewMode;
	private boolean fitPage;
	private boolean fitWidth;
	private boolean fitHeight;
	/** The pages shown, in order (1-based), for previous and next view; viewIndex is the one shown. */
	private final Vector<Integer> views = new Vector<Integer>();
	private int viewIndex = -1;
	private boolean busy;
	private boolean flag = true;
	private boolean invertColors;
	private boolean highlightFields;
	private boolean scrolling;
	private String title;

	private final ViewerState state = new ViewerState();

	private String lastSearch;
	private int lastSearchPage;

	public Viewer() {
		super(new BorderLayout());
		pageViewMode = viewerMode;

		pagesPanel = new ContentPanel(pageLayout);
		pagesPanel.setBackground(new Color(0x80, 0x80, 0x80));
		pagesPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				pagesMousePressed(me);
			}
		});
		pagesPanel.addMouseListener(dragScroller);
		pagesPanel.addMouseMotionListener(dragScroller);

		// The pages are the content pane of the viewer's own root pane, so its glass pane lies
		// over the pages only and the tools get their events in the pages' coordinates.
		viewerRoot = new JRootPane();
		viewerRoot.setContentPane(pagesPanel);
		viewerRoot.setGlassPane(new PageView());
		viewerRoot.getGlassPane().setVisible(false);

		scrollPane = new JScrollPane(viewerRoot);
		pagesPanel.setViewport(scrollPane.getViewport());
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(e -> scrollChanged(e));
		scrollPane.getViewport().addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				if (fitPage || fitWidth || fitHeight) {
					applyFit();
				}
			}
		});

		panelParent = new SidePanel(this);
		panelOptions = panelParent.getContainer();
		commentsParent = panelParent;
		commentsOptions = panelOptions;
		createSidePanes();
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelParent, scrollPane);
		splitPane.setDividerLocation(170);
		splitPane.setBorder(null);
		add(splitPane, BorderLayout.CENTER);
		toolbarPane = new JRootPane();
		add(toolbarPane, BorderLayout.NORTH);
		statusBar = new StatusBar();
		add(statusBar, BorderLayout.SOUTH);
		// The drop panel is made with the viewer, so the subclasses' constructors find what their
		// createDropPanel sets up.
		showDocumentView(false);

		setFocusable(true);
		addKeyListener(this);
	}

	/**
	 * The viewer's own root pane: its content pane is the pages panel (a ContentPanel), its glass
	 * pane the tool page view.
	 */
	@Override
	public JRootPane getRootPane() {
		return viewerRoot;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public static void setMode(int mode) {
		viewerMode = mode;
	}

	public int getPageViewMode() {
		return pageViewMode;
	}

	public void setPageViewMode(int mode) {
		applyViewMode(mode);
	}

	/**
	 * Shows the pages in a page view mode: MODE_CONTINUOUS, MODE_SINGLE_PAGE or a facing or cover mode.
	 */
	protected void applyViewMode(int mode) {
		// the pages laid out anew scroll the view, which makes the page at its top the current one
		int page = currentPage;
		pageViewMode = mode;
		layoutPages();
		scrollToPage(page, 0, 0);
	}

	public int getViewMode() {
		return pageViewMode;
	}

	/**
	 * The page layout code: 0 single page continuous (MODE_CONTINUOUS), 1 single page
	 * (MODE_SINGLE_PAGE), 2 to 5 facing, facing continuous, cover and cover continuous.
	 */
	public int getPageMode() {
		return pageViewMode;
	}

	public void setViewMode(int mode) {
		setPageViewMode(mode);
	}

	// ---------------------------------------------------------------- the document

	/**
	 * The open document, or null.
	 */
	public PdfDocumentReader getDocument() {
		return document;
	}

	public PdfDocumentReader getPDFDocument() {
		return document;
	}

	public PdfDocumentReader getPdfDocument() {
		return document;
	}

	public PdfDocumentReader getReader() {
		return document;
	}

	public PdfDocumentReader getOpenDocument() {
		return document;
	}

	public PdfDocumentReader getActiveDocument() {
		return document;
	}

	public PdfDocumentReader getDocumentReader() {
		return document;
	}

	public PdfDocumentReader getDocumentModel() {
		return document;
	}

	public PdfDocumentReader getLoadedDocument() {
		return document;
	}

	public PdfDocumentReader getModel() {
		return document;
	}

	public void setDocument(IPDFDocument doc) {
		applyDocument(doc, true);
	}

	public void setDocument(IPDFDocument doc, boolean changeView) {
		applyDocument(doc, changeView);
	}

	public void loadDocument(IPDFDocument doc, boolean changeView) {
		applyDocument(doc, changeView);
	}

	/**
	 * Shows a document, or none for null. With changeView the view starts at the first page, fitted
	 * to the window; otherwise page, zoom and rotation stay as they were, as far as the new document
	 * has the page.
	 */
	protected void applyDocument(IPDFDocument pdfDoc, boolean changeView) {
		if (document != null) {
			document.removeListener(this);
		}
		PdfDocumentReader doc = (PdfDocumentReader) pdfDoc;
		document = doc;
		lastSearch = null;
		stopEditing();

		pagePanels.clear();
		pagesPanel.removeAll();
		if (doc != null) {
			doc.addListener(this);
			for (int i = 0; i < doc.getPageCount(); i++) {
				PageComponent panel = createPageView(doc.getPage(i));
				panel.setScale(zoom / 100.0);
				if (panel instanceof PageView) {
					((PageView) panel).setViewRotation(viewRotation);
				}
				if (panel instanceof PagePanel && !showComments) {
					((PagePanel) panel).setShowComments(false);
				}
				panel.addMouseListener(dragScroller);
				panel.addMouseMotionListener(dragScroller);
				pagePanels.add(panel);
				pagesPanel.add(panel);
			}
		}

		int page = changeView || currentPage < 1 ? 1 : Math.min(currentPage, getPageCount());
		currentPage = doc == null || getPageCount() == 0 ? 0 : page;
		if (changeView) {
			fitPage = doc != null;
			fitWidth = false;
			fitHeight = false;
		}
		views.clear();
		viewIndex = -1;
		recordView(currentPage);
		layoutPages();
		showDocumentView(doc != null);
		updateSidePanes();
		updateStatusBar();
		if (fitPage || fitWidth || fitHeight) {
			applyFit();
		}
		scrollToPage(currentPage, 0, 0);
		firePropertyChange("document", null, doc);
		pageChanged(currentPage);
	}

	/**
	 * Makes the component of one page; subclasses give their own.
	 */
	protected PageComponent createPageView(IPDFPage page) {
		PagePanel panel = new PagePanel((PdfPage) page);
		panel.addMouseListener(pageViewListener);
		return panel;
	}

	/**
	 * The rendering hints the pages are drawn with.
	 */
	public RenderingHints getRenderOptions() {
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		return hints;
	}

	public void loadFile(String path) throws PDFException {
		loadFilePath(path, true);
	}

	protected void loadFilePath(String path, boolean showAllPages) throws PDFException {
		busy = true;
		try {
			applyDocument(new PdfDocumentReader(path, getPasswordProvider()), showAllPages);
		} finally {
			busy = false;
		}
	}

	public void loadDocument(DocumentSource source) throws PDFException {
		busy = true;
		try {
			applyDocument(new PdfDocumentReader(source, getPasswordProvider()), true);
		} finally {
			busy = false;
		}
	}

	public void loadStream(InputStream in) throws PDFException {
		busy = true;
		try {
			applyDocument(new PdfDocumentReader(in, getPasswordProvider()), true);
		} finally {
			busy = false;
		}
	}

	public void loadUrl(URL url) throws PDFException {
		try (InputStream in = url.openStream()) {
			loadStream(in);
		} catch (IOException ioe) {
			throw new PDFException(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Opens a file; a failure is shown to the user.
	 */
	public void openDocument(String path) {
		try {
			loadFile(path);
		} catch (PDFException e) {
			showError(e.getMessage(), e);
		}
	}

	/**
	 * Asks for a PDF file and opens it.
	 */
	public void showOpenDialog(Viewer viewer) throws PDFException {
		JFileChooser chooser = new JFileChooser(getFile() != null ? getFile().getParentFile() : null);
		chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
		if (chooser.showOpenDialog(viewer) == JFileChooser.APPROVE_OPTION) {
			viewer.loadFile(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Closes the document; the viewer shows no pages.
	 */
	public void close() {
		applyDocument(null, true);
	}

	/**
	 * Closes the document. With ask, a document with changes is closed only when the user agrees
	 * to lose them; an unchanged one closes without a question.
	 *
	 * @return false when the document stays open
	 */
	public boolean closeDocument(boolean ask) {
		if (ask && document != null && document.isModified()) {
			int answer = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), "Close " + getDisplayName() + " without saving the changes?",
					getDisplayName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (answer != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		close();
		return true;
	}

	/**
	 * Closes the document; with force, without a question.
	 */
	public boolean close(boolean force) {
		return closeDocument(!force);
	}

	public boolean isNull() {
		return document == null;
	}

	/**
	 * The id of the open document: the path of its file, or for a document without one the name
	 * of its source; null while no document is open.
	 */
	public String getId() {
		if (getDocument() == null) {
			return null;
		}
		File file = getFile();
		return file != null ? file.getAbsolutePath() : getDocument().getDataSource().getName();
	}

	public File getFile() {
		return document == null ? null : document.getFile();
	}

	public String getFilePath() {
		File f = getFile();
		return f == null ? null : f.getPath();
	}

	/**
	 * Points the open document at the file it was just written to.
	 */
	public void setFilePath(String path) throws PDFException {
		if (getDocument() != null) {
			getDocument().setSourcePath(path);
		}
	}

	/**
	 * The title set with setTitle, else the file's name, else an empty string.
	 */
	public String getDisplayName() {
		if (title != null) {
			return title;
		}
		File f = getFile();
		return f == null ? "" : f.getName();
	}

	public void setTitle(Object owner, String title) {
		this.title = title;
	}

	public IPassword getPasswordProvider() {
		return passwordProvider;
	}

	public void setPasswordHandler(IPassword passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void print(PrintSettings printSettings) throws PDFPermissionException, PrinterException {
		if (document != null) {
			PermissionChecker.checkPrinting(document);
			if (printSettings != null) {
				document.setPrintSettings(printSettings);
			}
			PrinterJob job = PrinterJob.getPrinterJob();
			if (getDisplayName() != null) {
				job.setJobName(getDisplayName());
			}
			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			job.setPageable(createPrintable(job, attributes, printSettings));
			// A cancelled dialog prints nothing.
			if (job.printDialog(attributes)) {
				job.print(attributes);
			}
		}
	}

	/**
	 * Makes the pages print sends to the printer job; subclasses set a formatter on them.
	 */
	protected PrintRenderer createPrintable(PrinterJob job, PrintRequestAttributeSet printRequestAttributes, PrintSettings settings) {
		return new PrintRenderer(job, document, printRequestAttributes, settings);
	}

	// ---------------------------------------------------------------- pages

	public int getPageCount() {
		return pagePanels.size();
	}

	/**
	 * The page number shown, 1-based; 0 without a document.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentPageNumber() {
		return currentPage;
	}

	public int getPageNumber() {
		return currentPage;
	}

	/**
	 * The index of the page shown, 0-based; -1 without a document.
	 */
	public int getCurrentPageIndex() {
		return currentPage - 1;
	}

	/**
	 * Goes to a page number, 1-based; numbers out of range go to the first or last page.
	 */
	public void setPage(int pageNumber) {
		scrollToPage(pageNumber, 0, 0);
	}

	public void setPageNumber(int pageNumber) {
		setPage(pageNumber);
	}

	public void setCurrentPageNumber(int pageNumber) {
		setPage(pageNumber);
	}

	public void setPageIndex(int pageIndex) {
		setPage(pageIndex + 1);
	}

	public void goToPage(int pageNumber, int x, int y) {
		scrollToPage(pageNumber, x, y);
	}

	/**
	 * Shows the page with the given 1-based number.
	 */
	public void gotoPage(int pageNumber) {
		setPage(pageNumber);
	}

	/**
	 * Shows the first page of the next row: the next page, or the next two in the facing and cover
	 * modes.
	 */
	public void nextPage() {
		int page = currentPage + 1;
		while (page <= getPageCount() && pageRow(page - 1) == pageRow(currentPage - 1)) {
			page++;
		}
		setPage(page);
	}

	/**
	 * Shows the first page of the row before.
	 */
	public void previousPage() {
		int page = currentPage - 1;
		while (page > 1 && (pageRow(page - 1) == pageRow(currentPage - 1) || pageRow(page - 2) == pageRow(page - 1))) {
			page--;
		}
		setPage(page);
	}

	public void firstPage() {
		setPage(1);
	}

	public void lastPage() {
		setPage(getPageCount());
	}

	/**
	 * Scrolls so that the point (x, y), in the page's pixels, is at the top left of the view.
	 */
	public void scrollToPage(int pageNumber, int x, int y) {
		if (getPageCount() == 0) {
			return;
		}
		pageNumber = Math.max(1, Math.min(getPageCount(), pageNumber));
		boolean changed = pageNumber != currentPage;
		currentPage = pageNumber;
		if (isPaged()) {
			layoutPages();
		}
		PageComponent panel = getPagePanel(pageNumber);
		// The view takes its new size now, so the position is not clamped to the old one; the
		// scroll bar's moves meanwhile name no page.
		scrolling = true;
		scrollPane.validate();
		JViewport vp = scrollPane.getViewport();
		Dimension view = pagesPanel.getPreferredSize();
		int px = Math.max(0, Math.min(panel.getX() + x, view.width - vp.getExtentSize().width));
		int py = Math.max(0, Math.min(panel.getY() - (x == 0 && y == 0 ? PAGE_GAP : 0) + y, view.height - vp.getExtentSize().height));
		try {
			vp.setViewPosition(new Point(px, py));
		} finally {
			scrolling = false;
		}
		if (changed) {
			pageChanged(currentPage);
		}
	}

	/**
	 * Scrolls to a point of a page, in the page's pixels; with center it is put in the middle of
	 * the view.
	 */
	public void scrollToPosition(int pageNumber, int x, int y, boolean center) {
		if (!center) {
			scrollToPage(pageNumber, x, y);
			return;
		}
		Dimension extent = scrollPane.getViewport().getExtentSize();
		scrollToPage(pageNumber, x - extent.width / 2, y - extent.height / 2);
	}

	/**
	 * The component of a page number, 1-based; null when there is no such page.
	 */
	public PageComponent getPagePanel(int pageNumber) {
		if (pageNumber < 1 || pageNumber > pagePanels.size()) {
			return null;
		}
		return pagePanels.get(pageNumber - 1);
	}

	/**
	 * The component of the page shown.
	 */
	public PageComponent getPagePanel() {
		return getPagePanel(currentPage);
	}

	public PageComponent getPageView(int pageNumber) {
		return getPagePanel(pageNumber);
	}

	public PageComponent getPageComponent(int pageNumber) {
		return getPagePanel(pageNumber);
	}

	public int getPageViewCount() {
		return pagePanels.size();
	}

	/**
	 * The index, 0-based, of the page under a point of the viewer's root pane (the pages'
	 * coordinates, where the glass pane and its tools get their events), or -1 when no page is
	 * there.
	 */
	public int pageIndexAt(int x, int y) {
		Point p = SwingUtilities.convertPoint(viewerRoot, x, y, pagesPanel);
		for (int i = 0; i < pagePanels.size(); i++) {
			PageComponent panel = pagePanels.get(i);
			if (panel.isVisible() && panel.getBounds().contains(p)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Renders a page again, index 0-based.
	 */
	public void repaintPage(int pageIndex) {
		PageComponent panel = getPagePanel(pageIndex + 1);
		if (panel instanceof PageView) {
			((PageView) panel).refreshAnnotations();
		} else if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * The panel of the pages, to draw them again after their content changed.
	 */
	public com.solvalio.swing.view.panels.ViewerPanel getViewPanel() {
		return this::refresh;
	}

	/**
	 * Shows the outline of the document again, after bookmarks were added or taken out.
	 */
	public void refreshBookmarks() {
		updateSidePanes();
	}

	/**
	 * Renders every page again.
	 */
	public void refresh() {
		for (int i = 0; i < pagePanels.size(); i++) {
			repaintPage(i);
		}
		// the thumbnails too are rendered again, as they are shown
		thumbnails.clear();
		thumbnailList.repaint();
	}

	/**
	 * Viewer listeners, each with the property and component listeners that tell it what happens:
	 * a document shown is documentOpened, another page, another zoom or a new size is viewerUpdated.
	 */
	private final java.util.Map<com.solvalio.viewer.events.ViewerListener, java.util.EventListener[]> viewerListeners = new java.util.HashMap<>();

	public void addViewerListener(com.solvalio.viewer.events.ViewerListener listener) {
		if (listener == null || viewerListeners.containsKey(listener)) {
			return;
		}
		java.beans.PropertyChangeListener documentListener = e -> {
			if ("document".equals(e.getPropertyName())) {
				if (e.getNewValue() != null) {
					listener.documentOpened(this);
				}
			} else if ("page".equals(e.getPropertyName()) || "zoom".equals(e.getPropertyName())) {
				listener.viewerUpdated(this);
			}
		};
		java.awt.event.ComponentListener sizeListener = new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				listener.viewerUpdated(Viewer.this);
			}
		};
		addPropertyChangeListener(documentListener);
		addComponentListener(sizeListener);
		viewerListeners.put(listener, new java.util.EventListener[] { documentListener, sizeListener });
	}

	/**
	 * Tells the viewer listeners that take output preview changes of the new settings.
	 */
	public void fireOutputPreviewChanged(com.solvalio.o.f.OutputPreviewSettings settings) {
		for (com.solvalio.viewer.events.ViewerListener listener : new java.util.ArrayList<>(viewerListeners.keySet())) {
			if (listener instanceof com.solvalio.viewer.listeners.ViewerListener) {
				((com.solvalio.viewer.listeners.ViewerListener) listener).onOutputPreviewChanged(settings);
			}
		}
	}

	public void removeViewerListener(com.solvalio.viewer.events.ViewerListener listener) {
		java.util.EventListener[] bridges = viewerListeners.remove(listener);
		if (bridges != null) {
			removePropertyChangeListener((java.beans.PropertyChangeListener) bridges[0]);
			removeComponentListener((java.awt.event.ComponentListener) bridges[1]);
		}
	}

	public void update() {
		layoutPages();
		refresh();
	}

	/**
	 * Called when another page becomes the page shown; page number 1-based.
	 */
	public void pageChanged(int pageNumber) {
		if (pageNumber >= 1 && pageNumber <= thumbnailModel.size() && thumbnailList.getSelectedIndex() != pageNumber - 1) {
			thumbnailList.setSelectedIndex(pageNumber - 1);
			thumbnailList.ensureIndexIsVisible(pageNumber - 1);
		}
		recordView(pageNumber);
		updateStatusBar();
		firePropertyChange("page", -1, pageNumber);
	}

	/**
	 * Adds a page shown to the views; the views after the one shown are dropped, as in a browser.
	 */
	private void recordView(int pageNumber) {
		if (pageNumber < 1 || (viewIndex >= 0 && views.get(viewIndex) == pageNumber)) {
			return;
		}
		views.setSize(viewIndex + 1);
		views.add(pageNumber);
		viewIndex = views.size() - 1;
	}

	/**
	 * The view history as it is now (see previousView and nextView).
	 */
	public com.solvalio.viewer.history.HistoryState getHistoryState() {
		return new com.solvalio.viewer.history.HistoryState(views, viewIndex);
	}

	/**
	 * Goes back to a view history from getHistoryState, and to its current page.
	 */
	public void restoreState(com.solvalio.viewer.history.HistoryState state) {
		if (state == null) {
			return;
		}
		views.clear();
		views.addAll(state.getPages());
		viewIndex = Math.min(state.getIndex(), views.size() - 1);
		if (viewIndex >= 0) {
			setPage(views.get(viewIndex));
		}
	}

	/**
	 * Shows the PDF file at path again, unless the document shown was read from it.
	 */
	public void restoreSource(String path) throws PDFException {
		if (path == null || (document != null && document.getDataSource() != null && path.equals(document.getDataSource().getPath()))) {
			return;
		}
		setDocument(new PdfDocumentReader(path, passwordProvider), false);
	}

	/**
	 * History listeners: a document shown is onChangeRecorded, another page of it onChangeCommitted.
	 */
	public void addListener(com.solvalio.viewer.history.LicenseKey listener) {
		addPropertyChangeListener(e -> {
			if ("document".equals(e.getPropertyName())) {
				listener.onChangeRecorded(this);
			} else if ("page".equals(e.getPropertyName())) {
				listener.onChangeCommitted(this);
				listener.onChangeFinished(this, true);
			}
		});
	}

	/**
	 * The Undo and Redo items of the Edit menu of the window that holds the viewer (its
	 * getUndoItem and getRedoItem); until the viewer is in such a window, items of its own.
	 */
	public UndoRedoItems getUndoRedoItems() {
		return new UndoRedoItems();
	}

	public class UndoRedoItems {

		private final java.awt.Window window = SwingUtilities.getWindowAncestor(Viewer.this);

		public javax.swing.JMenuItem getUndoItem() {
			return windowItem("getUndoItem"); //$NON-NLS-1$
		}

		public javax.swing.JMenuItem getRedoItem() {
			return windowItem("getRedoItem"); //$NON-NLS-1$
		}

		private javax.swing.JMenuItem windowItem(String getter) {
			if (window != null) {
				try {
					Object item = window.getClass().getMethod(getter).invoke(window);
					if (item instanceof javax.swing.JMenuItem) {
						return (javax.swing.JMenuItem) item;
					}
				} catch (ReflectiveOperationException e) {
					// a window without an Edit menu
				}
			}
			return new javax.swing.JMenuItem();
		}
	}

	/**
	 * Goes back to the page shown before.
	 */
	public void previousView() {
		if (viewIndex > 0) {
			viewIndex--;
			setPage(views.get(viewIndex));
		}
	}

	/**
	 * Goes forward again to the page shown after, once previousView went back.
	 */
	public void nextView() {
		if (viewIndex < views.size() - 1) {
			viewIndex++;
			setPage(views.get(viewIndex));
		}
	}

	/**
	 * The page shown follows the scroll bar: it is the page at the middle of the view's top half.
	 */
	protected void scrollChanged(AdjustmentEvent ae) {
		if (scrolling || pagePanels.isEmpty() || isPaged()) {
			return;
		}
		Rectangle view = scrollPane.getViewport().getViewRect();
		int probe = view.y + view.height / 4;
		for (int i = 0; i < pagePanels.size(); i++) {
			PageComponent panel = pagePanels.get(i);
			if (probe < panel.getY() + panel.getHeight() + PAGE_GAP) {
				if (i + 1 != currentPage) {
					currentPage = i + 1;
					pageChanged(currentPage);
				}
				return;
			}
		}
	}

	protected void pagesMousePressed(MouseEvent me) {
		requestFocusInWindow();
		if (me.isPopupTrigger()) {
			showPageContextMenu(SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), pagesPanel));
		}
	}

	/**
	 * Shows the page context menu (createContextMenu) at a point of the pages panel.
	 */
	public void showPageContextMenu(Point popupLoc) {
		JPopupMenu menu = createContextMenu();
		if (menu != null) {
			menu.show(pagesPanel, popupLoc.x, popupLoc.y);
		}
	}

	/**
	 * The top left of the part of the pages shown, in the pages panel's pixels.
	 */
	public Point getViewPosition() {
		return scrollPane.getViewport().getViewPosition();
	}

	public void setViewPosition(Point p) {
		scrollPane.validate();
		scrollPane.getViewport().setViewPosition(p);
	}

	public int getVerticalScrollPolicy() {
		return scrollPane.getVerticalScrollBarPolicy();
	}

	/**
	 * A JScrollPane vertical scroll bar policy, or java.awt.ScrollPane's SCROLLBARS_ALWAYS (1), as
	 * full screen passes it for bars that are kept (the wheel still scrolls) but given no size.
	 */
	public void setVerticalScrollPolicy(int policy) {
		scrollPane.setVerticalScrollBarPolicy(policy == java.awt.ScrollPane.SCROLLBARS_ALWAYS ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : policy);
	}

	public int getHorizontalScrollPolicy() {
		return scrollPane.getHorizontalScrollBarPolicy();
	}

	/**
	 * A JScrollPane horizontal scroll bar policy, or java.awt.ScrollPane's SCROLLBARS_ALWAYS (1).
	 */
	public void setHorizontalScrollPolicy(int policy) {
		scrollPane.setHorizontalScrollBarPolicy(policy == java.awt.ScrollPane.SCROLLBARS_ALWAYS ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : policy);
	}

	/**
	 * The colour around the pages.
	 */
	public Color getPageBackground() {
		return pagesPanel.getBackground();
	}

	public void setPageBackground(Color color) {
		pagesPanel.setBackground(color);
	}

	// ---------------------------------------------------------------- zoom and rotation

	/**
	 * The zoom in percent.
	 */
	public double getZoom() {
		return zoom;
	}

	public double getZoomPercent() {
		return zoom;
	}

	/**
	 * The zoom as a factor: 1.0 at 100%.
	 */
	public double getScale() {
		return zoom / 100.0;
	}

	public void setZoom(double percent) {
		fitPage = false;
		fitWidth = false;
		fitHeight = false;
		applyZoom(percent);
	}

	private void applyZoom(double percent) {
		percent = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, percent));
		if (percent == zoom) {
			return;
		}
		double old = zoom;
		zoom = percent;
		for (PageComponent panel : pagePanels) {
			panel.setScale(zoom / 100.0);
		}
		// the old view position over the new sizes names no page: the page shown stays
		scrolling = true;
		try {
			layoutPages();
		} finally {
			scrolling = false;
		}
		scrollToPage(currentPage, 0, 0);
		updateStatusBar();
		firePropertyChange("zoom", old, zoom);
	}

	/**
	 * Sets the zoom for a number of zoom steps (negative: out) of a gesture.
	 */
	public interface ZoomCallback {
		void zoom(int steps);
	}

	/**
	 * Zooms by steps through the callback and keeps the point under p (in the viewer's root pane)
	 * where it is. With commit the zoom ends there, else the gesture goes on until commitZoom.
	 */
	public void zoomAt(Point p, ZoomCallback callback, int steps, boolean commit) {
		JViewport viewport = scrollPane.getViewport();
		Point at = SwingUtilities.convertPoint(viewerRoot, p, viewport);
		Point position = viewport.getViewPosition();
		double oldZoom = zoom;
		callback.zoom(steps);
		double f = zoom / oldZoom;
		setViewPosition(new Point(Math.max(0, (int) Math.round((position.x + at.x) * f) - at.x), Math.max(0, (int) Math.round((position.y + at.y) * f) - at.y)));
		if (commit) {
			commitZoom(true);
		}
	}

	/**
	 * Ends a zoom gesture: the pages are laid out at the zoom reached and, with repaint, drawn again.
	 */
	public void commitZoom(boolean repaint) {
		layoutPages();
		if (repaint) {
			for (PageComponent panel : pagePanels) {
				panel.repaint();
			}
		}
	}

	public void zoomIn() {
		for (double step : ZOOM_STEPS) {
			if (step > zoom + 0.01) {
				setZoom(step);
				return;
			}
		}
		setZoom(zoom * 2);
	}

	public void zoomOut() {
		for (int i = ZOOM_STEPS.length - 1; i >= 0; i--) {
			if (ZOOM_STEPS[i] < zoom - 0.01) {
				setZoom(ZOOM_STEPS[i]);
				return;
			}
		}
		setZoom(zoom / 2);
	}

	/**
	 * Fits the whole page shown in the view, and keeps it fitted when the view is resized.
	 */
	public void fit() {
		fitPage = true;
		fitWidth = false;
		fitHeight = false;
		applyFit();
	}

	public void fitPage() {
		fit();
	}

	/**
	 * Fits the width of the page shown in the view, and keeps it fitted when the view is resized.
	 */
	public void fitWidth() {
		fitPage = false;
		fitWidth = true;
		fitHeight = false;
		applyFit();
	}

	/**
	 * Fits the height of the page shown in the view, and keeps it fitted when the view is resized.
	 */
	public void fitHeight() {
		fitPage = false;
		fitWidth = false;
		fitHeight = true;
		applyFit();
	}

	public void actualSize() {
		setZoom(100);
	}

	private void applyFit() {
		PageComponent panel = getPagePanel(Math.max(1, currentPage));
		Dimension extent = scrollPane.getViewport().getExtentSize();
		if (panel == null || extent.width <= 0 || extent.height <= 0) {
			return;
		}
		// The page's size at 100%, as shown (turned by the rotation).
		Dimension shown = panel.getPreferredSize();
		double w = shown.width / panel.getScale();
		double h = shown.height / panel.getScale();
		// The gaps and a vertical scroll bar's width are left free.
		double availW = extent.width - 2 * PAGE_GAP - (fitWidth ? scrollPane.getVerticalScrollBar().getPreferredSize().width : 0);
		double availH = extent.height - 2 * PAGE_GAP;
		double scale = fitWidth ? availW / w : fitHeight ? availH / h : Math.min(availW / w, availH / h);
		applyZoom(Math.floor(scale * 1000) / 10.0);
	}

	/**
	 * The rotation the view adds to the pages, in degrees clockwise.
	 */
	public int getViewRotation() {
		return viewRotation;
	}

	public int getRotation() {
		return viewRotation;
	}

	public void setViewRotation(int rotation) {
		rotation = ((rotation % 360) + 360) % 360;
		if (rotation == viewRotation) {
			return;
		}
		viewRotation = rotation;
		for (PageComponent panel : pagePanels) {
			if (panel instanceof PageView) {
				((PageView) panel).setViewRotation(viewRotation);
			}
		}
		layoutPages();
		if (fitPage || fitWidth || fitHeight) {
			applyFit();
		}
		scrollToPage(currentPage, 0, 0);
	}

	/** Listeners of the user's turns of the view, as the editor's document actions register them. */
	private final java.util.List<com.solvalio.pdf.view.PageNavigator> navigationListeners = new java.util.ArrayList<>();

	public void addNavigationListener(com.solvalio.pdf.view.PageNavigator listener) {
		if (listener != null && !navigationListeners.contains(listener)) {
			navigationListeners.add(listener);
		}
	}

	public void rotateClockwise() {
		setViewRotation(viewRotation + 90);
	}

	public void rotateCounterClockwise() {
		setViewRotation(viewRotation - 90);
	}

	/**
	 * The part of the view's pages shown, in the pages panel's pixels.
	 */
	public Rectangle2D getViewBounds() {
		return scrollPane.getViewport().getViewRect();
	}

	// ---------------------------------------------------------------- find

	/**
	 * Finds text on the pages after the one the last search found it on (after the page shown for
	 * a new search), going round to the first page, and shows the page it is on.
	 *
	 * @return the page number the text is on, 0 when no page has it
	 */
	public int findText(String text, boolean matchCase) {
		if (document == null || text == null || text.length() == 0) {
			return 0;
		}
		// A search for the text last found goes on after its page; a new one starts on the page shown.
		int start = text.equals(lastSearch) && lastSearchPage > 0 ? lastSearchPage : Math.max(0, currentPage - 1);
		lastSearch = text;
		String needle = matchCase ? text : text.toLowerCase(Locale.ROOT);
		int count = getPageCount();
		for (int n = 0; n < count; n++) {
			int index = (start + n) % count;
			try {
				String pageText = document.extractText(index);
				if (pageText != null && (matchCase ? pageText : pageText.toLowerCase(Locale.ROOT)).contains(needle)) {
					lastSearchPage = index + 1;
					setPage(index + 1);
					return index + 1;
				}
			} catch (PDFException | RuntimeException e) {
				Logger.log(e);
			}
		}
		lastSearchPage = 0;
		return 0;
	}

	/**
	 * The viewer's find bar, made on first use; null for a viewer without one.
	 */
	public ToolbarProvider getToolbarPanel() {
		if (toolbar == null) {
			toolbar = createToolbar();
		}
		return toolbar;
	}

	/**
	 * Asks for the text to find and finds it.
	 */
	public void openSearch() {
		if (document == null) {
			return;
		}
		if (toolbar == null) {
			toolbar = createToolbar();
		}
		if (toolbar != null) {
			toolbar.open();
			return;
		}
		String text = JOptionPane.showInputDialog(this, "Find", lastSearch);
		if (text != null && text.length() > 0 && findText(text, false) == 0) {
			JOptionPane.showMessageDialog(this, "\"" + text + "\" not found.", "Find", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Makes the viewer's find bar; the base viewer has none and asks for the text in a dialog.
	 */
	protected ToolbarProvider createToolbar() {
		return null;
	}

	// ---------------------------------------------------------------- editing and events

	/**
	 * The commands that leave the active tool active: page navigation, zoom and view rotation.
	 * They are kept as a Vector in the client property "ToolNoCancel", made once per viewer.
	 */
	protected void initNoCancelActions() {
		if (getClientProperty("ToolNoCancel") == null) {
			Vector<String> noCancel = new Vector<String>();
			for (String cmd : new String[] { "NextPage", "PreviousPage", "FirstPage", "LastPage", "GoToPage", "ZoomIn", "ZoomOut", "FitToPage",
					"FitToWidth", "ActualSize", "RotateView", "RotateViewCCW" }) {
				noCancel.add(cmd);
			}
			putClientProperty("ToolNoCancel", noCancel);
		}
	}

	/**
	 * The list of page thumbnails in the side panel: item i is page i + 1.
	 */
	public JList<Integer> getThumbnailList() {
		return thumbnailList;
	}

	public ButtonGroup getToolButtonGroup() {
		if (toolButtonGroup == null) {
			toolButtonGroup = new ButtonGroup();
		}
		return toolButtonGroup;
	}

	/**
	 * The tool buttons and items: selecting one deselects the others.
	 */
	public ButtonGroup getToolItems() {
		return getToolButtonGroup();
	}

	/**
	 * No tool button stays selected and the active tool stops.
	 */
	public void deselectTools() {
		getToolButtonGroup().clearSelection();
		AnnotationTool tool = getActiveTool();
		if (tool != null) {
			tool.cancel();
		}
	}

	/**
	 * Closes the open popup menus.
	 */
	public void closePopups() {
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	public void showUnsupportedFileType(String message) {
		JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), message, getDisplayName(), JOptionPane.WARNING_MESSAGE);
	}

	public boolean isCommentsVisible() {
		return showComments;
	}

	/**
	 * Shows or hides the comment components on the pages and renders the pages again.
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
		for (int i = 0; i < pagePanels.size(); i++) {
			if (pagePanels.get(i) instanceof PagePanel) {
				((PagePanel) pagePanels.get(i)).setShowComments(showComments);
			}
			repaintPage(i);
		}
	}

	public boolean isInvertColors() {
		return invertColors;
	}

	/**
	 * Shows the pages with their colors inverted (light text on a dark page) or as they are.
	 */
	public void setInvertColors(boolean invertColors) {
		this.invertColors = invertColors;
		for (int i = 0; i < pagePanels.size(); i++) {
			pagePanels.get(i).repaint();
		}
	}

	public boolean isHighlightFields() {
		return highlightFields;
	}

	/**
	 * Shows the areas of the form fields tinted on the pages, or not.
	 */
	public void setHighlightFields(boolean highlightFields) {
		this.highlightFields = highlightFields;
		for (int i = 0; i < pagePanels.size(); i++) {
			pagePanels.get(i).repaint();
		}
	}

	/**
	 * Runs a document action as far as the viewer can: go-to actions and the page navigation
	 * named actions move to their page.
	 */
	public void executeAction(Action action) {
		if (action instanceof GoToAction) {
			GoToAction goTo = (GoToAction) action;
			if (goTo.getPage() != null) {
				setPage(goTo.getPage().getPageIndex() + 1);
			} else if (goTo.getNamedDestination() == null) {
				setPage(goTo.getPageNumber() + 1);
			}
		} else if (action instanceof NamedAction) {
			String name = ((NamedAction) action).getName();
			if ("NextPage".equalsIgnoreCase(name)) {
				nextPage();
			} else if ("PrevPage".equalsIgnoreCase(name)) {
				previousPage();
			} else if ("FirstPage".equalsIgnoreCase(name)) {
				firstPage();
			} else if ("LastPage".equalsIgnoreCase(name)) {
				lastPage();
			} else if ("Print".equalsIgnoreCase(name)) {
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Print"));
			}
		} else if (action instanceof SubmitFormAction) {
			submitForm((SubmitFormAction) action);
		}
	}

	/**
	 * Sends the form's data where a submit-form action names: posted to its http(s) URL, or mailed
	 * for a mailto URL, in the format its flags ask for (the whole document for the PDF flag). A
	 * form with an empty required field is not sent. A text or HTML reply is shown to the user, an
	 * FDF or XFDF reply fills the form.
	 */
	protected void submitForm(SubmitFormAction action) {
		final PdfDocumentReader document = getDocument();
		try {
			FormSubmitter.submit(action, document.getAcroForm(), new FormSubmitter.SubmitCallback() {
				@Override
				public void writeTo(OutputStream stream) throws IOException, PDFException {
					document.save(stream);
				}

				@Override
				public void handleResponse(int code, String type, InputStream responseStream) throws PDFException {
					String mime = type == null ? "" : type.split(";")[0].trim(); //$NON-NLS-1$ //$NON-NLS-2$
					if (mime.equalsIgnoreCase(FormSubmitter.MIME_FDF)) {
						document.importFdf(responseStream);
					} else if (mime.equalsIgnoreCase(FormSubmitter.MIME_XFDF)) {
						document.importXfdf(responseStream);
					} else if (mime.equalsIgnoreCase(FormSubmitter.MIME_TEXT) || mime.equalsIgnoreCase(FormSubmitter.MIME_HTML)) {
						try {
							String reply = new String(responseStream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
							JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(Viewer.this), reply, getDisplayName(), JOptionPane.INFORMATION_MESSAGE);
						} catch (IOException e) {
							throw new PDFException(e.getMessage(), e);
						}
					}
				}

				@Override
				public boolean hasEmptyRequiredFields() {
					return document.hasRequiredEmptyFields();
				}
			}, new EmailSender(this), getClass().getSimpleName());
		} catch (PDFException e) {
			showError(e.getMessage(), e);
		}
	}

	/**
	 * Makes the main toolbar; subclasses give their own.
	 */
	protected ViewerToolbar createMainToolbar() {
		return new ViewerToolbar();
	}

	/**
	 * The main toolbar, made on first use and joined to this viewer. The viewer does not place it;
	 * its owner puts it in the toolbar pane or elsewhere.
	 */
	public ViewerToolbar getMainToolbar() {
		if (mainToolbar == null) {
			mainToolbar = createMainToolbar();
			mainToolbar.install(this);
		}
		return mainToolbar;
	}

	protected void createSelectToolbar() {
		selectToolbar = new JToolBar();
	}

	public JToolBar getSelectToolbar() {
		if (selectToolbar == null) {
			createSelectToolbar();
			initSelectToolbar();
		}
		return selectToolbar;
	}

	protected void initSelectToolbar() {
		selectToolbar.setFloatable(false);
	}

	/**
	 * The text selection tool, made on first use.
	 */
	protected TextTool getTextTool() {
		if (textTool == null) {
			textTool = new TextTool(this);
		}
		return textTool;
	}

	/**
	 * Makes the text selection tool the tool of the pages.
	 */
	public void activateTextTool() {
		getTextTool().activate(this, (PageView) viewerRoot.getGlassPane());
	}

	/**
	 * True when the viewer shows its toolbars with large icons.
	 */
	public boolean useLargeIcons() {
		return ComponentUtils.isLargeIcons(this);
	}

	/**
	 * The base viewer has no toolbar of its own; subclasses size their toolbar icons here.
	 */
	protected void updateToolbarIcons() {
	}

	/**
	 * The selection and editing of page objects are handled by the viewer itself.
	 */
	public Viewer getSelectionHandler() {
		return this;
	}

	public Viewer getEditingHandler() {
		return this;
	}

	/**
	 * The pane that shows the document and its current page: the viewer itself.
	 */
	public Viewer getDocumentPane() {
		return this;
	}

	/**
	 * Nothing is selected in the base viewer.
	 */
	public void clearSelection() {
	}

	/**
	 * Ends the edit of the active tool, keeping it.
	 */
	/**
	 * Ends selecting: clears the selection and deselects the active tool.
	 */
	public void cancelSelection() {
		clearSelection();
		deselectTools();
	}

	public void stopEditing() {
		((PageView) viewerRoot.getGlassPane()).finishEditing();
	}

	public AnnotationTool getActiveTool() {
		return ((PageView) viewerRoot.getGlassPane()).getActiveTool();
	}

	/**
	 * True while a document is being opened.
	 */
	public boolean isBusy() {
		return busy;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public ViewerState getState() {
		return state;
	}

	public ViewerState getViewerState() {
		return state;
	}

	/**
	 * Lays the pages out now, so that a page's size and place can be read before it is painted.
	 */
	public void prepareForPage(int pageNumber, boolean scrollTo) {
		scrollPane.validate();
		if (scrollTo) {
			setPage(pageNumber);
		}
	}

	/**
	 * Back to the first page fitted in the view, with no view rotation and no tool.
	 */
	public void reset() {
		AnnotationTool tool = getActiveTool();
		if (tool != null) {
			tool.deactivate();
		}
		viewRotation = 0;
		for (PageComponent panel : pagePanels) {
			if (panel instanceof PageView) {
				((PageView) panel).setViewRotation(0);
			}
		}
		fit();
		setPage(1);
	}

	/**
	 * Shows the same page at the same zoom and rotation as another viewer.
	 */
	public void copyStateFrom(Viewer other) {
		fitPage = other.fitPage;
		fitWidth = other.fitWidth;
		setViewRotation(other.getViewRotation());
		applyZoom(other.getZoom());
		setPage(other.getCurrentPage());
	}

	/**
	 * The document's events, as document events.
	 */
	@Override
	public void onEvent(PdfEvent event) {
		documentChanged(new DocumentEvent(event.getSource(), event.getType(), event.getPageIndex(), event.getData()));
	}

	/**
	 * Pages inserted or removed (types 3 and 4) rebuild the pages; a change on one page renders it
	 * and its thumbnail again.
	 */
	@Override
	public void documentChanged(DocumentEvent de) {
		if (de.getEventType() == 3 || de.getEventType() == 4) {
			applyDocument(document, false);
		} else if (de.getPageIndex() >= 0) {
			// The page has already dropped its render cache (repaintPage would fire this event again).
			PageComponent panel = getPagePanel(de.getPageIndex() + 1);
			if (panel instanceof PageView) {
				((PageView) panel).invalidateImage();
			}
			if (panel != null) {
				panel.repaint();
			}
			thumbnails.remove(de.getPageIndex());
			thumbnailList.repaint();
		}
	}

	/**
	 * The viewer's commands: open, close, print, page navigation, zoom, view rotation and find.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd == null) {
			return;
		}
		try {
			if (cmd.equals("Open")) {
				showOpenDialog(this);
			} else if (cmd.equals("Close")) {
				closeDocument(true);
			} else if (cmd.equals("Print")) {
				print(new PrintSettings(true, true, false, false));
			} else if (cmd.equals("NextPage")) {
				nextPage();
			} else if (cmd.equals("PreviousPage") || cmd.equals("PrevPage")) {
				previousPage();
			} else if (cmd.equals("FirstPage")) {
				firstPage();
			} else if (cmd.equals("LastPage")) {
				lastPage();
			} else if (cmd.equals("GoToPage")) {
				String s = JOptionPane.showInputDialog(this, "Page (1 - " + getPageCount() + ")", Integer.toString(currentPage));
				if (s != null) {
					setPage(Integer.parseInt(s.trim()));
				}
			} else if (cmd.equals("ZoomIn")) {
				zoomIn();
			} else if (cmd.equals("ZoomOut")) {
				zoomOut();
			} else if (cmd.equals("FitToPage") || cmd.equals("ZoomFitPage")) {
				fit();
			} else if (cmd.equals("FitToWidth") || cmd.equals("ZoomFitWidth")) {
				fitWidth();
			} else if (cmd.equals("FitToHeight")) {
				fitHeight();
			} else if (cmd.equals("PreviousView")) {
				previousView();
			} else if (cmd.equals("NextView")) {
				nextView();
			} else if (cmd.equals("ActualSize")) {
				actualSize();
			} else if (cmd.equals("RotateView") || cmd.equals("RotateViewCW")) {
				rotateClockwise();
			} else if (cmd.equals("RotateViewCCW")) {
				rotateCounterClockwise();
			} else if (cmd.equals("Find")) {
				openSearch();
			} else if (cmd.equals("StopSelect")) {
				cancelSelection();
			}
		} catch (PDFException | PrinterException | NumberFormatException ex) {
			showError(ex.getMessage(), ex);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_PAGE_DOWN:
			nextPage();
			// the page turn alone: the tab pane does not switch the document on Ctrl+Page Down as well
			e.consume();
			break;
		case KeyEvent.VK_PAGE_UP:
			previousPage();
			e.consume();
			break;
		case KeyEvent.VK_HOME:
			if (e.isControlDown()) {
				firstPage();
			}
			break;
		case KeyEvent.VK_END:
			if (e.isControlDown()) {
				lastPage();
			}
			break;
		default:
			// the keys of the active tool (the text tool's Ctrl+C), as the glass pane hands them on
			if (getActiveTool() != null) {
				getActiveTool().keyPressed(e);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (getActiveTool() != null) {
			getActiveTool().keyReleased(e);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Reports a failure to the user, as showError does.
	 */
	public void handleException(String message, Throwable t) {
		showError(message, t);
	}

	public void showError(String message, Throwable t) {
		Logger.log(t);
		// the callers name what failed (Save, Convert To - PDF/A ...); the reason is the throwable's
		com.solvalio.pdf.dialogs.MessageDialog.showErrorWithException(this, message != null ? message : String.valueOf(t), t.getMessage(), t);
	}

	// ---------------------------------------------------------------- the empty view

	/**
	 * Makes the panel shown while no document is open; subclasses give their own.
	 */
	protected JPanel createDropPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(getPageBackground());
		JLabel label = new JLabel("No document open", JLabel.CENTER);
		label.setForeground(Color.WHITE);
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Shows the pages and side panes with a document, the drop panel without one. The drop panel
	 * is made on the first call; when it is a DocumentView it is also the viewer's document view.
	 */
	protected void showDocumentView(boolean hasDocument) {
		Container content = this;
		if (dropPanel == null) {
			dropPanel = createDropPanel();
			if (dropPanel instanceof DocumentView) {
				documentView = (DocumentView) dropPanel;
			}
		}
		if (hasDocument) {
			if (dropPanel != null && dropPanel.getParent() == content) {
				content.remove(dropPanel);
			}
			if (splitPane.getParent() != content) {
				content.add(splitPane, BorderLayout.CENTER);
			}
		} else {
			if (splitPane.getParent() == content) {
				content.remove(splitPane);
			}
			if (dropPanel != null && dropPanel.getParent() != content) {
				content.add(dropPanel, BorderLayout.CENTER);
			}
		}
		content.revalidate();
		content.repaint();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Without a document the drop panel shows again.
		if (document == null) {
			showDocumentView(false);
		}
	}

	// ---------------------------------------------------------------- side panes

	public SidePanel getSidePanel() {
		return panelParent;
	}

	public SidePanel getViewerPanel() {
		return panelParent;
	}

	public AttachmentPanel getAttachmentPanel() {
		return attachmentPanel;
	}

	/**
	 * The view of the document's pages, once the drop panel has been made; null in the base viewer.
	 */
	public DocumentView getDocumentView() {
		return documentView;
	}

	/**
	 * The selected annotations; the base viewer selects none.
	 */
	public Object getSelection() {
		return selection;
	}

	/** The text format controls of this view; made on first use by wnd. */
	private com.solvalio.notes.format.TextFormatControls textFormatControls;

	/** The appearance controls of this view; made on first use by ind. */
	private com.solvalio.notes.format.AppearanceControls appearanceControls;

	/** The page components selected in this view. */
	private final com.solvalio.pdf.xfa.SelectionModel selectionModel = new com.solvalio.pdf.xfa.SelectionModel();

	/**
	 * The text format controls (font, size, colour, styles) of this view.
	 */
	public com.solvalio.notes.format.TextFormatControls wnd() {
		if (textFormatControls == null) {
			textFormatControls = new com.solvalio.notes.format.TextFormatControls();
		}
		return textFormatControls;
	}

	/**
	 * The appearance controls (fill, border, width, opacity) of this view.
	 */
	public com.solvalio.notes.format.AppearanceControls ind() {
		if (appearanceControls == null) {
			appearanceControls = new com.solvalio.notes.format.AppearanceControls();
		}
		return appearanceControls;
	}

	/**
	 * The page components selected in this view.
	 */
	public com.solvalio.pdf.xfa.SelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * The document whose permissions limit what may be edited; null while none is open.
	 */
	public PdfDocumentReader getSecurity() {
		return getDocument();
	}

	/**
	 * The handler of the annotation components' mouse events, which holds the selected annotation
	 * components: the viewer's selection.
	 */
	public com.solvalio.notes.AnnotationSelection getAnnotationHandler() {
		return (com.solvalio.notes.AnnotationSelection) getSelection();
	}

	public ToolPanels getToolPanels() {
		if (toolPanels == null) {
			createToolPanels();
		}
		return toolPanels;
	}

	protected void createToolPanels() {
	}

	public CommentsPanel getCommentsPanel() {
		if (commentsPanel == null) {
			createCommentsPanel();
		}
		return commentsPanel;
	}

	protected void createCommentsPanel() {
	}

	public SignaturesPanel getSignaturesPanel() {
		if (signaturesPanel == null) {
			createSignaturesPanel();
		}
		return signaturesPanel;
	}

	protected void createSignaturesPanel() {
	}

	/**
	 * What takes imported form data before the document; the base viewer has none.
	 */
	public FormDataHandler getFormDataHandler() {
		return null;
	}

	/**
	 * Makes what a document asks of the window this viewer sits in (open another document, close
	 * this one); the base viewer has no window of its own and gives none.
	 */
	protected IWindowHandler createWindowHandler() {
		return null;
	}

	/**
	 * What a document (a link, a script) asks of the window this viewer sits in: made once by
	 * createWindowHandler; null when the viewer has no window.
	 */
	public IWindowHandler getDocumentManager() {
		if (windowHandler == null) {
			windowHandler = createWindowHandler();
		}
		return windowHandler;
	}

	/**
	 * Makes the menu a right click on a page shows; the base viewer has none.
	 */
	protected JPopupMenu createContextMenu() {
		return null;
	}

	/**
	 * The pages pane (thumbnails) and the bookmarks pane (the document's outline); a click on an
	 * entry goes to its page.
	 */
	protected void createSidePanes() {
		thumbnailList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Fixed cells: only the thumbnails scrolled into view are rendered.
		thumbnailList.setFixedCellWidth(140);
		thumbnailList.setFixedCellHeight(150);
		thumbnailList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
				label.setText(Integer.toString(index + 1));
				label.setIcon(getThumbnail(index));
				label.setHorizontalAlignment(JLabel.CENTER);
				label.setHorizontalTextPosition(JLabel.CENTER);
				label.setVerticalTextPosition(JLabel.BOTTOM);
				return label;
			}
		});
		thumbnailList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && thumbnailList.getSelectedIndex() >= 0 && thumbnailList.getSelectedIndex() + 1 != currentPage) {
				setPage(thumbnailList.getSelectedIndex() + 1);
			}
		});
		createThumbnailsPane();

		bookmarkTree.setRootVisible(false);
		bookmarkTree.setShowsRootHandles(true);
		// The titles come from the document: the label shows them as text, never as HTML.
		DefaultTreeCellRenderer titleRenderer = new DefaultTreeCellRenderer();
		titleRenderer.putClientProperty("html.disable", Boolean.TRUE);
		bookmarkTree.setCellRenderer(titleRenderer);
		bookmarkTree.addTreeSelectionListener(e -> {
			Object node = bookmarkTree.getLastSelectedPathComponent();
			if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() instanceof BookmarkEntry) {
				int index = ((BookmarkEntry) ((DefaultMutableTreeNode) node).getUserObject()).pageIndex;
				if (index >= 0) {
					setPage(index + 1);
				}
			}
		});
		bookmarksPane = new BasePanel(this, panelParent, panelOptions);
		bookmarksPane.add(new JScrollPane(bookmarkTree), BorderLayout.CENTER);
		panelParent.addPane("Bookmarks", bookmarksPane);
		searchPane = createSearchPane();
		panelParent.addPane("Search", searchPane);
		fieldsPane = new FieldsPane(this, panelParent, panelOptions);
		panelParent.addPane("Fields", fieldsPane);
	}

	public FieldsPane getFieldsPane() {
		return fieldsPane;
	}

	/**
	 * Makes the search pane of the side panel; it finds text through getTextSearcher.
	 */
	protected SearchPane createSearchPane() {
		return new SearchPane(getTextSearcher(), this, panelParent, panelOptions);
	}

	public SearchPane getSearchPane() {
		return searchPane;
	}

	/**
	 * Finds text in the pages' extracted text.
	 */
	public TextSearcher getTextSearcher() {
		return (text, matchCase, pageIndex) -> {
			List<Integer> pages = new ArrayList<Integer>();
			if (document == null || text == null || text.length() == 0) {
				return pages;
			}
			String needle = matchCase ? text : text.toLowerCase(Locale.ROOT);
			int first = pageIndex < 0 ? 0 : pageIndex;
			int last = pageIndex < 0 ? getPageCount() - 1 : Math.min(pageIndex, getPageCount() - 1);
			for (int index = first; index <= last; index++) {
				try {
					String pageText = document.extractText(index);
					if (pageText != null && (matchCase ? pageText : pageText.toLowerCase(Locale.ROOT)).contains(needle)) {
						pages.add(index);
					}
				} catch (PDFException | RuntimeException e) {
					Logger.log(e);
				}
			}
			return pages;
		};
	}

	/**
	 * Puts the pages pane of createPagesPane in the side panel; a window with a thumbnails pane of
	 * its own makes and adds that one instead.
	 */
	protected void createThumbnailsPane() {
		thumbnailsPane = createPagesPane();
		panelParent.addPane("Pages", thumbnailsPane);
	}

	/**
	 * Makes the pages pane (the thumbnails) of the side panel.
	 */
	protected PagesPaneBase createPagesPane() {
		return new PagesPaneBase(this, panelParent, panelOptions);
	}

	public PagesPaneBase getThumbnailsPane() {
		return thumbnailsPane;
	}

	public BasePanel getBookmarksPane() {
		return bookmarksPane;
	}

	private BasePanel bookmarkOptions;

	/**
	 * The bookmarks pane with its options and actions; the plain bookmarks pane unless a viewer
	 * makes one of its own.
	 */
	protected BasePanel createBookmarkOptions() {
		return getBookmarksPane();
	}

	/**
	 * The bookmarks pane createBookmarkOptions makes, made on first use; a pane of the viewer's
	 * own takes the place of the plain pane's content in the side panel.
	 */
	public BasePanel getBookmarkOptions() {
		if (bookmarkOptions == null) {
			bookmarkOptions = createBookmarkOptions();
			if (bookmarkOptions != bookmarksPane && bookmarksPane != null) {
				bookmarksPane.removeAll();
				bookmarksPane.add(bookmarkOptions, BorderLayout.CENTER);
				bookmarksPane.revalidate();
			}
		}
		return bookmarkOptions;
	}

	public JTree getBookmarkTree() {
		return bookmarkTree;
	}

	/**
	 * Shows the side panel as a PDF page mode asks: UseNone hides it, UseThumbs shows the pages
	 * pane, UseOutlines the bookmarks pane; any other mode shows it as it is.
	 */
	public void setPageMode(String pageMode) {
		panelParent.setPanelVisible(!"UseNone".equals(pageMode));
		if ("UseThumbs".equals(pageMode)) {
			panelParent.selectPane("Pages");
		} else if ("UseOutlines".equals(pageMode)) {
			panelParent.selectPane("Bookmarks");
		}
	}

	public ViewerPreferences getViewPrefs() {
		return viewPrefs;
	}

	/**
	 * The page view over all pages (the viewer root's glass pane) that carries the active tool.
	 */
	public PageView getPageView() {
		return (PageView) viewerRoot.getGlassPane();
	}

	public PageLayout getPageLayout() {
		return pageLayout;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Shows the page shown, the page count and the zoom in the status bar.
	 */
	protected void updateStatusBar() {
		if (statusBar != null) {
			statusBar.update(currentPage, getPageCount(), zoom);
		}
	}

	/**
	 * The side panes show the pages and the outline of the document now open.
	 */
	protected void updateSidePanes() {
		thumbnails.clear();
		thumbnailModel.clear();
		for (int i = 0; i < getPageCount(); i++) {
			thumbnailModel.addElement(i);
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		if (document != null) {
			try {
				Bookmark outline = document.getOutlineRoot();
				if (outline != null) {
					addBookmarks(root, outline);
				}
			} catch (RuntimeException e) {
				Logger.log(e);
			}
		}
		bookmarkTree.setModel(new DefaultTreeModel(root));
		fieldsPane.refresh();
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			bookmarkTree.expandRow(i);
		}
		// The page mode the document names, else the viewer's, picks the pane; with none the
		// outline is shown when there is one. FullScreen asks the window for its full screen.
		String pageMode = document != null && document.getPageMode() != null && !getViewPrefs().isOverridePageMode()
				? document.getPageMode() : getViewPrefs().getPageMode();
		if ("UseThumbs".equals(pageMode) && thumbnailModel.size() > 0) {
			panelParent.selectPane("Pages");
		} else if (root.getChildCount() > 0 && thumbnailModel.size() > 0) {
			panelParent.selectPane("Bookmarks");
		} else {
			panelParent.selectPane("Pages");
		}
		if ("FullScreen".equals(pageMode)) {
			toggleFullScreen();
		}
	}

	/**
	 * Called when the document opens in the FullScreen page mode; a window that has a full screen
	 * offers it here, or shows its side panel as the document asks outside full screen.
	 */
	protected void toggleFullScreen() {
	}

	private void addBookmarks(DefaultMutableTreeNode node, Bookmark bookmark) {
		List<Bookmark> children = bookmark.getChildren();
		if (children == null) {
			return;
		}
		for (Bookmark child : children) {
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new BookmarkEntry(child.getTitle(), bookmarkPage(child)));
			node.add(childNode);
			addBookmarks(childNode, child);
		}
	}

	/**
	 * The index of the page a bookmark goes to, or -1 when it goes to none.
	 */
	private int bookmarkPage(Bookmark bookmark) {
		Vector actions = bookmark.getActions();
		if (actions == null) {
			return -1;
		}
		for (Object action : actions) {
			if (action instanceof GoToAction) {
				GoToAction goTo = (GoToAction) action;
				if (goTo.getPage() != null) {
					return goTo.getPage().getPageIndex();
				}
				if (goTo.getNamedDestination() == null) {
					return goTo.getPageNumber();
				}
			}
		}
		return -1;
	}

	/**
	 * The thumbnail of a page, index 0-based: the page rendered to fit 120 pixels.
	 */
	protected ImageIcon getThumbnail(int index) {
		ImageIcon icon = thumbnails.get(index);
		if (icon == null && document != null && index < document.getPageCount()) {
			PdfPage page = document.getPage(index);
			double size = Math.max(page.getCropWidth(), page.getCropHeight());
			int dpi = Math.max(1, (int) (72 * 120 / Math.max(1, size)));
			try {
				icon = new ImageIcon(page.renderImage(dpi));
			} catch (PDFException | RuntimeException e) {
				Logger.log(e);
				icon = new ImageIcon(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB));
			}
			thumbnails.put(index, icon);
		}
		return icon;
	}

	private static class BookmarkEntry {
		final String title;
		final int pageIndex;

		BookmarkEntry(String title, int pageIndex) {
			this.title = title;
			this.pageIndex = pageIndex;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	// ---------------------------------------------------------------- layout

	/**
	 * Lays the pages out again after their sizes changed.
	 */
	protected void layoutPages() {
		for (int i = 0; i < pagePanels.size(); i++) {
			pagePanels.get(i).setVisible(!isPaged() || pageRow(i) == pageRow(currentPage - 1));
		}
		pagesPanel.layoutContent();
	}

	/**
	 * Whether one page or one pair of pages is shown at a time.
	 */
	private boolean isPaged() {
		return pageViewMode == MODE_SINGLE_PAGE || pageViewMode == MODE_FACING || pageViewMode == MODE_COVER;
	}

	/**
	 * The row a page (index 0-based) is shown in: two pages a row in the facing and cover modes.
	 */
	private int pageRow(int index) {
		return pageViewMode >= MODE_COVER ? (index + 1) / 2 : pageViewMode >= MODE_FACING ? index / 2 : index;
	}

	/**
	 * The visible pages one under the other, each centred, with a gap around them; in the facing
	 * and cover modes two by two, a gap apart about the middle.
	 */
	private class PagesLayout implements PageLayout {

		@Override
		public int getPageGap() {
			return PAGE_GAP;
		}

		/**
		 * The anchor point: the top left corner of the first page, one gap in from the edges.
		 */
		public int getAnchorX() {
			return PAGE_GAP;
		}

		public int getAnchorY() {
			return PAGE_GAP;
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			if (pageViewMode >= MODE_FACING) {
				return layoutRows(parent, false);
			}
			int w = 0;
			int h = PAGE_GAP;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = c.getPreferredSize();
					w = Math.max(w, d.width);
					h += d.height + PAGE_GAP;
				}
			}
			Insets in = parent.getInsets();
			return new Dimension(w + 2 * PAGE_GAP + in.left + in.right, h + in.top + in.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			if (pageViewMode >= MODE_FACING) {
				layoutRows(parent, true);
				return;
			}
			Insets in = parent.getInsets();
			int width = parent.getWidth() - in.left - in.right;
			int y = in.top + PAGE_GAP;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = c.getPreferredSize();
					c.setBounds(in.left + Math.max(PAGE_GAP, (width - d.width) / 2), y, d.width, d.height);
					y += d.height + PAGE_GAP;
				}
			}
		}

		/**
		 * The visible pages in rows of two, the left page of a row ending and the right one
		 * starting half a gap from the middle; placed when place is set. Gives the size they take.
		 */
		private Dimension layoutRows(Container parent, boolean place) {
			Insets in = parent.getInsets();
			int middle = place ? in.left + Math.max(parent.getWidth() - in.left - in.right, layoutRows(parent, false).width - in.left - in.right) / 2 : 0;
			int w = 0;
			int y = in.top + PAGE_GAP;
			int rowHeight = 0;
			Component[] pages = parent.getComponents();
			for (int i = 0, row = pageRow(0); i < pages.length; i++) {
				if (pages[i].isVisible()) {
					if (pageRow(i) != row) {
						row = pageRow(i);
						y += rowHeight > 0 ? rowHeight + PAGE_GAP : 0;
						rowHeight = 0;
					}
					Dimension d = pages[i].getPreferredSize();
					w = Math.max(w, d.width);
					rowHeight = Math.max(rowHeight, d.height);
					if (place) {
						boolean left = (pageViewMode >= MODE_COVER ? i + 1 : i) % 2 == 0;
						pages[i].setBounds(left ? middle - PAGE_GAP / 2 - d.width : middle + PAGE_GAP / 2, y, d.width, d.height);
					}
				}
			}
			return new Dimension(2 * w + 3 * PAGE_GAP + in.left + in.right, y + rowHeight + PAGE_GAP + in.bottom);
		}
	}
}
