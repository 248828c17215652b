package com.solvalio.preflight.events;

import com.solvalio.pdf.PDFException;

/**
 * Handles the events of one type during a preflight run.
 */
public interface Listener {

	void handle(Event evt) throws PDFException;

	/**
	 * @return the type of event this listener handles.
	 */
	Class<? extends Event> getEventType();
}
