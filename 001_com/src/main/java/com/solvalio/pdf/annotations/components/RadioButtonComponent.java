package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;

/**
 * The component of one radio button of a radio button field. Hidden radio buttons keep their
 * component so the group can still be traversed in form-fill mode.
 */
public class RadioButtonComponent extends FormFieldComponent {

	public RadioButtonComponent(WidgetAnnotation widget, Point2D pageLoc, Viewer viewer) {
		super(widget, pageLoc, viewer);
	}
}
