/*
 * Abstract bookshelf grid cell that stacks a subclass-supplied center view, a name row and a
 * one-line schedule label, and takes part in drag and drop through DragCell. Beyond normal layout,
 * onDraw paints a fence drawable centered on the center view. Its width and height are animated
 * frame by frame when activate and deactivate switch between the default and scaled fence sizes.
 * draw then lays a state-tracking transparent drawable over the fence area. On top of that it
 * draws, in edit mode, a count badge or a checkbox, and in normal mode a badge with the latest
 * chapter count. Subclasses supply the center view, say whether it is badged, and react to
 * download and cloud item changes.
 */
package com.evlerio.reader.ui.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.R;
import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.util.ViewCapture;
import com.evlerio.reader.common.bitmap.BitmapPool;
import com.evlerio.reader.domain.downloadcenter.DownloadCenterTask;
import com.evlerio.reader.domain.micloud.CloudItem;
import com.evlerio.reader.ui.general.CartBadgeDrawable;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.general.drag.DragCell;
import com.evlerio.reader.ui.general.drag.DragItemStatus;
import com.evlerio.reader.ui.general.expandable.ViewMode;

public abstract class BookshelfItemView extends LinearLayout implements DragCell {
    
	/**
	 * Ten dip in pixels, used as the center view's margin on every side and as the text inset;
	 * onMeasure adds it twice to the fixed width.
	 */
	private final int globalPadding;
    
    /**
     * Padding of the cover shadow drawable; text, badges and fence sizes are inset by it so they
     * line up with the visible cover rather than its shadow.
     */
    private final Rect shadowRect;
    
    private DkLabelView nameView;
    private ImageView iconView;
    private DkLabelView scheduleView;
    /**
     * Drawn by hand in draw and never added as a child: it shows the selection count for badged
     * cells in edit mode, otherwise the latest chapter count.
     */
    private CartBadgeDrawable countBadge;
    
    /**
     * Receives the view's drawable state in drawableStateChanged and is drawn over the fence area
     * after the children.
     */
    private Drawable transparentDrawable;
    private Drawable fenceDrawable;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    
    /**
     * When true, draw overlays the fence area, and onDraw resets the fence to the default size
     * whenever no fence animation is running and the cell is not active.
     */
    private boolean showCenterViewFence;
    
    private int latestChapterCount;
    private int selectedCountInEditMode;
    
    private DragItemStatus itemStatus = DragItemStatus.Normal;
    private ViewMode viewMode = ViewMode.Normal;
    
    /**
     * Current fence size in pixels, written by onDraw from the running animations or the default
     * size and kept between frames, so the last animated size persists.
     */
    private int fenceWidth;
    private int fenceHeight;
    private TranslateAnimation fenceWidthAnimation = null;
    private TranslateAnimation fenceHeightAnimation = null;
    /**
     * Never attached to the view; getAnimateCheckScale samples it during draw and starts it on the
     * first frame that sees it.
     */
    AlphaAnimation checkAnimation = null;
    /**
     * Scratch object refilled by every animation sample, shared by both fence animations and the
     * check animation.
     */
    private Transformation transformation = new Transformation();
    private Rect fenceRect = new Rect(0, 0, 0, 0);
    /**
     * Set by the attach callbacks or markAttached; isAttached also treats having a parent as
     * attached.
     */
    private boolean attached = false;
    
    /**
     * Schedule text for unread items; setItemSchedule shows the name icon only when the schedule
     * equals it.
     */
    private final String unreadScheduleText;
    
    public BookshelfItemView(Context context) {
        this(context, null);
    }
    
    public BookshelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clipping is turned off so children may draw past their bounds, and setWillNotDraw(false)
        // is needed for this LinearLayout's onDraw, which paints the fence, to be called.
        this.setClipChildren(false);
        this.setWillNotDraw(false);
        this.setOrientation(VERTICAL);

        globalPadding = DisplayUtils.dipToPixels(context, 10.0f);
        shadowRect = new Rect();
        // Only the padding of the shadow drawable is read; the drawable itself is not kept.
        getResources().getDrawable(R.drawable.general__shared__cover_shadow).getPadding(shadowRect);

        nameView = new DkLabelView(context);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TruncateAt.END);
        nameView.setGravity(Gravity.TOP | Gravity.LEFT);
        nameView.setIncludeFontPadding(false);
        nameView.setTextColor(context.getResources().getColor(R.color.general__shared__666666));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // Text starts at the global padding plus the left shadow inset so it aligns with the
        // cover's visible left edge.
        nameView.setPadding(globalPadding + shadowRect.left,
                0,
                0 + shadowRect.right,
                0);
        
        iconView = new ImageView(context);
        Drawable icon = getResources().getDrawable(R.drawable.bookshelf__shelf_item_view_icon);
        iconView.setImageDrawable(icon);
        // The icon shares the frame with the name, inset by the left shadow and pushed down by
        // half its own height; it stays hidden until setItemSchedule shows it.
        iconView.setPadding(shadowRect.left, icon.getIntrinsicHeight() / 2, 0, 0);
        iconView.setVisibility(View.GONE);

        scheduleView = new DkLabelView(context);
        scheduleView.setSingleLine(true);
        scheduleView.setEllipsize(TruncateAt.END);
        scheduleView.setGravity(Gravity.TOP | Gravity.LEFT);
        scheduleView.setTextColor(context.getResources().getColor(R.color.general__shared__999999));
        scheduleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        scheduleView.setPadding(globalPadding + shadowRect.left,
                0,
                0 + shadowRect.right,
                0);

        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48.0f));
        layout.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48.0f));

        LinearLayout.LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        centerParams.setMargins(globalPadding, globalPadding, globalPadding, globalPadding);
        // getCenterView is called here, inside the base constructor, before subclass constructor
        // bodies run, so subclasses have to build the view lazily from state available at that
        // point.
        this.addView(getCenterView(), 0, centerParams);
        this.addView(layout, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams scheduleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The schedule line sits half a global padding below the name row.
        scheduleParams.setMargins(0, globalPadding / 2, 0, 0);
        this.addView(scheduleView, 2, scheduleParams);

        countBadge = new CartBadgeDrawable(context);
        
        transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        fenceDrawable = getResources().getDrawable(R.drawable.bookshelf__shelf_item_view_bg);
        checkedDrawable = getResources().getDrawable(R.drawable.general__shared__checkbox_light_checked);
        uncheckedDrawable = getResources().getDrawable(R.drawable.general__shared__checkbox_light_normal);
        
        unreadScheduleText = getResources().getString(R.string.bookshelf__book_view__schedule_unread);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwards pressed and similar states to the transparent overlay and redraws so the
        // overlay reflects them.
        transparentDrawable.setState(getDrawableState());
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to exactly the cover grid width plus the padding on both sides, whatever
        // the parent offers; the height spec passes through. With a 100 px grid width and 10 px
        // padding the cell is 120 px wide.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                (int) getResources().getDimension(R.dimen.general__shared__cover_grid_width) + globalPadding * 2,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the fence appears behind the center view.
        super.onDraw(canvas);
        
        if (fenceDrawable != null) {
            // The fence animations are not attached to the view: each frame samples them at the
            // current animation time and calls invalidate until they end, which schedules the next
            // frame.
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
                if (fenceWidthAnimation != null && !fenceWidthAnimation.hasEnded()) {
                // An unstarted animation is started on the first frame that samples it, so its 200
                // ms run begins when drawing begins rather than when it was created.
                if (!fenceWidthAnimation.hasStarted()) {
                    fenceWidthAnimation.setStartTime(currentTime);
                }
                
                float points[] = { 0, 0 };
                fenceWidthAnimation.getTransformation(currentTime, transformation);
                // Mapping the origin through the translation yields the interpolated x offset,
                // which is the animated width.
                transformation.getMatrix().mapPoints(points);
                
                fenceWidth = Math.round(points[0]);
                invalidate();
            }
            
            if (fenceHeightAnimation != null && !fenceHeightAnimation.hasEnded()) {
                if (!fenceHeightAnimation.hasStarted()) {
                    fenceHeightAnimation.setStartTime(currentTime);
                }
                
                float points[] = { 0, 0 };
                fenceHeightAnimation.getTransformation(currentTime, transformation);
                transformation.getMatrix().mapPoints(points);
                
                // The second animation drives the height.
                fenceHeight = Math.round(points[0]);
                invalidate();
            }
            
            // With no animation running and the cell not active, the fence snaps to the default
            // size and so follows the center view's current size; while active it keeps the scaled
            // size the animation ended on.
            if (showCenterViewFence
                    && (fenceWidthAnimation == null || fenceWidthAnimation.hasEnded())
                    && (fenceHeightAnimation == null || fenceHeightAnimation.hasEnded())
                    && itemStatus != DragItemStatus.Actived) {
                fenceWidth = getDefaultFenceSize().x;
                fenceHeight = getDefaultFenceSize().y;
            }
            
            canvas.save();
            
            // The fence is centered horizontally and centered vertically on the center view, whose
            // top is one global padding below the cell's top. For a 120 px wide cell, a 140 px
            // tall center view and a 100 by 140 fence, the rect runs from (10, 10) to (110, 150).
            int left = (getWidth() - fenceWidth) / 2;
            int top = globalPadding + getCenterView().getHeight() / 2 - fenceHeight / 2;
            fenceRect.set(left, top, left + fenceWidth, top + fenceHeight);
            fenceDrawable.setBounds(fenceRect);
            fenceDrawable.draw(canvas);
            
            canvas.restore();
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        // A cell whose status is Draged and that has no view animation draws nothing, leaving its
        // slot blank; this also holds when getDragViewBitmap calls draw.
        if (itemStatus == DragItemStatus.Draged && getAnimation() == null) {
            return;
        }

        super.draw(canvas);

        if (showCenterViewFence) {
            canvas.save();

            // Same offset as the fence rect in onDraw, so the overlay covers exactly the fence
            // area and is clipped to it.
            canvas.translate(
                    (getWidth() - fenceWidth) / 2,
                    globalPadding + getCenterView().getHeight() / 2 - fenceHeight / 2);
            fenceRect.set(0, 0, fenceWidth, fenceHeight);
            
            canvas.clipRect(fenceRect);
            transparentDrawable.setBounds(fenceRect);
            transparentDrawable.draw(canvas);
            
            canvas.restore();
        }
        
        if (viewMode == ViewMode.Edit) {
            if (isCenterViewBadged()) {
                canvas.save();

                // Centers the badge vertically on the center view's bottom edge less the bottom
                // shadow; the badge spans from the left edge to the right shadow inset.
                canvas.translate(0,
                        getCenterView().getHeight() + globalPadding - shadowRect.bottom - countBadge.getIntrinsicHeight() / 2);
                countBadge.setBounds(0, 0, 
                        getWidth() - shadowRect.right, 
                        countBadge.getIntrinsicHeight());
                countBadge.setCount(getSelectedCountInEditMode());
                countBadge.draw(canvas);

                canvas.restore();
            } else {
                canvas.save();

                // A count of zero shows the unchecked box, any other count the checked box.
                Drawable checkDrawable = getSelectedCountInEditMode() == 0 ? uncheckedDrawable : checkedDrawable;
                // Places the checkbox against the right shadow inset, with its vertical center on
                // the cover's bottom edge.
                canvas.translate(
                        getWidth() - checkDrawable.getIntrinsicWidth() - shadowRect.right,
                        getCenterView().getHeight() + globalPadding - shadowRect.bottom - checkDrawable.getIntrinsicHeight() / 2);
                checkDrawable.setBounds(0, 0,
                        checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight());
                
                // The scale comes from the check animation and grows the box about its own center;
                // it is 1 when no animation is running.
                float scale = getAnimateCheckScale();
                canvas.scale(
                        scale, scale,
                        checkDrawable.getIntrinsicWidth() / 2,
                        checkDrawable.getIntrinsicHeight() / 2);
                
                checkDrawable.draw(canvas);
                
                canvas.restore();
            }
        } else {
            canvas.save();

            // Outside edit mode the chapter count badge is drawn near the top, shifted down by
            // half the top padding and inset by the shadow.
            canvas.translate(0, getPaddingTop() / 2);
            countBadge.setBounds(0, shadowRect.top, getWidth() - shadowRect.right, countBadge.getIntrinsicHeight());
            countBadge.setCount(latestChapterCount);
            countBadge.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    public boolean isAttached() {
        // The view counts as attached if an attach callback or markAttached set the flag, or if it
        // currently has a parent, even one not yet in a window.
        return attached || getParent() != null;
    }

    public void markAttached() {
        attached = true;
    }

    /**
     * Called from the base constructor, where its result is added as child 0, and later for sizes
     * and positions, so it has to return that same view each time.
     */
    public abstract View getCenterView();

    public abstract void onDownloadTaskChanged(final DownloadCenterTask task, boolean force);

    public abstract void onCloudItemChanged(final CloudItem cloudItem, boolean force);

    public abstract boolean isCenterViewBadged();

    public void setItemName(String itemName) {
        nameView.setText(itemName);
    }

    public void setItemSchedule(String schedule) {
        // Does nothing when the text is unchanged; TextUtils.equals accepts null, and a null
        // schedule hides the name icon.
        if (!TextUtils.equals(schedule, scheduleView.getText().toString())) {
            // The icon is shown exactly when the schedule equals the unread text.
            setShowNameIconView(schedule == null ? false : schedule.equals(unreadScheduleText));
            scheduleView.setText(schedule);
            scheduleView.invalidate();
        }
    }

    public void setShowCenterViewFence(boolean show) {
        showCenterViewFence = show;
    }

    public void setSelectedCountInEditMode(int count) {
        // Unbadged cells pop the checkbox with the check animation on each change; badged cells
        // just redraw with the new count.
        if (selectedCountInEditMode != count) {
            selectedCountInEditMode = count;
            if (!isCenterViewBadged()) {
                animateCheck();
            } else {
                invalidate();
            }
        }
    }

    public void setViewMode(ViewMode mode) {
        // Does not invalidate; the new mode appears from the next draw.
        viewMode = mode;
    }

    public int getSelectedCountInEditMode() {
        return selectedCountInEditMode;
    }

    public void setFenceDrawable(int resId) {
        setFenceDrawable(getResources().getDrawable(resId));
    }

    public void setFenceDrawable(Drawable drawable) {
        // A null drawable turns off fence drawing in onDraw.
        fenceDrawable = drawable;
        invalidate();
    }

    public void setLatestChapterCount(int count) {
        // Redraws only when the count actually changes.
        if (latestChapterCount != count) {
            latestChapterCount = count;
            invalidate();
        }
    }

    protected ViewMode getViewMode() {
        return viewMode;
    }
    
    @Override
    public Rect getHitRect() {
        // The hit area is computed from the center view alone, not the whole cell.
        return ViewCapture.getScreenRect(getCenterView());
    }

    @Override
    public DragItemStatus getItemStatus() {
        return itemStatus;
    }

    @Override
    public void setItemStatus(DragItemStatus itemStatus) {
        // Only records the status; fence animations are started by activate and deactivate, not
        // here.
        if (this.itemStatus == itemStatus)
            return;

        this.itemStatus = itemStatus;
    }

    @Override
    public Rect getRectOnScreen() {
        return ViewCapture.getScreenRect(this);
    }

    @Override
    public void activate() {
        // Ignored when the cell is already active, is being dragged or the subclass refuses;
        // otherwise it marks the cell active and grows the fence from the default to the scaled
        // size.
        if (itemStatus == DragItemStatus.Actived
                || itemStatus == DragItemStatus.Draged
                || !canActivate()) {
            return;
        }
        
        setItemStatus(DragItemStatus.Actived);
        
        Point start = getDefaultFenceSize();
        Point end = getScaleFenceSize();
        
        animateFence(start.x, end.x, start.y, end.y);
    }

    @Override
    public void deactivate() {
        // Only an active cell shrinks back, reversing the activate animation.
        if (itemStatus == DragItemStatus.Actived) {
            setItemStatus(DragItemStatus.Normal);
            
            Point start = getScaleFenceSize();
            Point end = getDefaultFenceSize();
            
            animateFence(start.x, end.x, start.y, end.y);
        }
    }

    @Override
    public Bitmap getDragViewBitmap() {
        // Renders the whole cell, hand-drawn decorations included, into a pooled bitmap of the
        // cell's size.
        Bitmap bitmap = BitmapPool.obtain(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    // Fence width and height are each animated as the x offset of a translate animation.
    private void animateFence(int fromX, int toX, int fromY, int toY) {
        // With from and to given as x offsets, mapping the origin yields the width: a fence
        // growing from 100 to 112 reads 106 at the middle of the 200 ms run, where the
        // accelerate-decelerate curve is at one half.
        fenceWidthAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        fenceWidthAnimation.initialize(fromX, toX, fromY, toY);
        fenceWidthAnimation.setDuration(200);
        // The frame after the end samples the final value before hasEnded turns true, so the fence
        // fields settle on the target size.
        fenceWidthAnimation.setFillAfter(true);
        fenceWidthAnimation.setFillEnabled(true);                
        fenceWidthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        
        fenceHeightAnimation = new TranslateAnimation(fromY, toY, 0, 0);
        fenceHeightAnimation.initialize(fromX, toX, fromY, toY);
        fenceHeightAnimation.setDuration(200);
        fenceHeightAnimation.setFillAfter(true);
        fenceHeightAnimation.setFillEnabled(true);                
        fenceHeightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        
        // The invalidate starts the frame loop in onDraw.
        invalidate();
    }
    
    private void animateCheck() {
        // Alpha runs from 0 to 1, but the overshoot interpolator carries it past 1 before it
        // settles, so the box briefly grows beyond its normal size.
        checkAnimation = new AlphaAnimation(0f, 1f);
        checkAnimation.setDuration(200);
        checkAnimation.setInterpolator(new OvershootInterpolator());
        checkAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                BookshelfItemView.this.invalidate();
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                BookshelfItemView.this.invalidate();
            }
        });
        // Redraw so getAnimateCheckScale begins sampling the new animation.
        invalidate();
    }
    
    // The alpha value of the check animation is used as the check mark's scale.
    private float getAnimateCheckScale() {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();

            float scale = 1f;
        // Each draw samples the animation and invalidates until it ends, starting it on the first
        // sample.
        if (checkAnimation != null && !checkAnimation.hasEnded()) {
            if (!checkAnimation.hasStarted()) {
                checkAnimation.setStartTime(currentTime);
            }
            
            float points[] = { 0, 0 };
            checkAnimation.getTransformation(currentTime, transformation);
            transformation.getMatrix().mapPoints(points);
            
            scale = transformation.getAlpha();
            invalidate();
        }
        
        return scale;
    }
    
    protected Point getScaleFenceSize() {
        // The center view's size grown by the padding on both sides, minus the shadow insets. A
        // 100 by 140 center view with 10 px padding and a 4 px shadow on every side gives 112 by
        // 152.
        Point fenceSize = new Point(getCenterView().getWidth(), getCenterView().getHeight());
        fenceSize.x += 2 * globalPadding - shadowRect.left - shadowRect.right;
        fenceSize.y += 2 * globalPadding - shadowRect.top - shadowRect.bottom;
        return fenceSize;
    }
    
    protected Point getDefaultFenceSize() {
        // The base default is the center view's full size; subclasses may exclude the shadow.
        return new Point(getCenterView().getWidth(), getCenterView().getHeight());
    }
    
    protected Rect getShadowRect() {
        return shadowRect;
    }
    
    protected int getGlobalPadding() {
        return globalPadding;
    }
    
    protected void resetAnimations() {
        // Drops both fence animations and zeroes the size; the next onDraw draws an empty fence
        // unless showCenterViewFence restores the default size.
        fenceWidthAnimation = null;
        fenceHeightAnimation = null;
        
        fenceWidth = 0;
        fenceHeight = 0;
    }

    private void setShowNameIconView(boolean isShow) {
        iconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
