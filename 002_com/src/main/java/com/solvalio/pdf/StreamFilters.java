package com.solvalio.pdf;

/**
 * Filters are named by string. Each ALIAS constant holds the same text as its primary, so either
 * one matches. FILTER_NONE is null, so a comparison must not call equals on it.
 */
public class StreamFilters {


	/**
	 * Use Deflate to encode the stream
	 */
	public static final String FILTER_DEFLATE	= "Deflate";


	/**
	 * Use CCITT Run Length Encoding to encode the stream
	 */
	public static final String FILTER_CCITT_RLE ="CCITT RLE";
	
	/**
	 * Use CCITT T4/G3 compression to encode the stream
	 */
	public static final String FILTER_CCITT_T4 	= "CCITT T.4";

	/**
	 * Use CCITT T4/G3 compression to encode the stream
	 */
	public static final String FILTER_CCITT_T4_ALIAS 	= "CCITT T.4";

	/**
	 * Use CCITT T6/G4 compression to encode the stream
	 */
	public static final String FILTER_CCITT_T6 = "CCITT T.6";
	
	/**
	 * Use CCITT T6/G4 compression to encode the stream
	 */
	public static final String FILTER_CCITT_T6_ALIAS = "CCITT T.6";
	
	/**
	 * Use JPEG compression to encode image data
	 */
	public static final String FILTER_JPEG	= "JPEG";
	
	/**
	 * Use LZW compression to encode the stream
	 */
	public static final String FILTER_LZW	= "LZW";
	
	/**
	 * No filter
	 */
	public static final String FILTER_NONE		= null;

	/**
	 * Use PackBits run length encoding
	 */
	public static final String FILTER_PACKBITS	= "PackBits";

	/**
	 * Use ZLib compression
	 */
	public static final String FILTER_ZLIB		= "ZLib";




}
