/*
 * Lays out its children as a grid of equal-width columns of ad tiles. The setters store sizing
 * rules and request a layout. onMeasure, helped by fitColumns, then picks a column count, column
 * width, spacing and left offset, and keeps them in fields that onLayout reads to place the
 * children row by row. Every child is measured to the same column width with an unbounded height.
 * The group's height is built from the first child's height, so children are expected to share a
 * height.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.core.ui.UiUtils;

public abstract class AdGroupView extends FrameLayout {
    /**
     * Column width tried first for each entry in desiredColumnCounts; acceptableMinColumnWidth is
     * the second try and is used only when it is above zero.
     */
    private int desiredColumnWidth = 0;
    private int acceptableMinColumnWidth = 0;
    /**
     * Column counts tried in order, paired by index with stretchModes, which must therefore be at
     * least as long; the last count is the fallback when none fits.
     */
    private int[] desiredColumnCounts = {1};
    private int[] stretchModes = {0};

    /**
     * Results of onMeasure that onLayout reads: horizontalOffset is the gap before the first
     * column and columnSpacing the gap between columns.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private float columnSpacing = 0;
    private float horizontalOffset = 0;
    private int rowCount = 0;

    private int minColumnSpacing = UiUtils.dip2px(getContext(), 10f);
    private int rowSpacing = UiUtils.dip2px(getContext(), 10f);

    public AdGroupView(Context context) {
        this(context, null);
    }

    public AdGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAcceptableMinColumnWidth(int w) {
        if (acceptableMinColumnWidth != w) {
            acceptableMinColumnWidth = w;
            requestLayout();
        }
    }

    public final void setDesiredColumnWidth(int w) {
        if (desiredColumnWidth != w) {
            desiredColumnWidth = w;
            requestLayout();
        }
    }

    /**
     * Arrays are compared by reference, so changing an array already set and passing it again does
     * not request a new layout.
     */
    public final void setDesiredColumnCount(int[] counts) {
        if (desiredColumnCounts != counts) {
            desiredColumnCounts = counts;
            requestLayout();
        }
    }

    public final void setStretchMode(int[] mode) {
        if (stretchModes != mode) {
            stretchModes = mode;
            requestLayout();
        }
    }

    public final void setMinColumnSpacing(int space) {
        if (minColumnSpacing != space) {
            minColumnSpacing = space;
            requestLayout();
        }
    }

    public final void setRowSpacing(int space) {
        if (rowSpacing != space) {
            rowSpacing = space;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST: {
                boolean found = false;
                // Each entry is tried at the desired width, then at the acceptable minimum width;
                // the first entry that fits ends the search, so earlier counts take priority.
                for (int i = 0; i < desiredColumnCounts.length; i += 1) {
                    found = fitColumns(desiredColumnWidth, desiredColumnCounts[i], stretchModes[i],
                            width, paddingWidth);

                    if (!found && acceptableMinColumnWidth > 0) {
                        found = fitColumns(acceptableMinColumnWidth, desiredColumnCounts[i],
                                stretchModes[i], width, paddingWidth);
                    }

                    if (found) {
                        break;
                    }
                }

                // When nothing fits, the last count is forced with minimum spacing and the columns
                // shrink to share the width: a width of 400 with no padding, two columns and
                // spacing 10 gives floor(390 / 2) = 195.
                if (!found) {
                    columnCount = desiredColumnCounts[desiredColumnCounts.length - 1];
                    horizontalOffset = 0;
                    columnSpacing = minColumnSpacing;
                    columnWidth = (int) Math.floor(
                            (width - columnSpacing * (columnCount - 1) - paddingWidth) / columnCount);
                }
            }
            break;
            // With an unspecified width, the first count is used at the desired column width, and
            // the view claims only the width those columns and their gaps need.
            default: {
                columnCount = desiredColumnCounts[0];
                horizontalOffset = 0;
                columnSpacing = minColumnSpacing;
                columnWidth = desiredColumnWidth;
                width = (int) Math.ceil(columnWidth * columnCount + columnSpacing * (columnCount - 1));
            }
            break;
        }

        for (int i = 0; i < getChildCount(); i += 1) {
            View child = getChildAt(i);
            // Each child gets exactly the column width and whatever height it asks for.
            measureChild(child, MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // Rounded up, so a part-filled last row adds its height. The height is sized from the
        // first child, and no children give no rows.
        rowCount = (getChildCount() + columnCount - 1) / columnCount;

        // Row spacing also sits above the first row and below the last, hence rowCount + 1 gaps.
        setMeasuredDimension(width, (int) Math.ceil(
                (rowCount == 0 ? 0 : getChildAt(0).getMeasuredHeight()) * rowCount + rowSpacing * (rowCount + 1) + paddingHeight));
    }

    /**
     * A count fits only if its columns, the minimum gaps between them and the padding add up to
     * strictly less than the width.
     */
    private boolean fitColumns(int desiredColumnWidth, int desiredColumnCount, int stretchMode, int width, int paddingWidth) {
        boolean found = (desiredColumnWidth * desiredColumnCount + minColumnSpacing * (desiredColumnCount - 1) + paddingWidth) < width;
        if (found) {
            this.columnCount = desiredColumnCount;
            // Mode 2 stretches the columns; any other mode keeps the column width and spreads the spare width as spacing.
            if (stretchMode == 2) {
                horizontalOffset = 0;
                columnSpacing = minColumnSpacing;
                columnWidth = (int) Math.floor(
                        (width - columnSpacing * (this.columnCount - 1) - paddingWidth) / this.columnCount);
            } else {
                this.columnWidth = desiredColumnWidth;
                // Spare width is split over count + 1 gaps so the outer margins match the inner
                // ones: a width of 1000 with no padding and four columns of 200 gives floor(200 /
                // 5) = 40, so the children start at 40, 280, 520 and 760.
                float spacing = (float) Math.floor((width - this.columnWidth * this.columnCount - paddingWidth) / (desiredColumnCount + 1));
                if (spacing < minColumnSpacing) {
                    horizontalOffset = 0;
                    // When the even margins would be narrower than the minimum spacing, the outer
                    // margins are dropped and the spare width goes only between the columns. A single
                    // column has no such gap, so the divisor is at least 1.
                    columnSpacing = (float) Math.floor((width - this.columnWidth * this.columnCount - paddingWidth) / Math.max(1, this.columnCount - 1));
                } else {
                    horizontalOffset = columnSpacing = spacing;
                }
            }
        }
        return found;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Placement starts inside the padding, after the left offset, and one row spacing below
        // the top padding.
        int l = Math.round(getPaddingLeft() + horizontalOffset);
        int t = Math.round(getPaddingTop() + rowSpacing);
        int cur_l = l;
        int cur_t = t;
        int cur_col = 0;

        for (int i = 0; i < getChildCount(); i += 1) {
            View child = getChildAt(i);
            child.layout(cur_l, cur_t, cur_l + child.getMeasuredWidth(),
                    cur_t + child.getMeasuredHeight());
            // Each child moves the next left edge by its own width plus the spacing; after
            // columnCount children the row wraps and steps down by the height of that row's last
            // child.
            cur_l += child.getMeasuredWidth() + columnSpacing;
            cur_col += 1;

            if (cur_col == columnCount) {
                cur_t += child.getMeasuredHeight() + rowSpacing;
                cur_l = l;
                cur_col = 0;
            }
        }
    }

}
