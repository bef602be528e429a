/*
 * Protobuf value-map adapter that resolves AdType wire numbers through AdType.valueOf(int).
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Internal;

final class AdCellAdTypeValueMap implements
		Internal.EnumLiteMap<com.xiaomi.miui.ad.proto.AdCell.AdType> {
	public com.xiaomi.miui.ad.proto.AdCell.AdType findValueByNumber(int number) {
		// Returns null for unknown numbers, as valueOf(int) does.
		return com.xiaomi.miui.ad.proto.AdCell.AdType.valueOf(number);
	}
}
