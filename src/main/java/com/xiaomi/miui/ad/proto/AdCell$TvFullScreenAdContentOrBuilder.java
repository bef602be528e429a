package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AdCell$TvFullScreenAdContentOrBuilder
		extends MessageOrBuilder {

	boolean hasAdType();

	AdCell$AdType getAdType();

	boolean hasAdId();

	String getAdId();

	ByteString getAdIdBytes();

	boolean hasPic4KPath();

	String getPic4KPath();

	ByteString getPic4KPathBytes();

	boolean hasPic4KUrl();

	String getPic4KUrl();

	ByteString getPic4KUrlBytes();

	boolean hasPicBlur2KPath();

	String getPicBlur2KPath();

	ByteString getPicBlur2KPathBytes();

	boolean hasPicBlur2KUrl();

	String getPicBlur2KUrl();

	ByteString getPicBlur2KUrlBytes();

	boolean hasPicNoword2KPath();

	String getPicNoword2KPath();

	ByteString getPicNoword2KPathBytes();

	boolean hasPicNoword2KUrl();

	String getPicNoword2KUrl();

	ByteString getPicNoword2KUrlBytes();

}
