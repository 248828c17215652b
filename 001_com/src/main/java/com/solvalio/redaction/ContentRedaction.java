package com.solvalio.redaction;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.io.ByteVectorSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.image.PdfImage;
import com.solvalio.render.ops.FormOperation;
import com.solvalio.render.ops.ImageOperation;
import com.solvalio.render.ops.Operation;
import com.solvalio.render.ops.ShowTextArrayOperation;
import com.solvalio.render.ops.ShowTextOperation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Takes out of a page's content the text under redaction marks: each glyph whose box meets a
 * marked area is removed from the text operator that shows it, and the room it took is kept by a
 * TJ adjustment, so the glyphs left stay where they were. The pixels of an image under a marked area
 * are painted over in the image's data, and an image the areas cover whole is left out. The marked
 * areas are then filled. The page's first content stream takes the new content and its other
 * streams are emptied.
 */
final class ContentRedaction {

	private ContentRedaction() {
	}

	/**
	 * @param areas the marked areas, in PDF user space
	 * @param fills the color each area is filled with
	 * @return the number of glyphs removed
	 */
	static int apply(PdfPage page, List<Rectangle2D> areas, List<Color> fills) throws PDFException {
		PdfDictionary pageDict = PdfDocumentReader.getPageDictionary(page);
		Vector<PdfObject> contents = new Vector<PdfObject>();
		PdfObject contentsObj = pageDict.get("Contents"); //$NON-NLS-1$
		if (contentsObj instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contentsObj).size(); i++) {
				contents.add(((PdfArray) contentsObj).get(i));
			}
		} else if (contentsObj instanceof PdfStream) {
			contents.add(contentsObj);
		}

		GlyphFinder finder = new GlyphFinder(areas);
		if (!contents.isEmpty()) {
			ContentStreamParser parser = PdfDocumentReader.createContentParser(page);
			parser.parse(contents, null);
			try {
				finder.replay(parser.getOperations());
			} finally {
				finder.graphics.dispose();
			}
		}

		byte[] data;
		try {
			data = contents.isEmpty() ? new byte[0] : new ByteVectorSource(contents).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("The page content cannot be read: " + e.getMessage()); //$NON-NLS-1$
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 256);
		write(out, "q\n"); //$NON-NLS-1$
		int removed = rewrite(data, finder.shown, out, page, areas, fills);
		write(out, "\nQ\n"); //$NON-NLS-1$
		for (int i = 0; i < areas.size(); i++) {
			Rectangle2D r = areas.get(i);
			float[] c = (fills.get(i) != null ? fills.get(i) : Color.BLACK).getRGBColorComponents(null);
			write(out, "q " + number(c[0]) + " " + number(c[1]) + " " + number(c[2]) + " rg " + number(r.getX()) + " " + number(r.getY()) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					+ number(r.getWidth()) + " " + number(r.getHeight()) + " re f Q\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (contents.isEmpty()) {
			PdfStream stream = new PdfStream();
			stream.setDeflatedData(out.toByteArray());
			pageDict.putIndirect("Contents", stream); //$NON-NLS-1$
		} else {
			// the page's own streams take the new content, so no copy of the removed text stays
			// in the saved file: the first holds all of it, the others are emptied
			for (int i = 0; i < contents.size(); i++) {
				if (contents.get(i) instanceof PdfStream) {
					((PdfStream) contents.get(i)).setDeflatedData(i == 0 ? out.toByteArray() : new byte[0]);
				}
			}
		}
		PageItems.forget(page);
		page.invalidateRenderCache();
		return removed;
	}

	/**
	 * Copies the content, writing each text operator that shows a removed glyph again as a TJ
	 * without it.
	 *
	 * @return the number of glyphs removed
	 */
	private static int rewrite(byte[] data, Map<Integer, Shown> shown, ByteArrayOutputStream out, PdfPage page,
			List<Rectangle2D> areas, List<Color> fills) throws PDFException {
		int[] count = { 0, 0 }; // the text operators read, the glyphs removed
		Stack<AffineTransform> ctm = new Stack<AffineTransform>();
		ctm.push(new AffineTransform());
		int rest = ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, (cmd, operands, start, end) -> { //$NON-NLS-1$
			Shown text = PageItems.TEXT_SHOWING.contains(cmd) ? shown.get(Integer.valueOf(count[0]++)) : null;
			if (text != null && text.removedCount() > 0) {
				count[1] += text.removedCount();
				write(out, "\n" + replacement(cmd, operands, text) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!"Do".equals(cmd) || redactImage(page, operands, ctm.peek(), areas, fills)) { //$NON-NLS-1$
				out.write(data, start, end - start);
			}
			if ("q".equals(cmd)) { //$NON-NLS-1$
				ctm.push(new AffineTransform(ctm.peek()));
			} else if ("Q".equals(cmd) && ctm.size() > 1) { //$NON-NLS-1$
				ctm.pop();
			} else if ("cm".equals(cmd) && operands.size() == 6) { //$NON-NLS-1$
				double[] m = new double[6];
				for (int i = 0; i < 6; i++) {
					m[i] = ((PdfNumber) operands.get(i)).doubleValue();
				}
				ctm.peek().concatenate(new AffineTransform(m));
			}
			return true;
		});
		out.write(data, rest, data.length - rest);
		return count[1];
	}

	/**
	 * Paints the marked areas over the pixels of the image XObject a Do shows under the transform
	 * given, and puts the new image in the place of the old one in the document, so the covered
	 * pixels are not in the saved file.
	 *
	 * @return false if the areas cover the whole image: the Do is then left out
	 */
	private static boolean redactImage(PdfPage page, List<PdfObject> operands, AffineTransform ctm, List<Rectangle2D> areas,
			List<Color> fills) throws PDFException {
		Area covered = new Area();
		for (Rectangle2D area : areas) {
			covered.add(new Area(area));
		}
		// the image fills the unit square of the transform
		Rectangle2D placed = ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
		PageResources resources = new PageResources(PdfDocumentReader.getPageDictionary(page));
		PdfDictionary xobj = operands.size() == 1 && operands.get(0) instanceof PdfName ? resources.findXObject(((PdfName) operands.get(0)).getName()) : null;
		BufferedImage img = xobj instanceof PdfStream && xobj.get("Subtype").nameEquals("Image") && xobj.getReference() != null //$NON-NLS-1$ //$NON-NLS-2$
				&& covered.intersects(placed) ? new PdfImage((PdfStream) xobj, resources, new DocumentContext(null)).getImage() : null;
		if (img == null) {
			return true;
		}
		// pixels to user space: the first row at the top of the unit square
		AffineTransform place = new AffineTransform(ctm);
		place.translate(0, 1);
		place.scale(1.0 / img.getWidth(), -1.0 / img.getHeight());
		// an image without a mask stays opaque
		BufferedImage pixels = new BufferedImage(img.getWidth(), img.getHeight(),
				xobj.get("SMask") == null && xobj.get("Mask") == null && xobj.get("ImageMask") == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Graphics2D g = pixels.createGraphics();
		g.drawImage(img, 0, 0, null);
		try {
			g.transform(place.createInverse());
		} catch (NoninvertibleTransformException e) {
			g.dispose();
			return true;
		}
		for (int i = 0; i < areas.size(); i++) {
			g.setColor(fills.get(i) != null ? fills.get(i) : Color.BLACK);
			g.fill(areas.get(i));
		}
		g.dispose();
		// the new image takes the old one's reference, so no copy of its pixels stays in the file
		PdfStream redacted = new com.solvalio.document.xref.PdfImage(pixels, 72, 72, 0, 0);
		if (redacted.get("SMask") != null) { //$NON-NLS-1$
			redacted.put("SMask", xobj.getXRef().addObject(redacted.get("SMask"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xobj.getXRef().putObject(xobj.getReference(), redacted);
		redacted.linkTo(xobj.getReference());
		return !covered.contains(placed);
	}

	/**
	 * The operators that show the text of a Tj, TJ, ' or " without its removed glyphs: the
	 * strings keep the glyphs left, and each run of removed glyphs becomes the adjustment that
	 * moves the point as far as they did.
	 */
	private static String replacement(String cmd, List<PdfObject> operands, Shown text) throws PDFException {
		StringBuilder sb = new StringBuilder();
		if ("'".equals(cmd)) { //$NON-NLS-1$
			sb.append("T* "); //$NON-NLS-1$
		} else if ("\"".equals(cmd)) { //$NON-NLS-1$
			// aw ac string ": the spacings stay set after the text, as Tw and Tc leave them
			List<PdfNumber> spacing = new ArrayList<PdfNumber>();
			for (PdfObject o : operands) {
				if (o instanceof PdfNumber) {
					spacing.add((PdfNumber) o);
				}
			}
			if (spacing.size() >= 2) {
				sb.append(number(spacing.get(spacing.size() - 2).doubleValue())).append(" Tw "); //$NON-NLS-1$
				sb.append(number(spacing.get(spacing.size() - 1).doubleValue())).append(" Tc "); //$NON-NLS-1$
			}
			sb.append("T* "); //$NON-NLS-1$
		}
		sb.append('[');
		int chunk = 0;
		List<PdfObject> items = new ArrayList<PdfObject>();
		for (PdfObject o : operands) {
			if (o instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) o).size(); i++) {
					items.add(((PdfArray) o).get(i));
				}
			} else {
				items.add(o);
			}
		}
		for (PdfObject o : items) {
			if (o instanceof PdfString) {
				byte[] bytes = ((PdfString) o).getBytes();
				boolean[] gone = chunk < text.removed.size() ? text.removed.get(chunk) : new boolean[0];
				double[] widths = chunk < text.widths.size() ? text.widths.get(chunk) : new double[0];
				chunk++;
				int i = 0;
				while (i < bytes.length) {
					int j = i;
					if (i < gone.length && gone[i]) {
						double w = 0;
						while (j < bytes.length && j < gone.length && gone[j]) {
							w += widths[j];
							j++;
						}
						sb.append(' ').append(number(-w * 1000 / text.size)).append(' ');
					} else {
						sb.append('<');
						while (j < bytes.length && !(j < gone.length && gone[j])) {
							sb.append(Character.forDigit((bytes[j] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[j] & 0xf, 16));
							j++;
						}
						sb.append('>');
					}
					i = j;
				}
			} else if (o instanceof PdfNumber && "TJ".equals(cmd)) { //$NON-NLS-1$
				sb.append(' ').append(number(((PdfNumber) o).doubleValue())).append(' ');
			}
		}
		sb.append("] TJ"); //$NON-NLS-1$
		return sb.toString();
	}

	private static String number(double v) {
		return new BigDecimal(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	/**
	 * The glyphs one text operator showed: for each of its strings, which glyphs are removed and
	 * the advance of each in text space.
	 */
	private static class Shown {
		private final List<boolean[]> removed = new ArrayList<boolean[]>();
		private final List<double[]> widths = new ArrayList<double[]>();
		private double size = 1;

		int removedCount() {
			int n = 0;
			for (boolean[] gone : removed) {
				for (boolean g : gone) {
					if (g) {
						n++;
					}
				}
			}
			return n;
		}
	}

	/**
	 * Replays the page's operations as the renderer does and notes, for each text operator, the
	 * glyphs whose boxes meet a marked area.
	 */
	private static class GlyphFinder extends RenderContext {

		private final List<Rectangle2D> areas;
		private final Map<Integer, Shown> shown = new HashMap<Integer, Shown>();
		private Shown current;

		GlyphFinder(List<Rectangle2D> areas) {
			super(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
			this.areas = areas;
		}

		void replay(Vector operations) {
			int textOperator = 0;
			for (int i = 0; i < operations.size(); i++) {
				Object o = operations.get(i);
				if (!(o instanceof Operation) || o instanceof FormOperation || o instanceof ImageOperation) {
					continue;
				}
				// the text operators come in the order of the content's Tj, TJ, ' and "
				if (o instanceof ShowTextOperation || o instanceof ShowTextArrayOperation) {
					current = new Shown();
					shown.put(Integer.valueOf(textOperator++), current);
				} else {
					current = null;
				}
				((Operation) o).render(this);
			}
			current = null;
		}

		@Override
		public void shownText(FontBase font, char[] codes, GraphicsState state, AffineTransform textToPage) {
			if (current == null) {
				return;
			}
			double size = font.getSize();
			current.size = size != 0 ? size : 1;
			double ascent = Math.abs(font.getAscent());
			double descent = Math.abs(font.getDescent());
			if (ascent + descent <= 0) {
				ascent = size * 0.8;
				descent = size * 0.2;
			}
			boolean[] gone = new boolean[codes.length];
			double[] widths = new double[codes.length];
			double x = 0;
			for (int i = 0; i < codes.length; i++) {
				widths[i] = font.getTextWidth(new char[] { codes[i] }, state);
				// the glyph's box on the page, slanted or turned as the text is
				Shape glyph = textToPage.createTransformedShape(new Rectangle2D.Double(Math.min(x, x + widths[i]), -descent,
						Math.max(Math.abs(widths[i]), 0.01), ascent + descent));
				for (Rectangle2D area : areas) {
					if (glyph.intersects(area)) {
						gone[i] = true;
						break;
					}
				}
				x += widths[i];
			}
			current.removed.add(gone);
			current.widths.add(widths);
		}
	}
}
