/*
 * Content item that carries a title string and an integer index.
 */
package com.solvalio.layout.attr;

public interface SectionItem extends Content
{
    String getTitle();
    
    int getIndex();
}
