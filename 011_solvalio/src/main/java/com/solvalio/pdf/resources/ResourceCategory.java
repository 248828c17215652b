/*
 * Manages one category of resources, held as the subdictionary stored under dictKey in a resources
 * dictionary, and keeps a reverse index from each PdfReference to the name it is stored under.
 * Asking twice for the same reference returns the first name. New names are a prefix plus a
 * counter, skipping names already taken. When removeByName empties the subdictionary, it is
 * detached from its parent and resources becomes null. A later assignName or addResourceTo then
 * recreates it.
 */
package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceCategory {
	private String dictKey;
	private String defaultPrefix;
	/**
	 * The category subdictionary itself. It is null until one is found or created, and again after
	 * removeByName empties it.
	 */
	PdfDictionary resources;
	/**
	 * Only ever grows, so a number is never handed out twice, even after its name is removed.
	 */
	private int nameCounter = 1;
	private Hashtable<PdfObject, String> nameMap = new Hashtable<PdfObject, String>();
	
	public ResourceCategory(PdfDictionary resources, String dictKey, String defaultPrefix) {
		this.resources = resources;
		this.dictKey = dictKey; 
		this.defaultPrefix = defaultPrefix;
		
		// remember the names of the resource objects already in the dictionary
		if(this.resources != null && this.resources.size() > 0) {
			for(Enumeration<String> e = this.resources.keys(); e.hasMoreElements(); ) {
				String key = e.nextElement();
				PdfObject value = this.resources.getRaw(key);
				if(value instanceof PdfReference) {
					nameMap.put(value, key);
				}
			}
		}
	}

	public String nameFor(PdfReference resource, PdfDictionary cat) throws PDFException {
		return assignName(resource, cat, defaultPrefix, null);
	}
	
	public void removeResource(PdfReference resource) {
		nameMap.remove(resource);
	}
	
	/**
	 * A cached name wins even when a different prefix or name is passed. Otherwise the object is
	 * stored in parent's dictKey subdictionary, which is created if absent.
	 */
	public String assignName(PdfReference object, PdfDictionary parent, String prefix, String name) throws PDFException {		
		//see if name for this object was previously assigned, and return the previous name
		String previouslyAssignedName = nameMap.get(object);
		if(previouslyAssignedName != null) {
			return previouslyAssignedName;
		}
		
		// find or create the appropriate resource subdictionary in the parent resources
		PdfDictionary dict = (PdfDictionary)parent.get(dictKey);
		if(dict == null) {
			dict = new PdfDictionary();
			parent.put(dictKey, dict);
			// A new subdictionary always becomes the tracked one. An existing one is adopted only
			// when nothing is tracked yet.
			resources = dict;
		}
		
		if (resources == null)
			resources = dict;
		
		// assign a name, if not provided
		if(prefix == null) prefix = defaultPrefix;
		if(name == null) {
			// The counter update and the loop that skips taken names run under this object's lock.
			// Example: prefix F, counter 1, F1 present gives F2 and leaves the counter at 3.
			synchronized(this) {
				name = prefix + nameCounter++;
				while(dict.get(name) != null)
					name = prefix + nameCounter++;
			}
		}
		
		// add the object to the dictionary, and cache the name
		dict.put(name, object);
		nameMap.put(object, name);
		return name;
	}
	
	/**
	 * Removes the name and its reverse entry. An emptied dictionary is removed from its parent
	 * under dictKey.
	 */
	public void removeByName(String s) throws PDFException {
		if (resources != null) {
			PdfObject resource = resources.getRaw(s);
			if (resource instanceof PdfReference) {
				nameMap.remove(resource);
			}
			
			resources.remove(s);
			
			if (resources.size() == 0) {
				if (resources.getParent() instanceof PdfDictionary) {
					((PdfDictionary)resources.getParent()).remove(dictKey);
				}
				
				resources = null;
			}
		}
	}
	
	/**
	 * Returns the entry only when it is a dictionary. Any other value, or no entry, gives null.
	 */
	public PdfDictionary getSubDictionary(String string) throws PDFException {
		if (resources != null) {
			PdfObject d = resources.get(string);
			if (d instanceof PdfDictionary)
				return (PdfDictionary)d;
			
			d = resources.get(string);
			if (d instanceof PdfDictionary)
				return (PdfDictionary)d;
		}
		
		return null;
	}
	
	/**
	 * Gets a named resource object from the contained resource dictionary.
	 */
	public PdfObject getResource(String name) throws PDFException{
		if (resources != null) {
			PdfObject v = resources.get(name);
			if(v == null){
				v = resources.get(name);
			}
			return v;
		}
		return null;
	}
		
	/**
	 * Uses getRaw, so the stored value is returned as is, where getResource goes through get.
	 */
	public PdfObject lookupResource(String name) throws PDFException{
		if (resources != null) {
			PdfObject v = resources.getRaw(name);
			if(v == null){
				v = resources.getRaw(name);
			}
			return v;
		}
		return null;
	}
	
	/**
	 * The new dictionary holds the same raw values as source, not copies. The reverse index is
	 * cleared and not refilled from them. With no source dictionary, dictKey is removed from dest.
	 */
	public void copyFrom(ResourceCategory source, PdfDictionary dest) throws PDFException {
		nameMap.clear();
		if(source == null || source.resources == null) {
			resources = null;
			if(dest.get(dictKey) != null) {
				dest.remove(dictKey); //remove the resource dictionary from the parent
			}
			return;
		}
		
		resources = new PdfDictionary();
		for(Enumeration<String> e = source.resources.keys(); e.hasMoreElements(); ) {
			String name = e.nextElement();
			resources.put(name, source.resources.getRaw(name));
		}
		
		dest.put(dictKey, resources);
	}
	
	/**
	 * Gives null rather than an empty vector when no dictionary is tracked. Values that are not
	 * references are left out.
	 */
	public Vector<PdfReference> getResourceObjects() {
		if (resources == null)
			return null;
		
		Vector<PdfReference> res = new Vector<PdfReference>();
		
		for (Enumeration<PdfObject> elv = resources.elements(); elv.hasMoreElements(); ) {
			PdfObject v = elv.nextElement();
			if (v instanceof PdfReference)
				res.add((PdfReference)v);
		}
		
		return res;
	}
	
	public Enumeration<String> getNames() {
		if (resources != null)
			return resources.keys();
		return null;
	}

	/**
	 * Does nothing while no dictionary is tracked. Unlike addResourceTo, it replaces whatever the
	 * name held without checks.
	 */
	public void addResource(String name, PdfReference object) {
		if (resources != null) {
			resources.put(name, object);
			nameMap.put(object, name);
		}
	}
	
	public String getNameOf(PdfReference r) {
		if (resources != null && nameMap != null)
			return nameMap.get(r);
		return null;
	}

	/**
	 * Adding the same name and reference again is a no-op. A reference already under another name,
	 * or a name holding a different object, throws IllegalArgumentException.
	 */
	public void addResourceTo(String name, PdfReference r, PdfDictionary cat) throws PDFException {
		// see if name for this object was previously assigned, and return the previous name
		String previouslyAssignedName = nameMap.get(r);
		if (previouslyAssignedName != null) {
			if (!previouslyAssignedName.equals(name)) {
				throw new IllegalArgumentException("Tried to add resource under multiple names");
			}
			return;
		}
		
		// find or create the appropriate resource subdictionary in the parent resources
		PdfDictionary dict = (PdfDictionary)cat.get(dictKey);
		if (dict == null) {
			dict = new PdfDictionary();
			cat.put(dictKey, dict);
			resources = dict;
		}
		
		if (resources == null)
			resources = dict;
		
		// The cast means a non-reference value under this name throws ClassCastException.
		PdfReference r2 = (PdfReference)resources.getRaw(name);
		if (r2 == null)
			r2 = (PdfReference)resources.getRaw(name);
		
		if (r2 != null) {
			if (!r2.equals(r)) {
				throw new IllegalArgumentException("Resource already exists for different object");
			}
			
			return;
		}
		
		// add the object to the dictionary, and cache the name
		resources.put(name, r);
		nameMap.put(r, name);
	}
}
