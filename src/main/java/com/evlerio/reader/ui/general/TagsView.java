/*
 * Arranges a list of tag strings as wrapping rows of clickable TagView chips inside a view of
 * exact width. A measure pass with an exact width builds the rows: layoutTags calls buildTags,
 * which puts each tag into a row through findOrCreateLine, then applyExtraPadding stretches the
 * full rows and addTagViews attaches the chips. onLayout then places each chip at the position
 * stored during that build, and measureHeight sums the shown rows. laidOut and lastWidth keep the
 * built rows until the tags, maxLine or the width change.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TagsView extends FrameLayout {

    /**
     * Tag texts, each cast to CharSequence during the build; null or empty leaves nothing to
     * build.
     */
    private List tags;
    /**
     * TagLine2 rows in top-to-bottom order; null after setTags until the next successful build.
     */
    private List tagLines;
    private int maxLine = Integer.MAX_VALUE;
    /**
     * True while tagLines matches the current tags, width and maxLine; setTags, setShowMaxLine and
     * a width change clear it.
     */
    private boolean laidOut = false;
    private float tagTextSize = 20.0f;
    private int tagTextColor = 0xff000000;
    private Drawable[] tagDrawables;
    private int lastWidth = 0;
    private int tagTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;

    public final int lineSpacing;
    public final int tagSpacing;
    public final int paddingHorizontal;
    public final int paddingVertical;

    /**
     * Clearing laidOut, the rows and the children makes the next measure pass rebuild every row,
     * even when the width has not changed.
     */
    public void setTags(List tags) {
        this.tags = tags;
        this.laidOut = false;
        this.tagLines = null;

        removeAllViews();
    }

    /**
     * Only buildTags reads the color and the backgrounds, so a change reaches tags at the next
     * rebuild, not chips already shown.
     */
    public void setTagViewTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagViewBackground(Drawable... drawables) {
        tagDrawables = drawables;
    }

    /**
     * Rows past the limit are still built, but addTagViews does not attach them and measureHeight
     * does not count them.
     */
    public void setShowMaxLine(int maxLine) {
        this.maxLine = maxLine;
        this.laidOut = false;
        requestLayout();
    }

    TagClickListener2 tagClickListener;

    public void setOnTagClickLinster(TagClickListener2 tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Spacing and padding are converted from dp once, here, and stay fixed for the life of the
        // view.
        lineSpacing = DimenUtils.dpToPx(context, 10.0f);
        tagSpacing = DimenUtils.dpToPx(context, 10.0f);

        paddingVertical = DimenUtils.dpToPx(context, 15.0f);
        paddingHorizontal = DimenUtils.dpToPx(context, 30.0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at the positions computed while building the lines.
        for (int i = 0; i < getChildCount(); i++) {
            // The cast needs every child to be a TagView; addTagViews has already removed the
            // measuring helper.
            TagView child = (TagView) getChildAt(i);
            child.layout(
                    child.getReckonLeft(),
                    child.getReckonTop(),
                    child.getReckonLeft() + child.getMeasuredWidth(),
                    child.getReckonTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows wrap only against an exact width; any other width mode measures like a plain
        // FrameLayout and builds nothing.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A width change invalidates the computed lines.
        if (lastWidth != width) {
            lastWidth = width;
            laidOut = false;
        }

        if (!laidOut) {
            layoutTags(width, height);
            laidOut = true;

            // The parent's height spec is replaced by the exact total from measureHeight.
            super.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(measureHeight(), MeasureSpec.EXACTLY));
        } else {
            // Reuses the built rows, again fixing the height to measureHeight.
            super.onMeasure(widthMeasureSpec,
                    laidOut ?
                            MeasureSpec.makeMeasureSpec(measureHeight(), MeasureSpec.EXACTLY) :
                            heightMeasureSpec);
        }
    }

    /**
     * Backgrounds cycle through the given drawables by index. For example, with 3 drawables, tag 4
     * gets drawable 1. Each tag gets its own mutated copy, so state changes on one tag do not reach
     * others that use the same drawable.
     */
    protected Drawable getTagBackground(int index) {
        if (tagDrawables == null || tagDrawables.length == 0) {
            return new ColorDrawable(0);
        }
        return tagDrawables[index % tagDrawables.length].getConstantState().newDrawable().mutate();
    }

    private boolean layoutTags(int containerWidth, int containerHeight) {
        // Returning early leaves tagLines as it was, which is null after setTags, so measureHeight
        // then counts only the padding.
        if (this.tags == null || this.tags.isEmpty() || containerWidth <= 0) {
            return false;
        }

        tagLines = new LinkedList();
        buildTags(containerWidth, containerHeight);
        return true;
    }

    private int measureHeight() {
        int height = getPaddingTop() + getPaddingBottom();
        if (tagLines != null && tagLines.size() > 0) {
            for (int i = 0; i < tagLines.size() && i < maxLine; i++) {
                height += ((TagLine2) tagLines.get(i)).height;
            }

            // For example, 3 rows of 40 px with maxLine 2 and lineSpacing 20 give 80 + 2 * 20 =
            // 120 plus padding; one spacing is counted per shown row, and at least one even when
            // maxLine is 0.
            height += Math.max(1, Math.min(tagLines.size(), maxLine)) * lineSpacing;
        }
        return height;
    }

    private void addTagViews() {
        removeAllViews();

        for (int i = 0; i < tagLines.size(); i++) {
            if (i >= maxLine) {
                break;
            }

            TagLine2 tagLine = (TagLine2) tagLines.get(i);
            for (TagView child : (List<TagView>) tagLine.views) {
                addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void buildTags(int containerWidth, int containerHeight) {
        // A helper view used only to measure each tag before it is placed.
        TagView tagMeasure = new TagView(getContext());
        tagMeasure.setTextSize(tagTextSizeUnit, tagTextSize);
        tagMeasure.setTextColor(tagTextColor);
        tagMeasure.setSingleLine(true);
        // Half of each padding goes on each side, so paddingHorizontal is the total horizontal
        // padding of one chip.
        tagMeasure.setPadding(paddingHorizontal >> 1, paddingVertical >> 1, paddingHorizontal >> 1, paddingVertical >> 1);
        tagMeasure.setText(" ");

        removeAllViews();
        // The helper is a child only during the build; addTagViews removes it again.
        addView(tagMeasure);

        // Measured once; the height from this measurement becomes every row's height and spaces
        // the row tops.
        tagMeasure.measure(
                MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));

        for (int i = 0; i < tags.size(); i++) {
            tagMeasure.setText((CharSequence) tags.get(i));
            TagLine2 tagLine = findOrCreateLine(tagMeasure.getReckonWidth(), containerWidth, tagMeasure.getMeasuredHeight());
            // A skipped tag still uses up its index, so the backgrounds of later tags keep cycling
            // by their position in the list.
            if (tagLine == null) {
                continue;
            }

            TagView view = new TagView(getContext());

            view.setTextSize(tagTextSizeUnit, tagTextSize);
            view.setTextColor(tagTextColor);
            view.setText((CharSequence) tags.get(i));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setBackgroundDrawable(getTagBackground(i));
            view.setReckonTop(tagLine.top);
            // usedWidth is an absolute x that already includes the left padding, so each later tag
            // starts one tagSpacing after the previous chip's right edge.
            view.setReckonLeft(tagLine.views.size() == 0 ?
                    getPaddingLeft() :
                    tagLine.usedWidth + tagSpacing);
            view.setPadding(paddingHorizontal >> 1, paddingVertical >> 1, paddingHorizontal >> 1, paddingVertical >> 1);

            view.setOnClickListener(new TagClickHandler(this));


            tagLine.height = tagMeasure.getMeasuredHeight();
            tagLine.usedWidth = view.getReckonLeft() + tagMeasure.getReckonWidth();
            tagLine.views.add(tagLine.views.size(), view);
        }

        applyExtraPadding();
        addTagViews();
    }

    private TagLine2 findOrCreateLine(int tagWidth, int containerWidth, int tagHeight) {
        // From here on, containerWidth is the inner width between the left and right padding.
        containerWidth -= getPaddingLeft();
        containerWidth -= getPaddingRight();

        // A tag wider than the whole line is not shown.
        if (tagWidth > containerWidth) {
            return null;
        }

        for (Iterator i = tagLines.iterator(); i.hasNext(); ) {
            TagLine2 line = (TagLine2) i.next();
            // First fit: rows are scanned from the top, so a short tag can land in an earlier row
            // than the tag before it. For example, with an inner width of 300, a row using 200
            // past the left padding, spacing 20 and a 70 px tag, 200 + 20 + 70 = 290 fits, while a
            // 90 px tag starts a new row.
            if (line.usedWidth - getPaddingLeft() + tagSpacing + tagWidth <= containerWidth) {
                return line;
            }
        }

        TagLine2 line = new TagLine2(this);
        line.width = containerWidth;
        line.usedWidth = 0;
        line.views = new LinkedList();
        // Row tops step down by one tag height plus lineSpacing from the top padding.
        line.top = getPaddingTop() + Math.round(tagLines.size() * (lineSpacing + tagHeight));

        tagLines.add(tagLines.size(), line);
        return line;
    }

    // Spreads the remaining width of every line except the last one over its tags.
    private void applyExtraPadding() {
        // The last row keeps its natural left-aligned spacing.
        for (int i = 0; i < tagLines.size() - 1; i++) {
            TagLine2 line = (TagLine2) tagLines.get(i);
            int count = line.views.size();
            int leftWidth = line.width - (line.usedWidth - getPaddingLeft());
            if (count <= 0 || leftWidth < 0) {
                continue;
            }

            // For example, 30 px left in a row of 3 tags gives 10 px extra per tag: each side gets
            // 5 px more padding, and tags shift right by 0, 10 and 20 px to make room for the
            // wider tags before them, so the row ends about flush with the inner right edge.
            float extraHorizontPadding = leftWidth * 1.0f / count;
            for (int j = 0; j < count; j++) {
                TagView view = (TagView) line.views.get(j);
                view.setPadding(Math.round(paddingHorizontal / 2 + extraHorizontPadding / 2.0f),
                        paddingVertical / 2,
                        Math.round(paddingHorizontal / 2 + extraHorizontPadding / 2.0f),
                        paddingVertical / 2);

                view.setReckonLeft(view.getReckonLeft() + Math.round(j * extraHorizontPadding));
            }
        }
    }
}
