package com.solvalio.pdf.annotations;

/**
 * A leader line: a line with leader lines at its ends and an optional caption.
 */
public interface LeaderLineAnnotation {
}
