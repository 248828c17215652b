/*
 * Marks a document as a demo. It calls deletePages on the pages past the first six, then stamps
 * every remaining page. For each page, addStampRuns() collects random spans of text lines through
 * collectRuns() and collectMatchingRun(). It then appends operators that draw a small "*demo*"
 * form, scaled to each span's bounds, to the page's content list. processPageContent() then walks
 * the images and nested forms, and OcrUtils.updatePage() runs last. Stamp forms are built once per
 * text color and cached in stampCache for reuse across pages.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.ocr.RegistrationResult;
import com.solvalio.ocr.page.model.ContentItem;
import com.solvalio.ocr.page.model.FormData;
import com.solvalio.ocr.page.model.ImageData;
import com.solvalio.ocr.page.model.OcrTextItem;
import com.solvalio.ocr.page.model.PageContentParser;
import com.solvalio.ocr.page.model.TextCollector;
import com.solvalio.ocr.page.model.TextRun;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.DrawXObjectOp;
import com.solvalio.pdf.content.ops.PageContentOps;
import com.solvalio.pdf.content.ops.RestoreStateOp;
import com.solvalio.pdf.content.ops.SaveStateOp;
import com.solvalio.pdf.content.ops.TransformOp;
import com.solvalio.pdf.content.text.TextBlock;
import com.solvalio.pdf.content.text.TextElement;
import com.solvalio.pdf.content.text.TextGroup;
import com.solvalio.pdf.content.text.TextItem;
import com.solvalio.pdf.content.text.TextLayout;
import com.solvalio.pdf.content.text.TextLine;
import com.solvalio.pdf.standardfonts.FontFactory;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.page.resources.Resources;
import com.solvalio.pdf.document.core.PdfDocumentImpl;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.FormBuilder;
import com.solvalio.pdf.support.RectUtil;
import com.solvalio.viewer.font.FontInfo;
import com.solvalio.mb.document.FormXObject;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DemoWatermarker {

    /**
     * Constant <code>MAX_DEMO_PAGES=6</code>
     */
    private static final int MAX_DEMO_PAGES = 6;

    private PdfDocumentReader document;

    /**
     * Constant <code>DEMO_TEXT=*demo*</code>
     */
    private final static String DEMO_TEXT = "*demo*"; //$NON-NLS-1$

    /**
     * One registered stamp form per text color; a color seen again reuses the cached form, so
     * registration happens only when a form is first built.
     */
    private Map<Color, ContentWriter> stampCache = new HashMap<Color, ContentWriter>();

    public DemoWatermarker(PdfDocumentReader pdfDocument) {
        document = pdfDocument;
    }

    /**
     * With 10 pages, deletePages receives 6 and 9, the zero-based indices past the sixth page; the
     * loop then re-reads getPageCount(), so it stamps only the pages that remain.
     */
    public void addDemoStamps() throws PDFException {
        //keep only the first MAX_DEMO_PAGES pages
        if (document.getPageCount() > MAX_DEMO_PAGES)
            document.deletePages(MAX_DEMO_PAGES, document.getPageCount() - 1);

        //go through pages in model and add demo
        for (int i = 0; i < document.getPageCount(); ++i)
            stampPage(document.getPage(i));
    }
    /**
     * Standard font looked up by name in WinAnsiEncoding and derived at size 12; the stamp form
     * uses this font.
     */
    private FontInfo getFont(String fontName) throws PDFException {
        return PdfDocumentImpl.of(document).getFontManager().getFont(FontFactory.getStandardFont(fontName), "WinAnsiEncoding").deriveFont(12.0F); //$NON-NLS-1$
    }

    /**
     * The cache check comes first, so each color is built and registered once. The form content
     * sits on a 40 by 13 bounding box. Inside a saved graphics state, one text object sets the
     * font and a fill color from the color's components. It then moves 2.5 up from the origin and
     * shows the encoded demo text.
     */
    private ContentWriter getStampForm(Color color) throws PDFException {
        ContentWriter stampForm = stampCache.get(color);
        if (stampForm == null) {
            // Create stamp and add it to cache
            Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, 40, 13);
            FormBuilder builder = new FormBuilder(bbox, PdfDocumentImpl.of(document));
            builder.getSettings().setEnabled(true);

            FontInfo font = getFont("helvetica"); //$NON-NLS-1$

            stampForm = builder.getContentWriter();
            builder.addFont(font, font.getSize());

            // save the graphics state
            stampForm.saveState();

            ContentWriter content = stampForm;

            // Draw text
            content.writeOperator("BT"); //$NON-NLS-1$

            // set the font
            content.setFont(font, font.getSize());

            // set the color
            content.writeFloatOperator("rg", color.getColorComponents(null)); //$NON-NLS-1$

            // set the text
            byte[] str = font.encode(DEMO_TEXT, false);

            // position the text
            content.writeDoubleOperator("Td", new double[] {0, 2.5}); //$NON-NLS-1$
            content.showText(PdfString.toChars(str));

            // end the text
            content.writeOperator("ET"); //$NON-NLS-1$
            content.restoreState(); //Q

            //register the stamp form with the document
            RegistrationResult.forDocument(document).register(stampForm);
            stampCache.put(color, stampForm);
        }
        return stampForm;
    }

    private void stampPage(OcrDocument page) throws PDFException {
        //stamp random text runs on the page, then process the page content
        addStampRuns(page);
        processPageContent(page);
        OcrUtils.updatePage(page);
    }

    private void processPageContent(OcrDocument page) throws PDFException {
        Vector<ContentItem> items = new PageContentParser(page, null).parse(PageContentOps.of(page));
        processItems(items);
    }

    /**
     * Walks parsed content depth first: images are processed, forms are entered recursively
     * through their own item lists, and all other item kinds are skipped.
     */
    private void processItems(Vector<ContentItem> items) throws PDFException {
        for (ContentItem item : items) {
            if (item instanceof ImageData) {
                ImageData imageData = (ImageData) item;
                imageData.process();
            } else if (item instanceof FormData) {
                FormData formData = (FormData) item;
                Vector<ContentItem> formData2 = formData.getItems();
                processItems(formData2);
            }
        }
    }

    /**
     * add stamp runs to page
     *
     * @param page to stamp
     * @throws PDFException
     */
    private void addStampRuns(OcrDocument page) throws PDFException {
        // Keyed by the selected span's bounds; an equal rectangle from a later line replaces the
        // earlier entry.
        Map<Rectangle2D, Collection<TextRun>> runsToAdd = new HashMap<Rectangle2D, Collection<TextRun>>();

        // Text is collected from the page's content operators within the crop box and arranged
        // into blocks, which collectRuns() then descends into.
        final TextCollector collector = new TextCollector(page, page.getCropBox(), null);
        List existing = PageContentOps.of(page);
        Vector textElements = collector.collect(existing);

        TextLayout group = new TextLayout(textElements, page.getCropBox(), page.getDocument());

        //collect random text areas to stamp
        for (TextBlock elem : group.getBlocks())
            collectRuns(elem, page, runsToAdd);

        //stamp each collected area
        for (Rectangle2D rect : runsToAdd.keySet()) {
            // Every run of the line gets the span bounds, while the first run alone supplies the
            // color, text transform and page transform for the whole stamp.
            Collection<TextRun> demoRuns = runsToAdd.get(rect);
            for (TextRun demoRun : demoRuns)
                demoRun.setStampBounds(rect);
            TextRun aRun = demoRuns.iterator().next();
            Color color = aRun.getColor();

            // The span rectangle is mapped by the run's text transform and its bounding box is
            // taken, giving an axis-aligned target that the page transform then places.
            Shape rawRect = aRun.getTextTransform().createTransformedShape(rect);
            Rectangle2D stampRect = rawRect.getBounds2D();

            ContentWriter stampWriter = getStampForm(color);
            Object bboxObj = stampWriter.getValue("BBox"); //$NON-NLS-1$
            PdfArray bboxArray = (PdfArray) bboxObj;
            Rectangle2D stampBox = RectUtil.toRectangle(bboxArray);

            // Fits the stamp's bounding box onto the target. A target at (100, 200) sized 80 by
            // 26, against the 40 by 13 box, gives scale 2 and 2 and translation 100 and 200. The
            // box corner (40, 13) then lands at (180, 226). Translation is concatenated before
            // scale, so the offset is not multiplied by the scale.
            float scaleX = (float) (stampRect.getWidth() / stampBox.getWidth());
            float scaleY = (float) (stampRect.getHeight() / stampBox.getHeight());
            float translateX = (float) (stampRect.getX() - stampBox.getX());
            float translateY = (float) (stampRect.getY() - stampBox.getY());

            AffineTransform at = new AffineTransform(aRun.getPageTransform());
            at.translate(translateX, translateY);
            at.scale(scaleX, scaleY);
            // Gives the form a Form subtype when it has none, before it is registered as a page
            // resource.
            if (ColorUtil.isEmpty(stampWriter.getValue("Subtype"))) //$NON-NLS-1$
                stampWriter.setValue("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$

            // registerForm returns the resource name that the draw operator below refers to.
            PageResources ocrFontFinder = Resources.forPage(OcrUtils.getPageDictionary(page));
            String fontName = ocrFontFinder.registerForm(stampWriter.toObject());

            // The save, transform, draw and restore sequence keeps the stamp's transform from
            // affecting any content appended after it.
            existing.add(new SaveStateOp());
            existing.add(new TransformOp(at));
            FormXObject formXObject = PdfDocumentImpl.of(document).createFormXObject(stampWriter, ocrFontFinder);
            existing.add(new DrawXObjectOp(formXObject, fontName, null));
            existing.add(new RestoreStateOp());
        }
    }

    /**
     * collect the text runs to stamp from a text element
     *
     * @param elem      text element, a line or a group of elements
     * @param doc       page of the element
     * @param runsToAdd areas to stamp with the runs they belong to
     */
    private void collectRuns(TextElement elem, OcrDocument doc, Map<Rectangle2D, Collection<TextRun>> runsToAdd) {
        // Lines are candidates for a stamp, groups are searched recursively, and other element
        // kinds are ignored.
        if (elem instanceof TextLine)
            collectMatchingRun((TextLine) elem, doc, runsToAdd);
        else if (elem instanceof TextGroup) {
            //if a group recurse into group
            TextGroup group = (TextGroup) elem;
            for (TextElement groupElem : group.getElements())
                collectRuns(groupElem, doc, runsToAdd);
        }

    }

    /**
     * pick a random area of the line to stamp
     *
     * @param elem      line to stamp
     * @param doc       page of the line
     * @param runsToAdd areas to stamp with the runs they belong to
     */
    private void collectMatchingRun(TextLine elem, OcrDocument doc, Map<Rectangle2D, Collection<TextRun>> runsToAdd) {
        //only stamp when the random number is in the first 40%
        int stampIt = (int) (Math.random() * 100);

        // Values 0 through 40 continue, so about 41 in 100 lines get a stamp.
        if (stampIt > 40) {
            return;
        }

        StringBuffer runBuffer = new StringBuffer();
        elem.appendText(runBuffer);

        // Start positions leave room for the six characters of the demo text: a 20-character line
        // gives 14, and Math.random() * 14 truncates to a start from 0 to 13. Lines shorter than
        // six characters get a negative value and are skipped.
        int maxRandomIndex = runBuffer.toString().length() - DEMO_TEXT.length();

        if (maxRandomIndex >= 0) {
            int randomIndex = (int) (Math.random() * maxRandomIndex);

            TextElement.Selection demoRun;
            TextElement.Position start = elem.getPosition(randomIndex);
            TextElement.Position end = elem.getPosition(randomIndex + DEMO_TEXT.length());
            demoRun = new TextElement.Selection();
            // The span covers as many characters as the demo text, and its shape bounds become the
            // map key. Every text run of the line, not only those inside the span, is stored with
            // it. An invalid range is logged and the line is left unstamped.
            try {
                elem.select(demoRun, start, end);
                Rectangle2D rect = demoRun.shape.getBounds2D();

                List<TextRun> demoRunList = new ArrayList<TextRun>();

                for (TextItem te : elem.getTextItems()) {
                    OcrTextItem run = (OcrTextItem) te;
                    demoRunList.add(run.getTextRun());
                }

                runsToAdd.put(rect, demoRunList);
            } catch (TextGroup.InvalidRangeException ex) {
                Logger.logException(new RuntimeException(ex));
            }
        }
    }

}
