/*
 * Visitor that records, per font name, which characters a laid-out text run draws with that font.
 * Only visit(TextRun) does work. It splits the run's text into bidi runs, and splits each of those
 * into stretches with equal font attributes. It then reads the FontEntry attached under
 * FontKey.ENTRY and adds the stretch's characters to a FontUsage stored in the styles map under
 * the entry's name. Both maps come from the caller and styles is filled in place, so one map
 * gathers usage across every run a traversal visits.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.BlockBox;
import com.solvalio.bb.layout3.LineBlock;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.layout2.CenteredBox;
import com.solvalio.layout2.FixedWidthBox;
import com.solvalio.layout.box.FlippedBox;
import com.solvalio.layout.box.GraphicBox;
import com.solvalio.layout2.PaddedBox;
import com.solvalio.layout.box.RotatedBox;
import com.solvalio.layout.box.inline.AnnotationBox;
import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.layout.box.inline.ImageBox;
import com.solvalio.layout.box.inline.MarkerBox;
import com.solvalio.layout.box.inline.SharedStringRun;
import com.solvalio.layout.box.inline.ShapeBox;
import com.solvalio.layout.box.inline.SpacerBox;
import com.solvalio.layout.box.inline.TableBox;
import com.solvalio.layout.box.inline.TextRun;
import com.solvalio.bb.layout.TextWrapperBox;
import com.solvalio.bb.flow.Placeholder;
import com.solvalio.bb.layout2.LayoutItem;
import com.solvalio.bb.layout2.RowLayout;
import com.solvalio.metadata.TextChecks;
import com.solvalio.pdf.misc.Glyphs;
import com.solvalio.text.FontKey;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.Bidi;
import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RunCollector implements LayoutVisitor {

	/**
	 * When true, each attribute stretch is printed to standard output through logRun.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Only stored and handed back by getFonts; glyph usage goes into styles.
	 */
	private Map<String, FontEntry> fonts;
	private Map<String, FontUsage> styles;

	public RunCollector(Map<String, FontEntry> fonts, Map<String, FontUsage> styles) {
		this.fonts = fonts;
		this.styles = styles;
	}

	public Map<String, FontEntry> getFonts() {
		return fonts;
	}

	@Override
	public void visit(Column column) {		
	}

	@Override
	public void visit(Box2 box) {
	}

	@Override
	public void visit(ColumnBlock container) {
	}

	@Override
	public void visit(TextColumn column) {
	}

	@Override
	public void visit(TextBlock textBox) {
	}

	@Override
	public void visit(TextRun layout) {
		// The whole run is copied into a string because Bidi analyses a full line. Positions in sb
		// are relative to the iterator's begin index, hence the offset arithmetic below, and
		// iter.first() resets the position for the direction lookup.
		AttributedCharacterIterator iter = layout.getIterator();
		StringBuffer sb = new StringBuffer(iter.getEndIndex() - iter.getBeginIndex());
		for (char ch = iter.first(); ch != CharacterIterator.DONE; ch = iter.next()) {
			sb.append(ch);
		}
		String line = sb.toString();
		iter.first();
		
		// A change in any of these attributes ends a stretch, so each stretch has one font, size,
		// style and colour.
		Set<Attribute> fatts = new HashSet<>();
		fatts.add(TextAttribute.FONT);
		fatts.add(TextAttribute.SIZE);
		fatts.add(TextAttribute.WEIGHT);
		fatts.add(TextAttribute.POSTURE);
		fatts.add(TextAttribute.FAMILY);
		fatts.add(TextAttribute.FOREGROUND);
		fatts.add(TextAttribute.UNDERLINE);
		fatts.add(TextAttribute.STRIKETHROUGH);
		
		// The direction is read at the first character; an absent or left-to-right value selects
		// the default left-to-right base direction.
		Boolean direction = (Boolean)iter.getAttribute(TextAttribute.RUN_DIRECTION);
		boolean rtl = TextAttribute.RUN_DIRECTION_RTL.equals(direction);
		int dir = rtl? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT: Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;

		// bidi runs are taken in visual order; odd-level runs are walked backwards
		Bidi bidi = new Bidi(line, dir);
		// For a right-to-left paragraph the runs are taken from last to first; e.g. with 3 runs, k
		// goes 2, 1, 0.
		for (int run = 0; run < bidi.getRunCount(); run++) {
			int k = run;
			if (rtl) {
				k = bidi.getRunCount() - run - 1;
			}
			// Bidi reports offsets into the copied string, so the iterator's begin index is added
			// to get iterator positions.
			int runStart = bidi.getRunStart(k) + iter.getBeginIndex();
			int runLimit = bidi.getRunLimit(k) + iter.getBeginIndex();
			boolean reversed = bidi.getRunLevel(k) % 2 != 0;
			// A reversed run starts at its limit and steps back one character before each lookup,
			// so each lookup sees the stretch holding the character just before the current
			// position.
			if (reversed) {
				iter.setIndex(runLimit);
			} else {
				iter.setIndex(runStart);
			}
			while (true) {
				if (reversed) {
					iter.setIndex(iter.getIndex() - 1);
				}
				// The attribute stretch is clipped to the bidi run; e.g. stretch 5..20 inside bidi
				// run 8..15 gives 8..15.
				int si = Math.max(iter.getRunStart(fatts), runStart);
				int se = Math.min(iter.getRunLimit(fatts), runLimit);
				String cs = sb.substring(si - iter.getBeginIndex(), se - iter.getBeginIndex());
				Font font = (Font) iter.getAttribute(TextAttribute.FONT);
				if (DEBUG) {
					logRun(font, cs, layout);
				}
				FontEntry entry = (FontEntry) iter.getAttribute(FontKey.ENTRY);
				// A stretch without a FontEntry ends the whole visit, including any later bidi
				// runs.
				if (entry == null) {
					return;
				}
				// In reversed runs, text that TextChecks.isPlain accepts is not recorded, and
				// other text is first converted by Glyphs.toGlyphNames.
				if (reversed) {
					if (!TextChecks.isPlain(cs)) {
						addRun(entry, Glyphs.toGlyphNames(cs));
					}
				} else {
					addRun(entry, cs);
				}
				// Forward walks continue from the stretch end, backward walks from its start, so
				// the next pass picks up the adjacent stretch.
				if (reversed) {
					iter.setIndex(si);
				} else {
					iter.setIndex(se);
				}
				// The loop ends once the position reaches either edge of the bidi run.
				if (iter.getIndex() == runLimit || iter.getIndex() == runStart) {
					break;
				}
			}
		}
	}

	/**
	 * Prints the font (or a placeholder when it is null), the text and each character's code in
	 * hex; shared-string runs get an [SST] prefix.
	 */
	private void logRun(Font f, String cs, TextRun layout) {
		String fn = (f == null)? "(NULL font)": f.toString();
		String s = "";
		for (int i = 0; i < cs.length(); i++) {
			s += " " + Integer.toHexString(cs.charAt(i));
		}
		if (layout instanceof SharedStringRun) {
			System.out.print(" [SST]");
		}
		System.out.printf("  %20s:  '%s' - %s\n", fn, cs, s);
	}

	/**
	 * A null name records nothing. The first time a name appears, a FontUsage is created and
	 * stored, and the name's first character selects the setup. A digit sets the local font info
	 * with index 0. 'Q' sets a source path taken from the third character on, with index 1. 'F'
	 * sets a font name taken the same way, with index 2, plus local info when present. Any other
	 * first character stores a FontUsage with neither; e.g. "Fxname" yields font name "name".
	 */
	private void addRun(FontEntry entry, String cs) {
		String fn = entry.getName();
		if (fn == null) {
			return;
		}
		FontUsage fs = styles.get(fn);
		if (fs == null) {
			fs = new FontUsage();
			// the first character of the name tells how the font is located
			char c0 = fn.charAt(0);
			if (Character.isDigit(c0)) {
				fs.setLocalFont(entry.getLocalInfo());
				fs.setFontIndex(0);
			} else if (c0 == 'Q') {
				fs.setSourcePath(fn.substring(2));
				fs.setFontIndex(1);
			} else if (c0 == 'F') {
				fs.setFontName(fn.substring(2));
				fs.setFontIndex(2);
				if (entry.getLocalInfo() != null) {
					fs.setLocalFont(entry.getLocalInfo());
				}
			}
			styles.put(fn, fs);
		}
		// Every character of the stretch, including repeats, is passed to addGlyph.
		for (int i = 0; i < cs.length(); i++) {
			fs.addGlyph(cs.charAt(i));
		}
	}

	/**
	 * The remaining overloads do nothing: only text runs contribute glyphs, and moving through
	 * children is done by accept, not by the visitor.
	 */
	@Override
	public void visit(SpacerBox spacer) {
	}

	@Override
	public void visit(MarkerBox marker) {
	}

	@Override
	public void visit(LineBox lineBox) {
	}

	@Override
	public void visit(LineBlock lineBlock) {
	}

	@Override
	public void visit(GraphicBox image) {
	}

	@Override
	public void visit(TargetBox targetBox) {		
	}

	@Override
	public void visit(ShapeBox shape) {
	}

	@Override
	public void visit(FixedWidthBox fixedBox) {
	}

	@Override
	public void visit(ImageBox image) {
	}

	@Override
	public void visit(AnnotationBox annotation) {
	}

	@Override
	public void visit(PaddedBox paddedBox) {
	}

	@Override
	public void visit(BlockBox page) {
	}

	@Override
	public void visit(LayoutBlock pages) {
	}

	@Override
	public void visit(RowLayout rows) {
	}

	@Override
	public void visit(ColumnBox columns) {
	}

	@Override
	public void visit(TableBox table) {
	}

	@Override
	public void visit(FlippedBox flippedBox) {
	}

	@Override
	public void visit(RotatedBox rotatedBox) {
	}

	@Override
	public void visit(LayoutItem item) {
	}

	@Override
	public void visit(TextWrapperBox textWrapper) {
	}

	@Override
	public void visit(PageFlow pageFlow) {
	}

	@Override
	public void visit(CenteredBox centeredBox) {
	}

	@Override
	public void visit(Placeholder placeholder) {
	}
}
