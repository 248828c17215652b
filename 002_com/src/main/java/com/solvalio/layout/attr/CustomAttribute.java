package com.solvalio.layout.attr;

import java.text.AttributedCharacterIterator;

/**
 * Attributed Character Iterator properties for layout
 *
 */
public class CustomAttribute extends AttributedCharacterIterator.Attribute
{
    private static final long serialVersionUID = 1L;

    /**
     * Attributes compare by identity. Use the constants below as keys, never new instances with
     * the same name.
     */
    protected CustomAttribute(String name)
    {
        super(name);
    }
    
    /** The attribute whose value is a LinkInfo instance. */
    public static final CustomAttribute HYPERLINK = new CustomAttribute("HyperlinkAttribute");
    
    /**
     * The attribute whose value is a List of Bookmark instances
     */
    public static final CustomAttribute BOOKMARK = new CustomAttribute("BookmarkAttribute");

}
