package com.solvalio.jp2;

import com.solvalio.jpeg2000.BlockDecoder;
import com.solvalio.jpeg2000.ByteUtil;
import com.solvalio.jpeg2000.CodestreamHeader;
import com.solvalio.jpeg2000.DecodeParameters;
import com.solvalio.jpeg2000.EncodeCallback;
import com.solvalio.jpeg2000.ImageComponent;
import com.solvalio.jpeg2000.ImageInfo;
import com.solvalio.jpeg2000.SeekableInput;
import com.solvalio.jpeg2000.SeekableOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Jp2Codec implements EncodeCallback, BlockDecoder {

	private static final int bufferSize = 1024;

	/**
	 * BOX type fields
	 */
	private static final int signatureBoxType = 1783636000/* 0x6A502020 */;
	private static final int fileTypeBoxType = 1718909296/* 0x66747970 */;
	private static final int headerBoxType = 1785737832/* 0x6A703268 */;
	private static final int imageHeaderBoxType = 1768449138/* 0x69686472 */;
	private static final int colourBoxType = 1668246642/* 0x636F6C72 */;
	private static final int codestreamBoxType = 1785737827/* 0x6A703263 */;
	private static final int paletteBoxType = 1885564018/* 0x70636C72 */;
	private static final int componentMappingBoxType = 1668112752/* 0x636D6170 */;
	private static final int channelDefinitionBoxType = 1667523942/* 0x63646566 */;
	private static final int bitsPerComponentBoxType = 1651532643/* 0x62706363 */;

	/**
	 * Define the Brand
	 */
	private static final int jp2BrandValue = 1785737760/* 0x6A703220 */;

	/**
	 * Decompression Steps
	 */
	private static final int flagNone = 0;
	private static final int flagSignatureRead = 1;
	private static final int flagFileTypeRead = 2;
	private static final int flagHeaderRead = 4;
	private static final int flagCodestreamPlaced = 8;

	/**
	 * All bits set except the sign bit
	 */
	private static final int allBitsMask = ~(1 << 31);

	private static final int noneValue = 0;

	private static final int maxIntValue = 2147483647;

	/**
	 * 
	 * 
	 * The boxHandlers array is being used to capture the “recognized” boxes
	 * which will be processed at every readBoxes step. Each array element
	 * consists of a class instance which will process the read box.
	 * 
	 *
	 */
	BoxHandler topLevelBoxHandlers[] = new BoxHandler[] { new BoxHandler(signatureBoxType) { // jp2 signature box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseSignatureBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(fileTypeBoxType) { // ftyp box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseFileTypeBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(headerBoxType) { // jp2h box.
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseHeaderBox(yc1, buffer, pos, boxSize, cb1);
			}
		} };

	// Handler function for the header handler box
	// type
	static BoxHandler headerBoxHandlers[] = new BoxHandler[] { new BoxHandler(imageHeaderBoxType) { // image header box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseImageHeaderBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(colourBoxType) { // colour specification box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseColourBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(bitsPerComponentBoxType) { // bpc box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseBitsPerComponentBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(paletteBoxType) { // pallette box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parsePaletteBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(componentMappingBoxType) { // component mapping box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseComponentMappingBox(yc1, buffer, pos, boxSize, cb1);
			}
		}, new BoxHandler(channelDefinitionBoxType) { // channel definition box
			@Override
			boolean parse(Jp2State yc1, byte buffer[], int pos, int boxSize, MessageListener cb1) {
				return parseChannelDefinitionBox(yc1, buffer, pos, boxSize, cb1);
			}
		} };

	/**
	 * ProcessStep classes to handle steps in the process of encoding or
	 * decoding a jp2 file.
	 * 
	 *
	 */
	ProcessStep fileTypeWriteStep = new ProcessStep() {

		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return writeFileTypeBox((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep codestreamHeaderWriteStep = new ProcessStep() {

		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return writeCodestreamBoxHeader((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep signatureWriteStep = new ProcessStep() {

		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return writeSignatureBox((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep headerWriteStep = new ProcessStep() {
		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return writeHeaderBox((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep readBoxesStep = new ProcessStep() {
		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return readBoxes((Jp2State) state, (SeekableInput) target, listener);
		}
	};

	ProcessStep boxStartReadStep = new ProcessStep() {
		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return readBoxStart((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep prefixSkipStep = new ProcessStep() {
		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return readExtendedPrefix((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	ProcessStep validityCheckStep = new ProcessStep() {
		@Override
		public boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException {
			return isReadyToWrite((Jp2State) state, (SeekableOutput) target, listener);
		}
	};

	@Override
	public boolean startCompress(Object state, SeekableOutput seekImage, ImageInfo imgInf, MessageListener msgListener)
			throws IOException {
		return writeJp2((Jp2State) state, seekImage, imgInf, msgListener);
	}

	@Override
	public boolean encode(Object state, SeekableOutput seekImage, MessageListener msgListener) throws IOException {
		return writeCodestream((Jp2State) state, seekImage, msgListener);
	}

	@Override
	public boolean writeTile(Object state, int tileIndex, byte src[], int srcOffset, SeekableOutput seekImage,
			MessageListener msgListener) throws IOException {
		return writeBytes((Jp2State) state, tileIndex, src, srcOffset, seekImage, msgListener);
	}

	@Override
	public boolean endCompress(Object state, SeekableOutput seekImage, MessageListener msgListener) throws IOException {
		return writeBoxes((Jp2State) state, seekImage, msgListener);
	}

	@Override
	public void setupEncoder(Object state, CodestreamHeader rasterSrc, ImageInfo imgInf, MessageListener msgListener) {
		prepareEncode((Jp2State) state, rasterSrc, imgInf, msgListener);
	}

	@Override
	public boolean readHeader(SeekableInput themsgListener, Object stateObj, ImageInfo imginf[], MessageListener imgInf1)
			throws IOException {
		return readImage(themsgListener, (Jp2State) stateObj, imginf, imgInf1);
	}

	@Override
	public boolean decode(Object state, SeekableInput src, ImageInfo imgInf, MessageListener msgListener) throws IOException {
		return decodeCodestream((Jp2State) state, src, imgInf, msgListener);
	}

	@Override
	public int getBitsPerComponent(Object state) {
		return getBitDepth((Jp2State) state);
	}

	@Override
	public boolean readTileHeader(Object state, int compIdx[], int xResStart[], int yResStart[], int xRemStart[],
			int yRemStart[], int xEndPos[], int yEndPos[], boolean isCompSigned[], SeekableInput src,
			MessageListener msgListener) throws IOException {
		return readTileComponents((Jp2State) state, compIdx, xResStart, yResStart, xRemStart, yRemStart, xEndPos,
				yEndPos, isCompSigned, src, msgListener);
	}

	@Override
	public boolean decodeTile(Object state, int tileIdx, byte dst[], int dstOffset, SeekableInput src,
			MessageListener msgListener) throws IOException {
		return readBytes((Jp2State) state, tileIdx, dst, dstOffset, src, msgListener);
	}

	@Override
	public boolean endDecompress(Object state, SeekableInput src, MessageListener msgListener) throws IOException {
		return readHeaderBoxes((Jp2State) state, src, msgListener);
	}

	@Override
	public void setupDecoder(Object state, DecodeParameters settings) {
		applyCodestreamSettings((Jp2State) state, settings);
	}

	@Override
	public boolean setDecodeArea(Object state, ImageInfo imgInf, int cOff, int rOff, int cEnd, int rEnd,
			MessageListener msgListener) {
		return decodeRegion((Jp2State) state, imgInf, cOff, cEnd, rOff, rEnd, msgListener);
	}

	@Override
	public boolean getDecodedTile(Object state, SeekableInput src, ImageInfo imgInf, MessageListener msgListener,
			int decodeResolutionLevel) throws IOException {
		return decodeCodestreamRegion((Jp2State) state, src, imgInf, msgListener, decodeResolutionLevel);
	}

	@Override
	public boolean setTile(Object state, int n, MessageListener msgListener) {
		return setTileIndex((Jp2State) state, n, msgListener);
	}

	@Override
	public int getColourSpace(Object state) {
		return colourSpaceCode((Jp2State) state);
	}

	/**
	 * Read a box header from a given stream
	 * 
	 *
	 * Elements :
	 * 
	 * a) Size of the box (4 bytes), including the box header
	 * 
	 * b) Unique type of the box (4 bytes)
	 * 
	 * c) Box extension maybe applicable (JP2 supports the extension that allows
	 * boxes with lengths larger than 2^32 bytes)
	 */

	boolean readBoxHeader(BoxHeader boxHeader, int bytesRead[], SeekableInput src, MessageListener cb) throws IOException {
		byte buffer[] = new byte[8];
		int len;

		assert (src != null);
		assert (boxHeader != null);
		assert (bytesRead != null);
		assert (cb != null);

		/**
		 * reading the first 8 bytes indicates box length and box type
		 */
		len = src.read(buffer, 0, 8);
		bytesRead[0] = len;
		if (len != 8) // At least eight bytes should be available to read.
			return false;

		// Mapping of receieved box length
		boxHeader.length = ByteUtil.readInt(buffer, 0);
		boxHeader.boxType = ByteUtil.readInt(buffer, 4);

		if (boxHeader.length == 0) // if length of data bytes is zero, all
									// bytes up to termination is box data
			return (true);

		if (boxHeader.length == 1) { // Read Extended Length Indicator
			/**
			 * Box Extension
			 */
			len = src.read(buffer, 0, 8);
			if (len != 8) { // At least eight bytes should be available to read.
				if (len > 0)
					bytesRead[0] += len;
				return false;
			}
			bytesRead[0] = 16; // total number of bytes read

			if (ByteUtil.readInt(buffer, 0) != 0) { // checking if higher 32 bits are
													// non-zero
				LogUtil.log(cb, 1, "Cannot handle box sizes higher than 2^32\n");
				return false;
			}
			boxHeader.length = ByteUtil.readInt(buffer, 4); // get lower 32 bits of data
		}

		return true;

	}

	/**
	 * Reading the image header box data.
	 * 
	 */
	static boolean parseImageHeaderBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		int offset;
		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		offset = bOff;

		if (bLen != 14) { // IHDR box is 14 bytes
			LogUtil.log(cb, 1, "Bad image header box (bad size)\n");
			return (false);
		}

		/**
		 * Reading the IHDR box The box is redefined as follows:
		 * 
		 * Height – h (4 bytes) Width – w (4 bytes) Number of components –
		 * nComp (2 bytes)
		 * Bits per component – bpc (1 byte) Compression type – c (1 byte)
		 * Colourspace Unknown – UnkC (1 byte) Intellectual property – IPR (1
		 * byte)
		 */

		yc.height = ByteUtil.readInt(boxData, offset); // reading height
		offset += 4;

		yc.width = ByteUtil.readInt(boxData, offset);
		offset += 4;

		yc.numComponents = ByteUtil.readShort(boxData, offset);
		offset += 2;
		yc.componentInfos = new ComponentInfo[yc.numComponents]; // Number of components
		for (int i = 0; i < yc.numComponents; i++)
			yc.componentInfos[i] = new ComponentInfo();

		yc.bpc = (ByteUtil.readByte(boxData, offset));
		offset++; // bits per component

		yc.compressionType = ByteUtil.readByte(boxData, offset);
		offset++; // Compression Type
		if (yc.compressionType != 7) {
			/**
			 * If c doesn't have the value 7, the file is not a conforming JP2
			 * file
			 * But the file is still processed by the decoder
			 */
			LogUtil.log(
					cb,
					4,
					"JP2 IHDR box: compression type indicate that the file is not a conforming JP2 file ("
							+ yc.compressionType + ") \n");
		}
		yc.unknownColourSpace = ByteUtil.readByte(boxData, offset);
		offset++; // Unknown Colour Space
		yc.ipr = ByteUtil.readByte(boxData, offset);
		offset++; // Intellectual Proprietary

		return (true);
	}

	/**
	 * Build the image header box for writing
	 * 
	 * Height (h)
	 * Width (w)
	 * Number of components (nC)
	 * Bits per component (BPC)
	 * Compression type (C)
	 * Colourspace Unknown (UnkC)
	 * Intellectual property (IPR)
	 */
	byte[] buildImageHeaderBox(Jp2State yc, int bLen[]) {
		int offset;

		assert (yc != null);
		assert (bLen != null);

		/**
		 * Building the box
		 * First DWORD is length of data
		 * Second DWORD is box type
		 * Calculating required size
		 */
		// 8 bytes for header box (size + boxType)
		// 4 bytes each for height and width
		// 2 bytes for nC
		// 1 byte for BPC
		// 1 byte for compression type
		// 1 byte for colour space
		// 1 byte for intellectual property
		byte buffer[] = new byte[8 + 4 + 4 + 2 + 1 + 1 + 1 + 1];
		offset = 0;

		ByteUtil.writeInt(buffer, offset, buffer.length); // total size
		offset += 4;

		ByteUtil.writeInt(buffer, offset, imageHeaderBoxType); // IHDR
																// Box
		offset += 4;

		ByteUtil.writeInt(buffer, offset, yc.height);
		offset += 4; // Height
		ByteUtil.writeInt(buffer, offset, yc.width);
		offset += 4; // Width

		ByteUtil.writeShort(buffer, offset, yc.numComponents);
		offset += 2; // Number of bands

		ByteUtil.writeByte(buffer, offset, yc.bpc);
		offset++; // Bits per component

		ByteUtil.writeByte(buffer, offset, yc.compressionType);
		offset++; // Compression type

		ByteUtil.writeByte(buffer, offset, yc.unknownColourSpace);
		offset++; // colour space unknown

		ByteUtil.writeByte(buffer, offset, yc.ipr);
		offset++; // intellectual property

		bLen[0] = buffer.length; // set the data length

		// return buffer(box).
		return buffer;
	}

	byte[] buildBitsPerComponentBox(Jp2State yc, int bLen[]) {
		int offset;
		byte buffer[];

		assert (yc != null);
		assert (bLen != null);

		/*
		 * Build the box
		 * First DWORD is length of data
		 * Second DWORD is box type
		 * Calculating required size
		 */
		// 8 bytes for header box (size + boxType)
		// 1 byte for each channel
		buffer = new byte[8 + 1 * (yc.numComponents)];
		offset = 0;

		ByteUtil.writeInt(buffer, offset, buffer.length); // Total size
		offset += 4;

		ByteUtil.writeInt(buffer, offset, bitsPerComponentBoxType); // Type of the
																	// BPCC box
		offset += 4;

		for (int i = 0; i < yc.numComponents; i++) // Bits per component
		{
			ByteUtil.writeByte(buffer, offset, yc.componentInfos[i].bpcc);
			offset++;
		}

		bLen[0] = buffer.length; // Set the data length

		return (buffer); // return the buffer.
	}

	static boolean parseBitsPerComponentBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		int offset;

		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		if (yc.bpc != 0xff) {
			LogUtil.log(cb, 2, "A BPCC header box is available although BPC given by the IHDR box ("
					+ yc.bpc + ") indicate components bit depth is constant\n");
		}

		if (yc.componentInfos == null || yc.componentInfos.length != yc.numComponents) {
			LogUtil.log(cb, 1, "Need to read an IHDR box before the BPCC box.\n");
			return (false);
		}

		if (bLen != (yc.numComponents)) { // No of bytes to read
			LogUtil.log(cb, 1, "Bad BPCC header box (bad size)\n");
			return (false);
		}

		offset = bOff;

		for (int i = 0; i < (yc.numComponents); i++) {
			yc.componentInfos[i].bpcc = ByteUtil.readByte(boxData, offset);
			offset++;
		}

		return (true);
	}

	/**
	 * Build the colour specification box
	 * 
	 * COLR box sits inside the ‘jp2h’ header box and is defined as follows:
	 * 
	 * Specification method.
	 * Precedence
	 * Colour Space Approximation
	 * If method is 1, EnumCS (4 bytes) follows
	 * If method is 2, PROFILE (arbitrary length) follows
	 * 
	 */
	byte[] buildColourBox(Jp2State yc, int bLen[]) {
		int offset;
		int num = 11;

		assert (yc != null);
		assert (bLen != null);

		/**
		 * Builds the box
		 * First DWORD is length of data, second DWORD is box type
		 * Calculating required size
		 */
		// 8 bytes for header box (size + boxType)
		// 1 byte for specification method
		// 1 byte for Precedence
		// 1 byte for Colour Space Approximation

		assert (yc.colourMethod == 1 || yc.colourMethod == 2);

		switch (yc.colourMethod) {
		// 4 byte for enum cs colour space
		case 1:
			num += 4;
			break;

		// Raw ICC profile
		case 2:
			assert (yc.colour.iccProfile != null); // Must have a
													// profile to write.
			num += yc.colour.iccProfile.length;
			break;

		// An invalid specification method.
		default:
			return null;
		}

		byte buffer[] = new byte[num];

		/**
		 * Build the header
		 */
		offset = 0;

		ByteUtil.writeInt(buffer, offset, buffer.length); // Total size
		offset += 4;

		ByteUtil.writeInt(buffer, offset, colourBoxType); // Type COLR
		offset += 4;

		ByteUtil.writeByte(buffer, offset, yc.colourMethod);
		offset++; // Add specification method
		ByteUtil.writeByte(buffer, offset, yc.precedence);
		offset++; // Add the Precedence
		ByteUtil.writeByte(buffer, offset, yc.approximation);
		offset++; // Add colour space Approximation

		switch (yc.colourMethod) {
		// 4 byte for enum cs colour space
		case 1:
			ByteUtil.writeInt(buffer, offset, yc.enumColourSpace);
			break;

		// Raw ICC profile
		case 2:
			System.arraycopy(yc.colour.iccProfile, 0, buffer, offset, yc.colour.iccProfile.length);
			break;
		}

		bLen[0] = buffer.length;

		return buffer;
	}

	static boolean validateChannelMapping(ImageInfo imgInf, ColourBoxes colourBoxes, MessageListener cb) {
		ChannelDescription chnDefs[];
		short i;
		PaletteEntry palDesc[];
		short palComp;

		if (colourBoxes.channelDefinitions != null) {
			chnDefs = colourBoxes.channelDefinitions.descriptions;
			for (i = 0; i < chnDefs.length; i++) {
				/**
				 * Validating the mapping to the decoded image
				 */
				if (chnDefs[i].channel < 0 || chnDefs[i].channel >= imgInf.numComps) {
					LogUtil.log(cb, 1, "Invalid component index " + chnDefs[i].channel + " (>= "
							+ imgInf.numComps + ").\n");
					return false;
				}
				if (chnDefs[i].association > 0 && chnDefs[i].association - 1 >= imgInf.numComps) {
					LogUtil.log(cb, 1, "Invalid component index " + (chnDefs[i].association - 1) + " (>= "
							+ imgInf.numComps + ").\n");
					return false;
				}
			}
		}

		/**
		 * Validating the component mapping of the palette
		 */
		if (colourBoxes.palette != null && colourBoxes.palette.mapping != null) {
			boolean valid = true;
			boolean used[];

			palComp = colourBoxes.palette.numColumns;
			palDesc = colourBoxes.palette.mapping;

			for (i = 0; i < palComp; i++) {
				if (palDesc[i].component < 0 || palDesc[i].component >= imgInf.numComps) {
					LogUtil.log(cb, 1, "Invalid component index " + palDesc[i].component + " (>= "
							+ imgInf.numComps + ").\n");
					valid = false;
				}
			}

			used = new boolean[palComp];
			for (i = 0; i < palComp; i++) {
				short pcol = palDesc[i].paletteColumn;

				assert (palDesc[i].mappingType == 0 || palDesc[i].mappingType == 1);

				if (pcol < 0 || pcol >= palComp) {
					LogUtil.log(cb, 1, "Invalid component/palette index for direct mapping " + pcol + ".\n");
					valid = false;
				} else if (used[pcol] && palDesc[i].mappingType == 1) {
					LogUtil.log(cb, 1, "Component " + pcol + " is mapped twice.\n");
					valid = false;
				} else if (palDesc[i].mappingType == 0 && palDesc[i].paletteColumn != 0) {
					LogUtil.log(cb, 1, "Direct use at " + i + " however pcol=" + pcol + ".\n");
					valid = false;
				} else {
					used[pcol] = true;
				}
			}

			for (i = 0; i < palComp; i++) {
				if (!used[i] && palDesc[i].mappingType != 0) {
					LogUtil.log(cb, 1, "Component " + i + " doesn't have a mapping.\n");
					valid = false;
				}
			}

			if (!valid) {
				return false;
			}
			return true;
		}

		return true;
	}

	void applyPaletteMapping(ImageInfo imgInf, ColourBoxes colourBoxes) {

		byte bitDepth[], sign[];
		int pal[];
		PaletteEntry cmap[];
		short nc, ncP;
		ImageComponent chnDefs[], outputComps[];
		int c, i, index, maxCompH, maxZP;

		bitDepth = colourBoxes.palette.bitDepths;
		sign = colourBoxes.palette.signs;
		pal = colourBoxes.palette.entries;
		cmap = colourBoxes.palette.mapping;
		ncP = colourBoxes.palette.numColumns;

		chnDefs = imgInf.comps;

		// the number of components in the output image
		nc = colourBoxes.palette.numColumns;

		outputComps = new ImageComponent[nc];

		for (i = 0; i < nc; i++)
			outputComps[i] = new ImageComponent();

		for (c = 0; c < nc; c++) {
			int cmp, pComp;

			cmp = cmap[c].paletteColumn;
			pComp = cmap[c].component;

			if (cmap[c].mappingType == 0) {
				assert (cmp == 0);
				outputComps[c] = new ImageComponent(chnDefs[pComp]);
			} else {
				assert (c == cmp);
				outputComps[cmp] = new ImageComponent(chnDefs[pComp]);
			}

			outputComps[c].data = new int[chnDefs[pComp].width * chnDefs[pComp].height];
			outputComps[c].bitDepth = bitDepth[c];
			outputComps[c].signed = sign[c];
		}

		maxZP = colourBoxes.palette.numEntries - 1;

		for (c = 0; c < nc; c++) {
			int z2, cp;

			z2 = cmap[c].component;
			cp = cmap[c].paletteColumn;

			/**
			 * Apply the palette to the decoded image
			 */
			int decData[] = chnDefs[z2].data;

			assert (decData != null);

			maxCompH = outputComps[cp].width * outputComps[cp].height;

			/**
			 * Map the component directly to the output component
			 */
			if (cmap[c].mappingType == 0) {
				int componentData[];

				assert (z2 == 0);
				componentData = outputComps[c].data;

				assert (componentData != null);

				for (i = 0; i < maxCompH; i++)
					componentData[i] = decData[i];
				continue;
			}

			assert (c == cp);

			/*
			 * Apply the palette to the output component
			 */
			{
				int componentData[];

				componentData = outputComps[cp].data;

				assert (componentData != null);

				for (i = 0; i < maxCompH; i++) {
					index = decData[i];
					if (index < 0)
						index = 0;
					else if (index > maxZP)
						index = maxZP;
					componentData[i] = pal[index * ncP + cp];
				}
			}
		}

		imgInf.comps = outputComps;
		imgInf.numComps = nc;
	}

	/**
	 * Parse the palette box, which occurs inside the jp2h box.
	 * The palette box defines the mapping from the number of colour channels
	 * to a larger number of data channels which are actually referred by the
	 * codestream.
	 * 
	 * Defines key pattern :
	 * NE Number of palette entries (2 bytes)
	 * NPC Number of palette columns (1 byte)
	 * B[i] Size of column i, in bits (1 byte)
	 * C[i,j] Entry j in column i
	 */
	static boolean parsePaletteBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		short ne, npc;
		int offset, cOff;
		int palette[];
		byte bitDepth[];
		byte sign[];
		PaletteData p;

		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		// Ensure only one Palette box is read
		if (yc.colour.palette != null)
			return false;

		// Requires atleast three bytes to read
		if (3 > bLen)
			return false;

		offset = bOff;

		/**
		 * Parsing the palette box : reading the number of entries in the
		 * palette
		 */
		ne = (short) ByteUtil.readShort(boxData, offset);
		offset += 2;

		npc = (short) ByteUtil.readByte(boxData, offset);
		offset++;

		/**
		 * Memory for colour values
		 */
		if (npc + 3 > bLen || npc == 0 || ne >= (maxIntValue / npc))
			return false;
		palette = new int[ne * npc];
		bitDepth = new byte[npc];

		sign = new byte[npc];

		p = new PaletteData();
		p.signs = sign;
		p.bitDepths = bitDepth;
		p.entries = palette;
		p.numEntries = ne;
		p.numColumns = (byte) npc;
		p.mapping = null;

		yc.colour.palette = p;

		for (int i = 0; i < npc; i++) {
			/**
			 * Read the bit depth of each column
			 */
			int v = ByteUtil.readByte(boxData, offset);
			offset++;
			bitDepth[i] = (byte) ((v & 0x7f) + 1);
			/**
			 * Read if the value is signed
			 */
			sign[i] = ((v & 0x80) != 0) ? (byte) 1 : (byte) 0;
		}

		cOff = 0;
		for (int i = 0; i < ne; i++) {
			for (int j = 0; j < npc; j++) {
				int nb;
				int d;
				/**
				 * Read the value for each input channel
				 * Number of bytes per entry, at most 4
				 */
				nb = ((bitDepth[j] + 7) >> 3);
				if (nb > 4)
					nb = 4;

				if (bLen < (offset - bOff) + nb)
					return false;

				d = ByteUtil.readBytes(boxData, offset, nb); // reading taking care of MSB.
				offset += nb;

				palette[cOff++] = d;
			}
		}

		return true;
	}

	/**
	 * Parse the Component Mapping box found within the jp2h box
	 * Defines key pattern:
	 * 
	 * CMP[i] Component used to map channel i (2 bytes) MAT[i] Mapping type
	 * (1 byte) Values: 0, 1 PCOL[i] Palette column used for mapping (1 byte)
	 * 
	 */
	static boolean parseComponentMappingBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		short n;
		PaletteEntry cmp[];
		int offset;

		assert (yc != null);
		assert (boxData != null);
		assert (cb != null);

		// Requires a Palette Box to be read.
		if (yc.colour.palette == null) {
			LogUtil.log(cb, 1, "Need to read a PCLR box before the CMAP box.\n");
			return false;
		}

		// Another CMAP box was read.
		if (yc.colour.palette.mapping != null) {
			LogUtil.log(cb, 1, "Only one CMAP box is allowed.\n");
			return false;
		}

		n = yc.colour.palette.numColumns;

		// Insufficient data to decode the CMAP box
		if (bLen < (n * 4)) {
			LogUtil.log(cb, 1, "Insufficient data for CMAP box.\n");
			return false;
		}

		cmp = new PaletteEntry[n];
		for (int i = 0; i < n; i++)
			cmp[i] = new PaletteEntry();
		offset = bOff;

		for (int i = 0; i < n; i++) {
			/**
			 * Parsing Component Mapping box,
			 * CMP, MTYP and PCOL for each component mapped.
			 */
			int v;
			/**
			 * CMP
			 */
			v = ByteUtil.readShort(boxData, offset);
			offset += 2;

			cmp[i].component = (short) v;

			/**
			 * MTYP
			 */
			v = ByteUtil.readByte(boxData, offset);
			offset++;

			cmp[i].mappingType = (short) v;

			/**
			 * PCOL
			 */
			v = ByteUtil.readByte(boxData, offset);
			offset++;

			cmp[i].paletteColumn = (short) v;
		}

		yc.colour.palette.mapping = cmp;
		return true;
	}

	/**
	 * Performing channel definition in the case of a JP2 decompressor.
	 * The method reorders input components to match the channel order
	 */
	void applyChannelDefinitions(ImageInfo imgInf, ColourBoxes colourBoxes) {
		ChannelDescription trc[] = colourBoxes.channelDefinitions.descriptions;
		int i;

		for (i = 0; i < trc.length; i++) {
			int intType;

			intType = trc[i].association & 0xFFFF;

			/**
			 * Skip associations 0 and 65535
			 */
			if (intType != 0 && intType != 65535) {
				short k, col;

				k = trc[i].channel;
				col = (short) (trc[i].association - 1);
				/**
				 * Do not select a component that was not decoded
				 */
				if (k < 0 || col < 0 || k >= imgInf.numComps || col >= imgInf.numComps || col >= trc.length) {
					continue;
				}

				if (k != col) {
					int it;

					ImageComponent swap = imgInf.comps[k];
					imgInf.comps[k] = imgInf.comps[col];
					imgInf.comps[col] = swap;
					/**
					 * Adjust the channel definitions that
					 * should have referred the swapped components
					 */
					trc[i].association = (short) (k + 1);
					it = trc[col].channel;

					trc[col].association = (short) (it + 1);
				}

				imgInf.comps[k].channelType = trc[i].type;
			} else if (i < imgInf.numComps && imgInf.comps != null && i < imgInf.comps.length) {
				/**
				 * Component channel: set the channel description
				 */
				imgInf.comps[i].channelType = trc[i].type;
			}
		}
	}

	/**
	 * Parse the channel definition box, which maps output
	 * to input components and their associations
	 * 
	 * N (number of channels) (2 bytes)
	 * Cn Channel index (2 bytes)
	 * Typ(n) Channel type (2 bytes)
	 * Asoc(n) Associated colour channel (2 bytes)
	 * 
	 */
	static boolean parseChannelDefinitionBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		int n, offset;

		assert (yc != null);
		assert (boxData != null);
		assert (cb != null);

		/**
		 * Single Channel Description per codestream
		 */
		if (yc.colour.channelDefinitions != null)
			return false;

		if (2 > bLen) { // CDEF header box required minimum of 2 bytes
			LogUtil.log(cb, 1, "Insufficient data for CDEF box.\n");
			return false;
		}

		offset = bOff;

		/**
		 * Parse the Channel definitions box
		 * Reading the number of channel descriptions
		 */
		n = ByteUtil.readShort(boxData, offset);
		offset += 2;

		if (0 == (short) n) { // At least one channel description must
								// be specified
			LogUtil.log(cb, 1, "Number of channel description is equal to zero in CDEF box.\n");
			return false;
		}

		if (bLen < 2 + (n * 6)) { // six bytes per channel description
			LogUtil.log(cb, 1, "Insufficient data for CDEF box.\n");
			return false;
		}

		ChannelDescription trc[] = new ChannelDescription[n];
		for (int i = 0; i < n; i++)
			trc[i] = new ChannelDescription();
		yc.colour.channelDefinitions = new ChannelDefinitions();
		yc.colour.channelDefinitions.descriptions = trc;

		for (int i = 0; i < yc.colour.channelDefinitions.descriptions.length; i++) {
			// Index channel description
			int v = ByteUtil.readShort(boxData, offset);
			offset += 2;
			trc[i].channel = (short) v;

			// Type of channel
			v = ByteUtil.readShort(boxData, offset);
			offset += 2;
			trc[i].type = (short) v;

			// Associated Colour Channel
			v = ByteUtil.readShort(boxData, offset);
			offset += 2;
			trc[i].association = (short) v;
		}

		return true;
	}

	/**
	 * Parse the colour specification box
	 * This box defines the colour space used to decode the file
	 * 
	 */
	static boolean parseColourBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		int offset = bOff;

		assert (yc != null);
		assert (boxData != null);
		assert (cb != null);

		if (bLen < 3) {
			LogUtil.log(cb, 1, "Bad COLR header box (bad size)\n");
			return (false);
		}

		/**
		 * Colour Specification box
		 */
		if (yc.colour.colourRead != 0) {
			LogUtil.log(
					cb,
					4,
					"A conforming JP2 reader shall ignore all Colour Specification boxes after the first, so we ignore this one.\n");
			/**
			 * Skip the rest of the box
			 */
			offset += bLen;
			return (true);
		}

		// Reading the specification method
		yc.colourMethod = ByteUtil.readByte(boxData, offset);
		offset++;

		// Reading the Precedence of the colour box
		yc.precedence = ByteUtil.readByte(boxData, offset);
		offset++;

		// Reading the colour space approximation of the colour box
		yc.approximation = ByteUtil.readByte(boxData, offset);
		offset++;

		/**
		 * When METH=1, the enumerated colourspace EnumCS follows.
		 */
		if (yc.colourMethod == 1) {
			if (bLen < 7) {
				// bad size
				LogUtil.log(cb, 1, "Bad COLR header box (bad size: " + bLen + ")\n");
				return (false);
			}

			if (bLen > 7) {
				// bad size
				LogUtil.log(cb, 2, "Bad COLR header box (bad size: " + bLen + ")\n");
			}

			yc.enumColourSpace = ByteUtil.readInt(boxData, offset);
			yc.colour.colourRead = 1;
		} else {
			// When METH=2, the rest of the box is the ICC profile

			if (yc.colourMethod == 2) {
				int l = bLen - 3;

				yc.colour.iccProfile = new byte[l];

				for (int i = 0; i < l; i++) {
					int v = ByteUtil.readByte(boxData, offset);
					offset++;
					yc.colour.iccProfile[i] = ((byte) (v));
				}

				yc.colour.colourRead = 1;
				return true;
			}

			/**
			 * Other values of METH are not handled.
			 */
			if (yc.colourMethod > 2) {
				LogUtil.log(
						cb,
						4,
						"COLR BOX meth value is not a regular value (" + yc.colourMethod
								+ "), so we will ignore the entire Colour Specification box. \n");
			}
		}

		return (true);
	}

	/**
	 * Return the Colour space
	 */
	public int colourSpaceCode(Jp2State yc) {

		if (yc.enumColourSpace == 16)
			return (1);
		else if (yc.enumColourSpace == 17)
			return (2);
		else if (yc.enumColourSpace == 18)
			return (3);
		else if (yc.enumColourSpace == 24)
			return (4);
		else if (yc.enumColourSpace == 12)
			return (5);
		else
			return (-1);
	}

	/**
	 * Decoding the jpeg2000 code stream, calling the code stream codec.
	 * ImageInfo object. Used for getting the information about the image.
	 */
	boolean decodeCodestream(Jp2State yc, SeekableInput src, ImageInfo imgInf, MessageListener cb) throws IOException {
		if (imgInf == null)
			return false;

		if (!CodestreamCodec.decodeImage(yc.codec, src, imgInf, cb)) {
			LogUtil.log(cb, 1, "Failed to decode the codestream in the JP2 file\n");
			return false;
		}

		/**
		 * Unless the colour boxes are to be ignored
		 */
		if (!yc.ignoreColourBoxes) {
			if (!validateChannelMapping(imgInf, yc.colour, cb)) {
				return false;
			}

			/**
			 * JPEG 2000 colour space code to an image colour space code
			 * If no colour data that Colourspace is invalid.
			 */
			if (yc.enumColourSpace == 16) {
				imgInf.colourSpace = 1;
			} else if (yc.enumColourSpace == 17)
				imgInf.colourSpace = 2;
			else if (yc.enumColourSpace == 18)
				imgInf.colourSpace = 3;
			else if (yc.enumColourSpace == 24)
				imgInf.colourSpace = 4;
			else if (yc.enumColourSpace == 12)
				imgInf.colourSpace = 5;
			else {
				imgInf.colourSpace = -1;
			}

			/**
			 * if there is colour data for the pallette do palette mapping
			 */
			if (yc.colour.palette != null && yc.colour.palette.mapping != null) {
				if (yc.applyPalette)
					applyPaletteMapping(imgInf, yc.colour);
			}
			if (yc.colour.channelDefinitions != null) {
				applyChannelDefinitions(imgInf, yc.colour);
			}

			if (yc.colour.iccProfile != null) {
				imgInf.iccData = yc.colour.iccProfile;
				yc.colour.iccProfile = null;
			}
		}

		return (true);
	}

	/**
	 * Write the image header box
	 * 
	 * This box contains all the header box required
	 * for encoding an image.
	 * 
	 * Bytes defined by HeaderBuilder.
	 */
	boolean writeHeaderBox(Jp2State yc, SeekableOutput dest, MessageListener cb) throws IOException {
		byte buffer[] = new byte[8];
		long totalLen;
		int boxDataCount;
		HeaderBuilder headerBuilder[];
		boolean result = true;

		assert (dest != null);
		assert (yc != null);
		assert (cb != null);

		totalLen = 8;

		/**
		 * Building the structure to call the builder function of each box
		 */
		if (yc.bpc == 255) {
			boxDataCount = 3;
			headerBuilder = new HeaderBuilder[3];

			headerBuilder[0] = new HeaderBuilder() {
				@Override
				byte[] build(Jp2State yc, int boxLen[]) {
					return buildImageHeaderBox(yc, boxLen);
				}
			};

			headerBuilder[1] = new HeaderBuilder() {
				@Override
				byte[] build(Jp2State yc, int boxLen[]) {
					return buildBitsPerComponentBox(yc, boxLen);
				}
			};

			headerBuilder[2] = new HeaderBuilder() {
				@Override
				byte[] build(Jp2State yc, int bLen[]) {
					return buildColourBox(yc, bLen);
				}
			};
		} else {
			boxDataCount = 2;
			headerBuilder = new HeaderBuilder[2];

			headerBuilder[0] = new HeaderBuilder() {
				@Override
				byte[] build(Jp2State yc, int bLen[]) {
					return buildImageHeaderBox(yc, bLen);
				}
			};

			headerBuilder[1] = new HeaderBuilder() {
				@Override
				byte[] build(Jp2State yc, int bLen[]) {
					return buildColourBox(yc, bLen);
				}
			};
		}

		/**
		 * Building the JP2 Header box header
		 */
		ByteUtil.writeInt(buffer, 4, headerBoxType);

		int j = 0;

		/**
		 * Building each box
		 */
		for (int i = 0; i < boxDataCount; i++) {
			int boxLen[] = new int[1];
			/**
			 * Call the build method of that box
			 */
			headerBuilder[j].data = headerBuilder[j].build(yc, boxLen);

			if (headerBuilder[j].data == null) {
				LogUtil.log(cb, 1, "Not enough memory to hold JP2 Header data\n");
				result = false;
				break;
			}

			totalLen += boxLen[0];
			j++;
		}

		if (!result) {
			j = 0;
			for (int i = 0; i < boxDataCount; i++) {
				headerBuilder[j].data = null;
				j++;
			}
			return false;
		}

		/**
		 * Writing the header
		 */
		ByteUtil.writeInt(buffer, 0, (int) totalLen);
		dest.write(buffer, 0, 8);

		/**
		 * Writing each header box
		 */
		if (result) {
			j = 0;
			for (int i = 0; i < boxDataCount; i++) {
				dest.writeAll(headerBuilder[j].data);
				headerBuilder[j].data = null;
				j++;
			}
		}

		j = 0;
		for (int i = 0; i < boxDataCount; i++) {
			headerBuilder[j].data = null;
			j++;
		}

		return (result);
	}

	/**
	 * Writing of the file type box
	 * 
	 * The file type box contains the brand of the file.
	 * In JP2 the brand is "jp2\\040".
	 */
	boolean writeFileTypeBox(Jp2State yc, SeekableOutput dest, MessageListener cb) throws IOException {
		byte buffer[];
		int totalLen;
		int offset;

		assert (dest != null);
		assert (yc != null);
		assert (cb != null);

		totalLen = 16 + (4 * yc.numCompatibilities);
		buffer = new byte[totalLen];
		offset = 0;

		ByteUtil.writeInt(buffer, offset, totalLen);
		offset += 4;
		// FileType Box
		ByteUtil.writeInt(buffer, offset, fileTypeBoxType);
		offset += 4;
		// Brand
		ByteUtil.writeInt(buffer, offset, yc.brand);
		offset += 4;

		/**
		 * Minor Version
		 */
		ByteUtil.writeInt(buffer, offset, yc.minorVersion);
		offset += 4;

		/**
		 * Compatibility list
		 */
		for (int k = 0; k < yc.numCompatibilities; k++) {
			ByteUtil.writeInt(buffer, offset, yc.compatibilities[k]);
			offset += 4;
		}

		dest.write(buffer, 0, totalLen);

		return true;
	}

	/**
	 * Write the box header of code stream box.
	 */
	boolean writeCodestreamBoxHeader(Jp2State yc, SeekableOutput dest, MessageListener cb) throws IOException {
		byte buffer[] = new byte[8];
		long cur;
		int codeStreamBoxLen;
		int offset;

		assert (yc != null);
		assert (dest != null);
		assert (cb != null);
		assert (dest.isSeekable()); // Check if the image is seekable.

		cur = dest.position();
		codeStreamBoxLen = (int) (cur - yc.codestreamOffset);

		offset = 0;
		ByteUtil.writeInt(buffer, offset, codeStreamBoxLen);
		offset += 4;

		/**
		 * Build codestream box header
		 */
		ByteUtil.writeInt(buffer, offset, codestreamBoxType);

		dest.seek(yc.codestreamOffset);
		dest.write(buffer, 0, 8);
		dest.seek(cur);

		return true;
	}

	/**
	 * Write the signature box of a jpeg2000 image
	 * 
	 * Signature box contains :
	 * 1. Size of the box (4 bytes)
	 * 2. Unique type of the box (4 bytes)
	 * 3. Signature (4 bytes)
	 *
	 */
	boolean writeSignatureBox(Jp2State bbj, SeekableOutput dest, MessageListener cb) throws IOException {
		byte buffer[] = new byte[12];

		assert (dest != null);
		assert (bbj != null);
		assert (cb != null);

		/**
		 * Store the size of the box.
		 */
		ByteUtil.writeInt(buffer, 0, buffer.length);
		/**
		 * To store the type of the box
		 */
		ByteUtil.writeInt(buffer, 4, signatureBoxType);

		ByteUtil.writeInt(buffer, 8, 218793738);

		dest.write(buffer, 0, 12);

		return true;
	}

	/**
	 * Apply code stream settings object to the code stream decoder
	 */
	void applyCodestreamSettings(Jp2State yc, DecodeParameters codestreamSettings) {
		CodestreamCodec.applySettings(yc.codec, codestreamSettings);
		yc.colour.colourRead = 0;
		yc.ignoreColourBoxes = (codestreamSettings.flags & 1) != 0;
		yc.applyPalette = (codestreamSettings.flags & 2) == 0;
	}

	/**
	 * Prepare to write a JP2 file.
	 * Specifies the CodestreamHeader and Image_Info and MessageListener
	 * for encoding
	 */
	void prepareEncode(Jp2State yc, CodestreamHeader src, ImageInfo imgInf, MessageListener cb) {
		int bpcConst;

		/**
		 * Abort if something is wrong with the input args
		 */
		if (yc == null || src == null || imgInf == null)
			return;

		if (imgInf.numComps < 1 || imgInf.numComps > 16384) {
			LogUtil.log(cb, 1, "Invalid number of components specified while setting up JP2 encoder\n");
			return;
		}

		CodestreamCodec.prepareCompress(yc.codec, src, imgInf, cb);

		// Building the header

		// File Type box
		yc.brand = jp2BrandValue;
		yc.minorVersion = 0;
		yc.numCompatibilities = 1; // only one field.
		yc.compatibilities = new int[yc.numCompatibilities];
		yc.compatibilities[0] = jp2BrandValue;

		// Header box
		// Image header box
		yc.numComponents = imgInf.numComps;
		yc.componentInfos = new ComponentInfo[yc.numComponents];
		for (int i = 0; i < yc.numComponents; i++)
			yc.componentInfos[i] = new ComponentInfo();

		yc.height = imgInf.y1 - imgInf.y0; // height
		yc.width = imgInf.x1 - imgInf.x0; // width

		// All components must have the same depth for us to set the depth in the JP2H header
		bpcConst = imgInf.comps[0].bitDepth - 1;
		yc.bpc = bpcConst + (imgInf.comps[0].signed << 7);
		boolean bppConst = true;
		// Check to see if the precision is constant on depth
		for (int i = 1; i < imgInf.numComps; i++) {
			int depth = imgInf.comps[i].bitDepth - 1;
			int isSigned = imgInf.comps[i].signed;
			if (bpcConst != depth) {
				bppConst = false;
				break;
			}
		}
		if (!bppConst)
			yc.bpc = 0xff;

		// Compression type jpeg2000 code stream
		yc.compressionType = 7;
		yc.unknownColourSpace = 0;
		yc.ipr = 0;

		// If we cannot have the same precision in all channels depth must be specified
		// on a per-channel basis (in the bpcc box)
		for (int i = 0; i < imgInf.numComps; i++)
			yc.componentInfos[i].bpcc = (imgInf.comps[i].bitDepth - 1) + (imgInf.comps[i].signed << 7);

		// Colour box
		// Supporting both forms of colourspace descriptions
		if (imgInf.iccData != null) {
			/**
			 * METH, icc profile
			 */
			yc.colourMethod = 2;
			yc.enumColourSpace = 0;
			yc.colour.iccProfile = imgInf.iccData;
		} else {
			/**
			 * METH, enumerated colour space
			 */
			yc.colourMethod = 1;

			// enumerated colour spaces
			if (imgInf.colourSpace == 1)
				yc.enumColourSpace = 16;
			else if (imgInf.colourSpace == 2)
				yc.enumColourSpace = 17;
			else if (imgInf.colourSpace == 3)
				yc.enumColourSpace = 18;
			else if (imgInf.colourSpace == 5)
				yc.enumColourSpace = 12;
		}
		yc.precedence = 0;
		yc.approximation = 0;

		yc.writePrefix = src.prefixEnabled;
	}

	/**
	 * Write the code stream placed in the jp2c box.
	 * Uses the code stream codec to compress the codestream and write to the file
	 */
	boolean writeCodestream(Jp2State yc, SeekableOutput themsgListener, MessageListener imgInf) throws IOException {
		return CodestreamCodec.compress(yc.codec, themsgListener, imgInf);
	}

	boolean readHeaderBoxes(Jp2State yc, SeekableInput themsgListener, MessageListener imgInf) throws IOException {
		assert (yc != null);
		assert (themsgListener != null);
		assert (imgInf != null);

		/**
		 * Queue the step that reads the remaining boxes
		 */
		addReadBoxesStep(yc);

		if (!runReadSteps(yc, yc.steps, themsgListener, imgInf))
			return false;

		return CodestreamCodec.finishDecompress(yc.codec, themsgListener, imgInf);
	}

	boolean writeBoxes(Jp2State yc, SeekableOutput themsgListener, MessageListener imgInf) throws IOException {
		assert (yc != null);
		assert (themsgListener != null);
		assert (imgInf != null);

		addCodestreamWriteStep(yc);

		if (!CodestreamCodec.finishCompress(yc.codec, themsgListener, imgInf))
			return false;

		return runWriteSteps(yc, yc.steps, themsgListener, imgInf);
	}

	void addCodestreamWriteStep(Jp2State yc) {
		assert (yc != null);

		yc.steps.add(codestreamHeaderWriteStep);
	}

	void addReadBoxesStep(Jp2State yc) {
		assert (yc != null);

		yc.steps.add(readBoxesStep);
	}

	boolean isReadyToWrite(Jp2State yc, SeekableOutput themsgListener, MessageListener imgInf) {
		boolean result;

		assert (yc != null);
		assert (themsgListener != null);
		assert (imgInf != null);

		result = true;

		result &= yc.readState == flagNone;
		result &= yc.headerState == flagNone;
		result &= yc.codec != null;
		result &= yc.steps != null;
		result &= yc.validationSteps != null;
		result &= (yc.numCompatibilities) > 0;
		result &= (yc.height) > 0;
		result &= (yc.width) > 0;
		for (int i = 0; i < yc.numComponents; i++)
			result &= yc.componentInfos[i].bpcc > 0;

		result &= (yc.colourMethod) > 0 && (yc.colourMethod) < 3;
		result &= themsgListener.isSeekable();

		return (result);
	}

	/**
	 * Reading the JP2 boxes from the stream.
	 * Read the content of the boxes and
	 * handle each box type and process.
	 */
	boolean readBoxes(Jp2State yc, SeekableInput themsgListener, MessageListener imgInf) throws IOException {

		BoxHeader boxHeader = new BoxHeader();
		byte buffer[] = null;
		int hdrSize[] = new int[1];
		int boxRead;
		boolean success;

		assert (themsgListener != null);
		assert (yc != null);
		assert (imgInf != null);

		buffer = new byte[bufferSize];
		// Read the box header
		while (readBoxHeader(boxHeader, hdrSize, themsgListener, imgInf)) {
			if (boxHeader.boxType == codestreamBoxType) {
				if ((yc.readState & flagHeaderRead) != 0) {
					// Flag that the codestream has been placed.
					yc.readState |= flagCodestreamPlaced;
					return true;
				}

				else {
					LogUtil.log(imgInf, 1, "bad placed jpeg codestream\n");
					return false;
				}
			}

			// Cannot handle size of data equal to zero
			if (boxHeader.length == 0) {
				LogUtil.log(imgInf, 1, "Cannot handle box of undefined sizes\n");
				return (false);
			}

			// Check if box size is consistent
			else if (boxHeader.length < hdrSize[0]) {
				LogUtil.log(imgInf, 1, "invalid box size " + boxHeader.length + " (" + boxHeader.boxType
						+ "\n");
				return false;
			}

			// Get the relevant processing method for the box
			BoxHandler bh = findTopLevelHandler(boxHeader.boxType);
			boxRead = (boxHeader.length - hdrSize[0]);

			if (bh != null) {
				// Resize the buffer with the new box read length
				buffer = ArrayUtil.resize(buffer, boxRead);
				int read = themsgListener.read(buffer, 0, boxRead);

				// Stream error
				if (read != boxRead) {
					LogUtil.log(imgInf, 1, "Problem with reading JPEG2000 box, stream error\n");
					success = false;
					return (success);
				}

				// Call the processing method of the box
				if ((success = bh.parse(yc, buffer, 0, boxRead, imgInf)) == false) {
					return (success);
				}
			}

			else {
				// Box not recognized
				yc.readState |= allBitsMask;
				long skiped = themsgListener.skip(boxRead);

				// Stream error
				if (skiped != boxRead) {
					LogUtil.log(imgInf, 1, "Problem with skipping JPEG2000 box, stream error\n");
					success = false;
					return (success);
				}
			}
		}

		return (true);
	}

	static boolean runWriteSteps(Jp2State yc, List<ProcessStep> processList, SeekableOutput dest, MessageListener cb)
			throws IOException {

		int count;
		boolean rc;
		ProcessStep s;

		assert (processList != null);
		assert (yc != null);
		assert (dest != null);
		assert (cb != null);

		rc = true;
		count = processList.size();

		for (int i = 0; i < count; i++) {
			s = processList.get(i);
			rc = rc && s.run(yc, dest, cb);
		}

		// Remove all steps
		processList.clear();

		return (rc);
	}

	static boolean runReadSteps(Jp2State yc, List<ProcessStep> processList, SeekableInput src, MessageListener cb)
			throws IOException {

		int count;
		boolean rc;
		ProcessStep bf;

		assert (processList != null);
		assert (yc != null);
		assert (src != null);
		assert (cb != null);

		rc = true;
		count = processList.size();

		for (int i = 0; i < count; i++) {
			bf = processList.get(i);
			rc = rc && bf.run(yc, src, cb);
		}

		// Remove all steps
		processList.clear();
		return (rc);
	}

	boolean writeJp2(Jp2State yc, SeekableOutput dest, ImageInfo imgInf, MessageListener cb) throws IOException {

		boolean res;

		assert (yc != null);
		assert (dest != null);
		assert (cb != null);

		addValidationStep(yc);

		/**
		 * Run the validation step that we added to our list of steps
		 */
		res = runWriteSteps(yc, yc.validationSteps, dest, cb);

		if (!res)
			return (res);

		/**
		 * We add all writing steps to our list of steps here
		 */
		addWriteSteps(yc);

		/**
		 * Run the write steps that we added to our list of steps
		 */
		res = runWriteSteps(yc, yc.steps, dest, cb);

		if (!res)
			return (res);

		/**
		 * Then call the code stream codec to handle the write of the code
		 * stream
		 */
		return CodestreamCodec.beginCompress(yc.codec, dest, imgInf, cb);
	}

	BoxHandler findTopLevelHandler(int boxType) {
		int i;

		for (i = 0; i < topLevelBoxHandlers.length; i++) {
			if (topLevelBoxHandlers[i].handledType == boxType) {
				return topLevelBoxHandlers[i];
			}
		}

		return null;
	}

	/**
	 * Find the box handler box type from within the header boxes.
	 * Check over all the header handlers and return the relevant handler.
	 * Used for finding the box handler for the jp2h box .
	 */
	static BoxHandler findHeaderHandler(int boxType) {
		int i;

		for (i = 0; i < headerBoxHandlers.length; i++) {
			if (headerBoxHandlers[i].handledType == boxType) {
				return headerBoxHandlers[i];
			}
		}
		return null;
	}

	/**
	 * Handle the Signature box (jp2 signature box)
	 * Signature box contains id of the content.
	 * This content should be 13, 10 , 135, 10
	 */
	static boolean parseSignatureBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		/**
		 * Signature box should be read before reading other boxes.
		 */
		if (yc.readState != 0) {
			LogUtil.log(cb, 1, "The signature box must be the first box in the file.\n");
			return false;
		}

		if (bLen != 4) {
			LogUtil.log(cb, 1, "Error with JP signature Box size\n");
			return (false);
		}

		if (ByteUtil.readInt(boxData, bOff) != 218793738) {
			LogUtil.log(cb, 1, "Error with JP Signature : bad magic number\n");
			return (false);
		}

		/**
		 * Signature box have been read
		 */
		yc.readState |= (1 << 0);

		return (true);
	}

	/**
	 * Handle the file type box
	 * 
	 * Element 1 : Brand, JP2 is “jp2\\040”
	 * Element 2 : Minor version
	 * Element 3 : Compatibility list
	 * 
	 */
	static boolean parseFileTypeBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		int offset;

		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		if (yc.readState != 1) { // only the signature box should have been read before the file type box.
			LogUtil.log(cb, 1, "The ftyp box must be the second box in the file.\n");
			return (false);
		}

		if (bLen < 8) {
			LogUtil.log(cb, 1, "Error with FTYP signature Box size\n");
			return (false);
		}

		offset = bOff;

		/**
		 * Parsing Brand
		 */
		yc.brand = ByteUtil.readInt(boxData, offset);
		offset += 4;

		/**
		 * Parsing Minor Version
		 */
		yc.minorVersion = ByteUtil.readInt(boxData, offset);
		offset += 4;

		/**
		 * Calculating the amount of data left in the box
		 * The left over data should be divisible by 4
		 */
		bLen -= 8;

		/**
		 * Realloc Compartibility list
		 * If box length is not divisible by four the file is invalid
		 */
		if ((bLen & 0x03) != 0) {
			LogUtil.log(cb, 1, "Error with FTYP signature Box size\n");
			return (false);
		}

		/**
		 * Number of compability items in the list
		 */
		yc.numCompatibilities = bLen >> 2;

		if (yc.numCompatibilities != 0)
			yc.compatibilities = new int[yc.numCompatibilities];

		/**
		 * Compatibility list
		 */
		for (int i = 0; i < yc.numCompatibilities; i++) {
			yc.compatibilities[i] = ByteUtil.readInt(boxData, offset);
			offset += 4;
		}

		/**
		 * Set step as done
		 */
		yc.readState |= (1 << 1);

		return (true);
	}

	/**
	 * Handle the start of a new box
	 * 
	 * 1. Get stream offset
	 * 2. Skip the 8 bytes of the box header
	 */
	boolean readBoxStart(Jp2State yc, SeekableOutput themsgListener, MessageListener imgInf) throws IOException {

		assert (yc != null);
		assert (themsgListener != null);
		assert (imgInf != null);

		yc.codestreamOffset = themsgListener.position(); // current position of box
		themsgListener.seek(yc.codestreamOffset + 8L); // box headers are 8 bytes long

		return (true);
	}

	static boolean readExtendedPrefix(Jp2State yc, SeekableOutput themsgListener, MessageListener imgInf) throws IOException {
		assert (yc != null);
		assert (themsgListener != null);
		assert (imgInf != null);
		yc.prefixOffset = themsgListener.position();
		/**
		 * Only skipping.
		 */
		themsgListener.seek(yc.prefixOffset + 24L); // skip 24 bytes.
		return (true);
	}

	/**
	 * Parsing the JP2H box
	 * 
	 * JP2 Header box contains more boxes such as
	 * Image Header box.
	 * 
	 */
	static boolean parseHeaderBox(Jp2State yc, byte boxData[], int bOff, int bLen, MessageListener cb) {
		BoxHandler bh;
		BoxHeader boxHeader = new BoxHeader();
		int l_hlen[] = new int[1];
		int bLen2;
		assert (boxData != null);
		assert (yc != null);
		assert (cb != null);

		/**
		 * The file type box must have been read before the header box
		 */
		if ((yc.readState & 2) != 2) {
			LogUtil.log(cb, 1, "The  box must be the first box in the file.\n");
			return false;
		}
		yc.headerState = 0; // Reset the header state
		bLen2 = bLen;

		while (bLen2 > 0) {
			// Parsing the box header
			if (!parseBoxHeader(boxHeader, boxData, bOff, l_hlen, bLen2, cb)) {
				LogUtil.log(cb, 1, "Stream error while reading JP2 Header box\n");
				return false;
			}
			if (boxHeader.length > bLen2) {
				LogUtil.log(cb, 1,
						"Stream error while reading JP2 Header box: box length is inconsistent.\n");
				return false;
			}

			bh = findHeaderHandler(boxHeader.boxType);
			int boxRead = boxHeader.length - l_hlen[0];
			int boxStart = bOff + l_hlen[0];

			// Processing the inner box found in the jp2h box
			if (bh != null) {
				if (!bh.parse(yc, boxData, boxStart, boxRead, cb)) {
					return false;
				}
			}

			else
				yc.headerState |= allBitsMask;

			bOff = boxStart + boxRead;
			bLen2 -= boxHeader.length;
		}

		yc.readState |= flagHeaderRead;

		return (true);
	}

	/**
	 * Read the box header and return the length and type of a box.
	 */
	static boolean parseBoxHeader(BoxHeader ph, byte buffer[], int bOff, int hsize[], int maxSizeOfBuffer,
			MessageListener cb) {
		int offset;
		assert (buffer != null);
		assert (ph != null);
		assert (hsize != null);
		assert (cb != null);

		if (maxSizeOfBuffer < 8) {
			LogUtil.log(cb, 1, "Cannot handle box of less than 8 bytes\n");
			return (false);
		}

		offset = bOff;

		ph.length = ByteUtil.readInt(buffer, offset);
		offset += 4;

		ph.boxType = ByteUtil.readInt(buffer, offset);
		offset += 4;

		hsize[0] = 8;

		/**
		 * Handling for Extended Length Boxes
		 */
		if (ph.length == 1) /* length described by extended 64 */
		{
			int highBoxLen;
			int lowBoxLen;

			/**
			 * Read the real length from the XL filed
			 */
			if (maxSizeOfBuffer < 16) {
				LogUtil.log(cb, 1, "Cannot handle XL box of less than 16 bytes\n");
				return (false);
			}

			highBoxLen = ByteUtil.readInt(buffer, offset); // Read the Higher order 32 bits
			offset += 4;

			hsize[0] += 4;

			if (highBoxLen != 0) {
				LogUtil.log(cb, 1, "Cannot handle box sizes higher than 2^32\n");
				return (false);
			}

			// Get the lower 32 bits.
			lowBoxLen = ByteUtil.readInt(buffer, offset);
			offset += 4;
			hsize[0] += 4;
			ph.length = lowBoxLen;

			if (ph.length == 0) {
				LogUtil.log(cb, 1, "Cannot handle box of undefined sizes\n");
				return (false);
			}
		} /* undefined length block */
		else if (ph.length == 0) {
			LogUtil.log(cb, 1, "Cannot handle box of undefined sizes\n");
			return (false);
		}

		return (true);
	}

	/**
	 * Reading image, image decompression process.
	 */
	boolean readImage(SeekableInput themsgListener, Jp2State yc, ImageInfo imgInf[], MessageListener cb) throws IOException {
		assert (yc != null);
		assert (themsgListener != null);
		assert (cb != null);

		/**
		 * Initialize for decompression
		 */
		prepareDecode(yc);

		addReadStep(yc);

		boolean res = runReadSteps(yc, yc.validationSteps, themsgListener, cb);

		if (!res)
			return (res);

		res = runReadSteps(yc, yc.steps, themsgListener, cb);
		if (!res)
			return (res);

		return (CodestreamCodec.readMainHeader(themsgListener, yc.codec, imgInf, cb));
	}

	// Add the validation step to be run by runWriteSteps
	void addValidationStep(Jp2State yc) {
		assert (yc != null);
		yc.validationSteps.add(validityCheckStep);
	}

	void prepareDecode(Jp2State yc) {
		assert (yc != null);
	}

	void addWriteSteps(Jp2State yc) {
		assert (yc != null);
		yc.steps.add(signatureWriteStep);
		yc.steps.add(fileTypeWriteStep);
		yc.steps.add(headerWriteStep);
		if (yc.writePrefix)
			yc.steps.add(prefixSkipStep);
		yc.steps.add(boxStartReadStep);
	}

	void addReadStep(Jp2State yc) {
		assert (yc != null);
		yc.steps.add(readBoxesStep);
	}

	/**
	 * Get all the rectangular components of decoded data which are
	 * available from the code stream.
	 * Calls the code stream codec to get the content.
	 */
	boolean readTileComponents(Jp2State yc, int comp[], int n[], int nX[], int nY[], int nW[], int nH[], int nR[],
			boolean isSigned[], SeekableInput src, MessageListener cb) throws IOException {
		return CodestreamCodec.readTileInfo(yc.codec, comp, n, nX, nY, nW, nH, nR, isSigned, src, cb);
	}

	boolean writeBytes(Jp2State yc, int tileIdx, byte src[], int srcOffset, SeekableOutput dest, MessageListener cb)
			throws IOException {
		return CodestreamCodec.writeTileData(yc.codec, tileIdx, src, srcOffset, dest, cb);
	}

	boolean readBytes(Jp2State yc, int componentIdx, byte dest[], int destOffset, SeekableInput src, MessageListener cb)
			throws IOException {
		return CodestreamCodec.decodeTileData(yc.codec, componentIdx, dest, destOffset, src, cb);
	}

	boolean decodeRegion(Jp2State yc, ImageInfo imgInf, int cOff, int cEnd, int rOff, int rEnd, MessageListener cb) {
		return CodestreamCodec.setArea(yc.codec, imgInf, cOff, cEnd, rOff, rEnd, cb);
	}

	/**
	 * Create a state structure to hold the JP2 extension.
	 */
	static Jp2State createState(boolean decompress) {
		Jp2State yc = new Jp2State();
		if (!decompress)
			yc.codec = CodestreamCodec.createCompressor();
		else
			yc.codec = CodestreamCodec.createDecompressor();

		if (yc.codec == null)
			return null;

		yc.colour.iccProfile = null;
		yc.colour.channelDefinitions = null;
		yc.colour.palette = null;
		yc.colour.colourRead = 0;
		yc.validationSteps = new ArrayList<ProcessStep>();
		yc.steps = new ArrayList<ProcessStep>();

		if (yc.steps == null) {
			return null;
		}

		return yc;
	}

	boolean setTileIndex(Jp2State yc, int tileIdx, MessageListener cb) {
		return CodestreamCodec.applyTileIndex(yc.codec, tileIdx, cb);
	}

	/**
	 * Get color depth
	 */
	public int getBitDepth(Jp2State yc) {
		return yc.bpc;
	}

	/**
	 * Decode the region of codestream read from the given input stream
	 */
	boolean decodeCodestreamRegion(Jp2State yc, SeekableInput src, ImageInfo imgInf, MessageListener cb,
			int decodeResolutionLevel) throws IOException {
		/**
		 * If no target image is given, abort
		 */
		if (imgInf == null)
			return false;

		LogUtil.log(
				cb,
				2,
				"JP2 box which are after the codestream will not be read by this function.\n");

		/**
		 * Decompress raw codestream
		 */
		if (!CodestreamCodec.decodeTileImage(yc.codec, src, imgInf, cb, decodeResolutionLevel)) {
			LogUtil.log(cb, 1, "Failed to decode the codestream in the JP2 file\n");
			return false;
		}

		if (!validateChannelMapping(imgInf, yc.colour, cb))
			return false;

		// Determines colour space
		if (yc.enumColourSpace == 16)
			imgInf.colourSpace = 1;
		else if (yc.enumColourSpace == 17)
			imgInf.colourSpace = 2;
		else if (yc.enumColourSpace == 18)
			imgInf.colourSpace = 3;
		else if (yc.enumColourSpace == 24)
			imgInf.colourSpace = 4;
		else if (yc.enumColourSpace == 12)
			imgInf.colourSpace = 5;
		else
			imgInf.colourSpace = -1;

		// Apply the palette mapping if pclr and cmap were read
		if (yc.colour.palette != null) {
			if (yc.colour.palette.mapping == null) {
				yc.colour.palette = null;
			} else
				applyPaletteMapping(imgInf, yc.colour);
		}

		if (yc.colour.channelDefinitions != null) {
			applyChannelDefinitions(imgInf, yc.colour);
		}

		// Hand the ICC profile to the image.
		if (yc.colour.iccProfile != null) {
			imgInf.iccData = yc.colour.iccProfile;
			yc.colour.iccProfile = null;
		}

		return true;
	}
}
