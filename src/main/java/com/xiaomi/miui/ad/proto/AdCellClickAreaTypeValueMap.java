/*
 * Protobuf value-map adapter that resolves ClickAreaType wire numbers through
 * ClickAreaType.valueOf(int).
 */
package com.xiaomi.miui.ad.proto;

import com.google.protobuf.Internal;

final class AdCellClickAreaTypeValueMap implements
		Internal.EnumLiteMap<com.xiaomi.miui.ad.proto.AdCell.ClickAreaType> {
	public com.xiaomi.miui.ad.proto.AdCell.ClickAreaType findValueByNumber(
			int number) {
		// Returns null for numbers other than 1, 2 and 3.
		return com.xiaomi.miui.ad.proto.AdCell.ClickAreaType.valueOf(number);
	}
}
