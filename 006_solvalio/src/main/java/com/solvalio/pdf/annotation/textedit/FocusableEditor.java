/*
 * Annotation editor that loads the model's contents when it is built. When it gains focus, it
 * passes focus to the owner editor's focus component if the model has an owner whose editor
 * supplies one.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.common.events.EventContext;

import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class FocusableEditor extends AnnotationEditor {

	protected static final int MARGIN = 5;

	public FocusableEditor(FieldModel fm, Point2D pagePoint, EventContext eventContext) {
		super(fm, pagePoint, eventContext);

		// initialize is called from the constructor, so an override in a subclass runs while that
		// subclass's own fields still hold their defaults.
		initialize();
		addMouseListener(this);
	}

	protected void initialize() {
		// The refresh must come first so that getContents reflects it.
		model.refresh();

		setContents(model.getContents(), true);
	}

	@Override
	public void focusGained(FocusEvent e) {
		JComponent component = null;
		// Each link of the chain is null-checked; if any link is missing, the superclass handles
		// focus.
		if (model.getOwner() != null && model.getOwner().getEditor() != null && model.getOwner().getEditor().getFocusComponent() != null) {
			component = model.getOwner().getEditor().getFocusComponent();
		}

		if (component != null) {
			component.grabFocus();
		} else {
			super.focusGained(e);
		}
	}

}
