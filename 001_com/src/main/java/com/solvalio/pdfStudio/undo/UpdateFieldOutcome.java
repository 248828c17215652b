package com.solvalio.pdfStudio.undo;

import com.solvalio.pdf.annotations.widgets.FieldWidget;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.Map;

/**
 * The change to the field of a widget of form design, as its component shows it.
 */
public class UpdateFieldOutcome extends FieldChangeRecord {

	public UpdateFieldOutcome(FieldWidget widget, Viewer viewer, int pageIndex, boolean repaint, Map<String, Object> changes) {
		super(widget.getAnnotation(), viewer, pageIndex, repaint, changes);
	}
}
