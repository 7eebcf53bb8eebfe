/*
 * Places the visible children of a view group on one circle. Measuring lets each child take its
 * own size and gives the group its own spec size. Layout then finds the largest child side,
 * shrinks the circle's radius by it so children stay inside, and puts each child's centre at an
 * equal angle step. Children marked GONE are skipped and take no slot, so hiding one spreads the
 * rest evenly.
 */
package com.taltator.ancistech.vts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out evenly on a circle, the first at the top, going clockwise.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unconstrained specs let each child report its natural size, whatever the group's size.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Under EXACTLY or AT_MOST the group takes the spec size. Only under UNSPECIFIED does it
        // fall back to the minimum size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0, childSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            count++;
            // The largest side of any visible child. One child's size sets the inset for all of
            // them.
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // With no visible child, nothing is placed and the division by count is avoided.
        if (count == 0) return;

        int width = r - l, height = b - t;
        // For a 400 by 300 group whose largest child side is 60, the radius is (300 - 60) / 2 =
        // 120. A child bigger than the short side gives radius 0 and stacks every child at the
        // centre.
        float radius = Math.max(Math.min(width, height) - childSize, 0) / 2f;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Subtracting π/2 puts index 0 at the top. Screen y grows downward, so rising angles
            // run clockwise: four children land at top, right, bottom, left.
            double angle = 2 * Math.PI * index++ / count - Math.PI / 2;
            int cx = (int) (width / 2f + radius * Math.cos(angle));
            int cy = (int) (height / 2f + radius * Math.sin(angle));
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The child is centred on the point at its measured size. Integer halving can shift an
            // odd-sized child by one pixel.
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }
}
