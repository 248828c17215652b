package com.solvalio.pdf.font;

/**
 * The document's render context, which resolves the colours, fonts and resources of its pages.
 * Page-tree entries and font references are given it so that they belong to one document; they
 * call none of its members.
 */
public interface ColorResolver {
}
