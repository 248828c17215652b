package com.solvalio.pdfStudio.gui;

import com.solvalio.framework.actions.ToolAction;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.ui.i18n.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.resources.AnnotationStrings;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdfStudio.commands.CommandIds;
import com.solvalio.pdfStudio.gui.dynamic.DynamicMenuSpec;
import com.solvalio.pdfStudio.gui.dynamic.MenuToggleItem;
import com.solvalio.pdfStudio.gui.dynamic.PopupMenuBuilder;
import com.solvalio.pdfStudio.gui.dynamic.ToolbarBuilder;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.gui.ribbon.SignatureStampBand;
import com.solvalio.pdfStudio.icons.PencilPlusIcon;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.action.settings.SequenceController;
import com.solvalio.pdfStudio.util.PropertyStrings;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.support.ErrorLog;
import com.solvalio.toolbar.EditToolbar;
import com.solvalio.toolbar.events.ToolbarListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

public class DocumentActions extends DocumentTabController implements PageNavigator, ToolbarListener {
	public static final String EXPORT_FORM_XDP = "ExportFormXDP";

	public static final String detectFormFieldsAction = "DetectFormFields";

	public static final String resizePageAction = "ResizePage";

	public static final String scanWiaIcaAction = "ScanWIAICA";

	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";

	public static final String showActionSequenceAction = "showactionsequence";

	/**
	 * Static, so the value is shared by every instance.
	 */
	protected static int defaultPageIndex = 0;

	private SequenceController contentEditor = null;
	private List<SignatureStampBand> contentEditItems;

	@Override
	protected String getWebLauncherPrefix() {
		return "xodopdfstudio.weblauncher:";
	}

	/**
	 * A non-null title builds the contents directly from the parsed options. Null opens the
	 * settings menu for the user instead.
	 */
	private void buildTableOfContents(String title) {
		// Both checks warn and return, so building needs an open document with a root bookmark.
		if (getDocument().getPDFDocument() == null) {
			MessageDialog.showWarning(getDocument(),
					AnnotationStrings.getString("NoDocumentOpen"));
			return;
		}
		if (getDocument().getPDFDocument().getRootBookmark() == null) {
			MessageDialog.showWarning(getDocument(), AnnotationStrings.getString("NoBookmarks")); // NOT18N
			return;
		}
		if (title != null) {
			TableOfContents.create(TocOptions.parse(title), getDocument());
		} else {
			TableOfContents.prepare(getDocument());
			if (getMenuLayout() != null) {
				getMenuLayout().select("CreateTOC"); //NOT18N
			}
			getSettingsStore().addMenuItems(getAppSettings().getLabelTitles(),
					defaultPageIndex,
					PropertyStrings.getString("BuildTableofContents") + "...", //NOT18N
					"CreateTOC", //NOT18N
					null, PropertyStrings.getString("TableofContents"), null, null, "CreateTOC", //NOT18N
					getDocumentOptions().getPresetsByName("CreateTOC"));
		}
	}

	/**
	 * @return the content editor.
	 */
	public SequenceController getContentEditor() {
		return contentEditor;
	}

	/**
	 * Open the content editor, that works like an action sequence.
	 *
	 * @param action the action sequence to run
	 */
	public void openContentEditor(ActionSequence action) {
		// The controller is created on first use and then reused for this tab.
		if (contentEditor == null)
			contentEditor = new SequenceController(this);

		// The toolbar's active tool is turned off before the editor takes over the document.
		if (toolbarController != null)
			toolbarController.deactivate();

		// Binds only when nothing is open yet or refreshState returns true. Otherwise the current
		// binding is left as it is. getDocument must be a DocumentFrame for these casts.
		if (!contentEditor.hasOpenDocument() || contentEditor.refreshState()) {
			// The document is queued as an input before bind, so the sequence has it once it
			// starts.
			action.getFilesToProcess().add((DocumentFrame) getDocument());
			contentEditor.bind((DocumentFrame) getDocument(), action);
			contentEditor.showStartButton();
		}
	}

	/**
	 * @return True if the content editor is open.
	 */
	boolean isContentEditorOpen() {
		// False both when the editor was never created and when it has no open document.
		if (contentEditor == null || !contentEditor.hasOpenDocument())
			return false;
		else
			return true;
	}

	@Override
	protected void toggleComments() {
		// bShow is the state after the toggle, so only a hide request is blocked below.
		boolean bShow = !getDocument().getCommentOptions().isShowComments();

		// While the content editor is open, comments are not toggled to a closed state.
		if (isContentEditorOpen() && !bShow)
			return;

		super.toggleComments();
	}

	/**
	 * @return the content edit items, created on first use.
	 */
	public List<SignatureStampBand> getContentEditItems() {
		// Created on first access, so callers never receive null.
		if (contentEditItems == null)
			contentEditItems = new Vector<SignatureStampBand>();
		return contentEditItems;
	}

	// -------------------------------------------------------------------
	// QUICK TOOLS MENU
	// -------------------------------------------------------------------

	@Override
	public DynamicMenuSpec buildQuickToolMenu() {

		// tab title -> ribbon tab id
		Map<String, String> tabTitles = new LinkedHashMap<>();
		tabTitles.put(Messages.getString("Comment"), MenuBuilder.COMMENT_TAB);
		tabTitles.put(PropertyStrings.getString("Draw"), MenuBuilder.DRAW_TAB);
		tabTitles.put(AnnotationStrings.getString("Pages"), MenuBuilder.PAGES_TAB);
		tabTitles.put(AnnotationStrings.getString("Document"), MenuBuilder.DOCUMENT_TAB);
		tabTitles.put(PropertyStrings.getString("Convert"), MenuBuilder.CONVERT_TAB);
		tabTitles.put(PropertyStrings.getString("Secure"), MenuBuilder.SECURE_TAB);
		tabTitles.put(PropertyStrings.getString("Forms"), MenuBuilder.FORMS_TAB);
		tabTitles.put(Messages.getString("View"), MenuBuilder.VIEW_TAB);

		// action id -> icon
		Map iconsById = new HashMap<>();
		iconsById.put("SaveAsWord", new SvgFileIcon("/images/ic-convert_to_docx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ConvertToExcel", new SvgFileIcon("/images/ic-convert_to_xlsx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ConvertToPPT", new SvgFileIcon("/images/ic-convert_to_pptx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("SaveAsPDFA", new SvgFileIcon("/images/ic-convert_to_pdfa.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("SaveAsPDFX", new SvgFileIcon("/images/ic-convert_to_pdfx.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ExportImages", new SvgFileIcon("/images/ic-convert_to_image.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.2f));
		iconsById.put("SaveAsHTML", new SvgFileIcon("/images/ic-convert_to_html.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("ExtractText", new SvgFileIcon("/images/ic-convert_to_text.svg", //NOT18N
				ToolbarBuilder.iconSize, true).withScale(1.3f));
		iconsById.put("CreateBookmark", new SvgFileIcon("/images/ic-bookmarks.svg", //NOT18N
				ToolbarBuilder.iconSize, true));
		iconsById.put("FastSign", new PencilPlusIcon(ToolbarBuilder.iconSize)); //NOT18N

		// group id -> submenu child ids (in order)
		Map<String, String[]> submenuGroups = new HashMap<>();
		submenuGroups.put("SaveAsPDFA", new String[] { "SaveAsPDFA1A", "SaveAsPDFA1B", "SaveAsPDFA2A", "SaveAsPDFA2B", "SaveAsPDFA2U", "SaveAsPDFA3A", "SaveAsPDFA3B", "SaveAsPDFA3U" }); //NOT18N
		submenuGroups.put("SaveAsPDFX", new String[] { "SaveAsPDFX1a2003", "SaveAsPDFX3_2003" }); //NOT18N
		submenuGroups.put("ExportImages", new String[] { "ExportImagesJPEG", "ExportImagesPNG", "ExportImagesTIFF", "ExportImagesGIF", "QASeparator", "ExportAllImages", "RasterizePDF" }); //NOT18N
		submenuGroups.put("ExtractText", new String[] { "ExtractText", "ExtractRichText" }); //NOT18N
		submenuGroups.put("CertifyDocument", new String[] { "CertifyDocumentVisible", "CertifyDocumentInvisible" }); //NOT18N
		submenuGroups.put("ManageSecurityResources", new String[] { "DigitalIDs", "TimestampServers", "TrustedCerts" }); //NOT18N
		submenuGroups.put("Redaction", new String[] { "Redaction", "ApplyAllRedactions" }); //NOT18N
		submenuGroups.put("InsertPages", new String[] { "AddBlankPage", "AppendSingleDocument", "BatchMergeAppend", "InsertPages", "ImportImages", "ScanDefault" }); //NOT18N
		submenuGroups.put("CropPage", new String[] { "CropPage", "CropPages" }); //NOT18N
		submenuGroups.put("ExportForm", new String[] { "ExportFormFDF", "ExportFormXFDF", "ExportFormXDP", "ExportFormXML", "ExportFormCSV", "ExportFormText" }); //NOT18N
		submenuGroups.put("ImportForm", new String[] { "ImportFormFDF", "ImportFormXFDF", "ImportFormXDP" }); //NOT18N

		// action id -> tooltip
		Map<String, String> tooltipOverrides = new HashMap<>();
		tooltipOverrides.put("ExtractText", PropertyStrings.getString("PDFToText")); //NOT18N
		tooltipOverrides.put("ExtractRichText", PropertyStrings.getString("PDFToRichText")); //NOT18N
		tooltipOverrides.put("ExportImagesJPEG", PropertyStrings.getString("PDFToJPEG")); //NOT18N
		tooltipOverrides.put("ExportImagesPNG", PropertyStrings.getString("PDFToPNG")); //NOT18N
		tooltipOverrides.put("ExportImagesTIFF", PropertyStrings.getString("PDFToTIFF")); //NOT18N
		tooltipOverrides.put("ExportImagesGIF", PropertyStrings.getString("PDFToGIF")); //NOT18N
		tooltipOverrides.put("CropPage", PropertyStrings.getString("DragAndCrop")); //NOT18N

		// action id -> title
		Map<String, String> titleOverrides = new HashMap<>();
		titleOverrides.put("Highlight", PropertyStrings.getString("ToolCaption.Highlight")); //NOT18N
		titleOverrides.put("Stamp", PropertyStrings.getString("ToolCaption.Stamp")); //NOT18N
		titleOverrides.put("ConvertToExcel", "Excel"); //NOT18N
		titleOverrides.put("ConvertToPPT", "PowerPoint"); //NOT18N
		titleOverrides.put("rotateccw", PropertyStrings.getString("ToolCaption.RotateLeft")); //NOT18N
		titleOverrides.put("rotatecw", PropertyStrings.getString("ToolCaption.RotateRight")); //NOT18N
		titleOverrides.put("ReadOutLoud", PropertyStrings.getString("ToolCaption.ReadOutLoud")); //NOT18N

		// tab title -> description text
		Map<String, String> pageUrls = new HashMap<>();
		pageUrls.put(PropertyStrings.getString("Convert"), PropertyStrings.getString("ConvertThisPDF")); //NOT18N

		// action id -> popup submenu builder
		Map<String, Consumer<JPopupMenu>> customActions = new HashMap<>();
		PopupMenuBuilder popupBuilder = new PopupMenuBuilder(this);
		customActions.put("Timestamp", popup -> popupBuilder.addTimestampSection(popup)); //NOT18N
		customActions.put("XodoSign", popup -> popupBuilder.addXodoSignItems(popup)); //NOT18N
		customActions.put("ContentEdit", this::addContentEditMenuItems); //NOT18N
		customActions.put("SplitDocument", popup -> popupBuilder.addSplitItems(popup)); //NOT18N
		customActions.put("CreateBookmark", popup -> popupBuilder.addBookmarkItems(popup)); //NOT18N
		customActions.put("Link", popup -> popupBuilder.addLinkItems(popup)); //NOT18N
		customActions.put("CreateTOC", popup -> popupBuilder.addTocItems(popup)); //NOT18N
		customActions.put("HeaderCreate", popup -> popupBuilder.addHeaderItems(popup)); //NOT18N
		customActions.put("WatermarkCreate", popup -> popupBuilder.addWatermarkItems(popup)); //NOT18N
		customActions.put(CommandIds.see_also, popup -> popupBuilder.addCustomFormatItems(popup));

		// action id -> callback
		Map<String, Runnable> stateRestorers = new HashMap<>();
		stateRestorers.put("ContentEdit", this::applyDefaultContentEdit); //NOT18N

		return DynamicMenuSpec.newBuilder(tabTitles)
				.withIcons(iconsById)
				.withSubmenus(submenuGroups)
				.withTooltips(tooltipOverrides)
				.withTitles(titleOverrides)
				.withDescriptions(pageUrls)
				.withPopupBuilders(customActions)
				.withRunners(stateRestorers)
				.build();
	}

	/**
	 * Each check state mirrors one bit of the stored mode. 16 comes first, behind a separator,
	 * because it cannot be combined with the others.
	 */
	private void addContentEditMenuItems(JPopupMenu popup) {
		int settings = ColorUtil.parseInt(getDocumentOptions().getEditContentMode(), 0);

		MenuToggleItem mi = new MenuToggleItem(MenuBuilder.actionMap.get("ContentEdit16"), (settings & 16) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(16));
		popup.add(mi);

		popup.addSeparator();

		mi = new MenuToggleItem(MenuBuilder.actionMap.get("ContentEdit1"), (settings & 1) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(1));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionMap.get("ContentEdit2"), (settings & 2) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(2));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionMap.get("ContentEdit4"), (settings & 4) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(4));
		popup.add(mi);

		mi = new MenuToggleItem(MenuBuilder.actionMap.get("ContentEdit8"), (settings & 8) != 0); //NOT18N
		mi.addActionListener(event -> toggleContentEditFlag(8));
		popup.add(mi);
	}

	/**
	 * Flag 16 excludes the other flags, while 1, 2, 4 and 8 can be combined. Choosing 16 sets the
	 * mode to 16 alone. Choosing another flag drops 16 and toggles that flag. An empty result
	 * falls back to the clicked flag, so the last checked flag cannot be unchecked. For example,
	 * settings 16 and flag 2 give 2, settings 6 and flag 2 give 4, and settings 2 and flag 2 stay
	 * 2.
	 */
	private void toggleContentEditFlag(int flag) {
		// The stored mode is a string, read with 0 as the default.
		int settings = ColorUtil.parseInt(getDocumentOptions().getEditContentMode(), 0);
		boolean is_checked = (settings & flag) != 0;

		int mask = 0;
		if (flag == 16) {
			mask = 16;
		} else {
			mask = settings & ~16;
			if (is_checked) {
				mask &= ~flag;
			} else {
				mask |= flag;
			}
		}
		if (mask == 0) {
			mask = flag;
		}
		// The mode is saved before the button is clicked, so the handler and later menus see the
		// new value.
		getDocumentOptions().setEditContentMode(String.valueOf(mask));

		// Apply the content edit mode to the current document
		clickContentEditButton(mask);
	}

	/**
	 * The action command carries the whole mode mask, not just one flag. For example, mask 6 gives
	 * "ContentEdit6". It is set before doClick so the fired action reads the new mode.
	 */
	private void clickContentEditButton(int flag) {
		JToggleButton ce_button = ((EditToolbar) getDocument().getEditToolbar()).getContentEditButton();
		ce_button.setActionCommand("ContentEdit" + flag); //NOT18N
		ce_button.doClick();
	}

	/**
	 * Runs from the menu's runner map for "ContentEdit". A stored 0 becomes 16 and is saved, so
	 * the button never receives mode 0.
	 */
	private void applyDefaultContentEdit() {
		// Apply the saved content edit mode, falling back to 16 when none is set
		int content_edit_mode = ColorUtil.parseInt(getDocumentOptions().getEditContentMode(), 0);
		if (content_edit_mode == 0) {
			content_edit_mode = 16;
			getDocumentOptions().setEditContentMode(String.valueOf(content_edit_mode));
		}

		clickContentEditButton(content_edit_mode);
	}

	//---------------------------------------------------------
	// FEEDBACK
	//---------------------------------------------------------

	@Override
	public String getFeedbackUrl() {
		// The survey variant chooses which of two survey addresses is returned.
		boolean half_yoy = getDocumentOptions().isSurveyVariant();

		if (half_yoy) {
			return "https://a.sprig.com/SPRIG_SURVEY_ID_A?user_id=id";
		} else {
			return "https://a.sprig.com/SPRIG_SURVEY_ID_B?user_id=id";
		}
	}

	@Override
	protected void openRevertFeedback() {
		// A failure to open the browser is logged and not passed on to the caller.
		try {
			Platform.openBrowser("https://a.sprig.com/SPRIG_SURVEY_ID_C");
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	enum ConvertTarget {
		WORD(PropertyStrings.getString("ConvertToDocX")), //NOT18N
		EXCEL(PropertyStrings.getString("ConvertToExcel")), //NOT18N
		POWERPOINT(PropertyStrings.getString("ConvertToPowerPoint")); //NOT18N

		private String label;

		ConvertTarget(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private interface ActionSource {
		ToolAction create();
	}
}
