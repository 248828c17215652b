/*
 * Holds a StyledText. render does nothing, so the content is reached through getContent after
 * accept routes the element to visitContent.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.layout3.StyledText;

public class ContentElement implements Element2 {

	private StyledText content;

	public ContentElement(StyledText content) {
		this.content = content;
	}

	@Override
	public void render(FieldContext renderer) {

	}

	public StyledText getContent() {
		return content;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visitContent(this);
	}

}
