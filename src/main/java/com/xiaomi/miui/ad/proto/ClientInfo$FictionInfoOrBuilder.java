package com.xiaomi.miui.ad.proto;

import com.b.a.fl;
import com.b.a.h;

import java.util.List;

public interface ClientInfo$FictionInfoOrBuilder extends fl {
    boolean hasCp();

    String getCp();

    h getCpBytes();

    boolean hasBookId();

    String getBookId();

    h getBookIdBytes();

    boolean hasBookName();

    String getBookName();

    h getBookNameBytes();

    boolean hasBookCategory();

    String getBookCategory();

    h getBookCategoryBytes();

    List getTagList();

    int getTagCount();

    String getTag(int i);

    h getTagBytes(int i);
}
