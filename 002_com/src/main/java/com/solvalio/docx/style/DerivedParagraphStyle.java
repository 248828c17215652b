/*
 * Adds nothing to ParagraphStyle: the constructor passes the name, base style, paragraph
 * properties and direct run formatting straight to it.
 */
package com.solvalio.docx.style;

import com.solvalio.runprops.DocxRunProperties;

public class DerivedParagraphStyle extends ParagraphStyle
{

	public DerivedParagraphStyle(String name, ParagraphAndRunProperties basedOn, ParagraphProperties paragraphProperties, DocxRunProperties direct) {
		super(name, basedOn, paragraphProperties, direct);
	}

}
