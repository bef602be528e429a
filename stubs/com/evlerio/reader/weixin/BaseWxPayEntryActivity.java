/*
 * Stand-in for the Weixin SDK's pay-callback activity base (no Weixin pay here): it hands back
 * nothing and closes at once.
 */
package com.evlerio.reader.weixin;

import android.app.Activity;
import android.os.Bundle;

public class BaseWxPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
