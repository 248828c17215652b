/*
 * Wraps a picture part as a placeable component whose bounds start at (0,0) with the given width
 * and height. The bytes are decoded once in the constructor, first as a raster image and then as a
 * vector drawing. createComponent returns that result, which is null when both attempts fail.
 */
package com.solvalio.h.vml;

import com.solvalio.drawing.AbstractComponentPlaceable;
import com.solvalio.drawing3.Drawable;
import com.solvalio.drawing3.DrawableLoader;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import com.solvalio.word.model.BufferedImageContent;
import com.solvalio.word.model.PictureContent;
import com.solvalio.word.model.WmfContent;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class VmlPictureShape extends AbstractComponentPlaceable
{
	private Rectangle2D bounds = null;
	private PictureContent image;
	
	public VmlPictureShape(XWPFPictureData image, double width, double height)
	{
		this.image = loadImage(image);
		bounds = new Rectangle2D.Double(0, 0, width, height);
	}
	
	@Override
	public Rectangle2D getBounds()
	{
		return bounds;
	}

	private PictureContent loadImage(XWPFPictureData pic)
	{
		try
		{
			// ImageIO.read returns null when no installed reader recognises the bytes; that sends
			// the data on to the drawing loader instead of returning here.
			BufferedImage bufImg = ImageIO.read(new ByteArrayInputStream(pic.getData()));
			if (bufImg != null)
			{
				return new BufferedImageContent(bufImg);
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
		// not a raster image, try loading it as a drawing
		try
		{
			Drawable drawable = DrawableLoader.DEFAULT_LOADER.load(pic.getData());
			return new WmfContent(drawable);
		} catch (Exception cause)
		{
			// Failures from either step are printed, not thrown, so construction still completes.
			cause.printStackTrace();
		}
		return null;
	}

	@Override
	protected PictureContent createComponent()
	{
		return image;
	}

}
