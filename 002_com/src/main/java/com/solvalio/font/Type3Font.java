package com.solvalio.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.render.ops.Type3GlyphOperation;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.paint.ops.RenderOp;
import com.solvalio.render.font.cmap.GlyphMap;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.destinations.GraphicsState;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/********************************************************************
 * A class that handles Type3 fonts.
 *******************************************************************/

public class Type3Font extends FontBase	{
	/** A mapping of char procedure names to the operations that describe the desired characters */
    private Hashtable charProcs;
    /** A mapping of character codes to the name of their corresponding char procedure for a Type3 font */
    private String[] glyphNames = new String[256];
    /** The Type3 font matrix **/
    private AffineTransform fontMatrix;
    /** The Type3 font bbox **/
    private Rectangle2D fontBBox;
    /** The multiplier for anything drawn using this font */
    private float fontSize;

    /**
     * Creates a Type3 font from its font dictionary.
     *
     * @param fontDict
     * @param name
     * @param base
     * @param size
     * @param parent
     * @param resources
     * @throws PDFException
     */
    public Type3Font (PdfDictionary fontDict, String name, GlyphMap base, float size, com.solvalio.render.context.RenderContext parent, PageResources resources) throws PDFException {
    	super (name, base);
    	fontSize = size;
    	PdfArray fontMatrixO = (PdfArray)fontDict.get ("fontmatrix");
    	fontMatrix = new AffineTransform(ColorUtil.toDouble (fontMatrixO.get (0)),
    			ColorUtil.toDouble (fontMatrixO.get (1)),
    			ColorUtil.toDouble (fontMatrixO.get (2)),
    			ColorUtil.toDouble (fontMatrixO.get (3)),
    			ColorUtil.toDouble (fontMatrixO.get (4)), ColorUtil.toDouble (fontMatrixO.get (5)));

    	PdfArray fontBBoxO = (PdfArray)fontDict.get ("fontbbox");
    	fontBBox = new Rectangle2D.Double (ColorUtil.toDouble (fontBBoxO.get (0)), ColorUtil.toDouble (fontBBoxO.get (1)),
    			ColorUtil.toDouble (fontBBoxO.get (2)) - ColorUtil.toDouble (fontBBoxO.get (0)),
    			ColorUtil.toDouble (fontBBoxO.get (3)) - ColorUtil.toDouble (fontBBoxO.get (1)));

    	// If the bbox is empty, calculate the bbox based on the individual glyphs.
    	boolean calculateBBox = false;
    	if (fontBBox.getWidth() == 0 || fontBBox.getHeight() == 0)
    		calculateBBox = true;

    	loadGlyphs (fontDict, parent, resources, calculateBBox);

    	if (fontMatrix != null) {
    		fontBBox = fontMatrix.createTransformedShape(fontBBox).getBounds2D();
    	}
    }

    /**
     * Creates a Type3 font sharing the glyph data of another one.
     *
     * @param psFontName
     * @param base
     * @param size
     * @param fontMatrix
     * @param charProcs
     * @param glyphNames
     * @param fontBBox
     */
    private Type3Font (String psFontName, GlyphMap base, float size, AffineTransform fontMatrix, 
    		Hashtable charProcs, String[] glyphNames, Rectangle2D fontBBox) {
    	super (psFontName, base);
    	fontSize = size;

    	this.fontMatrix = fontMatrix;
    	this.charProcs = charProcs;
    	this.glyphNames = glyphNames;
    	this.fontBBox = fontBBox;
    }
    
    /* (non-Javadoc)
	 * @see FontBase#deriveFont(float)
	 */
    @Override
    public FontBase deriveFont (float derivedFontSize) {
    	Type3Font newVersion = new Type3Font (getFontName(), this.getGlyphMap(), derivedFontSize, fontMatrix, charProcs, glyphNames, fontBBox);
    	
    	newVersion.fontInfo = fontInfo;
    	newVersion.firstChar = firstChar;
    	newVersion.lastChar = lastChar;
    	newVersion.widths = widths;
    	newVersion.toUnicode = toUnicode;
    	newVersion.fontObject = fontObject;
    	
    	return newVersion;
    }
    
    /* (non-Javadoc)
     * @see FontBase#deriveTransform(java.awt.geom.AffineTransform)
     */

    @Override
    public AffineTransform deriveTransform(AffineTransform ctm) {
        AffineTransform fontTransform = new AffineTransform (ctm);
    	fontTransform.concatenate (fontMatrix);
    	fontTransform.scale(fontSize, fontSize);
    	return fontTransform;
    }

    /**
     * Draws the glyphs of the text and returns the width of the drawn text.
     */
    @Override
    public double drawText (char[] text, RenderContext pageCanvas, GraphicsState gState,
    		Stroke stroke, AffineTransform ctm) {

    	AffineTransform saveTransform = pageCanvas.graphics.getTransform ();
    	pageCanvas.graphics.transform (fontMatrix);
    	pageCanvas.graphics.scale(fontSize, fontSize);

    	AffineTransform textCTM = new AffineTransform (ctm);
    	textCTM.concatenate (fontMatrix);
    	textCTM.scale(fontSize, fontSize);

    	double textWidth = 0;

    	for (int ix = 0; ix < text.length; ix++) {
    		double gw = 0;
    		
    		String glyphName = text[ix] < glyphNames.length ? glyphNames[text[ix]] : null;
    		if (glyphName != null) {
    			Vector renderer = (Vector)charProcs.get (glyphName);
	    		if (renderer != null) {
		    		for (int i = 0; i < renderer.size (); i++) {
		    	    	RenderOp rs = (RenderOp)renderer.elementAt (i);
		    	    	
		    	    	if (rs instanceof Type3GlyphOperation) {
		    	    		gw = ((Type3GlyphOperation) rs).getWidth();
		    	    	}
		    	    	else {
		    	    		rs.render (pageCanvas);
		    	    	}
		        	}					
	    		}
    		}
    		
    		double cw = resolveWidth (text[ix], gw) + gState.getCharSpacing() / (fontMatrix.getScaleX () * fontSize);
    		
    		if (text[ix] == 32) {
    			cw += gState.getWordSpacing() / (fontMatrix.getScaleX () * fontSize);
    		}
    		
    		textWidth += cw;


    		pageCanvas.graphics.translate (cw, 0);
    		textCTM.translate (cw, 0);
    	}

    	pageCanvas.graphics.setTransform (saveTransform);
    	return textWidth * (fontMatrix.getScaleX() * fontSize);
    }

    /**
     * Gets the width of a glyph in glyph space
     *
     * @param glyph The glyph code for the glyph we want to determine the width for
     * @return The width of the glyph in glyph space
     */
    private double glyphWidth (char glyph) {
    	double gw = 0.0;
    	
    	String glyphName = glyph < glyphNames.length ? glyphNames[glyph] : null;
		if (glyphName != null) {
			Vector renderer = (Vector)charProcs.get (glyphName);
    		if (renderer != null) {
	    		for (int i = 0; i < renderer.size (); i++) {
	    	    	RenderOp rs = (RenderOp)renderer.elementAt (i);
	    	    	
	    	    	if (rs instanceof Type3GlyphOperation) {
	    	    		gw = ((Type3GlyphOperation) rs).getWidth();
	    	    		break;
	    	    	}
	        	}					
    		}
		}

		return gw;
    }
    
	@Override
	public TextRun getTextRun (char[] ciphered, GraphicsState state) { 
		double w = 0;
    	Vector charSpacing = new Vector ();

		for (int ix = 0; ix < ciphered.length; ix++) {
			double gw = glyphWidth (ciphered[ix]);
			double glyphWidth = resolveWidth (ciphered[ix], gw);

			charSpacing.add (new Double (w));
			
			double dw = glyphWidth + state.getCharSpacing() / (fontMatrix.getScaleX() * getSize());
			if (ciphered[ix] == 32)
				dw += state.getWordSpacing() / (fontMatrix.getScaleX() * getSize());
			w += dw;
		}
		
		double tw = w * fontMatrix.getScaleX();
		// Scale the char offsets by the font matrix
		for (int ix=0; ix < charSpacing.size(); ix++){
			Double curChar = (Double)charSpacing.get(ix);
			charSpacing.set(ix, new Double(curChar.doubleValue()*fontMatrix.getScaleX()));
		}
		
		double autoBlankWidth = getCharWidth (' ') / fontSize;
		double firstCharX = getAscent() / fontSize;
		double firstCharY = getDescent() / fontSize;

		if (getToUnicodeMap() == null) {
			char[] text = mapChars (ciphered);
			return new TextRun(new String (text), tw, charSpacing, firstCharX, firstCharY, autoBlankWidth);
		}
		else {
			String uni = getToUnicodeMap().decodeChars(ciphered);
			return new TextRun(uni, tw, charSpacing, firstCharX, firstCharY, autoBlankWidth);
		}
    }
    
    /**
     * @see FontBase#getCharWidth(char)
     */
    @Override
    public double getCharWidth (char cid) {
    	double glyphWidth = glyphWidth (cid);
    	double width = resolveWidth (cid, glyphWidth);
    	
        Point2D.Double p = new Point2D.Double (width, 0);
        
        AffineTransform fontTransform = new AffineTransform (fontMatrix);
        fontTransform.scale (fontSize, fontSize);
        fontTransform.deltaTransform (p, p);
        
        return p.getX ();
    }
    
    /* (non-Javadoc)
     * @see FontBase#getTextWidth(char[], GraphicsState)
     */
    @Override
    public double getTextWidth (char[] text, GraphicsState state) {
    	double w = 0;

    	for (int ix = 0; ix < text.length; ix++) {
    		double gw = glyphWidth (text[ix]);
    		double glyphWidth = resolveWidth (text[ix], gw);

    		double dw = glyphWidth + state.getCharSpacing() / (fontMatrix.getScaleX() * getSize());
    		if (text[ix] == 32)
    			dw += state.getWordSpacing() / (fontMatrix.getScaleX() * getSize());
    		w += dw;
    	}

    	double tw = w;

    	Point2D.Double p = new Point2D.Double (tw, 0);
        
        AffineTransform fontTransform = new AffineTransform (fontMatrix);
        fontTransform.scale (fontSize, fontSize);
        fontTransform.deltaTransform (p, p);
        
        return p.getX ();
    }

    /**
     * Gets the font box height in pixels.
     *
     * @return font box height * font size
     */
    @Override
    public double getLineHeight() {		
    	return fontBBox.getHeight () * getSize();
    }

    /**
     * Gets the font box ascender in pixels.
     *
     * @return font box ascender * font size
     */
    @Override
    public double getAscent() {
    	return fontBBox.getMaxY() * getSize();
    }

    /**
     * Gets the font box descender in pixels.
     *
     * @return font box descender * font size
     */
    @Override
    public double getDescent() {
    	return -fontBBox.getMinY ()  * getSize();
    }

    /**
     * Gets the size that any glyphs in this font will be scaled by.
     *
     * @return The scaling factor for the glyphs in this font
     */	
    @Override
    public float getSize() {
    	return fontSize;
    }

    /**
     * Loads the glyphs for a Type3 font. This creates a mapping between the character code
     * and the op codes used to draw the glyph corresponding to that code. It uses the font
     * resources and the /Encoding Differences entry to do this.
     *
     * @param fontDict The font dictionary for the Type3 font
     * @param parentCS The parent context used when parsing the content streams for the glyphs
     * @param parent The resources to use when interpreting the content stream
     * @param determineBBox Set to true if we should compute the BBox based on each glyph
     */
    private void loadGlyphs(PdfDictionary fontDict, com.solvalio.render.context.RenderContext parentCS, PageResources parent, 
    		boolean determineBBox) throws PDFException  {
    	PdfDictionary csDict = (PdfDictionary)fontDict.get ("charprocs");
    	PdfDictionary encoding = (PdfDictionary)fontDict.get ("Encoding");
    	PdfArray differences = (PdfArray)encoding.get ("Differences");

    	PageResources pageResources = new PageResources(fontDict, parent);
    	
    	glyphNames = new String[256];
    	charProcs = new Hashtable ();
    	
    	int slot = ColorUtil.toInt(differences.get (0));
    	for (int ix = 1; ix < differences.size (); ix++) {
    		PdfObject po = differences.get (ix);
    		if (po instanceof PdfInteger)
    			slot = ColorUtil.toInt(po);
    		else {
    			PdfName glyphName = (PdfName)po;
    			if (slot >= 0 && slot < glyphNames.length)
    				glyphNames[slot] = glyphName.getName ();
    			
    			PdfStream csStream = (PdfStream)csDict.get (glyphName.getName());
    			if (csStream != null) {
	    			Vector csToRender = new Vector ();
	    			csToRender.addElement (csStream);
	    			
	    			ContentStreamParser csParser = new ContentStreamParser (pageResources, parentCS);
	    			csParser.parse (csToRender, null);
	    			
	    			charProcs.put (glyphName.getName(), csParser.getOperations ());
    			}
    			slot++;
    		}
    	}
    	
    	if (determineBBox) {
    		fontBBox = new Rectangle2D.Double (0, 0, 0, 0);
    		for (Enumeration e = charProcs.elements(); e.hasMoreElements(); ) {
    			Vector renderer = (Vector)e.nextElement();
    			Rectangle2D bounds = glyphBounds (renderer);
    			if (bounds != null) {
    				fontBBox.add(bounds);
    			}
    		}
    	}
    }
    
    /**
     * Retrieve the bbox for this glyph from its glyph metrics operation
     * if specified.
     *
     * @param renderer
     * @return The bbox for the glyph or null if no bbox is specified for this glyph.
     */
    private Rectangle2D glyphBounds (Vector renderer) {
    	if (renderer != null) {
    		for (int i = 0; i < renderer.size(); i++) {
    			RenderOp rs = (RenderOp)renderer.elementAt (i);
    			
    			if (rs instanceof Type3GlyphOperation) {
    				return ((Type3GlyphOperation)rs).getBounds();
    			}
    		}
    		return null;
    	}
    	return null;
    }

    @Override
    public int getFontType () {
    	return 0;
    }

    @Override
    public boolean isType3() {
    	return true;
    }
    
    @Override
    public void setWidths (int startChar, int endChar, double[] widths) {
    	firstChar = startChar;
    	lastChar = endChar;
    	
    	if (widths != null)	{
    		this.widths = new double[widths.length];
    		for (int ix=0; ix < widths.length; ix++){
    			this.widths[ix] = widths[ix];
    		}
    	}
    }

	/* (non-Javadoc)
	 * @see FontBase#resolveWidth(char, double)
	 */
	@Override
	protected double resolveWidth (char cid, double width) {
		return super.resolveWidth (cid, width * fontSize) / fontSize;
	}
	
}
