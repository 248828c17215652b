package com.solvalio.pdfStudio.q;

import java.io.File;

/**
 * Loads the native libraries the install places in the "lib" folder of the application data
 * folder, ahead of their first use. A folder without libraries loads nothing.
 */
public class NativeLibraries {

	private NativeLibraries() {
	}

	public static void load(String appDataDir) {
		File[] files = new File(appDataDir, "lib").listFiles(); //$NON-NLS-1$
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.endsWith(".dll") || name.endsWith(".so") || name.endsWith(".dylib")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				System.load(f.getAbsolutePath());
			}
		}
	}
}
