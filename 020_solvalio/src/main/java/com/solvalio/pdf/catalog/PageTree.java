package com.solvalio.pdf.catalog;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.ObjectTable;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Static helpers edit a page tree in place. An instance holds the resources, boxes and rotation
 * that a tree node passes down to its kids.
 */
public class PageTree {
	public static interface PageVisitor {
		public void visit(PdfDictionary page) throws PDFException;
	}

	public static interface PageAction {
		public PdfDictionary getPageDict();

		public void apply(PageTree lCurrentPageTree, PdfDictionary lCurrentPageNode, int lCurrentPageIndex) throws PDFException;
	}

	private com.solvalio.pdf.resources.PageResources resources;
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;

	/**
	 * Walks through a page tree recursively using the provided PageVisitor to
	 * perform actions on the pages.
	 * 
	 * @param pages    The root of the page tree
	 * @param pageVisitor The visitor to use on each page
	 * @throws PDFException
	 */
	public static void visitPages(PdfDictionary pages, PageVisitor pageVisitor) throws PDFException {
		// A null root means the catalog has no Pages entry.
		if (pages == null) {
			throw new PDFException("Missing Pages entry in file catalog.");
		}
		// loop through children
		PdfArray kids = (PdfArray) pages.get("Kids");
		for (int i = 0; i < kids.size(); i++) {
			PdfObject child = kids.get(i);

			// Kids entries that do not resolve to dictionaries are skipped.
			if (child instanceof PdfDictionary) {
				// let the visitor handle the node
				PdfDictionary kid = (PdfDictionary) child;
				// The == test works only because nodeType always returns one of these two string
				// literals.
				if (nodeType(kid) == "Pages") {
					visitPages(kid, pageVisitor);
				} else {
					pageVisitor.visit(kid);
				}
			}
		}
	}

	/**
	 * Applies the action to each page under node, in document order, with the tree node that
	 * holds the page (its inherited resources, boxes and rotation) and the page's index.
	 * 
	 * @param node   The page tree node to walk
	 * @param parent The tree node above node, or null for the root
	 * @param index  The index of the first page under node
	 * @param action The action to apply to each page
	 * @return The index following the last page under node
	 * @throws PDFException
	 */
	public static int collectPages(PdfDictionary node, PageTree parent, int index, PageAction action) throws PDFException {
		// A null root means the catalog has no Pages entry.
		if (node == null) {
			throw new PDFException("Missing Pages entry in file catalog.");
		}
		// Identity set of the nodes on the current path, so a Kids entry pointing back up is
		// skipped.
		Set<PdfDictionary> path = Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
		return collectPages(node, parent, index, action, path);
	}

	private static int collectPages(PdfDictionary node, PageTree parent, int index, PageAction action, Set<PdfDictionary> path) throws PDFException {
		path.add(node);
		PageTree section = new PageTree(node, parent, null);
		PdfArray kids = (PdfArray) node.get("Kids");
		for (int i = 0; kids != null && i < kids.size(); i++) {
			PdfObject child = kids.get(i);
			// Kids entries that do not resolve to dictionaries are skipped.
			if (child instanceof PdfDictionary) {
				PdfDictionary kid = (PdfDictionary) child;
				if (nodeType(kid) == "Pages") {
					if (!path.contains(kid)) {
						index = collectPages(kid, section, index, action, path);
					}
				} else {
					action.apply(section, kid, index);
					index++;
				}
			}
		}
		path.remove(node);
		return index;
	}

	/**
	 * Determines if the passed in node is a page or a page tree node, based on
	 * the presence of a Kids entry.
	 * 
	 * @param kid The object to be typed
	 * @return The type of object this kid is represented as text
	 * @throws PDFException
	 */
	public static String nodeType(PdfDictionary kid) throws PDFException {
		// The node type comes from the presence of Kids, not from /Type. A Pages node without Kids
		// counts as a page.
		if (kid.get("Kids") != null) {
			return "Pages";
		} else {
			return "Page";
		}
	}

	/**
	 * Appends a page to the end of the Kids of the given node. The page gets its
	 * own Rotate entry when its rotation differs from the node's.
	 * 
	 * @param xref   The crossreference being used
	 * @param root   The page tree node to add the page to
	 * @param page   The page being inserted
	 * @param rotate The rotation of the to be inserted page
	 */
	public static PdfReference insertPage(ObjectTable xref, PdfDictionary root, PdfDictionary page, int rotate) throws PDFException {
		// Add the kid to the end
		PdfArray kids = (PdfArray) root.get("Kids");

		// The Kids entry is a required attribute of the node in the spec,
		// create it if it is missing.
		if (kids == null) {
			kids = new PdfArray();
			root.put("Kids", kids);
		}

		// The page is stored in Kids as an indirect object. The returned reference is that Kids
		// entry.
		PdfReference pageRef = kids.addIndirect(page);

		// Now link the new page to the document
		page.putIndirect("Parent", root);

		// Inherit the rotation if possible
		setRotateOf(root, page, rotate);

		// Only this node's Count is raised. Nodes above root keep their Count.
		int count = ColorUtil.toInt(root.get("Count")) + 1;
		root.put("Count", new PdfInteger(count));

		return pageRef;
	}

	private static void setRotateOf(PdfDictionary root, PdfDictionary page, int rotate) throws PDFException {
		// Only this node's own Rotate is compared. The page gets an explicit Rotate only when the
		// value differs.
		PdfObject current = root.get("Rotate");
		int currentRot = ColorUtil.toInt(current);

		// Inherit the rotation if possible
		if (rotate != currentRot) {
			page.put("Rotate", new PdfInteger(rotate));
		}
	}

	/**
	 * Inserts the page at the given index. If there is no
	 * existing page at that index then the page will be appended.
	 * 
	 * @param xref   The crossreference being used
	 * @param root   The page tree node to insert into
	 * @param page   The page being inserted
	 * @param index  The index to insert the page at
	 * @param rotate The rotation of the to be inserted page
	 * @throws PDFException
	 */
	public static PdfReference insertPageAt(ObjectTable xref, PdfDictionary root, PdfDictionary page, int index, int rotate) throws PDFException {
		int count = ColorUtil.toInt(root.get("Count"));

		// An index at or past Count appends directly to this node's Kids.
		if (index >= count) {
			PdfArray kids = (PdfArray) root.get("Kids");
			PdfReference pageRef = kids.addIndirect(page);
			page.putIndirect("Parent", root);

			// Adjust our document page count
			root.put("Count", new PdfInteger(count + 1));

			setRotateOf(root, page, rotate);

			return pageRef;
		}

		// current running total of elements encountered
		int total = 0;

		PdfArray kids = (PdfArray) root.get("Kids");
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary child = (PdfDictionary) kids.get(i);
			if (nodeType(child) == "Pages") {
				int childCount = ColorUtil.toInt(child.get("Count"));

				// With >=, an index at the end of a subtree is inserted inside that subtree. For
				// Kids [Pages(Count 3), Page], index 3 is appended to the subtree.
				if ((total + childCount) >= index) {
					// We need to go for a deeper dive
					PdfReference pageRef = insertPageAt(xref, child, page, index - total, rotate);
					// Each node on the path down adds one to its own Count.
					root.put("Count", new PdfInteger(count + 1));
					return pageRef;
				} else {
					total += childCount;
				}
			} else {
				if (total == index) {
					PdfReference pageRef = kids.insertIndirect(page, i);
					page.putIndirect("Parent", root);

					// Adjust the rotate field
					setRotateOf(root, page, rotate);

					// Adjust our document page count
					root.put("Count", new PdfInteger(count + 1));

					return pageRef;
				} else {
					total++;
				}
			}
		}

		// We should never reach this code due to the condition (index >= count) near
		// the start of insertPageAt
		// but this is more robust.
		return insertPage(xref, root, page, rotate);
	}

	/**
	 * Removes the page at the specified index. If the page does not exist nothing
	 * happens.
	 * 
	 * @param root  The page tree node to remove from
	 * @param index The index of the page to remove
	 * @throws PDFException
	 */
	public static void removePage(PdfDictionary root, int index) throws PDFException {
		// current running total of elements encountered
		int total = 0;

		// An index that matches no page changes nothing. Each node on the path lowers its own
		// Count by one.
		PdfArray kids = (PdfArray) root.get("Kids");
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary child = (PdfDictionary) kids.get(i);
			if (nodeType(child) == "Pages") {
				int childCount = ColorUtil.toInt(child.get("Count"));

				// With >, index 3 in a subtree of Count 3 belongs to the next kid.
				if ((total + childCount) > index) {
					// We need to go for a deeper dive
					removePage(child, index - total);
					int count = ColorUtil.toInt(root.get("Count"));

					// Adjust our document page count
					// for this tree level
					root.put("Count", new PdfInteger(count - 1));

					// Once we complete the removal, we are done
					break;
				} else {
					total += childCount;
				}
			} else {
				if (total == index) {
					kids.remove(i);
					int count = ColorUtil.toInt(root.get("Count"));

					// Adjust our document page count
					root.put("Count", new PdfInteger(count - 1));

					// Once we complete the removal, we are done
					break;
				} else {
					total++;
				}
			}
		}
	}

	/**
	 * Tries to fetch the page at the specified index of the page tree. If the index
	 * goes out of the range of the page tree a PdfNull object is returned.
	 * 
	 * @param root  The page tree node to search
	 * @param index The index of the page
	 * @return The Page at the index of root, or PdfNull if the page does not exist
	 * @throws PDFException 
	 */
	public static PdfObject getPage(PdfDictionary root, int index) throws PDFException {
		KidSlot ks = findKid(root, index);

		if (ks != null) {
			// The raw Kids entry is returned, usually the page reference, not the resolved
			// dictionary.
			return ks.kids.getRaw(ks.index);
		} else {
			return new PdfNull();
		}
	}

	/**
	 * Recurses through the children of the root node to try to find the specified
	 * index. If the subtree does not have index elements then null is returned. If
	 * the index is found then the Kids array holding the page and the slot of the
	 * page in it are returned.
	 * 
	 * @param root  The page tree node to search
	 * @param index The index of the page
	 * @return The Kids array and slot of the page, or null
	 * @throws PDFException
	 */
	private static KidSlot findKid(PdfDictionary root, int index) throws PDFException {
		// current running total of elements encountered
		int total = 0;

		PdfArray kids = (PdfArray) root.get("Kids");
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary child = (PdfDictionary) kids.get(i);
			if (nodeType(child) == "Pages") {
				int childCount = ColorUtil.toInt(child.get("Count"));
				// The search moves into a subtree only when the index falls inside its Count, then
				// continues with the offset within it.
				if ((total + childCount) > index) {
					// We need to go for a deeper dive
					return findKid(child, index - total);
				} else {
					total += childCount;
				}
			} else {
				if (total == index) {
					return new KidSlot(kids, i);
				} else {
					total++;
				}
			}
		}

		return null;
	}

	public static PdfDictionary getRootNode(PdfDictionary node) throws PDFException {
		// Follows Parent links up to the first node that has no Parent.
		PdfObject parent = node.get("Parent");
		if (parent != null) {
			return getRootNode((PdfDictionary) parent);
		} else {
			return node;
		}
	}

	private static class KidSlot {
		public PdfArray kids;
		public int index;

		public KidSlot(PdfArray kids, int index) {
			this.kids = kids;
			this.index = index;
		}
	}

	public PageTree() {
	}

	public PageTree(PdfDictionary root, PageTree parent, com.solvalio.pdf.fonts.ResourceContext cs) throws PDFException {
		com.solvalio.pdf.resources.PageResources parentResources = null;

		if (parent != null) {
			parentResources = parent.getResources();
		}

		// initialize object members
		PdfDictionary resources = (PdfDictionary) root.get("Resources");
		// Resources are built when this node or an ancestor has them. Otherwise the field stays
		// null.
		if (resources != null || parentResources != null) {
			this.resources = new com.solvalio.pdf.resources.PageResources(root, parentResources);
		}

		mediaBox = PdfConverter.toRectangle((PdfArray) root.get("MediaBox"));
		if (mediaBox == null && parent != null) {
			mediaBox = parent.getMediaBox();
		}

		cropBox = PdfConverter.toRectangle((PdfArray) root.get("CropBox"));
		if (cropBox == null && parent != null) {
			cropBox = parent.getCropBox();
		}

		rotation = ColorUtil.toInt(root.get("Rotate"));
		// An explicit Rotate, including 0, overrides the parent's value. Only a missing entry is
		// inherited.
		if (root.get("Rotate") == null && parent != null) {
			rotation = parent.getRotate();
		}
	}

	public com.solvalio.pdf.resources.PageResources getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotate() {
		return rotation;
	}

	public void setCropBox(Rectangle2D box) {
		cropBox = box;
	}

	public void setMediaBox(Rectangle2D box) {
		mediaBox = box;
	}

	public void setRotate(int ang) {
		rotation = ang;
	}
}
