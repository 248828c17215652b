package com.solvalio.viewer.document;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens a file attached to a document with the application the desktop opens its type with: the
 * file is written to a temporary file first, deleted when the program ends.
 */
public class AttachmentOpener {

	private AttachmentOpener() {
	}

	/**
	 * Opens the attached file; a failure is shown over the parent.
	 */
	public static void open(IEmbeddedFile file, Component parent) {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new IOException("This system cannot open " + file.getFileName());
			}
			String name = new File(file.getFileName()).getName();
			int dot = name.lastIndexOf('.');
			String prefix = dot > 0 ? name.substring(0, dot) : name;
			File tmp = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, dot > 0 ? name.substring(dot) : null);
			tmp.deleteOnExit();
			file.saveFile(tmp);
			Desktop.getDesktop().open(tmp);
		} catch (IOException | PDFException | RuntimeException e) {
			Logger.log(e);
			JOptionPane.showMessageDialog(parent != null ? SwingUtilities.getWindowAncestor(parent) : null, e.getMessage(), file.getFileName(),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
