/*
 * Rewrites text runs so that each stretch of text uses a font derived from its embedded font
 * resource; every other layout element is left untouched. For each stretch sharing one FONT
 * attribute, it reads the FontEntry stored under FontKey.KEY, finds that entry's FontUsage by
 * name, and asks its EmbeddedFont for a font at the same size and transform. The rebuilt text then
 * replaces the run's attributed text.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.layout.box.content.FloatBox;
import com.solvalio.layout.box.content.FrameBox;
import com.solvalio.layout.box.content.GridBox;
import com.solvalio.layout.box.content.ListBox;
import com.solvalio.layout.box.content.RuleBox;
import com.solvalio.layout.box.content.SequenceBlock;
import com.solvalio.layout.box.content.TextRun;
import com.solvalio.bb.layout.TextWrapperBox;
import com.solvalio.bb.layout2.LayoutItem;
import com.solvalio.bb.layout2.RowLayout;
import com.solvalio.bb.layout3.BlockBox;
import com.solvalio.bb.layout3.LineBlock;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.flow.Placeholder;
import com.solvalio.layout2.CenteredBox;
import com.solvalio.layout2.FixedWidthBox;
import com.solvalio.layout.box.GroupBox;
import com.solvalio.layout2.PaddedBox;
import com.solvalio.layout.box.ShapeBox;
import com.solvalio.layout.box.SpacerBox;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.EmbeddedFont;
import com.solvalio.text.FontKey;
import com.solvalio.word.WordException;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

public class FontFallbackVisitor implements LayoutVisitor {
	/**
	 * Stored and exposed through getFontEntries(), but not read during visiting.
	 */
	private Map<String, FontEntry> fontEntries;
	/**
	 * Keyed by FontEntry name. A stretch whose entry name is missing from this map keeps its font.
	 */
	private Map<String, FontUsage> fontResources;

	public FontFallbackVisitor(Map<String, FontEntry> fontEntries, Map<String, FontUsage> fontResources) {
		this.fontEntries = fontEntries;
		this.fontResources = fontResources;
	}

	public Map<String, FontEntry> getFontEntries() {
		return fontEntries;
	}

	// Replaces the font of each run with the one derived from its font resource
	@Override
	public void visit(TextRun element) throws WordException {
		AttributedCharacterIterator oldIterator = element.getAttributedText();
		// Edits go into a copy of the run's text, which replaces the original only once the loop
		// has finished.
		AttributedString replacement = new AttributedString(oldIterator);
		AttributedCharacterIterator iterator = replacement.getIterator();
		int beginIndex = iterator.getBeginIndex();
		while (beginIndex != iterator.getEndIndex()) {
			int start = beginIndex;
			iterator.setIndex(start);
			// The end of the longest stretch with the same FONT value. Example: with F1 on 0–3 and
			// F2 on 3–6, the passes cover [0,3) and then [3,6), after which beginIndex equals the
			// end index and the loop stops.
			int end = iterator.getRunLimit(TextAttribute.FONT);
			// Advancing here, before any continue, stops a skipped stretch from being visited
			// again forever.
			beginIndex = end;
			Font font = (Font)iterator.getAttribute(TextAttribute.FONT);
			if (font == null) {
				continue;
			}
			float fontSize = font.getSize2D();
			AffineTransform originalTransform = font.getTransform();
			boolean italic = font.isItalic();
			boolean bold = font.isBold();

			// The entry is read at the start of the stretch only, so the whole stretch uses that
			// single entry.
			FontEntry entry = (FontEntry)iterator.getAttribute(FontKey.KEY);
			if (entry == null) {
				continue;
			}
			FontUsage usage = fontResources.get(entry.getName());
			if (usage == null) {
				continue;
			}
			EmbeddedFont original = usage.getFontObject();
			try {
				if (original != null) {
					// The size is truncated to an int, so a 10.5-point font is derived at 10.
					Font derived = original.deriveFont((int)fontSize, originalTransform);
					if (derived != null) {
						replacement.addAttribute(TextAttribute.FONT, derived, start, end);
						boolean derivedItalic = derived.isItalic();
						boolean derivedBold = derived.isBold();
						// Where the derived font's italic or bold flag differs from the
						// original's, oblique posture or bold weight is added over the same
						// stretch.
						if (italic != derivedItalic) {
							replacement.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, start, end);
						}
						if (bold != derivedBold) {
							replacement.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, start, end);
						}
					}
				}
			} catch (PDFException e) {
				// On failure the message is printed, the stretch keeps its original font, and the
				// loop moves on to the next stretch.
				System.out.println("PDFException accessing FontResource data: " + e.getMessage());
			}
		}
		// Replaces the run's text every time, even when no stretch changed.
		element.setAttributedText(replacement.getIterator());
	}

	// ---- Everything else does nothing -----

	@Override
	public void visit(Box2 element) {
	}

	@Override
	public void visit(ColumnBlock block) {
	}

	@Override
	public void visit(LayoutBlock block) {
	}

	@Override
	public void visit(Column column) {
	}

	@Override
	public void visit(LineBox line) {
	}

	@Override
	public void visit(LineBlock block) {
	}

	@Override
	public void visit(SpacerBox box) {
	}

	@Override
	public void visit(TextColumn column) {
	}

	@Override
	public void visit(GroupBox box) {
	}

	@Override
	public void visit(SequenceBlock block) {
	}

	@Override
	public void visit(PaddedBox box) {
	}

	@Override
	public void visit(CenteredBox box) {
	}

	@Override
	public void visit(FixedWidthBox box) {
	}

	@Override
	public void visit(ShapeBox box) {
	}

	@Override
	public void visit(PageFlow flow) {
	}

	@Override
	public void visit(RowLayout box) {
	}

	@Override
	public void visit(LayoutItem item) {
	}

	@Override
	public void visit(TextBlock block) {
	}

	@Override
	public void visit(TargetBox box) {
	}

	@Override
	public void visit(ColumnBox box) {
	}

	@Override
	public void visit(TextWrapperBox box) {
	}

	@Override
	public void visit(BlockBox box) {
	}

	@Override
	public void visit(GridBox box) {
	}

	@Override
	public void visit(ListBox box) {
	}

	@Override
	public void visit(RuleBox box) {
	}

	@Override
	public void visit(FloatBox box) {
	}

	@Override
	public void visit(Placeholder placeholder) {
	}

	@Override
	public void visit(FrameBox frameBox) {
	}
}
