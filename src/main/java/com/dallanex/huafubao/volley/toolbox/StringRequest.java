package com.dallanex.huafubao.volley.toolbox;

import com.dallanex.huafubao.common.encrypt.Encryptor;
import com.dallanex.huafubao.volley.NetworkResponse;
import com.dallanex.huafubao.volley.Request;
import com.dallanex.huafubao.volley.Response;
import com.dallanex.huafubao.volley.VolleyError;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request {
	
	
	private final Response.Listener mListener;
	
	/**
	 * Creates a new request with the given method.
	 * @param method the request {@link Method} to use
	 * @param url URL to fetch the string at
	 * @param listener Listener to receive the String response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public StringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}
	
	/**
	 * Creates a new GET request.
	 * @param url URL to fetch the string at
	 * @param listener Listener to receive the String response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public StringRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}
	
	/**
	 * The base class delivers an Object; this forwards it to the String overload, which hands it
	 * to the listener.
	 */
	@Override
	protected void deliverResponse(Object response) {
		deliverResponse((String)response);
	}
	
	
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
	
	/**
	 * The body is decrypted with a fixed key before delivery. A decrypt failure becomes an error
	 * response, so the error listener runs instead of the success listener. Cache headers come
	 * from the HTTP response.
	 */
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {

		String parsed = null;
		String paramStr = null;
		Encryptor encryptor = null;
		try {
			paramStr = "Ms/JhfSs";
			encryptor = new Encryptor(paramStr);
			parsed = encryptor.decryptString(response.data);
		} catch (Exception e) {
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	
}
