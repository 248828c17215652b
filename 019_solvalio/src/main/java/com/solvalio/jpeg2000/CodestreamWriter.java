package com.solvalio.jpeg2000;

import com.solvalio.jp2.LogUtil;
import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * The codestream encoder the JP2 writer hands the jp2c box to, the counterpart of
 * {@link CodestreamDecoder}: it codes the image losslessly (reversible 5-3 wavelet, the reversible
 * component transform for three components, one quality layer) and writes the main header, one
 * tile-part per tile and the end marker. The tiles go through the tile coder's encoding path.
 */
public class CodestreamWriter {

	private final CodingParameters cp = new CodingParameters();
	private ImageInfo image;

	/**
	 * Takes the coding parameters of the header (a zero field keeps the default: the whole image in
	 * one tile, up to five decomposition levels, 64 x 64 code-blocks, one layer, LRCP, two guard
	 * bits, the component transform for three components of one sampling) and the image's
	 * components.
	 */
	public void setup(CodestreamHeader params, ImageInfo img, MessageListener listener) {
		image = img;
		int width = img.x1 - img.x0;
		int height = img.y1 - img.y0;
		cp.tx0 = params.tileX0;
		cp.ty0 = params.tileY0;
		cp.tdx = params.tileWidth > 0 ? params.tileWidth : img.x1 - cp.tx0;
		cp.tdy = params.tileHeight > 0 ? params.tileHeight : img.y1 - cp.ty0;
		cp.numTilesX = MathUtil.ceilDiv(img.x1 - cp.tx0, cp.tdx);
		cp.numTilesY = MathUtil.ceilDiv(img.y1 - cp.ty0, cp.tdy);
		cp.numComponents = img.numComps;
		cp.listener = listener;
		// Allocation by slope with no layer rate: every pass of every code-block goes in.
		cp.rateControl.rateControl = 1;
		cp.rateControl.guardBits = params.guardBits > 0 ? params.guardBits : 2;

		int levels = params.decompLevels > 0 ? params.decompLevels : 5;
		int smallest = Math.min(Math.min(width, height), Math.min(cp.tdx, cp.tdy));
		while (levels > 0 && smallest >> levels == 0) {
			levels--;
		}
		int cbw = params.codeBlockWidth > 0 ? MathUtil.floorLog2(params.codeBlockWidth) : 6;
		int cbh = params.codeBlockHeight > 0 ? MathUtil.floorLog2(params.codeBlockHeight) : 6;
		boolean mct = img.numComps >= 3 && img.comps[0].dx == img.comps[1].dx
				&& img.comps[0].dx == img.comps[2].dx && img.comps[0].dy == img.comps[1].dy
				&& img.comps[0].dy == img.comps[2].dy;

		cp.tileParams = new TileParams[cp.numTilesX * cp.numTilesY];
		for (int tile = 0; tile < cp.tileParams.length; tile++) {
			TileParams tcp = new TileParams();
			tcp.progressionOrder = params.progressionOrder;
			tcp.numLayers = params.layers > 0 ? params.layers : 1;
			tcp.mctType = mct ? 1 : 0;
			tcp.componentParams = new ComponentParams[img.numComps];
			for (int compno = 0; compno < img.numComps; compno++) {
				ComponentParams tccp = new ComponentParams();
				ImageComponent comp = img.comps[compno];
				tccp.numResolutions = levels + 1;
				tccp.cbWidthExp = cbw;
				tccp.cbHeightExp = cbh;
				tccp.transform = 1;
				tccp.quantStyle = 0;
				tccp.guardBits = cp.rateControl.guardBits;
				tccp.dcShift = comp.signed != 0 ? 0 : 1 << (comp.bitDepth - 1);
				for (int r = 0; r < tccp.numResolutions; r++) {
					tccp.precinctExpX[r] = 15;
					tccp.precinctExpY[r] = 15;
				}
				tccp.quantSteps = new QuantStep[3 * levels + 1];
				for (int b = 0; b < tccp.quantSteps.length; b++) {
					tccp.quantSteps[b] = new QuantStep();
					int orientation = b == 0 ? 0 : (b - 1) % 3 + 1;
					tccp.quantSteps[b].exponent = comp.bitDepth + LiftingWavelet.bandOrientation(orientation);
				}
				tcp.componentParams[compno] = tccp;
			}
			cp.tileParams[tile] = tcp;
		}
	}

	/**
	 * Writes the main header: SOC, SIZ, COD and QCD.
	 */
	public boolean start(SeekableOutput out, ImageInfo img, MessageListener listener) throws IOException {
		if (image == null) {
			LogUtil.log(listener, 1, "The codestream encoder was not set up");
			return false;
		}
		int numComps = image.numComps;
		byte[] siz = new byte[2 + 38 + 3 * numComps];
		ByteUtil.writeShort(siz, 0, CodestreamDecoder.SIZ);
		ByteUtil.writeShort(siz, 2, 38 + 3 * numComps);
		ByteUtil.writeShort(siz, 4, 0);
		ByteUtil.writeInt(siz, 6, image.x1);
		ByteUtil.writeInt(siz, 10, image.y1);
		ByteUtil.writeInt(siz, 14, image.x0);
		ByteUtil.writeInt(siz, 18, image.y0);
		ByteUtil.writeInt(siz, 22, cp.tdx);
		ByteUtil.writeInt(siz, 26, cp.tdy);
		ByteUtil.writeInt(siz, 30, cp.tx0);
		ByteUtil.writeInt(siz, 34, cp.ty0);
		ByteUtil.writeShort(siz, 38, numComps);
		for (int i = 0; i < numComps; i++) {
			ImageComponent comp = image.comps[i];
			siz[40 + 3 * i] = (byte) ((comp.bitDepth - 1) | (comp.signed << 7));
			siz[41 + 3 * i] = (byte) comp.dx;
			siz[42 + 3 * i] = (byte) comp.dy;
		}

		TileParams tcp = cp.tileParams[0];
		ComponentParams tccp = tcp.componentParams[0];
		byte[] cod = new byte[14];
		ByteUtil.writeShort(cod, 0, CodestreamDecoder.COD);
		ByteUtil.writeShort(cod, 2, 12);
		cod[4] = (byte) tcp.codingStyle;
		cod[5] = (byte) tcp.progressionOrder;
		ByteUtil.writeShort(cod, 6, tcp.numLayers);
		cod[8] = (byte) tcp.mctType;
		cod[9] = (byte) (tccp.numResolutions - 1);
		cod[10] = (byte) (tccp.cbWidthExp - 2);
		cod[11] = (byte) (tccp.cbHeightExp - 2);
		cod[12] = (byte) tccp.blockStyle;
		cod[13] = (byte) tccp.transform;

		out.write(new byte[] { (byte) 0xff, 0x4f }, 0, 2);
		out.write(siz, 0, siz.length);
		out.write(cod, 0, cod.length);
		// Components of another bit depth get their own quantization (QCC).
		for (int compno = 0; compno < numComps; compno++) {
			if (compno > 0 && image.comps[compno].bitDepth == image.comps[0].bitDepth) {
				continue;
			}
			ComponentParams c = tcp.componentParams[compno];
			int compBytes = compno == 0 ? 0 : numComps < 257 ? 1 : 2;
			byte[] qcd = new byte[5 + compBytes + c.quantSteps.length];
			ByteUtil.writeShort(qcd, 0, compno == 0 ? CodestreamDecoder.QCD : CodestreamDecoder.QCC);
			ByteUtil.writeShort(qcd, 2, qcd.length - 2);
			if (compBytes == 1) {
				qcd[4] = (byte) compno;
			} else if (compBytes == 2) {
				ByteUtil.writeShort(qcd, 4, compno);
			}
			qcd[4 + compBytes] = (byte) (c.guardBits << 5);
			for (int b = 0; b < c.quantSteps.length; b++) {
				qcd[5 + compBytes + b] = (byte) (c.quantSteps[b].exponent << 3);
			}
			out.write(qcd, 0, qcd.length);
		}
		return true;
	}

	/**
	 * Codes each tile from the image's component samples and writes it as one tile-part.
	 */
	public boolean encode(SeekableOutput out, MessageListener listener) throws IOException {
		for (int tile = 0; tile < cp.tileParams.length; tile++) {
			DecodeContext ctx = TileCodec.createContext(false);
			TileCodec.initialize(ctx, image, cp);
			if (!TileCodec.setupTile(ctx, tile)) {
				LogUtil.log(listener, 1, "Cannot set up tile " + tile);
				return false;
			}
			TileData tiledata = ctx.buffer.data;
			int size = 0;
			for (int compno = 0; compno < tiledata.componentCount; compno++) {
				TileComponent tilec = tiledata.components[compno];
				ImageComponent comp = image.comps[compno];
				int cx0 = MathUtil.ceilDiv(image.x0, comp.dx);
				int cy0 = MathUtil.ceilDiv(image.y0, comp.dy);
				int tw = tilec.x1 - tilec.x0;
				for (int y = tilec.y0; y < tilec.y1; y++) {
					System.arraycopy(comp.data, (y - cy0) * comp.width + tilec.x0 - cx0, tilec.samples,
							(y - tilec.y0) * tw, tw);
				}
				size += tw * (tilec.y1 - tilec.y0) * ((comp.bitDepth + 7) / 8) + 64;
			}
			byte[] data = new byte[2 * size + 1024];
			int[] written = new int[1];
			if (!TileCodec.decodeTile(ctx, tile, data, written, data.length, null)) {
				LogUtil.log(listener, 1, "Cannot encode tile " + tile);
				return false;
			}
			byte[] sot = new byte[14];
			ByteUtil.writeShort(sot, 0, CodestreamDecoder.SOT);
			ByteUtil.writeShort(sot, 2, 10);
			ByteUtil.writeShort(sot, 4, tile);
			ByteUtil.writeInt(sot, 6, 14 + written[0]);
			sot[10] = 0;
			sot[11] = 1;
			ByteUtil.writeShort(sot, 12, CodestreamDecoder.SOD);
			out.write(sot, 0, sot.length);
			out.write(data, 0, written[0]);
			TileCodec.release(ctx);
		}
		return true;
	}

	/**
	 * Ends the codestream with EOC.
	 */
	public boolean finish(SeekableOutput out, MessageListener listener) throws IOException {
		out.write(new byte[] { (byte) 0xff, (byte) 0xd9 }, 0, 2);
		return true;
	}
}
