package com.evlerio.hdreader.ui.general;

import com.evlerio.reader.ui.general.BaseSettingActivity;

/**
 * HD-package subclass of the base setting activity, adding no behaviour of its own.
 */
public class ServerSettingActivity extends BaseSettingActivity
{

    public ServerSettingActivity()
    {
    }
}
