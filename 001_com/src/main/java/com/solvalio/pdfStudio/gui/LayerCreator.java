/*
 * Controls a LayerDialog that copies pages of a source document into an optional-content layer of
 * the document open in the parent frame, or of a new document if the frame has none. show stores
 * the frame and source, then setupDialog wires the listeners and fills the layer list, with a "new
 * layer" entry first. The list also feeds the name field and the page range editor. On OK the name
 * is checked, a duplicate name or form flattening is confirmed, and addPagesToLayer places each
 * selected source page on consecutive target pages from the spinner's page on. Cancel just
 * disposes the dialog.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that allows users to put pages into different layers
 */
public class LayerCreator implements ActionListener, ChangeListener {
	/**
	 * The target document is read from this frame each time; it may be null, in which case a new
	 * document is made.
	 */
	private DocumentFrame parentFrame;

	/**
	 * The dialog
	 */
	private LayerDialog dialog;

	/**
	 * The source document
	 */
	private PdfDocumentReader document;

	/**
	 * The panel that allows the user to specify which pages to include in the layer
	 */
	private PageRangeEditor pageRangePanel = null;

	/**
	 * actionPerformed compares commands by reference, which matches because setupDialog sets the
	 * commands from these same constants.
	 */
	private static final String cancelCommand = "Cancel"; //$NON-NLS-1$
	private static final String okCommand = "Ok";//$NON-NLS-1$
	private static final String toggleNameCommand = "ToggleName";//$NON-NLS-1$

	/**
	 * Both fields must be set before setupDialog, which reads them to fill the dialog.
	 */
	public void show(DocumentFrame parentFrame, PdfDocumentReader document) {
		this.parentFrame = parentFrame;
		dialog = new LayerDialog(this.parentFrame);

		this.document = document;

		setupDialog();

		dialog.setVisible(true);
	}

	private void setupDialog() {
		dialog.getCancelButton().setActionCommand(cancelCommand);
		dialog.getCancelButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(okCommand);
		dialog.getOkButton().addActionListener(this);
		dialog.getLayerComboBox().setActionCommand(toggleNameCommand);
		dialog.getLayerComboBox().addActionListener(this);
		dialog.getPageSpinner().addChangeListener(this);

		populateLayers();

		JLabel lbl = dialog.getFileLabel();
		// The file name is fitted to the label's current width, and the full name is set as the
		// tooltip only when it was shortened.
		String ppt = ColorUtil.fitToWidth(document.getDataSource().getName(), lbl.getWidth(), lbl.getFontMetrics(lbl.getFont()));
		lbl.setText(ppt);
		if (!ColorUtil.isEqual(ppt, document.getDataSource().getName())) {
			lbl.setToolTipText(document.getDataSource().getName());
		}
		pageRangePanel = new PageRangeEditor(dialog.getSourcePanel(), document);
		// The range starts as every page of the source document.
		pageRangePanel.setRangeFromBounds(1, document.getPageCount(), "PageAll"); //$NON-NLS-1$

		updateNameField();

		// With no open target there are no existing pages to choose from, so the spinner is
		// disabled.
		dialog.getPageSpinner().setEnabled(parentFrame.getDocument() != null);
	}

	@Override
	public void actionPerformed(ActionEvent aev) {
		if (aev.getActionCommand() == cancelCommand)
			dialog.dispose();
		else if (aev.getActionCommand() == okCommand) {

			// An empty name shows a warning and leaves the dialog open.
			if (ColorUtil.isEmpty(dialog.getNameField().getText())) {
				MessageDialog.showWarning(dialog, Messages.getString("NameWarning")); //$NON-NLS-1$
				return;
			}

			// Errors thrown while applying are logged and shown, and the dialog stays open with
			// focus on the file label.
			try {
				applyChanges();
			} catch (Throwable e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(dialog, dialog.getTitle(), e.getMessage(), e);
				dialog.getFileLabel().requestFocusInWindow();
			}
		} else if (aev.getActionCommand() == toggleNameCommand) {
			updateNameField();
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Clamps the spinner to 1..page count of the target. With 5 pages an entry of 9 becomes 5,
		// and that setValue fires this listener again, which then passes. Nothing is clamped when
		// there is no target.
		if (e.getSource() == dialog.getPageSpinner()) {
			int index = (Integer) dialog.getPageSpinner().getValue();
			PdfDocumentReader doc = parentFrame.getDocument();
			if (doc != null) {
				if (index < 1)
					dialog.getPageSpinner().setValue(1);
				if (index > doc.getPageCount())
					dialog.getPageSpinner().setValue(doc.getPageCount());
			}
		}
	}

	private void updateNameField() {
		// Index 0 is the "new layer" entry and -1 means no selection; both enable free naming. An
		// existing layer locks the name and its print setting.
		boolean enabled = dialog.getLayerComboBox().getSelectedIndex() < 1;
		dialog.getNameField().setEnabled(enabled);

		String name = null;
		if (enabled) {
			// The default name comes from the source document's file name.
			name = FileDialogUtils.getBaseName(new File(document.getDataSource().getName()), false);
		} else {
			// Non-zero indexes hold a Layer, so the cast matches the model built in
			// populateLayers.
			name = ((Layer) dialog.getLayerComboBox().getSelectedItem()).getName();
		}
		dialog.getNameField().setText(name);

		dialog.getShowOnPrintCombo().setEnabled(enabled);
	}

	/**
	 * Populate the dropdown list of layers
	 */
	private void populateLayers() {
		Vector<Layer> layers = new Vector<Layer>();
		Vector<String> layerNames = new Vector<String>();

		// First of all create a new layer item
		layerNames.add("<" + LabelBundle.PropertyStrings.getString("New") + " " + Messages.getString("Layer") + ">");
		layers.add(null);

		// Now add the existing layers to the list
		PdfDocumentReader doc = parentFrame.getDocument();
		if (doc != null) {
			for (int i = 0; i < doc.getLayerCount(); i++) {
				layers.add(doc.getLayer(i));
				layerNames.add(doc.getLayer(i).getName());
			}
		}

		DefaultComboBoxModel model = new DefaultComboBoxModel(layers);
		ListLabelRenderer r = new ListLabelRenderer(layers, layerNames);

		dialog.getLayerComboBox().setModel(model);
		dialog.getLayerComboBox().setRenderer(r);

	}

	/**
	 * Distribute the pages into the selected pages
	 */
	private void applyChanges() throws PDFException {
		PdfDocumentReader target = parentFrame.getDocument();
		Layer selectedLayer = (Layer) dialog.getLayerComboBox().getSelectedItem();

		// If this layer has a duplicate name - ask the user what they wish to do
		if (selectedLayer == null && target != null) {
			String name = dialog.getNameField().getText();
			for (int i = 0; i < target.getLayerCount(); i++) {
				if (ColorUtil.isEqual(name, target.getLayer(i).getName())) {
					String msg = MessageFormat.format(LabelBundle.PropertyStrings.getString("LayerNameDuplicate"), name);

					int result = MessageDialog.showConfirm(dialog, msg, MessageDialog.YES_NO);
					if (result != JOptionPane.YES_OPTION)
						return;
					break;
				}
			}
		}

		/**
		 * Towards creating OCG we need to flatten form fields.
		 */
		if (document.getAcroForm() != null && document.getAcroForm().getFields().size() > 0) {

			int result = MessageDialog.showConfirm(dialog, LabelBundle.PropertyStrings.getString("FlattenLayer"),
					MessageDialog.YES_NO);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
			document.flattenFormFields(parentFrame.getController().settings().getFlattenFieldsOption(),
					parentFrame.getController().settings().getFlattenAppearanceOption(),
					parentFrame.getController().settings().getFlattenReadOnlyOption());
		}

		// The spinner value is the 1-based target page that receives the first selected source
		// page.
		addPagesToLayer(document, target, pageRangePanel.selectedPages(document), (Integer) dialog.getPageSpinner().getValue(),
				selectedLayer, dialog.getAppendButton().isSelected());

		// addPagesToLayer reports its own errors and does not rethrow, so the dialog is disposed
		// even when copying failed.
		dialog.dispose();
	}

	private void addPagesToLayer(PdfDocumentReader source, PdfDocumentReader target, Set<Integer> sourcePages,
			int destPage, Layer destLayer, boolean bOverlap) {
		try {
			boolean newDocument = false;

			// A new target is handed to the controller only after all pages have been added.
			if (target == null) {
				target = StudioApp.createNewDocument();
				newDocument = true;
			}

			if (destLayer == null) {
				UsageStats.newLayerCount++;

				// The new layer takes the name field and the print policy chosen in the combo, and
				// is then registered with the target.
				destLayer = target.createLayer(dialog.getNameField().getText(), 1, true);
				((OptionalContentLayer) destLayer).setPrintUsage((OptionalContentLayer.UsagePolicy) dialog.getShowOnPrintCombo().getSelectedItem());
				target.addLayer((OptionalContentLayer) destLayer);
			} else {
				UsageStats.existingLayerCount++;
			}

			// Both new and existing layers get the frame's layer listener.
			destLayer.addLayerListener(parentFrame.getLayerListener());

			// Pages are placed in the set's iteration order, one target page per source page.
			for (Integer sourcePage : sourcePages) {
				OcrDocument sourcePageDoc = source.getPage(sourcePage - 1);

				// If the destination page doesn't exist - create a new one
				if (target.getPageCount() < destPage) {
					target.appendPage(sourcePageDoc.getPageWidth(), sourcePageDoc.getPageHeight());
				}

				// Join the source and destination together in the layer
				// (Alternate between 2 different rendering modes)
				if (bOverlap) {
					target.getPage(destPage - 1).overlayPage(sourcePageDoc, 0.0, 0.0, 1.0, 1.0, destLayer);
				} else {
					target.getPage(destPage - 1).underlayPage(sourcePageDoc, 0.0, 0.0, 1.0, 1.0, destLayer);
				}

				// The source page's annotations are copied into the same layer, and the page is
				// refreshed after each copy.
				target.getPage(destPage - 1).copyAnnotations(sourcePageDoc, destLayer);
				OcrUtils.refreshPage(target.getPage(destPage - 1));
				destPage++;
			}

			if (newDocument) {
				parentFrame.getController().newDocument(parentFrame, target);
			}
		} catch (Throwable t) {
			MessageDialog.showErrorWithException(dialog, dialog.getTitle(), t.getMessage(), t);
			Logger.log(t);
		}
	}
}
