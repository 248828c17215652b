package com.solvalio.layout.attr;

/**
 * Marker interface for content items that may have annotations
 *
 */
public interface Annotatable extends Content
{

}
