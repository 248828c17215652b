/*
 * Shows a modal directory chooser and returns the chosen directory, or null when the user cancels.
 * It picks one of three dialogs by platform: an AWT FileDialog switched into folder mode on macOS,
 * the Install4J native chooser where the platform reports one, and a Swing JFileChooser otherwise.
 */
package com.solvalio.pdfStudio.util;

import com.install4j.runtime.filechooser.DirectoryChooser;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

public class DirectoryPicker {

	/**
	 * Let the user choose the directory using Swing, AWT, or Install4J depending on the platform
	 */
	public static File chooseDirectory(String initialDirectory, Component parent) {
		File currentDirectory = new File(initialDirectory);

		if (Platform.isMac()) {
			// This property makes the macOS AWT FileDialog select folders instead of files. It is
			// reset after the dialog closes so that later FileDialogs pick files again.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");

			Frame parentFrame = ColorUtil.windowOf(parent);

			File selectedDir = null;
			FileDialog dialog = new FileDialog(parentFrame);
			// A missing initial directory is not passed on, so each branch then opens at its own
			// default location.
			if (currentDirectory.exists()) {
				dialog.setDirectory(initialDirectory);
			}
			dialog.setMode(FileDialog.LOAD);

			dialog.setTitle(Localizer.AnnotationStrings.getString("Choose"));

			// The FileDialog is modal, so this call blocks until the user dismisses it.
			dialog.setVisible(true);

			String file = dialog.getFile();
			String parentDir = dialog.getDirectory();

			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			// A chosen folder comes back as its name plus its parent directory; for example,
			// picking /Users/a/Docs gives directory "/Users/a/" and file "Docs". An empty file
			// name means the dialog was cancelled.
			if (!ColorUtil.isEmpty(file)) {
				selectedDir = new File(parentDir, file);
			}
			return selectedDir;
		} else if (Platform.hasNativeDirectoryChooser()) {

			DirectoryChooser directoryChooser = DirectoryChooser.create();
			directoryChooser.parent(parent);
			if (currentDirectory.exists()) {
				directoryChooser.currentDirectory(currentDirectory);
			}
			if (directoryChooser.select())
				return directoryChooser.getSelectedDirectory();
			else
				return null;

		} else {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setDialogTitle(Localizer.AnnotationStrings.getString("Choose"));
			fileChooser.setApproveButtonText(Localizer.AnnotationStrings.getString("Choose"));
			fileChooser.setApproveButtonToolTipText(Localizer.AnnotationStrings.getString("Choose"));
			if (currentDirectory.exists()) {
				fileChooser.setCurrentDirectory(currentDirectory);
			}
			// Any result other than approve, such as cancel or an error, yields null.
			int val = fileChooser.showOpenDialog(parent);
			if (val != JFileChooser.APPROVE_OPTION)
				return null;
			else
				return fileChooser.getSelectedFile();
		}

	}

}
