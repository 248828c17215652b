package com.solvalio.layout;

/**
 * Marker interface
 */
public interface LayoutMarker {	
	
	
}
