package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotGroupIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.BadgeIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.common.icons.BatchProcessIcon;
import com.solvalio.mb.icons.BookmarkIcon;
import com.solvalio.mb.icons.BoxIcon;
import com.solvalio.mb.icons.BriefcaseIcon;
import com.solvalio.mb.icons.CameraIcon;
import com.solvalio.mb.icons.CameraIcon2;
import com.solvalio.common.icons.CaretIcon;
import com.solvalio.mb.icons.CertificateIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.common.icons.ComboIcon;
import com.solvalio.pdfStudio.icons.CrosshairIcon;
import com.solvalio.mb.icons.DocumentArrowsIcon;
import com.solvalio.mb.icons.DocumentIcon;
import com.solvalio.common.icons.DocumentIcon2;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.common.icons.EditIcon;
import com.solvalio.common.icons.ExportIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.EyeIcon;
import com.solvalio.common.icons.FeedbackIcon;
import com.solvalio.common.icons.FilmIcon;
import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.FormIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.common.icons.ImageIcon;
import com.solvalio.common.icons.ImageImportIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.LayersIcon;
import com.solvalio.mb.icons.ListArrowIcon;
import com.solvalio.common.icons.ListBoxIcon;
import com.solvalio.mb.icons.ListLockIcon;
import com.solvalio.mb.icons.LockIcon;
import com.solvalio.mb.icons.LockedFileAddIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.NewFolderIcon;
import com.solvalio.mb.icons.OfficeIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.common.icons.PdfxIcon;
import com.solvalio.common.icons.PenIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.common.icons.PencilIcon;
import com.solvalio.mb.icons.PhotoLockIcon;
import com.solvalio.common.icons.PolygonIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.common.icons.PushIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.common.icons.RotateIcon;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.SearchArrowIcon;
import com.solvalio.mb.icons.SearchIcon;
import com.solvalio.mb.icons.SearchIcon2;
import com.solvalio.mb.icons.SecureDocumentIcon;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.SignatureIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.TagIcon;
import com.solvalio.common.icons.TextFieldIcon;
import com.solvalio.mb.icons.TextHeightIcon;
import com.solvalio.mb.icons.TextIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.common.icons.TileIcon;
import com.solvalio.common.icons.ToolIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.common.icons.TrashIcon;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.UnlinkIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.icons.ContainerIcon;
import com.solvalio.icons.CropIcon;
import com.solvalio.notes.icons.EraserIcon;
import com.solvalio.icons.FixableIcon;
import com.solvalio.notes.icons.OptimizeIcon;
import com.solvalio.icons.PageIcon;
import com.solvalio.icons.PageOperationIcon;
import com.solvalio.icons.PanelsIcon;
import com.solvalio.notes.icons.PlaceholderIcon;
import com.solvalio.notes.icons.RotatePagesIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.icons.UndoRedoIcon;
import com.solvalio.notes.resources.strings.Messages;
import com.solvalio.org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.dock.FormFieldCommands;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.icons.ArchiveIcon;
import com.solvalio.pdfStudio.icons.BookIcon;
import com.solvalio.pdfStudio.icons.CalcOrderIcon;
import com.solvalio.pdfStudio.icons.CalendarDateIcon;
import com.solvalio.pdfStudio.icons.CalendarGridIcon;
import com.solvalio.pdfStudio.icons.CascadeIcon;
import com.solvalio.pdfStudio.icons.CheckBoxIcon;
import com.solvalio.pdfStudio.icons.CompareIcon;
import com.solvalio.pdfStudio.icons.ComputerIcon;
import com.solvalio.pdfStudio.icons.CubeIcon;
import com.solvalio.pdfStudio.icons.CursorPositionIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon3;
import com.solvalio.pdfStudio.icons.DocumentSparkIcon;
import com.solvalio.pdfStudio.icons.DocumentTextIcon;
import com.solvalio.pdfStudio.icons.DrawerIcon2;
import com.solvalio.pdfStudio.icons.EnhanceLinesIcon;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.FileGridIcon;
import com.solvalio.pdfStudio.icons.FileIcon;
import com.solvalio.pdfStudio.icons.FileIcon2;
import com.solvalio.pdfStudio.icons.FingerprintIcon;
import com.solvalio.pdfStudio.icons.FingerprintIcon2;
import com.solvalio.pdfStudio.icons.FolderIcon3;
import com.solvalio.pdfStudio.icons.FolderTransferIcon;
import com.solvalio.pdfStudio.icons.FromFileIcon;
import com.solvalio.pdfStudio.icons.HalfCircleIcon;
import com.solvalio.pdfStudio.icons.ImageFileIcon;
import com.solvalio.pdfStudio.icons.ImagePagesIcon;
import com.solvalio.pdfStudio.icons.ImpositionIcon;
import com.solvalio.pdfStudio.icons.InvertColorsIcon;
import com.solvalio.pdfStudio.icons.LayoutIcon;
import com.solvalio.pdfStudio.icons.ListFolderIcon;
import com.solvalio.pdfStudio.icons.ListIcon;
import com.solvalio.pdfStudio.icons.LogoutIcon;
import com.solvalio.pdfStudio.icons.MailIcon;
import com.solvalio.pdfStudio.icons.MarkerIcon;
import com.solvalio.pdfStudio.icons.OutputPreviewIcon;
import com.solvalio.pdfStudio.icons.PagesIcon;
import com.solvalio.pdfStudio.icons.PasswordIcon;
import com.solvalio.pdfStudio.icons.PencilPlusIcon;
import com.solvalio.pdfStudio.icons.PictureFrameIcon;
import com.solvalio.pdfStudio.icons.RadioButtonIcon;
import com.solvalio.pdfStudio.icons.RefreshIcon;
import com.solvalio.pdfStudio.icons.SettingsIcon2;
import com.solvalio.pdfStudio.icons.ShieldDocIcon;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.icons.SplitDocumentIcon;
import com.solvalio.pdfStudio.icons.SplitIcon;
import com.solvalio.pdfStudio.icons.TableIcon;
import com.solvalio.pdfStudio.icons.UserIcon;
import com.solvalio.pdfStudio.icons.XodoSignIcon;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.util.LabelBundle;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Static catalog of menu and ribbon items, keyed by command id. Static initializers fill every
 * table once, in source order, when the class first loads, and nothing here rebuilds them.
 * Localized text, platform checks and login state are therefore frozen at that moment.
 */
public class MenuBuilder implements CommandIds {
	/**
	 * A null value means no flag is set for the item. HashMap.get also returns null for a key that
	 * is absent, so only containsKey can tell an unset item from one that is not in the map at
	 * all.
	 */
	public static final Boolean FLAG_UNSET = null;
	public static final Boolean FLAG_OFF = Boolean.FALSE;
	/**
	 * These are the cached Boolean instances, so they equal any other true or false Boolean. Test
	 * the value for null before unboxing it, because unboxing FLAG_UNSET throws
	 * NullPointerException.
	 */
	public static final Boolean FLAG_ON = Boolean.TRUE;

	// Items of the File tab, in display order
	public static LinkedHashMap<String, Boolean> fileTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Insertion order is display order, because LinkedHashMap iterates keys in the order they
		// were first put. Putting an existing key again replaces its flag but leaves its position
		// unchanged.
		fileTabItems.put("Undo", FLAG_UNSET);
		fileTabItems.put("Redo", FLAG_UNSET);
		fileTabItems.put("Properties", FLAG_UNSET);
		// Several ids here (CreateFromFile aside, ScanDefault, CreateNew, BatchMergeOpen) also
		// appear in convertTabItems. Each map holds its own flag, so changing one does not change
		// the other.
		fileTabItems.put("CreateFromFile", FLAG_OFF);
		fileTabItems.put("BatchMergeOpen", FLAG_OFF);
		fileTabItems.put("ScanDefault", FLAG_OFF);
		fileTabItems.put("CreateNew", FLAG_OFF);

		fileTabItems.put("Open", FLAG_UNSET);
		fileTabItems.put("Save", FLAG_UNSET);
		fileTabItems.put("SaveAs", FLAG_UNSET);
		fileTabItems.put("SaveAll", FLAG_UNSET);
		fileTabItems.put("ReduceFileSize", FLAG_ON);
		fileTabItems.put("Email", FLAG_UNSET);
		fileTabItems.put("Close", FLAG_UNSET);
		fileTabItems.put("CloseAll", FLAG_UNSET);
		fileTabItems.put("Revert", FLAG_UNSET);
		fileTabItems.put("Print", FLAG_UNSET);
		fileTabItems.put("Preferences", FLAG_UNSET);
		fileTabItems.put("Exit", FLAG_UNSET);
		
		// ShowActionWizard is also a dropdownMenus key pointing at this map. Its extra entries
		// CreateNewAction and ManageActions are listed in customMenuItems.
		fileTabItems.put("ShowActionWizard", FLAG_ON);
		fileTabItems.put("ShowSessions", FLAG_OFF);
	}

	// Items of the Home tab
	public static LinkedHashMap<String, Boolean> homeTabItems = new LinkedHashMap<String, Boolean>();
	static {
		homeTabItems.put("StopSelect", FLAG_UNSET);
		homeTabItems.put("StartSelect", FLAG_UNSET);
		homeTabItems.put("editobjects", FLAG_OFF);

		homeTabItems.put("snapshot", FLAG_UNSET);
		homeTabItems.put("quicksearch", FLAG_UNSET);
		homeTabItems.put("searchtext", FLAG_UNSET);
		
		homeTabItems.put("ManageSignatureStamps", FLAG_UNSET);
		homeTabItems.put("CreateSignatureStamp", FLAG_UNSET);
	}

	// Items of the Comment tab
	public static LinkedHashMap<String, Boolean> commentTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Link here is a dropdownMenus key mapped to this map. Its drop down lists Link itself
		// first, so the plain command stays reachable.
		commentTabItems.put("TypeWriter", FLAG_UNSET);
		commentTabItems.put("Callout", FLAG_UNSET);
		commentTabItems.put("FreeText", FLAG_UNSET);
		commentTabItems.put("Note", FLAG_UNSET);
		commentTabItems.put("Highlight", FLAG_UNSET);
		commentTabItems.put("Squiggly", FLAG_UNSET);
		commentTabItems.put("StrikeOut", FLAG_UNSET);
		commentTabItems.put("StrikeOutTextEdit", FLAG_UNSET);
		commentTabItems.put("Underline", FLAG_UNSET);
		commentTabItems.put("Caret", FLAG_UNSET);

		commentTabItems.put("Circle", FLAG_UNSET);
		commentTabItems.put("Square", FLAG_UNSET);
		commentTabItems.put("AreaHighlight", FLAG_UNSET);
		commentTabItems.put("Polyline", FLAG_UNSET);
		commentTabItems.put("Polygon", FLAG_UNSET);
		commentTabItems.put("Cloud", FLAG_UNSET);
		commentTabItems.put("Line", FLAG_UNSET);
		commentTabItems.put("Arrow", FLAG_UNSET);
		commentTabItems.put("Pencil", FLAG_UNSET);
		commentTabItems.put("Marker", FLAG_UNSET);
		commentTabItems.put("Eraser", FLAG_UNSET);
		
		commentTabItems.put("Stamp", FLAG_UNSET);
		commentTabItems.put("Image", FLAG_UNSET);
		commentTabItems.put("CreateStamp", FLAG_UNSET);
		commentTabItems.put("ManageStamps", FLAG_UNSET);

		commentTabItems.put("Distance", FLAG_UNSET);
		commentTabItems.put("TapeMeasure", FLAG_UNSET);
		commentTabItems.put("Perimeter", FLAG_UNSET);
		commentTabItems.put("Area", FLAG_UNSET);

		// Link and AttachFile are both drop down parents whose first sub item is the parent id
		// itself.
		commentTabItems.put("Link", FLAG_OFF);
		commentTabItems.put("Sound", FLAG_UNSET);
		commentTabItems.put("AttachFile", FLAG_OFF);
		commentTabItems.put("AttachFileAnnot", FLAG_UNSET);
		commentTabItems.put("3D", FLAG_OFF);

		commentTabItems.put("showcomments", FLAG_OFF);
		commentTabItems.put("ExportAnnots", FLAG_OFF);
		commentTabItems.put("ImportAnnots", FLAG_OFF);
		commentTabItems.put("FlattenAnnotsMenu", FLAG_OFF);
		commentTabItems.put("DeleteAnnotsMenu", FLAG_OFF);

		commentTabItems.put("show", FLAG_UNSET);
		commentTabItems.put("hidecomments", FLAG_OFF);
		commentTabItems.put("AnonymizeAnnots", FLAG_OFF);
	}
	
	/**
	 * Highlight and TapeMeasure match keys of groupedSubitems, whose lists hold the other text
	 * markup and measure tools.
	 */
	public static LinkedHashMap<String, Boolean> commentQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		commentQuickAccessItems.put("TypeWriter", FLAG_UNSET);
		commentQuickAccessItems.put("Callout", FLAG_UNSET);
		commentQuickAccessItems.put("FreeText", FLAG_UNSET);
		commentQuickAccessItems.put("Note", FLAG_UNSET);
		commentQuickAccessItems.put("Highlight", FLAG_UNSET);
		commentQuickAccessItems.put("Stamp", FLAG_UNSET);
		commentQuickAccessItems.put("TapeMeasure", FLAG_UNSET);
		commentQuickAccessItems.put("Sound", FLAG_UNSET);
	}

	public static LinkedHashMap<String, Boolean> drawToolItems = new LinkedHashMap<String, Boolean>();
	static {
		drawToolItems.put("Pencil", FLAG_UNSET);
		drawToolItems.put("Marker", FLAG_UNSET);
		drawToolItems.put("Eraser", FLAG_UNSET);
		drawToolItems.put("Circle", FLAG_UNSET);
		drawToolItems.put("Square", FLAG_UNSET);
		drawToolItems.put("AreaHighlight", FLAG_UNSET);
		drawToolItems.put("Polygon", FLAG_UNSET);
		drawToolItems.put("Cloud", FLAG_UNSET);
		drawToolItems.put("Polyline", FLAG_UNSET);
		drawToolItems.put("Line", FLAG_UNSET);
		drawToolItems.put("Arrow", FLAG_UNSET);
	}

	public static LinkedHashMap<String, Boolean> exportItems = new LinkedHashMap<String, Boolean>();
	static {
		exportItems.put("SaveAsWord", FLAG_ON);
		exportItems.put("ConvertToExcel", FLAG_ON);
		exportItems.put("ConvertToPPT", FLAG_ON);
		exportItems.put("SaveAsPDFA", FLAG_ON);
		exportItems.put("SaveAsPDFX", FLAG_ON);
		exportItems.put("ExportImages", FLAG_OFF);
		exportItems.put("SaveAsHTML", FLAG_ON);
		exportItems.put("ExtractText", FLAG_OFF);
	}

	public static LinkedHashMap<String, Boolean> documentEditItems = new LinkedHashMap<String, Boolean>();
	static {
		documentEditItems.put("ContentAdd", FLAG_ON);
		documentEditItems.put("PerformOCR", FLAG_OFF);
		
		documentEditItems.put("ContentEdit", FLAG_ON);
		documentEditItems.put("ContentAddImage", FLAG_ON);
		documentEditItems.put("ReduceFileSize", FLAG_ON);
		documentEditItems.put("Redaction", FLAG_ON);
		documentEditItems.put("OptimizeCreate", FLAG_ON);
		documentEditItems.put("OutputPreview", FLAG_ON);
		
		documentEditItems.put("CompareLayers", FLAG_ON);
		documentEditItems.put("CompareSideBySide", FLAG_OFF);
		documentEditItems.put("FixScan", FLAG_OFF);
	}

	// Items of the Document tab
	public static LinkedHashMap<String, Boolean> documentTabItems = new LinkedHashMap<String, Boolean>();
	static {
		documentTabItems.put("Redaction", FLAG_ON);
		
		documentTabItems.put("ContentEdit", FLAG_ON);
		documentTabItems.put("ContentAddFreeText", FLAG_ON);
		documentTabItems.put("ContentAddImage", FLAG_ON);
		documentTabItems.put("ContentAdd", FLAG_ON);
		documentTabItems.put("OptimizeCreate", FLAG_ON);
		
		documentTabItems.put("PerformOCR", FLAG_OFF);
		documentTabItems.put("FixScan", FLAG_OFF);
		
		documentTabItems.put("ConvertColors", FLAG_ON);
		
		documentTabItems.put("Compare", FLAG_ON);
		documentTabItems.put("CompareLayers", FLAG_ON);
		documentTabItems.put("CompareSemanticText", FLAG_ON);
		documentTabItems.put("CompareSideBySide", FLAG_OFF);
		
		documentTabItems.put("Preflight", FLAG_ON);
		documentTabItems.put("Imposition", FLAG_ON);
		documentTabItems.put("OutputPreview", FLAG_ON);
		
		documentTabItems.put("ResetFields", FLAG_OFF);
		documentTabItems.put("ExportForm", FLAG_OFF);
		documentTabItems.put("ImportForm", FLAG_OFF);
		documentTabItems.put("FlattenFields", FLAG_OFF);
		documentTabItems.put("HighlightFields", FLAG_OFF);
		
		documentTabItems.put("Properties", FLAG_OFF);
		
		documentTabItems.put("AutoTag", FLAG_ON);

		documentTabItems.put("DocPropsInitView", FLAG_OFF);
		documentTabItems.put("DocPropsFonts", FLAG_OFF);
		documentTabItems.put("DocPropsJavaScript", FLAG_OFF);
	}

	// Items of the Pages tab
	public static LinkedHashMap<String, Boolean> pagesTabItems = new LinkedHashMap<String, Boolean>();
	static {
		pagesTabItems.put("CreateBookmark", FLAG_OFF);
		pagesTabItems.put("Link", FLAG_OFF);
		pagesTabItems.put("CreateTOC", FLAG_OFF);
		pagesTabItems.put("HeaderCreate", FLAG_OFF);
		pagesTabItems.put("WatermarkCreate", FLAG_OFF);
		pagesTabItems.put("InsertPages", FLAG_OFF);
		pagesTabItems.put("AddBlankPage", FLAG_OFF);
		pagesTabItems.put("AppendSingleDocument", FLAG_OFF);
		pagesTabItems.put("BatchMergeAppend", FLAG_OFF);
		pagesTabItems.put("ImportImages", FLAG_OFF);
		pagesTabItems.put("ScanDefault", FLAG_OFF);
		
		pagesTabItems.put("RotatePages", FLAG_OFF);
		pagesTabItems.put("CropPage", FLAG_OFF);
		
		pagesTabItems.put("DeletePages", FLAG_OFF);
		pagesTabItems.put("ExtractPages", FLAG_OFF);
		pagesTabItems.put("ReplacePages", FLAG_OFF);
		pagesTabItems.put("ReversePages", FLAG_OFF);
		pagesTabItems.put("SplitDocument", FLAG_OFF);
		pagesTabItems.put("ResizePage", FLAG_ON);
		
		pagesTabItems.put("Templates", FLAG_ON);
		pagesTabItems.put("LabelPages", FLAG_ON);
	}
	
	/**
	 * Same ids as part of pagesTabItems but in a different order and in a separate map. The flags
	 * are independent of the Pages tab's flags.
	 */
	public static LinkedHashMap<String, Boolean> pagesQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		pagesQuickAccessItems.put("RotatePages", FLAG_OFF);
		pagesQuickAccessItems.put("ExtractPages", FLAG_OFF);
		pagesQuickAccessItems.put("InsertPages", FLAG_OFF);
		pagesQuickAccessItems.put("SplitDocument", FLAG_OFF);
		pagesQuickAccessItems.put("ResizePage", FLAG_ON);
		
		pagesQuickAccessItems.put("CropPage", FLAG_OFF);
		pagesQuickAccessItems.put("DeletePages", FLAG_OFF);
		pagesQuickAccessItems.put("ReplacePages", FLAG_OFF);
		pagesQuickAccessItems.put("ReversePages", FLAG_OFF);
		
		pagesQuickAccessItems.put("CreateTOC", FLAG_OFF);
		pagesQuickAccessItems.put("CreateBookmark", FLAG_OFF);
		pagesQuickAccessItems.put("Link", FLAG_OFF);
		
		pagesQuickAccessItems.put("HeaderCreate", FLAG_OFF);
		pagesQuickAccessItems.put("WatermarkCreate", FLAG_OFF);
		
		pagesQuickAccessItems.put("Templates", FLAG_ON);
		pagesQuickAccessItems.put("LabelPages", FLAG_ON);
	}

	// Items of the Convert tab
	public static LinkedHashMap<String, Boolean> convertTabItems = new LinkedHashMap<String, Boolean>();
	static {
		convertTabItems.put("ScanDefault", FLAG_OFF);
		
		convertTabItems.put("cmdOpenImage", FLAG_OFF);
		convertTabItems.put("cmdOpenWord", FLAG_OFF);
		convertTabItems.put("FromSVG", FLAG_OFF);
		convertTabItems.put("FromDWG", FLAG_OFF);
		convertTabItems.put("cmdOpenExcel", FLAG_OFF);
		convertTabItems.put("cmdOpenPowerPoint", FLAG_OFF);
		convertTabItems.put("cmdOpenOffice", FLAG_OFF);
		convertTabItems.put("CreateNew", FLAG_OFF);
		convertTabItems.put("BatchMergeOpen", FLAG_OFF);
		
		convertTabItems.put("ExtractText", FLAG_OFF);
		convertTabItems.put("ExtractRichText", FLAG_OFF);
		convertTabItems.put("ExportImages", FLAG_OFF);
		convertTabItems.put("RasterizePDF", FLAG_OFF);
		convertTabItems.put("SaveAsLinearized", FLAG_ON);
		convertTabItems.put("SaveAsSVG", FLAG_ON);
		convertTabItems.put("SaveAsHTML", FLAG_ON);
		convertTabItems.put("SaveAsWord", FLAG_ON);
		convertTabItems.put("ConvertToExcel", FLAG_ON);
		convertTabItems.put("ConvertToPPT", FLAG_ON);
		convertTabItems.put("SaveAsPDFA", FLAG_ON);
		convertTabItems.put("SaveAsPDFX", FLAG_ON);
	}

	// Items of the Forms tab
	public static LinkedHashMap<String, Boolean> formsTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Keys are FormFieldCommands constants. The same constants key actionLabels,
		// actionDescriptions, actionKeywords and icons, so every table follows whatever value a
		// constant holds.
		formsTabItems.put(FormFieldCommands.TEXT_FIELD, FLAG_ON);
		formsTabItems.put(FormFieldCommands.CHECK_BOX, FLAG_ON);
		formsTabItems.put(FormFieldCommands.RADIO_BUTTON, FLAG_ON);
		formsTabItems.put(FormFieldCommands.COMBO_BOX, FLAG_ON);
		formsTabItems.put(FormFieldCommands.LIST_BOX, FLAG_ON);
		formsTabItems.put(FormFieldCommands.PUSH_BUTTON, FLAG_ON);
		formsTabItems.put(FormFieldCommands.SIGNATURE_FIELD, FLAG_ON);
		formsTabItems.put(FormFieldCommands.IMAGE_BUTTON, FLAG_ON);
		formsTabItems.put(FormFieldCommands.DATE_FIELD, FLAG_ON);

		formsTabItems.put("SetCalcOrder", FLAG_ON);
		formsTabItems.put("DetectFormFields", FLAG_ON);
		formsTabItems.put("ResetFields", FLAG_ON);
		formsTabItems.put("ExportForm", FLAG_ON);
		formsTabItems.put("ImportForm", FLAG_ON);
		formsTabItems.put("FlattenFields", FLAG_ON);
		formsTabItems.put("HighlightFields", FLAG_ON);
	}

	public static LinkedHashMap<String, Boolean> secureTabItems = new LinkedHashMap<String, Boolean>();
	static {
		secureTabItems.put("FastSign", FLAG_OFF);
		secureTabItems.put("SignDocument", FLAG_ON);
		secureTabItems.put("Security", FLAG_OFF);
		secureTabItems.put("CertifyDocument", FLAG_ON);
		secureTabItems.put("Sanitize", FLAG_ON);
		secureTabItems.put("Timestamp", FLAG_ON);
		
		secureTabItems.put("DigitalIDs", FLAG_ON);
		secureTabItems.put("TimestampServers", FLAG_ON);
		secureTabItems.put("TrustedCerts", FLAG_ON);
		
		secureTabItems.put("XodoSign", FLAG_OFF);
	}

	public static LinkedHashMap<String, Boolean> formsQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static {
		formsQuickAccessItems.put("editobjects", FLAG_OFF);

		formsQuickAccessItems.put("DetectFormFields", FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.TEXT_FIELD, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.SIGNATURE_FIELD, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.CHECK_BOX, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.RADIO_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.COMBO_BOX, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.LIST_BOX, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.PUSH_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.IMAGE_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(FormFieldCommands.DATE_FIELD, FLAG_ON);
		formsQuickAccessItems.put("SetCalcOrder", FLAG_ON);

		formsQuickAccessItems.put("ShowTabNumbers", FLAG_ON);
		formsQuickAccessItems.put("ResetFields", FLAG_ON);
		formsQuickAccessItems.put("FlattenFields", FLAG_ON);
		formsQuickAccessItems.put("ExportForm", FLAG_ON);
		formsQuickAccessItems.put("ImportForm", FLAG_ON);
		formsQuickAccessItems.put("HighlightFields", FLAG_ON);
		
		formsQuickAccessItems.put("ToggleRulers", FLAG_ON);
		formsQuickAccessItems.put("ToggleGrid", FLAG_ON);
	}

	public static LinkedHashMap<String, Boolean> secureQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static {
		secureQuickAccessItems.put("Security", FLAG_OFF);
		secureQuickAccessItems.put("Sanitize", FLAG_ON);
		
		secureQuickAccessItems.put("XodoSign", FLAG_OFF);
		secureQuickAccessItems.put("SignDocument", FLAG_ON);
		secureQuickAccessItems.put("Timestamp", FLAG_ON);
		secureQuickAccessItems.put("CertifyDocument", FLAG_ON);
		
		secureQuickAccessItems.put("DigitalIDs", FLAG_ON);
		secureQuickAccessItems.put("TimestampServers", FLAG_ON);
		secureQuickAccessItems.put("TrustedCerts", FLAG_ON);

		secureQuickAccessItems.put("FastSign", FLAG_OFF);
		secureQuickAccessItems.put("ManageSignatureStamps", FLAG_OFF);
		secureQuickAccessItems.put("CreateSignatureStamp", FLAG_OFF);
	}

	// Items of the View tab; some depend on platform and feature availability
	public static LinkedHashMap<String, Boolean> viewTabItems = new LinkedHashMap<String, Boolean>();
	static {
		viewTabItems.put("ToggleReadMode", FLAG_UNSET);
		viewTabItems.put("ToggleFullscreenMode", FLAG_UNSET);
		// Checked once at class load. If read-aloud becomes available later, this entry stays
		// absent. viewQuickAccessItems repeats the same check, so both maps agree.
		if (ReadAloud.isAvailable())
			viewTabItems.put("ReadOutLoud", FLAG_UNSET);
		viewTabItems.put("loupe", FLAG_UNSET);
		viewTabItems.put("panandzoom", FLAG_UNSET);
		
		viewTabItems.put("ToggleTouch", FLAG_UNSET);
		
		viewTabItems.put("CompareSplitView", FLAG_OFF);
		viewTabItems.put("invertcolors", FLAG_UNSET);
		viewTabItems.put("EnhanceLines", FLAG_UNSET);
		viewTabItems.put("CursorPosition", FLAG_UNSET);
		
		viewTabItems.put("ToggleRulers", FLAG_UNSET);
		viewTabItems.put("ToggleGrid", FLAG_UNSET);		
		viewTabItems.put("hidecomments", FLAG_UNSET);
		viewTabItems.put("HighlightFields", FLAG_UNSET);
		viewTabItems.put("ResetFields", FLAG_UNSET);
		
		viewTabItems.put("fitwidth", FLAG_UNSET);
		viewTabItems.put("fitpage", FLAG_UNSET);
		viewTabItems.put("actualsize", FLAG_UNSET);
		viewTabItems.put("zoomto", FLAG_UNSET);
		viewTabItems.put("PM", FLAG_UNSET);
		viewTabItems.put("rotatecw", FLAG_UNSET);
		viewTabItems.put("rotateccw", FLAG_UNSET);
		
		viewTabItems.put("pagefirst", FLAG_UNSET);
		viewTabItems.put("pageless", FLAG_UNSET);
		viewTabItems.put("pagemore", FLAG_UNSET);
		viewTabItems.put("pagelast", FLAG_UNSET);
		
		viewTabItems.put("previousview", FLAG_UNSET);
		viewTabItems.put("nextview", FLAG_UNSET);
		
		viewTabItems.put("Panels", FLAG_UNSET);
		viewTabItems.put("showattach", FLAG_UNSET);
		viewTabItems.put("showbookmarks", FLAG_UNSET);
		viewTabItems.put("showdestinations", FLAG_UNSET);
		viewTabItems.put("showlayers", FLAG_UNSET);
		viewTabItems.put("showpages", FLAG_UNSET);
		viewTabItems.put("showsecurity", FLAG_UNSET);
		viewTabItems.put("showsignatures", FLAG_UNSET);
		viewTabItems.put("showContentTree", FLAG_ON);
		viewTabItems.put("showtags", FLAG_ON);
		viewTabItems.put("showcomments", FLAG_UNSET);
		viewTabItems.put("showtoolchest", FLAG_OFF);
		
		viewTabItems.put("Cascade", FLAG_UNSET);
		// Tile is left out where tiling is unsupported. Its label, description, keywords, icon and
		// drop down stay in the other tables either way.
		if (!Platform.isTilingUnsupported())
			viewTabItems.put("Tile", FLAG_UNSET);
		// Only one of the two minimize ids is listed, chosen by platform. actionDescriptions and
		// actionKeywords choose their key with the same expression, so all three must change
		// together. actionLabels and icons hold entries for both ids.
		viewTabItems.put(Platform.usesSingleMinimize() ? "Minimize" : "MinimizeAll", FLAG_UNSET);
	}
	
	/**
	 * fitwidth and PMSingle match keys of groupedSubitems. The ReadOutLoud entry depends on the
	 * same class-load check as in viewTabItems.
	 */
	public static LinkedHashMap<String, Boolean> viewQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		viewQuickAccessItems.put("fitwidth", FLAG_UNSET);
		viewQuickAccessItems.put("panandzoom", FLAG_UNSET);
		viewQuickAccessItems.put("loupe", FLAG_UNSET);
		viewQuickAccessItems.put("PMSingle", FLAG_UNSET);
		viewQuickAccessItems.put("ToggleFullscreenMode", FLAG_UNSET);
		viewQuickAccessItems.put("ToggleReadMode", FLAG_UNSET);
		viewQuickAccessItems.put("ToggleTouch", FLAG_UNSET);
		if (ReadAloud.isAvailable())
			viewQuickAccessItems.put("ReadOutLoud", FLAG_UNSET);
		viewQuickAccessItems.put("rotateccw", FLAG_UNSET);
		viewQuickAccessItems.put("rotatecw", FLAG_UNSET);
	}
	
	// Items of the Batch tab
	public static LinkedHashMap<String, Boolean> batchTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Same ids in the same order as batchActions below, minus ShowActionWizard.
		batchTabItems.put("BatchDeleteComments", FLAG_ON);
		batchTabItems.put("BatchExportComments", FLAG_ON);
		batchTabItems.put("BatchFlattenComments", FLAG_ON);
		batchTabItems.put("BatchMerge", FLAG_ON);
		batchTabItems.put("BatchOCR", FLAG_ON);
		batchTabItems.put("BatchOptimize", FLAG_ON);
		batchTabItems.put("BatchSign", FLAG_ON);
		batchTabItems.put("BatchPreflight", FLAG_ON);
		batchTabItems.put("BatchInitialView", FLAG_ON);
		batchTabItems.put("SecureBatch", FLAG_ON);
		batchTabItems.put("BatchCrop", FLAG_ON);
		batchTabItems.put("BatchDeletePages", FLAG_ON);
		batchTabItems.put("BatchHeader", FLAG_ON);
		batchTabItems.put("BatchResize", FLAG_ON);
		batchTabItems.put("BatchRotatePages", FLAG_ON);
		batchTabItems.put("BatchWatermark", FLAG_ON);
		batchTabItems.put("PrintBatch", FLAG_ON);
		batchTabItems.put("BatchSplit", FLAG_ON);
		batchTabItems.put("ImageBatch", FLAG_ON);
		batchTabItems.put("BatchSVG", FLAG_ON);
		batchTabItems.put("BatchHTML", FLAG_ON);
		batchTabItems.put("RasterizeBatch", FLAG_ON);
		batchTabItems.put("BatchConvert", FLAG_ON);
		batchTabItems.put("BatchPDFA", FLAG_ON);
		batchTabItems.put("BatchPDFX", FLAG_ON);
		batchTabItems.put("ExtractBatch", FLAG_ON);
		batchTabItems.put("BatchExportForm", FLAG_ON);
		batchTabItems.put("BatchFlattenFields", FLAG_ON);
		batchTabItems.put("BatchResetFields", FLAG_ON);
		batchTabItems.put("CreateNewAction", FLAG_ON);
		batchTabItems.put("ManageActions", FLAG_ON);
	}

	public static LinkedHashMap<String, Boolean> batchActions = new LinkedHashMap<String, Boolean>();
	static {
		batchActions.put("BatchDeleteComments", FLAG_ON);
		batchActions.put("BatchExportComments", FLAG_ON);
		batchActions.put("BatchFlattenComments", FLAG_ON);

		batchActions.put("BatchMerge", FLAG_ON);
		
		batchActions.put("BatchOCR", FLAG_ON);
		batchActions.put("BatchOptimize", FLAG_ON);
		batchActions.put("BatchSign", FLAG_ON);
		batchActions.put("BatchPreflight", FLAG_ON);
		batchActions.put("BatchInitialView", FLAG_ON);
		batchActions.put("SecureBatch", FLAG_ON);

		batchActions.put("BatchCrop", FLAG_ON);
		batchActions.put("BatchDeletePages", FLAG_ON);
		batchActions.put("BatchHeader", FLAG_ON);
		batchActions.put("BatchResize", FLAG_ON);
		batchActions.put("BatchRotatePages", FLAG_ON);
		batchActions.put("BatchWatermark", FLAG_ON);
		
		batchActions.put("PrintBatch", FLAG_ON);

		batchActions.put("BatchSplit", FLAG_ON);

		batchActions.put("ImageBatch", FLAG_ON);
		batchActions.put("BatchSVG", FLAG_ON);
		batchActions.put("BatchHTML", FLAG_ON);
		batchActions.put("RasterizeBatch", FLAG_ON);
		batchActions.put("BatchConvert", FLAG_ON);
		batchActions.put("BatchPDFA", FLAG_ON);
		batchActions.put("BatchPDFX", FLAG_ON);
		batchActions.put("ExtractBatch", FLAG_ON);

		batchActions.put("BatchExportForm", FLAG_ON);
		batchActions.put("BatchFlattenFields", FLAG_ON);
		batchActions.put("BatchResetFields", FLAG_ON);
		
		// The only id batchActions has beyond batchTabItems. It is also listed in fileTabItems.
		batchActions.put("ShowActionWizard", FLAG_ON);
		batchActions.put("CreateNewAction", FLAG_ON);
		batchActions.put("ManageActions", FLAG_ON);
	}
	
	// Items of the Help tab
	public static LinkedHashMap<String, Boolean> helpTabItems = new LinkedHashMap<String, Boolean>();
	static {
		helpTabItems.put("ShowHelp", FLAG_UNSET);
		helpTabItems.put("ShowKB", FLAG_UNSET);
		helpTabItems.put("Support", FLAG_UNSET);
		helpTabItems.put("ShowHints", FLAG_ON);
		helpTabItems.put("About", FLAG_UNSET);
		
		// Both checks run at class load. A store build, or a platform without update checks, never
		// gets this entry in the map.
		if (!MainWindowApi.isWindowsStoreVersion() && !Platform.isUpdateCheckUnsupported())
			helpTabItems.put("UpdateCheck", FLAG_UNSET);
		// Depends on license management and login state at the moment the class loads. Logging in
		// or out afterwards does not add the entry to this map or remove it.
		if (!StudioApp.isLicenseManaged() && !XodoAuth.isLoggedIn())
			helpTabItems.put("License", FLAG_OFF);
		helpTabItems.put("RemoveDemoWatermark", FLAG_OFF);
	}
	
	public static LinkedHashMap<String, Boolean> helpQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		helpQuickAccessItems.put("ShowHelp", FLAG_UNSET);
		helpQuickAccessItems.put("ShowKB", FLAG_UNSET);
		helpQuickAccessItems.put("Support", FLAG_UNSET);
		helpQuickAccessItems.put("About", FLAG_UNSET);
		helpQuickAccessItems.put("ShowPaywallFile", FLAG_UNSET);
	}
	
	public static LinkedHashMap<String, Boolean> lockedConvertItems = new LinkedHashMap<String, Boolean>();
	static {
		// Each key here also has an entry in viewerItemTitles, actionLabels and icons. A new
		// locked convert item needs all three.
		lockedConvertItems.put("ViewerSaveAsWordLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerConvertToExcelLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerConvertToPPTLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerSaveAsPDFALocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerSaveAsPDFXLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerExportImagesLocked", FLAG_UNSET);
	}

	public static LinkedHashMap<String, Boolean> lockedEditItems = new LinkedHashMap<String, Boolean>();

	static {
		// Each key here also has an entry in lockedItemTitles, actionLabels and icons. A new
		// locked edit item needs all three.
		lockedEditItems.put("ViewerEditTextLocked", FLAG_UNSET);
		lockedEditItems.put("ViewerEditImagesLocked", FLAG_UNSET);
		lockedEditItems.put("ViewerRedactPDFLocked", FLAG_UNSET);
	}

	public static HashMap<String, String> viewerItemTitles = new HashMap<String, String>();
	static {
		// Titles are literal English strings, not bundle lookups, so they do not change with
		// locale. The ViewerTo and ViewerFrom ids also have shorter labels in actionLabels.
		viewerItemTitles.put("ViewerSaveAsWordLocked", "Convert to Word");
		viewerItemTitles.put("ViewerConvertToExcelLocked", "Convert to Excel");
		viewerItemTitles.put("ViewerConvertToPPTLocked", "Convert to PowerPoint");
		viewerItemTitles.put("ViewerSaveAsPDFALocked", "Convert to PDF/A");
		viewerItemTitles.put("ViewerSaveAsPDFXLocked", "Convert to PDF/X");
		viewerItemTitles.put("ViewerExportImagesLocked", "Convert to Image");
		viewerItemTitles.put("ViewerToWord", "Convert to Word");
		viewerItemTitles.put("ViewerToExcel", "Convert to Excel");
		viewerItemTitles.put("ViewerToPowerPoint", "Convert to PowerPoint");
		viewerItemTitles.put("ViewerToPdfA", "Convert to PDF/A");
		viewerItemTitles.put("ViewerToPdfX", "Convert to PDF/X");
		viewerItemTitles.put("ViewerToJpeg", "Convert to JPEG");
		viewerItemTitles.put("ViewerToPng", "Convert to PNG");
		viewerItemTitles.put("ViewerToTiff", "Convert to TIFF");
		viewerItemTitles.put("ViewerToGif", "Convert to GIF");
		viewerItemTitles.put("ViewerToHtml", "Convert to HTML");
		viewerItemTitles.put("ViewerToText", "Convert to Text");
		viewerItemTitles.put("ViewerToRichText", "Convert to RTF");
		viewerItemTitles.put("ViewerBatchProcess", "Batch Process");
		viewerItemTitles.put("ViewerFromWord", "Convert from Word");
		viewerItemTitles.put("ViewerFromExcel", "Convert from Excel");
		viewerItemTitles.put("ViewerFromPowerPoint", "Convert from PowerPoint");
		viewerItemTitles.put("ViewerFromImage", "Convert from Image");
		viewerItemTitles.put("ViewerImageToPages", "Image to Pages");
		viewerItemTitles.put("ViewerFromAutoCAD", "Convert from AutoCAD");
	}
	
	public static HashMap<String, String> lockedItemTitles = new HashMap<String, String>();
	static {
		lockedItemTitles.put("ViewerEditTextLocked", "Edit Text");
		lockedItemTitles.put("ViewerEditImagesLocked", "Edit Images");
		lockedItemTitles.put("ViewerRedactPDFLocked", "Redact PDF");
	}

	public static Vector<String> excludedItemNames = new Vector<String>();
	static {
		excludedItemNames.add("UpdateCheck");
		excludedItemNames.add("XodoSign");
		excludedItemNames.add("Timestamp");
		excludedItemNames.add("ShowHelp");
		excludedItemNames.add("ShowKB");
		excludedItemNames.add("Support");
	}

	/**
	 * Menu items that have a drop down, mapped to the tab item map they belong to
	 */
	public static HashMap<String, HashMap<String, Boolean>> dropdownMenus = new HashMap<String, HashMap<String, Boolean>>();
	static {
		// The values are the tab map objects themselves, not copies, so items later added to or
		// removed from a tab map show up here as well. The tab maps are declared above this block,
		// and static fields initialize in source order. Moving a tab map below this point would
		// store null here.
		dropdownMenus.put("Link", commentTabItems);
		dropdownMenus.put("BatchMergeOpen", convertTabItems);
		dropdownMenus.put("ScanDefault", convertTabItems);
		dropdownMenus.put("CreateNew", convertTabItems);

		// These form ids point at documentTabItems, not formsTabItems, and the two maps hold
		// different flags for them.
		dropdownMenus.put("ExportForm", documentTabItems);
		dropdownMenus.put("ImportForm", documentTabItems);
		dropdownMenus.put("HighlightFields", documentTabItems);
		dropdownMenus.put("ResetFields", documentTabItems);
		dropdownMenus.put("FlattenFields", documentTabItems);

		dropdownMenus.put("showcomments", viewTabItems);
		dropdownMenus.put("ShowActionWizard", fileTabItems);
		
		dropdownMenus.put("DetectFormFields", documentTabItems);
	}
	
	public static Vector<String> signatureStampItems = new Vector<String>(); 
	static {
		// signatureSessionItems holds these same ids plus FastSign. They are separate Vectors, so
		// an id added to one is not in the other.
		signatureStampItems.add("ManageSignatureStamps");
		signatureStampItems.add("CreateSignatureStamp");
		signatureStampItems.add("ShowSessions");
	}
	
	public static Vector<String> signatureSessionItems = new Vector<String>(); 
	static {
		signatureSessionItems.add("FastSign");
		signatureSessionItems.add("ManageSignatureStamps");
		signatureSessionItems.add("CreateSignatureStamp");
		signatureSessionItems.add("ShowSessions");
	}

	/**
	 * The actionLabel is the name that displays on the menu
	 */
	public static HashMap<String, String> actionLabels = new HashMap<String, String>();
	static {
		// Every label is resolved once at class load, and a locale switch afterwards leaves these
		// strings unchanged. Some labels are built from several lookups, and some are literal text
		// that is the same in every locale.
		actionLabels.put("ShowActionWizard", LabelBundle.lookup.getString("Actions"));
		actionLabels.put("CreateNewAction", LabelBundle.lookup.getString("CreateNewAction"));
		actionLabels.put("ManageActions", LabelBundle.lookup.getString("ManageActions"));
		actionLabels.put("ShowSessions", LabelBundle.lookup.getString("Sessions"));
		
		actionLabels.put("3D", Localizer.AnnotationStrings.getString("Add3D"));
		actionLabels.put("pagefirst", Localizer.AnnotationStrings.getString("FirstPage"));
		actionLabels.put("pageless", Localizer.AnnotationStrings.getString("PreviousPage"));
		actionLabels.put("pagemore", Localizer.AnnotationStrings.getString("NextPage"));
		actionLabels.put("pagelast", Localizer.AnnotationStrings.getString("LastPage"));
		
		actionLabels.put("previousview", Localizer.AnnotationStrings.getString("PreviousView"));
		actionLabels.put("nextview", Localizer.AnnotationStrings.getString("NextView"));

		actionLabels.put("Panels", LabelBundle.lookup.getString("Panels"));
		actionLabels.put("show", Messages.getString("View"));
		actionLabels.put("ToggleFullscreenMode", LabelBundle.lookup.getString("FullScreen"));
		actionLabels.put("showattach", LabelBundle.lookup.getString("AttachmentPanelPage"));
		actionLabels.put("showbookmarks", LabelBundle.lookup.getString("BookmarksPanelPage"));
		actionLabels.put("showdestinations", LabelBundle.lookup.getString("DestinationsPanel"));
		actionLabels.put("showlayers", LabelBundle.lookup.getString("LayersPanel"));
		actionLabels.put("showpages", LabelBundle.lookup.getString("PagesPanelPage"));
		actionLabels.put("showsecurity", LabelBundle.lookup.getString("SecurityPanel"));
		actionLabels.put("showsignatures", LabelBundle.lookup.getString("SignaturesPanel"));
		actionLabels.put("showtags", LabelBundle.lookup.getString("TagsPanel"));
		actionLabels.put("showContentTree", LabelBundle.lookup.getString("ContentPanel"));
		actionLabels.put("showcomments", LabelBundle.lookup.getString("CommentsPanel"));
		
		actionLabels.put("showtoolchest", LabelBundle.lookup.getString("MyComments"));

		actionLabels.put(FormFieldCommands.TEXT_FIELD, Localizer.AnnotationStrings.getString("TextField"));
		actionLabels.put(FormFieldCommands.CHECK_BOX, Localizer.AnnotationStrings.getString("CheckBox"));
		actionLabels.put(FormFieldCommands.RADIO_BUTTON, Localizer.AnnotationStrings.getString("RadioButton"));
		actionLabels.put(FormFieldCommands.COMBO_BOX, Localizer.AnnotationStrings.getString("ComboBox"));
		actionLabels.put(FormFieldCommands.LIST_BOX, Localizer.AnnotationStrings.getString("ListBox"));
		actionLabels.put(FormFieldCommands.PUSH_BUTTON, Localizer.AnnotationStrings.getString("PushButton"));
		actionLabels.put(FormFieldCommands.SIGNATURE_FIELD, LabelBundle.lookup.getString("SignatureField"));
		actionLabels.put(FormFieldCommands.IMAGE_BUTTON, LabelBundle.lookup.getString("ImageButton"));
		actionLabels.put(FormFieldCommands.DATE_FIELD, LabelBundle.lookup.getString("DateField"));
		actionLabels.put("SetCalcOrder", LabelBundle.lookup.getString("CalculationOrder"));
		actionLabels.put("DetectFormFields", LabelBundle.lookup.getString("DetectFields"));
		actionLabels.put("AutoTag", LabelBundle.lookup.getString("AutoTag"));

		actionLabels.put("Undo", Messages.getString("Undo"));
		actionLabels.put("Redo", Messages.getString("Redo"));
		actionLabels.put("Properties", Messages.getString("Properties"));
		actionLabels.put("CreateFromFile", LabelBundle.lookup.getString("FromFile"));
		actionLabels.put("BatchMergeOpen", LabelBundle.lookup.getString("FromMerge"));
		actionLabels.put("BatchMergeAppend", LabelBundle.lookup.getString("AppendMultipleDocuments"));
		actionLabels.put("ScanDefault", LabelBundle.lookup.getString("FromScan"));
		actionLabels.put("CreateNew", LabelBundle.lookup.getString("NewDocument"));
		actionLabels.put("Open", Localizer.AnnotationStrings.getString("Open"));
		actionLabels.put("Save", Localizer.AnnotationStrings.getString("Save"));
		actionLabels.put("SaveAs", Localizer.AnnotationStrings.getString("SaveAs"));
		actionLabels.put("SaveAll", LabelBundle.lookup.getString("SaveAll"));
		actionLabels.put("ReduceFileSize", LabelBundle.lookup.getString("ReduceFileSize"));
		actionLabels.put("Email", LabelBundle.lookup.getString("EmailPDF"));
		actionLabels.put("Close", Localizer.AnnotationStrings.getString("Close"));
		actionLabels.put("CloseAll", LabelBundle.lookup.getString("CloseAllC"));
		actionLabels.put("Revert", Messages.getString("Revert"));
		actionLabels.put("Print", Localizer.AnnotationStrings.getString("Print"));
		actionLabels.put("Preferences", LabelBundle.lookup.getString("Preferences"));
		actionLabels.put("Exit", LabelBundle.lookup.getString("Exit"));

		actionLabels.put("StopSelect", LabelBundle.lookup.getString("Hand"));
		actionLabels.put("StartSelect", Localizer.AnnotationStrings.getString("SelectText"));
		actionLabels.put("editobjects", LabelBundle.lookup.getString("ObjectSelect"));

		actionLabels.put("snapshot", LabelBundle.lookup.getString("Snapshot"));
		actionLabels.put("quicksearch", Localizer.AnnotationStrings.getString("SearchText"));
		actionLabels.put("searchtext", Localizer.AnnotationStrings.getString("AdvancedSearch"));
		
		// Xodo Sign sub menu items
		actionLabels.put("XodoSign", "Xodo Sign");
		actionLabels.put("XodoSignSign", LabelBundle.lookup.getString("SignXodoSign"));
		actionLabels.put("XodoSignEmail", LabelBundle.lookup.getString("EmailXodoSign"));
		actionLabels.put("XodoSignLogout", LabelBundle.lookup.getString("LogOut"));

		actionLabels.put("TypeWriter", Localizer.AnnotationStrings.getString("Typewriter"));
		actionLabels.put("Callout", Localizer.AnnotationStrings.getString("Callout"));
		actionLabels.put("FreeText", Localizer.AnnotationStrings.getString("TextBox"));
		actionLabels.put("Note", Localizer.AnnotationStrings.getString("StickyNote"));
		actionLabels.put("Highlight", Localizer.AnnotationStrings.getString("HighlightText"));
		actionLabels.put("Squiggly", Localizer.AnnotationStrings.getString("SquigglyUnderlineText"));
		actionLabels.put("StrikeOut", Localizer.AnnotationStrings.getString("CrossOutText"));
		actionLabels.put("StrikeOutTextEdit", Messages.getString("ReplaceText"));
		actionLabels.put("Underline", Localizer.AnnotationStrings.getString("UnderlineText"));
		actionLabels.put("Caret", Localizer.AnnotationStrings.getString("InsertText"));

		actionLabels.put("Circle", Localizer.AnnotationStrings.getString("Circle"));
		actionLabels.put("Square", Localizer.AnnotationStrings.getString("Square"));
		actionLabels.put("AreaHighlight", Localizer.AnnotationStrings.getString("AreaHighlighter"));
		actionLabels.put("Polyline", Localizer.AnnotationStrings.getString("Polyline"));
		actionLabels.put("Polygon", Localizer.AnnotationStrings.getString("Polygon"));
		actionLabels.put("Cloud", Localizer.AnnotationStrings.getString("Cloud"));
		actionLabels.put("Line", Localizer.AnnotationStrings.getString("Line"));
		actionLabels.put("Arrow", Localizer.AnnotationStrings.getString("Arrow"));
		actionLabels.put("Pencil", Localizer.AnnotationStrings.getString("Pencil"));
		actionLabels.put("Marker", Messages.getString("Marker"));
		actionLabels.put("Eraser", LabelBundle.lookup.getString("Eraser"));
		actionLabels.put("ContentAddCircle", Localizer.AnnotationStrings.getString("Circle"));
		actionLabels.put("ContentAddSquare", Localizer.AnnotationStrings.getString("Square"));
		actionLabels.put("ContentAddPolyline", Localizer.AnnotationStrings.getString("Polyline"));
		actionLabels.put("ContentAddPolygon", Localizer.AnnotationStrings.getString("Polygon"));
		actionLabels.put("ContentAddCloud", Localizer.AnnotationStrings.getString("Cloud"));
		actionLabels.put("ContentAddLine", Localizer.AnnotationStrings.getString("Line"));
		actionLabels.put("ContentAddArrow", Localizer.AnnotationStrings.getString("Arrow"));
		actionLabels.put("ContentAddPencil", Localizer.AnnotationStrings.getString("Pencil"));

		actionLabels.put("Stamp", Localizer.AnnotationStrings.getString("RubberStamp"));
		actionLabels.put("Image", Localizer.AnnotationStrings.getString("Image"));
		actionLabels.put("CreateStamp", LabelBundle.lookup.getString("CreateStamp"));
		actionLabels.put("CreateTextStamp", LabelBundle.lookup.getString("CreateTextStamp"));
		actionLabels.put("CreateImageStamp", LabelBundle.lookup.getString("CreateImageStamp"));
		actionLabels.put("CreatePDFStamp", LabelBundle.lookup.getString("CreatePDFStamp"));
		actionLabels.put("CreateCustomStamp", LabelBundle.lookup.getString("CreateCustomStamp"));
		actionLabels.put("ManageStamps", LabelBundle.lookup.getString("ManageStamps"));

		actionLabels.put("Distance", Localizer.AnnotationStrings.getString("Distance"));
		actionLabels.put("TapeMeasure", Localizer.AnnotationStrings.getString("TapeMeasure"));
		actionLabels.put("Perimeter", Localizer.AnnotationStrings.getString("Perimeter"));
		actionLabels.put("Area", Localizer.AnnotationStrings.getString("Area"));

		actionLabels.put("Link", Messages.getString("Createlink"));
		actionLabels.put("AutoCreateLink", LabelBundle.lookup.getString("AutoCreateLinks"));
		actionLabels.put("RemoveAllLinks", LabelBundle.lookup.getString("RemoveAllLinks"));

		actionLabels.put("Sound", Localizer.AnnotationStrings.getString("Sound"));
		actionLabels.put("AttachFile", Localizer.AnnotationStrings.getString("AttachFile"));
		actionLabels.put("AttachFileAnnot", Messages.getString("AttachFileAnnotation"));

		actionLabels.put("ExportAnnots", Localizer.AnnotationStrings.getString("ExportComments"));
		// Built by concatenation, so only the "Comments" part is localized. For example, a lookup
		// of "Comments" gives "Comments (FDF)".
		actionLabels.put("ExportAnnotsFDF", Localizer.AnnotationStrings.getString("Comments") + " (FDF)");
		actionLabels.put("ExportAnnotsXFDF", Localizer.AnnotationStrings.getString("Comments") + " (XFDF)");
		actionLabels.put("ExportAnnotsText", Localizer.AnnotationStrings.getString("Comments") + " (" + Localizer.AnnotationStrings.getString("Text") + ")");
		actionLabels.put("ExportAnnotsXML", Localizer.AnnotationStrings.getString("Comments") + " (XML)");
		actionLabels.put("ExportAnnotsCSV", Localizer.AnnotationStrings.getString("Comments") + " (CSV)");
		actionLabels.put("ExportAnnotsPDF", Localizer.AnnotationStrings.getString("Comments") + " (PDF)");
		actionLabels.put("ExportHighlightedText", Localizer.AnnotationStrings.getString("HighlightedText") + " (" + Localizer.AnnotationStrings.getString("Text") + ")");

		actionLabels.put("ImportAnnots", Localizer.AnnotationStrings.getString("ImportComments"));
		actionLabels.put("ImportAnnotsFDF", "FDF");
		actionLabels.put("ImportAnnotsXFDF", "XFDF");
		actionLabels.put("ImportAnnotsPDF", "PDF");

		actionLabels.put("FlattenAnnotsMenu", LabelBundle.lookup.getString("FlattenComments"));
		actionLabels.put("FlattenAnnots", Messages.getString("FlattenPComments"));
		actionLabels.put("UnflattenAnnots", Messages.getString("UnflattenComments"));

		actionLabels.put("DeleteAnnotsMenu", Messages.getString("DeleteAnnotations"));
		actionLabels.put("DeleteAnnots", LabelBundle.lookup.getString("DeleteComments"));
		actionLabels.put("DeletePageAnnots", LabelBundle.lookup.getString("DeleteCPComments"));
		
		actionLabels.put("AnonymizeAnnots", LabelBundle.lookup.getString("Anonymize"));

		actionLabels.put("hidecomments", Messages.getString("HideAllComments"));
		actionLabels.put("ContentEdit", Messages.getString("EditContent"));
		// MessageFormat puts the second argument into {0} of the AddAnnotation pattern. A single
		// quote in that pattern acts as MessageFormat quoting and must be doubled to appear in the
		// result.
		actionLabels.put("ContentAddFreeText", MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Text")));
		actionLabels.put("ContentAddImage", MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Image")));
		actionLabels.put("ContentAdd", MessageFormat.format(Messages.getString("AddAnnotation"), LabelBundle.lookup.getString("Shapes")));
		actionLabels.put("ContentEdit1", Localizer.AnnotationStrings.getString("Text"));
		actionLabels.put("ContentEdit2", Localizer.AnnotationStrings.getString("Images"));
		actionLabels.put("ContentEdit4", LabelBundle.lookup.getString("EditPath"));
		actionLabels.put("ContentEdit8", LabelBundle.lookup.getString("EditShades"));
		actionLabels.put("ContentEdit16", LabelBundle.lookup.getString("EditTextAndImages"));
		actionLabels.put("Redaction", Messages.getString("MarkForRedaction"));
		actionLabels.put("ApplyAllRedactions", Messages.getString("ApplyAllRedactions"));

		actionLabels.put("OptimizeCreate", Localizer.AnnotationStrings.getString("Optimize"));
		// Keys ending in Custom, or containing "...", are commands separate from their base item.
		// The dots are appended to the looked-up text, so they appear in every locale.
		actionLabels.put("CustomOptimize", Localizer.AnnotationStrings.getString("Optimize") + "...");
		actionLabels.put("Audit", LabelBundle.lookup.getString("Audit"));

		actionLabels.put("PerformOCR", "OCR");
		actionLabels.put("FixScan", LabelBundle.lookup.getString("FixScan"));
		actionLabels.put("CreateTOC", LabelBundle.lookup.getString("BuildTableofContents") + "...");
		actionLabels.put("FixScanCustom", LabelBundle.lookup.getString("FixScan") + "...");
		
		actionLabels.put("Imposition", LabelBundle.lookup.getString("Imposition"));
		actionLabels.put("ImpositionProfile", LabelBundle.lookup.getString("NewImposition") + "...");

		actionLabels.put("Preflight", LabelBundle.lookup.getString("Preflight"));
		// The trailing dots keep this key apart from Preflight, which labels the parent drop down
		// item.
		actionLabels.put("Preflight...", LabelBundle.lookup.getString("Preflight") + "...");
		actionLabels.put("PDF/A", "PDF/A");
		actionLabels.put("PDF/UAMenuItem", "PDF/UA");
		actionLabels.put("PDF/X", "PDF/X");
		// Each validation label is the PDFAValidation pattern with the profile name as {0}. For
		// example, a pattern of "{0} check" gives "PDF/A-1b check". Key and argument are the same
		// text in each of these lines.
		actionLabels.put("PDF/UA", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/UA"));
		actionLabels.put("PDF/A-1a", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-1a"));
		actionLabels.put("PDF/A-1b", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-1b"));
		actionLabels.put("PDF/A-2b", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-2b"));
		actionLabels.put("PDF/A-2u", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-2u"));
		actionLabels.put("PDF/A-3b", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-3b"));
		actionLabels.put("PDF/A-3u", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-3u"));
		actionLabels.put("PDF/A-3b ZUGFeRD", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/A-3b ZUGFeRD"));
		actionLabels.put("PDF/X-1a:2001", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-1a:2001"));
		actionLabels.put("PDF/X-1a:2003", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-1a:2003"));
		actionLabels.put("PDF/X-3:2002", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-3:2002"));
		actionLabels.put("PDF/X-3:2003", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-3:2003"));
		actionLabels.put("PDF/X-4", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-4"));
		actionLabels.put("PDF/X-4p", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-4p"));
		actionLabels.put("PDF/X-5g", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-5g"));
		actionLabels.put("PDF/X-5gp", MessageFormat.format(LabelBundle.lookup.getString("PDFAValidation"), "PDF/X-5gp"));
		// Conversion labels use the PreflightConversion pattern. The key spelling (SaveAsPDFA1B)
		// differs from the argument (PDF/A-1b), so each pairing is kept by hand.
		actionLabels.put("SaveAsPDFA1A", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-1a"));
		actionLabels.put("SaveAsPDFA1B", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-1b"));
		actionLabels.put("SaveAsPDFA2A", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-2a"));
		actionLabels.put("SaveAsPDFA2B", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-2b"));
		actionLabels.put("SaveAsPDFA3A", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-3a"));
		actionLabels.put("SaveAsPDFA3B", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-3b"));
		actionLabels.put("SaveAsPDFA2U", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-2u"));
		actionLabels.put("SaveAsPDFA3U", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/A-3u"));
		actionLabels.put("SaveAsPDFX1a2003", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/X-1a:2003"));
		actionLabels.put("SaveAsPDFX3_2003", MessageFormat.format(LabelBundle.lookup.getString("PreflightConversion"), "PDF/X-3:2003"));

		actionLabels.put("OutputPreview", Messages.getString("OutputPreview"));
		actionLabels.put("ConvertColors", LabelBundle.lookup.getString("ConvertColors"));

		actionLabels.put("ResetFields", LabelBundle.lookup.getString("ResetFields"));
		actionLabels.put("ExportForm", LabelBundle.lookup.getString("ExportForm"));
		actionLabels.put("ExportFormFDF", "FDF");
		actionLabels.put("ExportFormXFDF", "XFDF");
		actionLabels.put("ExportFormXDP", "XDP");
		actionLabels.put("ExportFormXML", "XML");
		actionLabels.put("ExportFormCSV", "CSV");
		actionLabels.put("ExportFormText", Localizer.AnnotationStrings.getString("Text"));
		actionLabels.put("ImportForm", LabelBundle.lookup.getString("ImportForm"));
		actionLabels.put("ImportFormFDF", "FDF");
		actionLabels.put("ImportFormXFDF", "XFDF");
		actionLabels.put("ImportFormXDP", "XDP");
		actionLabels.put("FlattenFields", LabelBundle.lookup.getString("FlattenAllFields"));

		actionLabels.put("CreateBookmark", Messages.getString("CreateBookmark"));
		actionLabels.put("AutoCreateBookmark", LabelBundle.lookup.getString("AutoCreateBookmark"));

		actionLabels.put("HeaderCreate", LabelBundle.lookup.getString("HeaderFooter"));
		actionLabels.put("CustomHeader", Messages.getString("Add"));
		actionLabels.put("HeaderRemove", Messages.getString("Remove"));

		actionLabels.put("CustomWatermark", Messages.getString("Add"));
		actionLabels.put("WatermarkRemove", Messages.getString("Remove"));

		actionLabels.put("WatermarkCreate", LabelBundle.lookup.getString("Watermark"));

		actionLabels.put("InsertPages", LabelBundle.lookup.getString("InsertPages"));
		actionLabels.put("AddBlankPage", LabelBundle.lookup.getString("AddBlankPage"));
		actionLabels.put("AppendSingleDocument", LabelBundle.lookup.getString("AppendDocument"));

		actionLabels.put("RotatePages", Messages.getString("RotatePage"));
		actionLabels.put("CropPage", LabelBundle.lookup.getString("CropPages"));
		actionLabels.put("CropPages", LabelBundle.lookup.getString("BoxMargins"));

		actionLabels.put("DeletePages", LabelBundle.lookup.getString("DeletePages"));
		actionLabels.put("ExtractPages", LabelBundle.lookup.getString("ExtractPagesToPDF"));
		actionLabels.put("ReplacePages", LabelBundle.lookup.getString("ReplacePages"));
		actionLabels.put("ReversePages", LabelBundle.lookup.getString("ReversePages"));
		actionLabels.put("SplitDocument", LabelBundle.lookup.getString("SplitDocument"));
		actionLabels.put("CustomSplit", LabelBundle.lookup.getString("CustomSplit") + "...");
		actionLabels.put("CustomFormat", LabelBundle.lookup.getString("CreateCustomFormat") + "...");
		actionLabels.put("ResizePage", LabelBundle.lookup.getString("ResizePages"));
		actionLabels.put("Templates", LabelBundle.lookup.getString("Templates"));
		actionLabels.put("LabelPages", LabelBundle.lookup.getString("LabelPages"));
		
		actionLabels.put("cmdOpenImage", LabelBundle.lookup.getString("FromImage"));
		actionLabels.put("ImportImages", LabelBundle.lookup.getString("ImportImagesP"));
		actionLabels.put("cmdOpenWord", LabelBundle.lookup.getString("FromWord"));
		actionLabels.put("FromSVG", LabelBundle.lookup.getString("FromSVG"));
		// The label is skipped only when the platform both uses single minimize and reports DWG as
		// unsupported. convertTabItems lists FromDWG in every case, so in that combination
		// actionLabels.get("FromDWG") returns null.
		if(!Platform.usesSingleMinimize() || !Platform.isDwgUnsupported())
			actionLabels.put("FromDWG", LabelBundle.lookup.getString("FromDWG"));
		actionLabels.put("cmdOpenExcel", LabelBundle.lookup.getString("FromExcel"));
		actionLabels.put("cmdOpenPowerPoint", LabelBundle.lookup.getString("FromPowerPoint"));
		actionLabels.put("cmdOpenOffice", LabelBundle.lookup.getString("FromOffice"));
		
		actionLabels.put("ExtractText", LabelBundle.lookup.getString("ExtractText"));
		actionLabels.put("ExtractRichText", LabelBundle.lookup.getString("ExtractRichText"));
		actionLabels.put("ExportImages", Localizer.AnnotationStrings.getString("Images"));
		actionLabels.put("ExportImagesJPEG", LabelBundle.lookup.getString("ExportPJPEG"));
		actionLabels.put("ExportImagesPNG", LabelBundle.lookup.getString("ExportPPNG"));
		actionLabels.put("ExportImagesTIFF", LabelBundle.lookup.getString("ExportPTIFF"));
		actionLabels.put("ExportImagesGIF", LabelBundle.lookup.getString("ExportPGIF"));
		actionLabels.put("ExportAllImages", LabelBundle.lookup.getString("ExportAllImages"));
		actionLabels.put("RasterizePDF", LabelBundle.lookup.getString("RasterizePDF"));
		actionLabels.put("SaveAsLinearized", LabelBundle.lookup.getString("FastWebView"));
		actionLabels.put("SaveAsSVG", "SVG");
		actionLabels.put("SaveAsHTML", "HTML");
		actionLabels.put("SaveAsWord", "Word");
		actionLabels.put("ConvertToDocx", LabelBundle.lookup.getString("ConvertToDocX"));
		actionLabels.put("ConvertToExcel", LabelBundle.lookup.getString("ConvertToExcel"));
		actionLabels.put("ConvertToPPT", LabelBundle.lookup.getString("ConvertToPowerPoint"));
		actionLabels.put("SaveAsPDFA", "PDF/A");
		actionLabels.put("SaveAsPDFX", "PDF/X");

		// Locked convert ids reuse the label text of the matching unlocked commands. They stay
		// separate keys so they can carry their own icons and titles.
		actionLabels.put("ViewerSaveAsWordLocked", "Word");
		actionLabels.put("ViewerConvertToExcelLocked", LabelBundle.lookup.getString("ConvertToExcel"));
		actionLabels.put("ViewerConvertToPPTLocked", LabelBundle.lookup.getString("ConvertToPowerPoint"));
		actionLabels.put("ViewerSaveAsPDFALocked", "PDF/A");
		actionLabels.put("ViewerSaveAsPDFXLocked", "PDF/X");
		actionLabels.put("ViewerExportImagesLocked", Localizer.AnnotationStrings.getString("Images"));
		
		actionLabels.put("ViewerEditTextLocked", LabelBundle.lookup.getString("EditText"));
		actionLabels.put("ViewerEditImagesLocked", LabelBundle.lookup.getString("EditImages"));
		actionLabels.put("ViewerRedactPDFLocked", LabelBundle.lookup.getString("RedactPDFContent"));

		// Security Menu Actions
		actionLabels.put("Security", Localizer.AnnotationStrings.getString("DocumentSecurity"));
		actionLabels.put("DocPropsInitView", LabelBundle.lookup.getString("InitialView"));
		actionLabels.put("DocPropsFonts", Localizer.AnnotationStrings.getString("Fonts"));
		actionLabels.put("DocPropsJavaScript", "JavaScript");
		actionLabels.put("Sanitize", LabelBundle.lookup.getString("Sanitize"));
		actionLabels.put("SignDocument", LabelBundle.lookup.getString("DigitallySign"));
		actionLabels.put("Timestamp", LabelBundle.lookup.getString("Timestamp"));
		actionLabels.put("CertifyDocument", LabelBundle.lookup.getString("CertifyDocument"));
		actionLabels.put("CertifyDocumentVisible", LabelBundle.lookup.getString("Visible"));
		actionLabels.put("CertifyDocumentInvisible", Localizer.AnnotationStrings.getString("Invisible"));
		actionLabels.put("DigitalIDs", Messages.getString("DigitalIDs"));
		actionLabels.put("TimestampServers", LabelBundle.lookup.getString("TimestampServers"));
		actionLabels.put("TrustedCerts", LabelBundle.lookup.getString("TrustedCertificates"));
		actionLabels.put("ManageSecurityResources", LabelBundle.lookup.getString("ManageSecurityResources"));
		
		// View tab
		actionLabels.put("ToggleReadMode", LabelBundle.lookup.getString("EnableReadMode"));
		actionLabels.put("ReadOutLoud", LabelBundle.lookup.getString("ReadOutLoud"));
		actionLabels.put("loupe", Localizer.AnnotationStrings.getString("LoupeTool"));
		actionLabels.put("panandzoom", Localizer.AnnotationStrings.getString("PanAndZoomTool"));
		actionLabels.put("ToggleTouch", LabelBundle.lookup.getString("FingerMode"));
		
		actionLabels.put("invertcolors", LabelBundle.lookup.getString("InvertColors"));
		actionLabels.put("ToggleRulers", LabelBundle.lookup.getString("ShowRulers"));
		actionLabels.put("ToggleGrid", LabelBundle.lookup.getString("ShowGrid"));
		actionLabels.put("HighlightFields", LabelBundle.lookup.getString("HighlightFields"));
		actionLabels.put("ShowTabNumbers", LabelBundle.lookup.getString("ShowTabOrder"));
		actionLabels.put("CursorPosition", LabelBundle.lookup.getString("ShowCursorPosition"));
		actionLabels.put("MiniToolbar", LabelBundle.lookup.getString("ShowMiniToolbar"));
		actionLabels.put("EnhanceLines", LabelBundle.lookup.getString("EnhanceThinLines"));		
		
		// View compare
		actionLabels.put("CompareSideBySide", Messages.getString("SideBySide"));
		actionLabels.put("Compare", LabelBundle.lookup.getString("Compare"));
		actionLabels.put("CompareOverlay", Localizer.AnnotationStrings.getString("Image"));
		actionLabels.put("CompareSplitView", LabelBundle.lookup.getString("SplitView"));
		actionLabels.put("CompareLayers", LabelBundle.lookup.getString("Overlay"));
		actionLabels.put("CompareSemanticText", LabelBundle.lookup.getString("SemanticText"));

		actionLabels.put("fitwidth", Localizer.AnnotationStrings.getString("FitToWidth"));
		actionLabels.put("fitpage", Localizer.AnnotationStrings.getString("FitToPage"));
		actionLabels.put("actualsize", Localizer.AnnotationStrings.getString("ActualSize"));
		actionLabels.put("zoomto", Messages.getString("Zoom"));
		actionLabels.put("magmore", Localizer.AnnotationStrings.getString("ZoomIn")); 
		actionLabels.put("magless", Localizer.AnnotationStrings.getString("ZoomOut")); 
		actionLabels.put("magrect", Localizer.AnnotationStrings.getString("ZoomTool"));

		// The key is "zoomto" followed by the percentage, and the label is that percentage. For
		// example, zoomto150% shows "150%". The same keys appear, largest first, in the zoomto and
		// zoomtoExtra drop downs.
		actionLabels.put("zoomto6400%", "6400%");
		actionLabels.put("zoomto3200%", "3200%");
		actionLabels.put("zoomto1600%", "1600%");
		actionLabels.put("zoomto800%", "800%");
		actionLabels.put("zoomto400%", "400%");
		actionLabels.put("zoomto200%", "200%");
		actionLabels.put("zoomto150%", "150%");
		actionLabels.put("zoomto125%", "125%");
		actionLabels.put("zoomto100%", "100%");
		actionLabels.put("zoomto75%", "75%");
		actionLabels.put("zoomto50%", "50%");
		actionLabels.put("zoomto25%", "25%");
		actionLabels.put("zoomto10%", "10%");

		actionLabels.put("PM", Localizer.AnnotationStrings.getString("PageLayout"));
		actionLabels.put("PMSingle", LabelBundle.lookup.getString("SinglePage"));
		actionLabels.put("PMContinuous", LabelBundle.lookup.getString("SinglePageContinuous"));
		actionLabels.put("PMFacing", LabelBundle.lookup.getString("FacingPage"));
		actionLabels.put("PMFacingCont", LabelBundle.lookup.getString("FacingPageContinuous"));
		actionLabels.put("PMCover", LabelBundle.lookup.getString("PageModeCover"));
		actionLabels.put("PMCoverContinuous", LabelBundle.lookup.getString("PageModeCoverContinuous"));

		// Two lookups joined with " - ". For example, texts "Rotate View" and "Clockwise" give
		// "Rotate View - Clockwise".
		actionLabels.put("rotatecw", Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.lookup.getString("Clockwise"));
		actionLabels.put("rotateccw", Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.lookup.getString("Counterclockwise"));

		actionLabels.put("Cascade", LabelBundle.lookup.getString("Cascade"));
		actionLabels.put("Tile", LabelBundle.lookup.getString("Tile"));
		actionLabels.put("TileHorizontal", Messages.getString("Horizontally"));
		actionLabels.put("TileVertical", Messages.getString("Vertically"));
		actionLabels.put("MinimizeAll", LabelBundle.lookup.getString("MinimizeAllWindows"));
		actionLabels.put("Minimize", LabelBundle.lookup.getString("Minimize"));

		// BatchTab
		actionLabels.put("BatchDeleteComments", Messages.getString("DeleteAnnotations"));
		actionLabels.put("BatchExportComments", Localizer.AnnotationStrings.getString("ExportComments"));
		actionLabels.put("BatchFlattenComments", LabelBundle.lookup.getString("FlattenComments"));
		actionLabels.put("BatchConvert", LabelBundle.lookup.getString("BatchConvert"));
		actionLabels.put("BatchPDFA", "PDF/A");
		actionLabels.put("BatchPDFX", "PDF/X");
		actionLabels.put("ExtractBatch", LabelBundle.lookup.getString("ExtractText"));

		actionLabels.put("BatchHeader", LabelBundle.lookup.getString("HeaderFooter"));
		actionLabels.put("BatchWatermark", LabelBundle.lookup.getString("Watermark"));

		actionLabels.put("BatchCrop", LabelBundle.lookup.getString("CropPages"));
		actionLabels.put("BatchDeletePages", LabelBundle.lookup.getString("DeletePages"));
		actionLabels.put("BatchMerge", LabelBundle.lookup.getString("BatchMerge"));
		actionLabels.put("BatchOCR", "OCR");
		actionLabels.put("BatchResize", LabelBundle.lookup.getString("ResizePages"));
		actionLabels.put("BatchRotatePages", Messages.getString("RotatePage"));

		actionLabels.put("BatchInitialView", LabelBundle.lookup.getString("InitialViewBatch"));
		actionLabels.put("BatchSplit", LabelBundle.lookup.getString("BatchSplit"));
		actionLabels.put("BatchOptimize", Localizer.AnnotationStrings.getString("Optimize"));
		actionLabels.put("BatchSign", LabelBundle.lookup.getString("Sign"));
		actionLabels.put("BatchPreflight", LabelBundle.lookup.getString("Preflight"));

		actionLabels.put("BatchExportForm", LabelBundle.lookup.getString("BatchExportForm"));
		actionLabels.put("BatchFlattenFields", LabelBundle.lookup.getString("FlattenAllFields"));
		actionLabels.put("BatchResetFields", LabelBundle.lookup.getString("ResetFields"));

		actionLabels.put("ImageBatch", LabelBundle.lookup.getString("ExtractImagesBatch"));
		actionLabels.put("RasterizeBatch", LabelBundle.lookup.getString("RasterizePDF"));
		actionLabels.put("BatchSVG", "SVG");
		actionLabels.put("BatchHTML", "HTML");

		actionLabels.put("PrintBatch", Localizer.AnnotationStrings.getString("Print"));
		actionLabels.put("SecureBatch", LabelBundle.lookup.getString("SetSecurityBatch"));

		actionLabels.put("ShowHelp", LabelBundle.lookup.getString("PDFStudioUserGuide"));
		actionLabels.put("ShowKB", LabelBundle.lookup.getString("OnlineKnowledgebase"));
		actionLabels.put("ShowHints", LabelBundle.lookup.getString("ShowTips"));
		actionLabels.put("Support", LabelBundle.lookup.getString("Feedback"));
		actionLabels.put("About", LabelBundle.lookup.getString("AboutPDFStudioViewer"));
		actionLabels.put("ShowPaywallFile", LabelBundle.lookup.getString("LearnMore"));
		actionLabels.put("UpdateCheck", LabelBundle.lookup.getString("CheckForUpdatesMenuLabel"));
		actionLabels.put("License", LabelBundle.lookup.getString("LicenseInformation"));

		actionLabels.put("RemoveDemoWatermark", LabelBundle.lookup.getString("RemoveDemoWatermark"));
		actionLabels.put("RemoveDemoWatermarkBatch", LabelBundle.lookup.getString("Batch") + " - " + LabelBundle.lookup.getString("RemoveDemoWatermark"));
		actionLabels.put("CustomizeToolbars", LabelBundle.lookup.getString("EditRibbon"));

		actionLabels.put("FastSign", LabelBundle.lookup.getString("FastSign"));
		actionLabels.put("ManageSignatureStamps", LabelBundle.lookup.getString("ManageSignatures"));
		
		// Two lookups joined with " - ", in the same way as the rotate labels.
		actionLabels.put("CreateSignatureStamp", LabelBundle.lookup.getString("CreateNew") + " - " + LabelBundle.lookup.getString("FastSign"));
		
		// Second put for PerformOCR, with the same value as the earlier one. The later put is the
		// one kept, so edit both together.
		actionLabels.put("PerformOCR", "OCR");
		actionLabels.put("EditableOCR", "Editable OCR");
		
		actionLabels.put("OpenNewToolbarFeedback", "Give Feedback");
		
		actionLabels.put("ViewerToWord", "Word");
		actionLabels.put("ViewerToExcel", "Excel");
		actionLabels.put("ViewerToPowerPoint", "PowerPoint");
		actionLabels.put("ViewerToPdfA", "PDF/A");
		actionLabels.put("ViewerToPdfX", "PDF/X");
		actionLabels.put("ViewerToJpeg", "JPEG");
		actionLabels.put("ViewerToPng", "PNG");
		actionLabels.put("ViewerToTiff", "TIFF");
		actionLabels.put("ViewerToGif", "GIF");
		actionLabels.put("ViewerToHtml", "HTML");
		actionLabels.put("ViewerToText", Localizer.AnnotationStrings.getString("Text"));
		actionLabels.put("ViewerToRichText", LabelBundle.lookup.getString("RichText"));
		actionLabels.put("ViewerBatchProcess", Localizer.AnnotationStrings.getString("BatchProcess"));
		actionLabels.put("ViewerFromWord", "Word");
		actionLabels.put("ViewerFromExcel", "Excel");
		actionLabels.put("ViewerFromPowerPoint", "PowerPoint");
		actionLabels.put("ViewerFromImage", Localizer.AnnotationStrings.getString("Image"));
		actionLabels.put("ViewerImageToPages", Localizer.AnnotationStrings.getString("ImageToPages"));
		actionLabels.put("ViewerFromAutoCAD", "AutoCAD");
	}

	// Descriptions of the menu items
	public static HashMap<String, String> actionDescriptions = new HashMap<String, String>();
	static {
		actionDescriptions.put("FastSign", LabelBundle.lookup.getString("FastSignDesc"));
		actionDescriptions.put("Undo", LabelBundle.lookup.getString("UndoDesc"));
		actionDescriptions.put("Redo", LabelBundle.lookup.getString("RedoDesc"));
		actionDescriptions.put("Properties", LabelBundle.lookup.getString("PropertiesDesc"));
		actionDescriptions.put("CreateFromFile", LabelBundle.lookup.getString("FromFileDesc"));
		actionDescriptions.put("BatchMergeOpen", LabelBundle.lookup.getString("BatchOpenDesc"));
		actionDescriptions.put("ScanDefault", LabelBundle.lookup.getString("ScanDesc"));
		actionDescriptions.put("CreateNew", LabelBundle.lookup.getString("NewDesc"));
		actionDescriptions.put("Open", LabelBundle.lookup.getString("OpenDesc"));
		actionDescriptions.put("Save", LabelBundle.lookup.getString("SaveDesc"));
		actionDescriptions.put("SaveAs", LabelBundle.lookup.getString("SaveAsDesc"));
		actionDescriptions.put("SaveAll", LabelBundle.lookup.getString("SaveDesc"));
		actionDescriptions.put("ReduceFileSize", LabelBundle.lookup.getString("ReduceDesc"));
		actionDescriptions.put("Email", LabelBundle.lookup.getString("EmailDesc"));
		actionDescriptions.put("Close", LabelBundle.lookup.getString("CloseDesc"));
		actionDescriptions.put("CloseAll", LabelBundle.lookup.getString("CloseAllDesc"));
		actionDescriptions.put("Revert", LabelBundle.lookup.getString("RevertDesc"));
		actionDescriptions.put("Print", LabelBundle.lookup.getString("PrintDesc"));
		actionDescriptions.put("Preferences", LabelBundle.lookup.getString("PrefsDesc"));
		actionDescriptions.put("Exit", LabelBundle.lookup.getString("ExitDesc"));

		actionDescriptions.put("StopSelect", LabelBundle.lookup.getString("HandDesc"));
		actionDescriptions.put("StartSelect", LabelBundle.lookup.getString("SelectTextDesc"));
		actionDescriptions.put("editobjects", LabelBundle.lookup.getString("ObjSelDesc"));
		actionDescriptions.put("snapshot", LabelBundle.lookup.getString("SnapshotDesc"));
		actionDescriptions.put("quicksearch", LabelBundle.lookup.getString("QuickSearchDesc"));

		actionDescriptions.put("searchtext", LabelBundle.lookup.getString("SearchDesc"));

		actionDescriptions.put("TypeWriter", LabelBundle.lookup.getString("TypewriterDesc"));
		actionDescriptions.put("Callout", LabelBundle.lookup.getString("CalloutDesc"));
		actionDescriptions.put("FreeText", LabelBundle.lookup.getString("FreeTextDesc"));
		actionDescriptions.put("Note", LabelBundle.lookup.getString("NoteDesc"));
		actionDescriptions.put("Highlight", LabelBundle.lookup.getString("TextHighlightDesc"));
		actionDescriptions.put("Squiggly", LabelBundle.lookup.getString("SquiggleDesc"));
		actionDescriptions.put("StrikeOut", LabelBundle.lookup.getString("CrossoutDesc"));
		actionDescriptions.put("StrikeOutTextEdit", LabelBundle.lookup.getString("ReplaceDesc"));
		actionDescriptions.put("Underline", LabelBundle.lookup.getString("UnderlineDesc"));
		actionDescriptions.put("Caret", LabelBundle.lookup.getString("TextInsertDesc"));
		actionDescriptions.put("Circle", LabelBundle.lookup.getString("CircleDesc"));
		actionDescriptions.put("Square", LabelBundle.lookup.getString("SquareDesc"));
		actionDescriptions.put("AreaHighlight", LabelBundle.lookup.getString("AreaHighlightDesc"));
		actionDescriptions.put("Polyline", LabelBundle.lookup.getString("PolylineDesc"));
		actionDescriptions.put("Polygon", LabelBundle.lookup.getString("PolygonDesc"));
		actionDescriptions.put("Cloud", LabelBundle.lookup.getString("CloudDesc"));
		actionDescriptions.put("Line", LabelBundle.lookup.getString("LineDesc"));
		actionDescriptions.put("Arrow", LabelBundle.lookup.getString("ArrowDesc"));
		actionDescriptions.put("Pencil", LabelBundle.lookup.getString("PencilDesc"));
		actionDescriptions.put("Marker", LabelBundle.lookup.getString("PencilDesc"));
		actionDescriptions.put("Stamp", LabelBundle.lookup.getString("StampDesc"));
		actionDescriptions.put("Image", LabelBundle.lookup.getString("ImageStampDesc"));
		actionDescriptions.put("CreateStamp", LabelBundle.lookup.getString("CreateStampDesc"));
		actionDescriptions.put("ManageStamps", LabelBundle.lookup.getString("ManageStampDesc"));
		actionDescriptions.put("Distance", LabelBundle.lookup.getString("DistanceDesc"));
		actionDescriptions.put("TapeMeasure", Localizer.AnnotationStrings.getString("TapeMeasureDesc"));
		actionDescriptions.put("Perimeter", LabelBundle.lookup.getString("PerimeterDesc"));
		actionDescriptions.put("Area", LabelBundle.lookup.getString("AreaDesc"));
		actionDescriptions.put("Link", LabelBundle.lookup.getString("LinkDesc"));
		actionDescriptions.put("Sound", LabelBundle.lookup.getString("SoundDesc"));
		actionDescriptions.put("AttachFile", LabelBundle.lookup.getString("AttachFileDesc"));
		actionDescriptions.put("showcomments", LabelBundle.lookup.getString("CommentsDesc"));
		actionDescriptions.put("ExportAnnots", LabelBundle.lookup.getString("ExportAnnotsDesc"));
		actionDescriptions.put("ImportAnnots", LabelBundle.lookup.getString("ImportAnnotsDesc"));
		actionDescriptions.put("FlattenAnnotsMenu", LabelBundle.lookup.getString("FlattenAnnotsDesc"));
		actionDescriptions.put("DeleteAnnotsMenu", LabelBundle.lookup.getString("DeleteAnnotsDesc"));
		actionDescriptions.put("hidecomments", LabelBundle.lookup.getString("HideCommentsDesc"));
		actionDescriptions.put("AnonymizeAnnots", LabelBundle.lookup.getString("AnonymizeDesc"));
		actionDescriptions.put("ContentEdit", LabelBundle.lookup.getString("ContentEditDesc"));
		actionDescriptions.put("Redaction", LabelBundle.lookup.getString("RedactDesc"));
		actionDescriptions.put("OptimizeCreate", LabelBundle.lookup.getString("OptimizeDesc"));
		actionDescriptions.put("PerformOCR", LabelBundle.lookup.getString("OCRDesc"));
		actionDescriptions.put("FixScan", LabelBundle.lookup.getString("FixScanDesc"));	
		actionDescriptions.put("CompareLayers", LabelBundle.lookup.getString("LayerCompareDesc"));
		actionDescriptions.put("CompareSemanticText", LabelBundle.lookup.getString("SemanticTextCompareDesc"));
		actionDescriptions.put("CompareSideBySide", LabelBundle.lookup.getString("SideBySideDesc"));
		actionDescriptions.put("Preflight", LabelBundle.lookup.getString("PreflightDesc"));
		actionDescriptions.put("Imposition", LabelBundle.lookup.getString("ImpositionDesc"));
		actionDescriptions.put("OutputPreview", LabelBundle.lookup.getString("OutputPrevDesc"));
		actionDescriptions.put("ConvertColors", LabelBundle.lookup.getString("ConvertColorsDesc"));
		actionDescriptions.put("CreateBookmark", LabelBundle.lookup.getString("BookmarkDesc"));
		actionDescriptions.put("HeaderCreate", LabelBundle.lookup.getString("HeaderDesc"));
		actionDescriptions.put("WatermarkCreate", LabelBundle.lookup.getString("WatermarkDesc"));
		actionDescriptions.put("InsertPages", LabelBundle.lookup.getString("InsertPgsDesc"));
		actionDescriptions.put("AddBlankPage", LabelBundle.lookup.getString("BlankPageDesc"));
		actionDescriptions.put("AppendSingleDocument", LabelBundle.lookup.getString("AppendDocDesc"));
		actionDescriptions.put("BatchMergeAppend", LabelBundle.lookup.getString("AppendMergeDesc"));
		actionDescriptions.put("ImportImages", LabelBundle.lookup.getString("ImportPgsDesc"));
		actionDescriptions.put("RotatePages", LabelBundle.lookup.getString("RotatePgsDesc"));
		actionDescriptions.put("CropPage", LabelBundle.lookup.getString("CropDesc"));
		actionDescriptions.put("DeletePages", LabelBundle.lookup.getString("DeletePgsDesc"));
		actionDescriptions.put("ExtractPages", LabelBundle.lookup.getString("ExtractPgsDesc"));
		actionDescriptions.put("ReplacePages", LabelBundle.lookup.getString("ReplacePgsDesc"));
		actionDescriptions.put("ReversePages", LabelBundle.lookup.getString("ReversePgsDesc"));
		actionDescriptions.put("SplitDocument", LabelBundle.lookup.getString("SplitDesc"));
		actionDescriptions.put("ResizePage", LabelBundle.lookup.getString("ResizePgsDesc"));
		actionDescriptions.put("Templates", LabelBundle.lookup.getString("TemplatesDesc"));
		actionDescriptions.put("LabelPages", LabelBundle.lookup.getString("LabelsDesc"));
		actionDescriptions.put("cmdOpenImage", LabelBundle.lookup.getString("OpenImgDesc"));
		actionDescriptions.put("RasterizePDF", LabelBundle.lookup.getString("RasterizeDesc"));
		actionDescriptions.put("cmdOpenWord", LabelBundle.lookup.getString("WordDesc"));
		actionDescriptions.put("FromSVG", LabelBundle.lookup.getString("FromSVG"));
		actionDescriptions.put("cmdOpenExcel", LabelBundle.lookup.getString("ExcelDesc"));
		actionDescriptions.put("cmdOpenPowerPoint", LabelBundle.lookup.getString("PowerPointDesc"));
		actionDescriptions.put("ExtractText", LabelBundle.lookup.getString("ExtractTxtDesc"));
		actionDescriptions.put("ExtractRichText", LabelBundle.lookup.getString("ExtractRichTextDescription"));
		actionDescriptions.put("ExportImages", LabelBundle.lookup.getString("ExportImgsDesc"));
		actionDescriptions.put("SaveAsLinearized", LabelBundle.lookup.getString("LinearDesc"));
		actionDescriptions.put("SaveAsSVG", LabelBundle.lookup.getString("SVGDesc"));
		actionDescriptions.put("SaveAsHTML", LabelBundle.lookup.getString("HTMLDesc"));
		actionDescriptions.put("SaveAsWord", LabelBundle.lookup.getString("SaveWordDesc"));
		actionDescriptions.put("SaveAsPDFA", LabelBundle.lookup.getString("PDFADesc"));
		actionDescriptions.put("SaveAsPDFX", LabelBundle.lookup.getString("PDFXDesc"));
		actionDescriptions.put(FormFieldCommands.TEXT_FIELD, LabelBundle.lookup.getString("TextDesc"));
		actionDescriptions.put(FormFieldCommands.CHECK_BOX, LabelBundle.lookup.getString("CheckDesc"));
		actionDescriptions.put(FormFieldCommands.RADIO_BUTTON, LabelBundle.lookup.getString("RadioDesc"));
		actionDescriptions.put(FormFieldCommands.COMBO_BOX, LabelBundle.lookup.getString("ComboDesc"));
		actionDescriptions.put(FormFieldCommands.LIST_BOX, LabelBundle.lookup.getString("ListDesc"));
		actionDescriptions.put(FormFieldCommands.PUSH_BUTTON, LabelBundle.lookup.getString("PushDesc"));
		actionDescriptions.put(FormFieldCommands.SIGNATURE_FIELD, LabelBundle.lookup.getString("SigDesc"));
		actionDescriptions.put(FormFieldCommands.IMAGE_BUTTON, LabelBundle.lookup.getString("ImgPushDesc"));
		actionDescriptions.put(FormFieldCommands.DATE_FIELD, LabelBundle.lookup.getString("DateDesc"));
		actionDescriptions.put("SetCalcOrder", LabelBundle.lookup.getString("CalcDesc"));
		actionDescriptions.put("DetectFormFields", LabelBundle.lookup.getString("DetectFields"));
		actionDescriptions.put("AutoTag", LabelBundle.lookup.getString("AutoTag"));
		actionDescriptions.put("ResetFields", LabelBundle.lookup.getString("ResetFieldsDesc"));
		actionDescriptions.put("ExportForm", LabelBundle.lookup.getString("ExportFormDesc"));
		actionDescriptions.put("ImportForm", LabelBundle.lookup.getString("ImportFormDesc"));
		actionDescriptions.put("FlattenFields", LabelBundle.lookup.getString("FlattenFormDesc"));
		actionDescriptions.put("HighlightFields", LabelBundle.lookup.getString("HighlightFieldsDesc"));
		actionDescriptions.put("Security", LabelBundle.lookup.getString("SecurityDesc"));
		actionDescriptions.put("DocPropsInitView", LabelBundle.lookup.getString("PropertiesDesc"));
		actionDescriptions.put("DocPropsFonts", LabelBundle.lookup.getString("PropertiesDesc"));
		actionDescriptions.put("DocPropsJavaScript", LabelBundle.lookup.getString("PropertiesDesc"));
		actionDescriptions.put("Sanitize", LabelBundle.lookup.getString("SanitizeDesc"));
		actionDescriptions.put("XodoSign", LabelBundle.lookup.getString("XodoSignDesc"));
		actionDescriptions.put("SignDocument", LabelBundle.lookup.getString("SignDocDesc"));
		actionDescriptions.put("Timestamp", LabelBundle.lookup.getString("TimestampDesc"));
		actionDescriptions.put("CertifyDocument", LabelBundle.lookup.getString("CertifyDesc"));
		actionDescriptions.put("DigitalIDs", LabelBundle.lookup.getString("DigIDSDesc"));
		actionDescriptions.put("TimestampServers", LabelBundle.lookup.getString("TimestampDesc"));
		actionDescriptions.put("TrustedCerts", LabelBundle.lookup.getString("TrustedDesc"));
		actionDescriptions.put("ToggleReadMode", LabelBundle.lookup.getString("ReadModeDesc"));
		actionDescriptions.put("ReadOutLoud", LabelBundle.lookup.getString("ReadOutLoudDesc"));
		actionDescriptions.put("loupe", LabelBundle.lookup.getString("LoupeDesc"));
		actionDescriptions.put("panandzoom", LabelBundle.lookup.getString("PanZoomDesc"));
		actionDescriptions.put("ToggleTouch", LabelBundle.lookup.getString("TouchDesc"));
		actionDescriptions.put("CompareSplitView", LabelBundle.lookup.getString("SplitViewDesc"));
		actionDescriptions.put("invertcolors", LabelBundle.lookup.getString("InvertColorDesc"));
		actionDescriptions.put("ToggleRulers", LabelBundle.lookup.getString("RulersDesc"));
		actionDescriptions.put("ToggleGrid", LabelBundle.lookup.getString("GridDesc"));
		actionDescriptions.put("fitwidth", LabelBundle.lookup.getString("FitWidthDesc"));
		actionDescriptions.put("fitpage", LabelBundle.lookup.getString("FitPgDesc"));
		actionDescriptions.put("actualsize", LabelBundle.lookup.getString("FitActualDesc"));
		actionDescriptions.put("zoomto", LabelBundle.lookup.getString("ZoomDesc"));
		actionDescriptions.put("PM", LabelBundle.lookup.getString("PageModeDesc"));
		actionDescriptions.put("rotatecw", LabelBundle.lookup.getString("RotCWDesc"));
		actionDescriptions.put("rotateccw", LabelBundle.lookup.getString("RotCCWDesc"));
		actionDescriptions.put("Cascade", LabelBundle.lookup.getString("CascadeDesc"));
		actionDescriptions.put("Tile", LabelBundle.lookup.getString("TileDesc"));
		// Same platform choice as in viewTabItems, so only the minimize id that is listed there
		// gets a description.
		actionDescriptions.put(Platform.usesSingleMinimize() ? "Minimize" : "MinimizeAll", LabelBundle.lookup.getString("MinDesc"));

		actionDescriptions.put("CursorPosition", LabelBundle.lookup.getString("CursorDesc"));
		actionDescriptions.put("MiniToolbar", LabelBundle.lookup.getString("MiniBarDesc"));

		actionDescriptions.put("showattach", LabelBundle.lookup.getString("AttachPDesc"));
		actionDescriptions.put("showbookmarks", LabelBundle.lookup.getString("BookmarkPDesc"));
		actionDescriptions.put("showdestinations", LabelBundle.lookup.getString("DestPDesc"));
		actionDescriptions.put("showsecurity", LabelBundle.lookup.getString("SecPDesc"));
		actionDescriptions.put("showlayers", LabelBundle.lookup.getString("LayerPDesc"));
		actionDescriptions.put("showpages", LabelBundle.lookup.getString("PgsPDesc"));
		actionDescriptions.put("showsignatures", LabelBundle.lookup.getString("SigsPDesc"));
		actionDescriptions.put("showtags", LabelBundle.lookup.getString("TagsPDesc"));
		actionDescriptions.put("showContentTree", Localizer.AnnotationStrings.getString("Content"));
		// showcomments already has a description above. This later put replaces it, so this is the
		// text in effect.
		actionDescriptions.put("showcomments", LabelBundle.lookup.getString("CommentsPDesc"));
		actionDescriptions.put("showtoolchest", LabelBundle.lookup.getString("ToolchestDesc"));

		actionDescriptions.put("BatchDeleteComments", LabelBundle.lookup.getString("BDelAnnotsDesc"));
		actionDescriptions.put("BatchExportComments", LabelBundle.lookup.getString("BExpAnnotsDesc"));
		actionDescriptions.put("BatchFlattenComments", LabelBundle.lookup.getString("BFltnAnnotsDesc"));
		actionDescriptions.put("BatchMerge", LabelBundle.lookup.getString("BMergeDesc"));
		actionDescriptions.put("BatchOCR", LabelBundle.lookup.getString("BOCRDesc"));
		actionDescriptions.put("BatchOptimize", LabelBundle.lookup.getString("BOptDesc"));
		actionDescriptions.put("BatchSign", LabelBundle.lookup.getString("BSignDesc"));
		actionDescriptions.put("BatchPreflight", LabelBundle.lookup.getString("BPreflightDesc"));
		actionDescriptions.put("BatchInitialView", LabelBundle.lookup.getString("BInitViewDesc"));
		actionDescriptions.put("SecureBatch", LabelBundle.lookup.getString("BSecureDesc"));
		actionDescriptions.put("BatchCrop", LabelBundle.lookup.getString("BCropDesc"));
		actionDescriptions.put("BatchDeletePages", LabelBundle.lookup.getString("BDelPgsDesc"));
		actionDescriptions.put("BatchHeader", LabelBundle.lookup.getString("BHeaderDesc"));
		actionDescriptions.put("BatchResize", LabelBundle.lookup.getString("BResizeDesc"));
		actionDescriptions.put("BatchRotatePages", LabelBundle.lookup.getString("BRotateDesc"));
		actionDescriptions.put("BatchWatermark", LabelBundle.lookup.getString("BWatermarkDesc"));
		actionDescriptions.put("PrintBatch", LabelBundle.lookup.getString("BPrintDesc"));
		actionDescriptions.put("BatchSplit", LabelBundle.lookup.getString("BSplitDesc"));
		actionDescriptions.put("ImageBatch", LabelBundle.lookup.getString("BImgDesc"));
		actionDescriptions.put("BatchSVG", LabelBundle.lookup.getString("BSVGDesc"));
		actionDescriptions.put("BatchHTML", LabelBundle.lookup.getString("BHTMLDesc"));
		actionDescriptions.put("RasterizeBatch", LabelBundle.lookup.getString("BRastDesc"));
		actionDescriptions.put("BatchConvert", LabelBundle.lookup.getString("BConvDesc"));
		actionDescriptions.put("BatchPDFA", LabelBundle.lookup.getString("BPDFADesc"));
		actionDescriptions.put("ExtractBatch", LabelBundle.lookup.getString("BExtractDesc"));

		actionDescriptions.put("BatchExportForm", LabelBundle.lookup.getString("BExpoFormDesc"));
		actionDescriptions.put("BatchFlattenFields", LabelBundle.lookup.getString("BFltnFieldsDesc"));
		actionDescriptions.put("BatchResetFields", LabelBundle.lookup.getString("BResetFieldsDesc"));

		actionDescriptions.put("ShowHelp", LabelBundle.lookup.getString("HelpDesc"));
		actionDescriptions.put("ShowKB", LabelBundle.lookup.getString("KBDesc"));
		actionDescriptions.put("ShowHints", LabelBundle.lookup.getString("TipsDesc"));
		actionDescriptions.put("Support", LabelBundle.lookup.getString("SupportDesc"));
		actionDescriptions.put("About", LabelBundle.lookup.getString("AboutDesc"));
		actionDescriptions.put("UpdateCheck", LabelBundle.lookup.getString("UpdatesDesc"));
		actionDescriptions.put("License", LabelBundle.lookup.getString("LicenseDesc"));
		actionDescriptions.put("RemoveDemoWatermark", LabelBundle.lookup.getString("DemoDesc"));

		actionDescriptions.put("ToggleFullscreenMode", LabelBundle.lookup.getString("FullScreenDesc"));
		// Replaces the showContentTree description put earlier in this block, so this lookup is
		// the one in effect.
		actionDescriptions.put("showContentTree", LabelBundle.lookup.getString("ContentTreeDesc"));
		actionDescriptions.put("ShowActionWizard", LabelBundle.lookup.getString("ActionsDesc"));
	}

	/**
	 * These are all of the keywords associated with the menu item names
	 */
	public static HashMap<String, String> actionKeywords = new HashMap<String, String>();
	static {
		actionKeywords.put("ShowActionWizard", LabelBundle.lookup.getString("ActionsKeywords"));
		actionKeywords.put("ToggleFullscreenMode", LabelBundle.lookup.getString("FullScreenKeywords"));
		actionKeywords.put("Properties", LabelBundle.lookup.getString("PropertiesKeywords"));
		actionKeywords.put("CreateFromFile", LabelBundle.lookup.getString("FromFileKeywords"));
		actionKeywords.put("BatchMergeOpen", LabelBundle.lookup.getString("BatchOpenKeywords"));
		actionKeywords.put("ScanDefault", LabelBundle.lookup.getString("ScanKeywords"));
		actionKeywords.put("CreateNew", LabelBundle.lookup.getString("NewKeywords"));
		actionKeywords.put("Open", LabelBundle.lookup.getString("OpenKeywords"));
		actionKeywords.put("ReduceFileSize", LabelBundle.lookup.getString("ReduceKeywords"));
		actionKeywords.put("Email", LabelBundle.lookup.getString("EmailKeywords"));
		actionKeywords.put("Revert", LabelBundle.lookup.getString("RevertKeywords"));
		actionKeywords.put("Preferences", LabelBundle.lookup.getString("PrefsKeywords"));
		actionKeywords.put("Exit", LabelBundle.lookup.getString("ExitKeywords"));

		actionKeywords.put("StopSelect", LabelBundle.lookup.getString("HandKeywords"));
		actionKeywords.put("StartSelect", LabelBundle.lookup.getString("SelectTextKeywords"));
		actionKeywords.put("editobjects", LabelBundle.lookup.getString("ObjSelKeywords"));
		actionKeywords.put("snapshot", LabelBundle.lookup.getString("SnapshotKeywords"));
		actionKeywords.put("quicksearch", LabelBundle.lookup.getString("QuickSearchKeywords"));

		actionKeywords.put("searchtext", LabelBundle.lookup.getString("SearchKeywords"));

		actionKeywords.put("TypeWriter", LabelBundle.lookup.getString("TypewriterKeywords"));
		actionKeywords.put("Callout", LabelBundle.lookup.getString("CalloutKeywords"));
		actionKeywords.put("FreeText", LabelBundle.lookup.getString("FreeTextKeywords"));
		actionKeywords.put("Note", LabelBundle.lookup.getString("NoteKeywords"));
		actionKeywords.put("Highlight", LabelBundle.lookup.getString("TextHighlightKeywords"));
		actionKeywords.put("Squiggly", LabelBundle.lookup.getString("SquiggleKeywords"));
		actionKeywords.put("StrikeOut", LabelBundle.lookup.getString("CrossoutKeywords"));
		actionKeywords.put("StrikeOutTextEdit", LabelBundle.lookup.getString("ReplaceKeywords"));
		actionKeywords.put("Underline", LabelBundle.lookup.getString("UnderlineKeywords"));
		actionKeywords.put("Caret", LabelBundle.lookup.getString("TextInsertKeywords"));
		actionKeywords.put("Circle", LabelBundle.lookup.getString("CircleKeywords"));
		actionKeywords.put("Square", LabelBundle.lookup.getString("SquareKeywords"));
		actionKeywords.put("AreaHighlight", LabelBundle.lookup.getString("AreaHighlightKeywords"));
		actionKeywords.put("Polyline", LabelBundle.lookup.getString("PolylineKeywords"));
		actionKeywords.put("Polygon", LabelBundle.lookup.getString("PolygonKeywords"));
		actionKeywords.put("Cloud", LabelBundle.lookup.getString("CloudKeywords"));
		actionKeywords.put("Line", LabelBundle.lookup.getString("LineKeywords"));
		actionKeywords.put("Arrow", LabelBundle.lookup.getString("ArrowKeywords"));
		actionKeywords.put("Pencil", LabelBundle.lookup.getString("PencilKeywords"));
		actionKeywords.put("Marker", LabelBundle.lookup.getString("PencilKeywords"));
		actionKeywords.put("Stamp", LabelBundle.lookup.getString("StampKeywords"));
		actionKeywords.put("Image", LabelBundle.lookup.getString("ImageStampKeywords"));
		actionKeywords.put("CreateStamp", LabelBundle.lookup.getString("CreateStampKeywords"));
		actionKeywords.put("ManageStamps", LabelBundle.lookup.getString("ManageStampKeywords"));
		actionKeywords.put("Distance", LabelBundle.lookup.getString("DistanceKeywords"));
		actionKeywords.put("TapeMeasure", Localizer.AnnotationStrings.getString("TapeMeasureKeywords"));
		actionKeywords.put("Perimeter", LabelBundle.lookup.getString("PerimeterKeywords"));
		actionKeywords.put("Area", LabelBundle.lookup.getString("AreaKeywords"));
		actionKeywords.put("Link", LabelBundle.lookup.getString("LinkKeywords"));
		actionKeywords.put("Sound", LabelBundle.lookup.getString("SoundKeywords"));
		actionKeywords.put("showcomments", LabelBundle.lookup.getString("CommentsKeywords"));
		actionKeywords.put("ExportAnnots", LabelBundle.lookup.getString("ExportAnnotsKeywords"));
		actionKeywords.put("ImportAnnots", LabelBundle.lookup.getString("ImportAnnotsKeywords"));
		actionKeywords.put("FlattenAnnotsMenu", LabelBundle.lookup.getString("FlattenAnnotsKeywords"));
		actionKeywords.put("DeleteAnnotsMenu", LabelBundle.lookup.getString("DeleteAnnotsKeywords"));
		actionKeywords.put("hidecomments", LabelBundle.lookup.getString("HideCommentsKeywords"));
		actionKeywords.put("AnonymizeAnnots", LabelBundle.lookup.getString("AnonymizeKeywords"));

		actionKeywords.put("ContentEdit", LabelBundle.lookup.getString("ContentEditKeywords"));
		actionKeywords.put("ContentAddFreeText", LabelBundle.lookup.getString("AddTextKeywords"));
		actionKeywords.put("ContentAddImage", LabelBundle.lookup.getString("AddImageKeywords"));
		actionKeywords.put("ContentAdd", LabelBundle.lookup.getString("AddShapeKeywords"));

		actionKeywords.put("Redaction", LabelBundle.lookup.getString("RedactKeywords"));
		actionKeywords.put("OptimizeCreate", LabelBundle.lookup.getString("OptimizeKeywords"));
		actionKeywords.put("PerformOCR", LabelBundle.lookup.getString("OCRKeywords"));
		actionKeywords.put("FixScan", LabelBundle.lookup.getString("FixScanKeywords"));	
		actionKeywords.put("CompareLayers", LabelBundle.lookup.getString("LayerCompareKeywords"));
		actionKeywords.put("CompareSemanticText", LabelBundle.lookup.getString("SemanticTextCompareKeywords"));
		actionKeywords.put("CompareSideBySide", LabelBundle.lookup.getString("SideBySideKeywords"));
		actionKeywords.put("Preflight", LabelBundle.lookup.getString("PreflightKeywords"));
		actionKeywords.put("Imposition", LabelBundle.lookup.getString("ImpositionKeywords"));
		actionKeywords.put("OutputPreview", LabelBundle.lookup.getString("OutputPrevKeywords"));
		actionKeywords.put("ConvertColors", LabelBundle.lookup.getString("ConvertColorsKeywords"));

		actionKeywords.put("CreateBookmark", LabelBundle.lookup.getString("BookmarkKeywords"));
		actionKeywords.put("CreateTOC", LabelBundle.lookup.getString("TOCKeywords"));
		actionKeywords.put("HeaderCreate", LabelBundle.lookup.getString("HeaderKeywords"));
		actionKeywords.put("WatermarkCreate", LabelBundle.lookup.getString("WatermarkKeywords"));
		actionKeywords.put("InsertPages", LabelBundle.lookup.getString("InsertPgsKeywords"));
		actionKeywords.put("AddBlankPage", LabelBundle.lookup.getString("BlankPageKeywords"));
		actionKeywords.put("AppendSingleDocument", LabelBundle.lookup.getString("AppendDocKeywords"));
		actionKeywords.put("BatchMergeAppend", LabelBundle.lookup.getString("AppendMergeKeywords"));
		actionKeywords.put("ImportImages", LabelBundle.lookup.getString("ImportPgsKeywords"));
		actionKeywords.put("RotatePages", LabelBundle.lookup.getString("RotatePgsKeywords"));
		actionKeywords.put("CropPage", LabelBundle.lookup.getString("CropKeywords"));
		actionKeywords.put("DeletePages", LabelBundle.lookup.getString("DeletePgsKeywords"));
		actionKeywords.put("ExtractPages", LabelBundle.lookup.getString("ExtractPgsKeywords"));
		actionKeywords.put("ReplacePages", LabelBundle.lookup.getString("ReplacePgsKeywords"));
		actionKeywords.put("ReversePages", LabelBundle.lookup.getString("ReversePgsKeywords"));
		actionKeywords.put("SplitDocument", LabelBundle.lookup.getString("SplitKeywords"));
		actionKeywords.put("ResizePage", LabelBundle.lookup.getString("ResizePgsKeywords"));
		actionKeywords.put("LabelPages", LabelBundle.lookup.getString("LabelsKeywords"));

		actionKeywords.put("cmdOpenImage", LabelBundle.lookup.getString("OpenImgKeywords"));
		actionKeywords.put("RasterizePDF", LabelBundle.lookup.getString("RasterizeKeywords"));
		actionKeywords.put("cmdOpenWord", LabelBundle.lookup.getString("WordKeywords"));
		// Same condition as the FromDWG label, so the label and the keywords are present or absent
		// together.
		if(!Platform.usesSingleMinimize() || !Platform.isDwgUnsupported())
			actionKeywords.put("FromDWG", "dwg");
		actionKeywords.put("cmdOpenExcel", LabelBundle.lookup.getString("ExcelKeywords"));
		actionKeywords.put("cmdOpenPowerPoint", LabelBundle.lookup.getString("PowerPointKeywords"));
		actionKeywords.put("cmdOpenOffice", "word, excel, powerpoint, microsoft");

		actionKeywords.put("ExtractText", LabelBundle.lookup.getString("ExtractTxtKeywords"));
		actionKeywords.put("ExtractRichText", LabelBundle.lookup.getString("ExtractRichTextKeywords"));
		actionKeywords.put("ExportImages", LabelBundle.lookup.getString("ExportImgsKeywords"));
		actionKeywords.put("SaveAsLinearized", LabelBundle.lookup.getString("LinearKeywords"));
		actionKeywords.put("SaveAsSVG", LabelBundle.lookup.getString("SVGKeywords"));
		actionKeywords.put("SaveAsHTML", LabelBundle.lookup.getString("SVGKeywords"));
		actionKeywords.put("SaveAsWord", LabelBundle.lookup.getString("SaveWordKeywords"));
		actionKeywords.put("SaveAsPDFA", LabelBundle.lookup.getString("PDFAKeywords"));
		actionKeywords.put("SaveAsPDFX", LabelBundle.lookup.getString("PDFXKeywords"));
		actionKeywords.put(FormFieldCommands.TEXT_FIELD, LabelBundle.lookup.getString("TextKeywords"));
		actionKeywords.put(FormFieldCommands.CHECK_BOX, LabelBundle.lookup.getString("CheckKeywords"));
		actionKeywords.put(FormFieldCommands.RADIO_BUTTON, LabelBundle.lookup.getString("RadioKeywords"));
		actionKeywords.put(FormFieldCommands.COMBO_BOX, LabelBundle.lookup.getString("ComboKeywords"));
		actionKeywords.put(FormFieldCommands.LIST_BOX, LabelBundle.lookup.getString("ListKeywords"));
		actionKeywords.put(FormFieldCommands.PUSH_BUTTON, LabelBundle.lookup.getString("PushKeywords"));
		actionKeywords.put(FormFieldCommands.SIGNATURE_FIELD, LabelBundle.lookup.getString("SigKeywords"));
		actionKeywords.put(FormFieldCommands.IMAGE_BUTTON, LabelBundle.lookup.getString("ImgPushKeywords"));
		actionKeywords.put(FormFieldCommands.DATE_FIELD, LabelBundle.lookup.getString("DateKeywords"));
		actionKeywords.put("SetCalcOrder", LabelBundle.lookup.getString("CalcKeywords"));
		actionKeywords.put("DetectFormFields", LabelBundle.lookup.getString("DetectFields"));
		actionKeywords.put("AutoTag", LabelBundle.lookup.getString("AutoTagKeywords"));
		actionKeywords.put("ResetFields", LabelBundle.lookup.getString("ResetFieldsKeywords"));
		actionKeywords.put("ExportForm", LabelBundle.lookup.getString("ExportFormKeywords"));
		actionKeywords.put("ImportForm", LabelBundle.lookup.getString("ImportFormKeywords"));
		actionKeywords.put("FlattenFields", LabelBundle.lookup.getString("FlattenFormKeywords"));
		actionKeywords.put("HighlightFields", LabelBundle.lookup.getString("HighlightFieldsKeywords"));
		actionKeywords.put("Security", LabelBundle.lookup.getString("SecurityKeywords"));
		actionKeywords.put("Sanitize", LabelBundle.lookup.getString("SanitizeKeywords"));
		actionKeywords.put("XodoSign", LabelBundle.lookup.getString("XodoSignKeywords"));

		actionKeywords.put("Timestamp", LabelBundle.lookup.getString("TimestampKeywords"));
		actionKeywords.put("CertifyDocument", LabelBundle.lookup.getString("CertifyKeywords"));

		actionKeywords.put("ToggleReadMode", LabelBundle.lookup.getString("ReadModeKeywords"));
		actionKeywords.put("ReadOutLoud", LabelBundle.lookup.getString("ReadOutLoudKeywords"));
		actionKeywords.put("loupe", LabelBundle.lookup.getString("LoupeKeywords"));
		actionKeywords.put("ToggleTouch", LabelBundle.lookup.getString("TouchKeywords"));

		actionKeywords.put("CompareSplitView", LabelBundle.lookup.getString("SplitViewKeywords"));
		actionKeywords.put("invertcolors", LabelBundle.lookup.getString("InvertColorKeywords"));
		actionKeywords.put("ToggleRulers", LabelBundle.lookup.getString("RulersKeywords"));
		actionKeywords.put("fitwidth", LabelBundle.lookup.getString("FitWidthKeywords"));
		actionKeywords.put("fitpage", LabelBundle.lookup.getString("FitPgKeywords"));
		actionKeywords.put("actualsize", LabelBundle.lookup.getString("FitActualKeywords"));
		actionKeywords.put("zoomto", LabelBundle.lookup.getString("ZoomKeywords"));
		actionKeywords.put("PM", LabelBundle.lookup.getString("PageModeKeywords"));
		actionKeywords.put("rotatecw", LabelBundle.lookup.getString("RotCWKeywords"));
		actionKeywords.put("rotateccw", LabelBundle.lookup.getString("RotCCWKeywords"));
		actionKeywords.put("Cascade", LabelBundle.lookup.getString("CascadeKeywords"));
		actionKeywords.put("Tile", LabelBundle.lookup.getString("TileKeywords"));
		// Same platform choice as in viewTabItems and actionDescriptions, so the keywords follow
		// the listed minimize id.
		actionKeywords.put(Platform.usesSingleMinimize() ? "Minimize" : "MinimizeAll", LabelBundle.lookup.getString("MinKeywords"));
		actionKeywords.put("CursorPosition", LabelBundle.lookup.getString("CursorKeywords"));
		actionKeywords.put("MiniToolbar", LabelBundle.lookup.getString("MiniBarKeywords"));

		actionKeywords.put("showattach", LabelBundle.lookup.getString("AttachPKeywords"));
		actionKeywords.put("showbookmarks", LabelBundle.lookup.getString("BookmarkPKeywords"));
		actionKeywords.put("showlayers", LabelBundle.lookup.getString("LayerPKeywords"));
		actionKeywords.put("showpages", LabelBundle.lookup.getString("PgsPKeywords"));
		actionKeywords.put("showsecurity", LabelBundle.lookup.getString("SecurityKeywords"));
		actionKeywords.put("showsignatures", LabelBundle.lookup.getString("SigsPKeywords"));
		actionKeywords.put("showtags", LabelBundle.lookup.getString("TagsPKeywords"));
		actionKeywords.put("showContentTree", LabelBundle.lookup.getString("ContentPKeywords"));
		actionKeywords.put("showcomments", LabelBundle.lookup.getString("CommentsPKeywords"));
		actionKeywords.put("showtoolchest", LabelBundle.lookup.getString("ToolchestKeywords"));

		actionKeywords.put("BatchDeleteComments", LabelBundle.lookup.getString("BDelAnnotsKeywords"));
		actionKeywords.put("BatchExportComments", LabelBundle.lookup.getString("BExpAnnotsKeywords"));
		actionKeywords.put("BatchFlattenComments", LabelBundle.lookup.getString("BFltnAnnotsKeywords"));
		actionKeywords.put("BatchMerge", LabelBundle.lookup.getString("BMergeKeywords"));
		actionKeywords.put("BatchOCR", LabelBundle.lookup.getString("BOCRKeywords"));
		actionKeywords.put("BatchOptimize", LabelBundle.lookup.getString("BOptKeywords"));
		actionKeywords.put("BatchSign", LabelBundle.lookup.getString("BSignKeywords"));
		actionKeywords.put("BatchPreflight", LabelBundle.lookup.getString("BPreflightKeywords"));
		actionKeywords.put("BatchInitialView", LabelBundle.lookup.getString("BInitViewKeywords"));
		actionKeywords.put("SecureBatch", LabelBundle.lookup.getString("BSecureKeywords"));
		actionKeywords.put("BatchCrop", LabelBundle.lookup.getString("BCropKeywords"));
		actionKeywords.put("BatchDeletePages", LabelBundle.lookup.getString("BDelPgsKeywords"));
		actionKeywords.put("BatchHeader", LabelBundle.lookup.getString("BHeaderKeywords"));
		actionKeywords.put("BatchResize", LabelBundle.lookup.getString("BResizeKeywords"));
		actionKeywords.put("BatchRotatePages", LabelBundle.lookup.getString("BRotateKeywords"));
		actionKeywords.put("BatchWatermark", LabelBundle.lookup.getString("BWatermarkKeywords"));
		actionKeywords.put("PrintBatch", LabelBundle.lookup.getString("BPrintKeywords"));
		actionKeywords.put("BatchSplit", LabelBundle.lookup.getString("BSplitKeywords"));
		actionKeywords.put("ImageBatch", LabelBundle.lookup.getString("BImgKeywords"));
		actionKeywords.put("BatchSVG", LabelBundle.lookup.getString("BSVGKeywords"));
		actionKeywords.put("BatchHTML", LabelBundle.lookup.getString("BSVGKeywords"));
		actionKeywords.put("RasterizeBatch", LabelBundle.lookup.getString("BRastKeywords"));
		actionKeywords.put("BatchConvert", LabelBundle.lookup.getString("BConvKeywords"));
		actionKeywords.put("BatchPDFA", LabelBundle.lookup.getString("BPDFAKeywords"));
		actionKeywords.put("ExtractBatch", LabelBundle.lookup.getString("BExtractKeywords"));
		actionKeywords.put("BatchExportForm", LabelBundle.lookup.getString("BExpoFormKeywords"));
		actionKeywords.put("BatchFlattenFields", LabelBundle.lookup.getString("BFltnFieldsKeywords"));
		actionKeywords.put("BatchResetFields", LabelBundle.lookup.getString("BResetFieldsKeywords"));

		actionKeywords.put("ShowHelp", LabelBundle.lookup.getString("HelpKeywords"));
		actionKeywords.put("ShowKB", LabelBundle.lookup.getString("KBKeywords"));
		actionKeywords.put("ShowHints", LabelBundle.lookup.getString("TipsKeywords"));
		actionKeywords.put("Support", LabelBundle.lookup.getString("SupportKeywords"));
		actionKeywords.put("About", LabelBundle.lookup.getString("AboutKeywords"));
		actionKeywords.put("UpdateCheck", LabelBundle.lookup.getString("UpdatesKeywords"));
		actionKeywords.put("License", LabelBundle.lookup.getString("LicenseKeywords"));
		actionKeywords.put("RemoveDemoWatermark", LabelBundle.lookup.getString("DemoKeywords"));
		// Replaces the showContentTree keywords put earlier in this block. The later put is the
		// one kept.
		actionKeywords.put("showContentTree", LabelBundle.lookup.getString("ContentTreeKeywords"));
	}

	// Titles shown while cropping
	public static HashMap<String, String> cropLabels = new HashMap<String, String>();
	static {
		cropLabels.put("CropPage", LabelBundle.lookup.getString("DragAndCrop"));
	}

	/**
	 * Alternate titles for menu items
	 */
	public static HashMap<String, String> alternateTitles = new HashMap<String, String>();
	static {
		// Short titles keyed by the same ids as actionLabels. An id with no entry here has no
		// alternate title. Several ids share one lookup, such as Delete, Export and Flatten.
		alternateTitles.put("DeleteAnnots", Messages.getString("Delete"));
		alternateTitles.put("hidecomments", Localizer.AnnotationStrings.getString("Hide"));
		alternateTitles.put("ExportAnnots", Localizer.AnnotationStrings.getString("Export"));
		alternateTitles.put("ImportAnnots", LabelBundle.lookup.getString("Import"));
		alternateTitles.put("FlattenAnnotsMenu", Messages.getString("Flatten"));
		alternateTitles.put("CreateStamp", LabelBundle.lookup.getString("Create"));
		alternateTitles.put("ManageStamps", LabelBundle.lookup.getString("Manage"));
		alternateTitles.put("Redaction", Localizer.AnnotationStrings.getString("Redact"));
		alternateTitles.put("SplitDocument", LabelBundle.lookup.getString("Split"));
		alternateTitles.put("ReversePages", Localizer.AnnotationStrings.getString("Reverse"));
		alternateTitles.put("ReplacePages", LabelBundle.lookup.getString("Replace"));
		alternateTitles.put("Link", Localizer.AnnotationStrings.getString("Link"));
		alternateTitles.put("CreateBookmark", Localizer.AnnotationStrings.getString("Bookmarks"));
		alternateTitles.put("ExtractText", Localizer.AnnotationStrings.getString("Text"));
		alternateTitles.put("ExtractRichText", LabelBundle.lookup.getString("RichText"));
		alternateTitles.put("ExportForm", Localizer.AnnotationStrings.getString("Export"));
		alternateTitles.put("ImportForm", LabelBundle.lookup.getString("Import"));
		alternateTitles.put("rotatecw", Localizer.AnnotationStrings.getString("Right"));
		alternateTitles.put("rotateccw", Localizer.AnnotationStrings.getString("Left"));
		alternateTitles.put("PM", LabelBundle.lookup.getString("Layout"));
		alternateTitles.put("FlattenFields", LabelBundle.lookup.getString("FlattenFields"));
		alternateTitles.put("EnhanceLines", LabelBundle.lookup.getString("EnhanceLines"));
		alternateTitles.put("CropPage", LabelBundle.lookup.getString("Crop"));
		alternateTitles.put("CursorPosition", LabelBundle.lookup.getString("CursorPosition"));
		alternateTitles.put("Squiggly", LabelBundle.lookup.getString("SquigglyUnderlineText"));

		alternateTitles.put("ExtractPages", LabelBundle.lookup.getString("Extract"));
		alternateTitles.put("InsertPages", Messages.getString("Insert"));
		alternateTitles.put("RotatePages", Messages.getString("Rotate"));
		alternateTitles.put("DeletePages", Messages.getString("Delete"));

		alternateTitles.put("BatchDeleteComments", Messages.getString("Delete"));
		alternateTitles.put("BatchExportComments", Localizer.AnnotationStrings.getString("Export"));
		alternateTitles.put("BatchFlattenComments", Messages.getString("Flatten"));
		alternateTitles.put("BatchConvert", "PDF");

		alternateTitles.put("ExtractBatch", Localizer.AnnotationStrings.getString("Text"));
		alternateTitles.put("BatchMerge", LabelBundle.lookup.getString("Merge"));
		alternateTitles.put("BatchSplit", LabelBundle.lookup.getString("Split"));
		alternateTitles.put("BatchExportForm", Localizer.AnnotationStrings.getString("Export"));
		alternateTitles.put("BatchFlattenFields", Messages.getString("Flatten"));
		alternateTitles.put("BatchResetFields", Messages.getString("Reset"));

		alternateTitles.put("ImageBatch", Localizer.AnnotationStrings.getString("Images"));
	}

	/**
	 * These are all of the icons associated with each action
	 */
	public static HashMap<String, BaseIcon> icons = new HashMap<String, BaseIcon>();
	static {
		// Each value is a single instance created at class load and shared by everyone who reads
		// the map. Keys with identical icons still get separate instances.
		icons.put("ShowPaywallFile", new UserIcon2(16));
		icons.put("ShowActionWizard", new ToolbarIcon(16, 18));
		icons.put("CreateNewAction", new ToolbarIcon(16, 20));
		icons.put("ManageActions", new ToolbarIcon(16, 21));
		icons.put("ShowSessions", new SessionIcon(16, 1));

		icons.put("3D", new CubeIcon(16));
		icons.put("CreateTOC", new ListIcon(24));

		icons.put("pagefirst", new FirstLastIcon(16, 1));
		icons.put("pageless", new NavigationArrowIcon(16, 1));
		icons.put("pagemore", new NavigationArrowIcon(16, 0));
		icons.put("pagelast", new FirstLastIcon(16, 0));
		icons.put("previousview", new SearchIcon(16));
		icons.put("nextview", new SearchArrowIcon(16));

		// Signatures
		icons.put("FastSign", new ToolbarIcon(16, true));
		icons.put("ManageSignatureStamps", new SettingsIcon2(16));
		icons.put("CreateSignatureStamp", new PencilPlusIcon(16));

		icons.put("Panels", new LayoutIcon(16));
		icons.put("show", new AnnotationIcon2(16, 2));
		icons.put("ToggleFullscreenMode", new ComputerIcon(16, 2));

		icons.put("showattach", new AttachIcon(16));
		icons.put("showbookmarks", new BookmarkIcon(false, 16));
		icons.put("showdestinations", new NewFolderIcon(16, false));
		icons.put("showsecurity", new BriefcaseIcon(16));
		icons.put("showlayers", new LayersIcon(16, false));
		icons.put("showpages", new ToolbarIcon(16));
		icons.put("showsignatures", new SignatureIcon(16));
		icons.put("showtags", new TagIcon(16));
		icons.put("showContentTree", new ItemTypeIcon(16, 0, false));
		icons.put("showcomments", new AnnotationIcon2(16, 2));
		icons.put("showtoolchest", new AnnotationIcon2(16, 6, BaseIcon.baseIconColor));

		// Form fields
		icons.put(FormFieldCommands.TEXT_FIELD, new TextFieldIcon(16));
		icons.put(FormFieldCommands.CHECK_BOX, new CheckBoxIcon(16));
		icons.put(FormFieldCommands.RADIO_BUTTON, new RadioButtonIcon(16));
		icons.put(FormFieldCommands.COMBO_BOX, new ComboIcon(16));
		icons.put(FormFieldCommands.LIST_BOX, new ListBoxIcon(16));
		icons.put(FormFieldCommands.PUSH_BUTTON, new PushIcon(16));
		icons.put(FormFieldCommands.SIGNATURE_FIELD, new SignatureIcon(16));
		icons.put(FormFieldCommands.IMAGE_BUTTON, new PictureFrameIcon(16));
		icons.put(FormFieldCommands.DATE_FIELD, new CalendarDateIcon(16));

		icons.put("SetCalcOrder", new CalcOrderIcon(16));
		icons.put("DetectFormFields", new DocumentSparkIcon(16));
		icons.put("AutoTag", new FileIcon2(16));

		// File Tab
		icons.put("Undo", new UndoRedoIcon(16, false));
		icons.put("Redo", new UndoRedoIcon(16, true));
		icons.put("Properties", new ToolbarIcon(16, 22));
		icons.put("CreateFromFile", new FromFileIcon(16));
		icons.put("BatchMergeOpen", new ExtractPagesIcon(16, 0));
		icons.put("BatchMergeAppend", new ExtractPagesIcon(16, 0));
		
		icons.put("ScanDefault", new FixableIcon(16));
		icons.put("CreateNew", new ToolbarIcon(16, 12));
		icons.put("Open", new ToolIcon(16));
		icons.put("Save", new EditDocumentIcon(24, false));
		icons.put("SaveAs", new EditDocumentIcon(24, true));
		icons.put("SaveAll", new FileIcon(24));
		icons.put("ReduceFileSize", new CropIcon(16, false));
		icons.put("Email", new MailIcon(24));
		icons.put("Close", new ToolIcon(16, 3));

		icons.put("CloseAll", new ToolIcon(16, 4));
		icons.put("Revert", new ToolbarIcon(16, 31));

		icons.put("Print", new PrintIcon(24));
		icons.put("CustomizeToolbars", new AddFavoriteIcon(true, 16));

		icons.put("Preferences", new SettingsIcon2(16));
		icons.put("Exit", new LogoutIcon(16));

		// Home Tab Items
		icons.put("StopSelect", new HandIcon(24));
		icons.put("StartSelect", new TextHeightIcon(24));
		icons.put("editobjects", new SearchDocumentIcon(24));
		icons.put("snapshot", new CameraIcon2(24));
		icons.put("quicksearch", new ToolbarIcon(24, 16));

		icons.put("searchtext", new SessionIcon(24, 0));
		icons.put("XodoSign", new XodoSignIcon(16));

		// Comment Tab Items
		icons.put("TypeWriter", new AddIcon(24));
		icons.put("Callout", new AlignmentIcon(16));
		icons.put("FreeText", new PrinterIcon(16));
		icons.put("Note", new AnnotationIcon2(16, 5));
		icons.put("Highlight", new HighlightIcon(16));

		icons.put("Squiggly", new ScallopIcon(16));
		icons.put("StrikeOut", new ToolIcon2(16));
		icons.put("StrikeOutTextEdit", new PenIcon2(16));

		icons.put("Underline", new TrayIcon(16));
		icons.put("Caret", new CaretIcon(16));

		icons.put("Circle", new RingIcon(16));
		icons.put("Square", new SquareFrameIcon(16));
		icons.put("AreaHighlight", new FilmIcon(16));
		icons.put("Polyline", new PencilIcon(16));
		icons.put("Polygon", new PolygonIcon(16));
		icons.put("Cloud", new CloudIcon(16));
		icons.put("Line", new SlashIcon(16));
		icons.put("Arrow", new ExternalLinkIcon(16));
		icons.put("Pencil", new EditIcon(16));
		icons.put("Marker", new MarkerIcon(16));
		icons.put("Eraser", new EraserIcon(16));

		icons.put("ContentAddCircle", new RingIcon(16));
		icons.put("ContentAddSquare", new SquareFrameIcon(16));
		icons.put("ContentAddPolyline", new PencilIcon(16));
		icons.put("ContentAddPolygon", new PolygonIcon(16));
		icons.put("ContentAddCloud", new CloudIcon(16));
		icons.put("ContentAddLine", new SlashIcon(16));
		icons.put("ContentAddArrow", new ExternalLinkIcon(16));
		icons.put("ContentAddPencil", new EditIcon(16));

		icons.put("Stamp", new StampIcon(24));
		icons.put("Image", new ImageIcon(16));

		icons.put("CreateStamp", new StampIcon(16, Boolean.TRUE));
		icons.put("ManageStamps", new StampIcon(16, Boolean.FALSE));
		icons.put("Distance", new ResizeIcon(16));
		icons.put("TapeMeasure", new CameraIcon(16)); 
		icons.put("Perimeter", new ThumbnailsIcon(16));
		icons.put("Area", new PagesLayoutIcon(16));

		icons.put("Link", new ChainLinkIcon(16, null));
		icons.put("Sound", new SpeakerIcon(16));
		icons.put("AttachFile", new AttachIcon(16));

		icons.put("AttachFileAnnot", new DocumentIcon3(16));

		icons.put("ExportAnnots", new AnnotationIcon2(16, 1));
		icons.put("ImportAnnots", new AnnotationIcon2(16, 0));
				
		icons.put("FlattenAnnotsMenu", new SortArrowIcon(16));
		icons.put("FlattenAnnots", new SortArrowIcon(16));
		icons.put("UnflattenAnnots", new SortArrowIcon(16, true));

		icons.put("DeleteAnnotsMenu", new TrashIcon(16));

		icons.put("hidecomments", new EyeIcon(16, true));
		icons.put("AnonymizeAnnots", new UserIcon(16, Boolean.TRUE));

		icons.put("ContentEdit", new ItemTypeIcon(16, 0));

		// Edit Content Dropdown
		icons.put("ContentAddFreeText", new AddIcon(16, true));
		icons.put("ContentAddImage", new ImageIcon(16, true));
		icons.put("ContentAdd", new AnnotGroupIcon(16, Boolean.FALSE));
		icons.put("FixScan", new FixableIcon(24, true));

		// Document Tab
		icons.put("Redaction", new ChecklistIcon(16));
		icons.put("ApplyAllRedactions", new ChecklistIcon(16, true));
		icons.put("OptimizeCreate", new OptimizeIcon(24));
		icons.put("PerformOCR", new PanelsIcon(24));

		icons.put("Imposition", new ImpositionIcon(16));

		icons.put("Preflight", new PrintIcon(24, true));

		icons.put("OutputPreview", new OutputPreviewIcon(16));
		icons.put("ConvertColors", new RefreshIcon(16));

		icons.put("ResetFields", new PenIcon(16, 5));
		icons.put("ExportForm", new ExportIcon2(16, true));
		icons.put("ImportForm", new ExportIcon2(16, false));
		icons.put("FlattenFields", new SortArrowIcon(16));

		// Page Tab
		icons.put("CreateBookmark", new BookmarkIcon(true, 24));
		icons.put("HeaderCreate", new ToolbarIcon(24, 10));
		icons.put("WatermarkCreate", new ToolbarIcon(16, 17));

		icons.put("InsertPages", new ToolbarIcon(24, 11));
		icons.put("AddBlankPage", new ToolbarIcon(16, 12));
		icons.put("AppendSingleDocument", new PageOperationIcon(24, 2));
		icons.put("ImportImages", new ImagePagesIcon(16));

		icons.put("RotatePages", new RotatePagesIcon(16, false));
		icons.put("CropPage", new FileGridIcon(16));

		icons.put("DeletePages", new TrashIcon(16));
		icons.put("ExtractPages", new ExtractPagesIcon(24, 1));
		icons.put("ReplacePages", new FolderTransferIcon(16));
		icons.put("ReversePages", new PageOperationIcon(16, 0));
		icons.put("SplitDocument", new SplitDocumentIcon(16));
		icons.put("ResizePage", new ToolbarIcon(16, 15));
		icons.put("Templates", new ToolbarIcon(16, 14));
		icons.put("LabelPages", new TagIcon(16));

		// Convert Tab
		icons.put("cmdOpenImage", new ImagePagesIcon(24));
		icons.put("cmdOpenWord", new OfficeIcon(24, 0));
		icons.put("FromSVG", new PenIcon(24, 12));
		icons.put("FromDWG", new PenIcon(24, 10));
		icons.put("cmdOpenExcel", new OfficeIcon(24, 1));
		icons.put("cmdOpenPowerPoint", new OfficeIcon(24, 2));
		icons.put("cmdOpenOffice", new FromFileIcon(24));

		icons.put("ExtractText", new PenIcon(24, 0));
		icons.put("ExtractRichText", new PenIcon(24, 1));
		icons.put("ExportImages", new ArchiveIcon(24));
		icons.put("RasterizePDF", new CalendarGridIcon(16));
		icons.put("ExportAllImages", new ImageFileIcon(24));

		icons.put("SaveAsLinearized", new ToolbarIcon(24, 29));
		icons.put("SaveAsSVG", new DocumentTextIcon(24));
		icons.put("SaveAsHTML", new ToolbarIcon(24, 5));

		icons.put("SaveAsWord", new ToolbarIcon(16, 0));
		icons.put("ConvertToExcel", new ToolbarIcon(16, 1));
		icons.put("ConvertToPPT", new ToolbarIcon(16, 2));
		icons.put("SaveAsPDFA", new ToolbarIcon(16, 3));
		icons.put("SaveAsPDFX", new ToolbarIcon(16, 4));

		// Viewer Convert Section
		icons.put("ViewerSaveAsWordLocked", new SecureDocumentIcon(24, true));
		icons.put("ViewerConvertToExcelLocked", new BadgeIcon(24, true));
		icons.put("ViewerConvertToPPTLocked", new TextIcon(24, true));
		icons.put("ViewerSaveAsPDFALocked", new DocumentIcon(24, true));
		icons.put("ViewerSaveAsPDFXLocked", new PdfxIcon(24, true));
		icons.put("ViewerExportImagesLocked", new LockIcon(24, true));

		// Viewer Edit section
		icons.put("ViewerEditImagesLocked", new PhotoLockIcon(24));
		icons.put("ViewerEditTextLocked", new LockedFileAddIcon(24));
		icons.put("ViewerRedactPDFLocked", new ListLockIcon(24));

		// Security Tab
		icons.put("Security", new PenIcon(16, 2));
		icons.put("DocPropsInitView", new ToolbarIcon(16, 13));
		icons.put("DocPropsFonts", new ToolbarIcon(16, 25));
		icons.put("DocPropsJavaScript", new ToolbarIcon(16, 26));

		icons.put("Sanitize", new PenIcon(24, 6));
		icons.put("SignDocument", new ToolbarIcon(24, 6));
		icons.put("Timestamp", new PenIcon(24, true));
		icons.put("CertifyDocument", new CertificateIcon(24));
		icons.put("DigitalIDs", new FingerprintIcon(16));
		icons.put("TimestampServers", new PenIcon(16, 8));
		icons.put("TrustedCerts", new ShieldDocIcon(16));
		icons.put("ManageSecurityResources", new SettingsIcon2(16));
		
		icons.put("ToggleReadMode", new HalfCircleIcon(16));
		icons.put("ReadOutLoud", new PenIcon(16, 7));
		icons.put("loupe", new CrosshairIcon(24));
		icons.put("panandzoom", new PenIcon(24, 3));
		icons.put("ToggleTouch", new FingerprintIcon2(24));
		icons.put("invertcolors", new InvertColorsIcon(16));
		icons.put("ToggleRulers", new ListFolderIcon(16));
		icons.put("ToggleGrid", new TableIcon(16));
		icons.put("HighlightFields", new ToolbarIcon(16, 24));
		icons.put("ShowTabNumbers", new DrawerIcon2(16));
		icons.put("CursorPosition", new CursorPositionIcon(16));
		icons.put("MiniToolbar", new SettingsIcon(16));
		icons.put("EnhanceLines", new EnhanceLinesIcon(16));
		
		icons.put("CompareSideBySide", new PagesIcon(16));
		icons.put("CompareLayers", new PageOperationIcon(16, 1));
		icons.put("CompareSemanticText", new CompareIcon(16, Boolean.FALSE));
		icons.put("Compare", new PagesIcon(16));
		icons.put("CompareSplitView", new SplitIcon(16, Boolean.TRUE));
		
		// View Tab
		icons.put("fitwidth", new ToolbarIcon(24, 8));
		icons.put("fitpage", new ToolbarIcon(24, 9));
		icons.put("actualsize", new ToolbarIcon(24, 7));
		icons.put("zoomto", new ZoomIcon(24, Boolean.TRUE));
		icons.put("magmore", new ZoomIcon(24, Boolean.TRUE)); 
		icons.put("magless", new ZoomIcon(24, Boolean.FALSE)); 
		icons.put("magrect", new SearchIcon2(24));

		icons.put("PM", new SplitIcon(24, null));
		icons.put("PMSingle", new PenIcon(24, 9));
		icons.put("PMContinuous", new SplitIcon(24, null));
		icons.put("PMFacing", new CompareIcon(24));
		icons.put("PMFacingCont", new BookIcon(24));
		icons.put("PMCover", new CompareIcon(24, Boolean.TRUE));
		icons.put("PMCoverContinuous", new BookIcon(24, true));
		icons.put("rotatecw", new RotateIcon(24, false));
		icons.put("rotateccw", new RotateIcon(24, true));
		icons.put("Cascade", new CascadeIcon(16));
		
		icons.put("Tile", new TileIcon(16, false));
		icons.put("TileHorizontal", new TileIcon(16, true));
		icons.put("TileVertical", new TileIcon(16, false));
		icons.put("MinimizeAll", new CropIcon(16, false));
		icons.put("Minimize", new CropIcon(16, false));

		// BatchTab
		icons.put("BatchDeleteComments", new TrashIcon(16));
		icons.put("BatchExportComments", new AnnotationIcon2(16, 1));
		icons.put("BatchFlattenComments", new SortArrowIcon(16));

		icons.put("BatchConvert", new ToolbarIcon(24, 23));
		icons.put("BatchPDFA", new ToolbarIcon(16, 3));
		icons.put("BatchPDFX", new ToolbarIcon(16, 4));
		icons.put("ExtractBatch", new PenIcon(16, 0));

		icons.put("BatchHeader", new ToolbarIcon(16, 10));
		icons.put("BatchWatermark", new ToolbarIcon(16, 17));

		icons.put("BatchCrop", new FileGridIcon(16));
		icons.put("BatchDeletePages", new TrashIcon(16));
		icons.put("BatchMerge", new ExtractPagesIcon(16, 0));
		icons.put("BatchOCR", new PanelsIcon(16));
		icons.put("BatchResize", new ToolbarIcon(16, 15));
		icons.put("BatchRotatePages", new RotatePagesIcon(16, false));

		icons.put("BatchInitialView", new ToolbarIcon(16, 13));
		icons.put("BatchSplit", new SplitDocumentIcon(16));
		icons.put("BatchOptimize", new OptimizeIcon(16));
		icons.put("BatchSign", new ToolbarIcon(16, 6));
		icons.put("BatchPreflight", new PrintIcon(16, true));

		icons.put("BatchExportForm", new ExportIcon2(16, true));
		icons.put("BatchFlattenFields", new SortArrowIcon(16));
		icons.put("BatchResetFields", new PenIcon(16, 5));

		icons.put("ImageBatch", new ArchiveIcon(24));
		icons.put("RasterizeBatch", new CalendarGridIcon(16));
		icons.put("BatchSVG", new DocumentTextIcon(16));
		icons.put("BatchHTML", new ToolbarIcon(16, 5));

		icons.put("PrintBatch", new PrintIcon(16));
		icons.put("SecureBatch", new PenIcon(16, 2));

		icons.put("ShowHelp", new PageIcon(16));
		icons.put("ShowKB", new ComputerIcon(16, 1));
		icons.put("ShowHints", new FolderIcon3(16));
		icons.put("Support", new AnnotationIcon2(16, 4));
		icons.put("About", new BoxIcon(24, true));
		icons.put("UpdateCheck", new ContainerIcon(16, true));

		icons.put("License", new PasswordIcon(16, null));
		icons.put("RemoveDemoWatermark", new PenIcon(24, 11));
		icons.put("OpenNewToolbarFeedback", new FeedbackIcon(24));
		icons.put("ViewerToWord", new SecureDocumentIcon(24, false));
		icons.put("ViewerToExcel", new BadgeIcon(24, false));
		icons.put("ViewerToPowerPoint", new TextIcon(24, false));
		icons.put("ViewerToPdfA", new DocumentIcon(24, false));
		icons.put("ViewerToPdfX", new PdfxIcon(24, false));
		icons.put("ViewerToJpeg", new LockIcon(16, false));
		icons.put("ViewerToPng", new LockIcon(16, false));
		icons.put("ViewerToTiff", new LockIcon(16, false));
		icons.put("ViewerToGif", new LockIcon(16, false));
		icons.put("ViewerToHtml", new DocumentArrowsIcon(16));
		icons.put("ViewerToText", new ListArrowIcon(16));
		icons.put("ViewerToRichText", new ListArrowIcon(16));
		icons.put("ViewerBatchProcess", new BatchProcessIcon(16));
		icons.put("ViewerFromWord", new DocumentIcon2(16));
		icons.put("ViewerFromExcel", new FormIcon(16));
		icons.put("ViewerFromPowerPoint", new ExportIcon(16));
		icons.put("ViewerFromImage", new ImageImportIcon(16));
		icons.put("ViewerImageToPages", new ImageImportIcon(16));
		icons.put("ViewerFromAutoCAD", new UnlinkIcon(16));
	}

	/**
	 * Localized tab name mapped to the items of that tab
	 */
	public static LinkedHashMap<String, HashMap<String, Boolean>> tabMenus = new LinkedHashMap<String, HashMap<String, Boolean>>();
	static {
		// Keys are localized tab titles, resolved at class load. Iteration follows this put order.
		// If two titles localize to the same text, the later put replaces the earlier tab's items
		// but keeps the earlier position.
		tabMenus.put(Localizer.AnnotationStrings.getString("File"), fileTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Home"), homeTabItems);
		tabMenus.put(Messages.getString("Comment"), commentTabItems);
		tabMenus.put(Localizer.AnnotationStrings.getString("Document"), documentTabItems);
		tabMenus.put(Localizer.AnnotationStrings.getString("Pages"), pagesTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Convert"), convertTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Forms"), formsTabItems);
		// The Secure tab is backed by secureQuickAccessItems, not secureTabItems. That map also
		// holds ManageSignatureStamps and CreateSignatureStamp, which secureTabItems lacks.
		tabMenus.put(LabelBundle.lookup.getString("Secure"), secureQuickAccessItems);
		tabMenus.put(Messages.getString("View"), viewTabItems);
		// The Batch tab is backed by batchActions, which is batchTabItems plus ShowActionWizard.
		tabMenus.put(LabelBundle.lookup.getString("Batch"), batchActions);
		tabMenus.put(Messages.getString("Help"), helpTabItems);
	}

	public static Vector<String> tabNames = new Vector<String>();
	static {
		// Lists only five of the tabs in tabMenus. Each title comes from the same lookup as its
		// tabMenus key, so the strings compare equal to those keys.
		tabNames.add(Localizer.AnnotationStrings.getString("File"));
		tabNames.add(LabelBundle.lookup.getString("Home"));
		tabNames.add(Messages.getString("Comment"));
		tabNames.add(Messages.getString("View"));
		tabNames.add(Messages.getString("Help"));
	}

	// Access keys of menu items
	private static HashMap<String, String> accessKeys = new HashMap<String, String>();
	static {
		accessKeys.put("Save", "S");
		accessKeys.put("Print", "P");
		accessKeys.put("Email", "EP");
		accessKeys.put("Undo", "X");
		accessKeys.put("Redo", "Y");
	}

	/**
	 * Sub items of drop down menu items; "QASeparator" marks a separator
	 */
	public static HashMap<String, Vector<String>> dropdownSubitems = new HashMap<String, Vector<String>>();
	static {
		// Array order is display order. new Vector(Collection) copies the elements, so each list
		// is its own Vector and changing one does not affect another.
		dropdownSubitems.put("XodoSign", new Vector<String>(Arrays.asList(new String[] { "XodoSignSign", "XodoSignEmail", "XodoSignLogout" })));

		dropdownSubitems.put("CreateStamp", new Vector<String>(Arrays.asList(new String[] { "CreateTextStamp", "CreateImageStamp", "CreatePDFStamp", "CreateCustomStamp" })));
		// Several lists repeat their parent id (Link, AttachFile, Redaction, CreateBookmark,
		// CropPage, InsertPages, cmdOpenImage, Minimize, RemoveDemoWatermark). The parent command
		// therefore also appears as an entry in its own drop down.
		dropdownSubitems.put("Link", new Vector<String>(Arrays.asList(new String[] { "Link", "QASeparator", "AutoCreateLink", "RemoveAllLinks" })));
		dropdownSubitems.put("AttachFile", new Vector<String>(Arrays.asList(new String[] { "AttachFile", "AttachFileAnnot" })));

		dropdownSubitems.put("ExportAnnots", new Vector<String>(Arrays.asList(
				new String[] { "ExportAnnotsFDF", "ExportAnnotsXFDF", "QASeparator", "ExportAnnotsText", "ExportAnnotsXML", "ExportAnnotsCSV", "ExportAnnotsPDF", "QASeparator", "ExportHighlightedText" })));
		dropdownSubitems.put("ImportAnnots", new Vector<String>(Arrays.asList(new String[] { "ImportAnnotsFDF", "ImportAnnotsXFDF", "ImportAnnotsPDF" })));

		dropdownSubitems.put("FlattenAnnotsMenu", new Vector<String>(Arrays.asList(new String[] { "FlattenAnnots", "UnflattenAnnots" })));
		dropdownSubitems.put("DeleteAnnotsMenu", new Vector<String>(Arrays.asList(new String[] { "DeletePageAnnots", "DeleteAnnots" })));

		// ContentEdit16 stands alone above the separator, and the other suffixes follow in
		// ascending order.
		dropdownSubitems.put("ContentEdit",
				new Vector<String>(Arrays.asList(new String[] { "ContentEdit16", "QASeparator", "ContentEdit1", "ContentEdit2", "ContentEdit4", "ContentEdit8" })));
		dropdownSubitems.put("ContentAdd", new Vector<String>(Arrays.asList(
				new String[] { "ContentAddCircle", "ContentAddSquare", "ContentAddPolyline", "ContentAddPolygon", "ContentAddCloud", "ContentAddLine", "ContentAddArrow", "ContentAddPencil" })));

		dropdownSubitems.put("Redaction", new Vector<String>(Arrays.asList(new String[] { "Redaction", "ApplyAllRedactions" })));

		// PDF/A, PDF/UAMenuItem and PDF/X are keys of this same map, so Preflight's entries open
		// lists of their own. That is why Preflight is in nestedMenuItems.
		dropdownSubitems.put("Preflight", new Vector<String>(Arrays.asList(new String[] { "Preflight...", "QASeparator", "PDF/A", "PDF/UAMenuItem", "PDF/X" })));
		// Validation commands come before the separator and conversion commands after it. The
		// conversion part is stored apart from the SaveAsPDFA list, so adding a conversion there
		// does not add it here.
		dropdownSubitems.put("PDF/A",
				new Vector<String>(Arrays.asList(new String[] { "PDF/A-1a", "PDF/A-1b", "PDF/A-2b", "PDF/A-2u", "PDF/A-3b", "PDF/A-3u", "PDF/A-3b ZUGFeRD", "QASeparator", "SaveAsPDFA1B", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3B", "SaveAsPDFA3U"})));
		// The menu entry uses the key PDF/UAMenuItem because PDF/UA is already the key of the
		// validation command it opens. actionLabels gives the parent and the child different
		// labels.
		dropdownSubitems.put("PDF/UAMenuItem",
				new Vector<String>(Arrays.asList(new String[] { "PDF/UA" })));
		dropdownSubitems.put("PDF/X", new Vector<String>(Arrays.asList(
				new String[] { "PDF/X-1a:2001", "PDF/X-1a:2003", "PDF/X-3:2002", "PDF/X-3:2003", "PDF/X-4", "PDF/X-4p", "PDF/X-5g", "PDF/X-5gp", "QASeparator", "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" })));

		dropdownSubitems.put("ExportForm", new Vector<String>(
				Arrays.asList(new String[] { "ExportFormFDF", "ExportFormXFDF", "ExportFormXDP", "ExportFormXML", "ExportFormCSV", "ExportFormText" })));
		dropdownSubitems.put("ImportForm", new Vector<String>(Arrays.asList(new String[] { "ImportFormFDF", "ImportFormXFDF", "ImportFormXDP" })));

		dropdownSubitems.put("CreateBookmark", new Vector<String>(Arrays.asList(new String[] { "CreateBookmark", "AutoCreateBookmark" })));
		dropdownSubitems.put("InsertPages", new Vector<String>(Arrays.asList(
				new String[] { "AddBlankPage", "AppendSingleDocument", "BatchMergeAppend", "InsertPages", "ImportImages", "ScanDefault" })));

		dropdownSubitems.put("CropPage", new Vector<String>(Arrays.asList(new String[] { "CropPage", "CropPages" })));
		dropdownSubitems.put("cmdOpenImage", new Vector<String>(Arrays.asList(new String[] { "cmdOpenImage", "ImportImages" })));
		
		// Convert Tab
		dropdownSubitems.put("ExportImages", new Vector<String>(Arrays.asList(
				new String[] { "ExportImagesJPEG", "ExportImagesPNG", "ExportImagesTIFF", "ExportImagesGIF", "QASeparator", "ExportAllImages", "RasterizePDF" })));
		dropdownSubitems.put("SaveAsPDFA", new Vector<String>(Arrays.asList(
				new String[] { "SaveAsPDFA1A", "SaveAsPDFA1B", "SaveAsPDFA2A", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3A", "SaveAsPDFA3B", "SaveAsPDFA3U" })));
		dropdownSubitems.put("SaveAsPDFX", new Vector<String>(
				Arrays.asList(new String[] { "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" })));

		dropdownSubitems.put("CertifyDocument", new Vector<String>(Arrays.asList(new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" })));

		dropdownSubitems.put("zoomto", new Vector<String>(Arrays.asList(
				new String[] { "magmore", "magless", "magrect", "QASeparator", "zoomto6400%", "zoomto3200%", "zoomto1600%", "zoomto800%", "zoomto400%", "zoomto200%", "zoomto150%", "zoomto125%", "zoomto100%", "zoomto75%",
						"zoomto50%", "zoomto25%", "zoomto10%" })));
		// Same as the zoomto list plus loupe and panandzoom before the separator. The two lists
		// are stored separately, so a new zoom level must be added to both.
		dropdownSubitems.put("zoomtoExtra", new Vector<String>(Arrays.asList(
				new String[] { "magmore", "magless", "magrect", "loupe", "panandzoom", "QASeparator", "zoomto6400%", "zoomto3200%", "zoomto1600%", "zoomto800%", "zoomto400%", "zoomto200%", "zoomto150%", "zoomto125%", "zoomto100%", "zoomto75%",
						"zoomto50%", "zoomto25%", "zoomto10%" })));
		dropdownSubitems.put("PM",
				new Vector<String>(Arrays.asList(new String[] { "PMSingle", "PMContinuous", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous" })));
		dropdownSubitems.put("Tile", new Vector<String>(Arrays.asList(new String[] { "TileHorizontal", "TileVertical" })));
		// Holds both minimize ids, while viewTabItems lists only the one chosen by platform.
		dropdownSubitems.put("Minimize", new Vector<String>(Arrays.asList(new String[] { "Minimize", "MinimizeAll" })));
		dropdownSubitems.put("RemoveDemoWatermark", new Vector<String>(Arrays.asList(new String[] { "RemoveDemoWatermark", "RemoveDemoWatermarkBatch" })));
		dropdownSubitems.put("Panels", new Vector<String>(
				Arrays.asList(new String[] { "showattach", "showbookmarks", "showdestinations", "showlayers", "showpages", "showsecurity", "showsignatures", "showContentTree", "showtags", "QASeparator", "showcomments", "showtoolchest" })));
		dropdownSubitems.put("show", new Vector<String>(Arrays.asList(new String[] { "showcomments", "hidecomments", "MiniToolbar" })));
		dropdownSubitems.put("Compare", new Vector<String>(Arrays.asList(new String[] { "CompareLayers", "CompareSideBySide", "CompareSemanticText" })));
		dropdownSubitems.put("Properties", new Vector<String>(Arrays.asList(new String[] { "DocPropsInitView", "DocPropsFonts", "DocPropsJavaScript" })));
		// Selection and fit are drop down groups only. Neither key appears in any tab map.
		dropdownSubitems.put("Selection", new Vector<String>(Arrays.asList(new String[] { "StartSelect", "editobjects" })));

		dropdownSubitems.put("fit", new Vector<String>(Arrays.asList(new String[] { "fitwidth", "fitpage", "actualsize" })));
	}

	// Drop down items whose sub items have drop downs of their own
	public static Vector<String> nestedMenuItems = new Vector<String>();
	static {
		// Preflight is listed because its sub items PDF/A, PDF/UAMenuItem and PDF/X each have
		// their own list in dropdownSubitems.
		nestedMenuItems.add("Preflight");
	}

	/**
	 * Extra menu entries attached to a menu item
	 */
	public static HashMap<String, Vector<String>> customMenuItems = new HashMap<String, Vector<String>>();
	static {
		// Each value is a separate Vector. CreateTOC lists only itself.
		customMenuItems.put("SplitDocument", new Vector<String>(Arrays.asList(new String[] { "CustomSplit" })));
		customMenuItems.put("HeaderCreate", new Vector<String>(Arrays.asList(new String[] { "CustomHeader", "HeaderRemove" })));
		customMenuItems.put("WatermarkCreate", new Vector<String>(Arrays.asList(new String[] { "CustomWatermark", "WatermarkRemove" })));
		customMenuItems.put("OptimizeCreate", new Vector<String>(Arrays.asList(new String[] { "CustomOptimize", "Audit" })));
		customMenuItems.put("Imposition", new Vector<String>(Arrays.asList(new String[] { "ImpositionProfile" })));
		customMenuItems.put("FixScan", new Vector<String>(Arrays.asList(new String[] { "FixScanCustom" })));
		customMenuItems.put("CreateTOC", new Vector<String>(Arrays.asList(new String[] { "CreateTOC" })));
		
		customMenuItems.put("ShowActionWizard", new Vector<String>(Arrays.asList(new String[] { "CreateNewAction", "ManageActions" })));
		
		// Keyed by a FormFieldCommands constant, so this entry follows whatever value that
		// constant holds.
		customMenuItems.put(FormFieldCommands.TEXT_FIELD, new Vector<String>(Arrays.asList(new String[] { "CustomFormat" })));
	};
	
	public static Vector<String> compactHiddenItems = new Vector<String>();
	static{
		// Minimize is listed by that id even on platforms where viewTabItems uses MinimizeAll
		// instead.
		compactHiddenItems.add("RemoveDemoWatermark");
		compactHiddenItems.add("Minimize");
		compactHiddenItems.add("ContentEdit");
	}
	
	private static Vector<String> largeIconItems = new Vector<String>();
	static{
		// Every id here except Timestamp also has a list in dropdownSubitems.
		largeIconItems.add("Panels");
		largeIconItems.add("Compare");
		largeIconItems.add("show");
		largeIconItems.add("XodoSign");
		largeIconItems.add("CreateStamp");
		largeIconItems.add("ExportAnnots");
		largeIconItems.add("ImportAnnots");
		largeIconItems.add("FlattenAnnotsMenu");
		largeIconItems.add("DeleteAnnotsMenu");
		largeIconItems.add("Redaction");
		largeIconItems.add("ExportForm");
		largeIconItems.add("ImportForm");
		largeIconItems.add("InsertPages");
		largeIconItems.add("CropPage");
		largeIconItems.add("cmdOpenImage");
		largeIconItems.add("ExportImages");
		largeIconItems.add("SaveAsPDFA");
		largeIconItems.add("SaveAsPDFX");
		largeIconItems.add("CertifyDocument");
		largeIconItems.add("PM");
		largeIconItems.add("Tile");
		largeIconItems.add("Minimize");
		largeIconItems.add("RemoveDemoWatermark");
		largeIconItems.add("ContentAdd");
		largeIconItems.add("PDF/A");
		largeIconItems.add("PDF/UAMenuItem");
		largeIconItems.add("PDF/X");
		largeIconItems.add("Timestamp");
	}
	
	// Annotation and content tools
	public static Vector<String> annotationItems = new Vector<String>();
	static{
		// Every id here except the eight ContentAdd shape ids is also in editModeItems.
		annotationItems.add("ContentAddCircle");
		annotationItems.add("ContentAddSquare");
		annotationItems.add("ContentAddPolyline");
		annotationItems.add("ContentAddPolygon");
		annotationItems.add("ContentAddCloud");
		annotationItems.add("ContentAddLine");
		annotationItems.add("ContentAddArrow");
		annotationItems.add("ContentAddPencil");
		annotationItems.add("ContentAddImage");
		annotationItems.add("ContentAddFreeText");
		
		annotationItems.add("TypeWriter");
		annotationItems.add("Callout");
		annotationItems.add("FreeText");
		annotationItems.add("Note");
		annotationItems.add("Highlight");
		annotationItems.add("Squiggly");
		annotationItems.add("StrikeOut");
		annotationItems.add("StrikeOutTextEdit");
		annotationItems.add("Underline");
		annotationItems.add("Caret");
		
		annotationItems.add("Circle");
		annotationItems.add("Square");
		annotationItems.add("AreaHighlight");
		annotationItems.add("Polyline");
		annotationItems.add("Polygon");
		annotationItems.add("Cloud");
		annotationItems.add("Line");
		annotationItems.add("Arrow");
		annotationItems.add("Pencil");
		annotationItems.add("Marker");
		annotationItems.add("Eraser");
		
		annotationItems.add("Stamp");
		
		annotationItems.add("Distance");
		annotationItems.add("Perimeter");
		annotationItems.add("Area");
		
		annotationItems.add("Redaction");
	}
	
	public static Vector<String> quickAccessItems = new Vector<String>();
	static{
		// A flat list, separate from the per-tab quick access maps. PMContinuous, the other page
		// modes and magrect appear here without being keys of any of those maps.
		quickAccessItems.add("ContentAddFreeText");
		quickAccessItems.add("ContentAddImage");
		quickAccessItems.add("ContentAdd");
		quickAccessItems.add("ContentEdit");
		quickAccessItems.add("ContentEdit16");
		quickAccessItems.add("ContentEdit1");
		quickAccessItems.add("ContentEdit2");
		quickAccessItems.add("ContentEdit4");
		quickAccessItems.add("ContentEdit8");
		
		quickAccessItems.add("HighlightFields");
		quickAccessItems.add("ShowTabNumbers");
		quickAccessItems.add("ToggleGrid");
		quickAccessItems.add("ToggleRulers");
		quickAccessItems.add("hidecomments");
		quickAccessItems.add("invertcolors");
		quickAccessItems.add("PMSingle");
		quickAccessItems.add("PMContinuous");
		quickAccessItems.add("PMFacing");
		quickAccessItems.add("PMFacingCont");
		quickAccessItems.add("PMCover");
		quickAccessItems.add("PMCoverContinuous");
		quickAccessItems.add("showcomments");
		
		quickAccessItems.add("ToggleReadMode");
		quickAccessItems.add("ReadOutLoud");
		quickAccessItems.add("ToggleFullscreenMode");
		quickAccessItems.add("ToggleTouch");
		quickAccessItems.add("panandzoom");
		quickAccessItems.add("CursorPosition");
		quickAccessItems.add("MiniToolbar");
		quickAccessItems.add("showattach");
		quickAccessItems.add("showbookmarks");
		quickAccessItems.add("showdestinations");
		quickAccessItems.add("showlayers");
		quickAccessItems.add("showpages");
		quickAccessItems.add("showsecurity");
		quickAccessItems.add("showsignatures");
		quickAccessItems.add("showContentTree");
		quickAccessItems.add("showtags");
		quickAccessItems.add("showtoolchest");
		quickAccessItems.add("magrect");
		
		quickAccessItems.add("StopSelect");
		quickAccessItems.add("StartSelect");
		quickAccessItems.add("editobjects");
		quickAccessItems.add("snapshot");
		
		quickAccessItems.add("Link");
		quickAccessItems.add("Sound");
		quickAccessItems.add("loupe");
		quickAccessItems.add("EnhanceLines");
		
		quickAccessItems.add("TapeMeasure");
	}
	
	// Form field creation commands
	public static Vector<String> formCommands = new Vector<String>();
	static{
		// Order differs from formsTabItems, with the date field second here. The two collections
		// are independent.
		formCommands.add(FormFieldCommands.TEXT_FIELD);
		formCommands.add(FormFieldCommands.DATE_FIELD);
		formCommands.add(FormFieldCommands.CHECK_BOX);
		formCommands.add(FormFieldCommands.RADIO_BUTTON);
		formCommands.add(FormFieldCommands.COMBO_BOX);
		formCommands.add(FormFieldCommands.LIST_BOX);
		formCommands.add(FormFieldCommands.PUSH_BUTTON);
		formCommands.add(FormFieldCommands.IMAGE_BUTTON);
		formCommands.add(FormFieldCommands.SIGNATURE_FIELD);
	}
	
	// Tools that edit the document content
	public static Vector<String> editModeItems = new Vector<String>();
	static{
		// Besides the annotation tools, this also lists selection and view tools such as magrect,
		// StopSelect and loupe. It also holds TapeMeasure, Link and Sound, which annotationItems
		// lacks.
		editModeItems.add("Redaction");
		editModeItems.add("ContentEdit");
		
		editModeItems.add("magrect");
		editModeItems.add("StopSelect");
		editModeItems.add("StartSelect");
		editModeItems.add("editobjects");
		editModeItems.add("snapshot");
		
		editModeItems.add("TypeWriter");
		editModeItems.add("Callout");
		editModeItems.add("FreeText");
		editModeItems.add("Note");
		editModeItems.add("Highlight");
		editModeItems.add("Squiggly");
		editModeItems.add("StrikeOut");
		editModeItems.add("StrikeOutTextEdit");
		editModeItems.add("Underline");
		editModeItems.add("Caret");
		
		editModeItems.add("Circle");
		editModeItems.add("Square");
		editModeItems.add("AreaHighlight");
		editModeItems.add("Polyline");
		editModeItems.add("Polygon");
		editModeItems.add("Cloud");
		editModeItems.add("Line");
		editModeItems.add("Arrow");
		editModeItems.add("Pencil");
		editModeItems.add("Marker");
		editModeItems.add("Eraser");
		
		editModeItems.add("Stamp");
		
		editModeItems.add("Distance");
		editModeItems.add("TapeMeasure");
		editModeItems.add("Perimeter");
		editModeItems.add("Area");
		
		editModeItems.add("Link");
		editModeItems.add("Sound");
		editModeItems.add("loupe");
		
		editModeItems.add("ContentAddFreeText");
		editModeItems.add("ContentAddImage");
		editModeItems.add("ContentAdd");
	}
	
	private static Vector<String> nonStickyCommands = new Vector<String>();
	static{
		// Includes ids such as PrintStudio, CmdLog, BuyNow and Align that have no label or icon in
		// this class.
		nonStickyCommands.add("pagefirst");
		nonStickyCommands.add("pageless");
		nonStickyCommands.add("pagemore");
		nonStickyCommands.add("pagelast");
		nonStickyCommands.add("previousview");
		nonStickyCommands.add("nextview");
		
		nonStickyCommands.add("PrintStudio");
		nonStickyCommands.add("PrintNative");
		nonStickyCommands.add("CmdLog");
		nonStickyCommands.add("BuyNow");
		nonStickyCommands.add("Resize");
		nonStickyCommands.add("Align");
		
		nonStickyCommands.add("CreateSignatureStamp");
		nonStickyCommands.add("ManageSignatureStamps");
		
		nonStickyCommands.add("CustomizeToolbars");
	}
	
	/**
	 * These items will be combined in the menu into one item
	 */
	public static LinkedHashMap<String, Vector<String>> groupedSubitems = new LinkedHashMap<String, Vector<String>>();
	static{
		// Insertion order is kept. fitwidth and PMSingle are entries of viewQuickAccessItems, and
		// Highlight and TapeMeasure are entries of commentQuickAccessItems. Each of those keys is
		// also the first member of its own group.
		groupedSubitems.put("fitwidth", new Vector<String>(Arrays.asList(new String[] { "fitwidth", "fitpage", "actualsize" })));
		groupedSubitems.put("PMSingle", new Vector<String>(Arrays.asList(new String[] { "PMSingle", "PMContinuous", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous" })));
		
		groupedSubitems.put("Highlight", new Vector<String>(Arrays.asList(
				new String[] { "Highlight", "Squiggly", "Underline", "StrikeOut", "StrikeOutTextEdit", "Caret" })));
		groupedSubitems.put("TapeMeasure", new Vector<String>(Arrays.asList(
				new String[] { "TapeMeasure", "Distance", "Perimeter", "Area" })));
		// ContentAdd and CertifyDocument hold the same lists as their dropdownSubitems entries.
		// Compare has the same members in a different order. The lists are stored separately, so a
		// change to one is not seen in the other.
		groupedSubitems.put("ContentAdd", new Vector<String>(Arrays.asList(new String[] { "ContentAddCircle", "ContentAddSquare", "ContentAddPolyline", "ContentAddPolygon", "ContentAddCloud", "ContentAddLine", "ContentAddArrow", "ContentAddPencil" })));
		groupedSubitems.put("Compare", new Vector<String>(Arrays.asList(new String[] { "CompareLayers", "CompareSemanticText", "CompareSideBySide" })));
		groupedSubitems.put("CertifyDocument", new Vector<String>(Arrays.asList(new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" })));
	}

	// Shared icon resources
	private static final int scaledIconSize;
	private static final PlaceholderIcon placeholderIcon;
	private static final EmptyResizableIcon emptyIcon;

	static {
		// Scaled once at class load. A later change to the UI scale does not update this final
		// value.
		scaledIconSize = ThemeSettings.scale(16);
		// Built with the unscaled size 16, not with scaledIconSize.
		placeholderIcon = new PlaceholderIcon(16);
		emptyIcon = new EmptyResizableIcon(16);
	}
}
