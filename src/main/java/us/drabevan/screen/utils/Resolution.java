/*
 * Works out display-size data: the real display size in pixels, a list of candidate output sizes
 * with their percent of the display, width/height swaps to fit an orientation, a scale ratio and a
 * watermark size multiplier. realDisplaySizeInPixels feeds screen, rawResolutions and getScale.
 * With sort true it returns the longer side as x and the shorter as y. clearedResolutions chains
 * rawResolutions into removeExcess.
 */
package us.drabevan.screen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.util.ArrayList;

import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.Helper;

@SuppressWarnings("ALL")
public class Resolution {

    /**
     * Pairs a candidate size with its height as a percent of the display's shorter side.
     */
    public static class ResolutionValues {
        final private Point resolution;
        final private double percent;

        public ResolutionValues(Point resolution, double percent) {
            this.resolution = resolution;
            this.percent = percent;
        }

        public double getPercent() {
            return percent;
        }

        public Point getResolution() {
            return resolution;
        }
    }

    /**
     * Buckets the display by its shorter side: below 700 is SD, below 1000 HD, below 1400 full HD,
     * otherwise 2K plus. For example, 2400x1080 has a minimum of 1080, which is full HD.
     */
    private static int screen(Context context) {
        Point point = realDisplaySizeInPixels(context, true);
        int screen;
        int min = Math.min(point.x, point.y);
        if (min < 700)
            screen = SCREEN_SD;
        else if (min < 1000)
            screen = SCREEN_HD;
        else if (min < 1400)
            screen = SCREEN_FULL_HD;
        else
            screen = SCREEN_FULL_2K_PLUS;
        return screen;
    }

    private static final int SCREEN_SD = 1;
    private static final int SCREEN_HD = 2;
    private static final int SCREEN_FULL_HD = 3;
    private static final int SCREEN_FULL_2K_PLUS = 4;

    /**
     * A framerate of "0" fits the size to the current orientation from Singleton, which is passed
     * as both orientation and screen so the screen branch decides. Any other number keeps the size
     * as given, and a non-numeric string makes parseInt throw NumberFormatException.
     */
    public static int[] calculateCorrectWidthHeight(int widthLocal, int heightLocal, String framerateString) {
        int[] wh;
        if (Integer.parseInt(framerateString) == 0) {
            int currentOrientation = Singleton.getInstance().currentOrientation;
            wh = correctWidthHeight(widthLocal, heightLocal, currentOrientation, currentOrientation);
        } else
            wh = new int[] {widthLocal, heightLocal};
        return wh;
    }

    public static ArrayList<ResolutionValues> clearedResolutions(Context context) {
        return removeExcess(rawResolutions(context));
    }

    /**
     * Traces: 10.3 gives 10 from Math.round, then its fraction 0.3 rounds to 0, so 9 is returned.
     * 10.7 gives 11 and stays 11. Whole numbers and negative values are returned as Math.round
     * gives them.
     */
    public static int findRoundedSide(double side) {
        int newSide = (int) Math.round(side);
        double decimal = (side - (int) side);
        if (decimal > 0) {
            double round = Math.round(decimal);
            if (round == 0)
                newSide -= 1;
        }
        return newSide;
    }

    /**
     * Scales both sides by percent/100, rounds them with findRoundedSide, passes them through
     * Helper.correctSide, then swaps them to fit the orientation. The swap test uses the rounded
     * sides from before correctSide, so 1920x1080 at 50 percent tests 960 against 540.
     */
    public static int[] correctWidthHeight(int width, int height, int orientation, double percent, int screen) {
        int roundedWidth = findRoundedSide(width * percent / 100.0);
        int roundedHeight = findRoundedSide(height * percent / 100.0);
        int newWidth = Helper.correctSide(roundedWidth);
        int newHeight = Helper.correctSide(roundedHeight);

        // An orientation passed as 'screen' takes precedence over the current one
        boolean swap;
        if (screen == Configuration.ORIENTATION_PORTRAIT)
            swap = roundedWidth > roundedHeight;
        else if (screen == Configuration.ORIENTATION_LANDSCAPE)
            swap = roundedHeight > roundedWidth;
        else {
            boolean portrait = ((orientation == Configuration.ORIENTATION_PORTRAIT) && (roundedWidth > roundedHeight));
            boolean landscape = ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (roundedHeight > roundedWidth));
            swap = portrait || landscape;
        }
        if (swap) {
            int temp = newHeight;
            newHeight = newWidth;
            newWidth = temp;
        }

        return new int[] {newWidth, newHeight};
    }

    /**
     * Same swap rules without scaling. For example, 1920x1080 with a portrait screen returns
     * {1080, 1920}, while a screen value that is neither portrait nor landscape falls back to
     * orientation.
     */
    public static int[] correctWidthHeight(int width, int height, int orientation, int screen) {
        // An orientation passed as 'screen' takes precedence over the current one
        boolean swap;
        if (screen == Configuration.ORIENTATION_PORTRAIT)
            swap = width > height;
        else if (screen == Configuration.ORIENTATION_LANDSCAPE)
            swap = height > width;
        else {
            boolean portrait = ((orientation == Configuration.ORIENTATION_PORTRAIT) && (width > height));
            boolean landscape = ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (height > width));
            swap = portrait || landscape;
        }
        if (swap) {
            int temp = height;
            height = width;
            width = temp;
        }

        return new int[] {width, height};
    }

    /**
     * Returns 0x0 for a null context. It reads getRealMetrics first and then getRealSize by
     * reflection, so the second reading wins when both succeed. A failure in either is logged and
     * keeps the earlier values, so two failures give 0x0.
     */
    public static Point realDisplaySizeInPixels(Context context, boolean sort) {
        Point point = new Point(0, 0);
        if (context == null)
            return point;
        Display display = Helper.getDisplay(context);
        int w = 0;
        int h = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            w = displayMetrics.widthPixels;
            h = displayMetrics.heightPixels;
        } catch (Throwable e) {
            Helper.logEx(context, e);
        }
        try {
            Point point2 = new Point();
            Class<?> cls = Display.class;
            Method method = cls.getMethod("getRealSize", Point.class);
            method.invoke(display, point2);
            w = point2.x;
            h = point2.y;
        } catch (Throwable ignored) {
            Helper.logEx(context, ignored);
        }

        // With sort, a portrait reading of 1080x2400 becomes x=2400, y=1080.
        if (sort == false) {
            point.x = w;
            point.y = h;
        } else if (w > h) {
            // landscape
            point.x = w;
            point.y = h;
        } else {
            // portrait
            point.x = h;
            point.y = w;
        }
        return point;
    }

    /**
     * Takes each standard height that does not exceed the short side, derives a width from the
     * aspect ratio, and stores the height as a percent of the short side. For example, on
     * 2400x1080 the ratio is 2.222, so 720 becomes 1600x720 at 66.67 percent.
     */
    private static ArrayList<ResolutionValues> rawResolutions(Context context) {
        ArrayList<ResolutionValues> arrayList = new ArrayList<>();
        if (context == null)
            return arrayList;
        int[] numbers = {2160, 1440, 1080, 800, 768, 720, 540, 480, 360, 240};
        Point realPoint = realDisplaySizeInPixels(context, true);

        double edge = 1.0 * realPoint.x / realPoint.y;

        double divider = 1.0 * realPoint.y / 100.0;

        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] <= realPoint.y) {
                // A 1440 height always uses 16:9, which rounds to a width of 2560 and so skips the
                // evening step below.
                double edge_gotcha = numbers[i] == 1440 ? 1.7777777777777777 : edge;

                int x = (int) Math.round(numbers[i] * edge_gotcha);

                // An odd width, or one whose fraction under the real ratio is below one half, is
                // lowered by x % 2. For example, 480 * 2.222 = 1066.67 rounds to 1067, which is
                // odd, so the width becomes 1066.
                if (x != 2560) {
                    double decimal = (numbers[i] * edge);
                    decimal = decimal - (int) decimal;
                    if (decimal > 0) {
                        double round = Math.round(decimal);
                        if (round == 0 || (x % 2 != 0)) {
                            x -= x % 2;
                        }
                    }
                }

                Point newPoint = new Point(Helper.correctSide(x), numbers[i]);
                arrayList.add(new ResolutionValues(newPoint, numbers[i] / divider));
            }
        }
        return arrayList;
    }

    /**
     * Keeps a 540, 768 or 800 row only when it comes first, and drops a 720 row that directly
     * follows a leading 768. It then puts a 100x100 entry with percent 100 at the front. On
     * 2400x1080 the raw heights 1080, 800, 768, 720, 540, 480, 360, 240 become the 100x100 entry
     * followed by 1080, 720, 480, 360, 240.
     */
    private static ArrayList<ResolutionValues> removeExcess(ArrayList<ResolutionValues> arrayList) {
        ArrayList<ResolutionValues> cleanList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            boolean flag = false;
            if (arrayList.get(i).getResolution().y == 540 && i != 0)
                flag = true;
            if (arrayList.get(i).getResolution().y == 768 && i != 0)
                flag = true;
            if (arrayList.get(i).getResolution().y == 720 && i == 1 && arrayList.get(0).getResolution().y == 768)
                flag = true;
            if (arrayList.get(i).getResolution().y == 800 && i != 0)
                flag = true;
            if (!flag)
                cleanList.add(new ResolutionValues(arrayList.get(i).getResolution(), arrayList.get(i).getPercent()));
        }
        cleanList.add(0, new ResolutionValues(new Point(100, 100), 100.0));
        // The entry that was first before the insert is now at index 1, if any kept one exists,
        // and always gets percent 99.
        if (cleanList.size() > 1)
            cleanList.set(1, new ResolutionValues(cleanList.get(1).getResolution(), 99));
        return cleanList;
    }

    /**
     * Ratio of the longer requested side to the longer real side. For example, 1280x720 on a
     * 2400x1080 display gives 1280/2400 ≈ 0.533, and a null activity gives 1.
     */
    public static float getScale(Activity context, int width, int height) {
        if (context == null) {
            return 1;
        }

        float scale;
        float editableSide = Math.max(width, height);
        Point real = realDisplaySizeInPixels(context, true);
        float realSide = Math.max(real.x, real.y);
        scale = editableSide * 1.0f / realSide;
        return scale;
    }

    /**
     * Maps the bucket to 0.4, 0.7, 1.0 or 1.3. The default label shares the SD case, and a null
     * context reads as 0x0 and also lands in SD.
     */
    public static float watermarkMultiplier(Context context) {
        float scaledMultiplier;
        int screen = screen(context);

        switch (screen) {
            case SCREEN_HD:
                scaledMultiplier = 0.7f;
                break;
            case SCREEN_FULL_HD:
                scaledMultiplier = 1f;
                break;
            case SCREEN_FULL_2K_PLUS:
                scaledMultiplier = 1.3f;
                break;
            default:
            case SCREEN_SD:
                scaledMultiplier = 0.4f;
                break;
        }
        return scaledMultiplier;
    }
}
