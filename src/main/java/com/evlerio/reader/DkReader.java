/*
 * Phone-build application that answers DkApp's identity methods with fixed values. Its onCreate
 * wires up the app services in a fixed order and then signals readiness.
 */
package com.evlerio.reader;

import android.app.Activity;
import android.content.Context;

import com.evlerio.core.app.AppContext;
import com.evlerio.core.diagnostic.DiagnosticLog;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.evlerio.reader.domain.miad.MiAdsManager;
import com.xiaomi.payment.PaymentApp;

/**
 * The phone build's application: default identity, and the start-up wiring.
 */
public abstract class DkReader extends DkApp {
    @Override
    public void onCreate() {
        // super.onCreate comes first, so ManagedApp's activity tracking is registered before any
        // service starts.
        super.onCreate();
        // The diagnostic log gets its file before any other service starts, so their start-up
        // entries are not discarded.
        DiagnosticLog.get().setOutput(getLogFile("debug"));
        // ReaderEnv.startup runs ahead of the remaining services because ReaderEnv.get() returns
        // null until it has run.
        ReaderEnv.startup(this);
        NetworkMonitor.init(this);
        PrivacyManager.startup(this);
        ToolManager.startup();
        MiAdsManager.init(this, true);
        PaymentApp.init(this);
        // Runnables queued through runWhenReady are posted to the main thread only at this point;
        // anything registered afterwards is posted at once.
        setReady();
    }

    @Override
    public boolean forHd() {
        return false;
    }

    @Override
    public String getAppId() {
        return "DkReader.Android";
    }

    @Override
    public String getAppIdforStore() {
        return "android";
    }

    @Override
    public String getDeviceIdPrefix() {
        return "D002";
    }

    @Override
    public String getAppName() {
        return "EvleRio";
    }

    @Override
    public String getMiAppId() {
        return "YOUR_MI_APP_ID";
    }

    @Override
    public String getMiAppKey() {
        return "YOUR_MI_APP_KEY";
    }

    @Override
    public float hdScaleRate() {
        return 1f;
    }

    @Override
    public AppContext webContext(AppContext appContext) {
        return appContext;
    }

    @Override
    public Context noDensityScaleContext(Context context) {
        return context;
    }

    @Override
    public boolean supportWxPay() {
        return false;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return DkMainActivity.class;
    }

    @Override
    public Class<? extends Activity> getReaderActivityClass() {
        return DkReaderActivity.class;
    }

    @Override
    public int supportAdSdkVersion() {
        return 2017040500;
    }
}
