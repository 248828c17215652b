package com.solvalio.docx.parts;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.HdrDocument;

/**
 * The WordprocesingML version of the hdr.xml document.
 */
public class HeaderPart extends HeaderFooterPart
{

	/**
	 * Parsing is done by the shared header/footer base; this subclass only supplies the hdr root
	 * element.
	 */
	public HeaderPart(PackagePart pkgPart, PackageRelationship rel) throws StylesException
	{
		super(pkgPart, rel);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.docx.parts.HeaderFooterPart#parseHdrFtr(java.io.InputStream)
	 */
	@Override
	protected CTHdrFtr parseHdrFtr(InputStream inputStream) throws XmlException, IOException
	{
		// XML that does not parse as a header document throws XmlException to the caller.
		return HdrDocument.Factory.parse(inputStream).getHdr();		
	}
	
	/**
	 * Headers have no background color of their own, so this always returns null.
	 */
	@Override
	public Color getBackgroundColor()
	{
		// Callers must handle null and fall back to their own background.
		return null;
 	}

}
