package com.solvalio.layout;

/**
 * One laid-out line of text.
 */
public interface LayoutLine {
}
