/*
 * Builds and tears down the per-tile tree of components, resolutions, subbands, precincts and code
 * blocks, and runs two sample pipelines over it. decodeTile subtracts the DC shift, calls the
 * component transform, wavelet and quantization setup, forms quality layers either from a fixed
 * table (prepareLayers) or by a slope-threshold bisection (allocateRates), then hands the tile to
 * CodeBlockCoder. decodeTileFull calls CodeBlockCoder, the inverse wavelet and the inverse
 * component transform, then adds the DC shift back and clamps. All methods share one DecodeContext
 * whose buffer.data holds the tile, and createContext, initialize and setupTile must run in that
 * order before either pipeline. packSamples and unpackSamples move component samples to and from a
 * flat byte array.
 */
package com.solvalio.jpeg2000;

import com.solvalio.jp2.LogUtil;
import com.solvalio.jp2.MessageListener;

public class TileCodec {

	/**
	 * The mode flag is read back only by freeTile, where a nonzero mode releases the
	 * CodeBlockBuffer arrays (bufferBlocks) and zero releases the CodeBlock arrays (codeBlocks).
	 * The new TileBuffer has no tile data until initialize fills it.
	 */
	static DecodeContext createContext(boolean passMode) {
		DecodeContext ctx = new DecodeContext();
		ctx.mode = passMode ? 1 : 0;
		ctx.buffer = new TileBuffer();
		return ctx;
	}

	/**
	 * Forms every quality layer from the fixed table in applyLayerTruncation, in layer order and
	 * with accumulate set, so each layer starts from the passes that earlier layers already
	 * committed. ctx.tileParams must already be bound, as decodeTile does.
	 */
	static void prepareLayers(DecodeContext ctx) {
		for (int i = 0; i < ctx.tileParams.numLayers; i++) {
			applyLayerTruncation(ctx, i, 1);
		}
	}

	/**
	 * Decides, for one layer, how many further coding passes each code block contributes. A
	 * rate-distortion point is accepted when its distortion gain per unit of rate, measured from
	 * the last accepted point, is at least maxSlope. It fills each block's CodeBlockLayer and sums
	 * the layer's distortion into data.layerDistortion[layer]. With accumulate zero the result is
	 * only a trial, as in the bisection of allocateRates; with accumulate nonzero the accepted
	 * passes become the block's new starting point.
	 */
	static void applySlopeTruncation(DecodeContext ctx, int layer, double maxSlope, int accumulate) {
		int compIdx = 0;
		int resIdx = 0;
		int bandIdx = 0;
		int precIdx = 0;
		int cbIdx = 0;

		TileData data = ctx.buffer.data;
		// The sum is rebuilt from zero on every call, so repeated trial calls for the same layer
		// never pile up.
		data.layerDistortion[layer] = 0.0;

		for (compIdx = 0; compIdx < data.componentCount; ++compIdx) {
			TileComponent comp = data.components[compIdx];
			for (resIdx = 0; resIdx < comp.resCount; ++resIdx) {
				Resolution res = comp.resolutions[resIdx];
				for (bandIdx = 0; bandIdx < res.bandCount; ++bandIdx) {
					Subband band = res.subbands[bandIdx];
					for (precIdx = 0; precIdx < res.precinctsX * res.precinctsY; ++precIdx) {
						Precinct prec = band.precincts[precIdx];
						for (cbIdx = 0; cbIdx < prec.codeBlocksAcross * prec.codeBlocksDown; ++cbIdx) {
							CodeBlock blk = prec.codeBlocks[cbIdx];
							CodeBlockLayer blkLayer = blk.layers[layer];

							// Layer 0 starts every block from no included passes, which discards
							// any count left by an earlier tile or an earlier bisection round.
							if (layer == 0) {
								blk.includedPasses = 0;
							}

							// passes tracks the last accepted point, and deltas are taken from it
							// rather than from the point just before p. Example with rates 10, 25,
							// 30, distortions 100, 130, 131 and maxSlope 2: point 0 gives 100/10 =
							// 10 and is taken, point 1 gives 30/15 = 2 and is taken, and point 2
							// gives 1/5 = 0.2 and is not, so passes ends at 2.
							int passes = blk.includedPasses;
							for (int p = blk.includedPasses; p < blk.pointCount; ++p) {
								RateInfo point = blk.points[p];

								int dPasses;
								double dDist;
								if (passes == 0) {
									dPasses = point.rate;
									dDist = point.distortion;
								} else {
									dPasses = point.rate - blk.points[passes - 1].rate;
									dDist = point.distortion - blk.points[passes - 1].distortion;
								}

								// A point that adds no rate is taken whenever it changes the
								// distortion, which also keeps the division below from dividing by
								// zero.
								if (dPasses == 0) {
									if (dDist != 0.0) {
										passes = p + 1;
									}
								} else if (dDist / dPasses >= maxSlope) {
									passes = p + 1;
								}
							}

							blkLayer.passCount = passes - blk.includedPasses;

							// A block with nothing new gets zero distortion, so the layer sum and
							// later reads of this layer see no stale value. Its length and data
							// are left as they were.
							if (blkLayer.passCount == 0) {
								blkLayer.distortion = 0.0;
								continue;
							}

							// The first contribution refers to the block's whole data array, with
							// length set to the cumulative rate up to the last accepted point.
							// Later contributions copy only the bytes between the previous and the
							// new cumulative rate; for example, previous rate 25 and new rate 40
							// copy 15 bytes starting at offset 25.
							if (blk.includedPasses == 0) {
								blkLayer.length = blk.points[passes - 1].rate;
								blkLayer.data = blk.data;
								blkLayer.distortion = blk.points[passes - 1].distortion;
							} else {
								blkLayer.length = blk.points[passes - 1].rate
										- blk.points[blk.includedPasses - 1].rate;
								blkLayer.data = new byte[blkLayer.length];
								System.arraycopy(blk.data, blk.points[blk.includedPasses - 1].rate, blkLayer.data, 0,
										blkLayer.length);
								blkLayer.distortion = blk.points[passes - 1].distortion
										- blk.points[blk.includedPasses - 1].distortion;
							}

							data.layerDistortion[layer] += blkLayer.distortion;
							// Only committed calls move includedPasses forward, so a trial call
							// leaves the block ready for the next trial at a different threshold.
							if (accumulate != 0) {
								blk.includedPasses = passes;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the same per-block layer contributions as applySlopeTruncation. Here the pass count
	 * comes from a table of bit-plane targets in cp.rateControl.quantValues instead of a slope
	 * threshold, and no distortion is recorded.
	 */
	static void applyLayerTruncation(DecodeContext ctx, int layer, int accumulate) {
		int compIdx = 0;
		int resIdx = 0;
		int bandIdx = 0;
		int precIdx = 0;
		int cbIdx = 0;
		int l = 0;
		int r = 0;
		int b = 0;
		int passes = 0;
		int newPasses = 0;
		int numbps = 0;
		// Three passes are counted per bit-plane, and the same value serves as the band dimension
		// of the table below.
		int maxPasses = 3;

		// The table has a fixed size: layer and resolution indices must stay below 10 and band
		// indices below 3, or the writes and reads throw ArrayIndexOutOfBoundsException.
		int[][][] layerBps = new int[10][10][3];
		int prevBps;

		CodingParameters cp = ctx.codingParams;
		TileData data = ctx.buffer.data;
		TileParams tileParams = ctx.tileParams;

		for (compIdx = 0; compIdx < data.componentCount; ++compIdx) {
			TileComponent comp = data.components[compIdx];

			// The table is rebuilt inside the component loop because its scale depends on each
			// component's bit depth. The flat index is l * resCount * 3 + r * 3 + b; with bitDepth
			// 8 the scale is 0.5, so a quant value of 8 becomes 4 bit-planes.
			for (l = 0; l < tileParams.numLayers; ++l) {
				for (r = 0; r < comp.resCount; ++r) {
					for (b = 0; b < maxPasses; ++b) {
						float scale = (float) (ctx.imageInfo.comps[compIdx].bitDepth / 16.0);
						layerBps[l][r][b] = (int) ((float) cp.rateControl.quantValues[l * comp.resCount * maxPasses
								+ r * maxPasses + b] * scale);
					}
				}
			}

			for (resIdx = 0; resIdx < comp.resCount; ++resIdx) {
				Resolution res = comp.resolutions[resIdx];
				for (bandIdx = 0; bandIdx < res.bandCount; ++bandIdx) {
					Subband band = res.subbands[bandIdx];
					for (precIdx = 0; precIdx < res.precinctsX * res.precinctsY; ++precIdx) {
						Precinct prec = band.precincts[precIdx];
						for (cbIdx = 0; cbIdx < prec.codeBlocksAcross * prec.codeBlocksDown; ++cbIdx) {
							CodeBlock blk = prec.codeBlocks[cbIdx];
							CodeBlockLayer blkLayer = blk.layers[layer];
							// maxBits is the component depth minus the block's zero bit-planes.
							int maxBits = ctx.imageInfo.comps[compIdx].bitDepth - blk.zeroBitPlanes;

							// Layer 0 takes the part of the layer's target that exceeds maxBits.
							// For example, target 6 with maxBits 4 gives 2 bit-planes, while
							// maxBits 6 or more gives 0.
							if (layer == 0) {
								prevBps = layerBps[layer][resIdx][bandIdx];
								numbps = (maxBits >= prevBps) ? 0 : prevBps - maxBits;
							} else {
								// Later layers take the growth of the target over the previous
								// layer. When maxBits reaches the previous target, that growth is
								// reduced by the excess and floored at zero; for example, targets
								// 4 then 7 with maxBits 5 give 3 - (5 - 4) = 2.
								numbps = layerBps[layer][resIdx][bandIdx] - layerBps[layer - 1][resIdx][bandIdx];
								if (maxBits >= layerBps[layer - 1][resIdx][bandIdx]) {
									numbps -= maxBits - layerBps[layer - 1][resIdx][bandIdx];
									if (numbps < 0) {
										numbps = 0;
									}
								}
							}

							if (layer == 0) {
								blk.includedPasses = 0;
							}

							passes = blk.includedPasses;
							// The first contribution counts 3 * numbps - 2 passes, so numbps 2
							// gives 4 passes. Later contributions add three passes per bit-plane
							// on top of those already included.
							if (blk.includedPasses == 0) {
								newPasses = (numbps != 0) ? 3 * numbps - (maxPasses - 1) + blk.includedPasses
										: blk.includedPasses;
							} else {
								newPasses = numbps * maxPasses + blk.includedPasses;
							}

							blkLayer.passCount = newPasses - blk.includedPasses;
							// With no passes there is nothing to fill, and unlike the slope
							// version the layer's distortion is not touched.
							if (blkLayer.passCount == 0) {
								continue;
							}

							// The same slicing rule as in applySlopeTruncation applies: the first
							// contribution shares the block's data array and later ones copy the
							// byte range between cumulative rates. newPasses must be at most the
							// length of blk.points.
							if (blk.includedPasses == 0) {
								blkLayer.length = blk.points[newPasses - 1].rate;
								blkLayer.data = blk.data;
							} else {
								blkLayer.length = blk.points[newPasses - 1].rate
										- blk.points[blk.includedPasses - 1].rate;
								blkLayer.data = new byte[blkLayer.length];
								System.arraycopy(blk.data, blk.points[blk.includedPasses - 1].rate, blkLayer.data,
										0, blkLayer.length);
							}

							if (accumulate != 0) {
								blk.includedPasses = newPasses;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Forms every quality layer by searching a slope threshold for applySlopeTruncation, so that
	 * each layer fits its byte budget or reaches its distortion target. It first scans all
	 * rate-distortion points for the range of slopes and counts samples. Then, for each layer, it
	 * bisects that range, commits the chosen threshold and keeps a running cumulative distortion.
	 * The per-layer thresholds are written into result when one is given.
	 */
	static boolean allocateRates(DecodeContext ctx, byte[] bytes, int[] offset, int length, DecodeResult result) {
		int compIdx = 0;
		int resIdx = 0;
		int bandIdx = 0;
		int precIdx = 0;
		int cbIdx = 0;
		int iter = 0;
		int compLen = 0;
		int maxPasses = 0;
		int layer = 0;

		// This array holds the cumulative distortion per layer, and its fixed size limits this
		// method to at most 100 layers.
		double[] layerDistortions = new double[100];
		double totalDistortionEst = 0.0;
		double expectedDistortion = 0.0;

		double k = 0.0;
		double k_inf = 0.0;
		double k_sup = 0.0;
		ResultInfo resultInfo = null;
		// A constant weight applied to the distortion estimate when each layer's target is
		// computed.
		double distAv = 1.0;

		CodingParameters cp = ctx.codingParams;
		TileData data = ctx.buffer.data;
		TileParams tileParams = ctx.tileParams;

		// k_inf starts at the largest double and k_sup at zero so the first measured slope narrows
		// both. If no point ever adds rate, both keep these starting values.
		k_inf = Double.MAX_VALUE;
		k_sup = 0.0;
		data.totalSamples = 0;

		for (compIdx = 0; compIdx < data.componentCount; ++compIdx) {
			TileComponent comp = data.components[compIdx];
			comp.sampleCount = 0;
			for (resIdx = 0; resIdx < comp.resCount; ++resIdx) {
				Resolution res = comp.resolutions[resIdx];
				for (bandIdx = 0; bandIdx < res.bandCount; ++bandIdx) {
					Subband band = res.subbands[bandIdx];
					for (precIdx = 0; precIdx < res.precinctsX * res.precinctsY; ++precIdx) {
						Precinct prec = band.precincts[precIdx];
						for (cbIdx = 0; cbIdx < prec.codeBlocksAcross * prec.codeBlocksDown; ++cbIdx) {
							CodeBlock blk = prec.codeBlocks[cbIdx];
							// Slopes use the same deltas that applySlopeTruncation sees when every
							// point is kept: the first point is measured against zero and each
							// later one against its predecessor.
							for (int p = 0; p < blk.pointCount; ++p) {
								RateInfo point = blk.points[p];

								int passes = 0;
								double dist = 0.0;
								if (p == 0) {
									passes = point.rate;
									dist = point.distortion;
								} else {
									passes = point.rate - blk.points[p - 1].rate;
									dist = point.distortion - blk.points[p - 1].distortion;
								}

								if (passes != 0) {
									double slope = dist / passes;
									if (slope < k_inf) {
										k_inf = slope;
									}
									if (slope > k_sup) {
										k_sup = slope;
									}
								}
							}

							// Both totals add up code-block areas, one over the whole tile and one
							// per component.
							data.totalSamples += (blk.x1 - blk.x0) * (blk.y1 - blk.y0);
							comp.sampleCount += (blk.x1 - blk.x0) * (blk.y1 - blk.y0);
						}
					}
				}
			}
			// Adds the squared peak sample value times the component's sample count; for example,
			// bitDepth 8 gives 255 * 255 = 65025 per sample.
			totalDistortionEst += ((1 << ctx.imageInfo.comps[compIdx].bitDepth) - 1.0)
					* ((1 << ctx.imageInfo.comps[compIdx].bitDepth) - 1.0) * comp.sampleCount;
		}

		// The per-tile record gets the sample totals and one threshold slot per layer, filled in
		// below.
		if (result != null) {
			resultInfo = result.tiles[ctx.tile];
			resultInfo.totalSamples = data.totalSamples;
			resultInfo.sampleCount = data.sampleCount;
			resultInfo.distortions = new double[tileParams.numLayers];
		}

		for (layer = 0; layer < tileParams.numLayers; ++layer) {
			double lowBound = k_inf;
			double highBound = k_sup;
			compLen = 0;
			// maxPasses is the byte budget handed to the trial coding. It is the layer's rate
			// rounded up and capped at length, or length itself when the layer has no rate; for
			// example, rate 120.3 with length 500 gives 121.
			maxPasses = (tileParams.layerRates[layer] != 0.0f)
					? Math.min((int) Math.ceil(tileParams.layerRates[layer]), length)
					: length;
			double lowEst = 0.0;
			double highEst = 0.0;
			// This is the target for the cumulative distortion of this layer, built from the
			// peak-power estimate divided by 10^(snr/10). For example, snr 30 divides the estimate
			// by 1000.
			expectedDistortion = data.sampleCount - distAv * totalDistortionEst
					/ Math.pow(10.0, tileParams.layerSnr[layer] / 10.0f);
			boolean stop = false;

			double foundThreshold = 0.0;

			// The search runs only when rate control has a positive rate for this layer or layer
			// truncation has a positive SNR. Otherwise the smallest slope is used directly.
			if ((cp.rateControl.rateControl == 1 && tileParams.layerRates[layer] > 0.0f)
					|| (cp.rateControl.layerTruncation == 1 && tileParams.layerSnr[layer] > 0.0f)) {
				CodeBlockCoder blockDecoder = new CodeBlockCoder(ctx.imageInfo, cp);
				k = 0.0;

				// bisection search for the slope threshold that meets this layer's target
				for (iter = 0; iter < 128; ++iter) {
					// Each round halves [lowBound, highBound]. A lower k accepts more passes, so
					// raising lowBound makes the next trial keep fewer passes and lowering
					// highBound makes it keep more. All 128 rounds run regardless of convergence.
					k = (lowBound + highBound) / 2.0;
					applySlopeTruncation(ctx, layer, k, 0);

					// With layer truncation and the flag set, a trial that does not fit the budget
					// pushes the threshold up before the distortion is checked. With the flag
					// clear, only the cumulative distortion is compared.
					if (cp.rateControl.layerTruncation != 0) {
						if (FlagUtil.isSet(cp.flags)) {
							if (!blockDecoder.decode(ctx.tile, data, layer + 1, bytes, offset, maxPasses, result,
									ctx.tileState, ctx.guardBits, ctx.passMode, 0)) {
								lowBound = k;
								continue;
							}

							// The trial's cumulative distortion is the committed sum of earlier
							// layers plus this layer's trial sum.
							lowEst = (layer == 0) ? data.layerDistortion[0]
									: layerDistortions[layer - 1] + data.layerDistortion[layer];
							// Staying under the target moves the upper bound down to k and records
							// k as the best threshold so far.
							if (lowEst < expectedDistortion) {
								highBound = k;
								highEst = k;
							} else {
								lowBound = k;
							}
						} else {
							lowEst = (layer == 0) ? data.layerDistortion[0]
									: layerDistortions[layer - 1] + data.layerDistortion[layer];
							if (lowEst < expectedDistortion) {
								highBound = k;
								highEst = k;
							} else {
								lowBound = k;
							}
						}
					} else {
						// With rate control alone, a trial that fits moves the upper bound down
						// and is recorded, and one that does not moves the lower bound up.
						if (!blockDecoder.decode(ctx.tile, data, layer + 1, bytes, offset, maxPasses, result,
								ctx.tileState, ctx.guardBits, ctx.passMode, 0)) {
							lowBound = k;
						} else {
							highBound = k;
							highEst = k;
						}
					}
				}

				// The recorded threshold wins. If no trial ever succeeded, highEst is still 0.0
				// and the last midpoint is used.
				foundThreshold = (highEst == 0.0) ? k : highEst;
				stop = true;
			} else {
				// This layer has no target, so the smallest slope seen is used as the threshold.
				foundThreshold = k_inf;
				stop = true;
			}

			if (!stop) {
				return false;
			}

			if (result != null) {
				result.tiles[ctx.tile].distortions[layer] = foundThreshold;
			}

			// Committing the threshold advances the blocks' includedPasses, so the next layer
			// starts after them.
			applySlopeTruncation(ctx, layer, foundThreshold, 1);
			// The running sum is used by the next layer's distortion check.
			layerDistortions[layer] = (layer == 0) ? data.layerDistortion[0]
					: layerDistortions[layer - 1] + data.layerDistortion[layer];
		}

		return true;
	}

	/**
	 * Binds the image and coding parameters to the context and creates one empty TileComponent per
	 * image component. ctx.buffer must exist, as createContext makes it. Any previous tile data is
	 * replaced, so this must run again after freeTile and before setupTile.
	 */
	public static boolean initialize(DecodeContext ctx, ImageInfo img, CodingParameters cp) {
		int i = 0;

		ctx.imageInfo = img;
		ctx.codingParams = cp;

		ctx.buffer.data = new TileData();
		ctx.buffer.data.components = new TileComponent[img.numComps];

		for (i = 0; i < img.numComps; i++) {
			ctx.buffer.data.components[i] = new TileComponent();
		}
		ctx.buffer.data.componentCount = img.numComps;

		ctx.guardBits = cp.rateControl.guardBits;
		return true;
	}

	/**
	 * Tolerates a null context. freeTile drops the tile tree and then the buffer itself is
	 * dropped, so the context needs a new buffer before it can be used again.
	 */
	public static void release(DecodeContext ctx) {
		if (ctx == null)
			return;

		freeTile(ctx);

		if (ctx.buffer != null) {
			ctx.buffer = null;
		}
	}

	/**
	 * Lays out the tile numbered tile: its bounds on the tile grid, then for each component the
	 * subsampled bounds, the rectangles of resolutions, subbands, precincts and code blocks, the
	 * quantization step sizes, tag trees and code-block storage. Arrays are only grown when too
	 * small, so a later tile reuses the objects of an earlier one. Returns false if component 0
	 * has no resolution or a code block cannot be prepared.
	 */
	static boolean setupTile(DecodeContext ctx, int tile) {
		int compno = 0;
		int levelno = 0;
		int resno = 0;
		int bandno = 0;
		int precno = 0;
		int cblkno = 0;

		TileData tiledata = null;
		ImageInfo image = null;
		CodingParameters cp = null;
		ComponentParams comp = null;
		ComponentParams compp = null;
		TileParams tileParams = null;
		TileComponent tilec = null;
		ImageComponent img_comp = null;
		TileBuffer buffer = null;
		Resolution res = null;
		Subband band = null;
		QuantStep step = null;
		Precinct prec = null;
		CodeBlock cblk = null;

		cp = ctx.codingParams;
		tileParams = cp.tileParams[tile];
		comp = tileParams.componentParams[0];
		buffer = ctx.buffer;
		tiledata = buffer.data;
		image = ctx.imageInfo;

		// Tiles are numbered row by row; for example, numTilesX 4 and tile 6 give column 2 and row
		// 1. The bounds are then clipped to the image area.
		int p = tile % cp.numTilesX;
		int q = tile / cp.numTilesX;
		tiledata.x0 = Math.max(cp.tx0 + p * cp.tdx, image.x0);
		tiledata.y0 = Math.max(cp.ty0 + q * cp.tdy, image.y0);
		tiledata.x1 = Math.min(cp.tx0 + (p + 1) * cp.tdx, image.x1);
		tiledata.y1 = Math.min(cp.ty0 + (q + 1) * cp.tdy, image.y1);

		// Only component 0 is checked for a zero resolution count.
		if (comp.numResolutions == 0) {
			System.err.println("tiles require at least one resolution\n");
			return false;
		}

		for (compno = 0; compno < tiledata.componentCount; compno++) {
			compp = tileParams.componentParams[compno];

			tilec = tiledata.components[compno];
			img_comp = ctx.imageInfo.comps[compno];

			tilec.x0 = MathUtil.ceilDiv(tiledata.x0, img_comp.dx);
			tilec.y0 = MathUtil.ceilDiv(tiledata.y0, img_comp.dy);
			tilec.x1 = MathUtil.ceilDiv(tiledata.x1, img_comp.dx);
			tilec.y1 = MathUtil.ceilDiv(tiledata.y1, img_comp.dy);

			int numSamples = (tilec.x1 - tilec.x0) * (tilec.y1 - tilec.y0);
			tilec.resCount = compp.numResolutions;

			// reducedResCount is forced to 1 only when there are fewer resolutions than wavelet
			// levels, so equal counts give 0.
			if (compp.numResolutions < cp.dwt.levels) {
				tilec.reducedResCount = 1;
			} else {
				tilec.reducedResCount = compp.numResolutions - cp.dwt.levels;
			}

			// The sample buffer only grows. When it is enlarged, the old contents up to the old
			// capacity are copied over; a smaller tile keeps the larger buffer and its sampleCap.
			if (tilec.samples == null) {
				tilec.samples = new int[numSamples];
				if (tilec.samples == null) {
					return false;
				}
				tilec.sampleCap = numSamples;
			} else if (numSamples > tilec.sampleCap) {
				int[] newSamples = new int[numSamples];
				System.arraycopy(tilec.samples, 0, newSamples, 0, tilec.sampleCap);
				tilec.samples = newSamples;
				tilec.sampleCap = numSamples;
			}

			int newResCount = tilec.resCount;
			// Resolutions beyond resCount are kept up to resCap when a later tile needs fewer, and
			// freeTile walks all resCap entries.
			if (tilec.resolutions == null) {
				tilec.resolutions = new Resolution[newResCount];
				for (resno = 0; resno < newResCount; ++resno) {
					tilec.resolutions[resno] = new Resolution();
				}
				tilec.resCap = newResCount;
			} else if (newResCount > tilec.resCap) {
				Resolution[] newResolutions = new Resolution[newResCount];
				System.arraycopy(tilec.resolutions, 0, newResolutions, 0, tilec.resCap);
				for (resno = tilec.resCap; resno < newResCount; ++resno) {
					newResolutions[resno] = new Resolution();
				}
				tilec.resolutions = newResolutions;
				tilec.resCap = newResCount;
			}

			// levelno counts down from resCount - 1 for resolution 0 to 0 for the last, so the
			// lowest resolution is divided by the largest power of two.
			levelno = tilec.resCount - 1;
			for (resno = 0; resno < tilec.resCount; ++resno) {
				res = tilec.resolutions[resno];

				res.x0 = MathUtil.ceilDivPow2(tilec.x0, levelno);
				res.y0 = MathUtil.ceilDivPow2(tilec.y0, levelno);
				res.x1 = MathUtil.ceilDivPow2(tilec.x1, levelno);
				res.y1 = MathUtil.ceilDivPow2(tilec.y1, levelno);

				int precWidthExp = compp.precinctExpX[resno];
				int precHeightExp = compp.precinctExpY[resno];
				// The precinct grid is aligned to multiples of 2^exp and covers the resolution.
				// For example, res.x0 5 and res.x1 40 with exp 4 give a grid from 0 to 48, which
				// is 3 precincts across.
				int x0 = MathUtil.floorDivPow2(res.x0, precWidthExp) << precWidthExp;
				int y0 = MathUtil.floorDivPow2(res.y0, precHeightExp) << precHeightExp;
				int x1 = MathUtil.ceilDivPow2(res.x1, precWidthExp) << precWidthExp;
				int y1 = MathUtil.ceilDivPow2(res.y1, precHeightExp) << precHeightExp;

				// An empty resolution gets no precincts, which also keeps precno % precinctsX
				// below from running with a zero divisor.
				res.precinctsX = (res.x0 == res.x1) ? 0 : ((x1 - x0) >> precWidthExp);
				res.precinctsY = (res.y0 == res.y1) ? 0 : ((y1 - y0) >> precHeightExp);

				int numPrecincts = res.precinctsX * res.precinctsY;

				int tlcbgxstart;
				int tlcbgystart;
				int pdx;
				int pdy;
				// Resolution 0 has one band and uses the precinct size as is. Higher resolutions
				// have three bands at half scale, so the precinct origin is halved (rounded up)
				// and the exponent drops by 1.
				if (resno == 0) {
					tlcbgxstart = x0;
					tlcbgystart = y0;
					pdx = precWidthExp;
					pdy = precHeightExp;
					res.bandCount = 1;
				} else {
					tlcbgxstart = MathUtil.ceilDivPow2(x0, 1);
					tlcbgystart = MathUtil.ceilDivPow2(y0, 1);
					pdx = precWidthExp - 1;
					pdy = precHeightExp - 1;
					res.bandCount = 3;
				}

				// Code blocks never exceed the precinct size in either direction.
				int cbwidthexp_ = Math.min(compp.cbWidthExp, pdx);
				int cbheightexp_ = Math.min(compp.cbHeightExp, pdy);

				for (bandno = 0; bandno < res.bandCount; bandno++) {
					// The step index is 0 for resolution 0 and 3 * resno - 2 + bandno otherwise,
					// so resolution 1 uses 1 to 3 and resolution 2 uses 4 to 6. quantSteps must
					// hold that many entries.
					step = compp.quantSteps[resno == 0 ? 0 : 3 * resno - 2 + bandno];
					band = res.subbands[bandno];

					if (resno == 0) {
						band.orientation = 0;
						band.x0 = MathUtil.ceilDivPow2(tilec.x0, levelno);
						band.y0 = MathUtil.ceilDivPow2(tilec.y0, levelno);
						band.x1 = MathUtil.ceilDivPow2(tilec.x1, levelno);
						band.y1 = MathUtil.ceilDivPow2(tilec.y1, levelno);
					} else {
						// Orientations 1, 2 and 3 give offsets (1,0), (0,1) and (1,1). The band
						// rectangle is the tile-component rectangle moved back by 2^levelno in
						// each offset direction and divided by 2^(levelno + 1), rounded up.
						band.orientation = bandno + 1;
						int cbgxstart = band.orientation & 1;
						int cbgystart = band.orientation >> 1;

						band.x0 = MathUtil.ceilDivPow2(tilec.x0 - (1 << levelno) * cbgxstart, levelno + 1);
						band.y0 = MathUtil.ceilDivPow2(tilec.y0 - (1 << levelno) * cbgystart, levelno + 1);
						band.x1 = MathUtil.ceilDivPow2(tilec.x1 - (1 << levelno) * cbgxstart, levelno + 1);
						band.y1 = MathUtil.ceilDivPow2(tilec.y1 - (1 << levelno) * cbgystart, levelno + 1);
					}

					// numbps is the band gain from LiftingWavelet plus the component bit depth,
					// and the step size is (1 + mantissa/2048) * 2^(numbps - exponent). For
					// example, mantissa 0, numbps 9 and exponent 8 give 2.0.
					int numbps = (compp.transform == 0)
							? LiftingWavelet.gainIrreversible(band.orientation)
							: LiftingWavelet.bandOrientation(band.orientation);
					numbps += img_comp.bitDepth;

					band.stepSize = (float) ((1.0 + step.mantissa / 2048.0)
							* Math.pow(2.0, numbps - step.exponent)) * 1.0f;
					band.magBits = step.exponent + compp.guardBits - 1;

					// The precinct array only grows, and existing precincts keep their tag trees
					// and code blocks.
					if (band.precincts == null) {
						band.precincts = new Precinct[numPrecincts];
						for (precno = 0; precno < numPrecincts; precno++) {
							band.precincts[precno] = new Precinct();
						}
						band.precinctCount = numPrecincts;
					} else if (band.precinctCount < numPrecincts) {
						Precinct[] newPrecincts = new Precinct[numPrecincts];
						System.arraycopy(band.precincts, 0, newPrecincts, 0, band.precinctCount);
						for (precno = band.precinctCount; precno < numPrecincts; precno++) {
							newPrecincts[precno] = new Precinct();
						}
						band.precincts = newPrecincts;
						band.precinctCount = numPrecincts;
					}

					for (precno = 0; precno < numPrecincts; ++precno) {
						prec = band.precincts[precno];

						// Precincts are numbered row by row across the grid, and each one is its
						// aligned 2^pdx by 2^pdy cell clipped to the band.
						int prcxstart = tlcbgxstart + (precno % res.precinctsX) * (1 << pdx);
						int prcystart = tlcbgystart + (precno / res.precinctsX) * (1 << pdy);
						int prcxend = prcxstart + (1 << pdx);
						int prcyend = prcystart + (1 << pdy);

						prec.x0 = Math.max(prcxstart, band.x0);
						prec.y0 = Math.max(prcystart, band.y0);
						prec.x1 = Math.min(prcxend, band.x1);
						prec.y1 = Math.min(prcyend, band.y1);

						// The code-block grid is aligned to the code-block exponent around the
						// clipped precinct. For example, prec.x0 10 and prec.x1 50 with exponent 5
						// span 0 to 64, which is 2 blocks across.
						int tlprcxstart = MathUtil.floorDivPow2(prec.x0, cbwidthexp_) << cbwidthexp_;
						int tlprcystart = MathUtil.floorDivPow2(prec.y0, cbheightexp_) << cbheightexp_;
						int brprcxend = MathUtil.ceilDivPow2(prec.x1, cbwidthexp_) << cbwidthexp_;
						int brprcyend = MathUtil.ceilDivPow2(prec.y1, cbheightexp_) << cbheightexp_;

						prec.codeBlocksAcross = (brprcxend - tlprcxstart) >> cbwidthexp_;
						prec.codeBlocksDown = (brprcyend - tlprcystart) >> cbheightexp_;

						int numCodeBlocks = prec.codeBlocksAcross * prec.codeBlocksDown;

						if (prec.codeBlocks == null) {
							prec.codeBlocks = new CodeBlock[numCodeBlocks];
							for (cblkno = 0; cblkno < numCodeBlocks; ++cblkno) {
								prec.codeBlocks[cblkno] = new CodeBlock();
							}
							prec.count = numCodeBlocks;
						} else if (numCodeBlocks > prec.count) {
							CodeBlock[] newCodeBlocks = new CodeBlock[numCodeBlocks];
							System.arraycopy(prec.codeBlocks, 0, newCodeBlocks, 0, prec.count);
							for (cblkno = prec.count; cblkno < numCodeBlocks; ++cblkno) {
								newCodeBlocks[cblkno] = new CodeBlock();
							}
							prec.codeBlocks = newCodeBlocks;
							prec.count = numCodeBlocks;
						}

						// Tag trees are built on first use and resized for later tiles. A missing
						// tree is only reported and is not treated as a failure.
						if (prec.inclusionTree == null) {
							prec.inclusionTree = TagTree.buildTree(prec.codeBlocksAcross, prec.codeBlocksDown);
						} else {
							prec.inclusionTree = TagTree.updateTree(prec.inclusionTree, prec.codeBlocksAcross,
									prec.codeBlocksDown);
						}
						if (prec.inclusionTree == null) {
							System.err.println("WARNING: No incltree created.n");
						}

						if (prec.zeroBitPlaneTree == null) {
							prec.zeroBitPlaneTree = TagTree.buildTree(prec.codeBlocksAcross, prec.codeBlocksDown);
						} else {
							prec.zeroBitPlaneTree = TagTree.updateTree(prec.zeroBitPlaneTree, prec.codeBlocksAcross,
									prec.codeBlocksDown);
						}
						if (prec.zeroBitPlaneTree == null) {
							System.err.println("WARNING: No imsbtree created.n");
						}

						// Each code block is its aligned cell clipped to the precinct, and its
						// storage is allocated only once.
						for (cblkno = 0; cblkno < numCodeBlocks; ++cblkno) {
							cblk = prec.codeBlocks[cblkno];
							int cblkxstart = tlprcxstart + (cblkno % prec.codeBlocksAcross) * (1 << cbwidthexp_);
							int cblkystart = tlprcystart + (cblkno / prec.codeBlocksAcross) * (1 << cbheightexp_);
							int cblkxend = cblkxstart + (1 << cbwidthexp_);
							int cblkyend = cblkystart + (1 << cbheightexp_);

							cblk.x0 = Math.max(cblkxstart, prec.x0);
							cblk.y0 = Math.max(cblkystart, prec.y0);
							cblk.x1 = Math.min(cblkxend, prec.x1);
							cblk.y1 = Math.min(cblkyend, prec.y1);

							if (!initCodeBlock(cblk)) {
								return false;
							}
						}
					}
				}
				--levelno;
			}
		}
		return true;
	}

	/**
	 * Lays out the tile the same way as setupTile, with three differences: the precincts hold
	 * CodeBlockBuffer objects in bufferBlocks, tag-tree warnings go to listener, and step sizes
	 * are halved. It also returns false when a component's quantSteps runs out.
	 */
	static boolean setupTileLogged(DecodeContext ctx, int tile, MessageListener listener) {
		int compno = 0;
		int levelno = 0;
		int resno = 0;
		int bandno = 0;
		int precno = 0;
		int cblkno = 0;

		TileData tiledata = null;
		ImageInfo image = null;
		CodingParameters cp = null;
		ComponentParams comp = null;
		ComponentParams compp = null;
		TileParams tileParams = null;
		TileComponent tilec = null;
		ImageComponent img_comp = null;
		TileBuffer buffer = null;
		Resolution res = null;
		Subband band = null;
		QuantStep step = null;
		Precinct prec = null;
		CodeBlockBuffer cblk = null;

		cp = ctx.codingParams;
		tileParams = cp.tileParams[tile];
		comp = tileParams.componentParams[0];
		buffer = ctx.buffer;
		tiledata = buffer.data;
		image = ctx.imageInfo;

		int p = tile % cp.numTilesX;
		int q = tile / cp.numTilesX;
		tiledata.x0 = Math.max(cp.tx0 + p * cp.tdx, image.x0);
		tiledata.y0 = Math.max(cp.ty0 + q * cp.tdy, image.y0);
		tiledata.x1 = Math.min(cp.tx0 + (p + 1) * cp.tdx, image.x1);
		tiledata.y1 = Math.min(cp.ty0 + (q + 1) * cp.tdy, image.y1);

		if (comp.numResolutions == 0) {
			System.err.println("tiles require at least one resolution\n");
			return false;
		}

		for (compno = 0; compno < tiledata.componentCount; compno++) {
			compp = tileParams.componentParams[compno];

			tilec = tiledata.components[compno];
			img_comp = ctx.imageInfo.comps[compno];

			tilec.x0 = MathUtil.ceilDiv(tiledata.x0, img_comp.dx);
			tilec.y0 = MathUtil.ceilDiv(tiledata.y0, img_comp.dy);
			tilec.x1 = MathUtil.ceilDiv(tiledata.x1, img_comp.dx);
			tilec.y1 = MathUtil.ceilDiv(tiledata.y1, img_comp.dy);

			int numSamples = (tilec.x1 - tilec.x0) * (tilec.y1 - tilec.y0);
			tilec.resCount = compp.numResolutions;

			if (compp.numResolutions < cp.dwt.levels) {
				tilec.reducedResCount = 1;
			} else {
				tilec.reducedResCount = compp.numResolutions - cp.dwt.levels;
			}

			if (tilec.samples == null) {
				tilec.samples = new int[numSamples];
				tilec.sampleCap = numSamples;
			} else if (numSamples > tilec.sampleCap) {
				int[] newSamples = new int[numSamples];
				System.arraycopy(tilec.samples, 0, newSamples, 0, tilec.sampleCap);
				tilec.samples = newSamples;
				tilec.sampleCap = numSamples;
			}

			int newResCount = tilec.resCount;
			if (tilec.resolutions == null) {
				tilec.resolutions = new Resolution[newResCount];
				for (resno = 0; resno < newResCount; ++resno) {
					tilec.resolutions[resno] = new Resolution();
				}
				tilec.resCap = newResCount;
			} else if (newResCount > tilec.resCap) {
				Resolution[] newResolutions = new Resolution[newResCount];
				System.arraycopy(tilec.resolutions, 0, newResolutions, 0, tilec.resCap);
				for (resno = tilec.resCap; resno < newResCount; ++resno) {
					newResolutions[resno] = new Resolution();
				}
				tilec.resolutions = newResolutions;
				tilec.resCap = newResCount;
			}

			levelno = tilec.resCount - 1;
			// quantization steps are consumed band by band across all resolutions
			int stepno = 0;
			for (resno = 0; resno < tilec.resCount; ++resno) {
				res = tilec.resolutions[resno];

				res.x0 = MathUtil.ceilDivPow2(tilec.x0, levelno);
				res.y0 = MathUtil.ceilDivPow2(tilec.y0, levelno);
				res.x1 = MathUtil.ceilDivPow2(tilec.x1, levelno);
				res.y1 = MathUtil.ceilDivPow2(tilec.y1, levelno);

				int precWidthExp = compp.precinctExpX[resno];
				int precHeightExp = compp.precinctExpY[resno];
				int x0 = MathUtil.floorDivPow2(res.x0, precWidthExp) << precWidthExp;
				int y0 = MathUtil.floorDivPow2(res.y0, precHeightExp) << precHeightExp;
				int x1 = MathUtil.ceilDivPow2(res.x1, precWidthExp) << precWidthExp;
				int y1 = MathUtil.ceilDivPow2(res.y1, precHeightExp) << precHeightExp;

				res.precinctsX = (res.x0 == res.x1) ? 0 : ((x1 - x0) >> precWidthExp);
				res.precinctsY = (res.y0 == res.y1) ? 0 : ((y1 - y0) >> precHeightExp);

				int numPrecincts = res.precinctsX * res.precinctsY;

				int tlcbgxstart;
				int tlcbgystart;
				int pdx;
				int pdy;
				if (resno == 0) {
					tlcbgxstart = x0;
					tlcbgystart = y0;
					pdx = precWidthExp;
					pdy = precHeightExp;
					res.bandCount = 1;
				} else {
					tlcbgxstart = MathUtil.ceilDivPow2(x0, 1);
					tlcbgystart = MathUtil.ceilDivPow2(y0, 1);
					pdx = precWidthExp - 1;
					pdy = precHeightExp - 1;
					res.bandCount = 3;
				}

				int cbwidthexp_ = Math.min(compp.cbWidthExp, pdx);
				int cbheightexp_ = Math.min(compp.cbHeightExp, pdy);

				for (bandno = 0; bandno < res.bandCount; bandno++) {
					// Running out of steps fails the setup instead of throwing. The counter yields
					// the same index sequence 0, 1, 2, 3 and so on as setupTile's formula.
					if (stepno >= compp.quantSteps.length) {
						return false;
					}
					step = compp.quantSteps[stepno];
					band = res.subbands[bandno];

					if (resno == 0) {
						band.orientation = 0;
						band.x0 = MathUtil.ceilDivPow2(tilec.x0, levelno);
						band.y0 = MathUtil.ceilDivPow2(tilec.y0, levelno);
						band.x1 = MathUtil.ceilDivPow2(tilec.x1, levelno);
						band.y1 = MathUtil.ceilDivPow2(tilec.y1, levelno);
					} else {
						band.orientation = bandno + 1;
						int cbgxstart = band.orientation & 1;
						int cbgystart = band.orientation >> 1;

						band.x0 = MathUtil.ceilDivPow2(tilec.x0 - (1 << levelno) * cbgxstart, levelno + 1);
						band.y0 = MathUtil.ceilDivPow2(tilec.y0 - (1 << levelno) * cbgystart, levelno + 1);
						band.x1 = MathUtil.ceilDivPow2(tilec.x1 - (1 << levelno) * cbgxstart, levelno + 1);
						band.y1 = MathUtil.ceilDivPow2(tilec.y1 - (1 << levelno) * cbgystart, levelno + 1);
					}

					int numbps = (compp.transform == 0)
							? LiftingWavelet.gainIrreversible(band.orientation)
							: LiftingWavelet.bandOrientation(band.orientation);
					numbps += img_comp.bitDepth;

					// This is the setupTile formula scaled by 0.5, so the same step parameters
					// give half the step size.
					band.stepSize = (float) ((1.0 + step.mantissa / 2048.0)
							* Math.pow(2.0, numbps - step.exponent)) * 0.5f;
					band.magBits = step.exponent + compp.guardBits - 1;

					if (band.precincts == null) {
						band.precincts = new Precinct[numPrecincts];
						for (precno = 0; precno < numPrecincts; precno++) {
							band.precincts[precno] = new Precinct();
						}
						band.precinctCount = numPrecincts;
					} else if (band.precinctCount < numPrecincts) {
						Precinct[] newPrecincts = new Precinct[numPrecincts];
						System.arraycopy(band.precincts, 0, newPrecincts, 0, band.precinctCount);
						for (precno = band.precinctCount; precno < numPrecincts; precno++) {
							newPrecincts[precno] = new Precinct();
						}
						band.precincts = newPrecincts;
						band.precinctCount = numPrecincts;
					}

					for (precno = 0; precno < numPrecincts; ++precno) {
						prec = band.precincts[precno];

						int prcxstart = tlcbgxstart + (precno % res.precinctsX) * (1 << pdx);
						int prcystart = tlcbgystart + (precno / res.precinctsX) * (1 << pdy);
						int prcxend = prcxstart + (1 << pdx);
						int prcyend = prcystart + (1 << pdy);

						prec.x0 = Math.max(prcxstart, band.x0);
						prec.y0 = Math.max(prcystart, band.y0);
						prec.x1 = Math.min(prcxend, band.x1);
						prec.y1 = Math.min(prcyend, band.y1);

						int tlprcxstart = MathUtil.floorDivPow2(prec.x0, cbwidthexp_) << cbwidthexp_;
						int tlprcystart = MathUtil.floorDivPow2(prec.y0, cbheightexp_) << cbheightexp_;
						int brprcxend = MathUtil.ceilDivPow2(prec.x1, cbwidthexp_) << cbwidthexp_;
						int brprcyend = MathUtil.ceilDivPow2(prec.y1, cbheightexp_) << cbheightexp_;

						prec.codeBlocksAcross = (brprcxend - tlprcxstart) >> cbwidthexp_;
						prec.codeBlocksDown = (brprcyend - tlprcystart) >> cbheightexp_;

						int numCodeBlocks = prec.codeBlocksAcross * prec.codeBlocksDown;

						// Storage here is CodeBlockBuffer objects in bufferBlocks, which
						// releaseFloatBlocks drops when the context mode is nonzero.
						if (prec.bufferBlocks == null) {
							prec.bufferBlocks = new CodeBlockBuffer[numCodeBlocks];
							for (cblkno = 0; cblkno < numCodeBlocks; ++cblkno) {
								prec.bufferBlocks[cblkno] = new CodeBlockBuffer();
							}
							prec.count = numCodeBlocks;
						} else if (numCodeBlocks > prec.count) {
							CodeBlockBuffer[] newBufferBlocks = new CodeBlockBuffer[numCodeBlocks];
							System.arraycopy(prec.bufferBlocks, 0, newBufferBlocks, 0, prec.count);
							for (cblkno = prec.count; cblkno < numCodeBlocks; ++cblkno) {
								newBufferBlocks[cblkno] = new CodeBlockBuffer();
							}
							prec.bufferBlocks = newBufferBlocks;
							prec.count = numCodeBlocks;
						}

						if (prec.inclusionTree == null) {
							prec.inclusionTree = TagTree.buildTree(prec.codeBlocksAcross, prec.codeBlocksDown);
						} else {
							prec.inclusionTree = TagTree.updateTree(prec.inclusionTree, prec.codeBlocksAcross,
									prec.codeBlocksDown);
						}
						if (prec.inclusionTree == null) {
							LogUtil.log(listener, 2, "No incltree created.");
						}

						if (prec.zeroBitPlaneTree == null) {
							prec.zeroBitPlaneTree = TagTree.buildTree(prec.codeBlocksAcross, prec.codeBlocksDown);
						} else {
							prec.zeroBitPlaneTree = TagTree.updateTree(prec.zeroBitPlaneTree, prec.codeBlocksAcross,
									prec.codeBlocksDown);
						}
						if (prec.zeroBitPlaneTree == null) {
							LogUtil.log(listener, 2, "No imsbtree created.");
						}

						for (cblkno = 0; cblkno < numCodeBlocks; ++cblkno) {
							cblk = prec.bufferBlocks[cblkno];
							int cblkxstart = tlprcxstart + (cblkno % prec.codeBlocksAcross) * (1 << cbwidthexp_);
							int cblkystart = tlprcystart + (cblkno / prec.codeBlocksAcross) * (1 << cbheightexp_);
							int cblkxend = cblkxstart + (1 << cbwidthexp_);
							int cblkyend = cblkystart + (1 << cbheightexp_);

							cblk.x0 = Math.max(cblkxstart, prec.x0);
							cblk.y0 = Math.max(cblkystart, prec.y0);
							cblk.x1 = Math.min(cblkxend, prec.x1);
							cblk.y1 = Math.min(cblkyend, prec.y1);

							if (!initBlockBuffer(cblk)) {
								return false;
							}
						}
					}
					// The counter advances once per band across resolutions and restarts at 0 for
					// each component.
					stepno++;
				}
				--levelno;
			}
		}
		return true;
	}

	/**
	 * Allocates the block's buffers only once, so a reused block keeps its data, layers and points
	 * from before. Both paths return true. The 100 layers and 100 points bound the layer and pass
	 * counts used by the truncation methods.
	 */
	static boolean initCodeBlock(CodeBlock cblk) {
		if (cblk.data == null) {
			cblk.data = new byte[16384];
			cblk.data[0] = 0;
			cblk.layers = new CodeBlockLayer[100];
			for (int i = 0; i < 100; ++i) {
				cblk.layers[i] = new CodeBlockLayer();
			}
			cblk.points = new RateInfo[100];
			for (int i = 0; i < 100; ++i) {
				cblk.points[i] = new RateInfo();
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Applies the same allocate-once rule to a CodeBlockBuffer: an 8192-byte data array with its
	 * capacity recorded, plus ten empty segments.
	 */
	static boolean initBlockBuffer(CodeBlockBuffer cblk) {
		if (cblk.data == null) {
			cblk.data = new byte[8192];
			cblk.capacity = 8192;
			cblk.segments = new SegmentData[10];
			for (int i = 0; i < 10; ++i)
				cblk.segments[i] = new SegmentData();
			cblk.segmentCount = 10;
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Computes the bytes needed for output at the reduced resolution. For each component it
	 * multiplies bytes per sample by the area of resolution reducedResCount - 1, so
	 * reducedResCount must be at least 1.
	 */
	static int computeEncodedSize(DecodeContext ctx) {
		int size = 0;
		int compno = 0;
		int bytesPerSample = 0;
		Resolution res = null;
		ImageComponent comp = null;
		TileComponent tilec = null;
		for (compno = 0; compno < ctx.imageInfo.numComps; compno++) {
			tilec = ctx.buffer.data.components[compno];
			comp = ctx.imageInfo.comps[compno];
			// Bytes per sample is the bit depth rounded up to whole bytes, with 3 widened to 4;
			// for example, 12 bits gives 2 and 20 bits gives 4.
			bytesPerSample = comp.bitDepth >> 3;
			if ((comp.bitDepth & 7) != 0)
				bytesPerSample++;
			if (bytesPerSample == 3)
				bytesPerSample = 4;
			res = tilec.resolutions[tilec.reducedResCount - 1];
			size += bytesPerSample * ((res.x1 - res.x0) * (res.y1 - res.y0));
		}

		return size;
	}

	/**
	 * Runs the forward sample pipeline for one tile. Only when ctx.tileState is 0 does it bind the
	 * tile, fill the result layout and run the DC shift, component transform, wavelet,
	 * quantization and layer formation. Otherwise it goes straight to code-block coding. Each step
	 * works in place on the component samples, so their order matters.
	 */
	static boolean decodeTile(DecodeContext ctx, int tile, byte[] data, int[] offset, int length,
			DecodeResult result) {
		int resno = 0;
		int tileSize = 0;
		ComponentParams comp = null;
		Resolution res = null;
		TileComponent tilec = null;

		if (ctx.tileState == 0) {
			ctx.tile = tile;
			ctx.tileParams = ctx.codingParams.tileParams[tile];

			// The result layout is taken from component 0: precinct grid size and exponents per
			// resolution, and one Sample per layer, pass and precinct. For example, 2 resolutions
			// with 1 and 4 precincts, 3 layers and 2 passes give 30 samples.
			if (result != null) {
				tileSize = 0;
				tilec = ctx.buffer.data.components[0];
				comp = ctx.tileParams.componentParams[0];

				for (resno = 0; resno < tilec.resCount; ++resno) {
					res = tilec.resolutions[resno];

					result.tiles[tile].widths[resno] = res.precinctsX;
					result.tiles[tile].heights[resno] = res.precinctsY;
					tileSize += res.precinctsX * res.precinctsY;

					result.tiles[tile].shiftX[resno] = comp.precinctExpX[resno];
					result.tiles[tile].shiftY[resno] = comp.precinctExpY[resno];
				}

				result.tiles[tile].samples = new Sample[result.layerCount * result.passCount * tileSize];
				for (resno = 0; resno < result.layerCount * result.passCount * tileSize; ++resno) {
					result.tiles[tile].samples[resno] = new Sample();
				}
			}

			if (!applyDcShift(ctx)) {
				return false;
			}

			if (!applyMct(ctx)) {
				return false;
			}

			if (!prepareWavelet(ctx)) {
				return false;
			}

			if (!setupQuantization(ctx)) {
				return false;
			}

			if (!decodeRateControlled(ctx, data, length, result)) {
				return false;
			}
		}

		// State 1 marks the final coding stage, after decodeRateControlled set it to 0 during
		// layer formation.
		if (result != null) {
			result.state = 1;
		}

		// The final coding uses all layers of the tile and passes 1 as the last argument, unlike
		// the trial calls in allocateRates.
		if (!decodeCodeBlocks(ctx, data, offset, length, result)) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the reverse pipeline for one tile: code-block decoding from data, component
	 * preparation, inverse wavelet, inverse component transform, then level shift and clamp. Any
	 * failing step stops the run with false. The offset starts at zero in a fresh array.
	 */
	static boolean decodeTileFull(DecodeContext ctx, byte[] data, int length, int tile, DecodeOptions opts,
			MessageListener listener) {
		ctx.tile = tile;
		ctx.tileParams = ctx.codingParams.tileParams[tile];

		if (!tier1Decode(ctx, data, new int[1], length, opts)) {
			return false;
		}
		if (!prepareComponents(ctx)) {
			return false;
		}
		if (!inverseWavelet(ctx)) {
			return false;
		}
		if (!inverseMct(ctx, listener)) {
			return false;
		}
		if (!levelShiftAndClamp(ctx)) {
			return false;
		}

		return true;
	}

	/**
	 * Writes every component into data one after another, each sample as 1, 2 or 4 bytes. It reads
	 * the area of resolution comp.levels row by row out of the tile-component buffer. Returns
	 * false if computeEncodedSize exceeds totalSize.
	 */
	static boolean packSamples(DecodeContext ctx, byte[] data, int totalSize) {
		int compno = 0;
		int adjust = 0;
		int bytesPerSample = 0;
		Resolution res = null;
		ImageComponent comp = null;
		TileComponent tilec = null;

		if (computeEncodedSize(ctx) > totalSize) {
			return false;
		}

		int offset = 0;
		for (compno = 0; compno < ctx.imageInfo.numComps; compno++) {
			tilec = ctx.buffer.data.components[compno];
			comp = ctx.imageInfo.comps[compno];
			bytesPerSample = comp.bitDepth >> 3;
			int bitDepth = comp.bitDepth & 7;
			res = tilec.resolutions[comp.levels];
			int width = res.x1 - res.x0;
			int height = res.y1 - res.y0;
			// stride skips the rest of each buffer row past the written width; for example, tile
			// width 64 and resolution width 32 skip 32 samples per row.
			int stride = (tilec.x1 - tilec.x0) - width;

			if (bitDepth != 0)
				bytesPerSample++;
			if (bytesPerSample == 3)
				bytesPerSample = 4;

			switch (bytesPerSample) {
			case 4:
				int writeIdx = offset;
				int readIdx = 0;
				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						// writeIdx carries on from the previous component, so components are
						// packed back to back.
						ByteUtil.writeInt(data, writeIdx, tilec.samples[readIdx++]);
						writeIdx += 4;
					}
					readIdx += stride;
				}
				offset = writeIdx;
				break;

			case 2:
				readIdx = 0;
				writeIdx = offset;
				if (comp.signed != 0) {
					for (int i = 0; i < height; i++) {
						for (int j = 0; j < width; j++) {
							ByteUtil.writeShort(data, writeIdx, tilec.samples[readIdx++]);
							writeIdx += 2;
						}
						readIdx += stride;
					}
				} else {
					for (int i = 0; i < height; i++) {
						for (int j = 0; j < width; j++) {
							ByteUtil.writeShort(data, writeIdx, tilec.samples[readIdx++]);
							writeIdx += 2;
						}
						readIdx += stride;
					}
				}
				offset = writeIdx;
				break;

			case 1:
				writeIdx = offset;

				readIdx = 0;

				if (comp.signed != 0) {
					int i, j;

					for (j = 0; j < height; j++) {
						for (i = 0; i < width; i++) {
							// The cast keeps only the low 8 bits of each sample.
							data[writeIdx++] = (byte) tilec.samples[readIdx++];
						}
						readIdx += stride;
					}
				} else {
					int i, j;

					for (j = 0; j < height; j++) {
						for (i = 0; i < width; i++) {
							data[writeIdx++] = (byte) tilec.samples[readIdx++];
						}
						readIdx += stride;
					}
				}

				offset = writeIdx;
				break;
			}
		}

		return true;
	}

	/**
	 * Drops the whole tile tree. Tag trees are reset, the code-block storage chosen by ctx.mode is
	 * released, and then the components and ctx.buffer.data are set to null. It returns quietly at
	 * the first null among ctx, buffer and data. initialize must run again before the next
	 * setupTile.
	 */
	static void freeTile(DecodeContext ctx) {
		Precinct prec = null;
		Subband band = null;
		Resolution res = null;
		TileComponent tilec = null;
		TileData tiledata = null;

		if (ctx == null) {
			return;
		}

		if (ctx.buffer == null) {
			return;
		}

		if ((tiledata = ctx.buffer.data) == null) {
			return;
		}

		for (int compno = 0; compno < tiledata.componentCount; compno++) {
			tilec = tiledata.components[compno];
			if (tilec.resolutions != null) {
				// All allocated resolutions up to resCap are walked, with three band slots each,
				// not only those the current tile uses.
				int numResolutions = tilec.resCap;
				for (int resno = 0; resno < numResolutions; resno++) {
					res = tilec.resolutions[resno];
					for (int bandno = 0; bandno < 3; bandno++) {
						band = res.subbands[bandno];
						if (band.precincts != null) {
							int numPrecincts = band.precinctCount;
							for (int precno = 0; precno < numPrecincts; ++precno) {
								prec = band.precincts[precno];
								TagTree.reset(prec.inclusionTree);
								prec.inclusionTree = null;
								TagTree.reset(prec.zeroBitPlaneTree);
								prec.zeroBitPlaneTree = null;

								if (ctx.mode != 0) {
									releaseFloatBlocks(prec);
								} else {
									releaseIntBlocks(prec);
								}
							}
							band.precincts = null;
						}
					}
				}
				tilec.resolutions = null;
			}

			if (tilec.samples != null) {
				tilec.samples = null;
			}
		}
		tiledata.components = null;
		ctx.buffer.data = null;
	}

	/**
	 * Runs the code-block decoder over the tile data and returns its success flag.
	 */
	static boolean tier1Decode(DecodeContext ctx, byte[] tileData, int[] offsetRef, int length, DecodeOptions opts) {
		CodeBlockCoder t1 = new CodeBlockCoder(ctx.imageInfo, ctx.codingParams);

		if (!t1.decode(ctx.tile, ctx.buffer.data, tileData, offsetRef, length, opts)) {
			return false;
		}
		return true;
	}

	/**
	 * Calls RateAllocator.allocate for each component with that component's parameters, stopping
	 * at the first failure.
	 */
	static boolean prepareComponents(DecodeContext ctx) {
		int compno = 0;
		TileData tiledata = ctx.buffer.data;

		RateAllocator dc = new RateAllocator();
		if (dc == null) {
			return false;
		}

		for (compno = 0; compno < tiledata.componentCount; compno++) {
			if (!dc.allocate(tiledata.components[compno], ctx.tileParams.componentParams[compno])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Transform 1 goes to LiftingWavelet.reconstruct and any other value to inverseIrreversible,
	 * both with the component's levels + 1 resolutions.
	 */
	static boolean inverseWavelet(DecodeContext ctx) {
		int compno = 0;
		TileComponent tilec = null;
		ComponentParams compp = null;
		ImageComponent img_comp = null;

		for (compno = 0; compno < ctx.buffer.data.componentCount; compno++) {
			tilec = ctx.buffer.data.components[compno];
			compp = ctx.tileParams.componentParams[compno];
			img_comp = ctx.imageInfo.comps[compno];

			if (compp.transform == 1) {
				if (!LiftingWavelet.reconstruct(tilec, img_comp.levels + 1)) {
					return false;
				}
			} else if (!LiftingWavelet.inverseIrreversible(tilec, img_comp.levels + 1)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Applies the inverse component transform over the first three components. Type 0 does
	 * nothing, and fewer than three components log a warning and succeed. Type 2 uses the tile's
	 * inverse matrix when one is present; otherwise transform 1 selects inverseRct and any other
	 * value selects inverseIctInt.
	 */
	static boolean inverseMct(DecodeContext ctx, MessageListener listener) {
		int compno = 0;
		int tx0 = 0;
		int ty0 = 0;
		int tx1 = 0;
		int ty1 = 0;
		int minn = 0;
		int max = 0;
		TileData tiledata = ctx.buffer.data;
		TileParams tileParams = ctx.tileParams;

		if (tileParams.mctType == 0) {
			return true;
		}

		tx0 = tiledata.components[0].x0;
		ty0 = tiledata.components[0].y0;
		tx1 = tiledata.components[0].x1;
		ty1 = tiledata.components[0].y1;
		// max is component 0's sample count, and the transforms process that many samples of each
		// component.
		max = (tx1 - tx0) * (ty1 - ty0);

		if (tiledata.componentCount < 3) {
			LogUtil.log(listener, 2, "Number of components ("
					+ tiledata.componentCount + ") is inconsistent with a MCT. Skip the MCT step.");
			return true;
		}

		// minn becomes the smallest sample count among the first three components. If any of them
		// is smaller than component 0's, the step fails with false.
		minn = (tiledata.components[0].x1 - tiledata.components[0].x0)
				* (tiledata.components[0].y1 - tiledata.components[0].y0);

		minn = ((tiledata.components[1].x1 - tiledata.components[1].x0)
				* (tiledata.components[1].y1 - tiledata.components[1].y0) < minn)
				? (tiledata.components[1].x1 - tiledata.components[1].x0)
						* (tiledata.components[1].y1 - tiledata.components[1].y0)
				: minn;
		minn = ((tiledata.components[2].x1 - tiledata.components[2].x0)
				* (tiledata.components[2].y1 - tiledata.components[2].y0) < minn)
				? (tiledata.components[2].x1 - tiledata.components[2].x0)
						* (tiledata.components[2].y1 - tiledata.components[2].y0)
				: minn;

		if (minn < max) {
			System.err.println("Tiles don't all have the same dimension. Skip the MCT step.\n");
			return false;
		}

		// A missing inverse matrix counts as success and leaves the samples untouched.
		if (tileParams.mctType == 2) {
			if (tileParams.inverseMatrix == null) {
				return true;
			}

			int[][] mctSamples = new int[tiledata.componentCount][];
			for (compno = 0; compno < tiledata.componentCount; compno++) {
				mctSamples[compno] = tiledata.components[compno].samples;
			}

			if (!WaveletTransform.matrixMultiplyVector(tileParams.inverseMatrix, max, mctSamples, tiledata.componentCount,
					ctx.imageInfo.comps[0].signed)) {
				return false;
			}

			return true;
		}

		if (tileParams.componentParams[0].transform == 1) {
			WaveletTransform.inverseRct(tiledata.components[0].samples, tiledata.components[1].samples,
					tiledata.components[2].samples, max);
		} else {
			WaveletTransform.inverseIctInt(tiledata.components[0].samples, tiledata.components[1].samples,
					tiledata.components[2].samples, max);
		}

		return true;
	}

	/**
	 * Adds back the DC shift and clamps each sample to the component's range, over the area of
	 * resolution comp.levels. Reversible components hold integers; the others hold float bits,
	 * which are rounded first.
	 */
	static boolean levelShiftAndClamp(DecodeContext ctx) {
		int compno = 0;
		int min = 0;
		int max = 0;
		int offset = 0;
		int height = 0;
		int width = 0;
		TileData tiledata = ctx.buffer.data;
		TileComponent tilec = null;
		ImageInfo image = ctx.imageInfo;
		ImageComponent comp = null;
		ComponentParams compp = null;
		Resolution res = null;

		for (compno = 0; compno < tiledata.componentCount; compno++) {
			tilec = tiledata.components[compno];
			compp = ctx.tileParams.componentParams[compno];
			comp = image.comps[compno];
			res = tilec.resolutions[comp.levels];
			width = res.x1 - res.x0;
			height = res.y1 - res.y0;
			int stride = (tilec.x1 - tilec.x0) - width;

			// Checks that height rows of width + stride samples fit in the buffer. The check runs
			// only when assertions are enabled.
			assert height == 0 || width + stride <= tilec.sampleCap / height;

			// A signed 8-bit component gives [-128, 127], and an unsigned one gives [0, 255].
			if (comp.signed != 0) {
				min = -(1 << (comp.bitDepth - 1));
				max = (1 << (comp.bitDepth - 1)) - 1;
			} else {
				min = 0;
				max = (1 << comp.bitDepth) - 1;
			}

			offset = 0;
			if (compp.transform == 1) {
				int i;
				int j;
				for (j = 0; j < height; j++) {
					for (i = 0; i < width; i++) {
						tilec.samples[offset] = MathUtil.clamp(tilec.samples[offset] + compp.dcShift, min, max);
						offset++;
					}
					offset += stride;
				}
			} else {
				float valueFloat;
				int i, j;

				for (j = 0; j < height; j++) {
					for (i = 0; i < width; i++) {
						// Sample ints are read as raw float bits. For example, a value of 127.6
						// rounds to 128, adding dcShift 128 gives 256, and that clamps to 255 for
						// unsigned 8-bit.
						valueFloat = Float.intBitsToFloat(tilec.samples[offset]);
						tilec.samples[offset] = MathUtil.clamp(Math.round(valueFloat) + compp.dcShift, min, max);
						offset++;
					}
					offset += stride;
				}
			}
		}
		return true;
	}

	/**
	 * Drops the CodeBlockBuffer storage of a precinct, and is used when ctx.mode is nonzero.
	 */
	static void releaseFloatBlocks(Precinct prec) {
		int cblkno = 0;

		if (prec.bufferBlocks != null) {
			for (cblkno = 0; cblkno < prec.bufferBlocks.length; ++cblkno) {

				CodeBlockBuffer cblk = prec.bufferBlocks[cblkno];
				if (cblk.data != null) {
					cblk.data = null;
				}

				if (cblk.segments != null) {
					cblk.segments = null;
				}
			}
			prec.bufferBlocks = null;
		}
	}

	/**
	 * Drops the CodeBlock storage of a precinct, and is used when ctx.mode is zero.
	 */
	static void releaseIntBlocks(Precinct prec) {
		int cblkno;

		if (prec.codeBlocks != null) {
			for (cblkno = 0; cblkno < prec.codeBlocks.length; ++cblkno) {
				CodeBlock cblk = prec.codeBlocks[cblkno];
				if (cblk.data != null) {
					cblk.data = null;
				}
				if (cblk.layers != null) {
					cblk.layers = null;
				}
				if (cblk.points != null) {
					cblk.points = null;
				}
			}
			prec.codeBlocks = null;
		}
	}

	/**
	 * Computes the bytes needed for the full tile. For each component it multiplies bytes per
	 * sample (bit depth rounded up to bytes, with 3 widened to 4) by the whole tile-component
	 * area. unpackSamples requires exactly this size.
	 */
	public static int computeSize(DecodeContext ctx) {
		int size = 0;
		int compno = 0;
		int bytesPerSample = 0;
		TileComponent tilec = null;
		ImageComponent comp = null;

		for (compno = 0; compno < ctx.imageInfo.numComps; compno++) {
			tilec = ctx.buffer.data.components[compno];
			comp = ctx.imageInfo.comps[compno];

			bytesPerSample = comp.bitDepth >> 3;
			if ((comp.bitDepth & 7) != 0)
				bytesPerSample++;
			if (bytesPerSample == 3)
				bytesPerSample = 4;

			size += bytesPerSample * ((tilec.x1 - tilec.x0) * (tilec.y1 - tilec.y0));
		}

		return size;
	}

	/**
	 * Subtracts each component's dcShift from every sample of the whole tile-component area. For
	 * irreversible components the result is also shifted left by 11 bits; for example, sample 200
	 * with dcShift 128 gives 72 << 11 = 147456.
	 */
	static boolean applyDcShift(DecodeContext ctx) {
		int compno = 0;
		int i = 0;
		int numSamples = 0;
		int offset = 0;
		TileData tiledata = ctx.buffer.data;
		TileComponent tilec = null;
		ComponentParams compp = null;

		for (compno = 0; compno < tiledata.componentCount; compno++) {
			tilec = tiledata.components[compno];
			compp = ctx.tileParams.componentParams[compno];

			offset = 0;
			numSamples = (tilec.x1 - tilec.x0) * (tilec.y1 - tilec.y0);

			if (compp.transform == 1) {
				for (i = 0; i < numSamples; i++) {
					tilec.samples[offset] -= compp.dcShift;
					offset++;
				}
			} else {
				// irreversible path works on fixed-point samples
				for (i = 0; i < numSamples; i++) {
					tilec.samples[offset] = (tilec.samples[offset] - compp.dcShift) << 11;
					offset++;
				}
			}
		}
		return true;
	}

	/**
	 * Applies the forward component transform. Type 0 leaves the samples alone, and type 2 applies
	 * the forward matrix when one is present. Otherwise forwardIct or forwardRct runs on
	 * components 0 to 2, so at least three components are required. n is component 0's sample
	 * count.
	 */
	static boolean applyMct(DecodeContext ctx) {
		TileData data = ctx.buffer.data;
		TileComponent comp0 = ctx.buffer.data.components[0];
		int n = (comp0.x1 - comp0.x0) * (comp0.y1 - comp0.y0);
		TileParams p = ctx.tileParams;

		if (ctx.tileParams.mctType == 0) {
			return true;
		}

		if (ctx.tileParams.mctType == 2) {
			if (ctx.tileParams.forwardMatrix == null) {
				return true;
			}

			int[][] mctSamples = new int[data.componentCount][];
			for (int compno = 0; compno < data.componentCount; compno++) {
				mctSamples[compno] = ctx.buffer.data.components[compno].samples;
			}

			if (!WaveletTransform.matrixMultiply(ctx.tileParams.forwardMatrix, n, mctSamples, data.componentCount,
					ctx.imageInfo.comps[0].signed)) {
				return false;
			}

			return true;
		}

		if (p.componentParams[0].transform == 0) {
			WaveletTransform.forwardIct(data.components[0].samples, data.components[1].samples, data.components[2].samples,
					n);
		} else {
			WaveletTransform.forwardRct(data.components[0].samples, data.components[1].samples,
					data.components[2].samples, n);
		}

		return true;
	}

	/**
	 * Transform 1 calls reverseTransform and transform 0 calls forwardIrreversible. Components
	 * with any other transform value are left as they are.
	 */
	static boolean prepareWavelet(DecodeContext ctx) {
		TileData tiledata = ctx.buffer.data;

		for (int compno = 0; compno < tiledata.componentCount; compno++) {
			TileComponent tilec = ctx.buffer.data.components[compno];
			ComponentParams compp = ctx.tileParams.componentParams[compno];

			if (compp.transform == 1) {
				if (!LiftingWavelet.reverseTransform(tilec)) {
					return false;
				}
			} else if (compp.transform == 0 && !LiftingWavelet.forwardIrreversible(tilec)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks the weights passed to RateAllocator. When mctType is 1 it uses the built-in norm
	 * tables (high for transform 0, low otherwise); otherwise it uses the tile's own weights.
	 */
	static boolean setupQuantization(DecodeContext ctx) {
		TileParams tileParams = ctx.tileParams;

		RateAllocator dc = new RateAllocator();
		if (dc == null) {
			return false;
		}

		double[] wmsedwt = null;
		if (tileParams.mctType == 1) {
			if (tileParams.componentParams[0].transform == 0) {
				wmsedwt = WaveletTransform.getNormsHigh();
			} else {
				wmsedwt = WaveletTransform.getNormsLow();
			}
		} else {
			wmsedwt = tileParams.weights;
		}

		if (!dc.allocate(ctx.buffer.data, tileParams, wmsedwt)) {
			return false;
		}

		return true;
	}

	/**
	 * Performs the final code-block coding of the tile with all its layers and returns
	 * CodeBlockCoder.decode's result unchanged.
	 */
	static boolean decodeCodeBlocks(DecodeContext ctx, byte[] data, int[] offset, int length, DecodeResult result) {
		if (!new CodeBlockCoder(ctx.imageInfo, ctx.codingParams).decode(ctx.tile, ctx.buffer.data,
				ctx.tileParams.numLayers, data, offset, length, result, ctx.maxLayers, ctx.guardBits, ctx.passMode,
				1)) {
			return false;
		}
		return true;
	}

	/**
	 * Forms the quality layers. With both rate control and layer truncation off, the fixed table
	 * of prepareLayers is used; otherwise allocateRates searches for thresholds. The offset array
	 * is local, so the trial coding in allocateRates starts at 0 and does not move the caller's
	 * offset.
	 */
	static boolean decodeRateControlled(DecodeContext ctx, byte[] tileData, int length, DecodeResult result) {
		CodingParameters cp = ctx.codingParams;
		int[] offset = new int[1];

		if (result != null) {
			result.state = 0;
		}

		if ((cp.rateControl.rateControl == 0)
				&& (cp.rateControl.layerTruncation == 0)) {
			prepareLayers(ctx);
		} else {
			if (!allocateRates(ctx, tileData, offset, length, result)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads a flat byte array back into the component sample buffers, one component after another,
	 * each sample from 1, 2 or 4 bytes. totalSize must equal computeSize exactly, or nothing is
	 * read.
	 */
	static boolean unpackSamples(DecodeContext ctx, byte[] data, int totalSize) {
		int compno = 0;
		int adjust = 0;
		int bytesPerSample = 0;
		int numSamples = 0;
		TileComponent tilec = null;
		ImageComponent comp = null;

		if (computeSize(ctx) != totalSize) {
			return false;
		}

		int offset = 0;
		for (compno = 0; compno < ctx.imageInfo.numComps; compno++) {
			tilec = ctx.buffer.data.components[compno];
			comp = ctx.imageInfo.comps[compno];
			bytesPerSample = comp.bitDepth >> 3;
			adjust = comp.bitDepth & 7;
			numSamples = (tilec.x1 - tilec.x0) * (tilec.y1 - tilec.y0);

			if (adjust != 0)
				bytesPerSample++;
			if (bytesPerSample == 3)
				bytesPerSample = 4;

			switch (bytesPerSample) {
			case 1:
				int readIdx = offset;
				int writeIdx = 0;

				if (comp.signed != 0) {
					int i;

					for (i = 0; i < numSamples; i++) {
						// Signed bytes are sign-extended and unsigned ones are masked; for
						// example, byte 0xF0 gives -16 signed and 240 unsigned.
						tilec.samples[writeIdx++] = data[readIdx++];
					}
				} else {
					int i;

					for (i = 0; i < numSamples; i++) {
						tilec.samples[writeIdx++] = data[readIdx++] & 0xff;
					}
				}

				offset = readIdx;
				break;
			case 2:
				writeIdx = 0;
				readIdx = offset;
				int i;
				if (comp.signed != 0) {
					for (i = 0; i < numSamples; i++) {
						tilec.samples[writeIdx++] = ByteUtil.readShort(data, readIdx);
						readIdx += 2;
					}
				} else {
					for (i = 0; i < numSamples; i++) {
						// Masking to 16 bits keeps unsigned values non-negative.
						tilec.samples[writeIdx++] = ByteUtil.readShort(data, readIdx) & 0xffff;
						readIdx += 2;
					}
				}
				offset = readIdx;
				break;

			case 4:
				writeIdx = 0;
				readIdx = offset;
				for (i = 0; i < numSamples; i++) {
					tilec.samples[writeIdx++] = ByteUtil.readInt(data, readIdx);
					readIdx += 4;
				}

				offset = readIdx;
				break;
			}
		}

		return true;
	}
}
