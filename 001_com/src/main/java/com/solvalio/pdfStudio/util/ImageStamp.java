/*
 * An image-based stamp appearance. It keeps an image path and encoding options, stores them in and
 * restores them from ActionSettings, and renders them into an AppearanceStream. When the inherited
 * visible flag is set, the image file is read through a cipher stream keyed by deriveKey, the same
 * key exportImage uses when asked to encrypt. Rendering copies JPEG data unchanged when no
 * re-encoding or transparency is needed; otherwise it decodes the image, may clear near-white
 * pixels, and encodes it with the chosen compression and quality. measure turns the image's pixel
 * width into a display scale.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.codec.ImageFormatException;
import com.solvalio.jp2.Jp2ImageWriter;
import com.solvalio.notes.crypto.CipherStreams;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.document.ImageOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.jpeg.ImageUtil;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ImageStamp extends StampAppearance {
	/**
	 * Target pixel count for loadScaledImage, which scales width times height to about this many
	 * pixels.
	 */
	public static final double MAX_PIXEL_COUNT = 500000;
	public static final String TYPE_NAME = "ImageStamp"; //$NON-NLS-1$
	private static final String IMAGE_FILE_KEY = "ImgFileName"; //$NON-NLS-1$
	private static final String COMPRESSION_KEY = "Compression"; //$NON-NLS-1$
	private static final String QUALITY_KEY = "Quality"; //$NON-NLS-1$
	private static final String WHITE_TRANSPARENT_KEY = "WhiteTransparent"; //$NON-NLS-1$
	private static final String WHITE_TOLERANCE_KEY = "WhiteTolerance"; //$NON-NLS-1$

	private String imagePath;
	private int compression;
	private float quality;
	private boolean whiteTransparent = true;
	/**
	 * The default .5 gives makeWhiteTransparent a threshold of 127.5 per channel.
	 */
	private double whiteTolerance = .5;

	public ImageStamp() {
	}

	public ImageStamp(String stampName) {
		super(stampName);
	}

	/**
	 * The image path is stored relative and expanded to an absolute path here. Compression
	 * defaults to 1 and quality to .8 when their keys are missing.
	 */
	public ImageStamp(ActionSettings settingsStore) {
		super(settingsStore);

		if (settingsStore.get(IMAGE_FILE_KEY) != null)
			setImagePath(com.solvalio.pdfStudio.prefs.AppSettings.toAbsolutePath(settingsStore.get(IMAGE_FILE_KEY)));

		setCompression(settingsStore.getInt(COMPRESSION_KEY, 1));
		setQuality((float) settingsStore.getDouble(QUALITY_KEY, .8f));
		setWhiteTolerance(settingsStore.getDouble(WHITE_TOLERANCE_KEY, whiteTolerance));
		setWhiteTransparent(settingsStore.getBoolean(WHITE_TRANSPARENT_KEY, "true", "false", false)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public AppearanceStream render(Hashtable<String, Object> fields, boolean print) throws PDFException, IOException {

		PdfDocumentReader sharedContext = getSharedContext();

		String imagePath = getImagePath();
		// A stamp with no image path renders nothing and returns null.
		if (ColorUtil.isEmpty(imagePath))
			return null;

		InputStream imageIn = null;
		// With visible set, the file is read as cipher data; without it, the file is read as a
		// plain image.
		if (this.visible) {
			try {
				imageIn = CipherStreams.wrapInput(new FileInputStream(imagePath), deriveKey());
			} catch (Exception e) {
				throw new IOException(e);
			}
		} else {
			imageIn = new FileInputStream(imagePath);
		}

		AppearanceStream rc = null;
		try {
		// The JPEG bytes are copied only for a .jpg or .jpeg path with compression 1 and white
		// transparency off. For example, logo.JPG with whiteTransparent true takes the decoding
		// branch.
		if (!(imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg")) //$NON-NLS-1$ //$NON-NLS-2$
				|| getCompression() != 1 || isWhiteTransparent()) {
			try {
				// Encrypted data is decoded from the open stream. Plain files are loaded again
				// from their path, so imageIn is only closed.
				Image image = this.visible ? ImageIO.read(imageIn) : ImageLoader.loadImage(new File(imagePath));

				rc = new AppearanceStream(isWhiteTransparent() ? makeWhiteTransparent(image, getWhiteTolerance()) : image,
						(ResourceContext) sharedContext.getContentSource(), new ImageOptions(getCompression(), getQuality()));
			} catch (ImageFormatException x) {
				throw new PDFException("Error reading JPEG 2000 Image: " + imagePath, x); //$NON-NLS-1$
			}
		} else {
			// JPEG data is passed through unchanged
			rc = AppearanceStream.fromJpeg(imageIn, (ResourceContext) getSharedContext().getContentSource());
		}
		} finally {
			// Closes whichever stream the visible flag chose, in either branch.
			imageIn.close();
		}

		rc.setFieldValues(fields);
		rc.setVisible(this.visible, null);
		// The size comes from the image itself and the scale from measure, so the displayed size
		// follows the pixel width.
		rc.setSize(rc.getImageSize());
		rc.setScale(measure());

		if (print)
			rc.setPrintable(true);

		rc.setRotation(getRotation());
		return rc;
	}

	// Makes pixels whose red, green and blue values all lie within the tolerance of white fully transparent.
	private static Image makeWhiteTransparent(Image image, final double tolerance) {
		// The threshold is 255 - 255 * tolerance. With .5 it is 127.5, so (200,210,220) loses its
		// alpha while (100,210,220) is kept. A tolerance of 0 makes no pixel pass, and 1 clears
		// every pixel whose channels are all above 0.
		ImageFilter filter = new RGBImageFilter() {

		     @Override
		     public final int filterRGB(int x, int y, int rgb) {
		    	 Color c = new Color(rgb);
		    	 int r = c.getRed();
		    	 int b = c.getBlue();
		    	 int g = c.getGreen();
		    	 
		    	 double wffTolerance = 255 - 255 * tolerance;
		    	 if (r > wffTolerance && b > wffTolerance && g > wffTolerance)
		    		 return (0x00FFFFFF & rgb);
		    	 else
		    		 return rgb;
		     }
		  };
		
		  // The filter runs lazily when the toolkit image is produced, not here.
		  ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
		  return Toolkit.getDefaultToolkit().createImage(ip);
	}

	@Override
	public ActionSettings toSettings() {
		// Returns null when the superclass produces no settings. The path is stored relative, the
		// reverse of the settings constructor.
		ActionSettings pdfDictionary = super.toSettings();
		if (pdfDictionary != null) {
			pdfDictionary.setName(TYPE_NAME);

			if (imagePath != null) {
				pdfDictionary.put(IMAGE_FILE_KEY, AppPreferences.toRelativePath(imagePath));
			}

			pdfDictionary.putInt(COMPRESSION_KEY, compression);
			pdfDictionary.put(QUALITY_KEY, quality);
			pdfDictionary.put(WHITE_TRANSPARENT_KEY, whiteTransparent);
			pdfDictionary.put(WHITE_TOLERANCE_KEY, whiteTolerance);
		}

		return pdfDictionary;
	}

	/**
	 * @see com.solvalio.pdfStudio.util.StampAppearance#measure()
	 */
	@Override
	public double measure() throws IOException {
		// The 72x72 default is overwritten by either reader. A null result falls back to a width
		// of 72.
		Dimension imageSize = new Dimension(72, 72);

		if (this.visible) {
			try {
				try (InputStream in = CipherStreams.wrapInput(new FileInputStream(getImagePath()), deriveKey())) {
					imageSize = ImageUtil.readDimension(in);
				}
			} catch (Throwable e) {
				throw new IOException(e);
			}
		} else {
			imageSize = ImageLoader.getImageDimensions(getImagePath());
		}
		double dpi = 72;
		if (imageSize != null)
			dpi = imageSize.getWidth();

		// The pixel width is used as the dpi. A 300-pixel-wide image at scale 100 with screenScale
		// 1 gives 1 * 1 * 72/300 = 0.24, so 300 pixels become 72 units; at 100% every image comes
		// out 72 units wide times screenScale.
		return screenScale * (getScale() / 100.0) * (72 / dpi);
	}

	/**
	 * Getter for property imagePath.
	 *
	 * @return Value of property imagePath.
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Setter for property imagePath.
	 *
	 * @param imagePath
	 *            New value of property imagePath.
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Getter for property compression mode.
	 *
	 * @return Value of property compression.
	 */
	public int getCompression() {
		return compression;
	}

	/**
	 * Setter for property compression mode.
	 *
	 * @param compression
	 *            New value of property compression.
	 */
	public void setCompression(int compression) {
		this.compression = compression;
	}

	/**
	 * Getter for property compression quality.
	 *
	 * @return Value of property quality.
	 */
	public float getQuality() {
		return quality;
	}

	/**
	 * Setter for property compression quality.
	 *
	 * @param quality
	 *            New value of property quality.
	 */
	public void setQuality(float quality) {
		this.quality = quality;
	}

	public boolean isWhiteTransparent() {
		return whiteTransparent;
	}

	public void setWhiteTransparent(boolean makeWhiteTransparent) {
		this.whiteTransparent = makeWhiteTransparent;
	}

	
	public double getWhiteTolerance() {
		return whiteTolerance;
	}

	public void setWhiteTolerance(double tolerance) {
		this.whiteTolerance = tolerance;
	}

	@Override
	public StampAppearance duplicate() {
		// Copies through toSettings, so only the fields written there carry over.
		return new ImageStamp(toSettings());
	}

	public static void exportImage(double scale, File sourceFile, File destFile, boolean encrypt) throws Exception {
		//handle heic file 
		if (ImageLoader.isHeicFile(sourceFile.getName())) {
			// Replaces the last four characters of the destination with png, so x.heic becomes
			// x.png. HEIC input is always re-encoded as PNG.
			String destFileName = destFile.getAbsolutePath();
			destFile = new File ( destFileName.substring (0, destFileName.length() - 4) + "png"); //$NON-NLS-1$
		}

		// Encrypted output matches what render and measure expect when visible is set.
		OutputStream out = encrypt ? CipherStreams.wrapOutput(new FileOutputStream(destFile), deriveKey()) : new FileOutputStream (destFile);
		try {

		if (ImageLoader.isHeicFile(sourceFile.getName())) {
			BufferedImage bi = loadScaledImage (sourceFile.getAbsolutePath());
			ImageIO.write(bi, "png", out); //$NON-NLS-1$
		} else if (scale == 1) { //just write original data
			// A scale of exactly 1 copies the original bytes. Any other value re-encodes through
			// loadScaledImage, whose size comes from MAX_PIXEL_COUNT, not from scale.
			FileDialogUtils.copy(new FileInputStream (sourceFile), out);
		} else if (ImageUtil.isJpegFile(sourceFile.getName())) { //jpeg
			BufferedImage bi = loadScaledImage(sourceFile.getAbsolutePath());
			ImageIO.write(bi, "JPEG", out); //$NON-NLS-1$
		} else if (ImageUtil.isJpeg2000File(sourceFile.getName())) {
			BufferedImage bi = loadScaledImage (sourceFile.getAbsolutePath());
			out.write(Jp2ImageWriter.write(bi, null));
		} else {
			BufferedImage bi = loadScaledImage (sourceFile.getAbsolutePath());
			// The source file's extension is used as the ImageIO format name.
			ImageIO.write(bi, ColorUtil.getExtension(sourceFile.getName()), out);
		}
		} finally {
			out.close();
		}
	}

	private static BufferedImage loadScaledImage (String imagePath) throws PDFException {
		try {
			BufferedImage image = ImageLoader.loadImage(new File(imagePath));
			int w = image.getWidth();
			int h = image.getHeight();

			// The scale is sqrt(500000 / (w * h)). A 2000x1000 image gets 0.5 and becomes
			// 1000x500. A 500x500 image gets about 1.414 and is enlarged to 707x707.
			double scale = Math.sqrt(ImageStamp.MAX_PIXEL_COUNT / (image.getWidth() * image.getHeight()));
			Image resized = image.getScaledInstance((int) (scale * w), (int) (scale * h), Image.SCALE_DEFAULT);

			// Opaque images use RGB; any other transparency keeps an alpha channel.
			int imageType = image.getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			BufferedImage tempImage = new BufferedImage(resized.getWidth(null), resized.getHeight(null), imageType);
			Graphics2D g = tempImage.createGraphics();
			g.drawImage(resized, 0, 0, null);
			return tempImage;
		} catch (IOException | ImageFormatException | OutOfMemoryError | NegativeArraySizeException ex) {
			throw new PDFException ("Error reading image: " + imagePath, ex);  //$NON-NLS-1$
		}
	}

	// Key for the encrypted image files.
	private static char[] deriveKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Takes the SHA-1 digest of a fixed byte string and decodes those 20 bytes as UTF-8 into
		// chars. Every call yields the same key, so exported files can be read back.
		byte[] seed = "Je voudrais un image sil vous plait".getBytes(); //$NON-NLS-1$
		MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		byte[] pad = md.digest(seed);
		return new String(pad, "UTF-8").toCharArray(); //$NON-NLS-1$
	}
}
