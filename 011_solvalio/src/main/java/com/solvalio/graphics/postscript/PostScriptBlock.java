package com.solvalio.graphics.postscript;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A brace-delimited part of a PostScript calculator program (FunctionType 4): operands and
 * operators run in order on an operand stack. A nested block is an operand of if or ifelse.
 */
public class PostScriptBlock {

	private PostScriptBlock parent;
	private List<Object> items = new ArrayList<Object>();

	public PostScriptBlock(PostScriptBlock parent) {
		this.parent = parent;
	}

	public PostScriptBlock getParent() {
		return parent;
	}

	/**
	 * @param item a PostScriptValue or a PostScriptOperator
	 */
	public void add(Object item) {
		items.add(item);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(Stack stack) throws PDFException {
		for (Object item : items) {
			if (item instanceof PostScriptOperator) {
				((PostScriptOperator) item).execute(stack);
			} else {
				stack.push(((PostScriptValue) item).getValue());
			}
		}
	}
}
