/*
 * Works out whether a font descriptor carries an embedded font program and what kind it is. The
 * first non-null of FontFile, FontFile2 and FontFile3 decides the result, and FontFile3 is further
 * classified by its Subtype name. Instances are only built through fromDescriptor, because the
 * constructor is private.
 */
package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.logging.Logger;
import com.solvalio.graphics.font.FontDescriptor;

public class EmbeddedFontInfo {

	private boolean embedded = false;
	// 1 for Type 1 based font programs, 0 for TrueType based ones, -1 if unknown
	private int fontType = -1;

	private EmbeddedFontInfo() {
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public int getFontType() {
		return fontType;
	}
	
	public static EmbeddedFontInfo fromDescriptor(FontDescriptor fd) {
		EmbeddedFontInfo fontinfo = new EmbeddedFontInfo();

		// With none of the three font files present, the result stays not embedded with type -1.
		if (fd.getFontFile() != null) {
			fontinfo.embedded = true;
			fontinfo.fontType = 1;
			
		} else if (fd.getFontFile2() != null) {
			fontinfo.embedded = true;
			fontinfo.fontType = 0;

		} else if (fd.getFontFile3() != null) {
			
			PdfName subType = null;
			
			try {
				// A PDFException here is swallowed, which leaves subType null, so the font still
				// counts as embedded and only the debug message is printed.
				subType = (PdfName)fd.getFontFile3().get("Subtype");
			} catch (PDFException e) {
			}

			fontinfo.embedded = true;
			if (subType != null) {
				String subTypeName = subType.getName();
				
				// Any other Subtype name leaves fontType at -1 even though embedded is true.
				if ("Type1C".equals(subTypeName))
					fontinfo.fontType = 1;
				else if ("CIDFontType0C".equals(subTypeName))
					fontinfo.fontType = 1;
				else if ("OpenType".equals(subTypeName))
					fontinfo.fontType = 0;
				
			} else {
				if (Logger.isDebugEnabled()) System.out.println("Bad FontFile3 - missing SubType");
			}
		}
		
		return fontinfo;
	}

}
