/*
 * Holds the page attributes a page inherits through the page tree, and provides static routines
 * that walk and edit a page tree of Pages nodes (those with Kids) and leaf Page dictionaries. A
 * node's Count is read as the number of leaf pages beneath it. The insert, remove and lookup
 * routines use Count to skip whole subtrees while counting pages from the left. Each walk carries
 * an identity set of dictionaries, so a Kids entry that loops back does not recurse without end.
 */
package com.solvalio.document.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.ConvertUtil;
import com.solvalio.pdf.common.ValueUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.render.resources.ResourceTree;
import com.solvalio.pdf.render.resources.Resources;
import com.solvalio.pdf.write.DocumentWriter;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PageTree {
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;
	private Resources resources;

	public static interface PageBuilder {
		public void applyPage(PageTree pageTree, PdfDictionary newPage, int rotation) throws PDFException;
		public PdfDictionary getPageDictionary();
	}
	
	public PageTree() {
	}
	
	/**
	 * Each of MediaBox, CropBox and Rotate falls back to the parent's resolved value when absent
	 * here, so building nodes top-down gives every page its inherited values. Resources are built
	 * from this dictionary together with the parent's resources, and stay null when neither
	 * exists.
	 */
	public PageTree(PdfDictionary pageDict, PageTree parent, ResourceTree resTree) throws PDFException {
		Resources pr = null;
		if (parent != null)
			pr = parent.getResources();
		
		PdfDictionary dict = (PdfDictionary)pageDict.get("Resources");
		if (dict != null || pr != null)
			resources = new Resources(pageDict, pr);
		
		mediaBox = ConvertUtil.toRectangle((PdfArray)pageDict.get("MediaBox"));
		if (mediaBox == null && parent != null)
			mediaBox = parent.getMediaBox();

		cropBox = ConvertUtil.toRectangle((PdfArray)pageDict.get("CropBox"));
		if (cropBox == null && parent != null)
			cropBox = parent.getCropBox();

		// The separate null check on Rotate tells an absent entry, which inherits, from one that
		// is explicitly set.
		rotation = ValueUtil.toInt(pageDict.get("Rotate"));
		if (pageDict.get("Rotate") == null && parent != null)
			rotation = parent.getRotation();		
	}

	public Resources getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotation() {
		return rotation;
	}

	public void setCropBox(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public void setMediaBox(Rectangle2D mediaBox) {
		this.mediaBox = mediaBox;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * forEachPage calls visit only for leaf dictionaries, in left-to-right order.
	 */
	public static interface PageVisitor {
		public void visit(PdfDictionary pageOrPages) throws PDFException;
	}
	
	/**
	 * A null root raises a PDFException. The root is put in the path first, so a kid that points
	 * back to it is skipped.
	 */
	public static void forEachPage(PdfDictionary root, PageVisitor visitor) throws PDFException {
		if (root == null)				
			throw new PDFException("Missing Pages entry in file catalog."); //$NON-NLS-1$

		Set<PdfDictionary> path = newPathSet();
		path.add(root);
		forEachPage(root, visitor, path);
	}

	private static Set<PdfDictionary> newPathSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}

	/**
	 * The path set holds the current chain of ancestors, and a node is removed once its subtree is
	 * done, so cycles are cut while shared subtrees are still walked each time they appear. Kids
	 * that are not dictionaries are skipped. nodeType returns one of two string literals, so the
	 * identity comparison with the literal matches.
	 */
	private static void forEachPage(PdfDictionary root, PageVisitor visitor, Set<PdfDictionary> path) throws PDFException {

		/* Load the Kids collection */
		PdfArray kids = (PdfArray)root.get("Kids");

		for (int i=0; i<kids.size(); i++) {
			PdfObject cobj = kids.get(i);
			if (cobj instanceof PdfDictionary) {
				PdfDictionary pageOrPages = (PdfDictionary)cobj;
				if (PageTree.nodeType(pageOrPages) == "Pages") {
					if (path.add(pageOrPages)) {
						forEachPage(pageOrPages, visitor, path);
						path.remove(pageOrPages);
					}
				} else {
					visitor.visit(pageOrPages);
				}
			}
		}
	}
	
	/* A node with a Kids entry is an intermediate Pages node, otherwise a leaf Page */
	public static String nodeType(PdfDictionary node) throws PDFException {
		return (node.get("Kids") != null) ? "Pages" : "Page";
	}
	
	/**
	 * Adds the page as an indirect object at the end of Kids, creating Kids if needed, links
	 * Parent back, and raises this node's Count by one. The Count of higher ancestors is not
	 * changed here.
	 */
	public static PdfReference appendPage(DocumentWriter doc, PdfDictionary parent, PdfDictionary nextPage, int rotation) throws PDFException {
		PdfArray kids = (PdfArray)parent.get("Kids");
		if (kids == null) {
			kids = new PdfArray();
			parent.put("Kids", kids);
		}
		
		PdfReference nextPageRef = kids.addIndirect(nextPage);
		nextPage.putIndirect("Parent", parent);
		
		applyRotation(parent, nextPage, rotation);
		
		int count = ValueUtil.toInt(parent.get("Count"))+1;
		parent.put("Count", new PdfInteger(count));
		
		return nextPageRef;
	}
	
	/**
	 * A Rotate entry is written only when the rotation differs from the parent node's own Rotate;
	 * e.g. 90 under a parent with 90 writes nothing, while 0 under 90 writes 0.
	 */
	private static void applyRotation(PdfDictionary parent, PdfDictionary nextPage, int rotation) throws PDFException {
		/* If the rotation is the same as the parent,
		 * don't add a Rotate entry.
		 */
		if (rotation != ValueUtil.toInt(parent.get("Rotate")))
			nextPage.put("Rotate", new PdfInteger(rotation));
	}
	
	public static PdfReference insertPage(DocumentWriter doc, PdfDictionary parent, PdfDictionary nextPage, int pageIndex, int rotation) throws PDFException {
		return insertPage(doc, parent, nextPage, pageIndex, rotation, newPathSet());
	}

	/**
	 * Nodes added to the path are never removed, so each Pages node is entered at most once. Every
	 * node on the way down adds one to its own Count, which keeps the ancestors consistent. An
	 * index at or past Count appends the page to this node.
	 */
	private static PdfReference insertPage(DocumentWriter doc, PdfDictionary parent, PdfDictionary nextPage, int pageIndex, int rotation, Set<PdfDictionary> path) throws PDFException {
		path.add(parent);
		int count = ValueUtil.toInt(parent.get("Count"));
		
		if (pageIndex >= count) {
			PdfReference nextPageRef = ((PdfArray)parent.get("Kids")).addIndirect(nextPage);
			nextPage.putIndirect("Parent", parent);			
			parent.put("Count", new PdfInteger(count+1));	
			applyRotation(parent, nextPage, rotation);
			return nextPageRef;
		}
		
		int currentIndex = 0;
		PdfArray kids = (PdfArray)parent.get("Kids");
		for (int i=0; i<kids.size(); i++) {
			PdfDictionary cobj = (PdfDictionary)kids.get(i);
			if (PageTree.nodeType(cobj) == "Pages") {
				if (path.contains(cobj))
					continue;
				int kidCount = ValueUtil.toInt(cobj.get("Count"));
				// The test is >=, so an index equal to the end of a subtree goes into that
				// subtree. E.g. with Kids [Pages(Count 3), Page] and pageIndex 3, the page is
				// appended inside the first child, which becomes Count 4, and this node's Count
				// rises by one.
				if (currentIndex + kidCount >= pageIndex) {
					PdfReference nextPageRef = PageTree.insertPage(doc, cobj, nextPage, pageIndex - currentIndex, rotation, path);
					parent.put("Count", new PdfInteger(count+1));					
					return nextPageRef;
				}
				
				currentIndex += kidCount;
			} else {
				if (currentIndex == pageIndex) {
					PdfReference nextPageRef = kids.insertIndirect(nextPage, i);
					nextPage.putIndirect("Parent", parent);			
					applyRotation(parent, nextPage, rotation);
					
					parent.put("Count", new PdfInteger(count+1));					
					return nextPageRef;
				}
				
				currentIndex += 1;				
			}
		}
		
		// Reached only when Count overstates the pages found. The page goes at the end of this
		// node with the given rotation, and appendPage updates Count.
		return appendPage(doc, parent, nextPage, rotation);
	}
	
	public static void removePage(PdfDictionary parent, int pageIndex) throws PDFException {
		removePage(parent, pageIndex, newPathSet());
	}

	/**
	 * Uses > rather than insertPage's >=, so the index lands in the subtree that actually holds
	 * that page. E.g. with Kids [Pages(Count 3), Page], index 3 skips the child and removes the
	 * trailing Page. Each node on the path lowers its Count by one. With accurate Counts, an index
	 * past the last page removes nothing and changes no Count.
	 */
	private static void removePage(PdfDictionary parent, int pageIndex, Set<PdfDictionary> path) throws PDFException {
		path.add(parent);
		int currentIndex = 0;
		PdfArray kids = (PdfArray)parent.get("Kids");
		for (int i=0; i<kids.size(); i++) {
			PdfDictionary cobj = (PdfDictionary)kids.get(i);
			if (PageTree.nodeType(cobj) == "Pages") {
				if (path.contains(cobj))
					continue;
				int kidCount = ValueUtil.toInt(cobj.get("Count"));
				if (currentIndex + kidCount > pageIndex) {
					PageTree.removePage(cobj, pageIndex - currentIndex, path);
					int n = ValueUtil.toInt(parent.get("Count"))-1;
					parent.put("Count", new PdfInteger(n));					
					return;
				}
				
				currentIndex += kidCount;
			} else {
				if (currentIndex == pageIndex) {
					kids.remove(i);
					int n = ValueUtil.toInt(parent.get("Count"))-1;
					parent.put("Count", new PdfInteger(n));					
					return;
				}
				
				currentIndex += 1;
			}
		}
	}
	
	/**
	 * Follows Parent links up to the node that has none. If the links form a loop, the walk stops
	 * when a node repeats and returns that node, e.g. A→B→A returns A.
	 */
	public static PdfDictionary findRoot(PdfDictionary root) throws PDFException {
		Set<PdfDictionary> path = newPathSet();
		while (root.get("Parent") != null && path.add(root)) {
			root = (PdfDictionary)root.get("Parent");
		}
		
		return root;		
	}
	
	/**
	 * Where a leaf page sits: the Kids array that holds it and its position in that array.
	 */
	private static class PageLocation {
		public PdfArray kids;
		public int index;
		
		public PageLocation(PdfArray kids, int index) {
			this.kids = kids;
			this.index = index;
		}
	}
	
	private static PageLocation findPageLocation(PdfDictionary parent, int pageIndex) throws PDFException {
		return findPageLocation(parent, pageIndex, newPathSet());
	}

	/**
	 * Descends the same way as removePage, and returns null when no leaf has the requested index.
	 */
	private static PageLocation findPageLocation(PdfDictionary parent, int pageIndex, Set<PdfDictionary> path) throws PDFException {
		path.add(parent);
		int currentIndex = 0;
		PdfArray kids = (PdfArray)parent.get("Kids");
		for (int i=0; i<kids.size(); i++) {
			PdfDictionary childNode = (PdfDictionary)kids.get(i); 
			if (PageTree.nodeType(childNode) == "Pages") {
				if (path.contains(childNode))
					continue;
				int kidCount = ValueUtil.toInt(childNode.get("Count"));
				if (currentIndex + kidCount > pageIndex) {
					return findPageLocation(childNode, pageIndex - currentIndex, path);
				}
				
				currentIndex += kidCount;
			} else {
				if (currentIndex == pageIndex) {
					return new PageLocation(kids, i);
				}
				
				currentIndex += 1;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the Kids entry as stored, via getRaw, and a PdfNull rather than null when the index
	 * is not found.
	 */
	public static PdfObject getPage(PdfDictionary parent, int index) throws PDFException {
		PageLocation pl = findPageLocation(parent, index);
		if (pl != null)
			return pl.kids.getRaw(pl.index);
		
		return new PdfNull();
	}
}
