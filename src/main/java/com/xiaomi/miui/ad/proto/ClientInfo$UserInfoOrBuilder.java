package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ByteString;

public interface ClientInfo$UserInfoOrBuilder extends MessageOrBuilder {
    boolean hasImei();

    String getImei();

    ByteString getImeiBytes();

    boolean hasMac();

    String getMac();

    ByteString getMacBytes();

    boolean hasUserId();

    String getUserId();

    ByteString getUserIdBytes();

    boolean hasAndroidId();

    String getAndroidId();

    ByteString getAndroidIdBytes();

    boolean hasLanguage();

    String getLanguage();

    ByteString getLanguageBytes();

    boolean hasCountry();

    String getCountry();

    ByteString getCountryBytes();

    boolean hasCarrier();

    String getCarrier();

    ByteString getCarrierBytes();
}
