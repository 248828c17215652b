/*
 * Provides Flate decoding for one PdfStream and caches the decoded bytes and their length. The
 * constructor takes an optional Size from the stream's Params dictionary as the decoded length;
 * without it the length stays -1 until decode() runs. decode first asks the stream for its
 * FlateDecode output and, on PDFException, inflates the raw bytes with InflateUtil. writeTo writes
 * the raw, still compressed bytes.
 */
package com.solvalio.pdf.annotation.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.support.InflateUtil;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.StreamFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A class to perform the Flate Decode filtering
 */
public class FlateDecodeFilter extends StreamFilter {
    private PdfStream source;
    /**
     * -1 means the length is not known yet; it is set from Params/Size or from the first
     * successful decode.
     */
    private int decodedSize;
    /**
     * Filled once and then returned by each later decode call.
     */
    private byte[] decodedData;

    public FlateDecodeFilter(PdfStream stream) throws PDFException {
        source = stream;
        decodedSize = -1;

        if (source != null) {
            PdfDictionary params = (PdfDictionary) source.get("Params");// Optional //$NON-NLS-1$
            if (params != null) {
                if (params.get("Size") != null) { //$NON-NLS-1$
                    decodedSize = ColorUtil.toInt(params.get("Size")); //$NON-NLS-1$
                }
            }
        }
    }

    @Override
    public int getLength() throws PDFException, IOException {
        // When no length is known, the stream is decoded, which normally sets decodedSize as a
        // side effect.
        if (decodedSize == -1) {
            byte[] decoded = decode();
            if (decodedSize == -1) {
                // read the inflated data through to the end
                InflaterInputStream zis = new InflaterInputStream(new ByteArrayInputStream(decoded));
                byte[] buffer = new byte[1024];
                int size = zis.read(buffer);
                while (size != -1) {
                    size = zis.read(buffer);
                }
            }
        }
        return decodedSize;
    }

    @Override
    public byte[] decode() throws PDFException, IOException {
        // A null source gives null on every call. When getDecodedBytes returns null, the cache
        // stays empty and the next call tries again.
        if (decodedData == null) {
            if (source == null)
                return null;
            try {
                decodedData = source.getDecodedBytes("FlateDecode"); //$NON-NLS-1$
                if (decodedData != null)
                    decodedSize = decodedData.length;
            } catch (PDFException e) {
                // The fallback inflates the raw bytes directly, and the cache and length are then
                // set from its result.
                byte[] buffer = source.getRawBytes();
                decodedData = InflateUtil.inflate(buffer);
                decodedSize = decodedData.length;
            }
        }
        return decodedData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            // Raw bytes are written, so the output keeps the stream's compressed form.
            out.write(source.getRawBytes());
        } catch (PDFException e) {
            throw new IOException(e.getMessage());
        }
    }

    public PdfStream getSource() {
        return source;
    }
}
