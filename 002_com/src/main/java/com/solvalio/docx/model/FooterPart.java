/*
 * Supplies the footer-specific step of the shared header/footer part. The base constructor passes
 * the part's stream to getCTHdrFtr, which parses it as a footer document.
 */
package com.solvalio.docx.model;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FtrDocument;

public class FooterPart extends HeaderFooterPart{

	public FooterPart(PackagePart packagePart, PackageRelationship relationShip) throws StylesException {
		super(packagePart, relationShip);
	}	
	
	//Parses footer part
	@Override
	protected CTHdrFtr getCTHdrFtr(InputStream inputStream) throws XmlException, IOException {		
		// Unwraps the root footer element from the parsed document.
		return FtrDocument.Factory.parse(inputStream).getFtr();
	}

}
