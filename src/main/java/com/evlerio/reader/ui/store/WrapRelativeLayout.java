/*
 * Handles exactly two children: it keeps FrameLayout placement when their combined width fits, and
 * stacks the second below the first when it does not. Any other child count gets plain FrameLayout
 * behavior. onMeasure adds the children's widths, horizontal margins and padding to decide between
 * the two cases and to size itself. onLayout repeats that sum against the width it actually
 * receives, so in the fitting case the children follow their own FrameLayout gravity rather than
 * being placed side by side.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WrapRelativeLayout extends FrameLayout {

    public WrapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 2) {
            final int paddingH = getPaddingLeft() + getPaddingRight();
            final int paddingV = getPaddingTop() + getPaddingBottom();
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            LayoutParams lp1 = (LayoutParams) firstChild().getLayoutParams();
            LayoutParams lp2 = (LayoutParams) secondChild().getLayoutParams();

            // Each child may use at most the width inside the padding and gets the parent's height
            // spec unchanged; margins are not subtracted first.
            final int childWS = MeasureSpec.makeMeasureSpec(width - paddingH, MeasureSpec.AT_MOST);
            final int childHS = heightMeasureSpec;

            firstChild().measure(childWS, childHS);
            secondChild().measure(childWS, childHS);

            int sumWidth = paddingH + (firstChild().getMeasuredWidth() + secondChild().getMeasuredWidth())
                    + lp1.leftMargin + lp1.rightMargin + lp2.leftMargin;
            sumWidth += lp2.rightMargin;

            // In UNSPECIFIED mode the width is the summed width; otherwise the spec size is used
            // as is, even in AT_MOST mode.
            final int measuredWidth = widthMode == MeasureSpec.UNSPECIFIED ? sumWidth : width;
            int measuredHeight = 0;
            // children that don't fit side by side are stacked vertically
            if (width != 0 && sumWidth > width) {
                // Stacked height adds both children with their margins and counts padding once;
                // e.g. children 40px and 30px tall with no margins and 10px vertical padding give
                // 80.
                measuredHeight = paddingV
                        + (firstChild().getMeasuredHeight() + lp1.topMargin + lp1.bottomMargin)
                        + (secondChild().getMeasuredHeight() + lp2.topMargin + lp2.bottomMargin);
            } else {
                final int hFirstChild = firstChild().getMeasuredHeight() + lp1.topMargin + lp1.bottomMargin + paddingV;
                final int hSecondChild = secondChild().getMeasuredHeight() + lp2.topMargin + lp2.bottomMargin + paddingV;
                // Side by side, the taller child with its margins decides and padding is counted
                // once; the same children give 50.
                measuredHeight = Math.max(hFirstChild, hSecondChild);
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 2) {
            final int paddingH = getPaddingLeft() + getPaddingRight();
            final int paddingV = getPaddingTop() + getPaddingBottom();
            LayoutParams lp1 = (LayoutParams) firstChild().getLayoutParams();
            LayoutParams lp2 = (LayoutParams) secondChild().getLayoutParams();

            int sumWidth = paddingH + (firstChild().getMeasuredWidth() + secondChild().getMeasuredWidth())
                    + lp1.leftMargin + lp1.rightMargin + lp2.leftMargin + lp2.rightMargin;
            // Uses the same sum as onMeasure, compared against the width the parent actually
            // assigned.
            if (sumWidth > r - l) {
                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();

                // The first child sits at the top left inside the padding, offset by its own
                // margins.
                firstChild().layout(
                        paddingLeft + lp1.leftMargin
                        , paddingTop + lp1.topMargin
                        , paddingLeft + lp1.leftMargin + firstChild().getMeasuredWidth()
                        , paddingTop + lp1.topMargin + firstChild().getMeasuredHeight()
                );
                // Moves the running top below the first child and its bottom margin, so the second
                // child starts there.
                paddingTop += lp1.topMargin + firstChild().getMeasuredHeight() + lp1.bottomMargin;

                secondChild().layout(
                        paddingLeft + lp2.leftMargin
                        , paddingTop + lp2.topMargin
                        , paddingLeft + lp2.leftMargin + secondChild().getMeasuredWidth()
                        , paddingTop + lp2.topMargin + secondChild().getMeasuredHeight()
                );

            } else {
                super.onLayout(changed, l, t, r, b);
            }
        } else {
            // With any child count other than two, plain FrameLayout layout applies.
            super.onLayout(changed, l, t, r, b);
        }
    }

    private View firstChild() {
        return getChildAt(0);
    }

    private View secondChild() {
        return getChildAt(1);
    }
}
