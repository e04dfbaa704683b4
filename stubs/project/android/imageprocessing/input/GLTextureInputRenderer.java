/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

/**
 * A target in a render chain: it gets the image of each pass.
 */
public interface GLTextureInputRenderer {
	void newTextureReady(Bitmap texture);
}
