package com.solvalio.pdfStudio.certificate;

import java.awt.Component;
import java.security.cert.X509Certificate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A list of certificates (digital IDs), one selectable at a time; each is shown by the name of
 * its subject.
 */
public class CertificateList extends JList<Object> {

	public CertificateList() {
		super(new DefaultListModel<Object>());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object shown = value instanceof X509Certificate ? ((X509Certificate) value).getSubjectX500Principal().getName() : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
	}
}
