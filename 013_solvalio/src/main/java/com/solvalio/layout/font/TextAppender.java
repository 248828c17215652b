/*
 * Declares a single method that appends to a caller-supplied StringBuilder.
 */
package com.solvalio.layout.font;

public interface TextAppender {
	public void appendTo(StringBuilder sb);
}
