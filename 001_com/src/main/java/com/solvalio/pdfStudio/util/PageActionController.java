/*
 * Handles the page-thumbnail list of a document frame: its context menu, and the page commands
 * that menu sends. getPopupMenu builds the menu once and wires each item to an action-command
 * string, and actionPerformed dispatches on that string. It checks the license first, and it runs
 * a permission check before page edits, crops and exports. Commands it does not know go to the
 * base controller. The frame, pageList and menu fields come from the base class and are read by
 * every handler. updateMenuState and popupMenuWillBecomeVisible cast menu without a null check, so
 * getPopupMenu must have run first. Delete and flatten confirmations use a "show again" checkbox
 * whose state is saved back into the app settings.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.licensing.Licensable;
import com.solvalio.licensing.LicenseKey;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.menus.ContextMenu;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.pages.PagePanelController;
import com.solvalio.notes.pages.SaveHook;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.PermissionCheck;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.print.PageRangeSettings;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.gui.CropPagesDialog;
import com.solvalio.pdfStudio.gui.PageExporter;
import com.solvalio.pdfStudio.gui.PageContextMenu2;
import com.solvalio.pdfStudio.gui.PagePropertiesDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ReplacePagesDialog2;
import com.solvalio.pdfStudio.gui.PageLabelController;
import com.solvalio.pdfStudio.gui.DocumentLockChecker;
import com.solvalio.pdfStudio.gui.FlattenCommentsDialog;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

public class PageActionController extends PagePanelController<NotesViewer> {

	/**
	 * These command strings link the menu items set up in getPopupMenu to the branches in
	 * actionPerformed; a change to one must be made in both places.
	 */
	private static final String copyPagesCommand = "CopyPagesNewPDF";
	private static final String movePagesCommand = "MovePagesNewPDF";

	private static final String pagePropertiesCommand = "PageProperties";
	private static final String resizePageCommand = "ResizePage";
	private static final String labelPagesCommand = "LabelPages";
	private static final String printPagesCommand = "PrintPages";

	private static final String exportJpegCommand = "ExportJPEG";
	private static final String exportPngCommand = "ExportPNG";
	private static final String exportTiffCommand = "ExportTIFF";
	private static final String exportGifCommand = "ExportGIF";

	private static final String unflattenCommentsCommand = "UnflattenComments";

	public PageActionController(NotesViewer notesViewer, NotesDocumentPanel toolbar2) {
		super(notesViewer, toolbar2);

		// Prepares the document before it is written to the stream.
		getSaveHooks().add(new SaveHook() {
			@Override
			public void save(PdfDocumentReader doc, FileOutputStream fileStream) throws IOException, PDFException {
				PageResources.countDocumentResources(doc);
				RegistrationResult.prepareForSave(doc);
				doc.save(fileStream);
			}
		});
	}

	/**
	 * Loads the given file as a document.
	 *
	 * @param file
	 * @return the document, or null if an Office file could not be loaded
	 * @throws PDFException
	 * @throws IOException
	 */
	@Override
	protected PdfDocumentReader loadDocument(File file) throws PDFException, IOException {
		try {
			// Only an OfficeException is turned into a null result; PDF and I/O failures propagate
			// to the caller.
			return DocumentImporter.open(file, ((DocumentFrame) frame).getStudio());
		} catch (OfficeException e) {
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The license is checked for every command, including those that are passed on to the base
		// controller.
		LicenseKey.verify((Licensable) frame);

		if (e.getActionCommand().equals(copyPagesCommand)) {
			try {
				copyPages();
			} catch (PDFException ex) {
				MessageDialog.showErrorWithException(frame, LabelBundle.lookup.getString("CopyPagesToNewPDF"), ex.getMessage(), ex);
			}
		} else if (e.getActionCommand().equals(movePagesCommand)) {
			try {
				movePages();
			} catch (PDFException ex) {
				MessageDialog.showErrorWithException(frame, LabelBundle.lookup.getString("MovePagesToNewPDF"), ex.getMessage(), ex);
			}
		} else if (e.getActionCommand().equals(pagePropertiesCommand)) {
			// Properties opens only for exactly one selected page; any other selection does
			// nothing, and updateMenuState disables the item in that case.
			if (pageList.getSelectedIndices().length == 1) {
				PagePropertiesDialog dlg = new PagePropertiesDialog();
				dlg.showDialog(SwingUtilities.windowForComponent(frame), (DocumentFrame) frame, pageList.getSelectedIndex());
			}
		} else if (e.getActionCommand().equals("CropPages")) {
			// If the change-document permission is refused, the crop dialog is not shown.
			if (!PermissionCheck.checkAllowed(frame.getDocument(), getPageListPanel(), PermissionCheck.formatPrompt(com.solvalio.pdf.dialogs.Localizer.AnnotationStrings.getString("ChangeDocument")))) {
				return;
			}

			// The list index and the document's page index are both zero-based.
			OcrDocument page = frame.getDocument().getPage(pageList.getSelectedIndex());
			CropPagesDialog.showDialog(frame, getPageListPanel(), ((DocumentFrame) frame).getStudio(), null, page);
		} else if (e.getActionCommand().equals(resizePageCommand)) {
			if (!PermissionCheck.checkPageEdit(frame.getDocument(), getPageListPanel())) return;

			// After the resize dialog and the label dialog close, the window's menus are refreshed
			// so that their enabled state matches the changed document.
			DocumentLockChecker docLockChecker = new DocumentLockChecker(this.getPageListPanel(), this.frame);
			docLockChecker.showDialog();
			((DocumentFrame) frame).getStudio().updateMenus(((DocumentFrame) frame).getStudio().findWindowFor(frame));

		} else if (e.getActionCommand() == labelPagesCommand) {

			if (!PermissionCheck.checkPageEdit(frame.getDocument(), getPageListPanel())) return;
			
			PageLabelController lbl = new PageLabelController (getPageListPanel(), this.frame);
			lbl.show();
			((DocumentFrame) frame).getStudio().updateMenus(((DocumentFrame) frame).getStudio().findWindowFor(frame));

		} else if (e.getActionCommand() == printPagesCommand) {

			try {
				// Printing is limited to the pages selected in the thumbnail list.
				PageRangeSettings pps = new PageRangeSettings();
				pps.setRange
						("SelectedPages");
				// The platform switch overrides the setting so the Solvalio print dialog is never
				// requested where it is disabled.
				if (Platform.isSolvalioPrintDialogDisabled()) {
					pps.setSolvalioPrintDialog(false);
				}
				frame.print(pps);
			} catch (Exception ex) {
				ex.printStackTrace();
				MessageDialog.showErrorWithException(frame, "", ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == exportJpegCommand) {
			// The four export branches differ only in the image format written into the export
			// settings before the shared export dialog opens; each is blocked when export
			// permission is refused.
			if (!PermissionCheck.checkExport(frame.getDocument(), frame)) return;

			ExportSettings exp = ((DocumentFrame) frame).getStudio().settings().getExportSettings();
			exp.setImageFormat("JPEG");
			PageExporter.showExportDialog(getDocumentViewer(), exp, true);
		} else if (e.getActionCommand() == exportPngCommand) {
			if (!PermissionCheck.checkExport(frame.getDocument(), frame)) return;

			ExportSettings exp = ((DocumentFrame) frame).getStudio().settings().getExportSettings();
			exp.setImageFormat("PNG");
			PageExporter.showExportDialog(getDocumentViewer(), exp, true);
		} else if (e.getActionCommand() == exportTiffCommand) {
			if (!PermissionCheck.checkExport(frame.getDocument(), frame)) return;

			ExportSettings exp = ((DocumentFrame) frame).getStudio().settings().getExportSettings();
			exp.setImageFormat("TIFF");
			PageExporter.showExportDialog(getDocumentViewer(), exp, true);
		} else if (e.getActionCommand() == exportGifCommand) {
			if (!PermissionCheck.checkExport(frame.getDocument(), frame)) return;

			ExportSettings exp = ((DocumentFrame) frame).getStudio().settings().getExportSettings();
			exp.setImageFormat("GIF");
			PageExporter.showExportDialog(getDocumentViewer(), exp, true);
		} else if (e.getActionCommand() == unflattenCommentsCommand) {
			unflattenComments();
		} else {
			// Commands not handled here, such as those added by the base controller, fall through
			// to it.
			super.actionPerformed(e);
		}
	}

	/**
	 * Resolves the window that holds this frame; the cast assumes that window is a
	 * DocumentActions.
	 */
	private DocumentActions getDocumentViewer() {
		return (DocumentActions) ((DocumentFrame) frame).getStudio().findWindowFor(frame);
	}

	/**
	 * Gives the StudioMenuBar returned by the window's getAppSettings, which serves as the parent
	 * component for the permission prompts and dialogs above.
	 */
	private StudioMenuBar getPageListPanel() {
		return getDocumentViewer().getAppSettings();
	}

	/**
	 * Return true if the file has a supported document extention.
	 *
	 * @param ext
	 * @return
	 */
	@Override
	protected boolean isSupportedExtension(String ext) {
		return DocumentImporter.isSupportedExtension(ext);
	}

	/**
	 * Initialize the replace pages dialog.
	 *
	 * @param index
	 */
	@Override
	protected void showReplaceDialog(int index) {
		DocumentTabController tdc = ((DocumentFrame) frame).getStudio().findWindowFor(frame);
		// The replace dialog opens only when the frame's window is a DocumentActions; otherwise
		// the request is ignored. The current page number is passed as text, for example page 3 as
		// "3".
		if (tdc instanceof DocumentActions) {
			AppSettings settings = ((DocumentFrame) frame).getStudio().settings();
			PdfDocumentReader replacingDoc = ((DocumentFrame) frame).getDocument();
			new ReplacePagesDialog2((DocumentFrame) frame).show((DocumentActions) tdc, replacingDoc, Integer.toString(((DocumentFrame) frame).getPageNumber()),
					settings);
		}
	}

	/**
	 * Show confirmation dialog about delete pages.
	 *
	 * @param replacingLinks
	 * @param moveOperation
	 * @param numPages
	 * @return
	 */
	@Override
	protected int confirmPageDelete(boolean replacingLinks, boolean moveOperation, int numPages) {
		AppSettings settings = ((DocumentFrame) frame).getStudio().settings();
		int ret;
		// When the warning is turned off, the method answers YES_OPTION without asking.
		if (settings.showPageDeleteWarning()) {
			CheckBoxOption chkBox;

			StringBuilder builder = new StringBuilder();
			// A move uses the move warning, with an extra part when links are being replaced; a
			// plain delete uses the delete warning.
			if (moveOperation) {
				builder.append(LabelBundle.lookup.getString("MovePagesWarning"));
			} else {
				builder.append(Messages.bundle.getString("DeletePagesWarning"));
			}

			if (moveOperation && replacingLinks) {
				builder.append(LabelBundle.lookup.getString("MovePagesWarningPt2"));
			}

			// numPages is substituted into the message's placeholder; for example, a "{0}" in the
			// text becomes "3" when three pages are affected.
			chkBox = new CheckBoxOption(MessageFormat.format(builder.toString(), numPages));

			ret = MessageDialog.showConfirmComponent(frame, chkBox, MessageDialog.YES_NO);

			// The checkbox state is saved whatever the answer. If it is left unchecked, later
			// calls skip the dialog and return YES_OPTION.
			settings.setShowPageDeleteWarning(chkBox.isSelected());
		} else {
			ret = JOptionPane.YES_OPTION;
		}

		return ret;
	}

	/**
	 * Move the selected page or page range to a new PDF document.
	 */
	public void movePages() throws PDFException {
		// If the copy throws, nothing is deleted. If the check below then stops the move, the new
		// tab still holds the copied pages while the originals stay in place.
		copyPages();

		// Once everything works fine with copying pages, remove the pages.
		PdfDocumentReader doc = (PdfDocumentReader) frame.getDocument();

		Object[] pages = pageList.getSelectedValues();
		// Deleting every page would leave an empty document, so the move stops here with a
		// warning.
		if (pages.length >= doc.getPageCount()) {
			MessageDialog.showWarning(frame, Messages.bundle.getString("NoDeleteAllPages"));
			return;
		}

		boolean pagesDeleted = false;
		// For example, if pages 2, 5 and 7 are selected, the loop deletes index 2, then 4 (5 - 1),
		// then 5 (7 - 2).
		for (int i = 0; i < pages.length; i++) {
			// The thumbnails hold zero-based page indexes in ascending order; earlier deletions shift the rest.
			int pageIndex = (Integer) pages[i] - i;
			// Each deletion is preceded by its own edit preparation.
			PermissionCheck.prepareEdit(doc);

			// Delete the page.
			pagesDeleted |= RegistrationResult.deletePage(doc, pageIndex, true, false, true);
		}
		// Resources are recounted only once, after the loop, and only when at least one deletion
		// reported a change.
		if (pagesDeleted) {
			PageResources.countDocumentResources(doc);
		}
	}

	/**
	 * Copy the selected page or page range to a new PDF document.
	 */
	public void copyPages() throws PDFException {
		PdfDocumentReader doc = (PdfDocumentReader) frame.getDocument();
		// Pages are imported in selection order into a new empty document, which then opens as a
		// new tab next to this frame. An empty selection yields an empty document tab.
		PdfDocumentReader cpyDoc = StudioApp.createEmptyDocument();

		int[] pageIndices = pageList.getSelectedIndices();

		for (int i = 0; i < pageIndices.length; i++) {
			cpyDoc.importPage(doc.getPage(pageIndices[i]));
		}

		// The pages were copied to a copy pages document.
		(((DocumentFrame) frame).getStudio()).addDocumentTab(frame, cpyDoc);
	}

	/**
	 * return the popup menu.
	 *
	 * @return
	 */
	@Override
	public ContextMenu getPopupMenu() {
		// The menu is built only on the first call and reused afterward. Replace Pages is routed
		// to the window controller, and all other items are routed to this controller's
		// actionPerformed.
		if (menu == null) {
			menu = new PageContextMenu2(frame);

			((PageContextMenu2) menu).getReplacePagesItem().addActionListener(((DocumentFrame) frame).getStudio().findWindowFor(frame));
			((PageContextMenu2) menu).getReplacePagesItem().setActionCommand("ReplacePages");

			((PageContextMenu2) menu).getCopyPagesItem().addActionListener(this);
			((PageContextMenu2) menu).getCopyPagesItem().setActionCommand(copyPagesCommand);

			((PageContextMenu2) menu).getMovePagesItem().addActionListener(this);
			((PageContextMenu2) menu).getMovePagesItem().setActionCommand(movePagesCommand);

			((PageContextMenu2) menu).getPagePropertiesItem().addActionListener(this);
			((PageContextMenu2) menu).getPagePropertiesItem().setActionCommand(pagePropertiesCommand);

			((PageContextMenu2) menu).getCropPagesItem().addActionListener(this);
			((PageContextMenu2) menu).getCropPagesItem().setActionCommand("CropPages");

			((PageContextMenu2) menu).getResizePagesItem().addActionListener(this);
			((PageContextMenu2) menu).getResizePagesItem().setActionCommand(resizePageCommand);

			((PageContextMenu2) menu).getLabelPagesItem().addActionListener(this);
			((PageContextMenu2) menu).getLabelPagesItem().setActionCommand(labelPagesCommand);

			((PageContextMenu2) menu).getPrintPagesItem().addActionListener(this);
			((PageContextMenu2) menu).getPrintPagesItem().setActionCommand(printPagesCommand);

			((PageContextMenu2) menu).getExportJpegItem().addActionListener(this);
			((PageContextMenu2) menu).getExportJpegItem().setActionCommand(exportJpegCommand);

			((PageContextMenu2) menu).getExportPngItem().addActionListener(this);
			((PageContextMenu2) menu).getExportPngItem().setActionCommand(exportPngCommand);

			((PageContextMenu2) menu).getExportTiffItem().addActionListener(this);
			((PageContextMenu2) menu).getExportTiffItem().setActionCommand(exportTiffCommand);

			((PageContextMenu2) menu).getExportGifItem().addActionListener(this);
			((PageContextMenu2) menu).getExportGifItem().setActionCommand(exportGifCommand);

			((PageContextMenu2) menu).getUnflattenCommentsItem().addActionListener(this);
			((PageContextMenu2) menu).getUnflattenCommentsItem().setActionCommand(unflattenCommentsCommand);
		}
		return menu;
	}

	/**
	 * Updates the state of the popup menu items.
	 */
	@Override
	public void updateMenuState() {
		super.updateMenuState();

		// Enable the Page Properties menu item only if one page is selected..
		((PageContextMenu2) menu).getPagePropertiesItem().setEnabled(pageList.getSelectedIndices().length == 1);

		// Print Pages is enabled only when the settings use the Solvalio print dialog and the
		// platform does not disable it.
		boolean printPagesEnabled = ((DocumentFrame) frame).getStudio().settings().toPrintSettings().isSolvalioPrintDialog() && !Platform.isSolvalioPrintDialogDisabled();
		((PageContextMenu2) menu).getPrintPagesItem().setEnabled(printPagesEnabled);
	}

	@Override
	protected int confirmDeleteAnnots() {
		AppSettings settings = ((DocumentFrame) frame).getStudio().settings();
		int ret;
		// This uses the same pattern as confirmPageDelete: a question mark is appended to the
		// warning, the checkbox state is saved, and YES_OPTION is returned when the warning is
		// turned off.
		if (settings.isShowDeleteAnnotsWarning()) {
			CheckBoxOption chkBox;

			StringBuilder builder = new StringBuilder(String.valueOf(Messages.bundle.getString("DeleteAnnotsPageWarning")));
			builder.append("?");
			chkBox = new CheckBoxOption(builder.toString());

			ret = MessageDialog.showConfirmComponent(frame, chkBox, MessageDialog.YES_NO);
			settings.setShowDeleteAnnotsWarning(chkBox.isSelected());
		} else {
			ret = JOptionPane.YES_OPTION;
		}
		return ret;
	}

	@Override
	protected int confirmFlattenComments() {
		AppSettings settings = ((DocumentFrame) frame).getStudio().settings();
		int ret;
		// This follows the same confirm-and-remember pattern, using the flatten warning setting.
		if (settings.showFlattenWarning()) {
			CheckBoxOption chkBox;

			StringBuilder builder = new StringBuilder(String.valueOf(Messages.bundle.getString("FlattenCommentsPageWarning")));
			builder.append("?");
			chkBox = new CheckBoxOption(builder.toString());

			ret = MessageDialog.showConfirmComponent(frame, chkBox, MessageDialog.YES_NO);
			settings.setShowFlattenWarning(chkBox.isSelected());
		} else {
			ret = JOptionPane.YES_OPTION;
		}
		return ret;
	}

	@Override
	protected boolean isRenameFields() {
		return ((DocumentFrame) frame).getStudio().settings().isRenameFields();
	}

	/**
	 * Updates the state of the popup menu items.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);

		// Checked each time the menu opens: the label and resize items stay hidden unless the pro
		// features are enabled.
		boolean isProEnabled = ((DocumentFrame) frame).getStudio().settings().isProEnabled();
		((PageContextMenu2) menu).getLabelPagesItem().setVisible(isProEnabled);
		((PageContextMenu2) menu).getResizePagesItem().setVisible(isProEnabled);
	}

	@Override
	protected void flattenComments() {
		// Flatten and unflatten share runFlattenDialog and differ only in the mode passed to it.
		runFlattenDialog(FlattenCommentsDialog.FlattenMode.FLATTEN);
	}

	private void unflattenComments() {
		runFlattenDialog(FlattenCommentsDialog.FlattenMode.UNFLATTEN);
	}

	private void runFlattenDialog(FlattenCommentsDialog.FlattenMode mode) {
		PdfDocumentReader pdfViewerDoc = (PdfDocumentReader) frame.getDocument();
		// Without a document, or without comment-edit permission, no dialog is shown.
		if (pdfViewerDoc == null) return;

		if (!PermissionCheck.checkCommentEdit(pdfViewerDoc, frame)) return;

		FlattenCommentsDialog flt = new FlattenCommentsDialog(SwingUtilities.windowForComponent(frame), frame, mode);
		// The zero-based list index is turned into a one-based page number for the dialog's page
		// range; for example, index 0 becomes page 1.
		flt.selectPageRange(pageList.getSelectedIndex() + 1);
		flt.showDialog();
	}
}
