/*
 * Splits a field code string into tokens by trying an ordered table of regex definitions at the
 * current position. Keywords become FieldTokens, which supply the builder for their field type.
 * Backslash switches and any other text become ArgumentTokens, which hand themselves to a builder
 * as a flag or an argument. The table is shared static state, filled once in the static
 * initializer, and its order decides which definition wins.
 */
package com.solvalio.k.b.e.field;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solvalio.k.b.e.field.FieldBuilder.EmptyBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.FieldBuilderBase;
import com.solvalio.k.b.e.field.FieldBuilder.HyperlinkBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.ListNumBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.NumPagesBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.PageBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.PageRefBuilder;
import com.solvalio.k.b.e.field.FieldBuilder.TocBuilder;

public class FieldCodeParser {

	/**
	 * Makes the token for one matched piece of text; each definition has its own factory.
	 */
	interface TokenFactory {
		public Token create(String text);
	}

	/**
	 * Pairs a regex fragment, which parse anchors with ^, with the factory for its matches.
	 */
	static class Definition {
		String pattern;
		TokenFactory factory;

		Definition(String pattern, TokenFactory factory) {
			this.pattern = pattern;
			this.factory = factory;
		}
	}

	static List<Definition> definitions = new ArrayList<Definition>();
	static {
		//Field definitions
		definitions.add(new Definition("HYPERLINK", new HyperlinkField.HyperlinkFactory()));
		// Keywords match as prefixes, so PAGEREF must come before PAGE: otherwise "PAGEREF" splits
		// into a PAGE token and a "REF" argument.
		definitions.add(new Definition("PAGEREF", new PageRefField.PageRefFactory()));
		definitions.add(new Definition("TOC", new TocField.TocFactory()));
		definitions.add(new Definition("PAGE", new PageField.PageFactory()));
		definitions.add(new Definition("NUMPAGES", new NumPagesField.NumPagesFactory()));
		definitions.add(new Definition("FORMCHECKBOX", new FormCheckBoxField.FormCheckBoxFactory()));
		definitions.add(new Definition("LISTNUM", new ListNumField.ListNumFactory()));

		// parameter definitions
		definitions.add(new Definition("\\\\[a-z]", new EscapeToken.EscapeFactory()));
		// Catch-all, kept last: its first alternative matches any run of non-whitespace, so "\h"
		// is a flag only because the escape pattern is tried first, while "\H" falls through to
		// here.
		definitions.add(new Definition("[\\S^\"]+|\"([^\"]|\\\")*\"", new TextArgumentToken.TextArgumentFactory()));
	}

	/**
	 * Example: "PAGEREF _Toc1 \h" gives a PageRefField, a TextArgumentToken "_Toc1" and an
	 * EscapeToken "\h". A blank or empty string gives an empty list; a null string throws from
	 * substring.
	 */
	static List<Token> parse(String field) {
		int pos = 0;
		List<Token> tokens = new ArrayList<Token>();

		Matcher lsm = Pattern.compile("^\\s+").matcher(field.substring(pos));
		if (lsm.find()) {
			pos += lsm.end();
		}

		// Every pass consumes at least one character: pos rests on a non-whitespace character,
		// which the catch-all always matches, so the loop ends.
		while (pos < field.length()) {
			for (Definition definition : definitions) {
				// ^ restricts each definition to matches at pos; matching is case-sensitive, so
				// "page" becomes a text argument.
				Pattern pattern = Pattern.compile("^" + definition.pattern);
				Matcher matcher = pattern.matcher(field.substring(pos));
				if (matcher.find()) {
					pos += matcher.end();
					tokens.add(definition.factory.create(matcher.group()));
					break;
				}
			}
			// Skipping whitespace here moves pos to the next token or past trailing blanks, so the
			// loop test ends cleanly.
			Matcher sm = Pattern.compile("^\\s+").matcher(field.substring(pos));
			if (sm.find()) {
				pos += sm.end();
			}
		}
		return tokens;
	}

	abstract static class Token {
		String text;

		Token(String text) {
			this.text = text;
		}

		public String toString() {
			return text;
		}
	}

	/**
	 * Token for a field keyword; createNode returns a new builder for that field type.
	 */
	abstract static class FieldToken extends Token {

		FieldToken(String text) {
			super(text);
		}

		public abstract FieldBuilderBase createNode();
	}

	/**
	 * visit hands the token to the given builder and returns what the builder's add call returns.
	 */
	abstract static class ArgumentToken extends Token {
		ArgumentToken(String text) {
			super(text);
		}

		public abstract FieldBuilderBase visit(FieldBuilderBase builder);
	}

	/**
	 * Any text not claimed as a keyword or flag; it reaches the builder through addArgument.
	 */
	static class TextArgumentToken extends ArgumentToken {
		TextArgumentToken(String text) {
			super(text);
		}

		static class TextArgumentFactory implements TokenFactory {
			public Token create(String text) {
				return new TextArgumentToken(text);
			}
		}

		public FieldBuilderBase visit(FieldBuilderBase builder) {
			return builder.addArgument(this);
		}
	}

	/**
	 * Backslash plus one lowercase letter; it reaches the builder through addFlag.
	 */
	static class EscapeToken extends ArgumentToken {
		EscapeToken(String text) {
			super(text);
		}

		public FieldBuilderBase visit(FieldBuilderBase builder) {
			return builder.addFlag(this);
		}

		static class EscapeFactory implements TokenFactory {
			public Token create(String text) {
				return new EscapeToken(text);
			}
		}
	}

	static class HyperlinkField extends FieldToken {
		HyperlinkField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new HyperlinkBuilder();
		}

		static class HyperlinkFactory implements TokenFactory {
			public Token create(String text) {
				return new HyperlinkField(text);
			}
		}
	}

	static class TocField extends FieldToken {
		TocField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new TocBuilder();
		}

		static class TocFactory implements TokenFactory {
			public Token create(String text) {
				return new TocField(text);
			}
		}
	}

	static class PageField extends FieldToken {
		PageField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new PageBuilder();
		}

		static class PageFactory implements TokenFactory {
			public Token create(String text) {
				return new PageField(text);
			}
		}
	}

	static class NumPagesField extends FieldToken {
		NumPagesField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new NumPagesBuilder();
		}

		static class NumPagesFactory implements TokenFactory {
			public Token create(String text) {
				return new NumPagesField(text);
			}
		}
	}

	static class PageRefField extends FieldToken {
		PageRefField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new PageRefBuilder();
		}

		static class PageRefFactory implements TokenFactory {
			public Token create(String text) {
				return new PageRefField(text);
			}
		}
	}

	/**
	 * Unlike the other keywords, the check box keyword maps to EmptyBuilder rather than a
	 * type-specific builder.
	 */
	static class FormCheckBoxField extends FieldToken {
		FormCheckBoxField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new EmptyBuilder();
		}

		static class FormCheckBoxFactory implements TokenFactory {
			public Token create(String text) {
				return new FormCheckBoxField(text);
			}
		}
	}

	static class ListNumField extends FieldToken {
		ListNumField(String text) {
			super(text);
		}

		public FieldBuilderBase createNode() {
			return new ListNumBuilder();
		}

		static class ListNumFactory implements TokenFactory {
			public Token create(String text) {
				return new ListNumField(text);
			}
		}
	}

}
