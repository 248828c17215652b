/*
 * Starts the desktop viewer. main starts logging first, then logs details of the system and
 * runtime: OS, Java, build ID, installer tag, cores, memory, render settings and the filtered JVM
 * options. It then sets the system properties the UI reads and hands off to ViewerController on
 * the Swing event thread. The start time taken at entry is logged as elapsed time here and is
 * passed on to the controller's startup.
 */
package com.solvalio.pdfStudioViewer.pub;

import com.install4j.api.SystemInfo;
import com.install4j.api.launcher.Variables;
import com.solvalio.engine.render.RenderSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.Version;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

public class PDFStudioViewer {

	public static final String UPDATE_STANDALONE = "282";

	public static final Version VERSION = new Version("2026.3.0");

	public static final String UPDATE_WITH_SILENT_VERSION = "371";

	public static void main(final String[] args) {
		final long startTime2 = System.currentTimeMillis();

		// first, start logging early so the errors are written out to the log
		AppLog.logDir = ViewerSettings.dataDir;
		
		AppLog.start();

		AppLog.log("Operating System " + Platform.getOperatingSystem());
		AppLog.log("Java Version " + Platform.getJavaVersion() + ", " + Platform.getJavaVendor() + ", " + Platform.getJavaArchitecture());
		AppLog.log("Java Runtime Version " + System.getProperty("java.runtime.version", "not specified"));
		AppLog.log("Java VM Version " + System.getProperty("java.vm.version", "not specified"));

		String version = "Xodo PDF Reader Version " + VERSION;
		try {
			// The build ID comes from the manifest of the jar that holds PDFStudio. If that
			// location can't be opened as a jar, the empty catch swallows the error and the
			// version is logged without the build suffix.
			JarFile jarFile = new JarFile(new File(PDFStudio.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
			version += "." + jarFile.getManifest().getMainAttributes().getValue("Build-ID");
			jarFile.close();
		} catch (Throwable t) {
		}
		AppLog.log(version);

		try {
			String str = Variables.getCompilerVariable("logVersionMedia");
			// Keeps only the text after the first '_'. With no '_', indexOf gives -1 and the whole
			// string is logged. A null variable throws, and the empty catch swallows it.
			AppLog.log("Installer: " + str.substring(str.indexOf('_') + 1));
		} catch (Exception e) {
		}

		if (System.getenv("NUMBER_OF_PROCESSORS") != null) {
			// windows
			AppLog.log("Total Cores " + System.getenv("NUMBER_OF_PROCESSORS"));
		}

		AppLog.log("Available Cores " + Integer.toString(Runtime.getRuntime().availableProcessors()));
		// Converts bytes to whole gigabytes, so 17179869184 bytes logs as "16 GB".
		AppLog.log("Available Memory " + Math.round(SystemInfo.getPhysicalMemory() / 1024.0 / 1024.0 / 1024.0) + " GB");

		if (System.getenv("PROCESSOR_IDENTIFIER") != null) {
			// windows
			AppLog.log(System.getenv("PROCESSOR_IDENTIFIER") + " " + System.getenv("PROCESSOR_ARCHITECTURE") + " "
					+ System.getenv("PROCESSOR_REVISION"));
		}

		AppLog.log("Render Threads " + RenderSettings.getRenderThreadCount());
		AppLog.log("Tile Images " + RenderSettings.getTileImages());

		Object[] vmOptions = java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().toArray();
		// Write out the vm options
		for (int i = 0; i < vmOptions.length; i++) {
			String s = ColorUtil.asString(vmOptions[i]);

			if (s == null)
				continue;

			// These launcher options are dropped together with the values that follow them. With
			// ["-Djava.library.path", "lib", "-Xmx2g"], j reaches 1 and i moves to 1, so the loop
			// resumes at "-Xmx2g" and logs only that.
			if (s.startsWith("-Dinstall4j") || s.startsWith("-Di4j") || s.startsWith("-Dexe4j")
					|| s.startsWith("-Djava.library.path") || s.startsWith("--add-exports")
					|| s.startsWith("--add-opens")) {
				// found install4j application launch params, skip them along with their values
				int j = 0;
				while (i + 1 + j < vmOptions.length && vmOptions[i + 1 + j] != null && !ColorUtil.asString(vmOptions[i + 1 + j]).startsWith("-")) {
					j++;
				}

				i = i + j;
				continue;
			}

			AppLog.log(s);
		}

		try {
			// Garbage collector names go to standard output, not to AppLog, and any failure is
			// ignored.
			for (Object bean : ManagementFactory.getGarbageCollectorMXBeans())
				System.out.println(((GarbageCollectorMXBean) bean).getObjectName());
		} catch (Throwable t) {
			// Do nothing
		}

		System.setProperty("http.agent", "Xodo PDF Reader/" + VERSION);

		// allow for use of the system menu bar on Mac
		if (Platform.isMac())
			System.setProperty("apple.laf.useScreenMenuBar", "true");

		// Off-screen pixmaps are disabled everywhere except on a Mac that supports them.
		if (!Platform.supportsPmOffscreen() || !Platform.isMac())
			System.setProperty("sun.java2d.pmoffscreen", "false");

		System.setProperty("newToolbarToggle", Boolean.TRUE.toString());
		AppLog.logElapsed(startTime2, "Xodo PDF Reader initialize");
		
		// The controller is built and started on the event dispatch thread, after every property
		// above is set.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				new ViewerController(PDFStudioViewer.VERSION).startup(args, startTime2);
			}
		});
		
	}
}
