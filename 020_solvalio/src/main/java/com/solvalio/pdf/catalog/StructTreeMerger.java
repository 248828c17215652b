package com.solvalio.pdf.catalog;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.xref.CrossRefTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges or strips the structure tree of PDF catalogs. Every method edits the given dictionaries
 * in place and copies source objects through the shared copies table.
 */
public class StructTreeMerger {

	/**
	 * Holds the key and value of an entry in the ID tree.
	 */
	private static class NameEntry implements Comparable<NameEntry> {
		public NameEntry(String key, PdfReference ref) {
			this.key = key;
			this.ref = ref;
		}

		/* The key of the entry in the tree */
		String key;

		/* The value of the entry in the tree */
		PdfReference ref;

		@Override
		public int compareTo(NameEntry ne) {
			// Keys are ordered by String.compareTo, which for ASCII keys is the ASCII order the ID
			// name tree needs.
			return key.compareTo(ne.key);
		}
	}

	/**
	 * Removes the /Pg entries under the source catalog's StructTreeRoot that
	 * point at the given page.
	 * @param srcCat The catalog whose structure tree is scanned
	 * @param page The page whose references are removed
	 * @throws PDFException 
	 */
	public static void copyStructTree(PdfDictionary srcCat, PdfDictionary page) throws PDFException {

		// Only /Pg entries are removed; the page dictionary itself is left unchanged.
		PdfObject structTreeRoot = srcCat.get("StructTreeRoot");

		// A StructTreeRoot that is not a dictionary is ignored, so nothing is removed.
		if (structTreeRoot != null && structTreeRoot instanceof PdfDictionary) {
			PdfDictionary srcTree = (PdfDictionary) structTreeRoot;

			// Get the ref of this page
			PdfReference pageRef = page.getReference();

			// Now recurse through all of the children and remove the page's references
			clearPageRef(srcTree.get("K"), pageRef);
		}
	}

	/**
	 * Removes the /Pg entries under the given catalog's StructTreeRoot whose
	 * value is one of the given page refs.
	 * 
	 * @param srcCat The catalog whose StructTreeRoot possibly refers to some of the
	 *               given pages.
	 * @param pages  The set of page refs whose /Pg entries should be stripped from
	 *               the StructTreeRoot.
	 * @throws PDFException
	 */
	public static void stripPageRefs(PdfDictionary srcCat, Set<PdfReference> pages) throws PDFException {
		PdfObject structTreeRoot = srcCat.get("StructTreeRoot");
		if (structTreeRoot != null && structTreeRoot instanceof PdfDictionary) {
			stripPageRefsFrom(((PdfDictionary) structTreeRoot).get("K"), pages);
		}
	}

	/**
	 * Walk the given struct-tree node and delete any descendant StructElem's /Pg
	 * entry whose value is one of the given set of page refs.
	 * 
	 * @param kidObj The current struct-tree node.
	 * @param pages  The set of page refs being removed.
	 * @throws PDFException
	 */
	private static void stripPageRefsFrom(PdfObject kidObj, Set<PdfReference> pages) throws PDFException {
		// A missing K ends the walk. Kids that are neither arrays nor dictionaries, such as
		// integer MCIDs, are passed over.
		if (kidObj == null) {
			return;
		}

		if (kidObj instanceof PdfArray) {
			PdfArray kids = (PdfArray) kidObj;
			for (int i = 0; i < kids.size(); i++) {
				stripPageRefsFrom(kids.get(i), pages);
			}
		} else if (kidObj instanceof PdfDictionary) {
			PdfDictionary kid = (PdfDictionary) kidObj;
			// getRaw keeps the stored reference, so the set is checked against the reference and
			// not against the resolved page.
			PdfObject pg = kid.getRaw("Pg");
			if (pg instanceof PdfReference && pages.contains(pg)) {
				kid.remove("Pg");
			}
			// The walk goes on into K after a removal, because descendants can carry their own
			// /Pg.
			stripPageRefsFrom(kid.get("K"), pages);
		}
	}

	/**
	 * Recursively clear out all Pg refs that point to a given page.
	 * 
	 * @param kidObj The start pages struct tree object
	 * @param pageRef The page ref object that should be rewritten
	 * @throws PDFException
	 */
	private static void clearPageRef(PdfObject kidObj, PdfReference pageRef) throws PDFException {
		if (kidObj == null) {
			return;
		}

		if (kidObj instanceof PdfArray) {
			PdfArray kids = (PdfArray) kidObj;
			for (int i = 0; i < kids.size(); i++) {
				clearPageRef(kids.get(i), pageRef);
			}
		} else if (kidObj instanceof PdfDictionary) {
			PdfDictionary kid = (PdfDictionary) kidObj;

			// The raw /Pg value is compared as a reference to the page, not as a resolved
			// dictionary.
			if (ColorUtil.isSameReference(kid.getRaw("Pg"), pageRef)) {
				kid.remove("Pg");
			}

			clearPageRef(kid.get("K"), pageRef);
		}
	}

	/**
	 * <p>Imports the structure tree from a source document into a destination document.
	 * Objects from the Catalog are used as seed objects to have the CrossReferenceReader
	 * perform the copies. Copied objects are registered in the copies table
	 * so that duplicates are avoided and references point to the correct objects. </p>
	 * 
	 * @param pages The pages whose StructParent(s) entries, and those of their annotations
	 * and XObjects, are adjusted to the merged ParentTree.
	 * @param srcCat The catalog of the src document to copy the structure tree from
	 * @param dstCat The catalog of the dst document to merge the structure tree into
	 * @param xref The CrossReferenceReader containing the source structure tree
	 * @param copies A table of seed objects and their copies. This table is used to map
	 * objects to their corresponding copies
	 * @throws PDFException 
	 */
	public static void mergeStructTree(PdfArray pages, PdfDictionary srcCat, PdfDictionary dstCat, CrossRefTable xref,
			Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		// Without a source StructTreeRoot nothing changes, not even MarkInfo. With no destination
		// tree the source root is copied whole. Otherwise both trees are joined under one new
		// Document element.
		PdfDictionary dstRoot = null; // The Structure Tree Root of the destination doc
		if (dstCat.get("StructTreeRoot") instanceof PdfDictionary) {
			dstRoot = (PdfDictionary) dstCat.get("StructTreeRoot");
		}

		PdfDictionary srcRoot = null; // The Structure Tree Root of the source doc
		if (srcCat.get("StructTreeRoot") instanceof PdfDictionary) {
			srcRoot = (PdfDictionary) srcCat.get("StructTreeRoot");
		}

		// Exit if there is no structure tree to process
		if (srcRoot == null) {
			return;
		}

		/////////////////////
		// Merge MarkInfo
		/////////////////////
		PdfDictionary dstMarkInfo = (PdfDictionary) dstCat.get("MarkInfo");
		PdfDictionary srcMarkInfo = (PdfDictionary) srcCat.get("MarkInfo");
		if (dstMarkInfo == null) {
			if (srcMarkInfo != null) {
				// Use the source mark info as our mark info
				PdfReference markInfoRef = xref.copyObject(srcMarkInfo.getReference(), srcMarkInfo, copies);
				dstCat.put("MarkInfo", markInfoRef);

				PdfDictionary dstMarkInfoOb = (PdfDictionary) markInfoRef.resolve();
				if (dstMarkInfoOb.get("Marked") != null) {
					// Drop /Marked from the copied dictionary
					dstMarkInfoOb.remove("Marked");
				}
			}
		} else if (srcMarkInfo != null) {
			// Merge in the Struct Tree mark info
			PdfObject marked = dstMarkInfo.get("Marked");
			PdfObject srcMarked = srcMarkInfo.get("Marked");
			// Marked stays true only when both catalogs mark it true. A missing or non-boolean
			// value counts as false.
			if (marked instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) marked).booleanValue()
					&& !(srcMarked instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) srcMarked).booleanValue())) {
				dstMarkInfo.remove("Marked");
			}

			// An entry is always supposed to be present, but we don't have to assume
			PdfObject userProps = dstMarkInfo.get("UserProperties");
			PdfObject srcUserProps = srcMarkInfo.get("UserProperties");
			// UserProperties becomes true when either catalog sets it true.
			if (!(userProps instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) userProps).booleanValue())
					&& srcUserProps instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) srcUserProps).booleanValue()) {
				dstMarkInfo.put("UserProperties", new com.solvalio.pdf.objects.PdfBoolean(true));
			}

			// An entry is always supposed to be present, but we don't have to assume
			PdfObject suspects = dstMarkInfo.get("Suspects");
			PdfObject srcSuspects = srcMarkInfo.get("Suspects");
			// Suspects follows the same either-true rule as UserProperties.
			if (!(suspects instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) suspects).booleanValue())
					&& srcSuspects instanceof com.solvalio.pdf.objects.PdfBoolean && ((com.solvalio.pdf.objects.PdfBoolean) srcSuspects).booleanValue()) {
				dstMarkInfo.put("Suspects", new com.solvalio.pdf.objects.PdfBoolean(true));
			}
		}

		/////////////////////
		// Merge StructTreeRoot
		/////////////////////
		if (dstRoot == null) {
			// Use a copy of the source catalog's structure tree root
			PdfReference structTreeRootRef = xref.copyObject(srcRoot.getReference(), srcRoot, copies);
			// The copied tree keeps its own ParentTree keys, so the pages' StructParent(s) are not
			// remapped in this branch.
			dstCat.put("StructTreeRoot", structTreeRootRef);
		} else {
			PdfObject srcRootKids = srcRoot.get("K");
			// Both K values must be read here, before the put below replaces the destination K.
			PdfObject dstRootKids = dstRoot.get("K");

			// A new Document struct elem holds the kids of both roots
			PdfDictionary newDocElem = new PdfDictionary();
			// Any existing destination K is replaced, so the old top-level elements survive only
			// through dstRootKids.
			dstRoot.putIndirect("K", newDocElem);

			newDocElem.put("S", new PdfName("Document"));
			newDocElem.putIndirect("P", dstRoot);
			PdfArray rootKids = new PdfArray();
			newDocElem.put("K", rootKids);

			// All of the source objects that made it onto the merged struct tree get added
			// to this list. This list is then used to resolve class names after the
			// merge
			List<PdfReference> newObjects = new ArrayList<PdfReference>();

			// Copy the right kids
			collectStructElems(rootKids, srcRootKids, xref, copies, newObjects);
			// Source kids go in first and destination kids second, which puts source elements
			// ahead in the merged Document.
			collectStructElems(rootKids, dstRootKids, xref, copies, new ArrayList<PdfReference>());

			// Build the ID tree
			PdfDictionary idTree = buildIdTree(rootKids);
			// No IDTree is written when no collected element carries an ID.
			if (idTree != null) {
				dstRoot.putIndirect("IDTree", idTree);
			}

			// Merge the ClassMaps if both exist
			mergeClassMap(dstRoot, srcRoot, newObjects, xref, copies);

			// mergeParentTree fills this map, and remapStructParents then reads it, so the two
			// calls must stay in this order.
			Map<Integer, PdfInteger> parentKeyMap = new HashMap<Integer, PdfInteger>();

			// The ParentTree is a map of keys to structElems
			int newNextKey = mergeParentTree(dstRoot, srcRoot, xref, copies, parentKeyMap);

			// Update ParentTreeNextKey
			dstRoot.put("ParentTreeNextKey", new PdfInteger(newNextKey));

			// Update the Struct Parent entries in each page and its annotations			
			remapStructParents(pages, parentKeyMap);

			// Merge RoleMap
			mergeRoleMap(dstRoot, srcRoot, xref, copies);
		}
	}

	/**
	 * <p>Collects a set of StructElem objects to be copied into the out
	 * StructTreeRoots.K array. This expects kidObj to be a StructElem dict or
	 * an array of them. If kidObj has the structure type "Document" the
	 * StructElem will be replaced with its own kids.</p>
	 * 
	 * <p>This method is expected to be called first on the source catalog
	 * object and then on the destination catalog object so that
	 * all non-document struct elems of the source precede the non-document
	 * struct elems of the destination.</p>
	 * 
	 * @param out Array to place the struct elements into
	 * @param kidObj The kids object that contains more kids
	 * @param xref The xref to copy objects into
	 * @param copies Table of seed objects mapping to their deep copies
	 * @param newObjects Collection of StructElem objects whose references
	 * have been copied (ie. struct elems whose ref is added to an array in
	 * the merged struct tree)
	 * @throws PDFException
	 */
	private static void collectStructElems(PdfArray out, PdfObject kidObj,
			CrossRefTable xref, Hashtable<PdfObject, PdfReference> copies, List<PdfReference> newObjects) throws PDFException {
		// Array entries are copied as they are. Only a dictionary with type Document is replaced
		// by its kids, and that is repeated while its K is again a single Document dictionary.
		if (kidObj instanceof PdfArray) {
			// Copy each element of the array
			PdfArray kids = (PdfArray) kidObj;
			for (int i = 0; i < kids.size(); i++) {
				// Each array entry is cast to a container, so every top-level kid must be a
				// dictionary or stream.
				PdfContainer structElem = (PdfContainer) kids.get(i);
				PdfReference structElemCpy = xref.copyObject(structElem.getReference(), structElem, copies);
				out.add(structElemCpy);
				newObjects.add(structElemCpy);
			}
		} else if (kidObj instanceof PdfDictionary) {
			PdfDictionary structElem = (PdfDictionary) kidObj;
			PdfObject type = structElem.get("S");

			// A Document wrapper is dropped, because the new Document element built by the caller
			// takes its place.
			if (ColorUtil.namesEqual(type, "Document")) {
				// We need to replace this struct elem with its kids
				PdfObject structKids = structElem.get("K");
				collectStructElems(out, structKids, xref, copies, newObjects);
			} else {
				PdfReference structElemCpy = xref.copyObject(((PdfDictionary) kidObj).getReference(), kidObj, copies);
				out.add(structElemCpy);
				newObjects.add(structElemCpy);
			}
		}
	}

	/**
	 * Builds the ID Name Tree using the ids from the StructElem.ID. The names
	 * tree is built using ASCII order of its member names. If duplicates are
	 * found the StructElems are assigned new ID values and then resorted.
	 * 
	 * @param elems The collection of StructElems whose ids we will be noting
	 * @return An ID name tree
	 * @throws PDFException
	 */
	private static PdfDictionary buildIdTree(PdfArray elems) throws PDFException {
		// IDs are read from the merged elements, so collisions between the two documents show up
		// here.
		List<NameEntry> ids = new ArrayList<NameEntry>();

		// Collect all of the ID entries
		for (int i = 0; i < elems.size(); i++) {
			collectIds((PdfDictionary) elems.get(i), ids);
		}

		// If there are no names then this is a useless node
		if (ids.size() > 0) {
			// Sort all of the IDs
			Collections.sort(ids);

			// Check for duplicates
			boolean noDups = true;
			// After sorting, equal keys sit next to each other, so comparing neighbours finds any
			// duplicate.
			String lastId = ids.get(0).key;
			for (int i = 1; i < ids.size(); i++) {
				String id = ids.get(i).key;
				if (lastId.equals(id)) {
					noDups = false;
					break;
				}

				lastId = id;
			}

			// If we encountered duplicates then renumber all of the IDs
			if (!noDups) {
				// On any duplicate, every ID is rewritten to its position ("0", "1", ...), not
				// just the colliding ones. These are written back into the elements, and the list
				// is sorted again because string order differs from number order: with 12 entries
				// the order is "0", "1", "10", "11", "2", and so on.
				for (int i = 0; i < ids.size(); i++) {
					NameEntry entry = ids.get(i);
					String key = Integer.toString(i);
					entry.key = key;

					// Update the value in the elem
					((PdfDictionary) entry.ref.resolve()).put("ID", new PdfString(
							key));
				}
				// Resort the IDs
				Collections.sort(ids);
			}

			// Build the ID Tree
			PdfArray names = new PdfArray();
			// Names holds key and value pairs one after the other, for example ["a", ref1, "b",
			// ref2].
			for (int i = 0; i < ids.size(); i++) {
				NameEntry entry = ids.get(i);
				names.add(new PdfString(entry.key));
				names.add(entry.ref);
			}

			// Create an ID tree
			PdfDictionary idTree = new PdfDictionary();
			idTree.put("Names", names);
			return idTree;
		}

		return null;
	}

	/**
	 * Recurses through elems and adds its ID value to the list. Since this is
	 * based on the fetched structure elements and not the merged elements
	 * the ID collisions must be evaluated after the merge to determine if
	 * the tree contains collisions that must be fixed.
	 * 
	 * @param elem The StructElem that possibly has an ID
	 * @param ids A List of NameEntries of objects and their IDs
	 * @throws PDFException
	 */
	private static void collectIds(PdfDictionary elem, List<NameEntry> ids) throws PDFException {
		// If we have an id in this obj, add it to the list
		PdfString idVal = (PdfString) elem.get("ID");
		PdfReference elemRef = elem.getReference();
		// Elements without their own reference are left out, because the name tree value must be
		// an indirect reference.
		if (idVal != null && elemRef != null) {
			String id = idVal.getText();
			ids.add(new NameEntry(id, elemRef));
		}

		// Recurse on this object's kids
		PdfObject kidsObj = elem.get("K");

		if (kidsObj instanceof PdfArray) {
			PdfArray kids = (PdfArray) kidsObj;

			for (int i = 0; i < kids.size(); i++) {
				PdfObject kid = kids.get(i);
				if (kid instanceof PdfDictionary) {
					PdfDictionary kidDict = (PdfDictionary) kid;
					PdfObject type = kidDict.get("Type");
					// A kid without Type is taken as a StructElem. Typed kids of any other type,
					// such as marked-content or object references, are skipped.
					if (type == null || type.nameEquals("StructElem")) {
						collectIds(kidDict, ids);
					}
				}
			}
		} else if (kidsObj instanceof PdfDictionary) {
			PdfDictionary kidDict = (PdfDictionary) kidsObj;
			PdfObject type = kidDict.get("Type");
			if (type == null || type.nameEquals("StructElem")) {
				collectIds(kidDict, ids);
			}
		}
	}

	/**
	 * Merges the ClassMaps together by copying all of the source ClassMap entries
	 * into the destination ClassMap. If any of the keys from the source document
	 * are already in the destination ClassMap then the key is changed and any items
	 * making use of the now translated key in the class map are adjusted.
	 * 
	 * @param dstRoot The destination document's struct tree
	 * @param srcRoot The source document's struct tree
	 * @param newObjects A collection of all of the new objects that
	 * potentially now have class name values
	 * @param xref The xref where objects should be copied into
	 * @param copies A table of seed objects mapping to their deep copies
	 * @throws PDFException
	 */
	private static void mergeClassMap(PdfDictionary dstRoot, PdfDictionary srcRoot, List<PdfReference> newObjects, CrossRefTable xref, Hashtable<PdfObject, PdfReference> copies) throws PDFException {

		// Copy in the source class map entries. Two classes with
		// colliding names get the source class renamed.
		PdfDictionary dstClassMap = (PdfDictionary) dstRoot.get("ClassMap");
		// Both ClassMap entries are cast to dictionaries. If the destination has none, the source
		// map is copied whole and no class names are remapped.
		PdfDictionary srcClassMap = (PdfDictionary) srcRoot.get("ClassMap");

		// If there is no source class map then we won't be making changes
		if (srcClassMap == null) {
			return;
		}

		if (dstClassMap != null) {

			// dupCount is shared by all keys and never reset, so a later collision starts counting
			// from the last prefix used.
			int dupCount = 0;
			Map<String, String> dupMapping = new HashMap<String, String>();
			// Merge the source class map into the destination class map
			Enumeration en = srcClassMap.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();

				// Check if we need to make a change because of a collision
				String dstKey = key;
				// On a collision the source key gets a numeric prefix. For example, "Foo" becomes
				// "0.Foo", or "1.Foo" if "0.Foo" is already taken.
				if (dstClassMap.get(key) != null) {
					// Count to the next available class name with the same suffix
					dstKey = dupCount + "." + key;
					while (dstClassMap.get(dstKey) != null) {
						dupCount++;
						dstKey = dupCount + "." + key;
					}

					dupMapping.put(key, dstKey);

				}

				try {
					PdfContainer classEntry = srcClassMap.getAs(key, PdfContainer.class);

					// Get the ref if the source class entry is an indirect object
					PdfReference srcRef = null;
					// getRaw tells whether the entry is indirect. A direct entry is copied with a
					// null source reference.
					PdfObject tmp = srcClassMap.getRaw(key);
					if (tmp instanceof PdfReference) {
						srcRef = classEntry.getReference();
					}

					PdfReference dstEntry = xref.copyObject(srcRef, classEntry, copies);

					// Add the newly modified entry to the dictionary
					dstClassMap.put(dstKey, dstEntry);
				} catch (ObjectTypeException e) {
					// An entry that is not a container is logged and not copied. Any rename
					// already recorded for its key stays in dupMapping.
					Logger.logException(e);
				}
			}

			// Change the class name references on any objects that use a class
			// name that was renamed.
			for (int i = 0; i < newObjects.size(); i++) {
				// The remap runs over the source elements collected into the merged tree.
				PdfDictionary elem = (PdfDictionary) newObjects.get(i).resolve();
				remapClassNames(elem, dupMapping);
			}
		} else {
			// Use a copy of the source document's class map
			PdfReference classMapRef = xref.copyObject(srcClassMap.getReference(), srcClassMap, copies);
			dstRoot.put("ClassMap", classMapRef);
		}
	}

	/**
	 * Changes the C entry of elem (if it exists) to the new class
	 * name if it exists in the map. The method will be recursively
	 * called for each kid of elem (if it is a dict).
	 * 
	 * @param elem The StructElem whose C entry will be changed
	 * @param dupMapping The mapping from original class name to new class name
	 * @throws PDFException
	 */
	private static void remapClassNames(PdfDictionary elem, Map<String, String> dupMapping) throws PDFException {
		// C can be a single name or an array. Only names listed in dupMapping are replaced, and
		// the walk continues into dictionary kids.
		PdfObject clazz = elem.get("C");

		if (clazz instanceof PdfName) {
			// We have found a possible class entry to change
			String className = ((PdfName) clazz).getName();

			String newClassName = dupMapping.get(className);
			if (newClassName != null) {
				// We need to change our class name
				elem.put("C", new PdfName(newClassName));
			}
		} else if (clazz instanceof PdfArray) {
			// We have an array of classes.
			PdfArray classArr = (PdfArray) clazz;

			for (int i = 0; i < classArr.size(); i++) {
				PdfObject classObj = classArr.get(i);

				// Non-name array members, such as revision numbers after a class name, are left
				// untouched.
				if (classObj instanceof PdfName) {
					// Get the class name from the PdfName
					String className = ((PdfName) classObj).getName();

					// Check if the class name we are using is going to change
					String newClassName = dupMapping.get(className);
					if (newClassName != null) {
						// Our class name needs to change
						classArr.set(i, new PdfName(newClassName));
					}
				}
			}
		}

		// Recurse on any of this object's kids
		PdfObject kidsObj = elem.get("K");
		if (kidsObj instanceof PdfArray) {
			PdfArray kidsArr = (PdfArray) kidsObj;
			// Process each kid dict possibly adjusting their
			// class names as well.
			for (int i = 0; i < kidsArr.size(); i++) {
				PdfObject kidObj = kidsArr.get(i);
				if (kidObj instanceof PdfDictionary) {
					PdfDictionary kid = (PdfDictionary) kidObj;
					remapClassNames(kid, dupMapping);
				}
			}
		} else if (kidsObj instanceof PdfDictionary) {
			// There is only one kid
			PdfDictionary kidsDict = (PdfDictionary) kidsObj;

			// Elements of the kid dict can have their class names changed
			remapClassNames(kidsDict, dupMapping);
		}
	}

	/**
	 * Appends the entries of the source ParentTree to the destination ParentTree
	 * under new keys.
	 * 
	 * @param dstRoot The destination document struct tree
	 * @param srcRoot The source document struct tree
	 * @param xref The xref to put copied objects into
	 * @param copies A table of seed objects mapping to their deep copies
	 * @param parentKeyMap A map used to translate the keys of the source parent tree into
	 * the keys of the destination parent tree
	 * @return The next free key of the destination parent tree
	 * @throws PDFException
	 */
	private static int mergeParentTree(PdfDictionary dstRoot, PdfDictionary srcRoot,
			CrossRefTable xref, Hashtable<PdfObject, PdfReference> copies, Map<Integer, PdfInteger> parentKeyMap) throws PDFException {
		// Source entries are appended after the largest destination key. If the destination Nums
		// ends at key 7, the source keys become 8, 9, ... in tree order, whatever their old values
		// were.
		PdfDictionary dstParentTreeRoot = (PdfDictionary) dstRoot.get("ParentTree");
		if (dstParentTreeRoot == null) {
			// We will have to create dest parent tree
			dstParentTreeRoot = new PdfDictionary();
			dstParentTreeRoot.put("Nums", new PdfArray());
			dstRoot.put("ParentTree", dstParentTreeRoot);
		}

		PdfArray dstPT = null;

		// The next key in our parent tree
		PdfInteger nextKey = null;

		PdfArray nums = null; // The Nums array of the ParentTree
		// With Kids, the source entries go into a new leaf appended after the last subtree, so the
		// existing leaves are not rewritten.
		PdfArray kids = (PdfArray) dstParentTreeRoot.get("Kids"); // The subtree to expand
		if (kids != null) {
			// Add a new subtree after the last one

			if (kids.size() > 0) {
				// Get the end of the last nums array
				PdfDictionary lastSubTree = (PdfDictionary) kids.get(kids.size() - 1);
				PdfArray limits = (PdfArray) lastSubTree.get("Limits");
				// Limits[1] of the last subtree is taken as the largest key in the destination
				// tree.
				nextKey = (PdfInteger) limits.get(1);

				// Add a new subtree and use its nums array
				PdfDictionary newSubTree = new PdfDictionary();
				dstPT = new PdfArray();
				newSubTree.put("Nums", dstPT);

				// The new leaf starts one above that key. Its upper limit is set after the copy
				// loop.
				int free = nextKey.getIntValue() + 1;
				PdfArray newLimits = new PdfArray();
				newLimits.add(new PdfInteger(free));
				newLimits.add(new PdfInteger(free));
				newSubTree.put("Limits", newLimits);

				// From here on, the Limits update at the end applies to the new leaf and not to
				// the root.
				kids.add(newSubTree);

				// The Limits update below applies to the new subtree
				dstParentTreeRoot = newSubTree;
			} else {
				// An empty Kids array gives no last key, so numbering starts at 0.
				nextKey = new PdfInteger(-1);
			}
		} else {
			try {
				dstPT = dstParentTreeRoot.getAs("Nums", PdfArray.class);
			} catch (ObjectTypeException e) {
				Logger.logException(new RuntimeException("illegal Nums entry. Nums wasn't an array"));
			}

			if (dstPT == null) {
				// We need to create a Nums entry
				dstPT = new PdfArray();
				dstParentTreeRoot.put("Nums", dstPT);
			}

			// Get the final largest key
			if (dstPT.size() >= 2) {
				// Nums is a sorted list of key and value pairs, so the second-to-last item is the
				// largest key.
				nextKey = (PdfInteger) dstPT.get(dstPT.size() - 2);
			} else {
				nextKey = new PdfInteger(-1);
			}

		}

		// Write numbers to the nums array
		int freeParentKey = nextKey.intValue();
		// nextKey is the largest key in use; -1 makes the first new key 0.
		freeParentKey++;

		// Get the sources parent trees
		PdfDictionary srcParentTreeRoot = (PdfDictionary) srcRoot.get("ParentTree");
		List<PdfArray> srcNums = new ArrayList<PdfArray>();

		// Collect all of the arrays
		if (srcParentTreeRoot != null) {
			// Leaves are gathered in tree order, so source keys keep their relative order when
			// renumbered.
			collectNums(srcParentTreeRoot, srcNums);
		}

		// Fetch all of the keys
		for (int i = 0; i < srcNums.size(); i++) {
			nums = srcNums.get(i);
			for (int j = 0; j < nums.size(); j += 2) {

				// Get the parent tree key
				PdfObject tmpLocObj = nums.get(j);
				// A pair whose key is not an integer is skipped together with its value, and gets
				// no mapping.
				if (tmpLocObj instanceof PdfInteger) {
					PdfInteger srcLoc = (PdfInteger) tmpLocObj;
					// Create a new key for the dest parent tree and add a mapping to free
					PdfInteger dstLoc = new PdfInteger(freeParentKey++);
					// The map is keyed by the old source key. remapStructParents later uses it to
					// translate the pages' values.
					parentKeyMap.put(srcLoc.intValue(), dstLoc);

					// Copy the value of this entry
					PdfObject obj = nums.getRaw(j + 1);

					PdfObject dstObj = null;
					// Indirect values are copied through the copies table so shared objects map to
					// one copy. Direct containers get their referenced objects copied before they
					// are duplicated.
					if (obj instanceof PdfReference) {
						PdfReference srcObjVR = (PdfReference) obj;
						dstObj = xref.copyObject(
								srcObjVR,
								srcObjVR.resolve(), copies);
					} else if (obj instanceof PdfContainer) {
						xref.importReferences(obj, copies);
						dstObj = ((PdfContainer) obj).copy();
					}

					// Add this entry to the dst parent tree nums
					dstPT.add(dstLoc);
					dstPT.add(dstObj);
				}
			}
		}

		// Modify the limits entry
		PdfArray limits = (PdfArray) dstParentTreeRoot.get("Limits");
		// Only a leaf has Limits. The root Nums case has none to update.
		if (limits != null) {
			limits.set(1, new PdfInteger(freeParentKey - 1));
		}

		// The returned value is one past the last key written, which is what ParentTreeNextKey
		// needs.
		return freeParentKey;
	}

	/**
	 * Recurses through the node, collecting all of the Nums arrays of
	 * a ParentTree
	 * 
	 * @param node The root of the ParentTree
	 * @param numsStore The collection to add Nums arrays into
	 * @throws PDFException 
	 */
	private static void collectNums(PdfDictionary node, List<PdfArray> numsStore) throws PDFException {
		// A node with Nums is a leaf, and its Kids are not searched.
		PdfArray nums = (PdfArray) node.get("Nums");

		// If we found an entry stop looping (it is invalid to
		// put the final node in both Nums and Kids)
		if (nums != null) {
			numsStore.add(nums);
			return;
		}

		PdfArray kids = (PdfArray) node.get("Kids");

		// If we found no kids either, that means we have reached a dead end
		// and should stop looking
		if (kids == null) {
			return;
		}

		// Now recurse on this node's kids
		for (int i = 0; i < kids.size(); i++) {
			// Recurse
			PdfDictionary kid = (PdfDictionary) kids.get(i);
			collectNums(kid, numsStore);
		}
	}

	/**
	 * <p>Changes the StructParent(s) entries of any page using an
	 * entry in our parent tree (because their StructParent(s) was
	 * modified during the ParentTree merge) to use the new key value.
	 * If the key has no mapping then that entry is removed from the
	 * Page, Annotation or XObject dict.</p>
	 * 
	 * @param pages The pages whose entries need to be adjusted
	 * @param parentKeyMap The mapping that defines how to translate source
	 * parent tree keys into dest parent tree keys
	 * @throws PDFException
	 */
	private static void remapStructParents(PdfArray pages, Map<Integer, PdfInteger> parentKeyMap) throws PDFException {
		// XObjects shared between pages by reference are remapped only once. A second pass would
		// translate a key that has already been translated.
		Set<PdfReference> processed = new HashSet<PdfReference>();

		// For each page, check it and all of its annotations for struct parents
		for (int i = 0; i < pages.size(); i++) {
			PdfDictionary page = (PdfDictionary) pages.get(i);

			// Check the page dict's struct parents key
			PdfInteger structParent = (PdfInteger) page.get("StructParents");
			if (structParent != null) {
				// A key missing from the map loses its entry instead of keeping a value that
				// belongs to the old numbering.
				PdfInteger newStructParent = parentKeyMap.get(structParent.intValue());
				if (newStructParent == null) {
					page.remove("StructParents");
				} else {
					page.put("StructParents", newStructParent);
				}
			}

			// Now we need to go through all of this page's annotations
			PdfArray annotations = (PdfArray) page.get("Annots");
			if (annotations != null) {
				for (int j = 0; j < annotations.size(); j++) {
					PdfDictionary annot = (PdfDictionary) annotations.get(j);

					// Process the struct parent
					PdfInteger annotStructParent = (PdfInteger) annot.get("StructParent");
					if (annotStructParent != null) {
						// Get the new StructParent value
						PdfInteger newStructParent = parentKeyMap.get(annotStructParent.intValue());
						if (newStructParent == null) {
							annot.remove("StructParent");
						} else {
							annot.put("StructParent", newStructParent);
						}
					}
				}
			}

			// Now we need to process all of the XObjects of the page for any StructParent entries
			PdfDictionary resources = (PdfDictionary) page.get("Resources");
			if (resources != null) {
				// Only the page's own Resources are searched. Annotation appearance streams are
				// not.
				remapXObjectParents(resources, parentKeyMap, processed);
			}
		}

	}

	/**
	 * Recurses through the XObjects of the resources, adjusting
	 * StructParent(s) entries if they exist.
	 * 
	 * @param resources The resources whose XObjects need a good scrubbing
	 * @param parentKeyMap The ParentTree key mapping
	 * @param processed The XObject references that were already handled
	 * @throws PDFException 
	 */
	private static void remapXObjectParents(PdfDictionary resources, Map<Integer, PdfInteger> parentKeyMap, Set<PdfReference> processed) throws PDFException {
		PdfDictionary xObjDict = (PdfDictionary) resources.get("XObject");
		if (xObjDict != null) {
			Enumeration en = xObjDict.keys();

			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				PdfObject xObjEntry = xObjDict.getRaw(key);

				PdfDictionary xObjStream = null;
				if (xObjEntry instanceof PdfReference) {
					PdfReference xObjStreamEntry = (PdfReference) xObjEntry;

					// A reference seen before is passed over, which also stops cycles through form
					// Resources.
					if (!processed.contains(xObjStreamEntry)) {
						// If we have yet to process this xobject
						// Get the object from the entry object number
						xObjStream = (PdfDictionary) xObjStreamEntry.resolve();
						// Mark the XObject stream as processed
						processed.add(xObjStreamEntry);

					}
				} else if (xObjEntry instanceof PdfDictionary) {
					// Direct XObject dictionaries are not recorded in processed, so each place
					// that holds one remaps it.
					xObjStream = (PdfDictionary) xObjEntry;
				}

				if (xObjStream != null) {
					// We have a StructParent entry (for Tagging XObjects)
					PdfInteger structParent = (PdfInteger) xObjStream.get("StructParent");
					if (structParent != null) {
						PdfInteger newStructParent = parentKeyMap.get(structParent.getValue());
						if (newStructParent == null) {
							xObjStream.remove("StructParent");
						} else {
							xObjStream.put("StructParent", newStructParent);
						}
					}

					// We have a StructParents entry for referencing MCID's in the XObject
					PdfInteger structParents = (PdfInteger) xObjStream.get("StructParents");
					if (structParents != null) {
						PdfInteger newStructParents = parentKeyMap.get(structParents.getValue());
						if (newStructParents == null) {
							xObjStream.remove("StructParents");
						} else {
							xObjStream.put("StructParents", newStructParents);
						}
					}

					PdfDictionary xObjResources = (PdfDictionary) xObjStream.get("Resources");
					if (xObjResources != null) {
						// Form XObjects can nest further XObjects in their own Resources.
						remapXObjectParents(xObjResources, parentKeyMap, processed);
					}
				}
			}
		}
	}

	/**
	 * Merges the RoleMap of the catalogs together. Roles missing from the
	 * destination RoleMap are added; for conflicting roles the destination
	 * value is kept and a message is logged.
	 * 
	 * @param dstRoot The destination document's struct tree
	 * @param srcRoot The source document's struct tree
	 * @param xref The xref to put copied objects into
	 * @param copies A table of seed objects mapping to their deep copies
	 */
	private static void mergeRoleMap(PdfDictionary dstRoot, PdfDictionary srcRoot, CrossRefTable xref, Hashtable<PdfObject, PdfReference> copies) throws PDFException {
		PdfDictionary srcRoleMap = (PdfDictionary) srcRoot.get("RoleMap");

		if (srcRoleMap != null) {
			PdfDictionary dstRoleMap = (PdfDictionary) dstRoot.get("RoleMap");

			// The source's referenced objects are copied first so that the values moved across
			// refer to destination objects.
			if (dstRoleMap != null) {
				// Add all new roles to the Dest role map

				xref.importReferences(srcRoleMap, copies);

				Enumeration en = srcRoleMap.keys();
				while (en.hasMoreElements()) {
					String role = (String) en.nextElement();
					if (dstRoleMap.get(role) == null) {
						// Roles missing from the destination are taken from the source.
						dstRoleMap.put(role, srcRoleMap.get(role));
					} else {
						PdfObject dstRole = dstRoleMap.get(role);
						PdfObject srcRole = srcRoleMap.get(role);

						// On a conflict the destination value is kept, and a differing source
						// value is only logged.
						if (!dstRole.equals(srcRole)) {
							Logger.logMessage("RoleMaps contain conflicting values for role " + role + ". Dest value is " + dstRole + " and Source value is " + srcRole + ". Ignoring source value");
						}
					}
				}
			} else {
				PdfReference dstRoleMapRef = xref.copyObject(srcRoleMap.getReference(), srcRoleMap, copies);
				dstRoot.put("RoleMap", dstRoleMapRef);
			}
		}
	}
}
