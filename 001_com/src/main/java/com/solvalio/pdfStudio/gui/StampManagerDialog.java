/*
 * Adapts the generic item manager to rubber stamps. The tree comes from the tab controller's stamp
 * settings, so edits here change the stamps the viewer uses. Both the popup and the New Stamp menu
 * send one of four marker strings as the action command. createNode maps either an existing stamp
 * object or one of those markers to the edit dialog for that stamp kind. createStamp starts the
 * same creation path from a ribbon command and returns the stamp left in selectedItem.
 * createContext supplies sample and document values for stamp text variables.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocument;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.CustomStamp;
import com.solvalio.pdfStudio.util.ImageStamp;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RubberStampAnnotation;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampLabel;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Font;
import java.awt.HeadlessException;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

public class StampManagerDialog extends ItemManager {
	/**
	 * These markers serve both as menu action commands and as the objects passed to createNode,
	 * which matches them with ==, so the same constant instances have to be passed.
	 */
	private static final String NEW_TEXT_ITEM = "NewItemText";
	private static final String NEW_IMAGE_ITEM = "NewItemImage";
	private static final String NEW_CUSTOM_ITEM = "NewItemCustom";
	private static final String NEW_PDF_ITEM = "NewItemPDF";

	/**
	 * Create the dialog to manage the stamps.
	 */
	public StampManagerDialog(DocumentTabController dt) throws HeadlessException {
		super(dt);
		
		// The text is kept in nameLabelText and also applied to the dialog's name label right
		// away.
		nameLabelText = LabelBundle.lookup.getString("StampName") + ": ";
		managerDialog.setTitle(LabelBundle.lookup.getString("ManageStamps"));
		managerDialog.getNameLabel().setText(nameLabelText);
	}
	
	@Override
	protected DefaultTreeModel createTreeModel() {
		// Fetched from the stamp settings only on the first call, then reused from the field.
		if (treeModel == null)
			treeModel = tabController.getStampSettings().getStampTreeModel();
		return treeModel;
	}

	@Override
	protected ItemEditDialog createNode(Object userObject, TreeItemNode parent, TreeItemNode previousSibling, int nodeIndex) {
		// Text stamp
		if (userObject instanceof StampLabel || userObject == NEW_TEXT_ITEM) {
			// Each dialog receives the parent, previous sibling and index that locate the new or
			// edited node in the tree.
			return new StampEditDialog(tabController, parent, previousSibling, nodeIndex, managerDialog);
		}
		// Image stamp
		else if (userObject instanceof ImageStamp || userObject == NEW_IMAGE_ITEM) {
			return new ImageStampEditDialog(tabController, parent, previousSibling, nodeIndex, managerDialog);
		}
		// PDF stamp
		else if (userObject instanceof RubberStampAnnotation || userObject == NEW_PDF_ITEM) {
			return new PdfStampEditDialog(tabController, parent, previousSibling, nodeIndex, managerDialog);
		}
		// Custom stamp
		else if (userObject instanceof CustomStamp || userObject == NEW_CUSTOM_ITEM) {
			return new CustomStampEditDialog(tabController, parent, previousSibling, nodeIndex, managerDialog);
		}
		else {
			// Any other object, including an unknown marker, yields no edit dialog.
			return null;
		}
	}

	@Override
	protected void clearStampSelection(TreeItemNode item) {
		// Walks the subtree depth first, so every stamp below a folder is checked, however deep.
		if (!item.isLeaf()) {
			for (int i = 0; i < item.getChildCount(); i++) {
				clearStampSelection((TreeItemNode) item.getChildAt(i));
			}
		} else {
			// If the node matches the currently selected stamp.
			if ((StampAppearance) item.getUserObject() == tabController.getStampSettings().getSelectedStamp()) {
				// Deselect the stamp.
				tabController.getStampSettings().setSelectedStamp(null);
			}
		}
	}
	
	/**
	 * Creates a stamp with the create form a ribbon command names (CreateTextStamp, CreateImageStamp,
	 * CreatePDFStamp, CreateCustomStamp), into the stamp list.
	 * 
	 * @return the stamp created, or null when the form was cancelled
	 */
	public StampAppearance createStamp(String command) {
		// Clearing first means the method returns null if createItem leaves selectedItem unset.
		selectedItem = null;
		// Any command matching none of the first three, null included, creates a custom stamp.
		createItem(CommandIds.CreateTextStamp.equals(command) ? NEW_TEXT_ITEM : CommandIds.CreateImageStamp.equals(command) ? NEW_IMAGE_ITEM
				: CommandIds.CreatePdfStamp.equals(command) ? NEW_PDF_ITEM : NEW_CUSTOM_ITEM);
		return selectedItem instanceof StampAppearance ? (StampAppearance) selectedItem : null;
	}

	@Override
	protected void showNewItemMenu() {
		// The popup opens 50 pixels right of and 5 pixels below the New button's corner.
		getPopupMenu().show(managerDialog.getNewButton(), 50, 5);
	}
	
	
	private JPopupMenu popupMenu = null;
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// The menu is built once; its items share a smaller font sized from the default label
			// font through Platform.scaleFontSize.
			Font smallFont = new Font("dialog", Font.PLAIN, (int) Platform.scaleFontSize(new JLabel().getFont().getSize(), 9));
			
			popupMenu = new JPopupMenu();
						
			JMenuItem ti = new JMenuItem(LabelBundle.lookup.getString("CreateTextStamp"));
			ti.setActionCommand(NEW_TEXT_ITEM);
			// This dialog is the listener, so each action command reaches the inherited action
			// handler.
			ti.addActionListener(this);
			ti.setFont(smallFont);
			popupMenu.add(ti);
		
			ti = new JMenuItem(LabelBundle.lookup.getString("CreateImageStamp"));
			ti.setActionCommand(NEW_IMAGE_ITEM);
			ti.addActionListener(this);
			ti.setFont(smallFont);
			popupMenu.add(ti);
			
			ti = new JMenuItem(LabelBundle.lookup.getString("CreatePDFStamp"));
			ti.setActionCommand(NEW_PDF_ITEM);
			ti.addActionListener(this);
			ti.setFont(smallFont);
			popupMenu.add(ti);
			
			ti = new JMenuItem(LabelBundle.lookup.getString("CreateCustomStamp"));
			ti.setActionCommand(NEW_CUSTOM_ITEM);
			ti.addActionListener(this);
			ti.setFont(smallFont);
			popupMenu.add(ti);
		}
		return popupMenu;
	}
	
	@Override
	protected Hashtable<String, Object> createContext() {
		Hashtable<String, Object> context = new Hashtable<String, Object>();
		// A new calendar on each call, so date variables take the time the context was made.
		context.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
		
		IPDFDocument pdfDocument = tabController.getViewer().getDocumentPane().getDocument();
		// With no document, no source or an EmptySource, literal placeholder strings stand in so
		// stamp text still shows something.
		if (pdfDocument == null || pdfDocument.getPDFSource() == null || pdfDocument.getPDFSource() instanceof EmptySource){
			context.put("$pagelabel", "pagelabel"); //$NON-NLS-1$
			context.put("$bookmark", "bookmark"); //$NON-NLS-1$
			context.put("Filename", "filename"); //$NON-NLS-1$
			context.put("Filepath", "filepath"); //$NON-NLS-1$			
		} else {
			// The current page number is 1-based and page labels are 0-based: page 3 looks up
			// label index 2.
			context.put("$pagelabel", ((PdfDocument) pdfDocument).getPageLabel(tabController.getViewer().getDocumentPane().getCurrentPage() - 1)); //$NON-NLS-1$
			// With no bookmark tree, asString receives null; otherwise the bookmark that
			// BookmarkPages finds for the current page is used.
			context.put("$bookmark", ColorUtil.asString(pdfDocument.getRootBookmark() == null ? null : BookmarkPages.findBookmarkForPage((BookmarkNode) pdfDocument.getRootBookmark(), pdfDocument.getIPage(tabController.getViewer().getDocumentPane().getCurrentPage() - 1))));
			context.put("Filename", pdfDocument.getPDFSource().getName()); //$NON-NLS-1$
			context.put("Filepath", pdfDocument.getPDFSource().getPath()); //$NON-NLS-1$	
		}

		// Page number and count are fixed sample values, whatever document is open.
		context.put("PageNumber", new String("1")); //$NON-NLS-1$ //$NON-NLS-2$
		context.put("PageCount", new String("10")); //$NON-NLS-1$ //$NON-NLS-2$
		context.put("Author", UserInfo.getAuthorName());
		
		// intialize $counter to 1
		context.put("$counter", 1);
		
		return context;
	}
	
	@Override
	protected JMenuItem getNewStampMenu() {
		// Built on first call with four items in the same order as the popup; later calls return
		// the same menu.
		if (newItemMenu == null) {
			newItemMenu = new JMenu(LabelBundle.lookup.getString("NewStamp"));
		
			JMenuItem ti = new JMenuItem(LabelBundle.lookup.getString("CreateTextStamp"));
			ti.addActionListener(this);
			ti.setActionCommand(NEW_TEXT_ITEM);
			
			JMenuItem ii = new JMenuItem(LabelBundle.lookup.getString("CreateImageStamp"));
			ii.addActionListener(this);
			ii.setActionCommand(NEW_IMAGE_ITEM);
			
			JMenuItem ps = new JMenuItem(LabelBundle.lookup.getString("CreatePDFStamp"));
			ps.addActionListener(this);
			ps.setActionCommand(NEW_PDF_ITEM);
			
			JMenuItem cs = new JMenuItem(LabelBundle.lookup.getString("CreateCustomStamp"));
			cs.addActionListener(this);
			cs.setActionCommand(NEW_CUSTOM_ITEM);
			
			newItemMenu.add(ti);
			newItemMenu.add(ii);
			newItemMenu.add(ps);
			newItemMenu.add(cs);
			
			return newItemMenu;
		}
		return newItemMenu;
	}

}
