/*
 * Drives the desktop application's lifetime: startup, licensing, window management, menu
 * construction and document loading. onStartup loads settings and applies the registration, then
 * installs platform handlers and creates the first frame. Most of the remaining setup runs in that
 * frame's first windowOpened event. Every frame created by createFrame is kept in the windows
 * vector, and the methods that change edition, stamps, signatures, menu options or field
 * highlighting loop over it so all open windows stay in step. applyRegistration pushes one lock
 * value into several module lock classes, and setEditionFeatures and setRibbonVisible switch the
 * user interface between Pro and Standard features. The two comment lists are loaded on first
 * access and written back as a one-page PDF when the application closes.
 */
package com.solvalio.pdfStudio.gui;

import com.apple.eawt.Application;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.StartupNotification;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.solvalio.conversion.ConversionLock;
import com.solvalio.conversion.ExportLock;
import com.solvalio.document.DocumentLock;
import com.solvalio.document.DocumentPage;
import com.solvalio.document.DocumentSource;
import com.solvalio.drawing.DrawingLock;
import com.solvalio.editor.DocumentPane;
import com.solvalio.editor.EditorLock;
import com.solvalio.editor.EditorPane;
import com.solvalio.editor.text.CommentEntry;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.editor.tools.ToolPolicy;
import com.solvalio.editor.user.Edition;
import com.solvalio.editor.user.UserInfo;
import com.solvalio.imaging.ImagingLock;
import com.solvalio.navigation.NavigationLock;
import com.solvalio.navigation.NavigationToolbar;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.common.ClientKeys;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.common.FileNameUtil;
import com.solvalio.pdf.common.FileUtil;
import com.solvalio.pdf.common.MessageDialogs;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.PaneUtil;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.content.annotations.PdfAnnotation;
import com.solvalio.pdf.content.annotations.PdfStampAnnotation;
import com.solvalio.pdf.content.features.FeatureRegistry;
import com.solvalio.pdf.panels.CollapsibleSplitPane;
import com.solvalio.pdfStudio.LicenseCheck;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdfStudio.cloud.CloudCredentials;
import com.solvalio.pdfStudio.document.DocumentDefaults;
import com.solvalio.pdfStudio.features.ProFeatures;
import com.solvalio.pdfStudio.features.StandardFeatures;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.integration.AppIntegration;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.panels.ProPanels;
import com.solvalio.pdfStudio.presets.Presets;
import com.solvalio.pdfStudio.settings.AppSettings;
import com.solvalio.pdfStudio.settings.StudioSettings;
import com.solvalio.pdfStudio.stamps.StampAction;
import com.solvalio.pdfStudio.stamps.StampNode;
import com.solvalio.pdfStudio.toolbars.ToolbarSettings;
import com.solvalio.pdfStudio.util.AnnotationList;
import com.solvalio.pdfStudio.util.AnnotationReuseList;
import com.solvalio.pdfStudio.util.CustomStamp;
import com.solvalio.pdfStudio.util.DockSettings;
import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.util.FileChooser;
import com.solvalio.pdfStudio.util.FileTypes;
import com.solvalio.pdfStudio.util.ProductVersion;
import com.solvalio.pdfStudio.util.SettingsFileHandler;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampItem;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;
import com.solvalio.pdfStudioViewer.gui.AppInfo;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.pdfStudioViewer.gui.ViewerFrame;
import com.solvalio.pdfWeb.PDFWebAccess;
import com.solvalio.runtime.Diagnostics;
import com.solvalio.viewer.RemoteFile;
import com.solvalio.viewer.ViewerHost;
import com.solvalio.viewer.ViewerLock;
import com.solvalio.viewer.forms.FormDocument;
import com.solvalio.viewer.forms.FormLock;
import com.solvalio.viewer.gui.bars.ToolbarFeatures;
import com.solvalio.viewer.gui.bars.ToolbarHost;
import com.solvalio.viewer.gui.bars.ToolbarRegistry;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;

/**
 * Main application class
 * 
 */
public class StudioApplication extends AppInfo implements ViewerHost, ToolbarHost, StartupNotification.Listener, TaskHost, PlatformInfo {
	/**
	 * Holds every frame made by createFrame, in creation order. The refresh methods iterate it and
	 * getWindowList returns it directly. Its size decides whether a failed or empty load closes
	 * the window or only resets it, because the last remaining window is never closed.
	 */
	private Vector<ConversionActionHandler> windows = new Vector<ConversionActionHandler>();

	/**
	 * openFile preselects the element at index 2, so FileTypes.getOpenFilters must return at least
	 * three filters.
	 */
	private FileFilter[] openFilters = FileTypes.getOpenFilters();

	/**
	 * Stays null until onStartup creates it with the configured maximum comment count.
	 * getRecentComments and onClose therefore must not run before onStartup.
	 */
	private AnnotationReuseList recentComments = null;
	private AnnotationList myComments = null;
	/**
	 * A hidden file in the settings directory. saveComments writes the list's annotations there as
	 * a PDF with one small page, and loadComments reads them back.
	 */
	public static final File myCommentsFile = new File(StudioSettings.settingsDirectory, ".mycomments"); //$NON-NLS-1$
	private static final File recentCommentsFile = new File(StudioSettings.settingsDirectory, ".recentcomments"); //$NON-NLS-1$
	/**
	 * Holds the localized labels of features kept from the standard edition. It is static and
	 * filled by addRestrictedFeatures, and each call appends the four labels again.
	 */
	private static final Vector<String> restrictedFeatures = new Vector<String>();

	/**
	 * Only builds the settings holders; none of them reads its file here. StudioSettings, the two
	 * dock layouts and the toolbar settings are loaded in onStartup.
	 */
	public StudioApplication(ProductVersion version) {
		this.version = version;

		// The inherited settings field must always hold a StudioSettings, because
		// getStudioSettings casts it. reloadSettings replaces it with a fresh instance.
		settings = new StudioSettings();
		dockSettings = new DockSettings(new File(StudioSettings.settingsDirectory, "dock.xml")); //$NON-NLS-1$
		fingerDockSettings = new DockSettings(new File(StudioSettings.settingsDirectory, "fingerdock.xml")); //$NON-NLS-1$
		toolbarSettings = new ToolbarSettings(StudioSettings.settingsDirectory);
	}

	@Override
	public void onStartup(String[] args, long startTime) {
		prepareStartup();

		// A failure while reading the settings file is only logged, so startup continues with
		// whatever values the new StudioSettings already holds.
		try {
			getStudioSettings().load(this);
		} catch (Throwable t) {
			Logger.logError(t, "settings.xml"); //$NON-NLS-1$
		}

		try {

			// The ribbon mode is read first because toolbarSettings.load needs it to choose
			// between ribbon and classic toolbar defaults.
			ribbonMode = settings.getRibbonMode();

			toolbarSettings.load(getDefaultToolbars(), ribbonMode);
			dockSettings.load();
			fingerDockSettings.load();
			JavaScriptSettings.setAllowPopups(true);

			// The restricted labels come from localized resources. They must be present before
			// storeSettings or getDisabledFeatures use the list.
			addRestrictedFeatures();
			untitledName = LabelResources.getString("Untitled"); //$NON-NLS-1$
			applyLookAndFeel();
			applyUiSettings();
			Logger.log("Resolution: " + Toolkit.getDefaultToolkit().getScreenSize().width + "x" + Toolkit.getDefaultToolkit().getScreenSize().height); //$NON-NLS-2$
			Logger.log("Screen DPI: " + Toolkit.getDefaultToolkit().getScreenResolution()); //$NON-NLS-1$
			Logger.log("Multiplier: " + Platform.getScaleFactor()); //$NON-NLS-1$
			Logger.log("Installation Directory: " + AppSettings.getInstallDirectory()); //$NON-NLS-1$
			Logger.log("Working Directory: " + System.getProperty("user.dir")); //$NON-NLS-1$
			Logger.log("User Settings Directory: " + StudioSettings.settingsDirectory); //$NON-NLS-1$

			if (settings.getInstaller() != null) {
				String installer = settings.getInstaller();
				// Only the part after the first underscore is logged. For "abc_win64" that is
				// "win64"; with no underscore, indexOf returns -1 and the whole string is logged.
				Logger.log("Installer: " + installer.substring(installer.indexOf('_') + 1)); //$NON-NLS-1$
			}

			if (settings.getLookAndFeel() != null) {
				Logger.log("LookAndFeel: " + settings.getLookAndFeel()); //$NON-NLS-1$
			}
			Logger.log("Toolbars: " + (isRibbonMode() ? "Ribbons" : "Classic")); //$NON-NLS-1$ //$NON-NLS-2$
			Logger.log("Keep Alive: " + settings.getKeepAlive()); //$NON-NLS-1$
			Logger.log("Locale: " + Locale.getDefault().getDisplayName()); //$NON-NLS-1$
			Logger.log("Print dialog: " + (settings.getPrintSettings().isSolvalioPrintDialog() ? "PDF Studio" : "Native")); //$NON-NLS-1$
			if (!settings.isBrowserSupported() || Platform.isMacAppStore()) {
				Logger.log("JXBrowser not supported on this OS"); //$NON-NLS-1$
			}
			if (Platform.isOffline()) {
				Logger.log("Network connections disabled"); //$NON-NLS-1$
			}

			long start = System.currentTimeMillis();
			try {
				// readCode returns the stored registration code. A null component means any
				// registration result dialog has no parent window.
				applyRegistration(LicenseCheck.readCode(this), null);
			} catch (LicenseException pce) {
				String regCode = pce.getMessage();
				applyRegistration(null, null);
				getStudioSettings().setRegistrationCode(regCode);

				if (pce.getReregisterError() != null) {
					getStudioSettings().setRegistrationError(pce.getReregisterError());
					Logger.log("Reregister failed: " + pce.getReregisterError()); //$NON-NLS-1$
				}

			} Logger.logElapsed(start, "Check Registration"); //$NON-NLS-1$
		} catch (Throwable e) {
			Logger.logError(e, "Problem with startup"); //$NON-NLS-1$
		}

		// Registers this object for install4j startup notifications, so a later launch can hand
		// its arguments to the running instance through onStartup's listener interface.
		StartupNotification.registerStartupListener(this);
		StartupNotification.setHandleQuit(false);

		// On macOS the about, quit and preferences events go to one MacAppHandler, and sudden
		// termination is disabled so the system goes through the quit handler. A hidden menu frame
		// is built, and its menu bar becomes the default bar used when no window is focused.
		if (Platform.isMac()) {
			long start = System.currentTimeMillis();
			Application app = Application.getApplication();
			app.disableSuddenTermination();
			MacAppHandler listener = new MacAppHandler(this);

			app.setAboutHandler(listener);
			app.setQuitHandler(listener);
			app.setPreferencesHandler(listener);
			app.addAppEventListener(listener);
			setupMenuBar();
			app.setDefaultMenuBar(getRibbon2().getJMenuBar());
			Logger.logElapsed(start, "Mac specific setup"); //$NON-NLS-1$
		} else {
			// On other platforms the hidden menu frame is built only when the inherited
			// createMenuFrame flag is set. Otherwise menuFrame stays null and getRibbon2 returns
			// null.
			if (createMenuFrame) {
				setupMenuBar();
			}
		}

		FontSettings.setUseSubstituteFont(true);

		// Setting the system property solvalio.debug.focus to "true" prints every change of
		// keyboard focus owner to standard output.
		if ("true".equals(System.getProperty("solvalio.debug.focus"))) { //$NON-NLS-1$ //$NON-NLS-2$
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
					"focusOwner", new PropertyChangeListener() { //$NON-NLS-1$

						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							System.out.println("oldValue=" + evt.getOldValue()); //$NON-NLS-1$
							System.out.println("newValue=" + evt.getNewValue()); //$NON-NLS-1$
						}
					});
		}

		ToolbarRegistry.register(this);

		// The comment lists get their size limit from the settings now, but their files are read
		// only when getRecentComments or getMyComments is first called.
		integration = new AppIntegration(this);
		recentComments = new AnnotationReuseList(getStudioSettings().getMaxComments());
		myComments = new AnnotationList(getStudioSettings().getMaxComments());

		// Set the X11 application class name to the application title
		if (Platform.isLinux() || Platform.isUnix()) {
			try {
				Class<?> cl = Toolkit.getDefaultToolkit().getClass();
				if (ColorUtil.isEqual("sun.awt.X11.XToolkit", cl.getName())) { //$NON-NLS-1$
					Field field = cl.getDeclaredField("awtAppClassName"); //$NON-NLS-1$
					field.setAccessible(true);
					field.set(null, getApplicationTitle());
				}
			} catch (Throwable t) {
				Diagnostics.logException(t);
			}
		}
		long start = System.currentTimeMillis();
		// The first frame receives the command-line arguments, so files passed at launch open in
		// it. It is disabled right after creation, and the remaining setup waits for its
		// windowOpened event.
		final ConversionActionHandler frame = createFrame(args, false);
		Logger.logElapsed(start, "Create initial frame"); //$NON-NLS-1$
		frame.setEnabled2(false);

		frame.getMainFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The listener removes itself first, so this block runs only for the first opening
				// of the first window.
				frame.getMainFrame().removeWindowListener(this);

				long start2 = System.currentTimeMillis();
				initDefaultCaches();
				Logger.logElapsed(start2, "Init Default Caches"); //$NON-NLS-1$

				// The EULA dialog appears while the marker file is absent from the settings
				// directory, except in Mac App Store builds.
				if (!new File(StudioSettings.settingsDirectory, ".eulainfo").exists() && !Platform.isMacAppStore()) //$NON-NLS-1$
					new EulaDialog(StudioApplication.this, frame.getMainFrame());

				// menuBarOffset is the vertical distance from the frame's top to the ribbon or
				// menu bar. For a frame at screen y 100 and a bar at y 130, it is 30.
				JComponent menubar = (ribbonMode) ? frame.getMainFrame().getRibbon() : frame.getMainFrame().getJMenuBar();
				menuBarOffset = menubar.getLocationOnScreen().y
						- frame.getMainFrame().getLocationOnScreen().y;

				// A demo installation without a registration key or license notice goes straight
				// to the upgrade prompt. With both present, the notice is shown first and isDemo
				// is checked again before prompting. Any prompt result other than acceptedCode
				// ends the process.
				if (isDemo()) {
					if (getStudioSettings().getRegistrationKey() == null || getStudioSettings().getLicenseNotice() == null) {
						if (new ProUpgradePrompt(StudioApplication.this, frame).showDialog() != ProUpgradePrompt.acceptedCode) {
							System.exit(0);
						}
					} else {
						new LicenseNoticeDialog(StudioApplication.this, frame.getMainFrame(), getStudioSettings().getLicenseNotice()).showDialog();

						if (isDemo()) {
							if (new ProUpgradePrompt(StudioApplication.this, frame).showDialog() != ProUpgradePrompt.acceptedCode) {
								System.exit(0);
							}
						}
					}

					// Still in the demo branch, the frame's custom menus and every window's stamp
					// and signature menus are rebuilt after the dialogs.
					frame.addCustomMenus();
					refreshStampMenus();
					refreshSignatureMenus();
				}

				new VersionNotice(StudioApplication.this, version, frame.getMainFrame());

				start2 = System.currentTimeMillis();
				// Edition features, menu state and ribbon visibility are applied again after the
				// registration dialogs, for the first frame and for the hidden menu frame when it
				// exists.
				setEditionFeatures(getStudioSettings().isPro());
				frame.updateMenuState(getStudioSettings().isPro());
				setRibbonVisible(frame.getMainFrame(), getStudioSettings().isPro());
				// menuFrame is non-null only when setupMenuBar ran, which happens on macOS or when
				// createMenuFrame is set.
				if (menuFrame != null) {
					setRibbonVisible(getRibbon2(), getStudioSettings().isPro());
				}

				if (getStudioSettings().isPro())
					Logger.logElapsed(start2, "Enable Pro Features"); //$NON-NLS-1$

				long start4 = System.currentTimeMillis();
				customizeToolbars(frame.getMainFrame());
				if (frame.hasSidePanel()) {
					frame.getSidePanel().restoreLayout();
				}
				Logger.logElapsed(start4, "Customize Toolbars"); //$NON-NLS-1$

				// The window title, including edition and version, becomes the creator string for
				// documents.
				DocumentDefaults.creator = getWindowTitle();

				frame.getMainFrame().getDemoBanner().setVisible(isDemo());

				start4 = System.currentTimeMillis();
				checkUpdateSchedule();
				Logger.logElapsed(start4, "Check Update Schedule"); //$NON-NLS-1$

				// The last directory used by file dialogs is seeded from the most recent file,
				// when there is one.
				File last = getStudioSettings().getRecentFiles().getLastFile();
				if (last != null) {
					FileNameUtil.setLastDirectory(last);
				}

				// Show the launch view when no files were passed in
				if (args == null || args.length == 0) {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							launchView.show(null);
						}
					});
				}

				AppearanceSync.apply(StudioApplication.this);
				AppearanceSync.refresh();

				Logger.logElapsed(startTime, "Total startup"); //$NON-NLS-1$
			}
		});

		// The first test is redundant for Windows, so in effect only Windows installs the
		// settings-backed file handler.
		if (!Platform.isMac() && Platform.isWindows()) {
			FileNameUtil.setFileHandler(new SettingsFileHandler(settings));
		}

		// These listeners are registered on the toolkit, so they see mouse and mouse-motion events
		// from every window of the application.
		Toolkit.getDefaultToolkit().addAWTEventListener(mouseMotionListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
		Toolkit.getDefaultToolkit().addAWTEventListener(new AppInfo.MouseEventListener(), AWTEvent.MOUSE_EVENT_MASK);

		// On non-Mac platforms a non-daemon thread waits forever on a private object that nothing
		// notifies. This keeps the JVM from exiting on its own when all windows are disposed; only
		// an interrupt ends the thread.
		if (!Platform.isMac()) {
			Runnable r = new Runnable() {
				public void run() {
					Object object = new Object();
					try {
						synchronized (object) {
							object.wait();
						}
					} catch (InterruptedException e) {
						// ignore
					}
				}

			};

			Thread thread = new Thread(r);
			thread.setDaemon(false);
			thread.start();
		}

		// Error reports open a support dialog with the summary. It always uses the document pane
		// of the first frame, which is captured here.
		MessageDialogs.errorReportHandler = new MessageDialogs.ErrorReportHandler() {

			@Override
			public void report(String summary) {
				new SupportDialog("support@acme.example", null, getStudioSettings(), frame.getDocumentPane(), summary).showDialog(); //$NON-NLS-1$
			}
		};

	}

	/**
	 * The labels are looked up in the current locale and appended, never deduplicated.
	 * storeSettings removes these same labels from the toolbar settings.
	 */
	private static void addRestrictedFeatures() {
		restrictedFeatures.add(UiStrings.getString("SignDocument")); //$NON-NLS-1$
		restrictedFeatures.add(UiStrings.getString("EditContent")); //$NON-NLS-1$
		restrictedFeatures.add(UiStrings.getString("MarkForRedaction")); //$NON-NLS-1$
		restrictedFeatures.add(MessageLookup.get("EditTextAndImages")); //$NON-NLS-1$
	}

	/**
	 * Create a new frame for display
	 * 
	 * @param forceMaximize force the window to be maximized
	 */
	protected ConversionActionHandler createFrame(String args[], boolean forceMaximize) {
		// The frame joins windows before initWindow, so anything that walks the window list during
		// initialization already sees it. Menu state and ribbon visibility are set before the
		// frame is registered and shown.
		ConversionActionHandler frame = new ConversionActionHandler(this);
		windows.add(frame);
		initWindow(frame, args, forceMaximize);
		frame.updateMenuState(getStudioSettings().isPro());
		setRibbonVisible(frame.getMainFrame(), getStudioSettings().isPro());
		registerFrame(frame.getMainFrame(), true);

		// The stored side pane width is measured from the right edge, so the divider goes at the
		// frame width minus that width. For example, 1200 - 300 = 900. This is skipped for a
		// stored width of 0 or a horizontally maximized frame.
		if (getStudioSettings().getSidePaneWidth() > 0 && (frame.getMainFrame().getExtendedState() & Frame.MAXIMIZED_HORIZ) != Frame.MAXIMIZED_HORIZ) {
			PaneUtil.setSidePaneWidth(frame.getMainFrame().getActivePane(), new Integer(frame.getMainFrame().getWidth() - getStudioSettings().getSidePaneWidth()));
		}

		// The frame is made visible only after its menus, ribbon and side pane are configured.
		frame.getMainFrame().setVisible(true);
		return frame;
	}

	public StudioSettings getStudioSettings() {
		return (StudioSettings) settings;
	}

	public void applyRegistration(String regCode, Component comp) {
		// The demo state is captured before the registration changes, so showRegistrationResult
		// knows whether the user came from demo mode.
		boolean showAds = isDemo();

		// Windows Store installs carry no code, so one is built from the install4j compiler
		// variable logVersionMedia: a Pro key when it contains "pro", otherwise a standard key,
		// with "&C1" appended. Any exception leaves regCode null.
		if (regCode == null && PlatformInfo.isWindowsStore()) {
			Logger.log("Licensed through Microsoft Windows Store"); //$NON-NLS-1$
			try {
				String variables = Variables.getCompilerVariable("logVersionMedia").toLowerCase(); //$NON-NLS-1$

				regCode = (variables.contains("pro")) ? "PRO_LICENSE_KEY_PLACEHOLDER" : "STANDARD_LICENSE_KEY_PLACEHOLDER"; //$NON-NLS-1$ //$NON-NLS-2$

				regCode += "&" + "C1"; //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {

			}
		}

		// Mac App Store builds load the receipt-verification library from the Java folder under
		// the install directory. A valid receipt yields a Pro code and an invalid one null; a
		// missing library is logged and also leaves null.
		if (regCode == null && Platform.isMacAppStore()) {
			try {
				System.load(AppSettings.getInstallDirectory() + File.separator + "Java" + File.separator + "libMacAppVerify.dylib"); //$NON-NLS-1$ //$NON-NLS-2$
				boolean receiptValid = ReceiptVerifierJNI.isValid();
				Diagnostics.logMessage("Mac App Store receipt is valid: " + receiptValid); //$NON-NLS-1$
				regCode = (receiptValid) ? "PRO_LICENSE_KEY_PLACEHOLDER&C1" : null; //$NON-NLS-1$
			} catch (UnsatisfiedLinkError e) {
				Diagnostics.logException(e);
			}
		}

		// licenseLock becomes Diagnostics.UNLOCK_CODE when the registration key has the 0x20 flag
		// bit set, and -1 otherwise. The same value is then pushed into each module lock class
		// below.
		getStudioSettings().setRegistrationCode(regCode);
		licenseLock = Diagnostics.hasKeyFlag(getStudioSettings().getRegistrationKey(), (byte) 0x20) ? Diagnostics.UNLOCK_CODE
				: -1;

		DocumentLock.setLock(licenseLock);
		NavigationLock.setLock(licenseLock);
		EditorLock.setLock(licenseLock);
		ViewerLock.setLock(licenseLock);
		ImagingLock.setLock(licenseLock);
		PDFWebAccess.setLock(licenseLock);
		ConversionLock.setLock(licenseLock);
		DrawingLock.setLock(licenseLock);
		ExportLock.setLock(licenseLock);

		// The registration is saved unless the settings already report Pro and no code was given.
		// A standard install with a null code is saved, while a Pro install with a null code is
		// not.
		if (!getStudioSettings().isPro() || regCode != null) {
			getStudioSettings().saveRegistration();
		}

		if (isDemo()) {
			Logger.log("Demo Mode - Start Date " + getStudioSettings().getDemoStartDate()); //$NON-NLS-1$
		} else if (getStudioSettings().isPro()) {
			Logger.log("Professional Version"); //$NON-NLS-1$
		} else {
			Logger.log("Standard Version"); //$NON-NLS-1$
		}

		// The key's tail is logged only for a licensed install outside both app stores whose
		// license type does not start with "O" and whose number after the first character is at
		// most 10. "S5" qualifies and "S25" does not.
		if (!isDemo() && !PlatformInfo.isWindowsStore() && !Platform.isMacAppStore() && !getStudioSettings().getLicenseType().startsWith("O")
				&& ColorUtil.toInt(getStudioSettings().getLicenseType().substring(1)) <= 10) {
			// Only the end of the registration key is logged
			String key = getStudioSettings().getRegistrationKey();
			// Only the last four characters are logged. A shorter key is logged in full, and a
			// null key logs nothing after the asterisks.
			Logger.log("****" + (key == null ? "" : key.substring(Math.max(0, key.length() - 4))));
		}

		setEditionFeatures(getStudioSettings().isPro());

		// Every open window is brought to the new edition. The lock value is applied to each
		// loaded document, which is cast to FormDocument.
		for (ConversionActionHandler frame : windows) {
			frame.updateMenuState(getStudioSettings().isPro());
			setRibbonVisible(frame.getMainFrame(), getStudioSettings().isPro());

			customizeToolbars(frame.getMainFrame());
			frame.addCustomMenus();

			frame.getMainFrame().getDemoBanner().setVisible(isDemo());

			for (DocumentPane doc : frame.getMainFrame().getDocumentPanes()) {
				if (doc.getDocument() != null) {
					FormLock.apply((FormDocument) doc.getDocument(), licenseLock);
				}
			}
			if (frame.getQuickToolbar() != null) {
				frame.getQuickToolbar().refresh();
			}

		}

		// The result dialog is shown only when the install is no longer a demo, using the demo
		// state captured at entry.
		if (!isDemo()) {
			showRegistrationResult(comp, false, showAds);
		}

		// The hidden menu frame, when present, gets the same ribbon visibility and demo banner
		// state as the windows.
		if (menuFrame != null) {
			setRibbonVisible(getRibbon2(), getStudioSettings().isPro());
			menuFrame.getDemoBanner().setVisible(isDemo());
		}
	}

	@Override
	public void showError(Component theParent, String user, Throwable e) {
		showErrorDialog(theParent, user, e, null);
	}

	public void showErrorDialog(Component theParent, String user, Throwable e, String logInfo) {
		// Permission errors get their own dialog. The dynamic XFA warning is recognized by
		// comparing its message text and shown as an HTML message with a knowledge-base link. All
		// other errors pass through ColorUtil.toHtml into the general error dialog.
		if (e instanceof PDFPermissionException) {
			MessageDialogs.showPermissionError(theParent, e);
		} else if (ColorUtil.isEqual(e.getMessage(), LabelResources.getString("DynamicXFAWarning"))) //$NON-NLS-1$
		{

			String message = e.getMessage() + "<br/>" + //$NON-NLS-1$
					MessageLookup.get("ReferToKnowledgeBase") + "<br/><br/>" + //$NON-NLS-1$ //$NON-NLS-2$
					"<a href=\"https://kb.acme.example/?p=705\">https://kb.acme.example/?p=705</a>"; //$NON-NLS-1$
			MessageDialogs.showHtmlMessage(theParent, message);

		} else {
			MessageDialogs.showError(theParent, ColorUtil.toHtml(user), ColorUtil.toHtml(e.getMessage()), e, logInfo);
		}
	}

	@Override
	public String getVersionTitle() {
		// Unlike getWindowTitle, this uses version.getVersionNumber(), while getWindowTitle
		// appends the version object's string form.
		String title = "PDF Studio"; //$NON-NLS-1$
		if (getStudioSettings().isPro()) {
			title += " Pro"; //$NON-NLS-1$
		}

		return title + " " + version.getVersionNumber(); //$NON-NLS-1$
	}

	@Override
	public String getApplicationTitle() {
		String title = "PDF Studio"; //$NON-NLS-1$
		if (getStudioSettings().isPro()) {
			title += " Pro"; //$NON-NLS-1$
		}
		return title;
	}

	@Override
	public void showUserGuide() {
		try {
			Platform.openBrowser("https://www.acme.example/guide/"); //$NON-NLS-1$
		} catch (PDFException e) {
			showError(null, "https://www.acme.example/guide/", e); //$NON-NLS-1$
		}
	}

	@Override
	public void onClose(Component f) {
		super.onClose(f);

		// Only lists that were actually loaded are saved. An unloaded list has an empty model, and
		// saving it would delete its file.
		if (myComments.isLoaded()) {
			saveComments(myComments.getModel(), myCommentsFile);
		}
		if (recentComments.isLoaded()) {
			saveComments(recentComments.getModel(), recentCommentsFile);
		}
	}

	private void saveComments(ListModel comments, File filename) {
		// A non-empty list is written as annotations on one 10 by 10 page of a new document, and
		// an empty list deletes any existing file. Errors are printed and never reach the caller.
		if (comments.getSize() > 0) {
			try {

				DocumentSource doc = newDocument();
				doc.appendPage(10, 10);

				DocumentPage page = doc.getPage(0);

				for (int i = 0; i < comments.getSize(); i++) {
					CommentEntry c = (CommentEntry) comments.getElementAt(i);
					page.addAnnotation(c.getAnnotation());
				}

				// The stream is closed in the finally block even when save throws.
				FileOutputStream out = new FileOutputStream(filename);
				try {
					doc.save(out, null, null);
				} finally {
					out.close();
				}

			} catch (PDFException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (filename.exists()) {
			filename.delete();
		}
	}

	private void loadComments(DefaultListModel model, File theFilename) {
		// A missing file leaves the model untouched. Otherwise each annotation on the first page
		// becomes a CommentEntry with a null second argument and 0. Every error, including one
		// that is not a PDF error, is printed and swallowed.
		if (theFilename.exists())
			try {
				DocumentSource doc = newDocument();
				doc.appendPage(10, 10);

				FileInputStream in = new FileInputStream(theFilename);
				try {
					doc.read(in);

					DocumentPage page = doc.getPage(0);

					for (int i = 0; i < page.getAnnotations().size(); i++) {
						model.addElement(new CommentEntry((PdfAnnotation) page.getAnnotations().get(i), null, 0));
					}
				} finally {
					in.close();
				}
			} catch (PDFException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void storeSettings() throws IOException {
		// In the standard edition the restricted labels are removed from the toolbar settings
		// before they are saved, so the saved toolbars hold none of those items.
		if (!getStudioSettings().isPro()) {
			for (Iterator<String> itr = restrictedFeatures.iterator(); itr.hasNext();) {
				toolbarSettings.removeItem(itr.next());
			}
		}

		toolbarSettings.save();
	}

	@Override
	protected void saveWindowState(PageTabs ui) {
		if (ui.hasSidePanel()) {
			ui.getSidePanel().saveLayout();
		}

		// The bounds are recorded only when the frame is not fully maximized, so a maximized
		// window keeps its earlier restore size.
		if ((ui.getMainFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
			settings.setMaximized(true);
		} else {
			settings.setMaximized(false);
			settings.setWindowBounds(ui.getMainFrame().getBounds());
		}

		CollapsibleSplitPane p = null;
		// Walks up from the active view's component to the nearest CollapsibleSplitPane, which may
		// not exist.
		Container parent = ui.getMainFrame().getActivePane().getViewComponent().getParent();
		if (parent != null) {
			while (parent != null && !(parent instanceof CollapsibleSplitPane)) {
				parent = parent.getParent();
			}
		}

		if (parent != null && parent instanceof CollapsibleSplitPane) {
			p = (CollapsibleSplitPane) parent;
		}

		if (p != null) {
			// The larger of the current and last divider positions is kept, so a collapsed pane
			// still stores its open position. For example, current 0 and last 250 gives 250. Only
			// positive values are written.
			int pos = Math.max(p.getDividerLocation(), p.getLastDividerLocation());
			if (pos > 0) {
				settings.setDividerLocation(pos);
			}
		}

		CollapsibleSplitPane sidePane = ((ExtendedPdfFrame) ui.getMainFrame()).getSidePane();
		// The width is stored as the distance from the right edge. In form design mode the last
		// divider location counts only while form editing is active; otherwise the current
		// location counts while the pane is expanded. For example, 1400 - 1100 = 300, and every
		// other case stores 0.
		if (PaneUtil.isFormDesignMode(ui.getMainFrame().getActivePane())) {

			if (((ConversionActionHandler) ui).isFormEditing() && sidePane.getLastDividerLocation() > 0) {
				getStudioSettings().setSidePaneWidth(ui.getMainFrame().getWidth() - sidePane.getLastDividerLocation());
			} else {
				getStudioSettings().setSidePaneWidth(0);
			}
		} else {
			if (sidePane.isExpanded()) {
				getStudioSettings().setSidePaneWidth(ui.getMainFrame().getWidth() - sidePane.getDividerLocation());
			} else {
				getStudioSettings().setSidePaneWidth(0);
			}
		}

		// Store the dock layout
		if (PaneUtil.isFormDesignMode(ui.getMainFrame().getActivePane())) {
			((fingerMode) ? fingerDockSettings : dockSettings).save(((ConversionActionHandler) ui).getFormFields());
			((ConversionActionHandler) ui).endFormEditing();
		} else {
			((fingerMode) ? fingerDockSettings : dockSettings).save(ui.getMainFrame().getDockState());
		}
		// Only the in-memory toolbar settings are updated here; storeSettings writes them to disk.
		toolbarSettings.setLayout(ui.getMainFrame().getToolbarLayout());

	}

	@Override
	public void openFile(RemoteFile url) throws PDFException {
		// The filter at index 2 is the one selected when the open dialog appears.
		openFileWithFilters(url, openFilters, openFilters[2]);
	}
	
	@Override
	protected void checkUpdateSchedule() {
		// No update check happens when updates are disabled, in either app store build, or when
		// network connections are off.
		if (Diagnostics.isUpdateDisabled() || PlatformInfo.isWindowsStore() || Platform.isMacAppStore() || Platform.isOffline()) {
			return;
		}

		// Default to a monthly update schedule when none is set
		if (UpdateScheduleRegistry.getUpdateSchedule() == null) {
			UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
		}

		if (!ColorUtil.isEmpty(getStudioSettings().getUpdateSchedule())) {
			// Apply an update schedule set in the user settings
			String currentSchedule = UpdateScheduleRegistry.getUpdateSchedule().getId();
			// The user setting is applied only when it differs from the registered schedule. An
			// unknown id is logged together with the valid ids and leaves the registry unchanged.
			if (!ColorUtil.isEqual(getStudioSettings().getUpdateSchedule(), currentSchedule)) {

				UpdateSchedule updateSchedule = UpdateSchedule.getById(getStudioSettings().getUpdateSchedule());
				if (updateSchedule == null) {
					Diagnostics.logMessage("Invalid update schedule value \"" + getStudioSettings().getUpdateSchedule() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
					Diagnostics.logMessage("Valid values : " + Arrays.toString(new String[] { UpdateSchedule.WEEKLY.getId(), UpdateSchedule.MONTHLY.getId(), //$NON-NLS-1$
							UpdateSchedule.NEVER.getId() }));
				} else {
					Diagnostics.logMessage("Setting update schedule from user settings to \"" + getStudioSettings().getUpdateSchedule() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
					UpdateScheduleRegistry.setUpdateSchedule(updateSchedule);
				}
			}
		}

		// When checkAndReset reports that a check is due, the updater is launched later on the
		// event thread. Its id is passed as given.
		if (UpdateScheduleRegistry.checkAndReset()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					try {
						ApplicationLauncher.launchApplication("371", null, false, new ApplicationLauncher.Callback() { //$NON-NLS-1$

							public void exited(int exitValue) {
							}

							// Close and exit before the update runs, unless it can run while the application is open
							public void prepareShutdown() {
								// Before the updater runs, the application saves its state through
								// onClose and exits, unless the platform can update while the
								// application stays open.
								if (!Platform.canUpdateWhileRunning()) {
									onClose(null);
									System.exit(0);
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected PageTabs openDocumentByName(DocumentPane uds, String profiles[], String file) throws PDFException {
		// Names ending in ".pdf", in any letter case, use the superclass loader. Every other name
		// goes to loadDocument, which may convert the file and keeps the profiles.
		if (file.toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			return super.openDocumentByName(uds, profiles, file);
		} else {
			return loadDocument(uds, file, profiles);
		}
	}

	@Override
	protected PageTabs openDocumentFile(DocumentPane uds, File theFile, Component parent) {
		String extension = FileUtil.getExtension(theFile);
		// A file with no extension takes the non-PDF path through openDocument.
		if (extension != null) {
			extension = extension.toLowerCase();
		}

		if ("pdf".equals(extension)) { //$NON-NLS-1$
			return super.openDocumentFile(uds, theFile, parent);
		} else {
			return openDocument(uds, theFile.getAbsolutePath());
		}
	}

	public void refreshStampMenus() {
		for (ConversionActionHandler frame : windows) {
			// Each window has two stamp menus. The menu-bar stamp menu never shows previews on
			// macOS, while the stamp tool menu follows the preview setting on every platform.
			buildStampMenu(frame, frame.getMainFrame().getStampMenu(), getStudioSettings().getStampTree(),
					getStudioSettings().isStampPreview() && !Platform.isMac());
			buildStampMenu(frame, frame.getMainFrame().getStampToolMenu(), getStudioSettings().getStampTree(),
					getStudioSettings().isStampPreview());

			if (frame.getQuickToolbar() != null) {
				frame.getQuickToolbar().updateStamps();
			}
		}
	}

	public void refreshSignatureMenus() {
		for (ConversionActionHandler frame : windows) {
			buildSignatureMenu(frame, frame.getMainFrame().getSignatureMenu(), getStudioSettings().getSignatureTree(),
					getStudioSettings().isStampPreview());

			if (frame.getQuickToolbar() != null) {
				frame.getQuickToolbar().updateSignatures();
			}
		}
	}

	protected void addMenuOption(JMenu location, int pos, String name, String command, KeyStroke keyStroke, String submenuName,
			String defaultAction, String defaultCommand, String menuCommandPrefix, Vector<MenuChoice> menuChoices) {
		// The submenu is inserted into every open window. For OptimizeCreate, the optimize-options
		// item is also placed at index 1 of the submenu at dockIndex, the same layout setupMenus
		// builds.
		for (ConversionActionHandler frame : windows) {
			insertSubmenu(frame, location, pos, name, command, keyStroke, submenuName, defaultAction, defaultCommand, menuCommandPrefix,
					menuChoices);

			if (command == "OptimizeCreate") { //$NON-NLS-1$
				((JMenu) frame.getMainFrame().getDocumentMenu().getItem(ConversionActionHandler.dockIndex)).insert(frame.getMainFrame().getOptimizeOptionsItem(), 1);

			}

			if (frame.getQuickToolbar() != null) {
				frame.getQuickToolbar().addCommand(command);
			}
		}
	}

	protected void insertSubmenu(ActionListener listener, JMenu location, int pos, String name, String command, KeyStroke keyStroke,
			String submenuName, String defaultAction, String defaultCommand, String menuCommandPrefix, Vector<MenuChoice> menuChoices) {
		// make sure pos is not -1 ( not contained in menu )
		if (pos < 0 || pos >= location.getMenuComponentCount() || (isRibbonMode() && !Platform.isMac())) {
			return;
		}

		// The existing item at pos is replaced by the new submenu at the same index, so the static
		// indexes computed in setupMenus stay valid.
		location.remove(pos);

		JMenu menu = new JMenu(submenuName);

		// Only non-null, enabled, named choices become items. Each one's command is the prefix
		// plus the name, for example "CustomHeader" followed by the profile name.
		int validEntries = 0;
		for (int i = 0; i < menuChoices.size(); i++) {
			MenuChoice runType = menuChoices.get(i);

			if (runType != null && runType.isEnabled() && runType.getName() != null) {
				addMenuItem(listener, menu, runType.getName(), menuCommandPrefix + runType.getName());
				validEntries++;
			}
		}

		// Final order, traced for two valid choices and a default command: after the loop the menu
		// is [c1, c2]; inserting the main item gives [main, c1, c2]; the separator at 1 gives
		// [main, sep, c1, c2]; the default item at 1 gives [main, default, sep, c1, c2].
		JMenuItem mi = createMenuItem(listener, name, command);
		menu.insert(mi, 0);

		if (validEntries > 0 || defaultCommand != null) {
			if (validEntries > 0) {
				menu.insertSeparator(1);
			}

			if (defaultCommand != null) {
				menu.insert(createMenuItem(listener, defaultAction, defaultCommand), 1);
			}

			menu.setPopupMenuVisible(true);
		}

		location.insert(menu, pos);

		// The accelerator goes on the main item, not on the submenu.
		if (keyStroke != null) {
			mi.setAccelerator(keyStroke);
		}
	}

	private void addMenuItem(ActionListener listener, JComponent menu, String name, String action) {
		menu.add(createMenuItem(listener, name, action));
	}

	private JMenuItem createMenuItem(ActionListener listener, String name, String action) {
		JMenuItem mi = new JMenuItem();

		mi.setText(name);
		mi.setActionCommand(action);
		mi.addActionListener(listener);
		return mi;
	}

	protected void buildStampMenu(ActionListener listener, JMenu stampMenu, DefaultTreeModel model, boolean preview) {

		// An empty menu means this is the first build, so the scroller is attached only once even
		// though rebuilds call removeAll.
		boolean createMenu = stampMenu.getItemCount() == 0;
		stampMenu.removeAll();

		addStampItems(listener, model, stampMenu, preview);

		// The separator is added only when the tree contains at least one stamp somewhere, so a
		// tree of empty folders adds no separator.
		if (!isEmptyFolder((StampNode) model.getRoot())) {
			stampMenu.add(new JPopupMenu.Separator());
		}

		JMenu newMenu = new JMenu(MessageLookup.get("CreateNew")); //$NON-NLS-1$
		newMenu.add(createMenuItem(listener, MessageLookup.get("CreateTextStamp"), "CreateTextStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		newMenu.add(createMenuItem(listener, MessageLookup.get("CreateImageStamp"), "CreateImageStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		newMenu.add(createMenuItem(listener, MessageLookup.get("CreatePDFStamp"), "CreatePDFStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		newMenu.add(createMenuItem(listener, MessageLookup.get("CreateCustomStamp"), "CreateCustomStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		stampMenu.add(newMenu);

		stampMenu.add(createMenuItem(listener, MessageLookup.get("ManageStamps"), "ManageStamps")); //$NON-NLS-1$ //$NON-NLS-2$

		if (createMenu) {
			MenuScroller.addScroller(stampMenu, 12, 30);
		}
	}

	protected void buildSignatureMenu(ActionListener listener, JMenu signMenu, DefaultTreeModel customSignModel, boolean preview) {

		// This follows the same first-build rule as buildStampMenu, but the menu ends with only a
		// create item and a manage item.
		boolean createMenu = signMenu.getItemCount() == 0;
		signMenu.removeAll();

		addStampItems(listener, customSignModel, signMenu, preview);

		if (!isEmptyFolder((StampNode) customSignModel.getRoot())) {
			signMenu.add(new JPopupMenu.Separator());
		}

		signMenu.add(createMenuItem(listener, MessageLookup.get("CreateNew"), "CreateSignatureStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		signMenu.add(createMenuItem(listener, MessageLookup.get("ManageSignatures"), "ManageSignatureStamps")); //$NON-NLS-1$ //$NON-NLS-2$

		if (createMenu)
			MenuScroller.addScroller(signMenu, 12, 30);
	}

	public void setStamp(CustomStamp stamp) {
		// The stamp is saved in the settings and pushed to every window's stamp tool menu and
		// quick toolbar.
		getStudioSettings().setStamp(stamp);
		for (ConversionActionHandler window : windows) {
			window.getMainFrame().getStampToolMenu().setStamp(stamp);
			if (window.getQuickToolbar() != null) {
				window.getQuickToolbar().setStamp(stamp);
			}
		}
	}

	public void setSignatureStamp(CustomStamp stamp) {
		// The argument is cast to SignatureStamp. A null stamp sets the sign button's command to
		// "SignDocument", and any other stamp sets it to "CustomStamp".
		getStudioSettings().setSignatureStamp((SignatureStamp) stamp);

		for (ConversionActionHandler window : windows) {
			window.getMainFrame().getSignButton().setStamp(stamp);
			window.getMainFrame().getSignButton().setActionCommand(stamp == null ? "SignDocument" //$NON-NLS-1$
					: "CustomStamp"); //$NON-NLS-1$
			if (window.getQuickToolbar() != null) {
				window.getQuickToolbar().setSignatureStamp(stamp);
			}
		}
	}

	private void addStampItems(ActionListener listener, DefaultTreeModel model, JComponent menu,
			boolean preview) {
		// Only the root's direct children are passed in; addStampItem recurses into folders.
		Enumeration<?> kids = ((StampNode) model.getRoot()).children();
		while (kids.hasMoreElements()) {
			addStampItem(listener, (StampNode) kids.nextElement(), menu, preview);
		}
	}

	private void addStampItem(ActionListener listener, StampNode customStampNode, JComponent menu, boolean preview) {
		StampItem userObj = (StampItem) customStampNode.getUserObject();
		// A stamp with preview enabled is rendered from a table holding the current calendar and
		// author. If building that fails, it falls back to a plain item named after the stamp.
		// Every stamp item carries the "CustomStamp" command.
		if (userObj.isStamp()) {

			JMenuItem stampItem;
			if (preview) {
				try {
					Hashtable<String, Object> pageFormat = new Hashtable<String, Object>();
					pageFormat.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					pageFormat.put("Author", UserInfo.getAuthor()); //$NON-NLS-1$

					PdfStampAnnotation annot = ((CustomStamp) userObj).createAnnotation(pageFormat, false);
					stampItem = new StampMenuItem(annot, pageFormat, (CustomStamp) userObj);
					stampItem.setAction(new StampAction((CustomStamp) userObj));
				} catch (Exception e) {
					Diagnostics.logException(e);
					stampItem = new JMenuItem();
					stampItem.setAction(new StampAction((CustomStamp) userObj,
							userObj.getName()));
				}

			} else {
				stampItem = new JMenuItem();
				stampItem.setAction(new StampAction((CustomStamp) userObj,
						userObj.getName()));
			}
			stampItem.setActionCommand("CustomStamp"); //$NON-NLS-1$

			stampItem.addActionListener(listener);
			stampItem.setToolTipText(userObj.getName());

			menu.add(stampItem);

		} else {
			// A folder with no stamp anywhere below it produces no menu.
			if (isEmptyFolder(customStampNode))
				return;

			JMenu jmiFolder = new JMenu(userObj.getName());

			Enumeration<?> kids = customStampNode.children();
			while (kids.hasMoreElements()) {
				addStampItem(listener, (StampNode) kids.nextElement(), jmiFolder, preview);
			}

			menu.add(jmiFolder);
			// The scroller is added only to folders with more than 12 items.
			if (jmiFolder.getItemCount() > 12) {
				MenuScroller.addScroller(jmiFolder, 12, 30);
			}

		}
	}

	/**
	 * Recursive: a node is non-empty when it is a stamp or has any non-empty descendant. A folder
	 * holding only an empty subfolder is empty.
	 */
	private boolean isEmptyFolder(StampNode node) {
		if ((node.getUserObject() instanceof StampItem) && ((StampItem) node.getUserObject()).isStamp()) {
			return false;
		}

		Enumeration<?> kids = node.children();
		while (kids.hasMoreElements()) {
			if (!isEmptyFolder((StampNode) kids.nextElement())) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void setupMenuBar() {
		// The hidden frame is used only as a menu source. setupMenus must run before the windows
		// are built, because it sets the static menu indexes that createFrame and setRibbonVisible
		// read.
		menuFrame = new ExtendedPdfFrame(null, null, null);

		setupMenus();

		prepareMenu(getRibbon2().getDocumentMenu(), false);
		prepareMenu(getRibbon2().getCommentMenu(), false);
		prepareMenu(getRibbon2().getConvertMenu(), false);
		prepareMenu(getRibbon2().getToolsMenu(), false);

		setupCommonMenus();

		getRibbon2().getNewItem().setActionCommand("CreateNew"); //$NON-NLS-1$
		getRibbon2().getNewItem().addActionListener(menuActionListener);
		getRibbon2().getHelpItem().setActionCommand("ShowHelp"); //$NON-NLS-1$
		getRibbon2().getHelpItem().addActionListener(menuActionListener);
		getRibbon2().getKnowledgeBaseItem().setActionCommand("ShowKB"); //$NON-NLS-1$
		getRibbon2().getKnowledgeBaseItem().addActionListener(menuActionListener);

		getRibbon2().getSupportItem().setActionCommand("Support"); //$NON-NLS-1$
		getRibbon2().getSupportItem().addActionListener(menuActionListener);

		getRibbon2().getLicenseItem().setActionCommand("License"); //$NON-NLS-1$
		getRibbon2().getLicenseItem().addActionListener(menuActionListener);

		getRibbon2().getCreateFromFileItem().setActionCommand("CreateFromFile"); //$NON-NLS-1$
		getRibbon2().getCreateFromFileItem().addActionListener(menuActionListener);

		setRibbonVisible(getRibbon2(), getStudioSettings().isPro());

		getRibbon2().getCreateFromFileItem().setEnabled(true);

		getRibbon2().getSignButton().setName(UiStrings.getString("SignDocument")); //$NON-NLS-1$

		// The frame is disposed, but menuFrame keeps the reference. getRibbon2, getMainFrame and
		// the macOS default menu bar still use it.
		getRibbon2().dispose();
	}

	private void setupMenus() {
		buildStampMenu(menuActionListener, getRibbon2().getStampMenu(), getStudioSettings().getStampTree(), false);

		// The indexes are taken from this frame's menus and stored statically on
		// ConversionActionHandler. They are all computed before any insertSubmenu call replaces an
		// item, and a missing item gives -1.
		ConversionActionHandler.editMenuIndex = Arrays.asList(getRibbon2().getDocumentMenu().getMenuComponents()).indexOf(getRibbon2().getHeaderFooterItem());
		ConversionActionHandler.viewIndex = Arrays.asList(getRibbon2().getDocumentMenu().getMenuComponents()).indexOf(getRibbon2().getWatermarkItem());
		ConversionActionHandler.splitMenuIndex = Arrays.asList(getRibbon2().getPagesMenu().getMenuComponents()).indexOf(getRibbon2().getSplitMenu());
		ConversionActionHandler.dockIndex = Arrays.asList(getRibbon2().getDocumentMenu().getMenuComponents()).indexOf(getRibbon2().getOptimizeItem());
		ConversionActionHandler.impositionMenuIndex = Arrays.asList(getRibbon2().getDocumentMenu().getMenuComponents()).indexOf(getRibbon2().getImpositionItem());

		insertSubmenu(menuActionListener, getRibbon2().getDocumentMenu(), ConversionActionHandler.editMenuIndex,
				UiStrings.getString("Add"), "HeaderCreate", null, MessageLookup.get("HeaderFooter"), UiStrings.getString("Remove"), "HeaderRemove", "CustomHeader",
				getStudioSettings().getHeaderProfiles());
		insertSubmenu(menuActionListener, getRibbon2().getDocumentMenu(), ConversionActionHandler.viewIndex,
				UiStrings.getString("Add"), "WatermarkCreate", null, MessageLookup.get("Watermark"), UiStrings.getString("Remove"), "WatermarkRemove",
				"CustomWatermark", getStudioSettings().getWatermarkProfiles());

		// The split, optimize and imposition submenus are built only for Pro. Afterwards the
		// optimize-options item is placed directly after the optimize entry.
		if (getStudioSettings().isPro()) {
			insertSubmenu(menuActionListener, getRibbon2().getPagesMenu(), ConversionActionHandler.splitMenuIndex, MessageLookup.get("SplitDocument"), "SplitDocument", null, MessageLookup.get("SplitDocument"), null, null, "CustomSplit", getStudioSettings().getSplitProfiles());
			insertSubmenu(menuActionListener, getRibbon2().getDocumentMenu(), ConversionActionHandler.dockIndex, LabelResources.getString("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getDefaults().get("OptimizeCreate"), MessageLookup.get("Optimizer"), null, null, "CustomOptimize",
					OptimizerProfiles.getProfiles());
			insertSubmenu(menuActionListener, getRibbon2().getDocumentMenu(), ConversionActionHandler.impositionMenuIndex, MessageLookup.get("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getDefaults().get("Imposition"), MessageLookup.get("Imposition"), null, null, "ImpositionProfile",
					ImpositionProfiles.getProfiles());
			((JMenu) getRibbon2().getDocumentMenu().getItem(ConversionActionHandler.dockIndex)).insert(getRibbon2().getOptimizeOptionsItem(), 1);

		}
	}

	@Override
	protected void handleAction(ActionEvent action) {
		// Four commands from the hidden menu frame are handled here; all others go to the
		// superclass.
		if (action.getActionCommand() == "License") { //$NON-NLS-1$
			showLicense(null);
		} else if (action.getActionCommand() == "Support") { //$NON-NLS-1$
			showSupport();
		} else if (action.getActionCommand() == "CreateNew") { //$NON-NLS-1$
			createNewDocument(null, null);
		} else if (action.getActionCommand() == "CreateFromFile") { //$NON-NLS-1$
			createFromFile(null, FileTypes.getOpenFilters());
		} else {
			super.handleAction(action);
		}
	}
	
	@Override
	protected String getProductId() {
		return "282"; //$NON-NLS-1$
	}

	protected void showLicense(JFrame main) {
		new LicenseDialog(this, main).showLicense();
	}

	@Override
	public void showRegistration(final JFrame frame) {
		new LicenseDialog(StudioApplication.this, frame).showRegistration();
	}

	@Override
	public void showPreferences(JFrame frame) {
		new PreferencesDialog(frame, this).showDialog();
	}

	@Override
	protected void showToolbarSettings(JFrame frame) {
		new PreferencesDialog(frame, this).showTab(MessageLookup.get("Toolbars")); //$NON-NLS-1$
	}

	@Override
	protected void showTrustedCertificates(JFrame frame) {
		new PreferencesDialog(frame, this).showTab(MessageLookup.get("TrustedCertificates")); //$NON-NLS-1$
	}

	protected void showDigitalIds(JFrame frame) {
		new PreferencesDialog(frame, this).showTab(UiStrings.getString("DigitalIDs")); //$NON-NLS-1$
	}

	protected void showTimestampServers(JFrame frame) {
		new PreferencesDialog(frame, this).showTab(MessageLookup.get("TimestampServers")); //$NON-NLS-1$
	}

	private void showSupport() {
		new SupportDialog("support@acme.example", null, settings, null).showDialog(); //$NON-NLS-1$
	}

	@Override
	public void openHelpUrl(ViewerFrame theFrame) {
		// Uses the user's help URL when custom help is enabled, otherwise the default one. A
		// browser failure is reported with that URL.
		String url = (StudioSettings.useCustomHelpUrl()) ? getStudioSettings().getHelpUrl() : StudioSettings.getDefaultHelpUrl();

		try {
			Platform.openBrowser(url);
		} catch (PDFException e) {
			MessageDialogs.showBrowserError(theFrame, url, e.getMessage(), e);
		}

	}

	private void setEditionFeatures(boolean proVersion) {
		// A single policy object, Pro or Standard, is shared by the feature, tool and toolbar
		// registries.
		Edition.setPro(proVersion);

		if (proVersion) {
			featurePolicy = new ProFeatures(this);
		} else {
			featurePolicy = new StandardFeatures(this);
		}

		FeatureRegistry.setPolicy(featurePolicy);
		ToolPolicy.setPolicy(featurePolicy);
		ToolbarFeatures.setPolicy(featurePolicy);
	}

	protected void setRibbonVisible(ExtendedPdfFrame frame, boolean show) {

		// Every Pro-only menu item and menu follows show. The convert, batch, forms, security and
		// split menus also have their items enabled or disabled. The cloud item additionally
		// requires cloud support to be enabled.
		frame.setProMode(show);
		frame.getOcrItem().setVisible(show);
		frame.getRedactItem().setVisible(show);
		frame.getConvertMenu().setVisible(show);
		setMenuEnabled(frame.getConvertMenu(), show);
		frame.getCompareItem().setVisible(show);
		frame.getBatesItem().setVisible(show);
		frame.getPreflightItem().setVisible(show);
		frame.getSanitizeItem().setVisible(show);
		frame.getBatchMenu().setVisible(show);
		frame.getFormsMenu().setVisible(show);

		setMenuEnabled(frame.getBatchMenu(), show);
		setMenuEnabled(frame.getFormsMenu(), show);

		frame.getOverlayItem().setVisible(show);
		frame.getFlattenItem().setVisible(show);

		frame.getEditContentItem().setVisible(show);
		frame.getExportItem().setVisible(show);
		frame.getAccessibilityItem().setVisible(show);
		frame.getSecurityMenu().setVisible(show);
		setMenuEnabled(frame.getSecurityMenu(), show);

		// An index of -1 means the split entry was not found in setupMenus, so it is left alone.
		if (ConversionActionHandler.splitMenuIndex != -1) {
			frame.getPagesMenu().getMenuComponent(ConversionActionHandler.splitMenuIndex).setVisible(show);
		}
		frame.getSplitMenu().setVisible(show);
		setMenuEnabled(frame.getSplitMenu(), show);

		frame.getCropItem().setVisible(show);
		frame.getToolsMenu().setVisible(show);
		((NavigationToolbar) frame.getActivePane().getNavigationToolbar()).getProButton().setVisible(show);

		frame.getScanItem().setVisible(show);
		frame.getCertifyItem().setVisible(show);
		frame.getTimestampItem().setVisible(show);
		frame.getCloudItem().setVisible(show && getStudioSettings().isCloudEnabled());

		frame.getOptimizeItem().setVisible(show);
		frame.getImpositionItem().setVisible(show);
		frame.getResizeItem().setVisible(show);
		frame.getDeskewItem().setVisible(show);
		frame.getMeasureItem().setVisible(show);
		updateProMenus(frame);
		frame.getMergeItem().setVisible(show);
		frame.getAttachItem().setVisible(show);
		frame.getLayersItem().setVisible(show);
		frame.getLinksItem().setVisible(show);
		frame.getJavaScriptItem().setVisible(show);

		if (featureListener != null) {
			featureListener.featuresChanged();
		}

		// Show/Hide ribbon of current docs
		for (DocumentPane doc : frame.getDocumentPanes()) {
			((DocumentRibbon) doc.getRibbon()).getOcrGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getRedactGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getCompareGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getBatesGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getPreflightGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getSanitizeGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getOptimizeGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getSplitGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getImpositionGroup().setVisible(show);
			((DocumentRibbon) doc.getRibbon()).getFormsGroup().setVisible(show);

			((ProPanels) doc.getPanelHost()).setProEnabled(show);

			if (show) {
				if (doc.getDocument() != null) {
					((ProPanels) doc.getPanelHost()).setDocument(
							(DocumentSource) doc.getDocument());
				}
			}
		}
	}

	/**
	 * The list of features that are disabled if the product is the standard edition
	 */
	@Override
	protected Vector<String> getDisabledFeatures() {
		// A Pro install returns null, so nothing is disabled.
		return getStudioSettings().isPro() ? null : restrictedFeatures;
	}

	private void setMenuEnabled(JMenu menu, boolean enabled) {
		Component[] items = menu.getMenuComponents();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].setEnabled(enabled);
		}
	}

	/**
	 * Create a new document and display it. If no document is given, a new one with a page of the given width and height is created.
	 * 
	 * @param source the document pane whose window is used, or null
	 * @param defaultWidth width of the default page to add
	 * @param defaultHeight height of the default page to add
	 */
	public void createDocument(DocumentPane source, DocumentSource doc, double defaultWidth, double defaultHeight) {

		// A null document is replaced by a new one with a single page of the given size. Its
		// creator is set to the window title.
		try {
			if (doc == null) {
				doc = newDocument();
				doc.appendPage(defaultWidth, defaultHeight);
			}
			doc.getDocumentInfo().setCreator(getWindowTitle());

			// Window choice: first a reusable window. Otherwise the call returns quietly if the
			// source's window is busy. A hidden source window is restored, and failing that a new
			// frame is created, maximized like the source window.
			PageTabs ui = findReusableWindow(null);
			if (ui == null) {
				if (isWindowBusy(source))
					return;

				ui = findWindow(source);
				if (ui != null && ui.getMainFrame().isHidden()) {
					ui.restoreBounds(ui.getMainFrame().getSavedBounds());
					ui.setActive(true);
					restoreFrame(ui.getMainFrame());
					ui.getMainFrame().toFront();
					ui.activate();
				} else {
					ui = createFrame(null, isMaximized(findWindow(source)));
				}
			}
			ui.getDocumentPane().setDocument(doc);

		} catch (Exception pe) {
			// An error dialog is parented to the source's window when a source was given.
			ViewerFrame f = null;
			if (source != null) {
				f = findWindow(source).getMainFrame();
			}
			showError(f, MessageLookup.get("NewDocument"), pe); //$NON-NLS-1$
		}
	}

	/**
	 * Create a new document with the default page size and display it
	 * 
	 * @param source the document pane whose window is used, or null
	 * @param doc the document to display, or null to create an empty one
	 */
	public void createNewDocument(DocumentPane source, DocumentSource doc) {
		// Uses the page size from the settings, so the new document has one page of that size.
		Dimension defaultPageSize = getStudioSettings().getDefaultPageSize();
		createDocument(source, doc, defaultPageSize.getWidth(), defaultPageSize.getHeight());
	}

	public PageTabs openDocument(DocumentPane noDoc, String fileName) {
		return loadDocument(noDoc, fileName, null);
	}

	public PageTabs loadDocument(DocumentPane source, String fileName, String[] profiles) {
		DocumentSource theDoc;
		long start = System.currentTimeMillis();
		PageTabs ui = null;

		try {

			// Uses the same window choice as createDocument. A busy window returns null instead of
			// a window.
			ui = (ConversionActionHandler) findReusableWindow(null);
			if (ui == null) {
				if (isWindowBusy(source)) {
					return null;
				}

				ui = findWindow(source);
				if (ui != null && ui.getMainFrame().isHidden()) {
					ui.restoreBounds(ui.getMainFrame().getSavedBounds());
					ui.setActive(true);
					restoreFrame(ui.getMainFrame());
					ui.getMainFrame().toFront();
					ui.activate();
				} else {
					ui = createFrame(null, isMaximized(findWindow(source)));
				}
			}

			// Store any profiles passed in on the document pane
			if (profiles != null)
				ui.getMainFrame().getActivePane().putClientProperty(ClientKeys.PROFILES, profiles);

			ui.getMainFrame().getGlassPane().setVisible(true);
			ui.getMainFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// FileTypes.convert returns a document for file types it converts itself. A null
			// result means the pane loads the file directly.
			theDoc = FileTypes.convert(new File(fileName), this);

			if (theDoc != null) {
				ui.getMainFrame().getActivePane().setDocument(theDoc);
			} else {
				ui.getMainFrame().getActivePane().loadFile(fileName);
			}

			// When no document results, the active pane is closed if it is one of several. A sole
			// pane closes the window when others exist, or resets the only window. The launch view
			// is then shown.
			if (ui.getMainFrame().getActivePane().getDocument() == null) {
				if (ui == null || ui.getMainFrame().getPaneCount() != 1) {
					ui.getMainFrame().closePane(ui.getMainFrame().getActivePane());
				} else {
					if (windows.size() > 1) {
						closeWindow(ui);
					} else {
						ui.resetWindow(false);
					}
				}

				launchView.show(null);
			}

			((EditorPane) ui.getMainFrame().getActivePane()).finishLoading();
			Logger.logElapsed(start, "Load document");
		} catch (PDFException pe) {
			handleLoadError(ui, source, pe, fileName, MessageLookup.get("LoadingPDF")); //$NON-NLS-1$

		} catch (OfficeException oe) {
			handleLoadError(ui, source, oe, fileName, "Converting file");

		} catch (Throwable e) {
			handleLoadError(ui, source, e, fileName, "Reading file");
		} finally {
			// The wait cursor and glass pane are cleared on every path, including errors.
			if (ui != null) {
				ui.getMainFrame().getGlassPane().setVisible(false);
				ui.getMainFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return ui;
	}

	/**
	 * Cleans up the same way as an empty load, with the failing file name passed as log
	 * information to the error dialog. The launch view is shown afterwards.
	 */
	private void handleLoadError(PageTabs ui, DocumentPane source, Throwable err, String fileName, String desc) {
		Logger.logError(err, fileName);

		if (ui != null && ui.getMainFrame().getPaneCount() == 1) {
			if (windows.size() > 1) {
				closeWindow(ui);
			} else {
				ui.resetWindow(false);
			}
		} else if (ui != null) {
			ui.getMainFrame().closePane(ui.getMainFrame().getActivePane());
		}

		showErrorDialog(source, desc, err, fileName);

		launchView.show(null);
	}

	@Override
	public String getWindowTitle() {
		// The title includes the edition and the version object's string form. It is also used as
		// the document creator.
		String title = "Acme PDF Studio"; //$NON-NLS-1$

		if (getStudioSettings().isPro()) {
			title += " Pro"; //$NON-NLS-1$
		}

		return title + " " + version; //$NON-NLS-1$

	}

	public synchronized AnnotationReuseList getRecentComments() {
		// The file is read on the first call only. Marking the list as loaded lets onClose write
		// it back later. The method is synchronized so two first calls cannot both load into the
		// same model.
		if (!recentComments.isLoaded()) {
			long start = System.currentTimeMillis();
			loadComments((DefaultListModel) recentComments.getModel(), recentCommentsFile);
			recentComments.setLoaded(true);
			Logger.logElapsed(start, "Load recent comments"); //$NON-NLS-1$
		}
		return recentComments;
	}

	public synchronized AnnotationList getMyComments() {
		if (!myComments.isLoaded()) {
			long start = System.currentTimeMillis();
			loadComments((DefaultListModel) myComments.getModel(), myCommentsFile);
			myComments.setLoaded(true);
			Logger.logElapsed(start, "Load my comments"); //$NON-NLS-1$
		}
		return myComments;
	}

	public void setHighlightFields(boolean showFields) {
		// The setting is stored and applied to every document pane of every window.
		getStudioSettings().setHighlightFields(showFields);
		for (Iterator<ConversionActionHandler> itr = windows.iterator(); itr.hasNext();) {
			ConversionActionHandler frame = itr.next();
			for (DocumentPane doc : frame.getMainFrame().getDocumentPanes()) {
				doc.setHighlightFields(showFields);
			}
		}
	}

	public void toggleFeature(boolean flagChanged) {
		// The stored toggle flips only when flagChanged is true. Either way the appearance is
		// reapplied, and in ribbon mode each window's toggle button is set to match.
		if (flagChanged) {
			getStudioSettings().setToggleOn(!getStudioSettings().isToggleOn());
		}
		AppearanceSync.apply(this);

		if (isRibbonMode()) {
			for (Iterator<ConversionActionHandler> itr = windows.iterator(); itr.hasNext();) {
				ConversionActionHandler frame = itr.next();
				frame.getMainFrame().getRibbonPanel().getViewBand().getToggleButton().getActionModel()
						.setSelected(getStudioSettings().isToggleOn());
			}
		}
	}

	public ExtendedPdfFrame getRibbon2() {
		// Returns null until setupMenuBar has created the hidden menu frame.
		return (ExtendedPdfFrame) menuFrame;
	}

	public void refreshWindows() {
		for (Iterator<ConversionActionHandler> itr = windows.iterator(); itr.hasNext();) {
			itr.next().refresh();
		}
	}

	private void updateWindows() {

		for (ConversionActionHandler window : windows) {
			window.resetFormEditor();
		}

	}

	@Override
	public void reloadSettings(JFrame frame, boolean restoredefaults) {
		try {
			// The registration key and license type are captured as "key&type" before the settings
			// object is replaced. They are then restored and saved, so reloading settings keeps
			// the registration.
			String regCode = getStudioSettings().getRegistrationKey() + "&" + //$NON-NLS-1$
					getStudioSettings().getLicenseType();

			settings = new StudioSettings();
			getStudioSettings().load(this);

			OptimizerProfiles.reload();
			ImpositionProfiles.reload();

			CachedProfiles.reload();
			Presets.reload();

			// The look and feel is reset to the default when restoring defaults, or at a scale
			// factor of 1.5 or more when Metal or Nimbus is selected.
			if (restoredefaults
					|| (Platform.getScaleFactor() >= 1.5 && (ColorUtil.isEqual(getStudioSettings().getLookAndFeel(), "Metal") //$NON-NLS-1$
							|| ColorUtil.isEqual(getStudioSettings().getLookAndFeel(), "Nimbus")))) { //$NON-NLS-1$
				getStudioSettings().setLookAndFeel(null);
				applyLookAndFeel();
			}

			applyUiSettings();

			getStudioSettings().setRegistrationCode(regCode);
			getStudioSettings().saveRegistration();

			getFileMenuManager().reload();
			refreshUi(true, restoredefaults);

			updateWindows();

			// Preferences reopen after the reload. Any failure is logged under the settings file
			// name.
			showPreferences(frame);
		} catch (Throwable t) {
			Logger.logError(t, "settings.xml"); //$NON-NLS-1$
		}
	}

	@Override
	public String getGoogleCredentials() {
		// Returns an installed-application OAuth client configuration for Google, as a JSON string
		// built inline.
		String googleCredential = "{\"installed\":{\"client_id\":\"CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com\",\"project_id\":\"PROJECT_ID_PLACEHOLDER\",\"auth_uri\":\"https://accounts.google.com/o/oauth2/auth\",\"token_uri\":\"https://www.googleapis.com/oauth2/v3/token\",\"auth_provider_x509_cert_url\":\"https://www.googleapis.com/oauth2/v1/certs\",\"client_secret\":\"CLIENT_SECRET_PLACEHOLDER\",\"redirect_uris\":[\"urn:ietf:wg:oauth:2.0:oob\",\"http://localhost\"]}}"; //$NON-NLS-1$

		return googleCredential;
	}

	@Override
	public CloudCredentials getDropboxCredentials() {
		// Each call builds a new credentials object holding the client id and secret set inline.
		CloudCredentials dbCredentials = new CloudCredentials();
		dbCredentials.setClientId("DROPBOX_APP_KEY_PLACEHOLDER"); //$NON-NLS-1$
		dbCredentials.setClientSecret("DROPBOX_APP_SECRET_PLACEHOLDER"); //$NON-NLS-1$
		return dbCredentials;
	}

	@Override
	public CloudCredentials getBoxCredentials() {
		CloudCredentials dbCredentials = new CloudCredentials();
		dbCredentials.setClientId("BOX_CLIENT_ID_PLACEHOLDER"); //$NON-NLS-1$
		dbCredentials.setClientSecret("BOX_CLIENT_SECRET_PLACEHOLDER"); //$NON-NLS-1$
		return dbCredentials;
	}

	@Override
	public boolean isSupportedFile(String fileName) {
		// The name is lowercased before the check, so extension matching ignores letter case.
		return FileTypes.isSupported(fileName.toLowerCase());
	}

	/**
	 * Prompts the user to choose a file or a list of files to open
	 */
	public static File[] chooseFiles(Component parent, String title, boolean allowMulti, int type, FileFilter[] filter, FileFilter filter2) {
		File[] files = null;
		// Mac App Store builds use the native AWT dialog in multi-select load mode and do not
		// apply the title, filters or allowMulti. Other macOS builds use FileChooser as an open
		// dialog with no title and single selection. All other platforms delegate to FileNameUtil.
		if (Platform.isMac()) {

			if (Platform.isMacAppStore()) {
				// use the native file dialog
				FileDialog fd = new FileDialog(ColorUtil.windowOf(parent));
				fd.setMultipleMode(true);
				fd.setMode(FileDialog.LOAD);
				fd.setVisible(true);
				files = fd.getFiles();
			} else {
				files = FileChooser.choose(parent, null, false, FileNameUtil.OPEN_DIALOG, filter, filter2, null);
			}
		} else
			files = FileNameUtil.chooseFiles(parent, title, allowMulti, type, filter, filter2);
		return files;
	}

	/**
	 * Prompts the user to choose a file to open, the caller is passing in the file extensions 'pdf', 'docx', ... make sure there is no preceding dot on the extensions
	 * 
	 * @param extensions - an array of strings containing the file extension of the allowable file types, set to null for no filter
	 */
	public static File[] chooseFilesByExtension(Component parent, String title, boolean allowMulti, int type, String[] extensions) {
		File[] files = null;
		if (Platform.isMac()) {

			if (Platform.isMacAppStore()) {
				// use the native file dialog
				FileDialog fd = new FileDialog(ColorUtil.windowOf(parent));
				fd.setMultipleMode(true);
				fd.setMode(FileDialog.LOAD);
				fd.setVisible(true);
				files = fd.getFiles();
			} else {
				// Null extensions mean no filter. Otherwise one ExtensionFileFilter is built from
				// them and preselected, with extensions given without a leading dot.
				if (extensions == null) {
					files = FileChooser.choose(parent, title, allowMulti, type, null, null, null);
				} else {
					FileFilter[] filters = { new ExtensionFileFilter(extensions) };
					files = FileChooser.choose(parent, title, allowMulti, type, filters, filters[0], null);
				}
			}
		} else
			files = FileNameUtil.chooseFilesByExtension(parent, title, allowMulti, type, extensions);
		return files;
	}

	@Override
	protected Vector getWindowList() {
		// Returns the live window vector, so callers see and affect the list this class iterates.
		return windows;
	}

	@Override
	public AppSettings getSettings() {
		return getStudioSettings();
	}

	@Override
	protected PageTabs createWindow(String[] args, boolean forceMaximize) {
		return createFrame(args, forceMaximize);
	}

	@Override
	public JFrame getMainFrame() {
		// Both frame getters return the hidden menu frame, not one of the visible windows.
		return getRibbon2();
	}

	@Override
	public ViewerFrame getViewerFrame() {
		return getRibbon2();
	}

}
