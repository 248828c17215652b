package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.HeaderFooterAction;
import com.solvalio.pdfStudio.actions.SaveAction;
import com.solvalio.pdfStudio.actions.WatermarkAction;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.settings.ActionSettings;

/**
 * The Watermark and Header and Footer steps of an action sequence, started from the Actions menu
 * of the editor window over three files, put their text on every page of each file. It needs a
 * display (xvfb-run).
 */
public class ActionSequenceStepsTest {

	@TempDir
	Path dir;

	private LookAndFeel before;

	/** The look and feel comes first, as the program's start installs it before any icon is made. */
	@BeforeEach
	public void installLookAndFeel() throws Exception {
		before = UIManager.getLookAndFeel();
		LookAndFeels.install(""); //$NON-NLS-1$
	}

	/** The look and feel and the display scale the start set go back, for the tests that follow. */
	@AfterEach
	public void restoreLookAndFeel() throws Exception {
		System.clearProperty("flatlaf.uiScale"); //$NON-NLS-1$
		UIManager.setLookAndFeel(before);
	}

	/**
	 * The watermark typed in the sequence editor (no document: Apply stores the step's settings) is
	 * kept through the sequence's settings, as the Actions menu runs it, and drawn with no prompt.
	 */
	@Test
	public void watermarkStoredInTheSequenceEditorIsOnEveryPage() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		WatermarkAction watermark = new WatermarkAction();
		watermark.setPromptUser(false);
		run(watermark, "SEQMARK", sequence -> { //$NON-NLS-1$
			// the step's Specify Settings
			int[] result = { -1 };
			SwingUtilities.invokeLater(() -> result[0] = watermark.showDialog(new BaseDialog((java.awt.Frame) null), sequence));
			answer(w -> w instanceof WatermarkPanel, w -> ((WatermarkPanel) w).getTextArea().setText("SEQMARK"), () -> result[0] >= 0); //$NON-NLS-1$
			assertEquals(BaseDialog.OK_RESULT, result[0], "the step's settings are stored"); //$NON-NLS-1$
		});
	}

	/** The header typed at the step's prompt is the one drawn on each file. */
	@Test
	public void headerTypedAtThePromptIsOnEveryPage() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		run(new HeaderFooterAction(), "HDRTXT", null); //$NON-NLS-1$
	}

	/**
	 * A Save As step stored with Prompt User unticked writes each file to its folder with no file
	 * dialog (a dialog shown is closed, so nothing would be saved).
	 */
	@Test
	public void saveAsStepWithoutPromptAsksForNoFile() throws Throwable {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display"); //$NON-NLS-1$
		File out = dir.resolve("out").toFile(); //$NON-NLS-1$
		out.mkdir();
		ActionSettings stored = new ActionSettings("Action"); //$NON-NLS-1$
		stored.put("Type", "SaveAs"); //$NON-NLS-1$ //$NON-NLS-2$
		stored.put("PromptUser", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		stored.put("Suffix", "_out"); //$NON-NLS-1$ //$NON-NLS-2$
		stored.put("Directory", out.getPath()); //$NON-NLS-1$
		run(new HeaderFooterAction(), Action2.parseAction(stored), "SAVEDAS", null, //$NON-NLS-1$
				f -> new File(out, f.getName().replace(".pdf", "_out.pdf"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	interface Setup {
		void store(ActionSequence sequence) throws Exception;
	}

	/**
	 * Runs step and Save over three files from the window's Actions menu (setup first stores the
	 * step's settings); each page of each file then holds text.
	 */
	private void run(Action2 step, String text, Setup setup) throws Throwable {
		run(step, new SaveAction(), text, setup, f -> f);
	}

	/** The same with save as the last step, which writes each file to saved(file). */
	@SuppressWarnings("unchecked")
	private void run(Action2 step, Action2 save, String text, Setup setup, java.util.function.UnaryOperator<File> saved) throws Throwable {
		File[] files = new File[3];
		for (int i = 0; i < files.length; i++) {
			files[i] = dir.resolve("f" + i + ".pdf").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
			try (PDDocument d = new PDDocument()) {
				for (int p = 0; p < 2; p++) {
					PDPage page = new PDPage();
					d.addPage(page);
					try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
						cs.beginText();
						cs.setFont(PDType1Font.HELVETICA, 24);
						cs.newLineAtOffset(100, 400);
						cs.showText("page"); //$NON-NLS-1$
						cs.endText();
					}
				}
				d.save(files[i]);
			}
		}
		StudioApp app = new StudioApp(PDFStudio.VERSION);
		app.settings().initializeApp(app);
		DocumentActions[] window = new DocumentActions[1];
		SwingUtilities.invokeAndWait(() -> {
			// the program's start, a window already open so the one started is not the first (whose licence prompt waits for a click)
			app.getDocuments().add(new DocumentActions(app));
			app.startup(new String[0], System.currentTimeMillis());
			window[0] = (DocumentActions) app.getDocuments().lastElement();
			window[0].getAppSettings().setSize(900, 700);
		});
		ActionSequence sequence = new ActionSequence();
		sequence.setRibbon(window[0].getSettingsStore());
		sequence.getFilesToProcess().getFiles().clear();
		for (File f : files) {
			sequence.getFilesToProcess().getFiles().add(f);
		}
		sequence.getActions().add(step);
		sequence.getActions().add(save);
		boolean done;
		try {
			if (setup != null) {
				setup.store(sequence);
			}
			SwingUtilities.invokeAndWait(() -> {
				// the Actions menu's entry, then the panel's Start button
				JButton entry = new JButton();
				entry.putClientProperty("ShowActionWizard", sequence); //$NON-NLS-1$
				window[0].actionPerformed(new ActionEvent(entry, ActionEvent.ACTION_PERFORMED, "ShowActionWizard")); //$NON-NLS-1$
				window[0].getContentEditor().actionPerformed(new ActionEvent(window[0], ActionEvent.ACTION_PERFORMED, "Start")); //$NON-NLS-1$
			});
			// a prompt is answered with the text, the unregistered copy's notice on each save as
			// the user would
			done = answer(w -> w instanceof HeaderFooterPanel, w -> ((HeaderFooterPanel) w).getHeaderCenterField().setText(text), () -> allHold(java.util.Arrays.stream(files).map(saved).toArray(File[]::new), text));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
		assertTrue(done, "each page of each file holds " + text); //$NON-NLS-1$
	}

	/**
	 * Until done: a shown editor of the kind is filled and applied, the evaluation notice answered
	 * with Continue; other dialogs are closed.
	 */
	private static boolean answer(Predicate<Window> editor, java.util.function.Consumer<Window> fill, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (done.call()) {
				return true;
			}
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (!w.isShowing()) {
						continue;
					}
					if (editor.test(w)) {
						fill.accept(w);
						((PageToolDialog) w).getApplyButton().doClick();
					} else if (w instanceof EvaluationWarningDialog) {
						((EvaluationWarningDialog) w).getContinueButton().doClick();
					} else if (w instanceof java.awt.Dialog && !(w instanceof BannerDialog) && !(w instanceof PageToolDialog)) {
						w.dispose();
					}
				}
			});
		}
		return done.call();
	}

	private static boolean allHold(File[] files, String text) {
		for (File f : files) {
			try (PDDocument d = PDDocument.load(f)) {
				for (int p = 1; p <= d.getNumberOfPages(); p++) {
					PDFTextStripper stripper = new PDFTextStripper();
					stripper.setStartPage(p);
					stripper.setEndPage(p);
					if (!stripper.getText(d).replaceAll("\\s", "").contains(text)) { //$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
				}
			} catch (java.io.IOException x) {
				// being written
				return false;
			}
		}
		return true;
	}
}
