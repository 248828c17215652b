package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.PDFLexer;
import com.solvalio.util.bytes.ByteReplacer;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PageResources {

	private PdfObject procSet;
	private ResourceCategory extGStates;
	private ResourceCategory patterns;
	private ResourceCategory properties;
	private ResourceCategory fonts;
	private ResourceCategory shadings;
	private ResourceCategory colorSpaces;
	private ResourceCategory xObjects;
	private PdfDictionary holder;
	private String resourceKey;
	private PdfDictionary resources;
	private PageResources parent;

	private static PdfArray defaultProcSet;

	/**
	 * Initialize a new PageResources object from a page or XObject containing a resources entry.
	 * @param holder Page or XObject containing a resources entry.
	 * @throws PDFException
	 */
	public PageResources(PdfDictionary holder) throws PDFException {
		this(holder, "Resources", null);
	}

	/**
	 * Initialize a new PageResources object from a page or XObject containing a resources entry.
	 * @param holder Page or XObject containing a resources entry.
	 * @param parent Resources that are searched when a resource is not found in the holder's resources.
	 * @throws PDFException
	 */
	public PageResources(PdfDictionary holder, PageResources parent) throws PDFException {
		this(holder, "Resources", parent);
	}

	public PageResources(PdfDictionary holder, String resourceKey, PageResources parent) throws PDFException {
		this.parent = parent;
		this.holder = holder;
		this.resourceKey = resourceKey;

		if (this.holder != null) {
			// A null holder leaves resources null, and setResources then builds empty categories
			// with the default ProcSet.
			this.resources = (PdfDictionary) this.holder.get(this.resourceKey);
		} else {
			resources = null;
		}

		setResources(resources);
	}

	/**
	 * Get the holder of the resources.
	 * @return
	 */
	public PdfDictionary getHolder() {
		return holder;
	}

	/**
	 * Sets the resources and clears any cache.
	 * @param resources
	 * @throws PDFException
	 */
	public void setResources(PdfDictionary resources) throws PDFException {
		this.resources = resources;
		if (resources != null) {
			// Every category is rebuilt even when its key is missing, so the fields are never null
			// after this call.
			patterns = new ResourceCategory(getDictionary(resources, "Pattern"), "Pattern", "P");
			extGStates = new ResourceCategory(getDictionary(resources, "ExtGState"), "ExtGState", "GS");
			properties = new ResourceCategory(getDictionary(resources, "Properties"), "Properties", "PR");
			fonts = new ResourceCategory(getDictionary(resources, "Font"), "Font", "f");
			shadings = new ResourceCategory(getDictionary(resources, "Shading"), "Shading", "sh");
			colorSpaces = new ResourceCategory(getDictionary(resources, "ColorSpace"), "ColorSpace", "cs");
			xObjects = new ResourceCategory(getDictionary(resources, "XObject"), "XObject", "xo");
			// May be null when the dictionary has no ProcSet. Only the no-resources branch below
			// sets the default.
			procSet = resources.get("ProcSet");
		} else {
			patterns = new ResourceCategory(null, "Pattern", "P");
			extGStates = new ResourceCategory(null, "ExtGState", "GS");
			properties = new ResourceCategory(null, "Properties", "PR");
			fonts = new ResourceCategory(null, "Font", "f");
			colorSpaces = new ResourceCategory(null, "ColorSpace", "cs");
			shadings = new ResourceCategory(null, "Shading", "sh");
			xObjects = new ResourceCategory(null, "XObject", "xo");
			procSet = createDefaultProcSet();
		}
	}

	private static PdfDictionary getDictionary(PdfDictionary dict, String key) throws PDFException {
		// A category value that is not a dictionary is treated as absent, and its category is
		// built with a null dictionary.
		if (dict.get(key) instanceof PdfDictionary) {
			return (PdfDictionary) dict.get(key);
		}
		return null;
	}

	public PdfDictionary findShading(String name) throws PDFException {
		PdfDictionary shading = shadings.getSubDictionary(name);
		// Names are looked up locally first, so an entry here hides a parent entry of the same
		// name. The other find methods follow the same rule.
		if (shading == null && parent != null) {
			shading = parent.findShading(name);
		}
		return shading;
	}

	/**
	 * Find a font with the given name.
	 * @param fontName
	 * @return
	 * @throws PDFException
	 */
	public PdfDictionary findFont(String fontName) throws PDFException {
		PdfDictionary font = fonts.getSubDictionary(fontName);
		if (font == null && parent != null) {
			font = parent.findFont(fontName);
		}
		return font;
	}

	/**
	 * Find a ColorSpace with the given name.
	 * @param csKey
	 * @return
	 * @throws PDFException
	 */
	public PdfObject findColorSpace(String csKey) throws PDFException {
		PdfObject cs = colorSpaces.getResource(csKey);
		if (cs == null && parent != null) {
			cs = parent.findColorSpace(csKey);
		}
		return cs;
	}

	/**
	 * Find an xObject, which may be a form or an image.
	 * @param xoKey
	 * @return
	 * @throws PDFException
	 */
	public PdfDictionary findXObject(String xoKey) throws PDFException {
		PdfDictionary xobj = xObjects.getSubDictionary(xoKey);
		if (xobj == null && parent != null) {
			xobj = parent.findXObject(xoKey);

		}
		return xobj;
	}

	public void removeXObject(String xoKey) throws PDFException {
		xObjects.removeByName(xoKey);
	}

	public PdfDictionary findPattern(String patternName) throws PDFException {
		PdfDictionary pattern = patterns.getSubDictionary(patternName);
		if (pattern == null && parent != null) {
			pattern = parent.findPattern(patternName);
		}
		return pattern;
	}

	public PdfDictionary findExtGState(String extGStateName) throws PDFException {
		PdfDictionary extGState = extGStates.getSubDictionary(extGStateName);
		if (extGState == null && parent != null) {
			extGState = parent.findExtGState(extGStateName);
		}
		return extGState;
	}

	public PdfDictionary findProperties(String propertiesName) throws PDFException {
		PdfDictionary properties = this.properties.getSubDictionary(propertiesName);
		if (properties == null && parent != null) {
			properties = parent.findProperties(propertiesName);
		}
		return properties;
	}

	/**
	 * Register an ExtGState dictionary to prevent duplicates in the content stream.
	 * 
	 * @param extGState
	 *            The ExtGState dictionary to be registered.
	 * 
	 * @return The name under which the dictionary can now be referenced.
	 */
	public String registerExtGState(PdfReference extGState) throws PDFException {
		return extGStates.nameFor(extGState, ensureResources(true));
	}

	public String registerPattern(PdfDictionary pattern, PdfReference patternStream) throws PDFException {
		return patterns.nameFor(patternStream, ensureResources(true));
	}

	public String registerFont(PdfReference font, String fontName) throws PDFException {
		return this.fonts.assignName(font, ensureResources(true), null, fontName);
	}

	public String registerImage(PdfReference image) throws PDFException {
		return xObjects.assignName(image, ensureResources(true), "Img", null);
	}

	public String registerColorSpace(PdfReference colorSpaceStream) throws PDFException {
		return colorSpaces.assignName(colorSpaceStream, ensureResources(true), "cs", null);
	}

	public String registerForm(PdfReference form) throws PDFException {
		return xObjects.assignName(form, ensureResources(true), "Frm", null);
	}

	/**
	 * Register a form that will be referenced in the given name.
	 * @param form
	 * @param sName
	 * @return
	 * @throws PDFException
	 */
	public String registerNamedForm(PdfReference form, String sName) throws PDFException {
		return xObjects.assignName(form, ensureResources(true), "Frm", sName);
	}

	/**
	 * Delete an XObject if it is registered in this PageResource's resources.
	 * This will also delete the xobject (but not its contents) from the resources's category.
	 * @param xobjectKey
	 * @return
	 * @throws PDFException 
	 */
	public boolean deleteXObject(String xobjectKey) throws PDFException {
		boolean delete = false;
		// Only this level's XObject dictionary is searched; false is returned when it has no such
		// entry.
		PdfObject xrpdf = resources != null ? resources.get("XObject") : null;
		if (xrpdf != null && xrpdf instanceof PdfDictionary) {
			PdfDictionary xobjDict = (PdfDictionary) xrpdf;
			PdfObject xopdf = xobjDict.getRaw(xobjectKey);
			if (xopdf != null) {
				if (xopdf instanceof PdfReference) {
					// remove from xobject category too.
					xObjects.removeResource((PdfReference) xopdf);
				}
				// remove from resources of the page too
				xobjDict.remove(xobjectKey);
				delete = true;
			}
		}

		return delete;
	}

	/**
	 * Certain resources are inherited from the Page's parents. This method will search the page's parents and add the
	 * resources that are not specified at the page level.
	 * 
	 * @param page
	 * @throws PDFException
	 */
	public static void inheritResources(PdfDictionary page) throws PDFException {
		PdfDictionary resources = (PdfDictionary) page.get("Resources");

		PdfDictionary parent = (PdfDictionary) page.get("Parent");
		Set<Object> visited = new HashSet<Object>();
		// The visited set stops the walk if Parent links form a loop.
		while (parent != null && !visited.contains(parent.getReference())) {
			visited.add(parent.getReference());
			PdfDictionary parentResources = (PdfDictionary) parent.get("Resources");
			if (parentResources != null) {
				if (resources == null) {
					resources = new PdfDictionary();
					// Also gives the new dictionary its own copy of the default ProcSet array.
					resources.put("ProcSet", createDefaultProcSet().deepCopy());
					page.put("Resources", resources);
				}

				// A category is only copied when the page has none yet, and the nearest parent is
				// processed first, so the closest ancestor's category wins. Categories are never
				// merged entry by entry.
				copyResourceDict(resources, (PdfDictionary) parentResources.get("XObject"), "XObject");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("Shading"), "Shading");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("Font"), "Font");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("ColorSpace"), "ColorSpace");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("Pattern"), "Pattern");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("ExtGState"), "ExtGState");
				copyResourceDict(resources, (PdfDictionary) parentResources.get("Properties"), "Properties");
			}

			if (parent.get("Parent") instanceof PdfDictionary) {
				parent = (PdfDictionary) parent.get("Parent");
			} else {
				parent = null;
			}
		}

		// now inherit the MediaBox if not found at the page level
		if (page.get("MediaBox") == null) {
			PdfDictionary parentDict = (PdfDictionary) page.get("Parent");
			Set<Object> seen = new HashSet<Object>();
			while (parentDict != null && seen.add(parentDict.getReference())) {
				PdfObject mediabox = parentDict.get("MediaBox");
				if (mediabox != null && mediabox instanceof PdfArray) {
					page.put("MediaBox", ((PdfArray) mediabox).deepCopy());
					break;
				}
				parentDict = (PdfDictionary) parentDict.get("Parent");
			}
		}
	}
	
	public PdfDictionary ensureResources(boolean addResources) throws PDFException {
		if (resources == null && addResources) {
			if (holder == null) {
				// Without a holder there is nowhere to attach the new dictionary, so null is
				// returned to the caller.
				return null;
			}
			resources = new PdfDictionary();

			holder.put(resourceKey, resources);

			// The new dictionary is attached to the holder, and a Resources entry there takes the
			// place of what the holder would otherwise inherit. The nearest ancestor's entries are
			// copied in so that names already used in the content keep resolving.
			PageResources grandpa = findResourcedAncestor();
			if (grandpa != null) {
				xObjects.copyFrom(grandpa.xObjects, resources);
				extGStates.copyFrom(grandpa.extGStates, resources);
				colorSpaces.copyFrom(grandpa.colorSpaces, resources);
				patterns.copyFrom(grandpa.patterns, resources);
				fonts.copyFrom(grandpa.fonts, resources);
				shadings.copyFrom(grandpa.shadings, resources);
				properties.copyFrom(grandpa.properties, resources);

				PdfObject gpProcSet = grandpa.procSet;
				if (gpProcSet != null) {
					// Creating a reference to the procset found in the grandparent will lead to problems if we add
					// ProcSets in this dictionary. That will cause the ProcSet of the parent to be modified as well.
					PdfObject grandpaProcSet = gpProcSet.resolve();
					if (grandpaProcSet != null && grandpaProcSet instanceof PdfArray) {
						procSet = ((PdfArray) grandpaProcSet).deepCopy();
					}
				}

				// Only reached when an ancestor exists. A new dictionary with no ancestor gets no
				// ProcSet entry.
				if (procSet == null) {
					procSet = createDefaultProcSet();
				}

				// if the deep copy succeeds the following copy will not happen (if the procSet is found at the grandpa
				// location
				// this code may also be executed if procSet is not at the grandpa level.
				if (procSet instanceof PdfContainer) {
					// This runs whenever a ProcSet was chosen, including the default one.
					// createDefaultProcSet hands out a single static array shared by all callers.
					procSet = ((PdfContainer) procSet).deepCopy();
				}

				resources.put("ProcSet", procSet);
			}
		}
		return resources;
	}

	private PageResources findResourcedAncestor() throws PDFException {
		PageResources pr = parent;
		while (pr != null) {
			if (pr.resources != null) {
				return pr;
			}
			pr = pr.parent;
		}
		return null;
	}

	private static void copyResourceDict(PdfDictionary resources, PdfDictionary parentResources, String key) throws PDFException {
		if (parentResources == null) {

			return;
		}

		if (resources.get(key) == null) {
			PdfDictionary copy = new PdfDictionary();
			Enumeration<String> e = parentResources.keys();
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				// Raw values are copied, so the page's copy shares the same referenced objects as
				// the parent's dictionary.
				copy.put(name, parentResources.getRaw(name));
			}

			resources.put(key, copy);
		}
	}

	private static PdfArray createDefaultProcSet() {
		// Built once and then shared by every caller.
		if (defaultProcSet == null) {
			// [/PDF /Text /ImageB /ImageC /ImageI]
			defaultProcSet = new PdfArray();
			defaultProcSet.add(new PdfName("PDF"));
			defaultProcSet.add(new PdfName("Text"));
			defaultProcSet.add(new PdfName("ImageB"));
			defaultProcSet.add(new PdfName("ImageC"));
			defaultProcSet.add(new PdfName("ImageI"));
		}

		return defaultProcSet;
	}

	public List<PdfObject> getFontEntries() {
		List<PdfObject> list = new LinkedList<PdfObject>();
		if (fonts.resources == null) {
			return list;
		}
		
		// The values are returned as stored, so direct dictionaries and references may both
		// appear. The list is empty when there is no Font dictionary.
		Enumeration<PdfObject> fontPRPDFs = fonts.resources.elements();
		while (fontPRPDFs.hasMoreElements()) {
			PdfObject fprpdf = fontPRPDFs.nextElement();
			list.add(fprpdf);
		}
		return list;
	}

	/**
	 * Will add the fonts of this Page resources to the hashtable, indexing them by the basefont name. If there is one
	 * occurrence of a font with the given name, the PDFReference will be put in the hashtable. If multiple
	 * occurrences are found, a HashSet will be put in the hashtable.
	 * 
	 * @param fonts
	 *            Hashtable to put results into.
	 * @throws PDFException
	 */
	public void indexFontsByBaseFont(Hashtable<String, Object> fonts) throws PDFException {
		if (this.fonts == null) {
			return;
		}
		
		Vector<PdfReference> fontsV = this.fonts.getResourceObjects();
		if (fontsV == null || fontsV.size() == 0) {
			return;
		}

		for (int i = 0; i < fontsV.size(); i++) {
			PdfReference prpdf = fontsV.get(i);
			PdfObject dict = prpdf.resolve();
			if (dict instanceof PdfDictionary) {
				PdfObject bf = ((PdfDictionary) dict).get("BaseFont");
				if (bf != null && bf instanceof PdfName) {
					String s = bf.asString();
					Object oldValue = fonts.get(s);
					if (oldValue == null) {
						fonts.put(s, prpdf);
					} else if (oldValue instanceof HashSet) {
						((HashSet<PdfReference>) oldValue).add(prpdf);
					} else if (oldValue instanceof PdfReference) {
						// The same reference met twice stays a single PDFReference entry. A
						// second, different reference turns the entry into a HashSet.
						if (!prpdf.equals((PdfReference) oldValue)) {
							Set<PdfReference> newValue = new HashSet<PdfReference>();
							newValue.add((PdfReference) oldValue);
							newValue.add(prpdf);
							fonts.put(s, newValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps each font of these resources, parent resources first, to an equivalent font found in the given
	 * hashtable.
	 * @param baseFontsHT Fonts indexed by their basefont name.
	 * @param mappedFontsHT The hashtable that receives the mappings.
	 * @throws PDFException
	 */
	public void mapFontsByBaseFont(Hashtable<String, Object> baseFontsHT, Hashtable<PdfObject, PdfReference> mappedFontsHT) throws PDFException {
		if (fonts == null || baseFontsHT == null || baseFontsHT.size() == 0) {
			return;
		}

		// the parent resources are mapped first
		if (parent != null) {
			parent.mapFontsByBaseFont(baseFontsHT, mappedFontsHT);
		}

		Vector<PdfReference> fontsV = fonts.getResourceObjects();
		if (fontsV == null || fontsV.size() == 0) {
			return;
		}
		
		for (int i=0; i<fontsV.size(); i++) {
			PdfReference prpdf = fontsV.get(i);
			if (mappedFontsHT.get(prpdf) == null) {
				// get me the font into which the prpdf fonts (object) were merged
				PdfObject prdict = prpdf.resolve();

				if (prdict instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary) prdict;

					PdfObject bf = dict.get("BaseFont");
					if (bf != null && bf instanceof PdfName) {
						Object value = baseFontsHT.get(bf.asString());
						if (value instanceof Set) {
							Set<PdfReference> fontList = (Set<PdfReference>) value;
							Iterator<PdfReference> fontIt = fontList.iterator();
							while (fontIt.hasNext()) {
								PdfReference fBdcPDF = fontIt.next();
								// The first equivalent font found wins. HashSet iteration order is
								// unspecified, so when several are equivalent, which one is chosen
								// is not fixed.
								if (prdict.sameValue(fBdcPDF.resolve())) {
									mappedFontsHT.put(prpdf, fBdcPDF);
									break;
								}
							}
						} else if (value instanceof PdfReference) {
							PdfReference fBdcPDF = (PdfReference) value;
							if (prdict.sameValue(fBdcPDF.resolve())) {
								mappedFontsHT.put(prpdf, fBdcPDF);
							}
						}				
					} 			
				}
			}
		}
	}

	/**
	 * Returns the image XObjects of these resources.
	 * 
	 * @return
	 */
	public List<PdfReference> getImages() {
		List<PdfReference> list = new LinkedList<PdfReference>();
		if (xObjects.resources == null) {
			return list;
		}
		
		Enumeration<PdfObject> resPDFEn = xObjects.resources.elements();
		while (resPDFEn.hasMoreElements()) {
			// An entry that fails with a PDFException while resolving or reading Subtype is
			// skipped, and the rest are still listed.
			try {
				PdfObject xopdf = resPDFEn.nextElement();
				if (xopdf instanceof PdfReference) {
					PdfReference prpdf = (PdfReference) xopdf;
					PdfDictionary dict = (PdfDictionary) prpdf.resolve();
					if (dict.get("Subtype").nameEquals("Image")) {
						list.add(prpdf);
					}
				}
			} catch (PDFException e) {
				// do nothing
			}
		}
		return list;
	}

	/**
	 * Will add the XObject streams of these resources to the hashtable, indexing them by their reference number.
	 * If there is one occurrence for a number, the PDFReference will be put in the hashtable. If multiple
	 * occurrences are found, a HashSet will be put in the hashtable.
	 * 
	 * @param xobjects
	 * @throws PDFException
	 */
	public void indexXObjectsByRef(Hashtable<Integer, Object> xobjects) throws PDFException {

		if (xObjects == null) {
			return;
		}
		
		Vector<PdfReference> xobjectsV = xObjects.getResourceObjects();
		if (xobjectsV == null || xobjectsV.size() == 0) {
			return;
		}

		for (int i = 0; i < xobjectsV.size(); i++) {
			PdfReference prpdf = xobjectsV.get(i);
			PdfObject xopdf = prpdf.resolve();

			if (xopdf instanceof PdfStream) {
				PdfStream prdict = (PdfStream) xopdf;
				Integer reference = new Integer(prdict.getReference().getObjectNumber());
				Object oldValue = xobjects.get(reference);
				if (oldValue == null) {
					xobjects.put(reference, prpdf);
				} else if (oldValue instanceof HashSet) {
					((HashSet<PdfReference>) oldValue).add(prpdf);
				} else if (oldValue instanceof PdfReference) {
					// Streams sharing a reference number but reached through different references
					// are grouped in a HashSet. The same reference seen again is not added.
					if (!prpdf.equals((PdfReference) oldValue)) {
						Set<PdfReference> newValue = new HashSet<PdfReference>();
						newValue.add((PdfReference) oldValue);
						newValue.add(prpdf);
						xobjects.put(reference, newValue);
					}
				}		
			}
		}
	}

	/**
	 * Maps each XObject stream of these resources, parent resources first, to an equivalent XObject found in the
	 * given hashtable.
	 * 
	 * @param xObjRefHT
	 *            XObjects indexed by their reference number.
	 * @param mappedXObjHT
	 *            The hashtable that receives the mappings.
	 * @throws PDFException
	 */
	public void mapXObjectsByRef(Hashtable<Integer, Object> xObjRefHT, Hashtable<PdfObject, PdfReference> mappedXObjHT) throws PDFException {

		if (xObjects == null || xObjRefHT == null || xObjRefHT.size() == 0) {
			return;
		}

		// the parent resources are mapped first
		if (parent != null) {
			parent.mapXObjectsByRef(xObjRefHT, mappedXObjHT);
		}

		Vector<PdfReference> resPDFV = xObjects.getResourceObjects();
		if (resPDFV == null || resPDFV.size() == 0) {
			return;
		}

		for (int i = 0; i < resPDFV.size(); i++) {
			PdfReference prpdf = resPDFV.get(i);
			if (mappedXObjHT.get(prpdf) == null) {
				PdfObject resObj = prpdf.resolve();

				if (resObj instanceof PdfStream) {
					PdfStream prdict = (PdfStream) resObj;

					Integer reference = new Integer(prdict.getReference().getObjectNumber());
					Object value = xObjRefHT.get(reference);
					if (value instanceof Set) {
						Set<PdfReference> imageList = (Set<PdfReference>) value;
						Iterator<PdfReference> imageIt = imageList.iterator();
						while (imageIt.hasNext()) {
							PdfReference iBdcPDF = imageIt.next();
							// Each comparison starts with a new, empty set.
							if (prdict.contentEquals(iBdcPDF.resolve(), new HashSet<PdfObject>())) {
								mappedXObjHT.put(prpdf, iBdcPDF);
								break;
							}
						}
					} else if (value instanceof PdfReference) {
						PdfReference iBdcPDF = (PdfReference) value;
						if (prdict.contentEquals(iBdcPDF.resolve(), new HashSet<PdfObject>())) {
							mappedXObjHT.put(prpdf, iBdcPDF);
						}
					}				
				}		
			}
		}

	}

	/**
	 * Merge the resources in <code>source</code> into <code>target</code> so that <code>source</code> resources refer
	 * to those in <code>target</code> (possibly renamed). If this function succeeds, the return value is a hashtable
	 * with a named resource as key and a hashtable as value. In the nested hashtable, the key refers to the key of the
	 * resource in <code>source</code>, and the value refers to the key of the resource in <code>target</code>. To map
	 * these object to the actual resource, the subresource dictionary must be queried with the value of the outer lookup
	 * hashtable and the value of the nested hashtable, respectively.
	 * 
	 * @param target
	 *            the resource that receives the new entries.
	 * @param source
	 *            the dictionary from which we take new entries.
	 * @param mappedResources
	 *            a hashtable to map source resources to target resources if subdictionaries are copied. If such a
	 *            mapping is found, no new copy will be created.
	 * @return a hashtable with keys "Pattern","ExtGState","Properties","Font","Shading","ColorSpace", or "XObject"
	 * @throws PDFException
	 */
	public static Hashtable<String, Hashtable<String, String>> mergeResources(PdfDictionary target, PdfDictionary source,
			Hashtable<PdfObject, PdfReference> mappedResources) throws PDFException {
		Hashtable<String, Hashtable<String, String>> result = new Hashtable<String, Hashtable<String, String>>();
		mergeResourceCategory(target, source, "Pattern", result, mappedResources);
		mergeResourceCategory(target, source, "ExtGState", result, mappedResources);
		mergeResourceCategory(target, source, "Properties", result, mappedResources);
		mergeResourceCategory(target, source, "Font", result, mappedResources);
		mergeResourceCategory(target, source, "Shading", result, mappedResources);
		mergeResourceCategory(target, source, "ColorSpace", result, mappedResources);
		mergeResourceCategory(target, source, "XObject", result, mappedResources);
		return result;
	}

	private static void mergeResourceCategory(PdfDictionary target, PdfDictionary source, String categoryKey,
			Hashtable<String, Hashtable<String, String>> result, Hashtable<PdfObject, PdfReference> mappedObjects) throws PDFException {
		PdfDictionary sourceSub = (PdfDictionary) source.get(categoryKey);
		if (sourceSub != null) {
			PdfDictionary targetSub = (PdfDictionary) target.get(categoryKey);
			// When target has no such category, the whole subdictionary is copied under the same
			// key. Nothing is renamed, so nothing is added to result.
			if (targetSub == null) {
				// If we have mapped objects (of the same file), copy using the mappings
				if (mappedObjects != null && (sourceSub.getParent() instanceof PdfReference)) {
					target.put(categoryKey, target.getReference().getXRef().copyObject(sourceSub.getReference(), sourceSub, mappedObjects));
				} else {
					target.putCopy(categoryKey, sourceSub);
				}
			} else {
				Hashtable<String, String> renamedEntries = mergeEntries(targetSub, sourceSub, mappedObjects);
				if (renamedEntries != null) {
					result.put(categoryKey, renamedEntries);
				}
			}
		}
	}

	private static Hashtable<String, String> mergeEntries(PdfDictionary target, PdfDictionary source, Hashtable<PdfObject, PdfReference> mappedObjects)
			throws PDFException {
		Hashtable<String, String> renamedKey = new Hashtable<String, String>();
		// Each source key is either added under the same name, skipped when it is the very same
		// object, or added under a new suffixed name.
		Enumeration<String> sourceKeys = source.keys();
		while (sourceKeys.hasMoreElements()) {
			String sourcekey = sourceKeys.nextElement();
			PdfObject sourceObject = source.get(sourcekey);

			if (target.get(sourcekey) == null) {
				// If we have mapped objects (of the same file), copy using the mappings
				if (mappedObjects != null && (sourceObject instanceof Referencable)) {
					PdfReference s = ((Referencable) sourceObject).getReference();
					target.put(sourcekey, target.getReference().getXRef().copyObject(s, sourceObject, mappedObjects));
				} else {
					target.putCopy(sourcekey, sourceObject);
				}
			} else {
				// check if they are the same object
				PdfObject targetObject = source.getRaw(sourcekey);
				PdfObject targetObject2 = target.getRaw(sourcekey);
				// Both raw entries, which are usually references, are compared along with their
				// owning documents. Equal references from two different files are still renamed.
				if (targetObject2.equals(targetObject)
						&& targetObject2.getXRef() == targetObject.getXRef()) {
					// they are exactly the same object, so nothing to merge
				} else {
					// they are not the same. Create a new key in target to take source object
					int i = 1;
					// Finds the first free suffix. If "F1" and "F1_1" are both taken in target,
					// the source entry is stored as "F1_2" and recorded as F1 -> F1_2.
					String newkey = sourcekey + "_" + i;
					while (target.getRaw(newkey) != null) {
						i++;
						newkey = sourcekey + "_" + i;
					}

					renamedKey.put(sourcekey, newkey);
					// If we have mapped objects (of the same file), copy using the mappings
					if (mappedObjects != null && (sourceObject instanceof Referencable)) {
						PdfReference s = ((Referencable) sourceObject).getReference();
						target.put(newkey, target.getReference().getXRef().copyObject(s, sourceObject, mappedObjects));
					} else {
						target.putCopy(newkey, sourceObject);
					}
				}
			}
		}
		// Null rather than an empty table, so mergeResourceCategory only records categories in
		// which something was renamed.
		if (renamedKey.size() == 0) {
			return null;
		}
		return renamedKey;
	}

	public static byte[] rewriteContentStream(Hashtable<String, Hashtable<String, String>> mappingTable, PdfStream content)
			throws PDFException {
		byte[] stream = content.getDecodedBytes();
		ByteReplacer newStream = new ByteReplacer();

		// The stream bytes are returned as they are when nothing was renamed, which includes the
		// case where mergeResources reported no categories.
		if (mappingTable == null || mappingTable.size() == 0) {
			return stream;
		}

		Hashtable<String, String> fontMapping = mappingTable.get("Font");
		if (fontMapping != null) {
			byte[] word = "Tf".getBytes();
			int index = indexOfToken(stream, 0, word);
			while (index != -1) {
				// skip the font size operand, then read the fontKey
				int sizeStart = readPrecedingName(stream, index, null);
				if (sizeStart != -1) {
					StringBuffer fontKey = new StringBuffer();
					int keyStart = readPrecedingName(stream, sizeStart, fontKey);
					if (keyStart != -1 && fontKey.charAt(0) == '/') {
						String newKey = fontMapping.get(fontKey.substring(1));
						if (newKey != null) {
							// The replaced range runs from the start of the font name up to the
							// start of the size operand, so it covers the name and the white space
							// after it. The added space keeps the new name apart from the size.
							newStream.replace(keyStart, sizeStart, ('/' + newKey + ' ').getBytes());
						}
					}
				}
				index = indexOfToken(stream, index + word.length, word);
			}
		}

		fontMapping = mappingTable.get("XObject");
		if (fontMapping != null) {
			rewriteOperator(stream, "Do".getBytes(), fontMapping, newStream);
		}

		fontMapping = mappingTable.get("ExtGState");
		if (fontMapping != null) {
			rewriteOperator(stream, "gs".getBytes(), fontMapping, newStream);
		}

		fontMapping = mappingTable.get("ColorSpace");
		if (fontMapping != null) {
			rewriteOperator(stream, "CS".getBytes(), fontMapping, newStream);
			rewriteOperator(stream, "cs".getBytes(), fontMapping, newStream);
		}

		// Every search above reads the original bytes, and replacements are only recorded against
		// their offsets. The rewritten stream is built once, here.
		if (newStream.hasReplacements()) {
			return newStream.apply(stream);
		}

		return stream;
	}

	private static void rewriteOperator(byte[] stream, byte[] word, Hashtable<String, String> fontMapping, ByteReplacer newStream) {
		int index = indexOfToken(stream, 0, word);
		while (index != -1) {
			// read the key preceding the operator
			StringBuffer fontKey = new StringBuffer();
			int keyStart = readPrecedingName(stream, index, fontKey);
			if (keyStart != -1 && fontKey.charAt(0) == '/') {
				String newKey = fontMapping.get(fontKey.substring(1));
				if (newKey != null) {
					// The range covers the name and any white space up to the operator, so the
					// added space keeps the new name apart from the operator.
					newStream.replace(keyStart, index, ('/' + newKey + ' ').getBytes());
				}
			}
			index = indexOfToken(stream, index + word.length, word);
		}
	}

	/**
	 * Iterates over the stream buffer starting from the given index, to find the word delimited by separators on
	 * both sides.
	 * 
	 * @param stream
	 *            stream buffer to iterate over
	 * @param startIndex
	 *            starting index
	 * @param word
	 *            the word to find
	 * @return index of the word or -1 if not found
	 */
	private static int indexOfToken(byte[] stream, int startIndex, byte[] word) {

		int index = startIndex;
		int wordIndex = -1;
		while (index < stream.length) {
			if (PDFLexer.isWhitespaceOrDelimiter(stream[index])) {
				// A match can only begin right after a separator, because wordIndex starts at -1.
				// A word sitting exactly at startIndex, with no separator read before it, is
				// therefore not found.
				wordIndex = 0;
			} else if (wordIndex != -1 && stream[index] == word[wordIndex]) {
				wordIndex++;
				if (wordIndex >= word.length) {
					// A match has to be followed by a separator or the end of the stream. For "/F1
					// 12 Tf" the space at 6 arms the match, 'T' and 'f' complete it at 8, which is
					// the last byte, so 7 is returned. "Tfx" never matches.
					if (index == stream.length - 1 || PDFLexer.isWhitespaceOrDelimiter(stream[index + 1])) {
						return index - word.length + 1;
					} // else still not a delimiter
					wordIndex = -1;
				}
			} else {
				wordIndex = -1;
			}
			index++;
		}

		return -1;
	}

	/**
	 * Reads the token that ends before the given index, skipping white space, and returns its start index or -1.
	 */
	private static int readPrecedingName(byte[] stream, int index, StringBuffer name) {
		while (--index > 0 && PDFLexer.isWhitespaceByte(stream[index])) {
			// empty
		}
		// A token that would end at or before index 0 is treated as not found.
		if (index <= 0) {
			return -1;
		}
		int first = index;
		while (--first > 0 && !PDFLexer.isWhitespaceByte(stream[first]) && stream[first] != '/') {
			// empty
		}
		// The scan stops on white space, on '/', or at index 0. Only white space is stepped over,
		// so a '/' or the first byte of the stream stays part of the token.
		if (PDFLexer.isWhitespaceByte(stream[first])) {
			first++;
		}
		// Worked example for "/F1 12 Tf" with index 7, at the 'T': the first call skips the space,
		// stops at the space before "12" and returns 4 with the name "12". Called again with 4, it
		// stops at index 0 and returns 0 with the name "/F1". The '/' is kept in the name, which
		// is what the callers test for.
		if (name != null) {
			name.append(new String(stream, first, (index - first) + 1));
		}
		return first;
	}

	public ResourceCategory getFonts() {
		return fonts;
	}

	public ResourceCategory getXObjects() {
		return xObjects;
	}

	public ResourceCategory getColorSpaces() {
		return colorSpaces;
	}

	public ResourceCategory getExtGStates() {
		return extGStates;
	}

	public ResourceCategory getPatterns() {
		return patterns;
	}

	public ResourceCategory getProperties() {
		return properties;
	}

	public ResourceCategory getShadings() {
		return shadings;
	}

	public void addXObject(String imageName, PdfReference sbpdf) throws PDFException {
		if (resources == null) {
			PageResources p = findResourcedAncestor();
			if (p != null) {
				// Without its own dictionary, the XObject goes into the nearest ancestor that has
				// one, rather than creating a dictionary for this holder.
				p.addXObject(imageName, sbpdf);
				return;
			}
		}
		xObjects.addResourceTo(imageName, sbpdf, ensureResources(true));
	}

	public PdfDictionary getResources() {
		return resources;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof PageResources) {
			// Two instances are equal when they share a resources dictionary. Only when neither has
			// one does the answer fall back to comparing their parents.
			PdfDictionary otherResources = ((PageResources) obj).resources;
			if (resources != null || otherResources != null) {
				return resources != null && resources.equals(otherResources);
			}

			if (parent != null) {
				return parent.equals(((PageResources) obj).parent);
			}
		}

		return false;
	}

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
