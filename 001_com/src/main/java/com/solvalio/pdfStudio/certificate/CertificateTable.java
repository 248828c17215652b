package com.solvalio.pdfStudio.certificate;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A table of digital IDs, one selectable at a time; its rows are filled by the page that shows it.
 */
public class CertificateTable extends JTable {

	public CertificateTable() {
		super(new DefaultTableModel());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}
}
