package com.solvalio.pdf.resources;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.logging.Logger;

/**
 * Captures whether a font program is embedded, and if it is embedded, some extra
 * info about the kind of font program it is.
 */
public class FontFileInfo {
	private boolean embedded = false;
	private int fileKind = -1;
	
	private FontFileInfo() { }
	
	/**
	 * Indicates whether a font program is embedded or not.
	 */
	public boolean isEmbedded() {
		return embedded;
	}
	
	/**
	 * If the font is embedded, this describes the type of font program.
	 */
	public int getFileKind() {
		return fileKind;
	}
	
	/**
	 * Creates an instance of FontFileInfo from the information in a TrueType/Type1
	 * font descriptor.
	 */
	public static FontFileInfo fromDescriptor(FontDescriptor descriptor)
	{
		FontFileInfo info = new FontFileInfo();
		if (descriptor.getFontFile() != null) {
			info.embedded = true;
			info.fileKind = 1;
		} else if (descriptor.getFontFile2() != null) {
			info.embedded = true;
			info.fileKind = 0;
		} else if (descriptor.getFontFile3() != null) {
			info.embedded = true;
			
			PdfName s = null;
			try {
				s = (PdfName)descriptor.getFontFile3().get("Subtype");
			} catch (PDFException ex) {}
			
			if (s != null) {
				String type = s.getName();
				if ("Type1C".equals(type)) {
					info.fileKind = 1;
				} else if ("CIDFontType0C".equals(type)) {
					info.fileKind = 1;
				} else if ("OpenType".equals(type)) {
					info.fileKind = 0;
				}
			} else {
				if(Logger.isDebug()){
					System.out.println("Bad FontFile3 - missing SubType");
				}
			}
		}
		
		return info;
	}
}
