/*
 * Renders form-field text into a PDF content stream by loading it into a Swing styled document,
 * building a view tree over it and walking that tree to write glyph runs, underlines and
 * strikethroughs. drawText wraps the output in a Tx marked-content section with saved graphics
 * state and the settings' clip, while createView runs the same document and sizing steps but
 * returns the sized view. Both hold the class-wide LOCK and write the instance field rotation,
 * which adjustWidth and paintRotated then read. paintRotated maps the area into the rotated frame
 * and hands each child view to paintViews, which recurses and calls drawGlyphRuns for label views.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.action.TextFieldHolder;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.graphics.PdfGraphics;
import com.solvalio.pdf.document.AcroFormHost;
import com.solvalio.pdf.fonts.glyphs.AwtFontHandle;
import com.solvalio.pdf.fonts.glyphs.CharacterCodes;
import com.solvalio.pdf.fonts.glyphs.GlyphEncoder;
import com.solvalio.pdf.fonts.glyphs.GlyphRun;
import com.solvalio.pdf.fonts.glyphs.PdfFont;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.logging.Logger;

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
import java.util.List;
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

public abstract class TextRenderer {
	/**
	 * Class-wide monitor held by drawText and createView, so at most one of them runs at a time
	 * across all instances.
	 */
	static String LOCK = "";
	private SimpleAttributeSet attributes;
	/**
	 * Font resource name of the first text run written; drawGlyphRuns sets it only while it is
	 * null.
	 */
	String resourceName;
	/**
	 * Rebuilt from scratch by each paintRotated call.
	 */
	private AffineTransform transform;
	/**
	 * Text rotation in degrees, derived as normalizeRotation(360 - settings rotation), so a
	 * settings rotation of 90 gives 270.
	 */
	private int rotation;



	public String getResourceName() {
		return resourceName;
	}

	public TextRenderer(SimpleAttributeSet attributes) {
		this.attributes = attributes;
	} // TextRenderer

	public void drawText(PdfGraphics g2d, String text, Rectangle2D excempted, Rectangle2D textBounds, RenderSettings settings) {
		synchronized (LOCK) {
			ContentStream cs = g2d.getContentStream();
			// Every path after this point ends with EMC, including the early return when no
			// document could be created.
			cs.writeOperatorWithName("BMC", new PdfName("Tx"));

			cs.saveGraphicsState();
			cs.applyClip(settings.getClip());

			/*
			 * Create the editor kit for this document.
			 */
			StyledEditorKitImpl editorKit = createEditorKit(g2d.getContext().getDocument().getFormHost(), attributes);

			editorKit.setPrintMode(true);
			
			StyledDocumentImpl doc = null;
			try {
				doc = (StyledDocumentImpl) editorKit.createDefaultDocument();

				// An empty prepared string gives no bytes, so nothing is read and the document
				// stays empty.
				byte[] bs = TextLoader.prepareText(text).getBytes();

				if (bs.length > 0) {
					TextLoader.read(new ByteArrayInputStream(bs), doc, 0);
				}
			} catch (Exception e) {
				Logger.log(e);
				if (doc == null) {
					cs.restoreGraphicsState();
					cs.writeOperator("EMC");
					return;
				}
			}

			doc.setRenderSettings(settings);

			Element element = doc.getDefaultRootElement();

			View view = editorKit.getViewFactory().create(element);
			view.setParent(new RootParentView(element, editorKit.getViewFactory()));
			// Must be set before adjustWidth, which reads rotation.
			rotation = ColorUtil.normalizeRotation(360 - settings.getRotation());
			int pageRotation = settings.getPageRotation();


			// The widened bounds only size the view; painting uses the original bounds.
			Rectangle2D sizeBounds = adjustWidth(textBounds, settings);
			
			// Page rotations of 90 or 270 swap the axes, so bounds of 200 by 20 give a view size
			// of 20 by 200.
			if (pageRotation % 180 == 0) {
				view.setSize((float) sizeBounds.getWidth(), (float) sizeBounds.getHeight());

			} else {
				view.setSize((float) sizeBounds.getHeight(), (float) sizeBounds.getWidth());

			}

			// Paints with the unwidened bounds, using excempted as the reference rectangle for
			// rotation and the y flip.
			paintRotated(g2d, view, textBounds, excempted, settings);
			cs.restoreGraphicsState();
			cs.writeOperator("EMC");
		}
	} // drawText

	public View createView(AcroFormHost host, String text, Rectangle2D excempted, Rectangle2D textBounds, RenderSettings settings) {
		synchronized (LOCK) {
			/*
			 * Create the editor kit for this document.
			 */
			StyledEditorKitImpl editorKit = createEditorKit(host, attributes);

			editorKit.setPrintMode(true);
			
			StyledDocumentImpl doc = null;
			try {
				doc = (StyledDocumentImpl) editorKit.createDefaultDocument();

				byte[] bs = TextLoader.prepareText(text).getBytes();

				if (bs.length > 0) {
					TextLoader.read(new ByteArrayInputStream(bs), doc, 0);
				}
			} catch (Exception e) {
				Logger.log(e);
				if (doc == null) {
					// Unlike drawText, a failure to create the document is thrown instead of
					// ending quietly.
					throw new IllegalStateException(e);
				}
			}

			doc.setRenderSettings(settings);

			Element element = doc.getDefaultRootElement();

			View view = editorKit.getViewFactory().create(element);
			view.setParent(new RootParentView(element, editorKit.getViewFactory()));
			rotation = ColorUtil.normalizeRotation(360 - settings.getRotation());
			int pageRotation = settings.getPageRotation();


			// Here the widened bounds are kept, since they only size the returned view.
			textBounds = adjustWidth(textBounds, settings);
			
			if (pageRotation % 180 == 0) {
				view.setSize((float) textBounds.getWidth(), (float) textBounds.getHeight());

			} else {
				view.setSize((float) textBounds.getHeight(), (float) textBounds.getWidth());

			}

			return view;
		}
	} // createView

	// Do we need to adjust the width to fit the text?.
	Rectangle2D adjustWidth(Rectangle2D textBounds, RenderSettings settings) {
		// Widening applies only to single-line text-field settings with a text component and a
		// rotation of 0 or 180; the whole component text is measured, and if it is wider than the
		// widget a new rectangle of width 1 plus that measure is returned, so 150 against a widget
		// width of 100 gives 151. Otherwise, or on BadLocationException, the same bounds are
		// returned.
		if (settings instanceof TextFieldRenderSettings && !((TextFieldRenderSettings) settings).isMultiLine() && ((TextFieldRenderSettings) settings).getFieldHolder() != null && ((TextFieldHolder) ((TextFieldRenderSettings) settings).getFieldHolder()).getTextComponent() != null && rotation % 180 == 0){
			Document doc = ((TextFieldHolder) ((TextFieldRenderSettings) settings).getFieldHolder()).getTextComponent().getDocument();
			
			try {
				double fb  = ((TextFieldRenderSettings) settings).measureTextWidth(doc.getText(0, doc.getLength()));
					if (fb > ((TextFieldRenderSettings) settings).getWidget().getWidth()) {
						textBounds = new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), 1 + fb, textBounds.getHeight());
					}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			

			
		}
		
		return textBounds;
	}

	/**
	 * Package-private, so a subclass in this package can override it to supply another kit.
	 */
	StyledEditorKitImpl createEditorKit(AcroFormHost host, SimpleAttributeSet attrs) {
		return new StyledEditorKitImpl(host, attrs);
	} // createEditorKit

	@SuppressWarnings ("unused")
	private void drawRectangleOutline(PdfGraphics g2d, Rectangle visibleRect, Color color) {
		drawRectangleFill(g2d, visibleRect.getBounds2D(), color);
	} // drawRectangleOutline

	/**
	 * Strokes the rectangle's outline with a 0.01 line width in the given color.
	 */
	private void drawRectangleFill(PdfGraphics g2d, Rectangle2D visibleRect, Color color) {
		g2d.setColor(color);
		g2d.setLineWidth(0.01f);
		g2d.draw(visibleRect);
		
	} // drawRectangleFill

	/**
	 * For 90 and 270 the reference rectangle's sides are swapped and the area is remapped into the
	 * rotated frame; with reference 100 by 20 and area (10, 2, 80, 16), rotation 90 gives area (2,
	 * 10, 16, 80) and reference 20 by 100. Any other rotation leaves the transform as identity and
	 * both rectangles as given.
	 */
	private void paintRotated(PdfGraphics g2d, View view, Rectangle2D areaToDraw, Rectangle2D referenceRect, RenderSettings settings) {
		transform = new AffineTransform();

		Rectangle2D originalReferenceRect = referenceRect;
		
		switch (rotation) {

		case 90:
			transform.translate(0, originalReferenceRect.getHeight());
			transform.rotate(Math.toRadians(-90));
			areaToDraw = new Rectangle2D.Double(areaToDraw.getY(), originalReferenceRect.getWidth() - (areaToDraw.getMaxX()), areaToDraw.getHeight(), areaToDraw.getWidth());
			referenceRect = new Rectangle2D.Double(0, 0, originalReferenceRect.getHeight(), originalReferenceRect.getWidth());
			
			break;
		case 180:
			transform.translate(originalReferenceRect.getWidth(), originalReferenceRect.getHeight());
			transform.rotate(Math.toRadians(-180));
			areaToDraw = new Rectangle2D.Double(originalReferenceRect.getWidth() - (areaToDraw.getMaxX()), originalReferenceRect.getHeight() - (areaToDraw.getMaxY()), areaToDraw.getWidth(),
					areaToDraw.getHeight());
			
			break;
		case 270:
			transform.translate(originalReferenceRect.getWidth(), 0);
			transform.rotate(Math.toRadians(-270));
			areaToDraw = new Rectangle2D.Double(originalReferenceRect.getHeight() - areaToDraw.getHeight() - areaToDraw.getY(), areaToDraw.getX(), areaToDraw.getHeight(), areaToDraw.getWidth());
			referenceRect = new Rectangle2D.Double(0, 0, originalReferenceRect.getHeight(), originalReferenceRect.getWidth());
			
			break;
		}

		// The rectangles are remapped whether or not the transform is applied.
		if (settings.isApplyTransform()) { // Only apply the transform if requested.
			g2d.applyTransform(transform);
		}

		// Snaps the area to whole units, so x 10.4 becomes 10 and width 80.6 becomes 81.
		areaToDraw.setFrame(Math.round(areaToDraw.getX()), Math.round(areaToDraw.getY()), Math.round(areaToDraw.getWidth()), Math.round(areaToDraw.getHeight()));
		
		// The root view paints nothing itself; only its children are passed to paintViews.
		if (view.getViewCount() > 0) {
			Shape chAlloc;
			for (int i = 0; i < view.getViewCount(); i++) {
				chAlloc = view.getChildAllocation(i, areaToDraw);
				if (chAlloc == null) {
					continue;
				}
				paintViews(g2d, view.getView(i), chAlloc, referenceRect);
			}
		}
	} // paintRotated

	private void paintViews(PdfGraphics g2d, View view, Shape allocation, Rectangle2D referenceRect) {
		// Non-rectangular allocations are reduced to their bounding box, and y is then flipped
		// against the reference height, so with height 100 an allocation at y 10 and height 16
		// lands at 74.
		Rectangle2D alloc = (allocation instanceof Rectangle2D) ? (Rectangle2D) allocation : allocation.getBounds2D();

		// Move the coordinate origin to the bottom left.
		Rectangle2D rect = new Rectangle2D.Double(alloc.getX(), referenceRect.getHeight() - alloc.getMaxY(), alloc.getWidth(), alloc.getHeight());

		// The cast requires every LabelView reached here to be a PdfLabelView.
		if (view instanceof LabelView) {
			PdfLabelView lv = (PdfLabelView) view;
			// The text is copied to a String before the segment goes back to the pool, because
			// recycling a pooled segment clears its array and count.
			Segment s = lv.getText(lv.getStartOffset(), lv.getEndOffset());
			String text = s.toString();
			
			// Release the segment back to the pool.
			SegmentPool.release(s);

			// Empty labels and lone line breaks draw nothing.
			if (!text.isEmpty() && !text.equals("\n")) {
				Font font = lv.getFont();
				if (!(font instanceof PdfFont)) {
					System.out.println("ERROR - unexpected font for drawing LabelView");
					return;
				}
				PdfFont pdfFont = (PdfFont) font;
				
				float drawX = (float) rect.getX();
				AwtFontHandle af = pdfFont.getAwtFont();

				LineMetrics lm = af.getLineMetrics(null, null);
				// Baseline sits one ascent below the flipped top edge, so a top of 90 with ascent
				// 8 gives 82.
				float drawY = (float) (rect.getMaxY() - lm.getAscent());

				Color fg = StyleConstants.getForeground(lv.getAttributes());
				drawGlyphRuns(text, fg, g2d, pdfFont, lv, drawX, drawY);
				String trimmed = text.replace("\n", "");
				// Underline and strikethrough span the width of the text with line breaks removed,
				// starting at the label's x.
				Rectangle2D r = pdfFont.getAwtFont().getStringBounds(trimmed, 0, trimmed.length(), null);
				float startX = drawX;
				float endX = drawX + (float) r.getWidth();

				if (StyleConstants.isUnderline(lv.getAttributes()))
					drawUnderline(g2d, lm, startX, endX, drawY, fg);

				if (StyleConstants.isStrikeThrough(lv.getAttributes()))
					drawStrikethrough(g2d, lm, startX, endX, drawY, fg);
			}
		}

		// Children get the unflipped allocation, so each level flips its own rectangle exactly
		// once.
		if (view.getViewCount() > 0) {
			Shape chAlloc;
			for (int i = 0; i < view.getViewCount(); i++) {
				chAlloc = view.getChildAllocation(i, allocation);
				if (chAlloc == null) {
					continue;
				}
				paintViews(g2d, view.getView(i), chAlloc, referenceRect);
			}
		}
	} // paintViews

	/**
	 * Glyph runs are counted from the view's start offset; a run is used when pos falls inside it,
	 * and the substring written is clipped to the label's text. With start 5, text "abcd" and runs
	 * of length 2 and 3, the first run writes "ab" and the second writes "cd", its end clipped
	 * from 10 to 9.
	 */
	void drawGlyphRuns(String text, Color textColor, PdfGraphics g2d, PdfFont pdfFont, PdfLabelView view, float drawX, float drawY) {
		AwtFontHandle af = pdfFont.getAwtFont();
		float fs = pdfFont.getSize2D();

		ContentStream cs = g2d.getContentStream();
		// The fill color is set once for all runs of this label.
		cs.writeOperatorWithValues("rg", textColor.getColorComponents(null));

		int start = view.getStartOffset();
		int end = view.getEndOffset();
		int gpos = start;
		int pos = start;
		int textEnd = start + text.length();

		for (GlyphRun gr : pdfFont.getGlyphRuns()) {
			if (pos >= end)
				break;

			int len = gr.getText().length();
			if (pos >= gpos && pos < gpos + len) {
				int endInd = Math.min(gpos + len, textEnd);

				String t = text.substring(pos - start, endInd - start);

				try {
					String trimmed = t.replace("\n", "");
					if (!trimmed.isEmpty()) {
						CharacterCodes ccodes = gr.getCharacterCodes();
						GlyphEncoder ge = ((StyledDocumentImpl) view.getDocument()).getGlyphEncoder(ccodes, g2d.getContext());

						// Runs without an encoder are skipped without advancing drawX.
						if (ge == null) {
							pos = endInd;
							gpos += len;
							continue;
						}

						ContentStream.TextRunSpec trs = cs. new TextRunSpec(trimmed, pdfFont);
						// For unsupported codes, three characters become six zero bytes.
						if (ccodes.isUnsupported()) {
							// Write two zero bytes per character.
							trs.encodedText = new byte[trimmed.length() * 2];
							for (int i = 0; i < trimmed.length() * 2; i++)
								trs.encodedText[i] = 0;
						} else {
							trs.encodedText = ge.encode(trimmed, false);
						}
						trs.fontSize = fs;
						trs.textTransform = new AffineTransform();
						trs.textTransform.translate(drawX, drawY);

						// The encoder is registered with the graphics before its font's resource
						// name is looked up.
						g2d.registerGlyphEncoder(ge);
						trs.fontResourceName = g2d.getFontResourceName(ge.getFontObject());

						if (resourceName == null)
							resourceName = trs.fontResourceName;

						AttributeSet attrs = view.getElement().getAttributes();
						trs.charSpacing = AttributeConverter.getCharSpacing(attrs);
						trs.wordSpacing = AttributeConverter.getWordSpacing(attrs);
						trs.horizontalScale = AttributeConverter.getHorizontalScale(attrs);
						trs.textRise = AttributeConverter.getTextRise(attrs);
						trs.renderMode = AttributeConverter.getRenderMode(attrs);
						trs.leading = AttributeConverter.getLeading(attrs);

						List<ContentStream.TextRunSpec> trsList;
						trsList = new Vector<ContentStream.TextRunSpec>();
						trsList.add(trs);

						// Keep the current marked content id and restore it after drawing.
						int currentMCID = cs.getMarkedContentId();

						if (AttributeConverter.getMarkedContentId(attrs) != null)
							cs.setMarkedContentId(AttributeConverter.getMarkedContentId(attrs));
						cs.drawTextRuns(trsList);
						cs.setMarkedContentId(currentMCID);

						// Advances x by the AWT width of this run's untrimmed substring, so the
						// next run starts after it.
						Rectangle2D r = af.getStringBounds(text, pos - start, endInd - start, null);
						drawX += r.getWidth();
					}

					pos = endInd;
				} catch (PDFException e) {
					Logger.log(e);
					pos = endInd;
				}
			}

			// gpos advances by every run's length, whether or not the run was drawn.
			gpos += len;
		}
	}

	/**
	 * The line sits at the baseline plus the font's underline offset, drawn with the underline
	 * thickness; a PDFException is ignored.
	 */
	private void drawUnderline(PdfGraphics g2d, LineMetrics lm, float start, float end, float lineY, Color color) {
		float thickness = lm.getUnderlineThickness();
		float offset = lm.getUnderlineOffset();
		try {
			g2d.setStroke(new BasicStroke(1f));
			g2d.setColor(color);
			g2d.setLineWidth(thickness);

			g2d.draw(new Line2D.Float(new Point2D.Float(start, lineY + offset), new Point2D.Float(end, lineY + offset)));
		} catch (PDFException e) {}
	}
	
	/**
	 * Same as drawUnderline, but with the strikethrough offset and thickness.
	 */
	private void drawStrikethrough(PdfGraphics g2d, LineMetrics lm, float start, float end, float lineY, Color color) {
		float thickness = lm.getStrikethroughThickness();
		float offset = lm.getStrikethroughOffset();
		try {
			g2d.setStroke(new BasicStroke(1f));
			g2d.setColor(color);
			g2d.setLineWidth(thickness);

			g2d.draw(new Line2D.Float(new Point2D.Float(start, lineY + offset), new Point2D.Float(end, lineY + offset)));
		} catch (PDFException e) {}
	}
}
