package com.fenredor.warp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * What the phone's MediaStore answers: one row with the DATA path and ORIENTATION that a test
 * sets, and a new row's Uri for an insert; it notes the Uri of a delete.
 */
public class MediaStoreProvider extends ContentProvider {

    static String path;
    static int orientation;
    static Uri deleted;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION});
        cursor.addRow(new Object[] {path, orientation});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, "7");
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        deleted = uri;
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
