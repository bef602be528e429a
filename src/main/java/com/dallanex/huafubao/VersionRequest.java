/*
 * Volley string request whose POST body is a JSON object holding only the SDK version under "mv",
 * encrypted by Encryptor. UpPay.fetchMd5AndPay sends it to fetch the plugin MD5 and version.
 */
package com.dallanex.huafubao;

import com.dallanex.huafubao.common.encrypt.Encryptor;
import com.dallanex.huafubao.volley.Response;
import com.dallanex.huafubao.volley.toolbox.StringRequest;

import org.json.JSONObject;

class VersionRequest extends StringRequest
{
	final UpPay upPay;

	VersionRequest(UpPay upPay, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		super(method, url, listener, errorListener);
		this.upPay = upPay;
	}

	@Override
	public byte[] getBody()
	{
		JSONObject reqBody = new JSONObject();
		byte[] postData = null;
		try
		{
			reqBody = new JSONObject();
			reqBody.put("mv", UpPay.sdk_version);
			Encryptor enc = new Encryptor();
			// A failure while building or encrypting is printed, and the request body is left
			// null.
			postData = enc.encrypt(reqBody.toString().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return postData;
	}
}
