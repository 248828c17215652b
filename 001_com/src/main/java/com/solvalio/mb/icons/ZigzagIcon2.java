/*
 * Paints a stepped pointer shape and, when built with moveMode, a four-headed move cross beside
 * it, each as a white backing under a black fill. The flag is fixed per instance and also feeds
 * getCacheKey(), so a moveMode icon's key carries a suffix. paintGlyph scales g by a tenth and
 * builds each polygon from axis-aligned steps of 512 units. It paints white before black and
 * restores the caller's transform at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ZigzagIcon2 extends ProgressBuffer {
	private boolean moveMode = false;
	
	@Override
	protected int getChunkSize() {
		// A fixed value, the same for every size and moveMode.
		return 9280;
	}
	
	public ZigzagIcon2(int size, boolean moveMode) {
		this.size = size;
		this.moveMode = moveMode;		
	}
	
	@Override
	public String getCacheKey() {
		// Appends "Move" only in moveMode, so keys for the move variant end in that suffix. With
		// moveMode false the key is exactly super.getCacheKey().
		return super.getCacheKey() + (moveMode ? "Move" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		// At a scale of 0.1, the pointer spans 0 to 4608 by 0 to 6148 units, about 461 by 615
		// after scaling. The cross reaches 10240, about 1024.
		g.transform(new AffineTransform(.1f, 0.0, 0.0, .1f, 0.0, 0.0));

		GeneralPath p = new GeneralPath();
		// White pointer outline: from the top edge it descends diagonally in 512-unit stairs to
		// (4608, 4608), cuts back to x 2048, then steps down-left to the bottom at y 6148.
		p.moveTo(0.0,0.0);
	    p.lineTo(1024.0,0.0);
	    p.lineTo(1024.0,512.0);
	    p.lineTo(1536.0,512.0);
	    p.lineTo(1536.0,1024.0);
	    p.lineTo(2048.0,1024.0);
	    p.lineTo(2048.0,1536.0);
	    p.lineTo(2560.0,1536.0);
	    p.lineTo(2560.0,2048.0);
	    p.lineTo(3072.0,2048.0);
	    p.lineTo(3072.0,2560.0);
	    p.lineTo(3584.0,2560.0);
	    p.lineTo(3584.0,3072.0);
	    p.lineTo(4096.0,3072.0);
	    p.lineTo(4096.0,3584.0);
	    p.lineTo(4608.0,3584.0);
	    p.lineTo(4608.0,4608.0);
	    p.lineTo(2048.0,4608.0);
	    p.lineTo(2048.0,5120.0);
	    p.lineTo(1536.0,5120.0);
	    p.lineTo(1536.0,5632.0);
	    p.lineTo(1024.0,5632.0);
	    p.lineTo(1024.0,6148.0);
	    p.lineTo(0.0,6148.0);
	    p.closePath();
	    
	    g.setPaint(Color.WHITE);
	    // White goes first, so the black fill below covers all but a border of about 512 units.
	    g.fill(p);
	    
	    p = new GeneralPath();
	    // The same staircase inset by 512 on each side, running from (512, 512) to (4096, 4096)
	    // and back down to (512, 5632).
	    p.moveTo(512.0,512.0);
	    p.lineTo(1024.0,512.0);
	    p.lineTo(1024.0,1024.0);
	    p.lineTo(1536.0,1024.0);
	    p.lineTo(1536.0,1536.0);
	    p.lineTo(2048.0,1536.0);
	    p.lineTo(2048.0,2048.0);
	    p.lineTo(2560.0,2048.0);
	    p.lineTo(2560.0,2560.0);
	    p.lineTo(3072.0,2560.0);
	    p.lineTo(3072.0,3072.0);
	    p.lineTo(3584.0,3072.0);
	    p.lineTo(3584.0,3584.0);
	    p.lineTo(4096.0,3584.0);
	    p.lineTo(4096.0,4096.0);
	    p.lineTo(2048.0,4096.0);
	    p.lineTo(2048.0,4608.0);
	    p.lineTo(1536.0,4608.0);
	    p.lineTo(1536.0,5120.0);
	    p.lineTo(1024.0,5120.0);
	    p.lineTo(1024.0,5632.0);
	    p.lineTo(512.0,5632.0);
	    p.closePath();
	    
	    g.setPaint(Color.BLACK);
	    g.fill(p);
	    
	    // The cross is drawn only in moveMode. Its white backing starts at (4608, 3584), the
	    // pointer's stepped corner, so the two shapes adjoin.
	    if (moveMode) {
		    p = new GeneralPath();
		    // White backing around the cross: each arm ends in a stair-stepped arrowhead whose tip
		    // reaches 2048 or 10240. The path also traces 1024-unit squares between the arms, such
		    // as 4608 to 5632. Whether those squares fill depends on their direction under the
		    // default non-zero winding rule.
		    p.moveTo(4608.0,3584.0);
		    p.lineTo(5120.0,3584.0);
		    p.lineTo(5120.0,3072.0);
		    p.lineTo(5632.0,3072.0);
		    p.lineTo(5632.0,2560.0);
		    p.lineTo(6144.0,2560.0);
		    p.lineTo(6144.0,2048.0);
		    p.lineTo(6656.0,2048.0);
		    p.lineTo(6656.0,2560.0);
		    p.lineTo(7168.0,2560.0);
		    p.lineTo(7168.0,3072.0);
		    p.lineTo(7680.0,3072.0);
		    p.lineTo(7680.0,3584.0);
		    p.lineTo(8192.0,3584.0);
		    p.lineTo(8192.0,4608.0);
		    p.lineTo(7168.0,4608.0);
		    p.lineTo(7168.0,5632.0);
		    p.lineTo(8192.0,5632.0);
		    p.lineTo(8192.0,4608.0);
		    p.lineTo(9216.0,4608.0);
		    p.lineTo(9216.0,5120.0);
		    p.lineTo(9728.0,5120.0);
		    p.lineTo(9728.0,5632.0);
		    p.lineTo(10240.0,5632.0);
		    p.lineTo(10240.0,7168.0);
		    p.lineTo(9728.0,7168.0);
		    p.lineTo(9728.0,7680.0);
		    p.lineTo(9216.0,7680.0);
		    p.lineTo(9216.0,8192.0);
		    p.lineTo(8192.0,8192.0);
		    p.lineTo(8192.0,7168.0);
		    p.lineTo(7168.0,7168.0);
		    p.lineTo(7168.0,8192.0);
		    p.lineTo(8192.0,8192.0);
		    p.lineTo(8192.0,9216.0);
		    p.lineTo(7680.0,9216.0);
		    p.lineTo(7680.0,9728.0);
		    p.lineTo(7168.0,9728.0);
		    p.lineTo(7168.0,10240.0);
		    p.lineTo(5632.0,10240.0);
		    p.lineTo(5632.0,9728.0);
		    p.lineTo(5120.0,9728.0);
		    p.lineTo(5120.0,9216.0);
		    p.lineTo(4608.0,9216.0);
		    p.lineTo(4608.0,8192.0);
		    p.lineTo(5632.0,8192.0);
		    p.lineTo(5632.0,7168.0);
		    p.lineTo(4608.0,7168.0);
		    p.lineTo(4608.0,8192.0);
		    p.lineTo(3584.0,8192.0);
		    p.lineTo(3584.0,7680.0);
		    p.lineTo(3072.0,7680.0);
		    p.lineTo(3072.0,7168.0);
		    p.lineTo(2560.0,7168.0);
		    p.lineTo(2560.0,6656.0);
		    p.lineTo(2048.0,6656.0);
		    p.lineTo(2048.0,6144.0);
		    p.lineTo(2560.0,6144.0);
		    p.lineTo(2560.0,5632.0);
		    p.lineTo(3072.0,5632.0);
		    p.lineTo(3072.0,5120.0);
		    p.lineTo(3584.0,5120.0);
		    p.lineTo(3584.0,4608.0);
		    p.lineTo(4608.0,4608.0);
		    p.lineTo(4608.0,5632.0);
		    p.lineTo(5632.0,5632.0);
		    p.lineTo(5632.0,4608.0);
		    p.lineTo(4608.0,4608.0);
		    p.closePath();
		    
		    g.setPaint(Color.WHITE);
		    g.fill(p);
		    
		    p = new GeneralPath();
		    // Black cross centred on (6400, 6400), with bars 512 wide (6144 to 6656) running from
		    // 2560 to 10240 and a stepped arrowhead on each end. It is painted after the white, so
		    // the backing shows only as an outline.
		    p.moveTo(5120.0,3584.0);
		    p.lineTo(5632.0,3584.0);
		    p.lineTo(5632.0,3072.0);
		    p.lineTo(6144.0,3072.0);
		    p.lineTo(6144.0,2560.0);
		    p.lineTo(6656.0,2560.0);
		    p.lineTo(6656.0,3072.0);
		    p.lineTo(7168.0,3072.0);
		    p.lineTo(7168.0,3584.0);
		    p.lineTo(7680.0,3584.0);
		    p.lineTo(7680.0,4096.0);
		    p.lineTo(6656.0,4096.0);
		    p.lineTo(6656.0,6144.0);
		    p.lineTo(8704.0,6144.0);
		    p.lineTo(8704.0,5120.0);
		    p.lineTo(9216.0,5120.0);
		    p.lineTo(9216.0,5632.0);
		    p.lineTo(9728.0,5632.0);
		    p.lineTo(9728.0,6144.0);
		    p.lineTo(10240.0,6144.0);
		    p.lineTo(10240.0,6656.0);
		    p.lineTo(9728.0,6656.0);
		    p.lineTo(9728.0,7168.0);
		    p.lineTo(9216.0,7168.0);
		    p.lineTo(9216.0,7680.0);
		    p.lineTo(8704.0,7680.0);
		    p.lineTo(8704.0,6656.0);
		    p.lineTo(6656.0,6656.0);
		    p.lineTo(6656.0,8704.0);
		    p.lineTo(7680.0,8704.0);
		    p.lineTo(7680.0,9216.0);
		    p.lineTo(7168.0,9216.0);
		    p.lineTo(7168.0,9728.0);
		    p.lineTo(6656.0,9728.0);
		    p.lineTo(6656.0,10240.0);
		    p.lineTo(6144.0,10240.0);
		    p.lineTo(6144.0,9728.0);
		    p.lineTo(5632.0,9728.0);
		    p.lineTo(5632.0,9216.0);
		    p.lineTo(5120.0,9216.0);
		    p.lineTo(5120.0,8704.0);
		    p.lineTo(6144.0,8704.0);
		    p.lineTo(6144.0,6656.0);
		    p.lineTo(4096.0,6656.0);
		    p.lineTo(4096.0,7680.0);
		    p.lineTo(3584.0,7680.0);
		    p.lineTo(3584.0,7168.0);
		    p.lineTo(3072.0,7168.0);
		    p.lineTo(3072.0,6656.0);
		    p.lineTo(2560.0,6656.0);
		    p.lineTo(2560.0,6144.0);
		    p.lineTo(3072.0,6144.0);
		    p.lineTo(3072.0,5632.0);
		    p.lineTo(3584.0,5632.0);
		    p.lineTo(3584.0,5120.0);
		    p.lineTo(4096.0,5120.0);
		    p.lineTo(4096.0,6144.0);
		    p.lineTo(6144.0,6144.0);
		    p.lineTo(6144.0,4096.0);
		    p.lineTo(5120.0,4096.0);
		    p.closePath();
		    
		    g.setPaint(Color.BLACK);
		    g.fill(p);
	    }
	    
		// Restores the transform saved at the start, undoing the 0.1 scale for whatever paints on
		// g next; the last paint set, black, stays on g.
		g.setTransform(transformStack.pop());		
	}
}
