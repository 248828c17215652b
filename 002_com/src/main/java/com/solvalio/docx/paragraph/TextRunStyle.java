package com.solvalio.docx.paragraph;

import com.solvalio.layout.measure.HalfPointMeasure;
import com.solvalio.layout.measure.Measure;
import com.solvalio.docx.model.FontTablePart;
import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.runprops.CompositeRunProperties;
import com.solvalio.docx.render.Drawable;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.word.layout.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * TextRunStyle computes and provides access to run attributes(font, size,
 * formatting properties, etc...)
 * 
 */

public abstract class TextRunStyle implements Drawable {

	protected CompositeRunProperties run;
	protected Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
	protected List<ContentNode> bodyItems = new ArrayList<ContentNode>();
	private List<Bookmark> headItems = new ArrayList<Bookmark>();
	private List<Bookmark> tailItems = new ArrayList<Bookmark>();
	protected Paragraph2 context;

	protected TextRunStyle(Paragraph2 paragraph) {
		this.context = paragraph;
	}

	/**
	 * Rebuilds the text attribute map (font, foreground, underline) of the
	 * run.
	 */
	protected void applyAttributes() {
		// Set up attributes for the run in the TextAttribute map.
		attributes = new HashMap<TextAttribute, Object>();

		// The map was just replaced, so keys such as UNDERLINE from an earlier call are gone; only
		// keys set below remain.
		int style = getStyle();
		float fontSize = getFontSize().getPointsExact();

		FontTablePart fontTable = context.getDocument().getFontTable();

		String fontName = getFontName();
		// FontFactory takes an int size, so 10.5 is truncated to 10 here and restored by
		// deriveFont below.
		Font font = FontFactory.createFont(fontName, fontTable.getAltFontName(fontName), style, (int) fontSize);
		if ((int) fontSize != fontSize) {
			font = font.deriveFont(fontSize);
		}

		Integer scale = run.scale();
		if (scale != null) {
			// A scale of 150 gives 1.5, which stretches glyphs horizontally and leaves their
			// height unchanged.
			float xScale = (float) scale / 100f;

			AffineTransform at = AffineTransform.getScaleInstance(xScale, 1);
			font = font.deriveFont(at);
		}

		attributes.put(TextAttribute.FONT, font);

		attributes.put(TextAttribute.FOREGROUND, getForeground());

		// UNDERLINE is never removed explicitly; this relies on the fresh map built above.
		if (isUnderline()) {
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
	}

	/**
	 * getStyle()
	 * 
	 * @return the font style flags for bold and italic.
	 */
	public int getStyle() {
		int style = Font.PLAIN;

		/* Bold below */
		Boolean bold = run.bold();
		// A null property means unset and is treated as not bold.
		if ((bold != null) && (bold)) {
			style |= Font.BOLD;
		}

		/* Italic below */
		Boolean italic = run.italic();
		if (italic != null && italic) {
			style |= Font.ITALIC;
		}
		return style;
	}

	/**
	 * getItems()
	 * 
	 * @return a list of contentNode items.
	 */
	public List<ContentNode> getItems() {
		// Head bookmarks come first, then body items, then tail bookmarks. A new list is built on
		// each call, so callers cannot alter the run's own lists through it.
		List<ContentNode> result = new ArrayList<ContentNode>();
		result.addAll(headItems);
		result.addAll(bodyItems);
		result.addAll(tailItems);
		return result;
	}

	/**
	 * getAttributes()
	 * 
	 * @return the recomputed text attributes of the run.
	 */
	public Map<TextAttribute, Object> getAttributes() {
		// Recomputed on every call, so property changes take effect, but the font is rebuilt each
		// time.
		applyAttributes();
		return attributes;
	}

	/**
	 * Returns true if the underline is set.
	 * 
	 * @return true if the underline is set.
	 */
	public Boolean isUnderline() {
		Boolean underline = run.underline();
		// A null underline property counts as no underline.
		return (underline != null) ? (underline) : false;
	}

	public Measure getFontSize() {
		if (run.fontSize() != null) {
			return run.fontSize();
		}
		// Default value if no fontSize set
		return new HalfPointMeasure(20);
	}

	public String getFontName() {
		String fontName = run.asciiFont();
		if (fontName == null) {
			fontName = "Arial";
		}
		return fontName;
	}

	public Color getForeground() {
		Color color = run.color();
		if (color == null) {
			// Default color
			color = Color.black;
		}
		return color;
	}

	/**
	 * The elements are copied in; later changes to the given list do not affect this run.
	 */
	public void addTailItems(List<Bookmark> tail) {
		this.tailItems.addAll(tail);
	}

	public void addHeadItems(List<Bookmark> head) {
		this.headItems.addAll(head);
	}

}
