/*
 * Maps trigger names to ordered lists of actions, with constants naming the trigger keys of form
 * fields, annotations, pages and the document, and tracks whether its contents changed. Only put
 * and remove mark it modified; the flag stays set until setModified(false) clears it. Each named
 * getter is a plain lookup of one trigger key.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.Action;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of an additional-actions (AA) dictionary of a document, page, annotation or form
 * field, keyed by trigger name. Each trigger holds its actions in order, the Next chain already
 * flattened.
 */
public class AdditionalActions extends Hashtable<String, Vector<Action>> {
	// Form field triggers
	public static final String KEYSTROKE = "K";
	public static final String FORMAT = "F";
	public static final String VALIDATE = "V";
	public static final String CALCULATE = "C";
	// Annotation triggers
	public static final String ENTER = "E";
	public static final String EXIT = "X";
	public static final String MOUSE_DOWN = "D";
	public static final String MOUSE_UP = "U";
	public static final String FOCUS = "Fo";
	public static final String BLUR = "Bl";
	public static final String PAGE_OPEN = "PO";
	public static final String PAGE_CLOSE = "PC";
	public static final String PAGE_VISIBLE = "PV";
	public static final String PAGE_INVISIBLE = "PI";
	// Document triggers
	public static final String WILL_CLOSE = "WC";
	public static final String WILL_SAVE = "WS";
	public static final String DID_SAVE = "DS";
	public static final String WILL_PRINT = "WP";
	public static final String DID_PRINT = "DP";

	/**
	 * True once a trigger has been set or removed since the last setModified(false).
	 */
	private boolean modified = false;

	@Override
	public synchronized Vector<Action> put(String key, Vector<Action> actions) {
		// The flag is set before the store, so putting the same list back under its own key still
		// counts as a change.
		modified = true;
		return super.put(key, actions);
	}

	@Override
	public synchronized Vector<Action> remove(Object key) {
		// This counts as a change even when the key was absent and nothing is removed.
		modified = true;
		return super.remove(key);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		// The flag never resets by itself; this call is the only way to clear it.
		this.modified = modified;
	}

	/**
	 * Each getter returns null when its trigger is absent. Adding to or removing from the returned
	 * Vector does not set modified; the list must be put again for the change to be recorded.
	 */
	public Vector<Action> getKeystrokeActions() {
		return get(KEYSTROKE);
	}

	public Vector<Action> getFormatActions() {
		return get(FORMAT);
	}

	public Vector<Action> getValidateActions() {
		return get(VALIDATE);
	}

	public Vector<Action> getCalculateActions() {
		return get(CALCULATE);
	}

	public Vector<Action> getEnterActions() {
		return get(ENTER);
	}

	public Vector<Action> getExitActions() {
		return get(EXIT);
	}

	public Vector<Action> getMouseDownActions() {
		return get(MOUSE_DOWN);
	}

	public Vector<Action> getMouseUpActions() {
		return get(MOUSE_UP);
	}

	public Vector<Action> getFocusActions() {
		return get(FOCUS);
	}

	public Vector<Action> getBlurActions() {
		return get(BLUR);
	}

	public Vector<Action> getWillCloseActions() {
		return get(WILL_CLOSE);
	}

	public Vector<Action> getWillSaveActions() {
		return get(WILL_SAVE);
	}

	public Vector<Action> getDidSaveActions() {
		return get(DID_SAVE);
	}

	public Vector<Action> getWillPrintActions() {
		return get(WILL_PRINT);
	}

	public Vector<Action> getDidPrintActions() {
		return get(DID_PRINT);
	}
}
