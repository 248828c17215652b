/*
 * Turns one WordprocessingML run element into a list of layout items and a resolved run style. The
 * main constructor first joins the run's text and symbol characters, then resolves styling from
 * direct run properties and any referenced character style. It then walks the run's children again
 * in document order and turns text, instruction text, field characters, symbols, breaks, tabs,
 * drawings and VML objects into items. Two more constructors build synthetic runs that hold a
 * single line-break item or a field text. splitIntoGroups later breaks the item list apart so that
 * each line-break item sits in a run of its own.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.k.attributes.Caption;
import com.solvalio.docx.layout.lines.items.LayoutItem;
import com.solvalio.docx.layout.lines.items.LineBreakItem;
import com.solvalio.docx.parts.DocumentPart;
import com.solvalio.docx.parts.document.DocumentContext;
import com.solvalio.docx.parts.document.context.StyleContext;
import com.solvalio.docx.parts.document.format.ParagraphContext;
import com.solvalio.docx.parts.document.style.DefaultStyleHolder;
import com.solvalio.docx.parts.document.style.RunPropertiesStyle;
import com.solvalio.docx.parts.document.style.RunStyleBuilder;
import com.solvalio.docx.parts.document.style.Style;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.docx.runs.DrawingParser;
import com.solvalio.docx.runs.VmlDrawableParser;
import com.solvalio.docx.parts.paragraph.elements.runs.ColumnBreakMark;
import com.solvalio.k.b.f.b.runs.FormField;
import com.solvalio.k.b.f.b.runs.FormattedText;
import com.solvalio.k.b.f.b.runs.HiddenParagraphMark;
import com.solvalio.docx.parts.paragraph.elements.runs.PageBreakMark;
import com.solvalio.k.b.f.b.runs.PlainParagraphMark;
import com.solvalio.k.b.f.b.runs.RunWrapper;
import com.solvalio.k.b.f.b.runs.SeparatorRun;
import com.solvalio.k.b.f.b.runs.SimpleRun;
import com.solvalio.k.b.f.b.runs.TextRun;
import com.solvalio.logging.Logger;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;

public class RunParser extends RunBase {

    /**
     * Document part of the owning document; it is handed to RunPropertiesStyle and DrawingParser,
     * so it must be set before initStyles and buildElements run.
     */
    private DocumentPart docPart;
    /**
     * Becomes true once the run holds field content: a field character, instruction text, or
     * content built by the synthetic constructors; hasField reports it.
     */
    private boolean fieldSeen;

    /*
     * Caption element associated with this run
     */
    private Caption frame;

    /**
     * Construct a RunContent from a WordML run.
     * 
     * @param docxDoc
     *            the parent document
     * @param paragraph
     *            the parent paragraph
     * @param r
     *            the run element
     * @param paragraphContext
     *            style settings from the parent paragraph.
     * @param suppressVisibleLineBreaks
     *            true to omit page and column breaks
     * @param styleContext 
     * @throws WordException
     */
    public RunParser (DocumentContext docxDoc, ParagraphImpl paragraph, CTR r, ParagraphContext paragraphContext, boolean suppressVisibleLineBreaks, StyleContext styleContext) throws WordException {
        super(paragraph);

        // Text is gathered from the raw XML first; it includes every CTText child, so instrText
        // content is part of it, while breaks, tabs, drawings and field characters add nothing.
        String text = extractText(r, suppressVisibleLineBreaks);
        // Must be assigned before initStyles, which passes it to RunPropertiesStyle.
        docPart = docxDoc.getDocumentPart();

        /*
         * Initialize style settings
         */
        initStyles(paragraphContext, r, docxDoc, styleContext);

        /*
         * Gather text content
         */
        initText(text);

        /*
         * Gather drawable elements
         */
        buildElements(r, suppressVisibleLineBreaks);
    }

    /**
     * Construct a RunContent for a single layout item
     * 
     * @param docxDoc
     *            the parent document
     * @param paragraph
     *            the parent paragraph
     * @param paragraphContext
     *            style settings from the parent paragraph.
     * @param styleContext 
     * @param instructionElement
     *            item to draw
     * @throws WordException
     */
    protected RunParser (DocumentContext docxDoc, ParagraphImpl paragraph, ParagraphContext paragraphContext, LineBreakItem instructionElement, StyleContext styleContext) throws WordException {
        super(paragraph);

        docPart = docxDoc.getDocumentPart();

        initStyles(paragraphContext, null, docxDoc, styleContext);

        initText("");
        // Marks the run as field content; its only item is the given line-break item and its text
        // is empty.
        fieldSeen = true;
        items.add(instructionElement);
    }

    /*
     * Construct a RunContent holding the given field text.
     */
    protected RunParser (DocumentContext docxDoc, ParagraphImpl paragraph, ParagraphContext paragraphContext, String text, StyleContext styleContext) throws WordException {
        super(paragraph);

        docPart = docxDoc.getDocumentPart();

        initStyles(paragraphContext, null, docxDoc, styleContext);

        initText(text);
        // The same text serves as the run's initial text and as its single TextRun item.
        fieldSeen = true;
        items.add(new TextRun(text, this));
    }

    /*
     * Constructor for internal object copy
     */
    private RunParser () {}

    /**
     * Concatenates the string value of every CTText child and the character of every CTSym child,
     * in document order; other children contribute nothing, and a run with no children yields an
     * empty string.
     */
    private String extractText (CTR ctr, boolean suppressVisibleLineBreaks) throws WordException {
        String text = ""; //$NON-NLS-1$
        XmlCursor rcc = ctr.newCursor();
        if (rcc.toFirstChild()) {
            do {
                XmlObject xo = rcc.getObject();
                if (xo instanceof CTText) {
                    CTText textObj = (CTText)xo;
                    text += textObj.getStringValue();
                } else if (xo instanceof CTSym) {
                    // Two byte character code of the symbol
                    byte[] symb = ((CTSym)xo).getChar();
                    if (symb != null) {
                        // Joins the two bytes big-endian into one UTF-16 char, so bytes 0x12 and
                        // 0x34 give 0x1234; the 0xff masks stop sign extension of bytes above
                        // 0x7f. A symbol is counted here even without a font, although addSymbol
                        // then adds no item for it.
                        text += (char)((0xff & symb[0]) << 8 | (0xff & symb[1]));
                    }
                } else if (xo instanceof CTFldChar) {
                    // Omit field parts
                } else if (xo instanceof CTDrawing) {
                    // Omit drawings
                } else if (xo instanceof CTBr) {
                    // Omit breaks
                } else {
                    // Children without a generated type are matched by local name only, so the
                    // namespace is not checked.
                    QName name = rcc.getName();
                    if (name.getLocalPart().equals("cr")) { //$NON-NLS-1$
                        // Omit carriage returns
                    } else if (name.getLocalPart().equals("tab")) { //$NON-NLS-1$
                        // Omit tabs
                    } else if (name.getLocalPart().equals("object") || name.getLocalPart().equals("pict")) {//$NON-NLS-1$ //$NON-NLS-2$
                                                                                                            // Just omit
                    } else if (name.getLocalPart().equals("AlternateContent")) {//$NON-NLS-1$
                        // Omit alternate content
                    }
                }
            } while (rcc.toNextSibling());
        }
        rcc.dispose();
        return text;
    }

    /**
     * Walks the run's children again in document order and appends one layout item for each
     * recognised child; unrecognised children are skipped. The cursor is disposed in finally even
     * when a parser throws.
     */
    private void buildElements (CTR ctr, boolean suppressVisibleLineBreaks) throws WordException {
        XmlCursor rcc = ctr.newCursor();
        try {
        if (rcc.toFirstChild()) {
            do {
                XmlObject xo = rcc.getObject();

                QName name = rcc.getName();

                // CTText covers both ordinary text and instrText, so the two are told apart by
                // local name inside that branch.
                if (xo instanceof CTFldChar) {
                    // Handle field
                    addFieldChar((CTFldChar)xo);
                } else if (xo instanceof CTText) {
                    // Handle text
                    if (name.getLocalPart().equals("instrText")) { //$NON-NLS-1$
                        // Instruction text becomes a TextRun and flags the run as field content,
                        // while ordinary text becomes a FormattedText item.
                        addInstructionText((CTText)xo);
                    } else {
                        addTextRun((CTText)xo);
                    }
                } else if (xo instanceof CTSym) {
                    // Map character as string and add to chunk.
                    addSymbol((CTSym)xo);
                } else if (xo instanceof CTDrawing) {
                    // Handle drawings
                    LayoutItem drawable = DrawingParser.parseDrawing((CTDrawing)xo, this, docPart, paragraph.getDocument());
                    // A drawing the parser cannot handle is logged and dropped, so the run simply
                    // lacks that item.
                    if (drawable == null) {
                        Logger.log("Unable to parse Word Drawing element: " + xo); //$NON-NLS-1$
                    } else {
                        items.add(drawable);
                    }
                } else if (xo instanceof CTBr) {

                    // Handle Breaks
                    addBreak((CTBr)xo, suppressVisibleLineBreaks);
                } else if (name.getLocalPart().equals("cr")) { //$NON-NLS-1$
                    // A carriage-return child becomes a PlainParagraphMark item.
                    items.add(new PlainParagraphMark(this));
                } else if (name.getLocalPart().equals("tab")) { //$NON-NLS-1$
                    items.add(new RunWrapper(this));
                } else if (name.getLocalPart().equals("object") || name.getLocalPart().equals("pict")) {//$NON-NLS-1$ //$NON-NLS-2$

                    // Attempt to parse VML object    				
                    LayoutItem drawable = VmlDrawableParser.parseDrawable(xo, paragraph.getDocument(), this);
                    // object and pict children go to the VML parser; a null result is logged and
                    // produces no item.
                    if (drawable != null) {
                        items.add(drawable);
                    } else {
                        Logger.log("Unable to parse xml element that appears to represent a VML object, currently we do not support all VML objects and data: " + xo); //$NON-NLS-1$
                    }
                } else if (name.getLocalPart().equals("AlternateContent")) {//$NON-NLS-1$

                    // Adds at most one drawing item: from the Choice branch if it yields one,
                    // otherwise from the Fallback branch.
                    handleAlternateContent(xo);

                }
            } while (rcc.toNextSibling());
        }
        } finally {
            rcc.dispose();
        }
    }

    private void addTextRun (CTText xo) {
        String text = xo.getStringValue();
        // Empty text elements add no item.
        if (text.length() > 0) {
            FormattedText textRun = new FormattedText(text, this);
            items.add(textRun);
        }
    }

    private void addInstructionText (CTText xo) {
        fieldSeen = true;

        String text = xo.getStringValue();

        // Instruction text is kept even when it is empty, unlike ordinary text in addTextRun.
        TextRun t = new TextRun(text, this);
        items.add(t);
    }

    /**
     * Page and column breaks become visible break marks unless suppression is requested, in which
     * case they add nothing; any other typed break, and an untyped break, adds a
     * HiddenParagraphMark whatever the flag.
     */
    private void addBreak (CTBr xo, boolean suppressVisibleLineBreaks) {
        if (xo.isSetType()) {
            int breakType = xo.getType().intValue();
            switch (breakType) {
            case STBrType.INT_PAGE:
                if (!suppressVisibleLineBreaks) {
                    items.add(new PageBreakMark(this));
                }
                break;
            case STBrType.INT_COLUMN:
                if (!suppressVisibleLineBreaks) {
                    items.add(new ColumnBreakMark(this));
                }
                break;
            default:
                items.add(new HiddenParagraphMark(this));
                break;
            }
        } else {
            items.add(new HiddenParagraphMark(this));
        }
    }

    /**
     * Builds the same two-byte character as extractText, passes it with its font to
     * applySymbolFont, then adds it as FormattedText; a symbol lacking either the character or the
     * font adds no item.
     */
    private void addSymbol (CTSym xo) throws WordException {

        byte[] symb = xo.getChar();
        if (symb == null)
            return;

        int sym = 0xff & symb[0];
        sym = sym << 8 | (0xff & symb[1]);
        String s2 = new String(new char[] { (char)sym });

        String font = xo.getFont();
        if (font == null)
            return;

        applySymbolFont(s2, font);
        items.add(new FormattedText(s2, this));

    }

    /**
     * The Fallback branch is tried only when the Choice branch adds no drawing.
     */
    private void handleAlternateContent (XmlObject xo) throws WordException {
        if (!handleChoice(xo)) {
            handleFallback(xo);
        }
    }

    /*
     * Handle Fall back content
     */
    private boolean handleFallback (XmlObject xo) throws WordException {
        boolean handled = false;
        // Only a pict child directly under Fallback is used; any other fallback content adds
        // nothing.
        XmlObject _fallback = OoxmlUtils.findChild(xo, "Fallback");
        if (_fallback != null) {
            XmlObject pict = OoxmlUtils.findChild(_fallback, "pict");
            if (pict != null) {
                LayoutItem drawable = VmlDrawableParser.parseDrawable(pict, paragraph.getDocument(), this);
                if (drawable != null) {
                    items.add(drawable);
                } else {
                    Logger.log("Failed to parse VML object " + drawable);
                }
            }
        }
        return handled;
    }

    /**
     * Re-parses the XML text of the drawing element inside Choice as a standalone CTDrawing so
     * DrawingParser can read it, and returns true only when a drawing item was added.
     */
    private boolean handleChoice (XmlObject xo) {
        boolean handled = false;
        XmlObject choice = OoxmlUtils.findChild(xo, "Choice");
        if (choice != null) {
            XmlObject d = OoxmlUtils.findChild(choice, "drawing");
            if (d != null) {
                try {
                    // A parse failure is swallowed and leaves handled false, so the caller goes on
                    // to the Fallback branch.
                    CTDrawing drawing = CTDrawing.Factory.parse(d.xmlText());
                    LayoutItem drawable = DrawingParser.parseDrawing(drawing, this, docPart, paragraph.getDocument());
                    if (drawable != null) {
                        items.add(drawable);
                        handled = true;
                    }

                } catch (XmlException e) {
                }
            }
        }
        return handled;
    }

    /**
     * Every field character flags the run as field content, including types not listed below.
     * begin carries the form-field data into a FormField, while separate and end become
     * SeparatorRun and SimpleRun markers.
     */
    private void addFieldChar (CTFldChar fldChar) {

        fieldSeen = true;
        switch (fldChar.getFldCharType().intValue()) {
        case STFldCharType.INT_BEGIN:
            items.add(new FormField(fldChar.getFfData(), this));
            break;
        case STFldCharType.INT_SEPARATE:
            items.add(new SeparatorRun());
            break;
        case STFldCharType.INT_END:
            items.add(new SimpleRun());
            break;
        default:
            break;
        }
    }

    @Override
    public boolean hasField () {
        return fieldSeen;
    }

    /**
     * Starts from the shared DEFAULT run style and the document's default character style. Direct
     * run properties replace the former, and an rStyle naming a known character style replaces the
     * latter, while an unknown id keeps the default. A null ctr, as passed by the synthetic
     * constructors, keeps both defaults.
     */
    private void initStyles (ParagraphContext paragraphContext, CTR ctr, DocumentContext docxDoc, StyleContext styleContext) {
        /*
         * Style settings for current text run
         */
        Style defRunStyle = DefaultStyleHolder.DEFAULT;
        Style charStyle = docxDoc.getDefaultCharacterStyle();
        CTRPr pr = null;
        if (ctr != null) {
            pr = ctr.getRPr();
        }

        if (pr != null) {
            defRunStyle = new RunPropertiesStyle(pr, docPart);
            if (pr.isSetRStyle()) {
                String styleId = pr.getRStyle().getVal();
                if (docxDoc.getCharacterStyles().containsKey(styleId)) {
                    charStyle = (Style) docxDoc.getCharacterStyles().get(styleId);
                }
            }
        }

        /*
         * build Style
         */
        this.styleBuilder = new RunStyleBuilder(docxDoc.getStyleTable().getDocumentDefaults(), paragraphContext, charStyle, defRunStyle, styleContext);
    }

    @Override
    public void setCaption (Caption fp) {
        this.frame = fp;
    }

    @Override
    public Caption getCaption () {
        return this.frame;
    }

    /**
     * Instruction elements are ignored by this run type.
     */
    @Override
    public void setInstruction (InstructionElement instructionElement) {}

    /**
     * Lets the style builder do its preparation first, then resets the run's text to empty through
     * initText.
     */
    @Override
    public void prepareContent () throws WordException {
        /*
         * Allow pre-processing to modify style
         */
        this.styleBuilder.prepare();

        /*
         * Reset the text body of this run
         */
        initText(""); //$NON-NLS-1$

    }

    /*
     * Splits this run so that each line break item stands in its own run.
     */
    public List<RunParser> splitIntoGroups () {
        // Each LineBreakItem becomes a run of its own marked as field content, and each stretch of
        // other items between breaks becomes one run. For items [A, B, break, C] the result is [A,
        // B], [break], [C], and an empty item list gives an empty list. Every split shares this
        // run's owner, caption, paragraph, style builder and document part by reference.
        List<RunParser> splits = new ArrayList<RunParser>();
        ListIterator<?> iterator = items.listIterator();
        while (iterator.hasNext()) {
            // The private constructor runs no text extraction or style setup, so the shared fields
            // are copied in by hand below.
            RunParser split = new RunParser();
            split.owner = owner;
            split.frame = frame;
            split.paragraph = paragraph;
            split.styleBuilder = styleBuilder;
            split.docPart = docPart;

            LayoutItem next = (LayoutItem) iterator.next();
            if (next instanceof LineBreakItem) {
                split.items.add(next);
                split.fieldSeen = true;
            } else {
                // Non-break groups keep fieldSeen false even when this run had a field.
                split.items.add(next);

                while (iterator.hasNext()) {
                    next = (LayoutItem) iterator.next();
                    if (next instanceof LineBreakItem) {
                        // Steps back so the outer loop's next call returns this break and gives it
                        // its own split.
                        iterator.previous();
                        break;
                    } else {
                        // Only add non line breaks to the given split
                        split.items.add(next);
                    }
                }
            }
            splits.add(split);
        }

        return splits;
    }

    /**
     * Replaces every item, drawings and breaks included, with at most one FormattedText; null or
     * empty text leaves the run with no items.
     */
    public void setText (String text) {
        // Remove existing run text
        items.clear();

        // Add new text
        if (text != null && text.length() > 0) {
            FormattedText e = new FormattedText(text, this);
            items.add(e);
        }
    }
}
