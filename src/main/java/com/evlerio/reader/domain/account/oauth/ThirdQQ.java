/*
 * OAuth 2 client for another provider. checkAuthorize needs both a code and an openid in the page
 * URL, and stores the open id. The access response is form-encoded rather than JSON and already
 * carries the nickname, so the user-info step is skipped: fetchUserInfo reports success at once
 * and exchangeUserName is false. Every post and shorten request sends the open id, access token,
 * app key and local IP address. Short URLs are offered only for posts that carry an image.
 */
package com.evlerio.reader.domain.account.oauth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.common.network.NetworkHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdQQ extends ThirdOAuth {
    private String mAuthorizeCode;

    public ThirdQQ(Activity activity) {
        super(activity, "qq");
    }

    @Override
    public boolean exchangeUserName() {
        return false;
    }

    @Override
    public void fetchUserInfo(ThirdOAuth.FetchUserInfoHandler handler) {
        // Reports success without any request, so makeFetchUserInfoRequest and
        // handleUserInfoResponse are not used on this path.
        handler.onFetchUserInfoFinished(true);
    }

    @Override
    public boolean supportShortUrl(boolean withImage) {
        // Short URLs are offered only for posts that include an image.
        return withImage;
    }

    @Override
    public String makeAuthorizeRequestUrl() {
        // After the base URL, makeGetUrl takes alternating key and value arguments. The redirect
        // URI must match the one sent again in makeAccessRequest.
        return this.makeGetUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize?", "client_id", "YOUR_QQ_APP_KEY", "response_type", "code", "redirect_uri", "https://open.t.qq.com/cgi-bin/oauth2/default.html", "wap", "2");
    }

    @Override
    public int checkAuthorize(String url) {
        // Returns 1 when both "code=" and "openid=" appear. Without both, it returns -1 if "error"
        // appears anywhere in the URL, else 0. "?code=a&openid=b" gives 1, "?error=denied" gives
        // -1, and "?code=a" alone gives 0.
        if (!url.contains("code=") || !url.contains("openid=")) {
            return url.contains("error")?-1:0;
        } else {
            Uri uri = Uri.parse(url);
            // Uri query parsing takes only each parameter's own value, not the rest of the URL.
            this.mAuthorizeCode = uri.getQueryParameter("code");
            String openId = uri.getQueryParameter("openid");
            this.mTokenStore.setOpenId(DkApp.get().getTopActivity(), openId);
            return 1;
        }
    }

    @Override
    protected HttpUriRequest makeAccessRequest() {
        String[] params = new String[]{"client_id", "YOUR_QQ_APP_KEY", "client_secret", "YOUR_QQ_APP_SECRET", "grant_type", "authorization_code", "code", this.mAuthorizeCode, "redirect_uri", "https://open.t.qq.com/cgi-bin/oauth2/default.html"};
        return this.makePostRequest("https://open.t.qq.com/cgi-bin/oauth2/access_token?", params);
    }

    @Override
    protected boolean handleAccessResponse(String response) {
        // Splits on "&", matching keys by prefix.
        // "access_token=T&expires_in=60&refresh_token=R&nick=a+b" yields T, "60", R and "a b". A
        // key that merely starts with one of these names is treated as that key.
        String[] segments = response.split("&");
        String accessToken = null;
        String expires = null;
        String refreshToken = null;
        String nick = null;

        for (int i = 0; i < segments.length; ++i) {
            String segment = segments[i];
            if (segment.startsWith("access_token")) {
                accessToken = segment.split("=")[1];
            } else if (segment.startsWith("refresh_token")) {
                refreshToken = segment.split("=")[1];
            } else if (segment.startsWith("expires_in")) {
                expires = segment.split("=")[1];
            } else if (segment.startsWith("nick")) {
                // The nickname is form-encoded ("+" for a space, "%XX" for other bytes).
                nick = Uri.decode(segment.split("=")[1].replace('+', ' '));
            }
        }

        // All four values are required. If any is missing, nothing is stored and false is
        // returned.
        if (accessToken != null && expires != null && refreshToken != null && nick != null) {
            // Seconds to milliseconds: "60" stores now plus 60,000 ms.
            long millis = Long.parseLong(expires) * 1000L;
            long expiresTime = System.currentTimeMillis() + millis;
            // Unlike the other provider, the nickname is stored together with the tokens.
            this.mTokenStore.bindAccessToken(DkApp.get().getTopActivity(), this.mThirdName, accessToken, refreshToken, String.valueOf(expiresTime), nick, false, null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected HttpUriRequest makeFetchUserInfoRequest() {
        // Not reached while fetchUserInfo is overridden. With assertions enabled, any call fails
        // here.
        assert false;
        return null;
    }

    @Override
    protected boolean handleUserInfoResponse(String response) {
        assert false;
        return false;
    }

    @Override
    protected HttpUriRequest makeUpdateRequest(String content, Bitmap image) {
        // With an image, the picture endpoint receives it under "pic". Otherwise the text endpoint
        // is used. Both send the same parameter set, including the local IP.
        return image != null ? this.makePostRequest("https://open.t.qq.com/api/t/add_pic", "pic", image, "format", "json", "oauth_version", "2.a", "oauth_consumer_key", "YOUR_QQ_APP_KEY", "openid", this.mTokenStore.getOpenId(DkApp.get().getTopActivity()), "access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName), "content", content, "clientip", NetworkHelper.getLocalIpAddress(), "scope", "all") : this.makePostRequest("https://open.t.qq.com/api/t/add", new String[]{"format", "json", "oauth_version", "2.a", "oauth_consumer_key", "YOUR_QQ_APP_KEY", "openid", this.mTokenStore.getOpenId(DkApp.get().getTopActivity()), "access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName), "content", content, "clientip", NetworkHelper.getLocalIpAddress(), "scope", "all"});
    }

    @Override
    protected ResponseHandleResult handleUpdateResponse(String response) {
        boolean result = false;

        try {
            JSONObject json = new JSONObject(response);
            // Success requires errcode 0. A missing errcode or a body that is not JSON throws
            // JSONException, so the result stays false.
            if (json.getInt("errcode") == 0) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ResponseHandleResult(Boolean.valueOf(result));
    }

    @Override
    protected HttpUriRequest makeShortenUrlRequest(String largeUrl) {
        // The long URL travels as the "long_url" parameter next to the same credentials used for
        // posting.
        String url = this.makeGetUrl("https://open.t.qq.com/api/short_url/shorten", "format", "json", "oauth_consumer_key", "YOUR_QQ_APP_KEY", "openid", this.mTokenStore.getOpenId(DkApp.get().getTopActivity()), "clientip", NetworkHelper.getLocalIpAddress(), "scope", "all", "oauth_version", "2.a", "access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName), "long_url", largeUrl);
        return new HttpGet(url);
    }

    @Override
    protected ResponseHandleResult handleShortenUrlResponse(String response) {
        String shortUrl = null;

        try {
            JSONObject data = (new JSONObject(response)).getJSONObject("data");
            shortUrl = data.getString("short_url");
            // If the returned value lacks the short-link prefix, the prefix is added in front. A
            // full link is kept as it is. On a JSON error the result carries null.
            if (!shortUrl.contains("http://url.cn/")) {
                shortUrl = "http://url.cn/" + shortUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ResponseHandleResult(shortUrl);
    }
}
