package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.edit.ReplaceItem;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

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
	private PdfDocumentReader pdfDocument;

	public ReplacePagesDialog3(DocumentActions docActions) {
		final ReplacePagesDialog form = new ReplacePagesDialog(docActions.getAppSettings());
		final PdfDocumentReader document = docActions.getDocument().getPDFDocument();
		pdfDocument = document;
		// As in the insert and extract dialogs: the subset combos list all, range, even and odd
		// pages, and the replaced range is checked against the document's pages.
		final PageRangeEditor replaceRange = new PageRangeEditor(form.getReplacePagesField(), document);
		replaceRange.setRange(Integer.toString(docActions.getDocument().getPageNumber()), PageRangeEditor.RANGE_COMMAND);
		new PageRangeEditor(form.getWithPagesField(), null).setRange("1", PageRangeEditor.RANGE_COMMAND); //$NON-NLS-1$
		form.getPageSelector().setFileFilters(new FileFilter[] { new FileNameExtensionFilter("PDF", "pdf") }); //$NON-NLS-1$ //$NON-NLS-2$
		form.getOkButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A range that does not parse, or lies outside the document, keeps the form open.
				try {
					form.getReplacePagesField().getRangeField().commitEdit();
					form.getWithPagesField().getRangeField().commitEdit();
					if (replaceRange.selectedPages(document).isEmpty()) {
						throw new ParseException(form.getReplacePagesField().getRangeField().getText(), 0);
					}
				} catch (ParseException ex) {
					MessageDialog.showWarning(form, Localizer.AnnotationStrings.getString("PrintPageRangeError")); //$NON-NLS-1$
					return;
				}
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
		if (confirmed && path != null && path.length() > 0) {
			replaceItem = new PageReplacement(path, replaceRange.selectedPages(document), form.getWithPagesField().getRangeCombo().getSelectedItem(),
					(List<PageRange>) form.getWithPagesField().getRangeField().getValue());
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
		return replaceItem != null && pageNumber >= 1 && pdfDocument != null && pageNumber <= pdfDocument.getPageCount();
	}

	/**
	 * Takes out the replaced pages and puts the copied pages of the other file in their place: the
	 * n-th replaced page gives way to the n-th chosen page of the other file. Chosen pages left over
	 * follow the last replaced page; replaced pages left over are only taken out.
	 */
	public static class PageReplacement extends ReplaceItem {
		private final String path;
		private final Integer[] replaced;
		private final Object withSubset;
		private final List<PageRange> withRanges;

		public PageReplacement(String path, Set<Integer> replaced, Object withSubset, List<PageRange> withRanges) {
			super(path, false);
			this.path = path;
			this.replaced = replaced.toArray(new Integer[0]);
			this.withSubset = withSubset;
			this.withRanges = withRanges;
		}

		@Override
		public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
			PdfDocumentReader source = new PdfDocumentReader(path, null);
			for (PageRange r : withRanges) {
				if (r.getStart() > source.getPageCount() || r.getEnd() > source.getPageCount()) {
					throw new PDFException(path + ": " + r); //$NON-NLS-1$
				}
			}
			List<Integer> with = new ArrayList<Integer>(PageRangeEditor.pagesFor(source, withSubset, withRanges, 1));
			if (with.isEmpty()) {
				throw new PDFException(path + ": " + withRanges); //$NON-NLS-1$
			}
			// index: where the page being replaced now stands; shift: pages added less pages taken out.
			int index = 0;
			int shift = 0;
			for (int i = 0; i < Math.max(replaced.length, with.size()); i++) {
				if (i < replaced.length) {
					index = replaced[i] - 1 + shift;
				}
				if (i < with.size()) {
					PdfPage page = source.getPage(with.get(i) - 1);
					if (reader.insertCopiedPage(page, index) == null) {
						// not taken in (the demo copy's page cap): the page it was to replace stays
						continue;
					}
					index++;
					shift++;
				}
				if (i < replaced.length) {
					reader.deletePages(index, index);
					shift--;
				}
			}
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
