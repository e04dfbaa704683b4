/*
 * Opens an image in a warp editor where a finished touch on the picture applies a bulge, pinch or
 * drag distortion through a GPU filter pipeline. onCreate loads the bitmap from the "path" and
 * "orientation" extras, or from the newest history file when the activity is recreated. It then
 * wires the input into one filter that feeds a screen endpoint, a JPEG file endpoint and a bitmap
 * output bound to the image view. Tool buttons set filter_name and changed, and a completed
 * gesture then swaps in a new filter built from the touch points. Each bitmap handed back through
 * changeDone is appended to a history folder in the cache, which undo walks backwards; share and
 * save go through the JPEG endpoint.
 */
package com.fenredor.warp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import gr.fenredor.warp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.SaturationFilter;
import project.android.imageprocessing.filter.effect.BulgeDistortionFilter;
import project.android.imageprocessing.filter.effect.PinchDistortionFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.input.ImageResourceInput;
import project.android.imageprocessing.output.BitmapOutput;
import project.android.imageprocessing.output.JPGFileEndpoint;
import project.android.imageprocessing.output.ScreenEndpoint;

public class ImageviewActivity extends Activity implements ImageViewTarget.ChangeReadyCallback {

    int IMAGE_MAX_SIZE=2048;
    private FastImageProcessingPipeline pipeline;
    JPGFileEndpoint output;
    private ScreenEndpoint screen;
    private BitmapOutput bit;
    /**
     * Root of the pipeline; it is always created as an ImageResourceInput, which the casts
     * elsewhere rely on.
     */
    private GLTextureOutputRenderer input;

    /**
     * The single filter between the input and the three outputs; it is replaced each time a
     * gesture is applied.
     */
    private BasicFilter currentFilter = null;
    private List<BasicFilter> filters;
    ImageViewTarget imageView;

    private FastImageProcessingView view;

    private boolean usingCamera;
    private FilterHolder filterHolder;

    /**
     * Selected tool. Null means zoom mode, in which the touch listener does nothing. It is saved
     * across recreation under "FILTER_NAME".
     */
    String filter_name = null;
    private long touchTime;
    /**
     * Effect radius in normalized image units, used for pinch, bulge and both drag radii; the size
     * bar changes it.
     */
    float radius = 0.1f;
    String original;
    /**
     * Target file of the JPEG endpoint, which share sends once an effect has been applied.
     */
    String filePath;
    Bitmap newbitmap;
    ImageButton undoBtn;
    ImageButton  zoomBtn,pinchBtn,dragBtn,bulgeBtn;
    SeekBar sizeControl ;
    /**
     * Normalized start and end of the current gesture; end stays null until the finger lifts, and
     * a non-null end is what triggers applying a filter.
     */
    PointF start,end;

    final int IDLE = 0;
    final int TOUCH = 1;
    final int PINCH = 2;
    /**
     * One of IDLE, TOUCH or PINCH; a release while still in PINCH leaves end null, so no effect is
     * applied.
     */
    int touchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Nothing has been applied yet, so save does nothing and share sends the original file.
        applied=false;


        String path;
        int orientation;
        // The launcher puts a file path under "path" and a rotation in degrees under
        // "orientation".
        Bundle extras = getIntent().getExtras();
        path = extras.getString("path");
        original=path;
        orientation = extras.getInt("orientation");





        // The GL view renders the pipeline; it is added to the layout but made fully transparent,
        // so what the user sees is the image view.
        view=new FastImageProcessingView(this);

        pipeline = new FastImageProcessingPipeline();
        view.setPipeline(pipeline);

        setContentView(R.layout.item_pager_image);
         undoBtn=findViewById(R.id.undo);
         zoomBtn=findViewById(R.id.zoom);
         bulgeBtn=findViewById(R.id.bulge);
         pinchBtn=findViewById(R.id.pinch);
         dragBtn=findViewById(R.id.drag);

        final FrameLayout lele = findViewById(R.id.lele);
        lele.addView(view);
        view.setAlpha(0);

        imageView =findViewById(R.id.image);

        Bitmap bitmap = null;
        // On recreation the edit survives through the history folder: the newest saved state is
        // reloaded instead of the source file, and history is not cleared.
        if (savedInstanceState != null) {
            filter_name=savedInstanceState.getString("FILTER_NAME");
            bitmap=bitmapFromCache();
        }else{
            // A fresh session empties the history before any state is added.
            initCacheHistory();
            try {
                bitmap=ImageHelper.getCorrectlyOrientedImage(this,path,orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An image that could not be loaded closes the editor instead of reaching the input.
        if (bitmap == null) {
            Toast.makeText(this,"Could not load image",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        input = new ImageResourceInput(view, bitmap);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
 
        float iw=((ImageResourceInput) input).getWidth();
        float ih=((ImageResourceInput) input).getHeight();

         filePath= FileUtils.getNextFileName();
        output = new JPGFileEndpoint(this, false,
                filePath, false);

        // The GL view is sized to the input bitmap's pixel dimensions, not to the screen.
        ViewGroup.LayoutParams lp =  view.getLayoutParams();
        lp.height=(int) ih;
        lp.width =(int)iw;
        view.setLayoutParams(lp);

       

        filterHolder = new FilterHolder(this);
        screen = new ScreenEndpoint(pipeline);
        bit = new BitmapOutput(imageView);
        
      
        pipeline.addRootRenderer(input);
        pipeline.startRendering();

        // The first filter is a saturation filter at 1, a placeholder stage with the same three
        // outputs that the first applied gesture replaces.
        currentFilter=new SaturationFilter(1);

        currentFilter.addTarget(screen);
        currentFilter.addTarget(output);
        currentFilter.addTarget(bit);
        input.addTarget(currentFilter);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In zoom mode the event is left entirely to the image view.
                if (filter_name==null)
                    return false;

                // Rendering pauses on each event and restarts only when a filter is swapped, so
                // moves in between do not redraw.
                pipeline.pauseRendering();
                touchTime = System.currentTimeMillis();

                RectF bounds = new RectF();
                bounds.right = imageView.getDrawable().getIntrinsicWidth();
                bounds.bottom = imageView.getDrawable().getIntrinsicHeight();

                // Mapping the drawable's intrinsic rectangle through the image matrix gives where
                // the image sits on screen after fit-center and any zoom.
                imageView.getImageMatrix().mapRect(bounds);

                float imageTop = bounds.top;
                float imageLeft = bounds.left;

                float imageWidth = bounds.width();
                float imageHeight = bounds.height();
                float x_pos = event.getX();
                float y_pos = event.getY();
                // touch position relative to the displayed image, y flipped
                float x_ready = (x_pos - imageLeft) / imageWidth;
                // For an image drawn at left 100 and top 200, 800 wide and 400 high, a touch at
                // (500, 300) gives (0.5, 0.75), with y counted from the bottom.
                float y_ready = 1.0f - (y_pos - imageTop) / imageHeight;
                final int action_mask=event.getActionMasked();

                // A second finger marks the gesture as a pinch.
                if (action_mask== MotionEvent.ACTION_POINTER_DOWN){
                    Log.e("ACTION_POINTER_DOWN","");
                    touchState=PINCH;
                }
               
                // A new gesture records its start and clears the previous end, so it cannot reuse
                // the last gesture's end point.
                if (action_mask== MotionEvent.ACTION_DOWN){
                    touchState=TOUCH;
                    Log.e("ACTION DOWN",""+event.getActionIndex());
                    start=new PointF(x_ready,y_ready);
                    end=null;
                }
                
                // Lifting the last finger completes the gesture unless the state is still PINCH.
                if (action_mask== MotionEvent.ACTION_UP){
                    Log.e("ACTION_UP","");
                    if (touchState!=PINCH){
                        end= new PointF(x_ready,y_ready);
                    }
                    touchState=IDLE;
                }

                if (action_mask== MotionEvent.ACTION_POINTER_UP){
                    Log.e("ACTION_POINTER_UP","");
                    touchState=TOUCH;
                }

                touchTime = System.currentTimeMillis();
               
           
                if (end!=null){
                    if (currentFilter == null){
                        input.removeTarget(screen);
                    
                    }
                    // The old filter is unhooked from the input and from all three outputs, then
                    // handed to the pipeline for disposal rather than destroyed here.
                    if (changed){
                        applied=true;
                        input.removeTarget(currentFilter);
                        currentFilter.removeTarget(screen);
                        currentFilter.removeTarget(output);
                        currentFilter.removeTarget(bit);
                        pipeline.addFilterToDestroy(currentFilter);
                        // Pinch and bulge are centred on the release point, and drag gets end and
                        // start in that order. Any other name is resolved through FilterHolder.
                        if (filter_name.equals(FilterHolder.PINCH)) {
                            currentFilter = new PinchDistortionFilter(new PointF(x_ready,y_ready), radius,
                                    .2f, 1f);
                        } else if (filter_name.equals(FilterHolder.DRAG)) {
                            currentFilter = new DragFilter(end, start,
                                    radius, radius, 0f);
                        } else if (filter_name.equals(FilterHolder.BULGE)) {
                            currentFilter = new BulgeDistortionFilter(new PointF(x_ready,y_ready), radius,
                                    .2f, 1f);
                        } else {
                            currentFilter = filterHolder.getFilter(filter_name);
                        }

                        // The new filter gets the same three outputs and is attached to the input,
                        // after which rendering resumes and the view is asked to draw.
                        currentFilter.addTarget(screen);
                        currentFilter.addTarget(output);
                        currentFilter.addTarget(bit);
                        input.addTarget(currentFilter);
                        pipeline.startRendering();
                        view.requestRender();
                    }
                }

                // Returning false leaves the event unconsumed, so the image view's own touch
                // handling still runs.
                return false;
            }
        });
        sizeControl = findViewById(R.id.volume_bar);
        sizeControl.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sizeControl.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The initial progress is set before the listener is attached, so radius stays 0.1 until
        // the bar is moved.
        sizeControl.setProgress(6);
        sizeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Linear map from progress: 0 gives 0.02, 6 gives 0.158 and 10 gives 0.25.
                radius=.02f+progress*.023f;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the tool and action buttons from the layout. Each tool button turns itself gray,
     * clears the other three, sets changed and chooses filter_name. Only bulge and pinch show the
     * size bar, and only zoom lets the image view zoom.
     */
    public void buttonClicked(View v) {
        if (v.getId() == R.id.bulge) {
            changed=true;
            filter_name = FilterHolder.BULGE;
            v.setBackgroundColor(Color.GRAY);
            zoomBtn.setBackgroundColor(Color.TRANSPARENT);
            pinchBtn.setBackgroundColor(Color.TRANSPARENT);
            dragBtn.setBackgroundColor(Color.TRANSPARENT);
            sizeControl.setVisibility(View.VISIBLE);
            imageView.allowZoom(false);

        }
        else if (v.getId() == R.id.pinch) {
            changed=true;
            v.setBackgroundColor(Color.GRAY);
            bulgeBtn.setBackgroundColor(Color.TRANSPARENT);
            zoomBtn.setBackgroundColor(Color.TRANSPARENT);
            dragBtn.setBackgroundColor(Color.TRANSPARENT);
            sizeControl.setVisibility(View.VISIBLE);
            filter_name = FilterHolder.PINCH;
            imageView.allowZoom(false);
        }
        else if (v.getId() == R.id.drag) {
            changed=true;
            v.setBackgroundColor(Color.GRAY);
            bulgeBtn.setBackgroundColor(Color.TRANSPARENT);
            pinchBtn.setBackgroundColor(Color.TRANSPARENT);
            zoomBtn.setBackgroundColor(Color.TRANSPARENT);
            sizeControl.setVisibility(View.GONE);
            filter_name = FilterHolder.DRAG;
            imageView.allowZoom(false);


        }
        else if (v.getId() == R.id.zoom) {
            v.setBackgroundColor(Color.GRAY);
            bulgeBtn.setBackgroundColor(Color.TRANSPARENT);
            pinchBtn.setBackgroundColor(Color.TRANSPARENT);
            dragBtn.setBackgroundColor(Color.TRANSPARENT);
            sizeControl.setVisibility(View.GONE);
            changed=true;
            // Clearing the tool turns the touch listener off, so gestures only pan and zoom.
            filter_name=null;
            imageView.allowZoom(true);
        }
        else if (v.getId() == R.id.undo) {
            // Undo steps back one history entry.
            loadFromCache();
        }
        else if (v.getId() == R.id.share) {

            share();
        }
        else if (v.getId() == R.id.save && applied) {

            
                // Reached only after an effect was applied; the JPEG endpoint writes a new media
                // file under a fresh name.
                final String savedPath = FileUtils.getNextFileName();
                output.save2media(savedPath);
                Toast.makeText(this,"Saved to media Gallery, file:"+savedPath,Toast.LENGTH_SHORT).show();
            
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the tool goes into the bundle; the image itself comes back from the history folder.
        outState.putString("FILTER_NAME", filter_name);
    }

    /**
     * Shares the original file until an effect is applied. After that, the endpoint first writes
     * its current result to filePath, and that file is shared instead.
     */
    private void share(){
          try {
            String path=original;
            if(applied){
                output.saveTmp();
                path=filePath;
            }
           
            // FileProvider needs a provider with authority set to the package name plus
            // ".provider" in the manifest. Any failure here ends in the error toast.
            final Uri imageUri= FileProvider.getUriForFile(this, this.getPackageName() + ".provider",new File(path));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "A photo");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Made by \n https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(shareIntent, "share"));
            }
           catch (Exception e){
               Toast.makeText(this,"An Unexpected error occured",Toast.LENGTH_SHORT).show();
           }
    }

    /**
     * Called by the image view when it has a new bitmap. The input is reloaded with it, the bitmap
     * is appended to history and kept as newbitmap, and adjustment is reset.
     */
    @Override
    public void changeDone(Bitmap newbitmap) {
        ((ImageResourceInput) input).myloadImage(newbitmap);
        save2cache(newbitmap, adjustment);
        this.newbitmap=newbitmap;
        adjustment=false;

    }
    /**
     * True once a gesture has swapped in a filter; it gates save and decides which file share
     * sends.
     */
    boolean applied;
    /**
     * changed is set by every tool button and must be true for a release to apply a filter;
     * adjustment is passed to save2cache and cleared after each change.
     */
    boolean changed=false,adjustment=false;
        /**
         * Writes one history entry as a full-quality JPEG named by the current time in
         * milliseconds; 13-digit values sort the same as text and as numbers, which keeps entries
         * in order. Failures are only logged, so that state is missing from undo.
         */
        private void save2cache(Bitmap bitmap, boolean adjustment) {
         File history = getHistoryDir();

        final File file = new File(history, System.currentTimeMillis()
                +".jpg");
        try {
            final FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the second-newest history entry into the input without deleting anything; it does
     * nothing with fewer than two entries.
     */
    private void loadPrevious() {
        final File history = getHistoryDir();
        final String[] images = history.list();
        Arrays.sort(images);
        if (images.length < 2 )
        {
            return;
        }
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final File image = new File(history, images[images.length - 2]);

        final Bitmap bmp = BitmapFactory.decodeFile(
                image.getAbsolutePath(), opts);
        ((ImageResourceInput) input).myloadImage(bmp);
        
    }
    /**
     * With 100.jpg, 200.jpg and 300.jpg, this deletes 300.jpg and shows 200.jpg. With a single
     * entry nothing happens, so the first state is never removed.
     */
    private void loadFromCache() {
        final File history = getHistoryDir();
        final String[] images = history.list();
        // list() has no set order; names are the save times, so sorted they run oldest to newest
        Arrays.sort(images);
        if (images.length < 2 )
        {
            return;
        }
        // drop the newest state, then show the one before it
        final File newest = new File(history, images[images.length - 1]);
        newest.delete();
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final File image = new File(history, images[images.length - 2]);

        final Bitmap bmp = BitmapFactory.decodeFile(
                image.getAbsolutePath(), opts);
         newbitmap=bmp;
        // The current display matrix is passed along so the zoom and pan stay as they were.
        imageView.setImageBitmap(bmp, imageView.getDisplayMatrix(), ImageViewTarget.ZOOM_INVALID, ImageViewTarget.ZOOM_INVALID);
        // Rendering is paused before the input image is replaced.
        pipeline.pauseRendering();
        ((ImageResourceInput) input).setImage(bmp);
    }

    /**
     * Returns the newest history entry, or null when the folder is empty, which makes onCreate
     * close the activity.
     */
    private Bitmap bitmapFromCache() {
        final File history = getHistoryDir();
        final String[] images = history.list();
        Arrays.sort(images);
        if (images.length < 1) {
            return null;
        }
        final File image = new File(history, images[images.length - 1]);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(
                image.getAbsolutePath(), opts);
    }

    /**
     * mkdirs leaves an existing folder alone, so clearing afterwards removes entries from an
     * earlier session.
     */
    private void initCacheHistory() {
        getHistoryDir().mkdirs();
        clearCache();

    }

    private void clearCache() {
        final File history = getHistoryDir();
        final String[] images = history.list();
        for (int i = 0; i < images.length; i++) {
            final File image = new File(history, images[i]);
            image.delete();
        }
    }
    /**
     * Every history method resolves this same "history" folder under the app's cache directory.
     */
    private File getHistoryDir() {
        return new File(getBaseContext().getCacheDir(), "history");
    }
}
