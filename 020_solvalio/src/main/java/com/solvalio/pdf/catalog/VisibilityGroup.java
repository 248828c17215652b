/*
 * Decides whether content tied to one or more optional content layers is visible, printable,
 * exportable or viewable. A group is built either around a single Layer or from a PDF dictionary
 * that is either a membership dictionary (Type OCMD), listing groups under ocgs with a policy
 * under p, or a single group resolved through the OptionalContentManager. isVisible combines the
 * layer states according to the policy, while the usage checks ignore it. Listeners are passed on
 * to every layer, and getOCGObject gives back the layer references for writing.
 */
package com.solvalio.pdf.catalog;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.layers.model.OptionalContentManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Iterator;
import java.util.Vector;

public class VisibilityGroup {
	/**
	 * The usage checks, getOCGObject and containsLayer cast each entry to OptionalContentLayer, so
	 * a group built from another Layer type throws ClassCastException in those methods.
	 */
	private Vector<Layer> layers;

	private static final int ALL_ON = 1;
	private static final int ANY_ON = 2;
	private static final int ANY_OFF = 3;
	private static final int ALL_OFF = 4;

	/**
	 * Stays ANY_ON when p is absent or holds a value not matched below.
	 */
	private int mode = ANY_ON;

	public VisibilityGroup(Layer layer) {
		layers = new Vector<Layer>();
		mode = ANY_ON;
		layers.add(layer);
	}

	public VisibilityGroup(PdfDictionary layer, OptionalContentManager optionalContents) throws PDFException {
		layers = new Vector<Layer>();
		mode = ANY_ON;

		PdfName type = (PdfName) layer.get("Type"); //$NON-NLS-1$
		if (type != null && type.matches("OCMD")) { //$NON-NLS-1$
			PdfObject obj = layer.get("ocgs"); //$NON-NLS-1$

			if (obj != null) {
				if (obj instanceof PdfArray) {
					PdfArray array = (PdfArray) obj;

					for (int i = 0; i < array.size(); i++) {
						// Array entries that the manager cannot resolve (null) are dropped, so the
						// group may end up smaller than the array.
						OptionalContentLayer lay = optionalContents.getLayer((PdfDictionary) array.get(i));
						if (lay != null) {
							layers.add(lay);
						}
					}
				} else if (obj instanceof PdfDictionary) {
					OptionalContentLayer lay = optionalContents.getLayer((PdfDictionary) obj);
					layers.add(lay);
				}
			}

			PdfName ppp = (PdfName) layer.get("p"); //$NON-NLS-1$

			if (ppp != null) {
				if (ppp.matches("AnyOn")) { //$NON-NLS-1$
					mode = ANY_ON;
				} else if (ppp.matches("AnyOff")) { //$NON-NLS-1$
					mode = ANY_OFF;
				} else if (ppp.matches("AllOff")) { //$NON-NLS-1$
					mode = ALL_OFF;
				} else if (ppp.matches("AllOn")) { //$NON-NLS-1$
					mode = ALL_ON;
				}
			}

		} else {
			OptionalContentLayer lay = optionalContents.getLayer(layer);
			layers.add(lay);
		}
	}

	/**
	 * An empty group counts as visible. With one visible and one hidden layer, ANY_ON and ANY_OFF
	 * both give true, while ALL_ON and ALL_OFF both give false.
	 */
	public boolean isVisible() {
		if (layers.size() == 0) {
			return true;
		}

		if (mode == ALL_ON) {
			for (int i = 0; i < layers.size(); i++) {
				Layer lay = layers.get(i);
				if (!lay.isVisible()) {
					return false;
				}
			}

			return true;
		} else if (mode == ALL_OFF) {
			for (int i = 0; i < layers.size(); i++) {
				Layer lay = layers.get(i);
				if (lay.isVisible()) {
					return false;
				}
			}

			return true;
		} else if (mode == ANY_ON) {
			for (int i = 0; i < layers.size(); i++) {
				Layer lay = layers.get(i);
				if (lay.isVisible()) {
					return true;
				}
			}

			return false;
		} else if (mode == ANY_OFF) {
			for (int i = 0; i < layers.size(); i++) {
				Layer lay = layers.get(i);
				if (!lay.isVisible()) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}

	}

	/**
	 * Every layer must allow printing: NEVER blocks, and WHEN_VISIBLE blocks while that layer is
	 * hidden. The mode is ignored, an empty group passes, and every layer must be an
	 * OptionalContentLayer. isExportable and isViewable follow the same rule.
	 */
	public boolean isPrintable() {
		Iterator<Layer> it = layers.iterator();
		while (it.hasNext()) {
			OptionalContentLayer lay = (OptionalContentLayer) it.next();
			OptionalContentLayer.UsagePolicy pstate = lay.getPrintUsage();
			if (pstate == OptionalContentLayer.UsagePolicy.NEVER
					|| (pstate == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !lay.isVisible())) {
				return false;
			}
		}

		return true;
	}

	public boolean isExportable() {
		Iterator<Layer> it = layers.iterator();
		while (it.hasNext()) {
			OptionalContentLayer lay = (OptionalContentLayer) it.next();
			OptionalContentLayer.UsagePolicy pstate = lay.getExportUsage();
			if (pstate == OptionalContentLayer.UsagePolicy.NEVER
					|| (pstate == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !lay.isVisible())) {
				return false;
			}
		}

		return true;
	}

	public boolean isViewable() {
		Iterator<Layer> it = layers.iterator();
		while (it.hasNext()) {
			OptionalContentLayer lay = (OptionalContentLayer) it.next();
			OptionalContentLayer.UsagePolicy pstate = lay.getViewUsage();
			if (pstate == OptionalContentLayer.UsagePolicy.NEVER
					|| (pstate == OptionalContentLayer.UsagePolicy.WHEN_VISIBLE && !lay.isVisible())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Registers the listener on every layer, so it hears about each layer separately;
	 * removeListener must be passed the same listener to undo this on all of them.
	 */
	public void addListener(LayerListener listener) {
		for (int i = 0; i < layers.size(); i++) {
			Layer lay = layers.get(i);
			lay.addLayerListener(listener);
		}
	}

	public void removeListener(LayerListener listener) {
		for (int i = 0; i < layers.size(); i++) {
			Layer lay = layers.get(i);
			lay.removeLayerListener(listener);
		}
	}

	/**
	 * Gives null for an empty group, a bare reference for one layer and an array of references for
	 * several. The visibility mode is not part of the result, so writing it back loses any policy
	 * other than the default.
	 */
	public PdfObject getOCGObject() {
		if (layers.size() < 1) {
			return null;
		} else if (layers.size() == 1) {
			return ((OptionalContentLayer) layers.get(0)).getReference();
		} else {
			PdfArray array = new PdfArray();
			for (int i = 0; i < layers.size(); i++) {
				OptionalContentLayer layer = (OptionalContentLayer) layers.get(i);
				array.add(layer.getReference());
			}
			return array;
		}
	}

	/**
	 * Layers are matched by equal getReference values, not by object identity.
	 */
	public boolean containsLayer(OptionalContentLayer layer) {
		for (int i = 0; i < layers.size(); i++) {
			Layer lay = layers.get(i);

			if (layer.getReference().equals(((OptionalContentLayer) lay).getReference())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the layer only for a one-layer group under the default ANY_ON, where the group's
	 * visibility is exactly that layer's; a one-layer group with AllOff gives null.
	 */
	public Layer getSingleLayer() {
		if (layers.size() == 1 && mode == ANY_ON) {
			return layers.get(0);
		}
		return null;
	}
}
