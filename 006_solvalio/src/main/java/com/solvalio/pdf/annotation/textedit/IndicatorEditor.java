/*
 * Annotation editor that, after its normal paint, draws a small indicator icon near the top-right
 * corner whenever the model has contents, and passes along whether the editor has focus.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.common.events.EventContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class IndicatorEditor extends AnnotationEditor {

	protected static final int INDICATOR_SIZE = 5;

	public IndicatorEditor(FieldModel fm, Point2D pagePoint, EventContext eventContext) {
		super(fm, pagePoint, eventContext);

		initialize();
		addMouseListener(this);
	}

	protected void initialize() {
		model.refresh();

		setContents(model.getContents(), false);
	}

	protected void paintIndicator(Graphics gr) {
		// Nothing is drawn when ColorUtil.isEmpty reports the contents as empty.
		if (ColorUtil.isEmpty((Object) model.getContents())) {
			return;
		}

		// Draw the indicator near the top right corner
		int xLoc = getWidth() - 2 - EditorIcons.INDICATOR.getSize();
		// The icon's right edge sits 2 pixels inside the component's right edge, and its top is
		// inset by the border width truncated to int, so a border of 1.5 puts it at y 1.
		int yLoc = (int) model.getBorderWidth();
		EditorIcons.INDICATOR.paint(gr, xLoc, yLoc, Color.yellow, Color.black, hasFocus());
	}

	@Override
	public void paint(Graphics g) {
		// The indicator is drawn after super.paint so it stays on top of the editor's own drawing.
		super.paint(g);

		paintIndicator(g);
	}

}
