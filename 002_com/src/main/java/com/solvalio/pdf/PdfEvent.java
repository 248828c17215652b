package com.solvalio.pdf;

import com.solvalio.pdf.events.EventSource;

/**
 * Carries a type code, an int value and optional data. What value and data mean depends on the
 * type.
 */
public class PdfEvent {
	/**
	 * Fired after a document has been opened and is ready for viewing.
	 */
	public static final int EVENT_DOCUMENT_OPENED = 1;

	/**
	 * Fired to ask the open document event handler if the document should be opened.
	 * If you cancel this event the open document process is halted.
	 */
	public static final int EVENT_CONFIRM_OPEN = 2;

	/**
	 * Fired before a document is closed, but while a valid document
	 * is still in memory.  You can use this event to save information
	 * about a document before it is closed.
	 */
	public static final int EVENT_DOCUMENT_CLOSING = 3;

	/**
	 * Fired to ask the close document event handler if the document should be closed.
	 * If you cancel this event the close document process is halted.
	 */
	public static final int EVENT_CONFIRM_CLOSE = 4;

	/**
	 * Fired after a page has been rendered.  This event is fired from the swing thread so be warned
	 * about the page render time when using synchronous methods for rendering.
	 */
	public static final int EVENT_PAGE_RENDERED = 5;

	/**
	 * Fired to ask the page render event handler if pages should be rendered.  If you cancel this event
	 * then the page render is halted.
	 */
	public static final int EVENT_CONFIRM_PAGE_RENDER = 6;

	/**
	 * Fired when the document state changes (dirty, clean, etc).
	 */
	public static final int EVENT_DOCUMENT_STATE_CHANGED = 7;

	/**
	 * Fired whenever the user clicks a named link
	 */
	public static final int EVENT_NAMED_LINK_CLICKED = 8;

	/**
	 * Fired when the user clicks a link that might launch a file.  This event
	 * will be fired and will allow the application to handle the launch
	 * request.  By default, if this event is not cancelled, the File launches
	 * with the default associated application.
	 */
	public static final int EVENT_LAUNCH_FILE = 9;

	/**
	 * Fired to proxy a user calling the desktop beep function
	 */
	public static final int EVENT_BEEP = 10;

	/**
	 * Fired to inform the application of an Exception that has
	 * been thrown.  This event is fired when the event can't be
	 * thrown as an exception.
	 */
	public static final int EVENT_EXCEPTION = 11;

	/**
	 * Ask the state change handler if a Group should be exported or not.
	 */
	public static final int EVENT_CONFIRM_GROUP_EXPORT = 12;

	/**
	 * Sent when document signatures change and the signature panel is enabled.
	 */
	public static final int EVENT_SIGNATURES_CHANGED = 13;

	/**
	 * Fired to provide status of an on going asynchronous save operation
	 */
	public static final int EVENT_SAVE_PROGRESS = 14;

	/**
	 * Fired to ask the JavaScript print function if the print job should continue (true) or not (false)
	 */
	public static final int EVENT_CONFIRM_PRINT = 15;

	/**
	 * Fired when anything in the viewer changes the current selection of annotations
	 */
	public static final int EVENT_SELECTION_CHANGED = 16;

	/**
	 * Fired when a button is added to the control bar.
	 */
	public static final int EVENT_BUTTON_ADDED = 17;

	/**
	 * The type codes are compile-time constants inlined into callers, so renumbering one changes
	 * its meaning for code already built against it.
	 */
	private EventSource source;
	private int type;
	private int value;
	private Object data;

	/**
	 * data stays null with this constructor.
	 */
	public PdfEvent(EventSource source, int type, int value) {
		this.source = source;
		this.type = type;
		this.value = value;
	}

	public PdfEvent(EventSource source, int type, int value, Object data) {
		this.source = source;
		this.type = type;
		this.value = value;
		this.data = data;
	}

	/**
	 * Null unless the four-argument constructor was used.
	 */
	public Object getData() {
		return data;
	}

	public int getType() {
		return type;
	}

	public EventSource getSource() {
		return source;
	}

	public int getValue() {
		return value;
	}

	/**
	 * For the events a document and its pages fire, the value is the index of the page
	 * concerned, -1 when the event is not tied to one page.
	 */
	public int getPageIndex() {
		return value;
	}
}
