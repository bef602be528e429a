/*
 * Opens ad targets and passes app-ad downloads to the system ad landing-page service through a
 * bound interface. The constructor binds the service at once, and available becomes true only if
 * the bind call succeeds and the service package version meets the app's required ad SDK version.
 * handleClick either launches an installed app by deeplink or launch intent, opens the action URL
 * directly, or starts a download through the service. For downloads it registers one listener per
 * package, which forwards progress to the AdDownloadObserver. unbindLandingService releases the
 * binding made in the constructor.
 */
package com.evlerio.reader.domain.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evlerio.core.diagnostic.Diagnostics;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.core.sys.MainThread;
import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.common.network.NetworkMonitor;
import com.miui.systemAdSolution.landingPage.ILandingPageListener;
import com.miui.systemAdSolution.landingPage.ILandingPageService;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageLauncher {
    private final AdDownloadObserver handler;
    private final LandingPageBundleBuilder bundleBuilder;
    /**
     * The service is bound in this package, and its version is checked against the required ad SDK
     * version.
     */
    private final String packageName = "com.miui.systemAdSolution";

    /**
     * One listener per package, registered with the service once and reused on later clicks; a
     * concurrent map because service callbacks arrive on other threads.
     */
    private final Map<String, ILandingPageListener> listeners;

    /**
     * Stays null until onServiceConnected runs, so service calls made before the connection throw
     * and are caught by their callers.
     */
    private ILandingPageService landingService = null;
    private ServiceConnection landingConnection;
    private boolean available = false;
    private boolean bindRequested = false;

    public LandingPageLauncher(AdDownloadObserver handler) {
        this.handler = handler;
        this.bundleBuilder = new LandingPageBundleBuilder();
        this.listeners = new ConcurrentHashMap<>();
        bindLandingService();
    }

    public boolean isAvailable() {
        return available;
    }

    private void bindLandingService() {
        try {
            int version = 0;
            // Off that platform the version stays 0, so available is true only if the required SDK
            // version is 0 or less.
            if (ReaderEnv.get().onMiui()) {
                // getPackageInfo throws when the package is not installed. The empty catch then
                // leaves available and bindRequested false.
                PackageInfo pi = DkApp.get().getPackageManager().getPackageInfo(packageName, 0);
                version = pi.versionCode;
            }

            Intent intent = new Intent("miui.intent.action.ad.LANDING_PAGE_SERVICE");
            intent.setPackage(packageName);
            landingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    landingService = ILandingPageService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // Recorded so unbindLandingService only unbinds after a bind call that returned true.
            bindRequested = DkApp.get().bindService(intent, landingConnection, Context.BIND_AUTO_CREATE);
            // Example: service version 100, required version 90 and a successful bind give true;
            // version 80 gives false.
            available = version >= DkApp.get().supportAdSdkVersion() && bindRequested;
        } catch (Throwable t) {
        }
    }

    public void unbindLandingService() {
        if (bindRequested) {
            DkApp.get().unbindService(landingConnection);
        }
    }

    public void handleClick(final AdInfo ad) {
        // An installed app, or a service that is not available, means the app is launched. A
        // deeplink is preferred over the package's launch intent.
        if (PackageUtils.isAppInstalled(DkApp.get(), ad.packageName) || !isAvailable()) {
            if (!TextUtils.isEmpty(ad.deeplink)) {
                try {
                    // Launch start is reported first and success only after startActivity returns;
                    // any throwable is reported as a launch failure.
                    AdManager.getInstance().trackAppLaunchStart(ad);
                    Intent intent = parseAdIntent(ad.deeplink);
                    DkApp.get().getTopActivity().startActivity(intent);
                    AdManager.getInstance().trackAppLaunchSuccess(ad);
                } catch (Throwable t) {
                    if (!TextUtils.isEmpty(ad.deeplink)) {
                        Diagnostics.get().logException(LogLevel.WARNING, "task_wall", "an exception occurs for deepLink", t);
                    }
                    AdManager.getInstance().trackAppLaunchFail(ad);
                }
            } else {
                // If the launch intent cannot be started, the exception is caught below and
                // reported as a launch failure.
                Intent intent = DkApp.get().getPackageManager().getLaunchIntentForPackage(ad.packageName);
                try {
                    AdManager.getInstance().trackAppLaunchStart(ad);
                    DkApp.get().getTopActivity().startActivity(intent);
                    AdManager.getInstance().trackAppLaunchSuccess(ad);
                } catch (Exception e) {
                    AdManager.getInstance().trackAppLaunchFail(ad);
                }
            }
        } else if (handler.shouldOpenDirectly(ad.packageName)) {
            try {
                Intent intent = parseAdIntent(ad.actionUrl);
                DkApp.get().getTopActivity().startActivity(intent);
            } catch (Throwable t) {
            }
        } else {
            // downloadRequested is set on the first click only, and only that first click logs the
            // Wi-Fi state.
            if (!ad.downloadRequested) {
                if (NetworkMonitor.get().isWifiConnected()) {
                    Diagnostics.get().log(LogLevel.INFO, "task_wall", "wifi connected");
                }
                ad.downloadRequested = true;
            }

            // The same JSON string identifies the package both when registering the listener and
            // when starting the download.
            final String json = buildLandingJson(ad);
            try {
                Bundle bundle = bundleBuilder.build(ad);

                ILandingPageListener listener = listeners.get(ad.packageName);
                if (listener == null) {
                    listener = new ILandingPageListener.Stub() {
                        @Override
                        public void onDownloadStart() {
                            // Most callbacks are posted to the main thread. Progress, cancel and
                            // fail call the observer directly on the calling thread.
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onDownloadStarted(ad.packageName);
                                }
                            });
                        }

                        @Override
                        public void onStartDownloadFail() throws RemoteException {

                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            handler.onDownloadProgress(ad.packageName, progress);
                        }

                        @Override
                        public void onDownloadPaused() throws RemoteException {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onDownloadPaused(ad.packageName);
                                }
                            });
                        }

                        @Override
                        public void onDownloadPause(String msg) throws RemoteException {
                        }

                        @Override
                        public void onDownloadResume() throws RemoteException {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onDownloadResumed(ad.packageName);
                                }
                            });
                        }

                        @Override
                        public void onDownloadCancel() {
                            handler.onDownloadCancelled(ad.packageName);
                        }

                        @Override
                        public void onDownloadFail(String msg) {
                            handler.onDownloadFailed(ad.packageName);
                        }

                        @Override
                        public void onDownloadSuccess() {
                            // A successful download reports succeeded and then finished, in that
                            // order, in one main-thread task.
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onDownloadSucceeded(ad.packageName);
                                    handler.onDownloadFinished(ad.packageName);
                                }
                            });
                        }

                        @Override
                        public void onInstallStart() {

                        }

                        @Override
                        public void onInstallSuccess() {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onInstallSucceeded(ad.packageName);
                                }
                            });
                        }

                        @Override
                        public void onInstallFail(String msg) {

                        }

                        @Override
                        public void onDeeplinkSuccess() {

                        }

                        @Override
                        public void onDeeplinkFail() {

                        }

                        @Override
                        public void onH5Success() {

                        }

                        @Override
                        public void onH5Fail() {

                        }

                        @Override
                        public void onLanuchAppSuccess() {

                        }

                        @Override
                        public void onLanuchAppFail() {

                        }

                        @Override
                        public void onMarketDownloadDenied() {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onMarketDownloadDenied(ad.packageName);
                                }
                            });
                        }
                    };

                    // Registered before it is stored, so if registration throws, nothing is cached
                    // and the next click tries again.
                    landingService.registerListener(json, listener);
                    listeners.put(ad.packageName, listener);
                }

                // The download starts on every click, even when a listener already exists. Errors,
                // including an unconnected service, are logged below.
                landingService.startDownload(json, bundle);
                Diagnostics.get().log(LogLevel.INFO, "task_wall", "download start");
            } catch (Throwable t) {
                Diagnostics.get().logException(LogLevel.ERROR, "task_wall", "unexpected exception!", t);
            }
        }
    }

    /**
     * Parses an intent URI, clears its selector and all URI permission grant flags, and throws
     * SecurityException if any matching activity belongs to this app and is not exported. Callers
     * catch this as a launch failure.
     */
    private static Intent parseAdIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.setSelector(null);
        // Masks out the four grant bits and keeps every other flag unchanged.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        String ownPackage = DkApp.get().getPackageName();
        for (ResolveInfo info : DkApp.get().getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null
                    && TextUtils.equals(ownPackage, info.activityInfo.packageName)
                    && !info.activityInfo.exported) {
                throw new SecurityException("intent resolves to a non-exported activity");
            }
        }
        return intent;
    }

    public void resumeDownload(AdInfo ad) {
        try {
            // Any failure, including a service not yet connected, is silently ignored.
            landingService.resumeDownload(ad.packageName);
        } catch (Throwable t) {
        }
    }

    private String buildLandingJson(AdInfo ad) {
        JSONObject json = new JSONObject();
        try {
            // On Android, org.json's put with a null value removes the key, so missing fields are
            // left out of the JSON rather than written as null.
            json.put("package", ad.packageName);
            json.put("landingPageDeeplinkUrl", ad.landingPageDeeplinkUrl);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
