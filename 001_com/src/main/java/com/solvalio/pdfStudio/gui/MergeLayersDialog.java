package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Asks whether to merge the document's layers into the page content. It lists the layers, with the
 * one the user last picked selected; Merge or Cancel closes it.
 */
public class MergeLayersDialog extends BaseDialog {

	public enum Result {
		MERGE, CANCEL
	}

	private final JList<Layer> layerList;
	private Result result = Result.CANCEL;

	public MergeLayersDialog(Window owner, PdfDocumentReader document) {
		super(owner);
		setTitle(LabelBundle.PropertyStrings.getString("MergeLayers")); //$NON-NLS-1$
		setModal(true);

		DefaultListModel<Layer> model = new DefaultListModel<Layer>();
		for (int i = 0; i < document.getStructureCount(); i++) {
			model.addElement(document.getStructureItem(i));
		}
		layerList = new JList<Layer>(model);
		layerList.setVisibleRowCount(8);

		JButton mergeButton = new JButton(LabelBundle.PropertyStrings.getString("MergeLayers")); //$NON-NLS-1$
		mergeButton.addActionListener(e -> {
			result = Result.MERGE;
			dispose();
		});
		JButton cancelButton = new JButton(LabelBundle.PropertyStrings.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(e -> {
			result = Result.CANCEL;
			dispose();
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(mergeButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(LabelBundle.PropertyStrings.getString("MergeLayers") + ":"), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$
		content.add(new JScrollPane(layerList), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(mergeButton);
		pack();
	}

	/**
	 * Selects the layer in the list.
	 */
	public void setSelectedLayer(OptionalContentLayer layer) {
		layerList.setSelectedValue(layer, true);
	}

	/**
	 * Shows the dialog until Merge or Cancel (or closing it, which cancels).
	 */
	public Result showDialog() {
		result = Result.CANCEL;
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return result;
	}
}
