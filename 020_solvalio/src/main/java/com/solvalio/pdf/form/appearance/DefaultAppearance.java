/*
 * Reads a form field's default appearance string and works out the font, font size and fill and
 * stroke colours it selects. The constructor takes the field's DA entry or a supplied fallback and
 * strips text positioning from it. It then tokenises the result with the content parser and
 * collects operands on a stack until Tf or a colour operator uses them. The font name is then
 * looked up in the page resources, then among built-in fonts, then in the page font map, and
 * finally replaced by the default font. When a substitute font is chosen, the stored DA text is
 * rewritten to name it.
 */
package com.solvalio.pdf.form.appearance;

import com.solvalio.font.layout.AppearanceResult;
import com.solvalio.graphics.colorspace.DeviceCMYKColorSpace;
import com.solvalio.graphics.colorspace.DeviceGrayColorSpace;
import com.solvalio.graphics.colorspace.DeviceRGBColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.AppearanceOperators;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfEndMarker;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xref.ContentParser;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.font.FontLoader;
import com.solvalio.pdf.font.FontResourceMap;
import com.solvalio.pdf.resources.PageResources;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultAppearance {
	/**
	 * Holds the DA text after Td removal, with any substituted font name written into it.
	 */
	private String defaultAppearance;
	private AppearanceResult appearance;
	private String fontName;
	/**
	 * Stays 0 until a Tf operator sets it or the default font's size is copied in.
	 */
	private float fontSize = 0;
	private Paint fillPaint = Color.black;
	private Paint strokePaint = Color.black;
	/**
	 * Holds the components of the most recent colour operator, whether it set fill or stroke; it
	 * starts as RGB black.
	 */
	private float [] colorComponents = {0,0,0};
	private PdfColorSpace fillColorSpace = DeviceRGBColorSpace.getInstance();
	private PdfColorSpace strokeColorSpace = DeviceRGBColorSpace.getInstance();

	/**
	 * Construction runs the whole parse. A colour operator outside the handled set, or a failure
	 * while resolving a colour space, ends it with PDFException.
	 */
	public DefaultAppearance(PdfDictionary acroFormField, PageResources res, ColorResolver colorResolver, String altDefaultAppearance) throws PDFException {
		PdfString daString = (PdfString)acroFormField.get("DA");
		if (daString != null) {
			defaultAppearance = daString.getText();
		} else {
			defaultAppearance = altDefaultAppearance;
		}
		// Td must go before parsing: its two operands would otherwise stay on the operand stack,
		// and sc or scn would read them as colour components.
		defaultAppearance = removeTextPositioning(defaultAppearance);
		parseAppearance(res, colorResolver);
	}

	public AppearanceResult getAppearance() {
		return appearance;
	}

	public void setAppearance(AppearanceResult appearance) {
		this.appearance = appearance;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getFontSize() {
		return fontSize;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}
	
	public float[] getColorComponents() {
		return colorComponents;
	}

	public void setFillPaint(Paint color) {
		this.fillPaint = color;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public PdfColorSpace getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(PdfColorSpace fillColorSpace) {
		this.fillColorSpace = fillColorSpace;
	}

	public PdfColorSpace getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(PdfColorSpace strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	public void setDefaultAppearance(String defaultAppearance) {
		this.defaultAppearance = defaultAppearance;
	}

	public void parseAppearance(PageResources pd, ColorResolver colorResolver) throws PDFException {

		String fontVarName = null;

		// If there's a default appearance string, parse it.
		if (defaultAppearance != null) {
			// String.getBytes uses the platform default charset, so non-ASCII names depend on the
			// JVM's encoding.
			ContentStream cs = new ContentStream(new ByteArrayInputStream(defaultAppearance.getBytes()));
			PdfObject obj = ContentParser.readObject(cs);

			// Operands are not cleared after Tf or after most colour operators, so leftover values
			// stay on the stack and sc or scn read them later.
			Stack < PdfObject > operands = new Stack < PdfObject >();

			while (!(obj instanceof PdfEndMarker)) {

				// Tf's size is the top operand, so it is popped before the name. For "/Helv 12 Tf"
				// the size becomes 12 and the name Helv.
				if (obj.isKeyword("Tf")) {
					// Pop font size and get font name
					setFontSize((float) operands.pop().doubleValue());
					if (operands.peek() instanceof PdfName) {
						fontVarName = ((PdfName) operands.pop()).getName();
					} else if (operands.peek() instanceof PdfString) {
						fontVarName = ((PdfString) operands.pop()).toString();
					}
					setFontName(fontVarName);
				} else if (obj instanceof PdfOperator && AppearanceOperators.COLOR_OPERATORS.contains(((PdfOperator) obj).getOperatorName())) {
					applyColorOperator((PdfOperator) obj, operands, pd, colorResolver);
				} else {
					operands.push(obj);
				}

				obj = ContentParser.readObject(cs);
			}
		}

		// This is chosen up front and is kept when DA held no Tf or the named font could not be
		// resolved.
		AppearanceResult appearanceFont = FontLoader.getDefaultFont();

		if (fontVarName != null) {

			PdfDictionary fontdict = null;
			if (pd != null) {
				fontdict = pd.findFont(fontVarName);
				// If the name is not a resource key, it is mapped through fullNameToCode and
				// looked up again under the mapped key.
				if (fontdict == null && FontLoader.fullNameToCode.get(fontVarName) != null) {
					fontdict = pd.findFont(FontLoader.fullNameToCode.get(fontVarName));
				}
			}

			if (fontdict == null) {

				// With no font dictionary, a built-in font of that name at the parsed size is
				// tried first, and the DA text is left unchanged.
				AppearanceResult appResult = FontLoader.getBuiltInFont(fontVarName, getFontSize());
				if (appResult != null) {
					appearanceFont = appResult;
				} else if (pd != null) {

					// Otherwise the first key the page font map enumerates is used, and the DA
					// text and font name are rewritten to that key so later readers of the string
					// see the font actually loaded.
					FontResourceMap frm = pd.getFontMap();
					Enumeration < ? > keys = frm.keys();
					if (keys != null && keys.hasMoreElements()) {
						String key = ColorUtil.asString(keys.nextElement());
						appearanceFont = colorResolver.loadFont(frm.get(key), getFontSize(), pd);
						// The old name is matched literally, as a whole token.
						defaultAppearance = replaceFontName(defaultAppearance, fontVarName, key);
						setFontName(key);
					} else {
						appearanceFont = FontLoader.getDefaultFont();
						defaultAppearance = replaceFontName(defaultAppearance, fontVarName, appearanceFont.getFontName());
						setFontName(appearanceFont.getFontName());
					}
				} else {
					// without resources, fall back to the default font
					appearanceFont = FontLoader.getDefaultFont();
					defaultAppearance = replaceFontName(defaultAppearance, fontVarName, appearanceFont.getFontName());
					setFontName(appearanceFont.getFontName());
				}
			} else {
				// Any Throwable while loading the font falls back to the default font. The DA text
				// is renamed to match, and the error is logged rather than rethrown.
				try {
					appearanceFont = colorResolver.loadFont(fontdict, getFontSize(), pd);
				} catch (Throwable t) {
					appearanceFont = FontLoader.getDefaultFont();
					defaultAppearance = replaceFontName(defaultAppearance, fontVarName, appearanceFont.getFontName());
					setFontName(appearanceFont.getFontName());

					Logger.log(t);
				}
			}
		} else {
			// With no Tf, both name and size come from the default font, so fontSize is no longer
			// 0.
			setFontName(appearanceFont.getFontName());
			setFontSize(appearanceFont.getFontSize());
		}

		// An appearance is always stored, even when DA was null.
		setAppearance(appearanceFont);
	}

	private static String replaceFontName(String da, String oldName, String newName) {
		// The lookbehind needs a preceding '/' or '(' and the lookahead needs a delimiter or the
		// end. Replacing Helv with F1 turns "/Helv 12 Tf" into "/F1 12 Tf" but leaves "/Helvetica"
		// unchanged.
		return da.replaceAll("(?<=[/(])" + Pattern.quote(oldName) + "(?=[\\s/()\\[\\]<>{}%]|$)", Matcher.quoteReplacement(newName));
	}

	// Removes the "Td" operators together with their two operands
	private String removeTextPositioning(String appearance) {
		if (appearance != null) {

			// Each pass cuts from the start of the first operand to just past "Td", keeping the
			// separator after it, then searches again from the beginning. Example: "/Helv 12 Tf 0 0
			// Td 0 g" becomes "/Helv 12 Tf 0 g".
			int indexOfTd = appearance.indexOf("Td");
			int start = 0;
			while (indexOfTd >= 0) {
				int ndx = appearance.substring(0, indexOfTd - 1).lastIndexOf(" ");
				if (ndx >= 0) {
					start = Math.max(0, appearance.substring(0, ndx).lastIndexOf(" "));
				}
				// The last Td is found again on the next pass because indexOf restarts from the
				// beginning of the shortened string.
				appearance = appearance.substring(0, start) + appearance.substring(indexOfTd + 2);
				indexOfTd = appearance.indexOf("Td");
			}
		}

		return appearance;
	}

    /**
     * Applies one colour operator. It pops its operands from the shared stack, updates fill or
     * stroke paint and colour space, and records the components.
     */
    private void applyColorOperator (PdfOperator op, Stack<PdfObject> operands, PageResources pd, ColorResolver colorResolver) throws PDFException {
		float r, g, b;
		float k, c, m, y;
		r = g = b = 0;
		c = m = y = k = 0;

		if (op.isOperator("rg") || op.isOperator("RG")) {
			// Operands are popped in reverse order, blue first. Each is clamped to 0..1 because
			// java.awt.Color's float constructor throws outside that range.
			b = Math.max(0, Math.min(1, ColorUtil.toFloat(operands.pop())));
			g = Math.max(0, Math.min(1, ColorUtil.toFloat(operands.pop())));
			r = Math.max(0, Math.min(1, ColorUtil.toFloat(operands.pop())));

			Color color = new Color(r, g, b);
			colorComponents = new float[]{r, g, b};

			if (op.isOperator("rg")) {
				setFillPaint(color);
				setFillColorSpace(DeviceRGBColorSpace.getInstance());
			} else {
				setStrokePaint(color);
				setStrokeColorSpace(DeviceRGBColorSpace.getInstance());
			}
		} else if (op.isOperator("k") || op.isOperator("K")) {
			// CMYK values are converted to RGB through DeviceCMYK's toRgb; the paint is RGB while
			// the colour space is recorded as CMYK.
			k = ColorUtil.toFloat(operands.pop());
			y = ColorUtil.toFloat(operands.pop());
			m = ColorUtil.toFloat(operands.pop());
			c = ColorUtil.toFloat(operands.pop());
			PdfColorSpace colorSpace = DeviceCMYKColorSpace.getInstance();
			colorComponents = new float[]{c, m, y, k};
			Color color = new Color(colorSpace.toRgb(colorComponents));
			if (op.isOperator("k")) {
				setFillPaint(color);
				setFillColorSpace(DeviceCMYKColorSpace.getInstance());
			} else {
				setStrokePaint(color);
				setStrokeColorSpace(DeviceCMYKColorSpace.getInstance());
			}
		} else if (op.isOperator("g") || op.isOperator("G")) {
			float grey = ColorUtil.toFloat(operands.pop());

			Color color = new Color(grey,grey,grey);
			if(op.isOperator("g")){		
				setFillPaint(color);
				setFillColorSpace(DeviceGrayColorSpace.getInstance());
			} else{
				setStrokePaint(color);
				setStrokeColorSpace(DeviceGrayColorSpace.getInstance());
			}
			colorComponents = new float[]{grey};
			

		} else if (op.isOperator("sc") || op.isOperator("SC")
				|| op.isOperator("scn") || op.isOperator("SCN")) {
			PdfColorSpace colorSpace;
			if(op.isOperator("sc") || op.isOperator("scn")){
				colorSpace = getFillColorSpace();
			}else{
				colorSpace = getStrokeColorSpace();
			}

			// A pattern name can only be the top operand, so it is popped before the numbers are
			// read.
			PdfName nmPattern = null;
			if (op.isOperator("scn") || op.isOperator("SCN")) {
				// check last operand for pattern name
				if (operands.peek() instanceof PdfName) {
					nmPattern = (PdfName) operands.pop();
				}
			}

			// Every operand left on the stack becomes a component, bottom to top. Then the stack
			// is emptied. With "0.5 0.2 0.1 sc" and an RGB fill space, comps is {0.5, 0.2, 0.1}.
			float[] comps = new float[operands.size()];
			for (int i = 0; i < operands.size(); i++) {
				comps[i] = ColorUtil.toFloat(operands.elementAt(i));
			}
			operands.clear();

			colorComponents = comps;
			Paint color = null;
			if(nmPattern != null){ // TODO implement pattern color space
				color = Color.black;
			}else{			
				// The components are read in whichever space the latest cs or CS chose, or
				// DeviceRGB if none did.
				color = new Color(colorSpace.toRgb(comps));
			}
			if(op.isOperator("sc") || op.isOperator("scn")){
				setFillPaint(color);
			}else{
				setStrokePaint(color);
			}
		} else if (op.isOperator("CS") || op.isOperator("cs")) {
			// Only the colour space changes; the paint keeps its previous value until a later sc
			// or scn converts components in the new space.
			PdfColorSpace colorSpace = colorResolver.resolveColorSpace(operands.pop(), pd);
			if (op.isOperator("CS")) {
				setStrokeColorSpace(colorSpace);
			} else {
				setFillColorSpace(colorSpace);
			}
		} else {
			// This is reached only for an operator in COLOR_OPERATORS that none of the branches
			// above handles.
			throw new PDFException("Unsupported color operation: " + op);
		}
	}

	/**
	 * @param colorComponents the colorComponents to set
	 */
	public void setColorComponents(float [] colorComponents) {
		this.colorComponents = colorComponents;
	}

}
