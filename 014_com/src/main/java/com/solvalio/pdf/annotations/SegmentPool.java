/*
 * Keeps one shared stack of reusable Swing text Segments. acquire pops the most recently released
 * segment, or creates a new pooled one when the stack is empty. release clears a segment and
 * pushes it back, so a caller must not use a segment after releasing it.
 */
package com.solvalio.pdf.annotations;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

public class SegmentPool {

	private static SegmentPool INSTANCE = new SegmentPool();

	public static SegmentPool getInstance() {
		return INSTANCE;
	}
	
	public static Segment acquire() {
		return getInstance().take();
	}
	
	public static void release(Segment s) {
		getInstance().recycle(s);
	}

	// A pool of reusable segments
	private List<Segment> segments = new ArrayList<Segment>(11);
	
	public Segment take() {
		synchronized (this) {
			int count = segments.size();
			if (count > 0) {
				Segment ret  = segments.remove(count - 1);
				return ret;
			}
		}
		return new PooledSegment();
	}
	
	public void recycle(Segment segment) {
		// Segments this pool did not create are ignored, so the stack only ever holds its own
		// subclass.
		if (!(segment instanceof PooledSegment)) {
			return;
		}
		synchronized (this) {
			segment.array = null;
			segment.count = 0;
			segments.add(segment);
		}
	}
	
	// Provides a distinct type to determine when a segment is poolable.
	private static class PooledSegment extends Segment {}
	
}
