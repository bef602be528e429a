/*
 * Shows the store title layout and paints a cart count badge over it. While attached to a window,
 * the view listens to the shopping cart manager singleton and reads the cart count on attach and
 * on each refresh. draw overlays the badge across the whole view only when that count is above
 * zero.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evlerio.reader.domain.cloud.DkUserShoppingCartManager;
import com.evlerio.reader.domain.cloud.ShoppingCartListener;
import com.evlerio.reader.domain.store.DkStoreBook;
import com.evlerio.reader.ui.general.CartBadgeDrawable;
import com.evlerio.resources.Layouts;

public class StoreCartView extends FrameLayout implements ShoppingCartListener {
    private final CartBadgeDrawable cartBadge = new CartBadgeDrawable(getContext());

    public StoreCartView(Context context) {
        this(context, null);
    }

    public StoreCartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(Layouts.store__title_view, this);
        // Needed so draw runs for this FrameLayout and the badge gets painted.
        setWillNotDraw(false);
    }

    @Override
    public void onRefreshed() {
        cartBadge.setCount(DkUserShoppingCartManager.getInstance().getCartCount());
        // Schedules a redraw so the new count appears.
        invalidate();
    }

    @Override
    public void onBookAdded(DkStoreBook dkStoreBook) {
    }

    @Override
    public void onBookRemoved(String... strings) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so the singleton holds no
        // reference to a detached view; the count is read again here because refreshes that
        // happened while detached were not received.
        DkUserShoppingCartManager.getInstance().addListener(this);
        cartBadge.setCount(DkUserShoppingCartManager.getInstance().getCartCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        DkUserShoppingCartManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (cartBadge.getCount() > 0) {
            canvas.save();
            canvas.translate(0, 0);
            // The badge bounds cover the whole view; where the count appears inside them is up to
            // the drawable.
            cartBadge.setBounds(0, 0, getWidth(), getHeight());
            cartBadge.draw(canvas);
            canvas.restore();
        }
    }
}
