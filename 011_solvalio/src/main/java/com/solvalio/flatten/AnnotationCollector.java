/*
 * Pulls annotation dictionaries out of the Annots entries stored on the page's Contents stream or
 * streams, rebuilds them as annotations, hands each one that passes the checks back to the context
 * and deletes its drawn copy. Later calls to b() reuse the annotations kept in flattenedAnnots
 * instead of reading the dictionaries again. d() passes that same list to an AnnotationFlattener
 * with naming on, which draws the copies again and copies Annots back onto Contents. Both paths
 * send document events after changing the page.
 */
package com.solvalio.flatten;

import com.solvalio.b.q;
import com.solvalio.b.t;
import com.solvalio.b.v;
import com.solvalio.o.d.k;
import com.solvalio.document.structure.uc;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.c.b.sh;
import com.solvalio.pdf.q.d.jd;
import com.solvalio.pdf.q.d.qe;
import com.solvalio.pdf.t.b.cd;
import com.solvalio.pdf.v.fb;
import com.solvalio.pdf.v.ib;
import com.solvalio.pdf.v.ob;
import com.solvalio.pdf.v.rb;
import com.solvalio.pdf.v.yb;
import com.solvalio.u.f;

import java.util.List;
import java.util.Vector;

/**
 * Restores annotations that were flattened into the content; undoing flattens them again.
 * 
 *
 */
public class AnnotationCollector extends k {

	/**
	 * Document with annotations
	 */
	private q document;

	/**
	 * Content stream state
	 */
	private v context;

	/**
	 * List of annotations that were collected
	 */
	private List<sh> flattenedAnnots = new Vector<sh>();

	/**
	 * Constructor
	 * 
	 * @param document
	 * @param context
	 */
	public AnnotationCollector(q document, v context) {
		this.document = document;
		this.context = context;
	}

	/**
	 * Restores the flattened annotations
	 * 
	 * @throws PDFException
	 */
	@Override
	public void b() throws PDFException {
		try {
			// An empty list marks the first run; later runs must not rely on the Annots entries,
			// because this branch removes them from the streams.
			if (flattenedAnnots.size() == 0) {
				List<ob> annotObjs = new Vector<ob>();
				fb contentsValue = t.l(context).b("Contents", fb.class);

				if (contentsValue instanceof ib) {
					rb annots = ((ib) contentsValue).b("Annots", rb.class);
					if (annots != null) {
						for (int i = 0; i < annots.db(); i++) {
							annotObjs.add((ob) annots.f(i));
						}
						((ib) contentsValue).g("Annots");
					}
				} else if (contentsValue instanceof rb) {
					// With an array of streams, each stream may carry its own Annots, so all are
					// gathered and each entry is removed.
					for (int j = 0; j < ((rb) contentsValue).db(); j++) {
						ib contentsStream = ((rb) contentsValue).b(j, ib.class);
						rb annots = contentsStream.b("Annots", rb.class);
						if (annots != null) {
							for (int i = 0; i < annots.db(); i++) {
								annotObjs.add((ob) annots.f(i));
							}
							contentsStream.g("Annots");
						}
					}
				}

				boolean changed = false;
				for (int i = 0; i < annotObjs.size(); i++) {
					ob annotPDFObj = annotObjs.get(i);
					annotPDFObj.g("P");
					// The last argument is the top edge of the page box, for example height 792 at
					// Y 0 gives 792.
					sh annotation = sh.b((ob) annotObjs.get(i), (cd) document.mb(), null,
							context.f().getHeight() + context.f().getY());
					// Annotations failing either check are neither handed back nor kept for d().
					if (annotation != null && annotation.ub() && annotation.w() == true) {
						context.b(annotation);
						flattenedAnnots.add(annotation);
						yb annotName = annotPDFObj.h("NM");
						// Without an NM name there is no "flat_" name to match, so any drawn copy
						// stays in the content.
						if (annotName != null) {
							changed |= removeFlattenedCopies(annotName.b());
						}
					}
				}

				// This event is sent whenever any Annots entry was found, even if no annotation
				// passed the checks.
				if (annotObjs.size() > 0) {
					document.b(new DocumentEvent(document, 5, -1));
				}

				// Content is rebuilt only when a drawn copy was actually removed.
				if (changed) {
					t.k(context);
					document.b(new DocumentEvent(document, 1, context.e()));
				}
			} else {
				boolean changed = false;
				for (sh annotation : flattenedAnnots) {
					// clear the page reference and hand the annotation back to the context
					annotation.od().g("P");
					annotation.b((uc) null);
					context.b(annotation);

					changed |= removeFlattenedCopies(annotation.ab());
				}
				if (flattenedAnnots.size() > 0) {
					document.b(new DocumentEvent(document, 5, -1));
				}

				if (changed) {
					t.k(context);
					document.b(new DocumentEvent(document, 1, context.e()));
				}
			}
		} catch (Throwable e) {
			// After f.b(e), the throwable is rethrown unchanged when its type allows; any other
			// checked throwable is wrapped in a RuntimeException.
			f.b(e);
			if (e instanceof PDFException) {
				throw (PDFException) e;
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			if (e instanceof Error) {
				throw (Error) e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes the content named "flat_" plus the annotation name, together with what follows it up to and
	 * including the next jd object
	 */
	private boolean removeFlattenedCopies(String annotName) throws PDFException {
		List collected = context.c(true);

		boolean previousObjectWasRemoved = false;
		boolean changed = false;
		// For [A, flat_X, B, C, jd, D] this removes flat_X, B, C and jd and keeps A and D; j--
		// keeps the index on the element that shifted into the freed slot.
		for (int j = 0; j < collected.size(); j++) {
			Object graphicsObject = collected.get(j);
			if (graphicsObject instanceof qe
					&& ("flat_" + annotName).equals(((qe) graphicsObject).rc())) {
				collected.remove(j);
				j--;
				previousObjectWasRemoved = true;
				changed = true;
			} else if (graphicsObject instanceof jd && previousObjectWasRemoved) {
				collected.remove(j);
				j--;
				previousObjectWasRemoved = false;
			} else if (previousObjectWasRemoved) {
				collected.remove(j);
				j--;
			}
		}

		return changed;
	}

	/**
	 * Flattens the collected annotations again
	 * 
	 * @throws PDFException
	 */
	@Override
	public void d() throws PDFException {
		if (flattenedAnnots != null && flattenedAnnots.size() > 0) {
			AnnotationFlattener flattener = new AnnotationFlattener(flattenedAnnots, document,
					t.i(context), context);
			// Naming the copies "flat_" plus the annotation name lets a later b() find and remove
			// them again.
			flattener.setFlatten(true);
			flattener.b();
		}
	}
}
