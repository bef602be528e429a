/*
 * Wraps an upload response, keeping the raw JSON and reading upload_id and the kss object from it
 * when built.
 */
package com.xiaomi.xmsf.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudFileUploadData {
	private String mUploadId;
	private KssFileUploadData mKssFileUploadData;
	private JSONObject mData;
	
	public MiCloudFileUploadData(JSONObject json) {
		mData = json;
		// A missing upload_id leaves both fields null; a missing kss object leaves the id set and
		// the KSS data null.
		try {
			mUploadId = mData.getString("upload_id");
			mKssFileUploadData = new KssFileUploadData(mData.getJSONObject("kss"));
		} catch (JSONException e) {
		}
	}
	
	public String getUploadId() {
		return mUploadId;
	}
	
	public KssFileUploadData getKssFileUploadData() {
		return mKssFileUploadData;
	}
	
	public JSONObject getData() {
		return mData;
	}
}
