package com.solvalio.pdf.annotation.model;

import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.content.objects.AnnotationObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The replies to an annotation: the annotations of its page that are in reply to it. Copies that
 * share the thread can take it over, and the replies then answer the new owner.
 */
public class ReplyThread {

	private AnnotationObject owner;
	private final List<Annotation> replies = new ArrayList<Annotation>();

	/**
	 * The thread of the annotation's replies as its page holds them now.
	 */
	public ReplyThread(AnnotationObject owner) {
		this.owner = owner;
		Annotation annotation = owner.getAnnotation();
		if (annotation.getPageRef() instanceof PdfPage) {
			try {
				Vector<?> annotations = ((PdfPage) annotation.getPageRef()).getAnnotations();
				if (annotations != null) {
					for (Object o : annotations) {
						if (o instanceof Annotation && ((Annotation) o).getInReplyTo() == annotation) {
							replies.add((Annotation) o);
						}
					}
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	public AnnotationObject getOwner() {
		return owner;
	}

	public void setOwner(AnnotationObject owner) {
		this.owner = owner;
	}

	public List<Annotation> getReplies() {
		return replies;
	}
}
