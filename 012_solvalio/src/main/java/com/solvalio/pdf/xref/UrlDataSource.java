/*
 * Serves a remote document through a local cache file that is filled block by block, using ranged
 * requests the first time bytes are touched. Each read, write, copy and append first calls
 * fetchBlocks for its range. fetchBlocks downloads any block not yet flagged in blockLoaded,
 * writes it into the store and then sets its flag. When the server reports no content length, the
 * constructor downloads everything at once and marks every block loaded. close deletes the cache
 * file.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.RenderSettings;
import com.solvalio.pdf.util.UrlConnector;
import com.solvalio.pdf.io.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class UrlDataSource implements DataSource {
	private RandomAccessStore store;
	private File cacheFile;
	private UrlConnector connection;
	
	private int blockSize;
	private boolean[] blockLoaded;
	/**
	 * Holds one block of scratch space, reused for each downloaded block and for discarding
	 * skipped bytes; fetchBlocks is synchronized, so concurrent calls do not use it at once.
	 */
	private byte[] buffer;

	public UrlDataSource(URL url, File cacheFile, int blockSize) throws IOException, PDFException {
		connection = new UrlConnector(url);
		
		this.cacheFile = cacheFile;
		this.blockSize = blockSize;
		buffer = new byte[blockSize];
		
		URLConnection urlConnection = connection.openConnection();
        urlConnection.setUseCaches(false);
		
		int conLen = urlConnection.getContentLength();        
        if (conLen == -1) {
			// Without a content length, download the whole document to the
        	// cache file and take the length from it
        	FileOutputStream fout = new FileOutputStream(cacheFile);
        	try {
				URLConnection con = connection.openConnection();
		        con.setUseCaches(false);
		        
	        	InputStream in = con.getInputStream();
	        	try {
					RenderSettings.copy(in, fout);
	        	} finally {
					in.close();
	        	}
        	} finally {
				fout.close();
        	}
			
			store = new RandomAccessStore(this.cacheFile, "rw", false);
			
			// For example, 2500 bytes with blockSize 1024 give ceil(2.44) = 3 blocks.
			blockLoaded = new boolean[(int) Math.ceil((double)store.length() / (double)this.blockSize)];
			for (int i = 0; i < blockLoaded.length; i++) {
				blockLoaded [i] = true;				
			}
        } else {
			// set up the cache file
        	store = new RandomAccessStore(this.cacheFile, "rw", false);
			// The file is sized up front so that blocks can be written at their own offsets in any
			// order; all flags start false.
			store.setLength(conLen);
			blockLoaded = new boolean[(int) Math.ceil((double)conLen / (double)this.blockSize)];
        }
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
	}
	
	@Override
	public void append(byte[] data) throws IOException {
		long oldLen = store.length();
		// Loading the last block first ensures that a partly filled final block is complete before
		// new bytes follow it and the block is marked loaded.
		if (oldLen > 0)
			fetchBlocks(oldLen - 1, 1);
		store.append(data);
		boolean[] loaded = Arrays.copyOf(blockLoaded, (int) Math.ceil((double)store.length() / (double)this.blockSize));
		// Only the added flags are set. Growing 2500 bytes by 1000 to 3500 turns 3 blocks into 4,
		// and block 3 holds only appended data.
		Arrays.fill(loaded, blockLoaded.length, loaded.length, true);
		blockLoaded = loaded;
	}

	@Override
	public void close() {
		try {
			if (store != null)
				store.close();
			if (cacheFile != null && cacheFile.exists())
				cacheFile.delete();
		} catch (IOException e) {
			// ignore
		} finally {
			store = null;
			cacheFile = null;
		}
	}

	@Override
	public long length() throws IOException {
		return store.length();
	}

	@Override
	public int readByte(long ofs) throws IOException {
		if (ofs < store.length()) {
			fetchBlocks(ofs, 1);
			return store.readByteAt(ofs);
		} else {
			return -1;
		}
	}

	@Override
	public void writeAt(byte[] data, long ofs) throws IOException {
		fetchBlocks(ofs, data.length);
		store.writeAt(data, ofs, 0, data.length);
	}

	@Override
	public void copyTo(OutputStream out) throws IOException {
		copyRange(out, 0, store.length());
	}

	@Override
	public void copyRange(OutputStream out, long fromOfs, long toOfs) throws IOException {
		long fetchLen = Math.min(toOfs, store.length() - fromOfs);
		if (fetchLen > 0)
			fetchBlocks(fromOfs, (int) fetchLen);
		store.copyTo(out, fromOfs, toOfs);
	}

	@Override
	public int readAt(long offset, byte[] data, int i, int j) throws IOException {
		if (offset < store.length()) {
			// Clamped to the bytes left in the store, so fetchBlocks is never asked for a block
			// past the end.
			int rlen = Math.min((int)(store.length() - offset), j); 		
			fetchBlocks(offset, rlen);
			return store.readAt(offset, data, i, rlen);
		} else {
			return -1;
		}
	}

	private synchronized void fetchBlocks(long offset, int len) throws IOException {
		// With blockSize 1024, offset 1000 and len 100, the range covers blocks 0 and 1.
		int iStartBlock = (int)offset / blockSize;
		int iEndBlock = (int)(offset + len - 1) / blockSize;
		for (int iBlock = iStartBlock; iBlock <= iEndBlock; iBlock++) {
			if (blockLoaded[iBlock])
				continue;
			
			long iPos = iBlock * blockSize;
			// The last block is cut off at the end of the store: with a length of 2500, block 2
			// spans 2048 to 2499, so iLen is 452.
			long iBlockEnd = Math.min(iPos + blockSize - 1, store.length() - 1);
			int iLen = (int)(iBlockEnd - iPos + 1);
			
			try {
				// create connection
				URLConnection con = connection.openConnection();
		        con.setUseCaches(false);
		        
				con.setRequestProperty("Range", "bytes=" + iPos + "-" + iBlockEnd);

				DataInputStream in = new DataInputStream(con.getInputStream());
				try {
					// A server that ignores the Range header sends the whole document, so the
					// bytes before this block are read past first.
					if (iPos > 0 && con instanceof HttpURLConnection
							&& ((HttpURLConnection) con).getResponseCode() == HttpURLConnection.HTTP_OK) {
						long skip = iPos;
						while (skip > 0) {
							int n = (int) Math.min(skip, buffer.length);
							in.readFully(buffer, 0, n);
							skip -= n;
						}
					}
					in.readFully(buffer, 0, iLen);
				} finally {
					in.close();
				}
				
				// write to disk
				store.writeAt(buffer, iPos, 0, iLen);
		        // The flag is set only after the bytes are stored, so a failed request leaves the
		        // block to be fetched again on the next access.
		        blockLoaded[iBlock] = true;

			} catch (PDFException e) {
				throw new IOException(e);
			}
		}
	}
}
