/*
 * Tests the start screen under Robolectric. It checks the buttons and the folder made at launch,
 * and the rating dialog driven by launch data in the "com.fenredor.warp" preferences. It follows
 * the permission request flow for the gallery and camera buttons and the editor intent built from
 * what the test MediaStoreProvider returns. Robolectric records each permission request as a
 * started activity, so tests drain that intent before looking for the next one.
 */
package com.fenredor.warp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gr.fenredor.warp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterActivityTest {

    /**
     * The action of the intent that Robolectric records when an activity asks for permissions.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context app = RuntimeEnvironment.getApplication();

    private static PhotoFilterActivity launch() {
        return Robolectric.buildActivity(PhotoFilterActivity.class).setup().get();
    }

    private SharedPreferences rater() {
        return app.getSharedPreferences("com.fenredor.warp", 0);
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text matches, or null
     * if there is none.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog rateDialogOfNextLaunch() {
        // Clearing the recorded dialogs first makes getLatestDialog return null when this launch
        // shows no dialog.
        ShadowDialog.reset();
        launch();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsButtonsCountsLaunchAndMakesFolder() {
        PhotoFilterActivity activity = launch();

        assertEquals("Gallery", ((Button) activity.findViewById(R.id.gallery)).getText().toString());
        assertEquals("Camera", ((Button) activity.findViewById(R.id.camera)).getText().toString());
        // One launch counts once.
        assertEquals(1, rater().getLong("launch_count", 0));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "warp photo").isDirectory());
    }

    @Test
    public void rateDialogShowsOnceFromThirdLaunchAndADayAfterTheFirst() {
        // The first launch is set to now, so the launch-count condition alone is not enough and no
        // dialog shows.
        rater().edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        assertNull("third launch, first one today", rateDialogOfNextLaunch());

        // Moving the first launch two days back satisfies the one-day wait, so the next launch
        // shows the dialog.
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        Dialog dialog = rateDialogOfNextLaunch();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), "I love it!").performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.fenredor.warp", market.getDataString());
        assertFalse(dialog.isShowing());

        assertNull("never again", rateDialogOfNextLaunch());
    }

    @Test
    public void rateDialogOtherButtons() {
        Activity activity = launch();
        AppRater.showRateDialog(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Needs work!" starts an ACTION_SEND mail intent to a fixed address and closes the
        // dialog. "No, thanks" only closes it.
        button(dialog.getWindow().getDecorView(), "Needs work!").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(dialog.isShowing());

        AppRater.showRateDialog(activity, null);
        dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), "No, thanks").performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryAsksPermissionThenOpensPickedPhoto() {
        PhotoFilterActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The first started intent is the permission request. No picker starts until the result
        // arrives.
        assertEquals(PERMISSION_REQUEST, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        shadow.grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The request code is the one the activity asked with, so the activity treats this as the
        // answer to its gallery request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.path = "/sdcard/DCIM/a.jpg";
        MediaStoreProvider.orientation = 180;
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", editor.getStringExtra("path"));
        // Both the path and the orientation from the query row are passed to the editor as extras.
        assertEquals(180, editor.getIntExtra("orientation", -1));
    }

    @Test
    public void galleryWithoutCursorSaysCouldNotLoad() {
        PhotoFilterActivity activity = launch();
        shadowOf(activity).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals("Could not load image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionDoesNothing() {
        PhotoFilterActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(PERMISSION_REQUEST, shadow.getNextStartedActivity().getAction());
        // Any denial in the results means nothing starts. The second case checks that one denied
        // permission out of two is enough.
        activity.onRequestPermissionsResult(99, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        activity = launch();
        shadow = shadowOf(activity);
        activity.findViewById(R.id.camera).performClick();
        assertEquals(PERMISSION_REQUEST, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(98, new String[] {CAMERA, WRITE_EXTERNAL_STORAGE},
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraTakesPhotoAndOpensItWithExifRotation() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PhotoFilterActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The camera needs both the camera and storage permissions, asked for in one request.
        assertArrayEquals(new String[] {CAMERA, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PERMISSION_REQUEST, shadow.getNextStartedActivity().getAction());
        shadow.grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});

        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider's insert appends "7" to the Uri it is given, and that new row is the output
        // target of the capture.
        assertEquals("content://media/external/images/media/7", String.valueOf(output));

        File photo = ImageviewActivityTest.photo(40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The photo's EXIF tag says rotate 270, and the test expects 270 to reach the editor.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        MediaStoreProvider.path = photo.getPath();
        // A result with no data still opens the editor, with the path found for the output row.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("path"));
        assertEquals(270, editor.getIntExtra("orientation", -1));

        // A result that carries the Uri, for a photo without rotation
        MediaStoreProvider.path = ImageviewActivityTest.photo(40, 20).getPath();
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(output));
        // A new photo without an EXIF orientation gives 0.
        assertEquals(0, shadow.getNextStartedActivity().getIntExtra("orientation", -1));

        // A cancelled capture drops the empty row it was given
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Cancelling must delete the row made for the capture, so the provider records that Uri.
        assertEquals(output, MediaStoreProvider.deleted);
    }

    @Test
    public void backClosesStartScreenWhenNoAdShows() {
        PhotoFilterActivity activity = launch();
        activity.onBackPressed();
        // With no interstitial shown, back finishes the start screen.
        assertTrue(activity.isFinishing());
    }
}
