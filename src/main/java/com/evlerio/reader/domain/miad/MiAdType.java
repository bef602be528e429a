/*
 * Kinds of ad slot, each with an optional string value; NORMAL's is null.
 */
package com.evlerio.reader.domain.miad;

public enum MiAdType {
	
	NORMAL(null),
	EGGS("caidan");
	
	private final String mValue;
	private MiAdType(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
}
