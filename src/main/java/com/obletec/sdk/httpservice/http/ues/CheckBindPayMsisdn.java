/*
 * Asks the server in the background whether a number is already bound to a paying number, then
 * reports a Bundle to the caller's Handler. excute turns every entry of the parameter map into a
 * query parameter on the given URL and sends the stored cookie. It saves the first returned cookie
 * under that URL and lets onJsonParser turn the body into a Bundle. The Message carries the HTTP
 * status in arg1 (or -1) and the Bundle as its data, which holds resultCode -1 when the request or
 * parsing fails.
 */
package com.obletec.sdk.httpservice.http.ues;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.util.CookieManagerUtil;
import com.obletec.sdk.util.NLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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

/**调用UES接口，判定mdn是否已经绑定付费号码
 *
 */
public class CheckBindPayMsisdn extends UESInterfaceTask
{
    Handler handler = null;
    Context mContext = null;
    HashMap mParams = new HashMap();
    public CheckBindPayMsisdn(final Context appContext, final HashMap parmaters, final Handler hand)
    {
        super();
        mParams = parmaters;
        handler = hand;
        mContext = appContext;
    }
    
    /**
     * 执行请求
     */
    public void excute(final String url)
    {
        NLog.w("[CheckBindPayMsisdn]", "url = " + url);
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                List<NameValuePair> parmas = new LinkedList<NameValuePair>();
                // Every map entry becomes a query parameter, so keys and values must be Strings
                // for this unchecked cast; HashMap iteration order decides the parameter order.
                for (Map.Entry<String, String> entry : ((Map<String, String>)mParams).entrySet())
                {
                    parmas.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                
                String formatparmas = URLEncodedUtils.format(parmas, "UTF-8");
                // The request goes to the URL passed in, and that URL is also the key under which
                // the returned cookie is saved.
                HttpGet get = new HttpGet(url + "?" + formatparmas);
                get.setHeader("Cookie", CookieManagerUtil.readCookieStr(ObleTec.getInstance().getObleTecAppContext()));
                httpClient = new DefaultHttpClient();
                HttpParams httpParams = new BasicHttpParams(); 
                
                HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT); 
                HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIME);   
                
                httpClient.setParams(httpParams);
                Message msg = Message.obtain();
                // Starts empty; if the request or the read fails, only resultCode -1 is added
                // before the Bundle is sent.
                Bundle data = new Bundle();
                msg.arg1 = -1;
                
                try
                {
                    HttpResponse response = httpClient.execute(get);
                    int resCode = response.getStatusLine().getStatusCode();
                    // Set as soon as a response arrives, so a later failure still reports the real
                    // status alongside resultCode -1.
                    msg.arg1 = resCode;
                    String json = EntityUtils.toString(response.getEntity(), "utf-8");
                    NLog.d("[CheckBindPayMsisdn]", "resCode = " + resCode);
                    NLog.d("[CheckBindPayMsisdn]", "result json = " + json);
                    
                    List<Cookie> cookieList = httpClient.getCookieStore().getCookies();
                    // Only the value of the first cookie is saved.
                    if (cookieList.size() > 0)
                    {
                        // 更新cookie
                        CookieManagerUtil.setCookie(mContext, url, cookieList.get(0).getValue());
                    }
                    
                    // Replaces the empty Bundle with the parsed one, whatever the HTTP status.
                    data = onJsonParser(json);
                }
                catch (IOException e)
                {
                    // Stored as a long, while a parsed response stores resultCode as an int, so a
                    // reader must handle both types under this key.
                    data.putLong("resultCode", -1);
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    data.putLong("resultCode", -1);
                    e.printStackTrace();
                }
                finally
                {
                    // Attached in finally, so the Handler gets the Bundle after a success and
                    // after either caught failure.
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                return null;
            }
        }.execute();
    }
    
    /**
    * 解析接口返回json
    * @param jsonStr 返回json
    * @return data
    */
    protected Bundle onJsonParser(final String jsonStr)
    {
        Bundle data = new Bundle();
        JSONObject jsonData = null;
        try
        {
            jsonData = new JSONObject(jsonStr);
            int resultCode = jsonData.getInt("resultCode");
            data.putInt("resultCode", resultCode);
            // isBind is read only when the body reports resultCode 200, and payMsisdn only when
            // isBind is true; any other code gives a Bundle holding resultCode alone.
            if (resultCode == 200)
            {
                boolean isBind = jsonData.getBoolean("isBind");
                data.putBoolean("isBind", isBind);
                if (isBind)
                {
                    long payMsisdn = jsonData.getLong("payMsisdn");
                    data.putLong("payMsisdn", payMsisdn);
                }
            }
        } catch (JSONException jsonE)
        {
            // Keys added earlier stay: for resultCode 200 and isBind true with no payMsisdn, the
            // Bundle keeps isBind true and resultCode becomes the long -1.
            data.putLong("resultCode", -1);
            jsonE.printStackTrace();
        }
        
        return data;
    }
}
