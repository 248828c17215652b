/*
 * Holds one page thumbnail sized to fit a given box and renders it in the background only when
 * needed. paint calls fetchImage, which returns whatever image is cached. If that image is stale
 * or has been reclaimed, fetchImage queues a single renderImage task on the shared executor. The
 * task renders only while the thumbnail is on screen, stores the result through setImage and asks
 * the view to repaint on the event thread, which runs paint again. The dirty and rendering flags
 * are changed under this object's lock.
 */
package com.solvalio.bookmarks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.outline.OutlineItem;
import com.solvalio.ui.sidebar.PageRenderable;

public class CachedPageImage implements PageRenderable {
    private int width, height;
    private Dimension preferredSize;
    private boolean dirty = true;
    /**
     * A soft reference lets memory pressure drop the image; a cleared reference makes the next
     * paint queue a re-render.
     */
    private SoftReference<Image> imageRef;
    /**
     * True while a render is queued or running, so repeated paints queue at most one task.
     */
    private boolean rendering = false;
    private OutlineItem page;
    private PageViewComponent view;
    private boolean disposed = false;
    private JViewport viewport;
    private boolean selected;
    private ThreadPoolExecutor executor;
    
    public CachedPageImage (OutlineItem page, int w, int h, PageViewComponent view, JViewport viewport, ThreadPoolExecutor executor) {
    	imageRef = new SoftReference<Image>(null);
    	this.page = page;
    	this.view = view;
    	this.viewport = viewport;
		this.executor = executor;
		 
    	computeScaledSize (page, w, h);
    	// The preferred size pads the thumbnail by 20 pixels across and 40 pixels down.
    	preferredSize = new Dimension (width + 20, height + 40);
	}
    
    public Dimension getSize() {
		return preferredSize;
    }

	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}

	public void resize(int w, int h) {
		computeScaledSize(page, w, h);
    	preferredSize = new Dimension (width + 20, height + 40);
    	invalidate();
		// Dropping the image makes paint show the background colour until the resized render
		// arrives.
		imageRef = new SoftReference<Image> (null);
	}
	
	/**
	 * Never waits for rendering: the caller gets null or a stale image while the task runs.
	 */
	private synchronized Image fetchImage () {
		Image ci = imageRef.get();
		
		if (((dirty) || (ci == null)) && !rendering) {
			rendering = true;
			executor.execute(new Runnable () {
				public void run () {
					renderImage ();
				}
			});
		}
		
		return ci;
	}
	
	public synchronized void invalidate () {
		dirty = true;	
	}
		
	private synchronized void setImage (Image i) {    	
		imageRef = new SoftReference<Image> (i);
		
		rendering = false;
		dirty = false;			
	}
	
	private void renderImage () {
		if (disposed || !isInViewport()) {
			// Clearing the flag lets a later paint, such as one after scrolling the page into
			// view, queue another attempt.
			synchronized (this) { rendering = false; }
			return;
		}
		
		int renderWidth = width;
		int renderHeight = height;
		
		try {
			// On high-DPI screens the page is rendered at twice the size, and paint draws it at
			// half scale.
			if (SystemInfo.isHighDpi()) {
				setImage(page.render (renderWidth * 2, renderHeight * 2, true));
			} else {
				setImage(page.render (renderWidth, renderHeight, true));
			}
		} catch (Throwable e) {
			synchronized (this) { rendering = false; }
			Logger.log(e);
			return;
		}
			
		// If resize changed the size during rendering, the image just stored is marked dirty again
		// so that the next paint re-renders. This step has to follow setImage, which clears dirty.
		if (renderWidth != width || renderHeight != height) {
			invalidate();
		}
		
		// repaint the view on the event dispatch thread
		try {
			SwingUtilities.invokeLater(new Runnable () {
				public void run () {
					view.revalidate();
					view.repaint();
				}
			});
		} catch (Throwable x) {}
	}
	
	/**
	 * A page with no location counts as off screen, and so does any failure, which is also logged.
	 */
	private boolean isInViewport() {
		try {
			Point p = view.indexToLocation(page.getPageIndex());
			if (p == null) {
				return false;
			}

			Rectangle r = new Rectangle(p.x, p.y, width, height);
			return viewport.getViewRect().intersects(r);
		} catch (Throwable e) {
			Logger.log(e);
		}

		return false;
	}
	
	private void computeScaledSize (OutlineItem p, int w, int h) {
		if (p != null) {
			RotatedBounds transResult = ColorUtil.getRotatedBounds(Math.toRadians(p.getRotation()), p.getPageWidth(), p.getPageHeight());
			double maxX = Math.abs(transResult.transform.getX());
			double maxY = Math.abs(transResult.transform.getY());
				
			// Fits the rotated page's proportions into the w by h box. Example: extents of 600 by
			// 800 in a 200 by 200 box give width min(200, 150) = 150 and height min(200, 150 * 800
			// / 600) = 200.
			width = (int)Math.min(w, w * maxX / maxY);
			height = (int)Math.min(h, width * maxY / maxX);
		} else {
			width = w;
			height = h;
		}
	}
	
	public void paintHighlighted (Graphics g, int x, int y, Color backColor, boolean highlighted) {
		paint(g, x, y, backColor);
		if (highlighted) {
			// XOR painting with black inverts the pixels across the thumbnail rectangle.
			g.setXORMode(Color.white);
			g.setColor (Color.black);
			((Graphics2D)g).fill(new Rectangle2D.Double(x, y, width, height));
		}
	}
	
	public void paint(Graphics g, int x, int y, Color backColor) {
		Image ci = fetchImage ();
	
		// With no image yet, a block in the background colour stands in until rendering finishes.
		if (ci == null) {
			g.setColor (backColor);
			g.fillRect (x, y, width, height);
		} else {
			if (SystemInfo.isHighDpi()) {
				Graphics2D g2d = (Graphics2D)g;
				AffineTransform xf = AffineTransform.getTranslateInstance(x, y);
				xf.scale(.5, .5);
				g2d.drawImage(ci, xf, null);
			} else {
				g.drawImage(ci, x, y, null);
			}
		}
	}

	public void setSelected(boolean s)  {
		selected = s;
	}
	
	public boolean isSelected () {
		return selected;
	}
	
	public OutlineItem getPage() {
		return page;
	}
	
	public void dispose () {
		// Queued renders check this flag and skip their work.
		disposed = true;
	}
}
