/*
 * OAuth 2 client for one social provider, built on ThirdOAuth's request helpers. checkAuthorize
 * takes the code from the page URL. The access request trades that code for tokens, which
 * handleAccessResponse stores with an absolute expiry. A user-info call then fetches and stores
 * the display name. Posting sends text, with an optional image, to the records endpoint. Short
 * URLs are not supported, so those hooks return null.
 */
package com.evlerio.reader.domain.account.oauth;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evlerio.reader.DkApp;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdKaixin extends ThirdOAuth {
    private String mAuthorizeCode;

    public ThirdKaixin(Activity activity) {
        super(activity, "kaixin");
    }

    @Override
    public boolean supportShortUrl(boolean withImage) {
        return false;
    }

    @Override
    public boolean exchangeUserName() {
        return true;
    }

    @Override
    public String makeAuthorizeRequestUrl() {
        // After the base URL, makeGetUrl takes alternating key and value arguments. The "oob"
        // redirect leaves the code in the page URL, where checkAuthorize reads it.
        return this.makeGetUrl("http://api.kaixin001.com/oauth2/authorize?", "client_id", "YOUR_KAIXIN_CLIENT_ID", "response_type", "code", "redirect_uri", "oob", "display", "page", "scope", "create_records");
    }

    @Override
    public int checkAuthorize(String url) {
        // Returns 1 once a code appears and 0 otherwise; this method never reports an error.
        // Everything after the first "code=" is kept, so "...?code=abc" yields "abc".
        if (url.contains("code=")) {
            this.mAuthorizeCode = url.substring(url.indexOf("code=") + "code=".length());
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected HttpUriRequest makeAccessRequest() {
        // Needs mAuthorizeCode, so it must follow a checkAuthorize that returned 1.
        String[] params = new String[]{"client_id", "YOUR_KAIXIN_CLIENT_ID", "client_secret", "YOUR_KAIXIN_CLIENT_SECRET", "grant_type", "authorization_code", "code", this.mAuthorizeCode, "redirect_uri", "oob"};
        return this.makePostRequest("https://api.kaixin001.com/oauth2/access_token", params);
    }

    @Override
    protected boolean handleAccessResponse(String response) {
        boolean result = false;

        try {
            JSONObject json = new JSONObject(response);
            String accessToken = json.getString("access_token");
            String expires = json.getString("expires_in");
            String refreshToken = json.getString("refresh_token");
            // expires_in is in seconds. "3600" stores now plus 3,600,000 ms as an
            // epoch-millisecond string. A non-numeric value throws NumberFormatException, which
            // the JSONException handler does not catch.
            long millis = Long.parseLong(expires) * 1000L;
            long expiresTime = System.currentTimeMillis() + millis;
            // The name is left empty here. handleUserInfoResponse stores it later from the
            // user-info call.
            this.mTokenStore.bindAccessToken(DkApp.get().getTopActivity(), this.mThirdName, accessToken, refreshToken, String.valueOf(expiresTime), "", false, null);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected HttpUriRequest makeFetchUserInfoRequest() {
        String url = this.makeGetUrl("https://api.kaixin001.com/users/me.json", "access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName));
        return new HttpGet(url);
    }

    @Override
    protected boolean handleUserInfoResponse(String response) {
        boolean result = false;

        try {
            JSONObject json = new JSONObject(response);
            String name = json.getString("name");
            this.mTokenStore.setUserName(DkApp.get().getTopActivity(), this.mThirdName, name);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected HttpUriRequest makeUpdateRequest(String content, Bitmap image) {
        // With an image, the overload that takes a Bitmap sends it under "pic". Without one, only
        // the token and content are posted.
        return image != null?this.makePostRequest("https://api.kaixin001.com/records/add.json", "pic", image, "access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName), "content", content):this.makePostRequest("https://api.kaixin001.com/records/add.json", new String[]{"access_token", this.mTokenStore.getAccessToken(DkApp.get().getTopActivity(), this.mThirdName), "content", content});
    }

    @Override
    protected ResponseHandleResult handleUpdateResponse(String response) {
        // Success means only that the body parses as a JSON object; its fields are not checked.
        boolean result = true;

        try {
            new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return new ResponseHandleResult(Boolean.valueOf(result));
    }

    @Override
    protected HttpUriRequest makeShortenUrlRequest(String largeUrl) {
        // Matches supportShortUrl returning false: no request, and a null result.
        return null;
    }

    @Override
    protected ResponseHandleResult handleShortenUrlResponse(String response) {
        return new ResponseHandleResult(null);
    }
}
