package com.solvalio.pdfStudio.gui;

import java.awt.Color;

import com.solvalio.pdf.ui.ThemeSettings;

/**
 * The string values, not the field names, are the ids, and several differ from their field:
 * OpenUrl is "OpenURL" and ShowKb is "ShowKB". String comparison is case sensitive, so "loupe" and
 * "Loupe" would be different ids.
 */
public interface CommandIds {

	/**
	 * Interface fields are implicitly final, and isDarkTheme() is read once, when the interface is
	 * initialized, so a later theme change leaves these colors as they were. The dark theme gives
	 * gray 56,56,56 with border 76,76,76; otherwise light blue 185,227,251 with border
	 * 174,202,216.
	 */
	public static Color PanelBackground = ThemeSettings.isDarkTheme() ? new Color(56, 56, 56) : new Color(185, 227, 251);
	public static Color PanelBorder = ThemeSettings.isDarkTheme() ? new Color(76, 76, 76) : new Color(174, 202, 216);

	// File commands
	String Open = "Open"; //$NON-NLS-1$
	String OpenUrl = "OpenURL"; //$NON-NLS-1$
	String Save = "Save"; //$NON-NLS-1$
	String SaveAs = "SaveAs"; //$NON-NLS-1$
	String SaveAll = "SaveAll"; //$NON-NLS-1$
	String ReduceFileSize = "ReduceFileSize"; //$NON-NLS-1$
	String Print = "Print"; //$NON-NLS-1$
	String PrintAll = "PrintAll"; //$NON-NLS-1$
	String PrintSelected = "PrintSelected"; //$NON-NLS-1$
	String PrintNative = "PrintNative"; //$NON-NLS-1$
	String PrintStudio = "PrintStudio"; //$NON-NLS-1$
	String SaveAsLinearized = "SaveAsLinearized"; //$NON-NLS-1$
	String OptimizePdf = "OptimizePDF"; //$NON-NLS-1$
	String Audit = "Audit"; //$NON-NLS-1$
	String CreateNew = "CreateNew"; //$NON-NLS-1$
	String About = "About"; //$NON-NLS-1$
	String ShowHelp = "ShowHelp"; //$NON-NLS-1$
	String ShowKb = "ShowKB"; //$NON-NLS-1$
	String Support = "Support"; //$NON-NLS-1$
	String License = "License"; //$NON-NLS-1$
	String UpdateCheck = "UpdateCheck"; //$NON-NLS-1$
	String Email = "Email"; //$NON-NLS-1$
	String Revert = "Revert"; //$NON-NLS-1$
	String Exit = "Exit"; //$NON-NLS-1$
	String CloseAll = "CloseAll"; //$NON-NLS-1$
	String BuyNow = "BuyNow"; //$NON-NLS-1$
	String OpenCompanyUrl = "OpenSolvalioURL"; //$NON-NLS-1$

	String Compare = "Compare";
	String CompareSideBySide = "CompareSideBySide";
	String CompareOverlay = "CompareOverlay";
	String CompareSplitView = "CompareSplitView";
	String CompareLayers = "CompareLayers";
	String CompareSemanticText = "CompareSemanticText";
	
	
	// Conversion commands
	String SaveAsPdfa = "SaveAsPDFA"; //$NON-NLS-1$
	/**
	 * The suffix gives part and conformance level: SaveAsPdfa2b is PDF/A-2 level b, and
	 * SaveAsPdfa3u is PDF/A-3 level u.
	 */
	String SaveAsPdfa1a = "SaveAsPDFA1A"; //$NON-NLS-1$
	String SaveAsPdfa1b = "SaveAsPDFA1B"; //$NON-NLS-1$
	String SaveAsPdfa2a = "SaveAsPDFA2A"; //$NON-NLS-1$
	String SaveAsPdfa2b = "SaveAsPDFA2B"; //$NON-NLS-1$
	String SaveAsPdfa3a = "SaveAsPDFA3A"; //$NON-NLS-1$
	String SaveAsPdfa3b = "SaveAsPDFA3B"; //$NON-NLS-1$
	String SaveAsPdfa2u = "SaveAsPDFA2U"; //$NON-NLS-1$
	String SaveAsPdfa3u = "SaveAsPDFA3U"; //$NON-NLS-1$
	String SaveAsPdfx = "SaveAsPDFX"; //$NON-NLS-1$
	String SaveAsPdfx1a2003 = "SaveAsPDFX1a2003"; //$NON-NLS-1$
	/**
	 * The value keeps an underscore between part and year, "PDFX3_2003" for PDF/X-3:2003, while
	 * the field name drops it. The X-1a value above has no underscore.
	 */
	String SaveAsPdfx32003 = "SaveAsPDFX3_2003"; //$NON-NLS-1$
	String SaveAsSvg = "SaveAsSVG"; //$NON-NLS-1$
	String SaveAsHtml = "SaveAsHTML"; //$NON-NLS-1$
	String SaveAsWord = "SaveAsWord"; //$NON-NLS-1$
	
	String ConvertToDocx = "ConvertToDocx"; //$NON-NLS-1$
	String ConvertToExcel = "ConvertToExcel"; //$NON-NLS-1$
	String ConvertToPpt = "ConvertToPPT"; //$NON-NLS-1$
	String ConvertToPdf = "ConvertToPDF"; //$NON-NLS-1$
	
	// Locked commands
	String ViewerSaveAsWordLocked = "ViewerSaveAsWordLocked"; //$NON-NLS-1$
	String ViewerConvertToExcelLocked = "ViewerConvertToExcelLocked"; //$NON-NLS-1$
	String ViewerConvertToPptLocked = "ViewerConvertToPPTLocked"; //$NON-NLS-1$
	String ViewerSaveAsPdfaLocked = "ViewerSaveAsPDFALocked"; //$NON-NLS-1$
	String ViewerSaveAsPdfxLocked = "ViewerSaveAsPDFXLocked"; //$NON-NLS-1$
	String ViewerExportImagesLocked = "ViewerExportImagesLocked"; //$NON-NLS-1$
	
	// Reader commands
	String ViewerToWord = "ViewerToWord"; //$NON-NLS-1$
	String ViewerToExcel = "ViewerToExcel"; //$NON-NLS-1$
	String ViewerToPowerPoint = "ViewerToPowerPoint"; //$NON-NLS-1$
	String ViewerToPdfa = "ViewerToPdfA"; //$NON-NLS-1$
	String ViewerToPdfx = "ViewerToPdfX"; //$NON-NLS-1$
	String ViewerToJpeg = "ViewerToJpeg"; //$NON-NLS-1$
	String ViewerToPng = "ViewerToPng"; //$NON-NLS-1$
	String ViewerToTiff = "ViewerToTiff"; //$NON-NLS-1$
	String ViewerToGif = "ViewerToGif"; //$NON-NLS-1$
	String ViewerToHtml = "ViewerToHtml"; //$NON-NLS-1$
	String ViewerToText = "ViewerToText"; //$NON-NLS-1$
	String ViewerToRichText = "ViewerToRichText"; //$NON-NLS-1$
	String ViewerBatchProcess = "ViewerBatchProcess";//$NON-NLS-1$
	
	String ViewerFromWord = "ViewerFromWord"; //$NON-NLS-1$
	String ViewerFromExcel = "ViewerFromExcel"; //$NON-NLS-1$
	String ViewerFromPowerPoint = "ViewerFromPowerPoint"; //$NON-NLS-1$
	String ViewerFromImage = "ViewerFromImage"; //$NON-NLS-1$
	String ViewerImageToPages = "ViewerImageToPages"; //$NON-NLS-1$
	String ViewerFromAutoCad = "ViewerFromAutoCAD"; //$NON-NLS-1$
	String ViewerEditTextLocked = "ViewerEditTextLocked"; //$NON-NLS-1$
	String ViewerEditImagesLocked = "ViewerEditImagesLocked"; //$NON-NLS-1$
	String ViewerRedactPdfLocked = "ViewerRedactPDFLocked"; //$NON-NLS-1$
	
	String ScanDefault = "ScanDefault"; //$NON-NLS-1$
	String ScanNew = "ScanNew"; //$NON-NLS-1$
	
	// Loupe commands
	String Loupe = "loupe"; //$NON-NLS-1$
	String ZoomTo = "zoomto"; //$NON-NLS-1$
	String ZoomToExtra = "zoomtoExtra"; //$NON-NLS-1$
	String MagLess = "magless"; //$NON-NLS-1$
	String MagMore = "magmore"; //$NON-NLS-1$
	String MagRect = "magrect"; //$NON-NLS-1$
	
	String CreateFromFile = "CreateFromFile"; //$NON-NLS-1$
	String BatchMergeOpen = "BatchMergeOpen"; //$NON-NLS-1$
	String FromSvg = "FromSVG"; //$NON-NLS-1$
	String FromDwg = "FromDWG"; //$NON-NLS-1$
	String BatchMergeAppend = "BatchMergeAppend"; //$NON-NLS-1$
	String CmdOpenWord = "cmdOpenWord"; //$NON-NLS-1$
	String CmdOpenExcel = "cmdOpenExcel"; //$NON-NLS-1$
	String CmdOpenPowerPoint = "cmdOpenPowerPoint"; //$NON-NLS-1$
	String CmdOpenImage = "cmdOpenImage"; //$NON-NLS-1$
	String CmdOpenOffice = "cmdOpenOffice"; //$NON-NLS-1$
	
	String RemoveDemoWatermark = "RemoveDemoWatermark"; //$NON-NLS-1$
	String RemoveDemoWatermarkBatch = "RemoveDemoWatermarkBatch"; //$NON-NLS-1$

	String CreateBookmark = "CreateBookmark"; //$NON-NLS-1$
	String CreateToc = "CreateTOC"; //$NON-NLS-1$
	String SplitDocument = "SplitDocument"; //$NON-NLS-1$
	String SignDocument = "SignDocument"; //$NON-NLS-1$
	String Timestamp = "Timestamp"; //$NON-NLS-1$
	String CustomStamp = "CustomStamp"; //$NON-NLS-1$
	String CustomHeader = "CustomHeader"; //$NON-NLS-1$
	String CustomWatermark = "CustomWatermark"; //$NON-NLS-1$
	String CustomSplit = "CustomSplit"; //$NON-NLS-1$
	String CustomFormat = "CustomFormat"; //$NON-NLS-1$
	String CreateStamp = "CreateStamp"; //$NON-NLS-1$
	String CreateTextStamp = "CreateTextStamp"; //$NON-NLS-1$
	String CreateImageStamp = "CreateImageStamp"; //$NON-NLS-1$
	String CreatePdfStamp = "CreatePDFStamp"; //$NON-NLS-1$
	String CreateCustomStamp = "CreateCustomStamp"; //$NON-NLS-1$
	String ManageStamps = "ManageStamps"; //$NON-NLS-1$
	String ManageSignatureStamps = "ManageSignatureStamps"; //$NON-NLS-1$
	String CreateSignatureStamp = "CreateSignatureStamp"; //$NON-NLS-1$
	String FastSign = "FastSign"; //$NON-NLS-1$
	String HeaderCreate = "HeaderCreate"; //$NON-NLS-1$
	String WatermarkCreate = "WatermarkCreate"; //$NON-NLS-1$
	String HeaderRemove = "HeaderRemove"; //$NON-NLS-1$
	String WatermarkRemove = "WatermarkRemove"; //$NON-NLS-1$
	String CustomOptimize = "CustomOptimize"; //$NON-NLS-1$
	String OptimizeCreate = "OptimizeCreate"; //$NON-NLS-1$
	String Imposition = "Imposition"; //$NON-NLS-1$
	String ImpositionProfile = "ImpositionProfile"; //$NON-NLS-1$
	
	// View Commands
	String ToggleTouch = "ToggleTouch"; //$NON-NLS-1$
	String ToggleRulers = "ToggleRulers"; //$NON-NLS-1$
	String ToggleGrid = "ToggleGrid"; //$NON-NLS-1$
	String HighlightFields = "HighlightFields"; //$NON-NLS-1$
	String HideComments = "hidecomments"; //$NON-NLS-1$
	String SearchText = "searchtext"; //$NON-NLS-1$
	String QuickSearch = "quicksearch"; //$NON-NLS-1$
	String PanAndZoom = "panandzoom"; //$NON-NLS-1$
	String ToggleReadMode = "ToggleReadMode"; //$NON-NLS-1$
	String ToggleFullscreenMode = "ToggleFullscreenMode"; //$NON-NLS-1$

	String ReadOutLoud = "ReadOutLoud"; //$NON-NLS-1$
	String ReadOutLoudPage = "ReadOutLoudPage"; //$NON-NLS-1$
	String ReadOutLoudDoc = "ReadOutLoudDoc"; //$NON-NLS-1$
	String ReadOutLoudStop = "ReadOutLoudStop"; //$NON-NLS-1$
	String ReadOutLoudPause = "ReadOutLoudPause"; //$NON-NLS-1$
	
	/**
	 * These are separate ids from ToggleReadMode and ToggleFullscreenMode, so a check for one does
	 * not match the other.
	 */
	String ToggleReadModeShortcut = "ToggleReadModeShortcut"; //$NON-NLS-1$
	String ToggleFullscreenModeShortcut = "ToggleFullscreenModeShortcut"; //$NON-NLS-1$
	
	// Edit Commands
	String Properties = "Properties"; //$NON-NLS-1$
	String AutoTag = "AutoTag"; //$NON-NLS-1$
	String Close = "Close"; //$NON-NLS-1$
	String CloseF4 = "CloseF4"; //$NON-NLS-1$
	String Preferences = "Preferences"; //$NON-NLS-1$
	String ResetFields = "ResetFields"; //$NON-NLS-1$
	String Selection = "Selection"; //$NON-NLS-1$
	String StopSelect = "StopSelect"; //$NON-NLS-1$
	String StartSelect = "StartSelect"; //$NON-NLS-1$
	String StartSelectRect = "StartSelectRect"; //$NON-NLS-1$
	String SelectAll = "SelectAll"; //$NON-NLS-1$
	String DeselectAll = "DeselectAll"; //$NON-NLS-1$
	
	// Navigation Commands
	String ActualSize = "actualsize"; //$NON-NLS-1$
	String FitPage = "fitpage"; //$NON-NLS-1$
	String FitWidth = "fitwidth"; //$NON-NLS-1$
	/**
	 * "fit" is a prefix of "fitpage" and "fitwidth", so these ids stay distinct only under exact
	 * comparison, not startsWith.
	 */
	String Fit = "fit"; //$NON-NLS-1$
	String RotateCcw = "rotateccw"; //$NON-NLS-1$
	String RotateCw = "rotatecw"; //$NON-NLS-1$
	String PageMore = "pagemore"; //$NON-NLS-1$
	String PageLess = "pageless"; //$NON-NLS-1$
	String PageLast = "pagelast"; //$NON-NLS-1$
	String PageFirst = "pagefirst"; //$NON-NLS-1$
	String PreviousView = "previousview"; //$NON-NLS-1$
	String NextView = "nextview"; //$NON-NLS-1$
	
	// Page layout commands
	String Pm = "PM"; //$NON-NLS-1$
	String PmContinuous = "PMContinuous"; //$NON-NLS-1$
	String PmSingle = "PMSingle"; //$NON-NLS-1$
	String PmFacing = "PMFacing"; //$NON-NLS-1$
	String PmFacingCont = "PMFacingCont"; //$NON-NLS-1$
	String PmCover = "PMCover"; //$NON-NLS-1$
	String PmCoverContinuous = "PMCoverContinuous"; //$NON-NLS-1$

	// Invert colors command
	String InvertColors = "invertcolors"; //$NON-NLS-1$
	
	// Window commands
	String Minimize = "Minimize"; //$NON-NLS-1$
	String Cascade = "Cascade"; //$NON-NLS-1$
	String Tile = "Tile"; //$NON-NLS-1$
	String TileHorizontal = "TileHorizontal"; //$NON-NLS-1$
	String TileVertical = "TileVertical"; //$NON-NLS-1$
	String MinimizeAll = "MinimizeAll"; //$NON-NLS-1$
	String ReopenApp = "ReopenApp"; //$NON-NLS-1$
	
	// view commands
	String EnhanceLines = "EnhanceLines"; //$NON-NLS-1$
	String Panels = "Panels"; //$NON-NLS-1$
	String ShowBookmarks = "showbookmarks"; //$NON-NLS-1$
	String ShowPages = "showpages"; //$NON-NLS-1$
	String ShowAttach = "showattach"; //$NON-NLS-1$
	String ShowLayers = "showlayers"; //$NON-NLS-1$
	String ShowSignatures = "showsignatures"; //$NON-NLS-1$
	String ShowDestinations = "showdestinations"; //$NON-NLS-1$
	String ShowSecurity = "showsecurity"; //$NON-NLS-1$
	String ShowTags = "showtags"; //$NON-NLS-1$
	/**
	 * This value has an uppercase C, unlike the other lowercase show ids around it.
	 */
	String ShowContentTree = "showContentTree"; //$NON-NLS-1$
	String ShowComments = "showcomments"; //$NON-NLS-1$
	/**
	 * "show" is likewise a prefix of every show id above, so it must be compared exactly.
	 */
	String Show = "show"; //$NON-NLS-1$
	
	// other annotation commands
	String DeleteAnnotsMenu = "DeleteAnnotsMenu"; //$NON-NLS-1$
	String DeleteAnnots = "DeleteAnnots"; //$NON-NLS-1$
	String DeletePageAnnots = "DeletePageAnnots"; //$NON-NLS-1$
	String AnonymizeAnnots = "AnonymizeAnnots"; //$NON-NLS-1$
	
	String NextTab = "NextTab"; //$NON-NLS-1$
	String PrevTab = "PrevTab"; //$NON-NLS-1$
	
	String XodoSign ="XodoSign"; //$NON-NLS-1$
	String XodoSignSign ="XodoSignSign"; //$NON-NLS-1$
	String XodoSignEmail ="XodoSignEmail"; //$NON-NLS-1$
	String XodoSignLogout ="XodoSignLogout"; //$NON-NLS-1$
	
	String Snapshot = "snapshot"; //$NON-NLS-1$

	String CmdLog = "CmdLog"; //$NON-NLS-1$

	String ShowHints = "ShowHints"; //$NON-NLS-1$

	String AutoScroll = "AutoScroll"; //$NON-NLS-1$
	
	String UpdateSpellChk = "UpdateSpellChk"; //$NON-NLS-1$
	
	String IgnoreLineWeights = "IgnoreLineWeights"; //$NON-NLS-1$

	String FeatureSearch = "FeatureSearch"; //$NON-NLS-1$

	/**
	 * Unlike the other constants, these two end in a colon and are prefixes rather than whole ids,
	 * with more text expected after the colon. They differ before the first period, so neither
	 * prefix matches the other.
	 */
	String StudioWebLauncherPrefix = "xodopdfstudio.weblauncher:"; //$NON-NLS-1$
	String ReaderWebLauncherPrefix = "xodopdfreader.weblauncher:"; //$NON-NLS-1$

	String CloseAllTabs = "CloseAllTabs"; //$NON-NLS-1$

	String OpenAllFromFolder = "OpenAllFromFolder"; //$NON-NLS-1$

	String OpenNewToolbarFeedback = "OpenNewToolbarFeedback"; //$NON-NLS-1$
	String OpenNewToolbarRevertFeedback = "OpenNewToolbarRevertFeedback"; //$NON-NLS-1$

	String ShowPaywallFile = "ShowPaywallFile"; //$NON-NLS-1$
	String ShowPaywallEdit = "ShowPaywallEdit"; //$NON-NLS-1$
}
