/*
 * Lets a single image-drawing operator on a page or inside a form XObject be moved, re-layered,
 * removed, recoloured, re-encoded or painted over with text blocks. Each edit changes the shared
 * operator list in place and pushes undo entries onto the caller's change vector. It then brings
 * the element's CTM and clip shape in line and calls refresh. Removal also drops the image's
 * XObject resource entry when no sibling or page still uses it, walking up through enclosing forms
 * and the page's Parent chain. Re-encoding stores a new image object under the old reference or a
 * newly allocated one, then repoints form operators that used the old form.
 */
package com.solvalio.b.f.elements;

import com.solvalio.core.DocumentHelper;
import com.solvalio.core.PageHelper;
import com.solvalio.core.PdfDocument;
import com.solvalio.core.PdfPage;
import com.solvalio.document.imaging.ImageEncodeSource;
import com.solvalio.document.imaging.ImageEncoder;
import com.solvalio.model.changes.Change;
import com.solvalio.model.color.RgbColorSpace;
import com.solvalio.model.content.ContentEntry;
import com.solvalio.edit.undo.RemoveEntry;
import com.solvalio.edit.undo.UndoEntry;
import com.solvalio.edit.copy.ElementCopier;
import com.solvalio.output.WriteOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.text.blocks.TextBlock;
import com.solvalio.pdf.text.Block;
import com.solvalio.pdf.content.operators.FillColorOp;
import com.solvalio.pdf.content.operators.ContentOperator;
import com.solvalio.pdf.content.operators.EndOp;
import com.solvalio.pdf.content.operators.FormOp;
import com.solvalio.pdf.content.operators.PathPaintOp;
import com.solvalio.pdf.content.operators.SaveStateOp;
import com.solvalio.pdf.content.operators.TransformOp;
import com.solvalio.pdf.content.operators.XObjectOp;
import com.solvalio.pdf.content.operators.processing.ColorState;
import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdf.xobjects.MaskForm;
import com.solvalio.pdf.xobjects.PdfForm;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.support.ColorTint;
import com.solvalio.pdf.support.ImageObject;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;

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

public class ImageElement extends Element implements ContentElement {

	/**
	 * The image-drawing operator this element stands for; edits locate its slot in operators with
	 * indexOf on this object.
	 */
	private FormOp image;

	public ImageElement(FormOp image, GraphicsState graphics, EditContext pageContext, List<ContentOperator> sourceArray, Vector<Element> elements, ElementHandler handler) {
		super(graphics, pageContext, sourceArray, elements, handler);
		this.image = image;
		initialize();
	}

	@Override
	protected Shape getBounds() {
		// Image space is the unit square, so mapping it by the CTM gives the drawn area: a CTM
		// scaling by 200 and 100 and translating by (50, 60) yields the rectangle from (50, 60) to
		// (250, 160).
		return graphics.ctm.createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1));
	}

	@Override
	public void removeFrom(Vector<Change> changes) throws PDFException {
		// An invalid element is only dropped from the sibling list, without touching operators or
		// resources.
		if (!isValid()) {
			siblings.remove(this);
			return;
		}

		removeImage(changes);
		refresh(true, changes);
	}

	public void insertTransformed(int toPosition, double x, double y, Vector<Change> changes, double angle) {
		if (!isValid()) {
			return;
		}

		// Pending sibling changes are applied before any operator index is read.
		context.applyChanges(siblings, changes);

		AffineTransform at = computeTransform(toPosition, x, y, angle);
		int idx = operators.indexOf(image);
		// With a clip operator the group opens at the clip, so the clip is also drawn under the
		// new transform.
		int start = idx;
		if (clip != null) {
			start = operators.indexOf(clip);
		}

		SaveStateOp save = new SaveStateOp();
		TransformOp transformOp = new TransformOp(at);
		EndOp restore = new EndOp();
		// Two operators go in at or before the image, pushing it to idx + 2, so the restore at idx
		// + 3 lands right after it: with the clip at 3 and the image at 5, save goes to 3,
		// transform to 4, the image moves to 7 and restore goes to 8.
		operators.add(start, save);
		operators.add(start + 1, transformOp);
		operators.add(idx + 3, restore);

		changes.add(new UndoEntry(save, operators, start));
		changes.add(new UndoEntry(transformOp, operators, start + 1));
		changes.add(new UndoEntry(restore, operators, idx + 3));

		// The element's own CTM is advanced by the same matrix, so its state matches what the new
		// transform operator produces.
		graphics.ctm.concatenate(at);

		refreshState();
		// The clip shape is recomputed under the new CTM, from the clip path when there is one and
		// from the element's own shape otherwise.
		if (clip != null) {
			graphics.clipShape = graphics.ctm.createTransformedShape(clip.getShape());
		} else {
			graphics.clipShape = computeShape();
		}
		refresh(true, changes);
	}

	@Override
	public void moveBy(double dx, double dy, Vector<Change> changes) {
		if (!isValid()) {
			return;
		}

		context.applyChanges(siblings, changes);
		shiftBy(dx, dy, changes);
	}

	/**
	 * Converts the screen delta into the image's user space with the inverse CTM, negating dy for
	 * the upward page y axis: with a CTM scaling by 2, dx 10 and dy 4 give a translation of (5,
	 * -2).
	 */
	private void shiftBy(double dx, double dy, Vector<Change> changes) {
		try {
			Point2D delta = graphics.ctm.createInverse().deltaTransform(new Point2D.Double(dx, -dy), null);
			AffineTransform at = new AffineTransform();
			AffineTransform reverse = new AffineTransform();
			at.translate(delta.getX(), delta.getY());
			reverse.translate(-delta.getX(), -delta.getY());
			TransformOp transformOp = new TransformOp(at);
			TransformOp reverseOp = new TransformOp(reverse);

			int idx = operators.indexOf(image);
			int start = idx;
			if (clip != null) {
				start = operators.indexOf(clip);
			}
			// The translation goes in front of the clip or image, and its inverse goes right after
			// the image, which now sits at idx + 1, so operators drawn later are not shifted; no
			// save and restore pair is used here.
			operators.add(start, transformOp);
			changes.add(new UndoEntry(transformOp, operators, start));
			operators.add(idx + 2, reverseOp);
			changes.add(new UndoEntry(reverseOp, operators, idx + 2));
			graphics.ctm.concatenate(at);

			refreshState();
			if (clip != null) {
				graphics.clipShape = graphics.ctm.createTransformedShape(clip.getShape());
			} else {
				graphics.clipShape = computeShape();
			}
			refresh(true, changes);
		} catch (NoninvertibleTransformException e) {
			Logger.error(e);
		}
	}

	@Override
	public ContentOperator getOperator() {
		return image;
	}

	/**
	 * Removes the image for good and records an undo entry that carries whether resource entries
	 * were deleted too.
	 */
	private void removeImage(Vector<Change> changes) throws PDFException {
		siblings.remove(this);
		int pos = operators.indexOf(image);
		// The operator is taken out while prepareResources scans pages for remaining users, so
		// this image's own operator is not counted; the finally block puts it back at its old
		// index even if that scan throws.
		operators.remove(image);
		boolean imageDependentResourcesRemoved;
		try {
			imageDependentResourcesRemoved = prepareResources();
		} finally {
			operators.add(pos, image);
		}
		// The RemoveEntry is built while the operator is back in place, and only then is the
		// operator removed again.
		changes.add(new RemoveEntry(image, operators, imageDependentResourcesRemoved, context));
		operators.remove(image);
	}

	/**
	 * Works like removeImage but records no undo entry and ignores the resource result.
	 */
	private void discard() throws PDFException {
		siblings.remove(this);
		operators.remove(image);
		prepareResources();
	}

	@Override
	public Object getModel() {
		return image.getForm().getImage();
	}

	private AffineTransform imageTransform() {
		PdfForm form = image.getForm();
		AffineTransform transform = new AffineTransform();
		// Maps pixel coordinates to the unit square with y flipped: for a 200 by 100 image, pixel
		// (0, 0) becomes (0, -100) after the translate and then (0, 1), and pixel (200, 100) ends
		// at (1, 0).
		transform.scale(1 / (double) form.getWidth(), -1 / (double) form.getHeight());
		transform.translate(0, -form.getHeight());
		return transform;
	}

	/**
	 * Swaps the image for a unit-square fill at the same place in the content, recorded for undo,
	 * and adds a clip element for that fill; resources are cleaned up as in removal.
	 */
	public void moveOut(Vector<Change> changes) throws PDFException {
		if (!isValid()) {
			return;
		}
		// The position is read before removeImage takes the operator out, so the new group starts
		// where the image was.
		int pos = operators.indexOf(getOperator());

		removeImage(changes);

		insertClipGroup(changes, pos);

		context.reset();
		refresh(true, changes);
	}

	/**
	 * Uses the same pixel-to-unit mapping as imageTransform but preceded by the CTM, so pixel
	 * coordinates go straight to page space.
	 */
	private AffineTransform transformFor(PdfForm form) {
		AffineTransform ctm = new AffineTransform(graphics.ctm);
		ctm.scale(1 / (double) form.getWidth(), -1 / (double) form.getHeight());
		ctm.translate(0, -form.getHeight());
		return ctm;
	}

	/**
	 * Inserts save, fill colour, fill and restore at four consecutive slots from pos, each with
	 * its own undo entry; the fill is drawn in the image's coordinate system, where the unit
	 * square is the image's footprint.
	 */
	private void insertClipGroup(Vector<Change> changes, int pos) throws PDFException {
		GeneralPath clip = new GeneralPath(new Rectangle(0, 0, 1, 1));
		PathPaintOp fill = new PathPaintOp(clip, "f", null);
		float[] array = new float[] { 0.0f, 0.0f, 0.0f };
		SaveStateOp save = new SaveStateOp();
		operators.add(pos, save);
		changes.add(new UndoEntry(save, operators, pos));
		FillColorOp fillColor = new FillColorOp(array, null, false);
		operators.add(pos + 1, fillColor);
		changes.add(new UndoEntry(fillColor, operators, pos + 1));

		operators.add(pos + 2, fill);
		changes.add(new UndoEntry(fill, operators, pos + 2));
		EndOp restore = new EndOp();
		operators.add(pos + 3, restore);
		changes.add(new UndoEntry(restore, operators, pos + 3));

		// The clip element gets a copy of the state whose colour components, 0, 0, 0 in an RGB
		// colour space, match the inserted fill colour operator.
		GraphicsState ctdGraphics = graphics.copy();
		ctdGraphics.colorComponents = array;
		ctdGraphics.colorSpace = new ColorState(RgbColorSpace.getInstance());

		// No handler is passed; the new element takes over this element's pending operators and is
		// appended at the end of the siblings.
		ClipElement element = new ClipElement(fill, ctdGraphics, context, operators, siblings, null);
		element.pendingOps.addAll(pendingOps);
		siblings.add(element);
	}

	/**
	 * Returns false when the name is empty or still in use; otherwise it deletes matching resource
	 * entries and returns true.
	 */
	private boolean prepareResources() throws PDFException {
		if (ColorUtil.isEmpty(image.getName())) {
			return false;
		}

		// another element still draws the same XObject name
		if (containsName(siblings, image.getName())) {
			return false;
		}

		// containsForm deletes the name from the context's own XObject dictionary when it is
		// there, and that counts as a completed removal.
		if (containsForm(context.getPageDict().getObject("Resources"))) {
			return true;
		}
		// Any page, including form XObjects drawn on it, that still draws this exact form instance
		// keeps the resources.
		if (containsForm(image.getForm())) {
			return false;
		}

		// Inside nested forms, the loop removes the entry for the form's reference from each
		// enclosing form's resources, starting one level above the immediate context, and then
		// goes on into the page and its Parent chain.
		if (context instanceof XObjectElement) {
			XObjectElement e = (XObjectElement) context;
			while (e.context instanceof XObjectElement) {
				e = (XObjectElement) e.context;
				removeFromResources(e.getPageDict().getObject("Resources"));
			}

			if (e.context instanceof PdfPage) {
				removeFromParent(e.context.getPageDict());
			}
		} else if (context instanceof PdfPage) {
			// For a page context only the inherited resources on the Parent chain are searched,
			// because the page's own dictionary was already checked above.
			PdfDictionary parent = (PdfDictionary) context.getPageDict().getObject("Parent");
			if (parent != null) {
				removeFromParent(parent);
			}
		}

		return true;
	}

	/**
	 * Removes the image's entry from each level's Resources while walking up the Parent chain, and
	 * stops at the first missing or non-dictionary Parent.
	 */
	private void removeFromParent(PdfDictionary parent) throws PDFException {
		removeFromResources(parent.get("Resources"));
		PdfObject obj = parent.get("Parent");

		if (obj != null && obj instanceof PdfDictionary) {
			removeFromParent((PdfDictionary) obj);
		}
	}

	/**
	 * Matches by identity between the form's object and each key's referenced value, not by name,
	 * and removes only the first match; returning at once means the enumeration is not advanced
	 * after the dictionary changes.
	 */
	private void removeFromResources(PdfObject resources) throws PDFException {
		if (resources == null || !(resources instanceof PdfDictionary)) {
			return;
		}

		PdfObject xObject = ((PdfDictionary) resources).get("XObject");

		if (xObject != null && xObject instanceof PdfDictionary) {
			PdfDictionary xobjDict = (PdfDictionary) xObject;
			Enumeration<?> enu = xobjDict.keys();
			while (enu.hasMoreElements()) {
				String name = (String) enu.nextElement();
				if (image.getForm().getObject() == xobjDict.getReferenceFor(name)) {
					xobjDict.remove(name);
					return;
				}
			}
		}
	}

	/**
	 * A hit also deletes the name key from the XObject dictionary before returning true; a null or
	 * non-dictionary resources or XObject entry gives false.
	 */
	private boolean containsForm(PdfObject resources) throws PDFException {
		if (resources != null && resources instanceof PdfDictionary) {
			PdfObject xObject = ((PdfDictionary) resources).get("XObject");

			if (xObject != null && xObject instanceof PdfDictionary) {
				PdfDictionary xobjDict = (PdfDictionary) xObject;
				if (xobjDict.getEntry(image.getName()) != null) {
					xobjDict.removeKey(image.getName());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Recurses into form XObject elements and compares the names of image elements; callers remove
	 * this element from siblings first, so it never matches itself.
	 */
	private boolean containsName(Vector<Element> elements, String name) {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof XObjectElement) {
				if (containsName(((XObjectElement) elements.get(i)).getElements(), name)) {
					return true;
				}
			} else if (elements.get(i) instanceof ImageElement) {
				if (ColorUtil.isEqual(name, ((FormOp) ((ImageElement) elements.get(i)).getOperator()).getName())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Searches every page of the document, recursing into form XObjects, for a form operator
	 * holding this exact form instance.
	 */
	private boolean containsForm(PdfForm form) throws PDFException {
		PdfDocument doc = context.getElements();
		for (int i = 0; i < doc.getPageCount(); i++) {
			if (referencesForm(((ContentEntry) doc.getPage(i)).getOperators(), form)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Repoints each page's form operators that use oldForm's object and adds the index of every
	 * changed page to the collector.
	 */
	private void replaceFormIn(PdfForm oldForm, PdfForm newForm, IndexCollector collector) throws PDFException {
		PdfDocument doc = context.getElements();
		for (int i = 0; i < doc.getPageCount(); i++) {
			if (replaceFormRefs(((ContentEntry) doc.getPage(i)).getOperators(), oldForm, newForm)) {
				collector.add(i);
			}
		}
	}

	private boolean replaceFormRefs(List<ContentOperator> operators, PdfForm oldForm, PdfForm newForm) {
		boolean replaced = false;
		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i) instanceof XObjectOp) {
				if (replaceFormRefs(((XObjectOp) operators.get(i)).getXObject().getOperators(), oldForm, newForm)) {
					replaced = true;
				}
			} else if (operators.get(i) instanceof FormOp) {
				FormOp formOp = (FormOp) operators.get(i);
				// Forms are matched by their underlying object, so separate form wrappers around
				// the same object are all repointed.
				if (formOp.getForm().getObject() == oldForm.getObject()) {
					formOp.setForm(newForm);
					replaced = true;
				}
			}
		}
		return replaced;
	}

	private boolean referencesForm(List<ContentOperator> operators, PdfForm form) {
		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i) instanceof XObjectOp) {
				if (referencesForm(((XObjectOp) operators.get(i)).getXObject().getOperators(), form)) {
					return true;
				}
			} else if (operators.get(i) instanceof FormOp) {
				// Unlike replaceFormRefs, this compares form instances, not their underlying
				// objects.
				if (form == ((FormOp) operators.get(i)).getForm()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps page-space coordinates into the image's pixel grid; a singular CTM falls back to the
	 * identity after the stack trace is printed.
	 */
	private AffineTransform inverseTransformFor(PdfForm form) {
		AffineTransform transform = transformFor(form);

		try {
			transform = transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			transform = new AffineTransform();
		}

		return transform;
	}

	/**
	 * Every block must be a TextBlock, or the loop throws ClassCastException; the image graphics
	 * already carry the page-to-pixel transform.
	 */
	private void paintBlocks(Graphics2D g, List<? extends Block> blocks, Area invalidArea) {
		List<TextBlock> blocksCopy = (List<TextBlock>) blocks;
		for (TextBlock block : blocksCopy) {
			double baseline = block.getAscent();
			Rectangle2D bounds = block.getBounds();
			double ulx = bounds.getX();
			double uly = bounds.getY();

			// Points are first shifted by the block's upper-left corner and then flipped about its
			// ascent to ascent minus y: with an ascent of 10, y 0 goes to 10 and y 10 goes to 0.
			AffineTransform at = AffineTransform.getTranslateInstance(0, baseline);
			at.scale(1, -1);
			AffineTransform tempat = g.getTransform();
			g.transform(at);
			g.translate(ulx, uly);
			// The block is painted with its hidden flag forced on, and its own flag and the
			// graphics transform are restored afterwards.
			boolean isHidden = block.isHidden();
			block.setHidden(true);
			block.paint(g);
			block.setHidden(isHidden);
			g.setTransform(tempat);

			// The outline is mapped by the flip alone, without the corner shift, and collected in
			// page space for the clip and coverage checks.
			Area area = new Area(at.createTransformedShape(block.getOutline()));
			invalidArea.add(area);
		}
	}

	/**
	 * With no reference, a new object is allocated and named through the context, and the operator
	 * takes the new name; otherwise the new image replaces the object behind the existing
	 * reference. Either way, all pages are repointed to the resolved form.
	 */
	private void replaceImage(ImageObject newImage, PdfReference reference, IndexCollector affectedStreams) throws PDFException {
		PdfDocument doc = context.getElements();
		Object oldImage = null;
		if (reference == null) {
			reference = DocumentHelper.getPageModel(doc).allocate(newImage);
			String newName = context.nameOf(reference);
			image.setName(newName);
		} else {
			reference.setObject(newImage);
			newImage.bind(reference);
		}

		PdfForm newForm = DocumentHelper.resolveForm(doc, reference, newImage);
		replaceFormIn(image.getForm(), newForm, affectedStreams);
	}

	/**
	 * Works like replaceImage but stores the stream into the reference, repoints only this
	 * element's own operator list, and refreshes without recording changes.
	 */
	private void replaceStream(FilteredStream newImage, PdfReference reference) throws PDFException {
		PdfDocument doc = context.getElements();
		Object oldImage = null;
		if (reference == null) {
			reference = DocumentHelper.getPageModel(doc).allocate(newImage);
			String newName = context.nameOf(reference);
			image.setName(newName);
		} else {
			reference.store(newImage);
			newImage.bind(reference);
		}

		PdfForm newForm = DocumentHelper.resolveForm(doc, reference, newImage);
		replaceFormRefs(operators, image.getForm(), newForm);
		refresh(false, null);
	}

	/**
	 * Subtracts the painted area from the clip shape in page space and maps the result back
	 * through the inverse CTM for the clip operator; without a clip nothing happens.
	 */
	private void subtractArea(Area invalidArea) {
		if (clip != null) {
			// Pending sibling changes are applied with a throwaway vector, so they are not
			// undoable from here.
			context.applyChanges(siblings, new Vector<Change>());
		}

		if (clip != null) {
			Area restored = new Area(graphics.clipShape);
			restored.subtract(invalidArea);
			try {
				// A singular CTM leaves both the clip operator and clipShape unchanged.
				Area transformedClip = restored.createTransformedArea(graphics.ctm.createInverse());
				this.clip.setArea(transformedClip);
				graphics.clipShape = restored;
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paints the blocks into the image pixels, stores the re-encoded image and trims the clip; it
	 * returns false only for an invalid element or an empty block list.
	 */
	public boolean renderBlocks(List<? extends Block> blocks, IndexCollector affectedStreams) throws PDFException {
		if (!isValid()) {
			return false;
		}
		if (blocks.isEmpty()) {
			return false;
		}

		PdfForm form = image.getForm();
		BufferedImage buffImg = null;
		if (form instanceof MaskForm) {
			buffImg = ((MaskForm) form).getBufferedImage();
		} else {
			buffImg = form.getImage();
			// indexed images are redrawn into an RGB buffer before painting on them
			if (buffImg.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
				int imgType = BufferedImage.TYPE_INT_ARGB;

				// Opaque palettes get an RGB buffer; others get ARGB so their transparency carries
				// over.
				if (buffImg.getColorModel().getTransparency() == Transparency.OPAQUE) {
					imgType = BufferedImage.TYPE_INT_RGB;
				}

				BufferedImage temp = new BufferedImage(buffImg.getWidth(), buffImg.getHeight(), imgType);
				Graphics2D tempGraphics = temp.createGraphics();
				tempGraphics.drawImage(buffImg, 0, 0, null);
				tempGraphics.dispose();

				buffImg = temp;
			}
		}
		// Blocks are positioned in page space, so the inverse of the pixel-to-page mapping puts
		// them on the right pixels.
		AffineTransform transform = inverseTransformFor(form);

		Graphics2D g = buffImg.createGraphics();
		g.transform(transform);

		Area invalidArea = new Area();
		paintBlocks(g, blocks, invalidArea);
		g.dispose();

		// CCITT, JBIG2 and mask sources get flag value 3 instead of 1, and mask forms are also
		// marked as image masks.
		int flags = 1;
		String filterName = form.getFilterName();
		if ("ccittfaxdecode".equalsIgnoreCase(filterName) || "JBIG2Decode".equalsIgnoreCase(filterName) || form instanceof MaskForm) {
			flags = 3;
		}
		ImageObject image = new ImageObject(buffImg, 72, 72, flags, 0.80f);
		if (form instanceof MaskForm) {
			image.setEntry("ImageMask", new PdfBoolean(true));
		}
		// A null reference on the form's object makes replaceImage allocate and name a new object.
		replaceImage(image, form.getObject().getRef(), affectedStreams);
		subtractArea(invalidArea);

		Rectangle2D imageBounds = new Rectangle2D.Double(0, 0, buffImg.getWidth(), buffImg.getHeight());
		// The painted area is moved into pixel space to test whether it covers the whole bitmap.
		Area transfromedImageBounds = invalidArea.createTransformedArea(transform);

		// the painted blocks cover the whole image
		if (transfromedImageBounds.contains(imageBounds)) {
			// A fully covered image is removed without an undo entry, after its replacement was
			// already stored.
			discard();
		}
		return true;
	}

	public FormOp getImage() {
		return image;
	}

	/**
	 * Re-encodes the decoded image into a new stream under the same reference; applyImageMask
	 * below does exactly the same.
	 */
	public void normalizeImage() throws PDFException {
		PdfForm form = image.getForm();
		FilteredStream newImage = ImageObject.fromImage(form.getImage(), 0.8f);
		replaceStream(newImage, form.getObject().getRef());
	}

	public void applyImageMask() throws PDFException {
		PdfForm form = image.getForm();
		FilteredStream newImage = ImageObject.fromImage(form.getImage(), 0.8f);
		replaceStream(newImage, form.getObject().getRef());
	}

	/**
	 * Re-encodes with the given write options, optionally as gray, into the same reference.
	 */
	public void replaceWith(WriteOptions options, boolean isGray) throws PDFException, IOException {
		PdfForm form = image.getForm();
		FilteredStream encoded = ImageEncoder.encode(new ImageEncodeSource(form, options), isGray);
		replaceStream(encoded, form.getObject().getRef());
	}

	/**
	 * For any w by h form the pixel rectangle maps onto the flipped unit square, (0, 0, 1, 1).
	 */
	protected Shape imageShape() {
		AffineTransform imageTransform = imageTransform();
		PdfForm form = image.getForm();
		return imageTransform.createTransformedShape(new Rectangle2D.Double(0, 0, form.getWidth(), form.getHeight()));
	}

	@Override
	public ElementCopier newCopier() {
		return new ImageCopier();
	}

	/**
	 * A copy wraps a fresh operator copy in save, full-CTM transform and restore, appended at the
	 * end of the target page's content.
	 */
	private class ImageCopier implements ElementCopier {

		@Override
		public Element copy(PdfPage newPage, Vector<Element> newElements, Collection<? extends ElementHandler> handlers, List<Change> editChanges) throws PDFException {
			List<ContentOperator> source = new ArrayList<ContentOperator>();

			source.add(new SaveStateOp());
			source.add(new TransformOp(new AffineTransform(graphics.ctm)));
			FormOp formOp = image.copy();
			source.add(formOp);
			source.add(new EndOp());

			// Within the same document the existing name is registered on the target page; across
			// documents, or when unnamed, a name is found or made there for the form's object.
			if (newPage.getDocument() == context.getElements() && formOp.getName() != null) {
				PageHelper.registerForm(newPage, formOp);
			} else {
				formOp.setName(PageHelper.getFormName(newPage, formOp.getForm().getObject()));
			}

			// The undo entry is built before the add, so its position is the list size at that
			// moment.
			editChanges.add(new UndoEntry(source, newPage.getOperators(), newPage.getOperators().size()));
			List<ContentOperator> operators = newPage.getOperators();
			operators.addAll(source);
			// The copy is built with this element's graphics state and no handler, and the given
			// handlers are added one by one.
			ImageElement newForm = new ImageElement(formOp, graphics, PageHelper.getAnnotationsView(newPage), operators, newElements, null);

			for (ElementHandler elementHandler : handlers) {
				newForm.addHandler(elementHandler);
			}

			newElements.add(newForm);
			newForm.refresh(editChanges);

			return newForm;
		}

	}

	@Override
	public void colorize(Color color, PdfPage page) throws PDFException {
		// Images with fewer than 8 bits per component are re-encoded first, and the form is read
		// again afterwards.
		if (image.getForm().getBitsPerComponent() < 8) {
			normalizeImage();
		}

		PdfForm form = image.getForm();
		BufferedImage buffImg = form.getImage();
		// The tint filters the decoded bitmap in place, as source and destination are the same
		// image.
		new ColorTint(color).filter(buffImg, buffImg);

		int flags = 1;
		String filterName = form.getFilterName();
		if ("ccittfaxdecode".equalsIgnoreCase(filterName) || "JBIG2Decode".equalsIgnoreCase(filterName) || form instanceof MaskForm) {
			flags = 3;
		}
		ImageObject newImage = new ImageObject(buffImg, 72, 72, flags, 0.8f);
		if (form instanceof MaskForm) {
			newImage.setEntry("ImageMask", new PdfBoolean(true));
		}
		replaceStream(newImage, image.getForm().getObject().getRef());
	}

	/**
	 * Moves the image to sibling index toPosition by removing its operator and re-adding it
	 * wrapped in save, transform and restore, with every step recorded for undo.
	 */
	@Override
	public void moveTo(int toPosition, Vector<Change> undoChanges) {
		if (!isValid()) {
			return;
		}
		// A negative index is logged and ignored, and moving to the current index does nothing.
		if (toPosition < 0) {
			Logger.error(new IllegalArgumentException("toPosition < 0"));
			return;
		}
		if (toPosition == siblings.indexOf(this)) {
			return;
		}

		// toPosition indexes the list without this element: for siblings A, this, B, C and
		// toPosition 2, removal leaves A, B, C and the image goes before C, giving A, B, this, C.
		siblings.remove(this);
		// The removal entry records that no resources were dropped, since the image stays in the
		// content.
		undoChanges.add(new RemoveEntry(image, operators, false, context));
		operators.remove(image);

		List<ContentOperator> newOps = new ArrayList<ContentOperator>();
		if (toPosition < siblings.size()) {
			Element e = siblings.get(toPosition);
			// A container target applies its changes into the undo list before its operator order
			// is read.
			if (e instanceof ContainerElement) {
				((ContainerElement) e).applyTo(undoChanges);
			}
			// The group goes in at the target's operator index, with a transform taken relative to
			// the target's CTM.
			int pos = e.getOrder();
			AffineTransform at = computeTransform(e.graphics.ctm, this.graphics.ctm);
			newOps.add(new SaveStateOp());
			newOps.add(new TransformOp(new AffineTransform(at)));
			newOps.add(image);
			newOps.add(new EndOp());

			siblings.add(toPosition, this);
			undoChanges.add(new UndoEntry(newOps, operators, pos));
			operators.addAll(pos, newOps);
		} else {
			newOps.add(new SaveStateOp());
			// At the end of a form the transform is taken relative to the form's CTM; on a page
			// the full CTM is written.
			if (context instanceof XObjectElement) {
				newOps.add(new TransformOp(computeTransform(((XObjectElement) context).graphics.ctm, this.graphics.ctm)));
			} else {
				newOps.add(new TransformOp(new AffineTransform(this.graphics.ctm)));
			}
			newOps.add(image);
			newOps.add(new EndOp());

			siblings.add(this);
			undoChanges.add(new UndoEntry(newOps, operators, operators.size()));
			operators.addAll(newOps);
		}
		refresh(undoChanges);
		refresh(true, undoChanges);
	}

}
