/*
 * Writes an OCR text layer onto a PDF page from hOCR-style markup parsed into an ActionSettings
 * tree; the layer is invisible unless debug flags are set. render first removes SolvalioOCR
 * markers left by earlier calls, then opens a new SolvalioOCR block and walks the tree recursively
 * through renderNode and renderChildren. An ocr_page node sets the scaleX/scaleY fields that later
 * lines and words use to turn OCR pixel boxes into document units, so it has to be visited before
 * its lines. renderWords fits each word's size-1 glyph bounds into its box, places it on the
 * line's baseline at the line's text angle, and writes one batch of text runs per line.
 */
package com.solvalio.eb.ocrtext;

import com.solvalio.document.OcrUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.AppSettings;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.content.operators.PdfContentItem;
import com.solvalio.pdf.content.operators.PdfMarkedContentEnd;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.standardfonts.GlyphMetrics;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.settings.ActionSettings;
import com.solvalio.logging.Logger;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class OcrTextRenderer {

	// these convert the ocr bboxes into the document's coordinate system.
	private double scaleX = 1;
	/**
	 * Both stay 1 until an ocr_page with a bbox sets them to OCR pixels per document unit; they
	 * then persist on this instance across later lines and calls.
	 */
	private double scaleY = 1;

	/**
	 * data is the OCR markup for one page; flags are merged from the debug setting before anything
	 * is read or written.
	 */
	public void render(String data, RenderState renderState) throws PDFException
	{
		// Apply debugging options					
		if (!ColorUtil.isEmpty(AppSettings.debugOcr))
		{
			// "true" only makes the text visible; any other value except "false" is read as a
			// hexadecimal flag mask, e.g. "2020" = 8192 + 32 = draw blocks and baselines, and a
			// non-hex value throws NumberFormatException.
			if (AppSettings.debugOcr.equals("true"))
				renderState.flags |= RenderState.flagDebugVisible;
			else if (!AppSettings.debugOcr.equals("false"))
				renderState.flags |= Integer.parseInt(AppSettings.debugOcr, 16);
		}

		if ((renderState.flags & RenderState.flagLog) != 0)
			System.out.println(data);

		// Removes markers from earlier renders before the new SolvalioOCR block is written below.
		stripUnmatchedMarks(renderState);
		
		
		ActionSettings header = new ActionSettings();
		header.parse(data);
		
		// use the body element when the data is a full html document
		ActionSettings nextLevel = header.findElement("body");
		if (nextLevel != null)
			header = nextLevel;

		// The whole layer sits in a SolvalioOCR marked-content block inside a saved graphics
		// state, and these are the markers stripUnmatchedMarks drops on the next call.
		renderState.getPageDictionary().append("/SolvalioOCR BMC\n");
		renderState.getPageDictionary().append("q\n");

		// Text render mode 3 neither fills nor strokes, so the text is present but not drawn;
		// debug-visible or block drawing switches to mode 0 (fill) in blue.
		if ((renderState.flags & RenderState.flagDebugVisible) == 0 &&
				(renderState.flags & RenderState.flagDrawBlocks) == 0)
			renderState.getPageDictionary().setTextRenderMode(3);
		else
		{
			renderState.getPageDictionary().setTextRenderMode(0);
			renderState.getPageDictionary().applyPaint(Color.blue, renderState.document);
		}

		renderNode(header, renderState);
		
		renderState.getPageDictionary().append("Q\n");
		renderState.getPageDictionary().append("EMC\n");
	}
	

	/**
	 * strip out all existing SolvalioOCR begin markers with their matching end
	 * markers, and any unmatched end markers
	 */
	private void  stripUnmatchedMarks(RenderState renderState) throws PDFException
	{
		List<PdfContentItem> items = renderState.document.getContentItems(true);		
		List<PdfContentItem> output = new ArrayList<PdfContentItem>();
		// One entry per open begin marker: TRUE for a SolvalioOCR marker (dropped), FALSE
		// otherwise (kept), so each end marker shares its begin's fate, while content between
		// markers is always kept. E.g. [BMC SolvalioOCR, Tj, EMC, EMC] gives [Tj]: the first EMC
		// pops TRUE and the second has nothing left to match.
		Deque<Object> q = new ArrayDeque<Object> ();
		
		for (PdfContentItem i : items)
		{
			if (i instanceof PdfMarkedContentBegin)
			{
				PdfMarkedContentBegin mcb = (PdfMarkedContentBegin)i;
				if ("SolvalioOCR".equals(mcb.getTag()))
				{
					q.push(Boolean.TRUE);
				}
				else
				{
					q.push(Boolean.FALSE);
					output.add(mcb);
				}
			}
			else if (i instanceof PdfMarkedContentEnd)
			{
				if (q.size() > 0)
				{
					if (!(Boolean)q.pop())
						output.add(i);
				}
				else
					Logger.debug("unmatched PGOEndMarkedContent encountered - removing");
			}
			else
				output.add(i);
		}

		// The sizes differ only when a marker was dropped, so unchanged content is not saved
		// again.
		if (output.size() < items.size())
		{
			// rewrite contents without the removed markers
			items.clear();
			items.addAll(output);
			OcrUtils.saveContents(renderState.document);
		}
	}

	/**
	 * Only ocr_page and ocr_par change state; line-like classes are drawn word by word, and any
	 * other class just recurses into its children.
	 */
	private void renderNode(ActionSettings header, RenderState state) throws PDFException
	{
		String classToken = header.get("class");

		if ("ocr_page".equals(classToken))
		{
			String title = header.get("title");
			Rectangle2D rect = parseBbox(title);
			if (rect != null)
			{
				double w = state.document.getCropWidth();
				double h = state.document.getCropHeight();
				// A rotation of 90 or 270 (or -90) swaps crop width and height relative to the OCR
				// page box.
				if (state.document.getRotation() % 180 != 0) {
					w = state.document.getCropHeight();
					h = state.document.getCropWidth();
				}
				  
				// E.g. bbox 0 0 2550 3300 on a 612 x 792 crop gives 2550/612 ≈ 4.17 and 3300/792 ≈
				// 4.17; a page without a bbox keeps the previous values.
				scaleX = rect.getWidth() / w;
				scaleY = rect.getHeight() / h;
			}
			renderChildren(header, state);
		}
		else if ("ocr_par".equals(classToken))
		{
			// The direction stays in state for all following lines until the next ocr_par; a
			// missing or other dir value sets unknown, which renderWords encodes like
			// left-to-right.
			String dir = header.get("dir");
			if (dir != null && dir.toLowerCase().equals("ltr"))
				state.textDirection = RenderState.dirLtr;
			else if (dir != null && dir.toLowerCase().equals("rtl"))
				state.textDirection = RenderState.dirRtl;
			else
				state.textDirection = RenderState.dirUnknown;

			renderChildren(header, state);
		}
		else if ("ocr_line".equals(classToken) || "ocr_caption".equals(classToken) || "ocr_header".equals(classToken) ||
				"ocr_textfloat".equals(classToken) || "ocr_footer".equals(classToken))
		{
			
			// Any positive flag value, even just flagLog or flagDebugVisible, computes the frame,
			// but only the line and block flags draw it.
			if (state.flags > 0) {
			    // draw text line frames, scaled into document coordinates
				Rectangle2D rect = parseBbox(header.get("title"));
				if (rect != null)
					rect.setFrame(rect.getX() / scaleX, rect.getY() / scaleY, rect.getWidth() / scaleX, rect.getHeight() / scaleY);
				if ((state.flags & RenderState.flagDrawLines) != 0 && rect != null) {
					state.getPageDictionary().setOpacity(0.3f);
					Color c = new Color(255, 0, 0, 100);
					state.document.strokeShape(rect, c, 0, 0, null);  // draw it
				}
				if ((state.flags & RenderState.flagDrawBlocks) != 0 && rect != null) {
					state.document.strokeShape(rect, Color.GREEN, 0, 0, null);  // draw it
				}	
			}
			// Line children are treated as words and are not passed back through renderNode.
			renderWords(header, state);
		}
		else // some node type we don't recognize: just render its children
			renderChildren(header, state);

	}

	/**
	 * Children are rendered in order and all share the same state and page scale.
	 */
	private void renderChildren(ActionSettings parent, RenderState state) throws PDFException {
		Vector<ActionSettings> kids = parent.getChildren();
		if (kids != null) {
			for (ActionSettings kid: kids) {
				renderNode(kid, state);
			}
		}
	}

	/**
	 * Lines with no children or no bbox produce nothing; all runs of a line are collected and
	 * written in one call at the end.
	 */
	private void renderWords(ActionSettings line, RenderState state) throws PDFException {
		Vector<ActionSettings> kids = line.getChildren();
		if (kids == null || kids.size() == 0) return;

		String title = line.get("title");
		// The line's text angle (0 if absent) selects the word placement below and the vote slot.
		int siteCharacters = parseTextAngle(title);
		// Like words, a line is skipped when its title has no bbox.
		Rectangle2D bbox = parseBbox(title);
		if (bbox == null) return;
		// scale into document coordinates
		bbox.setFrame(bbox.getX() / scaleX, bbox.getY() / scaleY, bbox.getWidth() / scaleX, bbox.getHeight() / scaleY);
		// Slope and offset stay in OCR units; the offset is divided by the page scale where it is
		// used.
		Baseline baseline = parseBaseline(title);
		
		if ((state.flags & RenderState.flagDrawBaselines) != 0) {
		    // The debug baseline is built from the line box, not from single words.
		    Line2D baseLine = baseline.toLine(siteCharacters, bbox, scaleX, scaleY);
		    state.getPageDictionary().setOpacity(0.3f);
			Color c = new Color(0,0,255,100);
			state.document.strokeShape(baseLine, c, 0, 0, null);
		}


		List<ContentWriter.TextRun> phrase = new LinkedList<ContentWriter.TextRun>();

		// loop through the words of the line
		for ( int p = 0; p < kids.size(); ++p)
		{
			ActionSettings node = kids.get(p);

			title = node.get("title");
			Rectangle2D wbbox = parseBbox(title);
			// skip words without a bbox
			if (wbbox == null)
				continue;

			// scale into document coordinates
			wbbox.setFrame(wbbox.getX() / scaleX, wbbox.getY() / scaleY, wbbox.getWidth() / scaleX, wbbox.getHeight() / scaleY);

			// Takes the first non-empty text found depth-first inside the word node.
			String word = firstText(node);
			// draw frames of words without text (if debugging)			
			if (word == null || word.length() == 0) {
				if ((state.flags & RenderState.flagDrawUnmatched) != 0 || (state.flags & RenderState.flagDrawBlocks) != 0) 
					state.document.strokeShape(wbbox, Color.red, 0, 0, null);
				continue;
			}
			// Expansion happens before font choice, width measurement and the vote count, so e.g.
			// U+FB01 becomes "fi" and counts as two characters.
			word = expandLigatures(word);
			// The font is chosen per word from its characters, with an empty PostScript name.
			PdfFont font = state.loadFont(word, "");

			// draw ocr word frames (if debugging)
			if ((state.flags & RenderState.flagDrawWords) != 0) {
				state.getPageDictionary().setOpacity(0.3f);
				Color c = new Color(0, 255, 0, 100);  // a lighter green
				state.document.strokeShape(wbbox, c, 0, 0, null);  // draw it
			}
			
			// draw word frames for block debugging			
			if ((state.flags & RenderState.flagDrawBlocks) != 0) 
				state.document.strokeShape(wbbox, Color.CYAN, 0, 0, null);

		    // Metrics at size 1, so the string bounds are per point of font size.
		    GlyphMetrics glyphMetrics = new GlyphMetrics(font, 1.0f, null, null);
		    
		    
			// find out how wide the text would be rendered.
			Rectangle2D textBounds = glyphMetrics.getStringBounds(word , null);

			// generate code to place the word
			
			double targetWidth = wbbox.getWidth();
			double targetHeight = wbbox.getHeight();
			
			// Vertical text runs along the box height, so height and width swap roles as the
			// lengths to fill.
			if (siteCharacters == 270 || siteCharacters == 90) {
				targetWidth = wbbox.getHeight();
				targetHeight = wbbox.getWidth();
			}
			// These locals shadow the page-scale fields, which are reached as
			// this.scaleX/this.scaleY below. The vertical scale is capped at the horizontal one,
			// so glyphs are never taller than in proportion: a 100 x 20 box with text bounds 2.5 x
			// 1.2 gives scaleX 40 and scaleY min(40, 16.7) = 16.7.
			double scaleX = (float) (targetWidth / textBounds.getWidth());
			double scaleY = Math.min(scaleX, (float) (targetHeight / textBounds.getHeight()));

			AffineTransform wordTransform = null;
			double dx = 0;
			double dy = 0;
			// Each case anchors the run on the line's baseline, with the offset converted from OCR
			// pixels by the page scale, on the side given by the angle, then rotates into reading
			// direction before scaling.
			switch (siteCharacters)
			{
			case 90:
			    wordTransform = AffineTransform.getTranslateInstance(bbox.getMaxX() - baseline.offset / this.scaleX, wbbox.getMaxY());
                wordTransform.rotate(Math.toRadians(270));
                wordTransform.scale(scaleX, scaleY);
                break;
            case 180:
                wordTransform = AffineTransform.getTranslateInstance(wbbox.getMaxX(), bbox.getMinY() + baseline.offset / this.scaleY);
                wordTransform.rotate(Math.toRadians(180));
                wordTransform.scale(scaleX, scaleY);
                break;
            case 270:
                wordTransform = AffineTransform.getTranslateInstance(bbox.getMinX() + baseline.offset / this.scaleX, wbbox.getMinY());
                wordTransform.rotate(Math.toRadians(90));
                wordTransform.scale(scaleX, scaleY);
                break;
            // Angles other than 90, 180 and 270 are placed as horizontal text.
            case 0:
            default:
                dx = wbbox.getX();
                // Baseline y at the word's left edge: with line bottom 500, offset -5 px at page
                // scale 4, slope 0.01 and the word 200 units in, dy = 500 - 1.25 + 2 = 500.75.
                dy = bbox.getMaxY() + baseline.offset / this.scaleY + (dx - bbox.getX()) * baseline.slope;
                wordTransform = new AffineTransform(scaleX, 0, 0, scaleY, dx, dy);
                // Rotation by atan(slope) is applied about the anchor point, tilting the run along
                // the baseline.
                wordTransform.rotate(baseline.angle());
                break;
			}
			
            // Create content writer object
            ContentWriter.TextRun textToDraw = state.getPageDictionary().new TextRun();
            // Size 1 because all sizing is carried by the transform.
            textToDraw.fontSize = 1;
            textToDraw.fontKey = state.fontKeyOf(font);
            // A copy, so the concatenations do not change the shared base transform.
            AffineTransform wordTransform2 = new AffineTransform(state.baseTransform);

            if (wordTransform != null) {
                // Shift and rotate word based on original text angle and base line location
                wordTransform2.concatenate(wordTransform);
            }
            
            // flip the y axis for text space
            wordTransform2.scale(1.0, -1.0);

            // Glyph coordinates pass through the y flip first, then the word transform, then the
            // base transform, because word placement works in OCR coordinates where y grows
            // downward.
            textToDraw.transform = wordTransform2;

            // right-to-left paragraph?
            boolean rtl = false;
            // Only an explicit rtl paragraph reverses glyph encoding.
            if (state.textDirection == RenderState.dirRtl)
                rtl = true;

            // Get encoded glyphs
            textToDraw.glyphs = font.encodeGlyphs(word, rtl);
            
            // Add text to line
            phrase.add(textToDraw);
            
			// Votes are weighted by character count into slot angle/90, e.g. a 5-letter word at
			// 270 adds 5 to slot 3.
			state.addBaselineVote(siteCharacters, word.length());
		}

		// write the line's text
		if (phrase.size() > 0)
		    state.getPageDictionary().addTextRuns(phrase);
	}

	/**
	 * Replaces the Latin ligature characters U+FB00 to U+FB06 and U+0132/U+0133 with separate
	 * letters; all other characters pass through unchanged.
	 */
	String expandLigatures(String s) {
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == (char) 0xfb00) r += "ff";
			else if (c == (char) 0xfb01) r += "fi";
			else if (c == (char) 0xfb02) r += "fl";
			else if (c == (char) 0xfb03) r += "ffi";
			else if (c == (char) 0xfb04) r += "ffl";
			else if (c == (char) 0xfb05) r += "\u017ft";
			else if (c == (char) 0xfb06) r += "st";
			else if (c == (char) 0x0132) r += "IJ";
			else if (c == (char) 0x0133) r += "ij";
			else r += c;
		}
		return r;
	}

	/**
	 * The node's own text wins, else the first child subtree with non-empty text; returns ""
	 * rather than null when nothing is found.
	 */
	private String firstText(ActionSettings wn) {
		String text = wn.getText();
		if (text != null && text.length() > 0)
			return text;

		Vector<ActionSettings> kids = wn.getChildren();
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				text = firstText(kids.get(i));
				if (text != null && text.length() > 0) return text;
			}
			return "";
		} else
			return "";
	}

	/**
	 * Reads the four integers after the first "bbox" in the title, split on spaces or semicolons,
	 * as left, top, right, bottom: "bbox 10 20 110 60; x_wconf 95" gives x 10, y 20, width 100,
	 * height 40. Missing numbers throw NoSuchElementException and non-integers
	 * NumberFormatException.
	 */
	private Rectangle2D parseBbox(String title) {
		if (title == null) return null;
		int pos = title.indexOf("bbox");
		if (pos == -1) return null;
		StringTokenizer tk = new StringTokenizer(title.substring(pos + 4), " ;");
		int left = Integer.parseInt(tk.nextToken());
		int top = Integer.parseInt(tk.nextToken());
		int right = Integer.parseInt(tk.nextToken());
		int bottom = Integer.parseInt(tk.nextToken());
		return new Rectangle2D.Double(left, top, right - left, bottom - top);
	}

	/**
	 * extract text angle from a title string, e.g. "textangle 270;".
	 */
	private int parseTextAngle(String title)
	{
		// A missing title or keyword means angle 0; otherwise the first token after the keyword is
		// parsed as an int, e.g. 270.
		if (title == null) return 0;
		int pos = title.indexOf("textangle");
		if (pos == -1) return 0;
		StringTokenizer tk = new StringTokenizer(title.substring(pos + 9), " ;");
		return Integer.parseInt(tk.nextToken());
	}

	/**
	 * Reads the hOCR "baseline slope offset" property, e.g. "baseline 0.015 -12" gives slope 0.015
	 * and offset -12 OCR pixels; without it the baseline is flat at the box bottom.
	 */
	private Baseline parseBaseline(String title) {
	    if (title == null) return new Baseline(0,0);
		int pos = title.indexOf("baseline");
		if (pos == -1) return new Baseline(0,0);
		StringTokenizer tk = new StringTokenizer(title.substring(pos + 8), " ;");
		float slope = Float.parseFloat(tk.nextToken());
		float offset = Float.parseFloat(tk.nextToken());
		return new Baseline(slope, offset);
    }


	/**
	 * Slope is dy/dx, and the offset is in OCR pixels from the line box edge, so callers divide it
	 * by the page scale.
	 */
	private static class Baseline {
	    
	    float slope;
	    float offset;
	    Baseline(float slope, float offset) {
	        this.slope = slope;
            this.offset = offset;
        }
	    /**
	     * Builds the baseline across the given box in document units for debug drawing; angles
	     * other than 0, 90, 180 and 270 give a zero-length line at the origin.
	     */
	    public Line2D toLine(int textAngle, Rectangle2D wordBbox, double xScale, double yScale) {
	        double x1 = 0;
	        double y1 = 0;
	        double x2 = 0;
            double y2 = 0;
            switch (textAngle) {
            case 0:
                x1 = wordBbox.getMinX();
                y1 = wordBbox.getMaxY() + offset / yScale;
                x2 = wordBbox.getMaxX();
                // At 0 degrees the end point moves by slope times the line's length.
                y2 = y1 + (x2 - x1) * this.slope; 
                break;
            case 90:
                x1 = x2 = wordBbox.getMaxX() + offset / xScale;
                y1 = wordBbox.getMaxY();
                y2 = wordBbox.getMinY(); 
                break;
            case 180:
                x1 = wordBbox.getMaxX();
                x2 = wordBbox.getMinX();
                y1 = y2 = wordBbox.getMinY() - offset / yScale;
                break;
            case 270:
                x1 = x2 = wordBbox.getMinX() - offset / xScale;
                y1 = wordBbox.getMinY();
                y2 = wordBbox.getMaxY(); 
                break;
            }
            
            return new Line2D.Double(x1, y1, x2, y2);
        }
	    public double angle() {
            // Slope as an angle in radians (0.01 gives about 0.01), used to tilt horizontal words.
            return Math.atan(this.slope);
        }
	}
}
