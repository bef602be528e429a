/*
 * Holds the server-supplied ad policy in a lazily created singleton and answers, per ad type,
 * whether an ad is blocked, may be downloaded on the current network, or may be shown.
 * loadBlockerInfo replaces the policy from a Base64-encoded protobuf. Each of the three query
 * methods compares the ad type with DeviceInfo.media, so DeviceInfo.init must have run first, and
 * the download and show checks also read the current network from HttpDownloader. An ad type can
 * only pass when the host's media matches it.
 */
package com.xiaomi.miui.ad.blocker;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.stats.NetworkType;
import com.xiaomi.miui.ad.proto.AdBlockerInfo;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;
import com.xiaomi.miui.ad.track.Base64Util;
import com.xiaomi.miui.ad.track.HttpDownloader;

public class AdBlockerManager {
    private static AdBlockerManager instance;

    /**
     * Current policy. It starts as an empty message with default field values, so queries answer
     * from those defaults until loadBlockerInfo succeeds; it is replaced whole, never edited in
     * place.
     */
    private AdBlockerInfo.Blocker blocker;

    private AdBlockerManager() {
        blocker = AdBlockerInfo.Blocker.newBuilder().build();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdBlockerManager getInstance() {
        if (instance == null) {
            instance = new AdBlockerManager();
        }
        return instance;
    }

    /**
     * A null string does nothing. An empty decode or a parse failure is logged and leaves the
     * previous policy in place.
     */
    public void loadBlockerInfo(String base64data) {
        if (base64data != null) {
            byte[] blocker = Base64Util.decode(base64data);
            if (blocker != null && blocker.length > 0) {
                try {
                    // The field is assigned only after a complete successful parse, so a malformed
                    // payload cannot leave a partly read policy behind.
                    this.blocker = AdBlockerInfo.Blocker.parseFrom(blocker);
                    Log.d("Ad SDK", "Blocker Info From Server:" + this.blocker.toString());
                } catch (InvalidProtocolBufferException e) {
                    Log.e("Ad SDK", "Blocker Info Bad Format");
                    e.printStackTrace();
                }
            } else {
                Log.d("Ad SDK", "Blocker Info Is Blank");
            }
        }
    }

    public boolean isAdBlocked(AdCell.AdType adType) {
        // Starts as blocked, so any ad type not listed below stays blocked.
        boolean ret = true;
        switch (adType) {
            case FictionBannerAd:
                // Blocked when the host is a different media or the server marks this ad
                // unavailable; for example, a Tv host asking for FictionBannerAd gets true
                // whatever the flag says.
                ret = !ClientInfo.Media.Fiction.equals(DeviceInfo.media) || !this.blocker.getFictionBannerAdAvailable();
                break;
            case EvlerioFullScreenAd:
                ret = !ClientInfo.Media.Evlerio.equals(DeviceInfo.media) || !this.blocker.getEvlerioFullScreenAdAvailable();
                break;
            case TvScreenAd:
                ret = !ClientInfo.Media.Tv.equals(DeviceInfo.media) || !this.blocker.getTvScreenAdAvailable();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * WIFI always allows the download, 2G/3G/4G defer to the per-type server flag, and NONE
     * refuses. TvScreenAd allows Wi-Fi only. A media mismatch breaks out of the switch and reaches
     * the final false.
     */
    public boolean canDownloadInCurrentNetwork(AdCell.AdType adType) {
        NetworkType networkType = HttpDownloader.getNetworkType();
        switch (adType) {
            case FictionBannerAd:
                if (ClientInfo.Media.Fiction.equals(DeviceInfo.media)) {
                    switch (networkType) {
                        case WIFI:
                            return true;
                        case MN2G:
                        case MN3G:
                        case MN4G:
                            return this.blocker.getCanFictionBannerAdDownloadInUnWifi();
                        case NONE:
                            return false;
                    }
                }
                break;
            case EvlerioFullScreenAd:
                if (ClientInfo.Media.Evlerio.equals(DeviceInfo.media)) {
                    switch (networkType) {
                        case WIFI:
                            return true;
                        case MN2G:
                        case MN3G:
                        case MN4G:
                            return this.blocker.getCanEvlerioFullScreenAdDownloadInUnWifi();
                        case NONE:
                            return false;
                    }
                }
                break;
            case TvScreenAd:
                if (ClientInfo.Media.Tv.equals(DeviceInfo.media)) {
                    switch (networkType) {
                        case WIFI:
                            return true;
                        default:
                            return false;
                    }
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Combines availability with the network rule. On Wi-Fi only the availability flag counts; on
     * 2G/3G/4G both it and the off-Wi-Fi download flag must be true. For example, a Fiction host
     * on MN3G with available=true and the off-Wi-Fi flag false gets false.
     */
    public boolean isAdShowable(AdCell.AdType adType) {
        boolean ret = false;
        NetworkType networkType = HttpDownloader.getNetworkType();
        switch (adType) {
            case FictionBannerAd:
                if (ClientInfo.Media.Fiction.equals(DeviceInfo.media)) {
                    switch (networkType) {
                        case WIFI:
                            ret = this.blocker.getFictionBannerAdAvailable();
                            break;
                        case MN2G:
                        case MN3G:
                        case MN4G:
                            ret = this.blocker.getFictionBannerAdAvailable() && this.blocker.getCanFictionBannerAdDownloadInUnWifi();
                            break;
                        case NONE:
                            break;
                    }
                }
                break;
            case EvlerioFullScreenAd:
                if (ClientInfo.Media.Evlerio.equals(DeviceInfo.media)) {
                    switch (networkType) {
                        case WIFI:
                            ret = this.blocker.getEvlerioFullScreenAdAvailable();
                            break;
                        case MN2G:
                        case MN3G:
                        case MN4G:
                            ret = this.blocker.getEvlerioFullScreenAdAvailable() && this.blocker.getCanEvlerioFullScreenAdDownloadInUnWifi();
                            break;
                        case NONE:
                            break;
                    }
                }
                break;
            case TvScreenAd:
                if (ClientInfo.Media.Tv.equals(DeviceInfo.media)) {
                    // TV ads are showable only on Wi-Fi; every other network leaves ret false.
                    switch (networkType) {
                        case WIFI:
                            ret = this.blocker.getTvScreenAdAvailable();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return ret;
    }
}
