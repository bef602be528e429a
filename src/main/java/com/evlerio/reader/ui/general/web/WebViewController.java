/*
 * Base controller for screens that host a web page. While active it is registered as a
 * NetworkMonitor listener. It also sets the shared page header title and steps back through
 * WebView history past blank entries. The nested DkJs bridge is what page JavaScript calls. Each
 * bridge method first checks the web view's current URL with matchUrl. UI work is then wrapped in
 * a runnable for UiThread.run, and results go back to the page as javascript: URLs loaded by
 * notifyWeb.
 */
package com.evlerio.reader.ui.general.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.evlerio.R;
import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.Controller;
import com.evlerio.core.app.ControllerContext;
import com.evlerio.core.sys.UiThread;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.ReaderFeature;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.common.network.NetworkStatusListener;
import com.evlerio.reader.common.webservices.evlerio.DkServerConfig;
import com.evlerio.reader.domain.account.Account;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.ui.general.InputDialog;
import com.evlerio.reader.ui.general.LoadingDialog;
import com.evlerio.reader.ui.general.MultiInputDialog;
import com.evlerio.reader.ui.general.PageHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewController extends Controller implements NetworkStatusListener {
    private static final String TAG = WebViewController.class.getName();
    protected boolean loaded = false;
    protected boolean paused = false;
    /**
     * Looked up once at construction from the app context's feature registry and cast to
     * ReaderFeature.
     */
    protected final ReaderFeature readerFeature;

    public WebViewController(ControllerContext context) {
        super(context);
        readerFeature = (ReaderFeature) AppContext.from(getContext()).queryFeature(ReaderFeature.class);
    }

    /**
     * Registering here and removing in onDeactive keeps the controller on NetworkMonitor only
     * while it is active; removal runs before the superclass call.
     */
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

    /**
     * Null or empty titles are ignored, so the header keeps its current title; the layout must
     * contain the shared header view for the cast and call to succeed.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            PageHeaderView headerView = (PageHeaderView) findViewById(R.id.general__shared__web_view_header);
            headerView.setLeftTitle(title);
        }
    }

    /**
     * Returns true only when it navigated. It goes back past the current page plus any run of
     * about:blank entries right behind it, and does nothing when that run reaches the start of
     * history.
     */
    protected boolean goBackSkippingBlank(WebView webView) {
        boolean navigation = false;
        if (webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int numBlank = countBlankPages(webView);
            // Example: at index 3 with entries 2 and 1 blank, the count is 3 and navigation lands
            // on entry 0; if entry 0 were blank too, the count would be 4, which exceeds 3, so
            // nothing happens.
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
        // Starts at 1 for the step off the current page itself. Each consecutive blank entry
        // behind it adds one, and the first non-blank entry ends the scan.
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

    /**
     * Object exposed to page JavaScript. Its annotated methods are called on the WebView's
     * background thread rather than the UI thread, so UI work is handed to UiThread.run instead of
     * being done inline.
     */
    public static class DkJs extends JsBridgeBase {
        final WebViewController controller;
        final LoadingDialog progressDialog;
        protected final DkWebView mWebView;

        public DkJs(WebViewController controller, Context context, DkWebView webView) {
            super(context);
            // Built against whichever activity is on top when the bridge is constructed.
            progressDialog = new LoadingDialog(DkApp.get().getTopActivity());
            this.controller = controller;
            mWebView = webView;
        }

        private boolean matchUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (!DkServerConfig.get().isProductionServer()) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return "https".equalsIgnoreCase(uri.getScheme()) && host != null && host.toLowerCase(Locale.US).endsWith(".evlerio.com");
        }

        @JavascriptInterface
        public void goBack() {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsGoBackRunnable(this));
            }
        }

        @JavascriptInterface
        public void requestFinish() {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsRequestFinishRunnable(this));
            }
        }

        @JavascriptInterface
        public void setTitle(String title) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsSetTitleRunnable(this, title));
            }
        }

        @JavascriptInterface
        public void setListener(String url) {
            // Stores url under the current page's URL in the web view's listener map, creating
            // that list on first use. The map is locked while it is read and written, repeated
            // calls append duplicates, and an empty url is ignored.
            if (matchUrl(this.mWebView.getCurrentUrl()) && !TextUtils.isEmpty(url)) {
                synchronized (this.mWebView.getEventListener()) {
                    if (this.mWebView.getEventListener().get(this.mWebView.getCurrentUrl()) == null) {
                        this.mWebView.getEventListener().put(this.mWebView.getCurrentUrl(), new ArrayList<>());
                    }
                    ((List) this.mWebView.getEventListener().get(this.mWebView.getCurrentUrl())).add(url);
                }
            }
        }

        /**
         * Resolves a link against the server base: empty input gives an empty string, and a URL
         * with no host, such as /book/1, gets the base URL prefixed with no separator added.
         * Absolute URLs come back unchanged.
         */
        final String handleUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            return TextUtils.isEmpty(Uri.parse(url).getHost()) ? DkServerConfig.get().getBaseUrl() + url : url;
        }

        /**
         * Expects JSON with a required url string and an optional title that defaults to empty. A
         * missing or non-string url throws inside the try and is only printed, so no page opens.
         */
        @JavascriptInterface
        public void open(String data) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    showPage(jsonObject.optString("title", ""), (String) jsonObject.get("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void showPage(String title, String url) {
            UiThread.run(new JsShowPageRunnable(this, title, url));
        }

        @JavascriptInterface
        public String getClientInfo() {
            // Stays null when the page URL fails the check.
            String clientInfo = null;
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                JSONObject jsonObject = new JSONObject();
                // Builds device, app and build fields, adds dist only for a non-empty channel, and
                // adds user_id and token only when a non-empty personal account exists. A
                // JSONException keeps the fields added before it.
                try {
                    jsonObject.put("device_id", ReaderEnv.get().getDeviceId());
                    jsonObject.put("app_id", ReaderEnv.get().getAppId());
                    jsonObject.put("build", ReaderEnv.get().getVersionCode());
                    String dist = ReaderEnv.get().getDistChannel();
                    if (!TextUtils.isEmpty(dist)) {
                        jsonObject.put("dist", dist);
                    }
                    Account passportAccount = AccountManager.get().getAccount(PersonalAccount.class);
                    if (passportAccount != null && !passportAccount.isEmpty()) {
                        jsonObject.put("user_id", passportAccount.getUserId());
                        jsonObject.put("token", passportAccount.getToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                clientInfo = jsonObject.toString();
            }
            return clientInfo;
        }

        @JavascriptInterface
        public void login(String data) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsLoginRunnable(this, data));
            }
        }

        @JavascriptInterface
        public boolean isLogin() {
            // Non-matching pages get false regardless of the actual login state.
            if (!matchUrl(this.mWebView.getCurrentUrl())) {
                return false;
            }
            return AccountManager.get().hasAccount(PersonalAccount.class);
        }

        @JavascriptInterface
        public void showProgress(String data) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsShowProgressRunnable(this, data));
            }
        }

        @JavascriptInterface
        public void openInputView(String data) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsOpenInputViewRunnable(this, data));
            }
        }

        /**
         * The title argument becomes the hint and callback becomes the prefilled content, while
         * the dialog's title is the web view's last page title. Confirm, cancel and dismiss each
         * get a listener bound to the same request.
         */
        final void showMultiInputDialog(String title, String rightButtonText, String callback, JsInputRequest param) {
            MultiInputDialog dialog = new MultiInputDialog(this.controller.getContext());
            dialog.setTitle(this.mWebView.getLastTitle());
            dialog.setRightButtonText(rightButtonText);
            dialog.setContent(callback);
            dialog.setHint(title);
            dialog.setOnConfirmListener(new MultiInputConfirmListener(this, param));
            dialog.setOnCancelListener(new MultiInputCancelListener(this, param));
            dialog.setOnDismissListener(new MultiInputDismissListener(this, param));
            dialog.show();
        }

        final void showInputDialog(String title, String description, String callback, JsInputRequest param) {
            // Uses the web view's last title as the dialog title, callback as the initial content
            // and title as the hint, with one listener tied to the request.
            InputDialog dialog = new InputDialog(this.controller.getContext(), this.mWebView.getLastTitle(), callback, new InputDialogListener(this, param));
            dialog.setHint(title);
            dialog.show();
        }

        /**
         * params must come as String key and value pairs, so ("code", 0, "text", s) gives
         * {"code":0,"text":s}. The formatted callback call runs inside a JavaScript try/catch that
         * logs errors through fictionApi.log, and nothing is loaded once the web view is released.
         */
        private void notifyWeb(String callback, String result, int seq, Object... params) {
            JSONObject data = new JSONObject();
            try {
                for (int i = 0; i < params.length; i += 2) {
                    data.put((String) params[i], params[i + 1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = JsCallbackFormatter.format(callback, "callback", seq, data.toString(), result);
            if (!this.mWebView.isReleased()) {
                this.mWebView.loadUrl(String.format("javascript:(function() { try { %s } catch(e) { fictionApi.log(e.message); } }())", new Object[]{url}));
            }
        }

        /**
         * Same as the overload above, but JsCallbackFormatter gets no result string.
         */
        private void notifyWeb(String callback, int seq, Object... params) {
            JSONObject data = new JSONObject();
            try {
                for (int i = 0; i < params.length; i += 2) {
                    data.put((String) params[i], params[i + 1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = JsCallbackFormatter.format(callback, "callback", seq, data.toString());
            if (!this.mWebView.isReleased()) {
                this.mWebView.loadUrl(String.format("javascript:(function() { try { %s } catch(e) { fictionApi.log(e.message); } }())", new Object[]{url}));
            }
        }

        @JavascriptInterface
        public void pageLoading(boolean isLoading) {
            if (matchUrl(this.mWebView.getCurrentUrl())) {
                UiThread.run(new JsPageLoadingRunnable(this, isLoading));
            }
        }
    }
}
