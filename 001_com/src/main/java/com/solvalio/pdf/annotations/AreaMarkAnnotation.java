package com.solvalio.pdf.annotations;

/**
 * A mark over an area of the page, outlined or filled.
 */
public interface AreaMarkAnnotation {
}
