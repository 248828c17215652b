/*
 * Holds a four-byte border record as two little-endian shorts, which are read from and written
 * back to a byte array at the same offsets, while a color is kept apart and set separately.
 */
package org.apache.poi.hwpf.usermodel;

import java.awt.Color;

import org.apache.poi.util.LittleEndian;

/**
 * Represents Border Code (BRC)<p>
 */
public final class BorderCode implements Cloneable
{
  public final static int SIZE = 4;

  /** Border width in the low byte */
  private short _info;
  /** Border spacing from text */
  private short _info2;
  private Color color = Color.black;

  public BorderCode()
  {
  }

  public BorderCode(byte[] buf, int offset)
  {
      _info = LittleEndian.getShort(buf, offset);
      _info2 = LittleEndian.getShort(buf, offset + 2);
  }

  public void serialize(byte[] buf, int offset)
  {
    LittleEndian.putShort(buf, offset, _info);
    LittleEndian.putShort(buf, offset + 2, _info2);
  }

  /**
   * Packs the first short into the low 16 bits and the second into the high 16 bits.
   */
  public int toInt()
  {
    byte[] buf = new byte[4];
    serialize(buf, 0);
    return LittleEndian.getInt(buf);
  }

  public boolean isEmpty()
  {
    if (_info == 0 && _info2 == 0)
      return true;
    return false;
  }

  public boolean isNegativeOne()
  {
    if (_info == -1 && _info2 == -1)
      return true;
    return false;
  }

  /**
   * Compares only the two shorts, so the color takes no part.
   */
  @Override
  public boolean equals(Object o)
  {
    BorderCode brc = (BorderCode)o;
    if ((_info == brc._info) && (_info2 == brc._info2))
      return true;
    return false;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /** Takes a BGR color value; a high byte of 0xff means automatic (black). */
  public void setColor(int color) {
    // Example: 0x00FF0000 gives red 0, green 0, blue 255.
    if (((color & 0xff000000) >>> 24) == 0xff)
      this.color = Color.black;
    else
      this.color = new Color((color & 0x000000ff),
    		  				((color & 0x0000ff00) >>> 8),
    		  				((color & 0x00ff0000) >>> 16));
  }

  public Color getColor() {
    return color;
  }

  public int getSpaceFromText() {
	  // Reads bits 8–12, so the range is 0–31; 0x0500 gives 5.
	  return (_info2 & 0x1F00) >>> 8;
  }

  public int getTwipWidth() {
	  // Multiplying before dividing keeps a low byte of 1 at 2 rather than 0; 6 gives 120/8 = 15.
	  return (_info & 0xFF) * 20/8;
  }
}
