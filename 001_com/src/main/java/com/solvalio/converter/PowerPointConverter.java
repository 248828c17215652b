package com.solvalio.converter;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.formats.convert.FormatConverter;
import com.solvalio.formats.profile.FormatProfile;
import com.solvalio.keys.KeyValidator;
import com.solvalio.metadata.DocumentMetadata;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.OfficeConvertOptions;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.presentation.model.PresentationModel;
import com.solvalio.presentation.model.build.ModelBuilder;
import com.solvalio.presentation.reader.parse.PresentationReader;
import com.solvalio.presentation.render.PresentationRenderer;
import com.solvalio.setup.state.KeyStateApplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parses a presentation once in the constructor. The PDF is rendered on the first call that needs
 * it and reused by every later save or getter.
 */
public class PowerPointConverter {
    private LazyDocument lazyDocument = new LazyDocument();
    private PresentationRenderer source;

    private OfficeConvertOptions.PDF_Format resultFormat = OfficeConvertOptions.PDF_Format.PDF;
    private OfficeConvertOptions.PDF_Format targetFormat = OfficeConvertOptions.PDF_Format.PDF;

    /**
     * Static, so it is shared by every converter in the process. A document reads it only when it
     * is first created.
     */
    private static int ss2p=-1;

    /**
     * Initialize a Power Point Converter that reads the document from the given stream.
     * @param convertOptions The options to tailor the conversion process. Default options are used when null.
     * @throws PDFException if the stream cannot be parsed.
     */
    public PowerPointConverter(InputStream docStream, PowerPointConvertOptions convertOptions) throws PDFException {
        // Any failure, including a null stream, is rethrown as PDFException.
        try {
            //If no options were given, use the default options. 
            if( convertOptions == null ) {
                convertOptions = new PowerPointConvertOptions();
            }
            targetFormat = convertOptions.getPDFSaveFormat();

            PresentationModel dom = ModelBuilder.build(PresentationReader.read(docStream, new OptionsContext(convertOptions), convertOptions));

            source = new PresentationRenderer(dom);
        } catch( Exception e ) {
            throw new PDFException("failed to parse file stream.", e);
        }
    }

    /**
     * Saves the transformed Power Point to the given PDF File location
     */
    public void save(String pdfToFilePath) throws IOException, PDFException {
        lazyDocument.getOrCreate().saveToFile(pdfToFilePath);
    }

    /**
     * Saves the transformed Power Document to an Output Stream
     */
    public void saveToStream(OutputStream outputStream) throws IOException, PDFException {
        lazyDocument.getOrCreate().save(outputStream);
    }

    /**
     * Saves the transformed Power Point to the given PDF File with the specified encryption
     * @param securitySettings Encryption parameters.
     */
    public void saveEncrypted(String pdfDestination, PDFSecuritySettings securitySettings) throws PDFException, IOException {
        PdfDocumentReader targetDocument = lazyDocument.getOrCreate();
        // Security is set on the cached document, so it also applies to any later save from this
        // converter.
        targetDocument.setSecurity(securitySettings.getPermissionsPassword(), securitySettings.getOpenPassword(), securitySettings.getPermissions(), null, securitySettings.getEncryptType());

        //Save the document with specified encryption
        targetDocument.saveToFile(pdfDestination);
    }

    /**
     * Saves the transformed Power Document to an Output Stream with the specified encryption.
     * @param securitySettings Encryption parameters.
     */
    public void writeEncrypted(OutputStream outputStream, PDFSecuritySettings securitySettings) throws PDFException, IOException {
        PdfDocumentReader targetDocument = lazyDocument.getOrCreate();
        targetDocument.setSecurity(securitySettings.getPermissionsPassword(), securitySettings.getOpenPassword(), securitySettings.getPermissions(), null, securitySettings.getEncryptType());

        targetDocument.save(outputStream);
    }

    /**
     * A helpful getter method to give advanced users direct access to the underlying document, especially 
     * useful for transforming the document before calling the save method.
     * @return The current PDF Document in whatever transformation it's currently in.
     */
    public PdfDocumentReader getDocument() throws PDFException {
        // Changes made to this instance are what later save calls write, because they return the
        // same document.
        return lazyDocument.getOrCreate();
    }

    /**
     * Retrieve the number of pages in the PDF document.
     */
    public int getPageCount3() throws PDFException{
        return lazyDocument.getOrCreate().getPageCount();
    }

    public static boolean initialize(String s) {
        // The state is stored here and in WordToPdfConverter only when the key validates. On
        // false, the previous state is left unchanged.
        if( KeyValidator.isValid(s, (byte)48) ) {
            ss2p = KeyValidator.validState;
            WordToPdfConverter.setCachedKey(KeyValidator.validState);
            return true;
        }
        return false;
    }
    
    public static void setConversionState(int sss2p) {
    	// This only affects documents not yet created. An already rendered document keeps the
    	// state it was built with.
    	ss2p = sss2p;
    }

    public static boolean hasChanged() {
        // True whenever the stored state differs from KeyValidator.validState, for example after
        // setConversionState was given another value.
        return (ss2p != KeyValidator.validState);
    }

    private class LazyDocument {
        private PdfDocumentReader document;

        public PdfDocumentReader getOrCreate() throws PDFException {
            // Rendering happens only here, once per converter.
            if (document == null) {
                //Create an empty target pdf document. Will be used by the converter to convert the file.
                document = new PdfDocumentReader();
                
                // Must run before rendering so the document is built under the current state.
                KeyStateApplier.apply(document, ss2p);
                
                document.getDocumentInfo().setProducer("Example Toolkit " + ExcelDocument.getVersion());
                
                DocumentMetadata meta = source.getMetadata();
                // Without metadata, the document info keeps only the producer.
                if (meta != null) {
                    DocumentInfo info = document.getDocumentInfo();
                    
                    info.setAuthor(meta.getAuthor());
                    info.setTitle(meta.getTitle());
                    info.setSubject(meta.getSubject());
                    info.setKeywords(meta.getKeywords());
                }
                
                try {
                    source.render(document);
                } catch (Exception e) {
                    document = null;
                    // A PDFException is passed through unchanged, and anything else is wrapped.
                    if (e instanceof PDFException)
                        throw (PDFException)e;
                    throw new PDFException("Failed to convert Power Point document", e);
                }
                
                // Rendering always produces plain PDF, so the comparison in applyTargetFormat
                // starts from PDF.
                resultFormat = OfficeConvertOptions.PDF_Format.PDF;
                
                try {
                    applyTargetFormat();
                } catch (PDFException e) {
                    document = null;
                    throw e;
                }
            }

            return document;
        }
        
        private void applyTargetFormat() throws PDFException {
            // Do not proceed with conversion if no target format is set
            if (targetFormat == null || targetFormat == OfficeConvertOptions.PDF_Format.PDF)
                return;
            
            // This skips a second conversion when the document already has the target format.
            if (targetFormat == resultFormat)
                return;
            
            FormatProfile format;
            format = targetFormat.getNewInstance();
            
            try {
                // resultFormat changes only on success. A failed result and a thrown exception
                // both surface as PDFException.
                if (FormatConverter.convert(document, format, null).isSuccess()) {
                    resultFormat = targetFormat;
                } else {
                    throw new PDFException("Failed to convert document to " + targetFormat.getName());
                }
            } catch (IOException | PDFException ex) {
                throw new PDFException("Failed to convert document to " + targetFormat.getName(), ex);
            }
        }
    }
}
