/*
 * Keeps the Pages and Templates name trees found under a catalog's Names dictionary, with lazily
 * built lists of their keys that mirror the trees. getNames fills those lists on first need, and
 * getTemplate, removeEntry and renameEntry call it when neither list exists yet. Edits then update
 * a tree and its cached list together. addEntry and removeEntry also create or prune the Names and
 * tree dictionaries in the catalog they are given. mergeNames renames source names that clash with
 * the target's and brings the source trees across through NameTree. It then rewrites
 * TemplateInstantiated entries on the source pages to the new names.
 */
package com.solvalio.xobject;

import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.NameTree;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

import java.util.Hashtable;
import java.util.Vector;

public class DocumentNames {
	/**
	 * Name-tree roots read from the catalog's Names dictionary. Each is null when that dictionary
	 * or key is missing, and is reset to null when removeEntry empties the tree.
	 */
	private PdfDictionary pagesTree;
	private PdfDictionary templatesTree;
	
	/**
	 * Caches of each tree's keys, null until getNames runs; after the first fill, additions go
	 * through insertSorted.
	 */
	private Vector<String> pageNames = null;
	private Vector<String> templateNames = null;
	
	public DocumentNames(PdfDictionary fromCatalog) throws PDFException{
		PdfDictionary namesDict = (PdfDictionary) fromCatalog.get("Names");
		if (namesDict != null) {
			pagesTree = (PdfDictionary) namesDict.get("Pages");
			templatesTree = (PdfDictionary) namesDict.get("Templates");
		}
	}
	
	/**
	 * Each call returns a new vector, page names first and then template names, so callers may
	 * change it without touching the caches. A tree is walked only while its cache is still null;
	 * a document with neither tree yields an empty vector.
	 */
	public Vector<String> getNames() throws PDFException{
		Vector<String> ret = new Vector<String>();
		
		if (pageNames == null && pagesTree != null){
			pageNames = new Vector<String>();
			NameTree.collectNames(pageNames, pagesTree);
		}
		
		if (pageNames != null){
			ret.addAll(pageNames);
		}
		
		if (templateNames == null && templatesTree != null){
			templateNames = new Vector<String>();
			NameTree.collectNames(templateNames, templatesTree);
		}
		
		if (templateNames != null){
			ret.addAll(templateNames);
		}
		
		return ret;
	}
	
	/**
	 * Returns the cache itself, which is null until getNames has run or when there is no Templates
	 * tree.
	 */
	public Vector<String> getTemplateNames(){
		return templateNames;
	}
	
	/**
	 * Looks in Templates before Pages, so a name present in both resolves to the template. The
	 * cache check skips walking a tree that lacks the name; a hit whose value is not a dictionary
	 * falls through, and null means no dictionary was found.
	 */
	public PdfDictionary getTemplate(String name) throws PDFException{
		PdfObject obj = null;
		
		if (templateNames == null && pageNames == null)
			getNames();
		
		if (templateNames != null) {
			if (templateNames.contains(name)){
				obj = NameTree.findName(templatesTree, name);
				if (obj instanceof PdfDictionary){
					return (PdfDictionary) obj;
				}
			}
		} 
		
		if (pageNames != null){
			if (pageNames.contains(name)){
				obj = NameTree.findName(pagesTree, name);
				if (obj instanceof PdfDictionary){
					return(PdfDictionary) obj;
				}
			}
		} 
		
		return null;
	}

	/**
	 * Deletes the name from every tree that holds it. When a tree ends up with no keys, its entry
	 * in the given catalog's Names dictionary is dropped, and Names itself goes once empty; this
	 * step expects that catalog to still contain Names.
	 */
	public void removeEntry(String name, PdfDictionary fromCatalog) throws PDFException {
		if (templateNames == null && pageNames == null)
			getNames();
		
		if (templateNames != null){
			if (templateNames.contains(name)){				
				NameTree.removeName(templatesTree, name);
				if (templatesTree.size() == 0){
					PdfDictionary namesDict = (PdfDictionary)fromCatalog.get("Names");
					namesDict.remove("Templates");
					templatesTree = null;
					if (namesDict.size() == 0)
						fromCatalog.remove("Names");
				}
				templateNames.remove(name);
			}
		} 
		
		
		if (pageNames != null){
			if (pageNames.contains(name)){
				NameTree.removeName(pagesTree, name);
				if (pagesTree.size() == 0){
					PdfDictionary namesDict = (PdfDictionary)fromCatalog.get("Names");
					namesDict.remove("Pages");
					pagesTree = null;
					if (namesDict.size() == 0)
						fromCatalog.remove("Names");
				}
				pageNames.remove(name);
			}
		} 
	}

	/**
	 * asPage picks the Pages tree, otherwise Templates; a missing Names dictionary or tree is
	 * created in fromCatalog first. When the cache is still null, getNames builds it from the
	 * tree, which already holds the new name.
	 */
	public void addEntry(String name, PdfDictionary templ, boolean asPage, PdfDictionary fromCatalog) throws PDFException {
		if (asPage){
			if (pagesTree == null){
				PdfDictionary namesDict = (PdfDictionary) fromCatalog.get("Names");
				if (namesDict == null){
					namesDict = new PdfDictionary();
					fromCatalog.put("Names", namesDict);
				}
				
				pagesTree = new PdfDictionary();
				namesDict.put("Pages", pagesTree);
			}
			
			NameTree.addName(pagesTree, name, templ);
			
			// The cached list stays in NameTree.compareKeys order. The new name goes before the
			// first larger name, so equal names land after existing ones.
			if (pageNames != null){
				insertSorted(pageNames, name);
			} else {
				getNames();
			}
		} else {
			if (templatesTree == null){
				PdfDictionary namesDict = (PdfDictionary) fromCatalog.get("Names");
				if (namesDict == null){
					namesDict = new PdfDictionary();
					fromCatalog.put("Names", namesDict);
				}
				
				templatesTree = new PdfDictionary();
				namesDict.put("Templates", templatesTree);
			}
			
			NameTree.addName(templatesTree, name, templ);
			
			// Widget annotations on a template get P pointed at the template dictionary itself; P
			// is removed from every other annotation dictionary in the array.
			PdfObject annots = templ.get("Annots");
			
			if (annots != null && annots instanceof PdfArray){
				PdfArray at = (PdfArray)annots;
				for (int i = 0; i < at.size(); i++){
					PdfObject el = at.get(i);
					if (el instanceof PdfDictionary){
						PdfDictionary annot = (PdfDictionary)el;
						
						if (ColorUtil.namesEqual(annot.get("Subtype"), "Widget")){
							annot.put("P", templ);
						} else {
							annot.remove("P");
						}
					}
				}
			}
			
			if (templateNames != null){
				insertSorted(templateNames, name);
			} else {
				getNames();
			}
		}
	}
	
	/**
	 * Moves the value stored under oldName to newName in whichever trees hold it, then updates the
	 * cache so it stays sorted. If the tree is null while the cache still lists the name, only the
	 * cache changes.
	 */
	public void renameEntry(String oldName, String newName) throws PDFException {
		PdfObject obj = null;		
		
		if (templateNames == null && pageNames == null)
			getNames();
		
		if (templateNames != null){
			if (templateNames.contains(oldName)){
				if (templatesTree != null){
					obj = NameTree.findName(templatesTree, oldName);
					NameTree.removeName(templatesTree, oldName);
					NameTree.addName(templatesTree, newName, obj);
				}
				
				templateNames.remove(oldName);
				insertSorted(templateNames, newName);
			}
		} 
		
		if (pageNames != null){
			if (pageNames.contains(oldName)){
				if (pagesTree != null){
					obj = NameTree.findName(pagesTree, oldName);
					NameTree.removeName(pagesTree, oldName);
					NameTree.addName(pagesTree, newName, obj);
				}
				
				pageNames.remove(oldName);
				insertSorted(pageNames, newName);
			}
		}
	}

	/**
	 * Keeps the cached list in NameTree.compareKeys order: the name goes before the first larger
	 * name, so equal names land after existing ones.
	 */
	private static void insertSorted(Vector<String> names, String name) {
		// Linear scan. Example, assuming compareKeys orders these alphabetically: inserting "b"
		// into [a, c] finds c as the first larger name, so it goes to index 1, giving [a, b, c].
		for (int i = 0; i < names.size(); i++){
			if (NameTree.compareKeys(new PdfString(name), new PdfString(names.get(i))) < 0){
				names.insertElementAt(name, i);
				return;
			}
		}
		
		names.add(name);
	}

	/**
	 * trailer is the target catalog and docDict the source one; nothing is merged unless the
	 * source has a Names dictionary. mapping collects old-to-new names from both renaming passes
	 * and is applied to the source pages at the end.
	 */
	public static void mergeNames(PdfDictionary trailer, PdfDictionary docDict, final Hashtable<PdfObject, PdfReference> objectMapping) throws PDFException {
		Hashtable<String, String> mapping = new Hashtable<String, String>();
		
		PdfDictionary namesMrg = (PdfDictionary) docDict.get("Names");
		if (namesMrg != null){
			DocumentNames sourceNames = new DocumentNames(docDict);
			DocumentNames trailerNames = new DocumentNames(trailer);
			
			Vector<String> copyNames = sourceNames.getNames();
			Vector<String> masterNames = trailerNames.getNames();
			
			// With no source names, return before any tree is copied, so no empty trees are added
			// to the target.
			if (copyNames.size() == 0)
				return;
			
			// Give clashing source names a unique numeric suffix
			for (int i = 0; i < copyNames.size(); i++){
				if (masterNames.contains(copyNames.get(i))){
					String oldName = copyNames.get(i).toString();
					// Candidates start at _0. Because cnt++ is post-increment, the first loop pass
					// builds _0 again, so when "A_0" is taken the next candidate tried is "A_1". A
					// candidate is also rejected when it is already a source name, and set()
					// records the new name so later clashes see it.
					int cnt = 0;
					String newName = new StringBuilder(oldName).append("_").append(cnt).toString();
					
					while (masterNames.contains(newName) || copyNames.contains(newName)){
						newName = new StringBuilder(oldName).append("_").append(cnt++).toString();						
					}
					
					// Renaming through sourceNames edits the source document's own trees, not only
					// this list.
					sourceNames.renameEntry(oldName, newName);
					copyNames.set(i, newName);
					mapping.put(oldName, newName);
				}
			}
			
			PdfDictionary templs = (PdfDictionary)namesMrg.get("Templates");
			if (templs != null){
				// The copy has its references remapped through objectMapping.
				// NameTree.renameDuplicates then runs against the target tree, created if missing,
				// and the renames it reports join mapping.
				PdfDictionary ctempl1 = (PdfDictionary)templs.copy();
				
				ctempl1.remapReferences(objectMapping);
				
				PdfDictionary nd = (PdfDictionary) trailer.get("Names");
				if (nd == null){
					nd = new PdfDictionary();
					trailer.put("Names", nd);
				}
				
				PdfDictionary tt = (PdfDictionary)nd.get("Templates");
				if (tt == null){
					tt = new PdfDictionary();
					nd.put("Templates", tt);
				}
				
				Hashtable<String, String> map = NameTree.renameDuplicates(tt, ctempl1);
				
				mapping.putAll(map);
			}
			
			templs = (PdfDictionary)namesMrg.get("Pages");
			if (templs != null){
				PdfDictionary ctempl1 = (PdfDictionary)templs.copy();
				
				ctempl1.remapReferences(objectMapping);
				
				PdfDictionary nd = (PdfDictionary) trailer.get("Names");
				if (nd == null){
					nd = new PdfDictionary();
					trailer.put("Names", nd);
				}
				
				PdfDictionary tt = (PdfDictionary)nd.get("Pages");
				if (tt == null){
					tt = new PdfDictionary();
					nd.put("Pages", tt);
				}
				
				Hashtable<String, String> map = NameTree.renameDuplicates(tt, ctempl1);
				
				mapping.putAll(map);
			}
		}		
		
		if (mapping.size() > 0){
			updateTemplateReferences(docDict, mapping);
		}
	}

	/**
	 * Visits every page under the source Pages tree; a TemplateInstantiated value found among the
	 * old names is replaced by a name object holding the new one.
	 */
	private static void updateTemplateReferences(PdfDictionary docDict, final Hashtable<String, String> names) throws PDFException {
		PageTree.visitPages((PdfDictionary)docDict.get("Pages"), 
				  new PageTree.PageVisitor(){
				
				@Override
				public void visit(PdfDictionary page) throws PDFException {
					PdfObject tmplInst = page.get("TemplateInstantiated");
					
					if (tmplInst != null){
						if (names.containsKey(tmplInst.asString())){
							page.put("TemplateInstantiated", new PdfName(names.get(tmplInst.asString())));
						}
					}
				}
				  
			  });
	}

	/**
	 * With mark false, reports whether the page dictionary appears as a value in the Pages tree.
	 * With mark true, every entry holding it is removed from the tree and the cache, and the
	 * result says whether any was found.
	 */
	public boolean detachPage(PdfDictionary page, boolean mark) throws PDFException {
		if (pagesTree != null){
			return detachFromNode(pagesTree, page, mark);
		} 
		
		return false;
	}

	/**
	 * Matches by identity (==), not equality.
	 */
	private boolean detachFromNode(PdfDictionary node, PdfDictionary page, boolean mark) throws PDFException {
		boolean ret = false;
		PdfArray na = (PdfArray)node.get("Names");
		
		if (na != null){
			// The Names array holds key/value pairs; values are at odd indices
			for (int i = na.size() - 1; i > -1; i -= 2){
				// Walking from the end means that if removeName shortens this array, the pairs
				// still to visit keep their indices.
				if (na.get(i) == page){
					ret = true;
					
					if (!mark){
						return ret;
					} else {
						// The key sits just before its value.
						String name = na.get(i - 1).asString();
						NameTree.removeName(node, name);
						if (pageNames != null)
							pageNames.remove(name);
					}
				}
			}
		}
		
		// Kids are searched recursively; with mark false the first hit ends the whole search.
		na = (PdfArray)node.get("Kids");
		if (na != null){
			for (int i = 0; i < na.size(); i++){
				PdfDictionary kid = (PdfDictionary)na.get(i);
				ret |= detachFromNode(kid, page, mark);
				if (ret && !mark)
					return ret;
			}
		}
		
		return ret;
	}	
}
