package com.solvalio.editor;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.ui.TextTool;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Tags the text selected in a document frame's pages: the text operators that show the selected
 * words are put in marked-content sequences, as the tag marking tool does for a dragged
 * rectangle.
 */
public class TagEditor {

	private final DocumentFrame frame;

	private TagEditor(DocumentFrame frame) {
		this.frame = frame;
	}

	public static TagEditor forDocument(DocumentFrame frame) {
		return new TagEditor(frame);
	}

	/**
	 * Marks the text selected on the current page with the tag: "Artifact" keeps it out of the
	 * structure tree. Nothing happens without a text selection.
	 */
	public void tagSelection(String tag) throws PDFException {
		if (!(frame.getActiveTool() instanceof TextTool) || frame.getDocument() == null) {
			return;
		}
		String selectedText = ((TextTool) frame.getActiveTool()).getSelectedText();
		if (selectedText.length() == 0) {
			return;
		}
		PdfDocumentReader document = frame.getDocument();
		int pageIndex = frame.getCurrentPageIndex();
		OcrDocument page = document.getPage(pageIndex);

		// The selection is the page's words in reading order; the selected words are matched with
		// the first run of consecutive page words that shows them all.
		List<TextPosition> selectedWords = new ArrayList<TextPosition>();
		Vector<TextPosition> words = document.getWordPositions(pageIndex);
		String[] selected = selectedText.split(" "); //$NON-NLS-1$
		int next = 0;
		if (words != null) {
			for (int start = 0; start + selected.length <= words.size(); start++) {
				next = 0;
				while (next < selected.length && selected[next].equals(words.get(start + next).getText())) {
					next++;
				}
				if (next == selected.length) {
					selectedWords.addAll(words.subList(start, start + next));
					break;
				}
			}
			// a rectangle over parts of several lines leaves out the words between: match in order
			if (selectedWords.isEmpty()) {
				next = 0;
				for (TextPosition word : words) {
					if (next < selected.length && selected[next].equals(word.getText())) {
						selectedWords.add(word);
						next++;
					}
				}
			}
		}

		// Page items and words are measured in the same page space. An item is marked where it
		// touches a selected word and shows part of it, so text drawn across the words (such as a
		// large diagonal overlay) stays as it is.
		Set<Integer> operators = new TreeSet<Integer>();
		for (PageItem item : PageItems.collect(page)) {
			if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() >= 0 && item.getBounds() != null) {
				Rectangle2D bounds = item.getBounds().getBounds2D();
				String text = ((PageItems.Text) item).getText().trim();
				for (TextPosition word : selectedWords) {
					if (text.length() > 0 && word.getPDFSelectionShape().intersects(bounds)
							&& (text.contains(word.getText()) || word.getText().contains(text))) {
						operators.add(Integer.valueOf(((PageItems.Text) item).getOperatorIndex()));
						break;
					}
				}
			}
		}
		if (operators.isEmpty()) {
			return;
		}
		PageItems.markTextOperators(page, operators, "/" + tag + " BMC"); //$NON-NLS-1$ //$NON-NLS-2$
		OcrUtils.refresh(page);
		document.setModified(true);
	}
}
