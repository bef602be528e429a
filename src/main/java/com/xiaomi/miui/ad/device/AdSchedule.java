/*
 * Wraps a protobuf schedule in its builder, built from either a Schedule or its serialized bytes,
 * and build returns the updated Schedule. recordShow and updateLastUpdateTime write the show count
 * and timestamps that isExhausted and isInactive later read. getEntrance keys the schedule by the
 * book id, which is read from whichever info block matches the media.
 */
package com.xiaomi.miui.ad.device;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.proto.AdCell;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 *AdSchedule的包装类. <p/>
 * 用于对AdSchedule进行操作.
 */
public class AdSchedule {
  private com.xiaomi.miui.ad.proto.AdSchedule.Schedule.Builder scheduleBuilder;

  public AdSchedule(com.xiaomi.miui.ad.proto.AdSchedule.Schedule schedule) {
    this.scheduleBuilder = schedule.toBuilder();
  }

  /**
   * Null or empty input throws AdException before any parsing; bytes that fail to parse raise
   * InvalidProtocolBufferException from parseFrom.
   */
  public AdSchedule(byte[] buf) throws InvalidProtocolBufferException, AdException {
    if (buf == null || buf.length <= 0) {
      throw new AdException("Byte Str Is Null");
    } else {
      this.scheduleBuilder = com.xiaomi.miui.ad.proto.AdSchedule.Schedule.parseFrom(buf).toBuilder();
    }
  }

  public com.xiaomi.miui.ad.proto.AdSchedule.Schedule build() {
    return this.scheduleBuilder.build();
  }

  /**
   * Returns null for media other than Fiction or Evlerio.
   */
  public String getBookId() {
    // Fiction media reads the id from the fiction info and Evlerio media reads it from the book
    // info.
    String bookId = null;
    switch (this.scheduleBuilder.getMedia()) {
      case Fiction:
        bookId = this.scheduleBuilder.getFictionInfo().getBookId();
        break;
      case Evlerio:
        bookId = this.scheduleBuilder.getBookInfo().getBookId();
        break;
      default:
        break;
    }

    return bookId;
  }

  /**
   * The key the schedule is stored under: its book id.
   */
  public String getEntrance() {
    return getBookId();
  }

  public AdCell.AdType getAdType() {
    return this.scheduleBuilder.getAdType();
  }

  public void updateLastUpdateTime() {
    this.scheduleBuilder.setLastUpdateTime(System.currentTimeMillis());
  }

  public void recordShow() {
    this.scheduleBuilder.setLatestShowTime(System.currentTimeMillis());
    this.scheduleBuilder.setTotalShowTime(this.scheduleBuilder.getTotalShowTime() + 1);
  }

  /**
   * Exhausted when there are no cells, when the shows per cell reach 10 (30 shows over 3 cells
   * gives 10), or when a last update time is set and is older than 30 minutes (1,800,000 ms). A
   * last update time of 0 skips the age test.
   */
  public boolean isExhausted() {
    return this.scheduleBuilder == null
        || this.scheduleBuilder.getAdCellsList().size() <= 0
        || this.scheduleBuilder.getTotalShowTime() / this.scheduleBuilder.getAdCellsList().size() >= 10L
        || (this.scheduleBuilder.getLastUpdateTime() > 0 && System.currentTimeMillis()
            - this.scheduleBuilder.getLastUpdateTime() > 30 * 60 * 1000);
  }

  public boolean hasCells() {
    return this.scheduleBuilder != null && this.scheduleBuilder.getAdCellsList().size() > 0;
  }

  /**
   * Inactive when the schedule was last shown more than five days (432,000,000 ms) ago, so a
   * schedule that was never shown, with 0, counts as inactive.
   */
  public boolean isInactive() {
    return System.currentTimeMillis() - 5 * 24 * 3600 * 1000 > this.scheduleBuilder
        .getLatestShowTime();
  }

  /**
   * Duplicate ad ids collapse into one entry; the raw Set holds Strings.
   */
  public Set getAdIds() {
    List<AdCell.Cell> adCellList = this.scheduleBuilder.getAdCellsList();
    Set<String> idSet = new HashSet<String>();
    for (AdCell.Cell adCell : adCellList) {
      idSet.add(adCell.getAdId());
    }

    return idSet;
  }
}
