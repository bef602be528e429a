/*
 * Hosts a store page's optional header and its content, together with an error view and a centered
 * loading view, in one RelativeLayout, and switches which of them is shown. The constructor adds
 * the error and loading views; callers then add the header and content through the setters, which
 * place the content below the header whichever setter runs first. showLoadingText brings the
 * loading view to the front and disables the content, while showContent shows and enables the
 * content and hides the other two. The error view's reload button is wired to ReloadClickListener.
 */
package com.evlerio.reader.ui.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.reader.ui.general.DkLoadingView;
import com.evlerio.resources.Colors;
import com.evlerio.resources.Ids;
import com.evlerio.resources.Layouts;
import com.evlerio.resources.Strings;

public class StoreChildView extends RelativeLayout {
    private final DkLoadingView loadingView;
    private final View errorView;
    private View headerView;
    private View contentView;

    public StoreChildView(Context context) {
        this(context, null);
    }

    public StoreChildView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(getResources().getColor(Colors.store__shared__bg));

        errorView = LayoutInflater.from(context).inflate(Layouts.store__error_view, null);
        // Added first, so it is drawn beneath the loading view and every view added later.
        addView(errorView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new DkLoadingView(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingView, rlp);

        errorView.findViewById(Ids.store__error_view__reload).setOnClickListener(new ReloadClickListener(this));
        errorView.setEnabled(false);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // TRUE as the rule value anchors the header to the parent's top edge.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (contentView != null) {
            if (headerView.getId() == View.NO_ID) {
                // The BELOW rule needs a real id, so the header gets id 1 when none is set. Either
                // setter may be called first.
                headerView.setId(1);
            }
            ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).addRule(RelativeLayout.BELOW, headerView.getId());
        }
        addView(this.headerView, rlp);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (headerView != null) {
            if (headerView.getId() == View.NO_ID) {
                headerView.setId(1);
            }
            rlp.addRule(RelativeLayout.BELOW, headerView.getId());
        }

        addView(contentView, rlp);
    }

    protected View getContentView() {
        return contentView;
    }

    protected void setContentViewVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public void showLoading() {
        showLoadingText(false, null);
    }

    public void showLoadingText(boolean contentVisible, String text) {
        // bringToFront moves the loading view to the end of the child order, so it draws above the
        // content and header.
        loadingView.bringToFront();

        // This dereferences contentView, so setContentView must have been called before any show
        // method.
        contentView.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
        contentView.setEnabled(false);

        errorView.setVisibility(View.INVISIBLE);
        errorView.setEnabled(false);

        // Null or empty text falls back to the generic loading string.
        String loadingText = TextUtils.isEmpty(text) ? getResources().getString(Strings.general__shared__loading) : text;
        loadingView.setText(loadingText);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showContent(boolean contentVisible) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setEnabled(true);

        errorView.setVisibility(View.INVISIBLE);
        errorView.setEnabled(false);

        // GONE rather than INVISIBLE also takes the loading view out of layout.
        loadingView.setVisibility(View.GONE);
    }

    public void resetToLoading() {
        showLoading();
    }
}
