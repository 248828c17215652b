package com.solvalio.pdf.xfa.text;

/**
 * An annotation that follows the page's rotation by itself, so a copy kept of it is not turned.
 */
public interface SelfRotatingAnnotation {
}
