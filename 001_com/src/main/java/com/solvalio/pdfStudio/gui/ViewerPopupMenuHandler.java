/*
 * Adapts a viewer's page context menu. It swaps in a PageContextMenu, hooks exit-reading, print
 * and three rotate items, and handles their commands, passing other commands to PagePopupHandler.
 * Each time the menu opens, the exit item appears only in reading mode, labelled for full screen
 * or reading. While the menu reports itself enabled, the favorites submenu is rebuilt from the
 * window's favorite actions and the flag is then cleared. Rotations build a RotatePagesEdit for
 * the clicked page and hand it to the viewer's undo manager.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesPane;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.edits.RotatePagesEdit;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.menus.ContextMenu;

import java.awt.event.ActionEvent;

import javax.swing.event.PopupMenuEvent;

public class ViewerPopupMenuHandler extends PagePopupHandler {
	private static final String ROTATE_CW_COMMAND = "rotate cw90"; //$NON-NLS-1$
	private static final String ROTATE_CCW_COMMAND = "rotate ccw90"; //$NON-NLS-1$
	private final String ROTATE_180_COMMAND = "rotate 180degrees"; //$NON-NLS-1$
	
	public ViewerPopupMenuHandler(Viewer viewer) {
		super(viewer); 
	}
		
	@Override
	protected ContextMenu createMenu() {
		// initMenu and the other methods cast menu to PageContextMenu throughout, which relies on
		// this factory.
		return new PageContextMenu();
	}
	
	@Override
	protected void initMenu() {
		// After base wiring, the exit-reading listener looks up the owning window when clicked and
		// leaves presentation mode; print and rotate items route to actionPerformed through their
		// commands.
		super.initMenu();
		
		((PageContextMenu)menu).getExitReadingItem().addActionListener(aine -> ((NotesPane)viewer).getMainWindow().findWindowFor((NotesViewer) viewer).getToolManager().exitPresentationMode());
		((PageContextMenu)menu).getPrintItem().setActionCommand("Print"); //$NON-NLS-1$
		((PageContextMenu)menu).getPrintItem().addActionListener(this);
		((PageContextMenu)menu).getRotateCwItem().addActionListener(this);
		((PageContextMenu)menu).getRotateCwItem().setActionCommand(ROTATE_CW_COMMAND);
		((PageContextMenu)menu).getRotate180Item().addActionListener(this);
		((PageContextMenu)menu).getRotate180Item().setActionCommand(ROTATE_180_COMMAND);
		((PageContextMenu)menu).getRotateCcwItem().addActionListener(this);
		((PageContextMenu)menu).getRotateCcwItem().setActionCommand(ROTATE_CCW_COMMAND);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);
		
		DocumentTabController frmNotesMain = ((NotesPane)viewer).getMainWindow().findWindowFor((NotesViewer) viewer);
		// Reading mode here means the owning window's tool manager is active; full screen changes
		// only the exit item's label.
		boolean bReadingMode = frmNotesMain.getToolManager().isActive();
		
		if (bReadingMode) {
			((PageContextMenu)menu).getExitReadingItem().setText(frmNotesMain.getToolManager().isFullScreen() ? LabelBundle.lookup.getString("ExitFullScreenMode") : LabelBundle.lookup.getString("ExitReadingMode")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		((PageContextMenu)menu).getReadingSeparator().setVisible(bReadingMode);
		((PageContextMenu)menu).getExitReadingItem().setVisible(bReadingMode);

		// The enabled flag acts as a rebuild request. Favorites are rebuilt only while it is set,
		// and it is cleared at the end, so later openings reuse the built submenu while it stays
		// false.
		if (((PageContextMenu)menu).isMenuEnabled()) {
			((PageContextMenu)menu).getFavoritesMenu().removeAll();

			
			// Add the favorite actions to the favorites menu.
			ActionSettings asFavorites = ((NotesPane)viewer).getMainWindow()
					.getFavorites();
			// Favorites show only when ribbon toolbars are on and at least one favorite action
			// exists; a null favorites list hides the submenu.
			boolean bShowFavorites = frmNotesMain.getDocumentOptions().isRibbonToolbars() && asFavorites != null && asFavorites.getChildCount() > 0;
			((PageContextMenu)menu).getFavoritesMenu().setVisible(bShowFavorites);
			((PageContextMenu)menu).getFavoritesSeparator().setVisible(bShowFavorites);
			if (bShowFavorites) {
				for (int inx = 0; inx < asFavorites.getChildCount(); inx++) {
					// An entry is left out when its command equals the customize-toolbars command,
					// since the test is by value.
					if (!"CustomizeToolbars".equals(asFavorites.getChild(inx).getName())) { //$NON-NLS-1$
						((PageContextMenu)menu).getFavoritesMenu().add(MenuBuilder.createMenuItem(MenuBuilder.resolveDisplayName(asFavorites.getChild(inx).getName()),
								frmNotesMain, frmNotesMain.getMenuLayout().getRibbonModel()));
					}
				}
			}
			
			((PageContextMenu)menu).setMenuEnabled(false);
		}	
	}
	

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands are compared by reference, which matches because each item's command was set
		// from the same literal or constant.
		if (ae.getActionCommand() == "Print") { //$NON-NLS-1$
			DocumentTabController frmNotesMain = ((NotesPane) viewer).getMainWindow().findWindowFor((NotesViewer) viewer);
			DocumentTabController.printDocument(frmNotesMain, DocumentTabController.PrintTarget.Default);
		} else if (ae.getActionCommand() == ROTATE_CW_COMMAND) {
			rotatePage(90);
		} else if (ae.getActionCommand() == ROTATE_180_COMMAND) {
			rotatePage(180);
		} else if (ae.getActionCommand() == ROTATE_CCW_COMMAND) {
			rotatePage(-90);
		} else {
			// Any other command, from items the superclass wires, goes to PagePopupHandler.
			super.actionPerformed(ae);
		}
	}

	private void rotatePage(int angle) {
		// Nothing happens without a document, or when PermissionChecks.canModify refuses changes
		// to it.
		if (((PdfDocumentReader) viewer.getPdfDocument()) == null) {
			return;
		}

		if (!PermissionChecks.canModify(viewer.getPdfDocument(), viewer)) {
			return;
		}

		try {
			// Acts only when the menu was opened on a PageView, since the page comes from that
			// invoker; otherwise the command does nothing.
			if (menu.getPopupMenu()
					.getInvoker() instanceof PageView) {
				OcrDocument pgPage = (OcrDocument) ((PageView) menu.getPopupMenu()
						.getInvoker()).getPage();
				// The new angle is old plus delta modulo 360: 270 + 90 gives 0, while 0 + (-90)
				// gives -90, because Java's % keeps the sign of the left operand.
				int nRotateTo = (pgPage.getRotation() + angle) % 360;

				// The edit carries the single page with its old and new rotation and is handed to
				// the viewer's undo manager as one edit.
				RotatePagesEdit actReotatePages = new RotatePagesEdit((NotesViewer) viewer, new OcrDocument[] { pgPage },
						new int[] { pgPage.getRotation() }, new int[] { nRotateTo });
				((NotesViewer) viewer).getUndoManager().addEdit(actReotatePages);
			}
		} catch (PDFException e) {
			// A PDFException while rotating is reported to the user through MessageDialog with the
			// exception's message.
			MessageDialog.showErrorWithException(viewer, Messages.bundle.getString("RotatePage"), //$NON-NLS-1$
					e.getMessage(), e);
		}
	}

}
