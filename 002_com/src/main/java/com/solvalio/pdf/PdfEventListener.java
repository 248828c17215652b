package com.solvalio.pdf;

/**
 * One callback serves all event types. Implementations branch on event.getType().
 */
public interface PdfEventListener {

	/**
	 * Called for a variety of events firing from event sources.
	 * @param event the Event.
	 */
	public abstract void onEvent(PdfEvent event);
}
