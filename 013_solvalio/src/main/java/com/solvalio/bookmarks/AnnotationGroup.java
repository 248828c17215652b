/*
 * Wraps one annotation as a group. getItems returns a new list with that annotation first,
 * followed by its grouped annotations. Two groups are equal only when they wrap the very same
 * annotation object.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.annotation.freetext.Annotation;

import java.util.List;
import java.util.Vector;

public class AnnotationGroup {

	private Annotation annotation;

	public AnnotationGroup(Annotation annotation) {
		this.annotation = annotation;
	}

	public List<Annotation> getItems() {
		List<Annotation> list = new Vector<Annotation>();
		list.add(annotation);
		list.addAll(annotation.getGroupedAnnotations());
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnnotationGroup other = (AnnotationGroup) obj;
		// Equality is reference identity of the wrapped annotation, so equal groups also share one
		// hash code from hashCode below.
		if (annotation == other.annotation)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((annotation == null) ? 0 : annotation.hashCode());
		return result;
	}

	public Annotation getAnnotation() {
		return annotation;
	}
}
