package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AdCell$FictionBannerAdContentOrBuilder
		extends MessageOrBuilder {

	boolean hasAdType();

	AdCell$AdType getAdType();

	boolean hasAdId();

	String getAdId();

	ByteString getAdIdBytes();

	boolean hasTitle();

	String getTitle();

	ByteString getTitleBytes();

	boolean hasDescription();

	String getDescription();

	ByteString getDescriptionBytes();

	boolean hasPicPath();

	String getPicPath();

	ByteString getPicPathBytes();

	boolean hasPackageName();

	String getPackageName();

	ByteString getPackageNameBytes();

	boolean hasDownloadUrl();

	String getDownloadUrl();

	ByteString getDownloadUrlBytes();

	boolean hasSize();

	long getSize();

	boolean hasSessionTag();

	String getSessionTag();

	ByteString getSessionTagBytes();

}
