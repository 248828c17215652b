/*
 * Stands for a single space in a line. createNode builds a SpaceNode from the properties given at
 * construction, and appendText always adds exactly one space character to the plain text.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.layout.items.inline.LayoutItem;
import com.solvalio.k.b.f.b.runs.FormattedText;
import com.solvalio.layout3.document.elements.CheckBoxState;
import com.solvalio.render.layout.LayoutNodeSource;
import com.solvalio.render.layout.tree.nodes.SpaceNode;

import java.util.List;

public class SpaceRun implements LayoutNodeSource, LayoutItem {

	private CheckBoxState properties;
	
	public SpaceRun(List<FormattedText> runs, CheckBoxState fontProperties) {
		properties = fontProperties;
	}
	
	@Override
	public SpaceNode createNode() {
		return new SpaceNode(properties);
	}
	
	@Override
	public void appendText(StringBuilder sb) {
		sb.append(' ');
	}

}
