package com.solvalio.pdf.flate;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.codec.BufferedDecodeStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * This class implements a basic ZLIB, or Flate, decoder.
 */
public class FlateInputStream extends BufferedDecodeStream
{

	protected Inflater inflater;

	protected byte[] inputBuffer;
	
	private boolean finished = false;
	

	/**
	 * Constructor used to create a new FlateInputStream for given input stream.
	 * 
	 * @param in	Stream to read from.
	 */
	public FlateInputStream(InputStream in)	{
		super(in);
		try {
			//   Skip the two-byte zlib header; the inflater works on the raw deflate data.
			in.read();
			in.read();
		} catch (IOException e) {
		}
		// Raw mode (nowrap) makes the inflater expect no zlib header or trailer. The two header
		// bytes are consumed above.
		inflater = new Inflater(true);
		inputBuffer = new byte[512];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int fillBuffer(byte[] b) throws IOException	{
		if(finished){
			return -1;
		}
		
		long oldTotalOut = inflater.getTotalOut();
		try {
			// A zero result means the inflater needs more input or has finished. Buffers of at
			// most 512 bytes are then fed in until inflation gives output or the data ends.
			int result = inflater.inflate(b);
			while(result == 0 && !inflater.finished()){
				int numRead = source.read(inputBuffer, 0, inputBuffer.length);
				if(numRead == -1){
					return -1;
				}
				
				inflater.setInput(inputBuffer, 0, numRead);
				result = inflater.inflate(b);
			}
			
			if(result != 0){
				return result;
			}
			
			return -1;
		} catch (DataFormatException e) {
			
			//  If some data was inflated before the error, return it and end the stream.
			if(oldTotalOut < inflater.getTotalOut()){
				// Later calls return -1 without touching the inflater again.
				finished = true;
				
				return (int)(inflater.getTotalOut() - oldTotalOut);
			}
			
			String msg = e.getMessage();
			Logger.logException(e);
			throw new ZipException(msg != null ? msg : "Invalid ZLIB data format");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		inflater.end();
		super.close();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void reset() throws IOException {
		inflater.reset();
		super.reset();
		// This is cleared last so that a reset stream can decode again after a data error.
		finished = false;
	}
}
