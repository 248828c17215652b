/*
 * Lists the links that can be made from the text of the open document and, on Make, adds them as
 * link annotations. run must come first: it sets the viewer, document and dialog that every later
 * step reads, and hooks the dialog's buttons to actionPerformed, which sends each button's command
 * to find, make, the row moves or closing. find fills the table model with matching words in page
 * order, and showRow and make both read positions back from that model by row. make groups the new
 * links by page and adds them as a single undoable step.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.history.commands.CompositeCommand;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.edits.AddAnnotationsEdit;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.XfdfUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Auto Create Links: the Auto Create Links dialog finds the web addresses, e-mail addresses and
 * typed text in the document shown and lists them; Make puts a link over each checked row, with
 * the border colour, width and style chosen in the dialog.
 */
public class AutoLinkCreator implements ActionListener {
	// words are the text between white space and brackets, so an address stays whole
	private static final String DELIMITERS = " \t\n\r()<>\"'"; //$NON-NLS-1$
	/**
	 * Action commands set on the dialog's buttons by listen; actionPerformed tells the buttons
	 * apart by these strings.
	 */
	private static final String FIND_COMMAND = "Find"; //$NON-NLS-1$
	private static final String MAKE_COMMAND = "Make"; //$NON-NLS-1$
	private static final String CLOSE_COMMAND = "Close"; //$NON-NLS-1$
	private static final String NEXT_COMMAND = "Next"; //$NON-NLS-1$
	private static final String PREVIOUS_COMMAND = "Previous"; //$NON-NLS-1$
	private static final String SEARCH_TEXT_COMMAND = "SearchText"; //$NON-NLS-1$
	// the style combo's entries and the border styles they give, by their XFDF names
	private static final String[] STYLES = { "Solid", "Dashed", "Underline" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Matched by index with STYLES and the style combo: index 1 (Dashed) gives "dash" and 'D'.
	 * STYLE_NAMES feeds the BS dictionary, STYLE_CODES feeds setBorderStyle.
	 */
	private static final String[] STYLE_NAMES = { "solid", "dash", "underline" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final char[] STYLE_CODES = { 'S', 'D', 'U' };

	private final DocumentActions docActions;
	private AutoLinkDialog dialog;
	private NotesViewer viewer;
	private PdfDocumentReader doc;

	public AutoLinkCreator(DocumentActions docActions) {
		this.docActions = docActions;
	}

	public void run() {
		viewer = docActions.getDocument();
		// With no viewer, or a viewer with no document, run returns before any dialog is built.
		doc = viewer == null ? null : viewer.getDocument();
		if (doc == null) {
			return;
		}
		dialog = AutoLinkDialog.createFor(docActions.getAppSettings());
		dialog.getWebLinksBox().setSelected(true);
		dialog.getEmailLinksBox().setSelected(true);
		for (String style : STYLES) {
			dialog.getStyleCombo().addItem(Messages.getString(style));
		}
		listen(dialog.getFindButton(), FIND_COMMAND);
		listen(dialog.getMakeButton(), MAKE_COMMAND);
		listen(dialog.getCloseButton(), CLOSE_COMMAND);
		listen(dialog.getNextButton(), NEXT_COMMAND);
		listen(dialog.getPreviousButton(), PREVIOUS_COMMAND);
		listen(dialog.getSearchTextBox(), SEARCH_TEXT_COMMAND);
		// Make stays off until find lists at least one row.
		dialog.getMakeButton().setEnabled(false);
		dialog.pack();
		dialog.setLocationRelativeTo(docActions.getAppSettings());
		dialog.setVisible(true);
	}

	private void listen(javax.swing.AbstractButton button, String command) {
		button.setActionCommand(command);
		button.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (FIND_COMMAND.equals(command)) {
			find();
		} else if (MAKE_COMMAND.equals(command)) {
			make();
		} else if (CLOSE_COMMAND.equals(command)) {
			dialog.dispose();
		} else if (NEXT_COMMAND.equals(command)) {
			// getSelectedRow gives -1 when nothing is selected, so Next then shows row 0, while
			// Previous asks for row -2 and showRow ignores it.
			showRow(dialog.getTable().getSelectedRow() + 1);
		} else if (PREVIOUS_COMMAND.equals(command)) {
			showRow(dialog.getTable().getSelectedRow() - 1);
		} else if (SEARCH_TEXT_COMMAND.equals(command)) {
			boolean on = dialog.getSearchTextBox().isSelected();
			dialog.getSearchField().setEnabled(on);
			dialog.getReplaceField().setEnabled(on);
		}
	}

	private AutoLinkDialog.LinkTableModel getModel() {
		return (AutoLinkDialog.LinkTableModel) dialog.getTable().getModel();
	}

	/**
	 * Lists the words of every page that are of a checked kind: web address, e-mail address or
	 * the search text.
	 */
	private void find() {
		boolean web = dialog.getWebLinksBox().isSelected();
		boolean mail = dialog.getEmailLinksBox().isSelected();
		// An unchecked box leaves the search empty, and an empty search turns off the text test
		// below.
		String search = dialog.getSearchTextBox().isSelected() ? dialog.getSearchField().getText().trim() : ""; //$NON-NLS-1$
		boolean caseSensitive = dialog.getCaseSensitiveBox().isSelected();
		int webCount = 0, mailCount = 0, textCount = 0;
		getModel().clear();
		try {
			for (int i = 0; i < doc.getPageCount(); i++) {
				Vector<TextPosition> found = new Vector<TextPosition>();
				for (TextPosition word : doc.getTokenPositions(i, DELIMITERS)) {
					String text = word.getText() == null ? "" : word.getText().trim(); //$NON-NLS-1$
					// Words with no selection shape have no place on the page to put a link, so
					// they are skipped.
					if (word.getPDFSelectionShape() == null || text.length() == 0) {
						continue;
					}
					// Each word is listed at most once. A search match wins over a web address,
					// which wins over an e-mail address, and only the counter of the kind that won
					// goes up.
					if (search.length() > 0 && (caseSensitive ? text.equals(search) : text.equalsIgnoreCase(search))) {
						found.add(word);
						textCount++;
					} else if (web && LinkFinder.isWebAddress(text)) {
						found.add(word);
						webCount++;
					} else if (mail && LinkFinder.isEmailAddress(text)) {
						found.add(word);
						mailCount++;
					}
				}
				getModel().addPositions(found);
			}
		} catch (PDFException ex) {
			// A failure on one page stops the scan. Rows already found stay listed, and the counts
			// below still cover them.
			MessageDialog.showErrorWithException(dialog, dialog.getTitle(), ex.getMessage(), ex);
		}

		dialog.getStatusLabel().setText(webCount + " " + LabelBundle.lookup.getString("WebOccurrences") + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ mailCount + " " + LabelBundle.lookup.getString("EmailOccurrences") //$NON-NLS-1$ //$NON-NLS-2$
				+ (search.length() > 0 ? ", " + textCount + " " + Localizer.AnnotationStrings.getString("TextOccurrences") : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		dialog.getStatusLabel().setVisible(true);
		// The Make button is turned on only when the search found rows. A run with no rows shows
		// the "none found" message instead of selecting a row.
		dialog.getMakeButton().setEnabled(getModel().getRowCount() > 0);
		if (getModel().getRowCount() == 0) {
			MessageDialog.showMessage(dialog, LabelBundle.lookup.getString("NoLinksFound")); //$NON-NLS-1$
		} else {
			showRow(0);
		}
	}

	/**
	 * Selects a row of the list and shows its page.
	 */
	private void showRow(int row) {
		// Out-of-range rows, such as Next on the last row or Previous on the first, leave the
		// selection as it is.
		if (row < 0 || row >= getModel().getRowCount()) {
			return;
		}
		dialog.getTable().setRowSelectionInterval(row, row);
		dialog.getTable().scrollRectToVisible(dialog.getTable().getCellRect(row, 0, true));
		// Position page numbers start at 1, and this value is passed to gotoPage unchanged.
		viewer.gotoPage(getModel().getPosition(row).getPageNumber());
	}

	/**
	 * Puts a link over each checked row; one undo takes them all out.
	 */
	private void make() {
		if (dialog.getTable().isEditing()) {
			// Ends an open cell edit so that a just-typed address or a just-toggled check box is
			// in the model before the rows are read.
			dialog.getTable().getCellEditor().stopCellEditing();
		}
		double width = ((Number) dialog.getBorderWidthSpinner().getValue()).doubleValue();
		// The index is -1 when nothing is selected, and it is raised to 0 so the style falls back
		// to Solid.
		int style = Math.max(0, dialog.getStyleCombo().getSelectedIndex());
		TreeMap<Integer, Vector<LinkAnnotation>> links = new TreeMap<Integer, Vector<LinkAnnotation>>();
		AutoLinkDialog.LinkTableModel model = getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			String uri = (String) model.getValueAt(row, 2);
			// Column 0 holds the check box and column 2 the address. Rows that are unchecked or
			// have a blank address get no link.
			if (!Boolean.TRUE.equals(model.getValueAt(row, 0)) || uri == null || uri.trim().length() == 0) {
				continue;
			}
			TextPosition position = model.getPosition(row);
			int pageIndex = position.getPageNumber() - 1;
			PdfPage page = doc.getPage(pageIndex);
			Rectangle2D r = position.getPDFSelectionShape().getBounds2D();
			LinkAnnotation link = new LinkAnnotation(page.getPageHeight());
			// annotation bounds run down from the top of the page
			link.setBounds(r.getX(), page.getPageHeight() - r.getMaxY(), r.getWidth(), r.getHeight());
			link.setActions(Collections.singletonList(new URIAction(uri.trim())));
			link.setColor(dialog.getBorderColorPicker().getColor());
			link.setLineWidth(width);
			link.setBorderStyle(STYLE_CODES[style]);
			// Only the Dashed style gets a dash pattern, three on and three off.
			link.getDictionary().put("BS", XfdfUtil.borderStyleFrom(STYLE_NAMES[style], String.valueOf(width), style == 1 ? "3,3" : null)); //$NON-NLS-1$ //$NON-NLS-2$
			if (!links.containsKey(pageIndex)) {
				links.put(pageIndex, new Vector<LinkAnnotation>());
			}
			links.get(pageIndex).add(link);
		}
		// one edit per page, undone together
		Vector<UndoEdit> edits = new Vector<UndoEdit>();
		// TreeMap keys come out in ascending order, so the per-page edits are built first page to
		// last.
		for (Integer pageIndex : links.keySet()) {
			AddAnnotationsEdit edit = new AddAnnotationsEdit(links.get(pageIndex), viewer, pageIndex, false);
			edit.setName(LabelBundle.lookup.getString("AutoCreateLinks")); //$NON-NLS-1$
			edits.add(edit);
		}
		// When no row was checked, nothing is added to undo, the document is not marked as
		// changed, and the dialog still closes.
		if (!links.isEmpty()) {
			viewer.getUndoManager().addEdit(new CompositeCommand(edits));
			doc.setModified(true);
			viewer.refresh();
		}
		dialog.dispose();
	}
}
