/*
 * Draws a recorded list of drawing operations as one group, either straight into a derived
 * graphics context or, for a transparency group under a non-opaque composite, through an offscreen
 * ARGB image that is then composited onto the page image. draw picks between the two paths and
 * falls back to the direct path if offscreen compositing throws. The group's own transform and
 * bounds are used only by compositeOntoPage and rasterize to find the device area to render.
 * drawFitted scales the clip area into a target rectangle, and rasterize renders the group into a
 * grayscale raster.
 */
package com.solvalio.pdfViewer.attachments;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdfViewer.render.DrawOp;
import com.solvalio.pdfViewer.render.GraphicsContext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class RenderGroup {
	/**
	 * Each element is cast to DrawOp and drawn in list order by every drawing method; a non-DrawOp
	 * element causes a ClassCastException.
	 */
	private Vector items;
	private Rectangle2D bounds;
	private Rectangle2D clipBounds;
	/**
	 * When null the group counts as active; otherwise isActive follows the optional content's
	 * visibility.
	 */
	private OptionalContent cancellation;
	/**
	 * Only compositeOntoPage and rasterize concatenate this transform; draw and drawFitted rely on
	 * the transform already set on the graphics.
	 */
	private AffineTransform transform;
	private boolean transparencyGroup;
	/**
	 * When set, compositeOntoPage paints the offscreen group straight onto the page, and draw
	 * takes the offscreen path even if the context is not buffered.
	 */
	private boolean drawDirect;

	public RenderGroup( Vector items, Rectangle2D bounds,
			Rectangle2D clipBounds, OptionalContent cancellation,
			AffineTransform transform, boolean transparencyGroup,
			boolean drawDirect ) {
		this.items = items;
		this.bounds = bounds;
		this.clipBounds = clipBounds;
		this.cancellation = cancellation;
		this.transform = transform;
		this.transparencyGroup = transparencyGroup;
		this.drawDirect = drawDirect;
	}

	public Vector getItems() {
		return items;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public boolean isActive() {
		if( cancellation == null || cancellation.isVisible() )
			return true;
		return false;
	}

	public Rectangle2D getClipBounds() {
		return clipBounds;
	}

	/**
	 * Maps the group's clip rectangle onto fitBounds with the y axis flipped, then restores the
	 * caller's transform. For example, a 200-unit-wide clip fitted into 100 pixels gives sx = 0.5.
	 */
	public void drawFitted( GraphicsContext g2d, Rectangle2D fitBounds ) {
		Rectangle2D cs = clipBounds;
		// A clip thinner than 1e-16 on either axis would make the scale divide by almost zero, so
		// nothing is drawn.
		if( !( Math.abs( cs.getMinX() - cs.getMaxX() ) >= 1.0e-16
				&& Math.abs( cs.getMinY() - cs.getMaxY() ) >= 1.0e-16 ) )
			return;

		AffineTransform af = g2d.graphics.getTransform();
		// Maps y to fitBounds height minus y, so larger y values move toward the top of the
		// target.
		AffineTransform flip = new AffineTransform( 1, 0, 0, -1, 0,
				fitBounds.getHeight() );
		g2d.graphics.transform( flip );

		// Both differences are negative, so the ratio is positive and equals the target size
		// divided by the clip size.
		double sx = ( fitBounds.getMinX() - fitBounds.getMaxX() )
				/ ( cs.getMinX() - cs.getMaxX() );
		double sy = ( fitBounds.getMinY() - fitBounds.getMaxY() )
				/ ( cs.getMinY() - cs.getMaxY() );
		g2d.graphics.scale( sx, sy );
		g2d.graphics.translate( -cs.getX(), -cs.getY() );

		for( int i = 0; i < items.size(); i++ ) {
			DrawOp op = (DrawOp) items.elementAt( i );
			op.draw( g2d );
		}
		g2d.graphics.setTransform( af );
	}

	public void draw( GraphicsContext gc, AffineTransform af ) {
		if( items == null || items.size() == 0 )
			return;

		// The offscreen path is used only when the current composite is not a plain AlphaComposite
		// or has alpha below 1; an opaque AlphaComposite needs no group blending.
		if( transparencyGroup ) {
			Composite xc = gc.getComposite();
			if( !( xc instanceof AlphaComposite )
					|| ( xc instanceof AlphaComposite && ( (AlphaComposite) xc )
							.getAlpha() < 1 ) ) {
				if( drawDirect || gc.isBuffered() ) {
					try {
						compositeOntoPage( af, gc, xc );
						return;
					} catch( Throwable e ) {
						com.solvalio.common.ErrorLog.log(e);
					}
				}
			}
		}

		GraphicsContext g2d;
		// Transparency groups that did not take the offscreen path still draw into a group context
		// rather than a plain child.
		if( transparencyGroup )
			g2d = gc.createGroupContext();
		else
			g2d = gc.createChildContext();

		if( af != null )
			g2d.graphics.transform( af );
		// Clipping after applying af means clipBounds is read in af's coordinate space.
		g2d.graphics.clip( clipBounds );

		for( int i = 0; i < items.size(); i++ ) {
			DrawOp op = (DrawOp) items.elementAt( i );
			op.draw( g2d );
		}
	}

	public BufferedImage compositeOntoPage( AffineTransform igf,
			GraphicsContext gc, Composite xc ) {
		// Determine the bounds of the image that will need to be composited
		// onto the page
		AffineTransform gf = new AffineTransform( gc.graphics.getTransform() );
		gf.concatenate( transform );
		if( igf != null )
			gf.concatenate( igf );
		Rectangle2D pageBounds = gf.createTransformedShape( bounds )
				.getBounds2D();
		// Integer rectangle enclosing the group's device bounds; its origin is the floor of
		// pageBounds' origin.
		Rectangle compositeBounds = pageBounds.getBounds();

		Rectangle clipBounds = compositeBounds;
		// With a clip set, only its intersection with the group area is rendered; no overlap means
		// nothing to composite and null is returned.
		if( gc.graphics.getClip() != null ) {
			clipBounds = gc.graphics.getTransform()
					.createTransformedShape( gc.graphics.getClipBounds() )
					.getBounds2D().getBounds();
			clipBounds = clipBounds.intersection( compositeBounds );
			if( clipBounds.isEmpty() )
				return null;
		}

		BufferedImage pageImage = gc.getImage();
		// Restricting to the page image keeps the pixel reads and the drawImage target inside the
		// raster.
		clipBounds = clipBounds
				.intersection( new Rectangle( pageImage.getWidth(), pageImage
						.getHeight() ) );

		if( clipBounds.isEmpty() )
			return null;

		// Render the items within the bounding rect
		BufferedImage bi = new BufferedImage( clipBounds.width,
				clipBounds.height, BufferedImage.TYPE_INT_ARGB );
		GraphicsContext g2d = new GraphicsContext( bi );
		g2d.graphics.setColor( new Color( 255, 255, 255, 0 ) );
		g2d.graphics.fillRect( 0, 0, clipBounds.width, clipBounds.height );
		g2d.graphics.setRenderingHints( PDFRenderHints.getRenderingHints() );
		// Together these shifts move the clip rectangle's top-left to the image origin, less the
		// fractional part of pageBounds' origin.
		g2d.graphics.translate( -pageBounds.getX(), -pageBounds.getY() );
		g2d.graphics.translate( compositeBounds.x - clipBounds.x, compositeBounds.y
				- clipBounds.y );
		g2d.graphics.transform( gf );

		for( int i = 0; i < items.size(); i++ ) {
			DrawOp op = (DrawOp) items.elementAt( i );
			op.draw( g2d );
		}

		// The items are drawn a second time over a copy of the page backdrop, then the backdrop's
		// share is removed pixel by pixel.
		if( !drawDirect ) {
			// Draw the destination area
			BufferedImage bi2 = new BufferedImage( clipBounds.width,
					clipBounds.height, BufferedImage.TYPE_INT_ARGB );
			GraphicsContext g2d2 = new GraphicsContext( bi2 );
			g2d2.graphics.drawImage( pageImage, 0, 0, clipBounds.width,
					clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.x
							+ clipBounds.width, clipBounds.y + clipBounds.height,
					null );

			g2d2.graphics.setRenderingHints( PDFRenderHints.getRenderingHints() );
			g2d2.graphics.translate( -pageBounds.getX(), -pageBounds.getY() );
			g2d2.graphics.translate( compositeBounds.x - clipBounds.x,
					compositeBounds.y - clipBounds.y );
			g2d2.graphics.transform( gf );

			for( int i = 0; i < items.size(); i++ ) {
				DrawOp op = (DrawOp) items.elementAt( i );
				op.draw( g2d2 );
			}
			int[] cd1 = new int[4];
			int[] cd2 = new int[4];

			// Apply the destination area
			WritableRaster alpha = bi.getAlphaRaster();
			for( int y = 0; y < bi2.getHeight(); y++ ) {
				for( int x = 0; x < bi2.getWidth(); x++ ) {
					bi2.getRaster().getPixel( x, y, cd1 );
					pageImage.getRaster().getPixel( clipBounds.x + x,
							clipBounds.y + y, cd2 );

					// av is the coverage of the items alone. The update pushes each channel away
					// from the backdrop: with backdrop alpha 255 and av 128, a blended 150 over a
					// backdrop 100 becomes 150 + 50 × (255/128 − 1), about 199, the colour that at
					// half coverage over 100 gives 150.
					int av = alpha.getSample( x, y, 0 );
					if( av > 0 ) {
						cd1[0] += ( cd1[0] - cd2[0] )
								* ( (float) cd2[3] / (float) av - cd2[3] / 255f );
						cd1[1] += ( cd1[1] - cd2[1] )
								* ( (float) cd2[3] / (float) av - cd2[3] / 255f );
						cd1[2] += ( cd1[2] - cd2[2] )
								* ( (float) cd2[3] / (float) av - cd2[3] / 255f );
						for( int c = 0; c < 3; c++ )
							cd1[c] = Math.max( 0, Math.min( 255, cd1[c] ) );
					}
					// The result keeps the group's own coverage, so the final drawImage blends it
					// once more with xc.
					cd1[3] = av;
					bi2.getRaster().setPixel( x, y, cd1 );
				}
			}

			// Draw it back onto the page
			Graphics2D g2 = pageImage.createGraphics();
			g2.setComposite( xc );

			g2.setRenderingHints( PDFRenderHints.getRenderingHints() );
			g2.drawImage( bi2, clipBounds.x, clipBounds.y, null );
			g2.dispose();
		} else {
			Graphics2D g2 = pageImage.createGraphics();
			g2.setComposite( xc );
			g2.setRenderingHints( PDFRenderHints.getRenderingHints() );
			g2.drawImage( bi, clipBounds.x, clipBounds.y, null );
			g2.dispose();
		}
		// Every path returns null; the result is written into the page image, not returned.
		return null;
	}

	public WritableRaster rasterize( AffineTransform imageTransform,
			Color bgColor, Rectangle bounds ) {
		// Same device-area computation as compositeOntoPage, but starting from imageTransform
		// instead of the graphics transform and without limiting to a page image.
		AffineTransform transform = new AffineTransform( imageTransform );
		transform.concatenate( this.transform );
		Rectangle2D pageBounds = transform.createTransformedShape( this.bounds )
				.getBounds2D();
		Rectangle compositeBounds = pageBounds.getBounds();

		Rectangle clipBounds = compositeBounds;
		// The optional bounds are in imageTransform's source space; an empty intersection with the
		// group area yields null.
		if( bounds != null ) {
			clipBounds = imageTransform.createTransformedShape( bounds )
					.getBounds2D().getBounds();

			clipBounds = clipBounds.intersection( compositeBounds );
			if( clipBounds.isEmpty() )
				return null;
		}

		// A null background fills the gray image with black before the items are drawn.
		if( bgColor == null )
			bgColor = Color.black;

		BufferedImage bi = new BufferedImage( clipBounds.width,
				clipBounds.height, BufferedImage.TYPE_BYTE_GRAY );
		GraphicsContext g2d = new GraphicsContext( bi );
		g2d.graphics.setColor( bgColor );
		g2d.graphics.fillRect( 0, 0, clipBounds.width, clipBounds.height );
		g2d.graphics.clipRect( 0, 0, clipBounds.width, clipBounds.height );
		g2d.graphics.setRenderingHints( PDFRenderHints.getRenderingHints() );
		g2d.graphics.translate( -pageBounds.getX(), -pageBounds.getY() );
		g2d.graphics.translate( compositeBounds.x - clipBounds.x, compositeBounds.y
				- clipBounds.y );
		g2d.graphics.transform( transform );

		for( int i = 0; i < items.size(); i++ ) {
			DrawOp op = (DrawOp) items.elementAt( i );
			op.draw( g2d );
		}

		// The returned raster's origin is moved to clipBounds' origin, so callers address its
		// pixels in device coordinates.
		return bi.getRaster().createWritableTranslatedChild( clipBounds.x,
				clipBounds.y );
	}
}
