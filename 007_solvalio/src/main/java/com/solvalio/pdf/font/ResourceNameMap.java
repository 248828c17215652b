package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Names objects within one resource subdictionary (Font, XObject, ...) and generates new names as
 * prefix plus counter. namesByObject tracks only entries stored as PdfRef.
 */
public class ResourceNameMap
{
	PdfDictionary resourceDict;
	private String dictKey;
	private String namePrefix;
	private Hashtable<PdfObject, String> namesByObject;
	/**
	 * One counter shared by all prefixes, starting at 1. With prefix "F" it gives F1, F2, and so
	 * on.
	 */
	private int nextIndex = 1;

	/**
	 * 
	 * @param pageDict the resource dictionary whose referenced entries are indexed by name
	 * @param dictKey -- Name of the resource dictionary entry in the page Resource dict. One of (Font, XObject, .. )
	 * @param namePrefix prefix for generated names
	 */
	public ResourceNameMap(PdfDictionary pageDict, String dictKey, String namePrefix)
	{
		namesByObject = new Hashtable<PdfObject, String>();

		this.resourceDict = pageDict;
		this.dictKey = dictKey;
		this.namePrefix = namePrefix;
		if ( resourceDict != null && resourceDict.size() > 0 )
		{
			for ( Enumeration<String> keys = resourceDict.keys(); keys.hasMoreElements(); )
			{
				String key = keys.nextElement();
				// Only indirect entries get an index entry. Direct dictionaries stay reachable by
				// name only.
				PdfObject object = resourceDict.getRaw(key);
				if ( object instanceof PdfReference )
					namesByObject.put(object, key);
			}
		}
	}


	/**
	 * Returns the resource name string for the given resource, assigning one with the default prefix if needed.
	 * This is the name used to reference the object in the content stream.
	 */
	public String nameFor(PdfReference resourceObject, PdfDictionary pageDict) throws PDFException
	{
		return assignName (resourceObject, pageDict, namePrefix, null);
	}

	public void removeObject (PdfReference resourceObject) throws PDFException
	{
		if (resourceDict == null || resourceDict.size() <= 0)
			return;
		for ( Enumeration<String> keys = resourceDict.keys(); keys.hasMoreElements(); ) 
		{
			String key = keys.nextElement();
			if (resourceObject.equals(resourceDict.getRaw(key)))
				removeName(key);
		}
	}

	/**
	 * Assigns a resource name string for the given resource. This is the name used to reference the object in the content stream.
	 * @param prefix preferred prefix for a generated name; the default prefix is used if null
	 * @param resourceName the name to use; a name is generated if null
	 */
	public String assignName(PdfReference resourceObject, PdfDictionary pageDict, String prefix, String resourceName) throws PDFException
	{
		// An object that already has a name keeps it, whatever prefix or resourceName is passed.
		String existingName = namesByObject.get (resourceObject);
		if (existingName != null)
			return existingName;

		// The subdictionary is looked up in pageDict on every call. It is created and attached if
		// absent, and adopted when this map holds none.
		PdfDictionary resourcesDict = (PdfDictionary) pageDict.get (dictKey);
		if (resourcesDict == null)
		{
			resourcesDict = new PdfDictionary();
			pageDict.put (dictKey, resourcesDict);
			resourceDict = resourcesDict;
		}
        if (resourceDict == null)
        	resourceDict = resourcesDict;
        
		if (prefix == null)
			prefix = namePrefix;
		String resName = resourceName;
		if (resName == null)
		{
			// Skips names already in use. With F1 and F2 present and the counter at 1, this gives
			// F3 and leaves the counter at 4.
			synchronized (this)
			{
				resName = prefix + (nextIndex++);
				while (resourcesDict.get (resName) != null)
					resName = prefix + (nextIndex++);
			}
		}
		// A resourceName supplied by the caller replaces any entry already stored under that name.
		PdfObject replaced = resourcesDict.getRaw (resName);
		if (replaced instanceof PdfReference)
			namesByObject.remove (replaced);
		resourcesDict.put (resName, resourceObject);
		namesByObject.put (resourceObject, resName);
		return resName;
	}

	public void removeName (String name) throws PDFException
	{
		if (resourceDict == null)
			return;

		PdfObject rsObject = resourceDict.getRaw (name);
		if (rsObject instanceof PdfReference)
			namesByObject.remove ((PdfReference)rsObject);

		resourceDict.remove (name);

		// Once the last entry is removed, the subdictionary is detached from its parent and
		// resourceDict becomes null. Lookups then return null until assignName or registerName
		// recreates it.
		if (resourceDict.size() == 0)
		{
			//The dict is empty, go ahead and delete it from resources
			if (resourceDict.getParent() instanceof PdfDictionary)
				((PdfDictionary) resourceDict.getParent()).remove (dictKey);

			resourceDict = null;
		}
	}

	/**
	 * Lookup of resource dictionary for named resource (first direct, then resolved).
	 */
	public PdfDictionary getDictionary(String resourceName) throws PDFException
	{
		if (resourceDict != null)
		{
			// Tries the direct entry first, then the resolved value.
			PdfObject nameObject = resourceDict.get (resourceName);
			if (nameObject instanceof PdfDictionary)
				return (PdfDictionary) nameObject;
			else
			{
				nameObject = resourceDict.get (resourceName);
				if (nameObject instanceof PdfDictionary)
					return (PdfDictionary) nameObject;
			}
		}
		return null;
	}

	/**
	 * @param name must match exactly the name in the dict, which is not necessarily equal to the name in the content stream
	 */
	public PdfObject getEntry(String name) throws PDFException
	{
		if(resourceDict != null)
		{
			PdfObject childObj = resourceDict.get(name);
			if(childObj == null)
				return resourceDict.get(name);
			return childObj;
		}
		return null;
	}

	/**
	 * Looks up the unresolved entry for the name, falling back to its raw value.
	 */
	public PdfObject getEntryAny(String resourceName) throws PDFException
	{
		PdfObject resourcesEntry = null;
		if(resourceDict != null)
		{
			resourcesEntry = resourceDict.getRaw(resourceName);
			if (resourcesEntry == null)
				resourcesEntry = resourceDict.getRaw(resourceName);
		}
		return resourcesEntry;
	}

	/**
	 * Copies the entries one level deep into a new dictionary attached to newDict, and forgets the
	 * names cached for the old dictionary. A missing source removes dictKey from newDict.
	 */
	public void copyFrom (ResourceNameMap _resFontMap, PdfDictionary newDict) throws PDFException
	{
		namesByObject.clear();
		if (_resFontMap == null || _resFontMap.resourceDict == null)
		{
			resourceDict = null;
			if (newDict.get(dictKey) != null)
				newDict.remove(dictKey);
		}
		else
		{
			resourceDict = new PdfDictionary();
			for ( Enumeration<String> keys = _resFontMap.resourceDict.keys(); keys.hasMoreElements(); )
			{
				String key = keys.nextElement();
				resourceDict.put (key, _resFontMap.resourceDict.getRaw(key));
			}
			newDict.put (dictKey, resourceDict);
		}
	}

	public Vector<PdfReference> getObjects ()
	{
		if (resourceDict == null)
			return null;
		
		Vector<PdfReference> v = new Vector<PdfReference> ();
		for ( Enumeration<PdfObject> e = resourceDict.elements(); e.hasMoreElements(); )
		{
			PdfObject po = e.nextElement();
			// Only indirect entries are returned. The method returns null when there is no
			// subdictionary.
			if (po instanceof PdfReference)
				v.add ((PdfReference)po);
		}
		return v;
	}

	public Enumeration<String> getNames ()
	{
		if (resourceDict != null)
			return resourceDict.keys ();
		
		return null;
	}

	public void addObjectNamed (String name, PdfReference pdr)
	{
		// Does nothing when there is no subdictionary.
		if (resourceDict != null)
		{
			resourceDict.put (name, pdr);
			namesByObject.put (pdr, name);
		}
	}

    public String nameOf (PdfReference resource) {
	    // Returns null whenever there is no subdictionary, even if the index still holds the
	    // object.
	    if (resourceDict != null && namesByObject != null) {
	    	return namesByObject.get (resource);
	    }
    	return null;
    }


    public void registerName (String name, PdfReference pdr, PdfDictionary pageDict) throws PDFException {
    	String existingName = namesByObject.get (pdr);
    	// Registering the same pair twice does nothing. Another name for a known object throws.
    	if (existingName != null)
    	{
    		if (!existingName.equals (name))
    			throw new IllegalArgumentException ("Tried to add resource under multiple names"); //$NON-NLS-1$
    		return;
    	}

    	PdfDictionary resourcesDict = (PdfDictionary) pageDict.get (dictKey);
		if (resourcesDict == null)
		{
			resourcesDict = new PdfDictionary();
			pageDict.put (dictKey, resourcesDict);
			resourceDict = resourcesDict;
		}
        if (resourceDict == null)
        	resourceDict = resourcesDict;
        // sanity check - this resource name already assigned?
        PdfObject oo = resourceDict.getRaw(name);
        if(oo == null)
        	oo = resourceDict.getRaw(name);
        if(oo != null)
        {
        	if(!oo.equals(pdr))
        		throw new IllegalArgumentException("Resource already exists for different object"); //$NON-NLS-1$
        	return;
        }
        resourceDict.put (name, pdr);
		namesByObject.put (pdr, name);
	}
}
