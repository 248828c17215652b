package com.solvalio.pdf.content.text;

import java.util.List;

/**
 * A text element made of other text elements.
 */
public interface TextContainer {

	List<? extends TextElement> getChildren();
}
