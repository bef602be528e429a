/*
 * Work item that carries the account id and namespace, writing them into its JSON under two
 * storage_task_item keys in syncTypeDetails and reading them back in parseTypeDetails.
 */
package com.xiaomi.xmsf.storage;

import com.xiaomi.xmsf.common.AsyncWorkItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudFileSystemTaskItem extends AsyncWorkItem {
	private String mMiAccountId;
	private String mNamespace;
	
	public MiCloudFileSystemTaskItem(String miAccountId, String namespace, String typeId, int priority, int executionDuration) {
		super(typeId, priority, executionDuration);
		mMiAccountId = miAccountId;
		mNamespace = namespace;
		
	}
	
	public MiCloudFileSystemTaskItem(JSONObject json) throws JSONException {
		super(json);
	}
	
	public final String getMiAccountId() {
		return mMiAccountId;
	}
	
	public final String getNamespace() {
		return mNamespace;
	}

	@Override
	protected void parseTypeDetails(JSONObject json) throws JSONException {
		super.parseTypeDetails(json);
		
		// optString yields an empty string, not null, when a key is missing.
		mMiAccountId = json.optString("storage_task_item_mi_account_id");
		mNamespace = json.optString("storage_task_item_namespace");
	}

	@Override
	protected void syncTypeDetails(JSONObject json) {
		super.syncTypeDetails(json);
		
		// An exception from put is ignored, leaving the keys unwritten while the rest of the
		// item's JSON stays as it is.
		try{
    		json.put("storage_task_item_mi_account_id", mMiAccountId);
    		json.put("storage_task_item_namespace", mNamespace);
		} catch(Exception e){
			;
		}
	}
}
