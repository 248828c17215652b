/*
 * Holds values tied to an optional file: its path and names, a colour, placement values (x offset,
 * rotation, skew, horizontal and vertical scale, points, transform), a description and a page
 * range. The constructor derives the path and names from the file, and a range covering every page
 * from the page count. Everything else is plain get and set state with no checks between fields.
 */
package com.solvalio.document.writer;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;

public class StampSettings {
	private final File file;
	private String absolutePath;
	private String name;
	private String baseName;
	private Color color;
	private double offsetX = 0;
	private double rotation = 0.0;
	private double skew = 0;
	/**
	 * Scale factors start at 1 and the other placement values at 0, so an untouched object applies
	 * no offset, turn, skew or resize.
	 */
	private double scale = 1d;
	private double scaleY = 1d;
	private Point2D[] points;
	private AffineTransform transform;
	private String description;
	/**
	 * The constructor always overwrites this, so "1-0" only shows when it is built with a page
	 * count of 0.
	 */
	private String pageRange = "1-0";
	/**
	 * There is no setter, so this keeps its constructor value.
	 */
	private int pageCount = 0;

	public StampSettings(File _file, Color defaultColor, int pageCount) {
		this.file = _file;
		// A page count of 12 gives "1-12".
		this.pageRange="1-" + pageCount;
		this.pageCount = pageCount;
		
		// With a null file, the path, name and base name stay null until set.
		if (file != null) {
			this.absolutePath = file.getAbsolutePath();
			this.name = file.getName();
			// The base name comes from ColorUtil applied to the file name, not the full path.
			this.baseName = ColorUtil.getBaseName(file.getName());
		}
		
		this.color = defaultColor;
		
	}
	
	public int getPageCount() {
		return pageCount;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getSkew() {
		return skew;
	}

	public void setSkew(double skew) {
		this.skew = skew;
	}

	public void setPoints(Point2D[] points) {
		// The array is stored as is, so the caller's later changes show through getPoints.
		this.points = points;
	}

	public Point2D[] getPoints() {
		return points;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}

	public void setDescription(String descr) {
		this.description = descr;
	}

	public String getDescription() {
		return description;
	}
	
	public void setPageRange(String pageRange) {
		// The range is not checked against pageCount or parsed here.
		this.pageRange = pageRange;
	}
	
	public String getPageRange() {
		return pageRange;
	}
}
