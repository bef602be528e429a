package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum AdCell$AdType
		implements ProtocolMessageEnum {
	FictionBannerAd(0, 2),
	EvlerioFullScreenAd(1, 4),
	TvScreenAd(2, 8),

	;

	@Override
	public final int getNumber() {
		return value;
	}

	public static AdCell$AdType valueOf(int value) {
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
	private static Internal.EnumLiteMap internalValueMap =
		new com.xiaomi.miui.ad.proto.AdCellAdTypeValueMap();

	public final Descriptors.EnumValueDescriptor getValueDescriptor() {
		return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(index);
	}

	public final Descriptors.EnumDescriptor getDescriptorForType() {
		return getDescriptor();
	}

	public static final Descriptors.EnumDescriptor getDescriptor() {
		return (Descriptors.EnumDescriptor) com.xiaomi.miui.ad.proto.AdCell.getDescriptor().getEnumTypes().get(0);
	}

	private static final AdCell$AdType[] VALUES = values();

	public static AdCell$AdType valueOf(Descriptors.EnumValueDescriptor desc) {
		if (desc.getType() != getDescriptor()) {
			throw new IllegalArgumentException(
					"EnumValueDescriptor is not for this type.");
		}
		return VALUES[desc.getIndex()];
	}

	private final int index;
	private final int value;

	private AdCell$AdType(int index, int value) {
		this.index = index;
		this.value = value;
	}

	public static final int FictionBannerAd_VALUE = 2;
	public static final int EvlerioFullScreenAd_VALUE = 4;
	public static final int TvScreenAd_VALUE = 8;

}
