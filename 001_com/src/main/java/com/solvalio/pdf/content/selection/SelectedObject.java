package com.solvalio.pdf.content.selection;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.content.objects.AnnotationObject;
import com.solvalio.pdf.content.objects.PageObject;

import java.util.List;
import java.util.Vector;

/**
 * A selected object and the page it lies on.
 */
public class SelectedObject {

	private final PageObject object;
	private final int pageIndex;

	public SelectedObject(PageObject object, int pageIndex) {
		this.object = object;
		this.pageIndex = pageIndex;
	}

	/**
	 * The selected objects of a viewer's selection, which holds annotation components: a
	 * component of a field's widget gives a SelectedField. Elements that already are selected
	 * objects stay as they are; others are left out.
	 */
	public static Vector<SelectedObject> fromSelection(List<?> selection) {
		Vector<SelectedObject> objects = new Vector<SelectedObject>();
		for (Object o : selection) {
			if (o instanceof SelectedObject) {
				objects.add((SelectedObject) o);
			} else if (o instanceof AnnotationComponent) {
				Annotation annotation = ((AnnotationComponent) o).getAnnotation();
				int pageIndex = annotation.getPageRef() != null ? annotation.getPageRef().getPageIndex() : 0;
				if (annotation instanceof WidgetAnnotation) {
					objects.add(new SelectedField(new AnnotationObject(annotation), pageIndex));
				} else {
					objects.add(new SelectedObject(new AnnotationObject(annotation), pageIndex));
				}
			}
		}
		return objects;
	}

	public PageObject getObject() {
		return object;
	}

	/**
	 * The zero-based index of the object's page.
	 */
	public int getPageIndex() {
		return pageIndex;
	}
}
