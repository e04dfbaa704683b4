/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class FastImageProcessingPipeline {

	private final List<GLTextureOutputRenderer> rootRenderers = new ArrayList<GLTextureOutputRenderer>();
	private boolean rendering;

	public void addRootRenderer(GLTextureOutputRenderer rootRenderer) {
		rootRenderers.add(rootRenderer);
	}

	public void startRendering() {
		rendering = true;
	}

	public void pauseRendering() {
		rendering = false;
	}

	/**
	 * The real library frees the filter's GL objects here; a filter of this stand-in holds none.
	 */
	public void addFilterToDestroy(BasicFilter filter) {
	}

	/**
	 * One render pass: while rendering, each root hands its image down its chain.
	 */
	void onDrawFrame() {
		if (rendering) {
			for (GLTextureOutputRenderer rootRenderer : rootRenderers) {
				rootRenderer.drawFrame();
			}
		}
	}
}
