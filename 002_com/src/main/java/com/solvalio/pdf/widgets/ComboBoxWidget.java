/*
 * Edits a choice form field through a Swing combo box. createEditor builds a JComboBox from the
 * field's options. loadValue selects the field's current value in it, and saveValue writes the
 * selected item back to the field as a String. A single left click with no other modifier puts the
 * widget into editing.
 */
package com.solvalio.pdf.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.form.ChoiceFormField;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.view.ChoiceRenderer;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxWidget extends FormFieldWidget {

	/**
	 * Create a new ComboBoxWidget instance
	 * @param annot
	 * @param location
	 * @param viewerSettings
	 */
	public ComboBoxWidget(FormField annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
		
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** {@inheritDoc} */
	@Override
	public JComponent createEditor() {
		ChoiceFormField cch = (ChoiceFormField)getField().getFormField();
		
		// The option array feeds both the combo model and the renderer, and the renderer also
		// receives the option labels.
		JComboBox ccb = new JComboBox(cch.getOptions());
		ccb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		ccb.setRenderer(new ChoiceRenderer(cch.getOptions(), cch.getOptionLabels()));
		ccb.getEditor().getEditorComponent().setBackground(Color.red);

		return ccb;
	}
	

	/**{@inheritDoc}*/
	@Override
	public void saveValue() throws PDFException {
		((ChoiceFormField)getField().getFormField()).setValue((String)((JComboBox)getEditor()).getSelectedItem());
	}

	/**{@inheritDoc}*/
	@Override
	public void mouseClicked(MouseEvent e) {
		// Exact equality with BUTTON1_MASK means a left click with Shift, Ctrl or any other
		// modifier held does not start editing, and double clicks are ignored as well.
		if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 1) {
			setEditing(true);
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void loadValue() {
		ChoiceFormField cch = (ChoiceFormField)getField().getFormField();
		((JComboBox)getEditor()).setSelectedItem(cch.getValue());
	}
}
