/*
 * Holds a marked-content element's attributes (type, subtype, bounding box and the Attached name
 * list), read once from an optional PDF dictionary, together with the content elements it covers.
 * Each setter writes the new value into the dictionary, when there is one, before it updates its
 * field, so the two stay in step. Bounds, shape and a short text label are derived from the
 * content elements. getBounds caches its union on the first call, while getShape and toString
 * recompute on each call. getPageIndex returns the same number as getDepth.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.core.page.content.ContentElement;
import com.solvalio.core.page.content.ImageData;
import com.solvalio.core.page.content.PathData;
import com.solvalio.core.page.content.TextRun;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class StructAttributes {

    public static final String ARTIFACT = "Artifact";

    private final static String ATTACHED_KEY = "Attached";

    private PdfDictionary dictionary;
    private List<? extends ContentElement> contentItems;
    private String type;
    private String subtype;
    private Rectangle2D bbox;
    private List<String> attachedList;
    private int depth;
    /**
     * Computed once by getBounds and then reused, so later changes to the items' bounds are not
     * seen.
     */
    private Rectangle2D unionBounds;

    public StructAttributes(List<? extends ContentElement> contentItems, PdfDictionary dictionary, int depth) {
        this.contentItems = contentItems;
        this.dictionary = dictionary;
        this.depth = depth;

        // Any Throwable from parsing is logged and swallowed, so a malformed dictionary does not
        // fail construction. Fields set before the failure keep their values, and the rest stay
        // null.
        try {
            parseAttributes();
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    private void parseAttributes() throws PDFException, ObjectException {
        // With no dictionary, every parsed field stays null and the setters only update the
        // fields.
        if (dictionary == null) {
            return;
        }

        // Type
        PdfName typeName = dictionary.getAs("Type", PdfName.class);
        if (typeName != null) {
            type = typeName.getName();
        }

        // Subtype
        PdfName subtypeName = dictionary.getAs("Subtype", PdfName.class);
        if (subtypeName != null) {
            subtype = subtypeName.getName();
        }

        // BBox
        PdfArray bboxArray = dictionary.getAs("BBox", PdfArray.class);
        if (bboxArray != null) {
            bbox = PdfConverter.toRectangle(bboxArray);
        }

        // Attached (artifact)
        PdfArray attachedArray = dictionary.getAs(ATTACHED_KEY, PdfArray.class);
        if (attachedArray != null) {
            attachedList = new ArrayList<String>();
            // Only entries that come back as non-null names are kept, so the list can be shorter
            // than the array.
            for (int nameIndex = 0; nameIndex < attachedArray.size(); nameIndex++) {
                PdfName name = attachedArray.getAs(nameIndex, PdfName.class);
                if (name != null) {
                    attachedList.add(name.getName());
                }
            }
        }

    }

    public PdfDictionary getDictionary() {
        return dictionary;
    }

    public Rectangle2D getBounds() {
        if (unionBounds == null && contentItems != null && contentItems.size() > 0) {
            // The first rectangle is cloned so that writing the union into unionBounds never
            // changes that item's own bounds. Later items are merged in place. For example,
            // (0,0,10,10) and (5,5,10,10) give (0,0,15,15). With no items, the method returns
            // null.
            unionBounds = (Rectangle2D) contentItems.get(0).getBounds().clone();
            for (int itemIndex = 1; itemIndex < contentItems.size(); itemIndex++) {
                Rectangle2D.union(unionBounds, contentItems.get(itemIndex).getBounds(), unionBounds);
            }
        }

        return unionBounds;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * The artifact panel passes the index of the page the items are on as the depth.
     */
    public int getPageIndex() {
        return depth;
    }

    /**
     * The bounds of each item as one shape, or null when there are no items.
     */
    public Shape getShape() {
        if (contentItems == null || contentItems.isEmpty()) {
            return null;
        }
        GeneralPath shape = new GeneralPath();
        for (ContentElement item : contentItems) {
            if (item.getBounds() != null) {
                // connect=false keeps each rectangle as its own subpath instead of joining them
                // with lines. Items whose bounds are null are skipped.
                shape.append(item.getBounds(), false);
            }
        }
        return shape;
    }

    @Override
    public String toString() {
        String val = "";

        // Put together a string from the text, paths and images of the content items
        if (contentItems == null) {
            return val;
        }
        // Elements of any other kind add nothing. Text runs are joined with no separator, so a
        // path between two runs gives "abcPathdef".
        for (ContentElement item : contentItems) {
            if (item instanceof TextRun) {
                val = val + ((TextRun) item).getText();
            } else if (item instanceof PathData) {
                val = val + "Path";
            } else if (item instanceof ImageData) {
                val = val + "Image";
            }
        }

        // Cap the length of the string to keep it somewhat reasonable
        if (val.length() > 60) {
            // A string longer than 60 characters is cut to its first 57 plus "...", so the result
            // is at most 60 characters.
            val = val.substring(0, 57) + "...";
        }

        return val;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        if (dictionary != null) {
            dictionary.put("Type", new PdfName(type));
        }

        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        if (dictionary != null) {
            dictionary.put("Subtype", new PdfName(subtype));
        }

        this.subtype = subtype;
    }

    public Rectangle2D getBBox() {
        return bbox;
    }

    public void setBBox(Rectangle2D bbox) {
        if (dictionary != null) {
            dictionary.put("BBox", PdfConverter.toPdfRectArray(bbox));
        }

        this.bbox = bbox;
    }

    public List<String> getAttachedList() {
        return attachedList;
    }

    public void setAttachedList(List<String> attachedList) {
        if (dictionary != null) {
            PdfArray array = new PdfArray();
            // attachedList must be non-null when a dictionary exists. The dictionary gets a new
            // array built now, but the field stores the caller's list itself, so later edits to
            // that list reach getAttachedList and not the dictionary.
            for (String item : attachedList) {
                array.add(new PdfName(item));
            }
            dictionary.put(ATTACHED_KEY, array);
        }

        this.attachedList = attachedList;
    }

}
