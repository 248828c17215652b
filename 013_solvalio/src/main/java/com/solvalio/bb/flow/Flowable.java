/*
 * Content that can be measured and laid out piece by piece: layoutNext places the next part into a
 * container, giving a WrapBox on the left or a LayoutBlock on the right, and copy allows trial
 * layouts.
 */
package com.solvalio.bb.flow;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.core.FlowException;

public interface Flowable extends Resumable {
	
	public float measureNested(Flowable descendant);
	
	public float measureItem(ParagraphLayout para);

	public float measureFlow(TextFlow flow);

	public boolean isFragment();

	public float getSpacing();

	public float measureHeight(ContainerBox page) throws LayoutException, FlowException;

	public Flowable copy();
	
	public abstract Either<? extends WrapBox, LayoutBlock> layoutNext(final ContainerBox page) throws LayoutException, FlowException;
}
