package com.solvalio.pdf.annotations;

import com.solvalio.fonts.resources.FontResources;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.editable.TextEditableAnnotation;
import com.solvalio.pdf.fonts.loader.FontDescriptor;
import com.solvalio.pdf.fonts.loader.FontEncoder;
import com.solvalio.pdf.fonts.loader.GlyphMetrics;
import com.solvalio.pdf.fonts.loader.TextSegment;
import com.solvalio.pdf.fonts.loader.TextStyle;
import com.solvalio.pdf.stream.ContentBuilder;
import com.solvalio.pdf.stream.ContentBuilder.TextRun;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.PdfGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * This class is responsible for drawing rich-text-formatted text using StyledDocuments
 */
public abstract class RichTextPainter {

	// Critical sections indicator
	static String LOCK = "";

	private SimpleAttributeSet attributes;

	private AffineTransform transform;

	private int rotation;

	//string resource name
	String resourceName;

	public String getResourceName() {
		return resourceName;
	}

	public RichTextPainter(SimpleAttributeSet attribs) {
		attributes = attribs;
	}

	/**
	 * Draws the provided textString into the PdfGraphics, laying it out in viewBox and positioning it relative to destBox
	 * 
	 * @param pdfg
	 *            PdfGraphics to draw text into
	 * @param textString
	 *            String of text to be drawn
	 * @param destBox
	 *            Bounds used as the reference for the text location
	 * @param viewBox
	 *            Bounds in which the text views are laid out
	 * @param settings
	 *            TextSettings to be used to calculate text locations
	 */
	public void drawText(PdfGraphics pdfg, String textString, Rectangle2D destBox, Rectangle2D viewBox, TextSettings settings) {
		// One static lock serialises every painter, because rotation and transform are instance
		// fields that each call overwrites before it paints.
		synchronized (LOCK) {
			ContentBuilder content = pdfg.getContent();

			//Start the text marked content
			content.writeOperator("BMC", new PdfName("Tx"));

			//Start the text block
			content.beginText();

			//Apply the text matrix to the content stream.
			content.write(settings.getTransformOperator());

			//Create and set up the editor kit and styled document
			RichTextEditorKit kit = createEditorKit(pdfg.getResources().getFonts().getFontSet(), attributes);
			kit.setEnabled(true);
			RichTextDocument doc = null;
			try {
				doc = (RichTextDocument) kit.createDefaultDocument();
				// The bytes use the platform default charset. Empty input skips the read, leaving
				// an empty document.
				byte[] text = RichTextUtil.prepare(textString).getBytes();
				if (text.length > 0) {
					RichTextUtil.read(new ByteArrayInputStream(text), doc, 0);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			// Settings are attached only after the content is read in.
			doc.setSettings(settings);

			//Get the root element and build the view chain
			Element contentElement = doc.getDefaultRootElement();
			View contentView = kit.getViewFactory().create(contentElement);
			// Gives the root view a parent so that layout has a view to query above it.
			ElementView parent = new ElementView(contentElement, kit.getViewFactory());
			contentView.setParent(parent);

			//Get the target rotation
			rotation = ColorUtil.normalizeRotation(360 - settings.getRotation());

			//Get the text angle
			int textAngle = settings.getAngle();

			//If the text is single line, widen the bounds to fit the text
			Rectangle2D sizeBox = widenBounds(viewBox, settings);

			//Set the size of the content view, taking rotation into account
			if (textAngle % 180 == 0) {
				// At 0 or 180 degrees the box is used as is. At 90 or 270 width and height swap,
				// so text flows along the box's long side.
				contentView.setSize((float) sizeBox.getWidth(), (float) sizeBox.getHeight());
			} else {
				contentView.setSize((float) sizeBox.getHeight(), (float) sizeBox.getWidth());
			}

			//Calculate coordinates and initiate drawing across the text views.
			paintViews(pdfg, contentView, viewBox, destBox, settings);

			// This closes the beginText above. Everything paintViews writes falls between the two.
			content.endText();

			//Finish the marked content group
			content.writeSimpleOperator("EMC");
		}
	}

	/**
	 * Creates a View for the provided textString.
	 */
	public View createView(FontResources fontRes, String textString, Rectangle2D destBox, Rectangle2D viewBox, TextSettings settings) {
		// Same setup as drawText, but nothing is written to a content stream and the widened box
		// replaces viewBox.
		synchronized (LOCK) {

			//Create and set up the editor kit and styled document
			RichTextEditorKit kit = createEditorKit(fontRes, attributes);
			kit.setEnabled(true);
			RichTextDocument doc = null;
			try {
				doc = (RichTextDocument) kit.createDefaultDocument();
				byte[] text = RichTextUtil.prepare(textString).getBytes();
				if (text.length > 0) {
					RichTextUtil.read(new ByteArrayInputStream(text), doc, 0);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			doc.setSettings(settings);

			//Get the root element and build the view chain
			Element contentElement = doc.getDefaultRootElement();
			View contentView = kit.getViewFactory().create(contentElement);
			ElementView parent = new ElementView(contentElement, kit.getViewFactory());
			contentView.setParent(parent);

			//Get the target rotation
			rotation = ColorUtil.normalizeRotation(360 - settings.getRotation());

			//Get the text angle
			int textAngle = settings.getAngle();

			//If the text is single line, widen the bounds to fit the text
			viewBox = widenBounds(viewBox, settings);

			//Set the size of the content view, taking rotation into account
			if (textAngle % 180 == 0) {
				contentView.setSize((float) viewBox.getWidth(), (float) viewBox.getHeight());
			} else {
				contentView.setSize((float) viewBox.getHeight(), (float) viewBox.getWidth());
			}

			return contentView;
		}
	}


	/**
	 * If the settings are RichTextSettings with single line text, an editor
	 * and an unrotated view, this method will widen the view to fit the text
	 */
	Rectangle2D widenBounds(Rectangle2D viewBox, TextSettings settings) {
		// Widens only single-line rich text that has a live editor and a rotation of 0 or 180.
		if (settings instanceof RichTextSettings && !((RichTextSettings) settings).isMultiline() && ((RichTextSettings) settings).getAnnotation() != null && ((TextEditableAnnotation) ((RichTextSettings) settings).getAnnotation()).getEditor() != null && rotation % 180 == 0) {

			Document doc = ((TextEditableAnnotation) ((RichTextSettings) settings).getAnnotation()).getEditor().getDocument();

			try {
				// Measures the editor document's full text, not the string being drawn.
				double newWidth = ((RichTextSettings) settings).measureWidth(doc.getText(0, doc.getLength()));

				//Only need to resize the width if the text exceeds the box width
				if (newWidth > ((RichTextSettings) settings).getTextBounds().getWidth()) {
					// One extra unit of slack is added to the measured width.
					viewBox = new Rectangle2D.Double(viewBox.getX(), viewBox.getY(), newWidth + 1, viewBox.getHeight());
				}

			} catch (BadLocationException ble) {
				ble.printStackTrace();
			}
		}
		return viewBox;
	}

	RichTextEditorKit createEditorKit(FontResources fontRes, SimpleAttributeSet attribs) {
		return new RichTextEditorKit(fontRes, attribs);
	}

	private void drawOutline(PdfGraphics pdfg, Rectangle r, Color c) {
		drawOutline(pdfg, r.getBounds2D(), c);
	}

	private void drawOutline(PdfGraphics pdfg, Rectangle2D r, Color c) {
		pdfg.setColor(c);
		pdfg.setLineWidth(0.01f);
		pdfg.stroke(r);
	}

	/**
	 * Applies the rotation and invokes paintView on each of the provided view's children.
	 */
	private void paintViews(PdfGraphics pdfg, View view, Rectangle2D widenedBox, Rectangle2D viewBox, TextSettings settings) {
		//Transform for the text rotation
		transform = new AffineTransform();

		//Apply rotation and translation to get the first point for text drawing
		switch (rotation) {
		// drawText passes its layout box as widenedBox and destBox as viewBox. W and H below are
		// that destBox's width and height. Case 90 maps (x, y) to (y, H - x), case 180 to (W - x,
		// H - y), case 270 to (W - y, x).
		case 0:
			break;
		case 90:
			transform.translate(0, viewBox.getHeight());
			transform.rotate(Math.toRadians(-90));

			//Dimensions dynamic, so create a new view box to match the coordinates from the width
			widenedBox = new Rectangle2D.Double(widenedBox.getY(), viewBox.getWidth() - widenedBox.getMaxX(), widenedBox.getHeight(), widenedBox.getWidth());
			//Swap the dimensions on the view bounds
			viewBox = new Rectangle2D.Double(0, 0, viewBox.getHeight(), viewBox.getWidth());
			break;
		case 180:
			transform.translate(viewBox.getWidth(), viewBox.getHeight());
			transform.rotate(Math.toRadians(-180));

			//Dimensions static, so reflect coordinates across both axis
			widenedBox = new Rectangle2D.Double(viewBox.getWidth() - widenedBox.getMaxX(), viewBox.getHeight() - widenedBox.getMaxY(), widenedBox.getWidth(), widenedBox.getHeight());
			break;
		case 270:
			transform.translate(viewBox.getWidth(), 0);
			transform.rotate(Math.toRadians(-270));

			//Dimensions dynamic, so create a new view box to match the coordinates from the width
			widenedBox = new Rectangle2D.Double(viewBox.getHeight() - widenedBox.getHeight() - widenedBox.getY(), widenedBox.getX(), widenedBox.getHeight(), widenedBox.getWidth());
			//Swap the dimensions on the view bounds
			viewBox = new Rectangle2D.Double(0, 0, viewBox.getHeight(), viewBox.getWidth());
			break;
		}

		// The boxes are remapped even when the transform is not concatenated.
		if (settings.shouldTransform()) {
			pdfg.concatenate(transform);
		}

		//Round the bounds to whole units
		widenedBox.setFrame(Math.round(widenedBox.getX()), Math.round(widenedBox.getY()), Math.round(widenedBox.getWidth()), Math.round(widenedBox.getHeight()));

		// Top-level children are laid out against the rounded box. Deeper levels reuse the child
		// allocations.
		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape alloc = view.getChildAllocation(i, widenedBox);
				if (alloc != null) {
					paintView(pdfg, view.getView(i), alloc, viewBox);
				}
			}
		}
	}

	/**
	 * Draws the provided view into the PdfGraphics using the provided Shape as a reference for the location.
	 */
	private void paintView(PdfGraphics pdfg, View view, Shape shape, Rectangle2D viewBox) {
		//Get the bounds of the view
		Rectangle2D bounds = shape instanceof Rectangle2D ? (Rectangle2D) shape : shape.getBounds2D();
		// Converts Swing's top-down y to the PDF's bottom-up y. Example: height 100, view y=10
		// h=12 gives maxY 22, so bbox y=78 and maxY=90.
		Rectangle2D bbox = new Rectangle2D.Double(bounds.getX(), viewBox.getHeight() - bounds.getMaxY(), bounds.getWidth(), bounds.getHeight());

		//See if we can draw a text run out of this view
		if (view instanceof LabelView) {
			// Every LabelView reaching here must be a StyledLabelView, or the cast fails.
			StyledLabelView lv = (StyledLabelView) view;
			//Load the text from the view
			Segment seg = lv.getText(lv.getStartOffset(), lv.getEndOffset());
			String text = seg.toString();
			// toString has already copied the characters. The segment must not be used after
			// release, since recycling clears its array.
			SegmentPool.release(seg);

			// Empty views and a lone line break draw nothing but their children are still visited.
			if (!text.isEmpty() && !text.equals("\n")) {

				//Load the font for the view
				Font font = lv.getFont();
				if (!(font instanceof TextStyle)) {
					//Only TextStyle fonts are supported
					System.out.println("ERROR - unexpected font for drawing LabelView");
					return;
				}

				TextStyle pdfFont = (TextStyle) font;
				//Set up the text run
				float startX = (float) bbox.getX();
				LineMetrics m = pdfFont.getGlyphMetrics().getLineMetrics(null, null);
				// The baseline sits one ascent below the view's top edge.
				float startY = (float) (bbox.getMaxY() - m.getAscent());
				//We also need to load the color
				Color tc = StyleConstants.getForeground(lv.getAttributes());

				//Draw the line
				drawRun(text, tc, pdfg, pdfFont, lv, startX, startY);

				//measure the text for strickthrough and underline
				String str = text.replace("\n", "");
				// Decoration length comes from the text without newlines, so a trailing line break
				// does not extend the line.
				Rectangle2D tb = pdfFont.getGlyphMetrics().getStringBounds(str, 0, str.length(), null);

				float endX = startX + (float) tb.getWidth();

				//Draw the underline
				if (StyleConstants.isUnderline(lv.getAttributes())) {
					drawUnderline(pdfg, m, startX, endX, startY, tc);
				}
				//Draw the stike thru
				if (StyleConstants.isStrikeThrough(lv.getAttributes())) {
					drawStrikeThrough(pdfg, m, startX, endX, startY, tc);
				}
			}
		}

		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape alloc = view.getChildAllocation(i, shape);
				if (alloc != null) {
					paintView(pdfg, view.getView(i), alloc, viewBox);
				}
			}
		}
	}

	/**
	 * Draws a run of text using the provided pdfGraphics and fonts.
	 */
	void drawRun(String text, Color tc, PdfGraphics pdfg, TextStyle pdfFont, StyledLabelView lv, float startX, float startY) {
		GlyphMetrics gm = pdfFont.getGlyphMetrics();
		//Set up the text run
		float size = pdfFont.getSize2D();

		//Capture the current content stream
		ContentBuilder content = pdfg.getContent();

		//Set the text color
		content.writeOperator("rg", tc.getColorComponents(null));

		//Climb through text segments and draw each one
		int viewStart = lv.getStartOffset();
		// Font segments are counted from the view's start offset. Example: offsets 5 to 12 with
		// segments "abc" and "defg" yield runs 5-8 and 8-12.
		int viewEnd = lv.getEndOffset();
		int start = viewStart;
		int pos = viewStart;
		int end = viewStart + text.length();
		Iterator<TextSegment> segIt = pdfFont.getSegments().iterator();
		while (segIt.hasNext() && pos < viewEnd) {
			TextSegment seg = segIt.next();
			int segStart = start;
			int nextStart = start + seg.getText().length();
			if (pos >= segStart && pos < nextStart) {
				// Clipped to the view's text, so the last segment may extend past it.
				int runEnd = Math.min(nextStart, end);
				String run = text.substring(pos - viewStart, runEnd - viewStart);
				try {
					String trimmedRun = run.replace("\n", "");
					if (!trimmedRun.isEmpty()) {
						//Get the font and encoder
						FontDescriptor font = seg.getDescriptor();
						FontEncoder encoder = ((RichTextDocument) lv.getDocument()).getEncoder(font, pdfg.getResources());
						if (encoder == null) {
							//Font cannot be handled.
							pos = runEnd;
							start = nextStart;
							continue;
						}

						//Create the text run
						TextRun tr = content.new TextRun(trimmedRun, pdfFont);
						//Get the encoded bytes for the text
						if (font.isBlank()) {
							// Blank descriptors emit two zero bytes per character instead of
							// encoded glyphs.
							tr.encoded = new byte[trimmedRun.length() * 2];
							for (int i = 0; i < trimmedRun.length() * 2; i++) {
								tr.encoded[i] = 0;
							}
						} else
							tr.encoded = encoder.encode(trimmedRun, false);
						//Set the run size and coordinates for this portion of the string
						tr.fontSize = size;
						tr.matrix = new AffineTransform();
						tr.matrix.translate(startX, startY);

						//Lookup the resource name registered by the encoder
						pdfg.useEncoder(encoder);
						// The run refers to the font through the page resource name that
						// registration returns.
						tr.resourceName = pdfg.registerFont(encoder.getName());

						// Only the first registered font name is kept for getResourceName.
						if(resourceName == null){
							resourceName = tr.resourceName;
						}

						AttributeSet currAttrs = lv.getElement().getAttributes();
						tr.family = AttributeUtil.getFamily(currAttrs);
						tr.bold = AttributeUtil.isBold(currAttrs);
						tr.italic = AttributeUtil.isItalic(currAttrs);
						tr.underline = AttributeUtil.isUnderline(currAttrs);
						tr.color = AttributeUtil.getColor(currAttrs);
						tr.strike = AttributeUtil.isStrikeThrough(currAttrs);
						
						//Write the text run into the content stream
						Vector<TextRun> outputRuns = new Vector<TextRun>();
						outputRuns.add(tr);
						
						// The render mode applies to this run only. The previous mode is restored
						// right after writing.
						int currTextMode = content.getTextMode();
						if(AttributeUtil.getRenderMode(currAttrs) != null) {
							content.setTextMode(AttributeUtil.getRenderMode(currAttrs));
						}
						
						content.writeRuns(outputRuns);
						content.setTextMode(currTextMode);

						//Measure the string to advance the starting x for the next segment
						Rectangle2D sb = gm.getStringBounds(text, pos - viewStart, runEnd - viewStart, null);
						// Advances by the width of the whole run, newlines included, so the next
						// segment starts where this one ended.
						startX = startX + (float) sb.getWidth();
					}
					pos = runEnd;
				} catch (PDFException ex) {
					Logger.error(ex);
					pos = runEnd;
				}
			}
			start = nextStart;
		}
	}

	private void drawUnderline(PdfGraphics pdfg, LineMetrics m, float startX, float endX, float startY, Color tc) {
		float lw = m.getUnderlineThickness();
		float underlineOffset = m.getUnderlineOffset();
		try {
			//Set up a Java line segment
			//Set and draw the line segment with the current underlineOffset
			pdfg.setStroke(new BasicStroke(1f));
			pdfg.setColor(tc);
			pdfg.setLineWidth(lw);
			pdfg.draw(new Line2D.Float(new Point2D.Float(startX, startY + underlineOffset), new Point2D.Float(endX, startY + underlineOffset)));
		} catch (PDFException e) {
			Logger.error(e);
		}

	}

	private void drawStrikeThrough(PdfGraphics pdfg, LineMetrics m, float startX, float endX, float startY, Color tc) {
		float lw = m.getStrikethroughThickness();
		float offset = m.getStrikethroughOffset();
		try {
			//Set up a Java line segment
			//Set and draw the line segment with the current strikethrough offset
			pdfg.setStroke(new BasicStroke(1f));
			pdfg.setColor(tc);
			pdfg.setLineWidth(lw);
			pdfg.draw(new Line2D.Float(new Point2D.Float(startX, startY + offset), new Point2D.Float(endX, startY + offset)));
		} catch (PDFException e) {
			Logger.error(e);
		}
	}
}
