package com.solvalio.k.b.paragraph;

import com.solvalio.logging.Logger;
import com.solvalio.layout3.StyledText;
import com.solvalio.layout3.WordFlow;
import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docx.layout.LayoutOwner;
import com.solvalio.docx.layout.line.LayoutBlock;
import com.solvalio.docx.layout.line.items.FieldBegin;
import com.solvalio.docx.layout.line.items.FieldCode;
import com.solvalio.docx.layout.line.items.FieldEnd;
import com.solvalio.docx.layout.line.items.ItemVisitor;
import com.solvalio.docx.layout.line.items.LayoutItem;
import com.solvalio.docx.layout.line.items.LineBreakItem;
import com.solvalio.docx.layout.line.items.LineMarker;
import com.solvalio.docx.layout.line.items.RunType;
import com.solvalio.docx.layout.line.items.SectionBreak;
import com.solvalio.docx.layout.line.items.TextSegment;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.layout3.document.elements.CheckBoxFactory;
import com.solvalio.layout3.document.elements.ContentElement;
import com.solvalio.layout3.document.elements.ElementStack;
import com.solvalio.layout3.document.elements.ElementVisitor;
import com.solvalio.layout3.document.elements.EmptyElement;
import com.solvalio.layout3.document.elements.EndElement;
import com.solvalio.docx.model.fields.FieldElement;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.layout3.document.elements.LineBreakElement;
import com.solvalio.layout3.document.elements.NoteElement;
import com.solvalio.layout3.document.elements.RendererElement;
import com.solvalio.layout3.document.elements.SymbolElement;
import com.solvalio.layout3.document.elements.TabElement;
import com.solvalio.layout3.document.elements.TextElement;
import com.solvalio.k.b.e.field.FieldException;
import com.solvalio.k.b.e.field.FieldFactory;
import com.solvalio.docx.runs.AttributedTextBuilder;
import com.solvalio.docx.runs.LabelBlock;
import com.solvalio.docx.runs.SpaceRun;
import com.solvalio.docx.runs.TextBlock;
import com.solvalio.docx.runs.TextBlockDrawable;
import com.solvalio.k.b.f.b.runs.FormattedText;
import com.solvalio.k.b.f.b.runs.ParagraphMark;
import com.solvalio.k.b.f.b.runs.SymbolRun;
import com.solvalio.k.b.f.b.runs.VisibleParagraphMark;
import com.solvalio.rendering.text.TextRun;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class will process a list or tokens and convert it to a list of
 * IRXWPFLine objects.
 *
 */
public class TokenLineBuilder {
	/**
	 * Builds a List of IRXWPFLine objects representing the a list of FieldFragments.
	 * 
	 * @param fragments
	 * 		the list of input fragments to use
	 * @return
	 * 		the List of IRXWPFLine objects
	 * 
	 */
	public static List<RunSequence> buildLines(List<? extends FieldContext> fragments, ElementStack builder, LayoutOwner owner) throws WordException {
		List<LayoutItem> tokens = flattenTokens(fragments, builder, owner.getBookmark()); 
		List<RunSequence> lines = new ArrayList<>();
		ListIterator<LayoutItem> iter = tokens.listIterator();
		// One state for the whole paragraph, so RunType de-duplication carries across line
		// boundaries.
		ParseState state = new ParseState();
		while (iter.hasNext()) {
			//we parse out until the iterator is no
			//longer valid. 
			try {
				lines.add(parseLine(iter, owner, state));
			} catch (TokenParseException ex) {
				// The token that could not be parsed is dropped so the loop moves on.
				if (iter.hasNext()) {
					iter.next();
				}
			}
		}
		return lines;
	}
	
	/**
	 * parses a line directly from a bit stream. This method
	 * will parse out all the relevant segments and check
	 * to make sure that the next token in the stream following
	 * the segments is a end of line marker.
	 * 
	 * @param iter
	 *     the list iterator parsing the line
	 * @return
	 *     a newly parsed RunSequence
	 * @throws TokenParseException 
	 * 		if the line was not able to be parsed from the operators.
	 * 
	 */
	private static RunSequence parseLine(ListIterator<LayoutItem> iter, LayoutOwner owner, ParseState prevState) throws TokenParseException, WordException {
		ArrayList<BookmarkInfo> trailingBookmarks = new ArrayList<>();
		if (iter.hasNext() == false) {
			throw new TokenParseException("Can not parse empty token list into IRXWPFLine");
		}
		List<LineContent> segs = parseSegments(iter, owner, trailingBookmarks, prevState);
		if (iter.hasNext()) {
			LayoutItem item = iter.next();
			// This branch must stay ahead of the ParagraphMark branch. Only here is the line tail
			// of bookmarks and SymbolRun taken.
			if (item instanceof VisibleParagraphMark) {
				//if a line tail is found then that tail will
				//need to be added to the trailing bookmarks.
				takeLineTail(iter, trailingBookmarks);
				RunSequence line = new RunSequence(segs, (ParagraphMark) item, owner);
				line.addTrailingItems(trailingBookmarks);
				return line;
			} else if (item instanceof ParagraphMark) {
				//<??> do we need to ever worry about the tail here?
				RunSequence line = new RunSequence(segs, (ParagraphMark)item, owner);
				line.addTrailingItems(trailingBookmarks);
				return  line;
			} else {
				// The non-EOL token is pushed back so it stays in the stream for the caller.
				iter.previous();
				throw new TokenParseException("While parsing line tokens remain after "
						+ "parsing segments but next token not an EOL");
			}
		} else {
			// Tokens ran out before any paragraph mark, so the line has none.
			RunSequence line = new RunSequence(segs, owner);
			line.addTrailingItems(trailingBookmarks);
			return line;
		}
	}
	
	/**
	 * this method will take any Bookmark objects following a
	 * line related symbol mark until a SymbolRun token is encountered
	 * 
	 * @param iter
	 * 		the token list iterator
	 * 
	 */
	private static void takeLineTail(ListIterator<LayoutItem> iter, List<BookmarkInfo> trailingBookmarks) {
		List<BookmarkInfo> bks = new ArrayList<>();
		if (iter.hasNext() == false) {
			return;
		}
		LayoutItem o = iter.next();
		while (o instanceof BookmarkInfo) {
			bks.add((BookmarkInfo) o); 
			if (iter.hasNext()) {
				o = iter.next();
			} else {
				break;
			}
		}
		// The SymbolRun is consumed, not stepped back. This is the terminator flattenTokens
		// appends, so it never reaches the next parse.
		if (o instanceof SymbolRun) {
			//we only accept this group of symbols if that last symbol
			//mark is the symbol run which always ends the line.
			trailingBookmarks.addAll(bks);
			return;
		} else {
			// When a non-bookmark token ended the scan, this undoes all n+1 reads. Two bookmarks
			// then a text token give three steps back.
			iter.previous();
			for (int i = 0; i < bks.size(); ++i) {
				iter.previous();
			}
			return;
		}
	}
	
	/**
	 * Parse out and return a list of IRXWPFSegments out of
	 * the stream of tokens for a new line. This method will
	 * end either when a EOL is reached or the iter is no 
	 * longer valid
	 * 
	 * @param iter
	 * 		the list iterator pointing to a set of token
	 * 		trailingItems
	 * @return
	 * 		a List of IRXWPFSegment objects
	 *
	 */
	private static List<LineContent> parseSegments(ListIterator<LayoutItem> iter, LayoutOwner owner, List<BookmarkInfo> trailingBookmarks, ParseState prevState) throws WordException {
		ArrayList<LineContent> out = new ArrayList<>();
		while (iter.hasNext()) {
			// Bookmarks before a segment go to the pending list, not into the segment.
			collectLeadingText(iter, trailingBookmarks);
			LineContent seg = parseSegment(iter, owner, trailingBookmarks, prevState); 
			// Null means neither a marker nor runs; the next token is left for parseLine.
			if (seg == null) {
				return out;
			}
			out.add(seg);
		}
		return out;
	}
	
	/**
	 * this method will parse out optional segment starter object
	 * and then parse out text runs to form a new IRXWPFSegment. If
	 * the method reached the end of the iterator and fails to parse
	 * out anything a null value is return. 
	 * 
	 * @param iter
	 * 		the list iterator pointing to a set of token trailingItems
	 * @return
	 * 		a new IRXWPFSegment or null if no new segment was available
	 * 
	 */
	private static LineContent parseSegment(ListIterator<LayoutItem> iter, LayoutOwner owner, List<BookmarkInfo> trailingBookmarks, ParseState prevState) throws WordException {
		if (iter.hasNext() == false) {
			return null;
		}
		LineMarker marker = null;
		LayoutItem item = iter.next();
		// A LineMarker may start a segment. Otherwise step back so parseRuns sees the token.
		if (item instanceof LineMarker) {
			marker = (LineMarker) item;
		} else {
			iter.previous();
		}
		List<? extends TextRun> text = parseRuns(iter, trailingBookmarks, prevState);
		// Nothing was consumed here except leading bookmarks. Returning null stops parseSegments,
		// which would otherwise loop without end on a token no segment accepts.
		if (text.isEmpty() && marker == null) {
			//if both the marker and the text are empty then
			//we have reached a stream related terminal nand we
			//will bail out now. 
			return null;
		}
		return new LineContent(text, marker, owner);
	}
	
	/**
	 * This method is used to purge out any initial trailingItems in
	 * a group of layout. These items all are text related bookmarks.
	 * 
	 * @param iter
	 * 		the list iterator pointing to a set of token trailingItems
	 * 
	 */
	private static void collectLeadingText(ListIterator<LayoutItem> iter, List<BookmarkInfo> trailingBookmarks) {
		// Stops with the iterator just before the first non-bookmark; at the end of the list all
		// tokens are consumed.
		while (iter.hasNext()) {
			LayoutItem bk = iter.next();
			if (bk instanceof BookmarkInfo) {
				trailingBookmarks.add((BookmarkInfo) bk); 
			} else {
				//if the item is not a BookMark type then
				//we have reached the end of the bookmarks
				//so we will need to back up a position and 
				//then exit the method.
				iter.previous();
				return;
			}
		}
	}

	/**
	 * Parse out a list of IRXWPRun objects from the content in the
	 * bit stream of operators. This method will work off content
	 * in the stream until it can no longer parse out anymore text
	 * runs. 
	 * 
	 * @param iter
	 * 		the list iterator parsing out the content
	 * @return
	 * 		a list of IRXWPFRun objects
	 * 
	 */
	private static List<? extends TextRun> parseRuns(ListIterator<LayoutItem> iter, List<BookmarkInfo> trailingBookmarks, ParseState prevState) throws WordException {
		ArrayList<TextRun> out = new ArrayList<>();
		while (iter.hasNext()) {
			LayoutItem token = iter.next();
			// Stepping back lets parseTextRun start at this FieldCode and merge the following
			// FieldCodes of the same id into one run.
			if (token instanceof FieldCode) {
				iter.previous();
				try {
					AttributedTextBuilder piece = parseTextRun(iter, trailingBookmarks, prevState);
					out.add(piece);
					
				} catch (TokenParseException ex) {
				}
			} else if (token instanceof LayoutBlock) {
				// LayoutBlocks take no bookmarks; pending bookmarks stay for the next item that
				// accepts them.
				out.add((LayoutBlock) token);
			} else if (token instanceof BookmarkInfo) {
				trailingBookmarks.add((BookmarkInfo) token); 
			} else if (token instanceof TextBlockDrawable) {
				TextBlockDrawable block = (TextBlockDrawable) token;
				block.setContent(trailingBookmarks);
				// Clearing after hand-off attaches each bookmark to only one run.
				trailingBookmarks.clear();
				out.add(block);
			} else if (token instanceof LabelBlock) {
				LabelBlock block = (LabelBlock) token;
				block.addAnnotations(trailingBookmarks);
				trailingBookmarks.clear();
				out.add(block);
			} else if (token instanceof TextBlock) {
				TextBlock block = (TextBlock) token;
				block.addAnnotations(trailingBookmarks);
				trailingBookmarks.clear();
				out.add(block);
			} else if (token instanceof SpaceRun) {
				//<??> do we need to worry about the bookmarks here?
				out.add((SpaceRun) token);
			} else if (token instanceof RunType) {
				RunType text = (RunType) token;
				//a run type is only added when it differs from the last one seen
				if (text.isRepeatOf(prevState.lastMarker) == false) {
					out.add(text);
					// lastMarker only changes when a run is emitted. The ParseState is shared by
					// every line, so a RunType at the start of a line is compared with one from an
					// earlier line.
					prevState.lastMarker = text;
				}
			} else {
				// Any other token, such as a paragraph mark, is pushed back and ends the runs.
				iter.previous();
				return out;
			}
		}
		return out;
	}
	
	private static AttributedTextBuilder parseTextRun(ListIterator<LayoutItem> iter, List<BookmarkInfo> trailingBookmarks, ParseState prevState) throws TokenParseException, WordException {
		if (iter.hasNext() == false) {
			throw new TokenParseException("unable to parse Text because token stream is empty");
		}
		ArrayList<LayoutItem> items = new ArrayList<>();
		LayoutItem firstItem = iter.next();
		if ((firstItem instanceof FieldCode) == false) {
			throw new TokenParseException("Unable to parse Text because token stream does not begin with a text fragment");
		} else {
			FieldCode text = (FieldCode) firstItem;
			// Bookmarks pending before the first code go to it. Bookmarks met between codes of the
			// same id go to the next such code, and any after the last one stay pending for the
			// caller.
			text.collectBookmarks(trailingBookmarks);
			trailingBookmarks.clear();
			items.add(text);
		}
		
		while (iter.hasNext()) {
			LayoutItem token = iter.next();
			if (token instanceof FieldCode) {
				FieldCode text = (FieldCode) token;
				if (text.getId() == ((FieldCode) firstItem).getId()) {
					text = (FieldCode) token;
					
					text.collectBookmarks(trailingBookmarks);
					trailingBookmarks.clear();
					items.add(token);
				} else {
					iter.previous();
					break;
				}
			} else if (token instanceof BookmarkInfo) {
				trailingBookmarks.add((BookmarkInfo) token);
			} else if (token instanceof RunType == false) {
				//otherwise we have reached the end of the line
				//so we will need to back up a position and 
				//then exit the method.
				iter.previous();
				break;
			} else {
				RunType text = (RunType) token; 
				// A repeated RunType is consumed silently and does not split the text. A new one
				// is pushed back so parseRuns emits it and updates lastMarker; this method never
				// updates lastMarker itself.
				if (text.isRepeatOf(prevState.lastMarker) == false) {
					iter.previous();
					break;
				}
			}
		}
		return new AttributedTextBuilder(items);
	}

	/**
	 * this method will parse out all the relevant runs
	 * from one line tag.  The fields will be parsed out
	 * into their appropriate runs based on the
	 * field syntax. Any items that did not generate a field will be 
	 * added to the output line as is.
	 * 
	 * @param fragment
	 *      the fragment to parse runs from
	 * 
	 */
	private static void applyNodeMarker(FieldContext fragment, 
			ListIterator<? extends FieldContext> iter,
			List<LayoutItem> output, ElementStack builder) throws WordException {
		// Only the first FieldBegin or FieldEnd in the fragment counts. A fragment with neither
		// adds nothing beyond its leading item.
		List<LayoutItem> tokens = fragment.getItems();
		LayoutItem eol = null;
		for (LayoutItem item : tokens) {
			if (item instanceof FieldBegin 
					|| item instanceof FieldEnd) {
				eol = item;
				break;
			}
		}
		if (eol instanceof FieldBegin) {
			try {
				CheckBoxFactory fg = ((FieldBegin) eol).getFactory();
				//<???> not sure if we need to skip the end of field token
				applyEnclosedDirective(iter, builder, output, fg);
			} catch (FieldException fe) {
				// A NoteElement is pushed so the matching FieldEnd still has an entry to pop.
				builder.push(new NoteElement());
			}
		} else if (eol instanceof FieldEnd) {
			try {
				builder.pop();
			} catch (EmptyStackException e) {
				//the number of field begins and ends may not match.
				//in this case we assume that if the field stack is 
				//not large enough for the pop we simply ignore the
				//request.
				if (Logger.isDebug()) {
					// In debug mode the exception propagates out of buildLines.
					e.printStackTrace();
					throw e;
				}
			}
 		}
	}

	/**
	 * Flatten out a list of field fragments int a list of tokens including bookmarks.
	 * Fragments with field codes are expanded through their field directives,
	 * the others are copied as is.
	 * 
	 * @param fragments
	 * 		the list of fragments to flatten
	 * @return
	 * 		a list of flat tokens to parse
	 * 
	 */
	private static List<LayoutItem> flattenTokens(List<? extends FieldContext> fragments, ElementStack builder, Bookmark topLevel) throws WordException {
		List<LayoutItem> output = new ArrayList<>();
		ListIterator<? extends FieldContext> iter = fragments.listIterator();
		while (iter.hasNext()) {
			FieldContext fragment = iter.next(); 
			// The leading item is added even for field fragments. Fragments consumed inside
			// applyNodeMarker get no leading item.
			output.add(fragment.getLeadingItem());
			if (fragment.hasFieldCode()) {
				applyNodeMarker(fragment, iter, output, builder);
			} else {
				// Every element on the open field stack renders into a plain fragment before its
				// items are copied.
				for (Iterator<FieldElement> iter0 = builder.iterator(); iter0.hasNext();) {
					iter0.next().render(fragment); 
				}
				//everything is copied
				output.addAll(fragment.getItems());
			}
		}
		//an end of line token needs to always exist at the end. 
		//we append a symbol run to terminate the line
		output.add(new SymbolRun(topLevel));
		return output;
	}

	/**
	 * this method will parse out all the instruction operators until
	 * the next line breaking operator is seen. Then build out 
	 * the text using the available operator and using them to 
	 * create the directives
	 * 
	 * @param iter
	 * 		the stream of fragments to parse
	 * 
	 * @throws FieldException
	 *      when a text parameter is incorrectly formatted.
	 * 
	 */
	private static void applyEnclosedDirective(ListIterator<? extends FieldContext> iter,
			ElementStack builder, List<LayoutItem> output, 
			CheckBoxFactory fg) throws FieldException, WordException {
		BreakScanner scanner = new BreakScanner();
		//the list of fragments needs to be flattened out so that 
		//can parse the ops until the end of the directive is connect
		for (; iter.hasNext() && scanner.isDone() == false;) {
			List<LayoutItem> subTokens = iter.next().getItems();
			for (LayoutItem item : subTokens) {
				if (scanner.isDone()) {
					break;
				}
				if (item instanceof LineBreakItem) {
					LineBreakItem op = (LineBreakItem) item;
					op.accept(scanner);
				}
			}
		}
		// Null when FieldEnd came with no TextSegments, or when the fragments ran out before any
		// FieldEnd or SectionBreak.
		FieldElement elem = scanner.getResult();
		if (elem == null) {
			//if there is no field def then we do not need to do anything 
			return;
		}
		// sawLineEnd means the FieldEnd was already consumed by the scanner. A line-break element
		// then emits one SpaceRun without reading further fragments.
		RunVisitor visitor = new RunVisitor(iter, output, builder, scanner.sawLineEnd, fg);
		elem.accept(visitor);
		// Elements whose visit leaves handled false include NoteElement, TextElement and
		// EndElement. They go back onto the stack only when a section break, not a FieldEnd,
		// closed the directive.
		if (scanner.sawSectionBreak && visitor.handled == false) {
			//if a section break ended the directive and the visitor did not
			//handle it, we return this field directive back to the stack
			builder.push(elem);
		}
	}

	/**
	 * used to add a field run to the output
	 * pointed at by the token stream in iter. 
	 * 
	 * @param iter
	 * 		the token stream
	 * 
	 */
	private static void addFieldRun(final Iterator<? extends FieldContext> iter, 
			List<LayoutItem> output, final CheckBoxFactory write, ElementStack builder, boolean eol) throws WordException {
		// The field end was already consumed by the scanner, so there is no result text to
		// collect.
		if (eol) {
			LayoutItem run = new SpaceRun(null, write.create());
			output.add(run);
		} else { 
			collectRunsUntilMarker(iter, builder, output, new RunFactory() {
				@Override
				public LayoutItem buildRun(List<FormattedText> items) {
					return new SpaceRun(items, write.create());
				}
			});
		}
	}
	
	/**
	 * used to add a field run to the output
	 * pointed at by the token stream in iter. 
	 * 
	 * @param iter
	 *     the token stream
	 * 
	 */
	private static void addGroupRun(final Iterator<? extends FieldContext> iter, 
			List<LayoutItem> output, ElementStack builder) throws WordException {
		collectRunsUntilMarker(iter, builder, output, new RunFactory() {
			@Override
			public LayoutItem buildRun(List<FormattedText> items) throws WordException {
				return new LabelBlock(items);
			}
		});
	}
	
	/**
	 * traverses through a set of tokens and appends the parse text dynamically
	 * to an output run until the end of field marker is reached.
	 * 
	 */
	private static void collectRunsUntilMarker(Iterator<? extends FieldContext> iter,
			ElementStack builder, List<LayoutItem> output,
			RunFactory runFactory) throws WordException {
		ArrayList<FormattedText> content = new ArrayList<>();
		// Only the first item of each fragment is tested for FieldBegin or FieldEnd. Of the other
		// fragments only FormattedText items are kept. If the fragments run out before a FieldEnd,
		// nothing is added to output.
		while (iter.hasNext()) {
			FieldContext substitute = iter.next();
			List<LayoutItem> subTokens = substitute.getItems();
			if (subTokens.isEmpty() == false) {
				LayoutItem token0 = subTokens.get(0);
				if (token0 instanceof FieldBegin) {
					// A nested field is skipped whole, including its result text.
					skipUntilMarker(iter);
				} else if (token0 instanceof FieldEnd) {
					//if there is nothing then as a last result we
					//add a dummy completely blank.
					if (content.isEmpty()) {
						content.add(new FormattedText(" ", substitute));
					}
					output.add(runFactory.buildRun(content));
					return;
				} else {
					for (LayoutItem token : subTokens) {
						if (token instanceof FormattedText) {
							content.add((FormattedText) token);
						}
					}
					
				}
			}
		}
	}

	/**
	 * used to add a bookmark run to the output
	 * pointed at by the token stream in iter. 
	 * 
	 * @param iter
	 * 		the token stream
	 * 
	 */
	private static void addBookmarkRun(Iterator<? extends FieldContext> iter, 
			List<LayoutItem> output, final InstructionElement instruction, ElementStack builder) throws WordException {
		collectRunsUntilMarker(iter, builder, output, new RunFactory() {
			@Override
			public LayoutItem buildRun(List<FormattedText> items) throws WordException {
				return new TextBlock(items, instruction.getInstruction());
			}
		});
	}

	/**
	 * used to add a break run to the output
	 * pointed at by the token stream in iter. 
	 * 
	 * @param iter
	 * 		the Text Stream
	 * 
	 */
	private static void addBreakRun(Iterator<? extends FieldContext> iter, List<LayoutItem> output,
			ElementStack builder) throws WordException {
		collectRunsUntilMarker(iter, builder, output, new RunFactory() {
			@Override
			public LayoutItem buildRun(List<FormattedText> items) throws WordException {
				return new TextBlockDrawable(items);
			}
		});
	}

	/**
	 * this method is used to fast forward through operators
	 * until the end field marker is found.
	 * 
	 * @param iter
	 *     the token stream being parsed
	 * 
	 */
	private static void skipUntilMarker(Iterator<? extends FieldContext> iter) {
		while (iter.hasNext()) {
			List<LayoutItem> subTokens = iter.next().getItems();
			if (subTokens.isEmpty() == false) {
				LayoutItem sub0 = subTokens.get(0);
				if (sub0 instanceof FieldEnd) {
					return;
				} else if (sub0 instanceof FieldBegin) {
					skipUntilMarker(iter);
				}
			}
		}
	}

	/**
	 * this method will build out a field op out of a 
	 * list of TextSegments. 
	 * 
	 * @param rules
	 *     contains a list of text rules to turn into 
	 *     a field op
	 * @return
	 *     a field op to use to fill the field
	 * 
	 * @throws FieldException
	 *     when there is a conversion problem with a 
	 *     text directive
	 * 
	 */
	private static FieldElement buildStyle(List<TextSegment> rules) throws FieldException {
		StyledText sty = new StyledText();
		for (TextSegment rule : rules) {
			sty.append(rule.getText(), rule.getContext());
		}
		// FieldException from here propagates out of the scanner's visit and out of
		// applyEnclosedDirective.
		return FieldFactory.createField(sty);
	}

	/**
	 * This class is used to collect the text which composes the
	 * elements for the field. The text parts is fed a token at a
	 * time from the visitor and when the all field text has been
	 * read the text rule is created and is built into a field op
	 *   
	 */
	private static class BreakScanner implements ItemVisitor {
		List<TextSegment> rules = new ArrayList<>();
		private FieldElement result;
		private boolean done;
		private boolean sawLineEnd;
		private boolean sawSectionBreak;

		@Override
		public void visitFieldBegin(FieldBegin field) {
		}

		@Override
		public void visitFieldEnd(FieldEnd field) throws FieldException {
			// With no segments the result stays null and applyEnclosedDirective emits nothing.
			if (rules.isEmpty() == false) {
				result = buildStyle(rules);
			}
			sawLineEnd = true;
			done = true;
		}

		@Override
		public void visitTextSegment(TextSegment segment) {
			rules.add(segment);
		}
		
		@Override
		public void visitSectionBreak(SectionBreak segment) throws FieldException {
			// Unlike a FieldEnd, a section break builds the field even from an empty rule list.
			result = buildStyle(rules);
			sawSectionBreak = true;
			done = true;
		}

		public boolean isDone() {
			return done;
		}

		public FieldElement getResult() {
			return result;
		}
	}

	/**
	 * This class is used to read and parse out all TXWPFOps and convert them
	 * into runs. It is intended to visit a field op and add its content
	 * to the run list; once when reading the visitor will look ahead into
	 * the token stream for addition information needed to construct ops
	 * 
	 */
	private static class RunVisitor implements ElementVisitor {
		private ListIterator<? extends FieldContext> iterator;
		private List<LayoutItem> output;
		private ElementStack builder;
		private boolean wrapped;
		private CheckBoxFactory style;
		private boolean handled;

		public RunVisitor(ListIterator<? extends FieldContext> iterator, List<LayoutItem> output, ElementStack builder, boolean eol, CheckBoxFactory style) {
			super();
			this.iterator = iterator;
			this.output = output;
			this.builder = builder;
			this.wrapped = eol;
			this.style = style;
		}

		@Override
		public void visitNote(NoteElement com) {
		}

		@Override
		public void visitLineBreak(LineBreakElement lb) throws WordException {
			addFieldRun(iterator, output, style, builder, wrapped);
			handled = true;
		}

		@Override
		public void visitText(TextElement text) {
		}

		@Override
		public void visitRendererElement(RendererElement renderer) {
			FieldCode item = renderer.getRenderer().getFieldCode();
			if (item != null) {
				output.add(item);
			}
			// A renderer without a field code adds nothing but still counts as handled.
			handled = true;
		}

		@Override
		public void visitContent(ContentElement content) {
			StyledText styledText = content.getContent();
			String text = styledText.getText();
			// Empty text returns before handled is set, so handled stays false.
			if (text.length()==0)
				return;
			FieldContext ctx0 = styledText.getStyleAt(0);
			int ix0 = 0;
			// Splits the text into one FormattedText per maximal run of the same style object,
			// compared by identity. For "abcd" styled A, A, B, B this gives "ab" with A and "cd"
			// with B.
			for (int i = 1; i < text.length(); ++i) {
				FieldContext ctx1 = styledText.getStyleAt(i);
				if (ctx0 != ctx1) {
					output.add(new FormattedText(text.substring(ix0,i), ctx0));
					ix0 = i;
					ctx0 = ctx1;
				}
			}
			//add the last field on the list of tokens
			output.add(new FormattedText(text.substring(ix0), ctx0));
			handled = true;
		}

		@Override
		public void visitSymbol(SymbolElement sym) throws WordException {
			addGroupRun(iterator, output, builder);
			handled = true;
		}

		@Override
		public void visitTab(TabElement tab) throws WordException {
			addBreakRun(iterator, output, builder);
			handled = true;
		}

		@Override
		public void visitInstruction(InstructionElement bkmrk) throws WordException {
			addBookmarkRun(iterator, output, bkmrk, builder);
			handled = true;
		}
		
		@Override
		public void visitEmpty(EmptyElement sp)  {
			boolean eofield = false;
			List<LayoutItem> subtokens = new ArrayList<>(); 
			// Items are gathered up to the first FieldEnd; items after it in the same fragment are
			// dropped.
			while (iterator.hasNext() && eofield==false) {
				FieldContext frag = iterator.next();
				for (LayoutItem item:frag.getItems()) {
					if (item instanceof FieldEnd) {
						eofield=true;
						break;
					}
					subtokens.add(item);
				}
			}
			// Output stops after the first WordFlow. X, WordFlow, Y outputs X and WordFlow only.
			for(LayoutItem item:subtokens) {
				output.add(item);
				//stop after the first word flow item
				if (item instanceof WordFlow)
					break;
			}
			handled = true;
		}

		@Override
		public void visitEnd(EndElement field) {
		}
	}

	/**
	 * this is the base run factory that used to construct runs
	 * from formatted text
	 * 
	 */
	private static interface RunFactory {
		/**
		 * Constructs a run from a list of formatted text
		 * 
		 * @param text
		 *     the text to construct into runs
		 * @return
		 *     a newly created run object
		 * 
		 */
		public LayoutItem buildRun(List<FormattedText> text) throws WordException;
	}
	
	private static class TokenParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public TokenParseException(String buildString) {
			super(buildString);
		}
	}

	/**
	 * this is just a container to hold some state information about the code being 
	 * parsed.
	 * 
	 */
	private static class ParseState {
		/**
		 * Starts at NONE so the first RunType is compared against NONE.
		 */
		RunType lastMarker = RunType.NONE;
	}
}
