package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.conversion.ApplicationPreferencesPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SpinnerNumberModel;

public class MemoryOptionsPanel extends PreferencesPanelBase {

	/**
	 * Shared application preferences widgets; the heap value lives in the vmoptions file rather
	 * than in preferences.
	 */
	protected ApplicationPreferencesPanel widgets = null;

	// Heap size bounds in MB offered by the spinner; a configured value outside them widens the range.
	private static final int MIN_HEAP_MB = 1024;
	private static final int MAX_HEAP_MB = 6144;

	public MemoryOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);
		widgets = (ApplicationPreferencesPanel) dlg.getApplicationPanel();

		// The heap spinner can only be edited where the platform allows the heap to be configured.
		widgets.getHeapSpinner().setEnabled(Platform.isHeapConfigurable());

		widgets.getKeepAliveBox().setEnabled(!Platform.isLinux());
		hideControls();
	}

	public void hideControls() {
		widgets.getAutoUpdateBox().setVisible(false);
		widgets.getCrashReportBox().setVisible(false);
		widgets.getTempDirBox().setVisible(false);
	}

	@Override
	public void loadSettings() {
		int heapMB = readHeapSizeMb();

		// Step is 256 MB. The range always includes the current value: a configured 8192 raises
		// the maximum to 8192.
		widgets.getHeapSpinner().setModel(
				new SpinnerNumberModel(heapMB, Math.min(heapMB, MIN_HEAP_MB), Math.max(heapMB, MAX_HEAP_MB), 256));

		widgets.getKeepAliveBox().setSelected(getPreferences().isKeepAliveActive());
		widgets.getSendUsageBox().setSelected(getPreferences().isSendUsageData());
	}

	@Override
	public void saveSettings() {
		if (!loaded)
			return;

		try {
			String VMOptions = readVmOptions();
			int newHeap = ColorUtil.toInt(widgets.getHeapSpinner().getValue());
			// Every "-Xmx<digits>m" entry gets the new size. Entries with another suffix, such as
			// "-Xmx2g", do not match, and a file with no match gets a new entry appended.
			if (findXmxArgument(VMOptions) == null) {
				VMOptions = VMOptions + "-Xmx" + newHeap + "m" + System.getProperty("line.separator"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			VMOptions = VMOptions.replaceAll("-Xmx\\d+m", "-Xmx" + newHeap + "m"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			writeVmOptions(VMOptions);
		} catch (IOException e) {
			com.solvalio.logging.Logger.error(e);
		}

		getPreferences().setKeepAliveEnabled(widgets.getKeepAliveBox().isSelected());
		getPreferences().setSendUsageData(widgets.getSendUsageBox().isSelected());
		// Turning usage data off deletes usage.xml from the app data directory; the result of the
		// delete is not checked.
		if (!getPreferences().isSendUsageData()) {
			File f = new File(getPreferences().getAppDataDir(), "usage.xml"); //$NON-NLS-1$
			f.delete();
		} else {
			UsageStats.initFromSettings(getPreferences(), controller.getRecentFiles());
		}
	}

	/**
	 * Attempts to read or derive the heap size. It makes two attempts. 1) scan the .vmoptions file to find an "-Xmx"
	 * entry. Note that the last Xmx entry trumps any previous entries. 2) scan through the JVM input arguments for the
	 * heap setting.
	 */
	private int readHeapSizeMb() {
		// We will return this value if we cannot read the heap setting for some reason
		final int DEFAULT_HEAP_MB = 1024;

		try {
			// Attempt to read the vmoptions file
			String VMOptions = readVmOptions();

			// Find the memory setting in the vmoptions file
			Pattern memorySettingPattern = Pattern.compile("-Xmx\\d+m"); //$NON-NLS-1$
			Matcher memorySettingMatcher = memorySettingPattern.matcher(VMOptions);

			String lastCommand = findXmxArgument(VMOptions);

			if (null == lastCommand) {
				/* Fall back to the heap setting passed to the running JVM */
				List<String> jvmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
				for (String arg : jvmArguments) {
					lastCommand = findXmxArgument(arg);
					if (null != lastCommand) {
						break;
					}
				}
			}

			if (lastCommand == null)
				return DEFAULT_HEAP_MB;

			// Strip off everything but the digits to get the heap size
			Pattern xmxNumberPattern = Pattern.compile("\\d+"); //$NON-NLS-1$
			Matcher xmxNumberMatcher = xmxNumberPattern.matcher(lastCommand);
			if (!xmxNumberMatcher.find())
				return DEFAULT_HEAP_MB;

			String heapValue = xmxNumberMatcher.group();
			int heapMb = ColorUtil.toInt(heapValue);
			// Sizes below the minimum are raised to it, so "-Xmx512m" reads as 1024.
			return heapMb < MIN_HEAP_MB ? MIN_HEAP_MB : heapMb;
		} catch (IOException e) {
			com.solvalio.logging.Logger.error(e);
		}
		return DEFAULT_HEAP_MB;
	}

	/**
	 * Returns the last occurence of Xmx setting, if any, in the passed in string.
	 * 
	 * @param inString
	 *            the text to search
	 * @return The last Xmx search result from inString, or null if not found.
	 */
	private String findXmxArgument(String inString) {
		Pattern argPattern = Pattern.compile("-Xmx\\d+m"); //$NON-NLS-1$
		Matcher argMatcher = argPattern.matcher(inString);
		String lastCommand = null;

		/* Since we're not searching the tail of the .vmoptions file, go through all matches and chose the last one */
		while (argMatcher.find())
			lastCommand = argMatcher.group();

		return lastCommand;
	}

	/**
	 * Returns the vmoptions file.
	 * 
	 * @return the vmoptions file
	 */
	protected File vmOptionsFile() {
		return ViewerSettings.USER_VMOPTIONS;
	}

	/**
	 * Read and return string content of the vmoptions file -- the config file for the jvm.
	 * 
	 * @return Entire contents of vmoptions file as a string
	 * @throws IOException
	 */
	private String readVmOptions() throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(vmOptionsFile()), "UTF-8"));//$NON-NLS-1$
		try {
			String data = null;
			while ((data = reader.readLine()) != null) {
				// Lines are rejoined with the platform separator and a trailing one, so saving
				// also normalises line endings.
				sb.append(data).append(System.getProperty("line.separator")); //$NON-NLS-1$
			}
		} finally {
			reader.close();
		}

		return sb.toString();
	}

	/**
	 * Write content to the vmoptions file.
	 * 
	 * @param VMOptionToSet
	 *            the entire string to write.
	 * @throws IOException
	 */
	private void writeVmOptions(String VMOptionToSet) throws IOException {
		// The file is overwritten in full with the given text.
		Writer writer = new OutputStreamWriter(new FileOutputStream(vmOptionsFile()), "UTF-8");// $NON-NLS-1$
		try {
			writer.write(VMOptionToSet);
		} finally {
			writer.close();
		}
	}

}
