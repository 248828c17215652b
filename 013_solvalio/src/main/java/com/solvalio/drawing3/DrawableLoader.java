/*
 * Turns raw bytes into a Drawable; DEFAULT_LOADER is a shared DrawableLoaderImpl instance.
 */
package com.solvalio.drawing3;

import com.solvalio.drawing.impl.DrawableLoaderImpl;

import java.io.IOException;

public interface DrawableLoader {
	public static final DrawableLoader DEFAULT_LOADER = new DrawableLoaderImpl();
	
	public Drawable load(byte[] data) throws IOException;
}
