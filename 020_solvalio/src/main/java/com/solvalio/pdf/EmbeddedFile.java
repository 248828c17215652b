/*
 * Holds an embedded file's name, dates, description and AFRelationship, together with a
 * ContentSource for its bytes. The file is either built directly or read from a file specification
 * dictionary by fromFileSpec, which is the only path that sets description, relationship and
 * fileSpec. Every byte-derived result (size, MD5 checksum, Flate form, writing to a stream or to
 * disk) goes through getRawContents. That method calls the current source on each use, so
 * replacing the source with setSource changes all of these results. A null source reads as zero
 * bytes.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.content.source.StreamContent;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ContentSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

/**
 * An embedded file: the entries of its file specification and the source of its bytes. Without
 * a source the file is empty.
 */
public class EmbeddedFile implements IEmbeddedFile {
	private String fileName;
	private ContentSource source;
	private Date modDate;
	private Date creationDate;
	private String description;
	private String relationship;
	/**
	 * Set only by fromFileSpec; stays null for a file built with a constructor.
	 */
	private PdfDictionary fileSpec;

	public EmbeddedFile(String fileName, ContentSource source, Date modDate, Date creationDate) {
		this.fileName = fileName;
		this.source = source;
		this.modDate = modDate;
		this.creationDate = creationDate;
	}

	public EmbeddedFile(String fileName, ContentSource source) {
		this(fileName, source, null, null);
	}

	/**
	 * Reads a file specification dictionary. The name is UF, else F; the bytes are the EF
	 * dictionary's UF stream, else its F stream; the dates come from that stream's Params.
	 */
	public static EmbeddedFile fromFileSpec(PdfDictionary fileSpec) throws PDFException {
		// An entry that is missing or not a PdfString gives null, so F is tried next; when neither
		// entry is a string the file name stays null.
		String name = text(fileSpec.get("UF"));
		if (name == null) {
			name = text(fileSpec.get("F"));
		}

		PdfStream stream = null;
		PdfObject ef = fileSpec.get("EF");
		if (ef instanceof PdfDictionary) {
			// UF is used only when it is a stream; anything else falls back to F, and if that is
			// no stream either, the file has no source and reads as empty.
			PdfObject s = ((PdfDictionary) ef).get("UF");
			if (!(s instanceof PdfStream)) {
				s = ((PdfDictionary) ef).get("F");
			}
			if (s instanceof PdfStream) {
				stream = (PdfStream) s;
			}
		}

		Date modDate = null;
		Date creationDate = null;
		// Dates come only from the chosen stream's Params dictionary; without a stream both stay
		// null.
		if (stream != null && stream.get("Params") instanceof PdfDictionary) {
			PdfDictionary params = (PdfDictionary) stream.get("Params");
			modDate = date(params.get("ModDate"));
			creationDate = date(params.get("CreationDate"));
		}

		// Passing null rather than a StreamContent over nothing keeps getSource null for a
		// specification with no stream.
		EmbeddedFile file = new EmbeddedFile(name, stream != null ? new StreamContent(stream) : null, modDate, creationDate);
		file.description = text(fileSpec.get("Desc"));
		PdfObject rel = fileSpec.get("AFRelationship");
		if (rel instanceof PdfName) {
			file.relationship = ((PdfName) rel).getName();
		}
		file.fileSpec = fileSpec;
		return file;
	}

	private static String text(PdfObject obj) {
		return obj instanceof PdfString ? ((PdfString) obj).getText() : null;
	}

	/**
	 * Only PdfString values are parsed; the result is whatever PdfConverter.parsePdfDate returns
	 * for that text.
	 */
	private static Date date(PdfObject obj) {
		String text = text(obj);
		return text != null ? PdfConverter.parsePdfDate(text) : null;
	}

	/**
	 * The file specification this file was read from, null for a file not read from a document.
	 */
	public PdfDictionary getFileSpec() {
		return fileSpec;
	}

	public ContentSource getSource() {
		return source;
	}

	public void setSource(ContentSource source) {
		this.source = source;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public String getRelationship() {
		return relationship;
	}

	public Date getModDate() {
		return modDate;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * The file's bytes as stored, with the stream filters undone.
	 */
	public byte[] getRawContents() throws IOException, PDFException {
		// Each call goes back to the source, so getSize, getCheckSum and getDeflatedContents each
		// fetch the bytes separately.
		return source != null ? source.getBytes() : new byte[0];
	}

	public int getSize() throws IOException, PDFException {
		return getRawContents().length;
	}

	public byte[] getCheckSum() throws IOException, PDFException {
		try {
			// Example: an empty file gives the 16-byte digest of zero bytes, not the null of the
			// interface default.
			return MessageDigest.getInstance("MD5").digest(getRawContents());
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException("MD5 not available", e);
		}
	}

	public byte[] getDeflatedContents() throws IOException, PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);
		deflater.write(getRawContents());
		// Closing finishes the deflate stream; taking the bytes before this would miss the final
		// compressed block.
		deflater.close();
		return out.toByteArray();
	}

	public InputStream getInputStream() throws PDFException, IOException {
		return source != null ? source.getInputStream() : new ByteArrayInputStream(new byte[0]);
	}

	public void write(OutputStream out) throws IOException, PDFException {
		out.write(getRawContents());
	}

	public void saveFile(File file) throws IOException, PDFException {
		OutputStream out = new FileOutputStream(file);
		try {
			write(out);
		} finally {
			// The disk file is closed even when reading the source throws.
			out.close();
		}
	}

	public String toString() {
		// Null when the specification had no string UF or F entry.
		return fileName;
	}
}
