package com.solvalio.pdfStudio.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.formdev.flatlaf.FlatLightLaf;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.gui.conversion.FontMappingTableModel;
import com.solvalio.pdfStudio.gui.conversion.FontSettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.FontsPanel;
import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.StampLabel;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.pub.PDFStudioViewer;

/**
 * The editor's preferences: a changed preference is kept when the program starts again with the
 * same home folder, and the stored theme the display page saves is one the next start can install.
 */
public class SettingsJobsTest {

	/**
	 * One start of the editor's settings, in a JVM of its own (the settings folder is fixed when
	 * the settings class loads): "set" changes two preferences as the General page does and saves
	 * them as the editor does (saveApp) when its last window closes; "get" prints them as the next start
	 * reads them.
	 */
	public static class Start {
		public static void main(String[] args) throws Throwable {
			StudioApp app = new StudioApp(PDFStudio.VERSION);
			AppSettings settings = app.settings();
			settings.initializeApp(app);
			if ("set".equals(args[0])) {
				settings.setCreateLinksFromUrls(false);
				settings.setLockFileEnabled(true);
				settings.saveApp();
			}
			System.out.println("links=" + settings.isCreateLinksFromUrls() + " lock=" + settings.isLockFileEnabled());
			System.exit(0);
		}
	}

	/**
	 * One start of the editor's Fonts page in a JVM of its own: "add" adds a replacement to the
	 * page's table, as its Add dialog's Save does, presses OK (the page saves its changes) and saves
	 * the settings as the editor does on closing; "get" reads them as the next start does. Both
	 * print the replacement of Segoe UI.
	 */
	public static class FontsStart {
		public static void main(String[] args) throws Throwable {
			StudioApp app = new StudioApp(PDFStudio.VERSION);
			AppSettings settings = app.settings();
			settings.initializeApp(app);
			if ("add".equals(args[0])) {
				// the dialog and page the editor's PreferencesDialog makes for its Fonts category
				StudioWindow dialog = new StudioWindow(new JFrame());
				FontsPanel page = new FontsPanel(dialog, app);
				page.load();
				FontSettingsPanel widgets = (FontSettingsPanel) dialog.getFontsPanel();
				((FontMappingTableModel) widgets.getSubstitutionTable().getModel()).addRow(new FontReplacementSettings.FontMapping("Segoe UI", "DejaVu Sans", false, true));
				page.saveChanges();
				settings.saveApp();
			}
			String replacement = null;
			for (FontReplacementSettings.FontMapping mapping : settings.getFontSettings().getReplacements()) {
				if ("Segoe UI".equals(mapping.fontName)) {
					replacement = mapping.replacement;
				}
			}
			System.out.println("links=" + replacement);
			System.exit(0);
		}
	}

	/**
	 * One start of the editor's settings in a JVM of its own: "add" puts a text stamp into the
	 * stamp list and saves it as the stamp manager does after a change; both print the stamps the
	 * list holds after the start.
	 */
	public static class StampsStart {
		public static void main(String[] args) throws Throwable {
			StudioApp app = new StudioApp(PDFStudio.VERSION);
			AppSettings settings = app.settings();
			settings.initializeApp(app);
			TreeItemNode root = (TreeItemNode) settings.getStampTreeModel().getRoot();
			if ("add".equals(args[0])) {
				StampLabel stamp = new StampLabel("Mine");
				stamp.setLabelText("APPROVED");
				root.add(new TreeItemNode(stamp));
				settings.saveSignAndInitials();
			}
			StringBuilder names = new StringBuilder("links=");
			for (int i = 0; i < root.getChildCount(); i++) {
				names.append(((StampLabel) ((TreeItemNode) root.getChildAt(i)).getUserObject()).getName()).append(';');
			}
			System.out.println(names);
			System.exit(0);
		}
	}

	/**
	 * One start of the reader's settings in a JVM of its own: "set" turns off the search option
	 * and saves the settings as the reader's Exit does; both print the option as the start reads it.
	 */
	public static class ReaderStart {
		public static void main(String[] args) throws Throwable {
			ViewerController app = new ViewerController(PDFStudioViewer.VERSION);
			AppPreferences settings = app.getPreferences();
			settings.initializeApp(app);
			if ("set".equals(args[0])) {
				settings.setActivateSearchResult(false);
				app.saveSettings(null);
			}
			System.out.println("links=" + settings.isActivateSearchResult());
			System.exit(0);
		}
	}

	private static String start(Path home, String mode) throws Exception {
		return start(home, Start.class, mode);
	}

	private static String start(Path home, Class<?> main, String mode) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Duser.home=" + home);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main.getName());
		cmd.add(mode);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		for (String line : out.split("\\R")) {
			if (line.startsWith("links=")) {
				return line;
			}
		}
		return out;
	}

	@Test
	void preferenceChangedIsKeptAfterRestart(@TempDir Path home) throws Exception {
		// the settings read the screen they start on
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("links=true lock=false", start(home, "get"));
		assertEquals("links=false lock=true", start(home, "set"));
		assertTrue(new File(home.toFile(), ".northwind-editor/settings.xml").isFile());
		assertEquals("links=false lock=true", start(home, "get"));
	}

	@Test
	void fontReplacementAddedOnTheFontsPageIsKeptAfterRestart(@TempDir Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("links=DejaVu Sans", start(home, FontsStart.class, "add"));
		assertEquals("links=DejaVu Sans", start(home, FontsStart.class, "get"));
	}

	@Test
	void stampCreatedIsListedAfterRestart(@TempDir Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("links=Mine;", start(home, StampsStart.class, "add"));
		assertEquals("links=Mine;", start(home, StampsStart.class, "get"));
	}

	@Test
	void readerSearchOptionChangedIsKeptAfterRestart(@TempDir Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("links=false", start(home, ReaderStart.class, "set"));
		assertTrue(new File(home.toFile(), ".northwind-reader/settings.xml").isFile());
		assertEquals("links=false", start(home, ReaderStart.class, "get"));
	}

	@Test
	void emptyStoredThemeStartsWithTheLightTheme() throws Exception {
		// the display page stores "" when no theme is picked in its list
		LookAndFeel before = UIManager.getLookAndFeel();
		try {
			LookAndFeels.install("");
			assertTrue(UIManager.getLookAndFeel() instanceof FlatLightLaf, UIManager.getLookAndFeel().getClass().getName());
		} finally {
			UIManager.setLookAndFeel(before);
		}
	}
}
