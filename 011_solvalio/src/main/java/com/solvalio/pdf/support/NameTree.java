/*
 * Reads and edits PDF name trees stored as nested dictionaries. A leaf node holds a flat Names
 * array of alternating key and value entries, an inner node holds Kids, and nodes may carry a
 * two-element Limits array with the lowest and highest key below them. Lookup and removal recurse
 * from a given node and use Limits to skip subtrees that cannot hold the key. Insertion instead
 * uses each kid's upper limit to pick where to descend. All of them order keys with compareKeys.
 * renameDuplicates merges one tree into another by probing with findName and then inserting
 * through insertIntoNode.
 */
package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Hashtable;
import java.util.Vector;

public class NameTree {

	/**
	 * Looks only at the JavaScript subtree of this dictionary's Names entry, and returns false
	 * when either entry is missing or is not a dictionary.
	 */
	public static boolean removeXfaCheckScript(PdfDictionary pd) throws PDFException {
		PdfObject pn = pd.get("Names");
		if (pn != null && pn instanceof PdfDictionary) {
			PdfObject pjs = ((PdfDictionary) pn).get("JavaScript");
			if (pjs != null && pjs instanceof PdfDictionary) {
				return removeXfaCheckEntry((PdfDictionary) pjs);
			}
		}
		return false;
	}

	/**
	 * Recursively finds and removes the first entry whose name starts with
	 * "!adbe" and ends with "xfacheck" (ignoring case).
	 */
	public static boolean removeXfaCheckEntry(PdfDictionary pd) throws PDFException {
		// A node that has a Names array is treated as a leaf; Kids is searched only when Names is
		// absent. Only the first match is removed, and Limits are left as they were.
		PdfArray pNames = (PdfArray) pd.get("Names");
		if (pNames != null) {
			for (int i = 0; i < pNames.size(); i += 2) {
				PdfObject po = pNames.get(i);
				if (po != null) {
					String sName = po.asString().toLowerCase();

					if (sName.startsWith("!adbe") && sName.endsWith("xfacheck")) {
						pNames.remove(i); // name
						// Guards against an odd-length Names array whose last key has no value
						// after it.
						if (pNames.size() > i) {
							pNames.remove(i); // value
						}
						return true;
					}
				}
			}
		}
		// if it was not a node of the form "{Names...}", it must be "{Kids...}".
		else {
			PdfArray pa = (PdfArray) pd.get("Kids");
			if (pa != null) {
				for (int i = 0; i < pa.size(); i++) {
					if (removeXfaCheckEntry((PdfDictionary) pa.get(i))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean removeName(PdfDictionary root, String name) throws PDFException {
		PdfString nameKey = new PdfString(name);
		// A key outside [lower, upper] cannot be in this subtree, so the search stops without
		// descending.
		PdfArray limits = (PdfArray) root.get("Limits");
		if (limits != null) {
			PdfString lowerLimit = (PdfString) limits.get(0);
			PdfString upperLimit = (PdfString) limits.get(1);
			if (compareKeys(nameKey, lowerLimit) < 0 || compareKeys(nameKey, upperLimit) > 0) {
				return false;
			}
		}
		PdfArray names = (PdfArray) root.get("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				if (nameKey.sameValue((PdfString) names.get(i))) {
					// Removing twice at the same index drops the key and then the value that
					// shifted into its slot.
					names.remove(i);
					names.remove(i);

					// Example: with Names [a,1,b,2,c,3], removing c at i=4 leaves a size of 4, so
					// i equals the size and the upper limit becomes names.get(2), which is b.
					// Removing a at i=0 makes the lower limit b.
					if (names.size() == 0) {
						root.remove("Names");
						if (limits != null) {
							root.remove("Limits");
						}
					} else if (limits != null && i == 0) {
						// nameKey was the lowest key
						limits.set(0, names.get(0));
					} else if (limits != null && i == names.size()) {
						// nameKey was the highest key
						limits.set(1, names.get(i - 2));
					}

					return true;
				}
			}
		} else {
			PdfArray kids = (PdfArray) root.get("Kids");
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					PdfDictionary kid = (PdfDictionary) kids.get(i);
					if (removeName(kid, name)) {
						// A kid that has lost all of its entries, including its Names and Limits,
						// is dropped from Kids.
						if (kid.size() == 0) {
							kids.remove(i);
						}
						// This node's bounds are only adjusted when the removed key equalled one
						// of them; the new bound is taken from the first or last remaining kid's
						// Limits.
						if (kids.size() == 0) {
							root.remove("Kids");
							if (limits != null) {
								root.remove("Limits");
							}
						} else if (limits != null && i == 0 && compareKeys(nameKey, (PdfString) limits.get(0)) == 0) {
							limits.set(0, ((PdfArray) ((PdfDictionary) kids.get(0)).get("Limits")).get(0));
						} else if (limits != null && i >= kids.size() - 1 && compareKeys(nameKey, (PdfString) limits.get(1)) == 0) {
							PdfArray lastKidLimits = (PdfArray) ((PdfDictionary) kids.get(kids.size() - 1)).get("Limits");
							limits.set(1, lastKidLimits.get(1));
						}

						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Prunes by Limits the same way removeName does, and returns the first value found in a
	 * depth-first walk, or null.
	 */
	public static PdfObject findName(PdfDictionary root, String name) throws PDFException {
		PdfString nameKey = new PdfString(name);
		PdfArray limits = (PdfArray) root.get("Limits");
		if (limits != null) {
			PdfString lowerLimit = (PdfString) limits.get(0);
			PdfString upperLimit = (PdfString) limits.get(1);
			if (compareKeys(nameKey, lowerLimit) < 0 || compareKeys(nameKey, upperLimit) > 0) {
				return null;
			}
		}
		PdfArray names = (PdfArray) root.get("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				if (nameKey.sameValue((PdfString) names.get(i))) {
					return names.get(i + 1);
				}
			}
		} else {
			PdfArray kids = (PdfArray) root.get("Kids");
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					PdfObject ret = findName((PdfDictionary) kids.get(i), name);
					if (ret != null) {
						return ret;
					}
				}
			}
		}
		return null;
	}

	public static Hashtable<String, String> renameDuplicates(PdfDictionary destinationTree, PdfDictionary sourceTree)
			throws PDFException {
		return renameDuplicates(destinationTree, sourceTree, true);
	}

	public static Hashtable<String, String> renameDuplicates(PdfDictionary destinationTree, PdfDictionary sourceTree,
			boolean createNewObjects) throws PDFException {
		// Holds an entry only for keys that had to be renamed, mapping the original key to the key
		// actually used.
		Hashtable<String, String> renamings = new Hashtable<String, String>();

		PdfArray sourceNames = (PdfArray) sourceTree.get("Names");
		if (sourceNames != null) {
			for (int i = 0; i + 1 < sourceNames.size(); i += 2) {
				String nameString = ((PdfString) sourceNames.get(i)).getText();
				PdfObject value = sourceNames.get(i + 1);
				int renameIndex = 0;
				String checkName = nameString;

				boolean renamed = false;
				// Tries the key itself, then key_0, key_1 and so on. Example: if x and x_0 already
				// exist, the value goes in as x_1 and the map records x to x_1.
				while (true) {
					PdfObject ret = findName(destinationTree, checkName);
					if (ret == null) {
						// When createNewObjects is false, the destination is left untouched and
						// the source array's key is rewritten in place instead.
						if (createNewObjects) {
							insertIntoNode(new NodeChain(destinationTree, null), checkName, value);
						} else {
							sourceNames.set(i, new PdfString(checkName));
						}

						if (renamed) {
							renamings.put(nameString, checkName);
						}
						break;
					}
					checkName = nameString + "_" + renameIndex;
					renameIndex++;
					renamed = true;
				}
			}
		}

		// Kid results are merged in with putAll, so a later renaming of the same original key
		// overwrites an earlier one.
		PdfArray kids = (PdfArray) sourceTree.get("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				renamings.putAll(renameDuplicates(destinationTree, (PdfDictionary) kids.get(i), createNewObjects));
			}
		}
		return renamings;
	}

	public static void addName(PdfDictionary root, String name, PdfObject value) throws PDFException {
		insertIntoNode(new NodeChain(root, null), name, value);
	}

	/**
	 * Keeps each leaf's keys in ascending order. An equal key has its value replaced, and a new
	 * key goes before the first larger key or is appended at the end.
	 */
	private static void insertIntoNode(NodeChain rootChain, String name, PdfObject value) throws PDFException {
		PdfString nameKey = new PdfString(name);
		PdfDictionary root = rootChain.getNode();
		PdfArray names = (PdfArray) root.get("Names");
		if (names != null) {
			for (int i = 0; i < names.size(); i += 2) {
				PdfString curName = (PdfString) names.get(i);
				if (compareKeys(nameKey, curName) == 0) {
					names.set(i, nameKey);
					names.set(i + 1, value);
					return;
				} else if (compareKeys(nameKey, curName) < 0) {
					names.insert(nameKey, i);
					names.insert(value, i + 1);
					// Inserting at the front makes the new key this leaf's lowest, so the lower
					// limit follows it.
					if (i == 0) {
						PdfArray limits = (PdfArray) root.get("Limits");
						if (limits != null) {
							limits.set(0, nameKey);
						}
					}
					return;
				}
			}
			names.add(nameKey);
			names.add(value);
			PdfArray limits = (PdfArray) root.get("Limits");
			if (limits != null) {
				limits.set(1, nameKey);
			}
		} else {
			PdfArray kids = (PdfArray) root.get("Kids");
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					PdfDictionary kid = (PdfDictionary) kids.get(i);
					// Descends into the first kid whose upper limit is not below the key, then
					// widens this node's lower limit if the key is now smaller.
					if (compareKeys(nameKey, (PdfString) ((PdfArray) kid.get("Limits")).get(1)) <= 0) {
						insertIntoNode(new NodeChain(kid, rootChain), name, value);

						PdfArray limits = (PdfArray) root.get("Limits");
						if (limits != null) {
							if (compareKeys(nameKey, (PdfString) limits.get(0)) < 0) {
								limits.set(0, nameKey);
							}
						}
						return;
					}
				}
				// A key larger than every kid's upper limit goes into the last kid, and this
				// node's upper limit is raised to that key.
				PdfDictionary lastKid = (PdfDictionary) kids.get(kids.size() - 1);
				insertIntoNode(new NodeChain(lastKid, rootChain), name, value);
				PdfArray limits = (PdfArray) root.get("Limits");
				if (limits != null) {
					limits.set(1, nameKey);
				}
				return;
			} else {
				// A node with neither Names nor Kids becomes a leaf holding just this pair.
				PdfArray newNames = new PdfArray();
				root.put("Names", newNames);
				newNames.add(nameKey);
				newNames.add(value);

				// only non-root nodes carry Limits
				if (rootChain.getParent() != null) {
					PdfArray newLimits = new PdfArray();
					newLimits.add(nameKey);
					newLimits.add(nameKey);
					root.put("Limits", newLimits);
				}
			}
		}
	}

	/**
	 * Null strings and null byte arrays sort first. Bytes are compared unsigned, so 0x80 sorts
	 * after 0x7F, and on a shared prefix the shorter key sorts first: "ab" compared with "abc"
	 * gives -1.
	 */
	public static int compareKeys(PdfString left, PdfString right) {
		if (left == null && right == null) {
			return 0;
		}
		if (left == null && right != null) {
			return -1;
		}
		if (left != null && right == null) {
			return 1;
		}
		byte[] lBytes = left.getBytes();
		byte[] rBytes = right.getBytes();
		if (lBytes == null && rBytes == null) {
			return 0;
		}
		if (lBytes == null && rBytes != null) {
			return -1;
		}
		if (lBytes != null && rBytes == null) {
			return 1;
		}

		int nBytes = Math.min(lBytes.length, rBytes.length);
		for (int i = 0; i < nBytes; i++) {
			int lb = lBytes[i];
			int rb = rBytes[i];
			lb &= 0x00FF;
			rb &= 0x00FF;
			if (lb < rb) {
				return -1;
			}
			if (lb > rb) {
				return 1;
			}
		}
		if (lBytes.length < rBytes.length) {
			return -1;
		}
		if (lBytes.length > rBytes.length) {
			return 1;
		}
		return 0;
	}

	/**
	 * Recursively adds the names of the tree rooted at pn to namesT.
	 */
	public static void collectNames(Vector<String> namesT, PdfDictionary pn) throws PDFException {

		PdfArray pa = (PdfArray) pn.get("Names");
		if (pa != null && pa.size() > 0) {
			// The bound size - 1 skips a trailing key that has no value. Keys are appended
			// depth-first, leaf keys before those of the kids.
			for (int nI = 0; nI < pa.size() - 1; nI += 2) {
				namesT.add(pa.get(nI).asString());
			}
		}
		pa = (PdfArray) pn.get("Kids");
		if (pa != null && pa.size() > 0) {
			for (int nI = 0; nI < pa.size(); nI++) {
				collectNames(namesT, (PdfDictionary) pa.get(nI));
			}
		}
	}

	/**
	 * Links each visited node to its parent during insertion; only a null parent is checked, to
	 * tell the root apart when deciding whether a new leaf gets Limits.
	 */
	private static class NodeChain {
		private PdfDictionary node;
		private NodeChain parent;

		private NodeChain(PdfDictionary dict, NodeChain parent) {
			this.node = dict;
			this.parent = parent;
		}

		private PdfDictionary getNode() {
			return node;
		}

		private NodeChain getParent() {
			return parent;
		}
	}
}
