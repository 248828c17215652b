package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * Rhino host object for the event a form script runs in. Scripts read and set it as "event";
 * clearing rc rejects the change, and value carries the (possibly changed) field value back.
 */
public class Event extends ScriptableObject {
	private String name;
	private String type = "Field";
	private Object value;
	private boolean rc = true;
	private String change = "";
	private String changeEx = "";
	private Integer commitKey = Integer.valueOf(0);
	private boolean keyDown;
	private boolean modifier;
	private boolean shift;
	private Integer selStart = Integer.valueOf(0);
	private Integer selEnd = Integer.valueOf(0);
	private boolean willCommit;
	private Object target;
	private Object source;
	private String targetName;

	public Event() {
	}

	/**
	 * @param name the event name, e.g. "Keystroke", "Validate" or "Calculate"
	 */
	public Event(String name) {
		this.name = name;
	}

	@Override
	public String getClassName() {
		return "Event";
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_type() {
		return type;
	}

	public Object jsGet_value() {
		return value;
	}

	public void jsSet_value(Object value) {
		// Script strings can arrive as other CharSequences, so they are kept as plain strings.
		this.value = (value instanceof CharSequence) ? value.toString() : value;
	}

	public boolean jsGet_rc() {
		return rc;
	}

	public void jsSet_rc(boolean rc) {
		this.rc = rc;
	}

	public String jsGet_change() {
		return change;
	}

	public void jsSet_change(String change) {
		this.change = change;
	}

	public String jsGet_changeEx() {
		return changeEx;
	}

	public Integer jsGet_commitKey() {
		return commitKey;
	}

	public boolean jsGet_keyDown() {
		return keyDown;
	}

	public boolean jsGet_modifier() {
		return modifier;
	}

	public boolean jsGet_shift() {
		return shift;
	}

	public Integer jsGet_selStart() {
		return selStart;
	}

	public void jsSet_selStart(Integer selStart) {
		this.selStart = selStart;
	}

	public Integer jsGet_selEnd() {
		return selEnd;
	}

	public void jsSet_selEnd(Integer selEnd) {
		this.selEnd = selEnd;
	}

	public boolean jsGet_willCommit() {
		return willCommit;
	}

	public Object jsGet_target() {
		return target;
	}

	public Object jsGet_source() {
		return source;
	}

	public String jsGet_targetName() {
		return targetName;
	}

	void setKeystroke(Integer commitKey, String change, String changeEx, boolean keyDown,
			boolean modifier, boolean shift, Integer selStart, Integer selEnd, boolean willCommit) {
		this.commitKey = commitKey;
		this.change = change;
		this.changeEx = changeEx;
		this.keyDown = keyDown;
		this.modifier = modifier;
		this.shift = shift;
		this.selStart = selStart;
		this.selEnd = selEnd;
		this.willCommit = willCommit;
	}

	void setTarget(Object target, Object source, String targetName) {
		this.target = target;
		this.source = source;
		this.targetName = targetName;
	}
}
