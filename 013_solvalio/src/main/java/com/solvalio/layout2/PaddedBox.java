/*
 * Puts a decoration of fixed width before a block layout: the inner layout is offset by that
 * width, narrowed by it and painted shifted by it. Without a decoration the width is 0, so the box
 * only wraps the inner layout.
 */
package com.solvalio.layout2;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.inline.elements.Decoration;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;

public class PaddedBox extends WrappedBox {

    private Decoration content;
    private final float width;

    public PaddedBox(Decoration content, BlockLayout inner){
        super(inner);
        this.width = content.getWidth();
        this.content = content;
    }

    public PaddedBox(BlockLayout inner){
        super(inner);
        this.width = 0;
    }
    public PaddedBox(){
        this(null);
    }

    @Override
    public float getLeftOffset(){
        return width + inner.getLeftMargin();
    }

    @Override
    public float getContentWidth(){
        return  width + inner.getInnerWidth();
    }

    /**
     * Adds one run spanning the decoration's width, and only when a font exists and the width is
     * positive.
     */
    @Override
    public RunList getRuns(){
        RunList runs = new RunList();
        if(content != null){
            Caption f = content.getFont();
            if(f != null && width > 0)
                runs.appendRun(width, f);
        }
        return runs;
    }

    private void paintContent(Graphics2D g2d, float ty, float ty1) throws BoxException{
        if(content != null)
            content.paint(width, g2d, ty, ty1);
    }

    @Override
    public float getOverhang(){
        return 0;
    }

    /**
     * The decoration's width is taken out of what the inner line may use. For example, 200 with a
     * 15-wide decoration leaves 185.
     */
    @Override
    public void setAvailableWidth(float width){
        inner.setLineWidth(width - this.width);
    }

    @Override
    public void accept(LayoutVisitor visitor) throws WordException{
        if(content != null)
            content.accept(visitor);
        inner.accept(visitor);
        visitor.visit(this);
    }

    /**
     * The decoration is painted first at the unshifted origin. The inner layout is then drawn
     * shifted by the width, and the translation is undone afterwards.
     */
    @Override
    public void paint(Graphics2D g2d) throws BoxException, WordException{
        float ty = getAscent();
        float ty1 = getDescent2();
        paintContent(g2d, ty, ty1);

        float tx = width;
        g2d.translate(tx, 0);
        inner.paint(g2d);
        g2d.translate(-tx, 0);
    }

    @Override
    public boolean isKeepTogether() {
        return false;
    }

}
