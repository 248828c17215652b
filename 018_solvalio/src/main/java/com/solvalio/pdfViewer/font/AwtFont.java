/*
 * Renders and measures PDF text with a java.awt.Font. layoutRuns splits text into bidirectional
 * runs and lays each one out as a GlyphVector. computeAdvance places left-to-right glyphs using
 * the PDF widths and spacing. drawText paints those runs, and textAdvance and layoutText report
 * the same advances in other units. The static FontRenderContext is shared by all instances and is
 * also the lock held during glyph layout.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.text.TextLayoutInfo;
import com.solvalio.pdfViewer.attachments.TextState;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.pdfViewer.render.GraphicsContext;

import java.awt.Font;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A class for fonts that can be used through AWT. These fonts can be set
 * directly on a graphics context before drawing a string.
 * 
 */
public class AwtFont extends BaseFont {

	/**
	 * Result of layoutRuns: glyphVectors[i] and advances[i] describe the same bidi run, in Bidi's
	 * run order, and totalAdvance is their sum, which drawText returns.
	 */
	protected static class GlyphRun {
		public GlyphVector glyphVectors[];
		public double advances[];
		public double totalAdvance;

		public GlyphRun(GlyphVector glyphVector, double advance) {
			glyphVectors = new GlyphVector[] { glyphVector };
			advances = new double[] {advance};
			totalAdvance = advance;
		}

		public GlyphRun(GlyphVector glyphVectors[], double advances[]) {
			this.glyphVectors = glyphVectors;
			this.advances = advances;
			totalAdvance = 0;
			for (int i = 0; i < advances.length; i++) {
				totalAdvance += advances[i];
			}
		}
	}

	protected Font font;
	/**
	 * The ascend is expressed as fraction of the font size
	 */
	protected double ascent;

	/**
	 * The descend is expressed as fraction of the font size
	 */
	protected double descent;

	/**
	 * Identity transform with antialiasing and fractional metrics; being static, it is shared by
	 * every AwtFont and doubles as the layout lock.
	 */
	private static final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
	/**
	 * When true, text goes through mapChars before bidi analysis, and layoutText reports the
	 * mapped characters if there is no ToUnicode map.
	 */
	private boolean reorderBidi = true;
	

	/**
	 * Sets only the font, so ascent and descent stay zero until the caller fills them in, as
	 * derive does.
	 */
	private AwtFont(Font font, String fontID, FontEncoding encoding){
		super(fontID, encoding);
		this.font = font;
	}

	public AwtFont(Font font, String fontID, FontEncoding encoding, FontDescriptor metrics) {
		this(font, fontID, encoding);
		
		Rectangle2D fontbounds = this.font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));

		// Descriptor metrics are thousandths of an em, so ascent 800 and descent -200 become 0.8
		// and 0.2; negating keeps both fields positive.
		if (metrics != null) {
			ascent = ((double) metrics.getAscent()) / 1000;
			descent = -((double) metrics.getDescent()) / 1000;
		} else {
			// The maximum character bounds have negative minY above the baseline, so its absolute
			// value serves as ascent and maxY as descent.
			ascent = Math.abs(fontbounds.getMinY());
			descent = fontbounds.getMaxY();	
		}
	}

	@Override
	public BaseFont derive(float scale) {
		Font newSize = font.deriveFont(scale);
		
		// Ascent and descent are copied instead of recomputed; getAscent and getDescent multiply
		// them by the new font's size.
		AwtFont newFont = new AwtFont(newSize, getFontID(), getEncoding());
		newFont.ascent = ascent;
		newFont.descent = descent;
		newFont.fontInfo = fontInfo;
		newFont.firstChar = firstChar;
		newFont.lastChar = lastChar;
		newFont.widths = widths;
		newFont.toUnicode = toUnicode;
		return newFont;
	}
	
	public double charAdvance(char c){
		return font.getStringBounds(Character.toString(c), fontRenderContext).getWidth();
	}
	
	public float getSize(){
		return font.getSize2D();
	}
	
	@Override
	public AffineTransform applyMatrix(AffineTransform matrix){
		return matrix;
	}

	@Override
	public double drawText(char[] text, GraphicsContext gc, TextState textState, Stroke strk, AffineTransform stack) {
		AffineTransform tx = gc.graphics.getTransform();
		
		gc.graphics.setFont(font);
		// Mirrors the y axis for painting; the saved transform restored below undoes this flip and
		// the per-run translations.
		gc.graphics.scale(1.0, -1.0);
	
		GlyphRun pos = layoutRuns(text, textState, gc.graphics.getFontRenderContext());
		
		// Each run is filled, stroked and clipped as the rendering mode asks, then the origin
		// moves by that run's advance so the next run starts where it ended.
		for(int i = 0; i < pos.glyphVectors.length; ++i) {
			if(textState.isFill()){
				gc.fillGlyphs(pos.glyphVectors[i], 0, 0);
			}
		    if (textState.isStroke()) {
		    	gc.graphics.setStroke(strk);
		    	gc.strokeShape(pos.glyphVectors[i].getOutline());
		    }
		    
		    if (textState.isClip()) {
		    	gc.clipShape(pos.glyphVectors[i].getOutline());
		    }
		    
		    if (getWritingMode() == 0) {
				gc.graphics.translate(pos.advances[i], 0);
			} else {
				gc.graphics.translate(0, pos.advances[i]);
			}
		}
		
		gc.graphics.setTransform(tx);
		
		return pos.totalAdvance;
	}

	public void setReorderBidi(boolean reorderBidi) {
		this.reorderBidi = reorderBidi;
	}
	
	/**
	 * The paragraph direction defaults to left-to-right. Unmixed text becomes one glyph vector;
	 * mixed text becomes one vector per run, laid out in that run's direction and measured from
	 * its start offset.
	 */
	protected GlyphRun layoutRuns(char[] text, TextState textState, FontRenderContext frc){
		
		char[] bidiText = text;
		if (reorderBidi) {
			bidiText = mapChars(text);
		}
		
		java.text.Bidi logBidi = new java.text.Bidi(bidiText, 0, null, 0, bidiText.length, java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);

		if (!logBidi.isMixed()) { // if we don't have to deal with bidi reordering, just get the position
			int style = logBidi.isRightToLeft() ? Font.LAYOUT_RIGHT_TO_LEFT : 0;
			synchronized (fontRenderContext) {
				GlyphVector glyphVector = font.layoutGlyphVector(frc, bidiText, 0, bidiText.length, style);
				double advance = computeAdvance(glyphVector, text, 0, textState, style);
				
				return new GlyphRun(glyphVector, advance);
			}
		}

		GlyphVector pieces[] = new GlyphVector[logBidi.getRunCount()];
		double advances[] = new double[logBidi.getRunCount()];
		
		for (int i = 0; i < logBidi.getRunCount(); ++i) {
			int start = logBidi.getRunStart(i);
			int end = logBidi.getRunLimit(i);

			// Odd levels are laid out right-to-left, even levels left-to-right.
			int style = ((logBidi.getRunLevel(i) & 1) == 1) ? Font.LAYOUT_RIGHT_TO_LEFT : 0;
			synchronized (fontRenderContext) {
				pieces[i] = font.layoutGlyphVector(frc, bidiText, start, end, style);
			}

			advances[i] = computeAdvance(pieces[i], text, start, textState, style);
		}
		return new GlyphRun(pieces, advances);
	}
	
	/**
	 * Left-to-right glyphs are repositioned in place at the running sum of widths: charWidth of
	 * the code and AWT advance, plus char spacing, plus word spacing for ' '. Example: charWidth 5
	 * and 6 for "a ", char spacing 1, word spacing 2 puts glyphs at 0 and 6 with advance 15.
	 * Right-to-left runs keep AWT positions and use the logical width.
	 */
	protected double computeAdvance(GlyphVector glyphVector, char[] text, int start, TextState textState, int style) {
		double advance_x = 0;
		if (style != Font.LAYOUT_LEFT_TO_RIGHT) { // right-to-left runs get no character or word spacing
			advance_x = glyphVector.getLogicalBounds().getWidth();
		} else {
			for (int i = 0; i < glyphVector.getNumGlyphs(); ++i) {// Assumes one glyph per character
				Point2D currentPosition = glyphVector.getGlyphPosition(i);
				
				currentPosition.setLocation(advance_x, currentPosition.getY());
				
				glyphVector.setGlyphPosition(i, currentPosition);
				
				GlyphMetrics gm = glyphVector.getGlyphMetrics(i);
				
				double charWidth = charWidth(text[i+start], gm.getAdvance()) +textState.getCharSpacing(); 
				
				if (text[i+start] == ' '){
					charWidth += textState.getWordSpacing();
				}
				
				advance_x += charWidth;
			}
		}
		
		return advance_x;
	}
	
	/**
	 * Same layout as drawText but using the shared context, then scaled by horizontal scaling.
	 */
	public double textAdvance(char[] text, TextState textState) {		
		GlyphRun pos = layoutRuns(text, textState, fontRenderContext);
				
		return pos.totalAdvance * textState.getHorizontalScaling();
	}

	@Override
	public TextLayoutInfo layoutText(char[] text, TextState textState) {
		// Positions are run offset plus glyph x, divided by font size; size 12, offset 24, glyph x
		// 6 gives 2.5. Advance, space width, ascent and descent are normalised the same way.
		double advance_x = 0f;
		Vector glyphPositions = new Vector();
	
		GlyphRun pos = layoutRuns(text, textState, fontRenderContext);
		
		for(int i = 0; i < pos.glyphVectors.length; ++i) {
			for (int j = 0; j < pos.glyphVectors[i].getNumGlyphs(); ++j){	
				double gpos = (advance_x + pos.glyphVectors[i].getGlyphPosition(j).getX()) / getSize();
				
				glyphPositions.add(new Double(gpos));
			}
			
			advance_x += pos.advances[i];
		}

		double advance = (advance_x / getSize());
		
		double spaceWidth = charAdvance(' ')/getSize();
		double ascent = getAscent()/getSize();
		double descent = getDescent()/getSize();
		
		// Without a ToUnicode map the characters themselves are reported, mapped when reorderBidi
		// is set.
		if (getToUnicode() == null){
			if (reorderBidi) {
				text = mapChars(text);
			}
			return new TextLayoutInfo(new String(text), advance, glyphPositions, ascent, descent, spaceWidth);
		}else{
			String realText = getToUnicode().decode(text);
			return new TextLayoutInfo(realText, advance, glyphPositions, ascent, descent, spaceWidth);
		}
		
	}

	@Override
	public double getBoxHeight() {
		return font.getMaxCharBounds(fontRenderContext).getHeight();
	}

	@Override
	public double getMaxWidth() {
		return font.getMaxCharBounds(fontRenderContext).getWidth();
	}

	@Override
	public double getAscent() {
		return ascent * font.getSize2D();
	}

	@Override
	public double getDescent() {
		return descent * font.getSize2D();
	}

	public Font getFont() {
		return font;
	}
	
	@Override
	public int getWritingMode() {
		return 0;
	}

	@Override
	public double drawSkipped(char[] text, GraphicsContext gc, TextState textState, Stroke strk, AffineTransform stack) {
		 return 0;
	}

}
