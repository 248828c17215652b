/*
 * Keeps an ordered list of polylines with its own dirty flag, which every add or remove sets.
 */
package com.solvalio.pdf.annotation.freetext;

import com.solvalio.pdf.annotation.Polyline;
import com.solvalio.pdf.annotation.PolylineGroup;

import java.util.Vector;

/**
 * List of polylines
 */
public class PolylineList implements PolylineGroup {

	private Vector<Polyline> points = new Vector<Polyline>();
	private boolean dirty = false;
	
	public PolylineList() {
		points = new Vector<Polyline>();
	}

	/**
	 * Copies the given vector, so later changes to it do not affect this list.
	 */
	public PolylineList(Vector<Polyline> arrow) {
		points = new Vector<Polyline>(arrow);
	}

	@Override
	public Polyline addNewPolyline() {
		Polyline arrow = new Polyline();
		points.add(arrow);
		
		dirty = true;
		return arrow;
	}

	public void addPolyline(Polyline arrow) {
		points.add(arrow);
		
		dirty = true;
	}
	
	@Override
	public Polyline getPolyline (int index) {
		return points.get(index);
	}
	
	@Override
	public int size () {
		return points.size();
	}
	
	/**
	 * True when the list itself changed or any polyline reports a change.
	 */
	@Override
	public boolean isModified () {
		if (dirty) {
			return true;
		}
		
		//loop through each line to determine if any of them are dirty
		for(int i = 0; i < points.size(); i++){
			if(points.get(i).isModified()){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void removePolyline(int i) {
		points.remove(i);
		
		dirty = true;
	}

	/**
	 * Sets only the list's own flag; each polyline keeps its own state, so isModified can still
	 * return true.
	 */
	@Override
	public void setModified(boolean modified) {
		dirty = modified;
	}

}
