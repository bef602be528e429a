package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ByteString;

public interface ClientInfo$TvScreenSaveInfoOrBuilder extends MessageOrBuilder {
    boolean hasCp();

    String getCp();

    ByteString getCpBytes();

    boolean hasCategoryId();

    String getCategoryId();

    ByteString getCategoryIdBytes();

    boolean hasSubjectId();

    String getSubjectId();

    ByteString getSubjectIdBytes();
}
