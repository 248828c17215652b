/*
 * Converts PDF pages to SVG text by letting each page paint itself onto a Graphics2D that turns
 * every drawing call into SVG markup, written straight to a Writer. writePage, writeDocument and
 * writeBundle write a header and then, per page, a nested page area through writePageContent,
 * which sets up the page transform and runs the page renderer. Page sizes come from SvgResources
 * and are collected on first use; its shared counter keeps clip and image IDs distinct across
 * pages. Inside PageGraphics, all drawing state lives in a Graphics2D on a one-pixel image, and
 * write failures travel as UncheckedIOException until writePageContent rethrows their cause.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGBundle;
import com.solvalio.pdfWeb.SVGOptions;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes PDF pages as SVG. Each page is drawn by the page renderer onto a Graphics2D that writes
 * what it is given as SVG elements: filled and stroked shapes, glyph outlines included, become
 * paths, images become embedded images and the clip becomes clip paths.
 */
public class SvgWriter {

	/**
	 * The gap, in points, between the pages of a whole-document SVG.
	 */
	private static final double PAGE_SPACING = 7;

	/**
	 * At most three decimals and no trailing zeros, with US symbols so the decimal separator is
	 * always a point whatever the default locale: 12.34567 becomes "12.346" and 3.0 becomes "3".
	 */
	private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)); //$NON-NLS-1$

	private SvgWriter() {
	}

	/**
	 * Formats a coordinate; a value that rounds to zero is written as 0, never -0.
	 */
	private static String number(double value) {
		// A tiny negative value such as -0.0001 formats as "-0"; number() is used for path
		// coordinates and matrices, while sizes and offsets go through formatNumber directly.
		String s = formatNumber(value);
		return "-0".equals(s) ? "0" : s; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Formats a value with the shared format, which is used by one thread at a time.
	 */
	private static String formatNumber(double value) {
		// DecimalFormat keeps internal state while formatting, so the static instance is locked
		// for each call.
		synchronized (NUMBER_FORMAT) {
			return NUMBER_FORMAT.format(value);
		}
	}

	/**
	 * Writes a single page as a complete SVG document.
	 */
	public static void writePage(PdfPage page, SVGOptions options, SvgResources resources, Writer out) throws IOException, PDFException {
		// The size includes the 1pt border margin when borders are on, so the header matches the
		// page area written below.
		double[] size = pageSize(page, options, resources);
		writeHeader(out, size[0], size[1]);
		writePageContent(page, options, resources, out, 0);
		// Closes the root element opened by writeHeader.
		out.write("</svg>\r\n"); //$NON-NLS-1$
		out.flush();
	}

	/**
	 * Writes the listed pages, or every page for a null list, one below the other in a single SVG
	 * document.
	 * 
	 * @param pages
	 *            0-based page indices
	 */
	public static void writeDocument(PdfDocument doc, SVGOptions options, SvgResources resources, Writer out, List<Integer> pages)
			throws IOException, PDFException {
		// A null list means every page, in order, from 0 to the page count minus one.
		if (pages == null) {
			pages = new ArrayList<Integer>();
			for (int i = 0; i < doc.getPageCount(); i++)
				pages.add(i);
		}

		// The width is the widest page, the height the sum of the pages and the gaps between them.
		double maxW = 0;
		// maxH stays 0 until the first page is added, so no gap goes above the first page. Example
		// without borders: pages of 612x792 and 842x595 give a width of 842 and a height of 792 +
		// 7 + 595 = 1394.
		double maxH = 0;
		for (Integer pageIndex : pages) {
			double[] size = pageSize(doc.getPage(pageIndex), options, resources);
			maxW = Math.max(maxW, size[0]);
			if (maxH > 0)
				maxH += PAGE_SPACING;
			maxH += size[1];
		}
		writeHeader(out, maxW, maxH);

		// Each page area starts below the previous one plus the gap; in the example above the
		// second page starts at y = 799.
		double pageTop = 0;
		for (Integer pageIndex : pages) {
			PdfPage page = doc.getPage(pageIndex);
			writePageContent(page, options, resources, out, pageTop);
			pageTop += pageSize(page, options, resources)[1] + PAGE_SPACING;
		}
		out.write("</svg>\r\n"); //$NON-NLS-1$
		out.flush();
	}

	/**
	 * Writes every page as its own SVG document into the bundle.
	 */
	public static void writeBundle(PdfDocument doc, SVGOptions options, SvgResources resources, SVGBundle bundle) throws IOException, PDFException {
		// Each page is a separate SVG document, but all pages share the same resources, so clip
		// and image IDs stay distinct across the bundle.
		for (int i = 0; i < doc.getPageCount(); i++) {
			StringWriter sw = new StringWriter();
			writePage(doc.getPage(i), options, resources, sw);
			bundle.addPage(sw.toString());
		}
	}

	/**
	 * @return the size of the page's SVG area: the displayed page, with 1pt on each side for a
	 *         border.
	 */
	private static double[] pageSize(PdfPage page, SVGOptions options, SvgResources resources) throws PDFException {
		// The sizes are cached per page index: the first call collects them from the page and
		// later calls reuse them. The returned array is the one held by the resources, so callers
		// must not change it.
		double[] size = resources.getPageSize(page.getPageIndex());
		if (size == null) {
			SvgResourceCollector.collect(page, resources);
			size = resources.getPageSize(page.getPageIndex());
		}
		// The border adds 1pt on each side. For example, 612x792 becomes 614x794.
		if (options.getPageBorder())
			return new double[] { size[0] + 2, size[1] + 2 };
		return size;
	}

	private static void writeHeader(Writer out, double width, double height) throws IOException {
		// The header size is written in points, matching the pt units of the page areas nested in
		// it.
		out.write("<svg id=\"topSvg\" width=\"" + formatNumber(width) + "pt\" height=\"" + formatNumber(height) + "pt\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.write(" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\r\n"); //$NON-NLS-1$
		out.write("<!-- " + PDFWeb.getVersion() + " -->\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the SVG area of one page, placed at the given top offset.
	 */
	private static void writePageContent(PdfPage page, SVGOptions options, SvgResources resources, Writer out, double pageTop)
			throws IOException, PDFException {
		// area is the page plus any border margin; size is the displayed page alone, which becomes
		// the inner viewBox.
		double[] area = pageSize(page, options, resources);
		double[] size = resources.getPageSize(page.getPageIndex());
		// A border adds 1pt on each side, so the page is offset by 1.
		double offset = options.getPageBorder() ? 1 : 0;

		// The y attribute places this page area inside the whole-document SVG; writePage passes 0.
		out.write("<svg class=\"svgArea\" y=\"" + formatNumber(pageTop) + "pt\" width=\"" + formatNumber(area[0]) //$NON-NLS-1$ //$NON-NLS-2$
				+ "pt\" height=\"" + formatNumber(area[1]) + "pt\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The rectangle is inset by half a point and is 1pt smaller than the area, so a 1pt stroke
		// centred on its edge stays inside the area. For example, with a 614pt area, the rect runs
		// from 0.5 to 613.5 and its stroke covers 0 to 614. The white fill forms the page
		// background even without a border.
		out.write("<rect class=\"pageRect\" x=\"0.5pt\" y=\"0.5pt\" width=\"" + formatNumber(area[0] - 1) + "pt\" height=\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ formatNumber(area[1] - 1) + "pt\" fill=\"white\""); //$NON-NLS-1$
		if (options.getPageBorder())
			out.write(" stroke=\"black\" stroke-width=\"1pt\""); //$NON-NLS-1$
		out.write("/>\r\n"); //$NON-NLS-1$

		// The viewBox equals the page size, so one user unit inside is one point, y downwards.
		out.write("<svg x=\"" + formatNumber(offset) + "pt\" y=\"" + formatNumber(offset) + "pt\" width=\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ formatNumber(size[0]) + "pt\" height=\"" + formatNumber(size[1]) + "pt\" viewBox=\"0 0 " //$NON-NLS-1$ //$NON-NLS-2$
				+ formatNumber(size[0]) + " " + formatNumber(size[1]) + "\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// The same placement as a page rendered to an image at 72 DPI.
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(page.getRotation()), page.getCropWidth(), page.getCropHeight());
		// All graphics derived from g share this PageOutput, and with it the writer and the last
		// written clip.
		PageGraphics g = new PageGraphics(new PageOutput(out, options, resources, page.getPageIndex()));
		// The clip is set in device space before any transform, so nothing drawn outside the
		// displayed page shows.
		g.clip(new Rectangle2D.Double(0, 0, size[0], size[1]));
		// Transforms concatenate, so a user point is first shifted by the negated crop origin and
		// then rotated into the displayed page.
		g.transform(tr.transform);
		g.translate(-page.getCropX(), -page.getCropY());
		RenderContext canvas = new RenderContext(g);
		try {
			page.paintPage(canvas, true, options.getDisplayAnnotations(), options.getDisplayFields());
		} catch (UncheckedIOException e) {
			throw e.getCause();
		} finally {
			g.dispose();
		}

		// Closes the inner viewBox element and then the outer page area.
		out.write("</svg>\r\n</svg>\r\n"); //$NON-NLS-1$
	}

	/**
	 * What the graphics of one page, and the graphics created from them, write to: the output and
	 * the clip path written last, which later elements share while the clip stays the same.
	 */
	private static class PageOutput {
		final Writer out;
		final SVGOptions options;
		final SvgResources resources;
		final int pageIndex;
		/**
		 * clip is the last clip path written, in device coordinates; clipId is its element ID.
		 * While the clip stays the same, later elements refer to this ID instead of writing a new
		 * clipPath.
		 */
		Shape clip;
		String clipId;

		PageOutput(Writer out, SVGOptions options, SvgResources resources, int pageIndex) {
			this.out = out;
			this.options = options;
			this.resources = resources;
			this.pageIndex = pageIndex;
		}
	}

	/**
	 * A Graphics2D writing SVG elements. The drawing state (transform, clip, paint, stroke, font,
	 * composite and hints) is kept by a Graphics2D on a one-pixel image; the drawing calls write
	 * elements in the coordinates of the page area, the device space.
	 */
	private static class PageGraphics extends Graphics2D {
		private final PageOutput page;
		private final Graphics2D state;

		PageGraphics(PageOutput page) {
			// The image only gives a real Graphics2D that tracks transform, clip, paint and the
			// rest; the drawing methods below read that state rather than drawing on the image.
			this(page, new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
		}

		private PageGraphics(PageOutput page, Graphics2D state) {
			this.page = page;
			this.state = state;
		}

		private void write(String s) {
			try {
				page.out.write(s);
			} catch (IOException e) {
				// Graphics2D methods cannot declare IOException; writePageContent unwraps this
				// exception.
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * Writes the clip path when the clip differs from the one written last.
		 * 
		 * @return the clip-path attribute, or an empty string without a clip.
		 */
		private String clipAttribute() {
			// Callers must call this method before writing their own element, because it may write
			// a clipPath element first, which must precede the element that refers to it.
			Shape clip = state.getClip();
			if (clip == null)
				return ""; //$NON-NLS-1$
			// The stored clip is in user space; comparing in device space lets a clip set under a
			// different transform still match the clip written last.
			Shape deviceClip = state.getTransform().createTransformedShape(clip);
			if (page.clip == null || !sameShape(deviceClip, page.clip)) {
				// IDs look like "clip0-5": the page index, then the next number from the shared
				// counter.
				page.clipId = "clip" + page.pageIndex + "-" + page.resources.nextId(); //$NON-NLS-1$ //$NON-NLS-2$
				page.clip = deviceClip;
				write("<clipPath id=\"" + page.clipId + "\"><path d=\"" + pathData(deviceClip) + "\"/></clipPath>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return " clip-path=\"url(#" + page.clipId + ")\""; //$NON-NLS-1$ //$NON-NLS-2$
		}

		private static boolean sameShape(Shape a, Shape b) {
			double[] aCoords = new double[6];
			double[] bCoords = new double[6];
			PathIterator ia = a.getPathIterator(null);
			PathIterator ib = b.getPathIterator(null);
			// The comparison is exact: segment types and all six coordinate slots must be equal,
			// and the final check requires both paths to end together.
			while (!ia.isDone() && !ib.isDone()) {
				int sa = ia.currentSegment(aCoords);
				int sb = ib.currentSegment(bCoords);
				if (sa != sb)
					return false;
				for (int i = 0; i < 6; i++) {
					if (aCoords[i] != bCoords[i])
						return false;
				}
				ia.next();
				ib.next();
			}
			return ia.isDone() == ib.isDone();
		}

		/**
		 * Maps each path segment to its SVG command, so moveTo(1,2), lineTo(3,4) and close give
		 * "M1 2L3 4Z".
		 */
		private static String pathData(Shape shape) {
			StringBuilder d = new StringBuilder();
			double[] c = new double[6];
			for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
				switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO:
					d.append('M').append(points(c, 1));
					break;
				case PathIterator.SEG_LINETO:
					d.append('L').append(points(c, 1));
					break;
				case PathIterator.SEG_QUADTO:
					d.append('Q').append(points(c, 2));
					break;
				case PathIterator.SEG_CUBICTO:
					d.append('C').append(points(c, 3));
					break;
				case PathIterator.SEG_CLOSE:
					d.append('Z');
					break;
				}
			}
			return d.toString();
		}

		private static String points(double[] c, int count) {
			StringBuilder s = new StringBuilder();
			// Writes count points as 2 × count numbers separated by spaces; a cubic segment gives
			// six.
			for (int i = 0; i < count * 2; i++) {
				if (i > 0)
					s.append(' ');
				s.append(number(c[i]));
			}
			return s.toString();
		}

		private static String matrix(AffineTransform t) {
			// Writes the values in SVG matrix order a b c d e f, that is scaleX, shearY, shearX,
			// scaleY, translateX, translateY; a translation by (10, 20) gives "matrix(1 0 0 1 10
			// 20)".
			return "matrix(" + number(t.getScaleX()) + " " + number(t.getShearY()) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ number(t.getShearX()) + " " + number(t.getScaleY()) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ number(t.getTranslateX()) + " " + number(t.getTranslateY()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * @return the alpha of the composite, 1 for a composite that is not an alpha composite.
		 */
		private float compositeAlpha() {
			Composite c = state.getComposite();
			// Other composite kinds are written as fully opaque.
			return c instanceof AlphaComposite ? ((AlphaComposite) c).getAlpha() : 1;
		}

		/**
		 * Fills the shape, in user space, with the current paint.
		 */
		@Override
		public void fill(Shape s) {
			// Output coordinates are device space, so the shape is transformed here, and the SVG
			// element needs no transform attribute.
			Shape device = state.getTransform().createTransformedShape(s);
			Paint paint = state.getPaint();
			if (paint instanceof Color) {
				Color color = (Color) paint;
				// The colour alpha and the composite alpha multiply: an alpha of 128 under a 0.5
				// composite gives about 0.251. A result of 0 writes nothing.
				float opacity = color.getAlpha() / 255f * compositeAlpha();
				if (opacity == 0)
					return;
				StringBuilder e = new StringBuilder("<path"); //$NON-NLS-1$
				e.append(clipAttribute());
				e.append(" fill=\"rgb(").append(color.getRed()).append(',').append(color.getGreen()).append(',').append(color.getBlue()).append(")\""); //$NON-NLS-1$ //$NON-NLS-2$
				if (opacity < 1)
					e.append(" fill-opacity=\"").append(formatNumber(opacity)).append('"'); //$NON-NLS-1$
				// Non-zero is the SVG default fill rule, so only even-odd is written.
				if (device.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD)
					e.append(" fill-rule=\"evenodd\""); //$NON-NLS-1$
				e.append(" d=\"").append(pathData(device)).append("\"/>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				write(e.toString());
			} else if (paint != null) {
				// A gradient or pattern paint is drawn into an image over the shape's bounds.
				Rectangle bounds = device.getBounds();
				// getBounds gives the enclosing whole-point rectangle; an empty one has no pixels
				// to draw.
				if (bounds.width <= 0 || bounds.height <= 0)
					return;
				BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D ig = image.createGraphics();
				// The image's pixel (0,0) sits at the bounds corner. The shape is clipped in
				// device space, then filled in user space under the same transform, so the paint
				// is laid out as it would be on screen. One pixel is one point, because device
				// units are points.
				ig.translate(-bounds.x, -bounds.y);
				ig.clip(device);
				ig.transform(state.getTransform());
				ig.setPaint(paint);
				ig.fill(s);
				ig.dispose();
				writeImage(image, AffineTransform.getTranslateInstance(bounds.x, bounds.y));
			}
		}

		@Override
		public void draw(Shape s) {
			Stroke stroke = state.getStroke();
			// A zero-width BasicStroke means the thinnest line: the shape is stroked at a fixed
			// 0.25pt in device space under an identity transform, so the line does not scale. The
			// saved transform is then restored.
			if (stroke instanceof BasicStroke && ((BasicStroke) stroke).getLineWidth() == 0) {
				// a zero width draws the thinnest line: a quarter point
				Shape device = state.getTransform().createTransformedShape(s);
				AffineTransform saved = state.getTransform();
				state.setTransform(new AffineTransform());
				fill(new BasicStroke(0.25f).createStrokedShape(device));
				state.setTransform(saved);
				return;
			}
			// Any other stroke is outlined in user space; fill then applies the transform, so the
			// line width scales with it.
			fill(stroke.createStrokedShape(s));
		}

		/**
		 * Writes the image, placed by the transform from image pixels to the device space.
		 */
		private void writeImage(BufferedImage image, AffineTransform deviceTransform) {
			String id = "img" + page.pageIndex + "-" + page.resources.nextId(); //$NON-NLS-1$ //$NON-NLS-2$
			// The clip is taken before the image is written, because the clipPath element it may
			// write has to come before the group that uses it.
			String clip = clipAttribute();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				String type;
				// JPEG is used only when the options ask for it and the image has no alpha channel
				// and is not 1-bit; everything else is written as PNG, which keeps transparency.
				if (page.options.getJPEGCompression() && !image.getColorModel().hasAlpha() && image.getColorModel().getPixelSize() != 1) {
					ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next(); //$NON-NLS-1$
					ImageWriteParam param = writer.getDefaultWriteParam();
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					// The quality comes straight from the options, from 0 to 1.
					param.setCompressionQuality((float) page.options.getJPEGQuality());
					MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(data);
					writer.setOutput(ios);
					writer.write(null, new IIOImage(image, null, null), param);
					ios.close();
					writer.dispose();
					type = "jpeg"; //$NON-NLS-1$
				} else {
					ImageIO.write(image, "png", data); //$NON-NLS-1$
					type = "png"; //$NON-NLS-1$
				}
				// The clip goes on a wrapping group, so the image's own transform does not apply
				// to the clip path.
				StringBuilder e = new StringBuilder("<g").append(clip).append('>'); //$NON-NLS-1$
				e.append("<image id=\"").append(id).append("\" transform=\"").append(matrix(deviceTransform)).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
				// Width and height are in image pixels; with preserveAspectRatio none the image
				// fills exactly that box, which the matrix then maps to the page.
				e.append(" width=\"").append(image.getWidth()).append("\" height=\"").append(image.getHeight()).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
				float opacity = compositeAlpha();
				if (opacity < 1)
					e.append(" opacity=\"").append(formatNumber(opacity)).append('"'); //$NON-NLS-1$
				e.append(" preserveAspectRatio=\"none\" xlink:href=\"data:image/").append(type).append(";base64,"); //$NON-NLS-1$ //$NON-NLS-2$
				// The encoded bytes are embedded inline as a base64 data URI, so the SVG needs no
				// separate files.
				e.append(Base64.getEncoder().encodeToString(data.toByteArray()));
				e.append("\"/></g>\r\n"); //$NON-NLS-1$
				write(e.toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		private static BufferedImage toBufferedImage(Image img, Color bgcolor) {
			// A BufferedImage with no background colour is used as it is; anything else is drawn
			// into a new ARGB image, with the background filled first. getWidth returns a negative
			// size when the size is not yet known; the method then returns null, and callers
			// report false.
			if (img instanceof BufferedImage && bgcolor == null)
				return (BufferedImage) img;
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			if (w <= 0 || h <= 0)
				return null;
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			if (bgcolor != null) {
				g.setColor(bgcolor);
				g.fillRect(0, 0, w, h);
			}
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return bi;
		}

		@Override
		public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
			BufferedImage image = toBufferedImage(img, null);
			if (image == null)
				return false;
			// getTransform returns a copy, so concatenating here leaves the state unchanged. Pixel
			// coordinates go through xform to user space and then to device space.
			AffineTransform t = state.getTransform();
			if (xform != null)
				t.concatenate(xform);
			writeImage(image, t);
			return true;
		}

		@Override
		public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
			// The filter is applied first, and the result is placed at (x, y).
			drawImage(op != null ? op.filter(img, null) : img, AffineTransform.getTranslateInstance(x, y), null);
		}

		@Override
		public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
			BufferedImage image;
			if (img instanceof BufferedImage) {
				image = (BufferedImage) img;
			} else {
				// A non-buffered rendered image is copied into a BufferedImage with the same
				// colour model and pixel data.
				image = new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
			}
			drawImage(image, xform, null);
		}

		@Override
		public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
			drawRenderedImage(img.createDefaultRendering(), xform);
		}

		@Override
		public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
			return drawImage(img, AffineTransform.getTranslateInstance(x, y), observer);
		}

		@Override
		public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
			return drawImage(img, x, y, width, height, null, observer);
		}

		@Override
		public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
			BufferedImage image = toBufferedImage(img, bgcolor);
			return image != null && drawImage(image, x, y, observer);
		}

		@Override
		public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
			BufferedImage image = toBufferedImage(img, bgcolor);
			if (image == null)
				return false;
			AffineTransform t = AffineTransform.getTranslateInstance(x, y);
			// The scale stretches the image to the target box; for example, a 100x100 image drawn
			// at 50x200 gets a scale of 0.5 by 2.
			t.scale((double) width / image.getWidth(), (double) height / image.getHeight());
			return drawImage(image, t, observer);
		}

		@Override
		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
			return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
		}

		@Override
		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
				ImageObserver observer) {
			BufferedImage image = toBufferedImage(img, bgcolor);
			if (image == null || sx2 == sx1 || sy2 == sy1)
				return false;
			// The source corners may come in either order, so the subimage starts at the smaller
			// corner and uses the absolute size.
			BufferedImage part = image.getSubimage(Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2 - sx1), Math.abs(sy2 - sy1));
			AffineTransform t = AffineTransform.getTranslateInstance(dx1, dy1);
			// Reversed corners flip the image. For example, sx1=100, sx2=0, dx1=0, dx2=100 gives a
			// scale of -1, and the extra translate by -100 maps part pixel 0 to x=100 and pixel
			// 100 to x=0.
			t.scale((double) (dx2 - dx1) / (sx2 - sx1), (double) (dy2 - dy1) / (sy2 - sy1));
			if (sx2 < sx1)
				t.translate(-part.getWidth(), 0);
			if (sy2 < sy1)
				t.translate(0, -part.getHeight());
			return drawImage(part, t, observer);
		}

		@Override
		public void drawString(String str, int x, int y) {
			drawString(str, (float) x, (float) y);
		}

		@Override
		public void drawString(String str, float x, float y) {
			// Text is written as filled glyph outlines, through fill; an empty string writes
			// nothing.
			if (str.length() > 0)
				drawGlyphVector(state.getFont().createGlyphVector(getFontRenderContext(), str), x, y);
		}

		@Override
		public void drawString(AttributedCharacterIterator iterator, int x, int y) {
			drawString(iterator, (float) x, (float) y);
		}

		@Override
		public void drawString(AttributedCharacterIterator iterator, float x, float y) {
			// An empty iterator writes nothing; otherwise the laid-out text is turned into an
			// outline placed at (x, y).
			if (iterator.getEndIndex() > iterator.getBeginIndex())
				fill(new TextLayout(iterator, getFontRenderContext()).getOutline(AffineTransform.getTranslateInstance(x, y)));
		}

		@Override
		public void drawGlyphVector(GlyphVector g, float x, float y) {
			// The outline is in user space at (x, y); fill applies the current transform and clip.
			fill(g.getOutline(x, y));
		}

		@Override
		public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
			// The methods from here to dispose pass the call to the state graphics, where fill,
			// draw and the image methods read the state back.
			return state.hit(rect, s, onStroke);
		}

		@Override
		public GraphicsConfiguration getDeviceConfiguration() {
			return state.getDeviceConfiguration();
		}

		@Override
		public void setComposite(Composite comp) {
			state.setComposite(comp);
		}

		@Override
		public void setPaint(Paint paint) {
			state.setPaint(paint);
		}

		@Override
		public void setStroke(Stroke s) {
			state.setStroke(s);
		}

		@Override
		public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
			state.setRenderingHint(hintKey, hintValue);
		}

		@Override
		public Object getRenderingHint(RenderingHints.Key hintKey) {
			return state.getRenderingHint(hintKey);
		}

		@Override
		public void setRenderingHints(Map<?, ?> hints) {
			state.setRenderingHints(hints);
		}

		@Override
		public void addRenderingHints(Map<?, ?> hints) {
			state.addRenderingHints(hints);
		}

		@Override
		public RenderingHints getRenderingHints() {
			return state.getRenderingHints();
		}

		@Override
		public void translate(int x, int y) {
			state.translate(x, y);
		}

		@Override
		public void translate(double tx, double ty) {
			state.translate(tx, ty);
		}

		@Override
		public void rotate(double theta) {
			state.rotate(theta);
		}

		@Override
		public void rotate(double theta, double x, double y) {
			state.rotate(theta, x, y);
		}

		@Override
		public void scale(double sx, double sy) {
			state.scale(sx, sy);
		}

		@Override
		public void shear(double shx, double shy) {
			state.shear(shx, shy);
		}

		@Override
		public void transform(AffineTransform tx) {
			state.transform(tx);
		}

		@Override
		public void setTransform(AffineTransform tx) {
			state.setTransform(tx);
		}

		@Override
		public AffineTransform getTransform() {
			return state.getTransform();
		}

		@Override
		public Paint getPaint() {
			return state.getPaint();
		}

		@Override
		public Composite getComposite() {
			return state.getComposite();
		}

		@Override
		public void setBackground(Color color) {
			state.setBackground(color);
		}

		@Override
		public Color getBackground() {
			return state.getBackground();
		}

		@Override
		public Stroke getStroke() {
			return state.getStroke();
		}

		@Override
		public void clip(Shape s) {
			state.clip(s);
		}

		@Override
		public FontRenderContext getFontRenderContext() {
			return state.getFontRenderContext();
		}

		@Override
		public Graphics create() {
			// The copy gets its own state but shares the PageOutput, so the writer and the clip
			// cache are common to the parent and the child.
			return new PageGraphics(page, (Graphics2D) state.create());
		}

		@Override
		public Color getColor() {
			return state.getColor();
		}

		@Override
		public void setColor(Color c) {
			state.setColor(c);
		}

		@Override
		public void setPaintMode() {
			state.setPaintMode();
		}

		@Override
		public void setXORMode(Color c1) {
			state.setXORMode(c1);
		}

		@Override
		public Font getFont() {
			return state.getFont();
		}

		@Override
		public void setFont(Font font) {
			state.setFont(font);
		}

		@Override
		public FontMetrics getFontMetrics(Font f) {
			return state.getFontMetrics(f);
		}

		@Override
		public Rectangle getClipBounds() {
			return state.getClipBounds();
		}

		@Override
		public void clipRect(int x, int y, int width, int height) {
			state.clipRect(x, y, width, height);
		}

		@Override
		public void setClip(int x, int y, int width, int height) {
			state.setClip(x, y, width, height);
		}

		@Override
		public Shape getClip() {
			return state.getClip();
		}

		@Override
		public void setClip(Shape clip) {
			state.setClip(clip);
		}

		@Override
		public void copyArea(int x, int y, int width, int height, int dx, int dy) {
			// what was written cannot be read back
		}

		@Override
		public void drawLine(int x1, int y1, int x2, int y2) {
			draw(new Line2D.Double(x1, y1, x2, y2));
		}

		@Override
		public void fillRect(int x, int y, int width, int height) {
			fill(new Rectangle(x, y, width, height));
		}

		@Override
		public void clearRect(int x, int y, int width, int height) {
			// The background colour is swapped in as the paint for the fill and then restored, so
			// later fills keep the caller's paint.
			Paint paint = state.getPaint();
			state.setPaint(state.getBackground());
			fillRect(x, y, width, height);
			state.setPaint(paint);
		}

		@Override
		public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
		}

		@Override
		public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
		}

		@Override
		public void drawOval(int x, int y, int width, int height) {
			draw(new Ellipse2D.Double(x, y, width, height));
		}

		@Override
		public void fillOval(int x, int y, int width, int height) {
			fill(new Ellipse2D.Double(x, y, width, height));
		}

		@Override
		public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
			// As in Graphics, drawArc strokes an open arc while fillArc fills a pie slice.
			draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
		}

		@Override
		public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
			fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
		}

		@Override
		public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
			// With fewer than two points there is no segment to draw.
			if (nPoints < 2)
				return;
			Path2D.Double p = new Path2D.Double();
			p.moveTo(xPoints[0], yPoints[0]);
			for (int i = 1; i < nPoints; i++)
				p.lineTo(xPoints[i], yPoints[i]);
			draw(p);
		}

		@Override
		public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
			draw(new Polygon(xPoints, yPoints, nPoints));
		}

		@Override
		public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
			fill(new Polygon(xPoints, yPoints, nPoints));
		}

		@Override
		public void dispose() {
			// Only the state graphics is released; the writer stays open for the rest of the page.
			state.dispose();
		}
	}
}
