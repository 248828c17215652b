/*
 * Parses a JPEG 2000 codestream in two stages: readHeader reads the main header up to the first
 * SOT, then decode, or the pair readTileInfo/decodeTileData, reads the tile-parts, joins each
 * tile's bytes and packed packet headers, and decodes the tiles through TileCodec. Main-header
 * COD, COC, QCD, QCC, RGN and POC segments fill a default TileParams that is copied into every
 * tile before the tile-parts' own headers are applied. readHeader must run first, because it
 * creates image, cp.tileParams and tileRead, which every later call uses. The decode area, the
 * reduce count and the endReached, pendingSot and packedPos cursors are kept across calls, so one
 * instance serves one codestream.
 */
package com.solvalio.jpeg2000;

import com.solvalio.jp2.LogUtil;
import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * Reads a JPEG 2000 codestream: the main header (SIZ, COD, COC, QCD, QCC, RGN, POC, PPM), the
 * tile-parts and their headers (with PPT), and decodes the tiles through the tile coder into the image's components.
 */
public class CodestreamDecoder {

	/**
	 * Two-byte marker codes, compared with readMarker's big-endian result.
	 */
	static final int SOC = 0xff4f;
	static final int SIZ = 0xff51;
	static final int COD = 0xff52;
	static final int COC = 0xff53;
	static final int TLM = 0xff55;
	static final int PLM = 0xff57;
	static final int PLT = 0xff58;
	static final int QCD = 0xff5c;
	static final int QCC = 0xff5d;
	static final int RGN = 0xff5e;
	static final int POC = 0xff5f;
	static final int PPM = 0xff60;
	static final int PPT = 0xff61;
	static final int CRG = 0xff63;
	static final int COM = 0xff64;
	static final int SOT = 0xff90;
	static final int SOD = 0xff93;
	static final int EOC = 0xffd9;

	/** Parameters read from the main header, copied into each tile's parameters. */
	private final CodingParameters cp = new CodingParameters();
	/**
	 * Parameters from the main header; created by readSiz and updated in place by the main
	 * header's marker segments.
	 */
	private TileParams defaults;
	private ImageInfo image;
	/**
	 * Number of the highest resolution levels left out of the decode. Each component's size is
	 * divided by 2^reduce, rounding up.
	 */
	private int reduce;

	/** Area of the image to decode on the reference grid. */
	private int areaX0, areaY0, areaX1, areaY1;

	/** Tiles whose data was read, and the tile asked for alone (-1 all). */
	private boolean[] tileRead;
	/**
	 * Tile index set by decodeTile(SeekableInput, ...); when it is 0 or more, tileInArea rejects
	 * every other tile.
	 */
	private int wantedTile = -1;
	/**
	 * Set once EOC, the end of the stream or a short tile-part read is reached. After that
	 * readTileParts does nothing, so the stream is read only once across decode, readTileInfo and
	 * finish.
	 */
	private boolean endReached;
	/**
	 * Index where readTileInfo starts looking for a tile that has data.
	 */
	private int nextTile;

	/**
	 * Takes the decode settings: the resolution levels to leave out.
	 */
	public void setup(DecodeParameters parameters) {
		// A null parameters object leaves reduce at its current value, which is 0 unless set
		// before.
		if (parameters != null) {
			reduce = parameters.reduce;
		}
	}

	/**
	 * Reads the main header up to the first tile-part; out[0] gets the image with its components
	 * (no samples yet).
	 */
	public boolean readHeader(SeekableInput in, ImageInfo[] out, MessageListener listener) throws IOException {
		cp.listener = listener;
		// The codestream has to begin with SOC. No marker segment comes before it.
		int marker = readMarker(in);
		if (marker != SOC) {
			LogUtil.log(listener, 1, "Expected a SOC marker at the start of the codestream");
			return false;
		}
		boolean sizRead = false;
		for (;;) {
			marker = readMarker(in);
			if (marker < 0) {
				LogUtil.log(listener, 1, "Stream too short: the main header ends before the first tile-part");
				return false;
			}
			// The loop reads the SOT marker itself, so pendingSot later tells readTileParts that
			// it has already been consumed.
			if (marker == SOT) {
				break;
			}
			if (marker == EOC) {
				LogUtil.log(listener, 1, "The codestream has no tile-part");
				return false;
			}
			byte[] seg = readSegment(in, listener);
			if (seg == null) {
				return false;
			}
			if (marker == SIZ) {
				if (!readSiz(seg, listener)) {
					return false;
				}
				sizRead = true;
			} else if (!sizRead) {
				LogUtil.log(listener, 1, "The first marker segment of the main header is not SIZ");
				return false;
			} else if (!readTileMarker(marker, seg, defaults, listener)) {
				return false;
			}
		}
		// codingStyleRead is set only by a successful COD. A COC alone does not count.
		if (!sizRead || !defaults.codingStyleRead) {
			LogUtil.log(listener, 1, "The main header lacks a SIZ or COD marker segment");
			return false;
		}
		for (ComponentParams tccp : defaults.componentParams) {
			// Each component needs quantization steps from QCD or QCC, otherwise later decoding
			// has no step sizes.
			if (tccp.quantSteps == null) {
				LogUtil.log(listener, 1, "The main header lacks a QCD marker segment");
				return false;
			}
		}
		// Each tile starts from its own copy of the defaults, so tile-part COD or COC segments
		// change only that tile.
		for (int i = 0; i < cp.tileParams.length; i++) {
			cp.tileParams[i] = copy(defaults);
		}
		// PPM parts are joined in ascending index order from the TreeMap, whatever order they
		// appeared in, and then read by readTileParts with packedPos.
		if (!packedMain.isEmpty()) {
			java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
			for (byte[] part : packedMain.values()) {
				joined.write(part, 0, part.length);
			}
			packedHeaders = joined.toByteArray();
		}
		pendingSot = true;
		// The area starts as the whole image. It always lies inside the image, so setArea cannot
		// fail here.
		setArea(image.x0, image.y0, image.x1, image.y1);
		out[0] = new ImageInfo();
		// The caller gets a copy, so changes to out[0] leave the decoder's own image unchanged.
		ImageInfo.copy(image, out[0]);
		return true;
	}

	/** Set when the SOT marker of the next tile-part has been read already. */
	private boolean pendingSot;

	/** PPM segments of the main header by index, then their bytes joined and the read position. */
	private final java.util.TreeMap<Integer, byte[]> packedMain = new java.util.TreeMap<Integer, byte[]>();
	private byte[] packedHeaders;
	private int packedPos;

	/**
	 * Adds packed packet headers to a tile's.
	 */
	private static void addPackedHeaders(TileParams tcp, byte[] bytes, int off, int len) {
		// The first buffer has at least 16 bytes. After that the buffer at least doubles when it
		// runs out, so repeated small PPT or PPM parts cost amortised linear copying.
		if (tcp.packedHeaders == null) {
			tcp.packedHeaders = new byte[Math.max(len, 16)];
		} else if (tcp.packedHeadersLength + len > tcp.packedHeaders.length) {
			tcp.packedHeaders = java.util.Arrays.copyOf(tcp.packedHeaders,
					Math.max(tcp.packedHeaders.length * 2, tcp.packedHeadersLength + len));
		}
		System.arraycopy(bytes, off, tcp.packedHeaders, tcp.packedHeadersLength, len);
		tcp.packedHeadersLength += len;
	}

	/**
	 * Limits the decode to an area of the reference grid, clipped to the image. The codestream's
	 * own image header stays as read; the area is given to the image decode fills.
	 */
	public boolean setArea(int x0, int y0, int x1, int y1) {
		// An area that does not overlap the image returns false and keeps the previous area.
		if (Math.max(x0, image.x0) >= Math.min(x1, image.x1) || Math.max(y0, image.y0) >= Math.min(y1, image.y1)) {
			return false;
		}
		areaX0 = Math.max(x0, image.x0);
		areaY0 = Math.max(y0, image.y0);
		areaX1 = Math.min(x1, image.x1);
		areaY1 = Math.min(y1, image.y1);
		return true;
	}

	/**
	 * Reads the rest of the codestream and decodes every tile into the image's component samples.
	 */
	public boolean decode(SeekableInput in, ImageInfo img, MessageListener listener) throws IOException {
		cp.listener = listener;
		// prepareImage has to run before the tiles are copied, because decodeTile writes into
		// comp.data with the width and area it sets.
		prepareImage(img);
		if (!readTileParts(in, listener)) {
			return false;
		}
		for (int tile = 0; tile < cp.tileParams.length; tile++) {
			// Tiles with no tile-part are skipped, and a warning is logged only when they fall
			// inside the area. Their samples stay as prepareImage left them.
			if (!tileRead[tile]) {
				if (tileInArea(tile)) {
					LogUtil.log(listener, 2, "Tile " + tile + " has no data in the codestream; it is left empty");
				}
				continue;
			}
			if (tileInArea(tile) && !decodeTile(tile, img, listener)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes one tile alone into the image, which is set to the tile's area.
	 */
	public boolean decodeTile(SeekableInput in, ImageInfo img, MessageListener listener, int tile) throws IOException {
		if (tile < 0 || tile >= cp.tileParams.length) {
			LogUtil.log(listener, 1, "Tile index " + tile + " is not in the image");
			return false;
		}
		// Tile indices run row by row. For example, with numTilesX = 3, tile 5 is column p = 2,
		// row q = 1.
		int p = tile % cp.numTilesX;
		int q = tile / cp.numTilesX;
		// The area is the tile's full grid cell. setArea clips it to the image, so edge tiles
		// shrink.
		setArea(cp.tx0 + p * cp.tdx, cp.ty0 + q * cp.tdy, cp.tx0 + (p + 1) * cp.tdx,
				cp.ty0 + (q + 1) * cp.tdy);
		wantedTile = tile;
		return decode(in, img, listener);
	}

	/**
	 * Sets the tile decodeTileData decodes next.
	 */
	public boolean setTile(int tile, MessageListener listener) {
		if (tile < 0 || tile >= cp.tileParams.length) {
			LogUtil.log(listener, 1, "Tile index " + tile + " is not in the image");
			return false;
		}
		nextTile = tile;
		return true;
	}

	/**
	 * Reads the next tile (the one set, else the next in the codestream) and tells its index,
	 * data size, area and component count; go[0] is false when no tile is left.
	 */
	public boolean readTileInfo(int[] tileIndex, int[] dataSize, int[] x0, int[] y0, int[] x1, int[] y1, int[] numComps,
			boolean[] go, SeekableInput in, MessageListener listener) throws IOException {
		cp.listener = listener;
		// The first call reads every remaining tile-part before any tile is reported, because a
		// tile's data may be split over parts spread through the stream.
		if (!endReached && !readTileParts(in, listener)) {
			return false;
		}
		// Tiles with no data, or already handed out by decodeTileData (which clears tileRead), are
		// skipped.
		while (nextTile < cp.tileParams.length && !tileRead[nextTile]) {
			nextTile++;
		}
		if (nextTile >= cp.tileParams.length) {
			go[0] = false;
			return true;
		}
		int tile = nextTile;
		int p = tile % cp.numTilesX;
		int q = tile / cp.numTilesX;
		tileIndex[0] = tile;
		// The tile's cell is clipped to the image bounds, the same way tileInArea does it.
		x0[0] = Math.max(cp.tx0 + p * cp.tdx, image.x0);
		y0[0] = Math.max(cp.ty0 + q * cp.tdy, image.y0);
		x1[0] = Math.min(cp.tx0 + (p + 1) * cp.tdx, image.x1);
		y1[0] = Math.min(cp.ty0 + (q + 1) * cp.tdy, image.y1);
		numComps[0] = image.numComps;
		go[0] = true;
		DecodeContext ctx = tileContext(tile, listener);
		// The context is built here only to size the output. decodeTileData builds a new one for
		// the actual decode.
		dataSize[0] = ctx == null ? 0 : TileCodec.computeEncodedSize(ctx);
		return ctx != null;
	}

	/**
	 * Decodes the tile readTileInfo told of into dest from offset, component after component, each
	 * sample in 1, 2 or 4 bytes (high byte first).
	 */
	public boolean decodeTileData(int tile, byte[] dest, int offset, MessageListener listener) {
		DecodeContext ctx = tileContext(tile, listener);
		if (ctx == null || !decodeContext(ctx, tile, listener)) {
			return false;
		}
		// Samples are packed into a scratch array as large as the space after offset, then copied.
		// TileCodec.packSamples returns false if that space is too small.
		byte[] out = new byte[dest.length - offset];
		if (!TileCodec.packSamples(ctx, out, out.length)) {
			return false;
		}
		System.arraycopy(out, 0, dest, offset, out.length);
		// Clearing tileRead marks the tile as consumed, so the next readTileInfo moves past it.
		tileRead[tile] = false;
		nextTile = tile + 1;
		return true;
	}

	/**
	 * Reads up to the end of the codestream; true when it ended in EOC or at the stream's end.
	 */
	public boolean finish(SeekableInput in, MessageListener listener) throws IOException {
		if (!endReached) {
			return readTileParts(in, listener);
		}
		return true;
	}

	public ImageInfo getImage() {
		return image;
	}

	private boolean tileInArea(int tile) {
		// With a single tile requested, every other tile counts as outside the area, whatever its
		// position.
		if (wantedTile >= 0 && tile != wantedTile) {
			return false;
		}
		int p = tile % cp.numTilesX;
		int q = tile / cp.numTilesX;
		int tx0 = Math.max(cp.tx0 + p * cp.tdx, image.x0);
		int ty0 = Math.max(cp.ty0 + q * cp.tdy, image.y0);
		int tx1 = Math.min(cp.tx0 + (p + 1) * cp.tdx, image.x1);
		int ty1 = Math.min(cp.ty0 + (q + 1) * cp.tdy, image.y1);
		// Half-open rectangles overlap only when each one starts before the other ends. Tiles that
		// only touch the area's edge are excluded.
		return tx0 < areaX1 && ty0 < areaY1 && tx1 > areaX0 && ty1 > areaY0;
	}

	/**
	 * Gives the image the area and the components their size in it (at the resolution decoded).
	 */
	private void prepareImage(ImageInfo img) {
		img.x0 = areaX0;
		img.y0 = areaY0;
		img.x1 = areaX1;
		img.y1 = areaY1;
		for (int i = 0; i < img.numComps; i++) {
			ImageComponent comp = img.comps[i];
			// Widths are taken from the component's rounded-up grid coordinates at the reduced
			// resolution. For example, x0 = 0, x1 = 1000, dx = 1 and reduce = 1 give ceil(1000 /
			// 2) - 0 = 500.
			comp.width = MathUtil.ceilDivPow2(MathUtil.ceilDiv(areaX1, comp.dx), reduce)
					- MathUtil.ceilDivPow2(MathUtil.ceilDiv(areaX0, comp.dx), reduce);
			comp.height = MathUtil.ceilDivPow2(MathUtil.ceilDiv(areaY1, comp.dy), reduce)
					- MathUtil.ceilDivPow2(MathUtil.ceilDiv(areaY0, comp.dy), reduce);
			comp.levels = image.comps[i].levels;
			// The sample array is reused when its size already matches, and is not cleared, so
			// tiles missing from the stream keep whatever values it held.
			if (comp.data == null || comp.data.length != comp.width * comp.height) {
				comp.data = new int[comp.width * comp.height];
			}
		}
	}

	/**
	 * Reads tile-parts (SOT, their header, SOD and the data) until EOC or the stream's end, adding
	 * each part's bytes to its tile.
	 */
	private boolean readTileParts(SeekableInput in, MessageListener listener) throws IOException {
		while (!endReached) {
			long sotPos;
			// The first call after readHeader resumes after the SOT that readHeader already
			// consumed. sotPos is moved back 2 bytes to the marker, because Psot counts from
			// there.
			if (pendingSot) {
				pendingSot = false;
				sotPos = in.position() - 2;
			} else {
				int marker = readMarker(in);
				if (marker < 0) {
					LogUtil.log(listener, 2, "Stream does not end with EOC (truncated codestream)");
					endReached = true;
					break;
				}
				if (marker == EOC) {
					endReached = true;
					break;
				}
				if (marker != SOT) {
					LogUtil.log(listener, 1, "Expected a SOT marker, found 0x" + Integer.toHexString(marker));
					return false;
				}
				sotPos = in.position() - 2;
			}
			byte[] sot = readSegment(in, listener);
			if (sot == null) {
				return false;
			}
			if (sot.length < 8) {
				LogUtil.log(listener, 1, "Bad SOT marker segment");
				return false;
			}
			// SOT content: Isot (2 bytes) at 0, then Psot (4 bytes, read as unsigned) at 2. TPsot
			// and TNsot follow and are not used here.
			int tile = ByteUtil.readShort(sot, 0) & 0xffff;
			long psot = ByteUtil.readInt(sot, 2) & 0xffffffffL;
			if (tile >= cp.tileParams.length) {
				LogUtil.log(listener, 1, "Tile index " + tile + " of a SOT marker is not in the image");
				return false;
			}
			TileParams tcp = cp.tileParams[tile];
			// Only the first tile-part's COD, COC, QCD, QCC, RGN and POC segments are applied.
			// Later parts contribute only PPT bytes and data.
			boolean firstPart = tcp.partsRead == 0;
			for (;;) {
				int marker = readMarker(in);
				// A stream that ends inside a tile-part header stops reading but still counts as
				// success, so the tiles read so far can still be decoded.
				if (marker < 0) {
					LogUtil.log(listener, 2, "Stream too short: tile-part header of tile " + tile + " is truncated");
					endReached = true;
					return true;
				}
				if (marker == SOD) {
					break;
				}
				byte[] seg = readSegment(in, listener);
				if (seg == null) {
					return false;
				}
				if (marker == PPT) {
					// PPT is rejected once the main header has supplied PPM headers. The first
					// byte of each PPT is its index and is skipped.
					if (packedHeaders != null || seg.length < 1) {
						LogUtil.log(listener, 1, "Bad PPT marker segment");
						return false;
					}
					addPackedHeaders(tcp, seg, 1, seg.length - 1);
				} else if (firstPart && !readTileMarker(marker, seg, tcp, listener)) {
					return false;
				}
			}
			if (packedHeaders != null) {
				// the packet headers of each tile-part follow one another in the PPM segments
				if (packedPos + 4 > packedHeaders.length) {
					LogUtil.log(listener, 1, "The PPM marker segments hold no packet headers for a tile-part of tile " + tile);
					return false;
				}
				// Each tile-part's packet headers in the joined PPM bytes are prefixed by a 4-byte
				// length. The bytes are added to this tile, and packedPos moves past them.
				int n = ByteUtil.readInt(packedHeaders, packedPos);
				packedPos += 4;
				if (n < 0 || packedPos + n > packedHeaders.length) {
					LogUtil.log(listener, 1, "Bad packet header length in the PPM marker segments");
					return false;
				}
				addPackedHeaders(tcp, packedHeaders, packedPos, n);
				packedPos += n;
			}
			long dataStart = in.position();
			long available = in.length() - dataStart;
			long size;
			// Psot = 0 means the tile-part runs to the end of the stream, leaving 2 bytes for a
			// final EOC marker.
			if (psot == 0) {
				size = Math.max(0, available - 2);
			} else {
				// Psot counts from the SOT marker, so the data length is whatever is left after
				// the header. For example, sotPos = 100, Psot = 500 and dataStart = 120 give 480
				// bytes.
				size = sotPos + psot - dataStart;
				if (size > available) {
					LogUtil.log(listener, 2, "Tile part length " + psot + " of tile " + tile
							+ " is larger than the rest of the stream (truncated codestream)");
					size = available;
				}
			}
			if (size < 0) {
				LogUtil.log(listener, 1, "Bad tile part length " + psot + " of tile " + tile);
				return false;
			}
			byte[] bytes = new byte[(int) size];
			int read = readFully(in, bytes);
			if (tcp.data == null) {
				tcp.data = new byte[Math.max(read, 16)];
			} else if (tcp.dataLength + read > tcp.data.length) {
				byte[] grown = new byte[Math.max(tcp.data.length * 2, tcp.dataLength + read)];
				System.arraycopy(tcp.data, 0, grown, 0, tcp.dataLength);
				tcp.data = grown;
			}
			System.arraycopy(bytes, 0, tcp.data, tcp.dataLength, read);
			tcp.dataLength += read;
			tcp.partsRead++;
			tileRead[tile] = true;
			// A short read means the stream ended inside the data, so reading stops after this
			// part.
			if (read < size) {
				endReached = true;
			}
		}
		return true;
	}

	private DecodeContext tileContext(int tile, MessageListener listener) {
		DecodeContext ctx = TileCodec.createContext(true);
		TileCodec.initialize(ctx, image, cp);
		// The wavelet stage is told to leave out reduce levels. Each component's level count
		// becomes numResolutions - reduce - 1, which needs numResolutions > reduce.
		cp.dwt.levels = reduce;
		for (int compno = 0; compno < image.numComps; compno++) {
			ComponentParams tccp = cp.tileParams[tile].componentParams[compno];
			if (tccp.numResolutions <= reduce) {
				LogUtil.log(listener, 1, "Cannot leave out " + reduce + " resolution levels of a component that has "
						+ tccp.numResolutions);
				return null;
			}
			image.comps[compno].levels = tccp.numResolutions - reduce - 1;
		}
		if (!TileCodec.setupTileLogged(ctx, tile, listener)) {
			LogUtil.log(listener, 1, "Cannot set up tile " + tile);
			return null;
		}
		return ctx;
	}

	private boolean decodeContext(DecodeContext ctx, int tile, MessageListener listener) {
		TileParams tcp = cp.tileParams[tile];
		// A tile with no bytes is decoded from an empty array.
		byte[] data = tcp.data == null ? new byte[0] : tcp.data;
		if (!TileCodec.decodeTileFull(ctx, data, tcp.dataLength, tile, new DecodeOptions(), listener)) {
			LogUtil.log(listener, 1, "Failed to decode tile " + tile);
			return false;
		}
		return true;
	}

	/**
	 * Decodes a tile and copies its samples, within the area, into the image's components.
	 */
	private boolean decodeTile(int tile, ImageInfo img, MessageListener listener) {
		DecodeContext ctx = tileContext(tile, listener);
		if (ctx == null || !decodeContext(ctx, tile, listener)) {
			return false;
		}
		TileData tiledata = ctx.buffer.data;
		for (int compno = 0; compno < img.numComps; compno++) {
			ImageComponent comp = img.comps[compno];
			comp.levels = image.comps[compno].levels;
			TileComponent tilec = tiledata.components[compno];
			// The last resolution kept after reduce holds the decoded samples. Its bounds are in
			// reduced component coordinates, the same system as cx0 and cy0.
			Resolution res = tilec.resolutions[tilec.reducedResCount - 1];
			int stride = tilec.x1 - tilec.x0;
			int cx0 = MathUtil.ceilDivPow2(MathUtil.ceilDiv(img.x0, comp.dx), reduce);
			int cy0 = MathUtil.ceilDivPow2(MathUtil.ceilDiv(img.y0, comp.dy), reduce);
			// Only the overlap of the resolution's rectangle and the area's rectangle is copied.
			// src and dst are offsets of that overlap's row start in the tile buffer and in the
			// image component.
			int x0 = Math.max(res.x0, cx0);
			int y0 = Math.max(res.y0, cy0);
			int x1 = Math.min(res.x1, cx0 + comp.width);
			int y1 = Math.min(res.y1, cy0 + comp.height);
			for (int y = y0; y < y1; y++) {
				int src = (y - res.y0) * stride + (x0 - res.x0);
				int dst = (y - cy0) * comp.width + (x0 - cx0);
				for (int x = x0; x < x1; x++) {
					comp.data[dst++] = tilec.samples[src++];
				}
			}
		}
		return true;
	}

	private boolean readSiz(byte[] seg, MessageListener listener) {
		// SIZ layout: Rsiz at 0, then 4-byte Xsiz, Ysiz, XOsiz, YOsiz, XTsiz, YTsiz, XTOsiz,
		// YTOsiz from offset 2, and Csiz at 34. Each component then has 3 bytes from 36 onward.
		if (seg.length < 38) {
			LogUtil.log(listener, 1, "Bad SIZ marker segment");
			return false;
		}
		image = new ImageInfo();
		image.x1 = ByteUtil.readInt(seg, 2);
		image.y1 = ByteUtil.readInt(seg, 6);
		image.x0 = ByteUtil.readInt(seg, 10);
		image.y0 = ByteUtil.readInt(seg, 14);
		cp.tdx = ByteUtil.readInt(seg, 18);
		cp.tdy = ByteUtil.readInt(seg, 22);
		cp.tx0 = ByteUtil.readInt(seg, 26);
		cp.ty0 = ByteUtil.readInt(seg, 30);
		image.numComps = ByteUtil.readShort(seg, 34) & 0xffff;
		// The tile grid origin may not lie right of or below the image origin, and the segment
		// must hold all 3 * numComps component bytes.
		if (image.x0 < 0 || image.y0 < 0 || image.x1 <= image.x0 || image.y1 <= image.y0 || cp.tdx <= 0
				|| cp.tdy <= 0 || image.numComps == 0 || seg.length < 36 + 3 * image.numComps
				|| cp.tx0 > image.x0 || cp.ty0 > image.y0) {
			LogUtil.log(listener, 1, "Bad image or tile size in the SIZ marker segment");
			return false;
		}
		image.comps = new ImageComponent[image.numComps];
		for (int i = 0; i < image.numComps; i++) {
			ImageComponent comp = new ImageComponent();
			// Ssiz: the low 7 bits are the bit depth minus one, and the high bit marks signed
			// samples.
			int ssiz = seg[36 + 3 * i] & 0xff;
			comp.bitDepth = (ssiz & 0x7f) + 1;
			comp.bpp = comp.bitDepth;
			comp.signed = ssiz >> 7;
			comp.dx = seg[37 + 3 * i] & 0xff;
			comp.dy = seg[38 + 3 * i] & 0xff;
			if (comp.dx == 0 || comp.dy == 0 || comp.bitDepth > 31) {
				LogUtil.log(listener, 1, "Bad component " + i + " in the SIZ marker segment");
				return false;
			}
			comp.width = MathUtil.ceilDiv(image.x1, comp.dx) - MathUtil.ceilDiv(image.x0, comp.dx);
			comp.height = MathUtil.ceilDiv(image.y1, comp.dy) - MathUtil.ceilDiv(image.y0, comp.dy);
			image.comps[i] = comp;
		}
		image.bitDepth = image.comps[0].bitDepth;
		image.colourSpace = -1;
		// Tile counts round up. For example, x1 = 1000, tx0 = 0 and tdx = 256 give 4 tiles across.
		cp.numTilesX = MathUtil.ceilDiv(image.x1 - cp.tx0, cp.tdx);
		cp.numTilesY = MathUtil.ceilDiv(image.y1 - cp.ty0, cp.tdy);
		long tiles = (long) cp.numTilesX * cp.numTilesY;
		// The limit matches the 2-byte tile index of SOT, which can address no more than 65535
		// tiles.
		if (tiles > 65535) {
			LogUtil.log(listener, 1, "Too many tiles: " + tiles);
			return false;
		}
		cp.tileParams = new TileParams[(int) tiles];
		tileRead = new boolean[(int) tiles];
		defaults = new TileParams();
		defaults.componentParams = new ComponentParams[image.numComps];
		for (int i = 0; i < image.numComps; i++) {
			ComponentParams tccp = new ComponentParams();
			// Unsigned components get a level shift of half their range, for example 128 for 8
			// bits. Signed ones get none.
			tccp.dcShift = image.comps[i].signed != 0 ? 0 : 1 << (image.comps[i].bitDepth - 1);
			defaults.componentParams[i] = tccp;
		}
		return true;
	}

	/**
	 * Reads a marker segment of a main or tile-part header into tcp.
	 */
	private boolean readTileMarker(int marker, byte[] seg, TileParams tcp, MessageListener listener) {
		// Component indices in COC, QCC, RGN and POC take one byte when there are fewer than 257
		// components, and two bytes otherwise.
		int compBytes = image.numComps < 257 ? 1 : 2;
		switch (marker) {
		case COD: {
			if (seg.length < 10) {
				LogUtil.log(listener, 1, "Bad COD marker segment");
				return false;
			}
			// COD content: Scod, progression order, 2-byte layer count and the multiple component
			// transform, followed by the shared style fields from offset 5.
			tcp.codingStyle = seg[0] & 0xff;
			tcp.progressionOrder = seg[1] & 0xff;
			tcp.numLayers = ByteUtil.readShort(seg, 2) & 0xffff;
			tcp.mctType = seg[4] & 0xff;
			if (tcp.progressionOrder > 4 || tcp.numLayers == 0) {
				LogUtil.log(listener, 1, "Bad progression order or layer count in the COD marker segment");
				return false;
			}
			for (ComponentParams tccp : tcp.componentParams) {
				// Bit 0 of Scod says whether precinct sizes follow. readComponentStyle reads that
				// bit from tccp.codingStyle, so it is set first.
				tccp.codingStyle = tcp.codingStyle & 1;
				if (!readComponentStyle(seg, 5, tccp, listener)) {
					return false;
				}
			}
			tcp.codingStyleRead = true;
			return true;
		}
		case COC: {
			// A segment too short to hold the index and its style fields gets the out-of-range
			// index numComps, so the range check below rejects it.
			int compno = seg.length < compBytes + 6 ? image.numComps
					: compBytes == 1 ? seg[0] & 0xff : ByteUtil.readShort(seg, 0) & 0xffff;
			if (compno >= image.numComps) {
				LogUtil.log(listener, 1, "Bad COC marker segment");
				return false;
			}
			ComponentParams tccp = tcp.componentParams[compno];
			tccp.codingStyle = seg[compBytes] & 1;
			return readComponentStyle(seg, compBytes + 1, tccp, listener);
		}
		case QCD:
			for (ComponentParams tccp : tcp.componentParams) {
				if (!readQuantization(seg, 0, tccp, listener)) {
					return false;
				}
			}
			return true;
		case QCC: {
			int compno = seg.length < compBytes ? image.numComps
					: compBytes == 1 ? seg[0] & 0xff : ByteUtil.readShort(seg, 0) & 0xffff;
			if (compno >= image.numComps) {
				LogUtil.log(listener, 1, "Bad QCC marker segment");
				return false;
			}
			return readQuantization(seg, compBytes, tcp.componentParams[compno], listener);
		}
		case RGN: {
			int compno = seg.length < compBytes + 2 ? image.numComps
					: compBytes == 1 ? seg[0] & 0xff : ByteUtil.readShort(seg, 0) & 0xffff;
			if (compno >= image.numComps) {
				LogUtil.log(listener, 1, "Bad RGN marker segment");
				return false;
			}
			// The shift byte follows the component index and the one-byte Srgn.
			tcp.componentParams[compno].roiShift = seg[compBytes + 1] & 0xff;
			return true;
		}
		case POC: {
			int size = 5 + 2 * compBytes;
			// Each progression change takes 5 + 2 * compBytes bytes. Trailing bytes that cannot
			// fill a whole entry are ignored.
			int count = seg.length / size;
			if (count == 0) {
				LogUtil.log(listener, 1, "Bad POC marker segment");
				return false;
			}
			tcp.progressionChanges = new int[count][];
			for (int i = 0; i < count; i++) {
				int pos = i * size;
				int rs = seg[pos] & 0xff;
				int cs = compBytes == 1 ? seg[pos + 1] & 0xff : ByteUtil.readShort(seg, pos + 1) & 0xffff;
				int lye = ByteUtil.readShort(seg, pos + 1 + compBytes) & 0xffff;
				int re = seg[pos + 3 + compBytes] & 0xff;
				int ce = compBytes == 1 ? seg[pos + 4 + compBytes] & 0xff : ByteUtil.readShort(seg, pos + 4 + compBytes) & 0xffff;
				int order = seg[pos + 4 + 2 * compBytes] & 0xff;
				// A zero component end is read as the largest count its field width allows, 256 or
				// 16384.
				if (ce == 0) {
					ce = compBytes == 1 ? 256 : 16384;
				}
				if (order > 4) {
					LogUtil.log(listener, 1, "Bad progression order in the POC marker segment");
					return false;
				}
				// Stored as {resolution start, component start, layer end, resolution end,
				// component end, order}, which is the layout CodeBlockCoder.packetOrder reads.
				tcp.progressionChanges[i] = new int[] { rs, cs, lye, re, ce, order };
			}
			return true;
		}
		case PPM:
			// PPM is accepted only in the main header, where tcp is the defaults object. Here,
			// only the parts are stored, and readHeader joins them.
			if (tcp != defaults || seg.length < 1) {
				LogUtil.log(listener, 1, "Bad PPM marker segment");
				return false;
			}
			// segments are joined in the order of their index (Zppm)
			packedMain.put(seg[0] & 0xff, java.util.Arrays.copyOfRange(seg, 1, seg.length));
			return true;
		default:
			// TLM, PLM, PLT, CRG, COM and unknown segments carry nothing the decode needs
			return true;
		}
	}

	private boolean readComponentStyle(byte[] seg, int pos, ComponentParams tccp, MessageListener listener) {
		int levels = seg[pos] & 0xff;
		// seg.length has to reach pos + 5 for the five fixed style bytes. Precinct sizes, when
		// present, follow one byte per resolution.
		if (levels > 32 || seg.length < pos + 5) {
			LogUtil.log(listener, 1, "Bad number of decomposition levels " + levels);
			return false;
		}
		tccp.numResolutions = levels + 1;
		// Code-block sizes are stored as exponent minus 2. Each exponent has to stay at 10 or
		// below, and their sum at 12 or below, so a block holds at most 4096 samples.
		tccp.cbWidthExp = (seg[pos + 1] & 0xff) + 2;
		tccp.cbHeightExp = (seg[pos + 2] & 0xff) + 2;
		tccp.blockStyle = seg[pos + 3] & 0xff;
		tccp.transform = seg[pos + 4] & 0xff;
		if (tccp.cbWidthExp > 10 || tccp.cbHeightExp > 10 || tccp.cbWidthExp + tccp.cbHeightExp > 12) {
			LogUtil.log(listener, 1, "Bad code-block size");
			return false;
		}
		for (int r = 0; r < tccp.numResolutions; r++) {
			if ((tccp.codingStyle & 1) != 0) {
				if (seg.length <= pos + 5 + r) {
					LogUtil.log(listener, 1, "Precinct sizes missing");
					return false;
				}
				int v = seg[pos + 5 + r] & 0xff;
				// The low nibble of the precinct byte is the width exponent and the high nibble is
				// the height exponent. Only resolution 0 may use 0. With no sizes given, 15 is
				// used.
				tccp.precinctExpX[r] = v & 0xf;
				tccp.precinctExpY[r] = v >> 4;
				if (r > 0 && (tccp.precinctExpX[r] == 0 || tccp.precinctExpY[r] == 0)) {
					LogUtil.log(listener, 1, "Bad precinct size of resolution " + r);
					return false;
				}
			} else {
				tccp.precinctExpX[r] = 15;
				tccp.precinctExpY[r] = 15;
			}
		}
		return true;
	}

	private boolean readQuantization(byte[] seg, int pos, ComponentParams tccp, MessageListener listener) {
		if (seg.length <= pos) {
			LogUtil.log(listener, 1, "Bad quantization marker segment");
			return false;
		}
		int sq = seg[pos] & 0xff;
		// Sqcx: the low 5 bits are the quantization style and the top 3 bits are the guard bit
		// count.
		tccp.quantStyle = sq & 0x1f;
		tccp.guardBits = sq >> 5;
		pos++;
		int count;
		if (tccp.quantStyle == 1) {
			if (seg.length < pos + 2) {
				LogUtil.log(listener, 1, "Bad quantization marker segment");
				return false;
			}
			// Style 1 gives a single 2-byte step for the lowest subband. Style 0 uses 1 byte per
			// step, and the other styles use 2 bytes.
			count = 1;
		} else if (tccp.quantStyle == 0) {
			count = seg.length - pos;
		} else {
			count = (seg.length - pos) / 2;
		}
		// The array always has room for at least 97 steps, 3 per level for 32 levels plus one.
		// Entries past those read are filled in below.
		QuantStep[] steps = new QuantStep[Math.max(count, 3 * 32 + 1)];
		for (int i = 0; i < count; i++) {
			QuantStep step = new QuantStep();
			if (tccp.quantStyle == 0) {
				step.exponent = (seg[pos + i] & 0xff) >> 3;
				step.mantissa = 0;
			} else {
				int v = ByteUtil.readShort(seg, pos + 2 * i) & 0xffff;
				step.exponent = v >> 11;
				step.mantissa = v & 0x7ff;
			}
			steps[i] = step;
		}
		for (int i = count; i < steps.length; i++) {
			QuantStep step = new QuantStep();
			if (tccp.quantStyle == 1 && count > 0) {
				// Derived steps lose one exponent per level from the first. For example, i = 4
				// gives steps[0].exponent - 1 and i = 7 gives steps[0].exponent - 2, never going
				// below 0.
				step.exponent = Math.max(0, steps[0].exponent - (i - 1) / 3);
				step.mantissa = steps[0].mantissa;
			}
			steps[i] = step;
		}
		tccp.quantSteps = steps;
		return true;
	}

	private static TileParams copy(TileParams src) {
		TileParams tcp = new TileParams();
		tcp.codingStyle = src.codingStyle;
		tcp.progressionOrder = src.progressionOrder;
		tcp.numLayers = src.numLayers;
		tcp.mctType = src.mctType;
		tcp.codingStyleRead = src.codingStyleRead;
		// The progression changes and quantization step arrays are shared with the defaults, while
		// precinct exponents are cloned. Tile markers therefore replace the shared arrays with new
		// ones rather than editing them in place.
		tcp.progressionChanges = src.progressionChanges;
		tcp.componentParams = new ComponentParams[src.componentParams.length];
		for (int i = 0; i < src.componentParams.length; i++) {
			ComponentParams s = src.componentParams[i];
			ComponentParams t = new ComponentParams();
			t.codingStyle = s.codingStyle;
			t.numResolutions = s.numResolutions;
			t.cbWidthExp = s.cbWidthExp;
			t.cbHeightExp = s.cbHeightExp;
			t.blockStyle = s.blockStyle;
			t.transform = s.transform;
			t.quantStyle = s.quantStyle;
			t.guardBits = s.guardBits;
			t.quantSteps = s.quantSteps;
			t.precinctExpX = s.precinctExpX.clone();
			t.precinctExpY = s.precinctExpY.clone();
			t.roiShift = s.roiShift;
			t.dcShift = s.dcShift;
			tcp.componentParams[i] = t;
		}
		return tcp;
	}

	/**
	 * Reads a marker; -1 at the end of the stream.
	 */
	private static int readMarker(SeekableInput in) throws IOException {
		byte[] b = new byte[2];
		if (readFully(in, b) < 2) {
			return -1;
		}
		// Markers are read big-endian, so the bytes FF 90 give SOT.
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	/**
	 * Reads the length and the content of a marker segment; null, reported, when the stream ends
	 * inside it.
	 */
	private static byte[] readSegment(SeekableInput in, MessageListener listener) throws IOException {
		byte[] b = new byte[2];
		if (readFully(in, b) < 2) {
			LogUtil.log(listener, 1, "Stream too short: a marker segment is cut off");
			return null;
		}
		// The stored length includes its own 2 bytes, so the returned content has len - 2 bytes.
		int len = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		if (len < 2) {
			LogUtil.log(listener, 1, "Bad marker segment length " + len);
			return null;
		}
		byte[] seg = new byte[len - 2];
		if (readFully(in, seg) < seg.length) {
			LogUtil.log(listener, 1, "Stream too short: a marker segment is cut off");
			return null;
		}
		return seg;
	}

	private static int readFully(SeekableInput in, byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			// The loop stops on a zero or negative read. The count returned can then be smaller
			// than b.length, and callers treat that as the stream's end.
			if (r <= 0) {
				break;
			}
			n += r;
		}
		return n;
	}
}
