/*
 * Builds a page-and-rotation selection dialog through a static factory and returns the chosen
 * pages, rotation degrees and range texts as a PageSelection. The factory wires a page range
 * editor and a rotation binder to the dialog's controls, and preloads them from an earlier
 * selection when one is given. In async mode the dialog is shown with this instance listening to
 * OK and Cancel. Otherwise the preloaded values are committed at once and the dialog is disposed
 * without being shown. Only applyResult sets result, and only after the range commits.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.PageSelection;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Shows a dialog to select pages and their rotation.
 */
public class PageRangeDialog extends CopyrightPanelBase implements ActionListener {
	private RotatePageDialog dialog;
	private IPDFDocument document;
	
	private PageRangeEditor pageRangeInput = null;
	private RotationBinder pageOptions = null;
	
	/**
	 * Ok button.
	 */
	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$

	/**
	 * Cancel button.
	 */
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	
	/**
	 * Where the result will be returned after the dialog closes.
	 */
	public PageSelection result;

	/**
	 * Private constructor to hide it from outside
	 */
	private PageRangeDialog()
	{
		super();
	}

	public static  PageSelection showPageRangeDialog(Window owner, IPDFDocument document, PageSelection source, boolean async) {
		PageRangeDialog d = new PageRangeDialog();

		d.document = document;
		d.dialog = new RotatePageDialog(owner);

		//------- Page options
		d.pageOptions = new RotationBinder(d.dialog.getRotateOptions() );		
		
		// Without a document, or when restoring a selection, the editor gets a fixed five-entry
		// combo whose renderer maps display keys to range values. Otherwise it starts on all
		// pages, for example 1 to 12 for a 12-page document.
		if (document == null || source != null) {
			d.pageRangeInput = new PageRangeEditor(d.dialog.getPageSelector(), null) {
				@Override
				protected void initModel () {
					final String[] rangeDisplays = {"PageAll", "PageRange", "PageEven", "PageOdd", "PageLast"};  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					String[] rangevals = {ALL_TEXT, RANGE_SUFFIX, EVEN_TEXT, ODD_TEXT, LAST_TEXT };
					d.dialog.getPageSelector().getRangeCombo().setModel(new DefaultComboBoxModel<String>(rangeDisplays));
					d.dialog.getPageSelector().getRangeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(rangeDisplays), Arrays.asList(rangevals)));
				}
			};
		} else {
			d.pageRangeInput = new PageRangeEditor(d.dialog.getPageSelector(), document);
			d.pageRangeInput.setRangeFromBounds(1,  document.getPageCount(), "PageAll"); //$NON-NLS-1$
		}

		if (source != null) {
			String partx = source.getPagesText();
			if (document != null) {
				// The localized last-page word is replaced by the page count, so with 20 pages it
				// becomes 20. replaceAll treats that word as a regular expression.
				partx = partx.replaceAll(Localizer.AnnotationStrings.getString("LastPage"), Integer.toString(document.getPageCount()));  //$NON-NLS-1$				
			}
			d.pageRangeInput.setRange(partx, source.getPagesOption());
			d.pageOptions.setDegrees(source.getDegrees());
		}
		
		// The factory returns whatever result holds when setVisible returns; it stays null unless
		// OK committed a range.
		if (async) {
			d.dialog.getOkButton().setActionCommand(OK_COMMAND);
			d.dialog.getOkButton().addActionListener(d);
	
			d.dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
			d.dialog.getCancelButton().addActionListener(d);
		
			d.dialog.setLocationRelativeTo(owner);
			d.dialog.pack();
			d.dialog.getRotateOptions().getDirectionCombo().grabFocus();
			d.dialog.setVisible(true);
		
		} else {
			// If the preloaded range is refused, result stays null and null is returned.
			d.applyResult();
			d.dialog.dispose();
		}
		
		return d.result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reference comparison works because the commands were set from these same constants in
		// the factory.
		if (e.getActionCommand() == OK_COMMAND) {			
			applyResult();
			if (result != null) {
				dialog.dispose();
			}
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			dialog.dispose();
		}
	}

	private void applyResult() {
		// The range typed is the one applied: a refused one leaves the dialog open.
		if (!pageRangeInput.commitRange(dialog)) {
			return;
		}
		String ps = pageRangeInput.controls.getRangeField().getText();
		String pso = ColorUtil.asString(pageRangeInput.controls.getRangeCombo().getSelectedItem());
		result = new PageSelection(pageRangeInput.selectedPages(document), pageOptions.getDegrees(),  pso,  ps);			
	}
}
