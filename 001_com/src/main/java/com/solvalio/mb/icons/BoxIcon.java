/*
 * Paints a multi-coloured glyph made of eight filled Bezier shapes onto a Graphics2D, using the
 * size and colour fields inherited from BaseIcon. paintGlyph saves the incoming transform and adds
 * two transforms that map the artwork coordinates into the icon area. It then fills each shape in
 * a fixed order, so later shapes paint over earlier ones where they overlap, and finally restores
 * the saved transform. The monochrome flag, set at construction, chooses between the inherited
 * single colour and fixed per-shape colours, and getCacheKey includes that choice in the key.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BoxIcon extends BaseIcon {
	/**
	 * False by default, so the one-argument constructor gives the full-colour rendering.
	 */
	boolean monochrome = false;

	public BoxIcon(int size) {
		this.size = size;
	}

	/**
	 * Passing true makes every enabled shape use the inherited color field instead of its own
	 * fixed RGB value.
	 */
	public BoxIcon(int size, boolean monochrome) {
		this.size = size;
		this.monochrome = monochrome;
	}

	/**
	 * The suffix is added only in full-colour mode. For an inherited key K, a monochrome icon
	 * reports K and a full-colour one reports K + "FullColor". Without the suffix both modes would
	 * report the same key.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (monochrome ? "" : "FullColor");
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {

		// A single-entry stack holding the caller's transform so it can be put back at the end.
		// The shapes below are built in artwork coordinates and depend on the two transforms that
		// follow.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());

		// The two transforms compose, so an artwork point p ends up at 25.6 × (0.075 × p + (-10,
		// -11)) = 1.92 × p − (256, 281.6) in the caller's space. For example, the leftmost artwork
		// x, 138.121, lands at about 9.2, and the rightmost, 663.121, lands at about 1017.2.
		g.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		// scale the artwork down and shift it into the icon area
		g.transform(new AffineTransform(0.075f, 0f, 0f, 0.075f, -10f, -11f));

		GeneralPath path;

		// First shape, running from about x 217.7 to the seam at x 400.65. Each setPaint in this
		// method picks disabledIconColor when disabled, the inherited color when monochrome, and
		// otherwise the shape's own fixed RGB value. Color(int) reads the low 24 bits and makes
		// the colour opaque.
		path = new GeneralPath();
		path.moveTo(257.451f, 560.291f);
		path.lineTo(257.451f, 413.245f);
		path.curveTo(257.453f, 412.294f, 257.797f, 411.375f, 258.41998f, 410.65698f);
		path.curveTo(259.04297f, 409.939f, 259.90298f, 409.46997f, 260.84198f, 409.335f);
		path.curveTo(312.05698f, 401.723f, 360.31897f, 380.56f, 400.65298f, 348.02798f);
		path.lineTo(400.65298f, 293.80597f);
		path.curveTo(358.25897f, 338.498f, 301.09998f, 366.22397f, 239.82199f, 371.81998f);
		path.curveTo(233.818f, 372.28897f, 228.20898f, 375.00098f, 224.10599f, 379.41898f);
		path.curveTo(220.00299f, 383.83798f, 217.70699f, 389.63898f, 217.67299f, 395.675f);
		path.lineTo(217.67299f, 582.97f);
		path.curveTo(217.68298f, 586.12195f, 218.312f, 589.24097f, 219.52399f, 592.149f);
		path.curveTo(220.73698f, 595.057f, 222.50899f, 597.69696f, 224.73898f, 599.919f);
		path.curveTo(226.96999f, 602.141f, 229.61598f, 603.901f, 232.52498f, 605.098f);
		path.curveTo(235.43398f, 606.29504f, 238.54997f, 606.906f, 241.69498f, 606.896f);
		path.curveTo(242.42097f, 606.894f, 243.14598f, 606.859f, 243.86998f, 606.79f);
		path.curveTo(300.88098f, 601.68f, 355.26196f, 580.40796f, 400.65298f, 545.46295f);
		path.lineTo(400.65298f, 492.60095f);
		path.curveTo(362.86798f, 530.1179f, 314.51398f, 555.126f, 262.10797f, 564.2529f);
		path.curveTo(261.53497f, 564.3469f, 260.94797f, 564.31494f, 260.38797f, 564.1599f);
		path.curveTo(259.82797f, 564.0039f, 259.30798f, 563.7279f, 258.86496f, 563.3509f);
		path.curveTo(258.42197f, 562.9749f, 258.06595f, 562.5059f, 257.82196f, 561.97687f);
		path.curveTo(257.57797f, 561.44885f, 257.45096f, 560.87286f, 257.45096f, 560.2909f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x000206a8)) : disabledIconColor);
		g.fill(path);

		// This shape is the first one turned half a turn about roughly (400.6, 419). For example,
		// the first shape's point (260.84, 409.34) pairs with this one's (540.40, 428.80), and
		// both coordinate sums come to about (801.2, 838.1).
		path = new GeneralPath();
		path.moveTo(543.786f, 468.573f);
		path.curveTo(549.662f, 467.637f, 555.60004f, 466.904f, 561.601f, 466.372f);
		path.curveTo(567.57404f, 465.881f, 573.14404f, 463.161f, 577.21204f, 458.751f);
		path.curveTo(581.27905f, 454.341f, 583.546f, 448.561f, 583.56506f, 442.556f);
		path.lineTo(583.56506f, 255.163f);
		path.curveTo(583.55505f, 252.011f, 582.9261f, 248.892f, 581.71405f, 245.984f);
		path.curveTo(580.5021f, 243.07599f, 578.72906f, 240.43599f, 576.499f, 238.21399f);
		path.curveTo(574.268f, 235.99199f, 571.622f, 234.232f, 568.713f, 233.03499f);
		path.curveTo(565.80304f, 231.83798f, 562.687f, 231.22699f, 559.542f, 231.23698f);
		path.curveTo(558.816f, 231.23898f, 558.091f, 231.27399f, 557.368f, 231.34299f);
		path.curveTo(500.357f, 236.45398f, 445.97598f, 257.72498f, 400.58496f, 292.66998f);
		path.lineTo(400.58496f, 345.53198f);
		path.curveTo(438.36996f, 308.01498f, 486.72296f, 283.008f, 539.12897f, 273.88098f);
		path.curveTo(539.70294f, 273.78598f, 540.29f, 273.818f, 540.85f, 273.973f);
		path.curveTo(541.41f, 274.129f, 541.93f, 274.405f, 542.373f, 274.78198f);
		path.curveTo(542.816f, 275.159f, 543.172f, 275.628f, 543.416f, 276.15598f);
		path.curveTo(543.66003f, 276.68497f, 543.786f, 277.25998f, 543.786f, 277.843f);
		path.lineTo(543.786f, 424.888f);
		path.curveTo(543.784f, 425.84f, 543.44104f, 426.759f, 542.818f, 427.477f);
		path.curveTo(542.195f, 428.19498f, 541.335f, 428.664f, 540.395f, 428.798f);
		path.curveTo(489.18103f, 436.411f, 440.919f, 457.574f, 400.58502f, 490.104f);
		path.lineTo(400.58502f, 544.328f);
		path.curveTo(438.709f, 503.984f, 489.03903f, 477.359f, 543.786f, 468.573f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x00ff7d1b)) : disabledIconColor);
		g.fill(path);

		// Third shape, reaching from x about 138.1 to the seam at x 400.66. Its outer edge holds
		// the smallest x in the artwork.
		path = new GeneralPath();
		path.moveTo(177.899f, 390.876f);
		path.lineTo(177.899f, 239.943f);
		path.curveTo(177.90001f, 238.87799f, 178.323f, 237.85599f, 179.075f, 237.10399f);
		path.curveTo(179.827f, 236.35098f, 180.847f, 235.928f, 181.91f, 235.92899f);
		path.curveTo(182.06601f, 235.92899f, 182.222f, 235.93799f, 182.378f, 235.95699f);
		path.curveTo(266.103f, 246.45499f, 343.424f, 286.29498f, 400.657f, 348.42798f);
		path.lineTo(400.657f, 292.50f);
		path.curveTo(334.604f, 234.377f, 251.22801f, 199.769f, 163.50902f, 194.063f);
		path.curveTo(160.37502f, 193.869f, 157.23402f, 194.295f, 154.26402f, 195.317f);
		path.curveTo(151.29503f, 196.339f, 148.55502f, 197.937f, 146.20203f, 200.02f);
		path.curveTo(143.84903f, 202.103f, 141.92802f, 204.63f, 140.54903f, 207.457f);
		path.curveTo(139.17102f, 210.284f, 138.36102f, 213.355f, 138.16702f, 216.496f);
		path.curveTo(138.13602f, 216.98601f, 138.12102f, 217.476f, 138.12102f, 217.968f);
		path.lineTo(138.12102f, 405.412f);
		path.curveTo(138.14502f, 412.52698f, 140.87302f, 419.36697f, 145.75002f, 424.538f);
		path.curveTo(150.62701f, 429.71f, 157.28702f, 432.82498f, 164.37502f, 433.251f);
		path.curveTo(254.423f, 439.609f, 338.781f, 479.71402f, 400.657f, 545.58203f);
		path.lineTo(400.657f, 490.15402f);
		path.curveTo(339.12903f, 436.515f, 262.579f, 403.21704f, 181.46101f, 394.80902f);
		path.curveTo(180.48601f, 394.71204f, 179.58202f, 394.25702f, 178.92401f, 393.53003f);
		path.curveTo(178.266f, 392.80304f, 177.90102f, 391.85803f, 177.89902f, 390.87604f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x0000e2ea)) : disabledIconColor);
		g.fill(path);

		// A small shape against the seam, spanning x 354.6 to 400.4 and y 320.2 to 360.2. It and
		// the next shape are filled after the three large shapes, so they are painted over them
		// wherever they overlap.
		path = new GeneralPath();
		path.moveTo(371.363f, 320.235f);
		path.curveTo(365.957f, 324.40698f, 360.384f, 328.36f, 354.643f, 332.09497f);
		path.curveTo(365.105f, 340.86798f, 375.03302f, 350.26196f, 384.37302f, 360.22598f);
		path.curveTo(389.86603f, 356.399f, 395.217f, 352.391f, 400.427f, 348.19998f);
		path.curveTo(391.265f, 338.344f, 381.562f, 329.008f, 371.363f, 320.235f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x0000083d)) : disabledIconColor);
		g.fill(path);

		// same paint as the previous shape
		path = new GeneralPath();
		// Lies about 197 units lower than the previous shape (start y 517.685 against 320.235) at
		// nearly the same x. It has no setPaint of its own, so moving or changing the previous
		// setPaint changes both shapes.
		path.moveTo(371.285f, 517.685f);
		path.curveTo(365.734f, 521.759f, 360.023f, 525.617f, 354.152f, 529.258f);
		path.curveTo(364.763f, 537.99097f, 374.83902f, 547.357f, 384.32602f, 557.304f);
		path.curveTo(389.91302f, 553.564f, 395.32602f, 549.59705f, 400.64f, 545.50104f);
		path.curveTo(391.38f, 535.68805f, 381.58002f, 526.40106f, 371.285f, 517.68506f);
		path.closePath();
		g.fill(path);

		// Reaches from the seam at x 400.585 out to x 663.121, the rightmost point of the artwork.
		path = new GeneralPath();
		path.moveTo(400.585f, 292.408f);
		path.lineTo(400.585f, 348.25998f);
		path.curveTo(461.925f, 402.45798f, 538.502f, 436.30f, 619.803f, 445.13998f);
		path.curveTo(620.77295f, 445.24197f, 621.672f, 445.69897f, 622.32495f, 446.425f);
		path.curveTo(622.97894f, 447.151f, 623.34094f, 448.093f, 623.34296f, 449.07098f);
		path.lineTo(623.34296f, 599.94495f);
		path.curveTo(623.342f, 600.5139f, 623.22095f, 601.07697f, 622.98694f, 601.595f);
		path.curveTo(622.75397f, 602.113f, 622.41296f, 602.576f, 621.9879f, 602.95294f);
		path.curveTo(621.5619f, 603.3289f, 621.0619f, 603.61096f, 620.5199f, 603.77893f);
		path.curveTo(619.97687f, 603.94794f, 619.4059f, 603.9989f, 618.8419f, 603.92896f);
		path.curveTo(534.873f, 592.915f, 457.529f, 552.393f, 400.585f, 489.578f);
		path.lineTo(400.585f, 545.86f);
		path.curveTo(466.383f, 604.56f, 549.74f, 639.751f, 637.618f, 645.92896f);
		path.curveTo(640.751f, 646.139f, 643.894f, 645.72894f, 646.868f, 644.72095f);
		path.curveTo(649.842f, 643.7139f, 652.58997f, 642.12994f, 654.953f, 640.0579f);
		path.curveTo(657.316f, 637.98694f, 659.249f, 635.4699f, 660.641f, 632.6499f);
		path.curveTo(662.034f, 629.8299f, 662.858f, 626.7629f, 663.068f, 623.6239f);
		path.curveTo(663.10297f, 623.0939f, 663.121f, 622.5629f, 663.121f, 622.0319f);
		path.lineTo(663.121f, 434.591f);
		path.curveTo(663.099f, 427.506f, 660.39496f, 420.694f, 655.555f, 415.529f);
		path.curveTo(650.71497f, 410.365f, 644.1f, 407.233f, 637.046f, 406.767f);
		path.curveTo(546.653f, 399.901f, 462.19f, 359.052f, 400.585f, 292.408f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x00ffbc6d)) : disabledIconColor);
		g.fill(path);

		path = new GeneralPath();
		// This shape and the last one sit just right of the seam, at x about 400.8 to 447. They
		// are roughly the half-turn images of the two small left-hand shapes about the same
		// centre, e.g. (371.363, 320.235) pairs with (429.669, 518.073). They are filled last, so
		// they cover anything already drawn where they overlap.
		path.moveTo(429.669f, 518.073f);
		path.curveTo(435.056f, 513.906f, 440.672f, 509.894f, 446.39f, 506.167f);
		path.curveTo(436.04303f, 497.32f, 426.234f, 487.861f, 417.015f, 477.839f);
		path.curveTo(411.52502f, 481.662f, 406.148f, 485.692f, 400.94202f, 489.874f);
		path.curveTo(409.98703f, 499.801f, 419.578f, 509.215f, 429.669f, 518.073f);
		path.closePath();
		g.setPaint(enabled ? (monochrome ? color : new Color(0x00f26800)) : disabledIconColor);
		g.fill(path);

		// same paint as the previous shape
		path = new GeneralPath();
		path.moveTo(429.902f, 320.571f);
		path.curveTo(435.436f, 316.502f, 441.129f, 312.648f, 446.982f, 309.01102f);
		path.curveTo(436.483f, 300.225f, 426.521f, 290.815f, 417.15f, 280.83102f);
		path.curveTo(411.57f, 284.566f, 406.121f, 288.476f, 400.805f, 292.56003f);
		path.curveTo(409.97598f, 302.43204f, 419.69098f, 311.78403f, 429.90198f, 320.571f);
		path.closePath();
		g.fill(path);

		// Restores the caller's transform; without this step the 1.92 scale and the offset would
		// stay on g for whatever is painted next.
		g.setTransform(stack.pop());

	}
}
