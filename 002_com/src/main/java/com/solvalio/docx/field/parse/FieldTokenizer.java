package com.solvalio.docx.field.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a field instruction string into tokens by trying each rule in list order at the current
 * offset. For example "PAGEREF _Toc1 \h" gives PageRefToken, WordToken "_Toc1" and SwitchToken
 * "\h".
 */
public class FieldTokenizer {

	/**
	 * The ParamToken is an abstract class to represent the variety of tokens
	 * that represent input parameters. That is tokens that are found after the
	 * initial field type token. For example the Field instructions string:
	 * 
	 * <code>
	 * HYPERLINK "target" \t "tab_top" \o "hint"
	 * </code>
	 * 
	 * has the parameter tokens WordToken, SwitchToken, WordToken, SwitchToken,
	 * WordToken.
	 */
	static abstract class ParamToken extends Token {

		ParamToken(String t) {
			super(t);
		}

		/*
		 * applies the parameter token to a field builder, to be subsequently
		 * used to create a valid FieldElement
		 */
		public abstract FieldParser.FieldBuilder apply(FieldParser.FieldBuilder builder);
	}

	/**
	 * SwitchToken represents a switch token
	 *
	 */
	static class SwitchToken extends ParamToken {

		SwitchToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder apply(FieldParser.FieldBuilder builder) {
			// The switch becomes a pending key; its value comes from a later word.
			return builder.addSwitch(this);
		}

		static class SwitchTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new SwitchToken(text);
			}

		}

	}

	/**
	 * WordToken represents all parameter tokens that are not switches. That is
	 * single words or words wrapped in quotes (e.g "Default Paragraph Font").
	 */
	static class WordToken extends ParamToken {

		WordToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder apply(FieldParser.FieldBuilder builder) {
			return builder.addArgument(this);
		}

		static class WordTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new WordToken(text);
			}

		}

	}

	/**
	 * Only a field type token may start an instruction, and it chooses the builder.
	 */
	static abstract class FieldTypeToken extends Token {

		FieldTypeToken(String t) {
			super(t);
		}

		public abstract FieldParser.FieldBuilder createBuilder();
	}

	static class HyperlinkToken extends FieldTypeToken {

		HyperlinkToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder createBuilder() {
			return new FieldParser.HyperlinkBuilder();
		}

		static class HyperlinkTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new HyperlinkToken(text);
			}
		}

	}

	static class PageRefToken extends FieldTypeToken {

		PageRefToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder createBuilder() {
			return new FieldParser.PageRefBuilder();
		}

		static class PageRefTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new PageRefToken(text);
			}
		}

	}

	static class TocToken extends FieldTypeToken {

		TocToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder createBuilder() {
			return new FieldParser.TocBuilder();
		}

		static class TocTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new TocToken(text);
			}

		}

	}

	static class PageToken extends FieldTypeToken {

		PageToken(String t) {
			super(t);
		}

		@Override
		public FieldParser.FieldBuilder createBuilder() {
			return new FieldParser.NoOpBuilder();
		}

		static class PageTokenFactory implements TokenFactory {

			@Override
			public Token create(String text) {
				return new PageToken(text);
			}

		}

	}

	/**
	 * Base class of all tokens, holding the matched text.
	 */
	static abstract class Token {
		String text;

		Token(String t) {
			text = t;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/******************************************
	 * The Parsing rules
	 *******************************************/
	interface TokenFactory {
		Token create(String text);
	}

	static class TokenRule {
		// factory used to create a Token from matched text
		FieldTokenizer.TokenFactory factory;

		// regex pattern to match a token.
		String pattern;

		/**
		 * Accepts a regex pattern and a factory to build a token identified by
		 * the regex pattern.
		 * 
		 * @param pat
		 *            regex pattern of the token
		 * @param factory
		 *            factory creating the token from the matched text
		 */
		TokenRule(String pat, FieldTokenizer.TokenFactory factory) {
			this.pattern = pat;
			this.factory = factory;
		}
	}

	/**
	 * The first matching rule wins and keyword rules match prefixes, so PAGEREF must stay before
	 * PAGE, or PAGEREF would be read as PAGE followed by the word REF.
	 */
	static List<TokenRule> rules = new ArrayList<TokenRule>();

	static {
		// Keywords are case-sensitive and have no word boundary, so "TOCX" becomes a TocToken
		// followed by WordToken "X".
		rules.add(new TokenRule("HYPERLINK", new HyperlinkToken.HyperlinkTokenFactory()));
		rules.add(new TokenRule("PAGEREF", new PageRefToken.PageRefTokenFactory()));
		rules.add(new TokenRule("TOC", new TocToken.TocTokenFactory()));
		rules.add(new TokenRule("PAGE", new PageToken.PageTokenFactory()));
		// Matches a backslash and one lowercase letter, such as \l or \o; the token text keeps the
		// backslash.
		rules.add(new TokenRule("\\\\[a-z]", new SwitchToken.SwitchTokenFactory()));
		// words come after switches so that the backslash of a switch is not
		// taken as part of a word
		rules.add(new TokenRule("[^\\s\"]+|\"(\\\\\"|[^\"])*\"?", new WordToken.WordTokenFactory()));
	}

	/********************************************
	 * End of Parsing rules
	 *********************************************/

	/**
	 * Builds a list of tokens by applying the first matching rule at each
	 * position of the Field definition String, skipping white space between
	 * tokens.
	 * 
	 * @param fldDef
	 *            field definition string
	 * @return the tokens found
	 */
	static List<Token> tokenize(String fldDef) {
		List<Token> tokens = new ArrayList<Token>();

		int offset = 0;
		// If trailing white space moves offset to the end, no rule matches the empty remainder and
		// the loop ends.
		while (offset < fldDef.length()) {
			// ignore white space
			Matcher matchWhiteSpace = Pattern.compile("^\\s+").matcher(fldDef.substring(offset));
			if (matchWhiteSpace.find()) {
				offset += matchWhiteSpace.end();
			}

			// apply the first rule matching at the current offset
			for (TokenRule rule : rules) {
				// The ^ anchor makes a rule match only at the current offset, never further along
				// the string.
				Matcher m = Pattern.compile("^" + rule.pattern).matcher(fldDef.substring(offset));
				if (m.find()) {
					offset += m.end();
					// The matched text is stored as is, so quoted words keep their quotes.
					tokens.add(rule.factory.create(m.group()));
					break;
				}
			}
		}

		return tokens;
	}
}
