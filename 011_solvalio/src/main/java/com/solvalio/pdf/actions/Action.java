package com.solvalio.pdf.actions;

/**
 * A PDF action: the S entry names its type, and Next links the action that runs after it.
 */
public abstract class Action {
	private Action next;

	/**
	 * The action type written under S, e.g. "GoTo" or "JavaScript".
	 */
	public abstract String getSubtype();

	public Action getNext() {
		return next;
	}

	public void setNext(Action next) {
		this.next = next;
	}

	/**
	 * Short text naming the action, shown when it fails.
	 */
	public String getDescription() {
		return getSubtype();
	}
}
