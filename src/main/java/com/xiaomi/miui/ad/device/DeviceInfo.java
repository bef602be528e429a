/*
 * Collects device, display, locale and identifier values into public static fields and turns them
 * into protobuf Client requests for the ad server. init must be called once, after
 * AppContextHolder can supply the application context and before any build method. It maps the
 * host package to a media value and runs four loaders, and any of them may fail silently and leave
 * its fields null or zero. createBaseClientBuilder reads those fields, and every buildClient
 * method starts from it, adding per-type fiction, book or TV details built from a caller id and
 * optional JSON params.
 */
package com.xiaomi.miui.ad.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xiaomi.miui.ad.blocker.AppContextHolder;
import com.xiaomi.miui.ad.exception.AdException;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;
import com.xiaomi.miui.ad.proto.ClientInfo.Client;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {
    public static String protocolVersion = "8";

    /**
     * Filled by the loaders in init. Each stays null or zero if its loader fails, and
     * createBaseClientBuilder leaves such values out.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String displayResolution;
    public static int displayDensity;
    public static int screenLayout;
    public static String model;
    public static String device;
    public static String miuiVersion;
    public static String country;
    public static String androidVersion;
    public static String language;
    public static String carrier;
    public static String mac;
    public static String imei;
    public static String androidId;
    public static int sdkVersion;

    /**
     * Caller-supplied ids stored by init; userId is sent in the user info when non-empty.
     */
    public static String userId;
    public static String clientId;

    public static boolean hasCloudService;
    /**
     * Set only by init. AdBlockerManager compares ad types against it, and createBaseClientBuilder
     * writes it into every Client.
     */
    public static ClientInfo.Media media;

    /**
     * Throws AdException for any package other than the three recognized ones before storing the
     * ids or running the loaders, so fields from an earlier call stay as they were.
     */
    public static void init(String sdkPackageName, String clientId, String userId) throws AdException {
        if ("com.xiaomi.fiction".equals(sdkPackageName)) {
            DeviceInfo.media = ClientInfo.Media.Fiction;
        } else if ("com.evlerio.reader".equals(sdkPackageName)) {
            DeviceInfo.media = ClientInfo.Media.Evlerio;
        } else if ("com.xiaomi.tv.gallery".equals(sdkPackageName)) {
            DeviceInfo.media = ClientInfo.Media.Tv;
        } else {
            throw new AdException("Unknown Media");
        }

        if (DeviceInfo.media == null) {
            throw new AdException("Unknown Media");
        }

        DeviceInfo.userId = userId;
        DeviceInfo.clientId = clientId;

        // Each loader has its own try, so one failure, such as a SecurityException or a null
        // context, skips only that loader's remaining fields.
        try {
            loadDeviceIds();
        } catch (Exception e) {
        }
        try {
            loadDisplayMetrics();
        } catch (Exception e) {
        }
        try {
            loadBuildInfo();
        } catch (Exception e) {
        }
        try {
            loadLocale();
        } catch (Exception e) {
        }
    }

    private static void loadLocale() {
        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
        // Carrier is the SIM operator code. It is read after country and language, so a failing
        // telephony lookup still leaves those two set.
        carrier = ((TelephonyManager) AppContextHolder
                .getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    private static void loadDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Width is always reported as the shorter side
        if (screenHeight < screenWidth) {
            screenHeight = metrics.widthPixels;
            screenWidth = metrics.heightPixels;
        }

        // Example: a landscape reading of 1920 wide by 1080 high is swapped to width 1080 and
        // height 1920, giving displayResolution "1080*1920".
        displayResolution = screenWidth + "*" + screenHeight;

        displayDensity = metrics.densityDpi;
        // The mask keeps only the size-class bits of the configuration's screenLayout and drops
        // its other flags.
        screenLayout = AppContextHolder.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    private static void loadBuildInfo() {
        model = Build.MODEL;
        device = Build.DEVICE;
        androidVersion = Build.VERSION.RELEASE;
        miuiVersion = Build.VERSION.INCREMENTAL;
        sdkVersion = Build.VERSION.SDK_INT;
        // Called after the Build values are copied, so an error from the package manager here
        // still leaves those fields set.
        hasCloudService = hasCloudService();
    }

    private static void loadDeviceIds() {
        // IMEI becomes an empty string when null or empty. An exception here also skips the MAC
        // and Android ID below, because all three share init's one try block.
        String imei = ((TelephonyManager) AppContextHolder
                .getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        imei = TextUtils.isEmpty(imei) ? "" : imei;
        DeviceInfo.imei = imei;

        DeviceInfo.mac = ((WifiManager) AppContextHolder
                .getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        DeviceInfo.androidId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // True when the MIUI cloud service is installed as a system app
    private static boolean hasCloudService() {
        // Returns false when the package is not found (the stack trace is printed) or when it is
        // present but not flagged as a system app.
        boolean hasCloudService = false;
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getPackageInfo("com.miui.cloudservice", 0).applicationInfo;
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                hasCloudService = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hasCloudService;
    }

    /**
     * True when the package manager knows the package. The GET_UNINSTALLED_PACKAGES flag also lets
     * it match packages that were removed but kept their data.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        try {
            AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static Client buildDefaultClient() {
        return createBaseClientBuilder().build();
    }

    /**
     * Returns null for a null or empty bookId, which buildClientForAdType treats as no fiction
     * details. Keys are tested with has(), so a key present with an empty value is still copied,
     * and tag is added as a single entry without splitting.
     */
    public static ClientInfo.FictionInfo buildFictionInfo(String bookId, JSONObject params) {
        ClientInfo.FictionInfo.Builder fictionInfoBuilder = ClientInfo.FictionInfo.newBuilder();
        if (!TextUtils.isEmpty(bookId)) {
            fictionInfoBuilder.setBookId(bookId);
            if (params != null) {
                if (params.has("tag")) {
                    fictionInfoBuilder.addTag(params.optString("tag"));
                }
                if (params.has("category")) {
                    fictionInfoBuilder.setBookCategory(params.optString("category"));
                }
                if (params.has("name")) {
                    fictionInfoBuilder.setBookName(params.optString("name"));
                }
                if (params.has("cp")) {
                    fictionInfoBuilder.setCp(params.optString("cp"));
                }
            }
            return fictionInfoBuilder.build();
        } else {
            return null;
        }

    }

    /**
     * Unlike buildFictionInfo, each param is used only when its string value is non-empty, and tag
     * is split on commas: "sci-fi,space" adds the two tags "sci-fi" and "space". A null or empty
     * bookId returns null.
     */
    public static ClientInfo.BookInfo buildBookInfo(String bookId, JSONObject params) {
        ClientInfo.BookInfo.Builder builder = ClientInfo.BookInfo.newBuilder();
        if (!TextUtils.isEmpty(bookId)) {
            builder.setBookId(bookId);
            if (params != null) {
                if (!TextUtils.isEmpty(params.optString("tag"))) {
                    String[] tags = params.optString("tag").split(",");
                    for (String tag : tags) {
                        builder.addTag(tag);
                    }
                }
                if (!TextUtils.isEmpty(params.optString("category"))) {
                    builder.setBookCategory(params.optString("category", "unknown"));
                }
                if (!TextUtils.isEmpty(params.optString("name"))) {
                    builder.setBookName(params.optString("name", "unknown"));
                }
                if (!TextUtils.isEmpty(params.optString("cp"))) {
                    builder.setCp(params.optString("cp", "unknown"));
                }
            }
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Same pattern keyed by categoryId: null for an empty id, otherwise subject and cp are copied
     * when non-empty.
     */
    public static ClientInfo.TvScreenSaveInfo buildTvScreenSaveInfo(String categoryId, JSONObject params) {
        ClientInfo.TvScreenSaveInfo.Builder builder = ClientInfo.TvScreenSaveInfo.newBuilder();
        if (!TextUtils.isEmpty(categoryId)) {
            builder.setCategoryId(categoryId);
            if (params != null) {
                if (!TextUtils.isEmpty(params.optString("subject"))) {
                    builder.setSubjectId(params.optString("subject", "unknown"));
                }
                if (!TextUtils.isEmpty(params.optString("cp"))) {
                    builder.setCp(params.optString("cp", "unknown"));
                }
            }
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Starts from the shared device and user info and attaches the details that match the ad type.
     * An empty id, or an ad type not listed, yields only the base Client.
     */
    public static Client buildClientForAdType(AdCell.AdType adType, String id, JSONObject params) {
        Client.Builder builder = createBaseClientBuilder();
        switch (adType) {
            case FictionBannerAd:
                ClientInfo.FictionInfo fictionInfo = buildFictionInfo(id, params);
                if (fictionInfo != null) {
                    builder.setFictionInfo(fictionInfo);
                }
                break;
            case EvlerioFullScreenAd:
                ClientInfo.BookInfo bookInfo = buildBookInfo(id, params);
                if (bookInfo != null) {
                    builder.setBookInfo(bookInfo);
                }
                break;
            case TvScreenAd:
                ClientInfo.TvScreenSaveInfo tvScreenSaveInfo = buildTvScreenSaveInfo(id, params);
                if (tvScreenSaveInfo != null) {
                    builder.setTvScreenSaveInfo(tvScreenSaveInfo);
                }
        }
        return builder.build();
    }

    /**
     * A null fictionInfo yields the same Client as buildDefaultClient.
     */
    public static Client buildClientWithFiction(ClientInfo.FictionInfo fictionInfo) {
        Client.Builder builder = createBaseClientBuilder();
        if (fictionInfo != null) {
            builder.setFictionInfo(fictionInfo);
        }
        return builder.build();
    }

    /**
     * A null bookInfo likewise yields the plain base Client.
     */
    public static Client buildClientWithBook(ClientInfo.BookInfo bookInfo) {
        Client.Builder builder = createBaseClientBuilder();
        if (bookInfo != null) {
            builder.setBookInfo(bookInfo);
        }
        return builder.build();
    }

    /**
     * Each string is set only when non-empty, because generated protobuf setters reject null and a
     * failed loader leaves its field null. A displayDensity of 0 likewise means the metrics were
     * never read. setMedia relies on init having succeeded, since media is otherwise null. The
     * builder is returned unbuilt so callers can add per-type details.
     */
    private static Client.Builder createBaseClientBuilder() {
        ClientInfo.DeviceInfo.Builder deviceInfo = ClientInfo.DeviceInfo.newBuilder();
        if (!TextUtils.isEmpty(DeviceInfo.androidVersion)) {
            deviceInfo.setAndroidVersion(DeviceInfo.androidVersion);
        }
        if (!TextUtils.isEmpty(DeviceInfo.miuiVersion)) {
            deviceInfo.setMiuiVersion(DeviceInfo.miuiVersion);
        }
        if (!TextUtils.isEmpty(DeviceInfo.device)) {
            deviceInfo.setDevice(DeviceInfo.device);
        }
        if (!TextUtils.isEmpty(DeviceInfo.model)) {
            deviceInfo.setModel(DeviceInfo.model);
        }

        if (displayDensity != 0) {
            deviceInfo.setDisplayDensity(String.valueOf(displayDensity));
        }
        if (!TextUtils.isEmpty(DeviceInfo.displayResolution)) {
            deviceInfo.setDisplayResolution(DeviceInfo.displayResolution);
        }

        ClientInfo.UserInfo.Builder userInfo = ClientInfo.UserInfo.newBuilder();
        if (!TextUtils.isEmpty(DeviceInfo.androidId)) {
            userInfo.setAndroidId(DeviceInfo.androidId);
        }
        if (!TextUtils.isEmpty(DeviceInfo.mac)) {
            userInfo.setMac(DeviceInfo.mac);
        }
        if (!TextUtils.isEmpty(DeviceInfo.userId)) {
            userInfo.setUserId(DeviceInfo.userId);
        }
        if (!TextUtils.isEmpty(DeviceInfo.imei)) {
            userInfo.setImei(DeviceInfo.imei);
        }

        if (!TextUtils.isEmpty(DeviceInfo.language)) {
            userInfo.setLanguage(DeviceInfo.language);
        }
        if (!TextUtils.isEmpty(DeviceInfo.country)) {
            userInfo.setCountry(DeviceInfo.country);
        }
        if (!TextUtils.isEmpty(DeviceInfo.carrier)) {
            userInfo.setCarrier(DeviceInfo.carrier);
        }

        Client.Builder client = Client.newBuilder();
        client.setMedia(DeviceInfo.media);
        client.setDeviceInfo(deviceInfo.build());
        client.setUserInfo(userInfo.build());
        return client;
    }
}
