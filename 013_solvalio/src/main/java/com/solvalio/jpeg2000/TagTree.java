/*
 * Builds and codes tag trees for packet headers, which are quadtrees over a width by height grid
 * of leaves. The nodes sit in one array: the leaves row by row, then each coarser level, with the
 * single root last. buildTree allocates and links the nodes, updateTree relinks an existing tree
 * for new dimensions, and both end by calling resetNodes. Leaf values are set through
 * propagateMin. encodeNode and decodeNode walk from the root down to a leaf, and the low and known
 * fields they leave in shared ancestors stay set between calls, so bits already coded for those
 * ancestors are not repeated.
 */
package com.solvalio.jpeg2000;

/**
 * Tag tree operations for packet headers
 */
public class TagTree
    {
        /**
         * Build a tag tree
         */
        static TagTreeData buildTree( int width, int height ) {
            // Level sizes are held in arrays of 32 entries, and each level halves the previous one
            // rounding up, so these arrays bound the depth of the tree.
            int[] levelWidths = new int[ 32 ];
            int[] levelHeights = new int[ 32 ];
            int nodeCount = 0;
            TagTreeData tree = null;

            tree = new TagTreeData();
            tree.width = width;
            tree.height = height;

            int level = 0;
            nodeCount = 0;
            levelWidths[ 0 ] = width;
            levelHeights[ 0 ] = height;
            tree.numNodes = 0;
            // Counts nodes level by level until a level holds one node. For 3 by 2 leaves the
            // levels are 3x2, 2x1 and 1x1, so numNodes is 9 and level ends at 3. A zero width or
            // height gives a first level of 0 nodes, the loop ends at once, and null is returned.
            do {
                nodeCount = levelWidths[ level ] * levelHeights[ level ];
                levelWidths[ level + 1 ] = (int) ( ( levelWidths[ level ] + 1 ) / 2 );
                levelHeights[ level + 1 ] = (int) ( ( levelHeights[ level ] + 1 ) / 2 );
                tree.numNodes += nodeCount;
                level++;
            } while ( nodeCount > 1 );

            if ( tree.numNodes == 0 ) {
                return null;
            }

            tree.nodes = new TagTreeNode[ tree.numNodes ];
            for ( int i = 0; i < tree.numNodes; i++ ) {
                tree.nodes[ i ] = new TagTreeNode();
            }

            // source1Pos is the parent being assigned and starts at the first node above the
            // leaves. source2Pos remembers where the current row of parents began.
            int source1Pos = tree.width * tree.height;
            int source2Pos = source1Pos;
            nodeCount = 0;
            for ( int n = 0; n < level - 1; n++ ) {
                for ( int k = 0; k < levelHeights[ n ]; k++ ) {
                    int x = levelWidths[ n ];
                    // Two neighbouring children in a row share one parent, and an odd last column
                    // gets a parent of its own.
                    while ( --x >= 0 ) {
                        tree.nodes[ nodeCount ].parent = tree.nodes[ source1Pos ];
                        nodeCount++;
                        if ( --x >= 0 ) {
                            tree.nodes[ nodeCount ].parent = tree.nodes[ source1Pos ];
                            nodeCount++;
                        }
                        source1Pos++;
                    }
                    // After an even row that is not the last of its level, source1Pos rewinds to
                    // the start of the parent row, so the next row maps onto the same parents.
                    // Otherwise the next row starts a new row of parents.
                    if ( ( k & 1 ) == 0 && k != levelHeights[ n ] - 1 ) {
                        source1Pos = source2Pos;
                        source2Pos += levelWidths[ n ];
                    } else {
                        source2Pos = source1Pos;
                    }
                }
            }
            // The loops stop below the top level, so nodeCount now indexes the last node, which is
            // the root.
            tree.nodes[ nodeCount ].parent = null;

            resetNodes( tree );
            return tree;
        }

        /**
         * Resize and reset an existing tag tree
         */
        static TagTreeData updateTree( TagTreeData tree, int width, int height ) {
            int[] levelWidths = new int[ 32 ];
            int[] levelHeights = new int[ 32 ];
            int level;

            if ( tree == null ) {
                return null;
            }

            // Nodes are relinked only when the dimensions change; with the same size, only their
            // values are reset.
            if ( tree.width != width || tree.height != height ) {
                tree.width = width;
                tree.height = height;

                level = 0;
                levelWidths[ 0 ] = width;
                levelHeights[ 0 ] = height;
                tree.numNodes = 0;
                int nodeCount;
                do {
                    nodeCount = levelWidths[ level ] * levelHeights[ level ];
                    levelWidths[ level + 1 ] = (int) ( ( levelWidths[ level ] + 1 ) / 2 );
                    levelHeights[ level + 1 ] = (int) ( ( levelHeights[ level ] + 1 ) / 2 );
                    tree.numNodes += nodeCount;
                    level++;
                } while ( nodeCount > 1 );

                if ( tree.numNodes == 0 ) {
                    reset( tree );
                    return null;
                }

                // The array only grows. Existing node objects are kept and only the extra slots
                // get new ones, so numNodes, not nodes.length, bounds the live nodes.
                if ( tree.numNodes > tree.nodes.length ) {
                    TagTreeNode[] newNodes = new TagTreeNode[ tree.numNodes ];
                    System.arraycopy( tree.nodes, 0, newNodes, 0, tree.nodes.length );

                    for ( int k = tree.nodes.length; k < tree.numNodes; k++ ) {
                        newNodes[ k ] = new TagTreeNode();
                    }
                    tree.nodes = newNodes;
                }

                nodeCount = 0;
                int source1Pos = tree.width * tree.height;
                int source2Pos = source1Pos;
                for ( int n = 0; n < level - 1; n++ ) {
                    for ( int k = 0; k < levelHeights[ n ]; k++ ) {
                        int x = levelWidths[ n ];
                        while ( --x >= 0 ) {
                            tree.nodes[ nodeCount ].parent = tree.nodes[ source1Pos ];
                            nodeCount++;
                            if ( --x >= 0 ) {
                                tree.nodes[ nodeCount ].parent = tree.nodes[ source1Pos ];
                                nodeCount++;
                            }
                            source1Pos++;
                        }
                        if ( ( k & 1 ) == 0 && k != levelHeights[ n ] - 1 ) {
                            source1Pos = source2Pos;
                            source2Pos += levelWidths[ n ];
                        } else {
                            source2Pos = source1Pos;
                        }
                    }
                }
                tree.nodes[ nodeCount ].parent = null;
            }

            resetNodes( tree );

            return tree;
        }

        static void reset( TagTreeData tree ) {
            return;
        }

        /**
         * Reset all nodes in a tag tree
         */
        static void resetNodes( TagTreeData tree ) {
            if ( tree == null ) {
                return;
            }

            // Every live node starts at value 999, so the first smaller leaf value that
            // propagateMin sets replaces it. low and known are cleared so coding starts from zero.
            int levelCount = tree.numNodes;
            for ( int i = 0; i < levelCount; i++ ) {
                tree.nodes[ i ].value = 999;
                tree.nodes[ i ].low = 0;
                tree.nodes[ i ].known = 0;
            }
        }

        /**
         * Set the value of a leaf in the tag tree
         */
        static void propagateMin( TagTreeData tree, int node, int value ) {
            TagTreeNode current = tree.nodes[ node ];
            // Walks up only while the ancestor's value is larger. When values are set only through
            // this method, an ancestor already at or below value means every node above it is too,
            // so the walk stops there. Setting leaves 5 and then 3 under one parent leaves the
            // parent at 3.
            while ( current != null && current.value > value ) {
                current.value = value;
                current = current.parent;
            }
        }

        /**
         * Encode a leaf node to threshold
         */
        static void encodeNode( BitIO bio, TagTreeData tree, int node, int threshold ) {
            // Stores the path from the leaf up to, but not including, the root in an array of 31,
            // then replays it from the root downward.
            TagTreeNode[] treePath = new TagTreeNode[ 31 ];
            int treePathLen = 0;
            TagTreeNode currentNode = tree.nodes[ node ];
            while ( currentNode.parent != null ) {
                treePath[ treePathLen++ ] = currentNode;
                currentNode = currentNode.parent;
            }

            int nodeValue = 0;

            for ( ; ; ) {
                // A node starts from the larger of its parent's result and its own stored low
                // bound, so bits already written for it are not written again.
                if ( nodeValue > currentNode.low ) {
                    currentNode.low = nodeValue;
                } else {
                    nodeValue = currentNode.low;
                }
                // Writes a 0 for each step while nodeValue is below the node's value, then a
                // single 1 when it reaches it. A node already marked known writes nothing more,
                // and output stops at threshold. Example: value 2, low 0 and threshold 5 write 0,
                // 0, 1.
                while ( nodeValue < threshold ) {
                    if ( nodeValue < currentNode.value ) {
                        bio.writeBits( 0, 1 );
                        nodeValue++;
                    } else if ( currentNode.known != 0 ) break; // path end
                    else {
                        bio.writeBits( 1, 1 );
                        currentNode.known = 1;
                        break;
                    }
                }
                currentNode.low = nodeValue;

                if ( treePathLen == 0 ) break; // path end
                treePathLen--;
                currentNode = treePath[ treePathLen ];
            } // for
        }

        /**
         * Decode a leaf node to threshold
         */
        static int decodeNode( BitIO bio, TagTreeData tree, int node, int threshold ) {
            TagTreeNode[] treePath = new TagTreeNode[ 31 ];
            int treePathLen = 0;
            TagTreeNode currentNode = tree.nodes[ node ];
            while ( currentNode.parent != null ) {
                treePath[ treePathLen++ ] = currentNode;
                currentNode = currentNode.parent;
            }

            int nodeValue = 0;

            for ( ; ; ) {
                if ( nodeValue > currentNode.low ) {
                    currentNode.low = nodeValue;
                } else {
                    nodeValue = currentNode.low;
                }
                // Mirrors encodeNode: each 0 bit raises nodeValue, and a 1 bit fixes the node's
                // value at the current nodeValue, which ends the loop.
                while ( nodeValue < threshold && nodeValue < currentNode.value ) {
                    if ( bio.readBits( 1 ) != 0 ) {
                        currentNode.value = nodeValue;
                    } else {
                        nodeValue++;
                    }
                }

                currentNode.low = nodeValue;

                if ( treePathLen == 0 ) break; // path end
                treePathLen--;
                currentNode = treePath[ treePathLen ];
            } // for

            // After the loop currentNode is the leaf, and 1 means its value is known to be below
            // threshold.
            return ( currentNode.value < threshold ) ? 1 : 0;
        }
    }
