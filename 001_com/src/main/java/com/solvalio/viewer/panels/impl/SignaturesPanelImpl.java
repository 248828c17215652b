package com.solvalio.viewer.panels.impl;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.panels.SignaturesPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.form.SignatureFormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The side pane that lists the signature fields of the viewer's document, signed or not. A signed
 * field shows what the check of its signature found when the document was read: the mark and the
 * verdict in the list, the whole validity text of the selected signature below it.
 */
public class SignaturesPanelImpl extends JPanel implements SignaturesPanel {

	protected final Viewer viewer;
	private final DefaultListModel<SignatureField> model = new DefaultListModel<SignatureField>();
	private final JList<SignatureField> list = new JList<SignatureField>(model);
	private final Map<SignatureField, SignatureValidity> validities = new HashMap<SignatureField, SignatureValidity>();
	private final JTextArea details = new JTextArea(6, 20);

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
				SignatureValidity validity = getValidity(f);
				String text = f.getFullName() + (f.isSigned() ? "" : " (unsigned)");
				if (validity != null) {
					// the verdict: the first line of the validity text
					text = "<html>" + ColorUtil.toHtml(String.valueOf(f.getFullName())) + "<br>" + ColorUtil.toHtml(validity.getValidityText().split("\n")[0].replace(":", "").trim()) + "</html>";
				}
				// a name alone is shown as it is written, even one starting with <html>
				putClientProperty("html.disable", validity == null);
				JLabel label = (JLabel) super.getListCellRendererComponent(l, text, index, selected, focus);
				label.setIcon(validity != null ? validity.createSmallIcon() : null);
				return label;
			}
		});
		list.addListSelectionListener(e -> showDetails());
		details.setEditable(false);
		details.setLineWrap(true);
		details.setWrapStyleWord(true);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), new JScrollPane(details));
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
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
	 * What the check of a signed field found, made once per refresh; null for an unsigned field.
	 */
	public SignatureValidity getValidity(SignatureField field) {
		if (!field.isSigned()) {
			return null;
		}
		SignatureValidity validity = validities.get(field);
		if (validity == null) {
			try {
				validity = new SignatureValidity(field);
			} catch (PDFException e) {
				Logger.log(e);
				validity = new SignatureValidity();
				validity.setException(e, e.getMessage());
			}
			validities.put(field, validity);
		}
		return validity;
	}

	/**
	 * The validity text of the selected signature, with its signer.
	 */
	private void showDetails() {
		SignatureField f = list.getSelectedValue();
		SignatureValidity validity = f == null ? null : getValidity(f);
		if (validity == null) {
			details.setText(f == null ? "" : f.getFullName() + " (unsigned)");
		} else {
			StringBuilder text = new StringBuilder(f.getFullName()).append("\n").append(validity.getValidityText());
			try {
				java.security.cert.Certificate[] chain = f.getVerifier().getCertificates();
				if (chain != null && chain.length > 0 && chain[0] instanceof java.security.cert.X509Certificate) {
					text.append("\n\n").append(((java.security.cert.X509Certificate) chain[0]).getSubjectX500Principal().getName());
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
			details.setText(text.toString());
		}
		details.setCaretPosition(0);
	}

	/**
	 * Lists the signature fields of the document again, and what their checks found.
	 */
	public void refresh() {
		model.clear();
		validities.clear();
		PdfDocumentReader doc = viewer.getDocument();
		// the form's signature fields: an invisible signature's widget need not be on its page
		AcroForm form = doc != null ? doc.getAcroForm() : null;
		if (form != null && form.getSignatureFields() != null) {
			try {
				// each signature checked over the bytes of the document's file
				doc.verifySignatures();
			} catch (PDFException e) {
				Logger.log(e);
			}
			for (SignatureFormField f : form.getSignatureFields()) {
				if (f instanceof SignatureField) {
					addSignature((SignatureField) f);
				}
			}
		}
		if (!model.isEmpty()) {
			list.setSelectedIndex(0);
		}
		showDetails();
		list.repaint();
	}
}
