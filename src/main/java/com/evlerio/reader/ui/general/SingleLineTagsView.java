/*
 * Shows a list of tag strings as TagView children on one row, ending the row at the tag that
 * reaches its end, and sizes its own height to that row. Tags are built inside onMeasure, only
 * when the width is EXACTLY and only once after each setTags. onLayout then places the children at
 * the positions stored on them during that build. A click reports the tag's index in the list to
 * the listener.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public class SingleLineTagsView extends FrameLayout {
  private float textSize = 20.0f;
  private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
  private int textColor = 0xff000000;
  /**
   * Used both as the gap between tags and, split in half, as each tag's left and right padding.
   */
  private int tagSpacing;

  private int tagVerticalPadding;
  private int tagBackgroundRes = 0; // 0 means no background

  /**
   * True once layoutTags has built the children; setTags clears it so the next exact-width measure
   * rebuilds them.
   */
  private boolean sizeComputed = false;
  private LineLayoutState lineState;

  /**
   * Raw list; each element is cast to CharSequence when its view is built.
   */
  List tags = new LinkedList();
  OnTagClickListener tagClickListener;

  public SingleLineTagsView(Context context) {
    this(context, null);
  }

  public SingleLineTagsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Children are dropped at once and rebuilt on the next exact-width measure; this method does not
   * request a layout itself.
   */
  public void setTags(List tags) {
    this.tags = tags;
    sizeComputed = false;
    removeAllViews();
  }

  /**
   * Read only when tag views are created, so views that already exist keep their old colour.
   */
  public void setTagViewTextColor(int color) {
    this.textColor = color;
  }

  public void setOnTagClickListener(OnTagClickListener listener) {
    this.tagClickListener = listener;
  }

  public void setTagViewBackground(int background) {
    this.tagBackgroundRes = background;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With a width that is not exact, the view measures as a plain FrameLayout and builds no tags.
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    if (!this.sizeComputed) {
      this.sizeComputed =
          layoutTags(
              MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    // After a successful build the height becomes exactly padding plus row height; otherwise the
    // parent's height spec is passed through unchanged.
    super.onMeasure(
        widthMeasureSpec,
        this.sizeComputed
            ? MeasureSpec.makeMeasureSpec(computeContentHeight(), MeasureSpec.EXACTLY)
            : heightMeasureSpec);
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      // Every child is cast to TagView and placed at its stored left and top; the given l, t, r, b
      // are not used.
      TagView tagView = ((TagView) getChildAt(i));
      tagView.layout(
          tagView.getReckonLeft(),
          tagView.getReckonTop(),
          tagView.getReckonLeft() + tagView.getMeasuredWidth(),
          tagView.getReckonTop() + tagView.getMeasuredHeight());
    }
  }

  private int computeContentHeight() {
    int y = getPaddingTop() + getPaddingBottom();
    if (lineState != null) {
      y += lineState.height;
    }
    return y;
  }

  private boolean layoutTags(int availableWidth, int availableHeight) {
    // Returning false leaves sizeComputed false, so a later measure tries again once tags or a
    // width exist.
    if (tags == null || tags.isEmpty() || availableWidth <= 0) {
      return false;
    }

    removeAllViews();

    lineState = new LineLayoutState(this);
    lineState.left = 0;
    lineState.top = getPaddingTop();
    lineState.views = new LinkedList();
    // Row width excludes padding, while left is counted from the left padding edge.
    lineState.width = availableWidth - getPaddingLeft() - getPaddingRight();

    TagView tagView;
    for (int i = 0; i < tags.size(); i++) {
      tagView = createTagView();
      // The list index is stored as the view tag so the click handler can report it.
      tagView.setTag(i);
      tagView.setText((CharSequence) tags.get(i));
      tagView.setReckonTop(lineState.top);
      tagView.setReckonLeft(getPaddingLeft() + lineState.left);

      if (tagBackgroundRes != 0) {
        tagView.setBackgroundResource(tagBackgroundRes);
      }

      tagView.setOnClickListener(
          new OnClickListener() {
            public void onClick(View v) {
              int tagIndex = (Integer) v.getTag();
              if (tagClickListener != null) {
                tagClickListener.onTagClicked(tagIndex);
              }
            }
          });

      // Measured at most the remaining row width, so a long single-line tag is cut with an
      // ellipsis.
      tagView.measure(
          MeasureSpec.makeMeasureSpec(lineState.width - lineState.left, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      addView(tagView, new LayoutParams(tagView.getMeasuredWidth(), tagView.getMeasuredHeight()));

      // A tag that fills the row, counting spacing, ends it: width 300, left 250, spacing 10 and a
      // 45 px tag give 305, so that tag is kept and the loop stops. When no tag is on the row yet,
      // the tag is placed and the loop goes on.
      if (lineState.left + tagView.getMeasuredWidth() >= lineState.width
          || lineState.left + tagView.getMeasuredWidth() + tagSpacing >= lineState.width) {
        if (lineState.views.size() > 0) {
          lineState.height = Math.max(lineState.height, tagView.getMeasuredHeight());
          lineState.views.add(tagView);
          break;
        }
      }

      lineState.height = Math.max(lineState.height, tagView.getMeasuredHeight());
      lineState.views.add(tagView);

      // The next tag starts after this tag's width plus the spacing.
      lineState.left = lineState.left + tagSpacing + tagView.getMeasuredWidth();
    }

    return true;
  }

  private TagView createTagView() {
    TagView tagView = new TagView(getContext());

    tagView.setTextSize(textSizeUnit, textSize);
    tagView.setTextColor(textColor);
    tagView.setSingleLine(true);
    tagView.setGravity(Gravity.CENTER);
    tagView.setEllipsize(TextUtils.TruncateAt.END);
    // Half the spacing goes on each side and half the vertical padding on top and bottom: a
    // spacing of 10 gives 5 px on each side.
    tagView.setPadding(
        tagSpacing >> 1, tagVerticalPadding >> 1, tagSpacing >> 1, tagVerticalPadding >> 1);

    return tagView;
  }
}
