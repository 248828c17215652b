/*
 * Models a PDF FreeText annotation, covering both text boxes and typewriter text. It keeps the
 * text, font, colors, alignment, rotation and intent in fields, and mirrors them into the
 * annotation dictionary entries Q, DA, DS, IT, Rotate and BS. Drawing builds content streams from
 * border operators and then text operators. The results are cached as Appearance objects until a
 * setter calls invalidateCaches. Loading runs loadFields and then postLoad, which calls revalidate
 * so that borderRect and borderShape exist before any drawing. XFDF data is converted by
 * applyFdfFields on import and by createFdfData on export.
 */
package com.solvalio.pdf.annotations.freetext;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.Vertices;
import com.solvalio.pdf.annotations.editors.FreeTextEditor;
import com.solvalio.pdf.form.impl.AcroFormImpl;
import com.solvalio.pdf.form.impl.DefaultAppearanceParser;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.FontMeasurer;
import com.solvalio.pdf.render.GraphicsOutput;
import com.solvalio.pdf.resources.impl.AnnotationResources;
import com.solvalio.pdf.resources.impl.FontResource;
import com.solvalio.pdf.resources.impl.ResourceSet;
import com.solvalio.pdf.resources.impl.StandardFonts;
import com.solvalio.pdf.util.ContentWriter;
import com.solvalio.pdf.util.DateFormatter;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.appearance.AnnotationContext;
import com.solvalio.pdfViewer.appearance.Appearance;
import com.solvalio.pdfViewer.fonts.SizedFont;
import com.solvalio.pdfViewer.fonts.encoding.EncodedRun;
import com.solvalio.pdfViewer.fonts.encoding.TextEncoder;
import com.solvalio.xml.XmlElement;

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
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

/**
 * When the intent is typewriter, the annotation drops its border, its one-unit text inset and most
 * editable properties.
 */
public class FreeTextAnnotation extends MarkupAnnotation implements FreeText {

	// Horizontal text alignment.
	protected int						alignHorizontal	= 0;

	// Vertical text alignment.
	protected int						alignVertical	= 3;

	// Orientation of text.
	protected int						rotation;

	// Determines the subtype of free text annotation this is. Null means text
	// box, FreeTextTypewriter is typewriter, FreeTextCallout is callout.
	private String						intent;

	// The font to be used when drawing the text.
	protected SizedFont					font;

	// Default fonts.
	public static final String			HELVETICA		= "Helvetica";
	public static final String			COURIER			= "Courier";
	public static final String			TIMES_NEW_ROMAN	= "Times New Roman";

	/**
	 * Written as a side effect of each getLines call.
	 */
	protected int						lineCount		= 0;

	/**
	 * The bounds inset by half the border width, rebuilt by revalidate. createBorderShape reads
	 * it, so it must be set before that runs.
	 */
	protected Rectangle2D.Double		borderRect;

	protected static final int			DEFAULT_LINE_WIDTH	= 1;

	// Text color.
	protected Color						textColor		= Color.black;

	// Border color.
	protected Color						borderColor		= Color.black;

	// DA string.
	protected String					daString;

	// Wraps the contents into lines.
	private TextWrapper textWrapper = new TextWrapper();

	// Shared measurer for text widths.
	private static final FontMeasurer measurer = new FontMeasurer();

	/**
	 * Matches "color:" followed by exactly six hex digits, in any case. loadFields takes the last
	 * six characters of the match as RRGGBB.
	 */
	private static final Pattern COLOR_PATTERN = Pattern.compile("color\\s*:\\s*#[0-9a-f]{6}", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches one or more whitespace-terminated words followed by a number and "pt", for example
	 * "font: bold Helvetica 12pt".
	 */
	private static final Pattern FONT_PATTERN = Pattern.compile("font\\s*:\\s*(\\S+\\s+)+\\d+(\\.\\d)*pt", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches "text-align:" followed by a single word, for example "text-align: center".
	 */
	private static final Pattern ALIGN_PATTERN = Pattern.compile("text-align\\s*:\\s*\\w+", Pattern.CASE_INSENSITIVE);

	/**
	 * Lazily built by drawText and drawBorder, and set to null by invalidateCaches so that the
	 * next draw rebuilds them.
	 */
	private Appearance normalAppearance;
	private Appearance borderAppearance;

	/**
	 * Properties the editor may change on a text box. getAllowedIntents returns this shared static
	 * vector itself, not a copy.
	 */
	private static final Vector<AnnotationIntent.IntentType> textBoxIntents = new Vector<AnnotationIntent.IntentType>();
	static {
		textBoxIntents.add(AnnotationIntent.COLOR);
		textBoxIntents.add(AnnotationIntent.BORDER_COLOR);
		textBoxIntents.add(AnnotationIntent.BORDER_WIDTH);
		textBoxIntents.add(AnnotationIntent.TEXT_COLOR);
		textBoxIntents.add(AnnotationIntent.FONT);
		textBoxIntents.add(AnnotationIntent.BORDER_STYLE);
		textBoxIntents.add(AnnotationIntent.OPACITY);
		textBoxIntents.add(AnnotationIntent.TEXT_ALIGNMENT);
		textBoxIntents.add(AnnotationIntent.VERTICAL_ALIGNMENT);
		textBoxIntents.add(AnnotationIntent.CLOUDY_BORDER);
	}

	/**
	 * A typewriter only exposes text color and font.
	 */
	private static final Vector<AnnotationIntent.IntentType> typewriterIntents = new Vector<AnnotationIntent.IntentType>();
	static {
		typewriterIntents.add(AnnotationIntent.TEXT_COLOR);
		typewriterIntents.add(AnnotationIntent.FONT);
	}

	/**
	 * Creates a free text annotation with the given contents.
	 *
	 * @param text
	 * @param resources
	 */
	public FreeTextAnnotation(String text, AnnotationResources resources) {
		// The zoom is 0 here. The creation date is stored both in the field and in the
		// CreationDate entry.
		super(0, resources);
		creationDate = new Date();
		dictionary.set("CreationDate", DateFormatter.toPdfDate(creationDate));
		setContents(text);
		// A null color leaves the box unfilled, because addBorderOperators fills only when
		// getInternalColor is non-null.
		setColor(null);
		// Called last so that the DA and DS entries get written. It only takes effect when
		// resources is non-null.
		setPDFFont(HELVETICA, 12);
	}

	/**
	 * Used by createFromDictionary. Contents are left unset so that loading can fill them in.
	 */
	public FreeTextAnnotation(double zoom, AnnotationResources resources) {
		super(zoom, resources);
		creationDate = new Date();
		dictionary.set("CreationDate", DateFormatter.toPdfDate(creationDate));
		setColor(null);
		setPDFFont(HELVETICA, 12);
	}

	@Override
	public String getSubtype() {
		return "FreeText";
	}

	/**
	 * Create a new FreeTextAnnotation with this annotation's properties.
	 */
	@Override
	public BaseAnnotation newAnnotation() {
		// The new annotation starts with the defaults from the text constructor, and
		// copyPropertiesTo then overwrites them with this annotation's values.
		FreeTextAnnotation newAnn = new FreeTextAnnotation((String) null, resources);
		copyPropertiesTo(newAnn);
		return newAnn;
	}

	@Override
	public BaseAnnotation copy() {
		// borderRect and rotation are not handled by copyTo, so they are set here. The same
		// Rectangle2D object ends up shared by both annotations.
		FreeTextAnnotation copy = (FreeTextAnnotation) super.copy();
		copy.setBorderRect(borderRect);
		copy.setRotation(rotation);
		return copy;
	}

	@Override
	protected void copyTo(BaseAnnotation newAnn) {
		super.copyTo(newAnn);

		// Copy over extended properties
		FreeTextAnnotation fta = (FreeTextAnnotation) newAnn;
		// setAppearanceFont rewrites DA and DS, setTextColor then replaces the DS color, and
		// setBorderColor rewrites DA again with the copied border color.
		fta.setIntent(getIntent());
		fta.setAppearanceFont(getAppearanceFont());
		fta.setTextColor(getTextColor());
		fta.setBorderColor(getBorderColor());
		fta.setAlignHorizontal(getAlignHorizontal());
		fta.setAlignVertical(getAlignVertical());
	}

	@Override
	public JComponent createEditor(Point2D cursorLoc, IPDFActionHandler actionHandler) {
		return new FreeTextEditor(this, cursorLoc, actionHandler);
	}

	/**
	 * Set the annotation's text.
	 */
	@Override
	public void setContents(String contents) {
		// Line breaks depend on the text, so the wrapper cache is dropped before the new contents
		// are stored.
		textWrapper.reset();
		invalidateCaches();
		super.setContents(contents);
	}

	/**
	 * Get the horizontal text alignment.
	 *
	 * @return
	 */
	@Override
	public int getAlignHorizontal() {
		return alignHorizontal;
	}

	/**
	 * Set the horizontal text alignment.
	 *
	 * @param newAlignHorizontal
	 */
	@Override
	public void setAlignHorizontal(int newAlignHorizontal) {
		alignHorizontal = newAlignHorizontal;
		invalidateCaches();
		// Only alignment 0, 1 and 2 have a meaning in the code, but any int is stored in Q
		// unchanged.
		if (dictionary != null){
			dictionary.set("Q", new PdfNumber(newAlignHorizontal));
		}
	}

	/**
	 * Get the vertical text alignment.
	 *
	 * @return
	 */
	@Override
	public int getAlignVertical() {
		return alignVertical;
	}

	/**
	 * Set the vertical text alignment.
	 *
	 * @param newAlignVertical
	 */
	@Override
	public void setAlignVertical(int newAlignVertical) {
		// Unlike the horizontal alignment, this value is kept only in memory.
		alignVertical = newAlignVertical;
		invalidateCaches();
	}

	@Override
	public synchronized void revalidate() {
		// The border stroke is centered on its path, so insetting by half the width keeps it
		// inside the bounds. For example, bounds of 100x50 with width 2 give (1,1,98,48).
		borderRect = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, bounds.width - borderWidth, bounds.height - borderWidth);
		borderShape = createBorderShape();
		textWrapper.reset();
	}

	public float getAscent() {
		return (float) font.getAscent();
	}

	public float getDescent() {
		return (float) font.getDescent();
	}

	@Override
	public void invalidateCaches() {
		super.invalidateCaches();
		normalAppearance = null;
		borderAppearance = null;
	}

	/**
	 * Draw the text of this annotation.
	 *
	 * @param g
	 * @throws PDFException
	 */
	public void drawText(Graphics2D g) throws PDFException {
		// The clip is in annotation-local coordinates, with its origin at 0,0 and the size of the
		// annotation rectangle. The built stream is reused until invalidateCaches runs.
		if (normalAppearance == null) {
			Rectangle2D clipRect = new Rectangle2D.Double(0, 0, getRectangle().getWidth(), getRectangle().getHeight());

			ContentWriter cr = new ContentWriter(clipRect, getAppearanceTransform());
			addTextOperators(cr);
			normalAppearance = new Appearance(cr.getContentStream(), null, resources);

		}

		// The caller's transform is restored after drawing so that later painting on g is not
		// shifted by the appearance.
		AffineTransform at = g.getTransform();
		normalAppearance.draw(new GraphicsOutput(g), bounds);
		g.setTransform(at);
	}

	/**
	 * Draw the border (and background) shapes of this annotation.
	 *
	 * @param g
	 * @throws PDFException
	 */
	public void drawBorder(Graphics2D g) throws PDFException {
		// Unlike buildAppearance, this path builds the border for typewriter annotations too.
		if (borderAppearance == null) {
			Rectangle2D clipRect = new Rectangle2D.Double(0, 0, getRectangle().getWidth(), getRectangle().getHeight());

			ContentWriter cr = new ContentWriter(clipRect, getAppearanceTransform());

			addBorderOperators(cr);
			borderAppearance = new Appearance(cr.getContentStream(), null, resources);
		}

		AffineTransform at = g.getTransform();
		borderAppearance.draw(new GraphicsOutput(g), bounds);
		g.setTransform(at);
	}

	@Override
	protected void buildAppearance(ContentWriter cr) throws PDFException {
		// The border is omitted for typewriters, and also when there is neither a stroke width nor
		// a fill. Text is added afterwards, so it paints over the fill.
		if (!isIntentTypeWriter() && (getStroke().getLineWidth() > 0 || getInternalColor() != null)) {
			addBorderOperators(cr);
		}

		addTextOperators(cr);
	}

	/**
	 * Add the border operators for this annotation to the provided ContentWriter.
	 *
	 * @param cr
	 * @throws PDFException
	 */
	void addBorderOperators(ContentWriter cr) throws PDFException {
		// The stroke uses the border color and the fill uses the annotation color. The fill goes
		// first so that the outline is drawn over its edge.
		cr.setStrokeColor(getBorderColor());
		cr.setFillColor(getColor());
		cr.setStroke(getStroke());
		cr.setLineWidth(getStroke().getLineWidth());
		if (getInternalColor() != null) {
			cr.fill(toAppearanceShape(borderShape));
		}

		// A zero line width emits no stroke at all, which leaves only the fill, if there is one.
		if (getStroke().getLineWidth() != 0) {
			cr.stroke(toAppearanceShape(borderShape));
		}
	}

	/**
	 * Add the text operators to the provided ContentWriter.
	 *
	 * @param cr
	 * @throws PDFException
	 */
	void addTextOperators(ContentWriter cr) throws PDFException {
		// Emits, in order, a clip, an optional rotation, the font selection, the text color and
		// one positioned text item per wrapped line.
		ContentStream content = cr.getContentStream();

		// Create a clipping rectangle for the text.
		double height = bounds.height;
		double width = bounds.width;
		int borderPad = 1;
		// The pad is the border width plus four units per cloud intensity. For example, width 1
		// and intensity 2 give 9. borderPad trims one more unit, except for typewriters.
		double xPad = borderWidth + cloudIntensity * 4;
		if (isIntentTypeWriter()) {
			borderPad = 0;
		}

		// Set the clip rect.
		double x = xPad;
		double y = xPad;
		// For example, a 200x100 rectangle with xPad 1 and borderPad 1 gives a clip of
		// (1,1,197,97).
		double w = getRectangle().getWidth() - (2 * xPad + borderPad);
		double h = getRectangle().getHeight() - (2 * xPad + borderPad);

		Shape clip = new Rectangle2D.Double(x, y, w, h);
		clip = toAppearanceShape(clip);
		content.clip(clip);

		// Use the rotated size when the text is rotated.
		if (getRotation() != 0) {
			// Rotated text is laid out in the rotated frame. The width and height come from the
			// rotated size, and the same transform is emitted as a cm operator before the text.
			RotatedBounds transform = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());
			height = Math.abs(transform.size.getY());
			width = Math.abs(transform.size.getX());

			content.transform(transform.transform, "cm");
		}

		// Set up font.
		int fontID = StandardFonts.getFontId(font.getName());
		// The font resource is looked up by standard font id with WinAnsiEncoding. The same
		// resource is used to encode every batched line.
		FontResource fontResource = resources.getFontCache().getFont(fontID, "WinAnsiEncoding");

		cr.setFont(fontResource);
		// Sets the fill color that the text is painted with from the components of textColor.
		content.addOperator("rg", textColor.getColorComponents(null));

		// Draw the text
		float ascent = getAscent();
		// The value is the line advance, ascent plus descent. For example, ascent 9 and descent 3
		// advance 12 per line.
		float fontWidth = ascent + getDescent();
		Vector textToDraw = getLines();
		if (textToDraw != null && textToDraw.size() > 0) {
			float textHeight = fontWidth * textToDraw.size();
			// By default the first baseline sits one ascent below the top pad. With height 100,
			// xPad 1 and ascent 9, it is at 90.
			double verticalLocation = height - xPad - ascent;

			// With three lines of 12 (textHeight 36): value 4 gives 1+36-9=28, so the last
			// baseline is at 4, and value 1 gives (100+36)/2-9=59.
			if (alignVertical == 4) {
				verticalLocation = xPad + textHeight - ascent;
			}
			else if (alignVertical == 1) {
				verticalLocation = (height + textHeight) / 2 - ascent;
			}
			List<ContentStream.TextItem> tjOperators = new Vector<ContentStream.TextItem>();
			String textToDrawLine;
			for (int textToDrawCntr = 0; textToDrawCntr < textToDraw.size(); textToDrawCntr++) {
				textToDrawLine = (String)textToDraw.get(textToDrawCntr);
				double lineWidth = font.getWidth(textToDrawLine.toCharArray(), measurer);
				double horizontalLocation;
				// With width 200, xPad 1 and a line width of 50, right alignment starts at 148,
				// center at 75 and left at 2. Centering ignores the pad.
				if(alignHorizontal == 2){
					horizontalLocation = width - xPad - lineWidth - 1;
				}else if(alignHorizontal == 1){
					horizontalLocation = (width - lineWidth) / 2;
				}else{
					horizontalLocation = 1 + xPad;
				}

				// Lines that TextEncoder can fully encode are collected and shown together at the
				// end. Any other line is written immediately by drawLine, so those operators come
				// before the batch in the stream.
				if (TextEncoder.getInstance().encode(textToDrawLine, true) != null) {
					ContentStream.TextItem tjOp = content.new TextItem();
					tjOp.fontName = cr.getFontResourceName(fontResource.getFontObject());
					tjOp.fontSize = font.getSize();
					tjOp.text = fontResource.encode(textToDrawLine, false);
					tjOp.transform = AffineTransform.getTranslateInstance(horizontalLocation, verticalLocation);
					tjOperators.add(tjOp);
				} else {
					drawLine(textToDrawLine, new Point2D.Double(horizontalLocation, verticalLocation), cr, fontResource);
				}

				// Every line moves down by one line advance, whichever path drew it.
				verticalLocation -= fontWidth;
			}

			content.showText(tjOperators);
		}
	}

	@SuppressWarnings("unchecked")
	void drawLine(String text, Point2D location, ContentWriter cr, FontResource fontResource) throws PDFException {
		Font javaFont = createFont();
		AffineTransform yFlip = new AffineTransform(1, 0, 0, -1, 0, 0);
		Point2D transformedLocation = new Point2D.Double();
		yFlip.transform(location, transformedLocation);
		double tmpCurrentXOffset = transformedLocation.getX();
		double tmpCurrentYOffset = transformedLocation.getY();

		// The render context carries the flip, with antialiasing and fractional metrics on, so
		// measured widths and outlines use the same flipped space.
		FontRenderContext frc = new FontRenderContext(yFlip, true, true);

		// Check to see if the text is mixed LTR and RTL
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);

		// Purely left-to-right text is split into runs. Runs of type 0 become text operators, and
		// the other runs become outlines.
		if (!bidi.isMixed() && !bidi.isRightToLeft()) {
			// left to right: encodable runs as text, the others as glyph outlines
			int offset = 0;

			Vector<EncodedRun> runs = TextEncoder.getInstance().splitRuns(text);
			for (int runCntr = 0; runCntr < runs.size(); runCntr++) {
				EncodedRun curRun = runs.get(runCntr);

				if (curRun.getType() == 0) {
					List operatorsVector = new Vector<ContentStream.TextItem>(1);
					ContentStream.TextItem curTjOp = cr.getContentStream().new TextItem();
					curTjOp.fontName = cr.getFontResourceName(fontResource.getFontObject());
					curTjOp.fontSize = font.getSize();
					curTjOp.text = curRun.getEncoded();
					// Text operators use the unflipped PDF y, while outlines use the flipped
					// offset and are flipped back by the path iterator.
					curTjOp.transform = AffineTransform.getTranslateInstance(tmpCurrentXOffset, location.getY());
					operatorsVector.add(curTjOp);
					cr.getContentStream().showText(operatorsVector);

					// Advances x by the Java font's width for the same characters. This relies on
					// each run's encoded length equalling its character count.
					tmpCurrentXOffset += javaFont.getStringBounds(text.substring(offset, offset + curRun.getEncoded().length), frc).getWidth();
					offset += curRun.getEncoded().length;
				} else {
					GlyphVector glyphVector = javaFont.createGlyphVector(frc, text.substring(offset, offset + curRun.getEncoded().length));
					Shape glyphOutline = glyphVector.getOutline((float) tmpCurrentXOffset, (float) tmpCurrentYOffset);
					// The outline is iterated through yFlip to return it to PDF coordinates, and
					// it is filled with the f operator.
					cr.getContentStream().addPath(glyphOutline.getPathIterator(yFlip), "f");
					tmpCurrentXOffset += glyphVector.getLogicalBounds().getWidth();
					offset += curRun.getEncoded().length;
				}
			}
		} else if (!bidi.isRightToLeft()) { // mixed
			// Mixed-direction text is drawn as outlines only. Each bidi run is taken in index
			// order and laid out in its own direction.
			int bidirectionalRunCount = bidi.getRunCount();
			for (int cntr = 0; cntr < bidirectionalRunCount; cntr++) {
				int runStart = bidi.getRunStart(cntr);
				int runLimit = bidi.getRunLimit(cntr);
				int charBidiDirection = Bidi.DIRECTION_LEFT_TO_RIGHT;
				// Odd embedding levels are laid out right to left.
				if (bidi.getRunLevel(cntr) % 2 == 1) {
					charBidiDirection = Bidi.DIRECTION_RIGHT_TO_LEFT;
				}

				GlyphVector glyphVector = javaFont.layoutGlyphVector(frc, text.toCharArray(), runStart, runLimit, charBidiDirection);
				Shape glyphOutline = glyphVector.getOutline((float) tmpCurrentXOffset, (float)tmpCurrentYOffset);
				cr.getContentStream().addPath(glyphOutline.getPathIterator(yFlip), "f");
				tmpCurrentXOffset += glyphVector.getLogicalBounds().getWidth();
			}
		} else {
			// Fully right-to-left text is laid out as one glyph vector across the whole line.
			GlyphVector glyphVector = javaFont.layoutGlyphVector(frc, text.toCharArray(), 0, text.length(), Bidi.DIRECTION_RIGHT_TO_LEFT);
			Shape glyphOutline = glyphVector.getOutline((float) tmpCurrentXOffset, (float)tmpCurrentYOffset);
			cr.getContentStream().addPath(glyphOutline.getPathIterator(yFlip), "f");
			tmpCurrentXOffset += glyphVector.getLogicalBounds().getWidth();
		}
	}

	/**
	 * Maps the PDF font to a logical Java family by name prefix: Courier maps to monospaced, Times
	 * to serif and anything else to sansserif. Style comes from the font name, and the size is
	 * truncated, so 10.5 becomes 10.
	 */
	private Font createFont() {
		String fontName = font.getName();

		int jFontStyle = 0;
		if (isBold()) {
			jFontStyle |= Font.BOLD;
		}

		if (isItalic()) {
			jFontStyle |= Font.ITALIC;
		}

		Font javaFont;
		if (fontName.matches("Courier.*"))
			javaFont = new Font("monospaced", jFontStyle, (int)font.getSize());
		else if (fontName.matches("Times.*"))
			javaFont = new Font("serif", jFontStyle, (int)font.getSize());
		else
			javaFont = new Font("sansserif", jFontStyle, (int)font.getSize());
		return javaFont;
	}

	/**
	 * Create the border Shape for this annotation based on the border
	 * rectangle and the border style.
	 *
	 * @return
	 */
	protected Shape createBorderShape() {
		GeneralPath gp = new GeneralPath();
		Rectangle2D rect = borderRect;

		// The cloudy style ('C') insets the rectangle by four units per intensity on each side.
		// For example, (1,1,98,48) with intensity 1 becomes (5,5,90,40). Each edge is then traced
		// with addCloudSegment.
		if (borderStyle == 'C') {
			// Cloudy border style.
			double llx = rect.getMinX();
			double lly = rect.getMinY();
			double w = rect.getWidth();
			double h = rect.getHeight();
			llx += cloudIntensity * 4;
			lly += cloudIntensity * 4;
			w -= (cloudIntensity * 4) * 2;
			h -= (cloudIntensity * 4) * 2;

			Vertices bsVertices = new Vertices();
			bsVertices.addVertex(llx, lly);
			bsVertices.addVertex(llx + w, lly);
			bsVertices.addVertex(llx + w, lly + h);
			bsVertices.addVertex(llx, lly + h);

			if (bsVertices.getVertexCount() > 0) {
				Point2D lastPt = bsVertices.getVertex(0);
				// Repeating the first vertex lets the loop's last iteration draw the closing edge
				// back to the start. The extra vertex is removed after the loop.
				bsVertices.addVertex(lastPt.getX(), lastPt.getY());

				gp.moveTo((float) lastPt.getX(), (float) lastPt.getY());
				for (int pathCntr = 1; pathCntr < bsVertices.getVertexCount(); pathCntr++) {
					Point2D prevPt = bsVertices.getVertex(pathCntr - 1);
					Point2D currentPt = bsVertices.getVertex(pathCntr);
					double x2 = (float) currentPt.getX();
					double y2 = (float) currentPt.getY();

					addCloudSegment((float) prevPt.getX(), x2, (float) prevPt.getY(), y2, gp, 0, 0, bsVertices, pathCntr - 1);
				}

				bsVertices.removeVertex(bsVertices.getVertexCount() - 1);
			}
		} else {
			// Without corner arcs, the returned shape is the borderRect object itself.
			if (cornerArcWidth == 0 && cornerArcHeight == 0) {
				return rect;
			} else {
				return new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), cornerArcWidth, cornerArcHeight);
			}
		}

		return gp;
	}

	/**
	 * Get the x-coordinate where the line should start.
	 *
	 * @param textLineLength
	 * @return
	 */
	public float getLineStartX(double textLineLength) {
		float start = 0;

		double boundsWidth = bounds.width;
		if (getRotation() != 0) {
			RotatedBounds tri = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getRectangle());
			boundsWidth = Math.abs(tri.size.getX());
		}

		double xPad = borderWidth + cloudIntensity * 4;
		if (alignHorizontal == 2) {
			start = (float) (boundsWidth - xPad - textLineLength - 1);
		} else if (alignHorizontal == 1) {
			start = (float) ((boundsWidth - textLineLength) / 2);
		} else {
			// Default to left (includes full justify)
			start = (float) (1 + xPad);
		}

		return start;
	}

	/**
	 * i is a line count. For example, with height 100, three lines of 12 and xPad 1, alignment 1
	 * gives 32, alignment 4 gives 63 and any other value gives 2.
	 */
	public float getLineStartY(int i) {
		float start = 0;

		float ascent = getAscent();
		float descent = getDescent();
		float textLineHeight = ascent + descent;
		double boundsHeight = bounds.height;
		if (getRotation() != 0) {
			RotatedBounds tri = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getRectangle());
			boundsHeight = Math.abs(tri.size.getY());
		}

		float textHeight = textLineHeight * i;
		double xPad = borderWidth + cloudIntensity * 4;
		if (alignVertical == 1) {
			start = (float) ((boundsHeight - textHeight)) / 2.0f;
		} else if (alignVertical == 4) {
			start = (float) (boundsHeight - xPad - textHeight);
		} else {
			start = 1 + (float) xPad;
		}

		return start;
	}

	/**
	 * Apply the values from an FDF data object.
	 *
	 * @param xfdf
	 * @param dict
	 */
	protected static void applyFdfFields(XmlElement xfdf, PdfDictionary dict) {
		// Set the subtype of this annotation.
		dict.put("Subtype", new PdfName("FreeText"));

		// Set the justification of the text.
		String justStr = xfdf.getAttribute("justification");
		if (ColorUtil.equalsIgnoreCase(justStr, "right")) {
			dict.put("Q", new PdfNumber(2));
		} else if (ColorUtil.equalsIgnoreCase(justStr, "center")) {
			dict.put("Q", new PdfNumber(1));
		} else {
			dict.put("Q", new PdfNumber(0));
		}

		// Set if this annotation is a typewriter or a text box.
		if (ColorUtil.equalsIgnoreCase(xfdf.getAttribute("IT"), "FreeTextTypewriter")) {
			dict.put("IT", new PdfName("FreeTextTypewriter"));
		}

		// Set if this annotation is a callout and the callout points.
		if (xfdf.getAttribute("callout") != null) {
			// The callout attribute is converted to a CL number array, and the line ending is
			// always set to OpenArrow.
			dict.set("CL", PdfValueUtils.toNumberArray(xfdf.getAttribute("callout")));
			dict.put("LE", new PdfName("OpenArrow"));
		}

		// Set the padding for the callout box.
		String fringe = xfdf.getAttribute("fringe");
		try {
			if (fringe != null) {
				// A comma-separated fringe such as "1,2,3,4" becomes the RD array [1 2 3 4]. If
				// parsing fails, the exception is caught before the put, so RD is not written, and
				// the trace is printed only in debug mode.
				PdfArray rect = new PdfArray();
				StringTokenizer st = new StringTokenizer(fringe, ",");
				while (st.hasMoreElements()) {
					String str = (String) st.nextToken();
					if (str != null) {
						rect.add(new PdfNumber(ColorUtil.toDouble(str.trim())));
					}
				}

				dict.put("RD", rect);

			}
		} catch (Throwable e) {
			if (Logger.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the string wrapped into a vector of lines
	 *
	 * @param str
	 * @param fontSizes
	 *            passed on to the text wrapper, may be null
	 *
	 * @return lineVector the vector of String that represent the text
	 */
	public Vector<String> wrapText(String str, Vector<Integer> fontSizes) {
		// Wraps to getWrapWidth using the current font, and passes fontSizes through unchanged.
		Vector<String> rtrnVector = textWrapper.wrap(str, getWrapWidth(), fontSizes, getAppearanceFont());
		return rtrnVector;
	}

	public SizedFont getAppearanceFont() {
		return font;
	}

	/**
	 * Line breaks depend on font metrics, so the wrapper is reset. DS and DA are then rewritten,
	 * which dereferences the font, so newFont must not be null.
	 */
	public void setAppearanceFont(SizedFont newFont) {
		font = newFont;
		invalidateCaches();
		textWrapper.reset();
		updateFontString();
		updateDefaultAppearance();
	}

	/**
	 * Returns the name of the font the user has set for this FreeText
	 * annotation.
	 */
	@Override
	public String getFontName() {
		if (font != null) {
			return font.getName();
		}

		return null;
	}

	/**
	 * Returns the font size the user has set for this FreeText annotation.
	 */
	@Override
	public float getFontSize() {
		if (font != null) {
			return font.getSize();
		}

		return 0;
	}

	@Override
	public void setPDFFont(String fontName, float fontSize) {
		if (resources != null) {
			try {
				int fontID = StandardFonts.getFontId(fontName);
				// The standard font id is resolved with WinAnsiEncoding and scaled to fontSize. On
				// a PDFException the error is logged and the previous font stays in place.
				SizedFont javaFont = resources.getFontCache().getFont(fontID, "WinAnsiEncoding").getFont().deriveFont(fontSize);
				setAppearanceFont(javaFont);
			} catch (PDFException e) {
				Logger.log(e);
			}

		}
	}

	/**
	 * Create the font string that is applied to the Default Style field
	 */
	private void updateFontString() {
		// Builds a CSS-like font entry that FONT_PATTERN matches again on the next update. For
		// example, "Helvetica-BoldOblique" at 12.5 becomes "font: bold italic Helvetica 12pt".
		String fontString = null;
		StringBuffer pdfFontString;

		if (font.isStandardFont()) {
			pdfFontString = new StringBuffer();
			pdfFontString.append("font: ");

			String name = font.getName();

			if (name.indexOf("Bold") > -1) {
				pdfFontString.append("bold ");
			}

			if (name.indexOf("Italic") > -1 || name.indexOf("Oblique") > -1) {
				pdfFontString.append("italic ");
			}

			int dash = name.indexOf("-");
			if (dash != -1) {
				pdfFontString.append(name.substring(0, dash));
			} else {
				pdfFontString.append(name);
			}

			pdfFontString.append(" " + (int) font.getSize() + "pt");
			fontString = pdfFontString.toString();
		} else {
			// Non-standard fonts keep their full name and get no style words.
			fontString = "font: " + font.getName() + " " + (int) font.getSize() + "pt";
		}

		updateStyleEntry(fontString, FONT_PATTERN);
	}

	/**
	 * Finds a font based on the PDF font name, size and style specified.
	 * Tries the standard Type1 fonts first, then the AcroForm resources.
	 *
	 * @param fontName
	 *            The PDF name for the font
	 * @param size
	 *            The requested font size
	 * @param fontStyle
	 *            The requested bold (1) and italic (2) flags
	 * @return The font of the requested size, or null if it cannot be found.
	 */
	private SizedFont findFont(String fontName, float size, int fontStyle) throws PDFException {
		// Tries a standard Type1 font first, then the AcroForm font dictionary with the same name.
		// Returns null when neither applies.
		SizedFont result = null;

		// Try to match a standard Type1 font based on the font name and style
		String stdFontName = getStandardFontName(fontName, fontStyle);

		if( stdFontName != null ) {
			int fontID = StandardFonts.getFontId(stdFontName);
			FontResource fontResource = resources.getFontCache().getFont(fontID, "WinAnsiEncoding");
			result = fontResource.createFont(size);
		} else {
			// No standard font matches; look the font name up in the AcroForm resources.
			AcroFormImpl acro = (AcroFormImpl) resources.getDocument().getAcroForm();
			if( acro != null ) {
				PdfDictionary fontDict = acro.getFontDictionary(fontName);
				if (fontDict != null) {
					result = resources.loadFont(fontDict, size, null);
				}
			}
		}

		return result;
	}

	/**
	 * Determine the name of a standard Type1 font based on a font name and
	 * style.
	 *
	 * @param fontName
	 *            base font name
	 * @param fontStyle
	 *            bold (1) and italic (2) flags
	 * @return Name of a standard Type1 font that is close to the specifications
	 *         or null if none matches
	 */
	public static String getStandardFontName(String fontName, int fontStyle) {
		// Bit 1 means bold and bit 2 means italic, matching Font.BOLD and Font.ITALIC. For
		// example, ("Times", 3) gives "Times-BoldItalic". Symbol and ZapfDingbats ignore the
		// style, and any other name gives null.
		String stdFontName = null;

		// Compare the base font name to standard Courier font names
		if( ColorUtil.isEqual(fontName, COURIER) ) {
			if( (fontStyle & 3) == 3 ) {
				stdFontName = "Courier-BoldOblique";
			} else if( (fontStyle & 1) == 1 ) {
				stdFontName = "Courier-Bold";
			} else if( (fontStyle & 2) == 2 ) {
				stdFontName = "Courier-Oblique";
			} else {
				stdFontName = COURIER;
			}
		}
		// Compare the base font name to standard Times fonts names
		else if( ColorUtil.isEqual(fontName, TIMES_NEW_ROMAN) || ColorUtil.isEqual(fontName, "Times") ) {
			if( (fontStyle & 3) == 3 ) {
				stdFontName = "Times-BoldItalic";
			} else if( (fontStyle & 1) == 1 ) {
				stdFontName = "Times-Bold";
			} else if( (fontStyle & 2) == 2 ) {
				stdFontName = "Times-Italic";
			} else {
				stdFontName = "Times-Roman";
			}
		}
		// Compare the base font name to standard Helvetica fonts names
		else if( ColorUtil.isEqual(fontName, HELVETICA) ) {
			if( (fontStyle & 3) == 3 ) {
				stdFontName = "Helvetica-BoldOblique";
			} else if( (fontStyle & 1) == 1 ) {
				stdFontName = "Helvetica-Bold";
			} else if( (fontStyle & 2) == 2 ) {
				stdFontName = "Helvetica-Oblique";
			} else {
				stdFontName = HELVETICA;
			}
		}
		// Compare the base font name to non-latin standard Type1 fonts names
		else if( ColorUtil.isEqual(fontName, "Symbol") ) {
			stdFontName = "Symbol";
		} else if( ColorUtil.isEqual(fontName, "ZapfDingbats") ) {
			stdFontName = "ZapfDingbats";
		}

		return stdFontName;
	}

	public boolean isBold() {
		// Bold is decided only by "Bold" appearing in the font name. isItalic likewise checks for
		// "Italic" or "Oblique".
		if (getAppearanceFont().getName().indexOf("Bold") != -1) {
			return true;
		}

		return false;
	}

	public boolean isItalic() {
		if (getAppearanceFont().getName().indexOf("Italic") != -1 || getAppearanceFont().getName().indexOf("Oblique") != -1) {
			return true;
		}

		return false;
	}

	/**
	 * Update the style entry in the Default Style field using the supplied regex pattern.
	 *
	 * @param newStyle
	 * @param pattern
	 */
	private void updateStyleEntry(String newStyle, Pattern pattern) {
		// Update the Default Style entry.
		PdfObject defStyle = getDictionary().getValue("DS");

		// Replaces the first match of pattern inside DS, or appends "; " and the new entry when
		// there is no match. For example, "font: Helvetica 12pt" with a new color becomes "font:
		// Helvetica 12pt; color:#FF0000". A missing or non-string DS is replaced by the new entry
		// alone.
		String ds = null;
		if (defStyle != null && defStyle instanceof PdfString) {
			String defStyleStr = ((PdfString) defStyle).getText();

			Matcher m = pattern.matcher(defStyleStr);

			if (m.find()) {
				ds = defStyleStr.substring(0, m.start()) + newStyle + defStyleStr.substring(m.end());
			} else {
				ds = defStyleStr + "; " + newStyle;
			}
		} else {
			ds = newStyle;
		}

		dictionary.set("DS", new PdfString(ds));
	}

	@Override
	public Color getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(Color newTextColor) {
		textColor = newTextColor;
		invalidateCaches();

		// Produces "color:#RRGGBB", which COLOR_PATTERN matches, so repeated calls replace the
		// entry rather than appending another.
		String newColorString = "color:" + toHexColor(newTextColor);

		updateStyleEntry(newColorString, COLOR_PATTERN);
	}

	/**
	 * Each channel is padded to two uppercase hex digits, and alpha is ignored. For example,
	 * (255,0,128) gives "#FF0080".
	 */
	private String toHexColor(Color color) {
		String rtrnStr = "#";
		String tmpStr = "";
		tmpStr = Integer.toHexString(color.getRed()).toUpperCase();
		if (tmpStr.length() < 2)
			tmpStr = "0" + tmpStr;
		rtrnStr += tmpStr;

		tmpStr = Integer.toHexString(color.getGreen()).toUpperCase();
		if (tmpStr.length() < 2)
			tmpStr = "0" + tmpStr;
		rtrnStr += tmpStr;

		tmpStr = Integer.toHexString(color.getBlue()).toUpperCase();
		if (tmpStr.length() < 2)
			tmpStr = "0" + tmpStr;
		rtrnStr += tmpStr;

		return rtrnStr;
	}

	@Override
	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	public void setBorderColor(Color newBorderColor) {
		borderColor = newBorderColor;
		invalidateCaches();
		// The DA color operator comes from the border color, so DA is rebuilt on every change.
		updateDefaultAppearance();
	}

	private void updateDefaultAppearance() {
		// Channels are divided by 255. For example, red at Helvetica 12 gives "1.0 0.0 0.0 rg
		// /Helvetica 12 Tf". With no border color, only the font part is written, with a leading
		// space.
		StringBuffer daStringBuffer = new StringBuffer();

		if (borderColor != null) {
			double redVal = borderColor.getRed() / 255.0;
			double greenVal = borderColor.getGreen() / 255.0;
			double blueVal = borderColor.getBlue() / 255.0;
			daStringBuffer.append(redVal + " " + greenVal + " " + blueVal + " rg");
		}

		daStringBuffer.append(" /" + font.getName() + " " + (int) font.getSize() + " Tf");

		dictionary.set("DA", new PdfString(daStringBuffer.toString()));
	}

	@Override
	public Rectangle2D.Double getBorderRect() {
		return borderRect;
	}

	@Override
	public void setBorderRect(Rectangle2D.Double newBorderRect) {
		// Stores the rectangle as given without rebuilding borderShape or the caches. revalidate
		// rebuilds the rectangle from the bounds.
		borderRect = newBorderRect;
	}

	/**
	 * Set the width of the border.
	 *
	 * @param newBorderWidth
	 */
	@Override
	public void setBorderWidth(double newBorderWidth) {
		super.setBorderWidth(newBorderWidth);
		// revalidate recomputes borderRect and borderShape for the new width. BS gets the width
		// clamped at 0, so a negative value is written as 0.
		revalidate();

		if (dictionary != null) {
			dictionary.set("BS", PdfValueUtils.toBorderStyle(new BasicStroke((float) Math.max(0, newBorderWidth))));
		}
	}

	public synchronized Vector<String> getLines() {
		// Rewraps the current contents on every call. Synchronized, like revalidate, which resets
		// the same wrapper.
		Vector<String> lines = wrapText(getContents(), null);

		lineCount = lines.size();

		return lines;
	}

	public Rectangle2D getRequiredBounds(double width) {

		Vector<String> lines = new Vector<String>();
		// Hard line breaks are CRLF, CR or LF. The widest of these lines sets the starting width.
		String[] initialLines = getContents().split("(\r\n)|\r|\n");
		lines.addAll(Arrays.asList(initialLines));

		double truncWidth = 0;
		FontMeasurer fM = new FontMeasurer();
		for (Iterator<String> iter = lines.iterator(); iter.hasNext();) {

			String line = iter.next();
			double lineWidth = font.getWidth(line.toCharArray(), fM);
			truncWidth = Math.max(lineWidth, truncWidth);
		}

		// wrap the new width to see if the number of lines changes
		truncWidth = Math.min( truncWidth, width*.90 ) + 2 * (1 + borderWidth) + 1;
		Vector<String> truncLines = textWrapper.wrap(getContents(), truncWidth, null,
						getAppearanceFont());
		int truncLineCount = truncLines.size();
		// The height is lines times line height plus the border on both sides. For example, three
		// lines of 14 with a border of 1 give 44.
		double newHeight = font.getLineHeight() * truncLineCount + 2 * (borderWidth);
		Rectangle2D newBounds = null;
		// Width and height are swapped for any rotation that is not a multiple of 180, such as 90
		// or 45. The rectangle's origin is kept.
		if (getRotation() % 180 != 0) {
			newBounds = new Rectangle2D.Double(getRectangle().getX(), getRectangle().getY(), newHeight, truncWidth);
		} else {
			newBounds = new Rectangle2D.Double(getRectangle().getX(), getRectangle().getY(), truncWidth, newHeight);
		}
		return newBounds;
	}

	/**
	 * Get the width at which the text wraps.
	 */
	protected float getWrapWidth() {

		// The width comes from the bounds, rotated by the negated angle when rotation is set.
		double boundsWidth = bounds.width;
		if (getRotation() != 0) {
			boundsWidth = Math.abs(ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), bounds).size.getX());
		}

		float wrapWidth;
		// Typewriters skip the extra unit per side. For example, width 200, border 1 and no cloud
		// give 198 for a typewriter and 196 for a text box.
		if (isIntentTypeWriter()) {
			wrapWidth = (float) (boundsWidth - 2 * (borderWidth + cloudIntensity * 4));
		} else {
			wrapWidth = (float) (boundsWidth - 2 * (1 + borderWidth + cloudIntensity * 4));
		}

		return wrapWidth;
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(int newRotation) {
		rotation = newRotation;

		// Rotate is written only for non-zero values and removed otherwise, so 0 leaves no entry
		// behind.
		if (rotation != 0) {
			dictionary.set("Rotate", new PdfNumber(newRotation));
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

		// A null intent changes the field but leaves any existing IT entry in the dictionary
		// untouched.
		if (dictionary != null && intent != null) {
			dictionary.set("IT", new PdfName(intent));
		}
	}

	@Override
	public boolean isIntentTypeWriter() {
		// The comparison ignores case, so any casing of FreeTextTypewriter counts.
		return ColorUtil.equalsIgnoreCase(intent, "FreeTextTypewriter");
	}

	@Override
	protected XmlElement createFdfData() throws PDFException {
		XmlElement xfdfObj = new XmlElement("freetext");

		// Justification
		int just = getAlignHorizontal();
		// The inverse of the justification mapping in applyFdfFields: 2 gives right, 1 gives
		// center and anything else gives left.
		if (just == 2)
			xfdfObj.setAttribute("justification", "right");
		else if (just == 1)
			xfdfObj.setAttribute("justification", "center");
		else
			xfdfObj.setAttribute("justification", "left");

		// intent
		if (isIntentTypeWriter())
			xfdfObj.setAttribute("IT", "FreeTextTypewriter");

		if (dictionary != null) {
			// fringe
			PdfArray fringe = (PdfArray) dictionary.get("RD");
			// Fringe is exported only when RD has at least four entries. The first four numbers
			// are formatted and joined with commas, and getAs casts each to PdfNumber.
			if (fringe != null && fringe.size() >= 4) {
				String dashOn = PdfValueUtils.NUMBER_FORMAT.format(fringe.getAs(0, PdfNumber.class).getValue());
				String dashOff =PdfValueUtils.NUMBER_FORMAT.format(fringe.getAs(1, PdfNumber.class).getValue());
				String dashOn2 = PdfValueUtils.NUMBER_FORMAT.format(fringe.getAs(2, PdfNumber.class).getValue());
				String dashOff2 = PdfValueUtils.NUMBER_FORMAT.format(fringe.getAs(3, PdfNumber.class).getValue());
				xfdfObj.setAttribute("fringe", dashOn + "," + dashOff + "," + dashOn2 + "," + dashOff2);
			}
		}

		return xfdfObj;
	}

	@Override
	public String getDisplayName() {
		if (isIntentTypeWriter())
			return Localizer.bundle.getString("Typewriter");

		return Localizer.bundle.getString("TextBox");
	}

	public static FreeTextAnnotation createFromDictionary(double zoom, PdfDictionary dict, AnnotationResources resources) {
		// The dictionary is used only to choose the class. Only an exact "FreeTextCallout" name
		// gives the callout subclass, and a read error counts as no intent. The returned object
		// still has to be loaded.
		String intent = null;
		try {
			if (dict != null) {
				PdfObject itObj = dict.get("IT");

				if (itObj instanceof PdfName) {
					intent = ((PdfName) itObj).getName();
				}
			}
		} catch (PDFException e) {
			if (Logger.isDebug())
				e.printStackTrace();
		}

		if (!ColorUtil.isEmpty(intent) && intent.equals("FreeTextCallout"))
			return new FreeTextCallout(zoom, resources);

		return new FreeTextAnnotation(zoom, resources);
	}

	public int getTypeCode() {
		return 1;
	}

	@Override
	public void setInternalColor(Color newColor) {
		// The internal color is the annotation color, which addBorderOperators uses as the fill.
		setColor(newColor);
	}

	@Override
	public Color getInternalColor() {
		return getColor();
	}

	@Override
	public Vector<AnnotationIntent.IntentType> getAllowedIntents() {
		if(isIntentTypeWriter())
			return typewriterIntents;
		
		return textBoxIntents;
	}

	@Override
	public String getContents() {
		return contents;
	}

	public double measureText(String fetchStr, Graphics2D g){
		// Fully encodable text is measured with the PDF font. Otherwise each character is measured
		// on its own, with the PDF font if it encodes and with the Java font in g's render context
		// if not.
		if (TextEncoder.getInstance().encode(fetchStr, true) != null){
			return getAppearanceFont().getWidth(fetchStr.toCharArray(), measurer);
		}else{
			FontRenderContext fCtx = g.getFontRenderContext();
			double tmpLineXOffset = 0;

			for (int fetchStrCntr = 0; fetchStrCntr < fetchStr.length(); fetchStrCntr++) {
				String curCharStr = String.valueOf(fetchStr.charAt(fetchStrCntr));
				if (TextEncoder.getInstance().encode(curCharStr,
								true) != null) {
					tmpLineXOffset += getAppearanceFont()
									.getWidth(curCharStr.toCharArray(), measurer);
				} else {
					tmpLineXOffset += createFont().getStringBounds(
									curCharStr, fCtx).getWidth();
				}
			}
			return tmpLineXOffset;
		}
	}

	@Override
	public String getTypeName() {
		// A set intent, such as FreeTextTypewriter, takes precedence over the parent's type name.
		if(intent != null){
			return intent;
		}
		return super.getTypeName();
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	protected void loadFields(PdfDictionary dict, ResourceSet parentResources, AnnotationContext annotContext, double annotScale) throws PDFException {
		// Access justification string.
		PdfObject obj = dict.get("Q");
		// Q and Rotate are read through ColorUtil.toInt and stored directly, without the
		// dictionary writes the setters do.
		alignHorizontal = ColorUtil.toInt(obj);

		// Access rotation.
		obj = dict.get("Rotate");
		rotation = ColorUtil.toInt(obj);

		// Access the intent of the free text annotation, normalizing the case
		// of "FreeTextTypewriter".
		String localIntent = null;
		if (dict.get("IT") != null && dict.get("IT") instanceof PdfName) {
			localIntent = ((PdfName) dict.get("IT")).toString();
			// A typewriter intent in the wrong case is normalized to "FreeTextTypewriter" and
			// written back to the dictionary.
			if (ColorUtil.equalsIgnoreCase("FreeTextTypewriter", localIntent) && !ColorUtil.isEqual("FreeTextTypewriter", localIntent)) {
				localIntent = "FreeTextTypewriter";
				dict.put("IT", new PdfName(localIntent));
			}
		}
		intent = localIntent;

		obj = dict.get("DA");
		if (obj != null) {
			ResourceSet myResources = null;
			if (getPage() != null) {
				myResources = getPage().getResourceSet();
			}
			// DA is parsed with the page resources when a page is known. Its values apply only
			// when the parsed color is an AWT Color.
			DefaultAppearanceParser textParser = new DefaultAppearanceParser(dict, myResources, resources, null);
			if (textParser.getColor() instanceof Color) {
				Color daColor = (Color) textParser.getColor();
				// DA sets both the border and the text color. DS, read afterwards, can override
				// the text color and font.
				borderColor = daColor;
				textColor = borderColor;
				daString = textParser.getText();
				float fontSize = textParser.getFontSize();
				// A size of 0 in DA falls back to 12.
				if (fontSize == 0) {
					fontSize = 12;
				}
				font = textParser.getFont().deriveFont(fontSize);
			}
		}

		obj = dict.get("DS");
		if (obj != null && obj instanceof PdfString) {
			String defaultStyle = ((PdfString) obj).getText();

			Matcher m = COLOR_PATTERN.matcher(defaultStyle);

			if (m.find()) {
				// The last six characters of the match are the hex digits. For example,
				// "color:#1A2B3C" gives (26,43,60).
				String colorString = defaultStyle.substring(m.end() - 6, m.end());
				textColor = new Color(Integer.parseInt(colorString.substring(0, 2), 16), Integer.parseInt(colorString.substring(2, 4), 16), Integer.parseInt(colorString.substring(4), 16));
			}

			m = FONT_PATTERN.matcher(defaultStyle);
			if (m.find()) {
				int colonIdx = defaultStyle.indexOf(':', m.start());
				if (colonIdx > -1 && colonIdx + 1 < m.end()) {
					// The text from the colon to the end of the match, for example "bold Helvetica
					// 12pt".
					String fontSt = defaultStyle.substring(colonIdx + 1, m.end()).trim();

					int fontStyle = 0;

					// Search for the word "italic" and remove it from the string
					Matcher strMatcher = Pattern.compile("(italic)").matcher(fontSt);
					// Matches lowercase only. The word and the character after it are removed only
					// when more text follows, and the italic flag is set.
					if (strMatcher.find() && strMatcher.end() + 1 < fontSt.length()) {
						fontStyle |= Font.ITALIC;
						fontSt = fontSt.substring(0, strMatcher.start()) + fontSt.substring(strMatcher.end() + 1);
					}

					// Search for the word "bold" and remove it from the string
					strMatcher = Pattern.compile("(bold)").matcher(fontSt);
					if (strMatcher.find() && strMatcher.end() + 1 < fontSt.length()) {
						fontStyle |= Font.BOLD;
						fontSt = fontSt.substring(0, strMatcher.start()) + fontSt.substring(strMatcher.end() + 1);
					}

					// The last space splits the name from the size. "Helvetica 12pt" gives
					// "Helvetica" and "12", which findFont turns into Helvetica-Bold when the bold
					// flag is set.
					int lastIndx = fontSt.lastIndexOf(' ');
					if (lastIndx > 0 && lastIndx < fontSt.length() - 1) {
						String fontName = fontSt.substring(0, lastIndx);
						String fontSize = fontSt.substring(lastIndx + 1).replaceAll("(pt)", "");

						SizedFont newFont = findFont(fontName, ColorUtil.toFloat(fontSize), fontStyle);
						// The DA font is kept when findFont finds no match.
						if (newFont != null) {
							font = newFont;
						}
					}
				}
			}

			m = ALIGN_PATTERN.matcher(defaultStyle);
			if (m.find()) {
				int colonIdx = defaultStyle.indexOf(':', m.start());
				if (colonIdx > -1 && colonIdx + 1 < m.end()) {
					String align = defaultStyle.substring(colonIdx + 1, m.end()).trim();

					// Only "center" and "right" are recognized. Any other word, such as "justify",
					// resets the alignment to 0.
					if (ColorUtil.equalsIgnoreCase(align, "center")) {
						alignHorizontal = 1;
					} else if (ColorUtil.equalsIgnoreCase(align, "right")) {
						alignHorizontal = 2;
					} else {
						alignHorizontal = 0;
					}
				}
			}
		}
	}

	@Override
	protected void postLoad(PdfDictionary dict, ResourceSet parentResources, AnnotationContext annotContext, double annotScale) throws PDFException {
		super.postLoad(dict, parentResources, annotContext, annotScale);
		// Once the bounds and border width are loaded, revalidate builds borderRect and
		// borderShape and resets the wrapper, before any drawing.
		revalidate();
	}
}
