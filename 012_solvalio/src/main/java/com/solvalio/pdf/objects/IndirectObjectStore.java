package com.solvalio.pdf.objects;

import com.solvalio.signatures.objects.PdfSignatureDictionary;
import com.solvalio.model.ObjectStoreException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one wrapper per object number, so repeated lookups of the same reference return the same
 * instance. The key is the object number alone; the generation is not part of it.
 */
public class IndirectObjectStore {
	Map<Integer, IndirectObject> objectsByNumber = new HashMap<Integer, IndirectObject>();
	private StandardEncryption document;

	public IndirectObjectStore(StandardEncryption document) {
		this.document = document;
	}

	/**
	 * A later object with the same number replaces the earlier entry.
	 */
	private void register(IndirectObject object) {
		objectsByNumber.put(new Integer(object.getNumber()), object);
	}

	public boolean containsObject(int objectNumber) {
		return objectsByNumber.containsKey(new Integer(objectNumber));
	}

	public IndirectObject getObject(int objectNumber) {
		return objectsByNumber.get(new Integer(objectNumber));
	}

	// Returns the stored object for this reference, or wraps the referenced
	// object according to its type and stores it.
	public IndirectObject loadObject(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		// The cache is checked before type dispatch, so a number already stored is returned with
		// whatever wrapper type it got first.
		if (containsObject(objectNumber)) {
			return getObject(objectNumber);
		}

		PdfObject baseObject = ref.resolve();

		IndirectObject object = null;

		if (baseObject instanceof PdfDictionary) {
			// check to see if we need to load this as a specific type of dictionary
			PdfName typeName = (PdfName) ((PdfDictionary) baseObject).get("type"); //$NON-NLS-1$
			if (typeName != null) {
				if (typeName.matches("pages")) { //$NON-NLS-1$
					// Page tree and page dictionaries are handed to their own getters, which
					// register them. They return here before the register call below.
					return getPageTreeNode(ref);
				} else if (typeName.matches("page")) { //$NON-NLS-1$
					return getPage(ref);
				}
			}

			// Any other dictionary, typed or not, becomes a generic dictionary.
			GenericDictionary wrapped = new GenericDictionary((PdfDictionary) baseObject);
			object = new IndirectGenericDictionary(wrapped, objectNumber, this);
		} else if (baseObject instanceof PdfArray) {
			ArrayObject wrapped = new ArrayObject((PdfArray) baseObject);
			object = new IndirectArray(wrapped, objectNumber, this);
		} else {
			// Everything that is neither a dictionary nor an array is wrapped as atomic.
			AtomicObject wrapped = new AtomicObject(baseObject);
			object = new IndirectAtomicObject(wrapped, objectNumber, this);
		}

		register(object);

		return object;
	}
	
	/*
	 * Get an existing PDF object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not atomic.
	 */
	public IndirectAtomicObject getAtomicObject(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			// A number already stored under another wrapper type is an error rather than
			// rewrapped, so one object number never maps to two wrappers. The typed getters below
			// follow the same rule.
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectAtomicObject) {
				return (IndirectAtomicObject) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an atomic PDF object."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		// A null resolve result or any compound object is rejected, so only atomic values get an
		// atomic wrapper.
		if (baseObject == null || baseObject instanceof PdfContainer) {
			throw new ObjectStoreException("PDFReference ref does not reference an atomic PDF object"); //$NON-NLS-1$
		}

		AtomicObject pdfObject = new AtomicObject(baseObject);
		IndirectAtomicObject object = new IndirectAtomicObject(pdfObject, objectNumber, this);

		register(object);

		return object;

	}
	
	/*
	 * Get an existing array object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not a 
	 * PdfArray.
	 */
	public IndirectArray getArray(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectArray) {
				return (IndirectArray) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an array object."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		if (!(baseObject instanceof PdfArray)) {
			throw new ObjectStoreException("PDFReference ref does not reference a PDFArray"); //$NON-NLS-1$
		}

		ArrayObject wrapped = new ArrayObject((PdfArray) baseObject);
		IndirectArray object = new IndirectArray(wrapped, objectNumber, this);

		register(object);

		return object;

	}

	/*
	 * Get an existing dictionary object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not a 
	 * PdfDictionary.
	 */
	public IndirectGenericDictionary getDictionary(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectGenericDictionary) {
				return (IndirectGenericDictionary) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an IndirectGenericDictionary."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		if (!(baseObject instanceof PdfDictionary)) {
			throw new ObjectStoreException("PDFReference ref does not reference a PDFDictionary"); //$NON-NLS-1$
		}

		GenericDictionary wrapped = new GenericDictionary((PdfDictionary) baseObject);
		IndirectGenericDictionary object = new IndirectGenericDictionary(wrapped, objectNumber, this);

		register(object);

		return object;

	}
	
	/*
	 * Get an existing catalog object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not 
	 * a Catalog dictionary.
	 */
	public IndirectCatalogObject getCatalog(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectCatalogObject) {
				return (IndirectCatalogObject) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an IndirectCatalogObject."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		// A non-dictionary object falls through to the exception below.
		if (baseObject instanceof PdfDictionary) {
			PdfName typeName = (PdfName) ((PdfDictionary)baseObject).get("type"); //$NON-NLS-1$
			if( typeName != null && typeName.matches("catalog")) { //$NON-NLS-1$
				CatalogObject wrapped = new CatalogObject((PdfDictionary) baseObject);
				IndirectCatalogObject object = new IndirectCatalogObject(wrapped, objectNumber, this);

				register(object);

				return object;
			}			
		}

		throw new ObjectStoreException("PDFReference ref does not reference a Catalog Dictionary"); //$NON-NLS-1$
	}
	
	/*
	 * Get an existing signature dictionary object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not 
	 * a signature dictionary.
	 */
	public IndirectSignatureDictionary getSignatureDictionary(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectSignatureDictionary) {
				return (IndirectSignatureDictionary) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an IndirectSignatureDictionary."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		// Only the signature dictionary subclass qualifies; its /Type entry is not consulted.
		if (baseObject instanceof PdfSignatureDictionary) {
			SignatureDictionary wrapped = new SignatureDictionary((PdfSignatureDictionary) baseObject);
			IndirectSignatureDictionary object = new IndirectSignatureDictionary(wrapped, objectNumber, this);

			register(object);

			return object;
		}			

		throw new ObjectStoreException("PDFReference ref does not reference a Catalog Dictionary"); //$NON-NLS-1$
	}

	/*
	 * Get an existing page object from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not 
	 * a Page dictionary.
	 */
	public IndirectPageObject getPage(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectPageObject) {
				return (IndirectPageObject) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an IndirectPageObject."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		if (baseObject instanceof PdfDictionary) {
			PdfName typeName = (PdfName) ((PdfDictionary)baseObject).get("type"); //$NON-NLS-1$
			if( typeName != null && typeName.matches("page")) { //$NON-NLS-1$
				PageObject wrapped = new PageObject((PdfDictionary) baseObject);
				IndirectPageObject object = new IndirectPageObject(wrapped, objectNumber, this);

				register(object);

				return object;
			}			
		}

		throw new ObjectStoreException("PDFReference ref does not reference a Page Dictionary"); //$NON-NLS-1$
	}
	
	/*
	 * Get an existing page tree node from the store, or if it is not present, create a
	 * new wrapper. This call throws an exception if the requested object is not 
	 * a Page Tree Node dictionary.
	 */
	public IndirectPageTreeNode getPageTreeNode(PdfReference ref) throws PDFException {
		int objectNumber = ref.getObjectNumber();
		if (containsObject(objectNumber)) {
			IndirectObject object = getObject(objectNumber);
			if (object instanceof IndirectPageTreeNode) {
				return (IndirectPageTreeNode) object;
			} else {
				throw new ObjectStoreException("Indirect Object Store already contains this object number but it does not refer to an IndirectPageTreeNode."); //$NON-NLS-1$
			}
		}

		PdfObject baseObject = ref.resolve();
		if (baseObject instanceof PdfDictionary) {
			PdfName typeName = (PdfName) ((PdfDictionary)baseObject).get("type"); //$NON-NLS-1$
			if( typeName != null && typeName.matches("pages")) { //$NON-NLS-1$
				PageTreeNode wrapped = new PageTreeNode((PdfDictionary) baseObject);
				IndirectPageTreeNode object = new IndirectPageTreeNode(wrapped, objectNumber, this);

				register(object);

				return object;
			}			
		}

		throw new ObjectStoreException("PDFReference ref does not reference a Page Tree Node Dictionary"); //$NON-NLS-1$
	}


	public StandardEncryption getDocument() {
		return document;
	}


}
