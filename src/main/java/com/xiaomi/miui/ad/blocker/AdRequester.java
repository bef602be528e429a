/*
 * Posts the signed ad entrances to the given URL, parses the reply as JSON and passes its "blo"
 * field to AdBlockerManager before returning it.
 */
package com.xiaomi.miui.ad.blocker;

import android.util.Log;

import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.exception.AdFailureException;
import com.xiaomi.miui.ad.track.HttpDownloader;
import com.xiaomi.miui.ad.track.RequestSigner;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester {
    /**
     * Any exception while signing or posting becomes an AdFailureException. A reply that is not
     * valid JSON only prints a stack trace and yields null, so callers must handle both outcomes.
     * A null list is posted unsigned.
     */
    public static JSONObject fetchAds(List adEntrances, String baseUrl) throws AdFailureException {
        String httpContent;
        try {
            if (null != adEntrances) {
                RequestSigner.addSignature(adEntrances, DeviceInfo.clientId, DeviceInfo.media.name());
            }
            httpContent = HttpDownloader.postForm(adEntrances, baseUrl);

        } catch (Exception ex) {
            throw new AdFailureException(ex);
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(httpContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Log.d("Ad SDK", "Http Response" + jsonObject.toString());
        AdBlockerManager.getInstance().loadBlockerInfo(jsonObject.optString("blo"));
        return jsonObject;

    }
}
