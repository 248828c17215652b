package com.solvalio.pdf.annotation;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.document.Destinations;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Text written directly on the page (subtype FreeText), in a box with a border. Its
 * justification is the Q entry: 0 left, 1 centred, 2 right.
 */
public class FreeTextAnnotation extends MarkupAnnotation implements com.solvalio.pdf.annotations.impl.AppearanceAnnotation {
	private int justification;

	public FreeTextAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	/**
	 * A free text annotation showing the given text.
	 */
	public FreeTextAnnotation(String text, ResourceContext resourceContext) {
		this(0, resourceContext);
		setContents(text);
	}

	/**
	 * The free text annotation for the dictionary of one; the dictionary is read by the caller.
	 */
	public static FreeTextAnnotation create(double pageHeight, PdfDictionary dict, ResourceContext resourceContext) {
		return new FreeTextAnnotation(pageHeight, resourceContext);
	}

	@Override
	public int getJustification() {
		return justification;
	}

	@Override
	public void setJustification(int justification) {
		this.justification = justification;
		invalidate();
		if (dictionary != null) {
			dictionary.put("Q", new PdfNumber(justification));
		}
	}

	/**
	 * Drawn from the appearance stream when there is one, else as its lines of text in a 12 point
	 * sans serif font, each aligned by the justification, inside the border.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Rectangle2D r = getBoundsShape().getBounds2D();
		// a callout's line lies outside its box, which RD sets inside the bounds
		double[] rd = getNumbers("RD");
		drawCalloutLine(g);
		Graphics2D painted = g;
		if (rd.length == 4) {
			g = (Graphics2D) g.create();
			g.translate(rd[0], rd[1]);
			r.setRect(0, 0, r.getWidth() - rd[0] - rd[2], r.getHeight() - rd[1] - rd[3]);
		}
		if (getInteriorColor() != null) {
			g.setColor(getInteriorColor());
			g.fill(r);
		}
		if (getBorderWidth() > 0 && getColor() != null) {
			g.setColor(getColor());
			g.draw(new Rectangle2D.Double(0, 0, r.getWidth() - 1, r.getHeight() - 1));
		}
		if (getContents() == null) {
			if (g != painted) {
				g.dispose();
			}
			return;
		}
		g.setColor(Color.black);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics fm = g.getFontMetrics();
		double inset = getBorderWidth() + getPadding();
		double y = inset + fm.getAscent();
		for (String line : getContents().split("\r\n|\r|\n")) {
			double width = fm.stringWidth(line);
			double x = inset;
			if (justification == 1) {
				x = (r.getWidth() - width) / 2;
			} else if (justification == 2) {
				x = r.getWidth() - inset - width;
			}
			g.drawString(line, (float) x, (float) y);
			y += fm.getHeight();
		}
		if (g != painted) {
			g.dispose();
		}
	}

	/**
	 * The appearance stream draws the annotation as drawAppearance does without one: the callout
	 * line, the box filled and bordered, and the lines of text in the DA font, 12 point Helvetica
	 * in black.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		Rectangle2D r = getAppearanceBounds();
		GeneralPath line = calloutLine();
		if (line != null) {
			pe.setStrokeColor(getColor());
			pe.setLineWidth((float) Math.max(getBorderWidth(), 1));
			pe.stroke(flipShape(line));
		}
		double[] rd = getNumbers("RD");
		Rectangle2D box = rd.length == 4 ? new Rectangle2D.Double(rd[0], rd[1], r.getWidth() - rd[0] - rd[2], r.getHeight() - rd[1] - rd[3])
				: new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight());
		if (getInteriorColor() != null) {
			pe.setFillColor(getInteriorColor());
			pe.fill(flipShape(box));
		}
		if (getBorderWidth() > 0 && getColor() != null) {
			pe.setStrokeColor(getColor());
			pe.setLineWidth((float) getBorderWidth());
			pe.stroke(flipShape(new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth() - 1, box.getHeight() - 1)));
		}
		if (getContents() == null) {
			return;
		}
		Font2 font = FontLibrary.findFont("Helvetica", 12f);
		ContentStream content = pe.getContentStream();
		pe.setFillColor(Color.black);
		List<ContentStream.TextBlock> blocks = new Vector<ContentStream.TextBlock>();
		double inset = getBorderWidth() + getPadding();
		double y = box.getY() + inset + font.getAscent();
		for (String text : getContents().split("\r\n|\r|\n")) {
			double width = font.getTextWidth(text.toCharArray(), new GraphicsState());
			double x = inset;
			if (justification == 1) {
				x = (box.getWidth() - width) / 2;
			} else if (justification == 2) {
				x = box.getWidth() - inset - width;
			}
			ContentStream.TextBlock block = content.new TextBlock();
			block.fontResource = pe.addFontResource(font.getFontObject());
			block.fontSize = font.getSize();
			block.text = font.encode(text, false);
			block.transform = AffineTransform.getTranslateInstance(box.getX() + x, r.getHeight() - y);
			blocks.add(block);
			y += font.getLineHeight();
		}
		content.writeTextBlocks(blocks);
	}

	/**
	 * The text's font, size and colour are written as DA, then the appearance stream anew.
	 */
	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		if (getDefaultAppearance() == null) {
			dictionary.put("DA", new PdfString("/Helv 12 Tf 0 g"));
		}
		writeAppearance();
	}

	/**
	 * Before the page is saved, an appearance gone stale since it was written (text typed, the
	 * callout line set) is written anew.
	 */
	@Override
	public void writeActions(PdfDictionary pageDict) throws PDFException {
		if (isAppearanceStale() && dictionary.get("AP") != null) {
			rebuildAppearance();
		}
		super.writeActions(pageDict);
	}

	@Override
	public String getSubtype() {
		return "FreeText";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		justification = ColorUtil.toInt(dict.get("Q"));
	}

	/**
	 * The default appearance and style are written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("freetext");
		e.setAttribute("justification", justification == 2 ? "right" : justification == 1 ? "centered" : "left");
		if (dictionary.get("CL") instanceof PdfArray) {
			XfdfUtil.writeArray(e, "callout", (PdfArray) dictionary.get("CL"));
		}
		if (dictionary.get("RD") instanceof PdfArray) {
			XfdfUtil.writeArray(e, "fringe", (PdfArray) dictionary.get("RD"));
		}
		return e;
	}

	/**
	 * The space between the border and the text, in points.
	 */
	public double getPadding() {
		return 2;
	}

	/**
	 * The border's color: the annotation's color (drawAppearance strokes the border with it).
	 */
	public Color getLineColor() {
		return getColor();
	}

	public void setLineColor(Color color) {
		setColor(color);
	}

	/**
	 * The IT entry: FreeTextTypewriter for typewriter text, FreeTextCallout for a callout.
	 */
	public void setIntent(String intent) {
		dictionary.put("IT", intent == null ? null : new PdfName(intent));
	}

	public boolean isTypewriter() {
		return "FreeTextTypewriter".equalsIgnoreCase(entry("IT"));
	}

	/**
	 * The DA entry: the operators that set the text's font and colour.
	 */
	public String getDefaultAppearance() {
		return entry("DA");
	}

	public void setDefaultAppearance(String appearance) {
		dictionary.put("DA", appearance == null ? null : new PdfString(appearance));
		invalidate();
	}

	/**
	 * The Rotate entry: the text's rotation, in degrees.
	 */
	public void setTextRotation(int rotation) {
		dictionary.put("Rotate", new PdfNumber(rotation));
		invalidate();
	}

	/**
	 * The CL entry of a callout: the line from the point pointed at, through the knee, to the box
	 * (top-down page coordinates). The bounds grow to take the line in, and RD (left, top, right,
	 * bottom) keeps the box inside them.
	 */
	public void setCalloutLine(Point2D... points) {
		Rectangle2D box = getBounds().getBounds2D();
		double[] old = getNumbers("RD");
		if (old.length == 4) {
			box.setRect(box.getX() + old[0], box.getY() + old[1], box.getWidth() - old[0] - old[2], box.getHeight() - old[1] - old[3]);
		}
		Rectangle2D all = box.getBounds2D();
		PdfArray cl = new PdfArray();
		for (Point2D p : points) {
			all.add(p);
			cl.add(new PdfNumber(p.getX()));
			cl.add(new PdfNumber(pageHeight - p.getY()));
		}
		dictionary.put("CL", cl);
		PdfArray rd = new PdfArray();
		rd.add(new PdfNumber(box.getX() - all.getX()));
		rd.add(new PdfNumber(box.getY() - all.getY()));
		rd.add(new PdfNumber(all.getMaxX() - box.getMaxX()));
		rd.add(new PdfNumber(all.getMaxY() - box.getMaxY()));
		dictionary.put("RD", rd);
		setBounds(all.getX(), all.getY(), all.getWidth(), all.getHeight());
		// the appearance is drawn across the grown bounds, not the box it was placed with
		setAppearanceBox(null);
		invalidate();
	}

	/**
	 * The CL line in the border's colour, relative to the bounds, when there is one.
	 */
	private void drawCalloutLine(Graphics2D g) {
		GeneralPath path = calloutLine();
		if (path == null) {
			return;
		}
		g.setColor(getColor());
		g.setStroke(new BasicStroke((float) Math.max(getBorderWidth(), 1)));
		g.draw(path);
	}

	/**
	 * The CL line relative to the bounds; null when there is none or no colour to draw it in.
	 */
	private GeneralPath calloutLine() {
		double[] cl = getNumbers("CL");
		if (cl.length < 4 || getColor() == null) {
			return null;
		}
		GeneralPath path = new GeneralPath();
		for (int i = 0; i + 1 < cl.length; i += 2) {
			double x = cl[i] - getBounds().getX();
			double y = pageHeight - cl[i + 1] - getBounds().getY();
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		return path;
	}

	/**
	 * The numbers of an array entry; none when it is missing or unreadable.
	 */
	private double[] getNumbers(String key) {
		try {
			PdfObject o = dictionary == null ? null : dictionary.get(key);
			if (!(o instanceof PdfArray)) {
				return new double[0];
			}
			PdfArray a = (PdfArray) o;
			double[] values = new double[a.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = ColorUtil.toDouble(a.get(i));
			}
			return values;
		} catch (PDFException e) {
			return new double[0];
		}
	}

	private String entry(String key) {
		try {
			return dictionary.getString(key);
		} catch (PDFException e) {
			return null;
		}
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("FreeText"));
		String justification = e.getAttribute("justification");
		dictionary.put("Q", new PdfNumber("right".equals(justification) ? 2 : "centered".equals(justification) ? 1 : 0));
		if (e.getAttribute("callout") != null) {
			dictionary.put("CL", XfdfUtil.parseNumbers(e.getAttribute("callout")));
		}
		if (e.getAttribute("fringe") != null) {
			dictionary.put("RD", XfdfUtil.parseNumbers(e.getAttribute("fringe")));
		}
	}
}
