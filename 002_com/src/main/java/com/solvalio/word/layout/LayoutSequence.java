/*
 * Keeps a sequence of text layouts in five parallel vectors, one entry per addLayout call, and
 * measures the whole sequence. The getters return the live vectors, so a caller that changes one
 * must keep all five the same length.
 */
package com.solvalio.word.layout;

import java.util.Vector;

public class LayoutSequence {
	
	Vector<TextLayoutRun> layouts = new Vector<TextLayoutRun>(0);
	Vector<Float> widths = new Vector<Float>(0);
	Vector<Float> spacesBefore = new Vector<Float>(0);
	Vector<Float> spacesAfter = new Vector<Float>(0);
	Vector<Boolean> flags = new Vector<Boolean>(0);
	
	public void addLayout(TextLayoutRun layout, float width, float spaceBefore, float spaceAfter, boolean isPreferred) {
		layouts.add(layout);
		widths.add(new Float(width));
		spacesBefore.add(new Float(spaceBefore));
		spacesAfter.add(new Float(spaceAfter));
		flags.add(new Boolean(isPreferred));
	}
	
	public Vector<TextLayoutRun> getLayouts() {
		return layouts;
	}
	
	public Vector<Float> getWidths() {
		return widths;
	}
	
	public Vector<Float> getSpacesBefore() {
		return spacesBefore;
	}
	
	public Vector<Float> getSpacesAfter() {
		return spacesAfter;
	}
	
	public Vector<Boolean> getFlags() {
		return flags;
	}
	
	/**
	 * Adds every width, the first spaceBefore and the last spaceAfter. Between neighbours only the
	 * larger of the two touching spaces counts. Example: widths 10 and 20, with before/after
	 * spaces 2/3 and 5/1, give 30 + 2 + max(5,3) + 1 = 38. An empty sequence gives 0.
	 */
	public float totalWidth() {
		float rc = 0;
		for (float w : widths) {
			rc += w;
		}
		for (int i = 0; i < spacesBefore.size(); i++) {
			if (i == spacesBefore.size() - 1) {
				rc += spacesAfter.get(i);
			}
			if (i == 0) {
				rc += spacesBefore.get(i);
			}
			else {
				rc += Math.max(spacesBefore.get(i), spacesAfter.get(i-1));
			}
		}
		
		return rc;
	}
}
