package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum ClientInfo$Media implements ProtocolMessageEnum {
    Fiction(0, 2),
    Evlerio(1, 6),
    Tv(2, 8);

    public static final int Fiction_VALUE = 2;
    public static final int Evlerio_VALUE = 6;
    public static final int Tv_VALUE = 8;
    private static Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
        @Override
        public Internal.EnumLite findValueByNumber(int number) {
            return ClientInfo$Media.valueOf(number);
        }
    };
    private static final ClientInfo$Media[] VALUES = values();
    private final int index;
    private final int value;

    @Override
    public final int getNumber() {
        return this.value;
    }

    public static ClientInfo$Media valueOf(int value) {
        switch (value) {
            case 2:
                return Fiction;
            case 6:
                return Evlerio;
            case 8:
                return Tv;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap internalGetValueMap() {
        return internalValueMap;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
    }

    public static final Descriptors.EnumDescriptor getDescriptor() {
        return (Descriptors.EnumDescriptor) ClientInfo.getDescriptor().getEnumTypes().get(0);
    }

    public static ClientInfo$Media valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
    }

    private ClientInfo$Media(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
