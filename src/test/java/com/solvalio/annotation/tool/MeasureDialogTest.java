package com.solvalio.annotation.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.notes.settings.MeasureSettings;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The measure window opens with the scale and precision the user chose last time. It needs a
 * display (xvfb-run).
 */
public class MeasureDialogTest {

	@Test
	public void storedPrecisionIsKeptWhenTheWindowIsMade() throws Exception {
		String unit = MeasureSettings.getToUnit();
		String precision = MeasureSettings.getPrecision();
		try {
			MeasureSettings.setToUnit("cm"); //$NON-NLS-1$
			MeasureSettings.setPrecision("0.001"); //$NON-NLS-1$
			SwingUtilities.invokeAndWait(() -> new MeasureDialog(null));
			assertEquals("0.001", MeasureSettings.getPrecision()); //$NON-NLS-1$
		} finally {
			MeasureSettings.setToUnit(unit);
			MeasureSettings.setPrecision(precision);
		}
	}
}
