/*
 * Asks for a page range before a batch run and keeps it in fromPage and toPage for subclasses.
 * Cancelling the prompt, text that is not a number, or a bad range all make askOptions return
 * false.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Batch task over a range of pages, numbered from 1, that the user types as "from-to" or as one page.
 */
public abstract class PageRangeTask extends BatchDocumentTask {
	protected int fromPage;
	protected int toPage;
	private final String titleKey;
	private final String promptKey;

	protected PageRangeTask(String titleKey, String promptKey) {
		this.titleKey = titleKey;
		this.promptKey = promptKey;
	}

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString(titleKey);
	}

	@Override
	protected boolean askOptions(Component parent, String title) {
		String range = JOptionPane.showInputDialog(parent, LabelBundle.lookup.getString(promptKey) + " (1-2):", title, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
		if (range == null) {
			return false;
		}
		try {
			// " 3 - 7 " splits into "3" and "7", while "5" gives one part, so the range is 5 to 5.
			// "-3" gives an empty first part, which makes parseInt fail.
			String[] ends = range.trim().split("\\s*-\\s*"); //$NON-NLS-1$
			fromPage = Integer.parseInt(ends[0]);
			toPage = ends.length > 1 ? Integer.parseInt(ends[1]) : fromPage;
		} catch (NumberFormatException e) {
			return false;
		}
		// Rejects 0 and reversed ranges such as "7-3". Nothing here checks the page count.
		return fromPage >= 1 && toPage >= fromPage;
	}
}
