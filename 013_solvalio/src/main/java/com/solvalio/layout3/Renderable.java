/*
 * A piece of content that can contribute its text and produce a Flowable to lay itself out.
 */
package com.solvalio.layout3;

import com.solvalio.layout.LayoutException;
import com.solvalio.layout.BoxException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.k.attributes.Reference;

import java.util.List;

public interface Renderable extends TextAppender {
	/**
	 * LayoutBlock calls this once per section and passes the target column to the result's
	 * layoutNext.
	 */
	public Flowable createRenderer() throws LayoutException, BoxException;
	void setChildren(List<Reference> children);
	void addChildren(List<Reference> children);
}
