/*
 * Loads a Word package and splits its main part into sections of layout blocks, and acts as the
 * DocumentContext those blocks and sections are built with. Loading runs in a fixed order inside
 * onDocumentRead. First the related parts are sorted into fields, then the styles part is parsed
 * into a StyleSheet, hyperlink targets are indexed and the main XML is parsed. Last, header and
 * footer blocks are built and the body is split into sections. Headers, footers, pictures and
 * hyperlinks are each looked up by relationship id, and the getters for optional parts return null
 * when the package lacks them.
 */
package com.solvalio.docx.model;

import com.solvalio.word.WordException;
import com.solvalio.layout.Block;
import com.solvalio.layout.Section2;
import com.solvalio.layout.SectionContainer;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.word.layout.OoxmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.util.PackageHelper;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFParts;
import org.apache.poi.xwpf.usermodel.XWPFSettings;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.DocumentDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.StylesDocument;

public class WordDocument extends POIXMLDocument implements SectionContainer, DocumentContext {
	private CTStyles ctStyles;
	
	private StyleSheet stylesModel = null;
	
	/**
	 * Stays null until buildSections runs during loading, so getSections returns null only if
	 * loading did not finish.
	 */
	protected List<SectionImpl> sections = null;
	/**
	 * Keyed by the relationship id of each header part; footerBlocks is keyed the same way for
	 * footers.
	 */
	private Map<String, List<Block>> headerBlocks = new HashMap<String, List<Block>>();
	private Map<String, List<Block>> footerBlocks = new HashMap<String, List<Block>>();
	
	private boolean evenOddHeaders = false;
	
	private CTDocument1 document;

	private XWPFSettings settings;

	private ParsingContext parsingContext = new ParsingContext();

	protected List<FooterPart> footers = new ArrayList<FooterPart>();
	protected List<HeaderPart> headers = new ArrayList<HeaderPart>();

	protected Map<String, XWPFHyperlink> hyperlinksMap = new HashMap<String, XWPFHyperlink>();
	protected Map<String, XWPFPictureData> pictures = new HashMap<String, XWPFPictureData>();
	
	protected XWPFNumbering numbering;
	protected XWPFStyles xwpfStyles;
	protected XWPFTheme xwpfTheme;
	protected FontTablePart fontTable;
	
	
	public static class MissingRelationException extends WordException {

		private static final long serialVersionUID = 1L;
		
		public MissingRelationException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public MissingRelationException(String message) {
			super(message);
		}
		
	}
	
	/**
	 * The package is opened first; load then creates every part through DocumentPartFactory and
	 * calls onDocumentRead.
	 */
	public WordDocument(InputStream inputStream) throws IOException {
		super(PackageHelper.open(inputStream));
		load(DocumentPartFactory.getInstance());
	}
	
	@Override
	protected void onDocumentRead() throws IOException {
		// Must come first, because initStyles needs xwpfStyles and loadHeaderFooterBlocks needs
		// settings, headers and footers.
		readRelations();
		
		try {
			// A missing or unreadable styles part stops the whole load, since the sections are
			// built with stylesModel.
			initStyles();
		} catch (StylesException e) {
			throw new POIXMLException("Failed to init styles", e);
		}
		
		loadHyperlinks();
		
		// The main part is parsed into its own CTDocument1 here. The stream is closed by
		// try-with-resources even when parsing fails.
		try (InputStream documentStream = getPackagePart().getInputStream()) {
			DocumentDocument documentDocument = DocumentDocument.Factory.parse(documentStream);
			document = documentDocument.getDocument();
		} catch (XmlException e) {
			throw new POIXMLException("Failed to parse DocumentDocument XmlObject object from the package part's input stream", e);
		}
		
		// Runs last because it needs both stylesModel and the parsed document.
		parseParts();
	}
	
	/**
	 * The casts assume DocumentPartFactory built the matching class for each relationship type.
	 * For the single-valued fields a later relation of the same type replaces an earlier one,
	 * while headers and footers accumulate in package order.
	 */
	private void readRelations() {
		for (POIXMLDocumentPart part :  getRelations()) {
			String relType = part.getPackageRelationship().getRelationshipType();
			if (relType.equals(RelationType.STYLES.getRelation())) {
				xwpfStyles = (XWPFStyles) part;
			} else if (relType.equals(RelationType.NUMBERING.getRelation())) {
				numbering = (XWPFNumbering) part;
			} else if (relType.equals(RelationType.FOOTER.getRelation())) {
				footers.add((FooterPart) part);
			} else if (relType.equals(RelationType.HEADER.getRelation())) {
				headers.add((HeaderPart) part);//keep the order
			} else if (relType.equals(RelationType.SETTINGS.getRelation())) {
				settings = (XWPFSettings) part;
			} else if (relType.equals(RelationType.THEME.getRelation())) {
				xwpfTheme = (XWPFTheme) part;
			} else if (relType.equals(RelationType.FONT_TABLE.getRelation())) {
				fontTable = (FontTablePart) part;
			} else if (part instanceof XWPFPictureData) {
				pictures.put(part.getPackageRelationship().getId(), (XWPFPictureData)part);
			}
		}
	}
	
	private void initStyles() throws StylesException {
		StylesDocument sDoc;
		
		if (xwpfStyles != null) {
			try (InputStream stylesStream = xwpfStyles.getPackagePart().getInputStream()) {
				sDoc = StylesDocument.Factory.parse(stylesStream);
				ctStyles = sDoc.getStyles();
			} catch (Exception e) {
				throw new StylesException("Error encountered while trying to parse the styles part.", e);
			}
			
			// The StyleSheet receives this document, so it can reach other parts as well as the
			// parsed styles.
			stylesModel = new StyleSheet(this, ctStyles);
		} else {
			throw new StylesException("A styles part was not found in the document.");
		}
	}

	/**
	 * Indexes each hyperlink relationship of the main part by its id, storing its target URI as a
	 * string. An InvalidFormatException is rethrown as a POIXMLException.
	 */
	private void loadHyperlinks() {
		try {
			for (PackageRelationship hyperRel : getPackagePart().getRelationshipsByType(
					XWPFRelation.HYPERLINK.getRelation())) {
				XWPFHyperlink link = new XWPFHyperlink(hyperRel.getId(), hyperRel.getTargetURI().toString());
				hyperlinksMap.put(link.getId(), link);
			}
		} catch (InvalidFormatException e) {
			throw new POIXMLException(e);
		}
	}
	
	private void parseParts() {
		loadHeaderFooterBlocks();
		
		buildSections();
	}

	/**
	 * The settings part may be missing. Even/odd headers stay off unless the
	 * setting is present and on.
	 */
	private void loadHeaderFooterBlocks() {
		CTSettings ctSettings = settings != null ? XWPFParts.getCTSettings(settings) : null;
		if (ctSettings != null && ctSettings.isSetEvenAndOddHeaders()) {
			evenOddHeaders = OoxmlUtils.isOn(ctSettings.getEvenAndOddHeaders());
		}

		// The blocks of each header and footer are fetched now, before any section is built.
		for (HeaderPart headerPart : headers) {
			headerBlocks.put(headerPart.getPackageRelationship().getId(), headerPart.getBlocks());
		}
		
		for (FooterPart footerPart : footers) {
			footerBlocks.put(footerPart.getPackageRelationship().getId(), footerPart.getBlocks());
		}
	}
	
	/**
	 * SectionSplitter adds each body child to the shared list and closes a section at every
	 * paragraph whose properties carry sectPr. For example, the body [p1, p2 with sectPr, tbl, p3]
	 * gives one section [p1, p2] with p2's sectPr and one section [tbl, p3] with the body's
	 * sectPr. If the body ends right after a sectPr paragraph, no final section is created.
	 */
	private void buildSections() {
		sections = new ArrayList<SectionImpl>();
		
		List<XmlObject> children = new ArrayList<XmlObject>();
		
		/* go through each paragraph looking for p/pPr/sectPr,
		 * and build a section
		 */
		OoxmlUtils.forEachChild(document.getBody(), new SectionSplitter(children));
		
		if (!children.isEmpty()) {
			SectionImpl section = new SectionImpl(children, document.getBody().getSectPr(), stylesModel, this);
			sections.add(section);
			
			children.clear();
		}
	}
	
	@Override
	public ParsingContext getParsingContext() {
		return parsingContext;
	}
	
	@Override
	public List<? extends Section2> getSections() {
		return sections;
	}

	public boolean useEvenOddHeaders() {
		return evenOddHeaders;
	}

	/**
	 * Returns null for an id with no header part; getFooterBlocks does the same for footers.
	 */
	public List<Block> getHeaderBlocks(String fRid) {
		return headerBlocks.get(fRid);
	}
	
	public List<Block> getFooterBlocks(String fRid) {
		return footerBlocks.get(fRid);
	}
	
	/**
	 * Throws a MissingRelationException when no picture part has this relationship id.
	 */
	public XWPFPictureData getPartPictureData(String picRid) throws MissingRelationException {
		XWPFPictureData data = pictures.get(picRid);
		
		if (data == null) {
			throw new MissingRelationException("Relationship target not found");
		}
		
		return data;
	}

	/**
	 * Returns null for an id that is not a hyperlink relationship of the main part.
	 */
	public XWPFHyperlink getHyperlink(String id) {
		return hyperlinksMap.get(id);
	}

	@Override
	public List<PackagePart> getAllEmbedds() throws OpenXML4JException {
		// embedded parts are not collected
		return null;
	}

	public XWPFSettings getSettings() {
		return settings;
	}
	
	public XWPFTheme getTheme() {
		return xwpfTheme;
	}

	public FontTablePart getFontTable() {
		return fontTable;
	}

	public StyleSheet getStyles() {
		return stylesModel;
	}

	public XWPFNumbering getNumbering() {
		return numbering;
	}
	
	/**
	 * Adds every visited element to the pending list before checking its type. A content control
	 * is therefore added itself and then each of its inner children, and a sectPr paragraph inside
	 * the control also closes a section.
	 */
	private class SectionSplitter implements OoxmlUtils.XmlChildVisitor {
		List<XmlObject> nodes;
		
		public SectionSplitter(List<XmlObject> nodes) {
			this.nodes = nodes;
		}

		@Override
		public void visit(XmlCursor cursor) {
			XmlObject xmlObject = cursor.getObject();
			
			nodes.add(xmlObject);
						
			if (xmlObject instanceof CTP) {
				CTP referencedParagraph = (CTP) xmlObject;
				if (referencedParagraph.isSetPPr() && referencedParagraph.getPPr().isSetSectPr()) {
					sections.add(new SectionImpl(nodes, referencedParagraph.getPPr().getSectPr(), stylesModel, WordDocument.this));
					nodes.clear();
				}
			} else if (xmlObject instanceof CTSdtBlock) {
				CTSdtBlock block = (CTSdtBlock) xmlObject;
				OoxmlUtils.forEachChild(block.getSdtContent(), this);
			}
		}
	}

	
}
