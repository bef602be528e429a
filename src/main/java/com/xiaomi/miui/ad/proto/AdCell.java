/*
 * Holds the protobuf file descriptor for ad cell messages: two enums, three content message views
 * and a Cell view that nests them. The static initializer passes the serialized descriptor strings
 * to the protobuf runtime, which calls AdCellDescriptorAssigner to fill the static descriptor and
 * accessor-table fields. The enums then find their own descriptors by position within that file
 * descriptor. This means the enum order here and the enum order in the descriptor data must stay
 * in step.
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ProtocolMessageEnum;

public final class AdCell {
	private AdCell() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Each descriptor/accessor-table pair below is assigned by AdCellDescriptorAssigner in message
	 * order 0 to 3.
	 */
	static Descriptors.Descriptor internal_static_ad_FictionBannerAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_FictionBannerAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_EvlerioFullScreenAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_EvlerioFullScreenAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_TvFullScreenAdContent_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_TvFullScreenAdContent_fieldAccessorTable;
	static Descriptors.Descriptor internal_static_ad_Cell_descriptor;
	static GeneratedMessage.FieldAccessorTable internal_static_ad_Cell_fieldAccessorTable;
	static Descriptors.FileDescriptor descriptor;
	static {
		// The runtime joins these string pieces into one serialized file descriptor before parsing
		// it.
		String[] descriptorData = {
				""
				, ""
				, ""};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new AdCellDescriptorAssigner();
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Each constant carries two numbers: its position in the descriptor's value list, which
	 * getValueDescriptor uses, and its wire number, which getNumber and valueOf(int) use.
	 */
	public enum AdType
			implements ProtocolMessageEnum {
		/**
		 * Position 0, wire number 2.
		 */
		FictionBannerAd(0, 2),
		EvlerioFullScreenAd(1, 4),
		TvScreenAd(2, 8),

		;

		@Override
		public final int getNumber() {
			return value;
		}

		/**
		 * Maps a wire number back to a constant, returning null for any number without a case. For
		 * example, 8 gives TvScreenAd and 3 gives null.
		 */
		public static AdType valueOf(int value) {
			switch (value) {
			case 2:
				return FictionBannerAd;
			case 4:
				return EvlerioFullScreenAd;
			case 8:
				return TvScreenAd;
			default:
				return null;
			}
		}

		public static Internal.EnumLiteMap internalGetValueMap() {
			return internalValueMap;
		}
		/**
		 * Lets the protobuf runtime look up constants by wire number through valueOf(int).
		 */
		private static Internal.EnumLiteMap internalValueMap =
			new com.xiaomi.miui.ad.proto.AdCellAdTypeValueMap();

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			// Looks up by position and not by wire number: TvScreenAd reads entry 2, not entry 8.
			return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Assumes AdType is the first enum type declared in the file descriptor.
			return (Descriptors.EnumDescriptor) com.xiaomi.miui.ad.proto.AdCell.getDescriptor().getEnumTypes().get(0);
		}

		/**
		 * Cached once, so valueOf(descriptor) does not clone the values() array on every call.
		 */
		private static final AdType[] VALUES = values();

		/**
		 * Rejects descriptors from other enums and then indexes by descriptor position. This only
		 * works while the declaration order here matches the descriptor's value order.
		 */
		public static AdType valueOf(Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private AdType(int index, int value) {
			this.index = index;
			this.value = value;
		}

		public static final int FictionBannerAd_VALUE = 2;
		public static final int EvlerioFullScreenAd_VALUE = 4;
		public static final int TvScreenAd_VALUE = 8;

	}

	/**
	 * Same layout as AdType: a position and a wire number per constant. Here each wire number is
	 * its position plus one.
	 */
	public enum ClickAreaType
			implements ProtocolMessageEnum {
		Rect(0, 1),
		Oval(1, 2),
		None(2, 3),

		;

		@Override
		public final int getNumber() {
			return value;
		}

		/**
		 * Any wire number outside 1 to 3 returns null. For example, 0 gives null and 3 gives None.
		 */
		public static ClickAreaType valueOf(int value) {
			switch (value) {
			case 1:
				return Rect;
			case 2:
				return Oval;
			case 3:
				return None;
			default:
				return null;
			}
		}

		public static Internal.EnumLiteMap internalGetValueMap() {
			return internalValueMap;
		}
		private static Internal.EnumLiteMap internalValueMap =
			new com.xiaomi.miui.ad.proto.AdCellClickAreaTypeValueMap();
		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Assumes ClickAreaType is the second enum type in the file descriptor.
			return (Descriptors.EnumDescriptor) com.xiaomi.miui.ad.proto.AdCell.getDescriptor().getEnumTypes().get(1);
		}

		private static final ClickAreaType[] VALUES = values();

		public static ClickAreaType valueOf(Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private ClickAreaType(int index, int value) {
			this.index = index;
			this.value = value;
		}

		public static final int Rect_VALUE = 1;
		public static final int Oval_VALUE = 2;
		public static final int None_VALUE = 3;

	}

	/**
	 * Read-only view of a banner ad. Each field has a has method for presence, and each string
	 * field has both a String getter and a raw ByteString getter.
	 */
	public interface FictionBannerAdContentOrBuilder
			extends MessageOrBuilder {

		boolean hasAdType();

		AdType getAdType();

		boolean hasAdId();

		String getAdId();

		ByteString getAdIdBytes();

		boolean hasTitle();

		String getTitle();

		ByteString getTitleBytes();

		boolean hasDescription();

		String getDescription();

		ByteString getDescriptionBytes();

		boolean hasPicPath();

		String getPicPath();

		ByteString getPicPathBytes();

		boolean hasPackageName();

		String getPackageName();

		ByteString getPackageNameBytes();

		boolean hasDownloadUrl();

		String getDownloadUrl();

		ByteString getDownloadUrlBytes();

		boolean hasSize();

		long getSize();

		boolean hasSessionTag();

		String getSessionTag();

		ByteString getSessionTagBytes();

	}

	/**
	 * Read-only view of a full-screen ad. It adds a redirect target, a click area shape and a
	 * click-area restriction string.
	 */
	public interface EvlerioFullScreenAdContentOrBuilder
			extends MessageOrBuilder {

		boolean hasAdType();

		AdType getAdType();

		boolean hasAdId();

		String getAdId();

		ByteString getAdIdBytes();

		boolean hasRedirectUrl();

		String getRedirectUrl();

		ByteString getRedirectUrlBytes();

		boolean hasPicPath();

		String getPicPath();

		ByteString getPicPathBytes();

		boolean hasClickAreaType();

		ClickAreaType getClickAreaType();

		boolean hasClickAreaRestrict();

		String getClickAreaRestrict();

		ByteString getClickAreaRestrictBytes();

		boolean hasSessionTag();

		String getSessionTag();

		ByteString getSessionTagBytes();

		boolean hasMark();

		String getMark();

		ByteString getMarkBytes();

	}

	/**
	 * Read-only view of a TV full-screen ad, with a local path and a URL for each of three image
	 * variants.
	 */
	public interface TvFullScreenAdContentOrBuilder
			extends MessageOrBuilder {

		boolean hasAdType();

		AdType getAdType();

		boolean hasAdId();

		String getAdId();

		ByteString getAdIdBytes();

		boolean hasPic4KPath();

		String getPic4KPath();

		ByteString getPic4KPathBytes();

		boolean hasPic4KUrl();

		String getPic4KUrl();

		ByteString getPic4KUrlBytes();

		boolean hasPicBlur2KPath();

		String getPicBlur2KPath();

		ByteString getPicBlur2KPathBytes();

		boolean hasPicBlur2KUrl();

		String getPicBlur2KUrl();

		ByteString getPicBlur2KUrlBytes();

		boolean hasPicNoword2KPath();

		String getPicNoword2KPath();

		ByteString getPicNoword2KPathBytes();

		boolean hasPicNoword2KUrl();

		String getPicNoword2KUrl();

		ByteString getPicNoword2KUrlBytes();

	}

	/**
	 * Read-only view of a cell, which wraps the common ad type and id, one or more nested content
	 * messages and timing and priority values. The nested content can be read as a message or as
	 * an OrBuilder view.
	 */
	public interface CellOrBuilder
			extends MessageOrBuilder {

		boolean hasAdType();

		AdType getAdType();

		boolean hasAdId();

		String getAdId();

		ByteString getAdIdBytes();

		boolean hasFictionBannerAdContent();

		FictionBannerAdContent getFictionBannerAdContent();

		FictionBannerAdContentOrBuilder getFictionBannerAdContentOrBuilder();

		boolean hasEvlerioFullScreenAdContent();

		EvlerioFullScreenAdContent getEvlerioFullScreenAdContent();

		EvlerioFullScreenAdContentOrBuilder getEvlerioFullScreenAdContentOrBuilder();

		boolean hasLatestShowTime();

		long getLatestShowTime();

		boolean hasExpiredTime();

		long getExpiredTime();

		boolean hasUpdateTime();

		long getUpdateTime();

		boolean hasPriority();

		long getPriority();

		boolean hasTvFullScreenAdContent();

		TvFullScreenAdContent getTvFullScreenAdContent();

		TvFullScreenAdContentOrBuilder getTvFullScreenAdContentOrBuilder();

		boolean hasPicUrl();

		String getPicUrl();

		ByteString getPicUrlBytes();

	}
}
