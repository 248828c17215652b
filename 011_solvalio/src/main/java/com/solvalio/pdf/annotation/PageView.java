package com.solvalio.pdf.annotation;

/**
 * The viewer's view of a page, as an annotation reaches it through its component.
 */
public interface PageView {
}
