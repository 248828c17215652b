/*
 * Carries one content marking (a header, footer or watermark) as text plus font name, colour, UI
 * element name, size, margin, alignment and layout, all fixed at construction. There are no
 * setters, so each value stays as first given.
 */
package com.solvalio.mpip;

public class ContentMarking {
	public enum Placement {HEADER, FOOTER, WATERMARK};
	
	private Placement placement;
	private String text;
	private String fontName;
	private String fontColor;
	private String uiElementName;
	private int fontSize;
	private int margin;
	private int align;
	private int layout;
	
	/**
	 * Each non-null string is copied into a new String, and a null argument leaves its field null.
	 * The four int values are stored exactly as passed, with no range check.
	 */
	public ContentMarking(Placement placement, String text, String fontName,
			String fontColor, String uiElementName, int fontSize, int margin,
			int align, int layout) {
		super();
		this.placement = placement;
		if (text != null) {
			this.text = new String(text);
		}
		if (fontName != null) {
			this.fontName = new String(fontName);
		}
		if (fontColor != null) {
			this.fontColor = new String(fontColor);
		}
		if (uiElementName != null) {
			this.uiElementName = new String(uiElementName);
		}
		this.fontSize = fontSize;
		this.margin = margin;
		this.align = align;
		this.layout = layout;
	}

	public Placement getPlacement() {
		return placement;
	}

	public String getText() {
		return text;
	}

	public String getFontName() {
		return fontName;
	}

	public String getFontColor() {
		return fontColor;
	}

	public String getUiElementName() {
		return uiElementName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getMargin() {
		return margin;
	}

	public int getAlign() {
		return align;
	}

	public int getLayout() {
		return layout;
	}
}
