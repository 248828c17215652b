/*
 * Draws a ruler strip along the top or left of a viewer, with ticks scaled by screen DPI and zoom,
 * and a gray line that follows the mouse. A toolkit-wide mouse-motion listener, registered only
 * while the component is displayable, converts pointer positions over the viewer's content pane
 * into ruler coordinates. It repaints only the strip between the old and new line positions. A
 * scroll listener shifts the line by the scroll delta, and a resize listener on the content pane
 * recomputes the scale and preferred size.
 */
package com.solvalio.pdfStudio.dock;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.ui.PageComponent;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RulerComponent extends JComponent {
	public static  final  int	SCREEN_RESOLUTION = Toolkit.getDefaultToolkit().getScreenResolution();

	private static final Font  labelFont = new Font("SansSerif", Font.PLAIN, 10);		//$NON-NLS-1$
	
	public static   final   int  HORIZONTAL = 0;
	public static   final   int  VERTICAL = 1;
	public static   final   int  THICKNESS = 12;	
	
	public  int orientation;
	public  boolean metric;
	
	private int spacing;
	private double pixelsPerUnit;
	
	private Viewer view;
	private Point mousePoint;
	private Point anchorPoint;
	/**
	 * Last scroll bar value seen, used to compute the scroll delta.
	 */
	private int scrollValue;
	private AWTEventListener motionListener;
	
	public RulerComponent(Viewer view, int orientation, boolean metric) {
		this.view = view;
		this.orientation = orientation;
		this.metric = metric;
		
		this.view.getRootPane().getContentPane().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The line is dropped on resize because its position would no longer match the
				// layout.
				mousePoint = null;
				recomputeScale();
				updateSize();
				repaint();
			}
		});
		
		if (orientation == HORIZONTAL) {
			ChangeListener cl = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Shifts the marker by the scroll delta. scrollValue follows every scroll
					// change.
					int scrollX = RulerComponent.this.view.getScrollPane().getHorizontalScrollBar().getModel().getValue();
					if (scrollValue != scrollX && mousePoint != null) {
						mousePoint.x += (scrollX - scrollValue);
						repaint();
					}
					scrollValue = scrollX;
				}				
			};
			this.view.getScrollPane().getHorizontalScrollBar().getModel().addChangeListener(cl);
		} else {
			ChangeListener cl = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					int scrollY = RulerComponent.this.view.getScrollPane().getVerticalScrollBar().getModel().getValue();
					if (scrollValue != scrollY && mousePoint != null) {
						mousePoint.y += (scrollY - scrollValue);
						repaint();
					}
					scrollValue = scrollY;
				}				
			};
			this.view.getScrollPane().getVerticalScrollBar().getModel().addChangeListener(cl);			
		}
		
		motionListener = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				if (event instanceof MouseEvent) {
					MouseEvent me = (MouseEvent) event;
					// Only mouse moves and drags inside the viewer's content pane move the line.
					// Any other component clears it.
					if ((me.getID() == MouseEvent.MOUSE_MOVED || me.getID() == MouseEvent.MOUSE_DRAGGED) && me.getComponent() != null ) {
						if (SwingUtilities.isDescendingFrom(me.getComponent(), RulerComponent.this.view.getRootPane().getContentPane())) {
							Point p = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), RulerComponent.this);
							mousePoint = p.getLocation();

							if (anchorPoint == null)
								anchorPoint = mousePoint;
							
							if (RulerComponent.this.orientation == HORIZONTAL){
								// Repaints the span covering both the old and the new line: an
								// anchor at 40 and a mouse at 55 repaint x 40 with width 16, which
								// erases one line and draws the other.
								paintImmediately(Math.min(mousePoint.x, anchorPoint.x), 0, Math.abs(mousePoint.x - anchorPoint.x) + 1, getHeight());
							} else {
								paintImmediately(0, Math.min(mousePoint.y, anchorPoint.y), getWidth(), Math.abs(mousePoint.y - anchorPoint.y) + 1);
							}
							anchorPoint = mousePoint;
						} else {
							if (mousePoint != null && anchorPoint != null) {
								if (RulerComponent.this.orientation == HORIZONTAL){
									int xLocation = mousePoint.x;
									int anchorXLocation = anchorPoint.x;
									mousePoint = null;
									anchorPoint  = null;
									paintImmediately(Math.min(xLocation, anchorXLocation), 0, Math.abs(xLocation - anchorXLocation) + 1, getHeight());
								} else {
									int yLocation = mousePoint.y;
									int anchorYLocation = anchorPoint.y;
									mousePoint = null;
									anchorPoint  = null;
									paintImmediately(0, Math.min(yLocation, anchorYLocation), getWidth(), Math.abs(yLocation - anchorYLocation) + 1);
								}
								mousePoint = null;
								anchorPoint  = null;
							}
						}
					}
				}
			}
		};
		
		updateSize();
		recomputeScale();
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// The listener is toolkit-wide, so it is added only while the ruler is displayable and
		// removed in removeNotify.
		Toolkit.getDefaultToolkit().addAWTEventListener(motionListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	
	@Override
	public void removeNotify() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(motionListener);
		super.removeNotify();
	}
	
	private void updateSize() {
		if (orientation == HORIZONTAL){
			setHorizontalSize(view.getRootPane().getContentPane().getWidth());
		} else {
			setVerticalSize(view.getRootPane().getContentPane().getHeight());
		}
	}
	
	public void setMetric(boolean metric) {
		this.metric = metric;
		recomputeScale();
		repaint();
	}
	
	private void recomputeScale() {
		if (metric) {
			// Metric units are centimetres, truncated to whole pixels. At 96 DPI, 96 / 2.54 =
			// 37.79 becomes 37, and spacing equals one unit, so every tick is a labelled major
			// tick.
			pixelsPerUnit = (int) (SCREEN_RESOLUTION / 2.54);
			pixelsPerUnit *= view.getZoomPercent() / 100.0;
			spacing = (int) pixelsPerUnit;
			pixelsPerUnit = spacing;
		} else {
			pixelsPerUnit = SCREEN_RESOLUTION;
			pixelsPerUnit *= view.getZoomPercent() / 100.0;
			// this is really the spacing between secondary units
			spacing = (int) pixelsPerUnit / 4;
			pixelsPerUnit = spacing * 4;
		}
	}	
	
	public boolean isMetric() {
		return metric;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setVerticalSize(int height) {
		setPreferredSize(new Dimension(THICKNESS, height));
	}

	public void setHorizontalSize(int width) {
		setPreferredSize(new Dimension(width, THICKNESS));
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(Color.white);
		// Only the clip area is cleared, and a black baseline is drawn along the inner edge.
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setColor(Color.black);
		if (orientation == HORIZONTAL) {
			g.drawLine(clip.x, clip.y + clip.height - 1, clip.x
					+ clip.width, clip.y + clip.height - 1);
		} else {
			g.drawLine(clip.x + clip.width - 1,
					clip.y, clip.x + clip.width - 1,
					clip.y + clip.height);
		}
		
		
		g.setColor(Color.gray);
		if (mousePoint != null) {
			if (orientation == HORIZONTAL) {
				g.drawLine(mousePoint.x, 0, mousePoint.x, getHeight());
			} else {
				g.drawLine(0, mousePoint.y, getWidth(), mousePoint.y);
			}			
		}
		
		g.setColor(Color.black);
		int currentPage = view.getCurrentPageIndex();
		// Ticks follow the current page. The horizontal ruler is shifted so that 0 is the page's
		// left edge, and the vertical ruler uses a fixed 5-pixel offset.
		PageComponent pv = (PageComponent) view.getPageComponent(currentPage);
		int startPoint = 0;
		int endPoint = 0;
		if (orientation == HORIZONTAL) {
			System.out.println("pageView=" + pv.getBounds() + ", ruler bounds=" + getBounds() + ", clip=" + clip);			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} 

		if (orientation == HORIZONTAL) {
			g.translate(pv.getX(), 0);
		} else {
			g.translate(0, 5);
		}
		
		g.setFont(labelFont);

		int j = 0;
		int len = 0;
		int  k = 0;
		String  text;
		int tick;		
		if (orientation == HORIZONTAL) {
			// The range, measured from the page's left edge, is snapped to multiples of spacing
			// and runs one step past the clip. With spacing 24 and a clip from 50 to 150, it runs
			// 48 to 168. Spacing must be at least 1, or these divisions throw ArithmeticException.
			startPoint = (Math.max(0, clip.x - pv.getX()) / spacing) * spacing;
			endPoint = ((clip.x + clip.width - pv.getX()) / spacing + 1) * spacing;
		} else {
			startPoint = (clip.y / spacing) * spacing;
			endPoint = ((clip.y + clip.height) / spacing + 1) * spacing;
		}
		
		for (int i = startPoint; i < endPoint; i += spacing) {
			text = null;
			// A step that is a multiple of pixelsPerUnit gets a full-height tick and a label
			// counting units. With spacing 24 and pixelsPerUnit 96, 96 is labelled "1" and 120
			// gets a tick THICKNESS / 3 = 4 pixels long.
			if (i % pixelsPerUnit == 0) {
				len = THICKNESS;
				text = Integer.toString(i / (int) pixelsPerUnit);
			} else {
				len = THICKNESS / 3;
			}

			if (len == 0)
				continue;

			// tick marker
			tick = i;
			if (orientation == HORIZONTAL) {
				g.drawLine(tick, THICKNESS - 1, tick, THICKNESS - len - 1);
				if (text != null)
					g.drawString(text, tick + 2, g.getFontMetrics().getHeight() - 6);
			} else {
				g.drawLine(THICKNESS - 1, tick, THICKNESS - len - 1, tick);
				if (text != null)
					g.drawString(text, 1, tick + 9);
			}
		}
	}
}
