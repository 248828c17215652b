/*
 * Paging block that also reports its width and whether it ends with a break.
 */
package com.solvalio.layout2;

public abstract class Block implements com.solvalio.paging.Block {

    public abstract boolean endsWithBreak();

    public abstract float getWidth();

}
