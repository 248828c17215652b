package com.solvalio.core.destinations;

import com.solvalio.pdf.font.LayerManager;

/**
 * The state shared by the objects loaded from one document (annotations, form fields, page
 * content): the document's optional content layers. An instance made without a layer manager
 * serves loads that do not touch layers, such as annotations imported from FDF.
 */
public class ObjectCache {

	private LayerManager layers;

	public ObjectCache() {
	}

	public ObjectCache(LayerManager layers) {
		this.layers = layers;
	}

	/**
	 * The document's layers, which the actions read with the objects resolve their optional
	 * content against. Null when the context was made without them.
	 */
	public LayerManager getLayers() {
		return layers;
	}
}
