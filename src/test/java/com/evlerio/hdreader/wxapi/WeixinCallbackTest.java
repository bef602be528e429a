/*
 * Starts each of the two Weixin callback activities under Robolectric and requires both to be
 * finishing right after setup, so neither stays on screen.
 */
package com.evlerio.hdreader.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixinCallbackTest {
    @Test
    public void bothCallbackActivitiesCloseAtOnce() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
