package org.apache.poi.hwpf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.FibFields;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FIBFieldHandler;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.util.LittleEndian;

/**
 * The text boxes of the main document and of the headers and footers. Each text box story is
 * found through the shape id its FTXBXS entry names.
 */
public class TextBoxes {
	/** Size of an FTXBXS entry; the shape id (lid) of a box that is not reused sits at byte 14. */
	private static final int FTXBXS_SIZE = 22;

	private final HWPFDocument doc;
	private Range textBoxesRange;
	private Range headerTextBoxesRange;
	private final PlexOfCps textBoxes;
	private final PlexOfCps headerTextBoxes;

	public TextBoxes(HWPFDocument doc) {
		this.doc = doc;
		// The stories follow each other in this order, so each starts where the previous ends.
		FileInformationBlock fib = doc.getFileInformationBlock();
		int start = 0;
		for (SubdocumentType type : SubdocumentType.ORDERED) {
			int length = fib.getSubdocumentTextStreamLength(type);
			if (type == SubdocumentType.TEXTBOX)
				textBoxesRange = new Range(start, start + length, doc);
			else if (type == SubdocumentType.HEADER_TEXTBOX)
				headerTextBoxesRange = new Range(start, start + length, doc);
			start += length;
		}
		textBoxes = readPlex(FIBFieldHandler.PLCFTXBXTXT);
		headerTextBoxes = readPlex(FIBFieldHandler.PLCFHDRTXBXTXT);
	}

	private PlexOfCps readPlex(int field) {
		int size = FibFields.getSize(doc, field);
		if (size <= 0)
			return null;
		return new PlexOfCps(doc.getTableStream(), FibFields.getOffset(doc, field), size, FTXBXS_SIZE);
	}

	/** The paragraphs of the main document text box of this shape, or null. */
	public List<Paragraph> getTextBox(int shapeId) {
		return findTextBox(textBoxes, textBoxesRange, shapeId);
	}

	public Range getTextBoxesRange() {
		return textBoxesRange;
	}

	public List<Paragraph> getHeaderTextBox(int shapeId) {
		return findTextBox(headerTextBoxes, headerTextBoxesRange, shapeId);
	}

	public Range getHeaderTextBoxesRange() {
		return headerTextBoxesRange;
	}

	private List<Paragraph> findTextBox(PlexOfCps plex, Range story, int shapeId) {
		if (plex == null || story == null)
			return null;
		for (int i = 0; i < plex.length(); i++) {
			GenericPropertyNode node = plex.getProperty(i);
			byte[] ftxbxs = node.getBytes();
			boolean reusable = LittleEndian.getShort(ftxbxs, 8) != 0;
			if (reusable || LittleEndian.getInt(ftxbxs, 14) != shapeId)
				continue;
			Range text = new Range(story.getStartOffset() + node.getStart(), story.getStartOffset() + node.getEnd(), doc);
			List<Paragraph> paragraphs = new ArrayList<Paragraph>();
			for (int p = 0; p < text.numParagraphs(); p++)
				paragraphs.add(text.getParagraph(p));
			return paragraphs;
		}
		return null;
	}
}
