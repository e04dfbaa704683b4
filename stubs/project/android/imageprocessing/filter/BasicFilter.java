/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.filter;

import android.graphics.Bitmap;

import project.android.imageprocessing.input.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public abstract class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

	/** The GL program of the shaders; no program is made here, so it stays 0. */
	protected int programHandle;
	private boolean initialized;

	protected void initShaderHandles() {
	}

	protected void passShaderValues() {
	}

	protected String getFragmentShader() {
		return "precision mediump float;\n"
				+ "uniform sampler2D u_Texture0;\n"
				+ "varying vec2 v_TexCoord;\n"
				+ "void main(){\n"
				+ "   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n"
				+ "}\n";
	}

	@Override
	public void newTextureReady(Bitmap texture) {
		if (!initialized) {
			initShaderHandles();
			initialized = true;
		}
		passShaderValues();
		this.texture = texture;
		drawFrame();
	}
}
