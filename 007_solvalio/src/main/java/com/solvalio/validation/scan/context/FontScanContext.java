package com.solvalio.validation.scan.context;

/**
 * One font met while a document is scanned, as the font checks are given it.
 */
public class FontScanContext {
}
