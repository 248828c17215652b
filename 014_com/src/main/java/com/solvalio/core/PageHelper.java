package com.solvalio.core;

import com.solvalio.core.page.MergePosition;
import com.solvalio.core.page.PageState;
import com.solvalio.core.edit.elements.EditElement;
import com.solvalio.b.f.elements.EditContext;
import com.solvalio.model.resources.ResourceEntry;
import com.solvalio.model.common.PageOptions;
import com.solvalio.model.common.PagePoint;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.support.PageContent;
import com.solvalio.pdf.support.BackgroundPosition;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.markup.AnnotationItem;
import com.solvalio.pdf.interactive.FieldWidget;
import com.solvalio.pdf.forms.BaseFieldAppearance;
import com.solvalio.pdf.content.operators.FormOp;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.fonts.loader.ResourceTable;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Static entry points that forward to PdfPage without checks of their own. Every method
 * dereferences page, so page must not be null.
 */
public class PageHelper {

	/**
	 * Returns the PDF Dictionary for the page.
	 * 
	 * @param page the target page.
	 * @return the PDF Dictionary for the page.
	 */
	public static PdfDictionary getPageDict(PdfPage page) {
		return page.getPageDictionary();
	}

	/**
	 * Returns the form state for the page.
	 * 
	 * @param page the target page.
	 * @return the form state for the page
	 */
	public static FieldFlags getFormState(PdfPage page) {
		return page.getFormState();
	}

	/**
	 * Returns the resource table of the page's document.
	 * 
	 * @param page the target page.
	 * @return the resource table
	 */
	public static ResourceTable getPageWrapper(PdfPage page) {
		// This is the resource table of the page's document, not one specific to the page. The
		// resource manager must be an AnnotRect, or the cast throws.
		return ((AnnotRect) page.document.getResourceManager()).getResourceTable();
	}

	/**
	 * Checks if the page has a thumbnail.
	 * 
	 * @param page a page to be analyzed for having a thumbnail
	 * @return true if there is a thumbnail, false otherwise.
	 */
	public static boolean hasThumbnail(PdfPage page) {
		// When a Thumb entry is present, this also calls loadThumbnail, so the check does more
		// than inspect the dictionary.
		if (page.getPageDictionary().lookup("Thumb") != null) {
			page.loadThumbnail();
			return true;
		}

		return false;
	}

	/**
	 * Draws a shape on the page.
	 * 
	 * @param page the target page.
	 * @param shape the shape to draw.
	 * @param colour the colour to use.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void drawShape(PdfPage page, Shape shape, Color colour) throws PDFException {
		page.drawShape(shape, colour);
	}

	/**
	 * Sets the page's reference.
	 * 
	 * @param page the target page.
	 * @param ref the reference.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setPageReference(PdfPage page, PdfReference ref) throws PDFException {
		page.setReference(ref);
	}

	/**
	 * Sets the contents of the page.
	 * 
	 * @param page the target page.
	 * @param content the content.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setContent(PdfPage page, PageContent content) throws PDFException {
		page.setContent(content);
	}

	/**
	 * Gets the page's {@link EditContext}.
	 * 
	 * @param page the target page.
	 * @return the edit context
	 */
	public static EditContext getAnnotationsView(PdfPage page) {
		// Despite its name, this returns the page's edit context.
		return page.getEditContext();
	}

	/**
	 * Returns a Graphics2D object for drawing on the page.
	 * 
	 * @param page the target page.
	 * @return A Java Graphics2D object.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static Graphics2D getGraphics(PdfPage page) throws PDFException {
		return page.createGraphics();
	}

	/**
	 * Renders a layer of the page.
	 * 
	 * @param page the target page.
	 * @param layer the current layer.
	 * @param g2d the target to render to.
	 * @param vLayerData the layer data.
	 * @param isGroupLayer whether the layer is a group layer.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void renderLayer(PdfPage page, Layer layer, PageCanvas g2d, Vector<ResourceEntry> vLayerData, boolean isGroupLayer) throws PDFException {
		page.renderLayer(layer, g2d, vLayerData, isGroupLayer);
	}

	/**
	 * Gets an object from the resources
	 * 
	 * @param page the target page.
	 * @param resourceName the Object Name
	 * @return the {@link ResourceEntry} with the given name
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static ResourceEntry findResource(PdfPage page, String resourceName) throws PDFException {
		return page.findResource(resourceName);
	}

	/**
	 * Determines whether the given object can be painted.
	 * 
	 * @param page the target page.
	 * @param layerObject the object to check
	 * @return true if this object can paint
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static boolean canPaint(PdfPage page, Object layerObject) throws PDFException {
		return page.canPaint(layerObject);
	}

	/**
	 * Reads a name for the given dictionary.
	 * 
	 * @param page the target page.
	 * @param obj the dictionary
	 * @return the name
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static String readName(PdfPage page, PdfDictionary obj) throws PDFException {
		return page.readName(obj);
	}

	/**
	 * Applies a form operator to the page.
	 * 
	 * @param page the target page.
	 * @param op the form op.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void applyFormOp(PdfPage page, FormOp op) throws PDFException {
		page.applyFormOp(op);
	}

	/**
	 * Looks up a name for the given dictionary.
	 * 
	 * @param page the target page.
	 * @param obj the dictionary
	 * @return the name
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static String lookupName(PdfPage page, PdfDictionary obj) throws PDFException {
		return page.lookupName(obj);
	}

	/**
	 * Creates a {@link BaseFieldAppearance}.
	 * 
	 * @param page the target page.
	 * @param name the type.
	 * @param subtype the subtype.
	 * @param currRect the rectangle
	 * @param starterFlags the flag values to start with
	 * @return the new {@link BaseFieldAppearance}
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static BaseFieldAppearance createFieldAppearance(PdfPage page, String name, String subtype, Rectangle2D currRect, int starterFlags)
			throws PDFException {
		return page.createFieldAppearance(name, subtype, currRect, starterFlags);
	}

	/**
	 * Creates a {@link FieldWidget}.
	 * 
	 * @param page the target page.
	 * @param name the name.
	 * @param subtype the subtype.
	 * @param currRect the rectangle.
	 * @param starterFlags flag values to start with
	 * @return the new {@link FieldWidget}
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static FieldWidget createFieldWidget(PdfPage page, String name, String subtype, Rectangle2D currRect, int starterFlags) throws PDFException {
		return page.createFieldWidget(name, subtype, currRect, starterFlags);
	}

	/**
	 * Adds a Vector of {@link AnnotationItem}s to the page.
	 * 
	 * @param page the target page.
	 * @param displayables the items to add
	 * @param zOrder the index at which to add them
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void addDrawables(PdfPage page, Vector<AnnotationItem> displayables, int zOrder) throws PDFException {
		// zOrder is passed on unchecked.
		page.addDrawables(displayables, zOrder);
	}

	/**
	 * Clears the page's views.
	 * 
	 * @param page the target page.
	 */
	public static void clearViews(PdfPage page) {
		page.clearViews();
	}

	/**
	 * Prepares the page for saving.
	 * 
	 * @param page the target page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void refreshPage(PdfPage page) throws PDFException {
		// Despite its name, this calls prepareForSave.
		page.prepareForSave();
	}

	/**
	 * Adds Annotations to the Page
	 * 
	 * @param page the target page.
	 * @param annots the annotations to add
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void addAnnotations(PdfPage page, List<Annotation> annots) throws PDFException {
		page.addAnnotations(annots);
	}

	/**
	 * Returns the objects at a point on the page
	 * 
	 * @param page the target page.
	 * @param pt Point on Page
	 * @return the objects at the point
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static List<AnnotationItem> getObjectsAt(PdfPage page, PagePoint pt) throws PDFException {
		return page.getObjectsAt(pt);
	}

	/**
	 * Gets the rotation of the page.
	 * 
	 * @param page the target page.
	 * @return the rotation.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static int getRotation(PdfPage page) throws PDFException {
		return page.getRotation();
	}

	/**
	 * Returns the PageState for the page.
	 * 
	 * @param page the target page.
	 * @return the PageState for this page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PageState getPageState(PdfPage page) throws PDFException {
		return page.getPageState();
	}

	/**
	 * Commit changes to the current document page.
	 * 
	 * @param page the target page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void commitChanges(PdfPage page) throws PDFException {
		page.commitChanges();
	}

	/**
	 * Copies the specified region of another page.
	 * 
	 * @param page the target page.
	 * @param src the source page
	 * @param area the source area
	 * @param targetOffset the destination offset
	 * @param refTable the lookup table of references
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void copyPageArea(PdfPage page, PdfPage src, Rectangle2D area, AffineTransform targetOffset, Hashtable<PdfObject, PdfReference> refTable)
			throws PDFException {
		page.copyArea(src, area, targetOffset, refTable);
	}

	/**
	 * Resizes the page.
	 * 
	 * @param page the target page.
	 * @param options see {@link ResizePageOptions}.
	 * @param clearAnnotations true to clear annotations.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void resizePage(PdfPage page, ResizePageOptions options, boolean clearAnnotations) throws PDFException {
		page.resize(options, clearAnnotations);
	}

	/**
	 * Creates a page based on the passed in page dictionary. 
	 * @param doc the target document.
	 * @param aPageDict the page dictionary
	 * 
	 * @return the newly created page
	 * 
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static PdfPage createPage(PdfDocument doc, PdfDictionary aPageDict) throws PDFException {
		// The page is always built with default PageOptions. The caller cannot supply options.
		PdfPage page = new PdfPage(doc, aPageDict, new PageOptions());

		return page;
	}

	/**
	 * Returns the number of Pages in the Document
	 * @param doc the target document.
	 * @return Returns the number of Pages in the Document.
	 */
	public static int getPageCount(PdfDocument doc) {
		// This uses getTotalPageCount, not the getPageCount that DocumentHelper.applyToPages and
		// the importers loop over.
		return doc.getTotalPageCount();
	}

	/**
	 * Gets the {@link EditElement}s of the page.
	 * 
	 * @param page the target page.
	 * @return the edit elements of the page.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static List<EditElement> getEditElements(PdfPage page) throws PDFException {
		return page.getEditElements();
	}

	/**
	 * Sets a background for this page.
	 * 
	 * @param page the target page.
	 * @param color the background colour.
	 * @param position the position.
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void setBackground(PdfPage page, Color color, BackgroundPosition position) throws PDFException {
		page.setBackground(color, position);
	}

	/**
	 * Merges another page into the target page.
	 * 
	 * @param page the target page.
	 * @param targetPage the page to merge.
	 * @param position the position.
	 * @param layer the layer
	 * @param layerName the layer name
	 * @param isGroup if true, treat like a group
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static void mergePage(PdfPage page, PdfPage targetPage, MergePosition position, Layer layer, String layerName, boolean isGroup) throws PDFException {
		page.mergePage(targetPage, position, layer, layerName, isGroup);
	}

	/**
	 * Sets whether or not this page will be cached.
	 * 
	 * @param page the target page.
	 * @param pageIsCached true to cache this page
	 */
	public static void setCached(PdfPage page, boolean pageIsCached) {
		page.setCached(pageIsCached);
	}

	/**
	 * Returns a rendered thumbnail.
	 * @param page the target page.
	 * @param maxEdgeSize the largest edge of the image
	 * @return a BufferedImage representing the thumbnail
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static BufferedImage renderThumbnail(PdfPage page, int maxEdgeSize) throws PDFException {
		return page.renderThumbnail(maxEdgeSize);
	}

	/**
	 * Return the number of Crops this Page has
	 * @param page the target page.
	 * @return the number of Crops this Page has
	 * @throws PDFException Thrown if an error occurs.
	 */
	public static int getCropCount(PdfPage page) throws PDFException {
		return page.getCropCount();
	}

	/**
	 * Gets this Page's Transform.
	 * @param page the target page.
	 * @return this Page's Transform
	 */
	public static AffineTransform getTransform(PdfPage page) {
		return page.getTransform();
	}

}
