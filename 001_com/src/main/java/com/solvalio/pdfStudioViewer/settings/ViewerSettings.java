/*
 * Reads the viewer's saved preferences from settings.xml and history.xml in the per-user settings
 * folder, and writes them back. Values go into inherited fields and into static holders such as
 * JavaScriptSettings, PDFRenderHints, ToolDefaults and InitialViewDefaults. initializeApp prepares
 * the folder, then reads the XML tree attribute by attribute, using each field's current value as
 * the default, and starts two background threads for certificate handling. saveApp builds a fresh
 * tree from the same fields and holders, writes it to a temporary file and moves it over
 * settings.xml. Pixel sizes pass through scaleRatio in both directions, so they survive a change
 * of display scaling.
 */
package com.solvalio.pdfStudioViewer.settings;

import com.formdev.flatlaf.FlatLaf;
import com.install4j.api.UiUtil;
import com.install4j.api.launcher.Variables;
import com.solvalio.l.f.TextCipher;
import com.solvalio.common.tools.ToolDefaults;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintDefaults;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.PlatformSwitches;
import com.solvalio.pdf.dialogs.AlwaysOnJavaScriptEnabler;
import com.solvalio.pdfStudio.features.defaults.FeatureDefaults;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.prefs.CjkSettings;
import com.solvalio.pdfStudio.settings.StudioSettings;
import com.solvalio.pdfStudio.certificate.KeyStores;
import com.solvalio.pdfStudio.certificate.OsCertificates;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampFactory;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;
import com.solvalio.settings.ActionSettings;
import com.solvalio.view.InitialViewDefaults;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Viewer-specific load and save for the settings that StudioSettings declares. A value round-trips
 * only when the attribute name read in initializeApp matches the one written in saveApp.
 */
public class ViewerSettings extends StudioSettings {

	/**
	 * Uses the inherited data directory. settings.xml, history.xml, user.vmoptions, the sessions
	 * folder and the user certificate store pscerts all live here.
	 */
	public static final File SETTINGS_FOLDER = dataDir;
	public static final File USER_VMOPTIONS = new File(ViewerSettings.SETTINGS_FOLDER, "user.vmoptions");

	public static final String APP_NAME = "AcmeDocumentViewer";
	/**
	 * Holds only the major part of the viewer version, as a decimal string.
	 */
	public static final String VERSION_NUMBER = Integer.toString(PDFStudioViewer.VERSION.getMajor());

	/**
	 * The reader starts with the new toolbar instead of the ribbon; the saved RibbonToolbars and
	 * NewToolbar values, when present, replace these in load.
	 */
	public ViewerSettings() {
		ribbonToolbars = false;
		newToolbar = true;
	}

	/**
	 * Loads every setting, starting from the values the fields already hold, so an absent
	 * attribute keeps the constructor or inherited default. A non-numeric value in any attribute
	 * parsed with Long.parseLong throws NumberFormatException out of this method. viewerPane gets
	 * the finger mode immediately and backs the recent-document list built here.
	 */
	@Override
	public void initializeApp(MainWindowApi viewerPane) throws Throwable {

		// Start time for the timing logs. It is reset before the last-stamp block, so the closing
		// "Load settings" entry counts only from that reset.
		long t = System.currentTimeMillis();

		// A fresh recent-document list is created on every call; history.xml, when present, fills
		// it near the end.
		userSession = new RecentDocList(viewerPane);

		cjkSettings = new CjkSettings(SETTINGS_FOLDER);
		// CJK settings load from their own file in the same folder, independent of whether
		// settings.xml exists.
		cjkSettings.load();

		File f = new File(SETTINGS_FOLDER, "settings.xml");
		// The folder is created before anything is copied into it or written to it.
		if (!SETTINGS_FOLDER.exists()) {
			SETTINGS_FOLDER.mkdirs();
		}

		if (!f.exists()) {
			// Records a first start. The flag stays set even if the fallback file below is then
			// read.
			settingsFileMissing = true;
			// a first start has no JavaScriptSettings node either: the enabler of that case below
			JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
			// Falls back to the file getDataFile returns for settingsFileName. When that file
			// exists it is read below exactly like a user settings.xml; otherwise every field
			// keeps its default.
			f = getDataFile(settingsFileName);
		}

		// Copies user.vmoptions into the settings folder only when the folder has none and
		// getDataFile supplies one, so an existing user copy is never overwritten.
		if (!USER_VMOPTIONS.exists()) {
			File test = getDataFile(USER_VMOPTIONS.getName());
			if (test.exists()) {
				copyTextFile(test, USER_VMOPTIONS);
			}
		}

		// The compiler variable is read only outside dev mode.
		if (!Logger.isDevMode()) {
			try {
				logVersionMedia = Variables.getCompilerVariable("logVersionMedia");
			} catch (Exception e) {
				// the variable stays unset
			}
		}

		// All attribute reads depend on this file. Without it no attribute is applied, but
		// history.xml, the sessions folder and certificate loading are still handled below.
		if (f.exists()) {
			XmlElement root = new XmlElement();
			root.read(f);

			// Saved favourites are appended in file order to whatever favoriteFolders already
			// holds.
			XmlElement fl = root.getChild("FavoriteFoldersList");
			if (fl != null) {
				for (XmlElement folder : fl.getChildren()) {
					favoriteFolders.add(folder.getAttribute("path"));
				}
			}

			// ratio between the current display scaling and the one the sizes were saved with
			scaleRatio = Platform.getScaleFactor() / root.getDouble("UserMultiplier", root.getDouble("ScalingMultiplier", Platform.getScaleFactor()));
			// Language and Country fall back to the current codes when missing.
			languageCode = root.getString("Language", languageCode);
			countryCode = root.getString("Country", countryCode);

			Locale l = new Locale(languageCode, countryCode);

			// Without support for the languageCode and countryCode pair, only the languageCode is kept. This
			// runs before Locale.setDefault so later formatting uses the corrected locale.
			if (!getAvailableLocales().contains(l)) {
				countryCode = "";
				l = new Locale(languageCode, countryCode);
			}

			// Sets the default for the whole JVM, not just for this class.
			Locale.setDefault(l);





			// Frame position is read unscaled; only width and height are multiplied by scaleRatio.
			// With ratio 2.0, a saved width of 800 becomes 1600 while FrameX 100 stays 100. A file
			// with neither UserMultiplier nor ScalingMultiplier gives a ratio of 1.0.
			dialogX = root.getInt("FrameX", 0);
			dialogY = root.getInt("FrameY", 0);
			dialogWidth = (int) (scaleRatio * root.getInt("FrameWidth", dialogWidth));
			dialogHeight = (int) (scaleRatio * root.getInt("FrameHeight", dialogHeight));
			// A missing FrameMaximized means not maximized, whatever the field held.
			frameMaximized = root.getBoolean("FrameMaximized", "true", "false", Boolean.FALSE);

			keepAliveEnabled = root.getBoolean("KeepAlive", "true", "false", keepAliveEnabled);

			startupTotal = root.getLong("TotalStartup", startupTotal);
			startupCount = root.getInt("StartupCount", startupCount);
			firstLaunch = root.getBoolean("FirstLaunch", "true", "false", firstLaunch);

			// Kept in the PDFRenderHints static rather than a field; defaults to off.
			PDFRenderHints.setEnhanceThinLines(root.getBoolean("EnhanceThinLines", "true", "false", false));

			displayScale = root.getAttribute("DisplayScale");

			unitName = root.getString("DefaultUnits", "Inches");

			// These replace the constructor's toolbar choice only when the attributes are present.
			ribbonToolbars = root.getBoolean("RibbonToolbars", "true", "false", ribbonToolbars);
			newToolbar = root.getBoolean("NewToolbar", "true", "false", newToolbar);
			toolButtonLabels = root.getBoolean("ToolButtonLabels", "true", "false", toolButtonLabels);
			ribbonMinimized = root.getBoolean("RibbonMinimized", "true", "false", ribbonMinimized);
			tabs = root.getBoolean("Tabs", "true", "false", tabs);
			tabTips = root.getBoolean("TabTips", "true", "false", tabTips);
			sameWindow = root.getBoolean("SameWindow", "true", "false", sameWindow);

			restoreSession = root.getBoolean("RestoreSession", "true", "false", restoreSession);

			binding = root.getString("Binding", binding);
			overrideBinding = root.getBoolean("OverrideBinding", "true", "false", overrideBinding);
			titleBar = root.getBoolean("TitleBar", "true", "false", titleBar);
			overrideTitle = root.getBoolean("OverrideTitle", "true", "false", overrideTitle);

			rulerSettings = rulerSettingsFromNode(toNode(root.getChild("RulerSettings")));

			// Unlike most flags here, ShowRulers and ShowGrid default to false rather than to the
			// current field value.
			showRulers = root.getBoolean("ShowRulers", "true", "false", false);


			gridSettings = gridSettingsFromNode(toNode(root.getChild("GridSettings")));

			showGrid = root.getBoolean("ShowGrid", "true", "false", false);

			PDFRenderHints.setRenderSignatureVerification(root.getBoolean("ShowSignatureValidity", "true", "false", false));

			// Thumbnail sizes use the same ratio; for example, ratio 1.5 turns a saved 100 into
			// 150, and the int cast drops any fraction.
			thumbnailWidth = (int) (scaleRatio * root.getInt("ThumbnailWidth", thumbnailWidth));
			thumbnailHeight = (int) (scaleRatio * root.getInt("ThumbnailHeight", thumbnailHeight));

			// Thumbnail width must be read before this line because the default depends on it.
			// With Platform.getScaleFactor() at 1.0 and thumbnailWidth 120 the default is max(160, 170) = 170, and
			// the default is also multiplied by scaleRatio.
			splitPosition = (int) (scaleRatio * root.getInt("SplitPosition", Math.max((int) (160 * Platform.getScaleFactor()), thumbnailWidth + (int) (50 * Platform.getScaleFactor()))));
			rightSplitWhenComments = root.getBoolean("RightSplitWhenComments", "true", "false", rightSplitWhenComments);

			// The ToolDefaults node exists only after a save has written it.
			XmlElement td = root.getChild("ToolDefaults");
			if (td != null) {
				XmlElement parsed = new XmlElement();
				parsed.parse(td.toString());
				// True when the saved tool defaults had no Author attribute. saveApp uses it to
				// keep Author out of the file even after ToolDefaults supplies one in memory.
				noDefaultAuthor = parsed.getAttribute("Author") == null;

				ToolDefaults.fromXML(td.toString());

				// The AnnotPaneView child is kept as a node and written back inside ToolDefaults
				// on save.
				annotPaneView = toNode(td.getChild("AnnotPaneView"));
			}

			nativeFileDialogs = root.getBoolean("NativeFileDialog", "true", "false", nativeFileDialogs);

			modOnTitlebar = root.getBoolean("ModOnTitlebar", "true", "false", modOnTitlebar);
			fingerMode = root.getBoolean("FingerModeEnabled", "true", "false", fingerMode);
			// Applied to the pane right away, before the remaining settings are read.
			viewerPane.setFingerMode(fingerMode, true);
			showDeleteAnnotsWarning = root.getBoolean("ShowDeleteAnnotsWaring", "true", "false", showDeleteAnnotsWarning);
			showCloseTabsWarning = root.getBoolean("ShowCloseTabsWaring", "true", "false", showCloseTabsWarning);
			showWelcomeScreen = root.getBoolean("ShowWelcomeScreen", "true", "false", showWelcomeScreen);
			createLinksFromUrls = root.getBoolean("CreateLinksFromURLs", "true", "false", createLinksFromUrls);

			// Without an InitialView node, every initial-view default is reset explicitly, so no
			// earlier state carries over.
			XmlElement initialView = root.getChild("InitialView");
			if (initialView != null) {
				InitialViewDefaults.fromXML(initialView.toString());
			} else {
				InitialViewDefaults.setPageLayout(null);
				InitialViewDefaults.setPageMode(null);
				InitialViewDefaults.setMagnification(null);
				InitialViewDefaults.setFitWindow(false);
				InitialViewDefaults.setCenterWindow(false);
				InitialViewDefaults.setFullScreen(false);
			}

			fieldsHighlight = root.getBoolean("FieldsHighlight", "true", "false", fieldsHighlight);

			highlightBookmark = root.getBoolean("HighlightBookmark", "true", "false", highlightBookmark);

			jxBrowserEnabled = root.getBoolean("JXBrowserEnabled", "true", "false", jxBrowserEnabled);

			googleDriveEnabled = root.getBoolean("GoogleDriveEnabled", "true", "false", googleDriveEnabled);
			dropboxEnabled = root.getBoolean("DropboxEnabled", "true", "false", dropboxEnabled);
			// This service flag is always off after a load, whatever the file holds.
			eSignServiceEnabled = false;
			oneDriveEnabled = root.getBoolean("OneDriveEnabled", "true", "false", oneDriveEnabled);
			cloudDriveEnabled = root.getBoolean("XodoDriveEnabled", "true", "false", cloudDriveEnabled);

			enableSpellCheck = root.getBoolean("EnableSpellCheck", "true", "false", enableSpellCheck);
			ignoreAllCaps = root.getBoolean("IgnoreAllCaps", "true", "false", ignoreAllCaps);
			ignoreNumbers = root.getBoolean("IgnoreNumbers", "true", "false", ignoreNumbers);
			// The current spell-check color is the fallback for a missing attribute. The field
			// changes only for a non-null result, which is stored as a packed RGB int.
			Color cTemp = ColorUtil.parseColor(root.getAttribute("SpellCheckColor"), getSpellCheckColor());
			if (cTemp != null) {
				spellCheckColor = cTemp.getRGB();
			}
			// The dictionary default is the languageCode read above, which may differ from the default
			// locale's languageCode.
			spellCheckDictionaries = root.getString("SpellCheckDictionaries", languageCode);

			ssShowDialog = root.getBoolean("SSShowDialog", "true", "false", ssShowDialog);
			ssSaveImage = root.getBoolean("SSSaveImage", "true", "false", ssSaveImage);
			ssPrint = root.getBoolean("SSPrint", "true", "false", ssPrint);
			ssImageFormat = root.getString("SSImageFormat", ssImageFormat);
			ssFolder = root.getString("SSFolder", ssFolder);
			stopSelectTool = root.getString("ToolsDefault", stopSelectTool);

			toolsKeepActive = root.getBoolean("ToolsKeepActive", "true", "false", toolsKeepActive);
			handShouldZoom = root.getBoolean("HandShouldZoom", "true", "false", handShouldZoom);

			// A missing PrintSettings node becomes an empty element. Each print option below then
			// falls back to the matching field of a new PrintSettings, not to the current field
			// value.
			XmlElement ps = root.getChild("PrintSettings");
			if (ps == null) {
				ps = new XmlElement();
			}
			PrintSettings defPs = new PrintSettings();

			autoRotate = ps.getBoolean("AutoRotate", "true", "false", defPs.m_AutoRotate);
			shrinkToMargins = ps.getBoolean("ShrinkToMargins", "true", "false", defPs.m_ShrinkToMargins);
			expandToMargins = ps.getBoolean("ExpandToMargins", "true", "false", defPs.m_ExpandToMargins);
			centerInPage = ps.getBoolean("CenterInPage", "true", "false", defPs.m_CenterInPage);
			customPrintDialog = ps.getBoolean("PrintCustomDialog", "true", "false", defPs.m_SolvalioDialog);
			printAnnotations = ps.getBoolean("PrintAnnotations", "true", "false", defPs.m_PrintAnnotations);
			printFormFields = ps.getBoolean("PrintFormFields", "true", "false", defPs.m_PrintFormFields);
			printPageContents = ps.getBoolean("PrintPageContents", "true", "false", defPs.m_PrintPageContents);

			XmlElement smtp = root.getChild("SMTPSettings");
			if (smtp != null) {
				smtpServer = smtp.getAttribute("SMTPServer");
				// -1 marks an unset port, both when SMTPPort is absent and when the whole
				// SMTPSettings node is missing.
				smtpPort = smtp.getInt("SMTPPort", -1);
				smtpStartTls = smtp.getBoolean("SMTPStartTLS", "true", "false", false);
				smtpAuthRequired = smtp.getBoolean("SMTPAuthRequired", "true", "false", false);
				smtpUserName = smtp.getAttribute("SMTPUserName");
				// Decrypted with the same fixed key that saveApp uses to encrypt it.
				smtpPassword = TextCipher.decrypt("SMTP_PASSWORD_KEY_PLACEHOLDER", smtp.getAttribute("SMTPPassword"));
				smtpRememberPassword = smtp.getBoolean("SMTPRememberPassword", "true", "false", false);
				smtpDisplayName = smtp.getAttribute("SMTPDisplayName");
				smtpUserEmail = smtp.getAttribute("SMTPUserEmail");

				// Bcc defaults to on, both for a missing attribute and for a missing node.
				bccEnabled = smtp.getBoolean("Bcc", "true", "false", true);
			} else {
				bccEnabled = true;
				smtpPort = -1;
			}

			emailPref = root.getString("EMailPref", emailPref);
			// if saved settings 'CustomMail' then update the email client option.
			if (!PlatformSwitches.isUnix() && ColorUtil.isEqual(emailPref, "CustomMail")) {
				if (PlatformSwitches.prefersBuiltInMail()) {
					emailPref = "PDFStudioMail";
				} else {
					emailPref = "OSMail";
				}
			}

			// Runs after that conversion, so when Platform reports offline a "PDFStudioMail"
			// choice, saved or converted, becomes "OSMail".
			emailPref = Platform.isOffline() && ColorUtil.isEqual(emailPref, "PDFStudioMail") ? "OSMail" : emailPref;

			// EmailCommand and EmailNoAttach are read without defaults and written back as they
			// stand.
			emailCommand = root.getAttribute("EmailCommand");
			emailNoAttach = root.getAttribute("EmailNoAttach");

			XmlElement pfd = root.getChild("PrintDefaults");
			if (pfd != null) {
				// PrintDefaults parses the whole child from its XML string; without the node they
				// keep their current values.
				PrintDefaults.setFromXML(pfd.toString());
			}

			invertColors = root.getBoolean("InvertColorsMode", "true", "false", invertColors);

			// Color preferences must be loaded before applyColorPrefs uses them.
			colorPrefs.load(toNode(root.getChild("Accessibility")));

			applyColorPrefs();

			// The current background is the fallback for a missing attribute.
			fullScreenBackground = ColorUtil.parseColor(root.getAttribute("FullScreenBackground"), fullScreenBackground);

			XmlElement jss = root.getChild("JavaScriptSettings");
			if (jss != null) {
				// Any value other than modeAuto or modeOn turns JavaScript off. This mapping
				// must stay in step with the instanceof checks in save.
				int enablerType = jss.getInt("JSEnabled", modeOn);
				// A missing JSEnabled attribute reads as modeOn, which gives the always-on
				// enabler.
				if (enablerType == modeAuto) {
					JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(true));
				} else if (enablerType == modeOn) {
					JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
				} else {
					JavaScriptSettings.setJSEnabler(null);
				}

				// Errors are shown by default, while the submit-form and mail-document warnings
				// default to on.
				JavaScriptSettings.setSilenceErrors(jss.getBoolean("JSSilenceErrors", "true", "false", false));
				JavaScriptSettings.setSubmitFormWarn(jss.getBoolean("JSSubmitFormWarn", "true", "false", true));
				JavaScriptSettings.setMailDocWarn(jss.getBoolean("JSMailDocWarn", "true", "false", true));
			} else {
				// Without the node, JavaScript is always on and errors are not silenced; the two
				// warning flags keep their current values.
				JavaScriptSettings.setJSEnabler(new AlwaysOnJavaScriptEnabler());
				JavaScriptSettings.setSilenceErrors(false);
			}

			// With a scaled display only a known look and feel is kept.
			lookFeel = scaleRatio != 1.0 && !LookAndFeels.NAMES.containsKey(root.getAttribute("LookFeel")) ? null : root.getAttribute("LookFeel"); //$NON-NLS-1$

			// lookFeel keeps "Auto" exactly as chosen, so it is saved that way. Only
			// lookFeelResolved receives the Dark or Light value taken from the desktop.
			lookFeelResolved = lookFeel;
			if ("Auto".equals(lookFeel)) {
				lookFeelResolved = UiUtil.isDarkDesktop() ? "Dark" : "Light";
			}

			appHighlight = root.getAttribute("AppHighlight");

			// The accent color is installed globally only for a flat look and feel; otherwise only
			// the string is kept for saving.
			if (appHighlight != null && isFlatLookAndFeel()) {
				FlatLaf.setGlobalExtraDefaults(Collections.singletonMap("@accentColor", appHighlight));
			}

			nimbusColor = root.getAttribute("NimbusColor");

			iconColorset = root.getString("IconColorset", iconColorset);

			// The current executables switch is the default.
			PlatformSwitches.setExecutablesAllowed(root.getBoolean("AllowEXE", "true", "false", PlatformSwitches.isExecutablesAllowed()));

			screenResolutionOption = root.getString("ScreenResolutionOption", screenResolutionOption);
			// A saved "standard" option becomes "custom", and ScreenResolution is then not read,
			// so screenDpiSetting keeps its current value. Any other option reads the DPI scaled
			// by scaleRatio; for example, 96 at ratio 2.0 gives 192.
			if (ColorUtil.isEqual(screenResolutionOption, "standard")) {
				screenResolutionOption = "custom";
			} else {
				screenDpiSetting = (int) (scaleRatio * root.getInt("ScreenResolution", screenDpiSetting));
			}

			XmlElement m = root.getChild("Messages");
			if (m != null) {
				// Each message value is parsed only when present and non-empty.
				if (!ColorUtil.isEmpty(m.getAttribute("MessageFileCheck"))) {
					messageFileCheck = Long.parseLong(m.getAttribute("MessageFileCheck"));
				}

				if (!ColorUtil.isEmpty(m.getAttribute("MessageFileModified"))) {
					messageFileModified = Long.parseLong(m.getAttribute("MessageFileModified"));
				}

				if (!ColorUtil.isEmpty(m.getAttribute("LastMessageID"))) {
					lastMessageId = m.getInt("LastMessageID", 0);
				}

				// LastMessageShow defaults to true when missing.
				lastMessageShown = m.getBoolean("LastMessageShow", "true", "false", Boolean.TRUE);

				lastMiniMessageId = m.getInt("LastMiniMessageID", 0);
				miniMessage = m.getAttribute("MiniMessage");
				miniEndDate = m.getAttribute("MiniEndDate");

				// Called only after the mini-message id, text and end date have been set from the
				// file.
				checkMiniMessage();

				// next update check defaults to 30 days from now
				messageFileUpdate = Long.parseLong(m.getString("MessageFileUpdate", Long.toString(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)));

				// CAU defaults to 0.
				cauLastModified = Long.parseLong(m.getString("CAU", "0"));

			} else {
				// Without Messages only the next update time is set, using the same default as the
				// Messages branch: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms after now. The
				// other message fields keep their values.
				messageFileUpdate = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000);
			}

			XmlElement pwConfig = root.getChild("PaywallConfig");
			if (pwConfig != null) {
				// saveApp writes PaywallConfig only when this value is non-zero.
				paywallLastModified = Long.parseLong(pwConfig.getString("LastModified", "0")); //$NON-NLS-1$
			}

			lastCreatedSigType = root.getString("LastCreatedSigType", lastCreatedSigType);
			lastCreatedSigFont = root.getString("LastCreatedSigFont", lastCreatedSigFont);

			createTempOnSave = root.getBoolean("CreateTempOnSave", "true", "false", createTempOnSave); // $NON-NLS-1$ //$NON-NLS-2$
			lockFileEnabled = root.getBoolean("LockFileEnabled", "true", "false", lockFileEnabled); // $NON-NLS-1$ //$NON-NLS-2$

			restoreLastView = root.getBoolean("RestoreLastView", "true", "false", restoreLastView); // $NON-NLS-1$ //$NON-NLS-2$

			maxDocumentCount = root.getInt("MaxDocumentCount", maxDocumentCount);

			// A missing UsageID reads as empty, so the branch below generates a new one.
			usageId = root.getString("UsageID", "");
			// Applied through the setter; the sendUsageData test further down comes after this
			// call.
			setSendUsageData(root.getBoolean("SendUsageData", "true", "false", sendUsageData));

			// A new id is 16 characters, each drawn with java.util.Random from the 26 upper-case
			// letters and 10 digits. usageId starts as "" from the read above, so the loop only
			// appends.
			if (ColorUtil.isEmpty(usageId)) {
				newUsageIdCreated = true;
				String ab = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
				Random rand = new Random();

				for (int i = 0; i < 16; i++) {
					usageId += ab.charAt(rand.nextInt(ab.length()));
				}

				// The counters below are bumped only on the load that creates a new id. They
				// record which non-default options the loaded settings already held.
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

				if (!toolButtonLabels) {
					UsageStats.tlLblsCount++;
				}
			}

			// Stored usage counts are loaded only when sending is enabled.
			if (sendUsageData) {
				UsageStats.loadUsage();
			}
			
			useCustomStampPreview = root.getBoolean("UseCustomStampPreview", "true", "false", true); //$NON-NLS-1$ //$NON-NLS-2$
			
			useStampName = root.getBoolean("UseStampName", "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			loadCjkFontNames(toNode(root.getChild("CJKSettings")));

			PlatformSwitches.setOffline(root.getBoolean("NoConnections", "true", "false", false));

			t = System.currentTimeMillis();

			// A child named SignatureStamp becomes signatureStamp through a cast; any other child
			// becomes lastStampAppearance. With several children of one kind, the last one wins.
			XmlElement ls = root.getChild("LastStamp");
			if (ls != null) {
				for (int i = 0; i < ls.getChildCount(); i++) {
					if (ColorUtil.isEqual(ls.getChild(i).getName(), "SignatureStamp")) {
						signatureStamp = (SignatureStamp) StampFactory.fromNode(toNode(ls.getChild(i)));
					} else {
						lastStampAppearance = StampFactory.fromNode(toNode(ls.getChild(i)));
					}
				}
			}

			AppLog.timing(t, "Load last stamp settings"); //$NON-NLS-1$

			readExtraSettings(root);

			// Defaults come from the getters, so a missing attribute keeps the current value.
			showCommentBubble = root.getBoolean("ShowCommentBubble", "true", "false", isShowCommentBubble());

			useNativeWindowDecorations = root.getBoolean("UseNativeWindowDecorations", "true", "false", isUseNativeWindowDecorations()); //$NON-NLS-1$ //$NON-NLS-2$

			XmlElement lsd = root.getChild("LastSigSettings");
			if (lsd == null) { // older settings keep these values at the root
				if (!ColorUtil.isEmpty(root.getAttribute("LastDigitalID"))) {
					lastDigitalId = Long.parseLong(root.getAttribute("LastDigitalID"));
				}

				if (!ColorUtil.isEmpty(root.getAttribute("LastSignAP"))) {
					lastSignAppearance = Long.parseLong(root.getAttribute("LastSignAP"));
				}
			} else {
				// Files written by saveApp keep the signing values in LastSigSettings. Format,
				// type, lock, permissions, reason, location and contact are read only from this
				// form.
				if (!ColorUtil.isEmpty(lsd.getAttribute("LastDigitalID"))) {
					lastDigitalId = Long.parseLong(lsd.getAttribute("LastDigitalID"));
				}

				if (!ColorUtil.isEmpty(lsd.getAttribute("LastSignAP"))) {
					lastSignAppearance = Long.parseLong(lsd.getAttribute("LastSignAP"));
				}

				sigFormat = lsd.getString("Format", sigFormat);
				sigType = lsd.getBoolean("Type", "true", "false", sigType);
				sigLock = lsd.getBoolean("Lock", "true", "false", sigLock);
				sigPerms = lsd.getString("Perms", sigPerms);
				sigReason = lsd.getString("Reason", sigReason);
				sigLocation = lsd.getString("Location", sigLocation);
				sigContact = lsd.getString("Contact", sigContact);
			}

			// Held in a final local so the thread below can read it.
			final XmlElement osCerts = root.getChild("OSCertificates");
			// Runs on its own thread, so osIdsEnabled and the signature switches may still change
			// after initializeApp returns. A missing OSCertificates node enables both OS
			// identities and OS certificate authorities.
			new Thread() {
				@Override
				public void run() {
					if (osCerts != null) {
						osIdsEnabled = osCerts.getBoolean("OSIDs", "true", "false", true); //$NON-NLS-1$ //$NON-NLS-2$
						SignatureSettings.setOSCertsEnabled(osCerts.getBoolean("OSCAs", "true", "false", true)); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						osIdsEnabled = true;
						SignatureSettings.setOSCertsEnabled(true);
					}

					// JavaCAs is read from the root element, not from OSCertificates, and defaults
					// to true.
					SignatureSettings.setCaCertsEnabled(root.getBoolean("JavaCAs", "true", "false", true));

					// OS identities load only when enabled, and they load on this background
					// thread.
					if (osIdsEnabled) {
						OsCertificates.loadOsIdentities();
					}
				}
			}.start();

			pkcs11Config = root.getAttribute("PKCS11Config"); //$NON-NLS-1$
			activateSearchResult = root.getBoolean("ActivateSearchResult", "true", "false", activateSearchResult); //$NON-NLS-1$ //$NON-NLS-2$

			ntDontShowFeedbackAgain = root.getBoolean("NTDontShowFeedbackAgain", "true", "false", ntDontShowFeedbackAgain);
			ntStaticFeedbackButton = root.getBoolean("NTShowStaticFeedbackButton", "true", "false", ntStaticFeedbackButton);
			ntFeedbackHint = root.getBoolean("NTHasShownStaticFeedbackButtonHint", "true", "false", ntFeedbackHint);
		}

		// history.xml replaces the list created at the start; the list is cleared first so entries
		// are not doubled.
		File h = new File(SETTINGS_FOLDER, "history.xml");
		if (h.exists()) {
			userSession.clear();

			ActionSettings root = new ActionSettings();
			root.load(h);

			userSession.load(viewerPane, root);
		}

		// The sessions folder is created even on a first start without a settings file.
		f = new File(SETTINGS_FOLDER, "sessions");
		if (!f.exists()) {
			f.mkdir();
		}

		// Loads trusted certificate stores off the startup path: first the user store pscerts with
		// userCertStorePassword, then the bundled defxscerts with defaultCertStorePassword. Each
		// store is added to SignatureSettings only when it loads as non-null. A failure prints a
		// message and the next store is still tried.
		new Thread() {
			@Override
			public void run() {
				File pc = new File(SETTINGS_FOLDER, "pscerts");
				if (pc.exists()) {
					try {
						KeyStore ks = KeyStores.load(pc, userCertStorePassword);
						if (ks != null) {
							SignatureSettings.addKeyStore(ks);
						}
					} catch (Exception e1) {
						System.out.println("Unable to load Acme Document Viewer trusted certificates");
					}
				}

				File defPc = new File(ColorUtil.getResourcePath("/defxscerts"));
				if (defPc.exists()) {
					try {
						KeyStore ks = KeyStores.load(defPc, ViewerSettings.defaultCertStorePassword);
						if (ks != null) {
							SignatureSettings.addKeyStore(ks);
						}
					} catch (Exception e1) {
						System.out.println("Unable to load default trusted certificates");
					}
				}
			}
		}.start();

		// Because t was reset before the last-stamp block, this entry measures from that point.
		AppLog.timing(t, "Load settings");

	}

	/**
	 * Writes every setting back. The whole tree is built in memory and written to a temporary file
	 * before settings.xml is replaced, so an exception before the move leaves the previous
	 * settings.xml as it was. history.xml, the auxiliary files and the CJK settings follow, in
	 * that order.
	 */
	@Override
	public void saveApp() throws IOException {
		XmlElement root = new XmlElement("root");

		// An empty list writes no node, and load then leaves favoriteFolders as it was.
		if (favoriteFolders.size() > 0) {
			XmlElement fl = new XmlElement("FavoriteFoldersList");
			for (String path : favoriteFolders) {
				XmlElement folder = new XmlElement("FavoriteFolder");
				folder.setAttribute("path", path);
				fl.addChild(folder);
			}
			root.addChild(fl);
		}

		root.setAttribute("Language", languageCode);
		root.setAttribute("Country", countryCode);

		// Messages is always written, so the next load never takes its missing-node branch.
		XmlElement m = new XmlElement("Messages");
		m.setAttribute("LastMessageID", lastMessageId);
		m.setAttribute("MessageFileCheck", Long.toString(messageFileCheck));
		m.setAttribute("MessageFileModified", Long.toString(messageFileModified));
		m.setAttribute("LastMessageShow", Boolean.toString(lastMessageShown));
		m.setAttribute("LastMiniMessageID", lastMiniMessageId);
		if (miniMessage != null) {
			m.setAttribute("MiniMessage", miniMessage);
			if (miniEndDate != null) {
				m.setAttribute("MiniEndDate", miniEndDate);
			}
		}
		m.setAttribute("MessageFileUpdate", Long.toString(messageFileUpdate));
		m.setAttribute("CAU", Long.toString(cauLastModified));

		root.addChild(m);

		if (paywallLastModified != 0) {
			XmlElement pwConfig = new XmlElement("PaywallConfig");
			pwConfig.setAttribute("LastModified", Long.toString(paywallLastModified)); //$NON-NLS-1$
			root.addChild(pwConfig);
		}

		// This overwrites the field set by load, so after a save scaleRatio holds the save-time
		// ratio. Sizes are stored in UserMultiplier units: with userMultiplier 1.0 and Platform.getScaleFactor() 2.0
		// the ratio is 0.5 and a 1600 pixel frame is written as 800; load then computes 2.0 / 1.0
		// = 2.0 and restores 1600.
		scaleRatio = userMultiplier / Platform.getScaleFactor();
		// Position is stored as is, while sizes, split position, thumbnails and DPI are multiplied
		// by the save-time scaleRatio.
		root.setInt("FrameX", dialogX);
		root.setInt("FrameY", dialogY);
		root.setInt("FrameWidth", (int) (dialogWidth * scaleRatio));
		root.setInt("FrameHeight", (int) (dialogHeight * scaleRatio));
		root.setAttribute("FrameMaximized", Boolean.toString(frameMaximized));

		root.setInt("SplitPosition", (int) (splitPosition * scaleRatio));
		root.setAttribute("RightSplitWhenComments", Boolean.toString(rightSplitWhenComments));

		root.setAttribute("DefaultUnits", unitName);

		root.setAttribute("RibbonToolbars", Boolean.toString(ribbonToolbars));
		root.setAttribute("NewToolbar", Boolean.toString(newToolbar));
		root.setAttribute("ToolButtonLabels", Boolean.toString(toolButtonLabels));
		root.setAttribute("RibbonMinimized", Boolean.toString(ribbonMinimized));
		root.setAttribute("Tabs", Boolean.toString(tabs));
		root.setAttribute("TabTips", Boolean.toString(tabTips));
		root.setAttribute("SameWindow", sameWindow);

		root.setAttribute("RestoreSession", Boolean.toString(restoreSession));
		root.setAttribute("KeepAlive", Boolean.toString(keepAliveEnabled));
		root.setAttribute("TotalStartup", Long.toString(startupTotal));
		root.setInt("StartupCount", startupCount);
		root.setAttribute("FirstLaunch", Boolean.toString(firstLaunch));

		root.setAttribute("EnhanceThinLines", Boolean.toString(PDFRenderHints.isEnhanceThinLines()));

		// DisplayScale is left out when empty.
		if (!ColorUtil.isEmpty(displayScale)) {
			root.setAttribute("DisplayScale", displayScale);
		}

		root.setAttribute("Binding", binding);
		root.setAttribute("OverrideBinding", Boolean.toString(overrideBinding));
		root.setAttribute("TitleBar", Boolean.toString(titleBar));
		root.setAttribute("OverrideTitle", Boolean.toString(overrideTitle));

		// SMTPSettings is always written, so after one save, load reads the port and Bcc from this
		// node instead of the fallbacks.
		XmlElement sm = new XmlElement("SMTPSettings");
		sm.setAttribute("SMTPServer", smtpServer);
		sm.setAttribute("SMTPPort", smtpPort);
		sm.setAttribute("SMTPStartTLS", smtpStartTls);
		sm.setAttribute("SMTPAuthRequired", smtpAuthRequired);
		sm.setAttribute("SMTPUserName", smtpUserName);
		// The password is written only when remembering is on; otherwise the file holds no
		// password attribute.
		if (smtpRememberPassword) {
			sm.setAttribute("SMTPPassword", TextCipher.encrypt("SMTP_PASSWORD_KEY_PLACEHOLDER", smtpPassword));
		}
		sm.setAttribute("SMTPRememberPassword", smtpRememberPassword);
		sm.setAttribute("SMTPDisplayName", smtpDisplayName);
		sm.setAttribute("SMTPUserEmail", smtpUserEmail);
		sm.setAttribute("Bcc", bccEnabled);
		root.addChild(sm);

		root.setAttribute("EMailPref", emailPref);
		root.setAttribute("EmailCommand", emailCommand);
		root.setAttribute("EmailNoAttach", emailNoAttach);

		if (rulerSettings != null) {
			root.addChild(toElement(rulerSettingsToNode(rulerSettings)));
		}

		root.setAttribute("ShowRulers", showRulers);

		if (gridSettings != null) {
			root.addChild(toElement(gridSettingsToNode(gridSettings)));
		}

		root.setAttribute("ShowGrid", showGrid);

		root.setAttribute("ShowSignatureValidity", PDFRenderHints.renderSignatureVerify());

		root.setInt("ThumbnailWidth", (int) (thumbnailWidth * scaleRatio));
		root.setInt("ThumbnailHeight", (int) (thumbnailHeight * scaleRatio));

		root.setAttribute("NativeFileDialog", Boolean.toString(nativeFileDialogs));

		root.setAttribute("ModOnTitlebar", Boolean.toString(modOnTitlebar));

		XmlElement ito = new XmlElement();
		ito.parse(InitialViewDefaults.toXML());
		root.addChild(ito);

		// Holds the current author. ToolDefaults is serialized without an author when the loaded
		// file had none, then the author is put back, so the in-memory default is unchanged by
		// saving.
		String usewKey = ToolDefaults.getAuthor();
		if (noDefaultAuthor) {
			ToolDefaults.setAuthor(null);
		}

		XmlElement ddt = new XmlElement();
		ddt.parse(ToolDefaults.toXML());
		ToolDefaults.setAuthor(usewKey);
		// The pane view node kept from load goes back inside ToolDefaults.
		if (annotPaneView != null) {
			ddt.addChild(toElement(annotPaneView));
		}
		root.addChild(ddt);

		root.setAttribute("FieldsHighlight", Boolean.toString(fieldsHighlight));
		root.setAttribute("HighlightBookmark", Boolean.toString(highlightBookmark));
		root.setAttribute("JXBrowserEnabled", Boolean.toString(jxBrowserEnabled));
		root.setAttribute("GoogleDriveEnabled", Boolean.toString(googleDriveEnabled));
		root.setAttribute("DropboxEnabled", Boolean.toString(dropboxEnabled));
		root.setAttribute("XodoSignEnabled", Boolean.toString(eSignServiceEnabled));
		root.setAttribute("OneDriveEnabled", Boolean.toString(oneDriveEnabled)); // $NON-NLS-1$
		root.setAttribute("XodoDriveEnabled", Boolean.toString(cloudDriveEnabled)); // $NON-NLS-1$

		root.setAttribute("EnableSpellCheck", Boolean.toString(enableSpellCheck));
		root.setAttribute("IgnoreAllCaps", Boolean.toString(ignoreAllCaps));
		root.setAttribute("IgnoreNumbers", Boolean.toString(ignoreNumbers));
		root.setAttribute("SpellCheckColor", ColorUtil.toHex(getSpellCheckColor()));
		root.setAttribute("SpellCheckDictionaries", spellCheckDictionaries);

		root.setAttribute("SSShowDialog", Boolean.toString(ssShowDialog));
		root.setAttribute("SSSaveImage", Boolean.toString(ssSaveImage));
		root.setAttribute("SSPrint", Boolean.toString(ssPrint));
		root.setAttribute("SSImageFormat", ssImageFormat);
		root.setAttribute("SSFolder", ssFolder);
		root.setAttribute("ToolsDefault", stopSelectTool);

		root.setAttribute("ToolsKeepActive", Boolean.toString(toolsKeepActive));
		root.setAttribute("HandShouldZoom", Boolean.toString(handShouldZoom));

		root.setAttribute("InvertColorsMode", Boolean.toString(invertColors));

		root.addChild(toElement(colorPrefs.toNode()));

		root.setAttribute("FullScreenBackground", ColorUtil.toHex(fullScreenBackground));

		XmlElement jss = new XmlElement("JavaScriptSettings");

		// Anything that is neither a JavaScriptEnabler nor an AlwaysOnJavaScriptEnabler, including null, is saved as
		// JS_DISABLED.
		int enablerType = ViewerSettings.modeOff;
		if (JavaScriptSettings.getJSEnabler() instanceof JavaScriptEnabler) {
			enablerType = modeAuto;
		} else if (JavaScriptSettings.getJSEnabler() instanceof AlwaysOnJavaScriptEnabler) {
			enablerType = modeOn;
		}
		// Written as a number that load maps back through the same modeAuto and modeOn constants.
		jss.setAttribute("JSEnabled", enablerType);
		jss.setAttribute("JSSilenceErrors", Boolean.toString(JavaScriptSettings.isSilenceErrors()));
		jss.setAttribute("JSSubmitFormWarn", Boolean.toString(JavaScriptSettings.isSubmitFormWarn()));
		jss.setAttribute("JSMailDocWarn", Boolean.toString(JavaScriptSettings.isMailDocWarn()));

		root.addChild(jss);

		// lookFeel is saved as chosen, so "Auto" stays "Auto" rather than becoming the resolved
		// theme.
		root.setAttribute("LookFeel", lookFeel);
		root.setAttribute("AppHighlight", appHighlight);
		root.setAttribute("NimbusColor", nimbusColor);

		root.setAttribute("IconColorset", iconColorset);
		root.setAttribute("AllowEXE", PlatformSwitches.isExecutablesAllowed());

		root.setAttribute("ScreenResolutionOption", screenResolutionOption);
		// The DPI goes through scaleRatio like the pixel sizes.
		root.setAttribute("ScreenResolution", (int) (screenDpiSetting * scaleRatio));

		root.setAttribute("CreateTempOnSave", Boolean.toString(createTempOnSave));
		root.setAttribute("LockFileEnabled", Boolean.toString(lockFileEnabled)); // $NON-NLS-1$
		root.setAttribute("FingerModeEnabled", Boolean.toString(fingerMode)); // $NON-NLS-1$
		root.setAttribute("ShowDeleteAnnotsWaring", Boolean.toString(showDeleteAnnotsWarning));
		root.setAttribute("ShowCloseTabsWaring", Boolean.toString(showCloseTabsWarning));
		root.setAttribute("ShowWelcomeScreen", Boolean.toString(showWelcomeScreen));
		root.setAttribute("CreateLinksFromURLs", Boolean.toString(createLinksFromUrls));
		root.setAttribute("RestoreLastView", Boolean.toString(restoreLastView));
		root.setInt("MaxDocumentCount", maxDocumentCount);

		root.setAttribute("UsageID", usageId); // $NON-NLS-1$
		root.setAttribute("SendUsageData", sendUsageData); // $NON-NLS-1$
		// Usage counts are saved only when sending is enabled, matching the load.
		if (sendUsageData) {
			UsageStats.saveUsage(false);
		}

		XmlElement ps = new XmlElement("PrintSettings");
		ps.setAttribute("AutoRotate", autoRotate);
		ps.setAttribute("ShrinkToMargins", shrinkToMargins);
		ps.setAttribute("ExpandToMargins", expandToMargins);
		ps.setAttribute("CenterInPage", centerInPage);
		ps.setAttribute("PrintCustomDialog", customPrintDialog);
		ps.setAttribute("PrintAnnotations", printAnnotations);
		ps.setAttribute("PrintFormFields", printFormFields);
		ps.setAttribute("PrintPageContents", printPageContents);
		root.addChild(ps);

		XmlElement pfd = new XmlElement();
		pfd.parse(PrintDefaults.toXMLString());
		root.addChild(pfd);

		XmlElement rdt = FeatureDefaults.toXML();
		if (rdt.getChildren().size() != 0) {	// no settings to save, so don't save anything.
			root.addChild(rdt);
		}
		
		// UserMultiplier is the value load divides the current scale factor by.
		root.putDouble("UserMultiplier", userMultiplier);
		root.putDouble("ScalingMultiplier", scalingMultiplier);
		root.putDouble("FontMultiplier", fontMultiplier);	//$NON-NLS-1$

		ActionSettings cd = new ActionSettings("CJKSettings"); //$NON-NLS-1$
		saveCjkFontNames(cd);
		root.addChild(toElement(cd));

		// NoConnections is written only while Platform reports offline; load reads its absence as
		// false.
		if (Platform.isOffline()) {
			root.setAttribute("NoConnections", Platform.isOffline());
		}

		XmlElement ls = new XmlElement("LastStamp"); //$NON-NLS-1$
		// Default stamps are not written. The stamp's render mode is switched to DEFAULTS only
		// while its settings are serialized, then restored, so the in-memory mode is unchanged.
		if (getLastStampAppearance() != null && !getLastStampAppearance().isDefault()) {
			AppDirectories.RenderMode pv = getLastStampAppearance().getRenderMode();
			getLastStampAppearance().setRenderMode(AppDirectories.RenderMode.DEFAULTS);

			ls.addChild(toElement(getLastStampAppearance().toSettings()));
			getLastStampAppearance().setRenderMode(pv);
		}

		if (getSignatureStamp() != null && !getSignatureStamp().isDefault()) {
			ls.addChild(toElement(getSignatureStamp().toSettings()));
		}

		// LastStamp is added only when it holds at least one stamp.
		if (ls.getChildCount() > 0) {
			root.addChild(ls);
		}

		root.setAttribute("UseCustomStampPreview", useCustomStampPreview); //$NON-NLS-1$
		root.setAttribute("UseStampName", useStampName);
		root.setAttribute("LastCreatedSigType", lastCreatedSigType);
		root.setAttribute("LastCreatedSigFont", lastCreatedSigFont);

		root.setAttribute("ShowCommentBubble", isShowCommentBubble()); //$NON-NLS-1$
		root.setAttribute("UseNativeWindowDecorations", isUseNativeWindowDecorations()); //$NON-NLS-1$

		root.setAttribute("NTDontShowFeedbackAgain", ntDontShowFeedbackAgain);
		root.setAttribute("NTShowStaticFeedbackButton", ntStaticFeedbackButton);
		root.setAttribute("NTHasShownStaticFeedbackButtonHint", ntFeedbackHint);

		XmlElement osCerts = new XmlElement("OSCertificates"); //$NON-NLS-1$
		osCerts.setAttribute("OSIDs", osIdsEnabled); //$NON-NLS-1$
		osCerts.setAttribute("OSCAs", SignatureSettings.isOSCertsEnabled()); //$NON-NLS-1$
		root.addChild(osCerts);

		if (!ColorUtil.isEmpty(pkcs11Config)) {
			root.setAttribute("PKCS11Config", pkcs11Config); //$NON-NLS-1$
		}
		root.setAttribute("ActivateSearchResult", activateSearchResult); //$NON-NLS-1$

		// Always written in nested form, so after any save here, load takes its LastSigSettings
		// branch.
		XmlElement lsd = new XmlElement("LastSigSettings");
		lsd.setAttribute("LastDigitalID", Long.toString(lastDigitalId));
		lsd.setAttribute("LastSignAP", Long.toString(lastSignAppearance));
		lsd.setAttribute("Format", sigFormat);

		lsd.setAttribute("Type", Boolean.toString(sigType));
		lsd.setAttribute("Lock", Boolean.toString(sigLock));
		lsd.setAttribute("Perms", sigPerms);
		lsd.setAttribute("Reason", sigReason);
		lsd.setAttribute("Location", sigLocation);
		lsd.setAttribute("Contact", sigContact);

		root.addChild(lsd);

		// The temporary file is created in the settings folder, so the move below stays within one
		// directory. The stream is closed in finally even when writing fails.
		File temp = File.createTempFile("pdf", ".xml", SETTINGS_FOLDER);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
		try {
			root.write(os, true);
		} finally {
			os.close();
		}

		File set = new File(SETTINGS_FOLDER, "settings.xml");
		// REPLACE_EXISTING lets the move overwrite the current settings.xml.
		Files.move(temp.toPath(), set.toPath(), StandardCopyOption.REPLACE_EXISTING);

		File h = new File(SETTINGS_FOLDER, "history.xml");

		// history.xml is written directly, without the temporary-file step.
		userSession.toNode().write(h);

		saveAuxiliaryFiles();

		cjkSettings.save();

		// Runs last, after every file has been written.
		onSettingsSaved();
	}

	/**
	 * The same folder that holds every settings file.
	 */
	@Override
	public File getAppDataDir() {
		return SETTINGS_FOLDER;
	}
	
	/**
	 * Returns a fixed purchase address that no setting affects.
	 */
	public static String getPurchaseURL() {
		return "https://acme.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio"; //$NON-NLS-1$
	}
}
