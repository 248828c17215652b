package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.support.NameTree;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The named destinations of a document, kept in the Catalog's Dests
 * dictionary and in the Catalog/Names/Dests name tree.
 */
public class Destinations {
	/**
	 * Used to resolve destination pages to Page objects.
	 */
	private BaseDocument document;
	
	// PDF-wide dictionary of named destinations.
	// If non-null, contains the destinations
	//	of this document's Catalog indexed by name.
	private PdfDictionary rootDests;
	
	// The Catalog/Names/Dests name tree, if present.
	private PdfDictionary namesDests;
	
	private static final String D_KEY = "D";
	private static final String DESTS_KEY = "Dests";
	private static final String OPEN_ACTION_KEY = "OpenAction";

	// a cache of destination names
	private Vector<String> cachedNames = null;
	

	/**
	 * Either Catalog entry may be absent, leaving rootDests or namesDests null; every method below
	 * checks for null before using them.
	 */
	public Destinations(PdfDictionary doc, BaseDocument baseDocument) throws PDFException {
		document = baseDocument;
		
		// get the PDF-wide named destinations, if present
		rootDests = (PdfDictionary)doc.get("Dests");
		
		// get the name-tree representation of named destinations, if present
		PdfDictionary names = (PdfDictionary)doc.get("Names");
		// Only the Dests tree of the Names dictionary is kept; other name trees in it are not
		// read.
		if (names != null) namesDests = (PdfDictionary)names.get(DESTS_KEY);
	}

	
	//================================
	// Normalization/Consistency check
	//================================	
	/**
	 * Replaces the destination under the given key with a null object if it is
	 * a destination array whose page is not in the given set.
	 */
	public static void nullifyUnlistedDest(PdfDictionary action, String destKey, Set<PdfObject> validPages) throws PDFException {
		// Only a non-empty destination array is checked, by its first item. Names and dictionaries
		// are left unchanged because they do not give a page directly.
		PdfObject dest = action.get(destKey);
		if (dest == null) return;
		
		// dest is a destination array whose first item is the page
		if (dest instanceof PdfArray) {
			PdfArray arr = (PdfArray) dest;
			if (arr.size() > 0) {
				PdfObject item = arr.get(0);
				if (!validPages.contains(item)) {
					// The key stays present but now holds a null object, so the link no longer
					// points anywhere.
					action.put(destKey, new PdfNull());
				}
			}
		}
		
		
	}
	
	/**
	 * Traverse the action and its next actions looking for GoTo actions and repair
	 * them using the nullifyUnlistedDest method. The null value will be put
	 * directly where one of the entries is mapped to an unlisted page.
	 * @throws PDFException 
	 */
	public static void nullifyGoToDests(PdfObject destOrAction, Set<PdfObject> validPages) throws PDFException {
		// check the validity of the main destination within the given dictionary
		if (destOrAction== null || !(destOrAction instanceof PdfDictionary)) {
			// A missing entry or a non-dictionary value has nothing to check.
			return;
		}
		PdfDictionary action = (PdfDictionary)destOrAction;
		
		// Only GoTo actions carry a D destination; other action types are still walked for their
		// Next chain.
		if ((((PdfName)action.get("S")).matches("GoTo"))) {
			nullifyUnlistedDest(action, Destinations.D_KEY, validPages);
		}
		
		// handle the next action
		PdfObject next = action.get("Next");
		// Next may be a single action dictionary or an array of them; the whole chain is followed
		// depth first.
		if (next != null) { 
			if (next instanceof PdfDictionary) {
				nullifyGoToDests(next, validPages);
			} else if (next instanceof PdfArray) {
				PdfArray nextArr = (PdfArray) next;
				for (int i = 0; i < nextArr.size(); i++) {
					nullifyGoToDests((PdfDictionary)nextArr.get(i), validPages);
				}
			}
		}
		
		return;
	}

	
	//=========================
	// Static utility methods
	//=========================
	/**
	 * Resolves the page of a destination, given either as a reference
	 * or as a page number.
	 */
	public static PageModel resolveDestPage(PdfObject page, BaseDocument document) throws PDFException {
		// PdfRef reference to a document object
		if (page instanceof PdfReference) {
			return document.findPageByRef((PdfReference)page);
		}
		
		// or an explicit page number
		if (page instanceof PdfNumber) {
			int pn = page.intValue();		
			if ((pn > 0) && (pn < document.getPageCount())) {
				return document.getPage(pn);
			}
		}
		
		// Any other object type, or a page number outside the accepted range, yields no page.
		return null;
	}
	
	
	//=========================
	// Destination searching
	//=========================
	/**
	 * Search the PDF-wide Dests dictionary for the given name. 
	 */
	private Destination findNamedDest(String destName) throws PDFException {
		 // The stored value is resolved by getDestination, so it may be an array, a dictionary
		 // with a D entry or another name.
		 if (rootDests != null) {
			 PdfObject dest = rootDests.get(destName);
			 if (dest != null) return getDestination(dest);
		 }
		 
		 return null;
	}
	
	/**
	 * Searches a name tree for the named destination name.
	 * Nodes whose Limits exclude the name are skipped.
	 */
	private Destination searchNameTree(String destName, PdfDictionary nameTree) throws PDFException {
		// trim the search to what appears in the name dictionary
		PdfObject limits = nameTree.get("Limits");
		// Limits holds the lowest and highest key below this node. A name outside that range
		// cannot be in this node or its kids, so the subtree is skipped. For example, with Limits
		// (b, d), a search for "e" returns at once.
		if (limits != null && limits instanceof PdfArray) {
			PdfArray limitsArray = (PdfArray)limits;
			if (limitsArray.size() >= 2) {
				String low = limitsArray.get(0).asString();
				String high = limitsArray.get(1).asString();
				if ((destName.compareTo(low) < 0) || (destName.compareTo(high) > 0)) {
					return null;
				}
			}
		}
		
		// find the dest name in this node
		PdfArray nameList = (PdfArray)nameTree.get("Names"); 
		if (nameList != null) {
			// Names alternates key and value. Stopping before size - 1 means a trailing key with
			// no value is never read: with size 5, only i = 0 and 2 are checked.
			for (int i = 0; i < nameList.size() - 1; i += 2) {
				if (nameList.get(i).asString().equals(destName)) {
					return getDestination(nameList.get(i+1));
				}
			}
		}
		
		// continue searching in the kids
		PdfArray kids = (PdfArray)nameTree.get("Kids"); 
		// Kids are searched in order and the first match wins.
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				Destination dest = searchNameTree(destName, (PdfDictionary)kids.get(i));
				if (dest != null) return dest;
			}
		} else {// or, if there are no more kids and we didn't find the dest name, declare unsuccessfully
			return null;
		}
		
		return null;
	}
	

	//================================
	// Named Destination search methods
	//================================	
	/**
	 * Creates a destination object from a destination array, a dictionary
	 * with a D entry, or the name of a named destination.
	 */
	public Destination getDestination(PdfObject node) throws PDFException {
		// a. Destination array
		if (node instanceof PdfArray) {
			PdfArray arr = (PdfArray)node;
			PageModel page = null;
			double[] destView = null;
			if (arr.size() > 0) {
				// Item 0 is the page and the rest is the view; an empty array or an unresolvable
				// page gives null.
				page = resolveDestPage(arr.getRaw(0), document);
				destView = parseDestinationView(arr);
				if (page != null && destView != null) {
					return new Destination(page, destView);
				}
			}
			return null;
		
		// b. Named Destination that map to a Destination array
		} else if (node instanceof PdfDictionary) { 
			PdfDictionary temp = (PdfDictionary)node;
			// The dictionary form wraps a destination array in its D entry and is handled like
			// case a.
			PdfArray x = (PdfArray)temp.get(D_KEY);
			if (x != null) {
				if (x.size() > 0) {
					PageModel p = resolveDestPage(x.getRaw(0), document);
					double[] destView = parseDestinationView(x);
					if (p != null && destView != null) {
						return new Destination(p, destView);
					}
				}
			}
			return null;
		
		// c. a named destination in the PDF-wide lookup or a name tree
		} else if (node instanceof PdfString || node instanceof PdfName) {
			String namedDestination = node.asString();

			// search name tree
			Destination dest = findNamedDest(namedDestination);
			if (dest == null) {
				if (namesDests != null) {
					dest = searchNameTree(namedDestination, namesDests);
				}
			}
			
			return dest;
		}
		
		return null;	
	}

	/**
	 * Get the list all destination names, located anywhere in the document.
	 */
	public Vector<String> getDestinationNames() throws PDFException {
		// if we already cached the destination names, return a clone
		if (cachedNames == null) {
			// Names from the tree come first, then the Dests keys in the dictionary's enumeration
			// order. If neither source has names, the cache stays null and is rebuilt on every
			// call.
			if (namesDests != null) {
				// collect the destination names from the name tree
				cachedNames = new Vector<String>();
				NameTree.collectNames(cachedNames, namesDests);
			} 
			
			if (rootDests != null && rootDests.size() > 0) {
				// unsorted vector of destination names
				if (cachedNames == null) {
					cachedNames = new Vector<String>(rootDests.size());
				}
				
				Enumeration<String> eKeys = rootDests.keys();
				while (eKeys.hasMoreElements()) {
					cachedNames.add(eKeys.nextElement());
				}
			}
		}
		
		// A clone is returned so callers cannot alter the cache; null means the document has no
		// named destinations.
		return cachedNames != null ? (Vector<String>)cachedNames.clone() : cachedNames;
	}
	
	
	//====================================
	// Destination editing methods
	//====================================	
	/**
	 * Remove the named destination from the PDF Catalog.
	 * 
	 * If the Dests dictionary or the Dests name tree becomes empty, it is removed.
	 * (Further, if Names has no entries left, it is removed from the Catalog).
	 */
	public void removeDestination(String name, PdfDictionary catalog) throws PDFException {
		// A name may live in either store, so both are cleared.
		if (rootDests != null) {
			rootDests.remove(name);
			// Once empty, the Dests dictionary is dropped and the field is nulled. A later
			// addDestination then creates a name tree instead of refilling it.
			if (rootDests.size() == 0) {
				catalog.remove(DESTS_KEY);
				rootDests = null;
			}
		}
		
		if (namesDests != null) {
			NameTree.removeName(namesDests, name);
			if (namesDests.size() == 0) {
				PdfDictionary namesMap = (PdfDictionary)catalog.get("Names");
				namesMap.remove(DESTS_KEY);
				namesDests = null;
				// The Names dictionary is removed only when Dests was its last entry.
				if (namesMap.size() == 0) {
					catalog.remove("Names");
				}
			}
		}
		
		// update cache
		if (cachedNames != null) cachedNames.remove(name);
	}
	
	/**
	 * Add a new destination to the list of named destinations.
	 * The given dictionary should contain a Page object in the
	 * D entry as well as the appropriate parameters.
	 * 
	 * The Catalog is needed because it is possible
	 * to add a name when no destinations exist yet.
	 */
	public void addDestination(String name, PdfDictionary destDict, PdfDictionary catalog) throws PDFException {
		// With no store at all, a new name tree is created under Catalog/Names, adding the Names
		// dictionary if needed.
		if (namesDests == null && rootDests == null) {
			// the case where the Dests doc attribute is not present or empty
			PdfDictionary namesMap = (PdfDictionary)catalog.get("Names");
			if (namesMap == null) {
				namesMap = new PdfDictionary();
				catalog.put("Names", namesMap);
			}
			namesDests = new PdfDictionary();
			namesMap.put(DESTS_KEY, namesDests);
		}
		
		// add the name to a name tree
		if (namesDests != null) {
			// The name tree takes new names whenever it exists; the Dests dictionary is used only
			// when there is no tree.
			NameTree.addName(namesDests, name, destDict);
		} else if (rootDests != null) {
			rootDests.put(name, destDict);
		}
		
		// update the cache
		if (cachedNames != null) {
			// The name goes before the first cached entry that compares greater under
			// NameTree.compareKeys, or at the end. For example, adding "b" to [a, c] gives [a, b,
			// c].
			for (int i = 0; i < cachedNames.size(); i++) {
				if (NameTree.compareKeys(new PdfString(name), new PdfString((String)cachedNames.get(i))) < 0) {
					cachedNames.insertElementAt(name, i);
					return;
				}
			}
			
			// if everything is smaller than name, append it to the end
			cachedNames.add(name);
		}
	}
	
	/**
	 * Modify the name of the given destination dictionary.
	 */
	public void renameDestination(String oldName, String newName) throws PDFException {
		// rename the destination in the name tree
		// The value is read before removeName, which drops it from the tree.
		PdfObject destDict = namesDests != null ? NameTree.findName(namesDests, oldName) : null;
		if (destDict != null) {
			NameTree.removeName(namesDests, oldName);
			NameTree.addName(namesDests, newName, destDict);
			
		// or in the name dictionary
		} else if (rootDests != null) {
			// The raw entry is moved under the new key as it is stored.
			PdfObject dest = rootDests.getRaw(oldName);
			rootDests.remove(oldName);
			rootDests.put(newName, dest);
		}
		
		// update cache
		if (cachedNames != null) {
			cachedNames.remove(oldName);
			// Same ordered insertion as in addDestination.
			for (int i = 0; i < cachedNames.size(); i++) {
				if (NameTree.compareKeys(new PdfString(newName), new PdfString(cachedNames.get(i))) < 0) {
					cachedNames.insertElementAt(newName, i);
					return;
				}
			}
			
			// if everything is smaller than name, append it to the end
			cachedNames.add(newName);
		}
	}

	
	//============================================
	// Static utility methods to help 
	//  working with destinations
	//============================================
	/**
	 *	Returns the item at the given index, or null if the array is too short.
	 */
	private static PdfObject getArrayItemOrNull(PdfArray v, int pos) throws PDFException {
		// A short array yields null rather than an error, so missing view parameters fall back to
		// -1.
		if (v.size() > pos) {
			return v.get(pos);
		} 
		return null;
	}
	
	/**
	 * View type codes stored at index 0 of the parseDestinationView result.
	 */
	public final static int XYZ = 0;
	public final static int FIT = 1;
	public final static int FIT_H = 2;
	public final static int FIT_V = 3;
	public final static int FIT_B = 4;
	public final static int FIT_BH = 5;
	public final static int FIT_BV = 6;
	public final static int FIT_R = 7;
	
	/**
	 *	Parses the view information from the given destination array.
	 *	Index 0 of the result is the view type, the remaining indices are
	 *	its parameters, -1 where missing.
	 */
	public static double[] parseDestinationView(PdfArray destArray) throws PDFException {
		// Item 0 is the page, item 1 the view type name, then its parameters.
		PdfObject typeObj = getArrayItemOrNull(destArray, 1);
		
		// A missing or null type is treated as XYZ with left, top and zoom all -1.
		if (typeObj == null || typeObj instanceof PdfNull) {
			return new double[] {XYZ, -1, -1, -1};
		}
		
		String type = typeObj.asString();
		
		if (ColorUtil.isEqual(type, "XYZ")) {
			// XYZ gives left, top and zoom from items 2 to 4. For example, [page /XYZ 0 792] gives
			// {XYZ, 0, 792, -1}.
			return new double[] {XYZ, 
					ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1),
					ColorUtil.toDouble(getArrayItemOrNull(destArray, 3), -1),
					ColorUtil.toDouble(getArrayItemOrNull(destArray, 4), -1)};
		} else if (ColorUtil.isEqual(type, "Fit")) {
			// Fit and FitB take no parameters, so the result has just one element; callers must
			// check the length before reading index 1.
			return new double[] {FIT};
		} else if (ColorUtil.isEqual(type, "FitB")) {
			return new double[] {FIT_B};
		} else if (ColorUtil.isEqual(type, "FitH")) {
			return new double[] {FIT_H, ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1)};
		} else if (ColorUtil.isEqual(type, "FitV")) {
			return new double[] {FIT_V, ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1)};
		} else if (ColorUtil.isEqual(type, "FitBH")) {
			return new double[] {FIT_BH, ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1)};
		} else if (ColorUtil.isEqual(type, "FitBV")) {
			return new double[] {FIT_BV, ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1)};
		} else if (ColorUtil.isEqual(type, "FitR")) {
			// Of [page /FitR left bottom right top], only items 2 and 5 are kept; the last slot is
			// always -1.
			return new double[] {FIT_R, 
					ColorUtil.toDouble(getArrayItemOrNull(destArray, 2), -1),
					ColorUtil.toDouble(getArrayItemOrNull(destArray, 5), -1),
					-1};
		} else {
			// An unrecognised type name falls back to XYZ with no parameters.
			return new double[] {XYZ, -1, -1, -1};
		}
	}
	
	
	/**
	 * Copy the Destination objects from the sourceDoc
	 * to the destination Doc. Put these objects in the /Dests and
	 * /Names/Dests entries with the references remapped.
	 * Duplicate destination names are appended with _n, and the
	 * destinations referencing them in the source document are renamed
	 * so that they point to valid destinations.
	 */
	public static void mergeDestinations(PdfDictionary dstDict, PdfDictionary srcDict, Hashtable<PdfObject, PdfReference> refMapping) throws PDFException {
		// a mapping from any duplicated destination name to appended _n
		Hashtable<String, String> renamedDests = new Hashtable<String, String>();
		
		// copy the Dests dictionary
		PdfDictionary destsDict = (PdfDictionary)srcDict.get(DESTS_KEY);
		// Source Dests entries are added to the target's Dests dictionary, which is created if
		// absent.
		if (destsDict != null) {
			// get the Dests dictionary of the destination document
			PdfDictionary dstDests = (PdfDictionary)dstDict.get(DESTS_KEY);
			
			// if the destination document has no /Dests dict, create one
			if (dstDests == null) {
				dstDests = new PdfDictionary();
				dstDict.put(DESTS_KEY, dstDests);
			}
			
			// copy each name from the source /Dests dict
			Enumeration<String> eDestsDict = destsDict.keys();
			while (eDestsDict.hasMoreElements()) {
				String name = (String)eDestsDict.nextElement();
				PdfObject destObject = destsDict.get(name);
				
				// clone the object and map the references
				if (destObject instanceof PdfArray) {
					// References are remapped on a copy, not on the source entry, so they point at
					// the target document's objects.
					destObject = ((PdfArray)destObject).copy();
					((PdfArray)destObject).remapReferences(refMapping);
				} else if (destObject instanceof PdfDictionary) {
					destObject = ((PdfDictionary)destObject).copy();
					((PdfDictionary)destObject).remapReferences(refMapping);
				}
				
				// determine whether we need to rename the named destination
				if (dstDests.get(name) != null) {
					// On a clash, the source name takes the first free suffixed form. The old and
					// new names are recorded so that links in the source can be rewritten.
					String alternativeName = uniqueDestName(dstDests, name);
					renamedDests.put(name, alternativeName);
					name = alternativeName;
				}
				
				// add the name/destination pair into the merged document
				dstDests.put(name, destObject);
			}
		}
		
		// copy the Names/Dests dictionary
		PdfDictionary namesNode = (PdfDictionary)srcDict.get("Names");
		if (namesNode != null) {
			PdfDictionary otherNamesDests = (PdfDictionary)namesNode.get(DESTS_KEY);
			if (otherNamesDests != null) {
				// get a clone of the Names/Dests of the source document (ref mapped)
				PdfDictionary othersClone = (PdfDictionary)otherNamesDests.copy();
				othersClone.remapReferences(refMapping);
				
				// get or create the Names dictionary of the destination document
				PdfDictionary docNamesNode = (PdfDictionary)dstDict.get("Names");
				if (docNamesNode == null) {
					docNamesNode = new PdfDictionary();
					dstDict.put("Names", docNamesNode);
				}
				
				// add the Dests node to our name dictionary
				PdfDictionary docNamesDests = (PdfDictionary)docNamesNode.get(DESTS_KEY);
				if (docNamesDests == null) {
					docNamesDests = new PdfDictionary();
					docNamesNode.put(DESTS_KEY, docNamesDests);
				}
				
				// Name tree clashes are renamed by NameTree.renameDuplicates, and its old-to-new
				// mapping joins the Dests renames.
				renamedDests.putAll(NameTree.renameDuplicates(docNamesDests, othersClone));
			}
		}
		
		// we only need to replace destinations in pages/outlines that we copied
		// if some destinations are renamed
		if (renamedDests.size() > 0) {
			// The rewrite goes through the source catalog, so its open action, outlines and page
			// annotations are changed in place.
			remapDestinations(srcDict, renamedDests);
		}
	}

	/**
	 * Create a unique name for the proposed name in the given dictionary.
	 * Do this by adding a underscore n to it.
	 */
	private static String uniqueDestName(PdfDictionary nameTree, String proposedName) throws PDFException {
		// Suffixes start at 0. If "Intro" and "Intro_0" are taken, the result is "Intro_1".
		int i = 0;
		String proposedName2 = proposedName + "_" + i;
		
		while (nameTree.get(proposedName2) != null) {
			i++;
			proposedName2 = proposedName + "_" + i;
		}
		
		return proposedName2;
	}

	
	/**
	 * Iterate all go-to links in the open action, outlines and pages and replace
	 * any referenced destinations mapped in dstMap with
	 * the new values. Unmapped destinations remain as-is. 
	 */
	private static void remapDestinations(PdfDictionary srcDict, Hashtable<String, String> dstMap) throws PDFException{
		// open action
		PdfObject oa = srcDict.get(OPEN_ACTION_KEY);
		// An array open action is an explicit destination with no name to rename.
		if (oa != null && oa instanceof PdfDictionary) {
			remapActionChain((PdfDictionary)oa, dstMap);
		}
		
		// iterate any goto actions in the outlines
		PdfDictionary outlines = (PdfDictionary)srcDict.get("Outlines");
		
		if (outlines != null) {
			remapOutlineItems(outlines, dstMap);
		}
		
		PdfDictionary pageTreeRoot = (PdfDictionary)srcDict.get("Pages");
		
		PageTree.visitPages(pageTreeRoot, new PageTree.PageVisitor() {
			@Override
			public void visit(PdfDictionary dict) throws PDFException {
				PdfArray annotList = (PdfArray)dict.get("Annots");
				if (annotList != null) {
					remapAnnotationDests(annotList, dstMap);
				}
				
				PdfDictionary ao = (PdfDictionary)dict.get("AA");
				if (ao != null) {
					// O and C are the page open and close actions; a missing entry comes back as
					// null, which remapActionChain ignores.
					remapActionChain((PdfDictionary)ao.get("O"), dstMap);
					remapActionChain((PdfDictionary)ao.get("C"), dstMap);
				}
			}
		});
	}

	
	/**
	 * Remap the Link and next chain for the annotations.
	 */
	private static void remapAnnotationDests(PdfArray annots, Hashtable<String, String> dstMap) throws PDFException {
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = (PdfDictionary)annots.get(i);
			
			// Only Link annotations carry a Dest entry; any annotation may still have A and AA
			// actions.
			if (((PdfName)annot.get("Subtype")).matches("Link")) {
				remapDestEntry(annot, "Dest", dstMap);
			}
			
			PdfDictionary a = (PdfDictionary)annot.get("A");
			if (a != null) {
				remapActionChain(a, dstMap);
			}

			PdfDictionary aa = (PdfDictionary)annot.get("AA");
			if (aa != null) {
				// The six annotation trigger events, the same set handled in
				// removePageDestinations.
				remapActionChain((PdfDictionary)aa.get("E"), dstMap);
				remapActionChain((PdfDictionary)aa.get("X"), dstMap);
				remapActionChain((PdfDictionary)aa.get("D"), dstMap);
				remapActionChain((PdfDictionary)aa.get("U"), dstMap);
				remapActionChain((PdfDictionary)aa.get("Fo"), dstMap);
				remapActionChain((PdfDictionary)aa.get("Bl"), dstMap);
			}
		}
	}

	
	
	/**
	 * Remap outlines and their next chains
	 */
	private static void remapOutlineItems(PdfDictionary item, Hashtable<String, String> dstMap) throws PDFException {
		// The outline root has no Dest, and remapDestEntry returns when the key is absent.
		remapDestEntry(item, "Dest", dstMap);
		
		PdfDictionary action = (PdfDictionary)item.get("A");
		if (action != null) {
			remapActionChain(action, dstMap);
		}
		
		// Children are reached through First and then the Next siblings, each recursed into. A
		// Next that is neither a dictionary nor null aborts with an exception.
		PdfDictionary child = (PdfDictionary)item.get("First");
		while (child != null) {
			remapOutlineItems(child, dstMap);
			PdfObject next = child.get("Next");
			if (next == null  || next instanceof PdfNull) {
				child = null;
			} else if (!(next instanceof PdfDictionary)){
				throw new PDFException("Invalid bookmark tree.");
			} else {
				child = (PdfDictionary)next;
			}
		}
	}


	/**
	 * Replaces a named destination under the given key using the destination name mapping.
	 */
	private static void remapDestEntry(PdfDictionary item, String destKey, Hashtable<String, String> dstMap) throws PDFException {
		PdfObject dest = item.get(destKey);
		if (dest == null) {
			return;
		}
		
		String n;
		// Only named destinations can be renamed; arrays point at pages directly. The replacement
		// is always written as a string, even when the original was a name.
		if (dest instanceof PdfString || dest instanceof PdfName) {
			if (dest instanceof PdfString) {
				n = ((PdfString)dest).getText();
			} else {
				n = ((PdfName)dest).getName();
			}
			
			if (dstMap.get(n) != null) item.put(destKey, new PdfString(dstMap.get(n)));
		} 
	}
	

	/**
	 * Traverses the action and all of its next actions which might be set. If a GoTo action
	 * is found, its referenced destination is remapped and the new destination is set.
	 */
	private static void remapActionChain(PdfDictionary action, Hashtable<String, String> dstMap) throws PDFException {
		// Null is accepted so that callers can pass missing AA entries directly.
		if (action == null) return;
		
		// if the action is a GoTo, change the named destination
		if (((PdfName)action.get("S")).matches("GoTo")) {
			remapDestEntry(action, "D", dstMap);
		}

		// repeat for the next actions
		PdfObject next = action.get("Next");
		if (next != null) {
			if (next instanceof PdfDictionary) {
				remapActionChain((PdfDictionary)next, dstMap);
			} else if (next instanceof PdfArray) {
				PdfArray arrNext = (PdfArray)next;
				for (int i = 0; i < arrNext.size(); i++) {
					remapActionChain((PdfDictionary)arrNext.get(i), dstMap);
				}
			}
		}
	}

	
	/**
	 * When deleting a page from the document, we must remove the references to
	 * this page in the open action, the Dests tree and the annotations of the pages.
	 */
	public void removePageDestinations(PdfDictionary document, PdfDictionary deletedPage, final PdfDictionary pageIndex, int pageNum) throws PDFException{
		// find Open Action
		PdfObject oa = document.get(OPEN_ACTION_KEY);
		if (oa instanceof PdfArray) {
			// The first item is compared by identity with the deleted page dictionary.
			if (((PdfArray)oa).get(0) == deletedPage) {
				document.remove(OPEN_ACTION_KEY);
			}
		} else if (oa instanceof PdfDictionary) {
			ActionUtil.pruneNextEntry(document, OPEN_ACTION_KEY, (PdfDictionary)oa, deletedPage);
		}
		
		// remove deleted page from Name tree destinations 
		PdfDictionary dstNames = (PdfDictionary)document.get("Names");
		if (dstNames != null) {
			PdfDictionary dstDests = (PdfDictionary)dstNames.get(DESTS_KEY);
			if (dstDests != null) {
				// Name tree entries whose destination starts with the deleted page are removed.
				removeNamesReferences(dstDests, deletedPage);
				cachedNames = null;
			}
		}
		
		// establish a list of Page refs, but remove
		// the one of the deleted page.
		final Set<PdfObject> pageSet = new HashSet<PdfObject>(); 
		// The set holds the dictionaries of all pages but the deleted one, as nullifyUnlistedDest
		// compares the resolved first item. Any destination array whose page is not in it is
		// nulled below.
		PageTree.visitPages(pageIndex, new PageTree.PageVisitor() {
			@Override
			public void visit(PdfDictionary page) throws PDFException {
				pageSet.add(page);
			}
		});
		
		// remove the entry for the deleted page
		pageSet.remove(deletedPage);
		
		PageTree.visitPages(pageIndex, new PageTree.PageVisitor() {
			@Override
			public void visit(PdfDictionary page) throws PDFException {
				// get the annotations of this page
				PdfObject o = page.get("Annots");
				// Pages without an Annots array have nothing to check.
				if (o == null || !(o instanceof PdfArray) ) return;
				
				PdfArray annotations = (PdfArray)o;
				for (int j = 0; j < annotations.size(); j++) {
					// each annotation must be a dictionary
					PdfDictionary annotation = (PdfDictionary)annotations.get(j);
					
					// Link annotation - Dest entry
					if (((PdfName)annotation.get("Subtype")).matches("Link")) {
						nullifyUnlistedDest(annotation, "Dest", pageSet);
					}
					
					// Link annotation - A entry
					nullifyGoToDests(annotation.get("A"), pageSet);
					
					// any AA event dictionary
					PdfDictionary aa = (PdfDictionary)annotation.get("AA");
					if (aa != null) {
						// check the 6 types of additional actions
						nullifyGoToDests(aa.get("E"), pageSet);
						nullifyGoToDests(aa.get("X"), pageSet);
						nullifyGoToDests(aa.get("D"), pageSet);
						nullifyGoToDests(aa.get("U"), pageSet);
						nullifyGoToDests(aa.get("Fo"), pageSet);
						nullifyGoToDests(aa.get("Bl"), pageSet);
					}
				}
			}
		});
	}

	

	/**
	 * Used to remove references to a page object in the name dictionary of /Dests
	 */
	private static void removeNamesReferences(PdfDictionary destName, PdfDictionary delPage) throws PDFException {
		// if it has a name list
		PdfArray nameList = (PdfArray)destName.get("Names");
		if (nameList != null) {
			// look for the object that has delPage as the first entry of its D array
			int checkedDirect = 0;
			// The index advances only when a pair is kept. After a removal, the next pair slides
			// into the same slot: in [k1 v1 k2 v2], if v1 matches, the array becomes [k2 v2] and
			// the index stays 0.
			while (checkedDirect < nameList.size()) {
				// get the value in the /Name array
				PdfObject delObj = null;
				PdfObject valInArr = nameList.get(checkedDirect + 1);
				if (valInArr instanceof PdfArray) {
					delObj = ((PdfArray)valInArr).get(0);
				} else if (valInArr instanceof PdfDictionary) {
					PdfArray possDArr = (PdfArray)((PdfDictionary)valInArr).get(D_KEY);
					if (possDArr != null) delObj = possDArr.get(0);
				}

				// if it was the deleted page, remove name and val
				if (delObj == delPage) {
					nameList.remove(checkedDirect);
					nameList.remove(checkedDirect); // value following key
				} else {
					// else, skip to the next pair
					checkedDirect += 2;
				}
			}
		}
		
		// and recurse through its kids
		PdfArray dKids = (PdfArray)destName.get("Kids");
		if (dKids != null) {
			for (int i = 0; i < dKids.size(); i++) {
				removeNamesReferences((PdfDictionary)dKids.get(i), delPage);				
			}
			return;
		}
	}	
	
}
