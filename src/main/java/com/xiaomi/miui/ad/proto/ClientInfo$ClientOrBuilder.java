package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;

public interface ClientInfo$ClientOrBuilder extends MessageOrBuilder {
    boolean hasDeviceInfo();

    ClientInfo$DeviceInfo getDeviceInfo();

    ClientInfo$DeviceInfoOrBuilder getDeviceInfoOrBuilder();

    boolean hasUserInfo();

    ClientInfo$UserInfo getUserInfo();

    ClientInfo$UserInfoOrBuilder getUserInfoOrBuilder();

    boolean hasMedia();

    ClientInfo$Media getMedia();

    boolean hasFictionInfo();

    ClientInfo$FictionInfo getFictionInfo();

    ClientInfo$FictionInfoOrBuilder getFictionInfoOrBuilder();

    boolean hasBookInfo();

    ClientInfo$BookInfo getBookInfo();

    ClientInfo$BookInfoOrBuilder getBookInfoOrBuilder();

    boolean hasTvScreenSaveInfo();

    ClientInfo$TvScreenSaveInfo getTvScreenSaveInfo();

    ClientInfo$TvScreenSaveInfoOrBuilder getTvScreenSaveInfoOrBuilder();
}
