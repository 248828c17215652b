/*
 * Builds the ribbon's command catalogue and the Swing components that show it. A static
 * initializer fills tables keyed by command id strings: per-tab group maps whose Boolean flag
 * isUserCommand reads, localized labels, descriptions, search keywords, icons, popup item lists
 * and membership lists. createButton turns one id into a ribbon button, picking toggle or plain,
 * attaching a popup through one of the create*PopupCallback factories, and tying toggle state to
 * the viewer's models. Every popup callback builds its menu on first open and caches it in a map
 * under a fixed key. createSearchField puts a clear control over a text field.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.common.icons.CheckMarkIcon;
import com.solvalio.common.icons.CursorPositionIcon;
import com.solvalio.common.icons.HideCommentsIcon;
import com.solvalio.common.icons.ImageToolIcon;
import com.solvalio.common.icons.ObjectSelectIcon;
import com.solvalio.common.icons.OcrIcon;
import com.solvalio.common.icons.RedoIcon;
import com.solvalio.common.icons.RotatePageIcon;
import com.solvalio.common.icons.ShrinkIcon;
import com.solvalio.common.icons.UndoIcon;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.jb.icons.ActualSizeIcon;
import com.solvalio.jb.icons.AdvancedSearchIcon;
import com.solvalio.jb.icons.AnnotsIcon;
import com.solvalio.jb.icons.AreaHighlightIcon;
import com.solvalio.jb.icons.AreaIcon;
import com.solvalio.jb.icons.ArrowIcon;
import com.solvalio.jb.icons.AttachmentIcon;
import com.solvalio.jb.icons.BookmarkIcon;
import com.solvalio.jb.icons.CalloutIcon;
import com.solvalio.jb.icons.CaretIcon;
import com.solvalio.jb.icons.CircleIcon;
import com.solvalio.jb.icons.CloudIcon;
import com.solvalio.jb.icons.ComboBoxIcon;
import com.solvalio.jb.icons.CommentsIcon;
import com.solvalio.jb.icons.DeleteIcon;
import com.solvalio.jb.icons.DestinationIcon;
import com.solvalio.jb.icons.DistanceIcon;
import com.solvalio.jb.icons.DocumentIcon;
import com.solvalio.jb.icons.ExcelIcon;
import com.solvalio.jb.icons.ExtractTextIcon;
import com.solvalio.jb.icons.FitPageIcon;
import com.solvalio.jb.icons.FitWidthIcon;
import com.solvalio.jb.icons.HandIcon;
import com.solvalio.jb.icons.HighlightIcon;
import com.solvalio.jb.icons.IconBase;
import com.solvalio.jb.icons.LayerIcon;
import com.solvalio.jb.icons.LineIcon;
import com.solvalio.jb.icons.LinkIcon;
import com.solvalio.jb.icons.ListBoxIcon;
import com.solvalio.jb.icons.LoupeIcon;
import com.solvalio.jb.icons.MiniToolbarIcon;
import com.solvalio.jb.icons.OpenIcon;
import com.solvalio.jb.icons.PanZoomIcon;
import com.solvalio.jb.icons.PdfaIcon;
import com.solvalio.jb.icons.PencilIcon;
import com.solvalio.jb.icons.PerimeterIcon;
import com.solvalio.jb.icons.PolygonIcon;
import com.solvalio.jb.icons.PolylineIcon;
import com.solvalio.jb.icons.PrintIcon;
import com.solvalio.jb.icons.PushButtonIcon;
import com.solvalio.jb.icons.RedactionIcon;
import com.solvalio.jb.icons.ReplaceTextIcon;
import com.solvalio.jb.icons.RotateLeftIcon;
import com.solvalio.jb.icons.RotateRightIcon;
import com.solvalio.jb.icons.SaveIcon;
import com.solvalio.jb.icons.SearchIcon;
import com.solvalio.jb.icons.SelectTextIcon;
import com.solvalio.jb.icons.SignIcon;
import com.solvalio.jb.icons.SignatureIcon;
import com.solvalio.jb.icons.SnapshotIcon;
import com.solvalio.jb.icons.SoundIcon;
import com.solvalio.jb.icons.SquareIcon;
import com.solvalio.jb.icons.SquiggleIcon;
import com.solvalio.jb.icons.StampIcon;
import com.solvalio.jb.icons.StickyNoteIcon;
import com.solvalio.jb.icons.StrikeOutIcon;
import com.solvalio.jb.icons.TagsIcon;
import com.solvalio.jb.icons.TextBoxIcon;
import com.solvalio.jb.icons.TextFieldIcon;
import com.solvalio.jb.icons.TileHorizontalIcon;
import com.solvalio.jb.icons.TileIcon;
import com.solvalio.jb.icons.TintedIcon;
import com.solvalio.jb.icons.TypewriterIcon;
import com.solvalio.jb.icons.UnderlineIcon;
import com.solvalio.jb.icons.WordIcon;
import com.solvalio.jb.icons.ZoomIcon;
import com.solvalio.jb.icons.ZoomRectIcon;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.base.IconResources;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.forms.FormFieldTypes;
import com.solvalio.pdfStudio.gui.AppContext;
import com.solvalio.pdfStudio.gui.ConversionActionHandler;
import com.solvalio.pdfStudio.gui.CustomItem;
import com.solvalio.pdfStudio.gui.KeyTipHints;
import com.solvalio.pdfStudio.gui.PlatformInfo;
import com.solvalio.pdfStudio.gui.TaskHost;
import com.solvalio.pdfStudio.gui.ToolbarSearchListener;
import com.solvalio.pdfStudio.icons.AboutIcon;
import com.solvalio.pdfStudio.icons.AttachFileAnnotIcon;
import com.solvalio.pdfStudio.icons.CalculationOrderIcon;
import com.solvalio.pdfStudio.icons.CertifyIcon;
import com.solvalio.pdfStudio.icons.CheckBoxIcon;
import com.solvalio.pdfStudio.icons.CloseAllIcon;
import com.solvalio.pdfStudio.icons.CloseIcon;
import com.solvalio.pdfStudio.icons.CompareSideBySideIcon;
import com.solvalio.pdfStudio.icons.CropIcon;
import com.solvalio.pdfStudio.icons.DateFieldIcon;
import com.solvalio.pdfStudio.icons.DigitalIdIcon;
import com.solvalio.pdfStudio.icons.DocuSignIcon;
import com.solvalio.pdfStudio.icons.EmailIcon;
import com.solvalio.pdfStudio.icons.ExitIcon;
import com.solvalio.pdfStudio.icons.FacingContIcon;
import com.solvalio.pdfStudio.icons.FacingIcon;
import com.solvalio.pdfStudio.icons.FingerModeIcon;
import com.solvalio.pdfStudio.icons.FlattenFieldsIcon;
import com.solvalio.pdfStudio.icons.FromFileIcon;
import com.solvalio.pdfStudio.icons.GridIcon;
import com.solvalio.pdfStudio.icons.HelpIcon;
import com.solvalio.pdfStudio.icons.HighlightFieldsIcon;
import com.solvalio.pdfStudio.icons.ImageButtonIcon;
import com.solvalio.pdfStudio.icons.ImpositionIcon;
import com.solvalio.pdfStudio.icons.InvertColorsIcon;
import com.solvalio.pdfStudio.icons.KnowledgebaseIcon;
import com.solvalio.pdfStudio.icons.LabelIcon;
import com.solvalio.pdfStudio.icons.LayoutIcon;
import com.solvalio.pdfStudio.icons.LicenseIcon;
import com.solvalio.pdfStudio.icons.MergeIcon;
import com.solvalio.pdfStudio.icons.OptimizeIcon;
import com.solvalio.pdfStudio.icons.OutputPreviewIcon;
import com.solvalio.pdfStudio.icons.PagesIcon;
import com.solvalio.pdfStudio.icons.PreferencesIcon;
import com.solvalio.pdfStudio.icons.PrivacyIcon;
import com.solvalio.pdfStudio.icons.RadioButtonIcon;
import com.solvalio.pdfStudio.icons.RasterizeIcon;
import com.solvalio.pdfStudio.icons.ReadModeIcon;
import com.solvalio.pdfStudio.icons.ReplaceIcon;
import com.solvalio.pdfStudio.icons.ResetFieldsIcon;
import com.solvalio.pdfStudio.icons.SaveAsIcon;
import com.solvalio.pdfStudio.icons.ScanIcon;
import com.solvalio.pdfStudio.icons.SingleViewIcon;
import com.solvalio.pdfStudio.icons.SpellCheckIcon;
import com.solvalio.pdfStudio.icons.SupportIcon;
import com.solvalio.pdfStudio.icons.SvgIcon;
import com.solvalio.pdfStudio.icons.TemplatesIcon;
import com.solvalio.pdfStudio.icons.TimestampIcon;
import com.solvalio.pdfStudio.icons.ToolchestIcon;
import com.solvalio.pdfStudio.icons.TrustedCertIcon;
import com.solvalio.pdfStudio.icons.UpdateCheckIcon;
import com.solvalio.pdfStudio.icons.ViewIcon;
import com.solvalio.pdfStudio.icons.WindowIcon;
import com.solvalio.pdfStudio.scan.SaneProfiles;
import com.solvalio.pdfStudio.scan.WiaProfiles;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.DocuSignSession;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudioViewer.gui.PageTabs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Every member here is static. The tables are filled once when the class loads, and the factory
 * methods read them on each call. The command id string is the common key across all tables, and
 * it is also set as the Swing action command. As a result, the AppContext listener receives the
 * same id that picked the label, icon and popup here.
 */
public class RibbonCommands implements TaskHost {
	/**
	 * These three constants are the only values stored in the group maps below. isUserCommand
	 * compares them with ==. That works because each map holds these very instances: Boolean.TRUE
	 * and Boolean.FALSE are the canonical objects, and NULL_DEFAULT is plain null. A null or FALSE
	 * flag makes an id non-user-facing, while TRUE leaves the decision to the later checks in
	 * isUserCommand.
	 */
	public static final Boolean NULL_DEFAULT = null;
	public static final Boolean FALSE_DEFAULT = Boolean.FALSE;
	public static final Boolean TRUE_DEFAULT = Boolean.TRUE;
	/**
	 * Group map for the File tab. It is created at its declaration, while the other group maps are
	 * created inside the static block; both happen during class initialization, before any method
	 * can run. LinkedHashMap keeps insertion order, so iteration follows the order of the put
	 * calls below.
	 */
	public static LinkedHashMap<String, Boolean> fileCommands = new LinkedHashMap<String, Boolean>();
	/**
	 * Per-tab group maps, each filled in the static block. The same id may sit in several groups
	 * with different flags. For example, ResetFields is TRUE in the document and forms groups but
	 * null in the view group. isUserCommand treats a null or FALSE flag in any group as decisive,
	 * so such an id is rejected.
	 */
	public static LinkedHashMap<String, Boolean> homeCommands;
	public static LinkedHashMap<String, Boolean> commentCommands;
	public static LinkedHashMap<String, Boolean> documentCommands;
	public static LinkedHashMap<String, Boolean> pagesCommands;
	public static LinkedHashMap<String, Boolean> convertCommands;
	public static LinkedHashMap<String, Boolean> formsCommands;
	public static LinkedHashMap<String, Boolean> secureCommands;
	public static LinkedHashMap<String, Boolean> viewCommands;
	public static LinkedHashMap<String, Boolean> batchCommands;
	public static LinkedHashMap<String, Boolean> helpCommands;
	/**
	 * Maps an id that sits in more than one group map to a single one of those groups. Every key
	 * put into it appears in at least two groups. Link is in the comment and pages groups and maps
	 * to the comment group. ScanDefault is in the file, pages and convert groups and maps to
	 * convert. The values are the group map objects themselves.
	 */
	public static HashMap<String, HashMap<String, Boolean>> commandsByTab;
	/**
	 * Display text per id, resolved from resource bundles once at class load. createButton uses it
	 * as the tooltip and buildMenuLabel uses it as menu text. An id without an entry gives a
	 * button with no tooltip. In a menu it gives the literal text null, because buildMenuLabel
	 * passes the value through String.valueOf.
	 */
	public static HashMap<String, String> commandLabels;
	/**
	 * Longer description text per id. Popup sub-items such as ExportAnnotsFDF or zoomto400% have
	 * no entry, so a lookup for them returns null.
	 */
	public static HashMap<String, String> commandDescriptions;
	/**
	 * Search keyword text per id, taken from resource keys ending in Keywords. Ids without an
	 * entry return null on lookup.
	 */
	public static HashMap<String, String> commandKeywords;
	/**
	 * Replacement text used only inside popup menus. buildMenuLabel checks this map before
	 * commandLabels, while createButton's tooltip always uses commandLabels.
	 */
	public static HashMap<String, String> alternateLabels;
	/**
	 * Short label variants, read by the private getShortLabel. That method falls back to
	 * commandLabels for every id not listed here.
	 */
	public static HashMap<String, String> shortLabels;
	/**
	 * One icon instance per id, created at class load and shared by every button and menu item
	 * that shows that id. A missing entry gives a ribbon button with a null icon. In popups built
	 * with icons, a missing entry is replaced by an EmptyResizableIcon.
	 */
	public static HashMap<String, IconBase> commandIcons;
	/**
	 * Maps each tab title to its group map. The keys are localized titles, so the key text depends
	 * on the bundles in use. LinkedHashMap keeps the insertion order File, Home, Comment,
	 * Document, Pages, Convert, Forms, Secure, View, Batch, Help, and isUserCommand scans every
	 * entry in that order.
	 */
	public static LinkedHashMap<String, HashMap<String, Boolean>> tabGroups;
	/**
	 * A subset of the tab titles, in this order: File, Home, Comment, View, Help. The strings come
	 * from the same lookups with the same keys as the matching tabGroups keys.
	 */
	public static Vector<String> tabNames;
	/**
	 * Key tip text per id. createButton sets it on the ribbon button only; popup entries never get
	 * one from this map.
	 */
	private static HashMap<String, String> keyTips;
	/**
	 * Ordered popup content per parent id. The literal QASeparator stands for a separator, and
	 * every other entry is an id whose label, icon, toggle status and action come from the other
	 * tables. An id can sit under two parents, as ImportImages does under InsertPages and
	 * cmdOpenImage. A parent can also list itself, as Link and CropPage do, so the menu repeats
	 * the button's own action.
	 */
	public static HashMap<String, Vector<String>> popupMenuItems;
	/**
	 * Popups made of fixed entries followed by items saved in the viewer settings. In
	 * createCustomPopupCallback, the first fixed entry sends the parent id as its action command.
	 * Its own id becomes the prefix of every saved item's action command.
	 */
	public static HashMap<String, Vector<String>> customPopupMenuItems;
	/**
	 * Ids whose standard popup is built without icons: createButton passes the negation of
	 * membership as pbIncludeIcons. Both ids listed are also popup-only buttons.
	 */
	public static Vector<String> noMainActionCommands;
	/**
	 * Ids whose button opens its popup from the whole button instead of running an action from a
	 * main area. createButton consults this list only for ids that have a popupMenuItems entry.
	 */
	private static Vector<String> popupOnlyCommands;
	/**
	 * Ids built as toggle buttons or toggle menu items. Their selected state follows a ButtonModel
	 * taken from the viewer's getToggleModels under the same id. createButton reads that model
	 * without a null check. createPopupCallback instead leaves out toggle entries that have no
	 * model.
	 */
	private static Vector<String> toggleCommands;
	/**
	 * Popup entries that createPopupCallback also registers with the ribbon. Each one is added to
	 * the ribbon's component list. When the viewer has a toggle model for it, that model is paired
	 * with the entry's model in the button group map under the null key.
	 */
	private static Vector<String> ribbonRegisteredCommands;
	/**
	 * Ids that isUserCommand rejects whatever their group flags are. PrintStudio and PrintNative
	 * are the action commands of the two entries in the Print popup built by
	 * createPrintPopupCallback.
	 */
	private static Vector<String> hiddenCommands;

	static {
		// File tab ids in insertion order. Null and FALSE both make isUserCommand reject an id.
		// TRUE, as on BatchMergeOpen and ReduceFileSize, lets the id through the group check. None
		// of the methods below reads the flag in any other way.
		fileCommands.put("Undo", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Redo", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Properties", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("CreateFromFile", FALSE_DEFAULT); //$NON-NLS-1$
		fileCommands.put("BatchMergeOpen", TRUE_DEFAULT); //$NON-NLS-1$
		fileCommands.put("ScanDefault", FALSE_DEFAULT); //$NON-NLS-1$
		fileCommands.put("CreateNew", FALSE_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Open", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Save", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("SaveAs", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("ReduceFileSize", TRUE_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Email", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("DocuSign", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Close", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("CloseAll", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Revert", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Print", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Preferences", NULL_DEFAULT); //$NON-NLS-1$
		fileCommands.put("Exit", NULL_DEFAULT); //$NON-NLS-1$

		// Home tab. All six flags are null or FALSE, so isUserCommand returns false for every Home
		// id.
		homeCommands = new LinkedHashMap<String, Boolean>();
		homeCommands.put("StopSelect", NULL_DEFAULT); //$NON-NLS-1$
		homeCommands.put("StartSelect", NULL_DEFAULT); //$NON-NLS-1$
		homeCommands.put("editobjects", FALSE_DEFAULT); //$NON-NLS-1$
		homeCommands.put("snapshot", NULL_DEFAULT); //$NON-NLS-1$
		homeCommands.put("quicksearch", NULL_DEFAULT); //$NON-NLS-1$
		homeCommands.put("searchtext", NULL_DEFAULT); //$NON-NLS-1$

		// Comment tab tools and annotation commands. Every flag is null or FALSE, so isUserCommand
		// rejects each of these ids. Popup entries whose only parent is one of them, such as
		// ExportAnnotsFDF under ExportAnnots or AttachFileAnnot under AttachFile, are rejected
		// through that parent.
		commentCommands = new LinkedHashMap<String, Boolean>();
		commentCommands.put("TypeWriter", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Callout", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("FreeText", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Note", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Highlight", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Squiggly", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("StrikeOut", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("StrikeOutTextEdit", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Underline", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Caret", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Circle", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Square", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("AreaHighlight", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Polyline", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Polygon", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Cloud", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Line", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Arrow", NULL_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Pencil", NULL_DEFAULT); //$NON-NLS-1$
		// From Stamp onward the flags are FALSE instead of null. isUserCommand treats the two
		// alike, so the split has no effect on its result.
		commentCommands.put("Stamp", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Image", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("CreateStamp", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("ManageStamps", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Distance", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Perimeter", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Area", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Link", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("Sound", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("AttachFile", FALSE_DEFAULT); //$NON-NLS-1$
		// showcomments is also in the view group, with a null flag there. isUserCommand returns
		// false at the first group holding it, which is this comment group, since Comment precedes
		// View in tabGroups.
		commentCommands.put("showcomments", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("ExportAnnots", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("ImportAnnots", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("FlattenAnnotsMenu", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("DeleteAnnotsMenu", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("hidecomments", FALSE_DEFAULT); //$NON-NLS-1$
		commentCommands.put("AnonymizeAnnots", FALSE_DEFAULT); //$NON-NLS-1$

		documentCommands = new LinkedHashMap<String, Boolean>();
		// Document tab, with every flag TRUE. An id here still fails if another group holds it
		// with null or FALSE. ResetFields and FlattenFields are in the view group that way, so
		// isUserCommand rejects them, while ExportForm and ImportForm pass.
		documentCommands.put("ContentEdit18", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("Content", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("Redaction", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("OptimizeCreate", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("PerformOCR", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("FixScan", TRUE_DEFAULT); //$NON-NLS-1$

		// Preflight below has a standard popup and Imposition a custom one. ResetFields through
		// FlattenFields repeat ids from the forms group, and commandsByTab maps ExportForm and
		// ImportForm to this group.
		documentCommands.put("CompareLayers", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("CompareSideBySide", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("Preflight", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("Imposition", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("OutputPreview", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("ResetFields", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("ExportForm", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("ImportForm", TRUE_DEFAULT); //$NON-NLS-1$
		documentCommands.put("FlattenFields", TRUE_DEFAULT); //$NON-NLS-1$

		// Pages tab. Only the last four ids, SplitDocument, ResizePage, Templates and LabelPages,
		// carry TRUE; all the others are FALSE.
		pagesCommands = new LinkedHashMap<String, Boolean>();
		pagesCommands.put("CreateBookmark", FALSE_DEFAULT); //$NON-NLS-1$
		// Link is also in the comment group, and commandsByTab maps it to that group.
		pagesCommands.put("Link", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("HeaderCreate", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("WatermarkCreate", FALSE_DEFAULT); //$NON-NLS-1$

		pagesCommands.put("InsertPages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("AddBlankPage", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("AppendSingleDocument", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("BatchMergeAppend", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("ImportImages", FALSE_DEFAULT); //$NON-NLS-1$
		// ScanDefault is FALSE in the file, pages and convert groups, so isUserCommand rejects it.
		// It is also an entry of the InsertPages popup, where createPopupCallback gives it a
		// nested scan menu.
		pagesCommands.put("ScanDefault", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("RotatePages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("CropPage", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("DeletePages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("ExtractPages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("ReplacePages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("ReversePages", FALSE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("SplitDocument", TRUE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("ResizePage", TRUE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("Templates", TRUE_DEFAULT); //$NON-NLS-1$
		pagesCommands.put("LabelPages", TRUE_DEFAULT); //$NON-NLS-1$

		// Convert tab. BatchMergeOpen and the SaveAs ids are TRUE, and the rest are FALSE.
		// BatchMergeOpen is TRUE in the file group too, so it passes the group check.
		convertCommands = new LinkedHashMap<String, Boolean>();
		convertCommands.put("ScanDefault", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("cmdOpenImage", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("RasterizePDF", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("cmdOpenWord", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("cmdOpenExcel", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("CreateNew", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("BatchMergeOpen", TRUE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("ExtractText", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("ExportImages", FALSE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("SaveAsLinearized", TRUE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("SaveAsSVG", TRUE_DEFAULT); //$NON-NLS-1$
		// SaveAsWord joins the group only on Windows. Its label, description, keyword entry and
		// icon are still added below on every platform, so those tables can hold an id that no
		// group lists.
		if (Platform.isWindows())
			convertCommands.put("SaveAsWord", TRUE_DEFAULT); //$NON-NLS-1$
		convertCommands.put("SaveAsPDFA", TRUE_DEFAULT); //$NON-NLS-1$

		// Forms tab. The field tools are keyed by FormFieldTypes constants, and the field commands
		// by literal ids. The same constants key the label, description, keyword and icon entries,
		// so every table follows the constants' values.
		formsCommands = new LinkedHashMap<String, Boolean>();
		formsCommands.put(FormFieldTypes.TEXT_FIELD, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.CHECK_BOX, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.RADIO_BUTTON, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.COMBO_BOX, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.LIST_BOX, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.PUSH_BUTTON, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.SIGNATURE, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.IMAGE_BUTTON, TRUE_DEFAULT);
		formsCommands.put(FormFieldTypes.DATE_FIELD, TRUE_DEFAULT);
		// SetCalcOrder and the field commands are TRUE here. ResetFields, FlattenFields and
		// HighlightFields are also in the view group with null or FALSE, so isUserCommand rejects
		// those three; ExportForm and ImportForm pass.
		formsCommands.put("SetCalcOrder", TRUE_DEFAULT); //$NON-NLS-1$
		formsCommands.put("ResetFields", TRUE_DEFAULT); //$NON-NLS-1$
		formsCommands.put("ExportForm", TRUE_DEFAULT); //$NON-NLS-1$
		formsCommands.put("ImportForm", TRUE_DEFAULT); //$NON-NLS-1$
		formsCommands.put("FlattenFields", TRUE_DEFAULT); //$NON-NLS-1$
		formsCommands.put("HighlightFields", TRUE_DEFAULT); //$NON-NLS-1$

		// Secure tab. Security is FALSE. DocuSign is FALSE here and null in the file group.
		// Sanitize and the signing and certificate commands are TRUE.
		secureCommands = new LinkedHashMap<String, Boolean>();
		secureCommands.put("Security", FALSE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("Sanitize", TRUE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("DocuSign", FALSE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("SignDocument", TRUE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("CertifyDocument", TRUE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("DigitalIDs", TRUE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("TimestampServers", TRUE_DEFAULT); //$NON-NLS-1$
		secureCommands.put("TrustedCerts", TRUE_DEFAULT); //$NON-NLS-1$

		// View tab. Most flags are null. CompareSplitView, FlattenFields, UpdateSpellChk and
		// showtoolchest are FALSE. showtags is the only TRUE, and since no other group holds it
		// and its popup parent panels is in no group, isUserCommand returns true for it.
		viewCommands = new LinkedHashMap<String, Boolean>();
		viewCommands.put("ToggleReadMode", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("loupe", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("panandzoom", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("ToggleTouch", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("CompareSplitView", FALSE_DEFAULT); //$NON-NLS-1$
		viewCommands.put("invertcolors", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("ToggleRulers", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("ToggleGrid", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("hidecomments", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("FlattenFields", FALSE_DEFAULT); //$NON-NLS-1$
		viewCommands.put("HighlightFields", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("ResetFields", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("fitwidth", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("fitpage", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("actualsize", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("zoomto", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("PM", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("rotatecw", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("rotateccw", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("Cascade", NULL_DEFAULT); //$NON-NLS-1$
		// Tile is left out when the platform reports tiling as unavailable. Its label,
		// description, keywords, icon and popup entries are still registered below.
		if (!Platform.isTilingUnavailable()) {
			viewCommands.put("Tile", NULL_DEFAULT); //$NON-NLS-1$
		}
		// On Mac the key is Minimize, which has a popup-only button listing Minimize and
		// MinimizeAll. Elsewhere it is MinimizeAll, which has no popup. The description and
		// keyword puts below use the same Mac test, so their key matches this one.
		viewCommands.put(Platform.isMac() ? "Minimize" : "MinimizeAll", NULL_DEFAULT); //$NON-NLS-1$ //$NON-NLS-2$
		viewCommands.put("UpdateSpellChk", FALSE_DEFAULT); //$NON-NLS-1$
		viewCommands.put("CursorPosition", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("MiniToolbar", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showattach", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showbookmarks", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showdestinations", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showlayers", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showpages", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showsignatures", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showtags", TRUE_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showcomments", NULL_DEFAULT); //$NON-NLS-1$
		viewCommands.put("showtoolchest", FALSE_DEFAULT); //$NON-NLS-1$

		// Batch tab, with all flags TRUE. Several batch labels reuse the strings of a
		// single-document command. For example, BatchCrop and CropPage both show the CropPages
		// text.
		batchCommands = new LinkedHashMap<String, Boolean>();
		batchCommands.put("BatchDeleteComments", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchExportComments", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchFlattenComments", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchMerge", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchOCR", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchOptimize", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchPreflight", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchInitialView", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("SecureBatch", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchCrop", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchDeletePages", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchHeader", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchResize", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchRotatePages", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchWatermark", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("PrintBatch", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchSplit", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("ImageBatch", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchSVG", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("RasterizeBatch", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchConvert", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchPDFA", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("ExtractBatch", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchExportForm", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchFlattenFields", TRUE_DEFAULT); //$NON-NLS-1$
		batchCommands.put("BatchResetFields", TRUE_DEFAULT); //$NON-NLS-1$

		// Help tab. License and RemoveDemoWatermark are FALSE and the rest are null, so
		// isUserCommand rejects every Help id. RemoveDemoWatermarkBatch is rejected through its
		// popup parent.
		helpCommands = new LinkedHashMap<String, Boolean>();
		helpCommands.put("ShowHelp", NULL_DEFAULT); //$NON-NLS-1$
		helpCommands.put("ShowKB", NULL_DEFAULT); //$NON-NLS-1$
		helpCommands.put("Support", NULL_DEFAULT); //$NON-NLS-1$
		helpCommands.put("About", NULL_DEFAULT); //$NON-NLS-1$
		// UpdateCheck is added only when PlatformInfo.isStoreBuild() and Platform.isRestricted()
		// both return false. Its label, description and keywords are registered regardless.
		if (!PlatformInfo.isStoreBuild() && !Platform.isRestricted())
			helpCommands.put("UpdateCheck", NULL_DEFAULT); //$NON-NLS-1$
		helpCommands.put("License", FALSE_DEFAULT); //$NON-NLS-1$
		helpCommands.put("RemoveDemoWatermark", FALSE_DEFAULT); //$NON-NLS-1$

		// Filled only with ids found in more than one group map. Each value is the same group map
		// object, not a copy, so entries added to a group later show through here.
		commandsByTab = new HashMap<String, HashMap<String, Boolean>>();
		commandsByTab.put("Link", commentCommands); //$NON-NLS-1$
		commandsByTab.put("BatchMergeOpen", convertCommands); //$NON-NLS-1$
		commandsByTab.put("ScanDefault", convertCommands); //$NON-NLS-1$
		commandsByTab.put("CreateNew", convertCommands); //$NON-NLS-1$

		commandsByTab.put("ResetFields", viewCommands); //$NON-NLS-1$
		commandsByTab.put("FlattenFields", viewCommands); //$NON-NLS-1$

		commandsByTab.put("ExportForm", documentCommands); //$NON-NLS-1$
		commandsByTab.put("ImportForm", documentCommands); //$NON-NLS-1$

		commandsByTab.put("HighlightFields", viewCommands); //$NON-NLS-1$
		commandsByTab.put("showcomments", viewCommands); //$NON-NLS-1$

		// Labels come from Messages.MessageLookup, LabelResources.LabelLookup or
		// UiStrings.StringLookup depending on the id, and a few are fixed text such as format
		// names. All are resolved once, at class load. Text looked up after a locale change would
		// not reach this map.
		commandLabels = new HashMap<String, String>();
		// Labels of the panel toggles, which also make up the panels popup.
		commandLabels.put("showattach", Messages.MessageLookup.get("AttachmentPanelPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showbookmarks", Messages.MessageLookup.get("BookmarksPanelPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showdestinations", Messages.MessageLookup.get("DestinationsPanel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showlayers", Messages.MessageLookup.get("LayersPanel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showpages", Messages.MessageLookup.get("PagesPanelPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showsignatures", Messages.MessageLookup.get("SignaturesPanel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showtags", Messages.MessageLookup.get("TagsPanel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showcomments", Messages.MessageLookup.get("CommentsPanel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("showtoolchest", Messages.MessageLookup.get("MyComments")); //$NON-NLS-1$ //$NON-NLS-2$

		// The field tool labels mix LabelResources lookups with Messages lookups; image button,
		// date field and calculation order use Messages.
		commandLabels.put(FormFieldTypes.TEXT_FIELD, LabelResources.LabelLookup.getString("TextField")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.CHECK_BOX, LabelResources.LabelLookup.getString("CheckBox")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.RADIO_BUTTON, LabelResources.LabelLookup.getString("RadioButton")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.COMBO_BOX, LabelResources.LabelLookup.getString("ComboBox")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.LIST_BOX, LabelResources.LabelLookup.getString("ListBox")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.PUSH_BUTTON, LabelResources.LabelLookup.getString("PushButton")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.SIGNATURE, LabelResources.LabelLookup.getString("Signature")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.IMAGE_BUTTON, Messages.MessageLookup.get("ImageButton")); //$NON-NLS-1$
		commandLabels.put(FormFieldTypes.DATE_FIELD, Messages.MessageLookup.get("DateField")); //$NON-NLS-1$
		commandLabels.put("SetCalcOrder", Messages.MessageLookup.get("CalculationOrder")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("Undo", UiStrings.StringLookup.get("Undo")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Redo", UiStrings.StringLookup.get("Redo")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Properties", UiStrings.StringLookup.get("Properties")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateFromFile", Messages.MessageLookup.get("FromFile")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchMergeOpen", Messages.MessageLookup.get("FromMerge")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchMergeAppend", Messages.MessageLookup.get("AppendMultipleDocuments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ScanDefault", Messages.MessageLookup.get("FromScan")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateNew", Messages.MessageLookup.get("NewDocument")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Open", LabelResources.LabelLookup.getString("Open")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Save", LabelResources.LabelLookup.getString("Save")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SaveAs", LabelResources.LabelLookup.getString("SaveAs")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ReduceFileSize", Messages.MessageLookup.get("ReduceFileSize")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Email", Messages.MessageLookup.get("EmailPDF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Close", LabelResources.LabelLookup.getString("Close")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CloseAll", Messages.MessageLookup.get("CloseAllC")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Revert", UiStrings.StringLookup.get("Revert")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Print", LabelResources.LabelLookup.getString("Print")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Preferences", Messages.MessageLookup.get("Preferences")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Exit", Messages.MessageLookup.get("Exit")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("StopSelect", Messages.MessageLookup.get("Hand")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("StartSelect", LabelResources.LabelLookup.getString("SelectText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("editobjects", Messages.MessageLookup.get("ObjectSelect")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("snapshot", Messages.MessageLookup.get("Snapshot")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("quicksearch", LabelResources.LabelLookup.getString("SearchText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("searchtext", LabelResources.LabelLookup.getString("AdvancedSearch")); //$NON-NLS-1$ //$NON-NLS-2$

		// DocuSign keeps the same fixed text in every locale, while its three popup entries are
		// localized.
		commandLabels.put("DocuSign", "DocuSign"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DocuSignSign", Messages.MessageLookup.get("SignDocuSign")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DocuSignEmail", Messages.MessageLookup.get("EmailDocuSign")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DocuSignLogout", Messages.MessageLookup.get("LogOut")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("TypeWriter", LabelResources.LabelLookup.getString("Typewriter")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Callout", LabelResources.LabelLookup.getString("Callout")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FreeText", LabelResources.LabelLookup.getString("TextBox")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Note", LabelResources.LabelLookup.getString("StickyNote")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Highlight", LabelResources.LabelLookup.getString("HighlightText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Squiggly", LabelResources.LabelLookup.getString("SquigglyUnderlineText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("StrikeOut", LabelResources.LabelLookup.getString("CrossOutText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("StrikeOutTextEdit", UiStrings.StringLookup.get("ReplaceText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Underline", LabelResources.LabelLookup.getString("UnderlineText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Caret", LabelResources.LabelLookup.getString("InsertText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Circle", LabelResources.LabelLookup.getString("Circle")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Square", LabelResources.LabelLookup.getString("Square")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AreaHighlight", LabelResources.LabelLookup.getString("AreaHighlighter")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Polyline", LabelResources.LabelLookup.getString("Polyline")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Polygon", LabelResources.LabelLookup.getString("Polygon")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Cloud", LabelResources.LabelLookup.getString("Cloud")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Line", LabelResources.LabelLookup.getString("Line")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Arrow", LabelResources.LabelLookup.getString("Arrow")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Pencil", LabelResources.LabelLookup.getString("Pencil")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Stamp", LabelResources.LabelLookup.getString("RubberStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Image", UiStrings.StringLookup.get("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateStamp", Messages.MessageLookup.get("Create")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateTextStamp", Messages.MessageLookup.get("CreateTextStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateImageStamp", Messages.MessageLookup.get("CreateImageStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreatePDFStamp", Messages.MessageLookup.get("CreatePDFStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CreateCustomStamp", Messages.MessageLookup.get("CreateCustomStamp")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ManageStamps", Messages.MessageLookup.get("ManageStamps")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Distance", LabelResources.LabelLookup.getString("Distance")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Perimeter", LabelResources.LabelLookup.getString("Perimeter")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Area", LabelResources.LabelLookup.getString("Area")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Link", UiStrings.StringLookup.get("Createlink")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AutoCreateLink", Messages.MessageLookup.get("AutoCreateLinks")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("RemoveAllLinks", Messages.MessageLookup.get("RemoveAllLinks")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Sound", LabelResources.LabelLookup.getString("Sound")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AttachFile", LabelResources.LabelLookup.getString("AttachFile")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AttachFileAnnot", UiStrings.StringLookup.get("AttachFileAnnotation")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportAnnots", LabelResources.LabelLookup.getString("ExportComments")); //$NON-NLS-1$ //$NON-NLS-2$
		// Export sub-item labels join the localized word for comments with a format name in
		// parentheses. ExportAnnotsText and ExportHighlightedText also localize the part in
		// parentheses.
		commandLabels.put("ExportAnnotsFDF", LabelResources.LabelLookup.getString("Comments") + " (FDF)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ExportAnnotsXFDF", LabelResources.LabelLookup.getString("Comments") + " (XFDF)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ExportAnnotsText", LabelResources.LabelLookup.getString("Comments") + " (" + LabelResources.LabelLookup.getString("Text") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		commandLabels.put("ExportAnnotsXML", LabelResources.LabelLookup.getString("Comments") + " (XML)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ExportAnnotsCSV", LabelResources.LabelLookup.getString("Comments") + " (CSV)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ExportAnnotsPDF", LabelResources.LabelLookup.getString("Comments") + " (PDF)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ExportHighlightedText", LabelResources.LabelLookup.getString("HighlightedText") + " (" + LabelResources.LabelLookup.getString("Text") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		commandLabels.put("ImportAnnots", LabelResources.LabelLookup.getString("ImportComments")); //$NON-NLS-1$ //$NON-NLS-2$
		// Import sub-items show only a format name; the parent label, ImportComments, supplies the
		// verb.
		commandLabels.put("ImportAnnotsFDF", "FDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportAnnotsXFDF", "XFDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportAnnotsPDF", "PDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FlattenAnnotsMenu", Messages.MessageLookup.get("FlattenComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FlattenAnnots", Messages.MessageLookup.get("FlattenAllComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FlattenPageAnnots", Messages.MessageLookup.get("FlattenCPComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DeleteAnnotsMenu", UiStrings.StringLookup.get("DeleteAnnotations")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DeleteAnnots", Messages.MessageLookup.get("DeleteComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DeletePageAnnots", Messages.MessageLookup.get("DeleteCPComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AnonymizeAnnots", Messages.MessageLookup.get("Anonymize")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("hidecomments", UiStrings.StringLookup.get("HideAllComments")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("ContentEdit18", Messages.MessageLookup.get("EditTextAndImages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Content", UiStrings.StringLookup.get("EditContent")); //$NON-NLS-1$ //$NON-NLS-2$
		// ContentEdit and its numbered variants are the entries of the Content popup and are all
		// toggle commands. Only Content and ContentEdit18 sit in the document group.
		commandLabels.put("ContentEdit", Messages.MessageLookup.get("EditAll")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ContentEdit1", LabelResources.LabelLookup.getString("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ContentEdit2", LabelResources.LabelLookup.getString("Images")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ContentEdit4", Messages.MessageLookup.get("EditPath")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ContentEdit8", Messages.MessageLookup.get("EditShades")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Redaction", UiStrings.StringLookup.get("MarkForRedaction")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ApplyAllRedactions", UiStrings.StringLookup.get("ApplyAllRedactions")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("OptimizeCreate", LabelResources.LabelLookup.getString("Optimize")); //$NON-NLS-1$ //$NON-NLS-2$
		// Labels ending in an ellipsis, here and for FixScanCustom, ImpositionProfile and
		// CustomSplit, belong to fixed entries of custom popups.
		commandLabels.put("CustomOptimize", LabelResources.LabelLookup.getString("Optimize") + "..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("Audit", Messages.MessageLookup.get("Audit")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PerformOCR", "OCR"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FixScan", Messages.MessageLookup.get("FixScan")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FixScanCustom", Messages.MessageLookup.get("FixScan") + "..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("Imposition", Messages.MessageLookup.get("Imposition")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImpositionProfile", Messages.MessageLookup.get("NewImposition") + "..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("Preflight", Messages.MessageLookup.get("Preflight")); //$NON-NLS-1$ //$NON-NLS-2$
		// Preflight popup entries use the profile name itself as the id. The label passes that
		// name to MessageFormat with the PDFAValidation pattern, so the name appears wherever the
		// pattern has {0}.
		commandLabels.put("PDF/UA", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/UA")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-1a", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-1a")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-1b", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-1b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-2b", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-2b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-2u", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-2u")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-3b", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-3b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/A-3b ZUGFeRD", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/A-3b ZUGFeRD")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/X-1a:2001", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/X-1a:2001")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/X-1a:2003", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/X-1a:2003")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/X-3:2002", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/X-3:2002")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("PDF/X-3:2003", MessageFormat.format(Messages.MessageLookup.get("PDFAValidation"), "PDF/X-3:2003")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// These three conversion ids are entries of both the Preflight popup and the SaveAsPDFA
		// popup, so both menus show this same text.
		commandLabels.put("SaveAsPDFA1B", MessageFormat.format(Messages.MessageLookup.get("PreflightConversion"), "PDF/A-1b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("SaveAsPDFA2B", MessageFormat.format(Messages.MessageLookup.get("PreflightConversion"), "PDF/A-2b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("SaveAsPDFA3B", MessageFormat.format(Messages.MessageLookup.get("PreflightConversion"), "PDF/A-3b")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		commandLabels.put("OutputPreview", UiStrings.StringLookup.get("OutputPreview")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ResetFields", Messages.MessageLookup.get("ResetFields")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportForm", Messages.MessageLookup.get("ExportForm")); //$NON-NLS-1$ //$NON-NLS-2$
		// Form export and import sub-items use bare format names, like the comment import items;
		// only ExportFormText is localized.
		commandLabels.put("ExportFormFDF", "FDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportFormXFDF", "XFDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportFormXDP", "XDP"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportFormXML", "XML"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportFormCSV", "CSV"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportFormText", LabelResources.LabelLookup.getString("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportForm", Messages.MessageLookup.get("ImportForm")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportFormFDF", "FDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportFormXFDF", "XFDF"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportFormXDP", "XDP"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("FlattenFields", Messages.MessageLookup.get("FlattenAllFields")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("CreateBookmark", UiStrings.StringLookup.get("CreateBookmark")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AutoCreateBookmark", Messages.MessageLookup.get("AutoCreateBookmark")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("HeaderCreate", Messages.MessageLookup.get("HeaderFooter")); //$NON-NLS-1$ //$NON-NLS-2$
		// CustomHeader and CustomWatermark share the Add text, and HeaderRemove and
		// WatermarkRemove share the Remove text. Each pair lives in a different custom popup,
		// whose parent button gives the context.
		commandLabels.put("CustomHeader", UiStrings.StringLookup.get("Add")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("HeaderRemove", UiStrings.StringLookup.get("Remove")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CustomWatermark", UiStrings.StringLookup.get("Add")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("WatermarkRemove", UiStrings.StringLookup.get("Remove")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("WatermarkCreate", Messages.MessageLookup.get("Watermark")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("InsertPages", Messages.MessageLookup.get("InsertPages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AddBlankPage", Messages.MessageLookup.get("AddBlankPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("AppendSingleDocument", Messages.MessageLookup.get("AppendDocument")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("RotatePages", UiStrings.StringLookup.get("RotatePage")); //$NON-NLS-1$ //$NON-NLS-2$
		// CropPage is the tool id and also the first entry of its own popup, where alternateLabels
		// supplies the text instead. CropPages, labelled with the margins text, is that popup's
		// second entry.
		commandLabels.put("CropPage", Messages.MessageLookup.get("CropPages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CropPages", Messages.MessageLookup.get("BoxMargins")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DeletePages", Messages.MessageLookup.get("DeletePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExtractPages", Messages.MessageLookup.get("ExtractPagesToPDF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ReplacePages", Messages.MessageLookup.get("ReplacePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ReversePages", Messages.MessageLookup.get("ReversePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SplitDocument", Messages.MessageLookup.get("SplitDocument")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CustomSplit", Messages.MessageLookup.get("CustomSplit") + "..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandLabels.put("ResizePage", Messages.MessageLookup.get("ResizePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Templates", Messages.MessageLookup.get("Templates")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("LabelPages", Messages.MessageLookup.get("LabelPages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("cmdOpenImage", Messages.MessageLookup.get("FromImage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImportImages", Messages.MessageLookup.get("ImportImagesP")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("cmdOpenWord", Messages.MessageLookup.get("FromWord")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("cmdOpenExcel", Messages.MessageLookup.get("FromExcel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExtractText", Messages.MessageLookup.get("ExtractText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportImages", LabelResources.LabelLookup.getString("Images")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportImagesJPEG", Messages.MessageLookup.get("ExportPJPEG")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportImagesPNG", Messages.MessageLookup.get("ExportPPNG")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportImagesTIFF", Messages.MessageLookup.get("ExportPTIFF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportImagesGIF", Messages.MessageLookup.get("ExportPGIF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExportAllImages", Messages.MessageLookup.get("ExportAllImages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("RasterizePDF", Messages.MessageLookup.get("RasterizePDF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SaveAsLinearized", Messages.MessageLookup.get("FastWebView")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SaveAsSVG", Messages.MessageLookup.get("HTML5SVG")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SaveAsWord", "Word"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SaveAsPDFA", "PDF/A"); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("Security", Messages.MessageLookup.get("DocumentSecurity")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Sanitize", Messages.MessageLookup.get("Sanitize")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SignDocument", Messages.MessageLookup.get("DigitallySign")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CertifyDocument", Messages.MessageLookup.get("CertifyDocument")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CertifyDocumentVisible", Messages.MessageLookup.get("Visible")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CertifyDocumentInvisible", Messages.MessageLookup.get("Invisible")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("DigitalIDs", UiStrings.StringLookup.get("DigitalIDs")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("TimestampServers", Messages.MessageLookup.get("TimestampServers")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("TrustedCerts", Messages.MessageLookup.get("TrustedCertificates")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("ToggleReadMode", Messages.MessageLookup.get("EnableReadMode")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("loupe", LabelResources.LabelLookup.getString("LoupeTool")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("panandzoom", LabelResources.LabelLookup.getString("PanAndZoomTool")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ToggleTouch", Messages.MessageLookup.get("FingerMode")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("invertcolors", Messages.MessageLookup.get("InvertColors")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ToggleRulers", Messages.MessageLookup.get("ShowRulers")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ToggleGrid", Messages.MessageLookup.get("ShowGrid")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("HighlightFields", Messages.MessageLookup.get("HighlightFields")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("UpdateSpellChk", Messages.MessageLookup.get("EnableSpellCheck")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CursorPosition", Messages.MessageLookup.get("ShowCursorPosition")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("MiniToolbar", Messages.MessageLookup.get("MiniToolbar")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CompareSideBySide", UiStrings.StringLookup.get("SideBySide")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Compare", Messages.MessageLookup.get("Overlay")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CompareOverlay", UiStrings.StringLookup.get("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CompareSplitView", Messages.MessageLookup.get("SplitView")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("CompareLayers", Messages.MessageLookup.get("Overlay")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("fitwidth", LabelResources.LabelLookup.getString("FitToWidth")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("fitpage", LabelResources.LabelLookup.getString("FitToPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("actualsize", LabelResources.LabelLookup.getString("ActualSize")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto", UiStrings.StringLookup.get("Zoom")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("magmore", LabelResources.LabelLookup.getString("ZoomIn")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("magless", LabelResources.LabelLookup.getString("ZoomOut")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("magrect", LabelResources.LabelLookup.getString("ZoomTool")); //$NON-NLS-1$ //$NON-NLS-2$
		// Each fixed zoom entry's id is zoomto followed by the percentage. The percentage is
		// therefore part of the action command the viewer receives, and the label is the
		// percentage text alone.
		commandLabels.put("zoomto6400%", "6400%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto3200%", "3200%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto1600%", "1600%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto800%", "800%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto400%", "400%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto200%", "200%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto150%", "150%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto125%", "125%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto100%", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto75%", "75%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto50%", "50%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto25%", "25%"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("zoomto10%", "10%"); //$NON-NLS-1$ //$NON-NLS-2$
		// PM is the page layout button; its six modes below are toggle entries in its popup.
		commandLabels.put("PM", LabelResources.LabelLookup.getString("PageLayout")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMSingle", Messages.MessageLookup.get("SinglePage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMContinuous", Messages.MessageLookup.get("SinglePageContinuous")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMFacing", Messages.MessageLookup.get("FacingPage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMFacingCont", Messages.MessageLookup.get("FacingPageContinuous")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMCover", Messages.MessageLookup.get("PageModeCover")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PMCoverContinuous", Messages.MessageLookup.get("PageModeCoverContinuous")); //$NON-NLS-1$ //$NON-NLS-2$
		// Rotation labels join the RotateView text, a spaced dash and the localized direction
		// word.
		commandLabels.put("rotatecw", LabelResources.LabelLookup.getString("RotateView") + " - " + Messages.MessageLookup.get("Clockwise")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		commandLabels.put("rotateccw", LabelResources.LabelLookup.getString("RotateView") + " - " + Messages.MessageLookup.get("Counterclockwise")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		commandLabels.put("Cascade", Messages.MessageLookup.get("Cascade")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Tile", Messages.MessageLookup.get("Tile")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("TileHorizontal", UiStrings.StringLookup.get("Horizontally")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("TileVertical", UiStrings.StringLookup.get("Vertically")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both minimize ids get a label on every platform, since the Mac popup lists both.
		commandLabels.put("MinimizeAll", Messages.MessageLookup.get("MinimizeAllWindows")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Minimize", Messages.MessageLookup.get("Minimize")); //$NON-NLS-1$ //$NON-NLS-2$

		// Batch labels. Many reuse single-document strings, while BatchPDFA, BatchOCR and BatchSVG
		// use fixed text.
		commandLabels.put("BatchDeleteComments", UiStrings.StringLookup.get("DeleteAnnotations")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchExportComments", LabelResources.LabelLookup.getString("ExportComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchFlattenComments", Messages.MessageLookup.get("FlattenComments")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchConvert", Messages.MessageLookup.get("BatchConvert")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchPDFA", "PDF/A"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ExtractBatch", Messages.MessageLookup.get("ExtractText")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchHeader", Messages.MessageLookup.get("HeaderFooter")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchWatermark", Messages.MessageLookup.get("Watermark")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchCrop", Messages.MessageLookup.get("CropPages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchDeletePages", Messages.MessageLookup.get("DeletePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchMerge", Messages.MessageLookup.get("BatchMerge")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchOCR", "OCR"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchResize", Messages.MessageLookup.get("ResizePages")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchRotatePages", UiStrings.StringLookup.get("RotatePage")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchInitialView", Messages.MessageLookup.get("InitialViewBatch")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchSplit", Messages.MessageLookup.get("BatchSplit")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchOptimize", LabelResources.LabelLookup.getString("Optimize")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchPreflight", Messages.MessageLookup.get("Preflight")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchExportForm", Messages.MessageLookup.get("BatchExportForm")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchFlattenFields", Messages.MessageLookup.get("FlattenAllFields")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchResetFields", Messages.MessageLookup.get("ResetFields")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ImageBatch", LabelResources.LabelLookup.getString("Images")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("RasterizeBatch", Messages.MessageLookup.get("RasterizePDF")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("BatchSVG", "HTML5 / SVG"); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("PrintBatch", LabelResources.LabelLookup.getString("Print")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("SecureBatch", Messages.MessageLookup.get("SetSecurityBatch")); //$NON-NLS-1$ //$NON-NLS-2$

		commandLabels.put("ShowHelp", Messages.MessageLookup.get("PDFStudioUserGuide")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("ShowKB", Messages.MessageLookup.get("OnlineKnowledgebase")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("Support", LabelResources.LabelLookup.getString("EmailSupport")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("About", Messages.MessageLookup.get("AboutPDFStudio")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("UpdateCheck", Messages.MessageLookup.get("CheckForUpdatesMenuLabel")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("License", Messages.MessageLookup.get("LicenseInformation")); //$NON-NLS-1$ //$NON-NLS-2$
		commandLabels.put("RemoveDemoWatermark", Messages.MessageLookup.get("RemoveDemoWatermark")); //$NON-NLS-1$ //$NON-NLS-2$
		// RemoveDemoWatermarkBatch is reached only as an entry of the RemoveDemoWatermark popup.
		// Its label joins the Batch word and the watermark text with a spaced dash.
		commandLabels.put("RemoveDemoWatermarkBatch", Messages.MessageLookup.get("Batch") + " - " + Messages.MessageLookup.get("RemoveDemoWatermark")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

		// Every id placed in a group map above gets a description, keyed exactly as in the group
		// maps. Form field tools are keyed by the FormFieldTypes constants. Popup sub-items get
		// none.
		commandDescriptions = new HashMap<String, String>();
		commandDescriptions.put("Undo", Messages.MessageLookup.get("UndoDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Redo", Messages.MessageLookup.get("RedoDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Properties", Messages.MessageLookup.get("PropertiesDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CreateFromFile", Messages.MessageLookup.get("FromFileDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchMergeOpen", Messages.MessageLookup.get("BatchOpenDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ScanDefault", Messages.MessageLookup.get("ScanDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CreateNew", Messages.MessageLookup.get("NewDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Open", Messages.MessageLookup.get("OpenDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Save", Messages.MessageLookup.get("SaveDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SaveAs", Messages.MessageLookup.get("SaveAsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ReduceFileSize", Messages.MessageLookup.get("ReduceDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Email", Messages.MessageLookup.get("EmailDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Close", Messages.MessageLookup.get("CloseDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CloseAll", Messages.MessageLookup.get("CloseAllDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Revert", Messages.MessageLookup.get("RevertDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Print", Messages.MessageLookup.get("PrintDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Preferences", Messages.MessageLookup.get("PrefsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Exit", Messages.MessageLookup.get("ExitDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("StopSelect", Messages.MessageLookup.get("HandDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("StartSelect", Messages.MessageLookup.get("SelectTextDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("editobjects", Messages.MessageLookup.get("ObjSelDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("snapshot", Messages.MessageLookup.get("SnapshotDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("quicksearch", Messages.MessageLookup.get("QuickSearchDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("searchtext", Messages.MessageLookup.get("SearchDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("TypeWriter", Messages.MessageLookup.get("TypewriterDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Callout", Messages.MessageLookup.get("CalloutDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("FreeText", Messages.MessageLookup.get("FreeTextDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Note", Messages.MessageLookup.get("NoteDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Highlight", Messages.MessageLookup.get("TextHighlightDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Squiggly", Messages.MessageLookup.get("SquiggleDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("StrikeOut", Messages.MessageLookup.get("CrossoutDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("StrikeOutTextEdit", Messages.MessageLookup.get("ReplaceDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Underline", Messages.MessageLookup.get("UnderlineDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Caret", Messages.MessageLookup.get("TextInsertDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Circle", Messages.MessageLookup.get("CircleDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Square", Messages.MessageLookup.get("SquareDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("AreaHighlight", Messages.MessageLookup.get("AreaHighlightDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Polyline", Messages.MessageLookup.get("PolylineDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Polygon", Messages.MessageLookup.get("PolygonDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Cloud", Messages.MessageLookup.get("CloudDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Line", Messages.MessageLookup.get("LineDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Arrow", Messages.MessageLookup.get("ArrowDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Pencil", Messages.MessageLookup.get("PencilDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Stamp", Messages.MessageLookup.get("StampDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Image", Messages.MessageLookup.get("ImageStampDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CreateStamp", Messages.MessageLookup.get("CreateStampDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ManageStamps", Messages.MessageLookup.get("ManageStampDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Distance", Messages.MessageLookup.get("DistanceDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Perimeter", Messages.MessageLookup.get("PerimeterDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Area", Messages.MessageLookup.get("AreaDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Link", Messages.MessageLookup.get("LinkDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Sound", Messages.MessageLookup.get("SoundDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("AttachFile", Messages.MessageLookup.get("AttachFileDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showcomments", Messages.MessageLookup.get("CommentsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExportAnnots", Messages.MessageLookup.get("ExportAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ImportAnnots", Messages.MessageLookup.get("ImportAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("FlattenAnnotsMenu", Messages.MessageLookup.get("FlattenAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("DeleteAnnotsMenu", Messages.MessageLookup.get("DeleteAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("hidecomments", Messages.MessageLookup.get("HideCommentsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("AnonymizeAnnots", Messages.MessageLookup.get("AnonymizeDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("ContentEdit18", Messages.MessageLookup.get("TextAndImgDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Content", Messages.MessageLookup.get("ContentEditDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Redaction", Messages.MessageLookup.get("RedactDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("OptimizeCreate", Messages.MessageLookup.get("OptimizeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("PerformOCR", Messages.MessageLookup.get("OCRDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("FixScan", Messages.MessageLookup.get("FixScanDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CompareLayers", Messages.MessageLookup.get("LayerCompareDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CompareSideBySide", Messages.MessageLookup.get("SideBySideDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Preflight", Messages.MessageLookup.get("PreflightDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Imposition", Messages.MessageLookup.get("ImpositionDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("OutputPreview", Messages.MessageLookup.get("OutputPrevDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("CreateBookmark", Messages.MessageLookup.get("BookmarkDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("HeaderCreate", Messages.MessageLookup.get("HeaderDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("WatermarkCreate", Messages.MessageLookup.get("WatermarkDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("InsertPages", Messages.MessageLookup.get("InsertPgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("AddBlankPage", Messages.MessageLookup.get("BlankPageDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("AppendSingleDocument", Messages.MessageLookup.get("AppendDocDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchMergeAppend", Messages.MessageLookup.get("AppendMergeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ImportImages", Messages.MessageLookup.get("ImportPgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("RotatePages", Messages.MessageLookup.get("RotatePgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CropPage", Messages.MessageLookup.get("CropDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("DeletePages", Messages.MessageLookup.get("DeletePgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExtractPages", Messages.MessageLookup.get("ExtractPgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ReplacePages", Messages.MessageLookup.get("ReplacePgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ReversePages", Messages.MessageLookup.get("ReversePgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SplitDocument", Messages.MessageLookup.get("SplitDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ResizePage", Messages.MessageLookup.get("ResizePgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Templates", Messages.MessageLookup.get("TemplatesDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("LabelPages", Messages.MessageLookup.get("LabelsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("cmdOpenImage", Messages.MessageLookup.get("OpenImgDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("RasterizePDF", Messages.MessageLookup.get("RasterizeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("cmdOpenWord", Messages.MessageLookup.get("WordDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("cmdOpenExcel", Messages.MessageLookup.get("ExcelDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExtractText", Messages.MessageLookup.get("ExtractTxtDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExportImages", Messages.MessageLookup.get("ExportImgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SaveAsLinearized", Messages.MessageLookup.get("LinearDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SaveAsSVG", Messages.MessageLookup.get("SVGDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SaveAsWord", Messages.MessageLookup.get("SaveWordDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SaveAsPDFA", Messages.MessageLookup.get("PDFADesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put(FormFieldTypes.TEXT_FIELD, Messages.MessageLookup.get("TextDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.CHECK_BOX, Messages.MessageLookup.get("CheckDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.RADIO_BUTTON, Messages.MessageLookup.get("RadioDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.COMBO_BOX, Messages.MessageLookup.get("ComboDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.LIST_BOX, Messages.MessageLookup.get("ListDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.PUSH_BUTTON, Messages.MessageLookup.get("PushDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.SIGNATURE, Messages.MessageLookup.get("SigDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.IMAGE_BUTTON, Messages.MessageLookup.get("ImgPushDesc")); //$NON-NLS-1$
		commandDescriptions.put(FormFieldTypes.DATE_FIELD, Messages.MessageLookup.get("DateDesc")); //$NON-NLS-1$
		commandDescriptions.put("SetCalcOrder", Messages.MessageLookup.get("CalcDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ResetFields", Messages.MessageLookup.get("ResetFieldsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExportForm", Messages.MessageLookup.get("ExportFormDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ImportForm", Messages.MessageLookup.get("ImportFormDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("FlattenFields", Messages.MessageLookup.get("FlattenFormDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("HighlightFields", Messages.MessageLookup.get("HighlightFieldsDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("Security", Messages.MessageLookup.get("SecurityDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Sanitize", Messages.MessageLookup.get("SanitizeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("DocuSign", Messages.MessageLookup.get("DocusignDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SignDocument", Messages.MessageLookup.get("SignDocDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CertifyDocument", Messages.MessageLookup.get("CertifyDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("DigitalIDs", Messages.MessageLookup.get("DigIDSDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("TimestampServers", Messages.MessageLookup.get("TimestampDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("TrustedCerts", Messages.MessageLookup.get("TrustedDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("ToggleReadMode", Messages.MessageLookup.get("ReadModeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("loupe", Messages.MessageLookup.get("LoupeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("panandzoom", Messages.MessageLookup.get("PanZoomDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ToggleTouch", Messages.MessageLookup.get("TouchDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CompareSplitView", Messages.MessageLookup.get("SplitViewDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("invertcolors", Messages.MessageLookup.get("InvertColorDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ToggleRulers", Messages.MessageLookup.get("RulersDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ToggleGrid", Messages.MessageLookup.get("GridDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("fitwidth", Messages.MessageLookup.get("FitWidthDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("fitpage", Messages.MessageLookup.get("FitPgDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("actualsize", Messages.MessageLookup.get("FitActualDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("zoomto", Messages.MessageLookup.get("ZoomDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("PM", Messages.MessageLookup.get("PageModeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("rotatecw", Messages.MessageLookup.get("RotCWDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("rotateccw", Messages.MessageLookup.get("RotCCWDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Cascade", Messages.MessageLookup.get("CascadeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Tile", Messages.MessageLookup.get("TileDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		// The key uses the same Mac test as the view group entry, so the description lands on
		// whichever minimize id that group holds.
		commandDescriptions.put(Platform.isMac() ? "Minimize" : "MinimizeAll", //$NON-NLS-1$ //$NON-NLS-2$
				Messages.MessageLookup.get("MinDesc")); //$NON-NLS-1$
		commandDescriptions.put("UpdateSpellChk", Messages.MessageLookup.get("SpellChkDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("CursorPosition", Messages.MessageLookup.get("CursorDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("MiniToolbar", Messages.MessageLookup.get("MiniBarDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showattach", Messages.MessageLookup.get("AttachPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showbookmarks", Messages.MessageLookup.get("BookmarkPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showdestinations", Messages.MessageLookup.get("DestPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showlayers", Messages.MessageLookup.get("LayerPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showpages", Messages.MessageLookup.get("PgsPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showsignatures", Messages.MessageLookup.get("SigsPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showtags", Messages.MessageLookup.get("TagsPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showcomments", Messages.MessageLookup.get("CommentsPDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("showtoolchest", Messages.MessageLookup.get("ToolchestDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("BatchDeleteComments", Messages.MessageLookup.get("BDelAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchExportComments", Messages.MessageLookup.get("BExpAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchFlattenComments", Messages.MessageLookup.get("BFltnAnnotsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchMerge", Messages.MessageLookup.get("BMergeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchOCR", Messages.MessageLookup.get("BOCRDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchOptimize", Messages.MessageLookup.get("BOptDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchPreflight", Messages.MessageLookup.get("BPreflightDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchInitialView", Messages.MessageLookup.get("BInitViewDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("SecureBatch", Messages.MessageLookup.get("BSecureDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchCrop", Messages.MessageLookup.get("BCropDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchDeletePages", Messages.MessageLookup.get("BDelPgsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchHeader", Messages.MessageLookup.get("BHeaderDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchResize", Messages.MessageLookup.get("BResizeDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchRotatePages", Messages.MessageLookup.get("BRotateDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchWatermark", Messages.MessageLookup.get("BWatermarkDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("PrintBatch", Messages.MessageLookup.get("BPrintDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchSplit", Messages.MessageLookup.get("BSplitDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ImageBatch", Messages.MessageLookup.get("BImgDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchSVG", Messages.MessageLookup.get("BSVGDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("RasterizeBatch", Messages.MessageLookup.get("BRastDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchConvert", Messages.MessageLookup.get("BConvDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchPDFA", Messages.MessageLookup.get("BPDFADesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ExtractBatch", Messages.MessageLookup.get("BExtractDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchExportForm", Messages.MessageLookup.get("BExpoFormDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchFlattenFields", Messages.MessageLookup.get("BFltnFieldsDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("BatchResetFields", Messages.MessageLookup.get("BResetFieldsDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		commandDescriptions.put("ShowHelp", Messages.MessageLookup.get("HelpDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("ShowKB", Messages.MessageLookup.get("KBDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("Support", Messages.MessageLookup.get("SupportDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("About", Messages.MessageLookup.get("AboutDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("UpdateCheck", Messages.MessageLookup.get("UpdatesDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("License", Messages.MessageLookup.get("LicenseDesc")); //$NON-NLS-1$ //$NON-NLS-2$
		commandDescriptions.put("RemoveDemoWatermark", Messages.MessageLookup.get("DemoDesc")); //$NON-NLS-1$ //$NON-NLS-2$

		// Keywords cover fewer ids than descriptions. Undo, Redo, Save, SaveAs, Close, CloseAll,
		// Print, panandzoom, ToggleGrid, showdestinations and showlayers, among others, have none,
		// so a lookup for them returns null.
		commandKeywords = new HashMap<String, String>();
		commandKeywords.put("Properties", Messages.MessageLookup.get("PropertiesKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CreateFromFile", Messages.MessageLookup.get("FromFileKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchMergeOpen", Messages.MessageLookup.get("BatchOpenKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ScanDefault", Messages.MessageLookup.get("ScanKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CreateNew", Messages.MessageLookup.get("NewKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Open", Messages.MessageLookup.get("OpenKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ReduceFileSize", Messages.MessageLookup.get("ReduceKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Email", Messages.MessageLookup.get("EmailKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Revert", Messages.MessageLookup.get("RevertKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Preferences", Messages.MessageLookup.get("PrefsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Exit", Messages.MessageLookup.get("ExitKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("StopSelect", Messages.MessageLookup.get("HandKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("StartSelect", Messages.MessageLookup.get("SelectTextKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("editobjects", Messages.MessageLookup.get("ObjSelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("snapshot", Messages.MessageLookup.get("SnapshotKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("quicksearch", Messages.MessageLookup.get("QuickSearchKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("searchtext", Messages.MessageLookup.get("SearchKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("TypeWriter", Messages.MessageLookup.get("TypewriterKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Callout", Messages.MessageLookup.get("CalloutKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("FreeText", Messages.MessageLookup.get("FreeTextKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Note", Messages.MessageLookup.get("NoteKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Highlight", Messages.MessageLookup.get("TextHighlightKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Squiggly", Messages.MessageLookup.get("SquiggleKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("StrikeOut", Messages.MessageLookup.get("CrossoutKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("StrikeOutTextEdit", Messages.MessageLookup.get("ReplaceKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Underline", Messages.MessageLookup.get("UnderlineKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Caret", Messages.MessageLookup.get("TextInsertKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Circle", Messages.MessageLookup.get("CircleKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Square", Messages.MessageLookup.get("SquareKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("AreaHighlight", Messages.MessageLookup.get("AreaHighlightKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Polyline", Messages.MessageLookup.get("PolylineKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Polygon", Messages.MessageLookup.get("PolygonKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Cloud", Messages.MessageLookup.get("CloudKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Line", Messages.MessageLookup.get("LineKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Arrow", Messages.MessageLookup.get("ArrowKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Pencil", Messages.MessageLookup.get("PencilKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Stamp", Messages.MessageLookup.get("StampKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Image", Messages.MessageLookup.get("ImageStampKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CreateStamp", Messages.MessageLookup.get("CreateStampKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ManageStamps", Messages.MessageLookup.get("ManageStampKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Distance", Messages.MessageLookup.get("DistanceKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Perimeter", Messages.MessageLookup.get("PerimeterKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Area", Messages.MessageLookup.get("AreaKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Link", Messages.MessageLookup.get("LinkKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Sound", Messages.MessageLookup.get("SoundKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showcomments", Messages.MessageLookup.get("CommentsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExportAnnots", Messages.MessageLookup.get("ExportAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ImportAnnots", Messages.MessageLookup.get("ImportAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("FlattenAnnotsMenu", Messages.MessageLookup.get("FlattenAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("DeleteAnnotsMenu", Messages.MessageLookup.get("DeleteAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("hidecomments", Messages.MessageLookup.get("HideCommentsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("AnonymizeAnnots", Messages.MessageLookup.get("AnonymizeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("ContentEdit18", Messages.MessageLookup.get("TextAndImgKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Content", Messages.MessageLookup.get("ContentEditKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Redaction", Messages.MessageLookup.get("RedactKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("OptimizeCreate", Messages.MessageLookup.get("OptimizeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("PerformOCR", Messages.MessageLookup.get("OCRKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("FixScan", Messages.MessageLookup.get("FixScanKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CompareLayers", Messages.MessageLookup.get("LayerCompareKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CompareSideBySide", Messages.MessageLookup.get("SideBySideKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Preflight", Messages.MessageLookup.get("PreflightKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Imposition", Messages.MessageLookup.get("ImpositionKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("OutputPreview", Messages.MessageLookup.get("OutputPrevKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("CreateBookmark", Messages.MessageLookup.get("BookmarkKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("HeaderCreate", Messages.MessageLookup.get("HeaderKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("WatermarkCreate", Messages.MessageLookup.get("WatermarkKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("InsertPages", Messages.MessageLookup.get("InsertPgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("AddBlankPage", Messages.MessageLookup.get("BlankPageKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("AppendSingleDocument", Messages.MessageLookup.get("AppendDocKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchMergeAppend", Messages.MessageLookup.get("AppendMergeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ImportImages", Messages.MessageLookup.get("ImportPgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("RotatePages", Messages.MessageLookup.get("RotatePgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CropPage", Messages.MessageLookup.get("CropKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("DeletePages", Messages.MessageLookup.get("DeletePgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExtractPages", Messages.MessageLookup.get("ExtractPgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ReplacePages", Messages.MessageLookup.get("ReplacePgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ReversePages", Messages.MessageLookup.get("ReversePgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SplitDocument", Messages.MessageLookup.get("SplitKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ResizePage", Messages.MessageLookup.get("ResizePgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("LabelPages", Messages.MessageLookup.get("LabelsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("cmdOpenImage", Messages.MessageLookup.get("OpenImgKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("RasterizePDF", Messages.MessageLookup.get("RasterizeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("cmdOpenWord", Messages.MessageLookup.get("WordKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("cmdOpenExcel", Messages.MessageLookup.get("ExcelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExtractText", Messages.MessageLookup.get("ExtractTxtKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExportImages", Messages.MessageLookup.get("ExportImgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SaveAsLinearized", Messages.MessageLookup.get("LinearKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SaveAsSVG", Messages.MessageLookup.get("SVGKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SaveAsWord", Messages.MessageLookup.get("SaveWordKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SaveAsPDFA", Messages.MessageLookup.get("PDFAKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put(FormFieldTypes.TEXT_FIELD, Messages.MessageLookup.get("TextKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.CHECK_BOX, Messages.MessageLookup.get("CheckKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.RADIO_BUTTON, Messages.MessageLookup.get("RadioKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.COMBO_BOX, Messages.MessageLookup.get("ComboKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.LIST_BOX, Messages.MessageLookup.get("ListKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.PUSH_BUTTON, Messages.MessageLookup.get("PushKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.SIGNATURE, Messages.MessageLookup.get("SigKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.IMAGE_BUTTON, Messages.MessageLookup.get("ImgPushKeywords")); //$NON-NLS-1$
		commandKeywords.put(FormFieldTypes.DATE_FIELD, Messages.MessageLookup.get("DateKeywords")); //$NON-NLS-1$
		commandKeywords.put("SetCalcOrder", Messages.MessageLookup.get("CalcKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ResetFields", Messages.MessageLookup.get("ResetFieldsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExportForm", Messages.MessageLookup.get("ExportFormKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ImportForm", Messages.MessageLookup.get("ImportFormKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("FlattenFields", Messages.MessageLookup.get("FlattenFormKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("HighlightFields", Messages.MessageLookup.get("HighlightFieldsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("Security", Messages.MessageLookup.get("SecurityKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Sanitize", Messages.MessageLookup.get("SanitizeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("DocuSign", Messages.MessageLookup.get("DocusignKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CertifyDocument", Messages.MessageLookup.get("CertifyKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("ToggleReadMode", Messages.MessageLookup.get("ReadModeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("loupe", Messages.MessageLookup.get("LoupeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ToggleTouch", Messages.MessageLookup.get("TouchKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("CompareSplitView", Messages.MessageLookup.get("SplitViewKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("invertcolors", Messages.MessageLookup.get("InvertColorKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ToggleRulers", Messages.MessageLookup.get("RulersKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("fitwidth", Messages.MessageLookup.get("FitWidthKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("fitpage", Messages.MessageLookup.get("FitPgKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("actualsize", Messages.MessageLookup.get("FitActualKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("zoomto", Messages.MessageLookup.get("ZoomKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("PM", Messages.MessageLookup.get("PageModeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("rotatecw", Messages.MessageLookup.get("RotCWKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("rotateccw", Messages.MessageLookup.get("RotCCWKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Cascade", Messages.MessageLookup.get("CascadeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Tile", Messages.MessageLookup.get("TileKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		// Same Mac test as the group and description entries, keeping the three keys aligned.
		commandKeywords.put(Platform.isMac() ? "Minimize" : "MinimizeAll", Messages.MessageLookup.get("MinKeywords")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		commandKeywords.put("CursorPosition", Messages.MessageLookup.get("CursorKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("MiniToolbar", Messages.MessageLookup.get("MiniBarKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showattach", Messages.MessageLookup.get("AttachPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showbookmarks", Messages.MessageLookup.get("BookmarkPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showpages", Messages.MessageLookup.get("PgsPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showsignatures", Messages.MessageLookup.get("SigsPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showtags", Messages.MessageLookup.get("TagsPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showcomments", Messages.MessageLookup.get("CommentsPKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("showtoolchest", Messages.MessageLookup.get("ToolchestKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("BatchDeleteComments", Messages.MessageLookup.get("BDelAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchExportComments", Messages.MessageLookup.get("BExpAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchFlattenComments", Messages.MessageLookup.get("BFltnAnnotsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchMerge", Messages.MessageLookup.get("BMergeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchOCR", Messages.MessageLookup.get("BOCRKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchOptimize", Messages.MessageLookup.get("BOptKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchPreflight", Messages.MessageLookup.get("BPreflightKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchInitialView", Messages.MessageLookup.get("BInitViewKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("SecureBatch", Messages.MessageLookup.get("BSecureKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchCrop", Messages.MessageLookup.get("BCropKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchDeletePages", Messages.MessageLookup.get("BDelPgsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchHeader", Messages.MessageLookup.get("BHeaderKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchResize", Messages.MessageLookup.get("BResizeKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchRotatePages", Messages.MessageLookup.get("BRotateKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchWatermark", Messages.MessageLookup.get("BWatermarkKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("PrintBatch", Messages.MessageLookup.get("BPrintKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchSplit", Messages.MessageLookup.get("BSplitKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ImageBatch", Messages.MessageLookup.get("BImgKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchSVG", Messages.MessageLookup.get("BSVGKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("RasterizeBatch", Messages.MessageLookup.get("BRastKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchConvert", Messages.MessageLookup.get("BConvKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchPDFA", Messages.MessageLookup.get("BPDFAKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ExtractBatch", Messages.MessageLookup.get("BExtractKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchExportForm", Messages.MessageLookup.get("BExpoFormKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchFlattenFields", Messages.MessageLookup.get("BFltnFieldsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("BatchResetFields", Messages.MessageLookup.get("BResetFieldsKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		commandKeywords.put("ShowHelp", Messages.MessageLookup.get("HelpKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("ShowKB", Messages.MessageLookup.get("KBKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("Support", Messages.MessageLookup.get("SupportKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("About", Messages.MessageLookup.get("AboutKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("UpdateCheck", Messages.MessageLookup.get("UpdatesKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("License", Messages.MessageLookup.get("LicenseKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		commandKeywords.put("RemoveDemoWatermark", Messages.MessageLookup.get("DemoKeywords")); //$NON-NLS-1$ //$NON-NLS-2$

		// Only CropPage has an alternate label. It is shown when CropPage appears as the first
		// entry of its own popup, while the ribbon button's tooltip keeps the normal CropPage
		// text.
		alternateLabels = new HashMap<String, String>();
		alternateLabels.put("CropPage", Messages.MessageLookup.get("DragAndCrop")); //$NON-NLS-1$ //$NON-NLS-2$
		// Short forms for three ids. getShortLabel returns these, and the normal label for every
		// other id.
		shortLabels = new HashMap<String, String>();
		shortLabels.put("CropPage", Messages.MessageLookup.get("Crop")); //$NON-NLS-1$ //$NON-NLS-2$
		shortLabels.put("UpdateSpellChk", Messages.MessageLookup.get("SpellCheck")); //$NON-NLS-1$ //$NON-NLS-2$
		shortLabels.put("CursorPosition", Messages.MessageLookup.get("CursorPosition")); //$NON-NLS-1$ //$NON-NLS-2$

		// Icon objects, one per id, each passed its own constructor arguments. Because the map
		// holds a single instance per id, a ribbon button and a popup entry for the same id paint
		// the same object.
		commandIcons = new HashMap<String, IconBase>();
		commandIcons.put("showattach", new AttachmentIcon(16)); //$NON-NLS-1$
		commandIcons.put("showbookmarks", new BookmarkIcon(false, 16)); //$NON-NLS-1$
		commandIcons.put("showdestinations", new DestinationIcon(16, false)); //$NON-NLS-1$
		commandIcons.put("showlayers", new LayerIcon(16, false)); //$NON-NLS-1$
		commandIcons.put("showpages", new DocumentIcon(16)); //$NON-NLS-1$
		commandIcons.put("showsignatures", new SignatureIcon(16, false)); //$NON-NLS-1$
		commandIcons.put("showtags", new TagsIcon(16)); //$NON-NLS-1$
		commandIcons.put("showcomments", new CommentsIcon(16)); //$NON-NLS-1$
		commandIcons.put("showtoolchest", new ToolchestIcon(16)); //$NON-NLS-1$
		commandIcons.put(FormFieldTypes.TEXT_FIELD, new TextFieldIcon(16));
		commandIcons.put(FormFieldTypes.CHECK_BOX, new CheckBoxIcon(16));
		commandIcons.put(FormFieldTypes.RADIO_BUTTON, new RadioButtonIcon(16));
		commandIcons.put(FormFieldTypes.COMBO_BOX, new ComboBoxIcon(16));
		commandIcons.put(FormFieldTypes.LIST_BOX, new ListBoxIcon(16));
		commandIcons.put(FormFieldTypes.PUSH_BUTTON, new PushButtonIcon(16));
		commandIcons.put(FormFieldTypes.SIGNATURE, new SignatureIcon(16));
		commandIcons.put(FormFieldTypes.IMAGE_BUTTON, new ImageButtonIcon(16));
		commandIcons.put(FormFieldTypes.DATE_FIELD, new DateFieldIcon(16));
		commandIcons.put("SetCalcOrder", new CalculationOrderIcon(16)); //$NON-NLS-1$
		commandIcons.put("Undo", new UndoIcon(16)); //$NON-NLS-1$
		commandIcons.put("Redo", new RedoIcon(16)); //$NON-NLS-1$
		commandIcons.put("Properties", new DocumentIcon(16, 1)); //$NON-NLS-1$
		commandIcons.put("CreateFromFile", new FromFileIcon(16)); //$NON-NLS-1$
		commandIcons.put("BatchMergeOpen", new MergeIcon(16)); //$NON-NLS-1$
		commandIcons.put("BatchMergeAppend", new MergeIcon(16)); //$NON-NLS-1$
		commandIcons.put("ScanDefault", new ScanIcon(16)); //$NON-NLS-1$
		commandIcons.put("CreateNew", new DocumentIcon(16)); //$NON-NLS-1$
		commandIcons.put("Open", new OpenIcon(16)); //$NON-NLS-1$
		commandIcons.put("Save", new SaveIcon(24)); //$NON-NLS-1$
		commandIcons.put("SaveAs", new SaveAsIcon(24)); //$NON-NLS-1$
		commandIcons.put("ReduceFileSize", new ShrinkIcon(16, false, true)); //$NON-NLS-1$
		commandIcons.put("Email", new EmailIcon(24)); //$NON-NLS-1$
		commandIcons.put("Close", new CloseIcon(16)); //$NON-NLS-1$
		commandIcons.put("CloseAll", new CloseAllIcon(16)); //$NON-NLS-1$
		commandIcons.put("Revert", new DocumentIcon(16, 9)); //$NON-NLS-1$
		commandIcons.put("Print", new PrintIcon(24)); //$NON-NLS-1$
		commandIcons.put("Preferences", new PreferencesIcon(16)); //$NON-NLS-1$
		commandIcons.put("Exit", new ExitIcon(16)); //$NON-NLS-1$

		commandIcons.put("StopSelect", new HandIcon(24)); //$NON-NLS-1$
		commandIcons.put("StartSelect", new SelectTextIcon(24)); //$NON-NLS-1$
		commandIcons.put("editobjects", new ObjectSelectIcon(24)); //$NON-NLS-1$
		commandIcons.put("snapshot", new SnapshotIcon(24)); //$NON-NLS-1$
		commandIcons.put("quicksearch", new SearchIcon(24)); //$NON-NLS-1$
		commandIcons.put("searchtext", new AdvancedSearchIcon(24)); //$NON-NLS-1$
		commandIcons.put("DocuSign", new DocuSignIcon(16)); //$NON-NLS-1$
		commandIcons.put("TypeWriter", new TypewriterIcon(24)); //$NON-NLS-1$
		commandIcons.put("Callout", new CalloutIcon(16)); //$NON-NLS-1$
		commandIcons.put("FreeText", new TextBoxIcon(16)); //$NON-NLS-1$
		commandIcons.put("Note", new StickyNoteIcon(16)); //$NON-NLS-1$
		commandIcons.put("Highlight", new HighlightIcon(16)); //$NON-NLS-1$
		commandIcons.put("Squiggly", new SquiggleIcon(16)); //$NON-NLS-1$
		commandIcons.put("StrikeOut", new StrikeOutIcon(16)); //$NON-NLS-1$
		commandIcons.put("StrikeOutTextEdit", new ReplaceTextIcon(16)); //$NON-NLS-1$
		commandIcons.put("Underline", new UnderlineIcon(16)); //$NON-NLS-1$
		commandIcons.put("Caret", new CaretIcon(16)); //$NON-NLS-1$
		commandIcons.put("Circle", new CircleIcon(16)); //$NON-NLS-1$
		commandIcons.put("Square", new SquareIcon(16)); //$NON-NLS-1$
		commandIcons.put("AreaHighlight", new AreaHighlightIcon(16)); //$NON-NLS-1$
		commandIcons.put("Polyline", new PolylineIcon(16)); //$NON-NLS-1$
		commandIcons.put("Polygon", new PolygonIcon(16)); //$NON-NLS-1$
		commandIcons.put("Cloud", new CloudIcon(16)); //$NON-NLS-1$
		commandIcons.put("Line", new LineIcon(16)); //$NON-NLS-1$
		commandIcons.put("Arrow", new ArrowIcon(16)); //$NON-NLS-1$
		commandIcons.put("Pencil", new PencilIcon(16)); //$NON-NLS-1$
		commandIcons.put("Stamp", new StampIcon(24)); //$NON-NLS-1$
		commandIcons.put("Image", new ImageToolIcon(16)); //$NON-NLS-1$
		commandIcons.put("CreateStamp", new StampIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("ManageStamps", new PreferencesIcon(16)); //$NON-NLS-1$
		commandIcons.put("Distance", new DistanceIcon(16)); //$NON-NLS-1$
		commandIcons.put("Perimeter", new PerimeterIcon(16)); //$NON-NLS-1$
		commandIcons.put("Area", new AreaIcon(16)); //$NON-NLS-1$
		commandIcons.put("Link", new LinkIcon(16)); //$NON-NLS-1$
		commandIcons.put("Sound", new SoundIcon(16)); //$NON-NLS-1$
		commandIcons.put("AttachFile", new AttachmentIcon(16)); //$NON-NLS-1$
		commandIcons.put("AttachFileAnnot", new AttachFileAnnotIcon(16)); //$NON-NLS-1$
		commandIcons.put("ExportAnnots", new AnnotsIcon(16, 1)); //$NON-NLS-1$
		commandIcons.put("ImportAnnots", new AnnotsIcon(16, 0)); //$NON-NLS-1$
		commandIcons.put("FlattenAnnotsMenu", new FlattenFieldsIcon(16)); //$NON-NLS-1$
		commandIcons.put("DeleteAnnotsMenu", new DeleteIcon(16)); //$NON-NLS-1$
		commandIcons.put("hidecomments", new HideCommentsIcon(16)); //$NON-NLS-1$
		commandIcons.put("AnonymizeAnnots", new PrivacyIcon(16, false)); //$NON-NLS-1$

		// ContentEdit18 and the Content popup entries all use CursorPositionIcon with differing
		// second arguments. Content and ContentEdit each get their own instance built with the
		// same arguments.
		commandIcons.put("ContentEdit18", new CursorPositionIcon(16, 5)); //$NON-NLS-1$
		commandIcons.put("Content", new CursorPositionIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("ContentEdit", new CursorPositionIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("ContentEdit1", new CursorPositionIcon(16, 1)); //$NON-NLS-1$
		commandIcons.put("ContentEdit2", new CursorPositionIcon(16, 2)); //$NON-NLS-1$
		commandIcons.put("ContentEdit4", new CursorPositionIcon(16, 3)); //$NON-NLS-1$
		commandIcons.put("ContentEdit8", new CursorPositionIcon(16, 4)); //$NON-NLS-1$
		commandIcons.put("FixScan", new ScanIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("Redaction", new RedactionIcon(16)); //$NON-NLS-1$
		commandIcons.put("OptimizeCreate", new OptimizeIcon(24)); //$NON-NLS-1$
		commandIcons.put("PerformOCR", new OcrIcon(24)); //$NON-NLS-1$
		commandIcons.put("Imposition", new ImpositionIcon(16)); //$NON-NLS-1$
		commandIcons.put("Preflight", new PrintIcon(24, true)); //$NON-NLS-1$

		commandIcons.put("OutputPreview", new OutputPreviewIcon(16)); //$NON-NLS-1$
		commandIcons.put("ResetFields", new ResetFieldsIcon(16, 0)); //$NON-NLS-1$
		commandIcons.put("ExportForm", new ResetFieldsIcon(16, 2)); //$NON-NLS-1$
		commandIcons.put("ImportForm", new ResetFieldsIcon(16, 1)); //$NON-NLS-1$
		commandIcons.put("FlattenFields", new FlattenFieldsIcon(16)); //$NON-NLS-1$

		commandIcons.put("CreateBookmark", new BookmarkIcon(true, 24)); //$NON-NLS-1$
		commandIcons.put("HeaderCreate", new DocumentIcon(24, 4)); //$NON-NLS-1$
		commandIcons.put("WatermarkCreate", new DocumentIcon(16, 5)); //$NON-NLS-1$
		commandIcons.put("InsertPages", new PagesIcon(24, 0)); //$NON-NLS-1$
		commandIcons.put("AddBlankPage", new DocumentIcon(16)); //$NON-NLS-1$
		commandIcons.put("AppendSingleDocument", new PagesIcon(24, 3)); //$NON-NLS-1$
		commandIcons.put("ImportImages", new ImageToolIcon(16)); //$NON-NLS-1$
		commandIcons.put("RotatePages", new RotatePageIcon(16, false)); //$NON-NLS-1$
		commandIcons.put("CropPage", new CropIcon(16)); //$NON-NLS-1$
		commandIcons.put("DeletePages", new DocumentIcon(16, 7)); //$NON-NLS-1$
		commandIcons.put("ExtractPages", new PagesIcon(24, 1)); //$NON-NLS-1$
		commandIcons.put("ReplacePages", new ReplaceIcon(16)); //$NON-NLS-1$
		commandIcons.put("ReversePages", new PagesIcon(16, 2)); //$NON-NLS-1$
		commandIcons.put("SplitDocument", new LayoutIcon(16, true, true)); //$NON-NLS-1$
		commandIcons.put("ResizePage", new DocumentIcon(16, 8)); //$NON-NLS-1$
		commandIcons.put("Templates", new TemplatesIcon(16)); //$NON-NLS-1$
		commandIcons.put("LabelPages", new LabelIcon(16)); //$NON-NLS-1$

		commandIcons.put("cmdOpenImage", new ImageToolIcon(24)); //$NON-NLS-1$
		commandIcons.put("cmdOpenWord", new WordIcon(24)); //$NON-NLS-1$
		commandIcons.put("cmdOpenExcel", new ExcelIcon(24)); //$NON-NLS-1$
		commandIcons.put("ExtractText", new ExtractTextIcon(24)); //$NON-NLS-1$
		commandIcons.put("ExportImages", new ImageToolIcon(24)); //$NON-NLS-1$
		commandIcons.put("RasterizePDF", new RasterizeIcon(16)); //$NON-NLS-1$
		commandIcons.put("SaveAsLinearized", new DocumentIcon(24, 3)); //$NON-NLS-1$
		commandIcons.put("SaveAsSVG", new SvgIcon(24)); //$NON-NLS-1$
		commandIcons.put("SaveAsWord", new WordIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("SaveAsPDFA", new PdfaIcon(16, 1)); //$NON-NLS-1$

		commandIcons.put("Security", new DocumentIcon(16, 0)); //$NON-NLS-1$
		commandIcons.put("Sanitize", new PrivacyIcon(24)); //$NON-NLS-1$
		commandIcons.put("SignDocument", new SignIcon(24)); //$NON-NLS-1$
		commandIcons.put("CertifyDocument", new CertifyIcon(24)); //$NON-NLS-1$
		commandIcons.put("DigitalIDs", new DigitalIdIcon(16)); //$NON-NLS-1$
		commandIcons.put("TimestampServers", new TimestampIcon(16)); //$NON-NLS-1$
		commandIcons.put("TrustedCerts", new TrustedCertIcon(16)); //$NON-NLS-1$

		commandIcons.put("ToggleReadMode", new ReadModeIcon(16)); //$NON-NLS-1$
		commandIcons.put("loupe", new LoupeIcon(24)); //$NON-NLS-1$
		commandIcons.put("panandzoom", new PanZoomIcon(24)); //$NON-NLS-1$
		commandIcons.put("ToggleTouch", new FingerModeIcon(24)); //$NON-NLS-1$
		commandIcons.put("invertcolors", new InvertColorsIcon(16)); //$NON-NLS-1$
		commandIcons.put("ToggleRulers", new ViewIcon(16)); //$NON-NLS-1$
		commandIcons.put("ToggleGrid", new GridIcon(16)); //$NON-NLS-1$
		commandIcons.put("HighlightFields", new HighlightFieldsIcon(16)); //$NON-NLS-1$
		commandIcons.put("UpdateSpellChk", new SpellCheckIcon(16)); //$NON-NLS-1$
		commandIcons.put("CursorPosition", new CursorPositionIcon(16, 6)); //$NON-NLS-1$
		commandIcons.put("MiniToolbar", new MiniToolbarIcon(16)); //$NON-NLS-1$
		commandIcons.put("CompareSideBySide", new CompareSideBySideIcon(16)); //$NON-NLS-1$
		commandIcons.put("CompareLayers", new LayerIcon(16)); //$NON-NLS-1$
		commandIcons.put("Compare", new LayerIcon(16)); //$NON-NLS-1$
		commandIcons.put("CompareSplitView", new LayoutIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("fitwidth", new FitWidthIcon(24)); //$NON-NLS-1$
		commandIcons.put("fitpage", new FitPageIcon(24)); //$NON-NLS-1$
		commandIcons.put("actualsize", new ActualSizeIcon(24)); //$NON-NLS-1$
		// zoomto and magmore get separate ZoomIcon instances built with the same arguments, and
		// magless differs only in the boolean.
		commandIcons.put("zoomto", new ZoomIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("magmore", new ZoomIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("magless", new ZoomIcon(24, false)); //$NON-NLS-1$
		commandIcons.put("magrect", new ZoomRectIcon(24)); //$NON-NLS-1$
		commandIcons.put("PM", new LayoutIcon(24)); //$NON-NLS-1$
		commandIcons.put("PMSingle", new SingleViewIcon(24)); //$NON-NLS-1$
		commandIcons.put("PMContinuous", new LayoutIcon(24)); //$NON-NLS-1$
		commandIcons.put("PMFacing", new FacingIcon(24)); //$NON-NLS-1$
		commandIcons.put("PMFacingCont", new FacingContIcon(24)); //$NON-NLS-1$
		commandIcons.put("PMCover", new FacingIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("PMCoverContinuous", new FacingContIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("rotatecw", new RotateRightIcon(24)); //$NON-NLS-1$
		commandIcons.put("rotateccw", new RotateLeftIcon(24)); //$NON-NLS-1$
		commandIcons.put("Cascade", new WindowIcon(16)); //$NON-NLS-1$
		commandIcons.put("Tile", new TileIcon(16)); //$NON-NLS-1$
		commandIcons.put("TileHorizontal", new TileHorizontalIcon(16)); //$NON-NLS-1$
		commandIcons.put("TileVertical", new TileIcon(16)); //$NON-NLS-1$
		// Both minimize ids get icons so that the Mac popup, which lists both, has one for each
		// entry.
		commandIcons.put("MinimizeAll", new ShrinkIcon(16, false)); //$NON-NLS-1$
		commandIcons.put("Minimize", new ShrinkIcon(16, false)); //$NON-NLS-1$

		commandIcons.put("BatchDeleteComments", new DeleteIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchExportComments", new AnnotsIcon(16, 1, true)); //$NON-NLS-1$
		commandIcons.put("BatchFlattenComments", new FlattenFieldsIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchConvert", new PdfaIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("BatchPDFA", new PdfaIcon(16, 1)); //$NON-NLS-1$
		commandIcons.put("ExtractBatch", new ExtractTextIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchHeader", new DocumentIcon(16, 4, true)); //$NON-NLS-1$
		commandIcons.put("BatchWatermark", new DocumentIcon(16, 5, true)); //$NON-NLS-1$
		commandIcons.put("BatchCrop", new CropIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchDeletePages", new DocumentIcon(16, 7, true)); //$NON-NLS-1$
		commandIcons.put("BatchMerge", new MergeIcon(16)); //$NON-NLS-1$
		commandIcons.put("BatchOCR", new OcrIcon(16)); //$NON-NLS-1$
		commandIcons.put("BatchResize", new DocumentIcon(16, 8)); //$NON-NLS-1$
		commandIcons.put("BatchRotatePages", new RotatePageIcon(16, false, true)); //$NON-NLS-1$
		commandIcons.put("BatchInitialView", new DocumentIcon(16, 2)); //$NON-NLS-1$
		commandIcons.put("BatchSplit", new LayoutIcon(16, true, true)); //$NON-NLS-1$
		commandIcons.put("BatchOptimize", new OptimizeIcon(16)); //$NON-NLS-1$
		commandIcons.put("BatchPreflight", new PrintIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchExportForm", new ResetFieldsIcon(16, 2)); //$NON-NLS-1$
		commandIcons.put("BatchFlattenFields", new FlattenFieldsIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchResetFields", new ResetFieldsIcon(16, 0, true)); //$NON-NLS-1$
		commandIcons.put("ImageBatch", new ImageToolIcon(24, true)); //$NON-NLS-1$
		commandIcons.put("RasterizeBatch", new RasterizeIcon(16, true)); //$NON-NLS-1$
		commandIcons.put("BatchSVG", new SvgIcon(16)); //$NON-NLS-1$
		commandIcons.put("PrintBatch", new PrintIcon(true, 16)); //$NON-NLS-1$
		commandIcons.put("SecureBatch", new DocumentIcon(16, 0, true)); //$NON-NLS-1$
		commandIcons.put("ShowHelp", new HelpIcon(16)); //$NON-NLS-1$
		commandIcons.put("ShowKB", new KnowledgebaseIcon(16)); //$NON-NLS-1$
		commandIcons.put("Support", new SupportIcon(16)); //$NON-NLS-1$
		commandIcons.put("About", new AboutIcon(24)); //$NON-NLS-1$
		commandIcons.put("UpdateCheck", new UpdateCheckIcon(16)); //$NON-NLS-1$
		commandIcons.put("License", new LicenseIcon(16)); //$NON-NLS-1$
		commandIcons.put("RemoveDemoWatermark", new DocumentIcon(24, 6)); //$NON-NLS-1$

		// Insertion order here is the order in which isUserCommand scans the groups. Each value is
		// the group map object, so a change to a group is visible through this map.
		tabGroups = new LinkedHashMap<String, HashMap<String, Boolean>>();
		tabGroups.put(LabelResources.LabelLookup.getString("File"), fileCommands); //$NON-NLS-1$
		tabGroups.put(Messages.MessageLookup.get("Home"), homeCommands); //$NON-NLS-1$
		tabGroups.put(UiStrings.StringLookup.get("Comment"), commentCommands); //$NON-NLS-1$
		tabGroups.put(LabelResources.LabelLookup.getString("Document"), documentCommands); //$NON-NLS-1$
		tabGroups.put(LabelResources.LabelLookup.getString("Pages"), pagesCommands); //$NON-NLS-1$
		tabGroups.put(Messages.MessageLookup.get("Convert"), convertCommands); //$NON-NLS-1$
		tabGroups.put(Messages.MessageLookup.get("Forms"), formsCommands); //$NON-NLS-1$
		tabGroups.put(Messages.MessageLookup.get("Secure"), secureCommands); //$NON-NLS-1$
		tabGroups.put(UiStrings.StringLookup.get("View"), viewCommands); //$NON-NLS-1$
		tabGroups.put(Messages.MessageLookup.get("Batch"), batchCommands); //$NON-NLS-1$
		tabGroups.put(UiStrings.StringLookup.get("Help"), helpCommands); //$NON-NLS-1$

		tabNames = new Vector<String>();
		tabNames.add(LabelResources.LabelLookup.getString("File")); //$NON-NLS-1$
		tabNames.add(Messages.MessageLookup.get("Home")); //$NON-NLS-1$
		tabNames.add(UiStrings.StringLookup.get("Comment")); //$NON-NLS-1$
		tabNames.add(UiStrings.StringLookup.get("View")); //$NON-NLS-1$
		tabNames.add(UiStrings.StringLookup.get("Help")); //$NON-NLS-1$

		// Key tips for five file-level ids. createButton attaches them to the ribbon button, and
		// popup entries get no key tip from here.
		keyTips = new HashMap<String, String>();
		keyTips.put("Save", "S"); //$NON-NLS-1$ //$NON-NLS-2$
		keyTips.put("Print", "P"); //$NON-NLS-1$ //$NON-NLS-2$
		keyTips.put("Email", "EP"); //$NON-NLS-1$ //$NON-NLS-2$
		keyTips.put("Undo", "X"); //$NON-NLS-1$ //$NON-NLS-2$
		keyTips.put("Redo", "Y"); //$NON-NLS-1$ //$NON-NLS-2$

		// Popup content per parent id, in display order. createPopupCallback walks a list once, on
		// the first open of that menu. A later change to the list does not reach an already cached
		// menu.
		popupMenuItems = new HashMap<String, Vector<String>>();
		popupMenuItems.put("DocuSign", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "DocuSignSign", "DocuSignEmail", "DocuSignLogout" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popupMenuItems.put("CreateStamp", new Vector<String>(Arrays.asList(new String[] { "CreateTextStamp", "CreateImageStamp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CreatePDFStamp", "CreateCustomStamp" }))); //$NON-NLS-1$ //$NON-NLS-2$
		// Link lists itself first, so the menu repeats the button's own action, followed by a
		// separator and the two bulk link commands.
		popupMenuItems.put("Link", new Vector<String>(Arrays.asList(new String[] { "Link", "QASeparator", "AutoCreateLink", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"RemoveAllLinks" }))); //$NON-NLS-1$

		popupMenuItems.put("AttachFile", new Vector<String>(Arrays.asList(new String[] { "AttachFile", "AttachFileAnnot" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Two QASeparator entries split the export choices into three runs: comment formats,
		// comment reports, and the highlighted text export.
		popupMenuItems.put("ExportAnnots", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ExportAnnotsFDF", "ExportAnnotsXFDF", "QASeparator", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ExportAnnotsText", "ExportAnnotsXML", "ExportAnnotsCSV", "ExportAnnotsPDF", "QASeparator", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"ExportHighlightedText" }))); //$NON-NLS-1$
		popupMenuItems.put("ImportAnnots", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ImportAnnotsFDF", "ImportAnnotsXFDF", "ImportAnnotsPDF" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popupMenuItems.put("FlattenAnnotsMenu", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "FlattenPageAnnots", "FlattenAnnots" }))); //$NON-NLS-1$ //$NON-NLS-2$
		popupMenuItems.put("DeleteAnnotsMenu", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "DeletePageAnnots", "DeleteAnnots" }))); //$NON-NLS-1$ //$NON-NLS-2$

		popupMenuItems.put("Content", new Vector<String>(Arrays.asList( //$NON-NLS-1$
				new String[] { "ContentEdit", "ContentEdit1", "ContentEdit2", "ContentEdit4", "ContentEdit8" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		popupMenuItems.put("Redaction", new Vector<String>(Arrays.asList(new String[] { "Redaction", "ApplyAllRedactions" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Validation profiles by name, a separator, then the three PDF/A conversions that
		// SaveAsPDFA also lists. Preflight is popup-only, so these entries are its only actions.
		popupMenuItems.put("Preflight", new Vector<String>(Arrays.asList( //$NON-NLS-1$
				new String[] { "PDF/UA", "PDF/A-1a", "PDF/A-1b", "PDF/A-2b", "PDF/A-2u", "PDF/A-3b", "PDF/A-3b ZUGFeRD", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
						"PDF/X-1a:2001", "PDF/X-1a:2003", "PDF/X-3:2002", "PDF/X-3:2003", "QASeparator", "SaveAsPDFA1B", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						"SaveAsPDFA2B", "SaveAsPDFA3B" }))); //$NON-NLS-1$ //$NON-NLS-2$

		popupMenuItems.put("ExportForm", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ExportFormFDF", "ExportFormXFDF", "ExportFormXDP", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ExportFormXML", "ExportFormCSV", "ExportFormText" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popupMenuItems.put("ImportForm", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ImportFormFDF", "ImportFormXFDF", "ImportFormXDP" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popupMenuItems.put("CreateBookmark", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CreateBookmark", "AutoCreateBookmark" }))); //$NON-NLS-1$ //$NON-NLS-2$

		// InsertPages is popup-only and offers every way of adding pages. The ScanDefault entry
		// here gets its own scan menu opening sideways, and ImportImages is also listed under
		// cmdOpenImage.
		popupMenuItems.put("InsertPages", new Vector<String>(Arrays.asList(new String[] { "AddBlankPage", "AppendSingleDocument", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"BatchMergeAppend", "InsertPages", "ImportImages", "ScanDefault" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// CropPage lists itself first, and in this menu its text comes from alternateLabels.
		popupMenuItems.put("CropPage", new Vector<String>(Arrays.asList(new String[] { "CropPage", "CropPages" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		popupMenuItems.put("cmdOpenImage", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "cmdOpenImage", "ImportImages" }))); //$NON-NLS-1$ //$NON-NLS-2$

		popupMenuItems.put("ExportImages", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ExportImagesJPEG", "ExportImagesPNG", "ExportImagesTIFF", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"ExportImagesGIF", "QASeparator", "ExportAllImages", "RasterizePDF" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		popupMenuItems.put("SaveAsPDFA", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "SaveAsPDFA1B", "SaveAsPDFA2B", "SaveAsPDFA3B" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		popupMenuItems.put("CertifyDocument", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" }))); //$NON-NLS-1$ //$NON-NLS-2$

		// Zoom in, zoom out and the zoom rectangle tool, a separator, then fixed percentages from
		// 6400% down to 10%. magrect is also in ribbonRegisteredCommands, so its menu entry is
		// registered with the ribbon.
		popupMenuItems.put("zoomto", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "magmore", "magless", "magrect", "QASeparator", "zoomto6400%", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"zoomto3200%", "zoomto1600%", "zoomto800%", "zoomto400%", "zoomto200%", "zoomto150%", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
						"zoomto125%", "zoomto100%", "zoomto75%", "zoomto50%", "zoomto25%", "zoomto10%" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		// Page layout modes, all toggle commands. Each becomes a toggle menu entry tied to the
		// viewer's model for that mode, and is left out when no model exists.
		popupMenuItems.put("PM", new Vector<String>(Arrays.asList( //$NON-NLS-1$
				new String[] { "PMSingle", "PMContinuous", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		// Tile is popup-only, so its two directions are the only way to run it from the ribbon.
		popupMenuItems.put("Tile", new Vector<String>(Arrays.asList(new String[] { "TileHorizontal", "TileVertical" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Minimize lists itself and MinimizeAll. It is in noMainActionCommands, so its menu is
		// built without icons.
		popupMenuItems.put("Minimize", new Vector<String>(Arrays.asList(new String[] { "Minimize", "MinimizeAll" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Lists itself and the batch variant. Like Minimize, it is popup-only and its menu has no
		// icons.
		popupMenuItems.put("RemoveDemoWatermark", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "RemoveDemoWatermark", "RemoveDemoWatermarkBatch" }))); //$NON-NLS-1$ //$NON-NLS-2$

		// panels and show are keys of no group map, and every entry of both lists is a toggle
		// command. showcomments appears in both lists.
		popupMenuItems.put("panels", new Vector<String>(Arrays.asList( //$NON-NLS-1$
				new String[] { "showattach", "showbookmarks", "showdestinations", "showlayers", "showpages", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"showsignatures", "showtags", "QASeparator", "showcomments", "showtoolchest" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		popupMenuItems.put("show", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "showcomments", "hidecomments", "MiniToolbar" }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		customPopupMenuItems = new HashMap<String, Vector<String>>();
		// SplitDocument has one fixed entry. Choosing it sends SplitDocument, and saved split
		// items send CustomSplit followed by their name.
		customPopupMenuItems.put("SplitDocument", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CustomSplit" }))); //$NON-NLS-1$

		customPopupMenuItems.put("HeaderCreate", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CustomHeader", "HeaderRemove" }))); //$NON-NLS-1$ //$NON-NLS-2$

		customPopupMenuItems.put("WatermarkCreate", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CustomWatermark", "WatermarkRemove" }))); //$NON-NLS-1$ //$NON-NLS-2$
		// For OptimizeCreate, choosing CustomOptimize sends OptimizeCreate and choosing Audit
		// sends Audit. Saved items send CustomOptimize followed by their name.
		customPopupMenuItems.put("OptimizeCreate", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "CustomOptimize", "Audit" }))); //$NON-NLS-1$ //$NON-NLS-2$
		customPopupMenuItems.put("Imposition", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "ImpositionProfile" }))); //$NON-NLS-1$
		customPopupMenuItems.put("FixScan", //$NON-NLS-1$
				new Vector<String>(Arrays.asList(new String[] { "FixScanCustom" }))); //$NON-NLS-1$

		noMainActionCommands = new Vector<String>();
		noMainActionCommands.add("RemoveDemoWatermark"); //$NON-NLS-1$
		noMainActionCommands.add("Minimize"); //$NON-NLS-1$

		// Every id listed here has a popupMenuItems entry, which is the only case in which
		// createButton reads this list.
		popupOnlyCommands = new Vector<String>();
		popupOnlyCommands.add("DocuSign"); //$NON-NLS-1$
		popupOnlyCommands.add("CreateStamp"); //$NON-NLS-1$
		popupOnlyCommands.add("ExportAnnots"); //$NON-NLS-1$
		popupOnlyCommands.add("ImportAnnots"); //$NON-NLS-1$
		popupOnlyCommands.add("FlattenAnnotsMenu"); //$NON-NLS-1$
		popupOnlyCommands.add("DeleteAnnotsMenu"); //$NON-NLS-1$
		popupOnlyCommands.add("Redaction"); //$NON-NLS-1$
		popupOnlyCommands.add("Preflight"); //$NON-NLS-1$
		popupOnlyCommands.add("ExportForm"); //$NON-NLS-1$
		popupOnlyCommands.add("ImportForm"); //$NON-NLS-1$
		popupOnlyCommands.add("InsertPages"); //$NON-NLS-1$
		popupOnlyCommands.add("CropPage"); //$NON-NLS-1$
		popupOnlyCommands.add("cmdOpenImage"); //$NON-NLS-1$
		popupOnlyCommands.add("ExportImages"); //$NON-NLS-1$
		popupOnlyCommands.add("SaveAsPDFA"); //$NON-NLS-1$
		popupOnlyCommands.add("CertifyDocument"); //$NON-NLS-1$
		popupOnlyCommands.add("zoomto"); //$NON-NLS-1$
		popupOnlyCommands.add("PM"); //$NON-NLS-1$
		popupOnlyCommands.add("Tile"); //$NON-NLS-1$
		popupOnlyCommands.add("Minimize"); //$NON-NLS-1$
		popupOnlyCommands.add("RemoveDemoWatermark"); //$NON-NLS-1$

		// ContentEdit variants, view switches, page layout modes, read and touch modes, and panel
		// toggles. Before createButton is called for one of these ids, the viewer must hold a
		// ButtonModel for it under the same id.
		toggleCommands = new Vector<String>();
		toggleCommands.add("ContentEdit"); //$NON-NLS-1$
		toggleCommands.add("ContentEdit1"); //$NON-NLS-1$
		toggleCommands.add("ContentEdit2"); //$NON-NLS-1$
		toggleCommands.add("ContentEdit4"); //$NON-NLS-1$
		toggleCommands.add("ContentEdit8"); //$NON-NLS-1$
		toggleCommands.add("HighlightFields"); //$NON-NLS-1$
		toggleCommands.add("ToggleGrid"); //$NON-NLS-1$
		toggleCommands.add("ToggleRulers"); //$NON-NLS-1$
		toggleCommands.add("hidecomments"); //$NON-NLS-1$
		toggleCommands.add("invertcolors"); //$NON-NLS-1$
		toggleCommands.add("PMSingle"); //$NON-NLS-1$
		toggleCommands.add("PMContinuous"); //$NON-NLS-1$
		toggleCommands.add("PMFacing"); //$NON-NLS-1$
		toggleCommands.add("PMFacingCont"); //$NON-NLS-1$
		toggleCommands.add("PMCover"); //$NON-NLS-1$
		toggleCommands.add("PMCoverContinuous"); //$NON-NLS-1$
		toggleCommands.add("showcomments"); //$NON-NLS-1$
		toggleCommands.add("ToggleReadMode"); //$NON-NLS-1$
		toggleCommands.add("ToggleTouch"); //$NON-NLS-1$
		toggleCommands.add("panandzoom"); //$NON-NLS-1$
		toggleCommands.add("UpdateSpellChk"); //$NON-NLS-1$
		toggleCommands.add("CursorPosition"); //$NON-NLS-1$
		toggleCommands.add("MiniToolbar"); //$NON-NLS-1$

		// Panel toggles. These are also the entries of the panels popup, where any panel without a
		// viewer model is left out of the menu.
		toggleCommands.add("showattach"); //$NON-NLS-1$
		toggleCommands.add("showbookmarks"); //$NON-NLS-1$
		toggleCommands.add("showdestinations"); //$NON-NLS-1$
		toggleCommands.add("showlayers"); //$NON-NLS-1$
		toggleCommands.add("showpages"); //$NON-NLS-1$
		toggleCommands.add("showsignatures"); //$NON-NLS-1$
		toggleCommands.add("showtags"); //$NON-NLS-1$
		toggleCommands.add("showtoolchest"); //$NON-NLS-1$

		// The only two popup entries registered with the ribbon. Redaction is the first entry of
		// its own popup, and magrect is an entry of the zoom popup.
		ribbonRegisteredCommands = new Vector<String>();
		ribbonRegisteredCommands.add("magrect"); //$NON-NLS-1$
		ribbonRegisteredCommands.add("Redaction"); //$NON-NLS-1$

		// Ids that appear in no group map and that isUserCommand rejects outright.
		hiddenCommands = new Vector<String>();
		hiddenCommands.add("pagefirst"); //$NON-NLS-1$
		hiddenCommands.add("pageless"); //$NON-NLS-1$
		hiddenCommands.add("pagemore"); //$NON-NLS-1$
		hiddenCommands.add("pagelast"); //$NON-NLS-1$
		hiddenCommands.add("previousview"); //$NON-NLS-1$
		hiddenCommands.add("nextview"); //$NON-NLS-1$
		hiddenCommands.add("PrintStudio"); //$NON-NLS-1$
		hiddenCommands.add("PrintNative"); //$NON-NLS-1$
		hiddenCommands.add("CmdLog"); //$NON-NLS-1$
		hiddenCommands.add("BuyNow"); //$NON-NLS-1$
		hiddenCommands.add("Resize"); //$NON-NLS-1$
		hiddenCommands.add("Align"); //$NON-NLS-1$
		hiddenCommands.add("CreateSignatureStamp"); //$NON-NLS-1$
		hiddenCommands.add("ManageSignatureStamps"); //$NON-NLS-1$
	}

	/**
	 * Shared by every Print popup: the checkmark goes on the selected print mode and the blank
	 * icon on the other entry. Static fields initialize in textual order, so these are created
	 * after the static block, which does not use them.
	 */
	private static final CheckMarkIcon checkedIcon = new CheckMarkIcon(16);
	private static final EmptyResizableIcon blankIcon = new EmptyResizableIcon(16);
	
	/**
	 * Decides whether an id counts as user-facing. It finds a popup parent, rejects the id if any
	 * group holds it, or holds its parent, with a null or FALSE flag, then rejects hidden ids and
	 * some prefixes. Example: magmore has parent zoomto, which is null in the view group, so the
	 * result is false. BatchOCR is TRUE, has no parent and no excluded prefix, so the result is
	 * true. command must be non-null, because startsWith is called on it.
	 */
	public static boolean isUserCommand(String command) {
		String tab = null;
		// Takes the first parent whose list contains the id. HashMap iteration order is not fixed,
		// so an id under two parents, such as SaveAsPDFA1B under Preflight and SaveAsPDFA, can get
		// either one. Both of those parents are TRUE, so the result is the same either way.
		for (String key : popupMenuItems.keySet()) {
			if (popupMenuItems.get(key).contains(command)) {
				tab = key;
				break;
			}
		}

		// Scans every tab group. containsKey comes first because get also returns null for an
		// absent id, which would otherwise equal NULL_DEFAULT.
		for (String group : tabGroups.keySet()) {
			HashMap<String, Boolean> groupMap = tabGroups.get(group);
			if (groupMap.containsKey(command) && (groupMap.get(command) == NULL_DEFAULT || groupMap.get(command) == FALSE_DEFAULT))
				return false;
			// An id inherits rejection from its parent. zoomto400% is in no group, but its parent
			// zoomto is null in the view group, so it is rejected here.
			if (tab != null && groupMap.containsKey(tab)) {
				if (groupMap.get(tab) == NULL_DEFAULT || groupMap.get(tab) == FALSE_DEFAULT)
					return false;
			}
		}

		// Hidden ids, and ids starting with java.awt.Color, ToolSticky, CustomStamp or
		// ToolProperties, are rejected even when no group or parent mentions them.
		if (hiddenCommands.contains(command) || command.startsWith(Color.class.getName()) || command.startsWith("ToolSticky") || //$NON-NLS-1$
				command.startsWith("CustomStamp") || command.startsWith("ToolProperties")) //$NON-NLS-1$ //$NON-NLS-2$
			return false;

		// Reached by ids whose groups and parent are all TRUE, and by ids that no group or parent
		// covers. Only popupMenuItems is searched for parents, so custom popup entries like
		// CustomSplit are not traced to their parent and fall through to true.
		return true;
	}

	/**
	 * Creates the ribbon component for one id and records it in the context's command button map
	 * under that id. The button gets the id as action command and the AppContext as listener.
	 * Popup setup is chosen in this order: standard list, custom list, scan, print. For custom and
	 * scan popups paneViewer must also be a ConversionActionHandler, and for print a PageTabs;
	 * otherwise the cast throws ClassCastException.
	 */
	public static JComponent createButton(final String pstrCommand, final AppContext paneViewer, final RibbonContext pcrRibbon) {
		// Open reuses the main frame's open component instead of a new button. == compares
		// references; literals are interned, so an id taken from these tables matches, but an
		// equal String built at run time would not. The same holds for the other == tests below.
		if (pstrCommand == "Open") { //$NON-NLS-1$
			pcrRibbon.getCommandButtons().put(pstrCommand, paneViewer.getMainFrame().getOpenComponent());
			return paneViewer.getMainFrame().getOpenComponent();
		}

		JCommandButton cb;
		// Toggle ids get a JCommandToggleButton so they can show a selected state. The button text
		// is empty, and the label appears only as the tooltip.
		if (toggleCommands.contains(pstrCommand)) {
			cb = new JCommandToggleButton("", commandIcons.get(pstrCommand)); //$NON-NLS-1$
		} else {
			cb = new JCommandButton("", commandIcons.get(pstrCommand)); //$NON-NLS-1$
		}
		// A null label means setToolTipText(null), which leaves the button without a tooltip.
		cb.setToolTipText(commandLabels.get(pstrCommand));
		// The viewer itself is the listener and receives the id through the action command set
		// next.
		cb.addActionListener(paneViewer);
		cb.getActionModel().setActionCommand(pstrCommand);

		if (keyTips.containsKey(pstrCommand))
			cb.setActionKeyTip(keyTips.get(pstrCommand));

		// Put replaces any earlier component stored under the same id, so the last button created
		// for an id is the one the context holds.
		pcrRibbon.getCommandButtons().put(pstrCommand, cb);

		if (popupMenuItems.containsKey(pstrCommand)) {
			// Popup-only ids open the menu from the whole button. The others run their action from
			// the main area and open the menu from the popup area.
			cb.setCommandButtonKind(popupOnlyCommands.contains(pstrCommand) ? JCommandButton.CommandButtonKind.POPUP_ONLY
					: JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			// The menu is built on first open, not here. Ids in noMainActionCommands get a menu
			// without icons.
			cb.setPopupCallback(createPopupCallback(pstrCommand, paneViewer, pcrRibbon, !noMainActionCommands.contains(pstrCommand)));

			if (pstrCommand == "DocuSign" && !pcrRibbon.getCommandButtons().containsKey(pstrCommand)) { //$NON-NLS-1$
				JCommandPopupMenu jcpmDocuSign = (JCommandPopupMenu) cb.getPopupCallback().getPopupPanel(null);
				pcrRibbon.getCommandButtons().put(
						"DocuSignLogout", //$NON-NLS-1$
						(JComponent) jcpmDocuSign.getMenuComponents().get(
								popupMenuItems.get(pstrCommand).indexOf("DocuSignLogout"))); //$NON-NLS-1$
				((JComponent) pcrRibbon.getCommandButtons().get("DocuSignLogout")).setVisible(!DocuSignSession.isLoggedIn()); //$NON-NLS-1$
			}
		} else if (customPopupMenuItems.containsKey(pstrCommand)) {
			// Custom popups always keep a main action. Their first fixed entry sends this same id,
			// so choosing it has the same effect as clicking the button.
			cb.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			// The cast requires the viewer to be a ConversionActionHandler. The menu is cached in
			// the context's popup map under this id.
			cb.setPopupCallback(createCustomPopupCallback(pstrCommand, (ConversionActionHandler) paneViewer,
					pcrRibbon.getPopupMenus()));
		} else if (pstrCommand == "ScanDefault") { //$NON-NLS-1$
			// ScanDefault's popup lists the scanner interfaces and profiles found when it is first
			// opened.
			cb.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			cb.setPopupCallback(createScanPopupCallback((ConversionActionHandler) paneViewer, pcrRibbon.getPopupMenus()));
		} else if (pstrCommand == "Print") { //$NON-NLS-1$
			// In restricted mode Print becomes a plain action button without the print mode popup.
			if (Platform.isRestricted()) {
				cb.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
			} else {
				cb.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				// The print popup takes the viewer as PageTabs so it can read the print mode from
				// its settings on every open.
				cb.setPopupCallback(createPrintPopupCallback((PageTabs) paneViewer, pcrRibbon.getPopupMenus()));
			}
		}

		if (toggleCommands.contains(pstrCommand)) {
			// The button starts in the state of the viewer's model. A toggle id without a
			// registered model throws NullPointerException here, because the lookup result is used
			// without a check.
			cb.getActionModel().setSelected(((ButtonModel) paneViewer.getToggleModels().get(pstrCommand)).isSelected());
			// Both models are passed to a ButtonModelSync constructor, and this method keeps no
			// reference to the object.
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { cb.getActionModel(),
					(ButtonModel) paneViewer.getToggleModels().get(pstrCommand) })));
		}

		// Returned even when no popup branch matched; the button then keeps its default kind and
		// only runs its action.
		return cb;
	}

	/**
	 * Menu text for a popup entry: the alternate label if one exists, else the normal label,
	 * followed by whatever KeyTipHints.suffixFor returns for the id. String.valueOf turns a
	 * missing label into the text null instead of throwing. Example: CropPage gives its
	 * DragAndCrop text plus its suffix.
	 */
	private static String buildMenuLabel(String pstrCommand) {
		StringBuilder sb = new StringBuilder(String.valueOf(
				alternateLabels.containsKey(pstrCommand) ? alternateLabels.get(pstrCommand) : commandLabels.get(pstrCommand)));
		sb.append(KeyTipHints.suffixFor(pstrCommand));
		return sb.toString();
	}

	private static String getShortLabel(String pstrCommand) {
		return shortLabels.containsKey(pstrCommand) ? shortLabels.get(pstrCommand) : commandLabels.get(pstrCommand);
	}

	/**
	 * Returns a callback that builds the menu for a popupMenuItems parent on the first call and
	 * returns the cached menu from the context's popup map on every call. Toggle entries follow
	 * the viewer's models, ribbon-registered entries join the ribbon's groups and components, and
	 * a ScanDefault entry gets a scan submenu. With pbIncludeIcons false, entries get a null icon.
	 */
	public static PopupPanelCallback createPopupCallback(final String pstrMainCommand, final AppContext paneViewer,
			final RibbonContext pcrContext, final boolean pbIncludeIcons) {
		PopupPanelCallback ppcRet = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// A missing entry means the menu isn't built yet. Once stored, it is reused, so
				// what was read while building, such as which toggles have models, stays fixed for
				// that menu.
				if (pcrContext.getPopupMenus().get(pstrMainCommand) == null) {
					JCommandPopupMenu jcpm = new JCommandPopupMenu();
					jcpm.setPaintGutterBgSep(false);

					// Entries are read in list order. Every entry that isn't a separator or a
					// skipped toggle produces exactly one menu button.
					for (String str : popupMenuItems.get(pstrMainCommand)) {
						// The separator marker is compared by reference. The lists hold the
						// interned literal, so the test matches for these tables.
						if (str == "QASeparator") { //$NON-NLS-1$
							jcpm.addMenuSeparator();
						} else {
							// Toggle entries without a viewer model are left out. createButton, by
							// contrast, requires the model for a toggle id.
							if (toggleCommands.contains(str) && !paneViewer.getToggleModels().containsKey(str))
								continue;

							// With icons, a missing icon is replaced by a fresh EmptyResizableIcon
							// of nominal size 16; without icons the argument is null.
							IconBase icon = commandIcons.get(str);
							org.pushingpixels.flamingo.api.common.JCommandButton jcpmbCur;
							
							if (toggleCommands.contains(str)) {
								// Toggle entries become toggle menu buttons that start in the
								// model's current state and are passed to a ButtonModelSync
								// together with that model.
								jcpmbCur = new JCommandToggleMenuButton(buildMenuLabel(str),
										pbIncludeIcons ? icon == null ? new EmptyResizableIcon(16) : icon : null);
								jcpmbCur.getActionModel().setSelected(
										((ButtonModel) paneViewer.getToggleModels().get(str)).isSelected());
								new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] {
										jcpmbCur.getActionModel(), (ButtonModel) paneViewer.getToggleModels().get(str) })));
								
								jcpm.addMenuButton((JCommandToggleMenuButton) jcpmbCur);
							} else {
								jcpmbCur = new JCommandMenuButton(buildMenuLabel(str),
										pbIncludeIcons ? icon == null ? new EmptyResizableIcon(16) : icon : null);
								jcpm.addMenuButton((JCommandMenuButton) jcpmbCur);
							}

							// register with the ribbon's button groups and components
							if (ribbonRegisteredCommands.contains(str)) {
								// Only when the viewer has a model for the id: the null-keyed
								// inner map of the ribbon's button groups is created on first use,
								// then maps the viewer's model to this entry's model.
								if (paneViewer.getToggleModels().get(str) != null) {
									if (pcrContext.getButtonGroups().groups.get(null) == null) {
										pcrContext.getButtonGroups().groups.put(null, new HashMap<>());
									}
									pcrContext.getButtonGroups().groups.get(null).put(
											(ButtonModel) paneViewer.getToggleModels().get(str),
											jcpmbCur.getActionModel());
								}
								// The entry joins the ribbon's component list whether or not a
								// model exists.
								pcrContext.getRibbon().getRibbonComponents().add(jcpmbCur);
							}

							// A ScanDefault entry, as in the InsertPages menu, becomes a split
							// entry whose popup is the scan menu. That menu is cached under
							// ScanDefault in the same map used by the ScanDefault button when both
							// come from one context.
							if (str == "ScanDefault") { //$NON-NLS-1$
								jcpmbCur
										.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
								jcpmbCur
										.setPopupCallback(createScanPopupCallback((ConversionActionHandler) paneViewer,
												pcrContext.getPopupMenus()));
								// SIDEWARD opens the nested scan menu beside the entry instead of
								// below it.
								jcpmbCur
										.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
							}
							// Listener and action command are set last, for every entry kind. The
							// entry's own id is what the viewer receives.
							jcpmbCur.addActionListener(paneViewer);
							jcpmbCur.getActionModel().setActionCommand(str);
						}
					}
					pcrContext.getPopupMenus().put(pstrMainCommand, jcpm);
				}
				return pcrContext.getPopupMenus().get(pstrMainCommand);
			}
		};
		return ppcRet;
	}

	/**
	 * Returns a callback that builds, once, a menu with the fixed entries from
	 * customPopupMenuItems, then the enabled, named items saved in the viewer settings for this
	 * parent, after a separator. Example: for SplitDocument with a saved item named Half, the
	 * fixed entry sends SplitDocument and the saved one sends CustomSplitHalf. Later calls return
	 * the menu cached in phmPopupMenus.
	 */
	public static PopupPanelCallback createCustomPopupCallback(final String pstrMainCommand, final ConversionActionHandler paneViewer,
			final HashMap<String, JCommandPopupMenu> phmPopupMenus) {
		PopupPanelCallback ppcRet = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				if (phmPopupMenus.get(pstrMainCommand) == null) {
					JCommandPopupMenu jcpm = new JCommandPopupMenu();
					// Limits the visible entries to 20; longer menus scroll in the Flamingo popup.
					jcpm.setMaxVisibleMenuButtons(20);
					jcpm.setPaintGutterBgSep(false);

					// add default methods
					JCommandMenuButton jcmb;
					String defaultMethod = null;
					for (String method : customPopupMenuItems.get(pstrMainCommand)) {
						// Fixed entries get their text from commandLabels and an empty icon, never
						// an image.
						jcmb = new JCommandMenuButton(commandLabels.get(method), new EmptyResizableIcon(16));
						jcmb.addActionListener(paneViewer);

						// indexOf gives the first position, and the lists here hold no duplicates,
						// so index 0 marks only the first entry. That entry sends the parent id,
						// and its own id is kept as defaultMethod, the prefix for saved items.
						int index = customPopupMenuItems.get(pstrMainCommand).indexOf(method);
						jcmb.getActionModel().setActionCommand(index == 0 ? pstrMainCommand : method);
						if (index == 0)
							defaultMethod = method;
						jcpm.addMenuButton(jcmb);
					}

					boolean first = true;
					// Saved items are read once per menu. Items added to the settings later appear
					// only if the cached menu is removed from the map. A null list skips this
					// whole part.
					Vector popupItems = paneViewer.getViewerSettings().getPopupItems(pstrMainCommand);
					if (popupItems != null) {
						for (int z = 0; z < popupItems.size(); z++) {
							CustomItem method = (CustomItem) popupItems.get(z);
							// Disabled items and items without a name are skipped.
							if (method.isEnabled() && method.getName() != null) {
								// A single separator goes before the first kept saved item, so the
								// menu has none when no saved item qualifies.
								if (first) {
									jcpm.addMenuSeparator();
									first = false;
								}
								// The saved item's action command is defaultMethod followed by its
								// name. Every list in customPopupMenuItems is non-empty, so
								// defaultMethod is set by this point.
								jcpm.addMenuButton(createMenuButton(method.getName(), defaultMethod, paneViewer));
							}
						}
					}
					// Stored under the parent id in the map passed in, which is the context's
					// popup map when createButton made the callback.
					phmPopupMenus.put(pstrMainCommand, jcpm);
				}
				return phmPopupMenus.get(pstrMainCommand);
			}
		};
		return ppcRet;
	}

	/**
	 * Builds a menu entry with an empty icon, text pstrText and an action command made of the
	 * prefix followed by that text. Prefix CustomSplit and text Half give CustomSplitHalf. A null
	 * prefix would put the text null in front.
	 */
	private static JCommandMenuButton createMenuButton(String pstrText, String pstrActionCommand, ActionListener palListen) {
		JCommandMenuButton jcb = new JCommandMenuButton(pstrText, new EmptyResizableIcon(16));
		jcb.addActionListener(palListen);
		jcb.getActionModel().setActionCommand(pstrActionCommand + pstrText);
		return jcb;
	}

	/**
	 * Returns a callback for the Print button's menu: a studio printing entry and an entry
	 * labelled for the operating system. The menu is built once and cached under Print, but the
	 * checkmarks are reset on every open. A change to the print mode in the settings therefore
	 * shows the next time the menu opens.
	 */
	private static PopupPanelCallback createPrintPopupCallback(final PageTabs paneViewer,
			final HashMap<String, JCommandPopupMenu> phmPopupMenus) {
		PopupPanelCallback ppcRet = new PopupPanelCallback() {
			// Fields of this callback instance holding the two entries, so later opens can change
			// their icons without rebuilding the menu.
			private JCommandMenuButton printStudioButton = null;
			private JCommandMenuButton printNativeButton = null;

			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// Built only while the map holds no Print menu.
				if (phmPopupMenus.get("Print") == null) { //$NON-NLS-1$
					JCommandPopupMenu jcpm = new JCommandPopupMenu();

					// This entry sends PrintStudio, an id on the hidden list.
					printStudioButton = new JCommandMenuButton(Messages.MessageLookup.get("PrintStudio")); //$NON-NLS-1$
					printStudioButton.getActionModel().setActionCommand("PrintStudio"); //$NON-NLS-1$
					printStudioButton.addActionListener(paneViewer);
					jcpm.addMenuButton(printStudioButton);
					
					String systemLabel = "System OS"; //$NON-NLS-1$
					String os;
					// The native entry's text names the platform: the Windows text on Windows, the
					// Mac text on Mac, and the Linux text on any other system.
					if (Platform.isWindows()) {
						os = Messages.MessageLookup.get("PrintWindows"); //$NON-NLS-1$
					} else if (Platform.isMac()) {
						os = Messages.MessageLookup.get("PrintMac"); //$NON-NLS-1$
					} else {
						os = Messages.MessageLookup.get("PrintLinux"); //$NON-NLS-1$
					}
					
					printNativeButton = new JCommandMenuButton(os);
					printNativeButton.setHorizontalAlignment(SwingConstants.RIGHT);
					printNativeButton.getActionModel().setActionCommand("PrintNative"); //$NON-NLS-1$
					printNativeButton.addActionListener(paneViewer);
					jcpm.addMenuButton(printNativeButton);
					
					phmPopupMenus.put("Print", jcpm); //$NON-NLS-1$
				}

				// Read on every open, so exactly one entry shows the checkmark and the other the
				// shared blank icon. The two fields were set by the build branch of this same
				// callback.
				if (paneViewer.getViewerSettings().usesStudioPrinting()) {
					printStudioButton.setIcon(checkedIcon);
					printNativeButton.setIcon(blankIcon);
				} else {
					printStudioButton.setIcon(blankIcon);
					printNativeButton.setIcon(checkedIcon);
				}
				
				return phmPopupMenus.get("Print"); //$NON-NLS-1$
			}
		};
		return ppcRet;
	}

	/**
	 * Returns a callback that builds the scan menu once. The menu has one toggle entry per scanner
	 * interface that ScannerSupport reports, in one button group, followed by the enabled scan
	 * profiles. The stored scan source setting picks which entries start selected, and it is read
	 * only while building.
	 */
	public static PopupPanelCallback createScanPopupCallback(final ConversionActionHandler pcvaViewer,
			final HashMap<String, JCommandPopupMenu> pcrPopupMenus) {
		PopupPanelCallback ppcRet = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				// Cached under the fixed key ScanDefault, so every scan callback using this map
				// gets one shared menu.
				if (pcrPopupMenus.get("ScanDefault") == null) { //$NON-NLS-1$
					JCommandPopupMenu jcpm = new JCommandPopupMenu();
					jcpm.setPaintGutterBgSep(false);
					JCommandToggleMenuButton rb;
					CommandToggleButtonGroup btnGroup = new CommandToggleButtonGroup();
					// Every source entry joins one group. With clearing disallowed, clicking the
					// selected entry cannot leave the group with nothing selected.
					btnGroup.setAllowsClearingSelection(false);

					boolean addSeparator = false;
					// Each source entry is selected at build time by testing this stored string
					// for a token with ColorUtil.containsToken.
					String selection = pcvaViewer.getViewerSettings().getScanSources();

					// The ICA entry and the WIA entry below send the same action command,
					// ScanWIAICA, and test the same token. Their labels differ only in the suffix.
					if (ScannerSupport.supportsIca()) {
						rb = new JCommandToggleMenuButton(Messages.MessageLookup.get("ScanPDF") + " (ICA)"); //$NON-NLS-1$ //$NON-NLS-2$
						rb.getActionModel().setActionCommand("ScanWIAICA"); //$NON-NLS-1$
						rb.addActionListener(pcvaViewer);
						rb.getActionModel().setSelected(ColorUtil.containsToken(selection, "ScanWIAICA")); //$NON-NLS-1$
						addSeparator = true;
						btnGroup.add(rb);
						jcpm.addMenuButton(rb);
					}

					if (ScannerSupport.supportsWia()) {
						rb = new JCommandToggleMenuButton(Messages.MessageLookup.get("ScanPDF") + " (WIA)"); //$NON-NLS-1$ //$NON-NLS-2$
						rb.getActionModel().setActionCommand("ScanWIAICA"); //$NON-NLS-1$
						rb.addActionListener(pcvaViewer);
						rb.getActionModel().setSelected(ColorUtil.containsToken(selection, "ScanWIAICA")); //$NON-NLS-1$
						addSeparator = true;
						btnGroup.add(rb);
						jcpm.addMenuButton(rb);
					}

					// Sane gives two entries. The direct one sends ScanDirect but is selected by
					// the ScanSaneJNI token. The daemon one sends ScanDaemon and is selected by
					// ScanSaneDaemon.
					if (ScannerSupport.supportsSane()) {
						rb = new JCommandToggleMenuButton(Messages.MessageLookup.get("ScanPDF") + " (Sane Direct)"); //$NON-NLS-1$ //$NON-NLS-2$
						rb.getActionModel().setActionCommand("ScanDirect"); //$NON-NLS-1$
						rb.addActionListener(pcvaViewer);
						rb.getActionModel().setSelected(ColorUtil.containsToken(selection, "ScanSaneJNI")); //$NON-NLS-1$
						addSeparator = true;
						btnGroup.add(rb);
						jcpm.addMenuButton(rb);

						// The daemon entry leaves addSeparator alone, since the direct entry just
						// before it has set it.
						JCommandToggleMenuButton itemDirect = new JCommandToggleMenuButton(Messages.MessageLookup.get("ScanPDF") //$NON-NLS-1$
								+ " (Sane Daemon)"); //$NON-NLS-1$
						itemDirect.getActionModel().setActionCommand("ScanDaemon"); //$NON-NLS-1$
						itemDirect.addActionListener(pcvaViewer);
						itemDirect.getActionModel().setSelected(ColorUtil.containsToken(selection, "ScanSaneDaemon")); //$NON-NLS-1$
						btnGroup.add(itemDirect);
						jcpm.addMenuButton(itemDirect);
					}

					// Twain entry: it sends ScanTwain and is selected by the same token.
					if (ScannerSupport.supportsTwain()) {
						rb = new JCommandToggleMenuButton(Messages.MessageLookup.get("ScanPDF") + " (Twain)"); //$NON-NLS-1$ //$NON-NLS-2$
						rb.getActionModel().setActionCommand("ScanTwain"); //$NON-NLS-1$
						rb.addActionListener(pcvaViewer);
						rb.getActionModel().setSelected(ColorUtil.containsToken(selection, "ScanTwain")); //$NON-NLS-1$
						addSeparator = true;
						btnGroup.add(rb);
						jcpm.addMenuButton(rb);
					}

					// WIA or ICA profiles are read inside a try block. An exception from
					// WiaProfiles.list or the loop is logged with AppLog, and the menu keeps the
					// entries added so far.
					if (ScannerSupport.supportsWia() || ScannerSupport.supportsIca()) {
						try {
							Vector<CustomItem> profiles = WiaProfiles.list();
							boolean addedSeparator = false;
							for (CustomItem profile : profiles) {
								if (profile.isEnabled()) {
									// A separator precedes the first enabled profile only when at
									// least one source entry exists. addedSeparator is local to
									// each profile block, so when both WIA/ICA and Sane profiles
									// are listed, each group gets its own separator.
									if (!addedSeparator && addSeparator) {
										jcpm.addMenuSeparator();
										addedSeparator = true;
									}
									// The profile's toString is its menu text.
									JCommandMenuButton item = new JCommandMenuButton(profile.toString());
									item.addActionListener(pcvaViewer);
									item.getActionModel().setActionCommand("ScanProfile"); //$NON-NLS-1$
									// Every profile entry sends the same ScanProfile action
									// command. The profile object travels on the entry as the
									// ScanProfile client property, so the property is what tells
									// the entries apart.
									item.putClientProperty("ScanProfile", profile); //$NON-NLS-1$
									jcpm.addMenuButton(item);
								}
							}
						} catch (Exception e) {
							// After logging, the menu is still built and cached without the
							// WIA/ICA profiles, and this read is not tried again for that menu.
							AppLog.error(e);
						}
					}

					// Sane profiles have no try block. An exception from SaneProfiles.list leaves
					// getPopupPanel before the menu is cached, so the next open builds it again
					// from scratch.
					if (ScannerSupport.supportsSane()) {
						List<CustomItem> profiles = SaneProfiles.list();
						boolean addedSeparator = false;
						for (CustomItem profile : profiles) {
							if (profile.isEnabled()) {
								if (!addedSeparator && addSeparator) {
									jcpm.addMenuSeparator();
									addedSeparator = true;
								}
								JCommandMenuButton item = new JCommandMenuButton(profile.toString());
								item.addActionListener(pcvaViewer);
								item.getActionModel().setActionCommand("ScanProfile"); //$NON-NLS-1$
								item.putClientProperty("ScanProfile", profile); //$NON-NLS-1$
								jcpm.addMenuButton(item);
							}
						}
					}

					pcrPopupMenus.put("ScanDefault", jcpm); //$NON-NLS-1$
				}
				return pcrPopupMenus.get("ScanDefault"); //$NON-NLS-1$
			}
		};
		return ppcRet;
	}
	
	/**
	 * Wraps the text field in a JIDE DefaultOverlayable with a clear label placed over its east
	 * side. Releasing the mouse on the label empties the field and, if requested, moves focus
	 * away. It then calls only the field's ToolbarSearchListener action listeners, with the
	 * command ToolbarSearch.
	 */
	public static DefaultOverlayable createSearchField(final JTextField text, final boolean loseFocusOnClear) {
		// The label starts with a gray-tinted icon from IconResources.load(16). Each hover change
		// creates a new TintedIcon instead of reusing one.
		final JLabel clear = new JLabel(new TintedIcon(IconResources.load(16), Color.GRAY));
		clear.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Hover swaps in a differently tinted icon, and leaving restores the gray one.
				clear.setIcon(new TintedIcon(IconResources.load(16), new Color(0x4D82B8)));
			}
			@Override
			public void mouseExited(MouseEvent e) {
				clear.setIcon(new TintedIcon(IconResources.load(16), Color.GRAY));
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// The text is emptied first, so the listeners called below read an empty field.
				text.setText(""); //$NON-NLS-1$
				// With loseFocusOnClear set, focus passes to the next component.
				if (loseFocusOnClear)
					text.transferFocus();
				// Other action listeners on the field are not called. Each ToolbarSearchListener
				// gets a new ActionEvent with the field as source, id 0 and command ToolbarSearch.
				ActionListener[] listeners = text.getActionListeners();
				for (ActionListener action : listeners) {
					if (action instanceof ToolbarSearchListener)
						action.actionPerformed(new ActionEvent(text, 0, "ToolbarSearch")); //$NON-NLS-1$
				}
			}
		});

		return new DefaultOverlayable(text, clear, DefaultOverlayable.EAST);
	}
}
