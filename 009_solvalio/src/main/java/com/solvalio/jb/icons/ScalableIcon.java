package com.solvalio.jb.icons;

import com.solvalio.pdf.util.ScaleUtil;

public abstract class ScalableIcon extends IconBase
{
	@Override
	public IconBase setSize(int size)
	{
		this.size = ScaleUtil.scale(size);
		this.cache = null;
		return this;
	}
}
