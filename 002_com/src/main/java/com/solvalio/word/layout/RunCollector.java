/*
 * Collects character runs, texts and font sizes in vectors that are created on first use. The five
 * run vectors (start, end, run, index, count) are filled together by the first constructor or by
 * addRun. Texts and sizes grow independently of them. firstLength uses up the oldest run's range.
 */
package com.solvalio.word.layout;

import java.util.Vector;

import org.apache.poi.hwpf.usermodel.CharacterRun;

public class RunCollector {
	
	Vector<Integer> starts = null;
	Vector<Integer> ends = null;
	Vector<CharacterRun> runs = null;
	Vector<Integer> indices = null;
	Vector<Integer> counts = null;
	Vector<String> texts = null;
	Vector<Float> sizes = null;
	
	
	public RunCollector(int start, int end, CharacterRun run, int index, int count) {
		initLists();
		starts.add(new Integer(start));
		ends.add(new Integer(end));
		runs.add(run);
		indices.add(index);
		counts.add(count);
	}
	
	/**
	 * Starts with text only. The run vectors stay null until addRun.
	 */
	public RunCollector(String text) {
		texts = new Vector<String>(1);
		texts.add(text);
	}
	
	private void initLists() {
		starts = new Vector<Integer>(1);
		ends = new Vector<Integer>(1);
		runs = new Vector<CharacterRun>(1);
		indices = new Vector<Integer>(1);
		counts = new Vector<Integer>(1);
	}
	
	public void addRun(int start, int end, CharacterRun run, int index, int count) {
		if (starts == null) {
			initLists();
		}
		starts.add(new Integer(start));
		ends.add(new Integer(end));
		runs.add(run);
		indices.add(index);
		counts.add(count);
	}
	
	public void addText(String text) {
		if (texts == null) {
			texts = new Vector<String>(1);
		}
		texts.add(text);
	}
	
	public void addSize(float fontSize) {
		if (sizes == null) {
			sizes = new Vector<Float>(1);
		}
		sizes.add(fontSize);
	}
	
	/**
	 * Removes the first start and end and returns their difference, so start 4 and end 10 give 6.
	 * The run, index and count entries stay where they are. The call fails when no range is left,
	 * or when only text was added, because the range vectors are then null.
	 */
	public int firstLength() {
		return ends.remove(0).intValue() - starts.remove(0).intValue();
	}
}
