package com.solvalio.notes.format;

import com.solvalio.pdf.xfa.text.TextSource;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The format of the text being edited in one document view: its attributes, the actions that
 * change them, and the listeners told of a change. While notifying is off, changes are made
 * without telling the listeners.
 */
public class FormatController {

	private final Vector<FormatListener> listeners = new Vector<FormatListener>();
	private final SimpleAttributeSet attributes = new SimpleAttributeSet();
	private TextSource source;
	private boolean notifying = true;

	private final ActionListener alignLeftAction = e -> setAlignment(StyleConstants.ALIGN_LEFT);
	private final ActionListener alignCenterAction = e -> setAlignment(StyleConstants.ALIGN_CENTER);
	private final ActionListener alignRightAction = e -> setAlignment(StyleConstants.ALIGN_RIGHT);

	public void addFormatListener(FormatListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeFormatListener(FormatListener listener) {
		listeners.remove(listener);
	}

	public boolean isNotifying() {
		return notifying;
	}

	public void setNotifying(boolean notifying) {
		this.notifying = notifying;
	}

	public ActionListener getAlignLeftAction() {
		return alignLeftAction;
	}

	public ActionListener getAlignCenterAction() {
		return alignCenterAction;
	}

	public ActionListener getAlignRightAction() {
		return alignRightAction;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	/**
	 * Shows the format of new text (a new selection).
	 */
	public void setFormat(AttributeSet attr, TextSource info) {
		attributes.removeAttributes(attributes);
		if (attr != null) {
			attributes.addAttributes(attr);
		}
		source = info;
		fireFormatChanged(new ArrayList<Object>(), false);
	}

	public void setAlignment(int alignment) {
		StyleConstants.setAlignment(attributes, alignment);
		fireFormatChanged(new ArrayList<Object>(), false);
	}

	protected void fireFormatChanged(List<Object> codes, boolean endEdit) {
		if (!notifying) {
			return;
		}
		for (FormatListener l : new Vector<FormatListener>(listeners)) {
			l.formatChanged(codes, attributes, source, endEdit);
		}
	}
}
