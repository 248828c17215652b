/*
 * Turns WordprocessingML block elements into Renderable objects in document order. Both entry
 * points feed one BlockVisitor. Paragraphs become ParagraphImpl and tables become TableContent.
 * Bookmarks are held back and attached as children of the next block built, or, at the end, of the
 * last one. Content controls are walked in place with the same visitor, so their blocks join the
 * same result list, and any replacement text goes into their final paragraph.
 */
package com.solvalio.docx.parts;

import com.solvalio.layout3.Region;
import com.solvalio.layout3.Renderable;
import com.solvalio.k.attributes.Reference;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.k.b.paragraph.ParagraphImpl;
import com.solvalio.docx.parts.styles.context.StyleContext;
import com.solvalio.docx.tables.TableContent;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

public class ContentBuilder {

	public static List<Renderable> buildContents(List<XmlObject> contents, StyleContext context, DocumentResources owner, Region region, boolean flattenSections) throws WordException {
		BlockVisitor visitor = new BlockVisitor(owner, region, context, flattenSections);
		
		for (XmlObject o : contents) {
			// Each list item gets its own cursor and is visited directly rather than walked, so
			// the items themselves are treated as the blocks.
			XmlCursor cursor = o.newCursor();
			try {
				visitor.visit(cursor);
			} finally {
				cursor.dispose();
			}
		}

		// Bookmarks still pending after the last block would otherwise be lost.
		visitor.flushBookmarks();
		
		return visitor.results;
	}
	
	public static List<Renderable> buildContents(XmlObject contents, StyleContext context, DocumentResources owner, Region region, boolean flattenSections) throws WordException {

		BlockVisitor visitor = new BlockVisitor(owner, region, context, flattenSections);
		// The container itself is not a block; OoxmlUtils.walk drives the visitor over what it
		// contains.
		OoxmlUtils.walk(contents, visitor);
		visitor.flushBookmarks();
		
		return visitor.results;
	}

	private static class BlockVisitor implements OoxmlUtils.Visitor {

		/**
		 * The last block built. Pending bookmarks attach to it, and the content-control case
		 * compares it before and after the walk to spot a new block.
		 */
		Renderable current = null;
		List<Renderable> results = new ArrayList<Renderable>();
		/**
		 * Bookmarks seen since the last block, waiting for the next one.
		 */
		List<Reference> bookmarks = new ArrayList<Reference>();
		StyleContext context;
		DocumentResources owner;
		boolean keepBreaks;
		private Region options;
		
		public BlockVisitor(DocumentResources owner, Region options, StyleContext context, boolean keepBreaks)
		{
			this.owner = owner;
			this.context = context;
			this.keepBreaks = keepBreaks;
			this.options = options;
		}

		@Override
		public void visit(XmlCursor cursor) throws WordException {

			XmlObject o = cursor.getObject();

			if (o instanceof CTP) {
				CTP p = (CTP) o;
				current = new ParagraphImpl(owner, options, p, context, keepBreaks);
				results.add(current);
			} else if (o instanceof CTTbl) {
				CTTbl table = (CTTbl) o;
				current = new TableContent(table, owner);
				results.add(current);
			} else if (o instanceof CTBookmark) {
				CTBookmark bm = (CTBookmark) o;
				bookmarks.add(new BookmarkInfo(bm));
				// Returning early keeps the pending list from being flushed onto the previous
				// block.
				return;
			} else if (o instanceof CTSdtBlock) {
				CTSdtBlock sdt = (CTSdtBlock) o;
				
				// walk the content control's body, then apply its replacement text to the last paragraph
				CTSdtPr sdtPr = sdt.getSdtPr();
				String replacementText = null;
				if (sdtPr != null)
					replacementText = OoxmlUtils.readSdtText(sdtPr, owner);

				// The walk reuses this visitor, so the content control's paragraphs and tables go
				// straight into results; current ends as its last block, if the body has one.
				Renderable before = current;
				OoxmlUtils.walk(sdt.getSdtContent(), this);
				// Only a body that ended in a new paragraph gets the text. For example, a body
				// holding just one table leaves current as a TableContent, and the replacement
				// text is not applied.
				if (current != before && current instanceof ParagraphImpl)
				{
					ParagraphImpl sdtParagraph = (ParagraphImpl) current; 
					if (replacementText != null)
						sdtParagraph.replaceText(replacementText);
				}
				
			} else {
				// Any other element is skipped, and pending bookmarks keep waiting.
				return;
			}

			// For example, bookmark A, bookmark B, then a paragraph: the paragraph receives A and
			// B, and the pending list is emptied for the next block.
			if (!bookmarks.isEmpty()) {
				current.addChildren(bookmarks);
				bookmarks.clear();
			}

		}

		/**
		 * Bookmarks after the last block are added to that block's children. When there is no block
		 * at all, they are dropped.
		 */
		public void flushBookmarks() {

			if (!bookmarks.isEmpty() && current != null) {
				current.addChildren(bookmarks);
			}

		}

	}

}
