package com.xiaomi.miui.ad.proto;

import com.b.a.cy;
import com.b.a.dj;
import com.b.a.dk;
import com.b.a.dr;
import com.b.a.ei;

public final class AdSchedule {
    static cy internal_static_ad_Schedule_descriptor;
    static ei internal_static_ad_Schedule_fieldAccessorTable;
    static dj descriptor;

    private AdSchedule() {
    }

    public static void registerAllExtensions(dr dr) {
    }

    public static dj getDescriptor() {
        return descriptor;
    }

    static {
        dj.a(new String[]{""}, new dj[]{AdCell.getDescriptor(), ClientInfo.getDescriptor()}, new dk() {
            @Override
            public dr assignDescriptors(dj root) {
                descriptor = root;
                internal_static_ad_Schedule_descriptor = (cy) getDescriptor().d().get(0);
                internal_static_ad_Schedule_fieldAccessorTable = new ei(internal_static_ad_Schedule_descriptor, new String[]{"AdType", "Media", "LatestShowTime", "LastUpdateTime", "CurCursor", "TotalShowTime", "FictionInfo", "AdCells", "BookInfo"});
                return null;
            }
        });
    }
}
