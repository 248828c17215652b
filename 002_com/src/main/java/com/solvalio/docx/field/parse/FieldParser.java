package com.solvalio.docx.field.parse;

import com.solvalio.docx.field.FieldElement;
import com.solvalio.docx.field.FieldUpdater;
import com.solvalio.docx.field.HyperlinkField;
import com.solvalio.docx.field.NoOpFieldElement;
import com.solvalio.docx.field.PageRefField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FieldParser {

	/**
	 * Collects the parameters of one field. For HYPERLINK "target" \o "hint", instruction is
	 * "\"target\"" and switches maps "\\o" to "\"hint\"".
	 */
	static abstract class FieldBuilder {
		protected Map<String, String> switches;
		protected String instruction;
		protected String pendingKey;

		protected FieldBuilder() {
			switches = new HashMap<String, String>();
			instruction = null;
			pendingKey = null;
		}

		public FieldBuilder addSwitch(FieldTokenizer.SwitchToken s) {
			if (instruction == null) {
				// A switch that comes before any word sets the instruction to empty, so later
				// words can only become switch values.
				instruction = "";
			}
			switches.put(pendingKey, "");
			// The switch waits here until the next word supplies its value.
			pendingKey = s.toString();
			return this;
		}

		public abstract FieldElement build() throws FieldParseException;

		public FieldBuilder addArgument(FieldTokenizer.WordToken w) {

			if (instruction == null) {
				instruction = w.toString();
			} else {
				// Words after the instruction with no pending switch are dropped.
				if (pendingKey != null) {
					switches.put(pendingKey, w.toString());
					pendingKey = null;
				}
			}
			return this;
		}
	}

	static class TocBuilder extends FieldBuilder {

		@Override
		public FieldUpdater build() throws FieldParseException {
			return new FieldUpdater();
		}
	}

	static class HyperlinkBuilder extends FieldBuilder {

		@Override
		public HyperlinkField build() throws FieldParseException {
			// switch keys keep their leading backslash
			if (switches.containsKey("\\l")) {
				// \l takes precedence over the plain instruction, and its value becomes a local
				// target.
				return new HyperlinkField(switches.get("\\l"), true);
			} else if (instruction != null) {
				// instruction is empty rather than null when a switch came before any word.
				return new HyperlinkField(instruction, false);
			} else {
				throw new FieldParseException("unable to parse and create HYPERLINK field");
			}
		}
	}

	static class PageRefBuilder extends FieldBuilder {

		@Override
		public PageRefField build() throws FieldParseException {
			// Only the first word is used as the bookmark; switches such as \h do not change the
			// result.
			if (instruction != null) {
				return new PageRefField(instruction);
			} else {
				throw new FieldParseException("unable to parse and create PAGEREF field");
			}
		}
	}

	static class NoOpBuilder extends FieldBuilder {

		@Override
		public NoOpFieldElement build() throws FieldParseException {
			return new NoOpFieldElement();
		}
	}

	/**
	 * Parses a field definition string. This method determines the type of
	 * Field from the first token and applies the remaining parameter tokens to
	 * build the field.
	 * 
	 * @param fldDef
	 *            field definition string
	 * @return the parsed field
	 * @throws FieldParseException
	 *             if the string has no tokens or the tokens are not in the
	 *             expected order
	 */
	public static FieldElement parse(String fldDef) throws FieldParseException {
		// A null fldDef throws NullPointerException inside tokenize rather than
		// FieldParseException.
		Iterator<FieldTokenizer.Token> tokenItor = FieldTokenizer.tokenize(fldDef).iterator();

		// Empty or all-white-space definitions produce no tokens.
		if (!tokenItor.hasNext()) {
			throw new FieldParseException(
					"Tokenizer failed to return any tokens from the field definition string fldDef: \"" + fldDef + "\"");
		}

		// The first token has to identify the field type
		FieldTokenizer.Token token = tokenItor.next();

		if (!(token instanceof FieldTokenizer.FieldTypeToken)) {
			throw new FieldParseException("Field instructions don't start with field type token. Found: " + token);
		}

		// Create the appropriate field parameter builder
		// e.g. HyperlinkBuilder, PageRefBuilder, etc..
		FieldBuilder builder = ((FieldTokenizer.FieldTypeToken) token).createBuilder();

		while (tokenItor.hasNext()) {
			token = tokenItor.next();

			// A field type keyword among the parameters, such as PAGE, is rejected here.
			if (!(token instanceof FieldTokenizer.ParamToken)) {
				throw new FieldParseException(
						"Unexpected token type found in field instruction parameters. Found: " + token);
			}
			// apply returns the same builder, so reassigning it keeps a single builder throughout.
			builder = ((FieldTokenizer.ParamToken) token).apply(builder);
		}
		return builder.build();
	}
}
