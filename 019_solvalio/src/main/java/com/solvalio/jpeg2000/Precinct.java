package com.solvalio.jpeg2000;

/**
 * A precinct of a subband: its area, its code-blocks and the two tag trees of the packet headers.
 */
public class Precinct {
	int x0, y0, x1, y1;
	int codeBlocksAcross;
	int codeBlocksDown;
	/** Code-blocks of the encoder. */
	CodeBlock[] codeBlocks;
	/** Code-blocks of the decoder. */
	CodeBlockBuffer[] bufferBlocks;
	int count;
	TagTreeData inclusionTree;
	TagTreeData zeroBitPlaneTree;
}
