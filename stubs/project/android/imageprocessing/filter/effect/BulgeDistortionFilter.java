/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.filter.effect;

import android.graphics.PointF;

import project.android.imageprocessing.filter.BasicFilter;

public class BulgeDistortionFilter extends BasicFilter {

	private PointF center;
	private float radius;
	private float scale;
	private float aspectRatio;

	public BulgeDistortionFilter(PointF center, float radius, float scale, float aspectRatio) {
		this.center = center;
		this.radius = radius;
		this.scale = scale;
		this.aspectRatio = aspectRatio;
	}
}
