package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.RotatePageAction;
import com.solvalio.pdfStudio.actions.SaveAction;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;

/**
 * An action sequence started from the editor's Actions panel runs every action on each file of its
 * list and saves each file once; picked from the Actions menu with no document open, its pane shows.
 * It needs a display (xvfb-run).
 */
public class ActionSequenceRunTest {

	@Test
	public void rotateAndSaveOverThreeFilesRotatesEachFile(@TempDir Path dir) throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File[] files = new File[3];
		for (int i = 0; i < files.length; i++) {
			files[i] = dir.resolve("f" + i + ".pdf").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
			try (PDDocument d = new PDDocument()) {
				d.addPage(new PDPage());
				d.save(files[i]);
			}
		}
		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		ActionSequence sequence = new ActionSequence();
		sequence.getFilesToProcess().getFiles().clear();
		for (File f : files) {
			sequence.getFilesToProcess().getFiles().add(f);
		}
		RotatePageAction rotate = new RotatePageAction();
		rotate.setPromptUser(false);
		sequence.getActions().add(rotate);
		sequence.getActions().add(new SaveAction());

		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = app.open();
			window[0].getAppSettings().setSize(900, 700);
			window[0].getAppSettings().setVisible(true);
			window[0].openContentEditor(sequence);
			// the panel's Start button
			window[0].getContentEditor().actionPerformed(new java.awt.event.ActionEvent(window[0], java.awt.event.ActionEvent.ACTION_PERFORMED, "Start")); //$NON-NLS-1$
		});
		// the unregistered copy's notice on each save is answered as the user would; a file
		// dialog is closed, so a save that asks for a file fails
		for (int i = 0; i < 300 && !allRotated(files); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof EvaluationWarningDialog && w.isShowing()) {
						((EvaluationWarningDialog) w).getContinueButton().doClick();
					} else if (w instanceof java.awt.Dialog && w.isShowing() && !(w instanceof BannerDialog)) {
						w.dispose();
					}
				}
			});
		}
		boolean rotated = allRotated(files);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertTrue(rotated, "each file of the list is rotated and saved"); //$NON-NLS-1$
	}

	@Test
	public void sequencePickedFromTheActionsMenuWithNoDocumentShowsItsPane() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		LookAndFeel before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
		var app = new StudioApp(PDFStudio.VERSION) {
			/** An editor window, kept in the program's window list as createWindow keeps it (its first window's licence prompt aside). */
			@SuppressWarnings("unchecked")
			DocumentActions open() {
				DocumentActions c = new DocumentActions(this);
				getDocuments().add(c);
				return c;
			}
		};
		app.settings().initializeApp(app);
		ActionSequence sequence = new ActionSequence();
		sequence.setName("Rotate all"); //$NON-NLS-1$
		sequence.getActions().add(new RotatePageAction());
		boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			app.settings().getActionSequences().add(sequence);
			DocumentActions window = app.open();
			window.getAppSettings().setSize(900, 700);
			window.getAppSettings().setVisible(true);
			// the sequence's item of Batch > Actions, no document open
			javax.swing.JComponent item = (javax.swing.JComponent) ((com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu) com.solvalio.pdfStudio.gui.ribbon.MenuBuilder
					.createToggleMenuPopup("ShowActionWizard", window, new java.util.HashMap<>()).getPopupPanel(null)).getMenuComponents().get(0); //$NON-NLS-1$
			window.actionPerformed(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED, "ShowActionWizardRotate all")); //$NON-NLS-1$
			window.getAppSettings().validate();
			shown[0] = window.getContentEditor().getView().isShowing();
			app.settings().getActionSequences().remove(sequence);
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		UIManager.setLookAndFeel(before);
		assertTrue(shown[0], "the sequence's pane with its Start shows"); //$NON-NLS-1$
	}

	private static boolean allRotated(File[] files) throws Exception {
		for (File f : files) {
			try (PDDocument d = PDDocument.load(f)) {
				if (d.getPage(0).getRotation() != 90) {
					return false;
				}
			} catch (java.io.IOException x) {
				// being written
				return false;
			}
		}
		return true;
	}
}
