package com.solvalio.pdf.dialogs;

import com.solvalio.codec.ImageFormatException;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * What the program adds to a viewer's tool dialogs: minimizing them into buttons over the viewer,
 * the licence check of a feature, and reading the images placed on pages.
 */
public interface DialogHooks {
	public void installMinimizeButton(Viewer viewer, JDialog jdlg);

	/** The button that brings the dialog back once minimized, or null for a dialog that has none. */
	public JButton createMinimizeButton(Viewer viewer, JDialog jdlg);

	/** How far below the viewer's top its minimize buttons start. */
	public int getTopOffset(Viewer viewer);

	public boolean isFeatureLicensed(Viewer viewer);

	public void minimizeDialog();

	public void restoreDialog();

	public void releaseViewer(Viewer viewer);

	public BufferedImage loadImage(File file) throws IOException, ImageFormatException;

	public Dimension getImageSize(String path) throws IOException, ImageFormatException;
}
