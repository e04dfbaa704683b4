/*
 * Drives the photo editor activity under Robolectric. Each test opens a 40×20 JPEG with
 * orientation 90, clicks tool buttons, and sends one-finger gestures to the image view. It then
 * checks the shown bitmap, private filter fields read by reflection, and the files kept in the
 * cache folder "history". After every gesture or click that starts work, the main looper is idled
 * so queued work runs before the assertions. Gestures are at least a millisecond apart because
 * history states are named by the millisecond.
 */
package com.fenredor.warp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import gr.fenredor.warp.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.effect.BulgeDistortionFilter;
import project.android.imageprocessing.filter.effect.PinchDistortionFilter;

@RunWith(RobolectricTestRunner.class)
public class ImageviewActivityTest {

    private File source;
    private ActivityController<ImageviewActivity> controller;
    private ImageviewActivity activity;

    /** A JPEG on external storage, red in its left half and blue in its right. */
    static File photo(int width, int height) throws IOException {
        // Draws blue over the whole image, then clips to the left half and draws red there. The
        // colour at each end then shows which way the image was turned.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        // Putting the file in external storage lets the share test expect a provider Uri built
        // from the external folder.
        File file = File.createTempFile("photo", ".jpg", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Before
    public void open() throws IOException {
        // As on a phone, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The start screen makes the save folder before it opens the editor.
        Robolectric.buildActivity(PhotoFilterActivity.class).setup();
        // A 40×20 image turned by 90 should be shown as 20×40.
        source = photo(40, 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageviewActivity.class)
                .putExtra("path", source.getPath()).putExtra("orientation", 90);
        controller = Robolectric.buildActivity(ImageviewActivity.class, intent).setup();
        activity = controller.get();
        // Lets posted work, such as loading the image, finish before any test starts.
        shadowOf(getMainLooper()).idle();
    }

    private String[] history() {
        String[] names = new File(activity.getCacheDir(), "history").list();
        // Sorting by name puts the states in time order as long as the millisecond names have
        // equal length, so index 1 is the state after the first gesture.
        Arrays.sort(names);
        return names;
    }

    /** Overwrites a history state with a plain green image, to tell it from the others. */
    private void paintGreen(String state) throws IOException {
        // The image is 20×40, the size of the turned photo, so a state shown from this file has
        // the same size as the others.
        Bitmap green = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(new File(activity.getCacheDir(), "history"), state))) {
            green.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    private boolean showsGreen() {
        // Samples the middle of a 20×40 image. JPEG loss means the colour is only checked against
        // thresholds.
        int pixel = shown().getPixel(10, 20);
        return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private Bitmap shown() {
        return ((FastBitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static Object field(Object object, String name) throws Exception {
        // Walks up from the object's own class through its superclasses until one declares the
        // field, so fields inherited from a filter base class are found too.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private BasicFilter filter() throws Exception {
        return (BasicFilter) field(activity, "currentFilter");
    }

    /** One finger from (fromX, fromY) to the image view's centre; the history is named by the millisecond. */
    private void gesture(float fromX, float fromY) throws InterruptedException {
        // Without this pause, two gestures in one millisecond would give their history states the
        // same name.
        Thread.sleep(2);
        View view = activity.imageView;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down event is at the start point, and the move and up events are both at the view
        // centre, 10 ms apart, so the lift point is always the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void centreGesture() throws InterruptedException {
        // Starts a quarter of the way across at mid height and ends at the centre, so the lift
        // point in normalised coordinates is (0.5, 0.5).
        gesture(activity.imageView.getWidth() / 4f, activity.imageView.getHeight() / 2f);
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void assertAt(float x, float y, PointF point) {
        assertEquals(x, point.x, 0.01f);
        assertEquals(y, point.y, 0.01f);
    }

    @Test
    public void opensTurnedPhotoFitToScreenAndStartsHistory() {
        Bitmap bitmap = shown();
        assertEquals(20, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // Turned clockwise: the red left half is now on top.
        assertTrue(Color.red(bitmap.getPixel(10, 5)) > 200 && Color.blue(bitmap.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(bitmap.getPixel(10, 35)) > 200 && Color.red(bitmap.getPixel(10, 35)) < 60);
        assertEquals(DisplayType.FIT_TO_SCREEN, activity.imageView.getDisplayType());
        // Opening the photo already stores one history state.
        assertEquals(1, history().length);
    }

    @Test
    public void pinchWarpsAtLiftPointWithRadius() throws Exception {
        click(R.id.pinch);
        // The chosen tool button is marked with a grey background and the other buttons stay
        // transparent.
        assertEquals(Color.GRAY, background(activity.findViewById(R.id.pinch)));
        assertEquals(Color.TRANSPARENT, background(activity.findViewById(R.id.zoom)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.volume_bar).getVisibility());
        // Double tap is turned off while a warp tool is active, so taps reach the tool rather than
        // zooming.
        assertEquals(false, activity.imageView.getDoubleTapEnabled());
        Bitmap before = shown();

        centreGesture();
        PinchDistortionFilter pinch = (PinchDistortionFilter) filter();
        // The filter centre is in normalised coordinates: the view-centre lift point is (0.5,
        // 0.5).
        assertAt(0.5f, 0.5f, (PointF) field(pinch, "center"));
        assertEquals(activity.radius, (float) field(pinch, "radius"), 0f);
        assertNotSame(before, shown());
        // After a warp, the bitmap on screen is the activity's newbitmap, and the gesture adds one
        // history state.
        assertSame(activity.newbitmap, shown());
        assertEquals(2, history().length);
    }

    @Test
    public void bulgeWarpsAtLiftPoint() throws Exception {
        click(R.id.bulge);
        assertEquals(Color.GRAY, background(activity.findViewById(R.id.bulge)));
        centreGesture();
        assertAt(0.5f, 0.5f, (PointF) field((BulgeDistortionFilter) filter(), "center"));
        assertEquals(2, history().length);
    }

    @Test
    public void dragWarpsFromGestureStartToEnd() throws Exception {
        click(R.id.drag);
        assertEquals(View.GONE, activity.findViewById(R.id.volume_bar).getVisibility());
        centreGesture();
        DragFilter drag = (DragFilter) filter();
        // The end point goes first.
        assertAt(0.5f, 0.5f, (PointF) field(drag, "start"));
        // The gesture ran from a quarter of the width to the centre, so "start" holds the lift
        // point and "end" holds the touch-down point, left of centre at the same height.
        assertEquals(0.5f, ((PointF) field(drag, "end")).y, 0.01f);
        assertTrue(((PointF) field(drag, "end")).x < 0.5f);
        assertEquals(2, history().length);
    }

    @Test
    public void sizeBarSetsRadius() {
        activity.sizeControl.setProgress(10);
        // Worked example: progress 10 gives 0.02 + 10 × 0.023 = 0.25.
        assertEquals(0.02f + 10 * 0.023f, activity.radius, 1e-6f);
    }

    @Test
    public void zoomLeavesTouchesToImageView() throws Exception {
        click(R.id.pinch);
        click(R.id.zoom);
        assertEquals(Color.GRAY, background(activity.findViewById(R.id.zoom)));
        assertEquals(Color.TRANSPARENT, background(activity.findViewById(R.id.pinch)));
        assertTrue(activity.imageView.getDoubleTapEnabled());
        BasicFilter before = filter();
        centreGesture();
        // In zoom mode the gesture goes to the image view alone: the filter object is unchanged
        // and no history state is added.
        assertSame(before, filter());
        assertEquals(1, history().length);
    }

    @Test
    public void undoDropsNewestStateAndShowsThePrevious() throws Exception {
        // With only the opening state, undo keeps it.
        click(R.id.undo);
        assertEquals(1, history().length);

        click(R.id.pinch);
        centreGesture();
        String[] afterFirst = history();
        centreGesture();
        assertEquals(3, history().length);

        // Marks the state after the first gesture, so showing it after undo proves that undo went
        // back one step and no further.
        paintGreen(afterFirst[1]);

        click(R.id.undo);
        shadowOf(getMainLooper()).idle();
        // Undo deletes only the newest of the three files.
        assertEquals(Arrays.asList(afterFirst), Arrays.asList(history()));
        assertTrue(showsGreen());
    }

    @Test
    public void saveWritesEditToGalleryFolder() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "warp photo");
        click(R.id.save);
        // Before any edit, save writes nothing to the gallery folder.
        assertEquals(0, folder.list().length);

        click(R.id.pinch);
        centreGesture();
        click(R.id.save);
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        String path = new File(folder, saved[0]).getPath();
        // The saved image is the turned 20-pixel-wide edit. The test also expects it to be passed
        // to the media scanner and named in the toast.
        assertEquals(20, BitmapFactory.decodeFile(path).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals("Saved to media Gallery, file:" + path, ShadowToast.getTextOfLatestToast());
    }

    private Uri sharedUri() {
        // Share goes through a chooser that wraps an ACTION_SEND intent whose EXTRA_STREAM holds
        // the content Uri.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSendsSourceThenEdit() throws Exception {
        click(R.id.share);
        // Before any edit, the source photo itself is shared, and its path under external storage
        // appears after the provider's "external" segment.
        assertEquals("content://gr.fenredor.warp.provider/external/" + source.getName(),
                sharedUri().toString());

        click(R.id.pinch);
        centreGesture();
        click(R.id.share);
        // After an edit, the edit is written into the gallery folder and shared from there. The
        // space in "warp photo" appears as %20 in the Uri.
        assertEquals("content://gr.fenredor.warp.provider/external/Pictures/warp%20photo/"
                + new File(activity.filePath).getName(), sharedUri().toString());
        assertTrue(new File(activity.filePath).length() > 0);
    }

    @Test
    public void recreateKeepsToolAndNewestImage() throws Exception {
        click(R.id.drag);
        centreGesture();
        // Marks the newest state so the recreated activity can be seen to reload it rather than
        // the original photo.
        paintGreen(history()[1]);

        // Recreating keeps the chosen tool name and shows the newest history state.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(FilterHolder.DRAG, activity.filter_name);
        assertTrue(showsGreen());
    }
}
