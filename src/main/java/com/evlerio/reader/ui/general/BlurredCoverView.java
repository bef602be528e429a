/*
 * A book cover view that paints a blurred crop of its own cover in place of the cover itself,
 * sized to the shared cover grid. For EPUB or unknown formats, a draw renders the normal cover
 * into a quarter-size bitmap, cropped to the region from 38.2% to 85% of the grid, and blurs it
 * once the cover has loaded. Other formats, and covers still loading, get the default cover
 * drawable with a light blur. Any invalidation, including one from a child, clears blurReady so
 * that the next draw captures again. The cover itself is drawn only into the bitmap, which is then
 * stretched over the view under a 25% black overlay.
 */
package com.evlerio.reader.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.evlerio.core.ui.DisplayUtils;
import com.evlerio.kernel.DkUtils;
import com.evlerio.reader.common.bitmap.BitmapPool;
import com.evlerio.reader.domain.bookshelf.BookFormat;
import com.evlerio.reader.domain.bookshelf.BookItem;
import com.evlerio.resources.R;

public class BlurredCoverView extends BookCoverView {
    private boolean epubCover = true;
    private Bitmap blurBitmap = null;
    private boolean blurReady = false;
    private final Drawable defaultCover;
    private final int coverGridWidth;
    private final int coverGridHeight;
    
    public BlurredCoverView(Context context) {
        this(context, null);
    }

    public BlurredCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultCover = getResources().getDrawable(R.drawable.general__blurred_cover_view__default_cover);
        coverGridWidth = Math.round(getResources().getDimension(R.dimen.general__shared__cover_grid_width));
        // The grid size is read once and rounded to whole pixels; it also fixes the measured size.
        coverGridHeight = Math.round(getResources().getDimension(R.dimen.general__shared__cover_grid_height));

        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
    }
    
    @Override
    public void setCover(BookItem chapter) {
        super.setCover(chapter);

        // Only EPUB and unknown formats have their real cover captured; every other format shows
        // the default cover.
        epubCover = chapter.getFormat() == BookFormat.UNKOWN || chapter.getFormat() == BookFormat.EPUB;
    }

    @Override
    public void draw(Canvas canvas) {
        // With a 200x280 grid, the bitmap is 50x70.
        int w = getWidth() / 4;
        int h = getHeight() / 4;
        if (blurBitmap == null || blurBitmap.getWidth() != w || blurBitmap.getHeight() != h) {
            if (blurBitmap != null) {
                // Re-create the bitmap.
                blurBitmap.recycle();
                blurBitmap = null;
            }
            blurBitmap = BitmapPool.obtain(w, h, Bitmap.Config.ARGB_8888);
            blurReady = false;
        }

        if (!blurReady) {
            final Rect coverCenter = DisplayUtils.RECT_POOL.acquire();

            // For a 200x280 grid, the crop is left 76, top 107, right 170 and bottom 238, which is
            // 94x131, so scaleW is 50/94.
            coverCenter.left = Math.round(coverGridWidth * 0.38200003f);
            coverCenter.top = Math.round(coverGridHeight * 0.38200003f);
            coverCenter.right = Math.round(coverGridWidth * 0.85f);
            coverCenter.bottom = Math.round(coverGridHeight * 0.85f);

            final float scaleW = blurBitmap.getWidth() / (float) (coverCenter.width());
            final float scaleH = blurBitmap.getHeight() / (float) (coverCenter.height());
            final Canvas blurCanvas = new Canvas(blurBitmap);

            if (epubCover) {
                blurCanvas.save();
                blurCanvas.scale(scaleW, scaleH);
                // The translate comes after the scale, so the crop's top-left corner lands at the
                // bitmap origin.
                blurCanvas.translate(-coverCenter.left, -coverCenter.top);
                super.draw(blurCanvas);
                blurCanvas.restore();
                // While the cover is still loading, the flag stays false; the default cover below
                // then overwrites this capture, and the next draw tries again.
                if (!isLoadingCover()) {
                    blurReady = true;
                    DkUtils.blurBitmap(blurBitmap, 80);
                }
            }

            // Fall back to the blurred default cover.
            if (!blurReady) {
                // The flag turns true only for formats other than EPUB, so a loading EPUB cover
                // shows the default for now but is captured again on every draw until it loads.
                blurReady = !epubCover;
                blurCanvas.scale(blurBitmap.getWidth() / (float) defaultCover.getIntrinsicWidth(), blurBitmap.getHeight() / (float) defaultCover.getIntrinsicHeight());
                defaultCover.setBounds(0, 0, defaultCover.getIntrinsicWidth(), defaultCover.getIntrinsicHeight());
                defaultCover.draw(blurCanvas);
                // The default cover gets a lighter blur radius than a captured cover.
                DkUtils.blurBitmap(blurBitmap, 10);
            }

            DisplayUtils.RECT_POOL.release(coverCenter);
        }

        Paint paint = DisplayUtils.PAINT_POOL.acquire();
        Rect srcRect = DisplayUtils.RECT_POOL.acquire();
        Rect destRect = DisplayUtils.RECT_POOL.acquire();

        paint.setFilterBitmap(true);
        srcRect.set(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
        destRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(destRect, paint);
        canvas.drawBitmap(blurBitmap, srcRect, destRect, paint);
        // The overlay is skipped while the fallback stands in for an EPUB cover that is still
        // loading.
        if (blurReady) {
            canvas.drawColor(Color.argb(Math.round(255 * 0.25f), 0, 0, 0));
        }

        DisplayUtils.PAINT_POOL.release(paint);
        DisplayUtils.RECT_POOL.release(srcRect);
        DisplayUtils.RECT_POOL.release(destRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at exactly the grid size, and the view's own size is the grid size
        // resolved against the parent's specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(coverGridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(coverGridHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(resolveSize(coverGridWidth, widthMeasureSpec), resolveSize(coverGridHeight, heightMeasureSpec));
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Every repaint request throws the capture away, so the next draw rebuilds the blur from
        // the current cover.
        blurReady = false;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // A child's change goes through invalidate, so a newly loaded cover image also clears the
        // blur.
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child sits at the top-left corner at its measured size; the given bounds and
        // padding are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (blurBitmap != null) {
            // The field is nulled so that the next draw obtains a new bitmap and captures again.
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }
}
