/*
 * Builds the Pages ribbon task. The constructor assembles five bands into one RibbonTask: tools,
 * navigation, page marks, pages and advanced. createTask hands back that same instance. Each band
 * and each button is created on the first call to its accessor and cached in a field, so repeated
 * calls return the same component. Because the band builders call the button accessors, every
 * button exists once the constructor finishes. Every button except the hand and selection toggles
 * is a mouse-aware variant that receives the listener passed to the constructor. createPagesTree
 * is static and separately builds a tree of localized group headings and raw command keys, grouped
 * the same way as the bands.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.icons.PageOperationIcon;
import com.solvalio.graphics.icons.PageToolIcon;
import com.solvalio.mb.icons.BookmarkIcon;
import com.solvalio.graphics.icons.PageLabelIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QProRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.icons.FileGridIcon;
import com.solvalio.pdfStudio.icons.FolderTransferIcon;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.ExportIcon;
import com.solvalio.pdfStudio.icons.ListIcon;
import com.solvalio.icons.RotateIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class PagesRibbonTask extends AbstractViewerTask {
	/**
	 * The single task built in the constructor; every createTask call returns this object, so
	 * callers share one set of bands and buttons.
	 */
	private RibbonTask ribbonTask;

	// Tools Band
	private JRibbonBand toolsBand;
	/**
	 * The two tool toggles are plain toggle buttons and, unlike every other button here, are not
	 * given the mouse listener.
	 */
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectionButton;

	// Navigation Band
	private JRibbonBand navigationBand;
	private JCommandButton bookmarkButton;
	private JCommandToggleButton linkButton;
	private JCommandButton tocButton;

	// Page Marks Band
	private JRibbonBand pageMarksBand;
	private JCommandButton headerButton;
	private JCommandButton watermarkButton;

	// Pages Band
	private JRibbonBand pagesBand;
	private JCommandButton insertButton;
	private JCommandButton extractButton;
	private JCommandButton replaceButton;
	private JCommandButton deleteButton;
	private JCommandButton cropButton;
	private JCommandButton rotateButton;
	private JCommandButton reverseButton;
	private JCommandButton splitButton;

	// Advanced Band
	private JRibbonBand advancedBand;
	private JCommandButton resizeButton;
	private JCommandButton templatesButton;
	private JCommandButton labelButton;

	/**
	 * Handed to each mouse-aware button when that button is first created; a button built while
	 * this is still unset keeps that unset value.
	 */
	private MouseAdapter mouseListener;

	/**
	 * Builds all bands and buttons eagerly through the lazy accessors, so after construction every
	 * accessor only returns cached components.
	 */
	public PagesRibbonTask(MainFrame viewer, MouseAdapter mouseListener) {
		super(viewer);

		// Must be assigned before the RibbonTask line below, because building the bands creates
		// the mouse-aware buttons, which read this field at that moment.
		this.mouseListener = mouseListener;

		// Bands are passed in display order. Each band method creates and caches its buttons as a
		// side effect.
		ribbonTask = new RibbonTask(Localizer.AnnotationStrings.getString("Pages"), toolsBand(), navigationBand(), pageMarksBand(), pagesBand(), advancedBand());

		// Keyboard key tip used to open this task from the ribbon.
		ribbonTask.setKeyTip("E"); //$NON-NLS-1$
	}

	/**
	 * Returns the cached task rather than building a new one, so calling this twice yields the
	 * same RibbonTask.
	 */
	@Override
	public RibbonTask createTask() {
		return ribbonTask;
	}

	/**
	 * Static and independent of any instance. It returns a root labelled with the localized
	 * "Pages" text and five NamedTreeNode groups (tools, navigation, page marks, pages, advanced)
	 * in band order. Each group holds leaf nodes whose user objects are untranslated command key
	 * strings.
	 */
	public static DefaultMutableTreeNode createPagesTree() {
		DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Pages"));

		NamedTreeNode toolsNode = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Tools"), null);

		// Leaves carry raw keys, not localized text, unlike the group headings; the tools leaves
		// are not the hand and selection labels used on the ribbon.
		toolsNode.add(new DefaultMutableTreeNode("StopSelect")); //$NON-NLS-1$
		toolsNode.add(new DefaultMutableTreeNode("StartSelect")); //$NON-NLS-1$
		toolsNode.add(new DefaultMutableTreeNode("editobjects")); //$NON-NLS-1$

		pageNode.add(toolsNode);

		NamedTreeNode navigationNode = new NamedTreeNode(LabelBundle.PropertyStrings.getString("Navigation"), null);

		navigationNode.add(new DefaultMutableTreeNode("CreateBookmark")); //$NON-NLS-1$
		navigationNode.add(new DefaultMutableTreeNode("Link")); //$NON-NLS-1$
		navigationNode.add(new DefaultMutableTreeNode("CreateTOC")); //$NON-NLS-1$

		pageNode.add(navigationNode);

		NamedTreeNode pageMarksNode = new NamedTreeNode(LabelBundle.PropertyStrings.getString("PageMarks"), null);

		pageMarksNode.add(new DefaultMutableTreeNode("HeaderCreate")); //$NON-NLS-1$
		pageMarksNode.add(new DefaultMutableTreeNode("WatermarkCreate")); //$NON-NLS-1$

		pageNode.add(pageMarksNode);

		// Uses the same "Pages" string as the root, so that label appears at two levels of the
		// tree.
		NamedTreeNode pagesNode = new NamedTreeNode(Localizer.AnnotationStrings.getString("Pages"), null);

		// Same order as the buttons are added to the pages band: insert and split, then rotate,
		// crop and delete, then extract, replace and reverse.
		pagesNode.add(new DefaultMutableTreeNode("InsertPages")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("SplitDocument")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("RotatePages")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("CropPage")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("DeletePages")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("ExtractPages")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("ReplacePages")); //$NON-NLS-1$
		pagesNode.add(new DefaultMutableTreeNode("ReversePages")); //$NON-NLS-1$

		pageNode.add(pagesNode);

		NamedTreeNode advancednode = new NamedTreeNode(Localizer.AnnotationStrings.getString("Advanced"), null);

		advancednode.add(new DefaultMutableTreeNode("ResizePage")); //$NON-NLS-1$
		advancednode.add(new DefaultMutableTreeNode("Templates")); //$NON-NLS-1$
		advancednode.add(new DefaultMutableTreeNode("LabelPages")); //$NON-NLS-1$

		pageNode.add(advancednode);

		return pageNode;
	}

	/**
	 * Creates the tools band on first call, adds the hand and selection toggles at MEDIUM
	 * priority, and installs its resize policies; later calls return the cached band.
	 */
	private JRibbonBand toolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Tools"), new HandIcon(24)); //$NON-NLS-1$

			toolsBand.addCommandButton(handButton(), RibbonElementPriority.MEDIUM);
			toolsBand.addCommandButton(selectionButton(), RibbonElementPriority.MEDIUM);

			// Resize policies run from the fullest layout to the narrowest, ending with the icon
			// policy that collapses the whole band into a single button when space is tightest.
			// The list has four entries, two of them Mirror.
			List resizePolicies = new ArrayList<>();
			resizePolicies.add(new CoreRibbonResizePolicies.None(toolsBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));

			toolsBand.setResizePolicies(resizePolicies);
		}

		return toolsBand;
	}

	/**
	 * Created lazily and cached. The label comes from the property bundle, while the tooltip comes
	 * from the annotation bundle.
	 */
	public JCommandToggleButton handButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.PropertyStrings.getString("Hand"), new HandIcon(24)); //$NON-NLS-1$
			handButton.setToolTipText(Localizer.AnnotationStrings.getString("DragScrollPage")); //$NON-NLS-1$
		}

		return handButton;
	}

	/**
	 * Created lazily and cached. The label and tooltip use the same "Selection" key.
	 */
	public JCommandToggleButton selectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.PropertyStrings.getString("Selection"), new SearchDocumentIcon(24)); //$NON-NLS-1$
			selectionButton.setToolTipText(LabelBundle.PropertyStrings.getString("Selection"), false); //$NON-NLS-1$
			// Split into a main action area and a separate popup area. Clicking the main area runs
			// the action.
			selectionButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);

		}

		return selectionButton;
	}

	/**
	 * All three navigation buttons are added at TOP priority. The policy list keeps them as added
	 * through three Mirror steps, then applies High2Mid, then collapses the band to an icon.
	 */
	private JRibbonBand navigationBand() {
		if (navigationBand == null) {
			navigationBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("Navigation"), new BookmarkIcon(false, 24));

			navigationBand.addCommandButton(bookmarkButton(), RibbonElementPriority.TOP);
			navigationBand.addCommandButton(linkButton(), RibbonElementPriority.TOP);
			navigationBand.addCommandButton(tocButton(), RibbonElementPriority.TOP);

			List resizePolicies = new ArrayList<>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(navigationBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(navigationBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(navigationBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Mid(navigationBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(navigationBand.getControlPanel()));

			navigationBand.setResizePolicies(resizePolicies);
		}

		return navigationBand;
	}

	/**
	 * Mouse-aware button built with the shared listener. Its tooltip comes from the Messages
	 * bundle, while its label comes from the annotation bundle.
	 */
	public JCommandButton bookmarkButton() {
		if (bookmarkButton == null) {
			bookmarkButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Bookmarks"), new BookmarkIcon(true, 24), mouseListener); //$NON-NLS-1$
			bookmarkButton.setToolTipText(Messages.getString("CreateBookmark"), true); //$NON-NLS-1$
			bookmarkButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return bookmarkButton;
	}

	/**
	 * The only toggle in the navigation band, so it holds a selected state that the bookmark and
	 * contents buttons do not. It uses a 16-pixel icon where its neighbours use 24.
	 */
	public JCommandToggleButton linkButton() {
		if (linkButton == null) {
			linkButton = new MouseAwareToggleButton(Localizer.AnnotationStrings.getString("Link"), new ChainLinkIcon(16, null), mouseListener); //$NON-NLS-1$
			linkButton.setToolTipText(Messages.getString("Createlink"), true); //$NON-NLS-1$
			linkButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return linkButton;
	}

	/**
	 * Created lazily with the shared listener. The tooltip uses a separate key from the label
	 * text.
	 */
	public JCommandButton tocButton() {
		if (tocButton == null) {
			tocButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("TableofContents"), new ListIcon(24), mouseListener); //$NON-NLS-1$
			tocButton.setToolTipText(LabelBundle.PropertyStrings.getString("TableofContentsTooltip"), true); //$NON-NLS-1$
			tocButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return tocButton;
	}

	/**
	 * Holds the header/footer and watermark buttons at TOP priority. It uses the same five-step
	 * policy list as the navigation band.
	 */
	private JRibbonBand pageMarksBand() {
		if (pageMarksBand == null) {
			pageMarksBand = new JRibbonBand(LabelBundle.PropertyStrings.getString("PageMarks"), new PageToolIcon(24, PageToolIcon.HEADER_FOOTER)); //$NON-NLS-1$

			pageMarksBand.addCommandButton(headerButton(), RibbonElementPriority.TOP);
			pageMarksBand.addCommandButton(watermarkButton(), RibbonElementPriority.TOP);

			List resizePolicies = new ArrayList<>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(pageMarksBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(pageMarksBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(pageMarksBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Mid(pageMarksBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(pageMarksBand.getControlPanel()));

			pageMarksBand.setResizePolicies(resizePolicies);
		}

		return pageMarksBand;
	}

	/**
	 * The band icon and this button's icon are both built from PageToolIcon.HEADER_FOOTER at 24
	 * pixels, as separate instances.
	 */
	public JCommandButton headerButton() {
		if (headerButton == null) {
			headerButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("HeaderFooter"), new PageToolIcon(24, PageToolIcon.HEADER_FOOTER), mouseListener); //$NON-NLS-1$
			headerButton.setToolTipText(LabelBundle.PropertyStrings.getString("HeaderFooter"), false); //$NON-NLS-1$
			headerButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return headerButton;
	}

	/**
	 * Shares the PageToolIcon class with the header button but passes the WATERMARK constant and a
	 * 16-pixel size.
	 */
	public JCommandButton watermarkButton() {
		if (watermarkButton == null) {
			watermarkButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Watermark"), new PageToolIcon(16, PageToolIcon.WATERMARK), mouseListener); //$NON-NLS-1$
			watermarkButton.setToolTipText(LabelBundle.PropertyStrings.getString("Watermark"), false); //$NON-NLS-1$
			watermarkButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return watermarkButton;
	}

	/**
	 * Buttons fall into three priority tiers: insert and split are TOP, rotate, crop and delete
	 * are MEDIUM, and extract, replace and reverse are LOW. The seven resize policies start with
	 * two None entries for wide layouts, step through Low2Mid, Mid2Mid, Mirror and High2Low, and
	 * end with the icon collapse.
	 */
	private JRibbonBand pagesBand() {
		if (pagesBand == null) {
			pagesBand = new JRibbonBand(Localizer.AnnotationStrings.getString("Pages"), new PageToolIcon(24));

			pagesBand.addCommandButton(insertButton(), RibbonElementPriority.TOP);
			pagesBand.addCommandButton(splitButton(), RibbonElementPriority.TOP);

			pagesBand.addCommandButton(rotateButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(cropButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(deleteButton(), RibbonElementPriority.MEDIUM);

			pagesBand.addCommandButton(extractButton(), RibbonElementPriority.LOW);
			pagesBand.addCommandButton(replaceButton(), RibbonElementPriority.LOW);
			pagesBand.addCommandButton(reverseButton(), RibbonElementPriority.LOW);

			List resizePolicies = new ArrayList<>();
			resizePolicies.add(new CoreRibbonResizePolicies.None(pagesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.None(pagesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Low2Mid(pagesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mid2Mid(pagesBand.getControlPanel()));

			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(pagesBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Low(pagesBand.getControlPanel()));

			resizePolicies.add(new IconRibbonBandResizePolicy(pagesBand.getControlPanel()));

			pagesBand.setResizePolicies(resizePolicies);
		}

		return pagesBand;
	}

	/**
	 * POPUP_ONLY means a click anywhere on the button opens its popup; there is no separate main
	 * action area as on the split buttons.
	 */
	public JCommandButton insertButton() {
		if (insertButton == null) {
			insertButton = new MouseAwareCommandButton(Messages.getString("Insert"), new PageToolIcon(24, PageToolIcon.INSERT), mouseListener); //$NON-NLS-1$
			insertButton.setToolTipText(LabelBundle.PropertyStrings.getString("InsertPages"), true); //$NON-NLS-1$
			insertButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}

		return insertButton;
	}

	/**
	 * No button kind is set here, so rotate keeps whatever kind the button class gives by default.
	 * Delete, extract, replace and reverse are built the same way.
	 */
	public JCommandButton rotateButton() {
		if (rotateButton == null) {
			rotateButton = new MouseAwareCommandButton(Messages.getString("Rotate"), new RotateIcon(16, false), mouseListener); //$NON-NLS-1$
			rotateButton.setToolTipText(Messages.getString("RotatePage"), true); //$NON-NLS-1$
		}

		return rotateButton;
	}

	/**
	 * Unlike its MEDIUM-tier neighbours rotate and delete, crop is set to
	 * ACTION_AND_POPUP_MAIN_ACTION.
	 */
	public JCommandButton cropButton() {
		if (cropButton == null) {
			cropButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Crop"), new FileGridIcon(16), mouseListener); //$NON-NLS-1$
			cropButton.setToolTipText(LabelBundle.PropertyStrings.getString("CropPages"), true); //$NON-NLS-1$
			cropButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return cropButton;
	}

	public JCommandButton deleteButton() {
		if (deleteButton == null) {
			deleteButton = new MouseAwareCommandButton(Messages.getString("Delete"), new TrashIcon(16), mouseListener); //$NON-NLS-1$
			deleteButton.setToolTipText(LabelBundle.PropertyStrings.getString("DeletePages"), true); //$NON-NLS-1$
		}

		return deleteButton;
	}

	/**
	 * The only LOW-tier button with a 24-pixel icon; replace and reverse use 16.
	 */
	public JCommandButton extractButton() {
		if (extractButton == null) {
			extractButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Extract"), new ExtractPagesIcon(24, ExtractPagesIcon.EXTRACT_PGS), mouseListener); //$NON-NLS-1$
			extractButton.setToolTipText(LabelBundle.PropertyStrings.getString("ExtractPagesToPDF"), true); //$NON-NLS-1$
		}

		return extractButton;
	}

	public JCommandButton replaceButton() {
		if (replaceButton == null) {
			replaceButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Replace"), new FolderTransferIcon(16), mouseListener); //$NON-NLS-1$
			replaceButton.setToolTipText(LabelBundle.PropertyStrings.getString("ReplacePages"), true); //$NON-NLS-1$
		}

		return replaceButton;
	}

	/**
	 * The label comes from the annotation bundle and the tooltip from the property bundle.
	 */
	public JCommandButton reverseButton() {
		if (reverseButton == null) {
			reverseButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Reverse"), new PageOperationIcon(16, PageOperationIcon.REVERSE), mouseListener); //$NON-NLS-1$
			reverseButton.setToolTipText(LabelBundle.PropertyStrings.getString("ReversePages"), true); //$NON-NLS-1$
		}

		return reverseButton;
	}

	/**
	 * Built as a QProRibbonBand, held through the JRibbonBand field type. Its three buttons are
	 * TOP priority. The six policies add High2Low after High2Mid, so the buttons can shrink one
	 * step further before the band collapses to an icon.
	 */
	private JRibbonBand advancedBand() {
		if (advancedBand == null) {
			advancedBand = new QProRibbonBand(Localizer.AnnotationStrings.getString("Advanced"), new PageToolIcon( //$NON-NLS-1$
					16, PageToolIcon.RESIZE));

			advancedBand.addCommandButton(resizeButton(), RibbonElementPriority.TOP);
			advancedBand.addCommandButton(templatesButton(), RibbonElementPriority.TOP);
			advancedBand.addCommandButton(labelButton(), RibbonElementPriority.TOP);

			List resizePolicies = new ArrayList<>();
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(advancedBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(advancedBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.Mirror(advancedBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Mid(advancedBand.getControlPanel()));
			resizePolicies.add(new CoreRibbonResizePolicies.High2Low(advancedBand.getControlPanel()));
			resizePolicies.add(new IconRibbonBandResizePolicy(advancedBand.getControlPanel()));

			advancedBand.setResizePolicies(resizePolicies);
		}

		return advancedBand;
	}

	/**
	 * Declared here but added to the pages band right after insert, at TOP priority, with a main
	 * action and a popup area.
	 */
	public JCommandButton splitButton() {
		if (splitButton == null) {
			splitButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Split"), new ExportIcon(16), mouseListener); //$NON-NLS-1$
			splitButton.setToolTipText(LabelBundle.PropertyStrings.getString("SplitDocument"), true); //$NON-NLS-1$
			splitButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return splitButton;
	}

	/**
	 * Advanced-band buttons set no button kind. Each uses the same bundle key for its label and
	 * tooltip, passing false as the tooltip flag.
	 */
	public JCommandButton resizeButton() {
		if (resizeButton == null) {
			resizeButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("ResizePages"), new PageToolIcon(16, PageToolIcon.RESIZE), mouseListener); //$NON-NLS-1$
			resizeButton.setToolTipText(LabelBundle.PropertyStrings.getString("ResizePages"), false); //$NON-NLS-1$
		}

		return resizeButton;
	}

	/**
	 * Created lazily with the shared listener. It uses the TEMPLATES variant of PageToolIcon at 16
	 * pixels.
	 */
	public JCommandButton templatesButton() {
		if (templatesButton == null) {
			templatesButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("Templates"), new PageToolIcon(16, PageToolIcon.TEMPLATES), mouseListener); //$NON-NLS-1$
			templatesButton.setToolTipText(LabelBundle.PropertyStrings.getString("Templates"), false); //$NON-NLS-1$
		}

		return templatesButton;
	}

	/**
	 * The only advanced-band button not drawn with PageToolIcon; it uses PageLabelIcon instead.
	 */
	public JCommandButton labelButton() {
		if (labelButton == null) {
			labelButton = new MouseAwareCommandButton(LabelBundle.PropertyStrings.getString("LabelPages"), new PageLabelIcon(16), mouseListener); //$NON-NLS-1$
			labelButton.setToolTipText(LabelBundle.PropertyStrings.getString("LabelPages"), false); //$NON-NLS-1$
		}

		return labelButton;
	}
}
