/*
 * Marker interface: a LayoutElement subtype that declares no members of its own.
 */
package com.solvalio.pdf.layout;

public interface Separator extends LayoutElement {
}
