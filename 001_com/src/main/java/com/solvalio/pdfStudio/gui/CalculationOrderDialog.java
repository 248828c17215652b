package com.solvalio.pdfStudio.gui;

import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The "SetCalcOrder" command's dialog: lists the form's calculated fields in calculation order
 * (the AcroForm's CO array), lets the user move them up and down, and writes the order back on OK.
 */
public class CalculationOrderDialog extends BaseDialog {
	private final DefaultListModel<FormField> model = new DefaultListModel<FormField>();
	private final JList<FormField> fieldList = new JList<FormField>(model);
	private boolean confirmed;

	public CalculationOrderDialog() {
		super();
	}

	/**
	 * Shows the dialog over owner for the document's form. A document without a form, or one
	 * without calculated fields, shows an empty list.
	 */
	public void open(Frame owner, PdfDocumentReader doc) {
		AcroForm form = (AcroForm) doc.getForm();
		if (form != null && form.getCalculationOrder() != null) {
			for (FormField field : form.getCalculationOrder()) {
				model.addElement(field);
			}
		}

		setTitle(LabelBundle.lookup.getString("CalculationOrder")); //$NON-NLS-1$
		setModal(true);
		setContentPane(createContent());
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);

		if (confirmed && form != null) {
			Vector<FormField> order = new Vector<FormField>();
			for (int i = 0; i < model.size(); i++) {
				order.add(model.get(i));
			}
			try {
				form.setCalculationOrder(order);
				doc.setModified(true);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	private JPanel createContent() {
		fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fieldList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, ((FormField) value).getFullName(), index, isSelected, cellHasFocus);
			}
		});

		JButton upButton = new JButton(LabelBundle.lookup.getString("MoveUp")); //$NON-NLS-1$
		upButton.addActionListener(e -> move(-1));
		JButton downButton = new JButton(LabelBundle.lookup.getString("MoveDown")); //$NON-NLS-1$
		downButton.addActionListener(e -> move(1));

		JButton okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		okButton.addActionListener(e -> {
			confirmed = true;
			dispose();
		});
		JButton cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(okButton);

		JPanel panel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		panel.add(new JScrollPane(fieldList), "grow, push, spany 2, w 250::, h 200::"); //$NON-NLS-1$
		panel.add(upButton, "growx, wrap, aligny top"); //$NON-NLS-1$
		panel.add(downButton, "growx, wrap, aligny top"); //$NON-NLS-1$
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(okButton, "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(cancelButton, "tag cancel"); //$NON-NLS-1$
		panel.add(buttonBar, "span, growx"); //$NON-NLS-1$
		return panel;
	}

	/**
	 * Moves the selected field by delta places, staying inside the list.
	 */
	private void move(int delta) {
		int index = fieldList.getSelectedIndex();
		int target = index + delta;
		if (index < 0 || target < 0 || target >= model.size()) {
			return;
		}
		FormField field = model.remove(index);
		model.add(target, field);
		fieldList.setSelectedIndex(target);
	}
}
