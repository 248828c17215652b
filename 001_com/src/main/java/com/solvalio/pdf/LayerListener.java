package com.solvalio.pdf;

/**
 * Hears a layer's changes: its visibility, or another of its properties (name, lock, usage).
 */
public interface LayerListener {

	void stateChanged(Layer layer, boolean visible);

	void propertyChanged(Layer layer);
}
