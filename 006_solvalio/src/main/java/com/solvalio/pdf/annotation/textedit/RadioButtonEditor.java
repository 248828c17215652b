/*
 * Radio-button editor whose identity is a single export value, taken from the ButtonFieldModel at
 * construction. The button counts as selected when the field's state equals that export value.
 * Activation comes from a mouse release through ButtonEditor or from Space or Enter, and unless
 * the button is already selected it writes the export value into both the field model and its
 * field value. No Swing component is created, and load and save do nothing, because apply writes
 * the state directly.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.line.ButtonFieldModel;
import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.pdf.model.fields.ButtonFieldValue;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.common.events.EventContext;
import com.solvalio.logging.Logger;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * This class is an editable instance of a Radio Button.
 */
public class RadioButtonEditor extends ButtonEditor {

	private static final long serialVersionUID = -5618806238146171321L;

	private String exportValue = null;

	public RadioButtonEditor(FieldModel fm, Point2D pagePoint, EventContext eventContext) {
		super(fm, pagePoint, eventContext);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The cast requires the field model to be a ButtonFieldModel.
		setExportValue(((ButtonFieldModel) fm).getExportValue());
	}

	public String getExportValue() {
		return exportValue;
	}

	public boolean isSelected() {
		// Selection is not stored here; it is recomputed from the field model's state on each
		// call.
		return ColorUtil.isEqual(getFieldModel().getState(), getExportValue());
	}

	public void apply(boolean bApply) {
		// With false, apply does nothing.
		if (bApply) {
			// The model state is set before the field value, so if the field value throws
			// PDFException the model keeps the new state, and the error is printed only when debug
			// logging is on.
			getFieldModel().setState(getExportValue());
			try {
				((ButtonFieldValue) getFieldModel().getFieldValue()).setState(getExportValue());
			} catch (PDFException e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setExportValue(String exportValue) {
		this.exportValue = exportValue;
	}

	@Override
	public void activate() {
		// Only apply when not already selected
		if (!isSelected()) {
			apply(true);
		}
	}

	@Override
	public JComponent createComponent() {
		// Returning null means there is no editor component, so loadValue and saveValue below have
		// nothing to sync.
		return null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Space or Enter activates only on an editable field, matching the editable check on mouse
		// release.
		if ((e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) && getFieldModel().isEditable()) {
			activate();
			repaint();
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void loadValue() {
	}

	@Override
	public void saveValue() throws PDFException {

	}
}
