/*
 * Marker sub-interface of Annotatable; it adds no members.
 */
package com.solvalio.k.attributes;

public interface Markable extends Annotatable {
}
