package com.solvalio.pdf.support;

import com.solvalio.pdf.dialogs.ExtensionFileFilter;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;

import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.logging.Logger;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import com.solvalio.pdf.util.Messages;

/**
 * Shows the Save dialog, Open dialog and the Choose dialog, using either an
 * installed delegate, the AWT FileDialog or the Swing JFileChooser.
 * <br><br>
 * Use <code>getLastFilter</code> to help identify the filter matching 
 * the selected file(s).
 * <br><br>
 * Use <code>copyFile</code> and <code>copyStream</code> to help duplicate files/streams
 * on the file system.
 *
 */
public class FileDialogs {
	/**
	 * In the JFileChooser paths, a mode matching none of these shows no dialog and returns null.
	 */
	public static int MODE_SAVE = 0;
	public static int MODE_OPEN = 1;
	public static int MODE_CHOOSE = 2;

	/**
	 * The last directory used during the Save, Open File or Choose dialogs.
	 */
	private static File lastDirectory = null;

	/**
	 * Optional delegate that shows the file dialogs instead, e.g. an SWT file
	 * dialog.
	 */
	private static FileDialogDelegate delegate = null;
	
	/**
	 * Keeps track of the last filter used by the user to accept the chosen
	 * file.
	 */
	private static FileFilter lastFilter = null;
	
	/**
	 * Use a delegate to show the file dialogs instead of the built-in ones.
	 * @param delegate	The delegate to use, or null to use the built-in dialogs.
	 */
	public static void setDelegate(FileDialogDelegate delegate) {
		FileDialogs.delegate = delegate;
	}

	/**
	 * To centralize the creation of the file chooser so it can be used
	 * transparently for multiple purposes.
	 * 
	 * @return	Get an instance of JFileChooser.
	 */
	private static JFileChooser createChooser() {
		JFileChooser chooser = null;
		// Java 1.8 gives 8 and 17 gives 17, a plain chooser, while 1.3 gives 3 and
		// CompatFileSystemView.
		if (Platform.getJavaVersion() >= 4) {
			chooser = new JFileChooser();
		} else {
			// Older Java versions get our own FileSystemView
			chooser = new JFileChooser(new CompatFileSystemView());
		}
		return chooser;
	}

	/**
	 * Helper function for Save As dialog.
	 * 
	 * @param extension	Define the extension of the file being saved.
	 * @return			Get an instance of ExtensionFileChooser.
	 */
	private static JFileChooser createSaveChooser(String extension) {
		JFileChooser chooser = null;
		// Same version test as createChooser.
		if (Platform.getJavaVersion() >= 4) {
			chooser = new ExtensionFileChooser(extension);
		} else {
			// Older Java versions get our own FileSystemView
			chooser = new ExtensionFileChooser(new CompatFileSystemView(), extension);
		}
		return chooser;
	}

	/**
	 * Shows the Swing JFileChooser.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param extension	Extension added to a saved file that lacks it.
	 * @return	File name (null if cancelled).
	 */
	private static File showChooser(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter, String extension) {
		JFileChooser fc = null;
		if (mode == MODE_SAVE) {
			fc = createSaveChooser(extension);
		} else {
			fc = createChooser();
		}
		// lastDirectory is applied first, so a non-null path overrides it. With selectFile, that
		// path is also preselected.
		fc.setCurrentDirectory(lastDirectory);
		if (path != null) {
			File selected = new File(path);
			fc.setCurrentDirectory(selected);
			if (selectFile) {
				fc.setSelectedFile(selected);
			}
		}
		// Drops the chooser's built-in filters, so "all files" followed by the given filters, in
		// that order, are the only choices.
		FileFilter[] filtersToRemove = fc.getChoosableFileFilters();
		if (filtersToRemove != null) {
			for (int ii = 0; ii < filtersToRemove.length; ii++) {
				fc.removeChoosableFileFilter(filtersToRemove[ii]);
			}
		}

		fc.addChoosableFileFilter(new AllFilesFilter());

		if (filters != null) {
			for (int ii = 0; ii < filters.length; ii++) {
				fc.addChoosableFileFilter(filters[ii]);
			}
		}

		if (initialFilter != null) {
			fc.setFileFilter(initialFilter);
		}

		int returnVal = -1;
		if (mode == MODE_OPEN) {
			returnVal = fc.showOpenDialog(parent);
		} else if (mode == MODE_SAVE) {
			returnVal = fc.showSaveDialog(parent);
		} else if (mode == MODE_CHOOSE) {
			returnVal = fc.showDialog(parent, Messages.bundle.getString("Choose"));
		}
		// Recorded even when the dialog is cancelled.
		setLastFilter(fc.getFileFilter());
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			
			// If they saved the file without an extension, add it now
			if (mode == MODE_SAVE && !ColorUtil.isEmpty(extension) && FileNameUtils.needsExtension(file.getName(), extension)) {
				file = new File(file.getAbsolutePath() + "." + extension);
			}
			
			// Only an approved selection moves lastDirectory.
			lastDirectory = file.getParentFile();
			return file;
		} else
			return null;
	}

	/**
	 * Method showFileDialog
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param filters	A list of allowed file name filters. If null, all files
	 * 		are accepted.
	 * @param initialFilter	The initial filter. If null, no filter is activated.
	 * @param extension	Extension added to a saved file that lacks it.
	 * @return			File name (null if cancelled).
	 */
	public static File showFileDialog(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter, String extension) {
		// Tries an enabled delegate first. A delegate that throws is removed for all later calls.
		// Otherwise Platform decides between the native AWT dialog and JFileChooser.
		if (delegate != null) {
			try {
				if (delegate.isEnabled()) {
					return delegate.showFileDialog(parent, path, selectFile, mode, filters, initialFilter, extension);
				}
			} catch (Throwable t) {
				reportDelegateError(t);
			}
		}

		if (Platform.isNativeDialog()) {
			return showAwtDialog(parent, path, selectFile, mode, filters, initialFilter, extension);
		}

		return showChooser(parent, path, selectFile, mode, filters, initialFilter, extension);
	}

	/**
	 * Shows the AWT FileDialog.
	 */
	private static File showAwtDialog(Component parent, String path, boolean selectFile, int mode,
			FileFilter[] filters, FileFilter initialFilter, String extension) {
		// FileDialog has no filter list, so the filters go through FilterArrayNameFilter and
		// initialFilter is not used.
		Frame f = ColorUtil.windowOf(parent);		
		FileDialog fd = new FileDialog(f);
		if (lastDirectory != null) {
			fd.setDirectory(lastDirectory.getAbsolutePath());
		}

		if (path != null) {
			File pathFile = new File(path);
			File pathDir = pathFile.isDirectory() ? pathFile : pathFile.getParentFile();
			if (pathDir != null) {
				fd.setDirectory(pathDir.getAbsolutePath());
			}
			String fileName = pathFile.getName();
			if (selectFile) {
				// Suggest the name with the extension already added
				if (Platform.isWindows() && mode == MODE_SAVE && !ColorUtil.isEmpty(extension) && FileNameUtils.needsExtension(fileName, extension)) {
					fileName = fileName + "." + extension;
				
				}
				fd.setFile(fileName);
			}
		}

		if (filters != null && !Platform.isWindows()) {
			fd.setFilenameFilter(new FilterArrayNameFilter(filters));
		}

		if (mode == MODE_OPEN) {
			fd.setMode(FileDialog.LOAD);
			fd.setTitle(Messages.bundle.getString("Open"));
		} else if (mode == MODE_SAVE) {
			fd.setMode(FileDialog.SAVE);
			fd.setTitle(Messages.bundle.getString("Save"));
		} else if (mode == MODE_CHOOSE) {
			fd.setMode(FileDialog.LOAD);
			fd.setTitle(Messages.bundle.getString("Choose"));
		}

		// Called reflectively, only on Java 5 or later. A failure is logged and the dialog still
		// opens.
		if (Platform.getJavaVersion() >= 5) {
			try {
				Method m = fd.getClass().getMethod("setLocationByPlatform", new Class[] { boolean.class });
				m.invoke(fd, new Object[] { new Boolean(true) });
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
		
		fd.setVisible(true);
		String file = fd.getFile();
		// Records the filter that accepts the chosen file name, if a file was chosen.
		if (fd.getFilenameFilter() instanceof FilterArrayNameFilter) {
			FilterArrayNameFilter nameFilter = (FilterArrayNameFilter) fd.getFilenameFilter();
			if (!ColorUtil.isEmpty(file)) {
				nameFilter.accept(null, file);
			}
			setLastFilter(nameFilter.matchedFilter);
		}
		
		if (!ColorUtil.isEmpty(file)) {
			// If they saved the file without an extension, add it now
			if (mode == MODE_SAVE && !ColorUtil.isEmpty(extension) && FileNameUtils.needsExtension(file, extension)) {
				// A limited dialog refuses a name without the extension: it shows a message and
				// returns null instead of renaming.
				if (Platform.isWindows()) {
					MessageDialog.showMessage(f, Messages.bundle.getString("FileExtensionRequired"));
					return null;
				} else {
					file = file + "." + extension;
				}
			}

			File fileSelection = new File(fd.getDirectory() + file);
			// This path confirms overwriting itself; JFileChooser saves confirm it in
			// ExtensionFileChooser.approveSelection. Declining returns null.
			if (mode == MODE_SAVE && fileSelection != null && fileSelection.exists() && confirmOverwrite(f, fileSelection) != JOptionPane.YES_OPTION) {
				return null;
			}
			lastDirectory = fileSelection.getParentFile();
			return fileSelection;
		} else {
			return null;
		}
	}

	/**
	 * Shows a file dialog filtered by a list of file extensions.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param extensions	A list of file extensions to allow. If null, all files
	 * 		are accepted.
	 * @param extension			Extension added to a saved file that lacks it.
	 * @return	File name (null if cancelled).
	 */
	public static File showMultiFileDialog(Component parent, String path, boolean selectFile, int mode, String[] extensions,
			String extension) {
		if (delegate != null) {
			try {
				if (delegate.isEnabled()) {
					return delegate.showFileDialogForExtensions(parent, path, selectFile, mode, extensions, extension);
				}
			} catch (Throwable t) {
				reportDelegateError(t);
			}
		}

		// With extensions given, a single ExtensionFilter covering them all is both the only
		// filter and the one selected at first.
		if (extensions == null) {
			return showFileDialog(parent, path, selectFile, mode, null, null, extension);
		} else {
			FileFilter[] filters = new FileFilter[1];
			filters[0] = new ExtensionFileFilter(extensions);
			return showFileDialog(parent, path, selectFile, mode, filters, filters[0], extension);
		}
	}

	/**
	 * Display a confirm overwrite dialog to the user.
	 * 
	 * @param parent	The parent window to use in any message dialog popups.
	 * @param file		The file we're about to overwrite.
	 * @return			The chosen option.
	 */
	public static int confirmOverwrite(Window parent, File file) {
		// Show a warning and ask for confirmation that the user really
		// wants to overwrite the file
		String message = MessageFormat.format(Messages.bundle.getString("ConfirmOverwrite"), file.getAbsolutePath());
		return MessageDialog.showConfirm(parent, message, MessageDialog.YES_NO);
	}

	/**
	 * Set the last directory to the parent of the given file.
	 */
	public static void setLastDirectory(File file) {
		// file must be non-null. A file without a parent sets lastDirectory to null, so choosers
		// start in their default directory.
		lastDirectory = file.getParentFile();
	}

	public static File getLastDirectory() {
		return lastDirectory;
	}

	/**
	 * Sets the last FileFilter used to accept the user file choice.
	 * 
	 * @param ff	The chosen file filter.
	 */
	public static void setLastFilter(FileFilter ff) {
		lastFilter = ff;
	}
	
	/**
	 * 
	 * @return	The last file filter used to accept the user file choice.
	 */
	public static FileFilter getLastFilter() {
		return lastFilter;
	}
	
	/**
	 * Copy inFile and save it as outFile.
	 * 
	 * @param inFile	The file to copy.
	 * @param outFile	The new file name and path.
	 */
	public static void copyFile(File inFile, File outFile) throws Exception {
		// Copies in 1024-byte chunks. outFile is created or truncated.

		// Open an input stream
		FileInputStream fis = new FileInputStream(inFile);
		try {
			// Open an output stream; copyStream closes both streams.
			copyStream(fis, new FileOutputStream(outFile));
		} finally {
			fis.close();
		}
	}

	/**
	 * Save input stream to output stream or file. It is the caller's
	 * responsibility to create the output stream. The streams are closed.
	 * 
	 * @param fis	The stream to save.
	 * @param fos	Where to save the stream.
	 */
	public static void copyStream(FileInputStream fis, OutputStream fos) throws Exception {
		// Closes both streams, including the output stream the caller created.
		int count = 0;

		try {
			// Read from the input stream and write to the output stream until all
			// the bytes have been read.
			byte[] buffer = new byte[1024];
			while ((count = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		} finally {
			// Close the input and output streams.
			try {
				fis.close();
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Return the file base name: name without the extension.
	 * 
	 * @param file		Retrieve the name without the extension from this file.
	 * @param absolute	If true, the absolute path of the file is prepended to 
	 * 		the file base name.
	 * @return 			The base name without the extension.
	 */
	public static String getBaseName(File file, boolean absolute) {
		String fileName = null;
		if (file != null) {
			if (absolute) {
				fileName = file.getAbsolutePath();
			} else {
				fileName = file.getName();
			}
			// A dot at index 0 or at the end is kept: ".profile" and "name." come back unchanged,
			// and "a.b.pdf" becomes "a.b".
			int lastDot = fileName.lastIndexOf('.');
			if (lastDot > 0 && lastDot < fileName.length() - 1) {
				fileName = fileName.substring(0, lastDot);
			}
		}
		return fileName;
	}

	/**
	 * Retrieve the base name, by removing the extension from the document name.
	 * 
	 * @param doc	Use this document to retrieve and trim the file name.
	 * @return	The base name of the document, without the extension.
	 */
	public static String getDocumentBaseName(DocumentModel doc) {
		if (doc == null) {
			return null;
		}
		String docName = doc.getDataSource().getName();
		// Unlike getBaseName, any dot counts here: ".pdf" gives "" and "name." gives "name".
		int idx = docName.lastIndexOf(".");
		if (idx < 0) {
			return docName;
		}
		return docName.substring(0, idx);
	}

	/**
	 * Shows the show file dialog and returns the selected path filename.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param filters	A list of allowed file extensions. If null, all files
	 * 		are accepted.
	 * @param extension	Extension added to a saved file that lacks it.
	 * @return	Absolute path file name (null if cancelled).
	 */
	public static String showFileDialogPath(Component parent, String path, boolean selectFile, int mode, String[] filters,
			String extension) {
		File f = showMultiFileDialog(parent, path, selectFile, mode, filters, extension);
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Shows the show file dialog and returns the selected path filename.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param filters	A list of allowed file name filters. If null, all files
	 * 		are accepted.
	 * @param initialFilter	The initial filter. If null, no filter is activated.
	 * @param extension	Extension added to a saved file that lacks it.
	 * @return	Absolute path file name (null if cancelled).
	 */
	public static String showFileDialogPath(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter, String extension) {
		File f = showFileDialog(parent, path, selectFile, mode, filters, initialFilter, extension);
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return null;
		}

	}

	/**
	 * Shows a dialog which can select multiple files, filtered by a list of
	 * file extensions.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param filters	A list of allowed file extensions. If null, all files
	 * 		are accepted.
	 * @return	The selected files (null if cancelled).
	 */
	public static File[] showMultiFileDialog(Component parent, String path, boolean selectFile, int mode, String[] filters) {
		if (delegate != null) {
			try {
				if (delegate.isEnabled()) {
					return delegate.showMultiFileDialogForExtensions(parent, path, selectFile, mode, filters);
				}
			} catch (Throwable t) {
				reportDelegateError(t);
			}
		}

		if (filters == null) {
			return showMultiFileDialog(parent, path, selectFile, mode, (FileFilter[]) null, (FileFilter) null);
		} else {
			FileFilter[] filterArray = new FileFilter[1];
			filterArray[0] = new ExtensionFileFilter(filters);
			return showMultiFileDialog(parent, path, selectFile, mode, filterArray, filterArray[0]);
		}
	}

	/**
	 * Shows a dialog which can select multiple files.
	 * 
	 * @param parent	The parent component of the dialog.
	 * @param path		Initial path.
	 * @param selectFile	If true, the file name will initially be selected when 
	 * 		the dialog is opened.
	 * @param mode		Use FileDialogs.MODE_SAVE, FileDialogs.MODE_OPEN 
	 * 		or FileDialogs.MODE_CHOOSE.
	 * @param filters	A list of allowed file name filters. If null, all files
	 * 		are accepted.
	 * @param initialFilter	The initial filter. If null, no filter is activated.
	 * @return	List of selected files (null if cancelled).
	 */
	public static File[] showMultiFileDialog(Component parent, String path, boolean selectFile, int mode, FileFilter filters[],
			FileFilter initialFilter) {
		if (delegate != null) {
			try {
				if (delegate.isEnabled()) {
					return delegate.showMultiFileDialog(parent, path, selectFile, mode, filters, initialFilter);
				}
			} catch (Throwable t) {
				reportDelegateError(t);
			}
		}

		JFileChooser fc = createChooser();
		// The remaining setup matches showChooser, except there is no extension handling or save
		// chooser.
		fc.setMultiSelectionEnabled(true);
		fc.setCurrentDirectory(lastDirectory);
		if (path != null) {
			File selected = new File(path);
			fc.setCurrentDirectory(selected);
			if (selectFile) {
				fc.setSelectedFile(selected);
			}
		}
		FileFilter[] filtersToRemove = fc.getChoosableFileFilters();
		if (filtersToRemove != null) {
			for (int ii = 0; ii < filtersToRemove.length; ii++) {
				fc.removeChoosableFileFilter(filtersToRemove[ii]);
			}
		}

		fc.addChoosableFileFilter(new AllFilesFilter());

		if (filters != null) {
			for (int ii = 0; ii < filters.length; ii++) {
				fc.addChoosableFileFilter(filters[ii]);
			}
		}

		if (initialFilter != null) {
			fc.setFileFilter(initialFilter);
		}

		int returnVal = -1;
		if (mode == MODE_OPEN) {
			returnVal = fc.showOpenDialog(parent);
		} else if (mode == MODE_SAVE) {
			returnVal = fc.showSaveDialog(parent);
		} else if (mode == MODE_CHOOSE) {
			returnVal = fc.showDialog(parent, Messages.bundle.getString("Choose"));
		}
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] returnValFile = fc.getSelectedFiles();
			// lastDirectory follows the last selected file, and only when that file exists and has
			// a parent.
			if (returnValFile != null && returnValFile.length > 0 && returnValFile[returnValFile.length - 1].exists()
					&& returnValFile[returnValFile.length - 1].getParentFile() != null) {
				lastDirectory = returnValFile[returnValFile.length - 1].getParentFile();
			}
			return returnValFile;
		} else
			return null;
	}

	/**
	 * Removes the delegate after it failed and reports the error.
	 * @param t	The error thrown by the delegate.
	 */
	private static void reportDelegateError(Throwable t) {
		// Later calls skip the delegate and go straight to the built-in dialogs.
		setDelegate(null);
		System.err.println("Unexpected error while applying the SWT file dialog");
		t.printStackTrace(System.err);
	}

	/**
	 * FilterArrayNameFilter wraps the list of filters so they work with the
	 * AWT FileDialog.
	 */
	public static class FilterArrayNameFilter implements FilenameFilter {
		
		/**
		 * List of the filters to match file names against.
		 */
		private FileFilter[] filters = null;
		
		/**
		 * The filter that last accepted a file name.
		 */
		private FileFilter matchedFilter = null;

		/**
		 * Constructor for this class.
		 * 
		 * @param f	List of filters to match a file to.
		 */
		public FilterArrayNameFilter(FileFilter[] f) {
			filters = f;
		}

		/**
		 * Iterate on all filters and match the file name to each one. This
		 * filter accepts all files if filters were not provided.
		 * 
		 * @param dir	The folder where the file is.
		 * @param name	Name of the file in question.
		 * @return	Return true if the file name was accepted by one of the 
		 * 		given filters. If no filter is known, return true.
		 */
		@Override
		public boolean accept(File dir, String name) {
			// Only the name is tested, not dir. A rejection resets matchedFilter, so it always
			// reflects the latest call.
			boolean accepted = false;
			if (filters != null) {
				for (int ii = 0; ii < filters.length; ii++) {
					if (filters[ii].accept(new File(name))) {
						accepted = true;
						matchedFilter = filters[ii];						
						break;
					}
				}
				
				// With a null filter array every name is accepted and matchedFilter is left
				// untouched.
				if (!accepted) {
					matchedFilter = null;
				}
				return accepted;
			} else {
				return true;
			}
		}
		
		
		/**
		 * Return the filter that matched the given file name in the
		 * chooser dialog.
		 * 
		 * @return	The filter used to pick the selected file name.
		 */
		public FileFilter getMatchedFilter() {
			return matchedFilter;
		}
	}

	/**
	 * ExtensionFileChooser is a JFileChooser that adds the given extension to
	 * the chosen file if it does not include it already, and asks before
	 * overwriting an existing file.
	 */
	private static class ExtensionFileChooser extends JFileChooser {
		private String extension = null;

		public ExtensionFileChooser(String ext) {
			super();
			extension = ext;
			setDialogTitle(Messages.bundle.getString("SaveAs"));
		}

		public ExtensionFileChooser(FileSystemView fsv, String ext) {
			super(fsv);
			extension = ext;
			setDialogTitle(Messages.bundle.getString("SaveAs"));
		}

		/**
		 * Returning without calling super keeps the dialog open so another name can be picked. The
		 * name is lowercased before the check, so extension must be lowercase to ever match
		 * ("A.PDF" matches "pdf").
		 */
		@Override
		public void approveSelection() {
			File f = getSelectedFile();

			// If they saved the file without an extension, add it now
			if (!ColorUtil.isEmpty(extension) && f != null && !f.getName().toLowerCase().endsWith("." + extension)) {
				try {
					// On IOException the error is shown and the name without the extension is
					// kept.
					f = new File(f.getCanonicalPath() + "." + extension);
				} catch (IOException e) {
					MessageDialog.showErrorWithStack(this, e.getMessage(), e);
				}
			}
			if (f != null && f.exists()) {
				if (confirmOverwrite(f) != JOptionPane.YES_OPTION) {
					return;
				}
			}
			super.approveSelection();
		}

		/**
		 * Shows the dialog asking for a confirmation to overwrite a file that
		 * already exists.
		 * 
		 * @param f	File to be overwritten.
		 * @return The chosen option.
		 */
		private int confirmOverwrite(File f) {
			String message = MessageFormat.format(Messages.bundle.getString("ConfirmOverwrite"), f.getAbsolutePath());
			return MessageDialog.showConfirm(getParent(), message, MessageDialog.YES_NO);
		}
	}
}
