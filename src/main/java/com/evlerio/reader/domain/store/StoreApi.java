/*
 * Store queries over a session's request helper. Each call blocks on the network, so it belongs in
 * onSessionTry.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.WebResult;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.domain.account.AccountCredential;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's calls to the app web API, made on the thread of the session that holds them.
 */
public class StoreApi {
    private final WebSession session;
    private final AccountCredential credential;

    public StoreApi(WebSession session, AccountCredential credential) {
        this.session = session;
        this.credential = credential;
    }

    /**
     * storeType: 2 general, 3 male, 4 female.
     */
    public WebResult<List<HotWord>> fetchHotWords(int storeType) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(storeType));
        JSONObject answer = new JSONObject(this.session.request("GET", "store/hotwords", params));
        WebResult<List<HotWord>> result = new WebResult<>();
        // status is required, and an answer without it throws JSONException. A non-zero status is
        // returned, not thrown.
        result.statusCode = answer.getInt("status");
        List<HotWord> hotWords = new ArrayList<>();
        // items is optional, and a missing items array gives an empty list. Each item needs word
        // and book_id, and its type defaults to the requested storeType. For example,
        // {"word":"x","book_id":"7"} under storeType 3 gets type 3.
        JSONArray items = answer.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            hotWords.add(new HotWord(item.getString("word"), item.getString("book_id"), item.optInt("type", storeType)));
        }
        result.value = hotWords;
        return result;
    }
}
