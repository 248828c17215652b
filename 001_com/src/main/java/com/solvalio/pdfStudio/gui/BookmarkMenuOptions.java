/*
 * Adds bookmark tools to the bookmark side panel: export the bookmark tree into a new PDF, print
 * it as indented text, pick a default zoom and turn line wrapping on or off. Menu items are built
 * lazily in their getters and reach actionPerformed through fixed action-command strings; the zoom
 * items use their own listener instead. The default zoom and the wrap flag live in the frame
 * controller's settings, which the popup listeners and isWrapEnabled read back each time they are
 * needed. registerListeners casts the options button to BookmarkOptionsButton, which works because
 * the getOptionsButton override builds that type.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.logging.Logger;
import com.solvalio.panels.side.bookmarks.BookmarkPanelBase;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.view.PageZoom;
import com.solvalio.pdf.view.Zoom;
import com.solvalio.pdfStudio.util.StudioMessages;
import com.solvalio.pdfStudio.util.TextPrinter;
import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.bookmarks.BookmarkNode;
import javax.swing.JTree;
import com.solvalio.viewer.panes.shared.ButtonType;
import com.solvalio.viewer.panes.shared.MenuButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class BookmarkMenuOptions extends BookmarkPanelBase {

	/**
	 * Action commands that route the export and print menu items into actionPerformed.
	 */
	private static final String	EXPORT_ACTION	= "ExportPDF";						//$NON-NLS-1$
	private static final String	PRINT_ACTION	= "PrintText";						//$NON-NLS-1$

	/**
	 * Zoom menu parts, created on first use by getZoomMenu; zoomGroup exists only after that call.
	 */
	private JMenu										zoomMenu;
	private JCheckBoxMenuItem						noChangeItem;
	private JCheckBoxMenuItem						currentPageItem;
	private JCheckBoxMenuItem						fitPageItem;
	private JCheckBoxMenuItem						actualSizeItem;
	private JCheckBoxMenuItem						fitWidthItem;
	private JCheckBoxMenuItem						fitHeightItem;
	private ButtonGroup								zoomGroup;
	private static final String	WRAP_ACTION		= "WrapLines";		//$NON-NLS-1$
	private JCheckBoxMenuItem													wrapItem;

	public BookmarkMenuOptions(JTree l, DocumentFrame f, SidePanel zoomPanel, JPanel zoomAction) {
		super(l, f, zoomPanel, zoomAction);
		// Runs after the base constructor, so the overridden getOptionsButton can build the button
		// and its menus here if the base has not already done so.
		registerListeners();
	}

	private void registerListeners() {
		((BookmarkOptionsButton) getOptionsButton()).getExportItem().setActionCommand(EXPORT_ACTION);
		((BookmarkOptionsButton) getOptionsButton()).getExportItem().addActionListener(this);
		((BookmarkOptionsButton) getOptionsButton()).getPrintItem().setActionCommand(PRINT_ACTION);
		((BookmarkOptionsButton) getOptionsButton()).getPrintItem().addActionListener(this);

		// The print settings and print preview items are shown or hidden on every opening of the
		// actions menu, so a change to the print-dialog setting takes effect without rebuilding
		// the menu.
		getActionsButton().getMenu().addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				boolean bShowSolvalioPrintDialog = ((DocumentFrame) frame).getController().settings().getPrintSettings().isSolvalioPrintDialog();
				getActionsButton().getPrintSettingsItem().setVisible(bShowSolvalioPrintDialog);
				getActionsButton().getPrintPreviewItem().setVisible(bShowSolvalioPrintDialog);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/**
	 * Suggests the PDF's base name plus " Bookmarks" as the file name, then paints the tree
	 * component onto a 612 by 792 page of a new document and saves it there.
	 */
	public void exportBookmarks() throws PDFException, IOException {
		if (hasDocument()) {
			String filename = FileDialogUtils.getBaseName(pdfDocument)
			+ " Bookmarks"; //$NON-NLS-1$

			File target = FileDialogUtils.chooseFileToOpen(frame, filename, true, FileDialogUtils.lastDirectory,
					new String[] { "pdf" }, //$NON-NLS-1$
					"pdf"); //$NON-NLS-1$

			// A null result means the dialog was cancelled, so nothing is written or counted.
			if (target == null) {
				return;
			}

			UsageStats.exportCount++;
			PdfDocumentReader bookmarkDoc = StudioApp.createNewDocument();
			try {
				CommentExportPanel.paintComponentToPage(getTree(), bookmarkDoc, 612.0, 792.0);

				bookmarkDoc.saveToFile(target.getAbsolutePath());
			} finally {
				// Closes the new document even when painting or saving throws; the exception still
				// reaches actionPerformed.
				bookmarkDoc.close();
			}
		}
	}

	/**
	 * Prints the tree as one indented text line per bookmark, depth first; the root node itself is
	 * never printed. Nothing is printed if there is no document or no root.
	 */
	public void printBookmarks() throws PrinterException {
		if (hasDocument()) {
			BookmarkNode root = (BookmarkNode) getTree().getModel().getRoot();
			if (root != null) {
				UsageStats.printCount++;
				TextPrinter document = new TextPrinter();

				addBookmarkLines(document, root, 0);

				PrinterJob printJob = PrinterJob.getPrinterJob();
				PageFormat pf = new PageFormat();
				pf.setOrientation(PageFormat.PORTRAIT);
				printJob.setPrintable(document, pf);
				printJob.setJobName(FileDialogUtils.getBaseName(pdfDocument)
						+ " Bookmarks"); //$NON-NLS-1$
				// printDialog returns false when the user cancels, and the job is then dropped.
				if (printJob.printDialog()) {
					printJob.print();
				}
			}
		}
	}

	/**
	 * Pre-order walk with each level one step deeper: a root holding A (with child A1) and then B
	 * gives A at level 0, A1 at level 1 and B at level 0.
	 */
	private void addBookmarkLines(TextPrinter document, BookmarkNode node, int level) {
		for (Bookmark child : node.getChildren()) {
			document.getItems().add(document.new IndentedText(((BookmarkNode) child).getDisplayText(pdfDocument), level));
			addBookmarkLines(document, (BookmarkNode) child, level + 1);
		}

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == EXPORT_ACTION) {
			try {
				exportBookmarks();
			} catch (Exception e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(frame, PdfMessages.bundle.getString("BookmarkExportError"), e.getMessage(), e); //$NON-NLS-1$
			}
		} else if (evt.getActionCommand() == PRINT_ACTION) {
			try {
				printBookmarks();
			} catch (Exception e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(frame, PdfMessages.bundle.getString("BookmarkExportError"), e.getMessage(), e); //$NON-NLS-1$
			}
		} else if (evt.getActionCommand() == WRAP_ACTION) {
			((DocumentFrame) frame).getController().settings().setWrapBookmarks(getWrapItem().isSelected());

			// With wrapping on, the horizontal scroll bar is removed so long titles wrap; updateUI
			// resets the tree's UI delegate so its rows are laid out again for the new width rule.
			scrollPane.setHorizontalScrollBarPolicy(isWrapEnabled() ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			getTree().updateUI();
		} else {
			super.actionPerformed(evt);
		}
	}

	@Override
	public MenuButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new BookmarkOptionsButton(ButtonType.OPTIONS, true);
			optionsButton.setToolTipText(PdfMessages.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
			optionsButton.getPopupMenu().addSeparator();
			optionsButton.getPopupMenu().add(getOptionsItem());
			optionsButton.getPopupMenu().add(getToggleItem());
			optionsButton.getPopupMenu().addSeparator();
			optionsButton.getPopupMenu().add(getZoomMenu());
			optionsButton.getPopupMenu().addSeparator();
			optionsButton.getPopupMenu().add(getWrapItem());
			optionsButton.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// Resyncs the check mark with the stored setting each time the menu opens,
					// since the setting can change elsewhere.
					getWrapItem().setSelected(isWrapEnabled());
				}
			});
		}

		return optionsButton;
	}

	/**
	 * Checks the zoom item whose action command equals the stored default as text; for example a
	 * stored 2 matches the item with command "2". The button group clears the others, and if
	 * nothing matches the selection is left unchanged.
	 */
	public void selectCurrentZoom() {
		for (Component c : getZoomMenu().getMenuComponents()) {
			if (ColorUtil.isEqual(((JCheckBoxMenuItem) c).getActionCommand(), String.valueOf(((DocumentFrame) frame).getController().settings().getDefaultBookmarkZoom()))) {
				((JCheckBoxMenuItem) c).setSelected(true);
				break;
			}
		}
	}

	/**
	 * Groups the six items so that only one can be checked. Their shared listener parses the
	 * action command to an int, saves it as the default bookmark zoom and resets the tool states.
	 */
	private JMenu getZoomMenu() {
		if (zoomMenu == null) {
			zoomMenu = new JMenu(StudioMessages.INSTANCE.getString("SetDefaultZoom")); //$NON-NLS-1$

			zoomMenu.add(getNoChangeItem());
			zoomMenu.add(getCurrentPageItem());
			zoomMenu.add(getFitPageItem());
			zoomMenu.add(getActualSizeItem());
			zoomMenu.add(getFitWidthItem());
			zoomMenu.add(getFitHeightItem());

			zoomGroup = new ButtonGroup();
			zoomGroup.add(getNoChangeItem());
			zoomGroup.add(getCurrentPageItem());
			zoomGroup.add(getFitPageItem());
			zoomGroup.add(getActualSizeItem());
			zoomGroup.add(getFitWidthItem());
			zoomGroup.add(getFitHeightItem());

			ActionListener zoomListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((DocumentFrame) frame).getController().settings().setDefaultBookmarkZoom(Integer.valueOf(e.getActionCommand()));
					((DocumentFrame) frame).getController().resetToolStates();
				}
			};

			getNoChangeItem().addActionListener(zoomListener);
			getCurrentPageItem().addActionListener(zoomListener);
			getFitPageItem().addActionListener(zoomListener);
			getActualSizeItem().addActionListener(zoomListener);
			getFitWidthItem().addActionListener(zoomListener);
			getFitHeightItem().addActionListener(zoomListener);
		}
		return zoomMenu;
	}

	/**
	 * 
	 * @return a JCheckBoxMenuItem that represents no zoom change
	 */
	private JCheckBoxMenuItem getNoChangeItem() {
		if (noChangeItem == null) {
			noChangeItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ZoomNoChange")); //$NON-NLS-1$
			// Each item's action command is the integer that is saved as the default zoom and
			// later read by getTargetZoom.
			noChangeItem.setActionCommand("0"); //$NON-NLS-1$
		}
		return noChangeItem;
	}

	private JCheckBoxMenuItem getCurrentPageItem() {
		if (currentPageItem == null) {
			currentPageItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("PageCurrent")); //$NON-NLS-1$
			// getTargetZoom handles -1 on its own and keeps the frame's current zoom.
			currentPageItem.setActionCommand("-1"); //$NON-NLS-1$
		}
		return currentPageItem;
	}

	/**
	 * 
	 * @return a JCheckBoxMenuItem that represents fit to page
	 */
	private JCheckBoxMenuItem getFitPageItem() {
		if (fitPageItem == null) {
			fitPageItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ZoomFitPage")); //$NON-NLS-1$
			fitPageItem.setActionCommand("1"); //$NON-NLS-1$
		}
		return fitPageItem;
	}

	/**
	 * @return a JCheckBoxMenuItem that represents 100% zoom.
	 */
	private JCheckBoxMenuItem getActualSizeItem() {
		if (actualSizeItem == null) {
			actualSizeItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ActualSize")); //$NON-NLS-1$
			// getTargetZoom treats 4 specially and forces a scale of 1.0.
			actualSizeItem.setActionCommand("4"); //$NON-NLS-1$
		}
		return actualSizeItem;
	}

	/**
	 * @return a JCheckBoxMenuItem that represents fit to width
	 */
	private JCheckBoxMenuItem getFitWidthItem() {
		if (fitWidthItem == null) {
			fitWidthItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ZoomFitWidth")); //$NON-NLS-1$
			fitWidthItem.setActionCommand("2"); //$NON-NLS-1$
		}
		return fitWidthItem;
	}

	/**
	 * @return a JCheckBoxMenuItem that represents fit to height
	 */
	private JCheckBoxMenuItem getFitHeightItem() {
		if (fitHeightItem == null) {
			fitHeightItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ZoomFitHeight")); //$NON-NLS-1$
			fitHeightItem.setActionCommand("3"); //$NON-NLS-1$
		}
		return fitHeightItem;
	}

	@Override
	public void menuItemToggled(JCheckBoxMenuItem alj) {
		((DocumentFrame) frame).getController().syncMenuItemSelection(getToggleItem());
	}

	@Override
	protected Zoom getTargetZoom() {
		int zoomType = Integer.valueOf(zoomGroup.getSelection().getActionCommand()).intValue();
		if (zoomType == -1) {
			return new Zoom(frame.getZoom() / 100.0);
		} else {
			PageZoom newZoom = new PageZoom(pdfDocument.getIPage(frame.getPageNumber() - 1), zoomType);
			// zoom type 4 is actual size
			if (zoomType == 4) {
				newZoom.setScale(1.0);
			}
			return newZoom;
		}
	}

	public JCheckBoxMenuItem getWrapItem() {
		// Action events from this item come back to actionPerformed under WRAP_ACTION.
		if (wrapItem == null) {
			wrapItem = new JCheckBoxMenuItem(StudioMessages.INSTANCE.getString("WrapBookmarks")); //$NON-NLS-1$
			wrapItem.addActionListener(this);
			wrapItem.setActionCommand(WRAP_ACTION);
		}

		return wrapItem;
	}

	@Override
	protected boolean isWrapEnabled() {
		// Returns true, meaning wrap, while the controller or its settings are not yet available.
		if (((DocumentFrame) frame).getController() != null && ((DocumentFrame) frame).getController().settings() != null) {
			return ((DocumentFrame) frame).getController().settings().isWrapBookmarks();
		}

		return true;
	}

	@Override
	public void updateState(boolean state) {
		// Applies the same scroll bar rule as the wrap action after the base update; scrollPane
		// can still be null at this point.
		super.updateState(state);
		if (scrollPane != null) {
			scrollPane.setHorizontalScrollBarPolicy(isWrapEnabled() ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
	}
}
