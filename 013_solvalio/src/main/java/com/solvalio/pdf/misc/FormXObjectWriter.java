package com.solvalio.pdf.misc;

import com.solvalio.font.PdfFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.composite.CompositeWrapper;
import com.solvalio.pdf.composite.MultiplyPaint;
import com.solvalio.pdf.imaging.ImageOptions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.fonts.EmbeddedFont;
import com.solvalio.pdf.fonts.FontBuilder;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.PageResources2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Class to write the contents and resources of a Form XObject
 *
 */
public class FormXObjectWriter {

	/**
	 * Dictionary of the Form XObject
	 */
	private ContentStream content;
	
	/**
	 * Internal resource store used to follow resource names of the Page
	 */
	private PageResources resources;
	
	/**
	 * Registry of all resource names of the Form XObject
	 */
	private PageResources2 resourceNames;

	/**
	 * Constructor
	 * 
	 * @param bounds Bounds of the Form XObject
	 * @param resources Internal resource store to be followed by this form XObject
	 */
	public FormXObjectWriter(Rectangle2D bounds, PageResources resources) throws PDFException {
		// resourceNames is built on content, so content must exist first.
		this.resources = resources;
		content = new ContentStream();
		resourceNames = new PageResources2(content);

		content.put("Type", (PdfObject) new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		content.put("Subtype", (PdfObject) new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		content.put("FormType", new PdfInteger(1)); //$NON-NLS-1$

		// BBox holds the two corners [x1 y1 x2 y2], not a width and height.
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(bounds.getX()));
		bbox.add(new PdfNumber(bounds.getY()));
		bbox.add(new PdfNumber(bounds.getX() + bounds.getWidth()));
		bbox.add(new PdfNumber(bounds.getY() + bounds.getHeight()));
		content.put("BBox", (PdfObject) bbox); //$NON-NLS-1$
	}

	/**
	 * Get content stream of the Form XObject
	 * 
	 * @return the content stream dictionary
	 */
	public ContentStream getContent(){
		return content;
	}

	/**
	 * Set the color used for stroking
	 */
	public void setStrokeColor(Color color) {
		if (color != null)
			writeColor(color, "RG"); //$NON-NLS-1$
	}

	public void setFillColor(Color color) {
		if (color != null)
			writeColor(color, "rg"); //$NON-NLS-1$
	}

	/**
	 * Writes r g b as fractions from 0 to 1, followed by the operator. For example, 255 becomes
	 * 1.0 and 128 becomes about 0.502.
	 */
	private void writeColor(Color color, String suffix) {
		content.append(Double.toString(color.getRed() / 255.0));
		content.append(" "); //$NON-NLS-1$
		content.append(Double.toString(color.getGreen() / 255.0));
		content.append(" "); //$NON-NLS-1$
		content.append(Double.toString(color.getBlue() / 255.0));
		content.append(" "); //$NON-NLS-1$
		content.append(suffix);
		content.append("\n"); //$NON-NLS-1$
	}

	/**
	 * Set graphics state that mimics a drawing state
	 */
	public void setCompositeState(Composite comp, Color fill, Color stroke) throws PDFException {
		// A null color counts as fully opaque.
		double strokeTrans = (stroke instanceof Color) ? ((Color) stroke).getAlpha() / 255.0 : 1.0;
		double fillTrans = (fill instanceof Color) ? ((Color) fill).getAlpha() / 255.0 : 1.0;

		GraphicsState state = null;

		// The color alpha and the composite alpha multiply. For example, a fill alpha of 128 with
		// AlphaComposite 0.5 gives about 0.251.
		if (comp instanceof AlphaComposite) {
			double alphaComp = ((AlphaComposite) comp).getAlpha();

			fillTrans *= alphaComp;
			strokeTrans *= alphaComp;

			state = new GraphicsState(strokeTrans, fillTrans, null);
		} else if (comp instanceof CompositeWrapper && ((CompositeWrapper) comp).getDelegate() instanceof MultiplyPaint) {
			state = new GraphicsState(strokeTrans, fillTrans, "Multiply"); //$NON-NLS-1$
		} else
			throw new PDFException("Composite not supported " + comp.getClass().getName()); //$NON-NLS-1$

		// The state is first stored in the page resources and then given a name here, because gs
		// can only refer to a name in this form's resources.
		PdfReference stateRef = resources.getDictionary().addGraphicsState(state);
		String stateName = resourceNames.add(stateRef);

		content.append("/"); //$NON-NLS-1$
		content.append(stateName);
		content.append(" gs\n"); //$NON-NLS-1$
	}

	/**
	 * Map a font from the page resources into this XObject resources
	 */
	public String fontResourceName(PdfFont font, String styleKey) throws PDFException {
		PdfReference fontRef = font.getDictionary();

		// When there is no font dictionary, the standard 14 font with the same base name is used,
		// with WinAnsiEncoding.
		if (fontRef == null) {
			// no font dictionary, look up the matching standard font
			int fontId = FontBuilder.std14Index(font.getBaseName());
			fontRef = resources.getFontBuilder().getStandardFont(fontId, "WinAnsiEncoding").getRef(); //$NON-NLS-1$

			if (fontRef == null)
				throw new PDFException("Font resource not found"); //$NON-NLS-1$
		}
		String name = resourceNames.add(fontRef, styleKey);
		return name;
	}

	/**
	 * Map a font from the page resources into this XObject resources
	 */
	public void registerResource(EmbeddedFont font) throws PDFException {
		resourceNames.add(font.getRef(), null);
	}

	/**
	 * Get the name under which a resource is registered
	 * 
	 * @return the name in the resource dictionary
	 */
	public String resourceNameOf(PdfReference ref) {
		return resourceNames.getRegistry().nameOf(ref);
	}

	/**
	 * Get the name of a resource object.
	 */
	public String getResourceName(PdfReference objRef, String type) throws PDFException {
		return resourceNames.lookup(objRef, type);
	}

	public void fillShape(Shape shape) {
		// Rectangles use the compact re operator. Other shapes are copied with the nonzero winding
		// rule so that the fill rule matches f.
		if (shape instanceof Rectangle2D) {
			Rectangle2D rect = (Rectangle2D) shape;
			content.appendCommand("re", new double[] { rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() }); //$NON-NLS-1$
			content.appendOperator("f"); //$NON-NLS-1$
		} else{
			GeneralPath path = new GeneralPath(shape);
			path.setWindingRule(GeneralPath.WIND_NON_ZERO);
			content.fillPath(path);
		}
	}

	public void strokeAndFill(Shape shape) {
		if (shape instanceof Rectangle2D) {
			Rectangle2D rect = (Rectangle2D) shape;
			content.appendCommand("re", new double[] { rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() }); //$NON-NLS-1$
			// b closes the path, fills it with the nonzero rule and strokes it in one step.
			content.appendOperator("b"); //$NON-NLS-1$
		} else
			content.appendPath(shape.getPathIterator(null), 1);
	}

	public void strokeShape(Shape shape) {
		if (shape instanceof Rectangle2D) {
			Rectangle2D rect = (Rectangle2D) shape;
			content.appendCommand("re", new double[] { rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() }); //$NON-NLS-1$
			content.appendOperator("S"); //$NON-NLS-1$
		} else
			content.appendPath(shape.getPathIterator(null));
	}

	public void applyTransform(AffineTransform xform) {
		content.appendTransform(xform, "cm"); //$NON-NLS-1$
	}

	public void setDashPattern(BasicStroke s) throws PDFException {
		float[] dashArray = s.getDashArray();

		// With no dash array, a solid line pattern is written so that any earlier dash setting ends.
		if (dashArray == null) {
			content.append("[] 0 "); //$NON-NLS-1$
			content.appendOperator("d"); //$NON-NLS-1$
			return;
		}

		PdfArray pdfDashArray = new PdfArray();

		// Dash lengths and the phase are truncated to whole numbers, so 2.7 becomes 2.
		for (int i = 0; i < dashArray.length; i++)
			pdfDashArray.add(new PdfInteger((int) dashArray[i]));

		pdfDashArray.writeTo(content);

		content.append(Integer.toString((int) s.getDashPhase()));
		content.append(" "); //$NON-NLS-1$
		content.appendOperator("d"); //$NON-NLS-1$
	}

	public void setLineWidth(float lineWidth) {
		// The width is always written, since an earlier width may still be in effect.
		content.setLineWidth(lineWidth);
	}

	public void drawImage(Image image, ImageOptions options) throws PDFException {
		ImageXObject imgXObject = new ImageXObject(image, options);
		// The image is added to the page resources before its reference is given a name in this
		// form.
		resources.getDictionary().addImage(imgXObject);
		String imgName = resourceNames.addImage(imgXObject.getRef());
		content.appendXObject(imgName);
	}
}
