/*
 * Stand-in for the GPU image-processing library project.android.imageprocessing, which no
 * registry serves and whose OpenGL ES cannot run here: a render pass hands the pixels on unchanged.
 */
package project.android.imageprocessing.output;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import project.android.imageprocessing.input.GLTextureInputRenderer;

/**
 * Keeps the image of the last pass and writes it as a JPEG when asked.
 */
public class JPGFileEndpoint implements GLTextureInputRenderer {

	private final Context context;
	private final String filePath;
	private Bitmap image;

	public JPGFileEndpoint(Context context, boolean increment, String filePath, boolean storeToMedia) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	public void newTextureReady(Bitmap texture) {
		image = texture;
	}

	public void saveTmp() {
		write(filePath);
	}

	public void save2media(String path) {
		write(path);
		MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"image/jpeg"}, null);
	}

	private void write(String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			image.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
