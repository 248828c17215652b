package com.solvalio.pdf.fields;

/**
 * An object on a page that the viewer's selection can hold (a field widget in form design).
 */
public interface Selectable {
}
