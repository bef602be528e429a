package com.xiaomi.miui.ad.proto;

import com.b.a.fl;
import com.b.a.h;

public interface ClientInfo$TvScreenSaveInfoOrBuilder extends fl {
    boolean hasCp();

    String getCp();

    h getCpBytes();

    boolean hasCategoryId();

    String getCategoryId();

    h getCategoryIdBytes();

    boolean hasSubjectId();

    String getSubjectId();

    h getSubjectIdBytes();
}
