/*
 * Opens a Word binary document from a stream and exposes it as a set of page layouts, one
 * SectionLayout per section. The constructor prepares the shared helpers first (font resolver,
 * shape index, list formatter, text boxes and font names) and builds the sections last, because
 * each SectionLayout calls back into this object for the underlying document, the facing-pages
 * setting and header mode. The remaining methods are lookups into the parsed document for
 * pictures, shapes, list numbers and field data.
 */
package com.solvalio.k.lists;

import com.solvalio.docx.parts.Background;
import com.solvalio.layout3.parts.DocumentContent;
import com.solvalio.docx.parts.FontInfoSource;
import com.solvalio.layout3.parts.PictureReader;
import com.solvalio.layout3.parts.notes.DocumentContext;
import com.solvalio.layout3.ImageSource;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.PageSet;
import org.apache.poi.ddf2.EscherOptRecord;
import org.apache.poi.ddf2.DrawingGroup;
import org.apache.poi.ddf2.EscherSimpleProperty;
import org.apache.poi.ddf2.EscherSpRecord;
import org.apache.poi.ddf2.ShapeContainer;
import org.apache.poi.ddf2.ShapeGroupContainer;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FSPA;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.CheckBoxFieldProperties;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.TextBoxes;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import com.solvalio.text.FontResolver;
import com.solvalio.text.ListFormatter;
import com.solvalio.word.WordConvertOptions;
import com.solvalio.word.WordException;
import com.solvalio.word.shape.ShapeIndex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public class WordDocument implements PageSet, Background {
	
	private HWPFDocument document;
	/**
	 * One layout per section, in document order; returned by getPages.
	 */
	private List<SectionLayout> sections = new ArrayList<SectionLayout>();
	private DocumentContent resources = new DocumentContent();
	private ListFormatter listFormatter;
	private TextBoxes textBoxes;
	private FontNameIndex fontTable;
	/**
	 * Created after the HWPF document, which it is given, and shared by both text box providers.
	 */
	private ShapeIndex pictureSource = null;
	private FontResolver options;
	/**
	 * Toggled by SectionLayout while header and footer stories are read; decides which text box
	 * provider getTextBoxSource returns.
	 */
	private boolean headerMode = false;

	public WordDocument( InputStream inputStream, WordConvertOptions convertOptions) throws IOException, WordException {
		options = new FontResolver(convertOptions);
		POIFSFileSystem poifs = new POIFSFileSystem( inputStream );
		document = new HWPFDocument(poifs);
		// Receives this object while it is still being constructed, before the list formatter,
		// text boxes and sections exist.
		pictureSource = new ShapeIndex(document, this);
		ListTables listTables = document.getListTables();
		ListResolver listResolver = new ListResolver(listTables);
		listFormatter = new ListFormatter(listResolver);
		Range range = document.getRange();
		textBoxes = new TextBoxes(document);
		fontTable = new FontNameIndex(document.getFontTable());
		// The loop index is passed on so each section picks its own header and footer stories.
		for ( int i = 0; i < range.numSections(); i++ ) {
			Section section = range.getSection(i);
			sections.add(new SectionLayout(section, this, i));
		}
	
	}

	@Override
	public FontResolver getLayoutRules() {
		return options;
	}

	@Override
	public List<? extends PageLayout> getPages() {
		return sections;
	}

	@Override
	public DocumentContent getResources() {
		return resources;
	}

	/**
	 * Returns null for every id, as do getHyperlink, getNotes, getBackground, getCustomXml and
	 * getGlossaryEntry.
	 */
	@Override
	public XWPFPictureData getPicture(String id) throws PictureReader.MissingPictureException {
		return null;
	}

	@Override
	public XWPFHyperlink getHyperlink(String id) {
		return null;
	}

	@Override
	public DocumentContext getNotes() {
		return null;
	}

	@Override
	public FontInfoSource getFontTable() {
		return fontTable;
	}
	
	public Picture extractPicture2(CharacterRun run) {
		return document.getPicturesTable().extractPicture(run, true);
	}

	public StyleSheet getStyleSheet() {
		return document.getStyleSheet();
	}

	public CheckBoxFieldProperties getFieldProperties2(CharacterRun run) {
		// Field properties are read from the document's data stream at the run's picture offset.
		return new CheckBoxFieldProperties(document.getDataStream(), run.getPicOffset());
	}

	public String formatListNumber(ListEntry listEntry) throws WordException {		
		return listFormatter.format(listEntry);
	}

	public HWPFDocument getDocument() {
		return document;
	}

	public boolean isFacingPages() {
		return document.getDocProperties().isFFacingPages();
	}

	// Looks in the main document shapes first, then in the header/footer shapes
	public FSPA findFspa(CharacterRun run, int count ) {
		FSPA fspaFromCp = HWPFProperties.getFspaFromCp(document, FSPADocumentPart.MAIN, run.getStartOffset() + count);
		if ( fspaFromCp == null )
			fspaFromCp = HWPFProperties.getFspaFromCp(document, FSPADocumentPart.HEADER, run.getStartOffset() + count);
		return fspaFromCp;
	}

	public ShapeGroupContainer findShapeGroup(int shapeId) {
		// Each lookup builds a fresh DrawingGroup from the document and searches its escher
		// records for the id, narrowed to a short.
		return new DrawingGroup(document).findShapeGroupForSpId((short)shapeId, new DrawingGroup(document).getEscherRecords());
	}


	public List<EscherOptRecord> findOptProperties(int shapeId) {
		return new DrawingGroup(document).findPropertiesForRecordWithSpId((short)shapeId, new DrawingGroup(document).getEscherRecords());
	}
	
	public EscherSpRecord findShapeRecord(int shapeId) {
		return new DrawingGroup(document).getShapeRecord((short)shapeId, new DrawingGroup(document).getEscherRecords());
	}

	public Picture findPictureForProperty(EscherOptRecord option) {
		// The property value is a one-based picture position: value 3 selects pictures.get(2). A
		// value of 0 or one past the end falls back to the last picture found, and null comes back
		// when the property or every picture is missing.
		EscherSimpleProperty property = (EscherSimpleProperty) option.getEscherPropertyWithID(0x104);
		if ( property != null) {
			List<Picture> pictures = new ArrayList<Picture>();
			new DrawingGroup(document).searchForPictures(new DrawingGroup(document).getEscherRecords(), pictures);
			int index = property.getPropertyValue() - 1;
			if ( index >= 0 && index < pictures.size())
				return pictures.get(index);
			if (pictures.size() > 0)
				return pictures.get(pictures.size() - 1);
		}
		return null;
	}

	@Override
	public ImageSource getBackground() {
		return null;
	}

	public void setHeaderMode(boolean b) {
		headerMode  = b;
	}

	public TextBoxProvider getTextBoxSource() {
		// Header mode chooses header text boxes; both providers fetch pictures through the same
		// shape index.
		if ( headerMode )
			return new HeaderTextBoxSource();
		else
			return new TextBoxSource();
	}

	public List<FSPA> getShapes2() {
		// Arrays.asList gives a fixed-size list backed by the array from the helper.
		return Arrays.asList(HWPFProperties.getShapes(document, FSPADocumentPart.MAIN));
	}

	public List<FSPA> getHeaderShapes() {
		return Arrays.asList(HWPFProperties.getShapes(document, FSPADocumentPart.HEADER));
	}

	public ShapeContainer findShapeContainer(short shapeId) {
		return new DrawingGroup(document).findShapeContainerForSpId(shapeId, new DrawingGroup(document).getEscherRecords());
	}

	@Override
	public XmlObject getCustomXml(String customid) {
		return null;
	}

	@Override
	public String getGlossaryEntry(String id) {
		return null;
	}

	/**
	 * Inner classes read textBoxes and pictureSource of the enclosing document at call time, so
	 * they see whatever those fields hold then.
	 */
	private class TextBoxSource implements TextBoxProvider {

		@Override
		public List<Paragraph> getParagraphs(int start) {
			return textBoxes.getTextBox(start);
		}

		@Override
		public Range getRange() {
			return textBoxes.getTextBoxesRange();
		}

		@Override
		public Picture getPicture(int fspaid) {
			return pictureSource.getPicture(fspaid);
		}
	}
	private class HeaderTextBoxSource implements TextBoxProvider {

		@Override
		public List<Paragraph> getParagraphs(int start) {
			return textBoxes.getHeaderTextBox(start);
		}

		@Override
		public Range getRange() {
			return textBoxes.getHeaderTextBoxesRange();
		}

		@Override
		public Picture getPicture(int fspaid) {
			return pictureSource.getPicture(fspaid);
		}
	}
	
	public ShapeIndex getPictureSource() {
		return pictureSource;
	}
}
