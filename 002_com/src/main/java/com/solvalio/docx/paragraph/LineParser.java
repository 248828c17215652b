package com.solvalio.docx.paragraph;

import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.docx.field.EmptyFieldElement;
import com.solvalio.docx.field.FieldElement;
import com.solvalio.docx.field.FieldStack;
import com.solvalio.docx.field.NoOpFieldElement;
import com.solvalio.docx.field.PageRefField;
import com.solvalio.docx.field.parse.FieldParseException;
import com.solvalio.docx.field.parse.FieldParser;
import com.solvalio.layout.text.AttributedTextBuilder;
import com.solvalio.layout.text.NamedTextRun;
import com.solvalio.layout.text.StyledTextRun;
import com.solvalio.layout.text.inline.ParagraphEndMark;
import com.solvalio.layout.text.inline.ParagraphMarkRun;
import com.solvalio.layout.text.inline.TextSpan;
import com.solvalio.layout.text.inline.TransformRun;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.render.content.ImageSource;
import com.solvalio.layout.render.content.item.BaseVisitor;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.ElementProvider;
import com.solvalio.layout.render.content.item.NamedValue;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.render.content.item.TransformVisitor;
import com.solvalio.layout.render.content.item.Visitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Builds Line objects by parsing a list of run elements.<br>
 * <br>
 * Operates on objects that present as one or more <b>tokens</b>. Token types
 * and meanings are:
 * <table border=1>
 * <tr>
 * <td><b>Class</b></td>
 * <td><b>Description</b></td>
 * </tr>
 * <tr>
 * <td>{@link Bookmark}</td>
 * <td>Annotation that must be applied to a text run, image or other object.
 * </td>
 * </tr>
 * <tr>
 * <td>{@link RunItem}</td>
 * <td>Text fragment; consecutive fragments are joined into one text item.</td>
 * </tr>
 * <tr>
 * <td>{@link ImageSource}</td>
 * <td>A Picture</td>
 * </tr>
 * <tr>
 * <td>{@link NamedTextRun}</td>
 * <td>A complete text run, the result of a PageRef field instruction.</td>
 * </tr>
 * <tr>
 * <td>{@link ParagraphMarkRun}</td>
 * <td>End of line and paragraph marks.
 * </table>
 */
class LineParser {

	/**
	 * Exception thrown when the LineParser encounters a sequence of tokens
	 * that does not conform to expected grammar.
	 */
	private static class ParseException2 extends Exception {

		private static final long serialVersionUID = 1L;

		public ParseException2() {
			super();
		}

		public ParseException2(String message, Throwable cause) {
			super(message, cause);
		}

		public ParseException2(String message) {
			super(message);
		}

		public ParseException2(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Separate a collection of hybrid tokens into segments.
	 *
	 * <pre>
	 *    TokenList -> line *
	 * 	  line      -> segment* newline
	 * </pre>
	 *
	 * @param items
	 *            run elements to be parsed into line segments.
	 * @param fieldStack
	 *            fields in scope while collecting tokens
	 * @param paragraph
	 *            Paragraph definition
	 *
	 * @return collection of parsed line objects.
	 */
	public static List<Line> parseLines(List<RunElement> items,
			FieldStack fieldStack, Paragraph2 paragraph) {

		/*
		 * Filter out field characters and field codes.
		 */
		List<ContentNode> tokens = collectTokens(items, fieldStack,
				paragraph.getRunFormat());

		// Lines come out in token order. After a line's segments the next token must be a
		// ParagraphMarkRun or the end of the list; anything else makes parseLine throw.
		List<Line> lines = new ArrayList<>();
		ListIterator<ContentNode> iter = tokens.listIterator();
		while (iter.hasNext()) {
			try {
				lines.add(parseLine(iter, paragraph));
			} catch (ParseException2 ex) {
				// If the next token is invalid throw it away
				iter.next();
			}
		}

		return lines;
	}

	/**
	 * Convert a collection of tokens into a Line object. A line consists of
	 * segments of text followed by an optional newline.
	 *
	 * @param iter
	 *            Iterator over a collection of hybrid tokens.<br>
	 *            <b>Note: </b> when a parsing method chooses not to consume a
	 *            token but wishes to continue parsing the next token, it must
	 *            consume that token and perform <code>iter.previous()</code>.
	 *
	 * @return one complete line
	 * @throws ParseException2
	 *             if the token sequence is not valid.
	 */
	private static Line parseLine(ListIterator<ContentNode> iter,
			Paragraph2 paragraph) throws ParseException2 {

		// parseLines checks hasNext before each call, so this never fires from there.
		if (!iter.hasNext()) {
			throw new ParseException2(
					"Can not parse empty token list into IRXWPFLine");
		}

		// Bookmarks that no segment content claims stay in this list and end up on the line as
		// trailing tokens.
		List<Bookmark> comments = new ArrayList<>();
		List<ParagraphBlock> segments = parseSegments(iter, paragraph, comments);

		if (iter.hasNext()) {
			ContentNode token = iter.next();
			// Tested before the general ParagraphMarkRun branch, so only end marks pick up the
			// bookmarks that follow the mark.
			if (token instanceof ParagraphEndMark) {
				/* Line terminated by an end mark, also take trailing comments. */
				collectTrailingComments(iter, comments);
				// The cast requires every ParagraphEndMark to also be a ParagraphMarkRun.
				Line line = new Line(segments, (ParagraphMarkRun) token,
						paragraph);
				line.addTrailingTokens(comments);
				return line;
			} else if (token instanceof ParagraphMarkRun) {
				/*
				 * Line terminated by a paragraph mark, keep the marker on the
				 * line.
				 */
				Line line = new Line(segments, (ParagraphMarkRun) token,
						paragraph);
				line.addTrailingTokens(comments);
				return line;

			} else {
				/*
				 * Line terminated by some other unexpected token, throw parse
				 * exception.
				 */
				iter.previous();
				throw new ParseException2(
						"While parsing line tokens remain after parsing segments but next token not an EOL");
			}
		}

		/* End of tokens reached. */
		Line line = new Line(segments, paragraph);
		// Reached only when no tokens remain, so the line has no end token and hasEndToken and
		// endsParagraph return false.
		line.addTrailingTokens(comments);
		return line;
	}

	/**
	 * Consume tokens until the next token is no longer a Bookmark.
	 *
	 * @param iter
	 * @param trailingComments
	 */
	private static void collectTrailingComments(
			ListIterator<ContentNode> iter, List<Bookmark> trailingComments) {

		/*
		 * Keep the comments aside so the iterator can be restored if they are
		 * not taken.
		 */
		int comments = 0;
		List<Bookmark> toConsume = new ArrayList<>();

		if (!iter.hasNext()) {
			return;
		}

		ContentNode token = iter.next();

		// The scan stops at the first non-Bookmark token, which has already been consumed by then.
		while (token instanceof Bookmark) {
			++comments;
			toConsume.add((Bookmark) token);

			if (!iter.hasNext()) {
				break;
			}

			token = iter.next();
		}

		/*
		 * Only take the comments when they are followed by the closing token.
		 * Otherwise rewind the iterator by the comment count.
		 */
		if (token instanceof TransformRun) {
			// The closing TransformRun is consumed along with the comments and is not put back,
			// even when there were no comments.
			trailingComments.addAll(toConsume);
			return;
		}

		// Steps back once for the token that stopped the scan and once per comment, so the next
		// read returns the first comment again. Example: two bookmarks and then a text token give
		// three previous() calls.
		for (iter.previous(); comments > 0; --comments) {
			iter.previous();
		}

		return;
	}

	/**
	 * Segments are created by zero or more comments, possibly text and possibly
	 * a picture item. A valid segment may consist of only one picture item.
	 *
	 * @param iter
	 *            Iterator over a collection of hybrid tokens.<br>
	 *            <b>Note: </b> when a parsing method chooses not to consume a
	 *            token but wishes to continue parsing the next token, it must
	 *            consume that token and perform <code>iter.previous()</code>.
	 * @param paragraph
	 * @param comments
	 *
	 * @return collection of line segments parsed fro m the provided iterator.
	 */
	private static List<ParagraphBlock> parseSegments(
			ListIterator<ContentNode> iter, Paragraph2 paragraph,
			List<Bookmark> comments) {
		List<ParagraphBlock> segments = new ArrayList<>();

		while (iter.hasNext()) {
			// Leading bookmarks are gathered first, so parseSegment tests the first real token for
			// an image.
			collectComments(iter, comments);
			ParagraphBlock segment = parseSegment(iter, paragraph, comments);
			// Null means the next token is neither content nor an image. It is left unread, and
			// parseLine inspects it as the line terminator.
			if (segment == null) {
				return segments;
			}
			segments.add(segment);
		}

		return segments;
	}

	/**
	 * @param paragraph
	 * @param comments
	 * @param iter
	 *            position before test begins with the next item in the iterator
	 *            equal to the first item in the segment.
	 *
	 * @return a single line segment or <code>null</code> when parsing can not
	 *         proceed.
	 */
	private static ParagraphBlock parseSegment(ListIterator<ContentNode> iter,
			Paragraph2 paragraph, List<Bookmark> comments) {

		if (!iter.hasNext()) {
			return null;
		}

		ElementProvider image = null;

		// An ElementProvider is taken as the segment image only when it is the first token after
		// the leading bookmarks.
		ContentNode element = iter.next();
		if (element instanceof ElementProvider) {
			image = (ElementProvider) element;
		} else {
			// put it back if we don't use it.
			iter.previous();
		}

		List<? extends Renderable> content = parseRunContent(iter, comments);
		// A segment needs content or an image. When it has neither, no token has been consumed.
		if (content.isEmpty() && image == null) {
			return null;
		}

		return new ParagraphBlock(content, image, paragraph);
	}

	/**
	 * Collect the comments preceding a segment.
	 *
	 * @param iter
	 *            Token iterator
	 * @param comments
	 *            list receiving the comments
	 */
	private static void collectComments(ListIterator<ContentNode> iter,
			List<Bookmark> comments) {
		while (iter.hasNext()) {
			ContentNode token = iter.next();
			if (!(token instanceof Bookmark)) {
				iter.previous();
				return;
			}
			comments.add((Bookmark) token);
		}
	}

	/**
	 * A line parses into text, images, and paragraph tokens with the following
	 * grammar:
	 *
	 * <pre>
	 *   content     ->     item +
	 *	 item        ->     comment | text | image | styled-run | named-run
	 *   comment     ->     Bookmark
	 *   text        ->     RunItem
	 *   image       ->     ImageSource
	 *   styled-run  ->     StyledTextRun
	 *   named-run   ->     NamedTextRun
	 * </pre>
	 *
	 * @param iter
	 * @param comments
	 *            Live list containing pending comments.
	 */
	private static List<? extends Renderable> parseRunContent(
			ListIterator<ContentNode> iter, List<Bookmark> comments) {

		List<Renderable> content = new ArrayList<>();

		while (iter.hasNext()) {

			ContentNode token = iter.next();
			// The RunItem is put back so parseText reads it as its first fragment.
			if (token instanceof RunItem) {
				iter.previous();
				try {
					AttributedTextBuilder text = parseText(iter, comments);
					content.add(text);
				} catch (ParseException2 ex) {
				}
			} else if (token instanceof ImageSource) {
				/* Claim all preceding comments. */
				ImageSource image = (ImageSource) token;
				// Each content item takes all pending bookmarks and the list is then cleared, so a
				// bookmark is attached to exactly one item.
				image.addItems(comments);
				comments.clear();
				content.add(image);
			} else if (token instanceof Bookmark) {
				// A bookmark after the last item stays pending for the next item or segment, or
				// for the line's trailing tokens.
				comments.add((Bookmark) token);
			} else if (token instanceof StyledTextRun) {
				StyledTextRun text = (StyledTextRun) token;
				text.addAnnotations(comments);
				comments.clear();
				content.add(text);
			} else if (token instanceof NamedTextRun) {
				NamedTextRun outline = (NamedTextRun) token;
				outline.addAnnotations(comments);
				comments.clear();
				content.add(outline);
			} else {
				/* Token not included in this segment. */
				iter.previous();
				// The unhandled token has been put back for parseSegments and parseLine to
				// inspect.
				break;
			}
		}

		return content;
	}

	/**
	 * Tokens will be aggregated into a single text object until some other
	 * object type is encountered. Pending comments are applied to the next
	 * RunItem.
	 *
	 * <pre>
	 * 	text -> RunItem (comment * RunItem) *
	 * </pre>
	 *
	 * @param iter
	 * @param comments
	 *            Live list containing pending comments.
	 *
	 * @return the text built from the collected fragments
	 */
	private static AttributedTextBuilder parseText(
			ListIterator<ContentNode> iter, List<Bookmark> comments)
					throws ParseException2 {
		if (!iter.hasNext()) {
			throw new ParseException2(
					"unable to parse Text because token stream is empty");
		}

		List<RunItem> items = new ArrayList<>();
		ContentNode token = iter.next();
		if (!(token instanceof RunItem)) {
			throw new ParseException2(
					"Unable to parse Text because token stream does not begin with a text fragment");
		}

		RunItem t = (RunItem) token;
		// Pending bookmarks go to the fragment they precede.
		t.addAnnotations(comments);
		comments.clear();
		items.add(t);

		while (iter.hasNext()) {

			token = iter.next();
			if (token instanceof RunItem) {
				RunItem r = (RunItem) token;
				r.addAnnotations(comments);
				comments.clear();
				items.add(r);
			} else if (token instanceof Bookmark) {
				// A bookmark between fragments does not end the text. It waits for the next
				// fragment, or stays pending if the text ends first.
				comments.add((Bookmark) token);
			} else {
				/*
				 * End of sequence of text segments, put back the first token
				 * beyond the end of text.
				 */
				iter.previous();
				break;
			}
		}

		return new AttributedTextBuilder(items);
	}

	/**
	 * Result will be a clean list of tokens containing only tokens to be added
	 * to the line or converted into text fragments.
	 *
	 * @param tokens
	 *            run elements to be processed.
	 * @param fields
	 *            field parsing initialized by state from the current scope
	 * @param tr
	 *            text properties of the paragraph, used for the closing token.
	 */
	private static List<ContentNode> collectTokens(List<RunElement> tokens,
			FieldStack fields, FontField tr) {

		List<ContentNode> fieldTokens = new ArrayList<>();
		for (Iterator<RunElement> it = tokens.iterator(); it
				.hasNext();) {
			RunElement item = it.next();

			// Runs holding a field character are never copied to the output; they only drive the
			// field stack.
			if (item.isInField()) {
				/*
				 * Field character run: a field begin starts reading the field
				 * code, a field end closes the innermost field.
				 */
				List<ContentNode> items = item.getItems();

				// A field character run with any other child besides the character is skipped
				// entirely.
				if (items.size() != 1)
					continue;

				ContentNode token = items.get(0);

				if (token instanceof Visitor) {
					try {
						// collectFieldTokens reads on from the same iterator. The field code runs
						// it reads are not seen again by this loop, nor are the result and end
						// runs of fields it collects itself.
						collectFieldTokens(it, fields, fieldTokens);
					} catch (FieldParseException ex) {
						// Pushed so that the pop at this field's end character still has a
						// matching entry.
						fields.push(new EmptyFieldElement());
					}
				} else if (token instanceof BaseVisitor) {
					// Balances the push made when the field code was read. Fields whose end run
					// was consumed inside collectFieldTokens push nothing and never reach this
					// pop.
					fields.pop();
				}

			} else {
				/*
				 * Field stack will be empty if the run is not in the scope of a
				 * field.
				 */
				Iterator<FieldElement> fieldIt = fields.iterator();
				// Every field in scope sees the run before its tokens are copied.
				while (fieldIt.hasNext()) {
					fieldIt.next().accept(item);
				}
				fieldTokens.addAll(item.getItems());
			}
		}

		// Always appended, so the token list is never empty. collectTrailingComments looks for it
		// as the closing token.
		fieldTokens.add(new TransformRun(tr));
		return fieldTokens;
	}

	/**
	 * @param iter
	 *            run-items in the current scope
	 * @param fields
	 *            display fields transforming text
	 * @param tokens
	 *            output pile for field text
	 * @throws FieldParseException
	 */
	private static void collectFieldTokens(Iterator<RunElement> iter,
			FieldStack fields, List<ContentNode> tokens)
					throws FieldParseException {

		List<NamedValue> name = new ArrayList<>();
		while (iter.hasNext()) {

			/*
			 * Only runs holding a single token take part in the field code.
			 */
			List<ContentNode> items = iter.next().getItems();
			if (items.size() != 1)
				continue;

			ContentNode token = items.get(0);

			if (token instanceof NamedValue) {
				// Instruction text may be split across several runs; the fragments are kept in
				// order and joined at the separator.
				name.add((NamedValue) token);
			} else if (token instanceof TransformVisitor) {
				// The field code is parsed only once the separator is reached. A
				// FieldParseException leaves the runs after the separator to collectTokens.
				FieldElement fieldInfo = joinTokenText(name);

				if (fieldInfo instanceof NoOpFieldElement) {
					// The result text of these two field kinds is consumed here up to the field
					// end and replaced by one token. Other fields are pushed, and their result
					// runs flow through collectTokens.
					collectDefaultText(iter, tokens, fields);
				} else if (fieldInfo instanceof PageRefField) {
					collectHandlerText(iter, tokens, (PageRefField) fieldInfo,
							fields);
				} else {
					fields.push(fieldInfo);
				}
				// Only one field is read per call.
				break;
			} else if (token instanceof Visitor) {
				/*
				 * Nested field inside the field code, skip it whole.
				 */
				skipField(iter);
			} else if (token instanceof BaseVisitor) {
				/*
				 * Field ended before a separator, discard the field code.
				 */
				break;
			}
		}
	}

	private static void collectWithBuilder(Iterator<RunElement> iter,
			FieldStack fields, List<ContentNode> tokens,
			LineBuilder lineBuilder) {

		// Result text is gathered across runs until the field end, then replaced by the single
		// token from lineBuilder.
		List<TextSpan> fieldValue = new ArrayList<>();

		// If the runs run out before a field end, no token is added.
		while (iter.hasNext()) {
			RunElement run = iter.next();
			fields.iterator();

			List<ContentNode> items = run.getItems();

			if (items.isEmpty())
				continue;

			ContentNode token = items.get(0);
			// Only a run's first item is tested for field characters. A nested field is skipped
			// whole, result included.
			if (token instanceof Visitor) {
				skipField(iter);
			} else if (token instanceof BaseVisitor) {
				tokens.add(lineBuilder.build(fieldValue));
				return;
			} else {
				// Only TextSpan items count toward the value; any other item in the result is
				// dropped.
				for (ContentNode rxwpfItem : items) {
					if (rxwpfItem instanceof TextSpan) {
						fieldValue.add((TextSpan) rxwpfItem);
					}
				}
			}
		}
	}

	/**
	 * Collects the result text of a page reference field into a named text
	 * run. Nested fields are skipped.
	 */
	private static void collectHandlerText(Iterator<RunElement> iter,
			List<ContentNode> tokens, final PageRefField handler,
			FieldStack fields) {
		collectWithBuilder(iter, fields, tokens, new LineBuilder() {
			@Override
			public NamedTextRun build(List<TextSpan> fieldValue) {
				return new NamedTextRun(fieldValue, handler.getBookmark());
			}

		});
	}

	/**
	 * Collects the result text of a field into a styled text run.
	 */
	private static void collectDefaultText(Iterator<RunElement> iter,
			List<ContentNode> tokens, FieldStack fields) {
		collectWithBuilder(iter, fields, tokens, new LineBuilder() {
			@Override
			public ContentNode build(List<TextSpan> fieldValue) {
				return new StyledTextRun(fieldValue);
			}
		});
	}

	private static void skipField(Iterator<RunElement> iter) {
		while (iter.hasNext()) {

			List<ContentNode> items = iter.next().getItems();
			if (items.isEmpty())
				continue;

			ContentNode token = items.get(0);

			// Recursion on each nested begin keeps an inner field's end from ending the outer
			// skip.
			if (token instanceof BaseVisitor) {
				return;
			} else if (token instanceof Visitor) {
				skipField(iter);
			}
		}
	}

	/**
	 * Instruction text fragments arriving as a list of string inside an
	 * instruction text.
	 *
	 * @param name
	 *            name token including it's type and content.
	 * @return Instance of the field defined by the field code
	 *         <code>descriptor</code>.
	 */
	private static FieldElement joinTokenText(List<NamedValue> name)
			throws FieldParseException {

		// Fragments are concatenated with nothing in between, so spaces must come from the
		// instruction text itself.
		StringBuilder descriptor = new StringBuilder();

		/* Build the field descriptor code. */
		for (NamedValue token : name) {
			descriptor.append(token.getValue());
		}

		return FieldParser.parse(descriptor.toString());
	}

	/**
	 * Builds the token that replaces the result text of a field.
	 */
	private interface LineBuilder {
		public ContentNode build(List<TextSpan> fieldValue);
	}
}
