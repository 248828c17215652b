package com.solvalio.docx.runs;

import com.solvalio.k.attributes.Caption;
import com.solvalio.k.attributes.DocumentAttribute;
import com.solvalio.docx.layout.items.AttributedTextSource;
import com.solvalio.docx.layout.items.inline.FieldCode;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.docx.text.CharSpacingKey;
import com.solvalio.render.layout.tree.nodes.TextNode;
import com.solvalio.word.WordException;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds one attributed string from a list of runs. Text, style ranges, bookmarks, separator
 * marks, small caps and hyperlinks are applied in that order, and all later steps use offsets from
 * the joined run texts.
 */
public class AttributedTextBuilder implements AttributedTextSource {
	AttributedString attributedText;
	String plainText;
	private static final float SMALL_CAPS_SCALE = 0.8f;

	public AttributedTextBuilder(List<? extends FieldCode> runs) throws WordException {
		buildText(runs);
		applyCharacterStyles(runs);
	}

	@SuppressWarnings("unchecked")
	private void buildText(List<? extends FieldCode> runs) throws WordException {

		boolean needSmallCaps = false;

		StringBuilder textBuffer = new StringBuilder();
		for (FieldCode fieldRun : runs) {
			// Records whether any run uses small caps, so the second pass runs only when needed.
			needSmallCaps |= fieldRun.isSmallCaps();
			textBuffer.append(fieldRun.getText());
		}
		plainText = textBuffer.toString();

		attributedText = new AttributedString(plainText.replace('\u001E', '-')); // record separators are shown as a dash and marked with an attribute below

		int lastRunStart = 0;
		int lastRunLength = 0;
		Map<? extends Attribute, Object> lastRunStyle = null;

		// Adjacent runs with equal attribute maps are merged, so one range is written per style
		// change. Example: "ab"(A), "cd"(A), "e"(B) gives A on 0..4 and B on 4..5.
		for (FieldCode run : runs) {
			int runStart = lastRunStart + lastRunLength;
			Map<? extends Attribute, Object> runStyle = run.getAttributes();
			if (lastRunStyle == null) {
				lastRunStyle = runStyle;
				lastRunLength = run.getText().length();
			} else if (sameAttributes(lastRunStyle, runStyle)) {
				// same style as before
				lastRunLength += run.getText().length();
			} else {
				// style has changed, so flush the last range
				if (lastRunLength > 0) {
					attributedText.addAttributes(lastRunStyle, lastRunStart, lastRunStart + lastRunLength);
				}
				lastRunStyle = runStyle;
				lastRunStart += lastRunLength;
				lastRunLength = run.getText().length();
			}

			// Bookmarks are attached only to the first character of their run.
			List<BookmarkInfo> bookmarks = run.getBookmarks();
			if (!bookmarks.isEmpty()) {
				attributedText.addAttribute(DocumentAttribute.BOOKMARK, bookmarks, runStart, runStart + 1);
			}
		}

		// Writes the last pending range, which the loop never flushes.
		if (lastRunStyle != null && lastRunLength > 0) {
			attributedText.addAttributes(lastRunStyle, lastRunStart, lastRunStart + lastRunLength);
		}

		for (int i = 0; i < plainText.length(); i++) {
			char nextChar = plainText.charAt(i);
			if (nextChar == '\u001E') {
				attributedText.addAttribute(CharSpacingKey.REPLACED_SEPARATOR, Boolean.TRUE, i, i + 1);
			}
		}

		if (needSmallCaps) {
			applySmallCaps(runs);
		}
	}

	/**
	 * Lowercase letters become uppercase in a font scaled by SMALL_CAPS_SCALE, e.g. 12pt becomes
	 * 9.6pt. "Hello" becomes "HELLO", with "ELLO" in the smaller font.
	 */
	private void applySmallCaps(List<? extends FieldCode> runs) throws WordException {
		StringBuilder smallCapsBuffer = new StringBuilder();
		int currentStart = 0;
		for (FieldCode run : runs) {

			if (run.isSmallCaps()) {
				Font initialFont = (Font) run.getAttributes().get(TextAttribute.FONT);
				// This font replaces the run's font only on lowercase ranges; other characters
				// keep the run font.
				Font SMALL_CAPS_FONT = initialFont.deriveFont(initialFont.getSize2D() * SMALL_CAPS_SCALE);

				// build the displayed string: lowercase letters are shown as smaller uppercase letters
				String string = run.getText();
				int nextRange = 0;
				for (int i = 0; i < string.length(); i = nextRange) {
					char c = string.charAt(i);
					while (Character.isLowerCase(c)) {
						char uc = Character.toUpperCase(c);
						smallCapsBuffer.append(uc);
						nextRange++;
						if (nextRange < string.length()) {
							c = string.charAt(nextRange);
						} else {
							break;
						}
					}
					if (nextRange > i) {
						// the lowercase range gets the smaller font
						attributedText.addAttribute(TextAttribute.FONT, SMALL_CAPS_FONT, currentStart + i, currentStart + nextRange);
					} else {
						// not a lowercase letter, copied as is
						smallCapsBuffer.append(c);
						nextRange++;
					}
				}

			} else {
				smallCapsBuffer.append(run.getText());
			}

			// Each character maps to exactly one character, so offsets in the new text equal those
			// in the old one.
			currentStart += run.getText().length();
		}
		plainText = smallCapsBuffer.toString();

		// Copies every attribute run onto the uppercased text at the same offsets. This relies on
		// both strings having equal length, and includes the small caps fonts added above.
		AttributedString smallCapsString = new AttributedString(plainText.replace('\u001E', '-'));
		AttributedCharacterIterator replacedDoc = attributedText.getIterator();
		int runStart = replacedDoc.getRunStart();
		int runLimit = replacedDoc.getRunLimit();
		while (runStart != replacedDoc.getEndIndex()) {
			smallCapsString.addAttributes(replacedDoc.getAttributes(), runStart, runLimit);
			runStart = runLimit;
			replacedDoc.setIndex(runStart);
			runLimit = replacedDoc.getRunLimit();
		}

		attributedText = smallCapsString;
	}

	private boolean sameAttributes(Map<? extends Attribute, Object> lastRunStyle, Map<? extends Attribute, Object> runStyle) {
		return lastRunStyle.equals(runStyle);
	}

	/**
	 * Applies the specified hyperlink info to the given range of the text if
	 * the range is not empty.
	 */
	private void appendRunAttribute(Caption link, int begin, int end) {
		if (begin < end) {
			attributedText.addAttribute(DocumentAttribute.HYPERLINK, link, begin, end);
		}
	}

	/**
	 * Go through each run, swapping runs when the hyperlink changes. If a
	 * null hyperlink runs into a run's hyperlink, that run should be
	 * terminated.
	 */
	private void applyCharacterStyles(List<? extends FieldCode> runs) {
		int position = 0;
		int lastLinkStart = 0;
		int runStart = 0;
		Caption lastLink = null;

		for (FieldCode run : runs) {
			int lastRunLength = run.getText().length();
			runStart = position;
			position += lastRunLength;
			Caption link = run.getHyperlink();

			if (link != null) {
				// Hyperlinks are compared by identity, so consecutive runs that share one Caption
				// instance form a single linked range.
				if (lastLink != link) {
					//Hit a new hyperlink
					appendRunAttribute(lastLink, lastLinkStart, runStart);

					// Reset for the new hyperlink run
					lastLink = link;
					lastLinkStart = runStart;
				}
			} else {
				//Last position was the end of hyperlink if no
				//existing hyperlink info has been found, we want
				//to append whatever little bit of hyperlink info
				//we've been carrying around
				appendRunAttribute(lastLink, lastLinkStart, runStart);
				// Moves the start past this unlinked run, so the next flush covers only linked
				// text.
				lastLinkStart = position;
			}
		}

		//Append any left over hyperlink data if any
		appendRunAttribute(lastLink, lastLinkStart, position);
	}

	@Override
	public AttributedString getAttributedString() {
		return attributedText;
	}

	@Override
	public TextNode createNode() {
		return new TextNode(attributedText);
	}

	@Override
	public void appendText(StringBuilder sb) {
		sb.append(plainText);
	}

	@SuppressWarnings("unchecked")
	public void addAnnotations(List<BookmarkInfo> annotations) {
		// For each bookmark range, copies its bookmark list, appends the annotations, and applies
		// the copy to that range, so the whole text carries them.
		int end = attributedText.getIterator().getEndIndex();
		int start = 0;
		while (start < end) {
			AttributedCharacterIterator it = attributedText.getIterator();
			it.setIndex(start);
			int limit = it.getRunLimit(DocumentAttribute.BOOKMARK);
			List<BookmarkInfo> attribute = (List<BookmarkInfo>) it.getAttribute(DocumentAttribute.BOOKMARK);
			if (attribute == null) {
				attribute = new ArrayList<BookmarkInfo>();
			} else {
				attribute = new ArrayList<BookmarkInfo>(attribute);
			}
			attribute.addAll(annotations);
			attributedText.addAttribute(DocumentAttribute.BOOKMARK, attribute, start, limit);
			start = limit;
		}
	}

}
