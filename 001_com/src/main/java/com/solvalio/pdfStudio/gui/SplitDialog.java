package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Picks the stored split to run on the document. The choice is made when the dialog is built:
 * getDialogResult is 1 and getSplitOutput the split when one was picked. The stored splits are
 * handed back unchanged by getPresets.
 */
public class SplitDialog {
	private final Vector<ProfileItem> presets;
	private SplitOptionsPanel splitOutput;
	private int dialogResult;

	public SplitDialog(MainFrame owner, StudioApp app, PdfDocumentReader doc, Object fontData, Vector<ProfileItem> presets, Dialog parent) {
		this.presets = presets;
		Vector<SplitOptionsPanel> splits = new Vector<SplitOptionsPanel>();
		if (presets != null) {
			for (ProfileItem item : presets) {
				if (item instanceof SplitOptionsPanel) {
					splits.add((SplitOptionsPanel) item);
				}
			}
		}
		String title = LabelBundle.lookup.getString("SplitDocument"); //$NON-NLS-1$
		if (splits.isEmpty() || doc == null) {
			JOptionPane.showMessageDialog(parent != null ? parent : owner, title, title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		Object choice = JOptionPane.showInputDialog(parent != null ? parent : owner, title, title, JOptionPane.QUESTION_MESSAGE, null, splits.toArray(), splits.get(0));
		if (choice != null) {
			splitOutput = (SplitOptionsPanel) choice;
			dialogResult = 1;
		}
	}

	public int getDialogResult() {
		return dialogResult;
	}

	public SplitOptionsPanel getSplitOutput() {
		return splitOutput;
	}

	public Vector<ProfileItem> getPresets() {
		return presets;
	}
}
