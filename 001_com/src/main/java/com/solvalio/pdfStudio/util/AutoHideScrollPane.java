package com.solvalio.pdfStudio.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Static helper that moves a scroll pane's vertical scrollbar into a side panel, which is hidden
 * while the whole range fits.
 */
public class AutoHideScrollPane {
	private AutoHideScrollPane () {
		// This is utility class so constructor is private
	}
	
	/**
	 * Wrap auto hide scrollbar around scrollPane and optional component. When the component is
	 * resized to a non-empty size the filler below the scrollbar is hidden, otherwise it is shown.
	 * 
	 * @param scrollPane
	 *            scroll pane
	 * @param component
	 *            optional component
	 * @return component wrapper
	 */
	public static JComponent wrap ( final JScrollPane scrollPane, final JComponent component ) {

		// Create a square filler, as wide as the scrollbar, to place below the scrollbar
		int len = (int) scrollPane.getVerticalScrollBar ().getMinimumSize ().getWidth ();
		// The square is as wide as the scrollbar's minimum width, so the corner below the bar
		// matches it.
		Dimension dimension = new Dimension ( len, len );
		final Box.Filler filler = new Box.Filler ( dimension, dimension, dimension );

		// Panel to attach the scrollbar and filler components to.
		final JPanel scrollPanel = new JPanel ( new BorderLayout () );
		final JScrollBar scrollBar = scrollPane.getVerticalScrollBar ();

		// Adding the scrollbar here takes it out of the scroll pane, because a Swing component has
		// only one parent.
		scrollPanel.add ( scrollBar, BorderLayout.CENTER );
		scrollPanel.add ( filler, BorderLayout.SOUTH );
		// The panel starts hidden and is first shown by a scrollbar adjustment event.
		scrollPanel.setVisible ( false );
		scrollPanel.addComponentListener ( new ComponentAdapter() {
			/*
			 * when the scroll panel visibility changes, revalidate the panel
			 */
			public void componentHidden ( ComponentEvent e ) {
				// Revalidate so the EAST region gives or takes back the scrollbar's width.
				scrollPanel.revalidate ();
			}

			public void componentShown ( ComponentEvent e ) {
				scrollPanel.revalidate ();
			}
		} );

		JPanel result = new JPanel ( new BorderLayout () );
		result.add ( scrollPane, BorderLayout.CENTER );
		result.add ( scrollPanel, BorderLayout.EAST );

		scrollPane.getVerticalScrollBar ().addAdjustmentListener ( new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged ( AdjustmentEvent e ) {
				// if the whole range is visible we don't need the scroller, otherwise we do.
				if ( scrollBar.getValue () == 0 && scrollBar.getVisibleAmount () == scrollBar.getMaximum () )
					// hide the scroller
					scrollPanel.setVisible ( false );
				else
					scrollPanel.setVisible ( true );
			}
		} );

		if ( component != null )
			component.addComponentListener ( new ComponentAdapter() {
				public void componentResized ( ComponentEvent e ) {
					// A zero width or zero height counts as empty, and then the filler is shown.
					if ( e.getComponent ().getSize ().width != 0 && e.getComponent ().getSize ().height != 0 ) {
						filler.setVisible ( false );
					} else {
						filler.setVisible ( true );
					}
				}
			} );

		return result;
	}
}
