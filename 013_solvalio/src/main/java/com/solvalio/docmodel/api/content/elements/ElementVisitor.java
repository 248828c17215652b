package com.solvalio.docmodel.api.content.elements;

import com.solvalio.k.b.e.field.FieldException;
import com.solvalio.k.b.f.b.runs.SeparatorRun;
import com.solvalio.k.b.f.b.runs.SimpleRun;
import com.solvalio.k.b.f.b.runs.TextRun;

/**
 * Receives the elements of a paragraph's runs, one visit per element type.
 */
public interface ElementVisitor {

	public void visit(SimpleRun element) throws FieldException;

	public void visit(SeparatorRun element) throws FieldException;

	public void visit(TextRun element) throws FieldException;
}
