/*
 * Resolves, lists and edits the named destinations of a PDF catalog, which may live in the
 * catalog's Dests dictionary, in the Names/Dests name tree, or in both. toDestination turns an
 * explicit array, a dictionary with a D entry, or a name into a Destination; names are looked up
 * in the Dests dictionary first and then in the name tree. parseFitParams decodes the fit type
 * that follows the page. addDest, removeDest and renameDest edit these structures and keep the
 * name cache built by getDestNames in step. Static helpers merge one catalog's destinations into
 * another, renaming clashing names and the references to them, and strip links and name-tree
 * entries that point at a removed page.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destination;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.NameTreeUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

public class NamedDestinations {
    /**
     * Turns a destination's first element into a PageModel through resolvePage.
     */
    private BaseDocument pages;
    /**
     * The catalog's Dests dictionary. It is null when the catalog has none, or after removeDest
     * empties it.
     */
    private PdfDictionary destsDict;
    /**
     * Root node of the Names/Dests name tree, or null when there is none. When both sources exist,
     * addDest and renameDest edit this tree.
     */
    private PdfDictionary namesDests;
    /**
     * Null until getDestNames first runs. After that, addDest, removeDest and renameDest patch it
     * in place instead of rebuilding it.
     */
    private Vector<String> cachedNames = null;
    private final static String destKey = "D";
    private final static String destsKey = "Dests";
    private final static String openActionKey = "OpenAction";
    /**
     * Fit codes, each stored as the first element of the array built by parseFitParams.
     */
    public static final int FIT_XYZ = 0;
    public static final int FIT = 1;
    public static final int FIT_H = 2;
    public static final int FIT_V = 3;
    public static final int FIT_B = 4;
    public static final int FIT_BH = 5;
    public static final int FIT_BV = 6;
    public static final int FIT_R = 7;

    /**
     * Neither source is required. A missing Dests entry or Names dictionary leaves the matching
     * field null, and every later method checks for that.
     */
    public NamedDestinations(PdfDictionary catalog, BaseDocument pages) throws PDFException {
        this.pages = pages;
        destsDict = (PdfDictionary) catalog.get(destsKey);
        PdfDictionary names = (PdfDictionary) catalog.get("Names");
        if (names != null) {
            namesDests = (PdfDictionary) names.get(destsKey);
        }
    }
  
    /**
     * A reference is matched against the document's pages. An integer counts only from 1 up to one
     * less than getPageCount: with 10 pages, the values 1 to 9 resolve, and 0 or 10 give null. Any
     * other type also gives null.
     */
    public static PageModel resolvePage(PdfObject obj, BaseDocument pages) throws PDFException {
        if (obj instanceof PdfReference) {
            PdfReference ref = (PdfReference)obj;
            return pages.findPageByRef(ref);
        } else if (obj instanceof PdfInteger) {
            int pageNum = obj.intValue();
            if (pageNum > 0 && pageNum < pages.getPageCount())
                return pages.getPage(pageNum);
            else 
                return null;
        } else {
            return null;
        }
    }

    /**
     * Consults only the catalog's Dests dictionary. The value found goes through toDestination, so
     * it may be an array, a dictionary or another name.
     */
    private Destination lookupDest(String name) throws PDFException {      
        if (destsDict !=null) {
                // look up in the Dests dictionary
                PdfObject value = destsDict.get(name);
                if (value != null)
                    return toDestination(value);
        }
        return null;
    }

    private Destination searchNameTree(String name, PdfDictionary node) throws PDFException {
        // Starts each search with an empty identity set, so Kids that point back to an earlier
        // node cannot make the search loop forever.
        return searchNameTree(name, node, Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>()));
    }

    /**
     * Depth-first search that returns the first match. A node's Limits pair lets the whole subtree
     * be skipped when the name sorts outside it.
     */
    private Destination searchNameTree(String name, PdfDictionary node, Set<PdfDictionary> visited) throws PDFException {
        // each node is searched only once
        if (!visited.add(node))
            return null;
        // check the Limits
        PdfObject bounds = node.get("Limits");
        if (bounds != null && bounds instanceof PdfArray) {
            PdfArray limits = (PdfArray)bounds;
            if (limits.size() >= 2) {
                String first = limits.get(0).asString();
                String last = limits.get(1).asString();
                // Uses plain String.compareTo. With Limits (b, m), the names "a" and "z" are
                // rejected at once, while "c" goes on to the Names and Kids checks.
                if (name.compareTo(first) < 0 || name.compareTo(last) > 0)
                    return null;
            }
        }
        // check the names in this node
        PdfArray names = (PdfArray) node.get("Names");
        if (names != null) {
            // Stops at size-1, so an odd trailing key is never paired with a value that does not
            // exist.
            for (int i=0; i<names.size()-1; i+=2) {
                String curr = names.get(i).asString();
                if (curr.equals(name))
                    return toDestination(names.get(i+1));
            }
        }
        // check the kids
        PdfArray kids = (PdfArray) node.get("Kids");
        if (kids != null) {
            for (int i=0; i<kids.size(); i++) {
                // Each kid is read as a dictionary, and the first non-null result ends the whole
                // search.
                Destination found = searchNameTree(name, (PdfDictionary)kids.get(i), visited);
                if (found != null)
                    return found;
            }
            return null;
        }

        // not found
        return null;
    }

    /**
     * Takes three input shapes. An explicit array such as [pageRef /FitH 700] gives the page from
     * its first element plus the fit parameters. A dictionary is read the same way through its D
     * array. A string or name is looked up, and its stored value is converted in turn. Any other
     * type, an empty array, or a page that does not resolve gives null.
     */
    public Destination toDestination(PdfObject obj) throws PDFException {
        if (obj instanceof PdfArray) {
            PdfArray arr = (PdfArray)obj;
            if (arr.size() > 0) {				
                // The first element goes to resolvePage, which accepts either a page reference or
                // an integer page number.
                PageModel page = resolvePage(arr.getRaw(0), pages);
                double [] params = parseFitParams(arr);
                if (page != null && params != null)
                    return new Destination(page, params);
            }
        } else if (obj instanceof PdfDictionary) {
            PdfDictionary dic = (PdfDictionary)obj;
            PdfArray arr = (PdfArray) dic.get(destKey);
            if (arr != null && arr.size() > 0) {
                PageModel page = resolvePage(arr.getRaw(0), pages);
                double [] params = parseFitParams(arr);
                if (page != null && params != null) {
                    return new Destination(page, params);
                }
            } else {
                return null;
            }
        } else if (obj instanceof PdfString || obj instanceof PdfName){
            // The Dests dictionary is tried before the name tree, so a name present in both
            // resolves to the Dests entry.
            String name = obj.asString();
            Destination dest = lookupDest(name);
            if (dest == null && namesDests != null) {
                dest = searchNameTree(name, namesDests);
            }
            return dest;
        }
        
        return null;
    }

    /**
     * Built once per instance: the name-tree names are collected first, then every Dests key is
     * appended, so a name present in both appears twice. Returns a clone, so callers can change
     * the list without touching the cache. Returns null when the catalog has neither source.
     */
    public Vector<String> getDestNames() throws PDFException {		
        if (cachedNames == null) {
            if (namesDests != null) {
                // build the vector from the name tree
                cachedNames = new Vector<String>();
                NameTreeUtil.collectNames(cachedNames, namesDests);
            }
            if (destsDict != null && destsDict.size() > 0) {
                if (cachedNames == null)
                    cachedNames = new Vector<String>(destsDict.size());
                Enumeration number = destsDict.keys();
                while (number.hasMoreElements()) {
                    // Each key is cast to String.
                    String strObj = (String)number.nextElement();
                    cachedNames.add(strObj);
                }
            }
        }

        return (Vector<String>) (cachedNames !=null ? cachedNames.clone() : cachedNames);
    }

    /**
     * Removes the name from both sources. A source left empty is detached from the catalog and its
     * field cleared, and an emptied Names dictionary is dropped too. The catalog passed in is the
     * one whose Dests and Names entries this object read.
     */
    public void removeDest(String name, PdfDictionary catalog) throws PDFException {
        if (destsDict != null) {
            destsDict.remove(name);
            if (destsDict.size() == 0) {
                catalog.remove(destsKey);
                destsDict = null;
            }
        }
        if (namesDests != null) {
            NameTreeUtil.removeName(namesDests, name);
            if (namesDests.size() == 0) {
                PdfDictionary names = (PdfDictionary) catalog.get("Names");
                names.remove(destsKey);
                namesDests = null;
                if (names.size() == 0)
                    catalog.remove("Names");
            }
        }
        // Vector.remove(Object) drops only the first matching entry.
        if (cachedNames != null)
            cachedNames.remove(name);
    }

    /**
     * When the catalog has neither source, a fresh Names/Dests tree is created, along with a Names
     * dictionary if needed. So a document that had no destinations gets the name-tree form.
     * Otherwise the name tree is used when present, and the Dests dictionary only when it is the
     * sole source.
     */
    public void addDest(String name, PdfDictionary value, PdfDictionary catalog) throws PDFException {
        // if we have no dests then create name version
        if (namesDests == null && destsDict == null) {
            PdfDictionary names = (PdfDictionary) catalog.get("Names");
            if (names == null) {
                names = new PdfDictionary();
                catalog.put("Names", names);
            }
            namesDests = new PdfDictionary();
            names.put("Dests", namesDests);
        }
        if (namesDests !=null)
            NameTreeUtil.putName(namesDests, name, value);
        else if (destsDict!=null)
            destsDict.put(name, value);
        if (cachedNames != null) { 
            // insert new name in correct place
            for (int i=0; i<cachedNames.size(); i++) {
                // Both names are wrapped in PdfString so the name-tree ordering applies. The new
                // name goes before the first cached name that ranks after it. For example, with
                // the cache [a, c], adding b compares against a (not less), then c (less), and
                // lands at index 1, giving [a, b, c].
                if (NameTreeUtil.compareKeys(new PdfString(name), new PdfString(cachedNames.get(i))) < 0) {
                    cachedNames.insertElementAt(name, i);
                    return;
                }
            }
            cachedNames.add(name);
        }
    }

    /**
     * Moves the stored value to the new key in one source only: the name tree if present,
     * otherwise the Dests dictionary. The cache then drops the old name and places the new one by
     * the same ordered insertion that addDest uses.
     */
    public void renameDest(String oldName, String newName) throws PDFException {
        // remove the old one
        if (namesDests != null) {
            // The value is read before removeName, so it can be stored again under the new key.
            PdfObject value = NameTreeUtil.lookup(namesDests, oldName);
            NameTreeUtil.removeName(namesDests, oldName);
            NameTreeUtil.putName(namesDests, newName, value);
        } else if (destsDict !=null) {
            // The value is taken with getRaw before removal and put back as it is under the new
            // key.
            PdfObject value = destsDict.getRaw(oldName);
            destsDict.remove(oldName);
            destsDict.put(newName, value);
        }
        if (cachedNames !=null) {
            cachedNames.remove(oldName);
            // put new name in correct place
            for (int i=0; i<cachedNames.size(); i++) {
                if (NameTreeUtil.compareKeys(new PdfString(newName), new PdfString(cachedNames.get(i))) < 0) {
                    cachedNames.insertElementAt(newName, i);
                    return;
                }
            }
            cachedNames.add(newName);
        }
    }

    /**
     * Returns null for an index past the end, so a short array does not fail here.
     */
    private static PdfObject itemAt(PdfArray arr, int index) throws PDFException {
        if (arr.size() > index)
            return arr.get(index);
        else
            return null;
    }
    
    public static double [] parseFitParams(PdfArray arr) throws PDFException {
        PdfObject param;
        String strparam;
        double [] fitparams;

        param = itemAt(arr, 1);
        // A missing or null type gives XYZ with all three operands set to -1, the same result as
        // an unrecognised type below.
        if (param == null || param instanceof PdfNull) {
            fitparams = new double[] {FIT_XYZ, -1, -1, -1};
            return fitparams;
        }

        strparam = param.asString();
        if (ColorUtil.isEqual(strparam, "XYZ")) {
            fitparams = new double[] {
                FIT_XYZ,
                ColorUtil.toDouble(itemAt(arr, 2), -1),
                ColorUtil.toDouble(itemAt(arr, 3), -1),
                ColorUtil.toDouble(itemAt(arr, 4), -1),
            };
        } else if (ColorUtil.isEqual (strparam, "Fit")) {
            fitparams = new double[] { FIT };
        } else if (ColorUtil.isEqual(strparam, "FitB")) {
            fitparams = new double[] { FIT_B };
        } else if (ColorUtil.isEqual(strparam, "FitH")) {
            fitparams = new double[] { FIT_H, ColorUtil.toDouble(itemAt(arr, 2), -1) };
        } else if (ColorUtil.isEqual(strparam, "FitV")) {
            fitparams = new double[] { FIT_V, ColorUtil.toDouble(itemAt(arr, 2), -1) };
        } else if (ColorUtil.isEqual(strparam, "FitBH")) {
            fitparams = new double[] { FIT_BH, ColorUtil.toDouble(itemAt(arr, 2), -1) };
        } else if (ColorUtil.isEqual(strparam, "FitBV")) {
            fitparams = new double[] { FIT_BV, ColorUtil.toDouble(itemAt(arr, 2), -1) };
        } else if (ColorUtil.isEqual(strparam, "FitR")) {
            // FitR takes its operands from index 2 and index 5, and puts -1 in the last slot.
            fitparams = new double[] {
                FIT_R,
                ColorUtil.toDouble(itemAt(arr, 2), -1),
                ColorUtil.toDouble(itemAt(arr, 5), -1),
                -1
            };
        } else {
            fitparams = new double[] { FIT_XYZ, -1, -1, -1 };
        }

        return fitparams;
    }

    /**
     * Copies the source catalog's destinations into the target catalog. Arrays and dictionaries
     * from the source's Dests dictionary are copied and their references rewritten through refMap;
     * other values are put in as they are. A key already present in the target is stored under a
     * suffixed key. The name tree is merged by NameTreeUtil.merge, whose renames join the same
     * map. Finally, references to renamed names inside the source catalog are rewritten to the new
     * keys.
     */
    public static void mergeDests(PdfDictionary target, PdfDictionary source,
            Hashtable<PdfObject, PdfReference> refMap) throws PDFException {
        // Maps each clashing source name to the key it was stored under in the target.
        Hashtable<String, String> renamed = new Hashtable<String, String>();
        
        // deal with Dests dictionary in catalog
        PdfDictionary srcDests = (PdfDictionary) source.get(destsKey);
        if (srcDests != null) {
            PdfDictionary dstDests = (PdfDictionary) target.get(destsKey);
            if (dstDests == null) {
                dstDests = new PdfDictionary();
                target.put(destsKey, dstDests);
            }
            Enumeration enlist = srcDests.keys();
            while (enlist.hasMoreElements()) {
                String key = (String) enlist.nextElement();
                PdfObject value = srcDests.get(key);
                if (value instanceof PdfArray) {
                    // The remapping is applied to the copy, not to the value held by the source's
                    // Dests dictionary.
                    PdfArray arr = (PdfArray) ((PdfArray)value).copy();
                    arr.remapReferences(refMap);
                    value = arr;
                } else if (value instanceof PdfDictionary) {
                    PdfDictionary subdict = (PdfDictionary) ((PdfDictionary)value).copy();
                    subdict.remapReferences(refMap);
                    value = subdict;
                }
                // a clashing name gets a unique key
                if (dstDests.get(key) != null) {
                    String newKey = uniqueDestKey(dstDests, key);
                    renamed.put(key, newKey);
                    key = newKey;
                }
                dstDests.put(key,  value);
            }
        }
        
        // deal with names -> dests
        PdfDictionary srcNames = (PdfDictionary) source.get("Names");
        if (srcNames != null) {
            PdfDictionary srcDestTree = (PdfDictionary) srcNames.get("Dests");
            if (srcDestTree != null) {
                // The whole source tree is copied and remapped before it is merged into the target
                // tree, which is created, along with Names, if absent.
                PdfDictionary srcLeaf = (PdfDictionary) srcDestTree.copy();
                srcLeaf.remapReferences(refMap);
                PdfDictionary dstNames = (PdfDictionary) target.get("Names");
                if (dstNames == null) {
                    dstNames = new PdfDictionary();
                    target.put("Names", dstNames);
                }
                PdfDictionary dstDestTree = (PdfDictionary) dstNames.get("Dests");
                if (dstDestTree == null) {
                    dstDestTree = new PdfDictionary();
                    dstNames.put("Dests", dstDestTree);
                }
                renamed.putAll(NameTreeUtil.merge(dstDestTree, srcLeaf));
            }
        }

        // now, if we have any duplicates and their keys have been changed, we need to 
        // walk through source and find dest refs (in outlines/annots/actions) and update
        // them.
        if (renamed.size() > 0) {
            // This rewrites the source catalog's own open action, outlines and page annotations,
            // not the target's.
            remapDestRefs(source,  renamed);
        }
    }

    /**
     * Tries key_0, key_1 and so on until one is free. For example, with "intro_0" already taken,
     * "intro" becomes "intro_1".
     */
    private static String uniqueDestKey(PdfDictionary dests, String key) throws PDFException {
        int i = 0;
        String uniqueKey = key + "_" + i;
        while (dests.get(uniqueKey) != null)
            uniqueKey = key + "_" + (++i);
        return uniqueKey;
    }

    /**
     * Visits every place from which a named destination is rewritten: the OpenAction dictionary,
     * the whole outline tree, and on each page its annotations and the O and C actions of its AA
     * dictionary.
     */
    private static void remapDestRefs(PdfDictionary catalog,
            final Hashtable<String, String> renames) throws PDFException {
        // check OpenAction
        PdfObject obj = catalog.get("OpenAction");
        if (obj != null && obj instanceof PdfDictionary)
            remapActions((PdfDictionary)obj, renames);
        // check outlines
        PdfDictionary outlines = (PdfDictionary) catalog.get("Outlines");
        if (outlines !=  null)
            remapOutlines(outlines, renames);
        // check annotations and page actions
        PdfDictionary pages = (PdfDictionary) catalog.get("Pages");
        PageWalker.Pannable vis = new PageWalker.Pannable() {
            @Override
            public void visitPage(PdfDictionary page) throws PDFException {
                PdfArray annots = (PdfArray) page.get("Annots");
                if (annots != null)
                    remapAnnotations(annots,  renames);
                PdfDictionary additionalActions = (PdfDictionary) page.get("AA");
                if (additionalActions != null) {
                    remapActions((PdfDictionary)additionalActions.get("O"), renames);
                    remapActions((PdfDictionary)additionalActions.get("C"), renames);
                }
            }
        };
        // PageWalker.visitPages drives the visitor over the Pages tree.
        PageWalker.visitPages(pages,  vis);
    }

    /**
     * Every annotation is read as a dictionary with a Subtype name. Only Link annotations have
     * their Dest entry rewritten, but the A action and the AA trigger actions of any annotation
     * are followed.
     */
    private static void remapAnnotations(PdfArray annots,
            Hashtable<String, String> renames) throws PDFException {
        for (int i=0; i<annots.size(); i++) {
            PdfDictionary annot = (PdfDictionary) annots.get(i);
            PdfName subtype = (PdfName) annot.get("Subtype");
            if (subtype.matches("Link"))
                remapDestEntry(annot, "Dest", renames);
            remapActions((PdfDictionary)annot.get("A"), renames);
            PdfDictionary additionalActions = (PdfDictionary) annot.get("AA");
            if (additionalActions != null) {
                remapActions((PdfDictionary)additionalActions.get("E"), renames);
                remapActions((PdfDictionary)additionalActions.get("X"), renames);
                remapActions((PdfDictionary)additionalActions.get("D"), renames);
                remapActions((PdfDictionary)additionalActions.get("U"), renames);
                remapActions((PdfDictionary)additionalActions.get("Fo"), renames);
                remapActions((PdfDictionary)additionalActions.get("Bl"), renames);
            }
        }
    }

    /**
     * Handles this item, then walks its children through First and Next, recursing into each child
     * so the whole subtree is covered. A Next entry that is neither absent, a PDF null nor a
     * dictionary stops the walk with a PDFException.
     */
    private static void remapOutlines(PdfDictionary item,
            Hashtable<String, String> renames) throws PDFException {
        remapDestEntry(item, "Dest", renames);
        remapActions((PdfDictionary)item.get("A"), renames);
        PdfDictionary child = (PdfDictionary) item.get("First");
        while (child != null) {
            remapOutlines(child, renames);
            PdfObject obj = child.get("Next");
            if (obj == null || (obj instanceof PdfNull)) {
                child = null;
            } else if (obj instanceof PdfDictionary) {
                child = (PdfDictionary)obj;
            } else {
                throw new PDFException("Invalid bookmark tree.");
            }
        }
    }

    /**
     * Replaces an explicit destination array with a PDF null when its raw first element is not in
     * targets, the set of page references still present. Names, dictionaries and empty arrays are
     * left as they are.
     */
    public static void clearDeadDest(PdfDictionary dict, String key, Set<PdfObject> targets) throws PDFException {
        PdfObject dest = dict.get(key);
        if (dest == null) {
            return;
        }
        if (dest instanceof PdfArray &&
                ((PdfArray)dest).size() > 0 &&
                !targets.contains(((PdfArray)dest).getRaw(0))) {
            dict.put(key, new PdfNull());
        }
    }

    /**
     * Clears a dead explicit destination in a GoTo action's D entry, then follows the Next entry,
     * whether it holds one action or an array of them. A missing or non-dictionary input returns
     * at once.
     */
    public static void clearDeadActions(PdfObject obj, Set<PdfObject> targets) throws PDFException {
        if (obj == null || !(obj instanceof PdfDictionary)) {
            return;
        }
        PdfDictionary action = (PdfDictionary) obj;
        PdfName subtype = (PdfName) action.get("S");
        if (subtype.matches("GoTo")) {
            clearDeadDest(action, "D", targets);
        }
        PdfObject next = action.get("Next");
        if (next == null) {
            return;
        }
        if (next instanceof PdfDictionary) {
            clearDeadActions(next, targets);
        } else if (next instanceof PdfArray) {
            PdfArray nextArray = (PdfArray) next;
            for (int i = 0; i < nextArray.size(); ++i) {
                clearDeadActions((PdfDictionary) nextArray.get(i), targets);
            }
        }
    }

    /**
     * Only string and name values are renamed; explicit arrays are left alone. The replacement is
     * always written as a PdfString, even where the old value was a name. Names absent from
     * renames stay untouched.
     */
    private static void remapDestEntry(PdfDictionary dict,
            String key, Hashtable<String, String> renames) throws PDFException {
        PdfObject dest = dict.get(key);
        if (dest == null)
            return;
        if (dest instanceof PdfString || dest instanceof PdfName) {
            String name;
            if (dest instanceof PdfString)
                name = ((PdfString)dest).asString();
            else
                name = ((PdfName)dest).getName();
            if (renames.get(name) != null)
                dict.put(key, new PdfString(renames.get(name)));
        }
    }

    /**
     * Same walk as clearDeadActions, but it renames GoTo destinations. A null action, as passed
     * for an absent trigger, is ignored.
     */
    private static void remapActions(PdfDictionary action,
            Hashtable<String, String> renames) throws PDFException {
        if (action == null)
            return;
        PdfName subtype = (PdfName) action.get("S");
        if (subtype.matches("GoTo"))
            remapDestEntry(action, "D", renames);
        PdfObject next = action.get("Next");
        if (next == null)
            return;
        if (next instanceof PdfDictionary)
            remapActions((PdfDictionary)next, renames);
        else if (next instanceof PdfArray) {
            PdfArray nextArray = (PdfArray) next;
            for (int i=0; i<nextArray.size(); i++)
                remapActions((PdfDictionary)nextArray.get(i), renames);
        }
    }

    /**
     * Detaches a page from what can jump to it. An explicit OpenAction aimed at the page is
     * removed, an action-based one is pruned by ActionUtil, and matching name-tree entries are
     * deleted. Then the references of all pages in pageTree are gathered, the page's own reference
     * is taken out, and on each page every link or action whose explicit destination falls outside
     * that set is cleared.
     */
    public void removePageRefs(PdfDictionary catalog, PdfDictionary page, 
            PdfDictionary pageTree, int nodePageCount) throws PDFException {
        // clear out page actions (e.g. open action)
        PdfObject action = catalog.get("OpenAction");
        if (action instanceof PdfArray) {
            // Compared by identity with the page dictionary.
            if (((PdfArray)action).get(0) == page)
                catalog.remove("OpenAction");
        } else if (action instanceof PdfDictionary) {
            ActionUtil.pruneNextEntry(catalog, "OpenAction", (PdfDictionary)action, page);
        }
        // clear out name destinations
        PdfDictionary names = (PdfDictionary)catalog.get("Names");
        if (names != null) {
            PdfDictionary dests = (PdfDictionary)names.get("Dests");
            if (dests != null)
                removeNameDests(dests, page);
        }
        // loop through remaining pages and remove dead links
        final Set<PdfObject> targets = new HashSet<PdfObject>();
        PageWalker.Pannable visitor = new PageWalker.Pannable() {
            @Override
            public void visitPage(PdfDictionary page) throws PDFException {
                targets.add((PdfObject)page.getReference());
            }
        };
        PageWalker.visitPages(pageTree, visitor);
        // Taken out explicitly, so links to this page count as dead even while it is still
        // reachable from pageTree.
        targets.remove((PdfObject)page.getReference());
        visitor = new PageWalker.Pannable() {
            @Override
            public void visitPage(PdfDictionary page) throws PDFException { 
                PdfObject annotsObj = page.get("Annots");
                if (annotsObj == null || !(annotsObj instanceof PdfArray))
                    return;
                PdfArray annots = (PdfArray) annotsObj;
                for (int i=0; i<annots.size(); i++) {
                    PdfDictionary annot = (PdfDictionary) annots.get(i);
                    PdfName subtype = (PdfName) annot.get("Subtype");
                    if (subtype.matches("Link"))
                        clearDeadDest(annot, "Dest", targets);
                    clearDeadActions(annot.get("A"), targets);
                    PdfDictionary additionalActions = (PdfDictionary) annot.get("AA");
                    if (additionalActions != null) {
                        clearDeadActions(additionalActions.get("E"), targets);
                        clearDeadActions(additionalActions.get("X"), targets);
                        clearDeadActions(additionalActions.get("D"), targets);
                        clearDeadActions(additionalActions.get("U"), targets);
                        clearDeadActions(additionalActions.get("Fo"), targets);
                        clearDeadActions(additionalActions.get("Bl"), targets);
                    }
                }
            }
        };
        PageWalker.visitPages(pageTree, visitor);
    }

    private static void removeNameDests(PdfDictionary names,
            PdfDictionary page) throws PDFException {
        removeNameDests(names, page, Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>()));
    }

    /**
     * For each key/value pair, takes the first element of an explicit array or of a dictionary's D
     * array, compares it by identity with the page, and deletes the pair on a match. Then recurses
     * into Kids with the same visited set.
     */
    private static void removeNameDests(PdfDictionary names,
            PdfDictionary page, Set<PdfDictionary> visited) throws PDFException {
        if (!visited.add(names))
            return;
        PdfArray namesArr = (PdfArray)names.get("Names");
        if (namesArr != null) {
            // No increment in the loop header: after a pair is removed, the next pair shifts down
            // to i, so i only moves past pairs that are kept. For example, in [a, d1, b, d2] with
            // d1 aimed at the page, removing index 0 twice leaves [b, d2], and i stays 0.
            for (int i=0; i<namesArr.size();) {
                PdfObject dest = null;
                PdfObject name = namesArr.get(i+1);
                if (name instanceof PdfArray) {
                    dest = ((PdfArray)name).get(0);
                } else if (name instanceof PdfDictionary) {
                    PdfArray dArr = (PdfArray)((PdfDictionary)name).get("D");
                    if (dArr != null)
                        dest = dArr.get(0);
                }
                if (dest == page) {
                    namesArr.remove(i);
                    namesArr.remove(i);
                } else {
                    i += 2;
                }
            }
        }
        PdfArray kids = (PdfArray)names.get("Kids");
        if (kids != null) {
            for (int i=0; i<kids.size(); i++) {
                PdfDictionary kid = (PdfDictionary) kids.get(i);
                removeNameDests(kid, page, visited);
            }
        }
    }
}
