/*
 * Forwards each call to a JPEG 2000 codestream decoder or writer that the caller holds as a plain
 * Object. The two create methods make the codec. Every other method except writeTileData casts it
 * back: the settings, header, decode, area, tile and finishDecompress methods to
 * CodestreamDecoder, and the compress methods to CodestreamWriter. A codec of the wrong kind
 * therefore fails the cast with a ClassCastException. Results are the booleans the codec returns,
 * and IOExceptions pass straight through to the caller.
 */
package com.solvalio.jp2;

import com.solvalio.jpeg2000.CodestreamDecoder;
import com.solvalio.jpeg2000.CodestreamHeader;
import com.solvalio.jpeg2000.CodestreamWriter;
import com.solvalio.jpeg2000.DecodeParameters;
import com.solvalio.jpeg2000.ImageInfo;
import com.solvalio.jpeg2000.SeekableInput;
import com.solvalio.jpeg2000.SeekableOutput;

import java.io.IOException;

/**
 * The codestream codec the JP2 layer hands the jp2c box to: a decompressor reads the codestream
 * with a {@link CodestreamDecoder}, a compressor writes it with a {@link CodestreamWriter}
 * (lossless, the whole image at once).
 */
public final class CodestreamCodec {

	/**
	 * The class holds only static methods, so no instance is ever needed.
	 */
	private CodestreamCodec() {
	}

	/**
	 * Hand the returned object only to applySettings, readMainHeader, the decode, area and tile
	 * methods, and finishDecompress.
	 */
	public static Object createDecompressor() {
		return new CodestreamDecoder();
	}

	/**
	 * Hand the returned object only to prepareCompress, beginCompress, compress and
	 * finishCompress.
	 */
	public static Object createCompressor() {
		return new CodestreamWriter();
	}

	public static void applySettings(Object codec, DecodeParameters settings) {
		((CodestreamDecoder) codec).setup(settings);
	}

	public static boolean readMainHeader(SeekableInput src, Object codec, ImageInfo[] imgInf, MessageListener cb)
			throws IOException {
		return ((CodestreamDecoder) codec).readHeader(src, imgInf, cb);
	}

	public static boolean decodeImage(Object codec, SeekableInput src, ImageInfo imgInf, MessageListener cb)
			throws IOException {
		return ((CodestreamDecoder) codec).decode(src, imgInf, cb);
	}

	public static boolean finishDecompress(Object codec, SeekableInput src, MessageListener cb) throws IOException {
		return ((CodestreamDecoder) codec).finish(src, cb);
	}

	public static boolean setArea(Object codec, ImageInfo imgInf, int x0, int x1, int y0, int y1, MessageListener cb) {
		// The caller gives the x range, then the y range, while the decoder takes both start
		// coordinates, then both end coordinates. The arguments are reordered here, so x0, x1, y0,
		// y1 reach the decoder as x0, y0, x1, y1. A refused area is logged at level 1 and returns
		// false.
		if (!((CodestreamDecoder) codec).setArea(x0, y0, x1, y1)) {
			LogUtil.log(cb, 1, "The decode area is outside the image");
			return false;
		}
		return true;
	}

	public static boolean decodeTileImage(Object codec, SeekableInput src, ImageInfo imgInf, MessageListener cb,
			int tileIndex) throws IOException {
		return ((CodestreamDecoder) codec).decodeTile(src, imgInf, cb, tileIndex);
	}

	public static boolean readTileInfo(Object codec, int tileIndex[], int dataSize[], int x0[], int y0[], int x1[],
			int y1[], int numComps[], boolean go[], SeekableInput src, MessageListener cb) throws IOException {
		return ((CodestreamDecoder) codec).readTileInfo(tileIndex, dataSize, x0, y0, x1, y1, numComps, go, src, cb);
	}

	public static boolean decodeTileData(Object codec, int tileIndex, byte dest[], int destOffset, SeekableInput src,
			MessageListener cb) {
		return ((CodestreamDecoder) codec).decodeTileData(tileIndex, dest, destOffset, cb);
	}

	public static boolean applyTileIndex(Object codec, int tileIndex, MessageListener cb) {
		return ((CodestreamDecoder) codec).setTile(tileIndex, cb);
	}

	public static void prepareCompress(Object codec, CodestreamHeader src, ImageInfo imgInf, MessageListener cb) {
		((CodestreamWriter) codec).setup(src, imgInf, cb);
	}

	public static boolean beginCompress(Object codec, SeekableOutput dest, ImageInfo imgInf, MessageListener cb)
			throws IOException {
		return ((CodestreamWriter) codec).start(dest, imgInf, cb);
	}

	public static boolean compress(Object codec, SeekableOutput dest, MessageListener cb) throws IOException {
		return ((CodestreamWriter) codec).encode(dest, cb);
	}

	/**
	 * The encoder codes the whole image at once; tiles are not handed to it one by one.
	 */

	public static boolean writeTileData(Object codec, int tileIndex, byte src[], int srcOffset, SeekableOutput dest,
			MessageListener cb) {
		// Every call fails the same way, whatever the arguments: the message goes to the listener
		// at level 1 and false is returned.
		LogUtil.log(cb, 1, "The JPEG 2000 encoder takes no tiles one by one");
		return false;
	}

	public static boolean finishCompress(Object codec, SeekableOutput dest, MessageListener cb) throws IOException {
		return ((CodestreamWriter) codec).finish(dest, cb);
	}
}
