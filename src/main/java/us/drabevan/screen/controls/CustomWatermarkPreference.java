/*
 * Preference row that shows the custom watermark preview, an upload button, a loading overlay and
 * a list of watermarks. Each bind captures the row's views, calls the optional listener, then asks
 * PreferenceHelper for recording preferences. PreferencesCallback then sizes and fills the preview
 * and builds the list through the runnables in this package. layoutPreviewViews sizes the preview
 * frame and loader from the screen size. onCustomWatermarkUploaded downsizes an uploaded image,
 * writes it as PNG and opens WatermarkNewActivity. The view fields stay null until the first bind
 * and are replaced on each later bind.
 */
package us.drabevan.screen.controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.FrameAndRecyclerSizeTask;
import unnamed.ImageFrameSizeTask;
import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.WatermarkNewActivity;
import us.drabevan.screen.helpers.PreferenceHelper;

public class CustomWatermarkPreference extends Preference {
    public FrameLayout imageFrame;
    public View filmBackground;
    public AppCompatImageView watermarkImage;
    public Button uploadButton;
    public LinearLayout loaderContainer;
    /**
     * Notified with true on every bind, before the controls are loaded.
     */
    public PostExecuteListener controlsListener;
    /**
     * False until layoutPreviewViews runs with VISIBLE; while it is false, each call also posts a
     * FrameAndRecyclerSizeTask.
     */
    public boolean layoutApplied = false;
    public RecyclerView watermarkRecycler;
    /**
     * While true, PreferencesCallback skips list setup. hideUploadLoader acts only when this is
     * cleared.
     */
    public boolean mIsUploading;

    public CustomWatermarkPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.custom_watermark_preference);
    }

    public CustomWatermarkPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.custom_watermark_preference);
    }

    /**
     * Only takes effect after a bind. Before that, uploadButton is null and the listener is
     * dropped, not kept for later.
     */
    public void setOnClickListenerButtonUpload(View.OnClickListener uploadClickListener) {
        if(uploadButton == null)
            return;

        uploadButton.setOnClickListener(uploadClickListener);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs again on every rebind, so the view fields always point at the latest holder's
        // views.
        super.onBindViewHolder(holder);
        uploadButton = (Button)holder.itemView.findViewById(R.id.button_upload_image);
        imageFrame = (FrameLayout)holder.itemView.findViewById(R.id.frame_image);
        filmBackground = holder.itemView.findViewById(R.id.film_background);
        watermarkImage = (AppCompatImageView)holder.itemView.findViewById(R.id.image_watermark);
        loaderContainer= (LinearLayout)holder.itemView.findViewById(R.id.loader_container);
        watermarkRecycler = holder.itemView.findViewById(R.id.custom_watermark_recycler);

        if(this.controlsListener != null)
            this.controlsListener.onPostExecute(true);

        // Must come after the lookups, because initControls returns early while filmBackground is
        // null.
        initControls(getContext());
    }

    public CustomWatermarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.custom_watermark_preference);
    }

    public CustomWatermarkPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.custom_watermark_preference);
    }

    public void initControls(Context context) {
        if(filmBackground == null)
            return;

        // Loads the recording preferences and passes them to PreferencesCallback, together with
        // the given context.
        PreferenceHelper.preferences(this.getContext(), new PreferencesCallback(this, context));
    }

    public final void layoutPreviewViews(final int state) {
        // Does nothing until the views are bound.
        if(imageFrame == null || filmBackground == null || loaderContainer == null)
            return;

        if(!layoutApplied){
            // getActivity unwraps the context, so the context must be or wrap an Activity.
            getActivity().runOnUiThread(new FrameAndRecyclerSizeTask(this, state));
        }

        // For any state other than VISIBLE, only the size task is posted. layoutApplied stays
        // false, so the next call posts it again.
        if(state != View.VISIBLE)
            return;

        layoutApplied = true;

        Point size = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        final int longEdge = java.lang.Math.max(size.x, size.y);
        final int shortEdge = java.lang.Math.min(size.x, size.y);
        final int imageSide;
        final int imageSideLength;
        final int inverseImageSideStart;

        // Both params objects are changed in place and then handed to ImageFrameSizeTask; the
        // loader gets the same size and position as the preview.
        final FrameLayout.LayoutParams imageFrameParams = (FrameLayout.LayoutParams) filmBackground.getLayoutParams();
        imageFrameParams.gravity = Gravity.TOP | Gravity.START;

        final FrameLayout.LayoutParams loaderParams = (FrameLayout.LayoutParams) loaderContainer.getLayoutParams();
        loaderParams.gravity = Gravity.TOP | Gravity.START;

        // Both branches give width = size.x / 4, height = size.y / 4 and start margin = size.x / 2
        // - size.x / 8. Portrait 1080x1920 gives 270x480 with margin 540 - 135 = 405, so 405 + 270
        // + 405 = 1080. Landscape 1920x1080 gives 480x270 with margin 960 - 240 = 720. A square
        // screen takes the second branch with the same result.
        if (size.x > size.y) {
            imageSide = longEdge / 2;
            imageSideLength = longEdge / 4;
            inverseImageSideStart = shortEdge / 4;

            imageFrameParams.width = imageSideLength;
            imageFrameParams.height = inverseImageSideStart;
            imageFrameParams.setMarginStart(imageSide - (imageSideLength / 2));

            loaderParams.width = imageSideLength;
            loaderParams.height = inverseImageSideStart;
            loaderParams.setMarginStart(imageSide - (imageSideLength / 2));
        } else {
            imageSide = shortEdge / 2;
            imageSideLength = shortEdge / 4;
            inverseImageSideStart = longEdge / 4;

            imageFrameParams.width = imageSideLength;
            imageFrameParams.height = inverseImageSideStart;
            imageFrameParams.setMarginStart(imageSide - (imageSideLength / 2));

            loaderParams.width = imageSideLength;
            loaderParams.height = inverseImageSideStart;
            loaderParams.setMarginStart(imageSide - (imageSideLength / 2));
        }

        getActivity().runOnUiThread(new ImageFrameSizeTask(this, imageFrameParams, loaderParams));
    }

    public void setOnPostExecuteListener(PostExecuteListener callback) {
        this.controlsListener = callback;
    }

    public void onCustomWatermarkUploaded(String fileName) {
        File path;

        path = ScreenRecorderHelper.getUploadedWatermarkFile(getContext(), fileName);

        if(path == null)
            return;

        String filename = path.getAbsolutePath();
        File rwImageFile = new File(filename);
        Bitmap rwImage = null;

        // A missing upload leaves filename null, so no screen opens.
        if(rwImageFile.exists()) {
            try {
                // decodeFile returns null for data it cannot decode. The getWidth call then
                // throws, and the catch turns that into a null image.
                rwImage = BitmapFactory.decodeFile(rwImageFile.getAbsolutePath());
                int rwImageMinSide = java.lang.Math.min(rwImage.getWidth(), rwImage.getHeight());
                DisplayMetrics dm = getDisplayMetrics2();
                int screenMinSide = java.lang.Math.min(dm.widthPixels, dm.heightPixels);
                int targetSize = screenMinSide / 2;

                // Only images whose shorter side reaches half of the screen's shorter side are
                // scaled, by the smaller ratio so both sides fit in targetSize. A 1080x2340 screen
                // gives targetSize 540; a 2000x1000 image gives scale min(0.27, 0.54) = 0.27 and
                // becomes 540x270. A 3000x500 image is kept as is, since 500 < 540.
                if(rwImageMinSide >= targetSize) {
                    float scale = java.lang.Math.min((float)targetSize / rwImage.getWidth(), (float)targetSize / rwImage.getHeight());
                    rwImage = Bitmap.createScaledBitmap(rwImage, Math.round(rwImage.getWidth() * scale), Math.round(rwImage.getHeight() * scale), true);
                }
            } catch (Throwable e) {
                getContext();
                ScreenRecorderHelper.logError("ursdebug", e);

                rwImage = null;
            }

            if(rwImage != null) {
                File scaledImageFile = ScreenRecorderHelper.getScaledWatermarkFile(getContext(), fileName);

                if(scaledImageFile != null) {
                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(scaledImageFile);
                        // PNG is lossless, so the quality value of 100 has no effect.
                        rwImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    catch (Throwable e) {
                        getContext();
                        ScreenRecorderHelper.logError("ursdebug", e);
                    }
                    finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        }
                        catch (Throwable e) {
                            getContext();
                            ScreenRecorderHelper.logError("ursdebug", e);
                        }
                    }

                    // The written file is decoded again, and the editor opens only if that yields
                    // a bitmap.
                    if(scaledImageFile.exists() && BitmapFactory.decodeFile(scaledImageFile.getAbsolutePath()) != null)
                        filename = scaledImageFile.getAbsolutePath();
                    else
                        filename = null;
                }
                else
                    filename = null;
            }
            else
                filename = null;
        }
        else
            filename = null;

        if(filename != null) {
            // The extra carries the uploaded file name, not the scaled path; filename only decides
            // whether the screen opens.
            Intent intent = new Intent(getContext(), WatermarkNewActivity.class);
            intent.putExtra(
                "EXTRA_FILE_NAME",
                fileName
            );
            getContext().startActivity(intent);
        }
    }

    /**
     * Static entry used by UpdateControlsRunnable.
     */
    public static void layoutForState(CustomWatermarkPreference preference, Context context, int state) {
        preference.layoutPreviewViews(state);
    }

    /**
     * Static accessor used by PreferencesCallback.
     */
    public static Activity activityOf(CustomWatermarkPreference preference) {
        return preference.getActivity();
    }

    public final Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found. If the chain ends at a context
        // that is not an Activity, the cast throws ClassCastException; a null base context yields
        // null.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity)context;
    }

    public final DisplayMetrics getDisplayMetrics2(){
        // Metrics of the resources' display, used to size the scaled watermark.
        return getContext().getResources().getDisplayMetrics();
    }

    public void showUploadLoader(Context context) {
        if(loaderContainer == null)
            return;

        // The preview layout runs with VISIBLE first, so the loader already has its size and
        // position when it is shown.
        layoutPreviewViews(View.VISIBLE);
        loaderContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The fragment clears mIsUploading before calling this.
     */
    public void hideUploadLoader(){
        // runOnUiThread runs at once when already on the UI thread. The task hides the loader and
        // re-enables the upload button, checking each view for null.
        if(!this.mIsUploading){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(CustomWatermarkPreference.this.loaderContainer != null)
                        CustomWatermarkPreference.this.loaderContainer.setVisibility(View.GONE);
                    if(CustomWatermarkPreference.this.uploadButton != null)
                        CustomWatermarkPreference.this.uploadButton.setEnabled(true);
                }
            });
        }
    }
}
