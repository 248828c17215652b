package com.solvalio.pdf.layout;

/**
 * An element that joins a block element to the element beside it, such as the line from a
 * callout to its box.
 */
public interface Connector extends LayoutElement {
}
