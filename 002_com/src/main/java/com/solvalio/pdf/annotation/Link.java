package com.solvalio.pdf.annotation;

/**
 * A link annotation: an area of a page that leads to a destination or runs actions.
 */
public interface Link {
}
