package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.DefaultComboBoxModel;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * The Fix Scan dialog opened with no last profile ("None") shows its defaults, so Apply hands the
 * operation every page. It needs a display (xvfb-run).
 */
public class FixScanDialogTest {

	@Test
	public void noneAppliesAllPages() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// as Document > Fix Scan opens it before any profile was used
		FixScanDialog dialog = new FixScanDialog(null, app, null, null);
		FixScanOperation operation = new FixScanOperation();
		operation.setPageChoice("PageOdd"); //$NON-NLS-1$
		dialog.getProfileHelper().applyTo(operation);
		assertEquals("PageAll", operation.getPageChoice()); //$NON-NLS-1$
		assertTrue(operation.getCustomPageRange().startsWith("1-")); //$NON-NLS-1$
	}

	@Test
	public void optimizeWithoutOptimizerNameKeepsAnOptimizerAndApply() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		OcrDialog controls = new OcrDialog(null);
		controls.getOptimizerBox().setModel(new DefaultComboBoxModel<OptimizeSettings>(OptimizerProfiles.loadAll().toArray(new OptimizeSettings[0])));
		PageOptionsPanel panel = new PageOptionsPanel(app, controls);
		// a profile with Optimize checked that names no optimizer
		FixScanOperation operation = new FixScanOperation();
		operation.setOptimize(true);
		panel.loadValues(operation);
		assertTrue(controls.getOptimizerBox().getSelectedIndex() >= 0);
		assertTrue(controls.getApplyButton().isEnabled());
		controls.dispose();
	}
}
