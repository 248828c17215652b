/*
 * Gives static entry points to PDFPage and PDFDocument operations, so code outside PDFPage can
 * call them by passing the page or document as the first argument. Almost every method forwards
 * its arguments unchanged to one PDFPage call and returns that call's result. A few add something
 * of their own: a check of the page dictionary, a chained flush and reload, a cast of the resource
 * manager, the building of a new page, or a fixed argument. The class keeps no state, so calls
 * depend on each other only through the page objects themselves, and every exception from the page
 * reaches the caller unchanged.
 */
package com.solvalio.pdfProcess;

import com.solvalio.common.annot.AnnotationFilter;
import com.solvalio.common.annot.PageState;
import com.solvalio.common.undo.UndoItem;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.impl.BaseAnnotation;
import com.solvalio.pdf.core.BaseResources;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.impl.FieldWidget;
import com.solvalio.pdf.content.operators.ContentElement;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.resources.impl.ResourceSet;
import com.solvalio.pdf.resources.impl.ResourceManagerImpl;
import com.solvalio.pdfProcess.support.PageNodes;
import com.solvalio.pdfProcess.support.MergeProperties;
import com.solvalio.pdfProcess.content.model.ContentItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Has no fields and only static methods, so it is used without creating an instance.
 */
public class PageOps {

  public static PdfDictionary getPageDictionary(PDFPage page) {
    return page.getDictionary();
  }

  public static PageResources getPageResources(PDFPage page) {
    return page.getResources();
  }

  /**
   * Reaches the document through the page's document field and casts its resource manager to
   * ResourceManagerImpl; a manager of any other class makes this throw ClassCastException rather
   * than return a value.
   */
  public static ResourceSet getResourceSet(PDFPage page) {
    return ((ResourceManagerImpl)page.document.getResourceManager()).getResourceSet();
  }

  /**
   * Deletes the thumbnail only when the page dictionary has a Thumb entry, and the return value
   * tells the caller whether anything was deleted; a page without Thumb is left untouched and
   * gives false.
   */
  public static boolean removeThumbnail(PDFPage page) {
    if(page.getDictionary().get("Thumb") != null) {
      page.deleteThumbnail();
      return true;
    }
    return false;
  }

  public static void drawShape(PDFPage page, Shape shape, Color color) throws PDFException {
    page.drawShape(shape, color);
  }

  public static void addObject(PDFPage page, PdfReference obj) throws PDFException {
    page.addObject(obj);
  }

  public static void addPart(PDFPage page, com.solvalio.pdf.core.ContentPart part) throws PDFException {
    page.addPart(part);
  }

  public static com.solvalio.pdfProcess.content.model.PageContent getPageContent(PDFPage page) {
    return page.getContent();
  }

  public static Graphics2D createGraphics(PDFPage page) throws PDFException {
    return page.createGraphics();
  }

  public static void renderLayer(PDFPage page, Layer layer, PDFGraphics g2, Vector<UndoItem> annots, boolean render) throws PDFException {
    page.renderLayer(layer, g2, annots, render);
  }

  public static UndoItem getNamedObject(PDFPage page, String str) throws PDFException {
    return page.getNamedObject(str);
  }

  public static boolean matchesObject(PDFPage page, Object obj) throws PDFException {
    return page.matches(obj);
  }

  public static String getKeyName(PDFPage page, PdfDictionary key) throws PDFException {
    return page.getKeyName(key);
  }

  public static void addElement(PDFPage page, ContentElement elem) throws PDFException {
    page.addElement(elem);
  }

  public static String getStringValue(PDFPage page, PdfDictionary key) throws PDFException {
    return page.getStringValue(key);
  }

  public static FieldWidget createFieldWidget(PDFPage page, String text, String fieldtype, Rectangle2D bounds, int options) throws PDFException {
    return page.createFieldWidget(text, fieldtype, bounds, options);
  }

  public static FormField addFormField(PDFPage page, String text, String fieldtype, Rectangle2D bounds, int options) throws PDFException {
    return page.addFormField(text, fieldtype, bounds, options);
  }

  public static void addAnnotations(PDFPage page, Vector<Annotation> annots, int force) throws PDFException {
    page.addAnnotations(annots, force);
  }

  public static int addAnnotationAt(PDFPage page, Annotation annot, int posIdx) throws PDFException {
    return page.addAnnotationAt(annot, posIdx);
  }

  public static void reloadPage(PDFPage page) {
    page.reload();
  }

  /**
   * Both flatten steps call this after they change the page's operator list, and only when
   * something actually changed.
   */
  public static void flushPage(PDFPage page) throws PDFException {
    page.flush();
  }
  
  /**
   * Runs flush before reload on the same page; if flush throws, reload is skipped and the
   * exception reaches the caller.
   */
  public static void flushAndReload(PDFPage page) throws PDFException {
    page.flush();
    page.reload();
  }

  /**
   * FlattenAnnotations.perform calls this as its last step to take the flattened annotations off
   * the page.
   */
  public static void removeAnnotations(PDFPage page, List<BaseAnnotation> annotations) throws PDFException {
    page.deleteAnnotations(annotations);
  }

  public static List<Annotation> getFilteredAnnotations(PDFPage page, AnnotationFilter filter) throws PDFException {
    return page.getFilteredAnnotations(filter);
  }

  public static int getAnnotationCount(PDFPage page) throws PDFException {
    return page.countAnnotations();
  }

  public static PageNodes getPageNodes(PDFPage page) throws PDFException {
    return page.getNodes();
  }

  public static void finishPage(PDFPage page) throws PDFException {
    page.finish();
  }
  
  /**
   * The copy runs on the source page spage and takes the destination page dpage as its argument;
   * the caller owns resCache and can pass the same table to several calls.
   */
  public static void copyPageArea(PDFPage spage, PDFPage dpage, Rectangle2D dstBnds, AffineTransform trnsfrm,
      Hashtable<PdfString, PdfReference> resCache) throws PDFException {
    spage.copyArea(dpage, dstBnds, trnsfrm, resCache);
  }
  
  public static void resizePage(PDFPage page, ResizePageOptions rpo, boolean force) throws PDFException {
    page.resize(rpo, force);
  }

  /**
   * Wraps pdict in a new PDFPage bound to doc, with a new PageState on each call, so two pages
   * built from the same dictionary get separate state objects.
   */
  public static PDFPage createPage(PDFDocument doc, PdfDictionary pdict) throws PDFException {
    return new PDFPage(doc, pdict, new PageState());
  }

  public static int getDocumentPageCount(PDFDocument doc) {
    return doc.getInternalPageCount();
  }

  public static List<ContentItem> getContentItems(PDFPage srcpage) throws PDFException {
    return srcpage.getContentItems();
  }

  public static void fillBackground(PDFPage page, Color clr, BaseResources baseRes) throws PDFException {
    page.fillBackground(clr, baseRes);
  }

  /**
   * Unlike copyPageArea, the merge runs on the destination page and takes the source page as its
   * argument, along with the layer, the resource name prefix and the annotation flag, all passed
   * on unchanged.
   */
  public static void mergePage(PDFPage page, PDFPage srcPage, MergeProperties props, Layer lyr, String resPrefix, boolean labelAnnots) throws PDFException {
    page.merge(srcPage, props, lyr, resPrefix, labelAnnots);
  }

  public static void setModified(PDFPage page, boolean modified) {
    page.setModified(modified);
  }

  public static BufferedImage renderImage(PDFPage page, int imgsr) throws PDFException {
    return page.renderImage(imgsr);
  }

  public static int getRotationAngle(PDFPage page) throws PDFException {
    return page.getRotationAngle();
  }

  public static AffineTransform getTransform(PDFPage page) {
    return page.getTransform();
  }

  /**
   * Always passes false as the first export argument, so callers cannot choose it; the other
   * arguments go through unchanged.
   */
  public static Object exportPage(PDFPage page, boolean strims, List<String> sperms, Layer activeLayer) throws PDFException {
    return page.export(false, strims, sperms, activeLayer);
  }

  /**
   * Calls invalidate with null as its only argument; FlattenAnnotations uses it after flattening
   * when tagging is on.
   */
  public static void invalidatePage(PDFPage page) throws PDFException {
    page.invalidate(null);
  }

  public static BufferedImage renderThumbnail(PDFPage page, int imgSrc, boolean transp) throws PDFException {
    return page.renderThumbnail(imgSrc, transp);
  }

  public static void addTextRuns(PDFPage page, Vector<TextPositionWithContext> trbls, String plbCrkr, Vector<UndoItem> annots) throws PDFException {
    page.addTextRuns(trbls, plbCrkr, annots);
  }

  public static void setProperty(PDFPage page, String key, boolean rmv, boolean inherit) throws PDFException {
    page.setProperty(key, rmv, inherit);
  }

  public static AffineTransform getDefaultTransform(PDFPage page) {
    return page.getDefaultTransform();
  }

  public static String getFontName(PDFPage page, Font f, boolean fixPostscript) throws PDFException {
    return page.getFontName(f, fixPostscript);
  }

  public static void closePage(PDFPage page) throws PDFException {
    page.close();
  }
}
