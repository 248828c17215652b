/*
 * Renders a fixed catalogue of icon objects to PNG files on disk, at five pixel sizes each.
 * exportIcons first stores four colours in the Swing UIManager table. It then builds two Vectors
 * of BaseIcon instances, newExportedIcons and exportedIcons, by direct construction with a base
 * size of 24. Two loops then walk each list in order, asking withSize for 16, 24, 32, 48 and 64
 * pixel variants, painting each with toImageOnBackground(Color.white) and passing the
 * BufferedImage to ImageEncoder.write. Each file goes into a folder named after its size, and the
 * two lists go to separate folder trees.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.AnnotGroupIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.DocumentsIcon;
import com.solvalio.mb.icons.DocumentBadgeIcon;
import com.solvalio.mb.icons.ArrowLeftIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.svg.icons.SlashIcon;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.SortDocumentIcon;
import com.solvalio.svg.icons.FilterIcon;
import com.solvalio.mb.icons.ArrowIcon2;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.ChevronIcon;
import com.solvalio.mb.icons.SearchArrowIcon;
import com.solvalio.mb.icons.BookmarkIcon;
import com.solvalio.mb.icons.MosaicIcon;
import com.solvalio.mb.icons.CrossCircleIcon;
import com.solvalio.mb.icons.BackArrowIcon;
import com.solvalio.mb.icons.DropboxIcon;
import com.solvalio.mb.icons.DocumentIcon4;
import com.solvalio.mb.icons.SearchIcon2;
import com.solvalio.svg.icons.TagIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.mb.icons.CursorDocumentIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.FilterIcon3;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.CloudIcon2;
import com.solvalio.mb.icons.ZoomIcon;
import com.solvalio.mb.icons.StepPatternIcon;
import com.solvalio.svg.icons.SettingsIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.CertificateIcon;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.imaging.png.ImageEncoder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Holds just the static exportIcons method and no fields, so every call builds its icon lists
 * again from scratch.
 */
public class IconExporter {

	/**
	 * Reports completion on standard output. A failed file write is printed and skipped. An
	 * exception thrown while constructing or rendering an icon is not caught here, so it leaves
	 * the method at that point.
	 */
	public static void exportIcons(String[] args) {

		// This is the main catalogue, written by the first loop. Its order is only the write
		// order. That matters only when two entries produce the same file name, because the later
		// write then replaces the earlier file.
		Vector<BaseIcon> exportedIcons = new Vector<BaseIcon>();
		// This shorter list is written by the second loop to a separate folder tree. An icon that
		// is also in exportedIcons is therefore written twice, once in each tree.
		Vector<BaseIcon> newExportedIcons = new Vector<BaseIcon>();
		// These entries are put before any icon is constructed or rendered. Any icon code that
		// looks up these keys, while being built or painted, therefore sees these values. They are
		// process-wide and stay set after exportIcons returns.
		UIManager.put("accentColor", new Color(0xC8FD));
		UIManager.put("iconBaseColor", new Color(0xF3F3F3));
		// The single-int Color constructor reads the argument as packed RGB and makes the colour
		// fully opaque, so all four keys hold opaque colours.
		UIManager.put("SidePanelButton.foreground", new Color(0x0FFF));
		UIManager.put("monoGray", new Color(0xEDEEF0));
		
		// Make sure to add new icons to newExportedIcons
		newExportedIcons.add(new com.solvalio.pdfStudio.icons.FileIcon2(24));
		// DocumentSparkIcon and FileIcon2 at size 24, and CompareIcon with Boolean.FALSE, are also
		// appended to exportedIcons with the same arguments. That is how the same images end up in
		// both output trees.
		newExportedIcons.add(new com.solvalio.pdfStudio.icons.DocumentSparkIcon(24));
		// No import names CompareIcon, so it resolves to the class in this same package.
		// Boolean.FALSE selects its two-argument constructor.
		newExportedIcons.add(new com.solvalio.pdfStudio.icons.CompareIcon(24, Boolean.FALSE));
		
		// The main list is built by plain appends and nothing removes duplicates. Entries that
		// occur more than once, such as CheckCircleIcon(24) and ItemTypeIcon with ALL, are
		// rendered and written each time they occur.
		exportedIcons.add(new com.solvalio.pdfStudio.icons.DocumentSparkIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.FileIcon2(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.DocumentIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.CopyIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.DocumentIcon6(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ImageImportIcon(24));
		// Simple names with no matching import, such as CommentsIcon, ShieldDocIcon or
		// PasswordIcon, resolve to classes in com.solvalio.pdfStudio.icons.
		exportedIcons.add(new CommentsIcon(24));

		// Full names are needed where several packages define a class with the same simple name.
		// The prefix is what picks the class: this ArrowIcon comes from the svg package, while
		// later entries use the one in the common package.
		exportedIcons.add(new com.solvalio.svg.icons.ArrowIcon(24));
		exportedIcons.add(new ArrowLeftIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.CloseIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.CursorIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.PointerIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ShareIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.FilterIcon2(24));
		exportedIcons.add(new FilterIcon3(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.MiscIcon(24));

		// These lines differ only in the static constant passed after the size. Whether they get
		// distinct file names therefore depends on getCacheKey taking that constant into account.
		// The same holds for every ToolbarIcon, ItemTypeIcon and SessionIcon line below.
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.SVG));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.DWG));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.fontsIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.javaScriptIcon));
		// These int codes go straight to the svg ToolIcon constructor. The same class reappears
		// further down with codes 0 to 4 and with its one-argument constructor.
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 5));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 6));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 7));

		exportedIcons.add(new com.solvalio.pdfStudio.icons.PenIcon(24));
		exportedIcons.add(new ChecklistIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.CheckCircleIcon(24));
		// SettingsIcon must be qualified here because the single-type import of
		// com.solvalio.svg.icons.SettingsIcon shadows this package's class of the same name. The
		// unqualified SettingsIcon further down therefore means the svg class.
		exportedIcons.add(new com.solvalio.pdfStudio.icons.SettingsIcon(24));
		// BookmarkIcon is built through three overloads: (int, boolean, boolean) here, and (int,
		// boolean) and (boolean, int) later. Java chooses by argument types and order, so swapping
		// the int and boolean positions calls a different constructor.
		exportedIcons.add(new BookmarkIcon(24, false, true));
		exportedIcons.add(new com.solvalio.mb.icons.SessionIcon(24, com.solvalio.mb.icons.SessionIcon.ADD));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.pdfxIcon));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.WindowIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.BriefcaseIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.TrashIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.FilmIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.CutIcon(24));
		exportedIcons.add(new DocumentsIcon(24));

		exportedIcons.add(new com.solvalio.icons.GoogleIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.RefreshIcon3(24));
		exportedIcons.add(new ShieldDocIcon(24));
		// ShieldDocIcon is added once with only a size and once with the extra boolean. These are
		// two separate constructors, and each entry is exported on its own.
		exportedIcons.add(new ShieldDocIcon(24, true));
		// Passing null compiles only because this parameter is a reference type. PasswordIcon
		// therefore receives three distinct inputs across these entries: null, TRUE and FALSE.
		exportedIcons.add(new PasswordIcon(24, null));
		exportedIcons.add(new PasswordIcon(24, Boolean.TRUE));
		exportedIcons.add(new PasswordIcon(24, Boolean.FALSE));
		exportedIcons.add(new CubeIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.SessionIcon(24, com.solvalio.mb.icons.SessionIcon.SESSION_MANAGER));
		exportedIcons.add(new com.solvalio.mb.icons.SessionIcon(24, com.solvalio.mb.icons.SessionIcon.SESSIONS));

		exportedIcons.add(new com.solvalio.mb.icons.AddIcon(24, true));
		// AnnotGroupIcon is also given TRUE, FALSE and, further down, null, which makes three
		// separate list entries from one class.
		exportedIcons.add(new AnnotGroupIcon(24, Boolean.TRUE));
		exportedIcons.add(new AnnotGroupIcon(24, Boolean.FALSE));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.actionManageIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.actionNewIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.actionIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.actionRunIcon));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.ALL));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.DiamondIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.ArrowIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.READ_OUTLOUD));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.SplitIcon(24, Boolean.FALSE));
		exportedIcons.add(new com.solvalio.mb.icons.PauseIcon(24));
		exportedIcons.add(new com.solvalio.icons.PageOperationIcon(24, -1));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.ALL, false));

		exportedIcons.add(new com.solvalio.icons.ContainerIcon(24, false));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.LayersIcon(24));
		exportedIcons.add(new com.solvalio.icons.EmojiIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.RefreshIcon(24));
		// The unqualified FilterIcon means com.solvalio.svg.icons.FilterIcon, because the explicit
		// import shadows com.solvalio.pdfStudio.icons.FilterIcon. That class is reached only
		// through its full name further down.
		exportedIcons.add(new FilterIcon(24, false));
		exportedIcons.add(new FilterIcon(24, true));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ComputerIcon(24, 2));
		exportedIcons.add(new com.solvalio.mb.icons.ThumbsUpIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 0));
		exportedIcons.add(new com.solvalio.icons.PaintIcon(24));
		exportedIcons.add(new com.solvalio.icons.MoveIcon(24));
		exportedIcons.add(new com.solvalio.icons.BarsIcon(24));
		exportedIcons.add(new com.solvalio.icons.AlignIcon2(24));
		exportedIcons.add(new com.solvalio.icons.AlignIcon3(24, false));
		exportedIcons.add(new com.solvalio.icons.PageLinesIcon(24));
		exportedIcons.add(new com.solvalio.icons.DistributeIcon(24));
		exportedIcons.add(new com.solvalio.icons.ColumnsIcon3(24));
		exportedIcons.add(new com.solvalio.icons.ColumnsIcon2(24));
		exportedIcons.add(new com.solvalio.icons.AlignIcon3(24, true));
		exportedIcons.add(new AnnotGroupIcon(24, null));
		exportedIcons.add(new PagesLayoutIcon(24));

		exportedIcons.add(new com.solvalio.mb.icons.ExternalLinkIcon(24));
		// The direction comes from ArrowIcon2's own static constants, with one list entry for each
		// of the four constants used.
		exportedIcons.add(new ArrowIcon2(24, ArrowIcon2.UP));
		exportedIcons.add(new ArrowIcon2(24, ArrowIcon2.DOWN));
		exportedIcons.add(new ArrowIcon2(24, ArrowIcon2.LEFT));
		exportedIcons.add(new ArrowIcon2(24, ArrowIcon2.RIGHT));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.DocumentIcon3(24));
		exportedIcons.add(new com.solvalio.mb.icons.AttachIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AttachIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.PageSideIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.newBlankIcon));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.DEMO_WATERMARK));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.gearIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.headFootIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.initViewIcon));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.LOCK));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.resizeIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.revertIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.watermarkIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.fastWebIcon));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.RESET_FORM));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ImportExportIcon(24, false));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ImportExportIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.PREVIEW_FORM));
		exportedIcons.add(new BookmarkIcon(24, false));
		exportedIcons.add(new BookmarkIcon(24, true));
		// This call uses the boolean-first overload. It is not the same constructor as
		// BookmarkIcon(24, true) on the previous line, even though the arguments look alike.
		exportedIcons.add(new BookmarkIcon(true, 24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.METADATA));
		exportedIcons.add(new ChainLinkIcon(24, Boolean.FALSE));
		exportedIcons.add(new GearIcon(24, true));
		exportedIcons.add(new GearIcon(24, false));
		exportedIcons.add(new com.solvalio.icons.CartIcon(24));

		// This unqualified ToolIcon is this package's class. It is different from the
		// com.solvalio.svg.icons.ToolIcon entries, which are always written with their full name.
		exportedIcons.add(new ToolIcon(24));

		exportedIcons.add(new com.solvalio.mb.icons.AlignmentIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.CameraIcon2(24));
		exportedIcons.add(new ChevronIcon(24));
		exportedIcons.add(new DuplicateIcon(24));
		exportedIcons.add(new FingerprintIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ComputerIcon(24, 3));
		exportedIcons.add(new CertificateIcon(24));
		exportedIcons.add(new ChainLinkIcon(24, Boolean.TRUE));
		exportedIcons.add(new com.solvalio.icons.CheckIcon(24));
		// This CheckIcon gets an explicit Color argument, so it differs from the entry above only
		// in that value.
		exportedIcons.add(new com.solvalio.icons.CheckIcon(24, new Color(0x76A797)));
		exportedIcons.add(new RingIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 3));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 4));
		exportedIcons.add(new com.solvalio.mb.icons.CloseIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.CloseIcon2(24, Color.GRAY));
		exportedIcons.add(new CloudIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.BookmarkIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.NodeIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 2));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 3));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 1));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 0));

		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 7));
		exportedIcons.add(new DocumentBadgeIcon(24));
		exportedIcons.add(new AccentIcon(24));
		exportedIcons.add(new LogoIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.CheckCircleIcon(24));
		exportedIcons.add(new DocumentIcon4(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ComputerIcon(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ComputerIcon(24, 0));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.ALL));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.IMAGE));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.PATH));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.SHADE));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.TEXT_AND_IMG));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.TEXT));

		exportedIcons.add(new com.solvalio.pdfStudio.icons.EditIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.IMAGE, false));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.PATH, false));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.SHADE, false));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.TEXT_AND_IMG, false));
		exportedIcons.add(new com.solvalio.mb.icons.ItemTypeIcon(24, com.solvalio.mb.icons.ItemTypeIcon.TEXT, false));
		exportedIcons.add(new SvgIcon(24, true));
		exportedIcons.add(new SvgIcon(24, false));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ExportIcon2(24));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.ExtractPagesIcon(24, 0));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.FileGridIcon(24));
		exportedIcons.add(new com.solvalio.icons.SearchDocumentIcon(24));
		// AddFavoriteIcon(24) is appended twice in a row and both copies are rendered. If they
		// give the same cache key, the second write replaces the first file.
		exportedIcons.add(new com.solvalio.mb.icons.AddFavoriteIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AddFavoriteIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AddFavoriteIcon(true, 24));
		exportedIcons.add(new com.solvalio.mb.icons.NewFolderIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.NewFolderIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.ResizeIcon(24));
		exportedIcons.add(new ScissorsIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.DropdownArrowIcon(24));
		exportedIcons.add(new DropboxIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.SwitchIcon(24));
		exportedIcons.add(new CrossCircleIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.excelIcon));
		exportedIcons.add(new LogoutIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.NodeIcon(24, false));
		exportedIcons.add(new com.solvalio.icons.ScaledIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.SessionIcon(24, com.solvalio.mb.icons.SessionIcon.ADVANCED_SEARCH));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.fitActualIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.fitPageIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.fitWidthIcon));
		exportedIcons.add(new SortArrowIcon(24));
		exportedIcons.add(new com.solvalio.icons.TextIcon(24));
		exportedIcons.add(new CheckBoxIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.CabinetIcon(24));
		exportedIcons.add(new CalendarDateIcon(24));
		exportedIcons.add(new PictureFrameIcon(24));
		exportedIcons.add(new SortDocumentIcon(24));
		exportedIcons.add(new CursorDocumentIcon(24));
		exportedIcons.add(new RadioButtonIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.SignatureIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.PagesIcon(24));
		exportedIcons.add(new DrawerIcon2(24));
		exportedIcons.add(new com.solvalio.icons.PageSideIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.StackOrderIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.StackOrderIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.GemIcon(24));
		exportedIcons.add(new TableIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.HandIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.EyeIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.EyeIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.highlightFieldsIcon));
		exportedIcons.add(new com.solvalio.svg.icons.FilmIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.html5Icon));
		exportedIcons.add(new com.solvalio.mb.icons.StampIcon(24, false));
		exportedIcons.add(new DocumentIcon2(24));
		exportedIcons.add(new ArchiveIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.StampIcon(24, true));
		exportedIcons.add(new com.solvalio.mb.icons.StampIcon(24));
		exportedIcons.add(new CrosshairIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.UserIcon2(24));
		exportedIcons.add(new com.solvalio.icons.PageOperationIcon(24, 2));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.insertPagesIcon));
		exportedIcons.add(new com.solvalio.icons.PageOperationIcon(24, 1));
		// ExtractPagesIcon and ComputerIcon resolve to this package here. The same classes appear
		// with full names above, built with plain ints, while these lines use their named
		// constants.
		exportedIcons.add(new ExtractPagesIcon(24, ExtractPagesIcon.EXTRACT_PGS));
		exportedIcons.add(new HalfCircleIcon(24));
		exportedIcons.add(new ComputerIcon(24, ComputerIcon.TYPE_KNOWLEDGE_BASE));
		exportedIcons.add(new TagIcon(24));
		// TagIcon here is the imported com.solvalio.svg.icons.TagIcon. Keeping the instance in a
		// local lets setTagMode(true) run before it is appended. Because rendering happens only in
		// the loops below, this setting is in place when the icon is drawn.
		TagIcon tagIcon1 = new TagIcon(24);
		tagIcon1.setTagMode(true);
		exportedIcons.add(tagIcon1); 
		// This repeats the previous block through the (int, boolean) constructor, so tag mode is
		// combined with that variant as well.
		TagIcon tagIcon2 = new TagIcon(24, true);
		tagIcon2.setTagMode(true);
		exportedIcons.add(tagIcon2);
		exportedIcons.add(new SlashIcon(24));
		exportedIcons.add(new ChainLinkIcon(24, null));
		exportedIcons.add(new com.solvalio.mb.icons.SearchIcon3(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 4));
		exportedIcons.add(new MailIcon(24));
		exportedIcons.add(new com.solvalio.icons.CropIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 6, BaseIcon.baseIconColor));
		// The same BackArrowIcon.highlightColor2 value is passed to ArrowRingIcon on the next
		// line, so both entries get the same colour argument.
		exportedIcons.add(new BackArrowIcon(24, BackArrowIcon.highlightColor2));
		exportedIcons.add(new com.solvalio.mb.icons.ArrowRingIcon(24, BackArrowIcon.highlightColor2));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 5));
		exportedIcons.add(new com.solvalio.icons.PanelsIcon(24));
		exportedIcons.add(new CloudIcon2(24));
		// The one-argument svg ToolIcon is followed by codes 0, 1 and 2. Code 0 was already added
		// higher up the list, so that variant is produced twice.
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 0));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 1));
		exportedIcons.add(new com.solvalio.svg.icons.ToolIcon(24, 2));
		exportedIcons.add(new com.solvalio.common.icons.EditIcon(24));

		exportedIcons.add(new SettingsIcon2(24));
		exportedIcons.add(new FilmIcon(24));
		exportedIcons.add(new com.solvalio.icons.PageOperationIcon(24, 0));
		exportedIcons.add(new com.solvalio.svg.icons.LayersIcon(24, false));
		exportedIcons.add(new LogoIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.BoxIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.BoxIcon(24, true));
		exportedIcons.add(new com.solvalio.svg.icons.LayersIcon(24, true));
		exportedIcons.add(new PagesIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.PAN_AND_ZOOM));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.FilterIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.pdfIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.pdfaIcon));
		// This is the three-argument ToolbarIcon overload with a trailing boolean. It sits next to
		// the two-argument form, which uses the same pdfIcon constant.
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.pdfIcon, true));
		exportedIcons.add(new BookIcon2(true, 24));
		exportedIcons.add(new BookIcon2(false, 24));
		exportedIcons.add(new com.solvalio.mb.icons.ThumbnailsIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.PlayIcon(24));
		exportedIcons.add(new com.solvalio.icons.PlusIcon(24));
		exportedIcons.add(new RefreshIcon2(24, false));
		exportedIcons.add(new RefreshIcon2(24, true));
		exportedIcons.add(new BookIcon(24));
		exportedIcons.add(new BookIcon(24, true));
		exportedIcons.add(new CompareIcon(24));
		exportedIcons.add(new CompareIcon(24, Boolean.TRUE));
		exportedIcons.add(new CompareIcon(24, Boolean.FALSE));
		// This package's SplitIcon is given null and TRUE here and FALSE higher up, so all three
		// inputs of its Boolean parameter are exported.
		exportedIcons.add(new com.solvalio.pdfStudio.icons.SplitIcon(24, null));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.SplitIcon(24, Boolean.TRUE));
		exportedIcons.add(new ExportIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.PM_SINGLE));
		exportedIcons.add(new com.solvalio.svg.icons.PenIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.PencilIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.pptIcon));
		exportedIcons.add(new PrintIcon(24));
		exportedIcons.add(new PrintIcon(24, true));
		// The unqualified SettingsIcon resolves to the imported svg class, not to
		// com.solvalio.pdfStudio.icons.SettingsIcon.
		exportedIcons.add(new SettingsIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.HelpIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.HelpIcon(24, BaseIcon.baseIconColor));
		exportedIcons.add(new CalendarGridIcon(24));
		exportedIcons.add(new FolderIcon(24));

		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.recentIcon));
		exportedIcons.add(new com.solvalio.icons.CircleIcon(24));
		exportedIcons.add(new HistoryIcon(24));
		exportedIcons.add(new ChecklistIcon(24));
		exportedIcons.add(new com.solvalio.icons.UndoRedoIcon(24, true));
		exportedIcons.add(new com.solvalio.svg.icons.ArchiveIcon(24));
		exportedIcons.add(new FolderTransferIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.ArrowIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.RotateIcon(24, true));
		exportedIcons.add(new com.solvalio.common.icons.RotateIcon(24, false));
		exportedIcons.add(new com.solvalio.svg.icons.UserIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.UserIcon(24, Boolean.TRUE));
		exportedIcons.add(new com.solvalio.svg.icons.UserIcon(24, Boolean.FALSE));
		exportedIcons.add(new ListFolderIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.SANITIZE));
		// This unqualified UserIcon is this package's class. The com.solvalio.svg.icons.UserIcon
		// entries just above are a different class, built with the same Boolean inputs.
		exportedIcons.add(new UserIcon(24, Boolean.TRUE));
		exportedIcons.add(new UserIcon(24, Boolean.FALSE));
		exportedIcons.add(new UserIcon(24, null));
		exportedIcons.add(new FileIcon(24));
		exportedIcons.add(new EditDocumentIcon(24, false));
		exportedIcons.add(new EditDocumentIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.FixableIcon(24));
		exportedIcons.add(new com.solvalio.icons.FixableIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.LockIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.LockIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.searchIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.signIcon));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, true));
		exportedIcons.add(new com.solvalio.common.icons.ColumnsIcon(24, true));
		exportedIcons.add(new com.solvalio.common.icons.ColumnsIcon(24, false));
		exportedIcons.add(new SpeakerIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.SquareFrameIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.RoundedSquareIcon(24));
		exportedIcons.add(new LayoutIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon2(24, 8));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.TAG_ARTICLE_SVG));
		exportedIcons.add(new FolderIcon2(24));
		exportedIcons.add(new DualPageIcon(24));
		exportedIcons.add(new DrawerIcon(24));
		exportedIcons.add(new GridIcon2(24));
		exportedIcons.add(new EmailIcon(24));
		exportedIcons.add(new MiscIcon2(24));
		exportedIcons.add(new FrameArrowsIcon(24));
		exportedIcons.add(new FrameIcon(24));
		exportedIcons.add(new CrossIcon(24));
		// MiscIcon3 is built with codes 1 through 6 and then 0. The order only affects write
		// order, not what is produced.
		exportedIcons.add(new MiscIcon3(24, 1));
		exportedIcons.add(new MiscIcon3(24, 2));
		exportedIcons.add(new MiscIcon3(24, 3));
		exportedIcons.add(new MiscIcon3(24, 4));
		exportedIcons.add(new MiscIcon3(24, 5));
		exportedIcons.add(new MiscIcon3(24, 6));
		exportedIcons.add(new MiscIcon3(24, 0));
		exportedIcons.add(new TableGridIcon(24));
		// This TagIcon is qualified because the import binds the simple name TagIcon to the svg
		// class, which the unqualified entry further down uses.
		exportedIcons.add(new com.solvalio.pdfStudio.icons.TagIcon(24, 1));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.TagIcon(24, 3));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.TagIcon(24, 2));
		exportedIcons.add(new com.solvalio.pdfStudio.icons.TagIcon(24, 0));
		exportedIcons.add(new FolderIcon4(24));
		exportedIcons.add(new ParagraphIcon(24));
		exportedIcons.add(new ListIcon2(24));
		exportedIcons.add(new ColumnsIcon(24));
		exportedIcons.add(new DocumentLabelIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.tagSectionIcon));
		exportedIcons.add(new FlipIcon(24));
		exportedIcons.add(new TagIcon(24, true));
		exportedIcons.add(new ListIcon(24, true));
		exportedIcons.add(new ListIcon(24));
		exportedIcons.add(new TableIcon2(24, true));
		exportedIcons.add(new GridIcon(24));
		exportedIcons.add(new TableIcon2(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.templateIcon));
		exportedIcons.add(new com.solvalio.icons.AlignIcon(24));
		exportedIcons.add(new com.solvalio.icons.AlignIcon(24, 1));
		exportedIcons.add(new com.solvalio.icons.AlignIcon(24, 2));
		exportedIcons.add(new com.solvalio.common.icons.PrinterIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ToolIcon2(24));
		exportedIcons.add(new com.solvalio.svg.icons.PrinterIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.TEXT));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.RICH_TEXT));
		exportedIcons.add(new HighlightIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.PenIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.TextHeightIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ScallopIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.TrayIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.SplitIcon(24, true));
		exportedIcons.add(new com.solvalio.svg.icons.SplitIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.TIMESTAMP));
		exportedIcons.add(new FingerprintIcon2(24));
		exportedIcons.add(new com.solvalio.icons.PatternIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.TrashIcon(24));
		exportedIcons.add(new com.solvalio.icons.GlyphIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.AddIcon(24));
		exportedIcons.add(new com.solvalio.icons.UndoRedoIcon(24, false));
		exportedIcons.add(new com.solvalio.common.icons.PencilIcon(24));
		exportedIcons.add(new com.solvalio.icons.ContainerIcon(24, true));
		exportedIcons.add(new com.solvalio.icons.PageIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.WarningIcon(24));
		// WarningIcon appears in three forms: size only, and two (int, boolean, boolean) calls
		// that differ only in the last flag.
		exportedIcons.add(new com.solvalio.mb.icons.WarningIcon(24, true, false));
		exportedIcons.add(new com.solvalio.mb.icons.WarningIcon(24, true, true));
		exportedIcons.add(new com.solvalio.icons.StackIcon(24));
		exportedIcons.add(new com.solvalio.icons.MinusIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.OfficeIcon(24, 0));
		exportedIcons.add(new com.solvalio.mb.icons.OfficeIcon(24, 1));
		exportedIcons.add(new com.solvalio.mb.icons.OfficeIcon(24, 2));
		exportedIcons.add(new com.solvalio.mb.icons.ToolbarIcon(24, com.solvalio.mb.icons.ToolbarIcon.wordIcon));
		exportedIcons.add(new com.solvalio.mb.icons.AnnotationIcon(24, com.solvalio.mb.icons.AnnotationIcon.XML));
		exportedIcons.add(new SearchIcon2(24));
		exportedIcons.add(new MosaicIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.DisabledIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.NoEntryIcon(24));
		exportedIcons.add(new StepPatternIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.PixelLogoIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ZigzagIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.EditIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.PatternIcon2(24));
		exportedIcons.add(new com.solvalio.mb.icons.ZigzagIcon2(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.ZigzagIcon2(24, true));
		exportedIcons.add(new com.solvalio.icons.CheckerboardIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.ZoomIcon2(24, true));
		// NavigationArrowIcon and FirstLastIcon are chosen by their own static constants. Their
		// entries are spread through this part of the list rather than kept together.
		exportedIcons.add(new com.solvalio.mb.icons.NavigationArrowIcon(24, com.solvalio.mb.icons.NavigationArrowIcon.NEXT));
		exportedIcons.add(new com.solvalio.mb.icons.FirstLastIcon(24, com.solvalio.mb.icons.FirstLastIcon.LAST));
		exportedIcons.add(new com.solvalio.icons.BoldIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.SlashIcon(24));
		exportedIcons.add(new com.solvalio.common.icons.SearchIcon(24));
		exportedIcons.add(new com.solvalio.icons.DownloadIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.FirstLastIcon(24, com.solvalio.mb.icons.FirstLastIcon.FIRST));
		exportedIcons.add(new SearchArrowIcon(24));
		exportedIcons.add(new com.solvalio.svg.icons.SearchIcon(24));
		exportedIcons.add(new com.solvalio.mb.icons.NavigationArrowIcon(24, com.solvalio.mb.icons.NavigationArrowIcon.PREVIOUS));
		exportedIcons.add(new com.solvalio.mb.icons.NavigationArrowIcon(24, com.solvalio.mb.icons.NavigationArrowIcon.UP));
		exportedIcons.add(new com.solvalio.svg.icons.RotateIcon(24, true));
		exportedIcons.add(new com.solvalio.svg.icons.RotateIcon(24, false));
		exportedIcons.add(new com.solvalio.mb.icons.FirstLastIcon(24, com.solvalio.mb.icons.FirstLastIcon.TOP));
		exportedIcons.add(new com.solvalio.mb.icons.FirstLastIcon(24, com.solvalio.mb.icons.FirstLastIcon.BOTTOM));
		exportedIcons.add(new com.solvalio.mb.icons.NavigationArrowIcon(24, com.solvalio.mb.icons.NavigationArrowIcon.DOWN));
		exportedIcons.add(new ZoomIcon(24, Boolean.TRUE));
		exportedIcons.add(new ZoomIcon(24, Boolean.FALSE));
		// This is the last entry. ZoomIcon takes TRUE, FALSE and null, again relying on a
		// reference-type parameter.
		exportedIcons.add(new ZoomIcon(24, null));

		// Generate main icons
		for (int i = 0; i < exportedIcons.size(); i++) {

			// Every render in this loop runs outside the try blocks. An exception from
			// toImageOnBackground, or a ClassCastException if it returns an image that is not a
			// BufferedImage, therefore ends exportIcons instead of skipping just that icon.
			BufferedImage fullImg = (BufferedImage) exportedIcons.get(i).toImageOnBackground(Color.white);

			// withSize is called on the stored list element for each size, and its result is
			// rendered right away. Whatever was set on the instance while the list was built, such
			// as setTagMode above, is in place for every size.
			BufferedImage icon16 = (BufferedImage) exportedIcons.get(i).withSize(16).toImageOnBackground(Color.white);

			try {
				// The file name is the cache key with every occurrence of "SVG16" removed.
				// String.replace matches the text literally, not as a regex, and a key without
				// that text is used unchanged. For example, a key "BookSVG16" gives "Book.png" in
				// the 16 folder.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\Icons as PNG\\16\\" + exportedIcons.get(i).getCacheKey().replace("SVG16", "") + ".png");
				// mkdirs returns false both when the folder already exists and when it cannot be
				// made, and the result is not checked. A folder that is still missing shows up as
				// a FileNotFoundException from FileOutputStream, caught below.
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				// FileOutputStream truncates an existing file, so running the export again
				// overwrites earlier PNGs with the same name. Try-with-resources closes the stream
				// even when write throws.
				try (FileOutputStream br = new FileOutputStream(f)) {
					// The two 72f arguments are the same in every write call of both loops.
					// Changing them means editing all ten calls.
					ImageEncoder.write(br, icon16, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				// Because Exception is caught separately for each size, a failed write is printed
				// and the loop goes on to the next size and the next icon. Nothing is retried and
				// failures are not counted.
				e.printStackTrace();
			}

			// The size number appears in three places in each block: the withSize argument, the
			// folder name and the token removed from the cache key. All three must change together
			// when a size is added or altered.
			BufferedImage icon24 = (BufferedImage) exportedIcons.get(i).withSize(24).toImageOnBackground(Color.white);

			try {
				// Only "SVG24" is removed here, so a key that carries some other size token keeps
				// it in this folder's file name.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\Icons as PNG\\24\\" + exportedIcons.get(i).getCacheKey().replace("SVG24", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon24, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 32-pixel pass, the same steps as above. Its File and stream are declared
			// inside their own try, so nothing carries over from the previous size.
			BufferedImage icon32 = (BufferedImage) exportedIcons.get(i).withSize(32).toImageOnBackground(Color.white);

			try {
				// An exception from getCacheKey would be caught here together with the write
				// failure, because the File is built inside the try.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\Icons as PNG\\32\\" + exportedIcons.get(i).getCacheKey().replace("SVG32", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon32, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 48-pixel pass. Its render again happens before the try, so only naming,
			// folder creation and writing are guarded.
			BufferedImage icon48 = (BufferedImage) exportedIcons.get(i).withSize(48).toImageOnBackground(Color.white);

			try {
				// The "SVG48" token is removed here, matching the withSize(48) call above and the
				// 48 folder.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\Icons as PNG\\48\\" + exportedIcons.get(i).getCacheKey().replace("SVG48", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon48, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The 64-pixel pass is the last of the five. After it the loop moves to the next list
			// element.
			BufferedImage icon64 = (BufferedImage) exportedIcons.get(i).withSize(64).toImageOnBackground(Color.white);

			try {
				// File names in the 64 folder use the same cache-key rule, with "SVG64" removed.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\Icons as PNG\\64\\" + exportedIcons.get(i).getCacheKey().replace("SVG64", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon64, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Generate new icons
		for (int i = 0; i < newExportedIcons.size(); i++) {

			// The second loop repeats the five-size sequence for newExportedIcons and differs only
			// in the parent folder it writes under. It runs after the main loop, so icons in both
			// lists are rendered again from their separate instances.
			BufferedImage fullImg = (BufferedImage) newExportedIcons.get(i).toImageOnBackground(Color.white);

			// This uses the same withSize-then-render order as the first loop. An exception here
			// likewise ends the method before any of the remaining new icons are written.
			BufferedImage icon16 = (BufferedImage) newExportedIcons.get(i).withSize(16).toImageOnBackground(Color.white);

			try {
				// A new icon whose cache key matches a main-list key gets the same file name, but
				// in this other tree, so neither list overwrites the other's files.
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\New Icons\\16\\" + newExportedIcons.get(i).getCacheKey().replace("SVG16", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon16, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 24-pixel pass for the new icons. Its folder, withSize argument and
			// stripped token must stay in step, as in the first loop.
			BufferedImage icon24 = (BufferedImage) newExportedIcons.get(i).withSize(24).toImageOnBackground(Color.white);

			try {
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\New Icons\\24\\" + newExportedIcons.get(i).getCacheKey().replace("SVG24", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon24, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 32-pixel pass, guarded like the rest: a failed write prints its trace
			// and processing continues with the next size.
			BufferedImage icon32 = (BufferedImage) newExportedIcons.get(i).withSize(32).toImageOnBackground(Color.white);

			try {
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\New Icons\\32\\" + newExportedIcons.get(i).getCacheKey().replace("SVG32", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon32, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 48-pixel pass. FileOutputStream replaces any file of the same name left
			// by an earlier run.
			BufferedImage icon48 = (BufferedImage) newExportedIcons.get(i).withSize(48).toImageOnBackground(Color.white);

			try {
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\New Icons\\48\\" + newExportedIcons.get(i).getCacheKey().replace("SVG48", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon48, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is the 64-pixel pass, the final size for each new icon.
			BufferedImage icon64 = (BufferedImage) newExportedIcons.get(i).withSize(64).toImageOnBackground(Color.white);

			try {
				File f = new File("C:\\Users\\designer\\Documents\\Icon Workspace\\New Icons\\64\\" + newExportedIcons.get(i).getCacheKey().replace("SVG64", "") + ".png");
				f.getParentFile().mkdirs(); // Will create parent directories if not exists
				try (FileOutputStream br = new FileOutputStream(f)) {
					ImageEncoder.write(br, icon64, 72f, 72f);
					br.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This message prints once both loops finish, however many writes failed, because failures
		// appear only as printed stack traces.
		System.out.println("Image Generation Complete!");
	}

}
