/*
 * Paces reads across the process against speedLimit, measured in size units per millisecond. A
 * caller marks a start with startTiming and then calls throttle with the amount it read. When the
 * current rate or the rate over a ring of up to 100 recorded reads reaches the limit, throttle
 * sleeps long enough to bring that rate down and records the read. The ring, its index and the
 * running totals are shared and guarded by the instance lock; reset clears them.
 */
package com.xiaomi.miui.ad.track;

import android.util.Log;

import com.xiaomi.miui.ad.manager.AdManager;

import java.util.ArrayList;

public class TimeTracker {
	private static TimeTracker instance = null;
	private static float speedLimit = 100.0F;
	private static boolean enabled = true;

	private TimeTracker() {
	}

	public static TimeTracker getInstance() {
		if(instance == null) {
			synchronized(TimeTracker.class) {
				instance = new TimeTracker();
			}
		}

		return instance;
	}

	/**
	 * Ring of TrackRecord entries written at currentIndex; it grows by add until it holds 100
	 * entries and then overwrites the oldest.
	 */
	ArrayList records = new ArrayList(100);
	private int currentIndex = 0;
	private long startTime = 0L;
	private long endTime = 0L;
	private long totalSize;
	private long totalDiffTime;

	/**
	 * Returns true even when disabled; in that case startTime is left unchanged.
	 */
	public synchronized boolean startTiming() {
		if(enabled) {
			startTime = System.currentTimeMillis();
		}

		return true;
	}

	// Sleeps when the current or the average speed over the last 100 reads reaches speedLimit
	public synchronized void throttle(long addSize) {
		if(enabled) {
			if(AdManager.debug) {
				Log.d("TimeTracker", "========================");
			}

			endTime = System.currentTimeMillis();
			// Time since the last startTiming; a zero gap makes speedCur infinite, or NaN when the
			// size is also 0, and neither passes the under-limit return.
			long diffTime = endTime - startTime;
			int size = records.size();
			TrackRecord oldTracker = null;

			if(size > currentIndex) {
				oldTracker = (TrackRecord) records.get(currentIndex);
			}

			long sumTotalSize = totalSize;
			long sumDiffTime = totalDiffTime;

			// The entry about to be overwritten leaves the sums, so the average covers at most 100
			// reads.
			if(oldTracker != null) {
				sumTotalSize -= oldTracker.readSize;
				sumDiffTime -= oldTracker.timeDiff;
			}

			sumTotalSize += addSize;
			sumDiffTime += diffTime;
			float speedAve = (float) sumTotalSize / (float) sumDiffTime;
			float speedCur = (float) addSize / (float) diffTime;

			// Reads under the limit return here unrecorded, so the ring and the totals hold only
			// throttled reads.
			if(Math.max(speedAve, speedCur) < speedLimit) {
				return;
			}

			totalSize = sumTotalSize;
			totalDiffTime = sumDiffTime;

			// Each candidate wait is the time the amount should take at speedLimit minus the time
			// it took; e.g. 5000 units in 20 ms at limit 100 gives 50 − 20 = 30 ms.
			long wait = computeWait(addSize, diffTime, totalSize, totalDiffTime);

			try {
				Thread.sleep(wait);
			} catch(Exception e) {
				Log.d("TimeTracker", "sleep exception");
			}

			TrackRecord newTracker = new TrackRecord();
			newTracker.readSize = addSize;
			// The record and the total both include the sleep, so later averages reflect the
			// slowed rate.
			newTracker.timeDiff = diffTime + wait;
			totalDiffTime += wait;

			if(size > currentIndex) {
				records.set(currentIndex, newTracker);
			} else {
				records.add(newTracker);
			}

			// The index wraps after 100 entries, matching the ring size.
			currentIndex = (currentIndex + 1) % 100;

			if(AdManager.debug) {
				String oldTrackerNull;

				if(oldTracker != null) {
					oldTrackerNull = "false";
				} else {
					oldTrackerNull = "true";
				}

				Log.d("TimeTracker", new StringBuilder(" speedAve: ").append(speedAve)
								.append(" speedCur: ").append(speedCur).append(" diffTime is:  ")
								.append(diffTime).append("  readSize: ").append(addSize)
								.append(" list size: ").append(records.size()).append(" currentIndex: ")
								.append(currentIndex).append("  oldTrackernull: ").append(oldTrackerNull)
								.append("  sumDiffTime: ").append(totalDiffTime)
								.append(" sumTotalSize: ").append(totalSize).toString());

				// When AdManager.debug is set, the whole ring is dumped each time the index wraps
				// to 0.
				if(currentIndex == 0) {
					Log.d("TimeTracker", "$$$$$$$$$$$$$$");

					for(int k = 0; k < records.size(); k++) {
						Log.d(
							"TimeTracker",
							"readSize: " + ((TrackRecord) records.get(k)).readSize);
						Log.d(
							"TimeTracker",
							"timeDiff: " + ((TrackRecord) records.get(k)).timeDiff);
						Log.d("TimeTracker", "---------------");
					}

					Log.d("TimeTracker", "$$$$$$$$$$$$$$");
				}
			}
		}
	}

	private long computeWait(long addSize, long diffTime, long totalSize, long totalDiffTime) {
		long waitcur = (long) ((float) addSize / speedLimit - (float) diffTime);
		long waitAve = (long) ((float) totalSize / speedLimit - (float) totalDiffTime);
		long wait = Math.max(waitcur, waitAve);

		if(AdManager.debug) {
			Log.d("TimeTracker", (new StringBuilder("waitcur: ")).append(waitcur)
								.append(" waitAve").append(waitAve).append(" wait: ").append(wait)
								.toString());
		}

		return wait;
	}

	/**
	 * Clears the counters, timestamps and ring; enabled and speedLimit are not changed.
	 */
	public synchronized void reset() {
		totalSize = 0L;
		totalDiffTime = 0L;
		currentIndex = 0;
		startTime = 0L;
		endTime = 0L;
		records.clear();
	}
}
