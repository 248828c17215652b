package com.solvalio.pdf.forms.appearance;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentOperators;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEndToken;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.PdfTokenizer;
import com.solvalio.pdf.font.DocumentContext;
import com.solvalio.pdf.font.FontFactory;
import com.solvalio.pdf.font.PdfResources;
import com.solvalio.pdf.font.ResourceNameMap;
import com.solvalio.pdf.util.PdfStreamReader;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.render.color.DeviceCmykColorSpace;
import com.solvalio.render.color.DeviceGrayColorSpace;
import com.solvalio.render.color.DeviceRgbColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.font.FontManager;
import com.solvalio.render.font.PdfFont;
import com.solvalio.render.font.SystemFont;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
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
	private PdfFont font;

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
	private PdfColorSpace fillColorSpace = DeviceRgbColorSpace.getInstance(); 
	
	/**
	 * This provides the color space for the stroke <code>Paint</code> object
	 */
	private PdfColorSpace strokeColorSpace = DeviceRgbColorSpace.getInstance();
	
	/**
	 * This field holds the text leading value
	 */
	private float leading;

	
	/**
	 * Reads the DA value of the field dictionary, or the given default, and parses it.
	 */
	public FormFieldAppearance (PdfDictionary fieldDict, PdfResources resources, DocumentContext documentContext, String defaultDA) throws PDFException {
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
	

	public PdfFont getFont () {
		return font;
	}
	

	public void setFont (PdfFont font) {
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
	 * abbreviation, FontManager, standard font, font loader, first resource font, then the default
	 * font.
	 */
	public void parseAppearance (PdfResources resources, DocumentContext documentContext, boolean bPushButton) throws PDFException {
		// Stays null when no Tf names a font, which makes the default font supply both name and
		// size below.
		String fontName = null;
		if (text != null) {
			PdfStreamReader pathR = new PdfStreamReader(new ByteArrayInputStream(text.getBytes()));
			
			PdfObject token = PdfTokenizer.nextToken(pathR);
			
			// set up a stack for storing operands
			Stack<PdfObject> operands = new Stack<PdfObject>();
			while (!(token instanceof PdfEndToken)) {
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
				} else if (token instanceof PdfOperator && ContentOperators.COLOR_OPERATORS.contains(((PdfOperator)token).getOperator())) {
					// Color operators are matched before the fallback below, so their operands are
					// consumed instead of stacked.
					applyColorOperator((PdfOperator) token, operands, resources, documentContext);
				} else if (token.isKeyword("TL")) {	// Set text leading command
					setLeading((float) operands.pop().doubleValue());
				} else {
					// if the token is an operand then store it on the stack
					operands.push (token);
				}
				
				token = PdfTokenizer.nextToken(pathR);
			}
		}

		// resolve the font named in the DA
		PdfFont fontFace = createDefaultFont(bPushButton);
		// fontFace already holds the default for the field type, so every branch that finds
		// nothing leaves that fallback in place.
		if (!ColorUtil.isEmpty((Object) fontName)) {
			PdfDictionary fontDict = null;
			if (resources != null) {
				fontDict = resources.getFontDict(fontName);
				// Retries with the abbreviated form from FontFactory.fullNameToAbbrev when the
				// resources are keyed by it.
				if (fontDict == null && (String) FontFactory.fullNameToAbbrev.get(fontName) != null)
					fontDict = resources.getFontDict(FontFactory.fullNameToAbbrev.get(fontName));
				
				if (fontDict == null) {
					// The name may be missing from the resources dictionary, so try a font lookup by name
					SystemFont lookup = FontManager.findFont(fontName);
					if (lookup != null)
						fontDict = lookup.getFontDict();
				}
			}
			// Reached when resources are null or all three lookups failed.
			if (fontDict == null) {
				// Not found in any resource, try a standard font of that name
				PdfFont fontty = FontFactory.getStandardFont(fontName, getFontSize());
				if (fontty != null) {
					fontFace = fontty;
				} else {
					try {
						// The font is loaded by name with WinAnsiEncoding and sized to the DA font
						// size.
						fontFace = documentContext.getFontLoader().loadFont(fontName, "WinAnsiEncoding").deriveFont(getFontSize());
					} catch (PDFException e) {
						// The first font key in the resources is used, and the DA text is
						// rewritten so the name it references matches the font actually chosen.
						if (resources != null) {
							ResourceNameMap map = resources.getFontMap();
							Enumeration keys = map.keys();
							if (keys != null && keys.hasMoreElements()) {
								String key = ColorUtil.asString(keys.nextElement());
								fontFace = documentContext.createFont(map.get(key), getFontSize(), resources);
	
								// replaceAll treats fontName as a regular expression and replaces
								// every occurrence in the text, not only the Tf operand.
								text = text.replaceAll(fontName, key);
								setFontName(key);
							} else {
								fontFace = FontFactory.getDefaultFont();
	
								text = text.replaceAll(fontName, fontFace.getName());
								setFontName(fontFace.getName());
							}
						} else {
							fontFace = FontFactory.getDefaultFont();

							text = text.replaceAll(fontName, fontFace.getName());
							setFontName(fontFace.getName());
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
					
					fontFace = FontFactory.getDefaultFont();

					// The font referenced by the default appearance string could not be
					// loaded, so the default font is used for this field instead.
					text = text.replaceAll(fontName, fontFace.getName());
					setFontName(fontFace.getName());
					
					Logger.error(t);
				}
			}
		} else {
			// Without a font name, the default font's name and size apply, overriding any size
			// parsed from a Tf.
			setFontName(fontFace.getName());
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
	private void applyColorOperator (PdfOperator operator, Stack<PdfObject> operands, PdfResources res, DocumentContext documentContext) throws PDFException {
		if (operator.matches("rg") || operator.matches("RG")) {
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
			
			if (operator.matches("rg")) {
				//This happens to be the text fill color
				setFillColor(color);
				setFillColorSpace(DeviceRgbColorSpace.getInstance());
			} else {
				setStrokeColor(color);
				setStrokeColorSpace(DeviceRgbColorSpace.getInstance());
			}
		} else if (operator.matches("k") || operator.matches("K")) {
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
			
			if (operator.matches("k")) {
				setFillColor(color);
				setFillColorSpace(DeviceCmykColorSpace.getInstance());
			} else {
				setStrokeColor(color);
				setStrokeColorSpace(DeviceCmykColorSpace.getInstance());
			}
		} else if (operator.matches("g") || operator.matches("G")) {
			//Get our grayscale value
			float fprocessValue = ColorUtil.toFloat(operands.pop());
			// Unlike rg, gray values are not clamped before reaching the Color constructor.
			Color color = new Color (fprocessValue, fprocessValue, fprocessValue);
			
			if (operator.matches("g")) {
				//Sets the nonstroking color and sets the color space to grayscale.
				setFillColor(color);
				setFillColorSpace(DeviceGrayColorSpace.getInstance());
			} else {
				//strokeColor
				setStrokeColor(color);
				setStrokeColorSpace(DeviceGrayColorSpace.getInstance());
			}
			colorComponents = new float[] { fprocessValue };
		} else if (operator.matches("sc") || operator.matches("SC") || operator.matches("scn") || operator.matches("SCN")){
			
			PdfColorSpace colorSpace;
			if (operator.matches("sc") || operator.matches("scn")) {
				// sc and scn interpret values in the color space set by the last cs or fill color
				// operator; the initial space is DeviceRGB.
				colorSpace = getFillColorSpace();
			} else {
				colorSpace = getStrokeColorSpace();
			}
			
			PdfName pattern = null;
			// A name on top of an scn or SCN stack is a pattern and is removed before the numeric
			// components are read.
			if ((operator.matches("scn") || operator.matches("SCN")) && operands.peek() instanceof PdfName) {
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
			
			if (operator.matches("sc") || operator.matches("scn")) {
				setFillColor(color);
			} else {
				setStrokeColor(color);
			}
		} else if (operator.matches("CS") || operator.matches("cs")) {
			PdfObject cso = operands.pop();
			PdfColorSpace o = documentContext.createColorSpace(cso, res);
			if (operator.matches("CS")) {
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
	 * Push-button callers get the builtin ZapfDingbats font at size 0; all others get
	 * FontFactory's default font.
	 */
	public static PdfFont createDefaultFont (boolean bPushButton) {
		if (bPushButton) {
			com.solvalio.render.font.builtin.BuiltinFont font = com.solvalio.render.font.builtin.BuiltinFont.getInstance();
			return FontManager.createFont("ZapfDingbats", 0.0f, null, font);
		} else {
			return FontFactory.getDefaultFont();
		}
	}
}
