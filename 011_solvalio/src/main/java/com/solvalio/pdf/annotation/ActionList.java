package com.solvalio.pdf.annotation;

import com.solvalio.pdf.actions.Action;

import java.util.Collection;
import java.util.Vector;

/**
 * The actions of an annotation (its A entry and the Next chain), with a flag telling whether they
 * changed since they were read or last written.
 */
public class ActionList extends Vector<Action> {
	private static final long serialVersionUID = 1L;

	private boolean modified;

	public ActionList(boolean modified) {
		this.modified = modified;
	}

	public ActionList(Collection<? extends Action> actions, boolean modified) {
		super(actions);
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
