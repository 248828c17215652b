package com.solvalio.layout.attr;

/**
 * Marker interface for document content objects
 *
 */
public interface Content
{

}
