package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.annotation.line.LineAnnotation;
import com.solvalio.pdf.annotation.line.StrokeModel;
import com.solvalio.pdf.viewer.PagePanel;
import com.solvalio.pdf.viewer.ScaledPanel;
import com.solvalio.common.events.EventContext;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Editor for line annotations. Hit testing follows the drawn line, not the bounding box.
 */
public class LineEditor extends IndicatorEditor {

	public LineEditor(LineAnnotation lineModel, Point2D pagePoint, EventContext eventContext) {
		super(lineModel, pagePoint, eventContext);

	}

	@Override
	public boolean contains(int x, int y) {
		// Determine if x,y is on the line.

		if (x < 0 || y < 0 || x > getBounds().width || y > getBounds().height) {
			return false;
		}

		// Local point to parent space, then through the inverse transform to page space, then
		// shifted by the page offset. The parent must be both a ScaledPanel and a PagePanel.
		Point2D.Double pt = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((ScaledPanel) getParent()).getInverseTransform().transform(pt, pt);

		pt.x += ((PagePanel) getParent()).getPage().getOffsetX();
		pt.y += ((PagePanel) getParent()).getPage().getOffsetY();

		LineAnnotation lineModel = (LineAnnotation) getModel();

		// The middle segment of a dimension line has a fixed tolerance of 10. The leader lines,
		// like plain lines, use 5 plus half the border width: border 2 gives 6.
		if (lineModel.isDimensionLine()) {
			// Check if pt is in the shape area of the dimension line
			if (Line2D.ptSegDist(lineModel.getShapeStartX(), lineModel.getShapeStartY(), lineModel.getShapeEndX(),
					lineModel.getShapeEndY(), pt.x, pt.y) < 10.0) {
				return true;
			}

			// Check if pt is in the start dimension line area
			if (Line2D.ptSegDist(lineModel.getShapeStartX(), lineModel.getShapeStartY(), lineModel.getStartX(),
					lineModel.getStartY(), pt.x, pt.y) < 5.0 + ((StrokeModel) model).getBorderWidth() / 2) {
				return true;
			}

			// Check if pt is in the end dimension line area
			if (Line2D.ptSegDist(lineModel.getShapeEndX(), lineModel.getShapeEndY(), lineModel.getEndX(),
					lineModel.getEndY(), pt.x, pt.y) < 5.0 + ((StrokeModel) model).getBorderWidth() / 2) {
				return true;
			}

		} else {
			if (Line2D.ptSegDist(lineModel.getStartX(), lineModel.getStartY(), lineModel.getEndX(), lineModel.getEndY(),
					pt.x, pt.y) < 5.0 + ((StrokeModel) model).getBorderWidth() / 2) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void adjustBounds() {
		// Update the model with the editor's bounds.

		Rectangle2D.Double bnds = new Rectangle2D.Double();
		bnds.setRect(getBounds2D());

		// Editor bounds are relative to origin, so adding it gives the page-space rectangle stored
		// in the model.
		bnds.x += origin.getX();
		bnds.y += origin.getY();

		model.setRectangle(bnds);

		// The offsets are reset after the model is updated.
		offsetX = 0;
		offsetY = 0;
	}

	@Override
	public void syncBounds() {
		// Set the editor's bounds from the model's rectangle.

		Rectangle2D lineBnds = model.getRectangle();
		Rectangle2D.Double bounds = new Rectangle2D.Double(lineBnds.getX() - origin.getX(),
				lineBnds.getY() - origin.getY(), lineBnds.getWidth(), lineBnds.getHeight());

		// getBounds floors the position to integers and offsets keep the fraction. For example, x
		// 10.4 gives 10 with offsetX 0.4.
		Rectangle nintBnds = bounds.getBounds();
		offsetX = (bounds.getX() - nintBnds.x);
		offsetY = (bounds.getY() - nintBnds.y);

		updateBounds((Rectangle2D) nintBnds);

		updateLayout();
	}

	@Override
	protected void paintIndicator(Graphics gr) {
		// Dimension lines never show the contents indicator.
		if (!((LineAnnotation) model).isDimensionLine()) {
			super.paintIndicator(gr);
		}
	}
}
