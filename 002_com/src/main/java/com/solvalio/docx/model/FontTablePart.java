/*
 * Reads a font table package part into a map from font name to font entry, and answers
 * alternate-name lookups from that map. Parsing runs inside the constructor, so the map is full
 * once construction returns.
 */
package com.solvalio.docx.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFont;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FontsDocument;

public class FontTablePart extends POIXMLDocumentPart {
	Map<String, CTFont> fontsMap = new HashMap<>();
	
	public FontTablePart(PackagePart packagePart, PackageRelationship relationShip) throws IOException, OpenXML4JException {		
		super(packagePart, relationShip);
		onDocumentRead();
	}
	
	@Override
	protected void onDocumentRead() throws IOException {
		FontsDocument fontsDocumentObj;
		try (InputStream is = getPackagePart().getInputStream()) {
			fontsDocumentObj = FontsDocument.Factory.parse(is);
			
			for (CTFont font:fontsDocumentObj.getFonts().getFontList()) {
				// If two entries share a name, the later one replaces the earlier.
				fontsMap.put(font.getName(),font);
			}
		} catch (XmlException e) {
			// An XML parse failure becomes an unchecked POIXMLException.
			throw new POIXMLException();
		}
	}
	
	/**
	 * Returns null when the name is not in the map or its entry has no altName set.
	 */
	public String getAltFontName(String fontName) {
		if (fontsMap.containsKey(fontName)) {
			CTFont font = fontsMap.get(fontName);
			if (font.isSetAltName()) {
				return font.getAltName().getVal();
			}
		}
		
		return null;
	}
}
