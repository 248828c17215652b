package com.solvalio.pdf;

/**
 * A watermark set on a document.
 */
public interface IWatermark {
}
