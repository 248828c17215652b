/*
 * Signs a batch of PDF files, using an existing signature field or creating one on a chosen page.
 * The panel collects position, size, unit and page choice; signatureBounds keeps the rectangle in
 * PDF units, updateUnits converts it to the chosen unit for the spinners, and updateBounds
 * converts spinner edits back. runBatch asks for signing information when none is held and runs
 * the base batch only once it is obtained, after which processFile picks or creates a field in
 * each document and sets the signer. The updatingSpinners flag stops updateBounds from reading
 * spinners while updateUnits is rewriting them.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.common.UnitUtils;
import com.solvalio.pdf.form.Form;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.SignatureFormField;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.certificate.SigningInfoDialog;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;

/**
 * Batch task that signs PDF files, creating a signature field when needed.
 */
public class SignaturePlacementTask extends BatchExportDialog {
	/**
	 * actionPerformed compares with ==, which matches because this same String instance is set as
	 * the OK button's command.
	 */
	private static final String signInfoCommand = "GetSignInfo"; //$NON-NLS-1$
	/**
	 * Null until the signing dialog yields information; once set it is used for every file of this
	 * and later runs.
	 */
	private SigningInformation signingInfo;
	/**
	 * Default signature rectangle in PDF units: origin 0,0, width 200, height 100.
	 */
	private Rectangle2D signatureBounds = new Rectangle2D.Double(0.0, 0.0, 200.0, 100.0);
	/**
	 * True means spinner changes are user edits to copy into signatureBounds; false while
	 * updateUnits is writing the spinners.
	 */
	private boolean updatingSpinners = true;

	@Override
	public ExportDialog createPanel(DocumentActions docActions) {
		SignaturePanel panel = new SignaturePanel(docActions);

		panel.getSignatureInfoButton().addActionListener(e -> showSigningInfoDialog());

		panel.getUnitsCombo().setModel(new DefaultComboBoxModel<String>(UnitUtils.units));
		panel.getUnitsCombo().setRenderer(new ListLabelRenderer(UnitUtils.units, UnitUtils.unitLabels));
		// The unit comes from settings, and updateUnits fills the spinners before their listeners
		// are attached below, so this first fill changes nothing in signatureBounds.
		panel.getUnitsCombo().setSelectedItem(settings.getUnit());
		updateUnits(panel);

		panel.getUnitsCombo().addActionListener(e -> updateUnits(panel));

		panel.getXSpinner().addChangeListener(e -> updateBounds());
		panel.getYSpinner().addChangeListener(e -> updateBounds());
		panel.getWidthSpinner().addChangeListener(e -> updateBounds());
		panel.getHeightSpinner().addChangeListener(e -> updateBounds());
		
		return panel;
	}
	
	@Override
	protected void afterRun() {
		//do nothing
	}
	
	@Override
	protected void runBatch(ProgressDialog progressDialog, Vector<File> sources, File destinationFolder,
			boolean overwrite) {
		// The user is prompted once; if the dialog closes without valid information, the batch
		// does not run.
		if (signingInfo == null) {
			showSigningInfoDialog();
		}
		
		if (signingInfo != null) {
			super.runBatch(progressDialog, sources, destinationFolder, overwrite);
		}
	}
	
	@Override
	protected void processFile(File infile, PdfDocumentReader doc, Hashtable<String, Object> parameters) throws PDFException, IOException, OfficeException {
		// Use an existing signature field if the document has one
		FormField sigField = null;
		if (doc.getAcroForm() != null) {
			// The loop keeps the last signature field found, not the first.
			for (FormField ff : doc.getAcroForm().getFields()) {
				if (ff instanceof SignatureFormField) {
					sigField = ff;
				}
			}
		}

		// With no existing field and the create box unchecked, sigField stays null and the
		// document gets no signer.
		if (sigField == null && ((SignaturePanel) getExportPanel()).getCreateFieldCheckBox().isSelected()) {
			// pageNo is zero-based, and the first page is the default. The given page is 1-based
			// and clamped to the page count: 12 with 5 pages gives min(12, 5) - 1 = 4.
			int pageNo = 0;
			if (((SignaturePanel) getExportPanel()).getPageCombo().getSelectedItem() == SignaturePanel.lastPageLabel) {
				pageNo = doc.getPageCount() - 1;
			} else if (((SignaturePanel) getExportPanel()).getPageCombo().getSelectedItem() == SignaturePanel.givenPageLabel) {
				pageNo = Math.min(((Integer) ((SignaturePanel) getExportPanel()).getGivenPageSpinner().getValue()).intValue(), doc.getPageCount()) - 1;
			}
			OcrDocument currentPg = doc.getPage(pageNo);

			// An invisible signature keeps this zero-size rectangle.
			Rectangle2D fieldBounds = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
			if (((SignaturePanel) getExportPanel()).getVisibleSignatureRadio().isSelected()) {
				// Convert given values to display space.
				Rectangle2D rotatedBnds = AffineTransform.getRotateInstance(Math.toRadians(-currentPg.getRotation())).createTransformedShape(signatureBounds).getBounds2D();

				// The rotated rectangle is shifted back onto the page by the crop size. For
				// rotation 90, bounds (10, 20, 200, 100) rotate by -90 degrees to (20, -210, 100,
				// 200), and the last branch adds the crop height H to give (20, H - 210, 100,
				// 200). For rotation 270, the same bounds become (-120, 10, 100, 200) plus the
				// crop width.
				if (currentPg.getRotation() % 360 != 0) {
					// 270 is tested before 180 and 90 because 270 is also a multiple of 90.
					if (currentPg.getRotation() % 270 == 0) {
						fieldBounds.setRect(rotatedBnds.getX() + currentPg.getCropWidth(), rotatedBnds.getY(), rotatedBnds.getWidth(), rotatedBnds.getHeight());
					} else if (currentPg.getRotation() % 180 == 0) {
						fieldBounds.setRect(rotatedBnds.getX() + currentPg.getCropWidth(), rotatedBnds.getY() + currentPg.getCropHeight(), rotatedBnds.getWidth(), rotatedBnds.getHeight());
					} else if (currentPg.getRotation() % 90 == 0) {
						fieldBounds.setRect(rotatedBnds.getX(), rotatedBnds.getY() + currentPg.getCropHeight(), rotatedBnds.getWidth(), rotatedBnds.getHeight());

					}
				} else {
					fieldBounds.setRect(signatureBounds.getX(), signatureBounds.getY(), signatureBounds.getWidth(), signatureBounds.getHeight());
				}
			}

			// The field name comes from signatureFieldName, so it does not clash with existing
			// form fields.
			sigField = doc.addSignatureField(pageNo, signatureFieldName("Signature", doc), fieldBounds);
		}

		if (sigField != null) {
			doc.setSigner(sigField, signingInfo);
		}
	}
	
	/**
	 * With an AcroForm, the unique name comes from the form's uniqueFieldName; without a form
	 * there are no field names to clash with, so "Signature1" is used.
	 */
	private String signatureFieldName(String string, PdfDocumentReader docViewer) {
		String below = string + "1"; //$NON-NLS-1$

		Form f = docViewer.getAcroForm();
		if (f != null) return ((com.solvalio.pdf.forms.AcroForm) f).uniqueFieldName(string);

		return below;
	}

	@Override
	protected void saveOutputDir(String txt) {
		settings.setSettingKey(txt);
	}

	@Override
	protected String loadOutputDir() {
		return settings.getSettingKey();
	}
	
	/**
	 * The anonymous subclass reroutes OK: it stores getSigningInfo in signingInfo and disposes the
	 * dialog only when that is non-null, so the dialog stays open while the input is incomplete.
	 */
	public void showSigningInfoDialog() {
		SigningInfoDialog d = new SigningInfoDialog(getExportPanel(), null, settings, false){

			@Override
			protected void initButtons() {
				super.initButtons();
				this.getDialog().getOkButton().setActionCommand(signInfoCommand);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand() == signInfoCommand) {
					signingInfo = getSigningInfo();
					
					if (signingInfo != null) {
						getDialog().dispose();
					}
				} else {
					super.actionPerformed(e);
				}			
			}
			
		};

		d.getDialog().getOkButton().setText(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$

		d.display(null, null, null);
	}
	
	/**
	 * Converts signatureBounds into the selected unit by dividing by that unit's factor f: a width
	 * of 200 shows as 200 / f.
	 */
	private void updateUnits(SignaturePanel sigPanel) {
		String selItem = (String) sigPanel.getUnitsCombo().getSelectedItem();
		double f = UnitUtils.getUnitFactor(selItem);
		String unitLabel = UnitUtils.getUnitLabel(selItem);

		sigPanel.getWidthUnitLabel().setText(unitLabel);
		sigPanel.getHeightUnitLabel().setText(unitLabel);
		sigPanel.getXUnitLabel().setText(unitLabel);
		sigPanel.getYUnitLabel().setText(unitLabel);

		// Without this, setting X would fire updateBounds while Y, width and height still held
		// values in the old unit, and those would be multiplied by the new factor.
		updatingSpinners = false;

		sigPanel.getXSpinner().setValue(signatureBounds.getX() / f);
		sigPanel.getYSpinner().setValue(signatureBounds.getY() / f);
		sigPanel.getWidthSpinner().setValue(signatureBounds.getWidth() / f);
		sigPanel.getHeightSpinner().setValue(signatureBounds.getHeight() / f);
		double minValue = 0.0;
		double step = 1.0;

		// Inches step by 0.125 and centimeters by 0.1; every other unit steps by 1.
		if (ColorUtil.isEqual(selItem, "Inches")) { //$NON-NLS-1$
			minValue = 0.125;
			step = minValue;
		} else if (ColorUtil.isEqual(selItem, "Centimeters")) { //$NON-NLS-1$
			minValue = 0.1;
			step = minValue;
		}

		((SpinnerNumberModel) sigPanel.getXSpinner().getModel()).setStepSize(step);
		((SpinnerNumberModel) sigPanel.getYSpinner().getModel()).setStepSize(step);
		((SpinnerNumberModel) sigPanel.getWidthSpinner().getModel()).setStepSize(step);
		((SpinnerNumberModel) sigPanel.getHeightSpinner().getModel()).setStepSize(step);

		updatingSpinners = true;
	}
	
	/**
	 * Signature bounds are always maintained in PDF units
	 */
	private void updateBounds() {
		// Multiplying by the unit factor undoes the division in updateUnits, so a round trip
		// returns the same PDF-unit value.
		if (updatingSpinners) {
			double f = UnitUtils.getUnitFactor((String) ((SignaturePanel) getExportPanel()).getUnitsCombo().getSelectedItem());
			
			double x = ((Number) ((SignaturePanel) getExportPanel()).getXSpinner().getValue()).doubleValue() * f;
			double y = ((Number) ((SignaturePanel) getExportPanel()).getYSpinner().getValue()).doubleValue() * f;
			double w = ((Number) ((SignaturePanel) getExportPanel()).getWidthSpinner().getValue()).doubleValue() * f;
			double h = ((Number) ((SignaturePanel) getExportPanel()).getHeightSpinner().getValue()).doubleValue() * f;
			
			signatureBounds.setRect(x, y, w, h);
		}
	}

	@Override
	protected void incrementCounter() {
		// Counts signing batches in the usage statistics.
		UsageStats.signingCount ++;
	}
}
