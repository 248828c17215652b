package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dom.IPDFDocument;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.tasks.EditTask;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

/**
 * Asks for the pages to extract and builds the tasks that produce the
 * extracted document.
 */
public class ExtractPagesDialog extends CopyrightPanelBase implements ActionListener {
       private DocumentActions parent;
       private ExtractPagesForm dialog;
       private PageRangeEditor rangeSelector = null;
       private EditTask result;
       private EditTask deleteTask;
       private String outputName;

       private static final String OK_COMMAND = "Ok";
       private static final String CANCEL_COMMAND = "Cancel";

	public ExtractPagesDialog(DocumentActions parent) {
		this.parent = parent;
	}

	/**
	 * The returned task is whatever actionPerformed last stored: the extract task after OK, or
	 * null after Cancel.
	 */
	public EditTask showDialog() {
		dialog = new ExtractPagesForm(parent.getMainWindow());

		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		rangeSelector = new PageRangeEditor(dialog.getPageRangePanel(), parent.getDocument().getDocument(), null, 
				parent.getDocument().getCurrentPage())

		{
			@Override
			protected void initModel() {

				String[] items;
				String[] labels;

				items = new String[] { "PageCurrent", "PageRange", "PageEven", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"PageOdd" }; //$NON-NLS-1$

				labels = new String[] { PageRangeEditor.CURRENT_TEXT, PageRangeEditor.RANGE_SUFFIX,
						PageRangeEditor.EVEN_TEXT, PageRangeEditor.ODD_TEXT };

				ExtractPagesDialog.this.dialog.getPageRangePanel().getRangeCombo().setModel(new DefaultComboBoxModel<>(items));
				ExtractPagesDialog.this.dialog.getPageRangePanel().getRangeCombo().setRenderer(
						new ListLabelRenderer(Arrays.asList(items), Arrays.asList(labels)));
			}
		};

		// A single selected index is widened to run from that page to the last one. Example: 10
		// pages with index 3 selected gives indices 3 to 9, seven entries. Entries are zero-based
		// list indices.
		int[] select = parent.getDocument().getThumbnailList().getSelectedIndices();
		if (select.length == 1) {
			int sel = select[0];
			select = new int[parent.getDocument().getPageCount() - sel];
			for (int i = 0; i < select.length; ++i) {
				select[i] = sel + i;
			}
		}

		// Show the selected pages as a page range
		rangeSelector.setRange( PageRangeEditor.formatPageRanges( select ), "PageRange" ); //$NON-NLS-1$

		dialog.setLocationRelativeTo(parent.getMainWindow());
		dialog.pack();
		dialog.setVisible(true);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Compared by reference, which works only because the buttons carry the very constants set
		// in showDialog.
		if (ae.getActionCommand() == OK_COMMAND) {
			// The range typed is the one extracted: a refused one leaves the dialog open.
			if (!rangeSelector.commitRange(dialog)) {
				return;
			}
			IPDFDocument document = parent.getDocument().getDocument();
			Set range = rangeSelector.selectedPages(
					document);
			String rangeType = dialog.getPageRangePanel().getRangeCombo().getSelectedItem().toString();

			// When the delete option is selected, also create a task that
			// deletes the chosen pages from the source document.
			if (dialog.getDeleteOption().isSelected()) {
				// If these were all the pages, don't allow them to be deleted
				if (range.size() == document.getPageCount()) {
					MessageDialog.showWarning(dialog, Messages.getString("NoDeleteAllPages")); //$NON-NLS-1$
					// Returns with the dialog still open so the selection can be changed; neither
					// task is built.
					return;
				}

				// A current-page choice is recorded as a range holding the current page number.
				String xRangeType = ColorUtil.isEqual(rangeType, "PageCurrent") ? "PageRange" //$NON-NLS-1$ //$NON-NLS-2$
						: rangeType;
				deleteTask = new EditTask();
				deleteTask.setCommand("DeletePages"); //$NON-NLS-1$
				deleteTask.setPages(ColorUtil.isEqual(rangeType, "PageCurrent") //$NON-NLS-1$
						? parent.getDocument().getCurrentPage() + "" //$NON-NLS-1$
						: dialog.getPageRangePanel().getRangeField().getText());
				deleteTask.setRangeType(xRangeType);
			}

			// Runs before the output name uses the field, so the name shows the current page
			// number.
			if (ColorUtil.isEqual(rangeType, "PageCurrent")) { //$NON-NLS-1$
				dialog.getPageRangePanel().getRangeField().setValue(
						PageRange.parse(parent.getDocument().getCurrentPage() + "")); //$NON-NLS-1$
			}

			// Name is base name + "_" + range text, + "_" + localized Even or Odd label for those
			// types, + ".pdf". Example: base "report", range "2-6", PageEven gives "report_2-6_" +
			// Even label + ".pdf".
			outputName = ColorUtil.getBaseName(parent.getDocument()
					.getDocument().getPDFSource().getName());
			outputName += "_" + dialog.getPageRangePanel().getRangeField().getText(); //$NON-NLS-1$
			outputName += ColorUtil.isEqual(rangeType, "PageEven") ? ("_" + LabelBundle.lookup //$NON-NLS-1$ //$NON-NLS-2$
					.getString("Even")) //$NON-NLS-1$
						: ColorUtil.isEqual(rangeType, "PageOdd") ? ("_" + LabelBundle.lookup.getString("Odd")) : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			outputName += ".pdf"; //$NON-NLS-1$

			result = new EditTask();
			
			// Use the set, not a range: the pages might not be contiguous.
			int[] deleteRange = new int[parent.getDocument().getPageCount() - range.size()];
			for (int p = 1, x = 0; p <= parent.getDocument().getPageCount(); p++) {
				if (!range.contains(p)) {
					deleteRange[x++] = p - 1;
				}
			}

			// When every page is chosen there is nothing to delete, so "NoPages" is used.
			result.setCommand(deleteRange.length != 0 ? "DeletePages" : "NoPages"); //$NON-NLS-1$ //$NON-NLS-2$
			result.setPages(PageRangeEditor.formatPageRanges(deleteRange));
			result.setRangeType("PageRange"); //$NON-NLS-1$

			dialog.dispose();
		} else if (ae.getActionCommand() == CANCEL_COMMAND) {
			result = null;
			dialog.dispose();
		}
	}

	/**
	 * Non-null only after OK was pressed with the delete option checked.
	 */
	public EditableItem getDeleteTask() {
		return deleteTask;
	}

	public String getOutputName() {
		return outputName;
	}
}
