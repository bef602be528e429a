/*
 * Configures the shared reader application for the HD build, with most overrides returning a fixed
 * identifier, name, scale rate or activity class. noDensityScaleContext compares a context's
 * screen density with the application's. When they differ, it returns a wrapped context that
 * carries the application density and an adjusted font scale. webContext reuses that method to
 * produce an AppContext. Weixin pay support is checked at call time through a factory built with
 * the current PrivacyManager.
 */
package com.evlerio.hdreader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.app.ContextHelper;
import com.evlerio.core.app.ScaledContext;
import com.evlerio.reader.DkReader;
import com.evlerio.reader.PrivacyManager;
import com.evlerio.reader.domain.account.oauth.weixin.WeixinFactory;

public class DkReaderHd extends DkReader
{
    public DkReaderHd()
    {
    }
    @Override
    public boolean forHd()
    {
        return true;
    }
    @Override
    public String getAppId()
    {
        return "DkReader.Android.HD";
    }
    @Override
    public String getAppIdforStore()
    {
        return "android";
    }
    @Override
    public String getDeviceIdPrefix()
    {
        return "D102";
    }
    @Override
    public String getAppName()
    {
        return "EvleRioHD";
    }
    @Override
    public String getMiAppId()
    {
        return "YOUR_MI_APP_ID";
    }
    @Override
    public String getMiAppKey()
    {
        return "YOUR_MI_APP_KEY";
    }
    @Override
    public float hdScaleRate()
    {
        return 1.25F;
    }
    @Override
    public AppContext webContext(AppContext appContext)
    {
        // Converts the density-normalized context back into an AppContext, so web content uses the
        // application's density rather than the caller's.
        return ContextHelper.toAppContext(noDensityScaleContext(appContext));
    }
    @Override
    public Context noDensityScaleContext(Context context)
    {
        Configuration contextConfiguration = new Configuration(context.getResources().getConfiguration());
        Configuration appConfiguration = context.getApplicationContext().getResources().getConfiguration();
        // Only a density mismatch needs a wrapper; with equal densities the passed context is
        // returned as is.
        if(contextConfiguration.densityDpi != appConfiguration.densityDpi)
        {
            // Keep text size visually stable while resetting density to the application's
            Configuration scaledConfiguration = ContextHelper.createConfiguration(context);
            // Example: context at 320 dpi, application at 240 dpi and fontScale 1.0 gives 1.0 ×
            // 320 / 240 ≈ 1.33, so text keeps the size it had at 320 dpi.
            scaledConfiguration.fontScale = scaledConfiguration.fontScale * ((float)contextConfiguration.densityDpi / (float)appConfiguration.densityDpi);
            scaledConfiguration.densityDpi = appConfiguration.densityDpi;
            ScaledContext scaledContext = new ScaledContext(context);
            scaledContext.applyConfiguration(scaledConfiguration);
            return scaledContext;
        } else
        {
            return context;
        }
    }
    @Override
    public boolean supportWxPay()
    {
        // A new factory is built on each call with the current PrivacyManager, so the result is
        // not cached between calls.
        return new WeixinFactory().build(PrivacyManager.get()).isWeiXinPaySupported(this);
    }
    @Override
    public Class<? extends Activity> getMainActivityClass()
    {
        return DkMainActivity.class;
    }
    @Override
    public Class<? extends Activity> getReaderActivityClass()
    {
        return DkReaderActivity.class;
    }
    @Override
    public int supportAdSdkVersion()
    {
        return 2017040500;
    }
}
