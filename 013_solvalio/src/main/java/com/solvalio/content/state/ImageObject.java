/*
 * Wraps one image drawing op inside a content stream as an editable object, and changes the stream
 * and the shared object list when the image is moved, scaled, deleted, turned into a filled
 * rectangle, redacted, dimmed or copied to another page. Each edit finds the image op in elements,
 * inserts or removes paint ops around it, updates the cached transform, clip and bounds, then
 * notifies listeners. Moves, scales, deletes, rasterizing and copies record undo entries for their
 * stream changes. Deleting also prunes the image's XObject entry from resource dictionaries once
 * no other object uses it. Redaction repaints the pixels, swaps the new image in across the
 * document and shrinks the clip.
 */
package com.solvalio.content.state;

import com.solvalio.document.ContentFactory;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.document.ResourceFactory;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.freetext.FreeTextAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfImage;
import com.solvalio.pdf.render.ops.ColorOp;
import com.solvalio.pdf.render.ops.FontOperator;
import com.solvalio.pdf.render.ops.FormOp;
import com.solvalio.pdf.render.ops.ImageOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.PathOp;
import com.solvalio.pdf.render.ops.RestoreStateOp;
import com.solvalio.pdf.render.ops.TransformOp;
import com.solvalio.pdf.render.ops.graphics.ColorValue;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.document.pairs.ImageEffects;
import com.solvalio.pairs.Pair;
import com.solvalio.imaging.ImageProcessSettings;
import com.solvalio.logging.Logger;
import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.transform.PageTransformer;
import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.RenameFieldCommand;
import com.solvalio.editor.history.UndoCommand;
import com.solvalio.viewer.pages.PageEntry;
import com.solvalio.viewer.images.ImageResource;
import com.solvalio.pdf.annotation.RedactAnnotation;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ImageObject extends ContentObject implements ContentOwner {
	/**
	 * The image op this object edits; every stream edit finds its insertion point by looking this
	 * op up in elements.
	 */
	private ImageOp imageElement;

	/**
	 * Bounds are computed here rather than in the superclass because createShape reads
	 * imageElement, which is only set after super returns; the first transformed bounds are the
	 * shape bounds intersected with the copied state clip.
	 */
	public ImageObject(ImageOp ie, GraphicsContext state, FormHost owner, Vector<PaintOp> elements, Vector<ContentObject> objects, ElementList listener) {
		super(state, owner, elements, objects, listener);
		imageElement = ie;
		computeBounds();
	}

	@Override
	public Rectangle2D getTransformedBounds() {
		return transformedBounds;
	}

	/**
	 * Scales the shape by sx, sy about the corner chosen from the original
	 * orientation and rotation.
	 */
	public void rotate(int originalOrientation, double sx, double sy, Vector<UndoCommand> undoList, double originalRotate) {
		owner.refresh(objects, undoList);

		// The resulting transform equals inverse times fixed-corner scale times state, so once
		// concatenated to state.transform the new state is the scale about that corner applied to
		// the old state.
		AffineTransform transform = createOrientedTransform(originalOrientation, sx, sy, originalRotate);

		int index = elements.indexOf(imageElement);
		int transIdx = index;
		if (clipPath != null)
			transIdx = elements.indexOf(clipPath);

		// The new transform is bracketed by a FontOperator before and a RestoreStateOp after, so
		// it affects only this image; when a clip op exists the pair goes before it, so the clip
		// is transformed too.
		FontOperator fo = new FontOperator();
		TransformOp top = new TransformOp(transform);
		RestoreStateOp rs = new RestoreStateOp();
		elements.insertElementAt(fo, transIdx);
		elements.insertElementAt(top, transIdx + 1);
		// After the two inserts the image sits at index + 2, so index + 3 is just after it; e.g.
		// clip at 4 and image at 5 give FontOperator 4, transform 5, clip 6, image 7, restore 8.
		elements.insertElementAt(rs, index + 3);
		undoList.add(new InsertRangeCommand(fo, elements, transIdx));
		undoList.add(new InsertRangeCommand(top, elements, transIdx + 1));
		undoList.add(new InsertRangeCommand(rs, elements, index + 3));

		// Keeps the cached transform in step with the stream; the clip is then re-derived from the
		// clip op's shape, or reset to the new shape bounds when unclipped.
		state.transform.concatenate(transform);
		recomputeBounds();
		if (clipPath != null)
			state.clip = state.transform.createTransformedShape(clipPath.getShape());
		else
			state.clip = getShapeBounds();

		notifyListeners(true, undoList);
	}

	/**
	 * Move this shape by deltaX, deltaY
	 */
	@Override
	public void moveBy(double deltaX, double deltaY, Vector<UndoCommand> undoList) {
		owner.refresh(objects, undoList);

		applyTranslation(deltaX, deltaY, undoList);
	}

	private void applyTranslation(double deltaX, double deltaY, Vector<UndoCommand> undoList) {
		try {
			// deltaTransform ignores translation, so only the linear part maps the offset into
			// object space, with y negated first; e.g. a transform scaling by 2 turns deltaX 10,
			// deltaY 4 into (5, -2), which after concatenation moves the shape by (10, -4) in
			// device space.
			Point2D delta = state.transform.createInverse().deltaTransform(new Point2D.Double(deltaX, -deltaY), null);
			AffineTransform moveTransform = new AffineTransform();
			AffineTransform revTransform = new AffineTransform();
			moveTransform.translate(delta.getX(), delta.getY());
			revTransform.translate(-delta.getX(), -delta.getY());

			TransformOp top = new TransformOp(moveTransform), revTop = new TransformOp(revTransform);

			// The forward translation goes before the clip op, or the image if unclipped, and the
			// reverse one right after the image, at index + 2 once the first insert has shifted
			// it, so ops later in the stream keep their position.
			int index = elements.indexOf(imageElement);
			int transIdx = index;
			if (clipPath != null)
				transIdx = elements.indexOf(clipPath);
			elements.insertElementAt(top, transIdx);
			undoList.add(new InsertRangeCommand(top, elements, transIdx));
			elements.insertElementAt(revTop, index + 2);
			undoList.add(new InsertRangeCommand(revTop, elements, index + 2));
			state.transform.concatenate(moveTransform);
			recomputeBounds();
			if (clipPath != null)
				state.clip = state.transform.createTransformedShape(clipPath.getShape());
			else
				state.clip = getShapeBounds();
			notifyListeners(true, undoList);
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
		}
	}

	@Override
	public PaintOp getContent() {
		return imageElement;
	}

	/**
	 * Removing this object from objects first keeps containsImageName from matching its own name;
	 * the resource check runs while the op is still in elements, and its result is stored in the
	 * undo entry.
	 */
	private void detach(Vector<UndoCommand> undoList) throws PDFException {
		objects.remove(this);
		boolean resourceRemoved = canRemoveResources();
		undoList.add(new RenameFieldCommand(imageElement, elements, resourceRemoved, owner));
		elements.remove(imageElement);
	}

	/**
	 * Same removal as detach but with no undo entry; used when redaction covers the whole image.
	 */
	private void discard() throws PDFException {
		objects.remove(this);
		canRemoveResources();
		elements.remove(imageElement);
	}

	@Override
	public void delete(Vector<UndoCommand> undoList) throws PDFException {
		detach(undoList);
		notifyListeners(true, undoList);
	}

	@Override
	public Object getImage() {
		return imageElement.getImageResource().getImage();
	}

	/**
	 * Maps image pixels onto the unit square with y flipped: pixel (0, 0) goes to (0, 1) and
	 * (width, height) to (1, 0).
	 */
	private AffineTransform getBaseTransform() {
		ImageResource imgRes = imageElement.getImageResource();
		AffineTransform baseTransform = new AffineTransform();
		baseTransform.scale(1.0 / imgRes.getWidth(), -1.0 / imgRes.getHeight());
		baseTransform.translate(0, -imgRes.getHeight());
		return baseTransform;
	}

	/**
	 * The base transform placed under state.transform, mapping image pixels into the state's
	 * device space.
	 */
	private AffineTransform createImageTransform(ImageResource img) {
		AffineTransform imageTransform = new AffineTransform(state.transform);
		imageTransform.scale(1.0 / img.getWidth(), -1.0 / img.getHeight());
		imageTransform.translate(0, -img.getHeight());
		return imageTransform;
	}
	
	/**
	 * The index is read before detach removes the image op, so the fill group takes the image's
	 * place in the stream.
	 */
	public void rasterize(Vector<UndoCommand> undoList) throws PDFException {
		int index = elements.indexOf(getContent());
		
		detach(undoList);
		insertFillGroup(undoList, index);

		owner.initialize();
		notifyListeners(true, undoList);
	}

	/**
	 * Because the image also fills the unit square under the same state, a unit rectangle with
	 * zero color components covers exactly its footprint; the four ops are inserted consecutively
	 * with a FontOperator and RestoreStateOp around the color and path.
	 */
	private void insertFillGroup(Vector<UndoCommand> undoList, int index) throws PDFException {
		GeneralPath rect = new GeneralPath(new Rectangle(0, 0, 1, 1));
		
		// "f" is the PDF fill operator.
		PathOp path = new PathOp(rect, "f", null);

		float fillComponents[] = {0f, 0f, 0f};

		FontOperator fo = new FontOperator();
		elements.insertElementAt(fo, index);
		undoList.add(new InsertRangeCommand(fo, elements, index));

		ColorOp fillColor = new ColorOp(fillComponents, null, false);
		elements.insertElementAt(fillColor, index + 1);
		undoList.add(new InsertRangeCommand(fillColor, elements, index + 1));
		
		elements.insertElementAt(path, index + 2);
		undoList.add(new InsertRangeCommand(path, elements, index + 2));

		RestoreStateOp rs = new RestoreStateOp();
		elements.insertElementAt(rs, index + 3);
		undoList.add(new InsertRangeCommand(rs, elements, index + 3));
		
		// The FillColorState gets its own copy of the state and this object's listeners, so edits
		// to the rectangle are reported to the same observers.
		GraphicsContext element = state.copy();
		element.fillComponents = fillComponents;
		element.fillColor = new ColorValue(ColorSpaces.getDefault());
		FillColorState fillState = new FillColorState(path, element, owner, elements, objects, null);
		fillState.observers.addAll(observers);
		objects.add(fillState);
	}
	
	/**
	 * Returns false, touching nothing, when the op has no name or another image object, including
	 * inside form groups, uses that name. Otherwise it tries to drop the name from the owner's
	 * XObject dictionary; failing that, and if no page still draws this resource, it prunes
	 * matching entries up the form chain and page tree and returns true even if nothing matched.
	 */
	private boolean canRemoveResources() throws PDFException {
		String name = imageElement.getName();
		if (ColorUtil.isEmpty((Object) name))
			return false;

		if (containsImageName(objects, name))
			return false;

		FormHost formObj = owner;
		PdfObject resources = formObj.getFormDictionary().get("Resources");

		if (removeNamedXObject(resources))
			return true;

		if (isImageUsed(imageElement.getImageResource()))
			return false;

		// Enclosing forms are pruned by object identity rather than by name.
		if (owner instanceof FormGroup) {
			FormGroup form = (FormGroup) owner;
			while (form.owner instanceof FormGroup) {
				form = (FormGroup) form.owner;
				resources = form.getFormDictionary().get("Resources");

				removeMatchingXObject(resources);
			}

			if (form.owner instanceof PdfPage) {
				/* Walk through all the page's dictionaries and find 
				 * matching image refs
				 */
				removeResourcesFrom(form.owner.getFormDictionary());
			}
		} else if (owner instanceof PdfPage) {
			// For a page owner the walk starts at its Parent, as the page's own Resources were
			// already checked by name above.
			PdfDictionary parent = (PdfDictionary) owner.getFormDictionary().get("Parent");
			if (parent != null)
				removeResourcesFrom(parent);
		}

		return true;
	}

	/**
	 * Walk through all the page's dictionaries and find 
	 * matching image refs.
	 * 
	 * @param parent
	 * @throws PDFException
	 */
	private void removeResourcesFrom(PdfDictionary parent) throws PDFException {
		// Resources may be inherited through the page tree, so each Parent level is pruned in
		// turn; recursion stops at the first node without a Parent dictionary.
		PdfObject resources;
		resources = parent.get("Resources");
		removeMatchingXObject(resources);

		PdfObject o = parent.get("Parent");
		if (o != null && o instanceof PdfDictionary)
			removeResourcesFrom((PdfDictionary) o);
	}

	/**
	 * Removes at most one XObject entry, the first whose value is the same object as this image's
	 * resource object; anything that is not a dictionary is ignored.
	 */
	private void removeMatchingXObject(PdfObject resources) throws PDFException {
		if (resources == null || !(resources instanceof PdfDictionary))
			return;
		
		// After this assignment resources and v both hold the XObject dictionary.
		PdfObject v = resources = ((PdfDictionary) resources).get("XObject");
		if (v != null && v instanceof PdfDictionary) {
			PdfDictionary res = (PdfDictionary) resources;
			for (Enumeration<?> keys = res.keys(); keys.hasMoreElements();) {
				String name = (String) keys.nextElement();
				if (imageElement.getImageResource().getObject() == res.get(name)) {
					res.remove(name);
					break;
				}
			}
		}
	}

	/**
	 * Removes the entry under this op's name and returns true only if it was present.
	 */
	private boolean removeNamedXObject(PdfObject resources) throws PDFException {
		if (resources == null || !(resources instanceof PdfDictionary))
			return false;
		
		PdfObject v = resources = ((PdfDictionary) resources).get("XObject");
		if (v != null && v instanceof PdfDictionary) {
			PdfDictionary res = (PdfDictionary) resources;
			
			if (res.lookup(imageElement.getName()) != null) {
				res.remove(imageElement.getName());
				return true;
			}
		}

		return false;
	}

	/**
	 * Recurses into form groups' children; only ImageObject entries are compared, by op name.
	 */
	private boolean containsImageName(Vector<ContentObject> objects, String imageName) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof FormGroup) {
				if (containsImageName(((FormGroup) objects.get(i)).getChildren(), imageName))
					return true;
			}
			else if (objects.get(i) instanceof ImageObject && ColorUtil.isEqual((Object) imageName, (Object) ((ImageOp)((ImageObject) objects.get(i)).getContent()).getName()))
				return true;
		}
		return false;
	}

	/**
	 * Looks for this exact ImageResource instance on every page of the document, descending into
	 * forms.
	 */
	private boolean isImageUsed(ImageResource image) throws PDFException {
		PdfDocument doc = owner.getOwner();
		for (int i = 0; i < doc.getPageCount(); i++) {
			PageEntry pe = (PageEntry) doc.getPageEntry(i);
			if (containsImage(pe.getOperations(), image))
				return true;
		}
		return false;
	}

	/**
	 * Adds the index of each page whose ops, directly or inside forms, had a matching image
	 * replaced.
	 */
	private void replaceImageReferences(ImageResource srcImage, ImageResource image, IndexCollector updatedPages) throws PDFException {
		PdfDocument doc = owner.getOwner();
		for (int i = 0; i < doc.getPageCount(); i++) {
			PageEntry pe = (PageEntry) doc.getPageEntry(i);
			if (replaceImageObject(pe.getOperations(), srcImage, image)) {
				updatedPages.add(i);
			}
		}
	}

	/**
	 * Every ImageOp whose resource wraps the same PDF object as srcImage gets newImage, not just
	 * the first; the result is true if any op here or in a nested form changed.
	 */
	private boolean replaceImageObject(Vector<PaintOp> ops, ImageResource srcImage, ImageResource newImage) {
		boolean updatedPages = false;
		for (int j = 0; j < ops.size(); j++) {
			if (ops.get(j) instanceof FormOp) {
				if (replaceImageObject(((FormOp) ops.get(j)).getFormObject().getOperations(), srcImage, newImage)) {
					updatedPages = true;
				}
			}
			else if (ops.get(j) instanceof ImageOp) {
				ImageOp imgOp = (ImageOp) ops.get(j);
				if (imgOp.getImageResource().getObject() == srcImage.getObject()) {
					imgOp.setImageResource(newImage);
					updatedPages = true;
				}
			}
		}
		return updatedPages;
	}

	/**
	 * Matches by ImageResource identity, while replaceImageObject compares the underlying objects.
	 */
	private boolean containsImage(Vector<PaintOp> pageContent, ImageResource image) {
		for (int j = 0; j < pageContent.size(); j++) {
			if (pageContent.get(j) instanceof FormOp) {
				if (containsImage(((FormOp) pageContent.get(j)).getFormObject().getOperations(), image))
					return true;
			}
			else if (pageContent.get(j) instanceof ImageOp && image == ((ImageOp) pageContent.get(j)).getImageResource())
				return true;
		}
		return false;
	}

	/**
	 * Maps device space back to image pixels; an uninvertible transform falls back to identity.
	 */
	private AffineTransform createInverseImageTransform(ImageResource img) {
		// Get the image transform and prepare it for drawing off to the cached image
		AffineTransform imageTransform = createImageTransform(img);
		AffineTransform invImageTransform;
		try {
			invImageTransform = imageTransform.createInverse();
		} catch (NoninvertibleTransformException e1) {
			// Should never happen
			e1.printStackTrace();
			invImageTransform = new AffineTransform();
		}
		return invImageTransform;
	}

	/**
	 * Each element must really be a FreeTextAnnotation or the loop's cast throws
	 * ClassCastException. The graphics passed in maps device space to pixels, and maskShape
	 * collects the annotation shapes in that device space.
	 */
	private void drawClipShapes(Graphics2D g2d, List<? extends RedactAnnotation> redactAnnots, Area maskShape) {

		// Iterate over the shapes to mask and draw them onto the cached image
		for (FreeTextAnnotation annot : (List<FreeTextAnnotation>) (List) redactAnnots) {
			double pageHeight = annot.getPageHeight();
			Rectangle2D bounds = annot.getBounds();

			double dx = bounds.getX();
			double dy = bounds.getY();

			// Flip the y axis about the page height
			AffineTransform transform = AffineTransform.getTranslateInstance(0.0, pageHeight);
			// With the translate this maps y to pageHeight - y; e.g. on a page 792 high, y 100
			// becomes 692.
			transform.scale(1.0, -1.0);

			// Save the original transform to be restored later
			AffineTransform origTrans = g2d.getTransform();

			// Temporarily set our transform
			g2d.transform(transform);
			// The shift to the bounds origin applies only to drawing; the mask shape added below
			// is flipped but not shifted.
			g2d.translate(dx, dy);

			// Draw the annotation with suppression temporarily turned on
			boolean isSuppressed = annot.isSuppressed();
			// The earlier suppression flag is put back, so drawing leaves the annotation as it
			// was.
			annot.setSuppressed(true);
			annot.drawTo(g2d);
			annot.setSuppressed(isSuppressed);

			// Restore the properties
			g2d.setTransform(origTrans);

			// Add this to the shapes to mask from the cached image
			maskShape.add(new Area(transform.createTransformedShape(annot.getShape())));
		}
	}

	/**
	 * With no reference a new one is created and the owner supplies a resource name written into
	 * the image op; with one, reference and image are bound to each other. The new resource then
	 * replaces the old on all pages, recording which pages changed.
	 */
	private void replaceWrappedImage(PdfImage wrappedImage, PdfReference imageRef, IndexCollector updatedPages) throws PDFException {
		PdfDocument doc = owner.getOwner();
		Object page = null;

		if (imageRef == null) {
			imageRef = ResourceFactory.forDocument(doc).createRef(wrappedImage);
			String resName = owner.resolveResourceName(imageRef);
			imageElement.setName(resName);
		}
		else {
			// Refresh the existing reference and image object
			imageRef.bind(wrappedImage);
			wrappedImage.bind(imageRef);
		}

		// Create a new image resource with the new image
		ImageResource image = ResourceFactory.buildImageResource(doc, imageRef, wrappedImage);

		// Replace that image in the image element and elsewhere
		replaceImageReferences(imageElement.getImageResource(), image, updatedPages);
	}

	/**
	 * Same reference handling as replaceWrappedImage, but the new resource replaces images only in
	 * this object's own stream.
	 */
	private void replaceStreamImage(PdfStream changeImage, PdfReference imageRef) throws PDFException {
		PdfDocument doc = owner.getOwner();
		Object page = null;

		if (imageRef == null) {
			imageRef = ResourceFactory.forDocument(doc).createRef(changeImage);
			String resName = owner.resolveResourceName(imageRef);
			imageElement.setName(resName);
		}
		else {
			// Refresh the existing reference and image object
			imageRef.bind(changeImage);
			changeImage.bind(imageRef);
		}

		// Create a new image resource with the new image
		ImageResource image = ResourceFactory.buildImageResource(doc, imageRef, changeImage);
		
		// Replace that image in this content stream
		replaceImageObject(elements, imageElement.getImageResource(), image);	
		
		// A null undo list with doTransform false means notifyListeners adds no ViewportCommand.
		notifyListeners(false, null);
	}

	/**
	 * Only a clipped object changes: the owner is refreshed with a throwaway undo list, the
	 * device-space mask is cut from state.clip, and the result mapped into object space goes to
	 * the clip op while state.clip keeps the device-space area.
	 */
	private void subtractClip(Area maskShape) {
		if (clipPath != null)
			owner.refresh(objects, new Vector<UndoCommand>());

		if (clipPath != null) {
			Area newClipPath = new Area(state.clip);
			newClipPath.subtract(maskShape);
			try {
				// Bring the new clip path into the object's own coordinates
				Area newAbsClipPath = newClipPath.createTransformedArea(state.transform.createInverse());
				
				// Pass it to the clip op and set the object's clip to the newClipPath
				clipPath.subtractClip(newAbsClipPath);
				state.clip = newClipPath;
			} catch (NoninvertibleTransformException e) {
				// Unlikely to happen
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false and changes nothing for an empty list; otherwise paints the redactions into
	 * the pixels, swaps the new image in everywhere, cuts the mask out of the clip and returns
	 * true.
	 */
	public boolean rasterizeAndClip(List<? extends RedactAnnotation> redactAnnots, IndexCollector updatedPages) throws PDFException {
		if (redactAnnots.isEmpty())
			return false;

		ImageResource img = imageElement.getImageResource();
		AffineTransform invImageTransform = createInverseImageTransform(img);
		BufferedImage bi = img.getImage();
		// Drawing into an indexed image maps colors to its palette, so such images are first
		// copied into an RGB image, with alpha only when the source is not opaque.
		if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
			// Create a buffered image into which we'll repaint our image and erase the redacted parts.
			// Use an opaque image type when the source is opaque
			int imageType = BufferedImage.TYPE_INT_ARGB;
			boolean isOpaque = bi.getColorModel().getTransparency() == Transparency.OPAQUE;

			if (isOpaque)
				imageType = BufferedImage.TYPE_INT_RGB;

			// Create the image and draw the original one into it
			BufferedImage dstImg = new BufferedImage(bi.getWidth(), bi.getHeight(), imageType);
			Graphics2D dstG = dstImg.createGraphics();
			dstG.drawImage(bi, 0, 0, null);
			dstG.dispose();
			bi = dstImg;
		}

		// Pull the image's graphics object to manipulate it and transform to image coords
		Graphics2D g2d = bi.createGraphics();
		// From here coordinates given in device space land on image pixels.
		g2d.transform(invImageTransform);

		Area maskShape = new Area();
		drawClipShapes(g2d, redactAnnots, maskShape);
		g2d.dispose();

		PdfImage wrappedImage = new PdfImage(bi, null);
		// If the image object has no reference, replaceWrappedImage creates one.
		PdfReference imageRef = img.getObject().getRef();

		// Replace that image in the image element and elsewhere
		replaceWrappedImage(wrappedImage, imageRef, updatedPages);

		// Subtract the mask from the clip
		subtractClip(maskShape);

		// The device-space mask mapped into pixels; if it covers the whole image rectangle the
		// object is discarded without an undo entry.
		Area imageShape = maskShape.createTransformedArea(invImageTransform);
		if (imageShape.contains(new Rectangle2D.Double(0, 0, bi.getWidth(), bi.getHeight())))
			discard();

		return true;
	}

	public ImageOp getImageElement() {
		return imageElement;
	}

	/**
	 * Rebinds the image's existing reference to the dimmed stream.
	 */
	public void dimImage() throws PDFException {
		ImageResource image = imageElement.getImageResource();
		PdfStream wrappedImage = PdfImage.create(image.getImage(), 0.8f);
		replaceStreamImage(wrappedImage, image.getObject().getRef());
	}

	/**
	 * Passes no reference, so a new reference and resource name are created for the dimmed stream
	 * instead of rebinding the original.
	 */
	public void dimImageCopy() throws PDFException {
		ImageResource image = imageElement.getImageResource();
		PdfStream wrappedImage = PdfImage.create(image.getImage(), 0.8f);
		replaceStreamImage(wrappedImage, null);
	}

	/**
	 * doCopy only goes to ImageEffects; the result always rebinds the existing reference.
	 */
	public void applyImageEffect(ImageProcessSettings ip, int effect, boolean doCopy) throws PDFException, IOException {
		ImageResource image = imageElement.getImageResource();
		Pair srcImage = new Pair(image, ip);
		PdfStream wrappedImage = ImageEffects.applyEffect(srcImage, effect, doCopy);
		replaceStreamImage(wrappedImage, image.getObject().getRef());
	}

	/**
	 * The pixel rectangle through the base transform, which is the unit square.
	 */
	protected Shape getImageShape() {
		AffineTransform ppToU = getBaseTransform();
		ImageResource imgRes = imageElement.getImageResource();
		Rectangle2D geom = new Rectangle2D.Double(0, 0, imgRes.getWidth(), imgRes.getHeight());
		return ppToU.createTransformedShape(geom);
	}

	@Override
	protected Shape createShape() {
		return state.transform.createTransformedShape(getImageShape());
	}

	@Override
	public PageTransformer getCopyFactory() {
		return new CopyFactory();
	}
	
	/**
	 * Copies the image onto a target page by appending a FontOperator, a copy of the current
	 * transform, a copied image op and a RestoreStateOp at the end of that page's ops.
	 */
	private class CopyFactory implements PageTransformer {
		@Override
		public ContentObject transform(PdfPage targetPage, Vector<ContentObject> objects, Collection<? extends ElementList> listeners, List<UndoCommand> undoList) throws PDFException {
			List addToPage = new ArrayList<Object>();
			FontOperator pt = new FontOperator();
			addToPage.add(pt);
			
			TransformOp top = new TransformOp(new AffineTransform(state.transform));
			addToPage.add(top);
			
			ImageOp newOp = imageElement.copy();
			addToPage.add(newOp);

			RestoreStateOp rs = new RestoreStateOp();
			addToPage.add(rs);

			// Within the same document a named op keeps its name and is registered with the target
			// page; otherwise a name is derived from the image object.
			if (targetPage.getDocument() == owner.getOwner() && newOp.getName() != null) {
				// Same document: register the existing image name with the target page
				ContentFactory.registerImage(targetPage, newOp);
			} else {
				String name = ContentFactory.nameFor(targetPage, newOp.getImageResource().getObject());
				newOp.setName(name);
			}

			// Create the undo
			undoList.add(new InsertRangeCommand(addToPage, targetPage.getOperations(), targetPage.getOperations().size()));
			
			// Add the elements to the page
			Vector<PaintOp> elements = targetPage.getOperations();
			// The undo entry was built with the page's size before this append, which is where the
			// ops land.
			elements.addAll(addToPage);
			
			// Create an image object that matches
			ImageObject io = new ImageObject(newOp, state.copy(), ContentFactory.ownerFor(targetPage), elements, objects, null);
			for (ElementList listener : listeners) {
				io.addListener(listener);
			}
			
			// applyClip then compares the copied clip with the new bounds; as the appended image
			// op is followed by its RestoreStateOp, a needed clip op goes straight before the
			// image, e.g. FontOperator, transform, image, restore becomes FontOperator, transform,
			// clip, image, restore.
			objects.add(io);
			
			// Apply the clip
			io.applyClip(undoList);
			
			return io;
		}
	}
}
