package com.solvalio.pdf.font;

import com.solvalio.util.bytes.ByteReplacer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xref.PDFLexer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Wraps one /Resources dictionary, stored under resourceName in pageDict, with a link to the
 * enclosing level's resources. Each category is tracked by a ResourceNameMap, and lookups fall
 * back through the parent chain.
 */
public class PdfResources {
	private PdfDictionary resources;
	private PdfResources parent;
	private PdfDictionary pageDict;
	private String resourceName;

	private ResourceNameMap fonts, extGStates, colorSpaces, patterns, properties, xObjects, shadings;
	private PdfObject procSet;

	private static PdfArray defaultProcSet = null;

	public PdfResources(PdfDictionary pageDict) throws PDFException {
		this(pageDict, "Resources", null);
	}

	public PdfResources(PdfDictionary pageDict, PdfResources parent) throws PDFException {
		this(pageDict, "Resources", parent);
	}

	/**
	 * A null pageDict, or a missing entry, leaves every category empty and uses the shared default
	 * ProcSet. A non-dictionary entry fails the cast with a ClassCastException.
	 */
	public PdfResources(PdfDictionary pageDict, String resourceName, PdfResources parent) throws PDFException {
		this.parent = parent;
		this.pageDict = pageDict;
		this.resourceName = resourceName;

		if (this.pageDict != null) {
			this.resources = (PdfDictionary) this.pageDict.get(this.resourceName);
		} else {
			this.resources = null;
		}

		loadResources(resources);
	}

	public PdfDictionary getPageDict() {
		return pageDict;
	}

	/**
	 * Replaces all seven category maps, so names registered earlier are forgotten. With a null
	 * dictionary the maps start empty and ProcSet is the shared default array.
	 */
	public void loadResources(PdfDictionary resources) throws PDFException {
		this.resources = resources;

		if (resources != null) {
			patterns = new ResourceNameMap(getSubDict(resources, "Pattern"), "Pattern", "P");
			extGStates = new ResourceNameMap(getSubDict(resources, "ExtGState"), "ExtGState", "GS");
			properties = new ResourceNameMap(getSubDict(resources, "Properties"), "Properties", "PR");
			fonts = new ResourceNameMap(getSubDict(resources, "Font"), "Font", "f");
			shadings = new ResourceNameMap(getSubDict(resources, "Shading"), "Shading", "sh");
			colorSpaces = new ResourceNameMap(getSubDict(resources, "ColorSpace"), "ColorSpace", "cs");
			xObjects = new ResourceNameMap(getSubDict(resources, "XObject"), "XObject", "xo");
			procSet = resources.get("ProcSet");
		} else {
			patterns = new ResourceNameMap(null, "Pattern", "P");
			extGStates = new ResourceNameMap(null, "ExtGState", "GS");
			properties = new ResourceNameMap(null, "Properties", "PR");
			fonts = new ResourceNameMap(null, "Font", "f");
			colorSpaces = new ResourceNameMap(null, "ColorSpace", "cs");
			shadings = new ResourceNameMap(null, "Shading", "sh");
			xObjects = new ResourceNameMap(null, "XObject", "xo");
			procSet = createDefaultProcSet();
		}
	}

	/**
	 * Returns null when the key is absent or holds a non-dictionary, so a malformed category reads
	 * as empty rather than failing a cast.
	 */
	private static PdfDictionary getSubDict(PdfDictionary resourcesDict, String key) throws PDFException {
		if (resourcesDict.get(key) instanceof PdfDictionary) {
			return (PdfDictionary) resourcesDict.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Names defined at this level shadow the same name in any ancestor. The parent is asked only
	 * when this level has no match.
	 */
	public PdfDictionary findShading(String shadingName) throws PDFException {
		PdfDictionary shading = shadings.getDictionary(shadingName);

		if (shading == null && parent != null) {
			shading = parent.findShading(shadingName);
		}
		return shading;
	}

	public PdfDictionary findFont(String fontName) throws PDFException {
		PdfDictionary fontDict = fonts.getDictionary(fontName);

		if (fontDict == null && parent != null) {
			fontDict = parent.findFont(fontName);
		}
		return fontDict;
	}

	/**
	 * Find a color space by this name. Color spaces are not always dictionaries, so we use the PdfObject return type.
	 */
	public PdfObject findColorSpace(String colorSpace) throws PDFException {
		PdfObject css = colorSpaces.getEntry(colorSpace);

		if (css == null && parent != null) {
			css = parent.findColorSpace(colorSpace);
		}

		return css;
	}

	public PdfDictionary findXObject(String xobjectName) throws PDFException {
		PdfDictionary xobject = xObjects.getDictionary(xobjectName);

		if (xobject == null && parent != null) {
			xobject = parent.findXObject(xobjectName);
		}

		return xobject;
	}

	/**
	 * Only this level's map is changed; an inherited XObject of the same name stays visible
	 * through the parent.
	 */
	public void removeXObject(String xobjectName) throws PDFException {
		xObjects.removeName(xobjectName);
	}

	public PdfDictionary findPattern(String patternName) throws PDFException {
		PdfDictionary pattern = patterns.getDictionary(patternName);

		if (pattern == null && parent != null) {
			pattern = parent.findPattern(patternName);
		}

		return pattern;
	}

	public PdfDictionary findExtGState(String extGStateName) throws PDFException {
		PdfDictionary extGState = extGStates.getDictionary(extGStateName);

		if (extGState == null && parent != null) {
			extGState = parent.findExtGState(extGStateName);
		}

		return extGState;
	}

	public PdfDictionary findProperties(String propertyName) throws PDFException {
		PdfDictionary props = properties.getDictionary(propertyName);

		if (props == null && parent != null) {
			props = parent.findProperties(propertyName);
		}

		return props;
	}

	/**
	 * Each register call first forces this level to own a dictionary. On a page without one, the
	 * first registration creates it and copies the inherited entries, so existing names keep
	 * resolving.
	 */
	public String registerExtGState(PdfReference dict) throws PDFException {
		return extGStates.nameFor(dict, getOrCreateDict(true));
	}

	public String registerPattern(PdfDictionary pattern, PdfReference patternRef) throws PDFException {
		return patterns.nameFor(patternRef, getOrCreateDict(true));
	}

	public String registerFont(PdfReference fontRef, String nameHint) throws PDFException {
		return fonts.assignName(fontRef, getOrCreateDict(true), null, nameHint);
	}

	public String registerImage(PdfReference imageRef) throws PDFException {
		return xObjects.assignName(imageRef, getOrCreateDict(true), "Img", null);
	}

	public String registerColorSpace(PdfReference colorSpaceRef) throws PDFException {
		return colorSpaces.assignName(colorSpaceRef, getOrCreateDict(true), "cs", null);
	}

	public String registerForm(PdfReference colorSpaceRef) throws PDFException {
		return xObjects.assignName(colorSpaceRef, getOrCreateDict(true), "Frm", null);
	}

	public String registerNamedForm(PdfReference colorSpaceRef, String destName) throws PDFException {
		return xObjects.assignName(colorSpaceRef, getOrCreateDict(true), "Frm", destName);
	}

	/**
	 * Deletes an XObject with the given name from this resources dictionary. This does not remove the referenced
	 * object, it just removes the name from the resource dictionary.
	 */
	public boolean deleteXObject(String resourceName) throws PDFException {
		boolean removed = false;

		// Precondition: this level has its own resource dictionary, since resources is
		// dereferenced directly.
		PdfObject xobjects = resources.get("XObject");
		if (xobjects != null && xobjects instanceof PdfDictionary) {
			PdfDictionary xobjs = (PdfDictionary) xobjects;
			// getRaw keeps a reference unresolved, so the name map can drop it by identity. A
			// direct object only loses its key.
			PdfObject xobj = xobjs.getRaw(resourceName);
			if (xobj != null) {
				if (xobj instanceof PdfReference) {
					xObjects.removeObject((PdfReference) xobj);
				}
				xobjs.remove(resourceName);
				removed = true;
			}
		}

		return removed;
	}

	/**
	 * Examine the parent dictionary and copy any relevant objects to the PdfDict's catalog of inherited resources.
	 */
	public static void inheritResources(PdfDictionary dict) throws PDFException {

		// Copies whole categories down the /Parent chain; a category already present is never
		// touched. Example: the page has /Font and its parent has /Font and /XObject, so only
		// /XObject is copied, and the nearest ancestor wins.
		PdfDictionary resources = (PdfDictionary) dict.get("Resources");
		PdfDictionary parent = (PdfDictionary) dict.get("Parent");

		/*
		 * Track the refs visited while walking /Parent. Should prevent infinite loops in illegal PDFs
		 */
		Set<PdfReference> refsVisited = new HashSet<PdfReference>();

		// Stops on the first repeated ancestor reference, and also when /Parent is not a
		// dictionary.
		while (parent != null && !refsVisited.contains(parent.getReference())) {
			refsVisited.add(parent.getReference());

			PdfDictionary parentResources = (PdfDictionary) parent.get("Resources");

			if (parentResources != null) {
				// A page dictionary gets /Resources only when some ancestor actually supplies
				// resources. It starts with the default ProcSet.
				if (resources == null) {
					resources = new PdfDictionary();
					resources.put("ProcSet", createDefaultProcSet().copy());
					dict.put("Resources", resources);
				}

				copyResourceCategory(resources, (PdfDictionary) parentResources.get("XObject"), "XObject");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("Shading"), "Shading");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("Font"), "Font");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("ColorSpace"), "ColorSpace");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("Pattern"), "Pattern");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("ExtGState"), "ExtGState");
				copyResourceCategory(resources, (PdfDictionary) parentResources.get("Properties"), "Properties");
			}

			if ((parent.get("Parent") instanceof PdfDictionary)) {
				parent = (PdfDictionary) parent.get("Parent");
			} else {
				parent = null;
			}
		}

		/*
		 * Inherit the MediaBox.
		 */
		if (dict.get("MediaBox") == null) {
			// The nearest ancestor's MediaBox is copied, so later edits to the page's box leave
			// the ancestor's array unchanged.
			PdfDictionary curDict = (PdfDictionary) dict.get("Parent");
			Set<PdfReference> boxRefsVisited = new HashSet<PdfReference>();
			while (curDict != null && boxRefsVisited.add(curDict.getReference())) {
				PdfObject mediabox = curDict.get("MediaBox");
				if ((mediabox != null) && (mediabox instanceof PdfArray)) {
					dict.put("MediaBox", ((PdfArray) mediabox).copy());
					break;
				}
				curDict = (PdfDictionary) curDict.get("Parent");
			}
		}
	}

	/*
	 * Return the dictionary at pageDict(resourceName), or create it if it doesn't exist and create is set.
	 */
	public PdfDictionary getOrCreateDict(boolean create) throws PDFException {
		// Creating a dictionary here makes it shadow every ancestor. That is why each inherited
		// category is copied into it before returning; otherwise names used by existing content
		// would stop resolving.
		if (resources == null && create) {
			/*
			 * Create a dictionary
			 */
			if (pageDict == null) {
				return null;
			}
			resources = new PdfDictionary();
			pageDict.put(resourceName, resources);

			/*
			 * When writing a new dictionary, copy the inherited objects into the resource dictionary
			 */
			PdfResources ancestorResources = findResourceAncestor();
			if (ancestorResources != null) {
				xObjects.copyFrom(ancestorResources.xObjects, resources);
				extGStates.copyFrom(ancestorResources.extGStates, resources);
				colorSpaces.copyFrom(ancestorResources.colorSpaces, resources);
				patterns.copyFrom(ancestorResources.patterns, resources);
				fonts.copyFrom(ancestorResources.fonts, resources);
				shadings.copyFrom(ancestorResources.shadings, resources);
				properties.copyFrom(ancestorResources.properties, resources);

				// The ancestor's ProcSet may be a reference, so it is resolved first. A non-array
				// value falls back to the default.
				PdfObject procSet = ancestorResources.procSet;
				if (procSet != null) {
					/*
					 * Copy the procset
					 */
					procSet = procSet.resolve();

					if (procSet != null && procSet instanceof PdfArray) {
						this.procSet = ((PdfArray) procSet).copy();
					}
				}

				if (this.procSet == null) {
					this.procSet = createDefaultProcSet();
				}
				// The array is always copied here, so the shared static default never ends up
				// stored inside this dictionary.
				if (this.procSet instanceof PdfContainer) {
					this.procSet = ((PdfContainer) this.procSet).copy();
				}

				resources.put("ProcSet", this.procSet);
			}

		}

		return resources;
	}

	/**
	 * Returns the nearest ancestor that owns a dictionary, skipping levels that only inherit, or
	 * null when none does.
	 */
	private PdfResources findResourceAncestor() throws PDFException {
		PdfResources parentRes = parent;
		while (parentRes != null) {
			if (parentRes.resources != null) {
				return parentRes;
			}
			parentRes = parentRes.parent;
		}
		return null;
	}

	private static void copyResourceCategory(PdfDictionary resources, PdfDictionary category, String categoryName) throws PDFException {
		// A category already present in the destination wins. Entries are copied raw, so
		// references stay references. The new dictionary is shallow: it shares values with the
		// source.
		if (category == null || resources.get(categoryName) != null) {
			return;
		}

		PdfDictionary newCategory = new PdfDictionary();

		Enumeration<?> keys = category.keys();
		while (keys.hasMoreElements()) {
			String rname = (String) keys.nextElement();
			PdfObject val = category.getRaw(rname);
			newCategory.put(rname, val);
		}

		resources.put(categoryName, newCategory);
	}

	/**
	 * Built on the first call and then returned to every caller as the same instance.
	 */
	private static PdfArray createDefaultProcSet() {
		if (defaultProcSet == null) {
			defaultProcSet = new PdfArray();
			defaultProcSet.add(new PdfName("PDF"));
			defaultProcSet.add(new PdfName("Text"));
			defaultProcSet.add(new PdfName("ImageB"));
			defaultProcSet.add(new PdfName("ImageC"));
			defaultProcSet.add(new PdfName("ImageI"));
		}

		return defaultProcSet;
	}

	/**
	 * Lists only this level's /Font values as stored, references or direct dictionaries; ancestors
	 * are not included.
	 */
	public List<PdfObject> listFontObjects() {

		List<PdfObject> fontRefs = new LinkedList<PdfObject>();

		if (fonts.resourceDict == null) {
			return fontRefs;
		}

		Enumeration<?> keys = fonts.resourceDict.elements();
		while (keys.hasMoreElements()) {
			fontRefs.add((PdfObject) keys.nextElement());
		}

		return fontRefs;
	}

	@SuppressWarnings("unchecked")
	public void indexFontsByName(Hashtable<String, Object> fontMap) throws PDFException {
		/*
		 * Index the fonts by name
		 */
		if (fonts == null) {
			return;
		}

		Vector<PdfReference> refs = fonts.getObjects();
		if (refs == null || refs.size() == 0) {
			return;
		}

		for (int i = 0; i < refs.size(); i++) {
			PdfReference ref = refs.get(i);
			PdfObject font = ref.resolve();
			if (font instanceof PdfDictionary) {
				PdfObject basefont = ((PdfDictionary) font).get("BaseFont");
				if (basefont != null && basefont instanceof PdfName) {
					String name = basefont.asString();
					Object obj = fontMap.get(name);
					if (obj == null) {
						/*
						 * No fonts with this name, add this font as an absolute (not a duplicate name)
						 */
						fontMap.put(name, ref);
					} else if (obj instanceof HashSet) {
						/*
						 * Multiple fonts already found with this name, assume a duplicate name
						 */
						((HashSet<PdfReference>) obj).add(ref);
					} else if (obj instanceof PdfReference) {
						// The same reference met again stays a single entry rather than turning
						// the entry into a set.
						if (!ref.equals(obj)) {
							/*
							 * Found a second font with the same name, assume a duplicate name, make a set
							 */
							Set<PdfReference> set = new HashSet<PdfReference>();
							set.add((PdfReference) obj);
							set.add(ref);
							fontMap.put(name, set);
						}
					}
				}
			}
		}

	}

	@SuppressWarnings("unchecked")
	public void matchFonts(Hashtable<String, Object> fontMap, Hashtable<PdfObject, PdfReference> dupeTable) throws PDFException {
		/*
		 * First match parents
		 */

		if (fonts == null || fontMap == null || fontMap.size() == 0) {
			return;
		}

		if (parent != null) {
			// Parents go first, so their matches are already in dupeTable when this level is
			// scanned.
			parent.matchFonts(fontMap, dupeTable);
		}

		Vector<PdfReference> refs = fonts.getObjects();
		if (refs == null || refs.size() == 0) {
			return;
		}

		for (int i = 0; i < refs.size(); i++) {
			PdfReference ref = refs.get(i);
			if (dupeTable.get(ref) != null) {
				continue;
			}
			PdfObject font = ref.resolve();
			if (font instanceof PdfDictionary) {
				PdfObject basefont = ((PdfDictionary) font).get("BaseFont");
				if (basefont != null && basefont instanceof PdfName) {
					String name = basefont.asString();
					Object obj = fontMap.get(name);
					if (obj instanceof Set<?>) {
						for (PdfReference candidateRef : (Set<PdfReference>) obj) {
							/*
							 * Compare the dictionary of this FontRef and the candidate one, if the dictionary is
							 * identical to a dupe, we have a match.
							 */
							if (font.contentEquals(candidateRef.resolve(), new HashSet<PdfObject>())) {
								dupeTable.put(ref, candidateRef);
								break;
							}
						}
					} else if (obj instanceof PdfReference) {
						PdfReference candidateRef = (PdfReference) obj;
						if (font.contentEquals(candidateRef.resolve(), new HashSet<PdfObject>())) {
							dupeTable.put(ref, candidateRef);
						}
					}
				}
			}
		}

	}

	/*
	 * Returns all image objects ref'd in the resource dictionary.
	 */
	public List<PdfReference> listImages() {
		List<PdfReference> imageRefs = new LinkedList<PdfReference>();

		if (xObjects.resourceDict == null) {
			return imageRefs;
		}

		Enumeration<?> keys = xObjects.resourceDict.elements();
		while (keys.hasMoreElements()) {
			try {
				PdfObject robj = (PdfObject) keys.nextElement();
				if (robj instanceof PdfReference) {
					PdfReference ref = (PdfReference) robj;
					PdfObject obj = ref.resolve();
					if (obj instanceof PdfDictionary) {
						PdfObject subtype = ((PdfDictionary) obj).get("Subtype");
						if (subtype != null && subtype.nameEquals("Image")) {
							imageRefs.add(ref);
						}
					}
				}
			} catch (PDFException e) {
				// ignore
			}
		}

		return imageRefs;
	}

	/*
	 * Match forms
	 */
	public void matchForms(Hashtable<Integer, Set<PdfReference>> formHash, Hashtable<PdfObject, PdfReference> xobjTable) throws PDFException {

		// formHash groups candidate references by PdfStream.contentHash. Equal hashes are
		// confirmed with deepEquals before anything is recorded.
		if (formHash == null || formHash.size() == 0) {
			return;
		}

		/*
		 * First match the parent resources.
		 */

		if (parent != null) {
			parent.matchForms(formHash, xobjTable);
		}

		/*
		 * Forms already processed
		 */
		Set<PdfReference> formRefs = new HashSet<PdfReference>();

		/*
		 * Make the dupe matches
		 */
		matchFormCategory(xObjects, formHash, xobjTable, formRefs);
	}

	@SuppressWarnings("unchecked")
	private void matchFormCategory(ResourceNameMap category, Hashtable<Integer, Set<PdfReference>> formHash, Hashtable<PdfObject, PdfReference> xobjTable,
			Set<PdfReference> formRefs) throws PDFException {

		Vector<PdfReference> refs = category.getObjects();
		if (refs == null || refs.size() == 0) {
			return;
		}

		for (int i = 0; i < refs.size(); i++) {
			PdfReference ref = refs.get(i);

			/*
			 * Check if this is a parent duplicate
			 */
			if (xobjTable.get(ref) != null) {
				continue;
			}

			PdfObject obj = ref.resolve();
			if (obj instanceof PdfStream) {
				PdfStream xobjStream = (PdfStream) obj;
				// An XObject with no bucket is never recorded in xobjTable.
				Integer hashCode = new Integer(xobjStream.contentHash());
				Set<PdfReference> dupes = formHash.get(hashCode);

				if (dupes != null) {
					for (PdfReference queryRef : dupes) {
						// A new set for each comparison, so no state carries over between
						// candidates.
						if (((PdfStream) obj).contentEquals(queryRef.resolve(), new HashSet<PdfObject>())) {
							/*
							 * We have a dupe!
							 */
							xobjTable.put(ref, queryRef);
							break;
						}
					}
				} else {
					PdfObject subType = xobjStream.get("Subtype");
					if (subType.nameEquals("Form")) {
						// add returns false for a form already seen, which stops forms that reach
						// themselves through their resources.
						if (formRefs.add(xobjStream.getReference())) {
							// Built without a parent, so only the form's own /Resources are
							// scanned.
							PdfResources formResources = new PdfResources(xobjStream);
							matchFormCategory(formResources.xObjects, formHash, xobjTable, formRefs);
						}
					}
				}
			}
		}

	}

	/*
	 * Merge the source resource dictionary into the destination one, giving conflicting entries new names. Return a
	 * hashtable of the name changes.
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable<String, Hashtable<String, String>> mergeResources(PdfDictionary dstResources, PdfDictionary srcResources, Hashtable<PdfObject, PdfReference> dupes)
			throws PDFException {
		Hashtable<String, Hashtable<String, String>> nameChanges = new Hashtable<String, Hashtable<String, String>>();

		mergeCategory(dstResources, srcResources, "Pattern", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "ExtGState", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "Properties", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "Font", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "Shading", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "ColorSpace", nameChanges, dupes);
		mergeCategory(dstResources, srcResources, "XObject", nameChanges, dupes);

		return nameChanges;
	}

	/*
	 * Make sure the dest resources has all the same resource categories as the source resources, merge any categories
	 * that already exist.
	 */
	private static void mergeCategory(PdfDictionary dstResources, PdfDictionary srcResources, String category, Hashtable<String, Hashtable<String, String>> nameChanges,
			Hashtable<PdfObject, PdfReference> dupes) throws PDFException {
		PdfDictionary srcEntries = (PdfDictionary) srcResources.get(category);
		if (srcEntries == null) {
			return;
		}

		PdfDictionary dstEntries = (PdfDictionary) dstResources.get(category);

		if (dstEntries == null) {
			// A missing category is copied whole. When the source category is indirect and a dupes
			// table is given, the copy goes through the document so duplicates map to existing
			// objects.
			if (dupes != null && srcEntries.getParent() instanceof PdfReference) {
				dstResources.put(category, dstResources.getReference().getXRef().copyObject(srcEntries.getReference(), srcEntries, dupes));
			} else {
				dstResources.putCopy(category, srcEntries);
			}
		} else {
			/*
			 * Merge these two categories
			 */
			Hashtable<String, String> changes = mergeEntries(dstEntries, srcEntries, dupes);
			if (changes != null) {
				nameChanges.put(category, changes);
			}
		}
	}

	/*
	 * Merges the entires in the srcEntries into the dstEntries of a resource category.
	 */
	private static Hashtable<String, String> mergeEntries(PdfDictionary dstEntries, PdfDictionary srcEntries, Hashtable<PdfObject, PdfReference> dupes) throws PDFException {
		// Renamed keys take the first free suffix. Example: dst has F1 and F1_1 and src has a
		// different F1, so it becomes F1_2 and F1 -> F1_2 is recorded. Returns null when nothing
		// was renamed.
		Hashtable<String, String> nameChanges = new Hashtable<String, String>();

		Enumeration<?> keys = srcEntries.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			PdfObject srcEntry = srcEntries.get(key);

			if (dstEntries.get(key) == null) {
				/*
				 * This key is not defined in the destination resource dictionary, so just copy it. If a mapping table is
				 * provided, map the object.
				 */
				if (dupes != null && srcEntry instanceof Referencable) {
					PdfReference originalRef = ((Referencable) srcEntry).getReference();
					dstEntries.put(key, dstEntries.getReference().getXRef().copyObject(originalRef, srcEntry, dupes));
				} else {
					dstEntries.putCopy(key, srcEntry);
				}

			} else {
				/*
				 * The destination dictionary already has this key defined. If the destination object is different than
				 * the source object, we have a collision. Generate a new name, copy the resource, record the change,
				 * and continue with the next resource.
				 */

				PdfObject dstEntry = dstEntries.getRaw(key);
				PdfObject srcRawEntry = srcEntries.getRaw(key);

				// Compared raw, so two references to the same object in the same document are not
				// a collision. Equal entries from different documents always are.
				if (!(dstEntry.equals(srcRawEntry) && dstEntry.getXRef() == srcRawEntry.getXRef())) {

					/*
					 * Generate a new key
					 */
					int count = 1;
					String newKey = key + "_" + count;
					while (dstEntries.getRaw(newKey) != null) {
						count++;
						newKey = key + "_" + count;
					}

					/*
					 * Add the resource dictionary entry
					 */
					nameChanges.put(key, newKey);
					if (dupes != null && srcEntry instanceof Referencable) {
						PdfReference originalRef = ((Referencable) srcEntry).getReference();
						dstEntries.put(newKey, dstEntries.getReference().getXRef().copyObject(originalRef, srcEntry, dupes));
					} else {
						dstEntries.putCopy(newKey, srcEntry);
					}
				}
			}
		}

		if (nameChanges.size() == 0) {
			return null;
		}

		return nameChanges;
	}

	/*
	 * Rewrites the content stream binding the operators and operands appropriately based on the resource name changes
	 * in the hashtable. The outer hashtable is keyed by resource category. The inner hash table is keyed by resource
	 * name, and contains the new resource name.
	 */
	public static byte[] rewriteContent(Hashtable<String, Hashtable<String, String>> nameChanges, PdfStream strContents) throws PDFException {

		// Without renames the decoded bytes are returned unchanged. Only renames under Font,
		// XObject, ExtGState and ColorSpace are applied to content.
		byte[] src = strContents.getDecodedBytes();

		// All replacements are recorded against offsets in the unmodified src and applied once at
		// the end, so later searches still see the original bytes.
		ByteReplacer strBuilder = new ByteReplacer();

		if (nameChanges == null || nameChanges.size() == 0) {
			return src;
		}

		/*
		 * Rewrite fonts
		 */
		Hashtable<String, String> fonts = nameChanges.get("Font");
		if (fonts != null) {
			byte[] fontOp = "Tf".getBytes();
			int curPos = indexOfToken(src, 0, fontOp);
			while (curPos != -1) {
				// Tf takes a name and then a size, so the size token just before the operator is
				// skipped, and the name is read before it.
				int endOfName = readToken(src, curPos, null);

				if (endOfName != -1) {
					StringBuffer resourceName = new StringBuffer();
					int startOfName = readToken(src, endOfName, resourceName);

					// The operand must start with '/'; the key looked up is the name without it.
					if (startOfName != -1 && resourceName.charAt(0) == '/') {
						String newName = fonts.get(resourceName.substring(1));
						if (newName != null) {
							strBuilder.replace(startOfName, endOfName, ("/" + newName + ' ').getBytes());
						}
					}
				}

				curPos = indexOfToken(src, curPos + fontOp.length, fontOp);
			}
		}

		/*
		 * Rewrite xobjects
		 */
		Hashtable<String, String> xobjs = nameChanges.get("XObject");
		if (xobjs != null) {
			renameOperands(src, "Do".getBytes(), xobjs, strBuilder);
		}

		/*
		 * Rewrite extended gstates
		 */
		Hashtable<String, String> extgstates = nameChanges.get("ExtGState");
		if (extgstates != null) {
			renameOperands(src, "gs".getBytes(), extgstates, strBuilder);
		}

		/*
		 * Rewrite color spaces
		 */
		Hashtable<String, String> colorspaces = nameChanges.get("ColorSpace");
		if (colorspaces != null) {
			renameOperands(src, "CS".getBytes(), colorspaces, strBuilder);
			renameOperands(src, "cs".getBytes(), colorspaces, strBuilder);
		}

		/*
		 * ONLY IF WE HAVE REPLACEMENTS
		 */
		if (strBuilder.hasReplacements()) {
			return strBuilder.apply(src);
		}

		return src;
	}

	/*
	 * Rename the resource operands of the given operator
	 */
	private static void renameOperands(byte[] contents, byte[] operand, Hashtable<String, String> replacements, ByteReplacer strBuilder) {
		int curPos = indexOfToken(contents, 0, operand);
		while (curPos != -1) {
			StringBuffer resourceName = new StringBuffer();
			int startOfName = readToken(contents, curPos, resourceName);

			if (startOfName != -1 && resourceName.charAt(0) == '/') {
				String newName = replacements.get(resourceName.substring(1));
				if (newName != null) {
					strBuilder.replace(startOfName, curPos, ("/" + newName + ' ').getBytes());
				}
			}

			curPos = indexOfToken(contents, curPos + operand.length, operand);
		}

	}

	/**
	 * Returns the index of the first byte of the token, or -1. A match must follow whitespace and
	 * be followed by whitespace or the end of the data. Example: in "q /F1 12 Tf" the token "Tf"
	 * is found at 9; "Tfx" is never a match, and neither is a token right after a delimiter or at
	 * the very start.
	 */
	private static int indexOfToken(byte[] contents, int offset, byte[] token) {
		// We haven't matched anything yet
		int matchPosition = -1;

		// Walk the content stream
		for (int i = offset; i < contents.length; i++) {
			if (PDFLexer.isWhitespaceByte(contents[i])) {
				// Token separator just found, update match.
				matchPosition = 0;
			} else {
				// Not whitespace
				if (matchPosition == -1) {
					// Still looking for a token separator
					continue;
				} else if (contents[i] == token[matchPosition]) {
					// Match the token up to the length of the token string
					matchPosition++;
					if (matchPosition >= token.length) {
						// Found a full match
						if (i == contents.length - 1 || PDFLexer.isWhitespaceByte(contents[i + 1])) {
							// Next char after match must be a token boundary
							return i - token.length + 1;
						} else {
							// This is a longer token, not a match, keep looking
							matchPosition = -1;
						}
					}
				} else {
					// Non-matching character
					matchPosition = -1;
				}
			}
		}

		return -1;
	}

	/*
	 * Reads the token that ends before position guess, and places the token string in the string buffer provided. If
	 * the string buffer is null, the token will not be saved. This is used to skip past tokens that we don't care
	 * about (like the numeric arguments to a Tf operator).
	 * 
	 * Returns the index of the start of the token, or -1 if the token cannot be determined.
	 */
	private static int readToken(byte[] contents, int guess, StringBuffer sb) {
		// Move back to a non-token separator (includes PDF delimiters)
		while (--guess > 0 && PDFLexer.isWhitespaceOrDelimiter(contents[guess])) {
			// Skip token separator/delimiters
		}

		if (guess <= 0) {
			// This would result in index out of bounds
			return -1;
		}

		int endIndex = guess, startIndex = guess;

		// Move back to a token separator (includes PDF delimiters) or a '/'
		while (--startIndex > 0 && !PDFLexer.isWhitespaceOrDelimiter(contents[startIndex]) && contents[startIndex] != '/') {
			// Skip non-token separator/delimiters
		}

		if (PDFLexer.isWhitespaceOrDelimiter(contents[startIndex]) && contents[startIndex] != '/') {
			// The separator itself is not part of the token; a name keeps its '/'
			startIndex++;
		}

		if (sb != null) {
			sb.append(new String(contents, startIndex, endIndex - startIndex + 1));
		}

		return startIndex;
	}

	/**
	 * @return the fonts
	 */
	public ResourceNameMap getFonts() {
		return fonts;
	}

	/**
	 * @return the xObjects
	 */
	public ResourceNameMap getXObjects() {
		return xObjects;
	}

	/**
	 * @return the colorSpaces
	 */
	public ResourceNameMap getColorSpaces() {
		return colorSpaces;
	}

	/**
	 * @return the extGStates
	 */
	public ResourceNameMap getExtGStates() {
		return extGStates;
	}

	/**
	 * @return the patterns
	 */
	public ResourceNameMap getPatterns() {
		return patterns;
	}

	/**
	 * @return the properties
	 */
	public ResourceNameMap getProperties() {
		return properties;
	}

	/**
	 * @return the shadings
	 */
	public ResourceNameMap getShadings() {
		return shadings;
	}

	public void addXObject(String string, PdfReference smask) throws PDFException {
		// A level without its own dictionary adds to the nearest ancestor that has one instead of
		// creating a new dictionary. Only when no such ancestor exists is one created here.
		if (resources == null) {
			PdfResources res = findResourceAncestor();
			if (res != null) {
				res.addXObject(string, smask);
				return;
			}
		}

		xObjects.registerName(string, smask, getOrCreateDict(true));
	}

	public PdfDictionary getResources() {
		return resources;
	}

	/**
	 * Two resources are equal when their resource dictionaries are equal, or otherwise when their parents are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj instanceof PdfResources)) {
			if (resources != null && resources.equals(((PdfResources) obj).resources)) {
				return true;
			}
			if (parent != null && resources == null && ((PdfResources) obj).resources == null) {
				return parent.equals(((PdfResources) obj).parent);
			}
		}

		return false;
	}

	/*
	 * Get the hash code of the resource dictionary, or of the parent if there is none.
	 */
	@Override
	public int hashCode() {
		if (resources != null) {
			return resources.hashCode();
		}
		if (parent != null) {
			return parent.hashCode();
		}

		return super.hashCode();
	}
}
