package unnamed;

import android.graphics.Point;

import java.util.List;

/**
 * The recording sizes offered for this screen and, at the same index, their labels: the height as
 * a percent of the screen's shorter side.
 */
public class ResolutionOptions {
    public List<Point> points;
    public List<String> labels;
}
