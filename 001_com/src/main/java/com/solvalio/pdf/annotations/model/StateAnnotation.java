package com.solvalio.pdf.annotations.model;

/**
 * A reply that records a state (such as Accepted or Marked) of the annotation it replies to.
 */
public interface StateAnnotation {

	String getState();
}
