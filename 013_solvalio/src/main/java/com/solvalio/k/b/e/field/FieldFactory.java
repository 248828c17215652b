package com.solvalio.k.b.e.field;

import com.solvalio.layout3.StyledText;
import com.solvalio.layout3.document.elements.ContentElement;
import com.solvalio.layout3.document.elements.EmptyElement;
import com.solvalio.layout3.document.elements.Element2;
import com.solvalio.layout3.document.elements.EndElement;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.layout3.document.elements.LineBreakElement;
import com.solvalio.layout3.document.elements.RendererElement;
import com.solvalio.layout3.document.elements.SymbolElement;
import com.solvalio.layout3.document.elements.TabElement;
import com.solvalio.layout3.document.elements.TextElement;
import com.solvalio.layout3.render.FieldContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Implement a set of field handlers and identifier parsers that act as if there is a registry of fields.
 * There are no validation checks to make sure that the switches are in the right order.
 *
 */
public class FieldFactory {

    //---Field Types---//

    /**
     *
     *  Interface for parse result objects.
     *
     */
    private interface Token {}

    /**
     *
     *  Identifier parse result.
     *
     */
    private static class IdentifierToken implements Token {
        public String name;
    }

    /**
     *
     *  Field name range parse result.
     *
     */
    private static class FieldNameToken implements Token {
        public StyledText range;
    }

    /**
     *
     *  Result object for parsing a field.  Identifier object value with the remaining parse string.
     *
     */
    private static class ParseResult<T extends Token> {
        public T value;
        public String rest;
    }

    /**
     *
     *  Field Range parse result, value object and the remaining field range.
     *
     */
    private static class FieldParseResult<T extends Token> {
        public T value;
        public StyledText rest;
    }

    private interface FieldParser<T extends Token> {
        ParseResult<T> parse(String field);
    }

    private static class IdentifierParser implements FieldParser<IdentifierToken> {
        // Group 1 holds an unquoted name and group 2 the inner text of a quoted one; the
        // quotes themselves are not part of the name.
        private static final Pattern NAME_PATTERN = Pattern.compile("^([^\\s\"\\\\][\\S^\"]*)|^\"((\\\\\"|[^\"])*)\"");

        /**
         *
         *  Simple name identifier parser.  Will stop on the first white space character
         *  unless it is quoted.
         *
         * @see com.solvalio.k.b.e.field.FieldFactory.FieldParser#parse(java.lang.String)
         *
         */
        public ParseResult<IdentifierToken> parse(String field) {
            ParseResult<IdentifierToken> result = new ParseResult<IdentifierToken>();

            // Leading and trailing white space is dropped first, so the returned rest never starts
            // with the white space that came before the name.
            String txt = field.trim();

            Matcher m = NAME_PATTERN.matcher(txt);

            if (m.find()) {
                String name = m.group(1);
                // Only one branch of the alternation can match, so a null group 1 means the quoted
                // form was found.
                if (name == null) name = m.group(2);

                if (name != null) {
                    IdentifierToken ir = new IdentifierToken();
                    ir.name = name;
                    result.value = ir;

                    // The input is only consumed on a match; otherwise the whole trimmed text is
                    // handed back so the caller can try something else on it.
                    txt = txt.substring(m.end());
                }
            }

            result.rest = txt;

            return result;
        }

        /**
         *
         *  Parse for a field name range, check for white space and quotes.
         *
         */
        public FieldParseResult<FieldNameToken> parseFieldRange (StyledText input) {
            FieldParseResult<FieldNameToken> result = new FieldParseResult<FieldNameToken>();

            // Match offsets below are relative to this trimmed range, not to the input, so subText
            // must be taken from instText.
            StyledText instText = input.trim();

            Matcher m = NAME_PATTERN.matcher(instText.getText());

            if (m.find()) {
                int start, end;
                if (m.group(1) == null) {
                    m.group(2);
                    start = m.start(2);
                    end = m.end(2);
                } else {
                    start = m.start(1);
                    end = m.end(1);
                }

                FieldNameToken ir = new FieldNameToken();
                // subText keeps the styling of the name, unlike the String form of this parser.
                ir.range = instText.subText(start, end);
                result.value = ir;

                // The rest is not trimmed here; the handlers trim it when they need to.
                instText = instText.subText(m.end());
            }

            // With no match the rest is the whole trimmed range and the value stays null.
            result.rest = instText;

            return result;
        }
    }

    //---Switches---//

    /**
     *
     *  Parse result object for field switches.  Escape parser response.
     *
     */
    private static class EscapeToken implements Token {
        public String character;
    }

    /**
     *
     *  Field escape switch parser.  Switches are the following pattern.  \{quoteableCharacter} {SwitchParameterString}
     *
     */
    private static class EscapeParser implements FieldParser<EscapeToken> {
        public ParseResult<EscapeToken> parse(String field) {
            ParseResult<EscapeToken> result = new ParseResult<EscapeToken>();

            // get rid of extra white space
            String txt = field.trim();

            // parse out the escape character.
            Pattern p = Pattern.compile("^\\\\(.)");

            // run parser against input
            Matcher m = p.matcher(txt);

            // look for the escape character and its match
            if (m.find()) {
                // The pattern needs a backslash and exactly one following character, so a lone
                // trailing backslash gives no token and consumes nothing.
                String character = m.group(1);
                if (character != null) {
                    EscapeToken et = new EscapeToken();
                    et.character = character;
                    result.value = et;

                    txt = txt.substring(m.end());
                }
            }

            result.rest = txt;

            return result;
        }
    }


    /**
     *
     * Parse result token for a set of switches.  Resulting unique map of key-value pairs.
     *
     */
    private static class SwitchMap implements Token {
        public Map<String, String> map = new HashMap<String, String>();
    }

    /**
     *
     * Parse result token for a single switch: the escape character followed by an optional identifier.
     *
     */
    private static class SwitchEntry implements Token {
        public String key;
        public String value;
    }

    /**
     *
     *  Parsing a switch.  Single switch is a character representing the switch and an optional identifier for the
     *  switch parameter.
     *
     */
    private static class SwitchParser implements FieldParser<SwitchEntry> {
        /**
         *
         * Escape character parser
         *
         */
        private EscapeParser escapeParser = new EscapeParser();

        /**
         *
         * Identifier parser.
         *
         */
        private IdentifierParser identifierParser = new IdentifierParser();

        /**
         *
         * Parse an individual switch.  Escape parser followed by an optional identifier
         *
         * @see com.solvalio.k.b.e.field.FieldFactory.FieldParser#parse(java.lang.String)
         *
         */
        public ParseResult<SwitchEntry> parse(String field) {
            ParseResult<SwitchEntry> result = new ParseResult<SwitchEntry>();

            // Not trimmed here because the escape parser trims its own input.
            String txt = field;

            // get the escape character
            ParseResult<EscapeToken> pr = escapeParser.parse(txt);

            SwitchEntry se = new SwitchEntry();

            // if no escape character then the value stays 'null' and no switch record is mapped.
            if (pr.value != null) {
                se.key = pr.value.character;
                txt = pr.rest;

                // get the associated identifier.
                ParseResult<IdentifierToken> ir = identifierParser.parse(txt);

                // A switch with no parameter is still returned, with a null value, e.g. "\h" gives
                // key "h" and value null.
                if (ir.value != null) {
                    se.value = ir.value.name;
                    txt = ir.rest;
                }
                // set the result to be the switch entry.
                result.value = se;
            }

            // pass on the rest of the parse field parse string and we are done.
            result.rest = txt;

            return result;
        }
    }

    /**
     *
     * This class iterates the supplied FieldParser and produces a TokenList of length one or more.
     *
     */
    private static class RepeatParser<T extends Token> implements FieldParser<TokenList<T>> {
        private FieldParser<T> itemParser;

        public RepeatParser(FieldParser<T> itemParser) {
            super();
            this.itemParser = itemParser;
        }

        /**
         * The item parser must consume input whenever it returns a value, or this loop never ends;
         * switch entries always consume at least the backslash and its character.
         */
        public ParseResult<TokenList<T>> parse(String field) {
            TokenList<T> values = new TokenList<T>();

            String txt = field;

            while (true) {
                ParseResult<T> result = itemParser.parse(txt);

                if (result.value != null) {
                    values.items.add(result.value);
                    txt = result.rest;
                } else {
                    break;
                }
            }

            ParseResult<TokenList<T>> result = new ParseResult<TokenList<T>>();

            // Zero items gives a null value rather than an empty list, so callers test for null to
            // know whether anything matched.
            if (!values.items.isEmpty()) {
                result.value = values;
            }

            result.rest = txt;

            return result;
        }
    }

    /**
     *
     *  Generic parse result token for repeat parses.
     *
     */
    private static class TokenList<T extends Token> implements Token {
        public List<T> items = new ArrayList<T>();
    }

    /**
     *
     * Set parser.  Iterates the switches and creates a SwitchMap token for the parsed field.
     *
     */
    private static class SwitchSetParser implements FieldParser<SwitchMap> {
        private RepeatParser<SwitchEntry> pairParser = new RepeatParser<SwitchEntry>(
                new SwitchParser());

        public ParseResult<SwitchMap> parse(String field) {
            ParseResult<TokenList<SwitchEntry>> results = pairParser.parse(field);

            SwitchMap switchMap = new SwitchMap();

            ParseResult<SwitchMap> result = new ParseResult<SwitchMap>();

            if (results.value != null) {
                for (SwitchEntry entry : results.value.items) {
                    // A repeated switch keeps the value of its last occurrence, e.g. "\l a \l b"
                    // maps "l" to "b".
                    switchMap.map.put(entry.key, entry.value);
                }
                result.value = switchMap;
            }

            result.rest = results.rest;

            return result;
        }
    }

    /**
     *
     *  Field handler interface.  Create field based on the field string and its context,
     *  or on the field range that follows the field name.
     *
     */
    private interface FieldHandler {
        /**
         *
         * handle the field string
         *
         * @param fldDef the field text defining the field instruction.
         * @param context the field context
         * @return a new element representing the field.
         * @throws FieldException throws field exception if there is an issue parsing the field.
         */
        public Element2 createField(String fldDef, FieldContext context) throws FieldException;

        /**
         *
         * Create the field from the field range that follows the field name.
         *
         */
        public Element2 createField(StyledText fieldRange) throws FieldException;
    }

    private static class TocHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new EndElement();
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            // The style at offset 0 of the range serves as the field context for the string form.
            return createField(fldDef.getText(), fldDef.getStyleAt (0));
        }
    }

    private static class PageHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new TabElement();
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    private static class NumPagesHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new SymbolElement();
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }

    }

    private static class PageRefHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            ParseResult<IdentifierToken> result = identifierParser.parse(fldDef);

            if (result.value != null) {
                return new InstructionElement(result.value.name);
            }
            throw new FieldException("unable to parse and create PAGEREF field");
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    private static class HyperlinkHandler implements FieldHandler {

        public TextElement createField(String fldDef, FieldContext context) throws FieldException {
            // The identifier must come first; switches are only looked for in what follows it, or
            // in the whole trimmed text when there is none.
            ParseResult<IdentifierToken> result = identifierParser.parse(fldDef);
            ParseResult<SwitchMap> result2 = switchSetParser.parse (result.rest);

            IdentifierToken idToken = result.value;
            SwitchMap switches = result2.value;

            // A leading target wins over an "\l" bookmark switch, the reverse of the order in
            // HyperlinkBuilder.
            if (idToken != null) {
                return new TextElement(idToken.name, false);
            } else if (switches != null) {
                String bmName = switches.map.get("l");
                if (bmName != null)
                    return new TextElement(bmName, true);
            }
            throw new FieldException("unable to parse and create HYPERLINK field");
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    private static class FormCheckboxHandler implements FieldHandler {

        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new LineBreakElement();
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    private static class ListNumHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new RendererElement(context);
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    private static class MacroButtonHandler implements FieldHandler {

        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            // Only the range form is supported for this field; the string form always fails.
            throw new FieldException("unimplemented");
        }

        public Element2 createField(StyledText fieldRange) {
            // The first token is the macro name and is dropped; the trimmed remainder becomes the
            // displayed content, or the whole trimmed range when no token is found.
            FieldParseResult<FieldNameToken> result = identifierParser.parseFieldRange (fieldRange);

            return new ContentElement(result.rest.trim());
        }
    }

    private static class ShapeHandler implements FieldHandler {
        public Element2 createField(String fldDef, FieldContext context) throws FieldException {
            return new EmptyElement();
        }

        public Element2 createField(StyledText fldDef) throws FieldException {
            return createField(fldDef.getText(), fldDef.getStyleAt(0));
        }
    }

    /**
     * Keys are matched exactly against the parsed field name, so lookups are case sensitive and
     * names must be written upper case as here.
     */
    private static final Map<String, FieldHandler> handlers = new HashMap<String, FieldFactory.FieldHandler>();

    static {
        handlers.put("HYPERLINK", new HyperlinkHandler());
        handlers.put("PAGEREF", new PageRefHandler());
        handlers.put("TOC", new TocHandler());
        handlers.put("PAGE", new PageHandler());
        handlers.put("NUMPAGES", new NumPagesHandler());
        handlers.put("FORMCHECKBOX", new FormCheckboxHandler());
        handlers.put("LISTNUM", new ListNumHandler());
        handlers.put("MACROBUTTON", new MacroButtonHandler());
        handlers.put("SHAPE", new ShapeHandler());
    }

    /**
     * These are declared after the static block, which is fine because the handlers read them only
     * when a field is created, not while they are constructed.
     */
    private static final IdentifierParser identifierParser = new IdentifierParser();
    private static final SwitchSetParser switchSetParser = new SwitchSetParser();
    
    /**
     * Resolves the field name at the start of the range and passes the styled remainder after it
     * to the registered handler.
     */
    public static Element2 createField (StyledText fieldRange) throws FieldException {
        // Parse off the field name
        FieldParseResult<FieldNameToken> result = identifierParser.parseFieldRange (fieldRange);

        if (result.value != null){
            String name =  result.value.range.getText();

            FieldHandler handler = handlers.get(name);

            if (handler != null)
                return handler.createField(result.rest);

            // A name was parsed but nothing is registered under it.
            throw new FieldException("either unsupported or unknown field def: " + fieldRange.getText());
        }

        // No name could be read at all, e.g. an empty or all white space range.
        throw new FieldException("problem parsing field name: " + fieldRange.getText());

    }

    /**
     * Same lookup as the range form, but the handler gets the plain remainder text and the
     * caller's context.
     */
    public static Element2 createField (String fldDef, FieldContext context) throws FieldException {
        // Parse off the field name
        ParseResult<IdentifierToken> result = identifierParser.parse(fldDef);

        if (result.value != null){
            String name = result.value.name;

            FieldHandler handler = handlers.get(name);

            if (handler != null)
                return handler.createField(result.rest, context);

            throw new FieldException("either unsupported or unknown field def: " + fldDef);
        }

        throw new FieldException("problem parsing field name: " + fldDef);
    }
}
