/*
 * Contract for watermark overlay settings: opacity, source file name, an orientation flag,
 * separate overlay positions and scale factors for portrait and landscape, an overlay size and a
 * general scale. Every setter returns the interface type, so calls can be chained.
 */
package us.drabevan.screen.watermark;

import android.graphics.Point;
import android.util.Size;

public interface IWatermarkSettings {
    int getAlpha();

    String getFileName();

    Point getLandscapeCoordinates();

    Size getOverlaySize();

    Point getPortraitCoordinates();

    float getScale();

    float getScaleFactorLandscape();

    float getScaleFactorPortrait();

    boolean isPortrait();

    IWatermarkSettings setAlpha(int alpha);

    IWatermarkSettings setFileName(String fileName);

    IWatermarkSettings setIsPortrait(boolean portraitMode);

    IWatermarkSettings setLandscapeCoordinates(Point point);

    IWatermarkSettings setOverlaySize(Size size);

    IWatermarkSettings setPortraitCoordinates(Point point);

    IWatermarkSettings setScale(float scale);

    IWatermarkSettings setScaleFactorLandscape(float scaleFactorLandscape);

    IWatermarkSettings setScaleFactorPortrait(float scaleFactorPortrait);
}
