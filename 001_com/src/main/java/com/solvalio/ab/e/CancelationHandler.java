package com.solvalio.ab.e;

/**
 * Stops a running preflight; handed to the run's notifier.
 */
public interface CancelationHandler {
}
