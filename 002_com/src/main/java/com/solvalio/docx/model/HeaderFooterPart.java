/*
 * Base for header and footer parts. The constructor parses the part XML through the subclass's
 * getCTHdrFtr. Reading the part collects its picture and hyperlink relationships, and getBlocks
 * builds the blocks lazily on first call. As a DocumentContext, the part answers picture and
 * hyperlink lookups from its own relationships and passes styles and font table requests to the
 * owning WordDocument. It keeps its own ParsingContext instance.
 */
package com.solvalio.docx.model;

import com.solvalio.layout.Block;
import com.solvalio.h.style.StyleSheet;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;

public abstract class HeaderFooterPart extends POIXMLDocumentPart implements DocumentContext {
	protected CTHdrFtr headerFooter;
	protected List<Block> blocks;
	protected Map<String, XWPFPictureData> pictures = new HashMap<>();
	protected WordDocument document;
	
	private ParsingContext parsingContext = new ParsingContext();
	protected Map<String, XWPFHyperlink> hyperlinksMap=new HashMap<>();
	
	public HeaderFooterPart(PackagePart packagePart, PackageRelationship relationShip) throws StylesException {
		super(packagePart, relationShip);
		// The parent is cast to WordDocument, so the part must be created under one; setParent can
		// replace this reference later.
		document =  (WordDocument) getParent();
		try (InputStream inputStream = getPackagePart().getInputStream()) {
			// This abstract call runs during the superclass constructor, before any subclass
			// fields are initialised; the two subclasses shown use none.
			headerFooter = getCTHdrFtr(inputStream);
		} catch (XmlException e) {
			// Parse failures and IO failures both become a StylesException with the same message.
			throw new StylesException("Failed to read Header/Footer object from Package part's input stream.");
		} catch (IOException e) {
			throw new StylesException("Failed to read Header/Footer object from Package part's input stream.");
		}		
	}

	@Override
	protected void onDocumentRead() {
		// Each hyperlink relationship carries only an id and a target URI, so it is wrapped in an
		// XWPFHyperlink keyed by id. Pictures come from child parts, keyed by their relationship
		// id.
		loadHyperlinks();
		
		for (POIXMLDocumentPart part : getRelations()) {
			if (part instanceof XWPFPictureData) {
				pictures.put(part.getPackageRelationship().getId(), (XWPFPictureData) part);
			}
		}
	}
	
	private void loadHyperlinks() {
		try {
			PackageRelationshipCollection packageRelationships=getPackagePart().
					getRelationshipsByType(XWPFRelation.HYPERLINK.getRelation());
			for (PackageRelationship relationship:packageRelationships) {
				XWPFHyperlink xwpfHyperlink=new XWPFHyperlink(relationship.getId(), relationship.getTargetURI().toString());
				hyperlinksMap.put(xwpfHyperlink.getId(), xwpfHyperlink);				
			}
		} catch (InvalidFormatException e) {
			// Rethrown unchecked, so onDocumentRead declares no checked exceptions.
			throw new POIXMLException(e);
		}		 
	}
	
	
	/**
	 * Blocks are built on the first call with the document's default table style, then cached.
	 * Later calls return the same list.
	 */
	public List<Block> getBlocks() {		
		if (blocks == null)
			blocks = BlockBuilder.buildBlocks(headerFooter, document.getStyles().getDefaultTableStyle(), this);

		return blocks;
	}
	
	protected abstract CTHdrFtr getCTHdrFtr(InputStream inputStream) throws XmlException, IOException;

	@Override
	public ParsingContext getParsingContext() {
		return parsingContext;
	}

	@Override
	public XWPFPictureData getPartPictureData(String relationId) throws WordDocument.MissingRelationException {
		XWPFPictureData picData = pictures.get(relationId);
		
		if (picData == null) {
			// An unknown picture id throws here, whereas getHyperlink returns null for an unknown
			// id.
			throw new WordDocument.MissingRelationException("Relationship target not found");
		}
		
		return picData;
	}
	
	@Override
	public XWPFHyperlink getHyperlink(String relationId) {
		return hyperlinksMap.get(relationId);
	}
	
	@Override
	public StyleSheet getStyles() {
		return document.getStyles();
	}
	
	protected void setParent(POIXMLDocumentPart part) {
		this.document =  (WordDocument) part;
	}	
	
	public FontTablePart getFontTable() {
		return document.getFontTable();
	}
}
