/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FastImageProcessingView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private FastImageProcessingPipeline pipeline;
	private boolean renderRequested;

	public FastImageProcessingView(Context context) {
		super(context);
	}

	public void setPipeline(FastImageProcessingPipeline pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * Runs one pass on the main thread after the caller has returned; requests made before it runs
	 * share that pass.
	 */
	public void requestRender() {
		if (renderRequested) {
			return;
		}
		renderRequested = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				renderRequested = false;
				pipeline.onDrawFrame();
			}
		});
	}
}
