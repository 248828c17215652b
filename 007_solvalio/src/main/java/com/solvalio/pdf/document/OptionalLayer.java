/*
 * Keeps the in-memory state of one optional content layer and tells registered LayerListeners
 * about changes. That state is the name, the current visibility, the default state and the lock,
 * tied to the PDF dictionary the layer came from. Name and usage changes are also written into
 * that dictionary, while visibility, default state and lock live only in this object. Layers that
 * share a group vector act like radio buttons when one of them is switched on.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.logging.Logger;

import java.util.HashSet;
import java.util.Vector;

public class OptionalLayer extends Layer {
	private PdfReference dictionary;
	private String name;
	private boolean visible;
	private Vector<OptionalLayer> group;
	private boolean defaultVisible;
	private boolean locked = false;
	private HashSet<LayerListener> listeners;

	/**
	 * A callback that notifyListeners applies once to each listener, so each kind of event is
	 * written as one small action.
	 */
	interface LayerAction {
		void perform(LayerListener l);
	}

	/**
	 * A default state of 1 means visible and any other value means hidden; the current visibility
	 * starts equal to the default.
	 */
	public OptionalLayer(PdfReference dictionary, String name, int defaultState, boolean locked) {
		this.name = name;
		this.defaultVisible = (defaultState == 1);
		this.visible = (defaultState == 1);
		this.dictionary = dictionary;
		this.locked = locked;
	}

	public PdfReference getDictionary() {
		return dictionary;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Updates the field, writes the new name into the dictionary, then tells listeners that a
	 * property changed.
	 */
	public void setName(String name) {
		this.name = name;
		writeNameToDictionary(name);
		notifyPropertyChanged();
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Does nothing and notifies no one when the value is unchanged. Turning a grouped layer on
	 * clears the visible field of every other member directly, so only this layer's listeners hear
	 * of it. Turning a layer off leaves the others as they are.
	 */
	public void setVisible(final boolean b) {
		if (visible != b) {
			visible = b;

			// layers in the same group are mutually exclusive
			if (b && group != null) {
				for (int i = 0; i < group.size(); i++)
					if (group.get(i) != this)
						((OptionalLayer) group.get(i)).visible = false;
			}

			notifyListeners(new LayerAction() {
				public void perform(LayerListener l) { l.stateChanged(OptionalLayer.this, b); }
			});
		}
	}

	public void setGroup(Vector<OptionalLayer> group) {
		this.group = group;
	}

	/**
	 * The set is created on first use. Adding the same listener twice keeps one entry, and the
	 * order of notification is not fixed.
	 */
	public void addLayerListener(LayerListener listener) {
		if (listeners == null) {
			listeners = new HashSet<LayerListener>();
		}
		listeners.add(listener);
	}

	public void removeLayerListener(LayerListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Failures while resolving or writing are logged and swallowed, so setName still updates the
	 * field and notifies listeners.
	 */
	private void writeNameToDictionary(String name) {
		try {
			PdfObject o = dictionary.resolve();
			if (o != null && o instanceof PdfDictionary) {
				PdfDictionary oc = (PdfDictionary) o;
				PdfString ocname = new PdfString(name);
				oc.put("Name", ocname); //$NON-NLS-1$
			}
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Keeps an existing Usage dictionary and replaces only its Print entry with a PrintState of ON
	 * or OFF. Nothing happens when the reference does not resolve to a dictionary.
	 */
	public void setPrintState(boolean b) throws PDFException {
		PdfObject o = dictionary.resolve();
		if (o instanceof PdfDictionary) {
			PdfDictionary ps = new PdfDictionary();
			PdfName stateName = b ? new PdfName("ON") : new PdfName("OFF"); //$NON-NLS-1$ //$NON-NLS-2$
			ps.put("PrintState", stateName); //$NON-NLS-1$
			PdfDictionary usage = (PdfDictionary) ((PdfDictionary) o).get("Usage"); //$NON-NLS-1$
			if (usage == null) {
				usage = new PdfDictionary();
				((PdfDictionary) o).put("Usage", usage);
			}
			usage.put("Print", ps); //$NON-NLS-1$
		}
	}

	/**
	 * Unlike setPrintState, this replaces the whole Usage dictionary, so any other usage entries
	 * are dropped.
	 */
	public void setUsageState(boolean bView, boolean bPrint) throws PDFException {
		PdfObject o = dictionary.resolve();
		if (o != null && o instanceof PdfDictionary) {
			PdfDictionary vs = new PdfDictionary();
			PdfName stateName = bView ? new PdfName("ON") : new PdfName("OFF"); //$NON-NLS-1$ //$NON-NLS-2$
			vs.put("ViewState", stateName); //$NON-NLS-1$
			PdfDictionary ps = new PdfDictionary();
			stateName = bPrint ? new PdfName("ON") : new PdfName("OFF"); //$NON-NLS-1$ //$NON-NLS-2$
			ps.put("PrintState", stateName); //$NON-NLS-1$
			PdfDictionary usage = new PdfDictionary();
			usage.put("Print", ps); //$NON-NLS-1$
			usage.put("View", vs); //$NON-NLS-1$
			((PdfDictionary) o).put("Usage", usage); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true whenever the state cannot be read: an unresolvable or non-dictionary object, a
	 * missing Usage entry, or a PDFException, which is logged.
	 */
	public boolean isUsageEnabled(String event) {
		try {
			PdfObject o = dictionary.resolve();
			if (o == null || !(o instanceof PdfDictionary)) {
				return true;
			}

			PdfObject usageObj = ((PdfDictionary) o).get("Usage"); //$NON-NLS-1$
			if (usageObj == null || !(usageObj instanceof PdfDictionary)) {
				return true;
			}

			PdfDictionary usage = (PdfDictionary) usageObj;
			return readUsageState(usage, event);
		} catch (PDFException e) {
			Logger.log(e);
			return true;
		}
	}

	/**
	 * Reads the event's dictionary, then the key made by appending State; for event Print that is
	 * Usage/Print/PrintState. ON gives true, OFF gives false, and anything else, including
	 * absence, gives true.
	 */
	public static boolean readUsageState(PdfDictionary usage, String event) throws PDFException {
		PdfObject epobj = usage.get(event);
		if (epobj != null && epobj instanceof PdfDictionary) {
			PdfDictionary ep = (PdfDictionary) epobj;
			PdfObject estate = ep.get(event + "State"); //$NON-NLS-1$
			if (estate != null && estate instanceof PdfName) {
				if (estate.nameEquals("ON")) { //$NON-NLS-1$
					return true;
				} else if (estate.nameEquals("OFF")) { //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Like readUsageState for View, but returns the name itself, or null when the state is missing
	 * or neither ON nor OFF, so callers can tell "not set" apart.
	 */
	public static String readViewState(PdfDictionary usage) throws PDFException {
		PdfObject epobj = usage.get("View"); //$NON-NLS-1$
		if (epobj != null && epobj instanceof PdfDictionary) {
			PdfDictionary ep = (PdfDictionary) epobj;
			PdfObject estate = ep.get("ViewState"); //$NON-NLS-1$
			if (estate != null && estate instanceof PdfName) {
				if (estate.nameEquals("ON")) { //$NON-NLS-1$
					return "ON"; //$NON-NLS-1$
				} else if (estate.nameEquals("OFF")) { //$NON-NLS-1$
					return "OFF"; //$NON-NLS-1$
				}
			}
		}
		return null;
	}


	/**
	 * Changes only the default; the current visibility is left as it is.
	 */
	@Override
	public void setDefaultState(int defaultState) {
		defaultVisible = (defaultState == 1);
		notifyPropertyChanged();
	}

	/**
	 * Reads back only as 1 or 0, so a default state of 2 that was passed in returns 0.
	 */
	@Override
	public int getDefaultState() {
		return defaultVisible ? 1 : 0;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean b) {
		locked = b;
		notifyPropertyChanged();
	}

	private void notifyListeners(LayerAction a) {
		if (listeners != null) {
			for (LayerListener listener : listeners) {
				a.perform(listener);
			}
		}
	}

	private void notifyPropertyChanged() {
		notifyListeners(new LayerAction() {
			public void perform(LayerListener l) { l.propertyChanged(OptionalLayer.this); }
		});
	}
}
