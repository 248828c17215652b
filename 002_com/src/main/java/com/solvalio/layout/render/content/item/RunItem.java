package com.solvalio.layout.render.content.item;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;

import java.awt.font.TextAttribute;
import java.util.List;
import java.util.Map;

/**
 * A piece of text in one style, with its link and the annotations attached to it.
 */
public interface RunItem extends ContentNode
{
    String getText();

    Map<TextAttribute, Object> getAttributes();

    LinkInfo getLink();

    void addAnnotations(List<? extends SectionItem> annotations);

    List<SectionItem> getAnnotations();
}
