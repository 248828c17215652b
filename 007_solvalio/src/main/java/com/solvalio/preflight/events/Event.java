package com.solvalio.preflight.events;

/**
 * Something a preflight run reports to its listeners.
 */
public class Event {
}
