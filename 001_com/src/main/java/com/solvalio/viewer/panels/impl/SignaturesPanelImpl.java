package com.solvalio.viewer.panels.impl;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.panels.SignaturesPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.SignatureWidget;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The side pane that lists the signature fields of the viewer's document, signed or not.
 */
public class SignaturesPanelImpl extends JPanel implements SignaturesPanel {

	protected final Viewer viewer;
	private final DefaultListModel<SignatureField> model = new DefaultListModel<SignatureField>();
	private final JList<SignatureField> list = new JList<SignatureField>(model);

	/**
	 * @param sidePanel the viewer's side panel, which gets this pane as "Signatures"; may be null
	 * @param sideToolbarPanel the panel above the side panes
	 */
	public SignaturesPanelImpl(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(new BorderLayout());
		this.viewer = viewer;
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				SignatureField f = (SignatureField) value;
				return super.getListCellRendererComponent(l, f.getFullName() + (f.isSigned() ? "" : " (unsigned)"), index, selected, focus);
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		if (sidePanel != null) {
			sidePanel.addPane("Signatures", this);
		}
		viewer.addPropertyChangeListener("document", e -> refresh());
		refresh();
	}

	@Override
	public void addSignature(SignatureField field) {
		if (field != null && !model.contains(field)) {
			model.addElement(field);
		}
	}

	/**
	 * Lists the signature fields of the document's pages again.
	 */
	public void refresh() {
		model.clear();
		PdfDocumentReader doc = viewer.getDocument();
		if (doc != null) {
			for (int i = 0; i < doc.getPageCount(); i++) {
				try {
					Vector annots = doc.getAnnotations(i + 1);
					if (annots != null) {
						for (Object a : annots) {
							if (a instanceof SignatureWidget && ((SignatureWidget) a).getField() instanceof SignatureField) {
								addSignature((SignatureField) ((SignatureWidget) a).getField());
							}
						}
					}
				} catch (PDFException e) {
					Logger.log(e);
				}
			}
		}
		list.repaint();
	}
}
