/*
 * Renders page views into fixed-size tile images on a background thread and tracks which tile owns
 * which image slot. enqueue hands a RenderJob to a single-thread executor. The job picks a slot in
 * the TileStore and paints the page region into that slot's image in the TileImageCache, going
 * through an extra buffer and a color conversion when a non-sRGB space is set. It then records the
 * slot in the tile and asks the page to repaint. addTile, getTiles, removeTile, reset and
 * evictPage lock on the tile store; drawTile locks on the image cache.
 */
package com.solvalio.viewer.render;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.graphics.RenderHints;
import com.solvalio.pdf.graphics.Transforms;
import com.solvalio.pdf.views.PageView;
import com.solvalio.util.concurrent.TaskExecutor;
import com.solvalio.util.concurrent.TaskFuture;
import com.solvalio.util.concurrent.TaskQueue;
import com.solvalio.util.concurrent.TimeUnits;
import com.solvalio.viewer.page.ExtendedPage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Iterator;

public class PageRenderer {

	public static int pageWidth = 648;
	public static int pageHeight = 400;

	private static final int poolSize = 1;

	/**
	 * Number of image slots, set once in the static block from the maximum heap; for example, a
	 * 100 MB maximum heap gives 32.
	 */
	protected static int cacheSize;

	/**
	 * Field initializers run before the constructor body, so createCache sees cacheSize already
	 * set by the static block.
	 */
	protected TileImageCache tileCache = createCache();
	protected TileStore tiles = new TileStore(cacheSize);

	/**
	 * With core and maximum size both 1, jobs run one at a time; newTask wraps a job in a
	 * RenderFuture, the type that enqueue and invalidatePage look for among queued entries.
	 */
	private TaskExecutor renderPool = new TaskExecutor(poolSize, poolSize, 5L, TimeUnits.KEEP_ALIVE_UNIT, new TaskQueue(), new RenderThreadFactory(),
			new TaskExecutor.RejectionHandler()) {

		@Override
		protected TaskFuture newTask(Runnable _rn, Object _v) {
			return new RenderFuture(_rn, _v);
		}
	};

	/**
	 * Built without a profile, the op converts from the source image's color space to the
	 * destination's; here it turns colorImage into the slot image.
	 */
	private static final ColorConvertOp colorConverter = new ColorConvertOp(null);

	private BufferedImage colorImage;

	private boolean smoothRendering;

	private static final Color transparentWhite = new Color(255, 255, 255, 0);

	private static final Color white = Color.white;

	/**
	 * Color painted under each tile before drawing; with the transparent variant, RenderJob
	 * instead paints white behind the content after drawing.
	 */
	private static Color background = white;

	static {

		// size of the tile cache depends on the available memory in MB
		int mem = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
		if (mem >= 120)
			cacheSize = 48;
		else if (mem >= 90)
			cacheSize = 32;
		else
			cacheSize = 20;

		if (Platform.getJavaVersion() <= 6 && !Platform.isMac())
			background = transparentWhite;
	}

	public PageRenderer() {
		renderPool.setCoreTimeout(true);
	}

	public void setCache(TileImageCache tc) {
		this.tileCache = tc;
		// The new cache holds none of the old images, so queued jobs are dropped and a fresh tile
		// store replaces slot assignments made for the old images.
		reset();
	}

	protected TileImageCache createCache() {
		return new TileImageCache(cacheSize, pageWidth, pageHeight);
	}

	public synchronized void enqueue(PageTile tile, PageView pd) {
		/**
		 * Don't enqueue the tile if it's already in the queue.
		 */
		Iterator<Runnable> it = renderPool.getQueue().iterator();
		while (it.hasNext()) {
			Runnable rn = it.next();
			// Matching is by identity, so a distinct tile with the same bounds is still queued.
			if (rn instanceof RenderFuture && ((RenderFuture) rn).tile == tile)
				return;
		}

		renderPool.execute(createJob(tile, pd));
	}

	protected Runnable createJob(PageTile tile, PageView pd) {
		return new RenderJob(tile, pd);
	}

	public void drawTile(Graphics2D gfx, int imgIndex, double srcScale,
			int srcX, int srcY) {
		synchronized (tileCache) {
			tileCache.drawImage(gfx, imgIndex, srcScale, srcX, srcY);
		}
	}

	public void addTile(PageTile tile) {
		synchronized (tiles) {
			tiles.addTile(tile);
		}
	}

	public PageTile[] getTiles() {
		synchronized (tiles) {
			return tiles.getTiles();
		}
	}

	public void paintOverlay(Graphics2D gfx, IPDFPage page) {
	}

	public synchronized void removeTile(PageTile tile) {
		synchronized (tiles) {
			tiles.removeTile(tile);
		}
	}

	public synchronized void cancelPending() {
		synchronized (renderPool) {
			// Only waiting jobs are removed; a job already running still finishes and stores its
			// tile.
			renderPool.getQueue().clear();
		}
	}

	public synchronized void reset() {
		cancelPending();
		synchronized (tiles) {
			tiles = new TileStore(cacheSize);
		}
	}

	/**
	 * Returns the tile store.
	 */
	public Object getTileLock() {
		// Locking on the returned object excludes addTile, getTiles, removeTile and the render
		// job's slot updates; reset swaps in a new store, so a reference taken earlier locks the
		// old one.
		return tiles;
	}

	/**
	 * Queue entry that keeps the tile of its wrapped RenderJob, or null for any other runnable, so
	 * queued work can be matched by tile.
	 */
	protected class RenderFuture extends com.solvalio.util.concurrent.BasicTaskFuture {

		final PageTile tile;

		private RenderFuture(Runnable runnable, Object value) {
			super(runnable, value);
			if (runnable instanceof RenderJob)
				tile = ((RenderJob) runnable).tile;
			else
				tile = null;
		}
	}

	protected class RenderJob implements Runnable {

		PageTile tile;
		PageView page;

		public RenderJob(PageTile tile, PageView page) {
			this.tile = tile;
			this.page = page;
		}

		@Override
		public void run() {
			// && binds tighter than ||, so this skips a null tile or one that already has a slot
			// and is not dirty.
			if (tile == null || tile.getImageIndex() != -1 && !tile.isDirty())
				return;

			// Tiles that invalidatePage marked as rendered stop here, and a job whose tile scale
			// no longer matches the page is discarded.
			if (page.containsTile(tile) && !tile.isRendered()) {
				if (page.getScale() != tile.getScale())
					return;

				int targetSlot;
				// Only slot choice and storing hold the tiles lock; the painting in between runs
				// without it.
				synchronized (tiles) {
					if (tiles.isFull())
						targetSlot = tiles.recycleSlot();
					else
						targetSlot = findFreeSlot();
				}

				BufferedImage buffer = tileCache.getImage(targetSlot);
				BufferedImage renderImage = buffer;
				if (PageRenderer.this.colorImage != null)
					renderImage = PageRenderer.this.colorImage;

				Graphics2D g2 = renderImage.createGraphics();
				if (Platform.isRetina())
					g2.scale(2,2);
				// Src replaces pixels together with their alpha, so the previous contents of a
				// reused slot are wiped rather than blended.
				g2.setComposite(AlphaComposite.Src);

				g2.setColor(background);
				g2.fillRect(0, 0, pageWidth, pageHeight);

				g2.setComposite(AlphaComposite.SrcOver);

				g2.setRenderingHint(RenderHints.KEY_MODE,
						RenderHints.MODE_DEFAULT);
				if (smoothRendering) {
					g2.setRenderingHint(RenderHints.KEY_SMOOTHING,
							RenderHints.SMOOTHING_ON);
				}

				// Moves the tile's top-left corner to the image origin; for example, bounds at
				// (648, 400) put page point (648, 400) at (0, 0). The clip is set in this space
				// before the page transform is applied.
				g2.translate(-tile.getBounds().x, -tile.getBounds().y);
				g2.setClip(tile.getBounds().x, tile.getBounds().y,
						tile.getBounds().width, tile.getBounds().height);
				g2.transform(page.getTransform());

				page.getIPage().paintPage(g2);

				if (Platform.isPaintExtras())
					((ExtendedPage) page.getIPage()).paintExtras(g2);

				// fill the transparent areas behind the page content with white
				if (background == transparentWhite) {
					g2.setClip(null);
					g2.setTransform(Transforms.IDENTITY);
					// DstOver paints only where pixels are still transparent, so white fills gaps
					// behind the content without covering it; clip and transform are reset first
					// so the whole image is covered.
					g2.setComposite(AlphaComposite.DstOver);
					g2.setColor(Color.white);
					g2.fillRect(0, 0, pageWidth, pageHeight);
				}

				paintOverlay(g2, page.getIPage());
				g2.dispose();

				if (PageRenderer.this.colorImage != null)
					colorConverter.filter(colorImage, buffer);

				synchronized (tiles) {
					// Set together under the lock, so readers holding it see the stored tile with
					// its new slot.
					tile.setImageIndex(targetSlot);
					tiles.storeTile(tile);
				}
				tile.setDirty(false);

				page.repaintRegion(tile.getBounds());
			}
		}

		/**
		 * Returns the first image slot not used by a stored tile, or -1.
		 */
		protected int findFreeSlot() {
			// Marks each stored tile's slot in a cacheSize-long table and returns the lowest
			// unmarked index; for example, tiles in slots 0, 1 and 3 give 2. run calls it while
			// holding the tiles lock.
			PageTile[] ptiles = tiles.getTiles();
			int[] used = new int[cacheSize];
			for (int iSlot = 0; iSlot < ptiles.length; iSlot++)
				if (ptiles[iSlot] != null)
					used[ptiles[iSlot].getImageIndex()] = 1;

			int targetSlot = -1;
			for (int i = 0; i < used.length; i++)
				if (used[i] != 1) {
					targetSlot = i;
					break;
				}

			return targetSlot;
		}
	}

	public void invalidatePage(PageView old_page) {
		synchronized (renderPool) {
			// Marks queued tiles of the page as rendered instead of removing them, so their jobs
			// return early when they run.
			for (Runnable rn : (Iterable<Runnable>) renderPool.getQueue())
				if (rn instanceof RenderFuture && ((RenderFuture) rn).tile != null
						&& ((RenderFuture) rn).tile.getPage() == old_page)
					((RenderFuture) rn).tile.setRendered(true);
		}
	}

	/**
	 * Removes all tiles for the give page from the tile store so that no page
	 * views can use it for rendering anymore.
	 * 
	 * @param old_page
	 */
	public synchronized void evictPage(PageView old_page) {
		synchronized (tiles) {
			tiles.removePage(old_page);
		}
	}

	public boolean isBufferingAllowed() {
		return false;
	}

	public void clearCache() {
		tileCache.clear();
	}

	public void setColorSpace(ColorSpace colorSpace, boolean smooth, Color backgroundColor) {
		// sRGB needs no conversion, so the extra buffer is dropped and jobs paint straight into
		// cache images; any other space gets one translucent pageWidth by pageHeight image that
		// every job reuses.
		if (colorSpace.isCS_sRGB()) {
			colorImage = null;
		} else {

			ColorModel colorModel = new ComponentColorModel(colorSpace, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);

			WritableRaster wr = colorModel.createCompatibleWritableRaster(pageWidth, pageHeight);
			colorImage = new BufferedImage(colorModel, wr, false, null);
		}
		smoothRendering = smooth;
	}

	public void release() {
	}

}
