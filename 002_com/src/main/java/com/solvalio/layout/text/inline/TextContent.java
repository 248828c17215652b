/*
 * Named value holding one string, given at construction and returned unchanged by getValue.
 */
package com.solvalio.layout.text.inline;

import com.solvalio.layout.render.content.item.NamedValue;

public class TextContent implements NamedValue
{
    String value;
    
    public TextContent(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return this.value;
    }
}
