/*
 * A PDF stream object: a dictionary whose entries describe bytes held by a StreamSource. Data goes
 * in through setRawData, setFilteredData or setFlateData, which replace the source and rewrite
 * Length. It comes out raw, fully decoded by running each listed filter in order, or decoded only
 * up to a named filter. Decoding works either on whole byte arrays through applyDataFilter or on
 * chained InputStreams through applyFilter, and each filter at position i takes its parameters
 * from getDecodeParams(i). decrypt installs the cipher on the source, and writeTo serialises the
 * dictionary and then the plain or encrypted bytes between stream and endstream.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.codec.Ascii85InputStream;
import com.solvalio.pdf.codec.AsciiHexInputStream;
import com.solvalio.pdf.codec.CcittDecoder;
import com.solvalio.pdf.codec.FlateDecoder;
import com.solvalio.pdf.codec.LzwDecoder;
import com.solvalio.pdf.codec.LzwInputStream;
import com.solvalio.pdf.codec.RunLengthInputStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

public class FilteredStream extends PdfDictionary {
	/**
	 * Key read by every decode path, by isLastFilter and by decrypt to find the filter chain.
	 */
	private static final String FILTER_KEY = "filter";
	public static final String FLATE_DECODE = "FlateDecode";
	public static final String FLATE_ABBREV = "Fl";
	public static final String ASCII85_DECODE = "ASCII85Decode";
	public static final String ASCII85_ABBREV = "A85";
	public static final String ASCII_HEX_DECODE = "ASCIIHexDecode";
	public static final String ASCII_HEX_ABBREV = "AHx";
	public static final String LZW_DECODE = "lzwdecode";
	public static final String LZW_ABBREV = "LZW";
	public static final String CCITT_FAX_DECODE = "ccittfaxdecode";
	public static final String CCITT_FAX_ABBREV = "CCF";
	public static final String RUN_LENGTH_DECODE = "RunLengthDecode";
	public static final String RUN_LENGTH_ABBREV = "RL";
	/**
	 * A Crypt filter leaves data unchanged in both decode paths and stops decrypt from installing
	 * a decryptor on the source.
	 */
	public static final String CRYPT_FILTER = "Crypt";
	
	/**
	 * DCT, JPX and JBIG2 names have no branch in applyFilter or applyDataFilter, so a full decode
	 * of such a stream throws; decodeUntil or openStreamUntil can stop before them and return the
	 * still-encoded image data.
	 */
	public static final String DCT_DECODE = "DCTDecode";
	public static final String DCT_ABBREV = "DCT";

	public static final String JPX_DECODE = "JPXDecode";

	public static final String JBIG2_DECODE = "JBIG2Decode";

	public static final String DECODE_PARMS_KEY = "decodeparms";
	/**
	 * Null after the no-argument or dictionary-only constructor until a set...Data call; while
	 * null, getDecodedData and getDecodedStream return null.
	 */
	protected StreamSource source;

	/**
	 * Written after the data and before endstream.
	 */
	private static final byte [] CRLF = {'\r', '\n'};

	public FilteredStream() {
		super();
	}
	
	/**
	 * The entry and key maps are shared with the given dictionary, not copied, so later changes
	 * through either object show in both.
	 */
	public FilteredStream(PdfDictionary dictionary) {
		entries = dictionary.entries;
		keys = dictionary.keys;
		
		linkDecoders();
	}
	
	public FilteredStream(PdfDictionary dictionary, StreamSource source) {
		entries = dictionary.entries;
		keys = dictionary.keys;
		this.source = source;
		
		linkDecoders();
	}
	
	/**
	 * Links each top-level entry that is Referencable to this stream as its parent.
	 * Values nested inside arrays or dictionaries are not visited.
	 */
	private void linkDecoders() {
		Enumeration<PdfObject> keys = Collections.enumeration(entries.values());
		while (keys.hasMoreElements()) {
			PdfObject obj = keys.nextElement();
			if (obj instanceof Referencable) {
				((Referencable)obj).linkTo(this);
			}
		}
	}

	/**
	 * Filter and DecodeParms are left as they are, so the new bytes are read back through whatever
	 * chain the dictionary already names.
	 */
	public void setRawData(byte [] content) {
		source = new ByteArraySource(content);
		put("Length", new PdfNumber(content.length));
		markModified();
	}
	
	/**
	 * DecodeParms is dropped because parameters for the old chain would otherwise be applied to
	 * the new single filter at position 0.
	 */
	public void setFilteredData(byte [] content, String filter) {
		source = new ByteArraySource(content);
		put("Length", new PdfNumber(content.length));
		put("Filter", new PdfName(filter));
		remove("DecodeParms");
		markModified();
	}
	
	private byte [] deflate(byte [] b) throws PDFException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The default Deflater writes zlib-wrapped data, the form FlateDecoder reads back;
			// finish must run before toByteArray so the final block and trailer are in the buffer.
			DeflaterOutputStream deflater = new DeflaterOutputStream(bout);
			deflater.write(b);
			deflater.finish();
			deflater.close();
			
			return bout.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Error deflating stream.");
		}
	}
	
	public void setFlateData(byte [] src) throws PDFException {
		setFilteredData(deflate(src), FLATE_DECODE);
	}
	
	/**
	 * XRef streams are skipped entirely: the method returns before super.decrypt, so neither their
	 * dictionary nor their data is decrypted.
	 */
	@Override
	public void decrypt(StreamCipher cryptography, int objNum, int genNum) throws PDFException {
		// don't encrypt stream within xref objects
		PdfObject type = get("Type");
		if (type != null && type.nameEquals("XRef"))
			return;
		
		super.decrypt(cryptography, objNum, genNum);

		// check filter
		PdfObject filter = get(FILTER_KEY);
		// When a Crypt filter appears in the chain, no decryptor is installed on the source. The
		// dictionary has still been decrypted by super.decrypt.
		if (filter != null) {
			// Any position in the chain holding Crypt is enough to skip the decryptor.
			if (filter instanceof PdfArray) {
				PdfArray list = (PdfArray)filter;
				
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).nameEquals(CRYPT_FILTER)) {
						return;
					}
				}
			} else if (filter instanceof PdfName && filter.nameEquals(CRYPT_FILTER)) {
				return;
			}
		}
		
		source.setDecryptor(cryptography, objNum, genNum);
	}

	/**
	 * Applies every filter before the first occurrence of filterName and returns that stream, so
	 * the caller gets data still encoded with filterName and everything after it. Example: with
	 * Filter [A85 DCT] and filterName DCT the result is the ASCII85-decoded stream.
	 */
	public InputStream openStreamUntil(String filterName) throws PDFException {
		PdfObject filter = get(FILTER_KEY);
		
		// A single name matching filterName means nothing has to be undone, so the raw source
		// stream is returned.
		if (filter.nameEquals(filterName)) {
			return source.getStream(ColorUtil.toInt(get("Length")));
			
		} else if (filter instanceof PdfArray) {
			InputStream is = source.getStream(ColorUtil.toInt(get("Length")));
			PdfArray filterChain = (PdfArray)filter;
			
			for (int i = 0; i < filterChain.size(); i++) {
				PdfName name = (PdfName)filterChain.get(i);
				
				if (name.nameEquals(filterName)) {
					return is;
				} else {
					// get decode params if any
					PdfDictionary decodeParams = getDecodeParams(i);
					is = applyFilter(name.getName(), is, decodeParams);
				}
			}

			throw new PDFException("Stream does not contain filter: " + filterName);
		} else {
			throw new PDFException("Stream does not contain filter: " + filterName);
		}
	}

	public byte [] getRawData() throws PDFException {
		return source.readBytes(ColorUtil.toInt(get("Length")));
	}
	
	/**
	 * Byte-array form of openStreamUntil; it throws when there is no Filter entry, when a single
	 * name differs from filterName, or when the chain lacks filterName.
	 */
	public byte [] decodeUntil(String filterName) throws PDFException {
		PdfObject filter = get(FILTER_KEY);
		
		if (filter == null) {
			throw new PDFException("Stream does not contain filter: " + filterName);
		} else if (filter.nameEquals(filterName)) {
			return source.readBytes(ColorUtil.toInt(get("Length")));
			
		} else if (filter instanceof PdfArray) {
			PdfArray filterChain = (PdfArray)filter;
			byte [] data =  source.readBytes(ColorUtil.toInt(get("Length")));
			
			for (int i = 0; i < filterChain.size(); i++) {
				PdfName name = (PdfName)filterChain.get(i);
				
				if (name.nameEquals(filterName)) {
					return data;
				} else {
					// get decode params if any
					PdfDictionary decodeParams = getDecodeParams(i);
					data = applyDataFilter(name.getName(), data, decodeParams);
				}
			}

			throw new PDFException("Stream does not contain filter: " + filterName);
		} else {
			throw new PDFException("Stream does not contain filter: " + filterName);
		}
	}
	
	/**
	 * Only the final entry counts: for [Fl DCT], DCT gives true and Fl false. An empty array gives
	 * false; a value that is neither array nor name throws.
	 */
	public boolean isLastFilter(String filterName) throws PDFException {
		PdfObject filter = get(FILTER_KEY);
		
		if (filter == null) {
			return false;
		} else if (filter instanceof PdfArray) {
			PdfArray filterChain = (PdfArray)filter;
			
			if (filterChain.size() == 0)
				return false;
			
			return filterChain.get(filterChain.size()-1).nameEquals(filterName);
			
		} else if (filter instanceof PdfName) {
			return filter.nameEquals(filterName);
		} else {
			throw new PDFException("Invalid stream filter.");
		}
	}

	/**
	 * Filters run in the order listed, so the first name undoes the outermost encoding. Example:
	 * [A85 Fl] first turns ASCII85 text into bytes, then inflates them. With no filter entry the
	 * stored bytes are returned as read.
	 */
	public byte [] getDecodedData() throws PDFException {
		if (source == null)
			return null;
		
		byte [] data =  source.readBytes(ColorUtil.toInt(get("Length")));
		PdfObject filterObj = get(FILTER_KEY);
		
		if (filterObj != null) {
			if (filterObj instanceof PdfArray) {
				PdfArray filters = (PdfArray)filterObj;
				
				for (int i = 0; i < filters.size(); i++) {
					PdfName name = (PdfName)filters.get(i);
					PdfDictionary decodeParams = getDecodeParams(i);

					data = applyDataFilter(name.getName(), data, decodeParams);
				}
			} else if (filterObj instanceof PdfName) {
				PdfName name = (PdfName)filterObj;
				// A single filter name uses position 0, which getDecodeParams resolves to the
				// dictionary form of DecodeParms.
				PdfDictionary decodeParams = getDecodeParams(0);
				data = applyDataFilter(name.getName(), data, decodeParams);
			} else {
				throw new PDFException("Invalid stream filter.");
			}
		}
		
		return data;
	}

	/**
	 * Stream counterpart of getDecodedData; each filter wraps the previous stream, so data is
	 * decoded only as the caller reads it.
	 */
	public InputStream getDecodedStream() throws PDFException {
		if (source == null)
			return null;
		
		InputStream in = source.getStream(ColorUtil.toInt(get("Length")));
		PdfObject filterObj = get(FILTER_KEY);
		
		if (filterObj != null) {
			if (filterObj instanceof PdfArray) {
				PdfArray filters = (PdfArray)filterObj;
				
				for (int i = 0; i < filters.size(); i++) {
					PdfName name = (PdfName)filters.get(i);
					PdfDictionary decodeParams = getDecodeParams(i);

					in = applyFilter(name.getName(), in, decodeParams);
				}
			} else if (filterObj instanceof PdfName) {
				PdfName name = (PdfName)filterObj;
				PdfDictionary decodeParams = getDecodeParams(0);
				in = applyFilter(name.getName(), in, decodeParams);
			} else {
				throw new PDFException("Invalid stream filter.");
			}
		}
		
		return in;
	}

	/**
	 * DecodeParms may be one dictionary, which applies only to filter 0, or an array aligned with
	 * the filter array. A short array, a non-dictionary entry, or i above 0 with the dictionary
	 * form all give null. Example: [null <<...>>] gives null for i = 0 and the dictionary for i =
	 * 1.
	 */
	private PdfDictionary getDecodeParams(int i) throws PDFException {
		PdfObject decodeParms = get(DECODE_PARMS_KEY);

		if (decodeParms != null) {
			if (decodeParms instanceof PdfDictionary) {
				if (i == 0) {
					return (PdfDictionary)decodeParms;
				}
			} else if (decodeParms instanceof PdfArray) {
				PdfArray array = (PdfArray)decodeParms;
				
				if (array.size() > i && array.get(i) instanceof PdfDictionary) {
					return (PdfDictionary)array.get(i);
				}
			}
		}
		
		return null;
	}

	/**
	 * Wraps the stream in the decoder for one filter, accepting either the full or abbreviated
	 * name; the nested negations test Flate first, then ASCII85, then the remaining names in turn.
	 */
	private InputStream applyFilter(String name, InputStream is, PdfDictionary decodeParams) throws PDFException {
		if (!ColorUtil.namesEqual((Object)name, (Object)FLATE_DECODE) && !ColorUtil.namesEqual((Object)name, (Object)FLATE_ABBREV)) {
			if (!ColorUtil.namesEqual((Object)name, (Object)ASCII85_DECODE) && !ColorUtil.namesEqual((Object)name, (Object)ASCII85_ABBREV)) {
				if (ColorUtil.namesEqual((Object)name, (Object)ASCII_HEX_DECODE) || ColorUtil.namesEqual((Object)name, (Object)ASCII_HEX_ABBREV)) {
					return new AsciiHexInputStream(is);
				} else if (ColorUtil.namesEqual((Object)name, (Object)LZW_DECODE) || ColorUtil.namesEqual((Object)name, (Object)LZW_ABBREV)) {
					return LzwInputStream.create(is, decodeParams);
				} else if (ColorUtil.namesEqual((Object)name, (Object)CCITT_FAX_DECODE) || ColorUtil.namesEqual((Object)name, (Object)CCITT_FAX_ABBREV)) {
					// CCITT takes Width and Height from this stream's own dictionary, alongside
					// the DecodeParms dictionary.
					return CcittDecoder.decodeStream(is, decodeParams, ColorUtil.toInt(get("Width")), ColorUtil.toInt(get("Height")));
				} else if (ColorUtil.namesEqual((Object)name, (Object)RUN_LENGTH_DECODE) || ColorUtil.namesEqual((Object)name, (Object)RUN_LENGTH_ABBREV)) {
					return new RunLengthInputStream(is, false);
				} else if (ColorUtil.namesEqual((Object)name, (Object)CRYPT_FILTER)) {
					// Crypt adds no layer; decryption, if any, was done by the source.
					return is;
				} else {
					throw new PDFException("Unsupported filter: " + name);
				}
			} else {
				return new Ascii85InputStream(is);
			}
		} else {
			return FlateDecoder.decodeStream(is, decodeParams);
		}

	}
	
/**
 * Byte-array twin of applyFilter; both dispatch on the same names, so a filter added to one needs
 * adding to the other for the two decode paths to agree.
 */
private byte [] applyDataFilter(String name, byte [] is, PdfDictionary decodeParams) throws PDFException {
		
		if (!ColorUtil.namesEqual((Object)name, (Object)FLATE_DECODE) && !ColorUtil.namesEqual((Object)name, (Object)FLATE_ABBREV)) {
			if (!ColorUtil.namesEqual((Object)name, (Object)ASCII85_DECODE) && !ColorUtil.namesEqual((Object)name, (Object)ASCII85_ABBREV)) {
				if (ColorUtil.namesEqual((Object)name, (Object)ASCII_HEX_DECODE) || ColorUtil.namesEqual((Object)name, (Object)ASCII_HEX_ABBREV)) {
					return AsciiHexInputStream.decode(is);
				} else if (ColorUtil.namesEqual((Object)name, (Object)LZW_DECODE) || ColorUtil.namesEqual((Object)name, (Object)LZW_ABBREV)) {
					return decodeLzw(is, decodeParams);
				} else if (ColorUtil.namesEqual((Object)name, (Object)CCITT_FAX_DECODE) || ColorUtil.namesEqual((Object)name, (Object)CCITT_FAX_ABBREV)) {
					return decodeCcittFax(is, decodeParams);
				} else if (ColorUtil.namesEqual((Object)name, (Object)RUN_LENGTH_DECODE) || ColorUtil.namesEqual((Object)name, (Object)RUN_LENGTH_ABBREV)) {
					return RunLengthInputStream.decode(is);
				} else if (ColorUtil.namesEqual((Object)name, (Object)CRYPT_FILTER)) {
					return passThrough(is, decodeParams);
				} else {
					throw new PDFException("Unsupported filter: " + name);
				}
			} else {
				try {
					// The instance is built with no input only to reach its decode method for a
					// whole array, and is closed right after.
					Ascii85InputStream decoder = new Ascii85InputStream(null);
					byte [] decoded = decoder.decode(is);
					decoder.close();
					return decoded;
				} catch (IOException e) {
					throw new PDFException("IOException during decode", e);
				}
			}
		} else {
			return FlateDecoder.decode(is, decodeParams);
		}
	}

	/**
	 * Returns the same array; the parameters are ignored.
	 */
	private byte [] passThrough(byte [] is, PdfDictionary decodeParams) {
		return is;
	}

	private byte [] decodeCcittFax(byte[] is, PdfDictionary decodeParams) throws PDFException {
		return CcittDecoder.decode(is, decodeParams, ColorUtil.toInt(get("Width")), ColorUtil.toInt(get("Height")));
	}

	private byte[] decodeLzw(byte[] is, PdfDictionary decodeParams) throws PDFException {
		return new LzwDecoder().decode(is, decodeParams);
	}

	@Override
	public void writeTo(PdfWriter out, StreamCipher cryptography, int objNum, int genNum) throws IOException, PDFException {
		
		// Read with the current Length before it is changed below, so the plain byte count is
		// used.
		byte [] content =  source.readBytes(ColorUtil.toInt(get("Length")));
		
		int len = content.length;
		
		if (cryptography != null) {
			// The cipher reports the size its output will have, which may differ from the plain
			// size.
			len = cryptography.getEncryptedLength(content);
		}

		// Length is replaced only when the written size differs. Example: 100 plain bytes with a
		// cipher reporting 112 puts 112 into the dictionary before it is written.
		if (len != getLength()) {
			
			// create new number object for length
			put("Length", new PdfNumber(len));
		}
		
		super.writeTo(out, cryptography, objNum, genNum);
		// Restores the plain length after the dictionary is written, so later reads through the
		// source use the unencrypted size; in the example above Length goes back to 100.
		put("Length", new PdfNumber(content.length));
		
		out.writeString("\nstream\n");
		
		if (cryptography != null) {
			cryptography.writeEncrypted(objNum, genNum, content, out);
		} else {
			out.write(content);
		}
		
		// RawStreamData's end search backs up over this CRLF, so it is not read back as data.
		out.write(CRLF);
		out.writeString("endstream");
	}

	/**
	 * Writes the stream dictionary alone, for subclasses that write the data themselves.
	 */
	protected void writeDictionary(PdfWriter out, StreamCipher cryptography, int objNum, int genNum) throws IOException, PDFException {
		super.writeTo(out, cryptography, objNum, genNum);
	}

	@Override
	public PdfObject copy() {
		// Entries and keys are shallow copies, so values are shared; the source is shared too, so
		// both streams read the same bytes.
		FilteredStream stream = new FilteredStream();

		stream.linkTo(null);
		
		stream.entries = new LinkedHashMap<>(entries);
		stream.keys = new LinkedHashMap<>(keys);
		stream.source = source;

		return stream;
	}
	
	@Override
	public boolean contentEquals(PdfObject other, Set<PdfObject> visited) throws PDFException {
		if (this == other)
			return true;
		
		if (!(other instanceof FilteredStream))
			return false;
		
		if (!super.contentEquals(other, visited))
			return false;
		
		// compare stream bytes
		if (source != null) {
			if (((FilteredStream)other).source != null) {
				byte [] selfBytes = source.readBytes(ColorUtil.toInt(get("Length")));
				byte [] otherBytes = ((FilteredStream)other).source.readBytes(ColorUtil.toInt(((FilteredStream)other).get("Length")));
				
				return Arrays.equals(selfBytes, otherBytes);
			} else {
				return false;
			}
		} else if (((FilteredStream)other).source != null) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean sameValue(PdfObject other) throws PDFException {
		if (this == other)
			return true;
		
		if (!(other instanceof FilteredStream))
			return false;
		
		if (!super.sameValue(other))
			return false;
		
		// compare stream bytes
		if (source != null) {
			if (((FilteredStream)other).source != null) {
				byte [] selfBytes = source.readBytes(ColorUtil.toInt(get("Length")));
				byte [] otherBytes = ((FilteredStream)other).source.readBytes(ColorUtil.toInt(((FilteredStream)other).get("Length")));
				
				return Arrays.equals(selfBytes, otherBytes);
			} else {
				return false;
			}
		} else if (((FilteredStream)other).source != null) {
			return false;
		}
		
		return true;
	}

	/**
	 * writeTo compares this with the encrypted size to decide whether Length needs replacing.
	 */
	public int getLength() throws PDFException {
		return ColorUtil.toInt(get("Length"));
	}

	/**
	 * A hash of the stored bytes, still encoded, so that streams contentEquals finds equal hash
	 * alike and can be grouped before they are compared.
	 */
	public int contentHash() throws PDFException {
		return source == null ? 0 : Arrays.hashCode(source.readBytes(getLength()));
	}

	@Override
	public XmlElement describe(String key) throws PDFException {
		XmlElement node = super.describe(key);
		
		if (source != null) {
			XmlElement child = new XmlElement("DATA");
			child.setAttribute("MODE", "RAW");
			child.setAttribute("ENCODING", "HEX");
			child.setText(ColorUtil.toHex(getRawData()));
			
			node.addChild(child);
		}
		
		return node;
	}

	@Override
	protected XmlElement createDescription() {
		return new XmlElement("STREAM");
	}
}
