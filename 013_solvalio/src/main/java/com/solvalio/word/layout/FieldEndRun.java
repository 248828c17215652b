/*
 * A fixed text run that ParagraphBlock appends wherever a field-end character closes a field,
 * carrying no formatting of its own. Every instance returns the same static marker list, which
 * holds a single SeparatorRun, and the same static attribute map, which stays empty. It reports
 * fixed metrics of 20, plain text type, all style flags false, and no hyperlink or field code,
 * while its handler, layout, reset and link calls do nothing.
 */
package com.solvalio.word.layout;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout3.document.elements.InstructionElement;
import com.solvalio.k.b.f.b.runs.SeparatorRun;
import com.solvalio.wordlayout.metrics.Dimension2;
import com.solvalio.wordlayout.metrics.FixedMetrics;
import com.solvalio.layout3.render.FieldContext;
import com.solvalio.wordlayout.model.run.items.FieldCode;
import com.solvalio.wordlayout.model.run.items.LayoutItem;
import com.solvalio.wordlayout.model.run.items.RunType;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldEndRun implements FieldContext {
	/**
	 * Shared by every instance, so adding or removing items here changes the markers of all
	 * field-end runs at once.
	 */
	private static final List<LayoutItem> markers = new ArrayList<LayoutItem> ();
	/**
	 * Never filled, so a paragraph mark copied from a trailing field-end run gets no character
	 * attributes.
	 */
	private static final Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object> ();
	static {
		markers.add (new SeparatorRun ());
	}
	
	@Override
	public List<LayoutItem> getMarkers () { return markers; }
	@Override
	public Map<TextAttribute, Object> getAttributes () { return attributes; }
	@Override
	public Dimension2 getLayoutMetrics () {	return new FixedMetrics (20);	}
	@Override
	public boolean isEmbossed () { return false; }
	@Override
	public boolean isSuperscript() { return false; }
	@Override
	public boolean isSmallCaps() { return false; }
	@Override
	public boolean isStrikethrough() { return false; }
	@Override
	public boolean isHighlighted() { return false; }
	@Override
	public boolean isDeleted () { return false; }
	@Override
	public boolean isTextRun () { return true; }
	@Override
	public void attachHandler (Caption handler) { }
	@Override
	public void attachLayout (InstructionElement layout) { }
	@Override
	public void reset () { }
	@Override
	public Caption getHyperlink () { return null; }
	@Override
	public RunType getType () { return RunType.TEXT;	}
	@Override
	public void linkTo (FieldContext other) {}
	@Override
	public FieldCode getFieldRun () { return null; }
}
