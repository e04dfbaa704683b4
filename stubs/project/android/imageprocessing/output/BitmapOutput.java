/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

import project.android.imageprocessing.input.GLTextureInputRenderer;

public class BitmapOutput implements GLTextureInputRenderer {

	public interface BitmapOutputCallback {
		void bitmapCreated(Bitmap bitmap);
	}

	private final BitmapOutputCallback callback;

	public BitmapOutput(BitmapOutputCallback callback) {
		this.callback = callback;
	}

	/**
	 * Reads each pass back into a new Bitmap.
	 */
	@Override
	public void newTextureReady(Bitmap texture) {
		callback.bitmapCreated(texture.copy(Bitmap.Config.ARGB_8888, false));
	}
}
