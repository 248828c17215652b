package com.solvalio.pdf;

import com.solvalio.sfntly.QSfntly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The font files installed on this system: the usual font folders of Linux, Windows and macOS
 * and the JRE's own, searched once and kept.
 */
public class LocalFonts {

	private static List<LocalFontInfo> fonts;

	private LocalFonts() {
	}

	/**
	 * The installed font whose PostScript, full or family name is the given one (case and spaces
	 * ignored), preferring the face with the asked bold and italic style; null when there is none.
	 */
	public static LocalFontInfo findLocalFontInfo(String name, boolean bold, boolean italic) throws PDFException {
		if (name == null)
			return null;
		String key = normalize(name);
		LocalFontInfo named = null;
		for (LocalFontInfo info : getFonts()) {
			if (key.equals(normalize(info.getPSName())) || key.equals(normalize(info.getFullName()))) {
				return info;
			}
			if (key.equals(normalize(info.getFamilyName()))) {
				if (info.getBold() == bold && info.getItalic() == italic)
					return info;
				if (named == null)
					named = info;
			}
		}
		return named;
	}

	private static String normalize(String name) {
		return name == null ? "" : name.replace(" ", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static synchronized List<LocalFontInfo> getFonts() {
		if (fonts == null) {
			fonts = new ArrayList<LocalFontInfo>();
			String home = System.getProperty("user.home"); //$NON-NLS-1$
			String windir = System.getenv("WINDIR"); //$NON-NLS-1$
			String[] folders = {
					System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"/usr/share/fonts", "/usr/local/share/fonts", //$NON-NLS-1$ //$NON-NLS-2$
					home + "/.fonts", home + "/.local/share/fonts", //$NON-NLS-1$ //$NON-NLS-2$
					(windir != null ? windir : "C:\\Windows") + File.separator + "Fonts", //$NON-NLS-1$ //$NON-NLS-2$
					"/Library/Fonts", "/System/Library/Fonts", home + "/Library/Fonts" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (String folder : folders)
				scan(new File(folder));
		}
		return fonts;
	}

	private static void scan(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
				continue;
			}
			String name = file.getName().toLowerCase();
			if (name.endsWith(".ttc")) { //$NON-NLS-1$
				int count = 0;
				try {
					Object[] faces = QSfntly.loadFontColl(file.getPath());
					count = faces == null ? 0 : faces.length;
				} catch (Exception e) {
					// not a font collection that can be read
				}
				for (int i = 0; i < count; i++)
					add(new LocalFontInfo(file.getPath(), i));
			} else if (name.endsWith(".ttf") || name.endsWith(".otf")) { //$NON-NLS-1$ //$NON-NLS-2$
				add(new LocalFontInfo(file.getPath(), -1));
			}
		}
	}

	/**
	 * Keeps the properties of the font and lets go of the loaded font itself; it is read again
	 * when it is asked for.
	 */
	private static void add(LocalFontInfo info) {
		try {
			info.loadFontProperties(true);
			info.setSFNT(null);
			fonts.add(info);
		} catch (PDFException e) {
			// a file that can't be read as a font is left out
		}
	}
}
