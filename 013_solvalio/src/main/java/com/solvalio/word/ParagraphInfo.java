package com.solvalio.word;

import com.solvalio.pdf.r.c;

/**
 * Read-only view exposing only getters, with no setters declared.
 */
public interface ParagraphInfo {

	c getStartPage();

	int getStartY();

	int getStartX();

	String getText();

	String getStyleName();

}
