package com.solvalio.content.event;

/**
 * Told when the page content selected for editing changes: the selected objects (text blocks,
 * images, paths) or the selected text.
 */
public interface ContentSelectionListener {

	public void objectSelectionChanged();

	public void textSelectionChanged();
}
