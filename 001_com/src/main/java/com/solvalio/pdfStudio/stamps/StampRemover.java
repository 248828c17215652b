/*
 * Removes stamps from a list of pages as one undoable edit. process asks each page to remove its
 * stamps and keeps only the pages that changed. undo and redo then set the content of those pages
 * back to what they held before or after the removal, so process must run first.
 */
package com.solvalio.pdfStudio.stamps;

import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

import java.util.Vector;

/**
 * Removes the stamps of its pages, as an edit that undo takes back.
 */
public class StampRemover implements UndoEdit {
	private final Vector<StampRemovalPage> pages;
	private final Vector<StampRemovalPage> changed = new Vector<StampRemovalPage>();
	private String presentationName;

	public StampRemover(Vector<StampRemovalPage> pages) {
		this.pages = pages;
	}

	/**
	 * Removes the stamps from every page.
	 */
	public void process() throws PDFException {
		// Cleared first, so a second call to process records only the pages that run changed.
		changed.clear();
		for (StampRemovalPage page : pages) {
			if (page.remove()) {
				changed.add(page);
			}
		}
	}

	/**
	 * @return true if process removed anything
	 */
	public boolean isChanged() {
		return !changed.isEmpty();
	}

	public void setPresentationName(String presentationName) {
		this.presentationName = presentationName;
	}

	@Override
	public String getName() {
		return presentationName;
	}

	@Override
	public void undo() {
		try {
			// An exception stops the loop, so pages after the failing one keep their current
			// content, and the error is only logged.
			for (StampRemovalPage page : changed) {
				page.restore();
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	public void redo() {
		try {
			for (StampRemovalPage page : changed) {
				page.reapply();
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
}
