/*
 * A zoomable image view that shows each bitmap the processing output produces and then reports it
 * to the hosting activity.
 */
package com.fenredor.warp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import project.android.imageprocessing.output.BitmapOutput;

public class ImageViewTarget extends ImageViewTouch implements BitmapOutput.BitmapOutputCallback {
	
	ImageviewActivity activity;
	public ImageViewTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only works when inflated inside an ImageviewActivity; any other context fails this cast.
		this.activity = (ImageviewActivity) context;
        setDisplayType(DisplayType.FIT_TO_SCREEN);
        this.setAdjustViewBounds(true);
	}

	boolean locked = false;
	public void allowZoom(boolean b) {
		locked = !b;
		mDoubleTapEnabled = b;
		mScaleEnabled = b;
		mScrollEnabled= b;
	}
	
	public interface ChangeReadyCallback {
		public void changeDone(Bitmap bm);
	}
	
	@Override
	public void bitmapCreated(final Bitmap bitmap) {
		// The view update is posted to the UI thread and keeps the current display matrix.
		// changeDone below runs right away on the calling thread, possibly before the bitmap is
		// shown.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(bitmap, getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
				if (locked) {
				}
			}
		});
		
		activity.changeDone(bitmap);
	}
}
