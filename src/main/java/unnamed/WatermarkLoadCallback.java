package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.File;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.controls.CustomWatermarkPreference;
import us.drabevan.screen.watermark.WatermarkSettings;

/**
 * Shows the scaled watermark copy on the preview's film background, placed, sized and faded as the
 * loaded settings give for the current orientation. The film is a quarter of the screen, so the
 * editor's screen position and size are divided by 4.
 */
public class WatermarkLoadCallback extends PostExecuteListener {
    public final CustomWatermarkPreference preference;
    public final File file;

    public WatermarkLoadCallback(CustomWatermarkPreference preference, File file) {
        this.preference = preference;
        this.file = file;
    }

    @Override
    public void onPostExecute(Object result) {
        if (!ScreenRecorderHelper.isExactClass(result, WatermarkSettings.class))
            return;
        WatermarkSettings settings = (WatermarkSettings) result;

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null || preference.watermarkImage == null || preference.filmBackground == null)
            return;

        // A square screen counts as portrait, as in the editor.
        Point size = new Point();
        preference.getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        boolean portrait = size.x <= size.y;
        Point point = portrait ? settings.getPortraitCoordinates() : settings.getLandscapeCoordinates();
        float scale = portrait ? settings.getScaleFactorPortrait() : settings.getScaleFactorLandscape();

        FrameLayout.LayoutParams filmParams = (FrameLayout.LayoutParams) preference.filmBackground.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (bitmap.getWidth() * scale / 4), (int) (bitmap.getHeight() * scale / 4));
        params.gravity = Gravity.TOP | Gravity.START;
        params.setMarginStart(filmParams.getMarginStart() + point.x / 4);
        params.topMargin = filmParams.topMargin + point.y / 4;

        preference.watermarkImage.setLayoutParams(params);
        preference.watermarkImage.setImageBitmap(bitmap);
        preference.watermarkImage.setImageAlpha(settings.getAlpha());
    }
}
