/*
 * Presents a PDF image, given by its reference, as an ImageSource. Each accessor resolves the
 * reference, asks the resource context for the decoded image, and reads the answer from that
 * image.
 */
package com.solvalio.pdf.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.resources.ImageSource;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.image.BufferedImage;

/**
 * Represents an image used within a PDF document.
 */
public class ImageResource extends BaseImage implements ImageSource {

    public ImageResource( ResourceContext context, PdfReference ref ) {
        super( context, ref );
    }

    @Override
    public BufferedImage getBufferedImage() throws PDFException {
        return getDecodedImage().toBufferedImage();
    }

    @Override
    public int getWidth() throws PDFException {
        return getDecodedImage().getWidth();
    }

    @Override
    public int getHeight() throws PDFException {
        return getDecodedImage().getHeight();
    }

    @Override
    public String getFilterName() throws PDFException {
        return getDecodedImage().getFilterName();
    }
    
    @Override
    public String getColorSpaceName() throws PDFException {
    	return getDecodedImage().getColorSpaceName();
    }
    
    @Override
    public int getBitsPerComponent() throws PDFException {
    	return getDecodedImage().getBitsPerComponent();
    }
    
    @Override
    public int getNumComponents() throws PDFException {
    	return getDecodedImage().getNumComponents();
    }

    /**
     * Every accessor goes through here: the reference is resolved on each call and no parse
     * context is passed.
     */
    protected DecodedImage getDecodedImage () throws PDFException {
    	return context.getImage ( (PdfStream) ref.resolve(), null);
    }
}
