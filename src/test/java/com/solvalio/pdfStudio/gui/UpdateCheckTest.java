package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * Help > Check for Updates starts the editor's updater whatever the start check's schedule; with
 * no updater installed its message is shown. It needs a display (xvfb-run).
 */
public class UpdateCheckTest {

	@Test
	public void checkForUpdatesStartsTheEditorsUpdater() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		// the window hands the Help tab's command to the application
		new Thread(() -> app.handleAction(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, "UpdateCheck"))).start(); //$NON-NLS-1$
		Object message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
				}
			}
		}
		assertNotNull(message);
		assertTrue(String.valueOf(message).contains("282"), String.valueOf(message)); //$NON-NLS-1$
	}
}
