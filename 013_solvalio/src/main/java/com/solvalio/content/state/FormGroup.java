/*
 * Presents a form XObject drawn in page content as one editable group of content objects. The
 * constructor loads the form, appends its matrix to the inherited transform, clips to the
 * transformed bounding box and builds the child objects from the form's own operators, with this
 * group as their host and element list. update marks the form as modified and can refit its
 * bounding box around the children; commit saves it. As a FormHost it answers resource lookups and
 * adds images to the form's own resources.
 */
package com.solvalio.content.state;

import com.solvalio.document.PdfDocument;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.store.ObjectStore;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.render.ops.FormOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.editor.history.UndoCommand;
import com.solvalio.viewer.xobject.FormXObject;

import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class FormGroup extends ContentObject implements ElementList, FormHost {
	private Vector<ContentObject> children;
	private FormOp xObject;
	private PdfDocument owner2;
	
	public FormGroup(FormOp xObject, GraphicsContext gc, FormHost parent, Vector<PaintOp> content, Vector<ContentObject> objects, PdfDocument owner, ElementList list) throws PDFException {
		super(gc, parent, content, objects, list);
		this.xObject = xObject;
		// The form must be loaded before getFormXObject is read for the matrix, bounding box and
		// operators below.
		xObject.load();
		
		// From here on transform maps form space outward, so both the clip below and createShape
		// use the transformed bounding box.
		transform.concatenate(xObject.getFormXObject().getMatrix());
		Rectangle2D fb = xObject.getFormXObject().getBBox();
		Shape ti = transform.createTransformedShape(fb);
		
		elements = ColorUtil.clip(ti, elements);
		
		// Passing this as both host and list makes the children report edits and resource needs
		// back to this group.
		children = new StateBuilder(getContent(), this, this).build(xObject.getFormXObject().getOperators());
		
		owner2 = owner;
		// Bounds are computed last, once children and owner are set.
		computeBounds();
	}
	
	@SuppressWarnings("unchecked")
	public Vector<ContentObject> getLeafChildren() {
		Vector<ContentObject> children2 = new Vector<ContentObject>();
		for (int i = 0; i < children.size(); ++i) {
			ContentObject n = children.get(i);
			if (n instanceof FormGroup) {
				children2.addAll(((FormGroup)n).getLeafChildren());
			} else {
				children2.add(n);
			}
		}
		return children2;
	}

	@Override
	public void update(ContentObject obj, boolean updateBounds) {		
		xObject.setModified(true);
		
		if (updateBounds) {
			try {
				Rectangle2D b = new Rectangle2D.Double();
				for (int i = 0; i < children.size(); ++i) {
					ContentObject child = children.get(i);
					// Each child's bounds are mapped back into form space through the inverse
					// transform; empty results are skipped so a zero rectangle at the origin never
					// widens the union.
					Shape s = getGraphicsState().transform.createInverse().createTransformedShape(child.getTransformedBounds());
					Rectangle2D r = s.getBounds2D();
					if (!r.isEmpty()) {
						if (b.isEmpty()) {
							b.setRect(r);
						} else {
							b.add(r);
						}
					}
				}
				// With children at (10,10,5,5) and (30,0,5,5) the box becomes (10,0) to (35,15);
				// with no non-empty child it stays 0 by 0 at the origin.
				xObject.getFormXObject().setBBox(b);
				recomputeBounds();
			} catch (NoninvertibleTransformException e) {
				// On a non-invertible transform the box is left as it was, but listeners are still
				// notified below.
				Logger.log(e);
			}
		}
		
		notifyListeners(updateBounds, null);
	}

	@Override
	public PaintOp getContent() {
		return xObject;
	}

	@Override
	public void moveBy(double dx, double dy, Vector<UndoCommand> undoHandlers) {
		// Moving a form group is a no-op.
	}

	@Override
	public void delete(Vector<UndoCommand> undoHandlers) {
		// Removes the group itself and its form operator, not the children one by one.
		objects.remove(this);
		elements.remove(xObject);
		notifyListeners(false, undoHandlers);
	}

	@Override
	public void refresh(Vector<ContentObject> objects, Vector<UndoCommand> undoHandlers) {
		FormXObject xObjectGC = xObject.getFormXObject();
		// Wrapping the form's operators in save/restore happens at most once per form, tracked by
		// its wrapped mark; the refresh still passes up to the parent every time.
		if (!xObjectGC.isWrapped()) {
			StateUtil.wrapWithSaveRestore(xObject.getFormXObject().getOperators(), children, undoHandlers);
			xObject.setModified(true);
			notifyListeners(false, undoHandlers);
			xObjectGC.markWrapped();
		}
		parent.refresh(this.objects, undoHandlers);
	}

	@Override
	public Object getImage() {
		return null;
	}

	@Override
	public Shape getShape() {
		// A new rectangle is returned, so callers cannot change shapeBounds through it.
		return new Rectangle2D.Double(shapeBounds.getX(), shapeBounds.getY(), shapeBounds.getWidth(), shapeBounds.getHeight());
	}
	
	public Vector<ContentObject> getChildren() {
		return children;
	}

	@Override
	public PdfDictionary getFormDictionary() {
		return xObject.getFormXObject().getDictionary();
	}

	@Override
	public String resolveResourceName(PdfReference formRef) throws PDFException {
		return xObject.getFormXObject().getResourceName(formRef);
	}

	@Override
	public PdfDocument getOwner() {
		return owner2;
	}

	@Override
	public void commit() throws PDFException {
		xObject.save();		
	}

	@Override
	public void setName(String string) throws PDFException {
		xObject.getFormXObject().getResources().setName(string);
	}

	@Override
	public String registerResource(PdfStream image) throws PDFException {
		// Each missing link, form, dictionary or store, ends in a PDFException.
		FormXObject fxobj = xObject.getFormXObject();
		if (fxobj == null)
			throw new PDFException("formXObject is null");
		
		PdfDictionary formDict = fxobj.getDictionary();
		if (formDict == null)
			throw new PDFException("formDict is null");
		
		ObjectStore store = formDict.getStore();
		if (store == null)
			throw new PDFException("FormXObject dict has no store");
		
		// The image goes into the store of the form's dictionary, and the returned name is the one
		// the form's resources assign.
		PdfReference ref = store.addObject(image);		
		return fxobj.getResources().addXObject(ref);
	}
	
	public FormXObject getForm() {
		return xObject.getFormXObject();
	}

	protected Shape getFormBounds() {
		return xObject.getFormXObject().getBBox();
	}
	
	@Override
	public boolean isClipped() {
		return false;
	}

	@Override
	protected Shape createShape() {
		// Uses the transform that already includes the form matrix.
		return transform.createTransformedShape(getFormBounds());
	}

	@Override
	public void initialize() {
		xObject.load();
	}
}
