/*
 * Draws a horizontal range selector with two draggable thumbs over a thin bar, and turns their
 * pixel positions into values from 0 to 100 for a SeekBarChangeListener. Geometry is computed in
 * init whenever window focus changes, so sizes follow the laid-out view; onDraw then paints the
 * bar and thumbs from the stored x coordinates. Touch events pick a thumb on ACTION_DOWN, move it
 * on ACTION_MOVE within minimum and maximum gap limits, and release it on ACTION_UP. After each
 * event while not blocked, positions are clamped inside the padding, the view is redrawn and the
 * listener receives both values.
 */
package us.drabevan.screen.trimvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;

/**
 * Class representing the video slice seek bar.
 */

public class VideoSliceSeekBar extends AppCompatImageView {

    /**
     * Receives the left and right thumb values on the 0 to 100 scale after each handled touch
     * event, and the left value when a touch is released.
     */
    public interface SeekBarChangeListener {

        void SeekBarValueChanged(int leftThumb, int rightThum);

        void onSeekBarTouchUpEvent(int leftThumb);
    }

    private final int progressColor = ContextCompat.getColor(getContext(), R.color.blue);
    private final int secondaryProgressColor = ContextCompat.getColor(getContext(), R.color.blue_light);

    private Bitmap thumbSlice;
    private Bitmap thumbCurrentVideoPosition;

    private final Paint paint = new Paint();
    private final Paint paintThumb = new Paint();

    private Rect mRectFirst;
    private Rect mRectSecond;
    private Rect mRectThird;

    /**
     * Holds which thumb the current drag moves, as one of the three SELECT_THUMB constants; being
     * public, outside code can read or overwrite it.
     */
    public int sSelectedThumbnail;
    private static final int SELECT_THUMB_NON = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private int progressTop;
    private int progressBottom;
    private int thumbSliceY;
    private int thumbSliceHalfWidth;
    private int thumbSliceLeftX;
    private int thumbSliceRightX;

    private int thumbCurrentVideoPositionY;
    private int thumbCurrentVideoPositionHalfWidth;
    private int thumbCurrentVideoPositionX;

    private final int mThumbPadding;
    /**
     * Sets the scale of the reported values: x maps to 0 at the left padding edge and to this
     * value at the right one.
     */
    private static final int maxValue = 100;
    private int thumbSliceLeftValue;
    private int thumbSliceRightValue;
    /**
     * Closest and farthest allowed thumb gaps in pixels, derived in init from 15 and 100 on the
     * value scale.
     */
    private int progressMinDiffPixels;
    private int progressMaxDiffPixels;

    private boolean blocked; // если нужно, чтобы кнопки управления были неактивны
    private boolean isVideoStatusDisplay;

    private SeekBarChangeListener scl;

    public VideoSliceSeekBar(final Context context) {
        super(context);
        mThumbPadding = getResources().getDimensionPixelOffset(
                R.dimen.default_margin);
        // Every constructor must create the bitmaps and rects, because init dereferences the
        // bitmaps and onDraw reuses the rects.
        createThumbsAndRects(context);
    }

    /**
     * Creates the bitmaps and rects that init and onDraw read.
     */
    public VideoSliceSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mThumbPadding = getResources().getDimensionPixelOffset(
                R.dimen.default_margin);
        thumbSlice = Helper.getBitmapFromVectorDrawable(context, R.drawable.ic_player_current_position_white_24dp);
        thumbCurrentVideoPosition = Helper.getBitmapFromVectorDrawable(context, R.drawable.ic_brightness_black_10dp);
        mRectFirst = new Rect();
        mRectSecond = new Rect();
        mRectThird = new Rect();
    }

    public VideoSliceSeekBar(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbPadding = getResources().getDimensionPixelOffset(
                R.dimen.default_margin);
        createThumbsAndRects(context);
    }

    private void createThumbsAndRects(final Context context) {
        thumbSlice = Helper.getBitmapFromVectorDrawable(context, R.drawable.ic_player_current_position_white_24dp);
        thumbCurrentVideoPosition = Helper.getBitmapFromVectorDrawable(context, R.drawable.ic_brightness_black_10dp);
        mRectFirst = new Rect();
        mRectSecond = new Rect();
        mRectThird = new Rect();
    }

    public void setSeekBarChangeListener(final SeekBarChangeListener scl) {
        this.scl = scl;
    }

    /**
     * Maps a value on the 0 to 100 scale to an x pixel inside the padding; with width 1000 and
     * padding 20, the value 15 gives 960 / 100 * 15 + 20 = 164.
     */
    private int calculateCoordinates(final int percent) {
        return (int) (((double) getWidth() - 2 * mThumbPadding) / maxValue
                * percent) + mThumbPadding;
    }

    /**
     * Inverse of calculateCoordinates, using integer division so values round down: x 164 with
     * width 1000 and padding 20 gives 144 * 100 / 960 = 15. The view must be wider than twice the
     * padding, or the division throws ArithmeticException.
     */
    private void calculateThumbValue() {
        thumbSliceLeftValue = (thumbSliceLeftX - mThumbPadding) * maxValue
                / (getWidth() - 2 * mThumbPadding);
        thumbSliceRightValue = (thumbSliceRightX - mThumbPadding) * maxValue
                / (getWidth() - 2 * mThumbPadding);
    }

    /**
     * Recomputes vertical centring, thumb half widths, gap limits and bar bounds from the current
     * view size, so it needs the constructor-made bitmaps and a laid-out view.
     */
    private void init() {

        // Only the height stored in the layout params changes here; the values below still use the
        // current getHeight().
        if (thumbSlice.getHeight() > getHeight()) {
            final ViewGroup.LayoutParams params = getLayoutParams();
            params.height = thumbSlice.getHeight();
        }
        thumbSliceY = getHeight() / 2 - thumbSlice.getHeight() / 2;
        thumbCurrentVideoPositionY = getHeight() / 2 - thumbCurrentVideoPosition.getHeight()/2;
        thumbSliceHalfWidth = thumbSlice.getWidth() / 2;
        thumbCurrentVideoPositionHalfWidth = thumbCurrentVideoPosition.getWidth()/2;
        // Zero marks a thumb that was never placed, so both thumbs then start at the two ends;
        // placed thumbs keep their pixel positions across later focus changes.
        if (thumbSliceLeftX == 0 || thumbSliceRightX == 0) {
            thumbSliceLeftX = mThumbPadding;
            thumbSliceRightX = getWidth() - mThumbPadding;
        }
        // With width 1000 and padding 20, the minimum gap is 164 - 40 = 124 pixels and the maximum
        // is 980 - 40 = 940.
        progressMinDiffPixels = calculateCoordinates(15) - 2 * mThumbPadding;
        progressMaxDiffPixels = calculateCoordinates(maxValue) - 2 * mThumbPadding;
        // The bar is six pixels tall, centred vertically.
        progressTop = getHeight() / 2 - 3;
        progressBottom = getHeight() / 2 + 3;
        invalidate();
    }

    /**
     * Clamping runs before values are computed, so the listener never sees an x outside the padded
     * track; with no listener, the stored values keep their old numbers.
     */
    private void notifySeekBarValueChanged() {

        if (thumbSliceLeftX < mThumbPadding) {
            thumbSliceLeftX = mThumbPadding;
        }
        if (thumbSliceRightX < mThumbPadding) {
            thumbSliceRightX = mThumbPadding;
        }
        if (thumbSliceLeftX > getWidth() - mThumbPadding) {
            thumbSliceLeftX = getWidth() - mThumbPadding;
        }
        if (thumbSliceRightX > getWidth() - mThumbPadding) {
            thumbSliceRightX = getWidth() - mThumbPadding;
        }
        invalidate();
        if (scl != null) {
            calculateThumbValue();
            scl.SeekBarValueChanged(thumbSliceLeftValue,
                    thumbSliceRightValue);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {

        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            Helper.logEx(getContext(), e);
        }

        // Parts outside the thumbs use progressColor and the selected range between them uses the
        // secondary color; the three rects are reused, so nothing is allocated per frame.
        paint.setColor(progressColor);
        mRectFirst.set(mThumbPadding, progressTop, thumbSliceLeftX, progressBottom);
        canvas.drawRect(mRectFirst, paint);
        mRectSecond.set(thumbSliceRightX, progressTop, getWidth() - mThumbPadding, progressBottom);
        canvas.drawRect(mRectSecond, paint);
        paint.setColor(secondaryProgressColor);
        mRectThird.set(thumbSliceLeftX, progressTop, thumbSliceRightX, progressBottom);
        canvas.drawRect(mRectThird, paint);

        // Each bitmap is offset by half its width so the thumb is centred on its x coordinate.
        if (!blocked) {
            canvas.drawBitmap(thumbSlice, thumbSliceLeftX - thumbSliceHalfWidth, thumbSliceY, paintThumb);
            canvas.drawBitmap(thumbSlice, thumbSliceRightX - thumbSliceHalfWidth, thumbSliceY, paintThumb);
        }
        // The playback-position marker is drawn only while isVideoStatusDisplay is set, centred on
        // thumbCurrentVideoPositionX.
        if (isVideoStatusDisplay) {
            canvas.drawBitmap(thumbCurrentVideoPosition,
                    thumbCurrentVideoPositionX - thumbCurrentVideoPositionHalfWidth, thumbCurrentVideoPositionY, paintThumb);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // While blocked, every event is consumed but ignored, so thumbs neither move nor report.
        if (!blocked) {
            final int x = (int) event.getX();
            switch (event.getAction()) {
                // Any x up to the left thumb's right edge selects the left thumb, since the first
                // test is covered by the second. Any x from the right thumb's left edge selects
                // the right. The left test runs first, so overlapping thumbs pick the left one.
                case MotionEvent.ACTION_DOWN:
                    // Left of or on the left thumbnail
                    if (x < thumbSliceLeftX - thumbSliceHalfWidth
                            || x <= thumbSliceLeftX + thumbSliceHalfWidth) {
                        sSelectedThumbnail = SELECT_THUMB_LEFT;
                    // On or right of the right thumbnail
                    } else if (x >= thumbSliceRightX - thumbSliceHalfWidth
                            || x > thumbSliceRightX + thumbSliceHalfWidth) {
                        sSelectedThumbnail = SELECT_THUMB_RIGHT;
                    } else {
                        // Somewhere between right and left thumbnail
                        if ((x - thumbSliceLeftX + thumbSliceHalfWidth) < (thumbSliceRightX - thumbSliceHalfWidth - x)) {
                            // Between the thumbs, the nearer one is picked by comparing the two
                            // gaps; on an exact tie neither branch runs and the previous selection
                            // stays.
                            sSelectedThumbnail = SELECT_THUMB_LEFT;
                        } else if ((x - thumbSliceLeftX + thumbSliceHalfWidth) > (thumbSliceRightX
                                - thumbSliceHalfWidth - x)) {
                            sSelectedThumbnail = SELECT_THUMB_RIGHT;
                        }
                    }
                    break;
                // Crossing either gap limit deselects the thumb for the rest of the gesture, since
                // only ACTION_DOWN selects again. For example, with the left thumb at 20, half
                // width 12 and a 124-pixel minimum, the right thumb is dropped once x reaches 156
                // or less.
                case MotionEvent.ACTION_MOVE:
                    // Thumbnails should not be too close
                    if (x <= thumbSliceLeftX + thumbSliceHalfWidth + progressMinDiffPixels
                            && sSelectedThumbnail == SELECT_THUMB_RIGHT
                            || x >= thumbSliceRightX - thumbSliceHalfWidth - progressMinDiffPixels
                            && sSelectedThumbnail == SELECT_THUMB_LEFT) {
                        sSelectedThumbnail = SELECT_THUMB_NON;
                    }
                    // Thumbnails should not be too far
                    if (x >= thumbSliceLeftX + thumbSliceHalfWidth + progressMaxDiffPixels
                            && sSelectedThumbnail == SELECT_THUMB_RIGHT
                            || x <= thumbSliceRightX - thumbSliceHalfWidth - progressMaxDiffPixels
                            && sSelectedThumbnail == SELECT_THUMB_LEFT) {
                        sSelectedThumbnail = SELECT_THUMB_NON;
                    }
                    // The chosen thumb jumps to the raw touch x; bounds are enforced afterwards by
                    // notifySeekBarValueChanged.
                    if (sSelectedThumbnail == SELECT_THUMB_LEFT) {
                        thumbSliceLeftX = x;
                    } else if (sSelectedThumbnail == SELECT_THUMB_RIGHT) {
                        thumbSliceRightX = x;
                    }
                    break;
                // The reported left value comes from the previous notification, because values are
                // recalculated only after this switch.
                case MotionEvent.ACTION_UP:
                    sSelectedThumbnail = SELECT_THUMB_NON;
                    scl.onSeekBarTouchUpEvent(thumbSliceLeftValue);
                    // Lets click listeners and accessibility services see the completed touch.
                    performClick();
                    break;
                default:
                    break;
            }
            // Runs for every action, including ACTION_DOWN and ACTION_UP, so the listener also
            // hears about presses and releases that moved nothing.
            notifySeekBarValueChanged();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (Throwable e) {
            Helper.logEx(getContext(), e);
        }
        // Geometry is recalculated on every focus change, whether gained or lost; exceptions from
        // the superclass call are logged and swallowed so that init still runs.
        init();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
