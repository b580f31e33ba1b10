/*
 * Turns a sequence of SVG path commands, each a letter with a flat array of numbers, into drawing
 * calls on an android.graphics.Path, and blends two such commands for animation. toPath walks the
 * nodes in order and carries three things from one node to the next: the pen position, the last
 * control point and the start of the current sub-path. Relative commands and smooth-curve
 * reflections therefore depend on the nodes before them. Elliptical arcs are handed to addArc,
 * which turns them into cubic Bezier segments drawn from the current point.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

import java.util.Arrays;

/**
 * SVG Path Node Class
 */
public class PathNode {
    /**
     * Command letter; lowercase letters are applied relative to the pen and uppercase ones are
     * absolute.
     */
    public char type;
    /**
     * Operands for one or more repetitions of the command, consumed in groups whose size depends
     * on the type.
     */
    public float[] values;

    public PathNode(char type, float[] values) {
        this.type = type;
        this.values = values;
    }

    /**
     * The Path is appended to, not reset, and the tracked pen starts at (0, 0); addArc draws its
     * curves from the pen position passed in, so the path's current point must already be there.
     */
    public static void toPath(PathNode[] node, Path path) {
        // current x, current y, control point x, control point y, sub-path start x, sub-path start y
        float[] current = new float[6];
        // Starting as 'm' means a leading s or t has no earlier curve to reflect and uses the
        // current point as its first control point.
        char previousCmd = 'm';

        for (int i = 0; i < node.length; i++) {
            char cmd = node[i].type;
            float[] val = node[i].values;
            float x0 = current[0];
            float y0 = current[1];
            float ctrlPointX = current[2];
            float ctrlPointY = current[3];
            float movePathX = current[4];
            float movePathY = current[5];

            // Operands per repetition; a node holding several groups repeats the command, e.g. L
            // with 4 values draws two lines.
            int stepSize;
            switch (cmd) {
                case 'z':
                case 'Z':
                    // Closing returns the pen and control point to the sub-path start recorded by
                    // the last m or M, and the explicit moveTo makes that the path's current point
                    // as well.
                    path.close();
                    path.moveTo(movePathX, movePathY);
                    x0 = movePathX;
                    ctrlPointX = movePathX;
                    y0 = movePathY;
                    ctrlPointY = movePathY;
                    stepSize = 2;
                    break;
                case 'm':
                case 'M':
                case 'l':
                case 'L':
                case 't':
                case 'T':
                    stepSize = 2;
                    break;
                case 'h':
                case 'H':
                case 'v':
                case 'V':
                    stepSize = 1;
                    break;
                case 'q':
                case 'Q':
                case 's':
                case 'S':
                    stepSize = 4;
                    break;
                case 'c':
                case 'C':
                    stepSize = 6;
                    break;
                case 'a':
                case 'A':
                    stepSize = 7;
                    break;
                // Unknown letters step by 2 but match no drawing case below, so they only update
                // previousCmd.
                default:
                    stepSize = 2;
                    break;
            }

            // Values must hold whole groups of stepSize; a partial last group reads past the array
            // end.
            for (int k = 0; k < val.length; k += stepSize) {
                switch (cmd) {
                    case 'm':
                        x0 += val[k + 0];
                        y0 += val[k + 1];
                        // Only the first pair moves; later pairs in the same node draw lines, e.g.
                        // m 1 1 2 0 moves by (1,1) and then draws a line by (2,0).
                        if (k > 0) {
                            path.rLineTo(val[k + 0], val[k + 1]);
                        } else {
                            path.rMoveTo(val[k + 0], val[k + 1]);
                            movePathX = x0;
                            movePathY = y0;
                        }
                        break;
                    case 'M':
                        x0 = val[k + 0];
                        y0 = val[k + 1];
                        if (k > 0) {
                            path.lineTo(val[k + 0], val[k + 1]);
                        } else {
                            path.moveTo(val[k + 0], val[k + 1]);
                            movePathX = x0;
                            movePathY = y0;
                        }
                        break;
                    case 'l':
                        path.rLineTo(val[k + 0], val[k + 1]);
                        x0 += val[k + 0];
                        y0 += val[k + 1];
                        break;
                    case 'L':
                        path.lineTo(val[k + 0], val[k + 1]);
                        x0 = val[k + 0];
                        y0 = val[k + 1];
                        break;
                    case 'h':
                        path.rLineTo(val[k + 0], 0f);
                        x0 += val[k + 0];
                        break;
                    case 'H':
                        path.lineTo(val[k + 0], y0);
                        x0 = val[k + 0];
                        break;
                    case 'v':
                        path.rLineTo(0f, val[k + 0]);
                        y0 += val[k + 0];
                        break;
                    case 'V':
                        path.lineTo(x0, val[k + 0]);
                        y0 = val[k + 0];
                        break;
                    case 'c':
                        path.rCubicTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3], val[k + 4], val[k + 5]);
                        // The second control point is kept in absolute form so that a following s
                        // can reflect it.
                        ctrlPointX = x0 + val[k + 2];
                        ctrlPointY = y0 + val[k + 3];
                        x0 += val[k + 4];
                        y0 += val[k + 5];
                        break;
                    case 'C':
                        path.cubicTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3], val[k + 4], val[k + 5]);
                        x0 = val[k + 4];
                        y0 = val[k + 5];
                        ctrlPointX = val[k + 2];
                        ctrlPointY = val[k + 3];
                        break;
                    case 's':
                        float ctrlPoint1X = 0f;
                        float ctrlPoint1Y = 0f;
                        // The reflection applies only after a cubic; otherwise the first control
                        // point stays on the pen (offset 0). The offset x0 - ctrl is the reflected
                        // point minus the pen, e.g. pen (10,10) and last control (8,6) give offset
                        // (2,4), which is absolute (12,14).
                        if (previousCmd == 'c' || previousCmd == 's' || previousCmd == 'C' || previousCmd == 'S') {
                            ctrlPoint1X = x0 - ctrlPointX;
                            ctrlPoint1Y = y0 - ctrlPointY;
                        }
                        path.rCubicTo(ctrlPoint1X, ctrlPoint1Y, val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = x0 + val[k + 0];
                        ctrlPointY = y0 + val[k + 1];
                        x0 += val[k + 2];
                        y0 += val[k + 3];
                        break;
                    case 'S':
                        float ctrlPoint1XS = x0;
                        float ctrlPoint1YS = y0;
                        if (previousCmd == 'c' || previousCmd == 's' || previousCmd == 'C' || previousCmd == 'S') {
                            // Absolute reflection 2*pen - ctrl, so pen (10,10) and control (8,6)
                            // give (12,14); without a preceding cubic the pen itself is used.
                            ctrlPoint1XS = 2f * x0 - ctrlPointX;
                            ctrlPoint1YS = 2f * y0 - ctrlPointY;
                        }
                        path.cubicTo(ctrlPoint1XS, ctrlPoint1YS, val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = val[k + 0];
                        ctrlPointY = val[k + 1];
                        x0 = val[k + 2];
                        y0 = val[k + 3];
                        break;
                    case 'q':
                        path.rQuadTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = x0 + val[k + 0];
                        ctrlPointY = y0 + val[k + 1];
                        x0 += val[k + 2];
                        y0 += val[k + 3];
                        break;
                    case 'Q':
                        path.quadTo(val[k + 0], val[k + 1], val[k + 2], val[k + 3]);
                        ctrlPointX = val[k + 0];
                        ctrlPointY = val[k + 1];
                        x0 = val[k + 2];
                        y0 = val[k + 3];
                        break;
                    case 't':
                        float ctrlPoint2X = 0f;
                        float ctrlPoint2Y = 0f;
                        if (previousCmd == 'q' || previousCmd == 't' || previousCmd == 'Q' || previousCmd == 'T') {
                            ctrlPoint2X = x0 - ctrlPointX;
                            ctrlPoint2Y = y0 - ctrlPointY;
                        }
                        path.rQuadTo(ctrlPoint2X, ctrlPoint2Y, val[k + 0], val[k + 1]);
                        // The implied control point is saved in absolute form, so a chain of t
                        // commands keeps reflecting it.
                        ctrlPointX = x0 + ctrlPoint2X;
                        ctrlPointY = y0 + ctrlPoint2Y;
                        x0 += val[k + 0];
                        y0 += val[k + 1];
                        break;
                    case 'T':
                        float ctrlPoint2XT = x0;
                        float ctrlPoint2YT = y0;
                        if (previousCmd == 'q' || previousCmd == 't' || previousCmd == 'Q' || previousCmd == 'T') {
                            ctrlPoint2XT = 2f * x0 - ctrlPointX;
                            ctrlPoint2YT = 2f * y0 - ctrlPointY;
                        }
                        path.quadTo(ctrlPoint2XT, ctrlPoint2YT, val[k + 0], val[k + 1]);
                        ctrlPointX = ctrlPoint2XT;
                        ctrlPointY = ctrlPoint2YT;
                        x0 = val[k + 0];
                        y0 = val[k + 1];
                        break;
                    case 'a':
                        // Arc operands are rx, ry, x-axis rotation in degrees, large-arc flag,
                        // sweep flag and then the end point; a relative end point is offset from
                        // the pen.
                        addArc(path, x0, y0, val[k + 5] + x0, val[k + 6] + y0,
                                val[k + 0], val[k + 1], val[k + 2], val[k + 3] != 0f, val[k + 4] != 0f);
                        x0 += val[k + 5];
                        y0 += val[k + 6];
                        // The control point is reset to the pen; no reflection follows an arc,
                        // because previousCmd is then a or A.
                        ctrlPointX = x0;
                        ctrlPointY = y0;
                        break;
                    case 'A':
                        addArc(path, x0, y0, val[k + 5], val[k + 6],
                                val[k + 0], val[k + 1], val[k + 2], val[k + 3] != 0f, val[k + 4] != 0f);
                        x0 = val[k + 5];
                        y0 = val[k + 6];
                        ctrlPointX = x0;
                        ctrlPointY = y0;
                        break;
                }
                previousCmd = cmd;
            }
            // State is written back so the next node continues from where this one ended.
            current[0] = x0;
            current[1] = y0;
            current[2] = ctrlPointX;
            current[3] = ctrlPointY;
            current[4] = movePathX;
            current[5] = movePathY;
            previousCmd = node[i].type;
        }
    }

    public PathNode(PathNode n) {
        type = n.type;
        // The copy gets its own values array, so interpolating into the copy leaves the source
        // node unchanged.
        values = Arrays.copyOfRange(n.values, 0, n.values.length);
    }

    /**
     * Writes a linear blend into this node's own array, e.g. t = 0.25 between 0 and 8 gives 2,
     * while t = 0 reproduces nodeFrom and t = 1 gives nodeTo. This node and nodeTo need at least
     * as many values as nodeFrom, and the type is taken from nodeFrom.
     */
    public void interpolate(PathNode nodeFrom, PathNode nodeTo, float t) {
        type = nodeFrom.type;
        for (int i = 0; i < nodeFrom.values.length; i++) {
            values[i] = nodeFrom.values[i] * (1f - t) + nodeTo.values[i] * t;
        }
    }

    // Approximates an elliptical arc with cubic Bezier segments
    public static void addArc(Path path, float x0, float y0, float x1, float y1,
                              float a, float b, float theta, boolean isMoreThanHalf, boolean isPositiveArc) {
        double thetaD = Math.toRadians(theta);
        double cosTheta = Math.cos(thetaD);
        double sinTheta = Math.sin(thetaD);

        // Both end points are rotated by -theta and divided by the radii, which turns the ellipse
        // into a unit circle so that the centre can be found with circle geometry.
        double x0p = (x0 * cosTheta + y0 * sinTheta) / a;
        double y0p = (-x0 * sinTheta + y0 * cosTheta) / b;
        double x1p = (x1 * cosTheta + y1 * sinTheta) / a;
        double y1p = (-x1 * sinTheta + y1 * cosTheta) / b;

        double dx = x0p - x1p;
        double dy = y0p - y1p;
        double xm = (x0p + x1p) / 2;
        double ym = (y0p + y1p) / 2;
        // Squared chord length in the unit-circle frame; zero means the end points coincide, and
        // nothing is drawn.
        double dsq = dx * dx + dy * dy;
        if (dsq == 0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // disc = 1/d² - 1/4 goes negative when the chord is longer than the diameter 2, so no
        // circle fits. The radii are then scaled by d/1.99999 and the arc is retried, which brings
        // the chord just under 2; with dsq = 16 (d = 4) the radii roughly double.
        double disc = 1 / dsq - 0.25;
        if (disc < 0) {
            Log.w("PathParser", "Points are too far apart " + dsq);
            float adjust = (float) (Math.sqrt(dsq) / 1.99999);
            addArc(path, x0, y0, x1, y1, a * adjust, b * adjust, theta, isMoreThanHalf, isPositiveArc);
            return;
        }
        // s*(dx, dy) has length sqrt(1 - d²/4), the distance from the chord midpoint to the
        // centre; the centre lies perpendicular to the chord, and the two flags choose which side.
        double s = Math.sqrt(disc);
        double sdx = s * dx;
        double sdy = s * dy;
        double cx;
        double cy;
        if (isMoreThanHalf == isPositiveArc) {
            cx = xm - sdy;
            cy = ym + sdx;
        } else {
            cx = xm + sdy;
            cy = ym - sdx;
        }

        double eta0 = Math.atan2(y0p - cy, x0p - cx);
        double eta1 = Math.atan2(y1p - cy, x1p - cx);
        double sweep = eta1 - eta0;
        // The sweep's sign is forced to match the direction flag by going the other way round,
        // e.g. a sweep of -π/2 with isPositiveArc becomes 3π/2.
        if (isPositiveArc != sweep >= 0) {
            if (sweep > 0) {
                sweep -= 2 * Math.PI;
            } else {
                sweep += 2 * Math.PI;
            }
        }
        // The centre is mapped back out of the unit-circle frame: scaled by the radii, then
        // rotated by theta.
        cx *= a;
        cy *= b;
        double tcx = cx;
        cx = cx * cosTheta - cy * sinTheta;
        cy = tcx * sinTheta + cy * cosTheta;

        // One cubic per quarter-π of sweep or part of one, e.g. a sweep of π gives 4 segments and
        // 1.1π gives 5; a zero sweep draws nothing.
        int segments = (int) Math.ceil(Math.abs(sweep * 4 / Math.PI));
        double eta = eta0;
        double sinEta0 = Math.sin(eta0);
        double cosEta0 = Math.cos(eta0);
        double cosTheta2 = Math.cos(thetaD);
        double sinTheta2 = Math.sin(thetaD);
        double aCosTheta = cosTheta2 * a;
        double aSinTheta = sinTheta2 * a;
        double bCosTheta = cosTheta2 * b;
        double bSinTheta = sinTheta2 * b;
        // Derivative of the ellipse at eta0, which gives the tangent direction at the start point.
        double e1x = -aCosTheta * sinEta0 - bSinTheta * cosEta0;
        double e1y = -aSinTheta * sinEta0 + bCosTheta * cosEta0;
        double ep1x = 0;
        double ep1y = 0;
        double incr = sweep / segments;
        double currentX = x0;
        double currentY = y0;
        for (int i = 0; i < segments; i++) {
            double eta2 = eta + incr;
            double sinEta2 = Math.sin(eta2);
            double cosEta2 = Math.cos(eta2);
            ep1x = cx + aCosTheta * cosEta2 - bSinTheta * sinEta2;
            ep1y = cy + aSinTheta * cosEta2 + bCosTheta * sinEta2;
            double e2x = -aCosTheta * sinEta2 - bSinTheta * cosEta2;
            double e2y = -aSinTheta * sinEta2 + bCosTheta * cosEta2;
            double ds = eta2 - eta;
            double t = Math.tan(ds / 2);
            // Distance of the control points along the tangents for a cubic that approximates an
            // arc of angle ds; for ds = π/4 it comes to about 0.265.
            double hx = Math.sin(ds) * (Math.sqrt(3 * t * t + 4) - 1) / 3;
            double control1x = currentX + hx * e1x;
            double control1y = currentY + hx * e1y;
            double control2x = ep1x - hx * e2x;
            double control2y = ep1y - hx * e2y;
            path.rLineTo(0f, 0f);
            path.cubicTo((float) control1x, (float) control1y, (float) control2x, (float) control2y, (float) ep1x, (float) ep1y);
            eta = eta2;
            e1x = e2x;
            e1y = e2y;
            currentX = ep1x;
            currentY = ep1y;
        }
    }
}
