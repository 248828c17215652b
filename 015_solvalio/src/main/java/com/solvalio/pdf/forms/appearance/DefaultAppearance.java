/*
 * Turns a form field's default appearance string into a font, a font size, a leading value, and
 * fill and stroke paints with their color spaces. The constructor takes the field's own DA entry,
 * or the supplied fallback when there is none, removes Td operators, decides whether a button
 * needs ZapfDingbats, and then calls applyAppearance. applyAppearance reads the string as PDF
 * objects, keeping operands on a stack until Tf, TL or a color operator uses them. It then
 * resolves the font name through the resources, aliases, standard fonts and factories, and falls
 * back to a substitute font whose name is written back into the DA string.
 */
package com.solvalio.pdf.forms.appearance;

import com.solvalio.graphics.color.ColorSpace;
import com.solvalio.graphics.color.DeviceCmykSpace;
import com.solvalio.graphics.color.DeviceGraySpace;
import com.solvalio.graphics.color.DeviceRgbSpace;
import com.solvalio.font.FontBase;
import com.solvalio.font.FontEntry;
import com.solvalio.font.FontMappings;
import com.solvalio.graphics.font.metrics.ZapfDingbatsMetrics;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamProcessor;
import com.solvalio.pdf.document.resources.ColorFactory;
import com.solvalio.pdf.document.resources.FontFactory;
import com.solvalio.pdf.font.ResourceNameMap;
import com.solvalio.pdf.font.PdfResources;
import com.solvalio.pdf.objects.EndOfContent;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.PdfParser;
import com.solvalio.pdf.util.InputBuffer;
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
 * Default appearance (DA) string of a form field, parsed into font and color settings.
 */
public class DefaultAppearance {
	private String daString;

	private FontBase font;
	private String fontName;
	/**
	 * Stays 0 until a Tf operator sets it, or until applyAppearance copies the default font's size
	 * when no font name is found.
	 */
	private float fontSize = 0;
	private float leading;

	/**
	 * Black in DeviceRGB remains the result for any side the DA string gives no color operator
	 * for.
	 */
	private Paint fillPaint = Color.black;
	private Paint strokePaint = Color.black;

	/**
	 * Holds the operands of the last color operator applied to either side, so its length follows
	 * that operator: 3 for rg/RG, 4 for k/K, 1 for g/G, or as many as sc/scn received.
	 */
	private float[] colorComponents = new float[] { 0, 0, 0 };

	private ColorSpace fillColorSpace = DeviceRgbSpace.getInstance();
	private ColorSpace strokeColorSpace = DeviceRgbSpace.getInstance();

	public DefaultAppearance(PdfDictionary annot, PdfResources annotRes, ColorFactory colorFactory, String defaultDa) throws PDFException {
		String astrDA = null;

		// A DA entry on the field wins over defaultDa; if both are absent, daString is null and
		// applyAppearance skips parsing and uses the default font.
		PdfObject doDA = annot.get("DA");
		if (doDA != null) {
			astrDA = doDA.asString();
		}

		if (astrDA != null) {
			daString = astrDA;
		} else {
			daString = defaultDa;
		}

		daString = stripTdOperators(daString);

		boolean bZapfDing = false;
		PdfName pnFT = (PdfName) annot.get("FT");
		if (pnFT != null && pnFT.nameEquals("Btn")) {
			// buttons without flag 0x10000 draw their marks in ZapfDingbats
			int ff = ColorUtil.toInt(annot.get("Ff"));
			// The mask gives either 0 or 0x10000, so Ff = 0 yields true (ZapfDingbats) and Ff =
			// 0x10000 yields false.
			bZapfDing = (ff & 0x10000) <= 0;
		}

		applyAppearance(annotRes, colorFactory, bZapfDing);
	}

	public FontBase getFont() {
		return font;
	}

	public void setFont(FontBase font) {
		this.font = font;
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

	public void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	public ColorSpace getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(ColorSpace fillColorSpace) {
		this.fillColorSpace = fillColorSpace;
	}

	public ColorSpace getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(ColorSpace strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	public String getDaString() {
		return daString;
	}

	public float getLeading() {
		return leading;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	/**
	 * @param daString
	 *            the daString to set
	 */
	public void setDaString(String daString) {
		this.daString = daString;
	}

	public void applyAppearance(PdfResources annotRes, ColorFactory colorFactory, boolean bZapfDing)
			throws PDFException {
		String astrFontName = null;
		if (daString != null) {
			// String.getBytes() uses the platform default charset, so non-ASCII font names depend
			// on it.
			InputBuffer ib = new InputBuffer(new ByteArrayInputStream(daString.getBytes()));
			PdfObject obj = PdfParser.readObject(ib);
			Stack<PdfObject> operandStack = new Stack<PdfObject>();
			// Operands come before their operator, so each object that is not handled is pushed
			// and waits for the operator that follows it.
			while (!(obj instanceof EndOfContent)) {
				if (obj.isKeyword("Tf")) {
					// For "/Helv 12 Tf" the size 12 is on top and is popped first; /Helv sits
					// below it.
					float fs = (float) operandStack.pop().doubleValue();
					setFontSize(fs);
					if (operandStack.peek() instanceof PdfName) {
						astrFontName = ((PdfName) operandStack.pop()).getName();
					} else if (operandStack.peek() instanceof PdfString) {
						astrFontName = ((PdfString) operandStack.pop()).toString();
					}
					setFontName(astrFontName);
				} else if (obj instanceof PdfOperator && ContentStreamProcessor.colorOperators.contains(((PdfOperator) obj).getOperatorName())) {
					applyColorOperator((PdfOperator) obj, operandStack, annotRes, colorFactory);
				} else if (obj.isKeyword("TL")) {
					setLeading((float) operandStack.pop().doubleValue());
				} else {
					// This branch also pushes operators that have no handler, such as Tc, so they
					// stay on the stack with their operands.
					operandStack.push(obj);
				}

				obj = PdfParser.readObject(ib);
			}
		}

		// Built before the lookup so that every failed branch below has a font to keep.
		FontBase fntDefault = createDefaultFont(bZapfDing);

		// With no font name, the size comes from the default font and replaces any earlier value.
		if (ColorUtil.isEmpty(astrFontName)) {
			setFontName(fntDefault.getFontName());
			setFontSize(fntDefault.getFontSize());
		} else {
			PdfDictionary dicFont = null;

			// Lookup order is the name itself, then its alias from FontFactory, then a standard
			// font matched by alias; this runs only when resources exist.
			if (annotRes != null) {
				dicFont = annotRes.findFont(astrFontName);
				if (dicFont == null && FontFactory.fontAliases.get(astrFontName) != null) {
					dicFont = annotRes.findFont(FontFactory.fontAliases.get(astrFontName));
				}

				if (dicFont == null) {
					// this is a standard, non-embedded font, such as Helvetica.
					FontEntry fntEntry = FontMappings.getStandardFontByAlias(astrFontName);
					if (fntEntry != null) {
						dicFont = fntEntry.getFontDictionary();
					}
				}
			}

			if (dicFont != null) {
				try {
					// Any Throwable from font creation, not just PDFException, sends control to
					// the substitute below.
					fntDefault = colorFactory.createFont(dicFont, getFontSize(), annotRes);
				} catch (Throwable t) {
					fntDefault = FontFactory.getDefaultFont();
					// When a substitute font is chosen, the DA string is rewritten so it names the
					// font actually used. The old name is matched literally, as a whole token.
					daString = replaceFontName(daString, astrFontName, fntDefault.getFontName());
					setFontName(fntDefault.getFontName());
					Logger.logException(t);
				}
			} else {
				// When no dictionary was found, the code tries a factory font by name, then the
				// standard fonts with WinAnsiEncoding, then the first font in the resources, then
				// the default font.
				FontBase f = FontFactory.createFont(astrFontName, getFontSize());

				if (f != null) {
					fntDefault = f;
				} else {
					try {
						fntDefault = colorFactory.getStandardFonts().getFont(astrFontName, "WinAnsiEncoding").deriveFont(getFontSize());
					} catch (PDFException pdfe) {
						if (annotRes != null) {
							ResourceNameMap fonts = annotRes.getFonts();
							Enumeration enumNames = fonts.getNames();
							if (enumNames != null && enumNames.hasMoreElements()) {
								// The first name that the resource map enumerates becomes the
								// font, and the DA string is rewritten to point at that key.
								String astrKey = ColorUtil.asString(enumNames.nextElement());
								PdfDictionary fontObj = fonts.getDictionary(astrKey);
								fntDefault = colorFactory.createFont(fontObj, getFontSize(), annotRes);
								daString = replaceFontName(daString, astrFontName, astrKey);
								setFontName(astrKey);
							} else {
								fntDefault = FontFactory.getDefaultFont();
								daString = replaceFontName(daString, astrFontName, fntDefault.getFontName());
								setFontName(fntDefault.getFontName());
							}

						} else {
							fntDefault = FontFactory.getDefaultFont();
							daString = replaceFontName(daString, astrFontName, fntDefault.getFontName());
							setFontName(fntDefault.getFontName());
						}
					}
				}
			}
		}

		setFont(fntDefault);
	}

	private static String replaceFontName(String da, String oldName, String newName) {
		// For da "/Helv 12 Tf 0 g", old "Helv" and new "Arial", the result is "/Arial 12 Tf 0 g";
		// "/Helvetica" is left alone because 'e' is not a delimiter. Quoting keeps regex
		// characters and '$' in the names literal.
		return da.replaceAll("(?<=[/(])" + Pattern.quote(oldName) + "(?=[\\s/()\\[\\]<>{}%]|$)", Matcher.quoteReplacement(newName));
	}

	/**
	 * Removes each Td operator together with its two operands.
	 */
	private String stripTdOperators(String da) {
		if (da != null) {
			// For "/Helv 12 Tf 1 2 Td 0 g", Td is at 16, the last space before "2" is at 13, and
			// the one before "1" is at 11, so the cut gives "/Helv 12 Tf" + " 0 g".
			int ndx = da.indexOf("Td");
			int iSpaceBeforeA = 0;
			while (ndx >= 0) {
				// ndx - 1 skips the separator directly before Td, so the search finds the space
				// between the two operands.
				int ndx2 = da.substring(0, ndx - 1).lastIndexOf(" ");
				if (ndx2 >= 0) {
					iSpaceBeforeA = Math.max(0, da.substring(0, ndx2).lastIndexOf(" "));
				}
				// The cut ends right after "Td", keeping the separator that follows it.
				da = da.substring(0, iSpaceBeforeA) + da.substring(ndx + 2);
				ndx = da.indexOf("Td");
			}
		}

		return da;
	}

	private void applyColorOperator(PdfOperator aco, Stack<PdfObject> operandStack, PdfResources fieldRes, ColorFactory colorFactory) throws PDFException {
		// Operands are popped in reverse order: blue, then green, then red. Each is clamped to
		// 0..1, so 1.5 becomes 1. If a pop fails, the paint is black and colorComponents keeps its
		// old value.
		if (aco.isOperator("rg") || aco.isOperator("RG")) {
			// rg=>color=RGB, color space = DeviceRGB
			Color colStroke = Color.black;
			try {
				float b = ColorUtil.toFloat(operandStack.pop());
				b = Math.max(0, Math.min(1, b));
				float g = ColorUtil.toFloat(operandStack.pop());
				g = Math.max(0, Math.min(1, g));
				float r = ColorUtil.toFloat(operandStack.pop());
				r = Math.max(0, Math.min(1, r));
				colStroke = new Color(r, g, b);
				colorComponents = new float[] { r, g, b };
			} catch (Exception e) {
				Logger.warn("Error getting color command: " + e.getMessage());
			}

			if (aco.isOperator("rg")) {
				setFillPaint(colStroke);
				setFillColorSpace(DeviceRgbSpace.getInstance());
			} else {
				setStrokePaint(colStroke);
				setStrokeColorSpace(DeviceRgbSpace.getInstance());
			}
		} else if (aco.isOperator("k") || aco.isOperator("K")) {
			// k=>color=CMYK, color space = DeviceCMYK
			Color colStroke = Color.black;
			try {
				// CMYK operands are popped in the order k, y, m, c and are not clamped; the RGB
				// paint comes from DeviceCmykSpace.toRgb.
				float k = ColorUtil.toFloat(operandStack.pop());
				float y = ColorUtil.toFloat(operandStack.pop());
				float m = ColorUtil.toFloat(operandStack.pop());
				float c = ColorUtil.toFloat(operandStack.pop());

				ColorSpace cs = DeviceCmykSpace.getInstance();
				colorComponents = new float[] { c, m, y, k };
				colStroke = new Color(cs.toRgb(colorComponents));
			} catch (Exception e) {
				Logger.warn("Error getting color command: " + e.getMessage());
			}

			if (aco.isOperator("k")) {
				setFillPaint(colStroke);
				setFillColorSpace(DeviceCmykSpace.getInstance());
			} else {
				setStrokePaint(colStroke);
				setStrokeColorSpace(DeviceCmykSpace.getInstance());
			}
		} else if (aco.isOperator("g") || aco.isOperator("G")) {
			// g=>color=RGB, color space = DeviceGray
			float newVal = ColorUtil.toFloat(operandStack.pop());
			Color newColor = new Color(newVal, newVal, newVal);

			if (aco.isOperator("g")) {
				setFillPaint(newColor);
				setFillColorSpace(DeviceGraySpace.getInstance());
			} else {
				setStrokePaint(newColor);
				setStrokeColorSpace(DeviceGraySpace.getInstance());
			}
			colorComponents = new float[] { newVal };
		} else if (aco.isOperator("sc") || aco.isOperator("SC") || aco.isOperator("scn") || aco.isOperator("SCN")) {
			// sc/scn read the current color space instead of setting one, so a preceding cs/CS
			// decides how the components are read.
			ColorSpace cs;
			if (aco.isOperator("sc") || aco.isOperator("scn")) {
				cs = getFillColorSpace();
			} else {
				cs = getStrokeColorSpace();
			}

			PdfName pattName = null;
			// A pattern name on top of the stack for scn/SCN is taken off and produces black paint
			// instead of a converted color.
			if ((aco.isOperator("scn") || aco.isOperator("SCN")) && (operandStack.peek() instanceof PdfName)) {
				pattName = (PdfName) operandStack.pop();
			}

			// Everything left on the stack is taken as a component, bottom first, and the stack is
			// then emptied; "0.2 0.4 0.6 sc" in DeviceRGB gives [0.2, 0.4, 0.6].
			float[] compNew = new float[operandStack.size()];
			for (int i = 0; i < operandStack.size(); i++) {
				compNew[i] = ColorUtil.toFloat(operandStack.elementAt(i));
			}
			operandStack.clear();
			colorComponents = compNew;
			Color newColor = null;
			if (pattName != null) {
				newColor = Color.black;
			} else {
				newColor = new Color(cs.toRgb(colorComponents));
			}
			if (aco.isOperator("sc") || aco.isOperator("scn")) {
				setFillPaint(newColor);
			} else {
				setStrokePaint(newColor);
			}
		} else if (aco.isOperator("CS") || aco.isOperator("cs")) {
			// CS/cs change only the color space; the paint stays as it was until a later sc/scn or
			// a device color operator.
			ColorSpace cs = colorFactory.createColorSpace(operandStack.pop(), fieldRes);
			if (aco.isOperator("CS")) {
				setStrokeColorSpace(cs);
			} else {
				setFillColorSpace(cs);
			}
		} else {
			// Reached by any operator in ContentStreamProcessor.colorOperators that has no branch
			// above; the PDFException leaves applyAppearance.
			throw new PDFException("Unsupported color operation: " + aco);
		}
	}

	/**
	 * @param components
	 *            the colorComponents to set
	 */
	public void setColorComponents(float[] components) {
		colorComponents = components;
	}

	public static FontBase createDefaultFont(boolean bZapfDing) {
		FontBase fntDefault;
		// The ZapfDingbats font is built with size 0, so button marks get their size from
		// elsewhere.
		if (bZapfDing) {
			fntDefault = FontMappings.createStandardFont("ZapfDingbats", 0, null, ZapfDingbatsMetrics.getInstance());
		} else {
			fntDefault = FontFactory.getDefaultFont();
		}
		return fntDefault;
	}
}
