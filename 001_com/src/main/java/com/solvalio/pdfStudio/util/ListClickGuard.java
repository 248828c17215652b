/*
 * Makes a JList ignore mouse presses, releases, clicks and drags that land outside the cell under
 * the pointer, such as the empty area below the last item. A single adapter checks each event and
 * consumes it when the point misses that cell's bounds. The adapter is put ahead of the list's
 * existing mouse and motion listeners, so they receive the event already consumed.
 */
package com.solvalio.pdfStudio.util;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;

/**
 * Prevents accidental list selection when clicking blank space below list items.
 */
public class ListClickGuard
{
	private ListClickGuard()
	{
	}
	
	public static void guardBlankClicks(final JList list)
	{
		MouseAdapter blankClickGuard = new MouseAdapter()
		{
			private void consumeBlankClick(MouseEvent oMouseEvent)
			{
				// locationToIndex returns the nearest cell even for points below the last item, so
				// the bounds test is what finds blank space. An empty list returns -1 and nothing
				// is consumed.
				int index = list.locationToIndex(oMouseEvent.getPoint());
				if (index >= 0)
				{
					Rectangle oBounds = list.getCellBounds(index, index);
					if (!oBounds.contains(oMouseEvent.getPoint()))
					{
						oMouseEvent.consume();
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent oMouseEvent)
			{
				consumeBlankClick(oMouseEvent);
			}

			@Override
			public void mouseReleased(MouseEvent oMouseEvent)
			{
				consumeBlankClick(oMouseEvent);
			}

			@Override
			public void mouseClicked(MouseEvent oMouseEvent)
			{
				consumeBlankClick(oMouseEvent);
			}

			@Override
			public void mouseDragged(MouseEvent oMouseEvent)
			{
				consumeBlankClick(oMouseEvent);
			}
		};

		// Removing and re-adding the existing listeners after the guard places the guard first.
		// Each call to this method adds another guard.
		MouseListener[] previousMouseListeners = list.getMouseListeners();
		for (MouseListener listener : previousMouseListeners)
		{
			list.removeMouseListener(listener);
		}
		list.addMouseListener(blankClickGuard);
		for (MouseListener listener : previousMouseListeners)
		{
			list.addMouseListener(listener);
		}

		// Motion listeners are reordered the same way so drags reach the guard first.
		MouseMotionListener[] previousMouseMotionListeners = list.getMouseMotionListeners();
		for (MouseMotionListener listener : previousMouseMotionListeners)
		{
			list.removeMouseMotionListener(listener);
		}
		list.addMouseMotionListener(blankClickGuard);
		for (MouseMotionListener listener : previousMouseMotionListeners)
		{
			list.addMouseMotionListener(listener);
		}
	}
}
