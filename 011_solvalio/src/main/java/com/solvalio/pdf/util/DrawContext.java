package com.solvalio.pdf.util;

import com.solvalio.fonts.type3.Font2;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The form XObject an annotation appearance is built in: a stream of subtype Form whose BBox is
 * the appearance bounds, with its own, at first empty, resources and content. The drawing calls
 * append their operators to the content, and the fonts and graphics states they use to the
 * resources.
 */
public class DrawContext {

	/**
	 * Whether the appearance content is to be written compressed.
	 */
	public static class Options {
		private boolean enabled;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	private ContentStream stream;
	private final PdfDictionary resources = new PdfDictionary();
	private final Map<String, PdfDictionary> subDictionaries = new HashMap<String, PdfDictionary>();
	private final Map<PdfObject, String> fontNames = new IdentityHashMap<PdfObject, String>();
	private final Options options = new Options();
	private int gsCount;

	public DrawContext(Rectangle2D bounds, ResourceContext context) {
		stream = new ContentStream();
		stream.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("BBox", PdfConverter.toPdfRectArray(bounds)); //$NON-NLS-1$
		stream.put("Resources", resources); //$NON-NLS-1$
	}

	public PdfStream getStream() {
		return stream;
	}

	public ContentStream getContentStream() {
		return stream;
	}

	public Options getOptions() {
		return options;
	}

	/**
	 * Sets the stroking and non-stroking alpha through a graphics state of the resources.
	 */
	public void setComposite(Composite composite, float alpha) {
		PdfDictionary gs = new PdfDictionary();
		gs.put("Type", new PdfName("ExtGState")); //$NON-NLS-1$ //$NON-NLS-2$
		gs.put("CA", new PdfNumber(alpha)); //$NON-NLS-1$
		gs.put("ca", new PdfNumber(alpha)); //$NON-NLS-1$
		String name = "GS" + (++gsCount); //$NON-NLS-1$
		subDictionary("ExtGState").put(name, gs); //$NON-NLS-1$
		stream.append("/" + name + " "); //$NON-NLS-1$ //$NON-NLS-2$
		stream.appendOperator("gs"); //$NON-NLS-1$
	}

	public void setStrokeColor(Color color) {
		if (color != null) {
			stream.writeColor("RG", color.getRGBColorComponents(null)); //$NON-NLS-1$
		}
	}

	public void setFillColor(Color color) {
		if (color != null) {
			stream.writeColor("rg", color.getRGBColorComponents(null)); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the width, cap, join, miter limit and dash of the stroke; Java's cap and join
	 * constants have the values PDF uses.
	 */
	public void setStroke(BasicStroke stroke) {
		if (stroke == null) {
			return;
		}
		setLineWidth(stroke.getLineWidth());
		stream.appendCommand("J", new double[] { stroke.getEndCap() }); //$NON-NLS-1$
		stream.appendCommand("j", new double[] { stroke.getLineJoin() }); //$NON-NLS-1$
		stream.appendCommand("M", new double[] { stroke.getMiterLimit() }); //$NON-NLS-1$
		float[] dash = stroke.getDashArray();
		stream.append("["); //$NON-NLS-1$
		if (dash != null) {
			for (int i = 0; i < dash.length; i++) {
				stream.append((i > 0 ? " " : "") + dash[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		stream.append("] "); //$NON-NLS-1$
		stream.appendCommand("d", new double[] { dash != null ? stroke.getDashPhase() : 0 }); //$NON-NLS-1$
	}

	public void setLineWidth(float lineWidth) {
		stream.setLineWidth(lineWidth);
	}

	public void stroke(Shape shape) {
		stream.appendPath(shape.getPathIterator(null));
	}

	public void fill(Shape shape) {
		stream.fillPath(new GeneralPath(shape));
	}

	public void fillAndStroke(Shape shape) {
		PathIterator path = shape.getPathIterator(null);
		stream.appendPath(path, path.getWindingRule());
	}

	/**
	 * Adds the font to the resources, for text drawn later with it.
	 */
	public void setFont(Font2 font) {
		addFontResource(font.getFontObject());
	}

	/**
	 * Adds the font to the resources under the name and selects it at its size.
	 */
	public void setFont(Font2 font, String name) {
		if (font.getFontObject() != null) {
			subDictionary("Font").put(name, font.getFontObject()); //$NON-NLS-1$
			fontNames.put(font.getFontObject(), name);
		}
		stream.append("/" + name + " "); //$NON-NLS-1$ //$NON-NLS-2$
		stream.appendCommand("Tf", new double[] { font.getSize() }); //$NON-NLS-1$
	}

	/**
	 * @return the name of the font in the resources; a font not there yet is added as F1, F2, ...
	 */
	public String addFontResource(PdfObject font) {
		String name = fontNames.get(font);
		if (name == null) {
			name = "F" + (fontNames.size() + 1); //$NON-NLS-1$
			subDictionary("Font").put(name, font); //$NON-NLS-1$
			fontNames.put(font, name);
		}
		return name;
	}

	private PdfDictionary subDictionary(String key) {
		PdfDictionary sub = subDictionaries.get(key);
		if (sub == null) {
			sub = new PdfDictionary();
			resources.put(key, sub);
			subDictionaries.put(key, sub);
		}
		return sub;
	}
}
