package com.solvalio.k.b.paragraph;

import com.solvalio.docx.layout.NumberingLine;
import com.solvalio.docx.model.document.DocumentContext;
import com.solvalio.docx.model.document.numbering.NumberingLevel;
import com.solvalio.docx.model.document.numbering.ParagraphContext;
import com.solvalio.docx.model.document.style.RunPropertiesStyle;
import com.solvalio.docx.model.document.style.RunStyleBuilder;
import com.solvalio.docx.model.document.style.Style;
import com.solvalio.docx.model.document.style.StyleDefaults;
import com.solvalio.word.WordException;

import java.text.AttributedString;

/**
 * This class provides a new IRXLabel class for AttributedString Objects
 * 
 *
 */
public class NumberingLabel extends LabelBase {
	private AttributedLine label;

	/**
	 * creates the numbering label used in formatting
	 * 
	 * @param numLevel
	 *     the numbering level for build to label
	 * 
	 */
	public NumberingLabel(DocumentContext context,
			NumberingLevel numLevel, ParagraphContext pContext, Style style, ParagraphImpl owner) throws WordException {
		super(owner);
		if (numLevel == null) {
			throw new IllegalArgumentException("NumerbingLevel param must not be null");
		}
		// init runs before getText.
		numLevel.init();
		
		String numLabel = numLevel.getText();
		if (numLabel.length()==0) {
			// initRun is skipped, so styleBuilder is not assigned by this constructor.
			label = new AttributedLine(null, null);
		} else {
			AttributedString attrString = new AttributedString(numLabel);
			// styleBuilder is assigned here, ahead of applyText. The attributes then cover the
			// whole label, from 0 to its length.
			initRun(pContext, numLevel, context, style); 
			applyText(numLabel);
			attrString.addAttributes(attributes, 0, numLabel.length());
			label = new AttributedLine(attrString, numLevel.getAlignment());
		}
	}
	
	/**
	 * creates a text run for the label
	 * 
	 * @param paraStyle need to add the paragraph style since the numbering level does not 
	 * 			contain this information. 
	 * 
	 */
	private void initRun(ParagraphContext pContext, NumberingLevel numLevel, DocumentContext docContext, Style paraStyle) {
		RunPropertiesStyle runProps = numLevel.getRunProps();
		Style cStyle = StyleDefaults.DEFAULT_STYLE;
		String name = runProps.getStyleName();
		// Without a style name in the numbering run properties, the paragraph style name is used.
		// A name missing from the document styles keeps the default style.
		if (name == null) {
			name = paraStyle.getStyleName();
		}
		if (docContext.getStyles().containsKey(name)) {
			cStyle = (Style) docContext.getStyles().get(name);
		}
		styleBuilder = new RunStyleBuilder(docContext.getSettings().getDefaults(), pContext, cStyle, paraStyle, docContext.getThemeFonts(), runProps);
	}
	
	/**
	 * Returns the font for the style's font slot if one is set, 
	 * otherwise the font family, defaulting to Arial.
	 * 
	 *
	 */
	@Override
	public String getFontName() {
		String font = null;
		Style.FontSlot fontSlot = styleBuilder.getFontSlot();
		if (fontSlot != null) {
			switch (fontSlot) {
				case COMPLEX :
					font = styleBuilder.getComplexFont(null);
				break;
				case HANSI:
					font = styleBuilder.getHansiFont();
				break;
				case EASTASIA :
					font = styleBuilder.getEastAsiaFont(null);
				break;
				
			}
			// Other slots, or a slot with no font, fall back to the font family and then to
			// "Arial".
			if (font != null) {
				return font;
			}
		}
		
		font = styleBuilder.getFontFamily();
		if (font == null) {
			font = "Arial";
		}
		
		return font;
	}


	public NumberingLine getLabel() {
		return label;
	}
}
