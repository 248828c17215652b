package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.profiles.EditableItem;

import java.awt.Component;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Batch task that applies one of the stored presets (headers and footers, watermarks) to each
 * PDF file the user picks, with the values the preset's text may use set for that file.
 */
public abstract class PresetBatchTask extends BatchDocumentTask {
	private Vector<ProfileItem> presets;
	private EditableItem preset;
	private boolean renameFields;

	public void execute(DocumentActions docActions) {
		presets = getPresets(docActions);
		renameFields = docActions.getDocumentOptions().isRenameFields();
		start(docActions);
	}

	protected abstract Vector<ProfileItem> getPresets(DocumentActions docActions);

	@Override
	protected boolean askOptions(Component parent, String title) {
		if (presets == null || presets.isEmpty()) {
			JOptionPane.showMessageDialog(parent, title, title, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		Object choice = JOptionPane.showInputDialog(parent, title, title, JOptionPane.QUESTION_MESSAGE, null, presets.toArray(), presets.get(0));
		preset = (EditableItem) choice;
		return preset != null;
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws Exception {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
		String name = doc.getDataSource().getName();
		int dot = name.lastIndexOf('.');
		params.put("Filename", dot > 0 ? name.substring(0, dot) : name); //$NON-NLS-1$
		params.put("Filepath", doc.getDataSource().getPath()); //$NON-NLS-1$
		params.put("Author", System.getProperty("user.name", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		params.put("RenameFields", renameFields); //$NON-NLS-1$
		preset.apply(doc, params, null, null);
	}
}
