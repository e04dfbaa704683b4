/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.input;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;

public class ImageResourceInput extends GLTextureOutputRenderer {

	private final FastImageProcessingView view;

	public ImageResourceInput(FastImageProcessingView view, Bitmap bitmap) {
		this.view = view;
		setImage(bitmap);
	}

	public void setImage(Bitmap bitmap) {
		myloadImage(bitmap);
		view.requestRender();
	}

	/**
	 * Swaps the image without asking for a pass.
	 */
	public void myloadImage(Bitmap bitmap) {
		texture = bitmap;
	}

	public int getWidth() {
		return texture.getWidth();
	}

	public int getHeight() {
		return texture.getHeight();
	}
}
