/*
 * Shared constants for image handling: format names with their file extensions, colour-space and
 * filter labels, and two sets of integer codes from 0 to 4. The gray, black-and-white and JBIG2
 * labels are read from Messages.bundle when the interface is initialised rather than being fixed
 * strings.
 */
package com.solvalio.pdf.support;
import com.solvalio.pdf.util.Messages;

/**
 * PDF image types enumerated.
 *
 */
public interface ImageConstants {
	
	String JPEG_NAME = "JPEG";
    String TIFF_NAME = "TIFF";
    String PNG_NAME = "PNG";
    String GIF_NAME = "GIF";
    
    String JPG_EXTENSION = ".jpg";
    String TIF_EXTENSION = ".tif";
    String PNG_EXTENSION = ".png";
    String GIF_EXTENSION = ".gif";
    
    String RGB_NAME = "RGB";
    String CMYK_NAME = "CMYK";

    // Color Space
    String GRAY_COLOR_SPACE = Messages.bundle.getString("GrayColorSpace");
    String BLACK_AND_WHITE_COLOR_SPACE = Messages.bundle.getString("BlackAndWhiteColorSpace");

    // Filter Constants
    String FLATE_FILTER = "Flate";
    String JBIG2_NAME = Messages.bundle.getString("JBig2BW");
    String JPEG_FILTER = "JPEG";
    String JPEG2000_NAME = "JPEG 2000";

    int KIND_0 = 0;
    int KIND_1 = 1;
    int KIND_2 = 2;
    int KIND_3 = 3;
    int KIND_4 = 4;

    int LEVEL_0 = 0;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;
    
}
