package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * The editor started with "-register KEY" hands the two arguments to its registration as one, as
 * a further start does, and opens no file named -register. It needs a display (xvfb-run).
 */
public class RegisterArgumentTest {

	@Test
	public void registerAndKeyGoToRegistration() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeels.install(""); //$NON-NLS-1$
		List<String> handled = new Vector<String>();
		var app = new StudioApp(PDFStudio.VERSION) {
			@Override
			protected boolean handleLaunchArgument(String argument) {
				boolean done = super.handleLaunchArgument(argument);
				if (done) {
					handled.add(argument);
				}
				return done;
			}

			/** A window given the start's arguments, as createWindow gives them (its licence prompt aside). */
			void start(String... args) {
				setupWindow(new DocumentActions(this), args, false);
			}
		};
		app.settings().initializeApp(app);
		SwingUtilities.invokeLater(() -> app.start("-register", "ABCDEFGH12345678")); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < 100 && handled.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("-register ABCDEFGH12345678"), handled); //$NON-NLS-1$
	}
}
