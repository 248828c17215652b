package com.solvalio.flatten;

import com.solvalio.b.c.de;
import com.solvalio.b.q;
import com.solvalio.b.r;
import com.solvalio.b.t;
import com.solvalio.b.v;
import com.solvalio.o.d.k;
import com.solvalio.document.structure.tc;
import com.solvalio.document.structure.uc;
import com.solvalio.document.structure.yb;
import com.solvalio.p.b.kb;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.c.b.pi;
import com.solvalio.pdf.c.b.sh;
import com.solvalio.pdf.t.b.qc;
import com.solvalio.pdf.v.fb;
import com.solvalio.pdf.v.ib;
import com.solvalio.pdf.v.rb;
import com.solvalio.u.f;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Flattens annotations into the document.
 *
 */
public class AnnotationFlattener extends k {

	/**
	 * List of annotations to flatten
	 */
	private List<sh> fAnnotations;

	/**
	 * List of flattened objects
	 */
	private List<kb> fFlattenedItems = new ArrayList<kb>();

	/**
	 * Document with annotations
	 */
	private q document;

	/**
	 * Resources object
	 */
	private qc resources;

	/**
	 * Content stream state
	 */
	private v context;

	/**
	 * True to name the flattened content after its annotation and to copy the Annots entry
	 */
	private boolean fFlatten = false;

	/**
	 * Layer to place the flattened objects
	 */
	private Layer layer = null;
	
	/**
	 * Constructor
	 * 
	 * @param annotations
	 * @param document
	 * @param resources
	 * @param context
	 */
	public AnnotationFlattener(List<sh> annotations, q document, qc resources, v context) {
		this.fAnnotations = annotations;
		this.document = document;
		this.resources = resources;
		this.context = context;
	}

	/**
	 * Executes the annotation flattening
	 * 
	 * @throws PDFException
	 */
	@Override
	public void b() throws PDFException {

		boolean changed = false;

		// The first run builds one flattened item per annotation. Later runs replay the stored
		// items instead of rebuilding them, so appearances are not regenerated on redo. With no
		// annotations the list stays empty and every run takes this branch again.
		if (fFlattenedItems.isEmpty()) {

			for (sh annotation : fAnnotations) {

				if (layer != null) {
					annotation.b(layer); // add to layer

					if (annotation.cc() && annotation.b() != null) {
						annotation.b().b(layer);
					}
				}

				if (annotation.jc() == null) {
					// no appearance yet, create one before flattening
					annotation.o(true);
				}
				de.b(r.l(document), annotation, document);
				yb apDict = annotation.b(document, resources);
				Rectangle2D bbox = annotation.oc();
				tc[] annotOCGs = new tc[] { annotation.bd() };
				kb flattenedItem = new kb(resources, context.c(true), bbox, apDict, annotOCGs);
				// AnnotationCollector.removeFlattenedCopies finds flattened content by this exact
				// "flat_" prefix, so changing it stops restoring from finding the content.
				if (fFlatten) {
					flattenedItem.d("flat_" + annotation.ab());
				}
				flattenedItem.b();

				changed = true;
				fFlattenedItems.add(flattenedItem);
			}

		} else {
			for (int i = 0; i < fFlattenedItems.size(); i++) {
				kb flattenedItem = fFlattenedItems.get(i);
				if (flattenedItem != null) {
					flattenedItem.b();
					changed = true;
				}
			}
		}

		// The state is refreshed only when at least one item was applied, so an empty annotation
		// list leaves it untouched.
		if (changed) {
			t.k(context);
		}

		// This runs even when nothing was flattened, so an existing Annots entry is still copied.
		if (fFlatten) {
			t.f(context);
			promoteAnnots();
		}

		// This runs on every call, whether or not anything changed.
		t.b(context, fAnnotations);

	}

	/**
	 * Undoes the annotation flattening
	 * 
	 * @throws PDFException
	 */
	@Override
	public void d() throws PDFException {
		boolean changed = false;
		// Items are undone from last to first, the reverse of the order they were applied in. The
		// list is kept, so a later b() replays the same items.
		for (ListIterator<kb> iter = fFlattenedItems.listIterator(fFlattenedItems.size()); iter.hasPrevious();) {
			kb item = iter.previous();
			if (item != null) {
				item.d();
				changed = true;
			}
		}

		// Annotations are handed back even when no flattened item existed for them.
		for (sh annot : fAnnotations) {
			// clear the page reference and hand the annotation back to the context
			annot.od().g("P");
			annot.b((uc) null);
			context.b(annot);

			if (annot.xb() != null) {
				for (String ap : annot.xb().keySet()) {
					Vector childAnnots = annot.f(ap);
					for (int j = 0; j < childAnnots.size(); j++) {
						sh childAnnot = (sh) childAnnots.get(j);
						// Only pi children with a non-null xe() are handed back. Other children
						// are left as they are.
						if (childAnnot instanceof pi && ((pi) childAnnot).xe() != null) {
							// clear the page reference and hand the annotation back to the context
							childAnnot.od().g("P");
							childAnnot.b((uc) null);
							context.b(childAnnot);
						}
					}
				}
			}
		}

		if (changed) {
			t.k(context);
		}

	}

	/**
	 * @return the annotations to flatten
	 */
	public List<sh> getAnnotations() {
		return fAnnotations;
	}

	public void setFlatten(boolean flatten) {
		this.fFlatten = flatten;
	}

	/**
	 * Copies the Annots array into the Contents stream dictionary, or into the last stream when Contents is an
	 * array
	 */
	private void promoteAnnots() {
		try {
			// Nothing is copied when the page has no Annots array. Any Throwable goes to f.b and
			// is not rethrown, so b() still completes.
			rb annots = t.l(context).b("Annots", rb.class);

			if (annots != null) {
				fb contentsValue = t.l(context).b("Contents", fb.class);

				if (contentsValue instanceof ib) {
					((ib) contentsValue).c("Annots", annots);
				} else if (contentsValue instanceof rb) {
					rb contentsArray = (rb) contentsValue;
					// Only the last stream of a Contents array receives Annots.
					// AnnotationCollector reads Annots from every stream in the array, so it still
					// finds the entry here.
					ib lastContentStream = contentsArray.b(contentsArray.db() - 1, ib.class);
					lastContentStream.c("Annots", annots);
				}
			}
		} catch (Throwable e) {
			f.b(e);
		}
	}

	/**
	 * Sets the layer to place the objects
	 * 
	 * @param layer
	 */
	public void setLayer(Layer layer) {
		this.layer = layer;
	}
}
