/*
 * Scatters keywords as TagViews of random colour and size over horizontal lines that fill the
 * view. onMeasure calls refresh whenever the measured size changes. refresh builds lines from that
 * size, takes keywords in random order and places each on the line with the most room, lifts the
 * filled lines, nudges tags right at random, and then replaces all children. A click reports the
 * keyword and its index in the keyword list. The tag size fields are static, so every instance
 * shares them and each constructor resets them.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evlerio.common.ViewCapture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TagCloud extends FrameLayout {
  /**
   * Static, so constructing any TagCloud overwrites these values for every instance.
   */
  public static int tagHeight;
  public static int defaultSpacing;
  public static int tagSpacing;
  public OnTagCloudListener onTagCloudListener;
  private int lastWidth;
  private int lastHeight;
  /**
   * Upper limit on tags shown; it stays 0 until setKeyword or setShowMaxCount gives it a value.
   */
  private int showMaxCount;
  private boolean showMaxCountSet;
  private List keywords;
  private List lines;
  private Random random = new Random();
  private List textColors = new ArrayList();
  private List shadowColors = new ArrayList();

  public TagCloud(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A fixed 50 px, unlike the spacing, which is converted from dp.
    tagHeight = Math.round(50.0F);
    defaultSpacing = tagSpacing = ViewCapture.dipToPx(context, 10.0F);
    // canLayout needs both colour lists filled: two text colours, each with no shadow (0).
    for (int color : new int[] {Color.DKGRAY, 0xFFED6C00}) {
      textColors.add(Integer.valueOf(color));
      shadowColors.add(Integer.valueOf(0));
    }
  }

  public void setKeyword(List keywords) {
    this.keywords = keywords;
    // A nonzero limit from setShowMaxCount stays; otherwise showMaxCount follows the latest list.
    if ((this.keywords != null) && (!this.keywords.isEmpty()))
      this.showMaxCount = (this.showMaxCount == 0 || !this.showMaxCountSet ? this.keywords.size() : this.showMaxCount);
  }

  public void setShowMaxCount(int showMaxCount) {
    // The flag is never cleared, so later keyword lists keep this limit unless it is 0.
    this.showMaxCount = showMaxCount;
    this.showMaxCountSet = true;
  }

  public void setTagCloudListener(OnTagCloudListener listener) {
    this.onTagCloudListener = listener;
  }

  /**
   * Does nothing until both a size and keywords exist; setKeyword alone does not trigger a layout.
   */
  public void refresh() {
    if (!canLayout()) return;

    createLines();
    layoutTags();
    addTagViews();
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int newWidth = getMeasuredWidth();
    int newHeight = getMeasuredHeight();
    // Refreshes only on a size change, so repeated measures at the same size do not reshuffle the
    // tags.
    if ((this.lastWidth != newWidth) || (this.lastHeight != newHeight)) {
      this.lastWidth = newWidth;
      this.lastHeight = newHeight;
      refresh();
    }
  }

  private void layoutTags() {
    // The picks are removed from a copy, so the keyword list stays intact; each keyword is tried
    // at most once, and tags that fit nowhere are not counted toward showMaxCount.
    List shuffledList = new LinkedList(this.keywords);
    // A separately seeded Random sets the pick order; the field random drives colours, sizes and
    // shifts.
    Random random = new Random(System.currentTimeMillis());

    int showedCount = 0;
    for (int i = 0; i < this.keywords.size() && showedCount < this.keywords.size()
          && showedCount < this.showMaxCount && !lines.isEmpty(); i++) {
      TagView tagView = createTagView((String) shuffledList.remove(random.nextInt(shuffledList.size())));
      int tagWidth = tagView.getReckonWidth();
      TagLine line = (TagLine) lines.get(getWidestLineIndex());
      // If even the roomiest line is too short, the keyword is dropped: 40 px left and a 60 px tag
      // skips it.
      if (line.getRemainingWidth() < tagWidth) continue;

      tagView.setReckonLeft(line.usedWidth);
      // With 0 used, a 100 px tag and spacing 10, the next tag on this line starts at 110.
      line.usedWidth += tagWidth + tagSpacing;
      line.views.add(tagView);
      tagView.setOnClickListener(
          new OnClickListener() {
            public void onClick(View view) {
              if (onTagCloudListener != null) {
                // The index comes from a case-insensitive search, so duplicate keywords report the
                // first match.
                String keyword = (String) ((TagView) view).getText();
                int keywordIndex = indexOfKeyword(keyword);
                onTagCloudListener.onTagCloudClicked(keyword, keywordIndex);
              }
            }
          });
      ++showedCount;
    }
    balanceLines();
    shiftTags();
  }

  /**
   * Finds the last empty line and moves every non-empty line up by half that line's top; an empty
   * line at top 300 lifts the others by 150.
   */
  private void balanceLines() {
    TagLine tagLine = null;
    for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
      TagLine line = (TagLine) iterator.next();
      if (line.views.size() != 0) continue;
      tagLine = line;
    }

    if (tagLine == null) return;

    int margin = tagLine.top / 2;
    for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
      TagLine line = (TagLine) iterator.next();
      if (line.views.size() == 0) {
        continue;
      }
      line.top -= margin;
    }
  }

  private void shiftTags() {
    for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
      TagLine line = (TagLine) iterator.next();
      int size = line.views.size();
      int availableWidth = line.getRemainingWidth();
      // Lines with no tags or with 2 px or less to spare are left alone.
      if (size <= 0 || availableWidth <= 2) {
        continue;
      }
      if (random.nextBoolean()) {
        // Half the time part of the spare is held back: with 100 px spare, between 51 and 100 px
        // are then used.
        availableWidth -= random.nextInt(availableWidth >> 1);
      }
      // Each round pushes the tag at a random index and all tags after it right by at least 1 px,
      // which keeps their order and gaps, so the total shift never exceeds the spare; a single tag
      // may also stop early at random.
      while (availableWidth > 0) {
        int index = random.nextInt(size);
        int move = Math.max(1, random.nextInt(availableWidth));
        availableWidth -= move;
        for (int i = index; i < size; i++) {
          TagView view = (TagView) line.views.get(i);
          view.setReckonLeft(view.getReckonLeft() + move);
        }
        if (random.nextBoolean() && line.views.size() == 1) break;
      }
    }
  }

  private int getWidestLineIndex() {
    int maxWidth = 0;
    int maxIndex = 0;
    for (int i = 0; i < lines.size(); i++) {
      TagLine line = (TagLine) lines.get(i);

      // Uses >=, so a tie goes to the later line.
      if (line.getRemainingWidth() >= maxWidth) {
        maxWidth = line.getRemainingWidth();
        maxIndex = i;
      }
    }
    return maxIndex;
  }

  private void addTagViews() {
    removeAllViews();
    for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
      TagLine line = (TagLine) iterator.next();
      for (Iterator iterator1 = line.views.iterator(); iterator1.hasNext();) {
        TagView view = (TagView) iterator1.next();
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                tagHeight + tagSpacing);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // FrameLayout adds its padding to these margins, so positions are relative to the padded
        // content area.
        params.leftMargin = line.left + view.getReckonLeft();
        params.topMargin = line.top;
        addView(view, params);
      }
    }
  }

  private TagView createTagView(String title) {
    TagView view = new TagView(getContext());
    // One index picks both the text colour and its paired shadow, so the pairs stay matched.
    int index = random.nextInt(textColors.size());
    view.setTextColor(((Integer) textColors.get(index)).intValue());
    // Text size is between 15 and 25 inclusive, and the same number is used as the left and right
    // padding in pixels.
    int textSize = 15 + random.nextInt(11);
    view.setTextSize(textSize);
    view.setText(title);
    view.setGravity(Gravity.TOP);
    view.setSingleLine(true);
    view.setPadding(textSize, 0, textSize, 0);
    // A shadow is added only when the paired shadow value is positive.
    if (((Integer) shadowColors.get(index)).intValue() > 0) {
      float radius = Math.min(textSize, 0.4F * tagHeight);
      view.setShadowLayer(radius, 0.0F, radius / 2.0F,
          ((Integer) shadowColors.get(index)).intValue());
    }
    return view;
  }

  private void createLines() {
    lines = new ArrayList();
    int heightSpace = lastHeight - getPaddingTop() - getPaddingBottom(); 
    int y = 0;
    // Adds as many full line steps as fit: height 200, tag height 50 and spacing 10 give lines at
    // 0, 60 and 120, leave y at 180, and shift them all down by 10.
    for (; y + tagHeight + tagSpacing <= heightSpace; y += tagHeight + tagSpacing) {
      TagLine line = new TagLine(this);
      line.left = 0;
      line.top = y;
      line.width = lastWidth - getPaddingLeft() - getPaddingRight();
      line.usedWidth = 0;
      line.views = new ArrayList();
      lines.add(line);
    }
    int topShift = (heightSpace - y) >> 1;
    if (topShift > 0) {
      for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
        TagLine line = (TagLine) iterator.next();
        line.top += topShift;
      }
    }
  }

  private boolean canLayout() {
    // Both colour lists must be non-empty because createTagView draws a random index from them.
    return lastHeight != 0 && lastWidth != 0 && keywords != null && !keywords.isEmpty()
        && textColors != null && !textColors.isEmpty() && shadowColors != null
        && !shadowColors.isEmpty();
  }

  /**
   * Returns -1 for empty text, no keywords or no match; otherwise the first index matched ignoring
   * case.
   */
  final int indexOfKeyword(String text) {
    int notFound = -1;

    if (TextUtils.isEmpty(text) || (keywords == null) || (keywords.size() <= 0)) {
      return notFound;
    }

    int count = keywords.size();
    for (int i = 0; i < count; i++) {
      String item = (String) keywords.get(i);
      if (item.equalsIgnoreCase(text)) {
        return i;
      }
    }

    return notFound;
  }
}
