/*
 * Rewrites the colors of page content ops into one destination color space, or into one fixed
 * color, appending every visited op to the output list whether or not it was changed. Text, vector
 * and shading work only runs for the content types enabled in contentTypes; an optional target RGB
 * with a tolerance limits which colors are touched, and turns off image and shading work. Text and
 * vector colors go through convertColor, which caches each source color space name it rewrites so
 * later colors with that name reuse the same registered space. Images are converted once per
 * reference through the shared imageByRef map, either by rebuilding an indexed lookup table or by
 * re-encoding the pixels as JPEG. Forms get a child remapper on the form's own resources, and
 * their rebuilt ops replace the form content; shadings are rasterized into JPEG 2000 image ops.
 */
package com.solvalio.eb.colorremap;

import com.solvalio.contentedit.ObjectAllocator;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.contentedit.ops.ColorVisitable;
import com.solvalio.contentedit.ops.FormOp;
import com.solvalio.contentedit.ops.ImageOp;
import com.solvalio.contentedit.ops.LicenseKey;
import com.solvalio.contentedit.ops.LicenseManager;
import com.solvalio.contentedit.ops.RegistrationResult;
import com.solvalio.contentedit.ops.ShadingOp;
import com.solvalio.contentedit.ops.TextOp;
import com.solvalio.contentedit.ops.writer.ContentBuilder;
import com.solvalio.contentedit.ops.writer.ImageXObjectOp;
import com.solvalio.contentedit.pagecontext.ImageEncoder;
import com.solvalio.render.colorspace.IndexedColorSpace;
import com.solvalio.render.colorspace.PatternColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.colorspace.SpecialColorSpace;
import com.solvalio.render.shading.ShadingPaint;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.decode.DecodeException;
import com.solvalio.pdf.image.PdfPageSource;
import com.solvalio.pdf.content.graphics.XObjectInvocation;
import com.solvalio.pdf.content.graphics.PaintMode;
import com.solvalio.pdf.content.graphics.Shading;
import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdf.content.graphics.state.PdfColor;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.document.standardfonts.XObjectFactory;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A visitor which remaps the colors of text, images, vector graphics, forms and shadings to a destination color
 * space.
 */
public class ColorSpaceRemapper implements ColorOpVisitor {
    /**
     * Destination space; its Java color space is the target of every CIEXYZ and ColorConvertOp
     * conversion below.
     */
    private PdfColorSpace colorSpace;
    // reference to the destination color space
    private PdfContentStream colorSpaceRef;
    /**
     * Resources that receive the registered color space and image names; a child remapper for a
     * form uses the form's resources instead.
     */
    private PageResources resources;
    /**
     * Shared with child remappers, so an image reference is converted at most once across the page
     * and all of its nested forms.
     */
    private Map<PdfContentStream, PdfPageSource> imageByRef;
    private XObjectFactory xobjectFactory;
    private PdfDocumentReader document;
    /**
     * Source color space resource name to the name registered for its replacement; each remapper
     * instance, including each form child, starts with an empty map.
     */
    private Map<String, String> nameToRefMap = new HashMap<>();
    /**
     * Registered replacement name to its color space, read together with nameToRefMap when a name
     * is seen again.
     */
    private Map<String, PdfColorSpace> colorSpaceByName = new HashMap<>();
    /**
     * Selects which visit methods change anything; ops of other kinds are still passed to output.
     */
    private Set<RegistrationResult> contentTypes;
    /**
     * Receives ops in visit order; visitForm hands a child its own list and rebuilds the form from
     * it.
     */
    private List<LicenseKey> output;
    /**
     * When set, every converted text or vector color takes these components, whatever its source
     * space.
     */
    private float[] fixedColor;
    /**
     * Also acts as a switch: when non-null, visitImage and visitShading leave their ops unchanged.
     */
    private float[] targetRgb;
    private float tolerance;

    /**
     * Create a new colorspaceremapper
     *
     * @param colorSpace
     *            destination colourspace.
     * @param fixedColor
     *            null if using destination colorspace, otherwise every remapped colour gets these components.
     * @param colorSpaceRef
     *            reference to the destination colourspace.
     * @param resources
     *            underlying resources for which remapping is required.
     * @param imageByRef
     *            a map of all images that have been remapped.
     * @param xobjectFactory
     *            the xobject factory for the document.
     * @param document
     *            the document to which the remapping applies
     * @param contentTypes
     *            the kinds of content that should be remapped.
     * @param output
     *            the list that receives the visited ops.
     * @param targetRgb
     *            the target specific colour to make conversion for. If specified, no image content will be converted.
     * @param tolerance
     *            the range, in each RGB-component, in which the target colour applies.
     */
    public ColorSpaceRemapper(PdfColorSpace colorSpace, float[] fixedColor, PdfContentStream colorSpaceRef,
            PageResources resources, Map<PdfContentStream, PdfPageSource> imageByRef, XObjectFactory xobjectFactory,
            PdfDocumentReader document, Set<RegistrationResult> contentTypes, List<LicenseKey> output,
            float[] targetRgb, float tolerance) {
        // Maps, sets and lists are kept by reference, so entries added here are visible to the
        // caller that passed them.
        this.colorSpace = colorSpace;
        this.fixedColor = fixedColor;
        this.colorSpaceRef = colorSpaceRef;
        this.resources = resources;
        this.imageByRef = imageByRef;
        this.xobjectFactory = xobjectFactory;
        this.document = document;
        this.contentTypes = contentTypes;
        this.output = output;
        this.targetRgb = targetRgb;
        this.tolerance = tolerance;
    }

    /**
     * Converts the specified PdfColor and component values
     * 
     * @param colorValue
     *            input colour
     * @param components
     *            input colour components
     * @return converted colour, or null if it can't be converted
     */
    private ConvertedColor convertColor(PdfColor colorValue, float[] components) throws PDFException {
        // Fixed-color mode skips the name cache and the tolerance-free conversion: the destination
        // reference is registered on each call and the fixed components are returned as they are.
        if (fixedColor != null) {
            String refName = resources.registerColorSpace(colorSpaceRef);
            return new ConvertedColor(new PdfColor(colorSpace, new PdfName(refName)), fixedColor);
        }

        // A name already rewritten earlier by this instance is mapped to the same registered space
        // instead of registering a new one.
        PdfObject colorObj = colorValue.colorSpaceName;
        if (colorObj instanceof PdfName) {
            String name = ((PdfName) colorObj).getName();
            // look up this color space in the name mapping and create a new color with the mapped name
            String mappedName = nameToRefMap.get(name);
            if (mappedName != null) {
                PdfColorSpace mappedSpace = colorSpaceByName.get(mappedName);
                // indexed components are kept; anything else is converted through CIEXYZ
                if (!(colorValue.colorSpace instanceof IndexedColorSpace)) {
                    // Non-indexed components go source space, then CIEXYZ, then the mapped space;
                    // indexed components are palette positions and stay valid because the rebuilt
                    // palette keeps the order.
                    float[] xyz = colorValue.colorSpace.toCIEXYZ(components);
                    components = mappedSpace.getColorSpace().fromCIEXYZ(xyz);
                }
                return new ConvertedColor(new PdfColor(mappedSpace, new PdfName(mappedName)), components);
            }
        }

        // Among pattern and special spaces only indexed ones are rebuilt; any other returns null,
        // and every caller then leaves that color untouched.
        if (colorValue.colorSpace instanceof PatternColorSpace
                || colorValue.colorSpace instanceof SpecialColorSpace) {
            // make an indexed colour space
            if (colorValue.colorSpace instanceof IndexedColorSpace) {
                // The new indexed space keeps the palette size and order, so the original index
                // components are returned unchanged.
                PdfArray array = buildIndexedSpace((IndexedColorSpace) colorValue.colorSpace);
                PdfContentStream key = array.getReference();
                String refName = resources.registerColorSpace(key);
                PdfColorSpace indexedSpace = xobjectFactory.createColorSpace(array, resources);
                if (colorObj instanceof PdfName) {
                    // register the name for later lookups
                    String name = ((PdfName) colorObj).getName();
                    nameToRefMap.put(name, refName);
                    colorSpaceByName.put(refName, indexedSpace);
                }
                return new ConvertedColor(new PdfColor(indexedSpace, new PdfName(refName)), components);
            } else {
                return null;
            }
        } else {
            // Ordinary spaces are converted component-wise through CIEXYZ into the destination
            // space.
            float[] baseValues = colorValue.colorSpace.toCIEXYZ(components);
            float[] converted = colorSpace.getColorSpace().fromCIEXYZ(baseValues);

            // convert the components directly into the destination color space
            String refName = resources.registerColorSpace(colorSpaceRef);
            // if we have a named color space, that name should be placed in two maps
            if (colorObj instanceof PdfName) {
                String name = ((PdfName) colorObj).getName();
                nameToRefMap.put(name, refName);
                colorSpaceByName.put(refName, colorSpace);
            }
            return new ConvertedColor(new PdfColor(colorSpace, new PdfName(refName)), converted);
        }
    }

    /**
     * Builds [/Indexed destination hival lookup] as a document object. The entry count is the
     * source lookup length over the base component count, so 768 bytes over an RGB base give 256
     * entries and hival 255; with a four-component destination the new lookup holds 1024 bytes,
     * each component scaled by 255 and rounded.
     */
    private PdfArray buildIndexedSpace(IndexedColorSpace indexed) throws PDFException {
        PdfArray array = new PdfArray();
        ObjectAllocator.forDocument(document).add(array);
        array.add(new PdfName("Indexed"));
        array.add(colorSpaceRef);
        PdfColorSpace baseSpace = indexed.getBase();
        int count = indexed.getLookup().length / baseSpace.getNumComponents();
        array.add(new PdfNumber(count - 1));
        int baseComponents = colorSpace.getNumComponents();
        byte[] lookup = new byte[count * baseComponents];
        for (int i = 0; i < count; i++) {
            float[] values = colorSpace.getColorSpace().fromCIEXYZ(indexed.toCIEXYZ(new float[] { i }));
            for (int j = 0; j < baseComponents; j++) {
                lookup[i * baseComponents + j] = (byte) Math.round(values[j] * 255f);
            }
        }
        PdfStream lookupStream = new PdfStream();
        lookupStream.setData(lookup);
        array.addIndirect(lookupStream);
        return array;
    }

    @Override
    public void visitText(TextOp text) throws PDFException {
        // Added before any check, so the op stays in the output even when its colors are kept;
        // changes are made on the op itself.
        output.add(text);
        if (!contentTypes.contains(RegistrationResult.Text)) {
            return;
        }
        // Fill and stroke are checked and converted separately; a null conversion keeps that color
        // as it was.
        if (text.hasFillColor()) {
            PdfColor colorValue = text.getFillColor();
            float[] components = text.getFillComponents();
            if (isInTolerance(components, colorValue)) {
                ConvertedColor converted = convertColor(colorValue, components);
                if (converted != null) {
                    text.setFillColor(converted.colour, converted.components);
                }
            }
        }
        if (text.hasStrokeColor()) {
            PdfColor colorValue = text.getStrokeColor();
            float[] components = text.getStrokeComponents();
            if (isInTolerance(components, colorValue)) {
                ConvertedColor converted = convertColor(colorValue, components);
                if (converted != null) {
                    text.setStrokeColor(converted.colour, converted.components);
                }
            }
        }

    }

    /**
     * Checks if the specified color model component values are within the required tolerance
     * 
     * @param components
     *            component values
     * @param colorValue
     *            color model
     * @return true if conversion is required, false otherwise
     */
    private boolean isInTolerance(float[] components, PdfColor colorValue) {
        // The filter only applies when a target is set and tolerance lies in [0, 1); otherwise
        // every color qualifies. With target (1, 0, 0) and tolerance 0.1, RGB (240, 10, 10) gives
        // 0.941, 0.039, 0.039 and passes, but green 30 gives 0.118 and fails.
        if (targetRgb != null && tolerance < 1 && tolerance >= 0) {

            // The packed RGB int is read by Color(int), which ignores the alpha bits, then each
            // channel is scaled to 0..1 for comparison with targetRgb.
            int rgb = colorValue.colorSpace.toRGB(components);
            Color color = new Color(rgb);
            float red = color.getRed() / 255f;
            float green = color.getGreen() / 255f;
            float blue = color.getBlue() / 255f;

            if (Math.abs(red - targetRgb[0]) > tolerance) {
                return false;
            }
            if (Math.abs(green - targetRgb[1]) > tolerance) {
                return false;
            }
            if (Math.abs(blue - targetRgb[2]) > tolerance) {
                return false;
            }
        }

        return true;
    }

    /**
     * Pairs the new color space reference with the components that belong to it, since both
     * setters need the two together.
     */
    private static class ConvertedColor {
        public final PdfColor colour;
        public final float[] components;

        public ConvertedColor(PdfColor colour, float[] components) {
            this.colour = colour;
            this.components = components;
        }
    }

    /**
     * Compares the underlying Java color spaces with equals, not the PDF-level objects.
     */
    private boolean sameColorSpace(PdfColorSpace space1, PdfColorSpace space2) throws PDFException {
        return space1.getColorSpace().equals(space2.getColorSpace());
    }

    @Override
    public void visitImage(ImageOp image) throws PDFException {
        // Output is appended first, so the op is kept even when no conversion happens.
        output.add(image);
        if (!contentTypes.contains(RegistrationResult.Images)) {
            return;
        }
        if (targetRgb != null) {
            return;
        }
        XObjectInvocation xobj = image.getXObject();
        PdfPageSource source = xobj.getImage();
        PdfContentStream key = source.getReference();
        // Images without a reference are skipped; the reference is recorded before converting, so
        // later uses of the same image are not processed again.
        if (key != null && imageByRef.get(key) == null) {

            imageByRef.put(key, source);

            PdfColorSpace space = source.getColorSpace();

            // An indexed image whose base already matches the destination is left untouched, as is
            // its pixel data.
            if (space instanceof IndexedColorSpace) {
                // indexed color space; do our mapping on the color space
                if (!sameColorSpace(((IndexedColorSpace) space).getBase(), colorSpace)) {

                    // Source lookup bytes are read as 0..1 per base component and converted per
                    // entry. For example, an RGB base with 6 bytes gives 2 entries and hival 1,
                    // and a four-component destination then needs an 8-byte table.
                    IndexedColorSpace indexed = (IndexedColorSpace) space;
                    PdfArray array = new PdfArray();
                    array.add(new PdfName("Indexed"));
                    array.add(colorSpaceRef);
                    PdfColorSpace indexedBase = indexed.getBase();
                    int baseCount = indexedBase.getNumComponents();
                    byte[] indexedBytes = indexed.getLookup();
                    int count = indexedBytes.length / baseCount;
                    array.add(new PdfNumber(count - 1));
                    // build the lookup table in the destination color space
                    int targetComponents = colorSpace.getNumComponents();
                    byte[] lookup = new byte[count * targetComponents];
                    float[] baseValues = new float[baseCount];
                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < baseCount; j++) {
                            baseValues[j] = (indexedBytes[i * baseCount + j] & 0xFF) / 255f;
                        }
                        float[] values = colorSpace.getColorSpace().fromCIEXYZ(indexedBase.toCIEXYZ(baseValues));
                        for (int j = 0; j < targetComponents; j++) {
                            lookup[i * targetComponents + j] = (byte) Math.round(values[j] * 255f);
                        }
                    }
                    PdfStream lookupStream = new PdfStream();
                    lookupStream.setData(lookup);
                    array.addIndirect(lookupStream);
                    // Only the ColorSpace entry of the image dictionary is replaced; the pixel
                    // indices stay valid because the palette order is kept.
                    xobj.getImage().getDictionary().set("ColorSpace", array);
                    return;
                }
            } else {
                // re-encode the image in the destination color space and replace the referenced object
                try {
                    source.getColorSpace();
                    // The replacement is an 8-bit image in the destination space with the source
                    // size; a Mask entry is copied in preference to SMask, so at most one of them
                    // is carried over.
                    PdfStream dict = new PdfStream();
                    dict.put("Type", new PdfName("XObject"));
                    dict.put("Subtype", new PdfName("Image"));
                    dict.put("ColorSpace", colorSpaceRef);
                    dict.put("Width", new PdfNumber(source.getWidth()));
                    dict.put("Height", new PdfNumber(source.getHeight()));
                    dict.put("BitsPerComponent", new PdfNumber(8));
                    PdfStream sourceDict = source.getDictionary();
                    if (sourceDict.get("Mask") != null) {
                        dict.put("Mask", sourceDict.getRaw("Mask"));
                    } else if (sourceDict.get("SMask") != null) {
                        dict.put("SMask", sourceDict.getRaw("SMask"));
                    }
                    // JPEG data is encoded in the destination space, and setObject on the
                    // reference swaps the object itself, so every use of that reference sees the
                    // new image.
                    dict.setEncodedData(ImageEncoder.toJpeg(source, colorSpace.getColorSpace()), "DCTDecode");
                    key.setObject(dict);
                } catch (IOException | DecodeException e) {
                    // Read and decode failures are rethrown as PDFException, so a failed image
                    // stops the visit.
                    throw new PDFException("Failed to convert image's color space", e);
                }
            }
        }
    }

    @Override
    public void visitVector(LicenseManager vector) throws PDFException {
        // modify this vector to have the right colours
        if (contentTypes.contains(RegistrationResult.VectorGraphics)) {
            // The paint mode decides whether fill, stroke or both are candidates; the op is
            // appended only after any change.
            PaintMode model = vector.getPaintMode();
            if (model.isFill()) {
                PdfColor colorValue = vector.getFillColor();
                float[] components = vector.getFillComponents();
                if (isInTolerance(components, colorValue)) {
                    ConvertedColor converted = convertColor(colorValue, components);
                    if (converted != null) {
                        vector.setFillColor(converted.colour, converted.components);
                    }
                }
            }
            if (model.isStroke()) {
                PdfColor colorValue = vector.getStrokeColor();
                float[] components = vector.getStrokeComponents();
                if (isInTolerance(components, colorValue)) {
                    ConvertedColor converted = convertColor(colorValue, components);
                    if (converted != null) {
                        vector.setStrokeColor(converted.colour, converted.components);
                    }
                }
            }
        }
        output.add(vector);
    }

    /**
     * The child remapper shares the settings and imageByRef but uses the form's resources and a
     * fresh list, so its name caches start empty for the form.
     */
    @Override
    public void visitForm(FormOp form) throws PDFException {
        // make a ColorSpaceRemapper for the form contents
        List list = new ArrayList();

        List children = form.getOps();
        PageResources res = form.getContent().getResources();
        ColorSpaceRemapper child = new ColorSpaceRemapper(colorSpace, fixedColor, colorSpaceRef, res, imageByRef,
                xobjectFactory, document, contentTypes, list, targetRgb, tolerance);
        // process all of our children with this remapper
        for (Object item : children) {
            // Ops that cannot accept a visitor pass through unchanged and keep their place in the
            // list.
            if (item instanceof ColorVisitable) {
                ((ColorVisitable) item).accept(child);
            } else {
                list.add(item);
            }
        }
        GraphicsState layout = form.getState();
        // ContentBuilder turns the visited op list into the form's new ops, starting from the
        // form's graphics state; these replace the form content before the form itself is
        // appended.
        List result = new ContentBuilder(list, layout).build();

        // set the rebuilt ops on the form
        form.getContent().setOps(new Vector<>(result));
        form.getContent().update();
        output.add(form);
    }

    @Override
    public void visitShading(ShadingOp region) throws PDFException {
        // Shadings are left as they are unless vector graphics are selected and no target color is
        // set.
        if (!contentTypes.contains(RegistrationResult.VectorGraphics) || targetRgb != null) {
            output.add(region);
            return;
        }
        // The raster image replaces the shading op in the output, and its image name goes into
        // this remapper's resources.
        LicenseKey rasterized = rasterize(region, resources, xobjectFactory, document);
        output.add(rasterized);
    }

    private LicenseKey rasterize(ShadingOp node, PageResources res, XObjectFactory factory, PdfDocumentReader doc)
            throws PDFException {
        // The painted region starts as the op's area bounds and is cut to the shading's
        // transformed bounding box when one exists; an empty result returns the original op.
        Shading source = node.getShading();
        AffineTransform transform = node.getTransform();
        Rectangle bounds = node.getArea().getBounds();
        ShadingPaint model = source.getPaint();
        Rectangle2D clip = model.getBBox();
        if (clip != null) {
            Area area = new Area(transform.createTransformedShape(clip));
            area.intersect(new Area(bounds));
            bounds = area.getBounds();
        }
        if (bounds.width == 0 || bounds.height == 0) {
            return node;
        }
        try {
            // Pixels are rasterized in device space, converted into the destination's Java color
            // space, encoded as JPEG 2000 and stored as a new 8-bit image object registered in the
            // resources.
            BufferedImage image = model.rasterize(bounds, transform, transform.createInverse());
            ColorConvertOp op = new ColorConvertOp(image.getColorModel().getColorSpace(),
                    colorSpace.getColorSpace(), null);
            // create the new image
            BufferedImage converted = op.filter(image, null);
            // extract the bytes
            byte[] jpx = ImageEncoder.toJpeg2000(converted);
            PdfStream dict = new PdfStream();
            dict.put("Type", new PdfName("XObject"));
            dict.put("Subtype", new PdfName("Image"));
            dict.put("ColorSpace", colorSpaceRef);
            dict.put("Width", new PdfNumber(converted.getWidth()));
            dict.put("Height", new PdfNumber(converted.getHeight()));
            dict.put("BitsPerComponent", new PdfNumber(8));
            dict.setDataWithFilter(jpx, "JPXDecode");
            PdfContentStream ref = ObjectAllocator.forDocument(doc).add(dict);
            PdfPageSource stream = factory.createImage(dict, res);
            String refName = res.registerImage(ref);
            XObjectInvocation xobj = new XObjectInvocation(stream, null, refName, null);
            // Maps the image's unit square onto the bounds with a vertical flip: for bounds (10,
            // 20, 100, 50), unit point (0, 0) lands at (10, 70) and (1, 1) at (110, 20).
            AffineTransform translateInstance = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
            translateInstance.translate(0, bounds.getHeight());
            translateInstance.scale(bounds.getWidth(), -bounds.getHeight());
            // The state is copied, so the placement matrix replaces the ctm without changing the
            // shading op's own state.
            GraphicsState placement = node.getState().copy();
            placement.ctm = translateInstance;
            return new ImageXObjectOp(xobj, placement, res, factory);
        } catch (NoninvertibleTransformException | IOException e) {
            // A non-invertible transform or an encoding failure keeps the original shading op
            // rather than failing the visit.
            return node;
        }

    }
}
