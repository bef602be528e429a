/*
 * Checks parseParams on three inputs. A repeated query key keeps its first value. A fragment's
 * parameters are read on both sides of its '?', with the later b=3 winning. Empty input gives an
 * empty map.
 */
package com.evlerio.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriParamsTest {

    @Test
    public void readsQueryOrElseBothPartsOfTheFragment() {
        assertEquals("1", UriParams.parseParams("evlerio-reader://store?id=1&id=2").get("id"));
        HashMap<String, String> fragment = UriParams.parseParams("http://h/p#a=1&b=2?b=3");
        assertEquals("1", fragment.get("a"));
        assertEquals("3", fragment.get("b"));
        assertEquals(0, UriParams.parseParams("").size());
    }
}
