/*
 * Holds quota byte counts and converts them to and from JSON under the keys total, available and
 * ns_used.
 */
package com.xiaomi.xmsf.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudQuota implements Cloneable {
	public long mTotalBytes = 0;
	public long mAvailableBytes = 0;
	public long mNamespaceUsedBytes = 0;
	
	public MiCloudQuota() {}
	
	/**
	 * optLong gives 0 for any key that is missing or not a number.
	 */
	public MiCloudQuota(JSONObject json) {
		mTotalBytes = json.optLong("total");
		mAvailableBytes = json.optLong("available");
		mNamespaceUsedBytes = json.optLong("ns_used");
	}
	
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try{
    		json.put("total", mTotalBytes);
    		json.put("available", mAvailableBytes);
    		json.put("ns_used", mNamespaceUsedBytes); 
		} catch(JSONException e){
			;
		}
		return json;
	}
	
	@Override
	public MiCloudQuota clone(){
		// The copy is shallow, which copies all three long fields; because the class implements
		// Cloneable, super.clone does not throw here and the result is never null.
		MiCloudQuota clone = null;
		try{
			clone = (MiCloudQuota)super.clone();
		} catch(CloneNotSupportedException e){
			;
		}
		
		return clone;
	}
}
