package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.context.GraphicsState;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;

/**
 * A path painting operator (S, s, f, F, f*, B, B*, b, b*) on a path given in page space. The
 * fill comes before the stroke. The pen is taken from the state when the operator was read and
 * is applied in user space, so a scaled transform scales the line width too.
 */
public class PathPaintOperation extends Operation {

	private GeneralPath path;
	private boolean fill;
	private boolean stroke;
	private BasicStroke pen;
	private AffineTransform transform;
	private OptionalContent optionalContent;

	public PathPaintOperation(GeneralPath path, PdfKeyword keyword, GraphicsState state, OptionalContent optionalContent) {
		String op = keyword.getText();
		this.path = new GeneralPath(path);
		if (op.equals("s") || op.equals("b") || op.equals("b*")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.path.closePath();
		}
		this.path.setWindingRule(op.endsWith("*") ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO); //$NON-NLS-1$
		fill = !op.equalsIgnoreCase("s"); //$NON-NLS-1$
		stroke = !op.equalsIgnoreCase("f") && !op.equals("f*"); //$NON-NLS-1$ //$NON-NLS-2$
		pen = state.createStroke();
		transform = new AffineTransform(state.getTransform());
		this.optionalContent = optionalContent;
	}

	@Override
	public void render(RenderContext canvas) {
		if (isHidden(optionalContent)) {
			return;
		}
		if (fill) {
			canvas.fill(path);
		}
		if (stroke) {
			if (pen.getLineWidth() == 0) {
				canvas.stroke(path, pen);
				return;
			}
			try {
				Shape userPath = transform.createInverse().createTransformedShape(path);
				canvas.stroke(transform.createTransformedShape(pen.createStrokedShape(userPath)), null);
			} catch (NoninvertibleTransformException e) {
				// a transform that flattens user space leaves nothing to stroke
			}
		}
	}
}
