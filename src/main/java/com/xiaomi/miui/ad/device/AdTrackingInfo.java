/*
 * Holds one ad log record, made of the event type, timestamp, view time, session tag, fiction info
 * and banner content, each filled by its own setter. No getters appear here, and each field stays
 * null or 0 until it is set.
 */
package com.xiaomi.miui.ad.device;

import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.proto.AdCell.FictionBannerAdContent;
import com.xiaomi.miui.ad.proto.ClientInfo;

/**
 *
 *广告日志数据，由一列属性组成.
 */
public class AdTrackingInfo {
  private ClientInfo.FictionInfo fictionInfo;
  private String sessionTag;
  private long viewTime;
  private long timestamp;
  private AdEvent eventType;
  private FictionBannerAdContent fictionBannerContent;

  public void setFictionBannerContent(FictionBannerAdContent fictionBannerContent) {
    this.fictionBannerContent = fictionBannerContent;
  }

  public void setSessionTag(String sessionTag) {
    this.sessionTag = sessionTag;
  }

  public void setTimestamp(long timestampLong) {
    this.timestamp = timestampLong;
  }

  public void setEventType(AdEvent eventType) {
    this.eventType = eventType;
  }

  public void setViewTime(long viewTime) {
    this.viewTime = viewTime;
  }

  public void setFictionInfo(ClientInfo.FictionInfo fictionInfo) {
    this.fictionInfo = fictionInfo;
  }
}
