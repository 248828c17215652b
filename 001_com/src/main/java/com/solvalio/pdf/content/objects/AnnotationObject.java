package com.solvalio.pdf.content.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.HighlightAnnotation;
import com.solvalio.pdf.annotation.model.ReplyThread;

/**
 * An annotation as a page object, with the thread of replies it owns.
 */
public class AnnotationObject extends PageObject {

	private final Annotation annotation;
	private ReplyThread replyThread;

	public AnnotationObject(Annotation annotation) {
		this.annotation = annotation;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * The replies to the annotation; made from the annotation's page on the first call.
	 */
	public ReplyThread getReplyThread() {
		if (replyThread == null) {
			replyThread = new ReplyThread(this);
		}
		return replyThread;
	}

	public void setReplyThread(ReplyThread replyThread) {
		this.replyThread = replyThread;
	}

	@Override
	public PageObject duplicate() throws PDFException {
		return new AnnotationObject(annotation.duplicate());
	}

	/**
	 * A copy that owns a reply thread takes the thread's replies as replies to itself.
	 */
	@Override
	public void initialize() throws PDFException {
		if (replyThread != null && replyThread.getOwner() == this) {
			for (Annotation reply : replyThread.getReplies()) {
				reply.setInReplyTo(annotation, reply.isReplyGroup());
			}
		}
	}

	@Override
	public String getTypeName() {
		return annotation.getDisplayName();
	}

	@Override
	public boolean isTextReplacement() {
		return annotation instanceof HighlightAnnotation && "StrikeOutTextEdit".equals(((HighlightAnnotation) annotation).getIntent()); //$NON-NLS-1$
	}
}
