package com.solvalio.editing;

import com.solvalio.content.event.ContentSelectionListener;
import com.solvalio.content.model.ContentBlock;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The page content selected for editing in one document: the selected blocks and the selected
 * text, and the listeners told when either changes. It holds no licence key.
 */
public class LicenseKey {

	private static final Map<Object, LicenseKey> byDocument = new WeakHashMap<Object, LicenseKey>();

	private final Vector<ContentBlock> selectedBlocks = new Vector<ContentBlock>();
	private final Vector<Object> textSelections = new Vector<Object>();
	private final Vector<ContentSelectionListener> listeners = new Vector<ContentSelectionListener>();

	private LicenseKey() {
	}

	/**
	 * The content selection of the document (the viewer showing it), made on first use.
	 */
	public static synchronized LicenseKey getInstance(Object document) {
		LicenseKey state = byDocument.get(document);
		if (state == null) {
			state = new LicenseKey();
			byDocument.put(document, state);
		}
		return state;
	}

	public Vector<ContentBlock> getSelectedBlocks() {
		return selectedBlocks;
	}

	public Vector<Object> getTextSelections() {
		return textSelections;
	}

	public void setSelectedBlocks(Vector<ContentBlock> blocks) {
		Vector<ContentBlock> copy = (blocks == null) ? null : new Vector<ContentBlock>(blocks);
		selectedBlocks.clear();
		if (copy != null) {
			selectedBlocks.addAll(copy);
		}
		for (ContentSelectionListener l : new Vector<ContentSelectionListener>(listeners)) {
			l.objectSelectionChanged();
		}
	}

	public void setTextSelections(Vector<Object> selections) {
		Vector<Object> copy = (selections == null) ? null : new Vector<Object>(selections);
		textSelections.clear();
		if (copy != null) {
			textSelections.addAll(copy);
		}
		for (ContentSelectionListener l : new Vector<ContentSelectionListener>(listeners)) {
			l.textSelectionChanged();
		}
	}

	public void addContentSelectionListener(ContentSelectionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeContentSelectionListener(ContentSelectionListener listener) {
		listeners.remove(listener);
	}
}
