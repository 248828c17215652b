package com.solvalio.layout;

import java.awt.geom.AffineTransform;

/**
 * A decorator that flips the contents of an element along the y-axis.
 */
public class FlippedElement<T extends Box2> extends TransformedElement<T> {

    public FlippedElement(T delegate) {
        super(delegate);
    }

    @Override
    protected AffineTransform computeTransform() {
        // Maps y to height - y. For example, with height 100, y = 0 goes to 100 and y = 100 goes
        // to 0.
        AffineTransform at = AffineTransform.getTranslateInstance(0, getHeight2());
        at.scale(1, -1);
        return at;
    }

}
