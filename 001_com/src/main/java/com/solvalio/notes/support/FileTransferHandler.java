package com.solvalio.notes.support;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdfStudio.ui2.FileTableModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copies and drags the files of the selected rows of a file list out as a file list (to the
 * desktop, a file manager or another list). Files dropped on the list are taken by the list's own
 * drop target.
 */
public class FileTransferHandler extends TransferHandler {

	/**
	 * The document the list's task works on; null when it works on files only.
	 */
	private final NotesViewer context;

	public FileTransferHandler(NotesViewer context) {
		this.context = context;
	}

	public NotesViewer getContext() {
		return context;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		if (!(c instanceof JTable) || !(((JTable) c).getModel() instanceof FileTableModel)) {
			return null;
		}
		JTable table = (JTable) c;
		Vector<File> files = ((FileTableModel) table.getModel()).getFiles();
		final List<File> selected = new ArrayList<File>();
		for (int row : table.getSelectedRows()) {
			int index = table.convertRowIndexToModel(row);
			if (index >= 0 && index < files.size()) {
				selected.add(files.get(index));
			}
		}
		if (selected.isEmpty()) {
			return null;
		}
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return selected;
			}
		};
	}
}
