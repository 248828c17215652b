package com.solvalio.pdf.font;

import com.solvalio.core.pages.PageTreeWalker;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDict;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfRef;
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

/**
 * Reads optional content groups from the catalog's OCProperties. It also repoints or removes
 * references to them. layersByRef holds every layer read; layers holds only those reached through
 * Order, in that order.
 */
public class LayerManager {

	private Hashtable<PdfDict, Layer> layersByRef = new Hashtable<PdfDict, Layer>();
	private Vector<Layer> layers = new Vector<Layer>();

	/**
	 * 1 means visible and 0 hidden. readLayers only ever sets this to 0; nothing here sets it back
	 * to 1.
	 */
	private int baseState = 1;
	private Vector<Vector<OptionalContentLayer>> radioGroups;
	private Set<PdfObject> onSet = new HashSet<PdfObject>(),
			offSet = new HashSet<PdfObject>();
	private Map<PdfObject, String> usageStates = new HashMap<PdfObject, String>();
	private Set<PdfObject> lockedSet = new HashSet<PdfObject>();
	

	public Vector<Layer> readLayers(PdfDict root) throws PDFException {
		
		layersByRef.clear();
		layers.clear();

		PdfDict oCProperties = (PdfDict)root.get("OCProperties");
		if (oCProperties != null) {
			PdfArray oCGroups = (PdfArray) oCProperties.get("OCGs");
			if (oCGroups != null) {
				for (int g = 0; g < oCGroups.size(); g++) {
					PdfObject grp = oCGroups
							.get(g);
					if (grp == null || !(grp instanceof PdfDict))
						continue;
					// This pass runs before ON, OFF, AS and locked are parsed, so these layers use
					// the sets left by the previous read. Layers listed in Order are read again
					// below and replace them in layersByRef.
					readLayer((PdfDict) grp, false);
				}
			}

			PdfDict desc = (PdfDict) oCProperties.get("D");
			if (desc != null) {
				PdfObject baseStObj = desc.get("BaseState");
				if (baseStObj != null
						&& ColorUtil.isEqual(baseStObj.asString(),"OFF"))
					baseState = 0;

				// ON, OFF and AS are rebuilt on every read. lockedSet is never cleared, so locked
				// entries build up across reads.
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
				PdfArray as = (PdfArray)desc.get("AS");
				if (as != null){
					for (int i = 0; i < as.size(); i++){
						PdfObject dictObj = as.get(i);
						if (dictObj == null || !(dictObj instanceof PdfDict))
							continue;
						PdfDict dict = (PdfDict)dictObj;
						
						PdfObject event = dict.get("Event");
						// Only usage applications for the View event affect the initial state.
						if (event == null || !(event instanceof PdfName) || !event.valueEquals("View"))
							continue;
						
						PdfArray ocgs = (PdfArray)dict.get("OCGs");
						if (ocgs != null) {
							for (int j = 0; j < ocgs.size(); j++){
								PdfObject dObj = ocgs.get(j);
								if (dObj == null || !(dObj instanceof PdfDict))
									continue;
								PdfObject usObj = ((PdfDict)dObj).get("Usage");
								if (usObj == null || !(usObj instanceof PdfDict))
									continue;
								PdfDict usDict = (PdfDict)usObj;
								
								usageStates.put(dObj, OptionalContentLayer.getViewState(usDict));
							}
						}
					}
				}
				
				PdfObject lockObj = desc.lookup("locked");
				if (lockObj instanceof PdfArray){
					PdfArray lockArr = (PdfArray)lockObj;
					for (int l = 0; l < lockArr.size(); l++)
						lockedSet.add(lockArr.get(l));
				}
				
				PdfArray order = (PdfArray) desc.get("Order");
				if (order != null) {
					for (int o = 0; o < order.size(); o++) {
						PdfObject ord = order.get(o);
						if (ord instanceof PdfDict)
							readLayer((PdfDict) ord, true);
						else if (ord instanceof PdfArray) {
							// there is an array with layers:
							for (int i = 1; i < ((PdfArray) ord)
									.size(); i++) {
								PdfObject sub = ((PdfArray) ord)
										.get(i);
								if (sub instanceof PdfDict)
									readLayer((PdfDict) sub, true);
							}
							
						}
					}
				}
				
				PdfObject rbgroupsObj = desc.lookup("rbgroups");
				// radioGroups is replaced only when a D dictionary exists.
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
							if (!(layerObj instanceof PdfDict))
								continue;
							OptionalContentLayer l = getOrReadLayer((PdfDict) layerObj);
							rbg.add(l);
							// Every layer in a group shares the same Vector instance as its radio
							// group.
							l.setRadioGroup(rbg);
						}
						radioGroups.add(rbg);
					}
				}
			}
		}
		return layers;
	}
	
	private OptionalContentLayer readLayer(PdfDict layer, boolean onList) throws PDFException{
		// "nullName" is used when Name is missing or not a string.
		String lName = "nullName";
		PdfObject nameObj = layer.get("Name");
		if (nameObj instanceof PdfString)
			lName = ((PdfString) nameObj)
					.asText();
		// Precedence: the base state, then ON, then OFF (a group in both ends up visible), then
		// the View usage state overrides all of them.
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
		// Reading the same dict again replaces its entry with a new layer object.
		layersByRef.put(layer, lyr);
		if (onList)
			layers.add(lyr);
		
		return lyr;
	}
	
	public OptionalContentLayer getOrReadLayer(PdfDict layerDict) throws PDFException{
		OptionalContentLayer lyr = (OptionalContentLayer) layersByRef.get(layerDict);
		if (lyr == null)
			lyr = readLayer(layerDict, false);
		return lyr;
	}
	
	public void putLayer(PdfDict dict, Layer layer, boolean onList){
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
	
	public Collection<Layer> getLayerValues(){
		return layersByRef.values();
	}

	/**
	 * Repoints every page, annotation and XObject reference from each altered layer to newState,
	 * or removes it when newState is null. The layers are then dropped from Order and everything
	 * is re-read. alteredLayers may be the live layers Vector, which readLayers clears, so it is
	 * used only before that call.
	 */
	public void applyLayerState(final PdfDict root, List<? extends Layer> alteredLayers, final OptionalContentLayer newState) throws PDFException{
		if (root == null)
			return;

		for (Layer lyr : alteredLayers){
			final PdfRef ofRef = ((OptionalContentLayer)lyr).getReference();
			// One full page tree walk per altered layer.
			PageTreeWalker.walk((PdfDict)root.lookup("Pages"), new PageTreeWalker.PageVisitor () {

				@Override
				public void visitPage(PdfDict page) throws PDFException {
					LayerManager.this.updatePageOcRefs(page, ofRef, newState);
					PdfObject annots = page.lookup("Annots");
					if (annots instanceof PdfArray) {
						for (int i = 0; i < ((PdfArray)annots).size(); i++) {
							PdfObject annObj = ((PdfArray)annots).get(i);
							if (annObj instanceof PdfDict) {
								PdfObject ocObj = ((PdfDict)annObj).getRaw("OC");
								// Only indirect references are compared. getRaw keeps the
								// reference from being resolved to the dict.
								if (ocObj instanceof PdfRef &&
										((PdfRef)ocObj).equals(ofRef)) {
									if (newState != null)
										((PdfDict)annObj).put("OC", newState.getReference());
									else
										((PdfDict)annObj).remove("OC");
								}
							}
						}
					}
				}
			});
		}

		PdfObject ocpObj = root.lookup("OCProperties");
		if (ocpObj instanceof PdfDict) {
			PdfObject defObj = ((PdfDict)ocpObj).lookup("D");
			if (defObj instanceof PdfDict) {
				PdfArray orderArr = (PdfArray)((PdfDict)defObj).lookup("Order");
				if (orderArr != null) {
					for (Layer lyr : alteredLayers) {
						int oIdx = orderArr.indexOf(((OptionalContentLayer)lyr).getReference());
						// indexOf removes only the first occurrence in the top level and in each
						// one-level nested array.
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
		
		// Visibility is captured by reference before readLayers replaces the layer objects, so the
		// current on/off choices survive the re-read.
		Map<PdfRef, Boolean> initialVisibilityMap = new HashMap<PdfRef, Boolean>();
		for (int i = 0; i < this.getLayerCount(); i++)
			initialVisibilityMap.put(((OptionalContentLayer)this.getLayer(i)).getReference(), this.getLayer(i).isVisible());
		
		this.readLayers(root);
		
		for (int i = 0; i < this.getLayerCount(); i++){
			Boolean b = initialVisibilityMap.get(((OptionalContentLayer)this.getLayer(i)).getReference());
			if (b != null)
				this.getLayer(i).setVisible(b);
		}
	}

	private void updatePageOcRefs(PdfDict page, PdfRef removedOCRef, OptionalContentLayer newOC) throws PDFException{
		updatePageOcRefs(page, removedOCRef, newOC, new HashSet<Object>());
	}

	private void updatePageOcRefs(PdfDict page, PdfRef removedOCRef, OptionalContentLayer newOC, Set<Object> visited) throws PDFException{
		// Direct dictionaries with no reference are tracked by identity. The visited set stops
		// recursion through form XObjects that reference each other.
		Object key = page.getReference();
		if (key == null)
			key = page;
		if (!visited.add(key))
			return;
		PdfObject resObj = page.lookup("Resources");
		if (resObj instanceof PdfDict) {
			PdfObject propObj = ((PdfDict)resObj).lookup("Properties");
			if (propObj instanceof PdfDict) {
				Enumeration<?> propKeys = ((PdfDict)propObj).keys();
				while (propKeys.hasMoreElements()) {
					String propKey = (String)propKeys.nextElement();
					PdfObject propOCObj = ((PdfDict)propObj).getRaw(propKey);
					if (propOCObj instanceof PdfRef &&
							((PdfRef)propOCObj).equals(removedOCRef)) {
						if (newOC != null)
							((PdfDict)propObj).put(propKey, newOC.getReference());
						else
							((PdfDict)propObj).remove(propKey);
					}
				}
			}
			
			PdfObject xobjfObj = ((PdfDict)resObj).lookup("XObject");
			if (xobjfObj instanceof PdfDict) {
				Enumeration<?> xobjNames = ((PdfDict)xobjfObj).keys();
				while (xobjNames.hasMoreElements()) {
					String xobjName = (String)xobjNames.nextElement();
					PdfObject xo = ((PdfDict)xobjfObj).lookup(xobjName);
					if (xo instanceof PdfDict) {
						PdfObject ocObj = ((PdfDict)xo).getRaw("OC");
						if (ocObj instanceof PdfRef &&
								((PdfRef)ocObj).equals(removedOCRef)) {
							if (newOC != null)
								((PdfDict)xo).put("OC", newOC.getReference());
							else
								((PdfDict)xo).remove("OC");
						}
						// Recurses into the XObject's own resources.
						updatePageOcRefs((PdfDict)xo, removedOCRef, newOC, visited);
					}
				}
			}
		}
	}

	public void removeOcProperties(PdfDict root) throws PDFException {
		if (root == null)
			return;
		
		// Removing OCProperties first means the Order cleanup is skipped and readLayers finds no
		// layers.
		root.remove("OCProperties");
		applyLayerState(root, layers, null);
		
		layersByRef.clear();
		layers.clear();
	}
}
