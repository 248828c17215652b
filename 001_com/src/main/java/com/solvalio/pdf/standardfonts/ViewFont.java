/*
 * Adapts a text range of an XFA text view into an AWT Font. It records the range's text as a
 * single TextRun and finds where that range sits among all the runs of its enclosing rows. The
 * constructor fixes size, style and transform from the attribute set, then calls updatePosition.
 * atStart, atEnd and runIndex are computed once there.
 */
package com.solvalio.pdf.standardfonts;

import com.solvalio.pdf.dialogs.FontStyles;
import com.solvalio.pdf.xfa.text.RowView;
import com.solvalio.pdf.xfa.text.TextRange;
import com.solvalio.pdf.xfa.text.TextStyles;
import com.solvalio.pdf.xfa.text.XfaTextDocument;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

@SuppressWarnings("serial")
public class ViewFont extends Font {
	private float sizeValue;
	private int styleValue;
	private AffineTransform transformValue;
	private boolean atStart = false;
	private boolean atEnd = false;
	private int runIndex = 0;
	private String text;
	private TextRange view;
	private FontData fontData = null;
	private List<TextRun> runs;

	public ViewFont(XfaTextDocument xfaTextDocument, TextRange view, AttributeSet as) {
		// The superclass receives the size truncated to int, so the next line restores the
		// fractional point size.
		super(StyleConstants.getFontFamily(as), FontStyles.getStyle(StyleConstants.isBold(as), StyleConstants.isItalic(as)), (int) TextStyles.getFontSize(as));

		pointSize = TextStyles.getFontSize(as);
		// These values are captured once so that the overrides below keep returning them.
		sizeValue = super.getSize2D();
		styleValue = super.getStyle();
		transformValue = super.getTransform();

		int start = view.getStartOffset();
		int end = view.getEndOffset();
		// The end is clamped to the document length, so getText is not asked for characters past
		// the end.
		end = Math.min(end, view.getDocument().getLength());

		this.view = view;

		runs = new LinkedList<TextRun>();

		text = "";
		// On a BadLocationException the text stays empty, and a run is still added.
		try {
			text = xfaTextDocument.getText(start, end - start);
		} catch (BadLocationException e) {
			// No information for user
		}

		// The single run takes its font reference from the "FontRef" attribute, which may be null
		// if the attribute is absent.
		runs.add(new TextRun(text, (FontReference) as.getAttribute("FontRef")));

		// This must come after view is assigned, because both searches walk up from it.
		updatePosition();
	}

	public List<TextRun> getRuns() {
		return runs;
	}

	public String getText() {
		return text;
	}

	public TextRange getView2() {
		return view;
	}

	@Override
	public float getSize2D() {
		return sizeValue;
	}

	@Override
	public int getStyle() {
		return styleValue;
	}

	@Override
	public AffineTransform getTransform() {
		return transformValue;
	}

	/**
	 * FontData is created lazily on first request and then reused.
	 */
	public FontData getFontData() {
		if (fontData == null) {
			fontData = new FontData(this);
		}
		return fontData;
	}

	public boolean isAtStart() {
		return atStart;
	}

	public boolean isAtEnd() {
		return atEnd;
	}

	public int getRunIndex() {
		return runIndex;
	}

	/**
	 * Tries the three-level search first and falls back to the flat row search. If neither finds
	 * the view, runIndex is -1 and atStart and atEnd stay false.
	 */
	private void updatePosition() {
		RunPosition rp = locateRunNested();
		if (rp.index == -1) {
			rp = locateRunInView();
		}
		runIndex = rp.index;
		if (rp.index == -1)
			return;

		atStart = rp.isFirst();
		atEnd = rp.isLast();
	}

	/**
	 * Requires the view's grandparent to be a RowView, otherwise a ClassCastException is thrown.
	 * Runs are numbered across all rows. Example: with rows of 2 and 3 runs and the view as the
	 * second run of row 1, index is 3, row is 1 and total is 5.
	 */
	private RunPosition locateRunInView() {
		RunPosition rp = new RunPosition();

		RowView row = (RowView) view.getParent().getParent();

		View c = row.getParent();
		rp.rowCount = c.getViewCount();

		int happyClumper = 0;

		for (int i = 0; i < rp.rowCount; i++) {

			RowView r = (RowView) c.getView(i);
			int runCount = r.getContentView().getViewCount();
			for (int j = 0; j < runCount; j++) {

				// The loop continues after a match, so if the view occurs more than once, the last
				// occurrence wins.
				if (((View) (r.getContentView().getView(j))).equals(view)) {
					rp.index = happyClumper;
					rp.row = i;
				}
				happyClumper++;
			}
		}

		rp.total = happyClumper;

		return rp;
	}

	/**
	 * The counter goes up once per run, as in the flat search. So index is the position of the
	 * run that is the view.
	 */
	private RunPosition locateRunNested() {
		RunPosition rp = new RunPosition();

		RowView row = (RowView) view.getParent().getParent();

		View c = row.getParent();
		rp.rowCount = c.getViewCount();

		int happyClumper = 0;

		// Descends row, then paragraph, then run, so each child of each paragraph view counts
		// once.
		for (int i = 0; i < rp.rowCount; i++) {
			View r = c.getView(i);
			int paraCount = r.getViewCount();
			for (int j = 0; j < paraCount; j++) {
				View b = r.getView(j);
				int runCount = b.getViewCount();

				for (int k = 0; k < runCount; k++) {
					if (((View) (b.getView(k))).equals(view)) {
						rp.index = happyClumper;
						rp.row = i;
					}
					happyClumper++;
				}
			}
		}

		rp.total = happyClumper;

		return rp;
	}

	/**
	 * Holds the result of a search; index stays -1 when the view was not found.
	 */
	class RunPosition {
		int index = -1;
		int total;
		int row;
		int rowCount;

		boolean isFirst() {
			if (index == 0) {
				return true;
			}

			return false;
		}

		/**
		 * Both conditions must hold, so the last run counted only qualifies when it also lies in
		 * the last row.
		 */
		boolean isLast() {
			if (index == total - 1 && row == rowCount - 1) {
				return true;
			}

			return false;
		}
	}

}
