/*
 * Creates and disposes the watermark and header/footer panels on the event thread while System.err
 * is captured in a buffer. The test fails if a MissingResourceException was printed, which would
 * show a label whose text lookup failed.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class PageToolLabelsTest {

	@Test
	void watermarkAndHeaderFooterFormsFindAllTheirLabels() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Autoflush pushes everything printed into the buffer before it is read.
		System.setErr(new PrintStream(log, true));
		try {
			SwingUtilities.invokeAndWait(() -> {
				WatermarkPanel.create((Dialog) null).dispose();
				HeaderFooterPanel.create((Dialog) null).dispose();
			});
		} finally {
			// The real error stream is restored even when panel creation throws.
			System.setErr(err);
		}
		assertFalse(log.toString().contains("MissingResourceException"), log.toString()); //$NON-NLS-1$
	}
}
