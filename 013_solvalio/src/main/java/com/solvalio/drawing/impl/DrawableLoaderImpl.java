/*
 * Reads a byte array into WmfFile records, wraps them in a WmfRenderer at scale 1.0, and returns
 * that as a ScaledDrawable that fits the records to whatever box it is drawn in.
 */
package com.solvalio.drawing.impl;

import com.solvalio.drawing3.Drawable;
import com.solvalio.drawing3.DrawableLoader;
import com.solvalio.graphics.vector.wmf.render.WmfFile;
import com.solvalio.wmf.render.WmfRenderer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DrawableLoaderImpl implements DrawableLoader {

	@Override
	public Drawable load(byte[] data) throws IOException {
        WmfFile records = new WmfFile();
        records.read(new DataInputStream(new ByteArrayInputStream(data)));

        WmfRenderer page = new WmfRenderer(records, 1.0F);
        return new ScaledDrawable(page);
	}

}
