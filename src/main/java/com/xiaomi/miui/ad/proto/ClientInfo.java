package com.xiaomi.miui.ad.proto;

import com.b.a.cy;
import com.b.a.dj;
import com.b.a.dk;
import com.b.a.dr;
import com.b.a.ei;

public final class ClientInfo {
    static cy internal_static_ad_DeviceInfo_descriptor;
    static ei internal_static_ad_DeviceInfo_fieldAccessorTable;
    static cy internal_static_ad_UserInfo_descriptor;
    static ei internal_static_ad_UserInfo_fieldAccessorTable;
    static cy internal_static_ad_FictionInfo_descriptor;
    static ei internal_static_ad_FictionInfo_fieldAccessorTable;
    static cy internal_static_ad_BookInfo_descriptor;
    static ei internal_static_ad_BookInfo_fieldAccessorTable;
    static cy internal_static_ad_TvScreenSaveInfo_descriptor;
    static ei internal_static_ad_TvScreenSaveInfo_fieldAccessorTable;
    static cy internal_static_ad_Client_descriptor;
    static ei internal_static_ad_Client_fieldAccessorTable;
    static dj descriptor;

    private ClientInfo() {
    }

    public static void registerAllExtensions(dr dr) {
    }

    public static dj getDescriptor() {
        return descriptor;
    }

    static {
        dj.a(new String[]{"",
                        "", ""},
                new dj[0], new dk() {
                    @Override
                    public dr assignDescriptors(dj root) {
                        descriptor = root;
                        internal_static_ad_DeviceInfo_descriptor = (cy) getDescriptor().d().get(0);
                        internal_static_ad_DeviceInfo_fieldAccessorTable = new ei(internal_static_ad_DeviceInfo_descriptor, new String[]{
                                "Device",
                                "Model",
                                "DisplayDensity",
                                "DisplayResolution",
                                "AndroidVersion",
                                "MiuiVersion"
                        });
                        internal_static_ad_UserInfo_descriptor = (cy) getDescriptor().d().get(1);
                        internal_static_ad_UserInfo_fieldAccessorTable = new ei(internal_static_ad_UserInfo_descriptor, new String[]{"Imei", "Mac", "UserId", "AndroidId", "Language", "Country", "Carrier"});
                        internal_static_ad_FictionInfo_descriptor = (cy) getDescriptor().d().get(2);
                        internal_static_ad_FictionInfo_fieldAccessorTable = new ei(internal_static_ad_FictionInfo_descriptor, new String[]{"Cp", "BookId", "BookName", "BookCategory", "Tag"});
                        internal_static_ad_BookInfo_descriptor = (cy) getDescriptor().d().get(3);
                        internal_static_ad_BookInfo_fieldAccessorTable = new ei(internal_static_ad_BookInfo_descriptor, new String[]{"Cp", "BookId", "BookName", "BookCategory", "Tag"});
                        internal_static_ad_TvScreenSaveInfo_descriptor = (cy) getDescriptor().d().get(4);
                        internal_static_ad_TvScreenSaveInfo_fieldAccessorTable = new ei(internal_static_ad_TvScreenSaveInfo_descriptor, new String[]{"Cp", "CategoryId", "SubjectId"});
                        internal_static_ad_Client_descriptor = (cy) getDescriptor().d().get(5);
                        internal_static_ad_Client_fieldAccessorTable = new ei(internal_static_ad_Client_descriptor, new String[]{"DeviceInfo", "UserInfo", "Media", "FictionInfo", "BookInfo", "TvScreenSaveInfo"});
                        return null;
                    }
                });
    }
}
