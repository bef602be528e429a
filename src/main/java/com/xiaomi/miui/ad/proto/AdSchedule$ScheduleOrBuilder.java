package com.xiaomi.miui.ad.proto;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface AdSchedule$ScheduleOrBuilder extends MessageOrBuilder {
    boolean hasAdType();

    AdCell$AdType getAdType();

    boolean hasMedia();

    ClientInfo$Media getMedia();

    boolean hasLatestShowTime();

    long getLatestShowTime();

    boolean hasLastUpdateTime();

    long getLastUpdateTime();

    boolean hasCurCursor();

    int getCurCursor();

    boolean hasTotalShowTime();

    int getTotalShowTime();

    boolean hasFictionInfo();

    ClientInfo$FictionInfo getFictionInfo();

    ClientInfo$FictionInfoOrBuilder getFictionInfoOrBuilder();

    List getAdCellsList();

    AdCell$Cell getAdCells(int i);

    int getAdCellsCount();

    List getAdCellsOrBuilderList();

    AdCell$CellOrBuilder getAdCellsOrBuilder(int i);

    boolean hasBookInfo();

    ClientInfo$BookInfo getBookInfo();

    ClientInfo$BookInfoOrBuilder getBookInfoOrBuilder();
}
