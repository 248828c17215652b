package com.solvalio.pdf;

/**
 * Tells document listeners what changed in a document: an event type code, the index of the page
 * concerned (-1 when the change is not tied to one page) and, for some types, the object that
 * changed (an annotation, a widget or list of widgets, a layer, an embedded file ...).
 * <p>
 * The type codes are int literals at the places that fire and handle events, so their values
 * must not change. As fired: 1 page contents changed, 2 layer added, 3 page inserted, 4 page
 * removed, 5 annotations changed on several pages, 6 page widgets removed, 7 page or document
 * properties changed, 8 annotation added, 9 annotations removed, 10 annotation removed,
 * 11 and 16 bookmarks changed, 12 form widgets changed, 13 page size or rotation changed,
 * 14 and 15 embedded file added or removed, 18 page contents edited.
 */
public class DocumentEvent {
	private Object document;
	private int eventType;
	private int pageIndex;
	private Object object;

	/**
	 * The event carries no object.
	 */
	public DocumentEvent(Object document, int eventType, int pageIndex) {
		this(document, eventType, pageIndex, null);
	}

	public DocumentEvent(Object document, int eventType, int pageIndex, Object object) {
		this.document = document;
		this.eventType = eventType;
		this.pageIndex = pageIndex;
		this.object = object;
	}

	public int getEventType() {
		return eventType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Null unless the event was made with an object.
	 */
	public Object getObject() {
		return object;
	}
}
