/*
 * Annotatable content that exposes a link target URL and an external flag.
 */
package com.solvalio.layout.attr;

public interface LinkInfo extends Annotatable
{
    public String getUrl();
    
    public boolean isExternal();
}
