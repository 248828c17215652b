package com.solvalio.jpeg2000;

/**
 * A node of a tag tree: its value, the lowest value it may still have, and whether the value is
 * known.
 */
class TagTreeNode {
	TagTreeNode parent;
	int value;
	int low;
	int known;
}
