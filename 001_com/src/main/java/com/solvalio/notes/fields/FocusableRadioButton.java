package com.solvalio.notes.fields;

import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.components.RadioButtonComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * A radio button that takes part in keyboard traversal on its own, as the other fields do; plain
 * radio buttons are reached through their group.
 */
public class FocusableRadioButton extends RadioButtonComponent {

	public FocusableRadioButton(WidgetAnnotation widget, Point2D pageLoc, Viewer viewer) {
		super(widget, pageLoc, viewer);
		setFocusable(true);
	}
}
