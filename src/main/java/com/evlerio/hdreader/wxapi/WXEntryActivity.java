/*
 * Weixin callback entry activity for the HD package, with all behavior inherited from
 * BaseWxEntryActivity.
 */
package com.evlerio.hdreader.wxapi;

import com.evlerio.reader.weixin.BaseWxEntryActivity;

public class WXEntryActivity extends BaseWxEntryActivity {
}
