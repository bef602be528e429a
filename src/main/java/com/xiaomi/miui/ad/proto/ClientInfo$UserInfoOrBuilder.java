package com.xiaomi.miui.ad.proto;

import com.b.a.fl;
import com.b.a.h;

public interface ClientInfo$UserInfoOrBuilder extends fl {
    boolean hasImei();

    String getImei();

    h getImeiBytes();

    boolean hasMac();

    String getMac();

    h getMacBytes();

    boolean hasUserId();

    String getUserId();

    h getUserIdBytes();

    boolean hasAndroidId();

    String getAndroidId();

    h getAndroidIdBytes();

    boolean hasLanguage();

    String getLanguage();

    h getLanguageBytes();

    boolean hasCountry();

    String getCountry();

    h getCountryBytes();

    boolean hasCarrier();

    String getCarrier();

    h getCarrierBytes();
}
