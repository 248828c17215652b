package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Holds a loading placeholder and the real content as two cards. The loading card is added first,
 * so it shows first.
 */
public class LoadingOverlayPanel extends JPanel {
	private CardLayout cardLayout = new CardLayout();
	private LoadingPanel loadingPanel;
	private JPanel contentHolder;

	public LoadingOverlayPanel(JPanel aContents) {
		super( new MigLayout("fill, ins 0"));
		this.setOpaque( false);

		contentHolder = new JPanel(cardLayout);
		contentHolder.setOpaque( false);
		add( contentHolder, "grow"); //$NON-NLS-1$

		loadingPanel = new LoadingPanel();
		contentHolder.add( loadingPanel, "LoadingPanel"); //$NON-NLS-1$
		contentHolder.add( aContents, "Content"); //$NON-NLS-1$
	}

	/**
	 * true shows a solid fill, then starts the sweep after 300 ms. false keeps the solid fill. It
	 * does nothing once showContent has run.
	 */
	public void setLoading( boolean aStart) {
		loadingPanel.startLoading( aStart);
	}

	/**
	 * Stopping is final: active stays false, so later setLoading calls are ignored.
	 */
	public void showContent() {
		loadingPanel.stopLoading();
		cardLayout.show( contentHolder, "Content"); //$NON-NLS-1$
	}

	private static class LoadingPanel extends JPanel {
		private boolean active = true;
		private static final long SHOW_DELAY_MS = 300;
		private Timer delayTimer = null;
		private Timer repaintTimer = null;
		private long startTime = -1;

		// Timing constants
		private static final int FRAME_MS = 30;         // ~33 fps
		private static final int CYCLE_MS = 4000;       // full cycle: sweep + pause
		private static final float SWEEP_PORTION = 0.6f; // 60% of cycle is the CSS-like sweep

		// Bezier easing: cubic-bezier(0.4, 0, 0.6, 1)
		private static final float EASE_X1 = 0.4f, EASE_Y1 = 0.0f, EASE_X2 = 0.6f, EASE_Y2 = 1.0f;

		// Colors: rgba(235,240,245,0.6) base, rgba(255,255,255,0.98) highlight
		private static final Color SHIMMER_BASE = new Color(235, 240, 245, Math.round(0.6f * 255));
		private static final Color SHIMMER_HIGHLIGHT = new Color(255, 255, 255, Math.round(0.98f * 255));

		// Gradient stops: base, base, pure-white core, base, base (5-stop)
		private static final float[] GRADIENT_STOPS = { 0.0f, 0.30f, 0.50f, 0.70f, 1.0f };
		private static final Color[] GRADIENT_COLORS = { SHIMMER_BASE, SHIMMER_BASE,
				SHIMMER_HIGHLIGHT, SHIMMER_BASE, SHIMMER_BASE };

		// Pre-allocated shimmer paint over the unit width
		private static final LinearGradientPaint SHIMMER_PAINT = new LinearGradientPaint(
				new Point2D.Double(0, 0), new Point2D.Double(1, 0), GRADIENT_STOPS, GRADIENT_COLORS);

		// Border: #DDE6EE, 1px rounded rect
		private static final Color BORDER_COLOR = new Color(0xDD, 0xE6, 0xEE);

		private boolean staticFill = true;

		public LoadingPanel () {
			super( new MigLayout("fill, ins 0"));
			this.setOpaque( false);
			this.putClientProperty( "FlatLaf.styleClass", "promoLoadingBackground" );
		}

		/**
		 * Restarting clears both timers and startTime, so the sweep begins again from the start of
		 * its cycle.
		 */
		public void startLoading( boolean aStart) {
			if (!active)
				return;
			resetTimers();
			if (!aStart) {
				staticFill = true;
				repaint();
				return;
			}
			// Start with solid fill; switch to sweep animation after delay
			staticFill = true;
			// Fires once and starts the repaint timer. The timer is created below before this can
			// fire, since both run on the event thread.
			delayTimer = new Timer( (int) SHOW_DELAY_MS, evt -> {
				staticFill = false;
				if (repaintTimer != null && !repaintTimer.isRunning()) {
					repaintTimer.start();
				}
				repaint();
			} );
			delayTimer.setRepeats( false);

			repaintTimer = new Timer( 33, evt -> repaint() );
			delayTimer.start();
		}

		private void resetTimers() {
			if (delayTimer != null) {
				delayTimer.stop();
				delayTimer = null;
			}
			if (repaintTimer != null) {
				repaintTimer.stop();
				repaintTimer = null;
			}
			startTime = -1;
		}

		public void stopLoading() {
			active = false;
			resetTimers();
		}

		@Override
		public void removeNotify() {
			if (delayTimer != null)   delayTimer.stop();
			if (repaintTimer != null) repaintTimer.stop();
			super.removeNotify();
		}

		/**
		 * Returns the sweep offset in [0, 1], falling from 1 to 0 during the sweep.
		 * The CSS-like sweep occupies the first SWEEP_PORTION (60%) of each cycle;
		 * the last 40% is a pause so the animation doesn't run constantly.
		 */
		private float getSweepProgress() {
			long now = System.currentTimeMillis();
			if (startTime < 0) startTime = now;
			// Fraction of the 4000 ms cycle. For example, 5000 ms elapsed gives 1000 % 4000 =
			// 0.25, which is 0.25 / 0.6 ≈ 0.42 through the sweep.
			float raw = (float) (((now - startTime) % CYCLE_MS)) / CYCLE_MS;
			if (raw >= SWEEP_PORTION) return 0f; // pause phase: highlight off-screen
			// Remap [0, SWEEP_PORTION) -> [0, 1) then apply inverted Bezier easing
			return 1f - solveBezier( EASE_X1, EASE_Y1, EASE_X2, EASE_Y2, raw / SWEEP_PORTION );
		}

		/** Solve the CSS cubic-bezier(x1,y1,x2,y2) curve at parameter x. */
		private static float solveBezier( float x1, float y1, float x2, float y2, float x ) {
			// Newton iteration finds the t whose x-coordinate equals x: at most 12 steps, with t
			// clamped to [0, 1]. It stops on a near-zero slope to avoid dividing by almost
			// nothing.
			float t = x;
			for ( int i = 0; i < 12; i++ ) {
				float err = bezierCoord( x1, x2, t ) - x;
				float slope = bezierSlope( x1, x2, t );
				if ( Math.abs( err ) < 1e-5f || slope < 1e-6f ) break;
				t = Math.max( 0f, Math.min( 1f, t - err / slope ) );
			}
			return bezierCoord( y1, y2, t );
		}

		private static float bezierCoord( float p1, float p2, float t ) {
			float mt = 1f - t;
			// Cubic Bezier coordinate with fixed endpoints 0 and 1.
			return 3f * mt * mt * t * p1 + 3f * mt * t * t * p2 + t * t * t;
		}

		private static float bezierSlope( float p1, float p2, float t ) {
			float mt = 1f - t;
			// Derivative of bezierCoord with respect to t.
			return 3f * mt * mt * p1 + 6f * mt * t * (p2 - p1) + 3f * t * t * (1f - p2);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent( g);

			// After stopLoading only the background paints, and any repaint timer is dropped.
			if (!active) {
				if (repaintTimer != null) {
					repaintTimer.stop();
					repaintTimer = null;
				}
				return;
			}

			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
				g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );

				int w = getWidth();
				int h = getHeight();
				int radius = ThemeSettings.scale(8);

				if (staticFill) {
					// Solid shimmer base fill until the sweep animation starts
					g2.setColor( SHIMMER_BASE );
					g2.fillRoundRect( 0, 0, w, h, radius, radius );
				} else {
					float progress = getSweepProgress();

					// The gradient is stretched to 4w; the sweep moves it from -3w towards 0.
					int translateX = (int) (-progress * 3.0f * w);

					// Paint the gradient on a clipped copy of the graphics
					Graphics2D g2InnerScoped = (Graphics2D) g2.create();
					try {
						g2InnerScoped.clip( new RoundRectangle2D.Float( 0, 0, w, h, radius, radius ) );
						g2InnerScoped.translate( translateX, 0 );
						// Stretches the unit-width paint to 4w, so the 1-wide rectangle covers 4w
						// pixels.
						g2InnerScoped.scale( w * 4, 1 );

						g2InnerScoped.setPaint( SHIMMER_PAINT );
						g2InnerScoped.fillRect( 0, 0, 1, h );
					} finally {
						g2InnerScoped.dispose();
					}
				}

				// Border
				g2.setColor( BORDER_COLOR );
				g2.setStroke( new BasicStroke( 1f ) );
				// Using w-1 and h-1 keeps the 1 px stroke inside the component bounds.
				g2.drawRoundRect( 0, 0, w - 1, h - 1, radius, radius );

			} finally {
				g2.dispose();
			}
		}
	}
}
