/*
 * Controller for the store search screen. It registers a search feature, creates the search view
 * and, when given a non-empty initial query, prefills the box and sets the hint state to Ignore.
 * Activation, deactivation, back and editor actions are delegated to the view. Its three search
 * helpers ask StoreService for hot words, keyword hints or a page of results, each with its own
 * handler.
 */
package com.evlerio.reader.ui.store;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evlerio.core.app.Controller;
import com.evlerio.core.app.ControllerContext;
import com.evlerio.reader.domain.store.StoreService;

public class StoreSearchController extends Controller implements TextView.OnEditorActionListener {
    final StoreSearchView searchView;
    private final String initialQuery;
    String searchKeySuffix = null;

    public StoreSearchController(ControllerContext context, String initialQuery) {
        super(context);
        // The feature is registered before the view is created.
        getContext().registerFeature(new StoreSearchFeature(this, getContext()));
        this.initialQuery = initialQuery;
        this.searchView = new StoreSearchView(this, getContext());
        setContentView(this.searchView);
        if (hasInitialQuery()) {
            // A prefilled query sets the hint state to Ignore before the text is put into the box.
            this.searchView.hintState = HintState.Ignore;
            this.searchView.queryText = this.initialQuery;
            this.searchView.searchBox.setText(this.initialQuery);
        }
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        this.searchView.activate(first, new StoreSearchActiveRunnable(this, first));
    }

    @Override
    protected void onDeactive() {
        this.searchView.deactivate();
        super.onDeactive();
    }

    /**
     * Submits for any action ID or key event. Returning false reports the action as not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.searchView.submitSearch();
        return false;
    }

    @Override
    protected boolean onBack() {
        return this.searchView.handleBack();
    }

    final boolean hasInitialQuery() {
        return !TextUtils.isEmpty(this.initialQuery);
    }

    final void search() {
        StoreService.get().loadHotWords(new StoreSearchHotWordsHandler(this));
    }

    final void searchWithKeyword(String keyword) {
        StoreService.get().loadHints(keyword, new StoreSearchHintsHandler(this));
    }

    /**
     * The suffix is set before the request is sent, so "novel" gives ".novel". The handler is
     * given the same paging limit as the request.
     */
    final void searchWithPaging(String keyword, int pagingLimit, int page) {
        this.searchKeySuffix = "." + keyword;
        StoreService.get().searchBooks(keyword, pagingLimit, page, new StoreSearchResultHandler(this, pagingLimit));
    }

    enum HintState {
        Unknown,
        HotWord,
        Ignore,
        Hint
    }
}
