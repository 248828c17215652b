/*
 * Creates page bookmarks under the document's root bookmark, either for a page range chosen in a
 * dialog or directly for the page the viewer shows. Both entry points set up the dialog and a
 * PageRangeEditor tied to its range field. actionPerformed checks the entered range before calling
 * createBookmarks, while createBookmark skips the dialog and fixes the range to the current page.
 * createBookmarks gathers one InsertBookmark per selected page into a single named undo edit. It
 * then refreshes the sidebar tree, selects the tree root's last child and disposes the dialog.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.edit.InsertBookmark;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.undo.UndoManager;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dest.PageRef;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.shared.undo.CompositeUndo;
import com.solvalio.shared.undo.UndoStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CreateBookmarkAction extends CopyrightPanelBase implements ActionListener{
	private AutoBookmarkDialog frm;
	private MainFrame sd;
	/**
	 * Range editor bound to the dialog's range field; it turns the entry into the selected page
	 * numbers.
	 */
	private PageRangeEditor m_rng = null;
	private final static String CREATE_ACTION = "Create"; //$NON-NLS-1$
	private final static String CANCEL_ACTION = "Cancel"; //$NON-NLS-1$

	public void showDialog(StudioMenuBar sda) {
		sd = sda;
		
		frm = new AutoBookmarkDialog(sd);
		
		frm.setLocationRelativeTo(sd);
		
		frm.getCancelButton().setActionCommand(CANCEL_ACTION);
		frm.getCancelButton().addActionListener(this);
		frm.getOkButton().setActionCommand(CREATE_ACTION);		
		frm.getOkButton().addActionListener(this);
		
		m_rng = new PageRangeEditor(frm.getLevelField(), sd.getViewer().getDocument());
		// Starts with every page selected, from 1 to the page count.
		m_rng.setRangeFromBounds(1, sd.getViewer().getDocument().getPageCount(), "PageAll"); //$NON-NLS-1$
	
		frm.pack();
		frm.setVisible(true);
	}
	
	/**
	 * Adds a bookmark to the page shown, as the dialog does for a range of that one page.
	 */
	public void createBookmark(MainFrame sda) {
		sd = sda;
		frm = new AutoBookmarkDialog(sd);
		// The dialog is created but never shown here; it supplies the range field and is disposed
		// at the end of createBookmarks.
		m_rng = new PageRangeEditor(frm.getLevelField(), sd.getViewer().getDocument());
		m_rng.setRangeFromBounds(sd.getViewer().getPageNumber(), sd.getViewer().getPageNumber(), PageRangeEditor.RANGE_COMMAND);
		createBookmarks();
	}

	public void actionPerformed(ActionEvent evt) {
		// Comparing by identity works because showDialog gave the buttons these same constant
		// strings.
		if(evt.getActionCommand() == CREATE_ACTION) {
			// A range that does not parse, lies outside the document or selects no page keeps the
			// dialog open, as in the print dialog.
			try {
				// A pending edit in an enabled range field is committed first, so the check below
				// sees the typed text.
				if (frm.getLevelField().getRangeField().isEnabled()) frm.getLevelField().getRangeField().commitEdit();
				if (m_rng.selectedPages(sd.getViewer().getDocument()).isEmpty()) throw new ParseException(frm.getLevelField().getRangeField().getText(), 0);
			} catch (ParseException ex) {
				MessageDialog.showWarning(frm, AnnotationStrings.getString("PrintPageRangeError")); //$NON-NLS-1$
				return;
			}
			createBookmarks();
		}else if (evt.getActionCommand() == CANCEL_ACTION){
			frm.dispose();
		}
	}
	
	private void createBookmarks() {
		// Counts one per call, however many pages get bookmarks.
		UsageStats.bookmarksCreated++;
		PdfDocumentReader doc = (PdfDocumentReader)sd.getViewer().getDocument();
		try {
			Iterator<Integer> pages = m_rng.selectedPages(doc).iterator();

			final BookmarkNode sel = (BookmarkNode)((doc.getRootBookmark() == null) ? doc.getDefaultRootBookmark() : doc.getRootBookmark());
			// New bookmarks go after the existing children. With three children and range 2–4,
			// they land at indexes 3, 4 and 5, titled Page 2, Page 3 and Page 4.
			final int newBM = sel.getChildCount();
			final BookmarkNode parent = sel;
			
			Vector<UndoStep> v1 = new Vector<UndoStep>();
			// The first step's redo tells the sidebar tree model that the parent's children
			// changed. The last step's undo sends a document-changed event to the viewer.
			v1.add(new UndoStep() {
				public void redo() throws PDFException {
					DefaultTreeModel model = (DefaultTreeModel)sd.getViewer().getSidebar().getTree().getModel();
					model.nodeStructureChanged(parent);
				}
	
				public void undo() throws PDFException {
				}
			});
			
			if (doc.getPageCount() > 0) {
				Integer intInteger = (Integer)pages.next();

				// Page numbers from the range are 1-based, while getIPage takes a 0-based index.
				PageRef pr = new PageRef(doc.getIPage(intInteger.intValue() - 1)); 
								
				InsertBookmark insertBMAction1 = new InsertBookmark(parent, newBM, AnnotationStrings.getString("Page") + " " + intInteger, pr);				 //$NON-NLS-1$ //$NON-NLS-2$
				v1.add(insertBMAction1);
				
				// A one-page document finishes the edit here. In longer documents the loop below
				// adds the remaining pages and then builds the edit.
				if (doc.getPageCount() == 1) {
					v1.add(new UndoStep() {
						public void undo() throws PDFException {
							sd.getViewer().documentChanged(new DocumentEvent(null, 16, -1));
						}

						public void redo() throws PDFException {						
						}
					});
					
					CompositeUndo cu = new CompositeUndo(v1);
					cu.setName(Messages.getString("CreateBookmark"));						 //$NON-NLS-1$
					((UndoManager)sd.getViewer().getUndoManager()).addEdit(cu);
				}
			}
		
			if (doc.getPageCount() > 1) {
				int count = 1;
				while(pages.hasNext()) {
					Integer intInteger = (Integer)pages.next();
					PageRef pr = new PageRef(doc.getIPage(intInteger.intValue() - 1));
					InsertBookmark insertBMAction = new InsertBookmark(parent, newBM + count++, AnnotationStrings.getString("Page") + " " + intInteger, pr);				 //$NON-NLS-1$ //$NON-NLS-2$
					v1.add(insertBMAction);
				}
	
				v1.add(new UndoStep() {
					public void undo() throws PDFException {
						sd.getViewer().documentChanged(new DocumentEvent(null, 16, -1));
					}
	
					public void redo() throws PDFException {
					}
				});
				
				CompositeUndo cu = new CompositeUndo(v1);
				cu.setName(Messages.getString("CreateBookmark"));				 //$NON-NLS-1$
				((UndoManager)sd.getViewer().getUndoManager()).addEdit(cu);
			}
		} catch (PDFException ex) {
			// On failure the error is shown, but the tree is still refreshed and the dialog
			// disposed below.
			MessageDialog.showErrorWithException(frm, Messages.getString("CreateBookmark"), ex.getMessage(), ex); //$NON-NLS-1$
		}

		sd.getViewer().refreshBookmarks();
		JTree jt = sd.getViewer().getSidebar().getTree();
		DefaultTreeModel model = (DefaultTreeModel)jt.getModel();
		int childCount = model.getChildCount(model.getRoot());
		TreePath tp = new TreePath(model.getPathToRoot((TreeNode)model.getChild(model.getRoot(), childCount - 1)));
		jt.scrollPathToVisible(tp);
		jt.setSelectionPath(tp);
		frm.dispose();
	}
}
