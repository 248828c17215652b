package com.solvalio.pdf.objects;

/**
 * A PDF object as wrapped by an IndirectObjectStore.
 */
public interface BaseObject {
}
