/*
 * Turns Graphics2D calls into drawing on a PdfPage, whose content is gathered by the given
 * ContentBuilder. The graphics state (transform, paint, colour, stroke, font, clip, hints) is held
 * here. The transform and clip are kept in page space: a clip shape is transformed when it is set,
 * and getClip maps it back through the inverse of the current transform. Shapes, strings and
 * images reach the page through fill, draw, the drawString methods or placeImage, and each of
 * these first calls applyClip so the page's clip matches this one. create gives a copy of the
 * state that draws onto the same page and content. PDFExceptions from the page are rethrown
 * unchecked, because Graphics2D methods cannot throw checked exceptions.
 */
package com.solvalio.document;

import com.solvalio.document.xref.ContentBuilder;
import com.solvalio.pdf.PDFException;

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
import java.awt.AlphaComposite;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

/**
 * A Graphics2D that writes what is drawn on it into the content of a page: shapes as paths,
 * strings as text in the page's fonts, images as image objects. Coordinates start at the top left
 * of the crop box, y going down, one unit a point.
 */
public class PdfPageGraphics extends Graphics2D {

	/**
	 * A 1 by 1 ARGB image's graphics, used by getDeviceConfiguration and getFontMetrics, since
	 * page content has no device of its own to measure with.
	 */
	private static final Graphics2D SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	private final PdfPage page;
	private final ContentBuilder content;

	/**
	 * Maps user coordinates to page space; starting as identity keeps one user unit equal to one
	 * point.
	 */
	private AffineTransform transform = new AffineTransform();
	private Paint paint = Color.black;
	/**
	 * Only follows paints that are Colors, so after a gradient paint it still holds the last Color
	 * set.
	 */
	private Color color = Color.black;
	private Color background = Color.white;
	private Stroke stroke = new BasicStroke(1);
	private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
	private Composite composite = AlphaComposite.SrcOver;
	private RenderingHints hints = new RenderingHints(null);
	/** the clip in the space of the page, or null for none */
	private Area clip;
	/**
	 * Compression 0 with quality 1 keeps image pixels exactly; the object is shared with graphics
	 * made by create.
	 */
	private ImageOptions imageOptions = new ImageOptions(0, 1f);

	public PdfPageGraphics(PdfPage page, ContentBuilder content) {
		this.page = page;
		this.content = content;
	}

	private void applyClip() {
		// A null clip differs from a non-null content clip; two non-null clips are compared as
		// Areas, and page.setClip is called only when they differ.
		if (clip == null ? content.clipArea != null : !clip.equals(content.clipArea)) {
			try {
				page.setClip(clip);
			} catch (PDFException x) {
				throw new RuntimeException(x.getMessage());
			}
		}
	}

	@Override
	public void fill(Shape s) {
		applyClip();
		// The offsets are zero because the transform already carries every translation.
		page.fillShape(s, paint, 0, 0, transform);
	}

	/**
	 * A BasicStroke is written as the line width, caps, joins and dashes of a stroked path; other
	 * strokes fill the outline they make.
	 */
	@Override
	public void draw(Shape s) {
		// Any other Stroke only gives an outline shape, so that outline is filled with the paint
		// instead of stroked.
		if (!(stroke instanceof BasicStroke)) {
			fill(stroke.createStrokedShape(s));
			return;
		}
		applyClip();
		BasicStroke bs = (BasicStroke) stroke;
		// The stroke is given in user units but the operators are written in page units, so they
		// are scaled by the square root of the determinant's magnitude: after scale(2, 8) the
		// determinant is 16, the factor 4, and a width of 1.5 is written as 6.
		double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
		StringBuilder state = new StringBuilder();
		// BasicStroke's cap and join constants (butt, round, square; miter, round, bevel as 0, 1,
		// 2) are the values the J and j operators use.
		state.append(bs.getLineWidth() * scale).append(" w ").append(bs.getEndCap()).append(" J ")
				.append(bs.getLineJoin()).append(" j ").append(bs.getMiterLimit()).append(" M [");
		float[] dash = bs.getDashArray();
		// Without a dash array the array stays empty, which with phase 0 is a solid line.
		if (dash != null) {
			for (float d : dash) {
				state.append(d * scale).append(' ');
			}
		}
		state.append("] ").append(bs.getDashPhase() * scale).append(" d\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The state goes into the content before the path, so it applies to the stroke strokeShape
		// writes.
		content.append(state.toString());
		page.strokeShape(s, paint, 0, 0, transform);
	}

	@Override
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	@Override
	public void drawString(String str, float x, float y) {
		applyClip();
		try {
			page.drawText(str, font, paint, x, y, transform);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// Each run of equal attributes is written as text in its font and foreground colour,
		// the next one placed at its advance.
		FontRenderContext frc = getFontRenderContext();
		// Each pass handles one run, from start to the first index where an attribute changes.
		for (int start = iterator.getBeginIndex(), limit; start < iterator.getEndIndex(); start = limit) {
			iterator.setIndex(start);
			limit = iterator.getRunLimit();
			Map<AttributedCharacterIterator.Attribute, Object> attributes = iterator.getAttributes();
			StringBuilder text = new StringBuilder();
			// Reads the run's characters by stepping the iterator until its index reaches the run
			// limit.
			for (char c = iterator.current(); iterator.getIndex() < limit; c = iterator.next()) {
				text.append(c);
			}
			// The run's font comes from its attributes alone, not from the font set on this
			// graphics.
			Font runFont = Font.getFont(attributes);
			Object foreground = attributes.get(TextAttribute.FOREGROUND);
			Paint runPaint = foreground instanceof Paint ? (Paint) foreground : paint;
			// The advance is measured for these characters only; it sets the underline's width and
			// where the next run starts.
			float advance = new TextLayout(new AttributedString(iterator, start, limit).getIterator(), frc).getAdvance();
			applyClip();
			try {
				page.drawText(text.toString(), runFont, runPaint, x, y, transform);
			} catch (PDFException e) {
				throw new RuntimeException(e.getMessage());
			}
			// Only UNDERLINE_ON draws a line; other underline values are ignored.
			if (TextAttribute.UNDERLINE_ON.equals(attributes.get(TextAttribute.UNDERLINE))) {
				LineMetrics metrics = runFont.getLineMetrics(text.toString(), frc);
				// The underline is a filled rectangle below the baseline by the font's underline
				// offset, drawn with the same paint and transform as the text.
				page.fillShape(new Rectangle2D.Float(x, y + metrics.getUnderlineOffset(), advance,
						metrics.getUnderlineThickness()), runPaint, 0, 0, transform);
			}
			x += advance;
		}
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		// The glyphs become filled paths, not text in a page font.
		fill(g.getOutline(x, y));
	}

	private static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		// An image whose size is not known yet reports a negative width or height, and then there
		// is nothing to copy.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0) {
			return null;
		}
		// Drawing into an ARGB image keeps any transparency the source image has.
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return b;
	}

	/**
	 * Always returns true: a failure from the page comes out as an exception rather than as false.
	 */
	private boolean placeImage(Image img, AffineTransform at, int w, int h, Color bgcolor) {
		applyClip();
		try {
			page.drawImage(img, 0, 0, w, h, bgcolor, at, imageOptions);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
		return true;
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// Works on a copy, so the xform affects only this image and not later drawing.
		AffineTransform at = new AffineTransform(transform);
		if (xform != null) {
			at.concatenate(xform);
		}
		return placeImage(img, at, img.getWidth(obs), img.getHeight(obs), null);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// Passing null as the destination lets the op create the filtered image.
		drawImage(op != null ? op.filter(img, null) : img, x, y, null);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		BufferedImage b;
		if (img instanceof BufferedImage) {
			b = (BufferedImage) img;
		} else {
			// Copies the rendered image's raster into a BufferedImage with the same colour model.
			b = new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
		}
		drawImage(b, xform, null);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		AffineTransform at = new AffineTransform(transform);
		// The image's origin moves to x, y; the page then sizes it to width by height.
		at.translate(x, y);
		return placeImage(img, at, width, height, bgcolor);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	/**
	 * The source rectangle is cut out of the image and drawn into the destination one, mirrored
	 * where the corners are given in reverse.
	 */
	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		// A false return means the image's size could not be read.
		BufferedImage b = toBufferedImage(img);
		if (b == null) {
			return false;
		}
		// The source corners are clamped to the image: with sx1 = 50, sx2 = -10 on a 40-pixel-wide
		// image, x0 is 0 and w is 40.
		int x0 = Math.max(0, Math.min(sx1, sx2));
		int y0 = Math.max(0, Math.min(sy1, sy2));
		int w = Math.min(b.getWidth(), Math.max(sx1, sx2)) - x0;
		int h = Math.min(b.getHeight(), Math.max(sy1, sy2)) - y0;
		// An empty source or destination draws nothing but is not a failure.
		if (w <= 0 || h <= 0 || dx1 == dx2 || dy1 == dy2) {
			return true;
		}
		BufferedImage part = b.getSubimage(x0, y0, w, h);
		AffineTransform at = new AffineTransform(transform);
		at.translate(dx1, dy1);
		// The ratio of destination span to source span gives the scale; its sign is negative when
		// one pair of corners is reversed.
		at.scale((dx2 - dx1) / (double) (sx2 - sx1), (dy2 - dy1) / (double) (sy2 - sy1));
		// After a negative scale the part would land on the wrong side of dx1, so it is shifted
		// back by its width: with dx1 = 0, dx2 = 100, sx1 = 20, sx2 = 0, scale is -5, and pixel
		// column 0 ends at x 100 and column 20 at x 0.
		if (sx2 < sx1) {
			at.translate(-w, 0);
		}
		if (sy2 < sy1) {
			at.translate(0, -h);
		}
		return placeImage(part, at, w, h, bgcolor);
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		if (onStroke) {
			s = stroke.createStrokedShape(s);
		}
		// The test is done in page space, where the rectangle is given.
		return transform.createTransformedShape(s).intersects(rect);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return SCRATCH.getDeviceConfiguration();
	}

	@Override
	public void setComposite(Composite comp) {
		composite = comp;
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public void setPaint(Paint paint) {
		// A null paint leaves the current one in place.
		if (paint == null) {
			return;
		}
		this.paint = paint;
		if (paint instanceof Color) {
			color = (Color) paint;
		}
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public void setStroke(Stroke s) {
		stroke = s;
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> map) {
		// Replaces all hints, where addRenderingHints only adds to them.
		hints = new RenderingHints(null);
		hints.putAll(map);
	}

	@Override
	public void addRenderingHints(Map<?, ?> map) {
		hints.putAll(map);
	}

	@Override
	public RenderingHints getRenderingHints() {
		// A clone, so changing it does not change the hints held here.
		return (RenderingHints) hints.clone();
	}

	@Override
	public void translate(int x, int y) {
		// Each change is concatenated onto the current transform and affects only what is drawn
		// afterwards.
		transform.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		transform.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// A copy, so changing the caller's transform later does not move the drawing.
		transform = new AffineTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public void setBackground(Color color) {
		background = color;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void clip(Shape s) {
		// A null clip removes clipping, as setClip(null) does.
		if (s == null) {
			setClip(null);
			return;
		}
		// The shape is fixed in page space with the transform of the moment, then intersected with
		// the existing clip, so later transforms do not move it.
		Area area = new Area(transform.createTransformedShape(s));
		if (clip != null) {
			area.intersect(clip);
		}
		clip = area;
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		// Antialiased and with fractional metrics, under the current transform.
		return new FontRenderContext(transform, true, true);
	}

	@Override
	public Graphics create() {
		// The copy shares page and content, so both draw onto the same page, but changes to one's
		// transform, hints or clip do not reach the other.
		PdfPageGraphics g = new PdfPageGraphics(page, content);
		g.transform = new AffineTransform(transform);
		g.paint = paint;
		g.color = color;
		g.background = background;
		g.stroke = stroke;
		g.font = font;
		g.composite = composite;
		g.hints = (RenderingHints) hints.clone();
		g.clip = clip != null ? new Area(clip) : null;
		g.imageOptions = imageOptions;
		return g;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color c) {
		if (c == null) {
			return;
		}
		color = c;
		paint = c;
	}

	/**
	 * Page content is painted over what is below it; there is no XOR mode to leave.
	 */
	@Override
	public void setPaintMode() {
	}

	/**
	 * Page content has no XOR painting: drawing goes on painting over.
	 */
	@Override
	public void setXORMode(Color c1) {
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
		}
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return SCRATCH.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		// The bounds are in user space, as getClip returns them.
		Shape c = getClip();
		return c != null ? c.getBounds() : null;
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	@Override
	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			// If the current transform cannot be inverted, as after scale(0, 1), no clip is
			// reported.
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	@Override
	public void setClip(Shape clip) {
		// Replaces the clip rather than intersecting it, fixed in page space with the current
		// transform.
		this.clip = clip != null ? new Area(transform.createTransformedShape(clip)) : null;
	}

	/**
	 * What is written into page content cannot be read back to be copied.
	 */
	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// setPaint(background) also sets color, and setPaint(p) only resets it when p is a Color,
		// so the colour is restored on its own.
		Paint p = paint;
		Color c = color;
		setPaint(background);
		fillRect(x, y, width, height);
		setPaint(p);
		color = c;
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// The filled arc is a pie, closed through the centre, while drawArc leaves it open.
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// With fewer than two points there is no line to draw.
		if (nPoints < 2) {
			return;
		}
		Path2D.Float path = new Path2D.Float();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		draw(path);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		// Polygon closes the outline from the last point back to the first.
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new Polygon(xPoints, yPoints, nPoints));
	}

	/**
	 * Everything drawn is already in the page content.
	 */
	@Override
	public void dispose() {
	}
}
