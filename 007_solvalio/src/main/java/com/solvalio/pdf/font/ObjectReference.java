package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Reference to a document object, held either as a PDF reference or as the dictionary itself.
 */
public class ObjectReference {
    /** The document that owns the referenced object */
    protected DocumentContext owner;

    /** True if this was built from a PDF reference */
    protected boolean isDirect;

    /** The reference is direct, this holds the PDF reference */
    protected PdfReference directObject;

    /** The reference is not direct, this holds the referenced dictionary */
    protected PdfDictionary dictionary;

    /**
     * Constructs a new object reference from a PDF reference.
     *
     * @param owner The document that owns the object this references
     * @param reference The object reference
     */
    public ObjectReference( DocumentContext owner, PdfReference reference ) {
        this.owner = owner;
        isDirect = true;
        directObject = reference;
        dictionary = null;
    }

    /**
     * Constructs a new object reference from the referenced dictionary.
     *
     * @param owner The document that owns the object
     * @param object The referenced object
     */
    public ObjectReference( DocumentContext owner, PdfDictionary object ) {
        this.owner = owner;
        isDirect = false;
        dictionary = object;
        directObject = null;
    }

    /**
     * Returns the referenced dictionary, resolving the PDF reference if there is one.
     *
     * @return The dictionary associated with the reference
     * @throws PDFException Thrown if the look-up fails
     */
    public PdfDictionary getDictionary() throws PDFException {
        if ( directObject != null ) {
            // Resolves on every call. The cast throws if the target is not a dictionary.
            return (PdfDictionary) directObject.resolve();
        }

        return dictionary;
    }

    /**
     * Returns whether this is a direct reference or not.
     *
     * @return true if this was built from a PDF reference
     */
    public boolean isDirect() {
        return isDirect;
    }

    /**
     * Returns the PDF reference that identifies the underlying object.
     * If this was built from a PDF reference it is returned, otherwise a reference to the dictionary is constructed.
     *
     * @return The PDF reference that identifies the object from which this reference is derived
     */
    public PdfReference getObject() {
        if ( isDirect ) {
            return directObject;
        }

        // Builds a new wrapper on each call for dictionary-based references.
        return new HeadlessReference(dictionary);
    }

    /**
     * The hash is 31 + the hash of whichever of reference or dictionary is held, or 31 when it is
     * null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        if (isDirect) {
            result = prime * result + ((directObject == null) ? 0 : directObject.hashCode());
        } else {
            result = prime * result + ((dictionary == null) ? 0 : dictionary.hashCode());
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ObjectReference other = (ObjectReference) obj;
        // A dictionary-based reference equals only another dictionary-based one with equivalent
        // content, and a look-up failure counts as unequal. Reference-based ones compare with
        // isSameObject.
        if (dictionary != null) {
            if (other.dictionary != null) {
                try {
                    return dictionary.sameValue((PdfObject) other.dictionary);
                } catch (PDFException e) {
                    return false;
                }
            }
            return false;
        }
        if (directObject == null) {
            if (other.directObject != null) {
                return false;
            }
        } else if (!directObject.isSameObject(other.directObject)) {
            return false;
        }

        return true;
    }

}
