package com.solvalio.render.context;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.ops.Operation;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A form XObject parsed for drawing. Its content is parsed once, under the state current where
 * the form is drawn with its Matrix concatenated, so its operations are in page space like the
 * page's own. Drawing clips to the BBox and skips the form when its optional content is hidden.
 */
public class FormDefinition {

	private Vector operations;
	private Shape clip;
	private OptionalContent optionalContent;

	public FormDefinition(PdfStream form, RenderContext context, GraphicsState state, PageResources resources) throws PDFException {
		GraphicsState formState = state != null ? (GraphicsState) state.clone() : new GraphicsState();
		formState.getTransform().concatenate(readMatrix(form.get("Matrix"))); //$NON-NLS-1$

		Rectangle2D bbox = PdfConverter.toRectangle((PdfArray) form.get("BBox")); //$NON-NLS-1$
		if (bbox != null) {
			clip = formState.getTransform().createTransformedShape(bbox);
		}

		PdfObject oc = form.get("OC"); //$NON-NLS-1$
		if (oc instanceof PdfDictionary) {
			optionalContent = new OptionalContent((PdfDictionary) oc, context.getRenderState());
		}

		Vector data = new Vector();
		data.add(form);
		ContentStreamParser parser = new ContentStreamParser(new PageResources(form, resources), context);
		parser.parse(data, formState);
		operations = parser.getOperations();
	}

	public boolean isVisible() {
		return optionalContent == null || optionalContent.isVisible();
	}

	/**
	 * Draws the form's operations inside its BBox, between a save and a restore.
	 */
	public void render(com.solvalio.pdf.render.RenderContext canvas) {
		if (!isVisible()) {
			return;
		}
		canvas.save();
		if (clip != null) {
			canvas.graphics.clip(clip);
		}
		for (int i = 0; i < operations.size(); i++) {
			((Operation) operations.get(i)).render(canvas);
		}
		canvas.restore();
	}

	/**
	 * @return the operations parsed from the form's content, in drawing order.
	 */
	public Vector getOperations() {
		return operations;
	}

	/**
	 * Reads a six-number matrix; anything else is the identity.
	 */
	public static AffineTransform readMatrix(PdfObject matrix) {
		if (matrix instanceof PdfArray && ((PdfArray) matrix).size() == 6) {
			float[] m = ColorUtil.toFloatArray(matrix);
			return new AffineTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
		}
		return new AffineTransform();
	}
}
