package com.solvalio.pdf.annotations;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

/**
 * A pool for storing segment objects, used to reuse segments instead of
 * allocating new ones.
 */
public class SegmentPool {
	
	/**
	 * The shared singleton instance.
	 */
	private static SegmentPool INSTANCE = new SegmentPool();
	
	/**
	 * The segment pool.
	 */
	private List<Segment> pool;
	
	/**
	 * Create a new segment pool.
	 */
	public SegmentPool() {
		super();
		// Starts with capacity 11. The pool has no upper bound and keeps every recycled segment.
		this.pool = new ArrayList<Segment>(11);
		
	}

	/**
	 * Get the singleton instance of the segment pool.
	 * 
	 * @return The singleton instance.
	 */
	public static SegmentPool getInstance() {
		return INSTANCE;
	}
	
    /**
     * Both static helpers go through the single shared instance.
     */
    public static Segment obtain() {
    	return getInstance().acquire();
    }

    public static void release(Segment instance) {
    	getInstance().recycle(instance);
    }


	
	/**
	 * Acquire a segment from the segment pool.  If there are no free segments
	 * in the pool, a new one will be created.
	 * 
	 * @return A segment from the pool.
	 */
	public Segment acquire() {
		synchronized (this) {
			int index = pool.size();
			if (index > 0) {
				// Takes from the end, so no elements shift and the last released segment is reused
				// first.
				return pool.remove(index - 1);
			} 
		}
		// New segments are created outside the lock when the pool is empty.
		return new PooledSegment();
	}
	
	/**
	 * Release a segment back to the segment pool.
	 * 
	 * @param seg The segment to release.
	 */
	public void recycle(Segment seg) {
		
		// The instance must be from this pool.
		if (seg instanceof PooledSegment) {
			synchronized (this) {
				// Clearing array and count drops the reference to document text before reuse.
				// Segments of other types are ignored.
				seg.array = null;
				seg.count = 0;
				pool.add(seg);
			}
		}
	}
	
	/**
	 * A segment implementation that is from the segment pool.
	 */
	private static class PooledSegment extends Segment {
	}
}
