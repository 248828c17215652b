package com.solvalio.docx.paragraph;

import com.solvalio.h.style.StyleSheet;
import com.solvalio.docx.style.NumberingLevel;
import com.solvalio.docx.style.ParagraphAndRunProperties;
import com.solvalio.runprops.CompositeRunProperties;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.runprops.NullResolvedRunProperties;
import com.solvalio.runprops.RunProperties;
import com.solvalio.runprops.RunProperties.FontHint;
import com.solvalio.doc.text.AttributedText;

import java.text.AttributedString;

/**
 * A label applied to lists items which are formatted in the list style.
 * 
 */
public class ListLabel extends TextRunStyle {
	private ParagraphText layout;

	/**
	 * Initialize a new list label.
	 * 
	 * @param docDefined
	 * @param level
	 * @param paragraphStyle
	 * @param paragraphDefined
	 * @param paragraph
	 *            Parent paragraph
	 * @throws IllegalArgumentException
	 *             if the level is <code>null</code>.
	 */

	public ListLabel(StyleSheet docDefined, NumberingLevel level,
			ParagraphAndRunProperties paragraphStyle,
			RunProperties paragraphDefined, Paragraph2 paragraph) {

		super(paragraph);

		if (level == null)
			throw new IllegalArgumentException(
					"NumerbingLevel param must not be null");

		/* Make sure numbering level starts with the correct number. */
		level.restart();
		String labelText = level.getStyleId();
		AttributedString textStyle = new AttributedString(labelText);
		// The style is resolved before applyAttributes, and the resulting attributes are then
		// spread over the whole label text.
		initLevelStyle(paragraphStyle, level, docDefined, paragraphDefined);
		applyAttributes();
		textStyle.addAttributes(super.attributes, 0, labelText.length());
		layout = new ParagraphText(textStyle, level.getAlignment());
	}

	private void initLevelStyle(ParagraphAndRunProperties parent,
			NumberingLevel level, StyleSheet docDefined,
			RunProperties parDefined) {
		DocxRunProperties levelFormat = level.getRunFormat();
		RunProperties run = NullResolvedRunProperties.EMPTY;

		String levelStyle = levelFormat.getStyleId();
		// Without a level style, the paragraph's style id is used to look up the character style.
		if (levelStyle == null) {
			levelStyle = parDefined.getStyleId();
		}
		
		// An id not found in the style sheet leaves the character layer EMPTY.
		if (docDefined.getCharacterStyles().containsKey(levelStyle)) {
			run = docDefined.getCharacterStyles().get(levelStyle);
		}
		this.run = new CompositeRunProperties(docDefined.getDefaultProps().getRunProps(),
				parent, run, parDefined, levelFormat);
	}

	/**
	 * @return the font name for the label's font hint, the ASCII font
	 *         otherwise, or "Arial" if none is set.
	 */
	@Override
	public String getFontName() {

		String typeFace = null;

		FontHint fontHint = run.hint();

		if (fontHint != null) {
			// A hint whose font is unset, or any other hint value, falls through to the ASCII
			// font.
			switch (fontHint) {
			case COMPLEX:
				typeFace = run.complexScriptFont();
				break;
			case HANSI:
				typeFace = run.hAnsiFont();
				break;
			case EASTASIA:
				typeFace = run.eastAsiaFont();
				break;
			default:
				break;
			}

			if (typeFace != null) {
				return typeFace;
			}
		}

		typeFace = run.asciiFont();

		if (typeFace == null) {
			typeFace = "Arial";
		}

		return typeFace;
	}

	/**
	 * @return A prefix recovered from the numbering scheme and formatted to be
	 *         displayed preceding the paragraph contents.
	 */
	public AttributedText getLayout() {
		return layout;
	}
}
