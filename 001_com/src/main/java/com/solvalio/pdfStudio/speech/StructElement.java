/*
 * Wraps one structure element dictionary as a Swing tree node and keeps its Java fields and its
 * dictionary entries in step. An element read from a document is built around its existing
 * dictionary, and validate() then copies S, T, ActualText, Alt, ID, Lang and Pg into fields and
 * turns each K entry into a child node, recursing into nested elements. Setters write a field and
 * its matching key together. insertChild and moveChild edit the K entry directly, and IDs are also
 * registered with the StructTreeRootNode at the tree root.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import javax.swing.tree.DefaultMutableTreeNode;

public class StructElement extends DefaultMutableTreeNode implements ContentNode {
	private PdfDocumentReader document;
	private PdfDictionary dictionary;
	private String structureType;
	/**
	 * Starts empty, so toString shows no title until T is read or set; structureType stays null
	 * until S is read or set, and toString then prints it as null.
	 */
	private String title = "";
	private String actualText, alt, id, language;
	/**
	 * Page dictionary taken from Pg and handed to each ContentItem2 that parseKid creates, so bare
	 * MCID numbers are tied to this page.
	 */
	private PdfDictionary page;

	/**
	 * Creates a new element holding only Type StructElem; S and the other keys are added later by
	 * the setters.
	 */
	public StructElement(PdfDocumentReader document) {
		this.document = document;

		dictionary = new PdfDictionary();
		dictionary.put("Type", new PdfName("StructElem"));
	}

	/**
	 * Wraps an existing dictionary; all fields stay at their defaults until validate() is called.
	 */
	public StructElement(PdfDocumentReader document, PdfDictionary dict) {
		this.document = document;
		this.dictionary = dict;
	}

	/**
	 * Writes S even for an empty name, unlike setStructureType, which removes the key in that
	 * case.
	 */
	public void setStructureTypeName(String name) {
		structureType = name;
		dictionary.put("S", new PdfName(name));
	}

	/**
	 * A dictionary becomes an ObjectRefNode when Type is OBJR, a ContentItem2 when Type is MCR
	 * (which then reads its own MCID and Pg), or otherwise a nested StructElement; a number is an
	 * MCID on this element's page. Each node is validated before it is added, and any other kid
	 * adds nothing.
	 */
	private void parseKid(PdfObject kid) throws PDFException {
		if (kid instanceof PdfDictionary) {
			PdfDictionary kidDict = (PdfDictionary) kid;
			PdfName type = (PdfName) kidDict.get("Type");
			if (ColorUtil.nameEquals(type, "OBJR")) {
				ObjectRefNode objRef = new ObjectRefNode(document, kidDict);
				objRef.validate();
				add(objRef);
			} else if (ColorUtil.nameEquals(type, "MCR")) {
				ContentItem2 item = new ContentItem2(document, page, kidDict);
				item.validate();
				add(item);
			} else {
				StructElement elem = new StructElement(document, kidDict);
				elem.validate();
				add(elem);
			}
		} else if (kid instanceof PdfNumber) {
			add(new ContentItem2(document, page, ((PdfNumber) kid).intValue()));
		}
	}

	public String toString() {
		return "<" + structureType + "> " + title;
	}

	public void validate() throws PDFException {

		// The casts assume each key holds the expected object kind; a different kind raises
		// ClassCastException.
		PdfName typeName = (PdfName) dictionary.get("S");
		if (typeName != null) {
			structureType = typeName.getName();
		}

		PdfString titleString = (PdfString) dictionary.get("T");
		if (titleString != null) {
			title = titleString.getText();
		}

		PdfString actualString = (PdfString) dictionary.get("ActualText");
		if (actualString != null) {
			actualText = actualString.getText();
		}

		PdfString altString = (PdfString) dictionary.get("Alt");
		if (altString != null) {
			alt = altString.getText();
		}

		PdfString idString = (PdfString) dictionary.get("ID");
		if (idString != null) {
			this.id = idString.getText();
		}

		PdfString langString = (PdfString) dictionary.get("Lang");
		if (langString != null) {
			this.language = langString.getText();
		}

		// Pg is read before the kids are parsed because parseKid passes this page to each content
		// item it builds.
		page = (PdfDictionary) dictionary.get("Pg");

		PdfObject kids = dictionary.get("K");
		// K may be an array of kids or a single kid; a missing K reaches parseKid as null and adds
		// no child.
		if (kids instanceof PdfArray) {
			PdfArray kidArray = (PdfArray) kids;

			for (int i = 0; i < kidArray.size(); i++) {
				parseKid(kidArray.get(i));
			}

		} else {
			parseKid(kids);
		}
	}

	@Override
	public void insertChild(ContentNode node, int index) throws PDFException {
		PdfObject kids = dictionary.get("K");

		// A content item created from a bare MCID has no dictionary yet, so one is built to have
		// something to store in K.
		if (node.getContent() == null && node instanceof ContentItem2) {
			((ContentItem2) node).createDictionary();
		}

		// With no K the child is stored alone; with an array it is inserted at index; with a
		// single kid the two are wrapped in a new array, so inserting at index 0 gives [new, old]
		// and at index 1 gives [old, new].
		if (kids == null) {
			getContent().putIndirect("K", node.getContent());
		} else if (kids instanceof PdfArray) {
			((PdfArray) kids).insert(node.getContent(), index);
		} else {
			PdfArray kids2 = new PdfArray();
			kids2.add(kids);
			kids2.insert(node.getContent(), index);
			getContent().put("K", kids2);
		}

		if (node instanceof StructElement) {
			((StructElement) node).setParentDictionary(getContent());
		}
	}

	@Override
	public void moveChild(ContentNode node, int index) throws PDFException {
		// Removes the entry at index from a K array of two or more kids; with one kid, or a K that
		// is not an array, K is removed entirely.
		PdfObject kids = dictionary.get("K");

		if (kids instanceof PdfArray && ((PdfArray) kids).size() > 1) {
			((PdfArray) kids).remove(index);
		} else {
			getContent().remove("K");
		}
		
		if (node instanceof StructElement && ((StructElement) node).getId() != null) {
			((StructTreeRootNode) getRoot()).removeId(((StructElement) node).getId());
		}
	}

	@Override
	public PdfDictionary getContent() {
		return dictionary;
	}

	/**
	 * P is stored as an indirect reference to the parent dictionary.
	 */
	public void setParentDictionary(PdfDictionary dict) throws PDFException {
		dictionary.putIndirect("P", dict);
	}

	public String getStructureType() {
		return structureType;
	}

	public void setStructureType(String structureType) {
		this.structureType = structureType;

		if (!ColorUtil.isEmpty(this.structureType)) {
			getContent().put("S", new PdfName(this.structureType));
		} else {
			getContent().remove("S");
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;

		// The same pattern holds for each string setter: an empty value removes the key, so the
		// dictionary never keeps an empty entry.
		if (!ColorUtil.isEmpty(this.title)) {
			getContent().put("T", new PdfString(this.title));
		} else {
			getContent().remove("T");
		}
	}

	public String getActualText() {
		return actualText;
	}

	public void setActualText(String actualText) {
		this.actualText = actualText;

		if (!ColorUtil.isEmpty(this.actualText)) {
			getContent().put("ActualText", new PdfString(this.actualText));
		} else {
			getContent().remove("ActualText");
		}
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;

		if (!ColorUtil.isEmpty(this.alt)) {
			getContent().put("Alt", new PdfString(this.alt));
		} else {
			getContent().remove("Alt");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) throws PDFException {
		// The old ID is removed from the root's registry before the new one is added, so setting
		// the same ID again leaves it registered once.
		if (this.id != null && getRoot() instanceof StructTreeRootNode) {
			((StructTreeRootNode) getRoot()).removeId(this.id);
		}
		
		if (!ColorUtil.isEmpty(id) && getRoot() instanceof StructTreeRootNode) {
			((StructTreeRootNode) getRoot()).addId(id, getContent());
		}
		
		this.id = id;

		if (!ColorUtil.isEmpty(this.id)) {
			getContent().put("ID", new PdfString(this.id));
		} else {
			getContent().remove("ID");
		}
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;

		if (!ColorUtil.isEmpty(this.language)) {
			getContent().put("Lang", new PdfString(this.language));
		} else {
			getContent().remove("Lang");
		}
	}

}
