/*
 * Shows the document's comments in a side-panel list, and adds exporting them as FDF, XFDF, a
 * landscape PDF, highlights or CSV, and printing them as text. Items in the options button's menu
 * carry action command constants, and actionPerformed sends each one to its export or print path;
 * commands it does not know go to the superclass. While the panel is inactive, setDocument only
 * caches the document. The cached document is loaded when the panel becomes active, on a
 * background thread, or synchronously by renderPendingDocument before an export, print, expand or
 * collapse needs the list filled. Both load paths take and clear the cached pair inside a block
 * synchronized on lock.
 */
package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.OverlayableUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.comments.panel.CommentListPanel;
import com.solvalio.notes.menu.NotesPopupMenu;
import com.solvalio.panels.comments.base.CommentsListPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.PageSettings;
import com.solvalio.pdf.markup.MarkupItem;
import com.solvalio.pdf.markup.report.CommentReport;
import com.solvalio.pdf.markup.view.MarkupComponent;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.notes.panels.CommentsPanel;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.forms.menu.FieldContextMenu;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.viewer.toolbar.menu.MenuButton;
import com.solvalio.viewer.toolbar.menu.MenuButtonKind;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CommentExportPanel extends CommentsListPanel implements Printable, CommentsPanel, CommentListPanel {
	/**
	 * These are the action commands set on the options menu items. actionPerformed compares them
	 * by reference, so an item's command must be the same constant that is set here.
	 */
	private static final String highlightsCommand = "ExportHighlights";
	private static final String exportPdfCommand = "ExportPDF";
	private static final String printTextCommand = "PrintText";
	private static final String exportCsvCommand = "ExportCSV";

	/**
	 * Holds the text lines of the printed report, one inner vector per page. It is built on the
	 * first print call of a job and set back to null once the job asks for a page past the last
	 * one.
	 */
	private Vector<Vector<CommentReport.Line>> printLines = null;
	/**
	 * Holds a document passed to setDocument while the panel was inactive, until it is loaded; it
	 * is null when nothing is waiting. pendingSettings is kept and cleared together with it.
	 */
	private IPDFDocument pendingDocument;
	private PageSettings pendingSettings;
	private final Object lock = new Object();

	public CommentExportPanel(Viewer viewer, SidePanel sidePanel, JPanel searchButtonsPanel, JPanel numberField) {
		super(viewer, sidePanel, searchButtonsPanel, numberField);
		// This runs after the superclass constructor. getOptionsButton creates the button on first
		// use, so the menu items exist at this point.
		registerActionCommands();
	}

	/**
	 * Gives each export item of the options button its command and adds this panel as its
	 * listener. The casts hold because getOptionsButton creates a CommentOptionsButton. The
	 * settings item uses the inherited settingsCommand, which actionPerformed passes on to the
	 * superclass.
	 */
	private void registerActionCommands() {
		((CommentOptionsButton) getOptionsButton()).getExportHighlightsItem().setActionCommand(highlightsCommand);
		((CommentOptionsButton) getOptionsButton()).getExportHighlightsItem().addActionListener(this);

		((CommentOptionsButton) getOptionsButton()).getExportPdfItem().setActionCommand(exportPdfCommand);
		((CommentOptionsButton) getOptionsButton()).getExportPdfItem().addActionListener(this);

		((CommentOptionsButton) getOptionsButton()).getPrintTextItem().setActionCommand(printTextCommand);
		((CommentOptionsButton) getOptionsButton()).getPrintTextItem().addActionListener(this);

		((CommentOptionsButton) getOptionsButton()).getExportCsvItem().setActionCommand(exportCsvCommand);
		((CommentOptionsButton) getOptionsButton()).getExportCsvItem().addActionListener(this);
		
		((CommentOptionsButton) getOptionsButton()).getSettingsItem().setActionCommand(settingsCommand);
		((CommentOptionsButton) getOptionsButton()).getSettingsItem().addActionListener(this);
	}

	@Override
	protected void buildOptionsMenu() {
		JMenu mbMenu = ((CommentOptionsButton) getOptionsButton()).getViewMenu();
		mbMenu.add(new JPopupMenu.Separator(), 0);
		mbMenu.add(getCollapseAllItem(), 0);
		mbMenu.add(getExpandAllItem(), 0);
	}
	
	/**
	 * Creates the context menu on first use and stores it in the inherited commentTool field. The
	 * cast requires the viewer to be a NotesViewer.
	 */
	private FieldContextMenu getCommentTool() {
		if (commentTool == null)
			commentTool = new FieldContextMenu((NotesViewer) viewer);
		
		return (FieldContextMenu) commentTool;
	}

	@Override
	public NotesPopupMenu getPopupMenu() {
		return getCommentTool().getPopupMenu();
	}

	@Override
	public void showPopupMenu(MarkupComponent fa, MouseEvent e) {
		getCommentTool().showPopupMenu(fa, e);
	}

	@Override
	public MenuButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new CommentOptionsButton(MenuButtonKind.POPUP, false);
			optionsButton.setToolTipText(Localizer.AnnotationStrings.getString("Options"));
			optionsButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
		}

		return optionsButton;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == highlightsCommand) {
			try {
				CommentReport.exportHighlights(viewer);
			} catch (Exception x) {
				Logger.log(x);
				MessageDialog.showErrorWithException(viewer, Localizer.AnnotationStrings.getString("ExportComments"), x.getMessage(), x);
			}
		} else if (ae.getActionCommand() == exportPdfCommand) {
			try {
				exportCommentsPdf();
			} catch (Exception x) {
				Logger.log(x);
				MessageDialog.showErrorWithException(viewer, Localizer.AnnotationStrings.getString("ExportComments"), x.getMessage(), x);
			}
		} else if (ae.getActionCommand() == printTextCommand) {
			try {
				printComments();
			} catch (Exception x) {
				Logger.log(x);
				MessageDialog.showErrorWithException(viewer, Localizer.AnnotationStrings.getString("Printing"), x.getMessage(), x);
			}
		} else if (ae.getActionCommand() == exportCsvCommand) {
			CommentReport.exportCsv(viewer);
		} else
			super.actionPerformed(ae);
	}

	/**
	 * Writes the document's comments to an FDF file the user chooses.
	 */
	@Override
	public void exportFdf() {
		exportComments("fdf"); //$NON-NLS-1$
	}

	/**
	 * Writes the document's comments to an XFDF file the user chooses.
	 */
	@Override
	public void exportXfdf() {
		exportComments("xfdf"); //$NON-NLS-1$
	}

	/**
	 * Asks for a file of the extension, named after the document, and writes the comments to it
	 * as FDF or XFDF; a failure is shown to the user.
	 */
	private void exportComments(String extension) {
		PdfDocumentReader doc = viewer.getOpenDocument();
		if (doc == null) {
			return;
		}
		// The suggested name is the open file's base name with the extension appended, and the
		// dialog offers only files of that extension.
		File file = FileDialogUtils.chooseFileToOpen(viewer, FileDialogUtils.getBaseName(viewer.getFile(), false) + "." + extension, true, FileDialogUtils.MODE_SAVE, new String[] { extension }, extension); //$NON-NLS-1$
		if (file == null) {
			return;
		}
		try {
			// Any extension other than fdf is written as XFDF.
			if ("fdf".equals(extension)) { //$NON-NLS-1$
				doc.exportFdfFile(file.getAbsolutePath());
			} else {
				doc.exportXfdfFile(file.getAbsolutePath());
			}
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorWithException(viewer, Localizer.AnnotationStrings.getString("ExportComments"), e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Write all comments to a PDF File. This method will prompt for a file name.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */
	public void exportCommentsPdf() throws PDFException, IOException {
		// Loads a cached document first, so that hasComments and the component painted below
		// reflect the current document.
		renderPendingDocument();
		if (!hasComments()) {
			return;
		}
		
		File file = FileDialogUtils.chooseFileToOpen(viewer, FileDialogUtils.getBaseName(viewer.getDocument().getFile(), false) + " Comments.pdf", true, FileDialogUtils.defaultDirectory, new String[] { "pdf" }, "pdf");
		if (file == null) {
			return;
		}
		
		// 11 inch x 8.5 inch
		double pageWidth = 11 * 72;
		// At 72 points per inch, this is a landscape page of 792 by 612 points.
		double pageHeight = 8.5 * 72;
		
		// Called again after the file dialog, so that a document setDocument cached while the
		// dialog was open is loaded before painting.
		renderPendingDocument();
		// The comments are painted onto pages of a new blank document, which is then saved to the
		// chosen file.
		PdfDocumentReader reader = StudioApp.createNewDocument();
		paintComponentToPage(getCommentsComponent(), reader, pageWidth, pageHeight);

		reader.saveToFile(file.getAbsolutePath());
	}

	/**
	 * Paints comp onto as many new pages of reader as its height needs. It scales comp so its
	 * width fills the page inside 72-point margins, and paints one vertical slice per page. On a
	 * 792 by 612 page the printable area is 648 by 468. A component 1296 wide and 2000 high gets a
	 * scale of 0.5, and each page shows 936 component pixels. Slices start at 0, 936 and 1872,
	 * giving three pages. The loop always adds at least one page.
	 */
	public static void paintComponentToPage(Component comp, PdfDocumentReader reader, double pageWidth, double pageHeight) throws PDFException {

		boolean more = true;
		int translateY = 0;
		double passWidth = pageWidth;
		double passHeight = pageHeight;
		
		int xRight = 72;
		int xLeft = 72;
		int yTop = 72;
		int yBottom = 72;

		// Until we print the entire component
		while (more) {
			Graphics2D  g2 = reader.addBlankPage(passWidth, passHeight).createGraphics();

			// Get the max height and width for this print pass
			double iMaxWidth = passWidth - (xRight + xLeft);
			double iMaxHeight = passHeight - (yTop + yBottom);

			// Scale so the component's width fits the page
			double scaleForAllToFit = (iMaxWidth / comp.getWidth());

			// Scales first, then translates in scaled units. Dividing the 72-point margins by the
			// scale places them 72 points in on the page, and subtracting translateY moves the
			// current slice up to the top margin.
			g2.scale(scaleForAllToFit, scaleForAllToFit);
			g2.translate(xLeft / scaleForAllToFit, yTop / scaleForAllToFit - translateY);

			// Determine how much we can render at one time
			int clipX = 0;
			int clipY = translateY;
			int clipW = comp.getWidth();
			// Clips to the slice in component coordinates. Its height is the printable height
			// converted by the width ratio: 1296 × 468 / 648 = 936 in the example. Content past
			// the bottom margin is therefore not drawn on this page.
			int clipH = (int) (comp.getWidth() * iMaxHeight / iMaxWidth);

			g2.setClip(clipX, clipY, clipW, clipH);

			// Paint the component
			comp.paint(g2);

			// Move to the next page
			translateY = (int) (translateY + iMaxHeight / scaleForAllToFit);

			more = translateY < comp.getHeight();
		}
	}

	/**
	 * Print all the comments to a printer
	 * 
	 * @throws PrinterException
	 */
	public void printComments() throws PrinterException {
		renderPendingDocument();
		if (!hasComments()) { return; }

		PrinterJob printJob = PrinterJob.getPrinterJob();

		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.PORTRAIT);

		printJob.setPrintable(this, pf);

		// Set the document name
		printJob.setJobName(FileDialogUtils.getBaseName(viewer.getDocument().getFile(), false) + " Comments");

		// Display the page dialog, if we say they can print then print
		if (printJob.printDialog()) {
			printJob.print();
		}
	}

	/**
	 * Print a page of comments to a printer.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int iPage) throws PrinterException {
		// The print system may call print several times for the same page. The report is therefore
		// laid out into pages once, on the first call, and reused by later calls.
		if (printLines == null) {
			// CommentReport writes the full text report into this in-memory stream. The resulting
			// string is then broken into positioned lines per page for the given graphics and page
			// format.
			try (ByteArrayOutputStream errors = new ByteArrayOutputStream();) {
				CommentReport.writeText(viewer.getDocument(), errors, null);
				printLines = CommentReport.layoutLines(graphics, pageFormat, errors.toString());
			} catch (Exception x) {
				// A failure is reported through the viewer and ends the job by answering that no
				// such page exists. printLines stays null.
				viewer.handleException(x.getMessage(), x);
				x.printStackTrace();
				return NO_SUCH_PAGE;
			}
		}

		// Determine if we are done printing
		if (iPage >= printLines.size()) {
			// Reset so the next print job lays out the lines again
			printLines = null;

			return NO_SUCH_PAGE;
		}

		Vector<CommentReport.Line> vLinesOnPage = printLines.get(iPage);
		for (int iLine = 0; iLine < vLinesOnPage.size(); iLine++) {
			CommentReport.Line text = vLinesOnPage.get(iLine);
			graphics.drawString(text.text, text.x, text.y);
		}

		return Printable.PAGE_EXISTS;
	}

	@Override
	protected Component createSearchComponent() {
		// Wraps the search field in a clearable field, and pins its preferred, minimum and maximum
		// sizes to one dimension so layouts neither stretch nor shrink it.
		Component search = MenuBuilder.createClearableField(getSearchField(), true);

		Dimension dim = getSearchFieldSize();
		search.setPreferredSize(dim);
		search.setMinimumSize(dim);
		search.setMaximumSize(dim);

		return search;
	}

	@Override
	public JTextField getSearchField() {
		if (searchField == null) {
			// Each repaint of the field also repaints the overlay attached through
			// OverlayableUtils, so decorations drawn over the field stay in step with it.
			searchField = new HintTextField() {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					super.repaint(tm, x, y, width, height);
					OverlayableUtils.repaintOverlayable(this);
				}
			};
			searchField.setHint(Localizer.AnnotationStrings.getString("Find"));
			// Swing's size-variant client property asks the look and feel for the small control
			// size. updateUI reapplies the look and feel so the property takes effect.
			searchField.putClientProperty("JComponent.sizeVariant", "small");
			searchField.updateUI();
			
			// This panel handles typing through its key and document listeners.
			searchField.addKeyListener(this);
			searchField.getDocument().addDocumentListener(this);
		}

		return searchField;
	}
	
	@Override
	public void setDocument(IPDFDocument doc, PageSettings pageSettings) {
		// Only a non-null document is cached while the panel is inactive. A null document, and any
		// document while the panel is active, goes straight to the superclass, so clearing is
		// never deferred.
		if (doc != null && !isPanelActive()) {
			// Panel isn't active. Cache doc for later rendering
			pendingDocument = doc;
			pendingSettings = pageSettings;
		} else {
			super.setDocument(doc, pageSettings);
		}
		
	}
	
	@Override
	public void setPanelActive(boolean update) {
		// On activation with a cached document, the cached pair is copied into locals and the
		// fields are cleared before the load starts. A second activation therefore finds nothing
		// to load.
		super.setPanelActive(update);
		if (update && pendingDocument != null) {
			UsageStats.commentPanelLoads ++;
			synchronized (lock) {
				
				IPDFDocument renderDocument = pendingDocument;
				PageSettings renderSettings = pendingSettings;
				
				pendingDocument = null;
				pendingSettings = null;
				
				// Captures the current selection before loading. It is selected again on the event
				// thread after super.setDocument returns on the background thread; an empty
				// selection is left as it is.
				Vector<MarkupItem> highlights = ((NotesViewer) viewer).getSelectionManager().getSelection();

				// Load the cached document in the background, then restore the selection.
				Thread renderThread = new Thread(() -> {
					super.setDocument(renderDocument, renderSettings);
					SwingUtilities.invokeLater(() ->  {
						if (highlights.size() > 0) {
							Object os [] = highlights.toArray();
							((NotesViewer) viewer).getSelectionManager().selectAll(os);
						}
					});
				});
				renderThread.start();
			}
		}
	}
	
	@Override
	public boolean isLoading() {
		// Returns true only while a document is waiting in the cache.
		if (pendingDocument != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void clearDocument() {
		super.clearDocument();
		
		// Also drops any cached document, so a later activation does not load it.
		pendingDocument = null;
		pendingSettings = null;
	}
	
	void renderPendingDocument() {
		// Loads a cached document synchronously on the calling thread, then validates the panel so
		// its components have current sizes before they are painted, printed or expanded. When
		// nothing is cached, it does nothing.
		if (pendingDocument != null) {
			synchronized (lock) {
				super.setDocument(pendingDocument, pendingSettings);
				validate();
				pendingDocument = null;
				pendingSettings = null;
			}
		}
	}
	
	@Override
	public void expandAll() {
		// Runs later on the event thread, where the cached document is loaded before the tree is
		// expanded; collapseAll follows the same order.
		SwingUtilities.invokeLater(() -> {
			renderPendingDocument();
			super.expandAll();
		});
	}
	
	@Override
	public void collapseAll() {
		SwingUtilities.invokeLater(() -> {
			renderPendingDocument();
			super.collapseAll();
		});
	}
}
