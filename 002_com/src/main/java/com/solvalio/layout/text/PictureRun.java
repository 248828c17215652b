/*
 * Inline picture run that decodes the picture bytes with ImageIO and keeps its size as measures,
 * reported in points. One constructor reads the size from the drawing's shape transform extent in
 * EMUs, and the other takes width and height from the caller. In both, bytes that ImageIO cannot
 * decode raise IOException. Layout treats the picture as a single line through SingleLineSource,
 * and its link comes from the run style.
 */
package com.solvalio.layout.text;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.docx.paragraph.RunElement;
import com.solvalio.layout.measure.EmuMeasure;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.render.content.ImageSource;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.text.line.source.LineSource;
import com.solvalio.layout.text.line.source.SingleLineSource;

import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;

public class PictureRun implements ImageSource, ContentNode
{
    // Image data
    private Image image;
    
    // Picture size
    private Measure width = EmuMeasure.ZERO;
    
    /**
     * Both sizes stay zero when the shape has no transform or no extent.
     */
    private Measure height = EmuMeasure.ZERO;
    
    private RunElement style;

    /**
     * getItems returns this list itself, so callers see later additions and can change it.
     */
    private List<SectionItem> items = new ArrayList<SectionItem>();

    
    public PictureRun(CTPicture picture, XWPFPictureData img, RunElement style) throws IOException
    {
        this.style = style;

        try
        {
            image = ImageIO.read(new ByteArrayInputStream(img.getData()));

            // ImageIO.read returns null when no installed reader recognizes the format, so that
            // case becomes an IOException.
            if (image == null)
                {throw new IOException("img read failed");}

            CTShapeProperties shapeProps = picture.getSpPr();

            if (shapeProps.isSetXfrm())
            {
                CTTransform2D transform = shapeProps.getXfrm();

                if (transform.isSetExt())
                {
                    CTPositiveSize2D extent = transform.getExt();
                    // The extent cx and cy are EMUs: 914400 by 457200 gives 72 by 36 points.
                    long emuWidth = extent.getCx();
                    long emuHeight = extent.getCy();

                    width = new EmuMeasure(emuWidth);
                    height = new EmuMeasure(emuHeight);
                }
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    public PictureRun(Measure width, Measure height, XWPFPictureData img, RunElement style) throws IOException
    {
        this.style = style;

        try
        {
            image = ImageIO.read(new ByteArrayInputStream(img.getData()));

            if (image == null)
                {throw new IOException("img read failed");}

            this.width = width;
            this.height = height;
        }
        catch (IOException e)
        {
            throw e;
        }
    }
    
    public Image getImage()
    {
        return image;
    }
    
    public float getWidth()
    {
        // Width in points as a float, whichever Measure type was stored.
        return width.getPointsExact();
    }
    
    public float getHeight()
    {
        return height.getPointsExact();
    }

    @Override
    public LineSource createLineSource(FontRenderContext fontContext)
    {
        return new SingleLineSource(this);
    }

    public LinkInfo getLink()
    {
        // The link is read from the style at call time, so the style must be non-null here.
        return style.getTarget();
    }
    
    public void addItems(List<? extends SectionItem> annots)
    {
        items.addAll(annots);
    }

    public List<SectionItem> getItems()
    {
        return items;
    }

}
