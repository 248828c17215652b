/*
 * Opens a Word package from a stream and reads it into what a layout pass needs. Calling load from
 * the constructor makes POI build the parts and then call onDocumentRead, which runs in a fixed
 * order. Relations are sorted into typed fields first, the styles part found there is parsed next,
 * then hyperlinks and the main document XML, and last the body: settings, background and sections.
 * The object then serves as DocumentResources for pictures, hyperlinks, glossary text, custom XML
 * and styles, and as a PageSet whose pages are the Section list.
 */
package com.solvalio.docx.parts;

import com.solvalio.layout3.ImageSource;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.PageSet;
import com.solvalio.layout3.Renderable;
import com.solvalio.docx.parts.styles.DocumentContext;
import com.solvalio.logging.Logger;
import com.solvalio.text.FontResolver;
import com.solvalio.word.layout.OoxmlUtils;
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
import org.apache.poi.xwpf.usermodel.XWPFParts;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFSettings;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import com.solvalio.word.WordConvertOptions;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.officeDocument.x2006.customXml.CTDatastoreItem;
import org.openxmlformats.schemas.officeDocument.x2006.customXml.DatastoreItemDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBackground;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPart;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPartName;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPartPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocParts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTGlossaryDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.DocumentDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.GlossaryDocumentDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.StylesDocument;

public class DocxDocument extends POIXMLDocument implements PageSet, DocumentResources {

	/**
	 * Parsed styles root; stays null when the package has no styles part.
	 */
	private CTStyles styles;
	private DocumentContext styleResolver = null;
	/**
	 * Filled by readSections; null until the body has been read.
	 */
	protected List<Section> sections = null;

	/**
	 * Header contents keyed by the header part's relationship id, filled in readSettings.
	 */
	private Map<String, List<Renderable>> headersById = new HashMap<String, List<Renderable>>();
	private Map<String, List<Renderable>> footersById = new HashMap<String, List<Renderable>>();
	private boolean evenAndOddHeaders = false;
	private DocumentContent content;
	private BackgroundImage background;

	private CTDocument1 document;
	private XWPFSettings settings;
	protected List<FooterPart> footers = new ArrayList<FooterPart>();
	protected List<HeaderPart> headers = new ArrayList<HeaderPart>();
	protected Map<String, XWPFHyperlink> hyperlinks = new HashMap<String, XWPFHyperlink>();
	protected Map<String, XWPFPictureData> pictures = new HashMap<String, XWPFPictureData>();
	protected XWPFNumbering numbering;
	protected XWPFStyles stylesPart;
	protected XWPFTheme theme;
	protected FontInfoSource glossary = EmptyGlossary.EMPTY;
	/**
	 * Custom XML roots keyed by the item ID taken from each part's datastore properties.
	 */
	private Map<String, XmlObject> customXmlParts = new HashMap<String, XmlObject>();
	/**
	 * Glossary doc part names mapped to their plain text.
	 */
	private Map<String, String> glossaryEntries = new HashMap<String, String>();
	
	private FontResolver options;
	
	@Override
	public FontResolver getLayoutRules() {
		return options;
	}

	public DocxDocument(InputStream stream, WordConvertOptions options) throws IOException {
		super(PackageHelper.open(stream));
		this.content = new DocumentContent();
		this.options = new FontResolver(options);
		// load triggers onDocumentRead, so content and options are assigned before it is called.
		load(PartFactory.getInstance());
	}

	@Override
	protected void onDocumentRead() throws IOException {
		readRelations();

		try {
			// Must follow readRelations, which is where stylesPart is set.
			initStyles();
		} catch (StylesException e) {
			// Failures in styles, document XML parsing or body reading all surface as
			// POIXMLException.
			throw new POIXMLException("Failed to init styles", e);
		}

		readHyperlinks();

		try
		{
			InputStream is = getPackagePart().getInputStream();

			try {
				document = DocumentDocument.Factory.parse(is).getDocument();
			} finally {
				is.close();
			}
        }
        catch (XmlException e) {
            throw new POIXMLException("Failed to parse DocumentDocument XmlObject object from the package part's input stream", e);
        }

		try {
			// readBody reads from document, so it runs only after the parse above.
			readBody();
		} catch (WordException e) {
			throw new POIXMLException("Failed to parse document body", e);
		}

	}

	private void readRelations() {
		List<POIXMLDocumentPart> parts = getRelations();
		for (POIXMLDocumentPart p : parts) {
			String relationship = p.getPackageRelationship().getRelationshipType();
			// Parts are matched on relationship type, tested in this order. Pictures are matched
			// by class and stored under their relationship id, the key that getPicture and
			// BackgroundImage look up.
			if (relationship.equals(RelationTypes.STYLES.getRelation())) {
				stylesPart = (XWPFStyles) p;
			} else if (relationship.equals(RelationTypes.NUMBERING.getRelation())) {
				numbering = (XWPFNumbering) p;
			} else if (relationship.equals(RelationTypes.FOOTER.getRelation())) {
				footers.add((FooterPart) p);
			} else if (relationship.equals(RelationTypes.HEADER.getRelation())) {
				headers.add((HeaderPart) p);
			} else if (relationship.equals(RelationTypes.SETTINGS.getRelation())) {
				settings = (XWPFSettings) p;
			} else if (relationship.equals(RelationTypes.THEME.getRelation())) {
				theme = (XWPFTheme) p;
			} else if (relationship.equals(RelationTypes.GLOSSARY.getRelation())) {
				glossary = (FontInfoSource) p;
			} else if (p instanceof XWPFPictureData) {
				pictures.put(p.getPackageRelationship().getId(), (XWPFPictureData) p);
			} else if (relationship.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml")) {
				// For a custom XML part, its own relations are searched for a properties part;
				// that part's item ID becomes the key for the custom part's parsed XML.
				List<POIXMLDocumentPart> customXmlProps = p.getRelations();
				for (POIXMLDocumentPart pp : customXmlProps) {
					if (pp.getPackageRelationship().getRelationshipType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps")) {
						try {
							InputStream propsStream = pp.getPackagePart().getInputStream();
							try {
								CTDatastoreItem customXmlProp = DatastoreItemDocument.Factory.parse(propsStream).getDatastoreItem();
								if (customXmlProp != null) {
									String itemId = customXmlProp.getItemID();
									if (itemId != null) {
										InputStream partStream = p.getPackagePart().getInputStream();
										XmlObject xmlObject;
										try {
											xmlObject = XmlObject.Factory.parse(partStream);
										} finally {
											partStream.close();
										}
										customXmlParts.put(itemId, xmlObject);
										// Stops at the first properties part with an item ID, so
										// one custom part gives at most one entry.
										break;
									}
								}
							} catch (XmlException e) {
								// A parse error is logged, that properties part is skipped, and
								// loading continues.
								Logger.log(e.toString());
							} finally {
								propsStream.close();
							}
						} catch (IOException e) {
							// An I/O failure opening either stream is logged in the same way.
							Logger.log(e.toString());
						}
					}
				}
			} else if (relationship.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/glossaryDocument")) {
				// Each glossary doc part maps its first name to the text of every run in its body
				// paragraphs, joined with no separator. For example, runs "Ab" and "c" give "Abc".
				// Doc parts missing properties, a name or a body are skipped.
				try {
					InputStream inputStream = p.getPackagePart().getInputStream();
					if (inputStream == null)
						continue;
					GlossaryDocumentDocument1 glossDocument;
					try {
						glossDocument = GlossaryDocumentDocument1.Factory.parse(inputStream);
					} finally {
						inputStream.close();
					}
					if (glossDocument == null)
						continue;
					CTGlossaryDocument1 glossaryDocument = glossDocument.getGlossaryDocument();
					if (glossaryDocument == null)
						continue;
					CTDocParts docParts = glossaryDocument.getDocParts();
					if (docParts == null)
						continue;
					List<CTDocPart> docPartList = docParts.getDocPartList();
					if (docPartList != null) {
						for (CTDocPart docPart : docPartList) {
							CTDocPartPr docPartPr = docPart.getDocPartPr();
							if (docPartPr == null)
								continue;
							List<CTDocPartName> nameList = docPartPr.getNameList();
							if (nameList == null || nameList.isEmpty())
								continue;
							CTDocPartName ctDocPartName = nameList.get(0);
							String name = ctDocPartName.getVal();
							if (name == null)
								continue;
							StringBuilder sb = new StringBuilder();
							CTBody docPartBody = docPart.getDocPartBody();
							if (docPartBody == null)
								continue;
							List<CTP> pList = docPartBody.getPList();
							for (CTP ctp : pList) {
								List<CTR> rList = ctp.getRList();
								for (CTR ctr : rList) {
									List<CTText> tList = ctr.getTList();
									for (CTText ctText : tList) {
										String sv = ctText.getStringValue();
										sb.append(sv);
									}
								}
							}
							// Empty text is not stored, and a name seen twice keeps the later doc
							// part's text.
							if (sb.length() > 0)
								glossaryEntries.put(name, sb.toString());
						}
					}
				} catch (IOException e) {
					// A read failure is printed and leaves glossaryEntries with whatever was added
					// before it.
					e.printStackTrace();
				} catch (XmlException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initStyles() throws StylesException {

		// Without a styles part, styles stays null and the DocumentContext below is still built
		// with that null.
		if (stylesPart == null) {
			System.out.println("Document does not have a styles part");
		} else {
			try {
				InputStream stylesStream = stylesPart.getPackagePart().getInputStream();
				try {
					styles = StylesDocument.Factory.parse(stylesStream).getStyles();
				} finally {
					stylesStream.close();
				}
			} catch (Exception e) {
				// Any failure while reading or parsing is wrapped, so the caller sees only
				// StylesException.
				throw new StylesException("Error encountered while trying to parse the styles part.", e);
			}
		}

		styleResolver = new DocumentContext(this, styles);
	}

	private void readHyperlinks() {
		PackagePart pp = this.getPackagePart();

		try {
			for (PackageRelationship hyperlinkRel : pp.getRelationshipsByType(XWPFRelation.HYPERLINK.getRelation())) {
				// Hyperlinks are keyed by relationship id, with the target URI kept as a string.
				XWPFHyperlink hyperlink = new XWPFHyperlink(hyperlinkRel.getId(), hyperlinkRel.getTargetURI().toString());
				hyperlinks.put(hyperlink.getId(), hyperlink);
			}
		} catch (InvalidFormatException e) {
			throw new POIXMLException(e);
		}

	}

	private void readBody() throws WordException {

		readSettings();
		readBackground();
		readSections();
	}

	private void readBackground() {

		CTBackground b = document.getBackground();

		if (b != null) {
			try
			{
				// A MissingPictureException or IOException from the picture leaves background
				// null, and the document still loads.
				background = new BackgroundImage(b, this);
			}
			catch (MissingPictureException  e) { }
			catch (IOException e) { }
		}
		
	}

	private void readSettings() throws WordException {

		// With no settings part, a new empty CTSettings is used instead, so the isSet check fails
		// and evenAndOddHeaders stays false.
		CTSettings settings = this.settings == null ? null : XWPFParts.getCTSettings(this.settings);
		if (settings == null) {
			settings = CTSettings.Factory.newInstance();
		}

		if (settings.isSetEvenAndOddHeaders()) {
			evenAndOddHeaders = OoxmlUtils.isOn(settings.getEvenAndOddHeaders());
		}

		// Each header's content is keyed by its relationship id; getHeaders returns null for an id
		// not added here.
		for (HeaderPart hp : headers) {
			headersById.put(hp.getPackageRelationship().getId(), hp.getSections());
		}

		for (FooterPart footer : footers) {
			footersById.put(footer.getPackageRelationship().getId(), footer.getSections());
		}

	}

	private void readSections() throws WordException {

		sections = new ArrayList<Section>();
		List<XmlObject> items = new ArrayList<XmlObject>();
		SectionSplitter splitter = new SectionSplitter(items);

		// The splitter collects every block the walk reports and closes a section at each
		// paragraph carrying sectPr. For example, P1, T1, P2 with sectPr, then P3 gives two
		// sections: P1, T1 and P2 under P2's sectPr, then P3 under the body's sectPr.
		OoxmlUtils.walk(document.getBody(), splitter);
		// Blocks after the last sectPr paragraph form a final section chained to the previous one;
		// if none remain, no extra section is added.
		if (!items.isEmpty()) {
			sections.add(new Section(items, document.getBody().getSectPr(), styleResolver, this, splitter.section));
			items.clear();
		}
	}

	@Override
	public DocumentContent getContent()
	{
		return content;
	}
	
	@Override
	public List<? extends PageLayout> getPages() {
		return sections;
	}

	public boolean isEvenAndOddHeaders() {
		return evenAndOddHeaders;
	}

	public List<Renderable> getHeaders(String headerId) {
		return headersById.get(headerId);
	}

	public List<Renderable> getFooters(String footerId) {
		return footersById.get(footerId);
	}

	@Override
	public XWPFPictureData getPicture(String id) throws MissingPictureException {

		XWPFPictureData docPart = pictures.get(id);
		if (docPart == null) {
			// An unknown id throws instead of returning null, so callers never receive a null
			// picture.
			throw new MissingPictureException("Relationship target not found");
		}

		return docPart;
	}

	@Override
	public XWPFHyperlink getHyperlink(String id) {
		return hyperlinks.get(id);
	}

	@Override
	public List<PackagePart> getAllEmbedds() throws OpenXML4JException {
		return null;
	}

	public XWPFSettings getSettings() {
		return settings;
	}

	public XWPFTheme getTheme() {
		return theme;
	}

	@Override
	public FontInfoSource getGlossary() {
		return glossary;
	}

	@Override
	public DocumentContext getStyleResolver() {
		return styleResolver;
	}

	public XWPFNumbering getNumbering() {
		return numbering;
	}

	public Color getPageColor() {
		return null;
	}

	@Override
	public ImageSource getBackground() {
		return background;
	}

	@Override
	public XmlObject getCustomXml(String itemId) {
		return customXmlParts.get(itemId);
	}

	@Override
	public String getGlossaryEntry(String name)
	{
		return glossaryEntries.get(name);
	}

	/**
	 * Thrown by getPicture when a relationship id has no picture part.
	 */
	public static class MissingPictureException extends WordException {

		private static final long	serialVersionUID	= 1L;

		public MissingPictureException(String message, Throwable cause) {
			super(message, cause);
		}

		public MissingPictureException(String message) {
			super(message);
		}

	}

	/**
	 * An inner class, so it can reach styleResolver, sections and the enclosing document.
	 */
	private class SectionSplitter implements OoxmlUtils.Visitor {

		List<XmlObject> items;
		/**
		 * The section built most recently. Each new Section receives it as the previous one, and
		 * readSections passes it to the final one.
		 */
		Section section;

		public SectionSplitter(List<XmlObject> items) {
			this.items = items;
		}

		@Override
		public void visit(XmlCursor cursor) throws WordException {

			XmlObject x = cursor.getObject();
			// Every element is added before the check, so the sectPr paragraph belongs to the
			// section it closes.
			items.add(x);

			if (x instanceof CTP) {
				CTP paragraph = (CTP) x;
				if (paragraph.isSetPPr() && paragraph.getPPr().isSetSectPr()) {
					section = new Section(items, paragraph.getPPr().getSectPr(), styleResolver, DocxDocument.this, section);
					sections.add(section);
					items.clear();
				}
			}

		}

	}

}
