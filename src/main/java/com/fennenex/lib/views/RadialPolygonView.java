/*
 * A RelativeLayout that paints a filled radial polygon behind its content. generate treats each
 * value as a fraction of a radius of weight/2 and places it at evenly spaced angles around the
 * centre. The result is built into a shared Path. onDraw centres the path and rotates it so index
 * 0 points up.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RadialPolygonView extends RelativeLayout {
    Paint polygonPaint = new Paint();
    Path polygonPath = new Path();
    int color;
    float firstX, firstY;
    private static int DEFAULT_POINT_NUM = 7;

    public RadialPolygonView(Context context) {
        super(context);
        init();
    }

    public RadialPolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadialPolygonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this the polygon never appears.
        setWillNotDraw(false);
        generate(null, Color.MAGENTA, 100);
    }

    public void generate(float[] points, int color, int weight) {
        this.color = color;
        polygonPaint.setColor(color);
        polygonPaint.setStyle(Paint.Style.FILL);
        polygonPath.reset();
        // The path starts at the centre, so the first edge runs from the centre to vertex 0.
        polygonPath.moveTo(0, 0);
        if (points == null) {
            // Default shape: seven values of 1 with index 3 at 0, which pulls that vertex into the
            // centre.
            points = new float[DEFAULT_POINT_NUM];
            for (int i = 0; i < points.length; ++i)
                points[i] = 1;
            points[0] = 1;
            points[3] = 0;
        }
        for (int i = 0; i < points.length; ++i)
            setValue(i, points[i], points.length, weight);
        polygonPath.close();
        invalidate();
    }

    private void setValue(int index, float percent, int num, int weight) {
        float x, y;
        // weight / 2 is integer division, so weight 101 gives radius 50 before scaling by percent.
        float radius = (weight / 2) * percent;
        // Example: with 7 points, index 3 sits at 6π/7, about 2.69 radians.
        float angle = (float) (2 * Math.PI / num * index);
        x = (float) (radius * Math.cos(angle));
        y = (float) (radius * Math.sin(angle));
        polygonPath.lineTo(x, y);
        if (index == 0) {
            firstX = x;
            firstY = y;
        }
        // The last vertex links back to vertex 0, and close() then returns to the starting centre.
        if (index == num - 1)
            polygonPath.lineTo(firstX, firstY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the view centre; rotating by -90 turns angle 0, which points right,
        // to point up.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.rotate(-90);
        canvas.drawPath(polygonPath, polygonPaint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
