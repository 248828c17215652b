package com.solvalio.document.structure;

import com.solvalio.debug.ErrorLog;
import com.solvalio.document.font.encoding.Encoding;
import com.solvalio.document.font.encoding.Encodings;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.ConvertUtil;
import com.solvalio.pdf.common.NameTreeUtil;
import com.solvalio.pdf.common.TypeMismatchException;
import com.solvalio.pdf.common.ValueUtil;
import com.solvalio.pdf.io.source.StreamSource;
import com.solvalio.pdf.objects.PDFArray;
import com.solvalio.pdf.objects.PDFDictionary;
import com.solvalio.pdf.objects.PDFInteger;
import com.solvalio.pdf.objects.PDFName;
import com.solvalio.pdf.objects.PDFObject;
import com.solvalio.pdf.objects.PDFReference;
import com.solvalio.pdf.objects.PDFStream;
import com.solvalio.pdf.objects.PDFString;
import com.solvalio.pdf.write.DocumentWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Flat list of the files in the catalog's Names/EmbeddedFiles name tree, plus edits to that tree.
 */
public class EmbeddedFileTree {
	private Vector<IEmbeddedFile> files = new Vector<IEmbeddedFile>();

	/**
	 * A Names or EmbeddedFiles entry of the wrong type is logged and treated as absent, so the
	 * document still loads with an empty list.
	 */
	public EmbeddedFileTree(PDFDictionary catalog) throws PDFException {
		PDFDictionary names = null;
		try {
			names = catalog.getAs("Names", PDFDictionary.class);
		} catch (TypeMismatchException e) {
			ErrorLog.log(new RuntimeException("Root catalog Names not a dictionary", e));
		}
		if (names != null) {
			PDFDictionary efSubTree = null;
			try {
				efSubTree = names.getAs("EmbeddedFiles", PDFDictionary.class);
			} catch (TypeMismatchException e) {
				ErrorLog.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e));
			}
			
			if (efSubTree != null)
				collectFiles(efSubTree);
		}
	}
	
	public boolean removeFile(IEmbeddedFile file, PDFDictionary catalog) throws IOException, PDFException {
		// Unlike the constructor, a wrong type here fails the cast instead of being logged.
		PDFDictionary names = (PDFDictionary)catalog.lookup("Names");
		if (names != null) {
			PDFDictionary efSubTree = (PDFDictionary)names.lookup("EmbeddedFiles");
			if (efSubTree != null)
				return removeFromTree(efSubTree, file);
		}
		
		return false;
	}

	public void updateDescription(IEmbeddedFile file, PDFDictionary catalog) throws PDFException {
		PDFDictionary names = (PDFDictionary)catalog.lookup("Names");
		if (names != null) {
			PDFDictionary efSubTree = (PDFDictionary)names.lookup("EmbeddedFiles");
			if (efSubTree != null)
				setDescriptionInTree(efSubTree, file);
		}
	}
	
	/**
	 * Filter is always FlateDecode, so rawData must already be deflated.
	 */
	PDFStream createStream(PDFDictionary paramsDict, byte[] rawData) throws PDFException, IOException {
		PDFStream stm = new PDFStream();
		stm.set("Type", new PDFName("EmbeddedFile"));
		stm.set("Filter", new PDFName("FlateDecode"));
		stm.setData(rawData);
		if (paramsDict != null)
			stm.set("Params", paramsDict);
		
		return stm;
	}
	
	public IEmbeddedFile addEmbeddedFile(DocumentWriter doc, IEmbeddedFile ef, PDFDictionary catalog, boolean pdfAOrAFRelevance) throws IOException, PDFException {
		PDFDictionary names = null;
		try {
			names = catalog.getAs("Names", PDFDictionary.class);
		} catch (TypeMismatchException e) {
			ErrorLog.log(new RuntimeException("Root catalog Names not a dictionary", e));
		}
		
		// A wrong-typed Names or EmbeddedFiles, logged above, is now overwritten by a new empty
		// dictionary, and the old entry is lost.
		if (names == null) {
			names = new PDFDictionary();
			catalog.set("Names", names);
		}

		PDFDictionary efSubTree = null;
		try {
			efSubTree = names.getAs("EmbeddedFiles", PDFDictionary.class);
		} catch (TypeMismatchException e) {
			ErrorLog.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e));
		}
		if (efSubTree == null) {
			efSubTree = new PDFDictionary();			
			names.set("EmbeddedFiles", efSubTree);
		}
		
		IEmbeddedFile nef = createEmbeddedFile(doc, ef, efSubTree, catalog, pdfAOrAFRelevance);
		// The list receives the rewrapped file, not the caller's object.
		files.add(nef);
		
		return nef;
	}
	
	private IEmbeddedFile createEmbeddedFile(DocumentWriter doc, IEmbeddedFile ef, PDFDictionary embeddedFilesTree, PDFDictionary catalog,  boolean pdfAOrAFRelevance) throws IOException, PDFException {
		PDFDictionary paramsDict = new PDFDictionary();
		PDFStream stm = null;
		
		// Size is written only when it is positive.
		if (ef.getSize() > 0)
			paramsDict.set("Size", new PDFInteger(ef.getSize()));
		
		byte[] checkSum = ef.getCheckSum();
		if (checkSum != null)
			paramsDict.set("CheckSum", new PDFString(checkSum, 1));
		if (ef.getModDate() != null)
			paramsDict.set("ModDate", ConvertUtil.toDateString(ef.getModDate()));
		if (ef.getCreationDate() != null)
			paramsDict.set("CreationDate", ConvertUtil.toDateString(ef.getCreationDate()));
		
		// A file already backed by a PDF stream reuses that stream. Its Params is replaced by the
		// new dictionary, not merged.
		if (ef instanceof EmbeddedFile && ((EmbeddedFile)ef).getSource() instanceof StreamSource) {
			stm = ((StreamSource)((EmbeddedFile)ef).getSource()).getStream();
			stm.set("Params", paramsDict);			
		} else {
			stm = createStream(paramsDict, ef.getDeflatedContents());
		}
				
		PDFDictionary spec = createFileSpec(ef, stm, doc, pdfAOrAFRelevance);
		// The tree is keyed by file name.
		NameTreeUtil.put(embeddedFilesTree, ef.getFileName(), spec);
		
		if (pdfAOrAFRelevance) {
			stm.set("Subtype", new PDFString("text/xml"));
			
			PDFArray afArray = null;
			try {
				afArray = catalog.getAs("AF", PDFArray.class);
			} catch (TypeMismatchException e) {
				ErrorLog.log(new RuntimeException("AF entry not a PDFArray", e));
			}
			if (afArray == null) {
				afArray = new PDFArray();
				catalog.set("AF", afArray);
			}
			
			afArray.add(spec.getReference());

		}
		
		// The result is backed by the stored stream, not by the caller's source.
		return new EmbeddedFile(ef.getFileName(), new StreamSource(stm), ef.getModDate(), ef.getCreationDate());
	}
	
	PDFDictionary createFileSpec(IEmbeddedFile ef, PDFStream embeddedStream, DocumentWriter doc, boolean pdfAOrAFRelevance) throws PDFException {
		PDFDictionary spec = new PDFDictionary();
		spec.set("Type", new PDFName("Filespec"));
		// UF and F both get the same name.
		spec.set("UF", new PDFString(ef.getFileName()));
		spec.set("F", new PDFString(ef.getFileName()));
		if (!ValueUtil.isEmpty((Object)ef.getDescription()))
			spec.set("Desc", new PDFString(ef.getDescription()));
		if (!ValueUtil.isEmpty((Object)ef.getRelationship())) {
			spec.set("AFRelationship", new PDFName(ef.getRelationship()));
		}
		
		// The stream is added as its own object and referenced from EF.
		PDFReference ref = doc.addObject(embeddedStream);
		PDFDictionary efDict = new PDFDictionary();
		efDict.set("F", ref);
		if (pdfAOrAFRelevance)
			efDict.set("UF", ref);
		spec.set("EF", efDict);
		
		return spec;
	}
	
	/**
	 * Each character is mapped through the default encoding, and unmappable ones become '.', so
	 * the output is as long as the input. A null name throws.
	 */
	public static String sanitizeFileName(String fileName) {
		Encoding encoder = Encodings.getDefault();
		String out = ""; //$NON-NLS-1$
		
		for (int i=0; i<fileName.length(); i++) {
			int ch = encoder.encode(fileName.charAt(i));
			if (ch == -1) {
				out += "."; //$NON-NLS-1$
			} else {
				out += (char)ch;
			}
		}
		
		return out;
	}

	private boolean removeFromTree(PDFDictionary tree, IEmbeddedFile ef) throws IOException, PDFException {
		return removeFromTree(tree, ef, newPathSet());
	}

	/**
	 * The path stops a node from being searched twice. It is never pruned, since a node already
	 * searched cannot hold a match.
	 */
	private boolean removeFromTree(PDFDictionary tree, IEmbeddedFile ef, Set<PDFDictionary> path) throws IOException, PDFException {
		if (!path.add(tree))
			return false;
		PDFArray array = (PDFArray)tree.lookup("Names");
		if (array != null) {
			// Names holds key/value pairs, so the step is 2 and the file spec sits at i+1.
			for (int i=0; i<array.size(); i+=2) {
				PDFDictionary spec = (PDFDictionary)array.get(i+1);
				PDFStream embStm = null;
				
				if (spec != null) {
					String name = null;
					// The name prefers UF and falls back to F; it is null when both are missing.
					PDFString efName = (PDFString)spec.get("UF");
					if (efName != null)
						name = efName.getText();
					else {
						PDFString fName = (PDFString)spec.get("F");
						if (fName != null)
							name = fName.getText();
					}
					
					PDFDictionary efDict = (PDFDictionary)spec.get("EF");
					if (efDict != null)
						embStm = (PDFStream)efDict.get("F");
					
					EmbeddedFile pef = new EmbeddedFile(name, new StreamSource(embStm), null, null);
					// A match needs both the same name and the same size; only the first match is
					// removed.
					if (ValueUtil.isEqual(name, ef.getFileName()) && ef.getSize() == pef.getSize()) {
						// Removing at i twice drops the key and then the value, which has shifted
						// into i.
						array.remove(i);
						array.remove(i);
						return true;
					}
				}
			}
		}
		
		array = (PDFArray)tree.lookup("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PDFDictionary kid = (PDFDictionary)array.get(i);
				if (removeFromTree(kid, ef, path))
					return true;
			}
			
			return false;
		}
		
		return false;	
	}
	
	private boolean setDescriptionInTree(PDFDictionary tree, IEmbeddedFile ef) throws PDFException {
		return setDescriptionInTree(tree, ef, newPathSet());
	}

	/**
	 * This matches on name alone, unlike removal. The first match has Desc overwritten, even with
	 * an empty description.
	 */
	private boolean setDescriptionInTree(PDFDictionary tree, IEmbeddedFile ef, Set<PDFDictionary> path) throws PDFException {
		if (!path.add(tree))
			return false;
		PDFArray array = (PDFArray)tree.lookup("Names");
		if (array != null) {
			for (int i=0; i<array.size(); i+=2) {
				PDFDictionary spec = (PDFDictionary)array.get(i+1);
				
				if (spec != null) {
					String name = null;
					PDFString efName = (PDFString)spec.get("UF");
					if (efName != null)
						name = efName.getText();
					else {
						PDFString fName = (PDFString)spec.get("F");
						if (fName != null)
							name = fName.getText();
					}
					
					if (ValueUtil.isEqual(name, ef.getFileName())) {
						spec.set("Desc", new PDFString(ef.getDescription()));
						return true;
					}
				}
			}
		}
		
		array = (PDFArray)tree.lookup("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PDFDictionary kid = (PDFDictionary)array.get(i);
				if (setDescriptionInTree(kid, ef, path))
					return true;
			}
			
			return false;
		}
		
		return false;	
	}

	private void collectFiles(PDFDictionary efSubTree) throws PDFException {
		Set<PDFDictionary> path = newPathSet();
		path.add(efSubTree);
		collectFiles(efSubTree, path);
	}

	private static Set<PDFDictionary> newPathSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PDFDictionary, Boolean>());
	}

	private void collectFiles(PDFDictionary efSubTree, Set<PDFDictionary> path) throws PDFException {
		PDFArray array = (PDFArray)efSubTree.lookup("Names");

		if (array != null) {
			// Starting at 1 reads only the values of the key/value pairs.
			for (int i=1; i<array.size(); i+=2) {
				PDFObject objr = array.get(i);
				if (objr != null && objr instanceof PDFDictionary) {
					EmbeddedFile ef = EmbeddedFile.fromFileSpec((PDFDictionary)objr);
					/* It's possible the embedded file doesn't have a name. In this case,
					 * fudge one in so we have a non-null value to work with
					 */
					if (ef.getFileName() == null)
						ef.setFileName("file" + i); //$NON-NLS-1$
					
					files.add(ef);
				}
			}
		}
		
		array = (PDFArray)efSubTree.lookup("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PDFDictionary kid = (PDFDictionary)array.get(i);
				// Only ancestors are on the path. A cycle is cut, but a kid shared by two branches
				// is collected twice, giving duplicate list entries.
				if (path.add(kid)) {
					collectFiles(kid, path);
					path.remove(kid);
				}
			}
		}
	}

	/**
	 * Returns the live list, so changes to it change this tree's state.
	 */
	public Vector<IEmbeddedFile> getFiles() {
		return files;
	}
}
