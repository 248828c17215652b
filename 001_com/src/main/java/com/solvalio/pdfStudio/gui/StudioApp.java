/*
 * Runs the editor application around a base viewer controller. startup reads settings and the
 * licence, prepares platform hooks and fonts, and opens the first window; once that window is
 * shown it runs the delayed work: update and message checks after 9 and 10 seconds, the PDFNet
 * SDK, autosave recovery and the survey. applyLicense turns a licence code into an edition and
 * pushes it to the library locks, to every window in documentWindows and to every open document.
 * Files open through openFile and openPath: PDFs go to the base controller, and other files go
 * through loadDocument, which tries the importer, then gzip or bzip2 compressed PDFs, then the
 * viewer's own loader. Sessions and comment histories are kept under the settings and app-data
 * folders, and trial dates live in user Preferences, encrypted when encodeTrialDates is set.
 */
package com.solvalio.pdfStudio.gui;

import com.apple.eawt.Application;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.StartupNotification;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.AdvancedImagingModule;
import com.pdftron.pdf.CADModule;
import com.pdftron.pdf.DataExtractionModule;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.StructuredOutputModule;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.eb.RegistrationResult;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.components.KeyBindings;
import com.solvalio.notes.NotesViewer;
import com.solvalio.l.d.RenderingOptions;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.l.f.TextCipher;
import com.solvalio.l.g.PageEvents;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.mb.g.b.FormEvents;
import com.solvalio.mb.g.b.OptimizeDialog;
import com.solvalio.viewer.document.LicenseApplier;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.pdfStudio.ui2.ToolbarPanel;
import com.solvalio.office.OfficeException;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelManager;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.DocumentKeys;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.ResourceUrl;
import com.solvalio.pdf.xfa.text.AnnotationImpl;
import com.solvalio.pdf.c.c.AnnotationEvents;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.p.BufferedInput;
import com.solvalio.pdfStudio.AccountSession;
import com.solvalio.pdfStudio.EvaluationChecker;
import com.solvalio.pdfStudio.LicenseException2;
import com.solvalio.pdfStudio.LicenseManager;
import com.solvalio.pdfStudio.e.PluginMenu;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.AnalyticsProperty;
import com.solvalio.pdfStudio.analytics.HeapAnalytics;
import com.solvalio.pdfStudio.analytics.PlanType;
import com.solvalio.pdfStudio.analytics.ProductEdition;
import com.solvalio.pdfStudio.analytics.UiStyle;
import com.solvalio.pdfStudio.cloud.ServiceCredentials;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.m.HelperService;
import com.solvalio.pdfStudio.speech.TagPanel;
import com.solvalio.pdfStudio.history.RecentFiles;
import com.solvalio.pdfStudio.q.NativeLibraries;
import com.solvalio.pdfStudio.scan.StampPresets;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.AutoSaveManager;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.EditHistory;
import com.solvalio.pdfStudio.util.HttpClient;
import com.solvalio.pdfStudio.util.InstallerUtil;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.NativeFileChooser;
import com.solvalio.pdfStudio.util.PageMap;
import com.solvalio.pdfStudio.util.PdfFileSource;
import com.solvalio.pdfStudio.util.RecentCommentList;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.gui.ribbon.SessionItem;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfStudio.util.RefreshableListModel;
import com.solvalio.pdfStudio.util.RegisterUtil;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.util.Version;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.settings.ActionSettings;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.certificate.StatusUpdater;
import com.solvalio.pdfStudio.icons.BadgeIcon;
import com.solvalio.pdfStudio.icons.LoginArrowIcon;
import com.solvalio.pdfStudio.icons.LogoutIcon;
import com.solvalio.pdfStudio.icons.PasswordIcon;
import com.solvalio.pdfStudio.icons.UserIcon;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfWeb.PDFWebAccess;
import com.solvalio.license.Logger;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Overrides the base controller's hooks for window creation (createFrame), opening files,
 * settings, updates and shutdown. The base calls back into these, so a change here alters
 * behaviour the base drives, such as which frame createFrame returns.
 */
public class StudioApp extends ViewerController {
	/**
	 * Every open document window, in the base application's window list; license changes, menu
	 * rebuilds and ribbon changes are pushed to each entry in this list.
	 */
	@SuppressWarnings("unchecked")
	private Vector<DocumentActions> documentWindows = super.getDocuments();
	/**
	 * Cache for getSessions; null means the sessions folder is read again on the next call, which
	 * is how reloadSessions invalidates it.
	 */
	private ArrayList<SessionItem> sessions = null;
	/**
	 * Filters of every importable type; renderPage opens the chooser with the element at index 2
	 * preselected, so this array needs at least three entries.
	 */
	private FileFilter[] fileFilters2 = DocumentImporter.getAllFilters();
	/**
	 * Created in startup with the tool size setting and filled on first use by getRecentComments;
	 * saveSettings writes it only once it has been loaded, so an unread list never overwrites the
	 * file.
	 */
	private RecentCommentList recentComments = null;
	/**
	 * Created in startup. Its dirty flag serves as a loaded marker: getMyComments reads the file
	 * and then sets it, and saveSettings writes only when it is set. Without that gate an unread,
	 * empty list would reach writeComments, which deletes the file when the list is empty.
	 */
	private EditHistory myComments = null;
	/**
	 * Comments the user keeps, stored as annotations on the single page of a small PDF;
	 * writeComments and readComments both use this format.
	 */
	public static final File myCommentsFile = new File(AppSettings.settingsDir, ".mycomments");
	/**
	 * Same one-page PDF format as myCommentsFile, holding the recent-comments list.
	 */
	private static final File recentCommentsFile = new File(AppSettings.settingsDir, ".recentcomments");
	/**
	 * Only the Last-Modified time of this resource is used: allowUpgrade compares it with the
	 * subscription end date.
	 */
	private final static String updatesUrl = "https://updates.example/installers/updates.xml"; //$NON-NLS-1$

	/**
	 * This model and commentList below are handed out by getCommentListModel and getCommentList;
	 * nothing in this class fills them.
	 */
	private final DefaultListModel<SessionItem> commentListModel = new DefaultListModel<SessionItem>();
	private final ArrayList<SessionItem> commentList = new ArrayList<>();
	/**
	 * Labels of the features withheld without the professional flag, filled by
	 * registerRestrictedFeatures in startup. saveVisibility passes them to the status bar, and
	 * getRestrictedFeatures returns them only while that flag is off. The field is static, so
	 * every instance shares one list.
	 */
	private static final Vector<String> restrictedFeatures = new Vector<String>();
	
	/**
	 * Cleared after the first window's open listener has run. The registration refresh in
	 * createWindow requires it to be false, so that refresh never runs for the first window of a
	 * launch, only when a later window is created while the window count is zero.
	 */
	private boolean firstRun = true;

	/**
	 * Preference key, in the user node for this class's package, under which the trial start
	 * instant is kept; trialEndKey holds the end. Values are ISO-8601 instants, encrypted when
	 * encodeTrialDates is set.
	 */
	private static final String trialStartKey = "xpsdst"; //$NON-NLS-1$
	private static final String trialEndKey = "xpsdet"; //$NON-NLS-1$
	
	/**
	 * Set on the first initPdfSdk call, so PDFNet.initialize and the resource paths are applied
	 * once per run.
	 */
	private boolean sdkInitialized = false;
	
	/**
	 * Read by startTrial, getTrialStart and getTrialEnd alike, so stored values and reads agree.
	 * For example, an encrypted value read with the flag off fails Instant.parse, and the readers
	 * then return an instant 15 days in the past.
	 */
	private boolean encodeTrialDates = true;

	/**
	 * Routes annotation, page and form events to the status bar; replaced on each license change.
	 */
	private StatusUpdater documentListener;

	/**
	 * Created in startup after OptimizeDialog.init; this class only keeps it as a field.
	 */
	private HelperService helperService;

	/**
	 * Counts the tooltips the user brings up: once each time the pointer moves onto another
	 * component that has a tooltip.
	 */
	private final AWTEventListener tooltipListener = new AWTEventListener() {
		// The component last counted. It is cleared when the pointer is over anything without a
		// tooltip, so leaving and re-entering the same component counts it again.
		private Component lastTip;

		@Override
		public void eventDispatched(AWTEvent event) {
			Object source = event.getSource();
			if (source instanceof JComponent && ((JComponent) source).getToolTipText() != null) {
				// Counting only on a change of component turns a stream of motion events into one
				// count per visit: moving over A, A, B, then A again adds three.
				if (source != lastTip) {
					lastTip = (Component) source;
					UsageStats.tooltipCount++;
				}
			} else {
				lastTip = null;
			}
		}
	};

	/**
	 * Builds the settings, both dock layouts and statusBar before startup runs; startup uses each
	 * of them without null checks. BatchSettings.attach runs after settings is assigned.
	 */
	public StudioApp(Version appInfo) {
		this.appInfo = appInfo;
		settings = new AppSettings();
		BatchSettings.attach(this);
		dockLayout = new PageMap(new File(AppSettings.settingsDir, "dock.xml")); //$NON-NLS-1$
		fingerDockLayout = new PageMap(new File(AppSettings.settingsDir, "fingerdock.xml")); //$NON-NLS-1$
		statusBar = new RecentFiles(AppSettings.settingsDir, settings);
	}

	/**
	 * Runs once per launch; startTime is the launch time used for the recorded startup duration.
	 * Failures in the settings and licence phases are logged and startup carries on; the first
	 * window is then created, and the work that needs a visible window is deferred to its
	 * windowOpened listener.
	 */
	@Override
	public void startup(String[] args, long startTime) {
		checkJavaVersion();

		// initialize the settings
		try {
			// If reading fails, the settings built in the constructor stay in use and the error is
			// logged against settings.xml.
			settings().initializeApp(this);
		} catch (Throwable x) {
			AppLog.logError(x, "settings.xml"); //$NON-NLS-1$
		}

		try {
			// set the look and feels
			initLookAndFeel();

			MenuBuilder.actionLabels.put("About", LabelBundle.lookup.getString("AboutPDFStudio")); //$NON-NLS-1$ //$NON-NLS-2$
			MenuBuilder.actionLabels.put("Support", AnnotationStrings.bundle.getString("EmailSupport")); //$NON-NLS-1$ //$NON-NLS-2$
			// compactMenu follows the ribbon-toolbar setting; it also decides the account popup's
			// icon sizes and item order in getPopupMenu2.
			compactMenu = settings.isRibbonToolbars();

			statusBar.setup(isFullScreen(), compactMenu, settings.isSpellCheckStarted());

			// setup the dock layout
			dockLayout.save();
			fingerDockLayout.save();

			Platform.applyDisplayScale(settings.getScalingMultiplier());
			
			// The identify call reports edition, version, toolbar style, usage id and plan; the
			// trial start is sent only when restricted. Any exception is only logged, so analytics
			// cannot stop startup.
			try {
				((AnalyticsEvents) null).identify(ProductEdition.STUDIO, appInfo.toString(), compactMenu? UiStyle.RIBBON : UiStyle.TOOLBAR,
					settings().getUsageId(), isRestricted()? PlanType.DEMO : PlanType.ACTIVE, isRestricted()? getTrialStart() : null);
			} catch (Exception x) {
				AppLog.logInfo("Heap: Error initializing super properties - " + x.getMessage());
			}
			
			HeapAnalytics.getInstance().setCountryCode(settings().getCountry());
			
			// The callback runs when the paywall configuration has loaded, which may be after
			// startup; without a country filter nothing is set.
			PaywallConfig.getInstance(this).whenLoaded(config -> {
				PaywallConfig2.CountryFilter countryFilter = config.getSource();
				if (countryFilter != null) {
					HeapAnalytics.getInstance().setCountryFilter(countryFilter.getCountries(), countryFilter.exclude);
				}
			});
						
			// allow popups to be visible
			JavaScriptSettings.setAllowPopups(true);

			// identify certain features as restricted
			registerRestrictedFeatures();

			title = AnnotationStrings.bundle.getString("Untitled"); //$NON-NLS-1$

			applyScreenResolution();
			
			// The display-scale system property is set only for a non-empty setting; initialize
			// later clears or replaces it when the setting changes.
			if (!ColorUtil.isEmpty(settings().getDisplayScale())) {
				System.setProperty("solvalio.display.scale", settings().getDisplayScale());
			}
			
			AppLog.logInfo("Resolution: " + ((Dimension) Toolkit.getDefaultToolkit().getScreenSize()).width + "x" + ((Dimension) Toolkit.getDefaultToolkit().getScreenSize()).height);
			AppLog.logInfo("Screen DPI: " + Toolkit.getDefaultToolkit().getScreenResolution());
			AppLog.logInfo("Multiplier: " + Platform.getScaleFactor());
			AppLog.logInfo("Installation Directory: " + AppPreferences.getInstallDir());
			AppLog.logInfo("Working Directory: " + System.getProperty("user.dir"));
			AppLog.logInfo("User Settings Directory: " + AppSettings.settingsDir);
			if (settings.getLookFeel() != null) {
				AppLog.logInfo("LookAndFeel: " + settings.getLookFeel());
			}
			BaseIcon.applyColorScheme(BaseIcon.iconColor, settings().getColorScheme());
			
			AppLog.logInfo("Toolbars: " + (isRibbonMode() ? "Ribbons" : "Classic"));
			AppLog.logInfo("Keep Alive: " + settings.isKeepAliveActive());
			AppLog.logInfo("Locale: " + Locale.getDefault().getDisplayName());
			AppLog.logInfo("Print dialog: " + (settings.toPrintSettings().isSolvalioPrintDialog() ? "Northwind Editor" : "Native"));
			
			if (!settings.isGoogleDriveEnabled() || Platform.isMacAppStore()) {
				AppLog.logInfo("JXBrowser not supported on this OS");
			}
			
			if (Platform.isOffline()) {
				AppLog.logInfo("Network connections disabled");
			}

			// check the registration information
			long checkStart = System.currentTimeMillis();
			// A readable key goes straight to applyLicense. A LicenseException2 carries the
			// product code in its message and optionally a name in its detail. The copy is applied
			// as unlicensed first, because applyLicense(null) clears the code; then the code and
			// name are put back into settings, and the first window's open listener in
			// createWindow uses both to open the registration dialog.
			try {
				applyLicense(LicenseManager.readKey(this), null);
			} catch (LicenseException2 ae) {
				String producCode = ae.getMessage();
				applyLicense(null, null);
				settings().setProductCode(producCode);
				if (ae.getDetail() != null) {
					settings().setRegistrationName(ae.getDetail());
					AppLog.logInfo("Reregister failed: " + ae.getDetail());
				}
			}
			AppLog.logDuration(checkStart, "Check Registration");
		} catch (Throwable x) {
			// One catch covers everything from the look and feel to the licence check: a failure
			// skips the rest of that block, but the platform hooks and the first window below
			// still run.
			AppLog.logError(x, "Problem with startup");
		}

		// Registers this controller as the install4j startup listener, with quit handling turned
		// off for install4j.
		StartupNotification.registerStartupListener(this);
		StartupNotification.setHandleQuit(false);

		// On macOS the screen menu bar must exist with no window open, so the shared frame is
		// built and its menu bar becomes the default. runAsMac builds that frame on other systems
		// without installing a default bar.
		if (Platform.isMac()) {
			Application.getApplication().disableSuddenTermination();

			// add menu listeners on mac
			MacAppHandlers macHandlers = new MacAppHandlers(this);
			macHandlers.installAboutHandler();
			macHandlers.installQuitHandler();
			macHandlers.installPreferencesHandler();
			macHandlers.installReopenHandler();

			// create the main frame for the default Mac menu bar
			buildMainFrame();
			Application.getApplication().setDefaultMenuBar(getMainFrame2().getJMenuBar());
		} else if (runAsMac) {
			buildMainFrame();
		}

		// The fallback font is looked up as a resource. When the file exists its folder becomes
		// the user font directory; otherwise only a log line is written. Substitute fonts are
		// turned on either way.
		String fontDirPath = "/fonts/DroidSansFallbackFull.ttf";
		Logger.info("Looking for Apryse bundled fallback font: " + fontDirPath);
		String fontFullPath = ColorUtil.getResourcePath(fontDirPath);
		File fontFile = new File(fontFullPath);
		
		if (fontFile.exists()) {
			File fontsDir = fontFile.getParentFile();
			Logger.info("Setting Apryse bundled fonts directory: " + fontsDir.getAbsolutePath());
			FontSettings.setUserFontDirectories(Collections.singletonList(fontsDir.getAbsolutePath()));
		} else {
			Logger.info("Couldn't locate Apryse bundled fonts directory");
		}
		
		FontSettings.setUseSubstituteFont(true);

		// Debug builds print every focus-owner change to stdout.
		if (com.solvalio.pdf.dialogs.AppSettings.debug) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", new PropertyChangeListener() { //$NON-NLS-1$
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					System.out.println("oldValue=" + evt.getOldValue()); //$NON-NLS-1$
					System.out.println("newValue=" + evt.getNewValue()); //$NON-NLS-1$
				}
			});
		}
		
		OptimizeDialog.init(this);
		
		//create a helper service
		helperService = new HelperService(this);

		// create the comment histories
		recentComments = new RecentCommentList(settings().getToolSize());
		// Both histories are sized by the tool size setting and stay unloaded until
		// getRecentComments or getMyComments is called.
		myComments = new EditHistory(settings().getToolSize());
		
		// set the X11 application class name to the window title
		if(Platform.isLinux() || Platform.isUnix()){
			try{
				Toolkit defaultToolkitH = Toolkit.getDefaultToolkit();
				Class<? extends Toolkit> classH = defaultToolkitH.getClass();
				if(ColorUtil.contains("sun.awt.X11.XToolkit", classH.getName())){
					Field awtAppClassNameField;
					awtAppClassNameField = classH.getDeclaredField("awtAppClassName");
					awtAppClassNameField.setAccessible(true);
					awtAppClassNameField.set(null, getWindowTitle());
				}
			} catch (Throwable x){
				Logger.error(x);
			}
		}

		// The first window is created next with the launch arguments and false; createWindow
		// registers it and may restore a session.
		long windowStart = System.currentTimeMillis();
		
		// open an empty document
		DocumentActions c = createWindow(args, false);
		AppLog.logDuration(windowStart, "Create initial frame");
		
		// Initial task: after a restart, the viewer when createWindow loaded the restart session
		// (restartPending), otherwise home. Without session restore, the viewer when files were
		// passed (e.g. one PDF argument), otherwise home. With session restore, the viewer.
		if (isRestarting()) {
			if (restartPending) {
				c.selectViewerTask(true);
			} else {
				c.selectHomeTask(true);
			}
			// Cleared only after createWindow, which also reads isRestarting to load the restart
			// session.
			clearRestartFlag();
		} else if (!settings.isRestoreSession()) {
			if (args != null && args.length != 0) {
				c.selectViewerTask(true);
			} else {
				c.selectHomeTask(true);
			}
		} else {
			c.selectViewerTask(true);
		}

		// A one-shot listener: it removes itself at once, so the deferred startup below runs only
		// for the first opening of this window.
		c.getAppSettings().addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				c.getAppSettings().removeWindowListener(this);
				
				long initCachesStart = System.currentTimeMillis();
				prepareUpdateConnection();
				AppLog.logDuration(initCachesStart, "Init Default Caches");
								
				// The EULA is shown until the .eulainfo marker file exists; Mac store builds never
				// show it.
				if (!(new File(AppSettings.settingsDir, ".eulainfo")).exists() && !Platform.isMacAppStore()) { //$NON-NLS-1$
					new EulaController(c.getAppSettings());
				}
				
				// Restricted copies get their custom menus and toolbars rebuilt once the window
				// exists.
				if (isRestricted()) {
					c.addCustomMenus();	
					refreshMenus();
					initToolbars();
				}
				
				// The update check waits 9 seconds and the message check 10, each as a single-shot
				// Swing timer, so both start on the UI thread after the window is up; the message
				// check is skipped offline.
				Timer t = new Timer(9000, 
					l -> {
						long scheduleStart = System.currentTimeMillis();
						checkForUpdatesOnStart();
						AppLog.logDuration(scheduleStart, "Check Update Schedule");
					});
				t.setRepeats(false);
				t.start();
				
				if (!Platform.isOffline()) {
					Timer t2 = new Timer(10000, l -> new MessageChecker(StudioApp.this, appInfo, c.getAppSettings()));
					t2.setRepeats(false);
					t2.start();
				}
				
				// The listeners are created again below, though applyLicense also creates them;
				// each call replaces the StatusUpdater, so the event sources use the latest one.
				long proStart = System.currentTimeMillis();
				
				// ensure the document listeners have been initialized
				initDocumentListeners();
				
				// The professional flag is applied to this window and, when it exists, to the
				// shared main frame.
				c.setProFeatures(settings().isProfessional());
				setMenuVisibility(c.getAppSettings(), settings().isProfessional());

				if (mainFrame != null) {
					setMenuVisibility(getMainFrame2(), settings().isProfessional());
				}
				
				if (settings().isProfessional()) {
					AppLog.logDuration(proStart, "Enable Pro Features");
				}

				long ribbonStart = System.currentTimeMillis();
				applyViewState(c.getAppSettings());
				
				// With the solvalio.test.fullscreen property set to true and a tool active,
				// presentation mode starts on.
				if (c.isToolActive() && "true".equals(System.getProperty("solvalio.test.fullscreen"))) {
					// if the fullscreen property is set, turn it on initially for testing
					c.getToolManager().setPresentationMode(true);
				}
				AppLog.logDuration(ribbonStart, "Customize Toolbars");

				PluginMenu.topLevelPluginName = getCreatorName();

				c.getAppSettings().getDemoBar().setVisible(isRestricted());
				
				File loadFile = settings().getUserSession().getFile();
				if (loadFile != null) {
					FileDialogUtils.rememberFile(loadFile);
				}

				if (args != null) {
					int numArgs = args.length;
				}

				if (settings().isAlternateSpellCheck() && Platform.isLinux()) {
					InstallerUtil.addDesktopShortcut(c.getAppSettings(), true);
				}

				// The PDF SDK is initialised only after the first window is shown and before
				// autosave recovery opens any documents.
				initPdfSdk();
				
				SessionMonitor.attach(StudioApp.this);
				SessionMonitor.start();
				
				// Records the time elapsed since startTime: launched at T and reaching here at
				// T+4000 ms records 4000.
				settings().recordStartup(System.currentTimeMillis() - startTime);
				
				AppLog.logDuration(startTime, "Total startup");
				
				recoverAutoSaved(c);

				// The survey is shown once, since the flag is cleared whatever the answer; answer
				// 1 with a role set also opens the profile selection dialog.
				if (settings().isShowSurveyDialog()) {
					if (SurveyDialog.showSurvey(c.getAppSettings(), StudioApp.this) == 1 && settings().getRole() != null) {
						ProfileSelectionDialog.showDialog(c.getAppSettings(), StudioApp.this);
					}
					
					settings().setShowSurveyDialog(false);
				}
				
				if (settings().getShowHints() != null) {
					settings().getShowHints().booleanValue();
				}
			}
		});

		if (!Platform.isMac() && Platform.useCustomFileChooser()) {
			FileDialogUtils.installFileChooser(new NativeFileChooser(settings));
		}
		
		// On macOS with ribbons, registers an action with the file dialogs that hides any open
		// popup panels.
		if (Platform.isMac() && isRibbonMode()) {
			FileDialogUtils.installAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// close any popup panels that are still open
					PopupPanelManager.defaultManager().hidePopups(null);
				}
			});
		}

		// listen for the users use of tooltips
		Toolkit.getDefaultToolkit().addAWTEventListener(tooltipListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// Outside macOS a thread waits on a lock only it can reach, since obj is local; nothing
		// can notify it, so it ends only if interrupted.
		if (!Platform.isMac()) {
			// keep a non-daemon thread alive so the application does not exit
			Runnable waiter = new Runnable() {
				@Override
				public void run() {
					Object obj = new Object();
					try {
						synchronized (obj) {

							obj.wait();

						}
					} catch (InterruptedException ie) {
					}
				}
			};
			Thread waiterThread = new Thread(waiter);
			waiterThread.setDaemon(false);
			waiterThread.start();
		}
		
		// Offline there is no support handler; otherwise the support email carries the first
		// window's document and the info text.
		MessageDialog.supportHandler = Platform.isOffline()? null : new MessageDialog.SupportEmailHandler() {

			@Override
			public void sendSupportInfo(String info) {
				new SupportEmailPresenter("support@vendor.example", null, settings(), c.getDocument(), info).show();
			}
		};
			
		// preload the native libraries
		try {
			// Failures to preload the native libraries are ignored.
			NativeLibraries.load(settings().getAppDataDir().getAbsolutePath());
		} catch (Throwable e) {
		}
	}

	/**
	 * Labels are looked up in the current locale and must equal the names the controls carry;
	 * buildMainFrame names the sign button with the same SignDocument string.
	 */
	private static void registerRestrictedFeatures() {		
		restrictedFeatures.add(Messages.bundle.getString("SignDocument")); //$NON-NLS-1$
		restrictedFeatures.add(Messages.bundle.getString("EditContent")); //$NON-NLS-1$
		restrictedFeatures.add(Messages.bundle.getString("MarkForRedaction")); //$NON-NLS-1$
		restrictedFeatures.add(LabelBundle.lookup.getString("EditTextAndImages")); //$NON-NLS-1$
	}
	
	/**
	 * Creates a DocumentActions window, adds it to documentWindows, sets it up and shows it. Only
	 * when no window exists yet does it attach a one-shot listener that, once the window is shown,
	 * starts the account session, sends the install check, may refresh the registration and
	 * prompts restricted copies. Returns the window after any session restore.
	 */
	protected DocumentActions createWindow(String[] fileNames, boolean usingDocumentWay) {
		final DocumentActions c = new DocumentActions(this);

		// if this is the first window created, show registration
		// dialog after appearing, if demo version
		if (getWindowCount() == 0) {
			c.getAppSettings().addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					c.getAppSettings().removeWindowListener(this);

					AccountSession.init(StudioApp.this);

					/*
					 *  Installer media for deployment
					 *   D - Free Demo
					 *   S - Static Subscription
					 *   L - Licensed
					 */
					String tfVersionInstaller = "";
					// Debug runs send nothing: the parameter stays empty and the install check
					// below is skipped.
					if (!Logger.isDebug()) {
						try {
							tfVersionInstaller = "tfVersionInstaller=" + (StudioApp.isRestricted() ? "D" : AccountSession.isSubscribed() ? "S" : "L") + Variables.getCompilerVariable("logVersionMedia");
						} catch (Exception x) {}
					}
					
					// one week
					final long weekMillis = 604800000L;

					// sixty days
					final long sixtyDaysMillis = 5184000000L;

					// ninety days
					final long ninetyDaysMillis = 7776000000L;
					 						
					// Sends when the stored time has passed or lies more than 60 days ahead (e.g.
					// 70 days ahead sends). The next send is then pushed a week out; a failed post
					// resets the stored time to now, so the next first window tries again.
					if (!ColorUtil.isEmpty(tfVersionInstaller) && (System.currentTimeMillis() > settings().getPaywallLastModified() || (settings().getPaywallLastModified() - System.currentTimeMillis() > sixtyDaysMillis))) {
						settings().setPaywallLastModified(System.currentTimeMillis() + weekMillis);
						
						final String param = tfVersionInstaller;
						
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Posted later on the UI thread through invokeLater.
									HttpClient.post("https://keys.example/register/checkActive.php", param);
								} catch (Exception x) {
									settings().setPaywallLastModified(System.currentTimeMillis());
								}
							}
						});
					}
					
					// skip the license check for the listed product codes
					if (!firstRun && !ColorUtil.isEmpty(StudioApp.this.settings().getProductCode()) && 
						StudioApp.this.settings().getMessageFileUpdate() > 0 && (
							System.currentTimeMillis() > StudioApp.this.settings().getMessageFileUpdate() ||
							(StudioApp.this.settings().getMessageFileUpdate() - System.currentTimeMillis() > ninetyDaysMillis)) &&
						!(ColorUtil.contains(StudioApp.this.settings().getProductCode(), "PRODUCT_CODE_1") ||
						  ColorUtil.contains(StudioApp.this.settings().getProductCode(), "PRODUCT_CODE_2") ||
						  ColorUtil.contains(StudioApp.this.settings().getProductCode(), "PRODUCT_CODE_3")))
					{

						// Refreshes registration on the UI thread only when all of these hold:
						// this is not the launch's first window, a product code is stored, the
						// message-file time is positive and either past or more than 90 days
						// ahead, and the code contains none of the three listed codes. Failures
						// are ignored.
						SwingUtilities.invokeLater(new Runnable() { 
							@Override
							public void run() {
								try {
									LicenseManager.refreshRegistration(StudioApp.this);
								} catch (Exception x) {
								}
							}
						});
					}
					
					firstRun = false;
					
					// Restricted copies are prompted before use. With the code and name kept from
					// a failed re-registration, the registration dialog opens first and the demo
					// prompt follows only if the copy is still restricted; otherwise the demo
					// prompt shows directly. A demo prompt answered with anything but 1 exits the
					// program.
					if (isRestricted()) {
						if (settings().getProductCode() != null && settings().getRegistrationName() != null)  {
							RegistrationDialog rd = new RegistrationDialog(StudioApp.this, c.getAppSettings(), settings().getRegistrationName());
							rd.openDialog();
							
							if (isRestricted() && new DemoPrompt(StudioApp.this, c).showDialog() != 1) {
								System.exit(0);
							}
						} else {
							int r = new DemoPrompt(StudioApp.this, c).showDialog();
							if (r != 1) {
								System.exit(0);
							}
						}
					}
					
					checkUserHomeEncoding(c.getAppSettings());
				}
			});
		}

		// The window joins documentWindows before setupWindow runs, so it is among the windows
		// that later licence and menu updates visit.
		documentWindows.add(c);

		// Customize the window menu
		setupWindow(c, fileNames, usingDocumentWay);

		c.setProFeatures(settings().isProfessional());
		setMenuVisibility(c.getAppSettings(), settings().isProfessional());

		// center on main monitor and position to fill most of the screen
		placeWindow(c.getAppSettings(), true);

		// The window becomes visible here, which fires windowOpened for the listener attached
		// above.
		c.getAppSettings().setVisible(true);
		
		if (settings().isRibbonToolbars()) {
			c.selectHomeTask(false);
		}

		// On restart, the saved restart session is loaded with finger mode forced on; the old mode
		// is then restored and the file deleted so a later launch does not load it again, and
		// restartPending tells startup to show the viewer. Session restore otherwise runs only for
		// an empty, non-null file array: null skips it.
		if (isRestarting()) {
			File session = new File(new File(settings().getAppDataDir(), "sessions"), "restartsession.xml"); //$NON-NLS-1$
			if (session.exists()) {
				restartPending = true;
				boolean wasFinger = settings().isFingerMode();
				settings().setFingerMode(true);
				loadSessionFile(c, "restartsession.xml");
				session.delete();
				settings().setFingerMode(wasFinger);
			}
		} else if (settings().isRestoreSession() && fileNames != null && fileNames.length == 0) {
			restoreLastSession(c);
		}

		return c;
	}

	/**
	 * The cast holds because the constructor and initialize only ever assign an AppSettings to
	 * settings.
	 */
	public AppSettings settings() {
		return (AppSettings) settings;
	}

	/**
	 * Opens the documents of a saved session, a file in the sessions folder, that still exist, in
	 * the order they were saved. The first goes into c when c is an empty window (loadDocument
	 * reuses the window that holds no document), the others into windows of their own.
	 */
	public void loadSessionFile(DocumentActions c, String fileName) {
		// A session file that does not exist leaves everything as it is.
		File sessionFile = new File(new File(settings().getAppDataDir(), "sessions"), fileName); //$NON-NLS-1$
		if (!sessionFile.exists()) {
			return;
		}
		try {
			ActionSettings session = new ActionSettings();
			session.load(sessionFile);
			for (int i = 0; i < session.getChildCount(); i++) {
				for (ActionSettings action : session.getChild(i).getChildren()) {
					File file = RecentFileAction.fromDictionary(this, action).getFile();
					// Entries whose file no longer exists are skipped without notice. Each kept
					// file goes to loadDocument with no focus document, which picks or creates the
					// window itself.
					if (file.exists()) {
						loadDocument(null, file.getAbsolutePath(), null);
					}
				}
			}
		} catch (IOException x) {
			// Documents opened before the read error stay open.
			AppLog.logError(x, fileName);
		}
	}

	/**
	 * The saved sessions, read from the sessions folder once (the last session's file is not one
	 * of them); reloadSessions makes the next call read the folder again.
	 */
	public synchronized ArrayList<SessionItem> getSessions() {
		if (sessions == null) {
			sessions = new ArrayList<SessionItem>();
			File[] files = new File(settings().getAppDataDir(), "sessions").listFiles(); //$NON-NLS-1$
			// listFiles gives null when the folder does not exist, which leaves the list empty.
			if (files != null) {
				for (File f : files) {
					// Only names ending in lower-case .xml count (Work.XML is skipped), while the
					// last-session name is matched ignoring case.
					if (f.getName().endsWith(".xml") && !"qlastsession.xml".equalsIgnoreCase(f.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
						sessions.add(new SessionItem(f.getName()));
					}
				}
			}
		}
		return sessions;
	}

	/**
	 * Synchronised with getSessions, so a reset cannot land midway through a fill.
	 */
	public synchronized void reloadSessions() {
		sessions = null;
	}

	/**
	 * Writes the documents open from files in every window to the sessions folder, one child per
	 * window holding their recent-file entries: the form loadSessionFile reads.
	 */
	public void saveSession(String fileName) {
		ActionSettings session = new ActionSettings("Session"); //$NON-NLS-1$
		for (DocumentActions window : documentWindows) {
			ActionSettings windowNode = new ActionSettings("Window"); //$NON-NLS-1$
			for (NotesViewer viewer : window.getAppSettings().getTabbedDocuments()) {
				PdfDocumentReader reader = viewer.getDocumentReader();
				// A viewer with no reader or with a non-file source, such as a new unsaved
				// document, is left out of the session.
				DataSource source = reader != null ? reader.getPDFSource() : null;
				if (source instanceof FileSource) {
					// An existing recent-file entry is reused so its stored details carry over;
					// otherwise a new one uses the absolute path as both name and path, with the
					// current time.
					RecentFileAction entry = findRecentEntry(source);
					if (entry == null) {
						String path = ((FileSource) source).getFile().getAbsolutePath();
						entry = new RecentFileAction(this, path, path, System.currentTimeMillis());
					}
					windowNode.addChild(entry.toDictionary());
				}
			}
			// A window with no file documents still writes an empty Window node, so session
			// children map one to one to windows.
			session.addChild(windowNode);
		}
		File folder = new File(settings().getAppDataDir(), "sessions"); //$NON-NLS-1$
		folder.mkdirs();
		try {
			session.write(new File(folder, fileName));
		} catch (IOException x) {
			// A write failure is only logged.
			AppLog.logError(x, fileName);
		}
	}

	/**
	 * Opens the documents that were open when the program last closed.
	 */
	public void restoreLastSession(DocumentActions c) {
		loadSessionFile(c, "qlastsession.xml"); //$NON-NLS-1$
	}

	/**
	 * Sets a licence code (null for none; store builds can supply their own) and pushes the
	 * resulting state out: edition to the library locks, the professional flag, every window and
	 * open document, the watermark, then a settings reload. p is passed on to removeDemoWatermark.
	 */
	public void applyLicense(String code, Component p) {
		// Captured before anything changes, so removeDemoWatermark can tell a copy that has just
		// become licensed.
		boolean wasRestricted = isRestricted();

		// A Windows store build with no code picks the pro or standard code from the
		// logVersionMedia compiler variable (pro when it contains pro, ignoring case) and appends
		// &C1; if the variable cannot be read, the code stays null.
		if (code == null && StoreSupport.isWindowsStore()) {
			AppLog.logInfo("Licensed through Microsoft Windows Store");
			try {
				code = Variables.getCompilerVariable("logVersionMedia").toLowerCase().contains("pro") ? "PRO_PRODUCT_CODE" : "STANDARD_PRODUCT_CODE";
				code += "&" + "C1";
			} catch (Exception x) {}
		}
		
		// A Mac store build with no code loads the receipt verifier from the install folder and
		// takes the pro code only for a valid receipt; a library that fails to link is logged and
		// leaves the code null.
		if (code == null && Platform.isMacAppStore()) {
			try {
				// load the receipt verifier from the Java subfolder of the install dir
				System.load(AppPreferences.getInstallDir() + File.separator + "Java" + File.separator + "libMacAppVerify.dylib"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean valid = ReceiptVerifierJNI.isValid();
				Logger.info("Mac App Store receipt is valid: " + valid);
				if (valid) {
					code = "PRO_PRODUCT_CODE&C1"; //$NON-NLS-1$
				}
			} catch (UnsatisfiedLinkError e) {
				Logger.error(e);
			}
		}

		settings().setProductCode(code);

		// The edition is PRO_EDITION when the stored code passes Logger.containsCode, otherwise
		// -1; the same value goes to each library lock below and to each open document's model
		// through LicenseApplier.
		edition = Logger.containsCode(settings().getProductCode(), (byte) 32) ? Logger.PRO_EDITION : -1;

		HeapAnalytics.getInstance().setEnumProperty(AnalyticsProperty.PLAN, isRestricted() ? PlanType.DEMO : PlanType.ACTIVE);
		
		RegistrationResult.setViewerMode(edition);
		com.solvalio.o.OfficeLicense.setLock(edition);
		com.solvalio.notes.ViewerLicense.setLock(edition);
		ViewerActions.setViewerMode(edition);
		com.solvalio.ab.EditorLicense.setLock(edition);
		PDFWebAccess.setLock(edition);
		com.solvalio.converter.ConverterLicense.setLock(edition);
		com.solvalio.d.DocumentLicense.setLock(edition);
		com.solvalio.converter.ExporterLicense.setLock(edition);
		com.solvalio.converter.ImporterLicense.setLock(edition);
		
		// only load the professional flag if the flag
		// has not yet been loaded or if a new license
		// code was applied
		if (!settings().isProfessional() || code != null) {
			settings().loadProfessionalFlag();
		}

		if (isRestricted()) {
			AppLog.logInfo("Demo Mode - Start Date " + settings().getStartDate()); //$NON-NLS-1$
		} else if (AccountSession.isSubscribed()) {
			AppLog.logInfo("Subscribed to Northwind");
		} else if (!StoreSupport.isWindowsStore() && !Platform.isMacAppStore()) {
			// An edition starting with O, or numbered above 10 after its first character, logs
			// nothing: S12 gives 12 > 10 and logs nothing, while S3 logs the masked code.
			if (settings().getProductEdition().startsWith("O") || ColorUtil.toInt(settings().getProductEdition().substring(1)) > 10) {
				/* Don't log anything */
			} else {
				// log only the end of the product code
				String productCode = settings().getProductCode();
				// Only the last four characters are logged, e.g. a code ending in 5678 logs
				// ****5678; null or four characters or fewer logs ****.
				AppLog.logInfo(productCode == null || productCode.length() <= 4 ? "****" : "****" + productCode.substring(productCode.length() - 4));
			}
		}

		// ensure the document listeners have been initialized
		initDocumentListeners();

		// Each window gets the new pro features, menus, view state, custom menus, demo bar,
		// document locks and toolbar visibility.
		for (DocumentActions documentWindow : documentWindows) {
			documentWindow.setProFeatures(settings().isProfessional());
			setMenuVisibility(documentWindow.getAppSettings(), settings().isProfessional());

			applyViewState(documentWindow.getAppSettings());
			documentWindow.addCustomMenus();
			documentWindow.getAppSettings().getDemoBar().setVisible(isRestricted());

			for (NotesViewer document : documentWindow.getAppSettings().getOpenDocuments()) {

				if (document.getModel() != null) {
					LicenseApplier.apply(document.getModel(), edition);
				}
				DocumentFrame df = (DocumentFrame) document;
				// Each document's buy-now button and restricted flag follow the new state.
				df.updateBuyNowButton();
				df.setFlag(isRestricted());

			}

			if (documentWindow.getMenuLayout()  != null)
				documentWindow.getMenuLayout().resetPopups(settings().isProfessional());
			
			// Clearing the cached account popup makes getPopupMenu2 rebuild it with the login or
			// logout item for the new state; repeating this per window only sets null again.
			resetAccountMenu();
			documentWindow.setToolbarVisible(isRestricted());
		}

		if (!isRestricted()) {
			removeDemoWatermark(p, false, wasRestricted);
		}
		
		if (mainFrame != null) {
			setMenuVisibility(getMainFrame2(), settings().isProfessional());
			mainFrame.getDemoBar().setVisible(isRestricted());
		}

		// save or re-read the updated settings values
		reloadSettings();
	}

	@Override
	public void showOpenError(Component parent, String docPath, Throwable e) {
		// No log message is passed, unlike the calls from handleLoadError.
		showErrorDialog(parent, docPath, e, null);
	}

	/**
	 * Permission errors show the plain error. A message containing the dynamic-XFA warning text
	 * gets a warning with a knowledge-base link. Anything else shows the path and message through
	 * toHtml with support info, and logMessage goes to that dialog.
	 */
	public void showErrorDialog(Component parent, String docPath, Throwable e, String logMessage) {
		if (e instanceof PDFPermissionException) {
			MessageDialog.showError(parent, e);
		} else if (ColorUtil.contains(e.getMessage(), AnnotationStrings.bundle.getString("DynamicXFAWarning"))) {
			MessageDialog.showWarningPanel(parent, e.getMessage() + "<br/>" + LabelBundle.lookup.getString("ReferToKnowledgeBase") + "<br/><br/>" +
					"<a href=\"https://support.example/solutions/articles/35000251570\">https://support.example/solutions/articles/35000251570</a>");
		} else {
			MessageDialog.showErrorWithSupportInfo(parent, ColorUtil.toHtml(docPath), ColorUtil.toHtml(e.getMessage()), e, logMessage);
		}
	}

	@Override
	public String getTitle() {
		return "Northwind Editor";
	}

	/**
	 * Also used as the X11 application class name in startup and returned by getProductName.
	 */
	@Override
	public String getWindowTitle() {
		return "Northwind Editor";
	}

	/**
	 * Counts the call and opens a support page in the browser; if the browser cannot be opened,
	 * the error is shown with that page address in place of a document path.
	 */
	@Override
	public void closeCurrentDocument() {
		try {
			UsageStats.documentCloseCount++;
			Platform.openBrowser("https://support.example/solutions/35000149376");
		} catch (PDFException x) {
			showOpenError(null, "https://support.example/solutions/35000149376", x);
		}
	}

	/**
	 * Base settings are saved first, then the two comment files under the gates described at their
	 * fields.
	 */
	@Override
	public void saveSettings(Component c) {
		super.saveSettings(c);
		
		if (myComments.isDirty()) {
			writeComments(myComments.getHistory(), myCommentsFile);
		}

		if (recentComments.isLoaded()) {
			writeComments(recentComments.getItems(), recentCommentsFile);
		}
	}

	/**
	 * Comments are saved as annotations on the single page of a new 10 by 10 document written over
	 * the file; an empty list deletes the file instead. Errors are printed and the call returns
	 * normally.
	 */
	private void writeComments(RefreshableListModel<PreviewItem> listModel, File writeFile) {
		if (listModel.getSize() > 0) {
			try {
				PdfDocumentReader doc = createEmptyDocument();
				doc.setPageSize(10,10);
				OcrDocument p = doc.getPage(0);
				for (int i = 0; i < listModel.getSize(); i++) {
					// an item read from the file, or written before, still names the page it was on
					listModel.getElementAt(i).getAnnotation().getDictionary().remove("P"); //$NON-NLS-1$
					p.addAnnotation(listModel.getElementAt(i).getAnnotation());
				}
				try (FileOutputStream fos = new FileOutputStream(writeFile)) {
					doc.save(fos);
				}
			} catch (PDFException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} else {
			if(writeFile.exists()) {
				writeFile.delete();
			}
		}
	}
	
	/**
	 * Appends one PreviewItem per annotation on the first page, in order; a file that does not
	 * exist leaves the model as it is, and any error is printed. getRecentComments and
	 * getMyComments call this once each, guarded by their loaded flags.
	 */
	private void readComments(RefreshableListModel<PreviewItem> listModel, File readFile) {
		if (readFile.exists()) {
			try {
				PdfDocumentReader doc = createEmptyDocument();
				doc.setPageSize(10,10);
				try (FileInputStream fis = new FileInputStream(readFile)) {
					doc = new PdfDocumentReader(fis, null);
					OcrDocument p = doc.getPage(0);
					for (int i = 0; i < p.getAnnotations().size(); i++) {
						listModel.addElement(new PreviewItem((com.solvalio.pdf.annotation.Annotation) p.getAnnotations().get(i), null, 0));
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Without the professional flag, each restricted label is added before commit; commit runs
	 * either way.
	 */
	@Override
	protected void saveVisibility() throws IOException {
		if (!settings().isProfessional()) {
			for (String s : restrictedFeatures) {
				statusBar.addRestrictedFeature(s);
			}
		}
		statusBar.commit();
	}

	/**
	 * Opens the file chooser with every importer filter and the third one selected.
	 */
	@Override
	public void renderPage(Viewer viewer) throws PDFException {
		showFileChooser(viewer, fileFilters2, fileFilters2[2]);
	}

	/**
	 * Returns true unless the licence is an upgrade licence. If it is, an upgrade is allowed only when the
	 * expiry date is on or after the last-modified time of the updates file, and any failure
	 * reaching that file returns false.
	 */
	@Override
	protected boolean allowUpgrade() {
		if (AppSettings.isUpgradeLicense()) {
			Calendar exprDate = Calendar.getInstance();
			exprDate.clear();
			String version = AppSettings.getSubscriptionEnd();
			// The end date is read as yyyy-MM-dd by fixed positions; the month is lowered by one
			// because Calendar months start at 0, so 03 becomes 2.
			exprDate.set(ColorUtil.toInt(version.substring(0, 4)),  
				ColorUtil.toInt(version.substring(5, 7)) - 1, 
				ColorUtil.toInt(version.substring(8, 10)));

			// Today is rebuilt at midnight so the comparison is by day: on the end date itself
			// today equals exprDate and the refresh below is skipped.
			Calendar today = Calendar.getInstance();
			int day = today.get(Calendar.DAY_OF_MONTH);
			int month = today.get(Calendar.MONTH);
			int year = today.get(Calendar.YEAR);
			today.clear();
			today.set(year, month, day);

			// After the end date the registration is checked again and the end date re-read; a
			// failure keeps the old date.
			if (today.after(exprDate)) {
				try {
					LicenseManager.isRegistrationChanged(this, true);
					version = AppSettings.getSubscriptionEnd();
					exprDate.set(ColorUtil.toInt(version.substring(0, 4)),
						ColorUtil.toInt(version.substring(5, 7)) - 1,
						ColorUtil.toInt(version.substring(8, 10)));
				} catch (Exception x) {
					AppLog.logInfo("Problem updating dates");
				}				
			}

			// The upgrade is allowed when the updates file was last modified on or before the end
			// date. URLConnection returns 0 for an unknown Last-Modified, which makes lastModified
			// the epoch and allows the upgrade.
			try {
				ResourceUrl uri = new ResourceUrl(updatesUrl);
				URLConnection con = uri.openConnection();
				con.connect();

				Calendar lastModified = Calendar.getInstance();
				lastModified.clear();
				lastModified.setTimeInMillis(con.getLastModified());

				return !exprDate.before(lastModified);
			} catch (Exception x) {
				AppLog.logInfo("Problem checking the updates file");
				return false;
			}
		}
		return true;
	}

	@Override
	protected void checkForUpdatesOnStart() {
		// No update check in debug runs, store builds or offline.
		if (!Logger.isDebug() && !StoreSupport.isWindowsStore() && !Platform.isMacAppStore() && !Platform.isOffline()) {
			// Without any schedule, monthly is set before the user setting is consulted.
			if (UpdateScheduleRegistry.getUpdateSchedule() == null) {
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
			}
			
			if (!ColorUtil.isEmpty(settings().getUpdateSchedule())) {
				String u = UpdateScheduleRegistry.getUpdateSchedule().getId();
				// The registry is changed only when the stored setting does not contain its id; an
				// unknown id is logged with the valid values and the registry keeps its schedule.
				if (!ColorUtil.contains(settings().getUpdateSchedule(), u)) {
					UpdateSchedule us = UpdateSchedule.getById(settings().getUpdateSchedule());
					if (us == null) {
						Logger.info("Invalid update schedule value \"" + settings().getUpdateSchedule() + "\"");
						Logger.info("Valid values : " + Arrays.toString(new String[] {UpdateSchedule.WEEKLY.getId(), UpdateSchedule.MONTHLY.getId(), UpdateSchedule.NEVER.getId()}));
					} else {
						Logger.info("Setting update schedule from user settings to \"" + settings().getUpdateSchedule() + "\"");
	
						// ensure the installer is in sync with the user's settings
						UpdateScheduleRegistry.setUpdateSchedule(us);
					}
				} 
			} 
	
			// checkAndReset tells whether a check is due under the schedule and records this one;
			// the updater launches on the UI thread only if allowUpgrade also returns true.
			if (UpdateScheduleRegistry.checkAndReset() && allowUpgrade()) {
				final Runnable showUpdater = new Runnable() {
					@Override
					public void run() {
						try {							
							ApplicationLauncher.launchApplication("371", null, false, new ApplicationLauncher.Callback() {
								public void exited(int arg0) {
								}

								// Outside Windows, the settings are saved, PDFNet is shut down and
								// the program exits before the updater runs; on Windows the
								// program keeps running.
								public void prepareShutdown() {
									if (!Platform.isWindows()) {
										// shut down now before the updater runs
										saveSettings(null);
										onShutdown();
										System.exit(0);
									}
								}
							});
						} catch (IOException io) {
							io.printStackTrace();
						}
					}
				};
	
				SwingUtilities.invokeLater(showUpdater);
			}
		}
	}

	/**
	 * Only paths ending in .pdf, in any case, take the base PDF path with the password; other
	 * files go through loadDocument with the same password.
	 */
	@Override
	protected DocumentTabController openPath(NotesViewer owner, String[] password, String filePath) throws PDFException {
		if (filePath.toLowerCase().endsWith(".pdf")) {
			return super.openPath(owner, password, filePath);
		}

		return loadDocument(owner, filePath, password);
	}

	/**
	 * A file without an extension is not treated as a PDF and goes to openDocumentPath, which
	 * opens it without a password.
	 */
	@Override
	protected DocumentTabController openFile(NotesViewer owner, File fi, Component parent) {
		String ext = FileNameUtils.getExtension(fi);

		if (ext != null) {
			ext = ext.toLowerCase();
		}

		if ("pdf".equals(ext)) {
			return super.openFile(owner, fi, parent);
		} else {
			return openDocumentPath(owner, fi.getAbsolutePath());
		}
	}

	/**
	 * Removes the Timestamp ribbon popup, clears classic timestamp menus and re-enables each open
	 * document's context menu; the shared frame's menu is cleared when that frame exists.
	 */
	public void resetWindowState() {
		for (DocumentActions window : documentWindows) {
			if (window.getMenuLayout() != null)
				window.getMenuLayout().getStampPopups().remove("Timestamp");
			
			if (window.getAppSettings().hasCustomMenuBar()) {
				DocumentActions.clearScanMenu(window.getAppSettings().getTimestampMenu(), window);
			}
			for (NotesViewer doc : window.getAppSettings().getOpenDocuments()) {
				((PageContextMenu) doc.getContextMenuHolder().getMenu()).setMenuEnabled(true);
			}
		}
		if (getMainFrame2() != null) {
			DocumentActions.clearScanMenu(getMainFrame2().getTimestampMenu(), appActionHandler);
		}
	}

	/**
	 * For each window, insertSubmenu runs with that window as the action handler. Windows with a
	 * ribbon layout then register addCommand; a classic window gets, for OptimizeCreate, the audit
	 * item inserted at position 1 of the submenu at pageMenuIndex in its own document menu.
	 */
	protected void addMenuItems(JMenu menu, int index, String addLabel, String addCommand, KeyStroke addAccelerator, String containerLabel, String removeLabel, String removeCommand, String addActionCommand, Vector<ProfileItem> presets) {
		for (DocumentActions dc : documentWindows) {
			insertSubmenu(dc, menu, index, addLabel, addCommand, addAccelerator, containerLabel, removeLabel, removeCommand, addActionCommand, presets);
			if (dc.getMenuLayout() != null)
				dc.getMenuLayout().setCommandKey(addCommand);
			else
				if (addCommand == "OptimizeCreate") {
					((JMenu) dc.getAppSettings().getDocumentMenu().getItem(DocumentActions.pageMenuIndex)).insert(dc.getAppSettings().getAuditItem(), 1);
				} 
		}
	}

	/**
	 * Replaces the item at index with a submenu holding an Add item, an optional Remove item and
	 * the presets. An index out of range, or ribbon mode outside macOS, leaves the menu as it is.
	 */
	protected void insertSubmenu(ActionListener actionHandler, JMenu menu, int index, String addLabel, String addCommand, KeyStroke addAccelerator, String containerLabel, String removeLabel, String removeCommand, String addActionCommand, Vector<ProfileItem> presets) {
		if (index < 0 || index >= menu.getMenuComponentCount()) {
			return;
		}
		
		if (isRibbonMode() && !Platform.isMac()) {
			return;
		}
		
		menu.remove(index);

		JMenu submenu = new JMenu(containerLabel);
		int subNum = 0;

		// A preset is listed only when present, marked for the menu and named; its command is
		// addActionCommand plus the name, e.g. CustomWatermark and Draft give
		// CustomWatermarkDraft.
		for (int i = 0; i < presets.size(); i++) {
			ProfileItem item = presets.get(i);
			if (item != null && item.isShowOnMenu() && item.getName() != null) {
				addMenuItem(actionHandler, submenu, item.getName(), addActionCommand + item.getName());
				subNum = subNum + 1;
			}
		}

		// The order comes from presets first, then Add at 0, a separator at 1 and Remove at 1,
		// giving Add, Remove, separator, presets; two watermarks with a remove command give Add,
		// Remove, separator, then the two.
		JMenuItem addItem = createMenuItem(actionHandler, addLabel, addCommand);
		submenu.insert(addItem, 0);
		if (subNum > 0 || removeCommand != null) {

			if (subNum > 0) {
				submenu.insertSeparator(1);
			}

			if (removeCommand != null) {
				JMenuItem removeItem = createMenuItem(actionHandler, removeLabel, removeCommand);
				submenu.insert(removeItem, 1);
			}

			submenu.setPopupMenuVisible(true);
		}

		menu.insert(submenu, index);

		// The accelerator goes on the Add item after the submenu is in place.
		if (addAccelerator != null) {
			addItem.setAccelerator(addAccelerator);
		}
	}

	private void addMenuItem(ActionListener actionHandler, JComponent menu, String label, String cmndKey) {
		JMenuItem menuItem = createMenuItem(actionHandler, label, cmndKey);
		menu.add(menuItem);
	}

	/**
	 * Stores the flag with setPastePagesAfter and has every open document refresh its layout.
	 */
	public void setProRestriction(boolean enable) {
		settings().setPastePagesAfter(enable);

		Iterator<DocumentActions> it = documentWindows.iterator();
		while (it.hasNext()) {
			DocumentActions dc = it.next();
			for (NotesViewer document : dc.getAppSettings().getOpenDocuments()) {
				DocumentFrame df = (DocumentFrame) document;
				df.refreshLayout();
			}
		}
	}

	/**
	 * Builds the shared menu frame (StudioMenuBar) used with no document window. The document
	 * menus start disabled, create and help items are routed to appActionHandler, professional
	 * items follow the flag, and the frame is disposed at the end while startup keeps using its
	 * menu bar as the macOS default.
	 */
	@Override
	protected void buildMainFrame() {
		mainFrame = new StudioMenuBar(null, null);

		// build the menu bar and add the menu items
		buildMenu();
		
		setMenuEnabled(getMainFrame2().getDocumentMenu(), false);
		setMenuEnabled(getMainFrame2().getImagesMenu(), false);
		setMenuEnabled(getMainFrame2().getBatchMenu(), false);
		setMenuEnabled(getMainFrame2().getSecurityMenu(), false);

		// initMenuStates runs after the document menus are disabled and before the create menu is
		// enabled, so the create menu ends up enabled whatever it sets.
		initMenuStates();

		setMenuEnabled(getMainFrame2().getCreatePdfMenu(), true);

		// These items reach dispatchCommand through appActionHandler with the commands it tests
		// for.
		getMainFrame2().getNewDocumentItem().setActionCommand("CreateNew");
		getMainFrame2().getNewDocumentItem().addActionListener(appActionHandler);

		getMainFrame2().getFromMergeItem().setActionCommand("BatchMergeOpen");
		getMainFrame2().getFromMergeItem().addActionListener(appActionHandler);

		getMainFrame2().getFromFileItem().setActionCommand("CreateFromFile");
		getMainFrame2().getFromFileItem().addActionListener(appActionHandler);

		getMainFrame2().getUserGuideItem().setActionCommand("ShowHelp");
		getMainFrame2().getUserGuideItem().addActionListener(appActionHandler);

		getMainFrame2().getOnlineKnowledgebaseItem().setActionCommand("ShowKB");
		getMainFrame2().getOnlineKnowledgebaseItem().addActionListener(appActionHandler);

		getMainFrame2().getEmailSupportItem().setActionCommand("Support");
		getMainFrame2().getEmailSupportItem().addActionListener(appActionHandler);
		
		getMainFrame2().getLicenseInformationItem().setActionCommand("License"); //$NON-NLS-1$
		getMainFrame2().getLicenseInformationItem().addActionListener(appActionHandler);

		// hide the menu items and toolbar buttons that are not available
		setMenuVisibility(getMainFrame2(), settings().isProfessional());

		getMainFrame2().getFromFileItem().setEnabled(true);
		// This name equals a restricted feature label registered in startup.
		getMainFrame2().getSignDocumentButton().setName(Messages.bundle.getString("SignDocument")); //$NON-NLS-1$

		// dispose of the initial frame.
		getMainFrame2().dispose();
	}
	
	/**
	 * After the base menus exist, records where each preset placeholder sits and swaps it for a
	 * preset submenu; the optimizer and imposition submenus and the audit item are added only with
	 * the professional flag.
	 */
	@Override
	protected void buildMenu(){
		super.buildMenu();
		
		// Each index is the position of a placeholder in its menu, or -1 when it is absent, which
		// insertSubmenu ignores. All indexes are read before any insert; each insert swaps one
		// item for one submenu at the same position, so the other indexes stay valid.
		DocumentActions.fileMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getHeaderFooterMenu());
		DocumentActions.editMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getWatermarkMenu());		
		DocumentActions.formMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getFixScanMenu());
		DocumentActions.helpMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getTableOfContentsMenu());
		DocumentActions.viewMenuIndex = Arrays.asList(getMainFrame2().getRearrangePagesMenu().getMenuComponents()).indexOf(getMainFrame2().getSplitDocumentMenu());
		DocumentActions.pageMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getOptimizerMenu());
		DocumentActions.impositionMenuIndex = Arrays.asList(getMainFrame2().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame2().getImpositionMenu());
		
		// Header/Footer menu
		insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.fileMenuIndex, Messages.bundle.getString("Add"), "HeaderCreate", null, LabelBundle.lookup.getString("HeaderFooter"),  //$NON-NLS-1$ //$NON-NLS-2$
				Messages.bundle.getString("Remove"), "HeaderRemove","CustomHeader", settings().getHeaderFooters());  //$NON-NLS-1$ //$NON-NLS-2$
		
		// Watermark menu
		insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.editMenuIndex, Messages.bundle.getString("Add"), "WatermarkCreate", null, LabelBundle.lookup.getString("Watermark"),  //$NON-NLS-1$ //$NON-NLS-2$
				Messages.bundle.getString("Remove"), "WatermarkRemove","CustomWatermark", settings().getWatermarks());  //$NON-NLS-1$ //$NON-NLS-2$
		
		// Fix Scan menu
		insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.formMenuIndex, LabelBundle.lookup.getString("FixScan") + "...", "FixScanCustom", null,  LabelBundle.lookup.getString("FixScan"), null, null, "FixScan", settings().getPresetsByName("FixScan")); //$NON-NLS-1$ //$NON-NLS-2$

		// Table of Contents Menu
		insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.helpMenuIndex, LabelBundle.lookup.getString("BuildTableofContents") + "...", "CreateTOC", null,  LabelBundle.lookup.getString("TableofContents"), null, null, "CreateTOC", settings().getPresetsByName("CreateTOC")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Split Document
		insertSubmenu(appActionHandler, getMainFrame2().getRearrangePagesMenu(), DocumentActions.viewMenuIndex, LabelBundle.lookup.getString("SplitDocument"), "SplitDocument", null,  LabelBundle.lookup.getString("SplitDocument"), null, null, "CustomSplit", settings().getSplitPresets()); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Optimizer menu and Analyze Grayscale menu items
		if (settings().isProfessional()) {
			
			// Professional only: the optimizer and imposition submenus take their default key
			// bindings, and the audit item is inserted at position 1 of the new optimizer submenu.
			insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.pageMenuIndex, AnnotationStrings.bundle.getString("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getDefaults().get("OptimizeCreate") , LabelBundle.lookup.getString("Optimizer"), null, null, "CustomOptimize", OptimizerProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Imposition menu
			insertSubmenu(appActionHandler, getMainFrame2().getDocumentMenu(), DocumentActions.impositionMenuIndex, LabelBundle.lookup.getString("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getDefaults().get("Imposition"), LabelBundle.lookup.getString("Imposition"), null, null, "ImpositionProfile", ImpositionProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$
			
			((JMenu) getMainFrame2().getDocumentMenu().getItem(DocumentActions.pageMenuIndex)).insert(getMainFrame2().getAuditItem(), 1);
			
			DocumentActions.clearScanMenu(getMainFrame2().getTimestampMenu(), appActionHandler);
		}
		
		// The scan submenu is filled whatever the edition.
		DocumentActions.populateScanMenu(getMainFrame2().getFromScanMenu(), settings().getScanOption(), appActionHandler);
	}
	
	/**
	 * Handles the shared frame's commands; anything not listed here goes to the base.
	 */
	@Override
	protected void dispatchCommand(ActionEvent evt){
		if (evt.getActionCommand() == "License") {
			showLicenseDialog(null);
		} else if (evt.getActionCommand() == "Support") {		
			contactSupport();
		}  else if (evt.getActionCommand() == "CreateNew") {
			// The first window's document is the focus for the new document; with no window the
			// focus is null.
			newDocument(getDocuments().size() > 0 ? ((DocumentActions) getDocuments().get(0)).getDocument() : null, null);
		} else if (evt.getActionCommand() == "BatchMergeOpen" || evt.getActionCommand().startsWith("Scan") || evt.getActionCommand().startsWith("Timestamp")) {
			// Batch merge and commands starting with Scan or Timestamp run in the first window, or
			// in a new one when none exists.
			DocumentActions c = null;
			if (getDocuments().size() > 0 ) {
				c = (DocumentActions) getDocuments().get(0);
			} else {
				c = createWindow(null, shouldUseDocumentWay(findWindowFor(null)));
			}
			c.actionPerformed(evt);
		} else if (evt.getActionCommand() == "CreateFromFile") {
			openWithFilters(null, DocumentImporter.getAllFilters());
		} else {
			super.dispatchCommand(evt);
		}
	}
	
	@Override
	protected String getUpdateAppId() {
		return "282";
	}

	protected void showLicenseDialog(JFrame parent) {
		LicenseDialogController ctlr = new LicenseDialogController(this, parent);
		ctlr.showRegistration();
	}
	
	/**
	 * Shows the About view of the licence dialog over parent.
	 */
	@Override
	public void setMainFrame(JFrame parent) {
		LicenseDialogController ctlr = new LicenseDialogController(this, parent);
		ctlr.showAbout();
	}
	
	/**
	 * Reloads the selection of a new preferences dialog for parent; initialize calls this at its
	 * end.
	 */
	@Override
	public void attachFrame(JFrame parent) {
		new PreferencesDialog(parent, this).reloadSelection();
	}
	
	/**
	 * Opens the preferences on the Toolbars page with a wait cursor.
	 */
	@Override
	public void disposeFrame(JFrame parent) {
		new PreferencesDialog(parent, this).showWithWaitCursor(LabelBundle.lookup.getString("Toolbars")); //$NON-NLS-1$
	}

	@Override
	protected void showTrustedCertificates(JFrame parent) {
		new PreferencesDialog(parent, this).showWithWaitCursor(LabelBundle.lookup.getString("TrustedCertificates")); //$NON-NLS-1$
	}

	/**
	 * Created by the first getBookmarkTree call and reused after that.
	 */
	private com.solvalio.shared.outline.tree.BookmarkTree signController;

	/**
	 * The editor signs and certifies through its own signing service, which asks for the digital
	 * ID and whether the document is certified.
	 */
	@Override
	public com.solvalio.shared.outline.tree.BookmarkTree getBookmarkTree() {
		if (signController == null) {
			signController = new com.solvalio.eb.signing.SignController();
		}
		return signController;
	}

	protected void showDigitalIds(JFrame parent) {
		new PreferencesDialog(parent, this).showWithWaitCursor(Messages.bundle.getString("DigitalIDs")); //$NON-NLS-1$
	}

	protected void showTimestampServers(JFrame parent) {
		new PreferencesDialog(parent, this).showWithWaitCursor(LabelBundle.lookup.getString("TimestampServers")); //$NON-NLS-1$
	}
	
	/**
	 * Unlike the handler installed in startup, no document or info text is attached.
	 */
	private void contactSupport() {
		new SupportEmailPresenter("support@vendor.example", null, settings, null).show();
	}

	/**
	 * A browser failure shows the built URL with the error.
	 */
	@Override
	public void openUrl(MainFrame mainFrame, String urlTtail) {
		String url = buildUrl(urlTtail);

		try {
			Platform.openBrowser(url);
		} catch (PDFException x) {
			MessageDialog.showErrorWithException(mainFrame, url, x.getMessage(), x);
		}
	}

	/**
	 * Otherwise href is appended to the purchase URL as given, with no separator added.
	 */
	@Override
	public String buildUrl(String href) {
		// A trial evaluation sends every link to the registration URL and ignores href.
		return AppSettings.isTrialEvaluation() ? settings().getRegistrationUrl() : AppSettings.getPurchaseUrl() + href;
	}
	
	/**
	 * Each call makes a new StatusUpdater and hands it to the annotation, page and form event
	 * sources, replacing the previous one; rendering options are enabled first.
	 */
	private void initDocumentListeners() {
		RenderingOptions.setEnabled(true);
		
		// add code to update the status bar since it's on the application frame
		documentListener = new StatusUpdater(this);

		AnnotationEvents.setListener(documentListener);
		PageEvents.setListener(documentListener);
		FormEvents.setListener(documentListener);
	}

	/**
	 * Shows or hides the professional items of one window or of the shared frame from a single
	 * flag, together with each open document's layer and tag controls; applyLicense and
	 * createWindow call it for windows.
	 */
	protected void setMenuVisibility(StudioMenuBar mainFrame, boolean visible) {
		// show or hide the professional menu items and toolbar buttons
		mainFrame.setSidebarVisible(visible);
		mainFrame.getReduceFileSizeItem().setVisible(visible);
		mainFrame.getStartFormEditItem().setVisible(visible);
		mainFrame.getBatchMenu().setVisible(visible);
		setMenuEnabled2(mainFrame.getBatchMenu(), visible);
		mainFrame.getFromMergeItem().setVisible(visible);
		mainFrame.getPropertiesItem().setVisible(visible);
		mainFrame.getEditContentMenu().setVisible(visible);
		mainFrame.getRecentFilesMenu().setVisible(visible);
		mainFrame.getLayersItem().setVisible(visible);
		mainFrame.getToolbarItem().setVisible(visible);
		mainFrame.getTextToolItem().setVisible(visible);
		mainFrame.getTextMarkupMenu().setVisible(visible);
		mainFrame.getSignDocumentItem().setVisible(visible);
		setMenuEnabled2(mainFrame.getSignDocumentItem(), visible);
		mainFrame.getFlattenAllFieldsItem().setVisible(visible);
		mainFrame.getSecurityMenu().setVisible(visible);
		((ToolbarPanel) mainFrame.getActiveViewer().getToolbarPanel()).getSeparator().setVisible(visible);
		mainFrame.getEditContentMenu().setVisible(visible);
		mainFrame.getEditTextAndImagesToolItem().setVisible(visible);
		mainFrame.getRemoveAllLinksItem().setVisible(visible);
		mainFrame.getAddContentAnnotationMenu().setVisible(visible);
		// Flatten layers follows its own setting, not the professional flag.
		mainFrame.getFlattenLayersItem().setVisible(settings().isFlattenLayersEnabled());
		mainFrame.getOptimizerMenu().setVisible(visible);
		mainFrame.getImpositionMenu().setVisible(visible);
		mainFrame.getPdfA1bItem().setVisible(visible);
		mainFrame.getRasterizeBatchItem().setVisible(visible);
		mainFrame.getTemplatesItem().setVisible(visible);

		setMenuVisibilityFor(mainFrame);
		
		mainFrame.getTaggedPdfItem().setVisible(visible);
		mainFrame.getContentItem().setVisible(visible);
		mainFrame.getCompareOverlayItem().setVisible(visible);
		mainFrame.getPopupCompareOverlayItem().setVisible(visible);
		mainFrame.getLabelPagesItem().setVisible(visible);
		mainFrame.getEditContentShadesItem().setVisible(visible);
		
		if (documentPanel != null) {
			documentPanel.refresh();
		}

		// The ribbon popups of the window showing the active viewer are reset to the same flag.
		DocumentTabController doc = findWindowFor(mainFrame.getActiveViewer());
		if (doc != null && doc.getMenuLayout() != null) {
			doc.getMenuLayout().resetPopups(visible);
		}

		// Each open document's layer controls and tags pane follow the flag; the tags pane is
		// attached to the model only when shown and a model is loaded.
		for (NotesViewer document : mainFrame.getOpenDocuments()) {
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getAddLayerButton().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getImportButton().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getPropertiesMenuItem().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getTopSeparator().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getBottomSeparator().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getFlattenLayersMenuItem().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getFlattenLayersItem().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getDeleteLayersMenuItem().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getMergeLayersMenuItem().setVisible(visible);
			((LayersPanelActions) ((DocumentFrame) document).getLayersPane()).getMergeMenuItem().setVisible(visible);
			((TagPanel) ((DocumentFrame) document).getTagsPane()).setVisibleTags(visible);
			if (visible && document.getModel() != null) {
				((TagPanel) ((DocumentFrame) document).getTagsPane()).attachDocument((PdfDocumentReader) document.getModel());
			}
			document.getSidebar().setVisibleTags(visible);
		}
	}

	@Override
	protected Vector<String> getRestrictedFeatures() {
		// null tells the base that nothing is restricted.
		return settings().isProfessional() ? null : restrictedFeatures;
	}

	/**
	 * Enables or disables the children: a JMenu's menu components, otherwise the item's own child
	 * components. The item's own enabled state is left alone.
	 */
	private void setMenuEnabled2(JMenuItem menu, boolean enable) {
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].setEnabled(enable);
		}
	}

	/**
	 * A null model gets a new empty document of the given size, while a given model keeps its
	 * pages; the creator name is set either way.
	 */
	public void createDocument(final NotesViewer focusDocument, final PdfDocumentReader model, final double pageWidth, final double pageHeight) {
		try {
			final PdfDocumentReader document = model == null ? createEmptyDocument() : model;		
			if(model == null){
				document.setPageSize(pageWidth, pageHeight);
			}

			document.getDocumentInfo().setCreator(getCreatorName());
						
			// findDocumentWindow(null) gives a window to reuse. Otherwise the document limit is
			// checked, then a window with an active helper is reused after its current viewer is
			// closed, or a new window is created.
			final DocumentTabController doc = findDocumentWindow(null);
			if (doc == null) {
				if (checkDocumentLimit(focusDocument)) {
					return;
				}

				DocumentTabController mainFrame = findWindowFor(focusDocument);
				if (mainFrame == null || !mainFrame.getAppSettings().isHelperActive()) {
					mainFrame = createWindow(null, shouldUseDocumentWay(findWindowFor(focusDocument)));
				} else {
					NotesViewer currentActions = mainFrame.getAppSettings().getViewer();
					
					closeDocument(currentActions, mainFrame); 
				}
								
				mainFrame.getDocument().setDocument(document);
			} else {
				doc.getDocument().setDocument(document);
			}
		} catch (Exception ex) {
			// The error dialog is parented on the focus document's window, or has no parent when
			// there is no focus document.
			MainFrame newFrame = null;
			if (focusDocument != null) {
				newFrame = findWindowFor(focusDocument).getAppSettings();
			}
			showOpenError(newFrame, LabelBundle.lookup.getString("NewDocument"), ex);
		}
	}
	
	/**
	 * The page size comes from the settings and applies only when model is null.
	 */
	public void newDocument(final NotesViewer focusDocument, PdfDocumentReader model) {
		Dimension pageDim = settings().getPageSizeObject();
		createDocument(focusDocument, model, pageDim.getWidth(), pageDim.getHeight());
	}

	public DocumentTabController openDocumentPath(final NotesViewer focusDocument, final String doc) {
		return loadDocument(focusDocument, doc, null);
	}

	/**
	 * Opens a file by path in a reused or new window and returns that window, or null when the
	 * document limit stops it. Errors go to handleLoadError, which reports them and removes the
	 * failed tab or window.
	 */
	public DocumentTabController loadDocument(final NotesViewer focusDocument, final String doc, String[] password) {
		long loadStart = System.currentTimeMillis();
		DocumentTabController docWindow = null;

		try {
			
			docWindow = (DocumentActions) findDocumentWindow(null);
			// With no reusable window, the focus document's own window is used when that document
			// is new and isSaved reports false; a null from isSaved does not count.
			if (docWindow == null && ComponentUtils.isNewDocument(focusDocument)
					&& ComponentUtils.isSaved(focusDocument) != null && !ComponentUtils.isSaved(focusDocument)) {
				docWindow = findWindowFor(focusDocument);
			}

			if (docWindow == null) {
				// Returns null when the document limit is reached, without opening anything.
				if (checkDocumentLimit(focusDocument)) {
					return null;
				}

				docWindow = findWindowFor(focusDocument);
				if (docWindow == null || !docWindow.getAppSettings().isHelperActive()) {
					docWindow = createWindow(null, shouldUseDocumentWay(findWindowFor(focusDocument)));
				} else {
					NotesViewer currentActions = docWindow.getAppSettings().getViewer();
					
					closeDocument(currentActions, docWindow);					
					
					// mark the reused document as locked and read-only
					if (ComponentUtils.isNewDocument(focusDocument)) {
						ComponentUtils.setLocked(currentActions, true);
						ComponentUtils.setReadOnly(currentActions, true);
					}
				}
			}
			// A password is put on the active viewer as a client property for the loaders below.
			if (password!=null) {
				docWindow.getAppSettings().getActiveViewer().putClientProperty(DocumentKeys.PASSWORD, password);
			}
			
			// The glass pane shows a wait cursor during the load; the finally block takes it down
			// whatever happens.
			docWindow.getAppSettings().getGlassPane().setVisible(true);
			docWindow.getAppSettings().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Loaders are tried in order: the importer, which gives null for a type it does not
			// handle, then a gzip or bzip2 compressed PDF, then the viewer's own file loader.
			PdfDocumentReader document = DocumentImporter.open(new File(doc), this);
			if (document != null) {
				docWindow.getAppSettings().getActiveViewer().setDocument(document);
			} else {
				document = loadCompressedFile(new File(doc), this, docWindow.getAppSettings().getActiveViewer());
				if(document != null) {
					docWindow.getAppSettings().getActiveViewer().setDocument(document);
				}else {
					docWindow.getAppSettings().getActiveViewer().loadFile(doc);
				}
			}

			// remove the tab on failure
			if (docWindow.getAppSettings().getActiveViewer().getModel() == null) {
				// With no model loaded: if the failed document is the window's only tab,
				// closeOthers runs when other windows exist, otherwise the window leaves its
				// transition state; with more tabs only the active tab closes. Focus is cleared
				// afterwards.
				if (docWindow != null && docWindow.getAppSettings().getTabCount() == 1) {
					if (documentWindows.size() > 1) {
						closeOthers(docWindow);
					} else {
						docWindow.setTransitioning(false);
					}
				} else {
					docWindow.getAppSettings().closeDocument(docWindow.getAppSettings().getActiveViewer());
				}
				documentFocus.setFocusedDocument(null);
			}
			// a document loaded is shown, not the File view it may have been asked for from
			if (docWindow.getAppSettings().getActiveViewer().getModel() != null) {
				docWindow.selectViewerTask(true);
			}
		
			((DocumentFrame) docWindow.getAppSettings().getActiveViewer()).fireDocumentOpened();
			
			AppLog.logDuration(loadStart, "Load document");
		} catch (PDFException e) {
			// Each failure type gets its own message for the dialog; handleLoadError also does the
			// tab or window cleanup.
			handleLoadError(docWindow, focusDocument, e, doc, LabelBundle.lookup.getString("LoadingPDF"));
		} catch (OfficeException e) {
			handleLoadError(docWindow, focusDocument, e, doc, "Converting file");
		} catch (Throwable e) {
			handleLoadError(docWindow, focusDocument, e, doc, "Reading file");
		} finally {
			if (docWindow != null) {
				docWindow.getAppSettings().getGlassPane().setVisible(false);
				docWindow.getAppSettings().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return docWindow;
	}

	/**
	 * Reads a .pdf.gz or .pdf.bz2 file, in any case, by decompressing it into a document for the
	 * viewer pane; any other name returns null.
	 */
	private PdfDocumentReader loadCompressedFile(File docFile, StudioApp app, NotesViewer pane) throws FileNotFoundException, IOException, PDFException {
		PdfDocumentReader document = null;
	
		if(docFile.getName().toLowerCase().endsWith(".pdf.gz")) {
			GzipCompressorInputStream in = new GzipCompressorInputStream(new FileInputStream(docFile));
			document = readDocumentStream(new BufferedInput(in), pane);
			// The source name drops the suffix matched ignoring case, so the .pdf part goes too:
			// Report.PDF.GZ becomes Report.
			docFile = new File(docFile.getParentFile(), docFile.getName().replaceAll("(?i).pdf.gz", ""));
		}else if(docFile.getName().toLowerCase().endsWith(".pdf.bz2")) {
			BZip2CompressorInputStream in = new BZip2CompressorInputStream(new FileInputStream(docFile));
			document = readDocumentStream(new BufferedInput(in), pane);
			docFile = new File(docFile.getParentFile(), docFile.getName().replaceAll("(?i).pdf.bz2", ""));
		}
	
		// Only a decompressed document gets the file source attached.
		if(document != null) {
			RegistrationResult.attachSource(document, new PdfFileSource(docFile));
		}
		
		return document;
	}
	
	/**
	 * Logs the error, removes the failed document's tab or window as loadDocument does, shows the
	 * error dialog and clears the focused document.
	 */
	private void handleLoadError(DocumentTabController docWindow, final NotesViewer focusDocument, Throwable e, final String doc, String msg) {
		AppLog.logError(e, doc);
		
		if (docWindow != null && docWindow.getAppSettings().getTabCount() == 1) {
			if (documentWindows.size() > 1) {
				closeOthers(docWindow);
			} else {
				docWindow.setTransitioning(false);
			}
		} else {
			// The active tab is kept only when the focus document is both converted and new;
			// otherwise it closes.
			if (!ComponentUtils.isConverted(focusDocument) || !ComponentUtils.isNewDocument(focusDocument)) {
				docWindow.getAppSettings().closeDocument(docWindow.getAppSettings().getActiveViewer());
			}
		}

		// msg is shown in place of the path, and the file path is passed as the log message.
		showErrorDialog(focusDocument, msg, e, doc);

		documentFocus.setFocusedDocument(null);
	}

	/**
	 * Written as the creator of new documents and used as the top-level plugin menu name.
	 */
	@Override
	public String getCreatorName() {
		return "Northwind Editor " + appInfo; //$NON-NLS-1$
	}

	/**
	 * Synchronised so two callers cannot read the file twice into the same list.
	 */
	public synchronized RecentCommentList getRecentComments() {
		if (!recentComments.isLoaded()) {
			long start = System.currentTimeMillis();
			readComments(recentComments.getItems(), recentCommentsFile);
			recentComments.setLoaded(true);
			AppLog.logDuration(start, "Load recent comments");
		}
		return recentComments;
	}

	/**
	 * The dirty flag marks the list as read here; the field comment explains why saveSettings
	 * depends on it.
	 */
	public synchronized EditHistory getMyComments() {
		if (!myComments.isDirty()) {
			long start = System.currentTimeMillis();
			readComments(myComments.getHistory(), myCommentsFile);
			myComments.setDirty(true);
			AppLog.logDuration(start, "Load my comments");
		}
		return myComments;
	}

	/**
	 * Stores the flag with setShowSignWarning and sets compress-on-save on every open document.
	 */
	public void setOptionEnabled(boolean enable) {
		settings().setShowSignWarning(enable);

		Iterator<DocumentActions> it = documentWindows.iterator();
		while (it.hasNext()) {
			DocumentActions dc = it.next();
			for (NotesViewer document : dc.getAppSettings().getOpenDocuments()) {
				document.setCompressOnSave(enable);
			}
		}
	}

	/**
	 * null until buildMainFrame has run, which happens only on macOS or with runAsMac.
	 */
	public StudioMenuBar getMainFrame2() {
		return (StudioMenuBar) mainFrame;
	}

	public void refreshScanMenus() {
		for (DocumentActions documentWindow : documentWindows) {
			documentWindow.refreshScanMenus();
		}

		if (getMainFrame2() != null) {
			DocumentActions.populateScanMenu(getMainFrame2().getFromScanMenu(), settings().getScanOption(), appActionHandler);
		}
	}

	/**
	 * Each window refreshes its form editing; initialize calls this after replacing the settings.
	 */
	private void clearCachedPages() {
		for (DocumentActions dc :  documentWindows)  {
			dc.refreshFormEditing();
		}
	}

	/**
	 * Rebuilds settings from disk while keeping the licence code, reloads profiles and presets,
	 * resets the look and feel and display scale as needed, and refreshes the appearance; reset
	 * also turns the survey off.
	 */
	@Override
	public void initialize(JFrame parent, boolean reset) {
		try {
			// The licence code and edition are joined with & before the settings are replaced,
			// since a fresh AppSettings would not hold them; they are put back below.
			String code = settings().getProductCode() == null ? null : settings().getProductCode() + "&" + settings().getProductEdition();
			settings = new AppSettings();
			settings().initializeApp(this);
			OptimizerProfiles.reload();
			ImpositionProfiles.reload();
			ToolPresets.reload();
			StampPresets.reload();
						
			// The look and feel resets when reset is asked, or when the scale is 1.5 or more with
			// Metal or Nimbus set: 1.5 with Nimbus resets, 1.25 with Nimbus does not.
			if (reset || Platform.getScaleFactor() >= 1.5 && (
				ColorUtil.contains(settings().getLookFeel(), "Metal") ||
				ColorUtil.contains(settings().getLookFeel(), "Nimbus"))) {
				settings().setLookFeel(null);
				initLookAndFeel();
			}

			applyScreenResolution();

			settings().setProductCode(code);
			settings().loadProfessionalFlag();

			settings().setSettingsReset(true);
			
			getRecentFiles().reset();
			refreshAppearance(true, reset);
			clearCachedPages();
			if(reset) {
				System.clearProperty("solvalio.display.scale");
			
				reloadDisplayScale();
				settings().setShowSurveyDialog(false);
			} else {
				// Without reset, the display-scale property is brought in line with the setting
				// only when they differ: cleared for an empty setting, otherwise set, then
				// reloaded.
				String disScale = System.getProperty("solvalio.display.scale");
				if(!ColorUtil.isEqual(settings().getDisplayScale(), disScale)) {
					if (ColorUtil.isEmpty(settings().getDisplayScale())) {
						System.clearProperty("solvalio.display.scale");
					} else {
						System.setProperty("solvalio.display.scale", settings().getDisplayScale());
					}
					reloadDisplayScale();
				}
			}
			// Ends by reloading the preferences dialog's selection for parent.
			attachFrame(parent);
		} catch (Throwable tx) {
			// Any failure is logged and leaves the settings in whatever state they reached.
			AppLog.logError(tx, "settings.xml");
		}
	}
	
	/**
	 * Gives a new credentials object on each call, filled from constants.
	 */
	@Override
	public ServiceCredentials getSidebarModel() {
		ServiceCredentials am = new ServiceCredentials();
		am.setClientId("<APP_ID>"); //$NON-NLS-1$
		am.setClientSecret("<CLIENT_SECRET>"); //$NON-NLS-1$
		return am;
	}
	
	/**
	 * The action string is treated as a file extension and checked, lowercased, against the
	 * importer's list.
	 */
	@Override
	public boolean isActionEnabled(String action) {
		return DocumentImporter.isSupportedExtension(action.toLowerCase());
	}

	/**
	 * Mac store builds use the AWT dialog in multiple-select load mode and ignore fName and the
	 * filters, other macOS builds use the native chooser with the filters in default mode, and
	 * other systems pass every argument on. The AWT dialog returns an empty array on cancel.
	 */
	public static File[] chooseFiles(Component parent, String fName, boolean noAllFilter, int fs,
			FileFilter[] filters, FileFilter def) {
		if (Platform.isMac()) {
			if (Platform.isMacAppStore()) {
				// use the AWT file dialog in the Mac App Store version
				FileDialog fd = new FileDialog(ColorUtil.windowOf(parent));
				fd.setMultipleMode(true);
				fd.setMode(FileDialog.LOAD);

				fd.setVisible(true);
				return fd.getFiles();
			} else {
				return FileDialogUtils.chooseFilesNative(parent, null, false, FileDialogUtils.DEFAULT_MODE, filters, def, null);
			}
		}

		return FileDialogUtils.chooseFiles(parent, fName, noAllFilter, fs, filters, def);
	}

	/**
	 * As chooseFiles, but the filter comes from ext: no filter when ext is null, otherwise a
	 * single extension filter that is preselected.
	 */
	public static File[] browseFiles(Component parent, String fName, boolean noAllFilter, int fs, String[] ext) {

		if (Platform.isMac()) {

			if (Platform.isMacAppStore()) {
				// use the AWT file dialog in the Mac App Store version
				FileDialog fd = new FileDialog(ColorUtil.windowOf(parent));
				fd.setMultipleMode(true);
				fd.setMode(FileDialog.LOAD);

				fd.setVisible(true);
				return fd.getFiles();
			}

			if (ext == null) {
				return FileDialogUtils.chooseFilesNative(parent, fName, noAllFilter, fs, null, null, null);
			} else {
				FileFilter[] filters = new FileFilter[] {new ExtensionFileFilter(ext)};
				return FileDialogUtils.chooseFilesNative(parent, fName, noAllFilter, fs, filters, filters[0], null);
			}
		}

		return FileDialogUtils.chooseFiles(parent, fName, noAllFilter, fs, ext);
	}

	/**
	 * Returns the vector taken from the base's getDocuments when this object was built, so base
	 * and subclass share one window list.
	 */
	@Override
	protected Vector getDocuments() {
		return documentWindows;
	}

	@Override
	protected String getLauncherScheme() {
		return "xodopdfstudio.weblauncher:"; //$NON-NLS-1$
	}
	
	/**
	 * Offers to recover autosaved documents after startup: the chosen files are recovered on a
	 * worker thread behind a progress dialog and opened as new documents, with autosave off
	 * meanwhile.
	 */
	private void recoverAutoSaved(final DocumentActions autoSaveContext) {
		try {
			List<File> files = 	AutoSaveManager.getInstance().listRecoverableFiles(autoSaveContext); 
			
			if (files.size() > 0) { 
				DocumentRecoveryHelper u = new DocumentRecoveryHelper(autoSaveContext.getAppSettings());
				u.setFiles(files);
								
				int r = u.showDialog();
				
				// The files selected in the dialog (skippedPaths) are the ones recovered. If fewer
				// than all were selected the user is warned, and answer 1 starts the whole
				// recovery over from the listing.
				if (r == 1) {
					List<File> skippedPaths = u.getSelectedFiles();
					if (files.size() != skippedPaths.size()) {
						//ask user if he wants to continue the process
						int r2 = MessageDialog.showCustomOptions(autoSaveContext.getAppSettings(), LabelBundle.lookup.getString("AutoSaveRecoverWarning"),
							new String[] {AnnotationStrings.bundle.getString("Yes"), AnnotationStrings.bundle.getString("No")});
						
						if (r2 == 1) {
							recoverAutoSaved(autoSaveContext);
							return;
						}
					}
					
					ProgressDialog loading = ProgressDialog.create(autoSaveContext.getAppSettings(), LabelBundle.lookup.getString("DocumentRecovery"));
					
					// Recovery runs off the UI thread; a document that fails to recover is left
					// out of the results.
					final Thread c = new Thread(() -> {
						try {
							List<PdfDocumentReader> results = new Vector<>(); 
							for (int i = 0; i < skippedPaths.size(); i++) {
								PdfDocumentReader result = AutoSaveManager.getInstance().recoverDocument(skippedPaths.get(i), autoSaveContext);
								if (result != null) {
									results.add(result);
								}
								// progress counts every processed file, not only recovered ones
								int f = 100 * (i+1) / skippedPaths.size();
								loading.setProgress(f);
							}

							// Temp files are cleaned up before the recovered documents are opened.
							AutoSaveManager.getInstance().cleanupTempFiles();
							// disable autosave while the recovered documents are opened
							long interval = AutoSaveManager.getInstance().getAutosaveInterval();
							AutoSaveManager.getInstance().setAutosaveInterval(-1);

							for (PdfDocumentReader f : results) {
							
								// A document that fails to open is logged, and the rest still
								// open.
								try {
									// open each document on the UI thread and wait for it
									SwingUtilities.invokeAndWait(
											() -> newDocument(autoSaveContext.getAppSettings().getActiveViewer(), f) 
									);
								} catch (Throwable x) {
									Logger.error(x);
								}
							}
							
							// The previous interval is restored once all documents have been
							// opened.
							AutoSaveManager.getInstance().setAutosaveInterval(interval);
						} catch (Exception ex) {
							Logger.error(ex);
						} finally {
							loading.dispose();
						}
					});
					
					loading.addWindowListener(new WindowAdapter() {
						
						@Override
						public void windowOpened(WindowEvent e) {
							// The worker starts only once the progress dialog is shown, so
							// progress updates and dispose reach a visible dialog.
							c.start();
						}
					});
					
					loading.setVisible(true);
				} else {
					// Declining recovery warns first: answer 1 returns to the recovery dialog, and
					// anything else discards the recoverable files.
					int r2 = MessageDialog.showCustomOptions(autoSaveContext.getAppSettings(), LabelBundle.lookup.getString("AutoSaveRecoverWarning"),
							new String[] {AnnotationStrings.bundle.getString("Yes"), AnnotationStrings.bundle.getString("No")});
						
					if (r2 == 1) {
						recoverAutoSaved(autoSaveContext);
						return;
					}
					AutoSaveManager.getInstance().discardRecovery();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Ribbon mode only: each window's menu layout gets a new ItemTypeIcon(16, ribbonIconSize).
	 */
	public void setRibbonScale(int ribbonIconSize) {
		if (isRibbonMode()) {
			for (DocumentActions d : documentWindows) {
				d.getMenuLayout().setIcon(new ItemTypeIcon(16, ribbonIconSize));
			}
		} 
	}
	
	/**
	 * Ribbon mode only: each window's menu layout updates its action wizard with the command and
	 * both flags.
	 */
	public void applyStyle(ActionSequence command, boolean state, boolean persistance) {
		if (isRibbonMode()) {
			for (DocumentActions d : documentWindows) {
				d.getMenuLayout().updateActionWizard(command, state, persistance);
			}
		}
	}
	
	/**
	 * The licence state of this copy, kept in the settings.
	 */
	public AppSettings getLicense() {
		return settings();
	}

	public String getProductName() {
		return getWindowTitle();
	}

	public String getVersion() {
		return String.valueOf(appInfo);
	}

	/**
	 * The window of the active document, or null when none is open.
	 */
	public DocumentTabController getActiveDocumentActions(Component parent) {
		return (DocumentTabController) getCurrentPanel();
	}

	@Override
	protected void removeDemoWatermark(Component parent, boolean ask, boolean wasRestricted) {
		super.removeDemoWatermark(parent, ask, wasRestricted);
	}

	/**
	 * Makes the sequence the one the action buttons of every window run.
	 */
	public void runActionSequence(ActionSequence sequence, boolean redraw, boolean rebuild) {
		applyStyle(sequence, redraw, rebuild);
	}

	/**
	 * Reads the ribbons again (after the settings were replaced); windows built from now on show
	 * them.
	 */
	public void refreshRibbon() {
		loadRibbons();
	}

	/**
	 * The stamp and ribbon buttons of every window show the current stamps and presets again.
	 */
	public void refresh() {
		resetRibbonState();
		refreshScanMenus();
	}

	/**
	 * Stores the sequence among the saved action sequences, when not there yet, and makes it the
	 * one the action buttons of every window run.
	 */
	public void addActionSequence(ActionSequence sequence, boolean redraw, boolean rebuild) {
		// The check uses ActionSequence.equals, so an equal sequence is not stored twice.
		if (!settings().getActionSequences().contains(sequence)) {
			settings().getActionSequences().add(sequence);
		}
		applyStyle(sequence, redraw, rebuild);
	}

	/**
	 * As addMenuItems, for profiles known by name only.
	 */
	public void insertProfileMenu(JMenu menu, int index, String addLabel, String addCommand, KeyStroke addAccelerator, String containerLabel, String removeLabel, String removeCommand, final String addActionCommand, Vector<String> profileNames) {
		Vector<ProfileItem> presets = new Vector<ProfileItem>();
		for (String name : profileNames) {
			// Each name becomes a ProfileItem marked for the menu, whose settings node is named
			// after addActionCommand.
			presets.add(new ProfileItem(name, true) {
				@Override
				public ActionSettings toSettings() {
					ActionSettings node = new ActionSettings(addActionCommand);
					saveTo(node);
					return node;
				}
			});
		}
		addMenuItems(menu, index, addLabel, addCommand, addAccelerator, containerLabel, removeLabel, removeCommand, addActionCommand, presets);
	}

	/**
	 * The signature stamp signing places; null signs with the default appearance.
	 */
	public void setCustomStamp(com.solvalio.pdfStudio.util.SignatureStamp stamp) {
		getPreferences().setSelectedStamp(stamp);
	}

	/**
	 * Fills a classic stamps menu with the stamps, folders as submenus; each stamp's item sends
	 * CustomStamp to the handler with the stamp under RubberStampList. A stamp tool button only
	 * shows the stamp in use. Both are enabled as the flag says.
	 */
	public void populateStampMenu(ActionListener handler, JComponent menu, javax.swing.tree.DefaultTreeModel stamps, boolean enabled) {
		if (menu instanceof JMenu) {
			((JMenu) menu).removeAll();
			if (stamps != null) {
				addStampItems(handler, (JMenu) menu, (javax.swing.tree.TreeNode) stamps.getRoot());
			}
		} else if (menu instanceof RubberStampToolTip) {
			((RubberStampToolTip) menu).setStamp(getPreferences().getActiveStamp());
		}
		menu.setEnabled(enabled);
	}

	/**
	 * Fills the classic fast sign menu: the signatures and initials, as populateStampMenu does for
	 * stamps, then the items that create and manage them.
	 */
	public void populateSignMenu(ActionListener handler, JMenu menu, javax.swing.tree.DefaultTreeModel signatures, boolean enabled) {
		menu.removeAll();
		if (signatures != null) {
			addStampItems(handler, menu, (javax.swing.tree.TreeNode) signatures.getRoot());
		}
		// The separator appears only when at least one signature or initial was added.
		if (menu.getMenuComponentCount() > 0) {
			menu.addSeparator();
		}
		menu.add(createMenuItem(handler, LabelBundle.lookup.getString("CreateNew"), "CreateSignatureStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		menu.add(createMenuItem(handler, LabelBundle.lookup.getString("Manage"), "ManageSignatureStamps")); //$NON-NLS-1$ //$NON-NLS-2$
		menu.setEnabled(enabled);
	}

	/**
	 * One item per stamp below the node, a submenu per folder that holds a stamp.
	 */
	private void addStampItems(ActionListener handler, JMenu menu, javax.swing.tree.TreeNode node) {
		// Stamps become items; any other child becomes a folder submenu, filled recursively and
		// kept only when it ends up with items. Empty TreeItemNode groups are skipped before
		// recursing.
		for (int i = 0; i < node.getChildCount(); i++) {
			javax.swing.tree.TreeNode child = node.getChildAt(i);
			Object entry = child instanceof javax.swing.tree.DefaultMutableTreeNode ? ((javax.swing.tree.DefaultMutableTreeNode) child).getUserObject() : null;
			if (entry instanceof com.solvalio.pdfStudio.util.StampEntry && ((com.solvalio.pdfStudio.util.StampEntry) entry).isStamp()) {
				JMenuItem item = createMenuItem(handler, ((com.solvalio.pdfStudio.util.StampEntry) entry).getName(), "CustomStamp"); //$NON-NLS-1$
				item.putClientProperty("RubberStampList", entry); //$NON-NLS-1$
				menu.add(item);
			} else if (!(child instanceof com.solvalio.pdfStudio.ui2.TreeItemNode) || !com.solvalio.pdfStudio.gui.ribbon.QuickAccessToolbar.isEmptyGroup((com.solvalio.pdfStudio.ui2.TreeItemNode) child)) {
				JMenu folder = new JMenu(entry instanceof com.solvalio.pdfStudio.util.StampEntry ? ((com.solvalio.pdfStudio.util.StampEntry) entry).getName() : String.valueOf(entry));
				addStampItems(handler, folder, child);
				if (folder.getMenuComponentCount() > 0) {
					menu.add(folder);
				}
			}
		}
	}

	/**
	 * Ribbon mode only: each window's menu layout resets its states.
	 */
	public void resetRibbonState() {
		if (isRibbonMode()) {
			for (DocumentActions d : documentWindows) {
				d.getMenuLayout().resetStates();
			}
		}
	}
	
	/**
	 * Each open document's bookmark options reselect the current zoom.
	 */
	public void resetToolStates() {
		Iterator<DocumentActions> it = documentWindows.iterator();
		while (it.hasNext()) {
			DocumentActions dc = it.next();
			for (NotesViewer document : dc.getAppSettings().getOpenDocuments()) {
				((BookmarkMenuOptions) ((DocumentFrame) document).getBookmarkOptions()).selectCurrentZoom();
			}
		}
	}

	/**
	 * An open content editor can refuse the close; otherwise each window's files are added to the
	 * recent files before the base closes the window.
	 */
	@Override
	public void closeSessionWindow(DocumentTabController activeWindow, boolean open) {
		if (((DocumentActions)activeWindow).isContentEditorOpen()) {
			if (!((DocumentActions)activeWindow).getContentEditor().confirmClose()) {
				return;
			}
		}

		clearRecentFiles();
		super.closeSessionWindow(activeWindow, open);
	}
	
	/**
	 * PDFNet is terminated on shutdown, and the updater's prepareShutdown calls this too; failures
	 * are only logged.
	 */
	@Override
	protected void onShutdown() {
		try {
			PDFNet.terminate();
		} catch (Throwable x) {
			Logger.error(x);
		}
	}

	public DefaultListModel getCommentListModel() {
		return commentListModel;
	}
	
	public ArrayList getCommentList() {
		return commentList;
	}
	
	/**
	 * Adds each window's primary file and file holder to the user session's recent files; nothing
	 * is removed.
	 */
	public void clearRecentFiles() {
		for (DocumentActions window : documentWindows) {
			settings().getUserSession().addRecentFile(window.getAppSettings().getPrimaryFile());
			settings().getUserSession().addRecentFile(window.getAppSettings().getFileHolder());
		}
	}
	
	/**
	 * Takes exactly two space-separated tokens with -register first, in any case: -register KEY is
	 * handled, -register A B is not. Registration runs later on the UI thread, then the licence is
	 * read again and applied, while true is returned at once.
	 */
	@Override
	protected boolean handleLaunchArgument(String argument) {
		String[] args = argument.split(" ");
		if (args.length == 2 && ColorUtil.equalsIgnoreCase("-register", args[0])) {
			SwingUtilities.invokeLater(() -> {
				RegisterUtil.checkRegistrationArgs(args, false);
				try {				
					applyLicense(LicenseManager.readKey(this), null);
				} catch (PDFException | IOException e) {
					AppLog.logInfo("Registration failed: " + e.getMessage());
				} catch (LicenseException2 e) {
					AppLog.logInfo("Registration failed: " + e.getDetail());
				}
			});
			
			return true;
		}
				
		return false;
	}
			
	/**
	 * Each window's footer is shown except on Unix, and ribbon layouts get the same flag through
	 * setUnixMode.
	 */
	@Override
	public void saveCurrentDocument() {
		boolean visible = !Platform.isUnix();
		for (DocumentActions window : documentWindows) {
			//Hide Footer for unix builds
			if (window.getMenuLayout() != null)
				window.getMenuLayout().setUnixMode(visible);
			
			window.getAppSettings().getFooter().setVisible(visible);
		}
	}

	/**
	 * Initialises PDFNet once per run, adds module resource folders under the install folder for
	 * the current OS, and prints which modules are unavailable and the SDK version.
	 */
	private void initPdfSdk() {
		if (sdkInitialized == false)
		{
			sdkInitialized = true; 
			PDFNet.initialize("<PDFNET_LICENSE_KEY>");
			
			// Setting cross platform directory to load Apryse Office modules 
			String system = null;
	        if (Platform.isWindows()) {
	            system = "Windows";
	        } else if (Platform.isMac()) {
	            system = "MacOS";
	        } else if (Platform.isLinux()) {
	            system = "Linux";
	        }
	        
	        // Each recognised OS gets lib/aim/<os>; Windows and Linux also get cad and dem for
	        // their OS, while macOS gets lib/som without an OS folder. Any other OS gets no paths.
	        if(system != null) {
	        	
	        	PDFNet.addResourceSearchPath(AppPreferences.getInstallDir() + File.separator + "lib" + File.separator + "aim"+ File.separator + system);
	            if(!system.equals("MacOS")){
	            	PDFNet.addResourceSearchPath(AppPreferences.getInstallDir() + File.separator + "lib" + File.separator + "cad"+ File.separator + system);
	            	PDFNet.addResourceSearchPath(AppPreferences.getInstallDir() + File.separator + "lib" + File.separator + "dem"+ File.separator + system);
	    		} else{
		    		PDFNet.addResourceSearchPath(AppPreferences.getInstallDir() + File.separator + "lib" + File.separator + "som");
	    		}
	        }
	        
	        try {
	        	if (!StructuredOutputModule.isModuleAvailable()) {
	        		System.out.println("Apryse SDK Structured Output module not available.");
				}
				if (!AdvancedImagingModule.isModuleAvailable()) {
	        		System.out.println("Apryse SDK Advanced Imaging module not available.");
				}
				if (!CADModule.isModuleAvailable()) {
	        		System.out.println("Apryse SDK CAD module not available.");
				}
		        if (!DataExtractionModule.isModuleAvailable(DataExtractionModule.DataExtractionEngine.e_form)) {
	        		System.out.println("Apryse SDK Data Extraction module not available.");
		        }

		 		System.out.println("Apryse SDK Version: " + PDFNet.getVersionString());
			} catch (PDFNetException pdfnetExceptionH) {
				System.out.println(pdfnetExceptionH);
			}
		}
	}
	
	/**
	 * Builds the account popup once and caches it in the shared popupMenu until resetAccountMenu
	 * clears it; the base builds its part first.
	 */
	@Override
	public JPopupMenu getPopupMenu2() {
		if (popupMenu == null) {
			super.getPopupMenu2();
			
			// Icons are 16 scaled in compact mode, otherwise 24 scaled.
			int r1 = ThemeSettings.scale(compactMenu ? 16 : 24);
			
			// The first item depends on state: Login when restricted, LogOut when subscribed,
			// otherwise licence information; its action follows the same three cases.
			JMenuItem licenseInfoItem = new JMenuItem(LabelBundle.lookup.getString(isRestricted() ? "Login" : (AccountSession.isSubscribed() ? "LogOut" : "LicenseInformation")), 
					isRestricted() ? new LoginArrowIcon(r1) : (AccountSession.isSubscribed() ? new LogoutIcon(r1) : new PasswordIcon(r1, null)));
			
			licenseInfoItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (isRestricted()) {
						UsageStats.accountClickCount++;
						AccountSession.login(StudioApp.this, null);
					} else {
						if (AccountSession.isSubscribed()) {
							AccountSession.logout(StudioApp.this, LabelBundle.lookup.getString("LoggedOut"));
						} else {
							showLicenseDialog(null);
						}
					}
				}
			});
			
			if (!compactMenu) {
				addMenuItemStyle(licenseInfoItem);
			} else {
				licenseInfoItem.putClientProperty("FlatLaf.style", "selectionBackground: $AccountMenu.hoverBackground; selectionForeground: $AccountMenu.hoverForeground"); //$NON-NLS-1$
			}
				
			// Compact menus append the item at the end; otherwise it goes first.
			popupMenu.add(licenseInfoItem, compactMenu ? -1 : 0);
			
			// For a subscribed user, the name and e-mail label goes to index 0, a separator to 1
			// and Manage Account to 2, pushing earlier items down; non-compact menus end up with
			// label, separator, manage, licence item, then the base items.
			if (AccountSession.isSubscribed()) {
				String aboutContent = "";
				// If the user's name or e-mail cannot be read, the label text stays empty.
				try {
					aboutContent = "<html><b>" + AccountSession.getUser().getName() + "</b><br>" + AccountSession.getUser().getEmail();
				} catch (Exception x) {
				}
				
				JLabel aboutLabel = new JLabel(aboutContent, new BadgeIcon(compactMenu? ThemeSettings.scale(32) : ThemeSettings.scale(18), 
					AccountSession.getUser().getAvatar(), compactMenu? null : new Color(6032232)), JLabel.LEFT);

				aboutLabel.setBorder(new EmptyBorder(ThemeSettings.scale(2), ThemeSettings.scale(6), ThemeSettings.scale(2), -ThemeSettings.scale(50)));
				aboutLabel.setIconTextGap(aboutLabel.getIconTextGap() * 3);
				popupMenu.add(aboutLabel, 0);
				
				popupMenu.add(new JPopupMenu.Separator(), 1);
				
				JMenuItem userIcon = new JMenuItem(LabelBundle.lookup.getString("ManageAcct"), new UserIcon(r1, null));
				if (!compactMenu) {
					addMenuItemStyle(userIcon);
				} else {
					userIcon.putClientProperty("FlatLaf.style", "selectionBackground: $AccountMenu.hoverBackground; selectionForeground: $AccountMenu.hoverForeground"); //$NON-NLS-1$
				}
								
				userIcon.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						UsageStats.manageAccountCount++;
						openWebPage("https://account.example/subscription");
					}
				});
				
				popupMenu.add(userIcon, 2);
			}
		}
		return popupMenu;
	}
	
	/**
	 * Clearing the shared popup makes the next getPopupMenu2 call rebuild it.
	 */
	public static void resetAccountMenu() {
		popupMenu = null;
	}
	
	@Override
	protected String getLauncherId() {
		return "13313"; //$NON-NLS-1$
	}
	
	/**
	 * The application, which keeps the trial dates, as the banner and licence dialogs reach it.
	 */
	public StudioApp getSettingsStore() {
		return this;
	}

	/**
	 * Records that the demo of this unregistered copy was started: with beginDemoTrial, the trial
	 * starts now (14 days, the default getTrialStart gives a start without an end) unless it
	 * started before. The copy stays unregistered.
	 */
	public void setDemoStarted(boolean beginDemoTrial) {
		if (beginDemoTrial && getTrialStart() == null) {
			startTrial(14);
		}
	}

	/**
	 * The application, whose windows the licence dialogs update.
	 */
	public StudioApp getMainWindow() {
		return this;
	}

	/**
	 * Offers touch (finger) mode on a touch device: with surface, the user is asked (title names
	 * the mode) and the mode follows the answer; otherwise it is set to on.
	 */
	public void setFingerMode(boolean on, String title, boolean surface) {
		if (surface) {
			on = MessageDialog.showConfirm(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title + "?", //$NON-NLS-1$
					MessageDialog.YES_NO) == javax.swing.JOptionPane.YES_OPTION;
		}
		setFingerMode(on, false);
	}

	/**
	 * Shows the licence state, after a licence was applied, in the windows' ribbons and titles.
	 */
	public void refreshState() {
		refreshRibbonStates();
		refreshTitle();
	}

	/**
	 * Stores the trial start as now and an end the given number of days later, both in user
	 * Preferences, encrypted when encodeTrialDates is set.
	 */
	public void startTrial(long days) {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());

		Instant businessActivation = Instant.now();
		String bA = businessActivation.toString();
		if (encodeTrialDates) {
			bA =  TextCipher.encrypt("TRIAL_DATE_KEY", businessActivation.toString());
		}
		// The start is overwritten on each call.
		prefs.put(trialStartKey, bA);
		if (encodeTrialDates) {
			TextCipher.decrypt("TRIAL_DATE_KEY", bA);
		}
		
		// in case that trial end is not set
		if (prefs.get(trialEndKey, null) == null) {
			// Written only when no end is stored yet, so calling startTrial(14) twice keeps the
			// end set by the first call.
			Instant end = businessActivation.plus(Duration.ofDays(days));
			String sE =  end.toString();
			if (encodeTrialDates) {
				sE = TextCipher.encrypt("TRIAL_DATE_KEY", end.toString());
			}
			prefs.put(trialEndKey, sE);
		}
	}
	
	/**
	 * True for an evaluation build that carries its own key; this tree builds none (see
	 * EvaluationChecker).
	 */
	public static boolean isEvaluation() {
		return EvaluationChecker.isEvaluation(null);
	}

	/**
	 * True while the copy is unregistered: it runs as the demo.
	 */
	public static boolean isDemo() {
		return isRestricted();
	}

	public static boolean isDemoMode() {
		return isRestricted();
	}

	/**
	 * True while the copy runs as the trial version, that is unregistered: output is watermarked
	 * and the buy-now button is shown.
	 */
	public static boolean isTrialVersion() {
		return isRestricted();
	}

	/**
	 * True while written copies of a document are saved again with the demo stamps
	 * (saveWithEncryption): the copy is unregistered.
	 */
	public static boolean isEncryptionEnabled() {
		return isRestricted();
	}

	public static boolean isSecurityEnabled() {
		return isEncryptionEnabled();
	}

	public static boolean isBuyNowVisible() {
		return isTrialVersion();
	}

	/**
	 * Registration is offered unless the copy is licensed through an app store (see applyLicense).
	 */
	public static boolean canRegister() {
		return !StoreSupport.isWindowsStore() && !Platform.isMacAppStore();
	}

	/**
	 * No stored end means not expired; an end exactly at the present instant counts as expired.
	 */
	public boolean isTrialExpired() {
		Instant end = getTrialEnd();
		if (end != null) {
			Duration timeLeft = Duration.between(Instant.now(), end);
			return timeLeft.isZero() || timeLeft.isNegative();
		}
		
		return false;
	}
	
	/**
	 * Reads the trial start from Preferences; null when no trial has started.
	 */
	public Instant getTrialStart() {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());

		String bA = prefs.get(trialStartKey, null);
		if (bA != null) {
			try {
				if (encodeTrialDates) {
					bA = TextCipher.decrypt("TRIAL_DATE_KEY", bA);
				}
				Instant businessActivation = Instant.parse(bA);

				// A start without an end gets an end 14 days after the start, written back.
				if (prefs.get(trialEndKey, null) == null) {
					Instant end = businessActivation.plus(Duration.ofDays(14));
					String sE =  end.toString();
					if (encodeTrialDates) {
						sE = TextCipher.encrypt("TRIAL_DATE_KEY", end.toString());
					}
					prefs.put(trialEndKey, sE);
				}		
				
				return businessActivation;
			} catch (Exception x) {
				// A value that cannot be decrypted or parsed yields an instant 15 days ago, which
				// is past a 14-day trial.
				return Instant.now().minus(15, ChronoUnit.DAYS);
			}
		} 
		
		return null;
	}
	
	/**
	 * Same storage and fallback as getTrialStart, without writing anything.
	 */
	public Instant getTrialEnd() {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());

		String bA = prefs.get(trialEndKey, null);
		if (bA != null) {
			try {
				if (encodeTrialDates) {
					bA = TextCipher.decrypt("TRIAL_DATE_KEY", bA);
				}
				return Instant.parse(bA);
			} catch (Exception x) {
				return Instant.now().minus(15, ChronoUnit.DAYS);
			}
		}
		
		return null;
	}

	@Override
	public void showWhenLoaded(NotesViewer document) {
	}

	/**
	 * The same object settings() returns.
	 */
	@Override
	public AppPreferences getPreferences() {
		return settings();
	}

	/**
	 * The base's frame factory, routed to createWindow so frames it creates join documentWindows.
	 */
	@Override
	protected DocumentTabController createFrame(String[] res, boolean b) {
		return createWindow(res, b);
	}

	@Override
	public JFrame getMainFrame() {
		return getMainFrame2();
	}

	@Override
	public MainFrame getSharedWindow() {
		return getMainFrame2();
	}

	/**
	 * True when an account can be signed in to: only where a setting names the sign-in service.
	 */
	public static boolean isAccountAvailable() {
		return XodoAuth.getAuthBaseUrl() != null;
	}

	/**
	 * Whether the windows show the ribbon as compact menus (the controller's RibbonToolbars flag).
	 */
	public static boolean isCompactMenuBar() {
		return compactMenu;
	}

	/**
	 * A new empty document, not yet shown in a window.
	 */
	public static PdfDocumentReader createNewDocument() throws PDFException {
		return createEmptyDocument();
	}

	/**
	 * Opens a file for a batch task, asking passwords through the given source.
	 */
	public static PdfDocumentReader openDocument(String path, IPassword password) throws PDFException {
		// Delegates to the base's static loader; openReader does the same.
		return loadDocument(path, password);
	}

	public static PdfDocumentReader openReader(String path, IPassword password) throws PDFException {
		return loadDocument(path, password);
	}

	public static PdfDocumentReader createDocumentReader() throws PDFException {
		return createEmptyDocument();
	}

	/**
	 * The settings the form tools read (units and spacing of the arrange dialog).
	 */
	public AppSettings getFormPreferences() {
		return settings();
	}

	/**
	 * Brings a window back to its state with no document: its title.
	 */
	public void resetFrame(StudioMenuBar frame) {
		updateWindow(frame);
	}

	public void resetMenus() {
		refreshMenus();
	}

	public void updateActions(DocumentTabController c) {
		updateMenus(c);
	}

	/**
	 * This method and updateToolState reset the tool states of every window without using c.
	 */
	public void updateTools(DocumentTabController c) {
		resetToolStates();
	}

	public void updateToolState(DocumentTabController c) {
		resetToolStates();
	}

	/**
	 * The edition the licence unlocks (-1 with none), as every library lock is set to it.
	 */
	public static int getEdition() {
		return edition;
	}

	public static boolean isUnrestricted() {
		return !isRestricted();
	}

	public static boolean isFullEdition() {
		return !isRestricted();
	}

	/**
	 * True when the licence comes from an app store rather than a key the user registers.
	 */
	public static boolean isLicenseManaged() {
		return !canRegister();
	}

	public static boolean isSignInDisabled() {
		return !isAccountAvailable();
	}
}
