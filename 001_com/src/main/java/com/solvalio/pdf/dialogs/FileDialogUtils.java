package com.solvalio.pdf.dialogs;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import com.solvalio.logging.Logger;

/**
 * The Open, Save and Choose file dialogs of the application, and the folder and filter they start
 * with next time.
 * <p>
 * Each dialog method takes the parent, an initial path, whether to select that file, the dialog
 * type (one of {@link #OPEN_TYPE}, {@link #SAVE_TYPE}, {@link #CHOOSE_TYPE} under any of their
 * other names), then either extensions and a default extension, or filters, a default filter and
 * a default extension. A saved file typed without an extension gets the default one. A file
 * chooser installed with {@link #installFileChooser} is used when it is enabled; otherwise the
 * Swing file chooser is shown, or the system dialog where {@link Platform#isNativeDialog()}.
 */
public class FileDialogUtils {

	public static final int SAVE_TYPE = 0;
	public static final int OPEN_TYPE = 1;
	public static final int CHOOSE_TYPE = 2;

	public static final int SAVE = SAVE_TYPE;
	public static final int SAVE_MODE = SAVE_TYPE;
	public static final int MODE_SAVE = SAVE_TYPE;
	public static final int SAVE_DIALOG = SAVE_TYPE;
	public static final int SAVE_FILTER = SAVE_TYPE;
	public static final int SAVE_PDF = SAVE_TYPE;
	public static final int PDF_FILTER = SAVE_TYPE;
	public static final int DEFAULT_FILTER = SAVE_TYPE;
	public static final int EXPORT_MODE = SAVE_TYPE;
	public static final int saveMode = SAVE_TYPE;
	public static final int pdfFileFilter = SAVE_TYPE;
	public static final int lastDirectory = SAVE_TYPE;
	public static final int defaultDirectory = SAVE_TYPE;

	public static final int OPEN = OPEN_TYPE;
	public static final int OPEN_MODE = OPEN_TYPE;
	public static final int MODE_OPEN = OPEN_TYPE;
	public static final int OPEN_DIALOG = OPEN_TYPE;
	public static final int OPEN_FILTER = OPEN_TYPE;
	public static final int OPEN_IMAGE = OPEN_TYPE;
	public static final int OPEN_ANY = OPEN_TYPE;
	public static final int FILE_FILTER = OPEN_TYPE;
	public static final int FILE_MODE = OPEN_TYPE;
	public static final int OVERLAY = OPEN_TYPE;
	public static final int SIDE_BY_SIDE = OPEN_TYPE;
	public static final int DEFAULT_MODE = OPEN_TYPE;
	public static final int openMode = OPEN_TYPE;
	public static final int multiOpenMode = OPEN_TYPE;

	private static File directory;
	private static FileFilter selectedFilter;
	private static FileChooserService fileChooser;
	private static Action beforeShowAction;

	private FileDialogUtils() {
	}

	/** Uses a chooser's dialogs, when it reports them enabled, instead of the built-in ones. */
	public static void installFileChooser(FileChooserService chooser) {
		fileChooser = chooser;
	}

	/** An action run before each dialog is shown, e.g. to close open popups. */
	public static void installAction(Action action) {
		beforeShowAction = action;
	}

	// ------------------------------------------------------------------ remembered folder and filter

	/** The folder the next dialog starts in, or null for the user's default folder. */
	public static File getLastDirectory() {
		return directory;
	}

	/** The next dialog starts in this folder, or in the folder holding this file. */
	public static void setLastDirectory(File f) {
		directory = f == null || f.isDirectory() ? f : f.getParentFile();
	}

	public static void rememberFile(File f) {
		if (f != null) {
			setLastDirectory(f);
		}
	}

	public static void rememberPath(String path) {
		if (path != null) {
			rememberFile(new File(path));
		}
	}

	public static void rememberFilter(FileFilter filter) {
		selectedFilter = filter;
	}

	/** The filter the user had selected in the last dialog. */
	public static FileFilter getSelectedFilter() {
		return selectedFilter;
	}

	// ------------------------------------------------------------------ single file

	/** A file chosen with extension filters, or null when cancelled. */
	public static File chooseFileToOpen(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension) {
		return show(parent, path, selectFile, mode, extensionFilters(extensions), null, extension, extensions);
	}

	/** A file chosen with filters, or null when cancelled. */
	public static File chooseFile(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String extension) {
		return show(parent, path, selectFile, mode, filters, defaultFilter, extension, null);
	}

	/** The path of a file chosen with extension filters, or null when cancelled. */
	public static String chooseFile(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension) {
		return pathOf(chooseFileToOpen(parent, path, selectFile, mode, extensions, extension));
	}

	public static String chooseFileToSave(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension) {
		return chooseFile(parent, path, selectFile, mode, extensions, extension);
	}

	public static String chooseFilePath(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String extension) {
		return pathOf(chooseFile(parent, path, selectFile, mode, filters, defaultFilter, extension));
	}

	// ------------------------------------------------------------------ several files

	/** Files chosen with extension filters, or null when cancelled. */
	public static File[] chooseFiles(Component parent, String path, boolean selectFile, int mode, String[] extensions) {
		return showMulti(parent, path, selectFile, mode, extensionFilters(extensions), null, extensions);
	}

	public static File[] showOpenDialog(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension) {
		return chooseFiles(parent, path, selectFile, mode, extensions);
	}

	/** Files chosen with filters, or null when cancelled. */
	public static File[] chooseFiles(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter) {
		return showMulti(parent, path, selectFile, mode, filters, defaultFilter, null);
	}

	public static File[] chooseFilesNative(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String extension) {
		return chooseFiles(parent, path, selectFile, mode, filters, defaultFilter);
	}

	// ------------------------------------------------------------------ dialogs

	private static FileFilter[] extensionFilters(String[] extensions) {
		return extensions == null || extensions.length == 0 ? null : new FileFilter[] { new ExtensionFileFilter(extensions) };
	}

	private static String pathOf(File f) {
		return f == null ? null : f.getAbsolutePath();
	}

	private static void beforeShow(Component parent) {
		if (beforeShowAction != null) {
			beforeShowAction.actionPerformed(new ActionEvent(parent != null ? parent : FileDialogUtils.class, ActionEvent.ACTION_PERFORMED, "show"));
		}
	}

	private static File show(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String extension, String[] extensions) {
		beforeShow(parent);
		if (fileChooser != null) {
			try {
				if (fileChooser.isNativeDialogEnabled()) {
					return extensions != null
							? fileChooser.chooseFileWithExtensions(parent, path, selectFile, mode, extensions, extension)
							: fileChooser.chooseFileWithFilters(parent, path, selectFile, mode, filters, defaultFilter, extension);
				}
			} catch (Throwable t) {
				Logger.log(t);
			}
		}
		// a dialog state that is not locked (a Save As step that does not prompt) chooses the file
		// in its folder without showing the dialog, as the installed chooser does
		DialogState state = ComponentUtils.getDialogState(parent);
		if (state != null && !state.isLocked() && path != null) {
			String folder = state.getDirectory();
			File f = addExtension(new File(ColorUtil.isEmpty(folder) ? getLastDirectory() : new File(folder), new File(path).getName()), mode, extension);
			if (mode != SAVE_TYPE || !f.exists() || confirmOverwrite(parent, f) == JOptionPane.YES_OPTION) {
				rememberFile(f);
				return f;
			}
			state.setRetry(true);
		}
		if (Platform.isNativeDialog() && mode != CHOOSE_TYPE) {
			File[] files = showSystemDialog(parent, path, mode, false);
			File f = files == null ? null : addExtension(files[0], mode, extension);
			rememberFile(f);
			return f;
		}
		JFileChooser fc = createChooser(path, selectFile, filters, defaultFilter);
		while (true) {
			if (showChooser(fc, parent, mode) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File f = fc.getSelectedFile();
			if (f == null) {
				return null;
			}
			if (fc.getFileFilter() instanceof ExtensionFileFilter) {
				f = addExtension(f, mode, ((ExtensionFileFilter) fc.getFileFilter()).getExtension());
			}
			f = addExtension(f, mode, extension);
			if (mode == SAVE_TYPE && f.exists() && confirmOverwrite(parent, f) != JOptionPane.YES_OPTION) {
				continue;
			}
			rememberFilter(fc.getFileFilter());
			rememberFile(f);
			return f;
		}
	}

	private static File[] showMulti(Component parent, String path, boolean selectFile, int mode, FileFilter[] filters,
			FileFilter defaultFilter, String[] extensions) {
		beforeShow(parent);
		if (fileChooser != null) {
			try {
				if (fileChooser.isNativeDialogEnabled()) {
					return extensions != null ? fileChooser.chooseFilesWithExtensions(parent, path, selectFile, mode, extensions)
							: fileChooser.chooseFilesWithFilters(parent, path, selectFile, mode, filters, defaultFilter);
				}
			} catch (Throwable t) {
				Logger.log(t);
			}
		}
		if (Platform.isNativeDialog() && mode == OPEN_TYPE) {
			File[] files = showSystemDialog(parent, path, mode, true);
			if (files != null) {
				rememberFile(files[0]);
			}
			return files;
		}
		JFileChooser fc = createChooser(path, selectFile, filters, defaultFilter);
		fc.setMultiSelectionEnabled(true);
		if (showChooser(fc, parent, mode) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File[] files = fc.getSelectedFiles();
		if (files == null || files.length == 0) {
			files = fc.getSelectedFile() == null ? null : new File[] { fc.getSelectedFile() };
		}
		rememberFilter(fc.getFileFilter());
		if (files != null) {
			rememberFile(files[0]);
		}
		return files;
	}

	private static JFileChooser createChooser(String path, boolean selectFile, FileFilter[] filters, FileFilter defaultFilter) {
		JFileChooser fc = new JFileChooser(directory);
		if (path != null) {
			File f = new File(path);
			if (f.getParentFile() != null && f.getParentFile().isDirectory()) {
				fc.setCurrentDirectory(f.getParentFile());
			}
			if (selectFile) {
				fc.setSelectedFile(f.getParentFile() != null ? f : new File(fc.getCurrentDirectory(), path));
			}
		}
		if (filters != null) {
			for (FileFilter filter : filters) {
				fc.addChoosableFileFilter(filter);
			}
			fc.setFileFilter(defaultFilter != null ? defaultFilter : filters[0]);
		}
		return fc;
	}

	private static int showChooser(JFileChooser fc, Component parent, int mode) {
		if (mode == SAVE_TYPE) {
			return fc.showSaveDialog(parent);
		}
		if (mode == CHOOSE_TYPE) {
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			return fc.showDialog(parent, null);
		}
		return fc.showOpenDialog(parent);
	}

	/** The system file dialog; null when cancelled. */
	private static File[] showSystemDialog(Component parent, String path, int mode, boolean multiple) {
		FileDialog fd = new FileDialog(ColorUtil.windowOf(parent), null, mode == SAVE_TYPE ? FileDialog.SAVE : FileDialog.LOAD);
		if (directory != null) {
			fd.setDirectory(directory.getAbsolutePath());
		}
		if (path != null) {
			File f = new File(path);
			if (f.getParentFile() != null) {
				fd.setDirectory(f.getParent());
			}
			fd.setFile(f.getName());
		}
		fd.setMultipleMode(multiple);
		fd.setVisible(true);
		File[] files = fd.getFiles();
		return files == null || files.length == 0 ? null : files;
	}

	/** A saved file without the extension gets it. */
	private static File addExtension(File f, int mode, String extension) {
		if (f == null || mode != SAVE_TYPE || ColorUtil.isEmpty(extension)
				|| f.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			return f;
		}
		if (!ColorUtil.isEmpty(ColorUtil.getExtension(f.getName()))) {
			return f;
		}
		return new File(f.getPath() + "." + extension);
	}

	/** Asks whether to replace an existing file; JOptionPane.YES_OPTION (0) means replace. */
	public static int confirmOverwrite(Component parent, File file) {
		String message = MessageFormat.format("{0} already exists.\nDo you want to replace it?", file.getAbsolutePath());
		return JOptionPane.showConfirmDialog(parent, message, file.getName(), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
	}

	// ------------------------------------------------------------------ names and copies

	/** The name of the document's file without folder and extension: "/a/b.pdf" gives "b". */
	public static String getDocumentName(com.solvalio.document.PdfDocumentReader doc) {
		return getBaseName(new File(doc.getDataSource().getName()), false);
	}

	/** As getDocumentName: the document's file name without folder and extension. */
	public static String getBaseName(com.solvalio.document.PdfDocumentReader doc) {
		return getDocumentName(doc);
	}

	/** The file name without extension, with its folder when absolute: "/a/b.pdf" gives "b" or "/a/b". */
	public static String getBaseName(File file, boolean absolute) {
		if (file == null) {
			return null;
		}
		String name = absolute ? file.getAbsolutePath() : file.getName();
		int dot = name.lastIndexOf('.');
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > sep + 1 ? name.substring(0, dot) : name;
	}

	/** Copies a stream to the end and closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			copy(in, new FileOutputStream(to));
		} finally {
			in.close();
		}
	}
}
