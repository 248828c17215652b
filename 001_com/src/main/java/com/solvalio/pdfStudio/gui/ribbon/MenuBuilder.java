/*
 * Turns string command ids into flamingo ribbon controls, Swing menu items and title bar buttons,
 * with a separate builder for each surface: createButton for the ribbon, createMenuItem with
 * populateMenu and the add helpers for the classic menu, and the QuickAccessToolbar overload of
 * createButton for the title bar. Every builder reads the same static tables, so a command needs
 * at least a label and an icon, and its membership in vectors such as quickAccessItems,
 * annotationItems or editModeItems decides which control type it gets. Ribbon popups are built by
 * PopupPanelCallback objects on first open and cached in a map the caller passes in. The Swing
 * helpers fill menus on the spot, except the scan and print providers, which cache their JMenus.
 * Toggle-type controls read their starting selection from the ButtonModel the RibbonManager
 * already holds for the command and are linked to it through ButtonModelSync, so that model must
 * exist first.
 */
package com.solvalio.pdfStudio.gui.ribbon;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.icons.CheckIcon;
import com.solvalio.mb.icons.BaseIcon;
import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.swing.UIManager;
import com.solvalio.mb.icons.AddFavoriteIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotGroupIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.BadgeIcon;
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
import com.solvalio.mb.icons.DocumentIcon2;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExportIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.EyeIcon;
import com.solvalio.common.icons.FeedbackIcon;
import com.solvalio.mb.icons.FilmIcon;
import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.FormIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.common.icons.ImageIcon;
import com.solvalio.pdfStudio.icons.ImageImportIcon;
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
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PhotoLockIcon;
import com.solvalio.common.icons.PolygonIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.common.icons.PushIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.RotateIcon;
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
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.mb.icons.UnlinkIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.icons.ContainerIcon;
import com.solvalio.icons.CropIcon;
import com.solvalio.notes.icons.EraserIcon;
import com.solvalio.icons.FixableIcon;
import com.solvalio.core.icons.OptimizeIcon;
import com.solvalio.icons.PageIcon;
import com.solvalio.icons.PageOperationIcon;
import com.solvalio.icons.PanelsIcon;
import com.solvalio.notes.icons.RotatePagesIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.icons.UndoRedoIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.XodoAuth;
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
import com.solvalio.pdfStudio.icons.ImportExportIcon;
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
import com.solvalio.pdfStudio.icons.SignIcon;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.util.LabelBundle;
import java.text.MessageFormat;
import java.util.Arrays;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import org.pushingpixels.flamingo.api.common.PopupActionListener;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import com.formdev.flatlaf.extras.components.FlatButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.ui2.SplitButton;
import com.solvalio.pdfStudio.ui2.SplitCommandButton;
import com.solvalio.pdfStudio.ui2.TitlebarButton;
import java.awt.Component;
import java.util.ArrayList;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.TimestampServerStore;
import com.solvalio.logging.Logger;
import com.solvalio.mb.icons.UserIcon;
import java.awt.Font;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.errors.ExceptionHandler;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.gui.CommentExportPanel;
import com.solvalio.pdfStudio.ui2.MenuComponentHolder;
import com.solvalio.pdfStudio.names.DisplayNames;
import com.solvalio.pdfStudio.scan.ScanProfileList;
import com.solvalio.pdfStudio.scan.ScanProfileStore;
import com.solvalio.pdfStudio.util.ScannerSupport;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Static catalog of menu and ribbon items, keyed by command id. Static initializers fill every
 * table once, in source order, when the class first loads, and nothing here rebuilds them.
 * Localized text, platform checks and login state are therefore frozen at that moment.
 *
 * Creates ribbon buttons and menu items for commands and assigns their properties
 * (labels, tooltips, icons, popups and listeners) from the static tables of this class.
 *
 * Builds title bar buttons, ribbon popup menus and menu items from the static
 * command lookup tables.
 *
 * Builds the scan menus for the ribbon popup and the classic menu bar. Each scan menu is built
 * once and cached in the caller's map under "ScanDefault".
 */
public class MenuBuilder implements CommandIds {
	private static Vector<String> collapsedItems;
	/**
	 * Title bar icon size, set in the last static block to ThemeSettings.scale(16); only the
	 * QuickAccessToolbar overload of createButton resizes icons to it, while ribbon and menu
	 * builders keep using a fixed 16.
	 */
	private static final int iconSize;
	/**
	 * One shared check icon that marks the active print mode in both print popups; the same
	 * instance is set on several entries in turn, so any change to it shows on every entry that
	 * holds it.
	 */
	private static final CheckIcon activeIcon;
	/**
	 * Shared empty 16-pixel icon set on the print entries that are not the active mode, in place
	 * of activeIcon, and on Print All.
	 */
	private static final EmptyResizableIcon blankIcon;


	/**
	 * createButton writes the group a button belongs to under the literal key "Task" rather than
	 * through this constant, so the two strings have to stay equal for readers of that client
	 * property.
	 */
	public static final String taskLabel = "Task";


	/**
	 * Read once when the class loads, so the look and feel must already define
	 * accentColorForeground at that point. new Color(int) builds a plain opaque Color from the RGB
	 * value, so a later theme switch does not change this field or the icons recolored with it.
	 */
	private static final Color accentColor = new Color(UIManager.getColor("accentColorForeground").getRGB());

	// Tri-state flag values for menu items: unset (null), off and on
	public static final Boolean FLAG_UNSET = null;
	public static final Boolean FLAG_OFF = false;
	public static final Boolean FLAG_ON = true;

	
	/**
	 * Button state map is <button state id, Map<Button Name, Button state>>
	 */
	public static LinkedHashMap<String, HashMap<String, Boolean>> buttonStates;
	
	/**
	 * The nestedMenuItems block assigns this to that same vector object, so both names hold
	 * Preflight. buildPopupCallback and populateMenu test the parent command against it to decide
	 * whether a sub item that has its own dropdownSubitems entry opens a nested popup or submenu.
	 */
	public static Vector<String> dropdownMenus2;

	// Items of the File tab, in display order
	public static LinkedHashMap<String, Boolean> fileTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// isCustomizable reads this map through buttonStates and returns false for a command
		// stored here as FLAG_UNSET or FLAG_OFF. Only the FLAG_ON entries of this tab,
		// ReduceFileSize and ShowActionWizard, can pass that check. LinkedHashMap keeps the
		// insertion order.
		fileTabItems.put("Undo", FLAG_UNSET);
		fileTabItems.put("Redo", FLAG_UNSET);
		fileTabItems.put("Properties", FLAG_UNSET);
		fileTabItems.put("CreateFromFile", FLAG_OFF);
		fileTabItems.put("BatchMergeOpen", FLAG_OFF);
		// ScanDefault is also listed on the Pages and Convert tabs and as the last InsertPages sub
		// item. All three tab entries are FLAG_OFF, and isCustomizable rejects a command if any
		// tab map marks it off or unset.
		fileTabItems.put("ScanDefault", FLAG_OFF);
		fileTabItems.put("CreateNew", FLAG_OFF);

		// These core file commands are all FLAG_UNSET, so isCustomizable rejects every one of
		// them.
		fileTabItems.put("Open", FLAG_UNSET);
		fileTabItems.put("Save", FLAG_UNSET);
		fileTabItems.put("SaveAs", FLAG_UNSET);
		fileTabItems.put("SaveAll", FLAG_UNSET);
		// ReduceFileSize is FLAG_ON here and again in documentEditItems; that second map is not
		// part of tabMenus, so only this entry matters to isCustomizable.
		fileTabItems.put("ReduceFileSize", FLAG_ON);
		fileTabItems.put("Email", FLAG_UNSET);
		fileTabItems.put("Close", FLAG_UNSET);
		fileTabItems.put("CloseAll", FLAG_UNSET);
		fileTabItems.put("Revert", FLAG_UNSET);
		fileTabItems.put("Print", FLAG_UNSET);
		fileTabItems.put("Preferences", FLAG_UNSET);
		fileTabItems.put("Exit", FLAG_UNSET);
		
		// ShowActionWizard is FLAG_ON here and in batchActions and has no dropdownSubitems parent,
		// so isCustomizable accepts it. createButton gives it the action-sequence popup from
		// createToggleMenuPopup.
		fileTabItems.put("ShowActionWizard", FLAG_ON);
		fileTabItems.put("ShowSessions", FLAG_OFF);
	}

	// Items of the Home tab
	public static LinkedHashMap<String, Boolean> homeTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Every Home entry is FLAG_UNSET apart from editobjects, which is FLAG_OFF; either value
		// makes isCustomizable return false for these commands.
		homeTabItems.put("StopSelect", FLAG_UNSET);
		homeTabItems.put("StartSelect", FLAG_UNSET);
		homeTabItems.put("editobjects", FLAG_OFF);

		homeTabItems.put("snapshot", FLAG_UNSET);
		homeTabItems.put("quicksearch", FLAG_UNSET);
		homeTabItems.put("searchtext", FLAG_UNSET);
		
		// Both signature stamp commands are also in nonStickyCommands and in the two signature
		// vectors, so isCustomizable rejects them on several grounds.
		homeTabItems.put("ManageSignatureStamps", FLAG_UNSET);
		homeTabItems.put("CreateSignatureStamp", FLAG_UNSET);
	}

	// Items of the Comment tab
	public static LinkedHashMap<String, Boolean> commentTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Text markup tools are FLAG_UNSET, so none of them can be customized. The same ids are in
		// annotationItems and editModeItems, which make createButton build them as
		// MouseAwareToggleButton controls registered with the ribbon's selection listener.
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

		// Shape and drawing tools, also FLAG_UNSET; drawToolItems repeats most of these ids but is
		// not one of the tab maps isCustomizable reads.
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
		
		// Stamp uses the shared Stamp popup in createButton and the stamp tree submenu built by
		// addStampItems in createMenuItem. CreateStamp opens its four creation rows from
		// dropdownSubitems.
		commentTabItems.put("Stamp", FLAG_UNSET);
		commentTabItems.put("Image", FLAG_UNSET);
		commentTabItems.put("CreateStamp", FLAG_UNSET);
		commentTabItems.put("ManageStamps", FLAG_UNSET);

		// Distance, Perimeter and Area are grouped under TapeMeasure in groupedSubitems, and
		// TapeMeasure is a quick-access toggle rather than an annotation tool.
		commentTabItems.put("Distance", FLAG_UNSET);
		commentTabItems.put("TapeMeasure", FLAG_UNSET);
		commentTabItems.put("Perimeter", FLAG_UNSET);
		commentTabItems.put("Area", FLAG_UNSET);

		// Link is FLAG_OFF, so isCustomizable rejects Link itself and, through the parent check,
		// the AutoCreateLink and RemoveAllLinks rows of its dropdown.
		commentTabItems.put("Link", FLAG_OFF);
		commentTabItems.put("Sound", FLAG_UNSET);
		commentTabItems.put("AttachFile", FLAG_OFF);
		commentTabItems.put("AttachFileAnnot", FLAG_UNSET);
		commentTabItems.put("3D", FLAG_OFF);

		// Comment data commands are FLAG_OFF. The export, import, flatten and delete entries each
		// own a dropdownSubitems list and are in largeIconItems, so their ribbon buttons open the
		// popup from any part of the button.
		commentTabItems.put("showcomments", FLAG_OFF);
		commentTabItems.put("ExportAnnots", FLAG_OFF);
		commentTabItems.put("ImportAnnots", FLAG_OFF);
		commentTabItems.put("FlattenAnnotsMenu", FLAG_OFF);
		commentTabItems.put("DeleteAnnotsMenu", FLAG_OFF);

		// show heads a dropdown of showcomments, hidecomments and MiniToolbar; every one of those
		// three is a quick-access toggle.
		commentTabItems.put("show", FLAG_UNSET);
		commentTabItems.put("hidecomments", FLAG_OFF);
		commentTabItems.put("AnonymizeAnnots", FLAG_OFF);
	}
	
	/**
	 * Not one of the maps registered in tabMenus, so isCustomizable never reads these flags.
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

	/**
	 * Drawing tools in display order; like commentQuickAccessItems, this map is outside tabMenus.
	 */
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

	/**
	 * Export targets; the FLAG_ON entries here have no effect on isCustomizable because this map
	 * is not in tabMenus.
	 */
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
		// Content tools; outside tabMenus, so these flags do not reach isCustomizable either.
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
		// Part of tabMenus. An off entry here rejects a command even when another tab marks it
		// FLAG_ON: ResetFields is FLAG_ON in formsTabItems but FLAG_OFF below, so isCustomizable
		// returns false for it.
		documentTabItems.put("Redaction", FLAG_ON);
		
		documentTabItems.put("ContentEdit", FLAG_ON);
		documentTabItems.put("ContentAddFreeText", FLAG_ON);
		documentTabItems.put("ContentAddImage", FLAG_ON);
		documentTabItems.put("ContentAdd", FLAG_ON);
		documentTabItems.put("OptimizeCreate", FLAG_ON);
		
		// PerformOCR and FixScan are FLAG_OFF, so both are rejected; FixScan also has a
		// customMenuItems entry that gives it a profile popup.
		documentTabItems.put("PerformOCR", FLAG_OFF);
		documentTabItems.put("FixScan", FLAG_OFF);
		
		documentTabItems.put("ConvertColors", FLAG_ON);
		
		// Compare opens CompareLayers, CompareSideBySide and CompareSemanticText.
		// CompareSideBySide is FLAG_OFF, so only that row fails isCustomizable; CompareLayers is
		// FLAG_ON with its parent Compare also FLAG_ON, so it passes.
		documentTabItems.put("Compare", FLAG_ON);
		documentTabItems.put("CompareLayers", FLAG_ON);
		documentTabItems.put("CompareSemanticText", FLAG_ON);
		documentTabItems.put("CompareSideBySide", FLAG_OFF);
		
		documentTabItems.put("Preflight", FLAG_ON);
		documentTabItems.put("Imposition", FLAG_ON);
		documentTabItems.put("OutputPreview", FLAG_ON);
		
		// These form entries are FLAG_OFF here although formsTabItems has them FLAG_ON;
		// isCustomizable walks every tab map, so the off entries decide the result.
		documentTabItems.put("ResetFields", FLAG_OFF);
		documentTabItems.put("ExportForm", FLAG_OFF);
		documentTabItems.put("ImportForm", FLAG_OFF);
		documentTabItems.put("FlattenFields", FLAG_OFF);
		documentTabItems.put("HighlightFields", FLAG_OFF);
		
		// Properties is FLAG_OFF here and FLAG_UNSET on the File tab. The three DocProps entries
		// below are the Properties dropdown rows, so they fail both on their own flags and through
		// the parent check.
		documentTabItems.put("Properties", FLAG_OFF);
		
		documentTabItems.put("AutoTag", FLAG_ON);

		documentTabItems.put("DocPropsInitView", FLAG_OFF);
		documentTabItems.put("DocPropsFonts", FLAG_OFF);
		documentTabItems.put("DocPropsJavaScript", FLAG_OFF);
	}

	// Items of the Pages tab
	public static LinkedHashMap<String, Boolean> pagesTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Mostly FLAG_OFF; ResizePage, Templates and LabelPages are the only Pages commands marked
		// FLAG_ON. ResizePage has no dropdown parent and matches no excluded prefix, so
		// isCustomizable returns true for it.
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
		// ScanDefault is again FLAG_OFF; it is also the last row of the InsertPages dropdown,
		// where populateMenu may swap it for a scan submenu.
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
	 * Outside tabMenus, so isCustomizable does not consult these flags.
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
		// ScanDefault, BatchMergeOpen and CreateNew are also keys that dropdownMenus maps to this
		// table.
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
		// Save-as targets are FLAG_ON. SaveAsPDFA and SaveAsPDFX own conversion sub item lists and
		// are in largeIconItems, so their ribbon buttons are popup only; a row such as
		// SaveAsPDFA1A finds SaveAsPDFA as its FLAG_ON parent and passes isCustomizable.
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
		// Keys are CommandIds constants. The same constants key actionLabels,
		// actionDescriptions, actionKeywords and icons, so every table follows whatever value a
		// constant holds.
		formsTabItems.put(CommandIds.TEXT_FIELD, FLAG_ON);
		// Form field types keyed by CommandIds constants, all FLAG_ON; nothing else in tabMenus
		// marks them off, so they pass isCustomizable.
		formsTabItems.put(CommandIds.CHECK_BOX, FLAG_ON);
		formsTabItems.put(CommandIds.RADIO_BUTTON, FLAG_ON);
		formsTabItems.put(CommandIds.COMBO_BOX, FLAG_ON);
		formsTabItems.put(CommandIds.LIST_BOX, FLAG_ON);
		formsTabItems.put(CommandIds.PUSH_BUTTON, FLAG_ON);
		formsTabItems.put(CommandIds.SIGNATURE_FIELD, FLAG_ON);
		formsTabItems.put(CommandIds.IMAGE_BUTTON, FLAG_ON);
		formsTabItems.put(CommandIds.DATE_FIELD, FLAG_ON);

		// SetCalcOrder through HighlightFields are FLAG_ON here, but ResetFields, ExportForm,
		// ImportForm, FlattenFields and HighlightFields are FLAG_OFF in documentTabItems, so
		// isCustomizable still rejects those five.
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
		// Not part of tabMenus; the Secure entry in tabMenus is secureQuickAccessItems, so these
		// flags never reach isCustomizable.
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

	/**
	 * Outside tabMenus; isCustomizable ignores it.
	 */
	public static LinkedHashMap<String, Boolean> formsQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static {
		formsQuickAccessItems.put("editobjects", FLAG_OFF);

		formsQuickAccessItems.put("DetectFormFields", FLAG_ON);
		formsQuickAccessItems.put(CommandIds.TEXT_FIELD, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.SIGNATURE_FIELD, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.CHECK_BOX, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.RADIO_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.COMBO_BOX, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.LIST_BOX, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.PUSH_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.IMAGE_BUTTON, FLAG_ON);
		formsQuickAccessItems.put(CommandIds.DATE_FIELD, FLAG_ON);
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
		// This map, not secureTabItems, is the one tabMenus registers for the Secure tab, so its
		// flags are what isCustomizable reads for security commands: Timestamp is FLAG_ON here and
		// passes, while Security is FLAG_OFF and fails.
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
		// ManageSignatureStamps is FLAG_UNSET on the Home tab and FLAG_OFF here, and it is also in
		// nonStickyCommands, so it is rejected three ways.
		secureQuickAccessItems.put("ManageSignatureStamps", FLAG_OFF);
		secureQuickAccessItems.put("CreateSignatureStamp", FLAG_OFF);
	}

	// Items of the View tab; some depend on platform and feature availability
	public static LinkedHashMap<String, Boolean> viewTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// Almost every View entry is FLAG_UNSET. Even showContentTree and showtags, the FLAG_ON
		// entries, fail isCustomizable, because both are sub items of Panels, which is FLAG_UNSET
		// here.
		viewTabItems.put("ToggleReadMode", FLAG_UNSET);
		viewTabItems.put("ToggleFullscreenMode", FLAG_UNSET);
		// ReadOutLoud is added only if ReadAloud.isAvailable() is true at class load; nothing
		// re-checks it later, and viewQuickAccessItems uses the same test.
		if (ReadAloud.isAvailable())
			viewTabItems.put("ReadOutLoud", FLAG_UNSET);
		viewTabItems.put("loupe", FLAG_UNSET);
		viewTabItems.put("panandzoom", FLAG_UNSET);
		
		viewTabItems.put("ToggleTouch", FLAG_UNSET);
		
		// CompareSplitView is FLAG_OFF and showtoolchest further down is too; both are rejected by
		// isCustomizable.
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
		// Tile is left out when Platform.isTilingUnavailable() is true. Its rows TileHorizontal
		// and TileVertical still find Tile as their parent in dropdownSubitems, but the parent
		// check is skipped when no tab map holds that key.
		if (!Platform.isTilingUnavailable())
			viewTabItems.put("Tile", FLAG_UNSET);
		// Only one of Minimize and MinimizeAll is entered, chosen by
		// Platform.hasSingleWindowMinimize(); actionDescriptions and actionKeywords make the same
		// choice, so the three tables agree on which key exists.
		viewTabItems.put(Platform.hasSingleWindowMinimize() ? "Minimize" : "MinimizeAll", FLAG_UNSET);
	}
	
	public static LinkedHashMap<String, Boolean> viewQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		// Outside tabMenus; the ReadOutLoud entry follows the same availability test as the View
		// tab.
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
		// Outside tabMenus; tabMenus registers batchActions for the Batch tab instead.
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

	/**
	 * Commands that are marked as batch commands in their tooltips.
	 */
	public static LinkedHashMap<String, Boolean> batchActions = new LinkedHashMap<String, Boolean>();
	static {
		// Doubles as the Batch tab's flag map in tabMenus, with every value FLAG_ON. Membership
		// also makes createButton and the title bar builder append the localized Batch word in
		// parentheses to the tooltip: BatchOCR, labelled OCR, gets OCR followed by that word in
		// parentheses.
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
		
		// ShowActionWizard is here too, so createButton first gives it the Batch suffix and then
		// overwrites the tooltip in its action-sequence branch with the sequence name or the
		// CreateNewAction label.
		batchActions.put("ShowActionWizard", FLAG_ON);
		batchActions.put("CreateNewAction", FLAG_ON);
		batchActions.put("ManageActions", FLAG_ON);
	}
	
	// Items of the Help tab
	public static LinkedHashMap<String, Boolean> helpTabItems = new LinkedHashMap<String, Boolean>();
	static {
		// ShowHints is the only FLAG_ON Help entry; the rest are FLAG_UNSET or FLAG_OFF, so they
		// fail isCustomizable.
		helpTabItems.put("ShowHelp", FLAG_UNSET);
		helpTabItems.put("ShowKB", FLAG_UNSET);
		helpTabItems.put("Support", FLAG_UNSET);
		helpTabItems.put("ShowHints", FLAG_ON);
		helpTabItems.put("About", FLAG_UNSET);
		
		// UpdateCheck is added only when MainWindowApi.isWindowsStoreVersion() and
		// Platform.isUpdateCheckUnsupported() are both false at class load.
		if (!MainWindowApi.isWindowsStoreVersion() && !Platform.isUpdateCheckUnsupported())
			helpTabItems.put("UpdateCheck", FLAG_UNSET);
		// License is added only when StudioApp.isLicenseManaged() is false and
		// XodoAuth.isLoggedIn() is false at class load; a later login does not remove it, because
		// nothing rebuilds this table.
		if (!StudioApp.isLicenseManaged() && !XodoAuth.isLoggedIn())
			helpTabItems.put("License", FLAG_OFF);
		helpTabItems.put("RemoveDemoWatermark", FLAG_OFF);
	}
	
	public static LinkedHashMap<String, Boolean> helpQuickAccessItems = new LinkedHashMap<String, Boolean>();
	static{
		// Outside tabMenus; isCustomizable does not consult it.
		helpQuickAccessItems.put("ShowHelp", FLAG_UNSET);
		helpQuickAccessItems.put("ShowKB", FLAG_UNSET);
		helpQuickAccessItems.put("Support", FLAG_UNSET);
		helpQuickAccessItems.put("About", FLAG_UNSET);
		helpQuickAccessItems.put("ShowPaywallFile", FLAG_UNSET);
	}
	
	public static LinkedHashMap<String, Boolean> lockedConvertItems = new LinkedHashMap<String, Boolean>();
	static {
		// Locked convert variants; each key also has a short label in actionLabels, an icon built
		// with a true flag in icons, and a full title in viewerItemTitles.
		lockedConvertItems.put("ViewerSaveAsWordLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerConvertToExcelLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerConvertToPPTLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerSaveAsPDFALocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerSaveAsPDFXLocked", FLAG_UNSET);
		lockedConvertItems.put("ViewerExportImagesLocked", FLAG_UNSET);
	}

	public static LinkedHashMap<String, Boolean> lockedEditItems = new LinkedHashMap<String, Boolean>();

	static {
		// Locked edit variants, whose full titles are kept in lockedItemTitles rather than
		// viewerItemTitles.
		lockedEditItems.put("ViewerEditTextLocked", FLAG_UNSET);
		lockedEditItems.put("ViewerEditImagesLocked", FLAG_UNSET);
		lockedEditItems.put("ViewerRedactPDFLocked", FLAG_UNSET);
	}

	public static HashMap<String, String> viewerItemTitles = new HashMap<String, String>();
	static {
		// Fixed English titles, not read from a resource bundle, unlike actionLabels, which holds
		// the short and mostly localized labels for the same keys.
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
		// Each command maps to a single tab table even when it is listed on several tabs:
		// ScanDefault maps to convertTabItems although fileTabItems and pagesTabItems list it too,
		// and showcomments maps to viewTabItems although the Comment tab lists it.
		dropdownMenus.put("Link", commentTabItems);
		dropdownMenus.put("BatchMergeOpen", convertTabItems);
		dropdownMenus.put("ScanDefault", convertTabItems);
		dropdownMenus.put("CreateNew", convertTabItems);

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
		// signatureSessionItems below holds these three ids with FastSign placed first.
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
		// Values are resolved from three bundles, LabelBundle.lookup, Localizer.AnnotationStrings
		// and Messages, when the class loads. getTitle falls back to this table, getLabel reads it
		// for popup rows, and createButton builds tooltips from it. A command missing here gives
		// getTitle a null title and turns into the text null wherever it is concatenated.
		actionLabels.put("ShowActionWizard", LabelBundle.lookup.getString("Actions"));
		actionLabels.put("CreateNewAction", LabelBundle.lookup.getString("CreateNewAction"));
		actionLabels.put("ManageActions", LabelBundle.lookup.getString("ManageActions"));
		actionLabels.put("ShowSessions", LabelBundle.lookup.getString("Sessions"));
		
		actionLabels.put("3D", Localizer.AnnotationStrings.getString("Add3D"));
		// Page and view navigation labels; all six ids are in nonStickyCommands, so isCustomizable
		// rejects them whatever the tab flags say.
		actionLabels.put("pagefirst", Localizer.AnnotationStrings.getString("FirstPage"));
		actionLabels.put("pageless", Localizer.AnnotationStrings.getString("PreviousPage"));
		actionLabels.put("pagemore", Localizer.AnnotationStrings.getString("NextPage"));
		actionLabels.put("pagelast", Localizer.AnnotationStrings.getString("LastPage"));
		
		actionLabels.put("previousview", Localizer.AnnotationStrings.getString("PreviousView"));
		actionLabels.put("nextview", Localizer.AnnotationStrings.getString("NextView"));

		// Panels and show head dropdowns; the panel rows below are quick-access toggles in those
		// menus.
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

		// Field labels keyed by CommandIds constants; signature, image and date fields read
		// LabelBundle, the other field types AnnotationStrings.
		actionLabels.put(CommandIds.TEXT_FIELD, Localizer.AnnotationStrings.getString("TextField"));
		actionLabels.put(CommandIds.CHECK_BOX, Localizer.AnnotationStrings.getString("CheckBox"));
		actionLabels.put(CommandIds.RADIO_BUTTON, Localizer.AnnotationStrings.getString("RadioButton"));
		actionLabels.put(CommandIds.COMBO_BOX, Localizer.AnnotationStrings.getString("ComboBox"));
		actionLabels.put(CommandIds.LIST_BOX, Localizer.AnnotationStrings.getString("ListBox"));
		actionLabels.put(CommandIds.PUSH_BUTTON, Localizer.AnnotationStrings.getString("PushButton"));
		actionLabels.put(CommandIds.SIGNATURE_FIELD, LabelBundle.lookup.getString("SignatureField"));
		actionLabels.put(CommandIds.IMAGE_BUTTON, LabelBundle.lookup.getString("ImageButton"));
		actionLabels.put(CommandIds.DATE_FIELD, LabelBundle.lookup.getString("DateField"));
		actionLabels.put("SetCalcOrder", LabelBundle.lookup.getString("CalculationOrder"));
		actionLabels.put("DetectFormFields", LabelBundle.lookup.getString("DetectFields"));
		actionLabels.put("AutoTag", LabelBundle.lookup.getString("AutoTag"));

		// File tab labels, mixing Messages, AnnotationStrings and LabelBundle keys; CloseAll reads
		// the CloseAllC key.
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

		// StopSelect shows the Hand string and StartSelect the SelectText string.
		actionLabels.put("StopSelect", LabelBundle.lookup.getString("Hand"));
		actionLabels.put("StartSelect", Localizer.AnnotationStrings.getString("SelectText"));
		actionLabels.put("editobjects", LabelBundle.lookup.getString("ObjectSelect"));

		actionLabels.put("snapshot", LabelBundle.lookup.getString("Snapshot"));
		actionLabels.put("quicksearch", Localizer.AnnotationStrings.getString("SearchText"));
		actionLabels.put("searchtext", Localizer.AnnotationStrings.getString("AdvancedSearch"));
		
		// Xodo Sign sub menu items
		actionLabels.put("XodoSign", "Xodo Sign");
		// Rows of the XodoSign dropdown. createMenuItem and buildPopupCallback find XodoSignLogout
		// by its position in that list to hide it while SignHelper.isLoggedOut() is true.
		actionLabels.put("XodoSignSign", LabelBundle.lookup.getString("SignXodoSign"));
		actionLabels.put("XodoSignEmail", LabelBundle.lookup.getString("EmailXodoSign"));
		actionLabels.put("XodoSignLogout", LabelBundle.lookup.getString("LogOut"));

		// Annotation tool labels; FreeText shows the TextBox string and Note the StickyNote
		// string.
		actionLabels.put("TypeWriter", Localizer.AnnotationStrings.getString("Typewriter"));
		actionLabels.put("Callout", Localizer.AnnotationStrings.getString("Callout"));
		actionLabels.put("FreeText", Localizer.AnnotationStrings.getString("TextBox"));
		actionLabels.put("Note", Localizer.AnnotationStrings.getString("StickyNote"));
		actionLabels.put("Highlight", Localizer.AnnotationStrings.getString("HighlightText"));
		actionLabels.put("Squiggly", Localizer.AnnotationStrings.getString("SquigglyUnderlineText"));
		actionLabels.put("StrikeOut", Localizer.AnnotationStrings.getString("CrossOutText"));
		// StrikeOutTextEdit shows the Messages ReplaceText string, although its neighbours read
		// AnnotationStrings.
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
		// ContentAdd shape rows reuse the plain shape strings, so a ContentAddCircle row reads the
		// same as the Circle annotation tool; the two are told apart only by their ids.
		actionLabels.put("ContentAddCircle", Localizer.AnnotationStrings.getString("Circle"));
		actionLabels.put("ContentAddSquare", Localizer.AnnotationStrings.getString("Square"));
		actionLabels.put("ContentAddPolyline", Localizer.AnnotationStrings.getString("Polyline"));
		actionLabels.put("ContentAddPolygon", Localizer.AnnotationStrings.getString("Polygon"));
		actionLabels.put("ContentAddCloud", Localizer.AnnotationStrings.getString("Cloud"));
		actionLabels.put("ContentAddLine", Localizer.AnnotationStrings.getString("Line"));
		actionLabels.put("ContentAddArrow", Localizer.AnnotationStrings.getString("Arrow"));
		actionLabels.put("ContentAddPencil", Localizer.AnnotationStrings.getString("Pencil"));

		// Stamp shows the RubberStamp string; the four CreateXStamp keys are the CreateStamp
		// dropdown rows.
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

		// Link appears both as the button and as the first row of its own dropdown, followed by
		// the two bulk link rows.
		actionLabels.put("Link", Messages.getString("Createlink"));
		actionLabels.put("AutoCreateLink", LabelBundle.lookup.getString("AutoCreateLinks"));
		actionLabels.put("RemoveAllLinks", LabelBundle.lookup.getString("RemoveAllLinks"));

		actionLabels.put("Sound", Localizer.AnnotationStrings.getString("Sound"));
		actionLabels.put("AttachFile", Localizer.AnnotationStrings.getString("AttachFile"));
		actionLabels.put("AttachFileAnnot", Messages.getString("AttachFileAnnotation"));

		actionLabels.put("ExportAnnots", Localizer.AnnotationStrings.getString("ExportComments"));
		// Export format rows join the localized Comments string with a fixed format name in
		// parentheses, so ExportAnnotsFDF reads Comments followed by " (FDF)".
		actionLabels.put("ExportAnnotsFDF", Localizer.AnnotationStrings.getString("Comments") + " (FDF)");
		actionLabels.put("ExportAnnotsXFDF", Localizer.AnnotationStrings.getString("Comments") + " (XFDF)");
		// ExportAnnotsText nests a second lookup: Comments, then the localized Text string inside
		// the parentheses.
		actionLabels.put("ExportAnnotsText", Localizer.AnnotationStrings.getString("Comments") + " (" + Localizer.AnnotationStrings.getString("Text") + ")");
		actionLabels.put("ExportAnnotsXML", Localizer.AnnotationStrings.getString("Comments") + " (XML)");
		actionLabels.put("ExportAnnotsCSV", Localizer.AnnotationStrings.getString("Comments") + " (CSV)");
		actionLabels.put("ExportAnnotsPDF", Localizer.AnnotationStrings.getString("Comments") + " (PDF)");
		actionLabels.put("ExportHighlightedText", Localizer.AnnotationStrings.getString("HighlightedText") + " (" + Localizer.AnnotationStrings.getString("Text") + ")");

		actionLabels.put("ImportAnnots", Localizer.AnnotationStrings.getString("ImportComments"));
		// Import format rows use bare literals, so they are not translated.
		actionLabels.put("ImportAnnotsFDF", "FDF");
		actionLabels.put("ImportAnnotsXFDF", "XFDF");
		actionLabels.put("ImportAnnotsPDF", "PDF");

		// FlattenAnnotsMenu is the dropdown head; FlattenAnnots and UnflattenAnnots are its two
		// rows.
		actionLabels.put("FlattenAnnotsMenu", LabelBundle.lookup.getString("FlattenComments"));
		actionLabels.put("FlattenAnnots", Messages.getString("FlattenPComments"));
		actionLabels.put("UnflattenAnnots", Messages.getString("UnflattenComments"));

		actionLabels.put("DeleteAnnotsMenu", Messages.getString("DeleteAnnotations"));
		actionLabels.put("DeleteAnnots", LabelBundle.lookup.getString("DeleteComments"));
		actionLabels.put("DeletePageAnnots", LabelBundle.lookup.getString("DeleteCPComments"));
		
		actionLabels.put("AnonymizeAnnots", LabelBundle.lookup.getString("Anonymize"));

		actionLabels.put("hidecomments", Messages.getString("HideAllComments"));
		actionLabels.put("ContentEdit", Messages.getString("EditContent"));
		// MessageFormat.format fills placeholder {0} of the AddAnnotation pattern, if the pattern
		// has one, with the second string; the three content-add labels differ only in that
		// inserted word: Text, Image or Shapes.
		actionLabels.put("ContentAddFreeText", MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Text")));
		actionLabels.put("ContentAddImage", MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Image")));
		actionLabels.put("ContentAdd", MessageFormat.format(Messages.getString("AddAnnotation"), LabelBundle.lookup.getString("Shapes")));
		// ContentEdit dropdown rows; the numeric suffix belongs to the key only, and populateMenu
		// adds a ContentEdit item before these rows in the classic menu.
		actionLabels.put("ContentEdit1", Localizer.AnnotationStrings.getString("Text"));
		actionLabels.put("ContentEdit2", Localizer.AnnotationStrings.getString("Images"));
		actionLabels.put("ContentEdit4", LabelBundle.lookup.getString("EditPath"));
		actionLabels.put("ContentEdit8", LabelBundle.lookup.getString("EditShades"));
		actionLabels.put("ContentEdit16", LabelBundle.lookup.getString("EditTextAndImages"));
		actionLabels.put("Redaction", Messages.getString("MarkForRedaction"));
		actionLabels.put("ApplyAllRedactions", Messages.getString("ApplyAllRedactions"));

		// CustomOptimize is the first customMenuItems entry for OptimizeCreate, so
		// createFileListPopup gives its row the action command OptimizeCreate and uses
		// CustomOptimize as the prefix for profile rows.
		actionLabels.put("OptimizeCreate", Localizer.AnnotationStrings.getString("Optimize"));
		actionLabels.put("CustomOptimize", Localizer.AnnotationStrings.getString("Optimize") + "...");
		actionLabels.put("Audit", LabelBundle.lookup.getString("Audit"));

		// PerformOCR is put again further down with the same literal; HashMap.put replaces this
		// value with an equal one.
		actionLabels.put("PerformOCR", "OCR");
		actionLabels.put("FixScan", LabelBundle.lookup.getString("FixScan"));
		// CreateTOC lists only itself in customMenuItems, so its popup's first row fires CreateTOC
		// and its profile rows fire CreateTOC followed by the profile name.
		actionLabels.put("CreateTOC", LabelBundle.lookup.getString("BuildTableofContents") + "...");
		actionLabels.put("FixScanCustom", LabelBundle.lookup.getString("FixScan") + "...");
		
		actionLabels.put("Imposition", LabelBundle.lookup.getString("Imposition"));
		actionLabels.put("ImpositionProfile", LabelBundle.lookup.getString("NewImposition") + "...");

		// "Preflight..." with the dots is a separate key from Preflight; it labels the first row
		// of the Preflight dropdown.
		actionLabels.put("Preflight", LabelBundle.lookup.getString("Preflight"));
		actionLabels.put("Preflight...", LabelBundle.lookup.getString("Preflight") + "...");
		actionLabels.put("PDF/A", "PDF/A");
		// PDF/UAMenuItem is the row that opens a one-entry nested list; that entry, PDF/UA, is the
		// validation command labelled below.
		actionLabels.put("PDF/UAMenuItem", "PDF/UA");
		actionLabels.put("PDF/X", "PDF/X");
		// One PDFAValidation pattern serves every validation row: MessageFormat puts the
		// standard's name into it, e.g. PDF/A-1b.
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
		// Conversion rows use the PreflightConversion pattern the same way. SaveAsPDFA1A,
		// SaveAsPDFA2A and SaveAsPDFA3A appear only in the SaveAsPDFA list, not in the PDF/A list
		// of the Preflight menu.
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

		// Document tab labels for output preview and color conversion.
		actionLabels.put("OutputPreview", Messages.getString("OutputPreview"));
		actionLabels.put("ConvertColors", LabelBundle.lookup.getString("ConvertColors"));

		// Form data labels; the export and import format rows are fixed literals, except
		// ExportFormText, which is localized.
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

		// Bookmark and header or footer labels. CustomHeader and HeaderRemove reuse the generic
		// Add and Remove strings, as the watermark pair below does.
		actionLabels.put("CreateBookmark", Messages.getString("CreateBookmark"));
		actionLabels.put("AutoCreateBookmark", LabelBundle.lookup.getString("AutoCreateBookmark"));

		actionLabels.put("HeaderCreate", LabelBundle.lookup.getString("HeaderFooter"));
		actionLabels.put("CustomHeader", Messages.getString("Add"));
		actionLabels.put("HeaderRemove", Messages.getString("Remove"));

		actionLabels.put("CustomWatermark", Messages.getString("Add"));
		actionLabels.put("WatermarkRemove", Messages.getString("Remove"));

		actionLabels.put("WatermarkCreate", LabelBundle.lookup.getString("Watermark"));

		// Page insertion labels; InsertPages heads a dropdown that also contains itself and
		// ScanDefault.
		actionLabels.put("InsertPages", LabelBundle.lookup.getString("InsertPages"));
		actionLabels.put("AddBlankPage", LabelBundle.lookup.getString("AddBlankPage"));
		actionLabels.put("AppendSingleDocument", LabelBundle.lookup.getString("AppendDocument"));

		actionLabels.put("RotatePages", Messages.getString("RotatePage"));
		// CropPage is the crop command and CropPages the box-margins row of its dropdown; the two
		// keys differ only by the final s.
		actionLabels.put("CropPage", LabelBundle.lookup.getString("CropPages"));
		actionLabels.put("CropPages", LabelBundle.lookup.getString("BoxMargins"));

		// Page operation labels; CustomSplit and CustomFormat append "..." to their strings.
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
		
		// Convert-from labels. cmdOpenImage heads a dropdown of itself and ImportImages.
		actionLabels.put("cmdOpenImage", LabelBundle.lookup.getString("FromImage"));
		actionLabels.put("ImportImages", LabelBundle.lookup.getString("ImportImagesP"));
		actionLabels.put("cmdOpenWord", LabelBundle.lookup.getString("FromWord"));
		actionLabels.put("FromSVG", LabelBundle.lookup.getString("FromSVG"));
		// FromDWG is skipped only when hasSingleWindowMinimize() and isDwgUnsupported() are both
		// true; actionKeywords applies the same test.
		if(!Platform.hasSingleWindowMinimize() || !Platform.isDwgUnsupported())
			actionLabels.put("FromDWG", LabelBundle.lookup.getString("FromDWG"));
		actionLabels.put("cmdOpenExcel", LabelBundle.lookup.getString("FromExcel"));
		actionLabels.put("cmdOpenPowerPoint", LabelBundle.lookup.getString("FromPowerPoint"));
		actionLabels.put("cmdOpenOffice", LabelBundle.lookup.getString("FromOffice"));
		
		// Extraction and export labels; ExportImages reuses the plain Images string.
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
		// Save-as format names are fixed literals and stay untranslated.
		actionLabels.put("SaveAsSVG", "SVG");
		actionLabels.put("SaveAsHTML", "HTML");
		actionLabels.put("SaveAsWord", "Word");
		actionLabels.put("ConvertToDocx", LabelBundle.lookup.getString("ConvertToDocX"));
		actionLabels.put("ConvertToExcel", LabelBundle.lookup.getString("ConvertToExcel"));
		actionLabels.put("ConvertToPPT", LabelBundle.lookup.getString("ConvertToPowerPoint"));
		actionLabels.put("SaveAsPDFA", "PDF/A");
		actionLabels.put("SaveAsPDFX", "PDF/X");

		// Short labels for the locked viewer convert keys; two of them reuse the ConvertToExcel
		// and ConvertToPowerPoint strings.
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
		// DocProps labels name the three rows of the Properties dropdown.
		actionLabels.put("DocPropsInitView", LabelBundle.lookup.getString("InitialView"));
		actionLabels.put("DocPropsFonts", Localizer.AnnotationStrings.getString("Fonts"));
		actionLabels.put("DocPropsJavaScript", "JavaScript");
		actionLabels.put("Sanitize", LabelBundle.lookup.getString("Sanitize"));
		// Signing labels; CertifyDocumentVisible and CertifyDocumentInvisible are the
		// CertifyDocument dropdown rows.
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
		// View mode labels; ToggleTouch shows the FingerMode string.
		actionLabels.put("ReadOutLoud", LabelBundle.lookup.getString("ReadOutLoud"));
		actionLabels.put("loupe", Localizer.AnnotationStrings.getString("LoupeTool"));
		actionLabels.put("panandzoom", Localizer.AnnotationStrings.getString("PanAndZoomTool"));
		actionLabels.put("ToggleTouch", LabelBundle.lookup.getString("FingerMode"));
		
		actionLabels.put("invertcolors", LabelBundle.lookup.getString("InvertColors"));
		// Display option labels; most of these keys are quick-access toggles.
		actionLabels.put("ToggleRulers", LabelBundle.lookup.getString("ShowRulers"));
		actionLabels.put("ToggleGrid", LabelBundle.lookup.getString("ShowGrid"));
		actionLabels.put("HighlightFields", LabelBundle.lookup.getString("HighlightFields"));
		actionLabels.put("ShowTabNumbers", LabelBundle.lookup.getString("ShowTabOrder"));
		actionLabels.put("CursorPosition", LabelBundle.lookup.getString("ShowCursorPosition"));
		actionLabels.put("MiniToolbar", LabelBundle.lookup.getString("ShowMiniToolbar"));
		actionLabels.put("EnhanceLines", LabelBundle.lookup.getString("EnhanceThinLines"));		
		
		// View compare
		actionLabels.put("CompareSideBySide", Messages.getString("SideBySide"));
		// Compare labels; CompareOverlay shows the Image string and CompareLayers shows Overlay.
		actionLabels.put("Compare", LabelBundle.lookup.getString("Compare"));
		actionLabels.put("CompareOverlay", Localizer.AnnotationStrings.getString("Image"));
		actionLabels.put("CompareSplitView", LabelBundle.lookup.getString("SplitView"));
		actionLabels.put("CompareLayers", LabelBundle.lookup.getString("Overlay"));
		actionLabels.put("CompareSemanticText", LabelBundle.lookup.getString("SemanticText"));

		// Fit and zoom labels; zoomto opens the zoom dropdown.
		actionLabels.put("fitwidth", Localizer.AnnotationStrings.getString("FitToWidth"));
		actionLabels.put("fitpage", Localizer.AnnotationStrings.getString("FitToPage"));
		actionLabels.put("actualsize", Localizer.AnnotationStrings.getString("ActualSize"));
		actionLabels.put("zoomto", Messages.getString("Zoom"));
		// magmore, magless and magrect lead the zoomto dropdown, and createButton and
		// createMenuItem give a zoomto control the magmore action command and icon.
		actionLabels.put("magmore", Localizer.AnnotationStrings.getString("ZoomIn")); 
		actionLabels.put("magless", Localizer.AnnotationStrings.getString("ZoomOut")); 
		actionLabels.put("magrect", Localizer.AnnotationStrings.getString("ZoomTool"));

		// Zoom preset keys embed the percentage and show it as their label, so zoomto150% reads
		// 150%.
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

		// PM heads the page layout dropdown; the six PM rows are quick-access toggles.
		actionLabels.put("PM", Localizer.AnnotationStrings.getString("PageLayout"));
		actionLabels.put("PMSingle", LabelBundle.lookup.getString("SinglePage"));
		actionLabels.put("PMContinuous", LabelBundle.lookup.getString("SinglePageContinuous"));
		actionLabels.put("PMFacing", LabelBundle.lookup.getString("FacingPage"));
		actionLabels.put("PMFacingCont", LabelBundle.lookup.getString("FacingPageContinuous"));
		actionLabels.put("PMCover", LabelBundle.lookup.getString("PageModeCover"));
		actionLabels.put("PMCoverContinuous", LabelBundle.lookup.getString("PageModeCoverContinuous"));

		// Rotate labels join RotateView and the direction with " - "; ribbon buttons and menu
		// items use the shorter Right and Left alternate titles instead, through getTitle.
		actionLabels.put("rotatecw", Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.lookup.getString("Clockwise"));
		actionLabels.put("rotateccw", Localizer.AnnotationStrings.getString("RotateView") + " - " + LabelBundle.lookup.getString("Counterclockwise"));

		// Window arrangement labels; TileHorizontal and TileVertical are the Tile dropdown rows.
		actionLabels.put("Cascade", LabelBundle.lookup.getString("Cascade"));
		actionLabels.put("Tile", LabelBundle.lookup.getString("Tile"));
		actionLabels.put("TileHorizontal", Messages.getString("Horizontally"));
		actionLabels.put("TileVertical", Messages.getString("Vertically"));
		actionLabels.put("MinimizeAll", LabelBundle.lookup.getString("MinimizeAllWindows"));
		actionLabels.put("Minimize", LabelBundle.lookup.getString("Minimize"));

		// BatchTab
		actionLabels.put("BatchDeleteComments", Messages.getString("DeleteAnnotations"));
		// Batch tab labels; several reuse the non-batch strings, so batch and single-document
		// buttons read alike apart from the tooltip suffix.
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

		// Help labels; About reads AboutPDFStudioViewer.
		actionLabels.put("ShowHelp", LabelBundle.lookup.getString("PDFStudioUserGuide"));
		actionLabels.put("ShowKB", LabelBundle.lookup.getString("OnlineKnowledgebase"));
		actionLabels.put("ShowHints", LabelBundle.lookup.getString("ShowTips"));
		actionLabels.put("Support", LabelBundle.lookup.getString("Feedback"));
		actionLabels.put("About", LabelBundle.lookup.getString("AboutPDFStudioViewer"));
		actionLabels.put("ShowPaywallFile", LabelBundle.lookup.getString("LearnMore"));
		actionLabels.put("UpdateCheck", LabelBundle.lookup.getString("CheckForUpdatesMenuLabel"));
		actionLabels.put("License", LabelBundle.lookup.getString("LicenseInformation"));

		actionLabels.put("RemoveDemoWatermark", LabelBundle.lookup.getString("RemoveDemoWatermark"));
		// RemoveDemoWatermarkBatch joins the Batch and RemoveDemoWatermark strings with " - ".
		actionLabels.put("RemoveDemoWatermarkBatch", LabelBundle.lookup.getString("Batch") + " - " + LabelBundle.lookup.getString("RemoveDemoWatermark"));
		actionLabels.put("CustomizeToolbars", LabelBundle.lookup.getString("EditRibbon"));

		actionLabels.put("FastSign", LabelBundle.lookup.getString("FastSign"));
		actionLabels.put("ManageSignatureStamps", LabelBundle.lookup.getString("ManageSignatures"));
		
		// CreateSignatureStamp joins the CreateNew and FastSign strings with " - ".
		actionLabels.put("CreateSignatureStamp", LabelBundle.lookup.getString("CreateNew") + " - " + LabelBundle.lookup.getString("FastSign"));
		
		// Replaces the earlier PerformOCR entry with the same value; EditableOCR is a fixed
		// literal.
		actionLabels.put("PerformOCR", "OCR");
		actionLabels.put("EditableOCR", "Editable OCR");
		
		actionLabels.put("OpenNewToolbarFeedback", "Give Feedback");
		
		// Viewer convert-to and convert-from labels; most are fixed literals, and only the text,
		// rich text, batch and image entries are localized.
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
		// Keyed like actionLabels. Several keys share a description string: SaveAll reuses
		// SaveDesc, Marker PencilDesc, TimestampServers TimestampDesc, and the three DocProps
		// entries PropertiesDesc.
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
		// TapeMeasureDesc is read from AnnotationStrings rather than LabelBundle, unlike its
		// neighbours.
		actionDescriptions.put("TapeMeasure", Localizer.AnnotationStrings.getString("TapeMeasureDesc"));
		actionDescriptions.put("Perimeter", LabelBundle.lookup.getString("PerimeterDesc"));
		actionDescriptions.put("Area", LabelBundle.lookup.getString("AreaDesc"));
		actionDescriptions.put("Link", LabelBundle.lookup.getString("LinkDesc"));
		actionDescriptions.put("Sound", LabelBundle.lookup.getString("SoundDesc"));
		actionDescriptions.put("AttachFile", LabelBundle.lookup.getString("AttachFileDesc"));
		// showcomments is put again further down with CommentsPDesc; HashMap.put replaces the
		// value, so CommentsPDesc is the one kept.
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
		actionDescriptions.put(CommandIds.TEXT_FIELD, LabelBundle.lookup.getString("TextDesc"));
		actionDescriptions.put(CommandIds.CHECK_BOX, LabelBundle.lookup.getString("CheckDesc"));
		actionDescriptions.put(CommandIds.RADIO_BUTTON, LabelBundle.lookup.getString("RadioDesc"));
		actionDescriptions.put(CommandIds.COMBO_BOX, LabelBundle.lookup.getString("ComboDesc"));
		actionDescriptions.put(CommandIds.LIST_BOX, LabelBundle.lookup.getString("ListDesc"));
		actionDescriptions.put(CommandIds.PUSH_BUTTON, LabelBundle.lookup.getString("PushDesc"));
		actionDescriptions.put(CommandIds.SIGNATURE_FIELD, LabelBundle.lookup.getString("SigDesc"));
		actionDescriptions.put(CommandIds.IMAGE_BUTTON, LabelBundle.lookup.getString("ImgPushDesc"));
		actionDescriptions.put(CommandIds.DATE_FIELD, LabelBundle.lookup.getString("DateDesc"));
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
		// Same Minimize or MinimizeAll choice as viewTabItems, so the description lands on the key
		// that exists there.
		actionDescriptions.put(Platform.hasSingleWindowMinimize() ? "Minimize" : "MinimizeAll", LabelBundle.lookup.getString("MinDesc"));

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
		// showContentTree is put again at the end of this block with ContentTreeDesc, which
		// replaces this Content string.
		actionDescriptions.put("showContentTree", Localizer.AnnotationStrings.getString("Content"));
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
		// These last entries are put after the others, so for showContentTree this ContentTreeDesc
		// value is the one that stays.
		actionDescriptions.put("showContentTree", LabelBundle.lookup.getString("ContentTreeDesc"));
		actionDescriptions.put("ShowActionWizard", LabelBundle.lookup.getString("ActionsDesc"));
	}

	/**
	 * These are all of the keywords associated with the menu item names
	 */
	public static HashMap<String, String> actionKeywords = new HashMap<String, String>();
	static {
		// Search keywords per command. Some keys share strings: SaveAsHTML and SaveAsSVG both use
		// SVGKeywords, BatchHTML and BatchSVG both use BSVGKeywords, Marker uses PencilKeywords
		// and showsecurity uses SecurityKeywords.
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
		// Same platform test as the FromDWG label; the keyword itself is a fixed literal.
		if(!Platform.hasSingleWindowMinimize() || !Platform.isDwgUnsupported())
			actionKeywords.put("FromDWG", "dwg");
		actionKeywords.put("cmdOpenExcel", LabelBundle.lookup.getString("ExcelKeywords"));
		actionKeywords.put("cmdOpenPowerPoint", LabelBundle.lookup.getString("PowerPointKeywords"));
		// cmdOpenOffice gets a fixed, untranslated keyword list.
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
		actionKeywords.put(CommandIds.TEXT_FIELD, LabelBundle.lookup.getString("TextKeywords"));
		actionKeywords.put(CommandIds.CHECK_BOX, LabelBundle.lookup.getString("CheckKeywords"));
		actionKeywords.put(CommandIds.RADIO_BUTTON, LabelBundle.lookup.getString("RadioKeywords"));
		actionKeywords.put(CommandIds.COMBO_BOX, LabelBundle.lookup.getString("ComboKeywords"));
		actionKeywords.put(CommandIds.LIST_BOX, LabelBundle.lookup.getString("ListKeywords"));
		actionKeywords.put(CommandIds.PUSH_BUTTON, LabelBundle.lookup.getString("PushKeywords"));
		actionKeywords.put(CommandIds.SIGNATURE_FIELD, LabelBundle.lookup.getString("SigKeywords"));
		actionKeywords.put(CommandIds.IMAGE_BUTTON, LabelBundle.lookup.getString("ImgPushKeywords"));
		actionKeywords.put(CommandIds.DATE_FIELD, LabelBundle.lookup.getString("DateKeywords"));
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
		actionKeywords.put(Platform.hasSingleWindowMinimize() ? "Minimize" : "MinimizeAll", LabelBundle.lookup.getString("MinKeywords"));
		actionKeywords.put("CursorPosition", LabelBundle.lookup.getString("CursorKeywords"));
		actionKeywords.put("MiniToolbar", LabelBundle.lookup.getString("MiniBarKeywords"));

		actionKeywords.put("showattach", LabelBundle.lookup.getString("AttachPKeywords"));
		actionKeywords.put("showbookmarks", LabelBundle.lookup.getString("BookmarkPKeywords"));
		actionKeywords.put("showlayers", LabelBundle.lookup.getString("LayerPKeywords"));
		actionKeywords.put("showpages", LabelBundle.lookup.getString("PgsPKeywords"));
		actionKeywords.put("showsecurity", LabelBundle.lookup.getString("SecurityKeywords"));
		actionKeywords.put("showsignatures", LabelBundle.lookup.getString("SigsPKeywords"));
		actionKeywords.put("showtags", LabelBundle.lookup.getString("TagsPKeywords"));
		// showContentTree is put again at the end with ContentTreeKeywords, which replaces this
		// value.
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
		actionKeywords.put("showContentTree", LabelBundle.lookup.getString("ContentTreeKeywords"));
	}

	// Titles shown while cropping
	public static HashMap<String, String> cropLabels = new HashMap<String, String>();
	static {
		// getLabel prefers this table over actionLabels, so a CropPage row in a popup shows
		// DragAndCrop plus its shortcut text instead of the CropPages label.
		cropLabels.put("CropPage", LabelBundle.lookup.getString("DragAndCrop"));
	}

	/**
	 * Alternate titles for menu items
	 */
	public static HashMap<String, String> alternateTitles = new HashMap<String, String>();
	static {
		// getTitle prefers these shorter titles for ribbon buttons and menu items. createButton
		// also passes true as the second setToolTipText argument for any command with an entry
		// here.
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
		// Rotate buttons show Right and Left here, while their tooltips keep the longer
		// actionLabels text.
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
		// BatchConvert shows the literal PDF as its title.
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
		// Each value is a BaseIcon template. createButton and createMenuItem resize it with
		// copyWithSize(16), the title bar builder with iconSize and zoomto with 32, so the 16 or
		// 24 given here is not the displayed size. createToggleMenuPopup and addGroupItems use the
		// stored icon unchanged.
		icons.put("ShowPaywallFile", new UserIcon2(16));
		icons.put("ShowActionWizard", new ToolbarIcon(16, ToolbarIcon.actionIcon));
		icons.put("CreateNewAction", new ToolbarIcon(16, ToolbarIcon.actionNewIcon));
		icons.put("ManageActions", new ToolbarIcon(16, ToolbarIcon.actionManageIcon));
		icons.put("ShowSessions", new SessionIcon(16, SessionIcon.SESSIONS));

		icons.put("3D", new CubeIcon(16));
		icons.put("CreateTOC", new ListIcon(24));

		icons.put("pagefirst", new FirstLastIcon(16, FirstLastIcon.FIRST));
		icons.put("pageless", new NavigationArrowIcon(16, NavigationArrowIcon.PREVIOUS));
		icons.put("pagemore", new NavigationArrowIcon(16, NavigationArrowIcon.NEXT));
		icons.put("pagelast", new FirstLastIcon(16, FirstLastIcon.LAST));
		icons.put("previousview", new SearchIcon(16));
		icons.put("nextview", new SearchArrowIcon(16));

		// Signatures
		icons.put("FastSign", new ToolbarIcon(16, true));
		// Signature stamp management icons; ManageSecurityResources and Preferences also use
		// SettingsIcon2.
		icons.put("ManageSignatureStamps", new SettingsIcon2(16));
		icons.put("CreateSignatureStamp", new PencilPlusIcon(16));

		icons.put("Panels", new LayoutIcon(16));
		icons.put("show", new AnnotationIcon2(16, AnnotationIcon2.ELLIPSIS));
		icons.put("ToggleFullscreenMode", new ComputerIcon(16, ComputerIcon.TYPE_FULL_SCREEN));

		icons.put("showattach", new AttachIcon(16));
		icons.put("showbookmarks", new BookmarkIcon(false, 16));
		icons.put("showdestinations", new NewFolderIcon(16, false));
		icons.put("showsecurity", new BriefcaseIcon(16));
		icons.put("showlayers", new LayersIcon(16, false));
		icons.put("showpages", new ToolbarIcon(16));
		icons.put("showsignatures", new SignatureIcon(16));
		icons.put("showtags", new TagIcon(16));
		icons.put("showContentTree", new ItemTypeIcon(16, ItemTypeIcon.ALL, false));
		icons.put("showcomments", new AnnotationIcon2(16, AnnotationIcon2.ELLIPSIS));
		// showtoolchest passes BaseIcon.baseIconColor as an explicit color.
		icons.put("showtoolchest", new AnnotationIcon2(16, AnnotationIcon2.RECENT, BaseIcon.baseIconColor));

		// Form fields
		icons.put(CommandIds.TEXT_FIELD, new TextFieldIcon(16));
		// Form field icons keyed by CommandIds constants, matching the keys of formsTabItems and
		// actionLabels.
		icons.put(CommandIds.CHECK_BOX, new CheckBoxIcon(16));
		icons.put(CommandIds.RADIO_BUTTON, new RadioButtonIcon(16));
		icons.put(CommandIds.COMBO_BOX, new ComboIcon(16));
		icons.put(CommandIds.LIST_BOX, new ListBoxIcon(16));
		icons.put(CommandIds.PUSH_BUTTON, new PushIcon(16));
		icons.put(CommandIds.SIGNATURE_FIELD, new SignatureIcon(16));
		icons.put(CommandIds.IMAGE_BUTTON, new PictureFrameIcon(16));
		icons.put(CommandIds.DATE_FIELD, new CalendarDateIcon(16));

		icons.put("SetCalcOrder", new CalcOrderIcon(16));
		icons.put("DetectFormFields", new DocumentSparkIcon(16));
		icons.put("AutoTag", new FileIcon2(16));

		// File Tab
		icons.put("Undo", new UndoRedoIcon(16, false));
		// Redo uses the same UndoRedoIcon class as Undo with the flag set to true.
		icons.put("Redo", new UndoRedoIcon(16, true));
		icons.put("Properties", new ToolbarIcon(16, ToolbarIcon.gearIcon));
		icons.put("CreateFromFile", new FromFileIcon(16));
		icons.put("BatchMergeOpen", new ExtractPagesIcon(16, ExtractPagesIcon.FROM_MULT));
		icons.put("BatchMergeAppend", new ExtractPagesIcon(16, ExtractPagesIcon.FROM_MULT));
		
		icons.put("ScanDefault", new FixableIcon(16));
		icons.put("CreateNew", new ToolbarIcon(16, ToolbarIcon.newBlankIcon));
		icons.put("Open", new ToolIcon(16));
		// Save and SaveAs share EditDocumentIcon and differ only in the boolean argument.
		icons.put("Save", new EditDocumentIcon(24, false));
		icons.put("SaveAs", new EditDocumentIcon(24, true));
		icons.put("SaveAll", new FileIcon(24));
		icons.put("ReduceFileSize", new CropIcon(16, false));
		icons.put("Email", new MailIcon(24));
		icons.put("Close", new ToolIcon(16, ToolIcon.CLOSE));

		// Close and CloseAll share ToolIcon with different type constants.
		icons.put("CloseAll", new ToolIcon(16, ToolIcon.CLOSE_ALL));
		icons.put("Revert", new ToolbarIcon(16, ToolbarIcon.revertIcon));

		icons.put("Print", new PrintIcon(24));
		icons.put("CustomizeToolbars", new AddFavoriteIcon(true, 16));

		icons.put("Preferences", new SettingsIcon2(16));
		icons.put("Exit", new LogoutIcon(16));

		// Home Tab Items
		icons.put("StopSelect", new HandIcon(24));
		// Home tab icons at 24; createButton still resizes them to 16.
		icons.put("StartSelect", new TextHeightIcon(24));
		icons.put("editobjects", new SearchDocumentIcon(24));
		icons.put("snapshot", new CameraIcon2(24));
		icons.put("quicksearch", new ToolbarIcon(24, ToolbarIcon.searchIcon));

		icons.put("searchtext", new SessionIcon(24, SessionIcon.ADVANCED_SEARCH));
		icons.put("XodoSign", new SignIcon(16));

		// Comment Tab Items
		icons.put("TypeWriter", new AddIcon(24));
		// Comment tab icons; FreeText uses PrinterIcon and Underline TrayIcon.
		icons.put("Callout", new AlignmentIcon(16));
		icons.put("FreeText", new PrinterIcon(16));
		icons.put("Note", new AnnotationIcon2(16, AnnotationIcon2.STICKY_NOTE));
		icons.put("Highlight", new HighlightIcon(16));

		icons.put("Squiggly", new ScallopIcon(16));
		icons.put("StrikeOut", new ToolIcon2(16));
		icons.put("StrikeOutTextEdit", new PenIcon2(16));

		icons.put("Underline", new TrayIcon(16));
		icons.put("Caret", new CaretIcon(16));

		// Shape tool icons; the ContentAdd shapes below reuse the same classes, so both sets look
		// alike.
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

		// CreateStamp and ManageStamps share StampIcon with TRUE and FALSE, while Stamp uses the
		// 24-pixel form.
		icons.put("CreateStamp", new StampIcon(16, Boolean.TRUE));
		icons.put("ManageStamps", new StampIcon(16, Boolean.FALSE));
		icons.put("Distance", new ResizeIcon(16));
		icons.put("TapeMeasure", new CameraIcon(16)); 
		icons.put("Perimeter", new ThumbnailsIcon(16));
		icons.put("Area", new PagesLayoutIcon(16));

		// ChainLinkIcon is built with a null second argument.
		icons.put("Link", new ChainLinkIcon(16, null));
		icons.put("Sound", new SpeakerIcon(16));
		icons.put("AttachFile", new AttachIcon(16));

		icons.put("AttachFileAnnot", new DocumentIcon3(16));

		icons.put("ExportAnnots", new AnnotationIcon2(16, AnnotationIcon2.EXPORT));
		icons.put("ImportAnnots", new AnnotationIcon2(16, AnnotationIcon2.IMPORT));
				
		// FlattenAnnotsMenu and FlattenAnnots share SortArrowIcon, and UnflattenAnnots passes
		// true.
		icons.put("FlattenAnnotsMenu", new SortArrowIcon(16));
		icons.put("FlattenAnnots", new SortArrowIcon(16));
		icons.put("UnflattenAnnots", new SortArrowIcon(16, true));

		icons.put("DeleteAnnotsMenu", new TrashIcon(16));

		icons.put("hidecomments", new EyeIcon(16, true));
		// The fully qualified name is needed because a different class is imported under the
		// simple name UserIcon; addStampItems uses the imported one.
		icons.put("AnonymizeAnnots", new com.solvalio.pdfStudio.icons.UserIcon(16, Boolean.TRUE));

		// createButton and createMenuItem replace the ContentEdit icon with a new ItemTypeIcon
		// built from the saved edit-content mode.
		icons.put("ContentEdit", new ItemTypeIcon(16, ItemTypeIcon.ALL));

		// Edit Content Dropdown
		icons.put("ContentAddFreeText", new AddIcon(16, true));
		icons.put("ContentAddImage", new ImageIcon(16, true));
		icons.put("ContentAdd", new AnnotGroupIcon(16, Boolean.FALSE));
		// FixScan uses FixableIcon with true; ScanDefault uses the same class without it.
		icons.put("FixScan", new FixableIcon(24, true));

		// Document Tab
		icons.put("Redaction", new ChecklistIcon(16));
		// ApplyAllRedactions uses ChecklistIcon with true, Redaction the default.
		icons.put("ApplyAllRedactions", new ChecklistIcon(16, true));
		icons.put("OptimizeCreate", new OptimizeIcon(24));
		icons.put("PerformOCR", new PanelsIcon(24));

		icons.put("Imposition", new ImpositionIcon(16));

		icons.put("Preflight", new PrintIcon(24, true));

		icons.put("OutputPreview", new OutputPreviewIcon(16));
		icons.put("ConvertColors", new RefreshIcon(16));

		// Form data icons; ExportForm and ImportForm share ImportExportIcon with true and false.
		icons.put("ResetFields", new AnnotationIcon(16, AnnotationIcon.RESET_FORM));
		icons.put("ExportForm", new ImportExportIcon(16, true));
		icons.put("ImportForm", new ImportExportIcon(16, false));
		icons.put("FlattenFields", new SortArrowIcon(16));

		// Page Tab
		icons.put("CreateBookmark", new BookmarkIcon(true, 24));
		// Page tab icons mix ToolbarIcon type constants with dedicated classes.
		icons.put("HeaderCreate", new ToolbarIcon(24, ToolbarIcon.headFootIcon));
		icons.put("WatermarkCreate", new ToolbarIcon(16, ToolbarIcon.watermarkIcon));

		icons.put("InsertPages", new ToolbarIcon(24, ToolbarIcon.insertPagesIcon));
		icons.put("AddBlankPage", new ToolbarIcon(16, ToolbarIcon.newBlankIcon));
		icons.put("AppendSingleDocument", new PageOperationIcon(24, PageOperationIcon.APPEND));
		icons.put("ImportImages", new ImagePagesIcon(16));

		// RotatePages and BatchRotatePages both use RotatePagesIcon with false.
		icons.put("RotatePages", new RotatePagesIcon(16, false));
		icons.put("CropPage", new FileGridIcon(16));

		icons.put("DeletePages", new TrashIcon(16));
		icons.put("ExtractPages", new ExtractPagesIcon(24, ExtractPagesIcon.EXTRACT_PGS));
		icons.put("ReplacePages", new FolderTransferIcon(16));
		icons.put("ReversePages", new PageOperationIcon(16, PageOperationIcon.REVERSE));
		icons.put("SplitDocument", new SplitDocumentIcon(16));
		icons.put("ResizePage", new ToolbarIcon(16, ToolbarIcon.resizeIcon));
		icons.put("Templates", new ToolbarIcon(16, ToolbarIcon.templateIcon));
		icons.put("LabelPages", new TagIcon(16));

		// Convert Tab
		icons.put("cmdOpenImage", new ImagePagesIcon(24));
		// Office conversion icons share OfficeIcon with type constants.
		icons.put("cmdOpenWord", new OfficeIcon(24, OfficeIcon.TYPE_WORD));
		icons.put("FromSVG", new AnnotationIcon(24, AnnotationIcon.SVG));
		icons.put("FromDWG", new AnnotationIcon(24, AnnotationIcon.DWG));
		icons.put("cmdOpenExcel", new OfficeIcon(24, OfficeIcon.TYPE_EXCEL));
		icons.put("cmdOpenPowerPoint", new OfficeIcon(24, OfficeIcon.TYPE_PPT));
		icons.put("cmdOpenOffice", new FromFileIcon(24));

		// Extraction icons use AnnotationIcon type constants at 24.
		icons.put("ExtractText", new AnnotationIcon(24, AnnotationIcon.TEXT));
		icons.put("ExtractRichText", new AnnotationIcon(24, AnnotationIcon.RICH_TEXT));
		icons.put("ExportImages", new ArchiveIcon(24));
		icons.put("RasterizePDF", new CalendarGridIcon(16));
		icons.put("ExportAllImages", new ImageFileIcon(24));

		icons.put("SaveAsLinearized", new ToolbarIcon(24, ToolbarIcon.fastWebIcon));
		icons.put("SaveAsSVG", new DocumentTextIcon(24));
		icons.put("SaveAsHTML", new ToolbarIcon(24, ToolbarIcon.html5Icon));

		// Save-as format icons share ToolbarIcon type constants; the batch PDF/A and PDF/X entries
		// reuse the same constants.
		icons.put("SaveAsWord", new ToolbarIcon(16, ToolbarIcon.wordIcon));
		icons.put("ConvertToExcel", new ToolbarIcon(16, ToolbarIcon.excelIcon));
		icons.put("ConvertToPPT", new ToolbarIcon(16, ToolbarIcon.pptIcon));
		icons.put("SaveAsPDFA", new ToolbarIcon(16, ToolbarIcon.pdfaIcon));
		icons.put("SaveAsPDFX", new ToolbarIcon(16, ToolbarIcon.pdfxIcon));

		// Viewer Convert Section
		icons.put("ViewerSaveAsWordLocked", new SecureDocumentIcon(24, true));
		// The boolean argument is true for these Locked keys and false for the ViewerTo keys that
		// share the same icon classes further down.
		icons.put("ViewerConvertToExcelLocked", new BadgeIcon(24, true));
		icons.put("ViewerConvertToPPTLocked", new TextIcon(24, true));
		icons.put("ViewerSaveAsPDFALocked", new DocumentIcon(24, true));
		icons.put("ViewerSaveAsPDFXLocked", new PdfxIcon(24, true));
		icons.put("ViewerExportImagesLocked", new LockIcon(24, true));

		// Viewer Edit section
		icons.put("ViewerEditImagesLocked", new PhotoLockIcon(24));
		// Locked edit icons use dedicated lock classes at 24.
		icons.put("ViewerEditTextLocked", new LockedFileAddIcon(24));
		icons.put("ViewerRedactPDFLocked", new ListLockIcon(24));

		// Security Tab
		icons.put("Security", new AnnotationIcon(16, AnnotationIcon.LOCK));
		// DocProps icons are ToolbarIcon type constants, reused by BatchInitialView.
		icons.put("DocPropsInitView", new ToolbarIcon(16, ToolbarIcon.initViewIcon));
		icons.put("DocPropsFonts", new ToolbarIcon(16, ToolbarIcon.fontsIcon));
		icons.put("DocPropsJavaScript", new ToolbarIcon(16, ToolbarIcon.javaScriptIcon));

		// Security tab icons; Timestamp uses the boolean AnnotationIcon constructor,
		// TimestampServers a type constant.
		icons.put("Sanitize", new AnnotationIcon(24, AnnotationIcon.SANITIZE));
		icons.put("SignDocument", new ToolbarIcon(24, ToolbarIcon.signIcon));
		icons.put("Timestamp", new AnnotationIcon(24, true));
		icons.put("CertifyDocument", new CertificateIcon(24));
		icons.put("DigitalIDs", new FingerprintIcon(16));
		icons.put("TimestampServers", new AnnotationIcon(16, AnnotationIcon.TIMESTAMP));
		icons.put("TrustedCerts", new ShieldDocIcon(16));
		icons.put("ManageSecurityResources", new SettingsIcon2(16));
		
		// View tab toggle icons; loupe uses CrosshairIcon.
		icons.put("ToggleReadMode", new HalfCircleIcon(16));
		icons.put("ReadOutLoud", new AnnotationIcon(16, AnnotationIcon.READ_OUTLOUD));
		icons.put("loupe", new CrosshairIcon(24));
		icons.put("panandzoom", new AnnotationIcon(24, AnnotationIcon.PAN_AND_ZOOM));
		icons.put("ToggleTouch", new FingerprintIcon2(24));
		icons.put("invertcolors", new InvertColorsIcon(16));
		icons.put("ToggleRulers", new ListFolderIcon(16));
		icons.put("ToggleGrid", new TableIcon(16));
		icons.put("HighlightFields", new ToolbarIcon(16, ToolbarIcon.highlightFieldsIcon));
		icons.put("ShowTabNumbers", new DrawerIcon2(16));
		icons.put("CursorPosition", new CursorPositionIcon(16));
		icons.put("MiniToolbar", new SettingsIcon(16));
		icons.put("EnhanceLines", new EnhanceLinesIcon(16));
		
		// Compare icons; Compare and CompareSideBySide both use PagesIcon.
		icons.put("CompareSideBySide", new PagesIcon(16));
		icons.put("CompareLayers", new PageOperationIcon(16, PageOperationIcon.OVERLAY));
		icons.put("CompareSemanticText", new CompareIcon(16, Boolean.FALSE));
		icons.put("Compare", new PagesIcon(16));
		icons.put("CompareSplitView", new SplitIcon(16, Boolean.TRUE));
		
		// View Tab
		icons.put("fitwidth", new ToolbarIcon(24, ToolbarIcon.fitWidthIcon));
		icons.put("fitpage", new ToolbarIcon(24, ToolbarIcon.fitPageIcon));
		icons.put("actualsize", new ToolbarIcon(24, ToolbarIcon.fitActualIcon));
		// zoomto and magmore share ZoomIcon with TRUE, and magless uses FALSE; a zoomto control
		// takes the magmore icon at 32.
		icons.put("zoomto", new ZoomIcon(24, Boolean.TRUE));
		icons.put("magmore", new ZoomIcon(24, Boolean.TRUE)); 
		icons.put("magless", new ZoomIcon(24, Boolean.FALSE)); 
		icons.put("magrect", new SearchIcon2(24));

		// PM and PMContinuous both use SplitIcon with a null second argument.
		icons.put("PM", new SplitIcon(24, null));
		icons.put("PMSingle", new AnnotationIcon(24, AnnotationIcon.PM_SINGLE));
		icons.put("PMContinuous", new SplitIcon(24, null));
		icons.put("PMFacing", new CompareIcon(24));
		icons.put("PMFacingCont", new BookIcon(24));
		icons.put("PMCover", new CompareIcon(24, Boolean.TRUE));
		icons.put("PMCoverContinuous", new BookIcon(24, true));
		icons.put("rotatecw", new RotateIcon(24, false));
		icons.put("rotateccw", new RotateIcon(24, true));
		icons.put("Cascade", new CascadeIcon(16));
		
		// Tile and TileVertical both use TileIcon with false, TileHorizontal with true.
		icons.put("Tile", new TileIcon(16, false));
		icons.put("TileHorizontal", new TileIcon(16, true));
		icons.put("TileVertical", new TileIcon(16, false));
		// Both minimize keys get the same icon, so whichever one the platform test picks finds an
		// entry.
		icons.put("MinimizeAll", new CropIcon(16, false));
		icons.put("Minimize", new CropIcon(16, false));

		// BatchTab
		icons.put("BatchDeleteComments", new TrashIcon(16));
		// Batch tab icons mostly reuse the classes of the matching single-document commands at 16.
		icons.put("BatchExportComments", new AnnotationIcon2(16, AnnotationIcon2.EXPORT));
		icons.put("BatchFlattenComments", new SortArrowIcon(16));

		icons.put("BatchConvert", new ToolbarIcon(24, ToolbarIcon.pdfIcon));
		icons.put("BatchPDFA", new ToolbarIcon(16, ToolbarIcon.pdfaIcon));
		icons.put("BatchPDFX", new ToolbarIcon(16, ToolbarIcon.pdfxIcon));
		icons.put("ExtractBatch", new AnnotationIcon(16, AnnotationIcon.TEXT));

		icons.put("BatchHeader", new ToolbarIcon(16, ToolbarIcon.headFootIcon));
		icons.put("BatchWatermark", new ToolbarIcon(16, ToolbarIcon.watermarkIcon));

		icons.put("BatchCrop", new FileGridIcon(16));
		icons.put("BatchDeletePages", new TrashIcon(16));
		icons.put("BatchMerge", new ExtractPagesIcon(16, ExtractPagesIcon.FROM_MULT));
		icons.put("BatchOCR", new PanelsIcon(16));
		icons.put("BatchResize", new ToolbarIcon(16, ToolbarIcon.resizeIcon));
		icons.put("BatchRotatePages", new RotatePagesIcon(16, false));

		icons.put("BatchInitialView", new ToolbarIcon(16, ToolbarIcon.initViewIcon));
		icons.put("BatchSplit", new SplitDocumentIcon(16));
		icons.put("BatchOptimize", new OptimizeIcon(16));
		icons.put("BatchSign", new ToolbarIcon(16, ToolbarIcon.signIcon));
		icons.put("BatchPreflight", new PrintIcon(16, true));

		icons.put("BatchExportForm", new ImportExportIcon(16, true));
		icons.put("BatchFlattenFields", new SortArrowIcon(16));
		icons.put("BatchResetFields", new AnnotationIcon(16, AnnotationIcon.RESET_FORM));

		icons.put("ImageBatch", new ArchiveIcon(24));
		icons.put("RasterizeBatch", new CalendarGridIcon(16));
		icons.put("BatchSVG", new DocumentTextIcon(16));
		icons.put("BatchHTML", new ToolbarIcon(16, ToolbarIcon.html5Icon));

		icons.put("PrintBatch", new PrintIcon(16));
		icons.put("SecureBatch", new AnnotationIcon(16, AnnotationIcon.LOCK));

		// Help icons; About uses BoxIcon at 24 with true.
		icons.put("ShowHelp", new PageIcon(16));
		icons.put("ShowKB", new ComputerIcon(16, ComputerIcon.TYPE_KNOWLEDGE_BASE));
		icons.put("ShowHints", new FolderIcon3(16));
		icons.put("Support", new AnnotationIcon2(16, AnnotationIcon2.HELP));
		icons.put("About", new BoxIcon(24, true));
		icons.put("UpdateCheck", new ContainerIcon(16, true));

		icons.put("License", new PasswordIcon(16, null));
		icons.put("RemoveDemoWatermark", new AnnotationIcon(24, 11));
		icons.put("OpenNewToolbarFeedback", new FeedbackIcon(24));
		// Viewer convert icons; the ViewerTo image formats all use LockIcon(16, false).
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
		// Keys are localized tab names, so two tabs whose names translate to the same string would
		// share one entry, the later put winning. Values are the tab tables themselves: Secure
		// maps to secureQuickAccessItems and Batch to batchActions. Insertion order is kept.
		tabMenus.put(Localizer.AnnotationStrings.getString("File"), fileTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Home"), homeTabItems);
		tabMenus.put(Messages.getString("Comment"), commentTabItems);
		tabMenus.put(Localizer.AnnotationStrings.getString("Document"), documentTabItems);
		tabMenus.put(Localizer.AnnotationStrings.getString("Pages"), pagesTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Convert"), convertTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Forms"), formsTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Secure"), secureQuickAccessItems);
		tabMenus.put(Messages.getString("View"), viewTabItems);
		tabMenus.put(LabelBundle.lookup.getString("Batch"), batchActions);
		tabMenus.put(Messages.getString("Help"), helpTabItems);
		// buttonStates becomes this same map object, so isCustomizable, which iterates
		// buttonStates, sees exactly these tab tables.
		buttonStates = tabMenus;
	}

	public static Vector<String> tabNames = new Vector<String>();
	static {
		// Five of the tab names, File, Home, Comment, View and Help, read with the same bundle
		// keys as in tabMenus so the strings equal its keys.
		tabNames.add(Localizer.AnnotationStrings.getString("File"));
		tabNames.add(LabelBundle.lookup.getString("Home"));
		tabNames.add(Messages.getString("Comment"));
		tabNames.add(Messages.getString("View"));
		tabNames.add(Messages.getString("Help"));
	}

	// Access keys of menu items
	private static HashMap<String, String> accessKeys = new HashMap<String, String>();
	static {
		// createButton sets these as flamingo action key tips; Email gets the two-letter tip EP.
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
		// Rows in display order. The literal QASeparator becomes a separator in buildPopupCallback
		// and populateMenu; every other row is looked up in the label and icon tables. Any key
		// here makes createButton give the command a popup and makes hasSubmenu return true.
		dropdownSubitems.put("XodoSign", new Vector<String>(Arrays.asList(new String[] { "XodoSignSign", "XodoSignEmail", "XodoSignLogout" })));

		dropdownSubitems.put("CreateStamp", new Vector<String>(Arrays.asList(new String[] { "CreateTextStamp", "CreateImageStamp", "CreatePDFStamp", "CreateCustomStamp" })));
		// Link lists itself first, so the first row of its dropdown runs the same command as the
		// button.
		dropdownSubitems.put("Link", new Vector<String>(Arrays.asList(new String[] { "Link", "QASeparator", "AutoCreateLink", "RemoveAllLinks" })));
		dropdownSubitems.put("AttachFile", new Vector<String>(Arrays.asList(new String[] { "AttachFile", "AttachFileAnnot" })));

		// Two QASeparator markers split the export rows into three groups: FDF and XFDF, the four
		// file formats, and highlighted text.
		dropdownSubitems.put("ExportAnnots", new Vector<String>(Arrays.asList(
				new String[] { "ExportAnnotsFDF", "ExportAnnotsXFDF", "QASeparator", "ExportAnnotsText", "ExportAnnotsXML", "ExportAnnotsCSV", "ExportAnnotsPDF", "QASeparator", "ExportHighlightedText" })));
		dropdownSubitems.put("ImportAnnots", new Vector<String>(Arrays.asList(new String[] { "ImportAnnotsFDF", "ImportAnnotsXFDF", "ImportAnnotsPDF" })));

		dropdownSubitems.put("FlattenAnnotsMenu", new Vector<String>(Arrays.asList(new String[] { "FlattenAnnots", "UnflattenAnnots" })));
		dropdownSubitems.put("DeleteAnnotsMenu", new Vector<String>(Arrays.asList(new String[] { "DeletePageAnnots", "DeleteAnnots" })));

		// The leading ContentEdit16 row is set off by a separator from the four single-type rows;
		// all five are quick-access toggles.
		dropdownSubitems.put("ContentEdit",
				new Vector<String>(Arrays.asList(new String[] { "ContentEdit16", "QASeparator", "ContentEdit1", "ContentEdit2", "ContentEdit4", "ContentEdit8" })));
		// Same ids as annotationItems' ContentAdd entries, so outside dialogs these rows become
		// ClickableMenuButtons.
		dropdownSubitems.put("ContentAdd", new Vector<String>(Arrays.asList(
				new String[] { "ContentAddCircle", "ContentAddSquare", "ContentAddPolyline", "ContentAddPolygon", "ContentAddCloud", "ContentAddLine", "ContentAddArrow", "ContentAddPencil" })));

		// Redaction lists itself first, then ApplyAllRedactions.
		dropdownSubitems.put("Redaction", new Vector<String>(Arrays.asList(new String[] { "Redaction", "ApplyAllRedactions" })));

		// Preflight is the only parent in nestedMenuItems, so PDF/A, PDF/UAMenuItem and PDF/X open
		// their own lists sideward, and "Preflight..." is a plain row.
		dropdownSubitems.put("Preflight", new Vector<String>(Arrays.asList(new String[] { "Preflight...", "QASeparator", "PDF/A", "PDF/UAMenuItem", "PDF/X" })));
		// Validation rows, a separator, then five conversion rows; this list omits the
		// SaveAsPDFA1A, 2A and 3A conversions that the SaveAsPDFA list has.
		dropdownSubitems.put("PDF/A",
				new Vector<String>(Arrays.asList(new String[] { "PDF/A-1a", "PDF/A-1b", "PDF/A-2b", "PDF/A-2u", "PDF/A-3b", "PDF/A-3u", "PDF/A-3b ZUGFeRD", "QASeparator", "SaveAsPDFA1B", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3B", "SaveAsPDFA3U"})));
		dropdownSubitems.put("PDF/UAMenuItem",
				new Vector<String>(Arrays.asList(new String[] { "PDF/UA" })));
		dropdownSubitems.put("PDF/X", new Vector<String>(Arrays.asList(
				new String[] { "PDF/X-1a:2001", "PDF/X-1a:2003", "PDF/X-3:2002", "PDF/X-3:2003", "PDF/X-4", "PDF/X-4p", "PDF/X-5g", "PDF/X-5gp", "QASeparator", "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" })));

		dropdownSubitems.put("ExportForm", new Vector<String>(
				Arrays.asList(new String[] { "ExportFormFDF", "ExportFormXFDF", "ExportFormXDP", "ExportFormXML", "ExportFormCSV", "ExportFormText" })));
		dropdownSubitems.put("ImportForm", new Vector<String>(Arrays.asList(new String[] { "ImportFormFDF", "ImportFormXFDF", "ImportFormXDP" })));

		dropdownSubitems.put("CreateBookmark", new Vector<String>(Arrays.asList(new String[] { "CreateBookmark", "AutoCreateBookmark" })));
		// ScanDefault here becomes a sideward scan popup in buildPopupCallback and may become a
		// scan submenu in populateMenu when scan entries exist.
		dropdownSubitems.put("InsertPages", new Vector<String>(Arrays.asList(
				new String[] { "AddBlankPage", "AppendSingleDocument", "BatchMergeAppend", "InsertPages", "ImportImages", "ScanDefault" })));

		// CropPage lists itself, then the CropPages margins row.
		dropdownSubitems.put("CropPage", new Vector<String>(Arrays.asList(new String[] { "CropPage", "CropPages" })));
		// cmdOpenImage lists itself, then ImportImages.
		dropdownSubitems.put("cmdOpenImage", new Vector<String>(Arrays.asList(new String[] { "cmdOpenImage", "ImportImages" })));
		
		// Convert Tab
		dropdownSubitems.put("ExportImages", new Vector<String>(Arrays.asList(
				new String[] { "ExportImagesJPEG", "ExportImagesPNG", "ExportImagesTIFF", "ExportImagesGIF", "QASeparator", "ExportAllImages", "RasterizePDF" })));
		// Every SaveAsPDFA row has SaveAsPDFA as its only parent, which is FLAG_ON on the Convert
		// tab.
		dropdownSubitems.put("SaveAsPDFA", new Vector<String>(Arrays.asList(
				new String[] { "SaveAsPDFA1A", "SaveAsPDFA1B", "SaveAsPDFA2A", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3A", "SaveAsPDFA3B", "SaveAsPDFA3U" })));
		dropdownSubitems.put("SaveAsPDFX", new Vector<String>(
				Arrays.asList(new String[] { "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" })));

		// Same two rows as the CertifyDocument group in groupedSubitems.
		dropdownSubitems.put("CertifyDocument", new Vector<String>(Arrays.asList(new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" })));

		// The zoomto control itself runs magmore; its list starts with magmore, magless and
		// magrect, then a separator and the fixed percentages.
		dropdownSubitems.put("zoomto", new Vector<String>(Arrays.asList(
				new String[] { "magmore", "magless", "magrect", "QASeparator", "zoomto6400%", "zoomto3200%", "zoomto1600%", "zoomto800%", "zoomto400%", "zoomto200%", "zoomto150%", "zoomto125%", "zoomto100%", "zoomto75%",
						"zoomto50%", "zoomto25%", "zoomto10%" })));
		// Adds loupe and panandzoom after the magnify rows. Those two and magrect are quick-access
		// items, so a popup shows them only if the ribbon already has ButtonModels for them.
		dropdownSubitems.put("zoomtoExtra", new Vector<String>(Arrays.asList(
				new String[] { "magmore", "magless", "magrect", "loupe", "panandzoom", "QASeparator", "zoomto6400%", "zoomto3200%", "zoomto1600%", "zoomto800%", "zoomto400%", "zoomto200%", "zoomto150%", "zoomto125%", "zoomto100%", "zoomto75%",
						"zoomto50%", "zoomto25%", "zoomto10%" })));
		// All six page layout rows are quick-access toggles linked to the ribbon's models.
		dropdownSubitems.put("PM",
				new Vector<String>(Arrays.asList(new String[] { "PMSingle", "PMContinuous", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous" })));
		dropdownSubitems.put("Tile", new Vector<String>(Arrays.asList(new String[] { "TileHorizontal", "TileVertical" })));
		// Minimize lists itself and MinimizeAll, whichever key the platform test put on the View
		// tab.
		dropdownSubitems.put("Minimize", new Vector<String>(Arrays.asList(new String[] { "Minimize", "MinimizeAll" })));
		dropdownSubitems.put("RemoveDemoWatermark", new Vector<String>(Arrays.asList(new String[] { "RemoveDemoWatermark", "RemoveDemoWatermarkBatch" })));
		// Panel toggles; the separator sets the comment and tool chest panels apart from the
		// document panels.
		dropdownSubitems.put("Panels", new Vector<String>(
				Arrays.asList(new String[] { "showattach", "showbookmarks", "showdestinations", "showlayers", "showpages", "showsecurity", "showsignatures", "showContentTree", "showtags", "QASeparator", "showcomments", "showtoolchest" })));
		dropdownSubitems.put("show", new Vector<String>(Arrays.asList(new String[] { "showcomments", "hidecomments", "MiniToolbar" })));
		dropdownSubitems.put("Compare", new Vector<String>(Arrays.asList(new String[] { "CompareLayers", "CompareSideBySide", "CompareSemanticText" })));
		// Gives the File tab Properties command a dropdown of the three DocProps rows.
		dropdownSubitems.put("Properties", new Vector<String>(Arrays.asList(new String[] { "DocPropsInitView", "DocPropsFonts", "DocPropsJavaScript" })));
		// Selection groups the text and object selection tools; both are quick-access toggles.
		dropdownSubitems.put("Selection", new Vector<String>(Arrays.asList(new String[] { "StartSelect", "editobjects" })));

		// Same three ids as the fitwidth group in groupedSubitems.
		dropdownSubitems.put("fit", new Vector<String>(Arrays.asList(new String[] { "fitwidth", "fitpage", "actualsize" })));
	}

	// Drop down items whose sub items have drop downs of their own
	public static Vector<String> nestedMenuItems = new Vector<String>();
	static {
		// Only Preflight. A sub item gets its own nested popup or JMenu only when its parent is
		// listed here and it has its own dropdownSubitems entry.
		nestedMenuItems.add("Preflight");
		// dropdownMenus2 becomes this same vector, so adding to either name changes both.
		dropdownMenus2 = nestedMenuItems;
	}

	/**
	 * Extra menu entries attached to a menu item
	 */
	public static HashMap<String, Vector<String>> customMenuItems = new HashMap<String, Vector<String>>();
	static {
		// The first entry of each list labels the row that runs the key command itself and becomes
		// the prefix of profile rows. For HeaderCreate, the Add row fires HeaderCreate, the Remove
		// row fires HeaderRemove, and a profile named P fires CustomHeaderP.
		customMenuItems.put("SplitDocument", new Vector<String>(Arrays.asList(new String[] { "CustomSplit" })));
		customMenuItems.put("HeaderCreate", new Vector<String>(Arrays.asList(new String[] { "CustomHeader", "HeaderRemove" })));
		customMenuItems.put("WatermarkCreate", new Vector<String>(Arrays.asList(new String[] { "CustomWatermark", "WatermarkRemove" })));
		customMenuItems.put("OptimizeCreate", new Vector<String>(Arrays.asList(new String[] { "CustomOptimize", "Audit" })));
		customMenuItems.put("Imposition", new Vector<String>(Arrays.asList(new String[] { "ImpositionProfile" })));
		customMenuItems.put("FixScan", new Vector<String>(Arrays.asList(new String[] { "FixScanCustom" })));
		customMenuItems.put("CreateTOC", new Vector<String>(Arrays.asList(new String[] { "CreateTOC" })));
		
		// createToggleMenuPopup and addGroupItems list these two after the action sequences and
		// give each its own id as action command, without the first-entry rule.
		customMenuItems.put("ShowActionWizard", new Vector<String>(Arrays.asList(new String[] { "CreateNewAction", "ManageActions" })));
		
		// Keyed by a CommandIds constant, so this entry follows whatever value that
		// constant holds.
		customMenuItems.put(CommandIds.TEXT_FIELD, new Vector<String>(Arrays.asList(new String[] { "CustomFormat" })));
	};
	
	/**
	 * Builders pass !contains as imageMode, so the dropdowns of these three commands are built
	 * without row icons; a ContentEdit popup row gets a null icon.
	 */
	public static Vector<String> compactHiddenItems = new Vector<String>();
	static{
		compactHiddenItems.add("RemoveDemoWatermark");
		compactHiddenItems.add("Minimize");
		compactHiddenItems.add("ContentEdit");
	}
	
	/**
	 * Dropdown commands listed here become POPUP_ONLY buttons that open the popup from any part of
	 * the button. Other dropdown commands become ACTION_AND_POPUP_MAIN_ACTION, where the main area
	 * runs the command and a separate area opens the popup.
	 */
	private static Vector<String> largeIconItems = new Vector<String>();
	static{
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
		// For a non-frame ribbon button, createButton builds a MouseAwareToggleButton wired to the
		// ribbon popup listener. In buildPopupCallback, outside dialogs, the row becomes a
		// ClickableMenuButton instead of a plain menu button.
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
		
		// Text markup tools; also listed in editModeItems.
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
		
		// Stamp is both an annotation tool and the owner of the shared Stamp popup.
		annotationItems.add("Stamp");
		
		annotationItems.add("Distance");
		annotationItems.add("Perimeter");
		annotationItems.add("Area");
		
		// Redaction is treated as an annotation tool as well as an edit-mode item.
		annotationItems.add("Redaction");
	}
	
	/**
	 * Commands shown as toggle buttons or check box menu items.
	 */
	public static Vector<String> quickAccessItems = new Vector<String>();
	static{
		// createButton makes these JCommandToggleButtons, createMenuItem JCheckBoxMenuItems and
		// popups toggle rows, each starting from and linked to
		// ribbon.getButtonModels().get(command), so that model must exist before a button or menu
		// item is built. When a command is also in annotationItems, createButton's annotation
		// branch wins for non-frame buttons.
		quickAccessItems.add("ContentAddFreeText");
		quickAccessItems.add("ContentAddImage");
		quickAccessItems.add("ContentAdd");
		quickAccessItems.add("ContentEdit");
		quickAccessItems.add("ContentEdit16");
		quickAccessItems.add("ContentEdit1");
		quickAccessItems.add("ContentEdit2");
		quickAccessItems.add("ContentEdit4");
		quickAccessItems.add("ContentEdit8");
		
		// Display toggles and the six page layout modes.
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
		
		// View mode and panel toggles.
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
		
		// Selection tools; they are also in editModeItems, so their ribbon toggles join the group
		// toggle set.
		quickAccessItems.add("StopSelect");
		quickAccessItems.add("StartSelect");
		quickAccessItems.add("editobjects");
		quickAccessItems.add("snapshot");
		
		quickAccessItems.add("Link");
		quickAccessItems.add("Sound");
		quickAccessItems.add("loupe");
		quickAccessItems.add("EnhanceLines");
		
		// TapeMeasure is a toggle here while Distance, Perimeter and Area are annotation tools.
		quickAccessItems.add("TapeMeasure");
	}
	
	// Form field creation commands
	public static Vector<String> formCommands = new Vector<String>();
	static{
		// Buttons for these get the form field helper as mouse listener. On the Forms group they
		// also get it as action listener; elsewhere they use the menu layout's task listener when
		// there is one, else the host.
		formCommands.add(CommandIds.TEXT_FIELD);
		formCommands.add(CommandIds.DATE_FIELD);
		formCommands.add(CommandIds.CHECK_BOX);
		formCommands.add(CommandIds.RADIO_BUTTON);
		formCommands.add(CommandIds.COMBO_BOX);
		formCommands.add(CommandIds.LIST_BOX);
		formCommands.add(CommandIds.PUSH_BUTTON);
		formCommands.add(CommandIds.IMAGE_BUTTON);
		formCommands.add(CommandIds.SIGNATURE_FIELD);
	}
	
	// Tools that edit the document content
	public static Vector<String> editModeItems = new Vector<String>();
	static{
		// Each entry is also in annotationItems or quickAccessItems. For a non-frame button,
		// createButton maps the ribbon's ButtonModel to the button's model per group and casts the
		// button to JCommandToggleButton for the ribbon's toggle group.
		editModeItems.add("Redaction");
		editModeItems.add("ContentEdit");
		
		// View and selection tools.
		editModeItems.add("magrect");
		editModeItems.add("StopSelect");
		editModeItems.add("StartSelect");
		editModeItems.add("editobjects");
		editModeItems.add("snapshot");
		
		// Markup and drawing tools, matching the annotationItems entries.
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
		
		// Link, Sound and loupe come from quickAccessItems rather than annotationItems.
		editModeItems.add("Link");
		editModeItems.add("Sound");
		editModeItems.add("loupe");
		
		// Content tools; ContentAdd is the quick-access entry, the other two annotation entries.
		editModeItems.add("ContentAddFreeText");
		editModeItems.add("ContentAddImage");
		editModeItems.add("ContentAdd");
	}
	
	// These commands are excluded from user customizations
	private static Vector<String> nonStickyCommands = new Vector<String>();
	static{
		// isCustomizable returns false for every id here, ahead of the prefix tests.
		nonStickyCommands.add("pagefirst");
		nonStickyCommands.add("pageless");
		nonStickyCommands.add("pagemore");
		nonStickyCommands.add("pagelast");
		nonStickyCommands.add("previousview");
		nonStickyCommands.add("nextview");
		
		// PrintStudio and PrintNative are also the action commands of the print popup rows built
		// below.
		nonStickyCommands.add("PrintStudio");
		nonStickyCommands.add("PrintNative");
		nonStickyCommands.add("CmdLog");
		nonStickyCommands.add("BuyNow");
		nonStickyCommands.add("Resize");
		nonStickyCommands.add("Align");
		
		// The signature stamp commands are excluded here as well as by their tab flags.
		nonStickyCommands.add("CreateSignatureStamp");
		nonStickyCommands.add("ManageSignatureStamps");
		
		nonStickyCommands.add("CustomizeToolbars");
	}
	
	/**
	 * These items will be combined in the menu into one item
	 */
	public static LinkedHashMap<String, Vector<String>> groupedSubitems = new LinkedHashMap<String, Vector<String>>();
	static{
		// Each key is the first member of its own list, except ContentAdd, Compare and
		// CertifyDocument, whose lists hold only their sub commands.
		groupedSubitems.put("fitwidth", new Vector<String>(Arrays.asList(new String[] { "fitwidth", "fitpage", "actualsize" })));
		groupedSubitems.put("PMSingle", new Vector<String>(Arrays.asList(new String[] { "PMSingle", "PMContinuous", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous" })));
		
		groupedSubitems.put("Highlight", new Vector<String>(Arrays.asList(
				new String[] { "Highlight", "Squiggly", "Underline", "StrikeOut", "StrikeOutTextEdit", "Caret" })));
		groupedSubitems.put("TapeMeasure", new Vector<String>(Arrays.asList(
				new String[] { "TapeMeasure", "Distance", "Perimeter", "Area" })));
		groupedSubitems.put("ContentAdd", new Vector<String>(Arrays.asList(new String[] { "ContentAddCircle", "ContentAddSquare", "ContentAddPolyline", "ContentAddPolygon", "ContentAddCloud", "ContentAddLine", "ContentAddArrow", "ContentAddPencil" })));
		groupedSubitems.put("Compare", new Vector<String>(Arrays.asList(new String[] { "CompareLayers", "CompareSemanticText", "CompareSideBySide" })));
		groupedSubitems.put("CertifyDocument", new Vector<String>(Arrays.asList(new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" })));
	}

	// Shared icon resources
	static {
		// Runs after every table above; only iconSize is scaled by ThemeSettings.
		iconSize = ThemeSettings.scale(16);
		// Built with the unscaled size 16, not with iconSize.
		activeIcon = new CheckIcon(16);
		// Kept at 16 like activeIcon, so checked and unchecked print entries reserve the same
		// space.
		blankIcon = new EmptyResizableIcon(16);
	}

	/**
	 * Returns true if the passed in command belongs to an area of the ribbon that
	 * users can customize.
	 */
	public static boolean isCustomizable(String command) {
		// Finds the dropdown that lists this command as a sub item. dropdownSubitems is a HashMap,
		// so for a command in several lists, such as showcomments in both Panels and show, which
		// parent is found depends on hash order.
		String superMenu = null;
		for (String keySet : dropdownSubitems.keySet()) {
			if (dropdownSubitems.get(keySet).contains(command)) {
				superMenu = keySet;
				break;
			}
		}

		// Every tab table is checked, and an unset or off entry in any of them rejects the
		// command. The == tests work because the tables store the constants themselves: null, and
		// Boolean.FALSE, the cached box for false. AutoCreateLink is in no tab table, but its
		// parent Link is FLAG_OFF, so the result is false.
		for (String sett : buttonStates.keySet()) {
			HashMap<String, Boolean> buttonstateSet = buttonStates.get(sett);
			if (buttonstateSet.containsKey(command)) {
				if (buttonstateSet.get(command) == FLAG_UNSET || buttonstateSet.get(command) == FLAG_OFF) {
					return false;
				}
			}

			// Applies the same rule to the parent dropdown, so sub items inherit a parent's
			// refusal; a parent absent from a table is skipped there.
			if (superMenu != null && buttonstateSet.containsKey(superMenu)) {
				if (buttonstateSet.get(superMenu) == FLAG_UNSET || buttonstateSet.get(superMenu) == FLAG_OFF) {
					return false;
				}
			}
		}

		// Color.class.getName() is java.awt.Color, so ids starting with that class name are
		// refused along with the three fixed prefixes. ResizePage, FLAG_ON with no parent, no
		// prefix match and not listed in nonStickyCommands, reaches the final true.
		if (nonStickyCommands.contains(command) || command.startsWith(Color.class.getName()) || //
				command.startsWith("ToolSticky") || command.startsWith("CustomStamp") || command.startsWith("ToolProperties")) {

			// Some buttons are not customizable, so we don't give users the shortcut to
			// customize them by holding down the ctrl/meta key and right clicking on them.
			return false;
		}

		// didnt match any of the above.
		return true;
	}

	/**
	 * Creates a ribbon button for the given command. A frame button is created
	 * without a title and registered by its command name.
	 */
	public static JCommandButton createButton(String command, final ViewerHost host, final RibbonManager ribbon, boolean frameButton, String associatedGroup) {
		if (ribbon.getComponentLists().get(command) != null) {
			for (JComponent component : (Vector<JComponent>) (Vector) ribbon.getComponentLists().get(command)) {
				boolean isCommandButton = component instanceof JCommandButton;
			}
		}

		// The Open frame button is not built here: the settings' Open button is registered under
		// Open and the frame's own Open command button is returned, so none of the setup below
		// applies to it.
		if (command == "Open" && frameButton) {
			ribbon.getComponentsByCommand().put(command, host.getAppSettings().getOpenButton());
			return ribbon.getFrame().getOpenCommandButton();
		} else {
			// Only non-frame buttons get the listener that counts clicks in
			// UsageStats.buttonClicks; for frame buttons l stays null.
			PopupActionListener l = null;
			if (!frameButton) {
				l = new PopupActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						/**
						 * Update the frequency data.
						 */
						UsageStats.buttonClicks++;
					}
				};
			}

			// The table icon is resized with copyWithSize(16). For ContentEdit it is replaced by
			// an ItemTypeIcon whose type comes from the saved edit-content mode, read with
			// ColorUtil.toInt using 0 as the default, then passed through toPermissionIndex.
			BaseIcon icon = icons.get(command).copyWithSize(16);
			if (command == "ContentEdit") {
				icon = new ItemTypeIcon(16, DocumentActions.toPermissionIndex(ColorUtil.toInt(((AppSettings) host.getDocumentOptions()).getEditContentMode(), 0)));
			}

			// Order decides the class: non-frame annotation tools first, then quick-access
			// toggles, then plain buttons. Frame buttons get an empty title so only the icon
			// shows, while the tooltip keeps the label.
			JCommandButton button;
			if (!frameButton && annotationItems.contains(command)) {
				// Annotation tools always show their title, since this branch never runs for frame
				// buttons.
				button = new MouseAwareToggleButton(getTitle(command), icon, ribbon.getRibbonPopupListener());
			} else if (quickAccessItems.contains(command)) {
				button = new JCommandToggleButton(frameButton ? "" : getTitle(command), icon);
				button.addMouseListener(ribbon.getMenuPopupListener());
			} else {
				button = new JCommandButton(frameButton ? "" : getTitle(command), icon);
				// Form field buttons report mouse events to the form field helper; all other plain
				// buttons use the ribbon's menu popup listener.
				button.addMouseListener(formCommands.contains(command) ? ((DocumentActions) host).getFormFieldHelper() : ribbon.getMenuPopupListener());
			}

			// The tooltip is the action label, plus the localized Batch word in parentheses for
			// batchActions members. The second argument is true for frame buttons, batch commands
			// and commands with an alternate title; ExtractPages, titled Extract, passes true.
			button.setToolTipText(actionLabels.get(command) //
					+ (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""), //
					(frameButton || batchActions.containsKey(command) || alternateTitles.containsKey(command)));

			// ColorUtil.isEqual compares the group name with the localized Forms label, so form
			// field buttons on that group send their clicks to the form field helper.
			if (formCommands.contains(command) && ColorUtil.isEqual(associatedGroup, LabelBundle.lookup.getString("Forms"))) {
				button.addActionListener(((DocumentActions) host).getFormFieldHelper());
				// Only the create-field command gets this extra popup; it is also attached to the
				// helper through attachButton.
				if (command == com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD) {
					// Create field must open a dropdown of existing form fields
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					((DocumentActions) host).getFormFieldHelper().attachButton(button);
					button.setPopupCallback(new PopupPanelCallback() {
						@Override
						public JPopupPanel getPopupPanel(JCommandButton commandButton) {
							// Rebuilt on every open, unlike the cached popups elsewhere, so the
							// list follows the active document's radio button groups; at most 15
							// rows show at a time.
							JCommandPopupMenu popupMenu = new JCommandPopupMenu();
							popupMenu.setMaxVisibleMenuButtons(15);
							popupMenu.setPaintGutterBgSep(false);

							JCommandToggleMenuButton menuItem = new JCommandToggleMenuButton(LabelBundle.lookup.getString("New"), null);
							menuItem.addActionListener(((DocumentActions) host).getFormFieldHelper());
							menuItem.getActionModel().setActionCommand(com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD);
							// The New row starts selected when the button's tooltip equals
							// DockLayout.LAYOUT_ID.
							menuItem.getActionModel().setSelected(ColorUtil.isEqual(button.getToolTipText(), com.solvalio.pdfStudio.dock.DockLayout.LAYOUT_ID));
							popupMenu.addMenuButton(menuItem);

							// With no AcroForm, or no RadioButtonGroup fields, only the New row is
							// shown and no separator is added.
							if (host.getAppSettings().getActiveDocument().getDocument().getAcroForm() != null) {
								AcroForm form = (AcroForm) host.getAppSettings().getActiveDocument().getDocument().getAcroForm();
								Vector fields = form.getFieldsOfType(RadioButtonGroup.class);
								if (fields != null && fields.size() > 0) {
									popupMenu.addMenuSeparator();

									for (int i = 0; i < fields.size(); i++) {
										menuItem = new JCommandToggleMenuButton(((FormField) fields.get(i)).getName(), null);
										menuItem.addActionListener(((DocumentActions) host).getFormFieldHelper());
										// A group named G fires CREATE_FIELD followed by "-G", and
										// the row starts selected when G equals the button's
										// current tooltip.
										menuItem.getActionModel().setActionCommand(com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD + "-" + menuItem.getText());
										menuItem.getActionModel().setSelected(ColorUtil.isEqual(button.getToolTipText(), menuItem.getText()));
										popupMenu.addMenuButton(menuItem);
									}
								}
							}
							return popupMenu;
						}
					});
				}
			} else if (host.getMenuLayout() != null && formCommands.contains(command)) {
				button.addActionListener(host.getMenuLayout().getTaskListener());
			} else {
				button.addActionListener(host);
			}

			// Clicks are dispatched by this action command; the zoomto and ShowActionWizard
			// branches below replace it.
			button.getActionModel().setActionCommand(command);
			// set shortcut key for keyboard accessability
			if (accessKeys.containsKey(command)) {
				button.setActionKeyTip(accessKeys.get(command));
			}

			// Frame buttons are named and registered in the ribbon's command map only. Other
			// buttons get the click counter, the Task client property holding their group, and
			// registration through ribbon.addComponent.
			if (frameButton) {
				button.setName(command);
				ribbon.getComponentsByCommand().put(command, button);
			} else {
				button.addActionListener(l);
				button.putClientProperty("Task", associatedGroup);
				ribbon.addComponent(command, button);
			}
			// For edit-mode tools, the ribbon's ButtonModel is mapped to this button's model under
			// its group in the selection listener, creating the group's map on first use; the
			// button then joins that group in the ribbon's toggle set.
			if (!frameButton && editModeItems.contains(command)) {
				if (ribbon.getButtonModels().get(command) != null) {
					if (ribbon.getSelectionListener().buttonModelsByTask.get(associatedGroup) == null) {
						ribbon.getSelectionListener().buttonModelsByTask.put(associatedGroup, new HashMap<>());
					}
					ribbon.getSelectionListener().buttonModelsByTask.get(associatedGroup).put((ButtonModel) ribbon.getButtonModels().get(command), button.getActionModel());
				}
				ribbon.addToggleButton(associatedGroup, (JCommandToggleButton) button);
			}

			// Save, SaveAll and Print take their enabled state only here, at creation; this method
			// does not update them afterwards.
			if (command == "Save") {
				button.setEnabled(ribbon.getFrame().getSaveItem().isEnabled());
			} else if (command == "SaveAll") {
				button.setEnabled(ribbon.getFrame().getSaveAllItem().isEnabled());
			} else if (command == "Print") {
				// Print is enabled only while a document is open.
				button.setEnabled(ribbon.getFrame().getActiveDocument().getDocument() != null);
			} else if (command == "zoomto") {
				// Zoom-to uses the magnify-more command and icon
				button.getActionModel().setActionCommand("magmore");
				// The zoomto button shows the magmore icon at 32 pixels, larger than the 16 used
				// for other buttons.
				button.setIcon(icons.get("magmore").copyWithSize(32));
			} else if (command == "Stamp") {
				// The callback returns the ribbon's shared Stamp menu from the popup map and does
				// not build it, so that menu must already be stored under Stamp when the popup
				// opens.
				button.setPopupCallback(new PopupPanelCallback() {
					@Override
					public JPopupPanel getPopupPanel(JCommandButton commandButton) {
						// shared stamp popup menu
						return (JPopupPanel) ribbon.getPopupMenusByName().get("Stamp");
					}
				});

				button.getPopupModel().addPopupActionListener(l);
			}

			// largeIconItems become POPUP_ONLY, others split into action and popup areas. The
			// popup is built lazily by buildPopupCallback with imageMode true unless the command
			// is in compactHiddenItems, and frameButton is passed on as isForDialog.
			if (dropdownSubitems.containsKey(command)) {
				button.setCommandButtonKind(largeIconItems.contains(command) ? //
						JCommandButton.CommandButtonKind.POPUP_ONLY : //
						JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createPopupMenuWithOrientation(command, host, ribbon, !compactHiddenItems.contains(command), frameButton));
				button.getPopupModel().addPopupActionListener(l);
			} else if (command == "ShowActionWizard") {
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createToggleMenuPopup(command, (DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);

				// getActionsVersion() indexes the saved actions list; -1 means none is chosen. A
				// chosen sequence named S sets the action command to ShowActionWizardS and is
				// stored under the ShowActionWizard client property; with none, the button runs
				// CreateNewAction.
				if (((AppSettings) host.getDocumentOptions()).getActionsVersion() != -1) {
					ActionSequence actionSequence = (ActionSequence) ((AppSettings) host.getDocumentOptions()).getActions()
							.get(((AppSettings) host.getDocumentOptions()).getActionsVersion());
					button.getActionModel().setActionCommand("ShowActionWizard" + actionSequence.getName());
					button.putClientProperty("ShowActionWizard", actionSequence);
					button.setToolTipText(actionSequence.getName());
				} else {
					button.getActionModel().setActionCommand("CreateNewAction");
					button.setToolTipText(LabelBundle.lookup.getString("CreateNewAction"));
				}
			} else if (customMenuItems.containsKey(command)) {
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createFileListPopup(command, (DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
			} else if (command == "ScanDefault") {
				button.setPopupCallback(createScanPopupCallback((DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
				// No popup when the scan menu is empty
				button.setCommandButtonKind(((JCommandPopupMenu) button.getPopupCallback().getPopupPanel(button)).getMenuComponents().size() == 0 //
						? JCommandButton.CommandButtonKind.ACTION_ONLY : JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			} else if (command == "Timestamp") {
				button.setPopupCallback(createTimestampPopup((DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			} else if (command == "Print") {
				if (Platform.isMac()) {
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
				} else {

					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					button.setPopupCallback(createPrintPopup((DocumentTabController) host, ribbon.getPopupMenusByName()));
					button.getPopupModel().addPopupActionListener(l);
				}
			} else if (command == "SaveAs") {
				if (Platform.isWindows() && host instanceof DocumentActions) {
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					button.setPopupCallback(createSaveAsPopup((DocumentTabController) host, ribbon.getPopupMenusByName()));
					button.getPopupModel().addPopupActionListener(l);
				}
			}

			// Quick-access buttons start from the ribbon model's selection and are linked to it
			// through ButtonModelSync, so the ribbon must already hold a model for this command.
			if (quickAccessItems.contains(command)) {
				button.getActionModel().setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
				new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getActionModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
			}
			return button;
		}
	}

	/**
	 * Creates a menu item for commands contained in menu groups.
	 */
	public static JMenuItem createMenuItem(final String command, ViewerHost host, RibbonManager ribbon) {

		// Counts menu clicks in UsageStats.menuClicks; added to every item after the host
		// listener.
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStats.menuClicks++;
			}

		};
		// Same icon choice as the ribbon button: the table icon at 16, or for ContentEdit an
		// ItemTypeIcon from the saved edit-content mode.
		BaseIcon icon = icons.get(command).copyWithSize(16);
		if (command == "ContentEdit") {
			icon = new ItemTypeIcon(16, DocumentActions.toPermissionIndex(ColorUtil.toInt(((AppSettings) host.getDocumentOptions()).getEditContentMode(), 0)));
		}

		// Commands accepted by hasSubmenu become a JMenu, quick-access commands a
		// JCheckBoxMenuItem, and everything else a plain JMenuItem.
		JMenuItem item = null;
		if (hasSubmenu(command, host, ribbon)) {
			item = new JMenu(getTitle(command));
		} else if (quickAccessItems.contains(command)) {
			item = new JCheckBoxMenuItem(getTitle(command), icon);
		} else {
			item = new JMenuItem(getTitle(command), icon);
		}

		// Submenus are created without an icon, so it is set here
		if (item instanceof JMenu) {
			item.setIcon(icon);
		}

		// Form commands go to the menu layout's task listener when one exists, otherwise the host
		// handles the item.
		if (host.getMenuLayout() != null && formCommands.contains(command)) {
			item.addActionListener(host.getMenuLayout().getTaskListener());
		} else {
			item.addActionListener(host);
		}
		// The item's action command and name are both the command id, matching how frame buttons
		// are named.
		item.setActionCommand(command);
		item.setName(command);
		item.addActionListener(l);

		// Registered with the ribbon under the command id, like ribbon buttons.
		ribbon.addComponent(command, item);

		// Enabled states are copied from the frame once, at creation.
		if (command == "Save") {
			item.setEnabled(ribbon.getFrame().getSaveItem().isEnabled());
		} else if (command == "SaveAll") {
			item.setEnabled(ribbon.getFrame().getSaveAllItem().isEnabled());
		} else if (command == "Print") {
			// Print is enabled only while a document is open.
			item.setEnabled(ribbon.getFrame().getActiveDocument().getDocument() != null);
		} else if (command == "zoomto") {
			// Zoom-to uses the magnify-more command and icon
			item.setActionCommand("magmore");
			// The menu item shows the magmore icon at 32 pixels, as the ribbon button does.
			item.setIcon(icons.get("magmore").copyWithSize(32));
		} else if (command == "Stamp") {
			// Stamps menu items need to get handled differently than normal elements
			addStampItems(item, host, l);
		}

		// hasSubmenu has already made the item a JMenu for any dropdownSubitems key, so
		// populateMenu can add rows to it.
		if (dropdownSubitems.containsKey(command)) {
			populateMenu(item, command, host, ribbon, !compactHiddenItems.contains(command), l);
			// The logout row is found by its index in the XodoSign list; that index equals its
			// menu position because the list has no separators and populateMenu adds one component
			// per entry.
			if (command == "XodoSign") {
				// Logout item is hidden while no user is signed in
				ribbon.addComponent("XodoSignLogout", (JComponent) ((JMenu) item).getMenuComponent(dropdownSubitems.get(command).indexOf("XodoSignLogout")));
				((JMenu) item).getMenuComponent(dropdownSubitems.get(command).indexOf("XodoSignLogout")).setVisible(!SignHelper.isLoggedOut());
			}
		} else if (command == "ShowActionWizard") {
			// Add menuitems for the available action sequences.
			addGroupItems(item, command, (DocumentActions) host, l);
		} else if (customMenuItems.containsKey(command) && // 
				!ColorUtil.isEqual(command, com.solvalio.pdfStudio.dock.CommandIds.SUBMENU_EXEMPT)) {
			// Adds the fixed extra rows and saved profile rows, except for the SUBMENU_EXEMPT
			// command, which hasSubmenu also leaves as a plain item.
			populateMenuItems(item, command, (DocumentActions) host, l);
		} else if (command == "ScanDefault" && (item instanceof JMenu)) {
			addScanMenuItems(item, (DocumentActions) host, l);
		} else if (command == "Timestamp") {
			// Timestamp servers are listed at build time and not refreshed later.
			addTimestampItems(item, (DocumentActions) host, l);
		} else if (command == "Print") {
			// Matches hasSubmenu, which makes Print a JMenu only off Mac.
			if (!Platform.isMac()) {
				addPrintItems(item, host, l);
			}
		} else if (command == "SaveAs") {
			// Matches hasSubmenu's SaveAs condition, so the item is a JMenu whenever save-as rows
			// are added.
			if (Platform.isWindows() && host instanceof DocumentActions) {
				addSaveAsItems(item, host, l);
			}
		}

		// Check box items are linked to the ribbon model the same way ribbon toggles are; JMenu
		// items are left out, since their own rows carry the toggles.
		if (quickAccessItems.contains(command) && !(item instanceof JMenu)) {
			item.setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { item.getModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
		}

		return item;
	}

	/*
	 * Does this menu item have a submenu
	 */
	private static boolean hasSubmenu(String command, ViewerHost host, RibbonManager ribbon) {
		// Mirrors createMenuItem: each condition matches a branch that adds child items.
		// ScanDefault counts only when the ribbon's cached ScanDefault popup has entries, so that
		// popup must already be in getPopupMenusByName before a ScanDefault item is built. Stamp
		// always gets a submenu.
		if (command == "Timestamp" //
				|| command == "Stamp" //
				|| dropdownSubitems.containsKey(command) || command == "ShowActionWizard" //
				|| (customMenuItems.containsKey(command) && !ColorUtil.isEqual(command, com.solvalio.pdfStudio.dock.CommandIds.SUBMENU_EXEMPT)) || //
				(command == "Print" && !Platform.isMac()) //
				|| (command == "ScanDefault" && ((JCommandPopupMenu) ribbon.getPopupMenusByName().get("ScanDefault")).getMenuComponents().size() > 0) //
				|| (command == "SaveAs" && Platform.isWindows() && //
						host instanceof DocumentActions)) {
			return true;
		}

		return false;
	}

	/**
	 * Title bar counterpart of createButton; buttons are stored in the toolbar's title bar map
	 * under their command id.
	 */
	public static AbstractButton createButton(String command, final ViewerHost viewerHost, QuickAccessToolbar qaToolBar) {
		AbstractButton button;
		
		// Icons here are resized to iconSize, the theme-scaled 16.
		BaseIcon icon = icons.get(command).copyWithSize(iconSize);
		// Open becomes a SplitCommandButton in the accent color, listened to by the host and
		// stored under Open; the return skips the generic setup below.
		if (command == "Open") {
			icon.setColor(accentColor);
			SplitCommandButton btnOpen = (SplitCommandButton) createStyledButton(command, viewerHost, icon, true);
			btnOpen.setToolTipText(actionLabels.get(command) + (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""));
			btnOpen.setName(command);

			btnOpen.setActionCommand(command);
			btnOpen.addActionListener(viewerHost);
			qaToolBar.getTitleBarButtons().put(command, btnOpen);
			return btnOpen;
		}
		if (icon != null) {
			if (command == "Print") {
				icon.setHighlighted(true);
				// Print gets a highlighted icon and a split button whose menu is moved in from the
				// Swing print menu.
				SplitButton btnPrint = createStyledButton(command, viewerHost, icon, false);
				button = btnPrint;
				// Calling getPopupPanel with a throwaway JCommandButton builds the ribbon print
				// popup and caches it in qaToolBar.getStampPopups() under Print.
				createPrintPopup((DocumentTabController) viewerHost, qaToolBar.getStampPopups()).getPopupPanel(new JCommandButton(command));
				final PrintMenuProvider printMenu2 = new PrintMenuProvider((DocumentTabController) viewerHost, qaToolBar.getMenus());
				// A Swing component has one parent, so adding these components to btnPrint removes
				// them from printMenu2's JMenu.
				Component[] components = printMenu2.getMenu().getMenuComponents();
				for (Component component : components) {
					btnPrint.add(component);
				}
				((SplitButton) button).getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
					@Override
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						// Before the popup shows, the current print mode gets activeIcon and the
						// other mode blankIcon, and Print All with its separator is visible only
						// when more than one document is open.
						printMenu2.printStudioItem.setIcon(viewerHost.getDocumentOptions().isStudioPrinting() ? activeIcon : blankIcon);
						printMenu2.printNativeItem.setIcon(viewerHost.getDocumentOptions().isStudioPrinting() ? blankIcon : activeIcon);
						printMenu2.printAllItem.setIcon(blankIcon);
						printMenu2.separator.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
						printMenu2.printAllItem.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
					}

					@Override
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					}

					@Override
					public void popupMenuCanceled(PopupMenuEvent e) {
					}
				});
			} else if (command == "ScanDefault") {
				// ScanDefault gets a split button only when the Swing scan menu has entries;
				// otherwise a plain toolbar button is used.
				icon.setHighlighted(true);
				// ScanMenuProvider caches the scan JMenu in qaToolBar.getMenus() under
				// ScanDefault.
				ScanMenuProvider scanMenu = new ScanMenuProvider((DocumentActions) viewerHost, qaToolBar.getMenus());
				if (scanMenu.getMenu().getMenuComponentCount() != 0) { 
					SplitButton btnScan = createStyledButton(command, viewerHost, icon, false);
					button = btnScan;
					Component[] components = scanMenu.getMenu().getMenuComponents();
					for (Component component : components) {
						btnScan.add(component);
					}
				} else {
					button = createToolBarButton(icon);
				}
			} else {
				if (command == "Email") {
					icon.setHighlighted(true);
				}
				button = createToolBarButton(icon);
			}
			// Common setup for every title bar button except Open: tooltip with the optional Batch
			// suffix, name, action command and host listener.
			button.setToolTipText(actionLabels.get(command) + (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""));
			button.setName(command);

			button.setActionCommand(command);
			button.addActionListener(viewerHost);
			qaToolBar.getTitleBarButtons().put(command, button);
			// Enabled states are set once: Save and SaveAll follow the frame items, while Print,
			// SaveAs and Email need a document in the active tab.
			if (command == "Save") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getSaveItem().isEnabled());
			} else if (command == "SaveAll") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getSaveAllItem().isEnabled());
			} else if (command == "Print") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveDocument().getDocument() != null);
			} else if (command == "SaveAs") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveDocument().getDocument() != null);
			} else if (command == "Email") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveDocument().getDocument() != null);
			}
			return button;
		}

		return null;
	}

	/**
	 * The icon object itself is recolored to accentColor before it is set, so any other holder of
	 * that object sees the new color.
	 */
	public static TitlebarButton createToolBarButton(Icon icon) {
		TitlebarButton titleBarButton = new TitlebarButton();
		
		if (icon instanceof BaseIcon) {
			((BaseIcon) icon).setColor(accentColor);
		}
		titleBarButton.setIcon(icon);
		titleBarButton.setButtonType(FlatButton.ButtonType.toolBarButton);
		titleBarButton.setFocusable(false);
		return titleBarButton;
	}

	/**
	 * dual chooses SplitCommandButton, used for Open, over SplitButton.
	 */
	private static SplitButton createStyledButton(String command, final ViewerHost viewerHost, BaseIcon icon, boolean dual) {
		SplitButton btnOpen = dual ? new SplitCommandButton() : new SplitButton();
		icon.setColor(accentColor);
		btnOpen.setIcon(icon);

		// State 2 takes the title pane hover background and states 1 and 3 the pressed background,
		// each copied into a plain Color; the foreground is accentColor in every state.
		btnOpen.setBackgroundOfState(2, new Color(UIManager.getColor("TitlePane.buttonHoverBackground").getRGB()));
		btnOpen.setBackgroundOfState(1, new Color(UIManager.getColor("TitlePane.buttonPressedBackground").getRGB()));
		btnOpen.setBackgroundOfState(3, new Color(UIManager.getColor("TitlePane.buttonPressedBackground").getRGB()));
		btnOpen.setDefaultForeground(accentColor);
		btnOpen.setForegroundOfState(2, accentColor);
		btnOpen.setForegroundOfState(1, accentColor);
		btnOpen.setForegroundOfState(3, accentColor);
		return btnOpen;
	}

	/**
	 * cropLabels wins over actionLabels, then MenuShortcuts.getShortcutText is appended; CropPage
	 * reads DragAndCrop plus its shortcut text. A command in neither table reads null followed by
	 * the shortcut text.
	 */
	public static String getLabel(String command) {
		return (cropLabels.containsKey(command) ? cropLabels.get(command) : actionLabels.get(command)) + MenuShortcuts.getShortcutText(command);
	}

	/**
	 * rotatecw shows Right rather than its long label. With no entry in either table the result is
	 * null.
	 */
	public static String getTitle(String command) {
		return alternateTitles.containsKey(command) ? alternateTitles.get(command) : actionLabels.get(command);
	}

	/**
	 * Same as createPopupMenuWithOrientation with isForDialog false; both dismiss the popup when a
	 * row is clicked.
	 */
	public static PopupPanelCallback createPopupMenu(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode) {
		return buildPopupCallback(commandName, viewerHost, ribbon, imageMode, true, false);
	}

	/**
	 * isForDialog keeps annotation rows as plain JCommandMenuButtons; createButton passes
	 * frameButton here.
	 */
	public static PopupPanelCallback createPopupMenuWithOrientation(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode,
			final boolean isForDialog) {
		return buildPopupCallback(commandName, viewerHost, ribbon, imageMode, true, isForDialog);
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback buildPopupCallback(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode,
			final boolean dismissOnChildClick, final boolean isForDialog) {
		// Builds the menu on first open and caches it under commandName in
		// ribbon.getPopupMenusByName(). Later opens return the cached menu unchanged, so rows
		// skipped for lack of a ButtonModel stay missing.
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				if (ribbon.getPopupMenusByName().get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();

					menu.setToDismissOnChildClick(dismissOnChildClick);
					menu.setPaintGutterBgSep(false);
					// Rows follow dropdownSubitems order, and each QASeparator marker adds a
					// separator instead of a row.
					for (String command : dropdownSubitems.get(commandName)) {
						if (command == "QASeparator") {
							menu.addMenuSeparator();
							continue;
						}

						// A quick-access row is skipped when the ribbon has no ButtonModel for it;
						// other rows are always built.
						if (!quickAccessItems.contains(command) || ribbon.getButtonModels().containsKey(command)) {
							BaseIcon icon = icons.get(command);
							org.pushingpixels.flamingo.api.common.JCommandButton button;

							if (quickAccessItems.contains(command)) {
								// With imageMode a missing table icon becomes an empty 16-pixel
								// placeholder and a present one is resized to 16; without
								// imageMode the row has no icon.
								button = new JCommandToggleMenuButton(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
								button.getActionModel().setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
								new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getActionModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
								menu.addMenuButton((JCommandToggleMenuButton) button);
							} else {
								// Outside dialogs, annotation tools become ClickableMenuButtons
								// wired to the ribbon popup listener; every other row is a plain
								// JCommandMenuButton.
								button = isForDialog || !annotationItems.contains(command) ? new JCommandMenuButton(getLabel(command),
										imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null)
										: new ClickableMenuButton(getLabel(command),
												imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null, ribbon.getRibbonPopupListener());
								menu.addMenuButton((JCommandMenuButton) button);
							}
							// Nested popups reuse this builder recursively with the child's own
							// imageMode and the same isForDialog, and open sideward; under
							// Preflight, PDF/A becomes popup only because it is in largeIconItems.
							if (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command)) {
								button.setCommandButtonKind(
										largeIconItems.contains(command) ? JCommandButton.CommandButtonKind.POPUP_ONLY : JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
								button.setPopupCallback(createPopupMenuWithOrientation(command, viewerHost, ribbon, !compactHiddenItems.contains(command), isForDialog));
								button.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
							}

							// Edit-mode rows map the ribbon's model to the row's model under the
							// null group key, then join the ribbon's toggle group.
							if (editModeItems.contains(command)) {
								if (ribbon.getButtonModels().get(command) != null) {
									// The ribbon model is mirrored by this menu button under the null key
									if (ribbon.getSelectionListener().buttonModelsByTask.get(null) == null) {
										ribbon.getSelectionListener().buttonModelsByTask.put(null, new HashMap<>());
									}
									ribbon.getSelectionListener().buttonModelsByTask.get(null).put((ButtonModel) ribbon.getButtonModels().get(command), button.getActionModel());
								}
								ribbon.getToggleGroup().add(button);
							}
							// The scan callback is called to test for an empty menu. The second
							// callback given to setPopupCallback reads the same popup map, so it
							// returns the menu the first call cached.
							if (command == "ScanDefault") {
								PopupPanelCallback scanPopupCallback = createScanPopupCallback((DocumentActions) viewerHost, ribbon.getPopupMenusByName());
								if (((JCommandPopupMenu) scanPopupCallback.getPopupPanel(button)).getMenuComponents().size() != 0) {
									button.setPopupCallback(createScanPopupCallback((DocumentActions) viewerHost, ribbon.getPopupMenusByName()));
								}
								button.setCommandButtonKind(((JCommandPopupMenu) scanPopupCallback.getPopupPanel(button)).getMenuComponents().size() == 0
										? JCommandButton.CommandButtonKind.ACTION_ONLY
										: JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
								button.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
							}

							// Every row, nested parents included, reports to the host with its own
							// id as action command.
							button.addActionListener(viewerHost);
							button.getActionModel().setActionCommand(command);
						}
					}
					// Cached only after every row is added, so a failure during the build leaves
					// nothing cached and the next open builds again.
					ribbon.getPopupMenusByName().put(commandName, menu);
					// The logout row's list index equals its component index because the XodoSign
					// list has no separators and no quick-access rows.
					if (commandName == "XodoSign") {
						ribbon.addComponent("XodoSignLogout", (JComponent) menu.getMenuComponents().get(dropdownSubitems.get(commandName).indexOf("XodoSignLogout")));
						menu.getMenuComponents().get(dropdownSubitems.get(commandName).indexOf("XodoSignLogout")).setVisible(!SignHelper.isLoggedOut());
					}
				}
				return (JPopupPanel) ribbon.getPopupMenusByName().get(commandName);
			}
		};
	}

	/**
	 * Swing counterpart of buildPopupCallback: fills the given menu directly, without caching, and
	 * recurses into nested submenus.
	 */
	public static void populateMenu(JMenuItem parent, final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode, ActionListener listener) {
		// ContentEdit gets a leading item with the parent's text and icon that runs ContentEdit
		// itself, linked to the ribbon's ContentEdit model.
		if (commandName == "ContentEdit") {
			JMenuItem contentEditCheckbox = new JMenuItem(parent.getText(), parent.getIcon());
			contentEditCheckbox.setActionCommand(commandName);
			contentEditCheckbox.addActionListener(viewerHost);
			contentEditCheckbox.addActionListener(listener);
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { contentEditCheckbox.getModel(), (ButtonModel) ribbon.getButtonModels().get(commandName) })));
			parent.add(contentEditCheckbox);
		}
		// Separators use JPopupMenu.Separator, the class Swing menus use.
		for (String command : dropdownSubitems.get(commandName)) {
			if (command == "QASeparator") {
				parent.add(new JPopupMenu.Separator());
				continue;
			}

			// Same skip rule as the ribbon popup: a quick-access row needs a ribbon model.
			if (!quickAccessItems.contains(command) || ribbon.getButtonModels().containsKey(command)) {
				BaseIcon icon = icons.get(command);
				JMenuItem button;

				// Plain rows and nested parents become JMenuItem or JMenu; quick-access rows
				// become check boxes linked to the ribbon model.
				if (!quickAccessItems.contains(command) || (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command))) {
					button = dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command) ? new JMenu(getLabel(command)) :
						new JMenuItem(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
					parent.add(button);
				} else {
					button = new JCheckBoxMenuItem(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
					button.setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
					new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
					parent.add(button);
				}
				
				// A nested JMenu gets its icon here and is filled recursively instead of getting
				// listeners; leaf rows get the host, their id as action command, and the counting
				// listener.
				if (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command)) {
					button.setIcon(imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon)icon).copyWithSize(16)) : null);
					populateMenu(button, command, viewerHost, ribbon, !compactHiddenItems.contains(command), listener);
				} else {
					button.addActionListener(viewerHost);
					button.setActionCommand(command);
					button.addActionListener(listener);
				}
				
				// When the ribbon's cached scan popup has entries, the plain item just added is
				// swapped for a JMenu with the same text and icon, filled by addScanMenuItems.
				// JMenu.add appends, so the submenu ends up last, which is already ScanDefault's
				// place in the InsertPages list.
				if (command == "ScanDefault") {
					if (((JCommandPopupMenu) ribbon.getPopupMenusByName().get("ScanDefault")).getMenuComponents().size() > 0) {
						JMenu scanMenu = new JMenu(button.getText());
						scanMenu.setIcon(button.getIcon());
						parent.remove(button);
						parent.add(scanMenu);
						addScanMenuItems(scanMenu, (DocumentActions) viewerHost, listener);
					}
				}
			}
		}
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback createFileListPopup(final String commandName, final DocumentActions documentActions, final HashMap<String, JCommandPopupMenu> popups) {
		// Built on first open and cached under commandName in popups, so profiles changed later do
		// not appear while that entry stays in the map; at most 20 rows show at a time.
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				if (popups.get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					menu.setMaxVisibleMenuButtons(20);
					menu.setPaintGutterBgSep(false);
					String defaultCommand = null;
					// For OptimizeCreate, the CustomOptimize row fires OptimizeCreate, the Audit
					// row fires Audit, and CustomOptimize becomes defaultCommand.
					for (String command : customMenuItems.get(commandName)) {
						JCommandMenuButton button = new JCommandMenuButton(actionLabels.get(command), new EmptyResizableIcon(16));
						button.addActionListener(documentActions);
						int index = customMenuItems.get(commandName).indexOf(command);
						button.getActionModel().setActionCommand(index == 0 ? commandName : command);
						defaultCommand = index == 0 ? command : defaultCommand;
						menu.addMenuButton(button);
					}
					// Profiles hidden from the menu or without a name are skipped, and a separator
					// is added only before the first profile shown.
					boolean separatorNeeded = true;
					Vector profiles = documentActions.getDocumentOptions().getProfiles(commandName);
					if (profiles != null) {
						for (int i = 0; i < profiles.size(); i++) {
							ProfileItem item = (ProfileItem) profiles.get(i);
							if (item.isShowOnMenu() && item.getName() != null) {
								if (separatorNeeded) {
									menu.addMenuSeparator();
									separatorNeeded = false;
								}
								// A profile named Small under OptimizeCreate fires
								// CustomOptimizeSmall.
								menu.addMenuButton(createMenuButton(item.getName(), defaultCommand, documentActions));
							}
						}
					}

					popups.put(commandName, menu);
				}
				return popups.get(commandName);
			}
		};
	}

	/**
	 * Swing counterpart of createFileListPopup, rebuilt on every call with the same first-entry
	 * rule and profile prefix.
	 */
	public static void populateMenuItems(JMenuItem parent, final String commandName, final DocumentActions documentActions, ActionListener listener) {
		String defaultCommand = null;
		for (String command : MenuBuilder.customMenuItems.get(commandName)) {
			JMenuItem button = new JMenuItem(MenuBuilder.actionLabels.get(command), new EmptyResizableIcon(16));
			button.addActionListener(documentActions);
			button.addActionListener(listener);
			int index = MenuBuilder.customMenuItems.get(commandName).indexOf(command);
			button.setActionCommand(index == 0 ? commandName : command);
			defaultCommand = index == 0 ? command : defaultCommand;
			parent.add(button);
		}
		boolean separatorNeeded = true;
		Vector profiles = documentActions.getDocumentOptions().getProfiles(commandName);
		// With no profiles only the fixed rows remain.
		if (profiles == null) {
			return;
		}
		for (int i = 0; i < profiles.size(); i++) {
			ProfileItem item = (ProfileItem) profiles.get(i);
			if (item.isShowOnMenu() && item.getName() != null) {
				if (separatorNeeded) {
					parent.add(new JPopupMenu.Separator());
					separatorNeeded = false;
				}
				parent.add(createMenuItem(item.getName(), defaultCommand, documentActions, listener));
			}
		}
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback createToggleMenuPopup(final String commandName, final DocumentActions documentActions, final HashMap<String, JCommandPopupMenu> popups) {
		// Cached under commandName after the first open, so sequences added later do not appear
		// while the entry remains.
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				if (popups.get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					menu.setMaxVisibleMenuButtons(20);
					menu.setPaintGutterBgSep(false);
					// Named sequences become toggle rows in one CommandToggleButtonGroup built
					// with false.
					CommandToggleButtonGroup group = new CommandToggleButtonGroup(false);
					boolean added = false;
					ArrayList customActions = documentActions.getDocumentOptions().getActionSequences();
					if (customActions != null) {
						for (int i = 0; i < customActions.size(); i++) {
							ActionSequence as = (ActionSequence) customActions.get(i);
							if (as.getName() != null) {
								added = true;
								JCommandToggleMenuButton button = createToggleMenuButton(as.getName(), commandName, documentActions, as);
								menu.addMenuButton(button);
								group.add(button);
								// Selection compares positions: with sequences A and B and a
								// selected index of 1, B starts selected.
								button.getActionModel().setSelected(customActions.indexOf(as) == documentActions.getDocumentOptions().getSelectedActionSequenceIndex());
							}
						}
					}
					// The separator appears only if at least one named sequence was added.
					if (added) {
						menu.addMenuSeparator();
					}
					// The fixed rows use their own ids as action commands and their table icons
					// without resizing.
					for (String command : customMenuItems.get(commandName)) {
						JCommandMenuButton button = new JCommandMenuButton(actionLabels.get(command), icons.get(command));
						button.addActionListener(documentActions);
						button.getActionModel().setActionCommand(command);
						menu.addMenuButton(button);
					}

					popups.put(commandName, menu);
				}
				return popups.get(commandName);
			}
		};
	}
	
	/**
	 * Adds the named action sequences, followed by the fixed commands registered for the given type.
	 */
	public static void addGroupItems(JMenuItem menu, String type, DocumentActions documentActions, ActionListener actionListener) {
		// Swing counterpart of createToggleMenuPopup: plain items for named sequences, then the
		// fixed rows. type must have a customMenuItems entry, as ShowActionWizard does.
		boolean actionsFound = false;
		ArrayList<ActionSequence> actions = documentActions.getDocumentOptions().getActionSequences();
		if (actions != null) {
			for (int q = 0; q < actions.size(); ++q) {
				ActionSequence action = (ActionSequence) actions.get(q);
				if (action.getName() != null) {
					actionsFound = true;
					JMenuItem item = createStampMenuItem(action.getName(), type, documentActions, action, actionListener);
					menu.add(item);
				}
			}
		}
		// The separator is added only when at least one named sequence came first.
		if (actionsFound) {
			JPopupMenu.Separator separator = new JPopupMenu.Separator();
			menu.add(separator);
		}
		Vector<String> items = customMenuItems.get(type);
		for (String item : items) {
			JMenuItem jitem = new JMenuItem(actionLabels.get(item), icons.get(item));
			jitem.addActionListener(documentActions);
			jitem.addActionListener(actionListener);
			jitem.setActionCommand(item);
			menu.add(jitem);
		}
	}
	
	/**
	 * Menu button whose action command is the type followed by the label.
	 */
	private static JCommandMenuButton createMenuButton(String menu, String type, ActionListener actionListener) {
		// type is the prefix: with type CustomSplit and label Fine the action command is
		// CustomSplitFine.
		JCommandMenuButton item = new JCommandMenuButton(menu, new EmptyResizableIcon(16));
		item.addActionListener(actionListener);
		item.getActionModel().setActionCommand(type + menu);
		return item;
	}
	
	/**
	 * Swing twin of createMenuButton with the same type-plus-label action command.
	 */
	private static JMenuItem createMenuItem(String menu, String type, ActionListener documentActions, ActionListener actionListener) {
		JMenuItem item = new JMenuItem(menu, new EmptyResizableIcon(16));
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		item.setActionCommand(type + menu);
		return item;
	}
	
	/**
	 * Stores the sequence under the type key, ShowActionWizard, the same client property key
	 * createButton sets on the main button.
	 */
	private static JCommandToggleMenuButton createToggleMenuButton(String menu, String type, ActionListener actionListener, ActionSequence action) {
		JCommandToggleMenuButton item = new JCommandToggleMenuButton(menu);
		item.addActionListener(actionListener);
		item.getActionModel().setActionCommand(type + menu);
		item.putClientProperty(type, action);
		return item;
	}
	
	/**
	 * addGroupItems uses this for action-sequence items: the action command is type plus label and
	 * the sequence is stored under the type key.
	 */
	private static JMenuItem createStampMenuItem(String menu, String type, ActionListener documentActions, ActionSequence action, ActionListener actionListener) {
		JMenuItem item = new JMenuItem(menu);
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		item.setActionCommand(type + menu);
		item.putClientProperty(type, action);
		return item;
	}
	
	/** 
	 * Ribbon Bar Printing Menu
	 */
	private static PopupPanelCallback createPrintPopup(final DocumentTabController controller, final HashMap<String, JCommandPopupMenu> printPopups) {
		// Built once and cached under Print. Rows are added in a fixed order, so their indexes are
		// fixed: 0 studio print, 1 native print, 2 separator, 3 Print All. Each open then resets
		// icons and visibility by those indexes.
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				if (printPopups.get("Print") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.lookup.getString("PrintStudio"));
					item.getActionModel().setActionCommand("PrintStudio");
					item.addActionListener(controller);
					menu.addMenuButton(item);
					// The native print label key is PrintWindows on Windows, PrintMac on Mac and
					// PrintLinux elsewhere.
					item = new JCommandMenuButton(LabelBundle.lookup.getString(Platform.isWindows() ? "PrintWindows" : (Platform.isMac() ? "PrintMac" : "PrintLinux")));
					item.setHorizontalAlignment(SwingConstants.RIGHT);
					item.getActionModel().setActionCommand("PrintNative");
					item.addActionListener(controller);
					menu.addMenuButton(item);

					menu.addMenuSeparator();

					item = new JCommandMenuButton(LabelBundle.lookup.getString("PrintAll"));
					item.setHorizontalAlignment(SwingConstants.RIGHT);
					item.getActionModel().setActionCommand("PrintAll");
					item.addActionListener(controller);
					menu.addMenuButton(item);
					// Cached before the per-open refresh, so every open, the first included, goes
					// through the same refresh.
					printPopups.put("Print", menu);
				}
				
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(0)).setIcon(controller.getDocumentOptions().isStudioPrintDefault() ? activeIcon : blankIcon);
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(1)).setIcon(controller.getDocumentOptions().isStudioPrintDefault() ? blankIcon : activeIcon);
				((JCommandMenuButton)((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(3)).setIcon(blankIcon);
				
				// "Print All" and its separator only apply when more than one document is open
				((Component) ((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(3)).setVisible(controller.getAppSettings().getDocumentCount() > 1);
				((Component) ((JCommandPopupMenu)printPopups.get("Print")).getMenuComponents().get(2)).setVisible(controller.getAppSettings().getDocumentCount() > 1);
				
				return (JPopupPanel)printPopups.get("Print");
			}		
		};
		
		return printPopupCallback;
	}

	/**
	 * Classic Menu Print
	 */
	private static void addPrintItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) {
		// Swing version of the print menu; menu has to be a JMenu, because a MenuListener is
		// attached to it through a cast.
		JMenuItem printItem = new JMenuItem(LabelBundle.lookup.getString("PrintStudio"));
		printItem.setActionCommand("PrintStudio");
		printItem.addActionListener(viewerHost);
		printItem.addActionListener(actionListener);
		menu.add(printItem);
		
		JMenuItem printNativeItem = new JMenuItem(LabelBundle.lookup.getString(Platform.isWindows() ? "PrintWindows" : (Platform.isMac() ? "PrintMac" : "PrintLinux")));
		printNativeItem.setActionCommand("PrintNative");
		printNativeItem.addActionListener(viewerHost);
		printNativeItem.addActionListener(actionListener);
		menu.add(printNativeItem);
		
		// Kept in a local so the menu listener can show or hide it with Print All.
		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		menu.add(separator);

		final JMenuItem printAllItem = new JMenuItem(LabelBundle.lookup.getString("PrintAll"));
		printAllItem.setActionCommand("PrintAll");
		printAllItem.addActionListener(viewerHost);
		printAllItem.addActionListener(actionListener);
		menu.add(printAllItem);
		
		((JMenu)menu).addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Recomputed each time the menu is selected, since the document count can change
				// between openings.
				printAllItem.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
				separator.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
			}
			@Override
			public void menuDeselected(MenuEvent e) {}
			@Override
			public void menuCanceled(MenuEvent e) {}
		});
		
	}
	
	/**
	 * Ribbon Bar Save As Filters
	 */
	private static PopupPanelCallback createSaveAsPopup(final DocumentTabController controller, final HashMap<String, JCommandPopupMenu> saveAsPopups) {
		// Built once and cached under SaveAs; the filter set is chosen at that moment and kept
		// afterwards.
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				if (saveAsPopups.get("SaveAs") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					// Header row in bold italic, shown selected and not focusable; it has no
					// action listener.
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.lookup.getString("SaveAsFileType"));
					item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
					item.putClientProperty("flamingo.internal.commandButton.ui.dontDisposePopups", Boolean.TRUE);
					item.getActionModel().setSelected(true);
					item.setFocusable(false);
					item.putClientProperty("flamingo.internal.commandButtonLayoutManagerMedium.forceIcon", false);
					menu.addMenuButton(item);
					
					menu.addMenuSeparator();
					
					// Professional settings get DocumentImporter.getExportFilters(), all others
					// getCommonFilters().
					FileFilter[] filters = null;
					if (controller.getSettingsStore().getSettings() instanceof AppSettings && ((AppSettings)controller.getSettingsStore().getSettings()).isProfessional()) 
						filters = DocumentImporter.getExportFilters();
					else
						filters = DocumentImporter.getCommonFilters();
					
					// Every filter row fires SaveAs and carries its FileFilter in the filter
					// client property.
					for (FileFilter filter : filters) {
						item = new JCommandMenuButton(filter.getDescription());
						item.getActionModel().setActionCommand("SaveAs");
						item.addActionListener(controller);
						item.putClientProperty("filter", filter);
						menu.addMenuButton(item);
					}
					saveAsPopups.put("SaveAs", menu);
				}
				
				return (JPopupPanel)saveAsPopups.get("SaveAs");
			}	
		};
		
		return printPopupCallback;
	}
	
	/**
	 * Classic Menu Save As Filters
	 */
	private static void addSaveAsItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) {
		// Swing counterpart of the save-as popup; the header item has no listener or action
		// command.
		JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("SaveAsFileType"));
		item.setFont(item.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		item.setSelected(true);
		item.setFocusable(false);
		menu.add(item);
		
		menu.add(new JPopupMenu.Separator());
		
		// Same professional test as the ribbon popup, evaluated each time this menu is built.
		FileFilter[] filters = null;
		if (viewerHost.getSettingsStore().getSettings() instanceof AppSettings && ((AppSettings)viewerHost.getSettingsStore().getSettings()).isProfessional()) 
			filters = DocumentImporter.getExportFilters();
		else
			filters = DocumentImporter.getCommonFilters();
		
		for (FileFilter filter : filters) {
			item = new JMenuItem(filter.getDescription());
			item.setActionCommand("SaveAs");
			item.addActionListener(viewerHost);
			item.addActionListener(actionListener);
			item.putClientProperty("filter", filter);
			menu.add(item);
		}
	}

	/**
	 * Classic Menu Stamps
	 */
	@SuppressWarnings("rawtypes")
	private static void addStampItems(JMenuItem menu, final ViewerHost viewerHost, ActionListener actionListener) 
	{
		// Six fixed items are created first; where they go depends on whether the stamp tree root
		// has children.
		JMenuItem textStampItem = new JMenuItem(LabelBundle.lookup.getString("CreateTextStamp"), new EmptyResizableIcon(16));
		JMenuItem imageStampItem = new JMenuItem(LabelBundle.lookup.getString("CreateImageStamp"), new EmptyResizableIcon(16));
		JMenuItem pdfStampItem = new JMenuItem(LabelBundle.lookup.getString("CreatePDFStamp"), new EmptyResizableIcon(16));
		JMenuItem customStampItem = new JMenuItem(LabelBundle.lookup.getString("CreateCustomStamp"), new EmptyResizableIcon(16));
		JMenuItem manageStampItem = new JMenuItem(LabelBundle.lookup.getString("Manage"), new UserIcon(16, Boolean.FALSE));
		JMenuItem toolbarImageStamp = new JMenuItem(Localizer.AnnotationStrings.getString("Image"), new StampIcon(16));
		
		// Each fixed item's action command matches the ribbon id for the same action, such as
		// CreateTextStamp.
		textStampItem.addActionListener(viewerHost);
		textStampItem.setActionCommand("CreateTextStamp");
		
		imageStampItem.addActionListener(viewerHost);
		imageStampItem.setActionCommand("CreateImageStamp");
		
		pdfStampItem.addActionListener(viewerHost);
		pdfStampItem.setActionCommand("CreatePDFStamp");
		
		customStampItem.addActionListener(viewerHost);
		customStampItem.setActionCommand("CreateCustomStamp");
		
		manageStampItem.addActionListener(viewerHost);
		manageStampItem.setActionCommand("ManageStamps");
		
		toolbarImageStamp.addActionListener(viewerHost);
		toolbarImageStamp.setActionCommand("Image");
		
		textStampItem.addActionListener(actionListener);
		imageStampItem.addActionListener(actionListener);
		pdfStampItem.addActionListener(actionListener);
		customStampItem.addActionListener(actionListener);
		manageStampItem.addActionListener(actionListener);
		toolbarImageStamp.addActionListener(actionListener);
		
		// Top-level nodes come from the root of the stamp tree model in the document options; the
		// loop below consumes this enumeration.
		Enumeration children = ((TreeItemNode)viewerHost.getDocumentOptions().getStampTreeModel().getRoot()).children();
		if (!children.hasMoreElements()) {
			// There are no stamps: add the create items directly
			menu.add(textStampItem);
			menu.add(imageStampItem);
			menu.add(pdfStampItem);
			menu.add(customStampItem);
			menu.add(new JPopupMenu.Separator());
			menu.add(manageStampItem);
			menu.add(toolbarImageStamp);
		}
		
		// There are some stamps; the create items go into a submenu after the last one
		while (children.hasMoreElements()) {
			// After the last top-level node, found when hasMoreElements turns false, a separator,
			// the Create submenu, Manage and Image are appended once. With two folders the menu
			// reads folder one, folder two, separator, Create, Manage, Image.
			addStampEntries(menu, viewerHost, (TreeItemNode)children.nextElement(), actionListener);
			if (!children.hasMoreElements()) {
				JMenu createMenu = new JMenu(LabelBundle.lookup.getString("Create"));
				createMenu.setIcon(new UserIcon(16, Boolean.TRUE));
				createMenu.add(textStampItem);
				createMenu.add(imageStampItem);
				createMenu.add(pdfStampItem);
				createMenu.add(customStampItem);
				menu.add(new JPopupMenu.Separator());
				menu.add(createMenu);
				menu.add(manageStampItem);
				menu.add(toolbarImageStamp);
			}
		}
	}
	
	/**
	 * Adds a stamp item for a stamp node, or a submenu holding the children of a folder node.
	 */
	private static void addStampEntries(JMenuItem menu, ViewerHost viewerHost, TreeItemNode node, ActionListener actionListener) {
		// Stamps become items, with a rendered preview when previews are enabled; hidden nodes are
		// skipped, and other nodes become submenus filled recursively.
		StampEntry userObject = (StampEntry)node.getUserObject();
		if (userObject.isStamp()) {
			JMenuItem stampMenuItem = null;
			if (viewerHost.getDocumentOptions().isStampPreviewEnabled()) {
				try {
					@SuppressWarnings("unchecked")
					Hashtable props = new Hashtable();
					// The preview is rendered with the current calendar, the default annotation
					// author and a $counter of 1.
					props.put("Calendar", new GregorianCalendar());
					props.put("Author", AnnotationDefaults.getAuthor());
					props.put("$counter", 1);
					AppearanceStream stampStream = ((StampAppearance)userObject).render(props, false);
					stampMenuItem = new com.solvalio.pdfStudio.gui.dynamic.StampMenuItem(stampStream, props, (StampAppearance)userObject);
				} catch (Exception e) {
					// Any failure while rendering is logged and falls back to a plain named item.
					Logger.logException(e);
					stampMenuItem = new JMenuItem(userObject.getName(), new EmptyResizableIcon(16));
				}
			} else
				stampMenuItem = new JMenuItem(userObject.getName(), new EmptyResizableIcon(16));

			// The StampEntry travels in the RubberStampList client property; the CustomStamp
			// action command is also a prefix that isCustomizable refuses.
			stampMenuItem.putClientProperty("RubberStampList", userObject);
			stampMenuItem.setActionCommand("CustomStamp");
			stampMenuItem.addActionListener(viewerHost);
			stampMenuItem.addActionListener(actionListener);
			stampMenuItem.setToolTipText(userObject.getName());
			menu.add(stampMenuItem);  // add the item to the parent menu
		} else if (TreeNodes.isHiddenNode(node)) {
			// hidden nodes get no submenu
		} else {  // add a menu to the parent
			JMenu menuItem = new JMenu(userObject.getName());
			menu.add(menuItem);  // add the menu to the parent menu;

			// add the stamps to the menuItem menu.
			Enumeration children = node.children();
			while (children.hasMoreElements())
				addStampEntries(menuItem, viewerHost, (TreeItemNode)children.nextElement(), actionListener);
		}
	}

	public static PopupPanelCallback createTimestampPopup(final ViewerHost viewerHost, final HashMap<String, JCommandPopupMenu> timestampPopups) {
		// Cached under Timestamp after the first open, so servers added later do not show while
		// the cached menu is kept.
		PopupPanelCallback printPopupCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				if (timestampPopups.get("Timestamp") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					menu.setPaintGutterBgSep(false);
					// One row per configured server, each firing Timestamp with its server in the
					// Timestamp client property.
					Vector<TimestampServer> servers = TimestampServerStore.getServers();
					for (TimestampServer server : servers) {
			            JCommandMenuButton item = new JCommandMenuButton(server.getDisplayName(), new EmptyResizableIcon(16));
						item.getActionModel().setActionCommand("Timestamp");
						item.addActionListener(viewerHost);
						item.putClientProperty("Timestamp", server);
						menu.addMenuButton(item);
			        }
					
					// The separator is added only when at least one server was listed.
					if (servers.size() > 0)
						menu.addMenuSeparator();
					
					// The closing row opens server management through the TimestampServers
					// command.
					JCommandMenuButton item = new JCommandMenuButton(LabelBundle.lookup.getString("TimestampServers")+"...", new EmptyResizableIcon(16));
					item.getActionModel().setActionCommand("TimestampServers");
					item.addActionListener(viewerHost);
					menu.addMenuButton(item);
					timestampPopups.put("Timestamp", menu);
				}
				return (JPopupPanel)timestampPopups.get("Timestamp");
			}
		};
		
		return printPopupCallback;
	}

	private static void addTimestampItems(JMenuItem menu, DocumentActions documentActions, ActionListener actionListener) {
		// Swing counterpart of the timestamp popup, rebuilt on every call.
		Vector<TimestampServer> servers = TimestampServerStore.getServers();
		for (TimestampServer server : servers) {
            JMenuItem item = new JMenuItem(server.getDisplayName(), new EmptyResizableIcon(16));
			item.setActionCommand("Timestamp");
			item.addActionListener(documentActions);
			item.addActionListener(actionListener);
			item.putClientProperty("Timestamp", server);
			menu.add(item);
        }
		
		if (servers.size() > 0)
			menu.add(new JPopupMenu.Separator());
		
		JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("TimestampServers")+"...", new EmptyResizableIcon(16));
		item.setActionCommand("TimestampServers");
		item.addActionListener(documentActions);
		item.addActionListener(actionListener);
		menu.add(item);
	}
	public static PopupPanelCallback createScanPopupCallback(final DocumentActions host,
			final HashMap<String, JCommandPopupMenu> menuMap) {
		PopupPanelCallback scanCallback = new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton command) {
				// flag records whether a scan source row is still in the menu; it decides whether
				// a separator goes before the first profile row.
				boolean flag = false;
				if (menuMap.get("ScanDefault") == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();

					menu.setPaintGutterBgSep(false);
					// Clearing the selection is disabled, so once a source row is selected,
					// clicking it again does not leave the group with no selection.
					CommandToggleButtonGroup group = new CommandToggleButtonGroup();
					group.setAllowsClearingSelection(false);

					// A source row starts selected when the saved scan source equals the id that
					// row tests, such as ScanTwain.
					String currentItem = host.getDocumentOptions().getScanSource();

					// ICA and WIA rows both fire ScanWIAICA and both test the same saved id.
					if (ScannerSupport.isIcaAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.getString("ScanPDF") + " (ICA)");

						item.getActionModel().setActionCommand("ScanWIAICA");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.isEqual(currentItem, "ScanWIAICA"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
					}

					if (ScannerSupport.isWiaAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.getString("ScanPDF") + " (WIA)");

						item.getActionModel().setActionCommand("ScanWIAICA");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.isEqual(currentItem, "ScanWIAICA"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
					}

					// The Sane rows fire ScanDirect and ScanDaemon but test ScanSaneJNI and
					// ScanSaneDaemon, ids that differ from their action commands.
					if (ScannerSupport.isSaneAvailable()) {
						// sane direct
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.getString("ScanPDF") + " (Sane Direct)");

						item.getActionModel().setActionCommand("ScanDirect");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.isEqual(currentItem, "ScanSaneJNI"));
						group.add(item);

						menu.addMenuButton(item);
						// Only the Direct row sets flag; the Daemon row does not change it.
						flag = true;
						// sane daemon
						JCommandToggleMenuButton item2 = new JCommandToggleMenuButton(
								LabelBundle.lookup.getString("ScanPDF") + " (Sane Daemon)");

						item2.getActionModel().setActionCommand("ScanDaemon");
						item2.addActionListener(host);

						item2.getActionModel().setSelected(ColorUtil.isEqual(currentItem, "ScanSaneDaemon"));
						group.add(item2);

						menu.addMenuButton(item2);
					}

					if (ScannerSupport.isTwainAvailable()) {
						JCommandToggleMenuButton item = new JCommandToggleMenuButton(
								LabelBundle.lookup.getString("ScanPDF") + " (Twain)");

						item.getActionModel().setActionCommand("ScanTwain");
						item.addActionListener(host);

						item.getActionModel().setSelected(ColorUtil.isEqual(currentItem, "ScanTwain"));
						group.add(item);

						menu.addMenuButton(item);
						flag = true;
					}

					// A single remaining source row is removed and flag cleared, so no separator
					// precedes the profiles. With only Twain available, no profiles are loaded and
					// the menu ends up empty, which makes createButton choose ACTION_ONLY.
					if (menu.getMenuComponents().size() == 1) {
						menu.removeMenuButton(menu.getMenuComponents().get(0));
						flag = false;
					}

					// Saved profiles are loaded only when WIA or ICA is available; a load failure
					// goes to ExceptionHandler, and the rows added so far stay.
					if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
						try {
							Vector<ProfileItem> vector = ScanProfileStore.loadProfiles();
							boolean added = false;
							Iterator<ProfileItem> iterator = vector.iterator();
							while (iterator.hasNext()) {
								ProfileItem item = iterator.next();

								if (item.isShowOnMenu()) {
									if (added == false && flag) {
										menu.addMenuSeparator();
										added = true;
									}

									// Profile rows fire ScanProfile, carry the ProfileItem in the
									// ScanProfile client property, and are labelled by its
									// toString.
									JCommandMenuButton menuItem = new JCommandMenuButton(item.toString());
									menuItem.addActionListener(host);
									menuItem.getActionModel().setActionCommand("ScanProfile");
									menuItem.putClientProperty("ScanProfile", item);

									menu.addMenuButton(menuItem);
								}
							}
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
					}

					// Sane profiles come from ScanProfileList and use their own added flag, so
					// when both profile sets have shown entries and flag is true, each set gets
					// its own separator.
					if (ScannerSupport.isSaneAvailable()) {
						List<ProfileItem> profilesList = ScanProfileList.getProfiles();

						boolean added = false;
						Iterator<ProfileItem> iterator = profilesList.iterator();
						while (iterator.hasNext()) {
							ProfileItem item = iterator.next();

							if (item.isShowOnMenu()) {
								if (added == false && flag) {
									menu.addMenuSeparator();
									added = true;
								}

								JCommandMenuButton menuItem = new JCommandMenuButton(item.toString());
								menuItem.addActionListener(host);
								menuItem.getActionModel().setActionCommand("ScanProfile");
								menuItem.putClientProperty("ScanProfile", item);

								menu.addMenuButton(menuItem);
							}
						}
					}
					// Cached under ScanDefault in the ribbon popup map; hasSubmenu and
					// populateMenu read this entry to decide whether a scan submenu is shown.
					menuMap.put("ScanDefault", menu);
				}
				return menuMap.get("ScanDefault");
			}
		};

		return scanCallback;
	}

	/**
	 * Swing counterpart for classic menus with the same sources and profiles, but with no
	 * selection state, no group and no removal of a single source row, so a lone source still
	 * appears.
	 */
	private static void addScanMenuItems(JMenuItem scanMenu, final DocumentActions host, ActionListener listener) {
		// flag plays the same separator role as in the ribbon popup.
		boolean flag = false;
		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (ICA)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanWIAICA");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (WIA)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanWIAICA");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		if (ScannerSupport.isSaneAvailable()) {
			// sane direct
			JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Direct)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanDirect");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
			// sane daemon
			item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Daemon)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanDaemon");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
		}

		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Twain)"); //$NON-NLS-1$ //$NON-NLS-2$

			item.setActionCommand("ScanTwain");
			item.addActionListener(host);
			item.addActionListener(listener);

			scanMenu.add(item);
			flag = true;
		}

		// Same WIA or ICA guard and error handling as the ribbon popup.
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			try {
				Vector<ProfileItem> vector = ScanProfileStore.loadProfiles();
				boolean added = false;
				Iterator<ProfileItem> iterator = vector.iterator();
				while (iterator.hasNext()) {
					ProfileItem item = iterator.next();

					if (item.isShowOnMenu()) {
						if (added == false && flag) {
							scanMenu.add(new JPopupMenu.Separator());
							added = true;
						}

						JMenuItem menuItem = new JMenuItem(item.toString());
						menuItem.addActionListener(host);
						menuItem.addActionListener(listener);
						menuItem.setActionCommand("ScanProfile");
						menuItem.putClientProperty("ScanProfile", item);

						scanMenu.add(menuItem);
					}
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		// Sane profiles again get their own separator decision.
		if (ScannerSupport.isSaneAvailable()) {
			List<ProfileItem> profilesList = ScanProfileList.getProfiles();

			boolean added = false;
			Iterator<ProfileItem> iterator = profilesList.iterator();
			while (iterator.hasNext()) {
				ProfileItem item = iterator.next();

				if (item.isShowOnMenu()) {
					if (added == false && flag) {
						scanMenu.add(new JPopupMenu.Separator());
						added = true;
					}

					JMenuItem menuItem = new JMenuItem(item.toString());
					menuItem.addActionListener(host);
					menuItem.addActionListener(listener);
					menuItem.setActionCommand("ScanProfile");
					menuItem.putClientProperty("ScanProfile", item);

					scanMenu.add(menuItem);
				}
			}

		}
	}

	/*
	 * A clearable text field is implemented with an Overlayable that combines a
	 * JLabel and the given
	 * JTextField. The JLabel is displayed to the far right of the text field.
	 */
	public static DefaultOverlayable createClearableField(final JTextField searchField, final boolean transferFocus) {

		// The close label starts gray and is recreated at the DPI-scaled 16 whenever the pointer
		// enters or leaves.
		final JLabel clearLabel = new JLabel(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
		// Hover swaps the icon to BaseIcon.iconColor and leaving restores gray; release clears the
		// field.
		clearLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), BaseIcon.iconColor));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				clearLabel.setIcon(new CloseIcon2(CursorIcons.scaleByDpi(16), Color.GRAY));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The text is cleared first, then focus moves on only when transferFocus is true.
				searchField.setText(""); //$NON-NLS-1$
				if (transferFocus) {
					searchField.transferFocus();
				}
				// Simulate an Enter key press for the field's CommentExportPanel listeners
				for (KeyListener keyListener : searchField.getKeyListeners()) {
					if (keyListener instanceof CommentExportPanel) {
						// Only keyPressed is called, directly on each CommentExportPanel listener;
						// the event does not go through the event queue, and no keyReleased or
						// keyTyped follows.
						keyListener.keyPressed(new KeyEvent(searchField /* source */, 0, 0, 0, KeyEvent.VK_ENTER, '\n'));
					}
				}

			}
		});

		DefaultOverlayable search = new DefaultOverlayable(searchField, clearLabel,
				SwingConstants.EAST);

		return search;
	}

	/**
	 * Maps a name written without spaces back to its spaced form: each DisplayNames pattern has
	 * its spaces deleted for the comparison, and the first match returns the pattern itself. A
	 * pattern "A B" turns input "AB" into "A B"; a name matching none comes back unchanged.
	 */
	public static String resolveDisplayName(String originalName) {

		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_1.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_1;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_2.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_2;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_3.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_3;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_4.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_4;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_5.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_5;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_6.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_6;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_7.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_7;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_8.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_8;
		if (ColorUtil.isEqual(originalName, DisplayNames.PATTERN_9.replace(" ", ""))) //$NON-NLS-1$
			return DisplayNames.PATTERN_9;
		return originalName;
	}

	/**
	 * Builds the title bar scan JMenu on the first getMenu call and caches it in the supplied map
	 * under ScanDefault; later calls return the cached menu.
	 */
	static class ScanMenuProvider implements MenuComponentHolder {
		private HashMap<String, JMenu> menus;
		private DocumentActions host;

		/**
		 * Keeps the host and the caller's map; nothing is built until getMenu is called.
		 */
		public ScanMenuProvider(final DocumentActions host, final HashMap<String, JMenu> menuMap) {
			this.host = host;
			this.menus = menuMap;
		}

		@Override
		public JMenu getMenu() {
			// flag has the same separator role as in createScanPopupCallback.
			boolean flag = false;

			if (menus.get("ScanDefault") == null) { //$NON-NLS-1$
				JMenu menu = new JMenu();
				// A ButtonGroup over the source items, with each item's selection set from the
				// saved scan source.
				ButtonGroup group = new ButtonGroup();

				String currentItem = host.getDocumentOptions().getScanSource();

				if (ScannerSupport.isIcaAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (ICA)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanWIAICA");
					item.addActionListener(host);

					item.setSelected(ColorUtil.isEqual(currentItem, "ScanWIAICA"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				if (ScannerSupport.isWiaAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (WIA)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanWIAICA");
					item.addActionListener(host);

					item.setSelected(ColorUtil.isEqual(currentItem, "ScanWIAICA"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				if (ScannerSupport.isSaneAvailable()) {
					// sane direct
					JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Direct)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanDirect");
					item.addActionListener(host);

					// As in the ribbon popup, the Sane rows test ScanSaneJNI and ScanSaneDaemon
					// rather than their own action commands.
					item.setSelected(ColorUtil.isEqual(currentItem, "ScanSaneJNI"));
					group.add(item);

					menu.add(item);
					flag = true;
					// sane daemon
					JMenuItem item2 = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Daemon)"); //$NON-NLS-1$ //$NON-NLS-2$

					item2.setActionCommand("ScanDaemon");
					item2.addActionListener(host);

					item2.setSelected(ColorUtil.isEqual(currentItem, "ScanSaneDaemon"));
					group.add(item2);

					menu.add(item2);
				}

				if (ScannerSupport.isTwainAvailable()) {
					JMenuItem item = new JMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Twain)"); //$NON-NLS-1$ //$NON-NLS-2$

					item.setActionCommand("ScanTwain");
					item.addActionListener(host);

					item.setSelected(ColorUtil.isEqual(currentItem, "ScanTwain"));
					group.add(item);

					menu.add(item);
					flag = true;
				}

				// Same single-source removal as the ribbon popup; getMenuComponents returns an
				// array here, hence length.
				if (menu.getMenuComponents().length == 1) {
					menu.remove(menu.getMenuComponent(0));
					flag = false;
				}

				// Profile loading and separator rules match the ribbon scan popup.
				if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
					try {
						Vector vector = ScanProfileStore.loadProfiles();
						boolean added = false;
						Iterator iterator = vector.iterator();
						while (iterator.hasNext()) {
							ProfileItem item = (ProfileItem) iterator.next();

							if (item.isShowOnMenu()) {
								if (added == false && flag) {
									menu.addSeparator();
									added = true;
								}

								JMenuItem menuItem = new JMenuItem(item.toString());
								menuItem.addActionListener(host);
								menuItem.setActionCommand("ScanProfile");
								menuItem.putClientProperty("ScanProfile", item);

								menu.add(menuItem);
							}
						}
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}

				// Sane profiles get their own separator decision here as well.
				if (ScannerSupport.isSaneAvailable()) {
					List<ProfileItem> profilesList = ScanProfileList.getProfiles();

					boolean added = false;
					Iterator<ProfileItem> iterator = profilesList.iterator();
					while (iterator.hasNext()) {
						ProfileItem item = iterator.next();

						if (item.isShowOnMenu()) {
							if (added == false && flag) {
								menu.addSeparator();
								added = true;
							}

							JMenuItem menuItem = new JMenuItem(item.toString());
							menuItem.addActionListener(host);
							menuItem.setActionCommand("ScanProfile");
							menuItem.putClientProperty("ScanProfile", item);

							menu.add(menuItem);
						}
					}

				}
				// Cached so later calls return this menu without rebuilding it.
				menus.put("ScanDefault", menu);
			}
			return menus.get("ScanDefault");
		}
	}

	/**
	 * Builds the Swing print menu once, caches it under Print, and keeps its four components in
	 * fields so the title bar popup listener can restyle them after they move into the split
	 * button.
	 */
	static class PrintMenuProvider implements MenuComponentHolder {
		private HashMap<String, JMenu> menus;
		private DocumentTabController viewer;
		/**
		 * Set only when this instance builds the menu; they are null until then.
		 */
		private JMenuItem printStudioItem = null;
		private JMenuItem printNativeItem = null;
		private JSeparator separator = null;
		private JMenuItem printAllItem = null;

		public PrintMenuProvider(DocumentTabController viewer, HashMap<String, JMenu> menuMap) {
			this.viewer = viewer;
			this.menus = menuMap;
		}

		@Override
		public JMenu getMenu() {

			// Rows are added in the order studio print, native print, separator, Print All.
			if (menus.get("Print") == null) {
				JMenu menu = new JMenu();

				printStudioItem = new JMenuItem(LabelBundle.lookup.getString("PrintStudio")); //$NON-NLS-1$
				printStudioItem.setActionCommand("PrintStudio"); //$NON-NLS-1$
				printStudioItem.addActionListener(viewer);

				menu.add(printStudioItem);

				printNativeItem = new JMenuItem(
						LabelBundle.lookup.getString(Platform.isWindows() ? "PrintWindows" : (Platform.isMac() ? "PrintMac" : "PrintLinux"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				printNativeItem.setActionCommand("PrintNative"); //$NON-NLS-1$
				printNativeItem.addActionListener(viewer);

				menu.add(printNativeItem);

				// A JSeparator kept in a field so its visibility can follow the document count.
				separator = new JSeparator();

				printAllItem = new JMenuItem(LabelBundle.lookup.getString("PrintAll")); //$NON-NLS-1$
				printAllItem.setActionCommand("PrintAll"); //$NON-NLS-1$
				printAllItem.addActionListener(viewer);

				menu.add(separator);
				menu.add(printAllItem);

				// Cached in the caller's map under Print.
				menus.put("Print", menu);
			}
			return menus.get("Print");

		}
	}

	/**
	 * Wraps the given ribbon band in a SignatureStampBand, initializes and refreshes its gallery,
	 * and adds it to the host's content edit items; the host must be a DocumentActions for that
	 * cast.
	 */
	public static SignatureStampBand createScanBand(ViewerHost viewer, JRibbonBand scanSignature) {
		SignatureStampBand band = new SignatureStampBand(viewer, scanSignature);
		// initGallery runs before refreshGallery.
		band.initGallery();
		band.refreshGallery();
		((DocumentActions) viewer).getContentEditItems().add(band);
		return band;
	}
}
