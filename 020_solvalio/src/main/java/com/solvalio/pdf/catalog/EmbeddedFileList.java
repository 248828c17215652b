/*
 * Reads and edits the embedded-files name tree that hangs off the document catalog's Names
 * dictionary. The constructor walks that tree recursively through loadFiles and caches one
 * EmbeddedFile per file specification dictionary, and getFiles returns that cache. addFile creates
 * any missing Names or EmbeddedFiles dictionary, builds a stream and a file specification,
 * registers the stream with the cross-reference reader, adds a name tree entry and appends the
 * result to the cache. removeFile and setFileDescription search the same tree by file name through
 * recursive helpers and change only the PDF objects, not the cached list.
 */
package com.solvalio.pdf.catalog;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.access.DateConverter;
import com.solvalio.pdf.access.NameTreeUtil;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.content.source.StreamContent;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.text.encoding.CharacterMap;
import com.solvalio.pdf.text.encoding.Encodings;
import com.solvalio.pdf.xref.CrossReferenceReader;

import java.io.IOException;
import java.util.Vector;

public class EmbeddedFileList {
	/**
	 * Filled by the constructor and extended by addFile; getFiles hands out this same instance, so
	 * changes made by a caller show up here.
	 */
	private Vector<IEmbeddedFile> embeddedFiles = new Vector<IEmbeddedFile>();
	
	public EmbeddedFileList(PdfDictionary catalog) throws PDFException {
		PdfDictionary namesDict = null;
		
		// A Names entry of the wrong type is logged and treated as absent, so the list stays empty
		// instead of the constructor failing.
		try {
			namesDict = catalog.getAs("Names", PdfDictionary.class); //$NON-NLS-1$
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Root catalog Names not a dictionary", e)); //$NON-NLS-1$
		}

		PdfDictionary efilesDict = null;

		if (namesDict != null) {
			try {
				efilesDict = namesDict.getAs("EmbeddedFiles", PdfDictionary.class); //$NON-NLS-1$
			} catch (ObjectTypeException e) {
				Logger.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e)); //$NON-NLS-1$
			}

			if (efilesDict != null) {
				loadFiles(efilesDict);
			}
		}
	}
	
	/**
	 * Returns false when the catalog has no Names or EmbeddedFiles entry, otherwise true only if a
	 * matching entry was removed. The casts here are direct, so a wrongly typed entry throws
	 * ClassCastException rather than being logged as in the constructor.
	 */
	public boolean removeFile(IEmbeddedFile embeddedFile, PdfDictionary catalog) throws IOException, PDFException {
		PdfDictionary namesDict = (PdfDictionary)catalog.get("Names"); //$NON-NLS-1$
		if (namesDict == null) {
			return false;
		}
		
		PdfDictionary efilesDict = (PdfDictionary)namesDict.get("EmbeddedFiles"); //$NON-NLS-1$
		if (efilesDict == null) {
			return false;
		}
		
		return removeFromTree(efilesDict, embeddedFile);
	}
	
	/**
	 * Does nothing when the tree is absent or no entry matches; otherwise only the first entry
	 * with an equal file name gets the new description.
	 */
	public void setFileDescription(IEmbeddedFile embeddedFile, PdfDictionary catalog) throws PDFException {
		PdfDictionary namesDict = (PdfDictionary)catalog.get("Names"); //$NON-NLS-1$
		if (namesDict == null) {
			return;
		}
		
		PdfDictionary efilesDict = (PdfDictionary)namesDict.get("EmbeddedFiles"); //$NON-NLS-1$
		if (efilesDict == null) {
			return;
		}
		
		updateTreeDescription(efilesDict, embeddedFile);	
	}
	
	/**
	 * Params is left out when null; buildEmbeddedFile passes getDeflatedContents as data, matching
	 * the FlateDecode filter declared here.
	 */
	PdfStream createStream(PdfDictionary params, byte[] data) throws PDFException, IOException{
		PdfStream s = new PdfStream();
		s.put("Type", new PdfName("EmbeddedFile")); //$NON-NLS-1$ //$NON-NLS-2$
		s.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		s.setData(data);
		if (params != null) {
			s.put("Params", params); //$NON-NLS-1$
		}
		return s;
	}
	
	/**
	 * Unlike the reading paths, a missing or wrongly typed Names or EmbeddedFiles entry is
	 * replaced by a new empty dictionary put into the catalog. The returned object is a fresh
	 * EmbeddedFile wrapping the written stream, not the argument.
	 */
	public IEmbeddedFile addFile(CrossReferenceReader crossRef, IEmbeddedFile embeddedFile, PdfDictionary catalog, boolean PDFA) throws IOException, PDFException{
		PdfDictionary namesDict = null;
		
		try {
			namesDict = catalog.getAs("Names", PdfDictionary.class); //$NON-NLS-1$
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Root catalog Names not a dictionary", e)); //$NON-NLS-1$
		}
		
		if (namesDict == null) {
			namesDict = new PdfDictionary();
			catalog.put("Names", namesDict); //$NON-NLS-1$
		}
		
		PdfDictionary efilesDict = null;
		
		try {
			efilesDict = namesDict.getAs("EmbeddedFiles", PdfDictionary.class); //$NON-NLS-1$
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e)); //$NON-NLS-1$
		}
		
		if (efilesDict == null) {
			efilesDict = new PdfDictionary();
			namesDict.put("EmbeddedFiles", efilesDict); //$NON-NLS-1$
		}
		
		IEmbeddedFile newAttachment = buildEmbeddedFile(crossRef, embeddedFile, efilesDict, catalog, PDFA);
		
		embeddedFiles.add(newAttachment);
		
		return newAttachment;
	}

	private IEmbeddedFile buildEmbeddedFile(CrossReferenceReader crossRef, IEmbeddedFile embeddedFile,
			PdfDictionary efilesDict, PdfDictionary catalog, boolean isPDFA) throws IOException, PDFException {
		
		// Becomes the stream's Params dictionary; Size is written only when positive, so a size of
		// 0 leaves it out.
		PdfDictionary efDict = new PdfDictionary();
		
		if (embeddedFile.getSize() > 0) {
			efDict.put("Size", new PdfInteger(embeddedFile.getSize())); //$NON-NLS-1$
		}

		byte[] checkSum = embeddedFile.getCheckSum();
		if (checkSum != null) {
			efDict.put("CheckSum", new PdfString(checkSum, 1)); //$NON-NLS-1$
		}

		if (embeddedFile.getModDate() != null) {
			efDict.put("ModDate", DateConverter.toPDFDate(embeddedFile.getModDate())); //$NON-NLS-1$
		}

		if (embeddedFile.getCreationDate() != null) {
			efDict.put("CreationDate", DateConverter.toPDFDate(embeddedFile.getCreationDate()));//$NON-NLS-1$
		}

		PdfStream streamDict;

		// When the source already holds a PdfStream, that stream is reused and only its Params
		// replaced, so the content is not encoded again; otherwise a new stream is built from the
		// deflated bytes.
		if (embeddedFile instanceof EmbeddedFile && ((EmbeddedFile)embeddedFile).getSource() instanceof StreamContent) {
			StreamContent ffce = 
					(StreamContent)((EmbeddedFile)embeddedFile).getSource();
			streamDict = ffce.getStream();
			streamDict.put("Params", efDict); //$NON-NLS-1$
		} else {
			streamDict = createStream(efDict, embeddedFile.getDeflatedContents());
		}
				
		// createFileSpec registers the stream with crossRef and points EF at it, so the stream
		// must be complete before this call and the file specification exists before it enters the
		// name tree.
		PdfDictionary fileSpecDict = createFileSpec(embeddedFile, streamDict, crossRef, isPDFA);
		
		NameTreeUtil.addEntry(efilesDict, embeddedFile.getFileName(), fileSpecDict);
		
		// In PDF/A mode the stream also gets the Subtype text/xml, and the file specification is
		// added as an indirect object to the catalog's AF array, which is created when missing or
		// of the wrong type.
		if (isPDFA) {
			streamDict.put("Subtype", new PdfName("text/xml")); //$NON-NLS-1$ //$NON-NLS-2$

			PdfArray afArray = null;
			try {
				afArray = catalog.getAs("AF", PdfArray.class); //$NON-NLS-1$
			} catch (ObjectTypeException e) {
				Logger.log(new RuntimeException("AF entry not a PDFArray", e)); //$NON-NLS-1$
			}

			if (afArray == null) {
				afArray = new PdfArray();
				catalog.put("AF", afArray);
			}

			afArray.add(crossRef.addObject(fileSpecDict));
		}
		
		// Built from the written stream plus the argument's name and dates, so later reads see the
		// stored stream.
		return new EmbeddedFile(embeddedFile.getFileName(), new StreamContent(streamDict), embeddedFile.getModDate(), embeddedFile.getCreationDate());
	}

	/**
	 * UF and F both carry the same file name; Desc and AFRelationship are written only when
	 * ColorUtil.isEmpty reports them non-empty. EF/F holds an indirect reference to the stream,
	 * and EF/UF is added only in PDF/A mode.
	 */
	PdfDictionary createFileSpec(IEmbeddedFile embeddedFile,
			PdfStream streamDict, CrossReferenceReader crossRef, boolean isPDFA)
			throws PDFException {
		PdfDictionary fileSpecDict = new PdfDictionary();
		
		fileSpecDict.put("Type", new PdfName("Filespec")); //$NON-NLS-1$ //$NON-NLS-2$
		fileSpecDict.put("UF", new PdfString(embeddedFile.getFileName())); //$NON-NLS-1$
		fileSpecDict.put("F", new PdfString(embeddedFile.getFileName())); //$NON-NLS-1$
		
		if (!ColorUtil.isEmpty((Object) embeddedFile.getDescription())) {
			fileSpecDict.put("Desc", new PdfString(embeddedFile.getDescription())); //$NON-NLS-1$
		}
		
		if (!ColorUtil.isEmpty((Object) embeddedFile.getRelationship())) {
			fileSpecDict.put("AFRelationship", new PdfName(embeddedFile.getRelationship())); //$NON-NLS-1$
		}

		PdfReference streamRef = crossRef.addStream(streamDict);
		
		PdfDictionary fDict = new PdfDictionary();
		fDict.put("F", streamRef); //$NON-NLS-1$
		
		if (isPDFA) {
			fDict.put("UF", streamRef); //$NON-NLS-1$
		}
		
		fileSpecDict.put("EF", fDict); //$NON-NLS-1$
		return fileSpecDict;
	}
	
	/**
	 * Maps each character through the default encoding and writes the returned code as a char; a
	 * character with no code (-1) becomes '.', so the result is always as long as the input. A
	 * null filename fails at length().
	 */
	public static String sanitizeFileName(String filename) {
		CharacterMap map = Encodings.getDefault();
		
		String res = ""; //$NON-NLS-1$
		for (int i = 0; i < filename.length(); i++) {
			int cc = map.getCode(filename.charAt(i));
			if (cc == -1) {
				res += "."; //$NON-NLS-1$
			} else {
				res += (char)cc;
			}
		}
		
		return res;
	}
	
	/**
	 * Searches this node's Names pairs first, then each Kids subtree depth-first, and stops at the
	 * first removal, so at most one entry is removed per call.
	 */
	private boolean removeFromTree(PdfDictionary fTree, IEmbeddedFile embeddedFile) throws IOException, PDFException {
		PdfArray names = (PdfArray)fTree.get("Names"); //$NON-NLS-1$
		if (names != null) {
			// Names holds key and value in alternating slots, so i walks the keys and i + 1 is the
			// file specification.
			for (int i = 0; i < names.size(); i = i + 2) {
				PdfDictionary fileSpecDict = (PdfDictionary)names.get(i + 1);
				
				if (fileSpecDict != null) {
					// The name comes from UF first and falls back to F; with neither it stays
					// null.
					String fileName = null;
					PdfString fs = (PdfString)fileSpecDict.get("UF"); //$NON-NLS-1$
					if (fs != null) {
						fileName = fs.getText();
					} else {
						fs = (PdfString)fileSpecDict.get("F"); //$NON-NLS-1$
						if (fs != null) {
							fileName = fs.getText();
						}
					}
					
					PdfStream strm = null;
					PdfDictionary ef = (PdfDictionary)fileSpecDict.get("EF"); //$NON-NLS-1$
					if (ef != null) {
						strm = (PdfStream)ef.get("F"); //$NON-NLS-1$
					}
					
					// The EF/F stream is wrapped only to get its size: a match needs both an equal
					// file name and an equal size, so a same-named file with other content is
					// kept.
					EmbeddedFile fa = new EmbeddedFile(fileName, new StreamContent(strm), null, null);
					
					if (ColorUtil.isEqual(fileName, embeddedFile.getFileName()) && embeddedFile.getSize() == fa.getSize()) {
						// remove both the key and its file specification
						names.remove(i);
						// The first removal shifts the value into slot i, so removing i twice
						// drops the pair; for [k0, v0, k1, v1] with i = 2 this removes k1 and then
						// v1.
						names.remove(i);
						return true;
					}
				}
			}
		}
		
		PdfArray kids = (PdfArray)fTree.get("Kids"); //$NON-NLS-1$
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				if (removeFromTree((PdfDictionary)kids.get(i), embeddedFile)) {
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Same traversal and name lookup as removeFromTree, but matching on file name alone; it
	 * overwrites Desc on the first match and returns true to stop the search in parent nodes.
	 */
	private boolean updateTreeDescription(PdfDictionary fTree, IEmbeddedFile embeddedFile) throws PDFException {
		PdfArray names = (PdfArray)fTree.get("Names"); //$NON-NLS-1$
		if (names != null) {
			for (int i = 0; i < names.size(); i = i + 2) {
				PdfDictionary fileSpecDict = (PdfDictionary)names.get(i + 1);
				
				if (fileSpecDict != null) {
					String fileName = null;
					PdfString fs = (PdfString)fileSpecDict.get("UF"); //$NON-NLS-1$
					if (fs != null) {
						fileName = fs.getText();
					} else {
						fs = (PdfString)fileSpecDict.get("F"); //$NON-NLS-1$
						if (fs != null) {
							fileName = fs.getText();
						}
					}
					
					if (ColorUtil.isEqual(fileName, embeddedFile.getFileName())) {
						fileSpecDict.put("Desc", new PdfString(embeddedFile.getDescription())); //$NON-NLS-1$
						return true;
					}
				}
			}
		}
		
		PdfArray kids = (PdfArray)fTree.get("Kids"); //$NON-NLS-1$
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				if (updateTreeDescription((PdfDictionary)kids.get(i), embeddedFile)) {
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Only values are read, the keys are ignored, and the file name comes from the file
	 * specification itself. Values that are not dictionaries are skipped.
	 */
	private void loadFiles(PdfDictionary fTree) throws PDFException {
		PdfArray names = (PdfArray)fTree.get("Names"); //$NON-NLS-1$
		if (names != null) {
			// values of the name tree sit at odd indexes
			for (int i = 1; i < names.size(); i = i + 2) {
				PdfObject obj = names.get(i);
				
				if (obj != null) {
					if (obj instanceof PdfDictionary) {
						EmbeddedFile fa = EmbeddedFile.fromFileSpec((PdfDictionary)obj);
						if (fa.getFileName() == null) {
							// The fallback uses the array index, so the second value in a node
							// becomes "file3"; because the index restarts in each node, two nodes
							// can produce the same name.
							fa.setFileName("file" + i); //$NON-NLS-1$
						}
						embeddedFiles.add(fa);
					}
				}
			}
		}
		
		// Kids are visited after this node's own Names, so the cache follows depth-first tree
		// order.
		PdfArray kids = (PdfArray)fTree.get("Kids"); //$NON-NLS-1$
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				loadFiles((PdfDictionary)kids.get(i));
			}
		}
	}
	
	public Vector<IEmbeddedFile> getFiles() {
		return embeddedFiles;
	}
}
