package com.solvalio.pdf.dialogs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and files with one of a list of extensions, compared
 * without regard to case.
 */
public class ExtensionFileFilter extends FileFilter {

	/** Image formats that open as a new document, in lower case. */
	public static final Set<String> formats = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"gif", "png", "tif", "tiff", "jpg", "jpeg", "jpe", "bmp", "jp2", "jpx")));

	/** Extensions of programs and scripts, which are never attached or opened, in lower case. */
	public static final Set<String> disallowedExtensions = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"exe", "com", "bat", "cmd", "pif", "scr", "cpl", "msi", "msp", "dll", "lnk", "reg", "hta", "jar", "js", "jse",
			"vb", "vbe", "vbs", "wsf", "wsh", "ps1", "sh", "app", "command")));

	private final String[] extensions;
	private final String description;

	/** A filter for one extension: "pdf", "PDF Files" is shown as "PDF Files (*.pdf)". */
	public ExtensionFileFilter(String extension, String description) {
		this(new String[] { extension }, description, true);
	}

	/** A filter for several extensions, described by the extension list. */
	public ExtensionFileFilter(String[] extensions) {
		this(extensions, null, true);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		this(extensions, description, true);
	}

	/** With showExtensions, the description is followed by the extension list: "Word Files (*.doc, *.docx)". */
	public ExtensionFileFilter(String[] extensions, String description, boolean showExtensions) {
		this.extensions = extensions;
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < extensions.length; i++) {
			list.append(i > 0 ? ", " : "").append("*.").append(extensions[i]);
		}
		if (description == null) {
			this.description = list.toString();
		} else {
			this.description = showExtensions ? description + " (" + list + ")" : description;
		}
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String ext = name.substring(dot + 1);
		for (String e : extensions) {
			if (e.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/** The first extension, the one a saved file gets. */
	public String getExtension() {
		return extensions.length > 0 ? extensions[0] : null;
	}

	public String[] getExtensions() {
		return extensions;
	}
}
