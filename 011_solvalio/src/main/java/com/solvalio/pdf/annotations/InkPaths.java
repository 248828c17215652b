package com.solvalio.pdf.annotations;

import java.util.List;

/**
 * The paths (strokes) of an ink drawing.
 */
public class InkPaths {
	private final List<InkPath> paths;

	public InkPaths(List<InkPath> paths) {
		this.paths = paths;
	}

	public int getCount() {
		return paths.size();
	}

	public InkPath getPath(int index) {
		return paths.get(index);
	}
}
