/*
 * Wraps calls to the account web service and turns each JSON reply into a WebServiceResult. Each
 * method builds a parameter map and sends it through SimpleRequest (the public user-card lookups)
 * or SecureRequest (signed with the account name and ExtendedAuthToken). It then passes the body
 * to WebServiceResult.parseResult with a ValueParser that picks the value out of the result object
 * depending on the code. queryUserCards splits ids into batches of 20 and merges the maps from
 * each batch. changeAvatar chains three calls in a fixed order: ask for an upload URL, POST the
 * image file there, then commit the upload's JSON reply.
 */
package com.xiaomi.xmsf.passport.webservice;

import android.accounts.Account;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.xmsf.common.WebServiceResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.SecureRequest;
import miuipub.net.SimpleRequest;
import miuipub.net.exception.AccessDeniedException;
import miuipub.net.exception.AuthenticationFailureException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every member is static, so calls from different threads share nothing here.
 */
public class MiPassportWebService {

    /*
     * ret: org.json.JSONObject
     */
    public static WebServiceResult queryUserCard(String userId) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ids", userId);
        // The value is the first card in the "list" array, or null when the code is non-zero or
        // the array is absent or empty.
        return WebServiceResult.parseResult(SimpleRequest.getAsJSON(
                "https://api.account.xiaomi.com/pass/usersCard", parameters, null,
                true).getBody(),
                new WebServiceResult.ValueParser<JSONObject>(false) {

                    @Override
                    public JSONObject parseValue(JSONObject response,
                            int code, JSONObject result) throws JSONException {
                        if (code == 0) {
                            JSONArray array = result.optJSONArray("list");
                            if (array != null && array.length() > 0) {
                                return array.getJSONObject(0);
                            }
                        }
                        return null;
                    }

                });
    }

    /*
     * ret: java.util.HashMap
     */
    public static WebServiceResult queryUserCards(String[] userIds) {
        // Each id goes into exactly one batch and each batch becomes one request, so one request
        // never carries more than this many ids.
        final int MAX_ITEM_CNT_PER_REQ = 20;
        // Ceiling division: for 45 ids, 45 / 20 = 2 and 2 * 20 != 45, so num becomes 3 (batches of
        // 20, 20 and 5). For an empty array num stays 0, no request is sent, and the result is an
        // empty map with code 0.
        int num = userIds.length / MAX_ITEM_CNT_PER_REQ;
        if (num * MAX_ITEM_CNT_PER_REQ != userIds.length) {
            num++;
        }
        ArrayList<ArrayList<String>> userIdList = new ArrayList<ArrayList<String>>(num);
        for (int i = 0; i < num; i++) {
            userIdList.add(new ArrayList<String>(MAX_ITEM_CNT_PER_REQ));
            int offset = (i * MAX_ITEM_CNT_PER_REQ);
            for (int j = 0; j < MAX_ITEM_CNT_PER_REQ; j++) {
                // Keeps the last, shorter batch from reading past the end of userIds.
                if ((j + offset) < userIds.length) {
                    userIdList.get(i).add(userIds[j + offset]);
                }
            }
        }
        WebServiceResult combinedResult = new WebServiceResult();
        boolean failed = false;
        HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
        // Batches run one after another, and the loop stops at the first one that is not ok.
        for (int i = 0; i < num; i++) {
            WebServiceResult batchResult = queryUserCardsForOneBatch(userIdList.get(i));
            if (!batchResult.isOk()) {
                // The failing batch's code and description are copied. The cards from earlier
                // batches are dropped, because the value becomes an empty map below.
                combinedResult.mCode = batchResult.mCode;
                combinedResult.mDescription = batchResult.mDescription;
                failed = true;
                break;
            }
            // Merged by userId, so an id found in several batches keeps the card from the last
            // batch.
            for (String key : ((HashMap<String, JSONObject>) batchResult.mValue).keySet()) {
                users.put(key, ((HashMap<String, JSONObject>) batchResult.mValue).get(key));
            }
        }
        if (failed) {
            combinedResult.mValue = new HashMap<String, JSONObject>();
        } else {
            combinedResult.mValue = users;
            // On success the code and description are reset explicitly, because combinedResult
            // starts as a fresh WebServiceResult.
            combinedResult.mCode = 0;
            combinedResult.mDescription = "";
        }
        return combinedResult;
    }

    private static WebServiceResult queryUserCardsForOneBatch(ArrayList<String> userIds) {
        // The server receives the batch as a single comma-separated "ids" value, e.g. "a,b,c".
        String text = TextUtils.join(",", userIds);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ids", text);

        return WebServiceResult.parseResult(SimpleRequest.getAsJSON(
                "https://api.account.xiaomi.com/pass/usersCard", parameters, null,
                true).getBody(),
                new WebServiceResult.ValueParser<HashMap<String, JSONObject>>(false) {

                    @Override
                    public HashMap<String, JSONObject> parseValue(JSONObject response,
                            int code, JSONObject result) throws JSONException {
                        HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
                        if (code == 0) {
                            JSONArray array = result.optJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject card = array.getJSONObject(i);
                                // Each card is keyed by its own "userId" field rather than by the
                                // id that was requested; a later card with the same userId
                                // replaces an earlier one.
                                map.put(card.getString("userId"), card);
                            }
                        }
                        return map;
                    }

                });
    }

    /*
     * ret: java.lang.String
     */
    public static WebServiceResult bindSns(Account account, ExtendedAuthToken authToken,
            String appId, String accessToken) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userId", account.name);
        parameters.put("appid", appId);
        parameters.put("accessToken", accessToken);

        return WebServiceResult.parseResult(SecureRequest.postAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/accessToken/full/bind",
                account.name), parameters, account.name, authToken, null, true).getBody(),
                new WebServiceResult.ValueParser<String>(true) {

                    @Override
                    public String parseValue(JSONObject response, int code, JSONObject result) {
                        // On success the value is an empty string; on failure it is the top-level
                        // "info" text of the response, not a field of result.
                        return code == 0 ? "" : response.optString("info");
                    }

                });
    }

    public static WebServiceResult unbindSnsAccessToken(Account account,
            ExtendedAuthToken authToken, String snsType) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userId", account.name);
        parameters.put("snsType", snsType);

        // The null parser means a caller can only check the code; no value is extracted.
        return WebServiceResult.parseResult(SecureRequest.postAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/accessToken/full/delete",
                account.name), parameters, account.name, authToken, null, true).getBody(),
                WebServiceResult.mNullParser);
    }

    /*
     * ret: java.lang.String
     */
    public static WebServiceResult querySnsAccessToken(Account account,
            ExtendedAuthToken authToken, String snsType) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userId", account.name);
        parameters.put("snsType", snsType);

        return WebServiceResult.parseResult(SecureRequest.getAsJSON(
                String.format("https://api.account.xiaomi.com/pass/v2/safe/user/%s/accessToken",
                        account.name), parameters, account.name, authToken, null, true).getBody(),
                new WebServiceResult.ValueParser<String>(false) {

                    @Override
                    public String parseValue(JSONObject response, int code, JSONObject result) {
                        // Returns the "key" field of result, or "" when it is absent or the code
                        // is non-zero.
                        return (code == 0 ? result.optString("key") : "");
                    }

                });
    }

    public static WebServiceResult queryAccountProfile(Account account, ExtendedAuthToken authToken) {
        return WebServiceResult.parseResult(SecureRequest.getAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/coreInfo",
                account.name), null, account.name, authToken, null, true).getBody(),
                new WebServiceResult.ValueParser<JSONObject>(false) {

                    @Override
                    public JSONObject parseValue(JSONObject response, int code, JSONObject result) {
                        // The whole result object is the profile; on a non-zero code the value is
                        // null.
                        return (code != 0 ? null : result);
                    }

                });
    }

    /**
     * @throws JSONException
     */
    public static WebServiceResult changeAvatar(Account account,
            ExtendedAuthToken authToken, String targetImageFilePath) throws JSONException {
        // Each step runs only if the one before is ok; the first result that is not ok is returned
        // unchanged.
        WebServiceResult res = requestUpdateIcon(account, authToken);
        if (res.isOk()) {
            // getString throws JSONException when "uploadUrl" is missing, which is the exception
            // this method declares.
            String uploadUrl = ((JSONObject) res.mValue).getString("uploadUrl");
            res = uploadIcon(account, uploadUrl, targetImageFilePath);
            if (res.isOk()) {
                res = commitUpdateIcon(account, authToken, (JSONObject) res.mValue);
            }
        }
        return res;
    }

    private static WebServiceResult requestUpdateIcon(Account account,
            ExtendedAuthToken authToken) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The "method" = "json" parameter is sent with this request alongside the signed account
        // name and auth token.
        parameters.put("method", "json");
        return WebServiceResult.parseResult(SecureRequest.getAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/updateIconRequest",
                account.name), parameters, account.name, authToken, null, true).getBody(),
                WebServiceResult.mJSONObjectParser);
    }

    private static WebServiceResult uploadIcon(Account account, String url,
            String targetImageFilePath) {
        // The upload goes straight to the given URL through a plain HttpClient, without the
        // signed SecureRequest wrapper or the auth token. Its connections are shut down at the end.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            // The server receives the file in a multipart part named "userfile".
            entity.addPart("userfile", new FileBody(new File(targetImageFilePath)));
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                // parseResult only supplies the code and description; the value is then replaced
                // with the full response, so commitUpdateIcon receives the whole upload reply.
                WebServiceResult res = WebServiceResult.parseResult(json,
                        WebServiceResult.mJSONObjectParser);
                res.mValue = json;
                return res;
            }
            // Any status other than 200 becomes an exception: 403 gives AccessDeniedException, 401
            // and 400 give AuthenticationFailureException, and every other code gives IOException.
            if (code == HttpStatus.SC_FORBIDDEN) {
                throw new AccessDeniedException(
                        "access denied, encrypt error or user is forbidden to access the resource");
            } else if (code == HttpStatus.SC_UNAUTHORIZED
                    || code == HttpStatus.SC_BAD_REQUEST) {
                throw new AuthenticationFailureException(
                        "authentication failure for post, code: " + code);
            } else {
                throw new IOException("unexpected http res code: " + code);
            }
        } catch (Throwable e) {
            // Every throwable, including the ones thrown just above, is rethrown as is. Checked
            // exceptions therefore reach the caller even though the method does not declare them.
            throw MiPassportWebService.<RuntimeException>sneakyThrow(e);
        } finally {
            // Runs on both success and exception, so the client's connections are released either
            // way.
            client.getConnectionManager().shutdown();
        }
    }

    private static WebServiceResult commitUpdateIcon(Account account,
            ExtendedAuthToken token, JSONObject json) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The full upload reply is serialized, URL-safe Base64 encoded and sent as the "json"
        // parameter.
        String byteStr = Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE);
        parameters.put("json", byteStr);
        // Like changeNickname, this call adds "sid" = "passportapi" to its parameters.
        parameters.put("sid", "passportapi");
        return WebServiceResult.parseResult(SecureRequest.postAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/updateIconCommit",
                account.name), parameters, account.name, token, null, true).getBody(),
                WebServiceResult.mJSONObjectParser);
    }

    public static WebServiceResult changeNickname(Account account,
            ExtendedAuthToken token, String nickName) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userId", account.name);
        // The new nickname is sent together with the userId, which is also in the URL path.
        parameters.put("nickname", nickName);
        parameters.put("sid", "passportapi");
        return WebServiceResult.parseResult(SecureRequest.postAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/setNickname",
                account.name), parameters, account.name, token, null, true).getBody(),
                WebServiceResult.mJSONObjectParser);
    }

    public static WebServiceResult changePassword(Account account,
            ExtendedAuthToken authToken, String old, String newPwd) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Both the new and the old password go in the signed request; the account appears only in
        // the URL path.
        parameters.put("password", newPwd);
        parameters.put("oldPassword", old);
        return WebServiceResult.parseResult(SecureRequest.postAsJSON(String.format(
                "https://api.account.xiaomi.com/pass/v2/safe/user/%s/password",
                account.name), parameters, account.name, authToken, null, true).getBody(),
                WebServiceResult.mJSONObjectParser);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so nothing is checked at run time. At the call site T
        // is RuntimeException, so the compiler does not require a throws clause. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // sees that the method ends there.
        throw (T) thrown;
    }

}
