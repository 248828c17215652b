/*
 * Builds the dictionary and content stream of a PDF Form XObject. Drawing operators go into one
 * ContentStream, and fonts, images and graphics states are registered through the shared PdfWriter
 * and named through a ResourceNamer. The constructor fixes the dictionary entries and bounding
 * box. Later calls append operators in the order they are made, so colour, composite, stroke and
 * transform must be set before the shapes they should affect. The stroke and fill colour fields
 * decide which painting operators the shape methods emit.
 */
package com.solvalio.pdf.document;

import com.solvalio.graphics.fonts.FontResourceInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.compositing.BlendComposite;
import com.solvalio.pdf.compositing.MultiplyBlendSource;
import com.solvalio.pdf.writing.content.ResourceNamer;
import com.solvalio.pdf.writing.content.FontResources;
import com.solvalio.pdf.writing.content.PdfWriter;
import com.solvalio.pdf.writing.content.TextRun;
import com.solvalio.pdf.images.ImageOptions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class FormXObjectWriter {
	/**
	 * Holds the Form dictionary entries set in the constructor and every operator appended
	 * afterwards; getStream returns this same object.
	 */
	private ContentStream stream;
	private PdfWriter resources;
	/**
	 * Constructed over this stream and used for every resource name written into it: fonts,
	 * images, XObjects and graphics states.
	 */
	private ResourceNamer resourceNamer;
	/**
	 * Null means no stroke: strokeShape then draws nothing, and drawShape fills only.
	 */
	private Color strokeColor = null;
	/**
	 * Null means no fill: fillShape then draws nothing, and drawShape strokes only.
	 */
	private Color fillColor = null;

	public FormXObjectWriter(Rectangle2D boundingBox, PdfWriter writer) throws PDFException {
		stream = new ContentStream();
		resources = writer;
		resourceNamer = new ResourceNamer(stream);

		stream.set("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.set("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.set("FormType", new PdfInteger(1)); //$NON-NLS-1$

		// BBox is written as corner coordinates, not as a size: a box at x 10, y 20 with width 100
		// and height 50 becomes [10 20 110 70].
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(boundingBox.getX()));
		bbox.add(new PdfNumber(boundingBox.getY()));
		bbox.add(new PdfNumber(boundingBox.getX() + boundingBox.getWidth()));
		bbox.add(new PdfNumber(boundingBox.getY() + boundingBox.getHeight()));
		stream.set("BBox", bbox); //$NON-NLS-1$
	}

	public ContentStream getStream() {
		return stream;
	}

	/**
	 * Stores the colour for later shape calls and, unless it is null, writes an RG operator at
	 * once; a null colour turns stroking off without writing anything.
	 */
	public void setStrokeColor(Color color) {
		strokeColor = color;
		if (color != null) {
			writeColor(color, "RG"); //$NON-NLS-1$
		}
	}

	/**
	 * Works like setStrokeColor for the non-stroking colour, using rg.
	 */
	public void setFillColor(Color color) {
		fillColor = color;
		if (color != null) {
			writeColor(color, "rg"); //$NON-NLS-1$
		}
	}

	/**
	 * Each 0–255 component is divided by 255, so Color(255, 0, 0) with RG gives "1.0 0.0 0.0 RG";
	 * the alpha channel is not written.
	 */
	private void writeColor(Color color, String cmd) {
		stream.append( Double.toString(color.getRed() / 255.0));
		stream.append( " "); 									// $NON-NLS-1$
		stream.append( Double.toString(color.getGreen() / 255.0));
		stream.append( " "); 									// $NON-NLS-1$
		stream.append( Double.toString(color.getBlue() / 255.0));
		stream.append( " "); 									// $NON-NLS-1$
		stream.append( cmd);
		stream.append( "\n"); 									// $NON-NLS-1$
	}

	/**
	 * Any other composite raises PDFException. For an AlphaComposite, explicitAlpha is ignored and
	 * the composite's own alpha is used for both stroking and non-stroking opacity.
	 */
	public void setComposite(Composite composite, float explicitAlpha) throws PDFException {
		/*
		 * The composite can be provided two ways:
		 * - An AlphaComposite including explicit opacity for stroke or fill
		 * - An instance of BlendComposite that defines the blend. The alpha to be used must be explicitly provided.
		 */

		TransparencyState state = null;

		if (composite instanceof AlphaComposite) {
			state = new TransparencyState(((AlphaComposite) composite).getAlpha(), ((AlphaComposite) composite).getAlpha(), null);
		} else if (composite instanceof BlendComposite && ((BlendComposite) composite).getBlend() instanceof MultiplyBlendSource) {
			state = new TransparencyState(explicitAlpha, explicitAlpha, "Multiply"); //$NON-NLS-1$
		} else {
			throw new PDFException("Composite not supported " + composite.getClass().getName()); //$NON-NLS-1$
		}

		// The state is registered with the writer first and then given a local name, which the gs
		// operator below refers to.
		PdfReference gstateRef = resources.getResourceWriter().addGraphicsState(state);
		String resourceName = resourceNamer.addExtGState(gstateRef);

		// Write the name for the ExtGState
		stream.append("/"); //$NON-NLS-1$
		stream.append(resourceName);
		stream.append(" gs\n"); //$NON-NLS-1$
	}

	public ResourceNamer getResourceNamer() {
		return resourceNamer;
	}

	public FontResources getResources() {
		return resources.getFontResources();
	}

	/**
	 * Returns the font's resource name in this form. A font without its own reference falls back
	 * to the standard font matched by its name with WinAnsiEncoding; if that also has no
	 * reference, a PDFException is raised.
	 */
	public String getFontResourceName(FontResourceInfo ri, String rText) throws PDFException {
		PdfReference r = ri.getReference();
		if (r == null) {
			int fontNameIdx = FontResources.getFontIndex(ri.getFontName());
			r = resources.getFontResources().getStandardFont(fontNameIdx, "WinAnsiEncoding").getReference(); //$NON-NLS-1$
			if (r == null)
				throw new PDFException("Font resource not found"); //$NON-NLS-1$
		}
		return resourceNamer.addFont(r, rText);
	}

	/**
	 * Only registers the run's font, with no extra text; no text operators are written here.
	 */
	public void writeText(TextRun text) throws PDFException {
		resourceNamer.addFont(text.getReference(), null);
	}

	public String getReferenceName(PdfReference ref) {
		return resourceNamer.getResources().getName(ref);
	}

	/**
	 * Dash lengths and phase are cut to integers, so dashes {3.7, 2.2} with phase 1.9 are written
	 * as [3 2] 1 d. A stroke without dashes resets to a solid line with [] 0 d. Width, caps and
	 * joins are not written here.
	 */
	public void setStroke(BasicStroke stroke) throws PDFException {
		float[] dashes = stroke.getDashArray();
		if (dashes != null) {
			PdfArray dashArray = new PdfArray();
			for (int d = 0; d < dashes.length; d++) {
				dashArray.add(new PdfInteger((int) dashes[d]));
			}
			dashArray.writeTo(stream);

			stream.append(Integer.toString((int) stroke.getDashPhase()));
			stream.append(" "); //$NON-NLS-1$
			stream.appendOperator("d"); //$NON-NLS-1$
		} else {
			stream.append("[] 0 "); //$NON-NLS-1$
			stream.appendOperator("d"); //$NON-NLS-1$
		}
	}

	/**
	 * Negative widths are ignored, which leaves the width previously set in the stream in force;
	 * zero is passed through.
	 */
	public void setLineWidth(float lineWidth) {
		if (lineWidth >= 0) {
			stream.setLineWidth(lineWidth);
		}
	}

	/**
	 * Chooses the operator from the colour fields: no fill means stroke only, and no stroke means
	 * fill only. Both together give a combined fill and stroke, using the re form for rectangles.
	 * With neither colour set nothing is drawn, because strokeShape returns early.
	 */
	public void drawShape(Shape shape) {
		if (fillColor == null) {
			strokeShape(shape);
		}
		else if (strokeColor == null) {
			fillShape(shape);
		}
		else if (shape instanceof Rectangle2D) {
			Rectangle2D r2d = (Rectangle2D) shape;
			stream.appendOperation("re", new double[] { r2d.getX(), r2d.getY(), r2d.getWidth(), r2d.getHeight() }); //$NON-NLS-1$
			stream.appendOperator("b"); //$NON-NLS-1$
		}
		else {
			stream.fillAndStrokePath(shape.getPathIterator((AffineTransform) null), 1);
		}
	}

	public void fillShape(Shape shape) {
		if (fillColor == null)
			return;

		if (shape instanceof Rectangle2D) {
			Rectangle2D r2d = (Rectangle2D) shape;
			stream.appendOperation("re", new double[] { r2d.getX(), r2d.getY(), r2d.getWidth(), r2d.getHeight() }); //$NON-NLS-1$
			stream.appendOperator("f"); //$NON-NLS-1$
		} else {
			// Copying into a GeneralPath forces the non-zero winding rule, whatever rule the shape
			// itself uses.
			GeneralPath path = new GeneralPath(shape);
			path.setWindingRule(GeneralPath.WIND_NON_ZERO);
			stream.fillPath(path);
		}
	}

	public void strokeShape(Shape shape) {
		if (strokeColor == null)
			return;

		if (shape instanceof Rectangle2D) {
			Rectangle2D r2d = (Rectangle2D) shape;
			stream.appendOperation("re", new double[] { r2d.getX(), r2d.getY(), r2d.getWidth(), r2d.getHeight() }); //$NON-NLS-1$
			stream.appendOperator("S"); //$NON-NLS-1$
		} else {
			stream.strokePath(shape.getPathIterator((AffineTransform) null));
		}
	}

	public String getResourceNameFor(PdfReference ref, String extraVal) throws PDFException {
		return resourceNamer.addResource(ref, extraVal);
	}

	/**
	 * Appends a cm operator, which concatenates the transform with the current matrix for
	 * everything drawn after it.
	 */
	public void transform(AffineTransform at) {
		stream.appendTransform(at, "cm"); //$NON-NLS-1$
	}

	/**
	 * Creates a new ImageObject from the image and options on each call; drawImageObject takes one
	 * that is already built.
	 */
	public void drawImage(Image image, ImageOptions imageOptions) throws PDFException {
		ImageObject io = new ImageObject(image, imageOptions);
		// The image is added to the writer's resources before its reference is read for the local
		// XObject name.
		resources.getResourceWriter().addImage(io);
		String resName = resourceNamer.addXObject(io.getReference());
		stream.drawXObject(resName);
	}

	public void drawImageObject(ImageObject imgObj) throws PDFException {
		resources.getResourceWriter().addImage(imgObj);
		String resName = resourceNamer.addXObject(imgObj.getReference());
		stream.drawXObject(resName);
	}
}
