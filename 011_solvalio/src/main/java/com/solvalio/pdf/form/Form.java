package com.solvalio.pdf.form;

/**
 * The interactive form of a document.
 */
public interface Form {
}
