package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * NameTreeUtil provides functionality for finding, adding and deleting entries
 * in a name tree, based on the Limits specified in the dictionaries.
 *
 */
public class NameTreeUtil {
	
	public static final String NAMES_KEY = "Names";
	
	private static final String KIDS_KEY = "Kids";
	private static final String LIMITS_KEY = "Limits";
	
	/**
	 * The parent chain records the path from the root during insertion, so a kid that points back
	 * up can be detected.
	 */
	private static class NodeRef {
		private PdfDictionary node;
		private NodeRef parent;
		
		private NodeRef(PdfDictionary node, NodeRef parent) {
			this.node = node;
			this.parent = parent;
		}
		
		private PdfDictionary getNode() {
			return node;
		}
		
		private NodeRef getParent() {
			return parent;
		}
	}
	
	/*
	 * Specifically finds and removes the XFA check script from the
	 * JavaScript name tree of the given names dictionary.
	 * 
	 * The key name is compared case-insensitively: it starts with "!adbe"
	 * and ends with "xfacheck".
	 */
	public static boolean removeXfaCheckScript(PdfDictionary names) throws PDFException {
		PdfObject nameDict = names.get("Names");
		if ((nameDict != null) && (nameDict instanceof PdfDictionary)) {
			PdfObject jsTree = ((PdfDictionary)nameDict).get("JavaScript");
			if ((jsTree != null) && (jsTree instanceof PdfDictionary)) {
				return removeXfaCheckEntry((PdfDictionary)jsTree);
			}
		}
		
		return false;
	}
	
	/*
	 * Finds and removes the XFA check entry from the given name tree node.
	 * 
	 * The key name is compared case-insensitively: it starts with "!adbe"
	 * and ends with "xfacheck".
	 */
	public static boolean removeXfaCheckEntry(final PdfDictionary node) throws PDFException {
		return removeXfaCheckEntry(node, new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	private static boolean removeXfaCheckEntry(final PdfDictionary node, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		// The identity set guards against cyclic Kids references: a node met a second time is
		// skipped.
		if (visited.put(node, Boolean.TRUE) != null) {
			return false;
		}
		
		PdfArray names = (PdfArray)node.get("Names");
		if (names != null) {
			// The Names array alternates key and value. Null keys are skipped, keys are compared
			// in lower case, and only the first match is removed.
			for (int i = 0; i < names.size(); i += 2) {
				PdfObject entryName = names.get(i);
				if (entryName == null) {
					continue;
				}
				
				String enStr = entryName.asString().toLowerCase();
				if(enStr.startsWith("!adbe") && enStr.endsWith("xfacheck")) {
					// Removing at i shifts the value into slot i, so a second remove at i takes
					// the value. It is skipped when the key was the last element.
					names.remove(i);
					if (names.size() > i) {
						//remove the value
						names.remove(i);
					}
					return true;
				}
			}
			
			//didn't find it in this node
			return false;
		}
		
		// A node with a Names array is treated as a leaf. Kids are searched only when there is no
		// Names array.
		PdfArray kids = (PdfArray)node.get(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary)kids.get(i);
				if (removeXfaCheckEntry(kid, visited)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/*
	 * Finds and removes the named entry from the name tree dictionary, if it 
	 * exists.
	 */
	public static boolean removeNamedEntry(final PdfDictionary node, final String name) throws PDFException {
		return removeNamedEntry(node, name, new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	private static boolean removeNamedEntry(final PdfDictionary node, final String name, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		if (visited.put(node, Boolean.TRUE) != null) {
			return false;
		}
		
		PdfString ps = new PdfString(name);
		
		// Limits hold [lowest, highest] by byte order, so a subtree whose range excludes the name
		// is skipped whole.
		PdfArray limits = (PdfArray)node.get(LIMITS_KEY);
		if (limits != null) {
			PdfString lowerLimit = (PdfString)limits.get(0);
			PdfString higherLimit = (PdfString)limits.get(1);
			if ((compareNameStrings(ps, lowerLimit) < 0) || (compareNameStrings(ps, higherLimit) > 0)) {
				return false;
			}
		}
		
		PdfArray names = (PdfArray)node.get(NAMES_KEY);
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfString psName = (PdfString)names.get(i);
				if (ps.sameValue((PdfObject)psName)) {
					// The first remove drops the key and the second drops the value that moved
					// into its slot.
					names.remove(i);
					names.remove(i);
					return true;
				}
			}
			
			//didn't find it in this node
			return false;
		}
		
		PdfArray kids = (PdfArray)node.get(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary)kids.get(i);
				if (removeNamedEntry(kid, name, visited)) {
					return true;
				}
			}
		}
		
		return false;
	}


	/*
	 * Finds and returns the named entry in the name tree dictionary, if it 
	 * exists.
	 */
	public static PdfObject findNamedEntry(final PdfDictionary node, final String name) throws PDFException {
		return findNamedEntry(node, name, new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	private static PdfObject findNamedEntry(final PdfDictionary node, final String name, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		if (visited.put(node, Boolean.TRUE) != null) {
			return null;
		}
		
		PdfString ps = new PdfString(name);
		
		PdfArray limits = (PdfArray)node.get(LIMITS_KEY);
		if (limits != null) {
			PdfString lowerLimit = (PdfString)limits.get(0);
			PdfString higherLimit = (PdfString)limits.get(1);
			if ((compareNameStrings(ps, lowerLimit) < 0) || (compareNameStrings(ps, higherLimit) > 0)) {
				return null;
			}
		}
		
		PdfArray names = (PdfArray)node.get(NAMES_KEY);
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfString psName = (PdfString)names.get(i);
				if (ps.sameValue((PdfObject)psName)) {
					// The value always follows its key.
					return names.get(i+1);
				}
			}
			
			//didn't find it in this node
			return null;
		}
		
		PdfArray kids = (PdfArray)node.get(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary)kids.get(i);
				PdfObject bo = findNamedEntry(kid, name, visited);
				if (bo != null) {
					return bo;
				}
			}
		}
		
		return null;
	}

	/*
	 * Takes a NameTree in the form of a Dictionary, with the specified key/value
	 * format and adds all of the entries to the given name tree, in the proper
	 * position based on the key.
	 * 
	 * The Limits of each node is updated in the merged tree.
	 * 
	 * @return A map of any keys that were changed, with key-> old value, value-> new value
	 */
	public static Hashtable<String, String> mergeNameTrees(PdfDictionary desNames, PdfDictionary srcNames) throws PDFException {
		return mergeNameTrees(desNames, srcNames, new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	private static Hashtable<String, String> mergeNameTrees(PdfDictionary desNames, PdfDictionary srcNames, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		Hashtable<String, String> htTransform = new Hashtable<String, String>();
		// Only source nodes are tracked; the destination is searched fresh for each key.
		if (visited.put(srcNames, Boolean.TRUE) != null) {
			return htTransform;
		}
		
		// Add values first
		PdfArray names = (PdfArray)srcNames.get(NAMES_KEY);
		if (names != null) {
			// A trailing key with no value is ignored.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				PdfString key = (PdfString)names.get(i);
				String sKey = key.getText();
				PdfObject value = (PdfObject)names.get(i+1);
				
				// Check for duplicates
				String sNewKey = sKey;
				int num = 0;
				boolean bDuplicate = false;
				// A key already in the destination gets a suffix _0, _1 and so on until it is
				// unused. If "a" and "a_0" are taken, the entry is stored as "a_1". Every insert
				// starts at the destination root.
				while(findNamedEntry(desNames, sNewKey) != null) {
					bDuplicate = true;
					sNewKey = sKey + "_" + num++;
				}
				
				// Insert node
				insertNamedEntry(new NodeRef(desNames, null), sNewKey, value);
				
				// Save updated key name
				if (bDuplicate) {
					// Only renamed keys are reported, mapping the source key to its new name.
					htTransform.put(sKey, sNewKey);
				}
			}
		}
		
		// Then recurse into kids
		PdfArray kids = (PdfArray)srcNames.get(KIDS_KEY);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary)kids.get(i);
				Hashtable<String, String> referencedNames = mergeNameTrees(desNames, kid, visited);
				// If the same source key is renamed in several kids, the later mapping replaces
				// the earlier one.
				htTransform.putAll(referencedNames);
			}
		}
		
		return htTransform;
	}
	
	/*
	 * Adds the given value to the name dictionary, by inserting it into the appropriate
	 * node based on the key value.  Note that text string comparison is done using
	 * simple byte comparison, not using any locale dependent sorting methods.
	 */
	public static void addNamedEntry(PdfDictionary namedObject, String key, PdfObject value) throws PDFException {
		insertNamedEntry(new NodeRef(namedObject, null), key, value);
	}
	
	/*
	 * Recursively descends the name tree and inserts the entry into the appropriate node, adjusting
	 * the Limits values as needed.
	 */
	private static void insertNamedEntry(NodeRef kidRef, String key, PdfObject value) throws PDFException {
		PdfString psKey = new PdfString(key);
		
		PdfDictionary node = kidRef.getNode();
		PdfArray names = (PdfArray)node.get(NAMES_KEY);
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfString psKeyAt = (PdfString)names.get(i);
				// An equal key keeps its place and only its value is replaced.
				if (compareNameStrings(psKey, psKeyAt) == 0) {
					names.set(i, psKey);
					names.set(i+1, value);
					//replacing the value
					return;
				} else if (compareNameStrings(psKey, psKeyAt) < 0) {
					//insert into this node
					names.insert(psKey, i);
					names.insert(value, i+1);
					
					// Keys stay ascending. An entry placed before the first key becomes the node's
					// new lower limit.
					if (i == 0) {
						//adjust the limits
						PdfArray limits = (PdfArray)node.get(LIMITS_KEY);
						if (limits != null) {
							limits.set(0, psKey);
						}
					}
					return;
				}
			}
			
			//add to the end
			names.add(psKey);
			names.add(value);
		
			// The key is larger than every key here, so it becomes the node's upper limit.
			PdfArray limits = (PdfArray)node.get(LIMITS_KEY);
			if (limits != null) {
				limits.set(1, psKey);
			}
			
			return;
		}
		
		PdfArray kids = (PdfArray)node.get(KIDS_KEY);
		if (kids != null) {
			// Widen this node's Limits so they still cover the key once it lands below.
			PdfArray nodeLimits = (PdfArray)node.get(LIMITS_KEY);
			if (nodeLimits != null) {
				if (compareNameStrings(psKey, (PdfString)nodeLimits.get(0)) < 0) {
					nodeLimits.set(0, psKey);
				} else if (compareNameStrings(psKey, (PdfString)nodeLimits.get(1)) > 0) {
					nodeLimits.set(1, psKey);
				}
			}
			//descend down the tree
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary)kids.get(i);
				
				PdfArray limits = (PdfArray)kid.get(LIMITS_KEY);
				PdfString limit = (PdfString)limits.get(1);
				// Descends into the first kid whose upper limit is at or above the key, so every
				// kid is expected to carry Limits. A kid already on the current path would recurse
				// forever, so the tree is rejected instead.
				if (compareNameStrings(psKey, limit) <= 0) {
					if (isOnPath(kidRef, kid)) {
						throw new PDFException("Invalid name tree.");
					}
					insertNamedEntry(new NodeRef(kid, kidRef), key, value);
					return;
				}
			}
			
			//it goes at the end of the last kids
			PdfDictionary kid = (PdfDictionary)kids.get(kids.size() - 1);
			// A key above every kid's upper limit goes to the last kid, whose leaf then raises its
			// upper limit.
			if (isOnPath(kidRef, kid)) {
				throw new PDFException("Invalid name tree.");
			}
			insertNamedEntry(new NodeRef(kid, kidRef), key, value);
			return;
		}

		// Empty name tree, create first names
		names = new PdfArray();
		// A node with neither Names nor Kids becomes a leaf holding this one entry.
		node.put(NAMES_KEY, names);
		names.add(psKey);
		names.add(value);
		// Limits are written only below the root, since the root of a name tree carries none.
		if (kidRef.getParent() != null) {
			PdfArray limits = new PdfArray();
			limits.add(psKey);
			limits.add(psKey);
			node.put(LIMITS_KEY, limits);
		}
		return;
	}
	
	/*
	 * Returns true if the given node is already on the path from the root to the given reference.
	 */
	private static boolean isOnPath(NodeRef ref, PdfDictionary node) {
		for (NodeRef r = ref; r != null; r = r.getParent()) {
			if (r.getNode() == node) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Compares two name strings byte-by-byte.
	 * 
	 * @return 0 if the names are equal, <0 if name1 < name2, >0 if name1 > name2
	 */
	private static int compareNameStrings(PdfString name1, PdfString name2) {
		// A null name sorts before any other name.
		if ((name1 == null) && (name2 == null)) {
			return 0;
		} else if ((name1 == null) && (name2 != null)) {
			return -1;
		} else if ((name1 != null) && (name2 == null)) {
			return 1;
		}
		
		byte[] name1buf = name1.getBytes();
		byte[] name2buf = name2.getBytes();
		
		if ((name1buf == null) && (name2buf == null)) {
			return 0;
		} else if ((name1buf == null) && (name2buf != null)) {
			return -1;
		} else if ((name1buf != null) && (name2buf == null)) {
			return 1;
		}
		
		int bufLen = Math.min(name1buf.length, name2buf.length);
		for (int i = 0; i < bufLen; i++) {
			// Bytes are compared unsigned, so 0xE9 sorts after 'z'. When one name is a prefix of
			// the other, the shorter sorts first: "ab" before "abc".
			int name1Char = name1buf[i] & 0xFF;
			int name2Char = name2buf[i] & 0xFF;
			if (name1Char < name2Char) {
				return -1;
			} else if (name1Char > name2Char) {
				return 1;
			}
		}
		
		if (name1buf.length < name2buf.length) {
			return -1;
		} else if (name1buf.length > name2buf.length) {
			return 1;
		}
		
		return 0;
	}
}
