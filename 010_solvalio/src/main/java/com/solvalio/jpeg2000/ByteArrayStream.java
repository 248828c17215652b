/*
 * Serves a fixed byte array through SeekableInput, with one cursor, pos, shared by every read,
 * seek and skip. Reads advance the cursor, and seeking never moves it past the array end.
 */
package com.solvalio.jpeg2000;

import java.io.EOFException;
import java.io.IOException;

/**
 * A byte-array based stream.
 */
public class ByteArrayStream extends SeekableInput {
  private int pos;
  private byte[] data;

  /**
   * Creates a new byte array stream.
   * 
   * @param data
   *          array of bytes with data.
   */
  public ByteArrayStream(byte[] data) {
    this.data = data;
    pos = 0;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long length() throws IOException {
    return data.length;
  }

  @Override
  public long position() throws IOException {
    return pos;
  }

  @Override
  public void seek(long n) throws IOException {
    // Targets past the end are clamped to data.length, so seeking to 100 in a 40-byte array leaves
    // pos at 40.
    pos = (int) (n > data.length ? data.length : n);
  }

  @Override
  public long skip(long n) throws IOException {
    long oldpos = pos;
    seek(pos + n);
    // Reports the distance actually moved: skipping 10 from position 35 of 40 bytes returns 5.
    return pos - oldpos;
  }

  @Override
  public int read(byte[] buf) throws IOException {
    return read(buf, 0, buf.length);
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    if (pos < data.length) {
      int rlen;
      rlen = Math.min(data.length - pos, len);
      System.arraycopy(data, pos, buf, off, rlen);
      pos += rlen;
      return rlen;
    }
    // At end of data, returns -1 and leaves buf untouched.
    return -1;
  }

  @Override
  public int readUnsignedShort() throws IOException {
    if (data.length - pos >= 2) {
      int ret;
      // Big-endian: bytes 0x12, 0x34 give 0x1234.
      ret = ((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff);
      pos += 2;
      return ret;
    }
    // With fewer than two bytes left, pos is not moved.
    throw new EOFException();
  }
}
