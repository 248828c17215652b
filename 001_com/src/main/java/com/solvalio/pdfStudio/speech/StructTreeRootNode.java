/*
 * Represents the root of a PDF structure tree as a Swing tree node and keeps its dictionary's K,
 * IDTree, ParentTree and ParentTreeNextKey entries up to date. validate reads the parent tree,
 * next key and ID tree, then builds, validates and adds a StructElement child for each element
 * under K. It should run before allocateKey or addToParentTree; otherwise nextKey starts at 0 and
 * addToParentTree puts a new ParentTree in place of any existing one. insertChild and moveChild
 * change only the PDF dictionary (and the child's parent link), not the Swing children. IDs are
 * kept as one flat Names array of alternating string and reference pairs.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.NumberTree;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.tree.DefaultMutableTreeNode;

public class StructTreeRootNode extends DefaultMutableTreeNode implements ContentNode {
    private PdfDocumentReader document;
    private PdfDictionary dictionary;

    private NumberTree parentTree;
    private int nextKey;

    private PdfDictionary idTree;

    public StructTreeRootNode(PdfDocumentReader document) {
        this.document = document;
        // A new root has only a Type entry and no K, so validate adds no children to it.
        dictionary = new PdfDictionary();
        dictionary.put("Type", new PdfName("StructTreeRoot"));
    }

    public StructTreeRootNode(PdfDocumentReader document, PdfDictionary dictionary) {
        this.document = document;
        this.dictionary = dictionary;
    }

    @Override
    public String toString() {
        return Localizer.AnnotationStrings.getString("Tags");
    }

    @Override
    public void validate() throws PDFException {
        // Parent Tree
        PdfDictionary parentTreeDict = (PdfDictionary) dictionary.get("ParentTree");
        if (parentTreeDict != null) {
            parentTree = new NumberTree(parentTreeDict);
        }

        // Next Key
        PdfNumber nextKeyNumber = (PdfNumber) dictionary.get("ParentTreeNextKey");
        if (nextKeyNumber != null) {
            nextKey = nextKeyNumber.intValue();
        }

        // ID Tree
        PdfObject idTreeObj = dictionary.get("IDTree");
        if (idTreeObj instanceof PdfDictionary) {
            idTree = (PdfDictionary) idTreeObj;
        }

        // Load elements under the document element
        PdfObject kObj = dictionary.get("K");
        // K may hold one element dictionary or an array of them. Each array entry is cast to
        // PdfDictionary, and each child is validated before it is added, so the whole subtree is
        // loaded here.
        if (kObj instanceof PdfDictionary) {
            StructElement elem = new StructElement(document, (PdfDictionary) kObj);
            elem.validate();
            add(elem);
        } else if (kObj instanceof PdfArray) {
            PdfArray kArr = (PdfArray) kObj;

            // For each top-level object
            for (int elemIndex = 0; elemIndex < kArr.size(); elemIndex++) {

                StructElement elem = new StructElement(document, (PdfDictionary) kArr.get(elemIndex));
                elem.validate();
                add(elem);
            }
        }

    }

    public void addId(String id, PdfDictionary objRef) throws PDFException {
        // Create the ID Tree if it does not exist
        if (idTree == null) {
            idTree = new PdfDictionary();
            getContent().put("IDTree", idTree);
        }

        PdfArray namesArr = (PdfArray) idTree.get("Names");
        if (namesArr == null) {
            namesArr = new PdfArray();
            idTree.put("Names", namesArr);
        }

        // Check if the ID already exists
        for (int idIndex = 0; idIndex < namesArr.size(); idIndex = idIndex + 2) {
            PdfString idStr = (PdfString) namesArr.get(idIndex);

            if (ColorUtil.isEqual(idStr.getText(), id)) {
                throw new PDFException(LabelBundle.PropertyStrings.getString("DuplicateIDError"));
            }
        }

        // Add the element to the array
        namesArr.add(new PdfString(id));
        namesArr.add(objRef.getReference());
    }

    public void removeId(String id) throws PDFException {
        Object ref = null;

        if (idTree == null) {
            return;
        }

        PdfArray namesArr = (PdfArray) idTree.get("Names");
        if (namesArr == null) {
            return;
        }

        // Find the ID and remove it together with its reference
        for (int idIndex = 0; idIndex < namesArr.size(); idIndex = idIndex + 2) {
            PdfString idStr = (PdfString) namesArr.get(idIndex);

            // The ID is removed first and its reference then shifts down into the same index, so
            // the index is removed twice. The size check covers a trailing ID with no reference.
            // Only the first match is removed.
            if (ColorUtil.isEqual(idStr.getText(), id)) {
                namesArr.remove(idIndex);
                if (namesArr.size() > idIndex) {
                    namesArr.remove(idIndex);
                }
                break;
            }
        }
    }

    @Override
    public void insertChild(ContentNode child, int index) throws PDFException {
        PdfObject kidsObj = getContent().get("K");

        // With no kids, the child becomes K directly. A single kid is first wrapped in an array at
        // position 0, so an index of 0 puts the new child before it and 1 after it.
        if (kidsObj == null) {
            // No children, just set this as a direct child of the document
            getContent().put("K", child.getContent());
        } else if (kidsObj instanceof PdfDictionary) {
            // One element, convert to array
            PdfArray kidsArray = new PdfArray();
            kidsArray.add(kidsObj);
            kidsArray.insert(child.getContent(), index);
            getContent().put("K", kidsArray);

        } else if (kidsObj instanceof PdfArray) {
            ((PdfArray) kidsObj).insert(child.getContent(), index);
        }

        // Set the parent dict
        if (child instanceof StructElement) {
            ((StructElement) child).setParentDictionary(getContent());
        }

    }

    @Override
    public void moveChild(ContentNode child, int index) throws PDFException {
        PdfObject kidsObj = getContent().get("K");

        // A single kid is removed only when it has the same reference as child. In an array, the
        // entry at index is removed without checking it is this child, so index must be the
        // child's current position.
        if (kidsObj instanceof PdfDictionary) {
            PdfDictionary kidsDict = (PdfDictionary) kidsObj;

            if (child.getContent().getReference().equals(kidsDict.getReference())) {
                // Remove the one and only child
                getContent().remove("K");
            }

        } else if (kidsObj instanceof PdfArray) {
            ((PdfArray) kidsObj).remove(index);
        }

        // The child's ID is also dropped from the ID tree so it can be reused, as addId would
        // otherwise reject it as a duplicate.
        if (child instanceof StructElement && ((StructElement) child).getId() != null) {
            // The child had an ID, remove it from the tree
            removeId(((StructElement) child).getId());
        }
    }

    @Override
    public PdfDictionary getContent() {
        return dictionary;
    }

    /**
     * Returns the current key and stores the following one, so with nextKey 5 this returns 5 and
     * writes 6 to ParentTreeNextKey.
     */
    public int allocateKey() {
        int key = nextKey;
        nextKey++;

        dictionary.put("ParentTreeNextKey", new PdfNumber(nextKey));

        return key;
    }

    /**
     * Appends the element to the array stored under key, creating the ParentTree and that key's
     * array when either is missing. Several elements can share one key.
     */
    public void addToParentTree(StructElement elem, int key) throws PDFException {
        if (parentTree == null) {
            // The parent tree does not exist, create a new tree with one entry
            PdfDictionary numberTree = new PdfDictionary();
            dictionary.put("ParentTree", numberTree);
            parentTree = new NumberTree(numberTree);

            PdfArray rootArr = new PdfArray();
            parentTree.put(rootArr, key);

            rootArr.add(elem.getContent());

        } else {
            // Parent tree exists, check if there's an element that exists for the current key, and add to it,
            // otherwise, create a new array for the key
            PdfObject rootArr = parentTree.findValue(key);
            if (rootArr instanceof PdfArray) {
                ((PdfArray) rootArr).add(elem.getContent());
            } else {
                rootArr = new PdfArray();
                parentTree.put(rootArr, key);
                ((PdfArray) rootArr).add(elem.getContent());
            }
        }
    }
}
