/*
 * Picks a gallery folder on external storage and builds time-based JPEG paths inside it.
 * createFolders must run before getNextFileName, which returns null until the static folder is set
 * and exists on disk.
 */
package com.fenredor.warp;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	private static File GALLERY_FOLDER;
	private final static String FOLDER_NAME = "warp photo";
	public static void createFolders() {
		// getExternalStoragePublicDirectory only exists from API 8, so older devices use the
		// storage root.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			GALLERY_FOLDER = Environment.getExternalStorageDirectory();
		} else {
			GALLERY_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (GALLERY_FOLDER == null) {
				GALLERY_FOLDER = Environment.getExternalStorageDirectory();
			}
		}

		GALLERY_FOLDER = new File(GALLERY_FOLDER, File.separator + FOLDER_NAME);

		if (!GALLERY_FOLDER.exists()) {
			GALLERY_FOLDER.mkdirs();
		} else {
			GALLERY_FOLDER.list();
			System.out.println();
		}

		System.out.println();
	}


	private boolean isExternalStorageAvailable() {
		boolean isAvailable = false;
		String extStorageStatus = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(extStorageStatus)) {
			isAvailable =  true;		
		}
		return isAvailable;
	}

	public static String getNextFileName() {
		if(GALLERY_FOLDER != null && GALLERY_FOLDER.exists()) {
			// Names come from the current time in milliseconds, so two calls within one
			// millisecond return the same path.
			return new File(GALLERY_FOLDER, "warp"+(System.currentTimeMillis())+".jpg").getAbsolutePath();
		}
		return null;
	}
}
