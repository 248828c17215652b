package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.RegistrationResult;
import com.solvalio.logging.Logger;
import com.solvalio.model.labels.PageLabelReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.PageLabelSet;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <b>PageLabelController</b> controls the PageLabelDialog. This thin object manages the display and update state
 * of the dialog.
 **/
public class PageLabelController implements ActionListener, ChangeListener, DocumentListener {
	private PageLabelDialog dialog; // The dialog
	private NotesViewer document; // Owning document
	private PageRangeEditor pageRange = null; // Page range manager

	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$
	private static final String STYLE_COMMAND = "Style"; //$NON-NLS-1$

	/**
	 * Upper- and lower-case versions of the roman numeral strings.
	 */
	private static final String UPPER_ROMAN[] = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" }; //$NON-NLS-12$ //$NON-NLS-34$ //$NON-NLS-56$ //$NON-NLS-78$ //$NON-NLS-90$ //$NON-NLS-12$ //$NON-NLS-34$
	private static final String LOWER_ROMAN[] = { "m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i" }; //$NON-NLS-12$ //$NON-NLS-34$ //$NON-NLS-56$ //$NON-NLS-78$ //$NON-NLS-90$ //$NON-NLS-12$ //$NON-NLS-34$
	/**
	 * These values must stay index-aligned with UPPER_ROMAN and LOWER_ROMAN and in descending
	 * order, because the greedy loop in toRoman relies on both.
	 */
	private static final int ROMAN_VALUES[] = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };

	/**
	 * Create a new PageLabelController
	 * 
	 * @param frame
	 *            parent frame
	 * @param currentDocument
	 *            document receiving page labels
	 */
	public PageLabelController(JFrame frame, NotesViewer currentDocument) {
		this.dialog = new PageLabelDialog(frame);
		this.document = currentDocument;
		initialize(frame);
	}

	/**
	 * Prepare the controller for operation
	 * 
	 * @param frame
	 *            parent JFrame
	 */
	private void initialize(JFrame frame) {
		// Order matters here. The style model must exist before loadPageLabel selects a style.
		// Listeners are attached only further down, so filling the fields fires no preview
		// updates, and the preview is refreshed once explicitly.
		initStyleChoices();
		loadPageLabel();
		updatePreview();

		pageRange = new PageRangeEditor(dialog.getPageRangeSelector(), document.getDocument());
		// A single selected page defaults the range to the whole document. Several selected pages
		// become the range instead.
		if (document.getDocumentView().getPageList().getSelectedIndices().length == 1) {
			pageRange.setRangeFromBounds(1, document.getDocument().getPageCount(), "PageAll"); //$NON-NLS-1$
		} else {
			String ranges = PageRangeEditor.formatPageRanges(document.getDocumentView().getPageList().getSelectedIndices());
			pageRange.setRange(ranges, "PageRange"); //$NON-NLS-1$
		}

		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getStyleCombo().setActionCommand(STYLE_COMMAND);
		dialog.getStyleCombo().addActionListener(this);
		dialog.getStartSpinner().addChangeListener(this);
		// The prefix field reuses STYLE_COMMAND, so pressing Enter there only refreshes the
		// preview.
		dialog.getPrefixField().setActionCommand(STYLE_COMMAND);
		dialog.getPrefixField().addActionListener(this);
		dialog.getPrefixField().getDocument().addDocumentListener(this);
		dialog.getRootPane().setDefaultButton(dialog.getOkButton());
		dialog.setTitle(LabelBundle.lookup.getString("LabelPages")); //$NON-NLS-1$
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.getPrefixField().requestFocusInWindow();
	}

	/**
	 * Update the page label preview
	 */
	private void updatePreview() {
		// Shows the labels for start, start+1 and start+2. For example, prefix "A-", style "D" and
		// start 1 give "(A-1, A-2, A-3, ...)", which is 20 characters. Longer previews are cut at
		// 30 characters, possibly in the middle of a label.
		String prefix = dialog.getPrefixField().getText();
		String style = (String) dialog.getStyleCombo().getSelectedItem();
		int start = ((Number) dialog.getStartSpinner().getValue()).intValue();
		String preview = "("; //$NON-NLS-1$
		for (int i = 0; i < 3; i++) {
			preview = preview + formatLabel(prefix, style, start + i) + ", "; //$NON-NLS-1$
		}
		preview = preview + "...)"; //$NON-NLS-1$
		if (preview.length() > 30) {
			preview = preview.substring(0, 30);
		}
		dialog.getPreviewLabel().setText(preview);
	}

	/**
	 * Loads the current page internal properties.
	 */
	private void loadPageLabel() {
		// Only the first selected page supplies the initial values. With no existing label the
		// defaults are start 1, an empty prefix and decimal style.
		int pageIndex = document.getDocumentView().getPageList().getSelectedIndex();

		PageLabelSet.Entry label = PageLabelReader.getLabel(document.getDocument(), pageIndex);

		if (label != null) {
			dialog.getStartSpinner().setValue(label.getStart());
			dialog.getPrefixField().setText(label.getPrefix());
			dialog.getStyleCombo().setSelectedItem(label.getStyle());
		} else {
			dialog.getStartSpinner().setValue(1);
			dialog.getPrefixField().setText(""); //$NON-NLS-1$
			dialog.getStyleCombo().setSelectedItem("D"); //$NON-NLS-1$
		}
	}

	/**
	 * Display the controlled PageLabelDialog
	 */
	public void show() {
		dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
			UsageStats.pageLabelCount++;
			try {
				applyLabels();
			} catch (Exception err) {
				Logger.log(err);
				MessageDialog.showErrorMessage(dialog, err.getMessage());
				return;
			}
			dialog.dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			dialog.dispose();
		} else if (e.getActionCommand() == STYLE_COMMAND) {
			updatePreview();
		}
	}

	/**
	 * Apply the labels specified in the dialog to the currently specified page range on the associated document.
	 * 
	 * @throws PDFException
	 *             an error occurred while applying the labels
	 */
	private void applyLabels() throws PDFException {
		PdfDocumentReader doc = (PdfDocumentReader) document.getDocument();
		Set<Integer> pageSet = pageRange.selectedPages(document.getDocument());

		int[] pageIndexes = new int[pageSet.size()];
		int i = 0;
		for (Integer val : pageSet) {
			// The pageSet we get contains pages indexes from 1 to pageCount, so we subtract 1 here to get
			// pages indexes 0 to pageCount-1
			pageIndexes[i] = val - 1;
			i++;
		}

		RegistrationResult.applyPageLabels(doc, pageIndexes, dialog.getPrefixField().getText(), (String) dialog.getStyleCombo()
				.getSelectedItem(), ((Number) dialog.getStartSpinner().getValue()).intValue());
	}

	/**
	 * Initialize the style combo boxes.
	 */
	private void initStyleChoices() {
		Vector<String> values = new Vector<>();
		// The two vectors are kept in the same order, one display string per style code. The null
		// entry stands for no numbering, for which formatLabel returns only the prefix.
		values.add(null);
		values.add("D"); //$NON-NLS-1$
		values.add("R"); //$NON-NLS-1$
		values.add("r"); //$NON-NLS-1$
		values.add("A"); //$NON-NLS-1$
		values.add("a"); //$NON-NLS-1$
		Vector<String> labels = new Vector<>();
		labels.add(AnnotationStrings.bundle.getString("None")); //$NON-NLS-1$
		labels.add("1, 2, 3, ..."); //$NON-NLS-1$
		labels.add("I, II, III, ..."); //$NON-NLS-1$
		labels.add("i, ii, iii, ..."); //$NON-NLS-1$
		labels.add("A, B, C, ..."); //$NON-NLS-1$
		labels.add("a, b, c, ..."); //$NON-NLS-1$
		dialog.getStyleCombo().setModel(new DefaultComboBoxModel<>(values));
		dialog.getStyleCombo().setRenderer(new ListLabelRenderer(values, labels));
	}

	/**
	 * Formats the proposed label. If the values are not correct this returns "-OOR-".
	 * 
	 * @param prefix
	 *            the text preceding the generated number
	 * @param style
	 *            the numbering style
	 * @param num
	 *            the number to convert
	 * @return the formatted number or "-OOR-" if the number was out of range
	 */
	private static String formatLabel(String prefix, String style, int num) {
		// A null or unrecognised style yields the prefix alone.
		if ("D".equals(style)) { //$NON-NLS-1$
			return prefix + Integer.toString(num);
		} else if ("R".equals(style)) { //$NON-NLS-1$
			return prefix + toRoman(num, UPPER_ROMAN);
		} else if ("r".equals(style)) { //$NON-NLS-1$
			return prefix + toRoman(num, LOWER_ROMAN);
		} else if ("A".equals(style)) { //$NON-NLS-1$
			return prefix + toAlphabetic(num, true);
		} else if ("a".equals(style)) { //$NON-NLS-1$
			return prefix + toAlphabetic(num, false);
		} else {
			return prefix;
		}
	}

	/**
	 * Converts the given number to alphabetic form.
	 * 
	 * @param num
	 *            the number to convert
	 * @param upper
	 *            the true for uppercase, false for lowercase
	 * @return the alphabetic representation of the number
	 */
	private static String toAlphabetic(int num, boolean upper) {
		// Shift to zero-based. Letters repeat rather than carry: 1 gives "A", 26 gives "Z", 27
		// gives "AA", 28 gives "BB" and 53 gives "AAA".
		num--;

		char ch = (char) ((upper ? 'A' : 'a') + num % 26);
		char[] chs = new char[1 + num / 26];
		Arrays.fill(chs, ch);
		return new String(chs);
	}

	/**
	 * Converts the given number to Roman numeral form.
	 * 
	 * @param num
	 *            the number to convert
	 * @param rnumerals
	 *            the set of roman numerals to use
	 * @return the roman numeral representation of the number or "-OOR-" if the number was out of range
	 */
	private static String toRoman(int num, String[] rnumerals) {
		// Only 1 to 3999 are written as numerals, and anything else yields the "-OOR-" marker. For
		// example, 1994 gives "MCMXCIV".
		if (num <= 0 || num >= 4000) {
			return "-OOR-"; //$NON-NLS-1$
		}
		String str = ""; //$NON-NLS-1$
		for (int i = 0; i < rnumerals.length; i++) {
			while (num >= ROMAN_VALUES[i]) {
				num -= ROMAN_VALUES[i];
				str = str + rnumerals[i];
			}
		}
		return str;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Only the start spinner drives the preview through this listener.
		if (e.getSource() == dialog.getStartSpinner()) {
			updatePreview();
		}
	}

	/**
	 * Each insertion or removal in the prefix field refreshes the preview while typing.
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		updatePreview();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updatePreview();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updatePreview();
	}
}
