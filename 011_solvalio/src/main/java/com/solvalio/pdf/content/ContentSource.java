package com.solvalio.pdf.content;

/**
 * The document-level source that page content and annotations take their shared resources from.
 */
public interface ContentSource {
}
