/*
 * Reads, adds and removes the embedded files stored in a PDF's EmbeddedFiles name tree, which sits
 * under the catalog's Names dictionary. The constructor walks the tree once with collectFiles and
 * keeps what it finds in files. addFile and addEntry create the Names and EmbeddedFiles
 * dictionaries when they are absent. Both then build a stream and a file specification through
 * createStream and createFileSpec, and insert it by name. removeEmbeddedFile searches the tree
 * recursively with removeFile; the write and remove paths change only the dictionaries, so files
 * keeps the list read at construction.
 */
package com.solvalio.embedded;

import com.solvalio.core.font.encoding.CharacterMap;
import com.solvalio.core.font.encoding.CharacterMapRegistry;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.support.FileContentSource;
import com.solvalio.pdf.content.source.StreamContent;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xref.XrefReader;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.NameTreeUtil;
import com.solvalio.pdf.misc.PdfConverter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class EmbeddedFileTree {

	/**
	 * Filled only by the constructor's tree walk; getFiles hands out this same vector.
	 */
	private Vector<IEmbeddedFile> files;

	/**
	 * Leaves files empty when the catalog has no Names entry or Names has no EmbeddedFiles tree.
	 */
	public EmbeddedFileTree(PdfDictionary oRootDict) throws PDFException {
		files = new Vector<IEmbeddedFile>();

		PdfDictionary oNames = (PdfDictionary) oRootDict.get("Names");
		if (oNames != null) {
			PdfDictionary oEmbedFiles = (PdfDictionary) oNames.get("EmbeddedFiles");
			if (oEmbedFiles != null) {
				collectFiles(oEmbedFiles);
			}
		}
	}

	/**
	 * Returns false when either dictionary is missing; unlike addFile, it never creates them.
	 */
	public boolean removeEmbeddedFile(IEmbeddedFile oEmbeddedFile, PdfDictionary oRootDict) throws IOException, PDFException { 
		PdfDictionary oNames = (PdfDictionary) oRootDict.get("Names");
		if (oNames != null) {
			PdfDictionary oEmbedFiles = (PdfDictionary) oNames.get("EmbeddedFiles");
			if (oEmbedFiles != null) {
				return removeFile(oEmbedFiles, oEmbeddedFile);
			}
		}
		return false;
	}

	/**
	 * Embeds a file from disk and returns an entry backed by the newly built PDF stream rather
	 * than by the disk file.
	 */
	public IEmbeddedFile addFile(XrefReader xrefReader, File toEmbedFile,
			PdfDictionary oRootDict) throws IOException, PDFException {
		PdfDictionary oNames = (PdfDictionary) oRootDict.get("Names");
		if (oNames == null) {
			oNames = new PdfDictionary();
			oRootDict.put("Names", oNames);
		}

		PdfDictionary oEmbedFiles = (PdfDictionary) oNames.get("EmbeddedFiles");
		if (oEmbedFiles == null) {
			oEmbedFiles = new PdfDictionary();
			oNames.put("EmbeddedFiles", oEmbedFiles);
		}

		return createEntry(xrefReader, toEmbedFile, oEmbedFiles);
	}

	private IEmbeddedFile createEntry(XrefReader xrefReader, File toEmbedFile,
			PdfDictionary oEmbedFiles) throws IOException, PDFException {
		EmbeddedFile fc = new EmbeddedFile(toEmbedFile.getName(), new FileContentSource(toEmbedFile));

		PdfDictionary oParams = new PdfDictionary();

		oParams.put("Size", new PdfInteger((int) toEmbedFile.length()));

		// Both dates come from the file's last-modified time, the only time read from the File
		// here.
		oParams.put("ModDate", PdfConverter.toPdfDate(new Date(toEmbedFile.lastModified())));
		oParams.put("CreationDate", PdfConverter.toPdfDate(new Date(toEmbedFile.lastModified())));

		// The checksum and the deflated bytes both come from the FileContentSource that wraps the
		// disk file.
		byte checkSum[] = fc.getCheckSum(); 
		oParams.put("CheckSum", new PdfString(checkSum, 1));

		PdfStream oStream = createStream(oParams, fc.getDeflatedContents());

		PdfDictionary oFileSpec = createFileSpec(toEmbedFile.getName(), oStream, xrefReader);

		NameTreeUtil.addNamedEntry(oEmbedFiles, toEmbedFile.getName(), oFileSpec);

		return new EmbeddedFile(toEmbedFile.getName(), new StreamContent (oStream), new Date(toEmbedFile.lastModified()), new Date(toEmbedFile.lastModified()));
	}

	/**
	 * Expects result to be already Flate-compressed, because the stream is marked FlateDecode
	 * without compressing anything here; Params is attached only when non-null.
	 */
	PdfStream createStream(PdfDictionary oParams, byte[] result)
			throws PDFException, IOException {
		PdfStream oStream = new PdfStream();

		oStream.put("Type", new PdfName("EmbeddedFile"));
		oStream.put("Filter", new PdfName("FlateDecode"));

		oStream.setData(result);
		if (oParams != null) {
			oStream.put("Params", oParams);
		}
		return oStream;
	}

	/**
	 * Same dictionary setup as addFile, but for an IEmbeddedFile the caller already holds.
	 */
	public void addEntry(XrefReader xrefReader, IEmbeddedFile embedFile, PdfDictionary oRootDict) throws IOException, PDFException {
		PdfDictionary oNames = (PdfDictionary) oRootDict.get("Names");
		if (oNames == null) {
			oNames = new PdfDictionary();
			oRootDict.put("Names", oNames);
		}

		PdfDictionary oEmbedFiles = (PdfDictionary) oNames.get("EmbeddedFiles");
		if (oEmbedFiles == null) {
			oEmbedFiles = new PdfDictionary();
			oNames.put("EmbeddedFiles", oEmbedFiles);
		}

		writeEntry(xrefReader, embedFile, oEmbedFiles);
	}

	private void writeEntry(XrefReader xrefReader, IEmbeddedFile embedFile, PdfDictionary oEmbedFiles) throws IOException, PDFException {
		PdfDictionary oParams = new PdfDictionary();

		// Each Params key is written only when the source knows it: a size above zero, and a
		// non-null checksum and dates.
		if (embedFile.getSize() > 0) {
			oParams.put("Size", new PdfInteger(embedFile.getSize()));
		}

		byte checkSum[] = embedFile.getCheckSum();
		if (checkSum != null) {
			oParams.put("CheckSum", new PdfString(checkSum, 1));
		}

		if (embedFile.getModDate() != null) {
			oParams.put("ModDate", PdfConverter.toPdfDate(embedFile.getModDate()));
		}

		if (embedFile.getCreationDate() != null) {
			oParams.put("CreationDate", PdfConverter.toPdfDate(embedFile.getCreationDate()));
		}

		PdfStream oStream;

		// Content that is already a PDF stream is reused as is, with its Params replaced; any
		// other source is deflated into a new stream.
		if (embedFile instanceof EmbeddedFile &&
				((EmbeddedFile) embedFile).getSource() instanceof StreamContent) {

			oStream = ((StreamContent) ((EmbeddedFile) embedFile).getSource()).getStream();
			oStream.put("Params", oParams);

		} else {
			byte[] result = embedFile.getDeflatedContents();
			oStream = createStream(oParams, result);
		}

		PdfDictionary oFileSpec = createFileSpec(embedFile.getFileName(), oStream, xrefReader);
		NameTreeUtil.addNamedEntry(oEmbedFiles, embedFile.getFileName(), oFileSpec);
	}

	/**
	 * The stream is registered with the xref reader to get an indirect reference, which EF/F holds
	 * in place of the stream itself; UF keeps the name unchanged and F gets the sanitized form.
	 */
	PdfDictionary createFileSpec(String name, PdfStream oStream, XrefReader xrefReader) throws PDFException {
		// Create dictionary
		PdfDictionary oFileSpec = new PdfDictionary();

		oFileSpec.put("Type", new PdfName("Filespec"));
		oFileSpec.put("UF", new PdfString(name));
		oFileSpec.put("F", new PdfString(sanitizeFileName(name)));
		PdfReference ref = xrefReader.addObjectWithRefs(oStream);

		PdfDictionary oEF = new PdfDictionary();
		oEF.put("F", ref);
		oFileSpec.put("EF", oEF);
		return oFileSpec;
	}

	/**
	 * Rebuilds the name one char at a time through the shared character map. A char the map cannot
	 * encode (code -1) becomes '.', so the result always has the input's length; a three-char name
	 * whose middle char is unmapped keeps its outer chars around a dot.
	 */
	public static String sanitizeFileName(String sName) {
		CharacterMap cm = CharacterMapRegistry.getInstance();
		char c;
		int code;
		String sFileName = "";
		for (int i = 0; i < sName.length(); ++i) {
			code = cm.getMappedCode(sName.charAt(i));
			if (code == -1) {
				sFileName += ".";
			} else {
				c = (char) code;
				sFileName += c;
			}
		}
		return sFileName;
	}

	/**
	 * Depth-first search of one name-tree node: leaf pairs in Names first, then each child in
	 * Kids, stopping at the first match. An entry matches when its name, taken from UF or else F,
	 * equals the requested name and its stream size equals the requested size.
	 */
	private boolean removeFile(PdfDictionary oNode, IEmbeddedFile embeddedFile) throws IOException, PDFException {
		boolean bRet = false;
		PdfArray aNames = (PdfArray) oNode.get("Names");
		if (aNames != null) {
			for (int i = 0; i < aNames.size(); i += 2) {
				// Names alternates key and value, so the file specification sits at the odd index
				// after its key.
				PdfDictionary oFileSpec = (PdfDictionary) aNames.get(i + 1);
				PdfStream oStream = null;

				if (oFileSpec != null) {
					String sFileName = null;
					PdfString sUF = null;
					PdfString sF = null;
					sUF = (PdfString) oFileSpec.get("UF");

					if (sUF != null) {
						sFileName = sUF.getText();
					}
					else {
						sF = (PdfString) oFileSpec.get("F");

						if (sF != null) {
							sFileName = sF.getText();
						}
					}

					PdfDictionary oEF = (PdfDictionary) oFileSpec.get("EF");
					if (oEF != null) {
						oStream = (PdfStream) oEF.get("F");
					}

					EmbeddedFile e = new EmbeddedFile(sFileName, new StreamContent(oStream), null, null);

					if (ColorUtil.isEqual(sFileName, embeddedFile.getFileName()) &&
							embeddedFile.getSize() == e.getSize()) {

						// Removing at i twice drops the key and then the value that has moved into
						// slot i.
						aNames.remove(i);
						aNames.remove(i);
						return true;
					}
				}
			}
		}

		PdfArray aKids = (PdfArray) oNode.get("Kids");
		if (aKids != null) {
			for (int i = 0; i < aKids.size(); i++) {
				PdfDictionary oKid = (PdfDictionary) aKids.get(i);
				bRet = removeFile(oKid, embeddedFile);

				if (bRet) return true;
			}
		}

		return false;
	}

	/**
	 * Adds every dictionary value from this node's Names pairs to files, then recurses into Kids,
	 * so entries come out in tree order.
	 */
	private void collectFiles(PdfDictionary oNode) throws PDFException {
		PdfArray aNames = (PdfArray) oNode.get("Names");
		if (aNames != null) {
			for (int i = 1; i < aNames.size(); i += 2) {
				PdfObject oObj = aNames.get(i);
				if (oObj != null && oObj instanceof PdfDictionary) {
					PdfDictionary oFileSpec = (PdfDictionary) oObj;

					// The fallback name uses the value's index: the first value, at index 1,
					// becomes "file1", and the next becomes "file3".
					String sFileName = "file" + i;

					EmbeddedFile file = EmbeddedFile.fromFileSpec(oFileSpec);

					if (file.getFileName() == null) file.setFileName(sFileName);

					files.add(file);
				}
			}
		}

		PdfArray aKids = (PdfArray) oNode.get("Kids");
		if (aKids != null) {
			for (int i = 0; i < aKids.size(); i++) {
				PdfDictionary oKid = (PdfDictionary) aKids.get(i);
				collectFiles(oKid);
			}
		}
	}

	public Vector<IEmbeddedFile> getFiles() {
		return files;
	}

}
