package com.solvalio.pdf.ui;

/**
 * The tree of the steps an action sequence can use, grouped by kind; expandAll opens every group.
 */
public class ActionStepTree extends ExpandableTree {
}
