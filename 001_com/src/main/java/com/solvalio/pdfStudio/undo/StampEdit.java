package com.solvalio.pdfStudio.undo;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.viewer.undo.UndoAction;

import java.util.Hashtable;

/**
 * Applies a document output (a stamp, header and footer, watermark) to every page as one undoable
 * edit. Before the output is first applied, the contents, resources and annotations of each page
 * are kept; undo puts them back, and redo puts back those the output made.
 */
public class StampEdit extends UndoAction {

	private static final String[] KEYS = { "Contents", "Resources", "Annots" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final DocumentOutput item;
	private final PdfDocumentReader reader;
	private final Hashtable<String, Object> params;
	private final ProgressDialog progress;
	private PdfObject[][] before;
	private PdfObject[][] after;

	public StampEdit(DocumentOutput item, PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress) {
		this.item = item;
		this.reader = reader;
		this.params = params;
		this.progress = progress;
	}

	/**
	 * The name the undo and redo buttons show.
	 */
	public void setPresentationName(String name) {
		setName(name);
	}

	@Override
	public void redo() {
		if (after == null) {
			before = keepPages();
			try {
				item.apply(reader, params, progress, null);
			} catch (Exception e) {
				Logger.log(e);
				restorePages(before);
				before = null;
				throw new RuntimeException(e);
			}
			after = keepPages();
		} else {
			restorePages(after);
		}
	}

	@Override
	public void undo() {
		if (before != null) {
			restorePages(before);
		}
	}

	/**
	 * The entries of each page under KEYS; an array is kept as a copy, so entries added to it
	 * later are not in the copy.
	 */
	private PdfObject[][] keepPages() {
		PdfObject[][] pages = new PdfObject[reader.getPageCount()][KEYS.length];
		for (int i = 0; i < pages.length; i++) {
			PdfDictionary dict = OcrUtils.getPageDictionary(reader.getPage(i));
			for (int k = 0; k < KEYS.length; k++) {
				PdfObject value = dict.getRaw(KEYS[k]);
				if (value instanceof PdfArray) {
					PdfArray copy = new PdfArray();
					for (int j = 0; j < ((PdfArray) value).size(); j++) {
						copy.add(((PdfArray) value).getRaw(j));
					}
					value = copy;
				}
				pages[i][k] = value;
			}
		}
		return pages;
	}

	private void restorePages(PdfObject[][] pages) {
		for (int i = 0; i < pages.length && i < reader.getPageCount(); i++) {
			PdfPage page = reader.getPage(i);
			PdfDictionary dict = OcrUtils.getPageDictionary(page);
			for (int k = 0; k < KEYS.length; k++) {
				if (pages[i][k] == null) {
					dict.remove(KEYS[k]);
				} else {
					dict.put(KEYS[k], pages[i][k]);
				}
			}
			OcrUtils.refresh(page);
		}
	}
}
