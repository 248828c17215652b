/*
 * Marker interface with no members, the common supertype of annotation types.
 */
package com.solvalio.k.attributes;

public interface Annotatable {
}
