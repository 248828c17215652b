package com.solvalio.layout.render.content;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.layout.render.content.item.ContentNode;

import java.awt.Image;
import java.util.List;

/**
 * An inline picture: the decoded image, its size in points, its link and the items attached to it.
 */
public interface ImageSource extends Renderable, ContentNode
{
    Image getImage();

    float getWidth();

    float getHeight();

    LinkInfo getLink();

    void addItems(List<? extends SectionItem> items);

    List<SectionItem> getItems();
}
