/*
 * Wraps an object-reference dictionary as a leaf node in a Swing tree of structure content.
 * validate must run before toString can give a useful label, because it resolves the Obj entry
 * into resolvedObject; until then the label is just "OBJR". getPageNumber matches the Pg entry
 * against each page dictionary of the document by reference and returns a one-based page number.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class ObjectRefNode extends DefaultMutableTreeNode implements ContentNode, ContentItem {
    private PdfDictionary objectRef;
    private PdfObject resolvedObject;
    private PdfDocumentReader document;

    public ObjectRefNode(PdfDocumentReader document, PdfDictionary objectRef) {
        this.document = document;
        this.objectRef = objectRef;

        // An object reference never has children
        setAllowsChildren(false);
    }

    @Override
    public String toString() {
        try {
            // Type is preferred over Subtype. For example, a resolved object with no Type and
            // Subtype /Link is labelled "Link - OBJR". Any other object, or a read failure, falls
            // through to "OBJR".
            if (resolvedObject instanceof PdfDictionary) {
                PdfObject type = ((PdfDictionary) resolvedObject).get("Type");
                if (type instanceof PdfName) {
                    return ((PdfName) type).getName() + " - OBJR";
                }

                // No Type, check the Subtype (likely an annotation)
                PdfObject subtype = ((PdfDictionary) resolvedObject).get("Subtype");
                if (subtype instanceof PdfName) {
                    return ((PdfName) subtype).getName() + " - OBJR";
                }
            }
        } catch (PDFException e) {
            Logger.log(e);
        }

        return "OBJR";
    }

    public PdfObject getResolvedObject() {
        return resolvedObject;
    }

    @Override
    public void validate() throws PDFException {
        // Obj is read again on every call. Nothing else sets resolvedObject, so only this call
        // refreshes it.
        resolvedObject = objectRef.get("Obj");
    }

    @Override
    public void insertChild(ContentNode child, int index) throws PDFException {
        throw new UnsupportedOperationException("Content items cannot have children");
    }

    @Override
    public void moveChild(ContentNode child, int index) throws PDFException {
        throw new UnsupportedOperationException("Content items cannot have children");
    }

    @Override
    public PdfDictionary getContent() {
        return objectRef;
    }

    /**
     * Returns -1 when Pg is absent, when no page matches or when reading fails. Otherwise it
     * returns the one-based position of the first match, so a match at index 2 gives 3. The scan
     * is linear in the page count.
     */
    public int getPageNumber() {
        try {
            PdfDictionary pg = objectRef.getAs("Pg", PdfDictionary.class);
            if (pg != null) {
                for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
                    // Page dictionaries are compared by reference, not by content, so a copy of
                    // the page dictionary with equal entries would not match.
                    if (OcrUtils.getPageDictionary(document.getPage(pageIndex)).getReference().equals(pg.getReference())) {
                        return pageIndex + 1;
                    }
                }
            }
        } catch (PDFException | ObjectException e) {
            Logger.log(e);
        }

        return -1;
    }

}
