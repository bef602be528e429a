/*
 * Server setting screen for the HD package, reusing the shared reader implementation without
 * changes.
 */
package com.evlerio.hdreader.ui.general;


public class ServerSettingActivity extends com.evlerio.reader.ui.general.ServerSettingActivity
{

    public ServerSettingActivity()
    {
    }
}
