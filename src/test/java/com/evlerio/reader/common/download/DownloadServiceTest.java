/*
 * Starts DownloadService once with start id 1, then checks that binding returns the DownloadCenter
 * singleton itself and that, with no download task pending, the service has already stopped
 * itself.
 */
package com.evlerio.reader.common.download;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Test
    public void handsOutTheDownloadCenterAndStopsWhenNoTaskIsPending() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        assertSame(DownloadCenter.get(), service.onBind(null));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
