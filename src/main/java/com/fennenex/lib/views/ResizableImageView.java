/*
 * An ImageView that sizes itself to the drawable's aspect ratio along one axis. With onHeight, the
 * height comes from the measure spec and the width is computed; otherwise the width is given and
 * the height computed. When the computed extent exceeds the spec, gravity picks a scroll offset
 * (margen) so the centre or far end shows. The scale field records intrinsic size over spec size.
 * With no drawable, normal ImageView measuring applies.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.fennenex.lib.R;

public class ResizableImageView extends ImageView {

    private static String LOG_TAG = "ResizableImageView";
    /**
     * Fixed at construction. The XML default depends on onHeight, which is why onHeight is read
     * first.
     */
    private final int gravity;
    private float scale;
    /**
     * Scroll offset in pixels along the axis that overflows.
     */
    private float margen;
    private boolean onHeight = false;

    public ResizableImageView(Context context, boolean onHeight, int gravity) {
        super(context);
        this.onHeight = onHeight;
        this.gravity = gravity;
    }

    public ResizableImageView(Context context) {
        super(context);
        this.gravity = Gravity.TOP;
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a;
        a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView);
        this.onHeight = a.getBoolean(R.styleable.ResizableImageView_onHeight, false);
        this.gravity = a.getInt(R.styleable.ResizableImageView_gravity, onHeight?Gravity.LEFT:Gravity.TOP);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            if (onHeight == true) {
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                // Example: spec height 300 and a 400x200 drawable give width 600. A zero intrinsic
                // height yields 0 instead of dividing by zero, and integer division truncates.
                int actualWidth = d.getIntrinsicHeight() == 0 ? 0 : (measuredHeight * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
                // Example: 200 / 300 gives a scale of about 0.667.
                setScale((float) (d.getIntrinsicHeight()) / (float) (MeasureSpec.getSize(heightMeasureSpec)));

                // Image wider than the view: scroll horizontally according to gravity
                if (actualWidth - MeasureSpec.getSize(widthMeasureSpec) > 0) {
                    // With spec width 400 and computed width 600, CENTER gives 100, RIGHT gives
                    // 200 and other gravities give 0; the halving is integer division.
                    if(this.gravity == Gravity.CENTER) { margen = (actualWidth - MeasureSpec.getSize(widthMeasureSpec))/2; }
                    else if(this.gravity == Gravity.RIGHT) { margen = actualWidth - MeasureSpec.getSize(widthMeasureSpec); }
                    else { margen = 0.0f; }
                    // A margen of 0 skips scrollTo and leaves the existing scroll position as it
                    // is.
                    if(margen > 0) this.scrollTo(Math.round(margen),0);
                }
                // The measured width is the computed one, even when it exceeds the spec.
                setMeasuredDimension(actualWidth, measuredHeight);
            } else {
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int actualHeight = d.getIntrinsicWidth() == 0 ? 0 : (measuredWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
                setScale((float) (d.getIntrinsicWidth()) / (float) (MeasureSpec.getSize(widthMeasureSpec)));
                // Example: computed height 500 and spec 300 give 100 for CENTER and 200 for
                // BOTTOM. A negative result from a shorter image fails the check below, so no
                // scroll happens.
                if(this.gravity == Gravity.CENTER){ margen = (actualHeight-MeasureSpec.getSize(heightMeasureSpec))/2; }
                else if(gravity == Gravity.BOTTOM) { margen = actualHeight - MeasureSpec.getSize(heightMeasureSpec); }
                else { margen = 0.0f; }
                if(margen > 0) this.scrollTo(0, Math.round(margen));
                setMeasuredDimension(measuredWidth, actualHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public float getMargen() {
        return margen;
    }

    /**
     * Only stores the value; the next measure pass with a drawable overwrites it.
     */
    public void setMargen(float margen) {
        this.margen = margen;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Set on every measure pass with a drawable; measuring itself never reads it.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isOnHeight() {
        return onHeight;
    }

    /**
     * Does not request a layout, so the change applies at the next measure pass.
     */
    public void setOnHeight(boolean onHeight) {
        this.onHeight = onHeight;
    }
}
