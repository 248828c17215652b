/*
 * Declares a single operation that builds one ContentObject from object options, a vector of newly
 * added content objects, element lists and new annotations, and that reports failure as
 * PDFException.
 */
package com.solvalio.transform;

import com.solvalio.document.ObjectOptions;
import com.solvalio.content.state.ContentObject;
import com.solvalio.content.state.ElementList;
import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.annotation.AnnotationItem;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public interface PageTransformer {
	
	public ContentObject transform(ObjectOptions addedObjectOptions, Vector<ContentObject> newAddedObjects, Collection<? extends ElementList> elements, List<AnnotationItem> newAddedAnnots)
			throws PDFException;
}
