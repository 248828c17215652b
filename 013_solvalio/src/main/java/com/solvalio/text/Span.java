package com.solvalio.text;

/**
 * A stretch of a laid out line that a box can be adjusted to; boxes that take no part in the
 * adjustment ignore it.
 */
public class Span {
}
