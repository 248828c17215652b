package com.solvalio.pdf.render;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A Graphics2D that content items draw on, with the device image behind it (when there is one)
 * and the settings of the drawing. Items draw through a render context made over the graphics
 * at its transform when commitTransform was last called.
 */
public class PdfGraphics {

	public static final AffineTransform IDENTITY = new AffineTransform();

	/**
	 * How content is drawn; a backdrop drawing for a transparency group derives its own.
	 */
	public static class Settings {

		private final boolean groupBackdrop;

		public Settings() {
			this(false);
		}

		private Settings(boolean groupBackdrop) {
			this.groupBackdrop = groupBackdrop;
		}

		/**
		 * @param groupBackdrop true for the drawing of a group over the backdrop it is composited on
		 */
		public Settings derive(boolean groupBackdrop) {
			return new Settings(groupBackdrop);
		}

		public boolean isGroupBackdrop() {
			return groupBackdrop;
		}
	}

	public Graphics2D g2d;
	private final BufferedImage image;
	private final Settings settings;
	private final boolean group;
	private RenderContext context;

	public PdfGraphics(BufferedImage image) {
		this(image, new Settings(), false);
	}

	/**
	 * @param group true when the graphics draw a transparency group
	 */
	public PdfGraphics(BufferedImage image, Settings settings, boolean group) {
		this(image.createGraphics(), image, settings, group);
	}

	/**
	 * Graphics over a Graphics2D with no device image, such as a printer's.
	 */
	public PdfGraphics(Graphics2D g2d) {
		this(g2d, null, new Settings(), false);
	}

	private PdfGraphics(Graphics2D g2d, BufferedImage image, Settings settings, boolean group) {
		this.g2d = g2d;
		this.image = image;
		this.settings = settings;
		this.group = group;
	}

	/**
	 * @return the device image drawn on, or null.
	 */
	public BufferedImage getImage() {
		return image;
	}

	public Settings getRenderSettings() {
		return settings;
	}

	public boolean isGroup() {
		return group;
	}

	public Composite getComposite() {
		return g2d.getComposite();
	}

	/**
	 * Compositing a group needs the device pixels, so it is possible only over a device image.
	 */
	public boolean supportsComposite() {
		return image != null;
	}

	/**
	 * @return the clip in user space, or null.
	 */
	public Shape getClipShape() {
		return g2d.getClip();
	}

	/**
	 * Graphics over a copy of this Graphics2D, so transforms and clips set on them stay there.
	 */
	public PdfGraphics createChildGraphics(boolean inherit) {
		return new PdfGraphics((Graphics2D) g2d.create(), image, settings, group);
	}

	/**
	 * Child graphics that draw a transparency group.
	 */
	public PdfGraphics createGroupGraphics(boolean inherit) {
		return new PdfGraphics((Graphics2D) g2d.create(), image, settings, true);
	}

	/**
	 * The transform now set on the Graphics2D becomes the one content is drawn under.
	 */
	public void commitTransform() {
		context = null;
	}

	/**
	 * The render context the items draw through, made over the Graphics2D on first use after
	 * commitTransform.
	 */
	public RenderContext getRenderContext() {
		if (context == null) {
			context = new RenderContext(g2d);
		}
		return context;
	}
}
