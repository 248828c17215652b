package com.solvalio.docx.style;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import com.solvalio.layout.measure.TwipsMeasure;

public class TabStops
{
	private SortedMap<Integer, TabStop> stops = new TreeMap<Integer, TabStop>();
	/**
	 * Shared by all instances; each iterator copies the spacing when it is built, so later changes
	 * only affect new iterators.
	 */
	private static TabStop defaultTabStop = new TabStop(new TwipsMeasure(720));
	
	public static void setDefaultTabStop(TabStop tab)
	{
		if (tab == null)
		{
			throw new IllegalArgumentException("TabStop param can not be null");
		}
		TabStops.defaultTabStop = tab;
	}
	
	public void add(TabStop tabStop)
	{
		int pos = tabStop.getPosition().getTwips();
		// Replaces any stop already at this position, whereas addIfAbsent keeps the existing one.
		stops.put(pos, tabStop);
	}
	
	public void addIfAbsent(TabStop tabStop)
	{
		int pos = tabStop.getPosition().getTwips();
		if (!stops.containsKey(pos))
			stops.put(pos, tabStop);
	}
	
	
	/**
	 * Returns the explicit tab stops (skipping cleared ones) followed by an endless
	 * sequence of default tab stops after the last explicit one.
	 */
	public class TabStopIterator implements Iterator<TabStop>
	{
		Iterator<TabStop> csi = stops.values().iterator();
		private Integer lastStop;
		
		private Integer nextPosition;
		private int defaultSpacing;
		
		private TabStopIterator()
		{
			// lastKey includes cleared stops, so default stops start only after the last explicit
			// position.
			if (!stops.isEmpty())
				lastStop = stops.lastKey();
			else
				lastStop = 0;
			
			defaultSpacing = defaultTabStop.getPosition().getTwips();
			
			int p = 0;
			// The first default is the smallest multiple of the spacing above lastStop. With
			// spacing 720 and a last stop at 1000, p reaches 2 and the defaults run 1440, 2160 and
			// on.
			while (nextPosition == null)
			{
				if (p * defaultSpacing > lastStop)
					nextPosition = p * defaultSpacing;
				++p;
			}
		}
		
		public boolean hasNext()
		{
			return true;
		}

		public TabStop next()
		{
			TabStop ts = null;
			while (ts == null)
			{
				if (csi.hasNext())
				{
					ts = csi.next();
					if (ts.getAlignment() == TabStop.TabAlignment.Clear)
						ts = null;
				}
				else
				{
					ts = new TabStop(new TwipsMeasure(nextPosition));
					nextPosition += defaultSpacing;
				}
			}
			
			return ts;
		}

		public void remove()
		{
		}
		
	}
	
	public TabStopIterator iteratorWithDefaults()
	{
		return new TabStopIterator();
	}
	
	
	public Iterator<TabStop> values()
	{
		return stops.values().iterator();
	}
}
