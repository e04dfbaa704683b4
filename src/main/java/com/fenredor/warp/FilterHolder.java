/*
 * Builds each warp filter once and hands out the same instances by name. The constructor fills the
 * map through createFilters. getFilter yields null for names with no entry, and getDefaultFilter
 * returns the NOFILTER entry.
 */
package com.fenredor.warp;

import android.content.Context;
import android.graphics.PointF;

import java.util.HashMap;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.SaturationFilter;
import project.android.imageprocessing.filter.effect.PinchDistortionFilter;

public class FilterHolder {
	
	public static String NOFILTER = "NO FILTER";
	public static String PINCH = "PINCH";
	public static String BULGE = "BULGE";
	public static String DRAG = "DRAG";
	
	public String[] filters = {
			PINCH,
			BULGE,
			DRAG,
			NOFILTER,
	};
	
	Context ctx;
	HashMap<String,BasicFilter> map;
	public FilterHolder(Context ctx) {
		map = new HashMap<String,BasicFilter>();
		this.ctx = ctx;
		createFilters();
	}

	/**
	 * Calling this again replaces every entry with a new instance. The PINCH filter and the DRAG
	 * start receive the same PointF object.
	 */
	public void createFilters() {
		map.put(NOFILTER, new SaturationFilter(1.f));
		
		float scale = 0.5f;
		float aspectRatio = 1.f;
		
		PointF pc = new PointF(0.125f,0.9f);
		float rad = 0.2f;
		map.put(PINCH, new PinchDistortionFilter(pc, rad, scale, aspectRatio));
		
		PointF pc2 = new PointF(0.125f,0.8f);
		float rad2 = 0.2f;
		// The DRAG key holds a DragFilter from (0.125, 0.9) to (0.125, 0.8).
		map.put(DRAG, new DragFilter(pc, pc2, rad2, scale, aspectRatio));
	}
	
	public BasicFilter getFilter(String filter) {
		return map.get(filter);
	}
	
	public BasicFilter getDefaultFilter() {
		return map.get(NOFILTER);
	}
}
