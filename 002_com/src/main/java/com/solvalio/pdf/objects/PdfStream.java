/*
 * A PDF stream object: dictionary entries and keys plus a StreamSource that holds the stored,
 * still-encoded bytes. Every read takes the number of bytes given by the Length entry from the
 * source and decodes them by applying each name in Filter in order with the DecodeParms entry at
 * the same index, either as whole arrays (applyByteFilter) or as chained InputStreams
 * (applyStreamFilter). The setters replace the source and rewrite Length, and sometimes Filter, so
 * the two stay consistent. writeTo writes the dictionary, the data and endstream, encrypting on
 * the way when a cipher is given.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.codec.Ascii85InputStream;
import com.solvalio.pdf.codec.AsciiHexInputStream;
import com.solvalio.pdf.codec.CcittDecoder;
import com.solvalio.pdf.codec.FlateDecoder;
import com.solvalio.pdf.codec.LzwDecoder;
import com.solvalio.pdf.codec.LzwInputStream;
import com.solvalio.pdf.codec.RunLengthInputStream;
import com.solvalio.pdf.content.ObjectReader;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.DeflaterOutputStream;

public class PdfStream extends FilteredStream {
	// Treat keys as case-insensitive
	private static final String FILTER_KEY = "filter";

	// Filters
	public static final String FLATE_DECODE = "FlateDecode";
	/**
	 * Abbreviated filter names, as used in inline images, are matched alongside the full names by
	 * both filter dispatchers.
	 */
	public static final String FLATE_DECODE_ABBREV = "Fl";
	public static final String ASCII85_DECODE = "ASCII85Decode";
	public static final String ASCII85_DECODE_ABBREV = "A85";
	public static final String ASCII_HEX_DECODE = "ASCIIHexDecode";
	public static final String ASCII_HEX_DECODE_ABBREV = "AHx";
	private static final String LZW_DECODE_LOWER = "lzwdecode";
	private static final String LZW_DECODE_ABBREV = "LZW";
	private static final String CCITT_FAX_DECODE_LOWER = "ccittfaxdecode";
	private static final String CCF_ABBREV = "CCF";
	public static final String RUN_LENGTH_DECODE = "RunLengthDecode";
	public static final String RUN_LENGTH_ABBREV = "RL";
	private static final String CRYPT = "Crypt";
	public static final String DCT_DECODE = "DCTDecode";
	public static final String DCT_ABBREV = "DCT";
	public static final String JPX_DECODE = "JPXDecode";
	public static final String JBIG2_DECODE = "JBIG2Decode";

	// Keys
	private static final String DECODE_PARMS = "decodeparms";

	/**
	 * Written after the data, before endstream.
	 */
	private static final byte[] CRLF_BYTES = { '\r', '\n' };

	public PdfStream() {
	}

	public PdfStream(PdfDictionary dict) {
		// The stream takes over dict's entry and key maps themselves, so a later put through
		// either object is seen by both.
		this.entries = dict.entries;
		this.keys = dict.keys;
		// Children that are Referencable get this stream as their parent.
		linkChildren();
	}

	public PdfStream(PdfDictionary dict, StreamSource source) {
		this.entries = dict.entries;
		this.keys = dict.keys;
		this.source = source;
		linkChildren();
	}

	private void linkChildren() {
		// Only Referencable values are linked; other values keep no link to this stream.
		Enumeration<PdfObject> enumeration = Collections.enumeration(entries.values());
		PdfObject child;
		while (enumeration.hasMoreElements()) {
			child = enumeration.nextElement();
			if (child instanceof Referencable) {
				((Referencable) child).linkTo(this);
			}
		}
	}

	public void setData(byte[] data) {
		// Filter and DecodeParms stay as they are, so data must already be encoded the way they
		// say.
		source = new ByteArraySource(data);
		put("Length", new PdfInteger(data.length)); //$NON-NLS-1$
		markModified();
	}

	public void setDataWithFilter(byte[] data, String filterName) {
		source = new ByteArraySource(data);
		put("Length", new PdfInteger(data.length)); //$NON-NLS-1$
		put("Filter", new PdfName(filterName)); //$NON-NLS-1$
		markModified();
	}

	public void setDeflatedData(byte[] data) throws PDFException {
		try {
			// Deflate the data
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compresses with the default Deflater settings, so a single FlateDecode filter with
			// no parameters decodes it.
			DeflaterOutputStream deflater = new DeflaterOutputStream(out);
			deflater.write(data);
			deflater.finish();
			deflater.close();
			byte[] deflated = out.toByteArray();

			// Replace the existing stream
			source = new ByteArraySource(deflated);
			put("Length", new PdfInteger(deflated.length));
			put("Filter", new PdfName(FLATE_DECODE));
			// Old parameters such as a predictor would no longer match the new FlateDecode data.
			remove(DECODE_PARMS);
			markModified();
		} catch (IOException e) {
			throw new PDFException("Error deflating stream.");
		}
	}

	@Override
	public void encrypt(StreamCipher cipher, int objNum, int genNum) throws PDFException {
		PdfObject type = get("Type");
		// XRef streams are returned unencrypted before the dictionary is handled.
		if (type != null && type.nameEquals("XRef")) {
			return; // Don't encrypt XRef streams
		}

		super.encrypt(cipher, objNum, genNum);

		// Detect/handle crypted streams
		PdfObject filter = get(FILTER_KEY);
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				for (int j = 0; j < filters.size(); ++j) {
					// With a Crypt filter anywhere in the list, the stream bytes are left
					// unencrypted here.
					if (filters.get(j).nameEquals(CRYPT)) {
						return;
					}
				}
			} else if (filter instanceof PdfName && filter.nameEquals(CRYPT)) {
				return;
			}
		}
		// Length is rewritten because the encrypted data can be longer than the plain data.
		byte[] encrypted = cipher.encrypt(objNum, genNum, source.readBytes(getLength()));
		source = new ByteArraySource(encrypted);
		put("Length", new PdfInteger(encrypted.length)); //$NON-NLS-1$
	}

	public void applyRotation() throws PDFException, IOException {
		// Gives null only when there is no source; otherwise the whole content is decoded just for
		// this check.
		if (getDecodedBytes() == null) {
			return;
		}

		// getDecodedStream is called twice, here and below; each call starts again from source.
		int rotation = ObjectReader.getSaveNestingDepth(getDecodedStream());
		if (rotation == 0) {
			return;
		}

		// The content may have q/Q operators that are not properly paired, so
		// the missing q operators are pre-pended or the missing Q operators
		// appended as necessary.
		ByteBuilder builder = new ByteBuilder();
		// A negative value adds that many " q " in front and a positive value adds that many " Q "
		// at the end: 2 appends " Q  Q ". The result is stored deflated, so Filter becomes
		// FlateDecode.
		if (rotation < 0) { // Need to pre-pend q symbols
			byte[] pre = { ' ', 'q', ' ' };
			for (int i = 0; i < Math.abs(rotation); ++i) {
				builder.appendBytes(pre);
			}
		}

		builder.appendStream(getDecodedStream());

		if (rotation > 0) { // Need to append Q symbols
			byte[] post = { ' ', 'Q', ' ' };
			for (int i = 0; i < Math.abs(rotation); ++i) {
				builder.appendBytes(post);
			}
		}
		setDeflatedData(builder.toByteArray());
	}

	/**
	 * Return the PdfStream's content, with all internal filters applied, up
	 * until the given filter name.
	 */
	public InputStream decodeStreamUntil(String name) throws PDFException {
		PdfObject filter = get(FILTER_KEY);

		// With a single filter equal to name, the raw stored bytes are what comes before it.
		if (filter.nameEquals(name)) {
			return source.getStream(ColorUtil.toInt(get("Length"))); //$NON-NLS-1$
		} else if (filter instanceof PdfArray) {
			InputStream stream = source.getStream(ColorUtil.toInt(get("Length"))); //$NON-NLS-1$
			PdfArray filters = (PdfArray) filter;
			// The filters before the named one are applied, and the stream comes back still
			// encoded by it. Example: with [ASCII85Decode DCTDecode] and name DCTDecode, the
			// caller gets ASCII85-decoded bytes that are still DCT data.
			for (int i = 0; i < filters.size(); ++i) {
				PdfName filterName = (PdfName) filters.get(i);
				if (filterName.nameEquals(name)) {
					return stream;
				}
				stream = applyStreamFilter(filterName.getName(), stream, getDecodeParms(i));
			}
			throw new PDFException("Stream does not contain filter: " + name);
		} else {
			throw new PDFException("Stream does not contain filter: " + name);
		}
	}

	public byte[] decodeBytesUntil(String name) throws PDFException {
		PdfObject filter = get(FILTER_KEY);

		// Same rule as decodeStreamUntil, but each step decodes a whole byte array.
		if (filter.nameEquals(name)) {
			return source.readBytes(ColorUtil.toInt(get("Length"))); //$NON-NLS-1$
		} else if (filter instanceof PdfArray) {
			PdfArray filters = (PdfArray) filter;
			byte[] bytes = source.readBytes(ColorUtil.toInt(get("Length"))); //$NON-NLS-1$
			for (int i = 0; i < filters.size(); ++i) {
				PdfName filterName = (PdfName) filters.get(i);
				if (filterName.nameEquals(name)) {
					return bytes;
				}
				bytes = applyByteFilter(filterName.getName(), bytes, getDecodeParms(i));
			}
			throw new PDFException("Stream does not contain filter: " + name);
		} else {
			throw new PDFException("Stream does not contain filter: " + name);
		}
	}

	/**
	 * The content with the stream's filters applied up to and including the named one; throws when
	 * the stream does not have that filter.
	 */
	public byte[] getDecodedBytes(String name) throws PDFException {
		PdfObject filter = get(FILTER_KEY);
		byte[] bytes = decodeBytesUntil(name);
		int index = 0;
		if (filter instanceof PdfArray) {
			PdfArray filters = (PdfArray) filter;
			// The scan has no bound check; it always stops, because decodeBytesUntil has already
			// thrown when name is not in the array.
			while (!filters.get(index).nameEquals(name)) {
				index++;
			}
		}
		return applyByteFilter(name, bytes, getDecodeParms(index));
	}

	/**
	 * Check to see if the given filter name is one of the stream's filters.
	 */
	public boolean hasFilter(String name) throws PDFException {
		PdfObject filter = get(FILTER_KEY);
		if (filter instanceof PdfArray) {
			PdfArray filters = (PdfArray) filter;
			for (int i = 0; i < filters.size(); ++i) {
				if (filters.get(i).nameEquals(name)) {
					return true;
				}
			}
			return false;
		}
		// A single filter is compared directly; with no Filter the answer is false.
		return filter != null && filter.nameEquals(name);
	}

	/**
	 * Check to see if the given filter name is the last one in the stream
	 * dictionary's filter list
	 */
	public boolean lastFilterIs(String name) throws PDFException {
		PdfObject filter = get(FILTER_KEY);

		if (filter == null) {
			return false;
		}

		if (filter instanceof PdfArray) {
			PdfArray filters = (PdfArray) filter;
			// An empty filter array has no last filter.
			if (filters.size() == 0) {
				return false;
			}
			return filters.get(filters.size() - 1).nameEquals(name);
		} else if (filter instanceof PdfName) {
			return filter.nameEquals(name);
		} else {
			// A Filter that is neither an array nor a name is rejected.
			throw new PDFException("Invalid stream filter.");
		}
	}

	public byte[] getDecodedBytes() throws PDFException {
		if (source == null) {
			return null;
		}

		byte[] bytes = source.readBytes(ColorUtil.toInt(get("Length")));

		PdfObject filter = get(FILTER_KEY);
		// With no Filter the stored bytes come back unchanged.
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				for (int i = 0; i < filters.size(); ++i) {
					bytes = applyByteFilter(((PdfName) filters.get(i)).getName(), bytes, getDecodeParms(i));
				}
			} else if (filter instanceof PdfName) {
				// A single filter takes its parameters from index 0, where getDecodeParms accepts
				// a plain dictionary.
				bytes = applyByteFilter(((PdfName) filter).getName(), bytes, getDecodeParms(0));
			} else {
				throw new PDFException("Invalid stream filter.");
			}
		}

		return bytes;
	}

	public InputStream getDecodedStream() throws PDFException {
		if (source == null) {
			return null;
		}

		// Each call builds a new chain from source.getStream, so bytes are decoded only as the
		// caller reads them.
		InputStream stream = source.getStream(ColorUtil.toInt(get("Length")));

		PdfObject filter = get(FILTER_KEY);
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				for (int i = 0; i < filters.size(); ++i) {
					stream = applyStreamFilter(((PdfName) filters.get(i)).getName(), stream, getDecodeParms(i));
				}
			} else if (filter instanceof PdfName) {
				stream = applyStreamFilter(((PdfName) filter).getName(), stream, getDecodeParms(0));
			} else {
				throw new PDFException("Invalid stream filter.");
			}
		}

		return stream;
	}

	private PdfDictionary getDecodeParms(int i) throws PDFException {
		PdfObject parms = get(DECODE_PARMS);
		if (parms != null) {
			if (parms instanceof PdfDictionary) {
				// A single dictionary applies only to the first filter.
				if (i == 0) {
					return (PdfDictionary) parms;
				}
			} else if (parms instanceof PdfArray) {
				PdfArray parmsArray = (PdfArray) parms;
				// Example: with DecodeParms [null <</Predictor 12>>] and i = 1 the dictionary is
				// returned, while i = 0 and any index past the end give null.
				if (parmsArray.size() > i && parmsArray.get(i) instanceof PdfDictionary) {
					return (PdfDictionary) parmsArray.get(i);
				}
			}
		}
		return null;
	}

	private InputStream applyStreamFilter(String name, InputStream stream, PdfDictionary params) throws PDFException {
		if (ColorUtil.equalsIgnoreCase(name, FLATE_DECODE) || ColorUtil.equalsIgnoreCase(name, FLATE_DECODE_ABBREV)) {
			stream = FlateDecoder.decodeStream(stream, params);
		} else if (ColorUtil.equalsIgnoreCase(name, ASCII85_DECODE) || ColorUtil.equalsIgnoreCase(name, ASCII85_DECODE_ABBREV)) {
			stream = new Ascii85InputStream(stream);
		} else if (ColorUtil.equalsIgnoreCase(name, ASCII_HEX_DECODE) || ColorUtil.equalsIgnoreCase(name, ASCII_HEX_DECODE_ABBREV)) {
			stream = new AsciiHexInputStream(stream);
		} else if (ColorUtil.equalsIgnoreCase(name, LZW_DECODE_LOWER) || ColorUtil.equalsIgnoreCase(name, LZW_DECODE_ABBREV)) {
			stream = LzwInputStream.create(stream, params);
		} else if (ColorUtil.equalsIgnoreCase(name, CCITT_FAX_DECODE_LOWER) || ColorUtil.equalsIgnoreCase(name, CCF_ABBREV)) {
			// CCITT data needs the Width and Height entries of this stream's own dictionary.
			stream = CcittDecoder.decodeStream(stream, params, ColorUtil.toInt(get("Width")), ColorUtil.toInt(get("Height")));
		} else if (ColorUtil.equalsIgnoreCase(name, RUN_LENGTH_DECODE) || ColorUtil.equalsIgnoreCase(name, RUN_LENGTH_ABBREV)) {
			stream = new RunLengthInputStream(stream, false);
		} else if (ColorUtil.equalsIgnoreCase(name, CRYPT)) {
			// Crypt filtered streams are passed through unchanged
		} else {
			// DCT, JPX and JBIG2 names are not matched here, so full decoding of such streams
			// throws; decodeStreamUntil and decodeBytesUntil stop before them.
			throw new PDFException("Unsupported filter: " + name);
		}
		return stream;
	}

	private byte[] applyByteFilter(String name, byte[] bytes, PdfDictionary params) throws PDFException {
		if (ColorUtil.equalsIgnoreCase(name, FLATE_DECODE) || ColorUtil.equalsIgnoreCase(name, FLATE_DECODE_ABBREV)) {
			bytes = FlateDecoder.decode(bytes, params);
		} else if (ColorUtil.equalsIgnoreCase(name, ASCII85_DECODE) || ColorUtil.equalsIgnoreCase(name, ASCII85_DECODE_ABBREV)) {
			// The stream built with null here is used only for its array decode method.
			bytes = new Ascii85InputStream(null).decode(bytes);
		} else if (ColorUtil.equalsIgnoreCase(name, ASCII_HEX_DECODE) || ColorUtil.equalsIgnoreCase(name, ASCII_HEX_DECODE_ABBREV)) {
			bytes = AsciiHexInputStream.decode(bytes);
		} else if (ColorUtil.equalsIgnoreCase(name, LZW_DECODE_LOWER) || ColorUtil.equalsIgnoreCase(name, LZW_DECODE_ABBREV)) {
			bytes = decodeLzw(bytes, params);
		} else if (ColorUtil.equalsIgnoreCase(name, CCITT_FAX_DECODE_LOWER) || ColorUtil.equalsIgnoreCase(name, CCF_ABBREV)) {
			bytes = decodeCcitt(bytes, params);
		} else if (ColorUtil.equalsIgnoreCase(name, RUN_LENGTH_DECODE) || ColorUtil.equalsIgnoreCase(name, RUN_LENGTH_ABBREV)) {
			bytes = RunLengthInputStream.decode(bytes);
		} else if (ColorUtil.equalsIgnoreCase(name, CRYPT)) {
			bytes = passThrough(bytes, params);
		} else {
			throw new PDFException("Unsupported filter: " + name);
		}

		return bytes;
	}

	private byte[] passThrough(byte[] bytes, PdfDictionary params) {
		return bytes;
	}

	private byte[] decodeCcitt(byte[] bytes, PdfDictionary params) throws PDFException {
		return CcittDecoder.decode(bytes, params, ColorUtil.toInt(get("Width")), ColorUtil.toInt(get("Height")));
	}

	private byte[] decodeLzw(byte[] bytes, PdfDictionary params) throws PDFException {
		return new LzwDecoder().decode(bytes, params);
	}

	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objNum, int genNum) throws IOException, PDFException {
		// Length is rewritten before the dictionary is written, so it gives the size of the bytes
		// that follow. With a cipher set, that is the encrypted size.
		byte[] data = source.readBytes(ColorUtil.toInt(get("Length")));
		if (cipher != null) {
			put("Length", new PdfInteger(cipher.getEncryptedLength(data))); //$NON-NLS-1$
		} else {
			put("Length", new PdfInteger(data.length)); //$NON-NLS-1$
		}

		writeDictionary(writer, cipher, objNum, genNum);
		// Restores the plain length, because every later read of source takes its byte count from
		// Length.
		put("Length", new PdfInteger(data.length)); //$NON-NLS-1$
		// The newline before and the CR LF after the data mark where the stream data starts and
		// ends.
		writer.writeString("\nstream\n");
		if (cipher != null) {
			cipher.writeEncrypted(objNum, genNum, data, writer);
		} else {
			writer.write(data);
		}
		writer.write(CRLF_BYTES);
		writer.writeString("endstream");
	}

	/**
	 * Pre-pends a q statement to the content of this stream.
	 *
	 * @throws PDFException
	 */
	public void prependSaveState() throws PDFException {
		// Compress the stream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);

		try {
			// The newline keeps q apart from the first token of the content, which is decoded
			// fully and then deflated again with it.
			deflater.write("q\n".getBytes()); //$NON-NLS-1$
			deflater.write(getDecodedBytes());
			deflater.finish();

			byte[] deflated = out.toByteArray();

			// Replace the existing stream
			source = new ByteArraySource(deflated);
			deflater.close();
			out.close();
			// Filter becomes a single FlateDecode and DecodeParms is dropped, since the new bytes
			// are plain deflated data.
			put("Length", new PdfInteger(deflated.length)); // overwrite the old count //$NON-NLS-1$
			put("Filter", new PdfName("FlateDecode")); // ensure it is a flate stream //$NON-NLS-1$ //$NON-NLS-2$
			remove(DECODE_PARMS); // remove decode parameters, if any
		} catch (IOException e) {
			throw new PDFException("Error encoding stream.");
		}
	}

	/**
	 * Appends a Q statement to the end of this stream.
	 *
	 * @throws PDFException
	 */
	public void appendRestoreState() throws PDFException {
		// Compress the stream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);

		try {
			deflater.write(getDecodedBytes());
			// The newline before Q keeps it apart from the last token of the content.
			deflater.write("\nQ\n".getBytes()); //$NON-NLS-1$
			deflater.finish();

			byte[] deflated = out.toByteArray();

			// Replace the existing stream
			source = new ByteArraySource(deflated);
			deflater.close();
			out.close();
			put("Length", new PdfInteger(deflated.length)); // overwrite the old count //$NON-NLS-1$
			put("Filter", new PdfName("FlateDecode")); // ensure it is a flate stream //$NON-NLS-1$ //$NON-NLS-2$
			remove(DECODE_PARMS);
		} catch (IOException e) {
			throw new PDFException("Error encoding stream.");
		}
	}

	@Override
	public PdfObject copy() {
		// The copy gets new entry and key maps but shares their values and source with this
		// stream. It starts with no owner.
		PdfStream copied = new PdfStream();
		// The copy is unlinked from any owner.
		copied.linkTo(null);

		copied.entries = new LinkedHashMap<>(this.entries);
		copied.keys = new LinkedHashMap<>(this.keys);
		copied.source = this.source;

		return copied;
	}

	@Override
	public boolean sameValue(PdfObject other) throws PDFException {
		if (!(other instanceof PdfStream) || !super.sameValue(other)) {
			return false;
		}

		// Compares the stored bytes while still encoded, so the same content under different
		// filters or parameters counts as a different value.
		return Arrays.equals(source.readBytes(ColorUtil.toInt(get("Length"))), //$NON-NLS-1$
				((PdfStream) other).source.readBytes(ColorUtil.toInt(((PdfStream) other).get("Length")))); //$NON-NLS-1$
	}

	/**
	 * The stored bytes, still encoded.
	 */
	public byte[] getRawBytes() throws PDFException {
		return source.readBytes(getLength());
	}

	public int getLength() throws PDFException {
		return ColorUtil.toInt(get("Length")); //$NON-NLS-1$
	}
}
