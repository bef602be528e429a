/*
 * Holds the runtime protobuf descriptor for a schedule message with nine fields, its field
 * accessor table, and the read interface shared by the message and its builder. The static
 * initializer builds the file descriptor with the AdCell and ClientInfo descriptors as
 * dependencies, then a callback fills the three static fields.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public final class AdSchedule {
    /**
     * Set by the descriptor callback below; null before it runs.
     */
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
        // Calling AdCell.getDescriptor() and ClientInfo.getDescriptor() here initializes those
        // classes first, so their descriptors exist before this file links to them.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{""}, new Descriptors.FileDescriptor[]{AdCell.getDescriptor(), ClientInfo.getDescriptor()}, new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                // Assigned first because the following lines read it back through getDescriptor().
                descriptor = root;
                internal_static_ad_Schedule_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
                // Names follow the descriptor's field order; protobuf later resolves each one to
                // has/get accessors on the message and builder classes.
                internal_static_ad_Schedule_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_Schedule_descriptor, new String[]{"AdType", "Media", "LatestShowTime", "LastUpdateTime", "CurCursor", "TotalShowTime", "FictionInfo", "AdCells", "BookInfo"});
                // Null means no extension registry is needed to reparse the descriptor's options.
                return null;
            }
        });
    }

    public interface ScheduleOrBuilder extends MessageOrBuilder {
        boolean hasAdType();

        AdCell.AdType getAdType();

        boolean hasMedia();

        ClientInfo.Media getMedia();

        boolean hasLatestShowTime();

        long getLatestShowTime();

        boolean hasLastUpdateTime();

        long getLastUpdateTime();

        boolean hasCurCursor();

        int getCurCursor();

        boolean hasTotalShowTime();

        int getTotalShowTime();

        boolean hasFictionInfo();

        ClientInfo.FictionInfo getFictionInfo();

        ClientInfo.FictionInfoOrBuilder getFictionInfoOrBuilder();

        /**
         * getAdCells(i) and getAdCellsOrBuilder(i) take indexes from 0 to getAdCellsCount() - 1.
         */
        List getAdCellsList();

        AdCell.Cell getAdCells(int i);

        int getAdCellsCount();

        List getAdCellsOrBuilderList();

        AdCell.CellOrBuilder getAdCellsOrBuilder(int i);

        boolean hasBookInfo();

        ClientInfo.BookInfo getBookInfo();

        ClientInfo.BookInfoOrBuilder getBookInfoOrBuilder();
    }
}
