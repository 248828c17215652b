package com.solvalio.engine.content;

/**
 * The size of a page, as a {@link com.solvalio.parser.PageMetrics} reports it.
 */
public class PageSize {
}
