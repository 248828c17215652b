package com.solvalio.ocr.edit.content;

/**
 * A shading painted with the sh operator.
 */
public interface ShadingData extends ContentObject {
}
