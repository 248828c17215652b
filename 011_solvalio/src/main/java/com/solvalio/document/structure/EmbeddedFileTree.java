/*
 * Keeps an in-memory list of the embedded files reachable from the catalog's Names/EmbeddedFiles
 * name tree, and keeps that list and the tree in step when files are edited. The constructor walks
 * the tree once to fill the list. addEmbeddedFile builds a stream and a file specification,
 * registers the spec in the tree and appends the resulting file to the list. removeFile and
 * updateDescription search the tree depth-first by file name and change the first match. Tree
 * walks carry an identity set of dictionaries, so a Kids entry pointing back up the tree cannot
 * recurse forever.
 */
package com.solvalio.document.structure;

import com.solvalio.logging.Logger;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.support.NameTree;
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
import com.solvalio.pdf.xref.CrossRefTable;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

public class EmbeddedFileTree {
	/**
	 * Files in the order they were found in the tree, with added files appended at the end.
	 */
	private Vector<IEmbeddedFile> files = new Vector<IEmbeddedFile>();

	/**
	 * A catalog whose Names or EmbeddedFiles entry is not a dictionary is logged and treated as
	 * having no files, so the list stays empty rather than construction failing.
	 */
	public EmbeddedFileTree(PdfDictionary catalog) throws PDFException {
		PdfDictionary names = null;
		try {
			names = catalog.getAs("Names", PdfDictionary.class);
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Root catalog Names not a dictionary", e));
		}
		if (names != null) {
			PdfDictionary efSubTree = null;
			try {
				efSubTree = names.getAs("EmbeddedFiles", PdfDictionary.class);
			} catch (ObjectTypeException e) {
				Logger.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e));
			}
			
			if (efSubTree != null)
				collectFiles(efSubTree);
		}
	}
	
	/**
	 * Succeeds only when a tree entry matches both the file name and the size, and the list entry
	 * is then removed too. Returns false and leaves the list alone when the catalog has no Names
	 * or EmbeddedFiles entry or when nothing matches.
	 */
	public boolean removeFile(IEmbeddedFile file, PdfDictionary catalog) throws IOException, PDFException {
		PdfDictionary names = (PdfDictionary)catalog.get("Names");
		if (names != null) {
			PdfDictionary efSubTree = (PdfDictionary)names.get("EmbeddedFiles");
			if (efSubTree != null && removeFromTree(efSubTree, file)) {
				files.remove(file);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Matches by file name alone and rewrites the Desc of the first match found depth-first; the
	 * in-memory list is not touched.
	 */
	public void updateDescription(IEmbeddedFile file, PdfDictionary catalog) throws PDFException {
		PdfDictionary names = (PdfDictionary)catalog.get("Names");
		if (names != null) {
			PdfDictionary efSubTree = (PdfDictionary)names.get("EmbeddedFiles");
			if (efSubTree != null)
				setDescriptionInTree(efSubTree, file);
		}
	}
	
	/**
	 * The Filter entry declares the bytes Flate-encoded while setData receives rawData as passed,
	 * so callers supply already compressed data, as createEmbeddedFile does with
	 * getDeflatedContents.
	 */
	PdfStream createStream(PdfDictionary paramsDict, byte[] rawData) throws PDFException, IOException {
		PdfStream stm = new PdfStream();
		stm.put("Type", new PdfName("EmbeddedFile"));
		stm.put("Filter", new PdfName("FlateDecode"));
		stm.setData(rawData);
		if (paramsDict != null)
			stm.put("Params", paramsDict);
		
		return stm;
	}
	
	/**
	 * Missing Names or EmbeddedFiles dictionaries are created, and an entry of the wrong type is
	 * logged and replaced by a new empty dictionary. The returned object, not ef, is what gets
	 * added to the list, and it wraps the stream actually stored in the document.
	 */
	public IEmbeddedFile addEmbeddedFile(CrossRefTable doc, IEmbeddedFile ef, PdfDictionary catalog, boolean pdfAOrAFRelevance) throws IOException, PDFException {
		PdfDictionary names = null;
		try {
			names = catalog.getAs("Names", PdfDictionary.class);
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Root catalog Names not a dictionary", e));
		}
		
		if (names == null) {
			names = new PdfDictionary();
			catalog.put("Names", names);
		}

		PdfDictionary efSubTree = null;
		try {
			efSubTree = names.getAs("EmbeddedFiles", PdfDictionary.class);
		} catch (ObjectTypeException e) {
			Logger.log(new RuntimeException("Names EmbeddedFiles not a dictionary", e));
		}
		if (efSubTree == null) {
			efSubTree = new PdfDictionary();			
			names.put("EmbeddedFiles", efSubTree);
		}
		
		IEmbeddedFile nef = createEmbeddedFile(doc, ef, efSubTree, catalog, pdfAOrAFRelevance);
		files.add(nef);
		
		return nef;
	}
	
	private IEmbeddedFile createEmbeddedFile(CrossRefTable doc, IEmbeddedFile ef, PdfDictionary embeddedFilesTree, PdfDictionary catalog,  boolean pdfAOrAFRelevance) throws IOException, PDFException {
		PdfDictionary paramsDict = new PdfDictionary();
		PdfStream stm = null;
		
		// A size of zero or less is left out of Params.
		if (ef.getSize() > 0)
			paramsDict.put("Size", new PdfInteger(ef.getSize()));
		
		byte[] checkSum = ef.getCheckSum();
		if (checkSum != null)
			paramsDict.put("CheckSum", new PdfString(checkSum, 1));
		if (ef.getModDate() != null)
			paramsDict.put("ModDate", PdfConverter.toPdfDate(ef.getModDate()));
		if (ef.getCreationDate() != null)
			paramsDict.put("CreationDate", PdfConverter.toPdfDate(ef.getCreationDate()));
		
		// A file already backed by a document stream reuses that stream, and its Params entry is
		// replaced with the freshly built dictionary. Any other file gets a new stream built from
		// its deflated contents.
		if (ef instanceof EmbeddedFile && ((EmbeddedFile)ef).getSource() instanceof StreamContent) {
			stm = ((StreamContent)((EmbeddedFile)ef).getSource()).getStream();
			stm.put("Params", paramsDict);			
		} else {
			stm = createStream(paramsDict, ef.getDeflatedContents());
		}
				
		PdfDictionary spec = createFileSpec(ef, stm, doc, pdfAOrAFRelevance);
		// The spec is keyed in the name tree by the file name.
		NameTree.addName(embeddedFilesTree, ef.getFileName(), spec);
		
		// In the associated-files case the stream also gets a text/xml Subtype, and the spec is
		// added as an indirect object to the catalog's AF array. That array is created when
		// absent, or replaced when the entry is not an array.
		if (pdfAOrAFRelevance) {
			stm.put("Subtype", new PdfName("text/xml"));
			
			PdfArray afArray = null;
			try {
				afArray = catalog.getAs("AF", PdfArray.class);
			} catch (ObjectTypeException e) {
				Logger.log(new RuntimeException("AF entry not a PDFArray", e));
			}
			if (afArray == null) {
				afArray = new PdfArray();
				catalog.put("AF", afArray);
			}
			
			afArray.add(doc.addObject(spec));

		}
		
		// Modification and creation dates are carried over; description and relationship live only
		// in the spec dictionary.
		return new EmbeddedFile(ef.getFileName(), new StreamContent(stm), ef.getModDate(), ef.getCreationDate());
	}
	
	/**
	 * UF and F both hold the file name, and Desc and AFRelationship are written only when
	 * ColorUtil.isEmpty does not report them empty. The stream is added to the document as an
	 * indirect object. EF points to it under F, and also under UF when pdfAOrAFRelevance is set.
	 */
	PdfDictionary createFileSpec(IEmbeddedFile ef, PdfStream embeddedStream, CrossRefTable doc, boolean pdfAOrAFRelevance) throws PDFException {
		PdfDictionary spec = new PdfDictionary();
		spec.put("Type", new PdfName("Filespec"));
		spec.put("UF", new PdfString(ef.getFileName()));
		spec.put("F", new PdfString(ef.getFileName()));
		if (!ColorUtil.isEmpty((Object)ef.getDescription()))
			spec.put("Desc", new PdfString(ef.getDescription()));
		if (!ColorUtil.isEmpty((Object)ef.getRelationship())) {
			spec.put("AFRelationship", new PdfName(ef.getRelationship()));
		}
		
		PdfReference ref = doc.addObject(embeddedStream);
		PdfDictionary efDict = new PdfDictionary();
		efDict.put("F", ref);
		if (pdfAOrAFRelevance)
			efDict.put("UF", ref);
		spec.put("EF", efDict);
		
		return spec;
	}
	
	/**
	 * Maps each character through PDFDocEncoding on its own, and any character the encoder returns
	 * null for becomes '.', e.g. three characters with an unmappable middle one give a '.' in the
	 * middle. An empty name yields an empty string; fileName must be non-null.
	 */
	public static String sanitizeFileName(String fileName) {
		Encoding encoder = Encoding.forName("PDFDocEncoding");
		String out = ""; //$NON-NLS-1$
		
		for (int i=0; i<fileName.length(); i++) {
			String ch = encoder.encode(String.valueOf(fileName.charAt(i)), true);
			if (ch == null) {
				out += "."; //$NON-NLS-1$
			} else {
				out += ch;
			}
		}
		
		return out;
	}

	private boolean removeFromTree(PdfDictionary tree, IEmbeddedFile ef) throws IOException, PDFException {
		return removeFromTree(tree, ef, newPathSet());
	}

	/**
	 * The path set here is never cleared, so it works as a visited set and each dictionary is
	 * examined at most once per call. Names holds key/value pairs, so the loop steps by two and
	 * reads the spec at i+1. The name comes from UF, falling back to F.
	 */
	private boolean removeFromTree(PdfDictionary tree, IEmbeddedFile ef, Set<PdfDictionary> path) throws IOException, PDFException {
		if (!path.add(tree))
			return false;
		PdfArray array = (PdfArray)tree.get("Names");
		if (array != null) {
			for (int i=0; i<array.size(); i+=2) {
				PdfDictionary spec = (PdfDictionary)array.get(i+1);
				PdfStream embStm = null;
				
				if (spec != null) {
					String name = null;
					PdfString efName = (PdfString)spec.get("UF");
					if (efName != null)
						name = efName.getText();
					else {
						PdfString fName = (PdfString)spec.get("F");
						if (fName != null)
							name = fName.getText();
					}
					
					PdfDictionary efDict = (PdfDictionary)spec.get("EF");
					if (efDict != null)
						embStm = (PdfStream)efDict.get("F");
					
					// The size to compare is taken from the stream referenced by EF/F, wrapped as
					// an EmbeddedFile.
					EmbeddedFile pef = new EmbeddedFile(name, new StreamContent(embStm), null, null);
					if (ColorUtil.isEqual(name, ef.getFileName()) && ef.getSize() == pef.getSize()) {
						// Removing at i twice drops the key and then the spec, which has shifted
						// down into slot i; e.g. in [k0, s0, k1, s1] a match at i=2 leaves [k0,
						// s0].
						array.remove(i);
						array.remove(i);
						return true;
					}
				}
			}
		}
		
		// Kids are searched only after this node's own Names, and the first kid reporting success
		// ends the search.
		array = (PdfArray)tree.get("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PdfDictionary kid = (PdfDictionary)array.get(i);
				if (removeFromTree(kid, ef, path))
					return true;
			}
			
			return false;
		}
		
		return false;	
	}
	
	private boolean setDescriptionInTree(PdfDictionary tree, IEmbeddedFile ef) throws PDFException {
		return setDescriptionInTree(tree, ef, newPathSet());
	}

	/**
	 * Same depth-first, visited-once search as removeFromTree, but a name match alone is enough,
	 * and Desc is overwritten with the file's current description.
	 */
	private boolean setDescriptionInTree(PdfDictionary tree, IEmbeddedFile ef, Set<PdfDictionary> path) throws PDFException {
		if (!path.add(tree))
			return false;
		PdfArray array = (PdfArray)tree.get("Names");
		if (array != null) {
			for (int i=0; i<array.size(); i+=2) {
				PdfDictionary spec = (PdfDictionary)array.get(i+1);
				
				if (spec != null) {
					String name = null;
					PdfString efName = (PdfString)spec.get("UF");
					if (efName != null)
						name = efName.getText();
					else {
						PdfString fName = (PdfString)spec.get("F");
						if (fName != null)
							name = fName.getText();
					}
					
					if (ColorUtil.isEqual(name, ef.getFileName())) {
						spec.put("Desc", new PdfString(ef.getDescription()));
						return true;
					}
				}
			}
		}
		
		array = (PdfArray)tree.get("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PdfDictionary kid = (PdfDictionary)array.get(i);
				if (setDescriptionInTree(kid, ef, path))
					return true;
			}
			
			return false;
		}
		
		return false;	
	}

	/**
	 * Seeding the set with the root keeps a kid that refers back to the root from being walked
	 * again.
	 */
	private void collectFiles(PdfDictionary efSubTree) throws PDFException {
		Set<PdfDictionary> path = newPathSet();
		path.add(efSubTree);
		collectFiles(efSubTree, path);
	}

	private static Set<PdfDictionary> newPathSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}

	/**
	 * Here each kid is removed from the set after its walk, so the set holds only the current
	 * chain of ancestors. Cycles are cut, but a dictionary reachable through two different
	 * branches is collected once per branch.
	 */
	private void collectFiles(PdfDictionary efSubTree, Set<PdfDictionary> path) throws PDFException {
		PdfArray array = (PdfArray)efSubTree.get("Names");

		if (array != null) {
			// Starting at 1 and stepping by two reads only the values of the key/value pairs;
			// values that are not dictionaries are skipped.
			for (int i=1; i<array.size(); i+=2) {
				PdfObject objr = array.get(i);
				if (objr != null && objr instanceof PdfDictionary) {
					// A nameless file is named from the value's position i, so the first nameless
					// value in a node becomes file1 and the next file3. Each node restarts at 1,
					// so nameless files in different leaves can get the same name.
					EmbeddedFile ef = EmbeddedFile.fromFileSpec((PdfDictionary)objr);
					/* It's possible the embedded file doesn't have a name. In this case,
					 * fudge one in so we have a non-null value to work with
					 */
					if (ef.getFileName() == null)
						ef.setFileName("file" + i); //$NON-NLS-1$
					
					files.add(ef);
				}
			}
		}
		
		array = (PdfArray)efSubTree.get("Kids");
		if (array != null) {
			for (int i=0; i<array.size(); i++) {
				PdfDictionary kid = (PdfDictionary)array.get(i);
				if (path.add(kid)) {
					collectFiles(kid, path);
					path.remove(kid);
				}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers show up here.
	 */
	public Vector<IEmbeddedFile> getFiles() {
		return files;
	}
}
