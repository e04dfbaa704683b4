/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public abstract class GLTextureOutputRenderer {

	private final List<GLTextureInputRenderer> targets = new ArrayList<GLTextureInputRenderer>();
	/** The image that this renderer hands on. */
	protected Bitmap texture;

	public void addTarget(GLTextureInputRenderer target) {
		if (!targets.contains(target)) {
			targets.add(target);
		}
	}

	public void removeTarget(GLTextureInputRenderer target) {
		targets.remove(target);
	}

	public void drawFrame() {
		for (GLTextureInputRenderer target : targets) {
			target.newTextureReady(texture);
		}
	}
}
