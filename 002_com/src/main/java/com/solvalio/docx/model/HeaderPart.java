/*
 * Supplies the header-specific step of the shared header/footer part. The base constructor passes
 * the part's stream to getCTHdrFtr, which parses it as a header document.
 */
package com.solvalio.docx.model;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.HdrDocument;

public class HeaderPart extends HeaderFooterPart {

	public HeaderPart(PackagePart packagePart, PackageRelationship relationShip) throws StylesException {
		super(packagePart, relationShip);
	}
	
	//Parses header part
	@Override
	protected CTHdrFtr getCTHdrFtr(InputStream inputStream) throws XmlException, IOException {		
		// Unwraps the root header element from the parsed document.
		return HdrDocument.Factory.parse(inputStream).getHdr();
	}

}
