/*
 * Codes the code-blocks of JPEG 2000 tiles in both directions. On decoding,
 * allocate(TileComponent, ComponentParams) walks resolutions, subbands, precincts and code-blocks.
 * decodeBlock runs the cleanup, significance and refinement passes of each bit plane over the MQ
 * or raw bit decoder, and the values are placed into the tile samples. On encoding,
 * allocate(TileData, ...) copies each code-block's transformed samples. encodeBlock then runs the
 * same passes over the MQ encoder and records a rate and cumulative distortion per pass. Each call
 * overwrites the shared block fields (w, h, fw, flags, data, orient, style) and the coder
 * registers (a, c, ct), so an instance codes one block at a time.
 */
package com.solvalio.jpeg2000;

/**
 * The code-block coder (tier 1): decodes the bit planes of each code-block of a tile-component
 * with the MQ arithmetic decoder (or raw, in bypass mode) and puts the dequantized coefficients
 * in the component's samples; the encoder codes them back with the MQ arithmetic encoder.
 */
class RateAllocator {

	/** Probability estimates of the MQ coder: Qe, next state after an MPS, after an LPS, switch. */
	static final int[] QE = { 0x5601, 0x3401, 0x1801, 0x0ac1, 0x0521, 0x0221, 0x5601, 0x5401, 0x4801, 0x3801,
			0x3001, 0x2401, 0x1c01, 0x1601, 0x5601, 0x5401, 0x5101, 0x4801, 0x3801, 0x3401, 0x3001, 0x2801, 0x2401,
			0x2201, 0x1c01, 0x1801, 0x1601, 0x1401, 0x1201, 0x1101, 0x0ac1, 0x09c1, 0x08a1, 0x0521, 0x0441, 0x02a1,
			0x0221, 0x0141, 0x0111, 0x0085, 0x0049, 0x0025, 0x0015, 0x0009, 0x0005, 0x0001, 0x5601 };
	/**
	 * Each of these three tables is indexed by the state number held in state[cx] for a context,
	 * as QE is.
	 */
	static final int[] NMPS = { 1, 2, 3, 4, 5, 38, 7, 8, 9, 10, 11, 12, 13, 29, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
			25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46 };
	static final int[] NLPS = { 1, 6, 9, 12, 29, 33, 6, 14, 14, 14, 17, 18, 20, 21, 14, 14, 15, 16, 17, 18, 19, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 46 };
	static final int[] SWITCH = { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/** Contexts: 0-8 zero coding, 9-13 sign, 14-16 refinement, 17 run length, 18 uniform. */
	static final int CTX_SC = 9;
	static final int CTX_MR = 14;
	static final int CTX_RL = 17;
	static final int CTX_UNI = 18;

	/** Code-block styles. */
	static final int STYLE_BYPASS = 1;
	static final int STYLE_RESET = 2;
	static final int STYLE_TERMALL = 4;
	static final int STYLE_VSC = 8;
	static final int STYLE_SEGMARK = 32;

	/** Flags of a coefficient. */
	static final int SIG = 1;
	static final int NEG = 2;
	static final int VISIT = 4;
	static final int REFINED = 8;

	/** MQ decoder state: bytes, position, end, registers and the contexts. */
	private byte[] src;
	private int bp;
	private int end;
	private int a;
	private int c;
	private int ct;
	/**
	 * One entry per context, 0 to 18, as numbered below.
	 */
	private final int[] state = new int[19];
	private final int[] mps = new int[19];

	/** Code-block being decoded: size, flags with a border of one, coefficients. */
	private int w;
	private int h;
	/**
	 * fw is the block width plus a one-coefficient border on each side, so neighbour lookups at
	 * x-1, x+1, y-1 and y+1 need no bounds checks; a flag sits at (y + 1) * fw + x + 1.
	 */
	private int fw;
	private int[] flags;
	private int[] data;
	private int orient;
	private int style;

	/**
	 * Decodes the code-blocks of a tile-component into its samples, dequantized: integers for the
	 * reversible wavelet, float bit patterns for the irreversible one.
	 */
	boolean allocate(TileComponent tilec, ComponentParams tccp) {
		int tileWidth = tilec.x1 - tilec.x0;
		// Only the first reducedResCount resolutions are decoded, so a reduced decode leaves the
		// higher ones untouched.
		for (int resno = 0; resno < tilec.reducedResCount; resno++) {
			Resolution res = tilec.resolutions[resno];
			for (int bandno = 0; bandno < res.bandCount; bandno++) {
				Subband band = res.subbands[bandno];
				if (band.precincts == null) {
					continue;
				}
				for (int precno = 0; precno < res.precinctsX * res.precinctsY; precno++) {
					Precinct prec = band.precincts[precno];
					for (int cblkno = 0; cblkno < prec.codeBlocksAcross * prec.codeBlocksDown; cblkno++) {
						CodeBlockBuffer cblk = prec.bufferBlocks[cblkno];
						int cw = cblk.x1 - cblk.x0;
						int ch = cblk.y1 - cblk.y0;
						// Code-blocks with no area are skipped without touching the decoder.
						if (cw <= 0 || ch <= 0) {
							continue;
						}
						decodeBlock(cblk, band.orientation, tccp.roiShift, tccp.blockStyle);

						// The tile's samples keep the lower resolution in the top-left corner, so
						// a block's position is its offset within the band, moved right by the
						// width of the next lower resolution for horizontally high-pass bands
						// (orientation bit 1) and down by its height for vertically high-pass ones
						// (bit 2). For example, a block at band offset 0 of an orientation 1 band
						// whose lower resolution is 32 wide starts at column 32. This needs resno
						// >= 1 whenever the orientation is non-zero.
						int x = cblk.x0 - band.x0;
						int y = cblk.y0 - band.y0;
						if ((band.orientation & 1) != 0) {
							Resolution pres = tilec.resolutions[resno - 1];
							x += pres.x1 - pres.x0;
						}
						if ((band.orientation & 2) != 0) {
							Resolution pres = tilec.resolutions[resno - 1];
							y += pres.y1 - pres.y0;
						}
						int roiShift = tccp.roiShift;
						for (int j = 0; j < ch; j++) {
							int out = (y + j) * tileWidth + x;
							for (int i = 0; i < cw; i++) {
								int v = data[j * cw + i];
								// Magnitudes at or above 1 << roiShift belong to the region and
								// are scaled back down, while smaller ones are kept as they are.
								// For example, with a shift of 3, 40 becomes 5 and 6 stays 6.
								if (roiShift != 0) {
									int mag = Math.abs(v);
									if (mag >= (1 << roiShift)) {
										mag >>= roiShift;
										v = v < 0 ? -mag : mag;
									}
								}
								// The decoded value carries one extra bit below the last plane, so
								// the reversible path halves it. For example, 5 is coded as 10; it
								// decodes to 12 at plane 3, then 10, then 11, and 11 / 2 gives 5.
								if (tccp.transform == 1) {
									tilec.samples[out + i] = v / 2;
								} else {
									// The irreversible path stores the float product as its int
									// bit pattern, because samples is an int array.
									tilec.samples[out + i] = Float.floatToIntBits(v * band.stepSize);
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Encodes the code-blocks of a tile from its transformed samples (integers of the reversible
	 * wavelet): each code-block gets its bytes, its bit planes and a truncation point per pass,
	 * with the distortion it removes weighted by the band's norm and the component's weight.
	 */
	boolean allocate(TileData tile, TileParams tcp, double[] weights) {
		for (int compno = 0; compno < tile.componentCount; compno++) {
			TileComponent tilec = tile.components[compno];
			ComponentParams tccp = tcp.componentParams[compno];
			int tileWidth = tilec.x1 - tilec.x0;
			for (int resno = 0; resno < tilec.resCount; resno++) {
				Resolution res = tilec.resolutions[resno];
				for (int bandno = 0; bandno < res.bandCount; bandno++) {
					Subband band = res.subbands[bandno];
					// The level counts down from the top resolution, so with resCount 6, resno 5
					// is level 0 and resno 0 is level 5. Gains are read at no level above 8.
					int level = tilec.resCount - 1 - resno;
					double norm = WaveletBase.gains[band.orientation][Math.min(level, 8)];
					// A missing or short weights array leaves the component at weight 1.0.
					double weight = weights != null && compno < weights.length ? weights[compno] : 1.0;
					for (int precno = 0; precno < res.precinctsX * res.precinctsY; precno++) {
						Precinct prec = band.precincts[precno];
						for (int cblkno = 0; cblkno < prec.codeBlocksAcross * prec.codeBlocksDown; cblkno++) {
							CodeBlock cblk = prec.codeBlocks[cblkno];
							int cw = cblk.x1 - cblk.x0;
							int ch = cblk.y1 - cblk.y0;
							int x = cblk.x0 - band.x0;
							int y = cblk.y0 - band.y0;
							if ((band.orientation & 1) != 0) {
								Resolution pres = tilec.resolutions[resno - 1];
								x += pres.x1 - pres.x0;
							}
							if ((band.orientation & 2) != 0) {
								Resolution pres = tilec.resolutions[resno - 1];
								y += pres.y1 - pres.y0;
							}
							// A block with no area gets an empty array, and encodeBlock then finds
							// no bit planes and records no passes.
							int[] values = new int[Math.max(0, cw * ch)];
							for (int j = 0; j < ch; j++) {
								System.arraycopy(tilec.samples, (y + j) * tileWidth + x, values, j * cw, cw);
							}
							// The band's gain enters squared because the distortion sums
							// squared-error terms.
							encodeBlock(cblk, values, cw, ch, band.orientation, norm * norm * weight);
							// This is the number of leading planes of the band's magnitude range
							// that the block leaves all zero.
							cblk.zeroBitPlanes = band.magBits - cblk.numbps;
						}
					}
				}
			}
		}
		return true;
	}

	/** MQ encoder state: output bytes, position of the last byte, registers. */
	private byte[] out;
	/**
	 * The coded bytes start at index 1 of out. byteOut reads out[outPos] as the previous byte and
	 * writes the next one at outPos + 1.
	 */
	private int outPos;

	/**
	 * Encodes the coefficients of a code-block (row by row, cw by ch) in one segment with all its
	 * passes, the mirror of decodeBlock: the magnitudes are coded with one bit below their lowest
	 * plane, as decodeBlock gives them back.
	 */
	void encodeBlock(CodeBlock cblk, int[] values, int cw, int ch, int orientation, double weight) {
		w = cw;
		h = ch;
		fw = w + 2;
		flags = new int[fw * (h + 2)];
		data = new int[w * h];
		orient = orientation;
		// Style 0 means the encoder uses no code-block options, so the vertically causal context
		// rule never applies here.
		style = 0;
		int max = 0;
		for (int i = 0; i < values.length; i++) {
			// Magnitudes are doubled so that the plane numbering matches decodeBlock. Plane bpno
			// holds the original bit bpno - 1, and plane 0 is never coded.
			data[i] = Math.abs(values[i]) << 1;
			max = Math.max(max, Math.abs(values[i]));
		}
		// For example, a largest magnitude of 5 gives floorLog2 2 plus one, which is 3 planes.
		cblk.numbps = max == 0 ? 0 : MathUtil.floorLog2(max) + 1;
		cblk.pointCount = 0;
		cblk.includedPasses = 0;
		if (cblk.numbps == 0) {
			return;
		}
		resetContexts();
		out = new byte[values.length * (cblk.numbps + 1) + 64];
		outPos = 0;
		// These are the initial MQ encoder registers: the interval at 0x8000, an empty code
		// register and 12 bits before the first byte goes out.
		a = 0x8000;
		c = 0;
		ct = 12;

		// The top plane gets only a cleanup pass; each lower plane gets significance, refinement
		// and cleanup, and bpno drops after each cleanup. With 3 planes the passes are cleanup at
		// plane 3, then three passes at plane 2 and three at plane 1, which makes 7 passes, or 3 *
		// numbps - 2.
		int passType = 2;
		double distortion = 0;
		for (int bpno = cblk.numbps; bpno > 0;) {
			int coded;
			switch (passType) {
			case 0:
				coded = significancePass(bpno, values);
				break;
			case 1:
				coded = refinementPass(bpno);
				break;
			default:
				coded = cleanupPass(bpno, values);
				break;
			}
			// The distortion is cumulative, so each point holds the total removed up to its pass.
			// Each newly significant or refined coefficient adds 4^(bpno-1), the squared weight of
			// the original bit, plus one per pass. For example, 2 coded at plane 3 add 2 * 16 + 1
			// = 33 times the weight.
			distortion += weight * (coded * Math.pow(4.0, bpno - 1) + 1.0);
			// The points array is doubled when full, and its new slots get fresh RateInfo objects.
			// This relies on points being non-empty on entry.
			if (cblk.pointCount == cblk.points.length) {
				RateInfo[] grown = new RateInfo[cblk.pointCount * 2];
				System.arraycopy(cblk.points, 0, grown, 0, cblk.pointCount);
				for (int i = cblk.pointCount; i < grown.length; i++) {
					grown[i] = new RateInfo();
				}
				cblk.points = grown;
			}
			RateInfo point = cblk.points[cblk.pointCount++];
			// The rate is the count of bytes emitted so far; bits still in the register only reach
			// the output at a later byteOut or at the flush.
			point.rate = outPos;
			point.distortion = distortion;
			if (++passType == 3) {
				passType = 0;
				bpno--;
			}
		}
		flushMq();
		// After the flush the last pass covers the whole segment, and earlier rates are clamped
		// because flushMq may drop a trailing 0xFF and shrink outPos.
		cblk.points[cblk.pointCount - 1].rate = outPos;
		cblk.data = java.util.Arrays.copyOfRange(out, 1, outPos + 1);
		for (int i = 0; i < cblk.pointCount; i++) {
			cblk.points[i].rate = Math.min(cblk.points[i].rate, outPos);
		}
	}

	private void byteOut() {
		// After a 0xFF byte only 7 bits go into the next byte (shift 20, ct 7), so that byte's top
		// bit is 0 and no marker code can appear.
		if (out[outPos] == (byte) 0xff) {
			outPos++;
			out[outPos] = (byte) (c >>> 20);
			c &= 0xfffff;
			ct = 7;
		} else if ((c & 0x8000000) == 0) {
			outPos++;
			out[outPos] = (byte) (c >>> 19);
			c &= 0x7ffff;
			ct = 8;
		} else {
			out[outPos]++;
			if (out[outPos] == (byte) 0xff) {
				c &= 0x7ffffff;
				outPos++;
				out[outPos] = (byte) (c >>> 20);
				c &= 0xfffff;
				ct = 7;
			} else {
				outPos++;
				out[outPos] = (byte) (c >>> 19);
				c &= 0x7ffff;
				ct = 8;
			}
		}
	}

	/**
	 * A and C are doubled until A is back at 0x8000 or more, and a byte goes out each time the bit
	 * count reaches 0.
	 */
	private void renormalizeOut() {
		do {
			a <<= 1;
			c <<= 1;
			ct--;
			if (ct == 0) {
				byteOut();
			}
		} while ((a & 0x8000) == 0);
	}

	/**
	 * Codes decision d in context cx, the mirror of decode.
	 */
	private void encode(int cx, int d) {
		int s = state[cx];
		int qe = QE[s];
		a -= qe;
		// When coding the more probable symbol leaves A below 0x8000, the sub-intervals are
		// exchanged if A is smaller than Qe; the branch below mirrors that for the less probable
		// symbol. decode makes the same choices, which keeps the two in step.
		if (mps[cx] == d) {
			if ((a & 0x8000) == 0) {
				if (a < qe) {
					a = qe;
				} else {
					c += qe;
				}
				state[cx] = NMPS[s];
				renormalizeOut();
			} else {
				c += qe;
			}
		} else {
			if (a < qe) {
				c += qe;
			} else {
				a = qe;
			}
			if (SWITCH[s] != 0) {
				mps[cx] = 1 - mps[cx];
			}
			state[cx] = NLPS[s];
			renormalizeOut();
		}
	}

	/**
	 * Ends the segment: the register's bits go out and a last 0xFF is left off. outPos is then
	 * the number of bytes (the bytes start at index 1 of out).
	 */
	private void flushMq() {
		// The low 16 bits of C are set to ones, less 0x8000 if that would pass C + A, so the value
		// stays in the final interval with few bytes. A trailing 0xFF is dropped because byteAt
		// reads 0xFF past the end anyway.
		int t = c + a;
		c |= 0xffff;
		if (c >= t) {
			c -= 0x8000;
		}
		c <<= ct;
		byteOut();
		c <<= ct;
		byteOut();
		if (out[outPos] == (byte) 0xff) {
			outPos--;
		}
	}

	private void encodeSign(int x, int y, boolean negative) {
		// The sign context is 9 to 13, chosen from the clamped horizontal and vertical sign
		// contributions; xor flips the predicted sign. This matches decodeSign exactly. For
		// example, with left positive, right negative and up negative, hc is 0 and vc is -1,
		// giving context 10 with xor 1, so a negative sign codes 0.
		boolean causal = (style & STYLE_VSC) != 0 && (y & 3) == 3;
		int hc = signContribution(flagAt(x - 1, y)) + signContribution(flagAt(x + 1, y));
		int vc = signContribution(flagAt(x, y - 1)) + (causal ? 0 : signContribution(flagAt(x, y + 1)));
		hc = Math.max(-1, Math.min(1, hc));
		vc = Math.max(-1, Math.min(1, vc));
		int ctx;
		int xor = 0;
		if (hc == 0) {
			ctx = vc == 0 ? 9 : 10;
			xor = vc < 0 ? 1 : 0;
		} else {
			ctx = vc == 0 ? 12 : (vc == hc ? 13 : 11);
			xor = hc < 0 ? 1 : 0;
		}
		encode(ctx, (negative ? 1 : 0) ^ xor);
	}

	private void markSignificant(int x, int y, boolean negative) {
		flags[(y + 1) * fw + x + 1] |= SIG | (negative ? NEG : 0);
	}

	/**
	 * Stripes of four rows are scanned column by column. Only insignificant coefficients with a
	 * significant neighbour are coded, and VISIT keeps refinement and cleanup from coding them
	 * again in this plane. The return value counts the coefficients that became significant.
	 */
	private int significancePass(int bpno, int[] values) {
		int coded = 0;
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				for (int y = k; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & SIG) == 0 && hasSignificantNeighbour(x, y)) {
						int bit = (data[y * w + x] >> bpno) & 1;
						encode(zeroContext(x, y), bit);
						if (bit != 0) {
							encodeSign(x, y, values[y * w + x] < 0);
							markSignificant(x, y, values[y * w + x] < 0);
							coded++;
						}
						flags[idx] |= VISIT;
					}
				}
			}
		}
		return coded;
	}

	/**
	 * Only coefficients that became significant before this pass are refined. Context 16 is used
	 * after their first refinement; before it, context 15 with a significant neighbour and 14
	 * without. Each one counts toward coded.
	 */
	private int refinementPass(int bpno) {
		int coded = 0;
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				for (int y = k; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & (SIG | VISIT)) == SIG) {
						int ctx = (flags[idx] & REFINED) != 0 ? CTX_MR + 2
								: hasSignificantNeighbour(x, y) ? CTX_MR + 1 : CTX_MR;
						encode(ctx, (data[y * w + x] >> bpno) & 1);
						flags[idx] |= REFINED;
						coded++;
					}
				}
			}
		}
		return coded;
	}

	private int cleanupPass(int bpno, int[] values) {
		int coded = 0;
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				int start = k;
				// Run-length mode needs a full stripe of four rows, so a last stripe shorter than
				// four is always coded coefficient by coefficient.
				if (k + 3 < h) {
					boolean aggregate = true;
					for (int y = k; y < k + 4; y++) {
						int f = flags[(y + 1) * fw + x + 1];
						if ((f & (SIG | VISIT)) != 0 || hasSignificantNeighbour(x, y)) {
							aggregate = false;
							break;
						}
					}
					if (aggregate) {
						int run = 0;
						while (run < 4 && ((data[(k + run) * w + x] >> bpno) & 1) == 0) {
							run++;
						}
						// A run is one RL symbol: 0 if all four bits are zero, otherwise 1
						// followed by two uniform bits giving the first one's row. For example, a
						// run of 2 codes 1, then 1, then 0. That coefficient then needs only its
						// sign, and coding resumes on the row below it.
						if (run == 4) {
							encode(CTX_RL, 0);
							continue;
						}
						encode(CTX_RL, 1);
						encode(CTX_UNI, run >> 1);
						encode(CTX_UNI, run & 1);
						int y = k + run;
						encodeSign(x, y, values[y * w + x] < 0);
						markSignificant(x, y, values[y * w + x] < 0);
						coded++;
						start = y + 1;
					}
				}
				for (int y = start; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & (SIG | VISIT)) == 0) {
						int bit = (data[y * w + x] >> bpno) & 1;
						encode(zeroContext(x, y), bit);
						if (bit != 0) {
							encodeSign(x, y, values[y * w + x] < 0);
							markSignificant(x, y, values[y * w + x] < 0);
							coded++;
						}
					}
				}
			}
		}
		// VISIT only lasts for one plane, so it is cleared before the next significance pass.
		for (int i = 0; i < flags.length; i++) {
			flags[i] &= ~VISIT;
		}
		return coded;
	}

	/**
	 * Decodes the segments of a code-block into data (sign and magnitude with one bit below the
	 * last plane decoded).
	 */
	void decodeBlock(CodeBlockBuffer cblk, int orientation, int roiShift, int blockStyle) {
		w = cblk.x1 - cblk.x0;
		h = cblk.y1 - cblk.y0;
		fw = w + 2;
		flags = new int[fw * (h + 2)];
		data = new int[w * h];
		orient = orientation;
		style = blockStyle;
		resetContexts();

		// Decoding starts roiShift planes higher, so the scaled-up region planes come first.
		int bpno = roiShift + cblk.numbps;
		int passType = 2;
		for (int segno = 0; segno < cblk.numSegments && bpno > 0; segno++) {
			SegmentData seg = cblk.segments[segno];
			boolean raw = false;
			for (int passno = 0; passno < seg.numPasses && bpno > 0; passno++) {
				// In bypass mode the significance and refinement passes are read raw from four
				// planes below the top onward; for example, with 8 planes that is from bpno 4. The
				// mode is fixed at the first pass of each segment, and the decoder is
				// re-initialised there.
				boolean rawPass = (blockStyle & STYLE_BYPASS) != 0 && bpno <= cblk.numbps - 4 && passType < 2;
				if (passno == 0) {
					raw = rawPass;
					if (raw) {
						initRaw(cblk.data, seg.dataOffset, seg.length);
					} else {
						initMq(cblk.data, seg.dataOffset, seg.length);
					}
				}
				switch (passType) {
				case 0:
					significancePass(bpno, raw);
					break;
				case 1:
					refinementPass(bpno, raw);
					break;
				default:
					cleanupPass(bpno);
					break;
				}
				// With the reset style the context states are cleared after every MQ-coded pass.
				if ((blockStyle & STYLE_RESET) != 0 && !raw) {
					resetContexts();
				}
				if (++passType == 3) {
					passType = 0;
					bpno--;
				}
			}
		}
	}

	private void resetContexts() {
		for (int i = 0; i < 19; i++) {
			state[i] = 0;
			mps[i] = 0;
		}
		// These three contexts start in their own states, and all others start at state 0 with MPS
		// 0.
		state[CTX_UNI] = 46;
		state[CTX_RL] = 3;
		state[0] = 4;
	}

	private void initMq(byte[] bytes, int start, int length) {
		src = bytes;
		bp = start;
		end = start + length;
		// C holds the incoming bytes above bit 16, where decode compares them against Qe.
		c = byteAt(bp) << 16;
		byteIn();
		c <<= 7;
		ct -= 7;
		a = 0x8000;
	}

	private int byteAt(int pos) {
		// Reading past the segment end gives 0xFF, so a truncated segment decodes on padding
		// bytes.
		return pos < end ? src[pos] & 0xff : 0xff;
	}

	private void byteIn() {
		if (byteAt(bp) == 0xff) {
			// A 0xFF followed by a byte above 0x8f is a marker: it is not consumed and only 0xFF00
			// is fed in. After a 0xFF otherwise, the next byte adds 7 bits (<< 9), undoing the
			// encoder's stuffing.
			if (byteAt(bp + 1) > 0x8f) {
				c += 0xff00;
				ct = 8;
			} else {
				bp++;
				c += byteAt(bp) << 9;
				ct = 7;
			}
		} else {
			bp++;
			c += byteAt(bp) << 8;
			ct = 8;
		}
	}

	private void renormalize() {
		do {
			if (ct == 0) {
				byteIn();
			}
			a <<= 1;
			c <<= 1;
			ct--;
		} while ((a & 0x8000) == 0);
	}

	private int decode(int cx) {
		int s = state[cx];
		int qe = QE[s];
		int d;
		a -= qe;
		// The high part of C below Qe selects the lower sub-interval; each branch then resolves
		// the conditional exchange the same way encode does.
		if ((c >>> 16) < qe) {
			if (a < qe) {
				d = mps[cx];
				state[cx] = NMPS[s];
			} else {
				d = 1 - mps[cx];
				if (SWITCH[s] != 0) {
					mps[cx] = 1 - mps[cx];
				}
				state[cx] = NLPS[s];
			}
			a = qe;
			renormalize();
		} else {
			c -= qe << 16;
			if ((a & 0x8000) == 0) {
				if (a < qe) {
					d = 1 - mps[cx];
					if (SWITCH[s] != 0) {
						mps[cx] = 1 - mps[cx];
					}
					state[cx] = NLPS[s];
				} else {
					d = mps[cx];
					state[cx] = NMPS[s];
				}
				renormalize();
			} else {
				d = mps[cx];
			}
		}
		return d;
	}

	private void initRaw(byte[] bytes, int start, int length) {
		src = bytes;
		bp = start;
		end = start + length;
		c = 0;
		ct = 0;
	}

	private int rawBit() {
		if (ct == 0) {
			ct = 8;
			if (bp >= end) {
				c = 0xff;
			} else {
				// After a 0xFF byte the next byte's top bit is stuffed, so only 7 of its bits are
				// read. Past the end, the bits read are ones.
				if (c == 0xff) {
					ct = 7;
				}
				c = src[bp++] & 0xff;
			}
		}
		ct--;
		return (c >> ct) & 1;
	}

	private int flagAt(int x, int y) {
		return flags[(y + 1) * fw + x + 1];
	}

	/**
	 * Zero coding context of the coefficient at x, y from its significant neighbours.
	 */
	private int zeroContext(int x, int y) {
		// In vertically causal mode the last row of a stripe ignores neighbours in the stripe
		// below.
		boolean causal = (style & STYLE_VSC) != 0 && (y & 3) == 3;
		int left = flagAt(x - 1, y) & SIG;
		int right = flagAt(x + 1, y) & SIG;
		int up = flagAt(x, y - 1) & SIG;
		int down = causal ? 0 : flagAt(x, y + 1) & SIG;
		int d = (flagAt(x - 1, y - 1) & SIG) + (flagAt(x + 1, y - 1) & SIG);
		if (!causal) {
			d += (flagAt(x - 1, y + 1) & SIG) + (flagAt(x + 1, y + 1) & SIG);
		}
		int hs = left + right;
		int vs = up + down;
		// SIG is bit 1, so each masked flag counts one neighbour. Swapping the counts for
		// orientation 1 lets one table serve both horizontal orientations, and orientation 3 ranks
		// by the diagonal count first. For example, with orientation 0, hs 1, vs 0 and d 1, the
		// context is 6.
		if (orient == 1) {
			int t = hs;
			hs = vs;
			vs = t;
		}
		if (orient == 3) {
			int hv = hs + vs;
			if (d >= 3) {
				return 8;
			}
			if (d == 2) {
				return hv >= 1 ? 7 : 6;
			}
			if (d == 1) {
				return hv >= 2 ? 5 : hv == 1 ? 4 : 3;
			}
			return hv >= 2 ? 2 : hv;
		}
		if (hs == 2) {
			return 8;
		}
		if (hs == 1) {
			return vs >= 1 ? 7 : d >= 1 ? 6 : 5;
		}
		if (vs == 2) {
			return 4;
		}
		if (vs == 1) {
			return 3;
		}
		return d >= 2 ? 2 : d;
	}

	private int signContribution(int f) {
		if ((f & SIG) == 0) {
			return 0;
		}
		return (f & NEG) != 0 ? -1 : 1;
	}

	/**
	 * Decodes the sign of the coefficient at x, y; true for negative.
	 */
	private boolean decodeSign(int x, int y, boolean raw) {
		if (raw) {
			return rawBit() != 0;
		}
		boolean causal = (style & STYLE_VSC) != 0 && (y & 3) == 3;
		int hc = signContribution(flagAt(x - 1, y)) + signContribution(flagAt(x + 1, y));
		int vc = signContribution(flagAt(x, y - 1)) + (causal ? 0 : signContribution(flagAt(x, y + 1)));
		hc = Math.max(-1, Math.min(1, hc));
		vc = Math.max(-1, Math.min(1, vc));
		int ctx;
		int xor = 0;
		if (hc == 0) {
			ctx = vc == 0 ? 9 : 10;
			xor = vc < 0 ? 1 : 0;
		} else {
			ctx = vc == 0 ? 12 : (vc == hc ? 13 : 11);
			xor = hc < 0 ? 1 : 0;
		}
		return (decode(ctx) ^ xor) != 0;
	}

	private void setSignificant(int x, int y, boolean negative, int bpno) {
		int one = 1 << bpno;
		// A coefficient that turns significant is set to the midpoint of its plane: at plane 3
		// that is 8 | 4 = 12.
		int value = one | (one >> 1);
		data[y * w + x] = negative ? -value : value;
		flags[(y + 1) * fw + x + 1] |= SIG | (negative ? NEG : 0);
	}

	private boolean hasSignificantNeighbour(int x, int y) {
		boolean causal = (style & STYLE_VSC) != 0 && (y & 3) == 3;
		int n = flagAt(x - 1, y) | flagAt(x + 1, y) | flagAt(x - 1, y - 1) | flagAt(x, y - 1) | flagAt(x + 1, y - 1);
		if (!causal) {
			n |= flagAt(x - 1, y + 1) | flagAt(x, y + 1) | flagAt(x + 1, y + 1);
		}
		return (n & SIG) != 0;
	}

	private void significancePass(int bpno, boolean raw) {
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				for (int y = k; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & SIG) == 0 && hasSignificantNeighbour(x, y)) {
						int bit = raw ? rawBit() : decode(zeroContext(x, y));
						if (bit != 0) {
							setSignificant(x, y, decodeSign(x, y, raw), bpno);
						}
						flags[idx] |= VISIT;
					}
				}
			}
		}
	}

	private void refinementPass(int bpno, boolean raw) {
		// A refinement bit adds or removes half the plane weight on the magnitude side, keeping
		// the sign; from 12 at plane 2, a 0 bit gives 10.
		int half = (1 << bpno) >> 1;
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				for (int y = k; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & (SIG | VISIT)) == SIG) {
						int bit;
						if (raw) {
							bit = rawBit();
						} else {
							int ctx = (flags[idx] & REFINED) != 0 ? CTX_MR + 2
									: hasSignificantNeighbour(x, y) ? CTX_MR + 1 : CTX_MR;
							bit = decode(ctx);
						}
						int t = bit != 0 ? half : -half;
						int v = data[y * w + x];
						data[y * w + x] = v < 0 ? v - t : v + t;
						flags[idx] |= REFINED;
					}
				}
			}
		}
	}

	private void cleanupPass(int bpno) {
		for (int k = 0; k < h; k += 4) {
			for (int x = 0; x < w; x++) {
				int start = k;
				if (k + 3 < h) {
					boolean aggregate = true;
					for (int y = k; y < k + 4; y++) {
						int f = flags[(y + 1) * fw + x + 1];
						if ((f & (SIG | VISIT)) != 0 || hasSignificantNeighbour(x, y)) {
							aggregate = false;
							break;
						}
					}
					if (aggregate) {
						if (decode(CTX_RL) == 0) {
							continue;
						}
						int run = decode(CTX_UNI) << 1;
						run |= decode(CTX_UNI);
						// The two uniform bits give a run from 0 to 3, so y stays inside the
						// stripe.
						int y = k + run;
						setSignificant(x, y, decodeSign(x, y, false), bpno);
						start = y + 1;
					}
				}
				for (int y = start; y < k + 4 && y < h; y++) {
					int idx = (y + 1) * fw + x + 1;
					if ((flags[idx] & (SIG | VISIT)) == 0) {
						if (decode(zeroContext(x, y)) != 0) {
							setSignificant(x, y, decodeSign(x, y, false), bpno);
						}
					}
				}
			}
		}
		for (int i = 0; i < flags.length; i++) {
			flags[i] &= ~VISIT;
		}
		// With segment marks, four uniform symbols follow each cleanup pass; they are decoded and
		// discarded.
		if ((style & STYLE_SEGMARK) != 0) {
			for (int i = 0; i < 4; i++) {
				decode(CTX_UNI);
			}
		}
	}
}
