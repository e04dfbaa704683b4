/*
 * Entry screen that lets the user open an image from the gallery or take a new photo, then starts
 * the editor with the image's file path and rotation. Each button first checks runtime
 * permissions. When they are missing it requests them and continues from
 * onRequestPermissionsResult; otherwise it launches the picker or camera directly. The same two
 * request codes tag both the permission requests and the activity results. onActivityResult
 * resolves the returned content URI through MediaStore to a path and orientation, which it sends
 * to ImageviewActivity as "path" and "orientation" extras.
 */
package com.fenredor.warp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;

import gr.fenredor.warp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoFilterActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);


        Context context = getApplicationContext();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);

        sharedpreferences.getBoolean("first", true);

        // The ad library is initialised here, before onBackPressed can request the exit
        // interstitial.
        AppBrain.init(this);

        try {
            // A failure in the rating prompt is only logged and does not stop the screen from
            // opening.
            AppRater.app_launched(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Output folders are created at start-up and again after each permission grant.
        FileUtils.createFolders();
    }



    public void buttonClicked(View v) {
        if (v.getId() == R.id.gallery) {
            openAlbumWithPermissionsCheck();
        } else if (v.getId() == R.id.camera) {
            requestTakePhotoPermissions();
        }
    }

    /**
     * Back pops fragments while any are on the back stack. Otherwise an exit interstitial is
     * tried, and the normal back action runs only when none was shown.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0 ) {
                super.onBackPressed();
        }else{
            if (!InterstitialBuilder.create().setAdId(AdId.EXIT).setFinishOnExit(this).show(this))
                super.onBackPressed();
        }
    }

    /**
     * These codes are shared by permission requests and activity results, so both callbacks use
     * them to tell the camera and gallery flows apart.
     */
    private static final int ACTION_REQUEST_CAMERA = 98;
    private static final int ACTION_REQUEST_GALLERY = 99;


    /**
     * The camera path needs both camera and storage write permission; if either is missing, both
     * are requested together under ACTION_REQUEST_CAMERA.
     */
    private void requestTakePhotoPermissions(){
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, CAMERA);
        int readPermissionCheck=ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if(cameraPermissionCheck!=PackageManager.PERMISSION_GRANTED
                || readPermissionCheck != PackageManager.PERMISSION_GRANTED){

            List<String> permissions = new ArrayList<>();
            permissions.add(CAMERA);
            permissions.add(WRITE_EXTERNAL_STORAGE);

            String[] temp = new String[permissions.size()];
            temp = permissions.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, ACTION_REQUEST_CAMERA);

        }else{
            capturePhoto();
        }
    }



    /**
     * Gallery access is gated on the storage write permission alone.
     */
    private void openAlbumWithPermissionsCheck(){
        int readPermissionCheck=ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if(readPermissionCheck != PackageManager.PERMISSION_GRANTED){
            List<String> permissions = new ArrayList<>();
            permissions.add(WRITE_EXTERNAL_STORAGE);

            String[] temp = new String[permissions.size()];
            temp = permissions.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, ACTION_REQUEST_GALLERY);
        }else{
            pickFromGallery();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {


        // An empty result array means the request was interrupted, so nothing is launched.
        if(grantResults==null||grantResults.length==0){
            return;
        }

        if(requestCode==ACTION_REQUEST_GALLERY){
            // Only one permission was requested for the gallery, so its single result decides.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                FileUtils. createFolders();

                pickFromGallery();
            }
        }else if(requestCode==ACTION_REQUEST_CAMERA) {
            // Any refused permission stops the camera flow.
            for (int rs : grantResults) {
                if (rs != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            FileUtils.createFolders();
            capturePhoto();
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }





    private void pickFromGallery(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ACTION_REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int
            resultCode, Intent data) {
        // Only successful results are processed here; a cancelled camera run goes to the cleanup
        // branch below.
        if (resultCode == RESULT_OK) {

            if (requestCode == ACTION_REQUEST_CAMERA) {
                // camera apps writing to EXTRA_OUTPUT may return an intent without data
                if (data != null && data.getData() != null) {
                    imageFromGallery(resultCode, data);
                } else {
                    imageFromGallery(resultCode, captureUri);
                }
            } else if (requestCode == ACTION_REQUEST_GALLERY) {
                // Gallery picks take rotation from the ORIENTATION column stored by MediaStore,
                // while camera shots read EXIF in imageFromGallery.
                Uri selectedImage = data.getData();
         
                String[] projection = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.ORIENTATION};
                Cursor c = getContentResolver().query(selectedImage,
                        projection, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    String path = c.getString(c.getColumnIndex(projection[0]));
                    final int orientation=c.getInt(c.getColumnIndex(projection[1]));
                    c.close();
                    Intent intent=new Intent(getApplicationContext(),ImageviewActivity.class);
                    intent.putExtra("path",path);
                    intent.putExtra("orientation",orientation);
                    startActivity(intent);

                }else {
                    Toast.makeText(getApplicationContext(),"Could not load image",Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == ACTION_REQUEST_CAMERA && captureUri != null) {
            // A cancelled capture leaves the empty row made by capturePhoto; drop it.
            getContentResolver().delete(captureUri, null, null);
        }
    }
    /**
     * Content URI of the row made for the current capture; it is kept because the camera result
     * may arrive without its own URI.
     */
    Uri captureUri;
    /**
     * Inserts an empty image row into MediaStore and asks the camera app to write its picture
     * there.
     */
    private void capturePhoto() {
        ContentValues contentValues=new ContentValues();
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, ACTION_REQUEST_CAMERA);
    }

    /**
     * Resolves a content URI to a file path, then reads the EXIF orientation tag. Rotate 90, 180
     * and 270 become those degrees; any other tag, or a failed read, leaves 0.
     */
    private void imageFromGallery(int resultCode, Uri data) {
        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION};

        Cursor c = getContentResolver().query(data,
                projection, null, null, null);

        if (c != null) {
            c.moveToFirst();
            int orientation=0;
            String path = c.getString(c.getColumnIndex(projection[0]));
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
                 int orientation_tag = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                 if (orientation_tag ==ExifInterface.ORIENTATION_ROTATE_90 )orientation= 90;
                    else  if (orientation_tag ==ExifInterface.ORIENTATION_ROTATE_270)orientation= 270;
                     else if (orientation_tag ==ExifInterface.ORIENTATION_ROTATE_180)orientation= 180;
            } catch (IOException e) {
                e.printStackTrace();
            }

            c.getColumnIndex(projection[1]);
            c.close();
            Intent intent=new Intent(getApplicationContext(),ImageviewActivity.class);
            intent.putExtra("path",path);
            intent.putExtra("orientation",orientation);
            startActivity(intent);
        }else {
            Toast.makeText(getApplicationContext(),"Could not load image",Toast.LENGTH_SHORT).show();

        }
    }

    private void imageFromGallery(int resultCode, Intent data) {

        Uri selectedImage = data.getData();
        imageFromGallery(resultCode, selectedImage);
    }

}
