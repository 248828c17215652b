package com.solvalio.pdf.render;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.transparency.BlendModes;
import com.solvalio.pdf.transparency.SoftMask;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Stack;

/**
 * The surface content is drawn on: a Graphics2D plus the parts of the PDF graphics state that
 * Graphics2D does not hold itself, which are separate fill and stroke paints, fill and stroke
 * alpha, the blend mode, the soft mask and the text clip being collected between BT and ET.
 * save and restore nest all of it, the Graphics2D transform and clip included.
 */
public class RenderContext {

	public static final AffineTransform IDENTITY = new AffineTransform();

	public Graphics2D graphics;

	private BufferedImage image;

	private Paint fillPaint = Color.black;
	private Paint strokePaint = Color.black;
	private float fillAlpha = 1;
	private float strokeAlpha = 1;
	private String blendMode = BlendModes.NORMAL;
	private SoftMask softMask;
	private Area textClip;

	private AffineTransform textLine;
	private double textLineX, textLineY, textPenX;

	private Stack<Object[]> saved = new Stack<Object[]>();

	public RenderContext(Graphics2D graphics) {
		this.graphics = graphics;
	}

	/**
	 * Draws into the image through a Graphics2D created on it.
	 */
	public RenderContext(BufferedImage image) {
		this(image.createGraphics());
		this.image = image;
	}

	/**
	 * @return the image drawn into, or null when the context was made on a Graphics2D.
	 */
	public BufferedImage getImage() {
		return image;
	}

	public void save() {
		saved.push(new Object[] { graphics.getTransform(), graphics.getClip(), graphics.getStroke(),
				fillPaint, strokePaint, fillAlpha, strokeAlpha, blendMode, softMask });
	}

	/**
	 * A restore without a matching save leaves the state as it is.
	 */
	public void restore() {
		if (saved.isEmpty())
			return;
		Object[] s = saved.pop();
		graphics.setTransform((AffineTransform) s[0]);
		graphics.setClip((Shape) s[1]);
		graphics.setStroke((Stroke) s[2]);
		fillPaint = (Paint) s[3];
		strokePaint = (Paint) s[4];
		fillAlpha = (Float) s[5];
		strokeAlpha = (Float) s[6];
		blendMode = (String) s[7];
		softMask = (SoftMask) s[8];
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public void setFillAlpha(float fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	public void setStrokeAlpha(float strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
	}

	public void setBlendMode(String blendMode) {
		this.blendMode = blendMode;
	}

	public void setSoftMask(SoftMask softMask) {
		this.softMask = softMask;
	}

	/**
	 * Fills the shape, given in the space of the current transform, with the fill paint.
	 */
	public void fill(Shape shape) {
		paint(shape, null, fillPaint, fillAlpha);
	}

	/**
	 * Strokes the shape with the stroke paint. The pen is given in the space of the current
	 * transform.
	 */
	public void stroke(Shape shape, Stroke pen) {
		paint(shape, pen, strokePaint, strokeAlpha);
	}

	/**
	 * Sets up the Graphics2D for painting with the fill paint, fill alpha and blend mode, for
	 * drawing that is not a plain shape fill, such as images and text.
	 */
	public void prepareFill() {
		if (fillPaint != null)
			graphics.setPaint(fillPaint);
		graphics.setComposite(composite(fillAlpha));
	}

	/**
	 * Sets up the Graphics2D for painting with the stroke paint, stroke alpha and blend mode.
	 */
	public void prepareStroke() {
		if (strokePaint != null)
			graphics.setPaint(strokePaint);
		graphics.setComposite(composite(strokeAlpha));
	}

	private void paint(Shape shape, Stroke pen, Paint paint, float alpha) {
		if (paint == null)
			return;
		if (pen instanceof BasicStroke && ((BasicStroke) pen).getLineWidth() == 0) {
			// a zero width draws the thinnest line the device can show
			graphics.setPaint(paint);
			graphics.setComposite(composite(alpha));
			graphics.setStroke(pen);
			graphics.draw(shape);
			return;
		}
		Shape area = pen != null ? pen.createStrokedShape(shape) : shape;
		if (softMask != null && image != null) {
			softMask.paint(this, area, paint, composite(alpha));
			return;
		}
		graphics.setPaint(paint);
		graphics.setComposite(composite(alpha));
		graphics.fill(area);
	}

	private Composite composite(float alpha) {
		return BlendModes.getComposite(blendMode, Math.max(0f, Math.min(1f, alpha)));
	}

	/**
	 * Adds an area, in the space of the current transform, to the clip collected for the text
	 * object being shown.
	 */
	public void clipShape(Shape shape) {
		Area area = new Area(graphics.getTransform().createTransformedShape(shape));
		if (textClip == null)
			textClip = area;
		else
			textClip.add(area);
	}

	/**
	 * Intersects the clip with the text clip collected since the last call, and starts a new one.
	 * With nothing collected, the clip becomes empty, as no glyph was shown in a clipping mode.
	 */
	public void clipToText() {
		AffineTransform tx = graphics.getTransform();
		graphics.setTransform(IDENTITY);
		graphics.clip(textClip != null ? textClip : new Area());
		graphics.setTransform(tx);
		textClip = null;
	}

	/**
	 * Where a text showing starts: text shown again from the same line start of the same text
	 * matrix goes on where the text shown before it ended, otherwise it starts at x.
	 */
	public double textStart(AffineTransform textMatrix, double x, double y) {
		if (textLine != null && textLine.equals(textMatrix) && x == textLineX && y == textLineY) {
			return textPenX;
		}
		textLine = new AffineTransform(textMatrix);
		textLineX = x;
		textLineY = y;
		return x;
	}

	/**
	 * Records where the text shown last ended, in text space.
	 */
	public void textEnded(double penX) {
		textPenX = penX;
	}

	/**
	 * ET: the next text showing starts where its own text state says.
	 */
	public void endText() {
		textLine = null;
	}

	/**
	 * Told of each run of character codes a text showing shows, before it is drawn, at the
	 * current point of the text state. Drawing needs nothing of it; a context that reads the
	 * text of the page notes it.
	 *
	 * @param textToPage from text space at the current point onto the space of the content
	 */
	public void shownText(FontBase font, char[] codes, GraphicsState state, AffineTransform textToPage) {
	}
}
