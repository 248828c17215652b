package com.solvalio.j2k;

import com.solvalio.jpeg2000.ByteUtil;
import com.solvalio.jpeg2000.MathUtil;
import com.solvalio.jpeg2000.ImageComponent;
import com.solvalio.jpeg2000.ImageInfo;

import java.io.IOException;

/**
 * Driver that produces a JPEG 2000 codestream from options, image info and sample data.
 */
public class CodestreamEncoder extends EncoderBase implements ImageEncoder {
	public static final int FLAG_ZERO = 0;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;

	// Element types of the MCT data.
	public static final int TYPE_SHORT = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_DOUBLE = 3;

	/**
	 * Size in bytes for each element type.
	 */
	static final int[] BYTES_PER_TYPE = { 2, 4, 4, 8 };

	/**
	 * Current sequence index, passed to the tile coder.
	 */
	int sequenceIndex;

	/**
	 * Current tile part index (number of SOT since the start of the tile).
	 */
	int tilePartIndex;

	/**
	 * Codestream position of the TLM marker.
	 */
	long sotMarkerPos;

	/**
	 * Entries of the TLM marker: tile index and tile-part length.
	 */
	byte[] tileLengthTable;

	/**
	 * Buffer the TLM entries are written to.
	 */
	byte[] tileLengthBuffer;

	/**
	 * Write offset in the TLM entry buffer.
	 */
	int tileLengthOffset = 0;

	/**
	 * Total number of tile parts in the codestream.
	 */
	int packetCount;

	/**
	 * Buffer temporarily holding the encoded tile.
	 */
	byte[] codestreamBuffer;
	/**
	 * Work buffer for marker serialization.
	 */
	byte[] markerBuffer;

	/**
	 * Image info, duplicated from the input.
	 */
	ImageInfo imageInfo;
	/**
	 * The parameters of the encoding.
	 */
	EncodeParams encodeParams = new EncodeParams();
	/**
	 * The current tile being processed.
	 */
	int currentTile;
	/**
	 * Coder for the tile data.
	 */
	TileCoder tileCoder;

	/**
	 * Name to code mapping for progression orders.
	 */
	static ProgressionOrder[] PROGRESSION_ORDERS = { new ProgressionOrder(4, "CPRL"),
			new ProgressionOrder(0, "LRCP"), new ProgressionOrder(3, "PCRL"),
			new ProgressionOrder(1, "RLCP"), new ProgressionOrder(2, "RPCL"),
			new ProgressionOrder(-1, "") };

	/**
	 * Constructs an encoder with unset fields. Must be init before usage.
	 */
	public CodestreamEncoder() {
		markerBuffer = new byte[1000];
	}

	/**
	 * Starts encoding the image: writes the main header and prepares the tile coder.
	 * 
	 * @param output Destination for the codestream.
	 * @param image An image.
	 * @throws IOException
	 */
	@Override
	public void encode(CodestreamOutput output, ImageInfo image) throws IOException, EncodeException {
		encodeImage(output, image);
	}

	/**
	 * Encodes (compress) the tiles.
	 * 
	 * @param output An output.
	 */
	@Override
	public void encodeTiles(CodestreamOutput output) throws IOException, EncodeException {
		writeTileData(output);
	}

	/**
	 * Finish the encoding: write the EOC marker and the TLM entries, and release the buffers.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	@Override
	public void finish(CodestreamOutput output) throws IOException, EncodeException {
		finishCodestream(output);
	}

	/**
	 * Sets the encoding parameters.
	 * 
	 * @param options Encoding options.
	 * @param image Image info (dimensions,...)
	 */
	@Override
	public void setParameters(EncoderOptions options, ImageInfo image) {
		applyParameters(options, image);
	}

	/**
	 * Encodes a given tile.
	 * 
	 * @param tileIndex The tile index to encode.
	 * @param tileData The sample data.
	 * @param size Size of the sample data.
	 * @param output Destination for the compressed data.
	 * @throws IOException
	 * @throws EncodeException
	 */
	@Override
	public void encodeTile(int tileIndex, byte[] tileData, int size, CodestreamOutput output) throws IOException,
			EncodeException {
		encodeTileAt(tileIndex, tileData, size, output);
	}

	/**
	 * Image encoder core function.
	 * 
	 * @param output An output.
	 * @param image Image info.
	 */
	private void encodeImage(CodestreamOutput output, ImageInfo image) throws IOException, EncodeException {
		assert output != null;
		assert image != null;

		// Duplicate the image in our config. The data is transfered from the given image.
		imageInfo = new ImageInfo();
		ImageInfo.copy(image, imageInfo);
		// Take the buffer for the image, leave null in the original.
		if (image.comps != null) {
			for (int i = 0; i < image.numComps; i++)
				if (image.comps[i].data != null) {
					imageInfo.comps[i].data = image.comps[i].data;
					image.comps[i].data = null;
				}
		}
		prepareHeader(output);
		checkResolutions(output);
		checkCodingParams(output);
		computePacketCount(output);

		writeSoc(output);
		writeSiz(output);
		writeCod(output);
		writeQcd(output);
		// Do we have a TLM marker?
		if (ProfileChecker.isCinema(encodeParams.rsiz)) {
			writeTlm(output);
			if (encodeParams.rsiz == 4)
				writePoc(output);
		}
		writeRoiMarkers(output);
		if (encodeParams.comment != null)
			writeComment(output);

		// Extension marker segments
		if ((encodeParams.rsiz & 0x100) != 0)
			writeMarkerSegments(output);

		createTileCoder(output);
		computeRateLayers(output);
	}

	/**
	 * Compress and write the image data.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeTileData(CodestreamOutput output) throws IOException, EncodeException {
		assert output != null;

		// Temporary buffer for the sample data of the tile.
		// Reallocated only when a larger one is needed.
		byte[] sampleBuffer = null;
		// Total number of tiles.
		int tileCount = encodeParams.tileRows * encodeParams.tileColumns;
		// Begin the encoding of the tiles...
		for (int tile = 0; tile < tileCount; tile++) {
			// Initialize the tile.
			beginTile(tile, output);
			// Size of the sample data of the tile.
			int packetBufferLength = tileCoder.getTileDataSize();

			// Copy the sample data to the intermediate buffer
			if (sampleBuffer == null || packetBufferLength > sampleBuffer.length)
				sampleBuffer = new byte[packetBufferLength];
			copySamples(sampleBuffer);

			// Encode the tile.
			encodeTileBody(sampleBuffer, packetBufferLength, output);
		}
	}

	/**
	 * Pre-process header parameters.
	 * 
	 * @param output An output.
	 */
	private void prepareHeader(CodestreamOutput output) {
	}

	/**
	 * Check constraints on resolutions.
	 * 
	 * @param output An output.
	 * @throws EncodeException
	 */
	private void checkResolutions(CodestreamOutput output) throws EncodeException {
		assert output != null;

		// Verifies that the input parameters are compatible with the resolutions.
		if (encodeParams.tileWidth < 1 << (encodeParams.tiles[0].compStyles[0].numResolutions - 1)) {
			throw new EncodeException("Number of resolutions is too high in comparison to the size of tiles");
		}
		if (encodeParams.tileHeight < 1 << (encodeParams.tiles[0].compStyles[0].numResolutions - 1)) {
			throw new EncodeException("Number of resolutions is too high in comparison to the size of tiles\n");
		}
	}

	/**
	 * Verify the coding parameters.
	 * 
	 * @param output An output.
	 * @throws EncodeException
	 */
	private void checkCodingParams(CodestreamOutput output) throws EncodeException {
		assert output != null;

		if ((encodeParams.rsiz & 0x8200) == 0x8200) {
			int tileCount = encodeParams.tileRows * encodeParams.tileColumns;
			for (int i = 0; i < tileCount; i++) {
				TileInfo tile = encodeParams.tiles[i];
				if (tile.mct == 2) {
					if (tile.mctCodingMatrix == null) {
						throw new EncodeException("MCT coding matrix is null");
					}
					for (int compno = 0; compno < imageInfo.numComps; compno++) {
						if ((tile.compStyles[compno].waveletTransform & 1) != 0) {
							throw new EncodeException("TCCP qmfbid has 1 bit on.");
						}
					}
				}
			}
		}
	}

	/**
	 * Compute the total number of tile parts.
	 */
	private void computePacketCount(CodestreamOutput output) {
		assert output != null;

		packetCount = countPackets(encodeParams, imageInfo);
	}

	/**
	 * Creates the tile coder.
	 */
	private void createTileCoder(CodestreamOutput output) {
		assert output != null;

		tileCoder = new TileCoder(imageInfo, encodeParams);
	}

	/**
	 * Write the SOC marker.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeSoc(CodestreamOutput output) throws IOException {
		assert output != null;

		byte[] markerBuffer = this.markerBuffer;
		// SOC marker
		ByteUtil.writeShort(markerBuffer, 0, 65359);
		output.write(markerBuffer, 0, 2);
	}

	/**
	 * Write the SIZ marker.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeSiz(CodestreamOutput output) throws IOException {
		ImageInfo img = null;
		EncodeParams encod = null;
		ImageComponent comp = null;

		assert output != null;

		img = imageInfo;
		encod = encodeParams;

		// size of other stuff included
		int length = (38 + 2) + (3 * img.numComps);

		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);

		int pos = 0;

		// SIZ marker
		ByteUtil.writeShort(markerBuffer, pos, 65361);
		pos += 2;

		// Lsiz Marker size
		ByteUtil.writeShort(markerBuffer, pos, length - 2);
		pos += 2;

		// Rsiz (capabilities)
		ByteUtil.writeShort(markerBuffer, pos, encod.rsiz);
		pos += 2;

		// Xsiz width Canvas
		ByteUtil.writeInt(markerBuffer, pos, img.x1);
		pos += 4;

		// Ysiz height Canvas
		ByteUtil.writeInt(markerBuffer, pos, img.y1);
		pos += 4;

		// XO horizontal offset from the origin of the reference grid
		// to the left side of the image area
		ByteUtil.writeInt(markerBuffer, pos, img.x0);
		pos += 4;

		// YO vertical offset from the origin of the reference grid
		// to the top side of the image area
		ByteUtil.writeInt(markerBuffer, pos, img.y0);
		pos += 4;

		// XTSiz Width of the tiles
		ByteUtil.writeInt(markerBuffer, pos, encod.tileWidth);
		pos += 4;

		// YTSiz Height of the tiles
		ByteUtil.writeInt(markerBuffer, pos, encod.tileHeight);
		pos += 4;

		// XT0Siz Horizontal offset from the origin of the reference grid
		// to the left side of the first tile
		ByteUtil.writeInt(markerBuffer, pos, encod.tileOriginX);
		pos += 4;

		// YT0Siz Vertical offset from the origin of the reference grid
		// to the top side of the first tile
		ByteUtil.writeInt(markerBuffer, pos, encod.tileOriginY);
		pos += 4;

		// Csiz Number of components in the picture
		ByteUtil.writeShort(markerBuffer, pos, img.numComps);
		pos += 2;

		for (int i = 0; i < img.numComps; i++) {
			comp = img.comps[i];

			// Ssiz
			ByteUtil.writeByte(markerBuffer, pos, (comp.bitDepth - 1) + (comp.signed << 7));
			pos++;

			// XRsiz
			ByteUtil.writeByte(markerBuffer, pos, comp.dx);
			pos++;

			// YRsiz
			ByteUtil.writeByte(markerBuffer, pos, comp.dy);
			pos++;
		}
		output.write(markerBuffer, 0, length);
	}

	/**
	 * Store the coding style for the current tile in the buffer.
	 * 
	 * @param output An output.
	 * @throws IOException
	 * @throws EncodeException
	 */
	private void writeCod(CodestreamOutput output) throws IOException, EncodeException {
		TileInfo tile = null;
		int[] codingStyleSize = null;

		assert output != null;

		tile = encodeParams.tiles[currentTile];
		codingStyleSize = new int[] { 0 };

		// Determine the length of the marker
		int length = 9 + codingStyleLength(currentTile, 0);
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);

		// Write the marker
		int pos = 0;

		// COD marker
		ByteUtil.writeShort(markerBuffer, pos, 65362);
		pos += 2;

		// Length
		ByteUtil.writeShort(markerBuffer, pos, length - 2);
		pos += 2;

		// Coding style
		ByteUtil.writeByte(markerBuffer, pos, tile.codingStyle);
		pos++;

		// SGcod (A) progression order
		ByteUtil.writeByte(markerBuffer, pos, tile.progressionOrder);
		pos++;

		// SGcod (B) number of layers
		ByteUtil.writeShort(markerBuffer, pos, tile.numLayers);
		pos += 2;

		// SGcod (C) multiple component transform
		ByteUtil.writeByte(markerBuffer, pos, tile.mct);
		pos++;

		codingStyleSize[0] = length - 9;

		if (!writeCodingStyleElement(currentTile, 0, markerBuffer, pos, codingStyleSize)) {
			throw new EncodeException("Error writing COD marker\n");
		}
		if (codingStyleSize[0] != 0) {
			throw new EncodeException("Error writing COD marker\n");
		}
		output.write(markerBuffer, 0, length);
	}

	/**
	 * Store the quantization default for the current tile in the buffer.
	 * 
	 * @param output An output.
	 * @throws IOException
	 * @throws EncodeException
	 */
	private void writeQcd(CodestreamOutput output) throws IOException, EncodeException {
		int[] quantizationSize = new int[1];

		assert output != null;

		// Get the quantization size
		int length = 4 + codingStyleElementSize(currentTile, 0);
		quantizationSize[0] = length;
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);

		// Write the marker
		int pos = 0;
		// QCD marker
		ByteUtil.writeShort(markerBuffer, pos, 65372);
		pos += 2;

		// Lqcd (without marker)
		ByteUtil.writeShort(markerBuffer, pos, length - 2);
		pos += 2;

		quantizationSize[0] -= 4;

		if (!writeQuantElement(currentTile, 0, markerBuffer, pos, quantizationSize)) {
			throw new EncodeException("Error writing QCD marker\n");
		}
		if (quantizationSize[0] != 0) {
			throw new EncodeException("Error writing QCD marker\n");
		}
		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write a "NULL" TLM marker segment. Keep track of the position in order to update this marker at the end of
	 * compression phase.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeTlm(CodestreamOutput output) throws IOException {
		assert output != null;

		int length = 4 + 2 + 5 * packetCount;
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);

		byte[] tlmBuffer = markerBuffer;
		int pos = 0;
		sotMarkerPos = output.getPosition();

		// TLM marker
		ByteUtil.writeShort(tlmBuffer, pos, 65365);
		pos += 2;

		// Length of the marker (without marker)
		ByteUtil.writeShort(tlmBuffer, pos, length - 2);
		pos += 2;

		// Ztlm
		ByteUtil.writeByte(tlmBuffer, pos, 0);
		pos++;

		// Stlm: 8-bit Ttlm and 32-bit Ptlm
		ByteUtil.writeByte(tlmBuffer, pos, 0x50);
		pos++;

		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write the POC marker for the current tile.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writePoc(CodestreamOutput output) throws IOException {
		int[] pocSize = new int[1];
		byte[] tilePocBuffer = null;

		assert output != null;

		TileInfo tile = encodeParams.tiles[currentTile];
		ImageInfo img = imageInfo;

		// Determine coefficients Nb elements + 1
		int pocElements = tile.numPocs + 1;
		int compno_bytes = (img.numComps <= 256) ? 1 : 2;

		// Determine the length of the marker
		int length = 4 + (5 + 2 * compno_bytes) * pocElements;
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);
		tilePocBuffer = markerBuffer;

		fillPocSegment(tilePocBuffer, 0, pocSize);
		output.write(tilePocBuffer, 0, length);
	}

	/**
	 * Store the POC marker of the current tile into the buffer.
	 */
	private void fillPocSegment(byte[] tilePocBuffer, int pos, int[] pocSize) {
		TileInfo tile = null;
		byte[] dest = null;

		tile = encodeParams.tiles[currentTile];
		CodingStyle codingStyle = tile.compStyles[0];
		ImageInfo img = imageInfo;

		// Determine coefficients Nb elements + 1
		int pocElements = tile.numPocs + 1;
		// Determine the length of the marker
		int compno_bytes = (img.numComps <= 256) ? 1 : 2;
		int length = 4 + (5 + 2 * compno_bytes) * pocElements;

		int iPos = pos;
		dest = tilePocBuffer;

		// POC marker
		ByteUtil.writeShort(dest, iPos, 65375);
		iPos += 2;

		// Lpoc
		ByteUtil.writeShort(dest, iPos, length - 2);
		iPos += 2;

		for (int i = 0; i < pocElements; i++) {
			ResolutionInfo res = tile.pocs[i];

			// RSpoc_i
			ByteUtil.writeByte(dest, iPos, res.resStart);
			iPos++;

			// CSpoc_i
			ByteUtil.writeBytes(dest, iPos, res.compStart, compno_bytes);
			iPos += compno_bytes;
			// LYEpoc_i
			ByteUtil.writeShort(dest, iPos, res.layerEnd);
			iPos += 2;

			// REpoc_i
			ByteUtil.writeByte(dest, iPos, res.resEnd);
			iPos++;

			// CEpoc_i
			ByteUtil.writeBytes(dest, iPos, res.compEnd, compno_bytes);
			iPos += compno_bytes;

			// Ppoc_i
			ByteUtil.writeByte(dest, iPos, res.progression);
			iPos++;

			// Take the minimum for the bounds
			res.layerEnd = Math.min(res.layerEnd, tile.numLayers);
			res.resEnd = Math.min(res.resEnd, codingStyle.numResolutions);
			res.compEnd = Math.min(res.compEnd, img.numComps);
		}
		pocSize[0] = length;
	}

	/**
	 * Store the ROI fields. RGN marker is written for every Component which has RGN styling in the first tile.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeRoiMarkers(CodestreamOutput output) throws IOException {
		ImageInfo img = null;
		assert output != null;
		img = imageInfo;
		for (int compno = 0; compno < img.numComps; compno++) {
			if (encodeParams.tiles[0].compStyles[compno].roiShift != 0) {
				writeRgn(0, compno, img.numComps, output);
			}
		}

	}

	/**
	 * Store a comment to the buffer.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeComment(CodestreamOutput output) throws IOException {
		assert output != null;

		String comment = encodeParams.comment;
		int commentLength = comment.length();

		// Length of the comment field
		int length = commentLength + (2 + 2 + 2);
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);

		int pos = 0;

		// Marker COM
		ByteUtil.writeShort(markerBuffer, pos, 65380);
		pos += 2;

		// Lcom
		ByteUtil.writeShort(markerBuffer, pos, length - 2);
		pos += 2;

		// General use (IS 8859-15:1999 (Latin) values)
		ByteUtil.writeShort(markerBuffer, pos, 1);
		pos += 2;

		for (int i = 0; i < commentLength; i++) {
			markerBuffer[pos++] = (byte) comment.charAt(i);
		}
		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write the extension marker segments of the current tile.
	 * 
	 * @param output An output.
	 * @throws IOException
	 */
	private void writeMarkerSegments(CodestreamOutput output) throws IOException {
		assert output != null;
		writeComponentInfo(output);
		TileInfo tile = encodeParams.tiles[currentTile];

		for (int i = 0; i < tile.chunkCount; i++) {
			writeChunkMarker(tile.chunks[i], output);
		}
		for (int i = 0; i < tile.packetTableCount; i++) {
			writePpmMarker(tile.packetTables[i], output);
		}

		writePacketHeaders(output);
	}

	/**
	 * Compute the rates of the quality layers and allocate the tile buffers.
	 * 
	 * @param output An output.
	 */
	private void computeRateLayers(CodestreamOutput output) {
		EncodeParams encod = null;
		ImageInfo img = null;
		int bitPerPixel;
		int pixelsFactor;
		float excessRate;

		assert output != null;

		encod = encodeParams;
		img = imageInfo;

		bitPerPixel = 8 * img.comps[0].dx * img.comps[0].dy;
		pixelsFactor = img.numComps * img.comps[0].bitDepth;
		excessRate = ((float) output.getPosition() / (float) (encod.tileRows * encod.tileColumns));

		int p = 0;
		for (int tileY = 0; tileY < encod.tileRows; tileY++) {
			for (int tileX = 0; tileX < encod.tileColumns; tileX++) {
				float tileExcessRate = 0;

				if (encod.encoding.tilePartOn != 0) {
					tileExcessRate = estimateLevelBits(encod.tiles[p]) / encod.tiles[p].numLayers;
				} else {
					tileExcessRate = baseLevelBits(encod.tiles[p]) / encod.tiles[p].numLayers;
				}
				int x0 = Math.max(encod.tileOriginX + tileX * encod.tileWidth, img.x0);
				int y0 = Math.max(encod.tileOriginY + tileY * encod.tileHeight, img.y0);
				int x1 = Math.min(encod.tileOriginX + (tileX + 1) * encod.tileWidth, img.x1);
				int y1 = Math.min(encod.tileOriginY + (tileY + 1) * encod.tileHeight, img.y1);

				int layerIndex = 0;
				if (encod.tiles[p].rates[layerIndex] != 0) {
					float distortionRatio = (pixelsFactor * (x1 - x0) * (y1 - y0));
					distortionRatio /= (encod.tiles[p].rates[layerIndex] * bitPerPixel);
					encod.tiles[p].rates[layerIndex] = distortionRatio - tileExcessRate;
				}
				layerIndex++;

				for (int layerNum = 1; layerNum < encod.tiles[p].numLayers; layerNum++, layerIndex++) {
					if (encod.tiles[p].rates[layerIndex] != 0) {
						float distortionRatio = (pixelsFactor * (x1 - x0) * (y1 - y0));
						distortionRatio /= (encod.tiles[p].rates[layerIndex] * bitPerPixel);
						encod.tiles[p].rates[layerIndex] = distortionRatio - tileExcessRate;
					}
				}
				p++;
			}
		}

		int tileIndex = 0;
		for (int tileY = 0; tileY < encod.tileRows; tileY++) {
			for (int tileX = 0; tileX < encod.tileColumns; tileX++) {
				int layerIndex = 0;
				if (encod.tiles[tileIndex].rates[layerIndex] != 0) {
					encod.tiles[tileIndex].rates[layerIndex] -= excessRate;
					// The lowest layer is kept at 30 at least
					if (encod.tiles[tileIndex].rates[layerIndex] < 30) {
						encod.tiles[tileIndex].rates[layerIndex] = 30;
					}
				}
				layerIndex++;

				int maxLayer = encod.tiles[tileIndex].numLayers - 1;
				for (int layerNum = 1; layerNum < maxLayer; layerNum++, layerIndex++) {
					if (encod.tiles[tileIndex].rates[layerIndex] != 0) {
						encod.tiles[tileIndex].rates[layerIndex] -= excessRate;
						// Keep the layer clearly above the previous one
						if (encod.tiles[tileIndex].rates[layerIndex] < encod.tiles[tileIndex].rates[layerIndex - 1] + 10) {
							encod.tiles[tileIndex].rates[layerIndex] = encod.tiles[tileIndex].rates[layerIndex - 1] + 20;
						}
					}
				}
				if (encod.tiles[tileIndex].rates[layerIndex] != 0) {
					encod.tiles[tileIndex].rates[layerIndex] -= (excessRate + 2);
					if (encod.tiles[tileIndex].rates[layerIndex] < encod.tiles[tileIndex].rates[layerIndex - 1] + 10) {
						encod.tiles[tileIndex].rates[layerIndex] = encod.tiles[tileIndex].rates[layerIndex - 1] + 20;
					}
				}
				tileIndex++;
			}
		}

		long headerSize = 0;
		for (int compno = 0; compno < img.numComps; compno++) {
			ImageComponent comp = img.comps[compno];
			headerSize += MathUtil.ceilDiv(encod.tileWidth, comp.dx)
					* MathUtil.ceilDiv(encod.tileHeight, comp.dy) * comp.bitDepth;
		}
		headerSize = (int) (headerSize * 0.1625);

		headerSize += maxPacketHeaderSize();
		// Allocate the output buffer
		this.codestreamBuffer = new byte[(int) headerSize];
		if (ProfileChecker.isCinema(encodeParams.rsiz)) {
			this.tileLengthTable = new byte[5 * packetCount];
			this.tileLengthBuffer = this.tileLengthTable;
		}
	}

	/**
	 * Calculate the total number of tile parts, needed for the TLM (Tile Length Marker) marker, and store the count
	 * of each tile.
	 */
	private int countPackets(EncodeParams encodePrm, ImageInfo imageBase) {
		assert encodePrm != null;
		assert imageBase != null;

		int packetTotal = 0;
		int numberOfTiles = encodePrm.tileColumns * encodePrm.tileRows;

		for (int tileno = 0; tileno < numberOfTiles; tileno++) {
			ImageUtil.updateEncodingParameters(imageBase, encodePrm, tileno);

			int nbPacketsInTile = 0;
			for (int level = 0; level <= encodePrm.tiles[tileno].numPocs; level++) {
				int nbp = computeRateWeight(encodePrm, level, tileno);
				packetTotal += nbp;
				nbPacketsInTile += nbp;
			}
			encodePrm.tiles[tileno].numTileParts = nbPacketsInTile;
		}

		return packetTotal;
	}

	/**
	 * Calculate the size of a SPCod for a specific tile and component.
	 * 
	 * @param tileno Tile index.
	 * @param compno Component index.
	 * @return Number of bytes needed to store the coding style.
	 */
	private int codingStyleLength(int tileno, int compno) {
		CodingStyle codingStyle = encodeParams.tiles[tileno].compStyles[compno];

		assert tileno < encodeParams.tileColumns * encodeParams.tileRows;
		assert compno < imageInfo.numComps;

		int codingStyleSize = 5;

		if ((codingStyle.styleFlags & 0x01) != 0) {
			codingStyleSize += codingStyle.numResolutions;
		}

		return codingStyleSize;
	}

	/**
	 * Calculate the size in bytes for the SQcd or SQcc for a specific tile and component.
	 * 
	 * @param tileno Tile index.
	 * @param compno Component index.
	 * @return Number of bytes needed to store quantization.
	 */
	private int codingStyleElementSize(int tileno, int compno) {
		int bands;

		CodingStyle codingStyle = encodeParams.tiles[tileno].compStyles[compno];

		assert tileno < encodeParams.tileColumns * encodeParams.tileRows;
		assert compno < imageInfo.numComps;

		// Determine the number of bands
		bands = (codingStyle.quantStyle == 1) ? 1 : 3 * codingStyle.numResolutions - 2;

		// One byte per band without quantization, two bytes otherwise
		int codingStyleElementSize = (codingStyle.quantStyle == 0) ? 1 + bands : 1 + 2 * bands;

		return codingStyleElementSize;
	}

	/**
	 * Write the SPCod or SPCoc for a specific tile and component.
	 * 
	 * @param tileno Tile index.
	 * @param compno Component index.
	 * @param destBuffer Output buffer.
	 * @param pos Position in the serialisation of the marker.
	 * @param size Size in bytes of the marker.
	 * @return true upon success, false otherwise.
	 */
	private boolean writeCodingStyleElement(int tileno, int compno, byte[] destBuffer, int pos, int[] size) {
		assert size != null;
		assert destBuffer != null;

		CodingStyle codingStyle = encodeParams.tiles[tileno].compStyles[compno];

		assert tileno < encodeParams.tileColumns * encodeParams.tileRows;
		assert compno < imageInfo.numComps;

		// check the position in the marker
		if (size[0] < 5) {
			EncoderLog.error("Error writing SPCod SPCoc element\n");
			return false;
		}

		// @formatter:off
		// Write number of decomposition
		ByteUtil.writeByte(destBuffer, pos, codingStyle.numResolutions - 1); pos++;
		// Write code-block width
		ByteUtil.writeByte(destBuffer, pos, codingStyle.codeBlockWidth - 2); pos++;
		// Write code-block height
		ByteUtil.writeByte(destBuffer, pos, codingStyle.codeBlockHeight - 2); pos++;
		// Write code-block style
		ByteUtil.writeByte(destBuffer, pos, codingStyle.codeBlockStyle); pos++;
		// Write transform
		ByteUtil.writeByte(destBuffer, pos, codingStyle.waveletTransform); pos++;
		// @formatter:on

		size[0] -= 5;

		if ((codingStyle.styleFlags & 0x01) != 0) {
			// Check the position in the marker
			if (size[0] < codingStyle.numResolutions) {
				EncoderLog.error("Error writing SPCod SPCoc element\n");
				return false;
			}
			for (int i = 0; i < codingStyle.numResolutions; i++) {
				ByteUtil.writeByte(destBuffer, pos,
						codingStyle.precinctWidths[i] + (codingStyle.precinctHeights[i] << 4));
				pos++;
			}
			size[0] -= codingStyle.numResolutions;
		}
		return true;
	}

	/**
	 * Write the SQcd or SQcc for a specific tile and component.
	 * 
	 * @param tileno Tile index.
	 * @param compno Component index.
	 * @param destBuffer Output buffer.
	 * @param pos Position in the serialisation of the marker.
	 * @param size Size in bytes of the marker.
	 * @return true upon success, false otherwise.
	 */
	private boolean writeQuantElement(int tileno, int compno, byte[] destBuffer, int pos, int[] size) {
		assert size != null;
		assert destBuffer != null;

		int bandno;
		int numberOfBands;

		CodingStyle codingStyle = encodeParams.tiles[tileno].compStyles[compno];

		assert tileno < encodeParams.tileColumns * encodeParams.tileRows;
		assert compno < imageInfo.numComps;

		// Determine the number of bands
		numberOfBands = (codingStyle.quantStyle == 1) ? 1 : 3 * codingStyle.numResolutions - 2;

		// No quantization
		if (codingStyle.quantStyle == 0) {
			if (size[0] < 1 + numberOfBands) {
				EncoderLog.error("Error writing SQcd SQcc element\n");
				return false;
			}
			ByteUtil.writeByte(destBuffer, pos,
					(codingStyle.quantStyle + (codingStyle.guardBits << 5)));
			pos++;
			for (bandno = 0; bandno < numberOfBands; bandno++) {
				ByteUtil.writeByte(destBuffer, pos, (codingStyle.stepSizes[bandno].exponent << 3));
				pos += 1;
			}
			size[0] -= (1 + numberOfBands);
		} else { // Scalar quantization
			if (size[0] < 1 + 2 * numberOfBands) {
				EncoderLog.error("Error writing SQcd SQcc element\n");
				return false;
			}
			ByteUtil.writeByte(destBuffer, pos,
					(codingStyle.quantStyle + (codingStyle.guardBits << 5)));
			pos++;
			for (bandno = 0; bandno < numberOfBands; bandno++) {
				ByteUtil.writeShort(destBuffer, pos,
						(codingStyle.stepSizes[bandno].exponent << 11)
								+ codingStyle.stepSizes[bandno].mantissa);
				pos += 2;
			}
			size[0] -= (1 + 2 * numberOfBands);
		}
		return true;
	}

	/**
	 * Store the ROI corresponding to a specific tile and component.
	 */
	private void writeRgn(int tileno, int compno, int nb_comps, CodestreamOutput output) throws IOException {
		assert output != null;

		byte[] roiBuffer = null;
		int fieldSize;
		EncodeParams cp = encodeParams;
		TileInfo tcp = cp.tiles[tileno];
		CodingStyle tccp = tcp.compStyles[compno];

		// Marker length depend on the number of components
		fieldSize = (nb_comps <= 256) ? 1 : 2;
		int length = 4 + 2 + fieldSize;
		roiBuffer = markerBuffer;

		// Generate
		int pos = 0;

		// Marker Rgn
		ByteUtil.writeShort(roiBuffer, pos, 65374);
		pos += 2;

		// Length
		ByteUtil.writeShort(roiBuffer, pos, length - 2);
		pos += 2;

		// Component
		ByteUtil.writeBytes(roiBuffer, pos, compno, fieldSize);
		pos += fieldSize;

		// ROI Style (always implicit)
		ByteUtil.writeByte(roiBuffer, pos, 0);
		pos++;

		// SPrgn
		ByteUtil.writeByte(roiBuffer, pos, tccp.roiShift);
		pos++;

		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write the MCC marker segment describing a component collection.
	 */
	private void writePpmMarker(PacketTable ppm, CodestreamOutput output) throws IOException {
		assert output != null;

		byte[] ppmBuffer = null;
		int pos;
		int fieldSize;
		int flags = 0;

		if (ppm.componentCount > 255) {
			fieldSize = 2;
			flags = 0x8000;
		} else {
			fieldSize = 1;
			flags = 0;
		}

		int length = 2 * fieldSize * ppm.componentCount + 19;
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);
		ppmBuffer = markerBuffer;

		pos = 0;
		// MCC marker
		ByteUtil.writeShort(ppmBuffer, pos, 65397);
		pos += 2;

		// Length of the marker (except marker ID)
		ByteUtil.writeShort(ppmBuffer, pos, length - 2);
		pos += 2;

		ByteUtil.writeShort(ppmBuffer, pos, 0);
		pos += 2;

		// Index of this record
		ByteUtil.writeByte(ppmBuffer, pos, ppm.index);
		pos += 1;

		ByteUtil.writeShort(ppmBuffer, pos, 0);
		pos += 2;

		ByteUtil.writeShort(ppmBuffer, pos, 1);
		pos += 2;

		ByteUtil.writeByte(ppmBuffer, pos, 1);
		pos += 1;

		// Input component count and indices
		ByteUtil.writeShort(ppmBuffer, pos, (ppm.componentCount | flags));
		pos += 2;

		for (int i = 0; i < ppm.componentCount; i++) {
			ByteUtil.writeBytes(ppmBuffer, pos, (i), fieldSize);
			pos += fieldSize;
		}

		// Output component count and indices
		ByteUtil.writeShort(ppmBuffer, pos, (ppm.componentCount | flags));
		pos += 2;

		for (int i = 0; i < ppm.componentCount; i++) {
			ByteUtil.writeBytes(ppmBuffer, pos, (i), fieldSize);
			pos += fieldSize;
		}
		// Irreversible flag and indices of the decorrelation and offset records
		flags = (ppm.irreversible == 0) ? 0x00010000 : 0;
		flags |= (ppm.decorrelationArray != null) ? ppm.decorrelationArray.index : 0;
		flags |= (ppm.offsetArray != null) ? ppm.offsetArray.index << 8 : 0;
		ByteUtil.writeBytes(ppmBuffer, pos, flags, 3);
		pos += 3;

		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write the MCO marker segment listing the component collections of the current tile.
	 */
	private void writePacketHeaders(CodestreamOutput output) throws IOException {
		assert output != null;

		byte[] phBuffer = null;
		TileInfo tcp = encodeParams.tiles[currentTile];

		int length = 2 + 2 + 1;
		length += tcp.packetTableCount;
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);
		int pos = 0;
		phBuffer = markerBuffer;

		// MCO marker
		ByteUtil.writeShort(phBuffer, pos, 65399);
		pos += 2;

		// Length of the marker (except marker ID)
		ByteUtil.writeShort(phBuffer, pos, length - 2);
		pos += 2;

		// Number of collections
		ByteUtil.writeByte(phBuffer, pos, tcp.packetTableCount);
		pos += 1;

		for (int i = 0; i < tcp.packetTableCount; i++) {
			PacketTable ppt = tcp.packetTables[i];
			// Index of the collection
			ByteUtil.writeByte(phBuffer, pos, ppt.index);
			pos++;
		}

		output.write(markerBuffer, 0, length);
	}

	/**
	 * Write the CBD marker segment with the sign and precision of each component.
	 */
	private void writeComponentInfo(CodestreamOutput output) throws IOException {
		assert output != null;

		int length;
		byte[] destBuffer;
		int pos;
		ImageComponent comp;
		int i;
		ImageInfo img = imageInfo;

		length = 6 + img.numComps;
		// allocate memory for buffer to write
		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);
		destBuffer = markerBuffer;
		pos = 0;

		// CBD marker
		ByteUtil.writeShort(destBuffer, pos, 65400);
		pos += 2;

		// Length of the marker (except marker ID)
		ByteUtil.writeShort(destBuffer, pos, length - 2);
		pos += 2;

		// Number of components
		ByteUtil.writeShort(destBuffer, pos, img.numComps);
		pos += 2;

		for (i = 0; i < img.numComps; i++) {
			comp = img.comps[i];

			// Sign and precision
			ByteUtil.writeByte(destBuffer, pos, comp.signed << 7 | (comp.bitDepth - 1));
			pos += 1;
		}
		output.write(markerBuffer, 0, length);

	}

	/**
	 * Write a data chunk as an MCT marker.
	 */
	private void writeChunkMarker(DataChunk dataChunk, CodestreamOutput output) throws IOException {
		assert output != null;
		byte[] destBuffer;
		int pos;

		int length = 10 + dataChunk.dataSize;

		markerBuffer = ArrayUtil.ensureCapacity(markerBuffer, length);
		destBuffer = markerBuffer;
		pos = 0;

		// MCT marker
		ByteUtil.writeShort(destBuffer, pos, 65396);
		pos += 2;

		// Length of the marker (except marker ID)
		ByteUtil.writeShort(destBuffer, pos, length - 2);
		pos += 2;

		ByteUtil.writeShort(destBuffer, pos, 0);
		pos += 2;

		int xy = 0;

		// Index, array type and element type
		xy = (dataChunk.index & 0xff) | (dataChunk.arrayType << 8) | (dataChunk.elementType << 10);
		ByteUtil.writeShort(destBuffer, pos, xy);
		pos += 2;

		ByteUtil.writeShort(destBuffer, pos, 0);
		pos += 2;

		System.arraycopy(dataChunk.data, 0, destBuffer, pos, dataChunk.dataSize);
		output.write(markerBuffer, 0, length);

	}

	/**
	 * Copies the sample data of the current tile to the buffer. Each sample is written with a byte size depending on
	 * the precision of its component.
	 * 
	 */
	private void copySamples(final byte[] destinationBuffer) {
		int dest_pos = 0;
		int src_pos = 0;
		ImageComponent tile_comp = null;
		TileRect rect = null;
		ImageInfo image = tileCoder.image;

		for (int compno = 0; compno < tileCoder.image.numComps; compno++) {
			rect = tileCoder.tcdImage.tile.comps[compno];
			tile_comp = image.comps[compno];

			// Number of bytes per sample.
			int siz = tile_comp.bitDepth >> 3;

			// Round up partial bytes.
			if ((tile_comp.bitDepth & 7) != 0)
				++siz;
			if (siz == 3)
				siz = 4; // Three-byte samples are stored in four bytes.

			int w = rect.x1 - rect.x0;
			int h = rect.y1 - rect.y0;

			int offx = MathUtil.ceilDiv(image.x0, tile_comp.dx);
			int offy = MathUtil.ceilDiv(image.y0, tile_comp.dy);
			int image_width = MathUtil.ceilDiv(image.x1 - image.x0, tile_comp.dx);
			int stride = image_width - w;
			src_pos = (rect.x0 - offx) + (rect.y0 - offy) * image_width;

			switch (siz) {
			case 1: // One byte per sample.
				if (tile_comp.signed != 0) {
					for (int j = 0; j < h; j++) {
						for (int i = 0; i < w; i++) {
							int src = tile_comp.data[src_pos];

							destinationBuffer[dest_pos++] = (byte) src;
							++src_pos;
						}
						src_pos += stride;
					}
				} else {
					for (int j = 0; j < h; j++) {
						for (int i = 0; i < w; i++) {
							int src = tile_comp.data[src_pos];

							destinationBuffer[dest_pos] = (byte) (src & 0xFF);
							++dest_pos;
							++src_pos;
						}
						src_pos += stride;
					}
				}
				break;
			case 2: // Two bytes per sample.
				if ((tile_comp.signed) != 0) {
					for (int j = 0; j < h; j++) {
						for (int i = 0; i < w; i++) {
							int tmp = tile_comp.data[src_pos];

							ByteUtil.writeShort(destinationBuffer, dest_pos, tmp);
							dest_pos += 2;
							++src_pos;
						}
						src_pos += stride;
					}
				} else {

					for (int j = 0; j < h; j++) {
						for (int i = 0; i < w; i++) {
							int tmp = tile_comp.data[src_pos];

							ByteUtil.writeShort(destinationBuffer, dest_pos, tmp);
							dest_pos += 2;
							++src_pos;
						}
						src_pos += stride;
					}
				}
				break;
			case 4:
				int bp = dest_pos;

				for (int j = 0; j < h; j++) {
					for (int i = 0; i < w; i++) {
						int tmp = tile_comp.data[src_pos];

						ByteUtil.writeInt(destinationBuffer, bp, tmp);
						bp += 4;
						++src_pos;
					}
					src_pos += stride;
				}
				dest_pos = bp;
				break;
			}
		}
	}

	/**
	 * @param tileIndex
	 * @param output
	 */
	private void beginTile(int tileIndex, CodestreamOutput output) throws EncodeException {
		if (tileIndex != currentTile)
			throw new EncodeException("The given tile index does not match.");

		EncoderLog.info(new StringBuilder("tile number ").append(currentTile + 1).append(" / ")
				.append(encodeParams.tileColumns * encodeParams.tileRows).append("\n").toString());

		tilePartIndex = 0;
		sequenceIndex = 0;
		if (!tileCoder.initTile(currentTile)) {
			throw new EncodeException("Failed to init TCD for encoding.");
		}
	}

	/**
	 * @param output
	 * @throws IOException
	 * @throws EncodeException
	 */
	private void encodeTileBody(byte[] sampleBuffer, int sampleCount, CodestreamOutput output) throws IOException,
			EncodeException {
		int packedSize[] = new int[1];
		assert codestreamBuffer != null;
		int packetBufferLength = codestreamBuffer.length;
		int buffer_written = 0;
		byte[] packetBuffer = codestreamBuffer;

		if (!tileCoder.copyTileData(sampleBuffer, sampleCount)) {
			throw new EncodeException("Size mismatch between tile data and sent data.");
		}
		// Compress the tile...
		packedSize[0] = 0;

		// Write the first tile part
		encodeTilePart(packetBuffer, packedSize, packetBufferLength, output);

		// Add the number of bytes appended.
		buffer_written += packedSize[0];
		packetBufferLength -= packedSize[0];
		// Write the remaining tile parts
		packedSize[0] = 0;
		encodeTileLayers(packetBuffer, buffer_written, packedSize, packetBufferLength, output);
		packetBufferLength -= packedSize[0];
		packedSize[0] = codestreamBuffer.length - packetBufferLength;

		// Write everything to the output
		output.write(codestreamBuffer, 0, packedSize[0]);

		// When a tile was encoded, increment the counter.
		currentTile += 1;
	}

	/**
	 * @param output
	 * @throws EncodeException
	 */
	private void encodeTilePart(byte[] packetBuffer, int[] writtenBytes, int packetBufferLength, CodestreamOutput output)
			throws EncodeException {
		int[] nbBytesWritten = new int[1];

		// Initialize the tile coder
		tileCoder.pocIndex = 0;

		sequenceIndex = 0;
		nbBytesWritten[0] = 0;

		// Write SOT marker
		writeSot(packetBuffer, 0, nbBytesWritten, output);
		int lenp = 6;

		int pos = nbBytesWritten[0];
		int leftBytes = packetBufferLength - nbBytesWritten[0];
		int totlen = nbBytesWritten[0];

		// Outside the cinema profiles the POCs are written in the tile-part header
		if (!ProfileChecker.isCinema(encodeParams.rsiz) && (encodeParams.tiles[currentTile].numPocs != 0)) {
			nbBytesWritten[0] = 0;
			fillPocSegment(packetBuffer, pos, nbBytesWritten);
			totlen += nbBytesWritten[0];
			pos += nbBytesWritten[0];
			leftBytes -= nbBytesWritten[0];
		}

		nbBytesWritten[0] = 0;
		encodeTilePackets(packetBuffer, pos, nbBytesWritten, leftBytes, output);

		totlen += nbBytesWritten[0];
		writtenBytes[0] = totlen;

		// Update the Psot filed in the SOT header
		ByteUtil.writeInt(packetBuffer, lenp, totlen);

		// Store this size in the TLM marker if needed
		if (ProfileChecker.isCinema(encodeParams.rsiz)) {
			recordTileLength(totlen);
		}
	}

	/**
	 * Encode the rest of the tile parts.
	 */
	private void encodeTileLayers(byte[] destinationBuffer, int encodingPosition, int[] tileDataLength,
			int bufferSpaceLeft, CodestreamOutput output) throws EncodeException {
		int currentTileLength = 0;
		int totalTileLength = 0;
		TileInfo tile = null;
		EncodeParams codingParams = null;

		// Set a pointer to the tile coding parameters
		codingParams = encodeParams;
		tile = codingParams.tiles[currentTile];

		// Number of tile parts of the first progression step
		int levno = computeRateWeight(codingParams, 0, currentTile);

		// Increase the number of parts of the current tile
		tilePartIndex += 1;

		// For each further tile part...
		for (int layno = 1; layno < levno; layno++) {
			sequenceIndex = layno;

			// Write the SOT marker
			currentTileLength = 0;
			int distanceMarker = encodingPosition;
			int[] currentTileLengthArray = new int[1];
			currentTileLengthArray[0] = currentTileLength;
			writeSot(destinationBuffer, encodingPosition, currentTileLengthArray, output);
			currentTileLength = currentTileLengthArray[0];

			// Keep track of the accumulated length
			totalTileLength += currentTileLength;

			encodingPosition += currentTileLength;
			bufferSpaceLeft -= currentTileLength;
			// Set the size of the write tile part
			currentTileLength = 0;
			// Encode the packets of the tile part
			currentTileLengthArray[0] = currentTileLength;
			encodeTilePackets(destinationBuffer, encodingPosition, currentTileLengthArray, bufferSpaceLeft, output);
			currentTileLength = currentTileLengthArray[0];

			encodingPosition += currentTileLength;
			totalTileLength += currentTileLength;
			bufferSpaceLeft -= currentTileLength;
			// Add the size of the SOT marker
			currentTileLength += 12;

			// Update the Psot filed in the SOT header
			ByteUtil.writeInt(destinationBuffer, distanceMarker + 6, currentTileLength);

			// Store this size in the TLM marker if necessary
			if (ProfileChecker.isCinema(encodeParams.rsiz))
				recordTileLength(currentTileLength);

			// Increase the number of parts for the current tile
			tilePartIndex += 1;
		}

		// For each further POC
		for (int resno = 1; resno <= tile.numPocs; resno++) {
			tileCoder.pocIndex = resno;
			// Number of tile parts of this POC
			levno = computeRateWeight(codingParams, resno, currentTile);
			for (int layno = 0; layno < levno; layno++) {
				sequenceIndex = layno;
				// Write the SOT marker
				currentTileLength = 0;
				int distanceMarker = encodingPosition;
				int[] currentTileLengthArray = new int[1];
				currentTileLengthArray[0] = currentTileLength;
				writeSot(destinationBuffer, encodingPosition, currentTileLengthArray, output);
				currentTileLength = currentTileLengthArray[0];
				totalTileLength += currentTileLength;
				encodingPosition += currentTileLength;
				bufferSpaceLeft -= currentTileLength;
				// Set the size of the write tile part
				currentTileLength = 0;
				// Encode the packets of the tile part
				currentTileLengthArray[0] = currentTileLength;
				encodeTilePackets(destinationBuffer, encodingPosition, currentTileLengthArray, bufferSpaceLeft, output);
				currentTileLength = currentTileLengthArray[0];
				totalTileLength += currentTileLength;
				encodingPosition += currentTileLength;
				bufferSpaceLeft -= currentTileLength;

				// Add the size of the SOT marker
				currentTileLength += 12;

				// Update the Psot filed in the SOT header
				ByteUtil.writeInt(destinationBuffer, distanceMarker + 6, currentTileLength);

				// Store this size in the TLM marker if necessary
				if (ProfileChecker.isCinema(encodeParams.rsiz))
					recordTileLength(currentTileLength);

				// Increase the number of parts for the current tile
				tilePartIndex += 1;

			}
		}

		tileDataLength[0] = totalTileLength;
	}

	private void encodeTilePackets(byte[] destinationBuffer, int encodingPosition, int[] tileDataLength,
			int bufferSpaceLeft, CodestreamOutput output) throws EncodeException {
		assert output != null;

		// SOD marker
		ByteUtil.writeShort(destinationBuffer, encodingPosition, 65427);
		encodingPosition += 2;
		// Write the codestream bodies (packet data)
		bufferSpaceLeft -= 4;
		tileCoder.sequenceIndex = sequenceIndex;
		tileCoder.tilePartIndex = tilePartIndex;

		// Reset the packet counter on the first tile part
		if (tilePartIndex == 0) {
			tileCoder.tcdImage.tile.packetIndex = 0;
		}
		tileDataLength[0] = 0;
		boolean encoded = tileCoder.encodeTile(currentTile, destinationBuffer, encodingPosition, tileDataLength,
				bufferSpaceLeft);

		if (!encoded) {
			throw new EncodeException("Cannot encode tile\n");
		}
		tileDataLength[0] += 2;
	}

	private void writeSot(byte[] tileHeader, int pos, int[] tileHeaderSize, CodestreamOutput output) {
		assert output != null;

		// SOT
		ByteUtil.writeShort(tileHeader, pos, 65424);
		pos += 2;

		// Lsot
		ByteUtil.writeShort(tileHeader, pos, 10);
		pos += 2;

		// Isot
		ByteUtil.writeShort(tileHeader, pos, currentTile);
		pos += 2;

		// Psot : skip now
		pos += 4;

		// TPsot
		ByteUtil.writeByte(tileHeader, pos, tilePartIndex);
		pos++;

		// TNsot
		ByteUtil.writeByte(tileHeader, pos, encodeParams.tiles[currentTile].numTileParts);
		pos++;

		tileHeaderSize[0] = 12;
	}

	/**
	 * Update the Ttlm[i] and Ptlm[i] values of the TLM marker.
	 */
	private void recordTileLength(int tileLengthValue) {
		// Write the Ttlm[i]
		ByteUtil.writeByte(tileLengthBuffer, tileLengthOffset, currentTile);
		tileLengthOffset += 1;
		// Write the Ptlm[i]
		ByteUtil.writeInt(tileLengthBuffer, tileLengthOffset, tileLengthValue);
		tileLengthOffset += 4;
	}

	/**
	 * Prepare and write the closing marker(s).
	 */
	private void finishCodestream(CodestreamOutput output) throws IOException, EncodeException {
		// Write the EOC marker
		writeEoc(output);

		if (ProfileChecker.isCinema(encodeParams.rsiz)) {
			writeTileLengths(output);
		}
		// Cleanup
		releaseTileBuffers(output);
		releaseMarkerBuffer(output);
	}

	/**
	 * Write the EOC marker.
	 */
	private void writeEoc(CodestreamOutput output) throws IOException {
		assert output != null;

		// EOC marker
		ByteUtil.writeShort(markerBuffer, 0, 65497);
		// Write 2 bytes to the OStream
		output.write(markerBuffer, 0, 2);
		output.flush();
	}

	/**
	 * Write the TLM marker, with all tiles lengths.
	 */
	private void writeTileLengths(CodestreamOutput output) throws IOException {
		assert output != null;

		// Move back to the entries of the TLM marker
		int tlmBufferSize = 5 * packetCount;
		long currentpos = sotMarkerPos + 6;
		long end_pos = output.getPosition();

		// Write current length of all tiles
		output.seek(currentpos);
		output.write(tileLengthTable, 0, tlmBufferSize);
		output.seek(end_pos);
	}

	/**
	 * Free the allocated tile buffers used from the encoder.
	 */
	private void releaseTileBuffers(CodestreamOutput output) {
		assert output != null;

		tileCoder = null;
		tileLengthTable = null;
		tileLengthBuffer = null;
		this.codestreamBuffer = null;
	}

	/**
	 * Free the work buffer.
	 */
	private void releaseMarkerBuffer(CodestreamOutput output) {
		assert output != null;

		markerBuffer = null;
	}

	/**
	 * Sets the actual encoding parameters. This is where the main image info is transfered to the encoder.
	 * 
	 * @param parameters Encoding options.
	 * @param image Image info (dimensions,...)
	 */
	private void applyParameters(EncoderOptions parameters, ImageInfo image) {
		if (parameters == null || image == null) {
			return;
		}

		float sqrtrate[] = null;
		boolean isEnforceRsiz = false;
		int numberOfComponents = 0;

		this.encodeParams.tileColumns = 1;
		this.encodeParams.tileRows = 1;
		// Deprecated checking with cinema
		// Backward compatibility
		if (0 == parameters.rsiz) {
			switch (parameters.cinemaMode) {
			case 1:
				parameters.rsiz = 3;
				parameters.maxCodestreamSize = 1302083;
				parameters.maxComponentSize = 1041666;
				isEnforceRsiz = true;
				break;
			case 2:
				parameters.rsiz = 3;
				parameters.maxCodestreamSize = 651041;
				parameters.maxComponentSize = 520833;
				isEnforceRsiz = true;
				break;
			case 3:
				parameters.rsiz = 4;
				parameters.maxCodestreamSize = 1302083;
				parameters.maxComponentSize = 1041666;
				isEnforceRsiz = true;
				break;
			}
			switch (parameters.legacyRsiz) {
			case 3:
				parameters.rsiz = 3;
				isEnforceRsiz = true;
				break;
			case 4:
				parameters.rsiz = 4;
				isEnforceRsiz = true;
				break;
			case 33024:
				parameters.rsiz = -32512;
				isEnforceRsiz = true;
				break;
			}
			if (isEnforceRsiz) {
				EncoderLog
						.warning("Deprecated fields cp_cinema or cp_rsiz are used\nPlease consider using only the rsiz field\nSee openjpeg.h documentation for more details\n");
			}
		}
		// Limit the layer rates to the maximum codestream size.
		if (parameters.maxCodestreamSize > 0) {
			// Rates of the last layer
			float temp_rate = (float) (image.numComps * image.comps[0].width
					* image.comps[0].height * image.comps[0].bitDepth)
					/ (parameters.maxCodestreamSize * 8 * image.comps[0].dx * image.comps[0].dy);
			boolean isOverSampled = false;
			for (int i = 0; i < parameters.numLayers; i += 1) {
				if (parameters.rates[i] < temp_rate) {
					parameters.rates[i] = temp_rate;
					isOverSampled = true;
				}
			}
			if (isOverSampled) {
				EncoderLog
						.warning("The desired maximum codestream size has limited\nat least one of the desired quality layers\n");
			}
		} else {
			if (parameters.rates[parameters.numLayers - 1] > 0) {
				parameters.maxCodestreamSize = (int) Math
						.floor((float) (image.numComps * image.comps[0].width
								* image.comps[0].height * image.comps[0].bitDepth)
								/ (parameters.rates[parameters.numLayers - 1]
										* 8 * image.comps[0].dx * image.comps[0].dy));
			} else
				parameters.maxCodestreamSize = 0;
		}

		if (ProfileChecker.isCinema(parameters.rsiz)) {
			if (parameters.rsiz != 5) {
				if (parameters.rsiz != 6) {
					applyProfileDefaults(parameters, image);
					if (!checkProfileCompliance(image, parameters.rsiz))
						parameters.rsiz = 0;
				} else {
					EncoderLog
							.warning("JPEG 2000 Scalable Digital Cinema profiles not yet supported\n");
					parameters.rsiz = 0;
				}
			} else {
				EncoderLog
						.warning("JPEG 2000 Scalable Digital Cinema profiles not yet supported\n");
				parameters.rsiz = 0;
			}
		} else if (ProfileChecker.isStorage(parameters.rsiz)) {
			EncoderLog.warning("JPEG 2000 Long Term Storage profile not yet supported\n");
			parameters.rsiz = 0;
		} else if (ProfileChecker.isBroadcast(parameters.rsiz)) {
			EncoderLog.warning("JPEG 2000 Broadcast profiles not yet supported\n");
			parameters.rsiz = 0;
		} else if (ProfileChecker.isImf(parameters.rsiz)) {
			EncoderLog.warning("JPEG 2000 IMF profiles not yet supported\n");
			parameters.rsiz = 0;
		} else if (ProfileChecker.isPart2(parameters.rsiz)) {
			if ((parameters.rsiz & 0xFFFF) == 32768) {
				EncoderLog.warning(
						"JPEG 2000 Part-2 profile defined\nbut no Part-2 extension enabled.\nProfile set to NONE.\n");
				parameters.rsiz = 0;
			} else if ((parameters.rsiz & 0xFFFF) != 33024) {
				EncoderLog.warning("Unsupported Part-2 extension enabled\nProfile set to NONE.\n");
				parameters.rsiz = 0;
			}
		}
		this.encodeParams.encoding.maxComponentSize = parameters.maxComponentSize;
		this.encodeParams.rsiz = parameters.rsiz;
		this.encodeParams.encoding.distoAlloc = parameters.distoAlloc & 1;
		this.encodeParams.encoding.fixedAlloc = parameters.fixedAlloc & 1;
		this.encodeParams.encoding.fixedQuality = parameters.fixedQuality & 1;

		if (parameters.fixedAlloc != 0) {
			if (null != parameters.matrix) {
				// Copy the user matrix
				numberOfComponents = parameters.numLayers
						* parameters.numResolutions * 3;
				this.encodeParams.encoding.matrix = new int[numberOfComponents];
				System.arraycopy(parameters.matrix, 0, this.encodeParams.encoding.matrix, 0, numberOfComponents);
			}
		}

		// Tiles parameters
		// Set the size of the tile in the coding paramters
		this.encodeParams.tileWidth = parameters.tileWidth;
		this.encodeParams.tileHeight = parameters.tileHeight;
		this.encodeParams.tileOriginX = parameters.tileOriginX;
		this.encodeParams.tileOriginY = parameters.tileOriginY;

		if (null != parameters.comment) {
			this.encodeParams.comment = new String(parameters.comment);
		}
		// Calculate the number of tiles
		if (parameters.tilingEnabled) {
			this.encodeParams.tileColumns = MathUtil.ceilDiv(
					image.x1 - this.encodeParams.tileOriginX,
					this.encodeParams.tileWidth);
			this.encodeParams.tileRows = MathUtil.ceilDiv(
					image.y1 - this.encodeParams.tileOriginY,
					this.encodeParams.tileHeight);
		} else {
			this.encodeParams.tileWidth = image.x1
					- this.encodeParams.tileOriginX;
			this.encodeParams.tileHeight = image.y1
					- this.encodeParams.tileOriginY;
		}
		if (parameters.tilePartOn != '\0') {
			this.encodeParams.encoding.tilePartFlag = (byte) parameters.tilePartFlag;
			this.encodeParams.encoding.tilePartOn = 1;
		}
		this.encodeParams.tiles = new TileInfo[this.encodeParams.tileColumns
				* this.encodeParams.tileRows];
		for (int i = 0; i < this.encodeParams.tileColumns
				* this.encodeParams.tileRows; i++) {
			// Initialize some values of the tile coding parameters
			this.encodeParams.tiles[i] = new TileInfo();

		}

		// Check the POCs for missing packets
		if (parameters.numPocs != 0) {
			verifyPackets(parameters.pocs, parameters.numPocs,
					parameters.numResolutions, image.numComps, parameters.numLayers);
		}

		// Tiles-specific
		for (int i = 0; i < this.encodeParams.tileColumns
				* this.encodeParams.tileRows; i++) {
			TileInfo tcp = this.encodeParams.tiles[i];
			// Layers parameters
			tcp.numLayers = parameters.numLayers;
			for (int j = 0; j < tcp.numLayers; j++) {
				if (ProfileChecker.isCinema(this.encodeParams.rsiz)) {
					// Fixed_quality
					if (this.encodeParams.encoding.fixedQuality != 0) {
						tcp.distoRatio[j] = parameters.distoRatios[j];
					}
					tcp.rates[j] = parameters.rates[j];
				} else {
					if (this.encodeParams.encoding.fixedQuality != 0) {
						// Fixed Quality
						tcp.distoRatio[j] = parameters.distoRatios[j];
					} else {
						// Fixed Rate
						tcp.rates[j] = parameters.rates[j];
					}
				}
			}
			tcp.codingStyle = parameters.codingStyle;
			tcp.progressionOrder = parameters.progressionOrder;
			tcp.mct = parameters.mct;
			// Number of POCs of this tile
			int index = 0;
			// POC flag
			tcp.poc = 0;
			if (parameters.numPocs != 0) {
				tcp.poc = 1;
				for (int pocno = 0; pocno < parameters.numPocs; pocno++) {
					if ((i + 1) == parameters.pocs[pocno].tile) {
						ResolutionInfo tccResolution = tcp.pocs[index];
						tccResolution.resStart = parameters.pocs[pocno].resStart;
						tccResolution.compStart = parameters.pocs[pocno].compStart;
						tccResolution.layerEnd = parameters.pocs[pocno].layerEnd;
						tccResolution.resEnd = parameters.pocs[pocno].resEnd;
						tccResolution.compEnd = parameters.pocs[pocno].compEnd;
						tccResolution.progressionOrder = parameters.pocs[pocno].progressionOrder;
						tccResolution.tile = parameters.pocs[pocno].tile;
						index++;
					}
				}
				tcp.numPocs = index - 1;
			} else {
				tcp.numPocs = 0;
			}
			tcp.compStyles = new CodingStyle[image.numComps];
			for (int j = 0; j < image.numComps; j++) {
				tcp.compStyles[j] = new CodingStyle();
			}
			if (parameters.mctData != null) {
				int mctizeOffset = image.numComps * image.numComps;
				sqrtrate = new float[mctizeOffset];
				tcp.mct = 2;
				tcp.mctCodingMatrix = new float[image.numComps * image.numComps];

				// Copy by values
				System.arraycopy(parameters.mctData, 0, tcp.mctCodingMatrix, 0, mctizeOffset);
				System.arraycopy(parameters.mctData, 0, sqrtrate, 0, mctizeOffset);
				tcp.mctDecodingMatrix = new float[image.numComps * image.numComps];
				boolean inverted = FloatArrayCheck.invertMatrix(sqrtrate, tcp.mctDecodingMatrix,
						image.numComps);
				assert inverted;
				if (!inverted) {
					throw new IllegalArgumentException("The MCT matrix cannot be inverted");
				}
				tcp.mctNorms = new double[image.numComps];
				DoubleArrayUtil.computeNorms(tcp.mctNorms, image.numComps,
						tcp.mctDecodingMatrix);
				// The DC level shifts follow the matrix in the MCT data
				for (int j = 0; j < image.numComps; j++) {
					tcp.compStyles[j].dcLevelShift = ByteUtil.readInt(parameters.mctData,
							mctizeOffset + j * 4);
				}
				applyProfileDefaultsMatrix(tcp, image);
			} else { // No user MCT has been chosen
				for (int j = 0; j < image.numComps; j++) {
					CodingStyle tccp = tcp.compStyles[j];
					ImageComponent l_comp = image.comps[j];
					if (l_comp.signed == 0) {
						tccp.dcLevelShift = 1 << (l_comp.bitDepth - 1);
					}
				}
			}
			// Tiles-components-specific
			for (int j = 0; j < image.numComps; j++) {
				CodingStyle tccp = tcp.compStyles[j];
				tccp.styleFlags = parameters.codingStyle & 1;
				tccp.numResolutions = parameters.numResolutions;
				// Encoded
				tccp.codeBlockWidth = MathUtil.floorLog2(parameters.codeBlockWidth);
				// Encoded
				tccp.codeBlockHeight = MathUtil.floorLog2(parameters.codeBlockHeight);
				tccp.codeBlockStyle = parameters.mode;
				tccp.waveletTransform = (parameters.irreversible != 0) ? 0 : 1;
				tccp.quantStyle = (parameters.irreversible != 0) ? 2 : 0;
				tccp.guardBits = 2;
				if (j == parameters.roiComponent) {
					tccp.roiShift = parameters.roiShift;
				} else {
					tccp.roiShift = 0;
				}

				if ((parameters.codingStyle & 1) != 0) {
					int lvl = 0;
					int p = 0;
					// Correct to fit the number of resolutions
					assert tccp.numResolutions > 0;
					for (int i1 = tccp.numResolutions - 1; i1 >= 0; --i1, ++lvl) {
						if (lvl < parameters.precinctSpecCount) {
							if (parameters.precinctWidths[lvl] < 1) {
								tccp.precinctWidths[i1] = 1; /* encoded value for 1 */
							} else {
								tccp.precinctWidths[i1] = MathUtil
										.floorLog2(parameters.precinctWidths[lvl]);
							}

							if (parameters.precinctHeights[lvl] < 1) {
								tccp.precinctHeights[i1] = 1; /* encoded value for 1 */
							} else {
								tccp.precinctHeights[i1] = MathUtil
										.floorLog2(parameters.precinctHeights[lvl]);
							}
						} else {
							int l_last_prec_w = 0;
							int last_prec_h = 0;
							lvl = parameters.precinctSpecCount;
							assert lvl > 0;
							lvl -= 1;

							l_last_prec_w = parameters.precinctWidths[lvl] >> (p - lvl);
							last_prec_h = parameters.precinctHeights[lvl] >> (p - lvl);

							if (l_last_prec_w < 1) {
								tccp.precinctWidths[i1] = 1; /* encoded value for 1 */
							} else {
								tccp.precinctWidths[i1] = MathUtil.floorLog2(l_last_prec_w);
							}
							if (last_prec_h < 1) {
								tccp.precinctHeights[i1] = 1; /* encoded value for 1 */
							} else {
								tccp.precinctHeights[i1] = MathUtil.floorLog2(last_prec_h);
							}

						}
						++p;
					}

				} else {
					for (int i1 = 0; i1 < tccp.numResolutions; i1++) {
						tccp.precinctWidths[i1] = 15; // Pprecinctwidth
						tccp.precinctHeights[i1] = 15; // Pprecinctheight
					}
				}
				CodingStyleUtil.computeStepSizes(tccp, image.comps[j].bitDepth);
			}
		}
		if (parameters.mctData != null) {
			parameters.mctData = null;
		}
	}

	private boolean applyProfileDefaultsMatrix(TileInfo tcp, ImageInfo image) {
		DataChunk vectorChunk = null;
		int chunkIndex = 1;
		PacketTable packetTable;
		DataChunk matrixChunk = null;

		assert tcp != null;

		// Nothing to do without a user-defined MCT.
		if (tcp.mct != 2) {
			return true;
		}

		// Decorrelation matrix
		if (tcp.mctDecodingMatrix != null) {
			if (tcp.chunkCount == tcp.chunkCapacity) {
				int tmpCapacity = tcp.chunkCapacity;

				tcp.chunkCapacity = tmpCapacity + 10;
				DataChunk[] tmpChunks = new DataChunk[tcp.chunkCapacity];
				System.arraycopy(tcp.chunks, 0, tmpChunks, 0, tmpCapacity);
				for (int i = tmpCapacity; i < tcp.chunkCapacity; i++) {
					tmpChunks[i] = new DataChunk();
				}
				tcp.chunks = tmpChunks;
			}
			matrixChunk = tcp.chunks[tcp.chunkCount];
			if (null != matrixChunk.data) {
				matrixChunk.data = null;
			}

			matrixChunk.index = chunkIndex++;
			matrixChunk.arrayType = 1;
			matrixChunk.elementType = TYPE_FLOAT;
			final int dataSize = image.numComps * image.numComps;
			final int dataBlockSize = dataSize * BYTES_PER_TYPE[matrixChunk.elementType];

			matrixChunk.data = new byte[dataBlockSize];
			SAMPLE_PACKERS[matrixChunk.elementType].convert(tcp.mctDecodingMatrix,
					matrixChunk.data, dataSize);
			matrixChunk.dataSize = dataBlockSize;
			tcp.chunkCount++;
		}
		if (tcp.chunkCount == tcp.chunkCapacity) {
			int tmpCapacity = tcp.chunkCapacity;

			tcp.chunkCapacity = tmpCapacity + 10;
			DataChunk[] l_new_chunks = new DataChunk[tcp.chunkCapacity];
			System.arraycopy(tcp.chunks, 0, l_new_chunks, 0, tmpCapacity);
			for (int j = tmpCapacity; j < tcp.chunkCapacity; j++) {
				l_new_chunks[j] = new DataChunk();
			}
			tcp.chunks = l_new_chunks;
			if (matrixChunk != null) {
				matrixChunk = tcp.chunks[tcp.chunkCount - 1];
			}
		}
		// Offset array with the DC level shifts
		vectorChunk = tcp.chunks[tcp.chunkCount];
		if (null != vectorChunk.data) {
			vectorChunk.data = null;
		}
		vectorChunk.index = chunkIndex++;
		vectorChunk.arrayType = 2;
		vectorChunk.elementType = TYPE_FLOAT;

		{
			final int tabSize = image.numComps;
			final int dataSizeOffset = tabSize * BYTES_PER_TYPE[vectorChunk.elementType];

			vectorChunk.data = new byte[dataSizeOffset];

			final float[] dcOffsetArray = new float[tabSize];
			for (int i = 0; i < tabSize; i++)
				dcOffsetArray[i] = tcp.compStyles[i].dcLevelShift;
			SAMPLE_PACKERS[vectorChunk.elementType].convert(
					dcOffsetArray, vectorChunk.data, tabSize);
			vectorChunk.dataSize = dataSizeOffset;
		}
		tcp.chunkCount++;

		// Add the component collection record
		if (tcp.packetTableCount == tcp.packetTableCapacity) {
			int tmpCapacity = tcp.packetTableCapacity;

			tcp.packetTableCapacity = tmpCapacity + 10;
			PacketTable[] l_new_ppt = new PacketTable[tcp.packetTableCapacity];
			System.arraycopy(tcp.packetTables, 0, l_new_ppt, 0, tmpCapacity);
			for (int i = tmpCapacity; i < tcp.packetTableCapacity; i++) {
				l_new_ppt[i] = new PacketTable();
			}
			tcp.packetTables = l_new_ppt;
		}
		packetTable = tcp.packetTables[tcp.packetTableCount];
		packetTable.decorrelationArray = matrixChunk;
		packetTable.irreversible = 1;
		packetTable.componentCount = image.numComps;
		packetTable.index = chunkIndex++;
		packetTable.offsetArray = vectorChunk;

		tcp.packetTableCount++;
		return true;
	}

	private float estimateLevelBits(TileInfo tcp) {
		return (tcp.numTileParts - 1) * 14;
	}

	private float baseLevelBits(TileInfo tcp) {
		return 0;
	}

	/**
	 * Get the maximum header size that could be necessary.
	 */
	private int maxPacketHeaderSize() {
		int markersSize = 0;
		int nbOfTiles = 0;

		// Number of components besides the first
		nbOfTiles = imageInfo.numComps - 1;

		// SOT markers
		markersSize += maxPacketHeaderSizeForTiles();

		if (!ProfileChecker.isCinema(encodeParams.rsiz)) {
			// Size of the coding style markers of the components
			markersSize += nbOfTiles * maxCodingStyleLength();
			markersSize += nbOfTiles * maxMarkerSize();
		}
		// POC
		markersSize += maxPocLength();
		return markersSize;
	}

	/**
	 * Compute the size of the SOT markers of the tile with the most tile parts.
	 * 
	 * @return Size in bytes.
	 */
	private int maxPacketHeaderSizeForTiles() {
		EncodeParams codingParams = null;
		int maxTileSize = 0;

		codingParams = encodeParams;

		for (int index = 0; index < codingParams.tileColumns
				* codingParams.tileRows; index++) {
			TileInfo tile = codingParams.tiles[index];
			maxTileSize = Math.max(maxTileSize, tile.numTileParts);
		}

		return 12 * maxTileSize;
	}

	/**
	 * Get the maximum size needed to encode the Coding Style of a component.
	 */
	private int maxCodingStyleLength() {
		ImageInfo imageBase = null;
		EncodeParams encodeParams = null;
		int tileParamsCount = 0;
		int maxComponentCount = 0;
		int tileNumber;
		int maxSize = 0;

		encodeParams = this.encodeParams;
		imageBase = this.imageInfo;

		tileParamsCount = encodeParams.tileColumns * encodeParams.tileRows;
		maxComponentCount = imageBase.numComps;

		for (tileNumber = 0; tileNumber < tileParamsCount; tileNumber++) {
			for (int componentNumber = 0; componentNumber < maxComponentCount; componentNumber++) {
				int currentSize = codingStyleLength(tileNumber, componentNumber);

				maxSize = (maxSize > currentSize) ? maxSize : currentSize;
			}
		}

		// Marker, length and component fields
		return 6 + maxSize;
	}

	/**
	 * Same bound as {@link #maxCodingStyleLength()}.
	 */
	private int maxMarkerSize() {
		return maxCodingStyleLength();
	}

	/**
	 * Get the maximum size of a POC marker.
	 */
	private int maxPocLength() {
		int maxPacketCount = 0;
		int tileCount = 0;
		int tileNumber;

		tileCount = encodeParams.tileRows * encodeParams.tileColumns;
		for (tileNumber = 0; tileNumber < tileCount; tileNumber++) {
			TileInfo tile = encodeParams.tiles[tileNumber];
			maxPacketCount = Math.max(maxPacketCount, tile.numPocs);
		}
		maxPacketCount++;

		return 4 + 9 * maxPacketCount;
	}

	/**
	 * Apply the settings required by the 2k/4k digital cinema profiles.
	 * 
	 * @param parameters Encoding options.
	 * @param image Image info.
	 */
	private void applyProfileDefaults(EncoderOptions parameters, ImageInfo image) {
		// Set default
		parameters.tilingEnabled = false;
		parameters.tileWidth = 1;
		parameters.tileHeight = 1;
		parameters.tilePartFlag = 'C';
		parameters.tilePartOn = '\u0001';
		parameters.tileOriginX = 0;
		parameters.tileOriginY = 0;
		parameters.imageOffsetX = 0;
		parameters.imageOffsetY = 0;
		parameters.codeBlockWidth = 32;
		parameters.codeBlockHeight = 32;
		parameters.mode = 0;
		parameters.roiComponent = -1;
		parameters.subsamplingX = 1;
		parameters.subsamplingY = 1;
		parameters.irreversible = 1;

		if (parameters.numLayers > 1) {
			EncoderLog.warning(new StringBuilder(
					"JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\n1 single quality layer. Number of layers forced to 1 (rather than ")
					.append(parameters.numLayers).append(")\n").append(". Rate of the last layer (")
					.append(parameters.rates[(parameters.numLayers - 1)])
					.append(") will be used").toString());
			parameters.rates[0] = parameters.rates[(parameters.numLayers - 1)];
			parameters.numLayers = 1;
		}

		switch (parameters.rsiz) {
		case 3:
			if (parameters.numResolutions > 6) {
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-3 (2k dc profile) requires:\nNumber of decomposition levels <= 5\n. Number of decomposition levels forced to 5 (rather than ")
						.append(parameters.numResolutions + 1).append(")\n").toString());
				parameters.numResolutions = 6;
			}
			break;
		case 4:
			if (parameters.numResolutions < 2) {
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-4 (4k dc profile) requires:\nNumber of decomposition levels >= 1 && <= 6\n. Number of decomposition levels forced to 1 (rather than ")
						.append(parameters.numResolutions + 1).append(")\n").toString());
				parameters.numResolutions = 2;
			} else if (parameters.numResolutions > 7) {
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-4 (4k dc profile) requires:\nNumber of decomposition levels >= 1 && <= 6\n. Number of decomposition levels forced to 6 (rather than ")
						.append(parameters.numResolutions + 1).append(")\n").toString());
				parameters.numResolutions = 7;
			}
			break;
		}
		// Enable user-defined precinct sizes
		parameters.codingStyle |= 1;

		parameters.precinctSpecCount = (parameters.numResolutions - 1);
		for (int i = 0; i < parameters.precinctSpecCount; i++) {
			parameters.precinctWidths[i] = 256;
			parameters.precinctHeights[i] = 256;
		}
		parameters.progressionOrder = 4;

		if (parameters.rsiz == 4)
			parameters.numPocs = setupDecompLevels(parameters.pocs,
					parameters.numResolutions);
		else
			parameters.numPocs = 0;

		parameters.distoAlloc = 1;
		if (parameters.maxCodestreamSize <= 0) {
			parameters.maxCodestreamSize = 1302083;
			EncoderLog.warning(
					"JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1302083 compressed bytes @ 24fps\nAs no rate has been given, this limit will be used.\n");
		} else if (parameters.maxCodestreamSize > 1302083) {
			EncoderLog.warning(
					"JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1302083 compressed bytes @ 24fps\n. Specified rate exceeds this limit. Rate will be forced to 1302083 bytes.\n");
			parameters.maxCodestreamSize = 1302083;
		}
		if (parameters.maxComponentSize <= 0) {
			parameters.maxComponentSize = 1041666;
			EncoderLog.warning(
					"JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1041666 compressed bytes @ 24fps\nAs no rate has been given, this limit will be used.\n");
		} else if (parameters.maxComponentSize > 1041666) {
			EncoderLog.warning(
					"JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1041666 compressed bytes @ 24fps\n. Specified rate exceeds this limit. Rate will be forced to 1041666 bytes.\n");
			parameters.maxComponentSize = 1041666;
		}

		// Rates of the last layer
		parameters.rates[0] = (float) (image.numComps * image.comps[0].width
				* image.comps[0].height * image.comps[0].bitDepth)
				/ (parameters.maxCodestreamSize * 8 * image.comps[0].dx * image.comps[0].dy);
	}

	private boolean checkProfileCompliance(ImageInfo image, short numberOfComponents) {
		int index;

		if (image.numComps != 3) {
			EncoderLog.warning(new StringBuilder(
					"JPEG 2000 Profile-3 (2k dc profile) requires:\n3 components. Number of components of input image (")
					.append(image.numComps).append(") is not compliant\n")
					.append(". Non-profile-3 codestream will be generated\n").toString());
			return false;
		}

		for (index = 0; index < image.numComps; index++) {
			if ((image.comps[index].bpp != 12)
					|| (image.comps[index].signed != 0)) {
				String typeSign = image.comps[index].signed != 0 ? "signed" : "unsigned";
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-3 (2k dc profile) requires:\nPrecision of each component shall be 12 bits unsigned. At least component ")
						.append(index).append(" of input image (")
						.append(image.comps[index].bpp).append(" bits, ")
						.append(typeSign).append(") is not compliant\n")
						.append(". Non-profile-3 codestream will be generated\n").toString());
				return false;
			}
		}

		switch (numberOfComponents) {
		case 3:
			if ((image.comps[0].width > 2048)
					|| (image.comps[0].height > 1080)) {
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-3 (2k dc profile) requires:\nwidth <= 2048 and height <= 1080\n. Input image size ")
						.append(image.comps[0].width).append(" x ")
						.append(image.comps[0].height).append(" is not compliant\n")
						.append(". Non-profile-3 codestream will be generated\n").toString());
				return false;
			}
			break;
		case 4:
			if ((image.comps[0].width > 4096)
					|| (image.comps[0].height > 2160)) {
				EncoderLog.warning(new StringBuilder(
						"JPEG 2000 Profile-4 (4k dc profile) requires:\nwidth <= 4096 and height <= 2160\n. Image size ")
						.append(image.comps[0].width).append(" x ")
						.append(image.comps[0].height).append(" is not compliant\n")
						.append(". Non-profile-4 codestream will be generated\n").toString());
				return false;
			}
			break;
		}

		return true;
	}

	private boolean verifyPackets(ResolutionInfo[] resolutions, int resolutionCount, int packetsPerRow,
			int packetsPerCol, int packetsPerResolution) {
		int step = 1;
		int vResidence = packetsPerCol * step;
		int rResidence = packetsPerRow * vResidence;
		boolean missingPackets = false;
		int firstLayer = 0;

		// Quick test on number of packets
		if (resolutionCount == 0)
			return true;

		int[] present = new int[rResidence * packetsPerResolution];

		int index = 0;

		ResolutionInfo resolution = resolutions[index];
		int resoOffset = vResidence * resolution.resStart;

		for (int y = resolution.resStart; y < resolution.resEnd; y++) {
			int offsetBand = resoOffset + resolution.compStart * step;
			for (int x = resolution.compStart; x < resolution.compEnd; x++) {
				int offsetLayer = offsetBand + firstLayer * rResidence;
				for (int l = firstLayer; l < resolution.layerEnd; l++) {
					present[offsetLayer] = 1;
					offsetLayer += rResidence;
				}
				offsetBand += step;
			}
			resoOffset += vResidence;
		}

		// Iterate on the other entries
		index++;
		for (int r = 1; r < resolutionCount; r++) {
			ResolutionInfo resol = resolutions[index];
			int last = resolutions[index - 1].layerEnd;
			int newLay = resol.layerEnd > last ? last : 0;
			int offsetRes = (vResidence * resol.resStart);
			for (int y = resol.resStart; y < resol.resEnd; y++) {
				int offsetBand = offsetRes + resol.compStart * step;
				for (int x = resol.compStart; x < resol.compEnd; x++) {
					int offsetLayer = offsetBand + (newLay * rResidence);
					for (int l = newLay; l < resol.layerEnd; l++) {
						present[offsetLayer] = 1;
						offsetLayer += rResidence;
					}
					offsetBand += step;
				}
				offsetRes += vResidence;
			}
			index++;
		}

		int position = 0;
		for (int l = 0; l < packetsPerResolution; l++) {
			for (int y = 0; y < packetsPerRow; y++) {
				for (int x = 0; x < packetsPerCol; x++) {
					missingPackets |= (present[position] != 1);
					position += step;
				}
			}
		}
		if (missingPackets) { // Not sufficient number of packets
			EncoderLog.error("Missing packets possible loss of data\n");
		}
		return !missingPackets;
	}

	private int setupDecompLevels(ResolutionInfo[] tccResolutions, int numberOfDecompositionLevels) {

		// Init low and high resolution
		tccResolutions[0].tile = 1;
		tccResolutions[0].resStart = 0;
		tccResolutions[0].compStart = 0;
		tccResolutions[0].layerEnd = 1;
		tccResolutions[0].resEnd = numberOfDecompositionLevels - 1;
		tccResolutions[0].compEnd = 3;
		// CPRL
		tccResolutions[0].progressionOrder = 4;
		tccResolutions[1].tile = 1;
		tccResolutions[1].resStart = numberOfDecompositionLevels - 1;
		tccResolutions[1].compStart = 0;
		tccResolutions[1].layerEnd = 1;
		tccResolutions[1].resEnd = numberOfDecompositionLevels;
		tccResolutions[1].compEnd = 3;
		// CPRL
		tccResolutions[1].progressionOrder = 4;

		return 2;
	}

	static void packFloatsAsShorts(Object input, Object output, int numberOfValues) {
		byte[] destinationBuffer = (byte[]) output;
		float[] sourceValuesToPack = (float[]) input;

		for (int i = 0; i < numberOfValues; i++) {
			ByteUtil.writeShort(destinationBuffer, i * 2, (int) sourceValuesToPack[i]);
		}
	}

	static void packFloatsAsInts(Object input, Object output, int numberOfValues) {
		byte[] destinationBuffer = (byte[]) output;
		float[] sourceValuesToPack = (float[]) input;

		for (int i = 0; i < numberOfValues; i++) {
			ByteUtil.writeInt(destinationBuffer, i * 4, (int) sourceValuesToPack[i]);
		}
	}

	static void packFloatsAsFixed(Object input, Object output, int numberOfValues) {
		byte[] destinationBuffer = (byte[]) output;
		float[] sourceValuesToPack = (float[]) input;

		for (int i = 0; i < numberOfValues; i++) {
			ByteUtil.writeInt(destinationBuffer, i * 4, Float.floatToRawIntBits(sourceValuesToPack[i]));
		}
	}

	static void packFloatsAsDoubles(Object input, Object output, int numberOfValues) {
		byte[] destinationBuffer = (byte[]) output;
		float[] sourceValuesToPack = (float[]) input;

		for (int i = 0; i < numberOfValues; i++) {
			ByteUtil.writeLong(destinationBuffer, i * 8,
					Double.doubleToLongBits((double) sourceValuesToPack[i]));
		}
	}

	private int computeRateWeight(EncodeParams encodeParams, int resolutionIndex, int tileIndex) {
		TileInfo tile = null;
		int packetCount1 = 1;
		assert tileIndex < encodeParams.tileColumns * encodeParams.tileRows;
		assert resolutionIndex < encodeParams.tiles[tileIndex].numPocs + 1;

		// Get the progression and the corresponding POC
		tile = encodeParams.tiles[tileIndex];
		assert tile != null;

		ResolutionInfo resolution = tile.pocs[resolutionIndex];
		assert resolution != null;

		String progression = progressionName(tile.progressionOrder);
		assert progression != null && progression.length() > 0;
		if (encodeParams.encoding.tilePartOn == 1) {
			// Multiply the counts of the progression up to the tile-part flag
			for (int i = 0; i < 4; i++) {
				char significantLetter = progression.charAt(i);

				switch (significantLetter) {
				case 'C':
					packetCount1 *= resolution.compLimit;
					break;
				case 'R':
					packetCount1 *= resolution.resLimit;
					break;
				case 'P':
					packetCount1 *= resolution.precinctLimit;
					break;
				case 'L':
					packetCount1 *= resolution.layerLimit;
					break;
				}
				if (encodeParams.encoding.tilePartFlag == progression.charAt(i)) {
					encodeParams.encoding.tilePartPosition = i;
					break;
				}
			}
		} else {
			packetCount1 = 1;
		}
		return packetCount1;
	}

	/**
	 * Get the progression string from the code.
	 * 
	 * @return A string with the progression name.
	 */
	public static String progressionName(int orderCode) {
		int x;
		for (x = 0; PROGRESSION_ORDERS[x].orderCode != -1; x += 1) {
			if (PROGRESSION_ORDERS[x].orderCode == orderCode)
				break;
		}

		return PROGRESSION_ORDERS[x].orderName;
	}

	/**
	 * Class holding a code (a number) and the associated name of a progression order.
	 */
	static private class ProgressionOrder {
		/**
		 * Order code.
		 */
		int orderCode;
		/**
		 * Name associated with the order code.
		 */
		String orderName;

		/**
		 * Makes a progression with this order and name.
		 * 
		 * @param orderCode The order code to use.
		 * @param orderName The name associated with this progression.
		 */
		public ProgressionOrder(int orderCode, String orderName) {
			this.orderCode = orderCode;
			this.orderName = orderName;
		}
	}

	/**
	 * Table of serializers for the different data types.
	 */
	static SampleConverter[] SAMPLE_PACKERS = new SampleConverter[] { new SampleConverter() {
		@Override
		public void convert(Object input, Object output, int numberOfValues) {
			packFloatsAsShorts(input, output, numberOfValues);
		}
	}, new SampleConverter() {
		@Override
		public void convert(Object input, Object output, int numberOfValues) {
			packFloatsAsInts(input, output, numberOfValues);
		}
	}, new SampleConverter() {
		@Override
		public void convert(Object input, Object output, int numberOfValues) {
			packFloatsAsFixed(input, output, numberOfValues);
		}
	}, new SampleConverter() {
		@Override
		public void convert(Object input, Object output, int numberOfValues) {
			packFloatsAsDoubles(input, output, numberOfValues);
		}
	} };

	/**
	 * Encodes a given tile.
	 * 
	 * @param tileIndex The tile index to encode.
	 * @param tileData The sample data.
	 * @param size Size of the sample data.
	 * @param output Destination for the compressed data.
	 * @throws IOException
	 * @throws EncodeException
	 */
	private void encodeTileAt(int tileIndex, byte[] tileData, int size, CodestreamOutput output) throws IOException,
			EncodeException {
		beginTile(tileIndex, output);
		encodeTileBody(tileData, size, output);
	}

}
