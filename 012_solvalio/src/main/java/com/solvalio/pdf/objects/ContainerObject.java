/*
 * Gathers every indirect object reachable from a container's references, and rewrites those
 * references after the objects are renumbered. Subclasses supply the references through
 * getContent; collect starts from them and walks the graph with an explicit stack, loading each
 * child through the IndirectObjectStore and descending into children that are themselves
 * containers. An ObjectFilter decides which references are followed, and the caller's set both
 * gathers the results and stops repeat visits. remapReferences is meant to run afterwards, using a
 * table from old object numbers to the new objects.
 */
package com.solvalio.pdf.objects;

import com.solvalio.model.ObjectStoreException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.primitives.ReferenceContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.logging.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class ContainerObject implements BaseObject {
	public interface ObjectFilter {
		/**
		 * Returning false stops the traversal from loading, adding or descending into the
		 * referenced object.
		 */
		public boolean accepts(PdfReference ref) throws PDFException;		
	}
	
	public static class PageFilter extends TypeFilter {
		public PageFilter () {
			super (Arrays.asList("page")); //$NON-NLS-1$
		}
	}
	
	public static class PageAndPagesFilter extends TypeFilter {
		public PageAndPagesFilter () {
			super (Arrays.asList("page", "pages")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Excludes, rather than selects: a dictionary whose type matches any listed name is rejected,
	 * and every other object, including non-dictionaries and dictionaries without a type, is
	 * accepted.
	 */
	public static class TypeFilter implements ObjectFilter {
		private List<String> types;
		
		public TypeFilter (List<String> badTypes) {
			if (badTypes == null) {
				throw new IllegalArgumentException ("badTypes null"); //$NON-NLS-1$
			}
			types = badTypes;
		}
		
		@Override
		public boolean accepts (PdfReference ref) throws PDFException {
			PdfObject pdfObject = ref.resolve();
			
			if (pdfObject instanceof PdfDictionary) {
				PdfName typeName = (PdfName) ((PdfDictionary)pdfObject).get ("type"); //$NON-NLS-1$
				if (typeName != null) {
					for (String type : types) {
						// Returning on the first match means one hit in the list is enough to
						// reject; an empty list rejects nothing.
						if (typeName.matches(type)) {
							return false;
						}						
					}
				}
			}
			
			return true;
		}
	}
	
	protected abstract ReferenceContainer getContent();

	// Used to collect all resources that depend on this resource.
	protected void collect(IndirectObjectStore store, Set<IndirectObject> objectsToMerge, ObjectFilter filter) throws PDFException {
		ReferenceContainer content = getContent();
		collectFromContent(content, store, objectsToMerge, filter);				
	}

	protected static void collectFromStack(Stack<ReferenceContainer> contents,
			IndirectObjectStore store, Set<IndirectObject> objectsToMerge, ObjectFilter filter) throws PDFException {
		while (!contents.isEmpty()) {
			ReferenceContainer content = contents.pop();

			ReferenceContainer.ReferenceIterator references = content.getReferences();
			while (references.hasNext()) {
				ReferenceContainer.ReferenceEntry ref = references.next();

				PdfReference childRef = ref.getReference();

				// A rejected child is skipped together with everything reachable only through it.
				if (filter.accepts(childRef)) {
					IndirectObject newObject = store.loadObject(childRef);

					// The store returns the cached wrapper for an object number it has already
					// loaded, so an object referenced twice or through a cycle is added once and
					// its content pushed once, which makes the loop end.
					if (!objectsToMerge.contains(newObject)) {
						objectsToMerge.add(newObject);

						BaseObject baseObject = newObject.getBaseObject();
						if (baseObject instanceof ContainerObject) {
							ContainerObject childContainer = (ContainerObject) baseObject;
							// Pushing onto the shared stack instead of recursing keeps deep object
							// trees off the call stack.
							contents.push(childContainer.getContent());
						}
					}
				}
			}
		}
	}	
	
	protected static void collectFromContent (ReferenceContainer content,
			IndirectObjectStore store, Set<IndirectObject> objectsToMerge, ObjectFilter filter) throws PDFException {
		Stack<ReferenceContainer> stack = new Stack<ReferenceContainer>();
		stack.push(content);
		collectFromStack (stack, store, objectsToMerge, filter);
	}

	/**
	 * The filter is not applied to ref itself; it is always loaded and added, and the filter only
	 * governs its descendants through collect.
	 */
	protected static void collectReference (PdfReference ref, IndirectObjectStore store, Set<IndirectObject> objectsToMerge, ObjectFilter filter) throws PDFException {
		IndirectObject newObject = store.loadObject(ref);

		if (!objectsToMerge.contains(newObject)) {
			objectsToMerge.add(newObject);

			BaseObject baseObject = newObject.getBaseObject();
			if (baseObject instanceof ContainerObject) {
				ContainerObject childContainer = (ContainerObject) baseObject;
				childContainer.collect (store, objectsToMerge, filter);
			}
		}
	}

	// used to replace all references in this object with the new object numbers supplied in the remapping table after the object is cloned.
	public void remapReferences(Map<Integer, IndirectObject> indirectSubstitions) throws ObjectStoreException {
		ReferenceContainer content = getContent();
		ReferenceContainer.ReferenceIterator container = content.getReferences();
		while (container.hasNext()) {
			ReferenceContainer.ReferenceEntry reference = container.next();

			PdfReference oldReference = reference.getReference(); 

			int oldNumber = oldReference.getObjectNumber();

			IndirectObject newObject = indirectSubstitions.get(new Integer(oldNumber));

			// An old number absent from the table has its entry cleared rather than left pointing
			// at the old numbering.
			if (newObject == null) {
				if (Logger.isDebugEnabled()) {
					System.err.println("PDFContainer contains a reference that has not been remapped. "
							+ "Probably object referenced by number " //$NON-NLS-1$
							+ oldNumber + " is nonexistent. Replacing with null."); //$NON-NLS-1$
				}
				reference.clear();
			} else {
				int newNumber = newObject.getNumber();
				// The replacement always carries generation 0 and no owning document, whatever the
				// old reference held.
				PdfReference newReference = new PdfReference(null,
						newNumber, 0);

				reference.setReference(newReference);
			}
		}
	}

}
