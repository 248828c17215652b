package com.solvalio.pdfStudio.speech;

import com.solvalio.logging.Logger;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.ocr.layout.items.FormData;
import com.solvalio.ocr.layout.items.ImageData;
import com.solvalio.ocr.layout.items.MarkedItem;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.ocr.layout.items.PathData;
import com.solvalio.ocr.layout.items.TextRun;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.MarkedContentWithProperties;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A content item refers to marked content that is used in a structure tree,
 * identified by its MCID on a page.
 */
public class ContentItem2 extends DefaultMutableTreeNode implements ContentNode, ContentItem {

	/** The document */
	private PdfDocumentReader document;

	/** The page the MCID is in */
	private PdfDictionary page;

	/** The MCID */
	private int mcid;

	/** The marked content reference dictionary used in the structure tree */
	private PdfDictionary dictionary;

	/**
	 * Constructor
	 * 
	 * @param document
	 *            The document
	 * @param page
	 *            The page
	 * @param mcid
	 *            The mcid containing this content
	 */
	public ContentItem2(PdfDocumentReader document, PdfDictionary page, int mcid) {
		// The dictionary stays null until createDictionary is called.
		this.document = document;
		this.page = page;
		this.mcid = mcid;

		// Content items are always leaves in the tree.
		setAllowsChildren(false);
	}

	/**
	 * Constructor
	 * 
	 * @param document
	 *            The document
	 * @param page
	 *            The page
	 * @param dictionary
	 *            The marked content reference dictionary for this content item
	 */
	public ContentItem2(PdfDocumentReader document, PdfDictionary page, PdfDictionary dictionary) {
		this.document = document;
		this.page = page;
		this.dictionary = dictionary;

		setAllowsChildren(false);
	}

	public String toString() {
		String text = "";

		// A failure while collecting items is logged, and the text gathered so far is still
		// returned.
		try {
			for (PageItem item : getItems()) {
				if (item instanceof TextRun) {
					text += ((TextRun) item).getText();
				} else if (item instanceof PathData) {
					text += "Path";
				} else if (item instanceof ImageData) {
					text += "Image";
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}

		// Long text is cut to 60 characters: the first 57 plus "...". For example, 75 characters
		// become 57 + "...".
		if (text.length() > 60) {
			text = text.substring(0, 57) + "...";
		}

		return text;
	}

	/**
	 * Gets the page number the marked content is on
	 * 
	 * @return The page number, or -1 if the page is not found
	 */
	public int getPageNumber() {
		// Pages are matched by dictionary reference. The result is 1-based, so the first page
		// gives 1.
		if (page != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				if (OcrUtils.getPageDictionary(document.getPage(i)).getReference().equals(page.getReference())) {
					return i + 1;
				}
			}
		}

		return -1;
	}

	/**
	 * Gets the items associated with this marked content node
	 * 
	 * @return The matching items
	 * @throws PDFException
	 */
	public List<PageItem> getItems() throws PDFException {
		OcrDocument page = null;

		if (this.page != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				if (OcrUtils.getPageDictionary(document.getPage(i)).getReference().equals(this.page.getReference())) {
					page = document.getPage(i);
					break;
				}
			}
		}

		if (page != null) {
			List<PageItem> items = PageItems.collect(page);
			List<PageItem> matchingItems = new Vector<PageItem>();

			collectItems(items, matchingItems);

			return matchingItems;
		}

		return Collections.emptyList();
	}

	/**
	 * Recursively walks through the specified list of items adding items that
	 * match this mcid to the specified destination list
	 * 
	 * @param items
	 *            The items to search through
	 * @param destination
	 *            The destination list to add items into
	 * @throws PDFException
	 */
	private void collectItems(List<PageItem> items, List<PageItem> destination) throws PDFException {
		for (PageItem item : items) {
			if (item instanceof MarkedItem) {
				for (PdfMarkedContentBegin mcb : ((MarkedItem) item).getMarkedContent()) {
					if (mcb instanceof MarkedContentWithProperties) {
						PdfObject mcObject = ((MarkedContentWithProperties) mcb).getProperties();
						if (mcObject instanceof PdfDictionary) {
							PdfObject mcidObject = ((PdfDictionary) mcObject).get("MCID");
							if (mcidObject instanceof PdfNumber && ((PdfNumber) mcidObject).intValue() == mcid) {
								destination.add(item);
								// The item is added at most once, even if several of its
								// marked-content entries carry this MCID.
								break;
							}
						}
					}
				}
			} else if (item instanceof FormData) {
				// Form contents are searched recursively for the same MCID.
				collectItems(((FormData) item).getItems(), destination);
			}
		}
	}

	public void validate() throws PDFException {
		if (dictionary != null) {
			// The MCID entry must be present. The Pg entry replaces the page passed to the
			// constructor, and becomes null when the MCR has no Pg.
			mcid = dictionary.get("MCID").intValue();
			page = (PdfDictionary) dictionary.get("Pg");
		}
	}

	public void createDictionary() {
		// The dictionary is built only once; later calls keep the existing one. Pg is stored as a
		// reference.
		if (dictionary == null) {
			dictionary = new PdfDictionary();
			dictionary.put("MCID", new PdfNumber(mcid));

			if (page != null) {
				dictionary.put("Pg", page.getReference());
			}

			dictionary.put("Type", new PdfName("MCR"));
		}
	}

	public void insertChild(ContentNode node, int index) throws PDFException {
		throw new UnsupportedOperationException("Content items cannot have children");
	}

	public void moveChild(ContentNode node, int index) throws PDFException {
		throw new UnsupportedOperationException("Content items cannot have children");
	}

	public PdfDictionary getContent() {
		return dictionary;
	}

	public int getMcid() {
		return mcid;
	}
}
