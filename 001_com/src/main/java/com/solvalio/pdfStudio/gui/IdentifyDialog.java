package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.UnitUtils;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.shared.swing.NumberSpinnerModel;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JSpinner;

/**
 * Batch Crop: sets the page box chosen in the page boxes panel (crop, bleed, trim or art box) of
 * every page of each PDF file picked, to the page's media box less the margins given, in the
 * unit chosen. A page too small for the margins keeps its box.
 */
public class IdentifyDialog extends BatchExportDialog {
	private PageBoxesPanel panel;

	public void showDialog(DocumentActions docActions) {
		start(docActions);
	}

	@Override
	public ExportDialog createPanel(DocumentActions docActions) {
		panel = new PageBoxesPanel(docActions);
		panel.getCropBoxRadio().setSelected(true);
		// the top spinner's model is set by the panel, which sizes all four from it
		panel.getTopSpinner().setValue(0.0);
		for (JSpinner spinner : new JSpinner[] { panel.getBottomSpinner(), panel.getLeftSpinner(), panel.getRightSpinner() }) {
			spinner.setModel(new NumberSpinnerModel(0.0, 0.0, 10000.0, 1.0));
		}
		panel.getUnitsCombo().setModel(new DefaultComboBoxModel<String>(UnitUtils.units));
		panel.getUnitsCombo().setRenderer(new ListLabelRenderer(UnitUtils.units, UnitUtils.unitLabels));
		panel.getUnitsCombo().setSelectedItem(settings.getUnit());
		panel.getUnitsCombo().addActionListener(e -> updateUnits());
		updateUnits();
		return panel;
	}

	private void updateUnits() {
		String label = UnitUtils.getUnitLabel((String) panel.getUnitsCombo().getSelectedItem());
		panel.getTopUnitsLabel().setText(label);
		panel.getBottomUnitsLabel().setText(label);
		panel.getLeftUnitsLabel().setText(label);
		panel.getRightUnitsLabel().setText(label);
	}

	private double points(JSpinner spinner) {
		return ((Number) spinner.getValue()).doubleValue() * UnitUtils.getUnitFactor((String) panel.getUnitsCombo().getSelectedItem());
	}

	@Override
	protected void processFile(File file, PdfDocumentReader doc, Hashtable<String, Object> parameters) throws PDFException, IOException {
		double top = points(panel.getTopSpinner());
		double bottom = points(panel.getBottomSpinner());
		double left = points(panel.getLeftSpinner());
		double right = points(panel.getRightSpinner());
		for (int i = 0; i < doc.getPageCount(); i++) {
			PdfPage page = doc.getPage(i);
			Rectangle2D media = page.getMediaBox();
			if (media.getWidth() <= left + right || media.getHeight() <= top + bottom) {
				continue;
			}
			Rectangle2D box = new Rectangle2D.Double(media.getX() + left, media.getY() + bottom, media.getWidth() - left - right, media.getHeight() - top - bottom);
			if (panel.getBleedBoxRadio().isSelected()) {
				page.setBleedBox(box);
			} else if (panel.getTrimBoxRadio().isSelected()) {
				page.setTrimBox(box);
			} else if (panel.getArtBoxRadio().isSelected()) {
				page.setArtBox(box);
			} else {
				page.setCropBox(box);
			}
		}
	}
}
