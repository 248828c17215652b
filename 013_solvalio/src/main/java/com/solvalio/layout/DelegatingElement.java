/*
 * Wraps another Box2 and forwards position, size, margin, splitting, hit-testing, painting and
 * visiting calls to it, so a subclass overrides only what it changes. The superclass constructor
 * is seeded with the delegate's bounds and style at construction time. After that, the overridden
 * setters write only to the delegate, and the overridden getters read only from it.
 * TransformedElement builds on this by wrapping paint() alone.
 */
package com.solvalio.layout;

import com.solvalio.layout.font.TextAppender;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class DelegatingElement<T extends Box2> extends Box2 {
    /**
     * The wrapped box that receives every forwarded call. It is assigned once, in the constructor,
     * and nothing here reassigns it.
     */
    private T delegate;

    /**
     * The delegate must be non-null, because it is read for the super call before it is stored.
     * The style is taken from its field directly, not through a getter.
     */
    protected DelegatingElement(T delegate) {
        super(delegate.getLeft(), delegate.getRight(), delegate.getTop(), delegate.getBottom(),
                delegate.getInnerHeight(), delegate.getInnerWidth(), delegate.style);
        this.delegate = delegate;
    }

    /**
     * Gives callers the wrapped box itself, so changes made through it show through this wrapper
     * as well.
     */
    public T getDelegate() {
        return delegate;
    }

    /**
     * Setters pass straight to the delegate. A wrapper that is moved or resized therefore moves or
     * resizes the wrapped box too.
     */
    @Override
    public void setLeft(float left) {
        delegate.setLeft(left);
    }

    @Override
    public void setRight(float right) {
        delegate.setRight(right);
    }

    @Override
    public void setTop(float top) {
        delegate.setTop(top);
    }

    @Override
    public void setBottom(float bottom) {
        delegate.setBottom(bottom);
    }

    @Override
    public void setInnerWidth(float innerWidth) {
        delegate.setInnerWidth(innerWidth);
    }

    @Override
    public void setInnerHeight(float innerHeight) {
        delegate.setInnerHeight(innerHeight);
    }

    @Override
    public float getLeft() {
        return delegate.getLeft();
    }

    @Override
    public float getRight() {
        return delegate.getRight();
    }

    @Override
    public float getTop() {
        return delegate.getTop();
    }

    @Override
    public float getBottom() {
        return delegate.getBottom();
    }

    /**
     * Visibility and all derived sizes come from the delegate, so they follow any later change to
     * it.
     */
    @Override
    public boolean isHidden() {
        return delegate.isHidden();
    }

    @Override
    public float getWidth() {
        return delegate.getWidth();
    }

    @Override
    public float getHeight2() {
        return delegate.getHeight2();
    }

    @Override
    public float getInnerWidth() {
        return delegate.getInnerWidth();
    }

    @Override
    public float getInnerHeight() {
        return delegate.getInnerHeight();
    }

    @Override
    public float getSpareWidth() {
        return delegate.getSpareWidth();
    }

    @Override
    public float getSpareHeight() {
        return delegate.getSpareHeight();
    }

    /**
     * Page-breaking decisions, isBreakable() and canSplit(), are answered by the delegate alone.
     */
    @Override
    public boolean isBreakable() {
        return delegate.isBreakable();
    }

    @Override
    public FontRenderContext getFontRenderContext2() {
        return delegate.getFontRenderContext2();
    }

    /**
     * Overlap and containment tests against a TextAppender use the delegate's geometry.
     */
    @Override
    public boolean intersects(TextAppender r) {
        return delegate.intersects(r);
    }

    @Override
    public boolean encloses(TextAppender r) {
        return delegate.encloses(r);
    }

    @Override
    public boolean canSplit() {
        return delegate.canSplit();
    }

    @Override
    public float getMarginTop() {
        return delegate.getMarginTop();
    }

    @Override
    public float getMarginBottom() {
        return delegate.getMarginBottom();
    }

    @Override
    public float getMarginLeft() {
        return delegate.getMarginLeft();
    }

    @Override
    public float getMarginRight() {
        return delegate.getMarginRight();
    }

    @Override
    public float getSpacing() {
        return delegate.getSpacing();
    }

    @Override
    public float getPaddedLeft() {
        return delegate.getPaddedLeft();
    }

    @Override
    public float getPaddedRight() {
        return delegate.getPaddedRight();
    }

    @Override
    public float getInnerLeft() {
        return delegate.getInnerLeft();
    }

    @Override
    public float getTrailingGap() {
        return delegate.getTrailingGap();
    }

    @Override
    public float getOuterBottom() {
        return delegate.getOuterBottom();
    }

    @Override
    public float getBottomBound() {
        return delegate.getBottomBound();
    }

    @Override
    public float getBottomLimit() {
        return delegate.getBottomLimit();
    }

    /**
     * Returns whatever list the delegate returns, with no wrapping or copying here.
     */
    @Override
    public List<Rectangle2D> getAreas() {
        return delegate.getAreas();
    }

    @Override
    public List<Insets2> getSegments() {
        return delegate.getSegments();
    }

    @Override
    public boolean contains(TextAppender r) {
        return delegate.contains(r);
    }

    /**
     * Subclasses that change drawing override this method; TransformedElement wraps it in a
     * transform.
     */
    @Override
    public void paint(Graphics2D g2d) throws LayoutException, WordException {
        delegate.paint(g2d);
    }

    /**
     * This call is allowed because Box2 is in the same package, so its protected members are
     * reachable here.
     */
    @Override
    protected void paintBackground(Graphics2D g2d) throws LayoutException, WordException {
        delegate.paintBackground(g2d);
    }

    /**
     * Visiting is handed to the delegate's accept(). Which visit overload runs therefore depends
     * on the delegate's type, not on this wrapper's.
     */
    @Override
    public void accept(LayoutVisitor visitor) throws WordException {
        delegate.accept(visitor);
    }
}
