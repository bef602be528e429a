/*
 * Chooses the page for the personal list entry. When the personal account is active, it builds a
 * two-tab view holding a favourites page and a recommendation page. Otherwise it shows the
 * favourites page alone. Either page goes to the host with the caller's cacheFirst flag and
 * onPageShown callback.
 */
package com.evlerio.reader.ui.surfing.personal;

import android.net.Uri;

import com.evlerio.core.app.ManagedContext;
import com.evlerio.core.app.ManagedContextBase;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.ui.general.TabPagesController;
import com.evlerio.reader.ui.general.web.StorePageController;
import com.evlerio.reader.ui.store.StorePageFactory;
import com.evlerio.reader.ui.surfing.entry.SurfingEntry;
import com.evlerio.reader.ui.surfing.entry.SurfingHost;
import com.evlerio.res.R;

public class PersonalListSurfing implements SurfingEntry {
    private final SurfingHost host;

    public PersonalListSurfing(SurfingHost host) {
        this.host = host;
    }

    @Override
    public void open(ManagedContext context, Uri pageUri, boolean cacheFirst, Runnable onPageShown) {
        // The account check runs on every open call, so a login or logout between opens changes
        // which layout is built.
        if (AccountManager.get().getAccount(PersonalAccount.class).isActive()) {
            TabPagesController pagedView = new TabPagesController(context);
            // Both casts require the context to be a ManagedContextBase and the factory results to
            // be StorePageController instances; otherwise a ClassCastException is thrown here.
            StorePageController favouriteView = (StorePageController) StorePageFactory.createFavouritePage((ManagedContextBase) context);
            StorePageController personalRecommendView = (StorePageController) StorePageFactory.createRecommendPage((ManagedContextBase) context);
            // Titles are switched off because each page gets its label from its tab instead.
            favouriteView.setHasTitle(false);
            personalRecommendView.setHasTitle(false);
            pagedView.addPage(favouriteView, context.getString(R.string.general__shared__favourite));
            pagedView.addPage(personalRecommendView, context.getString(R.string.general__shared__recommend));
            host.showPage(pagedView, cacheFirst, onPageShown);
        } else {
            // Without an active account there are no tabs, and the favourites page keeps its
            // default title setting.
            host.showPage(StorePageFactory.createFavouritePage((ManagedContextBase) context), cacheFirst, onPageShown);
        }
    }

    @Override
    public String getPageKey() {
        // Fixed key that identifies this entry.
        return "personal/list";
    }
}
