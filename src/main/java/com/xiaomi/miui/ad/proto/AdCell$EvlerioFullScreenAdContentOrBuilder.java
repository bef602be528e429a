package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AdCell$EvlerioFullScreenAdContentOrBuilder
		extends MessageOrBuilder {

	boolean hasAdType();

	AdCell$AdType getAdType();

	boolean hasAdId();

	String getAdId();

	ByteString getAdIdBytes();

	boolean hasRedirectUrl();

	String getRedirectUrl();

	ByteString getRedirectUrlBytes();

	boolean hasPicPath();

	String getPicPath();

	ByteString getPicPathBytes();

	boolean hasClickAreaType();

	AdCell$ClickAreaType getClickAreaType();

	boolean hasClickAreaRestrict();

	String getClickAreaRestrict();

	ByteString getClickAreaRestrictBytes();

	boolean hasSessionTag();

	String getSessionTag();

	ByteString getSessionTagBytes();

	boolean hasMark();

	String getMark();

	ByteString getMarkBytes();

}
