package com.veldania.model;

import java.io.File;

/**
 * One splash guide page: bg is the bundled drawable (-1 when none), pos the 0-based slot, and
 * imgCache the downloaded image (null when none).
 */
public class IndicatorPair {
	public int bg;
	public int pos;
	public File imgCache;

	public IndicatorPair(int bg, int pos, File imgCache) {
		this.bg = bg;
		this.pos = pos;
		this.imgCache = imgCache;
	}
}
