package com.solvalio.jpeg2000;

/**
 * Information about a codestream segment
 */
public class SegmentInfo
{
    /** Segment index */
    int index;

    /** Byte offset in stream */
    int offset;

    /** Segment length */
    int length;

    /** Segment flags */
    int flags;

    /** Segment marker type */
    int marker;
}
