package com.solvalio.pdf.base;

/**
 * A value kept in a document's named cache (CrossRefTable.getCache), stored under its name.
 */
public class CacheEntry {
}
