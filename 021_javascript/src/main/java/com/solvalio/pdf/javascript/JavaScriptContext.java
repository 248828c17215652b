package com.solvalio.pdf.javascript;

import com.solvalio.document.BaseDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;

import java.util.Hashtable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The Rhino scope the scripts of one document run in. Document-level scripts are evaluated into
 * it once; field scripts then run with "event" set to the event of their trigger.
 */
public class JavaScriptContext {
	/**
	 * Every context made for scripts hides every Java class but the few DenyListClassShutter names.
	 */
	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setClassShutter(new DenyListClassShutter());
			return cx;
		}
	};

	private final Object document;
	private final ScriptableObject scope;
	private final Hashtable<FormField, Field> fields = new Hashtable<FormField, Field>();

	/**
	 * @param document the document the scripts belong to
	 */
	public JavaScriptContext(Object document) {
		this.document = document;
		Context cx = FACTORY.enterContext();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.defineClass(scope, Field.class);
			ScriptableObject.defineClass(scope, Event.class);
			// "this" of a field script is the scope, which stands for the document: this.getField(name)
			ScriptableObject.putProperty(scope, "getField", new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
					FormField field = args.length == 0 ? null : fieldByName(Context.toString(args[0]));
					return field == null ? null : getField(field);
				}
			});
			AFormFunctions.define(cx, scope);
		} catch (Exception e) {
			throw new IllegalStateException("JavaScript host objects could not be defined: " + e.getMessage(), e);
		} finally {
			Context.exit();
		}
	}

	public Object getDocument() {
		return document;
	}

	/**
	 * The field of this full name in the document's form, or null.
	 */
	private FormField fieldByName(String name) {
		AcroForm form = document instanceof BaseDocument ? ((BaseDocument) document).getAcroForm() : null;
		return form == null ? null : form.getFieldByName(name);
	}

	/**
	 * Evaluate a document-level script, so the functions it defines are there for field scripts.
	 */
	public void addScript(JavaScriptAction action) throws PDFException {
		if (action == null || action.getScript() == null) {
			return;
		}
		Context cx = FACTORY.enterContext();
		try {
			cx.evaluateString(scope, action.getScript(), "document", 1, null);
		} catch (RhinoException e) {
			throw new PDFException("JavaScript error: " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/**
	 * The script object of a form field; one object per field, made on first use.
	 */
	public Field getField(FormField field) {
		Field jsField = fields.get(field);
		if (jsField == null) {
			Context cx = FACTORY.enterContext();
			try {
				jsField = (Field) cx.newObject(scope, "Field", new Object[] { field });
			} finally {
				Context.exit();
			}
			fields.put(field, jsField);
		}
		return jsField;
	}

	/**
	 * Run a calculate script. The event starts with the target's current value.
	 */
	public Event runCalculate(JavaScriptAction action, Field target, Field source, String targetName)
			throws PDFException {
		Event ev = newEvent("Calculate");
		ev.setTarget(target, source, targetName);
		if (target != null) {
			ev.jsSet_value(target.jsGet_value());
		}
		return run(action, ev);
	}

	/**
	 * Run a keystroke script for the change about to be made to value.
	 */
	public Event runKeystroke(JavaScriptAction action, Field target, Integer commitKey, String change,
			String changeEx, Boolean keyDown, Boolean modifier, Boolean shift, Integer selStart,
			Integer selEnd, String targetName, String value, Boolean willCommit) throws PDFException {
		Event ev = newEvent("Keystroke");
		ev.setTarget(target, target, targetName);
		ev.setKeystroke(commitKey, change, changeEx, keyDown.booleanValue(), modifier.booleanValue(),
				shift.booleanValue(), selStart, selEnd, willCommit.booleanValue());
		ev.jsSet_value(value);
		return run(action, ev);
	}

	/**
	 * Run a validate script for a value about to be committed.
	 */
	public Event runValidate(JavaScriptAction action, Field target, String change, String changeEx,
			Boolean keyDown, Boolean modifier, Boolean shift, String targetName, String value)
			throws PDFException {
		Event ev = newEvent("Validate");
		ev.setTarget(target, target, targetName);
		ev.setKeystroke(Integer.valueOf(0), change, changeEx, keyDown.booleanValue(),
				modifier.booleanValue(), shift.booleanValue(), Integer.valueOf(0), Integer.valueOf(0), true);
		ev.jsSet_value(value);
		return run(action, ev);
	}

	/**
	 * Run a format script; the event's value is the text to show.
	 */
	public Event runFormat(JavaScriptAction action, Field target, Integer commitKey, String targetName,
			Boolean willCommit, String value) throws PDFException {
		Event ev = newEvent("Format");
		ev.setTarget(target, target, targetName);
		ev.setKeystroke(commitKey, "", "", false, false, false, Integer.valueOf(0), Integer.valueOf(0),
				willCommit.booleanValue());
		ev.jsSet_value(value);
		return run(action, ev);
	}

	private Event newEvent(String name) {
		Event ev = new Event(name);
		ev.setParentScope(scope);
		ev.setPrototype(ScriptableObject.getClassPrototype(scope, "Event"));
		return ev;
	}

	/**
	 * The event is visible to the script as "event" while it runs.
	 */
	private Event run(JavaScriptAction action, Event ev) throws PDFException {
		Context cx = FACTORY.enterContext();
		try {
			ScriptableObject.putProperty(scope, "event", ev);
			cx.evaluateString(scope, action.getScript(), ev.jsGet_name(), 1, null);
		} catch (RhinoException e) {
			throw new PDFException("JavaScript error in " + ev.jsGet_name() + " script: " + e.getMessage());
		} finally {
			ScriptableObject.deleteProperty(scope, "event");
			Context.exit();
		}
		return ev;
	}
}
