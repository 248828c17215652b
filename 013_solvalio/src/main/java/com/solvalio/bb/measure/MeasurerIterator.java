/*
 * Walks a list of Measurable items using one Measurer at a time. nextLine takes one result from
 * the current measurer and moves to the next item's measurer once the current one reports done,
 * and measureAll drains everything left. isDone is true once no measurer remains, so an empty list
 * is done from construction. clone yields an independent iterator at the same position, sharing
 * the list but copying the current measurer.
 */
package com.solvalio.bb.measure;

import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout.base.MeasureException;
import com.solvalio.layout.base.Measurable;
import com.solvalio.layout.base.items.MeasuredItem;
import com.solvalio.layout.base.items.measurers.Measurer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MeasurerIterator {
	/** The current measurer */
	private Measurer currentMeasurer;
	/**
	 * Records whether the last nextLine call finished its measurer; measureAll does not update it.
	 */
	private boolean measurerDone = true;
	private ListIterator<? extends Measurable> measurerIterator;
	private List<? extends Measurable> measurers;

	public MeasurerIterator(List<? extends Measurable> measurers) throws LayoutException, MeasureException {
		this.measurers = measurers;
		this.measurerIterator = this.measurers.listIterator();
		if (measurerIterator.hasNext())
			currentMeasurer = measurerIterator.next().getMeasurer();
	}
	
	public boolean isDone() {
		if (currentMeasurer == null)
			return true;
		return false;
	}
	
	public Either<? extends MeasuredItem, LayoutBlock> nextLine(BaseBox container) throws LayoutException, MeasureException {
		// Calling nextLine after the last measurer is exhausted throws IllegalStateException.
		if (isDone())
			throw new IllegalStateException("MeasurerIterator is done");
			
		Either<? extends MeasuredItem, LayoutBlock> lineItem = currentMeasurer.measureNext(container);
		
		if (currentMeasurer.isDone()) {
			measurerDone = true;
			if (measurerIterator.hasNext())
				currentMeasurer = measurerIterator.next().getMeasurer();
			else
				currentMeasurer = null;
		} else {
			measurerDone = false;
		}
		
		return lineItem;
	}
	
	private MeasurerIterator() {
	}

	@Override
	public MeasurerIterator clone() {
		MeasurerIterator cloned = new MeasurerIterator();
		cloned.measurers = measurers;
		cloned.measurerDone = measurerDone;
		// nextIndex already points past the current measurer's item, so the clone continues with
		// the same following items.
		cloned.measurerIterator = measurers.listIterator(measurerIterator.nextIndex());
		if (currentMeasurer != null) {
			cloned.currentMeasurer = currentMeasurer.copy();
		}
		return cloned;
	}
	
	public boolean wasLastDone() {
		return measurerDone;
	}

	public List<MeasuredItem> measureAll(BaseBox container) throws LayoutException, MeasureException {
		List<MeasuredItem> out = new ArrayList<>();
		
		while (!isDone()) {
			List<? extends MeasuredItem> visitors = currentMeasurer.measureAll(container);
			// A null batch is skipped, and the loop moves on only when the measurer reports done.
			if (visitors != null)
				out.addAll(visitors);
			
			if (currentMeasurer.isDone()) {
				if (measurerIterator.hasNext()) {
					currentMeasurer = measurerIterator.next().getMeasurer();
				} else {
					currentMeasurer = null;
				}
			}
			
		}
		return out;
	}
}
