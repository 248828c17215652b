/*
 * Removes, page by page, the resources that a page's content never names, and counts them.
 * countDocumentResources works in three passes. It first gives each page a resource dictionary of
 * its own, then strips Resources from the ancestor nodes in the page tree, then parses each page's
 * content and prunes whatever the content does not reference. countPageResources runs only that
 * last step, for a single page. collectResources and countReferenced serve both methods. refresh
 * makes each page read its resources again after such changes.
 */
package com.solvalio.eb.graphics;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.items.ColorSpaceItem;
import com.solvalio.pdf.content.items.FormXObjectItem;
import com.solvalio.pdf.content.items.GraphicsStateItem;
import com.solvalio.pdf.content.items.ImageXObjectItem;
import com.solvalio.pdf.content.items.MarkedContentItem;
import com.solvalio.pdf.content.items.PatternItem;
import com.solvalio.pdf.content.items.PdfContentItem;
import com.solvalio.pdf.content.items.SetFontItem;
import com.solvalio.pdf.content.items.ShadingItem;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.page.resources.ResourceCategory;
import com.solvalio.pdf.page.resources.Resources;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.DocumentAccess;
import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.content.items.ContentItems;
import com.solvalio.document.PdfDocumentReader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class PageResources {
	/**
	 * Make page level copies of the document page resources and remove the
	 * resources that are not referenced in the page content.
	 * 
	 * @param pdr The pdf document.
	 * 
	 * @return The number of removed resources.
	 */
	public static int countDocumentResources(PdfDocumentReader pdr) {
		// Keep-set for the page being handled; collectResources fills it, and the last pass clears
		// it after each page.
		HashSet<PdfReference> pageResources = new HashSet<PdfReference>();
		
		int pageCount = pdr.getPageCount();
		int resourceCount = 0;
		
		// Resource dictionaries found on ancestor nodes. A page whose Resources is one of these
		// gets a copy instead of being edited in place.
		Set<PdfDictionary> changedResources = new HashSet<PdfDictionary>();
		// Shared across all pages, so each ancestor node is walked only once. Reaching a node that
		// was already seen ends the walk, which also stops Parent cycles.
		Set<PdfDictionary> processedParents = new HashSet<PdfDictionary>();
		
		for (int i = 0; i < pageCount; i++) {
			OcrDocument doc = pdr.getPage(i);
			PdfDictionary page = OcrUtils.getPageDictionary(doc);
			
			try {
				PdfObject parentObj = page.get("Parent"); //$NON-NLS-1$
				PdfObject parentResourcesObj;
				
				// The page itself is marked, so a Parent chain that leads back to it stops there.
				processedParents.add(page);
				while (parentObj instanceof PdfDictionary && !processedParents.contains(parentObj)) {
					processedParents.add((PdfDictionary) parentObj);
					
					parentResourcesObj = ((PdfDictionary) parentObj).get("Resources"); //$NON-NLS-1$
					
					if (parentResourcesObj instanceof PdfDictionary) {
						changedResources.add((PdfDictionary) parentResourcesObj);
					}
					parentObj = ((PdfDictionary) parentObj).get("Parent"); //$NON-NLS-1$
				}
				
				parentResourcesObj = page.get("Resources"); //$NON-NLS-1$
				
				if (parentResourcesObj instanceof PdfDictionary) {
					PdfDictionary resources = (PdfDictionary) parentResourcesObj;
					
					// Resources not inherited from a parent are edited in place. Each stream or
					// dictionary entry is replaced by a copy of its resolved object, so pruning works
					// on page-owned objects.
					if (!changedResources.contains(resources)) {
						for (String key : Collections.list(resources.keys())) {
							PdfObject valuePDFObj = resources.getRaw(key);
							
							if (valuePDFObj instanceof PdfReference) {
								PdfObject resourceClone = valuePDFObj.resolve();
								
								if (resourceClone instanceof PdfStream) {
									resourceClone = ((PdfStream) resourceClone).copy();
								} else if (resourceClone instanceof PdfDictionary) {
									resourceClone = ((PdfDictionary) resourceClone).copy();
								}
								
								resources.put(key, resourceClone);
							}
						}
					} else {
						// A page sharing a parent's Resources gets its own copy, so removing the
						// parent's dictionary in the next pass leaves the page intact. The copy
						// refers to the same objects of the document, so nothing is imported.
						resources = Resources.copyDictionary(resources);
						
						page.put("Resources", resources); //$NON-NLS-1$
					}
					
					// Points the page's Resources object at the dictionary now stored on the page,
					// which is the copy in the shared case.
					OcrUtils.getResources(doc).setDictionary(resources);
				}
				// As in refresh, the resources kept for the page are dropped once its dictionary
				// has been set.
				Resources.clearCache(page);
			} catch (PDFException x) {
				// A failure on one page is logged, and the loop moves on to the next page.
				Logger.error(new RuntimeException("unexpected error making resources copies", x)); //$NON-NLS-1$
			}
		}
		
		// Cleared so that the second pass walks every ancestor again.
		processedParents.clear();
		
		// Runs only after all pages have finished the first pass, so a page handled late still
		// found its parent's Resources to copy.
		for (int i = 0; i < pageCount; i++) {
			OcrDocument doc = pdr.getPage(i);
			
			PdfDictionary page = OcrUtils.getPageDictionary(doc);
			try {
				PdfObject parentObj = page.get("Parent"); //$NON-NLS-1$
				
				processedParents.add(page);
				while (parentObj instanceof PdfDictionary && !processedParents.contains(parentObj)) {
					// Each ancestor loses its Resources entry once; the page dictionaries
					// themselves are not touched here.
					processedParents.add((PdfDictionary) parentObj);
					
					((PdfDictionary) parentObj).remove("Resources"); //$NON-NLS-1$
					
					parentObj = ((PdfDictionary) parentObj).get("Parent"); //$NON-NLS-1$
				}
			} catch (PDFException x) {
				Logger.error(new RuntimeException("unexpected error remmoving parent resources", x)); //$NON-NLS-1$
			}
		}
		
		// Third pass: reads each page's content and prunes the resources it does not name.
		for (int i = 0; i < pageCount; i++) {
			OcrDocument doc = pdr.getPage(i);
			
			Resources resources = OcrUtils.getResources(doc);
			
			try {
				List<PdfContentItem> items = ContentItems.read(OcrUtils.getPageDictionary(doc), doc.getContents(), true).getItems();
				collectResources(items, resources, pageResources);
			} catch (Throwable t) {
				Logger.warning(new Exception("Error getting resources for page " + doc.getPageIndex(), t)); //$NON-NLS-1$
				pageResources.clear();
				continue;
			}
			//Prune resources that are not referenced in the content. 
			resourceCount += countReferenced(resources, pageResources);
			
			// Emptied so that one page's references do not protect another page's resources.
			pageResources.clear();
			
		}
		// Example: a page whose content names font F1 and image Im0, with F1, F2, Im0 and Im1 in
		// its resources, adds 2 (F2 and Im1) to the total.
		return resourceCount;
	}
	
	/**
	 * Removes the resources the pages' content no longer uses, as countDocumentResources does.
	 * 
	 * @return The number of removed resources.
	 */
	public static int removeUnusedResources(PdfDocumentReader pdr) {
		return countDocumentResources(pdr);
	}
	
	/**
	 * Drops the resources kept for each page and has each page read its resource dictionary
	 * again, after the content or the resources of the pages changed.
	 */
	public static void refresh(PdfDocumentReader pdr) {
		// Errors are logged per page and the loop continues, so one bad page does not stop the
		// rest.
		for (int i = 0; i < pdr.getPageCount(); i++) {
			OcrDocument doc = pdr.getPage(i);
			try {
				Resources.clearCache(OcrUtils.getPageDictionary(doc));
				DocumentAccess.refreshResources(doc);
			} catch (PDFException x) {
				Logger.error(new RuntimeException("unexpected error reading the resources of page " + i, x)); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Prunes the resources of one page that its content does not name and returns how many were
	 * removed. If reading or walking the content fails, nothing is pruned and 0 is returned.
	 */
	public static int countPageResources(OcrDocument doc) {
		HashSet<PdfReference> pageResources = new HashSet<PdfReference>();

		Resources resources = OcrUtils.getResources(doc);
		
		try {
			List<PdfContentItem> items = ContentItems.read(OcrUtils.getPageDictionary(doc), doc.getContents(), true).getItems();
			collectResources(items, resources, pageResources);
		} catch (Throwable t) {
			Logger.warning(new Exception("Error getting resources for page " + doc.getPageIndex(), t)); //$NON-NLS-1$
			return 0;
		}
		
		return countReferenced(OcrUtils.getResources(doc), pageResources);
	}
	
	/**
	 * Walks the items in order. For each item that names a resource, it looks the name up in the
	 * matching category of the page's resources. Only values that are a PdfReference are added, so
	 * a missing name or a direct object adds nothing.
	 */
	private static void collectResources(List<PdfContentItem> items, Resources resources, Set<PdfReference> pageResources) {
		for (int i = 0; i < items.size(); i++) {
			PdfContentItem item = items.get(i);
			PdfObject resource = null;
			// A failure on one item stops the walk, so the caller leaves the page's resources as they are.
			try {
				// Items with a null name are passed over, as are item kinds not listed in this
				// chain.
				if (item instanceof GraphicsStateItem && ((GraphicsStateItem) item).getStateName() != null) {
					resource = resources.getExtGStates().get(((GraphicsStateItem) item).getStateName());
				} else if (item instanceof ColorSpaceItem && ((ColorSpaceItem) item).getColorSpaceName() != null) {
					resource = resources.getColorSpaces().get(((ColorSpaceItem) item).getColorSpaceName());
				} else if (item instanceof SetFontItem) {
					PdfObject fontName = ((SetFontItem) item).getFontName();
					if (fontName instanceof PdfName && ((PdfName) fontName).getName() != null) {
						resource = resources.getFonts().get(((PdfName) fontName).getName());
					}
				} else if (item instanceof PatternItem && ((PatternItem) item).getPatternName() != null) {
					resource = resources.getPatterns().get(((PatternItem) item).getPatternName());
				} else if (item instanceof ShadingItem && ((ShadingItem) item).getShadingName() != null) {
					resource = resources.getShadings().get(((ShadingItem) item).getShadingName());
				} else if (item instanceof FormXObjectItem && ((FormXObjectItem) item).getName() != null) {
					resource = resources.getXObjects().get(((FormXObjectItem) item).getName());
					// Nested form content is walked with the same page resources and keep-set, so
					// a resource named only inside a form is kept as well.
					collectResources(((FormXObjectItem) item).getContent().getItems(), resources, pageResources);
				} else if (item instanceof ImageXObjectItem && ((ImageXObjectItem) item).getName() != null) {
					resource = resources.getXObjects().get(((ImageXObjectItem) item).getName());
				} else if (item instanceof MarkedContentItem) {
					PdfObject propertiesName = ((MarkedContentItem) item).getPropertiesName();
					if (propertiesName instanceof PdfName && ((PdfName) propertiesName).getName() != null) {
						resource = resources.getProperties().get(((PdfName) propertiesName).getName());
					}
				}
			} catch (Exception e) {
				// Rethrown unchecked so it leaves the loop; both callers catch Throwable and then
				// skip pruning for that page.
				throw new RuntimeException(e);
			}
			if (resource instanceof PdfReference) {
				pageResources.add((PdfReference) resource);
			}
		}
	}
	
	/**
	 * Prunes the seven categories in turn against the same keep-set and sums the removals; an
	 * absent category adds 0.
	 */
	private static int countReferenced(Resources pageResources, Set<PdfReference> toKeep) {
		int removed = 0;
		
		removed += pruneUnused(pageResources.getFonts(), toKeep);
		removed += pruneUnused(pageResources.getExtGStates(), toKeep);
		removed += pruneUnused(pageResources.getColorSpaces(), toKeep);
		removed += pruneUnused(pageResources.getPatterns(), toKeep);
		removed += pruneUnused(pageResources.getProperties(), toKeep);
		removed += pruneUnused(pageResources.getShadings(), toKeep);
		removed += pruneUnused(pageResources.getXObjects(), toKeep);
		
		return removed;
	}
	
	/**
	 * Removes each reference in one category that is not in toKeep, and returns how many removals
	 * succeeded.
	 */
	private static int pruneUnused(ResourceCategory resources, Set<PdfReference> toKeep) {
		if (resources == null || resources.getObjects() == null) {
			return 0;
		}
		
		int removed = 0;
		// Iterates over a copy, so removing entries from the category does not disturb the loop; a
		// reference listed twice is handled once.
		Set<PdfReference> allk = new HashSet<PdfReference>();
		allk.addAll(resources.getObjects());
		
		for (PdfReference pcs : allk) {
			if (!toKeep.contains(pcs)) {
				try {
					resources.remove(pcs);
					removed++;
				} catch (PDFException e) {
					// A failed removal is printed and not counted; the rest of the category is
					// still processed.
					e.printStackTrace();
				}
			}
		}
		return removed;
	}
}
