/*
 * Imports annotations into a PdfDocument's pages from either an FDF stream parsed into PDF objects
 * or an XFDF XML element. Both importers first index every existing annotation by name with
 * collectAnnots. For each imported entry they look for an annotation of the same name on the
 * target page with findMatchingAnnot. If the imported entry is newer, or either date is missing,
 * the old annotation is detached through addImportedAnnot and the new one is added; otherwise the
 * existing one is kept. Replies are gathered in a child-to-parent-name map that linkReplies
 * resolves only after every entry is placed, so a reply may come before its parent. Each importer
 * returns a flat Vector of (annotation, page Integer, Boolean) triples and then fires a
 * DocumentEvent with the per-page table of added annotations.
 */
package com.solvalio.core;

import com.solvalio.core.page.AppearanceBuilder;
import com.solvalio.model.common.AnnotationOwner;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.DocumentChecks;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.markup.annotations.WidgetAnnotation;
import com.solvalio.pdf.markup.annotations.ImageAnnotation;
import com.solvalio.pdf.markup.annotations.PopupAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.markup.AnnotationItem;
import com.solvalio.pdf.reader.PdfParser;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.xml.XmlElement;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AnnotationImporter {

    /**
     * Walks trailer, Root, FDF and then its Annots array. It throws PDFException when the trailer
     * or the FDF dictionary is missing. Entries with no Page, with a Page outside 0..pageCount-1,
     * or for which Annotation.create returns null are logged and skipped.
     */
    static Object importAnnotsFdf(InputStream annotationFdf, PdfDocument doc) throws PDFException {
        Vector<Object> importedAnnots = new Vector<Object>();

        DocumentChecks.verify(doc);

        // Maps each page index to the annotations added on that page during this call; it becomes
        // the payload of the final event.
        Hashtable<Integer, Vector<Annotation>> pageAnnots = new Hashtable<Integer, Vector<Annotation>>();

        // Existing annotations that won over an older import; linkReplies skips them, so their
        // reply links are left untouched.
        Vector<Annotation> matchedIRTAnnots = new Vector<Annotation>();

        try {
            PdfParser parser = new PdfParser(annotationFdf);
            PdfDictionary docTrailer = parser.readTrailer();

            if (docTrailer == null) {
                throw new PDFException("Unable to parse document");
            }

            PdfDictionary trailerRoot = (PdfDictionary) docTrailer.get("Root");

            PdfDictionary fdftrailerRoot = (PdfDictionary) trailerRoot.get("FDF");

            if (fdftrailerRoot == null) {
                throw new PDFException("Invalid FDF File");
            }

            // A document with no pages imports nothing, yet the event below still fires with an
            // empty table.
            if (doc.getPageCount() > 0) {

                // One boxed index per page, e.g. a 3-page document gives [0, 1, 2]; these objects
                // are reused as the pageAnnots keys.
                Integer[] pagesArray = new Integer[doc.getPageCount()];
                for (int i = 0, nPages = doc.getPageCount(); i < nPages; i++) {
                    Integer pageIndex = new Integer(i);
                    pagesArray[i] = pageIndex;
                }

                // Get annots in Import file
                PdfArray annots = (PdfArray) fdftrailerRoot.get("Annots");

                if (annots != null) {
                    if (annots.size() > 0) {

                        // Insertion order is kept, so linkReplies handles replies in file order.
                        Map<Annotation, String> importedAnnotMap = new LinkedHashMap<Annotation, String>();

                        HashMap<String, Annotation> annotNameTable = new HashMap<String, Annotation>();
                        // Filled before the loop, so an IRT may name an annotation that is already
                        // in the document and not only one being imported.
                        collectAnnots(annotNameTable, doc);
                        for (int i = 0; i < annots.size(); i++) {
                            PdfDictionary annotDict = (PdfDictionary) annots.get(i);

                            if (annotDict.get("Page") == null) {
                                Logger.debug("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " + i);
                            } else {
                                int pg = ((PdfNumber) annotDict.get("Page")).intValue();

                                if (pg < 0 || pg >= doc.getPageCount()) {
                                    Logger.debug("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " + i);
                                } else {
                                    PdfPage page = doc.getPage(pg);

                                    if (page != null) {

                                        Annotation annotForPg = Annotation.create(annotDict,
                                                (AnnotRect) doc.getResourceManager(), doc.getContext(), page.getPageInfo());

                                        if (annotForPg != null) {

                                            Annotation matchedRecord = findMatchingAnnot(page, annotForPg);

                                            // Keep the existing annotation unless the imported one is newer
                                            if (matchedRecord != null) {
                                                // The test uses a strict after(), so equal dates
                                                // keep the existing annotation, while a missing date
                                                // on either side always replaces it. For example,
                                                // imported 10:05 against existing 10:00 replaces it,
                                                // and 10:00 against 10:00 keeps it.
                                                if (annotForPg.getModifiedDate() == null || matchedRecord.getModifiedDate() == null
                                                        || annotForPg.getModifiedDate().after(matchedRecord.getModifiedDate())) {
                                                    addImportedAnnot(matchedRecord, pg, page, importedAnnots);
                                                    matchedRecord = null;
                                                } else {
                                                    // The kept annotation takes the place of the
                                                    // imported one and is registered under its own name,
                                                    // so later replies resolve to it.
                                                    annotNameTable.put(matchedRecord.getName(), matchedRecord);
                                                    annotForPg = matchedRecord;
                                                    matchedIRTAnnots.add(matchedRecord);
                                                }
                                            }

                                            boolean addAnnot = true;

                                            // Add new annot
                                            if (matchedRecord == null) {

                                                if (annotDict.get("NM") == null) {
                                                    // The next step reads NM straight from annotDict and
                                                    // casts it, so it needs an NM entry to exist after
                                                    // this call.
                                                    annotForPg.setName(annotForPg.getName());
                                                }

                                                String annotName = ((HexEncoder) annotDict.get("NM")).getString();

                                                // Overwrites any earlier entry with the same name,
                                                // including one found by collectAnnots.
                                                annotNameTable.put(annotName, annotForPg);

                                                // Link deferred annotations
                                                if (annotForPg.isReply()) {
                                                    // A reply must carry an IRT entry here; its string
                                                    // is stored as the parent's name for linkReplies.
                                                    String irtRef = ((HexEncoder) annotDict.get("IRT")).getString();
                                                    importedAnnotMap.put(annotForPg, irtRef);
                                                    if (annotForPg instanceof PopupAnnotation && ((PopupAnnotation) annotForPg).getParentAnnotation() != null) {
                                                        // Such a popup still goes onto the page and into
                                                        // pageAnnots, but it is left out of the returned
                                                        // triples.
                                                        addAnnot = false;
                                                    }
                                                }

                                                if (addAnnot) {
                                                    importedAnnots.add(annotForPg);
                                                    // Each added annotation contributes three
                                                    // consecutive elements; false marks it as added
                                                    // rather than removed.
                                                    importedAnnots.add(new Integer(pg));
                                                    importedAnnots.add(Boolean.valueOf(false));
                                                }

                                                page.addAnnotation(annotForPg, false);

                                                // Add to annotation table
                                                Integer pageInt = pagesArray[pg];

                                                Vector<Annotation> vPageAnnots = null;

                                                if (pageAnnots.containsKey(pageInt)) {
                                                    vPageAnnots = pageAnnots.get(pageInt);
                                                } else {
                                                    vPageAnnots = new Vector<Annotation>();
                                                    pageAnnots.put(pageInt, vPageAnnots);
                                                }

                                                vPageAnnots.add(annotForPg);

                                            }
                                        } else {
                                            Logger.debug("PDFDocument.ImportAnnotsFDF: Null annot index " + i);
                                        }
                                    }
                                }
                            }
                        }

                        // Runs after every entry is placed, so a reply that appears before its
                        // parent in the file still finds it.
                        linkReplies(importedAnnotMap, matchedIRTAnnots, annotNameTable);
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException while parsing surfaces as a PDFException with a fixed message.
            throw new PDFException("Error reading PDF document.");
        }

		// Reached only when no exception was thrown; it fires even if pageAnnots is empty.
		doc.fireDocumentEvent(new DocumentEvent(doc, 5, -1, pageAnnots));

        return importedAnnots;
    }

    /**
     * Reads the children of the annots element and takes each child's target page from its page
     * attribute. It builds a dictionary and then an Annotation from the node. Entries whose page
     * is out of range are skipped without logging, unlike the FDF path.
     */
    static Object importAnnotsXfdf(XmlElement annotationXfdf, PdfDocument doc) throws PDFException {
        Vector<Object> importedAnnots = new Vector<Object>();

        DocumentChecks.verify(doc);

        Hashtable<Integer, Vector<Annotation>> pageAnnots = new Hashtable<Integer, Vector<Annotation>>();

        Vector<Annotation> matchedIRTAnnots = new Vector<Annotation>();

        XmlElement importAnnots = annotationXfdf.getChild("annots");

        if (importAnnots != null) {

            Vector<XmlElement> importAnnotList = importAnnots.getChildren();

            if (importAnnotList != null) {

                Integer[] pagesArray = new Integer[doc.getPageCount()];
                for (int i = 0, nPages = doc.getPageCount(); i < nPages; i++) {
                    Integer pageIndex = new Integer(i);
                    pagesArray[i] = pageIndex;
                }

                Map<Annotation, String> importedAnnotMap = new LinkedHashMap<Annotation, String>();

                HashMap<String, Annotation> annotNameTable = new HashMap<String, Annotation>();
                collectAnnots(annotNameTable, doc);

                for (int annotIndex = 0; annotIndex < importAnnotList.size(); annotIndex++) {
                    XmlElement importNode = importAnnotList.get(annotIndex);

                    // Get page index
                    String pageString = importNode.getAttribute("page");
                    int pg = ColorUtil.toInt(pageString);

                    // Out-of-range pages, including any negative value the conversion yields, skip
                    // the entry.
                    if (pg >= 0 && pg < doc.getPageCount()) {

                        PdfPage page = doc.getPage(pg);

                        if (page != null) {

                            PdfDictionary annotDict = Annotation.createDictionary(importNode);

                            if (annotDict != null) {

                                Annotation requestedAnnot = null;
                                // An exception from create is logged together with the XML node,
                                // and the entry is then treated like a null annotation.
                                try {
                                    requestedAnnot = Annotation.create(annotDict, (AnnotRect) doc.getResourceManager(), doc.getContext(), page.getPageInfo());
                                } catch (Exception e1) {
                                    Logger.debug("Error creating annotation from xfdf: " + e1.getMessage() + "\n" + importNode.toString());
                                }

                                if (requestedAnnot != null) {

                                    if (requestedAnnot instanceof WidgetAnnotation) {
                                        ((WidgetAnnotation) requestedAnnot).applyFieldData();
                                    }

                                    // If it's an Image, add the image data
                                    if (requestedAnnot instanceof ImageAnnotation
                                            && importNode.getAttribute("image-data") != null) {
                                        ((ImageAnnotation) requestedAnnot).setImageData(importNode.getAttribute("image-data"));
                                    }

                                    // generate an appearance stream if it doesn't have one
                                    if (requestedAnnot.getDictionary().get("AP") == null) {
                                        // This runs before the match check, so an appearance is
                                        // generated even for an entry that loses to an existing
                                        // annotation.
                                        requestedAnnot.setNeedsAppearance(true);
                                        AppearanceBuilder.generate(doc.getPageModel(), requestedAnnot, doc);
                                    }

                                    Annotation matchedRecord = findMatchingAnnot(page, requestedAnnot);

                                    // Keep the existing annotation unless the imported one is newer
                                    if (matchedRecord != null) {
                                        // Same rule as the FDF path: strictly newer, or any
                                        // missing date, replaces the existing annotation.
                                        if (matchedRecord.getModifiedDate() == null || requestedAnnot.getModifiedDate() == null
                                                || requestedAnnot.getModifiedDate().after(matchedRecord.getModifiedDate())) {
                                            addImportedAnnot(matchedRecord, pg, page, importedAnnots);
                                            matchedRecord = null;
                                        } else {
                                            // The kept annotation stands in for the imported one
                                            // in the name table and the reply map below.
                                            requestedAnnot = matchedRecord;
                                            matchedIRTAnnots.add(matchedRecord);
                                        }

                                    }

                                    // Set annot name
                                    String inReplyTo = importNode.getAttribute("inreplyto");
                                    String name = importNode.getAttribute("name");

                                    boolean addAnnot = true;

                                    // Registered whichever side won. A missing name attribute is
                                    // stored under the null key, which HashMap allows.
                                    annotNameTable.put(name, requestedAnnot);

                                    // Link deferred annotations
                                    if (!ColorUtil.isEmpty(inReplyTo)) {
                                        importedAnnotMap.put(requestedAnnot, inReplyTo);

                                        String replyType = importNode.getAttribute("replyType");
                                        // Only a replyType of group marks the annotation as a
                                        // group reply.
                                        if (replyType != null && ColorUtil.isEqual(replyType, "group")) {
                                            requestedAnnot.setGroupReply(true);
                                        }

                                        if (requestedAnnot instanceof PopupAnnotation && ((PopupAnnotation)requestedAnnot).getParentAnnotation() != null) {
                                            addAnnot = false;
                                        }

                                    }

                                    // Add annot here unless an existing one was kept
                                    if (matchedRecord == null) {

                                        if (addAnnot) {
                                            importedAnnots.add(requestedAnnot);
                                            importedAnnots.add(new Integer(pg));
                                            importedAnnots.add(Boolean.valueOf(false));
                                        }

                                        page.addAnnotation(requestedAnnot, false);

                                        // Add to annotation table
                                        Integer pageInt = pagesArray[pg];

                                        Vector<Annotation> vPageAnnots = null;

                                        if (pageAnnots.containsKey(pageInt)) {
                                            vPageAnnots = pageAnnots.get(pageInt);
                                        } else {
                                            vPageAnnots = new Vector<Annotation>();
                                            pageAnnots.put(pageInt, vPageAnnots);
                                        }

                                        vPageAnnots.add(requestedAnnot);
                                    }

                                } else {
                                    Logger.debug("PDFDocument.importAnnotsXFDF: Null Annot");
                                }
                            } else {
                                Logger.debug("PDFDocument.importAnnotsXFDF: Couldn't create Annot Dict");
                            }

                        }
                    }
                }

                // Deferred until all children are placed, as in the FDF importer.
                linkReplies(importedAnnotMap, matchedIRTAnnots, annotNameTable);
            }
        }

		doc.fireDocumentEvent(new DocumentEvent(doc, 5, -1, pageAnnots));

        return importedAnnots;
    }

    /**
     * Maps each existing annotation's name to it, page by page; a later annotation with the same
     * name overwrites an earlier one. A page that throws PDFException is logged and skipped, and
     * every item on a page is cast to Annotation.
     */
    private static void collectAnnots(HashMap<String, Annotation> annotNameTable, PdfDocument doc) {
        for (int i=0; i < doc.getPageCount(); i++) {
            try {
                PdfPage page = doc.getPage(i);

                List<AnnotationItem> annots = page.getAnnotations();
                for (AnnotationItem annot : annots) {
                    annotNameTable.put(annot.getName(), (Annotation)annot);
                }

            } catch (PDFException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Each child is resolved through its stored parent name. Popups become the parent's popup,
     * children with a StateModel set state on the top of the chain, and all others are added as
     * replies. Finally the child is linked to its parent, with the flag false for popups. Children
     * whose parent name does not resolve are only logged.
     */
    private static void linkReplies(Map<Annotation, String> importedAnnotMap, Vector<Annotation> matchedIRTAnnots, HashMap<String, Annotation> annotNameTable) throws PDFException {
        Annotation irt;
        // Link Reply annots, filter through all the dups
        Object[] kArray = importedAnnotMap.keySet().toArray();

        for (int i = 0; i < kArray.length; i++) {
            Annotation childAnnot = (Annotation) kArray[i];

            if (!matchedIRTAnnots.contains(childAnnot)) {
                irt = annotNameTable.get(importedAnnotMap.get(childAnnot));

                if (irt != null) {

                    if (childAnnot.isPopup()) {
                        // Normal popup IRT
                        irt.setPopup(childAnnot);
                    } else if (childAnnot.getDictionary().get("StateModel") != null) {

                        // Review IRT, Set State on the top of the reply chain
                        Annotation stateAnnot = irt;
                        // Climbs while the current annotation is itself an imported reply. For
                        // example, if C replies to B and B to A, and A is not in the map, the walk
                        // goes B then A and the state is set on A. If a parent name does not
                        // resolve, the walk ends at null and no state is set.
                        while (stateAnnot != null && importedAnnotMap.containsKey(stateAnnot)) {
                            stateAnnot = annotNameTable.get(importedAnnotMap.get(stateAnnot));
                        }

                        if (stateAnnot != null) {
                            stateAnnot.setState(childAnnot.getDictionary().get("StateModel").asString(), childAnnot);
                        }
                    } else {
                        irt.addReply(childAnnot);
                    }

                    // Link to irt
                    childAnnot.setInReplyTo(irt, !childAnnot.isPopup());

                } else {
                    Logger.debug("PDFDocument.ImportAnnotsXFDF: Child's parent IRT annot is null");
                }
            }
        }
    }

    /**
     * Records the replaced annotation as a triple flagged true, removes it from the page, and
     * clears its P entry and owner.
     */
    private static void addImportedAnnot(Annotation annotForPg, int pg, PdfPage page, Vector<Object> importedAnnots) throws PDFException {
        importedAnnots.add(annotForPg);
        importedAnnots.add(new Integer(pg));
        importedAnnots.add(Boolean.valueOf(true));

        page.removeAnnotation(annotForPg);

        annotForPg.getDictionary().remove("P");
        annotForPg.setOwner((AnnotationOwner)null);

        // Detach the popup annotations among the replies as well
        if (annotForPg.getReplyMap() != null) {

            // Popups among its replies that have a parent annotation are detached the same way, so
            // they do not keep pointing at the page.
            Set<String> irtKeys = annotForPg.getReplyMap().keySet();
            Iterator<String> irtKeysIterator = irtKeys.iterator();

            while (irtKeysIterator.hasNext()) {
                String irtStr = irtKeysIterator.next();

                Vector<Annotation> annots = annotForPg.getReplies(irtStr);

                for (int m = 0; m < annots.size(); m++) {
                    Annotation annot = annots.get(m);

                    if (annot instanceof PopupAnnotation && ((PopupAnnotation)annot).getParentAnnotation() != null) {
                        annot.getDictionary().remove("P");
                        annot.setOwner((AnnotationOwner)null);
                    }
                }
            }

        }

    }

    /**
     * Linear scan of the page's current annotations by name that returns the first match or null.
     */
    private static Annotation findMatchingAnnot(PdfPage page, Annotation annotForPg) throws PDFException {
        for (int j = 0; j < page.getAnnotations().size(); j++) {
            Annotation matchedRecord = (Annotation) page.getAnnotations().get(j);
            if (matchedRecord.getName().equals(annotForPg.getName())) {
                return matchedRecord;
            }
        }
        return null;
    }

}
