/*
 * Declares six protobuf message types (DeviceInfo, UserInfo, FictionInfo, BookInfo,
 * TvScreenSaveInfo, Client) through their read interfaces, together with their descriptors, their
 * accessor tables and the Media enum. A static initializer builds the file descriptor with no
 * dependencies. A callback then stores each message descriptor by its position in the file and
 * pairs it with a table of field names. Each Media constant carries two numbers: a position used
 * to find its descriptor entry, and a wire number used when messages are read or written.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ProtocolMessageEnum;

import java.util.List;

public final class ClientInfo {
    /**
     * Each descriptor and table pair is filled by the callback in the static block; both are null
     * before it runs.
     */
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
    /**
     * Root of the file; getDescriptor() and the Media enum read their types from it.
     */
    static Descriptors.FileDescriptor descriptor;

    private ClientInfo() {
    }

    /**
     * Adds nothing, since this file declares no extensions.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        // Passes no dependency descriptors; AdSchedule's initializer calls
        // ClientInfo.getDescriptor(), which runs this block before AdSchedule builds its own file.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"",
                        "", ""},
                new Descriptors.FileDescriptor[0], new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                        // Set before the lookups below, which read it back through
                        // getDescriptor().
                        descriptor = root;
                        // Indexes 0 to 5 follow the order in which the message types are declared
                        // in the file; shifting one would pair a table with the wrong type.
                        internal_static_ad_DeviceInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
                        // Field names in descriptor order; protobuf later maps each to has/get
                        // accessor names by reflection on the message and builder classes.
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
                        // BookInfo uses the same five field names as FictionInfo, matching their
                        // identical read interfaces, but has its own descriptor at index 3.
                        internal_static_ad_BookInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_BookInfo_descriptor, new String[]{"Cp", "BookId", "BookName", "BookCategory", "Tag"});
                        internal_static_ad_TvScreenSaveInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(4);
                        internal_static_ad_TvScreenSaveInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_TvScreenSaveInfo_descriptor, new String[]{"Cp", "CategoryId", "SubjectId"});
                        internal_static_ad_Client_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(5);
                        // Field names line up with the five message types above plus the Media
                        // enum.
                        internal_static_ad_Client_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_ad_Client_descriptor, new String[]{"DeviceInfo", "UserInfo", "Media", "FictionInfo", "BookInfo", "TvScreenSaveInfo"});
                        // Null means no extension registry is needed to reparse options.
                        return null;
                    }
                });
    }

    /**
     * Each constant stores its declaration index and a separate wire number; for example, Evlerio
     * has index 1 and number 6.
     */
    public enum Media implements ProtocolMessageEnum {
        Fiction(0, 2),
        Evlerio(1, 6),
        Tv(2, 8);

        public static final int Fiction_VALUE = 2;
        public static final int Evlerio_VALUE = 6;
        public static final int Tv_VALUE = 8;
        /**
         * Lookup used by the protobuf runtime; it delegates to valueOf(int), so an unknown number
         * yields null.
         */
        private static Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
            @Override
            public Internal.EnumLite findValueByNumber(int number) {
                return Media.valueOf(number);
            }
        };
        /**
         * Cached because values() returns a new array on each call; valueOf(EnumValueDescriptor)
         * indexes this copy.
         */
        private static final Media[] VALUES = values();
        /**
         * Position among the enum's descriptor values, read by getValueDescriptor().
         */
        private final int index;
        /**
         * Wire number returned by getNumber().
         */
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Maps a wire number to a constant; numbers with no constant, such as 0 or 3, return null
         * instead of throwing, so callers must check.
         */
        public static Media valueOf(int value) {
            switch (value) {
                case 2:
                    return Fiction;
                case 6:
                    return Evlerio;
                case 8:
                    return Tv;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Looks up by index, not by wire number: Tv has index 2, so this reads entry 2 rather than
         * 8.
         */
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Media is the file's first enum type, so it sits at position 0.
         */
        public static final Descriptors.EnumDescriptor getDescriptor() {
            return (Descriptors.EnumDescriptor) ClientInfo.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Rejects value descriptors that belong to another enum type, then maps by position.
         */
        public static Media valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            // Relies on the constants being declared in the descriptor's value order; for example,
            // index 1 gives Evlerio.
            return VALUES[desc.getIndex()];
        }

        private Media(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Read view shared by the message and its builder; each string field has a has* presence
     * check, a String getter and a Bytes getter for the raw UTF-8 form.
     */
    public interface DeviceInfoOrBuilder extends MessageOrBuilder {
        boolean hasDevice();

        String getDevice();

        ByteString getDeviceBytes();

        boolean hasModel();

        String getModel();

        ByteString getModelBytes();

        boolean hasDisplayDensity();

        String getDisplayDensity();

        ByteString getDisplayDensityBytes();

        boolean hasDisplayResolution();

        String getDisplayResolution();

        ByteString getDisplayResolutionBytes();

        boolean hasAndroidVersion();

        String getAndroidVersion();

        ByteString getAndroidVersionBytes();

        boolean hasMiuiVersion();

        String getMiuiVersion();

        ByteString getMiuiVersionBytes();
    }

    /**
     * Same has/String/Bytes accessors per field as DeviceInfoOrBuilder, across seven fields.
     */
    public interface UserInfoOrBuilder extends MessageOrBuilder {
        boolean hasImei();

        String getImei();

        ByteString getImeiBytes();

        boolean hasMac();

        String getMac();

        ByteString getMacBytes();

        boolean hasUserId();

        String getUserId();

        ByteString getUserIdBytes();

        boolean hasAndroidId();

        String getAndroidId();

        ByteString getAndroidIdBytes();

        boolean hasLanguage();

        String getLanguage();

        ByteString getLanguageBytes();

        boolean hasCountry();

        String getCountry();

        ByteString getCountryBytes();

        boolean hasCarrier();

        String getCarrier();

        ByteString getCarrierBytes();
    }

    public interface FictionInfoOrBuilder extends MessageOrBuilder {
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

        /**
         * Tag is repeated, so it has no has* method; getTag(i) and getTagBytes(i) take indexes
         * from 0 to getTagCount() - 1.
         */
        List getTagList();

        int getTagCount();

        String getTag(int i);

        ByteString getTagBytes(int i);
    }

    /**
     * Same accessors as FictionInfoOrBuilder, for its own message type.
     */
    public interface BookInfoOrBuilder extends MessageOrBuilder {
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

    /**
     * Three optional string fields, each with presence, String and Bytes accessors.
     */
    public interface TvScreenSaveInfoOrBuilder extends MessageOrBuilder {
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

    /**
     * Client nests one of each other message type plus a Media value; called on a builder, the
     * *OrBuilder getters can return a nested builder instead of a built message.
     */
    public interface ClientOrBuilder extends MessageOrBuilder {
        boolean hasDeviceInfo();

        DeviceInfo getDeviceInfo();

        DeviceInfoOrBuilder getDeviceInfoOrBuilder();

        boolean hasUserInfo();

        UserInfo getUserInfo();

        UserInfoOrBuilder getUserInfoOrBuilder();

        /**
         * Media is an enum field, so it has no OrBuilder getter.
         */
        boolean hasMedia();

        Media getMedia();

        boolean hasFictionInfo();

        FictionInfo getFictionInfo();

        FictionInfoOrBuilder getFictionInfoOrBuilder();

        boolean hasBookInfo();

        BookInfo getBookInfo();

        BookInfoOrBuilder getBookInfoOrBuilder();

        boolean hasTvScreenSaveInfo();

        TvScreenSaveInfo getTvScreenSaveInfo();

        TvScreenSaveInfoOrBuilder getTvScreenSaveInfoOrBuilder();
    }
}
