/*
 * Sends the receiver the same post-change account broadcast twice and checks the cookie store
 * after each call. With update type 2 the cookie set beforehand survives. Once the intent carries
 * update type 1, the cookie is gone. The cookie manager is a process-wide singleton, so the second
 * call sees the state the first call left.
 */
package com.norlatix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.content.Intent;
import android.webkit.CookieManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountChangedReceiverTest {
    @Test
    public void anAccountChangeClearsTheCookiesUnlessItIsUpdateType2() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://127.0.0.1/", "session=1");
        Intent intent = new Intent("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
                .putExtra("extra_account", new Account("reader", "com.xiaomi"))
                .putExtra("extra_update_type", 2);

        new AccountChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertEquals("session=1", cookies.getCookie("http://127.0.0.1/"));

        // putExtra replaces the type on the same intent and returns it, so the update type is the
        // only difference between the two calls.
        new AccountChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), intent.putExtra("extra_update_type", 1));
        assertNull(cookies.getCookie("http://127.0.0.1/"));
    }
}
