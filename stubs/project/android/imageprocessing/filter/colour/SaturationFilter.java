/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

public class SaturationFilter extends BasicFilter {

	private float saturation;

	public SaturationFilter(float saturation) {
		this.saturation = saturation;
	}
}
