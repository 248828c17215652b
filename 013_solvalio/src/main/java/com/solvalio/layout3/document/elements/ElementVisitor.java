/*
 * Double-dispatch target with one method per element type; each element class here calls exactly
 * its own method from accept. Only the line break, symbol, tab and instruction visits may throw
 * WordException.
 */
package com.solvalio.layout3.document.elements;

import com.solvalio.word.WordException;

public interface ElementVisitor {

	void visitNote(NoteElement element);

	void visitLineBreak(LineBreakElement element) throws WordException;

	void visitText(TextElement element);

	void visitRendererElement(RendererElement element);

	void visitContent(ContentElement element);

	void visitSymbol(SymbolElement element) throws WordException;

	void visitTab(TabElement element) throws WordException;

	void visitInstruction(InstructionElement element) throws WordException;

	void visitEmpty(EmptyElement element);

	void visitEnd(EndElement element);

}
