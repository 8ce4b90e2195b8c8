/*
 * Builds a rounded-rectangle path each time the size changes and clips the canvas to it before
 * anything is drawn.
 */
package com.lordemex.convotranslator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background and children are clipped to rounded corners.
 */
public class RoundedCornerRelativeLayout extends RelativeLayout {
    private final float radius;
    private final Path clip = new Path();

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, e.g. 36 px at density 3.0.
        radius = 12 * context.getResources().getDisplayMetrics().density;
        // A layout is normally flagged as not drawing, which can skip draw; clearing the flag
        // makes the override below run.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.clipPath(clip);
        super.draw(canvas);
    }
}
