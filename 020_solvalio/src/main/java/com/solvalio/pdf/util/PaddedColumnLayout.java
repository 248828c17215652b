/*
 * Stacks the visible children of a container top to bottom at their preferred sizes, with the gap
 * between neighbours and also above the first and below the last. preferredLayoutSize and
 * minimumLayoutSize total the heights the same way, then add the insets, twice the side padding
 * and twice the gap. layoutContainer places each child: it is centred horizontally unless the
 * alignment is SwingConstants.LEADING, in which case it sits at the left inset plus the side
 * padding. All three methods hold the container's tree lock while they read the children.
 */
package com.solvalio.pdf.util;

import com.solvalio.swing.layout.PaddedLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

/**
* The PaddedColumnLayout lays out all the components in a vertical column, each at its
* preferred size, separated by the gap and either centered or aligned to the side padding.
*/
public class PaddedColumnLayout implements LayoutManager, PaddedLayout
{
	private int alignment;
	private int sidePadding;
	private int gap;

	public PaddedColumnLayout( int alignment, int sidePadding, int gap )
	{
		this.sidePadding = sidePadding;
		this.gap = gap;
		// Any int is accepted; only LEADING changes placement, and every other value centres the
		// children.
		setAlignment( alignment );
	}

	public int getAlignment()
	{
		return alignment;
	}

	public void setAlignment(int inAlignment)
	{
		alignment = inAlignment;
	}

	@Override
	public int getSidePadding()
	{
		return sidePadding;
	}

	public void setSidePadding(int inSidePadding)
	{
		this.sidePadding = inSidePadding;
	}

	@Override
	public int getGap()
	{
		return gap;
	}

	public void setGap(int inGap)
	{
		this.gap = inGap;
	}

	/**
	 * Children are read from the container on every layout call, so no per-component state is
	 * kept.
	 */
	public void addLayoutComponent(String inName, Component inComp) 
	{
		// No op.
	}

	public void removeLayoutComponent(Component inComp) 
	{
		// No op.
	}

	public Dimension preferredLayoutSize(Container inParent) 
	{
		synchronized(inParent.getTreeLock()) 
		{
			Dimension dim = new Dimension(0, 0);
			int nComps = inParent.getComponentCount();

			Dimension d = null;
			boolean firstOne = true;

			for (int i = 0; i < nComps; i++) 
			{
				Component c = inParent.getComponent(i);
				if (c.isVisible()) 
				{
					d = c.getPreferredSize();
					dim.width = Math.max(dim.width, d.width);

					if (!firstOne)
						dim.height += gap;
					else
						firstOne = false;

					dim.height += d.height;
				}
			}

			Insets insets = inParent.getInsets();
			dim.width += insets.left + insets.right + sidePadding * 2;
			// Example: two visible children 20 and 30 high, gap 5, zero insets: 20 + 5 + 30 = 55,
			// then 2 * 5 gives 65, the extra gaps being the space above the first child and below
			// the last.
			dim.height += insets.top + insets.bottom + gap * 2;

			return dim;
		}
	}

	public Dimension minimumLayoutSize(Container inParent) 
	{
		synchronized(inParent.getTreeLock()) 
		{
			Dimension dim = new Dimension(0, 0);
			int nComps = inParent.getComponentCount();
			Dimension d = null;
			boolean firstOne = true;

			for (int i = 0; i < nComps; i++) 
			{
				Component c = inParent.getComponent(i);
				if (c.isVisible()) 
				{
					d = c.getMinimumSize();
					// The gap is added after the height here rather than before, but the total
					// comes out the same as in preferredLayoutSize.
					dim.height += d.height;
					dim.width = Math.max( dim.width, d.width );

					if (!firstOne)
						dim.height += gap;
					else
						firstOne = false;
				}
			}

			Insets insets = inParent.getInsets();
			dim.width += insets.left + insets.right + sidePadding * 2;
			dim.height += insets.top + insets.bottom + gap * 2;

			return dim;
		}
	}

	public void layoutContainer(Container inParent) 
	{
		synchronized (inParent.getTreeLock()) 
		{
			Insets insets = inParent.getInsets();
			int x, y = insets.top + gap;

			for (int i = 0; i < inParent.getComponentCount( ); i++ ) 
			{
				Component c = inParent.getComponent(i);
				if (c.isVisible()) 
				{
					Dimension d = c.getPreferredSize();
					// Centres on the container width using integer halves, e.g. width 200 and
					// child 60 gives 100 - 30 = 70. Math.max keeps the left edge at least at the
					// padding, so a child too wide for the space stays left-anchored.
					x = Math.max( sidePadding + insets.left, inParent.getWidth( ) / 2 - d.width / 2);
					if ( alignment == SwingConstants.LEADING )
						x = sidePadding + insets.left;

					// Each child gets its preferred size even when the container is smaller;
					// nothing is shrunk to fit.
					c.setSize(d.width, d.height);
					c.setLocation(x, y);
					y += d.height + gap;
				}
			}
		}
	}
}
