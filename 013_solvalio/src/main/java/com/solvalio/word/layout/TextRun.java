/*
 * Converts one piece of Word run text, produced by ParagraphBlock while splitting a paragraph,
 * into a formatted layout run. The constructor resolves a font through the document's font table
 * and layout rules and fills a text-attribute map with font, underline, spacing, foreground,
 * background and run direction. It then wraps the text in an inline text marker that points back
 * to this run. Style flags such as superscript and strikethrough all return false, and getFieldRun
 * reads a field code from the run's field list bytes.
 */
package com.solvalio.word.layout;

import com.solvalio.layout.FontEntry;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import com.solvalio.text.FontKey;
import com.solvalio.text.FontResolver;
import com.solvalio.text.FontSpec;
import com.solvalio.text.TextMetrics;
import com.solvalio.word.WordException;
import com.solvalio.k.attributes.Caption;
import com.solvalio.wordlayout.keys.CharSpacingKey;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.k.b.f.b.runs.FormattedText;
import com.solvalio.wordlayout.metrics.Dimension2;
import com.solvalio.wordlayout.metrics.FixedMetrics;
import com.solvalio.layout3.render.FieldContext;
import com.solvalio.wordlayout.model.run.items.FieldCode;
import com.solvalio.wordlayout.model.run.items.LayoutItem;
import com.solvalio.wordlayout.model.run.items.RunType;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextRun  implements FieldContext {
	private CharacterRun run;	
	/**
	 * Holds exactly one inline text marker, added in the constructor after the attributes are
	 * filled.
	 */
	private List<LayoutItem> markers = new ArrayList<LayoutItem> ();
	private final Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object> ();
	private ParagraphBlock paragraph;
	
	public TextRun (CharacterRun run, String text, ParagraphBlock paragraph) throws WordException {
		this.run = run;
		this.paragraph = paragraph;
		applyFormatting (text);
		markers.add (new com.solvalio.wordlayout.layout.paragraph.inline.runs.TextRun (text, this));
	}
	
	private void applyFormatting (String s) throws WordException {
		FontResolver fonts = paragraph.getContext().getLayoutRules();
		
		// The font name depends on the text and on whether the run is a special character.
		String fontName = HWPFProperties.getFontName(run, s, run.isSpecialCharacter());
		FontSpec spec = paragraph.getContext().getFontTable().getFontSpec(fontName);

		spec.underline = isSmallCaps();
		spec.strikeout = isSuperscript();
		// Holds the run's percent character width: 100 or 0 leave glyphs unscaled.
		spec.lineSpacing = HWPFProperties.getPctWidth(run);
		spec.italic = run.isItalic();
		spec.bold = run.isBold();
		spec.size = getLayoutMetrics().getFontSize();
		
		// The resolved font may differ from the request, so size and style are reapplied below
		// when they do not match.
		FontEntry fe = fonts.resolveFont (spec);
		Font f = fe.getFont();
		
		// Set the proper font.
		if (f.getSize2D() != spec.size)
			f = f.deriveFont (spec.size);
		if (f.getStyle() != spec.getFlags())
			f = f.deriveFont (spec.getFlags());
		
		if ((spec.lineSpacing != 100) && (spec.lineSpacing != 0)) {
			// Scales horizontally only: a width of 150 stretches glyphs to 1.5 times their normal
			// width.
			AffineTransform trans = AffineTransform.getScaleInstance(Float.valueOf(spec.lineSpacing/100f).floatValue(), 1);
			f = f.deriveFont(trans);
		}
		
		if (spec.strikeout) {
			// Shrinks glyphs to two thirds and moves them up by a third of the font size, since
			// negative y is upward.
			AffineTransform trans = new AffineTransform (2/3.0, 0, 0, 2/3.0, 0, -1/3.0 * spec.size);
			f = f.deriveFont (trans);
		} else if (spec.underline) { 
			// Shrinks glyphs to two thirds and moves them down by a ninth of the font size.
			AffineTransform trans = new AffineTransform (2/3.0, 0, 0, 2/3.0, 0, 1 / 9.0 * spec.size);
			f = f.deriveFont (trans);
		}
		
		attributes.put (TextAttribute.FONT, f);
		attributes.put (FontKey.KEY, fe);

		// setup underline
		if (run.getUnderlineCode() > 0) {
			attributes.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		
		if (isStrikethrough()) {
			attributes.put (TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}

		int charSpacing = run.getCharacterSpacing (); 
		
		if (charSpacing != 0) {
			// Spacing is stored in twips, so 40 becomes 2 points.
			attributes.put (CharSpacingKey.KEY, new Float (charSpacing / 20f));
		}
		// Set foreground color.
		attributes.put (TextAttribute.FOREGROUND, getForeground());

		// Set background color.
		if (getHighlightBackground() != null) {
			// A highlight takes priority over paragraph shading as the text background.
			attributes.put (TextAttribute.BACKGROUND, getHighlightBackground());
		} else if (getShadingBackground() != null) {
			attributes.put (TextAttribute.BACKGROUND, getShadingBackground());
		}
		
		// Only RTL runs get an explicit direction; other runs leave it to the text layout.
		if (HWPFProperties.isRTL(run))
			attributes.put (TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
	}

	private Color getForeground () {
		// The color holds red in the lowest byte, then green, then blue.
		// A negative value means automatic: contrast with the background.
		int foreColor = run.getIco24();
		// With no paragraph background the automatic colour falls back to black.
		if (foreColor < 0) {
			Color bg = paragraph.getBackground();
			if (bg == null)
				return Color.black;
			
			return TextMetrics.contrastColor (bg);
		}
		// For 0x0000FF this gives red 255 with green and blue 0, so pure red.
		final int r = foreColor >> 0 & 0xff;
		final int g = foreColor >> 8 & 0xff;
		final int b = foreColor >> 16 & 0xff;
		
		return new Color (r,g,b);
	}

	protected Color getHighlightBackground () {
		return highlightColor (run.getHighlightedColor());
	}

	protected Color highlightColor (byte ico) {
		// Convert the Word.Ico value to a Java color.
		switch (ico) {
			case 1: return Color.black;
			case 2: return Color.blue;
			case 3: return Color.cyan;
			case 4: return Color.green;
			case 5: return new Color (0xFF00FF); // magenta
			case 6: return Color.red;
			case 7: return new Color (0xFFFF00); // yellow
			case 8: return Color.white;
			case 9: return new Color (0x000080); // dark blue
			case 10: return new Color (0x008080); // teal
			case 11: return new Color (0x008000); // dark green
			case 12: return new Color (0x800080); // dark purple
			case 13: return new Color (0x800000); // dark red
			case 14: return new Color (0x808000); // dark yellow
			case 15: return new Color (0x808080); // darker gray.
			case 16: return new Color (0xc0c0c0); // lighter gray.
		}
		// Zero and codes above 16 mean no highlight, and the caller then falls back to shading.
		return null;
	}

	protected Color getShadingBackground () {
		// Returns the same colour as ParagraphBlock.getBackground, including its document-level
		// fallback.
		return paragraph.getBackground();
	}

	@Override
	public boolean isEmbossed () {
		return false;
	}

	@Override
	public boolean isSuperscript() {
		return false;
	}

	@Override
	public boolean isSmallCaps() {
		return false;
	}
	
	@Override
	public boolean isStrikethrough() {
		return false;
	}
	
	@Override
	public boolean isHighlighted() {
		return false;
	}
	
	@Override
	public boolean isDeleted () {
		return false;
	}

	@Override
	public void attachHandler (Caption handler) {
	}

	@Override
	public void attachLayout (InstructionElement layout) {
	}

	@Override
	public List<LayoutItem> getMarkers () {
		return markers;
	}

	@Override
	public Map<AttributedCharacterIterator.Attribute, Object> getAttributes () {
		return attributes;
	}

	@Override
	public Dimension2 getLayoutMetrics () {
		return new FixedMetrics (20);
	}

	@Override
	public boolean isTextRun () {
		return true;
	}

	@Override
	public void reset () {
	}

	@Override
	public Caption getHyperlink () {
		return null;
	}

	@Override
	public RunType getType () {
		return RunType.TEXT;
	}
	
	@Override
	public void linkTo (FieldContext other) {
			
	}


	@Override
	public FieldCode getFieldRun () {
		// The first byte is the code length; character i is read from byte 2*(i+1), so a length of
		// 2 reads bytes 2 and 4.
		byte length = HWPFProperties.getFldListNum(run)[0];
		char[] chFld = new char [length];
		for (int i=0; i < length; i++){
			chFld[i] = (char) HWPFProperties.getFldListNum(run)[2 * (i + 1)];
		}
		String code = new String (chFld);
		// A zero length yields an empty code and no field.
		if (code.length() < 1) return null;

		return new FormattedText (code, this);
	}
}
