/*
 * Callback that receives the URL of a clicked ad link.
 */
package com.xiaomi.miui.ad.listener;

/**
 *
 *广告链接点击监听器.
 */
public interface UrlClickListener {

  public void onUrlClick(String url);
}
