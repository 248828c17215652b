package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * Interface for entropy decoders (EBCOT).
 * <p>
 * This interface defines the contract for low-level block decoders that handle
 * the entropy decoding of JPEG2000 code-blocks.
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
	boolean decodeImages(SeekableInput stream, Object context, ImageInfo[] images, MessageListener handler)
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
	boolean decodeImage(Object context, SeekableInput stream, ImageInfo image, MessageListener handler)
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
	boolean decodeBlock(Object context, int[] x1, int[] y1, int[] nx1, int[] ny1, int[] comp0,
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
	boolean decodeBytes(Object context, int length, byte[] data, int reserved,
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
	boolean skipBlock(Object context, SeekableInput stream, MessageListener handler) throws IOException;

	/**
	 * Set up the decoder context
	 * 
	 * @param context
	 *            decoder context
	 * @param parameters
	 *            decoding parameters
	 */
	void setContext(Object context, DecodeParameters parameters);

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
	boolean checkRegion(Object context, ImageInfo image, int x1, int y1, int nx1, int ny1,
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
	boolean decodeSegment(Object context, SeekableInput stream, ImageInfo image, MessageListener handler,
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
	boolean decode(Object context, int bits, MessageListener handler);

	/**
	 * Get decoder state
	 * 
	 * @param context
	 *            decoder context
	 * @return state value
	 */
	int getState(Object context);
}
