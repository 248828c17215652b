package com.solvalio.notes.ocr;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.solvalio.ocr.OCRBridge;
import com.solvalio.pdfStudio.ocr.OcrSettings;

/**
 * Asks how the viewer's OCR run prepares the page images (deskew, auto-rotate, drop invisible
 * text). Says whether an OCR engine is there to run them.
 */
public class OcrOptionsDialog {
	private final Component owner;
	private final OcrSettings.Options options = new OcrSettings.Options();

	public OcrOptionsDialog(Component owner) {
		this.owner = owner;
	}

	/**
	 * Shows the options; 0 when the user accepts them, anything else when cancelled.
	 */
	public int showDialog() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JCheckBox deskew = new JCheckBox("Deskew pages", options.isDeskew());
		JCheckBox autoRotate = new JCheckBox("Rotate pages automatically", options.isAutoRotate());
		JCheckBox discard = new JCheckBox("Discard existing invisible text", options.isDiscardInvisible());
		panel.add(deskew);
		panel.add(autoRotate);
		panel.add(discard);
		if (!OCRBridge.isLoaded()) {
			panel.add(new JLabel(OCRBridge.getLoadError()));
		}

		int result = JOptionPane.showConfirmDialog(owner, panel, "OCR", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result != JOptionPane.OK_OPTION) {
			return 1;
		}
		options.setDeskew(deskew.isSelected());
		options.setAutoRotate(autoRotate.isSelected());
		options.setDiscardInvisible(discard.isSelected());
		return 0;
	}

	public OcrSettings.Options getOptions() {
		return options;
	}
}
