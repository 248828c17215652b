package com.solvalio.docx.paragraph;

import com.solvalio.h.style.StyleSheet;
import com.solvalio.runprops.CompositeRunProperties;
import com.solvalio.runprops.NullResolvedRunProperties;
import com.solvalio.runprops.RunProperties;
import com.solvalio.docx.style.ParagraphAndRunProperties;

import java.text.AttributedString;

/**
 * Run style whose properties are resolved from the style sheet and the paragraph as well as from
 * the run.
 */
public class FontField extends TextRunStyle {

	/**
	 * 
	 * Extracts font field attributes from the style sheet, the paragraph run
	 * properties and the run.
	 * 
	 * @param run
	 *            document run information to create field.
	 */
	public FontField(StyleSheet stylesheet, ParagraphAndRunProperties paragraphRunProps, RunProperties run,
			Paragraph2 paragraph) {
		// context must be set before applyAttributes, which reaches the document's font table
		// through it.
		super(paragraph);
		String mark = Character.toString((char) 182);
		AttributedString fontField = new AttributedString(mark);

		// Must precede applyAttributes, which reads this.run for style, size, font and color.
		initRunStyle(paragraphRunProps, stylesheet, run);

		applyAttributes();
		fontField.addAttributes(attributes, 0, mark.length());
	}

	/**
	 * 
	 * initRunStyle() combines the document default run properties, the
	 * paragraph run properties, the character style referenced by the run and
	 * the direct run properties.
	 * 
	 * @param paragraphRunProps
	 * @param stylesheet
	 * @param run
	 */
	private void initRunStyle(ParagraphAndRunProperties paragraphRunProps, StyleSheet stylesheet, RunProperties run) {
		// A style id that is not a known character style falls back to an empty property set
		// instead of failing.
		RunProperties characterStyle = NullResolvedRunProperties.EMPTY;
		String styleId = run.getStyleId();
		if (stylesheet.getCharacterStyles().containsKey(styleId)) {
			characterStyle = stylesheet.getCharacterStyles().get(styleId);
		}

		// The four sources are passed in this order: document defaults, paragraph, character
		// style, run.
		this.run = new CompositeRunProperties(stylesheet.getDefaultProps().getRunProps(), paragraphRunProps,
				characterStyle, run);
	}

	/**
	 * Gets the font name for the font hint of the run, falling back to the
	 * ascii font.
	 */
	@Override
	public String getFontName() {
		String translatedFontName = null;
		RunProperties.FontHint hint = run.hint();
		if (hint != null) {
			switch (hint) {
				case COMPLEX:
					translatedFontName = run.complexScriptFont();
					break;
				case HANSI:
					translatedFontName = run.hAnsiFont();
					break;
				case EASTASIA:
					translatedFontName = run.eastAsiaFont();
					break;
				// Any other hint value goes straight to the ascii font.
				default:
					break;
			}
			// A hint whose font is unset also falls back to the ascii font below.
			if (translatedFontName != null) {
				return translatedFontName;
			}
		}
		translatedFontName = run.asciiFont();
		if (translatedFontName == null) {
			// This default matches TextRunStyle.getFontName, so both paths agree when no font is
			// given.
			translatedFontName = "Arial";
		}
		return translatedFontName;
	}
}
