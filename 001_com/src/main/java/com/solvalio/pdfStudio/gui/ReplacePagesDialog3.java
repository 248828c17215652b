package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.edit.ReplaceItem;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Runs the Replace Pages form: asks which pages of the open document to replace and with which
 * pages of another PDF file. The form is shown, modal, when this is built; getReplaceItem then
 * gives the replacement to apply, or null when the form was cancelled or incomplete.
 */
public class ReplacePagesDialog3 {
	private ReplaceItem replaceItem;
	private boolean confirmed;

	public ReplacePagesDialog3(DocumentActions docActions) {
		final ReplacePagesDialog form = new ReplacePagesDialog(docActions.getAppSettings());
		int pageCount = docActions.getDocument().getPDFDocument().getPageCount();
		form.getReplacePagesField().getRangeField().setText(Integer.toString(docActions.getDocument().getPageNumber()));
		form.getWithPagesField().getRangeField().setText("1"); //$NON-NLS-1$
		form.getPageSelector().setFileFilters(new FileFilter[] { new FileNameExtensionFilter("PDF", "pdf") }); //$NON-NLS-1$ //$NON-NLS-2$
		form.getOkButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmed = true;
				form.dispose();
			}
		});
		form.getCancelButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				form.dispose();
			}
		});
		form.setLocationRelativeTo(docActions.getAppSettings());
		form.setVisible(true);

		String path = form.getPageSelector().getPathField().getText();
		int[] replaced = parseRange(form.getReplacePagesField().getRangeField().getText());
		int[] with = parseRange(form.getWithPagesField().getRangeField().getText());
		if (confirmed && path != null && path.length() > 0 && replaced != null && with != null && replaced[1] <= pageCount) {
			replaceItem = new PageReplacement(path, replaced[0], replaced[1], with[0], with[1]);
		}
	}

	public ReplaceItem getReplaceItem() {
		return replaceItem;
	}

	/**
	 * @return true if the page shown, from 1, is still there after the replacement, so the view
	 *         may go back to it.
	 */
	public boolean shouldRestorePage(int pageNumber) {
		return replaceItem != null && pageNumber >= 1;
	}

	/**
	 * @return the first and last page, from 1, of "n" or "n-m"; null if the text is no such range.
	 */
	private static int[] parseRange(String text) {
		try {
			String[] ends = text.trim().split("\\s*-\\s*"); //$NON-NLS-1$
			int from = Integer.parseInt(ends[0]);
			int to = ends.length > 1 ? Integer.parseInt(ends[1]) : from;
			return from >= 1 && to >= from ? new int[] { from, to } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Takes out the replaced pages and puts the copied pages of the other file in their place.
	 */
	private static class PageReplacement extends ReplaceItem {
		private final String path;
		private final int from;
		private final int to;
		private final int withFrom;
		private final int withTo;

		PageReplacement(String path, int from, int to, int withFrom, int withTo) {
			super(path, false);
			this.path = path;
			this.from = from;
			this.to = to;
			this.withFrom = withFrom;
			this.withTo = withTo;
		}

		@Override
		public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
			PdfDocumentReader source = new PdfDocumentReader(path, null);
			if (withTo > source.getPageCount()) {
				throw new PDFException(path + ": " + withFrom + "-" + withTo); //$NON-NLS-1$ //$NON-NLS-2$
			}
			int index = from - 1;
			for (int i = withFrom - 1; i < withTo; i++) {
				PdfPage page = source.getPage(i);
				reader.insertCopiedPage(page, index++);
			}
			// The replaced pages now follow the inserted ones.
			reader.deletePages(index, index + (to - from));
			return null;
		}

		@Override
		public ActionSettings toSettings() {
			ActionSettings settings = new ActionSettings();
			saveTo(settings);
			return settings;
		}
	}
}
