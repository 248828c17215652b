/*
 * Turns a sequence of WordprocessingML body elements into layout blocks, in document order: each
 * paragraph becomes a Paragraph2 and each table becomes a TableModel. Content controls are
 * flattened, so the paragraphs and tables inside them become blocks at the same level as their
 * neighbours. Bookmarks found between blocks are held back and handed to the next block, and any
 * left after the last block go to that last block in flush. Each entry point uses its own
 * BlockVisitor and must call flush after the walk.
 */
package com.solvalio.docx.model;

import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.layout.Block;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.docx.paragraph.Paragraph2;
import com.solvalio.h.table.TableModel;
import com.solvalio.docx.table.style.AllTableProperties;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtBlock;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

public class BlockBuilder {
	/**
	 * Visits each listed element itself, where the overload below visits the children of one
	 * element.
	 */
	public static List<Block> buildBlocks(List<XmlObject> xmlObject, AllTableProperties styleSource, DocumentContext context) {
		BlockVisitor blockVisitor = new BlockVisitor(context, styleSource);
		
		for (XmlObject child : xmlObject) {
			blockVisitor.visit(child.newCursor());
		}
		
		blockVisitor.flush();
		
		return blockVisitor.blocks;
	}

	/**
	 * Visits the children of the given element, for example a body or a header root.
	 */
	public static List<Block> buildBlocks(XmlObject xmlObject, AllTableProperties styleSource, DocumentContext context) {
		BlockVisitor blockVisitor = new BlockVisitor(context, styleSource);
		
		OoxmlUtils.forEachChild(xmlObject, blockVisitor);
		
		blockVisitor.flush();
		
		return blockVisitor.blocks;
	}

	private static class BlockVisitor implements OoxmlUtils.XmlChildVisitor {
		/**
		 * The most recent paragraph or table block; flush needs it to place trailing bookmarks.
		 */
		Block currentBlock = null;
		List<Block> blocks = new ArrayList<Block>();
		/**
		 * Bookmarks seen since the last block was created, waiting for a block to own them.
		 */
		List<SectionItem> bookmarks = new ArrayList<SectionItem>();
		AllTableProperties styleSource;
		DocumentContext context;

		public BlockVisitor(DocumentContext context, AllTableProperties styleSource) {
			this.context = context;
			this.styleSource = styleSource;
		}
		
		public void visit (XmlCursor cursor) {
			XmlObject xmlObject = cursor.getObject();
			
			if (xmlObject instanceof CTP) {
				CTP p = (CTP) xmlObject;
				currentBlock = new Paragraph2(context, p, styleSource);
				blocks.add(currentBlock);
			} else if (xmlObject instanceof CTTbl) {
				CTTbl table = (CTTbl) xmlObject;
				currentBlock = new TableModel(table, context);
				blocks.add(currentBlock);
			} else if (xmlObject instanceof CTBookmark) {
				CTBookmark bookmark = (CTBookmark) xmlObject;
				bookmarks.add(new Bookmark(bookmark));
				// Returns early so that a bookmark never takes the pending bookmarks itself; they
				// keep waiting for the next paragraph or table.
				return;
			} else if (xmlObject instanceof CTSdtBlock) {
				CTSdtBlock block = (CTSdtBlock) xmlObject;
				// The recursion shares this visitor's state, so a bookmark just before the control
				// goes to the first block inside it.
				OoxmlUtils.forEachChild(block.getSdtContent(), this);
			} else {
				// Any other element leaves pending bookmarks untouched, so they carry over to the
				// next block.
				return;
			}
			
			// Example: bookmark A, bookmark B, then paragraph P passes [A, B] to P.setPositions
			// and empties the list.
			if (!bookmarks.isEmpty()) {
				currentBlock.setPositions(bookmarks);
				bookmarks.clear();
			}
		}
		
		public void flush() {
			// Bookmarks after the last block go to that block through setLines: paragraph P
			// followed by bookmark C gives C to P. With no block at all, they are dropped.
			if (!bookmarks.isEmpty() && currentBlock != null) {
				currentBlock.setLines(bookmarks);
			}
		}
	}
}
