/*
 * Footer version of HeaderFooterPart. parseHdrFtr reads the part's stream as a footer document and
 * returns its ftr root, and getBackgroundColor returns null, so footers report no background
 * colour of their own.
 */
package com.solvalio.docx.parts;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FtrDocument;

public class FooterPart extends HeaderFooterPart {

	public FooterPart(PackagePart part, PackageRelationship rel) throws StylesException {
		super(part, rel);
	}

	@Override
	protected CTHdrFtr parseHdrFtr(InputStream is) throws XmlException, IOException {
		return FtrDocument.Factory.parse(is).getFtr();
	}

	@Override
	public Color getBackgroundColor()
	{
		return null;
	}
	
}
