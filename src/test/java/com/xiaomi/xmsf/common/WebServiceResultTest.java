/*
 * Checks that WebServiceResult.parseResult with a null value parser reads both reply shapes: the
 * one with code and description fields, and the one with an "S" status.
 */
package com.xiaomi.xmsf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceResultTest {
    @Test
    public void bothShapesParseWithoutAValueParser() throws Exception {
        WebServiceResult coded = WebServiceResult.parseResult(new JSONObject("{\"code\":3,\"description\":\"busy\"}"), null);
        assertEquals(3, coded.mCode);
        assertEquals("busy", coded.mDescription);

        // An "S":"Ok" reply counts as ok, and with no value parser mValue stays null.
        WebServiceResult ok = WebServiceResult.parseResult(new JSONObject("{\"S\":\"Ok\"}"), null);
        assertTrue(ok.isOk());
        assertNull(ok.mValue);
    }
}
