/*
 * Represents one header or footer part of a Word package. The constructor parses the part's XML
 * through the subclass's parseHdrFtr. onDocumentRead then indexes the part's hyperlink and picture
 * relationships by relationship id, and getSections lazily turns the parsed content into
 * renderable blocks. Style, custom XML, glossary and settings lookups are delegated to the owning
 * DocxDocument, while pictures, hyperlinks and numbering state are held per part. Blocks are built
 * on the first getSections call and cached, so the owner and relationships must be in place by
 * then.
 */
package com.solvalio.docx.parts;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import com.solvalio.word.WordException;
import com.solvalio.docx.parts.styles.DocumentContext;
import com.solvalio.k.b.paragraph.ParagraphBlock;
import com.solvalio.k.b.paragraph.ParagraphImpl;
import com.solvalio.docx.layout.FrameLayout;
import com.solvalio.layout3.Region;
import com.solvalio.layout3.Renderable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;

public abstract class HeaderFooterPart extends POIXMLDocumentPart implements Background, Region {
	protected CTHdrFtr ctHdrFtr;
	protected List<Renderable> blocks;
	protected Map<String, XWPFPictureData> pictures = new HashMap<String, XWPFPictureData>();
	/**
	 * Set from getParent at construction and replaced by setParent whenever the new parent is a
	 * DocxDocument; every delegating method below dereferences it.
	 */
	protected DocxDocument owner;
	/**
	 * Each header or footer keeps its own numbering state, separate from any other part.
	 */
	private DocumentContent numberingState = new DocumentContent();
	protected Map<String, XWPFHyperlink> hyperlinks = new HashMap<String, XWPFHyperlink>();

	public HeaderFooterPart(PackagePart part, PackageRelationship rel) throws StylesException {
		super(part, rel);
		owner = (DocxDocument) getParent();
		try {
			InputStream is = getPackagePart().getInputStream();
			try {
				ctHdrFtr = parseHdrFtr(is);
			} finally {
				is.close();
			}
		} catch (XmlException e) {
			// Both parse failures become the same StylesException; the stream has already been
			// closed by the finally block.
			throw new StylesException("Failed to read Header/Footer object from Package part's input stream.");
		} catch (IOException e) {
			throw new StylesException("Failed to read Header/Footer object from Package part's input stream.");
		}
	}

	public DocxDocument getOwner() {
		return owner;
	}

	@Override
	protected void onDocumentRead() {
		// Hyperlinks are loaded before pictures are indexed; both maps are keyed by relationship
		// id, the id that content elements refer to.
		loadHyperlinks();
		for (POIXMLDocumentPart part : getRelations()) {
			if (part instanceof XWPFPictureData) {
				// Only picture relations are kept; other related parts are ignored here.
				pictures.put(part.getPackageRelationship().getId(), (XWPFPictureData) part);
			}
		}
	}

	private void loadHyperlinks() {
		try {
			/*
			 * Load Hyperlinks:
			 */
			PackageRelationshipCollection hyperRels = getPackagePart()
					.getRelationshipsByType(XWPFRelation.HYPERLINK.getRelation());
			Iterator<PackageRelationship> iterator = hyperRels.iterator();
			while (iterator.hasNext()) {
				PackageRelationship rel = iterator.next();
				XWPFHyperlink hyperlink = new XWPFHyperlink(rel.getId(), rel.getTargetURI().toString());
				hyperlinks.put(hyperlink.getId(), hyperlink);
			}
		} catch (InvalidFormatException e) {
			// Invalid relationship data surfaces as an unchecked POIXMLException from
			// onDocumentRead.
			throw new POIXMLException(e);
		}
	}

	@Override
	public List<Renderable> getSections() {
		// Blocks are built at most once. A WordException leaves an empty list cached, so later
		// calls return no content instead of retrying.
		if (blocks == null) {
			try {
				buildBlocks(ctHdrFtr, owner.getStyleResolver(), this);
			} catch (WordException e) {
				e.printStackTrace();
				blocks = Collections.emptyList();
			}
		}
		return blocks;
	}

	private void buildBlocks(CTHdrFtr ctHdrFtr, DocumentContext ctx, Background bg) throws WordException {
		Iterator<Renderable> iterator = ContentBuilder.buildContents(ctHdrFtr, ctx.getDefaultStyle(), bg, this, false)
				.iterator();
		/*
		 * Now make blocks out of the original list of paragraphs such that
		 * consecutive paragraphs with the same border are in the same block.
		 * Such paragraphs are grouped into a ParagraphBlock.
		 */
		blocks = new ArrayList<Renderable>();
		// prev and plist are always set and cleared together, so prev is non-null whenever plist
		// is, which the isSameFrame check below relies on.
		ParagraphImpl prev = null;
		List<ParagraphImpl> plist = null;
		while (iterator.hasNext()) {
			Renderable node = iterator.next();
			if (node instanceof ParagraphImpl) {
				ParagraphImpl para = (ParagraphImpl) node;
				FrameLayout border = para.getBorder();
				// A border with zero horizontal and vertical spacing counts as no border, so the
				// paragraph stands alone. Example: A and B framed by F, C unframed and D framed by
				// G give the blocks [group(A,B), C, group(D)].
				if (border == null || (border.getHSpace() == 0 && border.getVSpace() == 0)) {
					if (plist != null && !plist.isEmpty())
						blocks.add(new ParagraphBlock(plist));
					plist = null;
					prev = null;
					blocks.add(para);
				} else {
					// The comparison is against the first paragraph of the open group, since prev
					// is only set when a group starts.
					if (plist != null && prev.getBorder().isSameFrame(border)) {
						plist.add(para);
					} else {
						if (plist != null && !plist.isEmpty())
							blocks.add(new ParagraphBlock(plist));
						plist = new ArrayList<ParagraphImpl>();
						plist.add(para);
						prev = para;
					}
				}
			} else {
				// Any non-paragraph node closes the open group before being added on its own.
				if (plist != null && !plist.isEmpty())
					blocks.add(new ParagraphBlock(plist));
				plist = null;
				prev = null;
				blocks.add(node);
			}
		}
		// Flush a group still open at the end of the content.
		if (plist != null && !plist.isEmpty()) {
			blocks.add(new ParagraphBlock(plist));
		}
	}

	protected abstract CTHdrFtr parseHdrFtr(InputStream is) throws XmlException, IOException;

	@Override
	public DocumentContent getNumberingState() {
		return numberingState;
	}

	@Override
	public XWPFPictureData getPicture(String id) throws DocxDocument.MissingPictureException {
		XWPFPictureData picture = pictures.get(id);
		if (picture == null) {
			// Unlike getHyperlink, which returns null for an unknown id, a missing picture raises
			// an exception.
			throw new DocxDocument.MissingPictureException("Relationship target not found");
		}
		return picture;
	}

	@Override
	public XWPFHyperlink getHyperlink(String id) {
		return hyperlinks.get(id);
	}

	@Override
	public DocumentContext getDocumentContext() {
		return owner.getStyleResolver();
	}

	@Override
	protected void setParent(POIXMLDocumentPart parent) {
		super.setParent(parent);
		if (parent instanceof DocxDocument) {
			owner = (DocxDocument) parent;
		}
	}

	@Override
	public FontInfoSource getSettings() {
		return owner.getGlossary();
	}

	@Override
	public XmlObject getPart(String id) {
		return owner.getCustomXml(id);
	}

	@Override
	public String getText(String id) {
		return owner.getGlossaryEntry(id);
	}
}
