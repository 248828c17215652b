/*
 * Visitor over layout boxes, with one overload per concrete box type. An accept method calls
 * visit(this), and Java picks the overload from the static type of this at compile time, so a
 * class without its own overload lands in visit(Box2). An implementation must therefore handle
 * every listed type, even when most methods are empty.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.BlockBox;
import com.solvalio.bb.layout3.LineBlock;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.layout2.CenteredBox;
import com.solvalio.layout2.FixedWidthBox;
import com.solvalio.layout.box.FlippedBox;
import com.solvalio.layout.box.GraphicBox;
import com.solvalio.layout2.PaddedBox;
import com.solvalio.layout.box.RotatedBox;
import com.solvalio.layout.box.inline.AnnotationBox;
import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.layout.box.inline.ImageBox;
import com.solvalio.layout.box.inline.MarkerBox;
import com.solvalio.layout.box.inline.ShapeBox;
import com.solvalio.layout.box.inline.SpacerBox;
import com.solvalio.layout.box.inline.TableBox;
import com.solvalio.layout.box.inline.TextRun;
import com.solvalio.bb.layout.TextWrapperBox;
import com.solvalio.bb.flow.Placeholder;
import com.solvalio.bb.layout2.LayoutItem;
import com.solvalio.bb.layout2.RowLayout;
import com.solvalio.word.WordException;

public interface LayoutVisitor {

	public void visit(Column column);

	/**
	 * Catch-all target: ContainerBox.accept and ContainerBox.Empty.accept reach this overload
	 * because their this is not one of the more specific types.
	 */
	public void visit(Box2 box);

	public void visit(ColumnBlock container);

	public void visit(TextColumn column);

	public void visit(TextBlock textBox);

	/**
	 * The only overload allowed to throw WordException, which is why accept methods declare it.
	 */
	public void visit(TextRun run) throws WordException;

	public void visit(SpacerBox spacer);

	public void visit(MarkerBox marker);

	public void visit(LineBox lineBox);

	public void visit(LineBlock lineBlock);

	public void visit(GraphicBox image);

	public void visit(TargetBox targetBox);

	public void visit(ShapeBox shape);

	public void visit(FixedWidthBox fixedBox);

	public void visit(ImageBox image);

	public void visit(AnnotationBox annotation);

	public void visit(PaddedBox paddedBox);

	public void visit(BlockBox page);

	public void visit(LayoutBlock pages);

	public void visit(RowLayout rows);

	public void visit(ColumnBox columns);

	public void visit(TableBox table);

	public void visit(FlippedBox flippedBox);

	public void visit(RotatedBox rotatedBox);

	public void visit(LayoutItem item);

	public void visit(TextWrapperBox textWrapper);

	public void visit(PageFlow pageFlow);

	public void visit(CenteredBox centeredBox);

	public void visit(Placeholder placeholder);

}
