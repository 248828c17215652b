/*
 * Annotation that carries a target string and an integer index.
 */
package com.solvalio.k.attributes;

public interface Reference extends Annotatable {
	String getTarget();
	
	int getIndex();
}
