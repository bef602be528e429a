package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class ClientInfo {
    static Descriptors.Descriptor internal_static_ad_DeviceInfo_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_DeviceInfo_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_ad_UserInfo_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_UserInfo_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_ad_FictionInfo_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_FictionInfo_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_ad_BookInfo_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_BookInfo_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_ad_TvScreenSaveInfo_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_TvScreenSaveInfo_fieldAccessorTable;
    static Descriptors.Descriptor internal_static_ad_Client_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_ad_Client_fieldAccessorTable;
    static Descriptors.FileDescriptor descriptor;

    private ClientInfo() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"",
                        "", ""},
                new Descriptors.FileDescriptor[0], new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_ad_DeviceInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
                        internal_static_ad_DeviceInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_DeviceInfo_descriptor, new String[]{
                                "Device",
                                "Model",
                                "DisplayDensity",
                                "DisplayResolution",
                                "AndroidVersion",
                                "MiuiVersion"
                        });
                        internal_static_ad_UserInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
                        internal_static_ad_UserInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_UserInfo_descriptor, new String[]{"Imei", "Mac", "UserId", "AndroidId", "Language", "Country", "Carrier"});
                        internal_static_ad_FictionInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(2);
                        internal_static_ad_FictionInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_FictionInfo_descriptor, new String[]{"Cp", "BookId", "BookName", "BookCategory", "Tag"});
                        internal_static_ad_BookInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(3);
                        internal_static_ad_BookInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_BookInfo_descriptor, new String[]{"Cp", "BookId", "BookName", "BookCategory", "Tag"});
                        internal_static_ad_TvScreenSaveInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(4);
                        internal_static_ad_TvScreenSaveInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_TvScreenSaveInfo_descriptor, new String[]{"Cp", "CategoryId", "SubjectId"});
                        internal_static_ad_Client_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(5);
                        internal_static_ad_Client_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_Client_descriptor, new String[]{"DeviceInfo", "UserInfo", "Media", "FictionInfo", "BookInfo", "TvScreenSaveInfo"});
                        return null;
                    }
                });
    }
}
