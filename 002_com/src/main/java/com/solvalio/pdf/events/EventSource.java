package com.solvalio.pdf.events;

/**
 * An object that fires PdfEvents; a PdfEvent names it as its source.
 */
public interface EventSource {
}
