/*
 * Gives block-building code one way to look up pictures and hyperlinks by relationship id, plus
 * the styles, font table and parsing state, for whichever part the content came from.
 */
package com.solvalio.docx.model;

import com.solvalio.h.style.StyleSheet;

import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

public interface DocumentContext {
	ParsingContext getParsingContext();

	XWPFPictureData getPartPictureData(String relationId) throws WordDocument.MissingRelationException;
	
	public XWPFHyperlink getHyperlink(String relationId);

	public StyleSheet getStyles(); 
	
	public FontTablePart getFontTable();
}
