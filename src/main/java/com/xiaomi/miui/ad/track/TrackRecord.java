/*
 * Size and elapsed time, including any sleep, of one throttled read.
 */
package com.xiaomi.miui.ad.track;

class TrackRecord {
	long readSize;
	long timeDiff;
}
