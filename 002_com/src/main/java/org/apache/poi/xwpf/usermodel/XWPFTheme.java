/*
 * Parses the theme part's XML once, in the constructor, and keeps the root stylesheet bean that
 * getCTOfficeStyleSheet returns. A malformed part becomes an unchecked POIXMLException, while
 * stream errors pass out as IOException.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.ThemeDocument;

/**
 * The theme part of a docx document: its colour, font and format schemes, read when the part is
 * built.
 */
public class XWPFTheme extends POIXMLDocumentPart {
	private CTOfficeStyleSheet theme;

	public XWPFTheme(PackagePart part, PackageRelationship rel) throws IOException {
		super(part, rel);
		InputStream is = part.getInputStream();
		try {
			theme = ThemeDocument.Factory.parse(is).getTheme();
		} catch (XmlException e) {
			throw new POIXMLException("Unable to read the theme part", e);
		} finally {
			// Runs whether parsing succeeds or throws, so the part's stream is closed in every
			// case.
			is.close();
		}
	}

	public CTOfficeStyleSheet getCTOfficeStyleSheet() {
		return theme;
	}
}
