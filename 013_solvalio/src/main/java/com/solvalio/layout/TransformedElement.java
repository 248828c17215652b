/*
 * Paints its delegate under an extra transform from computeTransform() and then restores the
 * previous Graphics2D transform. Layout geometry still comes from the delegate, unchanged.
 */
package com.solvalio.layout;

import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public abstract class TransformedElement<T extends Box2> extends DelegatingElement<T> {
    public TransformedElement(T delegate) {
        super(delegate);
    }

    protected abstract AffineTransform computeTransform();

    @Override
    public void paint(Graphics2D g2d) throws LayoutException, WordException {
        AffineTransform old = g2d.getTransform();
        // The transform is computed on each paint and composed onto the current one, so it
        // reflects the element's size at paint time.
        g2d.transform(computeTransform());
        super.paint(g2d);
        g2d.setTransform(old);
    }

}
