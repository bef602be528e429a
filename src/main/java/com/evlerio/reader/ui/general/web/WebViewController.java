package com.evlerio.reader.ui.general.web;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.evlerio.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.Controller;
import com.evlerio.core.app.ControllerContext;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.common.network.NetworkStatusListener;
import com.evlerio.reader.ui.general.PageHeaderView;

public abstract class WebViewController extends Controller implements NetworkStatusListener {
    private static final String TAG = WebViewController.class.getName();
    protected boolean loaded = false;
    protected boolean paused = false;
    protected final ReaderFeature readerFeature;

    public WebViewController(ControllerContext context) {
        super(context);
        readerFeature = (ReaderFeature) AppContext.from(getContext()).queryFeature(ReaderFeature.class);
    }

    @Override
    protected void onActive(boolean first) {
        super.onActive(first);
        NetworkMonitor.get().addListener(this);
    }

    @Override
    protected void onDeactive() {
        NetworkMonitor.get().removeListener(this);
        super.onDeactive();
    }

    public void setTitleRes(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            PageHeaderView headerView = (PageHeaderView) findViewById(R.id.general__shared__web_view_header);
            headerView.setLeftTitle(title);
        }
    }

    protected boolean goBackSkippingBlank(WebView webView) {
        boolean navigation = false;
        if (webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int numBlank = countBlankPages(webView);
            if (numBlank <= webBackForwardList.getCurrentIndex()) {
                webView.goBackOrForward(-numBlank);
                navigation = true;
            }
        }
        return navigation;
    }

    // Steps needed to go back past any about:blank entries directly behind the current page.
    private int countBlankPages(WebView webView) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int currentIndex = webBackForwardList.getCurrentIndex();
        int numBlank = 1;
        for (int i = 1; i <= currentIndex; i++) {
            if ("about:blank".equalsIgnoreCase(webBackForwardList.getItemAtIndex(currentIndex - i).getUrl())) {
                numBlank++;
            } else {
                break;
            }
        }
        return numBlank;
    }
}
