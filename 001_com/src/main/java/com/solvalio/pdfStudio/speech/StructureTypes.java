/*
 * Names the standard structure types as constants and maps between their short names and readable
 * long names. The two vectors are filled in parallel in the static block, so a type's long and
 * short forms share an index; each lookup finds the index in one vector and reads the other.
 * Either lookup returns its argument unchanged when nothing matches, so custom types pass through.
 * The named constants are separate from the vectors and are not used by the lookups.
 */
package com.solvalio.pdfStudio.speech;

import java.util.Vector;

public class StructureTypes {

    public final static String DOCUMENT = "Document";

    public final static String PART = "Part";

    public final static String ARTICLE = "Art";

    public final static String SECTION = "Sect";

    public final static String DIVISION = "Div";

    public final static String LINK = "Link";

    public final static String ANNOTATION = "Annot";

    public final static String FORM = "Form";

    public final static String CAPTION = "Caption";

    public final static String HEADING = "H";
    public final static String HEADING_LEVEL_1 = "H1";
    public final static String HEADING_LEVEL_2 = "H2";
    public final static String HEADING_LEVEL_3 = "H3";
    public final static String HEADING_LEVEL_4 = "H4";
    public final static String HEADING_LEVEL_5 = "H5";
    public final static String HEADING_LEVEL_6 = "H6";
    public final static String PARAGRAPH = "P";

    public final static String TABLE = "Table";

    public final static String TABLE_ROW = "TR";

    public final static String TABLE_HEADER_CELL = "TH";

    public final static String TABLE_DATA_CELL = "TD";

    public final static String TOC = "TOC";

    public final static String TOC_ITEM = "TOCI";

    public final static String INDEX = "Index";

    public final static String LIST = "L";

    public final static String LIST_ITEM = "LI";

    public final static String LIST_ITEM_BODY = "LBody";

    public final static String LABEL = "Lbl";

    public final static String FORMULA = "Formula";

    public final static String BIB_ENTRY = "BibEntry";

    public final static String QUOTE = "Quote";

    public final static String BLOCK_QUOTE = "BlockQuote";

    public final static String CODE = "Code";

    public final static String REFERENCE = "Reference";

    public final static String NOTE = "Note";

    public final static String FIGURE = "Figure";

    public final static String SPAN = "Span";

    /**
     * The capacity of 37 equals the number of entries added below.
     */
    private static Vector<String> longNames = new Vector<String>(37);

    private static Vector<String> shortNames;

    static {
        // Long names are in alphabetical order, and short names follow the same order, not their
        // own. For example, index 2 pairs "Bibliography Entry" with "BibEntry". A type added to
        // one vector must be added at the same position in the other, or every later pair shifts.
        longNames.add("Article");
        longNames.add("Annotation");
        longNames.add("Bibliography Entry");
        longNames.add("Block Quote");
        longNames.add("Caption");
        longNames.add("Code");
        longNames.add("Division");
        longNames.add("Document");
        longNames.add("Figure");
        longNames.add("Form");
        longNames.add("Formula");
        longNames.add("Heading");
        longNames.add("Heading Level 1");
        longNames.add("Heading Level 2");
        longNames.add("Heading Level 3");
        longNames.add("Heading Level 4");
        longNames.add("Heading Level 5");
        longNames.add("Heading Level 6");
        longNames.add("Index");
        longNames.add("Label");
        longNames.add("Link");
        longNames.add("List");
        longNames.add("List Item");
        longNames.add("List Item Body");
        longNames.add("Note");
        longNames.add("Paragraph");
        longNames.add("Part");
        longNames.add("Quote");
        longNames.add("Reference");
        longNames.add("Section");
        longNames.add("Span");
        longNames.add("Table");
        longNames.add("Table Data Cell");
        longNames.add("Table Header Cell");
        longNames.add("Table Of Contents");
        longNames.add("Table Of Contents Item");
        longNames.add("Table Row");

        // Because this list follows the long-name order, "Lbl" (Label) comes before "Link", and
        // "L" (List) comes after it.
        shortNames = new Vector<String>(37);
        shortNames.add("Art");
        shortNames.add("Annot");
        shortNames.add("BibEntry");
        shortNames.add("BlockQuote");
        shortNames.add("Caption");
        shortNames.add("Code");
        shortNames.add("Div");
        shortNames.add("Document");
        shortNames.add("Figure");
        shortNames.add("Form");
        shortNames.add("Formula");
        shortNames.add("H");
        shortNames.add("H1");
        shortNames.add("H2");
        shortNames.add("H3");
        shortNames.add("H4");
        shortNames.add("H5");
        shortNames.add("H6");
        shortNames.add("Index");
        shortNames.add("Lbl");
        shortNames.add("Link");
        shortNames.add("L");
        shortNames.add("LI");
        shortNames.add("LBody");
        shortNames.add("Note");
        shortNames.add("P");
        shortNames.add("Part");
        shortNames.add("Quote");
        shortNames.add("Reference");
        shortNames.add("Sect");
        shortNames.add("Span");
        shortNames.add("Table");
        shortNames.add("TD");
        shortNames.add("TH");
        shortNames.add("TOC");
        shortNames.add("TOCI");
        shortNames.add("TR");
    }

    public static String[] listLongNames() {
        // Each call returns a new array, so callers may change it without affecting the mapping.
        return longNames.toArray(new String[longNames.size()]);
    }

    public static String[] listShortNames() {
        return shortNames.toArray(new String[shortNames.size()]);

    }

    public static String shortNameFor(String longName) {
        // The match is exact and case-sensitive. For example, "Table Row" is found at index 36 and
        // gives "TR", while "table row" is returned as is.
        int index = longNames.indexOf(longName);
        if (index != -1) {
            return shortNames.get(index);
        }

        return longName;
    }

    public static String longNameFor(String shortName) {
        // For example, "H3" is found at index 14 and gives "Heading Level 3"; an unknown "Sidebar"
        // comes back unchanged.
        int index = shortNames.indexOf(shortName);
        if (index != -1) {
            return longNames.get(index);
        }

        return shortName;
    }

}
