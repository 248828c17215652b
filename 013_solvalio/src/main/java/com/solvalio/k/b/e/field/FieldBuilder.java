package com.solvalio.k.b.e.field;

import com.solvalio.layout3.document.elements.Element2;
import com.solvalio.layout3.document.elements.EndElement;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.layout3.document.elements.LineBreakElement;
import com.solvalio.layout3.document.elements.RendererElement;
import com.solvalio.layout3.document.elements.SymbolElement;
import com.solvalio.layout3.document.elements.TabElement;
import com.solvalio.layout3.document.elements.TextElement;
import com.solvalio.layout3.render.FieldContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Builds field elements from the tokens of a field instruction.
 * A new builder is created for each field by its field type token, and each following argument
 * token visits the builder to add a switch or a value to the field object.
 * The builder must supply a build method that will convert the resulting data into an appropriate
 * Element2 result.
 *
 */
public class FieldBuilder {

    /**
     * base field builder with switches and values.
     *
     */
    abstract static class FieldBuilderBase {
        /**
         * Parsed switches in key value pairs
         *
         */
        protected Map<String,String> switches = new HashMap<String, String>();

        /**
         * default value for the field: the first text argument, or empty when a switch
         * comes first.
         *
         */
        protected String defaultValue = null;

        /**
         *
         * The current key that could be injected into the switch map.
         *
         */
        protected String pendingKey = null;

        /**
         *
         * context reference
         *
         */
        protected FieldContext context = null;

        /**
         *
         * add a text value to the data model, can be either a default value or placed as the switch value
         * depending on whether a switch has been found.
         *
         * @param arg text argument token.
         * @return this builder
         *
         */
        public FieldBuilderBase addArgument (FieldCodeParser.TextArgumentToken arg) {
            // The first text argument becomes the default; once a flag has been seen the default
            // is no longer null, so later text only fills a pending switch and is otherwise
            // dropped.
            if (defaultValue == null)
                defaultValue = arg.text;
            else if (pendingKey != null) {
                // For example "HYPERLINK \l bm" ends with "l" mapped to "bm" and the default set
                // to empty.
                switches.put (pendingKey, arg.text);
                pendingKey = null;
            }
            return this;
        }

        /**
         *
         * add a switch flag to the switch map.
         *
         * @param et switch flag token
         * @return this builder
         *
         */
        public FieldBuilderBase addFlag (FieldCodeParser.EscapeToken et) {
            if (defaultValue == null)
                defaultValue = "";

            // A flag that no text argument follows keeps the empty value.
            switches.put (et.text, "");
            // The new flag waits for the next text argument to supply its value.
            pendingKey = et.text;
            return this;
        }

        /**
         *
         * Build the output element
         *
         * @return the element representing the field and its values. 
         * @throws FieldException indicate the fields arguments could not be parsed properly
         *
         */
        public abstract Element2 build () throws FieldException;

        /**
         *
         * set the context for the field builder
         *
         * @param context field context
         *
         */
        public void setContext(FieldContext context) {
            this.context = context;
        }
    }

    static class HyperlinkBuilder extends FieldBuilderBase {
        public TextElement build() throws FieldException {
            // The "\l" switch takes priority over a default value, the reverse of the order in
            // FieldFactory's hyperlink handler.
            if (switches.containsKey("l")) {
                return new TextElement(switches.get("l"), true);
            } else if (defaultValue != null) {
                return new TextElement(defaultValue, false);
            } else {
                throw new FieldException("unable to parse and create HYPERLINK field");
            }
        }
    }

    static class NumPagesBuilder extends FieldBuilderBase {
        public SymbolElement build() throws FieldException {
            return new SymbolElement();
        }
    }

    static class PageBuilder extends FieldBuilderBase {
        public TabElement build() throws FieldException {
            return new TabElement();
        }
    }

    static class PageRefBuilder extends FieldBuilderBase {
        public InstructionElement build() throws FieldException {
            // A leading switch sets the default to empty rather than null, so that case builds an
            // element with an empty name instead of throwing.
            if (defaultValue != null) {
                return new InstructionElement(defaultValue);
            } else {
                throw new FieldException("unable to parse and create PAGEREF field");
            }
        }
    }

    static class TocBuilder extends FieldBuilderBase {
        public EndElement build() throws FieldException {
            return new EndElement();
        }
    }

    static class EmptyBuilder extends FieldBuilderBase {
        public LineBreakElement build() throws FieldException {
            return new LineBreakElement();
        }
    }

    static class ListNumBuilder extends FieldBuilderBase {
        public Element2 build() throws FieldException {
            // Relies on buildField setting the context before build is called.
            return new RendererElement(context);
        }
    }

    /**
     *
     * Tokenizes the field instruction, creates the builder from the leading field type token and lets
     * every following argument token add its switch or value before the element is built.
     *
     * @param fldDef the field instruction text
     * @param context the field context
     * @return the built field element
     * @throws FieldException if the instruction could not be tokenized or has unexpected tokens
     */
    public static Element2 buildField (String fldDef, FieldContext context) throws FieldException {
        FieldBuilderBase builder;
        // The first token must name the field type; every later one must be an argument token that
        // updates the builder.
        Iterator itr = FieldCodeParser.parse(fldDef).iterator();
        if (itr.hasNext()) {
            Object o = itr.next();
            if (o instanceof FieldCodeParser.FieldToken) {
                builder = ((FieldCodeParser.FieldToken) o).createNode();
                while (itr.hasNext()) {
                    Object arg = itr.next();
                    if (arg instanceof FieldCodeParser.ArgumentToken) {
                        // visit returns the builder to use from here on, so its result replaces
                        // the current one.
                        builder = ((FieldCodeParser.ArgumentToken) arg).visit(builder);
                    } else {
                        throw new FieldException("Unexpected token type found in field instruction parameters. Found: " + arg);
                    }
                }
            } else {
                throw new FieldException("Field instructions don't start with field type token. Found: " + o);
            }
        } else {
            throw new FieldException("Tokenizer failed to return any tokens from the field definition string fldDef: \"" + fldDef
                    + "\"");
        }
        // Context is set only after all arguments are applied, just before building.
        builder.setContext (context);
        return builder.build();
    }
}
