package com.solvalio.editor;

import com.solvalio.document.PdfDocument;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a document from being closed or changed elsewhere while a long command, such as signing,
 * works on it. Each viewer that locks the document must unlock it again; the document stays
 * locked while any lock is held.
 */
public class DocumentLock {
	private static final Map<PdfDocument, DocumentLock> locks = new WeakHashMap<PdfDocument, DocumentLock>();

	private final List<Component> holders = new ArrayList<Component>();

	private DocumentLock() {
	}

	/**
	 * The lock of a document; every call for one document gives the same lock.
	 */
	public static synchronized DocumentLock forDocument(PdfDocument doc) {
		DocumentLock lock = locks.get(doc);
		if (lock == null) {
			lock = new DocumentLock();
			locks.put(doc, lock);
		}
		return lock;
	}

	public synchronized void lock(Component holder) {
		holders.add(holder);
	}

	/**
	 * Releases one lock the holder took; unlocking a holder that holds none does nothing.
	 */
	public synchronized void unlock(Component holder) {
		holders.remove(holder);
	}

	public synchronized boolean isLocked() {
		return !holders.isEmpty();
	}
}
