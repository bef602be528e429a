/*
 * Abstract clickable view whose visible content comes from the subclass through createView. Both
 * the drop-down list and the popup window that hosts it are created lazily and then reused.
 * showPopup opens the popup below this view at getShowOffset and animates the list against this
 * view's screen rectangle. Closing goes through dismissPopup, which hands the index and a runnable
 * to a SpinnerDismissRunnable that the popup runs as it dismisses.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evlerio.R;
import com.evlerio.common.ViewCapture;

public abstract class SpinnerView extends FrameLayout {
  OnDropDownDismissListener dismissListener = null;
  OnActivedItemChangedListener activedItemListener = null;

  private SpinnerPopupWindow popupWindow;
  DropDownListView dropDownList;

  /**
   * Called from the base constructor, so fields that a subclass initialises itself are not yet set
   * when it runs.
   */
  public abstract View createView(Context context);

  public SpinnerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOnClickListener(new SpinnerClickListener(this));

    addView(createView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  public void setActivedDropItem(int index) {
    selectItem(index, true);
  }

  /**
   * The active item always changes; with animation true the popup is also closed, which only has
   * an effect if it is showing.
   */
  public void selectItem(int index, boolean animation) {
    ensureDropDownList();
    dropDownList.setActivedDropItem(index);
    if (animation) {
      dismissPopup(dropDownList.getActivedDropItemText(), index, null);
    }
  }

  public int getDropItemCount() {
    // 0 until the first call that creates the list, since the list is lazy.
    return dropDownList == null ? 0 : dropDownList.getDropItemCount();
  }

  public void addDropItem(String itemText, Drawable picture) {
    ensureDropDownList();
    dropDownList.addItem(itemText, picture);
  }

  public void setActivedItemChangedListener(OnActivedItemChangedListener listener) {
    activedItemListener = listener;
  }

  public void setDropDownViewDissmissListener(OnDropDownDismissListener listener) {
    dismissListener = listener;
  }

  /**
   * Acts only while the popup is showing; otherwise the runnable is never run.
   */
  protected void dismissPopup(String text, int index, Runnable dismissRunnable) {
    SpinnerPopupWindow popupWindow = getPopupWindow();
    if (popupWindow.isShowing()) {
      popupWindow.dismissAndRun(new SpinnerDismissRunnable(this, dismissRunnable, index));
    }
  }

  protected void showPopup() {
    ensureDropDownList();

    PopupWindow popupWindow = getPopupWindow();
    if (!popupWindow.isShowing()) {
      Point offset = getShowOffset();
      popupWindow.showAsDropDown(this, offset.x, offset.y);
      // This view's screen rectangle is passed as the only anchor for the list's show animation.
      dropDownList.showWithAnchors(new Rect[] {ViewCapture.getScreenRect(this)}, true, 200);
    }
  }

  private void ensureDropDownList() {
    if (dropDownList == null) {
      dropDownList = createDropDownList();
      dropDownList.setOnItemClickListener(new DropItemClickListener(this));
    }
  }

  protected DropDownListView createDropDownList() {
    DropDownListView view = new DropDownListView(getContext());
    view.setContentMargins(0, 2, 0, 0);
    view.setUpArrow(R.drawable.general__spinner_view__arrow);
    return view;
  }

  protected Point getShowOffset() {
    return new Point(0, 0);
  }

  /**
   * The content view is fixed when the popup is first built, so the list's layout params at that
   * moment decide how it is wrapped.
   */
  private SpinnerPopupWindow getPopupWindow() {
    if (popupWindow == null) {
      popupWindow =
          new SpinnerPopupWindow(this, getPopWindowContentView(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }
    return popupWindow;
  }

  private View getPopWindowContentView() {
    ensureDropDownList();

    // When the list already carries layout params, it is wrapped in a FrameLayout so that they
    // apply; when it has none, it becomes the popup content directly.
    LayoutParams listParams = (LayoutParams) dropDownList.getLayoutParams();

    if (listParams == null) {
      return dropDownList;
    } else {
      FrameLayout ret = new FrameLayout(getContext());
      ret.addView(dropDownList, listParams);
      return ret;
    }
  }
}
