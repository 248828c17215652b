/*
 * Decides whether a piece of content is shown, printed or exported, based on one optional content
 * layer or on a membership dictionary that combines several layers under a visibility policy.
 * Layers are resolved through the LayerManager at construction and kept in order. isVisible
 * combines the layers' current visibility by the policy. The print, view and export checks ignore
 * the policy and require every layer's usage setting to allow the action. Listeners added through
 * addAnnotation are registered on each layer.
 */
package com.solvalio.document.structure;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font.LayerManager;

import java.util.Vector;

public class OptionalContent {

	private Vector<Layer> layers;
	/**
	 * Policy codes. ANY_ON is the default, used both for a single layer and when a membership
	 * dictionary gives no recognised p value.
	 */
	private static final int ALL_ON = 1;
	private static final int ANY_ON = 2;
	private static final int ANY_OFF = 3;
	private static final int ALL_OFF = 4;

	private int policy = ANY_ON;

	public OptionalContent(Layer singleLayer) {
		layers = new Vector<Layer>();
		policy = ANY_ON;
		layers.add(singleLayer);
	}

	/**
	 * A dictionary typed OCMD is read as a membership: ocgs may be an array of layers or a single
	 * layer, and p selects the policy. Any other dictionary is taken to be a layer itself and
	 * resolved directly.
	 */
	public OptionalContent(PdfDictionary ocmdObject, LayerManager resourcesTree) throws PDFException {
		layers = new Vector<Layer>();
		policy = ANY_ON;

		PdfName mdType = (PdfName)ocmdObject.get("Type");

		if (mdType != null && mdType.matches("OCMD")) {

			PdfObject obj = ocmdObject.get("ocgs");
			if (obj != null) {
				if (obj instanceof PdfArray) {
					PdfArray lyrs = (PdfArray)obj;
					for (int i = 0; i < lyrs.size(); i++) {
						// In the array form, layers the manager cannot resolve are skipped.
						OptionalContentLayer layer = resourcesTree
								.getOrReadLayer((PdfDictionary)lyrs.get(i));
						if (layer != null) {
							layers.add(layer);
						}
					}
				} else if (obj instanceof PdfDictionary) {
					OptionalContentLayer layer = resourcesTree
							.getOrReadLayer((PdfDictionary)obj);
					layers.add(layer);
				}
			}

			PdfName policyObject = (PdfName)ocmdObject.get("p");
			if (policyObject != null) {
				if (policyObject.matches("AnyOn")) {
					policy = ANY_ON;
				} else if (policyObject.matches("AnyOff")) {
					policy = ANY_OFF;
				} else if (policyObject.matches("AllOff")) {
					policy = ALL_OFF;
				} else if (policyObject.matches("AllOn")) {
					policy = ALL_ON;
				}
			}

		} else {
			OptionalContentLayer layer = resourcesTree.getOrReadLayer(ocmdObject);
			layers.add(layer);
		}
	}

	/**
	 * No layers means visible. Otherwise, e.g. with layers [visible, hidden], ALL_ON gives false,
	 * ANY_ON true, ANY_OFF true and ALL_OFF false.
	 */
	public boolean isVisible() {
		if (layers.size() == 0)
			return true;
		if (policy == ALL_ON) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i).isVisible() == false)
					return false;
			}
			return true;
		} else if (policy == ALL_OFF) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i).isVisible() == true)
					return false;
			}
			return true;
		} else if (policy == ANY_ON) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i).isVisible() == true)
					return true;
			}
			return false;
		} else if (policy == ANY_OFF) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i).isVisible() == false)
					return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Every layer must allow printing: NEVER, or WHEN_VISIBLE on a hidden layer, blocks it. The
	 * policy is not consulted, and every layer must be an OptionalContentLayer.
	 */
	public boolean isPrintVisible() {
		for (Layer layer : layers) {
			OptionalContentLayer.UsagePolicy state = ((OptionalContentLayer)layer).getPrintUsage();
			if (state == OptionalContentLayer.UsagePolicy.NEVER || (state == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !((OptionalContentLayer)layer).isVisible())) return false;
		}
		return true;
	}
	
	/**
	 * Same rule as isPrintVisible, applied to view usage; an empty layer list counts as viewable.
	 */
	public boolean isViewable() {
		for (Layer layer : layers) {
			OptionalContentLayer.UsagePolicy state = ((OptionalContentLayer)layer).getViewUsage();
			if (state == OptionalContentLayer.UsagePolicy.NEVER || (state == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !((OptionalContentLayer)layer).isVisible())) return false;
		}
		return true;
	}
	
	/**
	 * Export counterpart of the print and view checks, again casting each layer to
	 * OptionalContentLayer.
	 */
	public boolean isExportVisible() {
		for (Layer layer : layers) {
			OptionalContentLayer.UsagePolicy state = ((OptionalContentLayer)layer).getExportUsage();
			if (state == OptionalContentLayer.UsagePolicy.NEVER
					|| (state == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !((OptionalContentLayer)layer).isVisible()))
				return false;
		}
		return true;
	}

	/**
	 * Registers the listener on every layer so it hears changes to any of them; removeAnnotation
	 * undoes this layer by layer.
	 */
	public void addAnnotation(LayerListener layerListener) {
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).addLayerListener(layerListener);
		}
	}

	public void removeAnnotation(LayerListener layerListener) {
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).removeLayerListener(layerListener);
		}
	}

	/**
	 * Rebuilds only the layer part: null for no layers, the sole layer's reference for one,
	 * otherwise an array of references in layer order. The policy is not written out.
	 */
	public PdfObject getObject() {
		PdfObject pdfObject = null;
		if (layers.size() < 1)
			return null;
		else if (layers.size() == 1) {
			return ((OptionalContentLayer)layers.get(0)).getReference();
		} else {
			PdfArray tmpPdfObject = new PdfArray();
			for (int i = 0; i < layers.size(); i++) {
				tmpPdfObject.add(((OptionalContentLayer)layers.get(i)).getReference());
			}
			pdfObject = tmpPdfObject;
		}
		return pdfObject;
	}

	/**
	 * Layers are compared by their references using equals, not by object identity.
	 */
	public boolean containsGroup(OptionalContentLayer layer) {
		for (int i = 0; i < layers.size(); i++) {
			OptionalContentLayer sLayer = (OptionalContentLayer) layers.get(i);
			if (layer.getReference().equals(sLayer.getReference())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the layer only for exactly one layer under ANY_ON. A one-layer membership with any
	 * other policy, or a list with several layers, gives null.
	 */
	public Layer getSingleLayer() {
		if (layers.size() == 1 && policy == ANY_ON) {
			return layers.get(0);
		}
		return null;
	}
}
