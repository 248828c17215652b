/*
 * Shows the notice given before a PDF/A conversion by reusing the PDF/X conversion dialog and
 * overriding its title, the listed effects of the conversion and the setting where the "show
 * again" choice is stored.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * Message displayed before converting to PDF/A, allowing users to choose not to see the message in the future.
 * It is the PDF/X conversion notice with its own title, actions and preference.
 */
public class PdfAWarningDialog extends PdfXConversionDialog {

	private static final long serialVersionUID = 1L;

	public PdfAWarningDialog(Frame frame, AppSettings conversionListener) {
		super(frame, conversionListener);
	}

	public PdfAWarningDialog(Dialog dialog, AppSettings conversionListener) {
		super(dialog, conversionListener);
	}

	/**
	 * Picks the constructor that matches the owner's type; any other window, or null, gives a
	 * dialog with no owner.
	 */
	public static PdfAWarningDialog showDialog(Window parent, AppSettings conversionListener) {
		if (parent instanceof Frame)
			return new PdfAWarningDialog((Frame)parent, conversionListener);

		if (parent instanceof Dialog)
			return new PdfAWarningDialog((Dialog)parent, conversionListener);

		return new PdfAWarningDialog((Frame)null, conversionListener);
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("PDFABatch");
	}

	@Override
	protected void addActionLabels(JPanel contentPanel, String str) {
		// Each effect is a label prefixed with str and indented by 40; the last label's "wrap 10"
		// ends the row and adds a gap below it.
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("FontsWillBeEmbedded")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("JavascriptRemoved")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("EmbeddedFileAndHyperlinksRemoved")), "gapleft 40, wrap 10");
	}

	@Override
	protected void storeShowAgain(AppSettings conversionListener, boolean show) {
		// The choice is stored only as the PDF/A pre-conversion setting.
		conversionListener.setPdfaShowPreConvert(show);
	}
}
