/*
 * A Swing text View that takes no space and draws nothing. Its preferred span is 0 on both axes,
 * every point maps to model offset 0, and any position maps back to the allocation it was given.
 * It has no container and keeps only the ViewFactory it was built with.
 */
package com.solvalio.metadata;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class EmptyView extends View {

    ViewFactory viewFactory;

    public EmptyView(Element el, ViewFactory viewFactory) {
        super(el);
        this.viewFactory = viewFactory;
    }

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    @Override
    public Container getContainer() {
        return null;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
    }

    @Override
    public float getPreferredSpan(int axis) {
        return 0;
    }

    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        return 0;
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        return a;
    }
}
