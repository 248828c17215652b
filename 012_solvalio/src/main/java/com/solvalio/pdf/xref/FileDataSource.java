/*
 * Implements DataSource over a local file by forwarding each read, write, append and copy to a
 * RandomAccessStore opened in the constructor. The store is opened read-write only when the caller
 * asks for a modifiable source. close releases the store and drops the field, and finalize calls
 * close as well.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.io.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileDataSource implements DataSource {
	
	private RandomAccessStore file;
	
	public FileDataSource(File f, boolean modifieable) throws IOException {
		String fileMode = "r";
		
		if (modifieable)
			fileMode = "rw";
		
		file = new RandomAccessStore(f, fileMode, modifieable);
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#readAt(long, byte[], int, int)
	 */
	@Override
	public int readAt(long offset, byte[] bytes, int offs, int length) throws IOException{
		return file.readAt(offset, bytes, offs, length);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#readByte(long)
	 */
	@Override
	public int readByte(long offset) throws IOException{
		return file.readByteAt(offset);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#length()
	 */
	@Override
	public long length() throws IOException{
		return file.length();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#writeAt(byte[], long)
	 */
	@Override
	public void writeAt(byte[] bytes, long offset) throws IOException{
		file.writeAt(bytes, offset, 0, bytes.length);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#copyTo(java.io.OutputStream)
	 */
	@Override
	public void copyTo(OutputStream out) throws IOException{
		// Copies the whole file by passing 0 and the current length as the range.
		file.copyTo(out, 0, file.length());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#copyRange(java.io.OutputStream, long, long)
	 */
	@Override
	public void copyRange(OutputStream out, long fromOfs, long toOfs) throws IOException{
		file.copyTo(out, fromOfs, toOfs);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#append(byte[])
	 */
	@Override
	public void append(byte[] bytes) throws IOException{
		file.append(bytes);
	}
	
	@Override
	protected void finalize() {
		close();
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.io.DataSource#close()
	 */
	@Override
	public void close() {
		// close can run twice, once directly and once from finalize; this check makes the second
		// call return at once.
		if (file == null)
			return;
		try {
			file.close();
		} catch (IOException e) {	
			//do nothing
		} finally {
			// Cleared in finally, so the field is null even when closing throws, since that
			// exception is ignored above.
			file = null;
		}
	}

}
