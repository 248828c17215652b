package com.solvalio.pdf.annotation;

/**
 * A rubber stamp annotation: a standard or custom label, an image or an appearance stream put on a
 * page.
 */
public interface Stamp {
}
