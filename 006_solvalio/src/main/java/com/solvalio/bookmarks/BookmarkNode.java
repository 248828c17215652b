/*
 * Models one PDF outline item as a Swing tree node and, when built linked to a PDF, keeps its
 * outline dictionary in step with edits. The public constructor reads an item and its whole
 * subtree from the dictionaries, turning title, open state, colour, style and actions into fields.
 * Edits such as add, insert, remove, setTitle, setTextColor and addAction change the in-memory
 * tree and, only when dict is non-null, rewrite the First, Last, Next, Prev, Parent and Count
 * entries or the item's own keys. Page edits are mirrored by removePageReference, shiftPagesAfter
 * and movePage, which renumber go-to actions down the subtree.
 */
package com.solvalio.bookmarks;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfText;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.document.Destination;
import com.solvalio.document.Destinations;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class BookmarkNode implements MutableTreeNode, Bookmark {

	private BookmarkNode parent;
	private String title;
	/**
	 * Child nodes in outline order; linkSiblings and unlinkChild find neighbours by position here,
	 * so this order must match the First/Next chain in dict.
	 */
	private Vector children;
	/**
	 * Actions in the order they run; go-to actions here carry 1-based page numbers, which is why
	 * addAction looks the page up at pgIx - 1.
	 */
	private Vector actions;
	/**
	 * True when the item shows its children; read from the sign of Count and written back as that
	 * sign by updateCount.
	 */
	private boolean open = true;
	private Color textColor;
	/**
	 * Raw value of the item's F entry.
	 */
	private int textStyle;
	/**
	 * Null for nodes built unlinked; the PDF-writing branches test it before touching any
	 * dictionary.
	 */
	private PdfDictionary dict;
	/**
	 * Document catalog; addAction reads its Pages entry when building action dictionaries.
	 */
	private PdfDictionary catalog;
	/**
	 * Page source used to look up a go-to action's target page.
	 */
	private DocumentModel pages;

	private static final String PARENT_KEY = "Parent"; //$NON-NLS-1$
	private static final String FIRST_KEY = "First"; //$NON-NLS-1$
	private static final String LAST_KEY = "Last"; //$NON-NLS-1$
	private static final String NEXT_KEY = "Next"; //$NON-NLS-1$
	private static final String PREV_KEY = "Prev"; //$NON-NLS-1$
	private static final String TITLE_KEY = "Title"; //$NON-NLS-1$
	private static final String COUNT_KEY = "Count"; //$NON-NLS-1$

	/**
	 * Bare node with empty action and child lists and no dictionary; callers that want it linked
	 * assign dict themselves.
	 */
	private BookmarkNode(BookmarkNode parent) {
		this.parent = parent;
		actions = new Vector();
		children = new Vector();
	}

	public Vector getActions() {
		return actions;
	}

	/**
	 * Returns the outline item's dictionary, or null when the node is not linked to a PDF.
	 */
	public PdfDictionary getDictionary() {
		return dict;
	}

	/**
	 * Rebuilds the actions from scratch: the list is replaced and the A chain dropped, then each
	 * action goes back through addAction, which re-creates the chain in the given order. Because
	 * the field is swapped before the loop, passing the vector from getActions still works, as the
	 * loop reads the old vector while the new one fills.
	 */
	public void setActions(Vector actions) throws PDFException {
		this.actions = new Vector();
		if (dict != null) {
			dict.remove("A");
		}
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				addAction((Action) actions.get(i));
			}
		}
	}
	
	/**
	 * Entry point for reading a stored outline item; it starts an identity-based visited set so
	 * the recursive read can spot dictionaries it has already met.
	 */
	public BookmarkNode(BookmarkNode parent, PdfDictionary mainDict, PdfDictionary catalog,
			DocumentModel pages, Destinations rctx, LayerManager pageSource,
			boolean pdf) throws PDFException {
		this(parent, mainDict, catalog, pages, rctx, pageSource, pdf,
				Collections.newSetFromMap(new IdentityHashMap()));
	}

	/**
	 * Recursive reader shared by one subtree walk. Identity, not equals, decides whether a
	 * dictionary was seen, so two items with equal content both still load.
	 */
	private BookmarkNode(BookmarkNode parent, PdfDictionary mainDict, PdfDictionary catalog,
			DocumentModel pages, Destinations rctx, LayerManager pageSource,
			boolean pdf, Set visited) throws PDFException {
		this(parent);
		visited.add(mainDict);

		// When pdf is false the node keeps only the decoded values, so later edits write to no PDF
		// object.
		if (pdf) {
			//Don't hold a reference to dict unless we are working linked to a PDF.
			dict = mainDict;
			this.catalog = catalog;
			this.pages = pages;
		}

		if (mainDict.get("Title") != null) { //$NON-NLS-1$
			String tStr = mainDict.get("Title").asString();
			if (tStr != null) {
				title = PdfText.decode(tStr);
			}
		}

		// A negative Count marks a closed item; any other value leaves it open, so Count -3 gives
		// open false and Count 3 gives true.
		if (ColorUtil.toInt(mainDict.get("Count")) < 0) { //$NON-NLS-1$
			open = false;
		} else {
			open = true;
		}
		
		loadActions(mainDict, rctx, pageSource);

		children = new Vector();

		// Walk the sibling chain from First along Next until the node identical to this item's
		// Last is reached, or Next is missing, PdfNull or not a dictionary.
		PdfObject nextChild = mainDict.get("First"); //$NON-NLS-1$
		while (nextChild != null && nextChild instanceof PdfDictionary) {
			PdfDictionary nextChildDict = (PdfDictionary) nextChild;
			// A dictionary already visited means the chain loops back, for example a Next pointing
			// at an earlier sibling or an ancestor, so reading stops here instead of recursing
			// forever.
			if (!visited.add(nextChildDict)) {
				break;
			}
			BookmarkNode nextNode = new BookmarkNode(this, nextChildDict,
					catalog, pages, rctx, pageSource, pdf, visited);
			children.add(nextNode);
			// Compared by identity with Last, so the walk ends at the declared last item even if
			// that item still has a Next entry.
			if (nextChild == mainDict.get("Last")) { //$NON-NLS-1$
				nextChild = null;
			} else {
				nextChild = nextChildDict.get("Next"); //$NON-NLS-1$
				if (nextChild instanceof PdfNull) {
					nextChild = null;
				}
			}
		}

		PdfObject colorO = mainDict.get("C"); //$NON-NLS-1$
		if (colorO != null && colorO instanceof PdfArray) {
			PdfArray colorA = (PdfArray) colorO;
			// The C array is read as three components for the float Color constructor, which takes
			// values from 0 to 1; setTextColor writes them in the same range.
			textColor = new Color(ColorUtil.toFloat(colorA.get(0)), ColorUtil.toFloat(colorA.get(1)),
					ColorUtil.toFloat(colorA.get(2)));
		}
		PdfObject styleO = mainDict.get("F"); //$NON-NLS-1$
		if (styleO != null && styleO instanceof PdfInteger) {
			textStyle = ((PdfInteger) styleO).getIntValue();
		}
	}
	
	/**
	 * Turns the item's A entry, or failing that its Dest entry, into action objects; when both
	 * exist only A is used.
	 */
	private void loadActions(PdfDictionary mainDict, Destinations rctx, LayerManager pageSource) throws PDFException{
		PdfDictionary a = (PdfDictionary) mainDict.get("A"); //$NON-NLS-1$
		PdfObject dest = mainDict.get("Dest"); //$NON-NLS-1$
		
		if (a != null) {
			Vector acts = new Vector();
			ActionUtil.collectActions(a, acts, rctx, pageSource);
			for (int i = 0; i < acts.size(); i++) {
				actions.add(acts.get(i));
			}
			
		} else if (dest != null) {
			// A Dest that resolves to no destination, or to one with no page index, adds no
			// action.
			Destination d = rctx.getDestination(dest);
			Integer pageIx = d != null ? d.getPageIndex() : null;
			if (pageIx != null) {
				// with its page, the go-to follows the page when pages are inserted before it
				GoToAction goTo = d.getPage() != null ? new GoToAction(d.getPage()) : new GoToAction(pageIx.intValue());
				goTo.setPageNumber(pageIx.intValue());
				actions.add(goTo);
			}
		}
	}

	/**
	 * Called before the child joins children, so the current count is the slot just past the last
	 * child and linkSiblings appends: with two children the new one goes at index 2, after child
	 * 1, and becomes Last.
	 */
	private void linkNewChild(BookmarkNode newChild) throws PDFException {
		int childCount = getChildCount();
		linkSiblings(newChild, childCount);
	}

	/**
	 * Appends a child, first linking its dictionary into the sibling chain when this node is
	 * linked, which needs the child to have a dictionary of its own, then recomputes this node's
	 * Count.
	 */
	public void addChild(BookmarkNode newChild) throws PDFException {
		if (children == null) {
			children = new Vector();
		}

		if (dict != null) {
			linkNewChild(newChild);
		}

		children.add(newChild);
		newChild.setParent(this);

		updateCount();
	}

	public Bookmark addChildBookmark(String title) throws PDFException {
		BookmarkNode bk = new BookmarkNode(this);
		// The new child gets an empty dictionary only under a linked parent, giving linkSiblings
		// something to write into.
		if (dict != null) {
			bk.dict = new PdfDictionary();
		}
		bk.setTitle(title);
		addChild(bk);
		return bk;
	}

	public int getChildCount() {
		if (children == null) {
			return 0;
		} else {
			return children.size();
		}
	}

	public boolean isLeaf() {
		if (children == null || children.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public TreeNode getParent() {
		return parent;
	}

	public Enumeration children() {
		if (children == null) {
			return null;
		} else {
			return children.elements();
		}
	}

	public Vector<Bookmark> getChildren() {
		return children;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Splices newChild's dictionary into the chain at nodeIndex, before the child now there; it
	 * must run before children changes, since both neighbours are read by position. Inserting at 1
	 * into [a, b, c] sets a.Next and b.Prev to the new item and its Prev to a and Next to b; index
	 * 0 makes it First and an index equal to the count makes it Last.
	 */
	private void linkSiblings(BookmarkNode newChild, int nodeIndex)
			throws PDFException {
		// Hand the child the catalog and page source so its own addAction can build and resolve
		// actions.
		newChild.catalog = catalog;
		newChild.pages = pages;

		BookmarkNode left = null;
		BookmarkNode right = null;

		int childCount = getChildCount();

		if (nodeIndex > 0) {
			left = (BookmarkNode) getChildAt(nodeIndex - 1);
			left.dict.putIndirect("Next", newChild.dict); //$NON-NLS-1$
			newChild.dict.putIndirect("Prev", left.dict); //$NON-NLS-1$
		} else {
			dict.putIndirect("First", newChild.dict); //$NON-NLS-1$
			newChild.dict.remove("Prev"); //$NON-NLS-1$
		}

		if (nodeIndex < childCount) {
			right = (BookmarkNode) getChildAt(nodeIndex);
			right.dict.putIndirect("Prev", newChild.dict); //$NON-NLS-1$
			newChild.dict.putIndirect("Next", right.dict); //$NON-NLS-1$
		} else {
			dict.putIndirect("Last", newChild.dict); //$NON-NLS-1$
			newChild.dict.remove("Next"); //$NON-NLS-1$
		}

		newChild.dict.putIndirect("Parent", dict); //$NON-NLS-1$

	}

	/**
	 * Writes Count as the number of visible descendants, negated when this item is closed, and
	 * drops the key when that number is zero.
	 */
	private void updateCount() {
		if (dict == null) {
			return;
		}
		int xCount = countOpenDescendants();

		if (!open) {
			xCount = -xCount;
		}

		if (xCount == 0) {
			dict.remove("Count"); //$NON-NLS-1$
		} else {
			dict.put("Count", new PdfInteger(xCount)); //$NON-NLS-1$
		}
	}

	/**
	 * Counts each child, plus the descendants of each open child, recursively. With two children,
	 * the first open with three leaf children and the second closed with one, the result is 1 + 3
	 * + 1 = 5.
	 */
	private int countOpenDescendants() {
		int count = 0;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				count++;
				BookmarkNode bnChild = (BookmarkNode) children.get(i);
				if (bnChild.isOpen()) {
					count += bnChild.countOpenDescendants();
				}
			}
		}
		return count;
	}

	// Copies the children of another node under this node.
	public void copyChildren(DocumentModel savePages, BookmarkNode inputParent,
			Hashtable pageXref, Destinations rctx, LayerManager pageSource) throws PDFException {
		// Each source child's dictionary goes through copy, loses its Parent entry and has
		// references remapped through pageXref; a linked node read from the result, with savePages
		// as its page source, is then appended here. Source nodes must be linked, since their dict
		// is read.
		for (int i = 0; i < inputParent.getChildCount(); i++) {
			BookmarkNode oldBN = (BookmarkNode) inputParent.getChildAt(i);
			PdfDictionary old = oldBN.dict;
			old = (PdfDictionary) old.copy();
			old.remove("Parent"); //$NON-NLS-1$
			old.remapReferences(pageXref);
			BookmarkNode newn = new BookmarkNode(this, old, catalog, savePages, rctx, pageSource, true);
			addChild(newn);
		}
	}

	/**
	 * Adds the action to the list and, when linked, appends its dictionary to the end of the A
	 * chain.
	 */
	public void addAction(Action action) throws PDFException {
		actions.add(action);
		if (dict != null) {
			//Get destination page and height in order to convert coordinates to PDF space.
			double mHeight = 0;
			
			if (action instanceof GoToAction) {
				GoToAction gAction = (GoToAction) action;
				int pgIx = gAction.getPageNumber();
				PageModel page = pages.getPage(pgIx - 1);
				Rectangle2D rect = page.getBounds();
				
				mHeight = rect.getHeight() + rect.getY();
			}

			PdfDictionary newAction = ActionUtil.createActionDict(action, (PdfDictionary)  catalog.get("Pages")); //$NON-NLS-1$
			PdfDictionary aDict = (PdfDictionary) dict.get("A"); //$NON-NLS-1$
			PdfDictionary lastDict = aDict;
			// An existing A entry starts a chain joined by Next; the walk finds its last entry and
			// hangs the new action there, so with A, X, Y the new one becomes Y's Next and earlier
			// actions keep their order.
			if (lastDict != null) {
				aDict = (PdfDictionary) aDict.get("Next"); //$NON-NLS-1$
				while (aDict != null) {
					lastDict = aDict;
					aDict = (PdfDictionary) aDict.get("Next"); //$NON-NLS-1$
				}
				lastDict.putIndirect("Next", newAction); //$NON-NLS-1$
				
			} else {
				dict.putIndirect("A", newAction); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Unlinks the child's dictionary before dropping it from the list, since unlinkChild finds
	 * neighbours by the child's current index, then recomputes Count. A PDFException is logged,
	 * not thrown.
	 */
	public void remove(MutableTreeNode aChild) {
		try {
			if (dict != null) {
				unlinkChild((BookmarkNode) aChild);
			}

			if (children != null && children.contains(aChild)) {
				children.remove(aChild);
			}

			updateCount();
		} catch (PDFException e1) {
			Logger.log(e1);
		}
	}

	/**
	 * Repairs this item's First or Last and the neighbours' Next and Prev around the child.
	 * Removing b from [a, b, c] sets a.Next to c and c.Prev to a; removing an only child drops
	 * both First and Last.
	 */
	private void unlinkChild(BookmarkNode aChild) throws PDFException {
		int childCount = getChildCount();
		int childIndex = getIndex(aChild);

		if (childIndex == 0) {
			if (childCount > 1) {
				BookmarkNode newFirst = (BookmarkNode) getChildAt(1);
				dict.putIndirect("First", newFirst.dict); //$NON-NLS-1$
				newFirst.dict.remove("Prev"); //$NON-NLS-1$
			} else {
				dict.remove("First"); //$NON-NLS-1$
				dict.remove("Last"); //$NON-NLS-1$
			}
		} else if (childIndex == childCount - 1) {
			if (childCount > 1) {
				BookmarkNode newLast = (BookmarkNode) getChildAt(childCount - 2);
				dict.putIndirect("Last", newLast.dict); //$NON-NLS-1$
				newLast.dict.remove("Next"); //$NON-NLS-1$
			}
		} else {
			BookmarkNode prev = (BookmarkNode) getChildAt(childIndex - 1);
			BookmarkNode next = (BookmarkNode) getChildAt(childIndex + 1);
			prev.dict.putIndirect("Next", next.dict); //$NON-NLS-1$
			next.dict.putIndirect("Prev", prev.dict); //$NON-NLS-1$
		}
	}

	/**
	 * Components are scaled from 0–255 to 0–1 for the C array, so 255 gives 1.0 and 51 gives 0.2.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		if (dict != null) {
			PdfArray textColorA = new PdfArray();
			textColorA.add(new PdfNumber(textColor.getRed() / 255.0));
			textColorA.add(new PdfNumber(textColor.getGreen() / 255.0));
			textColorA.add(new PdfNumber(textColor.getBlue() / 255.0));
			dict.put("C", textColorA); //$NON-NLS-1$
		}
	}

	public void setTextStyle(int style) {
		this.textStyle = style;
		if (dict != null) {
			dict.put("F", new PdfInteger(style)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Tree editors hand the edited value back here; its toString becomes the title, and null
	 * leaves the title as it was.
	 */
	public void setUserObject(Object obj) {
		if (obj != null) {
			setTitle(obj.toString());
		}
	}

	public void setTitle(String newTitle) {
		this.title = newTitle;
		if (dict != null) {
			dict.put("Title", new PdfString(newTitle)); //$NON-NLS-1$
		}
	}

	/**
	 * Inserts only BookmarkNode children; any other node is ignored. Linking runs before
	 * insertElementAt so linkSiblings sees the child now at index as the right neighbour; a
	 * PDFException is printed and the list is left unchanged.
	 */
	public void insert(MutableTreeNode node, int index) {
		if (node instanceof BookmarkNode) {
			BookmarkNode child = (BookmarkNode) node;
			try {
				if (dict != null) {
					linkSiblings(child, index);
				}

				if (children == null) {
					children = new Vector();
				}
				children.insertElementAt(node, index);
				node.setParent(this);

				updateCount();
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	public void remove(int childIndex) {
		MutableTreeNode child = (MutableTreeNode) getChildAt(childIndex);
		remove(child);
	}

	public void removeFromParent() {
		MutableTreeNode treeNode = (MutableTreeNode) getParent();
		treeNode.remove(this);
	}

	/**
	 * Returns null when there is no child list; an index outside the list throws from Vector.get.
	 */
	public TreeNode getChildAt(int childIndex) {
		if (children == null) {
			return null;
		}
		return (TreeNode) children.get(childIndex);
	}

	public int getIndex(TreeNode node) {
		if (children == null) {
			return -1;
		}
		return children.indexOf(node);
	}

	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The text a list of the document's bookmarks shows for this one: its title, empty when it
	 * has none. The title is kept decoded, so the document is not read again.
	 */
	public String getDisplayText(DocumentModel document) {
		return title == null ? "" : title; //$NON-NLS-1$
	}

	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Only a BookmarkNode is accepted; anything else, null included, leaves parent unchanged.
	 */
	public void setParent(MutableTreeNode node) {
		if (node instanceof BookmarkNode) {
			parent = (BookmarkNode) node;
		}
	}

	public int getTextStyle() {
		return textStyle;
	}

	/**
	 * Renames only a node that is currently a child of this one.
	 */
	public void setChildTitle(MutableTreeNode child, String newTitle) {
		if (children != null && children.contains(child)
				&& child instanceof Bookmark) {
			((Bookmark) child).setTitle(newTitle);
		}
	}

	/**
	 * Like addChildBookmark, but places the new child at index through insert.
	 */
	public Bookmark insertChildBookmark(String title, int index)
			throws PDFException {
		BookmarkNode bk = new BookmarkNode(this);
		if (dict != null) {
			bk.dict = new PdfDictionary();
		}
		bk.setTitle(title);
		insert(bk, index);
		return bk;
	}

	public Bookmark getParentBookmark() {
		return (Bookmark) getParent();
	}

	public Bookmark getChildBookmarkAt(int index) {
		return (Bookmark) getChildAt(index);
	}

	/**
	 * Returns -1 both for a Bookmark that is not a BookmarkNode and for one not among the
	 * children.
	 */
	public int getBookmarkIndex(Bookmark bookmark) {
		if (bookmark instanceof BookmarkNode) {
			return getIndex((BookmarkNode) bookmark);
		} else {
			return -1;
		}
	}

	public void removeChildBookmark(int index) throws PDFException {
		remove(index);
	}

	/**
	 * Clears references to a deleted page from this item and its subtree: a Dest array whose first
	 * element is that page object is removed, otherwise the A chain is pruned of it, then go-to
	 * actions are renumbered. An unlinked node returns at once, so neither its actions nor its
	 * children are touched.
	 */
	public void removePageReference(PdfDictionary page, int index) throws PDFException {
		if (dict == null) {
			return;
		}

		PdfObject p = dict.get("Dest"); //$NON-NLS-1$
		if (p != null) {
			if (p instanceof PdfArray && ((PdfArray) p).get(0) == page) {
				dict.remove("Dest"); //$NON-NLS-1$
			}
		} else {
			PdfDictionary action = (PdfDictionary) dict.get("A"); //$NON-NLS-1$
			if (action != null) {
				ActionUtil.pruneNextEntry(dict, "A", action, page); //$NON-NLS-1$
			}
		}
		
		// A go-to on the deleted index is dropped and later ones move down one, so targets 2, 3
		// and 5 with index 3 become 2 and 4. Stepping actI back keeps the element that slides into
		// a removed slot from being skipped.
		for (int actI = 0; actI < actions.size(); actI++) {
			Action a = (Action) actions.get(actI);
			if (a instanceof GoToAction) {
				GoToAction actGoto = (GoToAction) a;
				if (actGoto.getPageNumber() == index) {
					actions.remove(actI);
					actI--;
					
				} else if (actGoto.getPageNumber() > index) {
					actGoto.setPageNumber(actGoto.getPageNumber() - 1);
				}
			}
		}
			
		for (int i = 0; i < children.size(); i++) {
			BookmarkNode child = (BookmarkNode) children.get(i);
			child.removePageReference(page, index);
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
		// An ancestor's Count includes this node's descendants only while this node is open, so
		// counts are recomputed from here up to the root.
		for (BookmarkNode n = this; n != null; n = n.parent) {
			n.updateCount();
		}
	}

	/**
	 * Makes room for an inserted page by raising each go-to target from pageIndex + 1 upward, in
	 * this node and all descendants; with pageIndex 2, a target of 3 becomes 4 and a target of 2
	 * stays.
	 */
	public void shiftPagesAfter(int pageIndex) {
		for (int aix = 0; aix < actions.size(); aix++) {
			Action act = (Action) actions.get(aix);
			if (act instanceof GoToAction) {
				GoToAction actGoto = (GoToAction) act;
				if (actGoto.getPageNumber() >= pageIndex + 1) {
					actGoto.setPageNumber(actGoto.getPageNumber() + 1);
				}
			}
		}		
		for (int i = 0; i < children.size(); i++) {
			BookmarkNode child =  (BookmarkNode) children.get(i);
			child.shiftPagesAfter(pageIndex);
		}
	}

	/**
	 * Renumbers go-to targets after a page moves from 0-based index from to index to. With from 1
	 * and to 4 (pages 2 to 5), target 2 becomes 5, targets 3 to 5 each drop by one and others
	 * stay; with from 4 and to 1, target 5 becomes 2 and targets 2, 3 and 4 each rise by one.
	 */
	public void movePage(int from, int to) {
		int actualFrom = from + 1;//Convert to 1 based page indexes.
		int actualTo = to + 1;
		for (int aix = 0; aix < actions.size(); aix++) {
			Action act = (Action) actions.get(aix);
			if (act instanceof GoToAction) {
				GoToAction actGoto = (GoToAction) act;
				if (actGoto.getPageNumber() == actualFrom) {
					actGoto.setPageNumber(actualTo);
					
				} else if (actGoto.getPageNumber() == actualTo) {
					//The page that was at the target position shifts one place
					//toward the moved page's old position.
					if (actualFrom < actualTo) {
						actGoto.setPageNumber(actGoto.getPageNumber() - 1);
					} else {
						actGoto.setPageNumber(actGoto.getPageNumber() + 1);
					}
					
				} else if (actGoto.getPageNumber() < actualTo && actGoto.getPageNumber() > actualFrom) {
					actGoto.setPageNumber(actGoto.getPageNumber() - 1);
					
				} else if (actGoto.getPageNumber() > actualTo && actGoto.getPageNumber() < actualFrom) {
					actGoto.setPageNumber(actGoto.getPageNumber() + 1);
				}
			}
		}
		
		for (int i = 0; i < children.size(); i++) {
			BookmarkNode child =  (BookmarkNode) children.get(i);
			child.movePage(from, to);
		}
	}
}
