/*
 * Base for wrappers around another shape node; only getShapeId is forwarded, and the other methods
 * are left to subclasses.
 */
package com.solvalio.word.shape;

public abstract class ShapeWrapper implements ShapeNode {

	private ShapeNode delegate;

	protected ShapeWrapper(ShapeNode delegate){
		this.delegate = delegate;
	}
	
	@Override
	public int getShapeId() {
		return delegate.getShapeId();
	}
}
