package com.solvalio.jpeg2000;

/**
 * A tag tree: a grid of leaves and the nodes above them, leaves first, level by level.
 */
public class TagTreeData {
	int width;
	int height;
	int numNodes;
	TagTreeNode[] nodes;
}
