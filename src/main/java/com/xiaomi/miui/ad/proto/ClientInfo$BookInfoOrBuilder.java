package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ByteString;

import java.util.List;

public interface ClientInfo$BookInfoOrBuilder extends MessageOrBuilder {
    boolean hasCp();

    String getCp();

    ByteString getCpBytes();

    boolean hasBookId();

    String getBookId();

    ByteString getBookIdBytes();

    boolean hasBookName();

    String getBookName();

    ByteString getBookNameBytes();

    boolean hasBookCategory();

    String getBookCategory();

    ByteString getBookCategoryBytes();

    List getTagList();

    int getTagCount();

    String getTag(int i);

    ByteString getTagBytes(int i);
}
