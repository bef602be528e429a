package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;

public interface AdBlockerInfo$BlockerOrBuilder
		extends MessageOrBuilder {

	boolean hasFictionBannerAdAvailable();

	boolean getFictionBannerAdAvailable();

	boolean hasCanFictionBannerAdDownloadInUnWifi();

	boolean getCanFictionBannerAdDownloadInUnWifi();

	boolean hasEvlerioFullScreenAdAvailable();

	boolean getEvlerioFullScreenAdAvailable();

	boolean hasCanEvlerioFullScreenAdDownloadInUnWifi();

	boolean getCanEvlerioFullScreenAdDownloadInUnWifi();

	boolean hasTvScreenAdAvailable();

	boolean getTvScreenAdAvailable();

}
