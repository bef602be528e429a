/*
 * Stand-in for the app's Weixin SDK wrapper (no Weixin here): the Weixin it builds supports no
 * Weixin pay.
 */
package com.evlerio.reader.domain.account.oauth.weixin;

import android.content.Context;

import com.evlerio.reader.PrivacyManager;

public class WeixinFactory {
    public interface Weixin {
        boolean isWeiXinPaySupported(Context context);
    }

    public Weixin build(PrivacyManager privacyManager) {
        return new Weixin() {
            @Override
            public boolean isWeiXinPaySupported(Context context) {
                return false;
            }
        };
    }
}
