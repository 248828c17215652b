/*
 * Resumable content laid out chunk by chunk into a column of type P; S is the implementing type,
 * so copy2 returns it exactly, and layoutChunk yields an L box or a LayoutBlock.
 */
package com.solvalio.bb.flow;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.core.FlowException;
import com.solvalio.pdf.PDFException;

public interface Breakable<P extends ContainerBox, L extends Box2, S extends Breakable<P, L, S>> extends Resumable {

	public S copy2();

	public Either<? extends L, LayoutBlock> layoutChunk(final P column) throws LayoutException, FlowException, PDFException;
}
