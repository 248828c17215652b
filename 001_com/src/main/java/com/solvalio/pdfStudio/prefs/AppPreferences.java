package com.solvalio.pdfStudio.prefs;

import com.formdev.flatlaf.util.UIScale;
import com.install4j.api.launcher.Variables;
import com.jidesoft.utils.SortedList;
import com.solvalio.logging.Logger;
import com.solvalio.notes.GridSettings;
import com.solvalio.notes.RulerSettings;
import com.solvalio.notes.identity.UsageIdStore;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dialogs.ColorFilter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.HighlightColors;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.fonts.cjk.CjkFontRegistry;
import com.solvalio.pdf.printing.ExtendedPrintSettings;
import com.solvalio.pdfStudio.analytics.HeapAnalytics;
import com.solvalio.pdfStudio.cloud.CloudAccountStore;
import com.solvalio.pdfStudio.gui.AnonymizeSettings;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.util.AppDirectories;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.CaseInsensitiveKey;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampStore;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.settings.ActionSettings;
import com.solvalio.settings.SettingsFormatException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.tree.DefaultTreeModel;

/**
 * Base holder for application preferences: the keys under which values are stored, their in-memory
 * defaults, and the loading of stamps, signatures, CJK font names and email hints. Subclasses
 * supply getAppDataDir, initializeApp and saveApp.
 */
public abstract class AppPreferences {

	protected static final String fontsFolder = "fonts/";
	protected static final String bundledFallbackFontPath;
	protected static final String systemFallbackFontPath;

	static {
		// Candidates are checked in order and the first existing file wins. The font shipped under
		// the install folder therefore takes precedence over the Linux, Windows and macOS system
		// fonts.
		String[] candidates = new String[] {
				AppSettings.getInstallDir() + File.separator + "fonts" + File.separator + "DroidSansFallbackFull.ttf",
				"/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
				"C:/Windows/Fonts/ARIALUNI.ttf",
				"/Library/Fonts/Arial Unicode.ttf" }; // MacOS

		// fontPath stays empty when none of the candidates exist. fallbackFontPath and the Excel
		// and PowerPoint fallback paths all start from this value.
		String fontPath = "";
		for (int i = 0; i < candidates.length; i++) {
			if (new File(candidates[i]).exists()) {
				fontPath = candidates[i];
				break;
			}
		}

		systemFallbackFontPath = fontPath;
		// The bundled path is resolved separately from the candidate search. It is set whether or
		// not a system font was found.
		bundledFallbackFontPath = ColorUtil.getResourcePath("/fonts/DroidSansFallbackFull.ttf");
	}

	protected static final String replacementFontsFolder = "ReplacementFonts";
	/**
	 * This map must be declared before the static block that fills it, because static initialisers
	 * run in textual order.
	 */
	private final static Map<String, String> fontSubstitutions = new HashMap<String, String>();

	/**
	 * Returns the one static map shared by every instance, not a copy. A change made through it
	 * affects all instances and every later defaultFontSettings call.
	 */
	public Map<String, String> getFontSubstitutions() {

		return fontSubstitutions;
	}

	static {
		// Keys are the font names requested by documents. Values are the replacement family names
		// that defaultFontSettings turns into replacement entries.
		fontSubstitutions.put("Arial", "Arimo");
		fontSubstitutions.put("Cambria", "Caladea");
		fontSubstitutions.put("Calibri", "Carlito");
		fontSubstitutions.put("Courier New", "Cousine");
		fontSubstitutions.put("Times New Roman", "Tinos");
		fontSubstitutions.put("Georgia", "Gelasio");
		fontSubstitutions.put("Symbol", "Symbol Neu");
		fontSubstitutions.put("Tahoma", "WineTahoma");
		fontSubstitutions.put("Verdana", "Veranda");
		fontSubstitutions.put("Arial Narrow", "SolvalioHerosNarrow");
	}

	protected static String settingsFileName;
	static {
		// Dev runs and installer-archive builds (isInstallerArchive) use their own settings file name, so they do
		// not share the regular settings.xml.
		if (Logger.isDevMode() || isInstallerArchive()) {
			settingsFileName = "settings_en.xml";
		} else {
			settingsFileName = "settings.xml";
		}
	}

	/**
	 * Read from the XodoPDFStudio system property.
	 */
	public static final boolean altBrandMode = ColorUtil.toBoolean(
			System.getProperty("XodoPDFStudio"), false);

	/**
	 * True once the editor's settings are built; the reader leaves it false. Files the two share
	 * by name (usage.xml) are kept in the folder of the program that runs.
	 */
	public static boolean studioMode = false;
	public static final String settingsFileNameConst = "settings.xml";
	public static final String historyFileName = "history.xml";

	public static String englishLanguageCode = Locale.ENGLISH.getLanguage();
	public static String germanLanguageCode = Locale.GERMAN.getLanguage();
	public static String frenchLanguageCode = Locale.FRENCH.getLanguage();
	public static String spanishLanguageCode = new Locale("es").getLanguage();
	public static String italianLanguageCode = Locale.ITALIAN.getLanguage();
	public static String japaneseLanguageCode = Locale.JAPANESE.getLanguage();
	public static String portugueseLanguageCode = new Locale("pt").getLanguage();
	public static String chineseLanguageCode = Locale.CHINESE.getLanguage();
	public static String koreanLanguageCode = Locale.KOREAN.getLanguage();

	public static int modeOff = 0;
	public static int modeOn = 1;
	public static int modeAuto = 2;

	protected static final String languageKey = "Language";
	protected static final String countryKey = "Country";

	//subscription options
	protected static final String purchaseUrl = "https://store.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1";

	protected static final String frameXKey = "FrameX";
	protected static final String frameYKey = "FrameY";
	protected static final String frameWidthKey = "FrameWidth";
	protected static final String frameHeightKey = "FrameHeight";
	protected static final String frameMaximizedKey = "FrameMaximized";
	protected static final String splitPositionKey = "SplitPosition";
	protected static final String rightSplitPositionKey = "RightSplitPosition";
	protected static final String rightSplitWhenCommentsKey = "RightSplitWhenComments";

	protected static final String defaultUnitsFlag = "DefaultUnits";

	protected SignatureStamp emailTemplate = null;
	// text stamp name, TextStamp by default
	protected String textStampName = "TextStamp";
	// the font file path
	protected String fontPath = "/fonts/satisfy.regular.ttf";

	protected static final String lastCreatedSigTypeKey = "LastCreatedSigType";
	protected static final String lastCreatedSigFontKey = "LastCreatedSigFont";
	/**
	 * This file lives in CertificateUtils.userCertsDir, not in the app data dir.
	 */
	public static final String signAndInitialsFileName = "signandinitials.xml";

	protected RecentDocList userSession = null;
	protected String languageCode = Locale.getDefault().getLanguage();
	protected String countryCode = Locale.getDefault().getCountry();
	protected String osName = null;

	protected int dialogX;

	protected int dialogY;

	/**
	 * Scaled once at construction: a scale factor of 1.5 gives 1920 by 1290.
	 */
	protected int dialogWidth = (int) (1280 * Platform.getScaleFactor());

	protected int dialogHeight = (int) (860 * Platform.getScaleFactor());

	protected boolean customUnits = false;

	protected int menuBarLayout;

	protected boolean fullScreenMode = false;

	protected String unitName = "Inches";

	protected RulerSettings rulerSettings = new RulerSettings();
	protected AnonymizeSettings anonymizeSettings = new AnonymizeSettings();

	protected GridSettings gridSettings = new GridSettings();

	protected boolean printRulers = false;

	protected boolean printGrid = false;

	protected static final String rulerSettingsKey = "RulerSettings";

	protected static final String rulerUnitsKey = "RulerUnits";

	protected static final String gridSettingsKey = "GridSettings";

	protected static final String gridUnitsKey = "GridUnits";

	protected static final String verticalGridSpacingKey = "VerticalGridSpacing";

	protected static final String horizontalGridSpacingKey = "HorizontalGridSpacing";

	protected static final String gridLeftOffsetKey = "GridLeftOffset";

	protected static final String gridTopOffsetKey = "GridTopOffset";

	protected static final String gridSubdivisionsKey = "GridSubdivisions";

	protected static final String gridColorKey = "GridColor";

	protected static final String nativeFileDialogKey = "NativeFileDialog";

	protected boolean useNativeDialogs = true;

	protected static final String modOnTitlebarKey = "ModOnTitlebar";
	protected boolean modOnTitlebar = true;

	public static final char[] defaultCertStorePassword = "CERT_STORE_PASSWORD".toCharArray();

	public static final char[] altCertStorePassword = "ALT_CERT_STORE_PASSWORD".toCharArray();

	protected static final String printSettingsKey = "PrintSettings";

	protected static final String autoRotateKey = "AutoRotate";

	protected static final String shrinkToMarginsKey = "ShrinkToMargins";

	protected static final String expandToMarginsKey = "ExpandToMargins";

	protected static final String centerInPageKey = "CenterInPage";

	protected static final String scaleImagesKey = "ScaleImagesToOutput";

	protected static final String printAnnotationsKey = "PrintAnnotations";

	protected static final String printFormFieldsKey = "PrintFormFields";

	protected static final String printPageContentsKey = "PrintPageContents";

	protected static final String printCustomDialogKey = "PrintCustomDialog";

	protected static final String printAsImageKey = "PrintAsImage";

	protected static final String printImageDpiKey = "PrintImageDPI";

	protected boolean autoRotate = true;

	protected boolean shrinkToMargins = true;

	protected boolean expandMode = false;

	protected boolean centerInPage = true;

	protected boolean scaleImagesToOutput = false;

	protected boolean printAnnotations = true;

	protected boolean printFormFields = true;

	protected boolean printPageContents = true;

	protected boolean customPrintDialog = true;

	protected boolean printAsImage = false;

	protected String printOutputMode = "Default";

	protected static final String invertColorsMode = "InvertColorsMode";

	protected boolean invertColors = false;

	protected static final String fullScreenBackgroundKey = "FullScreenBackground";

	protected Color backgroundColor = Color.black;

	protected static final String lookFeelFlagKey = "LookFeel";

	protected String lookFeel;

	protected String iconColorset;

	protected static final String nimbusColorKey = "NimbusColor";

	protected String stampName;

	protected static final String iconColorsetKey = "IconColorset";

	protected String colorScheme = "Color";

	protected static final String screenResolutionOptionKey = "ScreenResolutionOption";
	
	public static final String standardOption = "standard";

	public static final String systemOption = "system";

	public static final String customOption = "custom";

	protected String screenResolutionOption = customOption;

	protected static final String screenResolutionKey = "ScreenResolution";

	/**
	 * Default screen resolution, scaled for the display.
	 * */
	private final int defaultScreenResolution;

	protected int screenDpiSetting;

	protected static final String javaScriptSettingsKey = "JavaScriptSettings";

	protected static final String jsEnabledKey = "JSEnabled";

	protected static final String jsSilenceErrorsKey = "JSSilenceErrors";

	protected static final String jsSubmitFormWarn = "JSSubmitFormWarn";

	protected static final String jsMailDocWarn = "JSMailDocWarn";

	protected String fileOpenMode;

	protected static final String restoreLastViewKey = "RestoreLastView";

	protected boolean fingerMode;

	protected static final String fingerModeEnabled = "FingerModeEnabled";

	protected static final String showRulersKey = "ShowRulers";

	protected static final String showGridKey = "ShowGrid";

	protected boolean showRulers = false;

	protected static final String showSignatureValidityKey = "ShowSignatureValidity";

	protected static final String showWelcomeScreenKey = "ShowWelcomeScreen";

	protected boolean showWelcomeScreen = true;

	protected static final String thumbnailWidthKey = "ThumbnailWidth";
	protected static final String thumbnailHeightFlag = "ThumbnailHeight";
	/**
	 * 110 pixels times the scale factor, truncated: a factor of 2.0 gives 220 for both width and
	 * height.
	 */
	protected int thumbnailWidth = (int) (110 * Platform.getScaleFactor());
	protected int thumbnailHeight = (int) (110 * Platform.getScaleFactor());

	protected static final String fieldsHighlightFlag = "FieldsHighlight";

	protected boolean fieldsHighlight = true;

	protected static final String highlightBookmarkFlag = "HighlightBookmark";

	protected boolean highlightBookmark = true;

	protected PageViewSettings pageView = new PageViewSettings();

	//Convert Options - Word
	protected static final String officeConvertLib = "officeConvertLib";

	protected boolean embedFonts = true;
	protected int fontRetryCount = 0;

	protected static final String embedFontsKey = "EmbedFonts";
	protected static final String useFallbackFontKey = "UseFallbackFont";
	protected static final String fallbackPathKey = "FallbackPath";

	protected boolean useFallbackFont = true;
	protected String fallbackFontPath = systemFallbackFontPath;

	protected int wordMissingCharLimit = 5;
	protected int excelMissingCharLimit = 5;

	//Convert Options - Excel
	protected static final String embedFontsExcelKey = "EmbedFontsExcel";
	protected static final String useFallbackFontExcelKey = "UseFallbackFontExcel";
	protected static final String fallbackPathExcelKey = "FallbackPathExcel";
	protected boolean embedFontsExcel = true;
	protected String fallbackPathExcel = systemFallbackFontPath;

	//Convert Options - PowerPoint
	protected static final String embedFontsPowerPointKey = "EmbedFontsPowerPoint";
	protected static final String useFallbackFontPowerPointKey = "UseFallbackFontPowerPoint";
	protected static final String fallbackPathPowerPointKey = "FallbackPathPowerPoint";
	protected boolean embedFontsPowerPoint = true;
	protected String fallbackPathPowerPoint = systemFallbackFontPath;
	protected int powerPointMissingCharLimit = 5;

	//Convert Options - Common
	protected static final String maxMissingCharsWordKey = "MaxMissingCharsWord";
	protected static final String maxMissingCharsExcelKey = "MaxMissingCharsExcel";
	protected static final String maxMissingCharsPowerPointKey = "MaxMissingCharsPowerPoint";
	protected static final String bookmarkHeadingsKey = "BookmarkHeadings";
	protected static final String wordMaxDpiKey = "WordMaxDPI";
	protected static final String bookmarkSheetsKey = "BookmarkSheets";
	protected static final String excelMaxPagesKey = "ExcelMaxPages";
	protected static final String excelPagingFlag = "ExcelPaging";

	protected boolean excelPaging = true;
	protected int excelMaxPages = 2000;
	protected boolean bookmarkHeadings = true;
	protected boolean nonTableContent = false;
	protected String printImageDpi = null;
	protected boolean showUnappliedRedactionMsg = true;
	protected ExcelConvertOptions.Paging excelPagingMode = ExcelConvertOptions.Paging.ActualSize;
	protected static final String userMultiplierKey = "UserMultiplier";
	protected static final String scalingMultiplierKey = "ScalingMultiplier";
	protected static final String fontMultiplierKey = "FontMultiplier";

	protected double userMultiplier = 1.0;
	protected double scalingMultiplier = com.solvalio.pdf.dialogs.Platform.getScalingMultiplier();
	protected double defaultScale = Platform.getScaleFactor();
	/**
	 * Starts equal to defaultScale. Both are read once from Platform when the instance is built.
	 */
	protected double fontMultiplier = defaultScale;

	protected static final String showSecuritySaveKey = "ShowSecuritySaveWarning";
	protected boolean showSecuritySaveWarning = true;

	protected static final String maxDocumentCountFlag = "MaxDocumentCount";
	protected int maxDocumentCount = 50;

	protected CjkSettings cjkSettings;
	protected static final String cjkSettingsKey = "CJKSettings";
	protected static final String japaneseSerifKey = "JapaneseSerif";
	protected static final String japaneseSansSerifKey = "JapaneseSansSerif";
	protected static final String chineseSansSerifKey = "ChineseSansSerif";
	protected static final String chineseSerifKey = "ChineseSerif";
	protected static final String chineseSimplifiedKey = "ChineseSimplified";
	protected static final String koreanSerifKey = "KoreanSerif";
	protected static final String koreanSansSerifKey = "KoreanSansSerif";

	private Map<String, String> cjkFontMap = new HashMap<String, String>();

	protected static final String ssShowDialogKey = "SSShowDialog";
	protected static final String ssSaveImageKey = "SSSaveImage";
	protected static final String ssPrintKey = "SSPrint";
	protected static final String ssImageFormatKey = "SSImageFormat";
	protected static final String ssFolderKey = "SSFolder";

	protected boolean ssShowDialog = true;
	protected boolean ssSaveImage = false;
	protected boolean ssPrint = false;
	protected String ssImageFormat = "PNG";
	protected String ssFolder = System.getProperty("user.home") + File.separator + "Desktop";

	private int usageCounter = 1;

	//tools
	protected static final String toolsDefault = "ToolsDefault";

	protected static final String toolsKeepActiveFlag = "ToolsKeepActive";
	protected String stopSelectTool = "StopSelect";
	protected boolean toolsKeepActive = false;

	protected String customTool = null;

	protected static final String handShouldZoomKey = "HandShouldZoom";
	protected boolean handShouldZoom = false;

	// default cert/keystore
	public static final String pscertsFolder = "pscerts";

	// alternate cert/keystore
	public static final String altCertsFolder = "/defxscerts";

	protected static final String ribbonToolbarsKey = "RibbonToolbars";
	protected boolean ribbonToolbars = true;

	protected static final String toolButtonLabelsKey = "ToolButtonLabels";
	protected boolean toolButtonLabels = true;

	protected static final String ribbonMinimizedFlag = "RibbonMinimized";
	protected boolean ribbonMinimized = false;

	protected static final String tabsKey = "Tabs";
	protected boolean tabs = true;

	protected static final String tabTipsKey = "TabTips";
	protected boolean tabTips = true;

	protected static final String sameWindowKey = "SameWindow";
	protected boolean sameWindow = false;

	public static final String mfcKey = "MFC";
	public static final String mfcXKey = "MFCX";
	public static final String mfcYKey = "MFCY";
	public static final String mfcWidthKey = "MFCWidth";
	public static final String mfcHeightKey = "MFCHeight";
	public static final String activeKey = "Active";

	// session files
	public static final String sessionsKey = "sessions";
	public static final String lastSessionFile = "qlastsession.xml";
	public static final String restartSessionFile = "restartsession.xml";
	protected static final String restoreMode = "RestoreSession";
	protected boolean restoreSession = false;

	protected static final String showDeleteAnnotsKey = "ShowDeleteAnnotsWaring";
	protected boolean showDeleteAnnotsWarning = true;

	protected static final String annotPaneViewKey = "AnnotPaneView";
	protected ActionSettings annotPaneView = null;

	protected boolean showCloseTabsWarning = true;
	protected static final String showCloseTabsWarningKey = "ShowCloseTabsWaring";

	protected boolean keepAlive = true;
	protected static final String keepAliveKey = "KeepAlive";
	protected boolean keepAliveEnabled = true;

	protected static final String messagesKey = "Messages";
	protected static final String messageFileCheckKey = "MessageFileCheck";
	protected long lastMessageTime = 0;

	protected static final String enableMessagingKey = "EnableMessaging";
	protected boolean enableMessaging = true;

	protected static final String lastMessageShowKey = "LastMessageShow";
	protected boolean lastMessageShown = false;

	protected static final String lastMessageIdKey = "LastMessageID";
	protected int lastMessageId = 0;

	protected static final String lastMiniMessageIdKey = "LastMiniMessageID";
	protected int lastMiniMessageId = 0;

	protected static final String messageFileModifiedKey = "MessageFileModified";
	protected long messageFileModified = 0;

	protected static final String miniMessageKey = "MiniMessage";
	protected String miniMessage = null;

	protected static final String miniEndDateKey = "MiniEndDate";
	protected String miniEndDate = null;

	protected static final String messageFileUpdateKey = "MessageFileUpdate";
	protected long messageFileUpdate = 0;

	protected static final String cauFlagKey = "CAU";
	protected long lastModified = 0;

	protected static final String paywallConfigKey = "PaywallConfig";

	protected static final String lastModifiedKey = "LastModified";
	protected long paywallLastModified = 0;

	protected static final String emailPrefKey = "EMailPref";
	protected String emailPref = Platform.prefersBuiltInMail() ? "PDFStudioMail" : "OSMail";

	protected static final String emailNoAttachKey = "EmailNoAttach";
	protected String emailNoAttach;

	protected static final String emailCommandKey = "EmailCommand";
	protected String emailCommand;

	protected static final String smtpSettingsKey = "SMTPSettings";
	protected static final String smtpServerKey = "SMTPServer";
	protected static final String smtpPortKey = "SMTPPort";
	protected static final String smtpStartTlsKey = "SMTPStartTLS";
	protected static final String smtpAuthRequiredKey = "SMTPAuthRequired";
	protected static final String smtpUserNameKey = "SMTPUserName";
	protected static final String smtpPasswordKey = "SMTPPassword";
	protected static final String smtpRememberKey = "SMTPRememberPassword";
	protected static final String smtpDisplayNameKey = "SMTPDisplayName";
	protected static final String smtpUserEmailKey = "SMTPUserEmail";
	protected static final String bccKey = "Bcc";

	protected String smtpServer;
	protected int smtpPort;
	protected boolean smtpStartTls;
	protected boolean smtpAuthRequired;
	protected String smtpUserName;
	protected String smtpPassword;
	protected boolean smtpRememberPassword;
	protected String smtpDisplayName;
	protected String smtpUserEmail;
	protected boolean bccEnabled;

	public static final String sampleText = "Que rapido corren los carros";

	private List<CaseInsensitiveKey> emailHints = null;
	private boolean emailHintsChanged = false;

	protected static final String jxBrowserEnabledKey = "JXBrowserEnabled";
	protected boolean jxBrowserEnabled = true;
	protected static final String googleDriveEnabledKey = "GoogleDriveEnabled";
	protected boolean googleDriveEnabled = true;
	protected static final String dropboxEnabledKey = "DropboxEnabled";
	protected boolean dropboxEnabled = true;
	protected static final String oneDriveEnabledKey = "OneDriveEnabled";
	protected boolean oneDriveEnabled = true;
	protected static final String cloudDriveEnabledKey = "XodoDriveEnabled";
	protected boolean cloudDriveEnabled = true;
	protected static final String eSignEnabledKey = "XodoSignEnabled";
	protected boolean eSignEnabled = true;

	protected static final String bindingKey = "Binding";
	protected static final String overrideBindingKey = "OverrideBinding";
	protected static final String titleBarKey = "TitleBar";
	protected static final String overrideTitleFlag = "OverrideTitle";

	protected String binding = "L2R";
	protected boolean overrideBinding = false;
	protected boolean titleBar = false;
	protected boolean overrideTitle = false;

	protected static final String createTempOnSaveKey = "CreateTempOnSave";
	protected boolean createTempOnSave = true;

	protected static final String lockFileEnabledKey = "LockFileEnabled";
	protected boolean lockFileEnabled = false;

	protected static final String showUnappliedRedactionKey = "ShowUnappliedRedactionMsg";
	protected boolean showRedactionMessage = true;

	protected static final String createLinksKey = "CreateLinksFromURLs";
	protected boolean createLinksFromUrls = true;

	protected static final String noConnectionsKey = "NoConnections";
	protected ColorPreferences colorPrefs = new ColorPreferences();

	protected static final String favoriteFoldersKey = "FavoriteFoldersList";
	protected static final String favoriteFolderKey = "FavoriteFolder";
	protected Set<String> favoriteFolders = new LinkedHashSet<String>();

	protected static final String autoSaveEnabledKey = "AutoSaveEnabled";
	protected static final String autoSaveDelayKey = "AutoSaveDelay";
	protected boolean autoSaveEnabled = true;
	/**
	 * Five minutes in milliseconds: 300000.
	 */
	protected long autoSaveDelay = 5 * 60 * 1000; // default is 5 minutes

	protected static final String showCommentBubbleKey = "ShowCommentBubble";
	protected boolean showCommentBubble = true;

	protected boolean useNativeWindowDecorations = true;

	// Values both the editor's AppSettings and the reader's ViewerSettings read and write, under
	// the keys named beside them.
	protected boolean frameMaximized = false; // FrameMaximized
	protected int splitPosition; // SplitPosition
	protected boolean rightSplitWhenComments = true; // RightSplitWhenComments
	protected boolean showGrid = false; // ShowGrid
	protected boolean restoreLastView = true; // RestoreLastView
	protected boolean nativeFileDialogs = false; // NativeFileDialog
	protected boolean eSignServiceEnabled = false; // XodoSignEnabled
	protected boolean ntDontShowFeedbackAgain = false; // NTDontShowFeedbackAgain
	protected boolean expandToMargins = false; // ExpandToMargins
	protected boolean osIdsEnabled = true; // OSIDs
	protected Color fullScreenBackground = Color.black; // FullScreenBackground
	protected String nimbusColor; // NimbusColor
	protected String lastCreatedSigType; // LastCreatedSigType
	protected String lastCreatedSigFont; // LastCreatedSigFont
	protected long lastDigitalId; // LastDigitalID
	protected long lastSignAppearance; // LastSignAP
	protected long messageFileCheck; // MessageFileCheck
	protected long cauLastModified; // CAU
	// the last signature's options (LastSignatureSettings)
	protected boolean sigType; // Type
	protected boolean sigLock; // Lock
	protected String sigFormat; // Format
	protected String sigPerms; // Perms
	protected String sigReason; // Reason
	protected String sigLocation; // Location
	protected String sigContact; // Contact
	/**
	 * The installer's media name (install4j variable logVersionMedia); null in development runs.
	 */
	protected String logVersionMedia;
	/**
	 * Set when this start made a new usage id.
	 */
	protected boolean newUsageIdCreated = false;
	/**
	 * True when the stored tool defaults name no author, so none is written back.
	 */
	protected boolean noDefaultAuthor = false;
	/**
	 * True while the values came from the shipped defaults because the user has no settings file.
	 */
	protected boolean settingsFileMissing = false;
	/**
	 * lookFeel with "Auto" resolved against the desktop theme.
	 */
	protected String lookFeelResolved;
	public static final char[] userCertStorePassword = defaultCertStorePassword;

	/**
	 * The light and dark themes are the flat look and feels.
	 */
	public boolean isFlatLookAndFeel() {
		return "Light".equals(lookFeelResolved) || "Dark".equals(lookFeelResolved); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected static final String useNativeDecorationsKey = "UseNativeWindowDecorations";

	protected boolean enhanceThinLines = false;
	protected static final String enhanceThinLinesKey = "EnhanceThinLines";

	protected static final String displayScaleKey = "DisplayScale";
	protected String displayScale;

	public static final String usageFile = "usage.xml";

	protected static final String sendUsageDataKey = "SendUsageData";
	protected static final String usageIdKey = "UsageID";
	protected boolean sendUsageData = true;
	protected String usageId = null;

	protected boolean spellCheckStarted = false;
	protected boolean spellCheckActive = false;

	protected static final String enableSpellCheckKey = "EnableSpellCheck";
	protected boolean enableSpellCheck = true;

	protected static final String ignoreAllCapsKey = "IgnoreAllCaps";
	protected boolean ignoreAllCaps = false;

	protected static final String ignoreNumbersKey = "IgnoreNumbers";
	protected boolean ignoreNumbers = false;

	protected static final String spellCheckColorKey = "SpellCheckColor";
	protected int spellCheckColor = Color.RED.getRGB();

	protected static final String spellCheckDictionaryList = "SpellCheckDictionaries";
	protected String spellCheckDictionaries;

	protected StampAppearance stampsDocument = null;
	protected StampAppearance lastStampAppearance = null; // LastStamp
	protected SignatureStamp signatureStamp = null; // LastStamp's SignatureStamp
	protected static final String lastStampKey = "LastStamp";

	/**
	 * The working stamps file in the app data dir. stamps.xml is the older file that is merged
	 * once in alternate brand mode.
	 */
	public static final String stamps11FileName = "stamps11.xml";
	protected final StampStore stampStore = new StampStore();

	/**
	 * Uses the same condition as settingsFileName: the stamps11 name is used only outside dev mode
	 * and installer-archive builds.
	 */
	public static final String localizedStampsFileName = !Logger.isDevMode() && !isInstallerArchive() ?
			stamps11FileName :
				"stamps_en.xml";

	/**
	 * The name of the stamps file.
	 */
	public static final String stampsFileName = "stamps.xml";

	protected static final String useStampNameKey = "UseStampName";
	protected boolean useStampName = false;
	protected static final String useCustomStampPreviewKey = "UseCustomStampPreview";
	protected boolean useCustomStampPreview = true;

	protected static final String lastSigSettingsKey = "LastSigSettings";
	protected static final String lastDigitalIdKey = "LastDigitalID";
	protected static final String lastSignApKey = "LastSignAP";
    protected static final String formatKey = "Format";
    protected static final String typeKey = "Type";
    protected static final String lockKey = "Lock";
    protected static final String permsKey = "Perms";
    protected static final String reasonKey = "Reason";
    protected static final String locationKey = "Location";
    protected static final String contactKey = "Contact";

	protected static final String javaCasKey = "JavaCAs";

	protected long lastSigTime;
	protected long lastDigitalIdTime;
	protected String signatureFilter = "PKCS#7";
	protected boolean javaCasEnabled = false;
	protected boolean osCertificates = false;
	protected String signatureFormFolder = "forms";
	protected String signatureNone = "none";
	protected String signatureReason = "";
	protected String signatureLocation = "";
	protected static final String osCertificatesKey = "OSCertificates";
	protected static final String osIds = "OSIDs";
	protected static final String osCas = "OSCAs";

	protected boolean pkcs11Enabled;
	protected static final String pkcs11ConfigKey = "PKCS11Config";
	protected String pkcs11Config;

	protected static final String activateSearchResultKey = "ActivateSearchResult";
	protected boolean activateSearchResult = true;

	protected static final String appHighlightKey = "AppHighlight";
	protected String appHighlight = null;

	protected static final String allowExeKey = "AllowEXE";

	public static final String nonTableContentKey = "NonTableContent";
	public static final String wordConvertSheetsKey = "WordConvertSheets";
	public static final String multiSheetKey = "MultiSheet";
	public static final String singleSheetKey = "SingleSheet";
	public static final String pageSingleSheetKey = "PageSingleSheet";

	protected String wordConvertMode = multiSheetKey;
	protected boolean multiSheet = true;

	public static final String firstNameKey = "FirstName";
	protected String firstName;

	public static final String lastNameKey = "LastName";
	protected String lastName;

	public static final String roleKey = "Role";
	protected String userRole;

	public static final String ntDontShowAgainKey = "NTDontShowFeedbackAgain";
	protected boolean ntFeedbackDismissed = false;

	public static final String ntShowStaticFeedback = "NTShowStaticFeedbackButton";
	public static final String ntShownFeedbackHint = "NTHasShownStaticFeedbackButtonHint";

	protected boolean ntStaticFeedbackButton = false;
	protected boolean ntFeedbackHint = false;

	public static final String totalStartupKey = "TotalStartup";
	public static final String startupCountKey = "StartupCount";

	protected long startupTotal = 0;
	protected int startupCount = 0;

	protected static final String firstLaunchFlagKey = "FirstLaunch";
	protected boolean firstLaunch = true;

	private FallbackFontPolicy fallbackFontPolicy = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
	private FallbackFontPolicy fallbackFontPolicyExcel = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
	private FallbackFontPolicy fallbackFontPolicyPowerPoint = FallbackFontPolicy.USE_PDFSTUDIO_FALLBACKFONT;
	private FontReplacementSettings fontSettings;
	private CloudAccountStore storedCredentials;
	private PdfLibrary pdfLibrary = PdfLibrary.APRYSE;

	protected boolean syncEnabled = false; // SyncEnabled
	protected int textSmoothing = modeOn; // TextSmoothing
	protected int imageSmoothing = modeOn; // ImageSmoothing
	protected int lineSmoothing = modeOn; // LineSmoothing
	protected boolean newToolbar = false; // NewToolbar
	protected boolean showZoomPresets = true; // ShowZoomPresets

	public AppPreferences() {
		super();
		dialogX = 0;
		dialogY = 0;
		// These seven keys are the only CJK types the map will ever hold. setCjkFont rejects any
		// other type and loadCjkFontNames ignores any other property, so a new type has to be
		// seeded here. An empty name means no font was chosen, and saveCjkFontNames skips it.
		cjkFontMap.put(chineseSansSerifKey, "");
		cjkFontMap.put(chineseSerifKey, "");
		cjkFontMap.put(chineseSimplifiedKey, "");
		cjkFontMap.put(japaneseSansSerifKey, "");
		cjkFontMap.put(japaneseSerifKey, "");
		cjkFontMap.put(koreanSansSerifKey, "");
		cjkFontMap.put(koreanSerifKey, "");

		// Scaling stays 1.0 unless the platform uses system scaling. In that case the reported
		// screen DPI already includes the system factor, and the formula below divides it back
		// out.
		double scaling = 1.0;
		if (Platform.usesSystemScaling()) {
			GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
				  .getDefaultScreenDevice()
				  .getDefaultConfiguration();
			scaling = UIScale.getSystemScaleFactor(gc);
		}

		// The default is 110 times a display factor, and never below 110. With the scale-factor
		// option the factor is Platform.getScaleFactor(), so 1.25 gives 137 after truncation.
		// Otherwise the factor is the screen DPI divided by the system scaling and then by 96. A
		// 192 DPI screen at 2.0 system scaling gives 1.0 and so 110. A 144 DPI screen at 1.0 gives
		// 165. A 96 DPI screen at 1.0 also gives 110.
		defaultScreenResolution = Math.max(110, (int)(110 * (
			  Platform.useScaleFactorForResolution() ? Platform.getScaleFactor() :
				    Toolkit.getDefaultToolkit().getScreenResolution() /
					      scaling /
						    96.0
		)));
		// The working setting starts at the computed default. Loaded settings may replace
		// screenDpiSetting later, while defaultScreenResolution keeps its constructed value.
		screenDpiSetting = defaultScreenResolution;
	}

	/**
	 * Returns a new Rectangle on each call, so changes made by the caller do not alter the stored
	 * bounds.
	 */
	public Rectangle getDialogBounds() {
		return new Rectangle(dialogX, dialogY, dialogWidth, dialogHeight);
	}

	/**
	 * Copies the four values, so later changes to the passed rectangle have no effect. bounds must
	 * be non-null.
	 */
	public void setDialogBounds(Rectangle bounds) {

		dialogX = bounds.x;
		dialogY = bounds.y;
		dialogWidth = bounds.width;
		dialogHeight = bounds.height;
	}

	public RecentDocList getUserSession() {
		return userSession;
	}

	/**
	 * Stamps load before signatures, and each step's time is logged. An exception from the stamp
	 * load propagates and skips the signature load.
	 */
	protected void loadStampsAndSignatures(ActionSettings programVariables) throws Throwable {
		// load stamps
		long t1 = System.currentTimeMillis();
		loadStamps(programVariables);
		AppLog.logElapsed(t1, "Load stamps");

		// load fast signatures
		t1 = System.currentTimeMillis();
		loadSignAndInitials();
		AppLog.logElapsed(t1, "Load fast signatures");
	}

	/**
	 * A missing file or a null load leaves emailTemplate unchanged. The cast requires the loaded
	 * appearance to be a SignatureStamp; any other type throws ClassCastException.
	 */
	public void loadSignAndInitials() throws Throwable {
		File file = new File(CertificateUtils.userCertsDir, signAndInitialsFileName);
		if (file.exists()) {
			SignatureStamp signature = (SignatureStamp) stampStore.load(file, false, AppDirectories.Scope.DEFAULTS);
			if (signature != null) {
				emailTemplate = signature;
			}
		}
	}

	/**
	 * Writes the stamps11 file in the app data dir together with the signatures file in the user
	 * certificates dir.
	 */
	public void saveSignAndInitials() throws IOException {
		stampStore.save(new File(getAppDataDir(), stamps11FileName), new File(CertificateUtils.userCertsDir, signAndInitialsFileName));
	}

	/**
	 * stampsDocument is not reset here. If stamps11 exists but fails to load, stampsDocument keeps
	 * its earlier value.
	 */
	public void reloadStamps(ActionSettings programVars) throws Throwable {
		// clear current stamps store
		stampStore.clear();

		loadStamps(programVars);
	}

	/**
	 * stamps11 is the working stamps file, and the localized defaults are read only when it is
	 * missing. When stamps11 exists but its load returns null, the previous stampsDocument is
	 * kept.
	 */
	public void loadStamps(ActionSettings programVars) throws Throwable {

		// Without stamps11.xml, the bundled stamps file is loaded and saved as stamps11.xml
		File stamps11 = new File(getAppDataDir(), stamps11FileName);
		if (stamps11.exists()){
			// This local variable shadows the field, which is why the assignment below needs this.
			StampAppearance stampsDocument = stampStore.load(stamps11, true, AppDirectories.Scope.DEFAULTS);
			if (stampsDocument != null) {
				this.stampsDocument = stampsDocument;
			}
		} else {
			File stampsFile = getDataFile(localizedStampsFileName);
			if (stampsFile.exists()) {
				this.stampsDocument = stampStore.load(stampsFile, true, AppDirectories.Scope.DEFAULTS);

				// In alternate brand mode, an older stamps.xml is merged into the store before the
				// first save and then deleted, so the merge happens at most once.
				if (altBrandMode) {
					File stamps10 = new File(getAppDataDir(), stampsFileName);
					if (stamps10.exists()) {
						// The import name is the fixed prefix plus the first run of digits in the
						// last version's file name, parsed by ColorUtil.toInt. For example, a
						// file name app15 contributes 15. Without a last version, or without
						// digits, the prefix alone is used.
						StringBuilder name = new StringBuilder("PDF Studio");

						String lastVersion = readLastVersion(programVars);
						if (lastVersion != null) {
							String lastVersionName = new File(lastVersion).getName();

							// get the number
							Pattern p = Pattern.compile("\\d+");
							Matcher m = p.matcher(lastVersionName);

							if (m.find()) {
								name.append(" " + ColorUtil.toInt(m.group()));
							}
						}

						stampStore.importStamps(stamps10, name.toString());
						stamps10.delete();
					}
				}

				// The save runs whether or not an old file was merged, so the next start finds
				// stamps11 and takes the first branch.
				stampStore.save(stamps11, null);
			}
		}
	}

	/**
	 * Returns the lastVersion attribute of the VersionInfo child, or null if the settings, the
	 * child or the attribute is missing.
	 */
	private static String readLastVersion(ActionSettings programVars) {
		if (programVars != null) {
			ActionSettings lastVersion = programVars.getChild("VersionInfo");
			if (lastVersion != null) {
				String last = (String) lastVersion.get("lastVersion");
				if (last != null) {
					return last;
				}
			}
		}
		return null;
	}

	/**
	 * A null input gives a null node, so callers must handle null before adding the result as a
	 * child.
	 */
	protected static ActionSettings gridSettingsToNode(GridSettings gridSettings) {

		if (gridSettings == null) {
			return null;
		}

		ActionSettings gridSettingsNode = new ActionSettings(gridSettingsKey);
		gridSettingsNode.putInt(gridSubdivisionsKey, gridSettings.getSubdivisions());
		gridSettingsNode.put(horizontalGridSpacingKey, gridSettings.getHorizontalSpacing());
		gridSettingsNode.put(verticalGridSpacingKey, gridSettings.getVerticalSpacing());
		gridSettingsNode.put(gridLeftOffsetKey, gridSettings.getLeftOffset());
		gridSettingsNode.put(gridTopOffsetKey, gridSettings.getTopOffset());
		gridSettingsNode.putInt(gridUnitsKey, gridSettings.getUnits());
		gridSettingsNode.putInt(gridColorKey, gridSettings.getColor().getRGB());
		return gridSettingsNode;
	}

	/**
	 * A null input gives a null node, as in gridSettingsToNode.
	 */
	protected static ActionSettings rulerSettingsToNode(RulerSettings rulerSettings) {

		if (rulerSettings == null) {
			return null;
		}

		ActionSettings rulerSettingsNode = new ActionSettings(rulerSettingsKey);
		rulerSettingsNode.putInt(rulerUnitsKey, rulerSettings.getUnits());
		return rulerSettingsNode;
	}

	/**
	 * A null node gives null settings, not default RulerSettings.
	 */
	protected static RulerSettings rulerSettingsFromNode(ActionSettings node) {

		if (node == null) {
			return null;
		}
		// A missing units key defaults to 1.
		return new RulerSettings(node.getInt(rulerUnitsKey, 1));
	}

	/**
	 * A null node gives null settings, not a default GridSettings.
	 */
	protected static GridSettings gridSettingsFromNode(ActionSettings node) {

		if (node == null) {
			return null;
		}

		GridSettings gridSettings = new GridSettings();
		// Defaults when a key is absent: one subdivision, spacing of 1.0 each way, zero offsets
		// and a red grid.
		gridSettings.setSubdivisions(node.getInt(gridSubdivisionsKey, 1));
		gridSettings.setVerticalSpacing(node.getDouble(verticalGridSpacingKey, 1.0));
		gridSettings.setHorizontalSpacing(node.getDouble(horizontalGridSpacingKey, 1.0));
		gridSettings.setTopOffset(node.getDouble(gridTopOffsetKey, 0.0));
		gridSettings.setLeftOffset(node.getDouble(gridLeftOffsetKey, 0.0));
		// Color(int) ignores the top byte, so a loaded grid colour is always opaque.
		gridSettings.setColor(new Color(node.getInt(gridColorKey, Color.red.getRGB())));

		// Reading the units as an int throws SettingsFormatException when the stored value is not
		// a number. The catch below handles the older boolean form.
		try {
			gridSettings.setUnits(node.getInt(gridUnitsKey, 1));
		} catch (SettingsFormatException ex) {
			// older settings stored the units as a boolean
			String value = node.get(gridUnitsKey);
			// Only a case-insensitive "true" becomes 2. Any other value, including a missing one,
			// leaves the units at 1.
			int units = 1;
			if ("true".equalsIgnoreCase(value)) {
				units = 2;
			}

			gridSettings.setUnits(units);
		}

		return gridSettings;
	}

	/**
	 * Gets the rulers print flag
	 *
	 * @return True if rulers are printed, false otherwise.
	 */
	public boolean isPrintRulers() {
		return printRulers;
	}

	/**
	 * Sets the rulers print flag
	 *
	 * @param printRulers
	 */
	public void setPrintRulers(boolean printRulers) {
		this.printRulers = printRulers;
	}

	/**
	 * Gets the grid print flag
	 *
	 * @return True if grid is printed, false otherwise.
	 */
	public boolean isPrintGrid() {
		return printGrid;
	}

	/**
	 * Sets the grid print flag
	 *
	 * @param printGrid True if grid is printed, false otherwise.
	 */
	public void setPrintGrid(boolean printGrid) {
		this.printGrid = printGrid;
	}

	/**
	 * Determines if the welcome screen is shown. Default is true.
	 *
	 * @return True if the welcome screen is shown.
	 */
	public boolean isShowWelcomeScreen() {
		return showWelcomeScreen;
	}

	/**
	 * Sets if the welcome screen is shown.
	 *
	 * @param showWelcomeScreen True if the welcome screen is shown.
	 */
	public void setShowWelcomeScreen(boolean showWelcomeScreen) {
		// UsageStats is incremented only when the value actually changes. The ribbon, button
		// label, tab, tab tip, messaging, keep-alive and spell check setters follow the same rule.
		if (showWelcomeScreen != this.showWelcomeScreen) {
			UsageStats.welcomeScreenChanges++;
		}
		this.showWelcomeScreen = showWelcomeScreen;
	}

	/**
	 * Gets the OS Name.
	 *
	 * @return The OS Name.
	 */
	public String getOsName() {
		return osName;
	}

	/**
	 * Determines if the OS is *nix.
	 *
	 * @return True if UNIX, false otherwise.
	 */
	public boolean isUnix() {
		// The match is case-sensitive: only a name containing lowercase "unix" matches. A null or
		// empty name gives false.
		if (!ColorUtil.isEmpty(osName) && osName.contains("unix")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets whether to use custom units.
	 *
	 * @return True if custom units are used, false otherwise.
	 */
	public boolean isCustomUnits() {
		return customUnits;
	}

	/**
	 * Determine whether to use custom units.
	 *
	 * @param customUnits
	 */
	public void setCustomUnits(boolean customUnits) {
		this.customUnits = customUnits;
	}

	/**
	 * Gets the custom unit name. Default is "Inches".
	 *
	 * @return Gets the custom unit name.
	 */
	public String getUnitName() {
		return unitName;
	}

	/**
	 * Sets the custom unit name.
	 *
	 * @param unitName Sets the custom unit name.
	 */
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * The ruler and grid getters return the stored objects themselves, so changes made by callers
	 * alter the preferences directly.
	 */
	public void setAnonymizeSettings(AnonymizeSettings anonymizeSettings) {
		this.anonymizeSettings = anonymizeSettings;
	}

	public AnonymizeSettings getAnonymizeSettings() {
		return anonymizeSettings;
	}

	public RulerSettings getRulerSettings() {
		return rulerSettings;
	}

	public GridSettings getGridSettings() {
		return gridSettings;
	}

	private com.solvalio.pdfStudio.imposition.ImpositionProfile impositionSettings;

	/**
	 * The values the imposition dialog starts with, or null for the dialog's own.
	 */
	public com.solvalio.pdfStudio.imposition.ImpositionProfile getImpositionSettings() {
		return impositionSettings;
	}

	public void setImpositionSettings(com.solvalio.pdfStudio.imposition.ImpositionProfile impositionSettings) {
		this.impositionSettings = impositionSettings;
	}

	public void setGridSettings(GridSettings gridSettings) {
		this.gridSettings = gridSettings;
	}

	public void setRulerSettings(RulerSettings rulerSettings) {
		this.rulerSettings = rulerSettings;
	}

	public String getLanguage() {
		return languageCode;
	}

	public void setLanguage(String lang) {
		// On macOS, an empty .lproj folder for the current language under
		// user.dir/Contents/Resources is deleted and one for the new language is created. A folder
		// with files in it is left alone. The old code is read from languageCode, so this must run
		// before the field is assigned.
		if (Platform.isMac()) {
			File curLocale = new File(System.getProperty("user.dir") + "/Contents/Resources/" + languageCode + ".lproj");
			if (curLocale.exists() && curLocale.listFiles().length == 0) {
				curLocale.delete();
				new File(System.getProperty("user.dir") + "/Contents/Resources/" + lang + ".lproj").mkdir();
			}
		}

		this.languageCode = lang;
	}

	public void setCountry(String country) {
		this.countryCode = country;
	}

	public String getCountry() {
		return countryCode;
	}

	/**
	 * Gets the width of thumbnails.
	 *
	 * @return The width of the thumbnails.
	 */
	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	/**
	 * Sets the width of thumbnails.
	 *
	 * @param thumbnailWidth The width of the thumbnails.
	 */
	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	/**
	 * Gets the height of thumbnails.
	 *
	 * @return The height of the thumbnails.
	 */
	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	/**
	 * Sets the height of thumbnails.
	 *
	 * @param thumbnailHeight The height of the thumbnails.
	 */
	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public static String getThumbnailHeightKey() {
		return thumbnailHeightFlag;
	}

	public boolean isInvertColors() {
		return invertColors;
	}

	public void setInvertColors(boolean invertColors) {
		this.invertColors = invertColors;
	}

	public String getLookFeel() {
		return lookFeel;
	}

	public void setLookFeel(String lookFeel) {
		this.lookFeel = lookFeel;
	}

	public String getAppHighlight() {
		return appHighlight;
	}

	public void setAppHighlight(String appHighlight) {
		this.appHighlight = appHighlight;
	}

	public String getColorScheme() {
		return colorScheme;
	}

	public void setColorScheme(String colorScheme) {
		this.colorScheme = colorScheme;
	}

	public String getIconColorset() {
		return iconColorset;
	}

	public void setIconColorset(String iconColorset) {
		this.iconColorset = iconColorset;
	}

	public String getScreenResolutionOption() {
		return screenResolutionOption;
	}

	public void setScreenResolutionOption(String screenResolutionOption) {
		this.screenResolutionOption = screenResolutionOption;
	}

	public void setScreenResolution(int screenResolution) {
		screenDpiSetting = screenResolution;
	}

	public int getScreenResolution() {
		return screenDpiSetting;
	}

	/**
	 * Whether this copy was set up by the program's own installer (which records the
	 * installation folder).
	 */
	public static boolean isPdfStudioInstaller() {
		return !ColorUtil.isEmpty(ColorUtil.asString(com.install4j.api.launcher.Variables.getInstallerVariable("sys.installationDir"))); //$NON-NLS-1$
	}

	/**
	 * Get the base install directory for the application.
	 *
	 * @return The base install directory for the application.
	 */
	public static String getInstallDir() {
		// In dev mode the working directory is the install dir, and nothing is cached in the
		// system property.
		if (Logger.isDevMode()) {
			return System.getProperty("user.dir");
		} else {
			String dir = ColorUtil.asString(com.install4j.api.launcher.Variables.getInstallerVariable("sys.installationDir"));

			// The lookup falls past the installer variable when that variable is empty, and always
			// on macOS. In those cases the dir is derived from the property or the code location
			// instead.
			if (ColorUtil.isEmpty(dir) || Platform.isMac()) {

				// Check if the install variable has already been set
				String pdfStudioLocation = System.getProperty("pdfstudio.installationDir");
				if (!ColorUtil.isEmpty(pdfStudioLocation)) {
					return pdfStudioLocation;
				}

				if (Logger.isDevMode()) {
					return System.getProperty("user.dir");
				} else {
					try {
						// The code source is the jar or class folder holding AppSettings, and its
						// grandparent is taken as the install dir. For example,
						// /opt/app/lib/app.jar gives /opt/app.
						File installLocation = new File(AppSettings.class.getProtectionDomain().getCodeSource().getLocation().toURI());
						if (installLocation.getParentFile() != null && installLocation.getParentFile().getParentFile() != null) {
							pdfStudioLocation = installLocation.getParentFile().getParentFile().getCanonicalPath();
							System.setProperty("pdfstudio.installationDir", pdfStudioLocation);
							return pdfStudioLocation;
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}

				// This is the last resort when the location has fewer than two parent levels or
				// could not be resolved. This value is not cached.
				return System.getProperty("user.dir");
			}

			// Caches the installer's answer in the same property that is checked above.
			System.setProperty("pdfstudio.installationDir", dir);
			return dir;
		}
	}

	/**
	 * Gets the menu layout.
	 *
	 * @return The menu layout.
	 */
	public int getMenuBarLayout() {
		return menuBarLayout;
	}

	/**
	 * Sets the menu layout.
	 *
	 * @param menuBarLayout The menu layout.
	 */
	public void setMenuBarLayout(int menuBarLayout) {
		this.menuBarLayout = menuBarLayout;
	}

	/**
	 * Gets the full screen mode flag.
	 *
	 * @return true if full screen mode is set.
	 */
	public boolean isFullScreenMode() {
		return fullScreenMode;
	}

	/**
	 * Sets the full screen mode
	 *
	 * @param fullScreenMode true if full screen mode is set, false otherwise.
	 */
	public void setFullScreenMode(boolean fullScreenMode) {
		this.fullScreenMode = fullScreenMode;
	}

	/**
	 * Gets the field highlight flag
	 *
	 * @return True if field highlight should be used. False if not used.
	 */
	public boolean isFieldsHighlight() {
		return fieldsHighlight;
	}

	/**
	 * Sets the field highlight.
	 *
	 * @param fieldsHighlight
	 */
	public void setFieldsHighlight(boolean fieldsHighlight) {
		this.fieldsHighlight = fieldsHighlight;
	}

	/**
	 * Sets the auto rotate setting.
	 *
	 * @param autoRotate True if the auto rotation is turn on, false otherwise.
	 */
	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	/**
	 * Determines if we should auto rotate page.
	 *
	 * @return True if we need to auto rotate, false otherwise. Default is true.
	 */
	public boolean isAutoRotate() {
		return autoRotate;
	}

	/**
	 * Sets the shrink to margins print mode.
	 *
	 * @param shrinkToMargins True if shrink to margins is turned on, false otherwise. Default is true;
	 */
	public void setShrinkToMargins(boolean shrinkToMargins) {
		this.shrinkToMargins = shrinkToMargins;
	}

	/**
	 * Determines if we should shrink to margins.
	 *
	 * @return True if we should shrink to margins when printing. Default is true.
	 */
	public boolean isShrinkToMargins() {
		return shrinkToMargins;
	}

	/**
	 * Sets the expand to margins print mode.
	 *
	 * @param expandMode True if should expand to margins.
	 */
	public void setExpandToMargins(boolean expandMode) {
		this.expandMode = expandMode;
	}

	/**
	 * Determines if we should expand to margins. Default is false.
	 *
	 * @return True if expand to margins is set, false if not set.
	 */
	public boolean isExpandToMargins() {
		return expandMode;
	}

	/**
	 * Determines if we should center pages in page.
	 *
	 * @param centerInPage True if we should center in page.
	 */
	public void setCenterInPage(boolean centerInPage) {
		this.centerInPage = centerInPage;
	}

	/**
	 * Determines if we should center in page.
	 *
	 * @return True if center in page true. False, otherwise. Default true.
	 */
	public boolean isCenterInPage() {
		return centerInPage;
	}

	/**
	 * Determines if we should scale images to output.
	 *
	 * @param scaleImagesToOutput
	 */
	public void setScaleImagesToOutput(boolean scaleImagesToOutput) {
		this.scaleImagesToOutput = scaleImagesToOutput;
	}

	/**
	 * Determines if images are scaled to output.
	 *
	 * @return True if images are scaled to output, false otherwise.
	 */
	public boolean isScaleImagesToOutput() {
		return scaleImagesToOutput;
	}

	/**
	 * Sets print as image mode.
	 *
	 * @param printAsImage
	 */
	public void setPrintAsImage(boolean printAsImage) {
		this.printAsImage = printAsImage;
	}

	/**
	 * Gets the print as image mode flag.
	 *
	 * @return True if printing as image, false if not.
	 */
	public boolean isPrintAsImage() {
		return printAsImage;
	}

	/**
	 * Sets the print output mode.
	 *
	 * @param printOutputMode
	 */
	public void setPrintOutputMode(String printOutputMode) {
		this.printOutputMode = printOutputMode;
	}

	/**
	 * Gets the print output mode;
	 *
	 * @return String with print output mode.
	 */
	public String getPrintOutputMode() {
		return printOutputMode;
	}

	/**
	 * Sets print annotations flag.
	 *
	 * @param printAnnotations True if printing annotations, false if not.
	 */
	public void setPrintAnnotations(boolean printAnnotations) {
		this.printAnnotations = printAnnotations;
	}

	/**
	 * Gets print annotations setting.
	 *
	 * @return True if we are printing annotations, false if not.
	 */
	public boolean isPrintAnnotations() {
		return printAnnotations;
	}

	/**
	 * Sets print form fields flag.
	 *
	 * @param printFormFields True if printing form fields, false if not.
	 */
	public void setPrintFormFields(boolean printFormFields) {
		this.printFormFields = printFormFields;
	}

	/**
	 * Gets flag if form fields are being printed.
	 *
	 * @return True if printing form fields, false if not.
	 */
	public boolean isPrintFormFields() {
		return printFormFields;
	}

	/**
	 * Sets print page contents flag
	 *
	 * @param printPageContents
	 */
	public void setPrintPageContents(boolean printPageContents) {
		this.printPageContents = printPageContents;
	}

	/**
	 * Gets the print page contents flag
	 *
	 * @return True if page contents being printed, false otherwise. Default is true.
	 */
	public boolean isPrintPageContents() {
		return printPageContents;
	}

	/**
	 * Gets custom print dialog flag
	 *
	 * @return True if being used, false if system dialog being used.
	 */
	public boolean isCustomPrintDialog() {
		return customPrintDialog;
	}

	/**
	 * Sets custom print dialog flag
	 *
	 * @param customPrintDialog
	 */
	public void setCustomPrintDialog(boolean customPrintDialog) {
		this.customPrintDialog = customPrintDialog;
	}

	/**
	 * Creates PrintSettings with current settings
	 *
	 * @return PrintSettings with the values from the Application settings.
	 */
	public PrintSettings toPrintSettings() {
		// Constructor arguments in order: auto-rotate, shrink to margins, expand to margins,
		// center in page.
		ExtendedPrintSettings settings = new ExtendedPrintSettings(isAutoRotate(), isShrinkToMargins(), isExpandToMargins(), isCenterInPage());

		settings.setPrintAnnotations(isPrintAnnotations());
		settings.setPrintFormFields(isPrintFormFields());
		settings.setPrintPageContents(isPrintPageContents());
		settings.setSolvalioPrintDialog(isCustomPrintDialog());
		settings.setScaleImagesToOutput(isScaleImagesToOutput());

		// Image printing
		settings.setPrintAsImage(isPrintAsImage());

		settings.setOutputMode(getPrintOutputMode());

		return settings;

	}

	/**
	 * Use the passed PrintSettings and store them into the Application settings.
	 *
	 * @param settings PrintSettings object to use.
	 */
	public void applyPrintSettings(PrintSettings settings) {
		setAutoRotate(settings.m_AutoRotate);
		setShrinkToMargins(settings.m_ShrinkToMargins);
		setExpandToMargins(settings.m_ExpandToMargins);
		setCenterInPage(settings.m_CenterInPage);
		setPrintAnnotations(settings.m_PrintAnnotations);
		setPrintFormFields(settings.m_PrintFormFields);
		setPrintPageContents(settings.m_PrintPageContents);
		setCustomPrintDialog(settings.m_SolvalioDialog);
		setScaleImagesToOutput(settings.m_ScaleImagesToOutput);

		// A plain PrintSettings carries no image or output-mode values, so for any other type
		// those two preferences keep their earlier values. toPrintSettings always builds an
		// ExtendedPrintSettings, so a round trip keeps them.
		if (settings instanceof ExtendedPrintSettings) {
			ExtendedPrintSettings lSettings = (ExtendedPrintSettings) settings;

			setPrintAsImage(lSettings.isPrintAsImage());
			setPrintOutputMode(lSettings.getOutputMode());
		}

	}

	/**
	 * Sets the bookmark highlight flag.
	 *
	 * @param highlightBookmark True if bookmarks should be highlighted.
	 */
	public void setHighlightBookmark(boolean highlightBookmark) {
		this.highlightBookmark = highlightBookmark;
	}

	/**
	 * Gets the bookmark highlight flag.
	 *
	 * @return True if bookmarks should be highlighted, false if not.
	 */
	public boolean isHighlightBookmark() {
		return highlightBookmark;
	}

	public String getFileOpenMode() {
		return fileOpenMode;
	}

	public void setFileOpenMode(String fileOpenMode) {
		this.fileOpenMode = fileOpenMode;
	}

	public void setStampName(String stampName) {
		this.stampName = stampName;
	}

	public String getStampName() {
		return stampName;
	}

	public boolean isUseNativeDialogs() {
		return useNativeDialogs;
	}

	public void setUseNativeDialogs(boolean useNativeDialogs) {
		this.useNativeDialogs = useNativeDialogs;
	}

	public boolean isModOnTitlebar() {
		return modOnTitlebar;
	}

	public void setModOnTitlebar(boolean modOnTitlebar) {
		this.modOnTitlebar = modOnTitlebar;
	}

	public boolean isFingerMode() {
		return fingerMode;
	}

	public void setFingerMode(boolean fingerMode) {
		this.fingerMode = fingerMode;
	}

	public void setShowRulers(boolean showRulers) {
		this.showRulers = showRulers;
	}

	public boolean isShowRulers() {
		return showRulers;
	}

	public PageViewSettings getPageView() {
		return pageView;
	}

	public FallbackFontPolicy getFallbackFontPolicy() {
		return fallbackFontPolicy;
	}

	public void setFallbackFontPolicy(FallbackFontPolicy fallbackFontPolicy) {
		this.fallbackFontPolicy = fallbackFontPolicy;
	}

	public boolean isUseFallbackFont() {
		return useFallbackFont;
	}

	public void setUseFallbackFont(boolean useFallbackFont) {
		this.useFallbackFont = useFallbackFont;
	}

	public String getBundledFontPath() {
		return bundledFallbackFontPath;
	}

	public String getFallbackFontPath() {
		return fallbackFontPath;
	}

	/**
	 * Sets the Fallback Font path to.
	 *
	 * @param fallbackFontPath The fallback Font path to set.
	 */
	public void setFallbackFontPath(String fallbackFontPath) {
		this.fallbackFontPath = fallbackFontPath;
	}

	/**
	 * Gets the Max limit of missing characters to fill for fallback fonts.
	 *
	 * @return The Max limit of missing characters to fill for fallback fonts.
	 */
	public int getMaxMissingCharsWord() {
		return wordMissingCharLimit;
	}

	/**
	 * Gets the Max limit of missing characters to fill for fallback fonts.
	 *
	 * @return The Max limit of missing characters to fill for fallback fonts.
	 */
	public int getMaxMissingCharsExcel() {
		return excelMissingCharLimit;
	}

	/**
	 * Gets the Max limit of missing characters to fill for fallback fonts.
	 *
	 * @return The Max limit of missing characters to fill for fallback fonts.
	 */
	public int getMaxMissingCharsPowerPoint() {
		return powerPointMissingCharLimit;
	}

	/**
	 * Sets the Max limit of missing characters to fill for fallback fonts to maxMissingChars.
	 *
	 * @param maxMissingChars The Max limit of missing characters to fill for fallback fonts.
	 */
	public void setMaxMissingCharsWord(int maxMissingChars) {
		this.wordMissingCharLimit = maxMissingChars;
	}

	/**
	 * Sets the Max limit of missing characters to fill for fallback fonts to maxMissingChars.
	 *
	 * @param maxMissingChars The Max limit of missing characters to fill for fallback fonts.
	 */
	public void setMaxMissingCharsExcel(int maxMissingChars) {
		this.excelMissingCharLimit = maxMissingChars;
	}

	/**
	 * Sets the Max limit of missing characters to fill for fallback fonts to maxMissingChars.
	 *
	 * @param maxMissingChars The Max limit of missing characters to fill for fallback fonts.
	 */
	public void setMaxMissingCharsPowerPoint(int maxMissingChars) {
		this.powerPointMissingCharLimit = maxMissingChars;
	}

	public boolean isEmbedFontsExcel() {
		return embedFontsExcel;
	}

	public void setEmbedFontsExcel(boolean embedFontsExcel) {
		this.embedFontsExcel = embedFontsExcel;
	}

	public boolean isEmbedFontsPowerPoint() {
		return embedFontsPowerPoint;
	}

	public void setEmbedFontsPowerPoint(boolean embedFontsPowerPoint) {
		this.embedFontsPowerPoint = embedFontsPowerPoint;
	}

	public FallbackFontPolicy getFallbackPolicyExcel() {
		return fallbackFontPolicyExcel;
	}

	public void setFallbackPolicyExcel(FallbackFontPolicy fallbackFontPolicyExcel) {
		this.fallbackFontPolicyExcel = fallbackFontPolicyExcel;
	}

	public FallbackFontPolicy getFallbackPolicyPowerPoint() {
		return fallbackFontPolicyPowerPoint;
	}

	public void setFallbackPolicyPowerPoint(FallbackFontPolicy fallbackFontPolicyPowerPoint) {
		this.fallbackFontPolicyPowerPoint = fallbackFontPolicyPowerPoint;
	}

	public String getFallbackPathExcel() {
		return fallbackPathExcel;
	}

	/**
	 * Sets the Fallback Font path to.
	 *
	 * @param fallbackFontPathExcel The fallback Font path to set.
	 */
	public void setFallbackPathExcel(String fallbackFontPathExcel) {
		this.fallbackPathExcel = fallbackFontPathExcel;
	}

	public String getFallbackPathPowerPoint() {
		return fallbackPathPowerPoint;
	}

	/**
	 * Sets the Fallback Font path to.
	 *
	 * @param fallbackFontPathPowerPoint The fallback Font path to set.
	 */
	public void setFallbackPathPowerPoint(String fallbackFontPathPowerPoint) {
		this.fallbackPathPowerPoint = fallbackFontPathPowerPoint;
	}

	public boolean isExcelPaging() {
		return excelPaging;
	}

	public void setExcelPaging(boolean excelPaging) {
		this.excelPaging = excelPaging;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public boolean isEmbedFonts() {
		return embedFonts;
	}

	/**
	 * Sets the font retry count.
	 *
	 * @param fontRetryCount The font retry count.
	 */
	public void setFontRetryCount(int fontRetryCount) {
		this.fontRetryCount = fontRetryCount;
	}

	/**
	 * Gets the font retry count.
	 *
	 * @return The font retry count.
	 */
	public int getFontRetryCount() {
		return fontRetryCount;
	}

	/**
	 * Gets the Excel Max Pages property
	 *
	 * @return The Excel Max Pages property
	 */
	/**
	 * True when a Word conversion creates bookmarks for the headings.
	 */
	public boolean isBookmarkHeadings() {
		return bookmarkHeadings;
	}

	public boolean getNonTableContent() {
		return nonTableContent;
	}

	/**
	 * Sets whether a Word conversion creates bookmarks for the headings.
	 */
	public void setBookmarkHeadings(boolean bookmarkHeadings) {
		this.bookmarkHeadings = bookmarkHeadings;
	}

	/**
	 * Sets whether a PDF to Excel conversion keeps the content outside tables.
	 */
	public void setNonTableContent(boolean nonTableContent) {
		this.nonTableContent = nonTableContent;
	}

	public int getExcelMaxPages() {
		return excelMaxPages;
	}

	/**
	 * Sets Excel Max Pages property
	 *
	 * @param excelMaxPages The Excel Max Pages property
	 */
	public void setExcelMaxPages(int excelMaxPages) {
		this.excelMaxPages = excelMaxPages;
	}

	/**
	 * Gets Excel Paging Mode
	 *
	 * @return The Excel Paging Mode
	 */
	public ExcelConvertOptions.Paging getExcelPagingMode() {
		return excelPagingMode;
	}

	/**
	 * Sets Excel Paging Mode
	 *
	 * @param excelPagingMode The Excel Paging Mode
	 */
	public void setExcelPagingMode(ExcelConvertOptions.Paging excelPagingMode) {
		this.excelPagingMode = excelPagingMode;
	}

	public double getUserMultiplier() {
		return userMultiplier;
	}

	public double getScalingMultiplier() {
		return scalingMultiplier;
	}

	/**
	 * Sets scaling factor used to adjust font and icon size for scaled screens
	 *
	 * @param scalingMultiplier
	 */
	public void setScalingMultiplier(double scalingMultiplier) {
		this.scalingMultiplier = scalingMultiplier;
	}

	public double getFontMultiplier() {
		return fontMultiplier;
	}

	/**
	 * Sets screen font multiplier
	 *
	 * @param fontMultiplier
	 */
	public void setFontMultiplier(double fontMultiplier) {
		this.fontMultiplier = fontMultiplier;
	}

	public double getDefaultScale() {
		return defaultScale;
	}

	/**
	 * Determine if we should show the security save warning
	 *
	 * @return
	 */
	public boolean isShowSecuritySaveWarning() {
		return showSecuritySaveWarning;
	}

	/**
	 * Determine if we should show the security save warning
	 *
	 * @param showSecuritySaveWarning
	 */
	public void setShowSecuritySaveWarning(boolean showSecuritySaveWarning) {
		this.showSecuritySaveWarning = showSecuritySaveWarning;
	}

	/**
	 * Gets the max documents that can be opened. Default is 50.
	 *
	 * @return The max documents we can open.
	 */
	public int getMaxDocumentCount() {
		return maxDocumentCount;
	}

	public int getDefaultScreenResolution() {
		return defaultScreenResolution;
	}

	/**
	 * A null node means no font settings were stored, so the defaults built from the substitution
	 * table are used.
	 */
	protected void loadFontSettings(ActionSettings node) {
		if (node != null) {
			this.fontSettings = FontReplacementSettings.fromNode(node);
		} else {
			this.fontSettings = defaultFontSettings();
		}
	}
	
	/**
	 * Builds one replacement per substitution entry, in HashMap iteration order, which is
	 * unspecified. Every default entry gets false and true for the two flags.
	 */
	public FontReplacementSettings defaultFontSettings() {
		Map<String, String> fontSubsititutions = getFontSubstitutions();
		
		FontReplacementSettings fontSettings = new FontReplacementSettings();
		
		List<FontReplacementSettings.FontMapping> fontInfos = new ArrayList<FontReplacementSettings.FontMapping>();
		
		for (String cjkFont : fontSubsititutions.keySet()) {
			fontInfos.add(new FontReplacementSettings.FontMapping(cjkFont, fontSubsititutions.get(cjkFont), false, true));
		}
		
		fontSettings.setReplacements(fontInfos);
		
		return fontSettings;
	}

	public FontReplacementSettings getFontSettings() {
		return this.fontSettings;
	}

	public void setFontSettings(FontReplacementSettings settings) {
		this.fontSettings = settings;
	}

	/**
	 * Nothing is added when the node is null or when no font settings have been loaded or set.
	 */
	protected void saveFontSettings(ActionSettings node) {
		if (node != null) {
			if (this.fontSettings != null) {
				node.addChild(FontReplacementSettings.toNode(this.fontSettings));
			}
		}
	}

	protected void loadCjkFontNames(ActionSettings node) {
		if (node != null) {
			Enumeration<String> e = node.getPropertyNames();
			while (e.hasMoreElements()) {
				String property = e.nextElement();

				String value = node.get(property);

				// Properties other than the seeded CJK keys, and null values, are skipped.
				// Accepted values go into both the map and CjkFontRegistry.
				if (cjkFontMap.containsKey(property) && value != null) {
					cjkFontMap.put(property, value);

					// set new font name
					CjkFontRegistry.setFontName(property, value);
				}
			}
		}
	}

	protected void saveCjkFontNames(ActionSettings node) {
		if (node != null) {
			Set<String> keys = cjkFontMap.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String type = i.next();
				String name = cjkFontMap.get(type);

				// Blank names are not written, so a type left at its empty default is absent from
				// the saved node.
				if (name != null && name.length() > 0) {
					node.put(type, name);
				}
			}
		}
	}

	/**
	 * Gets an unmodifiable map of the cjk font types and associated font names
	 * &lt;type, fontName&gt;. By default, fontName is a blank string.
	 *
	 * @return unmodifiable map of cjk font information
	 */
	public Map<String, String> getCjkFontMap() {
		// A read-only view of the live map, so later setCjkFont calls show through it.
		return Collections.unmodifiableMap(cjkFontMap);
	}

	/**
	 * Sets the fontName for a supported cjk font type. See getCjkFontMap
	 * to get the list of types.
	 *
	 * @param type the cjk font type to set the font name for
	 * @param fontName the font name
	 */
	public void setCjkFont(String type, String fontName) {
		// Both arguments must be non-null, and the type must be one of the keys seeded in the
		// constructor; otherwise IllegalArgumentException is thrown. Only the map changes here;
		// CjkFontRegistry is updated only by loadCjkFontNames.
		if (type != null && fontName != null) {
			if (cjkFontMap.containsKey(type)) {
				cjkFontMap.put(type, fontName);
			} else {
				throw new IllegalArgumentException("invalid cjk font type: "
					+ type);
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Determine if the SS dialog is shown
	 *
	 * @return True if the SS dialog is shown, false if not.
	 */
	public boolean isSsShowDialog() {
		return ssShowDialog;
	}

	/**
	 * Sets if the SS dialog is shown.
	 *
	 * @param ssShowDialog
	 */
	public void setSsShowDialog(boolean ssShowDialog) {
		this.ssShowDialog = ssShowDialog;
	}

	/**
	 * Determine if we should save image
	 *
	 * @return True if we should save image.
	 */
	public boolean isSsSaveImage() {
		return ssSaveImage;
	}

	/**
	 * Set save image flag
	 *
	 * @param ssSaveImage True for saving image.
	 */
	public void setSsSaveImage(boolean ssSaveImage) {
		this.ssSaveImage = ssSaveImage;
	}

	/**
	 * Gets the SS print flag
	 *
	 * @return True if SS print is set.
	 */
	public boolean isSsPrint() {
		return ssPrint;
	}

	/**
	 * Sets the SS print flag
	 *
	 * @param ssPrint
	 */
	public void setSsPrint(boolean ssPrint) {
		this.ssPrint = ssPrint;
	}

	/**
	 * Gets the SS image format.
	 *
	 * @return The SS image format.
	 */
	public String getSsImageFormat() {
		return ssImageFormat;
	}

	/**
	 * Sets the SS image format.
	 *
	 * @param ssImageFormat
	 */
	public void setSsImageFormat(String ssImageFormat) {
		this.ssImageFormat = ssImageFormat;
	}

	/**
	 * Gets the SS folder.
	 *
	 * @return The SS folder.
	 */
	public String getSsFolder() {
		return ssFolder;
	}

	/**
	 * Gets the usage counter.
	 *
	 * @return The usage count.
	 */
	public int getUsageCounter() {
		return usageCounter;
	}

	/**
	 * Increases the usage counter.
	 */
	public void incrementUsageCounter() {
		++usageCounter;
	}

	/**
	 * Sets the SS folder.
	 *
	 * @param ssFolder
	 */
	public void setSsFolder(String ssFolder) {
		this.ssFolder = ssFolder;
	}

	/**
	 * Gets the stop select tool name.
	 *
	 * @return The stop select tool name.
	 */
	public String getStopSelectTool() {
		return stopSelectTool;
	}

	/**
	 * Sets stop select tool name.
	 *
	 * @param stopSelectTool
	 */
	public void setStopSelectTool(String stopSelectTool) {
		this.stopSelectTool = stopSelectTool;
	}

	/**
	 * Determines if we should keep the tool active.
	 *
	 * @return True if tool should be kept active, false if not.
	 */
	public boolean isToolsKeepActive() {
		return toolsKeepActive;
	}

	/**
	 * Sets if we should keep the tool active.
	 *
	 * @param toolsKeepActive True if tool should be kept active.
	 */
	public void setToolsKeepActive(boolean toolsKeepActive) {
		this.toolsKeepActive = toolsKeepActive;
	}

	/**
	 * Returns the custom tool if one is set, otherwise the stop select tool.
	 *
	 * @return
	 */
	public String getCustomTool() {
		// A null customTool falls back to the current stop-select tool, so null is returned only
		// if both are null.
		return customTool == null ? getStopSelectTool() : customTool;
	}

	/**
	 * Sets a custom tool.
	 *
	 * @param customTool
	 */
	public void setCustomTool(String customTool) {
		this.customTool = customTool;
	}

	/**
	 * Determines if we are using the ribbon toolbars.
	 *
	 * @return True if using ribbon toolbars, false otherwise.
	 */
	public boolean isRibbonToolbars() {
		return ribbonToolbars;
	}

	/**
	 * Determine if we use the ribbon toolbars. Default is true.
	 *
	 * @param ribbonToolbars True if we are using ribbon tool bars true.
	 */
	public void setRibbonToolbars(boolean ribbonToolbars) {
		if (this.ribbonToolbars != ribbonToolbars) {
			UsageStats.ribbonToolbarChanges++;
		}
		this.ribbonToolbars = ribbonToolbars;
	}

	/**
	 * Determines if we have labels on buttons.
	 *
	 * @return True if labels on buttons, false otherwise.
	 */
	public boolean isToolButtonLabels() {
		return toolButtonLabels;
	}

	/**
	 * Sets if we should have labels on buttons.
	 *
	 * @param toolButtonLabels
	 */
	public void setToolButtonLabels(boolean toolButtonLabels) {
		if (toolButtonLabels != this.toolButtonLabels) {
			UsageStats.toolButtonLabelChanges++;
		}
		this.toolButtonLabels = toolButtonLabels;
	}

	/**
	 * Determines if ribbon toolbar should be minimized.
	 *
	 * @return True if minimized, false otherwise.
	 */
	public boolean isRibbonMinimized() {
		return ribbonMinimized;
	}

	/**
	 * Determines if ribbon toolbar should be minimized.
	 *
	 * @param minimize True if we need to minimize the ribbon bars.
	 */
	public void setRibbonMinimized(boolean minimize) {
		this.ribbonMinimized = minimize;
	}

	/**
	 * Gets flag if we should be using tab tips.
	 *
	 * @return True if we should use tips, false if not.
	 */
	public boolean isTabTips() {
		return tabTips;
	}

	/**
	 * Sets tab tips flag.
	 *
	 * @param tabTips True if we should turn on tab tips.
	 */
	public void setTabTips(boolean tabTips) {
		if (tabTips != this.tabTips) {
			UsageStats.tabTipChanges++;
		}
		this.tabTips = tabTips;
	}

	/**
	 * Gets flag if we should use tabs for multiple documents.
	 *
	 * @return True if we should use tabs.
	 */
	public boolean isTabs() {
		return tabs;
	}

	/**
	 * Determines if we are turning on Tabs for multiple documents.
	 *
	 * @param tabs True if turning tabs on.
	 */
	public void setTabs(boolean tabs) {
		if (tabs != this.tabs) {
			UsageStats.tabChanges++;
		}
		this.tabs = tabs;
	}

	/**
	 * Determines if we should use same window for multiple documents.
	 *
	 * @return True for using same window, false otherwise.
	 */
	public boolean isSameWindow() {
		return sameWindow;
	}

	/**
	 * Sets same window flag.
	 *
	 * @param sameWindow True for using same window.
	 */
	public void setSameWindow(boolean sameWindow) {
		this.sameWindow = sameWindow;
	}

	public void setRestoreSession(boolean restoreSession) {
		this.restoreSession = restoreSession;
	}

	public boolean isRestoreSession() {
		return restoreSession;
	}

	/**
	 * Delegates to UsageIdStore and neither reads nor writes the usageId field returned by
	 * getUsageId.
	 */
	public String getUsageIdValue() {
		return UsageIdStore.getId();
	}

	public void setUsageIdValue(String usageId) {
		UsageIdStore.setId(usageId);
	}

	public boolean isShowCloseTabsWarning() {
		return showCloseTabsWarning;
	}

	public void setShowCloseTabsWarning(boolean showCloseTabsWarning) {
		this.showCloseTabsWarning = showCloseTabsWarning;
	}

	public boolean isShowDeleteAnnotsWarning() {
		return showDeleteAnnotsWarning;
	}

	public void setShowDeleteAnnotsWarning(boolean showDeleteAnnotsWarning) {
		this.showDeleteAnnotsWarning = showDeleteAnnotsWarning;
	}

	public ActionSettings getAnnotPaneView() {
		// Created lazily under the AnnotPaneView key, so callers always get a node even when none
		// was loaded.
		if (annotPaneView == null) {
			annotPaneView = new ActionSettings(annotPaneViewKey);
		}
		return annotPaneView;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * Determines if Keep alive is enabled.
	 *
	 * @param keepAliveEnabled True if KA is enabled, false if not.
	 */
	public void setKeepAliveEnabled(boolean keepAliveEnabled) {
		// The log line and the counter both happen only on an actual change.
		if (this.keepAliveEnabled != keepAliveEnabled) {
			AppLog.log("Keep Alive changed: " + keepAliveEnabled);
			UsageStats.keepAliveChanges++;
		}
		this.keepAliveEnabled = keepAliveEnabled;
	}

	public boolean isKeepAliveActive() {
		// Dev mode always reports keep-alive as inactive, whatever the stored flag says.
		return keepAliveEnabled && !Logger.isDevMode();
	}

	/**
	 * Determines if we have a mini-message active.
	 *
	 * @return True if mini message being shown, false otherwise.
	 */
	public boolean hasMiniMessage() {
		return miniMessage != null;
	}

	/**
	 * Will grab the ID of the last MiniMessage
	 *
	 * @return the last MiniMessage ID.
	 */
	public int getLastMiniMessageId() {
		return lastMiniMessageId;
	}

	/**
	 * Sets the ID of the last shown mini message
	 *
	 * @param lastMiniMessageId
	 */
	public void setLastMiniMessageId(int lastMiniMessageId) {
		this.lastMiniMessageId = lastMiniMessageId;
	}

	/**
	 * Sets Mini Message
	 *
	 * @param miniMessage
	 */
	public void setMiniMessage(String miniMessage) {
		this.miniMessage = miniMessage;
	}

	/**
	 * Gets Mini Message
	 *
	 * @return mini message
	 */
	public String getMiniMessage() {
		return miniMessage;
	}

	/**
	 * Sets the end date for a MiniMessage.
	 *
	 * @param date
	 */
	public void setMiniEndDate(String date) {
		this.miniEndDate = date;
	}

	protected void checkMiniMessage() {
		clearExpiredMiniMessage();
	}

	protected void clearExpiredMiniMessage() {

		// A null end date means the mini message is never cleared by this method.
		if (miniEndDate != null) {
			Calendar now = Calendar.getInstance();
			int nowDay = now.get(Calendar.DATE);
			int nowMonth = now.get(Calendar.MONTH);
			int nowYear = now.get(Calendar.YEAR);

			// Clearing and then setting only year, month and day drops the time of day. Both
			// calendars then sit at midnight, so the comparison below is by whole day.
			now.clear();
			now.set(nowYear, nowMonth, nowDay);

			// end date is formatted as yyyy?MM?dd
			Calendar endDay = Calendar.getInstance();
			endDay.clear();
			// The end date is read at fixed offsets: year from characters 0-3, month from 5-6 and
			// day from 8-9. The characters at 4 and 7 are never read, so any separator works, but
			// the string must be at least ten characters long.
			int year = ColorUtil.toInt(miniEndDate.substring(0, 4));
			// Calendar months are zero-based, so a stored month of 03 becomes 2.
			int month = ColorUtil.toInt(miniEndDate.substring(5, 7)) - 1;
			int day = ColorUtil.toInt(miniEndDate.substring(8, 10));
			endDay.set(year, month, day);

			// The message is cleared only once today is strictly after the end day. It still shows
			// on the end day itself and disappears from the next day on.
			if (now.after(endDay)) {
				setMiniMessage(null);
			}
		}
	}

	/**
	 * Determines if the last message is shown.
	 *
	 * @return
	 */
	public boolean isLastMessageShown() {
		return lastMessageShown;
	}

	/**
	 * Sets if last message shown or not.
	 *
	 * @param lastMessageShown
	 */
	public void setLastMessageShown(boolean lastMessageShown) {
		this.lastMessageShown = lastMessageShown;
	}

	/**
	 * Gets last shown message ID.
	 *
	 * @return
	 */
	public int getLastMessageId() {
		return lastMessageId;
	}

	/**
	 * Sets last shown message ID.
	 *
	 * @param lastMessageId
	 */
	public void setLastMessageId(int lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	/**
	 * Gets last modified time of message file.
	 *
	 * @return
	 */
	public long getMessageFileModified() {
		return messageFileModified;
	}

	/**
	 * Sets last modified time of message file.
	 *
	 * @param messageFileModified
	 */
	public void setMessageFileModified(long messageFileModified) {
		this.messageFileModified = messageFileModified;
	}

	/**
	 * Determines if messaging is enabled.
	 *
	 * @return True is messaging enabled, false if not.
	 */
	public boolean isEnableMessaging() {
		return enableMessaging;
	}

	/**
	 * Enables messaging.
	 *
	 * @param enableMessaging True if messaging is enabled.
	 */
	public void setEnableMessaging(boolean enableMessaging) {
		if (enableMessaging != this.enableMessaging) {
			UsageStats.messagingChanges++;
		}
		this.enableMessaging = enableMessaging;
	}

	/**
	 * Gets last message time.
	 *
	 * @return
	 */
	public long getLastMessageTime() {
		return lastMessageTime;
	}

	/**
	 * Sets last message time.
	 *
	 * @param lastMessageTime
	 */
	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	/**
	 * Gets last modified.
	 *
	 * @return
	 */
	public long getLastModified() {
		return paywallLastModified;
	}

	/**
	 * Sets last modified.
	 *
	 * @param lastModified
	 */
	public void setLastModified(long lastModified) {
		this.paywallLastModified = lastModified;
	}

	/**
	 * Gets message update time.
	 *
	 * @return
	 */
	public long getMessageFileUpdate() {
		return messageFileUpdate;
	}

	/**
	 * Sets message update time.
	 *
	 * @param messageFileUpdate
	 */
	public void setMessageFileUpdate(long messageFileUpdate) {
		this.messageFileUpdate = messageFileUpdate;
	}

	/**
	 * Gets the CAU time.
	 *
	 * @return The CAU time.
	 */
	public long getPaywallLastModified() {
		return lastModified;
	}

	/**
	 * Sets the CAU time.
	 *
	 * @param paywallLastModified
	 */
	public void setPaywallLastModified(long paywallLastModified) {
		this.lastModified = paywallLastModified;
	}

	/**
	 * Gets available display locales.
	 *
	 * @return
	 */
	public static List<Locale> getAvailableLocales() {
		// Only DateFormat locales whose language is in the list below are offered. Every country
		// variant of such a language is kept.
		Locale[] localeArray = DateFormat.getAvailableLocales();

		List<String> langWhiteList = new ArrayList<String>();
		langWhiteList.add(englishLanguageCode);
		langWhiteList.add(spanishLanguageCode);
		langWhiteList.add(frenchLanguageCode);
		langWhiteList.add(germanLanguageCode);
		langWhiteList.add(italianLanguageCode);
		langWhiteList.add(japaneseLanguageCode);
		langWhiteList.add(portugueseLanguageCode);
		langWhiteList.add(chineseLanguageCode);
		langWhiteList.add(koreanLanguageCode);

		List<Locale> locales = new ArrayList<Locale>();

		for (Locale l : localeArray) {
			if (langWhiteList.contains(l.getLanguage())) {
				locales.add(l);
			}
		}

		// Sorted by display name in the current default locale, so the order changes with the
		// JVM's default language.
		Collections.sort(locales, new Comparator<Locale>() {
			@Override
			public int compare(Locale locale1, Locale locale2) {
				return locale1.getDisplayName().compareTo(locale2.getDisplayName());
			}
		});

		return locales;
	}

	/**
	 * gets email preference. OS Mail or PDF Studio Mail.
	 *
	 * @return
	 */
	public String getEmailPref() {
		return emailPref;
	}

	/**
	 * Sets email preference.
	 *
	 * @param emailPref
	 */
	public void setEmailPref(String emailPref) {
		this.emailPref = emailPref;
	}

	/**
	 * Gets the email no attach setting.
	 *
	 * @return The email no attach setting.
	 */
	public String getEmailNoAttach() {
		return emailNoAttach;
	}

	/**
	 * Sets the email no attach setting.
	 *
	 * @param emailNoAttach
	 */
	public void setEmailNoAttach(String emailNoAttach) {
		this.emailNoAttach = emailNoAttach;
	}

	/**
	 * Gets email command.
	 *
	 * @return
	 */
	public String getEmailCommand() {
		return emailCommand;
	}

	/**
	 * Sets email command.
	 *
	 * @param emailCommand
	 */
	public void setEmailCommand(String emailCommand) {
		this.emailCommand = emailCommand;
	}

	/**
	 * Sets SMTP server setting.
	 *
	 * @param smtpServer
	 */
	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	/**
	 * Get SMTP server setting.
	 *
	 * @return
	 */
	public String getSmtpServer() {
		return smtpServer;
	}

	/**
	 * Sets SMTP port number.
	 *
	 * @param smtpPort SMTP port.
	 */
	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	/**
	 * Gets SMTP port number.
	 *
	 * @return
	 */
	public int getSmtpPort() {
		return smtpPort;
	}

	/**
	 * Sets SMTP Start TLS setting.
	 *
	 * @param smtpStartTls True if SMTP should be started in TLS mode.
	 */
	public void setSmtpStartTls(boolean smtpStartTls) {
		this.smtpStartTls = smtpStartTls;
	}

	public boolean isSmtpStartTls() {
		return smtpStartTls;
	}

	public void setSmtpAuthRequired(boolean smtpAuthRequired) {
		this.smtpAuthRequired = smtpAuthRequired;
	}

	public boolean isSmtpAuthRequired() {
		return smtpAuthRequired;
	}

	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}

	public String getSmtpUserName() {
		return smtpUserName;
	}

	public void setSmtpUserEmail(String smtpUserEmail) {
		this.smtpUserEmail = smtpUserEmail;
	}

	public String getSmtpUserEmail() {
		return smtpUserEmail;
	}

	public void setSmtpRememberPassword(boolean smtpRememberPassword) {
		this.smtpRememberPassword = smtpRememberPassword;
	}

	public boolean isSmtpRememberPassword() {
		return smtpRememberPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpDisplayName(String smtpDisplayName) {
		this.smtpDisplayName = smtpDisplayName;
	}

	public String getSmtpDisplayName() {
		return smtpDisplayName;
	}

	public void setBccEnabled(boolean bccEnabled) {
		this.bccEnabled = bccEnabled;
	}

	public boolean isBccEnabled() {
		return bccEnabled;
	}

	/**
	 * Gets email List for autocompletion.
	 *
	 * @return
	 */
	public synchronized List<CaseInsensitiveKey> getEmailHints() {
		// Created lazily under the instance lock. The first caller reads the gzip UTF-8 file, one
		// address per line, into a list kept sorted by the case-insensitive comparator.
		if (emailHints == null) {
			emailHints = new SortedList<CaseInsensitiveKey>(new Vector<CaseInsensitiveKey>(), CaseInsensitiveKey.getComparator());

			// attempt to read in and initialize emailHints
			try {
				File emailFile = new File(getAppDataDir(), "emailhints");
				if (emailFile.exists()) {
					FileInputStream fis = new FileInputStream(emailFile);
					try {
					GZIPInputStream gis = new GZIPInputStream(fis);
					BufferedReader reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));

					String email = null;
					// Reading stops at end of file or at the first empty line, so entries after an
					// empty line are not loaded.
					while ((email = reader.readLine()) != null && email.length() != 0) {
						emailHints.add(new CaseInsensitiveKey(email));
					}

					reader.close();
					} finally {
						fis.close();
					}
				}
			} catch (IOException e) {
			    if(Logger.isDebug()) {
			        e.printStackTrace();
			    }
			}
		}

		// Returns the live list, not a copy. Only addEmailHints sets emailHintsChanged, and
		// saveEmailHints requires that flag.
		return emailHints;
	}

	/**
	 * Writes the files kept beside the settings file: the e-mail address hints, and the stamps with
	 * the signatures and initials.
	 */
	protected void saveAuxiliaryFiles() throws IOException {
		saveEmailHints();
		saveSignAndInitials();
	}

	protected void saveEmailHints() throws IOException {
		// Nothing is written unless the list was loaded, is non-empty and had an entry added
		// through addEmailHints. An empty list therefore never overwrites the file.
		if (emailHints != null && emailHints.size() > 0 && emailHintsChanged) {
			GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(new File(getAppDataDir(), "emailhints")));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gos, "UTF-8"));
			try {
			Iterator<CaseInsensitiveKey> iter = emailHints.iterator();
			while (iter.hasNext()) {
				CaseInsensitiveKey email = iter.next();
				// The format must match the reader: one entry per line, UTF-8 inside gzip. No
				// entry may be empty, because the reader stops at the first empty line.
				writer.write(email.toString());
				writer.newLine();
			}
			} finally {
				writer.close();
			}
		}
	}

	/**
	 * Adds email addresses to email hints.
	 *
	 * @param addresses
	 */
	public void addEmailHints(String addresses) {
		List<CaseInsensitiveKey> hints = getEmailHints();
		// Addresses may be separated by commas or semicolons in any mix, and each token is
		// trimmed. Two addresses separated by "; " give two entries.
		StringTokenizer tokenizer = new StringTokenizer(addresses, ",;");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			if (token.length() == 0) {
				continue;
			}
			CaseInsensitiveKey email = new CaseInsensitiveKey(token);
			// Duplicates are judged by CaseInsensitiveKey equality. Only an entry that is actually
			// added marks the hints as changed.
			if (!hints.contains(email)) {
				hints.add(email);
				emailHintsChanged = true;
			}
		}
	}

	/**
	 * Stamps, email hints and stored credentials all build their files on this directory, so it
	 * must be valid before any of them run.
	 */
	public abstract File getAppDataDir();

	public abstract void initializeApp(MainWindowApi mainWindow) throws Throwable;

	public abstract void saveApp() throws IOException;

	/**
	 * The feature defaults (FeatureDefaults), read from and written to the editor's settings tree.
	 */
	protected final AdditionalSettings additionalSettings = new AdditionalSettings();

	/**
	 * Keeps the feature defaults in a settings tree under their own node.
	 */
	protected static class AdditionalSettings {
		/**
		 * Reads the feature defaults of the tree; without their node they are cleared.
		 */
		public void load(ActionSettings root) {
			ActionSettings node = root.getChild(com.solvalio.pdfStudio.features.defaults.FeatureDefaults.NODE_NAME);
			com.solvalio.xml.XmlElement element = null;
			if (node != null) {
				element = new com.solvalio.xml.XmlElement();
				element.parse(node.toString());
			}
			com.solvalio.pdfStudio.features.defaults.FeatureDefaults.fromXML(element);
		}

		/**
		 * Adds the feature defaults to the tree, when there are any.
		 */
		public void save(ActionSettings root) {
			com.solvalio.xml.XmlElement element = com.solvalio.pdfStudio.features.defaults.FeatureDefaults.toXML();
			if (element.getChildren().size() != 0) {
				ActionSettings node = new ActionSettings();
				node.parse(element.toString());
				root.addChild(node);
			}
		}
	}

	/**
	 * Reads what the reader's settings file keeps beside its main settings: the feature defaults
	 * save writes under the root.
	 */
	/**
	 * Whether the operating system's personal certificates are offered as digital IDs (OSIDs).
	 */
	public boolean isOsIdsEnabled() {
		return osIdsEnabled;
	}

	public void setOsIdsEnabled(boolean enabled) {
		osIdsEnabled = enabled;
	}

	/**
	 * The user's own digital IDs (DigitalIDs): each a PKCS#12 file path and its display name.
	 */
	protected List<String[]> digitalIds = new ArrayList<>();

	public List<String[]> getDigitalIds() {
		return digitalIds;
	}

	protected void readExtraSettings(com.solvalio.xml.XmlElement root) {
		com.solvalio.pdfStudio.features.defaults.FeatureDefaults.fromXML(root.getChild(com.solvalio.pdfStudio.features.defaults.FeatureDefaults.NODE_NAME));
	}

	/**
	 * The editor's name for readExtraSettings: reads the feature defaults of the user's own
	 * settings tree, in the first pass of the load only.
	 */
	protected void loadDefaultOnlySettings(ActionSettings root) {
		additionalSettings.load(root);
	}

	/**
	 * Called after the settings file and the files beside it are written; a program that keeps
	 * files of its own writes them here.
	 */
	protected void saveAdditionalFiles() throws IOException {
	}

	/**
	 * The reader's name for saveAdditionalFiles, called at the end of its save.
	 */
	protected void onSettingsSaved() throws IOException {
		saveAdditionalFiles();
	}

	/**
	 * Copies line by line as UTF-8, replacing each line ending with the platform separator. The
	 * output always ends with a separator, even if the source did not. The whole file is held in
	 * memory before writing. Any exception is logged, not thrown, and a failure after dest is
	 * opened can leave it empty or partly written.
	 */
	protected void copyTextFile(File source, File dest) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), "UTF-8"));
			Writer out;
			try {
				out = new OutputStreamWriter(new FileOutputStream(dest), "UTF-8");
			} catch (IOException e) {
				reader.close();
				throw e;
			}
			try {
				String line;
				StringBuilder data = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					data.append(line);
					data.append(System.getProperty("line.separator"));
				}
				out.write(data.toString());
			} finally {
				reader.close();
				out.close();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Gets a file in the data folder.
	 *
	 * @param dataFileName
	 * @return the file in the data folder, even if not present
	 */
	public static File getDataFile(String dataFileName) {
		// Returns the path whether or not the file exists. Alternate brand mode changes only the
		// base directory.
		String baseDir;
		if (altBrandMode)
			baseDir = AppDirectories.getAltDataDir();
		else
			baseDir = AppDirectories.getDataDir();
		return new File(baseDir, dataFileName);
	}

	/**
	 * Gets a file in the admin data folder.
	 *
	 * @param dataFileName
	 * @return the file in the admin data folder, even if not present
	 */
	public static File getAdminDataFile(String dataFileName) {
		// The file goes in a folder named by the string form of Scope.ADMIN, under the admin base
		// directory for the current brand mode.
		String baseDir;
		if(altBrandMode)
			baseDir = AppDirectories.getAltAdminBaseDir() + File.separator + AppDirectories.Scope.ADMIN;
		else
			baseDir = AppDirectories.getAdminBaseDir() + File.separator + AppDirectories.Scope.ADMIN;
		return new File(baseDir, dataFileName);
	}

	public boolean isJxBrowserEnabled() {
		return jxBrowserEnabled;
	}

	public void setJxBrowserEnabled(boolean jxBrowserEnabled) {
		this.jxBrowserEnabled = jxBrowserEnabled;
	}

	public boolean isGoogleDriveEnabled() {
		return googleDriveEnabled;
	}

	public void setGoogleDriveEnabled(boolean googleDriveEnabled) {
		this.googleDriveEnabled = googleDriveEnabled;
	}

	public boolean isDropboxEnabled() {
		return dropboxEnabled;
	}

	public void setDropboxEnabled(boolean dropboxEnabled) {
		this.dropboxEnabled = dropboxEnabled;
	}

	public boolean isOneDriveEnabled() {
		return oneDriveEnabled;
	}

	public void setOneDriveEnabled(boolean oneDriveEnabled) {
		this.oneDriveEnabled = oneDriveEnabled;
	}

	public boolean isCloudDriveEnabled() {
		return cloudDriveEnabled;
	}

	public void setCloudDriveEnabled(boolean cloudDriveEnabled) {
		this.cloudDriveEnabled = cloudDriveEnabled;
	}

	public boolean isESignEnabled() {
		return eSignEnabled;
	}

	public void setESignEnabled(boolean eSignEnabled) {
		this.eSignEnabled = eSignEnabled;
	}

	public CloudAccountStore getStoredCredentials() {
		// Created on first use from the storedcredentials file in the app data dir. Later calls
		// reuse the same store.
		if (storedCredentials == null) {
			storedCredentials = new CloudAccountStore(new File(getAppDataDir().getAbsolutePath(), "storedcredentials"));
		}
		return storedCredentials;
	}

	public boolean isBindingOverride() {
		return overrideBinding;
	}

	public void setBindingOverride(boolean bindingOverride) {
		this.overrideBinding = bindingOverride;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	/**
	 * Returns true if we should override the Window Title
	 *
	 * @return
	 */
	public boolean isOverrideTitle() {
		return overrideTitle;
	}

	/**
	 * Sets if we override the Window Title
	 * @param overrideTitle
	 */
	public void setOverrideTitle(boolean overrideTitle) {
		this.overrideTitle = overrideTitle;
	}

	public boolean isTitleBar() {
		return titleBar;
	}

	public void setTitleBar(boolean titleBar) {
		this.titleBar = titleBar;
	}

	public boolean isCreateTempOnSave() {
		return createTempOnSave;
	}

	public void setCreateTempOnSave(boolean createTempOnSave) {
		this.createTempOnSave = createTempOnSave;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isCreateLinksFromUrls() {
		return createLinksFromUrls;
	}

	public void setCreateLinksFromUrls(boolean createLinksFromUrls) {
		this.createLinksFromUrls = createLinksFromUrls;
	}

	public ColorPreferences getColorPrefs() {
		return this.colorPrefs;
	}

	/**
	 * Applies the color preferences to the renderer.
	 */
	public void applyColorPrefs() {
		// set the prefs
		ColorFilter.setMode(colorPrefs.getColorMode());
		// set the highlight colors
		if(this.colorPrefs.isCustomHighlight()) {
			// With custom highlight on, the array must hold at least two colours: index 0 is the
			// fill and index 1 the border.
			Color[] colors = colorPrefs.getHighlightColors();
			HighlightColors.setFillColor(colors[0]);
			HighlightColors.setBorderColor(colors[1]);
		} else {
			HighlightColors.setFillColor(this.colorPrefs.getHighlightFill());
			HighlightColors.setBorderColor(this.colorPrefs.getHighlightBorder());
		}

		// set annotation colors
		HighlightColors.setAnnotationFillColor(this.colorPrefs.getAnnotationFill());
		HighlightColors.setAnnotationBorderColor(this.colorPrefs.getAnnotationBorder());
	}

	/**
	 *
	 * @return the installerArchive compiler variable, false if it cannot be read.
	 */
	public static boolean isInstallerArchive() {
		// A failure of any Throwable type yields false instead of propagating. This method runs
		// from static initialisers, where an escaping exception would make class initialisation
		// fail.
		try {
			// Boolean.parseBoolean returns true only for "true" in any case; null or any other
			// text gives false.
			return Boolean.parseBoolean(Variables.getCompilerVariable("installerArchive"));
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 *
	 * @return List of String favorite folders
	 */
	public Collection<String> getFavoriteFolders() {
		// Returns the live set, not a copy. LinkedHashSet keeps insertion order and ignores a
		// folder that is already present.
		return this.favoriteFolders;
	}

	public void addFavoriteFolder (String ff) {
		this.favoriteFolders.add(ff);
	}

	public void removeFavoriteFolder (String ff) {
		this.favoriteFolders.remove(ff);
	}

	public long getAutoSaveDelay() {
		return this.autoSaveDelay;
	}

	public void setAutoSaveDelay(long autoSaveDelay) {
		this.autoSaveDelay = autoSaveDelay;
	}

	public boolean isAutoSaveEnabled() {
		return this.autoSaveEnabled;
	}

	public void setAutoSaveEnabled(boolean autoSaveEnabled) {
		this.autoSaveEnabled = autoSaveEnabled;
	}

	public boolean isShowCommentBubble() {
		return this.showCommentBubble;
	}

	public void setShowCommentBubble(boolean showCommentBubble) {
		this.showCommentBubble = showCommentBubble;
	}

	public boolean isUseNativeWindowDecorations() {
		return useNativeWindowDecorations;
	}

	public void setUseNativeWindowDecorations(boolean useNativeWindowDecorations) {
		this.useNativeWindowDecorations = useNativeWindowDecorations;
	}

	public boolean isEnhanceThinLines() {
		return enhanceThinLines;
	}

	public void setEnhanceThinLines(boolean enhanceThinLines) {
		this.enhanceThinLines = enhanceThinLines;
	}

	/**
	 * Determine if the hand tool should zoom.
	 *
	 * @return True if the hand tool should zoom.
	 */
	public boolean isHandShouldZoom() {
		return handShouldZoom;
	}

	/**
	 * Sets if the hand tool should zoom.
	 *
	 * @param handShouldZoom True if the hand tool should zoom.
	 */
	public void setHandShouldZoom(boolean handShouldZoom) {
		this.handShouldZoom = handShouldZoom;
	}

	public void setDisplayScale(String displayScale) {
		this.displayScale = displayScale;
	}

	public String getDisplayScale() {
		return displayScale;
	}

	public boolean isAlternateSpellCheck() {
		return spellCheckActive;
	}

	public boolean isSendUsageData() {
		return sendUsageData;
	}

	public void setSendUsageData(boolean sendUsage) {
		// Analytics is switched before the flag is stored, on every call, even when the value is
		// unchanged.
		HeapAnalytics.getInstance().setEnabled(sendUsage);
		this.sendUsageData = sendUsage;
	}

	public String getUsageId() {
		return usageId;
	}

	public boolean isSpellCheckStarted() {
		return spellCheckStarted;
	}

	public PdfLibrary getPdfLibrary() {
		return this.pdfLibrary;
	}

	public void setPdfLibrary(PdfLibrary pdfLibrary) {
		this.pdfLibrary = pdfLibrary;
	}

	public boolean isEnableSpellCheck() {
		return enableSpellCheck;
	}

	public void setEnableSpellCheck(boolean enableSpellCheck) {
		if (this.enableSpellCheck != enableSpellCheck) {
			UsageStats.spellCheckChanges++;
		}
		this.enableSpellCheck = enableSpellCheck;
	}

	public boolean isIgnoreAllCaps() {
		return ignoreAllCaps;
	}

	public void setIgnoreAllCaps(boolean ignoreAllCaps) {
		this.ignoreAllCaps = ignoreAllCaps;
	}

	public boolean isIgnoreNumbers() {
		return ignoreNumbers;
	}

	public void setIgnoreNumbers(boolean ignoreNumbers) {
		this.ignoreNumbers = ignoreNumbers;
	}

	public Color getSpellCheckColor() {
		// If the alpha byte is 0xff the colour is fully opaque and goes through the one-argument
		// constructor. Any other alpha is kept, so 0x80FF0000 yields red at about half opacity.
		if ((spellCheckColor & 0xff000000) == 0xff000000) {
			return new Color(spellCheckColor);
		} else {
			return new Color(spellCheckColor, true);
		}
	}

	public void setSpellCheckColor(Color spellCheckColor) {
		// getRGB includes the alpha byte, and getSpellCheckColor reads it back.
		this.spellCheckColor = spellCheckColor.getRGB();
	}

	public String getSpellCheckDictionaries() {
		return spellCheckDictionaries;
	}

	public void setSpellCheckDictionaries(String spellCheckDictionaries) {
		this.spellCheckDictionaries = spellCheckDictionaries;
	}

	public StampAppearance getLastStampAppearance() {
		return lastStampAppearance;
	}

	public SignatureStamp getSignatureStamp() {
		return signatureStamp;
	}

	// The last used stamp and signature, under the names the stamp menus use.
	public StampAppearance getDefaultStamp() {
		return getLastStampAppearance();
	}

	public void setDefaultStamp(StampAppearance stamp) {
		lastStampAppearance = stamp;
	}

	public StampAppearance getActiveStamp() {
		return getLastStampAppearance();
	}

	public SignatureStamp getSelectedStamp() {
		return getSignatureStamp();
	}

	/**
	 * Sets the stamp getSelectedStamp gives; null when none is selected.
	 */
	public void setSelectedStamp(SignatureStamp stamp) {
		signatureStamp = stamp;
	}

	public SignatureStamp getActiveSignature() {
		return getSignatureStamp();
	}

	/**
	 * The stamp the stamp tool places: the one used last.
	 */
	public StampAppearance getStampList() {
		return getActiveStamp();
	}

	/**
	 * The signature stamp the fast-sign tool places.
	 */
	public SignatureStamp getFastSignList() {
		return getSignatureStamp();
	}

	public CloudAccountStore getCloudAccounts() {
		return getStoredCredentials();
	}

	public StampAppearance getStampsDocument() {
		return stampsDocument;
	}

	public void setStampsDocument(StampAppearance stampsDocument) {
		this.stampsDocument = stampsDocument;
	}

	public boolean isUseStampName() {
		return useStampName;
	}

	public void setUseStampName(boolean useStampName) {
		this.useStampName = useStampName;
	}

	public DefaultTreeModel getStampsTreeModel() {
		return stampStore.getTreeModel(true);
	}

	public DefaultTreeModel getStampsTreeModelAll() {
		return stampStore.getTreeModel(false);
	}

	/**
	 * The saved signatures and initials (the appearance store of the signature manager).
	 */
	public DefaultTreeModel getTreeModel() {
		return getStampsTreeModelAll();
	}

	/**
	 * The signature fast sign places: the one selected.
	 */
	public SignatureStamp getDefaultAppearance() {
		return getSignatureStamp();
	}

	public void setDefaultAppearance(SignatureStamp signature) {
		signatureStamp = signature;
	}

	/**
	 * Reads the signatures and initials again in place of those loaded (the settings can be
	 * initialized more than once).
	 */
	public void reloadSignAndInitials() throws Throwable {
		((javax.swing.tree.DefaultMutableTreeNode) getStampsTreeModelAll().getRoot()).removeAllChildren();
		loadSignAndInitials();
	}

	public boolean isUseCustomStampPreview() {
		return useCustomStampPreview;
	}

	public void setUseCustomStampPreview(boolean useCustomStampPreview) {
		this.useCustomStampPreview = useCustomStampPreview;
	}

	/**
	 * A path that starts with the data dir's path as a plain string is stored as "." plus the
	 * remainder. With data dir /home/u/data, /home/u/data/stamps/a.png becomes ./stamps/a.png.
	 * toAbsolutePath reverses this.
	 */
	public static String toRelativePath(String path) {
		if (path.startsWith((altBrandMode ? AppSettings.settingsDir : ViewerSettings.dataDir).getPath())){
			return "." + path.substring((altBrandMode ? AppSettings.settingsDir : ViewerSettings.dataDir).getPath().length());
		} else return path;
	}

	public void setLastSigTime(long lastSigTime) {
		this.lastSigTime = lastSigTime;
	}

	public void setLastDigitalIdTime(long lastDigitalIdTime) {
		this.lastDigitalIdTime = lastDigitalIdTime;
	}

	public long getLastDigitalIdTime () {
		return lastDigitalIdTime;
	}

	public long getLastSigTime() {
		return lastSigTime;
	}

	public void setSignatureFilter(String signatureFilter) {
		this.signatureFilter = signatureFilter;
	}

	public String getSignatureFilter() {
		return signatureFilter;
	}

	public void setJavaCasEnabled(boolean javaCasEnabled) {
		this.javaCasEnabled = javaCasEnabled;
	}

	public boolean isJavaCasEnabled() {
		return javaCasEnabled;
	}

	public void setOsCertificates(boolean osCertificates) {
		this.osCertificates = osCertificates;
	}

	public boolean isOsCertificates() {
		return osCertificates;
	}

	public void setSignatureFormFolder(String signatureFormFolder) {
		this.signatureFormFolder = signatureFormFolder;
	}

	public String getSignatureFormFolder() {
		return signatureFormFolder;
	}

	public void setSignatureNone(String signatureNone) {
		this.signatureNone = signatureNone;
	}

	public String getSignatureNone() {
		return signatureNone;
	}

	public void setSignatureReason(String signatureReason) {
		this.signatureReason = signatureReason;
	}

	public String getSignatureReason() {
		return signatureReason;
	}

	public void setSignatureLocation(String signatureLocation) {
		this.signatureLocation = signatureLocation;
	}

	public String getSignatureLocation() {
		return signatureLocation;
	}

	public void setPkcs11Enabled(boolean pkcs11Enabled) {
		this.pkcs11Enabled = pkcs11Enabled;
	}

	public boolean isPkcs11Enabled() {
		return pkcs11Enabled;
	}

	public void setPkcs11Config(String pkcs11Config) {
		this.pkcs11Config = pkcs11Config;
	}

	public String getPkcs11Config() {
		return pkcs11Config;
	}

	public void setActivateSearchResult(boolean setSelectedTool) {
		this.activateSearchResult = setSelectedTool;
	}

	public boolean isActivateSearchResult() {
		return activateSearchResult;
	}

	public SignatureStamp getEmailTemplate() {
		return emailTemplate;
	}

	public void setEmailTemplate(SignatureStamp emailTemplate) {
		this.emailTemplate = emailTemplate;
	}

	public String getTextStampName() {
		return textStampName;
	}

	public void setTextStampName(String textStampName) {
		this.textStampName = textStampName;
	}

	public String getFontPath() {
		return fontPath;
	}

	public void setFontPath(String fontPath2) {
		this.fontPath = fontPath2;
	}

	public String getWordConvertMode() {
		return wordConvertMode;
	}

	public void setWordConvertMode(String wordConvertMode) {
		this.wordConvertMode = wordConvertMode;
	}

    public boolean isMultiSheet(){
        return multiSheet;
    }

	public void setMultiSheet (boolean multiSheet){
		this.multiSheet = multiSheet;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setRole(String role) {
		this.userRole = role;
	}

	public String getRole() {
		return userRole;
	}

	public boolean isNtFeedbackDismissed() {
		return ntFeedbackDismissed;
	}

	public void setNtFeedbackDismissed(boolean dismissed) {
		this.ntFeedbackDismissed = dismissed;
	}

	public boolean isNtStaticFeedbackButton() {
		return ntStaticFeedbackButton;
	}

	public void setNtStaticFeedbackButton(boolean staticButton) {
		this.ntStaticFeedbackButton = staticButton;
	}

	public void setNtFeedbackHint(boolean hasShown) {
		this.ntFeedbackHint = hasShown;
	}

	public boolean isNtFeedbackHint() {
		return ntFeedbackHint;
	}

	/**
	 * The total and the count must move together. resetStartup zeroes both, and getAverageStartup
	 * divides one by the other.
	 */
	public void recordStartup(long time) {
		startupTotal += time;
		startupCount++;
	}

	public long getAverageStartup() {
		// Math.max keeps the divisor at least 1, so with no recorded startups the average is 0
		// instead of a division by zero. Integer division truncates: 9001 ms over 4 startups gives
		// 2250.
		return startupTotal / Math.max(startupCount, 1);
	}

	public void resetStartup() {
		startupTotal = 0;
		startupCount = 0;
	}

	/**
	 * Must name the same directory that toRelativePath strips, or stored relative paths will
	 * resolve somewhere else.
	 */
	public static File getDataDir() {
		return altBrandMode ? AppSettings.settingsDir : ViewerSettings.dataDir;
	}

	/**
	 * Every path starting with "." is treated as relative to getDataDir: the dot is removed and
	 * the rest is joined on. ./stamps/a.png becomes the data dir plus /stamps/a.png. Any other
	 * path is returned unchanged.
	 */
	public static String toAbsolutePath(String path) {
		if (path.startsWith(".")) {
			return ColorUtil.joinPath(getDataDir().getAbsolutePath(), path.substring(1));
		} else return path;
	}

	public boolean isFirstLaunch() {
		return firstLaunch;
	}

	public void setFirstLaunch(boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public boolean isLockFileEnabled() {
		return lockFileEnabled;
	}

	public void setLockFileEnabled(boolean lockFileEnabled) {
		this.lockFileEnabled = lockFileEnabled;
	}

	/**
	 * How a font that cannot be used is handled during conversion. The unsuffixed, Excel and
	 * PowerPoint policies are held separately, and all three default to
	 * USE_PDFSTUDIO_FALLBACKFONT.
	 */
	public enum FallbackFontPolicy {
		/**
		 * Throw an error when a font cannot be embedded
		 */
		THROW_ERROR,
		/**
		 * Use the bundled fallback font
		 */
		USE_PDFSTUDIO_FALLBACKFONT,
		/**
		 * Use the fallback font the user has specified
		 */
		USER_SPECIFIED_FALLBACKFONT
	}

	// Other names the windows read these settings under.
	public boolean isTabbedView() {
		return tabs;
	}

	public boolean isClassicLayout() {
		return !ribbonToolbars;
	}

	public boolean isRibbonLayout() {
		return ribbonToolbars;
	}

	public void selectTool(String tool) {
		setStopSelectTool(tool);
	}

	public String getToolMode() {
		return getStopSelectTool();
	}

	public boolean isShowLabels() {
		return toolButtonLabels;
	}

	public boolean isShowToolLabels() {
		return toolButtonLabels;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public int getTextSmoothing() {
		return textSmoothing;
	}

	public int getImageSmoothing() {
		return imageSmoothing;
	}

	public int getLineSmoothing() {
		return lineSmoothing;
	}

	public boolean isNewToolbarEnabled() {
		return newToolbar;
	}

	public void setNewToolbarEnabled(boolean newToolbar) {
		this.newToolbar = newToolbar;
	}

	public boolean isNewToolbar() {
		return isNewToolbarEnabled();
	}

	public void setNewToolbar(boolean newToolbar) {
		setNewToolbarEnabled(newToolbar);
	}

	public boolean isFeedbackEnabled() {
		return ntStaticFeedbackButton;
	}

	public String getTheme() {
		return getLookFeel();
	}

	public String getInstallId() {
		return getUsageId();
	}

	public String getInstalledVersion() {
		return com.solvalio.pdfStudio.pub.PDFStudio.VERSION.toString();
	}

	public String getMeasurementUnit() {
		return getUnitName();
	}

	public boolean showZoomPresets() {
		return showZoomPresets;
	}

	public static File getResourceFile(String fileName) {
		return getDataFile(fileName);
	}

	public static boolean isEnglishLocale() {
		return englishLanguageCode.equals(Locale.getDefault().getLanguage());
	}

	public Color getFullScreenBackground() {
		return fullScreenBackground;
	}

	public boolean isXodoSignEnabled() {
		return eSignServiceEnabled;
	}

	public void setXodoSignEnabled(boolean enabled) {
		eSignServiceEnabled = enabled;
	}

	public boolean isXodoSignAvailable() {
		return isESignEnabled();
	}

	public boolean isXodoDriveEnabled() {
		return isCloudDriveEnabled();
	}

	public void setXodoDriveEnabled(boolean enabled) {
		setCloudDriveEnabled(enabled);
	}

	public boolean isXodoCloudEnabled() {
		return isCloudDriveEnabled();
	}

	public boolean isCloudEnabled() {
		return isCloudDriveEnabled();
	}

	public boolean isCloudStorageEnabled() {
		return isCloudDriveEnabled();
	}

	public boolean isSendEnabled() {
		return isXodoSignEnabled();
	}

	public RecentDocList getRecentFiles() {
		return getUserSession();
	}

	public boolean isCustomStampPreview() {
		return isUseCustomStampPreview();
	}

	public void setCustomStampPreview(boolean customStampPreview) {
		setUseCustomStampPreview(customStampPreview);
	}

	/**
	 * The folder file lists start browsing in: the last folder a file dialog used, else null.
	 */
	public String getDefaultFolder() {
		java.io.File dir = com.solvalio.pdf.dialogs.FileDialogUtils.getLastDirectory();
		return dir != null ? dir.getAbsolutePath() : null;
	}

	public String getLastDirectory() {
		return getDefaultFolder();
	}

	public boolean isStampPreviewEnabled() {
		return isUseCustomStampPreview();
	}

	public DefaultTreeModel getStampTree() {
		return getStampsTreeModel();
	}

	public DefaultTreeModel getStampTreeModel() {
		return getStampsTreeModel();
	}

	public File getSettingsDirectory() {
		return getAppDataDir();
	}

	public File getConfigDirectory() {
		return getAppDataDir();
	}

	public long getRemoteConfigTimestamp() {
		return getPaywallLastModified();
	}

	public void setRemoteConfigTimestamp(long modified) {
		setPaywallLastModified(modified);
	}

	public boolean isLockOpenFiles() {
		return isLockFileEnabled();
	}

	public void setLockOpenFiles(boolean lock) {
		setLockFileEnabled(lock);
	}

	public boolean isAutoScroll() {
		return isShowWelcomeScreen();
	}

	public void setAutoScroll(boolean show) {
		setShowWelcomeScreen(show);
	}

	public Dimension getWindowSize() {
		return getDialogBounds().getSize();
	}

	public int getWindowHeight() {
		return getDialogBounds().height;
	}

	public boolean ignoreDocumentDirection() {
		return isBindingOverride();
	}

	public String getReadingDirection() {
		return getBinding();
	}

	public boolean isSecurityReopenWarning() {
		return isShowSecuritySaveWarning();
	}

	public void setSecurityReopenWarning(boolean show) {
		setShowSecuritySaveWarning(show);
	}

	public boolean isSendUsageStats() {
		return isSendUsageData();
	}

	public String getLanguage2() {
		return getLanguage();
	}

	public int getScreenResolution2() {
		return getScreenResolution();
	}

	public boolean isStudioPrinting() {
		return isCustomPrintDialog();
	}

	public boolean isStudioPrintDefault() {
		return isCustomPrintDialog();
	}

	public enum PdfLibrary {
		SOLVALIO,
		APRYSE
	}
}
