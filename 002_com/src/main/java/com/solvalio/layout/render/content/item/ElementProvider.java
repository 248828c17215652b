package com.solvalio.layout.render.content.item;

import com.solvalio.layout.attr.LinkInfo;

/**
 * A token that supplies the link of its run.
 */
public interface ElementProvider extends ContentNode
{
    LinkInfo getLink();
}
