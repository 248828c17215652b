/*
 * Models a PDF FreeText annotation, either a text box or a typewriter, and keeps its fields in
 * step with the dictionary entries Q, Rotate, IT, DA and DS, so most setters update a field and
 * also rewrite an entry. The contents are wrapped into lines by a LineBreaker sized from the
 * annotation rectangle. The lines are then written into form XObject content as text runs, or as
 * filled glyph outlines from AWT fonts. Cached appearances are dropped by invalidate on change,
 * and regenerate rebuilds bounds and shape from the rectangle and border width.
 */
package com.solvalio.pdf.annotation.freetext;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Editable;
import com.solvalio.pdf.annotation.PointList;
import com.solvalio.pdf.annotation.widgets.TextFieldEditor;
import com.solvalio.pdf.fonts.EmbeddedFont;
import com.solvalio.pdf.fonts.FontBuilder;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.fonts.resources.ResourceSet;
import com.solvalio.pdf.forms.acroform.DefaultAppearance;
import com.solvalio.pdf.forms.acroform.FormFieldLookup;
import com.solvalio.pdf.misc.FormXObjectWriter;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.misc.RotationResult;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.viewer.appearance.AppearanceStream;
import com.solvalio.viewer.appearance.ViewContext;
import com.solvalio.font.PdfFont;
import com.solvalio.viewer.font.lookup.FontLookup;
import com.solvalio.viewer.font.lookup.FontRun;
import com.solvalio.viewer.ui.AnnotationHost;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.Bidi;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

/**
 * Represents the free-text annotation type embedded within a PDF document.
 */
public class FreeTextAnnotation extends MarkupAnnotation implements Editable {
	/**
	 * Current alignment of the text: 0 left, 1 center, 2 right.
	 */
	protected int alignment = 0;

	/**
	 * Vertical placement read by writeText and getYOffset: 1 centres the block of lines, 4 puts it
	 * at the bottom, and any other value, including this default of 3, puts it at the top. Unlike
	 * alignment, it is not written to the dictionary.
	 */
	protected int verticalAlignment = 3;

	/**
	 * Rotation in degrees; setRotation mirrors a nonzero value into the Rotate entry. When
	 * nonzero, writeText, getXOffset, getYOffset and getWrapWidth measure against rotated bounds,
	 * and getPreferredSize swaps width and height for turns that are not a multiple of 180.
	 */
	protected int rotation;

	/**
	 * Value of the IT entry. "FreeTextTypewriter" makes isTypewriter true, which drops the border
	 * in writeContent, drops the inner padding in writeText, widens getWrapWidth and narrows
	 * getItems.
	 */
	private String intent;

	/**
	 * Current PdfFont describing the font used to render the text.
	 */
	protected PdfFont font;

	/**
	 * Family names recognised by getStandardFontName; the constructors start every annotation in
	 * Helvetica at size 12.
	 */
	public static final String HELVETICA_NAME = "Helvetica";

	public static final String COURIER_NAME = "Courier";

	public static final String TIMES_NEW_ROMAN_NAME = "Times New Roman";

	/**
	 * The number of lines produced by the last call to <code>getLines</code>.
	 */
	protected int lineCount = 0;

	/**
	 * The bounding rectangle for the free-text annotation.
	 */
	protected Rectangle2D.Double bounds;

	/**
	 * Specifies the center alignment of the text inside the bounds.
	 */
	protected final static int ALIGN_CENTER = 1;

	/**
	 * The <code>fontColor</code> specifies the color of the font.
	 */
	protected Color fontColor = Color.black;

	/**
	 * The <code>textColor</code> specifies the color of the text.
	 */
	protected Color textColor = Color.black;

	/**
	 * <code>textLayout</code> splits this annotation's text into multiple
	 * lines; also used to measure the height text takes up in this annotation's
	 * <code>bounds</code>
	 */
	private LineBreaker textLayout = new LineBreaker();

	/**
	 * Used in conjunction with <code>textLayout</code> to measure the height
	 * text takes up in this annotation's <code>bounds</code>
	 */
	private final static GraphicsState measureContext = new GraphicsState();

	/**
	 * Matches the "color:#RRGGBB" part of the DS style string; loadFromDictionary parses the last
	 * six characters of the match as hex, and setFontColor replaces the match.
	 */
	private static final Pattern colorPattern = Pattern.compile("color\\s*:\\s*#[0-9a-f]{6}", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a font declaration such as "font: bold Helvetica 12pt": one or more words, each
	 * followed by whitespace, then a size ending in "pt". updateFontString replaces the match and
	 * loadFromDictionary parses it.
	 */
	private static final Pattern fontPattern = Pattern.compile("font\\s*:\\s*(\\S+\\s+)+\\d+(\\.\\d)*pt",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Matches "text-align: <word>" in DS; loadFromDictionary reads the word after the colon.
	 */
	private static final Pattern alignPattern = Pattern.compile("text-align\\s*:\\s*\\w+", Pattern.CASE_INSENSITIVE);


	/**
	 * Appearance streams built lazily by drawNormal and drawDown, then reused until invalidate
	 * sets both back to null.
	 */
	private AppearanceStream normalAppearance;
	private AppearanceStream downAppearance;

	/**
	 * The available items for this annotation.
	 */
	private static final Vector<NumberUtil.Item> standardItems = new Vector<NumberUtil.Item>();
	/**
	 * getItems returns this shorter list, with only alignment and rotation, for typewriter
	 * annotations.
	 */
	private static final Vector<NumberUtil.Item> calloutItems;

	static {
		// For normal TextBox
		standardItems.add(NumberUtil.ITEM_FONT);
		standardItems.add(NumberUtil.ITEM_FONT_SIZE);
		standardItems.add(NumberUtil.ITEM_FONT_COLOR);
		standardItems.add(NumberUtil.ITEM_ALIGNMENT);
		standardItems.add(NumberUtil.ITEM_ROTATION);
		standardItems.add(NumberUtil.ITEM_LINE_WIDTH);
		standardItems.add(NumberUtil.ITEM_TEXT_COLOR);
		standardItems.add(NumberUtil.ITEM_BORDER_COLOR);
		standardItems.add(NumberUtil.ITEM_BACKGROUND_COLOR);
		standardItems.add(NumberUtil.ITEM_OPACITY);


		// For Typewriter
		calloutItems = new Vector<NumberUtil.Item>();
		calloutItems.add(NumberUtil.ITEM_ALIGNMENT);
		calloutItems.add(NumberUtil.ITEM_ROTATION);
	}

	/**
	 * @param value
	 *            -- the initial value of this annotation
	 */
	public FreeTextAnnotation(String value, PageResources pageResources) {
		// setContents runs before setFont so the cached layout is reset. setBackgroundColor(null)
		// also clears the border colour, because getBorderColor reads the background colour.
		// Without that colour writeBorder fills nothing.
		super(0, pageResources);
		creationDate = new Date();
		// The creation date is kept both in the field returned by getCreationDate and in the
		// dictionary, in PDF date form.
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setContents(value);
		setBackgroundColor(null);
		// Through setFontDescriptor this also writes the DS font declaration and the DA string, so
		// a new annotation starts with Helvetica 12 in both entries. If pageResources is null,
		// setFont does nothing and font stays unset.
		setFont(HELVETICA_NAME, 12);
	}

	/**
	 * Creates a free text annotation without initial contents.
	 * 
	 * @param wide
	 *            - the initial width of the annotation
	 */
	public FreeTextAnnotation(double wide, PageResources pageResources) {
		// The width goes to the superclass; no contents are set here, unlike the String
		// constructor.
		super(wide, pageResources);

		creationDate = new Date();
		dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
		setBackgroundColor(null);
		setFont(HELVETICA_NAME, 12);
	}

	/**
	 * Returns the annotation type.
	 */
	@Override
	public String getSubtype() {
		return "FreeText";
	}

	@Override
	public Annotation copy() {
		// Builds an empty instance with the same page resources, then copyTo fills it; the
		// free-text fields come from copyPropertiesTo below.
		FreeTextAnnotation copy = new FreeTextAnnotation((String) null, pageResources);
		copyTo(copy);
		return copy;
	}

	@Override
	public Annotation clone() {
		// setBounds stores the reference it is given, so the clone and this annotation share one
		// Rectangle2D until regenerate replaces either one. setRotation also writes or removes
		// Rotate in the copy's dictionary.
		FreeTextAnnotation copy = (FreeTextAnnotation) super.clone();
		copy.setBounds(bounds);
		copy.setRotation(rotation);

		return copy;
	}

	@Override
	protected void copyPropertiesTo(Annotation target) {
		super.copyPropertiesTo(target);

		// setFontDescriptor rewrites DS and DA from the copied font. setFontColor then puts the
		// colour into DS, and setTextColor rewrites DA with the copied text colour. The intent is
		// set first, before the other properties.
		FreeTextAnnotation copy = (FreeTextAnnotation) target;

		copy.setIntent(getIntent());
		copy.setFontDescriptor(getFontDescriptor());
		copy.setFontColor(getFontColor());
		copy.setTextColor(getTextColor());
		copy.setAlignment(getAlignment());
		copy.setVerticalAlignment(getVerticalAlignment());
	}

	@Override
	public JComponent createEditor(Point2D point, AnnotationHost host) {
		return new TextFieldEditor(this, point, host);
	}

	/**
	 * Sets the value for this annotation and resets the cached layout and
	 * appearances.
	 * 
	 * @param newVal
	 *            -- the new value of this annotation.
	 */
	@Override
	public void setContents(String newVal) {
		// The layout is reset before the new text is stored, so the next getLines wraps the new
		// contents instead of reusing a stale result.
		textLayout.reset();
		invalidate();
		super.setContents(newVal);
	}

	/**
	 * Return the justification of the text within the free text.
	 */
	@Override
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Sets the justification for the text within the free text.
	 */
	@Override
	public void setAlignment(int newAlignment) {
		// The field and the cached appearances change even when there is no dictionary; Q uses the
		// PDF quadding codes, 0 left, 1 centre, 2 right.
		alignment = newAlignment;
		invalidate();
		if (dictionary != null) {
			dictionary.put("Q", new PdfInteger(newAlignment));
		}
	}

	/**
	 * @return the vertical alignment of the text within the FreeText annotation.
	 */
	@Override
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Sets the vertical alignment of the text within the FreeText annotation.
	 */
	@Override
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		invalidate();
	}

	@Override
	public synchronized void regenerate() {
		// The bounds are inset by half the border width on every side, so a stroke centred on
		// their edge stays inside annotationRect. For example, a 100×40 rectangle with border
		// width 2 gives bounds (1, 1, 98, 38). The shape is built next because createShape reads
		// these bounds, and the layout is reset because the wrap width depends on the size.
		bounds = new Rectangle2D.Double(borderWidth / 2.0, borderWidth / 2.0, annotationRect.width - borderWidth,
				annotationRect.height - borderWidth);

		shape = createShape();

		textLayout.reset();
	}

	/**
	 * writeText and getYOffset add this ascent to getDescent to get the height of one line.
	 */
	public float getAscent() {
		return (float) font.getAscent();
	}

	/**
	 * Returns the font's cap height, which callers add to the ascent as the second part of the
	 * line height.
	 */
	public float getDescent() {
		return (float) font.getCapHeight();
	}

	@Override
	public void invalidate() {
		// Both cached appearance streams are dropped, so the next draw rebuilds them from the
		// current properties.
		super.invalidate();
		normalAppearance = null;
		downAppearance = null;
	}

	/**
	 * The normal appearance holds only the text, written into a box the size of the page rectangle
	 * with its origin at zero. The Graphics2D transform is saved and restored around render, so
	 * any transform that render leaves behind does not leak to the caller.
	 */
	public void drawNormal(Graphics2D g2) throws PDFException {
		if (normalAppearance == null) {
			Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, getPageRect().getWidth(), getPageRect().getHeight());
			FormXObjectWriter w = new FormXObjectWriter(bbox, getFormMatrix());

			writeText(w);

			normalAppearance = new AppearanceStream(w.getContent(), null, pageResources);
		}

		AffineTransform saved = g2.getTransform();

		normalAppearance.render(new RenderContext(g2), annotationRect);

		g2.setTransform(saved);
	}

	/**
	 * The down appearance holds only the border and fill, built and cached the same way as the
	 * normal one.
	 */
	public void drawDown(Graphics2D g2) throws PDFException {
		if (downAppearance == null) {
			Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, getPageRect().getWidth(), getPageRect().getHeight());
			FormXObjectWriter w = new FormXObjectWriter(bbox, getFormMatrix());

			writeBorder(w);

			downAppearance = new AppearanceStream(w.getContent(), null, pageResources);
		}

		AffineTransform saved = g2.getTransform();

		downAppearance.render(new RenderContext(g2), annotationRect);

		g2.setTransform(saved);
	}

	@Override
	protected void writeContent(FormXObjectWriter w) throws PDFException {
		// With opacity below 1, the composite state is set first so it applies to the border and
		// to the text written after it.
		if (getOpacity() < 1.0) {
			w.setCompositeState(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getTextColor(),
					getBackgroundColor());
		}

		// A typewriter never gets a border here. A text box gets one when it has a stroke width or
		// a border colour, and the text is written last so it lies over the fill.
		if (!isTypewriter() && (getStroke().getLineWidth() > 0 || getBorderColor() != null)) {
			writeBorder(w);
		}

		writeText(w);
	}

	void writeBorder(FormXObjectWriter w) throws PDFException {
		// Strokes use the text colour and fills use the background colour, which getBorderColor
		// also returns. The fill comes before the stroke so the stroke is not covered.
		w.setStrokeColor(getTextColor());
		w.setFillColor(getBackgroundColor());
		w.setDashPattern(getStroke());
		w.setLineWidth(getStroke().getLineWidth());

		if (getBorderColor() != null) {
			w.fillShape(getStrokeShape(shape));
		}
		if (getStroke().getLineWidth() != 0) {
			w.strokeShape(getStrokeShape(shape));
		}
	}

	/**
	 * Writes the wrapped lines of text into the appearance content.
	 */
	void writeText(FormXObjectWriter w) throws PDFException {
		ContentStream content = w.getContent();

		double annHeight = annotationRect.height;
		double annWidth = annotationRect.width;
		// Subtracted from the inner rectangle's width and height; a typewriter uses 0.
		int rectPadding = 1;

		// Inset from every edge, the border width plus four paddings; with border 1 and padding 2
		// it is 9.
		double gap = borderWidth + padding * 4;

		if (isTypewriter()) {
			rectPadding = 0;
		}

		double x = gap;
		double y = gap;
		double w2 = getPageRect().getWidth() - ((2 * gap) + rectPadding);
		double h2 = getPageRect().getHeight() - ((2 * gap) + rectPadding);

		// Adds the path of the inset rectangle; a 200×100 page rectangle with a gap of 9 and
		// padding 1 gives (9, 9, 181, 81).
		content.appendShape(getStrokeShape(new Rectangle2D.Double(x, y, w2, h2)));

		// With rotation, the absolute x and y of the rotated bounds serve as the width and height
		// used for placement. The rotation matrix is appended with cm so every later line is drawn
		// in the rotated space.
		if (getRotation() != 0) {
			RotationResult rotation = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getPageRect());

			annHeight = Math.abs(rotation.bounds.getY());
			annWidth = Math.abs(rotation.bounds.getX());

			content.appendMatrix(rotation.matrix, "cm");
		}

		// The font is mapped to a standard 14 font in WinAnsiEncoding and registered with the
		// writer, so resourceNameOf can name it in the text runs.
		int fontIndex = FontBuilder.std14Index(font.getBaseName());
		EmbeddedFont embeddedFont = pageResources.getFontBuilder().getStandardFont(fontIndex,
				"WinAnsiEncoding");
		w.registerResource(embeddedFont);

		// The fill colour for the glyphs comes from fontColor, not textColor, which is used for
		// strokes and DA.
		content.appendOperator("rg", fontColor.getColorComponents(null));

		float ascent = getAscent();
		float lineHeight = ascent + getDescent();

		// With no lines the method returns here, after the rectangle path, rotation and colour are
		// already in the content.
		Vector lines = getLines();
		if (lines == null || lines.size() <= 0)
			return;

		float totalHeight = lineHeight * lines.size();
		double topY;

		// topY is the baseline of the first line in PDF space, where y grows upward. With height
		// 100, three lines of height 14 and ascent 10, centring gives (100 + 42) / 2 − 10 = 61.
		// The top case with a gap of 9 gives 100 − 9 − 10 = 81.
		if (verticalAlignment == 1) {
			topY = (annHeight + totalHeight) / 2.0 - ascent;
		} else if (verticalAlignment == 4) {
			topY = totalHeight + gap - ascent;
		} else {
			topY = annHeight - gap - ascent;
		}

		List textRuns = new Vector();

		for (int i = 0; i < lines.size(); i++){
			String line = (String) lines.get(i);

			double width = font.measureCharsWidth(line.toCharArray(), measureContext);
			double x1;

			if (alignment == 2) {
				x1 = annWidth - gap - width - 1;
			} else if (alignment == ALIGN_CENTER) {
				x1 = (annWidth - width) / 2;
			} else {
				x1 = 1 + gap;
			}
			// Lines with no standard-font match go to drawTextLine and are written at once. The
			// other lines are collected and appended together after the loop, so they follow those
			// lines in the content stream.
			if (FontLookup.getInstance().findStandardFont(line, true) == null) {
				drawTextLine(line, new Point2D.Double(x1, topY), w, embeddedFont);
			} else {
				ContentStream.TextRun tr = content.new TextRun();
				tr.fontName = w.resourceNameOf(embeddedFont.getResourceRef());
				tr.fontSize = font.getScale();
				tr.text = embeddedFont.encodeString(line, false);
				tr.matrix = AffineTransform.getTranslateInstance(x1, topY);
				textRuns.add(tr);
			}

			// Each following baseline sits one line height lower.
			topY -= lineHeight;
		}
		content.appendTextRuns(textRuns);
	}

	void drawTextLine(String text, Point2D location, FormXObjectWriter w, EmbeddedFont font) throws PDFException {
		Font f = createFont();

		// A y flip, its own inverse: locations go into AWT's y-down space for glyph layout, and
		// getPathIterator(at) flips the outlines back into PDF space.
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, 0);
		Point2D loc = new Point2D.Double();
		at.transform(location, loc);
		double x = loc.getX();
		double y = loc.getY();

		FontRenderContext frc = new FontRenderContext(at, true, true);

		// Mixed or right-to-left text is drawn only as filled outlines; left-to-right text goes on
		// to the font run split below.
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		if (bidi.isMixed() || bidi.isRightToLeft()) {
			// Throw the runs of text at the bidi algorithm and see what happens.

			if (!bidi.isRightToLeft()) {
				// There are both regular and right to left sequences.
				int nRuns = bidi.getRunCount();

				// Runs are taken in logical order and placed left to right, each laid out with the
				// right-to-left flag when its level is odd. x advances by each run's logical
				// width.
				for (int i = 0; i < nRuns; ++i) {
					int start = bidi.getRunStart(i);
					int end = bidi.getRunLimit(i);

					int level = 0;
					int runLevel = bidi.getRunLevel(i);
					// Odd levels are laid out right to left (1 equals Font.LAYOUT_RIGHT_TO_LEFT).
					if (runLevel % 2 == 1) {
						level = 1;
					}
					GlyphVector gv = f.layoutGlyphVector(frc, text.toCharArray(), start, end, level);
					Shape s = gv.getOutline((float) x, (float) y);

					w.getContent().appendPath(s.getPathIterator(at), "f");
					x += gv.getLogicalBounds().getWidth();
				}
				return;
			}

			// From here, on out: all text is right to left
			GlyphVector gv = f.layoutGlyphVector(frc, text.toCharArray(), 0, text.length(), Font.LAYOUT_RIGHT_TO_LEFT);
			Shape s = gv.getOutline((float) x, (float) y);

			w.getContent().appendPath(s.getPathIterator(at), "f");
			x += gv.getLogicalBounds().getWidth();
			return;
		}

		// offset tracks where the current run begins in text, so the matching substring can be
		// measured.
		int offset = 0;

		Vector fontRuns = FontLookup.getInstance().splitRuns(text);

		for (int i = 0; i < fontRuns.size(); i++){
			FontRun fontRun = (FontRun) fontRuns.get(i);

			// Type 0 runs are written as text in the embedded font. Their matrix uses the
			// unflipped location y because text runs live in PDF space, while x advances by the
			// AWT width of that substring.
			if (fontRun.getType() == 0) {
				List textRuns = new Vector(1);
				ContentStream.TextRun tr1 = w.getContent().new TextRun();
				tr1.fontName = w.resourceNameOf(font.getResourceRef());
				tr1.fontSize = this.font.getScale();
				tr1.text = fontRun.getText();
				tr1.matrix = AffineTransform.getTranslateInstance(x, location.getY());
				textRuns.add(tr1);
				w.getContent().appendTextRuns(textRuns);
				Rectangle2D rc = f.getStringBounds(text.substring(offset, offset + fontRun.getText().length), frc);
				x += rc.getWidth();
			} else {
				// Other runs are filled as glyph outlines from the AWT font, at the flipped
				// location.
				GlyphVector gv = f.createGlyphVector(frc, text.substring(offset, offset + fontRun.getText().length));

				Shape s = gv.getOutline((float) x, (float) y);

				w.getContent().appendPath(s.getPathIterator(at), "f");
				x += gv.getLogicalBounds().getWidth();
			}

			offset += fontRun.getText().length;

		}
	}

	/**
	 * Creates an AWT font matching the base font name, style and size of the
	 * annotation's font.
	 * 
	 * @return Font
	 */
	private Font createFont() {
		// The base name is mapped to an AWT logical family: Courier names to monospaced, Times
		// names to serif, anything else to sansserif. Bold and italic come from the name, and the
		// size is truncated to an int, so 12.5 gives 12.
		String fontName = font.getBaseName();

		int style = 0;
		if (isBold()) {
			style |= Font.BOLD;
		}
		if (isItalic()) {
			style |= Font.ITALIC;
		}

		Font f;
		if (fontName.matches("Courier.*")) {
			f = new Font("monospaced", style, (int) font.getScale());
		} else if (fontName.matches("Times.*")) {
			f = new Font("serif", style, (int) font.getScale());
		} else {
			f = new Font("sansserif", style, (int) font.getScale());
		}
		return f;
	}

	/**
	 * Creates the shape for this annotation.
	 * 
	 * @return the generated shape
	 */
	protected Shape createShape() {
		final GeneralPath gp = new GeneralPath();
		Rectangle2D rect = bounds;
		// Style 'C' traces the bounds, inset by four paddings on each side, as a closed polygon
		// through addSegment. For example, bounds (1, 1, 98, 38) with padding 2 give corners from
		// (9, 9) to (91, 31).
		if (borderStyle == 'C') {
			double x = rect.getMinX();
			double y = rect.getMinY();
			double w = rect.getWidth();
			double h = rect.getHeight();

			x += padding * 4;
			y += padding * 4;
			w -= (padding * 4) * 2;
			h -= (padding * 4) * 2;

			PointList vertexList = new PointList();
			vertexList.add(x, y);
			vertexList.add(x + w, y);
			vertexList.add(x + w, y + h);
			vertexList.add(x, y + h);

			if (vertexList.size() > 0) {
				Point2D point = vertexList.get(0);
				// last point is the first
				vertexList.add(point.getX(), point.getY());

				gp.moveTo((float) point.getX(), (float) point.getY());
				// line through all points
				for (int k = 1; k < vertexList.size(); k++) {
					Point2D pt0 = vertexList.get(k - 1);
					Point2D pt1 = vertexList.get(k);

					double x2 = (float) pt1.getX();
					double y2 = (float) pt1.getY();

					// addSegment takes both x values first and then both y values.
					addSegment((float) pt0.getX(), x2, (float) pt0.getY(), y2, gp, 0, 0, vertexList, k - 1);
				}
				vertexList.removeAt(vertexList.size() - 1); // remove last point
															// which was
															// repeated
			}

			return gp;
		} else {
			if (arcWidth == 0 && arcHeight == 0) {
				// With no arc size the bounds object itself serves as the shape.
				return bounds;
			} else {
				return new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), arcWidth,
						arcHeight);
			}
		}
	}

	/**
	 * Converts the double representing the width of the string and determines
	 * the offset.
	 */
	public float getXOffset(double width) {
		// Mirrors the horizontal placement in writeText, but measures the annotation rectangle,
		// rotated by the negative angle. With width 200, a string 50 wide and a gap of 9, right
		// alignment gives 140, centre gives 75 and left gives 10.
		double boundWidth = annotationRect.width;

		if (getRotation() != 0) {
			RotationResult rotation = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getPageRect());
			boundWidth = Math.abs(rotation.bounds.getX());
		}

		float x;

		double gap = borderWidth + padding * 4;

		if (alignment == 2) {
			x = (float) (boundWidth - gap - width - 1);
		} else if (alignment == ALIGN_CENTER) {
			x = (float) ((boundWidth - width) / 2);
		} else {
			x = (float) (1 + gap);
		}
		return x;
	}

	/**
	 * Converts the integer representing the line size and determines the offset
	 */
	public float getYOffset(int lineSize) {
		// The result grows downward from the top: top alignment gives 1 + gap. With height 100,
		// three lines of 14 and a gap of 9, centring gives 29 and bottom alignment gives 49.
		float lineHeight = getAscent() + getDescent();
		double boundsHeight = annotationRect.height;

		if (getRotation() != 0) {
			RotationResult rotation = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getPageRect());
			boundsHeight = Math.abs(rotation.bounds.getY());
		}

		float totalTextHeight = lineHeight * lineSize;

		float y;

		double gap = borderWidth + padding * 4;

		if (verticalAlignment == 1) {
			y = (float) (boundsHeight - totalTextHeight) / 2;
		} else if (verticalAlignment == 4) {
			y = (float) (boundsHeight - gap - totalTextHeight);
		} else {
			y = (float) (1 + gap);
		}

		return y;
	}

	/**
	 * Fills the dictionary with the free text entries read from the XML
	 * element.
	 * 
	 * @param element
	 *            -- the XML element which represents the annotation
	 * @param dict
	 *            -- the dictionary to be populated
	 */
	protected static void populateDictionary(XmlElement element, PdfDictionary dict) {
		// Any justification other than "right" or "center", including a missing one, becomes Q 0.
		dict.put("Subtype", new PdfName("FreeText"));

		String justify = element.getAttribute("justification");
		if (ColorUtil.isEqual(justify, "right")) {
			dict.put("Q", new PdfInteger(2));
		} else if (ColorUtil.isEqual(justify, "center")) {
			dict.put("Q", new PdfInteger(ALIGN_CENTER));
		} else {
			dict.put("Q", new PdfInteger(0));
		}

		// IT is written only for the typewriter intent; a callout attribute adds CL points and an
		// OpenArrow line ending.
		String it = element.getAttribute("IT");
		if (ColorUtil.isEqual(it, "FreeTextTypewriter")) {
			dict.put("IT", new PdfName("FreeTextTypewriter"));
		}

		String callout = element.getAttribute("callout");
		if (callout != null) {
			dict.put("CL", AnnotationUtils.calloutPoints(callout));
			dict.put("LE", new PdfName("OpenArrow"));
		}

		String fringe = element.getAttribute("fringe");
		// The fringe is split on commas into RD, so "1,2,3,4" gives [1 2 3 4]. RD is put only
		// after every token parses; any failure skips RD and prints a stack trace only in debug
		// mode.
		try {
			if (fringe != null) {
				PdfArray rd = new PdfArray();
				StringTokenizer tokenizer = new StringTokenizer(fringe, ",");
				while (tokenizer.hasMoreElements()) {
					String point = tokenizer.nextToken();
					if (point != null) {
						rd.add(new PdfNumber(ColorUtil.toDouble(point.trim())));
					}
				}
				dict.put("RD", rd);
			}
		} catch (Throwable t) {
			if (Logger.isDebug()) {
				t.printStackTrace();
			}
		}
	}

	public Vector<String> wrapText(String text, Vector<Integer> vInd) {
		// Wraps at getWrapWidth with the current font; vInd is passed straight to the LineBreaker.
		return textLayout.wrap(text, getWrapWidth(), vInd, getFontDescriptor());
	}


	/**
	 * @return the font descriptor used on this text
	 */
	public PdfFont getFontDescriptor() {
		return font;
	}

	/**
	 * @param fontDescriptor -- the new PdfFont to set for this text
	 */
	public void setFontDescriptor(PdfFont fontDescriptor) {
		// The font must be stored before updateFontString and updateDefaultAppearance run, because
		// both read it to rewrite DS and DA.
		this.font = fontDescriptor;
		invalidate();
		textLayout.reset();
		updateFontString();
		updateDefaultAppearance();
	}

	@Override
	public String getFontName() {
		// Returns null or 0 when no font has been set yet.
		if (font != null) {
			return font.getBaseName();
		}
		return null;
	}

	@Override
	public float getFontSize() {
		if (font != null) {
			return font.getScale();
		}
		return 0;
	}

	@Override
	public void setFont(String name, float size) {
		// The name goes straight to std14Index, and the standard font is scaled with deriveFont.
		// Without page resources, or when a PDFException is logged, the font stays as it was.
		if (pageResources != null) {
			try {
				int fontIndex = FontBuilder.std14Index(name);
				PdfFont descriptor = pageResources.getFontBuilder()
						.getStandardFont(fontIndex, "WinAnsiEncoding").getPdfFont();
				PdfFont newDescriptor = descriptor.deriveFont(size);

				setFontDescriptor(newDescriptor);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	private void updateFontString() {
		String style = null;

		// The vertical branch spells out the style: "Helvetica-BoldOblique" at 12.7 gives "font:
		// bold italic Helvetica 12pt". The other branch keeps the full base name, as in "font:
		// Helvetica-Bold 12pt".
		if (font.isVertical()) {
			StringBuffer buf = new StringBuffer("font: ");
			String name = font.getBaseName();
			if (name.indexOf("Bold") > -1) {
				buf.append("bold ");
			}

			if (name.indexOf("Italic") > -1 || name.indexOf("Oblique") > -1) {
				buf.append("italic ");
			}

			int dash = name.indexOf("-");
			if (dash != -1) {
				buf.append(name.substring(0, dash));
			} else {
				buf.append(name);
			}

			buf.append(" " + (int) font.getScale() + "pt");
			style = buf.toString();
		} else {
			style = "font: " + font.getBaseName() + " " + (int) font.getScale() + "pt";
		}

		updateDefaultStyle(style, fontPattern);
	}

	private PdfFont resolveFont(String name, float size, int fontStyle) throws PDFException {
		// Standard family names become a standard 14 font scaled to size. Other names are looked
		// up through the AcroForm as a FormFieldLookup, and the font is built from the dictionary
		// found. The result is null when neither path yields a font.
		String fontName = getStandardFontName(name, fontStyle);
		if (fontName != null) {
			int fontIndex = FontBuilder.std14Index(fontName);
			return pageResources.getFontBuilder().getStandardFont(fontIndex, "WinAnsiEncoding").deriveFont(size);
		} else {
			FormFieldLookup lkup = (FormFieldLookup) pageResources.getDocument().getAcroForm();
			if (lkup != null) {
				PdfDictionary dr = lkup.lookupField(name);
				if (dr != null) {
					return pageResources.fontFromDictionary(dr, size, null);
				}
			}
		}

		return null;
	}

	/**
	 * Style bit 1 is bold and bit 2 italic or oblique, so ("Times", 3) gives "Times-BoldItalic".
	 * Symbol and ZapfDingbats ignore the style, and an unknown name gives null.
	 */
	public static String getStandardFontName(String name, int style) {
		String fontName = null;
		if (ColorUtil.isEqual(name, COURIER_NAME)) {
			if ((style & 3) == 3) {
				fontName = "Courier-BoldOblique";
			} else if ((style & 1) == 1) {
				fontName = "Courier-Bold";
			} else if ((style & 2) == 2) {
				fontName = "Courier-Oblique";
			} else {
				fontName = "Courier";
			}
		} else if (ColorUtil.isEqual(name, TIMES_NEW_ROMAN_NAME)
				|| ColorUtil.isEqual(name, "Times")) {
			if ((style & 3) == 3) {
				fontName = "Times-BoldItalic";
			} else if ((style & 1) == 1) {
				fontName = "Times-Bold";
			} else if ((style & 2) == 2) {
				fontName = "Times-Italic";
			} else {
				fontName = "Times-Roman";
			}
		} else if (ColorUtil.isEqual(name, HELVETICA_NAME)) {
			if ((style & 3) == 3) {
				fontName = "Helvetica-BoldOblique";
			} else if ((style & 1) == 1) {
				fontName = "Helvetica-Bold";
			} else if ((style & 2) == 2) {
				fontName = "Helvetica-Oblique";
			} else {
				fontName = "Helvetica";
			}
		} else if (ColorUtil.isEqual(name, "Symbol")) {
			fontName = "Symbol";
		} else if (ColorUtil.isEqual(name, "ZapfDingbats")) {
			fontName = "ZapfDingbats";
		}
		return fontName;
	}


	public boolean isBold() {
		// Bold and italic are read only from the base font name, as substrings "Bold", "Italic" or
		// "Oblique".
		return getFontDescriptor().getBaseName().indexOf("Bold") != -1;
	}

	public boolean isItalic() {
		return getFontDescriptor().getBaseName().indexOf("Italic") != -1
				|| getFontDescriptor().getBaseName().indexOf("Oblique") != -1;
	}

	/**
	 * Maintain everything previously contained in DS when changing the style of the
	 * annotation
	 */
	private void updateDefaultStyle(String style, Pattern patternToFind) {
		// The first match of the pattern in the current DS is replaced in place. With no match the
		// style is appended after "; ", and with no string DS it becomes the whole entry. For
		// example, "font: Helvetica 12pt; color:#000000" with red becomes "font: Helvetica 12pt;
		// color:#FF0000".
		PdfObject obj = getDictionary().getRaw("DS");

		String fullStyle = null;
		if (obj != null && obj instanceof PdfString) {
			String currentStyle = ((PdfString) obj).getText();
			Matcher fontMatcher = patternToFind.matcher(currentStyle);
			if (fontMatcher.find()) {
				fullStyle = currentStyle.substring(0, fontMatcher.start()) + style
						+ currentStyle.substring(fontMatcher.end());
			} else {
				fullStyle = currentStyle + "; " + style;
			}
		} else {
			fullStyle = style;
		}
		dictionary.put("DS", new PdfString(fullStyle));

	}

	/**
	 * Returns the font color used to draw the line.
	 */
	@Override
	public Color getFontColor() {
		return fontColor;
	}

	/**
	 * Sets the font color used to draw the line.
	 * 
	 * @param fontColor
	 *            -- the font color to set
	 */
	@Override
	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
		invalidate();
		// Only DS records the font colour; DA is left as it was.
		updateDefaultStyle("color:" + colorToHex(fontColor), colorPattern);
	}

	/**
	 * Generates the hexadecimal value of a color.
	 * 
	 * @param col
	 *            -- the color to convert
	 * @return String -- the hexadecimal value of the color
	 */
	private String colorToHex(Color col) {
		// Each channel becomes two upper-case hex digits and alpha is ignored, so (10, 200, 255)
		// gives "#0AC8FF".
		String colorStr = "#";
		String red = Integer.toHexString(col.getRed()).toUpperCase();
		if (red.length() < 2) {
			red = "0" + red;
		}
		colorStr += red;

		String green = Integer.toHexString(col.getGreen()).toUpperCase();
		if (green.length() < 2) {
			green = "0" + green;
		}
		colorStr += green;

		String blue = Integer.toHexString(col.getBlue()).toUpperCase();
		if (blue.length() < 2) {
			blue = "0" + blue;
		}
		colorStr += blue;

		return colorStr;
	}

	/**
	 * Returns the text color used to draw the text.
	 */
	@Override
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Sets the text color used to draw the text.
	 * 
	 * @param textColor
	 *            -- the text color to set
	 */
	@Override
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		invalidate();
		// Only DA holds the text colour; fontColor and DS stay as they were.
		updateDefaultAppearance();
	}

	private void updateDefaultAppearance() {
		// Components are scaled to 0–1, so red Helvetica 12 gives "1.0 0.0 0.0 rg /Helvetica 12
		// Tf". With no text colour the string starts at " /Helvetica".
		StringBuffer buf = new StringBuffer();
		if (textColor != null) {
			double red = textColor.getRed() / 255d;
			double green = textColor.getGreen() / 255d;
			double blue = textColor.getBlue() / 255d;
			buf.append(red + " " + green + " " + blue + " rg");
		}

		buf.append(" /" + font.getBaseName() + " " + (int) font.getScale() + " Tf");

		dictionary.put("DA", new PdfString(buf.toString()));
	}

	/**
	 * Returns the bounding rectangle of the free-text annotation.
	 */
	@Override
	public Rectangle2D.Double getBounds() {
		return bounds;
	}

	/**
	 * Sets the bounding rectangle of the free-text annotation.
	 * 
	 * @param bounds
	 *            -- the bounding rectangle to set
	 */
	@Override
	public void setBounds(Rectangle2D.Double bounds) {
		// Only stores the rectangle; the next regenerate replaces it with bounds derived from
		// annotationRect.
		this.bounds = bounds;
	}

	@Override
	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);

		// The bounds and shape depend on the border width, so they are rebuilt before BS is
		// written with a width clamped at zero.
		regenerate();

		if (dictionary != null) {
			dictionary
					.put("BS", AnnotationUtils.borderStyle(new BasicStroke((float) Math.max(0, borderWidth))));
		}
	}

	/**
	 * Used to retrieve the lines of text separated by spaces or new lines.
	 * 
	 * @return Vector<String> -- the lines of text
	 */
	public synchronized Vector<String> getLines() {
		// Each call wraps the whole text again through wrapText and records the count in
		// lineCount.
		Vector<String> lines = wrapText(getText(), (Vector<Integer>) null);
		lineCount = lines.size();
		return lines;
	}

	/**
	 * Computes the preferred bounds of the text, with lines no wider than 90%
	 * of the given width.
	 * 
	 * @return the preferred bounds at the annotation's position
	 */
	public Rectangle2D getPreferredSize(double width) {
		Vector<String> tok = new Vector<String>();
		String txt = getText();

		// Lines are split on CRLF, CR or LF, and the widest is measured and capped at 90% of
		// width. For example, a widest line of 150 with width 100 gives 90, plus 2 × (1 + border)
		// + 1 = 5 for border 1, so 95.
		tok.addAll(Arrays.asList(txt.split("(\r\n)|\r|\n")));

		double wide = 0;
		double textWidth = 0;

		GraphicsState context = new GraphicsState();
		for (String temp : tok) {
			textWidth = font.measureCharsWidth(temp.toCharArray(), context);

			wide = Math.max(textWidth, wide);
		}

		wide = Math.min(wide, width * .9);

		wide += 2 * (1 + borderWidth) + 1;

		Vector<String> lines = textLayout.wrap(getText(), wide, null, getFontDescriptor());

		// The height is the font descent per wrapped line plus twice the border.
		double h = font.getDescent() * lines.size() + (2 * borderWidth);

		if (getRotation() % 180 != 0) {
			return new Rectangle2D.Double(getPageRect().getX(), getPageRect().getY(), h, wide);
		} else {
			return new Rectangle2D.Double(getPageRect().getX(), getPageRect().getY(), wide, h);
		}
	}

	protected float getWrapWidth() {

		// The wrap width is the rectangle width less twice (1 + border + four paddings): 200 − 2 ×
		// 10 = 180 for border 1 and padding 2, and 182 for a typewriter, which omits the 1.
		double boundWidth = annotationRect.width;

		if (getRotation() != 0) {
			RotationResult rotation = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), annotationRect);
			boundWidth = Math.abs(rotation.bounds.getX());
		}

		if (isTypewriter()) {
			return (float) (boundWidth - 2 * (borderWidth + padding * 4));
		}

		return (float) (boundWidth - 2 * (1 + borderWidth + padding * 4));
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(int rotation) {
		this.rotation = rotation;
		// Rotation 0 removes Rotate rather than storing a zero.
		if (rotation != 0) {
			dictionary.put("Rotate", new PdfInteger(rotation));
		} else {
			dictionary.remove("Rotate");
		}
	}

	@Override
	public String getIntent() {
		return intent;
	}

	@Override
	public void setIntent(String intent) {
		this.intent = intent;
		// A null intent clears the field but leaves any existing IT entry in the dictionary.
		if (dictionary != null) {
			if (intent != null) {
				dictionary.put("IT", new PdfName(intent));
			}
		}
	}

	@Override
	public boolean isTypewriter() {
		return ColorUtil.isEqual(intent, "FreeTextTypewriter");
	}

	@Override
	protected XmlElement buildProperties() throws PDFException {
		// Writes justification, typewriter intent and fringe back in the form populateDictionary
		// reads. RD is written only when it has at least four entries.
		XmlElement props = new XmlElement("freetext");

		int alignment = getAlignment();

		if (alignment == 2) {
			props.setAttribute("justification", "right");
		} else if (alignment == ALIGN_CENTER) {
			props.setAttribute("justification", "center");
		} else {
			props.setAttribute("justification", "left");
		}

		if (isTypewriter()) {
			props.setAttribute("IT", "FreeTextTypewriter");
		}

		if (dictionary != null) {
			PdfArray rd = (PdfArray) dictionary.get("RD");
			if (rd != null && rd.size() >= 4) {
				String left = AnnotationUtils.FORMATTER.format(rd.get(0).doubleValue());
				String top = AnnotationUtils.FORMATTER.format(rd.get(1).doubleValue());
				String right = AnnotationUtils.FORMATTER.format(rd.get(2).doubleValue());
				String bottom = AnnotationUtils.FORMATTER.format(rd.get(3).doubleValue());

				props.setAttribute("fringe", left + "," + top + "," + right + "," + bottom);
			}
		}
		return props;
	}

	@Override
	public String getDisplayName() {
		if (isTypewriter()) {
			return LocalizedStrings.Strings.get("Typewriter");
		} else {
			return LocalizedStrings.Strings.get("TextBox");
		}
	}

	/**
	 * Only FreeTextCallout selects the subclass; a typewriter or missing intent gives a plain
	 * instance. The intent is not stored on the new object here. A PDFException while reading IT
	 * is printed only in debug mode.
	 */
	public static FreeTextAnnotation create(double wide, PdfDictionary dict, PageResources pageResources) {
		String it = null;
		try {
			if (dict != null) {
				PdfObject obj = dict.get("IT");
				if (obj instanceof PdfName) {
					it = ((PdfName) obj).getName();
				}
			}
		} catch (PDFException e) {
			if (Logger.isDebug()) {
				e.printStackTrace();
			}
		}

		if (ColorUtil.isEmpty(it)) {
			return new FreeTextAnnotation(wide, pageResources);
		} else {
			if (it.equals("FreeTextCallout")) {
				return new FreeTextCallout(wide, pageResources);
			} else {
				return new FreeTextAnnotation(wide, pageResources);
			}
		}
	}

	public int getVersion() {
		return 1;
	}

	@Override
	public void setBorderColor(Color backgroundColor) {
		// The border colour is the background colour; writeBorder fills the shape with it.
		setBackgroundColor(backgroundColor);
	}

	@Override
	public Color getBorderColor() {
		return getBackgroundColor();
	}

	@Override
	public Vector<NumberUtil.Item> getItems() {
		if (isTypewriter())
			return calloutItems;
		else
			return standardItems;
	}

	@Override
	public String getText() {
		return contents;
	}

	public double measureString(String str, Graphics2D g2) {
		double strWidth = 0;

		// When the whole string has no standard-font match, each character is measured alone.
		// Characters with no match use the AWT font with the graphics' render context, and the
		// others use the PDF font.
		if (FontLookup.getInstance().findStandardFont(str, true) == null) {
			// measure character by character, using the AWT font where the PDF font has no glyph
			FontRenderContext renderContext = g2.getFontRenderContext();

			for (int i = 0; i < str.length(); i++) {
				String charAt = String.valueOf(str.charAt(i));
				if (FontLookup.getInstance().findStandardFont(charAt, true) == null) {
					Rectangle2D currWidth = createFont().getStringBounds(charAt, renderContext);
					strWidth += currWidth.getWidth();
				} else {
					strWidth += getFontDescriptor().measureCharsWidth(charAt.toCharArray(),
							FreeTextAnnotation.measureContext);
				}
			}
		} else {
			strWidth = getFontDescriptor().measureCharsWidth(str.toCharArray(), FreeTextAnnotation.measureContext);
		}

		return strWidth;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	protected void loadFromDictionary(PdfDictionary dict, ResourceSet pageResources, ViewContext viewContext,
			double zoom) throws PDFException {
		// Q and Rotate are read as ints into the fields directly, so the dictionary is not
		// rewritten here.
		alignment = ColorUtil.toInt(dict.get("Q"));

		rotation = ColorUtil.toInt(dict.get("Rotate"));

		// intent stays null when IT is missing or is not a name.
		String it = null;
		if (dict.get("IT") != null && dict.get("IT") instanceof PdfName) {
			it = ((PdfName) dict.get("IT")).toString();
			if (ColorUtil.isEqual("FreeTextTypewriter", it)
					&& !ColorUtil.isEqual("FreeTextTypewriter", it)) {
				it = "FreeTextTypewriter";
				dict.put("IT", new PdfName(it));
			}
		}
		intent = it;

		if (dict.get("DA") != null) {
			ResourceSet res = null;
			if (getPage() != null) {
				res = getPage().getResources();
			}

			DefaultAppearance da = new DefaultAppearance(dict, res, this.pageResources, null);
			// Text colour, font colour and font are taken from DA only when it yields a Color. A
			// DA size of 0 becomes 12.
			if (da.getColor() instanceof Color) {
				textColor = (Color) da.getColor();
				fontColor = textColor;
				font = da.getFont().deriveFont(da.getSize() == 0 ? 12 : da.getSize());
			}
		}

		PdfObject ds = dict.get("DS");
		if (ds != null && ds instanceof PdfString) {
			String style = ((PdfString) ds).getText();

			// foreground color
			Matcher foreMatcher = colorPattern.matcher(style);
			if (foreMatcher.find()) {
				// The six hex digits before the match end become the font colour, so
				// "color:#1A2B3C" gives (26, 43, 60).
				String hex = style.substring(foreMatcher.end() - 6, foreMatcher.end());
				fontColor = new Color(Integer.parseInt(hex.substring(0, 2), 16),
						Integer.parseInt(hex.substring(2, 4), 16), Integer.parseInt(hex.substring(4), 16));
			}

			// font
			Matcher fontMatcher = fontPattern.matcher(style);

			if (fontMatcher.find()) {
				int fontStart = style.indexOf(':', fontMatcher.start());
				if (fontStart > -1 && fontStart + 1 < fontMatcher.end()) {
					String fontStr = style.substring(fontStart + 1, fontMatcher.end()).trim();
					int fontStyle = 0;

					// check for italic
					Matcher italicMatcher = Pattern.compile("(italic)").matcher(fontStr);
					// A style word is stripped with the character after it, and its bit is set,
					// only when more text follows. For example, "bold Helvetica 12pt" becomes
					// "Helvetica 12pt" with bit 1. The match is case-sensitive.
					if (italicMatcher.find() && italicMatcher.end() + 1 < fontStr.length()) {
						fontStyle |= 2;
						fontStr = fontStr.substring(0, italicMatcher.start()) + fontStr.substring(italicMatcher.end() + 1);
					}

					// check for bold
					Matcher boldMatcher = Pattern.compile("(bold)").matcher(fontStr);
					if (boldMatcher.find() && boldMatcher.end() + 1 < fontStr.length()) {
						fontStyle |= 1;
						fontStr = fontStr.substring(0, boldMatcher.start()) + fontStr.substring(boldMatcher.end() + 1);
					}

					// The last space splits name from size: "Helvetica 12pt" gives "Helvetica" and
					// 12, which resolveFont turns into Helvetica-Bold when bit 1 is set. An
					// unresolved font keeps the DA font.
					int space = fontStr.lastIndexOf(' ');
					if (space > 0 && space < fontStr.length() - 1) {
						String fontName = fontStr.substring(0, space);
						float size = ColorUtil.toFloat(fontStr.substring(space + 1).replaceAll("(pt)", ""));
						// resolve the font name
						PdfFont pdfFont = resolveFont(fontName, size, fontStyle);
						if (pdfFont != null) {
							font = pdfFont;
						}
					}
				}
			}

			// alignment
			Matcher alignMatcher = alignPattern.matcher(style);
			if (alignMatcher.find()) {
				int topIndex = style.indexOf(':', alignMatcher.start());
				if (topIndex > -1 && topIndex + 1 < alignMatcher.end()) {
					// The value is taken as it follows the colon, less spaces; anything other than
					// "center" or "right" resets the alignment to left.
					String val = style.substring(topIndex + 1, alignMatcher.end()).trim();
					if (ColorUtil.isEqual(val, "center")) {
						alignment = ALIGN_CENTER;
					} else if (ColorUtil.isEqual(val, "right")) {
						alignment = 2;
					} else {
						alignment = 0;
					}
				}
			}
		}

	}
	
	@Override
	protected void afterLoad(PdfDictionary dict, ResourceSet pageResources, ViewContext viewContext, double zoom)
			throws PDFException {
		super.afterLoad(dict, pageResources, viewContext, zoom);
		
		// Rebuilds bounds, shape and layout once loading has set the rectangle and border width.
		regenerate();
	}
}
