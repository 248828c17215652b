package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * Interface for JPEG 2000 image decoders.
 * <p>
 * This interface defines the contract for the decoders of JP2 files and
 * codestreams: header, whole image, tiles and decoded area.
 */
public interface BlockDecoder {

	/**
	 * Decode multiple images
	 * 
	 * @param context
	 *            decoder context
	 * @param stream
	 *            input stream
	 * @param images
	 *            image array
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 * @throws IOException
	 */
	boolean readHeader(SeekableInput stream, Object context, ImageInfo[] images, MessageListener handler)
			throws IOException;

	/**
	 * Decode a single image
	 * 
	 * @param context
	 *            decoder context
	 * @param stream
	 *            input stream
	 * @param image
	 *            image to fill
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 * @throws IOException
	 */
	boolean decode(Object context, SeekableInput stream, ImageInfo image, MessageListener handler)
			throws IOException;

	/**
	 * Decode a block of samples (compressed image block)
	 * 
	 * @param context
	 *            decoder context
	 * @param x1
	 *            start x coordinate
	 * @param y1
	 *            start y coordinate
	 * @param nx1
	 *            end x coordinate
	 * @param ny1
	 *            end y coordinate
	 * @param comp0
	 *            array for first component
	 * @param comp1
	 *            array for second component
	 * @param comp2
	 *            array for third component
	 * @param flags
	 *            boolean array
	 * @param stream
	 *            input stream
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 * @throws IOException
	 */
	boolean readTileHeader(Object context, int[] x1, int[] y1, int[] nx1, int[] ny1, int[] comp0,
			int[] comp1, int[] comp2, boolean[] flags, SeekableInput stream, MessageListener handler)
			throws IOException;

	/**
	 * Decode raw bytes (compressed header/marker segments)
	 * 
	 * @param context
	 *            decoder context
	 * @param length
	 *            number of bytes
	 * @param data
	 *            output buffer
	 * @param reserved
	 *            reserved parameter
	 * @param stream
	 *            input stream
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 * @throws IOException
	 */
	boolean decodeTile(Object context, int length, byte[] data, int reserved,
			SeekableInput stream, MessageListener handler) throws IOException;

	/**
	 * Skip a block
	 * 
	 * @param context
	 *            decoder context
	 * @param stream
	 *            input stream
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 * @throws IOException
	 */
	boolean endDecompress(Object context, SeekableInput stream, MessageListener handler) throws IOException;

	/**
	 * Set up the decoder context
	 * 
	 * @param context
	 *            decoder context
	 * @param parameters
	 *            decoding parameters
	 */
	void setupDecoder(Object context, DecodeParameters parameters);

	/**
	 * Check region
	 * 
	 * @param context
	 *            decoder context
	 * @param image
	 *            image
	 * @param x1
	 *            start x
	 * @param y1
	 *            start y
	 * @param nx1
	 *            end x
	 * @param ny1
	 *            end y
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 */
	boolean setDecodeArea(Object context, ImageInfo image, int x1, int y1, int nx1, int ny1,
			MessageListener handler);

	/**
	 * Decode a segment
	 * 
	 * @param context
	 *            decoder context
	 * @param stream
	 *            input stream
	 * @param image
	 *            image to fill
	 * @param handler
	 *            callback handler
	 * @param reserved
	 *            reserved parameter
	 * @return true if successful
	 * @throws IOException
	 */
	boolean getDecodedTile(Object context, SeekableInput stream, ImageInfo image, MessageListener handler,
			int reserved) throws IOException;

	/**
	 * Decode the given number of bits
	 * 
	 * @param context
	 *            decoder context
	 * @param bits
	 *            number of bits
	 * @param handler
	 *            callback handler
	 * @return true if successful
	 */
	boolean setTile(Object context, int bits, MessageListener handler);

	/**
	 * Get the image colour space
	 * 
	 * @param context
	 *            decoder context
	 * @return colour space code
	 */
	int getColourSpace(Object context);

	/**
	 * Get the bits per component of the image header
	 * 
	 * @param context
	 *            decoder context
	 * @return bits per component
	 */
	int getBitsPerComponent(Object context);
}
