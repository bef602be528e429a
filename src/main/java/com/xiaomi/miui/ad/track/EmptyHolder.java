/*
 * Package-private class with no fields and only an empty constructor.
 */
package com.xiaomi.miui.ad.track;

class EmptyHolder {

	EmptyHolder() {
	}
}
