package com.solvalio.pdfStudio.gui;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.solvalio.pdfStudio.gui.conversion.ConversionOptionsPanel;
import com.solvalio.pdfStudio.gui.conversion.OcrLanguagePanel;
import com.solvalio.pdfStudio.gui.conversion.PdfOptionsControls;
import com.solvalio.pdfStudio.gui.conversion.PreferencesControls;
import com.solvalio.pdfStudio.gui.conversion.TimestampServersPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;

/**
 * The editor's preferences form: the viewer's pages plus the editor's own pages, each built on
 * first call and then returned as the same instance. The cards carry the category names that
 * PreferencesDialog lists for them.
 */
public class StudioWindow extends PreferencesDialog2 {
	private JPanel conversionOptionsPanel = null;
	private JPanel timestampServersPanel = null;
	private JPanel ocrLanguagePanel = null;
	private JPanel preferencesControls = null;
	private JPanel pdfOptionsControls = null;
	private boolean studioPagesAdded = false;

	public StudioWindow(JFrame parent) {
		super(parent);
	}

	@Override
	public JPanel getPagesPanel() {
		JPanel pagesPanel = super.getPagesPanel();
		if (!studioPagesAdded) {
			studioPagesAdded = true;
			pagesPanel.add(LabelBundle.PropertyStrings.getString("ConversionWithOffice"), getConversionOptionsPanel()); //$NON-NLS-1$
			pagesPanel.add(LabelBundle.PropertyStrings.getString("TimestampServers"), getTimestampServersPanel()); //$NON-NLS-1$
			pagesPanel.add("OCR", getOcrLanguagePanel()); //$NON-NLS-1$
			pagesPanel.add(LabelBundle.PropertyStrings.getString("Forms"), getPreferencesControls()); //$NON-NLS-1$
			pagesPanel.add("Preflight", getPdfOptionsControls()); //$NON-NLS-1$
		}
		return pagesPanel;
	}

	public JPanel getConversionOptionsPanel() {
		if (conversionOptionsPanel == null)
			conversionOptionsPanel = new ConversionOptionsPanel();
		return conversionOptionsPanel;
	}

	public JPanel getTimestampServersPanel() {
		if (timestampServersPanel == null)
			timestampServersPanel = new TimestampServersPanel();
		return timestampServersPanel;
	}

	public JPanel getOcrLanguagePanel() {
		if (ocrLanguagePanel == null)
			ocrLanguagePanel = new OcrLanguagePanel();
		return ocrLanguagePanel;
	}

	/**
	 * The Forms page.
	 */
	public JPanel getPreferencesControls() {
		if (preferencesControls == null)
			preferencesControls = new PreferencesControls();
		return preferencesControls;
	}

	/**
	 * The Preflight page: the PDF/A and PDF/X conversion options.
	 */
	public JPanel getPdfOptionsControls() {
		if (pdfOptionsControls == null)
			pdfOptionsControls = new PdfOptionsControls();
		return pdfOptionsControls;
	}
}
