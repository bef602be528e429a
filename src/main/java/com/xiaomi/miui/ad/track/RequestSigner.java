/*
 * Signs request parameters: addSignature appends the app key as pi, then computes a signature over
 * the whole list and appends it as s when non-empty. computeSignature sorts the list in place,
 * joins name=value pairs with &, appends CERTIFICATE and the user secret, Base64-encodes the UTF-8
 * bytes URL-safely and returns the MD5 of that text as 32 uppercase hex digits.
 */
package com.xiaomi.miui.ad.track;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 给数据签名 , 签名算法: md5(base64(排序后的参数 + 固定密钥 + userSecret))
 */
public class RequestSigner {
    private static final String CERTIFICATE = "YOUR_SIGNING_KEY";

    public static void addSignature(List<NameValuePair> params,String userSecret,String appKey) {
        // Added before signing so the app key is covered by the signature.
        params.add(new BasicNameValuePair("pi", appKey));
        String sig = computeSignature(params, userSecret);
        if (!TextUtils.isEmpty(sig)) {
            // Appended after the in-place sort, so s sits last in the list and is not part of the
            // text it signs.
            params.add(new BasicNameValuePair("s", sig));
        }
    }
    private static String computeSignature(List<NameValuePair> params, String userSecret) {

        if (params == null) {
            return null;
        }

        // Sorts the caller's own list, so the caller sees its parameters reordered.
        Collections.sort(params, new NameValuePairComparator());

        StringBuilder body = new StringBuilder();
        boolean empty = true;
        for (NameValuePair param : params) {
            if (!empty) {
                body.append("&");
            }
            body.append(param.getName()).append("=").append(param.getValue());
            empty = false;
        }
        // For params b=2 and a=1 the text becomes a=1&b=2&CERTIFICATE&userSecret, with the two
        // values substituted.
        body.append("&").append(CERTIFICATE);
        body.append("&").append(userSecret);

        byte[] bodyBytes = toUtf8Bytes(body.toString());
		// Without NO_WRAP, Android's Base64 adds line breaks every 76 output characters and at the
		// end, and those newlines are part of what is hashed.
		return md5Hex(new String(Base64.encode(bodyBytes,Base64.URL_SAFE)));
    }

    private static byte[] toUtf8Bytes(String string) {
        byte[] result = null;
        try {
            result = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            result = string.getBytes();
        }
        return result;
    }

    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toUtf8Bytes(message));
            byte[] md5bytes = md.digest();
            // BigInteger with signum 1 reads the digest as unsigned and %032X zero-pads, so a
            // digest starting with byte 0x00 still yields 32 digits beginning with 00.
            return String.format("%1$032X", new BigInteger(1, md5bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
