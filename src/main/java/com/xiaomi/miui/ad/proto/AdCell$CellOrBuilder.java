package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AdCell$CellOrBuilder
		extends MessageOrBuilder {

	boolean hasAdType();

	AdCell$AdType getAdType();

	boolean hasAdId();

	String getAdId();

	ByteString getAdIdBytes();

	boolean hasFictionBannerAdContent();

	AdCell$FictionBannerAdContent getFictionBannerAdContent();

	AdCell$FictionBannerAdContentOrBuilder getFictionBannerAdContentOrBuilder();

	boolean hasEvlerioFullScreenAdContent();

	AdCell$EvlerioFullScreenAdContent getEvlerioFullScreenAdContent();

	AdCell$EvlerioFullScreenAdContentOrBuilder getEvlerioFullScreenAdContentOrBuilder();

	boolean hasLatestShowTime();

	long getLatestShowTime();

	boolean hasExpiredTime();

	long getExpiredTime();

	boolean hasUpdateTime();

	long getUpdateTime();

	boolean hasPriority();

	long getPriority();

	boolean hasTvFullScreenAdContent();

	AdCell$TvFullScreenAdContent getTvFullScreenAdContent();

	AdCell$TvFullScreenAdContentOrBuilder getTvFullScreenAdContentOrBuilder();

	boolean hasPicUrl();

	String getPicUrl();

	ByteString getPicUrlBytes();

}
