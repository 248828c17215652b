/*
 * Shows a document's named destinations in a table and lets the user add, delete, rename and
 * re-point them. Toolbar buttons, a context menu and the Delete key all feed action commands into
 * the single actionPerformed dispatcher. That method changes the document's destinations first and
 * then updates the table's ItemsTableModel to match. Each editing path checks modify permission
 * before doing anything else. Deleting runs on a worker thread behind a progress dialog, while
 * renaming and creating prompt the user on the calling thread until a free, non-blank name is
 * given.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.DocumentAccess;
import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;
import com.solvalio.view.resources.ViewerLabels.UiStrings;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class DestinationPanel extends com.solvalio.ui.panels.navigation.NavigationTablePanel implements
		ActionListener {

	private JButton addButton;
	private JButton deleteButton;
	private JPopupMenu popupMenu;
	private JMenuItem renameItem = null;
	private JMenuItem setDestinationItem = null;

	/**
	 * Action commands set on the buttons and menu items; actionPerformed picks its branch by these
	 * values.
	 */
	private static final String addNewCommand = "AddNew"; //$NON-NLS-1$
	private static final String deleteCommand = "Delete"; //$NON-NLS-1$
	private static final String renameCommand = "Rename"; //$NON-NLS-1$
	private static final String setDestCommand = "SetDest"; //$NON-NLS-1$

	public DestinationPanel(Viewer viewer,
			SidePanel sidePanel, JPanel panel) {
		super(viewer, sidePanel, panel);

		((com.solvalio.viewer.panels.side.SidePanelToolbar) getHeaderComponent()).getButtonPanel()
				.add(getAddButton());
		((com.solvalio.viewer.panels.side.SidePanelToolbar) getHeaderComponent()).getButtonPanel()
				.add(getDeleteButton());
		
		// Releasing Delete clicks the delete button, so the key goes through the same permission
		// check and threaded delete as the toolbar button.
		table.addKeyListener(new KeyAdapter() {
	
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					getDeleteButton().doClick();
				}
			}			
			
		});
		
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two reports it.
		table.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent evt){
				if (evt.isPopupTrigger())
					showPopup(evt);			
			}
				
			@Override
			public void mouseReleased(MouseEvent evt){
				if (evt.isPopupTrigger())
					showPopup(evt);
			}
			
		});
	}

	/**
	 * Built once and reused. The Delete item is local because its state never changes, while
	 * Rename and Set Destination are kept in fields so showPopup can enable or disable them each
	 * time.
	 */
	private JPopupMenu getPopupMenu(){
	
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem mi;

			mi = new JMenuItem(UiStrings.getString("Delete")); //$NON-NLS-1$
			mi.addActionListener(this);
			mi.setActionCommand(deleteCommand);
			popupMenu.add(mi);
				
			popupMenu.add(getRenameItem());
			popupMenu.add(getSetDestinationItem());
		}
		
		return popupMenu;
	}

	private JMenuItem getRenameItem() {
		if (renameItem == null) {
			renameItem = new JMenuItem(UiStrings.getString("Rename")); //$NON-NLS-1$
			renameItem.addActionListener(this);
			renameItem.setActionCommand(renameCommand);
		}
		
		return renameItem;
	}
	
	private JMenuItem getSetDestinationItem() {
		if (setDestinationItem == null) {
			setDestinationItem = new JMenuItem(UiStrings.getString("SetDestination")); //$NON-NLS-1$
			setDestinationItem.addActionListener(this);
			setDestinationItem.setActionCommand(setDestCommand);
		}
		
		return setDestinationItem;
	}
	
	private void showPopup(MouseEvent e) {
		// rowAtPoint returns -1 when the click is below the last row, and then the selection is
		// left as it is.
		int rowNum = table.rowAtPoint(e.getPoint()); 
		
		// Right-clicking an unselected row selects it first, so the menu acts on that row. With
		// Ctrl or the platform's menu-shortcut key held, the row is added to the selection instead
		// of replacing it. Clicking a row that is already selected keeps a multi-row selection
		// intact.
		if (rowNum > -1 && !table.isRowSelected(rowNum)) {
		    if (e.isControlDown() || (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
		        table.addRowSelectionInterval(rowNum, rowNum);
		    } else {
		        table.setRowSelectionInterval(rowNum, rowNum);
		    }
		}
		
		// Rename and Set Destination read table.getSelectedRow(), so they are enabled only when
		// exactly one row is selected. Delete handles any number of rows.
		getRenameItem().setEnabled(table.getSelectedRowCount() == 1);
		getSetDestinationItem().setEnabled(table.getSelectedRowCount() == 1);
		
		getPopupMenu().show(table, e.getPoint().x, e.getPoint().y);
		
	}		
	
	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new com.solvalio.pdf.gui.ToolbarButton(
					com.solvalio.viewer.panels.side.SidePanelToolbar.BUTTON_SIZE);
			addButton.setToolTipText(MessageLookup.get("CreateDestination")); //$NON-NLS-1$
			addButton.setIcon(new com.solvalio.mb.icons.AddIcon(
					com.solvalio.pdf.dialogs.CursorIcons.scaleByDpi(16), true));
			addButton.setActionCommand(addNewCommand);
			addButton.addActionListener(this);
		}

		return addButton;
	}

	public JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new com.solvalio.pdf.gui.ToolbarButton(
					com.solvalio.viewer.panels.side.SidePanelToolbar.BUTTON_SIZE);
			deleteButton.setToolTipText(UiStrings.getString("Delete")); //$NON-NLS-1$
			deleteButton.setIcon(new com.solvalio.pdfStudio.icons.TrashIcon(
					com.solvalio.pdf.dialogs.CursorIcons.scaleByDpi(16)));
			deleteButton.setActionCommand(deleteCommand);
			deleteButton.addActionListener(this);

		}
		return deleteButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Delete: check permission, capture the selected rows, then remove them on a background
		// thread so the progress dialog can update and be cancelled.
		if (e.getActionCommand() == deleteCommand) { 
			try {
				com.solvalio.pdf.util.PermissionChecks.checkModify(document);
			} catch (PDFException e1) {
				viewer.showError(null, e1);
				return;
			}
			
			// The selection is read here, on the event thread, before the delete starts.
			final int[] selRows = table.getSelectedRows();
			Thread th = new Thread() {
				@Override
				public void run() {
					ProgressDialog monitor = ProgressDialog.create(
							SwingUtilities.windowForComponent(viewer),
							UiStrings.getString("Delete"), true); //$NON-NLS-1$
					monitor.setVisible(true);
					try {
						// Goes from the last selected row to the first, so removing a row never
						// shifts the indices still to be processed. With rows 2 and 5 selected,
						// row 5 goes first; if row 2 went first, row 5 would become row 4.
						for (int i = selRows.length - 1; i >= 0; i--) {

							// Once the dialog stops running, the loop ends. Rows already removed
							// stay removed.
							if (monitor.isRunning()) {
								// The percentage counts rows done so far. With 4 rows, the first
								// pass (i=3) shows 25% and "Destination 1 of 4", and the last
								// (i=0) shows 100% and "4 of 4".
								monitor.setProgress((selRows.length - i) * 100
										/ selRows.length, LabelResources.getString("Destination") //$NON-NLS-1$
										+ " " //$NON-NLS-1$
										+ (selRows.length - i) + " " //$NON-NLS-1$
										+ LabelResources.getString("of") + " " //$NON-NLS-1$ //$NON-NLS-2$
										+ selRows.length);

								// The destination name comes from column 0 of the table. It is
								// removed from the document first and then from the model, so if
								// the document call fails the row stays visible.
								DocumentAccess.getDestinations(
										(PdfDocument) document)
										.removeDestination(
												table.getModel().getValueAt(
														selRows[i], 0)
														.toString(),
												DocumentAccess.getCatalog((PdfDocument) document));
								
								// The row is removed on the event thread, which paints and reads the table.
								final int row = selRows[i];
								SwingUtilities.invokeAndWait(() -> ((ItemsTableModel) table.getModel())
										.removeItem(row));
								
							} else {
								break;
							}
						}
					} catch (Exception e1) {
						// Any failure ends the loop. Rows deleted before the failure stay deleted,
						// and the rest stay in both the document and the table.
						MessageDialog.showErrorWithException(
								viewer,
								LabelResources.getString("Destinations") + "-" + UiStrings.getString("Delete"), e1.getMessage(), e1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Logger.log(e1);
					} finally {
						// The dialog is disposed whether the loop finished, was cancelled or
						// failed.
						monitor.dispose();
					}
				}
			};
			th.start();
		} else if (e.getActionCommand() == addNewCommand) {
			// A null name tells createDestination to suggest a name and prompt for one.
			createDestination(null);
		} else if (e.getActionCommand() == renameCommand) {
			
			try {
				com.solvalio.pdf.util.PermissionChecks.checkModify(document);
			} catch (PDFException e1) {
				viewer.showError(null, e1);
				return;
			}
			
			// Uses the single selected row, which the popup guarantees by disabling Rename
			// otherwise.
			String currentName = ((ItemsTableModel) table.getModel()).getValueAt(table.getSelectedRow(), 0).toString();
			String newName = currentName;
			
			try {
				// newName starts as the current name, which is already in the list, so the prompt
				// opens at least once. Re-entering the current name leaves the condition true and
				// prompts again.
				while (document.getDestinationList() != null && document.getDestinationList().contains(newName)) {
					// The duplicate warning appears only when the user typed a different name that
					// is already taken, not on the first pass.
					if (!ColorUtil.isEqual(currentName, newName)) {
						MessageDialog.showWarning(viewer, MessageFormat.format(MessageLookup.get("ObjectSameNameWarning"), LabelResources.getString("Destination").toLowerCase())); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					newName = MessageDialog.promptInputWithDefault(viewer, LabelResources.getString("Destination") + ":", newName); //$NON-NLS-1$ //$NON-NLS-2$

					// A blank entry resets to the current name, which keeps the loop running and
					// prompts again.
					if (newName != null && ColorUtil.isBlank(newName)) {
						MessageDialog.showWarning(viewer, MessageLookup.get("NameWarning")); //$NON-NLS-1$
						newName = currentName;
					}
				}
				
				// Renames in the document first, then updates the matching row in the model.
				if (!ColorUtil.isBlank(newName)) {
					DocumentAccess.getDestinations((PdfDocument) document).renameDestination(currentName, newName);
					((ItemsTableModel) table.getModel()).updateItem(currentName, 0, newName);
				}
	
			} catch (Exception e1) {
				MessageDialog.showErrorWithException(viewer, LabelResources.getString("Destinations") + "-" + UiStrings.getString("Rename"), e1.getMessage(), e1);	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Logger.log(e1);
			}
		} else if (e.getActionCommand() == setDestCommand) {
			// Passes the selected row's existing name, so createDestination skips all naming
			// prompts and re-adds that name for the page now shown.
			createDestination(((ItemsTableModel) table.getModel()).getValueAt(table.getSelectedRow(), 0).toString());
		}

	}

	private void createDestination(String destinationName) {
		try {
			com.solvalio.pdf.util.PermissionChecks.checkModify(document);
		} catch (PDFException e1) {
			viewer.showError(null, e1);
			return;
		}
		
		try {
			
			// The page index is zero-based, so one is added for the name and for the table's page
			// column.
			PageView page = (PageView) viewer.getPagePanel();
			int selectedPage = page.getPage().getPageIndex() + 1;
			
			if (destinationName == null) {
				String name = LabelResources.getString("Page") + " " + selectedPage; //$NON-NLS-1$ //$NON-NLS-2$
				int counter = 1;
				// Appends _1, _2 and so on until the name is free. On page 3, with "Page 3" and
				// "Page 3_1" taken, the suggestion becomes "Page 3_2".
				while (document.getDestinationList() != null && document.getDestinationList().contains(name)) {
					name = LabelResources.getString("Page") + " " + selectedPage + "_" + counter;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					counter++;
				}
				destinationName = MessageDialog.promptInputWithDefault(viewer, LabelResources.getString("Destination") + ":", name); //$NON-NLS-1$ //$NON-NLS-2$
				
				// Prompts again while the entered name is taken or is non-null but blank, showing
				// the warning that fits each case.
				while (document.getDestinationList() != null 
						&& (document.getDestinationList().contains(destinationName) || 
								(destinationName != null && 
								ColorUtil.isBlank(destinationName)))) {
					
					if (destinationName != null && ColorUtil.isBlank(destinationName)) {
						MessageDialog.showWarning(viewer, MessageLookup.get("NameWarning")); //$NON-NLS-1$
					} else {
						MessageDialog.showWarning(viewer, MessageFormat.format(MessageLookup.get("ObjectSameNameWarning"), LabelResources.getString("Destination").toLowerCase())); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					destinationName = MessageDialog.promptInputWithDefault(viewer, LabelResources.getString("Destination") + ":", destinationName); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// A blank name ends here without adding anything.
				if (ColorUtil.isBlank(destinationName)) {
					return;
				}
			}
			
			// The catalog is the container that addDestination writes into. Its Pages entry is
			// passed when building the GoTo action for the current page.
			PdfDictionary ds = DocumentAccess.getCatalog((PdfDocument) document);
			DocumentAccess.getDestinations((PdfDocument) document).addDestination(destinationName, ActionUtil.createActionDict(
					new GoToAction(page.getPage()), (PdfDictionary) ds.get("Pages")), ds); //$NON-NLS-1$
			((ItemsTableModel) table.getModel()).updateItem(destinationName, selectedPage, null);
		} catch (Exception e) {
			// Any failure while creating or adding the destination is shown and logged, and the
			// table is left as it was.
			MessageDialog.showErrorWithException(viewer, LabelResources.getString("Destinations"), e.getMessage(), e); //$NON-NLS-1$
			Logger.log(e);
		}
	}

}
