/*
 * Defines attribute keys that tag text spans as hyperlinks or bookmarks inside
 * AttributedCharacterIterator attribute maps.
 */
package com.solvalio.k.attributes;

import java.text.AttributedCharacterIterator;

public class DocumentAttribute extends AttributedCharacterIterator.Attribute {
	private static final long serialVersion = 1L;

	public static final DocumentAttribute HYPERLINK = new DocumentAttribute("HyperlinkAttribute");
	public static final DocumentAttribute BOOKMARK	= new DocumentAttribute("BookmarkAttribute");

	/**
	 * Protected so subclasses can define further keys; each name is passed to the JDK Attribute
	 * base.
	 */
	protected DocumentAttribute(String name) {
		super(name);
	}
}
