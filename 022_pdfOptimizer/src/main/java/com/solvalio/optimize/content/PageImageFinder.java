package com.solvalio.optimize.content;

import com.solvalio.optimize.OptimizerPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.xref.ObjectParser;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds the images a page draws, in its content and in the forms that content draws, with the
 * size each is drawn at.
 */
public class PageImageFinder {

	/**
	 * What a walk through page content reports.
	 */
	interface ContentVisitor {
		/**
		 * An image XObject drawn with the transformation.
		 */
		void image(PdfStream image, AffineTransform ctm) throws PDFException;

		/**
		 * A name of the resources category that the content uses.
		 */
		void uses(PdfDictionary resources, String category, String name);
	}

	/**
	 * The images the page draws, once for each time it draws them.
	 */
	public static List<PageImage> find(final OptimizerPage page) throws PDFException {
		final List<PageImage> images = new ArrayList<PageImage>();
		walk(page, new ContentVisitor() {
			public void image(PdfStream image, AffineTransform ctm) {
				// The unit square an image fills is drawn as the parallelogram of the matrix.
				double width = Math.hypot(ctm.getScaleX(), ctm.getShearY());
				double height = Math.hypot(ctm.getShearX(), ctm.getScaleY());
				images.add(new PageImage(new ImageStream(image, page.getDocument().getLayerContext()), width, height));
			}

			public void uses(PdfDictionary resources, String category, String name) {
			}
		});
		return images;
	}

	/**
	 * Walks the content of the page.
	 */
	static void walk(OptimizerPage page, ContentVisitor visitor) throws PDFException {
		walk(contentBytes(page.getContentStreams()), page.getResourcesDictionary(), new AffineTransform(), visitor,
				new IdentityHashMap<PdfStream, Boolean>());
	}

	private static byte[] contentBytes(List<PdfStream> streams) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (PdfStream stream : streams) {
			byte[] data = stream.getDecodedBytes();
			out.write(data, 0, data.length);
			// Streams of a page are joined as if at a token boundary.
			out.write('\n');
		}
		return out.toByteArray();
	}

	/**
	 * Walks content drawn with the resources, starting at the transformation. Forms are walked
	 * with their own resources, or these where they have none; a form that draws itself is walked
	 * once.
	 */
	private static void walk(byte[] content, PdfDictionary resources, AffineTransform ctm, ContentVisitor visitor,
			IdentityHashMap<PdfStream, Boolean> openForms) throws PDFException {
		PdfByteReader in = new PeekableInputStream(new ByteArrayInputStream(content));
		LinkedList<AffineTransform> saved = new LinkedList<AffineTransform>();
		List<PdfObject> operands = new ArrayList<PdfObject>();
		ctm = new AffineTransform(ctm);

		while (true) {
			PdfObject tok = ObjectParser.readToken(in);
			if (tok instanceof PdfEof) {
				break;
			}
			if (!(tok instanceof PdfKeyword) || tok.isKeyword("[") || tok.isKeyword("]") || tok.isKeyword("<<")
					|| tok.isKeyword(">>")) {
				operands.add(tok);
				continue;
			}

			String op = ((PdfKeyword) tok).getText();
			PdfObject last = operands.isEmpty() ? null : operands.get(operands.size() - 1);
			if (op.equals("q")) {
				saved.push(new AffineTransform(ctm));
			} else if (op.equals("Q")) {
				if (!saved.isEmpty()) {
					ctm = saved.pop();
				}
			} else if (op.equals("cm") && operands.size() >= 6) {
				int n = operands.size();
				ctm.concatenate(new AffineTransform(operands.get(n - 6).doubleValue(), operands.get(n - 5).doubleValue(),
						operands.get(n - 4).doubleValue(), operands.get(n - 3).doubleValue(),
						operands.get(n - 2).doubleValue(), operands.get(n - 1).doubleValue()));
			} else if (op.equals("Do") && last instanceof PdfName) {
				String name = ((PdfName) last).getName();
				visitor.uses(resources, "XObject", name);
				drawXObject(resources, name, ctm, visitor, openForms);
			} else if (op.equals("Tf") && operands.size() >= 2 && operands.get(operands.size() - 2) instanceof PdfName) {
				visitor.uses(resources, "Font", ((PdfName) operands.get(operands.size() - 2)).getName());
			} else if (op.equals("gs") && last instanceof PdfName) {
				visitor.uses(resources, "ExtGState", ((PdfName) last).getName());
			} else if ((op.equals("cs") || op.equals("CS")) && last instanceof PdfName) {
				visitor.uses(resources, "ColorSpace", ((PdfName) last).getName());
			} else if ((op.equals("scn") || op.equals("SCN")) && last instanceof PdfName) {
				visitor.uses(resources, "Pattern", ((PdfName) last).getName());
			} else if (op.equals("sh") && last instanceof PdfName) {
				visitor.uses(resources, "Shading", ((PdfName) last).getName());
			} else if ((op.equals("BDC") || op.equals("DP")) && last instanceof PdfName) {
				visitor.uses(resources, "Properties", ((PdfName) last).getName());
			} else if (op.equals("BI")) {
				skipInlineImage(in, resources, visitor);
			}
			operands.clear();
		}
	}

	private static void drawXObject(PdfDictionary resources, String name, AffineTransform ctm, ContentVisitor visitor,
			IdentityHashMap<PdfStream, Boolean> openForms) throws PDFException {
		PdfObject xobjects = resources == null ? null : resources.get("XObject");
		PdfObject xobj = xobjects instanceof PdfDictionary ? ((PdfDictionary) xobjects).get(name) : null;
		if (!(xobj instanceof PdfStream) || ((PdfStream) xobj).get("Subtype") == null) {
			return;
		}
		PdfStream stream = (PdfStream) xobj;
		if (stream.get("Subtype").nameEquals("Image")) {
			visitor.image(stream, ctm);
		} else if (stream.get("Subtype").nameEquals("Form") && openForms.put(stream, Boolean.TRUE) == null) {
			AffineTransform formCtm = new AffineTransform(ctm);
			PdfObject matrix = stream.get("Matrix");
			if (matrix instanceof PdfArray && ((PdfArray) matrix).size() == 6) {
				PdfArray m = (PdfArray) matrix;
				formCtm.concatenate(new AffineTransform(m.get(0).doubleValue(), m.get(1).doubleValue(), m.get(2).doubleValue(),
						m.get(3).doubleValue(), m.get(4).doubleValue(), m.get(5).doubleValue()));
			}
			PdfObject formRes = stream.get("Resources");
			walk(stream.getDecodedBytes(), formRes instanceof PdfDictionary ? (PdfDictionary) formRes : resources, formCtm,
					visitor, openForms);
			openForms.remove(stream);
		}
	}

	/**
	 * Reads past an inline image: its entries up to ID, then its data up to an EI standing alone.
	 * A named colour space of its entries is a use of the resources.
	 */
	private static void skipInlineImage(PdfByteReader in, PdfDictionary resources, ContentVisitor visitor)
			throws PDFException {
		PdfObject prev = null;
		while (true) {
			PdfObject tok = ObjectParser.readToken(in);
			if (tok instanceof PdfEof || tok.isKeyword("ID")) {
				break;
			}
			if (prev instanceof PdfName && tok instanceof PdfName
					&& (((PdfName) prev).getName().equals("CS") || ((PdfName) prev).getName().equals("ColorSpace"))) {
				visitor.uses(resources, "ColorSpace", ((PdfName) tok).getName());
			}
			prev = tok;
		}
		try {
			// One white-space byte follows ID; then the data runs to white space, EI, white space.
			in.read();
			int b0 = -1, b1 = -1, b2 = -1;
			int b;
			while ((b = in.read()) != -1) {
				if (isWhite(b0) && b1 == 'E' && b2 == 'I' && (isWhite(b) || b == -1)) {
					return;
				}
				b0 = b1;
				b1 = b2;
				b2 = b;
			}
		} catch (IOException e) {
			throw new PDFException("Error reading inline image.", e);
		}
	}

	private static boolean isWhite(int b) {
		return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
	}
}
