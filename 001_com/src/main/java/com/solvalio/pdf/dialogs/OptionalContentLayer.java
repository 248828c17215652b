package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The OptionalContentLayer provides a couple methods on top of the basic optional content layer, 
 * such as listener events and usage policies.
 *
 */
public class OptionalContentLayer extends Layer {
	private PdfReference optionalContent; // the reference to this OCG
	private boolean visible; // true if visible, false otherwise
	private boolean defaultVisible; // true if the default state is on
	private String name; // name of the OCG layer
	private Vector<OptionalContentLayer> siblings; // contains all the layers that belong to the layer group this one belongs to
	private boolean locked = false;

	interface ListenerNotifier {
		void notifyListener(LayerListener ll);
	}
	
	/**
	 * Only vis == 1 means on. It sets both the current and the default visibility.
	 */
	public OptionalContentLayer(PdfReference ocgObject, String name, int vis, boolean locked) {
		this.name = name;
		defaultVisible = (vis == 1);
		visible = (vis == 1);
		optionalContent = ocgObject;
		this.locked = locked;
	}
	
	/**
	 * Retrieve the pdf object for this OCG.
	 */
	public PdfReference getReference() {
		return optionalContent;
	}

	/**
	 * Retrieve the name of the OCG
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * Set the name of the OCG
	 * @param name	The new name of the OCG
	 */
	public void setName(String name) {
		this.name = name;
		// The field is updated first and dictionary failures are only logged, so listeners are
		// notified even if the PDF Name was not written.
		try {
			PdfObject ocgo = optionalContent.resolve();
			if (ocgo instanceof PdfDictionary) {
				((PdfDictionary) ocgo).put("Name", new PdfString(name)); //$NON-NLS-1$
			}
		} catch (Throwable e) {
			Logger.logException(e);
		}
		notifyPropertyChanged();
	}

	/**
	 * Check if the OCG is visible
	 * @return	True if visible, false otherwise
	 */
	public boolean isVisible() {
		return visible;
	}

	/** 
	 * Set whether the OCG should be visible
	 * @param vis	True to show the OCG, false otherwise
	 */
	public void setVisible(boolean vis) {
		if (visible != vis) {
			visible = vis;

			// Showing this layer hides its siblings by field write, so sibling listeners are not
			// notified. Hiding it shows no other layer.
			if (visible && siblings != null) {
				for (int i = 0; i < siblings.size(); i++) {
					if (siblings.get(i) != this) {
						siblings.get(i).visible = false;
					}
				}
			}
			
			// Listeners hear only real changes, since equal values return early.
			final boolean value = vis;
			notifyListeners(new ListenerNotifier() {

				public void notifyListener(LayerListener ll) {
					ll.stateChanged(OptionalContentLayer.this, value);
				}
				
			});
		}
	}

	/**
	 * Set the sibling OCG objects. These are OCGs in the same group as this OCG; 
	 * showing this OCG hides them.
	 */
	public void setSiblings(Vector<OptionalContentLayer> v) {
		siblings = v;
	}
	
	private HashSet<LayerListener> listeners;
	
	/**
	 * Add a listener to the OptionalContentLayer object.  This is lazy. This will not create a set until the first addition.
	 * 
	 * @param ll the listener to add
	 */
	public void addLayerListener(LayerListener ll) {
		// A HashSet notifies a listener added twice only once, in no fixed order.
		if (listeners == null) {
			listeners = new HashSet<LayerListener>();
		}
		
		listeners.add(ll);
	}

	/**
	 * Remove a listener from the OptionalContentLayer object.
	 * 
	 * @param ll the listener to remove
	 */
	public void removeLayerListener (LayerListener ll) {
		if (listeners != null) {
			listeners.remove(ll);
		}
	}
	
	public enum UsagePolicy {ALWAYS, NEVER, WHEN_VISIBLE};
	
	public UsagePolicy getViewUsage() {
		return getUsagePolicy("View");
	}
	
	public UsagePolicy getPrintUsage() {
		return getUsagePolicy("Print");
	}
	
	public UsagePolicy getExportUsage() {
		return getUsagePolicy("Export");
	}
	
	/**
	 * Reads Usage/<type>/<type>State, e.g. Usage/View/ViewState. A missing entry, another name or
	 * a PDFException all give WHEN_VISIBLE.
	 */
	private UsagePolicy getUsagePolicy(String type) {
		try {
			PdfObject ocg = optionalContent.resolve();
			if (ocg instanceof PdfDictionary) {
				PdfObject oUsage = ((PdfDictionary) ocg).get("Usage");
				if (oUsage instanceof PdfDictionary) {
					PdfObject oState = ((PdfDictionary) oUsage).get(type);
					if (oState instanceof PdfDictionary) {
						PdfObject oOn = ((PdfDictionary) oState).get(type + "State");
						if (oOn instanceof PdfName) {
							if (oOn.nameEquals("ON")) {
								return UsagePolicy.ALWAYS;
							} else if (oOn.nameEquals("OFF")) {
								return UsagePolicy.NEVER;
							}
						}
					}
				}
			}
		} catch (PDFException x) {
			Logger.logException(x);
		} 
		return UsagePolicy.WHEN_VISIBLE;
	}
	
	public void setViewUsage(UsagePolicy vup) throws PDFException {
		setUsagePolicy(vup, "View");
	}
	
	public void setPrintUsage(UsagePolicy pup) throws PDFException {
		setUsagePolicy(pup, "Print");
	}
	
	public void setExportUsage(UsagePolicy pup) throws PDFException {
		setUsagePolicy(pup, "Export");
	}
	
	private void setUsagePolicy(UsagePolicy up, String type) throws PDFException {
		PdfObject ocg = optionalContent.resolve();
		if (ocg instanceof PdfDictionary) {
			PdfObject oNewUsage = ((PdfDictionary) ocg).get("Usage");
			PdfDictionary newUsage = null;
			if (oNewUsage == null) {
				newUsage = new PdfDictionary();
			} else {
				// The Usage entry is replaced rather than edited in place. The new dictionary is
				// stored first and filled after.
				newUsage = (PdfDictionary) ((PdfDictionary)oNewUsage).copy();
			}

			((PdfDictionary) ocg).put("Usage", newUsage);
			
			// ALWAYS writes ON, NEVER writes OFF, and WHEN_VISIBLE removes the entry, matching how
			// getUsagePolicy reads an absent entry. Nothing happens if the OCG object is not a
			// dictionary.
			if (up == UsagePolicy.ALWAYS) {
				PdfDictionary d = new PdfDictionary();
				d.put(type + "State", new PdfName("ON"));
				newUsage.put(type, d);
			} else if (up == UsagePolicy.NEVER) {
				PdfDictionary d = new PdfDictionary();
				d.put(type + "State", new PdfName("OFF"));
				newUsage.put(type, d);
			} else {
				newUsage.remove(type);
			}
			
		}
	}
	
	
	/**
	 * Returns null when View or ViewState is absent or names anything other than ON or OFF.
	 */
	public static String getViewState(PdfDictionary dOCG) throws PDFException {
		 PdfObject oVS = dOCG.get("View");
		   if (oVS instanceof PdfDictionary) {
			   oVS = ((PdfDictionary)oVS).get("ViewState");
			   if (oVS instanceof PdfName) {
				   if (oVS.nameEquals("ON")) {
					   return "ON";
				   } else if (oVS.nameEquals("OFF")) {
					   return "OFF";
				   }
			   }
		   }
		   
		   return null;
	}

	@Override
	public void setDefaultState(int state) {
		// Only 1 means on. This changes the default alone, not the current visibility.
		defaultVisible = (state == 1);
		notifyPropertyChanged();
	}

	@Override
	public int getDefaultState() {
		return defaultVisible?1:0;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Set whether the OCG is locked
	 * @param locked	True to lock the OCG, false to unlock it.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		notifyPropertyChanged();
	}
	
	/**
	 * Pass each registered listener to the given notifier.
	 * @param l the notifier to call for each listener
	 */
	private void notifyListeners(ListenerNotifier l) {
		if (listeners != null) {
			for (LayerListener ll : listeners) {
				l.notifyListener(ll);
			}
		}
	}

	/**
	 * Alert all listeners that the data has changed and should be updated
	 */
	private void notifyPropertyChanged() {
		notifyListeners(new ListenerNotifier() {

			@Override
			public void notifyListener(LayerListener ll) {
				ll.propertyChanged(OptionalContentLayer.this);
			}
			
		});
	}
}
