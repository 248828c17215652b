/*
 * Reads the optional content groups (layers) of a document catalog and rewrites the document when
 * layers are replaced or dropped. readLayers parses the default configuration D: BaseState, the ON
 * and OFF lists, the View usage entries of AS, and locked. It stores them in instance sets that
 * readLayer then consults, so a layer's state depends on the last D dictionary read. Every layer
 * is kept in a map keyed by its dictionary, but only layers reached through Order go into the
 * ordered list. applyLayerState redirects or removes references on pages, annotations and
 * XObjects, prunes Order, then rereads the layers while keeping their prior visibility.
 */
package com.solvalio.pdf.font;

import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LayerManager {

	/**
	 * Holds every layer created, keyed by its dictionary. layers holds only those listed in Order
	 * or added through putLayer with onList true.
	 */
	private Hashtable<PdfDictionary, Layer> layersByRef = new Hashtable<PdfDictionary, Layer>();
	private Vector<Layer> layers = new Vector<Layer>();

	/**
	 * 1 means visible and 0 hidden. readLayers sets this from BaseState whenever a D dictionary
	 * is read.
	 */
	private int baseState = 1;
	/**
	 * Each inner vector is shared as the sibling list of every member it holds.
	 */
	private Vector<Vector<OptionalContentLayer>> radioGroups;
	/**
	 * readLayer looks up the layer dictionary itself in these sets, so a match depends on the
	 * array entries comparing equal to that dictionary.
	 */
	private Set<PdfObject> onSet = new HashSet<PdfObject>(),
			offSet = new HashSet<PdfObject>();
	private Map<PdfObject, String> usageStates = new HashMap<PdfObject, String>();
	private Set<PdfObject> lockedSet = new HashSet<PdfObject>();
	

	public Vector<Layer> readLayers(PdfDictionary root) throws PDFException {
		
		// Clearing first stops a reread from appending duplicates to the ordered list.
		layersByRef.clear();
		layers.clear();

		PdfDictionary oCProperties = (PdfDictionary)root.get("OCProperties");
		if (oCProperties != null) {
			PdfArray oCGroups = (PdfArray) oCProperties.get("OCGs");
			PdfDictionary desc = (PdfDictionary) oCProperties.get("D");
			if (desc != null) {
				PdfObject baseStObj = desc.get("BaseState");
				// Reset to visible before the check, so an OFF from a previous read does not carry
				// over.
				baseState = 1;
				if (baseStObj != null
						&& ColorUtil.isEqual(baseStObj.asString(),"OFF"))
					baseState = 0;

				onSet = new HashSet<PdfObject>();
				PdfArray on = (PdfArray) desc.get("ON");
				if (on != null) {
					for (int i = 0; i < on.size(); i++)
						onSet.add(on.get(i));
				}

				offSet = new HashSet<PdfObject>();
				PdfArray off = (PdfArray) desc.get("OFF");
				if (off != null) {
					for (int i = 0; i < off.size(); i++)
						offSet.add(off.get(i));
				}
				
				usageStates = new HashMap<PdfObject, String>();
				// Only AS entries whose Event is View are used. An OCG listed again in a later
				// entry overwrites the earlier usage state.
				PdfArray as = (PdfArray)desc.get("AS");
				if (as != null){
					for (int i = 0; i < as.size(); i++){
						PdfObject dictObj = as.get(i);
						if (dictObj == null || !(dictObj instanceof PdfDictionary))
							continue;
						PdfDictionary dict = (PdfDictionary)dictObj;
						
						PdfObject event = dict.get("Event");
						if (event == null || !(event instanceof PdfName) || !event.nameEquals("View"))
							continue;
						
						PdfArray ocgs = (PdfArray)dict.get("OCGs");
						if (ocgs != null) {
							for (int j = 0; j < ocgs.size(); j++){
								PdfObject dObj = ocgs.get(j);
								if (dObj == null || !(dObj instanceof PdfDictionary))
									continue;
								PdfObject usObj = ((PdfDictionary)dObj).get("Usage");
								if (usObj == null || !(usObj instanceof PdfDictionary))
									continue;
								PdfDictionary usDict = (PdfDictionary)usObj;
								
								usageStates.put(dObj, OptionalContentLayer.getViewState(usDict));
							}
						}
					}
				}
				
				// lockedSet is added to without being cleared, so a layer locked in an earlier
				// read stays locked in later reads.
				PdfObject lockObj = desc.get("locked");
				if (lockObj instanceof PdfArray){
					PdfArray lockArr = (PdfArray)lockObj;
					for (int l = 0; l < lockArr.size(); l++)
						lockedSet.add(lockArr.get(l));
				}
			}

			// This pass runs after ON, OFF, AS and locked are parsed. Without a D dictionary these
			// layers use the sets left by the previous read.
			if (oCGroups != null) {
				// These layers are registered only in the map. A layer also listed in Order is
				// created again there, and the new object replaces this map entry.
				for (int g = 0; g < oCGroups.size(); g++) {
					PdfObject grp = oCGroups.get(g);
					if (grp instanceof PdfDictionary)
						readLayer((PdfDictionary) grp, false);
				}
			}

			if (desc != null) {
				PdfArray order = (PdfArray) desc.get("Order");
				if (order != null) {
					for (int o = 0; o < order.size(); o++) {
						PdfObject ord = order.get(o);
						if (ord instanceof PdfDictionary)
							readLayer((PdfDictionary) ord, true);
						else if (ord instanceof PdfArray) {
							// there is an array with layers:
							for (int i = 1; i < ((PdfArray) ord)
									.size(); i++) {
								PdfObject sub = ((PdfArray) ord)
										.get(i);
								if (sub instanceof PdfDictionary)
									readLayer((PdfDictionary) sub, true);
							}
							
						}
					}
				}
				
				PdfObject rbgroupsObj = desc.get("rbgroups");
				// Replaced on every read with a D dictionary. getOrReadLayer reuses the layer
				// already in the map, so a group holds the same objects as the ordered list.
				radioGroups = new Vector<Vector<OptionalContentLayer>>();
				if (rbgroupsObj instanceof PdfArray) {
					PdfArray rbgroups = (PdfArray) rbgroupsObj;
					for (int g = 0; g < rbgroups.size(); g++) {
						PdfObject rbgrpObj = rbgroups.get(g);
						if (!(rbgrpObj instanceof PdfArray))
							continue;
						PdfArray rbgrp = (PdfArray) rbgrpObj;
						Vector<OptionalContentLayer> rbg = new Vector<OptionalContentLayer>();
						for (int i = 0; i < rbgrp.size(); i++) {
							PdfObject layerObj = rbgrp.get(i);
							if (!(layerObj instanceof PdfDictionary))
								continue;
							OptionalContentLayer l = getOrReadLayer((PdfDictionary) layerObj);
							rbg.add(l);
							// Every member gets the same vector, so its siblings include itself
							// and grow as later members are added.
							l.setSiblings(rbg);
						}
						radioGroups.add(rbg);
					}
				}
			}
		}
		return layers;
	}
	
	private OptionalContentLayer readLayer(PdfDictionary layer, boolean onList) throws PDFException{
		String lName = "nullName";
		PdfObject nameObj = layer.get("Name");
		if (nameObj instanceof PdfString)
			lName = ((PdfString) nameObj)
					.getText(true);
		// Precedence is BaseState, then ON or OFF, then the AS usage state. For example, BaseState
		// OFF, listed in ON, and AS usage OFF gives 0.
		int initialVisibility = baseState;
		if (onSet.contains(layer))
			initialVisibility = 1;
		else if (offSet.contains(layer))
			initialVisibility = 0;
		String usageState = usageStates.get(layer);
		if (ColorUtil.isEqual(usageState, "ON"))
			initialVisibility = 1;
		else if (ColorUtil.isEqual(usageState, "OFF"))
			initialVisibility = 0;
		
		boolean locked = lockedSet.contains(layer);
		
		OptionalContentLayer lyr = new OptionalContentLayer(layer.getReference(), lName,
				initialVisibility, locked);
		layersByRef.put(layer, lyr);
		if (onList)
			layers.add(lyr);
		
		return lyr;
	}
	
	public OptionalContentLayer getOrReadLayer(PdfDictionary layerDict) throws PDFException{
		// Returns the layer already registered for this dictionary. Otherwise it reads one that
		// goes only into the map.
		OptionalContentLayer lyr = (OptionalContentLayer) layersByRef.get(layerDict);
		if (lyr == null)
			lyr = readLayer(layerDict, false);
		return lyr;
	}
	
	public void putLayer(PdfDictionary dict, Layer layer, boolean onList){
		layersByRef.put(dict, layer);
		if (onList)
			layers.add(layer);
	}
	
	public int getLayerCount(){
		return layers.size();
	}
	
	public Layer getLayer(int i){
		return layers.get(i);
	}
	
	public Collection<Layer> getLayers(){
		// Returns the map's values, so layers absent from Order are included, in no particular
		// order.
		return layersByRef.values();
	}

	/**
	 * A null newState removes matching OC references instead of redirecting them. The Order
	 * pruning removes one occurrence per altered layer at the top level and one occurrence inside
	 * each nested array.
	 */
	public void applyLayerState(final PdfDictionary root, List<? extends Layer> alteredLayers, final OptionalContentLayer newState) throws PDFException{
		if (root == null)
			return;

		for (Layer lyr : alteredLayers){
			final PdfReference ofRef = ((OptionalContentLayer)lyr).getReference();
			PageTree.visitPages((PdfDictionary)root.get("Pages"), new PageTree.PageVisitor () {

				@Override
				public void visit(PdfDictionary page) throws PDFException {
					LayerManager.this.updatePageOcRefs(page, ofRef, newState);
					PdfObject annots = page.get("Annots");
					if (annots instanceof PdfArray) {
						for (int i = 0; i < ((PdfArray)annots).size(); i++) {
							PdfObject annObj = ((PdfArray)annots).get(i);
							if (annObj instanceof PdfDictionary) {
								// getRaw returns the unresolved entry, so it can be compared with
								// the layer's reference.
								PdfObject ocObj = ((PdfDictionary)annObj).getRaw("OC");
								if (ocObj instanceof PdfReference &&
										((PdfReference)ocObj).equals(ofRef)) {
									if (newState != null)
										((PdfDictionary)annObj).put("OC", newState.getReference());
									else
										((PdfDictionary)annObj).remove("OC");
								}
							}
						}
					}
				}
			});
		}

		PdfObject ocpObj = root.get("OCProperties");
		if (ocpObj instanceof PdfDictionary) {
			PdfObject defObj = ((PdfDictionary)ocpObj).get("D");
			if (defObj instanceof PdfDictionary) {
				PdfArray orderArr = (PdfArray)((PdfDictionary)defObj).get("Order");
				if (orderArr != null) {
					for (Layer lyr : alteredLayers) {
						int oIdx = orderArr.indexOf(((OptionalContentLayer)lyr).getReference());
						if (oIdx != -1)
							orderArr.remove(oIdx);
					}
					
					for (int i = 0; i < orderArr.size(); i++) {
						PdfObject sub = orderArr.get(i);
						if (sub instanceof PdfArray) {
							for (Layer lyr : alteredLayers) {
								int oIdx = ((PdfArray)sub).indexOf(((OptionalContentLayer)lyr).getReference());
								if (oIdx != -1)
									((PdfArray)sub).remove(oIdx);
							}
						}
					}
				}
			}
		}
		
		// Saved by reference because readLayers builds new layer objects, and the old ones cannot
		// be matched by identity.
		Map<PdfReference, Boolean> initialVisibilityMap = new HashMap<PdfReference, Boolean>();
		for (int i = 0; i < this.getLayerCount(); i++)
			initialVisibilityMap.put(((OptionalContentLayer)this.getLayer(i)).getReference(), this.getLayer(i).isVisible());
		
		this.readLayers(root);
		
		for (int i = 0; i < this.getLayerCount(); i++){
			Boolean b = initialVisibilityMap.get(((OptionalContentLayer)this.getLayer(i)).getReference());
			if (b != null)
				this.getLayer(i).setVisible(b);
		}
	}

	private void updatePageOcRefs(PdfDictionary page, PdfReference removedOCRef, OptionalContentLayer newOC) throws PDFException{
		// The visited set stops repeated or cyclic XObject references from being processed more
		// than once.
		updatePageOcRefs(page, removedOCRef, newOC, new HashSet<Object>());
	}

	private void updatePageOcRefs(PdfDictionary page, PdfReference removedOCRef, OptionalContentLayer newOC, Set<Object> visited) throws PDFException{
		// A dictionary without a reference is tracked as the object itself.
		Object key = page.getReference();
		if (key == null)
			key = page;
		if (!visited.add(key))
			return;
		PdfObject resObj = page.get("Resources");
		if (resObj instanceof PdfDictionary) {
			PdfObject propObj = ((PdfDictionary)resObj).get("Properties");
			if (propObj instanceof PdfDictionary) {
				Enumeration<?> propKeys = ((PdfDictionary)propObj).keys();
				while (propKeys.hasMoreElements()) {
					String propKey = (String)propKeys.nextElement();
					PdfObject propOCObj = ((PdfDictionary)propObj).getRaw(propKey);
					if (propOCObj instanceof PdfReference &&
							((PdfReference)propOCObj).equals(removedOCRef)) {
						if (newOC != null)
							((PdfDictionary)propObj).put(propKey, newOC.getReference());
						else
							((PdfDictionary)propObj).remove(propKey);
					}
				}
			}
			
			PdfObject xobjfObj = ((PdfDictionary)resObj).get("XObject");
			if (xobjfObj instanceof PdfDictionary) {
				Enumeration<?> xobjNames = ((PdfDictionary)xobjfObj).keys();
				while (xobjNames.hasMoreElements()) {
					String xobjName = (String)xobjNames.nextElement();
					PdfObject xo = ((PdfDictionary)xobjfObj).get(xobjName);
					if (xo instanceof PdfDictionary) {
						PdfObject ocObj = ((PdfDictionary)xo).getRaw("OC");
						if (ocObj instanceof PdfReference &&
								((PdfReference)ocObj).equals(removedOCRef)) {
							if (newOC != null)
								((PdfDictionary)xo).put("OC", newOC.getReference());
							else
								((PdfDictionary)xo).remove("OC");
						}
						// Recurses into every XObject dictionary, so the Resources of form
						// XObjects nested at any depth are updated too.
						updatePageOcRefs((PdfDictionary)xo, removedOCRef, newOC, visited);
					}
				}
			}
		}
	}

	public void removeOcProperties(PdfDictionary root) throws PDFException {
		if (root == null)
			return;
		
		// Removing OCProperties first makes the Order pruning in applyLayerState find nothing, and
		// its reread yields no layers. Only the OC references on pages, annotations and XObjects
		// are stripped.
		root.remove("OCProperties");
		applyLayerState(root, layers, null);
		
		layersByRef.clear();
		layers.clear();
	}
}
