/*
 * Asks the server in the background whether the content named in the parameters can be ordered,
 * then reports the answer to the caller's Handler. The constructor keeps the context, the
 * parameter map and the Handler. excute then runs an AsyncTask that builds a GET from contentId
 * and an optional chapterId and sends the stored cookie. It saves the first returned cookie and
 * hands the body to onJsonParser. Once the request is built, a finally block sends the Handler one
 * Message, with arg1 holding the HTTP status (or -1) and obj holding a Boolean.
 */
package com.obletec.sdk.httpservice.http.ues;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.util.CookieManagerUtil;
import com.obletec.sdk.util.NLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**调用UES接口，判定mdn是否能够订购此内容
 */
public class CheckAgentOrder extends UESInterfaceTask
{
    Handler handler = null;
    Context mContext = null;
    /**
     * Should hold String values under contentId and, optionally, chapterId; the constructor
     * replaces this empty default with the caller's map.
     */
    HashMap mParams = new HashMap();
    public CheckAgentOrder(final Context appContext, final HashMap parmaters, final Handler hand)
    {
        super();
        mParams = parmaters;
        handler = hand;
        mContext = appContext;
    }
    
    /**
     * 执行请求
     */
    public void excute(final String serverUrl)
    {
        // serverUrl is used only for this log line and as the cookie key. The request itself
        // always goes to ObleTec.URL_CHECK_AGENT_ORDER.
        NLog.w("[CheckAgentOrder]", "url = " + serverUrl);
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                List<NameValuePair> parmas = new LinkedList<NameValuePair>();
                parmas.add(new BasicNameValuePair("contentId", (String)mParams.get("contentId")));
                // TextUtils.isEmpty treats null and "" alike, so chapterId is left out in both
                // cases; for example, contentId 123 with no chapterId gives the query
                // contentId=123.
                if (!TextUtils.isEmpty((String)mParams.get("chapterId")))
                {
                    parmas.add(new BasicNameValuePair("chapterId", (String)mParams.get("chapterId")));
                }
                
                String formatparmas = URLEncodedUtils.format(parmas, "UTF-8");
                HttpGet get = new HttpGet(ObleTec.URL_CHECK_AGENT_ORDER + "?" + formatparmas);
                get.setHeader("Cookie", CookieManagerUtil.readCookieStr(ObleTec.getInstance().getObleTecAppContext()));
                // A new client is made on every call and stored in the inherited httpClient field,
                // so its cookie store holds only cookies from this one response.
                httpClient = new DefaultHttpClient();
                HttpParams httpParams = new BasicHttpParams();
                
                HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIME);
                
                httpClient.setParams(httpParams);
                boolean result = false;
                // These are the values the Handler sees if no response arrives: arg1 is -1 and obj
                // is Boolean false.
                Message msg = Message.obtain();
                msg.arg1 = -1;
                msg.obj = result;
                try
                {
                    HttpResponse response = httpClient.execute(get);
                    int resCode = response.getStatusLine().getStatusCode();
                    // Set before the body is read, so a failure while reading the entity still
                    // reports the real status code.
                    msg.arg1 = resCode;
                    String json = EntityUtils.toString(response.getEntity(), "utf-8");
                    NLog.d("[CheckAgentOrder]", "resCode = " + resCode);
                    NLog.d("[CheckAgentOrder]", "result json = " + json);
                    
                    List<Cookie> cookieList = httpClient.getCookieStore().getCookies();
                    // Only the value of the first cookie is kept, stored under serverUrl rather
                    // than under the URL actually requested.
                    if (cookieList.size() > 0)
                    {
                        // 更新cookie
                        CookieManagerUtil.setCookie(mContext, serverUrl, cookieList.get(0).getValue());
                    }
                    
                    // Parsed whatever the status code, so a non-200 response whose body has a
                    // valid result flag still passes that flag on.
                    msg.obj = onJsonParser(json);
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    // Because this runs in finally, the caller hears back after network, read and
                    // unexpected errors too, with the defaults still in msg.
                    handler.sendMessage(msg);
                }
                return null;
            }
        }.execute();
    }
    
    /**
     * 解析接口返回json
     * @param jsonStr 返回json
     * @return 值为true或者false
     */
    protected Boolean onJsonParser(final String jsonStr)
    {
        boolean result = false;
        JSONObject jsonData = null;
        try
        {
            // Non-JSON text or a missing result key throws JSONException and yields false; the
            // body {"result":true} yields true.
            jsonData = new JSONObject(jsonStr);
            result = jsonData.getBoolean("result");
        } catch (JSONException jsonE)
        {
            result = false;
            jsonE.printStackTrace();
        }
        
        return result;
    }
}
