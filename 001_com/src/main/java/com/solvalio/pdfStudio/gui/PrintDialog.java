/*
 * Batch printing dialog built on the export file list. It supplies its own title and an options
 * panel with a single printer row, whose combo lists the installed print services by name.
 */
package com.solvalio.pdfStudio.gui;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The file list of the batch printing, with a printer row among its options.
 */
public class PrintDialog extends ExportDialog {

	/**
	 * Both fields are built by their getters on first request and then reused, so the superclass
	 * and outside callers see the same components.
	 */
	private JPanel optionsPanel;
	private JComboBox<String> printerField;

	public PrintDialog(DocumentActions documentActions) {
		super(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected String getTitleText() {
		return LabelBundle.lookup.getString("Print"); //$NON-NLS-1$
	}

	@Override
	protected JPanel createOptionsPanel() {
		return getOptionsPanel();
	}

	public JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			// ins 0 gives both panels no insets of their own.
			optionsPanel = new JPanel(new MigLayout("fillx, ins 0")); //$NON-NLS-1$
			JPanel printerRow = new JPanel(new MigLayout("fillx, ins 0")); //$NON-NLS-1$
			printerRow.add(new JLabel(LabelBundle.lookup.getString("Printer") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			printerRow.add(getPrinterField(), "growx"); //$NON-NLS-1$
			optionsPanel.add(printerRow, "growx"); //$NON-NLS-1$
		}
		return optionsPanel;
	}

	/**
	 * The printers there are, the default one selected.
	 */
	public JComboBox<String> getPrinterField() {
		if (printerField == null) {
			printerField = new JComboBox<String>();
			// A null flavor and null attributes ask for every print service, unfiltered; with none
			// installed, the combo stays empty.
			for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
				printerField.addItem(service.getName());
			}
			// This returns null when no default printer is set; the combo then keeps its first
			// item selected.
			PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
			if (defaultService != null) {
				printerField.setSelectedItem(defaultService.getName());
			}
		}
		return printerField;
	}
}
