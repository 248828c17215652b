package com.solvalio.word.layout;

/**
 * A positioned rectangle with a baseline, nesting level, optional column and selection flag. After
 * construction only y, baseline, column and selection can change.
 */
public class PlacedBox {
	private float baseline;
	private float width;
	private float height;
	private float x;
	private float y;
	private int level;
	private int column;
	private boolean selected;

	public PlacedBox(float x, float y, float width, float height, int level) {
		baseline = 0;
		this.width = 0;
		this.height = 0;
		this.x = 0;
		this.y = 0;
		this.level = 0;
		// A column of -1 means none. hasColumn is true for any value of 0 or more.
		column = -1;

		selected = false;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.level = level;
	}

	public void setBaseline(float baseline) {
		this.baseline = baseline;
	}

	public float getBaseline() {
		return baseline;
	}

	public float getX() {
		return x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * Stored as int but narrowed here, so levels outside the short range wrap around.
	 */
	public short getLevel() {
		return (short) level;
	}

	public boolean hasColumn() {
		return column < 0 ? false : true;
	}

	public void setSelected(boolean flag) {
		selected = flag;
	}

	public boolean isSelected() {
		return selected;
	}
}
