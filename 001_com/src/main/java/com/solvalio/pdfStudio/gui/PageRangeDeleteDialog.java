package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.tools.SplitOptionsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * 
 * Small dialog to prompt user for the pages that are to be removed from
 * the document.
 * 
 * 
 */
public class PageRangeDeleteDialog extends CopyrightPanelBase implements ActionListener {
	/**
	 * Dialog containing the panel taking user input
	 */
	private DeletePagesDialog dialog;

	/**
	 * Cached PDFReader necessary to gain access to various document features
	 */
	private PdfDocumentReader document;

	/**
	 * Controls the various ways of selecting page range and converting the
	 * these selections to an index set
	 */
	private PageRangeEditor pageRangeFilter = null;

	/**
	 * Will be set as a return value for this dialog; set on the deletion's thread, so volatile
	 */
	private volatile int result = BaseDialog.CANCEL_RESULT;

	private DeletePagesSettings settings;

	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	private static final String PAGE_RANGE_COMMAND = "PageRange"; //$NON-NLS-1$

	public final static String BLANK_PAGES_LABEL = LabelBundle.PropertyStrings.getString("BlankPages"); //$NON-NLS-1$

	/**
	 * Sets up the dialog and either shows it or deletes the pages right away,
	 * depending on the settings. Returns the result code.
	 */
	public int showDialog(Window parent, PdfDocumentReader document, DeletePagesSettings settings) {
		this.document = document;
		this.settings = settings;

		dialog = new DeletePagesDialog(parent);

		pageRangeFilter = new PageRangeEditor(dialog.getSubsetPanel(), this.document) {
			@Override
			protected void initModel() {
				// The values and labels are parallel arrays. The blank-pages entry uses the label
				// as its value, and execute and updateFieldVisibility test for that value.
				String[] vals = new String[] { PAGE_RANGE_COMMAND, "PageEven", "PageOdd", //$NON-NLS-1$ //$NON-NLS-2$
						PageRangeDeleteDialog.BLANK_PAGES_LABEL };
				String[] labels = new String[] { PageRangeEditor.RANGE_SUFFIX, PageRangeEditor.EVEN_TEXT, PageRangeEditor.ODD_TEXT,
						PageRangeDeleteDialog.BLANK_PAGES_LABEL };

				dialog.getSubsetPanel().getRangeCombo().setModel(new DefaultComboBoxModel<String>(vals));
				dialog.getSubsetPanel().getRangeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(vals), Arrays.asList(labels)));
			}
		};
		// The range is restored before updating visibility, so the fields shown match the saved
		// range type.
		pageRangeFilter.setRange(this.settings.getPageRange(), this.settings.getRangeType());
		updateFieldVisibility();
		dialog.getToleranceSpinner().setValue(this.settings.getTolerance());

		// register the buttons
		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		dialog.getSubsetPanel().getRangeCombo().setActionCommand(PAGE_RANGE_COMMAND);
		dialog.getSubsetPanel().getRangeCombo().addActionListener(this);

		if (this.settings.isShowDialog()) {
			dialog.setLocationRelativeTo(parent);
			dialog.pack();
			dialog.setVisible(true);
		} else {
			// No dialog, nothing to cancel: the deletion is started with the stored settings
			result = BaseDialog.OK_RESULT;
			execute();
		}

		return result;
	}

	/**
	 * Handles events from the buttons and the range type combo box
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands are compared by identity, so they must be set from these same constants.
		if (evt.getActionCommand() == OK_COMMAND) {
			execute();
		} else if (evt.getActionCommand() == CANCEL_COMMAND) {
			// Cancel leaves the result unchanged.
			document = null;
			dialog.dispose();
			dialog = null;
		} else if (evt.getActionCommand() == PAGE_RANGE_COMMAND){
			updateFieldVisibility();
		}
	}

	/**
	 * Saves the settings and, unless only the settings are wanted, deletes the
	 * selected pages on a background thread while a progress dialog is shown
	 */
	private void execute() {
		// Settings are saved before any branch, so they persist even when only the settings are
		// wanted.
		saveSettings();
		if (settings.isSettingsOnly()) {
			result = BaseDialog.OK_RESULT;
			dialog.dispose();
		} else if (ColorUtil.isEqual(BLANK_PAGES_LABEL,dialog.getSubsetPanel().getRangeCombo().getSelectedItem())) {
			// Deletion runs on its own thread, apart from the caller's thread, while the progress
			// dialog is shown.
			new Thread() {
				public void run() {
					deleteBlankPages();
				}
			}.start();
		} else {
			new Thread() {
				public void run() {
					deletePageRange();
				}
			}.start();

		}
	}

	private void saveSettings() {
		settings.setPageRange(dialog.getSubsetPanel().getRangeField().getText());
		settings.setRangeType(ColorUtil.asString(dialog.getSubsetPanel().getRangeCombo().getSelectedItem()));
		settings.setTolerance(ColorUtil.toInt(dialog.getToleranceSpinner().getValue(), settings.getTolerance()));
	}

	private void updateFieldVisibility() {
		// Identity comparison works because the combo model holds the same BLANK_PAGES_LABEL
		// instance that initModel puts in it.
		boolean bIsBlank = dialog.getSubsetPanel().getRangeCombo().getSelectedItem() == BLANK_PAGES_LABEL;

		dialog.getToleranceSpinner().setEnabled(bIsBlank);

		dialog.getToleranceSpinner().setVisible(bIsBlank);
		dialog.getToleranceLabel().setVisible(bIsBlank);
		dialog.getToleranceHelp().setVisible(bIsBlank);

		dialog.getSubsetPanel().getPagesLabel().setVisible(!bIsBlank);
		dialog.getSubsetPanel().getRangeField().setVisible(!bIsBlank);
		dialog.getSubsetPanel().getHelpText().setVisible(!bIsBlank);

		dialog.pack();
	}

	/**
	 * Deletes a range of pages from the document based on a provided range.
	 * Cannot delete all of the pages
	 */
	public void deletePageRange() {
		// The range typed is the one deleted: one that does not parse, or lies past the last
		// page, is refused and the input dialog stays open.
		if (!pageRangeFilter.commitRange(dialog)) {
			return;
		}
		// Page numbers here are 1-based, and the index shift applied at deletion holds only if
		// this set iterates them in ascending order.
		Set<Integer> pagesIterator = pageRangeFilter.selectedPages(document);

		int numPages = pagesIterator.size();

		// Selecting every page is refused. This return comes before the try block, so the input
		// dialog stays open and the result is left unchanged.
		if (numPages >= document.getPageCount()) {
			MessageDialog.showWarning(dialog, Messages.bundle.getString("NoDeleteAllPages")); //$NON-NLS-1$
			return;
		}

		// Show a message to the user
		ProgressDialog prd = ProgressDialog.create(dialog.getOwner(), dialog.getTitle(), true);
		prd.setVisible(true);
		// The input dialog is hidden only after the progress dialog is visible.
		dialog.setVisible(false);

		try {
			int i = 0;
			boolean bPagesRemoved = false;
			Iterator<Integer> iter = pagesIterator.iterator();
			// On cancel the loop stops, but pages already removed stay removed, and resources are
			// still cleaned up below.
			while (i < numPages && prd.isRunning()) {
				int nPage = iter.next();
				// The percentage reaches 100 on the last page; with 4 pages it goes 25, 50, 75,
				// 100.
				prd.setProgress((i + 1) * 100 / numPages, AnnotationStrings.bundle.getString("Page") + " " + nPage + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"  (" + (i + 1) + " " + AnnotationStrings.bundle.getString("of") + " " + numPages + ")");  // progress //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// earlier deletions shift the remaining page indices down by i
				boolean bRemoved = RegistrationResult.deletePage(document, nPage - 1 - i, true,
						true, true);
				bPagesRemoved |= bRemoved;
				i++;
			}

			if (bPagesRemoved) {
				// Cleanup runs only when at least one deletion reported success.
				PageResources.removeUnusedResources(document);
			}
		} catch (PDFException ex) {
			MessageDialog.showErrorWithException(dialog, dialog.getTitle(), ex.getMessage(), ex);
		} finally {
			prd.dispose();
			result = BaseDialog.OK_RESULT;
			document = null;
			dialog.dispose();
			dialog = null;
		}
	}

	/**
	 * Deletes the document pages that have no content
	 */
	public void deleteBlankPages() {
		ProgressDialog prd = ProgressDialog.create(dialog, dialog.getTitle(), true);
		prd.setVisible(true);

		try {
			List<Integer> blankPages = new Vector<Integer>();
			for (int i = 0; i < document.getPageCount() && prd.isRunning(); i++) {
				// The progress value runs from 0 up to just under 100, because i is always less
				// than the page count.
				prd.setProgress((int) (((double) i / (double) document.getPageCount()) * 100d), LabelBundle.PropertyStrings.getString("CheckingForBlankPages") + " " + (i + 1) + " " + AnnotationStrings.bundle.getString("of") + " " + document.getPageCount()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				OcrDocument pdPage = (OcrDocument) document.getPage(i);
				boolean isBlank = SplitOptionsPanel.isBlankPage(pdPage, true,
						(Integer) dialog.getToleranceSpinner().getValue());
				if (isBlank) {
					blankPages.add(i);
				}
			}

			// Returning inside the try still runs the finally block, so the dialog closes and the
			// result is set to OK.
			if (blankPages.size() == 0) {
				MessageDialog.showWarning(dialog, LabelBundle.PropertyStrings.getString("NoBlankPagesFound")); //$NON-NLS-1$
				return;
			}

			if (blankPages.size() == document.getPageCount()) {
				MessageDialog.showWarning(dialog, Messages.bundle.getString("NoDeleteAllPages")); //$NON-NLS-1$
				return;
			}

			for (int i = 0; i < blankPages.size() && prd.isRunning(); i++) {
				prd.setProgress((int) (((double) i / (double) blankPages.size()) * 100d), LabelBundle.PropertyStrings.getString("DeletingPage") + " " + (i + 1) + " " + AnnotationStrings.bundle.getString("of") + " " + blankPages.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Indices are 0-based and were collected in ascending order, so each earlier
				// removal shifts the rest down by one. Blank pages 2 and 5 are removed as 2, then
				// 4.
				document.removePage(blankPages.get(i) - i);
			}
		} catch (PDFException ex) {
			MessageDialog.showErrorWithException(dialog, dialog.getTitle(), ex.getMessage(), ex);
		} finally {
			prd.dispose();
			result = BaseDialog.OK_RESULT;
			document = null;
			dialog.dispose();
			dialog = null;
		}

	}
}
