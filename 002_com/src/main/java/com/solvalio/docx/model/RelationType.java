/*
 * Pairs each .docx relationship type URI with the part class built for it, and keeps all of these
 * relation types in one static table keyed by relationship URI. Each constant registers itself as
 * it is created, so getInstance finds any of them. Most constants copy their strings from the
 * matching XWPFRelation and change only the class.
 */
package com.solvalio.docx.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLRelation;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFSettings;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTheme;

/**
 * The package relations a .docx part is read under, each with the class DocumentPartFactory builds
 * for it. Headers, footers and the font table get this package's part classes.
 */
public final class RelationType extends POIXMLRelation {
	/**
	 * Must be declared before the constants: static fields start in textual order, so a later
	 * TABLE would still be null when the first register call runs.
	 */
	private static final Map<String, RelationType> TABLE = new HashMap<String, RelationType>();

	public static final RelationType STYLES = of(XWPFRelation.STYLES, XWPFStyles.class);
	public static final RelationType NUMBERING = of(XWPFRelation.NUMBERING, XWPFNumbering.class);
	public static final RelationType SETTINGS = of(XWPFRelation.SETTINGS, XWPFSettings.class);
	public static final RelationType HEADER = of(XWPFRelation.HEADER, HeaderPart.class);
	public static final RelationType FOOTER = of(XWPFRelation.FOOTER, FooterPart.class);
	public static final RelationType FONT_TABLE = of(XWPFRelation.FONT_TABLE, FontTablePart.class);
	public static final RelationType IMAGES = of(XWPFRelation.IMAGES, XWPFPictureData.class);
	/**
	 * Built from its own strings rather than an XWPFRelation; the # in the default name takes the
	 * part's number.
	 */
	public static final RelationType THEME = register(new RelationType(
			"application/vnd.openxmlformats-officedocument.theme+xml",
			"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
			"/word/theme/theme#.xml", XWPFTheme.class));

	private RelationType(String type, String rel, String defaultName, Class<? extends POIXMLDocumentPart> cls) {
		super(type, rel, defaultName, cls);
	}

	private static RelationType of(POIXMLRelation base, Class<? extends POIXMLDocumentPart> cls) {
		return register(new RelationType(base.getContentType(), base.getRelation(), base.getDefaultFileName(), cls));
	}

	/**
	 * Keyed by relationship URI, so a later type with the same URI replaces the earlier entry.
	 */
	private static RelationType register(RelationType type) {
		TABLE.put(type.getRelation(), type);
		return type;
	}

	/**
	 * The relation type for a relationship type URI, or null if none is known.
	 */
	public static RelationType getInstance(String rel) {
		return TABLE.get(rel);
	}
}
