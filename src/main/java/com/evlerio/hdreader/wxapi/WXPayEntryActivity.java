package com.evlerio.hdreader.wxapi;

import com.evlerio.reader.weixin.BaseWxPayEntryActivity;

/**
 * Weixin Entry Activity. To handle the callback messages from Weixin.
 */
public class WXPayEntryActivity extends BaseWxPayEntryActivity {
}
