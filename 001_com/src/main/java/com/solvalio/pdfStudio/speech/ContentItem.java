package com.solvalio.pdfStudio.speech;

/**
 * Marks leaf nodes, such as ObjectRefNode, that throw on any child insertion or move.
 */
public interface ContentItem {

    // Empty marker interface for nodes that are content items

}
