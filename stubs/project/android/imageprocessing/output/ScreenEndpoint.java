/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.input.GLTextureInputRenderer;

/**
 * Draws nothing: the GL view is not shown here.
 */
public class ScreenEndpoint implements GLTextureInputRenderer {

	public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
	}

	@Override
	public void newTextureReady(Bitmap texture) {
	}
}
