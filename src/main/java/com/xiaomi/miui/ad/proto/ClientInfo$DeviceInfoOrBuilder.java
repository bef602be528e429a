package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ByteString;

public interface ClientInfo$DeviceInfoOrBuilder extends MessageOrBuilder {
    boolean hasDevice();

    String getDevice();

    ByteString getDeviceBytes();

    boolean hasModel();

    String getModel();

    ByteString getModelBytes();

    boolean hasDisplayDensity();

    String getDisplayDensity();

    ByteString getDisplayDensityBytes();

    boolean hasDisplayResolution();

    String getDisplayResolution();

    ByteString getDisplayResolutionBytes();

    boolean hasAndroidVersion();

    String getAndroidVersion();

    ByteString getAndroidVersionBytes();

    boolean hasMiuiVersion();

    String getMiuiVersion();

    ByteString getMiuiVersionBytes();
}
