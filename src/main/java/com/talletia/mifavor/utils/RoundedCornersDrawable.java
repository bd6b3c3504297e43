/*
 * Fills its bounds with a rounded rectangle whose color runs from startColor at the top to
 * endColor at the bottom. The colors come from one color or from two color resources. setRadius
 * and setScale change the corner radius and request a redraw with invalidateSelf.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.talletia.extres.R;

public class RoundedCornersDrawable extends Drawable {
    private static final String TAG = "FB#RoundedCornersDrawable";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    private int startColor;
    private int endColor;

    private float startRadius;
    private float endRadius;

    public RoundedCornersDrawable(int color, float radius) {
        paint.setColor(color);
        // draw() always applies a gradient shader, so use the color for both ends
        startColor = color;
        endColor = color;
        this.radius = radius;
    }

    public RoundedCornersDrawable(Context context, float radius) {
        // No paint color is set here, because the shader applied in draw supplies all of the
        // color.
        startColor = context.getColor(R.color.mfv_common_fab_bg_top);
        endColor = context.getColor(R.color.mfv_common_fab_bg_bottom);
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setScale(float progress, float startRadius, float endRadius) {
        // progress becomes the corner radius as it is, in the same units as setRadius.
        this.radius = progress;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getAlpha() {
        return super.getAlpha();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // The shader is rebuilt on each draw from the current bounds, so it follows resizes; both
        // ends share x, which makes the gradient vertical, and CLAMP holds the end colors past the
        // edges.
        LinearGradient shader = new LinearGradient(bounds.left, bounds.top, bounds.left,
                bounds.bottom,
                startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        RectF oval = new RectF(bounds);
        // Equal x and y radii make every corner a circular arc.
        canvas.drawRoundRect(oval, radius, radius, paint);
    }
}
