/*
 * Sets the viewer's default settings by rebuilding the inherited settings list with fifteen
 * ToolSetting entries. Each entry gets a RangeOption whose third bound is Integer.MAX_VALUE,
 * followed by the same trailing 0, 0, false arguments. The first seven use a second bound of 0 and
 * the last eight use 1.
 */
package com.solvalio.pdfStudioViewer.settings;

import com.solvalio.pdfStudio.settings.RangeOption;
import com.solvalio.pdfStudio.settings.ToolSetting;
import com.solvalio.pdfStudio.util.SettingsFile;

import java.io.File;

public class DefaultSettings extends SettingsFile {
	public DefaultSettings(File propertiesPath) {
		super(propertiesPath);
	}

	@Override
	public void initDefaults() {
		// Clearing first means repeated calls replace the defaults instead of appending another
		// fifteen entries.
		settings.clear();
		
		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false)); 

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 0, Integer.MAX_VALUE), 0, 0, false));

		// From this entry on, the RangeOption's second argument is 1 instead of 0; the other
		// arguments match the seven entries above.
		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));
		
		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));

		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));
		
		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));
		
		settings.add(new ToolSetting(new RangeOption(1, 1, Integer.MAX_VALUE), 0, 0, false));
		
	}
}
