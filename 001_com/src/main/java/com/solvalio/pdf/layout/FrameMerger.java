/*
 * Combines frames lying side by side into composite groups. The constructor registers one
 * side-by-side rule with MergerBase for each ordered pairing of ElementGroup and CompositeGroup.
 * Each rule first checks areSideBySide and returns null if that fails. Otherwise it returns a new
 * CompositeGroup of two frames, or an existing composite grown at the front, at the end, or by
 * absorbing a second composite.
 */
package com.solvalio.pdf.layout;

/**
 * Merges frames (ElementGroup instances) into composite groups
 * (CompositeGroup instances).
 */
public class FrameMerger extends MergerBase {
	public FrameMerger() {
		registerRules();
	}

	private LayoutElement tryPairFrames(ElementGroup first, ElementGroup second) {
		if (!areSideBySide(first, second))
			return null;
		
		return new CompositeGroup(first, second);
	}

	private LayoutElement tryPrependToComposite(ElementGroup frame, CompositeGroup composite) {
		if (!areSideBySide(frame, composite))
			return null;
		
		// The composite is changed in place and is itself the returned result.
		composite.prepend(frame);
		return composite;
	}

	private LayoutElement tryAppendToComposite(CompositeGroup composite, ElementGroup frame) {
		if (!areSideBySide(composite, frame))
			return null;
		
		composite.append(frame);
		return composite;
	}

	private LayoutElement tryMergeComposites(CompositeGroup first, CompositeGroup second) {
		if (!areSideBySide(first, second))
			return null;
		
		first.merge(second);
		return first;
	}

	private void registerRules() {
		addSideBySideRule(ElementGroup.class, ElementGroup.class, (a, b) -> tryPairFrames((ElementGroup)a, (ElementGroup)b));
		addSideBySideRule(ElementGroup.class, CompositeGroup.class, (a, b) -> tryPrependToComposite((ElementGroup)a, (CompositeGroup)b));
		addSideBySideRule(CompositeGroup.class, ElementGroup.class, (a, b) -> tryAppendToComposite((CompositeGroup)a, (ElementGroup)b));
		addSideBySideRule(CompositeGroup.class, CompositeGroup.class, (a, b) -> tryMergeComposites((CompositeGroup)a, (CompositeGroup)b));
	}
}
