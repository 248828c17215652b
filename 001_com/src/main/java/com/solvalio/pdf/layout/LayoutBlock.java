package com.solvalio.pdf.layout;

/**
 * A merger that registers no rules of its own.
 */
public class LayoutBlock extends MergerBase {
}
