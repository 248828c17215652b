package com.solvalio.pdf.fonts.registry;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The font names the font pickers offer: the font families installed on the system, or the
 * fonts the program ships in its own fonts folder.
 */
public class FontRegistry {

	/**
	 * The sorted font family names of one source: 1 for the fonts installed on the system, 2 for
	 * the program's own fonts (the font files in its fonts folder). Any other source, or a source
	 * with no fonts, gives an empty list.
	 */
	public static List<String> getFontNames(int source) {
		TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (source == 1) {
			try {
				names.addAll(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
			} catch (Throwable t) {
				// no font list on this system
			}
		} else if (source == 2) {
			File[] files = new File(ColorUtil.getResourcePath("/fonts")).listFiles(); //$NON-NLS-1$
			if (files != null) {
				for (File file : files) {
					String name = file.getName().toLowerCase(Locale.ROOT);
					if (!name.endsWith(".ttf") && !name.endsWith(".otf") && !name.endsWith(".ttc")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						continue;
					}
					try {
						names.add(Font.createFont(Font.TRUETYPE_FONT, file).getFamily());
					} catch (Exception e) {
						// not a font java.awt can read: left out
					}
				}
			}
		}
		return new ArrayList<String>(names);
	}
}
