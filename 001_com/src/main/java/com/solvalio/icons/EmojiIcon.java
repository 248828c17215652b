/*
 * Paints a palette-shaped glyph: an outline with a ring inside it, then five blobs, each filled
 * with its own color. All shapes share one 0.1 scale transform, which is saved on a local stack
 * and restored at the end. Every color comes from one choice made in the same order each time.
 * When disabled, every shape uses disabledIconColor. Otherwise each blob uses an inherited color
 * when isMonochrome() is true, or its own fixed color when it is false.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Icon drawn as a palette outline with colored blobs.

 */
public class EmojiIcon extends BaseIcon {

	/**
	 * Constructor that takes in the size of the icon.
	 * @param size
	 */
	public EmojiIcon(int size) {
		super();
		// Only the size is set here, and every paint used in paintGlyph comes from inherited
		// fields or methods.
		this.size = size;
	}

	
	/**
	 * Paint the icon into the graphics context
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		// Hold the graphics transform so it can be restored at the end.
		LinkedList<AffineTransform> gStack = new java.util.LinkedList<AffineTransform>();
		// Only one transform is pushed, so the single pop at the end restores the caller's
		// transform. A further transform change would need its own push and pop.
		gStack.push(g.getTransform());
		// Coordinates reach about 9638, so this scale maps them to about 964. For example, the
		// first blob's start (5031, 6736) lands at (503.1, 673.6).
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));

		// Palette outline and ring around the hole
		GeneralPath gPath = new GeneralPath();
		// The outer outline runs left, then top, then right, then bottom. The next subpath runs
		// the opposite way, so under GeneralPath's default non-zero winding rule their overlap
		// cancels and only a band between them is filled.
		gPath.moveTo(1402f, 5089f);
		gPath.curveTo(1093f, 4988f, 832f, 4798f, 708f, 4488f);
		gPath.curveTo(527f, 4034f, 738f, 3584f, 940f, 3181f);
		gPath.curveTo(1547f, 1963f, 2642f, 1044f, 3979f, 746f);
		gPath.curveTo(5133f, 488f, 6392f, 706f, 7368f, 1382f);
		gPath.curveTo(8370f, 2076f, 8889f, 3284f, 8950f, 4476f);
		gPath.curveTo(9019f, 5828f, 8509f, 7162f, 7546f, 8116f);
		gPath.curveTo(6586f, 9067f, 5282f, 9548f, 3943f, 9596f);
		gPath.curveTo(2787f, 9638f, 1421f, 9425f, 778f, 8335f);
		gPath.curveTo(550f, 7949f, 618f, 7463f, 943f, 7154f);
		gPath.curveTo(1187f, 6921f, 1473f, 6741f, 1758f, 6563f);
		gPath.curveTo(2012f, 6404f, 2560f, 6112f, 2560f, 5760f);
		gPath.curveTo(2560f, 5660f, 2544f, 5575f, 2472f, 5502f);
		gPath.curveTo(2271f, 5300f, 1671f, 5176f, 1402f, 5089f);
		gPath.closePath();
		
		// The inner edge of the band is wound opposite to the outline above, which leaves its
		// interior unfilled. Reversing either path would fill the whole palette solid.
		gPath.moveTo(1600f, 4480f);
		gPath.curveTo(2207f, 4677f, 3200f, 4800f, 3200f, 5760f);
		gPath.curveTo(3200f, 6720f, 2017f, 7014f, 1384f, 7617f);
		gPath.curveTo(1275f, 7721f, 1253f, 7881f, 1329f, 8010f);
		gPath.curveTo(1831f, 8861f, 3014f, 8989f, 3920f, 8957f);
		gPath.curveTo(5099f, 8914f, 6251f, 8497f, 7095f, 7661f);
		gPath.curveTo(7933f, 6831f, 8370f, 5681f, 8310f, 4509f);
		gPath.curveTo(8260f, 3521f, 7841f, 2489f, 7003f, 1908f);
		gPath.curveTo(6174f, 1334f, 5100f, 1151f, 4119f, 1370f);
		gPath.curveTo(2966f, 1628f, 2038f, 2427f, 1512f, 3466f);
		gPath.curveTo(1267f, 3971f, 1115f, 4322f, 1600f, 4480f);
		gPath.closePath();
		
		// The outer edge of the ring is a circle centered near (4480, 4480) with radius about
		// 1280. It is wound opposite to the outline, so it is filled inside the open interior.
		gPath.moveTo(5393f, 5377f);
		gPath.curveTo(5888f, 4873f, 5881f, 4063f, 5377f, 3567f);
		gPath.curveTo(4873f, 3072f, 4063f, 3079f, 3567f, 3583f);
		gPath.curveTo(3072f, 4087f, 3079f, 4897f, 3583f, 5393f);
		gPath.curveTo(4087f, 5888f, 4897f, 5881f, 5393f, 5377f);
		gPath.closePath();

		// The inner circle has radius about 640 and the opposite winding to the previous circle,
		// so it cuts a hole and turns the disc into a ring.
		gPath.moveTo(4936f, 4929f);
		gPath.curveTo(4689f, 5181f, 4284f, 5184f, 4031f, 4936f);
		gPath.curveTo(3779f, 4689f, 3776f, 4283f, 4024f, 4031f);
		gPath.curveTo(4271f, 3779f, 4677f, 3776f, 4929f, 4024f);
		gPath.curveTo(5181f, 4271f, 5184f, 4677f, 4936f, 4929f);
		gPath.closePath();

		// One fill paints all four subpaths in the same color, so the winding directions alone
		// decide which areas are filled.
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(gPath);


		// Color blobs
		gPath = new GeneralPath();
		gPath.moveTo(5031f, 6736f);
		gPath.curveTo(5434f, 6634f, 5541f, 7057f, 5344f, 7232f);
		gPath.curveTo(5250f, 7315f, 5409f, 7333f, 5409f, 7434f);
		gPath.curveTo(5409f, 7587f, 5306f, 7722f, 5156f, 7761f);
		gPath.curveTo(4598f, 7903f, 4642f, 8228f, 4632f, 8255f);
		gPath.curveTo(4580f, 8392f, 4440f, 8490f, 4275f, 8490f);
		gPath.curveTo(4067f, 8490f, 3898f, 8333f, 3898f, 8138f);
		gPath.curveTo(3898f, 8123f, 3899f, 8107f, 3901f, 8092f);
		gPath.curveTo(3921f, 7947f, 3849f, 7813f, 3712f, 7741f);
		gPath.curveTo(3597f, 7680f, 3520f, 7565f, 3520f, 7434f);
		gPath.curveTo(3520f, 7246f, 3677f, 7093f, 3876f, 7082f);
		gPath.curveTo(4110f, 7069f, 4164f, 7081f, 4272f, 6924f);
		gPath.curveTo(4442f, 6677f, 4684f, 6824f, 5031f, 6736f);
		gPath.closePath();

		// The enabled flag is checked before isMonochrome(), so a disabled icon ignores the
		// monochrome setting. The lower-middle blob falls back to color, or otherwise takes a
		// fixed RGB value.
		g.setPaint(enabled ? (isMonochrome() ? color : new Color(7776151)) : disabledIconColor);
		g.fill(gPath);


		gPath = new GeneralPath();
		gPath.moveTo(7040f, 3840f);
		gPath.curveTo(7217f, 3840f, 7360f, 3698f, 7360f, 3523f);
		gPath.curveTo(7360f, 3486f, 7354f, 3451f, 7342f, 3418f);
		gPath.curveTo(7329f, 3382f, 7329f, 3348f, 7342f, 3312f);
		gPath.curveTo(7354f, 3279f, 7360f, 3243f, 7360f, 3206f);
		gPath.curveTo(7360f, 3066f, 7271f, 2948f, 7146f, 2904f);
		gPath.curveTo(6963f, 2840f, 7119f, 2566f, 6880f, 2566f);
		gPath.curveTo(6798f, 2566f, 6733f, 2547f, 6702f, 2460f);
		gPath.curveTo(6658f, 2335f, 6540f, 2246f, 6400f, 2246f);
		gPath.curveTo(6223f, 2246f, 6076f, 2389f, 6080f, 2566f);
		gPath.curveTo(6090f, 2966f, 5760f, 2880f, 5760f, 3206f);
		gPath.curveTo(5760f, 3382f, 5903f, 3526f, 6080f, 3526f);
		gPath.curveTo(6295f, 3526f, 6520f, 3348f, 6602f, 3481f);
		gPath.curveTo(6697f, 3636f, 6720f, 3840f, 7040f, 3840f);
		gPath.closePath();

		// The upper-right blob is the only one whose non-monochrome paint is an inherited color,
		// iconColor, rather than a fixed value.
		g.setPaint(enabled ? (isMonochrome() ? baseIconColor : iconColor) : disabledIconColor);
		g.fill(gPath);

		gPath = new GeneralPath();
		gPath.moveTo(7363f, 4359f);
		gPath.curveTo(7446f, 4256f, 7541f, 4160f, 7680f, 4160f);
		gPath.curveTo(7857f, 4160f, 8000f, 4303f, 8000f, 4480f);
		gPath.curveTo(8000f, 4619f, 7911f, 4738f, 7786f, 4782f);
		gPath.curveTo(7555f, 4863f, 7680f, 5272f, 7680f, 5440f);
		gPath.curveTo(7680f, 5617f, 7537f, 5760f, 7360f, 5760f);
		gPath.curveTo(7220f, 5760f, 7102f, 5671f, 7058f, 5546f);
		gPath.curveTo(7008f, 5405f, 6838f, 5440f, 6720f, 5440f);
		gPath.curveTo(6543f, 5440f, 6400f, 5297f, 6400f, 5120f);
		gPath.curveTo(6400f, 4980f, 6489f, 4862f, 6614f, 4818f);
		gPath.curveTo(6701f, 4787f, 6720f, 4722f, 6720f, 4640f);
		gPath.curveTo(6720f, 4552f, 6792f, 4480f, 6880f, 4480f);
		gPath.curveTo(6993f, 4480f, 7261f, 4485f, 7363f, 4359f);
		gPath.closePath();

		// The right-side blob uses getDarkIconColor() in monochrome mode, which separates it from
		// the blobs that use color or baseIconColor.
		g.setPaint(enabled ? (isMonochrome() ? getDarkIconColor() : new Color(15583358)) : disabledIconColor);
		g.fill(gPath);

		gPath = new GeneralPath();
		gPath.moveTo(6886f, 7148f);
		gPath.curveTo(6886f, 7331f, 6787f, 7398f, 6599f, 7418f);
		gPath.curveTo(6445f, 7434f, 6409f, 7680f, 6197f, 7680f);
		gPath.curveTo(6042f, 7680f, 5916f, 7561f, 5916f, 7414f);
		gPath.curveTo(5916f, 7287f, 6046f, 7181f, 5899f, 7069f);
		gPath.curveTo(5814f, 7003f, 5760f, 6904f, 5760f, 6792f);
		gPath.curveTo(5760f, 6631f, 5872f, 6496f, 6026f, 6451f);
		gPath.curveTo(6218f, 6396f, 6141f, 6080f, 6510f, 6080f);
		gPath.curveTo(6767f, 6080f, 6767f, 6247f, 6907f, 6287f);
		gPath.curveTo(6984f, 6309f, 7040f, 6377f, 7040f, 6457f);
		gPath.curveTo(7040f, 6541f, 6993f, 6626f, 6926f, 6675f);
		gPath.curveTo(6682f, 6852f, 6886f, 6989f, 6886f, 7148f);
		gPath.closePath();

		// The lower-right blob shares baseIconColor with the upper-right blob in monochrome mode.
		g.setPaint(enabled ? (isMonochrome() ? baseIconColor : new Color(15107223)) : disabledIconColor);
		g.fill(gPath);


		gPath = new GeneralPath();
		gPath.moveTo(4897f, 1925f);
		gPath.curveTo(5080f, 1925f, 5242f, 2044f, 5262f, 2204f);
		gPath.curveTo(5267f, 2250f, 5291f, 2288f, 5332f, 2315f);
		gPath.curveTo(5398f, 2359f, 5440f, 2429f, 5440f, 2507f);
		gPath.curveTo(5440f, 2640f, 5321f, 2747f, 5174f, 2747f);
		gPath.curveTo(5124f, 2747f, 5083f, 2736f, 5050f, 2721f);
		gPath.curveTo(4974f, 2684f, 4883f, 2701f, 4829f, 2761f);
		gPath.curveTo(4763f, 2834f, 4664f, 2880f, 4552f, 2880f);
		gPath.curveTo(4391f, 2880f, 4256f, 2784f, 4211f, 2653f);
		gPath.curveTo(4193f, 2600f, 4151f, 2562f, 4093f, 2546f);
		gPath.curveTo(3946f, 2506f, 3840f, 2384f, 3840f, 2240f);
		gPath.curveTo(3840f, 2021f, 4007f, 2021f, 4047f, 1902f);
		gPath.curveTo(4069f, 1836f, 4137f, 1788f, 4217f, 1788f);
		gPath.curveTo(4301f, 1788f, 4349f, 1849f, 4390f, 1911f);
		gPath.curveTo(4518f, 2104f, 4738f, 1925f, 4897f, 1925f);
		gPath.closePath();

		// The top blob is the last shape filled, so it is drawn over anything it overlaps.
		g.setPaint(enabled ? (isMonochrome() ? color : new Color(15571542)) : disabledIconColor);
		g.fill(gPath);


		// return to the original transform.
		g.setTransform(gStack.pop());		
	}
}
