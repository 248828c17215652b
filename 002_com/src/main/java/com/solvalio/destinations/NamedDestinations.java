/*
 * Builds lookup tables from a PDF catalog that turn explicit, dictionary and named destinations
 * into page numbers plus view parameters. It also provides static helpers that rewrite
 * destinations when documents are merged or a page is removed. The constructor numbers every leaf
 * page first, then fills the Dests-dictionary table, then the name-tree table; resolveDest reads
 * all three. The merge path copies source destinations into a target catalog and renames clashing
 * names, then walks the source's open action, outlines and page annotations to point them at the
 * new names. Removal walks the open action, the name tree and the link annotations, and deletes or
 * nulls entries aimed at one page.
 */
package com.solvalio.destinations;

import com.solvalio.document.Destination;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.support.NameTree;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class NamedDestinations {

	/**
	 * Maps each page reference found in a Kids array to its 1-based page number; lookups use the
	 * raw, unresolved first element of a destination array.
	 */
	private Hashtable pageIndices = new Hashtable();
	/**
	 * Destinations from the catalog's Dests dictionary, keyed by dictionary key; only entries that
	 * resolve to a numbered page are stored.
	 */
	private Hashtable destinations = new Hashtable();
	/**
	 * Destinations from the Names/Dests name tree, keyed by the key string's text; resolveDest
	 * consults this table after the Dests table.
	 */
	private Hashtable nameDestinations = new Hashtable();

	private static final String destKey = "D";
	private static final String destsKey = "Dests";
	private static final String namesKey = "Names";
	private static final String kidsKey = "Kids";
	private static final String openActionKey = "OpenAction";

	// Possible modes for destinations
	public static final int MODE_XYZ = 0;
	/**
	 * These values become element 0 of the double array returned by parseDestArray, so callers
	 * compare that element against them.
	 */
	public static final int MODE_FIT = 1;
	public static final int MODE_FIT_H = 2;
	public static final int MODE_FIT_V = 3;
	public static final int MODE_FIT_B = 4;
	public static final int MODE_FIT_BH = 5;
	public static final int MODE_FIT_BV = 6;

	/**
	 * Order matters: page numbers must exist before any destination is resolved, and Dests entries
	 * are collected before the name tree so a named value inside the tree can fall back to them. A
	 * catalog without Pages leaves no page numbers, so every explicit destination then resolves to
	 * null.
	 */
	public NamedDestinations(PdfDictionary catalog) throws PDFException {

		PdfDictionary pages = (PdfDictionary) catalog.get("Pages");

		if (pages != null)
			assignPageIndices(pages, 1);

		collectDests(catalog);

		PdfDictionary names = (PdfDictionary) catalog.get(namesKey);

		if (names != null) {
			PdfDictionary ndests = (PdfDictionary) names.get(destsKey);
			if (ndests != null)
				collectNameTree(ndests);
		}
	}

	/**
	 * Returns null for anything but a reference, so a destination naming its page by direct
	 * dictionary or by integer is not resolved.
	 */
	private Integer pageIndexOf(PdfObject obj) {
		Integer idx = null;

		if (obj instanceof PdfReference) {
			idx = (Integer) pageIndices.get(obj);
		}
		return idx;
	}

	/**
	 * Entries that do not resolve, such as ones aimed at unnumbered pages, are dropped without
	 * notice.
	 */
	private void collectDests(PdfDictionary catalog) throws PDFException {
		PdfDictionary dests = (PdfDictionary) catalog.get(destsKey);
		if (dests != null) {
			for (Enumeration ek = dests.keys(); ek.hasMoreElements();) {
				String key = (String) ek.nextElement();
				Destination dest = resolveDest(dests.get(key));
				if (dest != null)
					destinations.put(key, dest);
			}
		}
	}

	/**
	 * Collects destinations through the name tree.
	 * 
	 * @param node
	 *            - name tree node, reached from the Names dictionary through
	 *            the Dests key.
	 */
	private void collectNameTree(PdfDictionary node) throws PDFException {
		collectNameTree(node, new HashSet());
	}

	/**
	 * The visited set of node identities stops cycles or shared kids from being walked twice.
	 */
	private void collectNameTree(PdfDictionary node, Set visited) throws PDFException {
		if (!visited.add(node.identity()))
			return;

		PdfArray names = (PdfArray) node.get(namesKey);

		if (names != null) {
			// Names holds alternating key/value entries: [(a) dest (b) dest] gives pairs at
			// indices 0-1 and 2-3; a pair with a null key or an unresolvable value is skipped.
			for (int i = 0; i < names.size(); i += 2) {
				PdfString key = (PdfString) names.get(i);
				Destination dest = resolveDest(names.get(i + 1));
				if (key != null && dest != null)
					nameDestinations.put(key.getText(), dest);
			}
		}

		PdfArray kids = (PdfArray) node.get(kidsKey);

		if (kids != null) {
			for (int i = 0; i < kids.size(); i++)
				collectNameTree((PdfDictionary) kids.get(i), visited);
		}
	}

	/**
	 * Arrays, and dictionaries carrying a D array, resolve through the page reference in element
	 * 0. Strings and names are looked up by text in the Dests table, then in the name tree. Any
	 * other type, or a page with no number, returns null.
	 */
	public Destination resolveDest(PdfObject obj) throws PDFException {
		if (obj instanceof PdfArray) {
			PdfArray dest = (PdfArray) obj;
			Integer idx = pageIndexOf(dest.getRaw(0));
			if (idx != null)
				return new Destination(idx, parseDestArray(dest));
		} else if (obj instanceof PdfDictionary) {
			PdfArray dest = (PdfArray) ((PdfDictionary) obj).get(destKey);
			if (dest != null) {
				Integer idx = pageIndexOf(dest.getRaw(0));
				if (idx != null)
					return new Destination(idx, parseDestArray(dest));
			}

		} else if (obj instanceof PdfString || obj instanceof PdfName) {
			Destination res = (Destination) destinations.get(obj.asString());
			if (res == null)
				res = (Destination) nameDestinations.get(obj.asString());
			return res;
		}
		return null;
	}

	/**
	 * Parse Destination Array element of a GoTo Action Dictionary
	 */
	public double[] parseDestArray(PdfArray dest) throws PDFException {

		// Only arrays of 2, 3 or 5 entries with a recognized mode name give a result; other sizes
		// leave mode at -1 and reach the final null. The result is the mode followed by its
		// parameters: Fit/FitB give [mode], FitH/FitBH give [mode, left], FitV/FitBV give [mode,
		// top], and XYZ gives [mode, top, left, zoom]. For example, [page /Fit] gives {1.0}.
		int mode = -1;
		int top = -1;
		int left = -1;
		double zoom = -1;
		Rectangle2D crop = null;
		int angle = 0;

		// page dictionary for the page boxes and rotation
		PdfObject dict = dest.get(0);

		// CropBox is preferred; MediaBox is the fallback when CropBox is absent.
		if (dict instanceof PdfDictionary) {
			PdfDictionary page = (PdfDictionary) dict;
			crop = PdfConverter.toRectangle((PdfArray) page.get("CropBox"));

			if (crop == null)
				crop = PdfConverter.toRectangle((PdfArray) page.get("MediaBox"));

			angle = ColorUtil.toInt(page.get("Rotate"));
		}

		if (dest.size() == 2) {
			// 2 element destination with fit mode
			PdfObject modeObj = dest.get(1);

			if (modeObj == null || !(modeObj instanceof PdfName))
				return null;

			PdfName modeName = (PdfName) modeObj;

			if (modeName.getName().equals("Fit"))
				mode = MODE_FIT;
			else if (modeName.getName().equals("FitB"))
				mode = MODE_FIT_B;
			else
				return null;
		} else if (dest.size() == 3) {
			// 3 element destination with fit mode

			PdfObject oCoord = dest.get(2);
			PdfInteger iCoord = null;

			// A coordinate that is not an integer, such as a real or a missing entry, leaves the
			// coordinate at -1.
			if (oCoord != null && oCoord instanceof PdfInteger)
				iCoord = (PdfInteger) oCoord;

			oCoord = dest.get(1);

			if (oCoord != null && oCoord instanceof PdfName) {
				PdfName name = (PdfName) oCoord;
				if (name.getName().equals("FitH")) {
					mode = MODE_FIT_H;
					if (iCoord != null)
						left = iCoord.intValue();
				} else if (name.getName().equals("FitV")) {
					mode = MODE_FIT_V;
					if (iCoord != null)
						top = iCoord.intValue();
				} else if (name.getName().equals("FitBH")) {
					mode = MODE_FIT_BH;
					if (iCoord != null)
						left = iCoord.intValue();
				} else if (name.getName().equals("FitBV")) {
					mode = MODE_FIT_BV;
					if (iCoord != null)
						top = iCoord.intValue();
				} else
					return null;
			} else
				return null;
		} else if (dest.size() == 5) {
			// Regular destination with XYZ coordinates
			PdfObject modeObj = dest.get(1);

			if (modeObj == null || !(modeObj instanceof PdfName))
				return null;

			PdfName modeName = (PdfName) modeObj;

			if (modeName.getName().equals("XYZ")) {
				mode = MODE_XYZ;

				// getting top of window in page
				PdfObject coord = dest.get(2);

				// For XYZ, index 2 fills top, index 3 fills left and index 4 fills zoom; an absent
				// entry keeps -1.
				if (coord != null)
					top = coord.intValue();

				// getting left of window in page
				coord = dest.get(3);

				if (coord != null)
					left = coord.intValue();

				coord = dest.get(4);

				if (coord != null)
					zoom = coord.doubleValue();
			} else
				return null;
		}

		if (crop != null) {
			while (angle < 0)
				angle += 360;
			if (angle % 360 == 0) {
				left = (int) crop.getMaxY() - left;
			} else if (angle % 270 == 0) {
				left = (int) crop.getMaxX() - left;
			} else if (angle % 180 == 0) {
				left -= (int) crop.getMinY();
			} else if (angle % 90 == 0) {
				left -= (int) crop.getMinX();
			}
		}

		if (mode == MODE_FIT || mode == MODE_FIT_B) {
			return new double[] { mode };
		} else if (mode == MODE_FIT_H || mode == MODE_FIT_BH) {
			return new double[] { mode, left };
		} else if (mode == MODE_FIT_V || mode == MODE_FIT_BV) {
			return new double[] { mode, top };
		} else if (mode == MODE_XYZ) {
			return new double[] { mode, top, left, zoom };
		}

		return null;
	}

	/**
	 * assignPageIndices
	 * 
	 * Assign page indexes to all page objects in the tree.
	 * 
	 * @param node
	 *            PdfDictionary pages dictionary.
	 * @param pageIdx
	 *            Incremental page index.
	 * @return the next free page index
	 */
	private int assignPageIndices(PdfDictionary node, int pageIdx)
			throws PDFException {
		return assignPageIndices(node, pageIdx, new HashSet());
	}

	/**
	 * Example: Kids [leaf, Pages{leaf, leaf}, leaf] numbers the leaves 1, 2, 3 and 4, and returns
	 * 5.
	 */
	private int assignPageIndices(PdfDictionary node, int pageIdx, Set visited)
			throws PDFException {
		// A node that was already seen returns the index unchanged, so a looping tree cannot count
		// pages twice.
		if (!visited.add(node.identity()))
			return pageIdx;

		PdfArray kids = (PdfArray) node.get(kidsKey);
		for (int i = 0; i < kids.size(); i++) {
			PdfObject kidObj = kids.getRaw(i);

			// Kids entries that are not references are skipped and get no number.
			if (kidObj instanceof PdfReference) {
				PdfDictionary kid = (PdfDictionary) kidObj.resolve();

				if (PageTree.nodeType(kid) == "Pages")
					pageIdx = assignPageIndices(kid, pageIdx, visited);
				else {
					pageIndices.put(kidObj, new Integer(pageIdx++));
				}
			}
		}
		return pageIdx;
	}

	/**
	 * Copies the Dests dictionary and the Names/Dests tree of src into dest, rewriting page
	 * references through pageMap. Name clashes are renamed and recorded old-to-new in destsMap.
	 * That map then rewrites references inside src itself, so its links and bookmarks match the
	 * merged names.
	 */
	public static void mergeDests(PdfDictionary dest, PdfDictionary src,
			Hashtable pageMap) throws PDFException {
		// Merge / Rename src dests
		Hashtable destsMap = new Hashtable();

		PdfDictionary sdests = (PdfDictionary) src.get(destsKey);

		if (sdests != null) {
			PdfDictionary ndests = (PdfDictionary) dest.get(destsKey);

			if (ndests == null) {
				ndests = new PdfDictionary();
				dest.put(destsKey, ndests);
			}

			for (Enumeration e = sdests.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				PdfObject dObj = sdests.get(key);

				// Arrays and dictionaries are remapped through pageMap before insertion; values of
				// any other type are stored unchanged.
				if (dObj instanceof PdfArray) {
					dObj = ((PdfArray) dObj).copy();
					((PdfArray) dObj).remapReferences(pageMap);
				} else if (dObj instanceof PdfDictionary) {
					dObj = ((PdfDictionary) dObj).copy();
					((PdfDictionary) dObj).remapReferences(pageMap);
				}

				// A key already present in the target is stored under a fresh name from uniqueKey,
				// for example intro becomes intro_0.
				if (ndests.get(key) != null) {
					String newKey = uniqueKey(ndests, key);
					destsMap.put(key, newKey);
					key = newKey;
				}
				ndests.put(key, dObj);
			}
		}

		PdfDictionary names = (PdfDictionary) src.get(namesKey);
		if (names != null) {
			PdfDictionary daux = (PdfDictionary) names.get(destsKey);
			if (daux != null) {
				daux = (PdfDictionary) daux.copy();
				daux.remapReferences(pageMap);
				PdfDictionary ndests = (PdfDictionary) dest.get(namesKey);
				if (ndests == null) {
					ndests = new PdfDictionary();
					dest.put(namesKey, ndests);
				}
				PdfDictionary cdests = (PdfDictionary) ndests.get(destsKey);
				if (cdests == null) {
					cdests = new PdfDictionary();
					ndests.put(destsKey, cdests);
				}
				// Renames returned by NameTree.renameDuplicates join the same map, so dictionary
				// and tree renames are applied in one pass.
				destsMap.putAll(NameTree.renameDuplicates(cdests, daux));
			}
		}

		// Remapa destinos del documento necesario
		if (destsMap.size() > 0) {
			remapDocument(src, destsMap);
		}
	}

	/**
	 * Always appends a suffix, starting at _0; if intro_0 is also taken, the result is intro_1.
	 */
	private static String uniqueKey(PdfDictionary dict, String key)
			throws PDFException {
		int i = 0;
		String stXKey = key + "_" + i;
		while (dict.get(stXKey) != null) {
			i++;
			stXKey = key + "_" + i;
		}
		return stXKey;
	}

	/**
	 * remapDocument
	 * 
	 * Remaps the destinations of a document using the given name remap: the
	 * open action, the outlines and the annotations and additional actions of
	 * every page.
	 */
	private static void remapDocument(PdfDictionary doc, final Hashtable remap)
			throws PDFException {

		// Only a dictionary open action is remapped; an explicit array holds no name to rename.
		PdfObject oOA = doc.get(openActionKey);

		if (oOA != null && oOA instanceof PdfDictionary) {
			remapActions((PdfDictionary) oOA, remap);
		}

		PdfDictionary outline = (PdfDictionary) doc.get("Outlines");
		if (outline != null) {
			remapOutlines(outline, remap);
		}

		// For each page, annotations are rewritten, and of the page's additional actions only O
		// and C are checked.
		PageTree.visitPages((PdfDictionary) doc.get("Pages"), new PageTree.PageVisitor() {
			public void visit(PdfDictionary page) throws PDFException {
				// Handle annotations
				PdfArray annots = (PdfArray) page.get("Annots");
				if (annots != null) {
					remapAnnotations(annots, remap);
				}

				PdfDictionary pdAA = (PdfDictionary) page.get("AA");
				if (pdAA != null) {
					remapActions((PdfDictionary) pdAA.get("O"), remap);
					remapActions((PdfDictionary) pdAA.get("C"), remap);
				}
			}
		});
	}

	/**
	 * For each annotation, a Link's Dest entry, its A action and six AA trigger actions are
	 * rewritten; remapActions returns at once for absent entries.
	 */
	private static void remapAnnotations(PdfArray annots, Hashtable remap)
			throws PDFException {
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = (PdfDictionary) annots.get(i);
			PdfName subtype = (PdfName) annot.get("Subtype");
			if (subtype.nameEquals("Link")) {
				remapDest(annot, "Dest", remap);
			}
			remapActions((PdfDictionary) annot.get("A"), remap);
			
			PdfDictionary aa = (PdfDictionary) annot.get("AA");
			if (aa != null) {
				remapActions((PdfDictionary) aa.get("E"), remap);
				remapActions((PdfDictionary) aa.get("X"), remap);
				remapActions((PdfDictionary) aa.get("D"), remap);
				remapActions((PdfDictionary) aa.get("U"), remap);
				remapActions((PdfDictionary) aa.get("Fo"), remap);
				remapActions((PdfDictionary) aa.get("Bl"), remap);
			}
		}
	}

	private static void remapOutlines(PdfDictionary outline, Hashtable remap)
			throws PDFException {
		remapOutlines(outline, remap, new HashSet());
	}

	/**
	 * Each node rewrites its own Dest and action, then walks its children through First and the
	 * Next chain, recursing into each child. The visited set guards against loops. A Next that is
	 * neither a dictionary nor PdfNull throws, since the chain cannot be followed.
	 */
	private static void remapOutlines(PdfDictionary outline, Hashtable remap, Set visited)
			throws PDFException {
		if (!visited.add(outline.identity()))
			return;

		remapDest(outline, "Dest", remap);
		PdfDictionary action = (PdfDictionary) outline.get("A");
		remapActions(action, remap);

		PdfDictionary node = (PdfDictionary) outline.get("First");

		while (node != null && !visited.contains(node.identity())) {
			remapOutlines(node, remap, visited);

			PdfObject nodeNext = node.get("Next");

			if (nodeNext != null && !(nodeNext instanceof PdfNull)) {
				if (nodeNext instanceof PdfDictionary)
					node = (PdfDictionary) nodeNext;
				else
					throw new PDFException("Invalid bookmark tree.");
			} else
				node = null;
		}
	}

	/**
	 * nullifyUnusedDest. If destination points to page not in pageSet, it is
	 * set to PdfNull()
	 */
	public static void nullifyUnusedDest(PdfDictionary dict, String key,
			Set pageSet) throws PDFException {

		// Only explicit, non-empty array destinations are checked; named ones stay. The first
		// element counts as present if the set holds it directly or, for a dictionary, holds its
		// identity. A miss replaces the value with PdfNull, so the key remains but points nowhere.
		PdfObject dest = dict.get(key);

		if (dest == null)
			return;

		if (!(dest instanceof PdfArray) || ((PdfArray) dest).size() <= 0)
			return;

		// If page not found nullify destination
		PdfObject first = ((PdfArray) dest).get(0);
		if (!pageSet.contains(first) && !(first instanceof PdfDictionary
				&& pageSet.contains(((PdfDictionary) first).identity()))) {
			dict.put(key, new PdfNull());
		}
	}

	/**
	 * Only GoTo actions have their D entry checked; the Next chain, whether a single dictionary or
	 * an array, is followed so chained actions are pruned too.
	 */
	public static void pruneDests(PdfObject obj, Set pageSet)
			throws PDFException {
		if (obj == null || !(obj instanceof PdfDictionary))
			return;

		PdfDictionary dict = (PdfDictionary) obj;

		PdfName type = (PdfName) dict.get("S");

		if (type.nameEquals("GoTo")) {
			nullifyUnusedDest(dict, "D", pageSet);
		}

		PdfObject oNext = dict.get("Next");

		if (oNext != null) {
			if (oNext instanceof PdfDictionary) {
				pruneDests(oNext, pageSet);
			} else if (oNext instanceof PdfArray) {
				PdfArray nexts = (PdfArray) oNext;
				for (int i = 0; i < nexts.size(); i++) {
					pruneDests((PdfDictionary) nexts.get(i), pageSet);
				}
			}
		}
	}

	/**
	 * remapDest
	 * 
	 * Finds a destination in a dictionary and maps it to another destination
	 * according to given remap
	 * 
	 * @param dict
	 *            PdfDictionary base
	 * @param key
	 *            Key for destination.
	 * @param remap
	 *            Hashtable of destinations to combine
	 */
	private static void remapDest(PdfDictionary dict, String key, Hashtable remap)
			throws PDFException {
		// Both string and name forms are matched by text and replaced by a PdfString, so a name
		// /intro renamed to intro_0 becomes the string (intro_0). Names absent from remap, and
		// explicit arrays, are left alone.
		PdfObject dest = dict.get(key);

		if (dest == null)
			return;

		if (dest instanceof PdfString || dest instanceof PdfName) {
			String sDest;
			if (dest instanceof PdfString) {
				sDest = ((PdfString) dest).getText();
			} else {
				sDest = ((PdfName) dest).getName();
			}
			if (remap.get(sDest) != null) {
				dict.put(key, new PdfString((String) remap.get(sDest)));
			}
		}
	}

	/**
	 * remapActions
	 * 
	 * Remaps actions and action like tree structures. Only GoTo actions are
	 * remapped.
	 * 
	 * @param action
	 *            PdfDictionary base
	 * @param remap
	 *            Hashtable of destinations to combine
	 */
	private static void remapActions(PdfDictionary action, Hashtable remap)
			throws PDFException {
		// Recurses through Next in the same way as pruneDests, so every GoTo in a chain is
		// rewritten.
		if (action == null)
			return;

		PdfName type = (PdfName) action.get("S");

		if (type.nameEquals("GoTo"))
			remapDest(action, "D", remap);

		PdfObject oNext = action.get("Next");

		if (oNext != null) {
			if (oNext instanceof PdfDictionary) {
				remapActions((PdfDictionary) oNext, remap);
			} else if (oNext instanceof PdfArray) {
				PdfArray nexts = (PdfArray) oNext;
				for (int i = 0; i < nexts.size(); i++) {
					remapActions((PdfDictionary) nexts.get(i), remap);
				}
			}
		}
	}

	/**
	 * Removes the open action if its explicit array targets page, and otherwise lets ActionUtil
	 * prune a dictionary action. It then deletes name-tree entries aimed at page, and nulls the
	 * annotation destinations whose target is not among the remaining pages. A destination to a
	 * page outside pageTree is nulled as well, since gkSet holds only pages found there.
	 */
	public void removeDestsTo(PdfDictionary catalog, PdfDictionary page, PdfDictionary pageTree, int pageDestAction) throws PDFException {
		// Check OpenAction
		PdfObject dest = catalog.get(openActionKey);
		if (dest instanceof PdfArray) {
			PdfArray arrDest = (PdfArray) dest;
			// The comparison is by object identity, so the array's first element must be the same
			// page object.
			if (arrDest.get(0) == page) {
				catalog.remove(openActionKey);
			}
		} else if (dest instanceof PdfDictionary) {
			ActionUtil.pruneNextEntry(catalog, openActionKey, (PdfDictionary) dest, page);
		}

		PdfDictionary names = (PdfDictionary) catalog.get(namesKey);
		if (names != null) {
			PdfDictionary nDests = (PdfDictionary) names.get(destsKey);
			if (nDests != null) {
				removeNameDestsTo(nDests, page);
			}
		}

		// Holds the identities of every page in pageTree except the one being removed; a target
		// missing from this set counts as gone.
		final HashSet gkSet = new HashSet();
		PageTree.visitPages(pageTree, new PageTree.PageVisitor() {
			public void visit(PdfDictionary page) throws PDFException {
				gkSet.add(page.identity());
			}
		});
		gkSet.remove(page.identity());

		PageTree.visitPages(pageTree, new PageTree.PageVisitor() {
			public void visit(PdfDictionary page) throws PDFException {
				PdfObject oAnnots = page.get("Annots");

				if (oAnnots == null || !(oAnnots instanceof PdfArray))
					return;

				PdfArray annots = (PdfArray) oAnnots;

				for (int i = 0; i < annots.size(); i++) {
					PdfDictionary annot = (PdfDictionary) annots.get(i);
					PdfName subtype = (PdfName) annot.get("Subtype");
					if (subtype.nameEquals("Link")) {
						nullifyUnusedDest(annot, "Dest", gkSet);
					}
					pruneDests(annot.get("A"), gkSet);

					PdfDictionary aa = (PdfDictionary) annot.get("AA");
					if (aa != null) {
						pruneDests(aa.get("E"), gkSet);
						pruneDests(aa.get("X"), gkSet);
						pruneDests(aa.get("D"), gkSet);
						pruneDests(aa.get("U"), gkSet);
						pruneDests(aa.get("Fo"), gkSet);
						pruneDests(aa.get("Bl"), gkSet);
					}
				}
			}
		});
	}

	private void removeNameDestsTo(PdfDictionary names, PdfDictionary page) throws PDFException {
		removeNameDestsTo(names, page, new HashSet());
	}

	private void removeNameDestsTo(PdfDictionary names, PdfDictionary page, Set visited) throws PDFException {
		if (!visited.add(names.identity()))
			return;

		PdfArray lnAnames = (PdfArray) names.get(namesKey);
		if (lnAnames != null) {
			int i = 0;
			while (i < lnAnames.size()) {
				PdfObject pgDest = null;
				PdfObject nameVal = lnAnames.get(i + 1);
				if (nameVal instanceof PdfArray) {
					pgDest = ((PdfArray) nameVal).get(0);
				} else if (nameVal instanceof PdfDictionary) {
					PdfArray dest = (PdfArray) ((PdfDictionary) nameVal).get(destKey);
					if (dest != null) {
						pgDest = dest.get(0);
					}
				}
				// The match is by object identity with the page dictionary.
				if (pgDest == page) {
					// remove both the name and its destination
					lnAnames.remove(i);
					lnAnames.remove(i);
				} else {
					i += 2;
				}
			}
		}

		// Kids are searched too, sharing the visited set so each node is processed once.
		PdfArray kids = (PdfArray) names.get(kidsKey);
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				removeNameDestsTo((PdfDictionary) kids.get(i), page, visited);
			}
		}
	}
}
