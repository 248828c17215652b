package com.solvalio.contentedit.items;

/**
 * A content item that lets the mouse through to what lies beneath it.
 */
public interface PassThroughItem {
}
