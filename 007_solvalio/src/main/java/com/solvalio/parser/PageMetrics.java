package com.solvalio.parser;

import com.solvalio.engine.content.PageSize;
import com.solvalio.pdf.PDFException;

/**
 * An interface for fetching metrics of a page
 */
public interface PageMetrics {

    String getLocation();

    int getPageIndex();

    /**
     * The only metric here that may throw PDFException.
     */
    double getRotation() throws PDFException;

    PageSize getPageSize();
}
