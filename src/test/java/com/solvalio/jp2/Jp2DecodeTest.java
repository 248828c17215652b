/*
 * Decodes small JPEG 2000 resources, plus JP2 files assembled in memory, and compares the samples
 * with what gray and rgb compute again for each position. Most tests go through
 * Jp2ImageReader.decode. Others drive CodestreamDecoder or Jp2Codec step by step in the order
 * those calls need: setup, then readHeader, then an optional setDecodeArea, then either decode or
 * a readTileHeader/decodeTile loop closed by endDecompress. A Messages listener collects what the
 * codec reports, so tests can check that no errors were raised or that given warnings were. The
 * last three tests cut files short and check how the failure is reported.
 */
package com.solvalio.jp2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.jpeg2000.ByteArrayStream;
import com.solvalio.jpeg2000.CodestreamDecoder;
import com.solvalio.jpeg2000.DecodeParameters;
import com.solvalio.jpeg2000.ImageComponent;
import com.solvalio.jpeg2000.ImageInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Decoding of small JPEG 2000 files made with an outside encoder from sample patterns the test
 * computes again: lossless ones must give the pattern back exactly.
 */
class Jp2DecodeTest {

	/** The grey pattern (17 x 13) of the grey files. */
	static int gray(int x, int y) {
		// Worked value: gray(5, 7) = (185 + 77 + (35 % 7) * 9) % 256 = 262 % 256 = 6. This is the
		// sample greyImageKeepsItsSampleValues reads back.
		return (x * 37 + y * 11 + ((x * y) % 7) * 9) % 256;
	}

	/** The colour pattern (24 x 20) of rgb-tiles.jp2, 12 x 10 of it in rgb-poc.j2k. */
	static int[] rgb(int x, int y) {
		// Red and green are non-negative, so % keeps them in 0..255. Blue can go below zero, so it
		// is masked instead: for x = 100, y = 0 it is 255 - 400 = -145, and -145 & 255 = 111.
		// Worked value: rgb(13, 17) = {129, 81, 169}.
		return new int[] { (x * 6 + y * 3) % 256, (x * y * 5) % 256, (255 - x * 4 - y * 2) & 255 };
	}

	/**
	 * The name is resolved next to this class's package on the class path. A missing resource
	 * leaves in null, so readAllBytes then throws a NullPointerException.
	 */
	static byte[] resource(String name) throws IOException {
		try (InputStream in = Jp2DecodeTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** Records the warnings and errors the codec reports. */
	static class Messages implements MessageListener {
		/**
		 * Filled in the order the codec reports, so errors.get(0) is the first error.
		 */
		final List<String> warnings = new ArrayList<>();
		final List<String> errors = new ArrayList<>();

		@Override
		public void severe(String msg) {
			errors.add(msg);
		}

		@Override
		public void warning(String msg) {
			warnings.add(msg);
		}

		/**
		 * Info messages are dropped; no test checks them.
		 */
		@Override
		public void info(String msg) {
		}
	}

	/**
	 * Component data is row-major with a stride equal to the width: sample (x, y) is at y * 17 +
	 * x.
	 */
	static void assertGrayPattern(ImageInfo img) {
		assertEquals(1, img.numComps);
		ImageComponent comp = img.comps[0];
		assertEquals(17, comp.width);
		assertEquals(13, comp.height);
		for (int y = 0; y < 13; y++) {
			for (int x = 0; x < 17; x++) {
				assertEquals(gray(x, y), comp.data[y * 17 + x], "sample " + x + "," + y);
			}
		}
	}

	@Test
	void losslessCodestreamWithThreeResolutionsDecodesPixelExact() throws IOException {
		Messages messages = new Messages();
		ImageInfo img = Jp2ImageReader.decode(resource("gray-lossless.j2k"), messages);
		assertGrayPattern(img);
		assertEquals(8, img.comps[0].bitDepth);
		assertTrue(messages.errors.isEmpty(), messages.errors.toString());
	}

	@Test
	void greyImageKeepsItsSampleValues() throws IOException {
		// A null listener is passed here, so decoding must work with no one to report to.
		BufferedImage image = Jp2ImageReader.toImage(Jp2ImageReader.decode(resource("gray-lossless.j2k"), null));
		// A single 8-bit component is expected to map to a grey image whose raster band 0 holds
		// the decoded sample itself.
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, image.getType());
		assertEquals(gray(5, 7), image.getRaster().getSample(5, 7, 0));
	}

	@Test
	void tileNarrowerThanTheLowestResolutionDecodesPixelExact() throws IOException {
		// grey 129 x 17, sample y * 8, 128 x 128 tiles, five levels: the last tile is one column
		// wide, so most of its high-pass subbands are empty
		byte[] codestream = Base64.getDecoder().decode("/0//UQApAAAAAACBAAAAEQAAAAAAAAAAAAAAgAAAAIAAAAAAAAAAAAABBwEB/1IADAAAAAEABQQEAAH/XAATQEBISFBISFBISFBISFBISFD/"
				+ "kAAKAAAAAAAcAAH/k8+0CAlHp+AEAo+AgICA/5AACgABAAAAGgAB/5PPtAQHz8AEBICAgID/2Q==");
		ImageComponent comp = Jp2ImageReader.decode(codestream, null).comps[0];
		assertEquals(129, comp.width);
		// Row y must hold y * 8 in every column. For example, index 130 is column 1 of row 1 and
		// must be 8; the last row, 16, must be 128.
		for (int i = 0; i < comp.data.length; i++) {
			assertEquals(i / 129 * 8, comp.data[i], "sample " + i % 129 + "," + i / 129);
		}
	}

	@Test
	void multiTileJp2FileDecodesPixelExactWithItsColourSpace() throws IOException {
		ImageInfo img = Jp2ImageReader.decode(resource("rgb-tiles.jp2"), null);
		assertEquals(3, img.numComps);
		assertEquals(1, img.colourSpace);
		for (int c = 0; c < 3; c++) {
			assertEquals(24, img.comps[c].width);
			assertEquals(20, img.comps[c].height);
			for (int y = 0; y < 20; y++) {
				for (int x = 0; x < 24; x++) {
					assertEquals(rgb(x, y)[c], img.comps[c].data[y * 24 + x], "component " + c + " at " + x + "," + y);
				}
			}
		}

		BufferedImage image = Jp2ImageReader.toImage(img);
		int[] p = rgb(13, 17);
		// getRGB packs ARGB, so the mask drops the alpha byte. rgb(13, 17) = {129, 81, 169} gives
		// 0x8151A9.
		assertEquals((p[0] << 16) | (p[1] << 8) | p[2], image.getRGB(13, 17) & 0xffffff);
	}

	/**
	 * Builds a JP2 box: a 4-byte big-endian length that counts the 8 header bytes and every part,
	 * then the 4-character type, then the parts in order. For example, box("jP  ", four bytes) is
	 * 12 bytes long. writeBytes keeps only the low byte of each char, so the type must be plain
	 * ASCII.
	 */
	static byte[] box(String type, byte[]... parts) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream data = new java.io.DataOutputStream(out);
		int length = 8;
		for (byte[] part : parts) {
			length += part.length;
		}
		data.writeInt(length);
		data.writeBytes(type);
		for (byte[] part : parts) {
			data.write(part);
		}
		return out.toByteArray();
	}

	@Test
	void paletteChannelUsedDirectlyKeepsTheDecodedSamples() throws IOException {
		// the grey codestream as channel 0 directly and, through palette column 1, inverted as channel 1
		byte[] palette = new byte[3 + 2 + 256 * 2];
		palette[0] = 1;
		palette[2] = 2;
		palette[3] = 7;
		palette[4] = 7;
		// The entries follow the 5 header bytes, two bytes per entry and one per column. Entry i
		// holds i in column 0 and 255 - i in column 1; entry 10, for instance, maps to 10 and 245.
		for (int i = 0; i < 256; i++) {
			palette[5 + 2 * i] = (byte) i;
			palette[6 + 2 * i] = (byte) (255 - i);
		}
		byte[] header = box("jp2h", box("ihdr", new byte[] { 0, 0, 0, 13, 0, 0, 0, 17, 0, 1, 7, 7, 0, 0 }),
				box("colr", new byte[] { 1, 0, 0, 0, 0, 0, 17 }), box("pclr", palette),
				box("cmap", new byte[] { 0, 0, 0, 0, 0, 0, 1, 1 }));
		java.io.ByteArrayOutputStream jp2 = new java.io.ByteArrayOutputStream();
		// The boxes go in the order a JP2 file has them: signature, file type, the header box
		// holding ihdr/colr/pclr/cmap, then the contiguous codestream.
		jp2.write(box("jP  ", new byte[] { 13, 10, (byte) 0x87, 10 }));
		jp2.write(box("ftyp", "jp2 ".getBytes(), new byte[4], "jp2 ".getBytes()));
		jp2.write(header);
		// The unchanged raw codestream from the first test becomes the jp2c payload, so only the
		// palette mapping differs from that test.
		jp2.write(box("jp2c", resource("gray-lossless.j2k")));
		Messages messages = new Messages();
		ImageInfo img = Jp2ImageReader.decode(jp2.toByteArray(), messages);
		assertTrue(messages.errors.isEmpty(), messages.errors.toString());
		// The component count after the channel mapping: the codestream's one component, plus its
		// copy through the palette.
		assertEquals(2, img.numComps);
		for (int i = 0; i < 17 * 13; i++) {
			assertEquals(gray(i % 17, i / 17), img.comps[0].data[i], "sample " + i);
			assertEquals(255 - gray(i % 17, i / 17), img.comps[1].data[i], "sample " + i);
		}
	}

	@Test
	void positionProgressionsLayersPrecinctsAndCodingModesDecodePixelExact() throws IOException {
		// RPCL with precincts, 4x4 code-blocks, three layers, SOP and EPH markers
		assertGrayPattern(Jp2ImageReader.decode(resource("gray-rpcl.j2k"), null));
		// PCRL with the image offset on the reference grid and the bypass mode
		ImageInfo offset = Jp2ImageReader.decode(resource("gray-pcrl.j2k"), null);
		// The reference-grid offset is reported on the image, while the component still decodes at
		// 17 x 13, as assertGrayPattern checks next.
		assertEquals(3, offset.x0);
		assertEquals(2, offset.y0);
		assertGrayPattern(offset);
		// CPRL with reset, termination, vertically causal contexts, predictable termination and
		// segmentation symbols
		assertGrayPattern(Jp2ImageReader.decode(resource("gray-modes.j2k"), null));
		// progression changes (POC): CPRL for the two lowest resolutions, then LRCP (12 x 10 of the
		// colour pattern, without component transform)
		ImageInfo poc = Jp2ImageReader.decode(resource("rgb-poc.j2k"), null);
		for (int c = 0; c < 3; c++) {
			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 12; x++) {
					assertEquals(rgb(x, y)[c], poc.comps[c].data[y * 12 + x], "component " + c + " at " + x + "," + y);
				}
			}
		}
	}

	@Test
	void packedPacketHeadersDecodePixelExact() throws IOException {
		// the packet headers of gray-lossless.j2k moved into a PPT marker segment of its tile-part
		assertGrayPattern(Jp2ImageReader.decode(resource("gray-ppt.j2k"), null));
		// those of gray-rpcl.j2k (with its SOP and EPH markers) into a PPM marker segment of the
		// main header
		assertGrayPattern(Jp2ImageReader.decode(resource("gray-ppm.j2k"), null));
	}

	@Test
	void irreversibleWaveletDecodesWithinOneOfTheSource() throws IOException {
		ImageInfo img = Jp2ImageReader.decode(resource("gray-97.j2k"), null);
		// The largest absolute difference over all 17 x 13 samples. The 9/7 wavelet is not
		// reversible, so an exact match is not required.
		int max = 0;
		for (int y = 0; y < 13; y++) {
			for (int x = 0; x < 17; x++) {
				max = Math.max(max, Math.abs(gray(x, y) - img.comps[0].data[y * 17 + x]));
			}
		}
		assertTrue(max <= 1, "largest difference " + max);
	}

	@Test
	void reducedResolutionDecodesTheLowerLevel() throws IOException {
		// the 9 x 7 samples OpenJPEG's decoder gives for this file with one resolution left out
		int[] expected = { 0, 72, 170, 156, 14, 116, 224, 24, 80, 20, 142, 239, 45, 78, 178, 228, 0, 144, 58, 151, 159,
				17, 108, 195, 62, 54, 155, 80, 185, 181, 0, 147, 229, 34, 78, 197, 86, 186, 45, 91, 130, 153, 45, 100,
				176, 112, 230, 27, 100, 189, 135, 51, 124, 238, 152, 228, 69, 114, 220, 138, 98, 146, 244 };
		CodestreamDecoder decoder = new CodestreamDecoder();
		DecodeParameters parameters = new DecodeParameters();
		// Leaving one resolution level out halves each dimension, rounding up: 17 x 13 becomes 9 x
		// 7.
		parameters.reduce = 1;
		decoder.setup(parameters);
		ByteArrayStream in = new ByteArrayStream(resource("gray-lossless.j2k"));
		ImageInfo[] img = new ImageInfo[1];
		// readHeader hands the image back through the one-element array. decode must then read on
		// from the same stream, which is left past the main header.
		assertTrue(decoder.readHeader(in, img, null));
		assertTrue(decoder.decode(in, img[0], null));
		assertEquals(9, img[0].comps[0].width);
		assertEquals(7, img[0].comps[0].height);
		assertArrayEquals(expected, img[0].comps[0].data);
	}

	@Test
	void areaOfAMultiTileImageDecodesPixelExact() throws IOException {
		Messages messages = new Messages();
		Jp2Codec codec = new Jp2Codec();
		Jp2State state = Jp2Codec.createState(true);
		codec.setupDecoder(state, new DecodeParameters());
		ByteArrayStream in = new ByteArrayStream(resource("rgb-tiles.jp2"));
		ImageInfo[] img = new ImageInfo[1];
		// The header must be read first, since setDecodeArea works on the ImageInfo it fills.
		assertTrue(codec.readHeader(in, state, img, messages));
		// columns 5 to 18, rows 3 to 14: parts of nine 8 x 8 tiles
		assertTrue(codec.setDecodeArea(state, img[0], 5, 3, 19, 15, messages));
		assertTrue(codec.decode(state, in, img[0], messages));
		for (int c = 0; c < 3; c++) {
			assertEquals(14, img[0].comps[c].width);
			assertEquals(12, img[0].comps[c].height);
			for (int y = 0; y < 12; y++) {
				for (int x = 0; x < 14; x++) {
					// Area sample (x, y) is image sample (x + 5, y + 3).
					assertEquals(rgb(x + 5, y + 3)[c], img[0].comps[c].data[y * 14 + x]);
				}
			}
		}
	}

	@Test
	void tilesAreDecodedOneByOneIntoSampleBytes() throws IOException {
		Messages messages = new Messages();
		Jp2Codec codec = new Jp2Codec();
		Jp2State state = Jp2Codec.createState(true);
		codec.setupDecoder(state, new DecodeParameters());
		ByteArrayStream in = new ByteArrayStream(resource("rgb-tiles.jp2"));
		ImageInfo[] img = new ImageInfo[1];
		assertTrue(codec.readHeader(in, state, img, messages));
		int[] tile = new int[1];
		int[] size = new int[1];
		int[] x0 = new int[1];
		int[] y0 = new int[1];
		int[] x1 = new int[1];
		int[] y1 = new int[1];
		int[] comps = new int[1];
		boolean[] more = new boolean[1];
		int tiles = 0;
		// readTileHeader returns its results through one-element arrays. The loop ends when the
		// call fails or when more[0] reports that no tile is left.
		while (codec.readTileHeader(state, tile, size, x0, y0, x1, y1, comps, more, in, messages) && more[0]) {
			assertEquals(tiles, tile[0]);
			int w = x1[0] - x0[0];
			int h = y1[0] - y0[0];
			// One byte per 8-bit sample, for all three components.
			assertEquals(3 * w * h, size[0]);
			byte[] samples = new byte[size[0]];
			assertTrue(codec.decodeTile(state, tile[0], samples, 0, in, messages));
			for (int c = 0; c < 3; c++) {
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// Samples are laid out component after component, each plane row-major.
						// With w = h = 8, component 1, row 2, column 3 is at (8 + 2) * 8 + 3 = 83.
						// The & 0xff reads the byte back as unsigned.
						assertEquals(rgb(x0[0] + x, y0[0] + y)[c], samples[(c * h + y) * w + x] & 0xff);
					}
				}
			}
			tiles++;
		}
		// A 24 x 20 image in 8 x 8 tiles has 3 tile columns (0-7, 8-15, 16-23) and 3 tile rows
		// (0-7, 8-15, 16-19), which makes 9 tiles.
		assertEquals(9, tiles);
		// endDecompress is called only after the tile loop has used up every tile.
		assertTrue(codec.endDecompress(state, in, messages));
	}

	@Test
	void codestreamCutInItsMainHeaderIsReportedAsTooShort() throws IOException {
		// Only the first 60 bytes are kept, so the main header ends before it is complete.
		byte[] data = Arrays.copyOf(resource("gray-lossless.j2k"), 60);
		Messages messages = new Messages();
		IOException e = assertThrows(IOException.class, () -> Jp2ImageReader.decode(data, messages));
		assertTrue(e.getMessage().startsWith("Stream too short"), e.getMessage());
		// The same message is both thrown and reported as the first error; the reported copy may
		// have extra surrounding whitespace, hence the trim.
		assertEquals(e.getMessage(), messages.errors.get(0).trim());
	}

	@Test
	void codestreamCutInItsTileDataDecodesWhatIsThereWithWarnings() throws IOException {
		byte[] full = resource("gray-lossless.j2k");
		// Dropping the last 120 bytes removes the end marker and part of the tile data. Decoding
		// must still return the full-size image, with only warnings.
		byte[] data = Arrays.copyOf(full, full.length - 120);
		Messages messages = new Messages();
		ImageInfo img = Jp2ImageReader.decode(data, messages);
		assertEquals(17, img.comps[0].width);
		assertTrue(messages.warnings.contains("Stream does not end with EOC (truncated codestream)"),
				messages.warnings.toString());
		assertTrue(messages.warnings.stream().anyMatch(m -> m.startsWith("Tile part length")), messages.warnings.toString());
		assertTrue(messages.errors.isEmpty(), messages.errors.toString());
	}

	@Test
	void jp2FileCutInItsBoxesIsReportedAsAStreamError() throws IOException {
		// 30 bytes end inside the JP2 box structure, before any codestream is reached.
		byte[] data = Arrays.copyOf(resource("rgb-tiles.jp2"), 30);
		IOException e = assertThrows(IOException.class, () -> Jp2ImageReader.decode(data, null));
		assertEquals("Problem with reading JPEG2000 box, stream error", e.getMessage());
	}
}
