package com.solvalio.pdf.action;

/**
 * The view an annotation's editor component is created in and placed on.
 */
public interface EditorContext {
}
