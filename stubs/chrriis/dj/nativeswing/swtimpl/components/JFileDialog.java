/*
 * Stand-in for DJ Native Swing, which no registry serves: its file dialog, shown here as a Swing
 * JFileChooser.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.Component;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class JFileDialog {

	public enum DialogType {
		OPEN_DIALOG_TYPE, SAVE_DIALOG_TYPE
	}

	public enum SelectionMode {
		SINGLE_SELECTION, MULTIPLE_SELECTION
	}

	private DialogType dialogType = DialogType.OPEN_DIALOG_TYPE;
	private SelectionMode selectionMode = SelectionMode.SINGLE_SELECTION;
	private String title;
	private String parentDirectory;
	private String selectedFileName;
	private String[] selectedFileNames = new String[0];
	private String[] extensionFilters;
	private String[] extensionFilterDescriptions;
	private int selectedExtensionFilterIndex = -1;

	public void setDialogType(DialogType dialogType) {
		this.dialogType = dialogType;
	}

	public void setSelectionMode(SelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParentDirectory(String parentDirectory) {
		this.parentDirectory = parentDirectory;
	}

	public String getParentDirectory() {
		return parentDirectory;
	}

	public void setSelectedFileName(String selectedFileName) {
		this.selectedFileName = selectedFileName;
	}

	public String getSelectedFileName() {
		return selectedFileName;
	}

	public String[] getSelectedFileNames() {
		return selectedFileNames;
	}

	/**
	 * Each filter is a list of patterns separated by ';', such as "*.jpg;*.png", with the
	 * description at the same index.
	 */
	public void setExtensionFilters(String[] extensionFilters, String[] descriptions, int selectedIndex) {
		this.extensionFilters = extensionFilters;
		this.extensionFilterDescriptions = descriptions;
		this.selectedExtensionFilterIndex = selectedIndex;
	}

	public int getSelectedExtensionFilterIndex() {
		return selectedExtensionFilterIndex;
	}

	/**
	 * Shows the dialog modally. On cancel the selected name is null and the list of names empty.
	 */
	public void show(Component parent) {
		JFileChooser chooser = new JFileChooser(parentDirectory);
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(selectionMode == SelectionMode.MULTIPLE_SELECTION);
		if (selectedFileName != null) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), selectedFileName));
		}

		FileFilter[] filters = new FileFilter[extensionFilters != null ? extensionFilters.length : 0];
		for (int i = 0; i < filters.length; i++) {
			filters[i] = new PatternFilter(extensionFilters[i], extensionFilterDescriptions[i]);
			chooser.addChoosableFileFilter(filters[i]);
		}
		if (selectedExtensionFilterIndex >= 0 && selectedExtensionFilterIndex < filters.length) {
			chooser.setFileFilter(filters[selectedExtensionFilterIndex]);
		}

		int result = dialogType == DialogType.SAVE_DIALOG_TYPE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);

		selectedFileName = null;
		selectedFileNames = new String[0];
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File[] files = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		if (files.length == 0 || files[0] == null) {
			return;
		}
		parentDirectory = files[0].getParent();
		selectedFileName = files[0].getName();
		selectedFileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			selectedFileNames[i] = files[i].getName();
		}

		// Unlike a native file dialog, which lists only the given filters, Swing keeps its
		// all-files filter beside them; when the user leaves that one selected, the index comes
		// back as -1.
		selectedExtensionFilterIndex = -1;
		for (int i = 0; i < filters.length; i++) {
			if (filters[i] == chooser.getFileFilter()) {
				selectedExtensionFilterIndex = i;
			}
		}
	}

	/**
	 * Accepts folders and files whose name matches one of the patterns, ignoring case.
	 */
	private static class PatternFilter extends FileFilter {
		private final PathMatcher[] matchers;
		private final String description;

		PatternFilter(String patterns, String description) {
			String[] parts = patterns.split(";");
			this.matchers = new PathMatcher[parts.length];
			for (int i = 0; i < parts.length; i++) {
				matchers[i] = FileSystems.getDefault().getPathMatcher("glob:" + parts[i].trim().toLowerCase(Locale.ROOT));
			}
			this.description = description;
		}

		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			Path name = Paths.get(f.getName().toLowerCase(Locale.ROOT));
			for (PathMatcher matcher : matchers) {
				if (matcher.matches(name)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}
