/*
 * A label above a scrolling table, for a document's attachments; the panel sets no label text or
 * table rows itself, so callers fill both through the two getters.
 */
package com.solvalio.viewer.sidebar.panels;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The attachments table under a line naming the document's file.
 */
public class EmbeddedFilesTablePanel extends JPanel {
	private final JLabel fileNameLabel = new JLabel();
	private final JTable table = new JTable();

	public EmbeddedFilesTablePanel() {
		super(new BorderLayout());
		fileNameLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(fileNameLabel, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(table);
		// Where the rows end short of the viewport's height, the viewport shows, so giving it the
		// table's background keeps the empty area the same colour as the table.
		scroll.getViewport().setBackground(table.getBackground());
		add(scroll, BorderLayout.CENTER);
	}

	public JTable getTable() {
		return table;
	}

	public JLabel getFileNameLabel() {
		return fileNameLabel;
	}
}
