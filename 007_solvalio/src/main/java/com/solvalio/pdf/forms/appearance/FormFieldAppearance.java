package com.solvalio.pdf.forms.appearance;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.content.ObjectReader;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.colorspace.DeviceCmykColorSpace;
import com.solvalio.render.color.DeviceGray;
import com.solvalio.render.color.DeviceRGB;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.font.FontBase;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.render.font.FontLibrary;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Stack;

/**
 * FormFieldAppearance 
 * <br>
 * Holds information about how a form field is painted
 * on screen.
 */
public class FormFieldAppearance {
	/**
	 * The default appearance (DA) string of the field
	 */
	private String text;
	
	/**
	 * The font resolved from the DA value in a field's dictionary
	 */
	private Font2 font;

	/**
	 * Holds the PDF name specifying the font to use for display
	 */
	private String fontName;
	
	/**
	 * The size specified for the font in the PDF DA value
	 */
	private float fontSize = 0f;
		
	/**
	 * The fill color specified in the DA 
	 */
	private Paint fillColor = Color.black;
	
	/**
	 * The stroke color specified in the DA 
	 */
	private Paint strokeColor = Color.black;
	
	/**
	 * The components of the last color set in the DA
	 */
	private float[] colorComponents = {0f, 0f, 0f};
	
	/**
	 * This provides the color space for the fill <code>Paint</code> object
	 */
	private PdfColorSpace fillColorSpace = DeviceRGB.getInstance(); 
	
	/**
	 * This provides the color space for the stroke <code>Paint</code> object
	 */
	private PdfColorSpace strokeColorSpace = DeviceRGB.getInstance();
	
	/**
	 * This field holds the text leading value
	 */
	private float leading;

	
	/**
	 * Reads the DA value of the field dictionary, or the given default, and parses it.
	 */
	public FormFieldAppearance (PdfDictionary fieldDict, ParseContext resources, ResourceContext documentContext, String defaultDA) throws PDFException {
		String DA = null;
		// The field's own DA entry takes precedence; defaultDA is used only when that lookup
		// yields a null string.
		PdfObject daObj = fieldDict.get("DA");
		if (daObj != null) 
			DA = daObj.asString();
		if (DA != null) {
			text = DA;
		} else {
			text = defaultDA;
		}
		
		// Td operators are removed before parsing, so both the stored text and the parsed values
		// never carry a text position.
		text = stripTextPositioning(text);
		
		// Buttons without the push button flag (0x10000) get a ZapfDingbats default font
		boolean bPushButton = false;
		PdfName ft = (PdfName)fieldDict.get("FT");
		if (ft != null && ft.nameEquals("Btn")) {
			int flags = ColorUtil.toInt(fieldDict.get("Ff"));
			// The masked value is either 0 or 0x10000, so this test is true exactly when the bit
			// is clear.
			if ((flags & 0x10000) <= 0) {
				bPushButton = true;
			}
		}
		
		// This must run after text is final, because parseAppearance reads the text field rather
		// than a parameter.
		parseAppearance(resources, documentContext, bPushButton);
	}
	

	public Font2 getFont () {
		return font;
	}
	

	public void setFont (Font2 font) {
		this.font = font;
	}
	

	public String getFontName () {
		return fontName;
	}
	

	public void setFontName (String fontName) {
		this.fontName = fontName;
	}
	

	public void setFontSize (float fontSize) {
		this.fontSize = fontSize;
	}
	

	public float getFontSize () {
		return fontSize;
	}
	

	public Paint getFillColor () {
		return fillColor;
	}
	

	public float[] getColorComponents () {
		return colorComponents;
	}
	

	public void setFillColor (Paint color) {
		this.fillColor = color;
	}
	

	public Paint getStrokeColor () {
		return strokeColor;
	}
	

	public void setStrokeColor (Paint color) {
		this.strokeColor = color;
	}
	

	public PdfColorSpace getFillColorSpace () {
		return fillColorSpace;
	}
	

	public void setFillColorSpace (PdfColorSpace colorSpace) {
		this.fillColorSpace = colorSpace;
	}
	

	public PdfColorSpace getStrokeColorSpace () {
		return strokeColorSpace;
	}
	

	public void setStrokeColorSpace (PdfColorSpace colorSpace) {
		this.strokeColorSpace = colorSpace;
	}
	

	public String getText () {
		return text;
	}
	

	public float getLeading () {
		return leading;
	}
	

	public void setLeading(float leading) {
		this.leading = leading;
	}
	

	public void setText(String _text) {
		text = _text;
	}
	
	
	/**
	 * Tokenizes the DA text as content-stream syntax, stacking operands until Tf, TL or a color
	 * operator consumes them, then resolves the font. Font lookup order: resource name, its
	 * abbreviation, an installed font, standard font, font loader, first resource font, then the default
	 * font.
	 */
	public void parseAppearance (ParseContext resources, ResourceContext documentContext, boolean bPushButton) throws PDFException {
		// Stays null when no Tf names a font, which makes the default font supply both name and
		// size below.
		String fontName = null;
		if (text != null) {
			PeekableInputStream pathR = new PeekableInputStream(new ByteArrayInputStream(text.getBytes()));
			
			PdfObject token = ObjectReader.readObject(pathR, null);
			
			// set up a stack for storing operands
			Stack<PdfObject> operands = new Stack<PdfObject>();
			while (!(token instanceof PdfEof)) {
				// Operands sit as "/Helv 12 Tf", so the size is on top and popped first. A Tf with
				// too few operands throws EmptyStackException.
				if (token.isKeyword("Tf")) {

					// size of the font
					setFontSize((float)operands.pop().doubleValue());

					// name of the font, given either as a name or as a string
					if (operands.peek() instanceof PdfName) {
						fontName = ((PdfName)operands.pop()).getName();
					} else if (operands.peek() instanceof PdfString) {
						fontName = ((PdfString)operands.pop()).toString();
					}
					
					setFontName(fontName);
				} else if (token instanceof PdfKeyword && ContentStreamParser.COLOR_OPERATORS.contains(((PdfKeyword)token).getText())) {
					// Color operators are matched before the fallback below, so their operands are
					// consumed instead of stacked.
					applyColorOperator((PdfKeyword) token, operands, resources, documentContext);
				} else if (token.isKeyword("TL")) {	// Set text leading command
					setLeading((float) operands.pop().doubleValue());
				} else {
					// if the token is an operand then store it on the stack
					operands.push (token);
				}
				
				token = ObjectReader.readObject(pathR, null);
			}
		}

		// resolve the font named in the DA
		Font2 fontFace = createDefaultFont(bPushButton);
		// fontFace already holds the default for the field type, so every branch that finds
		// nothing leaves that fallback in place.
		if (!ColorUtil.isEmpty((Object) fontName)) {
			PdfDictionary fontDict = null;
			if (resources != null) {
				fontDict = resources.getFontDict(fontName);
				// Retries with the abbreviated form from FontLibrary.fullNameToAbbrev when the
				// resources are keyed by it.
				if (fontDict == null && (String) FontLibrary.fullNameToAbbrev.get(fontName) != null)
					fontDict = resources.getFontDict(FontLibrary.fullNameToAbbrev.get(fontName));
				
				if (fontDict == null) {
					// The name may be missing from the resources dictionary, so try a font lookup by name
					FontBase lookup = FontLibrary.findFont(fontName, getFontSize());
					if (lookup != null)
						fontDict = (PdfDictionary) lookup.getFontObject();
				}
			}
			// Reached when resources are null or all three lookups failed.
			if (fontDict == null) {
				// Not found in any resource, try a standard font of that name
				FontBase fontty = FontLibrary.findFont(fontName, getFontSize());
				if (fontty != null) {
					fontFace = fontty;
				} else {
					try {
						// The font is loaded by name with WinAnsiEncoding and sized to the DA font
						// size.
						fontFace = documentContext.createFont(FontLibrary.fontDictionary(fontName), getFontSize(), resources);
					} catch (PDFException e) {
						// The first font key in the resources is used, and the DA text is
						// rewritten so the name it references matches the font actually chosen.
						if (resources != null) {
							Map<String, PdfObject> map = resources.getFontMap();
							Enumeration keys = Collections.enumeration(map.keySet());
							if (keys != null && keys.hasMoreElements()) {
								String key = ColorUtil.asString(keys.nextElement());
								fontFace = documentContext.createFont(map.get(key), getFontSize(), resources);
	
								// replace matches fontName literally and replaces
								// every occurrence in the text, not only the Tf operand.
								text = text.replace(fontName, key);
								setFontName(key);
							} else {
								fontFace = FontLibrary.getDefaultFont();
	
								text = text.replace(fontName, fontFace.getFontName());
								setFontName(fontFace.getFontName());
							}
						} else {
							fontFace = FontLibrary.getDefaultFont();

							text = text.replace(fontName, fontFace.getFontName());
							setFontName(fontFace.getFontName());
						}
					}
				}
			} else {
				// Any Throwable, not only PDFException, falls back to the default font and is
				// logged.
				try {
					// now that we have the font dictionary, identify the font name, size,
					// and type.
					fontFace = documentContext.createFont(fontDict, getFontSize(), resources);
				} catch (Throwable t) {
					
					fontFace = FontLibrary.getDefaultFont();

					// The font referenced by the default appearance string could not be
					// loaded, so the default font is used for this field instead.
					text = text.replace(fontName, fontFace.getFontName());
					setFontName(fontFace.getFontName());
					
					Logger.error(t);
				}
			}
		} else {
			// Without a font name, the default font's name and size apply, overriding any size
			// parsed from a Tf.
			setFontName(fontFace.getFontName());
			setFontSize(fontFace.getSize());
		}
		setFont(fontFace);
	}
	
	/**
	 * Removes the text positioning (Td) operators, together with their two operands,
	 * from the appearance string.
	 * @param text the appearance string
	 * @return the appearance string without Td operators
	 */
	private String stripTextPositioning (String text) {
		if (text != null) {
			// Each Td and its two preceding operands are cut, assuming single-space separators.
			// For "0 0 Td /Helv 12 Tf", Td is at 4, end_index ends at 0, and the result is "/Helv
			// 12 Tf".
			int start_index = text.indexOf("Td");
			int end_index = 0;
			while (start_index >= 0) {
				String s = text.substring(0, start_index - 1);
				int space_index = s.lastIndexOf(" ");
				if (space_index >= 0) {
					end_index = Math.max(0, text.substring(0, space_index).lastIndexOf(" "));
				}
				
				text = text.substring(0, end_index) + text.substring(Math.min(text.length(), start_index + 3));

				start_index = text.indexOf("Td");
			}
		} 
		
		return text;
	}
	
	
	/**
	 * Operands come off the stack in reverse order, so the last component is popped first.
	 */
	private void applyColorOperator (PdfKeyword operator, Stack<PdfObject> operands, ParseContext res, ResourceContext documentContext) throws PDFException {
		if (operator.isKeyword("rg") || operator.isKeyword("RG")) {
			//Set up the RGB color value
			Color color = Color.black;
			// If popping or conversion fails, a warning is logged and black is still applied to
			// fill or stroke, while colorComponents keeps its previous value.
			try {
				//Need to clamp the values
				float blue = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
				float green = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
				float red = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
				
				color = new Color(red, green, blue);
				colorComponents = new float[] { red, green, blue };
			} catch (Exception ex) { Logger.warn("Error getting color command: " + ex.getMessage()); }
			
			if (operator.isKeyword("rg")) {
				//This happens to be the text fill color
				setFillColor(color);
				setFillColorSpace(DeviceRGB.getInstance());
			} else {
				setStrokeColor(color);
				setStrokeColorSpace(DeviceRGB.getInstance());
			}
		} else if (operator.isKeyword("k") || operator.isKeyword("K")) {
			//Set up the CMYK color value
			Color color = Color.black;
			try {
				// Popped as K, Y, M, C, the reverse of the written order "c m y k".
				float black = ColorUtil.toFloat(operands.pop());
				float yellow = ColorUtil.toFloat(operands.pop());
				float magenta = ColorUtil.toFloat(operands.pop());
				float cyan = ColorUtil.toFloat(operands.pop());
				
				PdfColorSpace colorSpace = DeviceCmykColorSpace.getInstance();
				colorComponents = new float[]{cyan, magenta, yellow, black};
				// Painting uses the RGB conversion, while colorComponents keeps the four CMYK
				// values.
				color = new Color(colorSpace.toRgb(colorComponents));
			} catch (Exception ex) {
				Logger.warn("Error getting color command: " + ex.getMessage());
			}
			
			if (operator.isKeyword("k")) {
				setFillColor(color);
				setFillColorSpace(DeviceCmykColorSpace.getInstance());
			} else {
				setStrokeColor(color);
				setStrokeColorSpace(DeviceCmykColorSpace.getInstance());
			}
		} else if (operator.isKeyword("g") || operator.isKeyword("G")) {
			//Get our grayscale value
			float fprocessValue = ColorUtil.toFloat(operands.pop());
			// Unlike rg, gray values are not clamped before reaching the Color constructor.
			Color color = new Color (fprocessValue, fprocessValue, fprocessValue);
			
			if (operator.isKeyword("g")) {
				//Sets the nonstroking color and sets the color space to grayscale.
				setFillColor(color);
				setFillColorSpace(DeviceGray.getInstance());
			} else {
				//strokeColor
				setStrokeColor(color);
				setStrokeColorSpace(DeviceGray.getInstance());
			}
			colorComponents = new float[] { fprocessValue };
		} else if (operator.isKeyword("sc") || operator.isKeyword("SC") || operator.isKeyword("scn") || operator.isKeyword("SCN")){
			
			PdfColorSpace colorSpace;
			if (operator.isKeyword("sc") || operator.isKeyword("scn")) {
				// sc and scn interpret values in the color space set by the last cs or fill color
				// operator; the initial space is DeviceRGB.
				colorSpace = getFillColorSpace();
			} else {
				colorSpace = getStrokeColorSpace();
			}
			
			PdfName pattern = null;
			// A name on top of an scn or SCN stack is a pattern and is removed before the numeric
			// components are read.
			if ((operator.isKeyword("scn") || operator.isKeyword("SCN")) && operands.peek() instanceof PdfName) {
				pattern = (PdfName)operands.pop();
			}
			
			// Every value left on the stack becomes a component and the stack is emptied. For
			// "/CS0 cs 0.2 0.4 0.6 sc", cs pops the name and three values remain.
			float[] vals = new float[operands.size()];
			for (int i = 0; i < operands.size(); i++) {
				vals[i] = ColorUtil.toFloat(operands.elementAt(i));
			}
			operands.clear();
			
			colorComponents = vals;
			
			Color color = null;
			if (pattern != null) {
				// Patterns are not painted, black is used instead
				color = Color.black;
			} else {
				color = new Color (colorSpace.toRgb(vals));
			}
			
			if (operator.isKeyword("sc") || operator.isKeyword("scn")) {
				setFillColor(color);
			} else {
				setStrokeColor(color);
			}
		} else if (operator.isKeyword("CS") || operator.isKeyword("cs")) {
			PdfObject cso = operands.pop();
			PdfColorSpace o = documentContext.getColorSpace(cso, res);
			if (operator.isKeyword("CS")) {
				setStrokeColorSpace(o);
			} else {
				setFillColorSpace(o);
			}
		} else {
			// Reached only for an operator in COLOR_OPERATORS that none of the branches above
			// handle.
			throw new PDFException("Unsupported color operation: " + operator);
		}

	}


	public void setColorComponents(float[] colorComponents) {
		this.colorComponents = colorComponents;
		
	}
	
	/**
	 * Push-button callers get the ZapfDingbats font at size 0; all others get
	 * FontLibrary's default font.
	 */
	public static FontBase createDefaultFont (boolean bPushButton) {
		if (bPushButton) {
			return FontLibrary.findFont("ZapfDingbats", 0.0f);
		} else {
			return FontLibrary.getDefaultFont();
		}
	}
}
