package com.solvalio.parser;

/**
 * Receives the problems a parser finds in the objects it reads; handed to each {@link ObjectListener}
 * with the object.
 */
public interface ErrorReporter {
}
