/*
 * Collects the data for one ad tracking event and turns it into an ordered list of name/value
 * pairs for a request. The constructor accepts only the EvlerioFullScreenAd type. buildParams then
 * adds, in this order: encoded client info, protocol version, event, optional network type, time,
 * ad id, type number, optional extra info, any extra server entries and a closing pair.
 */
package com.xiaomi.miui.ad.task;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miui.ad.device.DeviceInfo;
import com.xiaomi.miui.ad.stats.AdEvent;
import com.xiaomi.miui.ad.stats.NetworkType;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.ClientInfo;
import com.xiaomi.miui.ad.track.Base64Util;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class AdTracker {
	final TrackingExecutor owner;
	long eventTime;
	AdEvent event;
	NetworkType networkType;
	String adId;
	AdCell.AdType adType;
	String extraInfo;
	ClientInfo.BookInfo bookInfo;
	ClientInfo.FictionInfo fictionInfo;
	AdServerConfig[] extras;
	
	/**
	 * Throws RuntimeException for any other ad type, including null, so a constructed tracker
	 * always starts with a non-null EvlerioFullScreenAd type.
	 */
	public AdTracker(TrackingExecutor owner,
			long eventTime, AdEvent event, NetworkType networkType, String adId,
			AdCell.AdType adType, String extraInfo,
			ClientInfo.BookInfo bookInfo, AdServerConfig[] extras) {
		super();
		this.owner = owner;
		if (AdCell.AdType.EvlerioFullScreenAd.equals(adType)){
			this.eventTime = eventTime;
			this.event = event;
			this.networkType = networkType;
			this.adId = adId;
			this.adType = adType;
			this.extraInfo = extraInfo;
			this.bookInfo = bookInfo;
			this.extras = extras;
		} else {
			throw new RuntimeException("Required EvlerioFullScreenAd");
		}
	}
	
	/**
	 * Pair order is fixed by insertion order, so the receiving side reads the values positionally.
	 */
	public List<BasicNameValuePair> buildParams() throws UnsupportedEncodingException, InvalidProtocolBufferException {
		List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		Log.d("Ad SDK", "Tracker ClientInfo : " + DeviceInfo.buildDefaultClient().toString());
		// The client protobuf is serialized to bytes and then Base64-encoded, so the binary
		// message can travel as a text value.
		switch (adType) {
		case FictionBannerAd:
			pair.add(new BasicNameValuePair("",
					Base64Util.encode(DeviceInfo.buildClientWithFiction(fictionInfo).toByteArray())));
			break;
		case EvlerioFullScreenAd:
			pair.add(new BasicNameValuePair(""
					, Base64Util.encode(DeviceInfo.buildClientWithBook(bookInfo).toByteArray())));
			break;
		default:
			break;
		}
		pair.add(new BasicNameValuePair("", DeviceInfo.protocolVersion));
		Log.d("Ad SDK", "Tracker Event : " + event.name());
		pair.add(new BasicNameValuePair("", event.name()));
		// The network type is optional; when it is null, no pair is added rather than a "null"
		// string.
		if (networkType != null){
			pair.add(new BasicNameValuePair("", networkType.name()));
		}
		pair.add(new BasicNameValuePair("", String.valueOf(eventTime)));
		Log.d("Ad SDK", "Tracker Ad ID : " + adId);
		pair.add(new BasicNameValuePair("", adId));
		// Sends the wire number, not the name. For example, EvlerioFullScreenAd adds "4".
		pair.add(new BasicNameValuePair("", String.valueOf(adType.getNumber())));
		// TextUtils.isEmpty skips both null and empty extra info.
		if (!TextUtils.isEmpty(extraInfo)) {
			pair.add(new BasicNameValuePair("", extraInfo));
		}
		
		// Extra urls
		if (extras != null && extras.length >0 ){
			for (AdServerConfig extra : extras){
				// Each extra config adds one pair, with the server URL as the name and the app key
				// as the value.
				pair.add(new BasicNameValuePair(extra.getServerUrl(), extra.getAppKey()));
			}
		}
		
		// Only the two handled ad types get the closing pair; any other type makes the method
		// return null instead of a list.
		switch (adType) {
		case FictionBannerAd:
			pair.add(new BasicNameValuePair("",""));
			break;
		case EvlerioFullScreenAd:
			pair.add(new BasicNameValuePair("",""));
			break;
		default:
			pair = null;
			break;
		}
		return pair;
	}
}
