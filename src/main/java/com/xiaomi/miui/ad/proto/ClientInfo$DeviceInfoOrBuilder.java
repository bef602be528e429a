package com.xiaomi.miui.ad.proto;

import com.b.a.fl;
import com.b.a.h;

public interface ClientInfo$DeviceInfoOrBuilder extends fl {
    boolean hasDevice();

    String getDevice();

    h getDeviceBytes();

    boolean hasModel();

    String getModel();

    h getModelBytes();

    boolean hasDisplayDensity();

    String getDisplayDensity();

    h getDisplayDensityBytes();

    boolean hasDisplayResolution();

    String getDisplayResolution();

    h getDisplayResolutionBytes();

    boolean hasAndroidVersion();

    String getAndroidVersion();

    h getAndroidVersionBytes();

    boolean hasMiuiVersion();

    String getMiuiVersion();

    h getMiuiVersionBytes();
}
