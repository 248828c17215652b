/*
 * Turns one Word paragraph into the layout model's paragraph, a LayoutOwner that ParagraphLayout
 * consumes. The constructor reads tab stops and indents into LayoutSettings, splits the character
 * runs into field and text pieces at the field control characters, builds a list label for list
 * entries, and flattens the pieces into lines with TokenLineBuilder. The remaining getters convert
 * paragraph properties from twips to points (divide by 20) and swap left and right when the
 * paragraph is bidirectional. A nested FramePosition carries absolute frame placement read from
 * the paragraph properties.
 */
package com.solvalio.word.layout;

import com.solvalio.layout.LayoutException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.layout3.ParagraphLayout;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TabDescriptor;
import com.solvalio.word.WordException;
import com.solvalio.layout3.Region;
import com.solvalio.k.attributes.Reference;
import com.solvalio.k.lists.WordDocument;
import com.solvalio.docx.parts.ShapePlacement;
import com.solvalio.layout3.document.elements.ElementStack;
import com.solvalio.k.b.paragraph.Bookmark;
import com.solvalio.k.b.paragraph.RunSequence;
import com.solvalio.k.b.paragraph.TokenLineBuilder;
import com.solvalio.wordlayout.layout.text.tabs.LayoutSettings;
import com.solvalio.wordlayout.layout.text.tabs.TabStop;
import com.solvalio.wordlayout.model.Alignment;
import com.solvalio.wordlayout.model.Border;
import com.solvalio.wordlayout.model.Borders;
import com.solvalio.layout3.render.FieldContext;
import com.solvalio.wordlayout.model.FrameLayout;
import com.solvalio.wordlayout.model.LayoutNode;
import com.solvalio.wordlayout.model.LayoutOwner;
import com.solvalio.wordlayout.model.ListLabel;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ParagraphBlock implements LayoutOwner {
	private Paragraph paragraph;
	/**
	 * Holds the explicit tab stops plus an extra left-indent stop for hanging indents, and is
	 * filled before the runs are built.
	 */
	LayoutSettings tabs;
	private List<RunSequence> lines;
	/**
	 * Flat sequence of pieces in paragraph order, set by loadRuns; getParagraphMark reads its last
	 * entry.
	 */
	private List<FieldContext> runs;
	private FieldEndMarker listLabel;
	private WordDocument context;
	private Region docStyles;
	
	/**
	 * Control characters in the run text that mark field start, separator and end, an embedded
	 * picture, and an optional hyphen.
	 */
	private final static char FIELD_BEGIN = (char) 0x13;
	private final static char FIELD_SEPARATOR = (char) 0x14;
	private final static char FIELD_END = (char) 0x15;
	private final static char PICTURE_MARK = (char) 0x01;
	private final static char OPTIONAL_HYPHEN = (char) 0x1F;

	private FrameLayout frame = null;

	public ParagraphBlock (Paragraph paragraph, WordDocument context, Region docStyles) throws WordException {
		// Frame placement is read from the paragraph itself; the other constructor lets a caller
		// pass a frame directly.
		this (paragraph, context, docStyles, readFramePosition(paragraph));
	}
	
	public ParagraphBlock (Paragraph paragraph, WordDocument context, Region docStyles, FrameLayout frame) throws WordException {
		this.context = context;
		this.paragraph = paragraph;
		this.docStyles = docStyles;
		
		tabs = new LayoutSettings ();
		
		// If we have tab stops, read them in.
		int[] tabStops = paragraph.getTabStopsPositions();
		for (int i = 0; i < tabStops.length; i++) {
			TabDescriptor tab = HWPFProperties.getTabDescriptor (paragraph, i);
		
			// Find the identifier for the alignment requested in the tab.
			int jc = tab.getJc();
			// Tab alignment codes map 1 to Center, 2 to Right, 3 to Decimal and 4 to Bar; 0 and
			// any other code give Left.
			TabStop.TabAlignment align = TabStop.TabAlignment.Left;
			switch (jc) {
				case 1: align = TabStop.TabAlignment.Center; break;
				case 2: align = TabStop.TabAlignment.Right; break;
				case 3: align = TabStop.TabAlignment.Decimal; break;
				case 4: align = TabStop.TabAlignment.Bar; break;
			}
			
			// Leader codes 1 and 5 give dots, 2 hyphens, 3 and 4 underscores; any other code
			// leaves the leader null.
			TabStop.TabLeader leader = null;
			int tlc = tab.getTlc();
			switch (tlc) {
				case 1:
				case 5:
					leader = TabStop.TabLeader.Dot;
					break;
				case 2:
					leader = TabStop.TabLeader.Hyphen;
					break;
				case 3:
				case 4:
					leader = TabStop.TabLeader.Underscore;
					break;
			}
			
			// Positions are in twips, so a stop at 1440 becomes 72 points.
			tabs.addTabStop (new TabStop (tabStops[i] / 20.0f, align, leader));
		}
		
		float first = getFirstLineIndent();
		float left = getLeftIndent();
		// A hanging indent needs a stop at the left indent so the first tab reaches it: with a
		// left indent of 720 twips (36 pt) and a first-line value of -360 twips, the first line
		// starts at 18 pt and a stop is added at 36 pt.
		if (first < left)
			tabs.addLeftIndentStop (new TabStop (left));

		// Runs must exist before flattenTokens below, which builds the lines from them.
		loadRuns (context);		
		
		createListLabel();

		ElementStack fontStack = context.getResources().getElementStack();
		lines = TokenLineBuilder.flattenTokens (runs, fontStack, this);
		
		
		// Assigned last, so the frame is unset while the runs and lines are being built.
		this.frame = frame;
	}
	
	private void createListLabel () throws WordException {
		// Only list entries that resolve to a list level get a label; other paragraphs keep
		// listLabel null.
		if (paragraph instanceof ListEntry &&
				HWPFProperties.getListLevel((ListEntry) paragraph) != null) {
			listLabel = new FieldEndMarker (this, (ListEntry) paragraph, context);
		} 
	}

	
	/**
	 * This method builds a list of runs from the specified CharacterRuns.
	 * 
	 * @param fieldRuns
	 * @param runs
	 * @param context
	 * @throws WordException 
	 */    
    private void buildRuns( List<FieldContext> fieldRuns, ListIterator<CharacterRun> runs, 
    		WordDocument context) throws WordException {
        // A single flag rather than a count, so any field end or separator leaves the state
        // outside a field even when an outer TextSegment is still open on the stack.
        boolean inField = false;
        
        // Stack of open field segments; a field begin pushes one, a field end pops the newest, and
        // a picture mark inside a field pops and closes it.
        ArrayList<TextSegment> fields = new ArrayList<TextSegment> ();
        
        while (runs.hasNext()) {
            StringBuilder text = new StringBuilder ();
            CharacterRun run = runs.next();
            String runText = run.text();
            
            // Offset within the current CharacterRun of the first character held in the text
            // buffer, or -1 when the buffer is empty; it is reset after every flush.
            int indexOfFirstCharOfRun = -1;
            for (int i = 0; i < runText.length(); i++) {
                char c = runText.charAt(i);
                
                switch (c) {
                    case FIELD_BEGIN:
    	            	// Buffered text is flushed before each control character so pieces keep
    	            	// their order in fieldRuns.
    	            	flushRun(fieldRuns, text, run, context, false, inField, indexOfFirstCharOfRun);
    	            	indexOfFirstCharOfRun = -1;

    	            	TextSegment newSegment = new TextSegment(context, run);
    	            	fieldRuns.add(newSegment);
    	            	fields.add(newSegment);
    	            	
    	            	inField = true;
    	            	break;
    	            case FIELD_END:
    	            	flushRun(fieldRuns, text, run, context, false, inField, indexOfFirstCharOfRun);
    	            	indexOfFirstCharOfRun = -1;
    	            	
    	            	inField = false;    	            	
    	            	fieldRuns.add(new FieldEndRun());
    	            	if (!fields.isEmpty())
    	            		fields.remove(fields.size() - 1);
    	            	
    	            	break;
    	            case OPTIONAL_HYPHEN:
    	            	// Optional hyphens are dropped from the text entirely.
    	            	break;
    	            case FIELD_SEPARATOR:
    	            	flushRun(fieldRuns, text, run, context, false, inField, indexOfFirstCharOfRun);
    	            	indexOfFirstCharOfRun = -1;
    	            	
    	            	inField = false;    	          	
    	            	fieldRuns.add(new FieldSeparator());
    	            	
    	            	break;
    	            case PICTURE_MARK:
    	            	flushRun(fieldRuns, text, run, context, false, inField, indexOfFirstCharOfRun);
    	            	indexOfFirstCharOfRun = -1;

    	            	if (inField && !fields.isEmpty()) {
    	            		TextSegment last = fields.remove(fields.size() - 1);
    	            		last.endSegment(context, run);
    	            	} else {
    	            		// The flush above emptied the buffer, so the picture mark starts a new
    	            		// piece at offset i.
    	            		if (text.length() == 0)
    	            			indexOfFirstCharOfRun = i;
    	            		text.append (c);
    	            	}
    	            	
    	            	break;
	            	default:
    	            	if (text.length() == 0)
    	            		indexOfFirstCharOfRun = i;
    	            	text.append(c);
    	                break;
                }
            }

            // Each CharacterRun ends its own piece, so no piece spans two runs; resetActiveGroup
            // is true only for the paragraph's last run.
            flushRun(fieldRuns, text, run, context, !runs.hasNext(), inField, indexOfFirstCharOfRun);
        }
    }

	/**
	 * Method that takes a StringBuilder that holds all the text accumulated and adds a new TextRun or 
	 * FieldInstruction to the end of the given runs, depending on the type of run.
	 * 
	 * @param runs
	 * @param text
	 * @param run
	 * @param context
	 * @param resetActiveGroup
	 * @param inField
	 * @param indexOfFirstChar 
	 * @throws WordException 
	 */
	private void flushRun(List<FieldContext> runs, StringBuilder text, CharacterRun run,
			WordDocument context, boolean resetActiveGroup, boolean inField,
			int indexOfFirstChar) throws WordException {

		// An empty buffer adds nothing, so consecutive control characters produce no empty pieces.
		if (text.length() > 0) {
			if (inField)
				runs.add(new TextRun(run, text.toString(), this));
			else if (!run.isVanished()) {
				Paragraph para = paragraph;
				boolean inTable = para.isInTable();
				runs.add(new FieldInstruction(run, text.toString(), this, inTable, context, resetActiveGroup, indexOfFirstChar));
			}

			text.setLength(0);					
		}
	}
	
	private void loadRuns (WordDocument context) throws WordException {
		runs = new ArrayList<FieldContext> ();

		int num = paragraph.numCharacterRuns();
		// Collected into a list first so the iterator's hasNext tells buildRuns which run is last.
		List<CharacterRun> all = new ArrayList<CharacterRun> ();
		for (int i = 0; i < num; i++)
			all.add(paragraph.getCharacterRun(i));
		
		ListIterator<CharacterRun> iterator = all.listIterator();
		
		buildRuns (runs, iterator, context);
	}

	@Override
	public Flowable createLayoutRun () throws LayoutException, com.solvalio.layout.engine.LayoutException {
		return new ParagraphLayout (this);
	}
	
	@Override
	public boolean isSpacingBeforeAuto() {
		return paragraph.cloneProperties().getFDyaBeforeAuto();
	}

	@Override
	public boolean isSpacingAfterAuto() {
		return paragraph.cloneProperties().getFDyaAfterAuto();
	}

	@Override
	public float getSpacingBefore() {
		if (isSpacingBeforeAuto())
			return 14.0f;
		
		return paragraph.getSpacingBefore() / 20.0f;
	}

	@Override
	public float getSpacingAfter() {
		if (isSpacingAfterAuto())
			return 14.0f;
		
		return paragraph.getSpacingAfter() / 20.0f;
	}

	@Override
	public float getLineHeight(float dpi) {
		LineSpacingDescriptor desc = paragraph.getLineSpacing();
		short lineSpacing = HWPFProperties.getDyaLine(desc);
		
		// A negative value is an exact height in twips: -360 gives 18 points.
		if (lineSpacing < 0 || lineSpacing > 506895) {
			return Math.abs(lineSpacing) / 20f;
		} 
		
		if (HWPFProperties.getMultiSpace(desc) == 0) {
			// A multiple flag of 0 means "at least": the stored height in points, but never less
			// than the dpi argument.
			return Math.max (dpi, lineSpacing / 20.0f);
		} 
		
		// Otherwise the value is in 240ths of a line: 360 gives 1.5 times dpi, 240 gives exactly
		// dpi.
		return lineSpacing * dpi / 240.0f;
	}

	@Override
	public float getFirstLineIndent() {
		// The first-line value is relative to the left indent, so the two are added.
		return getLeftIndent() + (paragraph.getFirstLineIndent())/ 20.0f;
	}

	@Override
	public float getLeftIndent() {
		// In a bidirectional paragraph the leading side is the right, so the right indent is
		// reported as the left.
		if (isBidi2()) {
			return paragraph.getIndentFromRight() / 20.0f;
		}
		return paragraph.getIndentFromLeft() / 20.0f;
	}

	@Override
	public float getRightIndent() {
		if (isBidi2())
			return paragraph.getIndentFromLeft() / 20.0f;
		
		return paragraph.getIndentFromRight() / 20.0f;
	}

	@Override
	public LayoutSettings getTabStops() {
		return tabs;
	}

	@Override
	public List<? extends LayoutNode> getLines() {
		return lines;
	}

	@Override
	public boolean endsWithBreak() {
		if (!lines.isEmpty()) {
			// Only the last line decides; an empty paragraph never ends with a break.
			return lines.get(lines.size()-1).endsWithBreak(); 
		}
		return false;
	}

	@Override
	public boolean hasListLabel() {
		if (listLabel != null)
			return true;
		
		return false;
	}

	@Override
	public ListLabel getListLabel() {
		if (listLabel != null)
			return listLabel.getLabel();
		
		return null;
	}

	@Override
	public AttributedString getParagraphMark() throws WordException {		
		// If we have one or more runs, copy the attributes of
		// the last run back into our character.

		if (!runs.isEmpty()) {
			// The paragraph mark takes the last piece's attributes so it matches the preceding
			// text's formatting; with no pieces it is unformatted.
			FieldContext last = runs.get(runs.size() - 1); // pick last run
			Map<? extends AttributedCharacterIterator.Attribute, ?> styles = last.getAttributes ();
			return new AttributedString ("\r", styles);
		} else {
			return new AttributedString ("\r");
		}
	}

	@Override
	public Alignment getAlignment() {
		// Justification 1 is centred and 3 is justified; 2 and all other values are right and
		// left, swapped when the paragraph is bidirectional.
		switch (paragraph.getJustification()) {
		case 1: return Alignment.CENTER;
		case 2: 
			if(isBidi2())
				return Alignment.LEFT;
			return Alignment.RIGHT;
		case 3: return Alignment.BOTH;
		default: 
			if(isBidi2())
				return Alignment.RIGHT;
			return Alignment.LEFT;
		}
	}

	@Override
	public boolean isIgnoringSpacing () {
		return HWPFProperties.getIgnoreSpacing(paragraph);
	}

	@Override
	public String getStyleName()	{
		short styleNumber = paragraph.getStyleIndex();
		
		// Map our number to its name.
		return context.getStyleSheet().getStyleDescription (styleNumber).getName();
	}
	
	@Override
	public void attachComments (List<Reference> paraComments) {}
	@Override
	public void attachRevisions (List<Reference> revisions) {}
	@Override
	public boolean isPageBreakBefore () {
		return paragraph.pageBreakBefore();
	}
	@Override
	public boolean isKeepTogether () {
		return false;	 
	}

	@Override
	public String getText () {
		StringBuilder text = new StringBuilder ();
		// Text comes from the flattened lines, so characters dropped while building runs are
		// absent.
		for (RunSequence line : lines)
			line.appendTo (text);
		return text.toString();
	}
	
	@Override
	public void appendPlainText (StringBuilder text) {}
	
	@Override
	public Bookmark getBookmark () {
		return null;
	}
	
	@Override
	public Color getBackground () {
		ShadingDescriptor shade = paragraph.getShading();
		// Paragraph shading wins; without it the document-level background is used.
		if (shade != null)
			return shade.getBackground();
		
		return docStyles.getBackgroundColor();
	}

	private Border makeBorder (BorderCode code, Border.BorderSide side) {
		// Null, empty and negative-one codes mean no border on that side.
		if (code == null || code.isEmpty() || code.isNegativeOne())
			return null;
		
		return new BorderWrapper (code, side);
	}
	
	@Override
	public Borders getBorders () {
		Border left = makeBorder (paragraph.getLeftBorder(), Border.BorderSide.LEFT);
		Border right = makeBorder (paragraph.getRightBorder(), Border.BorderSide.RIGHT);
		Border top = makeBorder (paragraph.getTopBorder(), Border.BorderSide.TOP);
		Border bottom = makeBorder (paragraph.getBottomBorder(), Border.BorderSide.BOTTOM);
		Border between = makeBorder (paragraph.getBarBorder(), Border.BorderSide.BETWEEN);
		
		// Returns null instead of a Borders holding five nulls when the paragraph has no borders
		// at all.
		if (left == null && right == null &&
				top == null && bottom == null &&
				between == null)
			return null;
		
		return new Borders (left, right, top, bottom, between);
	}
	
	@Override
	public boolean isBidi2() {
		return paragraph.cloneProperties().getFBiDi();
	}
	
	@Override
	public int getListId() {
		if (paragraph instanceof ListEntry) {
			return HWPFProperties.getListData((ListEntry) paragraph).getLsid();
		}
		// Paragraphs that are not list entries report -1 as their list id.
		return -1;
	}

	@Override
	public FrameLayout getFrame () {
		return frame;
	}
	
	public static FrameLayout readFramePosition (Paragraph p) {
		ParagraphProperties props = p.cloneProperties();

		byte pcHorz = props.getPcHorz();
		byte pcVert = props.getPcVert();
		// Both position codes equal to 3 means the paragraph has no frame.
		if (pcVert == 3 && pcHorz == 3) return null;
		
		int xpos = props.getDxaAbs ();
		int ypos = props.getDyaAbs();
		int width = props.getDxaWidth();
		byte wrap = props.getWr();
		int height = props.getDyaHeight();
		
		// All-zero frame properties also mean no frame, so ordinary paragraphs get null.
		if (pcHorz == 0 && pcVert == 0 && xpos == 0 && ypos == 0 && width == 0 &&
				wrap == 0 && height == 0)
			return null;

		// Each position is reduced by one before conversion, so dxaAbs 1441 becomes 1440 twips, or
		// 72 points.
		return new FramePosition (pcHorz, pcVert, xpos - 1, ypos - 1, width, wrap, height);
	}
	
	@Override
	public boolean isWidowControlled () {
		return paragraph.isWidowControlled();
	}
	
	@SuppressWarnings("synthetic-access")
	private static class FramePosition implements FrameLayout {
		private float height;
		private float width;
		private ShapePlacement bounds;

		public FramePosition (byte pcHorz, byte pcVert, int xpos, int ypos, int width, byte wrap, int height) {
			// Height and width arrive in twips and are kept in points.
			this.height = height / 20f;
			this.width = width / 20f;
			
			ShapePlacement.RelativeTo relHorz = ShapePlacement.RelativeTo.MARGIN;
			ShapePlacement.RelativeTo relVert = ShapePlacement.RelativeTo.MARGIN;
			
			// Horizontal code 0 is column, 1 margin, 2 page and 3 text; any other value keeps
			// margin.
			switch (pcHorz){
				case 0: relHorz = ShapePlacement.RelativeTo.COLUMN; break;
				case 1: break;
				case 2: relHorz = ShapePlacement.RelativeTo.PAGE; break;
				case 3: relHorz = ShapePlacement.RelativeTo.TEXT; break;				
			}
			// Vertical code 1 is page, 2 and 3 are text, and 0 or any other value keeps margin.
			switch (pcVert){
				case 1: relVert = ShapePlacement.RelativeTo.PAGE; break;
				case 2: 
				case 3: relVert = ShapePlacement.RelativeTo.TEXT; break;
			}
			
			// Only the offset and reference frames are set; the wrap flag is true for every wrap
			// code except 3.
			this.bounds = new ShapePlacement (
					xpos / 20f, ypos / 20f,
					0, 0, 0, 0,
					relHorz, relVert, wrap != 3,
					ShapePlacement.HorizontalAlign.ABSOLUTE, 
					ShapePlacement.VerticalAlign.ABSOLUTE, 
					0);

		}
		
		@Override
		public float getHeight() {
			return height;
		}

		@Override
		public HeightRule getHeightRule() {
			// A zero height lets the frame grow with its content; any other height is exact.
			if (height == 0)
				return HeightRule.AUTO;
			return HeightRule.EXACT;
		}

		@Override
		public float getWidth() {
			return width;
		}

		@Override
		public ShapePlacement getBounds() {
			return bounds;
		}

		@Override
		public boolean isSameAs(FrameLayout other) {
			// Compares height, height rule, width and placement; the first difference ends the
			// check.
			if (other.getHeight() != getHeight())
				return false;
			if (other.getHeightRule() != getHeightRule())
				return false;
			if (other.getWidth() != getWidth())
				return false;
			if (!other.getBounds().sameLayoutAs(getBounds()))
				return false;
			
			return true;
		}

		@Override
		public int getWrapType() {
			return 0;
		}
	}
	
	public WordDocument getContext () { return context; }

}
