/*
 * Reads a page background picture. The constructor looks at the first child of the document's
 * background element; when it is a VML background, it follows the fill's relationship id to a
 * picture part and decodes it with ImageIO. getImage then returns that decoded image, or null when
 * nothing was found or decoded.
 */
package com.solvalio.docx.parts;

import com.solvalio.layout3.ImageSource;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBackground;

import schemasMicrosoftComVml.CTFill;

public class BackgroundImage implements ImageSource {

	private DocxDocument document;
	private BufferedImage image;

	public BackgroundImage(CTBackground b, DocxDocument document) throws DocxDocument.MissingPictureException, IOException
	{
		this.document = document;
		XmlCursor c = b.newCursor();
		try {
			// Only the first child element is checked, and a background with no children leaves
			// image null.
			if (c.toFirstChild()) {
				XmlObject bg = c.getObject();
				if (bg instanceof schemasMicrosoftComVml.CTBackground)
					loadImage((schemasMicrosoftComVml.CTBackground) bg);
			}
		} finally {
			c.dispose();
		}
	}

	private void loadImage(schemasMicrosoftComVml.CTBackground b) throws DocxDocument.MissingPictureException, IOException
	{
		CTFill fill = b.getFill();
		if (fill != null) {
			// The id2 attribute wins, and id is read only when id2 is absent.
			String id = fill.getId2();
			if (id == null)
				id = fill.getId();
			if (id != null) {
				// getPicture throws MissingPictureException for an id with no picture part, and
				// that exception leaves the constructor unchanged.
				XWPFPictureData pictureData = document.getPicture(id);
				if (pictureData != null) {
					// ImageIO.read returns null when no installed reader can decode the bytes, so
					// image can still be null after this line.
					image = ImageIO.read(new ByteArrayInputStream(pictureData.getData()));
				}
			}
		}
	}

	@Override
	public Image getImage() {
		return image;
	}

	
}
