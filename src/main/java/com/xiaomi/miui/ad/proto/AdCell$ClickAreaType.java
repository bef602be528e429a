package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum AdCell$ClickAreaType
		implements ProtocolMessageEnum {
	Rect(0, 1),
	Oval(1, 2),
	None(2, 3),

	;

	@Override
	public final int getNumber() {
		return value;
	}

	public static AdCell$ClickAreaType valueOf(int value) {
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
		return (Descriptors.EnumDescriptor) com.xiaomi.miui.ad.proto.AdCell.getDescriptor().getEnumTypes().get(1);
	}

	private static final AdCell$ClickAreaType[] VALUES = values();

	public static AdCell$ClickAreaType valueOf(Descriptors.EnumValueDescriptor desc) {
		if (desc.getType() != getDescriptor()) {
			throw new IllegalArgumentException(
					"EnumValueDescriptor is not for this type.");
		}
		return VALUES[desc.getIndex()];
	}

	private final int index;
	private final int value;

	private AdCell$ClickAreaType(int index, int value) {
		this.index = index;
		this.value = value;
	}

	public static final int Rect_VALUE = 1;
	public static final int Oval_VALUE = 2;
	public static final int None_VALUE = 3;

}
