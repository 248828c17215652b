/*
 * Edits a combo-box form field with a Swing JComboBox built from the field value's options.
 * loadValue copies the field value's selected option into the combo, and saveValue copies the
 * combo's selection back. A single plain left click switches the editor into editing mode.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.pdf.model.fields.ComboFieldValue;
import com.solvalio.pdf.viewer.ComboRenderer;
import com.solvalio.common.events.EventContext;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxEditor extends FormFieldEditor {
	public ComboBoxEditor(FieldModel fm, Point2D pagePoint, EventContext clickContext) {
		super(fm, pagePoint, clickContext);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public JComponent createComponent() {
		// The field value must be a ComboFieldValue, or the cast throws ClassCastException.
		ComboFieldValue cfv = (ComboFieldValue) getFieldModel().getFieldValue();
		JComboBox combo = new JComboBox(cfv.getOptions());
		combo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The renderer is given both the option values the combo holds and their labels.
		combo.setRenderer(new ComboRenderer(cfv.getOptions(), cfv.getOptionLabels()));

		return combo;
	}

	@Override
	public void saveValue() throws PDFException {
		((ComboFieldValue) getFieldModel().getFieldValue()).setSelectedValue((String) ((JComboBox) getEditorComponent()).getSelectedItem());
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		// The modifiers must equal BUTTON1_MASK exactly, so a left click with Shift or Ctrl held,
		// or a double click, does not start editing.
		if (mouseEvent.getModifiers() == MouseEvent.BUTTON1_MASK && mouseEvent.getClickCount() == 1) {
			setEditing(true);
		}
	}

	@Override
	public void loadValue() {
		ComboFieldValue cfv = (ComboFieldValue) getFieldModel().getFieldValue();
		((JComboBox) getEditorComponent()).setSelectedItem(cfv.getSelectedValue());
	}
}
