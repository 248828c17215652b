/*
 * Loads a picture's image data and its layout rectangle so it can be placed as a component. The
 * constructor goes through the picture's data entries in order and keeps the first one that loads.
 * loadPicture first tries to decode a raster image, then falls back to the vector drawable loader.
 * Bounds come from the picture's transform, and createComponent returns whatever content was
 * loaded, which may be null.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.parts.Background;
import com.solvalio.drawing.AbstractComponentPlaceable;
import com.solvalio.graphics.shapes.BufferedImageContent;
import com.solvalio.graphics.shapes.PictureContent;
import com.solvalio.graphics.shapes.PictureElement;
import com.solvalio.graphics.shapes.ShapeBounds;
import com.solvalio.graphics.shapes.Transform;
import com.solvalio.graphics.shapes.WmfContent;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import com.solvalio.pdf.PDFException;
import com.solvalio.text.ImageLoader;
import com.solvalio.drawing3.Drawable;
import com.solvalio.drawing3.DrawableLoader;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

public class PictureShape extends AbstractComponentPlaceable {
	private PictureContent image;
	private Rectangle2D bounds = null;

	public PictureShape(PictureElement iPicture, Background background) {
		List<XWPFPictureData> pictures = iPicture.getPictureData();
		// The loop stops at the first non-null content, so image stays null if the list is empty
		// or every entry fails to load.
		for (XWPFPictureData pictureData : pictures) {
			image = loadPicture(pictureData);
			if (image != null) {
				break;
			}
		}

		// load the bounds
		Transform transform = iPicture.getTransform();
		// bounds stays null when there is no transform or the transform has no bounds.
		if (transform != null) {
			ShapeBounds layoutBounds = transform.getBounds();
			if (layoutBounds != null) {
				bounds = new Rectangle2D.Double(layoutBounds.getX(), layoutBounds.getY(), layoutBounds.getWidth(), layoutBounds.getHeight());
			}
		}
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	private PictureContent loadPicture(XWPFPictureData pictureData) {

		try {
			// If readImage returns null or throws PDFException, the method falls through to the
			// vector loader instead of giving up.
			BufferedImage image = ImageLoader.readImage(pictureData.getData());
			if (image != null) {
				return new BufferedImageContent(image);
			}
		} catch (PDFException e2) {
			e2.printStackTrace();
		}

		try {
			// Any failure here returns null, which lets the constructor move on to the next data
			// entry.
			Drawable ldWMF = DrawableLoader.DEFAULT_LOADER.load(pictureData.getData());
			return new WmfContent(ldWMF);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected PictureContent createComponent() {
		return image;
	}

}
