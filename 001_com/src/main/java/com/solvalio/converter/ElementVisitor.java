/*
 * Declares one callback for each kind of element from the db model packages, so an implementation
 * can handle each kind in its own method. Nothing here sets the order of visits.
 */
package com.solvalio.converter;

import com.solvalio.db.annotations.AnnotationElement;
import com.solvalio.db.model.PageNode;
import com.solvalio.db.model.elements.ImageElement;
import com.solvalio.db.model.elements.OutlineElement;
import com.solvalio.db.model.elements.StreamElement;
import com.solvalio.db.model.elements.TextElement;

public interface ElementVisitor {
    void visitStream(StreamElement s);

    void visitAnnotation(AnnotationElement a);

    void visitImage(ImageElement i);

    void visitOutline(OutlineElement o);
    
    void visitPageNode(PageNode n);

    void visitText(TextElement t);
}
