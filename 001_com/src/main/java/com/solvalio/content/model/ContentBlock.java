package com.solvalio.content.model;

import com.solvalio.ocr.edit.content.ContentItem;

import java.util.List;

/**
 * A block of page content selected for editing: the page objects (text runs, images, paths) it
 * is made of.
 */
public interface ContentBlock {

	public List<ContentItem> getPageObjects();
}
