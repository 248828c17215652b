package com.solvalio.pdf.javascript;

import com.solvalio.document.BaseDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;

/**
 * The JavaScript of one open document as the windows drive it: whether the document's scripts run,
 * kept across a save and reload, and the running of the document's actions in its script context.
 */
public class QJavaScriptHandler {

	/**
	 * ACTIVE while the document has a script context, INACTIVE when JavaScript is off for it.
	 */
	public enum State {
		ACTIVE, INACTIVE
	}

	private final BaseDocument document;

	public QJavaScriptHandler(BaseDocument document) {
		this.document = document;
	}

	public State getState() {
		return document.getJavaScriptContext() != null ? State.ACTIVE : State.INACTIVE;
	}

	/**
	 * @return the state to hand to restoreState later
	 */
	public State saveState() {
		return getState();
	}

	/**
	 * Turns the document's JavaScript on or off as it was when the state was saved; a null state
	 * changes nothing.
	 */
	public void restoreState(State state) {
		if (state != null && state != getState()) {
			document.setJavaScriptEnabled(state == State.ACTIVE);
		}
	}

	/**
	 * Runs the script of the action in the document's script context; nothing runs while the
	 * handler is inactive.
	 */
	public void runAction(JavaScriptAction action) throws PDFException {
		JavaScriptContext context = document.getJavaScriptContext();
		if (context != null) {
			context.addScript(action);
		}
	}
}
