/*
 * Wraps one image-drawing operator in a page or form operator list as an editable, redactable
 * item. Moves and resizes insert matrix operators around the image, and around its clip operator
 * when one is set. Each insertion is recorded as an undo entry, and the cached CTM and clip area
 * are updated to match. Whole-image redaction swaps the image for a black unit square. Area
 * redaction paints the redaction annotations into the decoded pixels, re-encodes them, and points
 * every document operator that drew the old stream at the new one. Removal also prunes the image's
 * XObject resource entries, stopping early when its name is empty or another item in the same
 * content still uses it.
 */
package com.solvalio.pdfProcess.redaction;

import com.solvalio.edit.copy.RedactionFactory;
import com.solvalio.edit.undo.InsertUndo;
import com.solvalio.edit.undo.RemoveImageUndo;
import com.solvalio.imaging.ImageEngine;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Redaction;
import com.solvalio.pdf.annotations.freetext.RedactionAnnotation;
import com.solvalio.pdf.common.ImageStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.contentstream.operators.ConcatMatrixOperator;
import com.solvalio.pdf.contentstream.operators.FillColorOperator;
import com.solvalio.pdf.contentstream.operators.FormXObjectOperator;
import com.solvalio.pdf.contentstream.operators.GraphicsOperator;
import com.solvalio.pdf.contentstream.operators.ImageOperator;
import com.solvalio.pdf.contentstream.operators.PathOperator;
import com.solvalio.pdf.contentstream.operators.RestoreStateOperator;
import com.solvalio.pdf.contentstream.operators.SaveStateOperator;
import com.solvalio.pdf.contentstream.operators.state.ColorSpaceState;
import com.solvalio.pdf.contentstream.operators.state.GraphicsState;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfProcess.DocumentObjects;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;
import com.solvalio.pdfProcess.PageContent;
import com.solvalio.pdfProcess.compression.ImageCompressor;
import com.solvalio.pdfProcess.compression.ImageSource;
import com.solvalio.pdfViewer.color.ColorSpaces;
import com.solvalio.pdfViewer.images.ImageXObject;
import com.solvalio.pdfViewer.pages.EditablePage;
import com.solvalio.pdfViewer.undo.Undoable;

import java.awt.Color;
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

public class ImageRedaction extends GraphicsRedaction implements ImageHolder {
	/**
	 * The operator this item edits; every edit finds its position with operators.indexOf, and if
	 * it is absent that gives -1 and the insertions below throw.
	 */
	private ImageOperator image;

	public ImageRedaction(ImageOperator inlineImage, GraphicsState graphicsState, ContentContainer parent,
			Vector<GraphicsOperator> operator, Vector<GraphicsRedaction> pageIndex, ChangeListener l) {
		super(graphicsState, parent, operator, pageIndex, l);

		this.image = inlineImage;
		// image is assigned before initialize() runs, so anything reached from it through
		// getOperator or getValue sees the operator.
		initialize();
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Applies the transform that createTransform builds from ctm_index, dx, dy and delta by
	 * wrapping the image, and its clip if any, in a private q/cm/Q, so later operators keep the
	 * old CTM.
	 */
	public void replaceImage(int ctm_index, double dx, double dy, Vector<Undoable> undos, double delta) {
		// Clipping is applied to the container's items before any index is read, so the positions
		// below are those after that step.
		parent.applyClipping(pageItems, undos);

		AffineTransform translate = createTransform(ctm_index, dx, dy, delta);

		int index = operators.indexOf(image);
		int index2 = index;

		// With a clip operator the q/cm pair goes before the clip, so the clip path is drawn under
		// the new matrix and moves with the image; otherwise it goes right before the image.
		if (clipPgo != null) {
			index2 = operators.indexOf(clipPgo);
		}

		SaveStateOperator pushState = new SaveStateOperator();
		// create a translation operator.
		ConcatMatrixOperator translateOp = new ConcatMatrixOperator(translate);
		// restores the graphics state saved before the translate op
		RestoreStateOperator undoStateOp = new RestoreStateOperator();

		// add 2 graphics state operations before the pgo and one graphic state
		// operation after, to isolate the translation done in translateOp
		operators.insertElementAt(pushState, index2);
		operators.insertElementAt(translateOp, index2 + 1);
		// The two insertions shift the image by two, so index + 3 is just after it: image at 5 and
		// clip at 3 gives q at 3, cm at 4, clip at 5, image at 7 and Q at 8.
		operators.insertElementAt(undoStateOp, index + 3);

		undos.add(new InsertUndo(pushState, operators, index2));
		undos.add(new InsertUndo(translateOp, operators, index2 + 1));
		undos.add(new InsertUndo(undoStateOp, operators, index + 3));

		// The cached CTM must match the inserted cm, or render and the clip recalculation below
		// would use the old placement.
		state.ctm.concatenate(translate);

		render();

		// if there is a clip pgo then we need to reset the
		// rendered shape based on it since we've changed the CTM
		if (clipPgo != null) {
			// The clip path is stored in its own coordinates, so the rendered clip is rebuilt from
			// it under the new CTM.
			state.clipArea = state.ctm.createTransformedShape(clipPgo.getShape());
		} else {
			state.clipArea = getDefaultShape();
		}

		fireChanged(true, undos);
	}

	/**
	 * Moves the image by the specifed offset.
	 */
	@Override
	public void moveBy(double dx, double dy, Vector<Undoable> undos) {

		parent.applyClipping(pageItems, undos);

		applyOffset(dx, dy, undos);
	}

	/**
	 * Moves by placing a cm before the image (or its clip) and its inverse cm right after the
	 * image, instead of a q/Q pair.
	 */
	private void applyOffset(double dx, double dy, Vector<Undoable> undos) {

		Point2D delta = null;
		try {
			// tranform the offset in page space to pdf coorinate space by multiplying the
			// invert of the pdf transformation matrix (CTM).
			delta = state.ctm.createInverse().deltaTransform(new Point2D.Double(dx, -dy), null);

			AffineTransform translate = new AffineTransform();
			AffineTransform undoTranslate = new AffineTransform();

			translate.translate(delta.getX(), delta.getY());
			undoTranslate.translate(-delta.getX(), -delta.getY());

			ConcatMatrixOperator translateOp = new ConcatMatrixOperator(translate);
			ConcatMatrixOperator undoTranslateOp = new ConcatMatrixOperator(undoTranslate);

			// add the translation matrix that will offset the image.
			int index = operators.indexOf(image);

			int index2 = index;
			if (clipPgo != null) {
				index2 = operators.indexOf(clipPgo);
			}

			// Inserting here shifts the image one place, so index + 2 is right after it: image at
			// 5 with no clip gives the cm at 5, the image at 6 and the inverse at 7.
			operators.insertElementAt(translateOp, index2);
			undos.add(new InsertUndo(translateOp, operators, index2));

			// add the translation matrix that resets the previous operation
			operators.insertElementAt(undoTranslateOp, index + 2);
			undos.add(new InsertUndo(undoTranslateOp, operators, index + 2));

			// keep this redaction's transformation matrix in sync before re-rendering
			state.ctm.concatenate(translate);
			render();

			if (clipPgo != null) {
				// recalculate the clip.
				state.clipArea = state.ctm.createTransformedShape(clipPgo.getShape());
			} else {
				state.clipArea = getDefaultShape();
			}
			fireChanged(true, undos);
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
		}
	}

	@Override
	public GraphicsOperator getOperator() {
		return image;
	}

	/**
	 * This item is removed from pageItems first so that the reference scan in shouldRemoveResource
	 * does not count it; whether resources were pruned is passed to RemoveImageUndo.
	 */
	private void removeImage(Vector<Undoable> oplist) throws PDFException {
		pageItems.remove(this);

		boolean undoDecached = shouldRemoveResource();

		oplist.add(new RemoveImageUndo(image, operators, undoDecached, parent));

		operators.remove(image);
	}

	/**
	 * Same removal as removeImage but with no undo entry and no change notification; redactAll
	 * uses it when the redactions cover the whole image.
	 */
	private void deleteImage() throws PDFException {
		pageItems.remove(this);

		shouldRemoveResource();

		operators.remove(image);
	}

	@Override
	public void removeFrom(Vector<Undoable> undo) throws PDFException {
		removeImage(undo);
		fireChanged(true, undo);
	}

	@Override
	public Object getValue() {
		// Returns the decoded BufferedImage of the image XObject.
		return image.getXObject().getImage();
	}

	/**
	 * Create a tranformation that transforms from the image space to the defaulf
	 * image unitary space (0 - 1, 0 - 1)
	 */
	private AffineTransform getImageTransform() {
		// Maps pixels, with y down, onto the unit square with y up: x goes to x / w and y to 1 - y
		// / h, so with w 200 and h 100, pixel (50, 25) becomes (0.25, 0.75).
		ImageXObject imageXObject = image.getXObject();
		AffineTransform imageTransform = new AffineTransform();
		imageTransform.scale(1.0 / (double) imageXObject.getWidth(), -1.0 / (double) imageXObject.getHeight());
		imageTransform.translate(0.0, -imageXObject.getHeight());
		return imageTransform;
	}

	/**
	 * Like getImageTransform but prefixed with the CTM, so it maps pixel coordinates straight to
	 * page coordinates.
	 */
	private AffineTransform getTransformFor(ImageXObject imgXobj) {
		AffineTransform imageTransform = new AffineTransform(state.ctm);
		imageTransform.scale(1.0 / (double) imgXobj.getWidth(), -1.0 / (double) imgXobj.getHeight());
		imageTransform.translate(0.0, -imgXobj.getHeight());
		return imageTransform;
	}

	public void redact(Vector<Undoable> undos) throws PDFException {
		// The index is read before removeImage takes the operator out, so the black square is
		// inserted where the image was.
		int idx = operators.indexOf(getOperator());
		removeImage(undos);
		insertRedactionOps(undos, idx);
		parent.invalidate();
		fireChanged(true, undos);
	}

	/**
	 * In PDF, an image fills the unit square of its CTM, so a filled 0 0 1 1 rectangle under the
	 * same CTM covers exactly the image's footprint.
	 */
	private void insertRedactionOps(Vector<Undoable> undos, int index) throws PDFException {
		// add
		// q
		// 0 0 0 rg
		// 0 0 1 1 re
		// f
		// Q

		GeneralPath p = new GeneralPath(new Rectangle(0, 0, 1, 1));
		PathOperator fillOp = new PathOperator(p, "f", null);
		float[] color = new float[] { 0, 0, 0 };
		FillColorOperator op2 = new FillColorOperator(color, null, false);

		SaveStateOperator pushState = new SaveStateOperator();
		RestoreStateOperator popState = new RestoreStateOperator();

		operators.insertElementAt(pushState, index);
		undos.add(new InsertUndo(pushState, operators, index));

		operators.insertElementAt(op2, index + 1);
		undos.add(new InsertUndo(op2, operators, index + 1));

		operators.insertElementAt(fillOp, index + 2);
		undos.add(new InsertUndo(fillOp, operators, index + 2));

		operators.insertElementAt(popState, index + 3);
		undos.add(new InsertUndo(popState, operators, index + 3));

		// The new item's state mirrors the inserted rg: black in DeviceRGB, with the image's CTM
		// and clip.
		GraphicsState fillState = state.copy();
		fillState.fillColor = color;
		fillState.fillColorSpace = new ColorSpaceState(ColorSpaces.getDeviceRGB());

		// The item is built with a null listener, and then this item's listeners are copied onto
		// it.
		PathRedaction newPgo = new PathRedaction(fillOp, fillState, parent, operators, pageItems, null);

		newPgo.listeners.addAll(listeners);
		pageItems.add(newPgo);
	}

	/**
	 * Returns true when resource entries were removed or cleared. The checks run in order: an
	 * empty name or another item in this content using the name gives false. Removing the name
	 * from the container's own Resources gives true. Use of the same XObject anywhere in the
	 * document gives false. Otherwise references are cleared from enclosing forms and the page
	 * tree.
	 */
	private boolean shouldRemoveResource() throws PDFException {
		if (ColorUtil.isEmpty((Object) image.getName())) {
			return false;
		}

		if (isReferencedBy(pageItems, image.getName())) {
			return false;
		}

		if (removeXObject(parent.getDictionary().get("Resources"))) {
			return true;
		}

		if (isUsedInDocument(image.getXObject())) {
			return false;
		}

		// Enclosing forms may list the stream under a different key, so their Resources are
		// cleared by stream identity rather than by name.
		if (parent instanceof FormRedaction) {
			FormRedaction form = (FormRedaction) parent;
			while (form.parent instanceof FormRedaction) {
				form = (FormRedaction) form.parent;
				clearXObjectRef(form.getDictionary().get("Resources"));
			}

			// The outermost form's page and its page-tree ancestors are also cleared, since
			// resources can be inherited along that chain.
			if (form.parent instanceof PDFPage) {
				clearResources(form.parent.getDictionary());
			}

			return true;
		}

		// part of the page tree
		if (parent instanceof PDFPage) {
			// remove the reference from the parent
			PdfDictionary parentDict = (PdfDictionary) parent.getDictionary().get("Parent");
			if (parentDict != null) {
				clearResources(parentDict);
			}
			return true;
		}

		return true;
	}

	/**
	 * Clears the given dictionary's Resources and then recurses up /Parent, stopping when /Parent
	 * is missing or is not a dictionary.
	 */
	private void clearResources(PdfDictionary page) throws PDFException {
		clearXObjectRef(page.get("Resources"));
		PdfObject res = page.get("Parent");

		if (res != null && res instanceof PdfDictionary) {
			clearResources((PdfDictionary) res);
		}
	}

	private void clearXObjectRef(PdfObject resources) throws PDFException {
		if (resources == null || !(resources instanceof PdfDictionary)) {
			return;
		}

		PdfObject xobjects = ((PdfDictionary) resources).get("XObject");

		if (xobjects != null && xobjects instanceof PdfDictionary) {
			PdfDictionary xobj = ((PdfDictionary) xobjects);
			Enumeration<String> names = xobj.keys();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				// Streams are compared by identity, and only the first matching key is removed;
				// breaking also stops the enumeration after the dictionary changes.
				if (image.getXObject().getStream() == xobj.get(name)) {
					xobj.remove(name);
					break;
				}
			}
		}
	}

	/**
	 * Removes the image's name from the XObject dictionary of this Resources only, and reports
	 * whether an entry existed.
	 */
	private boolean removeXObject(PdfObject resources) throws PDFException {
		if (resources == null || !(resources instanceof PdfDictionary)) {
			return false;
		}

		PdfObject xobjects = ((PdfDictionary) resources).get("XObject");

		if (xobjects != null && xobjects instanceof PdfDictionary) {
			PdfDictionary xobj = ((PdfDictionary) xobjects);
			if (xobj.getEntry(image.getName()) != null) {
				xobj.remove(image.getName());
				return true;
			}
		}

		return false;
	}

	/**
	 * Searches the items depth-first, descending into each form's items, for an image item with an
	 * equal name.
	 */
	private boolean isReferencedBy(Vector<GraphicsRedaction> vector, String imageName) {
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i) instanceof FormRedaction) {
				if (isReferencedBy(((FormRedaction) vector.get(i)).getItems(), imageName)) {
					return true;
				}
			} else if (vector.get(i) instanceof ImageRedaction && ColorUtil.isEqual((Object) imageName,
					(Object) ((ImageOperator) (((ImageRedaction) vector.get(i)).getOperator())).getName())) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Scans every page's operators, each cast to EditablePage; isUsedIn skips this item's own
	 * operator, so only other uses count.
	 */
	private boolean isUsedInDocument(ImageXObject imgXObj) throws PDFException {
		PDFDocument document = parent.getOwnerDocument();

		for (int i = 0; i < document.getPageCount(); i++) {
			if (isUsedIn(((EditablePage) document.getIPage(i)).getPDFGraphicsOperators(), imgXObj)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Calls cb once for each page index on which at least one operator was repointed, so cb must
	 * not be null if any page matches.
	 */
	private void replaceInDocument(ImageXObject oldImgXObj, ImageXObject newImgXobj, PageCallback cb)
			throws PDFException {

		PDFDocument document = parent.getOwnerDocument();

		for (int i = 0; i < document.getPageCount(); i++) {
			if (replaceInContent(((EditablePage) document.getIPage(i)).getPDFGraphicsOperators(), oldImgXObj,
					newImgXobj)) {
				cb.onPageMatch(i);
			}
		}

	}

	/**
	 * Does not stop at the first hit: every image operator in the list or in nested forms that
	 * draws the old stream gets the new XObject.
	 */
	private boolean replaceInContent(Vector<GraphicsOperator> vector, ImageXObject oldImgXObj,
			ImageXObject newImgXobj) {
		boolean replaced = false;

		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i) instanceof FormXObjectOperator) {
				if (replaceInContent(((FormXObjectOperator) vector.get(i)).getForm().getOperators(), oldImgXObj,
						newImgXobj)) {
					replaced = true;
				}
			} else if (vector.get(i) instanceof ImageOperator) {
				ImageOperator currInlineImage = (ImageOperator) vector.get(i);
				if (currInlineImage.getXObject().getStream() == oldImgXObj.getStream()) {
					currInlineImage.setXObject(newImgXobj);

					replaced = true;
				}
			}
		}

		return replaced;
	}

	private boolean isUsedIn(Vector<GraphicsOperator> vector, ImageXObject imgXobj) {
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i) instanceof FormXObjectOperator) {
				if (isUsedIn(((FormXObjectOperator) vector.get(i)).getForm().getOperators(), imgXobj)) {
					return true;
				}
			} else if (vector.get(i) instanceof ImageOperator) {
				// Matches on the ImageXObject instance itself, whereas replaceInContent compares
				// the underlying streams.
				if (vector.get(i) != image && imgXobj == ((ImageOperator) vector.get(i)).getXObject()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Page-to-pixel mapping; when the CTM is singular it falls back to identity after printing the
	 * stack trace.
	 */
	private AffineTransform getInverseImageTransform(ImageXObject imgXObj) {
		AffineTransform toImage = getTransformFor(imgXObj);

		try {
			toImage = toImage.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			toImage = new AffineTransform();
		}

		return toImage;
	}

	/**
	 * Paints each redaction's appearance onto the image graphics and adds its shape to
	 * areaRedacted; each redaction must be a RedactionAnnotation, or the cast throws.
	 */
	private void applyRedactions(Graphics2D img, java.util.List<? extends Redaction> redactions, Area areaRedacted) {
		for (Redaction redaction : redactions) {
			RedactionAnnotation r = (RedactionAnnotation) redaction;
			double pageHeight = r.getPageHeight();

			Rectangle2D bounds = r.getRectangle();

			double x = bounds.getX();
			double y = bounds.getY();

			// Flips the annotation's top-down page coordinates into PDF space: with pageHeight
			// 792, y 100 becomes 692.
			AffineTransform t = AffineTransform.getTranslateInstance(0, pageHeight);
			t.scale(1, -1);

			AffineTransform origT = img.getTransform();
			img.transform(t);
			img.translate(x, y);

			boolean redact = r.isRedactedAppearance();
			// The redacted appearance is forced on for painting and the previous flag is restored
			// afterwards, so the annotation's own state is unchanged.
			r.setRedactedAppearance(true);
			r.paintAppearance(img);

			r.setRedactedAppearance(redact);

			img.setTransform(origT);

			// Only the flip is applied to the shape, not the x, y translation used for painting.
			areaRedacted.add(new Area(t.createTransformedShape(r.getRedactionShape())));
		}
	}

	/**
	 * Stores the new image data and repoints every operator in the document that drew the old
	 * stream, reporting the affected pages through cb.
	 */
	private void redactImageData(ImageStream newImage, PdfReference reference, PageCallback cb)
			throws PDFException {
		PDFDocument doc = parent.getOwnerDocument();

		// Without a reference, the data becomes a new indirect object registered as an XObject
		// resource of the container, and this operator takes the new resource key.
		if (reference == null) {
			reference = DocumentObjects.getObjectTable(doc).add(newImage);
			String resourceKey = parent.addXObjectResource(reference);
			image.setName(resourceKey);
		} else {
			reference.setObject(newImage);
			newImage.setReference(reference);
		}

		ImageXObject imgXobj = DocumentObjects.createImageXObject(doc, reference, newImage);

		// for all known occurances of the image replace with the new one.
		replaceInDocument(image.getXObject(), imgXobj, cb);
	}

	/**
	 * Like redactImageData, but it writes through reference.store, repoints operators only in this
	 * container's list, and fires a change notification with the flag false and no undo list.
	 */
	private void redactFormData(PdfStream newData, PdfReference reference) throws PDFException {
		PDFDocument doc = parent.getOwnerDocument();

		if (reference == null) {
			reference = DocumentObjects.getObjectTable(doc).add(newData);
			String resourceKey = parent.addXObjectResource(reference);
			image.setName(resourceKey);
		} else {
			reference.store(newData);
			newData.setReference(reference);
		}

		ImageXObject imgXobj = DocumentObjects.createImageXObject(doc, reference, newData);

		// now replace the old object with the new one
		replaceInContent(operators, image.getXObject(), imgXobj);

		fireChanged(false, null);
	}

	private void subtractArea(Area areaRedacted) {

		if (clipPgo != null) {
			// Clipping changes made here go to a throwaway vector, so they are not part of any
			// caller's undo list.
			parent.applyClipping(pageItems, new Vector<Undoable>());
		}

		if (clipPgo != null) {
			// The redacted area is taken out of the rendered clip, then mapped through the inverse
			// CTM so the clip operator holds it in its own coordinates; a singular CTM leaves the
			// clip unchanged.
			Area newRenderedArea = new Area(state.clipArea);
			newRenderedArea.subtract(areaRedacted);

			try {
				Area newClip = newRenderedArea.createTransformedArea(state.ctm.createInverse());
				clipPgo.setClip(newClip);
				state.clipArea = newRenderedArea;

			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Burns the redactions into the pixel data; returns false and changes nothing for an empty
	 * list, and otherwise returns true.
	 */
	public boolean redactAll(List<? extends Redaction> redactions, PageCallback cb) throws PDFException {
		if (redactions.isEmpty())
			return false;

		ImageXObject imgXObj = image.getXObject();
		AffineTransform toImage = getInverseImageTransform(imgXObj);

		Area areaRedacted = new Area();

		BufferedImage img = imgXObj.getImage();

		// Indexed images are redrawn into an RGB or ARGB copy, depending on whether the palette is
		// opaque, so painted overlay colours are not forced onto the palette.
		if (img.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
			// paint the redactions on an RGB copy of indexed images
			BufferedImage newImage = new BufferedImage(img.getWidth(), img.getHeight(),
					img.getColorModel().getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB
							: BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = newImage.createGraphics();
			g2.drawImage(img, 0, 0, null);
			g2.dispose();
			img = newImage;
		}

		Graphics2D g = img.createGraphics();
		// With toImage applied, shapes given in page coordinates land on the matching pixels.
		g.transform(toImage);

		applyRedactions(g, redactions, areaRedacted);
		g.dispose();
		// The type passed to ImageStream switches from 1 to 3 only for a CCITTFax or JBIG2 filter,
		// compared without case, when every overlay is black, white or transparent.
		int type = 1;
		String filter = imgXObj.getFilter();
		if (("ccittfaxdecode".equalsIgnoreCase(filter) || "JBIG2Decode".equalsIgnoreCase(filter))
				&& hasOnlyBlankColors(redactions)) {
			type = 3;
		}
		ImageStream newImageData = new ImageStream(img, 72, 72, type, 0.8f);

		// The new data replaces the object under the old stream's reference, so other operators
		// drawing that stream are repointed too.
		redactImageData(newImageData, imgXObj.getStream().getReference(), cb);

		subtractArea(areaRedacted);
		// Maps the redacted area into pixels; if it contains the whole pixel rectangle, for
		// example 0 0 200 100 for a 200 by 100 image, the operator is dropped.
		Area transA = areaRedacted.createTransformedArea(toImage);
		Rectangle2D rcBound2 = new Rectangle.Double(0, 0, img.getWidth(), img.getHeight());
		if (transA.contains(rcBound2)) {
			// this means the image is completely covered.
			deleteImage();
		}

		return true;

	}

	/**
	 * Checks whether every redaction's overlay text color and fill color are
	 * black, white or fully transparent.
	 *
	 * @return true if only black and white overlays
	 */
	private boolean hasOnlyBlankColors(java.util.List<? extends Redaction> redactions) {
		// Color.equals compares alpha too, so a black at alpha 128 is neither black nor
		// transparent and makes the result false; an alpha of 0 passes for any colour.
		for (Redaction redaction : redactions) {
			Color color = redaction.getOverlayTextColor();
			if (!color.equals(Color.black) && !color.equals(Color.white) && color.getAlpha() > 0) {
				return false;
			}
			color = redaction.getInternalColor();
			if (!color.equals(Color.black) && !color.equals(Color.white) && color.getAlpha() > 0) {
				return false;
			}
		}
		return true;
	}

	public ImageOperator getImageObject() {
		return image;
	}

	/**
	 * Re-encodes the currently decoded pixels with ImageStream.encode at 0.8 and stores them
	 * through redactFormData under the same reference.
	 */
	public void reencodeImage() throws PDFException {

		ImageXObject imgXObj = image.getXObject();

		redactFormData(ImageStream.encode(imgXObj.getImage(), 0.8f), imgXObj.getStream().getReference());

	}

	public void reencodeImageData() throws PDFException {
		ImageXObject imgXObj = image.getXObject();

		redactFormData(ImageStream.encode(imgXObj.getImage(), 0.8f), imgXObj.getStream().getReference());
	}

	/**
	 * Recompresses the image through ImageCompressor at the given dpi, as mono when requested, and
	 * stores the result through redactFormData.
	 */
	public void compressImage(ImageEngine engine, int dpi, boolean mono) throws PDFException, IOException {
		ImageXObject imgXObj = image.getXObject();
		ImageSource src = new ImageSource(imgXObj, engine);

		redactFormData(ImageCompressor.compress(src, dpi, mono), imgXObj.getStream().getReference());
	}

	protected Shape getClipBounds() {
		// The pixel rectangle mapped by getImageTransform is the unit square, the image's own
		// space.
		AffineTransform t = getImageTransform();

		ImageXObject imgObj = image.getXObject();
		return t.createTransformedShape(new Rectangle2D.Double(0, 0, imgObj.getWidth(),
				imgObj.getHeight()));
	}

	@Override
	protected Shape getRenderedShape() {
		// The unit square under the CTM is the image's footprint on the page.
		return state.ctm.createTransformedShape(getClipBounds());
	}

	@Override
	public RedactionFactory createFactory() {
		return new ImageRedactionFactory();
	}

	/**
	 * Copies the image onto another page as a new operator group that reproduces the current
	 * placement, and returns the new item.
	 */
	private class ImageRedactionFactory implements RedactionFactory {

		@Override
		public GraphicsRedaction copyTo(PDFPage target, Vector<GraphicsRedaction> pageIndex,
				Collection<? extends ChangeListener> changeListeners, List<Undoable> toIndex) throws PDFException {
			ImageOperator image = ImageRedaction.this.image.copy();

			List<GraphicsOperator> l = new ArrayList<GraphicsOperator>();
			l.add(new SaveStateOperator());
			// A copy of the current CTM is written as a cm inside q/Q, so the copy keeps the same
			// placement whatever the target's operators set up.
			l.add(new ConcatMatrixOperator(new AffineTransform(state.ctm)));

			l.add(image);
			l.add(new RestoreStateOperator());

			// Within the same document, a named image reuses its resource; otherwise the stream is
			// added as a new XObject and the copy takes the new key.
			if ((target.getDocument() == ImageRedaction.this.parent.getOwnerDocument()) && (image.getName() != null)) {
				PageContent.addImageResource(target, image);
			} else {
				image.setName(PageContent.addXObject(target, image.getXObject().getStream()));
			}

			// The undo entry records the list size before the append, which is the position where
			// the group starts.
			InsertUndo e = new InsertUndo(l, target.getPDFGraphicsOperators(), target
					.getPDFGraphicsOperators().size());
			toIndex.add(e);

			Vector<GraphicsOperator> ops = target.getPDFGraphicsOperators();
			ops.addAll(l);

			// The new item is given a null listener, and each given listener is then added to it.
			ImageRedaction iRdn = new ImageRedaction(image, state.copy(), PageContent.getContainer(target), ops,
					pageIndex, null);
			for (ChangeListener l2 : changeListeners) {
				iRdn.addListener(l2);
			}

			pageIndex.add(iRdn);
			iRdn.addToIndex(toIndex);

			return iRdn;
		}

	}

}
