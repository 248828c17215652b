package com.solvalio.pdf;

/**
 * A layer as the viewer and the document show it: one optional content group with a name, a
 * current visibility, a default state (1 on, 0 off) and a lock. Subclasses keep the layer's PDF
 * dictionary and tell registered listeners of visibility and property changes.
 */
public abstract class Layer {

	public abstract String getName();

	public abstract boolean isVisible();

	public abstract void setVisible(boolean visible);

	public abstract int getDefaultState();

	public abstract void setDefaultState(int defaultState);

	public abstract boolean isLocked();

	public abstract void setLocked(boolean locked);

	public abstract void addLayerListener(LayerListener listener);

	public abstract void removeLayerListener(LayerListener listener);
}
