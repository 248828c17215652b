/*
 * Builds the menu bar, the tab popup menu, the ribbon task panels and several toolbar buttons of
 * the main document window, filling fields inherited from MainFrame such as menuBar, buttonModels,
 * panelList and tabPopupMenu. Nearly every component comes from a lazy getter that creates it on
 * the first call and returns that same instance afterwards. Because a Swing component has only one
 * parent, a command shown in two places gets two getters. Menu getters assemble their children by
 * calling item getters in display order, leaving some entries out according to Platform checks.
 * registerButtonModels, buildRibbonTasks and onTabChanged hook into the base class, and this class
 * adds no action listeners to its items.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.AnnotationToolbar;
import com.solvalio.mb.icons.AttachIcon;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.SpeakerIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.icons.EditIcon;
import com.solvalio.icons.FixableIcon;
import com.solvalio.icons.PageOperationIcon;
import com.solvalio.notes.menu.CommandMenuItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdfStudio.icons.DocumentIcon3;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.FileGridIcon;
import com.solvalio.pdfStudio.icons.ListIcon;
import com.solvalio.pdfStudio.icons.MailIcon;
import com.solvalio.pdfStudio.icons.PagesIcon;
import com.solvalio.pdfStudio.panels.SectionItem;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.ui2.SplitButton;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.MinimizeController;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Subclass of MainFrame whose own fields are component references only; the order in which getters
 * and overridden builders are first called decides when each component comes into being.
 */
public class StudioMenuBar extends MainFrame {
	private static final long serialVersionUID = 5228371418007852745L;
	/**
	 * Each component field starts null and is set once by its getter. Code in this class reads
	 * these fields only through their getters, so reading a field directly before that call gives
	 * null.
	 */
	private JMenu importCommentsMenu;
	private JMenuItem commentsFdfImportItem;
	private JMenuItem commentsXfdfExportItem;
	private JMenuItem pdfCommentsItem;
	private JMenu importFormMenu;
	private JMenuItem fdfImportItem;
	private JMenuItem xfdfImportItem;
	private JMenuItem extractTextItem;
	private JMenuItem exportPpngItem;
	private JMenuItem exportPgifItem;
	private JMenuItem importImagesPItem;
	private JMenuItem importImageAsStampItem;
	private JMenuItem exportPjpegItem;
	private JMenuItem exportPtiffItem;
	private JMenuItem rasterizePdfItem;
	private JMenuItem exportAllImagesItem;
	/**
	 * Separators stored as fields, unlike the anonymous ones addSeparator creates, so a getter
	 * hands back the very instance placed in the menu.
	 */
	private JSeparator commentsSeparator;
	private JMenu exportCommentsMenu;
	private JMenuItem commentsFdfExportItem;
	private JMenuItem commentsXfdfItem;
	private JMenuItem commentsTextItem;
	private JMenuItem commentsXmlItem;
	private JMenuItem commentsCsvItem;
	private JMenuItem commentsPdfExportItem;
	private JMenuItem highlightedTextItem;
	private JMenu mediaAnnotationMenu;
	private JMenuItem attachFileItem;
	private JMenuItem attachFileAnnotationItem;
	private JMenuItem soundItem;
	private JMenuItem imageAnnotationItem;
	private JMenuItem linkItem;
	private JMenuItem autoCreateLinksItem;
	private JMenuItem removeAllLinksItem;
	private JSeparator formsSeparator;
	private JMenu exportFormMenu;
	private JMenuItem fdfExportItem;
	private JMenuItem xfdfExportItem;
	private JMenuItem newDocumentItem;
	private JMenu convertToMenu;
	private JMenuItem fastWebViewItem;
	private JMenuItem htmlSvgItem;
	private JMenuItem wordItem;
	private JMenuItem pdfA1bItem;
	private JMenuItem pdfA2bItem;
	private JMenuItem pdfA3bItem;
	private JMenuItem pdfA2uItem;
	private JMenuItem pdfA3uItem;
	private JMenuItem reduceFileSizeItem;
	private JMenuItem emailItem;
	private JMenuItem userGuideItem;
	private JMenuItem onlineKnowledgebaseItem;
	private JMenuItem emailSupportItem;
	private JMenuItem licenseInformationItem;
	private JMenu documentMenu;
	private JMenu rearrangePagesMenu;
	private JMenuItem addBlankPageItem;
	private JMenuItem appendDocumentItem;
	private JMenu splitDocumentMenu;
	private JMenuItem autoCreateBookmarkItem;
	private JMenu tableOfContentsMenu;
	private JMenuItem insertPagesItem;
	private JMenuItem extractPagesItem;
	private JMenuItem deletePagesItem;
	private JMenuItem replacePagesItem;
	private JMenuItem flattenAllFieldsItem;
	private JMenuItem calculationOrderItem;
	/**
	 * Show Tab Order is a check box, so its model carries a selected state; getTabOrderItem
	 * returns this same instance.
	 */
	private JCheckBoxMenuItem showTabOrderItem;
	private JMenuItem startFormEditItem;
	private JMenuItem stopFormEditItem;
	private JMenuItem formsItem;
	private JMenuItem fieldsItem;
	private JMenuItem rulerItem;
	private JMenuItem alignItem;
	private JMenuItem gridItem;
	private JMenuItem propertiesItem;
	private JMenuItem formToolsItem;
	private JMenuItem previewItem;
	private JMenuItem newFieldItem;
	private JMenuItem clearFieldsItem;
	private JMenuItem autoFillItem;
	private JMenuItem pageOptionsItem;
	private JMenuItem advancedToolsItem;
	private JMenuItem saveFormItem;
	private JMenuItem signFieldsItem;
	private JMenuItem fieldSettingsItem;
	private JMenuItem validateItem;
	/**
	 * Form designer Fields check box, created already selected by getSnapItem.
	 */
	private JCheckBoxMenuItem snapItem;
	private JMenu batchMenu;
	private JMenu convertBatchMenu;
	private JMenu documentBatchMenu;
	private JMenu commentsBatchMenu;
	private JMenu formsBatchMenu;
	private JMenu imagesBatchMenu;
	private JMenu imagesMenu;
	private JMenu editContentMenu;
	private JMenuItem editContentTextItem;
	private JMenuItem editContentImagesItem;
	private JMenuItem editContentPathItem;
	private JMenuItem editContentShadesItem;
	private JMenuItem editContentTextAndImagesItem;
	private JMenu addContentAnnotationMenu;
	private JMenuItem addTextAnnotationItem;
	private JMenuItem addImageAnnotationItem;
	private JMenu shapesMenu;
	private JMenuItem contentCircleItem;
	private JMenuItem contentSquareItem;
	private JMenuItem contentLineItem;
	private JMenuItem contentArrowItem;
	private JMenuItem contentPolygonItem;
	private JMenuItem contentCloudItem;
	private JMenuItem contentPolylineItem;
	private JMenuItem contentPencilItem;
	private JMenuItem applyHeaderBatchItem;
	private JMenuItem applyWatermarkBatchItem;
	private JMenuItem preflightBatchItem;
	private JMenuItem extractImagesBatchItem;
	private JMenuItem printBatchItem;
	private JMenuItem setSecurityBatchItem;
	private JMenuItem extractTextBatchItem;
	private JMenuItem batchConvertItem;
	private JMenuItem cropPagesBatchItem;
	private JMenuItem resizePagesItem;
	private JMenuItem batchMergeItem;
	private JMenuItem batchSplitItem;
	private JMenuItem initialViewBatchItem;
	private JMenuItem pdfaBatchItem;
	private JMenuItem svgBatchItem;
	private JMenuItem batchExportFormItem;
	private JMenuItem optimizeItem;
	private JMenuItem signBatchItem;
	private JMenuItem deletePagesBatchItem;
	private JMenuItem rotatePageBatchItem;
	private JMenuItem deleteCommentsBatchItem;
	private JMenuItem flattenAllCommentsItem;
	private JMenuItem exportCommentsBatchItem;
	private JMenuItem flattenAllFieldsBatchItem;
	private JMenuItem resetFieldsBatchItem;
	private JMenuItem rasterizeBatchItem;
	private JMenuItem ocrBatchItem;
	private JMenuItem xdpExportItem;
	private JMenuItem xdpImportItem;
	private JMenuItem xmlExportItem;
	private JMenuItem csvExportItem;
	private JMenuItem textExportItem;
	private JMenuItem flattenPageCommentsItem;
	private JMenuItem unflattenCommentsItem;
	private JMenuItem rotatePageItem;
	private JMenuItem reversePagesItem;
	private JMenu cropPagesSubMenu;
	private JMenuItem dragAndCropItem;
	private JMenuItem boxMarginsItem;
	private JMenuItem rearrangeResizePagesItem;
	private JSeparator commentsSeparatorTwo;
	private JMenu impositionMenu;
	private JSeparator popupSeparator;
	private JMenuItem templatesItem;
	private JMenuItem labelPagesItem;
	private JMenuItem performOcrItem;
	private JMenu fixScanMenu;
	private JMenuItem sanitizeItem;
	/**
	 * These three check boxes sit in the Panels menu, and registerButtonModels publishes their
	 * models under the showtoolchest, showtags and showContentTree keys.
	 */
	private JCheckBoxMenuItem myCommentsItem;
	private JCheckBoxMenuItem taggedPdfItem;
	private JCheckBoxMenuItem contentItem;
	private JMenuItem editInteractiveObjectsItem;
	private JSeparator documentSeparator;
	private JMenuItem outputPreviewItem;
	private JMenu preflightMenu;
	private JMenuItem pdfX1a2001ValidationItem;
	private JMenuItem pdfX3_2002ValidationItem;
	private JMenuItem pdfX1a2003ValidationItem;
	private JMenuItem pdfX3_2003ValidationItem;
	private JMenuItem pdfX4ValidationItem;
	private JMenuItem pdfX4pValidationItem;
	private JMenuItem pdfX5gValidationItem;
	private JMenuItem pdfX5gpValidationItem;
	private JMenuItem pdfUaValidationItem;
	private JMenuItem pdfaXyzValidationItem;
	private JMenuItem pdfa1bValidationItem;
	private JMenuItem pdfa2bValidationItem;
	private JMenuItem pdfa2uValidationItem;
	private JMenuItem pdfa3bValidationItem;
	private JMenuItem pdfa3uValidationItem;
	private JMenuItem pdfa3bZugferdValidationItem;
	private JMenuItem pdfa1bConversionItem;
	private JMenuItem pdfa2bConversionItem;
	private JMenuItem pdfa3bConversionItem;
	private JMenuItem pdfa2uConversionItem;
	private JMenuItem pdfa3uConversionItem;
	private JMenu headerFooterMenu;
	private JMenu watermarkMenu;
	private JMenu optimizerMenu;
	private JMenuItem auditItem;
	private JMenu securityMenu;
	private JMenuItem documentSecurityPropertiesItem;
	private JMenu securitySettingsMenu;
	private JMenuItem trustedCertificatesItem;
	private JMenuItem digitalIdsItem;
	private JMenuItem timestampServersItem;
	private JMenuItem signDocumentItem;
	private JMenu certifyDocumentMenu;
	private JMenuItem visibleSignatureItem;
	private JMenuItem invisibleSignatureItem;
	private JMenu timestampMenu;
	private JMenuItem addSignatureFieldItem;
	/**
	 * Ribbon buttons built by getters further down. The media and edit-content split buttons and
	 * the sign button get drop-down items in their getters; the scan button gets none here.
	 */
	private SplitButton scanPdfButton;
	private ToolbarButton emailPdfButton;
	private ToolbarButton attachFileButton;
	private IconToggleButton attachFileAnnotationButton;
	/**
	 * The sign button's type takes menu items through add, as the split buttons do;
	 * getSignDocumentButton gives it two.
	 */
	private RubberStampToolTip signDocumentButton;
	private IconToggleButton cropPagesButton;
	private SplitButton editContentButton;
	/**
	 * Check boxes for the edit-content split button's drop-down. They are built apart from the
	 * editContent*Item entries of the Edit Content menu because one component can sit in only one
	 * container.
	 */
	private JCheckBoxMenuItem textToolItem;
	private JCheckBoxMenuItem imagesToolItem;
	private JCheckBoxMenuItem editPathToolItem;
	private JCheckBoxMenuItem editShadesToolItem;
	private JCheckBoxMenuItem editTextAndImagesToolItem;
	private SplitButton mediaButton;
	/**
	 * Drop-down entries of the media split button, kept apart from the Media submenu items of the
	 * Comments menu for the same single-parent reason.
	 */
	private JMenuItem soundMediaItem;
	private JMenuItem imageMediaItem;
	private JMenuItem linkMediaItem;
	private JMenuItem attachFileMediaItem;
	private JMenuItem attachFileAnnotationMediaItem;
	/**
	 * Digital IDs and Sign entries of the sign button's drop-down; the Security menu holds its own
	 * digitalIdsItem and signDocumentItem.
	 */
	private JMenuItem digitalIdsButtonItem;
	private JMenuItem signatureMenuItem;
	private JMenu createPdfMenu;
	private JMenuItem fromFileItem;
	private JMenuItem fromMergeItem;
	private JMenu fromScanMenu;
	private JMenuItem compareSideBySideItem;
	private JMenuItem compareOverlayItem;
	private JMenuItem splitViewItem;
	private JMenu redactMenu;
	private JMenuItem markForRedactionItem;
	private JMenuItem applyAllRedactionsItem;
	private JMenuItem tagArtifactItem;
	/**
	 * Tab popup menu entries that duplicate main-menu commands, each a separate instance with its
	 * own label and, for some, an icon.
	 */
	private JMenuItem popupBatchMergeItem;
	private JMenuItem popupCompareOverlayItem;
	private JMenuItem popupCompareSideBySideItem;
	private JMenuItem popupPrintItem;
	private JMenuItem popupPrintAllItem;
	private JMenuItem printSelectedItem;
	/**
	 * Signing-service submenu of the File menu and its entries. The File menu adds it only when
	 * the platform is neither embedded nor restricted, and logOutItem starts hidden.
	 */
	private JMenu xodoSignMenu;
	private JMenuItem signXodoSignItem;
	private JMenuItem emailXodoSignItem;
	private JMenuItem logOutItem;

	/**
	 * Hands owner and api to MainFrame unchanged; no menu, button or ribbon panel is created here,
	 * and each one waits for its getter.
	 */
	public StudioMenuBar(DocumentTabController owner, ViewerController api) {
		super(owner, api);
	}

	/**
	 * Calls the base registration first, then puts more entries into the inherited buttonModels,
	 * each a string key mapped to the ButtonModel of an item here. Fetching the items through
	 * their getters builds any that do not exist yet, so after this call those items exist even if
	 * no menu holds them yet.
	 */
	@Override
	protected void registerButtonModels() {
		super.registerButtonModels();

		// ContentAdd maps to the model of the shapes submenu rather than to the model of one shape
		// item, so the whole submenu acts as a single entry next to the add-text and add-image
		// check boxes.
		buttonModels.put("ContentAddFreeText", getAddTextAnnotationItem().getModel());
		buttonModels.put("ContentAddImage", getAddImageAnnotationItem().getModel());
		buttonModels.put("ContentAdd", getShapesMenu().getModel());

		// The edit-content keys end in 1, 2, 4, 8 and 16. The models are those of the Edit Content
		// menu items, not those of the check boxes in the edit-content split button, which have
		// models of their own.
		buttonModels.put("ContentEdit1", getEditContentTextItem().getModel());
		buttonModels.put("ContentEdit2", getEditContentImagesItem().getModel());
		buttonModels.put("ContentEdit4", getEditContentPathItem().getModel());
		buttonModels.put("ContentEdit8", getEditContentShadesItem().getModel());
		buttonModels.put("ContentEdit16", getEditContentTextAndImagesItem().getModel());

		buttonModels.put("showtags", getTaggedPdfItem().getModel());
		buttonModels.put("showContentTree", getContentItem().getModel());
		buttonModels.put("showtoolchest", getMyCommentsItem().getModel());
	}

	/**
	 * The viewer of the selected tab, whose document the tools work on.
	 */
	public NotesViewer getFrame() {
		return getActiveDocument();
	}

	/**
	 * Passes b to setTabsMinimized on the ribbon manager, so true minimizes the ribbon tabs;
	 * without a ribbon manager nothing happens.
	 */
	public void setSidebarVisible(boolean b) {
		if (getRibbonManager() != null)
			getRibbonManager().setTabsMinimized(b);
	}

	/**
	 * With no tabbed pane, getTabbedPaneOrNull gives null and the single active document fills the
	 * center; once a tabbed pane exists, the tab pane is returned instead.
	 */
	@Override
	public Component getCenterComponent() {
		return getTabbedPaneOrNull() == null ? getActiveDocument() : getTabPane();
	}

	/**
	 * Appends the ribbon panels to the inherited panelList in display order. Most controls come
	 * from the active document's toolbars, sidebar, thumbnails and navigator panel, so an active
	 * document must exist before this runs.
	 */
	@Override
	protected void buildRibbonTasks() {
		// i++ inside each constructor numbers the panels 0, 1, 2 and so on. File gets 0, Document
		// 5, Text Comments 7, Alignment 13, and Finger Mode, the last of the seventeen, gets 16.
		// Inserting a panel renumbers every later one.
		int i = 0;

		// The email and scan buttons of the File panel are built by getters in this class; open,
		// save, save as and print come from the base class.
		PageItem file = new PageItem(i++);
		file.setName(Localizer.AnnotationStrings.getString("File"));
		file.add(getOpenButton());
		file.add(getSaveButton());
		file.add(getSaveAsButton());
		file.add(getPrintButton());
		file.add(getEmailPdfButton());
		file.add(getScanPdfButton());
		panelList.add(file);

		// Navigation panel: first, back, forward and last buttons, then previous and next page,
		// all taken from the active document's toolbar.
		PageItem navigation = new PageItem(i++);
		navigation.setName(LabelBundle.PropertyStrings.getString("Navigation"));
		navigation.add(getActiveDocument().getToolbar().getFirstPageButton());
		navigation.add(getActiveDocument().getToolbar().getPreviousViewButton());
		navigation.add(getActiveDocument().getToolbar().getNextViewButton());
		navigation.add(getActiveDocument().getToolbar().getLastPageButton());
		navigation.add(getActiveDocument().getToolbar().getPreviousPageButton());
		navigation.add(getActiveDocument().getToolbar().getNextPageButton());
		// The previous and next page buttons are also stored in the inherited previousPageSlot and
		// nextPageSlot, so those fields refer to the same instances the panel holds.
		previousPageSlot = getActiveDocument().getToolbar().getPreviousPageButton();
		nextPageSlot = getActiveDocument().getToolbar().getNextPageButton();
		panelList.add(navigation);

		PageItem pageFit = new PageItem(i++);
		pageFit.setName(LabelBundle.PropertyStrings.getString("PageFit"));
		pageFit.add(getActiveDocument().getToolbar().getFitWidthButton());
		pageFit.add(getActiveDocument().getToolbar().getFitPageButton());
		pageFit.add(getActiveDocument().getToolbar().getFitHeightButton());
		panelList.add(pageFit);

		PageItem rotation = new PageItem(i++);
		rotation.setName(Messages.getString("Rotation"));
		rotation.add(getActiveDocument().getToolbar().getRotateLeftButton());
		rotation.add(getActiveDocument().getToolbar().getRotateRightButton());
		panelList.add(rotation);

		PageItem zoom = new PageItem(i++);
		zoom.setName(Messages.getString("Zoom"));
		zoom.add(getActiveDocument().getToolbar().getZoomInButton());
		zoom.add(getActiveDocument().getToolbar().getZoomOutButton());
		zoom.add(getActiveDocument().getToolbar().getZoomResetButton());
		zoom.add(getActiveDocument().getToolbar().getZoomCombo());
		panelList.add(zoom);

		// Document panel: the toolbar's save and print tool buttons go in first, then the
		// edit-content split button, the crop toggle and the sign button.
		PageItem document = new PageItem(i++);
		document.setName(Localizer.AnnotationStrings.getString("Document"));
		document.add(getActiveDocument().getToolbar().getSaveToolButton());
		// Each tool button is hidden right after being added, so it belongs to the panel but is
		// not shown; the same instance is also kept in saveButtonSlot or printSlot below.
		getActiveDocument().getToolbar().getSaveToolButton().setVisible(false);
		document.add(getActiveDocument().getToolbar().getPrintToolButton());
		getActiveDocument().getToolbar().getPrintToolButton().setVisible(false);
		// On their first call, these getters also add their button to the active document's
		// toolbar host before the panel receives it.
		document.add(getEditContentButton());
		document.add(getCropPagesButton());
		document.add(getSignDocumentButton());
		printSlot = getActiveDocument().getToolbar().getPrintToolButton();
		saveButtonSlot = getActiveDocument().getToolbar().getSaveToolButton();
		panelList.add(document);

		// Standard panel: select, hand, search and copy tools from the document's standard
		// toolbar.
		PageItem standard = new PageItem(i++);
		standard.setName(Localizer.AnnotationStrings.getString("Standard"));
		standard.add(getActiveDocument().getStandardToolbar().getSelectTool());
		standard.add(getActiveDocument().getStandardToolbar().getHandTool());
		standard.add(getActiveDocument().getStandardToolbar().getSearchTool());
		standard.add(getActiveDocument().getStandardToolbar().getCopyTool());
		panelList.add(standard);

		// SectionItem panels differ from PageItem ones by a drop-down button, a default label and
		// a collapsible flag, and every SectionItem here sets all three.
		SectionItem textComments = new SectionItem(i++);
		textComments.setName(LabelBundle.PropertyStrings.getString("TextComments"));
		textComments.add(getActiveDocument().getAnnotationToolbar().getNoteItem());
		textComments.add(getActiveDocument().getAnnotationToolbar().getFreeTextItem());
		textComments.add(getActiveDocument().getAnnotationToolbar().getCalloutItem());
		textComments.add(getActiveDocument().getAnnotationToolbar().getTypewriterItem());
		// The secondary toolbar is both added as content and set as the item's component; each
		// SectionItem below follows the same pattern.
		textComments.add(getTextCommentsToolbar());
		textComments.setDropDownButton(getTextCommentsToolbar());
		textComments.setDefaultLabel(Localizer.AnnotationStrings.getString("TextBox"));
		// Text comments is the only section that cannot collapse.
		textComments.setCollapsible(false);
		panelList.add(textComments);

		// Shape comments: eight shape tools, then the shape toolbar used as both content and
		// drop-down, with Square as the default label.
		SectionItem shapeComments = new SectionItem(i++);
		shapeComments.setName(LabelBundle.PropertyStrings.getString("ShapeComments"));
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getCircleItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getSquareItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getCloudItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getPolygonItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getPolylineItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getLineItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getArrowItem());
		shapeComments.add(getActiveDocument().getAnnotationToolbar().getPencilItem());
		shapeComments.add(getShapeCommentsToolbar());
		shapeComments.setDropDownButton(getShapeCommentsToolbar());
		shapeComments.setDefaultLabel(Localizer.AnnotationStrings.getString("Square"));
		shapeComments.setCollapsible(true);
		panelList.add(shapeComments);

		// Text markup: seven markup tools including link, with the markup toolbar as drop-down and
		// HighlightText as the default label.
		SectionItem textMarkup = new SectionItem(i++);
		textMarkup.setName(Messages.getString("TextMarkup"));
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getHighlightItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getUnderlineItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getStrikeOutItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getSquigglyItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getReplaceItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getCaretItem());
		textMarkup.add(getActiveDocument().getAnnotationToolbar().getLinkItem());
		textMarkup.add(getTextMarkupToolbar());
		textMarkup.setDropDownButton(getTextMarkupToolbar());
		textMarkup.setDefaultLabel(Localizer.AnnotationStrings.getString("HighlightText"));
		textMarkup.setCollapsible(true);
		panelList.add(textMarkup);

		// Rubber stamps is a plain PageItem holding the whole rubber stamp toolbar, with no
		// drop-down or default label.
		PageItem rubberStamps = new PageItem(i++);
		rubberStamps.setName(LabelBundle.PropertyStrings.getString("RubberStamps"));
		rubberStamps.add(getRubberStampToolbar());
		panelList.add(rubberStamps);

		// Media mixes the annotation toolbar's attachment, sound and image tools with the
		// attach-file button and the attach-file annotation toggle built here. getMediaButton,
		// also built here, serves as last item and drop-down instead of a secondary toolbar.
		SectionItem media = new SectionItem(i++);
		media.setName(LabelBundle.PropertyStrings.getString("Media"));
		media.add(getActiveDocument().getAnnotationToolbar().getAttachmentItem());
		media.add(getActiveDocument().getAnnotationToolbar().getSoundItem());
		media.add(getActiveDocument().getAnnotationToolbar().getImageItem());
		media.add(getAttachFileButton());
		media.add(getAttachFileAnnotationButton());
		media.add(getMediaButton());
		media.setDropDownButton(getMediaButton());
		media.setDefaultLabel(Localizer.AnnotationStrings.getString("Image"));
		media.setCollapsible(true);
		panelList.add(media);

		// Measurement holds the stamp tool followed by ruler, area and distance, with Area as the
		// default label.
		SectionItem measure = new SectionItem(i++);
		measure.setName(Messages.getString("Measurement"));
		measure.add(getActiveDocument().getAnnotationToolbar().getStampItem());
		measure.add(getActiveDocument().getAnnotationToolbar().getRulerItem());
		measure.add(getActiveDocument().getAnnotationToolbar().getAreaItem());
		measure.add(getActiveDocument().getAnnotationToolbar().getDistanceItem());
		measure.add(getMeasurementToolbar());
		measure.setDropDownButton(getMeasurementToolbar());
		measure.setDefaultLabel(Localizer.AnnotationStrings.getString("Area"));
		measure.setCollapsible(true);
		panelList.add(measure);

		// Alignment takes its eleven tools from the active document's navigator panel, then the
		// alignment toolbar as drop-down, with Left as the default label.
		SectionItem alignment = new SectionItem(i++);
		alignment.setName(Messages.getString("Alignment"));
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignLeftItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignRightItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignTopItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignBottomItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignCenterItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getAlignMiddleItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getDistributeHorizontalItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getDistributeVerticalItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getSpacingItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getSizeItem());
		alignment.add(getActiveDocument().getNavigatorPanel().getMatchWidthItem());
		alignment.add(getAlignmentToolbar());
		alignment.setDropDownButton(getAlignmentToolbar());
		alignment.setDefaultLabel(Localizer.AnnotationStrings.getString("Left"));
		alignment.setCollapsible(true);
		panelList.add(alignment);

		// Appearance panel: the sidebar's fill, border, opacity and shadow panels. Its hierarchy
		// listener switches the sidebar's listening state whenever the panel gets a new parent.
		PageItem appearance = new PageItem(i++);
		appearance.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				// Only hierarchy events with the PARENT_CHANGED bit set in getChangeFlags are
				// handled; showing, hiding and other changes fall through.
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					Window currentWindow = SwingUtilities
							.windowForComponent(getActiveDocument().getSidebar().getBorderPanel());

					// activeWindow is true when the border panel's window is this object or when
					// the panel has no window. setListening then receives false, and any other
					// window gives true.
					boolean activeWindow = StudioMenuBar.this == currentWindow || currentWindow == null;

					getActiveDocument().getSidebar().setListening(!activeWindow);
				}
			}
		});
		// The name joins two Messages strings with " - ", for example "Properties - Appearance"
		// when both keys resolve to those words.
		appearance.setName(Messages.getString("Properties") + " - " + Messages.getString("Appearance")); //$NON-NLS-1$ //$NON-NLS-2$
		appearance.add(getActiveDocument().getSidebar().getFillPanel());
		appearance.add(getActiveDocument().getSidebar().getBorderPanel());
		appearance.add(getActiveDocument().getSidebar().getOpacityPanel());
		appearance.add(getActiveDocument().getSidebar().getShadowPanel());
		panelList.add(appearance);

		// Text properties panel: the thumbnails object's font, size, color, alignment, style,
		// spacing, indent and border size panels. It has the same parent-change listener as
		// Appearance, but probes the color panel and switches the thumbnails' listening state.
		PageItem text = new PageItem(i++);
		text.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					Window currentWindow = SwingUtilities.windowForComponent(getActiveDocument().getThumbnails().getColorPanel());

					boolean activeWindow = StudioMenuBar.this == currentWindow || currentWindow == null;

					getActiveDocument().getThumbnails().setListening(!activeWindow);
				}
			}
		});
		text.setName(Messages.getString("Properties") + " - " + Localizer.AnnotationStrings.getString("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		text.add(getActiveDocument().getThumbnails().getFontPanel());
		text.add(getActiveDocument().getThumbnails().getFontSizePanel());
		text.add(getActiveDocument().getThumbnails().getColorPanel());
		text.add(getActiveDocument().getThumbnails().getAlignPanel());
		text.add(getActiveDocument().getThumbnails().getStylePanel());
		text.add(getActiveDocument().getThumbnails().getSpacingPanel());
		text.add(getActiveDocument().getThumbnails().getIndentPanel());
		text.add(getActiveDocument().getThumbnails().getBorderSizePanel());
		panelList.add(text);

		// Finger mode panel, holding the single finger mode button.
		PageItem fingerMode = new PageItem(i++);
		fingerMode.setName(LabelBundle.PropertyStrings.getString("FingerMode"));
		fingerMode.add(getFingerModeButton());
		panelList.add(fingerMode);
	}

	/**
	 * Builds a DocumentFrame for a new tab and casts the inherited options to StudioApp, so
	 * options must be of that type. configureDocument is applied before the frame is returned.
	 */
	@Override
	protected NotesViewer createDocument() {
		DocumentFrame documentFrame = new DocumentFrame((StudioApp) options, this);
		configureDocument(documentFrame);
		return documentFrame;
	}

	/**
	 * Builds the menu bar once and returns the same instance on later calls. The twelve menus are
	 * added left to right from File to Buy Now, and each is built by its getter at this moment if
	 * it does not exist yet.
	 */
	@Override
	protected JMenuBar getMainMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			// Without a native title bar, the bar gets the FlatLaf style class titleBar through a
			// client property, which style rules keyed on that class can match.
			if (!Platform.hasNativeTitleBar())
				menuBar.putClientProperty("FlatLaf.styleClass", "titleBar");
			menuBar.add(getFileMenu());
			menuBar.add(getEditMenu());
			menuBar.add(getViewMenu());
			menuBar.add(getDocumentMenu());
			menuBar.add(getCommentsMenu());
			menuBar.add(getFormsMenu());
			menuBar.add(getImagesMenu());
			menuBar.add(getBatchMenu());
			menuBar.add(getSecurityMenu());
			menuBar.add(getWindowMenu());
			menuBar.add(getHelpMenu());
			menuBar.add(getBuyNowMenu());
		}
		return menuBar;
	}

	/**
	 * Security menu: sign, certify and, unless restricted, timestamp entries, then add signature
	 * field; after a separator come sanitize, document security properties and the settings
	 * submenu.
	 */
	public JMenu getSecurityMenu() {
		if (securityMenu == null) {
			securityMenu = new JMenu(LabelBundle.PropertyStrings.getString("Security"));
			securityMenu.add(getSignDocumentItem());
			securityMenu.add(getCertifyDocumentMenu());
			// On restricted platforms this method does not create the timestamp submenu at all.
			if (!Platform.isRestricted())
				securityMenu.add(getTimestampMenu());
			securityMenu.add(getAddSignatureFieldItem());
			securityMenu.addSeparator();
			securityMenu.add(getSanitizeItem());
			securityMenu.add(getDocumentSecurityPropertiesItem());
			securityMenu.add(getSecuritySettingsMenu());
		}
		return securityMenu;
	}

	/**
	 * Document security properties entry, labelled from Localizer.AnnotationStrings while most
	 * neighbours use LabelBundle.PropertyStrings or Messages, so its key is looked up in that
	 * bundle.
	 */
	public JMenuItem getDocumentSecurityPropertiesItem() {
		if (documentSecurityPropertiesItem == null) {
			documentSecurityPropertiesItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("DocumentSecurity"));
		}
		return documentSecurityPropertiesItem;
	}

	public JMenuItem getTrustedCertificatesItem() {
		if (trustedCertificatesItem == null) {
			trustedCertificatesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("TrustedCertificates"));
		}
		return trustedCertificatesItem;
	}

	/**
	 * Digital IDs entry of the Security Settings submenu; the sign button's drop-down has its own
	 * instance from getDigitalIdsButtonItem.
	 */
	public JMenuItem getDigitalIdsItem() {
		if (digitalIdsItem == null) {
			digitalIdsItem = new CommandMenuItem(Messages.getString("DigitalIDs"));
		}
		return digitalIdsItem;
	}

	public JMenuItem getTimestampServersItem() {
		if (timestampServersItem == null) {
			timestampServersItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("TimestampServers"));
		}
		return timestampServersItem;
	}

	/**
	 * Settings submenu with trusted certificates, digital IDs and timestamp servers, in that
	 * order.
	 */
	public JMenu getSecuritySettingsMenu() {
		if (securitySettingsMenu == null) {
			securitySettingsMenu = new JMenu(LabelBundle.PropertyStrings.getString("SecuritySettings"));
			securitySettingsMenu.add(getTrustedCertificatesItem());
			securitySettingsMenu.add(getDigitalIdsItem());
			securitySettingsMenu.add(getTimestampServersItem());
		}
		return securitySettingsMenu;
	}

	/**
	 * Sign Document entry of the Security menu; the sign button's drop-down shows a separate
	 * instance with the same label.
	 */
	public JMenuItem getSignDocumentItem() {
		if (signDocumentItem == null) {
			signDocumentItem = new CommandMenuItem(Messages.getString("SignDocument"));
		}
		return signDocumentItem;
	}

	/**
	 * Certify submenu with a visible-signature entry and an invisible-signature entry.
	 */
	public JMenu getCertifyDocumentMenu() {
		if (certifyDocumentMenu == null) {
			certifyDocumentMenu = new JMenu(LabelBundle.PropertyStrings.getString("CertifyDocument"));
			certifyDocumentMenu.add(getVisibleSignatureItem());
			certifyDocumentMenu.add(getInvisibleSignatureItem());
		}
		return certifyDocumentMenu;
	}

	/**
	 * Timestamp submenu, returned without entries.
	 */
	public JMenu getTimestampMenu() {
		if (timestampMenu == null) {
			timestampMenu = new JMenu(LabelBundle.PropertyStrings.getString("Timestamp"));
		}
		return timestampMenu;
	}

	public JMenuItem getVisibleSignatureItem() {
		if (visibleSignatureItem == null) {
			visibleSignatureItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Visible"));
		}
		return visibleSignatureItem;
	}

	public JMenuItem getInvisibleSignatureItem() {
		if (invisibleSignatureItem == null) {
			invisibleSignatureItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Invisible"));
		}
		return invisibleSignatureItem;
	}

	public JMenuItem getAddSignatureFieldItem() {
		if (addSignatureFieldItem == null) {
			addSignatureFieldItem = new CommandMenuItem(Messages.getString("AddSignatureField"));
		}
		return addSignatureFieldItem;
	}

	/**
	 * Replaces the base Edit menu with undo and redo, then search, then content editing,
	 * annotation, redaction, interactive objects, text selection and drag scrolling.
	 */
	@Override
	public JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu(Messages.getString("Edit"));
			editMenu.add(getUndoItem());
			editMenu.add(getRedoItem());
			editMenu.addSeparator();
			editMenu.add(getSearchTextItem());
			editMenu.add(getAdvancedSearchItem());
			editMenu.addSeparator();
			editMenu.add(getEditContentMenu());
			editMenu.add(getAddContentAnnotationMenu());
			editMenu.add(getRedactMenu());
			editMenu.add(getEditInteractiveObjectsItem());
			editMenu.add(getSelectTextMenu());
			editMenu.add(getDragScrollPageItem());
			// Preferences goes at the end of Edit only when there is no native title bar; the File
			// and Help menus apply the same test to Exit and About.
			if (!Platform.hasNativeTitleBar()) {
				editMenu.addSeparator();
				editMenu.add(getPreferencesItem());
			}
		}
		return editMenu;
	}

	/**
	 * View menu: panels, toolbar customizing, reading and full screen modes, rulers and grids,
	 * rotation, zoom and layout, navigation, color inversion, the compare and split views, and
	 * output preview.
	 */
	@Override
	public JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu(Messages.getString("View"));
			viewMenu.add(getPanelsMenu());
			// Customize Toolbars is added only when a ribbon manager exists at the moment the menu
			// is first built; a manager created later does not add it.
			if (getRibbonManager() != null) {
				viewMenu.add(getCustomizeToolbarsItem());
			}
			viewMenu.addSeparator();
			viewMenu.add(getEnableReadModeItem());
			viewMenu.add(getFullScreenItem());
			viewMenu.add(getFingerModeItem());
			viewMenu.addSeparator();
			viewMenu.add(getRulersGridsMenu());
			// getMenuSeparator supplies a separator from the base class instead of addSeparator,
			// so that instance can be fetched again.
			viewMenu.add(getMenuSeparator());
			viewMenu.add(getRotateViewMenu());
			viewMenu.add(getZoomMenu());
			viewMenu.add(getPageLayoutMenu());
			viewMenu.addSeparator();
			viewMenu.add(getNavigationMenu());
			viewMenu.addSeparator();
			viewMenu.add(getInvertColorsItem());
			viewMenu.addSeparator();
			viewMenu.add(getCompareSideBySideItem());
			viewMenu.add(getCompareOverlayItem());
			viewMenu.add(getSplitViewItem());
			viewMenu.add(getOutputPreviewItem());

			// Read aloud is added only if ReadAloud.isAvailable() is true when the menu is first
			// built.
			if (ReadAloud.isAvailable())
				viewMenu.add(getReadOutLoudMenu());
		}
		return viewMenu;
	}

	/**
	 * Panels menu: document panels first, with the Content and Tagged PDF check boxes after
	 * Signatures, then the comments panel and My Comments after a separator.
	 */
	@Override
	public JMenu getPanelsMenu() {
		if (panelsMenu == null) {
			panelsMenu = new JMenu(LabelBundle.PropertyStrings.getString("Panels"));
			panelsMenu.add(getAttachmentsItem());
			panelsMenu.add(getBookmarksItem());
			panelsMenu.add(getDestinationsItem());
			panelsMenu.add(getLayersItem());
			panelsMenu.add(getPagesItem());
			panelsMenu.add(getDocumentSecurityItem());
			panelsMenu.add(getSignaturesItem());
			panelsMenu.add(getContentItem());
			panelsMenu.add(getTaggedPdfItem());
			panelsMenu.addSeparator();
			panelsMenu.add(getCommentsPanelItem());
			panelsMenu.add(getMyCommentsItem());
		}
		return panelsMenu;
	}

	public JCheckBoxMenuItem getTaggedPdfItem() {
		if (taggedPdfItem == null) {
			taggedPdfItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("TaggedPDF"));
		}
		return taggedPdfItem;
	}

	public JCheckBoxMenuItem getContentItem() {
		if (contentItem == null) {
			contentItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Content"));
		}
		return contentItem;
	}

	public JMenuItem getEditInteractiveObjectsItem() {
		if (editInteractiveObjectsItem == null) {
			editInteractiveObjectsItem = new CommandMenuItem(Messages.getString("EditInteractiveObjects"));
		}
		return editInteractiveObjectsItem;
	}

	public JCheckBoxMenuItem getMyCommentsItem() {
		if (myCommentsItem == null) {
			myCommentsItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("MyComments"));
		}
		return myCommentsItem;
	}

	/**
	 * Replaces the base File menu, with F as mnemonic. Open from URL is left out on restricted
	 * platforms, the signing-service submenu when embedded or restricted, and Exit when a native
	 * title bar exists.
	 */
	@Override
	public JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu(Localizer.AnnotationStrings.getString("File"));
			fileMenu.setMnemonic(KeyEvent.VK_F);
			fileMenu.add(getOpenItem());
			if (!Platform.isRestricted())
				fileMenu.add(getOpenFromUrlItem());
			fileMenu.addSeparator();
			fileMenu.add(getCreatePdfMenu());
			fileMenu.addSeparator();
			fileMenu.add(getSaveItem());
			fileMenu.add(getSaveAsItem());
			fileMenu.add(getSaveAllItem());
			fileMenu.add(getReduceFileSizeItem());
			fileMenu.add(getConvertToMenu());
			fileMenu.add(getEmailItem());
			fileMenu.addSeparator();
			fileMenu.add(getCloseItem());
			fileMenu.add(getCloseAllFilesItem());
			fileMenu.add(getRevertItem());
			fileMenu.addSeparator();
			if (!Platform.isEmbedded() && !Platform.isRestricted()) {
				fileMenu.add(getXodoSignMenu());
				fileMenu.addSeparator();
			}
			fileMenu.add(getDocumentPropertiesItem());
			fileMenu.addSeparator();

			fileMenu.add(getPrintItem());
			fileMenu.add(getPrintAllItem());

			if (!Platform.hasNativeTitleBar()) {
				fileMenu.addSeparator();
				fileMenu.add(getExitItem());
			}
			// A mouse listener on the menu itself calls finishEditing(false) on the active
			// document whenever the save button is disabled. It reacts to press, release and
			// click, so finishEditing may run up to three times for one click, and the active
			// document must be a DocumentFrame.
			fileMenu.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (!getSaveButton().isEnabled()) {
						((DocumentFrame) getActiveDocument()).finishEditing(false);
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (!getSaveButton().isEnabled()) {
						((DocumentFrame) getActiveDocument()).finishEditing(false);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (!getSaveButton().isEnabled()) {
						((DocumentFrame) getActiveDocument()).finishEditing(false);
					}
				}
			});
		}
		return fileMenu;
	}

	/**
	 * Signing-service submenu with sign, email and log-out entries; its label is a fixed string,
	 * not taken from a bundle.
	 */
	public JMenu getXodoSignMenu() {
		if (xodoSignMenu == null) {
			xodoSignMenu = new JMenu("Xodo Sign"); //$NON-NLS-1$
			xodoSignMenu.add(getSignXodoSignItem());
			xodoSignMenu.add(getEmailXodoSignItem());
			xodoSignMenu.add(getLogOutItem());
		}
		return xodoSignMenu;
	}

	public JMenuItem getSignXodoSignItem() {
		if (signXodoSignItem == null) {
			signXodoSignItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("SignXodoSign")); //$NON-NLS-1$
		}
		return signXodoSignItem;
	}

	public JMenuItem getEmailXodoSignItem() {
		if (emailXodoSignItem == null) {
			emailXodoSignItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("EmailXodoSign")); //$NON-NLS-1$
		}
		return emailXodoSignItem;
	}

	public JMenuItem getLogOutItem() {
		if (logOutItem == null) {
			logOutItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("LogOut")); //$NON-NLS-1$
			// Log-out starts hidden, and nothing in this class makes it visible.
			logOutItem.setVisible(false);
		}
		return logOutItem;
	}

	/**
	 * A check box, though typed as JMenuItem; onTabChanged sets its selection from isSideBySide of
	 * the active document. The label gets "..." appended.
	 */
	public JMenuItem getCompareSideBySideItem() {
		if (compareSideBySideItem == null) {
			compareSideBySideItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("CompareSideBySide") + "...");
		}
		return compareSideBySideItem;
	}

	/**
	 * Compare Overlay, with "..." appended; a plain command entry, unlike side-by-side.
	 */
	public JMenuItem getCompareOverlayItem() {
		if (compareOverlayItem == null) {
			compareOverlayItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("CompareOverlay") + "...");
		}
		return compareOverlayItem;
	}

	/**
	 * Split View check box, kept in step with isSplitView by onTabChanged.
	 */
	public JMenuItem getSplitViewItem() {
		if (splitViewItem == null) {
			splitViewItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("SplitView"));
		}
		return splitViewItem;
	}

	/**
	 * New Document entry, last in the Create PDF submenu.
	 */
	public JMenuItem getNewDocumentItem() {
		if (newDocumentItem == null) {
			newDocumentItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("NewDocument")); // $NON-NLS-1$
		}
		return newDocumentItem;
	}

	/**
	 * Create PDF submenu: from file, from merge, the From Scan submenu and new document.
	 */
	public JMenu getCreatePdfMenu() {
		if (createPdfMenu == null) {
			createPdfMenu = new JMenu(LabelBundle.PropertyStrings.getString("CreatePDF")); // $NON-NLS-1$
			createPdfMenu.add(getFromFileItem());
			createPdfMenu.add(getFromMergeItem());
			createPdfMenu.add(getFromScanMenu());
			createPdfMenu.add(getNewDocumentItem());
		}
		return createPdfMenu;
	}

	/**
	 * Convert To submenu, whose label has "..." appended. It holds fast web view, five PDF/A
	 * variants, HTML/SVG and Word.
	 */
	public JMenu getConvertToMenu() {
		if (convertToMenu == null) {
			convertToMenu = new JMenu(LabelBundle.PropertyStrings.getString("ConvertTo") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			convertToMenu.add(getFastWebViewItem());
			convertToMenu.add(getPdfA1bItem());
			convertToMenu.add(getPdfA2bItem());
			convertToMenu.add(getPdfA3bItem());
			convertToMenu.add(getPdfA2uItem());
			convertToMenu.add(getPdfA3uItem());
			convertToMenu.add(getHtmlSvgItem());
			convertToMenu.add(getWordItem());
		}
		return convertToMenu;
	}

	public JMenuItem getFastWebViewItem() {
		if (fastWebViewItem == null) {
			fastWebViewItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FastWebView")); // $NON-NLS-1$
		}
		return fastWebViewItem;
	}

	public JMenuItem getHtmlSvgItem() {
		if (htmlSvgItem == null) {
			// don't need to localize, is HTML / SVG
			htmlSvgItem = new CommandMenuItem("HTML / SVG"); // $NON-NLS-1$
		}
		return htmlSvgItem;
	}

	public JMenuItem getWordItem() {
		if (wordItem == null) {
			// don't need to localize
			wordItem = new CommandMenuItem("Word"); // $NON-NLS-1$
			// Visibility is fixed from Platform.isWordExportSupported() when the item is built; a
			// later change in support does not update it.
			wordItem.setVisible(Platform.isWordExportSupported());
		}
		return wordItem;
	}

	/**
	 * Optimizer submenu with a 16 pixel edit icon and no entries added here.
	 */
	public JMenu getOptimizerMenu() {
		if (optimizerMenu == null) {
			optimizerMenu = new JMenu(LabelBundle.PropertyStrings.getString("Optimizer")); // $NON-NLS-1$
			optimizerMenu.setIcon(new EditIcon(16));
		}
		return optimizerMenu;
	}

	/**
	 * More lazily built components declared here, away from the other fields; they follow the same
	 * null-until-getter rule.
	 */
	private JCheckBoxMenuItem toolbarItem;
	private JMenuItem flattenLayersItem;
	private javax.swing.JPanel footer;

	/**
	 * The item that shows or hides the toolbars, a feature of the professional menus.
	 */
	public JCheckBoxMenuItem getToolbarItem() {
		if (toolbarItem == null) {
			toolbarItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("Toolbars")); //$NON-NLS-1$
		}
		return toolbarItem;
	}

	public JMenuItem getFlattenLayersItem() {
		if (flattenLayersItem == null) {
			flattenLayersItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FlattenLayers")); //$NON-NLS-1$
		}
		return flattenLayersItem;
	}

	/**
	 * The bar along the bottom of the window, which Unix builds hide.
	 */
	public javax.swing.JPanel getFooter() {
		// Named with the localized Footer label; nothing is put into the panel here.
		if (footer == null) {
			footer = new javax.swing.JPanel();
			footer.setName(LabelBundle.PropertyStrings.getString("Footer")); //$NON-NLS-1$
		}
		return footer;
	}

	/**
	 * The file of the window's first document (the one in the first tab), or null.
	 */
	public java.io.File getPrimaryFile() {
		// getTabbedDocuments gives a Vector of the tab viewers. An empty vector or a null first
		// slot yields null; otherwise the result is the first viewer's getFile.
		java.util.Vector<NotesViewer> documents = getTabbedDocuments();
		return documents.isEmpty() || documents.get(0) == null ? null : documents.get(0).getFile();
	}

	/**
	 * The file of the document the window shows now, or null.
	 */
	public java.io.File getFileHolder() {
		// getActiveViewer is called twice, once for the null test and once for getFile.
		return getActiveViewer() == null ? null : getActiveViewer().getFile();
	}

	public JMenuItem getAuditItem() {
		if (auditItem == null) {
			auditItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Audit")); // $NON-NLS-1$
		}
		return auditItem;
	}

	/**
	 * PDF/A-1b conversion entry. The standard's name is used verbatim rather than translated, and
	 * the other four variants below follow the same form.
	 */
	public JMenuItem getPdfA1bItem() {
		if (pdfA1bItem == null) {
			// localization not necessary
			pdfA1bItem = new CommandMenuItem("PDF/A-1b"); // $NON-NLS-1$
		}
		return pdfA1bItem;
	}

	public JMenuItem getPdfA2bItem() {
		if (pdfA2bItem == null) {
			// localization not necessary
			pdfA2bItem = new CommandMenuItem("PDF/A-2b"); // $NON-NLS-1$
		}
		return pdfA2bItem;
	}

	public JMenuItem getPdfA3bItem() {
		if (pdfA3bItem == null) {
			// localization not necessary
			pdfA3bItem = new CommandMenuItem("PDF/A-3b"); // $NON-NLS-1$
		}
		return pdfA3bItem;
	}

	public JMenuItem getPdfA2uItem() {
		if (pdfA2uItem == null) {
			// localization not necessary
			pdfA2uItem = new CommandMenuItem("PDF/A-2u"); // $NON-NLS-1$
		}
		return pdfA2uItem;
	}

	public JMenuItem getPdfA3uItem() {
		if (pdfA3uItem == null) {
			// localization not necessary
			pdfA3uItem = new CommandMenuItem("PDF/A-3u"); // $NON-NLS-1$
		}
		return pdfA3uItem;
	}

	/**
	 * Replaces the base Help menu. User guide, knowledge base and email support appear only when
	 * not restricted. Check for Updates also requires a non-embedded platform and, when options is
	 * set, not the Windows Store build.
	 */
	@Override
	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu(Messages.getString("Help"));
			if (!Platform.isRestricted()) {
				helpMenu.add(getUserGuideItem());
				helpMenu.add(getOnlineKnowledgebaseItem());
				helpMenu.add(getEmailSupportItem());
				helpMenu.addSeparator();
			}
			// options == null short-circuits, so isWindowsStoreVersion is consulted only once
			// options exist.
			if (!Platform.isRestricted()
					&& (options == null || !MainWindowApi.isWindowsStoreVersion())
					&& !Platform.isEmbedded()) {
				helpMenu.add(getCheckForUpdatesItem());
				helpMenu.addSeparator();
			}
			// License information is added in every case; About only when there is no native title
			// bar.
			helpMenu.add(getLicenseInformationItem());
			if (!Platform.hasNativeTitleBar()) {
				helpMenu.add(getAboutItem());
			}
		}
		return helpMenu;
	}

	public JMenuItem getUserGuideItem() {
		if (userGuideItem == null) {
			userGuideItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PDFStudioUserGuide")); // $NON-NLS-1$
		}
		return userGuideItem;
	}

	public JMenuItem getOnlineKnowledgebaseItem() {
		if (onlineKnowledgebaseItem == null) {
			onlineKnowledgebaseItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("OnlineKnowledgebase")); // $NON-NLS-1$
		}
		return onlineKnowledgebaseItem;
	}

	public JMenuItem getEmailSupportItem() {
		if (emailSupportItem == null) {
			emailSupportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("EmailSupport")); // $NON-NLS-1$
			emailSupportItem.setMnemonic(KeyEvent.VK_S);
		}
		return emailSupportItem;
	}

	/**
	 * Help menu mnemonics: S for email support and L for license information.
	 */
	public JMenuItem getLicenseInformationItem() {
		if (licenseInformationItem == null) {
			licenseInformationItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("LicenseInformation")); //$NON-NLS-1$
			licenseInformationItem.setMnemonic(KeyEvent.VK_L);
		}
		return licenseInformationItem;
	}

	/**
	 * Import comments submenu with entries labelled FDF, XFDF and PDF.
	 */
	public JMenu getImportCommentsMenu() {
		if (importCommentsMenu == null) {
			importCommentsMenu = new JMenu(Localizer.AnnotationStrings.getString("ImportComments")); //$NON-NLS-1$
			importCommentsMenu.add(getCommentsFdfImportItem());
			importCommentsMenu.add(getCommentsXfdfExportItem());
			importCommentsMenu.add(getPdfCommentsItem());
		}
		return importCommentsMenu;
	}

	/**
	 * Import form data submenu: FDF, XFDF and XDP.
	 */
	public JMenu getImportFormMenu() {
		if (importFormMenu == null) {
			importFormMenu = new JMenu(LabelBundle.PropertyStrings.getString("ImportForm"));
			importFormMenu.add(getFdfImportItem());
			importFormMenu.add(getXfdfImportItem());
			importFormMenu.add(getXdpImportItem());
		}
		return importFormMenu;
	}

	/**
	 * Private, so it is reachable only through getCommentsMenu. Image, sound, link and the two
	 * attachment entries come first, then auto-create links and remove all links after a
	 * separator.
	 */
	private JMenu getMediaAnnotationMenu() {
		if (mediaAnnotationMenu == null) {
			mediaAnnotationMenu = new JMenu(LabelBundle.PropertyStrings.getString("Media"));
			mediaAnnotationMenu.add(getImageAnnotationItem());
			mediaAnnotationMenu.add(getSoundItem());
			mediaAnnotationMenu.add(getLinkItem());
			mediaAnnotationMenu.add(getAttachFileItem());
			mediaAnnotationMenu.add(getAttachFileAnnotationItem());
			mediaAnnotationMenu.addSeparator();
			mediaAnnotationMenu.add(getAutoCreateLinksItem());
			mediaAnnotationMenu.add(getRemoveAllLinksItem());
		}
		return mediaAnnotationMenu;
	}

	/**
	 * Flatten comments entry of the Comments menu; the Batch menu has its own
	 * getFlattenAllCommentsItem.
	 */
	public JMenuItem getFlattenPageCommentsItem() {
		if (flattenPageCommentsItem == null) {
			flattenPageCommentsItem = new CommandMenuItem(Messages.getString("FlattenPComments"));// $NON-NLS-1$
		}
		return flattenPageCommentsItem;
	}

	public JMenuItem getUnflattenCommentsItem() {
		if (unflattenCommentsItem == null) {
			unflattenCommentsItem = new CommandMenuItem(Messages.getString("UnflattenComments"));// $NON-NLS-1$
		}
		return unflattenCommentsItem;
	}

	/**
	 * Export comments submenu in three groups: FDF and XFDF; then text, XML, CSV and PDF; then
	 * highlighted text.
	 */
	public JMenu getExportCommentsMenu() {
		if (exportCommentsMenu == null) {
			exportCommentsMenu = new JMenu(Localizer.AnnotationStrings.getString("ExportComments")); //$NON-NLS-1$
			exportCommentsMenu.add(getCommentsFdfExportItem());
			exportCommentsMenu.add(getCommentsXfdfItem());

			exportCommentsMenu.addSeparator();

			exportCommentsMenu.add(getCommentsTextItem());
			exportCommentsMenu.add(getCommentsXmlItem());
			exportCommentsMenu.add(getCommentsCsvItem());
			exportCommentsMenu.add(getCommentsPdfExportItem());

			exportCommentsMenu.addSeparator();

			exportCommentsMenu.add(getHighlightedTextItem());
		}
		return exportCommentsMenu;
	}

	/**
	 * Import images entry; together with import-as-stamp it forms the middle group of the Images
	 * menu.
	 */
	public JMenuItem getImportImagesPItem() {
		if (importImagesPItem == null) {
			importImagesPItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ImportImagesP"));// $NON-NLS-1$
		}
		return importImagesPItem;
	}

	public JMenuItem getImportImageAsStampItem() {
		if (importImageAsStampItem == null) {
			importImageAsStampItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ImportImageAsStamp"));// $NON-NLS-1$
		}
		return importImageAsStampItem;
	}

	/**
	 * Page export entries for JPEG, PNG, GIF and TIFF; the Images menu lists them as JPEG, PNG,
	 * TIFF, GIF.
	 */
	public JMenuItem getExportPjpegItem() {
		if (exportPjpegItem == null) {
			exportPjpegItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExportPJPEG"));// $NON-NLS-1$
		}
		return exportPjpegItem;
	}

	public JMenuItem getExportPpngItem() {
		if (exportPpngItem == null) {
			exportPpngItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExportPPNG"));// $NON-NLS-1$
		}
		return exportPpngItem;
	}

	public JMenuItem getExportPgifItem() {
		if (exportPgifItem == null) {
			exportPgifItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExportPGIF"));// $NON-NLS-1$
		}
		return exportPgifItem;
	}

	public JMenuItem getSoundItem() {
		if (soundItem == null) {
			soundItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Sound")); //$NON-NLS-1$
		}
		return soundItem;
	}

	/**
	 * Image annotation entry of the Media submenu; the media split button has its own
	 * getImageMediaItem.
	 */
	public JMenuItem getImageAnnotationItem() {
		if (imageAnnotationItem == null) {
			imageAnnotationItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Image")); //$NON-NLS-1$
		}
		return imageAnnotationItem;
	}

	public JMenuItem getLinkItem() {
		if (linkItem == null) {
			linkItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Link")); //$NON-NLS-1$
		}
		return linkItem;
	}

	/**
	 * Auto-create links and remove all links follow the separator in the Media submenu.
	 */
	public JMenuItem getAutoCreateLinksItem() {
		if (autoCreateLinksItem == null) {
			autoCreateLinksItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AutoCreateLinks"));// $NON-NLS-1$
		}
		return autoCreateLinksItem;
	}

	public JMenuItem getRemoveAllLinksItem() {
		if (removeAllLinksItem == null) {
			removeAllLinksItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("RemoveAllLinks"));// $NON-NLS-1$
		}
		return removeAllLinksItem;
	}

	public JMenuItem getExportPtiffItem() {
		if (exportPtiffItem == null) {
			exportPtiffItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExportPTIFF"));// $NON-NLS-1$
		}
		return exportPtiffItem;
	}

	/**
	 * Rasterize entry of the Images menu; the Batch images submenu uses getRasterizeBatchItem with
	 * the same label key.
	 */
	public JMenuItem getRasterizePdfItem() {
		if (rasterizePdfItem == null) {
			rasterizePdfItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("RasterizePDF"));// $NON-NLS-1$
		}
		return rasterizePdfItem;
	}

	public JMenuItem getExportAllImagesItem() {
		if (exportAllImagesItem == null) {
			exportAllImagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExportAllImages"));// $NON-NLS-1$
		}
		return exportAllImagesItem;
	}

	/**
	 * Export form data submenu with six formats: FDF, XFDF, XDP, XML, CSV and text.
	 */
	public JMenu getExportFormMenu() {
		if (exportFormMenu == null) {
			exportFormMenu = new JMenu(LabelBundle.PropertyStrings.getString("ExportForm"));// $NON-NLS-1$
			exportFormMenu.add(getFdfExportItem());
			exportFormMenu.add(getXfdfExportItem());
			exportFormMenu.add(getXdpExportItem());
			exportFormMenu.add(getXmlExportItem());
			exportFormMenu.add(getCsvExportItem());
			exportFormMenu.add(getTextExportItem());
		}
		return exportFormMenu;
	}

	/**
	 * Format names such as FDF are shown as literal text; the import side has separate FDF and
	 * XFDF instances.
	 */
	public JMenuItem getFdfExportItem() {
		if (fdfExportItem == null) {
			fdfExportItem = new CommandMenuItem("FDF"); //$NON-NLS-1$ // not to be localized!
		}
		return fdfExportItem;
	}

	public JMenuItem getXfdfExportItem() {
		if (xfdfExportItem == null) {
			xfdfExportItem = new CommandMenuItem("XFDF"); // $NON-NLS-1$ // not to be localized!
		}
		return xfdfExportItem;
	}

	/**
	 * Comment export labels append the format in parentheses to the localized Comments string.
	 */
	public JMenuItem getCommentsFdfExportItem() {
		if (commentsFdfExportItem == null) {
			commentsFdfExportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + " (FDF)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsFdfExportItem;
	}

	public JMenuItem getCommentsXfdfExportItem() {
		if (commentsXfdfExportItem == null) {
			commentsXfdfExportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + " (XFDF)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsXfdfExportItem;
	}

	public JMenuItem getPdfCommentsItem() {
		if (pdfCommentsItem == null) {
			pdfCommentsItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + " (PDF)"); //$NON-NLS-1$
		}
		return pdfCommentsItem;
	}

	public JMenuItem getFdfImportItem() {
		if (fdfImportItem == null) {
			fdfImportItem = new CommandMenuItem("FDF"); //$NON-NLS-1$ // not to be localized!
		}
		return fdfImportItem;
	}

	public JMenuItem getXfdfImportItem() {
		if (xfdfImportItem == null) {
			xfdfImportItem = new CommandMenuItem("XFDF"); // $NON-NLS-1$
		}
		return xfdfImportItem;
	}

	public JMenuItem getCommentsFdfImportItem() {
		if (commentsFdfImportItem == null) {
			commentsFdfImportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(FDF)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsFdfImportItem;
	}

	public JMenuItem getCommentsXfdfItem() {
		if (commentsXfdfItem == null) {
			commentsXfdfItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(XFDF)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsXfdfItem;
	}

	public JMenuItem getCommentsTextItem() {
		if (commentsTextItem == null) {
			commentsTextItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(" + Localizer.AnnotationStrings.getString("Text") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return commentsTextItem;
	}

	public JMenuItem getCommentsXmlItem() {
		if (commentsXmlItem == null) {
			commentsXmlItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(XML)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsXmlItem;
	}

	public JMenuItem getCommentsCsvItem() {
		if (commentsCsvItem == null) {
			commentsCsvItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(CSV)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsCsvItem;
	}

	public JMenuItem getCommentsPdfExportItem() {
		if (commentsPdfExportItem == null) {
			commentsPdfExportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Comments") + "(PDF)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsPdfExportItem;
	}

	/**
	 * The label joins HighlightedText and Text, for example "Highlighted Text (Text)" if the keys
	 * resolve that way.
	 */
	public JMenuItem getHighlightedTextItem() {
		if (highlightedTextItem == null) {
			highlightedTextItem = new CommandMenuItem(
					Localizer.AnnotationStrings.getString("HighlightedText") + " (" + Localizer.AnnotationStrings.getString("Text") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return highlightedTextItem;
	}

	/**
	 * Document menu, mnemonic D: bookmarks and table of contents, rearrange pages, text extraction
	 * and OCR, preflight and optimizer, header, footer and watermark, imposition and templates.
	 * Three of its separators come from getters rather than addSeparator.
	 */
	public JMenu getDocumentMenu() {
		if (documentMenu == null) {
			documentMenu = new JMenu(Localizer.AnnotationStrings.getString("Document"));
			documentMenu.setMnemonic(KeyEvent.VK_D);
			documentMenu.add(getCreateBookmarkItem());
			documentMenu.add(getAutoCreateBookmarkItem());
			documentMenu.add(getTableOfContentsMenu());
			documentMenu.addSeparator();
			documentMenu.add(getRearrangePagesMenu());
			documentMenu.addSeparator();
			documentMenu.add(getExtractTextItem());
			documentMenu.add(getPerformOcrItem());
			documentMenu.add(getFixScanMenu());
			documentMenu.add(getDocumentSeparator());
			documentMenu.add(getPreflightMenu());
			documentMenu.add(getOptimizerMenu());
			documentMenu.addSeparator();
			documentMenu.add(getHeaderFooterMenu());
			documentMenu.add(getWatermarkMenu());
			documentMenu.add(getCommentsSeparatorTwo());
			documentMenu.add(getImpositionMenu());
			documentMenu.add(getPopupSeparator());
			documentMenu.add(getTemplatesItem());
		}
		return documentMenu;
	}

	/**
	 * Separator between Fix Scan and Preflight in the Document menu.
	 */
	public JSeparator getDocumentSeparator() {
		if (documentSeparator == null) {
			documentSeparator = new JPopupMenu.Separator();
		}
		return documentSeparator;
	}
	
	/**
	 * Rearrange Pages submenu: blank page, then after a separator append, split, insert, extract,
	 * replace, delete, rotate, reverse, crop, resize and label.
	 */
	public JMenu getRearrangePagesMenu() {
		if (rearrangePagesMenu == null) {
			rearrangePagesMenu = new JMenu(Messages.getString("RearrangePages")); //$NON-NLS-1$
			rearrangePagesMenu.add(getAddBlankPageItem());
			rearrangePagesMenu.addSeparator();
			rearrangePagesMenu.add(getAppendDocumentItem());
			rearrangePagesMenu.add(getSplitDocumentMenu());			
			rearrangePagesMenu.add(getInsertPagesItem());
			rearrangePagesMenu.add(getExtractPagesItem());
			rearrangePagesMenu.add(getReplacePagesItem());
			rearrangePagesMenu.add(getDeletePagesItem());
			rearrangePagesMenu.add(getRotatePageItem());
			rearrangePagesMenu.add(getReversePagesItem());
			rearrangePagesMenu.add(getCropPagesSubMenu());			
			rearrangePagesMenu.add(getRearrangeResizePagesItem());
			rearrangePagesMenu.add(getLabelPagesItem());
		}
		return rearrangePagesMenu;
	}
	
	public JMenuItem getAddBlankPageItem() {
		if (addBlankPageItem == null) {
			addBlankPageItem = new CommandMenuItem( LabelBundle.PropertyStrings.getString("AddBlankPage"));
		}
		return addBlankPageItem;
	}	

	/**
	 * Insert Pages, mnemonic I; getAppendScanItem returns this same instance.
	 */
	public JMenuItem getInsertPagesItem() {
		if (insertPagesItem == null) {
			insertPagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("InsertPages")); //$NON-NLS-1$
			insertPagesItem.setMnemonic(KeyEvent.VK_I);
		}
		return insertPagesItem;
	}

	/**
	 * The item that adds scanned pages to the open document: the Insert Pages item, whose pages
	 * may come from the scanner.
	 */
	public JMenuItem getAppendScanItem() {
		// Returns the Insert Pages instance itself, so enabling, hiding or adding a listener
		// through either getter affects the one item.
		return getInsertPagesItem();
	}

	public JMenuItem getAppendDocumentItem() {
		if (appendDocumentItem == null) {
			appendDocumentItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AppendDocument")); //$NON-NLS-1$
		}
		return appendDocumentItem;
	}

	/**
	 * Batch Merge in the Document batch submenu; the tab popup menu has its own
	 * getPopupBatchMergeItem.
	 */
	public JMenuItem getBatchMergeItem() {
		if (batchMergeItem == null) {
			batchMergeItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BatchMerge")); // $NON-NLS-1$
			// Merge titles its dialog by the name of the item that starts it
			batchMergeItem.setName(batchMergeItem.getText());
		}

		return batchMergeItem;
	}

	public JMenuItem getBatchSplitItem() {
		if (batchSplitItem == null) {
			batchSplitItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BatchSplit")); // $NON-NLS-1$
		}

		return batchSplitItem;
	}
	
	/**
	 * Split Document submenu, created without entries.
	 */
	public JMenu getSplitDocumentMenu() {
		if (splitDocumentMenu == null) {
			splitDocumentMenu = new JMenu(LabelBundle.PropertyStrings.getString("SplitDocument")); //$NON-NLS-1$
		}
		return splitDocumentMenu;
	}

	public JMenuItem getAutoCreateBookmarkItem() {
		if (autoCreateBookmarkItem == null) {
			autoCreateBookmarkItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AutoCreateBookmark")); //$NON-NLS-1$
		}
		return autoCreateBookmarkItem;
	}

	/**
	 * Table of contents submenu with a 24 pixel list icon; getLabelTitles returns it too.
	 */
	public JMenu getTableOfContentsMenu() {
		if (tableOfContentsMenu == null) {
			tableOfContentsMenu = new JMenu(LabelBundle.PropertyStrings.getString("TableofContentsTooltip")); //$NON-NLS-1$
			tableOfContentsMenu.setIcon(new ListIcon(24));
		}
		return tableOfContentsMenu;
	}

	/**
	 * Extract Pages, mnemonic E; the mnemonics I, E, R and D of these page items differ from one
	 * another within the Rearrange Pages submenu.
	 */
	public JMenuItem getExtractPagesItem() {
		if (extractPagesItem == null) {
			extractPagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExtractPagesToPDF")); //$NON-NLS-1$
			extractPagesItem.setMnemonic(KeyEvent.VK_E);
		}
		return extractPagesItem;
	}

	public JMenuItem getDeletePagesItem() {
		if (deletePagesItem == null) {
			deletePagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("DeletePages")); //$NON-NLS-1$
			deletePagesItem.setMnemonic(KeyEvent.VK_D);
		}
		return deletePagesItem;
	}

	public JMenuItem getExtractTextItem() {
		if (extractTextItem == null) {
			extractTextItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExtractText")); //$NON-NLS-1$
		}
		return extractTextItem;
	}

	public JMenuItem getReplacePagesItem() {
		if (replacePagesItem == null) {
			replacePagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ReplacePages")); //$NON-NLS-1$
			replacePagesItem.setMnemonic(KeyEvent.VK_R);
		}
		return replacePagesItem;
	}

	/**
	 * Flatten All Fields in the Forms menu; the batch Forms submenu uses
	 * getFlattenAllFieldsBatchItem with the same label.
	 */
	public JMenuItem getFlattenAllFieldsItem() {
		if (flattenAllFieldsItem == null) {
			flattenAllFieldsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FlattenAllFields")); //$NON-NLS-1$
		}
		return flattenAllFieldsItem;
	}

	/**
	 * Show Tab Order check box in the Forms menu; getTabOrderItem returns it.
	 */
	public JCheckBoxMenuItem getShowTabOrderItem() {
		if (showTabOrderItem == null) {
			showTabOrderItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("ShowTabOrder")); //$NON-NLS-1$
		}
		return showTabOrderItem;
	}

	public JMenuItem getCalculationOrderItem() {
		if (calculationOrderItem == null) {
			calculationOrderItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("CalculationOrder")); //$NON-NLS-1$
		}
		return calculationOrderItem;
	}

	/**
	 * Start Form Edit starts visible and Stop Form Edit hidden; both sit at the end of the Forms
	 * menu.
	 */
	public JMenuItem getStartFormEditItem() {
		if (startFormEditItem == null) {
			startFormEditItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("StartFormEdit")); //$NON-NLS-1$
		}
		return startFormEditItem;
	}

	public JMenuItem getStopFormEditItem() {
		if (stopFormEditItem == null) {
			stopFormEditItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("StopFormEdit")); //$NON-NLS-1$
			stopFormEditItem.setVisible(false);
		}
		return stopFormEditItem;
	}

	/**
	 * Batch menu: comments, convert, document, forms and images submenus, then print and security
	 * entries.
	 */
	public JMenu getBatchMenu() {
		if (batchMenu == null) {
			batchMenu = new JMenu(LabelBundle.PropertyStrings.getString("Batch")); //$NON-NLS-1$

			batchMenu.add(getCommentsBatchMenu());
			batchMenu.add(getConvertBatchMenu());
			batchMenu.add(getDocumentBatchMenu());
			batchMenu.add(getFormsBatchMenu());
			batchMenu.add(getImagesBatchMenu());
			batchMenu.add(getPrintBatchItem());
			batchMenu.add(getSetSecurityBatchItem());
		}
		return batchMenu;
	}

	/**
	 * Convert batch submenu: general convert, PDF/A and SVG.
	 */
	public JMenu getConvertBatchMenu() {
		if (convertBatchMenu == null) {
			convertBatchMenu = new JMenu(LabelBundle.PropertyStrings.getString("Convert")); //$NON-NLS-1$
			convertBatchMenu.add(getBatchConvertItem());
			convertBatchMenu.add(getPdfaBatchItem());
			convertBatchMenu.add(getSvgBatchItem());
		}
		return convertBatchMenu;
	}

	/**
	 * Document batch submenu in three groups: header and watermark; crop through split; optimize,
	 * preflight and sign.
	 */
	public JMenu getDocumentBatchMenu() {
		if (documentBatchMenu == null) {
			documentBatchMenu = new JMenu(Localizer.AnnotationStrings.getString("Document")); //$NON-NLS-1$
			documentBatchMenu.add(getApplyHeaderBatchItem());
			documentBatchMenu.add(getApplyWatermarkBatchItem());
			documentBatchMenu.addSeparator();
			documentBatchMenu.add(getCropPagesBatchItem());
			documentBatchMenu.add(getDeletePagesBatchItem());
			documentBatchMenu.add(getExtractTextBatchItem());
			documentBatchMenu.add(getBatchMergeItem());
			documentBatchMenu.add(getOcrBatchItem());
			documentBatchMenu.add(getResizePagesItem());
			documentBatchMenu.add(getRotatePageBatchItem());
			documentBatchMenu.add(getInitialViewBatchItem());
			documentBatchMenu.add(getBatchSplitItem());
			documentBatchMenu.addSeparator();
			documentBatchMenu.add(getOptimizeItem());
			documentBatchMenu.add(getPreflightBatchItem());
			documentBatchMenu.add(getSignBatchItem());
		}
		return documentBatchMenu;
	}

	/**
	 * Comments batch submenu: delete, flatten all and export.
	 */
	public JMenu getCommentsBatchMenu() {
		if (commentsBatchMenu == null) {
			commentsBatchMenu = new JMenu(Localizer.AnnotationStrings.getString("Comments"));
			commentsBatchMenu.add(getDeleteCommentsBatchItem());
			commentsBatchMenu.add(getFlattenAllCommentsItem());
			commentsBatchMenu.add(getExportCommentsBatchItem());
		}
		return commentsBatchMenu;
	}

	public JMenuItem getExportCommentsBatchItem() {
		if (exportCommentsBatchItem == null) {
			exportCommentsBatchItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("ExportComments")); //$NON-NLS-1$
		}
		return exportCommentsBatchItem;
	}

	public JMenuItem getFlattenAllCommentsItem() {
		if (flattenAllCommentsItem == null) {
			flattenAllCommentsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FlattenAllComments")); //$NON-NLS-1$
		}
		return flattenAllCommentsItem;
	}

	public JMenuItem getDeleteCommentsBatchItem() {
		if (deleteCommentsBatchItem == null) {
			deleteCommentsBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("DeleteComments")); //$NON-NLS-1$
		}
		return deleteCommentsBatchItem;
	}

	/**
	 * Forms batch submenu: export, flatten all fields and reset fields.
	 */
	public JMenu getFormsBatchMenu() {
		if (formsBatchMenu == null) {
			formsBatchMenu = new JMenu(LabelBundle.PropertyStrings.getString("Forms")); //$NON-NLS-1$
			formsBatchMenu.add(getBatchExportFormItem());
			formsBatchMenu.add(getFlattenAllFieldsBatchItem());
			formsBatchMenu.add(getResetFieldsBatchItem());
		}
		return formsBatchMenu;
	}

	public JMenuItem getFlattenAllFieldsBatchItem() {
		if (flattenAllFieldsBatchItem == null) {
			flattenAllFieldsBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FlattenAllFields")); //$NON-NLS-1$
		}
		return flattenAllFieldsBatchItem;
	}

	/**
	 * Reset Fields for batch forms; getBatchResetFieldsItem returns this same instance.
	 */
	public JMenuItem getResetFieldsBatchItem() {
		if (resetFieldsBatchItem == null) {
			resetFieldsBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ResetFields")); //$NON-NLS-1$
		}
		return resetFieldsBatchItem;
	}

	/**
	 * Images batch submenu: extract images and rasterize.
	 */
	public JMenu getImagesBatchMenu() {
		if (imagesBatchMenu == null) {
			imagesBatchMenu = new JMenu(Localizer.AnnotationStrings.getString("Images")); //$NON-NLS-1$
			imagesBatchMenu.add(getExtractImagesBatchItem());
			imagesBatchMenu.add(getRasterizeBatchItem());
		}
		return imagesBatchMenu;
	}

	public JMenuItem getApplyHeaderBatchItem() {
		if (applyHeaderBatchItem == null) {
			applyHeaderBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ApplyHeaderBatch")); //$NON-NLS-1$
		}
		return applyHeaderBatchItem;
	}

	/**
	 * Optimize, labelled from Localizer.AnnotationStrings, opens the last group of the Document
	 * batch submenu.
	 */
	public JMenuItem getOptimizeItem() {
		if (optimizeItem == null) {
			optimizeItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Optimize"));
		}

		return optimizeItem;
	}

	public JMenuItem getSignBatchItem() {
		if (signBatchItem == null) {
			signBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Sign"));
		}
		return signBatchItem;
	}

	public JMenuItem getApplyWatermarkBatchItem() {
		if (applyWatermarkBatchItem == null) {
			applyWatermarkBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ApplyWatermarkBatch")); //$NON-NLS-1$
		}
		return applyWatermarkBatchItem;
	}

	public JMenuItem getPreflightBatchItem() {
		if (preflightBatchItem == null) {
			preflightBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PreflightBatch")); //$NON-NLS-1$
		}
		return preflightBatchItem;
	}

	public JMenuItem getExtractTextBatchItem() {
		if (extractTextBatchItem == null) {
			extractTextBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExtractTextBatch")); //$NON-NLS-1$
		}
		return extractTextBatchItem;
	}

	public JMenuItem getBatchConvertItem() {
		if (batchConvertItem == null) {
			batchConvertItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BatchConvert")); //$NON-NLS-1$
		}
		return batchConvertItem;
	}

	/**
	 * Crop Pages batch entry; the CropPages key also labels the crop submenu and the crop toggle
	 * button.
	 */
	public JMenuItem getCropPagesBatchItem() {
		if (cropPagesBatchItem == null) {
			cropPagesBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("CropPages")); //$NON-NLS-1$
		}
		return cropPagesBatchItem;
	}

	/**
	 * A Swing component can have only one parent, so the Document batch menu needs its own Resize
	 * Pages item. The Rearrange Pages menu uses getRearrangeResizePagesItem instead.
	 */
	public JMenuItem getResizePagesItem() {
		if (resizePagesItem == null) {
			resizePagesItem = new JMenuItem(LabelBundle.PropertyStrings.getString("ResizePages")); //$NON-NLS-1$
		}
		return resizePagesItem;
	}

	/**
	 * Delete Pages for batch use; the Rearrange submenu holds getDeletePagesItem with the same
	 * label and a mnemonic.
	 */
	public JMenuItem getDeletePagesBatchItem() {
		if (deletePagesBatchItem == null) {
			deletePagesBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("DeletePages")); //$NON-NLS-1$
		}
		return deletePagesBatchItem;
	}

	/**
	 * Rotate Page batch entry, labelled from Messages like getRotatePageItem.
	 */
	public JMenuItem getRotatePageBatchItem() {
		if (rotatePageBatchItem == null) {
			rotatePageBatchItem = new CommandMenuItem(Messages.getString("RotatePage")); //$NON-NLS-1$
		}
		return rotatePageBatchItem;
	}

	public JMenuItem getInitialViewBatchItem() {
		if (initialViewBatchItem == null) {
			initialViewBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("InitialViewBatch")); //$NON-NLS-1$
		}
		return initialViewBatchItem;
	}
	
	public JMenuItem getSetSecurityBatchItem() {
		if (setSecurityBatchItem == null) {
			setSecurityBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("SetSecurityBatch")); //$NON-NLS-1$
		}
		return setSecurityBatchItem;
	}

	/**
	 * Print entry of the Batch menu, separate from the tab popup's print entries.
	 */
	public JMenuItem getPrintBatchItem() {
		if (printBatchItem == null) {
			printBatchItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Print")); //$NON-NLS-1$
		}
		return printBatchItem;
	}

	public JMenuItem getExtractImagesBatchItem() {
		if (extractImagesBatchItem == null) {
			extractImagesBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ExtractImagesBatch")); //$NON-NLS-1$
		}
		return extractImagesBatchItem;
	}

	public JMenuItem getRasterizeBatchItem() {
		if (rasterizeBatchItem == null) {
			rasterizeBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("RasterizePDF")); //$NON-NLS-1$
		}
		return rasterizeBatchItem;
	}

	public JMenuItem getOcrBatchItem() {
		if (ocrBatchItem == null) {
			ocrBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("OCRBatch")); //$NON-NLS-1$
		}
		return ocrBatchItem;
	}

	public JMenuItem getPdfaBatchItem() {
		if (pdfaBatchItem == null) {
			pdfaBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PDFABatch"));
		}
		return pdfaBatchItem;
	}

	public JMenuItem getSvgBatchItem() {
		if (svgBatchItem == null) {
			svgBatchItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("SVGBatch"));
		}
		return svgBatchItem;
	}

	public JMenuItem getBatchExportFormItem() {
		if (batchExportFormItem == null) {
			batchExportFormItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BatchExportForm"));
		}
		return batchExportFormItem;
	}

	/**
	 * Replaces the base Comments menu: annotation submenus, export and import, annotations,
	 * flatten and unflatten, delete and anonymize, then list and hide entries. Several of the
	 * items come from the base class.
	 */
	@Override
	public JMenu getCommentsMenu() {
		if (commentsMenu == null) {
			commentsMenu = new JMenu(Localizer.AnnotationStrings.getString("Comments")); //$NON-NLS-1$
			commentsMenu.add(getTextCommentsMenu());
			commentsMenu.add(getShapeCommentsMenu());
			commentsMenu.add(getTextMarkupMenu());
			commentsMenu.add(getMeasurementMenu());
			commentsMenu.add(getMediaAnnotationMenu());
			commentsMenu.add(getRubberStampsMenuHolder());
			// The stored separator between the annotation submenus and Export Comments.
			commentsMenu.add(getCommentsSeparator());
			commentsMenu.add(getExportCommentsMenu());
			commentsMenu.add(getImportCommentsMenu());
			commentsMenu.addSeparator();
			commentsMenu.add(getAnnotationsMenu());
			commentsMenu.addSeparator();
			commentsMenu.add(getFlattenPageCommentsItem());
			commentsMenu.add(getUnflattenCommentsItem());
			commentsMenu.addSeparator();
			commentsMenu.add(getDeleteCpCommentsItem());
			commentsMenu.add(getDeleteCommentsItem());
			commentsMenu.add(getAnonymizeItem());
			commentsMenu.addSeparator();
			commentsMenu.add(getViewCommentsListItem());
			commentsMenu.add(getHideAllCommentsItem());
		}
		return commentsMenu;
	}

	public JSeparator getCommentsSeparator() {
		if (commentsSeparator == null) {
			commentsSeparator = new JPopupMenu.Separator();
		}
		return commentsSeparator;
	}

	/**
	 * This separator sits in the Document menu, between Watermark and Imposition.
	 */
	public JSeparator getCommentsSeparatorTwo() {
		if (commentsSeparatorTwo == null) {
			commentsSeparatorTwo = new JPopupMenu.Separator();
		}
		return commentsSeparatorTwo;
	}

	/**
	 * Replaces the base Forms menu: export and import, reset, flatten and calculation order,
	 * highlight and tab order, then start and stop form edit after the stored formsSeparator.
	 */
	@Override
	protected JMenu getFormsMenu() {
		if (formsMenu == null) {
			formsMenu = new JMenu(LabelBundle.PropertyStrings.getString("Forms"));//$NON-NLS-1$
			formsMenu.add(getExportFormMenu());
			formsMenu.add(getImportFormMenu());
			// This separator is a new anonymous instance, unlike formsSeparator further down, so
			// no getter returns it.
			formsMenu.add(new JPopupMenu.Separator());
			formsMenu.add(getResetFieldsItem());
			formsMenu.add(getFlattenAllFieldsItem());
			formsMenu.add(getCalculationOrderItem());
			formsMenu.addSeparator();
			formsMenu.add(getHighlightFieldsItem());
			formsMenu.add(getShowTabOrderItem());
			formsMenu.add(getFormsSeparator());
			formsMenu.add(getStartFormEditItem());
			formsMenu.add(getStopFormEditItem());
		}
		return formsMenu;
	}

	public JSeparator getFormsSeparator() {
		if (formsSeparator == null) {
			formsSeparator = new JPopupMenu.Separator();
		}
		return formsSeparator;
	}

	/**
	 * Images menu: page exports, export all images, image imports, then rasterize.
	 */
	public JMenu getImagesMenu() {
		if (imagesMenu == null) {
			imagesMenu = new JMenu(Localizer.AnnotationStrings.getString("Images")); //$NON-NLS-1$
			imagesMenu.add(getExportPjpegItem());
			imagesMenu.add(getExportPpngItem());
			imagesMenu.add(getExportPtiffItem());
			imagesMenu.add(getExportPgifItem());
			imagesMenu.addSeparator();
			imagesMenu.add(getExportAllImagesItem());
			imagesMenu.addSeparator();
			imagesMenu.add(getImportImagesPItem());
			imagesMenu.add(getImportImageAsStampItem());
			imagesMenu.addSeparator();
			imagesMenu.add(getRasterizePdfItem());
		}
		return imagesMenu;
	}

	/**
	 * XDP, XML and CSV are literal labels; the export and import entries for XDP are separate
	 * instances.
	 */
	public JMenuItem getXdpExportItem() {
		if (xdpExportItem == null) {
			xdpExportItem = new CommandMenuItem("XDP"); // $NON-NLS-1$
		}
		return xdpExportItem;
	}

	public JMenuItem getXmlExportItem() {
		if (xmlExportItem == null) {
			xmlExportItem = new CommandMenuItem("XML"); // $NON-NLS-1$
		}
		return xmlExportItem;
	}

	public JMenuItem getXdpImportItem() {
		if (xdpImportItem == null) {
			xdpImportItem = new CommandMenuItem("XDP");// $NON-NLS-1$
		}
		return xdpImportItem;
	}

	public JMenuItem getCsvExportItem() {
		if (csvExportItem == null) {
			csvExportItem = new CommandMenuItem("CSV"); // $NON-NLS-1$
		}
		return csvExportItem;
	}

	/**
	 * Text export reuses the localized Text string.
	 */
	public JMenuItem getTextExportItem() {
		if (textExportItem == null) {
			textExportItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Text")); //$NON-NLS-1$
		}
		return textExportItem;
	}

	/**
	 * Attach File entry of the Media submenu; the media drop-down and the ribbon each have their
	 * own attach-file component.
	 */
	public JMenuItem getAttachFileItem() {
		if (attachFileItem == null) {
			attachFileItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("AttachFile")); //$NON-NLS-1$
		}
		return attachFileItem;
	}

	public JMenuItem getAttachFileAnnotationItem() {
		if (attachFileAnnotationItem == null) {
			attachFileAnnotationItem = new CommandMenuItem(Messages.getString("AttachFileAnnotation"));
		}
		return attachFileAnnotationItem;
	}

	public JMenuItem getRotatePageItem() {
		if (rotatePageItem == null) {
			rotatePageItem = new CommandMenuItem(Messages.getString("RotatePage"));
		}
		return rotatePageItem;
	}

	public JMenuItem getReversePagesItem() {
		if (reversePagesItem == null) {
			reversePagesItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("ReversePages"));
		}
		return reversePagesItem;
	}

	/**
	 * Perform OCR, with "..." appended, sits in the Document menu before Fix Scan.
	 */
	public JMenuItem getPerformOcrItem() {
		if (performOcrItem == null) {
			performOcrItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PerformOCR") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return performOcrItem;
	}

	/**
	 * Fix Scan submenu, whose icon size comes from CursorIcons.scaleByDpi(16).
	 */
	public JMenu getFixScanMenu() {
		if (fixScanMenu == null) {
			fixScanMenu = new JMenu(LabelBundle.PropertyStrings.getString("FixScan")); //$NON-NLS-1$
			fixScanMenu.setIcon(new FixableIcon(CursorIcons.scaleByDpi(16), true));
		}
		return fixScanMenu;
	}

	/**
	 * Sanitize sits in the Security menu after the separator.
	 */
	public JMenuItem getSanitizeItem() {
		if (sanitizeItem == null) {
			sanitizeItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Sanitize")); //$NON-NLS-1$
		}
		return sanitizeItem;
	}

	/**
	 * Crop Pages submenu: box margins first, then drag and crop.
	 */
	public JMenu getCropPagesSubMenu() {
		if (cropPagesSubMenu == null) {
			cropPagesSubMenu = new JMenu(LabelBundle.PropertyStrings.getString("CropPages"));
			cropPagesSubMenu.add(getBoxMarginsItem());
			cropPagesSubMenu.add(getDragAndCropItem());
		}
		return cropPagesSubMenu;
	}

	public JMenuItem getDragAndCropItem() {
		if (dragAndCropItem == null) {
			dragAndCropItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("DragAndCrop")); //$NON-NLS-1$
		}
		return dragAndCropItem;
	}

	public JMenuItem getBoxMarginsItem() {
		if (boxMarginsItem == null) {
			boxMarginsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BoxMargins")); //$NON-NLS-1$
		}
		return boxMarginsItem;
	}

	/**
	 * Header and footer submenu, created without entries; the Watermark submenu below is built the
	 * same way.
	 */
	public JMenu getHeaderFooterMenu() {
		if (headerFooterMenu == null) {
			headerFooterMenu = new JMenu(LabelBundle.PropertyStrings.getString("HeaderFooter")); //$NON-NLS-1$
		}
		return headerFooterMenu;
	}

	public JMenu getWatermarkMenu() {
		if (watermarkMenu == null) {
			watermarkMenu = new JMenu(LabelBundle.PropertyStrings.getString("Watermark")); //$NON-NLS-1$
		}
		return watermarkMenu;
	}

	/**
	 * Output Preview, labelled from Messages with "...", follows Split View in the View menu.
	 */
	public JMenuItem getOutputPreviewItem() {
		if (outputPreviewItem == null) {
			outputPreviewItem = new CommandMenuItem(Messages.getString("OutputPreview") + "..."); //$NON-NLS-1$
		}
		return outputPreviewItem;
	}

	/**
	 * Preflight submenu with an untranslated label: PDF/UA and PDF/A-XYZ validation, six PDF/A
	 * validations and eight PDF/X validations, then five PDF/A conversions after a separator.
	 */
	public JMenu getPreflightMenu() {
		if (preflightMenu == null) {
			preflightMenu = new JMenu("Preflight");
			preflightMenu.add(getPdfUaValidationItem());
			preflightMenu.add(getPdfaXyzValidationItem());
			preflightMenu.add(getPdfa1bValidationItem());
			preflightMenu.add(getPdfa2bValidationItem());
			preflightMenu.add(getPdfa2uValidationItem());
			preflightMenu.add(getPdfa3bValidationItem());
			preflightMenu.add(getPdfa3uValidationItem());
			preflightMenu.add(getPdfa3bZugferdValidationItem());
			preflightMenu.add(getPdfX1a2001ValidationItem());
			preflightMenu.add(getPdfX1a2003ValidationItem());
			preflightMenu.add(getPdfX3_2002ValidationItem());
			preflightMenu.add(getPdfX3_2003ValidationItem());
			preflightMenu.add(getPdfX4ValidationItem());
			preflightMenu.add(getPdfX4pValidationItem());
			preflightMenu.add(getPdfX5gValidationItem());
			preflightMenu.add(getPdfX5gpValidationItem());
			preflightMenu.addSeparator();
			preflightMenu.add(getPdfa1bConversionItem());
			preflightMenu.add(getPdfa2bConversionItem());
			preflightMenu.add(getPdfa3bConversionItem());
			preflightMenu.add(getPdfa2uConversionItem());
			preflightMenu.add(getPdfa3uConversionItem());
		}
		return preflightMenu;
	}

	/**
	 * Validation labels fill the {0} placeholder of the PDFAValidation pattern with the standard's
	 * name through MessageFormat, so a pattern like "Validate {0}" would give "Validate PDF/UA".
	 * MessageFormat treats single quotes as escapes, so an apostrophe in a translation must be
	 * doubled.
	 */
	public JMenuItem getPdfUaValidationItem() {
		if (pdfUaValidationItem == null) {
			pdfUaValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/UA"));
		}
		return pdfUaValidationItem;
	}

	public JMenuItem getPdfaXyzValidationItem() {
		if (pdfaXyzValidationItem == null) {
			pdfaXyzValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-XYZ"));
		}
		return pdfaXyzValidationItem;
	}

	public JMenuItem getPdfa1bValidationItem() {
		if (pdfa1bValidationItem == null) {
			pdfa1bValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-1b"));
		}
		return pdfa1bValidationItem;
	}

	public JMenuItem getPdfa2bValidationItem() {
		if (pdfa2bValidationItem == null) {
			pdfa2bValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-2b"));
		}
		return pdfa2bValidationItem;
	}

	public JMenuItem getPdfa2uValidationItem() {
		if (pdfa2uValidationItem == null) {
			pdfa2uValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-2u"));
		}
		return pdfa2uValidationItem;
	}

	public JMenuItem getPdfa3bValidationItem() {
		if (pdfa3bValidationItem == null) {
			pdfa3bValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-3b"));
		}
		return pdfa3bValidationItem;
	}

	public JMenuItem getPdfa3uValidationItem() {
		if (pdfa3uValidationItem == null) {
			pdfa3uValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-3u"));
		}
		return pdfa3uValidationItem;
	}

	public JMenuItem getPdfa3bZugferdValidationItem() {
		if (pdfa3bZugferdValidationItem == null) {
			pdfa3bZugferdValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/A-3b ZUGFeRD"));
		}
		return pdfa3bZugferdValidationItem;
	}

	/**
	 * Conversion labels use the PreflightConversion pattern in the same way.
	 */
	public JMenuItem getPdfa1bConversionItem() {
		if (pdfa1bConversionItem == null) {
			pdfa1bConversionItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PreflightConversion"), "PDF/A-1b"));
		}
		return pdfa1bConversionItem;
	}

	public JMenuItem getPdfa2uConversionItem() {
		if (pdfa2uConversionItem == null) {
			pdfa2uConversionItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PreflightConversion"), "PDF/A-2u"));
		}
		return pdfa2uConversionItem;
	}

	public JMenuItem getPdfa3uConversionItem() {
		if (pdfa3uConversionItem == null) {
			pdfa3uConversionItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PreflightConversion"), "PDF/A-3u"));
		}
		return pdfa3uConversionItem;
	}

	public JMenuItem getPdfa2bConversionItem() {
		if (pdfa2bConversionItem == null) {
			pdfa2bConversionItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PreflightConversion"), "PDF/A-2b"));
		}
		return pdfa2bConversionItem;
	}

	public JMenuItem getPdfa3bConversionItem() {
		if (pdfa3bConversionItem == null) {
			pdfa3bConversionItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PreflightConversion"), "PDF/A-3b"));
		}
		return pdfa3bConversionItem;
	}

	/**
	 * The colon in PDF/X names is only part of the argument, which MessageFormat inserts as given.
	 */
	public JMenuItem getPdfX1a2001ValidationItem() {
		if (pdfX1a2001ValidationItem == null) {
			pdfX1a2001ValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-1a:2001"));
		}
		return pdfX1a2001ValidationItem;
	}

	public JMenuItem getPdfX3_2002ValidationItem() {
		if (pdfX3_2002ValidationItem == null) {
			pdfX3_2002ValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-3:2002"));
		}
		return pdfX3_2002ValidationItem;
	}

	public JMenuItem getPdfX1a2003ValidationItem() {
		if (pdfX1a2003ValidationItem == null) {
			pdfX1a2003ValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-1a:2003"));
		}
		return pdfX1a2003ValidationItem;
	}

	public JMenuItem getPdfX3_2003ValidationItem() {
		if (pdfX3_2003ValidationItem == null) {
			pdfX3_2003ValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-3:2003"));
		}
		return pdfX3_2003ValidationItem;
	}

	public JMenuItem getPdfX4ValidationItem() {
		if (pdfX4ValidationItem == null) {
			pdfX4ValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-4"));
		}
		return pdfX4ValidationItem;
	}

	public JMenuItem getPdfX4pValidationItem() {
		if (pdfX4pValidationItem == null) {
			pdfX4pValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-4p"));
		}
		return pdfX4pValidationItem;
	}

	public JMenuItem getPdfX5gValidationItem() {
		if (pdfX5gValidationItem == null) {
			pdfX5gValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-5g"));
		}
		return pdfX5gValidationItem;
	}

	public JMenuItem getPdfX5gpValidationItem() {
		if (pdfX5gpValidationItem == null) {
			pdfX5gpValidationItem = new CommandMenuItem(MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/X-5gp"));
		}
		return pdfX5gpValidationItem;
	}

	/**
	 * Scan split button with a 16 pixel icon; both its name and its tooltip use ScanPDF, and no
	 * drop-down items are added here.
	 */
	public SplitButton getScanPdfButton() {
		if (scanPdfButton == null) {
			scanPdfButton = new SplitButton();
			// Sets the Do Not Resize client property, as the other split buttons and the sign
			// button do; it is read under that exact key.
			scanPdfButton.putClientProperty("Do Not Resize", Boolean.TRUE);
			scanPdfButton.setFocusable(false);
			scanPdfButton.setIcon(new FixableIcon(16));
			scanPdfButton.setName(LabelBundle.PropertyStrings.getString("ScanPDF")); // $NON-NLS-1$
			scanPdfButton.setToolTipText(LabelBundle.PropertyStrings.getString("ScanPDF")); //$NON-NLS-1$
		}
		return scanPdfButton;
	}

	/**
	 * Crop toggle with a 24 pixel file-grid icon, named and tipped with the CropPages label.
	 */
	public IconToggleButton getCropPagesButton() {
		if (cropPagesButton == null) {
			cropPagesButton = new IconToggleButton();
			cropPagesButton.setIcon(new FileGridIcon(24));
			cropPagesButton.setName(LabelBundle.PropertyStrings.getString("CropPages")); // $NON-NLS-1$
			cropPagesButton.setToolTipText(LabelBundle.PropertyStrings.getString("CropPages")); //$NON-NLS-1$
		}
		return cropPagesButton;
	}

	/**
	 * Edit-content split button. On its first build it is added to the active document's toolbar
	 * host and then gets five check box entries, so an active document must exist on the first
	 * call.
	 */
	public SplitButton getEditContentButton() {
		if (editContentButton == null) {
			editContentButton = new SplitButton();
			editContentButton.putClientProperty("Do Not Resize", Boolean.TRUE);
			editContentButton.setFocusable(false);
			editContentButton.setIcon(new ItemTypeIcon(24, ItemTypeIcon.ALL));
			editContentButton.setName(Messages.getString("EditContent")); //$NON-NLS-1$
			editContentButton.setToolTipText(Messages.getString("EditContent")); //$NON-NLS-1$
			getActiveDocument().getToolbarHost().add(editContentButton);

			editContentButton.add(getTextToolItem());
			editContentButton.add(getImagesToolItem());
			editContentButton.add(getEditPathToolItem());
			editContentButton.add(getEditShadesToolItem());
			editContentButton.add(getEditTextAndImagesToolItem());
		}
		return editContentButton;
	}

	/**
	 * Drop-down check box for text editing with a 16 pixel TEXT icon; the Edit Content menu uses
	 * getEditContentTextItem instead.
	 */
	public JCheckBoxMenuItem getTextToolItem() {
		if (textToolItem == null) {
			textToolItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Text"),
					new ItemTypeIcon(16, ItemTypeIcon.TEXT));
		}
		return textToolItem;
	}

	public JCheckBoxMenuItem getImagesToolItem() {
		if (imagesToolItem == null) {
			imagesToolItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Images"),
					new ItemTypeIcon(16, ItemTypeIcon.IMAGE));
		}
		return imagesToolItem;
	}

	public JCheckBoxMenuItem getEditPathToolItem() {
		if (editPathToolItem == null) {
			editPathToolItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditPath"),
					new ItemTypeIcon(16, ItemTypeIcon.PATH));
		}
		return editPathToolItem;
	}

	public JCheckBoxMenuItem getEditShadesToolItem() {
		if (editShadesToolItem == null) {
			editShadesToolItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditShades"),
					new ItemTypeIcon(16, ItemTypeIcon.SHADE));
		}
		return editShadesToolItem;
	}

	public JCheckBoxMenuItem getEditTextAndImagesToolItem() {
		if (editTextAndImagesToolItem == null) {
			editTextAndImagesToolItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditTextAndImages"),
					new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.TEXT_AND_IMG));
		}
		return editTextAndImagesToolItem;
	}

	/**
	 * Media split button, added to the active document's toolbar host on its first build and then
	 * given five entries. Its name uses Media and its tooltip Image, which matches the Media
	 * section's default label.
	 */
	public SplitButton getMediaButton() {
		if (mediaButton == null) {
			mediaButton = new SplitButton();
			mediaButton.putClientProperty("Do Not Resize", Boolean.TRUE);
			mediaButton.setFocusable(false);
			mediaButton.setIcon(new StampIcon(24));
			mediaButton.setName(LabelBundle.PropertyStrings.getString("Media")); //$NON-NLS-1$
			mediaButton.setToolTipText(Localizer.AnnotationStrings.getString("Image")); //$NON-NLS-1$
			getActiveDocument().getToolbarHost().add(mediaButton);

			mediaButton.add(getSoundMediaItem());
			mediaButton.add(getImageMediaItem());
			mediaButton.add(getLinkMediaItem());
			mediaButton.add(getAttachFileMediaItem());
			mediaButton.add(getAttachFileAnnotationMediaItem());
		}
		return mediaButton;
	}

	/**
	 * Icons of the media drop-down entries are sized by CursorIcons.scaleByDpi(16) rather than a
	 * fixed 16.
	 */
	public JMenuItem getSoundMediaItem() {
		if (soundMediaItem == null) {
			soundMediaItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Sound"), //$NON-NLS-1$
					new SpeakerIcon(CursorIcons.scaleByDpi(16)));
		}
		return soundMediaItem;
	}

	public JMenuItem getImageMediaItem() {
		if (imageMediaItem == null) {
			imageMediaItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Image"),
					new StampIcon(CursorIcons.scaleByDpi(16)));
		}
		return imageMediaItem;
	}

	public JMenuItem getLinkMediaItem() {
		if (linkMediaItem == null) {
			linkMediaItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Link"), //$NON-NLS-1$
					new ChainLinkIcon(CursorIcons.scaleByDpi(16), null));
		}
		return linkMediaItem;
	}

	public JMenuItem getAttachFileMediaItem() {
		if (attachFileMediaItem == null) {
			attachFileMediaItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("AttachFile"), //$NON-NLS-1$
					new AttachIcon(CursorIcons.scaleByDpi(16)));
		}
		return attachFileMediaItem;
	}

	public JMenuItem getAttachFileAnnotationMediaItem() {
		if (attachFileAnnotationMediaItem == null) {
			attachFileAnnotationMediaItem = new CommandMenuItem(Messages.getString("AttachFileAnnotation"), //$NON-NLS-1$
					new DocumentIcon3(CursorIcons.scaleByDpi(16)));
		}
		return attachFileAnnotationMediaItem;
	}

	/**
	 * Email button for the File ribbon panel, with a 24 pixel mail icon.
	 */
	public ToolbarButton getEmailPdfButton() {
		if (emailPdfButton == null) {
			emailPdfButton = new ToolbarButton();
			emailPdfButton.setIcon(new MailIcon(24));
			emailPdfButton.setName(LabelBundle.PropertyStrings.getString("EmailPDF")); // $NON-NLS-1$
			emailPdfButton.setToolTipText(LabelBundle.PropertyStrings.getString("EmailPDF")); //$NON-NLS-1$
		}
		return emailPdfButton;
	}

	/**
	 * Attach File push button for the Media section; getAttachFileAnnotationButton is the toggle
	 * counterpart.
	 */
	public ToolbarButton getAttachFileButton() {
		if (attachFileButton == null) {
			attachFileButton = new ToolbarButton();
			attachFileButton.setIcon(new AttachIcon(24));
			attachFileButton.setName(Localizer.AnnotationStrings.getString("AttachFile")); // $NON-NLS-1$
			attachFileButton.setToolTipText(Localizer.AnnotationStrings.getString("AttachFile")); //$NON-NLS-1$
		}
		return attachFileButton;
	}

	public IconToggleButton getAttachFileAnnotationButton() {
		if (attachFileAnnotationButton == null) {
			attachFileAnnotationButton = new IconToggleButton();
			attachFileAnnotationButton.setIcon(new DocumentIcon3(24));
			attachFileAnnotationButton.setName(Messages.getString("AttachFileAnnotation")); // $NON-NLS-1$
			attachFileAnnotationButton.setToolTipText(Messages.getString("AttachFileAnnotation")); //$NON-NLS-1$
		}
		return attachFileAnnotationButton;
	}

	/**
	 * Sign button. It is added to the active document's toolbar host on its first build and then
	 * given the Digital IDs and Sign entries, so an active document must exist on the first call.
	 */
	public RubberStampToolTip getSignDocumentButton() {
		if (signDocumentButton == null) {
			signDocumentButton = new RubberStampToolTip();
			signDocumentButton.putClientProperty("Do Not Resize", Boolean.TRUE);
			signDocumentButton.setFocusable(false);
			signDocumentButton.setIcon(new ToolbarIcon(24, ToolbarIcon.signIcon));
			signDocumentButton.setName(Messages.getString("SignDocument"));
			signDocumentButton.setToolTipText(Messages.getString("SignDocument"));
			getActiveDocument().getToolbarHost().add(signDocumentButton);

			signDocumentButton.add(getDigitalIdsButtonItem());
			signDocumentButton.add(getSignatureMenuItem());
		}
		return signDocumentButton;
	}

	public JMenuItem getDigitalIdsButtonItem() {
		if (digitalIdsButtonItem == null) {
			digitalIdsButtonItem = new CommandMenuItem(Messages.getString("DigitalIDs")); //$NON-NLS-1$
		}
		return digitalIdsButtonItem;
	}

	public JMenuItem getSignatureMenuItem() {
		if (signatureMenuItem == null) {
			// A separate instance from getSignDocumentItem, which sits in the Security menu.
			signatureMenuItem = new CommandMenuItem(Messages.getString("SignDocument")); //$NON-NLS-1$
		}
		return signatureMenuItem;
	}

	/**
	 * From File entry of the Create PDF submenu.
	 */
	public JMenuItem getFromFileItem() {
		if (fromFileItem == null) {
			fromFileItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FromFile")); //$NON-NLS-1$
		}
		return fromFileItem;
	}

	public JMenuItem getFromMergeItem() {
		if (fromMergeItem == null) {
			fromMergeItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FromMerge")); //$NON-NLS-1$
			// Names the item after its own text, as getBatchMergeItem does; getPopupBatchMergeItem
			// also takes the FromMerge label as its name.
			fromMergeItem.setName(fromMergeItem.getText());
		}
		return fromMergeItem;
	}

	/**
	 * From Scan submenu, created without entries; getNewFromScanItem returns it.
	 */
	public JMenu getFromScanMenu() {
		if (fromScanMenu == null) {
			fromScanMenu = new JMenu(LabelBundle.PropertyStrings.getString("FromScan"));// $NON-NLS-1$
		}
		return fromScanMenu;
	}

	/**
	 * The item that makes a new document from a scan: the From Scan menu.
	 */
	public JMenuItem getNewFromScanItem() {
		// A JMenu is a JMenuItem, so the submenu itself is returned and no separate item exists.
		return getFromScanMenu();
	}

	/**
	 * The batch Reset Fields item, which the document actions wire as "BatchResetFields".
	 */
	public JMenuItem getBatchResetFieldsItem() {
		// Same instance as the one in the Forms batch submenu.
		return getResetFieldsBatchItem();
	}

	/**
	 * The menu the table of contents profiles are listed in.
	 */
	public JMenu getLabelTitles() {
		// Returns the table of contents submenu itself.
		return getTableOfContentsMenu();
	}

	/**
	 * The viewer of the selected tab, whose getDocument is the document shown.
	 */
	public com.solvalio.notes.NotesViewer getDocumentHolder() {
		return getViewer();
	}

	/**
	 * Reduce File Size follows Save All in the File menu.
	 */
	public JMenuItem getReduceFileSizeItem() {
		if (reduceFileSizeItem == null) {
			reduceFileSizeItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ReduceFileSize"));// $NON-NLS-1$
		}
		return reduceFileSizeItem;
	}

	public JMenuItem getEmailItem() {
		if (emailItem == null) {
			emailItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Email"));// $NON-NLS-1$
		}
		return emailItem;
	}

	/**
	 * Add Content Annotation submenu, labelled by the AddAnnotation pattern with Content as
	 * argument; it holds add-text, add-image and the shapes submenu.
	 */
	public JMenu getAddContentAnnotationMenu() {
		if (addContentAnnotationMenu == null) {
			addContentAnnotationMenu = new JMenu(
					MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Content"))); //$NON-NLS-1$ //$NON-NLS-2$
			addContentAnnotationMenu.add(getAddTextAnnotationItem());
			addContentAnnotationMenu.add(getAddImageAnnotationItem());
			addContentAnnotationMenu.add(getShapesMenu());
		}
		return addContentAnnotationMenu;
	}

	public JMenuItem getAddTextAnnotationItem() {
		if (addTextAnnotationItem == null) {
			// Add-annotation entries are check box items so that their models, registered in
			// registerButtonModels, can show a selected state.
			addTextAnnotationItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Text"))); //$NON-NLS-1$
		}
		return addTextAnnotationItem;
	}

	/**
	 * Add-image check box; its model is registered as ContentAddImage.
	 */
	public JMenuItem getAddImageAnnotationItem() {
		if (addImageAnnotationItem == null) {
			addImageAnnotationItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Image"))); //$NON-NLS-1$
		}
		return addImageAnnotationItem;
	}

	/**
	 * Selecting this menu also passes the selection to the ButtonGroup of its model. That lets the
	 * shapes submenu act as one member of an exclusive tool group. Its model is registered as
	 * "ContentAdd" in registerButtonModels.
	 */
	@SuppressWarnings("serial")
	public JMenuItem getShapesMenu() {
		if (shapesMenu == null) {
			shapesMenu = new JMenu(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					LabelBundle.PropertyStrings.getString("Shapes"))) { //$NON-NLS-1$
				// Runs the normal selection first, then mirrors b into the ButtonGroup of the
				// model when one is set.
				@Override
				public void setSelected(boolean b) {
					super.setSelected(b);
					// getModel is cast to DefaultButtonModel to reach getGroup; a group is present
					// only after this model has been added to a ButtonGroup.
					ButtonGroup group = ((DefaultButtonModel) getModel()).getGroup();
					if (group != null) {
						// ButtonGroup.setSelected with true selects this model and clears the
						// others in the group; with false, a standard ButtonGroup leaves its
						// selection as it is.
						group.setSelected(getModel(), b);
						group.isSelected(getModel());
					}
				}
			};
			// Eight shape check boxes in this order: circle, square, polyline, polygon, cloud,
			// line, arrow, pencil.
			shapesMenu.add(getContentCircleItem());
			shapesMenu.add(getContentSquareItem());
			shapesMenu.add(getContentPolylineItem());
			shapesMenu.add(getContentPolygonItem());
			shapesMenu.add(getContentCloudItem());
			shapesMenu.add(getContentLineItem());
			shapesMenu.add(getContentArrowItem());
			shapesMenu.add(getContentPencilItem());
		}

		return shapesMenu;
	}

	/**
	 * Each shape entry is a check box labelled by the AddAnnotation pattern with the shape's name
	 * as argument, here Circle.
	 */
	public JMenuItem getContentCircleItem() {
		if (contentCircleItem == null) {
			contentCircleItem = new JCheckBoxMenuItem(
					MessageFormat.format(Messages.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Circle"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return contentCircleItem;

	}

	public JMenuItem getContentSquareItem() {
		if (contentSquareItem == null) {
			contentSquareItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Square"))); //$NON-NLS-1$
		}
		return contentSquareItem;
	}

	public JMenuItem getContentPolylineItem() {
		if (contentPolylineItem == null) {
			contentPolylineItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Polyline"))); //$NON-NLS-1$
		}
		return contentPolylineItem;
	}

	public JMenuItem getContentPolygonItem() {
		if (contentPolygonItem == null) {
			contentPolygonItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Polygon"))); //$NON-NLS-1$
		}
		return contentPolygonItem;
	}

	public JMenuItem getContentCloudItem() {
		if (contentCloudItem == null) {
			contentCloudItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Cloud"))); //$NON-NLS-1$
		}
		return contentCloudItem;
	}

	public JMenuItem getContentLineItem() {
		if (contentLineItem == null) {
			contentLineItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Line"))); //$NON-NLS-1$
		}
		return contentLineItem;
	}
	
	public JMenuItem getContentArrowItem() {
		if (contentArrowItem == null) {
			contentArrowItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Arrow"))); //$NON-NLS-1$
		}
		return contentArrowItem;
	}

	public JMenuItem getContentPencilItem() {
		if (contentPencilItem == null) {
			contentPencilItem = new JCheckBoxMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), //$NON-NLS-1$
					Localizer.AnnotationStrings.getString("Pencil"))); //$NON-NLS-1$
		}
		return contentPencilItem;
	
	}
	
	/**
	 * Edit Content submenu of the Edit menu, holding the five edit modes registered as
	 * ContentEdit1 to ContentEdit16.
	 */
	public JMenu getEditContentMenu() {
		if (editContentMenu == null) {
			editContentMenu = new JMenu(Messages.getString("EditContent")); //$NON-NLS-1$
			editContentMenu.add(getEditContentTextItem());
			editContentMenu.add(getEditContentImagesItem());
			editContentMenu.add(getEditContentPathItem());
			editContentMenu.add(getEditContentShadesItem());
			editContentMenu.add(getEditContentTextAndImagesItem());
		}
		return editContentMenu;
	}

	/**
	 * Text mode check box; its model is registered as ContentEdit1.
	 */
	public JMenuItem getEditContentTextItem() {
		if (editContentTextItem == null) {
			editContentTextItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Text")); //$NON-NLS-1$
		}
		return editContentTextItem;
	}

	/**
	 * Images mode check box, registered as ContentEdit2.
	 */
	public JMenuItem getEditContentImagesItem() {
		if (editContentImagesItem == null) {
			editContentImagesItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Images")); //$NON-NLS-1$
		}
		return editContentImagesItem;
	}

	/**
	 * Path mode check box, registered as ContentEdit4.
	 */
	public JMenuItem getEditContentPathItem() {
		if (editContentPathItem == null) {
			editContentPathItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditPath")); //$NON-NLS-1$
		}
		return editContentPathItem;
	}

	/**
	 * Shades mode check box, registered as ContentEdit8.
	 */
	public JMenuItem getEditContentShadesItem() {
		if (editContentShadesItem == null) {
			editContentShadesItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditShades")); //$NON-NLS-1$
		}
		return editContentShadesItem;
	}

	/**
	 * Text-and-images mode check box, registered as ContentEdit16.
	 */
	public JMenuItem getEditContentTextAndImagesItem() {
		if (editContentTextAndImagesItem == null) {
			editContentTextAndImagesItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("EditTextAndImages")); //$NON-NLS-1$
		}
		return editContentTextAndImagesItem;
	}

	/**
	 * Keeps menus and the content editor in step when the selected tab changes. The editor's open
	 * state is read before the base handling so that the editor can be switched to the active
	 * document afterwards. The owner must be a DocumentActions and the active document a
	 * DocumentFrame, or the casts fail.
	 */
	@Override
	protected void onTabChanged() {
		// preserve whether or not the content editor is open
		boolean contentEditorOpen = ((DocumentActions) owner).isContentEditorOpen();

		// if a minimize is pending, click the minimize button
		if (((DocumentFrame) getActiveDocument()).isMinimizePending()
				&& ((MinimizeController) ComponentUtils.findMinimizeController(getActiveDocument())).getButton() != null) {
			((MinimizeController) ComponentUtils.findMinimizeController(getActiveDocument())).getButton().doClick();
		}
		((DocumentFrame) getActiveDocument()).updateMenuState();

		// The minimize check and updateMenuState run both before and after the base call, each
		// time against whatever getActiveDocument returns at that point.
		super.onTabChanged();
		// the Properties task follows the selection of the document now shown
		((DocumentFrame) getActiveDocument()).updateMenuState();

		// and again after the tab change
		if (((DocumentFrame) getActiveDocument()).isMinimizePending()
				&& ((MinimizeController) ComponentUtils.findMinimizeController(getActiveDocument())).getButton() != null) {
			((MinimizeController) ComponentUtils.findMinimizeController(getActiveDocument())).getButton().doClick();
		}

		// keep the side by side and split view menus in step with the document
		getCompareSideBySideItem().setSelected(((DocumentFrame) getActiveDocument()).isSideBySide());
		// Split view follows isSplitView just as side-by-side follows isSideBySide; setSelected on
		// a check box fires no ActionEvent, though item listeners are notified.
		getSplitViewItem().setSelected(((DocumentFrame) getActiveDocument()).isSplitView());

		// re-open the content editor if necessary
		if (contentEditorOpen && !((DocumentActions) owner).getContentEditor().hasOpenDocument()) {
			((DocumentActions) owner).getContentEditor().switchDocument((DocumentFrame) getActiveDocument(), false);
		}
	}

	/**
	 * Builds the tab context menu once: open in new window; save, email and print; copy path and
	 * containing folder; merge and compare; then four close entries.
	 */
	@Override
	public JPopupMenu getTabPopupMenu() {
		if (tabPopupMenu == null) {
			tabPopupMenu = new JPopupMenu();
			tabPopupMenu.add(getOpenInNewWindowItem());
			tabPopupMenu.add(new JPopupMenu.Separator());
			
			tabPopupMenu.add(getSaveSelectedItem());
			tabPopupMenu.add(getSaveAllItemAlt());

			tabPopupMenu.add(getEmailSelectedItem());
			tabPopupMenu.add(getEmailAllItem());
			tabPopupMenu.add(getPopupPrintItem());
			tabPopupMenu.add(getPopupPrintAllItem());
			tabPopupMenu.add(getPrintSelectedItem());
			
			tabPopupMenu.addSeparator();

			tabPopupMenu.add(getCopyPathItem());
			tabPopupMenu.add(getOpenContainingFolderItem());
			tabPopupMenu.add(new JPopupMenu.Separator());
			
			tabPopupMenu.add(getPopupBatchMergeItem());
			tabPopupMenu.add(getPopupCompareOverlayItem());
			tabPopupMenu.add(getPopupCompareSideBySideItem());
			tabPopupMenu.add(new JPopupMenu.Separator());
			
			tabPopupMenu.add(getCloseFileItem());
			tabPopupMenu.add(getCloseAllItem());
			tabPopupMenu.add(getCloseOthersItem());
			tabPopupMenu.add(getCloseAllToRightItem());
		}
		return tabPopupMenu;
	}

	/**
	 * Batch merge entry of the tab popup, with an icon sized by CursorIcons.scaleByDpi(16). Its
	 * name is the FromMerge label, the same string getFromMergeItem uses as its name, while its
	 * text is the BatchMerge label.
	 */
	public JMenuItem getPopupBatchMergeItem() {
		if (popupBatchMergeItem == null) {
			popupBatchMergeItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("BatchMerge"), //$NON-NLS-1$
					new ExtractPagesIcon(CursorIcons.scaleByDpi(16), ExtractPagesIcon.FROM_MULT));
			popupBatchMergeItem.setName(LabelBundle.PropertyStrings.getString("FromMerge"));
		}
		return popupBatchMergeItem;
	}

	/**
	 * Print and Print All in the tab popup, separate from the File menu's print entries.
	 */
	public JMenuItem getPopupPrintItem() {
		if (popupPrintItem == null) {
			popupPrintItem = new CommandMenuItem(Localizer.AnnotationStrings.getString("Print"));
		}
		return popupPrintItem;
	}
	
	public JMenuItem getPopupPrintAllItem() {
		if (popupPrintAllItem == null) {
			popupPrintAllItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PrintAll"));//$NON-NLS-1$
		}
		return popupPrintAllItem;
	}

	/**
	 * Print Selected entry of the tab popup.
	 */
	public JMenuItem getPrintSelectedItem() {
		if (printSelectedItem == null) {
			printSelectedItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PrintSelected"));//$NON-NLS-1$
		}
		return printSelectedItem;
	}

	public JMenuItem getPopupCompareOverlayItem() {
		if (popupCompareOverlayItem == null) {
			popupCompareOverlayItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("CompareOverlay"), //$NON-NLS-1$
					new PageOperationIcon(CursorIcons.scaleByDpi(16), PageOperationIcon.OVERLAY));
		}
		return popupCompareOverlayItem;
	}

	/**
	 * Side-by-side check box of the tab popup, a separate instance from the View menu's
	 * getCompareSideBySideItem.
	 */
	public JMenuItem getPopupCompareSideBySideItem() {
		if (popupCompareSideBySideItem == null) {
			popupCompareSideBySideItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("CompareSideBySide"), //$NON-NLS-1$
					new PagesIcon(CursorIcons.scaleByDpi(16)));
			// Setting the disabled icon to a new PagesIcon replaces the greyed icon Swing would
			// derive, so the entry looks the same when disabled.
			popupCompareSideBySideItem.setDisabledIcon(new PagesIcon(CursorIcons.scaleByDpi(16)));
		}
		return popupCompareSideBySideItem;
	}

	/**
	 * Redact submenu of the Edit menu: mark for redaction, then apply all redactions.
	 */
	public JMenu getRedactMenu() {
		if (redactMenu == null) {
			redactMenu = new JMenu(Localizer.AnnotationStrings.getString("Redact")); //$NON-NLS-1$
			redactMenu.add(getMarkForRedactionItem());
			redactMenu.add(getApplyAllRedactionsItem());
		}
		return redactMenu;
	}

	public JMenuItem getApplyAllRedactionsItem() {
		if (applyAllRedactionsItem == null) {
			applyAllRedactionsItem = new CommandMenuItem(Messages.getString("ApplyAllRedactions")); //$NON-NLS-1$
		}
		return applyAllRedactionsItem;
	}

	public JMenuItem getMarkForRedactionItem() {
		if (markForRedactionItem == null) {
			markForRedactionItem = new CommandMenuItem(Messages.getString("MarkForRedaction")); //$NON-NLS-1$
		}
		return markForRedactionItem;
	}

	/**
	 * Resize Pages in the Rearrange submenu; getResizePagesItem supplies the batch one.
	 */
	public JMenuItem getRearrangeResizePagesItem() {
		if (rearrangeResizePagesItem == null) {
			rearrangeResizePagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ResizePages")); //$NON-NLS-1$
		}
		return rearrangeResizePagesItem;
	}

	public JMenuItem getLabelPagesItem() {
		if (labelPagesItem == null) {
			labelPagesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("LabelPages")); //$NON-NLS-1$
		}
		return labelPagesItem;
	}

	/**
	 * Imposition submenu, created without entries.
	 */
	public JMenu getImpositionMenu() {
		if (impositionMenu == null) {
			impositionMenu = new JMenu(LabelBundle.PropertyStrings.getString("Imposition")); //$NON-NLS-1$
		}
		return impositionMenu;
	}

	/**
	 * Separator before Templates in the Document menu.
	 */
	public JSeparator getPopupSeparator() {
		if (popupSeparator == null) {
			popupSeparator = new JPopupMenu.Separator(); 
		}
		return popupSeparator;
	}

	/**
	 * Templates is a plain JMenuItem and the last entry of the Document menu.
	 */
	public JMenuItem getTemplatesItem() {
		if (templatesItem == null) {
			templatesItem = new JMenuItem(LabelBundle.PropertyStrings.getString("Templates")); //$NON-NLS-1$
		}
		return templatesItem;
	}

	/**
	 * Replaces the base About item with its own label key and A as mnemonic; getHelpMenu adds it
	 * only when there is no native title bar.
	 */
	@Override
	public JMenuItem getAboutItem() {
		if (aboutItem == null) {
			aboutItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AboutPDFStudio"));// $NON-NLS-1$
			aboutItem.setMnemonic(KeyEvent.VK_A);
		}
		return aboutItem;
	}

	public JMenuItem getTagArtifactItem() {
		if (tagArtifactItem == null) {
			tagArtifactItem = new JMenuItem(LabelBundle.PropertyStrings.getString("TagArtifact")); //$NON-NLS-1$
		}
		return tagArtifactItem;
	}

	// the items of the form designer, enabled together while it is on (FormDesignerDock)

	public JMenuItem getFormsItem() {
		if (formsItem == null) {
			formsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Forms")); //$NON-NLS-1$
		}
		return formsItem;
	}

	public JMenuItem getFieldsItem() {
		if (fieldsItem == null) {
			fieldsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Fields")); //$NON-NLS-1$
		}
		return fieldsItem;
	}

	/**
	 * Rulers and grid entries use the ShowRulers and ShowGrid labels but are command items, not
	 * check boxes.
	 */
	public JMenuItem getRulerItem() {
		if (rulerItem == null) {
			rulerItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ShowRulers")); //$NON-NLS-1$
		}
		return rulerItem;
	}

	public JMenuItem getAlignItem() {
		if (alignItem == null) {
			alignItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Align")); //$NON-NLS-1$
		}
		return alignItem;
	}

	public JMenuItem getGridItem() {
		if (gridItem == null) {
			gridItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ShowGrid")); //$NON-NLS-1$
		}
		return gridItem;
	}

	public JMenuItem getPropertiesItem() {
		if (propertiesItem == null) {
			propertiesItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ObjectProperties")); //$NON-NLS-1$
		}
		return propertiesItem;
	}

	public JMenuItem getFormToolsItem() {
		if (formToolsItem == null) {
			formToolsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FormTools")); //$NON-NLS-1$
		}
		return formToolsItem;
	}

	public JMenuItem getPreviewItem() {
		if (previewItem == null) {
			previewItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PreviewForm")); //$NON-NLS-1$
		}
		return previewItem;
	}

	public JMenuItem getNewFieldItem() {
		if (newFieldItem == null) {
			newFieldItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("NewField")); //$NON-NLS-1$
		}
		return newFieldItem;
	}

	/**
	 * Clear Fields carries the ResetFields label, the same key as the batch reset entry, but is a
	 * separate instance.
	 */
	public JMenuItem getClearFieldsItem() {
		if (clearFieldsItem == null) {
			clearFieldsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("ResetFields")); //$NON-NLS-1$
		}
		return clearFieldsItem;
	}

	public JMenuItem getAutoFillItem() {
		if (autoFillItem == null) {
			autoFillItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AutoFill")); //$NON-NLS-1$
		}
		return autoFillItem;
	}

	public JMenuItem getPageOptionsItem() {
		if (pageOptionsItem == null) {
			pageOptionsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("PageOptions")); //$NON-NLS-1$
		}
		return pageOptionsItem;
	}

	public JMenuItem getAdvancedToolsItem() {
		if (advancedToolsItem == null) {
			advancedToolsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("AdvancedTools")); //$NON-NLS-1$
		}
		return advancedToolsItem;
	}

	public JMenuItem getSaveFormItem() {
		if (saveFormItem == null) {
			saveFormItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("SaveForm")); //$NON-NLS-1$
		}
		return saveFormItem;
	}

	public JMenuItem getSignFieldsItem() {
		if (signFieldsItem == null) {
			signFieldsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("SignFields")); //$NON-NLS-1$
		}
		return signFieldsItem;
	}

	public JMenuItem getFieldSettingsItem() {
		if (fieldSettingsItem == null) {
			fieldSettingsItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("FieldSettings")); //$NON-NLS-1$
		}
		return fieldSettingsItem;
	}

	public JMenuItem getValidateItem() {
		if (validateItem == null) {
			validateItem = new CommandMenuItem(LabelBundle.PropertyStrings.getString("Validate")); //$NON-NLS-1$
		}
		return validateItem;
	}

	/**
	 * The tab order item of the form designer: the Show Tab Order item.
	 */
	public JMenuItem getTabOrderItem() {
		// Returns the Show Tab Order check box typed as JMenuItem, so callers share its selection
		// state.
		return getShowTabOrderItem();
	}

	/**
	 * Whether the form designer shows its fields pane by itself when it starts; on at first.
	 */
	public JCheckBoxMenuItem getSnapItem() {
		// Created selected through the boolean constructor argument, and labelled with the Fields
		// key like getFieldsItem.
		if (snapItem == null) {
			snapItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("Fields"), true); //$NON-NLS-1$
		}
		return snapItem;
	}

	/**
	 * The container of the window's content, validated and repainted when panes come and go.
	 */
	public Container getRootContainer() {
		// The root pane of this window, returned as a plain Container.
		return getRootPane();
	}
}
