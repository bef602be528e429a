package com.xiaomi.miui.ad.proto;

import com.b.a.de;
import com.b.a.df;
import com.b.a.eu;
import com.b.a.ev;
import com.b.a.fn;

public enum ClientInfo$Media implements fn {
    Fiction(0, 2),
    Evlerio(1, 6),
    Tv(2, 8);

    public static final int Fiction_VALUE = 2;
    public static final int Evlerio_VALUE = 6;
    public static final int Tv_VALUE = 8;
    private static ev internalValueMap = new ev() {
        @Override
        public eu findValueByNumber(int number) {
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

    public static ev internalGetValueMap() {
        return internalValueMap;
    }

    public final df getValueDescriptor() {
        return (df) getDescriptor().e().get(this.index);
    }

    public final de getDescriptorForType() {
        return getDescriptor();
    }

    public static final de getDescriptor() {
        return (de) ClientInfo.getDescriptor().e().get(0);
    }

    public static ClientInfo$Media valueOf(df desc) {
        if (desc.f() != getDescriptor()) {
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.a()];
    }

    private ClientInfo$Media(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
