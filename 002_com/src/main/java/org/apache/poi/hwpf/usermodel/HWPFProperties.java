package org.apache.poi.hwpf.usermodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.ddf.DefaultEscherRecordFactory;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherRecordFactory;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hwpf.FibFields;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FSPA;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.FSPATable;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.sprm.CharacterSprmUncompressor;
import org.apache.poi.hwpf.sprm.SprmIterator;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.util.LittleEndian;

/**
 * Reads Word 97 formatting values that the usermodel and model classes carry but have no getter
 * for. A value comes from the parsed properties where they hold it, or else from the raw property
 * modifiers (sprms) of the section, paragraph, run or table row.
 */
public final class HWPFProperties {
	private static final int SPRM_SFBIDI = 0x3228;
	private static final int SPRM_PFCONTEXTUALSPACING = 0x246D;
	private static final int SPRM_CCHARSCALE = 0x4852;
	private static final int SPRM_CFBIDI = 0x085A;
	private static final int SPRM_TDEFTABLESHD80 = 0xD609;
	private static final int SPRM_TDEFTABLESHD = 0xD612;
	private static final int SPRM_TCELLPADDINGDEFAULT = 0xD634;
	private static final int SPRM_PCHGTABSPAPX = 0xC60D;

	/** Header and footer stories of a section, in their order in the PlcfHdd. */
	public static final int EVEN_HEADER = 0, ODD_HEADER = 1, EVEN_FOOTER = 2, ODD_FOOTER = 3, FIRST_HEADER = 4,
			FIRST_FOOTER = 5;

	/** Family names by the font family bits of a font's info byte, as in a docx font table. */
	private static final String[] FAMILIES = { "auto", "roman", "swiss", "modern", "script", "decorative" };

	private HWPFProperties() {
	}

	// sections

	public static SectionProperties getSectionProperties(Section section) {
		SEPX sepx = findSepx(section);
		return sepx == null ? new SectionProperties() : sepx.getSectionProperties();
	}

	/** Right-to-left section. */
	public static boolean isBidi(Section section) {
		SEPX sepx = findSepx(section);
		return sepx != null && isSet(new SprmIterator(sepx.getGrpprl(), 0), SPRM_SFBIDI);
	}

	private static SEPX findSepx(Section section) {
		int start = section.getStartOffset();
		for (SEPX sepx : section._doc.getSectionTable().getSections()) {
			if (sepx.getStart() <= start && start < sepx.getEnd())
				return sepx;
		}
		return null;
	}

	// header and footer stories

	public static PlexOfCps getPlcfHdd(HeaderStories stories) {
		return stories.getPlcfHdd();
	}

	/**
	 * The paragraphs of one story of a section. An empty story repeats the one of the previous
	 * section; when no section has it, the result holds a single null.
	 */
	public static Vector<Paragraph> getStory(HeaderStories stories, int section, int story) {
		Vector<Paragraph> paragraphs = new Vector<Paragraph>();
		PlexOfCps plcfHdd = stories.getPlcfHdd();
		Range range = stories.getRange();
		for (int s = section; plcfHdd != null && s >= 0; s--) {
			int index = 6 + s * 6 + story;
			if (index >= plcfHdd.length())
				continue;
			GenericPropertyNode node = plcfHdd.getProperty(index);
			if (node.getEnd() > node.getStart()) {
				Range text = new Range(range.getStartOffset() + node.getStart(), range.getStartOffset() + node.getEnd(),
						range._doc);
				for (int i = 0; i < text.numParagraphs(); i++)
					paragraphs.add(text.getParagraph(i));
				return paragraphs;
			}
		}
		paragraphs.add(null);
		return paragraphs;
	}

	/**
	 * The header for a page: the first-page header on page 1 when the first page differs, the
	 * even header on even pages of facing pages, else the odd header.
	 */
	public static Vector<Paragraph> getHeader(HeaderStories stories, int page, boolean firstPageDiff, boolean facingPages,
			int section) {
		return getStory(stories, section, pageStory(page, firstPageDiff, facingPages, FIRST_HEADER, EVEN_HEADER, ODD_HEADER));
	}

	public static Vector<Paragraph> getFooter(HeaderStories stories, int page, boolean firstPageDiff, boolean facingPages,
			int section) {
		return getStory(stories, section, pageStory(page, firstPageDiff, facingPages, FIRST_FOOTER, EVEN_FOOTER, ODD_FOOTER));
	}

	private static int pageStory(int page, boolean firstPageDiff, boolean facingPages, int first, int even, int odd) {
		if (firstPageDiff && page == 1)
			return first;
		if (facingPages && page % 2 == 0)
			return even;
		return odd;
	}

	// paragraphs

	/**
	 * Contextual spacing: no space between paragraphs of the same style. It is read from the
	 * paragraph, else from its style and the styles it is based on.
	 */
	public static boolean getIgnoreSpacing(Paragraph paragraph) {
		SprmOperation op = find(paragraph._papx.iterator(), SPRM_PFCONTEXTUALSPACING);
		StyleSheet styles = paragraph._doc.getStyleSheet();
		int istd = paragraph.getStyleIndex();
		for (int depth = 0; op == null && depth < 16 && istd >= 0 && istd < 0x0FFF; depth++) {
			StyleDescription style = styles.getStyleDescription(istd);
			if (style == null)
				break;
			byte[] papx = style.getPAPX();
			if (papx != null && papx.length > 2)
				op = find(new SprmIterator(papx, 2), SPRM_PFCONTEXTUALSPACING);
			istd = style.getBaseStyle();
		}
		return op != null && op.getOperand() != 0;
	}

	/**
	 * The descriptor of tab stop index; past the paragraph's stops, a default left stop. The
	 * descriptors are read from the tab sprms of the style chain and the paragraph, as POI 3.8's
	 * getRgtbd reads them from the wrong offset.
	 */
	public static TabDescriptor getTabDescriptor(Paragraph paragraph, int index) {
		int[] positions = paragraph.getTabStopsPositions();
		TabDescriptor tab = new TabDescriptor();
		if (positions != null && index >= 0 && index < positions.length) {
			Byte value = tabValues(paragraph).get(positions[index]);
			if (value != null)
				tab.setValue(value);
		}
		return tab;
	}

	/** The tab descriptors by position that the styles, from the base up, and the paragraph set. */
	private static Map<Integer, Byte> tabValues(Paragraph paragraph) {
		Vector<byte[]> chain = new Vector<byte[]>();
		StyleSheet styles = paragraph._doc.getStyleSheet();
		int istd = paragraph.getStyleIndex();
		for (int depth = 0; depth < 16 && istd >= 0 && istd < 0x0FFF; depth++) {
			StyleDescription style = styles.getStyleDescription(istd);
			if (style == null)
				break;
			if (style.getPAPX() != null && style.getPAPX().length > 2)
				chain.add(0, style.getPAPX());
			istd = style.getBaseStyle();
		}
		Map<Integer, Byte> tabs = new HashMap<Integer, Byte>();
		for (byte[] papx : chain)
			applyTabs(new SprmIterator(papx, 2), tabs);
		applyTabs(paragraph._papx.iterator(), tabs);
		return tabs;
	}

	/** sprmPChgTabsPapx: the count and positions of deleted stops, then of added stops, then their descriptors. */
	private static void applyTabs(SprmIterator sprms, Map<Integer, Byte> tabs) {
		SprmOperation op;
		while ((op = find(sprms, SPRM_PCHGTABSPAPX)) != null) {
			byte[] grpprl = op.getGrpprl();
			int pos = op.getGrpprlOffset();
			int deleted = grpprl[pos++] & 0xFF;
			for (int i = 0; i < deleted; i++, pos += 2)
				tabs.remove((int) LittleEndian.getShort(grpprl, pos));
			int added = grpprl[pos++] & 0xFF;
			for (int i = 0; i < added; i++)
				tabs.put((int) LittleEndian.getShort(grpprl, pos + 2 * i), grpprl[pos + 2 * added + i]);
		}
	}

	/**
	 * Gives the runs of each field code, from the field's start mark to its separator, the font
	 * size of the first run of the field's result.
	 */
	public static void adjustFieldFontSize(Paragraph paragraph) {
		int codeStart = -1;
		for (int i = 0; i < paragraph.numCharacterRuns(); i++) {
			String text = paragraph.getCharacterRun(i).text();
			if (text.indexOf(0x13) >= 0) {
				codeStart = i;
			} else if (codeStart >= 0 && text.indexOf(0x14) >= 0) {
				if (i + 1 < paragraph.numCharacterRuns()) {
					int size = paragraph.getCharacterRun(i + 1).getFontSize();
					for (int j = codeStart; j <= i; j++)
						paragraph.getCharacterRun(j).setFontSize(size);
				}
				codeStart = -1;
			}
		}
	}

	/** Line spacing in twips, or in 240ths of a line when multiple line spacing is set. */
	public static short getDyaLine(LineSpacingDescriptor spacing) {
		return spacing._dyaLine;
	}

	public static short getMultiSpace(LineSpacingDescriptor spacing) {
		return spacing._fMultiLinespace;
	}

	// lists

	/** Looked up from the list tables: POI 3.8 leaves the entry's own level unset in the last list. */
	public static ListLevel getListLevel(ListEntry entry) {
		ListTables lists = entry._doc.getListTables();
		return lists.getLevel(lists.getOverride(entry.getIlfo()).getLsid(), entry.getIlvl());
	}

	public static ListData getListData(ListEntry entry) {
		ListTables lists = entry._doc.getListTables();
		return lists.getListData(lists.getOverride(entry.getIlfo()).getLsid());
	}

	/** The given character properties with the list level's own character formatting applied. */
	public static CharacterProperties getLevelProperties(ListEntry entry, CharacterProperties properties) {
		ListLevel level = getListLevel(entry);
		if (level == null)
			return properties;
		return CharacterSprmUncompressor.uncompressCHP(properties, level.getGrpprlChpx(), 0);
	}

	/** The bullet character of a bullet level, its one-character number text. */
	public static int getBulletInt(ListLevel level) {
		String text = getNumberText(level);
		return text == null || text.length() == 0 ? 0 : text.charAt(0);
	}

	/**
	 * The level's whole number text, read after the fixed part and the two grpprls; POI's
	 * getNumberText leaves out its last character.
	 */
	public static String getNumberText(ListLevel level) {
		byte[] record = level.toByteArray();
		int offset = 28 + level.getGrpprlPapx().length + level.getGrpprlChpx().length;
		char[] text = new char[LittleEndian.getUShort(record, offset)];
		for (int i = 0; i < text.length; i++)
			text[i] = (char) LittleEndian.getUShort(record, offset + 2 + 2 * i);
		return new String(text);
	}

	/** The level record starts with its fixed part (LVLF); these read its fields from there. */
	public static boolean noRestart(ListLevel level) {
		return (level.toByteArray()[5] & 0x08) != 0;
	}

	public static int getRestartLimit(ListLevel level) {
		return level.toByteArray()[26] & 0xFF;
	}

	public static int getDxaSpace(ListLevel level) {
		return LittleEndian.getInt(level.toByteArray(), 16);
	}

	public static int getDxaIndent(ListLevel level) {
		return LittleEndian.getInt(level.toByteArray(), 20);
	}

	// fonts

	/** The FFID byte of the font record: pitch, TrueType flag and font family. */
	public static byte getInfoByte(Ffn font) {
		return font.toByteArray()[1];
	}

	/** The font family name, as roman, swiss, modern, script, decorative or auto. */
	public static String getFamily(Ffn font) {
		int family = (getInfoByte(font) >> 4) & 0x07;
		return family < FAMILIES.length ? FAMILIES[family] : FAMILIES[0];
	}

	// character runs

	public static String getAltFontName(CharacterRun run) {
		return run._doc.getFontTable().getAltFont(run._props.getFtcAscii());
	}

	/**
	 * The font for text of the run: the symbol font for a special symbol character, else the
	 * ASCII font for ASCII, the East Asian font for East Asian text and the other font for the
	 * rest, chosen by the first character.
	 */
	public static String getFontName(CharacterRun run, String text, boolean special) {
		if (special && run.isSymbol())
			return run.getSymbolFont().getMainFontName();
		int ftc = run._props.getFtcAscii();
		if (text != null && text.length() > 0) {
			char c = text.charAt(0);
			if (isEastAsian(c))
				ftc = run._props.getFtcFE();
			else if (c > 0x7F)
				ftc = run._props.getFtcOther();
		}
		return run._doc.getFontTable().getMainFont(ftc);
	}

	private static boolean isEastAsian(char c) {
		return (c >= 0x2E80 && c <= 0x9FFF) || (c >= 0xAC00 && c <= 0xD7AF) || (c >= 0xF900 && c <= 0xFAFF)
				|| (c >= 0xFF00 && c <= 0xFFEF);
	}

	/** Character scale in percent; 0 when the run does not set one. */
	public static int getPctWidth(CharacterRun run) {
		SprmOperation op = find(run._chpx.iterator(), SPRM_CCHARSCALE);
		return op == null ? 0 : op.getOperand();
	}

	public static boolean isRTL(CharacterRun run) {
		return isSet(run._chpx.iterator(), SPRM_CFBIDI);
	}

	/**
	 * The displayed text of a list number field: a character count in byte 0, then the
	 * characters at every second byte from byte 2.
	 */
	public static byte[] getFldListNum(CharacterRun run) {
		byte[] xst = run._props.getXstDispFldRMark();
		return xst == null || xst.length == 0 ? new byte[32] : xst;
	}

	// tables

	/** Added to the row height: the row's default top and bottom cell margins. */
	public static int getMarginAdjust(TableRow row) {
		return Math.max(0, defaultPadding(row, 0x01)) + Math.max(0, defaultPadding(row, 0x04));
	}

	/** Left cell margin: the cell's own, else the row default, else half the gap between cells. */
	public static int getMarginLeft(TableRow row, TableCell cell) {
		TableCellDescriptor tc = cell.getDescriptor();
		if (tc.getFtsCellPaddingLeft() == 3)
			return tc.getWCellPaddingLeft();
		int padding = defaultPadding(row, 0x02);
		return padding >= 0 ? padding : row.getGapHalf();
	}

	public static int getMarginRight(TableRow row, TableCell cell) {
		TableCellDescriptor tc = cell.getDescriptor();
		if (tc.getFtsCellPaddingRight() == 3)
			return tc.getWCellPaddingRight();
		int padding = defaultPadding(row, 0x08);
		return padding >= 0 ? padding : row.getGapHalf();
	}

	public static int getMarginTop(TableRow row, TableCell cell) {
		TableCellDescriptor tc = cell.getDescriptor();
		return tc.getFtsCellPaddingTop() == 3 ? tc.getWCellPaddingTop() : Math.max(0, defaultPadding(row, 0x01));
	}

	public static int getMarginBottom(TableRow row, TableCell cell) {
		TableCellDescriptor tc = cell.getDescriptor();
		return tc.getFtsCellPaddingBottom() == 3 ? tc.getWCellPaddingBottom() : Math.max(0, defaultPadding(row, 0x04));
	}

	/**
	 * The shading of a cell of the row, from the row's table shading list (SHD entries, or the
	 * older two-byte ones); the cell descriptor's when the row has none.
	 */
	public static ShadingDescriptor getShading(TableRow row, int cellIndex) {
		SprmOperation op = find(rowSprms(row), SPRM_TDEFTABLESHD);
		if (op != null) {
			int cb = op.getGrpprl()[op.getGrpprlOffset() - 1] & 0xFF;
			int offset = op.getGrpprlOffset() + cellIndex * ShadingDescriptor.getSize();
			if ((cellIndex + 1) * ShadingDescriptor.getSize() <= cb)
				return new ShadingDescriptor(op.getGrpprl(), offset);
		}
		op = find(rowSprms(row), SPRM_TDEFTABLESHD80);
		if (op != null) {
			int cb = op.getGrpprl()[op.getGrpprlOffset() - 1] & 0xFF;
			int offset = op.getGrpprlOffset() + cellIndex * 2;
			if ((cellIndex + 1) * 2 <= cb)
				return new ShadingDescriptor80(op.getGrpprl(), offset).toShadingDescriptor();
		}
		return row.getCell(cellIndex).getDescriptor().getShd();
	}

	/**
	 * The row default cell margin for one side (top 1, left 2, bottom 4, right 8) in twips, or -1
	 * when the row sets none. Each entry holds itcFirst, itcLim, the sides it sets, the width
	 * type (3 for twips) and the width.
	 */
	private static int defaultPadding(TableRow row, int side) {
		SprmIterator sprms = rowSprms(row);
		int padding = -1;
		SprmOperation op;
		while ((op = find(sprms, SPRM_TCELLPADDINGDEFAULT)) != null) {
			byte[] grpprl = op.getGrpprl();
			int end = op.getGrpprlOffset() + (grpprl[op.getGrpprlOffset() - 1] & 0xFF);
			for (int pos = op.getGrpprlOffset(); pos + 6 <= end; pos += 6) {
				if ((grpprl[pos + 2] & side) != 0 && grpprl[pos + 3] == 3)
					padding = LittleEndian.getUShort(grpprl, pos + 4);
			}
		}
		return padding;
	}

	/** The table properties of a row are kept on its last paragraph, the row end mark. */
	private static SprmIterator rowSprms(TableRow row) {
		return row.getParagraph(row.numParagraphs() - 1)._papx.iterator();
	}

	// shapes

	/** The shape anchors (FSPA) of the main document or of the headers and footers. */
	public static FSPA[] getShapes(HWPFDocument doc, FSPADocumentPart part) {
		return new FSPATable(doc.getTableStream(), doc.getFileInformationBlock(), part).getShapes();
	}

	public static FSPA getFspaFromCp(HWPFDocument doc, FSPADocumentPart part, int cp) {
		return new FSPATable(doc.getTableStream(), doc.getFileInformationBlock(), part).getFspaFromCp(cp);
	}

	/** The property record (OPT) of the shape with this id, searched through the drawing records. */
	public static EscherOptRecord findPropertiesForRecordWithSpId(int spid, List<EscherRecord> records) {
		EscherContainerRecord shape = findShapeContainer(spid, records);
		return shape == null ? null : (EscherOptRecord) shape.getChildById(EscherOptRecord.RECORD_ID);
	}

	public static EscherSpRecord getShapeRecord(int spid, List<EscherRecord> records) {
		EscherContainerRecord shape = findShapeContainer(spid, records);
		return shape == null ? null : (EscherSpRecord) shape.getChildById(EscherSpRecord.RECORD_ID);
	}

	private static EscherContainerRecord findShapeContainer(int spid, List<EscherRecord> records) {
		for (EscherRecord record : records) {
			if (record.getRecordId() == EscherContainerRecord.SP_CONTAINER) {
				EscherSpRecord sp = ((EscherContainerRecord) record).getChildById(EscherSpRecord.RECORD_ID);
				if (sp != null && sp.getShapeId() == spid)
					return (EscherContainerRecord) record;
			}
			EscherContainerRecord found = findShapeContainer(spid, record.getChildRecords());
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The pictures of the blip store entries, in record order. A picture not kept in its entry is
	 * read from the WordDocument stream at the entry's offset.
	 */
	public static void searchForPictures(HWPFDocument doc, List<EscherRecord> records, List<Picture> pictures) {
		for (EscherRecord record : records) {
			if (record instanceof EscherBSERecord) {
				EscherBSERecord bse = (EscherBSERecord) record;
				EscherBlipRecord blip = bse.getBlipRecord();
				if (blip == null && bse.getOffset() > 0) {
					byte[] mainStream = FibFields.getMainStream(doc);
					EscherRecordFactory factory = new DefaultEscherRecordFactory();
					EscherRecord stored = factory.createRecord(mainStream, bse.getOffset());
					if (stored instanceof EscherBlipRecord) {
						stored.fillFields(mainStream, bse.getOffset(), factory);
						blip = (EscherBlipRecord) stored;
					}
				}
				if (blip != null)
					pictures.add(new Picture(blip));
			}
			searchForPictures(doc, record.getChildRecords(), pictures);
		}
	}

	// sprms

	private static SprmOperation find(SprmIterator sprms, int opcode) {
		int operation = SprmOperation.getOperationFromOpcode((short) opcode);
		int type = SprmOperation.getTypeFromOpcode((short) opcode);
		while (sprms.hasNext()) {
			SprmOperation op = sprms.next();
			if (op.getOperation() == operation && op.getType() == type)
				return op;
		}
		return null;
	}

	private static boolean isSet(SprmIterator sprms, int opcode) {
		SprmOperation op = find(sprms, opcode);
		return op != null && op.getOperand() != 0;
	}
}
