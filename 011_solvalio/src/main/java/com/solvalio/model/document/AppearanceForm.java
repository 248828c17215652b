package com.solvalio.model.document;

import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.paint.PaintAdapter;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.context.FormDefinition;
import com.solvalio.render.context.GraphicsState;
import com.solvalio.render.ops.Operation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * An appearance stream of an annotation or field: a form XObject whose content is parsed, on first
 * use, into render operations in form space (its Matrix applied) and replayed inside its BBox.
 * Its names resolve in its own Resources, then in the context it is drawn in.
 */
public class AppearanceForm {

	private final PdfStream stream;
	private final ParseContext parseContext;
	private final ResourceContext resourceContext;
	private final ParseContext outer;
	private Vector operations;
	private AffineTransform matrix;
	private Rectangle2D bbox;

	public AppearanceForm(PdfStream stream, ParseContext parseContext, ResourceContext resourceContext) {
		this.stream = stream;
		this.parseContext = new ParseContext(stream, parseContext);
		this.resourceContext = resourceContext;
		this.outer = parseContext;
	}

	/**
	 * The resources of the form, nested in the context it was loaded with.
	 */
	public ParseContext getParseContext() {
		return parseContext;
	}

	/**
	 * The form's render operations; empty when its content cannot be read.
	 */
	public List getChildren() {
		if (operations == null) {
			operations = new Vector();
			try {
				DocumentContext context = resourceContext != null ? resourceContext : new DocumentContext(null);
				readGeometry();
				GraphicsState state = new GraphicsState();
				state.getTransform().concatenate(matrix);
				PageResources parent = outer != null && outer.getSource() != null ? new PageResources(outer.getSource()) : null;
				ContentStreamParser parser = new ContentStreamParser(new PageResources(stream, parent), context);
				Vector data = new Vector();
				data.add(stream);
				parser.parse(data, state);
				operations = parser.getOperations();
			} catch (PDFException e) {
				Logger.error(e);
			}
		}
		return operations;
	}

	/**
	 * Draws the form in the size of bounds with its top left corner at the origin, where the page
	 * and the annotation components have moved it: the BBox, after the Matrix, is scaled onto that
	 * size with y turned upwards.
	 */
	public void draw(PaintAdapter g, Rectangle2D bounds) {
		Rectangle2D box = getBox();
		AffineTransform at = new AffineTransform();
		at.translate(0, bounds.getHeight());
		if (box != null && box.getWidth() > 0 && box.getHeight() > 0) {
			at.scale(bounds.getWidth() / box.getWidth(), -bounds.getHeight() / box.getHeight());
			at.translate(-box.getX(), -box.getY());
		} else {
			at.scale(1, -1);
		}
		paint(g, at);
	}

	/**
	 * Replays the form's operations under transform (none when null), clipped to the BBox, between
	 * a save and a restore of the canvas.
	 */
	public void paint(RenderContext canvas, AffineTransform transform) {
		List ops = getChildren();
		canvas.save();
		if (transform != null) {
			canvas.graphics.transform(transform);
		}
		if (bbox != null) {
			canvas.graphics.clip(matrix.createTransformedShape(bbox));
		}
		for (int i = 0; i < ops.size(); i++) {
			((Operation) ops.get(i)).render(canvas);
		}
		canvas.restore();
	}

	private Rectangle2D getBox() {
		getChildren();
		return bbox == null ? null : matrix.createTransformedShape(bbox).getBounds2D();
	}

	/**
	 * Reads the Matrix (identity when missing) and the BBox (null when missing).
	 */
	private void readGeometry() throws PDFException {
		matrix = FormDefinition.readMatrix(stream.get("Matrix")); //$NON-NLS-1$
		PdfObject box = stream.get("BBox"); //$NON-NLS-1$
		bbox = box instanceof PdfArray ? PdfConverter.toRectangle((PdfArray) box) : null;
	}
}
