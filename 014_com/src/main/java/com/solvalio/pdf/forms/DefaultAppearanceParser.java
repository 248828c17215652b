package com.solvalio.pdf.forms;

import com.solvalio.render.color.CmykColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.color.GrayColorSpace;
import com.solvalio.render.color.RgbColorSpace;
import com.solvalio.render.font.FontMetrics2;
import com.solvalio.render.font.FontSubstitute;
import com.solvalio.render.font.FontSubstitutes;
import com.solvalio.render.font.standard.StandardFontData;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamProcessor;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.fonts.loader.FontResourceTable;
import com.solvalio.pdf.fonts.loader.PdfFontFactory;
import com.solvalio.pdf.parser.ObjectReader;
import com.solvalio.pdf.stream.EndOfContent;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.stream.PdfOperator;
import com.solvalio.pdf.support.ContentParser;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the default appearance text string and provides access to the
 * various attributes found during the parsing.
 * 
 *
 */

public class DefaultAppearanceParser {
	
	/**
	 * Store information about the text font, size, and fill/stroke colors.
	 */
	private FontMetrics2 font;
	private String fontName;
	/**
	 * Stays 0 until a Tf operand sets it or, when the text has no Tf, the default font's size is
	 * copied in.
	 */
	private float fontSize = 0;
	private float lineWidth;
	private Paint fillPaint = Color.black;
	private Paint strokePaint = Color.black;
	/**
	 * Holds the operands of the last color operator that set it: three for rg/RG, four for k/K,
	 * one for g/G, or every stacked value for sc/scn. getColorComponents returns this array
	 * itself.
	 */
	private float colorComponents[] = new float[3];
	/**
	 * Both spaces start as RGB. sc/SC/scn/SCN convert their operands with whichever space a cs/CS
	 * or an earlier color operator last set.
	 */
	private PdfColorSpace fillColorSpace = RgbColorSpace.getInstance();
	private PdfColorSpace strokeColorSpace = RgbColorSpace.getInstance();
	
	/**
	 * The default appearance text, with the text positioning removed.
	 */
	private String appearanceText;
	
	/**
	 * A DA entry in the field dictionary takes precedence over defaultAppearance. Either way, Td
	 * positioning is stripped before parsing.
	 */
	public DefaultAppearanceParser(PdfDictionary acroformDictionary, FieldFlags flags, AnnotRect annotRect, String defaultAppearance) throws PDFException{
				
		// Get the default appearance text.
		String da = null;
		PdfObject objDA = acroformDictionary.get("DA"); //$NON-NLS-1$
		if (objDA != null){
			da = objDA.asString();
		}
		
		// Default the appearance text to the one found in the da string, otherwise, default to the default appearance text.
		if (da != null){
			appearanceText = da;
		} else {
			appearanceText = defaultAppearance;
		}
		
		// Strip the text positioning out (because we will set it ourself).
		appearanceText = stripTextPositioning (appearanceText);
		
		// If this is a button field, we may have to use ZaDb unless the button field is a
		// radio button.
		boolean zaDb = false;
		PdfName typeFt = (PdfName) acroformDictionary.get("FT"); //$NON-NLS-1$
		if (typeFt != null && typeFt.nameEquals("Btn")){ //$NON-NLS-1$
			int flagsObj = ColorUtil.toInt(acroformDictionary.get("Ff")); //$NON-NLS-1$
			// Only button fields whose Ff lacks bit 0x10000 default to ZapfDingbats. Every other
			// field defaults to the factory font.
			zaDb = (flagsObj & 0x10000) > 0 ? false : true; // we dont want to use ZaDb for radio buttons.
		}
		
		parseContent (flags, annotRect, zaDb);
	}
	
	/**
	 * Return the font used to render the text.
	 * @return The font used to render the text.
	 */
	public FontMetrics2 getFont(){
		return font;
	}
	
	/**
	 * Set the font used to render the text.
	 * @param _font		The text font.
	 */
	public void setFont(FontMetrics2 _font){
		font = _font;
	}
	
	/**
	 * Return the font name of the current font being used to render the text.
	 * @return	The font name used to render the text.
	 */
	public String getFontName(){
		return fontName;
	}
	
	/**
	 * Set the font name used to render the text.
	 * @param _fontName		The font name.
	 */
	public void setFontName(String _fontName){
		fontName = _fontName;
	}
	
	/**
	 * Set the font size used to render the text.
	 * @param _fontSize		The font size.
	 */
	public void setFontSize(float _fontSize){
		fontSize = _fontSize;
	}
	
	/**
	 * Return the font size of the current font being used to render the text.
	 * @return	The font size.
	 */
	public float getFontSize()
	{
		return fontSize;
	}
	
	/**
	 * Return the fill paint color to be used on the fields.
	 * @return		The configured fill color for the field.
	 */
	public Paint getFillPaint(){
		return fillPaint;
	}
	
	/**
	 * Return the last color components found in the stream.
	 * @return	The color components of the field.
	 */
	public float[] getColorComponents(){
		return colorComponents;
	}
	
	/**
	 * Set the fill paint color to be used on the fields.
	 * @param _paint		The configured fill color for the field.
	 */
	public void setFillPaint(Paint _paint){
		fillPaint = _paint;
	}
	
	/**
	 * Return the stroke color to be used on the fields.
	 * @return		The configured stroke color for the field.
	 */
	public Paint getStrokePaint(){
		return strokePaint;
	}
	
	/**
	 * Set the stroke color to be used on the fields.
	 * @param strokeColor		The configured stroke color for the field.
	 */
	public void setStrokePaint(Paint strokeColor){
		strokePaint = strokeColor;
	}
	
	/**
	 * Return the fill color space in use for the appearance text.
	 * @return	The fill color space.
	 */
	public PdfColorSpace getFillColorSpace(){
		return fillColorSpace;
	}
	
	/**
	 * Set the fill color space.
	 * @param _fillColorSpace		The new fill color space.
	 */
	public void setFillColorSpace(PdfColorSpace _fillColorSpace){
		fillColorSpace = _fillColorSpace;
	}
	
	/**
	 * Return the stroke color space in use for the appearance text.
	 * @return	The stroke color space.
	 */
	public PdfColorSpace getStrokeColorSpace(){
		return strokeColorSpace;
	}
	
	/**
	 * Set the stroke color space.
	 * @param _strokeColorSpace		The new stroke color space.
	 */
	public void setStrokeColorSpace(PdfColorSpace _strokeColorSpace){
		strokeColorSpace = _strokeColorSpace;
	}
	
	/**
	 * Returns the default appearance text, with the text positioning removed.
	 * This member may be null.
	 * @return	The appearance text.
	 */
	public String getAppearanceText(){
		return appearanceText;
	}
	
	/**
	 * The current line width, taken from the TL operator.
	 * @return The current line width.
	 */
	public float getLineWidth(){
		return lineWidth;
	}
	
	/**
	 * Set the line width.
	 * @param lw Line width.
	 */
	public void setLineWidth(float lw){
		lineWidth = lw;
	}
	
	/**
	 * Set the default appearance text.
	 * @param _appearanceText
	 */
	public void setAppearanceText(String _appearanceText){
		appearanceText = _appearanceText;
	}
	
	/**
	 * Parse the default appearance text string to look for the font (Tf),
	 * the color operators and the leading operator (TL), then resolve the font.
	 * @param flags 		The field resources used to look up fonts and color spaces.
	 * @param annotRect		Used to load fonts and color spaces.
	 * @param zaDb			Whether the default font is ZapfDingbats.
	 * @throws PDFException 
	 */
	@SuppressWarnings("unchecked")
	public void parseContent (FieldFlags flags, AnnotRect annotRect, boolean zaDb) throws PDFException
	{
		// Default to nothing.
		String fontName = null;
		
		// Parse the content, look for the font, color and leading operators.
		if (appearanceText != null){
			// getBytes encodes the text with the platform default charset.
			ContentParser contentParser = new ContentParser (new ByteArrayInputStream(appearanceText.getBytes()));
			PdfObject oper = ObjectReader.readObject(contentParser);
			Stack stack = new Stack();
			// Operands are pushed until an operator consumes them. The stack is emptied after
			// every operator, so operands of other operators do not carry over.
			while (!(oper instanceof EndOfContent)){
				if (oper.isKeyword("Tf")){ //$NON-NLS-1$
					// The font size is referenced by this operator.
					setFontSize ((float)((PdfObject)stack.pop()).doubleValue());
					
					// The font name precedes the font size.
					if (stack.peek() instanceof PdfName)
						fontName = ((PdfName)stack.pop()).getName();
					else if (stack.peek() instanceof HexEncoder)
						fontName = ((HexEncoder)stack.pop()).toString();
					// If the operand before the size is neither a name nor a hex string, the name
					// from an earlier Tf, or null, is kept.
					setFontName(fontName);
				// Check if the operator is a color operator.
				} else if (oper instanceof PdfOperator && ContentStreamProcessor.colorOperators.contains(((PdfOperator)oper).getOperatorName())){
					// parseColor throws PDFException for any operator in colorOperators that it
					// does not handle.
					parseColor ((PdfOperator)oper, stack, flags, annotRect);
				} else if (oper.isKeyword("TL")){ //$NON-NLS-1$
					// The leading value is kept as the line width.
					setLineWidth ((float)((PdfObject)stack.pop()).doubleValue());
				} else if (!(oper instanceof PdfOperator)){
					stack.push (oper);
				}
				if (oper instanceof PdfOperator)
					stack.clear();
				oper = ObjectReader.readObject(contentParser);
			}
		}
		
		// Start with the default font.
		FontMetrics2 thePDFFont = createDefaultFont(zaDb);
		
		// Lookup order: the field font dictionary by name, then by the abbreviation mapped from a
		// full name, then a substitute definition. Without a dictionary, the order is a standard
		// font, then the font loader, then the first field font resource, then the factory
		// default.
		if (!ColorUtil.isEmpty((Object) fontName)){
			PdfDictionary fontLookupDict = null;
			if (flags != null){
				fontLookupDict = flags.getFontDictionary (fontName);
						
				// Check to see if the font name matches a font abbreviation but is
				// missing in the font dictionary.
				if (fontLookupDict == null && PdfFontFactory.fullNameToAbbreviation.get(fontName) != null){
					fontLookupDict = flags.getFontDictionary((String)PdfFontFactory.fullNameToAbbreviation.get(fontName));
				}
				
				// Try a substitute font definition.
				if (fontLookupDict == null){
					FontSubstitute substitute = FontSubstitutes.find(fontName);
					if (substitute != null){
						fontLookupDict = substitute.getFontDictionary();
					}
				}
			}
			
			if (fontLookupDict == null){
				FontMetrics2 standardFont = PdfFontFactory.createStandardFont(fontName, getFontSize());
				if (standardFont != null){
					thePDFFont = standardFont;
				} else {
					try {
						thePDFFont = annotRect.getFontLoader().loadFont(fontName, "WinAnsiEncoding").deriveFont(getFontSize()); //$NON-NLS-1$
					} catch (PDFException pdfe3){
						// If there are fonts in the fields, use the first one.
						if (flags != null){					
							FontResourceTable fontsDict = flags.getFontResources();
							Enumeration dictKeys = fontsDict.keys();
							if (dictKeys != null && dictKeys.hasMoreElements()){
								String firstFontDictKey = ColorUtil.asString(dictKeys.nextElement());
								PdfDictionary firstFontDictionary = fontsDict.getFont(firstFontDictKey);
								thePDFFont = annotRect.createFont(firstFontDictionary, getFontSize(), flags);
								// For example, "/Helv 12 Tf 0 g" with first key F1 becomes
								// "/F1 12 Tf 0 g".
								replaceFontName(fontName, firstFontDictKey);
							} else {
								thePDFFont = PdfFontFactory.getDefaultFont(); 
								replaceFontName(fontName, thePDFFont.getFontName());
							}
						} else {
							thePDFFont = PdfFontFactory.getDefaultFont(); 
							replaceFontName(fontName, thePDFFont.getFontName());
						}
					}
				}
			} else {
				try{
					thePDFFont = annotRect.createFont(fontLookupDict, getFontSize(), flags);
				} catch (Throwable t){
					thePDFFont = PdfFontFactory.getDefaultFont(); 
					replaceFontName(fontName, thePDFFont.getFontName());
					
					// Technically, we don't really need to alert anyone in this case, we have a fallback.
					Logger.error(t);
				}
			}
		} else {
			// No font in the appearance text, take the name and size from the default font.
			setFontName(thePDFFont.getFontName());
			// No Tf was found, so both name and size come from the default font.
			setFontSize(thePDFFont.getFontSize());
		}
				
		setFont(thePDFFont);
	}
	
	/**
	 * Replaces every occurrence of oldName as a whole name token in the appearance text with
	 * newName, which becomes the font name.
	 */
	private void replaceFontName(String oldName, String newName) {
		appearanceText = appearanceText.replaceAll ("/" + Pattern.quote(oldName) + "(?=[\\s/\\[\\]<>(){}%]|$)", Matcher.quoteReplacement("/" + newName)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setFontName(newName);
	}
	
	/**
	 * The text with the text positioning removed, because the text positioning
	 * will be set when the appearance is laid out.
	 * @param da		The source default appearance text to use.
	 * @return	The default appearance text with all 'Td' operators and their operands removed. 
	 */
	private String stripTextPositioning(String da){
		// "Td" is matched anywhere in the text. Each match is cut from the space before its two
		// operands through the character after it, assuming single-space separators. For example,
		// "0 0 Td /Helv 12 Tf 0 g" becomes "/Helv 12 Tf 0 g". Null input returns null.
		String daStripped = da;
		if (daStripped != null){
			// Remove all of the text positioning from the da before putting in any of 
			// our found text positioning into the stream.
			int tdLocation = daStripped.indexOf("Td"); //$NON-NLS-1$
			int leadingCommentLocation = 0;
			while (tdLocation >= 0){
				String text = daStripped.substring(0, tdLocation-1);
				int tStarLocation = text.lastIndexOf(" "); //$NON-NLS-1$
				if (tStarLocation >= 0)
					leadingCommentLocation = Math.max (0, daStripped.substring(0, tStarLocation).lastIndexOf (" ")); //$NON-NLS-1$
				daStripped = daStripped.substring(0, leadingCommentLocation) + daStripped.substring(Math.min(tdLocation+3, daStripped.length()));
				tdLocation = daStripped.indexOf("Td"); //$NON-NLS-1$
			}			
		}
		return daStripped;
	}
	
	/**
	 * Parse the color operators found in an annotations default appearance text string.
	 * @param oper			The color operator.
	 * @param stack			The content stack used to hold appearance operands.
	 * @param fieldFlags	The field resources used to resolve color spaces.
	 * @param annotRect		Used to resolve color spaces.
	 * @throws PDFException 
	 */
	private void parseColor(PdfOperator oper, Stack<PdfObject> stack, FieldFlags fieldFlags, AnnotRect annotRect) throws PDFException{
		// Operands are popped in reverse, blue first, and clamped to 0..1, so "1.5 0 -1 rg" gives
		// pure red. If popping or conversion fails, a warning is logged, the paint is black,
		// colorComponents is left as it was, and the color space is still set.
		if (oper.isOperator("rg") || oper.isOperator("RG")){ //$NON-NLS-1$ //$NON-NLS-2$
			Color paintVal = Color.black;
			try {
				// Clamp the components to the valid range.
				float blue = Math.max (0f, Math.min (1f, ColorUtil.toFloat(stack.pop())));
				float green = Math.max (0f, Math.min (1f, ColorUtil.toFloat(stack.pop())));
				float red = Math.max (0f, Math.min (1f, ColorUtil.toFloat(stack.pop())));
				paintVal = new Color (red, green, blue);
				
				colorComponents = new float[]{red, green, blue};
			} catch (Exception e){
				Logger.warning("Error getting color command: " + e.getMessage()); //$NON-NLS-1$
			}
			if (oper.isOperator("rg")) //$NON-NLS-1$
			{
				setFillPaint(paintVal);
				setFillColorSpace(RgbColorSpace.getInstance());
			}
			else
			{
				setStrokePaint(paintVal);
				setStrokeColorSpace(RgbColorSpace.getInstance());
			}
		} else if (oper.isOperator("k") || oper.isOperator("K")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Color paintVal = Color.black;
			try {
				// CMYK values are not clamped. They are passed in c, m, y, k order to the CMYK
				// space to get the RGB paint.
				float k = ColorUtil.toFloat(stack.pop());
				float y = ColorUtil.toFloat(stack.pop());
				float m = ColorUtil.toFloat(stack.pop());
				float cyan = ColorUtil.toFloat(stack.pop());
				
				PdfColorSpace cyanCS = CmykColorSpace.getInstance();
				colorComponents = new float[]{cyan, m, y, k};
				
				paintVal = new Color (cyanCS.toRgb(colorComponents));
			} catch (Exception e){
				Logger.warning("Error getting color command: " + e.getMessage()); //$NON-NLS-1$
			}
			if (oper.isOperator("k")) //$NON-NLS-1$
			{
				setFillPaint(paintVal);
				setFillColorSpace(CmykColorSpace.getInstance());
			}
			else
			{
				setStrokePaint(paintVal);
				setStrokeColorSpace(CmykColorSpace.getInstance());
			}
		} else if (oper.isOperator("g") || oper.isOperator("G")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// This branch has no try block: a non-numeric operand, or a value outside 0..1
			// rejected by the Color constructor, throws to the caller.
			float gVal = ColorUtil.toFloat(stack.pop());
			Color paintVal = new Color (gVal, gVal, gVal);
			if (oper.isOperator("g")) //$NON-NLS-1$
			{
				setFillPaint(paintVal);
				setFillColorSpace(GrayColorSpace.getInstance());
			}
			else
			{
				setStrokePaint(paintVal);
				setStrokeColorSpace(GrayColorSpace.getInstance());
			}
			colorComponents = new float[]{gVal};
		} else if (oper.isOperator("sc") || oper.isOperator("SC") || oper.isOperator("scn") || oper.isOperator("SCN")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$			
			PdfColorSpace cs = null;
			if (oper.isOperator("sc") || oper.isOperator("scn")){ //$NON-NLS-1$ //$NON-NLS-2$
				// sc/scn use the fill space and SC/SCN use the stroke space, whichever was set
				// last.
				cs = getFillColorSpace();
			} else {
				cs = getStrokeColorSpace();
			}
			PdfName colorName = null;
			if (oper.isOperator("scn") || oper.isOperator("SCN")){ //$NON-NLS-1$ //$NON-NLS-2$
				// A name operand before scn/SCN makes the paint plain black. The numeric operands
				// are still recorded as components.
				if (stack.peek() instanceof PdfName){
					colorName = (PdfName)stack.pop();
				} else {
					colorName = null;
				}
			}
			
			// Every value left on the stack, bottom first, becomes a component. The stack is
			// then emptied.
			float colorValues[] = new float[stack.size()];
			for (int x = 0; x < stack.size(); x++){
				colorValues[x] = ColorUtil.toFloat(stack.elementAt (x));
			}
			stack.clear();
			
			colorComponents = colorValues;
			
			Paint p = null;
			if (colorName != null){
				p = Color.black;
			} else {
				p = new Color (cs.toRgb(colorValues));
			}
			
			if (oper.isOperator("sc") || oper.isOperator("scn")){ //$NON-NLS-1$ //$NON-NLS-2$
				setFillPaint (p);
			} else {
				setStrokePaint (p);
			}
		} else if (oper.isOperator("CS") || oper.isOperator("cs")){ //$NON-NLS-1$ //$NON-NLS-2$
			PdfObject colorName = stack.pop();
			
			// The named color space is resolved through annotRect using the field resources.
			PdfColorSpace cs = annotRect.getColorSpace (colorName, fieldFlags);
			if (oper.isOperator("CS")) //$NON-NLS-1$
				setStrokeColorSpace (cs);
			else
				setFillColorSpace (cs);
		} else {
			// Any other operator reaching here aborts parsing of the whole appearance text.
			throw new PDFException ("Unsupported color operation: " + oper); //$NON-NLS-1$
		}
	}
	
	public void setColorComponents (float[] colors){
		colorComponents = colors;
	}
	
	/**
	 * true gives ZapfDingbats at size 0 from the standard font data; false gives the factory
	 * default font.
	 */
	public static FontMetrics2 createDefaultFont(boolean zaDBInsted){
		FontMetrics2 font = null;

		if (zaDBInsted)
			font = FontSubstitutes.createFont ("ZapfDingbats", 0f, null, StandardFontData.getInstance()); //$NON-NLS-1$
		else
			font = PdfFontFactory.getDefaultFont();
				
		return font;
	}
}
