package com.solvalio.pdfStudioViewer.controller;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.StartupNotification;
import com.solvalio.bean.NotesBean;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.history.RecentFiles;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.cloud.CloudAccountStore;
import com.solvalio.pdfStudio.cloud.ServiceCredentials;
import com.solvalio.pdfStudio.cloud.XodoDriveProvider;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PageMap;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.Version;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.pdfStudioViewer.restrictions.DefaultRestrictions;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.settings.ActionSettings;
import com.solvalio.shared.outline.tree.BookmarkTree;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * The reader's application: reads the settings, opens the windows (a DocumentTabController with
 * its MainFrame each), opens files into their tabs, and saves the settings and ends the program
 * when the last window closes. StudioApp extends it for the editor. Nothing here reads a license:
 * the edition stays -1 and the copy runs restricted until a subclass applies one.
 */
public class ViewerController implements MainWindowApi, StartupNotification.Listener {

	/**
	 * The edition every library lock was given; -1 while no license has been applied.
	 */
	protected static int edition = -1;

	/**
	 * ContentAdd commands of the annotation tools that stay selected after use.
	 */
	private static final Set<String> stickyTools = new HashSet<String>();

	/**
	 * Pages sent to the printer in this session.
	 */
	protected static int printPageCount = 0;

	protected Version appInfo;
	protected AppPreferences settings;
	protected String title = ""; //$NON-NLS-1$
	protected static boolean compactMenu = true;
	protected boolean runAsMac = false;
	protected boolean restartPending = false;

	/**
	 * The hidden frame whose menu bar is the application menu while no window is open (Mac).
	 */
	protected MainFrame mainFrame = null;
	protected static JPopupMenu popupMenu = null;
	protected PageMap dockLayout;
	protected PageMap fingerDockLayout;
	protected RecentFiles statusBar;

	/**
	 * Which document has the focus; a document whose load failed is no longer focused.
	 */
	protected final DocumentFocus documentFocus = new DocumentFocus();

	/**
	 * A panel that lists what the open documents offer, refreshed when the menus of an edition
	 * are shown or hidden; null while there is none.
	 */
	protected Refreshable documentPanel = null;

	/**
	 * Holds the focused document.
	 */
	public static class DocumentFocus {
		private NotesViewer focusedDocument;

		public NotesViewer getFocusedDocument() {
			return focusedDocument;
		}

		public void setFocusedDocument(NotesViewer document) {
			focusedDocument = document;
		}
	}

	/**
	 * A component that shows its content again on refresh.
	 */
	public interface Refreshable {
		void refresh();
	}

	/**
	 * Handles the commands of the application menu (those not tied to a window).
	 */
	protected ActionListener appActionHandler = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispatchCommand(e);
		}
	};

	/**
	 * Every open window, in the order they were opened.
	 */
	private final Vector<DocumentTabController> windows = new Vector<DocumentTabController>();
	private final Map<String, ButtonModel> buttonModels = new HashMap<String, ButtonModel>();

	{
		// The application-wide toggles the windows share: whether the mini toolbar shows over a
		// selected comment.
		buttonModels.put("MiniToolbar", new javax.swing.JToggleButton.ToggleButtonModel()); //$NON-NLS-1$
	}
	private JFrame sharedFrame = null;
	private boolean restarting = false;
	private String lastPath = null;
	private ActionSettings ribbonTree = null;

	/**
	 * For subclasses that make their own settings.
	 */
	protected ViewerController() {
	}

	public ViewerController(Version appInfo) {
		this.appInfo = appInfo;
		settings = new ViewerSettings();
		dockLayout = new DefaultRestrictions(new File(ViewerSettings.dataDir, "dock.xml")); //$NON-NLS-1$
		fingerDockLayout = new DefaultRestrictions(new File(ViewerSettings.dataDir, "fingerdock.xml")); //$NON-NLS-1$
		statusBar = new RecentFiles(ViewerSettings.dataDir, settings);
	}

	/**
	 * Reads the settings, sets the look and feel and opens the first window with the files named
	 * on the command line; with none it shows its start screen.
	 */
	public void startup(String[] args, long startTime) {
		checkJavaVersion();

		// A broken settings file is logged and the defaults are used.
		try {
			settings.initializeApp(this);
		} catch (Throwable x) {
			AppLog.logError(x, "settings.xml"); //$NON-NLS-1$
		}

		try {
			initLookAndFeel();
			compactMenu = settings.isRibbonToolbars();
			title = getWindowTitle();
			applyScreenResolution();
			AppLog.logInfo("User Settings Directory: " + settings.getAppDataDir()); //$NON-NLS-1$
			AppLog.logInfo("Demo Mode: " + isRestricted()); //$NON-NLS-1$
		} catch (Throwable x) {
			AppLog.logError(x, "Problem with startup"); //$NON-NLS-1$
		}

		StartupNotification.registerStartupListener(this);
		StartupNotification.setHandleQuit(false);

		if (Platform.isMac() || runAsMac) {
			buildMainFrame();
		}

		DocumentTabController c = createFrame(args, false);
		// the start screen; a file named turns to the viewer when it opens, once the window is shown
		c.selectHomeTask(true);
		AppLog.logElapsed(startTime, "Startup"); //$NON-NLS-1$
	}

	protected void checkJavaVersion() {
		AppLog.logInfo("Java " + System.getProperty("java.version")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The program's theme, the one the settings name (see LookAndFeels), with the program's keys.
	 */
	protected void initLookAndFeel() {
		String laf = settings.getLookFeel();
		try {
			com.solvalio.pdfStudio.gui.conversion.LookAndFeels.install(laf);
		} catch (Exception x) {
			AppLog.logError(x, "Look and feel " + laf); //$NON-NLS-1$
		}
	}

	/**
	 * The pages are drawn at the resolution the settings hold (the views read it from there).
	 */
	public void applyScreenResolution() {
		AppLog.logInfo("Screen resolution: " + settings.getScreenResolution()); //$NON-NLS-1$
	}

	protected void reloadDisplayScale() {
		applyScreenResolution();
		refreshAppearance(false, false);
	}

	/**
	 * Creates, registers and shows a window and opens the named files in its tabs.
	 */
	protected DocumentTabController createFrame(String[] fileNames, boolean forceMaximize) {
		DocumentTabController c = new DocumentTabController(this);
		windows.add(c);
		setupWindow(c, fileNames, forceMaximize);
		// Help > About of the window is the application's About, as on the hidden frame's menu
		c.getAppSettings().getAboutItem().setActionCommand("About"); //$NON-NLS-1$
		c.getAppSettings().getAboutItem().addActionListener(appActionHandler);
		c.getAppSettings().setVisible(true);
		c.onFrameReady();
		return c;
	}

	/**
	 * Places the window where the settings left the last one; once it opens, the window's start
	 * step (openStartupFiles) opens the named files, each in its own tab. Closing the window is left
	 * to closeSessionWindow, so unsaved changes can stop it.
	 */
	protected void setupWindow(DocumentTabController c, String[] fileNames, boolean forceMaximize) {
		MainFrame frame = c.getAppSettings();
		frame.setTitle(getWindowTitle());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		applyViewState(frame);
		if (frame.getWidth() <= 0 || frame.getHeight() <= 0) {
			frame.setSize(1024, 768);
			frame.setLocationRelativeTo(null);
		}
		if (forceMaximize) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}

		// the arguments together first, as a further start hands them on: "-register KEY"
		final List<String> files = new ArrayList<String>();
		if (fileNames != null && !handleLaunchArgument(String.join(" ", fileNames))) { //$NON-NLS-1$
			for (String fileName : fileNames) {
				if (!handleLaunchArgument(fileName)) {
					files.add(fileName);
				}
			}
		}
		// the window's start step runs once it opens, after the listeners added before (the
		// editor's licence prompt)
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				frame.removeWindowListener(this);
				c.openStartupFiles(e, files.toArray(new String[files.size()]));
			}
		});
	}

	/**
	 * Opens the PDF file at path as openFile with a File does; the main window shows any error.
	 */
	public DocumentTabController openFile(NotesViewer owner, String path) {
		return openFile(owner, new File(path), getMainFrame());
	}

	/**
	 * Opens a file; an error is shown and gives null.
	 */
	protected DocumentTabController openFile(NotesViewer owner, File fi, Component parent) {
		try {
			return openPath(owner, null, fi.getAbsolutePath());
		} catch (PDFException x) {
			showOpenError(parent, fi.getAbsolutePath(), x);
			return null;
		}
	}

	/**
	 * Loads a PDF file into the window of the given viewer (else the last window, else a new one):
	 * into its selected tab while that shows no document, else into a new tab. The file loaded is
	 * put first among the recent documents.
	 */
	protected DocumentTabController openPath(NotesViewer owner, String[] password, String filePath) throws PDFException {
		DocumentTabController c = findWindowFor(owner);
		if (c == null) {
			c = windows.isEmpty() ? createFrame(null, false) : windows.lastElement();
		}
		NotesViewer viewer = c.getDocument();
		if (viewer == null || viewer.getDocumentReader() != null) {
			viewer = c.getAppSettings().addNewTab();
		}
		if (password != null) {
			viewer.setPasswordHandler(toPassword(password));
		}
		try {
			viewer.loadFile(filePath);
		} catch (PDFException x) {
			// a file that does not open (a refused password) leaves no empty tab; the window's
			// only tab stays, as Close leaves it
			if (c.getAppSettings().getDocumentCount() > 1) {
				c.getAppSettings().closeDocument(viewer);
			}
			throw x;
		}
		settings.getUserSession().addRecentFile(viewer.getFile());
		c.getAppSettings().setActiveDocument(viewer);
		c.selectViewerTask(true);
		lastPath = new File(filePath).getAbsoluteFile().getParent();
		return c;
	}

	/**
	 * Opens a source in a new tab of the window of the given viewer; a file is put first among the
	 * recent documents, as openPath does. args are the start's arguments the editor's start step
	 * hands on, no passwords: the viewer asks for one.
	 */
	public DocumentTabController openDocument(NotesViewer owner, DocumentSource source, String[] args) throws PDFException {
		DocumentTabController c = findWindowFor(owner);
		if (c == null) {
			c = windows.isEmpty() ? createFrame(null, false) : windows.lastElement();
		}
		NotesViewer viewer = c.getDocument();
		if (viewer == null || viewer.getDocumentReader() != null) {
			viewer = c.getAppSettings().addNewTab();
		}
		viewer.setDocument(new PdfDocumentReader(source, viewer.getPasswordProvider()));
		if (source instanceof FileSource) {
			settings.getUserSession().addRecentFile(((FileSource) source).getFile());
		}
		c.getAppSettings().setActiveDocument(viewer);
		c.selectViewerTask(true);
		return c;
	}

	/**
	 * Opens a source in a new tab of the owner's window.
	 */
	public DocumentTabController openInTab(NotesViewer owner, DocumentSource source) throws PDFException {
		return openDocument(owner, source, null);
	}

	/**
	 * Shows a document that is already open in a new tab of the owner's window.
	 */
	public DocumentTabController addDocumentTab(NotesViewer owner, PdfDocumentReader document) throws PDFException {
		DocumentTabController c = findWindowFor(owner);
		if (c == null) {
			c = windows.isEmpty() ? createFrame(null, false) : windows.lastElement();
		}
		NotesViewer viewer = c.getAppSettings().addNewTab();
		viewer.setDocument(document);
		c.getAppSettings().setActiveDocument(viewer);
		return c;
	}

	public void openDocument(DocumentWindow owner, DocumentSource source) throws PDFException {
		DocumentTabController c = getDocumentController(owner);
		openDocument(c != null ? c.getDocument() : null, source, null);
	}

	@Override
	public ViewerHost openPdfPanelFor(NotesViewer panel, DocumentSource ds) throws PDFException {
		return openDocument(panel, ds, null);
	}

	@Override
	public ViewerHost openPdfPanel(DocumentSource ds) throws PDFException {
		return openDocument((NotesViewer) null, ds, null);
	}

	/**
	 * Keeps the file of a document opened for comparison among the recent files; the document is
	 * shown beside the active one, not in a tab of its own.
	 */
	public void openSource(PdfDocumentReader doc, String docTitle, File file, MainFrame frame) {
		getPreferences().getUserSession().addRecentFile(file);
	}

	/**
	 * Asks for files with the given filters and opens them in the window of the given viewer.
	 */
	public void openWithFilters(NotesViewer owner, FileFilter[] filters) {
		showFileChooser(owner, filters, filters != null && filters.length > 0 ? filters[0] : null);
	}

	@Override
	public void showFileChooser(Viewer panel, FileFilter[] ff, FileFilter selectedFilter) {
		JFileChooser chooser = new JFileChooser(getLastPath());
		chooser.setMultiSelectionEnabled(true);
		if (ff != null) {
			for (FileFilter f : ff) {
				chooser.addChoosableFileFilter(f);
			}
		}
		if (selectedFilter != null) {
			chooser.setFileFilter(selectedFilter);
		}
		NotesViewer owner = panel instanceof NotesViewer ? (NotesViewer) panel : null;
		DocumentTabController c = findWindowFor(owner);
		Component parent = c != null ? c.getAppSettings() : getMainFrame();
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			for (File f : chooser.getSelectedFiles()) {
				openFile(owner, f, parent);
			}
		}
	}

	@Override
	public boolean tryOpenDocument(NotesViewer panel, RecentFileAction nxtAction, boolean createNewTab) {
		return openFile(createNewTab ? null : panel, nxtAction.getFile(), getMainFrame()) != null;
	}

	/**
	 * The recent-files entry of a source, null when it has none.
	 */
	public RecentFileAction findRecentEntry(DocumentSource source) {
		if (!(source instanceof FileSource)) {
			return null;
		}
		File file = ((FileSource) source).getFile();
		RecentDocList list = settings.getUserSession();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (file.equals(list.getAction(i).getFile())) {
				return list.getAction(i);
			}
		}
		return null;
	}

	public RecentFileAction getRecentFile(DocumentSource source) {
		return findRecentEntry(source);
	}

	public RecentFileAction findRecentFile(DocumentSource source) {
		return findRecentEntry(source);
	}

	@Override
	public void replaceDocument(NotesViewer panel, PdfDocumentReader clone) throws PDFException {
		panel.setDocument(clone);
	}

	public static PdfDocumentReader createEmptyDocument() throws PDFException {
		return new PdfDocumentReader();
	}

	public static PdfDocumentReader openDocument(DocumentSource source, IPassword password) throws PDFException {
		return new PdfDocumentReader(source, password);
	}

	/**
	 * Reads a document from a stream source; the viewer is asked for the password when the
	 * document has one.
	 */
	protected PdfDocumentReader readDocumentStream(DocumentSource source, NotesViewer pane) throws PDFException {
		return openDocument(source, pane);
	}

	public static PdfDocumentReader openDocumentFromPath(String path, IPassword password) throws PDFException {
		return new PdfDocumentReader(path, password);
	}

	public static PdfDocumentReader loadDocument(String path, IPassword password) throws PDFException {
		return openDocumentFromPath(path, password);
	}

	private static IPassword toPassword(final String[] password) {
		return password == null ? null : new IPassword() {
			@Override
			public String[] getPasswords() {
				return password;
			}
		};
	}

	/**
	 * True while no license is applied: the paid items stay locked.
	 */
	public static boolean isRestricted() {
		return edition < 0;
	}

	/**
	 * Whether the tool of a ContentAdd command stays selected after use.
	 */
	public static boolean isToolEnabled(String command) {
		return stickyTools.contains(command);
	}

	public static void setToolEnabled(String command, boolean enabled) {
		if (enabled) {
			stickyTools.add(command);
		} else {
			stickyTools.remove(command);
		}
	}

	public static int getPrintPageCount() {
		return printPageCount;
	}

	// windows

	public DocumentTabController findWindowFor(NotesViewer document) {
		if (document == null) {
			return null;
		}
		for (DocumentTabController c : windows) {
			if (c.getAppSettings().isDocumentOpen(document)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The window that holds the given tab.
	 */
	public DocumentTabController getDocumentController(DocumentWindow document) {
		for (DocumentTabController c : windows) {
			if (c.getAppSettings().getTabbedDocuments().contains(document)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A window whose selected tab shows no document yet, for the next document to open in.
	 */
	public DocumentTabController findDocumentWindow(NotesViewer document) throws PDFException {
		for (DocumentTabController c : windows) {
			if (c.getDocument() != null && c.getDocument().getDocumentReader() == null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The window a dialog belongs to, null for none.
	 */
	public DocumentTabController findSessionForWindow(Component dialog) {
		Window owner = dialog instanceof Window ? ((Window) dialog).getOwner() : SwingUtilities.getWindowAncestor(dialog);
		for (DocumentTabController c : windows) {
			if (c.getAppSettings() == dialog || c.getAppSettings() == owner) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Whether the open documents of all windows reach the settings' MaxDocumentCount: then no
	 * further one is opened.
	 */
	public boolean checkDocumentLimit(NotesViewer document) {
		int count = 0;
		for (DocumentTabController c : windows) {
			count += c.getAppSettings().getTabbedDocuments().size();
		}
		return count >= settings.getMaxDocumentCount();
	}

	/**
	 * Whether another tab shows the given file.
	 */
	public boolean isFileOpenElsewhere(NotesViewer document, File file) {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if ((Object) viewer != document && viewer.getDocumentReader() != null && file.equals(viewer.getFile())) {
					return true;
				}
			}
		}
		return false;
	}

	public void updateWindow(MainFrame frame) {
		frame.setTitle(getWindowTitle());
	}

	/**
	 * Brings the menus of a window up to date with its active document.
	 */
	public void updateMenus(DocumentTabController c) {
		if (c != null) {
			c.updateSaveButtons();
		}
	}

	public void updateToolbars(DocumentTabController c) {
		if (c != null) {
			c.refreshToolbar();
		}
	}

	public void updateStatus(DocumentTabController c) {
		if (c != null) {
			updateWindow(c.getAppSettings());
		}
	}

	/**
	 * The window (its controller) of a frame, for panels laid over the frame's document.
	 */
	public ViewerHost getPortfolioSettings(MainFrame frame) {
		for (DocumentTabController c : windows) {
			if (c.getAppSettings() == frame) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Closes the XodoDrive connection: on the service too when asked and a setting names its
	 * address, and forgets the stored account when asked.
	 */
	public void signOutXodoDrive(boolean onServer, boolean forgetAccount) {
		XodoDriveProvider.logout(onServer && XodoAuth.getAuthBaseUrl() != null);
		if (forgetAccount) {
			settings.getStoredCredentials().removeAccounts(CloudAccountStore.CloudService.XodoDrive);
		}
	}

	/**
	 * The settings, under the name the menus read them by.
	 */
	public AppPreferences getSettings() {
		return getPreferences();
	}

	public ViewerHost getPortfolio(MainFrame frame) {
		return getPortfolioSettings(frame);
	}

	/**
	 * Lays out every window again except the given one (null for all), after a change to what the
	 * windows show.
	 */
	public void refreshViews(DocumentTabController except) {
		for (DocumentTabController c : windows) {
			if (c != except) {
				c.getAppSettings().validate();
				c.getAppSettings().repaint();
			}
		}
	}

	/**
	 * Selects a document in its window; null keeps each window's selection and lays it out again.
	 */
	public void setActiveDocument(NotesViewer document) {
		if (document == null) {
			refreshViews(null);
		} else {
			showWhenLoaded(document);
		}
	}

	/**
	 * Applies changed options to the mini toolbars of the open documents.
	 */
	public void closeMiniToolbar() {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer instanceof NotesBean) {
					((NotesBean) viewer).updatePropertiesPanel();
				}
			}
		}
	}

	/**
	 * Readies a tabbed window for a document about to be put in its active viewer (a new, imposed
	 * or converted document): a new tab becomes the active one, and the document shown stays open
	 * in its own tab. Its callers take a new tab that is left without a document away again.
	 */
	public void closeDocument(NotesViewer document, DocumentTabController window) {
		if (document.getDocumentReader() != null) {
			window.getAppSettings().setActiveDocument(window.getAppSettings().addNewTab());
		}
	}

	/**
	 * Closes every window but the given one.
	 */
	protected void closeOthers(DocumentTabController keep) {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			if (c != keep) {
				closeSessionWindow(c, true);
			}
		}
	}

	/**
	 * A new window opens maximized when the window it comes from is.
	 */
	public boolean shouldUseDocumentWay(DocumentTabController from) {
		return from != null && (from.getAppSettings().getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0;
	}

	/**
	 * Puts a window where the last one was closed; without such bounds, or when centering, it
	 * fills most of the main screen, centered.
	 */
	protected void placeWindow(MainFrame frame, boolean center) {
		Rectangle bounds = getViewBounds(frame);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		if (center || bounds.width <= 0 || bounds.height <= 0 || !screen.intersects(bounds)) {
			int width = screen.width * 9 / 10;
			int height = screen.height * 9 / 10;
			frame.setBounds(screen.x + (screen.width - width) / 2, screen.y + (screen.height - height) / 2, width, height);
		} else {
			frame.setBounds(bounds);
		}
	}

	/**
	 * Draws the open documents again once a license is applied; the pages carry the demo mark
	 * only while the copy runs restricted.
	 */
	protected void removeDemoWatermark(Component parent, boolean ask, boolean wasRestricted) {
		if (wasRestricted && !isRestricted()) {
			refreshViews(null);
		}
	}

	/**
	 * Connections to jar files read them fresh, so an updated install is seen.
	 */
	protected void prepareUpdateConnection() {
		URLConnection.setDefaultUseCaches("jar", false); //$NON-NLS-1$
	}

	protected void refreshMenus() {
		for (DocumentTabController c : windows) {
			updateMenus(c);
		}
	}

	protected void initToolbars() {
		for (DocumentTabController c : windows) {
			updateToolbars(c);
		}
	}

	/**
	 * Logs a home folder whose name the file system's encoding cannot hold; files under it may not
	 * be found.
	 */
	protected void checkUserHomeEncoding(MainFrame frame) {
		String home = System.getProperty("user.home"); //$NON-NLS-1$
		String encoding = System.getProperty("sun.jnu.encoding", Charset.defaultCharset().name()); //$NON-NLS-1$
		if (home != null && Charset.isSupported(encoding) && !Charset.forName(encoding).newEncoder().canEncode(home)) {
			AppLog.logWarning("User home " + home + " cannot be encoded in " + encoding); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Opens a page in the browser.
	 */
	public void openWebPage(String url) {
		try {
			Platform.openBrowser(url);
		} catch (PDFException e) {
			AppLog.logError(e, url);
		}
	}

	public void registerFrame(MainFrame frame) {
		updateWindow(frame);
	}

	public int getWindowCount() {
		return windows.size();
	}

	protected Vector getDocuments() {
		return windows;
	}

	/**
	 * Closes a window after each of its tabs has closed (a tab with changes asks first; a refusal
	 * keeps the window). The last window saves the settings and ends the program, unless another
	 * is about to open.
	 */
	public void closeSessionWindow(DocumentTabController activeWindow, boolean open) {
		MainFrame frame = activeWindow.getAppSettings();
		for (NotesViewer viewer : frame.getTabbedDocuments()) {
			frame.setActiveDocument(viewer);
			if (!viewer.close(false)) {
				return;
			}
		}
		settings.setDialogBounds(frame.getBounds());
		windows.remove(activeWindow);
		frame.dispose();
		if (windows.isEmpty() && !open) {
			saveSettings(null);
			onShutdown();
			AppLog.cleanup();
			System.exit(0);
		}
	}

	/**
	 * Runs once before the program ends.
	 */
	protected void onShutdown() {
	}

	/**
	 * After the ribbon editor changed which ribbons the windows show: each window builds its quick
	 * access toolbar and favourites band again from the reloaded ribbons.
	 */
	public void refreshRibbonStates() {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			if (c.getMenuLayout() != null) {
				c.getMenuLayout().rebuildTaskbar();
				c.getMenuLayout().rebuildCustomBand();
			}
		}
	}

	/**
	 * After the ribbon editor saved edits to the ribbons the windows already show: each window
	 * builds its favourites band again from the reloaded ribbons.
	 */
	public void saveRibbonsAndRefresh() {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			if (c.getMenuLayout() != null) {
				c.getMenuLayout().rebuildCustomBand();
			}
		}
	}

	/**
	 * The measurement unit chosen in the options (already stored in the preferences) is shown by
	 * every window: the windows are laid out and painted again.
	 */
	public void applyDocumentOption(String unitName) {
		refreshViews(null);
	}

	/**
	 * Whether saving writes a temporary file first and then replaces the document's file.
	 */
	public void applyFlagToAll(boolean createTempOnSave) {
		getPreferences().setCreateTempOnSave(createTempOnSave);
	}

	/**
	 * Whether the window titles mark documents with unsaved changes; the titles are set again.
	 */
	public void setDockingEnabled(boolean modifiedOnTitleBar) {
		getPreferences().setModOnTitlebar(modifiedOnTitleBar);
		refreshTitle();
	}

	/**
	 * Whether addresses written in a document's text open as links.
	 */
	public void setFlagForAll(boolean createLinksFromUrls) {
		getPreferences().setCreateLinksFromUrls(createLinksFromUrls);
	}

	/**
	 * Puts the ruler units chosen in the options on the rulers of every open document that shows
	 * rulers.
	 */
	public void setAllViewMode(int units) {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getViewSettings() != null) {
					viewer.setViewSettings(new com.solvalio.notes.RulerSettings(units));
				}
			}
		}
	}

	/**
	 * Puts the grid chosen in the options on every open document that shows the grid.
	 */
	public void applyStyleToAll() {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getAnnotationList() != null) {
					viewer.setAnnotationList(getPreferences().getGridSettings());
				}
			}
		}
	}

	/**
	 * After the trusted certificates or digital IDs changed: the signatures of every open document
	 * are checked again and its signatures pane shows what the checks now find; the windows stay
	 * open with their changes.
	 */
	public void releaseDocuments() {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getDocument() != null) {
					((com.solvalio.viewer.panels.impl.SignaturesPanelImpl) viewer.getSignaturesPanel()).refresh();
				}
			}
		}
	}

	@Override
	public void closeAllDocuments() {
		for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
			while (c.getDocument() != null && c.getDocument().getDocumentReader() != null) {
				if (!c.closeTab(false, false, null)) {
					return;
				}
			}
		}
	}

	@Override
	public void closeCurrentDocument() {
		DocumentTabController c = getActiveController();
		if (c != null) {
			c.closeTab(false, false, null);
		}
	}

	@Override
	public void saveCurrentDocument() {
		DocumentTabController c = getActiveController();
		if (c != null) {
			c.actionPerformed(new ActionEvent(c.getAppSettings(), ActionEvent.ACTION_PERFORMED, "Save")); //$NON-NLS-1$
		}
	}

	/**
	 * The focused window, else the last one opened.
	 */
	private DocumentTabController getActiveController() {
		for (DocumentTabController c : windows) {
			if (c.getAppSettings().isActive()) {
				return c;
			}
		}
		return windows.isEmpty() ? null : windows.lastElement();
	}

	@Override
	public boolean hasUnsavedChanges() {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getDocumentReader() != null && viewer.hasChanges()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gives the bookmark panes of all open documents the choice of the toggle item (expand the
	 * current bookmark) one of them was switched to.
	 */
	public void syncMenuItemSelection(javax.swing.JCheckBoxMenuItem item) {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getBookmarksPane() instanceof com.solvalio.panels.side.bookmarks.BookmarkPanelBase) {
					javax.swing.JCheckBoxMenuItem toggle = ((com.solvalio.panels.side.bookmarks.BookmarkPanelBase) viewer.getBookmarksPane()).getToggleItem();
					if (toggle != item && toggle.isSelected() != item.isSelected()) {
						toggle.setSelected(item.isSelected());
					}
				}
			}
		}
	}

	/**
	 * Gives the search panes of all open documents the All Pages option one of them was switched
	 * to.
	 */
	public void syncMenuItemSelection(boolean allPages) {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getSearchPane() != null && viewer.getSearchPane().isAllPagesSelected() != allPages) {
					viewer.getSearchPane().setAllPagesSelected(allPages);
				}
			}
		}
	}

	@Override
	public List<IPDFDocument> getOpenDocuments() {
		List<IPDFDocument> docs = new ArrayList<IPDFDocument>();
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				if (viewer.getDocumentReader() != null) {
					docs.add(viewer.getDocumentReader());
				}
			}
		}
		return docs;
	}

	@Override
	public int getDocumentIndex(NotesViewer panel) {
		DocumentTabController c = findWindowFor(panel);
		return c == null ? -1 : c.getAppSettings().getTabbedDocuments().indexOf(panel);
	}

	@Override
	public ViewerHost getPanelAt(int tabIndex) {
		return tabIndex >= 0 && tabIndex < windows.size() ? windows.get(tabIndex) : null;
	}

	@Override
	public ViewerHost getCurrentPanel() {
		return getActiveController();
	}

	@Override
	public boolean removePanel(ViewerHost panel, boolean doNotSuggest) {
		if (panel instanceof DocumentTabController) {
			closeSessionWindow((DocumentTabController) panel, false);
			return !windows.contains(panel);
		}
		return false;
	}

	/**
	 * A new window for the documents taken out of the given window; none without a window, so a
	 * recent document opens in the window there is.
	 */
	@Override
	public ViewerHost createWindowPanel(Window window) {
		return window == null ? null : createFrame(null, false);
	}

	@Override
	public int getActivePageIndex() {
		DocumentTabController c = getActiveController();
		NotesViewer viewer = c == null ? null : c.getDocument();
		return viewer == null || viewer.getDocumentReader() == null ? -1 : viewer.getCurrentPageIndex();
	}

	// the frames and menus

	/**
	 * Builds the hidden frame whose menu bar stands while no window is open (Mac).
	 */
	protected void buildMainFrame() {
		mainFrame = new MainFrame(null, this);
		buildMenu();
		initMenuStates();
		mainFrame.dispose();
	}

	protected void buildMenu() {
		mainFrame.getOpenItem().setActionCommand("Open"); //$NON-NLS-1$
		mainFrame.getOpenItem().addActionListener(appActionHandler);
		mainFrame.getExitItem().setActionCommand("Exit"); //$NON-NLS-1$
		mainFrame.getExitItem().addActionListener(appActionHandler);
		mainFrame.getAboutItem().setActionCommand("About"); //$NON-NLS-1$
		mainFrame.getAboutItem().addActionListener(appActionHandler);
	}

	/**
	 * With no document open only the file and help menus are of use.
	 */
	protected void initMenuStates() {
		setMenuEnabled(mainFrame.getEditMenu(), false);
		setMenuEnabled(mainFrame.getViewMenu(), false);
		setMenuEnabled(mainFrame.getCommentsMenu(), false);
		setMenuVisibilityFor(mainFrame);
	}

	protected void setMenuEnabled(JMenu menu, boolean enabled) {
		if (menu != null) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null) {
					menu.getItem(i).setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * The purchase menu shows while the copy is restricted.
	 */
	protected void setMenuVisibilityFor(MainFrame frame) {
		if (frame != null && frame.getBuyNowMenu() != null) {
			frame.getBuyNowMenu().setVisible(isRestricted());
		}
	}

	protected JMenuItem createMenuItem(ActionListener listener, String name, String action) {
		JMenuItem item = new JMenuItem(name);
		item.setActionCommand(action);
		item.addActionListener(listener);
		addMenuItemStyle(item);
		return item;
	}

	protected void addMenuItemStyle(JMenuItem item) {
		item.setFont(UIManager.getFont("MenuItem.font")); //$NON-NLS-1$
	}

	/**
	 * The application's menu of the window's title bar.
	 */
	public JPopupMenu getPopupMenu2() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(createMenuItem(appActionHandler, LabelBundle.lookup.getString("About"), "About")); //$NON-NLS-1$ //$NON-NLS-2$
			popupMenu.add(createMenuItem(appActionHandler, LabelBundle.lookup.getString("Exit"), "Exit")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return popupMenu;
	}

	protected void dispatchCommand(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if ("Open".equals(cmd)) { //$NON-NLS-1$
			showFileChooser(null, null, null);
		} else if ("Exit".equals(cmd)) { //$NON-NLS-1$
			for (DocumentTabController c : new ArrayList<DocumentTabController>(windows)) {
				closeSessionWindow(c, true);
			}
			if (windows.isEmpty()) {
				saveSettings(null);
				onShutdown();
				AppLog.cleanup();
				System.exit(0);
			}
		} else if ("About".equals(cmd)) { //$NON-NLS-1$
			new AboutController(this, getMainFrame()).showAbout();
		} else if ("UpdateCheck".equals(cmd)) { //$NON-NLS-1$
			checkForUpdates();
		}
	}

	@Override
	public void handleAction(ActionEvent e) {
		dispatchCommand(e);
	}

	/**
	 * Asks before the toolbar layout changes, in the words of the way it goes (to the new toolbar
	 * or back to the classic one): yes runs the listener's onSelected, no its onDeselected (which
	 * puts the toggle back).
	 */
	public void registerSelectionListener(DocumentTabController owner, NewToolbarToggle.SelectionListener listener) {
		boolean leaving = settings.isNewToolbar();
		int answer = JOptionPane.showConfirmDialog(owner != null ? owner.getAppSettings() : getMainFrame(),
				LabelBundle.lookup.getString(leaving ? "SwitchBackPromptBody" : "TryNewToolbarPromptBody"), //$NON-NLS-1$ //$NON-NLS-2$
				leaving ? com.solvalio.pdf.dialogs.Localizer.AnnotationStrings.getString("DisableTheNewXodo") : LabelBundle.lookup.getString("TryNewToolbarPromptTitle"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			listener.onSelected();
			// the open windows change to the layout chosen, as a window built now shows it
			for (DocumentTabController c : windows) {
				c.getAppSettings().showChosenToolbar();
			}
		} else {
			listener.onDeselected();
		}
	}

	/**
	 * The toolbar toggle's confirmation: the same question as registerSelectionListener.
	 */
	public void requestConfirmation(DocumentTabController owner, NewToolbarToggle.SelectionListener listener) {
		registerSelectionListener(owner, listener);
	}

	public void watch(DocumentTabController owner, NewToolbarToggle.SelectionListener listener) {
		registerSelectionListener(owner, listener);
	}

	@Override
	public JFrame getMainFrame() {
		if (sharedFrame != null) {
			return sharedFrame;
		}
		DocumentTabController c = getActiveController();
		return c != null ? c.getAppSettings() : mainFrame;
	}

	@Override
	public void setMainFrame(JFrame frame) {
		new AboutController(this, frame).showAbout();
	}

	@Override
	public void attachFrame(JFrame frame) {
		new PreferencesDialog(frame, this).reloadSelection();
	}

	@Override
	public void disposeFrame(JFrame frame) {
		if (sharedFrame == frame) {
			sharedFrame = null;
		}
		frame.dispose();
	}

	public MainFrame getSharedWindow() {
		return mainFrame;
	}

	@Override
	public MainFrame getViewState() {
		DocumentTabController c = getActiveController();
		return c == null ? null : c.getAppSettings();
	}

	@Override
	public Rectangle getViewBounds(MainFrame frameState) {
		return settings.getDialogBounds();
	}

	@Override
	public void restoreViewState(MainFrame frameState) {
		Rectangle bounds = getViewBounds(frameState);
		if (bounds.width > 0 && bounds.height > 0) {
			frameState.setBounds(bounds);
		}
	}

	@Override
	public void applyViewState(MainFrame frameState) {
		restoreViewState(frameState);
		setMenuVisibilityFor(frameState);
	}

	@Override
	public void refreshTitle() {
		for (DocumentTabController c : windows) {
			updateWindow(c.getAppSettings());
		}
	}

	@Override
	public void refreshLayout() {
		for (DocumentTabController c : windows) {
			c.getAppSettings().validate();
			c.getAppSettings().repaint();
		}
	}

	protected void refreshAppearance(boolean lookAndFeel, boolean reset) {
		if (lookAndFeel) {
			initLookAndFeel();
		}
		for (DocumentTabController c : windows) {
			SwingUtilities.updateComponentTreeUI(c.getAppSettings());
		}
	}

	@Override
	public void reloadSettings() {
		try {
			settings.initializeApp(this);
		} catch (Throwable x) {
			AppLog.logError(x, "settings.xml"); //$NON-NLS-1$
		}
		refreshAppearance(true, false);
	}

	public void initialize(JFrame parent, boolean reset) {
		reloadSettings();
	}

	@Override
	public void setToolbarVisible(boolean visible) {
		for (DocumentTabController c : windows) {
			c.getAppSettings().getRibbon().setVisible(visible);
		}
	}

	@Override
	public void setSidebarState(boolean left, boolean right) {
		refreshLayout();
	}

	/**
	 * Switches touch (finger) mode; the settings read at start pass initial, which lays out no
	 * window yet.
	 */
	public void setFingerMode(boolean on, boolean initial) {
		settings.setFingerMode(on);
		if (!initial) {
			refreshAppearance(false, false);
		}
	}

	@Override
	public void setStatusText(String msg) {
		AppLog.log(msg);
	}

	public void showWhenLoaded(NotesViewer document) {
		DocumentTabController c = findWindowFor(document);
		if (c != null) {
			c.getAppSettings().setActiveDocument(document);
		}
	}

	// settings

	@Override
	public AppPreferences getPreferences() {
		return settings;
	}

	@Override
	public void save() {
		saveSettings(null);
	}

	/**
	 * Writes the settings; a failure is logged and, with a parent, shown.
	 */
	public void saveSettings(Component c) {
		try {
			settings.saveApp();
			saveVisibility();
		} catch (IOException x) {
			AppLog.logError(x, "settings.xml"); //$NON-NLS-1$
			if (c != null) {
				JOptionPane.showMessageDialog(c, x.getMessage(), getWindowTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Writes the panel layouts.
	 */
	protected void saveVisibility() throws IOException {
		statusBar.commit();
	}

	public PageMap getDockedLayout() {
		return dockLayout;
	}

	public PageMap getFloatingLayout() {
		return fingerDockLayout;
	}

	public boolean isDockedLayout() {
		return !settings.isFingerMode();
	}

	/**
	 * The ribbon as customized (customribbons.xml in the settings folder, else the shipped one):
	 * tabs holding bands holding commands; bands marked Fave make the favorites band.
	 */
	public ActionSettings getRibbonTree() {
		if (ribbonTree == null) {
			ribbonTree = new ActionSettings("Ribbons"); //$NON-NLS-1$
			File f = new File(settings.getAppDataDir(), "customribbons.xml"); //$NON-NLS-1$
			if (!f.exists()) {
				f = AppPreferences.getDataFile("customribbons.xml"); //$NON-NLS-1$
			}
			if (f.exists()) {
				try {
					ribbonTree.load(f);
				} catch (IOException x) {
					AppLog.logError(x, f.getName());
				}
			}
		}
		return ribbonTree;
	}

	/**
	 * Reads the ribbons again from customribbons.xml (or the program's default).
	 */
	public void loadRibbons() {
		ribbonTree = null;
		getRibbonTree();
	}

	/**
	 * The commands of the bands marked Fave, as one band.
	 */
	public ActionSettings getFavorites() {
		ActionSettings favorites = new ActionSettings("Favorites"); //$NON-NLS-1$
		for (ActionSettings tab : getRibbonTree().getChildren()) {
			for (ActionSettings band : tab.getChildren()) {
				if (band.getBoolean("Fave", "true", "false", false)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					for (ActionSettings item : band.getChildren()) {
						favorites.addChild(item);
					}
				}
			}
		}
		return favorites;
	}

	/**
	 * Whether the window shows the ribbon as compact menus (the RibbonToolbars setting read at start).
	 */
	public boolean isCompactRibbon() {
		return compactMenu;
	}

	/**
	 * Puts a command (named without spaces, as the ribbon's items are) on the first band marked
	 * Fave and writes the ribbons to customribbons.xml in the settings folder.
	 */
	public void addFavorite(String command) {
		ActionSettings band = getFaveBand();
		if (band != null && band.findElement(command.replace(" ", "")) == null) { //$NON-NLS-1$ //$NON-NLS-2$
			band.addChild(new ActionSettings(command.replace(" ", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			saveRibbonTree();
		}
	}

	/**
	 * Takes a command off the bands marked Fave and writes the ribbons.
	 */
	public void removeFavorite(String command) {
		boolean removed = false;
		for (ActionSettings tab : getRibbonTree().getChildren()) {
			for (ActionSettings band : tab.getChildren()) {
				ActionSettings item = band.getBoolean("Fave", "true", "false", false) ? band.getChild(command.replace(" ", "")) : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				if (item != null) {
					band.removeChild(item);
					removed = true;
				}
			}
		}
		if (removed) {
			saveRibbonTree();
		}
	}

	private ActionSettings getFaveBand() {
		for (ActionSettings tab : getRibbonTree().getChildren()) {
			for (ActionSettings band : tab.getChildren()) {
				if (band.getBoolean("Fave", "true", "false", false)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return band;
				}
			}
		}
		return null;
	}

	private void saveRibbonTree() {
		File f = new File(settings.getAppDataDir(), "customribbons.xml"); //$NON-NLS-1$
		try {
			getRibbonTree().write(f);
		} catch (IOException x) {
			AppLog.logError(x, f.getName());
		}
	}

	public boolean hideFaveBand() {
		return getFavorites().getChildCount() == 0;
	}

	public String getRibbonName() {
		return getRibbonTree().getName();
	}

	public Map<String, ButtonModel> getButtonModels() {
		return buttonModels;
	}

	/**
	 * The toolbar state kept beside the settings: the quick access items, the icon size and theme,
	 * the shown bars.
	 */
	@Override
	public RecentFiles getRecentFiles() {
		return statusBar;
	}

	/**
	 * Which bars show in the normal and the full screen view (the same state as getRecentFiles).
	 */
	public RecentFiles getDisplaySettings() {
		return getRecentFiles();
	}

	/**
	 * Writes the bars' state; a failure is logged.
	 */
	public void flushSettings() {
		try {
			statusBar.commit();
		} catch (IOException x) {
			AppLog.logError(x, "Cannot save the toolbar state"); //$NON-NLS-1$
		}
	}

	/**
	 * Shows the bars of every window as the settings now say.
	 */
	public void updateFromSettings() {
		for (DocumentTabController c : windows) {
			updateToolbars(c);
		}
	}

	@Override
	public String getLastPath() {
		return lastPath != null ? lastPath : System.getProperty("user.home"); //$NON-NLS-1$
	}

	@Override
	public boolean isFullScreen() {
		return settings.isFullScreenMode();
	}

	public boolean isRibbonMode() {
		return settings.isRibbonToolbars();
	}

	@Override
	public int getViewMode() {
		DocumentTabController c = getActiveController();
		return c == null || c.getDocument() == null ? 0 : c.getDocument().getViewMode();
	}

	@Override
	public ServiceCredentials getToolbarModel() {
		return null;
	}

	@Override
	public ServiceCredentials getSidebarModel() {
		return null;
	}

	@Override
	public BookmarkTree getBookmarkTree() {
		return null;
	}

	/**
	 * Editing is a paid item.
	 */
	@Override
	public boolean isEditingAllowed() {
		return !isRestricted();
	}

	/**
	 * The features getRestrictedFeatures names are off while the copy is restricted.
	 */
	@Override
	public boolean isActionEnabled(String actionName) {
		return !(isRestricted() && getRestrictedFeatures().contains(actionName));
	}

	protected Vector<String> getRestrictedFeatures() {
		return new Vector<String>();
	}

	public boolean hasSignatureSupport() {
		return !isRestricted();
	}

	protected boolean isRestarting() {
		return restarting;
	}

	protected void clearRestartFlag() {
		restarting = false;
	}

	// names and addresses

	@Override
	public String getTitle() {
		return title;
	}

	public String getTitle2() {
		return title;
	}

	public String getWindowTitle() {
		return "Reader"; //$NON-NLS-1$
	}

	@Override
	public String getVersionName() {
		return getWindowTitle() + " " + appInfo; //$NON-NLS-1$
	}

	public String getUiState() {
		return String.valueOf(appInfo);
	}

	public String getCreatorName() {
		return getVersionName();
	}

	protected String getUpdateAppId() {
		return PDFStudioViewer.UPDATE_STANDALONE;
	}

	protected String getLauncherId() {
		return getUpdateAppId();
	}

	protected String getLauncherScheme() {
		return "reader"; //$NON-NLS-1$
	}

	/**
	 * The purchase page with the given query appended.
	 */
	public String buildUrl(String href) {
		return ViewerSettings.getPurchaseURL() + href;
	}

	public void openUrl(MainFrame frame, String urlTail) {
		openWebPage(urlTail.startsWith("http") ? urlTail : buildUrl(urlTail)); //$NON-NLS-1$
	}

	/**
	 * No upgrade is offered to a copy without a license.
	 */
	protected boolean allowUpgrade() {
		return !isRestricted();
	}

	/**
	 * The check made on start: here the same as the user's; the editor checks on its schedule.
	 */
	protected void checkForUpdatesOnStart() {
		checkForUpdates();
	}

	/**
	 * Starts the updater when the user asks for it (Check for Updates, Check Now); where it is not
	 * installed the failure is logged and shown.
	 */
	public void checkForUpdates() {
		try {
			ApplicationLauncher.launchApplication(getUpdateAppId(), null, false, null);
		} catch (IOException e) {
			AppLog.logError(e, getUpdateAppId());
			JOptionPane.showMessageDialog(getMainFrame(), e.getMessage(), LabelBundle.lookup.getString("CheckForUpdatesMenuLabel"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * A launcher argument the application handles itself (not a file to open).
	 */
	protected boolean handleLaunchArgument(String argument) {
		return false;
	}

	protected void showTrustedCertificates(JFrame parent) {
	}

	public void renderPage(Viewer viewer) throws PDFException {
		viewer.refresh();
	}

	/**
	 * Repaints the pages of every open document.
	 */
	public void repaintAllPages() {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				viewer.repaint();
			}
		}
	}

	/**
	 * Draws the pages of every open document again, after a change to how pages are rendered.
	 */
	public void invalidateRendering() {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				// not renderPage: the editor's override of that name asks for a file to open
				viewer.refresh();
			}
		}
	}

	/**
	 * Shows the pages of every open document with their colors inverted, or as they are.
	 */
	public void setAllSelected(boolean invertColors) {
		for (DocumentTabController c : windows) {
			for (NotesViewer viewer : c.getAppSettings().getTabbedDocuments()) {
				viewer.setInvertColors(invertColors);
			}
		}
	}

	/**
	 * After the display options are saved: touch mode as the preferences now say, and the windows'
	 * titles and layout again.
	 */
	public void refreshSettings() {
		setFingerMode(getPreferences().isFingerMode(), false);
		refreshTitle();
	}

	/**
	 * Shows the open documents again with the stored view settings (binding, title), which the
	 * windows read from the preferences when they lay out.
	 */
	public void applyStoredDocSettings() {
		refreshLayout();
		repaintAllPages();
	}

	/**
	 * After a change of the display scale: the pages are drawn again at the new scale.
	 */
	public void releaseResources() {
		invalidateRendering();
	}

	public void showOpenError(Component parent, String docPath, Throwable e) {
		AppLog.logError(e, docPath);
		JOptionPane.showMessageDialog(parent, docPath + "\n" + e.getMessage(), getWindowTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}
}
