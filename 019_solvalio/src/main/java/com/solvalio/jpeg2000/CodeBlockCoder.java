package com.solvalio.jpeg2000;

import com.solvalio.jp2.LogUtil;
import com.solvalio.jp2.MessageListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The packet coder (tier 2): walks the packets of a tile in its progression order, reads each
 * packet header (inclusion, zero bit planes, passes and lengths of the code-blocks) and hands the
 * code-block bytes to the code-blocks' segments; the encoder writes the packets the same way.
 */
class CodeBlockCoder {

	/** Progression orders. */
	static final int LRCP = 0;
	static final int RLCP = 1;
	static final int RPCL = 2;
	static final int PCRL = 3;
	static final int CPRL = 4;

	private final ImageInfo image;
	private final CodingParameters cp;

	/** Where truncation and marker warnings go. */
	MessageListener listener;

	/** Set when the packets ran past the end of the tile's bytes. */
	boolean truncated;

	/**
	 * Packed packet headers (PPM or PPT) of the tile, read from headerPos; null when the headers
	 * are in the packets.
	 */
	private byte[] headers;
	private int headersEnd;
	int headerPos;

	/** Where the header of the last packet read ended (in the packets, or in the packed headers). */
	int headerEnd;

	CodeBlockCoder(ImageInfo image, CodingParameters cp) {
		this.image = image;
		this.cp = cp;
		this.listener = cp.listener;
	}

	/**
	 * Decodes the packets of a tile from data, from offsetRef[0] up to length bytes; offsetRef[0]
	 * is left after the last packet read.
	 */
	boolean decode(int tile, TileData tileData, byte[] data, int[] offsetRef, int length, DecodeOptions opts) {
		TileParams tcp = cp.tileParams[tile];
		int end = Math.min(data.length, length);
		int pos = offsetRef[0];

		for (int compno = 0; compno < tileData.componentCount; compno++) {
			TileComponent tilec = tileData.components[compno];
			for (int resno = 0; resno < tilec.resCount; resno++) {
				Resolution res = tilec.resolutions[resno];
				for (int bandno = 0; bandno < res.bandCount; bandno++) {
					Subband band = res.subbands[bandno];
					for (int precno = 0; precno < res.precinctsX * res.precinctsY; precno++) {
						Precinct prec = band.precincts[precno];
						for (int cblkno = 0; cblkno < prec.codeBlocksAcross * prec.codeBlocksDown; cblkno++) {
							CodeBlockBuffer cblk = prec.bufferBlocks[cblkno];
							cblk.numSegments = 0;
							cblk.dataLength = 0;
							cblk.included = false;
						}
					}
				}
			}
		}

		List<int[]> packets = packetOrder(tcp, tileData);
		headers = tcp.packedHeaders;
		headersEnd = tcp.packedHeadersLength;
		headerPos = 0;
		for (int[] packet : packets) {
			if (headers == null ? pos >= end : headerPos >= headersEnd) {
				truncated = true;
				break;
			}
			pos = readPacket(tcp, tileData, packet[0], packet[1], packet[2], packet[3], data, pos, end);
		}
		if (truncated) {
			LogUtil.log(listener, 2, "Tile " + tile + ": its data ends before its last packets (truncated codestream)");
		}
		offsetRef[0] = pos;
		return true;
	}

	/**
	 * Encodes the packets of the first numLayers layers of a tile, from the layers the rate
	 * allocation gave its code-blocks, into data from its start; offset[0] is set to the number of
	 * bytes written. False when they don't fit in length bytes.
	 */
	boolean decode(int tile, TileData tileData, int numLayers, byte[] data, int[] offset, int length,
			DecodeResult result, int maxLayers, int guardBits, int passMode, int finalPass) {
		TileParams tcp = cp.tileParams[tile];
		int end = Math.min(data.length, length);
		int maxRes = 0;
		for (int compno = 0; compno < tileData.componentCount; compno++) {
			maxRes = Math.max(maxRes, tileData.components[compno].resCount);
		}
		int pos = 0;
		for (int[] packet : packetOrder(tcp, tileData, tcp.progressionOrder, 0, numLayers, 0, maxRes, 0,
				tileData.componentCount)) {
			pos = writePacket(tileData, packet[0], packet[1], packet[2], packet[3], data, pos, end);
			if (pos < 0) {
				return false;
			}
		}
		offset[0] = pos;
		return true;
	}

	/**
	 * Writes one packet at pos: its header, then the bytes of the code-blocks it includes; the
	 * position after it, or -1 when it doesn't fit before end.
	 */
	int writePacket(TileData tileData, int layno, int resno, int compno, int precno, byte[] data, int pos, int end) {
		Resolution res = tileData.components[compno].resolutions[resno];
		boolean present = false;
		for (int bandno = 0; bandno < res.bandCount; bandno++) {
			Precinct prec = res.subbands[bandno].precincts[precno];
			int count = prec.codeBlocksAcross * prec.codeBlocksDown;
			if (layno == 0) {
				TagTree.resetNodes(prec.inclusionTree);
				TagTree.resetNodes(prec.zeroBitPlaneTree);
			}
			for (int cblkno = 0; cblkno < count; cblkno++) {
				CodeBlock cblk = prec.codeBlocks[cblkno];
				if (layno == 0) {
					int first = 999;
					for (int l = 0; l < first && l < cblk.layers.length; l++) {
						if (cblk.layers[l].passCount > 0) {
							first = l;
						}
					}
					TagTree.propagateMin(prec.inclusionTree, cblkno, first);
					TagTree.propagateMin(prec.zeroBitPlaneTree, cblkno, cblk.zeroBitPlanes);
					cblk.lengthBits = 3;
				}
				present |= cblk.layers[layno].passCount > 0;
			}
		}

		BitIO bio = new BitIO(data, pos, end);
		bio.startWrite();
		bio.writeBits(present ? 1 : 0, 1);
		if (present) {
			for (int bandno = 0; bandno < res.bandCount; bandno++) {
				Subband band = res.subbands[bandno];
				if (band.x0 == band.x1 || band.y0 == band.y1) {
					continue;
				}
				Precinct prec = band.precincts[precno];
				int count = prec.codeBlocksAcross * prec.codeBlocksDown;
				for (int cblkno = 0; cblkno < count; cblkno++) {
					CodeBlock cblk = prec.codeBlocks[cblkno];
					CodeBlockLayer layer = cblk.layers[layno];
					int sent = 0;
					for (int l = 0; l < layno; l++) {
						sent += cblk.layers[l].passCount;
					}
					if (sent == 0) {
						TagTree.encodeNode(bio, prec.inclusionTree, cblkno, layno + 1);
					} else {
						bio.writeBits(layer.passCount > 0 ? 1 : 0, 1);
					}
					if (layer.passCount == 0) {
						continue;
					}
					if (sent == 0) {
						TagTree.encodeNode(bio, prec.zeroBitPlaneTree, cblkno, 999);
					}
					writeNumPasses(bio, layer.passCount);
					int passBits = MathUtil.floorLog2(layer.passCount);
					int increment = 0;
					while (layer.length >= 1 << (cblk.lengthBits + increment + passBits)) {
						increment++;
					}
					for (int i = 0; i < increment; i++) {
						bio.writeBits(1, 1);
					}
					bio.writeBits(0, 1);
					cblk.lengthBits += increment;
					bio.writeBits(layer.length, cblk.lengthBits + passBits);
				}
			}
		}
		bio.flush();
		pos = bio.position();
		if (pos > end) {
			return -1;
		}
		if (!present) {
			return pos;
		}
		for (int bandno = 0; bandno < res.bandCount; bandno++) {
			Precinct prec = res.subbands[bandno].precincts[precno];
			int count = prec.codeBlocksAcross * prec.codeBlocksDown;
			for (int cblkno = 0; cblkno < count; cblkno++) {
				CodeBlockLayer layer = prec.codeBlocks[cblkno].layers[layno];
				if (layer.passCount == 0) {
					continue;
				}
				if (pos + layer.length > end) {
					return -1;
				}
				System.arraycopy(layer.data, 0, data, pos, layer.length);
				pos += layer.length;
			}
		}
		return pos;
	}

	/**
	 * Number of new passes, the mirror of readNumPasses.
	 */
	private static void writeNumPasses(BitIO bio, int n) {
		if (n == 1) {
			bio.writeBits(0, 1);
		} else if (n == 2) {
			bio.writeBits(2, 2);
		} else if (n <= 5) {
			bio.writeBits(0xc | (n - 3), 4);
		} else if (n <= 36) {
			bio.writeBits(0x1e0 | (n - 6), 9);
		} else {
			bio.writeBits(0xff80 | (n - 37), 16);
		}
	}

	/**
	 * The packets of the tile as {layer, resolution, component, precinct}, in the tile's
	 * progression order, or in the order of its progression changes (POC): each change walks its
	 * ranges and leaves out the packets an earlier one gave.
	 */
	List<int[]> packetOrder(TileParams tcp, TileData tileData) {
		int maxRes = 0;
		for (int compno = 0; compno < tileData.componentCount; compno++) {
			maxRes = Math.max(maxRes, tileData.components[compno].resCount);
		}
		if (tcp.progressionChanges == null) {
			return packetOrder(tcp, tileData, tcp.progressionOrder, 0, tcp.numLayers, 0, maxRes, 0,
					tileData.componentCount);
		}
		List<int[]> list = new ArrayList<int[]>();
		Set<Long> given = new HashSet<Long>();
		for (int[] poc : tcp.progressionChanges) {
			List<int[]> part = packetOrder(tcp, tileData, poc[5], 0, Math.min(poc[2], tcp.numLayers), poc[0],
					Math.min(poc[3], maxRes), poc[1], Math.min(poc[4], tileData.componentCount));
			for (int[] packet : part) {
				long key = (((long) packet[2] * 64 + packet[1]) * 65536 + packet[0]) * 1048576L + packet[3];
				if (given.add(key)) {
					list.add(packet);
				}
			}
		}
		return list;
	}

	/**
	 * The packets of layers l0 to l1, resolutions r0 to r1 and components c0 to c1 (ends left
	 * out) in the given progression order.
	 */
	List<int[]> packetOrder(TileParams tcp, TileData tileData, int order, int l0, int l1, int r0, int r1, int c0,
			int c1) {
		List<int[]> list = new ArrayList<int[]>();
		if (order == LRCP || order == RLCP) {
			boolean layerFirst = order == LRCP;
			int outer0 = layerFirst ? l0 : r0;
			int outer1 = layerFirst ? l1 : r1;
			int inner0 = layerFirst ? r0 : l0;
			int inner1 = layerFirst ? r1 : l1;
			for (int i = outer0; i < outer1; i++) {
				for (int j = inner0; j < inner1; j++) {
					int layno = layerFirst ? i : j;
					int resno = layerFirst ? j : i;
					for (int compno = c0; compno < c1; compno++) {
						TileComponent tilec = tileData.components[compno];
						if (resno >= tilec.resCount) {
							continue;
						}
						Resolution res = tilec.resolutions[resno];
						for (int precno = 0; precno < res.precinctsX * res.precinctsY; precno++) {
							list.add(new int[] { layno, resno, compno, precno });
						}
					}
				}
			}
			return list;
		}

		// Position driven orders: each precinct is met where its top left corner lies on the
		// reference grid, at the tile's edge for precincts cut by it.
		final List<long[]> keyed = new ArrayList<long[]>();
		for (int compno = c0; compno < c1; compno++) {
			TileComponent tilec = tileData.components[compno];
			ComponentParams tccp = tcp.componentParams[compno];
			ImageComponent comp = image.comps[compno];
			for (int resno = r0; resno < Math.min(r1, tilec.resCount); resno++) {
				Resolution res = tilec.resolutions[resno];
				int levelno = tilec.resCount - 1 - resno;
				int pdx = tccp.precinctExpX[resno];
				int pdy = tccp.precinctExpY[resno];
				int px0 = MathUtil.floorDivPow2(res.x0, pdx);
				int py0 = MathUtil.floorDivPow2(res.y0, pdy);
				for (int precno = 0; precno < res.precinctsX * res.precinctsY; precno++) {
					long x = (long) ((px0 + precno % res.precinctsX) << pdx) * comp.dx << levelno;
					long y = (long) ((py0 + precno / res.precinctsX) << pdy) * comp.dy << levelno;
					x = Math.max(x, tileData.x0);
					y = Math.max(y, tileData.y0);
					for (int layno = l0; layno < l1; layno++) {
						long[] k;
						if (order == RPCL) {
							k = new long[] { resno, y, x, compno, layno };
						} else if (order == PCRL) {
							k = new long[] { y, x, compno, resno, layno };
						} else {
							k = new long[] { compno, y, x, resno, layno };
						}
						keyed.add(new long[] { k[0], k[1], k[2], k[3], k[4], layno, resno, compno, precno });
					}
				}
			}
		}
		keyed.sort(new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				for (int i = 0; i < 5; i++) {
					if (a[i] != b[i]) {
						return a[i] < b[i] ? -1 : 1;
					}
				}
				return 0;
			}
		});
		for (long[] k : keyed) {
			list.add(new int[] { (int) k[5], (int) k[6], (int) k[7], (int) k[8] });
		}
		return list;
	}

	/**
	 * Reads one packet at pos and returns the position after it.
	 */
	int readPacket(TileParams tcp, TileData tileData, int layno, int resno, int compno, int precno, byte[] data,
			int pos, int end) {
		TileComponent tilec = tileData.components[compno];
		Resolution res = tilec.resolutions[resno];
		int blockStyle = tcp.componentParams[compno].blockStyle;

		if ((tcp.codingStyle & 2) != 0 && pos + 1 < end && (data[pos] & 0xff) == 0xff && (data[pos + 1] & 0xff) == 0x91) {
			pos += 6;
		}

		byte[] hdata = headers == null ? data : headers;
		int hend = headers == null ? end : headersEnd;
		int hpos = headers == null ? pos : headerPos;
		BitIO bio = new BitIO(hdata, hpos, hend);
		int present = bio.readBits(1);
		if (present != 0) {
			for (int bandno = 0; bandno < res.bandCount; bandno++) {
				Subband band = res.subbands[bandno];
				if (band.x0 == band.x1 || band.y0 == band.y1) {
					// an empty subband has no code-blocks in the packet
					continue;
				}
				Precinct prec = band.precincts[precno];
				int count = prec.codeBlocksAcross * prec.codeBlocksDown;
				for (int cblkno = 0; cblkno < count; cblkno++) {
					CodeBlockBuffer cblk = prec.bufferBlocks[cblkno];
					boolean included;
					boolean first = !cblk.included;
					if (first) {
						included = TagTree.decodeNode(bio, prec.inclusionTree, cblkno, layno + 1) != 0;
					} else {
						included = bio.readBits(1) != 0;
					}
					cblk.firstNewSegment = 0;
					cblk.lastNewSegment = -1;
					if (!included) {
						continue;
					}
					if (first) {
						int i = 0;
						while (TagTree.decodeNode(bio, prec.zeroBitPlaneTree, cblkno, i) == 0) {
							i++;
						}
						cblk.numbps = band.magBits + 1 - i;
						cblk.lengthBits = 3;
						cblk.included = true;
					}
					int n = readNumPasses(bio);
					int increment = 0;
					while (bio.readBits(1) != 0) {
						increment++;
					}
					cblk.lengthBits += increment;

					int segno;
					if (cblk.numSegments == 0) {
						segno = 0;
						initSegment(cblk, segno, blockStyle, true);
					} else {
						segno = cblk.numSegments - 1;
						if (cblk.segments[segno].numPasses == cblk.segments[segno].maxPasses) {
							segno++;
							initSegment(cblk, segno, blockStyle, false);
						}
					}
					cblk.firstNewSegment = segno;
					do {
						SegmentData seg = cblk.segments[segno];
						seg.newPasses = Math.min(seg.maxPasses - seg.numPasses, n);
						seg.newLength = bio.readBits(cblk.lengthBits + MathUtil.floorLog2(seg.newPasses));
						n -= seg.newPasses;
						if (n > 0) {
							segno++;
							initSegment(cblk, segno, blockStyle, false);
						}
					} while (n > 0);
					cblk.lastNewSegment = segno;
				}
			}
		}
		bio.alignRead();
		hpos = bio.position();
		if (bio.overrun()) {
			truncated = true;
			headerPos = hend;
			return end;
		}

		if ((tcp.codingStyle & 4) != 0 && hpos + 1 < hend && (hdata[hpos] & 0xff) == 0xff && (hdata[hpos + 1] & 0xff) == 0x92) {
			hpos += 2;
		}
		headerEnd = hpos;
		if (headers == null) {
			pos = hpos;
		} else {
			headerPos = hpos;
		}
		if (present == 0) {
			return pos;
		}

		for (int bandno = 0; bandno < res.bandCount; bandno++) {
			Subband band = res.subbands[bandno];
			if (band.x0 == band.x1 || band.y0 == band.y1) {
				continue;
			}
			Precinct prec = band.precincts[precno];
			int count = prec.codeBlocksAcross * prec.codeBlocksDown;
			for (int cblkno = 0; cblkno < count; cblkno++) {
				CodeBlockBuffer cblk = prec.bufferBlocks[cblkno];
				for (int segno = cblk.firstNewSegment; segno <= cblk.lastNewSegment; segno++) {
					SegmentData seg = cblk.segments[segno];
					if (seg.newPasses == 0 && seg.newLength == 0) {
						continue;
					}
					int len = seg.newLength;
					if (pos + len > end) {
						len = Math.max(0, end - pos);
						truncated = true;
					}
					if (cblk.dataLength + len > cblk.capacity) {
						byte[] grown = new byte[Math.max(cblk.capacity * 2, cblk.dataLength + len)];
						System.arraycopy(cblk.data, 0, grown, 0, cblk.dataLength);
						cblk.data = grown;
						cblk.capacity = grown.length;
					}
					if (seg.numPasses == 0 && seg.length == 0) {
						seg.dataOffset = cblk.dataLength;
					}
					System.arraycopy(data, pos, cblk.data, cblk.dataLength, len);
					cblk.dataLength += len;
					seg.length += len;
					seg.numPasses += seg.newPasses;
					cblk.numSegments = Math.max(cblk.numSegments, segno + 1);
					seg.newPasses = 0;
					seg.newLength = 0;
					pos += len;
				}
				cblk.lastNewSegment = -1;
			}
		}
		return pos;
	}

	/**
	 * Starts segment index of a code-block: it holds one pass when every pass is terminated, ten
	 * then alternately two and one in bypass mode, else all passes.
	 */
	private void initSegment(CodeBlockBuffer cblk, int index, int blockStyle, boolean first) {
		if (index >= cblk.segments.length) {
			SegmentData[] grown = new SegmentData[cblk.segments.length * 2];
			System.arraycopy(cblk.segments, 0, grown, 0, cblk.segments.length);
			for (int i = cblk.segments.length; i < grown.length; i++) {
				grown[i] = new SegmentData();
			}
			cblk.segments = grown;
			cblk.segmentCount = grown.length;
		}
		SegmentData seg = cblk.segments[index];
		seg.numPasses = 0;
		seg.length = 0;
		seg.newPasses = 0;
		seg.newLength = 0;
		seg.dataOffset = cblk.dataLength;
		if ((blockStyle & RateAllocator.STYLE_TERMALL) != 0) {
			seg.maxPasses = 1;
		} else if ((blockStyle & RateAllocator.STYLE_BYPASS) != 0) {
			if (first) {
				seg.maxPasses = 10;
			} else {
				int prev = cblk.segments[index - 1].maxPasses;
				seg.maxPasses = (prev == 1 || prev == 10) ? 2 : 1;
			}
		} else {
			seg.maxPasses = 109;
		}
	}

	/**
	 * Number of new passes: 1, 2, 3 to 5, 6 to 36 or 37 to 164.
	 */
	private static int readNumPasses(BitIO bio) {
		if (bio.readBits(1) == 0) {
			return 1;
		}
		if (bio.readBits(1) == 0) {
			return 2;
		}
		int n = bio.readBits(2);
		if (n != 3) {
			return 3 + n;
		}
		n = bio.readBits(5);
		if (n != 31) {
			return 6 + n;
		}
		return 37 + bio.readBits(7);
	}
}
