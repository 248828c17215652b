package com.solvalio.word.shape;

import java.util.List;

/**
 * A shape that holds other shapes: nested groups or plain shapes.
 */
public interface ShapeGroup extends ShapeNode {
	List<? extends ShapeNode> getChildren();
}
