package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class AdSchedule {
    static Descriptors.Descriptor internal_static_ad_Schedule_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_Schedule_fieldAccessorTable;
    static Descriptors.FileDescriptor descriptor;

    private AdSchedule() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{""}, new Descriptors.FileDescriptor[]{AdCell.getDescriptor(), ClientInfo.getDescriptor()}, new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                internal_static_ad_Schedule_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
                internal_static_ad_Schedule_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_Schedule_descriptor, new String[]{"AdType", "Media", "LatestShowTime", "LastUpdateTime", "CurCursor", "TotalShowTime", "FictionInfo", "AdCells", "BookInfo"});
                return null;
            }
        });
    }
}
