package com.solvalio.notes.pages;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IPassword;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.notes.menus.ContextMenu;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The page panel's controller: the page list is the viewer's thumbnail list (item i is page i + 1),
 * the page commands of the panel's buttons and of the context menu come here; commands it does not
 * handle itself go to the viewer. Subclasses supply the dialogs and confirmations.
 */
public class PagePanelController<V extends Viewer> implements ActionListener, PopupMenuListener {

	protected final V frame;
	protected final NotesDocumentPanel toolbar;
	protected final JList<Integer> pageList;
	protected ContextMenu menu;
	private final List<SaveHook> saveHooks = new ArrayList<SaveHook>();

	public PagePanelController(V frame, NotesDocumentPanel toolbar) {
		this.frame = frame;
		this.toolbar = toolbar;
		this.pageList = frame.getThumbnailList();
	}

	/**
	 * The hooks that write the document when it is saved.
	 */
	public List<SaveHook> getSaveHooks() {
		return saveHooks;
	}

	protected PdfDocumentReader loadDocument(File file) throws PDFException, IOException {
		return new PdfDocumentReader(file.getPath(), frame instanceof IPassword ? (IPassword) frame : null);
	}

	protected boolean isSupportedExtension(String ext) {
		return "pdf".equalsIgnoreCase(ext);
	}

	protected void showReplaceDialog(int index) {
	}

	protected int confirmPageDelete(boolean replacingLinks, boolean moveOperation, int numPages) {
		return JOptionPane.showConfirmDialog(frame, "Delete " + numPages + " page(s)?", "", JOptionPane.YES_NO_OPTION);
	}

	protected int confirmDeleteAnnots() {
		return JOptionPane.YES_OPTION;
	}

	protected int confirmFlattenComments() {
		return JOptionPane.YES_OPTION;
	}

	protected boolean isRenameFields() {
		return false;
	}

	protected void flattenComments() {
	}

	public ContextMenu getPopupMenu() {
		if (menu == null) {
			menu = new ContextMenu(frame);
		}
		return menu;
	}

	/**
	 * Enables the page commands only while a document is open and pages are selected.
	 */
	public void updateMenuState() {
		boolean open = frame.getDocument() != null;
		boolean selected = open && pageList.getSelectedIndex() >= 0;
		toolbar.setAssemblyEnabled(open);
		getPopupMenu().getDeletePagesItem().setEnabled(selected);
		getPopupMenu().getExtractPagesItem().setEnabled(selected);
		getPopupMenu().getRotatePagesItem().setEnabled(selected);
		getPopupMenu().getInsertPagesItem().setEnabled(open);
	}

	/**
	 * Lays the viewer's pages out anew; the viewer has no setter for its pages panel's layout yet, so
	 * a layout other than the viewer's own is not applied.
	 */
	public void applyLayout(PageLayout layout) {
		if (layout == frame.getPageLayout()) {
			frame.revalidate();
		}
	}

	/**
	 * ReplacePages and FlattenComments are handled here; the other page commands go to the viewer.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("ReplacePages".equals(e.getActionCommand())) {
			showReplaceDialog(pageList.getSelectedIndex());
		} else if ("FlattenComments".equals(e.getActionCommand())) {
			if (confirmFlattenComments() == JOptionPane.YES_OPTION) {
				flattenComments();
			}
		} else {
			frame.actionPerformed(e);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		updateMenuState();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
