/*
 * Builds elements lazily by calling get() on each supplier in list order, and passes over elements
 * whose isComplete() is true. advance() returns the first unfinished element without moving past
 * it, so repeated calls return that same element until it reports complete. clone() shares the
 * supplier list but takes its own cursor and a copy() of the current element.
 */
package com.solvalio.layout;

import com.solvalio.bb.flow.Resumable;

import java.util.List;
import java.util.ListIterator;

/**
 * Iterates over the elements supplied by a list, skipping elements that are already complete.
 */
public class ElementIterator<T extends Resumable> {
    private List<? extends ThrowingSupplier<T>> elements;
    private ListIterator<? extends ThrowingSupplier<T>> iterator;
    private T current;

    /**
     * Eagerly builds the first element. With an empty list, current stays null and hasNext() is
     * false at once.
     */
    public ElementIterator(List<? extends ThrowingSupplier<T>> elements) throws LayoutException, com.solvalio.layout.core.FlowException {
        this.elements = elements;
        this.iterator = elements.listIterator();
        if (this.iterator.hasNext()) {
            this.current = this.iterator.next().get();
        }
    }

    public boolean hasNext() throws LayoutException, com.solvalio.layout.core.FlowException {
        advance();
        return this.current != null;
    }

    /**
     * Example with suppliers A (complete) and B (unfinished): A is skipped, B's get() runs, and B
     * is returned. If a supplier's get() returns null, the loop ends and iteration stops, even
     * when suppliers remain.
     */
    public T advance() throws LayoutException, com.solvalio.layout.core.FlowException {
        while (this.current != null) {
            if (!this.current.isComplete()) {
                return this.current;
            }
            if (iterator.hasNext()) {
                this.current = this.iterator.next().get();
            } else {
                this.current = null;
            }
        }
        return null;
    }

    @Override
    public ElementIterator<T> clone() {
        return new ElementIterator<T>(this);
    }

    /**
     * Starting at the original's nextIndex() places the new cursor just past the current element's
     * supplier, so that supplier's get() is not called a second time.
     */
    private ElementIterator(ElementIterator<T> original) {
        this.elements = original.elements;
        this.iterator = this.elements.listIterator(original.iterator.nextIndex());
        if (original.current != null) {
            this.current = (T)original.current.copy();
        }
    }
}
