/*
 * Fills a multi-part mark as a BaseIcon glyph, either in per-shape default colours or wholly in
 * one colour given at construction. paintGlyph stacks three transforms: the 25.6 scale into the
 * 40-unit glyph space, a 0.0375 scale with an offset that fits the path coordinates into that
 * space, and a vertical shift. It then fills a fixed series of GeneralPaths in order. Several
 * fills set no paint and reuse the previous one, so the block order decides both colours and which
 * shape covers another.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * All state comes from the constructors; each paint call rebuilds every path from constants.
 */
public class LogoIcon2 extends BaseIcon {
	/**
	 * When null, each shape uses its own default RGB value. When set, every shape shares it, so
	 * the parts are told apart only by their outlines and the gaps between them.
	 */
	private Color fillColor = null;
	/**
	 * This is measured in path units, before both scales, and stays 0 unless the two-argument
	 * constructor runs.
	 */
	private float verticalOffset = 0.0f;
	
	public LogoIcon2(int iSize) {
		size = iSize;
	}
	
	public LogoIcon2(int iSize, Color clrFillColor) {
		size = iSize;
		fillColor = clrFillColor;
		// This moves the mark 20 path units down: 20 × 0.03752827 ≈ 0.75 glyph units, about 19.2
		// units after the 25.6 scale. A null colour here still gets the shift but keeps the
		// default colours.
		verticalOffset = 20f;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean bEnabled) {
		// Save original transform
		AffineTransform original = g2.getTransform();
		// Popping this at the end undoes all three concatenated transforms at once. Without it,
		// later painting would stay scaled by 25.6 × 0.0375 ≈ 0.96 and offset.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(original);
		
		// Translate and scale
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		// This maps path units into glyph space: x' = 0.0375·x + 1 and y' = 0.0375·y + 14.64. The
		// rightmost point, x = 1012.57, lands at about 39. The y range, about 0.9 to 270.3, covers
		// about 14.7 to 24.8 and is centred near 20.
		g2.transform(new AffineTransform(.03752827f, 0, 0, .03752827f, 1.f, 14.644916f));
		// Because it is concatenated last, this shift acts in path units ahead of the 0.0375
		// scale. Placed before that scale instead, the same 20 would move the mark half the icon's
		// height.
		g2.transform(new AffineTransform(1, 0, 0, 1, 0, verticalOffset));
		
		// Draw
		GeneralPath pdf = new GeneralPath();
		// This path is built only from straight segments. It and the next three sit side by side
		// between x ≈ 376 and 1013.
		pdf.moveTo(464.225d, 138.837d);
		pdf.lineTo(516.424d, 215.45801d);
		pdf.lineTo(482.20602d, 215.45801d);
		pdf.lineTo(445.84103d, 160.643d);
		pdf.lineTo(409.81204d, 215.45801d);
		pdf.lineTo(375.59406d, 215.45801d);
		pdf.lineTo(428.59805d, 137.294d);
		pdf.lineTo(378.94806d, 63.89361d);
		pdf.lineTo(413.09906d, 63.89361d);
		pdf.lineTo(446.91406d, 114.54901d);
		pdf.lineTo(478.98505d, 63.893612d);
		pdf.lineTo(513.13605d, 63.893612d);
		pdf.closePath();
		// The next four fills set no paint of their own and reuse this one.
		g2.setPaint(fillColor != null ? fillColor : new Color(0x0206a8));
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// The outer contour runs one way and the inner contour the other. GeneralPath's default
		// non-zero winding rule therefore cuts the inner one out as a hole; the third and fourth
		// paths work the same way.
		pdf.moveTo(668.259d, 139.709d);
		pdf.curveTo(668.259d, 190.02899d, 651.352d, 218.946d, 597.67596d, 218.946d);
		pdf.curveTo(544.001d, 218.946d, 527.094d, 190.02899d, 527.094d, 139.709d);
		pdf.curveTo(527.094d, 89.3881d, 544.069d, 60.470703d, 597.676d, 60.470703d);
		pdf.curveTo(651.28406d, 60.470703d, 668.25903d, 89.38811d, 668.25903d, 139.709d);
		pdf.closePath();
		pdf.moveTo(558.292d, 139.709d);
		pdf.curveTo(558.292d, 177.482d, 567.283d, 192.243d, 597.67596d, 192.243d);
		pdf.curveTo(628.06995d, 192.243d, 637.061d, 177.549d, 637.061d, 139.709d);
		pdf.curveTo(637.061d, 101.868d, 628.06995d, 87.106995d, 597.67596d, 87.106995d);
		pdf.curveTo(567.28296d, 87.106995d, 558.292d, 101.800995d, 558.292d, 139.709d);
		pdf.closePath();
		// This fill reuses the paint set for the first path.
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// Its outer contour includes a tall stroke up to y ≈ 0.89, the lowest y value, and so the
		// top, of the whole mark. The inner contour again runs the opposite way and leaves a hole.
		pdf.moveTo(810.174d, 215.457d);
		pdf.lineTo(808.631d, 202.709d);
		pdf.curveTo(787.42896d, 214.584d, 773.943d, 218.878d, 756.69995d, 218.878d);
		pdf.curveTo(711.0759d, 218.878d, 698.66394d, 188.88701d, 698.66394d, 139.84201d);
		pdf.curveTo(698.66394d, 90.79631d, 711.0759d, 60.40281d, 756.76697d, 60.40281d);
		pdf.curveTo(773.474d, 60.40281d, 786.691d, 64.42851d, 807.021d, 75.70021d);
		pdf.lineTo(807.021d, 0.890625d);
		pdf.lineTo(837.414d, 0.890625d);
		pdf.lineTo(837.414d, 215.457d);
		pdf.closePath();
		pdf.moveTo(729.86304d, 139.64099d);
		pdf.curveTo(729.86304d, 177.28d, 737.377d, 192.24199d, 765.35504d, 192.24199d);
		pdf.curveTo(777.09705d, 192.24199d, 786.624d, 189.62599d, 807.088d, 178.35399d);
		pdf.lineTo(807.088d, 100.928d);
		pdf.curveTo(786.356d, 89.5216d, 776.828d, 87.0391d, 765.49d, 87.0391d);
		pdf.curveTo(737.377d, 87.0391d, 729.93d, 102.001d, 729.93d, 139.64099d);
		pdf.closePath();
		// This fill still uses the first path's paint.
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		pdf.moveTo(1012.57d, 139.709d);
		pdf.curveTo(1012.57d, 190.02899d, 995.66003d, 218.946d, 941.985d, 218.946d);
		pdf.curveTo(888.31d, 218.946d, 871.402d, 190.02899d, 871.402d, 139.709d);
		pdf.curveTo(871.402d, 89.3881d, 888.37695d, 60.470703d, 941.985d, 60.470703d);
		pdf.curveTo(995.593d, 60.470703d, 1012.57d, 89.38811d, 1012.57d, 139.709d);
		pdf.closePath();
		pdf.moveTo(902.601d, 139.709d);
		pdf.curveTo(902.601d, 177.482d, 911.59204d, 192.243d, 941.985d, 192.243d);
		pdf.curveTo(972.37897d, 192.243d, 981.36896d, 177.549d, 981.36896d, 139.709d);
		pdf.curveTo(981.36896d, 101.868d, 972.37897d, 87.106995d, 941.985d, 87.106995d);
		pdf.curveTo(911.592d, 87.106995d, 902.601d, 101.800995d, 902.601d, 139.709d);
		pdf.closePath();
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This path spans x ≈ 46.5 to 153.6. It and every path after it reach the vertical line x
		// ≈ 153.6, so the remaining shapes meet along that line.
		pdf.moveTo(69.8216d, 220.179d);
		pdf.lineTo(69.8216d, 134.14099d);
		pdf.curveTo(69.8227d, 133.58499d, 70.0239d, 133.047d, 70.388306d, 132.62698d);
		pdf.curveTo(70.75271d, 132.20699d, 71.255905d, 131.93198d, 71.8057d, 131.85399d);
		pdf.curveTo(101.772d, 127.39899d, 130.011d, 115.01699d, 153.61d, 95.98219d);
		pdf.lineTo(153.61d, 64.2559d);
		pdf.curveTo(128.805d, 90.4057d, 95.361d, 106.629d, 59.5067d, 109.903d);
		pdf.curveTo(55.9935d, 110.177d, 52.7114d, 111.764d, 50.310898d, 114.349d);
		pdf.curveTo(47.9105d, 116.935d, 46.566998d, 120.329d, 46.546898d, 123.861d);
		pdf.lineTo(46.546898d, 233.449d);
		pdf.curveTo(46.552498d, 235.293d, 46.920597d, 237.11801d, 47.629997d, 238.82d);
		pdf.curveTo(48.339397d, 240.522d, 49.376297d, 242.06601d, 50.681496d, 243.36601d);
		pdf.curveTo(51.986797d, 244.66602d, 53.534695d, 245.69601d, 55.236996d, 246.39601d);
		pdf.curveTo(56.939198d, 247.09702d, 58.762497d, 247.45401d, 60.602695d, 247.449d);
		pdf.curveTo(61.027397d, 247.447d, 61.451397d, 247.427d, 61.874897d, 247.38701d);
		pdf.curveTo(95.232895d, 244.397d, 127.052d, 231.95001d, 153.61d, 211.50401d);
		pdf.lineTo(153.61d, 180.57301d);
		pdf.curveTo(131.502d, 202.52501d, 103.21d, 217.15701d, 72.5466d, 222.49701d);
		pdf.curveTo(72.211d, 222.55301d, 71.8676d, 222.53401d, 71.5399d, 222.44301d);
		pdf.curveTo(71.212204d, 222.352d, 70.9083d, 222.19101d, 70.649d, 221.97d);
		pdf.curveTo(70.3898d, 221.75d, 70.1815d, 221.475d, 70.038704d, 221.166d);
		pdf.curveTo(69.895805d, 220.857d, 69.8217d, 220.52d, 69.8216d, 220.179d);
		pdf.closePath();
		// This fill is the last to reuse the first path's paint; the next path sets its own.
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This path spans x ≈ 153.57 to 260.6, on the other side of the shared line from the
		// previous one.
		pdf.moveTo(237.359d, 166.515d);
		pdf.curveTo(240.797d, 165.968d, 244.271d, 165.538d, 247.78299d, 165.228d);
		pdf.curveTo(251.277d, 164.94d, 254.53699d, 163.349d, 256.917d, 160.76799d);
		pdf.curveTo(259.296d, 158.18799d, 260.623d, 154.80598d, 260.634d, 151.29298d);
		pdf.lineTo(260.634d, 41.6467d);
		pdf.curveTo(260.628d, 39.8026d, 260.26d, 37.9776d, 259.551d, 36.276d);
		pdf.curveTo(258.84198d, 34.5744d, 257.805d, 33.029503d, 256.5d, 31.7295d);
		pdf.curveTo(255.194d, 30.4295d, 253.646d, 29.3999d, 251.944d, 28.6995d);
		pdf.curveTo(250.242d, 27.9991d, 248.418d, 27.641699d, 246.578d, 27.6475d);
		pdf.curveTo(246.153d, 27.6486d, 245.729d, 27.669199d, 245.306d, 27.7093d);
		pdf.curveTo(211.948d, 30.699598d, 180.129d, 43.145798d, 153.57d, 63.5923d);
		pdf.lineTo(153.57d, 94.5228d);
		pdf.curveTo(175.679d, 72.57089d, 203.97101d, 57.938797d, 234.634d, 52.598698d);
		pdf.curveTo(234.97d, 52.543297d, 235.313d, 52.5618d, 235.641d, 52.652798d);
		pdf.curveTo(235.96901d, 52.743797d, 236.27301d, 52.905197d, 236.53201d, 53.125698d);
		pdf.curveTo(236.79102d, 53.3463d, 237.00002d, 53.620697d, 237.14201d, 53.929996d);
		pdf.curveTo(237.28502d, 54.239296d, 237.35901d, 54.575996d, 237.35901d, 54.916798d);
		pdf.lineTo(237.35901d, 140.955d);
		pdf.curveTo(237.358d, 141.51201d, 237.15701d, 142.049d, 236.79301d, 142.46901d);
		pdf.curveTo(236.42801d, 142.889d, 235.92502d, 143.16402d, 235.37502d, 143.24301d);
		pdf.curveTo(205.40901d, 147.697d, 177.17001d, 160.07901d, 153.57d, 179.11401d);
		pdf.lineTo(153.57d, 210.84001d);
		pdf.curveTo(175.87701d, 187.23502d, 205.326d, 171.656d, 237.35901d, 166.51501d);
		pdf.closePath();
		// With no fill colour set, this shape gets its own default value, distinct from the one
		// used so far.
		g2.setPaint(fillColor != null ? fillColor : new Color(0xff7d1b));
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This path spans x = 0 to 153.6, with its outer edge rounded by short curves near (0,
		// 19.9) and (15.4, 145.8).
		pdf.moveTo(23.2747d, 121.053d);
		pdf.lineTo(23.2747d, 32.7406d);
		pdf.curveTo(23.2751d, 32.117302d, 23.5226d, 31.519701d, 23.9626d, 31.0792d);
		pdf.curveTo(24.4027d, 30.638802d, 24.9993d, 30.3915d, 25.6212d, 30.3918d);
		pdf.curveTo(25.7127d, 30.392d, 25.8041d, 30.3974d, 25.895d, 30.4081d);
		pdf.curveTo(74.883804d, 36.5508d, 120.125d, 59.8619d, 153.613d, 96.2164d);
		pdf.lineTo(153.613d, 63.4924d);
		pdf.curveTo(114.964d, 29.484d, 66.18d, 9.23444d, 14.8546d, 5.89597d);
		pdf.curveTo(13.021d, 5.78212d, 11.183d, 6.03131d, 9.44545d, 6.62931d);
		pdf.curveTo(7.70794d, 7.22731d, 6.10497d, 8.16242d, 4.72808d, 9.38123d);
		pdf.curveTo(3.35119d, 10.6d, 2.22733d, 12.0787d, 1.42068d, 13.7328d);
		pdf.curveTo(0.614026d, 15.3869d, 0.140374d, 17.184d, 0.0267659d, 19.0215d);
		pdf.curveTo(0.00892197d, 19.308d, 0.0d, 19.5951d, 0.0d, 19.8826d);
		pdf.lineTo(0.0d, 129.558d);
		pdf.curveTo(0.0140422d, 133.722d, 1.61022d, 137.72299d, 4.46383d, 140.749d);
		pdf.curveTo(7.31744d, 143.775d, 11.2142d, 145.59799d, 15.3613d, 145.847d);
		pdf.curveTo(68.0496d, 149.568d, 117.408d, 173.033d, 153.61299d, 211.574d);
		pdf.lineTo(153.61299d, 179.142d);
		pdf.curveTo(117.612d, 147.757d, 72.8217d, 128.274d, 25.3585d, 123.354d);
		pdf.curveTo(24.7883d, 123.298d, 24.2594d, 123.031d, 23.8743d, 122.605995d);
		pdf.curveTo(23.4893d, 122.18099d, 23.2756d, 121.628d, 23.2747d, 121.05299d);
		pdf.closePath();
		// Only this fill uses the paint set here.
		g2.setPaint(fillColor != null ? fillColor  : new Color( 0xe2ea));
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This small patch lies between x ≈ 126.7 and 153.5 near y 80 to 103. It covers any
		// earlier fill it crosses, because later fills paint over earlier ones.
		pdf.moveTo(136.471d, 79.7207d);
		pdf.curveTo(133.308d, 82.162d, 130.047d, 84.475105d, 126.687996d, 86.6601d);
		pdf.curveTo(132.80899d, 91.7936d, 138.618d, 97.29021d, 144.083d, 103.12d);
		pdf.curveTo(147.297d, 100.881004d, 150.428d, 98.5355d, 153.476d, 96.083405d);
		pdf.curveTo(148.11499d, 90.3169d, 142.438d, 84.8542d, 136.471d, 79.7207d);
		pdf.closePath();
		// This paint serves this patch and the next one, which sets none of its own.
		g2.setPaint(fillColor != null ? fillColor  : new Color( 0x83d));
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// A matching patch lower down, near y 195 to 218, drawn in the paint set just before.
		pdf.moveTo(136.427d, 195.251d);
		pdf.curveTo(133.179d, 197.63501d, 129.838d, 199.89201d, 126.402d, 202.02301d);
		pdf.curveTo(132.61101d, 207.13301d, 138.506d, 212.613d, 144.057d, 218.43301d);
		pdf.curveTo(147.326d, 216.24402d, 150.494d, 213.92302d, 153.60301d, 211.52602d);
		pdf.curveTo(148.18501d, 205.78502d, 142.45001d, 200.35101d, 136.42702d, 195.25102d);
		pdf.closePath();
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This is the widest path right of the shared line, spanning x ≈ 153.57 to 307.2, and it
		// takes its own default paint.
		pdf.moveTo(153.57d, 63.4385d);
		pdf.lineTo(153.57d, 96.117905d);
		pdf.curveTo(189.461d, 127.83d, 234.267d, 147.63101d, 281.837d, 152.804d);
		pdf.curveTo(282.405d, 152.863d, 282.931d, 153.131d, 283.31302d, 153.55501d);
		pdf.curveTo(283.696d, 153.98001d, 283.90802d, 154.531d, 283.90903d, 155.104d);
		pdf.lineTo(283.90903d, 243.382d);
		pdf.curveTo(283.90802d, 243.715d, 283.83704d, 244.044d, 283.70102d, 244.347d);
		pdf.curveTo(283.56403d, 244.65d, 283.36502d, 244.921d, 283.11603d, 245.142d);
		pdf.curveTo(282.86703d, 245.362d, 282.57404d, 245.527d, 282.25702d, 245.625d);
		pdf.curveTo(281.93903d, 245.724d, 281.605d, 245.753d, 281.27502d, 245.713d);
		pdf.curveTo(232.14403d, 239.26799d, 186.88902d, 215.558d, 153.57002d, 178.804d);
		pdf.lineTo(153.57002d, 211.736d);
		pdf.curveTo(192.07002d, 246.082d, 240.84302d, 266.673d, 292.26102d, 270.287d);
		pdf.curveTo(294.09402d, 270.40997d, 295.933d, 270.16998d, 297.674d, 269.581d);
		pdf.curveTo(299.414d, 268.991d, 301.021d, 268.064d, 302.40402d, 266.852d);
		pdf.curveTo(303.78702d, 265.641d, 304.91803d, 264.168d, 305.73203d, 262.51797d);
		pdf.curveTo(306.54703d, 260.86798d, 307.03003d, 259.07297d, 307.15204d, 257.23596d);
		pdf.curveTo(307.17303d, 256.92596d, 307.18304d, 256.61597d, 307.18304d, 256.30496d);
		pdf.lineTo(307.18304d, 146.631d);
		pdf.curveTo(307.17004d, 142.486d, 305.58804d, 138.5d, 302.75604d, 135.478d);
		pdf.curveTo(299.92505d, 132.456d, 296.05405d, 130.624d, 291.92606d, 130.351d);
		pdf.curveTo(239.03705d, 126.333d, 189.61606d, 102.433d, 153.57005d, 63.4385d);
		pdf.closePath();
		g2.setPaint(fillColor != null ? fillColor : new Color(0xffbc6d));
		g2.fill(pdf);
		
		pdf = new GeneralPath();
		// This small patch sits just right of the shared line, x ≈ 153.8 to 180.4 near y 172 to
		// 195. Its paint is reused by the final path.
		pdf.moveTo(170.59d, 195.477d);
		pdf.curveTo(173.74199d, 193.04001d, 177.028d, 190.692d, 180.374d, 188.511d);
		pdf.curveTo(174.31999d, 183.335d, 168.57999d, 177.8d, 163.18599d, 171.937d);
		pdf.curveTo(159.97398d, 174.173d, 156.827d, 176.53099d, 153.78099d, 178.978d);
		pdf.curveTo(159.07399d, 184.787d, 164.685d, 190.295d, 170.59d, 195.47699d);
		pdf.closePath();
		g2.setPaint(fillColor != null ? fillColor  : new Color( 0xf26800));
		g2.fill(pdf);

		pdf = new GeneralPath();
		// This final patch, near y 56.7 to 79.9, mirrors the previous one higher up. It reuses
		// that paint and, as the last fill, lies on top of everything drawn before it.
		pdf.moveTo(170.725d, 79.9172d);
		pdf.curveTo(173.962d, 77.5363d, 177.293d, 75.2816d, 180.718d, 73.1532d);
		pdf.curveTo(174.575d, 68.0129d, 168.746d, 62.506897d, 163.263d, 56.665d);
		pdf.curveTo(159.998d, 58.850403d, 156.81d, 61.138d, 153.699d, 63.528d);
		pdf.curveTo(159.06601d, 69.3043d, 164.75d, 74.7759d, 170.725d, 79.9172d);
		pdf.closePath();
		g2.fill(pdf);

		// Restore original transform
		g2.setTransform(transformStack.pop());
	}
}
