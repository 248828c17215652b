package com.solvalio.licensing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The editor's licence gate and the edit state it keeps per document: the items still pending and
 * the page handler that shows them. The tree holds no key scheme, so verify refuses every host and
 * the program runs as an unregistered copy.
 */
public class LicenseKey {

	private static final Map<Object, LicenseKey> byDocument = new WeakHashMap<Object, LicenseKey>();

	private final List<Object> pendingItems = new ArrayList<Object>();
	private Object pageHandler;

	private LicenseKey() {
	}

	/**
	 * Checks the registration of the host's copy. No key is ever accepted, so this always answers
	 * false (unregistered).
	 */
	public static boolean verify(Licensable host) {
		return false;
	}

	/**
	 * The state of one document, made on first use.
	 */
	public static synchronized LicenseKey forDocument(Object document) {
		LicenseKey state = byDocument.get(document);
		if (state == null) {
			state = new LicenseKey();
			byDocument.put(document, state);
		}
		return state;
	}

	/**
	 * The live list of the document's pending items.
	 */
	public List<Object> getPendingItems() {
		return pendingItems;
	}

	public void setPageHandler(Object pageHandler) {
		this.pageHandler = pageHandler;
	}

	public Object getPageHandler() {
		return pageHandler;
	}
}
